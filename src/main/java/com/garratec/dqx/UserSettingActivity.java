/*
 * Shows a two-section settings list for the user's account and profile, and turns taps on its rows
 * into dialogs that send changes to a remote server. Each dialog validates its input with
 * checkInputText, records the request kind in mRequestKey and the chosen values in fixedKey,
 * fixedString1 and fixedString2, then calls requestConnection. That starts a worker thread which
 * runs requestAccountModification to send a form-encoded POST and parseJson1 to copy the JSON
 * reply into the "FUNCTION" shared preferences. A toast is then posted back to the UI thread
 * through mHandler1. The request fields are shared between both threads, so they must be set
 * before requestConnection runs and stay unchanged until the reply has been parsed.
 */
package com.garratec.dqx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratec.dqx.utility.EntryItem;
import com.garratec.dqx.utility.MultiPurposeItem;
import com.garratec.dqx.utility.MyEditText;
import com.garratec.dqx.utility.SectionItem;
import com.garratec.dqx.utility.SettingDetailEntryAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

/**
 * Acts as its own list click listener, so onItemClick must map list positions back to the rows
 * built in setupListView.
 */
public class UserSettingActivity extends Activity implements AdapterView.OnItemClickListener
{
	/**
	 * Section titles and their row labels; their order fixes the list positions that onItemClick
	 * switches on (sections at 0 and 5, rows at 1 to 4 and 6 to 9).
	 */
	private final static String[] mCategoryArray = new String[]{ "アカウント情報", "ユーザー情報"};
	private final static String[] mCategoryDetailArray1 = new String[]{ "ユーザーID", "パスワード", "登録日", "他のアカウントでログイン"};
	private final static String[] mCategoryDetailArray2 = new String[]{ "ニックネーム", "種族", "性別", "住居村"};

	/**
	 * One endpoint for each request kind; requestAccountModification picks one of these by
	 * mRequestKey.
	 */
	public static final String URL_ADD_NEW_ACCOUNT 	= "http://dqx-app.example/0004_dqx1/add_new_account.php";
	public static final String URL_LOGIN_OLD_ACCOUNT 	= "http://dqx-app.example/0004_dqx1/login_old_account.php";
	public static final String URL_PASS_REMINDER		= "http://dqx-app.example/0004_dqx1/req_user_info_pass.php";
	public static final String URL_MOD_USER_NAME 		= "http://dqx-app.example/0004_dqx1/mod_user_info_name.php";
	public static final String URL_MOD_USER_PASS 		= "http://dqx-app.example/0004_dqx1/mod_user_info_pass.php";
	public static final String URL_MOD_USER_AGE 		= "http://dqx-app.example/0004_dqx1/mod_user_info_age.php";
	public static final String URL_MOD_USER_SEX 		= "http://dqx-app.example/0004_dqx1/mod_user_info_sex.php";
	public static final String URL_MOD_USER_AREA 		= "http://dqx-app.example/0004_dqx1/mod_user_info_area.php";
	
	/**
	 * Re-created on the UI thread by each click handler just before requestConnection, so
	 * runnables posted from the worker thread run on the main thread where toasts and list updates
	 * are allowed.
	 */
	public Handler	mHandler1;
	/**
	 * Kept in a field rather than a local so backActivity can abort a request that is still
	 * running.
	 */
	public HttpPost	mHttpPost;						// 通信
	/**
	 * Set to "0" at the start of every request and becomes "1" only when parseJson1 reads a result
	 * field of "1"; any other outcome shows the network error toast.
	 */
	public String	connectResult1	= null;			// 通信結果
	/**
	 * Selects both the endpoint and the parsing branch: 1 register account, 2 password, 3
	 * nickname, 4 login with another account, 5 temporary password, 6 race, 7 sex, 8 home village.
	 */
	public int		mRequestKey		= 0;			// リクエストキー
	/**
	 * Index of the item chosen in the race or sex single-choice dialog; requestAccountModification
	 * turns it into the server code.
	 */
	public int		fixedKey		= 0;			// フラグ判定キー
	/**
	 * Values captured from a dialog for the worker thread to send; for cases 6 to 8 parseJson1
	 * also stores fixedString1 in preferences as the display label.
	 */
	public CharSequence fixedString1= null;			// 固定値1
	public CharSequence fixedString2= null;			// 固定値2
	
    ArrayList<MultiPurposeItem>items = new ArrayList<MultiPurposeItem>();
    ListView mListView1 = null;
	
	public  MyEditText inputText = null;
	public  String mKeywordText = null;

	private SharedPreferences pref;  				// アプリ内に保存するキーバリューストア
	/**
	 * These three views are never added to a layout; they only carry dialog text so checkInputText
	 * can read the same three fields whichever dialog called it.
	 */
	private EditText inputText1 = null;				// ダイアログ用インプットテキスト
	private EditText inputText2 = null;				// ダイアログ用インプットテキスト
	private EditText inputText3 = null;				// ダイアログ用インプットテキスト
	
	//--------------------------------------------------
	// オーバーライド処理
	//--------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// タイトルバー非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must run before setContentView; Android rejects window features
		// requested after content has been set.
		setContentView(R.layout.activity_usersetting);				// Layoutの指定
		// Preference keys used across this class include UUID, USER_ID, ID_NUMBER, USER_PASS,
		// USER_NAME, USER_AGE, USER_SEX, USER_AREA, USER_TIME and DEVICE_TOKEN.
		pref = getSharedPreferences("FUNCTION", MODE_PRIVATE);		// SharedPreferences取得

		// Created before any dialog can open, since every positive button writes into them before
		// calling checkInputText.
		inputText1 = new EditText(this);
		inputText2 = new EditText(this);
		inputText3 = new EditText(this);
        
