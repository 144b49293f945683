package com.evvolor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Progress dialog that shows only a spinner, with no frame and no title
 */
public class BorderlessProgressDialog extends Dialog {

	public BorderlessProgressDialog(Context context) {
		super(context);
		// requestWindowFeature must come before setContentView; once content is set, Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background removes the dialog frame, so only the spinner shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(new ProgressBar(context));
	}

	/**
	 * Same form as ProgressDialog.show; the title and the message are not shown
	 */
	public static BorderlessProgressDialog show(Context context, CharSequence title, CharSequence message) {
		BorderlessProgressDialog dialog = new BorderlessProgressDialog(context);
		dialog.show();
		return dialog;
	}
}
