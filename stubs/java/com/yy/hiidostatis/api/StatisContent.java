/*
 * Stand-in for the analytics SDK's report content: keeps what it is given and prints it.
 */
package com.yy.hiidostatis.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class StatisContent {

    private final Map<String, String> content = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        content.put(key, value);
    }

    public void put(String key, int value) {
        content.put(key, String.valueOf(value));
    }

    @Override
    public String toString() {
        return content.toString();
    }
}
