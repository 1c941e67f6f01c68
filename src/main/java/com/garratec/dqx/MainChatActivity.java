package com.garratec.dqx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratec.dqx.adapter.MainChatRoomItemAdapter;
import com.garratec.dqx.model.CorresRoomItem;
import com.garratec.dqx.model.RoomItem;
import com.garratec.dqx.utility.ProgressBarAnimation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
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

	public String mRoomId = null;			// 表示中のスレッドのroom_id
	public ArrayList<RoomItem> mRoomItems;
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
		LinearLayout linearLayoutForHeader = (LinearLayout) findViewById(R.id.menu_header_center1);
		linearLayoutForHeader.setBackgroundResource(R.drawable.header_main);

		titleText = new TextView(this);
		titleText.setTextSize(20);
		titleText.setTypeface(MainActivity.COMMON_FONT_B);
		titleText.setTextColor(Color.parseColor("#F7EDDB"));
		titleText.setLines(1);
		titleText.setText("スレッド");
		linearLayoutForHeader.addView(titleText);

		LinearLayout linearLayoutForHeaderMenuLeft1 = (LinearLayout) findViewById(R.id.menu_header_left1);
		ImageView backImage = new ImageView(this);
		backImage.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		backImage.setAdjustViewBounds(true);
		backImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		backImage.setBackgroundResource(R.drawable.bt_back);
		backImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backActivity();
			}
		});
		((ViewGroup.MarginLayoutParams) backImage.getLayoutParams()).setMargins(5, 0, 0, 0);
		linearLayoutForHeaderMenuLeft1.addView(backImage);

		// 閉鎖ボタン（スレッドを読み込んで持ち主のときだけ表示する）
		LinearLayout linearLayoutForHeaderMenuRight1 = (LinearLayout) findViewById(R.id.menu_header_right1);
		closeImage = new ImageView(this);
		closeImage.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		closeImage.setAdjustViewBounds(true);
		closeImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		closeImage.setBackgroundResource(R.drawable.bt_room_close);
		closeImage.setVisibility(View.GONE);
		closeImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displayAlert();
			}
		});
		((ViewGroup.MarginLayoutParams) closeImage.getLayoutParams()).setMargins(0, 0, 5, 0);
		linearLayoutForHeaderMenuRight1.addView(closeImage);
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
		removeBlockUserItem(userId);
		backActivity();
	}

	// ブロックしたユーザーの行を外し、メイン画面の一覧からも外れるよう記録する
	public void removeBlockUserItem(String userId) {
		for (int i = 0; i < mRoomItems.size(); i++) {
			if (mRoomItems.get(i).getUserId().equals(userId)) {
				mRoomItems.remove(i);
				i--;
			}
		}
		mAdapter1.notifyDataSetChanged();

		String blockUserList = pref.getString("BLOCKUSERLIST", "");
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
							} else if (connectResult1.equals("0")) {
								Toast.makeText(MainChatActivity.this,
										"通信エラーが発生しました。\n電波の良い場所で再度お試しください", Toast.LENGTH_LONG).show();
							} else if (connectResult1.equals("M")) {
								Toast.makeText(MainChatActivity.this,
										"現在、メンテナンス中のためご利用いただけません。サービスの再開、復旧、状況につきましてはお手数ですが、設定画面の更新情報、障害情報よりご確認ください。大変ご迷惑をおかけしておりますが、今しばらくお待ちください。今後ともよろしくお願い申し上げます",
										Toast.LENGTH_LONG).show();
							} else if (connectResult1.equals("U")) {
								Toast.makeText(MainChatActivity.this,
										"お客様のアカウントは規約違反などの理由により停止させていただきました。異議申立てがある場合、設定画面よりお問い合わせください。お問い合わせに対する返信、承認をお約束するものではございませんので、あらかじめご了承くださいますようお願い申し上げます",
										Toast.LENGTH_LONG).show();
							} else if (connectResult1.equals("Q")) {
								Toast.makeText(MainChatActivity.this,
										"お客様のアカウントは退会済みです。当アカウントにて再度ご利用される場合、設定画面よりお問い合わせください。なお、お問い合わせに対する返信、諸手続きには少々お時間をいただく場合がございます。あらかじめてご了承くださいますようお願い申し上げます",
										Toast.LENGTH_LONG).show();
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
		connectResult1 = "0";

		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(requestKey == 0 ? URL_GET_MAIN_CHAT : URL_CLOSE_MY_ROOM);

		post_params.add(new BasicNameValuePair("room_id", mRoomId));
		post_params.add(new BasicNameValuePair("user_id", pref.getString("USER_ID", "")));
		post_params.add(new BasicNameValuePair("uuid", pref.getString("UUID", "")));

		String result = "";
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));

			result = httpClient.execute(httpPost, new ResponseHandler<String>() {
				public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						return EntityUtils.toString(response.getEntity(), "UTF-8");
					}
					throw new ClientProtocolException("なんか通信エラーでた");
				}
			});

			if (requestKey == 0) {
				parseJson1(result);
			} else {
				connectResult1 = new JSONObject(result).getString("result");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	public void parseJson1(String jsonResult) throws JSONException {
		JSONArray jsonArray = new JSONArray(jsonResult);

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
			roomData.setLiveFlag(jsonObject.getString("live_flag").equals("Y"));
			roomData.setCorresFlag(jsonObject.getString("corres_flag").equals("Y"));

			mStackRoomItems.add(roomData);
		}
	}

	/*
	 * 【backActivity】前の画面に戻る
	 */
	public void backActivity() {
		finish();
		overridePendingTransition(R.anim.slide_none, R.anim.slide_out_bottom);
	}

	/*
	 * バックキー処理
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			backActivity();
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
}
