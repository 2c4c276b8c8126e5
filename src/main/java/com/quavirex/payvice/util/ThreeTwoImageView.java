/*
 * An ImageView whose height is always derived from its width so that it keeps a 3:2 landscape
 * shape. The constructors only pass through to ImageView, and all the sizing happens in onMeasure,
 * which swaps the incoming height spec before delegating.
 */
package com.quavirex.payvice.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ThreeTwoImageView extends ImageView {
    public ThreeTwoImageView(Context context) {
        super(context);
    }

    public ThreeTwoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThreeTwoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ThreeTwoImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed at two thirds of the measured width (3:2 aspect ratio)
        int newSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 2 / 3, MeasureSpec.EXACTLY);
        // The width spec is passed on unchanged, while the EXACTLY height spec forces the height
        // whatever the drawable's size; a width of 301 gives 602 / 3 = 200 after integer
        // truncation, and a width of 0 gives a height of 0.
        super.onMeasure(widthMeasureSpec, newSpec);
    }

}