		// Builds the header bar first and then fills the list, which needs the views from the
		// layout set above.
		setupHeaderMenu1();
		setupListView();
	}
	
	//--------------------------------------------------
	// 初期設定
	//--------------------------------------------------
	public void setupHeaderMenu1()
	{
		// LinearLayout
		LinearLayout linearLayoutForHeader = (LinearLayout) findViewById(R.id.menu_header_center1);
		// Fills the centre of the header with a single-line title in the shared bold font from
		// MainActivity.
		linearLayoutForHeader.setBackgroundResource(R.drawable.header_main);

		// TextView
		TextView titleText = new TextView(this);
		titleText.setTextSize(20);
		titleText.setTypeface(MainActivity.COMMON_FONT_B);
		titleText.setTextColor(Color.parseColor("#F7EDDB"));
		titleText.setLines(1);
		titleText.setText("ユーザー設定");
		linearLayoutForHeader.addView(titleText);

		LinearLayout linearLayoutForHeaderMenuLeft1 = (LinearLayout) findViewById(R.id.menu_header_left1);

		// ImageView
		ImageView mImageView = new ImageView(this);
		// The params are set here so the later cast to MarginLayoutParams succeeds;
		// LinearLayout.LayoutParams extends MarginLayoutParams, and the margin adds a 5 pixel left
		// inset.
		mImageView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mImageView.setAdjustViewBounds(true);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImageView.setBackgroundResource(R.drawable.bt_back);

		// Tapping the back image takes the same exit path as the hardware back key in
		// dispatchKeyEvent.
		mImageView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				backActivity();
			}
		});

		((ViewGroup.MarginLayoutParams) mImageView.getLayoutParams()).setMargins(5, 0, 0, 0);
		linearLayoutForHeaderMenuLeft1.addView(mImageView);
	}

	public void setupListView()
	{
		mListView1 = (ListView) findViewById(R.id.listview1);
		
        // Adds each section header followed by its rows, giving positions 0 section, 1 user ID, 2
        // password, 3 registration date, 4 other-account login, 5 section, 6 nickname, 7 race, 8
        // sex, 9 village.
        for(int i=0;i<mCategoryArray.length;i++)
        {
            items.add(new SectionItem(mCategoryArray[i]));
        	
            switch(i){
	        	case 0:
	                // Rows start with an empty value string; what is shown beside each label is
	                // left to the adapter.
	                for(int j=0;j<mCategoryDetailArray1.length;j++) items.add(new EntryItem(mCategoryDetailArray1[j], ""));
	        		break;
	        	case 1:
	                for(int j=0;j<mCategoryDetailArray2.length;j++) items.add(new EntryItem(mCategoryDetailArray2[j], ""));
	        		break;
	        	default:
	        		break;
            }
        }

        // The adapter receives the same list instance, so rows added to items before this call
        // appear in the list.
        SettingDetailEntryAdapter adapter = new SettingDetailEntryAdapter(this, items);
        mListView1.setAdapter(adapter);
        mListView1.setOnItemClickListener(this);
	}


	//--------------------------------------------------
	// ユーザー情報連携系
	//--------------------------------------------------
	public void requestConnection()
	{
		// データ接続を確認
		if(isConnected(getApplicationContext()) == true)
		{
			// The HTTP call blocks, so it runs on a new thread; when no network is active this
			// method does nothing and the callers show their own toast instead.
			Thread thread = new Thread(new Runnable(){
				public void run()
				{
					// Runs to completion on this thread, so connectResult1 and the preferences are
					// updated before the runnable below is posted.
					requestAccountModification();

					// mHandler1 belongs to the UI thread that created it, which lets the toast and
					// list refresh run there.
					mHandler1.post(new Runnable(){
						public void run()
						{
							// Only the exact string "1" counts as success; "0" from a failed
							// request, a parse error or a server refusal all lead to the generic
							// network message.
							if(connectResult1.equals("1"))
							{
								if(mRequestKey == 1)
									Toast.makeText(UserSettingActivity.this, "アカウント登録が完了しました", Toast.LENGTH_LONG).show();
								else if(mRequestKey == 2)
									Toast.makeText(UserSettingActivity.this, "パスワードを変更しました", Toast.LENGTH_LONG).show();
								else if(mRequestKey == 3)
									Toast.makeText(UserSettingActivity.this, "ニックネームを変更しました", Toast.LENGTH_LONG).show();
								else if(mRequestKey == 4)
									Toast.makeText(UserSettingActivity.this, "別のアカウントでログインしました", Toast.LENGTH_LONG).show();
								else if(mRequestKey == 5)
									Toast.makeText(UserSettingActivity.this, "仮パスワードを発行しました\n指定したメールアドレスをご確認ください", Toast.LENGTH_LONG).show();
								else if(mRequestKey == 6)
									Toast.makeText(UserSettingActivity.this, "種族を変更しました", Toast.LENGTH_LONG).show();
								else if(mRequestKey == 7)
									Toast.makeText(UserSettingActivity.this, "性別を変更しました", Toast.LENGTH_LONG).show();
								else if(mRequestKey == 8)
									Toast.makeText(UserSettingActivity.this, "住居村を変更しました", Toast.LENGTH_LONG).show();
								
								// Forces the visible rows to be rebuilt after a successful change
								// so they can show the new preference values.
								mListView1.invalidateViews();					// リストビューの更新
							}
							else Toast.makeText(UserSettingActivity.this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_LONG).show();
						}
					});
				}
			});

			thread.start();
		}
	}

	// アカウント情報を更新
	public void requestAccountModification()
	{
		// Resets the shared result first so a stale "1" from an earlier request cannot be read as
		// success.
		connectResult1			=	"0";
		mHttpPost				= 	null;

		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		// A new client is made for each request and its connection manager is shut down in the
		// finally block below.
		DefaultHttpClient httpclient 	= new DefaultHttpClient();

		// Each case picks the endpoint for mRequestKey and the form fields it needs, reading
		// stored identity values from preferences with an empty string as the fallback.
		switch(mRequestKey)
		{
			case 1:
				// 端末のUUIDから新しくアカウントを登録(UUID, DEVICE_TYPE)
				mHttpPost	= new HttpPost(URL_ADD_NEW_ACCOUNT);
				// Registration sends only the stored device UUID and a fixed device type;
				// parseJson1 then stores the user ID and number the server returns.
				post_params.add(new BasicNameValuePair("uuid", pref.getString("UUID", "")));
				post_params.add(new BasicNameValuePair("device_type", "ADQX"));
				break;

			case 2:	// mRequestKey=2 パスワード変更(USER_ID, UUID, USER_PASS)
				mHttpPost	= new HttpPost(URL_MOD_USER_PASS);
				post_params.add(new BasicNameValuePair("user_id", 	pref.getString("USER_ID", "")));
				post_params.add(new BasicNameValuePair("uuid", 		pref.getString("UUID", "")));
				// For a password change fixedString1 holds the new password taken from the dialog.
				post_params.add(new BasicNameValuePair("user_pass",	(String) fixedString1));
				break;

			case 3:
				// ニックネーム変更(USER_ID, UUID, USER_NAME)
				mHttpPost	= new HttpPost(URL_MOD_USER_NAME);
				post_params.add(new BasicNameValuePair("user_id", 	pref.getString("USER_ID", "")));
				post_params.add(new BasicNameValuePair("uuid", 		pref.getString("UUID", "")));
				post_params.add(new BasicNameValuePair("user_name", (String) fixedString1));
				break;

			case 4:
				// 別のアカウントでログイン(USER_ID, USER_PASS, UUID, DEVICE_TYPE,DEVICE_TOKEN)
				mHttpPost	= new HttpPost(URL_LOGIN_OLD_ACCOUNT);
				// Login sends the typed ID and password together with this device's UUID and
				// stored token, so the server can link the device to that account.
				post_params.add(new BasicNameValuePair("user_id", 		(String) fixedString1));
				post_params.add(new BasicNameValuePair("user_pass", 	(String) fixedString2));
				post_params.add(new BasicNameValuePair("uuid", 			pref.getString("UUID", "")));
				post_params.add(new BasicNameValuePair("device_type", 	"ADQX"));
				post_params.add(new BasicNameValuePair("device_token", 	pref.getString("DEVICE_TOKEN", "")));
				break;
				
			case 5:
				// パスワード再発行(USER_ID, MAIL_ADDRESS, UUID)
				mHttpPost	= new HttpPost(URL_PASS_REMINDER);
				post_params.add(new BasicNameValuePair("user_id", 		pref.getString("USER_ID", "")));
				// The temporary password request sends the address typed in passwordReminder
				// together with the stored user ID and UUID.
				post_params.add(new BasicNameValuePair("mail_address", 	(String) fixedString1));
				post_params.add(new BasicNameValuePair("uuid", 			pref.getString("UUID", "")));
				break;
				
			case 6:
				// 種族変更(USER_ID, UUID, USER_AGE)
				mHttpPost	= new HttpPost(URL_MOD_USER_AGE);
				post_params.add(new BasicNameValuePair("user_id", 	pref.getString("USER_ID", "")));
				post_params.add(new BasicNameValuePair("uuid", 		pref.getString("UUID", "")));
				
				// fixedKey is the dialog index from selectUserAge, so index 1 to 6 is sent as the
				// digit code "1" to "6"; index 0, the first item in that dialog, falls to the
				// default and sends the item's own label text instead.
				switch(fixedKey){
					case 1:		post_params.add(new BasicNameValuePair("user_age", "1"));	break;
					case 2:		post_params.add(new BasicNameValuePair("user_age", "2"));	break;
					case 3:		post_params.add(new BasicNameValuePair("user_age", "3"));	break;
					case 4:		post_params.add(new BasicNameValuePair("user_age", "4"));	break;
					case 5:		post_params.add(new BasicNameValuePair("user_age", "5"));	break;
					case 6:		post_params.add(new BasicNameValuePair("user_age", "6"));	break;
					default:	post_params.add(new BasicNameValuePair("user_age", "非公開"));	break;
				}
				break;
				
			case 7:
				// 性別変更(USER_ID, UUID, USER_SEX)
				mHttpPost	= new HttpPost(URL_MOD_USER_SEX);
				post_params.add(new BasicNameValuePair("user_id", 	pref.getString("USER_ID", "")));
				post_params.add(new BasicNameValuePair("uuid", 		pref.getString("UUID", "")));
				
				// Index 0 sends "U", 1 sends "M" and any other index sends "F", matching the three
				// items in selectUserSex.
				switch(fixedKey){
					case 0:		post_params.add(new BasicNameValuePair("user_sex", "U")); break;
					case 1:		post_params.add(new BasicNameValuePair("user_sex", "M")); break;
					default:	post_params.add(new BasicNameValuePair("user_sex", "F")); break;
				}
				break;
				
			case 8:
				// 住居村変更(USER_ID, UUID, USER_AREA)
				mHttpPost	= new HttpPost(URL_MOD_USER_AREA);
				post_params.add(new BasicNameValuePair("user_id", 	pref.getString("USER_ID", "")));
				post_params.add(new BasicNameValuePair("uuid", 		pref.getString("UUID", "")));
				// The village is sent as the full label chosen in selectUserArea, not as a code.
				post_params.add(new BasicNameValuePair("user_area",	(String) fixedString1));
				break;
		}

		// Stays empty when the request fails, which parseJson1 treats as no data.
		String result = "";

		try
		{
			// Form fields are encoded as UTF-8 so Japanese nicknames and labels reach the server
			// intact.
			mHttpPost.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));

			ResponseHandler<String> responseHandler	= new ResponseHandler<String>()
			{
				public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException
				{
					// Only status 200 yields a body; 404 and any other status throw IOException,
					// which the catch below logs while result stays empty.
					switch(response.getStatusLine().getStatusCode())
					{
						// サーバーからの返り値を読みとる
						case HttpStatus.SC_OK:
							return EntityUtils.toString(response.getEntity(), "UTF-8");

						// データがないというステータスコードが帰ってきたら例外を投げる
						case HttpStatus.SC_NOT_FOUND:
							throw new IOException("データないよ！");

						// 上記の例以外、サーバーからエラーが吐かれたら例外を投げる
						default:
							throw new IOException("なんか通信エラーでた");
					}
				}
			};

			// Blocks this worker thread until the response handler returns or throws.
			result = httpclient.execute(mHttpPost,responseHandler);
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The finally block runs even after an exception, so the client is always shut down
			// and parsing is always attempted.
			httpclient.getConnectionManager().shutdown();
			
			try
			{
				// With an empty result parseJson1 sees an empty array and returns at once, so
				// connectResult1 stays "0" and the failure toast is shown.
				parseJson1(result);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		// Releases the request once the reply has been read.
		mHttpPost.abort();
	}
	 
	// jsonオブジェクトを読み取って、値を取得する
	public void parseJson1(String jsonResult) throws IOException, JSONException
	{
		// Wrapping the reply in brackets lets a single JSON object be read as element 0 of an
		// array; for example an empty reply becomes "[]", which has length 0 and ends the method.
		JSONArray jsonArray = new JSONArray("["+jsonResult+"]");

		if(jsonArray == null)			return;
		if(jsonArray.length() == 0)		return;

		JSONObject jsonObject = jsonArray.getJSONObject(0);
		// getString throws JSONException when "result" is missing; the caller catches it and
		// connectResult1 keeps its reset value "0".
		connectResult1 = jsonObject.getString("result");			// 通信結果1か0を取得

		if(connectResult1.equals("1"))								// pref内のユーザ情報を更新
		{
			// Each branch writes only the preference keys its request kind changed, and each key
			// is committed on its own.
			if(mRequestKey == 1)									// アカウント登録
			{
				pref.edit().putString("USER_ID",	jsonObject.getString("user_id")).commit();
				pref.edit().putString("ID_NUMBER",	jsonObject.getString("number")).commit();
				
                // The registration date is taken from the device clock in the Asia/Tokyo zone, not
                // from the server reply.
                Time time = new Time("Asia/Tokyo");
                time.setToNow();
                String year_text = time.year + "年";
                // Time.month counts from 0, so 1 is added; a month value of 0 is stored as "1月".
                String month_text = (time.month+1) + "月";
                String day_text = time.monthDay + "日";		
				pref.edit().putString("USER_TIME", year_text+month_text+day_text).commit();
			}
			else if(mRequestKey == 2)								// パスワード更新のみ
			{
				pref.edit().putString("USER_PASS", jsonObject.getString("user_pass")).commit();
			}
			else if(mRequestKey == 3)								// ユーザー名更新
			{
				pref.edit().putString("USER_NAME", jsonObject.getString("user_name")).commit();
			}
			else if(mRequestKey == 4)								// 別アカウントでログイン
			{
				// Logging in to another account replaces every stored profile value with the
				// server's copy.
				pref.edit().putString("USER_ID",		jsonObject.getString("user_id")).commit();
				pref.edit().putString("ID_NUMBER",		jsonObject.getString("user_number")).commit();
				pref.edit().putString("USER_PASS",		jsonObject.getString("user_pass")).commit();
				pref.edit().putString("USER_NAME",		jsonObject.getString("user_name")).commit();

				// Server race codes "1" to "6" become the labels used by selectUserAge in the same
				// order, "U" becomes the first label, and an empty or unknown code is stored as an
				// empty string.
				if(!(jsonObject.getString("user_age").equals("")) && (jsonObject.getString("user_age") != null))
				{
					if(jsonObject.getString("user_age").equals("U"))				pref.edit().putString("USER_AGE", "非公開").commit();
					else if(jsonObject.getString("user_age").equals("1"))			pref.edit().putString("USER_AGE", "オーガ").commit();
					else if(jsonObject.getString("user_age").equals("2"))			pref.edit().putString("USER_AGE", "プクリポ").commit();
					else if(jsonObject.getString("user_age").equals("3"))			pref.edit().putString("USER_AGE", "ウェディ").commit();
					else if(jsonObject.getString("user_age").equals("4"))			pref.edit().putString("USER_AGE", "エルフ").commit();
					else if(jsonObject.getString("user_age").equals("5"))			pref.edit().putString("USER_AGE", "ドワーフ").commit();
					else if(jsonObject.getString("user_age").equals("6"))			pref.edit().putString("USER_AGE", "人間").commit();
					else															pref.edit().putString("USER_AGE", "").commit();
				}
				else																pref.edit().putString("USER_AGE", "").commit();

				// Codes "U", "M" and "F" become the three labels from selectUserSex; anything else
				// is stored as an empty string.
				if(!(jsonObject.getString("user_sex").equals("")) && (jsonObject.getString("user_sex") != null))
				{
					if(jsonObject.getString("user_sex").equals("U"))				pref.edit().putString("USER_SEX", "非公開").commit();
					else if(jsonObject.getString("user_sex").equals("M"))			pref.edit().putString("USER_SEX", "男性").commit();
					else if(jsonObject.getString("user_sex").equals("F"))			pref.edit().putString("USER_SEX", "女性").commit();
					else															pref.edit().putString("USER_SEX", "").commit();
				}
				else																pref.edit().putString("USER_SEX", "").commit();
				
				// The village arrives as a label and is stored unchanged, or as an empty string
				// when the server sends none.
				if(!(jsonObject.getString("user_area").equals("")) && (jsonObject.getString("user_area") != null))
																					pref.edit().putString("USER_AREA", jsonObject.getString("user_area")).commit();
				else																pref.edit().putString("USER_AREA", "").commit();
				
																					// The device token from the reply replaces the
																					// stored one.
																					pref.edit().putString("DEVICE_TOKEN", jsonObject.getString("device_token")).commit();

				// Character positions 0 to 3, 5 to 6 and 8 to 9 are read as year, month and day,
				// so user_time must have a four-digit year and two-digit month and day, each
				// separated by one character; a shorter value throws
				// StringIndexOutOfBoundsException.
				String year_text = jsonObject.getString("user_time").substring(0, 4) + "年";
				String month_text = jsonObject.getString("user_time").substring(5, 7) + "月";
				String day_text = jsonObject.getString("user_time").substring(8, 10) + "日";
																					pref.edit().putString("USER_TIME", year_text+month_text+day_text).commit();
			}
			else if(mRequestKey == 5)								// パスワード再発行
			{
				// Stores the temporary password returned by the server so the next password check
				// compares against it.
				pref.edit().putString("USER_PASS", jsonObject.getString("user_pass")).commit();
			}
			else if(mRequestKey == 6)								// 種族変更
			{
				// Stores the label chosen in the dialog rather than anything from the reply, so
				// the stored text matches the dialog items.
				pref.edit().putString("USER_AGE", (String) fixedString1).commit();
			}
			else if(mRequestKey == 7)								 // 性別変更
			{
				pref.edit().putString("USER_SEX", (String) fixedString1).commit();
			}
			else if(mRequestKey == 8)								 // 住居地変更
			{
				pref.edit().putString("USER_AREA", (String) fixedString1).commit();
			}
		}
	}

	// サーバから受けとった文字列を読み込む
	public StringBuilder inputStreamToString(InputStream is)
	{
		// Reads the stream line by line and appends each line without its line break, so a
		// multi-line body becomes one line; a read error is logged and the text read so far is
		// returned.
		String rLine = "";
		StringBuilder answer = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));

		try
		{
			while ((rLine = rd.readLine()) != null)
			{
				answer.append(rLine);
			}
		}
		catch (IOException e)
		{ 
			e.printStackTrace();
		}

		return answer;
	}

	// データ接続を確認
	public static boolean isConnected(Context context)
	{
		// Reports a connection only when an active network exists and is connected; no active
		// network returns false.
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		if(ni != null)	return cm.getActiveNetworkInfo().isConnected();
		else			return false;
	}

	//--------------------------------------------------
	// ユーザー情報変更系ダイアログ
	//--------------------------------------------------
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
        // Positions follow the order built in setupListView; 0, 3 and 5 (the two section headers
        // and the registration date) have no case and do nothing.
        switch(position)
        {
			case 2:		// パスワード設定
				// With no stored password the first-time dialog is shown, otherwise the change
				// dialog that asks for the current password.
				if(pref.getString("USER_PASS", "").equals("") || (pref.getString("USER_PASS", "") == null)) changePassword1();
				else																				changePassword2();
				break;

			case 1:		// ユーザーID(未登録ならアカウント登録、登録済みならコピー)
				// With no stored user ID a tap registers a new account; once an ID exists the same
				// tap copies it instead.
				String userid = pref.getString("USER_ID", "");
				if(userid.equals("") || (userid == null))
				{
					// データ接続を確認
					if(isConnected(getApplicationContext()) == true)
					{
						// The handler must be created here on the UI thread before
						// requestConnection posts its result to it.
						mHandler1	= null;
						mHandler1	= new Handler();
						mRequestKey	= 1;
						requestConnection();
					}
					else
					{
						Toast.makeText(UserSettingActivity.this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_LONG).show();
					}
				}
				else // コピーする
				{
					// Copies the stored user ID as plain text to the system clipboard.
					ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					cm.setText(userid);
					Toast.makeText(UserSettingActivity.this, "ユーザーIDをクリップボードにコピーしました", Toast.LENGTH_LONG).show();
				}
				break;
				
			case 4:		// 別のアカウントでログイン
				loginOldAccount();
				break;
				
			case 6:		// ニックネーム変更
				changeName();
				break;
				
			case 7:		// 種族変更
				selectUserAge();
				break;
				
			case 8:		// 性別変更
				selectUserSex();
				break;
				
			case 9:		// 住居村変更
				selectUserArea();
				break;
		}
	}

	// パスワード設定 アカウント登録後:パスワード登録
	public void changePassword1()
	{
		// Asks for a new password twice when none is stored yet; checkInputText(1) requires both
		// fields to match and be 4 to 10 ASCII letters or digits.
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.setting_password1, (ViewGroup)findViewById(R.id.layout_root));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("パスワード設定");
        builder.setView(layout);
        
        builder.setPositiveButton("決定", new DialogInterface.OnClickListener()
        {
			public void onClick(DialogInterface dialog, int which)
			{
				EditText id		= (EditText)layout.findViewById(R.id.customDlg_id);
				EditText pass	= (EditText)layout.findViewById(R.id.customDlg_pass);

				// Copies the two dialog fields into the shared holders, in the order
				// checkInputText(1) compares them.
				inputText1.setText(id.getText().toString());
				inputText2.setText(pass.getText().toString());

				if(checkInputText(1))
				{
					mHandler1	= null;
					mHandler1	= new Handler();
					mRequestKey	= 2;										// 更新
					// The first field is sent as the new password once it has passed validation.
					fixedString1= inputText1.getText().toString();				// ユーザー入力データを固定化
					requestConnection();
				}
			}
		});
        // Each password and nickname dialog offers the same path to passwordReminder.
        builder.setNeutralButton("パスワードを忘れた場合", new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				passwordReminder();
			}
		});
        builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick(DialogInterface dialog, int which) { return; }
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	// パスワード設定　アカウント連動あり:パスワード変更
	public void changePassword2()
	{
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // Change dialog with three fields: the current password, the new password and its
        // confirmation.
        final View layout = inflater.inflate(R.layout.setting_password2, (ViewGroup)findViewById(R.id.layout_root));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("パスワード変更");
        builder.setView(layout);
        
        builder.setPositiveButton("決定", new DialogInterface.OnClickListener()
        {
			public void onClick(DialogInterface dialog, int which)
			{
				EditText id 	= (EditText)layout.findViewById(R.id.customDlg_id);
				EditText pass1	= (EditText)layout.findViewById(R.id.customDlg_pass1);
				EditText pass2	= (EditText)layout.findViewById(R.id.customDlg_pass2);

				// The current password goes in inputText1 and the new password and its
				// confirmation in inputText2 and inputText3, as checkInputText(2) expects.
				inputText1.setText(id.getText().toString());
				inputText2.setText(pass1.getText().toString());
				inputText3.setText(pass2.getText().toString());

				if(checkInputText(2))
				{
					mHandler1	= null;
					mHandler1	= new Handler();
					mRequestKey	= 2;										// 更新
					// Here the second field is the one sent, since the first only proves the
					// current password.
					fixedString1= inputText2.getText().toString();				// ユーザー入力データを固定化
					requestConnection();
				}
			}
		});
        builder.setNeutralButton("パスワードを忘れた場合", new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				passwordReminder();
			}
		});
        builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick(DialogInterface dialog, int which) { return; }
		});

        AlertDialog alert = builder.create();
		alert.show();
	}

	// 別のアカウントでログイン
	public void loginOldAccount()
	{
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // Login needs a 10-character alphanumeric user ID and a 4 to 10 character password;
        // checkInputText(5) also requires an ID to be stored already.
        final View layout = inflater.inflate(R.layout.setting_login, (ViewGroup)findViewById(R.id.layout_root));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("ログイン");
        builder.setView(layout);
        
        builder.setPositiveButton("ログイン", new DialogInterface.OnClickListener()
        {
			public void onClick(DialogInterface dialog, int which)
			{
				EditText id		= (EditText)layout.findViewById(R.id.customDlg_id);
				EditText pass	= (EditText)layout.findViewById(R.id.customDlg_pass);

				inputText1.setText(id.getText().toString());
				inputText2.setText(pass.getText().toString());

				if(checkInputText(5))
				{
					mHandler1	= null;
					mHandler1	= new Handler();
					mRequestKey	= 4;										// 別のアカウントでログイン
					// Both the typed ID and password are captured for the worker thread and sent
					// as user_id and user_pass.
					fixedString1= inputText1.getText().toString();				// ユーザー入力データを固定化
					fixedString2= inputText2.getText().toString();
					requestConnection();
				}
			}
		});
        builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener()
        {
			public void onClick(DialogInterface dialog, int which) { return; }
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	// ニックネーム変更
	public void changeName()
	{
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // The first field is the new nickname and the second is the current password, which
        // checkInputText(3) compares with the stored one.
        final View layout = inflater.inflate(R.layout.setting_nickname, (ViewGroup)findViewById(R.id.layout_root));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("ニックネーム変更");
        builder.setView(layout);
        
        builder.setPositiveButton("決定", new DialogInterface.OnClickListener()
        {
			public void onClick(DialogInterface dialog, int which)
			{
				EditText id		= (EditText)layout.findViewById(R.id.customDlg_id);
				EditText pass	= (EditText)layout.findViewById(R.id.customDlg_pass);

				inputText1.setText(id.getText().toString());
				inputText2.setText(pass.getText().toString());

				if(checkInputText(3))
				{
					mHandler1	= null;
					mHandler1	= new Handler();
					mRequestKey	= 3;										// 変更
					fixedString1= inputText1.getText().toString();				// ユーザー入力データを固定化
					requestConnection();
				}
			}
		});
        builder.setNeutralButton("パスワードを忘れた場合", new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				passwordReminder();
			}
		});
        builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick(DialogInterface dialog, int which) { return; }
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	// パスワード再発行
	public void passwordReminder()
	{
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // Single field for the mail address that the temporary password is sent to.
        final View layout = inflater.inflate(R.layout.setting_reminder, (ViewGroup)findViewById(R.id.layout_root));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("仮パスワード発行");
        builder.setView(layout);
        
        builder.setPositiveButton("決定", new DialogInterface.OnClickListener()
        {
			public void onClick(DialogInterface dialog, int which)
			{
				EditText id = (EditText)layout.findViewById(R.id.customDlg_id);
				// Only inputText1 is refreshed; inputText2 and inputText3 keep values from earlier
				// dialogs, and checkInputText(4) does not read them.
				inputText1.setText(id.getText().toString());

				if(checkInputText(4))
				{
					mHandler1	= null;
					mHandler1	= new Handler();
					mRequestKey	= 5;										// 仮パスワード
					fixedString1= inputText1.getText().toString();				// ユーザー入力データを固定化
					requestConnection();
				}
			}
		});
        builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick(DialogInterface dialog, int which) { return; }
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	// 入力チェック(パスワード設定・パスワード変更・ニックネーム変更・仮パスワード発行・ログイン)
	public Boolean checkInputText(int requestKey)
	{
		Boolean result1 = false;

		// チェック1 データ接続確認
		if(isConnected(getApplicationContext()) == false)
		{
			result1 = false;
			Toast.makeText(UserSettingActivity.this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_LONG).show();
		}
		else if(pref.getString("USER_ID", "").equals("") || (pref.getString("USER_ID", "") == null))
		{
			result1 = false;
			Toast.makeText(UserSettingActivity.this, "アカウントが未登録であるか、すでに退会をしている可能性があります。", Toast.LENGTH_LONG).show();
		}
		else
		{
			// The three holders are read once here, after the dialog has copied its fields into
			// them.
			String wkStr1 = inputText1.getText().toString();
			String wkStr2 = inputText2.getText().toString();
			String wkStr3 = inputText3.getText().toString();

			// パスワード設定
			if(requestKey == 1)
			{
				// Checks stop at the first failure: empty, mismatched, wider than one byte, not
				// alphanumeric, then length; for example "abc" passes every check except length
				// and is rejected as too short.
				if(wkStr1.length() < 1)									{ result1 = false;	Toast.makeText(UserSettingActivity.this, "パスワードを入力してください", Toast.LENGTH_LONG).show(); return result1;}
				else if(!wkStr1.equals(wkStr2))							{ result1 = false;	Toast.makeText(UserSettingActivity.this, "同じパスワードを入力してください", Toast.LENGTH_LONG).show();return result1;}				
				else if(!checkHankaku(wkStr1)||!(checkHankaku(wkStr2)))	{ result1 = false;	Toast.makeText(UserSettingActivity.this, "全角文字は入力できません", Toast.LENGTH_LONG).show(); return result1;}
				else if(!checkAlphaNumeric(wkStr1)||!(checkAlphaNumeric(wkStr2)))
				{ result1 = false;	Toast.makeText(UserSettingActivity.this, "不正な文字が入力されています\n4～10文字の英数字で入力してください", Toast.LENGTH_LONG).show();	return result1;}
				else
				{
					// The accepted length range is 4 to 10 characters inclusive, so "abcd" and
					// "abcdefghij" pass and "abcdefghijk" fails.
					if(wkStr1.length() < 4)			{result1 = false; Toast.makeText(UserSettingActivity.this, "パスワードが短いです\n4～10文字の英数字で入力してください", Toast.LENGTH_LONG).show();	return result1;}
					else if(wkStr1.length() > 10)	{result1 = false; Toast.makeText(UserSettingActivity.this, "パスワードが長過ぎます\n4～10文字の英数字で入力してください", Toast.LENGTH_LONG).show();	return result1;}
					else result1 = true;
				}
			}
			// パスワード変更
			else if(requestKey == 2)
			{
				// The current password must match the stored one exactly, and the new password
				// must differ from it and match its confirmation before format and length are
				// checked.
				if(!(pref.getString("USER_PASS", "").equals(wkStr1)))	{result1 = false;	Toast.makeText(UserSettingActivity.this, "現在のパスワードが違います", Toast.LENGTH_LONG).show();		return result1;}
				else if(wkStr2.length() < 1)							{result1 = false;	Toast.makeText(UserSettingActivity.this, "新しいパスワードを入力してください", Toast.LENGTH_LONG).show();	return result1;}
				else if(wkStr3.length() < 1)							{result1 = false;	Toast.makeText(UserSettingActivity.this, "新しいパスワード(確認用)を入力してください", Toast.LENGTH_LONG).show();	return result1;}
				else if(wkStr1.equals(wkStr2))							{result1 = false;	Toast.makeText(UserSettingActivity.this, "パスワードに変更がありません", Toast.LENGTH_LONG).show();	return result1;}
				else if(!wkStr2.equals(wkStr3))							{result1 = false;	Toast.makeText(UserSettingActivity.this, "同じパスワードを入力してください", Toast.LENGTH_LONG).show();return result1;}
				else if(!checkHankaku(wkStr2)||!(checkHankaku(wkStr3)))	{result1 = false;	Toast.makeText(UserSettingActivity.this, "全角文字は入力できません", Toast.LENGTH_LONG).show(); return result1;}
				else if(!checkAlphaNumeric(wkStr2)||!(checkAlphaNumeric(wkStr3)))
				{ result1 = false;	Toast.makeText(UserSettingActivity.this, "不正な文字が入力されています\n4～10文字の英数字で入力してください", Toast.LENGTH_LONG).show();	return result1;}
				else
				{
					// Only the new password's length is checked, since the confirmation has
					// already been proven equal to it.
					if(wkStr2.length() < 4)			{result1 = false; Toast.makeText(UserSettingActivity.this, "パスワードが短いです\n4～10文字の英数字で入力してください", Toast.LENGTH_LONG).show();	return result1;}
					else if(wkStr2.length() > 10)	{result1 = false; Toast.makeText(UserSettingActivity.this, "パスワードが長過ぎます\n4～10文字の英数字で入力してください", Toast.LENGTH_LONG).show();	return result1;}
					else result1 = true;
				}
			}
			// ニックネーム変更
			else if(requestKey == 3)
			{
				// With no stored password the password field must be left empty; when both are
				// empty the next equality check also passes, so the empty case is accepted.
				if((pref.getString("USER_PASS", "").equals("") || (pref.getString("USER_PASS", "") == null)) && (wkStr2.length() > 0))
				{ result1 = false; Toast.makeText(UserSettingActivity.this, "パスワードが違います\n未設定の場合は空白のまま送信してください", Toast.LENGTH_LONG).show(); return result1;}
				else if(!(pref.getString("USER_PASS", "").equals(wkStr2)))	{ result1 = false;	Toast.makeText(UserSettingActivity.this, "パスワードが違います", Toast.LENGTH_LONG).show(); return result1;}
				else if(wkStr1.equals(pref.getString("USER_NAME", "")))		{ result1 = false;	Toast.makeText(UserSettingActivity.this, "新しいニックネームを入力してください", Toast.LENGTH_LONG).show(); return result1;}
				else if(wkStr1.length() < 1)								{ result1 = false;	Toast.makeText(UserSettingActivity.this, "新しいニックネームを入力してください", Toast.LENGTH_LONG).show(); return result1;}
				else if(wkStr1.length() > 8)								{ result1 = false;	Toast.makeText(UserSettingActivity.this, "ニックネームが長過ぎます\n全角半角8文字以内で入力してください", Toast.LENGTH_LONG).show(); return result1;}
				else if(wkStr1.replaceAll(" ","").replaceAll("　","").length() < 1)
																			{ result1 = false;	Toast.makeText(UserSettingActivity.this, "空白のみのニックネームは設定できません", Toast.LENGTH_LONG).show(); return result1;}
				else result1 = true;
			}
			// 仮パスワード発行
			else if(requestKey == 4)
			{
				// Any non-empty text is accepted as a mail address; its format is not checked
				// here.
				if(wkStr1.length() < 1) { result1 = false; Toast.makeText(UserSettingActivity.this, "メールアドレスを入力してください", Toast.LENGTH_LONG).show(); return result1;}
				else result1 = true;
			}
			// ログイン
			else if(requestKey == 5)
			{
				// The user ID must be exactly 10 characters and pass both character checks, so
				// "abc123XYZ9" is accepted and "abc123" is not.
				if((wkStr1.length() != 10)||!checkHankaku(wkStr1)||!checkAlphaNumeric(wkStr1)) { result1 = false; Toast.makeText(UserSettingActivity.this, "ユーザーIDは10文字の英数字で入力してください", Toast.LENGTH_LONG).show(); return result1; }
				else if(!checkHankaku(wkStr2))
				{
					result1 = false;
					Toast.makeText(UserSettingActivity.this, "パスワードに全角文字は入力できません", Toast.LENGTH_LONG).show();
					return result1;
				}
				else if(!checkAlphaNumeric(wkStr2))
				{
					result1 = false;
					Toast.makeText(UserSettingActivity.this, "パスワードに不正な文字が入力されています\n4～10文字の英数字で入力してください", Toast.LENGTH_LONG).show();
					return result1;
				}
				else
				{
					// Same 4 to 10 range as the other password checks.
					if(wkStr2.length() < 4)
					{
						result1 = false;
						Toast.makeText(UserSettingActivity.this, "パスワードが短いです\n4～10文字の英数字で入力してください", Toast.LENGTH_LONG).show();
						return result1;
					}
					else if(wkStr2.length() > 10)
					{
						result1 = false;
						Toast.makeText(UserSettingActivity.this, "パスワードが長過ぎます\n4～10文字の英数字で入力してください", Toast.LENGTH_LONG).show();
						return result1;
					}
					else result1 = true;
				}
			}
		}

		// A key other than 1 to 5 reaches here with result1 still false.
		return result1;
	}

	// 半角文字のみか判定
	public Boolean checkHankaku(String str)
	{
		// Scans every character and returns false at the first full-width one; an empty string
		// returns true.
		for(int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			// Characters up to '~' (U+007E) pass, as do U+00A5, U+203E and the half-width katakana
			// block U+FF61 to U+FF9F; for example 'ｱ' (U+FF71) passes while 'あ' (U+3042) fails.
			if((c > '~') && (c != '\u00A5') && (c != '\u203E') && ((c < '\uFF61') || ('\uFF9F' < c)))
			{
				return false;
			}
			else
			{
				continue;
			}
		}
		return true;
	}	
	
	// 英数字のみか判定
	public Boolean checkAlphaNumeric(String str)
	{
		// The pattern must match the whole string and needs at least one character, so an empty
		// string returns false.
		if (str.matches("[0-9a-zA-Z]+"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	// ダイアログによる特殊処理(種族・性別・住居村)
	public void selectUserAge()
	{
		// The item order matters: index 1 to 6 is the code sent by requestAccountModification and
		// the order parseJson1 uses to turn server codes back into labels.
		final CharSequence[] items = { "非公開", "オーガ", "プクリポ", "ウェディ", "エルフ", "ドワーフ", "人間" };
		int default_select_item = 0;
		
		// 種族取得
		if(!pref.getString("USER_AGE", "").equals("") && (pref.getString("USER_AGE", "") != null))
		{
			for(int i=0; i<items.length; i++)
			{
				// Preselects the item whose label equals the stored race; a stored value with no
				// match leaves index 0 selected.
				if(pref.getString("USER_AGE", "").equals(items[i]))
				{
					default_select_item = i;
					break;
				}
			}
		}
		else
		{
			default_select_item = 0;
		}

		// 未選択のまま決定した場合は初期選択の値を送る
		fixedKey		= default_select_item;
		fixedString1	= items[default_select_item];

		new AlertDialog.Builder(this)
		.setIcon(R.drawable.icon)
		.setTitle("種族を選択")
		.setSingleChoiceItems(items, default_select_item, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				// Each tap updates both the index and the label; fixedString1 is later stored in
				// preferences by parseJson1.
				fixedKey = item;
				
		        // These strings must stay equal to the items array, since the stored label is
		        // matched against it when the dialog opens again.
		        switch(fixedKey){
		        	case 0:		fixedString1 = "非公開";		break;
		        	case 1:		fixedString1 = "オーガ";		break;
		        	case 2:		fixedString1 = "プクリポ";		break;
		        	case 3:		fixedString1 = "ウェディ";		break;
		        	case 4:		fixedString1 = "エルフ";		break;
		        	case 5:		fixedString1 = "ドワーフ";		break;
		        	case 6:		fixedString1 = "人間";			break;
		        	default:
		        		break;
		        }
			}
		})
		.setPositiveButton("決定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// The request is only sent on confirm; cancel leaves preferences unchanged, though
				// fixedKey and fixedString1 keep the last choice.
				mHandler1	= null;
				mHandler1	= new Handler();
				mRequestKey = 6;										// 変更
				requestConnection();
			}
		})
		.setNegativeButton("キャンセル", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// Closes the dialog without sending anything.
				dialog.cancel();
			}
		})
		.show();
	}

	public void selectUserSex()
	{
		// Index 0, 1 and 2 become "U", "M" and "F" in requestAccountModification, in the same
		// order parseJson1 maps them back.
		final CharSequence[] items = { "非公開", "男性", "女性" };
		int default_select_item = 0;
		
		// 性別取得
		if(!pref.getString("USER_SEX", "").equals("") && (pref.getString("USER_SEX", "") != null))
		{
			for(int i=0; i<items.length; i++)
			{
				if(pref.getString("USER_SEX", "").equals(items[i]))
				{
					default_select_item = i;
					break;
				}
			}
		}
		else
		{
			default_select_item = 0;
		}

		// 未選択のまま決定した場合は初期選択の値を送る
		fixedKey		= default_select_item;
		// Pressing confirm without a tap sends the preselected sex.
		fixedString1	= items[default_select_item];

		new AlertDialog.Builder(this)
		.setIcon(R.drawable.icon)
		.setTitle("性別を選択")
		.setSingleChoiceItems(items, default_select_item, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				// 選択されたアイテムを保持する
				fixedKey = item;
		        // The labels set here must match the items array so the next opening can find and
		        // preselect the stored value.
		        switch(fixedKey){
		        	case 0:		fixedString1 = "非公開";	break;
		        	case 1:		fixedString1 = "男性";	break;
		        	case 2:		fixedString1 = "女性";	break;
		        	default:
		        		break;
		        }
			}
		})
		.setPositiveButton("決定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				mHandler1	= null;
				mHandler1	= new Handler();
				// Sent through requestConnection like the race change; on success the label in
				// fixedString1 is stored under USER_SEX.
				mRequestKey	= 7;
				requestConnection();
			}
		})
		.setNegativeButton("キャンセル", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		})
		.show();
	}

	public void selectUserArea()
	{
		// Each label is sent to the server as shown and stored unchanged under USER_AREA, so
		// changing the text changes what is sent and what can be matched later.
		final CharSequence[] items =
		{ 		
				"非公開",
				"住居なし",
				"[ガ]古代都市地区",
				"[ガ]水没遺跡地区",
				"[ガ]採掘現場地区",
				"[ア]のどかな農村地区",
				"[ア]おごそかな林道地区",
				"[ア]静かなる湿原地区",
				"[グ]草原地区",
				"[グ]雪原地区",
				"[グ]雲上地区",
				"[オ]トゥーンタウン地区",
				"[オ]マッシュルーム地区",
				"[オ]フラワーガーデン地区",
				"[ジ]うるわしの浜辺地区",
				"[ジ]白亜の臨海都市地区",
				"[ジ]未開のジャングル地区"
		};
		
		int default_select_item = 0;
		// Overwritten below by the preselected label before the dialog is shown.
		fixedString1 = "";
		
		// 住居村取得
		if(!pref.getString("USER_AREA", "").equals("") && (pref.getString("USER_AREA", "") != null))
		{
			// A stored village that matches none of these labels falls back to index 0.
			for(int i=0; i<items.length; i++)
			{
				if(pref.getString("USER_AREA", "").equals(items[i]))
				{
					default_select_item = i;
					break;
				}
			}
		}
		else
		{
			default_select_item = 0;
		}

		// 未選択のまま決定した場合は初期選択の値を送る
		fixedKey		= default_select_item;
		fixedString1	= items[default_select_item];

		new AlertDialog.Builder(this)
		.setIcon(R.drawable.icon)
		.setTitle("住居村を選択")
		.setSingleChoiceItems(items, default_select_item, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				// 選択されたアイテムを保持する
				fixedKey		= item;
				// The label is read straight from the items array, so there is no separate mapping
				// to keep in step.
				fixedString1 	= items[fixedKey];
			}
		})
		.setPositiveButton("決定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				mHandler1	= null;
				mHandler1	= new Handler();
				// Request kind 8 sends fixedString1 as user_area.
				mRequestKey	= 8;
				requestConnection();
			}
		})
		.setNegativeButton("キャンセル", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		})
		.show();
	}
	
	//--------------------------------------------------
	// 画面遷移
	//--------------------------------------------------
	public void backActivity()
	{
		// Aborting the pending POST makes the worker thread's blocking call fail, so its failure
		// path runs instead of waiting on the network after the screen has closed.
		if(mHttpPost != null)			mHttpPost.abort();
		
		finish();
		// Replaces the default exit transition so the screen slides out towards the bottom.
		overridePendingTransition(R.anim.slide_none, R.anim.slide_out_bottom);
	}
	
	//--------------------------------------------------
	// キー入力
	//--------------------------------------------------
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	return super.onKeyDown(keyCode, event);
    }
    
    // ハードウェアキーの処理
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only a key-down of the back key is handled here; every other key event passes on to the
        // default dispatch.
        int code = event.getKeyCode();
        switch(event.getAction())
        {
        	case KeyEvent.ACTION_DOWN:
            	switch(code){
        			case KeyEvent.KEYCODE_BACK:
	        			backActivity();
	        			// Returning without calling super keeps the default back handling from
	        			// running, so the screen is closed only once, by backActivity.
	        			return false;
	                default:
	                	break;
            	}
            	break;
            case KeyEvent.ACTION_UP:
            case KeyEvent.ACTION_MULTIPLE:
                break;
        }
        // Key-up and repeated events, and all other keys, get the normal Activity handling.
        return super.dispatchKeyEvent(event);
    }
}
