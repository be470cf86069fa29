package com.yy.yycloud.bs2.transfer.model;

/**
 * Result of a delete through the TransferManager; empty, as the server sends nothing to keep.
 */
public class DeleteResult {
}
