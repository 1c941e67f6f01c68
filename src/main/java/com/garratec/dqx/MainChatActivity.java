package com.garratec.dqx;

import android.app.Activity;

public class MainChatActivity extends Activity {
	public void refreshForRoomItems() {
	}

	public void removeBlockUserItemAndRefresh(String userId) {
	}

	public void removeBlockUserItemAndCloseAndRefresh(String userId) {
	}
}
