/*
 * Shows one thread, the opening post followed by its replies, with a header button that lets the
 * thread's owner close it. The thread id comes in onCreate from one of three intent extras, after
 * which refreshForRoomItems loads it. requestConnection runs requestMainChat on a worker thread
 * with key 0 to fetch or 1 to close, and a posted runnable applies the result. A fetch replaces
 * mRoomItems and stores the owner's id in RECEIVEDUSERID; a close marks every row closed and
 * records the room for the main screen. Removing a blocked user's rows also appends the id to
 * BLOCKUSERLIST.
 */
package com.garratec.dqx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratec.dqx.adapter.MainChatRoomItemAdapter;
import com.garratec.dqx.model.CorresRoomItem;
import com.garratec.dqx.model.RoomItem;
import com.garratec.dqx.utility.ProgressBarAnimation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * スレッドの画面：最初の投稿と返信を表示し、持ち主はスレッドを閉鎖できる
 */
public class MainChatActivity extends Activity {
	public static final String URL_GET_MAIN_CHAT = "http://board.example/0004_dqx1/get_main_chat.php";
	public static final String URL_CLOSE_MY_ROOM = "http://board.example/0004_dqx1/close_my_room.php";

	private SharedPreferences pref;

	public Handler mHandler1;
	public String connectResult1 = null;	// 通信結果

	/**
	 * Sent as room_id both when fetching and when closing.
	 */
	public String mRoomId = null;			// 表示中のスレッドのroom_id
	public ArrayList<RoomItem> mRoomItems;
	/**
	 * Filled off the UI thread by parseJson1 and copied into mRoomItems only inside the posted
	 * runnable.
	 */
	private ArrayList<RoomItem> mStackRoomItems = new ArrayList<RoomItem>();
	public MainChatRoomItemAdapter mAdapter1;
	public ListView mListView1;

	private TextView titleText;
	private ImageView closeImage;

