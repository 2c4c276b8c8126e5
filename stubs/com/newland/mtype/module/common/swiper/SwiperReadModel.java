// Stand-in for the Newland mPOS device SDK (no registry serves it): only the members the app calls.
package com.newland.mtype.module.common.swiper;

public enum SwiperReadModel {
    READ_SECOND_TRACK, READ_THIRD_TRACK, READ_IC_SECOND_TRACK
}
