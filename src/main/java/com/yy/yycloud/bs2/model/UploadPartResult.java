package com.yy.yycloud.bs2.model;

/**
 * Result of one part of a multipart upload; the server sends nothing to keep.
 */
public class UploadPartResult {
}
