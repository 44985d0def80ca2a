package com.gardatix.chocolate.nm.nologic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The on/off switch of a row in the block and disable screens.
 */
public class CustomSwitchButton extends Switch {

    public CustomSwitchButton(Context context) {
        super(context);
    }

    public CustomSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
