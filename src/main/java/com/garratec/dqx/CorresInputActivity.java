package com.garratec.dqx;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garratec.dqx.utility.MyEditText;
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
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 個別連絡のメッセージ作成画面：相手に送信して閉じる
 */
public class CorresInputActivity extends Activity {
	public static final String URL_ADD_CORRES_CHAT = "http://board.example/0004_dqx1/add_corres_chat.php";

	private SharedPreferences pref;

	public Handler mHandler1;
	public String connectResult1 = null;	// 通信結果

	public String mToUserId = null;			// 相手のuser_id
	public String mMainRoomId = null;		// もとのスレッドのroom_id

	/**
	 * キーボード入力受付EditText
	 */
	public MyEditText inputText = null;

	ProgressBarAnimation mLoadingAnimationView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_corresinput);
		pref = getSharedPreferences("FUNCTION", MODE_PRIVATE);

		mHandler1 = new Handler();
		mLoadingAnimationView = new ProgressBarAnimation(this);

		mToUserId = getIntent().getStringExtra("TOUSERID");
		mMainRoomId = getIntent().getStringExtra("MAINROOMID");

		setupHeaderMenu1();
		setupInputView1();
	}

	/*
	 * 【setupHeaderMenu1】ヘッダーメニューの生成（戻る、タイトル、送信）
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

		LinearLayout linearLayoutForHeaderMenuRight1 = (LinearLayout) findViewById(R.id.menu_header_right1);
		ImageView sendImage = new ImageView(this);
		sendImage.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		sendImage.setAdjustViewBounds(true);
		sendImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		sendImage.setBackgroundResource(R.drawable.bt_send);
		sendImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendButtonClick();
			}
		});
		((ViewGroup.MarginLayoutParams) sendImage.getLayoutParams()).setMargins(0, 0, 5, 0);
		linearLayoutForHeaderMenuRight1.addView(sendImage);
	}

	/*
	 * 【setupInputView1】メッセージの入力欄
	 */
	public void setupInputView1() {
		LinearLayout linearLayoutForInputView = (LinearLayout) findViewById(R.id.menu_inputview);

		inputText = new MyEditText(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		lp.setMargins(10, 10, 10, 10);
		inputText.setLayoutParams(lp);
		inputText.setTextSize(18.0F);
		inputText.setPadding(10, 10, 10, 10);
		inputText.setGravity(Gravity.TOP);
		inputText.setHint("メッセージを入力してください");
		inputText.setTypeface(MainActivity.COMMON_FONT);
		inputText.setBackgroundResource(R.drawable.background_keyboard_inputtext);
		linearLayoutForInputView.addView(inputText);
	}

	/*
	 * 【sendButtonClick】入力を確かめて送信する
	 */
	public void sendButtonClick() {
		final String comment = inputText.getText().toString();

		if (!MainActivity.isConnected(getApplicationContext())) {
			Toast.makeText(this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_LONG).show();
		} else if (pref.getString("USER_ID", "").equals("")) {
			Toast.makeText(this, "アカウントが未登録であるか、すでに退会をしている可能性があります。", Toast.LENGTH_LONG).show();
		} else if (comment.trim().equals("")) {
			Toast.makeText(this, "メッセージを入力してください", Toast.LENGTH_LONG).show();
		} else {
			new Thread(new Runnable() {
				public void run() {
					mHandler1.post(new Runnable() {
						public void run() {
							mLoadingAnimationView.show();
						}
					});

					addCorresChat(comment);

					mHandler1.post(new Runnable() {
						public void run() {
							mLoadingAnimationView.dismiss();

							if (connectResult1.equals("1")) {
								Toast.makeText(CorresInputActivity.this, "メッセージを送信しました", Toast.LENGTH_LONG).show();
								backActivity();
							} else if (connectResult1.equals("M")) {
								Toast.makeText(CorresInputActivity.this,
										"現在、メンテナンス中のためご利用いただけません。サービスの再開、復旧、状況につきましてはお手数ですが、設定画面の更新情報、障害情報よりご確認ください。大変ご迷惑をおかけしておりますが、今しばらくお待ちください。今後ともよろしくお願い申し上げます",
										Toast.LENGTH_LONG).show();
							} else if (connectResult1.equals("U")) {
								Toast.makeText(CorresInputActivity.this,
										"お客様のアカウントは規約違反などの理由により停止させていただきました。異議申立てがある場合、設定画面よりお問い合わせください。お問い合わせに対する返信、承認をお約束するものではございませんので、あらかじめご了承くださいますようお願い申し上げます",
										Toast.LENGTH_LONG).show();
							} else if (connectResult1.equals("Q")) {
								Toast.makeText(CorresInputActivity.this,
										"お客様のアカウントは退会済みです。当アカウントにて再度ご利用される場合、設定画面よりお問い合わせください。なお、お問い合わせに対する返信、諸手続きには少々お時間をいただく場合がございます。あらかじめてご了承くださいますようお願い申し上げます",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(CorresInputActivity.this,
										"通信エラーが発生しました。\n電波の良い場所で再度お試しください", Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			}).start();
		}
	}

	/*
	 * 【addCorresChat】POST送信し、結果を解析する
	 */
	public void addCorresChat(String comment) {
		connectResult1 = "0";

		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(URL_ADD_CORRES_CHAT);

		post_params.add(new BasicNameValuePair("to_id", mToUserId));
		post_params.add(new BasicNameValuePair("main_room_id", mMainRoomId));
		post_params.add(new BasicNameValuePair("comment", comment));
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

			connectResult1 = new JSONObject(result).getString("result");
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
