// Stand-in for the Newland mPOS device SDK (no registry serves it): only the members the app calls.
package com.newland.mtype.module.common.pin;

import com.newland.mtype.Module;

public interface PinInput extends Module {
    byte[] loadMainKeyAndVerify(KekUsingType kekUsingType, int mainKeyIndex, byte[] key, byte[] checkValue, int kekIndex);

    byte[] loadWorkingKeyAndVerify(WorkingKeyType type, int mainKeyIndex, int workingKeyIndex, byte[] key, byte[] checkValue);

    KSNLoadResult ksnLoad(KSNKeyType type, int index, byte[] ksn, byte[] key, int mainKeyIndex, byte[] checkValue);

    LoadPKResultCode LoadPublicKey(LoadPKType type, int index, String length, byte[] modulus, byte[] exponent, byte[] keyIndex, byte[] checkSum);
}
