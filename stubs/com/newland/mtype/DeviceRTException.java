// Stand-in for the Newland mPOS device SDK (no registry serves it): only the members the app calls.
package com.newland.mtype;

public class DeviceRTException extends RuntimeException {
    public int code;

    public DeviceRTException(int code, String message) {
        super(message);
        this.code = code;
    }

    public DeviceRTException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
