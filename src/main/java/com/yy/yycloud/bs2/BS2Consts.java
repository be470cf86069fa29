/*
 * Numeric result codes shared by the SDK's interface returns and callbacks; success is zero and
 * each kind of failure has its own code.
 */
package com.yy.yycloud.bs2;

public class BS2Consts {

    /**
     * 接口返回码及回调中的状态码
     */
    public interface RES {
        int success                 = 0;
        /**
         * DownloaderVerify.verifySha1 returns this both when the file can't be read and when the
         * hash differs.
         */
        int error                   = 1;
        int e_param_error           = 2;
        int e_not_implement         = 3;
        int e_delete_error          = 4;
        int e_not_enough_disk_space = 5;
        int e_token_is_invalid      = 6;
        int e_down_stop             = 7;
        int e_down_pause            = 8;
        int e_dns_resolve_error     = 9;
        int e_http_server_error     = 10;
        int e_server_not_have_file  = 11;
        int e_request_time_out      = 12;
        int e_upload_error          = 13;
    }
}
