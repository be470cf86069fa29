/*
 * Stand-in for the analytics SDK that StatReporter reports to: it is not rebuilt here, it only
 * logs each act with its content.
 */
package com.yy.hiidostatis.api;

import android.util.Log;

public class HiidoSDK {

    private static final String TAG = "HiidoSDK";

    public HiidoSDK() {
    }

    public void reportStatisticContent(String act, StatisContent content) {
        Log.i(TAG, act + ": " + content);
    }
}
