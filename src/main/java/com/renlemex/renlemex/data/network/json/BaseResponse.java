/*
 * Common envelope for server replies: a success flag, plus error details holding a numeric code
 * and a description; every response type in this package extends it.
 */
package com.renlemex.renlemex.data.network.json;

public class BaseResponse {

    private boolean success;
    private ErrorData error;

    public boolean isSuccess() {
        return success;
    }

    public ErrorData getError() {
        return error;
    }

    public class ErrorData {

        private int code;
        private String desc;

        public int getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }
    }

}
