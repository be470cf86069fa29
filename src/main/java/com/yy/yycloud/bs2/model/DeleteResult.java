package com.yy.yycloud.bs2.model;

/**
 * Result of a delete; the server sends nothing to keep.
 */
public class DeleteResult {
}
