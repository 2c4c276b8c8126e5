// Stand-in for the Newland mPOS device SDK (no registry serves it): only the members the app calls.
package com.newland.mtype.module.common.emv;

public class SecondIssuanceRequest {
    private String authorisationResponseCode;
    private byte[] issuerAuthenticationData, issuerScriptTemplate1, issuerScriptTemplate2;

    public String getAuthorisationResponseCode() {
        return authorisationResponseCode;
    }

    public void setAuthorisationResponseCode(String code) {
        authorisationResponseCode = code;
    }

    public void setIssuerAuthenticationData(byte[] data) {
        issuerAuthenticationData = data;
    }

    public void setIssuerScriptTemplate1(byte[] data) {
        issuerScriptTemplate1 = data;
    }

    public void setIssuerScriptTemplate2(byte[] data) {
        issuerScriptTemplate2 = data;
    }
}
