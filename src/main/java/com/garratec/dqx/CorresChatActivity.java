package com.garratec.dqx;

import android.app.Activity;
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

import com.garratec.dqx.adapter.CorresChatRoomItemAdapter;
import com.garratec.dqx.model.CorresRoomItem;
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
 * 個別連絡の画面：相手とのメッセージを表示し、メッセージ作成画面を開く
 */
public class CorresChatActivity extends Activity {
	public static final String URL_GET_CORRES_CHAT = "http://board.example/0004_dqx1/get_corres_chat.php";

	private SharedPreferences pref;

	public Handler mHandler1;
	public String connectResult1 = null;	// 通信結果

	public String mCorresRoomId = null;		// 個別連絡の部屋のroom_id
	public String mToUserId = null;			// 相手のuser_id
	public String mMainRoomId = null;		// もとのスレッドのroom_id
	public ArrayList<CorresRoomItem> mCorresRoomItems;
	private ArrayList<CorresRoomItem> mStackCorresRoomItems = new ArrayList<CorresRoomItem>();
	public CorresChatRoomItemAdapter mAdapter1;
	public ListView mListView1;

	ProgressBarAnimation mLoadingAnimationView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_correschat);
		pref = getSharedPreferences("FUNCTION", MODE_PRIVATE);

		mHandler1 = new Handler();
		mLoadingAnimationView = new ProgressBarAnimation(this);

		mCorresRoomId = getIntent().getStringExtra("CORRESROOMID");
		mToUserId = getIntent().getStringExtra("TOUSERID");
		mMainRoomId = getIntent().getStringExtra("MAINROOMID");

		setupHeaderMenu1();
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
	 * 【setupHeaderMenu1】ヘッダーメニューの生成（戻る、タイトル）
	 */
	public void setupHeaderMenu1() {
		LinearLayout linearLayoutForHeader = (LinearLayout) findViewById(R.id.menu_header_center1);
		linearLayoutForHeader.setBackgroundResource(R.drawable.header_main);

		TextView titleText = new TextView(this);
		titleText.setTextSize(20);
		titleText.setTypeface(MainActivity.COMMON_FONT_B);
		titleText.setTextColor(Color.parseColor("#F7EDDB"));
		titleText.setLines(1);
		titleText.setText("個別連絡");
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
					mHandler1.post(new Runnable() {
						public void run() {
							mLoadingAnimationView.show();
						}
					});

					getCorresItems();

					mHandler1.post(new Runnable() {
						public void run() {
							mLoadingAnimationView.dismiss();

							if (connectResult1.equals("1")) {
								mCorresRoomItems.clear();
								mCorresRoomItems.addAll(mStackCorresRoomItems);
							} else if (connectResult1.equals("9")) {
								mCorresRoomItems.clear();
							} else if (connectResult1.equals("0")) {
								Toast.makeText(CorresChatActivity.this,
										"通信エラーが発生しました。\n電波の良い場所で再度お試しください", Toast.LENGTH_LONG).show();
							} else if (connectResult1.equals("M")) {
								Toast.makeText(CorresChatActivity.this,
										"現在、メンテナンス中のためご利用いただけません。サービスの再開、復旧、状況につきましてはお手数ですが、設定画面の更新情報、障害情報よりご確認ください。大変ご迷惑をおかけしておりますが、今しばらくお待ちください。今後ともよろしくお願い申し上げます",
										Toast.LENGTH_LONG).show();
							} else if (connectResult1.equals("U")) {
								Toast.makeText(CorresChatActivity.this,
										"お客様のアカウントは規約違反などの理由により停止させていただきました。異議申立てがある場合、設定画面よりお問い合わせください。お問い合わせに対する返信、承認をお約束するものではございませんので、あらかじめご了承くださいますようお願い申し上げます",
										Toast.LENGTH_LONG).show();
							} else if (connectResult1.equals("Q")) {
								Toast.makeText(CorresChatActivity.this,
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
	 * 【getCorresItems】POST送信し、結果を解析する
	 */
	public void getCorresItems() {
		connectResult1 = "0";

		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(URL_GET_CORRES_CHAT);

		post_params.add(new BasicNameValuePair("room_id", mCorresRoomId));
		post_params.add(new BasicNameValuePair("user_id", pref.getString("USER_ID", "")));
		post_params.add(new BasicNameValuePair("uuid", pref.getString("UUID", "")));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));

			String result = httpClient.execute(httpPost, new ResponseHandler<String>() {
				public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						return EntityUtils.toString(response.getEntity(), "UTF-8");
					}
					throw new ClientProtocolException("なんか通信エラーでた");
				}
			});

			JSONArray jsonArray = new JSONArray(result);
			mStackCorresRoomItems = new ArrayList<CorresRoomItem>();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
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
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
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
