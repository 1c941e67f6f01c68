/*
 * Creates a new board thread from a chosen category and a comment, and also holds static helpers
 * the other screens share: header setup, header buttons, the POST request, error toasts and the
 * closing transition. onCreate fills the spinner from mCategoryArray, and the send button calls
 * requestConnection. That method validates the input, maps the spinner position to an id in
 * mCategoryIdArray, posts on a worker thread through requestPost and reports back through
 * mHandler1. When a request or its parsing fails, requestPost returns an array holding one empty
 * object, so callers can still read element 0's result.
 */
package com.garratec.dqx;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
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
 * 掲示板への新規スレッド投稿（カテゴリを選んでコメントを送信する）
 */
public class MainInputActivity extends Activity
{
	// 掲示板のカテゴリ（並びは検索画面と同じ。不思議の魔塔は12、その他は11）
	private final static String[] mCategoryArray = { "攻略","バザー・販売","チーム","フレンド","パーティ","パワーレベリング","魔法の迷宮","ピラミッド","カジノ・ふくびき","試練の門","不思議の魔塔","その他" };
	/**
	 * Indexed by spinner position in step with mCategoryArray, so both arrays must keep the same
	 * length and order; position 10 sends "12" and position 11 sends "11".
	 */
	private final static String[] mCategoryIdArray = { "1","2","3","4","5","6","7","8","9","10","12","11" };

	public static final String URL_ADD_MAIN_ROOM = "http://board.example/0004_dqx1/add_main_room.php";

	/**
	 * Created in requestConnection on the UI thread just before the worker starts, not in
	 * onCreate.
	 */
	public Handler	mHandler1;
	public String	connectResult1	= null;			// 通信結果

	private SharedPreferences pref;  				// アプリ内に保存するキーバリューストア
	private Spinner mSpinner1 = null;				// カテゴリ選択
	private EditText mEditText1 = null;				// コメント入力

	//--------------------------------------------------
	// オーバーライド処理
	//--------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// タイトルバー非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_maininput);				// Layoutの指定
		pref = getSharedPreferences("FUNCTION", MODE_PRIVATE);		// SharedPreferences取得

		setupHeaderMenu1(this, "スレッド作成");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mCategoryArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner1 = (Spinner) findViewById(R.id.spinner1);
		mSpinner1.setAdapter(adapter);

		mEditText1 = (EditText) findViewById(R.id.edittext1);

