package com.garratec.dqx;

import android.app.Activity;

public class WebViewActivity extends Activity {
}
