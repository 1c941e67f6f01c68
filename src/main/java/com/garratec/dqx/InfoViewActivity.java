package com.garratec.dqx;

import android.app.Activity;

public class InfoViewActivity extends Activity {
}
