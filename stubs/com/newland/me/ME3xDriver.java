// Stand-in for the Newland mPOS device SDK's ME3x driver (no registry serves it): a simulated reader.
// It connects only to a paired Bluetooth device at the given address (Robolectric's Bluetooth shadows
// in tests and runs), reads the card the test or run presents (track 2, ICC data, PIN) and makes the
// EMV callbacks in the SDK's order: select application, confirm, PIN entry, online request, then,
// after second issuance, finished (approved when the host's response code is "00"). No EMV kernel.
package com.newland.me;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceDriver;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.Module;
import com.newland.mtype.ModuleType;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.pin.KSNKeyType;
import com.newland.mtype.module.common.pin.KSNLoadResult;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.LoadPKResultCode;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.quavirex.poslib.ISO.POSVAS.PosvasKeyProcessor;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ME3xDriver implements DeviceDriver {
    /** A card to present to the reader. */
    public static class Card {
        final String track2, iccData, pin, cardholderName;

        public Card(String track2, String iccData, String pin, String cardholderName) {
            this.track2 = track2;
            this.iccData = iccData;
            this.pin = pin;
            this.cardholderName = cardholderName;
        }
    }

    private static volatile Card presented;
    /** What the reader's screen shows last. */
    public static volatile String screen = "";

    /** The card the next card read finds in the slot (null: no card, the read times out). */
    public static void present(Card card) {
        presented = card;
    }

    @Override
    public Device connect(Context context, DeviceConnParams params, DeviceEventListener<ConnectionCloseEvent> listener) {
        String address = ((com.newland.mtypex.bluetooth.BlueToothV100ConnParams) params).getBtAddr();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Unlike the SDK's driver, which opens a Bluetooth link to the reader, this only checks
        // that a bonded device has the given address, and nothing is connected.
        boolean paired = false;
        if (adapter != null && adapter.isEnabled()) {
            for (BluetoothDevice device : adapter.getBondedDevices()) paired |= device.getAddress().equals(address);
        }
        if (!paired) throw new DeviceRTException(-100, "No reader at " + address);
        return new Reader(listener);
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    static byte[] des(int mode, byte[] key, byte[] data) {
        try {
            byte[] key24 = new byte[24];
            System.arraycopy(key, 0, key24, 0, 16);
            System.arraycopy(key, 0, key24, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key24, "DESede"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new DeviceRTException(1007, "Key error", e);
        }
    }

    static class Reader implements Device, CardReader, EmvModule, PinInput, LCD {
        private final DeviceEventListener<ConnectionCloseEvent> closeListener;
        /** Main and PIN working keys by index, loaded for this connection. */
        final Map<Integer, byte[]> mainKeys = new ConcurrentHashMap<>(), pinKeys = new ConcurrentHashMap<>();
        private OnlinePinConfig pinConfig = new OnlinePinConfig();
        final List<AIDConfig> aids = new CopyOnWriteArrayList<>();
        TerminalConfig terminalConfig;
        private Thread cardWait;

        Reader(DeviceEventListener<ConnectionCloseEvent> closeListener) {
            this.closeListener = closeListener;
        }

        @Override
        public Module getStandardModule(ModuleType type) {
            switch (type) {
                case COMMON_CARDREADER:
                case COMMON_EMV:
                case COMMON_PININPUT:
                case COMMON_LCD:
                    return this;
                default:
                    return null;
            }
        }

        @Override
        public void reset() {
            screen = "";
        }

        @Override
        public void destroy() {
            closeListener.onEvent(new ConnectionCloseEvent(true), null);
        }

        @Override
        public void clearScreen() {
            screen = "";
        }

        @Override
        public void drawWithinTime(String message, int seconds) {
            screen = message;
        }

        @Override
        public void openCardReader(OpenCardType[] types, long timeout, TimeUnit unit, String message, CardRule rule,
                                   DeviceEventListener<OpenCardReaderEvent> listener) {
            screen = message;
            cardWait = new Thread(() -> {
                long end = System.currentTimeMillis() + unit.toMillis(timeout);
                while (presented == null && System.currentTimeMillis() < end) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        listener.onEvent(new OpenCardReaderEvent(false, true, null), null);
                        return;
                    }
                }
                listener.onEvent(presented == null ? new OpenCardReaderEvent(false, false, null)
                        : new OpenCardReaderEvent(true, false, null, ModuleType.COMMON_ICCARD), null);
            });
            cardWait.start();
        }

        @Override
        public void cancelCardRead() {
            if (cardWait != null) cardWait.interrupt();
        }

        @Override
        public void setOnlinePinConfig(OnlinePinConfig config) {
            pinConfig = config;
        }

        @Override
        public byte[] loadMainKeyAndVerify(KekUsingType kekUsingType, int mainKeyIndex, byte[] key, byte[] checkValue, int kekIndex) {
            byte[] clear = des(Cipher.DECRYPT_MODE, new byte[16], key);
            verify(clear, checkValue);
            mainKeys.put(mainKeyIndex, clear);
            return checkValue;
        }

        @Override
        public byte[] loadWorkingKeyAndVerify(WorkingKeyType type, int mainKeyIndex, int workingKeyIndex, byte[] key, byte[] checkValue) {
            byte[] main = mainKeys.get(mainKeyIndex);
            if (main == null) throw new DeviceRTException(1004, "No main key " + mainKeyIndex);
            byte[] clear = des(Cipher.DECRYPT_MODE, main, key);
            verify(clear, checkValue);
            // The PIN working key comes wrapped under the reader's transport key.
            pinKeys.put(workingKeyIndex, des(Cipher.DECRYPT_MODE, ISOUtils.hex2byte(PosvasKeyProcessor.TRANSPORT_KEY), clear));
            return checkValue;
        }

        private static void verify(byte[] key, byte[] checkValue) {
            byte[] kcv = des(Cipher.ENCRYPT_MODE, key, new byte[8]);
            if (!Arrays.equals(Arrays.copyOf(kcv, checkValue.length), checkValue)) throw new DeviceRTException(1004, "Check value mismatch");
        }

        @Override
        public KSNLoadResult ksnLoad(KSNKeyType type, int index, byte[] ksn, byte[] key, int mainKeyIndex, byte[] checkValue) {
            // No key is stored, and neither the key nor the check value is checked; only an empty
            // KSN gives a non-zero result.
            return new KSNLoadResult(ksn.length == 0 ? 1 : 0);
        }

        @Override
        public LoadPKResultCode LoadPublicKey(LoadPKType type, int index, String length, byte[] modulus, byte[] exponent, byte[] keyIndex, byte[] checkSum) {
            // Nothing is loaded into a reader here; only an empty modulus is refused.
            return modulus.length == 0 ? LoadPKResultCode.PKDATALENGTH_ERROR : LoadPKResultCode.SUCCESS;
        }

        @Override
        public boolean addAID(AIDConfig config) {
            // The AIDs and terminal parameters are only kept here. Transaction never reads them,
            // so they play no part in application selection or in the outcome.
            return aids.add(config);
        }

        @Override
        public void setTrmnlParams(TerminalConfig config) {
            terminalConfig = config;
        }

        @Override
        public void clearAllAID() {
            aids.clear();
        }

        @Override
        public EmvTransController getEmvTransController(EmvControllerListener listener) {
            return new Transaction(listener, pinConfig, pinKeys);
        }
    }

    /** One EMV transaction: each step's answer starts the next callback on the reader's own thread. */
    static class Transaction implements EmvTransController {
        private final EmvControllerListener listener;
        private final OnlinePinConfig pinConfig;
        private final Map<Integer, byte[]> pinKeys;
        private final Card card = presented;
        private EmvTransInfo info;

        Transaction(EmvControllerListener listener, OnlinePinConfig pinConfig, Map<Integer, byte[]> pinKeys) {
            this.listener = listener;
            this.pinConfig = pinConfig;
            this.pinKeys = pinKeys;
        }

        private interface Step {
            void run() throws Exception;
        }

        private void next(Step step) {
            new Thread(() -> {
                try {
                    step.run();
                } catch (Exception e) {
                    listener.onError(this, e);
                }
            }, "newland-emv").start();
        }

        @Override
        public void startEmv(BigDecimal amount, BigDecimal otherAmount, boolean forceOnline) {
            // The amount, the other amount and forceOnline are ignored. The card is the one that
            // was presented when getEmvTransController built this transaction.
            String track2 = card.track2.length() % 2 == 0 ? card.track2 : card.track2 + "F";
            info = new EmvTransInfo(ISOUtils.hex2byte(track2), card.cardholderName, new TLVPackage(ISOUtils.hex2byte(card.iccData)),
                    this::pinBlock);
            next(() -> listener.onRequestSelectApplication(this, info));
        }

        @Override
        public void selectApplication(byte[] aidIndex) {
            // The chosen AID index is ignored, and every card goes on to confirmation.
            next(() -> listener.onRequestTransferConfirm(this, info));
        }

        @Override
        public void transferConfirm(boolean confirmed) {
            next(() -> {
                if (!confirmed) {
                    listener.onEmvFinished(false, info);
                    return;
                }
                screen = "Enter pin:";
                // Nothing waits for a keypad here: the PIN comes from the presented card, and the
                // online request follows at once.
                listener.onRequestPinEntry(this, info);
                listener.onRequestOnline(this, info);
            });
        }

        @Override
        public void secondIssuance(SecondIssuanceRequest request) {
            // Issuer authentication data and issuer scripts in the request are not processed.
            next(() -> listener.onEmvFinished("00".equals(request.getAuthorisationResponseCode()), info));
        }

        /** The PIN typed on the reader as an ISO format-0 block under the PIN working key (waits up to 5 s for that key). */
        private byte[] pinBlock() {
            int index = pinConfig.getWorkingKey() == null ? 1 : pinConfig.getWorkingKey().getIndex();
            long end = System.currentTimeMillis() + 5000;
            while (!pinKeys.containsKey(index) && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    break;
                }
            }
            byte[] key = pinKeys.get(index);
            if (key == null || card.pin.length() > pinConfig.getInputMaxLen()) return null;
            String pan = card.track2.split("[D=]")[0];
            String pinField = ("0" + card.pin.length() + card.pin + "FFFFFFFFFFFFFF").substring(0, 16);
            byte[] block = ISOUtils.hex2byte(pinField), panBlock = ISOUtils.hex2byte("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
            for (int i = 0; i < 8; i++) block[i] ^= panBlock[i];
            return des(Cipher.ENCRYPT_MODE, key, block);
        }
    }
}
