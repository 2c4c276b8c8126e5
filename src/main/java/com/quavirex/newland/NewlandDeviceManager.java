/*
 * A singleton that owns the single connection to the Newland terminal and runs one card read at a
 * time. The call order is: init (the NewlandDevice overload first) stores the driver, connection
 * params, close listener and status target. connect then opens the device and marks it CONNECTED.
 * startCardTransaction opens the card reader and blocks until it reports, then reads tracks for a
 * swipe or starts the EMV kernel for a chip card. destroy closes the device and marks it
 * DISCONNCECTED. Library errors arrive as DeviceRTException codes, which getAppExCodeErrorString
 * turns into messages.
 */
package com.quavirex.newland;

import android.content.Context;
import android.os.Handler;

import com.quavirex.poslib.deviceinterface.DeviceState;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceDriver;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.buzzer.Buzzer;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.CardResultType;
import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.QPBOCModule;
import com.newland.mtype.module.common.iccard.ICCardModule;
import com.newland.mtype.module.common.keyboard.KeyBoard;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.rfcard.RFCardModule;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class NewlandDeviceManager implements DeviceManager {
    public static final String K21_DRIVER = "com.newland.me.K21Driver";
    public static final String ME30_DRIVER = "com.newland.me.ME30Driver";
    public static final String ME3X_DRIVER = "com.newland.me.ME3xDriver";
    /**
     * Static and shared, and assigned both by init and by initDriver.
     */
    private static DeviceDriver deviceDriver;
    /**
     * Starts as NOT_INIT. Only a successful connect sets CONNECTED, and only destroy with a device
     * present sets DISCONNCECTED.
     */
    private DeviceConnState deviceConnState = DeviceConnState.NOT_INIT;
    /**
     * Created eagerly. The constructor is private, so getInstance always returns this one object.
     */
    private static NewlandDeviceManager deviceManager = new NewlandDeviceManager();
    private Device device;
    DeviceConnParams deviceConnParams;
    DeviceEventListener<ConnectionCloseEvent> deviceEventListener;
    /**
     * Set only by the NewlandDevice init overload, and dereferenced by the other init overloads,
     * connect and startCardTransaction, so that overload must run first.
     */
    private NewlandDevice newlandDevice;

    /**
     * Formats to two decimals, so amount 12.5 plus additional 0.75 is shown as "13.25".
     */
    NumberFormat decimalFormat = new DecimalFormat("0.00");


    @Override
    public void init(Context context, DeviceDriver driver, DeviceConnParams params, DeviceEventListener<ConnectionCloseEvent> listener) {
        deviceDriver = driver;
        deviceConnParams = params;
        deviceEventListener = listener;
        newlandDevice.notifyStatus(DeviceState.PROCESSING, "Initializing...");
    }

    @Override
    public void init(Context context, String driverName, DeviceConnParams params, DeviceEventListener<ConnectionCloseEvent> listener) {
        // Loads the driver class by name. Loading or instantiation errors come out as
        // RuntimeException.
        init(context, initDriver(driverName), params, listener);
    }

    public void init(NewlandDevice newlandDevice, String driverName, DeviceConnParams params, DeviceEventListener<ConnectionCloseEvent> listener) {
        // Assigned before delegating, because the delegated init calls notifyStatus on it.
        this.newlandDevice = newlandDevice;
        init(newlandDevice.activity, driverName, params, listener);
    }

    /**
     * The card read starts only if connect left the state CONNECTED. Only DeviceRTException is
     * translated here; checked exceptions from connect pass through unchanged.
     */
    public void connectAndStartTransaction(NewLandTransactionParams params) throws Exception {
        try {
            connect();

            if (getDeviceConnState() == DeviceConnState.CONNECTED) {

                newlandDevice.notifyStatus(DeviceState.PROCESSING, "Starting card transaction...");

                startCardTransaction(params, CardRule.ALLOW_LOWER, 2, TimeUnit.MINUTES);
            }
        } catch (DeviceRTException e) {
            String errDesc = getAppExCodeErrorString(e.code);

            // -100 is the code preEvent uses for a failed event with no exception, and it maps to
            // the timeout message. It is the only code turned into a TimeoutException; every other
            // code becomes a RuntimeException carrying its mapped text.
            if (e.code == -100) {
                throw new TimeoutException(errDesc);
            }
            throw new RuntimeException(errDesc);
        }
    }


    @Override
    public void connect() throws Exception {
        newlandDevice.notifyStatus(DeviceState.PROCESSING, "Establishing connection...");
        // Blocks until the driver connects or throws. The state changes to CONNECTED only if this
        // call returns normally.
        device = deviceDriver.connect(newlandDevice.activity, deviceConnParams, deviceEventListener);
        deviceConnState = DeviceConnState.CONNECTED;
        newlandDevice.notifyStatus(DeviceState.PROCESSING, "Connection established");
    }

    @Override
    public void disconnect() {
        // Disconnecting is the same as destroy.
        destroy();
    }

    /**
     * 获取设备连接
     *
     * @return the device
     */
    public Device getDevice() {
        return device;
    }

    public void reset() {
        // Does nothing before the first successful connect.
        if (device != null) {
            device.reset();
        }
    }


    private NewlandDeviceManager() {
    }

    /**
     * A mutable carrier for one transaction's amounts, the card types to open and the EMV
     * listener.
     */
    public static class NewLandTransactionParams {
        public double additionalAmount;
        public double amount;
        List<OpenCardType> cardTypes = new ArrayList<>();
        public EmvControllerListener transferListener;

        public void addOpenCardType(OpenCardType openCardType) {
            cardTypes.add(openCardType);
        }

        public OpenCardType[] getOpenCardType() {
            // An empty list falls back to chip and NCCARD types.
            if (cardTypes.isEmpty()) {
                return new OpenCardType[]{
                        OpenCardType.ICCARD,
                        OpenCardType.NCCARD,
                };
            }
            return cardTypes.toArray(new OpenCardType[0]);
        }
    }

    /**
     * 提供全局唯一的设备管理器实例
     *
     * @return the device manager
     */
    public static NewlandDeviceManager getInstance() {
        return deviceManager;
    }

    public void clearScreen() {
        if (device != null) {
            // Does nothing before connect, because module lookup needs a device.
            getLCDModule().clearScreen();
        }
    }

    public void showMessage(String message) {
        showMessage(message, 0);
    }

    /**
     * The timeout goes straight to the LCD. Display errors are only printed, so error handlers
     * that call this are not interrupted by a second exception.
     */
    public void showMessage(String message, int timeout) {

        if (device != null) {
            try {
                getLCDModule().drawWithinTime(message, timeout);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void destroy() {
        // The state changes only when a device exists.
        if (device != null) {
            device.destroy();
            deviceConnState = DeviceConnState.DISCONNCECTED;
        }
    }

    public DeviceConnState getDeviceConnState() {
        return deviceConnState;
    }

    public int getDriverMajorVersion() {
        // Requires a driver to have been loaded by init first.
        return deviceDriver.getMajorVersion();
    }

    public int getDriverMinorVersion() {
        return deviceDriver.getMinorVersion();
    }

    /**
     * Static: it both sets the shared driver field and returns it.
     */
    private static DeviceDriver initDriver(String name) {
        try {
            deviceDriver = (DeviceDriver) Class.forName(name).newInstance();
        } catch (ClassNotFoundException ex) {
            throw new RuntimeException(ex);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        } catch (InstantiationException ex) {
            throw new RuntimeException(ex);
        }
        return deviceDriver;
    }

    /**
     * 根据模块类型获取标准模块
     */
    public com.newland.mtype.Module getStandardModule(ModuleType moduleType) {
        // Requires a connected device; before connect, device is null and this call throws
        // NullPointerException.
        return device.getStandardModule(moduleType);
    }

    /**
     * 获取设备LCD模块
     */
    public LCD getLCDModule() {
        return (LCD) getStandardModule(ModuleType.COMMON_LCD);
    }

    /**
     * 获取emv模块，用于emv操作
     */
    public EmvModule getEmvModule() {
        return (EmvModule) getStandardModule(ModuleType.COMMON_EMV);
    }

    /**
     * 获取pin输入模块
     */
    public PinInput getPinInputModule() {
        return (PinInput) getStandardModule(ModuleType.COMMON_PININPUT);
    }

    /**
     * 获取打印模块，用于打印操作
     */
    public Printer getPrinterModule() {
        return (Printer) getStandardModule(ModuleType.COMMON_PRINTER);
    }

    /**
     * 获取读卡器模块，用于读卡操作
     */
    public CardReader getCardReaderModule() {
        return (CardReader) getStandardModule(ModuleType.COMMON_CARDREADER);
    }

    /**
     * 打开键盘模块，用于键盘操作
     */
    public KeyBoard getKeyboardModule() {
        return (KeyBoard) getStandardModule(ModuleType.COMMON_KEYBOARD);
    }

    /**
     * 获取刷卡模块，用于磁条卡操作
     */
    public Swiper getSwiperModule() {
        return (Swiper) getStandardModule(ModuleType.COMMON_SWIPER);
    }

    /**
     * 获取IC卡模块，用于IC卡操作
     */
    public ICCardModule getICCardModule() {
        return (ICCardModule) getStandardModule(ModuleType.COMMON_ICCARD);
    }


    /**
     * 获取QPBOC模块，用于卡操作
     */
    public QPBOCModule getQPBOCModule() {
        return (QPBOCModule) getStandardModule(ModuleType.COMMON_QPBOC);
    }

    /**
     * 获取RFCard模块，用于卡操作
     */
    public RFCardModule getRFCardModule() {
        return (RFCardModule) getStandardModule(ModuleType.COMMON_RFCARD);
    }

    /**
     * 获取Buzzer模块，用于蜂鸣器操作
     */
    public Buzzer getBuzzerModule() {
        return (Buzzer) getStandardModule(ModuleType.COMMON_BUZZER);
    }


    /**
     * 蜂鸣器响一下，用于通知
     */
    public void notifyByBuzz() {
        getBuzzerModule().call(3, 10000, 2, 1000);
    }

    /**
     * 获取刷卡结果
     *
     * @param swiper     swiper对象
     * @param pinFlag    工作密钥索引
     * @param randomData 随机数据
     * @param icFlag     是否只读IC凭条
     * @return 刷卡结果
     */
    public SwipResult getSwipResult(Swiper swiper, int pinFlag, String randomData, int icFlag) {
        // An icFlag of 0 reads the second and third tracks; any other value reads only the IC
        // second track. pinFlag selects the working key index, and randomData is passed through
        // unchanged.
        SwipResult swipResult;
        if (icFlag == 0) {
            swipResult = swiper.readEncryptResult(new SwiperReadModel[]{
                    SwiperReadModel.READ_SECOND_TRACK,
                    SwiperReadModel.READ_THIRD_TRACK
            }, new WorkingKey(pinFlag), randomData);
        } else {
            swipResult = swiper.readEncryptResult(new SwiperReadModel[]{
                    SwiperReadModel.READ_IC_SECOND_TRACK
            }, new WorkingKey(pinFlag), randomData);
        }
        return swipResult;

    }

    /**
     * 打开读卡器并等待读卡，IC卡时启动EMV交易流程
     */
    public void startCardTransaction(NewLandTransactionParams params, CardRule cardRule, long timeout, TimeUnit timeUnit) {
        // Goes through the singleton, which is this same instance, so a connected device is
        // required.
        CardReader cardReader = (CardReader) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_CARDREADER);

        if (cardReader == null) {
            throw new DeviceRTException(ERR_UNSUPPORT, "Card reader not supported!");
        }

        // The terminal screen shows the amount and a prompt, while the app gets a separate
        // INSERT_CARD status.
        String displayMessage = "Amount: " + decimalFormat.format(params.amount + params.additionalAmount) + "\nInsert card";
        newlandDevice.notifyStatus(DeviceState.INSERT_CARD, "Insert Card");

        EventHolder<OpenCardReaderEvent> cardReadEventEventHolder = new EventHolder<>();
        // Opening the reader does not block; the result arrives through the holder. The startWait
        // call below blocks this thread, which is why callers run it on a background thread.
        cardReader.openCardReader(params.getOpenCardType(), timeout, timeUnit, displayMessage, cardRule, cardReadEventEventHolder);

        try {

            cardReadEventEventHolder.startWait();
        } catch (InterruptedException e) {
            // On interrupt the read is cancelled, and the holder then usually has no event, which
            // leads to the "No event received" error below. The finally block clears the screen on
            // both paths.
            cardReader.cancelCardRead();
        } finally {
            clearScreen();
        }

        OpenCardReaderEvent cardReadEvent = cardReadEventEventHolder.event;
        if (cardReadEvent == null) {
            throw new DeviceRTException(ERR_UNSUPPORT, "No event received");
        }

        // Throws for a cancelled or failed event, so the code past this point only handles
        // successful reads.
        cardReadEvent = preEvent(cardReadEvent, ERR_UNSUPPORT);
        ModuleType[] cardreaders = cardReadEvent.getOpenedCardReaders();


        // The event must name exactly one opened reader; zero or several both fail with code 1003.
        if (cardreaders == null || cardreaders.length <= 0) {
            throw new DeviceRTException(ERR_UNSUPPORT, "Could not start card reader");
        }

        if (cardreaders.length > 1) {
            throw new DeviceRTException(ERR_UNSUPPORT, "should return only one type of card read action! But is " + cardreaders.length);
        }

        switch (cardreaders[0]) {
            case COMMON_SWIPER:
                // Swipe path: a failed swipe fails at once. Otherwise the tracks are read with
                // type 0, meaning the second and third tracks, and the method returns without any
                // EMV processing.
                CardResultType rstType = cardReadEvent.getCardResultType();
                if (rstType != null && rstType == CardResultType.SWIPE_CARD_FAILED) {
                    throw new DeviceRTException(ERR_UNSUPPORT, "Swipe failed!");
                }

                SwipResult swipResult = getTrackText(0);

                if (swipResult.getRsltType() != SwipResultType.SUCCESS) {
                    throw new DeviceRTException(ERR_UNSUPPORT, "Swipe failed:" + swipResult.getRsltType());
                }

                return;
            case COMMON_ICCARD:

                newlandDevice.notifyStatus(DeviceState.PROCESSING, "Please wait");

                // Chip path: online PIN entry is configured, an EMV controller is obtained for the
                // listener, and the kernel is started. If the EMV module is missing, the method
                // returns without an error.
                EmvModule em = getEmvModule();
                if (em != null) {
                    OnlinePinConfig pinCfg = new OnlinePinConfig();

                    //working key
                    WorkingKey wk = new WorkingKey(1);
                    // Uses working key index 1 under the MKSK key scheme.
                    pinCfg.setWorkingKey(wk);
                    pinCfg.setPinManageType(PinManageType.MKSK);
                    // Ten 'F' bytes are used as the PIN padding.
                    pinCfg.setPinPadding(new byte[]{'F', 'F', 'F', 'F', 'F', 'F', 'F', 'F', 'F', 'F'});
                    pinCfg.setDisplayContent("Enter pin:");
                    pinCfg.setTimeout(30);
                    // PIN entry accepts at most 4 digits, with the Enter key enabled and a timeout
                    // value of 30.
                    pinCfg.setInputMaxLen(4);
                    pinCfg.setEnterEnabled(true);

                    em.setOnlinePinConfig(pinCfg);
                    EmvTransController transCtl = em.getEmvTransController(params.transferListener);

                    // BigDecimal.valueOf uses the double's shortest decimal form, so 12.5 is
                    // passed as 12.5 and not as a long binary fraction. From here on, results come
                    // back through params.transferListener.
                    transCtl.startEmv(
                            BigDecimal.valueOf(params.amount), BigDecimal.valueOf(params.additionalAmount), true
                    );
                    newlandDevice.notifyStatus(DeviceState.AWAITING_ONLINE_RESPONSE, "Processing");
                }

                return;

            // Contactless readers return here without starting any processing.
            case COMMON_QPBOC:
            case COMMON_RFCARD:
                return;
            default:
                throw new DeviceRTException(ERR_UNSUPPORT, "Does not support cardreader module:" + cardreaders[0]);
        }
    }

    /**
     * Maps to "Emv transaction cancelled" in getAppExCodeErrorString.
     */
    private static final int ERR_UNSUPPORT = 1003;

    public SwipResult getTrackText(int type) {
        SwipResult swipResult = null;
        Swiper swiper = (Swiper) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_SWIPER);
        // Uses working key index 4 and forwards type as icFlag to getSwipResult. Any result other
        // than SUCCESS throws code 1003.
        swipResult = getSwipResult(swiper, 4, "BY_UNIONPAY_MODEL", type);
        if (swipResult.getRsltType() != SwipResultType.SUCCESS) {
            throw new DeviceRTException(ERR_UNSUPPORT, "Deal to cancel");
        }
        return swipResult;
    }

    /**
     * Checked in this order: user cancel throws a plain RuntimeException, which
     * connectAndStartTransaction passes through with its message. A missing exception becomes code
     * -100, which later turns into a TimeoutException. A runtime exception is rethrown as is, and
     * a checked one is wrapped under 1003. defaultExCode appears only in the message text.
     */
    private <T extends AbstractProcessDeviceEvent> T preEvent(T event, int defaultExCode) {
        if (!event.isSuccess()) {
            if (event.isUserCanceled()) {
                throw new RuntimeException("Card transaction canceled by user");
            } else {
                if (event.getException() == null) {
                    throw new DeviceRTException(-100, "unknown exception!defaultExCode:" + defaultExCode);
                } else if (event.getException() instanceof RuntimeException) {
                    throw (RuntimeException) event.getException();
                } else {
                    throw new DeviceRTException(ERR_UNSUPPORT, "open card reader error occurred!", event.getException());
                }
            }
        }
        return event;
    }

    /**
     * A one-shot latch that holds a single device event. Each card read needs a fresh instance,
     * because isClosed is never reset.
     */
    private class EventHolder<T extends DeviceEvent> implements DeviceEventListener<T> {
        private T event;
        private final Object syncObj = new Object();
        private boolean isClosed = false;

        @Override
        public Handler getUIHandler() {
            return null;
        }


        public void onEvent(T event, Handler handler) {
            // isClosed is set under the lock, so an event that arrives before startWait is not
            // lost: the waiter sees the flag and does not block.
            this.event = event;
            synchronized (this.syncObj) {
                isClosed = true;
                this.syncObj.notify();
            }
        }

        void startWait() throws InterruptedException {
            synchronized (this.syncObj) {
                // Waits at most once and only if no event has arrived yet; it then returns
                // whatever event was stored.
                if (!isClosed) {
                    syncObj.wait();
                }
            }
        }
    }

    /**
     * Unlisted codes fall back to "Transaction cancelled"; for example, 1003 gives "Emv
     * transaction cancelled" and -100 gives the connection timeout text.
     */
    public static String getAppExCodeErrorString(int errExCode) {
        switch (errExCode) {
            case 1000:
                return "Driver not found";
            case 1001:
                return "Could not initialize newlandDevice driver";
            case 1002:
                return "Could not initialize newlandDevice with parameters provided";
            case ERR_UNSUPPORT:
                return "Emv transaction cancelled";
            case 1004:
                return "Pin input failed";
            case 1005:
                return "Get keyboard value failed";
            case 1006:
                return "Could not retrieve account details";
            case 1007:
                return "Error processing pin input";
            case -100:
                return "Device connection timed out. Are you sure the newlandDevice is on?";
        }

        return "Transaction cancelled";
    }

    /**
     * A non-static inner class, so callers create it through an instance, as in deviceManager.new
     * MyDeviceEventListener().
     */
    public class MyDeviceEventListener implements DeviceEventListener<ConnectionCloseEvent> {
        @Override
        public Handler getUIHandler() {
            return null;
        }

        @Override
        public void onEvent(ConnectionCloseEvent connectionCloseEvent, Handler handler) {
            // Only an unsuccessful close event is reported to the app as FAILED; a normal close is
            // ignored.
            if (!connectionCloseEvent.isSuccess()) {
                newlandDevice.notifyStatus(DeviceState.FAILED, "Operation cancelled by user");
            }
        }
    }

}
