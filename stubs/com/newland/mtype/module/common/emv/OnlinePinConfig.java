// Stand-in for the Newland mPOS device SDK (no registry serves it): only the members the app calls.
package com.newland.mtype.module.common.emv;

import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;

public class OnlinePinConfig {
    WorkingKey workingKey;
    byte[] pinPadding;
    int inputMaxLen = 12;

    public void setWorkingKey(WorkingKey workingKey) {
        this.workingKey = workingKey;
    }

    public void setPinManageType(PinManageType type) {
    }

    public void setPinPadding(byte[] pinPadding) {
        this.pinPadding = pinPadding;
    }

    public void setDisplayContent(String content) {
    }

    public void setTimeout(int seconds) {
    }

    public void setInputMaxLen(int inputMaxLen) {
        this.inputMaxLen = inputMaxLen;
    }

    public void setEnterEnabled(boolean enabled) {
    }

    public WorkingKey getWorkingKey() {
        return workingKey;
    }

    public int getInputMaxLen() {
        return inputMaxLen;
    }
}
