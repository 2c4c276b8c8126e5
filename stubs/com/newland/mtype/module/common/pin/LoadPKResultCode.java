// Stand-in for the Newland mPOS device SDK (no registry serves it): only the members the app calls.
package com.newland.mtype.module.common.pin;

public enum LoadPKResultCode {
    SUCCESS, FAILED, MAC_ERROR, PKDATALENGTH_ERROR, PKLENGTH_ERROR, UNKNOWPKINDEX_ERROR, UNKNOWMKINDEX_ERROR
}
