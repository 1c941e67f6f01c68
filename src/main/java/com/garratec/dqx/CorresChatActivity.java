package com.garratec.dqx;

import android.app.Activity;

public class CorresChatActivity extends Activity {
}
