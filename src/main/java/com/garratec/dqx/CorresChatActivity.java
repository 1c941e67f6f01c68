/*
 * Shows the messages of one private conversation room and opens the compose screen for the same
 * partner and thread. The room, partner and originating thread ids arrive as intent extras in
 * onCreate. onResume calls requestCorresItems each time the screen becomes visible, including the
 * first time, so returning from the compose screen reloads the list. requestCorresItems runs
 * getCorresItems on a worker thread, which parses the reply into mStackCorresRoomItems and sets
 * connectResult1. A posted runnable then copies that stack into mCorresRoomItems, the list the
 * adapter holds.
 */
package com.garratec.dqx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.garratec.dqx.adapter.CorresChatRoomItemAdapter;
import com.garratec.dqx.model.CorresRoomItem;
import com.garratec.dqx.utility.ProgressBarAnimation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 個別連絡の画面：相手とのメッセージを表示し、メッセージ作成画面を開く
 */
public class CorresChatActivity extends Activity {
	public static final String URL_GET_CORRES_CHAT = "http://board.example/0004_dqx1/get_corres_chat.php";

	public Handler mHandler1;
	public String connectResult1 = null;	// 通信結果

	/**
	 * Sent as room_id when fetching this conversation's messages.
	 */
	public String mCorresRoomId = null;		// 個別連絡の部屋のroom_id
	/**
	 * Passed unchanged to CorresInputActivity along with mMainRoomId.
	 */
	public String mToUserId = null;			// 相手のuser_id
	public String mMainRoomId = null;		// もとのスレッドのroom_id
	/**
	 * Held by the adapter, so after setupListView1 it is only changed in place on the UI thread.
	 */
	public ArrayList<CorresRoomItem> mCorresRoomItems;
	/**
	 * Replaced by getCorresItems on the worker thread and read only by the posted runnable after
	 * the fetch ends.
	 */
	private ArrayList<CorresRoomItem> mStackCorresRoomItems = new ArrayList<CorresRoomItem>();
	public CorresChatRoomItemAdapter mAdapter1;
	public ListView mListView1;

	ProgressBarAnimation mLoadingAnimationView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_correschat);

		mHandler1 = new Handler();
		mLoadingAnimationView = new ProgressBarAnimation(this);

		mCorresRoomId = getIntent().getStringExtra("CORRESROOMID");
		mToUserId = getIntent().getStringExtra("TOUSERID");
		mMainRoomId = getIntent().getStringExtra("MAINROOMID");

		MainInputActivity.setupHeaderMenu1(this, "個別連絡");
		setupListView1();
		setupFooterMenu();
	}

	// 表示のたびに（メッセージ作成画面から戻ったときも）読み込み直す
	@Override
	protected void onResume() {
		super.onResume();
		requestCorresItems();
	}

	/*
	 * 【setupListView1】リストビューのセットアップ
	 */
	public void setupListView1() {
		mCorresRoomItems = new ArrayList<CorresRoomItem>();
		mAdapter1 = new CorresChatRoomItemAdapter(this, mCorresRoomItems);

		mListView1 = (ListView) findViewById(R.id.listview1);
		mListView1.setAdapter(mAdapter1);
	}

	/*
	 * 【setupFooterMenu】メッセージ作成ボタン（同じ相手・同じスレッドで作成画面を開く）
	 */
	public void setupFooterMenu() {
		LinearLayout linearLayoutForFooterMenu = (LinearLayout) findViewById(R.id.menu_footer);
		ImageView inputImage = new ImageView(this);
		inputImage.setAdjustViewBounds(true);
		inputImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		inputImage.setImageResource(R.drawable.bt_keyboard);
		inputImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CorresChatActivity.this, CorresInputActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// The compose screen receives only the partner and thread ids, not this room's id.
				intent.putExtra("TOUSERID", mToUserId);
				intent.putExtra("MAINROOMID", mMainRoomId);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_top, R.anim.slide_none);
			}
		});
		linearLayoutForFooterMenu.addView(inputImage);
	}

	/*
	 * 【requestCorresItems】個別連絡のメッセージを取得する
	 */
	public void requestCorresItems() {
		if (MainActivity.isConnected(getApplicationContext())) {
			new Thread(new Runnable() {
				public void run() {
					// The loading view is touched only on the UI thread, so showing it is posted
					// rather than called from the worker.
					mHandler1.post(new Runnable() {
						public void run() {
							mLoadingAnimationView.show();
						}
					});

					getCorresItems();

					mHandler1.post(new Runnable() {
						public void run() {
							mLoadingAnimationView.dismiss();

							// "1" replaces the rows, "9" empties them, and the codes 0, M, U and Q
							// show an error toast; any other value leaves the list as it was
							// without a message.
							if (connectResult1.equals("1")) {
								mCorresRoomItems.clear();
								mCorresRoomItems.addAll(mStackCorresRoomItems);
							} else if (connectResult1.equals("9")) {
								mCorresRoomItems.clear();
							} else if (connectResult1.matches("[0MUQ]")) {
								MainInputActivity.showErrorToast(CorresChatActivity.this, connectResult1);
							}

							mAdapter1.notifyDataSetChanged();
						}
					});
				}
			}).start();
		} else {
			Toast.makeText(this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_LONG).show();
		}
	}

	/*
	 * 【getCorresItems】POST送信し、結果を解析する
	 */
	public void getCorresItems() {
		// Preset to "0": a failed request returns one empty object, getString("result") then
		// throws, and the catch leaves "0", which shows the generic error.
		connectResult1 = "0";

		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		post_params.add(new BasicNameValuePair("room_id", mCorresRoomId));
		JSONArray jsonArray = MainInputActivity.requestPost(this, URL_GET_CORRES_CHAT, post_params);

		try {
			mStackCorresRoomItems = new ArrayList<CorresRoomItem>();

			// Each element carries its own result; the first one that is not "1" stops parsing and
			// its code is kept, so [{"result":"9"}] gives no rows and result "9".
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// getString throws on any missing key, so a malformed element ends parsing in the
				// catch, keeping rows already added.
				connectResult1 = jsonObject.getString("result");
				if (!connectResult1.equals("1")) {
					break;
				}

				CorresRoomItem roomData = new CorresRoomItem();
				roomData.setRoomId(jsonObject.getString("room_id"));
				roomData.setFromUserId(jsonObject.getString("from_id"));
				roomData.setFromUserName(jsonObject.getString("from_user_name"));
				roomData.setFromAge(jsonObject.getString("from_age"));
				roomData.setFromSex(jsonObject.getString("from_sex"));
				roomData.setFromArea(jsonObject.getString("from_area"));
				roomData.setFromComment(jsonObject.getString("comment"));
				roomData.setFromTime(jsonObject.getString("time"));

				mStackCorresRoomItems.add(roomData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * バックキー処理
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			MainInputActivity.backActivity(this);
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
}
