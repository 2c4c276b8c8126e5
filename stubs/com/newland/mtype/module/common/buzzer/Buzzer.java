// Stand-in for the Newland mPOS device SDK (no registry serves it): only the members the app calls.
package com.newland.mtype.module.common.buzzer;

import com.newland.mtype.Module;

public interface Buzzer extends Module {
    void call(int times, int frequency, int duration, int interval);
}
