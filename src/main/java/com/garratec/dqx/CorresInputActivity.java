/*
 * Composes and sends a private message to one user about a thread. The partner and thread ids come
 * from intent extras, and the send button added to the header calls sendButtonClick. That method
 * checks the network, the stored account and that the text is not blank, then posts on a worker
 * thread and reports through mHandler1 on the UI thread. On success the screen closes, and the
 * conversation screen that opened it reloads its messages in onResume.
 */
package com.garratec.dqx;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garratec.dqx.utility.MyEditText;
import com.garratec.dqx.utility.ProgressBarAnimation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * 個別連絡のメッセージ作成画面：相手に送信して閉じる
 */
public class CorresInputActivity extends Activity {
	public static final String URL_ADD_CORRES_CHAT = "http://board.example/0004_dqx1/add_corres_chat.php";

	/**
	 * FUNCTION preferences, read for USER_ID before sending.
	 */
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
		MainInputActivity.setupHeaderMenu1(this, "個別連絡");
		// The send button sits in the right header slot; the back button comes from
		// setupHeaderMenu1 on the left.
		MainInputActivity.addHeaderImage(this, true, R.drawable.bt_send, new View.OnClickListener() {
			public void onClick(View v) {
				sendButtonClick();
			}
		});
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
		// Read on the UI thread and captured final before the worker starts, so the worker never
		// touches the view.
		final String comment = inputText.getText().toString();

		if (!MainActivity.isConnected(getApplicationContext())) {
			Toast.makeText(this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_LONG).show();
		} else if (pref.getString("USER_ID", "").equals("")) {
			Toast.makeText(this, "アカウントが未登録であるか、すでに退会をしている可能性があります。", Toast.LENGTH_LONG).show();
		} else if (comment.replaceAll("[ 　\n]", "").length() < 1) {
			Toast.makeText(this, "メッセージを入力してください", Toast.LENGTH_LONG).show();
		} else {
			new Thread(new Runnable() {
				public void run() {
					// The loading view is changed only on the UI thread, so it is posted from the
					// worker.
					mHandler1.post(new Runnable() {
						public void run() {
							mLoadingAnimationView.show();
						}
					});

					List<NameValuePair> post_params = new ArrayList<NameValuePair>();
					post_params.add(new BasicNameValuePair("to_id", mToUserId));
					post_params.add(new BasicNameValuePair("main_room_id", mMainRoomId));
					post_params.add(new BasicNameValuePair("comment", comment));
					// If the request fails requestPost returns one empty object, so the result is
					// "" and the else branch shows the generic error.
					connectResult1 = MainInputActivity.requestPost(CorresInputActivity.this, URL_ADD_CORRES_CHAT, post_params).optJSONObject(0).optString("result");

					mHandler1.post(new Runnable() {
						public void run() {
							mLoadingAnimationView.dismiss();

							if (connectResult1.equals("1")) {
								Toast.makeText(CorresInputActivity.this, "メッセージを送信しました", Toast.LENGTH_LONG).show();
								// Closing only after a "1" reply keeps the typed text on screen
								// when sending fails, so it can be retried.
								MainInputActivity.backActivity(CorresInputActivity.this);
							} else {
								MainInputActivity.showErrorToast(CorresInputActivity.this, connectResult1);
							}
						}
					});
				}
			}).start();
		}
	}

	/*
	 * バックキー処理
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on key down closes through backActivity with the slide-out animation and consumes
		// the event without calling super.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			MainInputActivity.backActivity(this);
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
}