	ProgressBarAnimation mLoadingAnimationView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mainchat);
		pref = getSharedPreferences("FUNCTION", MODE_PRIVATE);

		mHandler1 = new Handler();
		mLoadingAnimationView = new ProgressBarAnimation(this);

		// 掲示板・自分の投稿からはRoomItem、自分の返信からはCorresRoomItem（main_room_idがスレッド）
		Intent intent = getIntent();
		// Extras are checked in this order; when neither of the first two is present,
		// MYBASEROOMITEM is read.
		if (intent.hasExtra("ROOMITEM")) {
			mRoomId = ((RoomItem) intent.getSerializableExtra("ROOMITEM")).getRoomId();
		} else if (intent.hasExtra("MYCHATROOMITEM")) {
			mRoomId = ((CorresRoomItem) intent.getSerializableExtra("MYCHATROOMITEM")).getMainRoomId();
		} else {
			mRoomId = ((CorresRoomItem) intent.getSerializableExtra("MYBASEROOMITEM")).getMainRoomId();
		}

		setupHeaderMenu1();
		setupListView1();

		refreshForRoomItems();
	}

	/*
	 * 【setupHeaderMenu1】ヘッダーメニューの生成（戻る、タイトル、閉鎖）
	 */
	public void setupHeaderMenu1() {
		titleText = MainInputActivity.setupHeaderMenu1(this, "スレッド");

		// 閉鎖ボタン（スレッドを読み込んで持ち主のときだけ表示する）
		closeImage = MainInputActivity.addHeaderImage(this, true, R.drawable.bt_room_close, new View.OnClickListener() {
			public void onClick(View v) {
				displayAlert();
			}
		});
		// Hidden until a fetch shows the thread is live and owned by this account, through
		// updateHeaderMenu1.
		closeImage.setVisibility(View.GONE);
	}

	/*
	 * 【setupListView1】リストビューのセットアップ（0番目が最初の投稿、以降が返信）
	 */
	public void setupListView1() {
		mRoomItems = new ArrayList<RoomItem>();
		mAdapter1 = new MainChatRoomItemAdapter(this, mRoomItems);

		mListView1 = (ListView) findViewById(R.id.listview1);
		mListView1.setAdapter(mAdapter1);
	}

	/*
	 * 【updateHeaderMenu1】スレッドの状態をヘッダーに反映する
	 */
	public void updateHeaderMenu1(boolean liveFlag) {
		titleText.setText(liveFlag ? "スレッド" : "閉鎖済みスレッド");
		// Ownership is decided by comparing the stored thread owner id with this account's
		// USER_ID, so the button shows only for a live thread this user started.
		if (liveFlag && pref.getString("RECEIVEDUSERID", "").equals(pref.getString("USER_ID", ""))) {
			closeImage.setVisibility(View.VISIBLE);
		} else {
			closeImage.setVisibility(View.GONE);
		}
	}

	/*
	 * 【refreshForRoomItems】スレッドを読み込み直す
	 */
	public void refreshForRoomItems() {
		requestConnection(0);
	}

	/*
	 * 【removeBlockUserItemAndRefresh】ブロックしたユーザーの発言を外して読み込み直す
	 */
	public void removeBlockUserItemAndRefresh(String userId) {
		removeBlockUserItem(userId);
		refreshForRoomItems();
	}

	/*
	 * 【removeBlockUserItemAndCloseAndRefresh】スレッドの持ち主をブロックした場合は画面を閉じる
	 */
	public void removeBlockUserItemAndCloseAndRefresh(String userId) {
		// When the owner is blocked the whole thread goes, so the screen closes instead of
		// reloading.
		removeBlockUserItem(userId);
		MainInputActivity.backActivity(this);
	}

	// ブロックしたユーザーの行を外し、メイン画面の一覧からも外れるよう記録する
	public void removeBlockUserItem(String userId) {
		// Stepping i back after a removal rechecks the row that shifted into slot i; rows by A, B,
		// B, C with B blocked leave A, C.
		for (int i = 0; i < mRoomItems.size(); i++) {
			if (mRoomItems.get(i).getUserId().equals(userId)) {
				mRoomItems.remove(i);
				i--;
			}
		}
		mAdapter1.notifyDataSetChanged();

		String blockUserList = pref.getString("BLOCKUSERLIST", "");
		// Kept as a comma-separated string whose first id has no leading comma, so it grows ""
		// then "u1" then "u1,u2".
		pref.edit().putBoolean("BLOCKUSER_FLAG", true)
				.putString("BLOCKUSERLIST", blockUserList.equals("") ? userId : blockUserList + "," + userId).commit();
	}

	/*
	 * 【displayAlert】スレッドを閉鎖する確認
	 */
	public void displayAlert() {
		new AlertDialog.Builder(this)
		.setTitle("確認")
		.setMessage("このスレッドを閉鎖します。閉鎖すると新しいコメントを受け付けなくなります。よろしいですか？")
		.setNegativeButton("いいえ", null)
		.setPositiveButton("はい", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				requestConnection(1);
			}
		})
		.setCancelable(true)
		.show();
	}

	/*
	 * 【requestConnection】スレッドの取得（0）・閉鎖（1）を要求する
	 */
	public void requestConnection(final int requestKey) {
		if (MainActivity.isConnected(getApplicationContext())) {
			new Thread(new Runnable() {
				public void run() {
					mHandler1.post(new Runnable() {
						public void run() {
							mLoadingAnimationView.show();
						}
					});

					// Blocks this worker until the request ends; connectResult1 and
					// mStackRoomItems are read only in the runnable posted after it.
					requestMainChat(requestKey);

					mHandler1.post(new Runnable() {
						public void run() {
							mLoadingAnimationView.dismiss();

							if (connectResult1.equals("1")) {
								if (requestKey == 0) {
									mRoomItems.clear();
									mRoomItems.addAll(mStackRoomItems);

									// スレッドの持ち主（アダプタがボタンの表示に使う）
									pref.edit().putString("RECEIVEDUSERID", mRoomItems.get(0).getUserId()).commit();
									updateHeaderMenu1(mRoomItems.get(0).getLiveFlag());
								} else {
									// 閉鎖したことをメイン画面の一覧に反映させる
									pref.edit().putBoolean("CLOSEMYROOM_FLAG", false).putString("CLOSEMYROOMID", mRoomId).commit();
									// Rows are marked closed locally instead of fetching the
									// thread again.
									for (RoomItem roomItem : mRoomItems) {
										roomItem.setLiveFlag(false);
									}
									updateHeaderMenu1(false);

									Toast.makeText(MainChatActivity.this, "スレッドを閉鎖しました", Toast.LENGTH_LONG).show();
								}
							} else if (connectResult1.equals("2")) {
								Toast.makeText(MainChatActivity.this, "スレッドを閉鎖できませんでした。", Toast.LENGTH_LONG).show();
							} else if (connectResult1.equals("9")) {
								mRoomItems.clear();
							} else if (connectResult1.matches("[0MUQ]")) {
								MainInputActivity.showErrorToast(MainChatActivity.this, connectResult1);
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
	 * 【requestMainChat】POST送信し、結果を解析する
	 */
	public void requestMainChat(int requestKey) {
		// Preset to "0": a failed request returns one empty object, whose missing result key
		// throws in the catch below, so the generic error toast shows.
		connectResult1 = "0";

		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		post_params.add(new BasicNameValuePair("room_id", mRoomId));
		// Both endpoints take the same room_id; the key picks only the URL.
		JSONArray jsonArray = MainInputActivity.requestPost(this, requestKey == 0 ? URL_GET_MAIN_CHAT : URL_CLOSE_MY_ROOM, post_params);

		try {
			if (requestKey == 0) {
				parseJson1(jsonArray);
			} else {
				// A close reply is judged by its first element's result alone.
				connectResult1 = jsonArray.getJSONObject(0).getString("result");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fresh mStackRoomItems, stopping at the first element whose result is not "1" and
	 * keeping that code; a missing key throws to the caller, leaving rows already added.
	 */
	public void parseJson1(JSONArray jsonArray) throws JSONException {
		mStackRoomItems = new ArrayList<RoomItem>();

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			connectResult1 = jsonObject.getString("result");
			if (!connectResult1.equals("1")) {
				break;
			}

			RoomItem roomData = new RoomItem();
			roomData.setRoomId(jsonObject.getString("room_id"));
			roomData.setNumber(jsonObject.getString("number"));
			roomData.setUserId(jsonObject.getString("user_id"));
			roomData.setUserName(jsonObject.getString("user_name"));
			roomData.setAge(jsonObject.getString("age"));
			roomData.setSex(jsonObject.getString("sex"));
			roomData.setArea(jsonObject.getString("area"));
			roomData.setCategory(jsonObject.getString("category"));
			roomData.setComment(jsonObject.getString("comment"));
			roomData.setTime(jsonObject.getString("time"));
			roomData.setAnswerCount(jsonObject.getString("answer_count"));
			// Both flags become true only for exactly "Y"; any other value, such as "N", is false.
			roomData.setLiveFlag(jsonObject.getString("live_flag").equals("Y"));
			roomData.setCorresFlag(jsonObject.getString("corres_flag").equals("Y"));

			mStackRoomItems.add(roomData);
		}
	}

	/*
	 * バックキー処理
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on key down closes through backActivity and consumes the event without calling
		// super.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			MainInputActivity.backActivity(this);
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
}
