package com.garratec.dqx.utility;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/*
 * 通信中に表示するローディング表示（show()で表示、dismiss()で消去）
 */
public class ProgressBarAnimation extends Dialog {
	public ProgressBarAnimation(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		setCancelable(false);
	}
}
