/*
 * Loads a drawable resource with VectorDrawableCompat below Lollipop and with the platform
 * Resources from Lollipop on, and can attach it to a text-bearing view. Each setVector method
 * repeats that load step, then uses one of the four int constants to pick which compound-drawable
 * slot of a TextView, EditText or Button receives it at its intrinsic size. No state is kept
 * between calls.
 */
package com.quavirex.payvice.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

public class VectorUtils {
    /**
     * Position codes for the setVector methods; any other int matches no case in their switches.
     */
    public static final int DRAWABLE_START = 1;
    public static final int DRAWABLE_END = 2;
    public static final int DRAWABLE_TOP = 3;
    public static final int DRAWABLE_BOTTOM = 4;

    @SuppressWarnings("deprecation")
    public static Drawable setVectorForPreLollipop(int id, Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return VectorDrawableCompat.create(context.getResources(), id, context.getTheme());
        }
        // Reached only on API 21 and above, where getDrawable with a Theme argument exists and
        // platform vector drawables can be inflated.
        return context.getResources().getDrawable(id, context.getTheme());
    }

    @SuppressWarnings("deprecation")
    public static void setVectorForTextViewPreLollipop(TextView textView, int id, Context context, int position) {
        Drawable drawable;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = VectorDrawableCompat.create(context.getResources(), id, context.getTheme());
        } else {
            drawable = context.getResources().getDrawable(id, context.getTheme());
        }
        // START fills the left argument and END the right argument of the left, top, right, bottom
        // call, regardless of layout direction; a position outside 1 to 4 leaves the view
        // untouched.
        switch (position) {
            case DRAWABLE_START:
                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                break;

            case DRAWABLE_END:
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                break;
            case DRAWABLE_TOP:
                textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                break;
            case DRAWABLE_BOTTOM:
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
                break;
        }
    }

    @SuppressWarnings("deprecation")
    public static void setVectorForEditViewPreLollipop(EditText editView, int id, Context context, int position) {
        Drawable drawable;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = VectorDrawableCompat.create(context.getResources(), id, context.getTheme());
        } else {
            drawable = context.getResources().getDrawable(id, context.getTheme());
        }
        switch (position) {
            case DRAWABLE_START:
                editView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                break;
            case DRAWABLE_END:
                editView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                break;
            case DRAWABLE_TOP:
                editView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                break;
            case DRAWABLE_BOTTOM:
                editView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
                break;
        }
    }

    @SuppressWarnings("deprecation")
    public static void setVectorForButtonPreLollipop(Button button, int id, Context context, int position) {
        Drawable drawable;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = VectorDrawableCompat.create(context.getResources(), id, context.getTheme());
        } else {
            drawable = context.getResources().getDrawable(id, context.getTheme());
        }
        switch (position) {
            case DRAWABLE_START:
                button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                break;
            case DRAWABLE_END:
                button.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                break;
            case DRAWABLE_TOP:
                button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                break;
            case DRAWABLE_BOTTOM:
                button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
                break;
        }
    }


}
