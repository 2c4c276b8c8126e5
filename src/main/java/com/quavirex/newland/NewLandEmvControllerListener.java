/*
 * Handles the card reader's EMV transaction callbacks and relays results to the app through
 * CallBack and NewlandDevice status notices. Application selection answers with a fixed value, and
 * transfer confirmation asks the user in a dialog. The online request starts loading the master
 * and PIN keys onto the PIN pad, filters the card's TLV data, and passes an EmvCard together with
 * the controller to performOnlineProcessing; the caller then continues the transaction. The finish
 * and error callbacks report the outcome, show a message on the device and disconnect through the
 * shared NewlandDeviceManager.
 */
package com.quavirex.newland;

import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.quavirex.poslib.commons.EmvTags;
import com.quavirex.poslib.commons.dukpt.StringUtil;
import com.quavirex.poslib.commons.emv.EmvCard;
import com.quavirex.poslib.commons.tlv.TLVList;
import com.quavirex.poslib.deviceinterface.DeviceState;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class NewLandEmvControllerListener implements EmvControllerListener {
  private static final byte index = 1;
  private static final byte[] TMK = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
  /**
   * Block that is encrypted under each key to form that key's check value.
   */
  private static final byte[] KCV = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
  NewlandDevice newlandDevice;
  CallBack callBack;
  String mainKeyy="";
  String pinKeyy="";

  String TAG="newland";
  private NewlandDeviceManager deviceManager = NewlandDeviceManager.getInstance();

  NewLandEmvControllerListener(NewlandDevice pNewlandDevice, CallBack pCallBack) {
    this.newlandDevice = pNewlandDevice;
    this.callBack = pCallBack;
    Log.d(TAG, "loadKeys");
    // The keys are read once here, so later changes to the NewlandDevice fields do not reach this
    // listener.
    mainKeyy= NewlandDevice.mainKeys;
    pinKeyy=NewlandDevice.pinKeys;
  }

  @Override
  public void onRequestSelectApplication(EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception {
    Log.d("Universal Library", "On Request Select Application");
    emvTransController.selectApplication(new byte[]{1});
  }

  @Override
  public void onRequestTransferConfirm(final EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception {
    // The reader's callback returns at once, and the answer goes back later from a dialog button
    // on the UI thread. setCancelable(false) leaves Yes or No as the only way to close the dialog.
    newlandDevice.activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        new AlertDialog.Builder(newlandDevice.activity)
                .setTitle("Confirm Transaction")
                .setMessage("Proceed with transaction?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                    emvTransController.transferConfirm(true);
                  }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                    emvTransController.transferConfirm(false);
                  }
                })
                .show();
      }
    });
  }

  @Override
  public void onRequestPinEntry(EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception {
  }

  @Override
  public void onRequestOnline(EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception {
    Log.d(TAG, "onRequestOnline: ");
    processEmvTransactionInfo(emvTransController, emvTransInfo);
  }

  @Override
  public void onEmvFinished(boolean pSuccess, EmvTransInfo emvTransInfo) throws Exception {
    String tMsg;
    DeviceState deviceState;
    // The outcome is reported to the app first, then shown on the device, and then the device is
    // disconnected.
    if (pSuccess) {
      deviceState = DeviceState.APPROVED;
      tMsg = "Transaction Approved";
    } else {
      deviceState = DeviceState.DECLINED;
      tMsg = "Transaction Declined";
    }
    newlandDevice.notifyStatus(deviceState, tMsg);
    deviceManager.showMessage(tMsg, 3);
    deviceManager.disconnect();
  }

  @Override
  public void onFallback(EmvTransInfo fallbackInfo) throws Exception {
    System.out.println("On Fallback");
  }

  @Override
  public void onError(EmvTransController emvTransController, Exception e) {
    String errMessage;
    // Reader errors are turned into readable text from their code. Other exceptions use
    // getMessage(), which may be null.
    if (e instanceof DeviceRTException) {
      errMessage = NewlandDeviceManager.getAppExCodeErrorString(((DeviceRTException) e).code);
    } else {
      errMessage = e.getMessage();
    }
    deviceManager.showMessage("Transaction Failed", 3);
    callBack.onProcessingError(new RuntimeException(errMessage));
    deviceManager.disconnect();
  }

  /**
   * The caller implements this. performOnlineProcessing receives the packaged card and the
   * controller needed to finish the transaction, and onProcessingError receives the failures
   * reported here.
   */
  protected interface CallBack {
    void performOnlineProcessing(EmvCard emvCard, EmvTransController emvTransController);

    void onProcessingError(RuntimeException e);
  }

  private void processEmvTransactionInfo(final EmvTransController emvTransController, final EmvTransInfo emvTransInfo) {
    // The status notice runs on its own thread, so it may arrive after performOnlineProcessing has
    // been called.
    pedShouldOkPassword();

    doLoadMainKey();

    String track2Hex = StringUtil.toHexString(emvTransInfo.getTrack_2_eqv_data());
    Log.d(TAG, "processEmvTransactionInfo: getTransactionDate "+emvTransInfo.getTransactionDate());
    Log.d(TAG, "processEmvTransactionInfo: getCardholderName "+emvTransInfo.getCardholderName());
    Log.d(TAG, "processEmvTransactionInfo: getIssuerCountryCode "+emvTransInfo.getIssuerCountryCode());

    // Null when the card gave no online PIN block. Otherwise the block is paired with the PIN key
    // bytes converted from pinKeyy.
    EmvCard.PinInfo pinInfo = emvTransInfo.getOnLinePin() != null ? new EmvCard.PinInfo(emvTransInfo.getOnLinePin(), null, ISOUtils.hex2byte(pinKeyy), false) : null;


    String emvData = processICCData(emvTransInfo.getExternalPackage());
    callBack.performOnlineProcessing(new EmvCard(emvTransInfo.getCardholderName(), track2Hex, emvData, pinInfo), emvTransController);
  }

  private String processICCData(TLVPackage pTlvPackage) {
    // The package is packed to binary and parsed again. Only the tags listed by
    // EmvTags.getNibssTags() are kept, and they are returned in TLVList's string form.
    TLVList tlvList = TLVList.fromBinary(pTlvPackage.pack());
    TLVList result = tlvList.getTLVs(EmvTags.getNibssTags());
    return result.toString();
  }

  /**
   * Only posts a "Pin Ok" status and device message on a new thread. Failures are printed and not
   * passed to the callback.
   */
  private void pedShouldOkPassword() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          newlandDevice.notifyStatus(DeviceState.INFO, "Pin Ok");
          deviceManager.showMessage("Pin Ok", 3);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }).start();
  }

  public void loadMainKeyByTMK(String mainKey, int mainkeyID) throws Exception {
    // The key string is packed two characters per byte, so 32 characters give a 16-byte key. That
    // key is encrypted under TMK for transport, and encrypting the KCV block under the clear key
    // gives its check value.
    byte[] mainKeyByte = ISOUtils.str2bcd(mainKey, true);
    byte[] encryptMainKey = tripleDesEncrypt(TMK, mainKeyByte);
    byte[] kcv = tripleDesEncrypt(mainKeyByte, KCV);

    byte[] kcv_8 = new byte[8];
    // DESede on an 8-byte block returns 8 bytes, so this copies the whole check value.
    System.arraycopy(kcv, 0, kcv_8, 0, 8);
    PinInput pi = (PinInput) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
    // The wrapped key and its check value go to the PIN pad module, which loads and verifies them
    // under mainkeyID.
    pi.loadMainKeyAndVerify(KekUsingType.ENCRYPT_TMK, mainkeyID, encryptMainKey, kcv_8, index);
  }

  public void loadPinKeyByTMK(String pinkey, int pinkeyID) throws Exception {

    byte[] pinKeyByte = ISOUtils.str2bcd(pinkey, true);
    byte[] mainKeyByte = ISOUtils.str2bcd(mainKeyy, true);
    // Unlike the main key, the PIN key is wrapped under the main key from mainKeyy, not under TMK.
    byte[] encryptPinKey = tripleDesEncrypt(mainKeyByte, pinKeyByte);
    byte[] kcv = tripleDesEncrypt(pinKeyByte, KCV);

    byte[] kcv_8 = new byte[8];
    System.arraycopy(kcv, 0, kcv_8, 0, 8);
    PinInput pi = (PinInput) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
    // Loaded as a PIN input working key under pinkeyID.
    pi.loadWorkingKeyAndVerify(WorkingKeyType.PININPUT, pinkeyID, index, encryptPinKey, kcv_8);
  }

  private byte[] tripleDesEncrypt(byte[] dk, byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
    // ECB with no padding means data must be a whole number of 8-byte blocks, or doFinal throws
    // IllegalBlockSizeException. Each block is encrypted on its own.
    Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
    SecretKeySpec key = new SecretKeySpec(dk, "DESede");
    // Mode 1 is Cipher.ENCRYPT_MODE.
    cipher.init(1, key);
    return cipher.doFinal(data);
  }


  public void doLoadMainKey() {
    // Load failures are logged and passed to onProcessingError instead of being thrown to the
    // caller.
    OperationTask.getInstance().start(new Runnable() {
      @Override
      public void run() {
        try {
          loadMainKeyByTMK(mainKeyy, 1);
        } catch (Exception e) {
          Log.e(TAG, "loadMainKey failed", e);
          callBack.onProcessingError(new RuntimeException(e.getMessage(), e));
        }
      }
    });

    // The PIN key task is submitted after the main key task.
    doLoadPinKey();
  }

  public void doLoadPinKey() {
    // The outer task only submits the inner one. The inner task loads the PIN key as ID 1 and
    // reports failures through onProcessingError.
    OperationTask.getInstance().start(new Runnable() {
      @Override
      public void run() {
        try {
          OperationTask.getInstance().start(new Runnable() {
            @Override
            public void run() {
              try {
                loadPinKeyByTMK(pinKeyy, 1);
              } catch (Exception e) {
                Log.e(TAG, "loadPinKey failed", e);
                callBack.onProcessingError(new RuntimeException(e.getMessage(), e));
              }
            }
          });
        } catch (Exception e) {
        } catch (Throwable throwable) {
          throw throwable;
        }
      }
    });
  }
}
