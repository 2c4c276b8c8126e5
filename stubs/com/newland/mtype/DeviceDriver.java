// Stand-in for the Newland mPOS device SDK (no registry serves it): only the members the app calls.
package com.newland.mtype;

import android.content.Context;

import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;

public interface DeviceDriver {
    Device connect(Context context, DeviceConnParams params, DeviceEventListener<ConnectionCloseEvent> listener) throws Exception;

    int getMajorVersion();

    int getMinorVersion();
}
