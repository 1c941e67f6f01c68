package com.garratec.dqx;

import android.app.Activity;

public class BlockListActivity extends Activity {
}
