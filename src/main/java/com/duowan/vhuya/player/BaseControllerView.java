/*
 * FrameLayout subclass that adds no behaviour. Its three constructors just forward to the matching
 * FrameLayout constructors, so it acts as a plain FrameLayout.
 */
package com.duowan.vhuya.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BaseControllerView extends FrameLayout {

	public BaseControllerView(Context context) {
		super(context);
	}

	public BaseControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseControllerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
