// Stand-in for the Newland mPOS device SDK (no registry serves it): only the members the app calls.
package com.newland.mtype.event;

public abstract class AbstractProcessDeviceEvent implements DeviceEvent {
    private final boolean success, userCanceled;
    private final Throwable exception;

    protected AbstractProcessDeviceEvent(boolean success, boolean userCanceled, Throwable exception) {
        this.success = success;
        this.userCanceled = userCanceled;
        this.exception = exception;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isUserCanceled() {
        return userCanceled;
    }

    public Throwable getException() {
        return exception;
    }
}
