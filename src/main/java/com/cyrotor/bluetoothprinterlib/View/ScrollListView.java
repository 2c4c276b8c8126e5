/*
 * Caps a ListView's height at a limit tied to the screen, so the list scrolls instead of growing
 * past it. The three-argument constructor, which the others chain to, first reads the optional
 * ratio and dimension attributes and then folds them into one pixel cap in init. That order
 * matters because init reads both fields. onMeasure then clamps every height spec to the cap
 * before the normal ListView measuring runs.
 */
package com.cyrotor.bluetoothprinterlib.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ListView;

import com.cyrotor.bluetoothprinterlib.R;

public class ScrollListView extends ListView {

    private static final float DEFAULT_MAX_RATIO = 0.6f;

    /**
     * Zero means no fixed height was given, and init then uses the screen ratio alone.
     */
    private static final float DEFAULT_MAX_HEIGHT = 0;

    private float mMaxRatio = DEFAULT_MAX_RATIO;

    private float mMaxHeight = DEFAULT_MAX_HEIGHT;

    public ScrollListView(Context context) {
        this(context, null);
    }

    public ScrollListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
        init();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Views built in code pass null attrs and keep the defaults.
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightView);
        int count = a.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.MaxHeightView_mhv_HeightRatio) {
                mMaxRatio = a.getFloat(attr, DEFAULT_MAX_RATIO);
            } else if (attr == R.styleable.MaxHeightView_mhv_HeightDimen) {
                mMaxHeight = a.getDimension(attr, DEFAULT_MAX_HEIGHT);
            }
        }
        a.recycle();
    }

    private int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        return display.getHeight();
    }

    private void init() {
        // Example: on a 2000 px screen with ratio 0.6 the cap is 1200. A dimension of 800 gives
        // min(800, 1200) = 800, while 1500 is cut to 1200.
        if (mMaxHeight <= 0) {
            mMaxHeight = mMaxRatio * getScreenHeight(getContext());
            return;
        }
        mMaxHeight = Math.min(mMaxHeight, mMaxRatio * getScreenHeight(getContext()));
    }


    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // An exact request of 1500 with a 1200 cap becomes exactly 1200. The (int) cast drops any
        // fraction, so a cap of 1200.6 gives 1200.
        if (heightMode == MeasureSpec.EXACTLY && heightSize > mMaxHeight) {
            heightSize = (int) mMaxHeight;
        }

        // An unbounded spec is replaced by an AT_MOST spec at the cap, so the list measures within
        // the limit rather than with none.
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            heightSize = (int) mMaxHeight;
            heightMode = MeasureSpec.AT_MOST;
        }

        if (heightMode == MeasureSpec.AT_MOST && heightSize > mMaxHeight) {
            heightSize = (int) mMaxHeight;
        }

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize, heightMode));
    }

}
