// Stand-in for the Tencent GDT ad SDK's error value (com.qq.e.comm.util.AdError); the SDK is not
// served by any registry.
package com.qq.e.comm.util;

public class AdError {

    private final int errorCode;
    private final String errorMsg;

    public AdError(int code, String msg) {
        this.errorCode = code;
        this.errorMsg = msg;
    }

    @Override
    public String toString() {
        return this.errorMsg;
    }
}
