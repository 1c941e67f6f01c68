package com.garratec.dqx;

import android.app.Activity;

public class MainInputActivity extends Activity {
}
