package com.nornezo.promotion.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The search box of the portal page.
 */
public class EditTextWithImg extends EditText {

	public EditTextWithImg(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
