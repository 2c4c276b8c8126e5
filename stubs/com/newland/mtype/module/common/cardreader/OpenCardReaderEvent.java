// Stand-in for the Newland mPOS device SDK (no registry serves it): only the members the app calls.
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtype.event.AbstractProcessDeviceEvent;

public class OpenCardReaderEvent extends AbstractProcessDeviceEvent {
    private final ModuleType[] openedCardReaders;

    public OpenCardReaderEvent(boolean success, boolean userCanceled, Throwable exception, ModuleType... openedCardReaders) {
        super(success, userCanceled, exception);
        this.openedCardReaders = openedCardReaders;
    }

    public ModuleType[] getOpenedCardReaders() {
        return openedCardReaders;
    }

    public CardResultType getCardResultType() {
        return null;
    }
}
