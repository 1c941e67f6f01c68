package com.garratec.dqx;

import android.app.Activity;

public class CorresInputActivity extends Activity {
}
