/*
 * Lets a transfer be saved to a string and restored from it.
 */
package com.yy.yycloud.bs2.transfer;

public interface PersistableTransfer {
    String serialize();  // 序列化
    void deserialize(String serialized);  // 反序列化
}
