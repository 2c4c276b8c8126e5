// Stand-in for the Newland mPOS device SDK (no registry serves it): only the members the app calls.
package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;

public interface EmvTransController {
    void startEmv(BigDecimal amount, BigDecimal otherAmount, boolean forceOnline);

    void selectApplication(byte[] aidIndex);

    void transferConfirm(boolean confirmed);

    void secondIssuance(SecondIssuanceRequest request);
}
