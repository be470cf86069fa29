package com.yy.yycloud.bs2.model;

/**
 * The highest part number up to which the server holds every part, 0 when it holds none.
 */
public class GetLastPartResult {
    private int partNumber;

    public void setPartNumber(int partNumber) {
        this.partNumber = partNumber;
    }

    public int getPartNumber() {
        return partNumber;
    }
}
