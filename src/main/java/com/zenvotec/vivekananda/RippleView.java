package com.zenvotec.vivekananda;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A container that a screen can keep a handle on; it adds nothing to RelativeLayout.
 */
public class RippleView extends RelativeLayout {

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