		Button sendButton = (Button) findViewById(R.id.button1);
		sendButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				requestConnection();
			}
		});
	}

	//--------------------------------------------------
	// 初期設定（戻るボタンとタイトルのヘッダー。ブロックリスト・Web表示・スレッド・個別連絡も使う。タイトルのTextViewを返す）
	//--------------------------------------------------
	public static TextView setupHeaderMenu1(final Activity activity, String title)
	{
		// LinearLayout
		LinearLayout linearLayoutForHeader = (LinearLayout) activity.findViewById(R.id.menu_header_center1);
		// Every screen passed here needs menu_header_center1, menu_header_left1 and
		// menu_header_right1 in its layout.
		linearLayoutForHeader.setBackgroundResource(R.drawable.header_main);

		// TextView
		TextView titleText = new TextView(activity);
		titleText.setTextSize(20);
		titleText.setTypeface(MainActivity.COMMON_FONT_B);
		titleText.setTextColor(Color.parseColor("#F7EDDB"));
		titleText.setLines(1);
		titleText.setText(title);
		linearLayoutForHeader.addView(titleText);

		// Each screen using this header gets a left back button; the title view is returned so
		// callers such as MainChatActivity can change it later.
		addHeaderImage(activity, false, R.drawable.bt_back, new View.OnClickListener(){
			public void onClick(View v)
			{
				backActivity(activity);
			}
		});
		return titleText;
	}

	// ヘッダーの左（right=false）か右（right=true）に画像のボタンを置く
	public static ImageView addHeaderImage(Activity activity, boolean right, int resId, View.OnClickListener listener)
	{
		LinearLayout linearLayoutForHeaderMenu = (LinearLayout) activity.findViewById(right ? R.id.menu_header_right1 : R.id.menu_header_left1);

		// ImageView
		ImageView mImageView = new ImageView(activity);
		mImageView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mImageView.setAdjustViewBounds(true);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImageView.setBackgroundResource(resId);
		mImageView.setOnClickListener(listener);

		((ViewGroup.MarginLayoutParams) mImageView.getLayoutParams()).setMargins(right ? 0 : 5, 0, right ? 5 : 0, 0);
		linearLayoutForHeaderMenu.addView(mImageView);
		return mImageView;
	}

	//--------------------------------------------------
	// 投稿
	//--------------------------------------------------
	public void requestConnection()
	{
		final String comment = mEditText1.getText().toString();

		// データ接続・アカウント・入力を確認
		if(MainActivity.isConnected(getApplicationContext()) == false)
		{
			Toast.makeText(this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_LONG).show();
			return;
		}
		if(pref.getString("USER_ID", "").equals(""))
		{
			Toast.makeText(this, "アカウントが未登録であるか、すでに退会をしている可能性があります。", Toast.LENGTH_LONG).show();
			return;
		}
		if(comment.replaceAll("[ 　\n]", "").length() < 1)
		{
			Toast.makeText(this, "コメントを入力してください", Toast.LENGTH_LONG).show();
			return;
		}

		final List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		// The spinner position picks the id, so the default position 0 sends "1".
		post_params.add(new BasicNameValuePair("category", mCategoryIdArray[mSpinner1.getSelectedItemPosition()]));
		post_params.add(new BasicNameValuePair("comment", comment));
		mHandler1 = new Handler();

		new Thread(new Runnable(){
			public void run()
			{
				// optJSONObject(0) is non-null on failure because requestPost then returns one
				// empty object, making the result "" and leading to showErrorToast.
				connectResult1 = requestPost(MainInputActivity.this, URL_ADD_MAIN_ROOM, post_params).optJSONObject(0).optString("result");

				mHandler1.post(new Runnable(){
					public void run()
					{
						if(connectResult1.equals("1"))
						{
							Toast.makeText(MainInputActivity.this, "投稿が完了しました", Toast.LENGTH_LONG).show();
							backActivity(MainInputActivity.this);
						}
						else showErrorToast(MainInputActivity.this, connectResult1);
					}
				});
			}
		}).start();
	}

	// user_id・uuidを付けてPOSTし、応答をJSON配列で返す（単体の応答は1要素、失敗時は空のオブジェクト1つ）
	public static JSONArray requestPost(Context context, String url, List<NameValuePair> post_params)
	{
		SharedPreferences pref = context.getSharedPreferences("FUNCTION", MODE_PRIVATE);
		// Appends the account fields to the caller's own list, so a list reused for a second call
		// must be cleared first.
		post_params.add(new BasicNameValuePair("user_id", 	pref.getString("USER_ID", "")));
		post_params.add(new BasicNameValuePair("uuid", 		pref.getString("UUID", "")));

		String result = "";
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try
		{
			HttpPost httpPost = new HttpPost(url);
			// The form is encoded as UTF-8, and the reply body is decoded the same way below.
			httpPost.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));

			result = httpclient.execute(httpPost, new ResponseHandler<String>()
			{
				public String handleResponse(HttpResponse response) throws IOException
				{
					// Any status other than 200 becomes an IOException, caught below, which leaves
					// result empty.
					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
						return EntityUtils.toString(response.getEntity(), "UTF-8").trim();
					throw new IOException("通信エラー");
				}
			});
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The client is created per call and its connection manager is shut down whether or
			// not the request succeeded.
			httpclient.getConnectionManager().shutdown();
		}

		try
		{
			// A single-object reply is wrapped in brackets, so {"result":"1"} becomes
			// [{"result":"1"}] and callers index an array either way.
			if(result.length() > 0) return new JSONArray(result.startsWith("[") ? result : "[" + result + "]");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// Reached on an empty body or a parse error: optString("result") on this object gives "",
		// while getString("result") throws.
		return new JSONArray().put(new JSONObject());
	}

	// 通信結果が1以外のときのメッセージ
	public static void showErrorToast(Context context, String result)
	{
		String text = "通信エラーが発生しました。\n電波の良い場所で再度お試しください";
		// M, U and Q get their own texts; any other code, including "" or "0", keeps the generic
		// network message.
		if(result.equals("M"))		text = "現在、メンテナンス中のためご利用いただけません。サービスの再開、復旧、状況につきましてはお手数ですが、設定画面の更新情報、障害情報よりご確認ください。大変ご迷惑をおかけしておりますが、今しばらくお待ちください。今後ともよろしくお願い申し上げます";
		else if(result.equals("U"))	text = "お客様のアカウントは規約違反などの理由により停止させていただきました。異議申立てがある場合、設定画面よりお問い合わせください。お問い合わせに対する返信、承認をお約束するものではございませんので、あらかじめご了承くださいますようお願い申し上げます";
		else if(result.equals("Q"))	text = "お客様のアカウントは退会済みです。当アカウントにて再度ご利用される場合、設定画面よりお問い合わせください。なお、お問い合わせに対する返信、諸手続きには少々お時間をいただく場合がございます。あらかじめてご了承くださいますようお願い申し上げます";
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	//--------------------------------------------------
	// 画面遷移
	//--------------------------------------------------
	public static void backActivity(Activity activity)
	{
		activity.finish();
		// Called after finish so the closing screen slides out downward, matching every back path
		// that uses this method.
		activity.overridePendingTransition(R.anim.slide_none, R.anim.slide_out_bottom);
	}

	// ハードウェアキーの処理
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Back on key down closes through backActivity and consumes the event without calling
		// super.
		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			backActivity(this);
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
}
