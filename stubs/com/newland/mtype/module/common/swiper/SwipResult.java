// Stand-in for the Newland mPOS device SDK (no registry serves it): only the members the app calls.
package com.newland.mtype.module.common.swiper;

public class SwipResult {
    private final SwipResultType rsltType;

    public SwipResult(SwipResultType rsltType) {
        this.rsltType = rsltType;
    }

    public SwipResultType getRsltType() {
        return rsltType;
    }
}
