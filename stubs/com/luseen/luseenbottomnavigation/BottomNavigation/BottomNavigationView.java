// Stand-in for the luseen bottom navigation view (com.luseen:luseenbottomnavigation), which no
// registry serves: a plain horizontal bar that holds the views placed in it.
package com.luseen.luseenbottomnavigation.BottomNavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BottomNavigationView extends LinearLayout {
    public BottomNavigationView(Context context) {
        super(context);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
