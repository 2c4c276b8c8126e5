// Stand-in for the Newland mPOS device SDK (no registry serves it): only the members the app calls.
package com.newland.mtype.module.common.printer;

import com.newland.mtype.Module;

public interface Printer extends Module {

}
