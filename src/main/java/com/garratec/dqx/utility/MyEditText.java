package com.garratec.dqx.utility;

import android.content.Context;
import android.widget.EditText;

/*
 * キーボード入力用のEditText
 */
public class MyEditText extends EditText {
	public MyEditText(Context context) {
		super(context);
	}
}
