// Stand-in for the Newland mPOS device SDK (no registry serves it): only the members the app calls.
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.Module;
import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

public interface CardReader extends Module {
    void openCardReader(OpenCardType[] types, long timeout, TimeUnit unit, String message, CardRule rule,
                        DeviceEventListener<OpenCardReaderEvent> listener);

    void cancelCardRead();
}
