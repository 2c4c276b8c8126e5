// Stand-in for the Newland mPOS device SDK (no registry serves it): only the members the app calls.
package com.newland.me;

import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceDriver;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;

public interface DeviceManager {
    void init(Context context, DeviceDriver driver, DeviceConnParams params, DeviceEventListener<ConnectionCloseEvent> listener);

    void init(Context context, String driverName, DeviceConnParams params, DeviceEventListener<ConnectionCloseEvent> listener);

    void connect() throws Exception;

    void disconnect();

    void destroy();

    enum DeviceConnState {
        NOT_INIT, CONNECTED, DISCONNCECTED
    }
}
