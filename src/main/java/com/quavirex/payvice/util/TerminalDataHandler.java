/*
 * Prepares a Newland card terminal for EMV payments through the shared NewlandDeviceManager
 * singleton. It loads a DUKPT key and a sequence of CA public keys into the PIN input module,
 * writes terminal parameters and twelve application configurations into the EMV module, can clear
 * those configurations, and turns device details into text. loadPublicKey, addAIDs and
 * setTerminalProperties each start their own background thread and return at once, while
 * loadDukptKey and resetConfigurations do their work on the caller's thread. setTerminalProperties
 * writes the terminal parameters first and only then calls addAIDs, so applications are always
 * registered after the parameters they rely on. The static currencyCode is read when that worker
 * thread runs, so it has to be set before setTerminalProperties is called.
 */
package com.quavirex.payvice.util;

import android.app.Activity;
import android.util.Log;

import com.quavirex.newland.NewlandDeviceManager;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.module.common.pin.KSNKeyType;
import com.newland.mtype.module.common.pin.LoadPKResultCode;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.util.ISOUtils;

/**
 * Every member is static, so all state lives in class fields shared by the caller's thread and the
 * worker threads the methods start.
 */
public class TerminalDataHandler {

    /**
     * Resolved once when the class is loaded; every method reaches the PIN and EMV hardware
     * modules through this one manager.
     */
    static NewlandDeviceManager deviceManager = NewlandDeviceManager.getInstance();
    /**
     * Written by loadDukptKey; injectCAPKKey looks the module up again locally instead of reading
     * this field.
     */
    static PinInput pinInputModule;
    /**
     * Reassigned from deviceManager at the start of the addAIDs and setTerminalProperties threads,
     * so each thread uses the module it has just fetched rather than a value cached by an earlier
     * call.
     */
    static EmvModule emvModule;
    final static String NIGERIA_CURRENCY_CODE = ""; //Nigerian Currency Code
    final static String KENYA_CURRENCY_CODE = ""; //Kenyan Currency Code
    /**
     * Public and mutable. setTerminalProperties reads it inside its worker thread both as the
     * transaction currency and, after hex2byte, as the terminal country code, so a later change
     * only takes effect on the next call.
     */
    public static String currencyCode = "";
    /**
     * Load Dukpt key
     */

    public static void loadDukptKey(Activity activity) {

        // Stores the PIN module in the shared field before the load; unlike the other loaders this
        // runs synchronously, so the key load has been issued by the time the method returns.
        pinInputModule = deviceManager.getPinInputModule();

        KSNKeyType ksnKeyType = KSNKeyType.TRANSFERKEY_TYPE;
        int keyIndex = 1;
        byte[] ksnEncWithUserRootKey = ISOUtils.hex2byte("");
        // Loads the key serial number as a transfer-type key into slot 1, with every hex string
        // turned into bytes by ISOUtils.hex2byte before the call.
        pinInputModule.ksnLoad(ksnKeyType,keyIndex,ksnEncWithUserRootKey,ISOUtils.hex2byte(""),1,ISOUtils.hex2byte(""))
                .getResultCode();
    }


