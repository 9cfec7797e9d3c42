/*
 * Builds a dialog whose content is made in code: the Builder collects title, message and two
 * optional button texts with their listeners, and createCustomDialog turns them into a vertical
 * layout of title, message and a row of buttons. Setters return the builder so calls chain, and
 * values are read only when createCustomDialog runs, so later setter calls shape later dialogs,
 * not ones already made.
 */
package com.nornezo.alipay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A confirm dialog: title, message and up to two buttons, built in code.
 */
public class CustomDialog extends Dialog {

	/**
	 * Private, so dialogs are only made through Builder.createCustomDialog.
	 */
	private CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		private String negativeText;
		private String positiveText;
		private DialogInterface.OnClickListener negativeListener;
		private DialogInterface.OnClickListener positiveListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int resId) {
			// The resource is resolved at once with the builder's context.
			title = context.getString(resId);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/** A null text means no button. */
		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/** A null text means no button. */
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		/** theme: a dialog theme resource, 0 for the default. */
		public CustomDialog createCustomDialog(int theme) {
			CustomDialog dialog = new CustomDialog(context, theme);
			// Must come before setContentView below, since Android rejects window feature requests
			// once content is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 16 dp in pixels, truncated: density 2.0 gives 32, 1.5 gives 24.
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setPadding(pad, pad, pad, pad);
			// A null title adds no view, so the message comes first.
			if (title != null) {
				TextView titleView = new TextView(context);
				titleView.setText(title);
				titleView.setTextSize(18);
				root.addView(titleView);
			}
			TextView messageView = new TextView(context);
			messageView.setText(message);
			messageView.setPadding(0, pad, 0, pad);
			root.addView(messageView);
			LinearLayout buttons = new LinearLayout(context);
			addButton(buttons, dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			addButton(buttons, dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			root.addView(buttons);
			dialog.setContentView(root);
			return dialog;
		}

		/**
		 * Adds nothing when text is null; otherwise adds a button that forwards a click to the
		 * listener along with the dialog and which.
		 */
		private void addButton(LinearLayout buttons, final Dialog dialog, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				return;
			}
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener the click does nothing and the dialog stays open, as
					// nothing here dismisses it.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
			// Zero width with weight 1 splits the row equally: two buttons get half each, one gets
			// all of it.
			buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
