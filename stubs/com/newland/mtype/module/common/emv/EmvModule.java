// Stand-in for the Newland mPOS device SDK (no registry serves it): only the members the app calls.
package com.newland.mtype.module.common.emv;

import com.newland.mtype.Module;

public interface EmvModule extends Module {
    void setOnlinePinConfig(OnlinePinConfig config);

    EmvTransController getEmvTransController(EmvControllerListener listener);

    boolean addAID(AIDConfig config);

    void setTrmnlParams(TerminalConfig config);

    void clearAllAID();
}