    /**
     * Load Public Key
     */
    public static void loadPublicKey(Activity activity){

        // The whole key sequence runs on a new thread, so the caller returns before any key is
        // loaded and receives no result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String str = "";
                // Device slots are numbered from 1, and the number only advances after a
                // successful load, so the Nth key in CapkKeys.capkKeys goes into slot N.
                int pkIndex = 1;
                // Keys are tried in list order; an empty list loads nothing and the thread ends at
                // once.
                for(CapkKey key: CapkKeys.capkKeys){
                    LoadPKResultCode code = injectCAPKKey(key, pkIndex);
                    if(code == LoadPKResultCode.SUCCESS){
                        str="";
                    } else if (code == LoadPKResultCode.FAILED) {
                        str+="";
                    } else if(code == LoadPKResultCode.MAC_ERROR){
                        str+="";
                    } else if(code == LoadPKResultCode.PKDATALENGTH_ERROR){
                        str+="";
                    } else if(code == LoadPKResultCode.PKLENGTH_ERROR){
                        str+="";
                    } else if(code == LoadPKResultCode.UNKNOWPKINDEX_ERROR){
                        str+="";
                    } else if(code == LoadPKResultCode.UNKNOWMKINDEX_ERROR){
                        str+="";
                    }

                    // Stops at the first key that does not load. With three keys where the second
                    // returns MAC_ERROR, key one lands in slot 1, key two is tried in slot 2, and
                    // key three is never attempted.
                    if(code != LoadPKResultCode.SUCCESS) {
                        break;
                    }
                    pkIndex+=1;
                }
            }
        }).start();

    }

    /**
     * Loads one CA public key into the given slot and returns the device's result code unchanged,
     * leaving the decision to continue or stop to loadPublicKey.
     */
    static LoadPKResultCode injectCAPKKey(CapkKey key, int pkIndex) {

        // Fetches the PIN module afresh rather than using the static field, so this works even if
        // loadDukptKey has never run.
        PinInput pinInputModule = deviceManager.getPinInputModule();
        // The key length goes in as the string "1024" for every key, while the modulus, exponent,
        // key index and checksum come straight from the CapkKey passed in.
        LoadPKResultCode result =
                pinInputModule.LoadPublicKey(LoadPKType.NOKEY_TYPE,
                        pkIndex,
                        String.valueOf(1024),
                        key.getModulus(),
                        key.getExponent(),
                        key.getKeyIndex(),
                        key.getCheckSum());
        return result;
    }



    /**
     * Adds the supported AIDs to the EMV module
     */

    public static void addAIDs(final Activity activity){

        // Every configuration is built and added on a new thread, so callers
        // (setTerminalProperties included) return before any AID has been registered.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Fetched inside the thread, so the module used is the one current when the thread
                // starts.
                emvModule = deviceManager.getEmvModule();

                // The first four configurations share one profile: selection indicator 0, terminal
                // version bytes 00 20, an empty floor-limit array, a biased-selection maximum of
                // 0x20 (32) and a random-selection target of 0x0E (14).
                AIDConfig aidConfig = new AIDConfig();
                aidConfig.setAid(ISOUtils.hex2byte(""));
                aidConfig.setAppSelectIndicator(0);
                aidConfig.setAppVersionNumberTerminal(new byte[]{0x00, 0x20});
                aidConfig.setTacDefault(ISOUtils.hex2byte(""));
                aidConfig.setTacOnLine(ISOUtils.hex2byte(""));
                aidConfig.setTacDenial(ISOUtils.hex2byte(""));
                aidConfig.setTerminalFloorLimit(new byte[]{});
                aidConfig.setThresholdValueForBiasedRandomSelection(new byte[]{});
                aidConfig.setMaxTargetPercentageForBiasedRandomSelection(0x20);
                aidConfig.setTargetPercentageForRandomSelection(0x0E);
                aidConfig.setDefaultDDOL(ISOUtils.hex2byte(""));
                aidConfig.setOnLinePinCapability(1);

                // In every configuration here the EC transaction limit and the NCICC offline floor
                // and transaction limits are six zero bytes each, and the NCICC CVM limit is an
                // empty array.
                aidConfig.setEcTransLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig.setNciccOffLineFloorLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig.setNciccTransLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig.setNciccCVMLimit(new byte[]{});
                aidConfig.setEcCapability(0);


                // Core configuration type 2 is set on all twelve configurations; addAID then
                // registers each one once, in the order they are built.
                aidConfig.setCoreConfigType(2);
                emvModule.addAID(aidConfig);

                // Repeats the first profile field for field, with the AID taken from its own hex
                // string.
                AIDConfig aidConfig1 = new AIDConfig();
                aidConfig1.setAid(ISOUtils.hex2byte(""));
                aidConfig1.setAppSelectIndicator(0);
                aidConfig1.setAppVersionNumberTerminal(new byte[]{0x00, 0x20});
                aidConfig1.setTacDefault(ISOUtils.hex2byte(""));
                aidConfig1.setTacOnLine(ISOUtils.hex2byte(""));
                aidConfig1.setTacDenial(ISOUtils.hex2byte(""));
                aidConfig1.setTerminalFloorLimit(new byte[]{});
                aidConfig1.setThresholdValueForBiasedRandomSelection(new byte[]{});
                aidConfig1.setMaxTargetPercentageForBiasedRandomSelection(0x20);
                aidConfig1.setTargetPercentageForRandomSelection(0x0E);
                aidConfig1.setDefaultDDOL(ISOUtils.hex2byte(""));
                aidConfig1.setOnLinePinCapability(1);

                aidConfig1.setEcTransLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig1.setNciccOffLineFloorLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig1.setNciccTransLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig1.setNciccCVMLimit(new byte[]{});
                aidConfig1.setEcCapability(0);


                aidConfig1.setCoreConfigType(2);
                emvModule.addAID(aidConfig1);


                // Third configuration, still on the first profile.
                AIDConfig aidConfig2 = new AIDConfig();
                aidConfig2.setAid(ISOUtils.hex2byte(""));
                aidConfig2.setAppSelectIndicator(0);
                aidConfig2.setAppVersionNumberTerminal(new byte[]{0x00, 0x20});
                aidConfig2.setTacDefault(ISOUtils.hex2byte(""));
                aidConfig2.setTacOnLine(ISOUtils.hex2byte(""));
                aidConfig2.setTacDenial(ISOUtils.hex2byte(""));
                aidConfig2.setTerminalFloorLimit(new byte[]{});
                aidConfig2.setThresholdValueForBiasedRandomSelection(new byte[]{});
                aidConfig2.setMaxTargetPercentageForBiasedRandomSelection(0x20);
                aidConfig2.setTargetPercentageForRandomSelection(0x0E);
                aidConfig2.setDefaultDDOL(ISOUtils.hex2byte(""));
                aidConfig2.setOnLinePinCapability(1);

                aidConfig2.setEcTransLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig2.setNciccOffLineFloorLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig2.setNciccTransLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig2.setNciccCVMLimit(new byte[]{});
                aidConfig2.setEcCapability(0);


                aidConfig2.setCoreConfigType(2);
                emvModule.addAID(aidConfig2);

                // Fourth and last configuration on the first profile.
                AIDConfig aidConfig3 = new AIDConfig();
                aidConfig3.setAid(ISOUtils.hex2byte(""));
                aidConfig3.setAppSelectIndicator(0);
                aidConfig3.setAppVersionNumberTerminal(new byte[]{0x00, 0x20});
                aidConfig3.setTacDefault(ISOUtils.hex2byte(""));
                aidConfig3.setTacOnLine(ISOUtils.hex2byte(""));
                aidConfig3.setTacDenial(ISOUtils.hex2byte(""));
                aidConfig3.setTerminalFloorLimit(new byte[]{});
                aidConfig3.setThresholdValueForBiasedRandomSelection(new byte[]{});
                aidConfig3.setMaxTargetPercentageForBiasedRandomSelection(0x20);
                aidConfig3.setTargetPercentageForRandomSelection(0x0E);
                aidConfig3.setDefaultDDOL(ISOUtils.hex2byte(""));
                aidConfig3.setOnLinePinCapability(1);

                aidConfig3.setEcTransLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig3.setNciccOffLineFloorLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig3.setNciccTransLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig3.setNciccCVMLimit(new byte[]{});
                aidConfig3.setEcCapability(0);


                aidConfig3.setCoreConfigType(2);
                emvModule.addAID(aidConfig3);



                // The remaining eight configurations switch to a second profile: selection
                // indicator 1, terminal version bytes 00 02, a four-byte zero floor limit, a
                // biased-selection maximum of 0x1E (30) and a target of 0x0A (10). Here the DDOL
                // is set before the percentages, which does not matter because each setter writes
                // its own field.
                AIDConfig aidConfig4 = new AIDConfig();
                aidConfig4.setAid(ISOUtils.hex2byte(""));
                aidConfig4.setAppSelectIndicator(1);
                aidConfig4.setAppVersionNumberTerminal(new byte[]{0x00, 0x02});
                aidConfig4.setTacDefault(ISOUtils.hex2byte(""));
                aidConfig4.setTacOnLine(ISOUtils.hex2byte(""));
                aidConfig4.setTacDenial(ISOUtils.hex2byte(""));
                aidConfig4.setTerminalFloorLimit(new byte[]{0x00,0x00,0x00,0x00});
                aidConfig4.setDefaultDDOL(ISOUtils.hex2byte(""));
                aidConfig4.setMaxTargetPercentageForBiasedRandomSelection(0x1E);
                aidConfig4.setTargetPercentageForRandomSelection(0x0A);
                aidConfig4.setThresholdValueForBiasedRandomSelection(new byte[]{});
                aidConfig4.setOnLinePinCapability(1);

                aidConfig4.setEcTransLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig4.setNciccOffLineFloorLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig4.setNciccTransLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig4.setNciccCVMLimit(new byte[]{});
                aidConfig4.setEcCapability(0);


                aidConfig4.setCoreConfigType(2);
                // Only this addAID result is captured, and it goes only to the debug log; the
                // configurations after it are added whatever the value is.
                boolean b = emvModule.addAID(aidConfig4);
                Log.d("", "" + b);

                // Same second profile as aidConfig4, with its own AID hex string.
                AIDConfig aidConfig5 = new AIDConfig();
                aidConfig5.setAid(ISOUtils.hex2byte(""));
                aidConfig5.setAppSelectIndicator(1);
                aidConfig5.setAppVersionNumberTerminal(new byte[]{0x00, 0x02});
                aidConfig5.setTacDefault(ISOUtils.hex2byte(""));
                aidConfig5.setTacOnLine(ISOUtils.hex2byte(""));
                aidConfig5.setTacDenial(ISOUtils.hex2byte(""));
                aidConfig5.setTerminalFloorLimit(new byte[]{0x00,0x00,0x00,0x00});
                aidConfig5.setDefaultDDOL(ISOUtils.hex2byte(""));
                aidConfig5.setMaxTargetPercentageForBiasedRandomSelection(0x1E);
                aidConfig5.setTargetPercentageForRandomSelection(0x0A);
                aidConfig5.setThresholdValueForBiasedRandomSelection(new byte[]{});
                aidConfig5.setOnLinePinCapability(1);

                aidConfig5.setEcTransLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig5.setNciccOffLineFloorLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig5.setNciccTransLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig5.setNciccCVMLimit(new byte[]{});
                aidConfig5.setEcCapability(0);


                aidConfig5.setCoreConfigType(2);
                emvModule.addAID(aidConfig5);

                // Second profile again.
                AIDConfig aidConfig6 = new AIDConfig();
                aidConfig6.setAid(ISOUtils.hex2byte(""));
                aidConfig6.setAppSelectIndicator(1);
                aidConfig6.setAppVersionNumberTerminal(new byte[]{0x00, 0x02});
                aidConfig6.setTacDefault(ISOUtils.hex2byte(""));
                aidConfig6.setTacOnLine(ISOUtils.hex2byte(""));
                aidConfig6.setTacDenial(ISOUtils.hex2byte(""));
                aidConfig6.setTerminalFloorLimit(new byte[]{0x00,0x00,0x00,0x00});
                aidConfig6.setDefaultDDOL(ISOUtils.hex2byte(""));
                aidConfig6.setMaxTargetPercentageForBiasedRandomSelection(0x1E);
                aidConfig6.setTargetPercentageForRandomSelection(0x0A);
                aidConfig6.setThresholdValueForBiasedRandomSelection(new byte[]{});
                aidConfig6.setOnLinePinCapability(1);

                aidConfig6.setEcTransLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig6.setNciccOffLineFloorLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig6.setNciccTransLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig6.setNciccCVMLimit(new byte[]{});
                aidConfig6.setEcCapability(0);


                aidConfig6.setCoreConfigType(2);
                emvModule.addAID(aidConfig6);

                // Second profile again.
                AIDConfig aidConfig7 = new AIDConfig();
                aidConfig7.setAid(ISOUtils.hex2byte(""));
                aidConfig7.setAppSelectIndicator(1);
                aidConfig7.setAppVersionNumberTerminal(new byte[]{0x00, 0x02});
                aidConfig7.setTacDefault(ISOUtils.hex2byte(""));
                aidConfig7.setTacOnLine(ISOUtils.hex2byte(""));
                aidConfig7.setTacDenial(ISOUtils.hex2byte(""));
                aidConfig7.setTerminalFloorLimit(new byte[]{0x00,0x00,0x00,0x00});
                aidConfig7.setDefaultDDOL(ISOUtils.hex2byte(""));
                aidConfig7.setMaxTargetPercentageForBiasedRandomSelection(0x1E);
                aidConfig7.setTargetPercentageForRandomSelection(0x0A);
                aidConfig7.setThresholdValueForBiasedRandomSelection(new byte[]{});
                aidConfig7.setOnLinePinCapability(1);

                aidConfig7.setEcTransLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig7.setNciccOffLineFloorLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig7.setNciccTransLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig7.setNciccCVMLimit(new byte[]{});
                aidConfig7.setEcCapability(0);


                aidConfig7.setCoreConfigType(2);
                emvModule.addAID(aidConfig7);

                // Second profile again; this is the last one to use the literal 00 02 version
                // bytes.
                AIDConfig aidConfig8 = new AIDConfig();
                aidConfig8.setAid(ISOUtils.hex2byte(""));
                aidConfig8.setAppSelectIndicator(1);
                aidConfig8.setAppVersionNumberTerminal(new byte[]{0x00, 0x02});
                aidConfig8.setTacDefault(ISOUtils.hex2byte(""));
                aidConfig8.setTacOnLine(ISOUtils.hex2byte(""));
                aidConfig8.setTacDenial(ISOUtils.hex2byte(""));
                aidConfig8.setTerminalFloorLimit(new byte[]{0x00,0x00,0x00,0x00});
                aidConfig8.setDefaultDDOL(ISOUtils.hex2byte(""));
                aidConfig8.setMaxTargetPercentageForBiasedRandomSelection(0x1E);
                aidConfig8.setTargetPercentageForRandomSelection(0x0A);
                aidConfig8.setThresholdValueForBiasedRandomSelection(new byte[]{});
                aidConfig8.setOnLinePinCapability(1);

                aidConfig8.setEcTransLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig8.setNciccOffLineFloorLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig8.setNciccTransLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig8.setNciccCVMLimit(new byte[]{});
                aidConfig8.setEcCapability(0);


                aidConfig8.setCoreConfigType(2);
                emvModule.addAID(aidConfig8);


                // The last three configurations keep the second profile but take the terminal
                // version from a hex string instead of a literal byte pair, and use a target
                // percentage of 0x0B (11).
                AIDConfig aidConfig9 = new AIDConfig();
                aidConfig9.setAid(ISOUtils.hex2byte(""));
                aidConfig9.setAppSelectIndicator(1);
                aidConfig9.setAppVersionNumberTerminal(ISOUtils.hex2byte(""));
                aidConfig9.setTacDefault(ISOUtils.hex2byte(""));
                aidConfig9.setTacOnLine(ISOUtils.hex2byte(""));
                aidConfig9.setTacDenial(ISOUtils.hex2byte(""));
                aidConfig9.setTerminalFloorLimit(new byte[]{0x00,0x00,0x00,0x00});
                aidConfig9.setDefaultDDOL(ISOUtils.hex2byte(""));
                aidConfig9.setMaxTargetPercentageForBiasedRandomSelection(0x1E);
                aidConfig9.setTargetPercentageForRandomSelection(0x0B);
                aidConfig9.setThresholdValueForBiasedRandomSelection(new byte[]{});
                aidConfig9.setOnLinePinCapability(1);

                aidConfig9.setEcTransLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig9.setNciccOffLineFloorLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig9.setNciccTransLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig9.setNciccCVMLimit(new byte[]{});
                aidConfig9.setEcCapability(0);

                aidConfig9.setCoreConfigType(2);
                emvModule.addAID(aidConfig9);

                // Same settings as aidConfig9 apart from its AID.
                AIDConfig aidConfig10 = new AIDConfig();
                aidConfig10.setAid(ISOUtils.hex2byte(""));
                aidConfig10.setAppSelectIndicator(1);
                aidConfig10.setAppVersionNumberTerminal(ISOUtils.hex2byte(""));
                aidConfig10.setTacDefault(ISOUtils.hex2byte(""));
                aidConfig10.setTacOnLine(ISOUtils.hex2byte(""));
                aidConfig10.setTacDenial(ISOUtils.hex2byte(""));
                aidConfig10.setTerminalFloorLimit(new byte[]{0x00,0x00,0x00,0x00});
                aidConfig10.setDefaultDDOL(ISOUtils.hex2byte(""));
                aidConfig10.setMaxTargetPercentageForBiasedRandomSelection(0x1E);
                aidConfig10.setTargetPercentageForRandomSelection(0x0B);
                aidConfig10.setThresholdValueForBiasedRandomSelection(new byte[]{});
                aidConfig10.setOnLinePinCapability(1);

                aidConfig10.setEcTransLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig10.setNciccOffLineFloorLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig10.setNciccTransLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig10.setNciccCVMLimit(new byte[]{});
                aidConfig10.setEcCapability(0);

                aidConfig10.setCoreConfigType(2);
                emvModule.addAID(aidConfig10);


                // Final configuration, with the same settings as aidConfig9 and aidConfig10; once
                // it is added the thread ends.
                AIDConfig aidConfig11 = new AIDConfig();
                aidConfig11.setAid(ISOUtils.hex2byte(""));
                aidConfig11.setAppSelectIndicator(1);
                aidConfig11.setAppVersionNumberTerminal(ISOUtils.hex2byte(""));
                aidConfig11.setTacDefault(ISOUtils.hex2byte(""));
                aidConfig11.setTacOnLine(ISOUtils.hex2byte(""));
                aidConfig11.setTacDenial(ISOUtils.hex2byte(""));
                aidConfig11.setTerminalFloorLimit(new byte[]{0x00,0x00,0x00,0x00});
                aidConfig11.setDefaultDDOL(ISOUtils.hex2byte(""));
                aidConfig11.setMaxTargetPercentageForBiasedRandomSelection(0x1E);
                aidConfig11.setTargetPercentageForRandomSelection(0x0B);
                aidConfig11.setThresholdValueForBiasedRandomSelection(new byte[]{});
                aidConfig11.setOnLinePinCapability(1);

                aidConfig11.setEcTransLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig11.setNciccOffLineFloorLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig11.setNciccTransLimit(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                aidConfig11.setNciccCVMLimit(new byte[]{});
                aidConfig11.setEcCapability(0);

                aidConfig11.setCoreConfigType(2);
                emvModule.addAID(aidConfig11);




            }
        }).start();


    }

    /**
     * Set Terminal properties, then add the AIDs
     */

    public static void setTerminalProperties(final Activity activity){


        // Runs on a new thread and returns at once. The parameters are written, and then addAIDs
        // is called from inside this thread, which starts yet another thread, so neither step has
        // finished when this method returns.
        new Thread(new Runnable() {
            @Override
            public void run() {

                emvModule = deviceManager.getEmvModule();
                // Every call builds a fresh TerminalConfig. The interface device serial number is
                // fixed to "11111111" and the entry mode to 5, the same on every device.
                TerminalConfig terminalConfig = new TerminalConfig();
                terminalConfig.setTrmnlICSConfig(new byte[]{});
                terminalConfig.setTerminalType(0x22);
                terminalConfig.setTerminalCapabilities(new byte[]{});
                terminalConfig.setAdditionalTerminalCapabilities(new byte[]{});
                terminalConfig.setPointOfServiceEntryMode(5);
                // currencyCode is read here, at the moment the thread runs rather than when the
                // method was called. The same string, converted by hex2byte, also becomes the
                // terminal country code.
                terminalConfig.setTransactionCurrencyCode(currencyCode);
                terminalConfig.setTransactionCurrencyExp("");
                terminalConfig.setTerminalCountryCode(ISOUtils.hex2byte(currencyCode));
                terminalConfig.setInterfaceDeviceSerialNumber("11111111");
                terminalConfig.setAidPartlyMatchSupported((byte) 0x01);
                // Parameters are written before addAIDs is reached, which gives the order terminal
                // parameters first, then applications.
                emvModule.setTrmnlParams(terminalConfig);

                // The activity is only passed along; nothing in addAIDs reads it.
                addAIDs(activity);

            }
        }).start();

        }


    /**
     * Delete Previously added AIDs.
     */
    public static void resetConfigurations(final Activity activity){

        // Runs synchronously on the caller's thread. Because addAIDs adds its configurations from
        // a background thread, a clear issued right after setTerminalProperties or addAIDs may run
        // before those additions; to replace the set, call this first.
        deviceManager.getEmvModule().clearAllAID();
    }

    /**
     * Builds a string of the Device Information
     */
    public static String buildDeviceInfoString(final DeviceInfo deviceInfo){
        // Appends each DeviceInfo value in turn, most followed by a newline. String concatenation
        // prints a null getter result as "null" rather than failing, but a null deviceInfo throws
        // NullPointerException at the first getter.
        String str = "";
        str+= ""+deviceInfo.getAppVer()+"\n";
        str+= ""+deviceInfo.getBootVersion()+"\n";
        str+= ""+deviceInfo.getFirmwareVer()+"\n";
        str+= ""+deviceInfo.getCSN()+"\n";
        str+= ""+deviceInfo.getCustomSN()+"\n";
        str+= ""+deviceInfo.getKSN()+"\n";
        str+= ""+deviceInfo.getUdid()+"\n";
        str+= ""+deviceInfo.getVID()+"\n";
        str+= ""+deviceInfo.getSN()+"\n";
        str+= ""+deviceInfo.getUdid()+"\n";
        str+= ""+deviceInfo.getVID()+"";
        // The key-state flags are appended as the text true or false.
        str+= ""+deviceInfo.isDUKPTkeyLoaded()+"\n";
        str+= ""+deviceInfo.isFactoryModel()+"\n";
        str+= ""+deviceInfo.isMainkeyLoaded()+"\n";
        str+= ""+deviceInfo.isWorkingkeyLoaded()+"";
        // The capability flags follow in a fixed order, so anything that reads the output by line
        // position depends on the order of these appends.
        str+= ""+deviceInfo.isSupportAudio()+"\n";
        str+= ""+deviceInfo.isSupportBlueTooth()+"\n";
        str+= ""+deviceInfo.isSupportICCard()+"\n";
        str+= ""+deviceInfo.isSupportOffLine()+"\n";
        str+= ""+deviceInfo.isSupportMagCard()+"\n";

        return str;

    }




}
