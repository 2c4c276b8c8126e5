// Stand-in for the Newland mPOS device SDK (no registry serves it): only the members the app calls.
package com.newland.mtype.module.common.swiper;

import com.newland.mtype.Module;
import com.newland.mtype.module.common.pin.WorkingKey;

public interface Swiper extends Module {
    SwipResult readEncryptResult(SwiperReadModel[] models, WorkingKey key, String randomData);
}
