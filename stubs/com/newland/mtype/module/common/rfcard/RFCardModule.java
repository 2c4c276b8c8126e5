// Stand-in for the Newland mPOS device SDK (no registry serves it): only the members the app calls.
package com.newland.mtype.module.common.rfcard;

import com.newland.mtype.Module;

public interface RFCardModule extends Module {

}
