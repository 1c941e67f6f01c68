/*
 * Runs the app's main tabbed screen. A footer holds four tabs (board rooms, latest articles, the
 * user's own rooms and settings) and a fifth button that opens the post input screen; every tab
 * except the board builds its header and list on its first visit. Each list tab fetches JSON by
 * form POST on a worker thread through getMoreRoomItems. That call parses rows into a per-tab
 * stack list and sets a per-tab result code, and a main-thread Handler then shows a toast or
 * copies the first 25 stack rows into the shown list. Scrolling to the bottom pages through the
 * stack 25 rows at a time, or asks the server for the next batch using the last shown row's time
 * and number as the cursor. Shared preferences carry the device UUID, user identity and flags that
 * onStart applies whenever the screen comes back, and a Handler-based timer redraws a game-clock
 * label every second.
 */
package com.garratec.dqx;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.garratec.dqx.adapter.MyRoomItemAdapter;
import com.garratec.dqx.adapter.RoomItemAdapter;
import com.garratec.dqx.adapter.RssItemAdapter;
import com.garratec.dqx.model.CorresRoomItem;
import com.garratec.dqx.model.RankItem;
import com.garratec.dqx.model.RoomItem;
import com.garratec.dqx.model.RssItem;
import com.garratec.dqx.utility.EntryItem;
import com.garratec.dqx.utility.MultiPurposeItem;
import com.garratec.dqx.utility.ProgressBarAnimation;
import com.garratec.dqx.utility.SectionItem;
import com.garratec.dqx.utility.SettingEntryAdapter;
import com.markupartist.android.widget.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.voyagegroup.android.fluct.jar.FluctInterstitial;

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
 * Fields with suffix 1, 2 and 3 belong to the board, latest-articles and my-room lists, shown at
 * tab index 0, 1 and 2, and those with suffix 4 to the settings list at index 3. mSelectedIndex
 * picks which group the shared paging methods (startLoadingNext, addNextData, stopLoading) work
 * on. Stacks and result codes are written by parsers on worker threads and read by main-thread
 * handlers, so most fields are public and mutable.
 */
public class MainActivity extends FragmentActivity {
	/*
	 * 定数宣言
	 */
	private static final int SIZE_FOR_SCROLL_PER_ONE_TIME = 15;//スクロール1回あたりのヘッダー移動量
	/**
	 * Batch size the paging code assumes for one server reply. addNextData takes the shown row
	 * count modulo this value as its read index into the stack: with 75 rows shown, 75 % 200 = 75,
	 * so stack rows 75 to 99 are appended. At 200 rows shown the remainder is 0, so the next batch
	 * is requested from the server instead.
	 */
	private static final int COUNT_FOR_ONCE_RECEIVED_ROOM_DATA = 200;//ルームデータ 一度に受信する件数
	/**
	 * Same role for the my-room list. There, running out of stacked rows ends paging rather than
	 * starting another request.
	 */
	private static final int COUNT_FOR_ONCE_RECEIVED_MY_ROOM_DATA = 200;//マイルームデータ 一度に受信する件数
	/**
	 * Same role for the latest-articles list. Its stack also holds the placeholder rows inserted
	 * by parseJson2, and those rows count toward the remainder.
	 */
	private static final int COUNT_FOR_ONCE_RECEIVED_RSS_DATA = 200;// RSSデータ 一度に受信する件数
	//一度に追加表示する件数
	private static final int COUNT_FOR_ONCE_ADDING_DATA = 25;
	
	/**
	 * Form-POST endpoints that getMoreRoomItems chooses by tab and my-room segment. Every request
	 * also carries user_id and uuid, and every reply is parsed as JSON.
	 */
	public static final String URL_GET_MAIN_ROOM = "http://board.example/0004_dqx1/get_main_room.php";
	public static final String URL_GET_RSS = "http://board.example/0003_matome/get_latest.php";
	public static final String URL_GET_MY_MAIN_ROOM = "http://board.example/0004_dqx1/get_my_main_room.php";
	/**
	 * Endpoint for segment 1 of the my-room tab; its rows are parsed as CorresRoomItem.
	 */
	public static final String URL_GET_MY_CHAT_ROOM = "http://board.example/0004_dqx1/get_my_main_chat.php";
	/**
	 * Endpoint for segment 3 of the my-room tab. It is sent without a paging cursor, and its reply
	 * is a single object with three stamp values.
	 */
	public static final String URL_GET_MY_STAMP = "http://board.example/0004_dqx1/get_my_stamp.php";
	/**
	 * Endpoint for account removal. Its single-object reply only sets connectResult4.
	 */
	public static final String URL_QUIT_PROCESS = "http://board.example/0004_dqx1/quit_dqx.php";
	
	/**
	 * Endpoint for segment 2 of the my-room tab. Its rows carry a check_flag that the other
	 * segments' CorresRoomItem rows do not.
	 */
	public static final String URL_GET_MY_CORRES_ROOM = "http://board.example/0004_dqx1/get_my_corres_room.php";
	//デバイストークン更新用
	public static final String URL_MOD_DEVICE_TOKEN = "http://board.example/0004_dqx1/add_device_token.php";

	//各セグメント名を記述した記憶領域のポインタ
	private static final String[] mSettingArray = { "各種設定", "お知らせ", "共有", "お問い合わせ", "その他"};
	/**
	 * The order and length of these detail arrays fix the flat row positions that the settings
	 * click handler switches on. Each section header takes one position before its entries, so
	 * adding or removing an entry here shifts every later case number.
	 */
	private static final String[] mSettingDetailArray1 = { "ユーザー設定",  "連絡許可",  "通知許可", "ブロックリスト"};
	private static final String[] mSettingDetailArray2 = { "現在のバージョン", "更新情報", "障害情報", "公式ツイッター"};
	private static final String[] mSettingDetailArray3 = { "twitterで紹介する", "LINEで紹介する", "メールで紹介する", "その他ツールで紹介する", "レビューを書く"};
	private static final String[] mSettingDetailArray4 = { "お問い合わせ", "ご意見・ご感想", "バグ報告"};
	private static final String[] mSettingDetailArray5 = { "利用規約", "退会"};

	//デバイスのサイズ情報 横幅
	public static int WIDTH_FOR_DEVICE = 0;
	/**
	 * Screen sizes are public and static so other screens can read them. All stay 0 until
	 * getDeviceSize runs in onCreate.
	 */
	public static int HEIGHT_FOR_DEVICE = 0;// デバイス 縦幅
	public static int HEIGHT_FOR_ROW = 0;//行の高さ

	/**
	 * Set only from the fixed width table in getDeviceSize. On an unlisted width it holds
	 * WRAP_CONTENT.
	 */
	public static int HEIGHT_FOR_INPUTAREA = 0;//入力項目の高さ
	public static int HEIGHT_FOR_RANK_ROW = 0;//ランキング 行の高さ

	//フッタ－メニュー タブボタン用の幅許容値
	public static int SIZE_FOR_FOOTER_MENU_TAB_BUTTON_WIDTH = 0;
	//フッタ－メニュー タブボタン用の高さ許容値
	public static int SIZE_FOR_FOOTER_MENU_TAB_BUTTON_HEIGHT = 0;

	//フッタ－メニュー キーボードボタン用の幅許容値
	public static int SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_WIDTH = 0;
	//フッタ－メニュー キーボードボタン用の高さ許容値
	public static int SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_HEIGHT = 0;

	//送信ボタン用の幅許容値
	public static int SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH = 0;
	//送信ボタン用の高さ許容値
	public static int SIZE_FOR_FOOTER_MENU_SEND_BUTTON_HEIGHT = 0;

	// デバイス ヘッダーの高さ
	private static int HEIGHT_FOR_HEADER = 0;

	//共通のフォントのポインタ
	public static Typeface COMMON_FONT = null;
	/**
	 * Loaded from a bundled font asset in initializeFont. Every header label built here uses it,
	 * so it must be set before any setupHeaderMenu call.
	 */
	public static Typeface COMMON_FONT_B = null;

	/*
	 * フッタメニュー制御用コンポーネント
	 */
	//フッターメニュー各ボタンの画像ポインタ Off時
	private static final int[] mFooterMenuButtonImageOffArray = {
		R.drawable.bt_tab1_off, R.drawable.bt_tab2_off, R.drawable.bt_keyboard, R.drawable.bt_tab3_off, R.drawable.bt_tab4_off
	};

	//フッターメニュー各ボタンの画像ポインタ On時
	private static final int[] mFooterMenuButtonImageOnArray = {
		R.drawable.bt_tab1_on, R.drawable.bt_tab2_on, R.drawable.bt_keyboard, R.drawable.bt_tab3_on, R.drawable.bt_tab4_on
	};

	//メインタブ時のヘッダー下部サブメニュー各ボタンの画像ポインタ Off時
	private static final int[] mMainRoomSubMenuButtonImageOffArray = {
		R.drawable.room_btn01_off, R.drawable.room_btn02_off
	};

	//メインタブ時のヘッダー下部サブメニュー各ボタンの画像ポインタ On時
	private static final int[] mMainRoomSubMenuButtonImageOnArray = {
		R.drawable.room_btn01_on, R.drawable.room_btn02_on
	};

	//マイルームタブ時のヘッダー下部サブメニュー各ボタンの画像ポインタ Off時
	private static final int[] mMyRoomSubMenuButtonImageOffArray = {
		R.drawable.myroom_btn01_off, R.drawable.myroom_btn02_off, R.drawable.myroom_btn03_off
	};

	//マイルームタブ時のヘッダー下部サブメニュー各ボタンの画像ポインタ On時
	private static final int[] mMyRoomSubMenuButtonImageOnArray = {
		R.drawable.myroom_btn01_on, R.drawable.myroom_btn02_on, R.drawable.myroom_btn03_on
	};

	// サブメニューのセグのセレクト位置
	public int mSelectedSegmentForMyRoomView = 0;

	//インタースティシャル表示用
	private FluctInterstitial interstitial;
	/**
	 * Receives status callbacks from the interstitial ad created in onCreate; it takes no action
	 * on any status.
	 */
	private final FluctInterstitial.FluctInterstitialCallback interstitialCallback = new InterstitialCallback();

	/*
	 * 内部処理用コンポーネント
	 */
	// プリファレンス用
	private SharedPreferences pref;

	// ローディング表示用オブジェクトのインスタンス
	ProgressBarAnimation mLoadingAnimationView;

	/*
	 * リストビュー１用の各変数（全体に渡って使う）
	 */
	//mHandler1 : ハンドラのインスタンス
	public Handler mHandler1;
	/**
	 * Only modDeviceToken writes this field. getMoreRoomItems declares a local variable with the
	 * same name and does not touch it.
	 */
	public HttpPost mHttpPost;
	/**
	 * The board adapter wraps mRoomItems itself. Both are replaced together on refresh so the
	 * adapter always shows the list that the fetch code appends to.
	 */
	public RoomItemAdapter mAdapter1;
	public MyRoomItemAdapter mAdapter3;
	/**
	 * Rows currently shown on the board list. Fetched rows wait in mStackRoomItems and are copied
	 * here 25 at a time.
	 */
	public ArrayList<RoomItem> mRoomItems;
	/**
	 * Holds RoomItem objects in segment 0 and CorresRoomItem objects in segments 1 and 2. Every
	 * cast out of this list depends on mSelectedSegmentForMyRoomView matching the rows that were
	 * loaded.
	 */
	public ArrayList<Object> mMyRoomItems;

	// プルダウン
	public PullToRefreshListView mListView1 = null;
	//mLastTime : 最後尾データのPK：時間
	public String mLastTime1 = null;
	//mLastNumber : 最後尾データのPK：発言ナンバー
	public int mLastNumber1 = 0;
	/* isLoading1 : 次ページ情報読み込み中にtrue */
	public Boolean isLoading1 = false;
	//データ通信の結果フラグ
	public String connectResult1 = null;
	//更新処理時trueとする
	public Boolean isRefresh1 = false;

	// リストの上部領域
	public LinearLayout mLinearLayoutForHeaderMenuCenter1 = null;

	//ヘッダーメニュー部左領域
	public LinearLayout mLinearLayoutForHeaderMenuLeft1 = null;

	//ヘッダーメニュー部右領域
	public LinearLayout mLinearLayoutForHeaderMenuRight1 = null;
	public LinearLayout mLinearLayoutForHeaderMenuCenterDummy1 = null;
	public LinearLayout mLinearLayoutForHeaderMenuRight1_2 = null;
	public LinearLayout mLinearLayoutForHeaderMenuRight2_2 = null;
	/**
	 * Rewritten every second by updateGameTime through the timer. The timer must not start before
	 * this view and dqTimeImage exist.
	 */
	public TextView dqTimeText;
	public ImageView dqTimeImage;

	//isBottom1 : リストスクロールが最下部まで行ったときにtrueにする
	public Boolean isBottom1 = false;

	//一次保存用のスタックデータ
	public ArrayList<RoomItem> mStackRoomItems = new ArrayList<RoomItem>();

	//ゲーム内時間の表示更新用タイマー
	private timerForTimer loopEngineForTimer = new timerForTimer();

	/*
	 * リストビュー２用の各変数（全体に渡って使う）
	 */
	//mHandler2 : ハンドラのインスタンス
	public Handler mHandler2;
	public RssItemAdapter mAdapter2;
	public ArrayList<RssItem> mRssItems;

	//一次保存用のスタックデータ
	public ArrayList<RssItem> mStackRssItems = new ArrayList<RssItem>();

	// プルダウン
	public PullToRefreshListView mListView2 = null;
	//mLastTime : 最後尾データのPK：時間
	public String mLastTime2 = null;
	//mLastNumber : 最後尾データのPK：発言ナンバー
	public int mLastNumber2 = 0;
	//Tab2の初回起動時のフラグ チェックしてtrueにするだけ
	public boolean mTab2FirstBootFlag = false;
	/* isLoading2 : 次ページ情報読み込み中にtrue */
	public Boolean isLoading2 = false;
	//データ通信の結果フラグ
	public String connectResult2 = null;
	//更新処理時trueとする
	public Boolean isRefresh2 = false;

	// リストの上部領域
	public LinearLayout mLinearLayoutForHeaderMenuCenter2 = null;

	//ヘッダーメニュー部左領域
	public LinearLayout mLinearLayoutForHeaderMenuLeft2 = null;

	//ヘッダーメニュー部右領域
	public LinearLayout mLinearLayoutForHeaderMenuRight2 = null;

	//isBottom2 : リストスクロールが最下部まで行ったときにtrueにする
	public Boolean isBottom2 = false;

	/*
	 * リストビュー３用の各変数（全体に渡って使う）
	 */
	//mHandler3 : ハンドラのインスタンス
	public Handler mHandler3;
	//mListView3 : マイルームタブのリストビューのインスタンス
	public PullToRefreshListView mListView3 = null;
	//mLastTime3 : 最後尾データのPK：時間
	public String mLastTime3 = null;
	//mLastNumber3 : 最後尾データのPK：発言ナンバー
	public int mLastNumber3 = 0;
	//Tab3の初回起動時のフラグ
	public boolean mTab3FirstBootFlag = false;
	/* isLoading3 : 次ページ情報読み込み中にtrue */
	public Boolean isLoading3 = false;
	//データ通信の結果フラグ
	public String connectResult3 = null;
	//更新処理時trueとする
	public Boolean isRefresh3 = false;

	// リストの上部領域
	public LinearLayout mLinearLayoutForHeaderMenuCenter3 = null;

	//ヘッダーメニュー部左領域
	public LinearLayout mLinearLayoutForHeaderMenuLeft3 = null;

	//ヘッダーメニュー部右領域
	public LinearLayout mLinearLayoutForHeaderMenuRight3 = null;

	//isBottom3 : リストスクロールが最下部まで行ったときにtrueにする
	public Boolean isBottom3 = false;
	/**
	 * Filled by parseJson3 only when the stamp segment reply has result 1.
	 */
	public RankItem mCurrentRankItem;
	public RankItem mSavedRankItem;

	//一次保存用のスタックデータ
	public ArrayList<Object> mStackMyRoomItems = new ArrayList<Object>();

	//mFirstBootFlag : アプリ起動時、最初のmAdapter1の読み込み後、falseとする
	private Boolean mFirstBootFlag = true;

	//デバイストークン更新用ハンドラ
	public Handler mHandler5;

	//mTab4FirstBootFlag : Tab4の初回起動時のフラグ
	public boolean mTab4FirstBootFlag = false;

	/*
	 * リストビュー４用配列（全体でこのスコープでのみ使う）
	 */
	//mHandler4 : ハンドラのインスタンス
	public Handler mHandler4;
	/**
	 * Flat settings rows: each SectionItem header is followed by its EntryItem rows, so click
	 * positions count the headers too.
	 */
	public ArrayList<MultiPurposeItem> items = null;
	public ListView mListView4 = null;
	/**
	 * Result code of the account removal request. getMoreRoomItems sets it to "0" first, and
	 * parseJson4 overwrites it with the server value.
	 */
	public String connectResult4 = null;

	//掲示板の検索オプション使用時にtrue
	public Boolean searchOptionFlag = false;

	//低負荷スクロール実装のための変数群
	private int mSelectedIndex = 0;
	/**
	 * Tab whose footer image is lit. The footer click handler dims this one when another tab is
	 * chosen, then stores the new index.
	 */
	private int mLastSelectedIndex = 0;
	public float mScrolledPosition = 0;
	public float mSavedScrollPosition = 0;
	/**
	 * How far the board header is currently pushed up, in pixels. goUpHeaderForScrolling and
	 * goDownHeaderForScrolling keep it between 0 and HEIGHT_FOR_HEADER.
	 */
	private float mScrollPositionDiff = 0;

	/*
	 * 【onCreate】 起動時に呼び出されるメソッド
	 * 
	 * 引数：savedInstanceState //前回の状態を持つメモリのinstance
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the platform rejects window features requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		//インタースティシャル広告
		interstitial = new FluctInterstitial(getApplicationContext(), "YOUR_FLUCT_MEDIA_ID");
		interstitial.setFluctInterstitialCallback(interstitialCallback);
		interstitial.showIntersitialAd();

		// Preferences are loaded first because initialize, the UUID check and every request read
		// pref. The calls below then need this order: the bold font before any header text uses
		// it, device size before the footer buttons are sized from it, and setupListView1 before
		// requestMoreRoomItems1. That last step creates mHandler1 and mRoomItems, which the
		// request posts to and fills.
		pref = getSharedPreferences("FUNCTION", MODE_PRIVATE);

		//端末ごとのUUIDを最初の通信の前に作る
		if (pref.getString("UUID", "").equals("")) {
			// The UUID is created once and stored, so every later request sends the same uuid
			// value. requestQuitProcess removes it, and the next onCreate then creates a new one.
			pref.edit().putString("UUID", UUID.randomUUID().toString()).commit();
		}

		//ローディング表示のオブジェクト生成
		mLoadingAnimationView = new ProgressBarAnimation(this);

		//フォントの指定処理
		initializeFont();

		//各種変数値の初期化
		initialize();

		//タイムスタンプの初期化
		initializeDate1();

		//デバイスのサイズ情報を記憶
		getDeviceSize();

		//ヘッダーメニューの生成
		setupHeaderMenu1();

		//リストビューのセットアップ
		setupListView1();

		//フッターメニューの生成
		setupFooterMenu();

		/*
		 * デバイストークンを更新する Start
		 */
		if(pref.getBoolean("PRE_DEVICE_TOKEN_FLAG", false)){
			// Defaults the code to failure. parseJsonForDeviceToken overwrites it only when a
			// reply parses, and getMoreRoomItems resets it again before the board fetch.
			connectResult1 = "0";

			mHandler5 = null;
			// Created on the main thread, so the runnable posted to it runs on the main thread
			// after the worker finishes.
			mHandler5 = new Handler();
			if(isConnected(getApplicationContext())){
				// The token update runs on a worker thread because it blocks on the network. The
				// board fetch is posted only after it returns, so the two requests never overlap.
				new Thread(new Runnable() {
					public void run() {
						modDeviceToken();

						mHandler5.post(new Runnable() {
							public void run() {
								//ルームデータのロジック
								requestMoreRoomItems1();
							}
						});
					}
				}).start();

			}else{
				// Offline: the token update is skipped, and the board request shows the no-network
				// toast itself.
				requestMoreRoomItems1();
			}
		}else{
			// Without a pending device token the board fetch starts at once.
			requestMoreRoomItems1();
		}
		/*
		 * デバイストークンを更新する End
		 */

		//アプリウォールのパラメータをセット
		ImobileSdkAd.registerSpotFullScreen(this, "YOUR_PUBLISHER_ID", "YOUR_MEDIA_ID", "YOUR_SPOT_ID");
		// ImobileSdkAdの開始
		ImobileSdkAd.start("YOUR_SPOT_ID");
	}

	/*
	 * デバイストークンを更新する Start
	 */
	public void modDeviceToken() {
		// Runs on a worker thread and blocks. Posts the user id and the pending device token as
		// UTF-8 form data. A 200 reply body goes to parseJsonForDeviceToken; a 404 or any other
		// status throws IOException, which is logged and leaves result as an empty string.
		mHttpPost = null;

		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		DefaultHttpClient httpClient = new DefaultHttpClient();

		mHttpPost = new HttpPost(URL_MOD_DEVICE_TOKEN);

		//引数を登録
		post_params.add(new BasicNameValuePair("user_id", pref.getString("USER_ID", "")));
		// Sends PRE_DEVICE_TOKEN. DEVICE_TOKEN is replaced only when the server answers result 1.
		post_params.add(new BasicNameValuePair("device_token", pref.getString("PRE_DEVICE_TOKEN", "")));

		String result = "";

		try {
			mHttpPost.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));

			//Post送信
			result = httpClient.execute(mHttpPost, new ResponseHandler<String>() {
				public String handleResponse(HttpResponse response)
						throws ClientProtocolException, IOException {

					switch (response.getStatusLine().getStatusCode()) {
					case HttpStatus.SC_OK:
						return EntityUtils.toString(response.getEntity(), "UTF-8");
					case HttpStatus.SC_NOT_FOUND:
						throw new IOException("データないよ！");

					default:
						throw new IOException("なんか通信エラーでた");
					}

				}
			});
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The finally block shuts down the client and always calls the parser, even after a
			// failed request, when result is still empty.
			httpClient.getConnectionManager().shutdown();

			try {
				parseJsonForDeviceToken(result);

			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Releases the request after the client has shut down. The method's only outputs are
		// connectResult1 and the stored DEVICE_TOKEN.
		mHttpPost.abort();
	}

	public void parseJsonForDeviceToken(String jsonResult) throws IOException, JSONException {
		// The reply is a single JSON object, wrapped in brackets so it parses as a one-element
		// array. An empty reply becomes "[]" with length 0, so connectResult1 keeps the "0" set in
		// onCreate. Malformed text throws JSONException back to modDeviceToken, which logs it.
		JSONArray jsonArray = new JSONArray("[" + jsonResult + "]");

		if (jsonArray == null || jsonArray.length() == 0) {
		} else {
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			connectResult1 = jsonObject.getString("result");

			if(connectResult1.equals("1")){
				// DEVICE_TOKEN is the value later written into the inquiry mail body by sendMail.
				pref.edit().putString("DEVICE_TOKEN", jsonObject.getString("device_token")).commit();
			}
		}
	}
	/*
	 * デバイストークンを更新する End
	 */

	public void initialize() {
		//自分の部屋クローズ用フラグの初期化
		pref.edit().remove("CLOSEMYROOM_FLAG").commit();
		// These keys are read by onStart. Clearing them at launch stops values left over from an
		// earlier run from being applied to the freshly loaded lists.
		pref.edit().remove("CLOSEMYROOMID").commit();
		//ブロックリスト用フラグの初期化
		pref.edit().remove("BLOCKUSER_FLAG").commit();
		// BLOCKUSER_FLAG and BLOCKUSERLIST drive row removal in onStart's block-list branch.
		pref.edit().remove("BLOCKUSERLIST").commit();
		//掲示板メイン画面 検索オプション用データの初期化
		pref.edit().remove("SEARCHOPTION_FLAG").commit();
	}

	/*
	 * 【initializeFont】フォントの初期設定
	 * 
	 * 引数：無し
	 */
	public void initializeFont() {
		//アプリ上に置いてあるフォントファイルの使用
		COMMON_FONT = Typeface.DEFAULT;
		// Typeface.DEFAULT serves as the regular font; only the bold variant is read from assets.
		COMMON_FONT_B = Typeface.createFromAsset(getAssets(),"font/DFMaruGothicStd-W7.otf");

	}

	/*
	 * 【initializeDate1】スタック処理でホームタブを更新するタイムスタンプを現時点にセットする
	 * 
	 * 引数：無し
	 */
	public void initializeDate1() {
		// Paging cursor for the board. The first request sends the current local time with number
		// 0, and later pages replace both with the last shown row's values in modifyLastTime1.
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// 24-hour pattern in the device's default time zone.
		mLastTime1 = sdf.format(now);
		mLastNumber1 = 0;
	}

	/*
	 * 【initializeDate2】スタック処理でLatestタブを更新するタイムスタンプを現時点にセットする
	 * 
	 * 引数：無し
	 */
	public void initializeDate2() {
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// Same cursor reset for the latest-articles tab. The first RSS request sends this time
		// with last_id 0.
		mLastTime2 = sdf.format(now);
		mLastNumber2 = 0;
	}

	/*
	 * 【initializeDate3】スタック処理でマイルームタブを更新するタイムスタンプを現時点にセットする
	 * 
	 * 引数：無し
	 */
	public void initializeDate3() {
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// Same cursor reset for the my-room tab. Stamp segment requests do not send a cursor at
		// all.
		mLastTime3 = sdf.format(now);
		mLastNumber3 = 0;
	}

	/*
	 * 【getDeviceSize】端末のサイズ情報を取得しておく 主にレイアウトの支援を行う
	 * 
	 * 引数：なし
	 */
	public void getDeviceSize() {
		// Fills the static size fields that setupFooterMenu and other screens read. It must run
		// before any of them.
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();

		Point size = new Point();

		//getSize()使うときのSDKバージョン範囲を判定しておく
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2    ){
			WIDTH_FOR_DEVICE = disp.getWidth();
			HEIGHT_FOR_DEVICE = disp.getHeight();
		}else{
			disp.getSize(size);

			WIDTH_FOR_DEVICE = size.x;
			HEIGHT_FOR_DEVICE = size.y;
		}

		// Five footer slots share the width equally, the keyboard button included. For example,
		// 1080 / 5 = 216.
		SIZE_FOR_FOOTER_MENU_TAB_BUTTON_WIDTH = WIDTH_FOR_DEVICE / mFooterMenuButtonImageOffArray.length;//タブの総数で割る
		// Height is 62.5% of the width, with the multiplication done before the division to keep
		// precision: 216 * 625 = 135000, / 1000 = 135.
		SIZE_FOR_FOOTER_MENU_TAB_BUTTON_HEIGHT = SIZE_FOR_FOOTER_MENU_TAB_BUTTON_WIDTH * 625/1000;

		SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_WIDTH = SIZE_FOR_FOOTER_MENU_TAB_BUTTON_WIDTH;
		SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_HEIGHT = SIZE_FOR_FOOTER_MENU_TAB_BUTTON_HEIGHT;

		// Row, input-area, send-button and rank-row sizes come from a table keyed on the exact
		// pixel width; for example, a 1080-wide screen gets 366-pixel rows. An unlisted width such
		// as 1440 gets WRAP_CONTENT for the three heights and leaves both send-button sizes at
		// their previous values, which are 0 on the first run.
		if (WIDTH_FOR_DEVICE == 1200) {
			HEIGHT_FOR_ROW = 366;
			HEIGHT_FOR_INPUTAREA = 435;
			SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH = 195;
			SIZE_FOR_FOOTER_MENU_SEND_BUTTON_HEIGHT = 120;

			HEIGHT_FOR_RANK_ROW = 180;
		} else if (WIDTH_FOR_DEVICE == 1080) {
			HEIGHT_FOR_ROW = 366;
			HEIGHT_FOR_INPUTAREA = 435;
			SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH = 195;
			SIZE_FOR_FOOTER_MENU_SEND_BUTTON_HEIGHT = 120;

			HEIGHT_FOR_RANK_ROW = 180;
		} else if (WIDTH_FOR_DEVICE == 800) {
			HEIGHT_FOR_ROW = 244;
			HEIGHT_FOR_INPUTAREA = 290;
			SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH = 130;
			SIZE_FOR_FOOTER_MENU_SEND_BUTTON_HEIGHT = 80;

			HEIGHT_FOR_RANK_ROW = 120;
		} else if (WIDTH_FOR_DEVICE == 768) {
			HEIGHT_FOR_ROW = 244;
			HEIGHT_FOR_INPUTAREA = 290;
			SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH = 130;
			SIZE_FOR_FOOTER_MENU_SEND_BUTTON_HEIGHT = 80;

			HEIGHT_FOR_RANK_ROW = 120;
		} else if (WIDTH_FOR_DEVICE == 720) {
			HEIGHT_FOR_ROW = 244;
			HEIGHT_FOR_INPUTAREA = 290;
			SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH = 117;
			SIZE_FOR_FOOTER_MENU_SEND_BUTTON_HEIGHT = 72;

			HEIGHT_FOR_RANK_ROW = 120;
		} else if (WIDTH_FOR_DEVICE == 640) {
			HEIGHT_FOR_ROW = 183;
			HEIGHT_FOR_INPUTAREA = 218;
			SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH = 104;
			SIZE_FOR_FOOTER_MENU_SEND_BUTTON_HEIGHT = 64;

			HEIGHT_FOR_RANK_ROW = 90;
		} else if (WIDTH_FOR_DEVICE == 600) {
			HEIGHT_FOR_ROW = 196;
			HEIGHT_FOR_INPUTAREA = 232;
			SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH = 98;
			SIZE_FOR_FOOTER_MENU_SEND_BUTTON_HEIGHT = 60;

			HEIGHT_FOR_RANK_ROW = 96;
		} else if (WIDTH_FOR_DEVICE == 540) {
			HEIGHT_FOR_ROW = 183;
			HEIGHT_FOR_INPUTAREA = 218;
			SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH = 88;
			SIZE_FOR_FOOTER_MENU_SEND_BUTTON_HEIGHT = 54;

			HEIGHT_FOR_RANK_ROW = 90;
		} else if (WIDTH_FOR_DEVICE == 480) {
			HEIGHT_FOR_ROW = 173;
			HEIGHT_FOR_INPUTAREA = 181;
			SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH = 78;
			SIZE_FOR_FOOTER_MENU_SEND_BUTTON_HEIGHT = 48;

			HEIGHT_FOR_RANK_ROW = 45;
		} else if (WIDTH_FOR_DEVICE == 320) {
			HEIGHT_FOR_ROW = 92;
			HEIGHT_FOR_INPUTAREA = 109;
			SIZE_FOR_FOOTER_MENU_SEND_BUTTON_WIDTH = 52;
			SIZE_FOR_FOOTER_MENU_SEND_BUTTON_HEIGHT = 32;

			HEIGHT_FOR_RANK_ROW = 45;
		} else {
			// These fields then hold the negative layout sentinel rather than a pixel count.
			HEIGHT_FOR_ROW = LinearLayout.LayoutParams.WRAP_CONTENT;
			HEIGHT_FOR_INPUTAREA = LinearLayout.LayoutParams.WRAP_CONTENT;
			HEIGHT_FOR_RANK_ROW = LinearLayout.LayoutParams.WRAP_CONTENT;
		}

	}

	/*
	 * 【onWindowFocusChanged】 ウィンドウのフォーカスが変化したときに実行
	 * 
	 * 引数 hasFocus : 
	 * 
	 * マージン調整のため、ヘッダーメニュー部の高さをあらかじめ調べておく
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		LinearLayout tempLinearLayout = (LinearLayout) findViewById(R.id.menu_header_center1);
		// Read here because the header has a real height only after layout; in onCreate getHeight
		// would return 0. This runs on every focus change, gain or loss, and re-measures each
		// time.
		HEIGHT_FOR_HEADER = tempLinearLayout.getHeight();
	}

	/*
	 * 【setupHeaderMenu】ヘッダーメニューの生成
	 * 
	 * 引数：なし
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void setupHeaderMenu1() {
		//ビューのレイアウトを中央寄せで定義
		mLinearLayoutForHeaderMenuCenter1 = (LinearLayout) findViewById(R.id.menu_header_center1);
		mLinearLayoutForHeaderMenuCenter1.setBackgroundResource(R.drawable.header_rec);

		//テキストの設定
		TextView titleText = new TextView(this);
		titleText.setTextSize(20);
		titleText.setTypeface(COMMON_FONT_B);
		titleText.setTextColor(Color.parseColor("#F7EDDB"));
		titleText.setLines(1);
		titleText.setText("掲示板");
		mLinearLayoutForHeaderMenuCenter1.addView(titleText);

		//ビューのレイアウトを左寄せで定義
		mLinearLayoutForHeaderMenuLeft1 = (LinearLayout) findViewById(R.id.menu_header_left1);

		ImageView refreshImage = new ImageView(this);
		refreshImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		refreshImage.setAdjustViewBounds(true);
		refreshImage.setScaleType(ScaleType.FIT_CENTER);
		refreshImage.setBackgroundResource(R.drawable.refresh);

		refreshImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Drops all board rows and reloads from a cursor set to the current time.
				refreshForRoomItems();
			}
		});

		//位置調整
		MarginLayoutParams lp = (MarginLayoutParams) refreshImage.getLayoutParams();
		lp.setMargins(5, 0, 0, 0);
		mLinearLayoutForHeaderMenuLeft1.addView(refreshImage);

		//ビューのレイアウトを右寄せで定義
		mLinearLayoutForHeaderMenuRight1 = (LinearLayout) findViewById(R.id.menu_header_right1);
		mLinearLayoutForHeaderMenuCenterDummy1 = (LinearLayout) findViewById(R.id.menu_header_common);
		// The shared strip below the header gets its background here, once, during board setup.
		mLinearLayoutForHeaderMenuCenterDummy1.setBackgroundResource(R.drawable.header_dummy);

		//テキストの設定
		TextView dqTitleText = new TextView(this);
		dqTitleText.setTextSize(10);
		dqTitleText.setTypeface(COMMON_FONT_B);
		dqTitleText.setTextColor(Color.parseColor("#F7EDDB"));
		dqTitleText.setLines(1);
		dqTitleText.setText("ドラクエ時間");
		// Fixed label shown above the changing clock text in dqTimeText.
		mLinearLayoutForHeaderMenuRight1.addView(dqTitleText);

		mLinearLayoutForHeaderMenuRight1_2 = (LinearLayout) findViewById(R.id.menu_header_right1_2);

		dqTimeText = new TextView(this);
		dqTimeText.setTextSize(10);
		dqTimeText.setTypeface(COMMON_FONT_B);
		dqTimeText.setTextColor(Color.parseColor("#F7EDDB"));
		dqTimeText.setLines(1);
		mLinearLayoutForHeaderMenuRight1_2.addView(dqTimeText);

		mLinearLayoutForHeaderMenuRight2_2 = (LinearLayout) findViewById(R.id.menu_header_right4);
		mLinearLayoutForHeaderMenuRight2_2.setBackgroundResource(R.drawable.header_dummy);

		dqTimeImage = new ImageView(this);
		dqTimeImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		dqTimeImage.setAdjustViewBounds(true);
		dqTimeImage.setScaleType(ScaleType.FIT_CENTER);
		// Starts as the moon icon; updateGameTime switches between moon and sun on each tick.
		dqTimeImage.setImageResource(R.drawable.moon);

		//位置調整
		MarginLayoutParams lp2 = (MarginLayoutParams) dqTimeImage.getLayoutParams();
		lp2.setMargins(0, 0, 5, 0);
		mLinearLayoutForHeaderMenuRight2_2.addView(dqTimeImage);

		// Must come after dqTimeText and dqTimeImage are created, because start calls
		// updateGameTime right away on this thread.
		loopEngineForTimer.start();

		//セグサブダミー領域を設定
		LinearLayout linearLayoutForHeaderMenuSubDummy = (LinearLayout) findViewById(R.id.menu_header_sub_segment_dummy1);

		TextView dummyText = new TextView(this);
		dummyText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1));
		dummyText.setTextSize(17);
		dummyText.setTypeface(COMMON_FONT_B);
		dummyText.setTextColor(Color.parseColor("#F7EDDB"));
		dummyText.setLines(1);
		dummyText.setText(" ");// ダミーボタンを作成しておく
		dummyText.setGravity(Gravity.CENTER);
		dummyText.setBackgroundResource(R.drawable.bt_seg3_dum);
		// A blank, non-clickable cell with the dummy segment background fills the dummy
		// sub-segment row.
		dummyText.setClickable(false);

		// 位置調整
		MarginLayoutParams dummylp = (MarginLayoutParams) dummyText.getLayoutParams();

		dummylp.setMargins(0, 4, 0, 4);

		//サブメニューをheader内に入れる
		linearLayoutForHeaderMenuSubDummy.addView(dummyText);

		// セグ本体を設定
		LinearLayout linearLayoutForHeaderMenuSub = (LinearLayout) findViewById(R.id.menu_header_sub_segment1);

		//サブメニューの生成
		for (int i = 0;i < mMainRoomSubMenuButtonImageOffArray.length; i++) {
			ImageView subMenuImage = new ImageView(this);
			subMenuImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, 1));

			MarginLayoutParams lp5 = (MarginLayoutParams)subMenuImage.getLayoutParams();

			//画像の適用とマージンの設定
			switch (i) {
				case 0:
					subMenuImage.setImageResource(mMainRoomSubMenuButtonImageOnArray[0]);
					lp5.setMargins(8, 4, 0, 4);
					break;

				default:
					subMenuImage.setImageResource(mMainRoomSubMenuButtonImageOffArray[i]);
					lp5.setMargins(8, 4, 8, 4);
					break;
			}

			subMenuImage.setLayoutParams(lp5);

			// The index tag identifies the button inside the shared click listener and picks its
			// on and off images.
			subMenuImage.setTag(i);

			subMenuImage.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Dims every sibling except the tapped one, then lights the tapped one. The
					// parent is looked up again by id rather than captured.
					LinearLayout tempLinearLayout = (LinearLayout) findViewById(R.id.menu_header_sub_segment1);

					for (int j = 0;j < tempLinearLayout.getChildCount(); j++) {
						View child = tempLinearLayout.getChildAt(j);

						if((Integer) v.getTag() != j){
							((ImageView) child).setImageResource(mMainRoomSubMenuButtonImageOffArray[j]);
						}
					}

					((ImageView) v).setImageResource(
						mMainRoomSubMenuButtonImageOnArray[(Integer) v.getTag()]
					);

					// Tag 0 shows the unfiltered board: clearing searchOptionFlag before the
					// reload makes getMoreRoomItems send no filter fields. Tag 1 opens the search
					// screen, and filters take effect only when onStart later finds
					// SEARCHOPTION_FLAG set.
					if((Integer)  v.getTag() == 0){
						searchOptionFlag = false;
						refreshForRoomItems();
					}else{
						showSearchView();
					}
				}
			});

			//サブメニューをheader内に入れる
			linearLayoutForHeaderMenuSub.addView(subMenuImage);
		}
	}

	/**
	 * Maps wall-clock time onto a 72-minute game day in which each game hour lasts 3 real minutes.
	 * It sets the icon and a text giving the game hour and the minutes until the next day or night
	 * change.
	 */
	public void updateGameTime(){
        //現在日時を準備
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
		// Minutes since local midnight, 0 to 1439. Because 1440 = 20 * 72, the game day restarts
		// exactly at each midnight, with no drift.
		int min = hour * 60 + minute;

		//ゲーム内の1日は現実の72分、ゲーム内の1時間は現実の3分
		int realMinuteOfDqDay = min % 72;
		// Game hour 0 to 23. For example, at 10:30, 630 % 72 = 54 and 54 / 3 = 18.
		int dqHour = realMinuteOfDqDay / 3;

		// min % 72 is always 0 to 71, so exactly one branch matches. From 0 to 17 is night before
		// daybreak, from 18 to 53 is day, and from 54 to 71 is night again.
		if(realMinuteOfDqDay >= 0 && realMinuteOfDqDay < 18){
			dqTimeImage.setImageResource(R.drawable.moon);
			dqTimeText.setText(Integer.toString(dqHour) + "時 昼まで" + Integer.toString(18 - realMinuteOfDqDay) + "分");
		}else if(realMinuteOfDqDay >= 18 && realMinuteOfDqDay < 54){
			dqTimeImage.setImageResource(R.drawable.sun);
			dqTimeText.setText(Integer.toString(dqHour) + "時 夜まで" + Integer.toString(54 - realMinuteOfDqDay) + "分");
		}else if(realMinuteOfDqDay >= 54 && realMinuteOfDqDay < 72){
			dqTimeImage.setImageResource(R.drawable.moon);
			// Minutes left run to minute 18 of the next cycle, hence 90. At 10:30 the value 54
			// gives "18時 昼まで36分".
			dqTimeText.setText(Integer.toString(dqHour) + "時 昼まで" + Integer.toString(90 - realMinuteOfDqDay) + "分");
		}
	}

	/*
	 * 【showSearchView】検索画面を表示する
	 * 
	 * 引数：なし
	 */
	public void showSearchView() {
        // 新しいActivityを起動する
        Intent intent = new Intent(this, SearchActivity.class);
        // Opens the search screen with the slide-from-top transition used by the other modal
        // screens here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_none);
	}

	/*
	 * 【setupHeaderMenu2】ヘッダーメニューの生成
	 * 
	 * 引数：なし
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void setupHeaderMenu2() {
		//ビューのレイアウトを中央寄せで定義
		mLinearLayoutForHeaderMenuCenter2 = (LinearLayout) findViewById(R.id.menu_header_center2);
		// Latest-articles header, built only on the first switch to that tab.
		mLinearLayoutForHeaderMenuCenter2.setBackgroundResource(R.drawable.header_main);

		//テキストの設定
		TextView titleText = new TextView(this);
		titleText.setTextSize(20);
		titleText.setTypeface(COMMON_FONT_B);
		titleText.setTextColor(Color.parseColor("#F7EDDB"));
		titleText.setLines(1);
		titleText.setText("最新記事");
		mLinearLayoutForHeaderMenuCenter2.addView(titleText);

		//ビューのレイアウトを左寄せで定義
		mLinearLayoutForHeaderMenuLeft2 = (LinearLayout) findViewById(R.id.menu_header_left2);

		ImageView refreshImage = new ImageView(this);
		refreshImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		refreshImage.setAdjustViewBounds(true);
		refreshImage.setScaleType(ScaleType.FIT_CENTER);
		refreshImage.setBackgroundResource(R.drawable.refresh);

		refreshImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				refreshForRssItems();
			}
		});

		//位置調整
		MarginLayoutParams lp = (MarginLayoutParams) refreshImage.getLayoutParams();
		lp.setMargins(5, 0, 0, 0);
		mLinearLayoutForHeaderMenuLeft2.addView(refreshImage);

		//ビューのレイアウトを右寄せで定義
		mLinearLayoutForHeaderMenuRight2 = (LinearLayout) findViewById(R.id.menu_header_right2);

		ImageView wallImage = new ImageView(this);
		wallImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		wallImage.setAdjustViewBounds(true);
		wallImage.setScaleType(ScaleType.FIT_CENTER);

		//画像をランダムに選択
		Random ran = new Random();
		// nextInt(2) returns 0 or 1, so either wall button image is picked with equal chance each
		// time the header is built.
		int ransu = ran.nextInt(2);

		switch(ransu) {
		case 0:
			wallImage.setBackgroundResource(R.drawable.wall_btn01);
			break;
		case 1:
		default:
			wallImage.setBackgroundResource(R.drawable.wall_btn02);
			break;
		}

		// Opens the app-wall ad for the spot registered in onCreate.
		wallImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
            	/** アプリウォール表示 **/
            	ImobileSdkAd.showAd(MainActivity.this, "YOUR_SPOT_ID");
			}
		});

		//位置調整
		MarginLayoutParams lp1 = (MarginLayoutParams) wallImage.getLayoutParams();
		lp1.setMargins(0, 0, 5, 0);
		mLinearLayoutForHeaderMenuRight2.addView(wallImage);
	}

	/*
	 * 【setupHeaderMenu3】ヘッダーメニューの生成
	 * 
	 * 引数：なし
	 */
	public void setupHeaderMenu3() {
		//ビューのレイアウトを中央寄せで定義
		mLinearLayoutForHeaderMenuCenter3 = (LinearLayout) findViewById(R.id.menu_header_center3);
		// My-room header, built on the first visit to that tab. Its sub-segment buttons choose
		// which my-room list is loaded.
		mLinearLayoutForHeaderMenuCenter3.setBackgroundResource(R.drawable.header_main);

		//テキストの設定
		TextView titleText = new TextView(this);
		titleText.setTextSize(20);
		titleText.setTypeface(COMMON_FONT_B);
		titleText.setTextColor(Color.parseColor("#F7EDDB"));
		titleText.setLines(1);
		titleText.setText("自分の部屋");
		mLinearLayoutForHeaderMenuCenter3.addView(titleText);

		//ビューのレイアウトを左寄せで定義
		mLinearLayoutForHeaderMenuLeft3 = (LinearLayout) findViewById(R.id.menu_header_left3);

		ImageView refreshImage = new ImageView(this);
		refreshImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		refreshImage.setAdjustViewBounds(true);
		refreshImage.setScaleType(ScaleType.FIT_CENTER);
		refreshImage.setBackgroundResource(R.drawable.refresh);

		refreshImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				refreshForMyRoomItems();
			}
		});

		//位置調整
		MarginLayoutParams lp = (MarginLayoutParams) refreshImage.getLayoutParams();
		lp.setMargins(5, 0, 0, 0);
		mLinearLayoutForHeaderMenuLeft3.addView(refreshImage);

		//ビューのレイアウトを右寄せで定義
		mLinearLayoutForHeaderMenuRight3 = (LinearLayout) findViewById(R.id.menu_header_right3);
		ImageView wallImage = new ImageView(this);
		wallImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		wallImage.setAdjustViewBounds(true);
		wallImage.setScaleType(ScaleType.FIT_CENTER);

		//イメージをランダムに選択
		Random ran = new Random();
		int ransu = ran.nextInt(2);

		switch(ransu) {
		case 0:
			wallImage.setBackgroundResource(R.drawable.wall_btn01);
			break;
		case 1:
		default:
			wallImage.setBackgroundResource(R.drawable.wall_btn02);
			break;
		}

		wallImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
            	/** アプリウォール表示 **/
            	ImobileSdkAd.showAd(MainActivity.this, "YOUR_SPOT_ID");
			}
		});

		//位置調整
		MarginLayoutParams lp1 = (MarginLayoutParams) wallImage.getLayoutParams();
		lp1.setMargins(0, 0, 5, 0);
		mLinearLayoutForHeaderMenuRight3.addView(wallImage);

		//セグサブダミー領域を設定
		LinearLayout linearLayoutForHeaderMenuSubDummy = (LinearLayout) findViewById(R.id.menu_header_sub_segment_dummy3);

		TextView dummyText = new TextView(this);
		dummyText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1));
		dummyText.setTextSize(17);
		dummyText.setTypeface(COMMON_FONT_B);
		dummyText.setTextColor(Color.parseColor("#F7EDDB"));
		dummyText.setLines(1);
		dummyText.setText(" ");// ダミーボタンを作成しておく
		dummyText.setGravity(Gravity.CENTER);
		dummyText.setBackgroundResource(R.drawable.bt_seg3_dum);
		dummyText.setClickable(false);

		// 位置調整
		MarginLayoutParams dummylp = (MarginLayoutParams) dummyText.getLayoutParams();

		dummylp.setMargins(0, 4, 0, 4);

		//サブメニューをheader内に入れる
		linearLayoutForHeaderMenuSubDummy.addView(dummyText);

		// セグ本体を設定
		LinearLayout linearLayoutForHeaderMenuSub = (LinearLayout) findViewById(R.id.menu_header_sub_segment3);

		//サブメニューの生成
		for (int i = 0;i < mMyRoomSubMenuButtonImageOffArray.length; i++) {
			ImageView subMenuImage = new ImageView(this);
			subMenuImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, 1));

			MarginLayoutParams lp5 = (MarginLayoutParams)subMenuImage.getLayoutParams();

			//画像の適用とマージンの設定
			switch (i) {
				case 0:
					// Segment 0 starts lit. When PUSH_FOR_MYCHATROOM is set, the lit image with
					// the new mark is used instead.
					if(pref.getBoolean("PUSH_FOR_MYCHATROOM", false) ) {
						subMenuImage.setImageResource(R.drawable.myroom_btn01_on_new);
					}else{
						subMenuImage.setImageResource(mMyRoomSubMenuButtonImageOnArray[0]);
					}

					lp5.setMargins(8, 4, 0, 4);
					break;
				case 1:
					subMenuImage.setImageResource(mMyRoomSubMenuButtonImageOffArray[1]);
					lp5.setMargins(8, 4, 0, 4);
					break;
				case 2:
					// Segment 2 starts dimmed, using the new-mark variant while
					// PUSH_FOR_MYCORRESROOM is set.
					if(pref.getBoolean("PUSH_FOR_MYCORRESROOM", false) ) {
						subMenuImage.setImageResource(R.drawable.myroom_btn03_off_new);
					}else{
						subMenuImage.setImageResource(mMyRoomSubMenuButtonImageOffArray[2]);
					}
					lp5.setMargins(8, 4, 8, 4);
					break;
				default:
					break;
			}

			subMenuImage.setLayoutParams(lp5);

			subMenuImage.setTag(i);

			// On a tap: dim the other buttons, clear the tapped segment's push flag, light the
			// tapped button, store the segment and reload. The segment must be stored before the
			// reload, because getMoreRoomItems and parseJson3 read it to pick the endpoint and row
			// type.
			subMenuImage.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					LinearLayout tempLinearLayout = (LinearLayout) findViewById(R.id.menu_header_sub_segment3);

					for (int j = 0;j < tempLinearLayout.getChildCount(); j++) {
						View child = tempLinearLayout.getChildAt(j);

						// Dimmed buttons 0 and 2 keep their new-mark images while their push flags
						// are still set.
						if((Integer) v.getTag() != j ){
							if( j == 0){
								if(pref.getBoolean("PUSH_FOR_MYCHATROOM", false) ) {
									((ImageView) child).setImageResource(R.drawable.myroom_btn01_off_new);
								}else{
									((ImageView) child).setImageResource(mMyRoomSubMenuButtonImageOffArray[0]);
								}
							}else if( j == 2){
								if(pref.getBoolean("PUSH_FOR_MYCORRESROOM", false) ) {
									((ImageView) child).setImageResource(R.drawable.myroom_btn03_off_new);
								}else{
									((ImageView) child).setImageResource(mMyRoomSubMenuButtonImageOffArray[2]);
								}
							}else{
								((ImageView) child).setImageResource(mMyRoomSubMenuButtonImageOffArray[j]);
							}
						}
					}

					// Opening segment 0 or 2 clears its push flag, so the next time the button is
					// dimmed it shows the plain image.
					if((Integer) v.getTag() == 0){
						if(pref.getBoolean("PUSH_FOR_MYCHATROOM", false) ) {
							pref.edit().putBoolean("PUSH_FOR_MYCHATROOM", false).commit();
						}
					}

					if((Integer) v.getTag() == 2){
						if(pref.getBoolean("PUSH_FOR_MYCORRESROOM", false) ) {
							pref.edit().putBoolean("PUSH_FOR_MYCORRESROOM", false).commit();
						}
					}

					((ImageView) v).setImageResource(
						mMyRoomSubMenuButtonImageOnArray[(Integer) v.getTag()]
					);

					// Also decides how the item click handler casts rows and which screen it
					// opens.
					mSelectedSegmentForMyRoomView = (Integer) v.getTag();

					refreshForMyRoomItems();
				}
			});

			//サブメニューをheader内に入れる
			linearLayoutForHeaderMenuSub.addView(subMenuImage);
		}
	}

	/*
	 * 【setupHeaderMenu4】ヘッダーメニューの生成
	 * 
	 * 引数：なし
	 */
	public void setupHeaderMenu4() {
		//ビューのレイアウトを中央寄せで定義
		LinearLayout mLinearLayoutForHeaderMenuCenter4 = (LinearLayout) findViewById(R.id.menu_header_center4);
		// Settings header: a title only, with no refresh or segment buttons.
		mLinearLayoutForHeaderMenuCenter4.setBackgroundResource(R.drawable.header_main);

		//テキストの設定
		TextView titleText = new TextView(this);
		titleText.setTextSize(20);
		titleText.setTypeface(COMMON_FONT_B);
		titleText.setTextColor(Color.parseColor("#F7EDDB"));
		titleText.setLines(1);
		titleText.setText("設定");
		mLinearLayoutForHeaderMenuCenter4.addView(titleText);
	}

	/*
	 * 【setupListView】リストビューのセットアップ
	 * 
	 * 引数：なし
	 */
	public void setupListView1() {
		// mHandler1 is created on the main thread here, so the request code can post UI updates to
		// it from worker threads.
		mHandler1 = new Handler();
		// ArrayList(リスト)を生成
		mRoomItems = new ArrayList<RoomItem>();

		// アダプタを定義
		mAdapter1 = new RoomItemAdapter(this, mRoomItems);

		// リストビューのアダプタに先ほど作成したアダプタを登録
		mListView1 = (PullToRefreshListView) findViewById(R.id.listview1);
		// The adapter wraps mRoomItems directly, so rows added to that list appear after
		// notifyDataSetChanged.
		mListView1.setAdapter(mAdapter1);

		//リストビューアイテムのタップリスナー
		mListView1.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions from 1 upward are shifted down by one to index mRoomItems. Position 0
				// also maps to index 0, so positions 0 and 1 both open the first row.
				int adjustPositionForPullToRefreshListView = position;

				if(position < 1){

				}else{
					adjustPositionForPullToRefreshListView = position - 1;
				}

				// The whole RoomItem is passed to the chat screen as the ROOMITEM extra.
				RoomItem thisRoomItem = mRoomItems.get(adjustPositionForPullToRefreshListView);

				// 遷移先Activityのインテントオブジェクトを作成
				Intent intent = new Intent(MainActivity.this, MainChatActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("ROOMITEM", thisRoomItem);

				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_none);
			}
		});

		// リストのプルダウン項目
		mListView1.setOnRefreshListener(new com.markupartist.android.widget.PullToRefreshListView.OnRefreshListener() {

			// Pull-to-refresh reloads the same way as the header refresh icon.
			public void onRefresh() {
				//更新処理
				refreshForRoomItems();
			}
		});

		//スクロール処理
		mListView1.setOnScrollListener(new OnScrollListener() {

			//スクロール中の処理
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				if (isLoading1) {

				}
			}

			//リストスクロール中に呼ばれる
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// A load is triggered when the last row is on screen, for example firstVisibleItem
				// 18 with 8 visible and totalItemCount 26. It never triggers while a load is
				// running or the list is empty.
				if (!isLoading1) {
					if (totalItemCount != 0
							&& (totalItemCount == firstVisibleItem + visibleItemCount)) {
						if (mRoomItems.size() > 0) {

							// isBottom1 lets each arrival at the end trigger one load. It is
							// cleared as soon as the last row leaves the screen.
							if (!isBottom1) {
								isBottom1 = true;
								// startLoadingNext picks the tab to page from mSelectedIndex, not
								// from the list that scrolled.
								startLoadingNext();

							}
						}

					} else {
						isBottom1 = false;
					}
				}

			}
		});
	}

	public void setupListView2() {
		// Same wiring as setupListView1, for the latest-articles list. It is called once, from
		// switchDisplay, on the first visit.
		mHandler2 = new Handler();
		// ArrayList(リスト)を生成
		mRssItems = new ArrayList<RssItem>();

		// アダプタを定義
		mAdapter2 = new RssItemAdapter(this, mRssItems);

		// リストビューのアダプタに先ほど作成したアダプタを登録
		mListView2 = (PullToRefreshListView) findViewById(R.id.listview2);
		mListView2.setAdapter(mAdapter2);

		mListView2.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				int adjustPositionForPullToRefreshListView = position;

				if(position < 1){

				}else{
					adjustPositionForPullToRefreshListView = position - 1;
				}

				RssItem thisRssItem = mRssItems
						.get(adjustPositionForPullToRefreshListView);

				// 遷移先Activityのインテントオブジェクトを作成
				Intent intent = new Intent(MainActivity.this, ItemDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// The detail screen gets separate string extras rather than the RssItem itself.
				intent.putExtra("ID", thisRssItem.getNewsId());
				intent.putExtra("TITLE", thisRssItem.getTitle());
				intent.putExtra("NAME", thisRssItem.getName());
				intent.putExtra("LINK", thisRssItem.getLink());
				intent.putExtra("DATE", thisRssItem.getDateAndTime());

				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_none);
			}
		});

		// リストのプルダウン項目
		mListView2.setOnRefreshListener(new com.markupartist.android.widget.PullToRefreshListView.OnRefreshListener() {

			public void onRefresh() {
				//更新処理
				refreshForRssItems();
			}
		});

		//スクロール処理
		mListView2.setOnScrollListener(new OnScrollListener() {

			//スクロール中の処理
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				if (isLoading2) {

				}
			}

			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (!isLoading2) {
					if (totalItemCount != 0
							&& (totalItemCount == firstVisibleItem + visibleItemCount)) {
						if (mRssItems.size() > 0) {

							if (!isBottom2) {
								isBottom2 = true;
								startLoadingNext();

							}
						}

					} else {
						isBottom2 = false;
					}
				}

			}
		});
	}

	/*
	 * 【setupListView】リストビューのセットアップ
	 * 
	 * 引数：なし
	 */
	public void setupListView3() {
		// Created on the first visit to the my-room tab. requestMoreRoomItems3 posts to this
		// handler, so this must run before the first request.
		mHandler3 = new Handler();

		// ArrayList(リスト)を生成
		mMyRoomItems = new ArrayList<Object>();

		// アダプタを定義
		mAdapter3 = new MyRoomItemAdapter(this, mMyRoomItems);

		// リストビューのアダプタに先ほど作成したアダプタを登録
		mListView3 = (PullToRefreshListView) findViewById(R.id.listview3);

		mListView3.setAdapter(mAdapter3);

		//リストビューアイテムのタップリスナー
		mListView3.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int adjustPositionForPullToRefreshListView = position;

				if(position < 1){

				}else{
					adjustPositionForPullToRefreshListView = position - 1;
				}

				// The segment stored by the sub-segment buttons decides the row type to cast to
				// and the screen to open.
				if( mSelectedSegmentForMyRoomView == 0 ){
					RoomItem thisRoomItem = (RoomItem) mMyRoomItems.get(adjustPositionForPullToRefreshListView);

				 	// 次画面へ
					
					RoomItem roomItemPointer = (RoomItem)mMyRoomItems.get(adjustPositionForPullToRefreshListView);

					// Sets the row's check flag locally before opening it, and redraws the list so
					// the adapter can reflect the change.
					if(roomItemPointer.getCheckFlag() != true){
						roomItemPointer.setCheckFlag(true);
						mListView3.invalidateViews();
					}


					Intent intent = new Intent(MainActivity.this, MainChatActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.putExtra("ROOMITEM", thisRoomItem);

					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_none);
				}else if(mSelectedSegmentForMyRoomView ==  1 ){
					CorresRoomItem thisCorresRoomItem = (CorresRoomItem) mMyRoomItems.get(adjustPositionForPullToRefreshListView);

				 	// 次画面へ
					Intent intent = new Intent(MainActivity.this, MainChatActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.putExtra("MYCHATROOMITEM", thisCorresRoomItem);

					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_none);
				}else 	if( mSelectedSegmentForMyRoomView ==  2 ){
					CorresRoomItem thisCorresRoomItem = (CorresRoomItem) mMyRoomItems.get(adjustPositionForPullToRefreshListView);

					CorresRoomItem roomItemPointer = (CorresRoomItem)mMyRoomItems.get(adjustPositionForPullToRefreshListView);

					if(roomItemPointer.getCheckFlag() != true){
						roomItemPointer.setCheckFlag(true);
						mListView3.invalidateViews();
					}


				 	// 次画面へ
					Intent intent = new Intent(MainActivity.this, CorresChatActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

					intent.putExtra("CORRESROOMID", thisCorresRoomItem.getRoomId());
					intent.putExtra("MAINUSERID", thisCorresRoomItem.getMainUserId());

					// The other party is the sender when the stored USER_ID is the recipient, and
					// the recipient otherwise. For example, a row from A to B, read while logged
					// in as B, sends TOUSERID A.
					if(thisCorresRoomItem.getToUserId().equals(pref.getString("USER_ID", ""))) {//自分が宛先の場合は送信者を相手とする
						intent.putExtra("TOUSERID", thisCorresRoomItem.getFromUserId());
					}else{
						intent.putExtra("TOUSERID", thisCorresRoomItem.getToUserId());
					}

					intent.putExtra("MAINROOMID", thisCorresRoomItem.getMainRoomId());

					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_none);
				}
			}
		});

		// リストのプルダウン項目
		mListView3.setOnRefreshListener(new com.markupartist.android.widget.PullToRefreshListView.OnRefreshListener() {

			public void onRefresh() {
				//更新処理
				refreshForMyRoomItems();
			}
		});

		//スクロール処理
		mListView3.setOnScrollListener(new OnScrollListener() {

			//スクロール中の処理
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				if (isLoading3) {

				}
			}

			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (!isLoading3) {
					if (totalItemCount != 0
							&& (totalItemCount == firstVisibleItem + visibleItemCount)) {
						if (mMyRoomItems.size() > 0) {

							if (!isBottom3) {
								isBottom3 = true;
								startLoadingNext();
							}
						}

					} else {
						isBottom3 = false;
					}
				}
			}
		});
	}

	/*
	 * 【setupListView】リストビューのセットアップ
	 * 
	 * 引数：なし
	 */
	public void setupListView4() {
		// mHandler4 is created here, so requestQuitProcess works only after the settings tab has
		// been set up. Within this class, the quit entry of this list is its only caller.
		mHandler4 = new Handler();

		mListView4 = (ListView) findViewById(R.id.listview4);

		 items = new ArrayList<MultiPurposeItem>();

		 // Flattens the sections: for each name, one SectionItem followed by that section's
		 // entries, each with an empty second text.
		 for(int i = 0; i < mSettingArray.length; i++){
			 items.add(new SectionItem(mSettingArray[i]));

			 //セクションごとの詳細情報
			 switch(i){
			 case 0:
				 for(int j = 0; j < mSettingDetailArray1.length; j++) {
					 items.add(new EntryItem(mSettingDetailArray1[j], ""));
				 }
				break;
			 case 1:
				 for(int j = 0; j < mSettingDetailArray2.length; j++) {
					 items.add(new EntryItem(mSettingDetailArray2[j], ""));
				 }
			    break;
			 case 2:
				 for(int j = 0; j < mSettingDetailArray3.length; j++) {
					 items.add(new EntryItem(mSettingDetailArray3[j], ""));
				 }
				 break;
			 case 3:
				 for(int j = 0; j < mSettingDetailArray4.length; j++) {
					 items.add(new EntryItem(mSettingDetailArray4[j], ""));
				 }
				break;
			 case 4:
				 for(int j = 0; j < mSettingDetailArray5.length; j++) {
					 items.add(new EntryItem(mSettingDetailArray5[j], ""));
				 }
				 break;
			 default:
				break;
			 }
		 }

		 // The adapter is created once and never replaced; the settings rows are fixed.
		 SettingEntryAdapter adapter = new SettingEntryAdapter(this, items);
		 mListView4.setAdapter(adapter);

		 mListView4.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Intent intent;

					// Positions include the section headers: 0 header, 1-4 first section, 5
					// header, 6-9, 10 header, 11-15, 16 header, 17-19, 20 header, 21-22. Headers
					// and the entries at positions 2, 3 and 6 fall to default and do nothing.
					switch(position){
					case 1://ユーザー設定
						 intent = new Intent(MainActivity.this, UserSettingActivity.class);
						 intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_top, R.anim.slide_none);
						break;
					case 4://ブロックリスト
						 intent = new Intent(MainActivity.this, BlockListActivity.class);
						 intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_top, R.anim.slide_none);
						break;
					case 7://更新情報
						intent = new Intent(MainActivity.this, InfoViewActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("HEADERTITLE", "更新情報");
						intent.putExtra("URL", "http://board.example/0004_dqx1/get_info_update_for_android.php");
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_top, R.anim.slide_none);
						break;
					case 8://障害情報
						intent = new Intent(MainActivity.this, InfoViewActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("HEADERTITLE", "障害情報");
						intent.putExtra("URL", "http://board.example/0004_dqx1/get_info_failure_for_android.php");
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_top, R.anim.slide_none);
						break;
					case 9://公式ツイッター
						intent = new Intent(MainActivity.this, WebViewActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("HEADERTITLE", "公式ツイッター");
						intent.putExtra("URL", "https://twitter.com/example_official");
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_top, R.anim.slide_none);
						break;
					case 11://twitterで紹介
						// つぶやき投稿用URL
						String url = "http://twitter.com/share?text=";
						String text = "Androidアプリ『攻略掲示板 for ドラクエ10』の紹介！";

						text += "\n\nhttps://play.google.com/store/apps/details?id=com.garratec.dqx";

						try {
							// The text is URL-encoded in UTF-8 and appended as the share query. If
							// the encoding is unsupported, the exception is only logged and
							// nothing opens.
							url += URLEncoder.encode(text, "UTF-8");
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 12://LINEで紹介
					    shareLine();
						break;
					case 13://メールで紹介
						 shareMail();
						 break;
					case 14: //その他ツールで紹介
						// Sends a plain-text share intent, so any app that accepts text/plain can
						// take it.
						intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
				    	.putExtra(Intent.EXTRA_TEXT, "Androidアプリ『攻略掲示板 for ドラクエ10』の紹介！\n\n攻略Q&Aやフレンド募集、アストルティア時間の確認もできます！\n\nhttps://play.google.com/store/apps/details?id=com.garratec.dqx");
						startActivity(intent);
						break;
					case 15://レビューを書く
						// Opens the app's store page through a view intent.
						Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.garratec.dqx");
						Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(viewIntent);
						break;
					case 17://お問い合わせ
						sendMail(1);
						break;
					case 18://ご意見ご感想
						sendMail(2);
						break;
					case 19://バグ報告
						sendMail(3);
						break;
					case 21://利用規約
						intent = new Intent(MainActivity.this, WebViewActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("HEADERTITLE", "利用規約");
						intent.putExtra("URL", "http://board.example/0004_dqx1/sp/info_rules.php");
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_top, R.anim.slide_none);
						break;
					case 22://退会
						displayQuitProcess();
						break;
					default:
					break;
					}
				}
		 });

		mListView4.invalidateViews();
	}


	/*
	 * 【displayQuitProcess】退会確認ダイアログを表示する
	 * 
	 * 引数：なし
	 */
	public void displayQuitProcess() {
		// Asks for confirmation; only "はい" continues to requestQuitProcess.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("確認");

		alertDialogBuilder.setMessage("「攻略掲示板forドラクエ10」を退会します。\n特別な事情がないかぎり当アカウントの再開はできません。\nそれでもよろしいですか？");

		// いいえボタン
		alertDialogBuilder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// はいボタン
		alertDialogBuilder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String user_id = pref.getString("USER_ID", "");
				// An empty stored USER_ID means no account to remove, so only a toast is shown.
				if (user_id.equals("") || user_id == null) {

					Toast.makeText(
							MainActivity.this,
							"アカウントが未登録であるか、すでに退会をしている可能性があります。",
							Toast.LENGTH_LONG
					).show();

				} else {
					// The removal request itself runs on a worker thread and reports its result
					// through mHandler4.
					requestQuitProcess();
				}
			}
		});

		// Back or a tap outside dismisses the dialog, with the same effect as "いいえ".
		alertDialogBuilder.setCancelable(true);
		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	/*
	 * 【sendMail】問い合わせメールを作成する
	 * 
	 * 引数：request 1:お問い合わせ 2:ご意見・ご感想 3:バグ報告
	 */
	public void sendMail(int request) {
		// ACTION_SENDTO with a mailto URI limits the target to mail apps. The address is fixed,
		// and the subject depends on the request code.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SENDTO);

		intent.setData(Uri.parse("mailto:info@board.example"));

		// Request codes 1, 2 and 3 pick the subject; any other value leaves the subject unset.
		switch(request){
		case 1:
			intent.putExtra(Intent.EXTRA_SUBJECT, "攻略掲示板forドラクエ10に関するお問い合わせ");
			break;
		case 2:
			intent.putExtra(Intent.EXTRA_SUBJECT, "攻略掲示板forドラクエ10に関するご意見・ご感想");
			break;
		case 3:
			intent.putExtra(Intent.EXTRA_SUBJECT, "攻略掲示板forドラクエ10に関するバグ報告");
			break;
		}

		// The body begins with a blank block for the user's message, followed by diagnostic lines.
		String mailDetail = "";

		mailDetail += "---------------------------\n";
		mailDetail += "お問い合わせの内容\n";
		mailDetail += "---------------------------\n\n\n\n\n\n";

		mailDetail += "---------------------------\n";
		mailDetail += "お客様のご利用状況\n";

		PackageManager packageManager = this.getPackageManager();

		try {
		    // If the package lookup fails, the version line reads "unknown" and the rest of the
		    // mail is still built.
		    PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);

			mailDetail += "・アプリバージョン : " + packageInfo.versionName + "\n";
		} catch (NameNotFoundException e) {
			mailDetail += "・アプリバージョン : unknown\n";
		}

		// User id, UUID and device token are copied from preferences; missing keys appear as empty
		// text.
		mailDetail += "・ユーザーID : " + pref.getString("USER_ID", "") + "\n";

		mailDetail += "・デバイス : " + android.os.Build.MANUFACTURER + " "
				+ android.os.Build.HARDWARE + " "
				+ android.os.Build.DEVICE + "\n";
		mailDetail += "・OSタイプ : Android\n";
		mailDetail += "・OSバージョン : " +  android.os.Build.VERSION.RELEASE + "\n";

		mailDetail += "・UUID : " +  pref.getString("UUID", "") + "\n";
		mailDetail += "・デバイストークン : " +  pref.getString("DEVICE_TOKEN", "") + "\n";

		mailDetail += "---------------------------\n";
		mailDetail += "※この情報はアプリの不具合、障害に関する調査などに使用させていただきます。\n\n";

		mailDetail += "この度はお問い合わせいただき誠にありがとうございます。\n\n\n";

		mailDetail += "from Android SmartPhone";

		intent.putExtra(Intent.EXTRA_TEXT, mailDetail);
		startActivity(intent);
	}

	public void shareLine() {
		 String packageName  = "jp.naver.line.android";
		 if (!appInstalled(this,packageName )) {
		  String text = "LINEがインストールされておりません";
		  int duration = Toast.LENGTH_SHORT;

		  Toast toast = Toast.makeText(this, text, duration);
		  toast.show();

		 } else {
			String msg ="Androidアプリ『攻略掲示板 for ドラクエ10』の紹介！  攻略Q&Aやフレンド募集、アストルティア時間の確認もできます！  https://play.google.com/store/apps/details?id=com.garratec.dqx";

			sendTextToLine(this,msg);
		 }
	}

	public void sendTextToLine(Context context, String lineComment) {

		try {
			Intent intent = Intent.parseUri(
					"line://msg/text/" + URLEncoder.encode(lineComment, "UTF-8"),
					Intent.URI_INTENT_SCHEME);
			context.startActivity(intent);

		} catch (Exception e) {
			Toast.makeText(context, "LINEへの投稿に失敗しました", Toast.LENGTH_SHORT).show();
		}
	}

	//指定パッケージがインストールされているかを確認
	public static boolean appInstalled(Context context, String packageName) {
		// getPackageInfo throws NameNotFoundException for an absent package, which this turns into
		// false.
		PackageManager packageManager = context.getPackageManager();

		try {
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (NameNotFoundException e) {
			return false;
		}

		return true;
	}

	public void shareFacebook(){
	}

	public void shareMail(){
		// An empty mailto leaves the recipient for the user to choose; only the subject and text
		// are filled in.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, "おすすめアプリ！");
		intent.putExtra(Intent.EXTRA_TEXT, "Androidアプリ『攻略掲示板 for ドラクエ10』の紹介！\n\n攻略Q&Aやフレンド募集、アストルティア時間の確認もできます！\n\nhttps://play.google.com/store/apps/details?id=com.garratec.dqx");
		startActivity(intent);
	}

	/*
	 * 【startLoadingNext】次ページ読み込み
	 * 
	 * 引数：なし
	 */
	public void startLoadingNext() {

		// Sets the selected tab's loading flag before paging, so onScroll ignores further bottom
		// hits until it is cleared.
		switch (mSelectedIndex) {
			case 0:
				isLoading1 = true;
				break;

			case 1:
				isLoading2 = true;
				break;

			case 2:
				isLoading3 = true;
				break;

			default:
				break;
		}

		addNextData();
	}

	/*
	 * 【addNextData】次ページ読み込み
	 * 
	 * 引数：なし
	 */
	public void addNextData() {

		// Shows the next page of the selected tab, either from its stack or, for the board and
		// articles, by asking the server.
		switch (mSelectedIndex) {
		case 0:
			// The cursor is updated first, so a server request made below continues after the last
			// shown row.
			modifyLastTime1();

			// Position of the next unshown stack row. For example, 75 shown gives 75 and appends
			// stack rows 75-99; 200 shown gives 0.
			int fraction1 = mRoomItems.size() % COUNT_FOR_ONCE_RECEIVED_ROOM_DATA;

			// Goes back to the server when the remainder is 0 or the stack has no rows left at
			// that index. For example, 30 shown from a 30-row reply gives 30 >= 30.
			if (fraction1 <= 0 || fraction1 >= mStackRoomItems.size()) {
				//サーバーから次のデータを取得
				requestMoreRoomItems1();
			} else if (fraction1 > 0) {
				for (int i = fraction1; i < (fraction1 + COUNT_FOR_ONCE_ADDING_DATA)
						&& i < mStackRoomItems.size(); i++) {
					mRoomItems.add(mStackRoomItems.get(i));
				}

				mAdapter1.notifyDataSetChanged();
			}

			// Cleared right away, even when a server request was just started; that request's
			// handler calls stopLoading again when it finishes.
			isLoading1 = false;
			break;

		case 1:
			modifyLastTime2();

			int fraction2 = mRssItems.size() % COUNT_FOR_ONCE_RECEIVED_RSS_DATA;

			if (fraction2 <= 0 || fraction2 >= mStackRssItems.size()) {
				requestMoreRssItems2();
			} else if (fraction2 > 0) {
				for (int i = fraction2; i < (fraction2 + COUNT_FOR_ONCE_ADDING_DATA)
						&& i < mStackRssItems.size(); i++) {
					mRssItems.add(mStackRssItems.get(i));
				}

				mAdapter2.notifyDataSetChanged();
			}

			isLoading2 = false;
			break;

		case 2:
			modifyLastTime3();

			int fraction3 = mMyRoomItems.size() % COUNT_FOR_ONCE_RECEIVED_MY_ROOM_DATA;

			// For the my-room tab, an exhausted stack simply ends paging; no server request is
			// made here.
			if (fraction3 <= 0 || fraction3 >= mStackMyRoomItems.size()) {
			} else if (fraction3 > 0) {
				for (int i = fraction3; i < (fraction3 + COUNT_FOR_ONCE_ADDING_DATA)
						&& i < mStackMyRoomItems.size(); i++) {
					mMyRoomItems.add(mStackMyRoomItems.get(i));
				}

				mAdapter3.notifyDataSetChanged();
			}

			isLoading3 = false;
			break;

		default:
			break;
		}
	}

	/*
	 * 【modifyLastTime1】リストビュー１に連結するタイムスタンプを準備
	 * 
	 * 引数：なし
	 */
	public void modifyLastTime1() {
		// Called only from addNextData, after onScroll has checked that the list is not empty. The
		// last shown row's time and number become the cursor; a number that is not an integer
		// string throws NumberFormatException.
		RoomItem thisRoomItem = mRoomItems.get(mRoomItems.size() - 1);

		mLastTime1 = thisRoomItem.getTime();
		mLastNumber1 = Integer.valueOf(thisRoomItem.getNumber());
	}

	/*
	 * 【modifyLastTime2】リストビュー２に連結するタイムスタンプを準備（広告行は除く）
	 * 
	 * 引数：なし
	 */
	public void modifyLastTime2() {
		// Walks back from the last row to find a real article for the cursor.
		for (int i = mRssItems.size() - 1; i >= 0; i--) {
			RssItem thisRssItem = mRssItems.get(i);

			// ADXXXX rows are placeholders from parseJson2 without a numeric id, so they are
			// skipped. If every row is a placeholder, the cursor stays as it was.
			if (!thisRssItem.getNewsId().equals("ADXXXX")) {
				mLastTime2 = thisRssItem.getDateAndTime();
				mLastNumber2 = Integer.valueOf(thisRssItem.getNewsId());
				break;
			}
		}
	}

	/*
	 * 【modifyLastTime3】リストビュー３に連結するタイムスタンプを準備
	 * 
	 * 引数：なし
	 */
	public void modifyLastTime3() {
		// Segment 0 rows are RoomItem and use time and number. Segments 1 and 2 hold
		// CorresRoomItem rows.
		if (mSelectedSegmentForMyRoomView == 0) {
			RoomItem thisRoomItem = (RoomItem) mMyRoomItems.get(mMyRoomItems.size() - 1);

			mLastTime3 = thisRoomItem.getTime();
			mLastNumber3 = Integer.valueOf(thisRoomItem.getNumber());
		} else {
			CorresRoomItem thisRoomItem = (CorresRoomItem) mMyRoomItems.get(mMyRoomItems.size() - 1);
	
			//ここはメッセージリストの一番のタイム＞ナンバーで指定すること
			mLastTime3 = thisRoomItem.getFromTime();
			// For correspondence rows, the cursor is the last row's from-time, with the number
			// fixed at 1.
			mLastNumber3 = 1;
		}
	}

	/*
	 * 【setupFooterMenu】フッタ－メニューのセットアップ
	 * 
	 * 引数 なし
	 */
	public void setupFooterMenu() {
		// Both footer containers get a fully transparent background, so only the button images
		// show.
		LinearLayout linearLayoutForFooterMenu = (LinearLayout) findViewById(R.id.menu_footer_base);
		linearLayoutForFooterMenu.setBackgroundColor(Color.parseColor("#00FFFFFF"));

		LinearLayout linearLayoutForFooterMenuBase = (LinearLayout) findViewById(R.id.menu_footer);
		linearLayoutForFooterMenuBase.setBackgroundColor(Color.parseColor("#00FFFFFF"));

		// Builds the five footer buttons in image order: board, articles, keyboard, my room,
		// settings.
		for (int i = 0;i < mFooterMenuButtonImageOffArray.length; i++) {
			ImageView footerMenuButton = new ImageView(this);

			// The keyboard slot uses its own size fields, which getDeviceSize sets equal to the
			// tab size.
			if(i != 2){
				footerMenuButton.setLayoutParams(
						new LayoutParams(SIZE_FOR_FOOTER_MENU_TAB_BUTTON_WIDTH,
								SIZE_FOR_FOOTER_MENU_TAB_BUTTON_HEIGHT));
			}else{
				footerMenuButton.setLayoutParams(
						new LayoutParams(SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_WIDTH,
								SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_HEIGHT));
			}

			MarginLayoutParams lp = (MarginLayoutParams)footerMenuButton.getLayoutParams();

			// Spreads the width not used by the buttons over the gaps. With getDeviceSize's sizes
			// the leftover is 0-4 pixels, so the margin is 0; for example, a 1078 width gives 215
			// * 5 = 1075, and 3 / 6 = 0.
			int footerMenuButtonMarginWidth =
					(WIDTH_FOR_DEVICE - (SIZE_FOR_FOOTER_MENU_TAB_BUTTON_WIDTH * 4 + SIZE_FOR_FOOTER_MENU_KEYBOARD_BUTTON_WIDTH)) / 6;

			//マージンの設定
			switch (i) {
			case 0:
				lp.setMargins(0, 0, 0, 0);
				break;

			default:
				lp.setMargins(footerMenuButtonMarginWidth, 0, 0, 0);
				break;
			}

			footerMenuButton.setLayoutParams(lp);
			footerMenuButton.setAdjustViewBounds(true);
			footerMenuButton.setScaleType(ScaleType.FIT_XY);

			//画像の適用
			if (i == 0) {
				footerMenuButton.setImageResource(mFooterMenuButtonImageOnArray[i]);
			} else if (i == 3) {
				// The my-room button gets a NEW mark layered over its dimmed image while either
				// push flag is set.
				if(pref.getBoolean("PUSH_FOR_MYCHATROOM", false) || pref.getBoolean("PUSH_FOR_MYCORRESROOM", false) ){
					 //新着ありの場合はNEWマークを重ねる
					 Resources r = getResources();
					 Drawable buttonDraw = r.getDrawable(mFooterMenuButtonImageOffArray[i]);
				     Drawable newDraw = r.getDrawable(R.drawable.new01);
				     Drawable[] layers = {buttonDraw,newDraw};
				     LayerDrawable layerDrawable = new LayerDrawable(layers);
				     // Places the mark at the top right. With a 216 x 135 button, the left inset
				     // is 144 and the bottom inset is 135 - (216 - 144) = 63, leaving a 72 x 72
				     // square.
				     layerDrawable.setLayerInset(1,
				    		 SIZE_FOR_FOOTER_MENU_TAB_BUTTON_WIDTH * 2/3,
				    		 0,
				    		 0,
				    		 SIZE_FOR_FOOTER_MENU_TAB_BUTTON_HEIGHT - (SIZE_FOR_FOOTER_MENU_TAB_BUTTON_WIDTH - SIZE_FOR_FOOTER_MENU_TAB_BUTTON_WIDTH * 2/3)
				     );

				     footerMenuButton.setImageDrawable(layerDrawable);
				}else{
					footerMenuButton.setImageResource(mFooterMenuButtonImageOffArray[i]);
				}
			} else {
				footerMenuButton.setImageResource(mFooterMenuButtonImageOffArray[i]);
			}

			//タグの割り当て
			switch (i) {
			case 0:
				footerMenuButton.setTag(0);
				break;

			case 1:
				footerMenuButton.setTag(1);
				break;

			case 2:
				footerMenuButton.setTag(4);
				break;

			case 3:
				footerMenuButton.setTag(2);
				break;

			case 4:
				footerMenuButton.setTag(3);
				break;

			default:
				break;
			}

			footerMenuButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Tag 4 skips tab switching completely and only opens the input screen.
					if( (Integer) v.getTag() != 4){
						//ボタンの光色切り替えのクリック後処理
						if( (Integer) v.getTag() != mLastSelectedIndex){

							LinearLayout tempLinearLayout = (LinearLayout) findViewById(R.id.menu_footer);

							for (int j = 0 ;j < tempLinearLayout.getChildCount(); j++) {
								View child = tempLinearLayout.getChildAt(j);

								// Lights the tapped button with its page's On image. Pages 2 and 3
								// map to image slots 3 and 4 because slot 2 is the keyboard.
								if(child.getTag() == (Integer) v.getTag()){
									switch ((Integer) v.getTag()) {
									case 0:
										((ImageView) v).setImageResource(mFooterMenuButtonImageOnArray[0]);
										break;

									case 1:
										((ImageView) v).setImageResource(mFooterMenuButtonImageOnArray[1]);
										break;

									case 2:
										((ImageView) v).setImageResource(mFooterMenuButtonImageOnArray[3]);
										break;

									case 3:
										((ImageView) v).setImageResource(mFooterMenuButtonImageOnArray[4]);
										break;
									default:
										break;
									}
								}

								// Dims the previously lit button the same way. Both images are
								// plain resources, so once the my-room button is lit or dimmed
								// here, any NEW layer set at creation is gone.
								if((Integer) child.getTag() == mLastSelectedIndex){
									switch ((Integer) child.getTag()) {
									case 0:
										((ImageView) child).setImageResource(mFooterMenuButtonImageOffArray[0]);
										break;

									case 1:
										((ImageView) child).setImageResource(mFooterMenuButtonImageOffArray[1]);
										break;

									case 2:
										((ImageView) child).setImageResource(mFooterMenuButtonImageOffArray[3]);
										break;

									case 3:
										((ImageView) child).setImageResource(mFooterMenuButtonImageOffArray[4]);
										break;
									default:
										break;
									}
								}

							}
						}

						//ページ切り替えのクリック後処理
						int wkSelectedIndex = mSelectedIndex;

						// mSelectedIndex changes before switchDisplay and the refresh calls,
						// because they read it to pick flipper pages and the loading flag to
						// clear.
						mSelectedIndex = (Integer) v.getTag();
						mLastSelectedIndex = mSelectedIndex;

						// Tapping the tab already shown reloads it instead of switching; the
						// settings tab has nothing to reload.
						if( wkSelectedIndex == (Integer) v.getTag() ){
							//同一ページ時の更新処理
							switch ((Integer) v.getTag()) {
							case 0:
								refreshForRoomItems();
								break;

							case 1:
								refreshForRssItems();
								break;

							case 2:
								refreshForMyRoomItems();
								break;

							default:
								break;
							}
						}else{
							//違うページのとき
							switchDisplay();
						}
					}else{
						// Opens the post input screen, sliding in from the top.
						Intent intent =
								new Intent(MainActivity.this, MainInputActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_top, R.anim.slide_none);

					}
				}
			});

			//ボタンをフッターメニューに追加
			linearLayoutForFooterMenuBase.addView(footerMenuButton);
		}
	}

	/*
	 * 【switchDisplay】表示するタブを切り替える
	 * 
	 * 引数 なし
	 */
	public void switchDisplay() {
		// Tabs 1 to 3 build their header and list only on their first visit, guarded by the
		// first-boot flags; the board was built in onCreate. In each, the cursor is reset and the
		// list set up before the request, because the request posts to the Handler that
		// setupListView creates.
		if(mSelectedIndex == 0){
		}else if(mSelectedIndex == 1){
			Log.v("switchDisplay", " mSelectedIndex = " + mSelectedIndex);

			// The first-visit flag is set before the request, so a second switch during the fetch
			// does not build the tab again.
			if(mTab2FirstBootFlag == false){
				//タイムスタンプの初期化
				initializeDate2();

				//ヘッダーメニューの生成
				setupHeaderMenu2();

				//リストビューのセットアップ
				setupListView2();

				//タブを開いたことをチェック
				mTab2FirstBootFlag = true;

				//Rssデータをもらうロジック
				requestMoreRssItems2();
			}
		}else if(mSelectedIndex == 2){
			//マイルーム処理
			if(mTab3FirstBootFlag == false){
				//タイムスタンプの初期化
				initializeDate3();

				//ヘッダーメニューの生成
				setupHeaderMenu3();

				//リストビューのセットアップ
				setupListView3();

				//タブを開いたことをチェック
				mTab3FirstBootFlag = true;

				//マイルームデータのロジック
				requestMoreRoomItems3();
			}
		}else if(mSelectedIndex == 3){
			if(mTab4FirstBootFlag == false){
				setupHeaderMenu4();

				//リストビューのセットアップ
				setupListView4();

				//タブを開いたことをチェック
				mTab4FirstBootFlag = true;
			}
		}

		// Every flipper is kept on the page for the selected tab, so each flipper's child order
		// must follow tab order 0-3.
		ViewFlipper viewFlipper1 = (ViewFlipper)findViewById(R.id.menu_header_switcher);
		viewFlipper1.setDisplayedChild(mSelectedIndex);

		ViewFlipper viewFlipper2 = (ViewFlipper)findViewById(R.id.menu_header_sub_dummy_switcher);
		viewFlipper2.setDisplayedChild(mSelectedIndex);

		ViewFlipper viewFlipper4 = (ViewFlipper)findViewById(R.id.listview_header_switcher);
		viewFlipper4.setDisplayedChild(mSelectedIndex);

        // On the list flipper, the stamp segment of the my-room tab and the settings tab both show
        // child 3; every other case shows the child equal to the tab index.
        if(mSelectedIndex == 2 && mSelectedSegmentForMyRoomView == 3){
    		ViewFlipper viewFlipper5 = (ViewFlipper)findViewById(R.id.listview_switcher);
    		viewFlipper5.setDisplayedChild(mSelectedIndex + 1);
        }else if(mSelectedIndex == 3){
    		ViewFlipper viewFlipper5 = (ViewFlipper)findViewById(R.id.listview_switcher);
    		viewFlipper5.setDisplayedChild(3);
        	Log.v("viewFlipper5", " viewFlipper5.getChildCount() = " + viewFlipper5.getChildCount());
        }else{
    		ViewFlipper viewFlipper5 = (ViewFlipper)findViewById(R.id.listview_switcher);
    		viewFlipper5.setDisplayedChild(mSelectedIndex);
        }

		ViewFlipper viewFlipper6 = (ViewFlipper)findViewById(R.id.menu_header_sub_switcher);
		viewFlipper6.setDisplayedChild(mSelectedIndex);

		// The ad strip follows the selected tab as well.
		ViewFlipper viewFlipperAd = (ViewFlipper)findViewById(R.id.menu_adview_switcher);
		viewFlipperAd.setDisplayedChild(mSelectedIndex);
	}

	/*
	 * 【refreshForRoomItems】リストビュー１を更新処理
	 * 
	 * 引数 なし
	 */
	public void refreshForRoomItems() {
		//タイムスタンプの初期化（更新に伴い再スタック処理を行うため）
		initializeDate1();

		//リストビューの更新処理
		mRoomItems.clear();
		// The list and its adapter are replaced as a pair, so the new adapter wraps the same
		// ArrayList that requestMoreRoomItems1 fills. Replacing only one of them would leave the
		// shown list out of step with the data.
		mRoomItems = null;
		mRoomItems = new ArrayList<RoomItem>();

		mAdapter1.clear();
		mAdapter1 = null;
		mAdapter1 = new RoomItemAdapter(this, mRoomItems);

		//スタックデータを初期化
		mStackRoomItems.clear();

		// Binding the new empty adapter clears the screen before the new fetch starts.
		mListView1.setAdapter(mAdapter1);
		mAdapter1.notifyDataSetChanged();

		//ルームデータのロジック
		requestMoreRoomItems1();
	}

	/*
	 * 【requestMoreRoomItems1】掲示板データを取得する
	 * 
	 * 引数 なし
	 */
	public void requestMoreRoomItems1() {
		// Flow: a worker thread posts the spinner, fetches and parses synchronously, then posts a
		// main-thread handler that reads connectResult1 and updates the list. Offline, the request
		// is skipped and the pull-to-refresh and spinner are closed at once.
		if (isConnected(getApplicationContext())) {
			new Thread(new Runnable() {
				public void run() {
					// The spinner is skipped during the launch fetch; mFirstBootFlag stays true
					// until this request's result handler runs.
					mHandler1.post(new Runnable() {
						public void run() {
							if(mFirstBootFlag != true){
								mLoadingAnimationView.show();
							}
						}
					});

					// Blocking call. connectResult1 and mStackRoomItems are already set when it
					// returns, so the handler posted next sees both.
					getMoreRoomItems(0);

					// Runs on the main thread, the only place the adapter and toasts are touched.
					mHandler1.post(new Runnable() {
						public void run() {
							// Result 1 appends up to 25 rows from the start of the new stack: a
							// 200-row stack adds rows 0-24, a 10-row stack adds all 10. Later
							// pages come from addNextData.
							if (connectResult1.equals("1")) {
								if (isRefresh1) {
									mRoomItems.clear();
									isRefresh1 = false;
								}

								for (int i = 0; i < COUNT_FOR_ONCE_ADDING_DATA
										&& i < mStackRoomItems.size(); i++) {
									mRoomItems.add(mStackRoomItems.get(i));
								}
							} else if (connectResult1.equals("9")) {
								// Result 9 adds nothing and empties the list only during a
								// refresh.
								if (isRefresh1) {
									mRoomItems.clear();
									isRefresh1 = false;
								}
							} else if (connectResult1.equals("0")) {
								// Result 0 is the default getMoreRoomItems leaves when the request
								// or parse failed. The stack is dropped, but rows already shown
								// stay.
								Toast toast = Toast.makeText(
										MainActivity.this,
										"通信エラーが発生しました。\n電波の良い場所で再度お試しください",
										Toast.LENGTH_LONG);

								toast.show();

								mStackRoomItems.clear();
							}else if (connectResult1.equals("M")) {
								Toast toast = Toast.makeText(
										MainActivity.this,
										"現在、メンテナンス中のためご利用いただけません。サービスの再開、復旧、状況につきましてはお手数ですが、設定画面の更新情報、障害情報よりご確認ください。大変ご迷惑をおかけしておりますが、今しばらくお待ちください。今後ともよろしくお願い申し上げます",
										Toast.LENGTH_LONG);

								toast.show();
								// For codes M, U and Q, both the stack and the shown rows are
								// cleared after the toast.
								mStackRoomItems.clear();
								mRoomItems.clear();
							}else if (connectResult1.equals("U")) {
								Toast toast = Toast.makeText(
										MainActivity.this,
										"お客様のアカウントは規約違反などの理由により停止させていただきました。異議申立てがある場合、設定画面よりお問い合わせください。お問い合わせに対する返信、承認をお約束するものではございませんので、あらかじめご了承くださいますようお願い申し上げます",
										Toast.LENGTH_LONG);

								toast.show();
								mStackRoomItems.clear();
								mRoomItems.clear();
							}else if (connectResult1.equals("Q")) {
								Toast toast = Toast.makeText(
										MainActivity.this,
										"お客様のアカウントは退会済みです。当アカウントにて再度ご利用される場合、設定画面よりお問い合わせください。なお、お問い合わせに対する返信、諸手続きには少々お時間をいただく場合がございます。あらかじめてご了承くださいますようお願い申し上げます",
										Toast.LENGTH_LONG);

								toast.show();
								mStackRoomItems.clear();
								mRoomItems.clear();
							}

							// Clears the loading flag of the selected tab, which is the board when
							// this fetch came from scrolling it.
							if (isLoading1) {
								stopLoading();
							}

							if(mFirstBootFlag != true){
								mLoadingAnimationView.dismiss();
							}
							// The first completed board fetch ends the launch state, so later
							// requests show the spinner.
							mFirstBootFlag = false;

							// Stops any pull-to-refresh animation, even when this fetch was not
							// started by a pull.
							mListView1.onRefreshComplete();

							mAdapter1.notifyDataSetChanged();
							mListView1.invalidateViews();
						}
					});
				}
			}).start();
		}else{
			// Offline path: closes the same indicators as a finished fetch, then reports the
			// network state.
			if(mFirstBootFlag != true){
				mLoadingAnimationView.dismiss();
			}
			mFirstBootFlag = false;

			mListView1.onRefreshComplete();

			Toast toast = Toast.makeText(
				this,
				"ネットワークの接続状況を確認して、再度お試し下さい。",
				Toast.LENGTH_LONG);

			toast.show();
		}
	}

	/*
	 * 【refreshForRssItems】リストビュー２を更新処理
	 * 
	 * 引数 なし
	 */
	public void refreshForRssItems() {
		//タイムスタンプの初期化（更新に伴い再スタック処理を行うため）
		initializeDate2();

		//リストビューの更新処理
		mRssItems.clear();
		// Replaces the article list and adapter as a pair, just as the board refresh does.
		mRssItems = null;
		mRssItems = new ArrayList<RssItem>();

		mAdapter2.clear();
		mAdapter2 = null;
		mAdapter2 = new RssItemAdapter(this, mRssItems);

		// The stack is cleared only if it exists.
		if(mStackRssItems != null){
			//スタックデータを初期化
			mStackRssItems.clear();
		}

		// Binds the new empty adapter so the list is blank while the fetch runs.
		mListView2.setAdapter(mAdapter2);
		mAdapter2.notifyDataSetChanged();

		//Rssデータをもらうロジック
		requestMoreRssItems2();
	}

	/*
	 * 【requestMoreRssItems2】記事データを取得する
	 * 
	 * 引数 なし
	 */
	public void requestMoreRssItems2() {
		// Same worker-then-handler flow as requestMoreRoomItems1, using mHandler2 and
		// connectResult2.
		if (isConnected(getApplicationContext())) {
			new Thread(new Runnable() {
				public void run() {
					mHandler2.post(new Runnable() {
						public void run() {
							if(mFirstBootFlag != true){
								mLoadingAnimationView.show();
							}
						}
					});

					// Index 1 selects the article endpoint and parseJson2, which also inserts
					// placeholder rows into mStackRssItems.
					getMoreRoomItems(1);

					mHandler2.post(new Runnable() {
						public void run() {
							Log.v("connectResult2", " connectResult2 = " + connectResult2);

							// Result 1 appends the first 25 stack rows, placeholders included.
							if (connectResult2.equals("1")) {
								if (isRefresh2) {
									mRssItems.clear();
									isRefresh2 = false;
								}

								Log.v("mStackRssItems.size()", " mStackRssItems.size() = " + mStackRssItems.size());

								for (int i = 0; i < COUNT_FOR_ONCE_ADDING_DATA
										&& i < mStackRssItems.size(); i++) {
									mRssItems.add(mStackRssItems.get(i));
								}
							} else if (connectResult2.equals("9")) {
								if (isRefresh2) {
									mRssItems.clear();
									isRefresh2 = false;
								}
							} else if (connectResult2.equals("0")) {

								Toast toast = Toast.makeText(
										MainActivity.this,
										"通信エラーが発生しました。\n電波の良い場所で再度お試しください",
										Toast.LENGTH_LONG);

								toast.show();

								// On failure only the stack is dropped; rows already shown stay.
								mStackRssItems.clear();
							}else if (connectResult2.equals("M")) {
								Toast toast = Toast.makeText(
										MainActivity.this,
										"現在、メンテナンス中のためご利用いただけません。サービスの再開、復旧、状況につきましてはお手数ですが、設定画面の更新情報、障害情報よりご確認ください。大変ご迷惑をおかけしておりますが、今しばらくお待ちください。今後ともよろしくお願い申し上げます",
										Toast.LENGTH_LONG);

								toast.show();

								mStackRssItems.clear();
								mRssItems.clear();
							}else if (connectResult2.equals("U")) {
								Toast toast = Toast.makeText(
										MainActivity.this,
										"お客様のアカウントは規約違反などの理由により停止させていただきました。異議申立てがある場合、設定画面よりお問い合わせください。お問い合わせに対する返信、承認をお約束するものではございませんので、あらかじめご了承くださいますようお願い申し上げます",
										Toast.LENGTH_LONG);

								toast.show();

								mStackRssItems.clear();
								mRssItems.clear();
							}else if (connectResult2.equals("Q")) {
								Toast toast = Toast.makeText(
										MainActivity.this,
										"お客様のアカウントは退会済みです。当アカウントにて再度ご利用される場合、設定画面よりお問い合わせください。なお、お問い合わせに対する返信、諸手続きには少々お時間をいただく場合がございます。あらかじめてご了承くださいますようお願い申し上げます",
										Toast.LENGTH_LONG);

								toast.show();

								mStackRssItems.clear();
								mRssItems.clear();
							}

							if (isLoading2) {
								stopLoading();
							}

							// Here mFirstBootFlag is written only inside the branch where it is
							// already false; the launch state ends in the board request's handler.
							if(mFirstBootFlag != true){
								mLoadingAnimationView.dismiss();
								mFirstBootFlag = false;
							}

							mListView2.onRefreshComplete();

							mAdapter2.notifyDataSetChanged();
							mListView2.invalidateViews();
						}
					});
				}
			}).start();
		}else{
			if(mFirstBootFlag != true){
				mLoadingAnimationView.dismiss();
				mFirstBootFlag = false;
			}

			mListView2.onRefreshComplete();

			Toast toast = Toast.makeText(
				this,
				"ネットワークの接続状況を確認して、再度お試し下さい。",
				Toast.LENGTH_LONG);

			toast.show();
		}
	}

	/*
	 * 【refreshForMyRoomItems】リストビュー３を更新処理
	 * 
	 * 引数 なし
	 */
	public void refreshForMyRoomItems() {
		// The stamp segment (3) has no row list. It only switches the list flipper to child
		// mSelectedIndex + 1 and fetches again; the other segments rebuild the list first.
		if(mSelectedSegmentForMyRoomView != 3){
    		ViewFlipper viewFlipper5 = (ViewFlipper)findViewById(R.id.listview_switcher);
    		viewFlipper5.setDisplayedChild(mSelectedIndex);

			//タイムスタンプの初期化（更新に伴い再スタック処理を行うため）
			initializeDate3();

			//リストビューの更新処理
			mMyRoomItems.clear();
			// The list and adapter are replaced as a pair, and the stack cleared, before the new
			// fetch.
			mMyRoomItems = null;
			mMyRoomItems = new ArrayList<Object>();

			mAdapter3.clear();
			mAdapter3 = null;
			mAdapter3 = new MyRoomItemAdapter(this, mMyRoomItems);

			//スタックデータを初期化
			mStackMyRoomItems.clear();

			mListView3.setAdapter(mAdapter3);
			mAdapter3.notifyDataSetChanged();

			requestMoreRoomItems3();
		}else{
    		// Stamp segment: the list and stack are left untouched.
    		ViewFlipper viewFlipper5 = (ViewFlipper)findViewById(R.id.listview_switcher);
    		viewFlipper5.setDisplayedChild(mSelectedIndex + 1);
			requestMoreRoomItems3();
		}
	}

	/*
	 * 【requestMoreRoomItems3】マイルームデータを取得する
	 * 
	 * 引数 なし
	 */
	public void requestMoreRoomItems3() {
		// Unlike the other two tab requests, this one always shows and dismisses the spinner, with
		// no launch-state check.
		if (isConnected(getApplicationContext())) {
			new Thread(new Runnable() {
				public void run() {
					mHandler3.post(new Runnable() {
						public void run() {
							// Posted to mHandler3, so setupListView3 must have run first.
							mLoadingAnimationView.show();
						}
					});

					//マイルームデータを取得
					getMoreRoomItems(2);

					mHandler3.post(new Runnable() {
						public void run() {
							if (connectResult3.equals("1")) {
								// For the stamp segment, result 1 leaves both lists alone;
								// parseJson3 has already stored the stamps in mCurrentRankItem.
								if(mSelectedSegmentForMyRoomView != 3){
									if (isRefresh3) {
										mMyRoomItems.clear();
										isRefresh3 = false;
									}

									for (int i = 0; i < COUNT_FOR_ONCE_ADDING_DATA
											&& i < mStackMyRoomItems.size(); i++) {
										mMyRoomItems.add(mStackMyRoomItems.get(i));
									}
								}
							} else if (connectResult3.equals("9")) {
								if (isRefresh3) {
									mMyRoomItems.clear();
									isRefresh3 = false;
								}
							} else if (connectResult3.equals("0")) {

								Toast toast = Toast.makeText(
										MainActivity.this,
										"通信エラーが発生しました。\n電波の良い場所で再度お試しください",
										Toast.LENGTH_LONG);

								toast.show();

								// On failure only the stack is dropped; rows already shown stay.
								mStackMyRoomItems.clear();
							}else if (connectResult3.equals("M")) {
								Toast toast = Toast.makeText(
										MainActivity.this,
										"現在、メンテナンス中のためご利用いただけません。サービスの再開、復旧、状況につきましてはお手数ですが、設定画面の更新情報、障害情報よりご確認ください。大変ご迷惑をおかけしておりますが、今しばらくお待ちください。今後ともよろしくお願い申し上げます",
										Toast.LENGTH_LONG);

								toast.show();

								mStackMyRoomItems.clear();
								mMyRoomItems.clear();
							}else if (connectResult3.equals("U")) {
								Toast toast = Toast.makeText(
										MainActivity.this,
										"お客様のアカウントは規約違反などの理由により停止させていただきました。異議申立てがある場合、設定画面よりお問い合わせください。お問い合わせに対する返信、承認をお約束するものではございませんので、あらかじめご了承くださいますようお願い申し上げます",
										Toast.LENGTH_LONG);

								toast.show();

								mStackMyRoomItems.clear();
								mMyRoomItems.clear();
							}else if (connectResult3.equals("Q")) {
								Toast toast = Toast.makeText(
										MainActivity.this,
										"お客様のアカウントは退会済みです。当アカウントにて再度ご利用される場合、設定画面よりお問い合わせください。なお、お問い合わせに対する返信、諸手続きには少々お時間をいただく場合がございます。あらかじめてご了承くださいますようお願い申し上げます",
										Toast.LENGTH_LONG);

								toast.show();

								mStackMyRoomItems.clear();
								mMyRoomItems.clear();
							}

							if (isLoading3) {
								stopLoading();
							}

							// Dismissed on every result, because this request always showed the
							// spinner.
							mLoadingAnimationView.dismiss();
							mListView3.onRefreshComplete();

							mAdapter3.notifyDataSetChanged();
							mListView3.invalidateViews();
						}
					});
				}
			}).start();
		}else {
			mLoadingAnimationView.dismiss();

			mListView3.onRefreshComplete();

			Toast toast = Toast.makeText(
				this,
				"ネットワークの接続状況を確認して、再度お試し下さい。",
				Toast.LENGTH_LONG);

			toast.show();
		}
	}

	/*
	 * 【requestQuitProcess】退会処理を要求する
	 * 
	 * 引数 なし
	 */
	public void requestQuitProcess() {
		// Sends the removal request on a worker thread and handles the result on mHandler4. On
		// success, local identity is wiped and the lists reload.
		if(isConnected(getApplicationContext() )){
			new Thread( new Runnable() {
				public void run() {
					// mHandler4 exists only once the settings tab has been set up, which the quit
					// entry's location ensures.
					mHandler4.post(new Runnable() {
						public void run() {
							mLoadingAnimationView.show();
						}
					});

					//退会処理の送信
					getMoreRoomItems(3);

					mHandler4.post(new Runnable() {
						public void run() {
							if(connectResult4.equals("1")){
								//登録情報を初期化して、ユーザーをリセット
								pref.edit().remove("UUID").commit();
								// Removes the stored identity keys. Until the next launch creates
								// a new UUID, requests send empty user_id and uuid values.
								pref.edit().remove("USER_ID").commit();
								pref.edit().remove("ID_NUMBER").commit();
								pref.edit().remove("USER_PASS").commit();
								pref.edit().remove("USER_NAME").commit();

								pref.edit().remove("USER_AGE").commit();
								pref.edit().remove("USER_SEX").commit();
								pref.edit().remove("USER_AREA").commit();
								pref.edit().remove("USER_TIME").commit();
								// The stored device token is removed too, so the inquiry mail
								// shows it as empty.
								pref.edit().remove("DEVICE_TOKEN").commit();

								//掲示板を更新
								refreshForRoomItems();

								// The my-room list exists only once that tab has been opened, so
								// it is refreshed only then.
								if(mTab3FirstBootFlag){
									//自分の部屋を更新
									refreshForMyRoomItems();
								}

								Toast toast = Toast.makeText(
									MainActivity.this,
									"「攻略掲示板 for ドラクエ10」の退会処理が完了しました。何かご不明な点や退会理由などがございましたら、メールにてお問い合わせください。\nこの度のご利用、誠にありがとうございました。",
									Toast.LENGTH_LONG);

								toast.show();
							}else if(connectResult4.equals("2")){
								// Result 2 means the server found no such user; the local keys are
								// kept.
								Toast toast = Toast.makeText(
									MainActivity.this,
									"ユーザー情報が存在しません。事務局にお問い合わせください",
									Toast.LENGTH_LONG);

								toast.show();
							}else if(connectResult4.equals("0")){
								Toast toast = Toast.makeText(
									MainActivity.this,
									"ネットワークに接続できません。電波の良い場所で再度お試しください",
									Toast.LENGTH_LONG);

								toast.show();
							}else if (connectResult4.equals("M")) {
								Toast toast = Toast.makeText(
										MainActivity.this,
										"現在、メンテナンス中のためご利用いただけません。サービスの再開、復旧、状況につきましてはお手数ですが、設定画面の更新情報、障害情報よりご確認ください。大変ご迷惑をおかけしておりますが、今しばらくお待ちください。今後ともよろしくお願い申し上げます",
										Toast.LENGTH_LONG);

								toast.show();
							}else if (connectResult4.equals("U")) {
								Toast toast = Toast.makeText(
										MainActivity.this,
										"お客様のアカウントは規約違反などの理由により停止させていただきました。異議申立てがある場合、設定画面よりお問い合わせください。お問い合わせに対する返信、承認をお約束するものではございませんので、あらかじめご了承くださいますようお願い申し上げます",
										Toast.LENGTH_LONG);

								toast.show();
							}else if (connectResult4.equals("Q")) {
								Toast toast = Toast.makeText(
										MainActivity.this,
										"お客様のアカウントは退会済みです。当アカウントにて再度ご利用される場合、設定画面よりお問い合わせください。なお、お問い合わせに対する返信、諸手続きには少々お時間をいただく場合がございます。あらかじめてご了承くださいますようお願い申し上げます",
										Toast.LENGTH_LONG);

								toast.show();
							}

							mLoadingAnimationView.dismiss();
							mListView4.invalidateViews();
						}
					});
				}
			}).start();
		}else{
			mLoadingAnimationView.dismiss();

			Toast toast = Toast.makeText(
				this,
				"ネットワークの接続状況を確認して、再度お試し下さい。",
				Toast.LENGTH_LONG);

			toast.show();
		}
	}

	/*
	 * 【isConnected】ネットワークに接続しているかを確認する
	 * 
	 * 引数 Context context
	 */
	public static boolean isConnected(Context context) {
		// Only the active network is checked; any other connected interface does not count.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		// getActiveNetworkInfo returns null when there is no default network, which gives false
		// here.
		return ni != null ? cm.getActiveNetworkInfo().isConnected() : false;
	}

	/*
	 * 【getMoreRoomItems】 指定したタブに応じてPOST送信し、結果を解析する
	 * （退会後は表示中のタブによらず掲示板と自分の部屋を同時に読み直すため、送信と通信結果フラグはタブごとに持つ）
	 * 
	 * 引数 selectedIndex : 0 掲示板 1 最新記事 2 自分の部屋 3 退会
	 */
	public void getMoreRoomItems(int selectedIndex) {
		// Runs on a worker thread and blocks. selectedIndex picks the endpoint, the form fields,
		// the result field to reset and the parser. The parser always runs in finally, and because
		// its result field starts at "0", a failed request reads as a communication error.
		HttpPost mHttpPost = null;

		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		DefaultHttpClient httpClient = new DefaultHttpClient();

		//通信結果フラグを初期化し、送信先と引数を登録する
		switch (selectedIndex) {
			case 0:
				// Reset first, so a failed request or parse leaves this tab's code at "0".
				connectResult1 = "0";
				mHttpPost = new HttpPost(URL_GET_MAIN_ROOM);

				//引数を登録
				post_params.add(new BasicNameValuePair("last_time", mLastTime1));
				post_params.add(new BasicNameValuePair("last_number", Integer.toString(mLastNumber1)));

				// Search filters come from SEARCH_CATE preferences, which default to checked. Each
				// group is sent only when at least one of its boxes is unchecked, so a group with
				// every box checked adds no field.
				if(searchOptionFlag){
					for (int i = 0; i < 5; i++) {
						if (i == 0) {
							//カテゴリ 全選択の場合は通過
							if (!pref.getBoolean("SEARCH_CATE1", true)
									|| !pref.getBoolean("SEARCH_CATE2", true)
									|| !pref.getBoolean("SEARCH_CATE3", true)
									|| !pref.getBoolean("SEARCH_CATE4", true)
									|| !pref.getBoolean("SEARCH_CATE5", true)
									|| !pref.getBoolean("SEARCH_CATE6", true)
									|| !pref.getBoolean("SEARCH_CATE7", true)
									|| !pref.getBoolean("SEARCH_CATE8", true)
									|| !pref.getBoolean("SEARCH_CATE9", true)
									|| !pref.getBoolean("SEARCH_CATE10", true)
									|| !pref.getBoolean("SEARCH_CATE11", true)
									|| !pref.getBoolean("SEARCH_CATE12", true)) {
								// Lists the checked category numbers, comma-joined. For example,
								// with 3 and 7 unchecked this builds 1,2,4,5,6,8,9,10,11,12; with
								// all twelve unchecked the field is sent empty.
								String wk = "";
								int k = 0;

								//１〜１２
								for (int j = 1; j <= 12; j++) {
									if (pref.getBoolean("SEARCH_CATE" + j, true)) {
										if (k == 0) {
											wk = String.valueOf(j);
										} else {
											wk += "," + j;
										}

										k++;
									}
								}

								post_params.add(new BasicNameValuePair("category", wk));
							}
						} else if (i == 1) {
							//年齢 全選択の場合は通過
							if (!pref.getBoolean("SEARCH_CATE14", true)
									|| !pref.getBoolean("SEARCH_CATE15", true)
									|| !pref.getBoolean("SEARCH_CATE16", true)
									|| !pref.getBoolean("SEARCH_CATE17", true)
									|| !pref.getBoolean("SEARCH_CATE18", true)
									|| !pref.getBoolean("SEARCH_CATE19", true)
									|| !pref.getBoolean("SEARCH_CATE20", true)) {
								// k counts the values written so far, so only later values get a
								// leading comma.
								String wk = "";
								int k = 0;

								for (int j = 14; j <= 20; j++) {
									if (pref.getBoolean("SEARCH_CATE" + j, true)) {
										if (j == 20) {
											if (k == 0) {
												wk = "U";
											} else {
												wk += ",U";
											}
										} else if (k == 0) {
											// Boxes 14-19 become codes 1-6 through j - 13, and box
											// 20 becomes U. For example, 15, 16 and 20 checked
											// with the rest unchecked builds 2,3,U.
											wk = String.valueOf(j - 13);
										} else {
											wk += "," + String.valueOf(j - 13);
										}

										k++;
									}
								}

								post_params.add(new BasicNameValuePair("age", wk));
							}
						} else if (i == 2) {
							//性別 全選択の場合は通過
							if (!pref.getBoolean("SEARCH_CATE22", true)
									|| !pref.getBoolean("SEARCH_CATE23", true)
									|| !pref.getBoolean("SEARCH_CATE24", true)) {
								String wk = "";
								int k = 0;

								for (int j = 22; j <= 24; j++) {
									if (pref.getBoolean("SEARCH_CATE" + j, true)) {
										if (k == 0) {
											// Boxes 22, 23 and 24 become M, F and U. For example,
											// only 23 and 24 checked builds F,U.
											if (j == 22) {
												wk = "M";
											} else if (j == 23) {
												wk = "F";
											} else if (j == 24) {
												wk = "U";
											}
										} else if (j == 22) {
											wk += ",M";
										} else if (j == 23) {
											wk += ",F";
										} else if (j == 24) {
											wk += ",U";
										}

										k++;
									}
								}

								post_params.add(new BasicNameValuePair("sex", wk));
							}
						} else if (i == 3) {
							if (!pref.getBoolean("SEARCH_CATE26", true)
									|| !pref.getBoolean("SEARCH_CATE27", true)) {
								String wk = "N";

								// A two-box group sends Y only when its first box is checked and
								// its second unchecked; the other mixed case and both unchecked
								// send N.
								if(pref.getBoolean("SEARCH_CATE26", true)
										&& !pref.getBoolean("SEARCH_CATE27", true)){
									wk = "Y";
								}

								post_params.add(new BasicNameValuePair("live_flag", wk));
							}
						} else if (i == 4) {
							if (!pref.getBoolean("SEARCH_CATE29", true)
									|| !pref.getBoolean("SEARCH_CATE30", true)) {
								String wk = "N";

								if(pref.getBoolean("SEARCH_CATE29", true)
										&& !pref.getBoolean("SEARCH_CATE30", true)){
									wk = "Y";
								}

								post_params.add(new BasicNameValuePair(
										"answer_count", wk));
							}
						}
					}

					// A non-empty saved keyword is added as its own field.
					if (!pref.getString("SEARCHWORDS", "")
							.equals("")
							&& pref.getString("SEARCHWORDS", "") != null) {
						post_params.add(new BasicNameValuePair("keyword", pref
								.getString("SEARCHWORDS", "")));
					}
				}
				break;
			case 1:
				connectResult2 = "0";
				mHttpPost = new HttpPost(URL_GET_RSS);

				// The article request uses a fixed category and request code plus the id and time
				// cursor.
				post_params.add(new BasicNameValuePair("category", "dqx"));
				post_params.add(new BasicNameValuePair("request_code", Integer.toString(1)));
				post_params.add(new BasicNameValuePair("last_id", Integer.toString(mLastNumber2)));
				post_params.add(new BasicNameValuePair("last_time", mLastTime2));
				break;

			case 2:
				connectResult3 = "0";
				// The my-room endpoint follows the selected segment.
				switch(mSelectedSegmentForMyRoomView) {
				case 0:
					mHttpPost = new HttpPost(URL_GET_MY_MAIN_ROOM);
					break;
				case 1:
					mHttpPost = new HttpPost(URL_GET_MY_CHAT_ROOM);
					break;
				case 2:
					mHttpPost = new HttpPost(URL_GET_MY_CORRES_ROOM);
					break;
				case 3:
					mHttpPost = new HttpPost(URL_GET_MY_STAMP);
					break;
				default:
					break;
				}

				// The stamp segment request sends no paging cursor.
				if(mSelectedSegmentForMyRoomView != 3){
					post_params.add(new BasicNameValuePair("last_time", mLastTime3));
					post_params.add(new BasicNameValuePair("last_number", Integer.toString(mLastNumber3)));
				}
				break;
			case 3:
				connectResult4 = "0";
				// The removal request carries only the common fields below.
				mHttpPost = new HttpPost(URL_QUIT_PROCESS);
				break;
			default:
				break;
		}

		//共通の引数をセット
		post_params.add(new BasicNameValuePair("user_id", pref.getString("USER_ID", "")));
		post_params.add(new BasicNameValuePair("uuid", pref.getString("UUID", "")));

		String result = "";
		try {
			// Form fields are encoded as UTF-8 so Japanese text reaches the server intact.
			mHttpPost.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));//UTF-8へ送信することで文字化け回避

			//Post送信
			result = httpClient.execute(mHttpPost, new ResponseHandler<String>() {
				public String handleResponse(HttpResponse response)
						throws ClientProtocolException, IOException {

					// A 200 reply returns its body as UTF-8 text. A 404 throws IOException; any
					// other status also posts a short toast through mHandler1, which exists from
					// onCreate on, before throwing.
					switch (response.getStatusLine().getStatusCode()) {
					case HttpStatus.SC_OK:
						return EntityUtils.toString(response.getEntity(), "UTF-8");
					case HttpStatus.SC_NOT_FOUND:
						throw new IOException("データないよ！");

					default:
						mHandler1.post(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(
										MainActivity.this,
										"ネットワークの接続状況を確認して、再度お試し下さい。",
										Toast.LENGTH_SHORT);

									toast.show();
							}
						});

						throw new IOException("なんか通信エラーでた");
					}
				}
			});
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Log.v("mSelectedIndex", " mSelectedIndex = " + mSelectedIndex);

			// The client is shut down before parsing, once the reply has been read into a string.
			httpClient.getConnectionManager().shutdown();
			try {
				// JSON errors are caught and logged, so the result code keeps whatever value
				// parsing reached, "0" if parsing failed at once.
				switch (selectedIndex) {
				case 0:
					parseJson1(result);
					break;
				case 1:
					parseJson2(result);
					break;
				case 2:
					parseJson3(result);
					break;
				case 3:
					parseJson4(result);
					break;
				default:
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Releases the request object after the client has shut down.
		mHttpPost.abort();
	}

	/**
	 * Joins every line of the stream with the line breaks removed, decoding with the platform
	 * default charset. A read error is logged, and the text read so far is returned.
	 */
	public StringBuilder inputStreamToString(InputStream is) {
		String rLine = "";
		StringBuilder answer = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));

		try {
			while ((rLine = rd.readLine()) != null) {
				answer.append(rLine);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return answer;
	}

	/**
	 * Expects an array of row objects, each with its own result field. connectResult1 ends as the
	 * last row's result, and an empty array leaves it at "0". An empty or malformed reply throws
	 * before the stack is replaced, so the old stack survives until the handler drops it.
	 */
	public void parseJson1(String jsonResult) throws IOException, JSONException {
		RoomItem roomData;

		JSONArray jsonArray = new JSONArray(jsonResult);

		//スタックデータを初期化
		mStackRoomItems = null;
		// A new stack list replaces the old one. The shown rows live in mRoomItems, so earlier
		// pages stay on screen.
		mStackRoomItems = new ArrayList<RoomItem>();

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			// A missing key throws JSONException part-way through: the stack keeps the rows
			// already added, and connectResult1 keeps the last result read.
			connectResult1 = jsonObject.getString("result");

			roomData = new RoomItem();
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

			// Only the exact value "Y" counts as live; any other value gives false.
			if (jsonObject.getString("live_flag").equals("Y")) {
				roomData.setLiveFlag(true);
			} else {
				roomData.setLiveFlag(false);
			}

			mStackRoomItems.add(roomData);
		}
	}

	/**
	 * Parses article rows like parseJson1, then rebuilds the stack with placeholder rows inserted.
	 * connectResult2 ends as the last row's result.
	 */
	public void parseJson2(String jsonResult) throws IOException, JSONException {
		JSONArray jsonArray = new JSONArray(jsonResult);

		RssItem myItem;

		//スタックデータを初期化
		mStackRssItems = null;
		mStackRssItems = new ArrayList<RssItem>();

			Log.v("jsonArray.length()", " jsonArray.length() = " + jsonArray.length());

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			connectResult2 = jsonObject.getString("result");

			myItem = new RssItem();
			myItem.setNewsId(jsonObject.getString("news_id"));
			myItem.setName(jsonObject.getString("site_name"));
			myItem.setTitle(jsonObject.getString("title"));

			// A count of "0" shows nothing; any other value becomes padded text such as " 12 users
			// ".
			if (jsonObject.getString("hb_count").equals("0")) {
				myItem.setUsrRank("");
			} else {
				myItem.setUsrRank(
					" " +
					jsonObject.getString("hb_count") +
					" users "
				);
			}

			if (jsonObject.getString("fb_count").equals("0")) {
				myItem.setFbRank("");
			} else {
				myItem.setFbRank(
					" " +
					jsonObject.getString("fb_count") +
					" いいね "
				);
			}

			if (jsonObject.getString("tw_count").equals("0")) {
				myItem.setTwRank("");
			} else {
				myItem.setTwRank(
					" " +
					jsonObject.getString("tw_count") +
					" ツイート "
				);
			}

			myItem.setLink(jsonObject.getString("url"));
			myItem.setDateAndTime(jsonObject.getString("time"));

			mStackRssItems.add(myItem);
		}

		//広告枠を差し込んだリストを作成
		ArrayList<RssItem> wkListItems = new ArrayList<RssItem>(mStackRssItems);

		// The stack is emptied and rebuilt from the copy, with placeholders inserted.
		mStackRssItems.clear();

		RssItem wkItem;

		int i = 0;
		int adCount = 0;

		// Every ninth slot (adCount % 9 == 8) is a placeholder that consumes no article. For 20
		// articles this gives 22 rows, with placeholders at 0-based positions 8 and 17. Nothing is
		// added after the last article.
		while (i < wkListItems.size()) {
			//広告用アイテムを差し込み
			if ((adCount % 9) == 8) {
				// ADXXXX marks a placeholder; modifyLastTime2 skips it when choosing the cursor.
				wkItem = new RssItem();
				wkItem.setNewsId("ADXXXX");
				wkItem.setName("");
				wkItem.setTitle("");

				wkItem.setUsrRank("");
				wkItem.setFbRank("");
				wkItem.setTwRank("");

				Date date = new Date();
				// Placeholders are stamped with the current local time, using the 12-hour hh
				// field.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy'-'MM'-'dd hh':'mm':'ss");
				wkItem.setDateAndTime(sdf.format(date));

			} else {
				// Only real articles advance i, so every article is copied exactly once.
				wkItem = wkListItems.get(i++);
			}

			mStackRssItems.add(wkItem);

			adCount++;
		}

		// Clears the temporary copy; the rows themselves stay referenced by the rebuilt stack.
		wkListItems.clear();
	}

	/**
	 * The parse depends on the current segment. Segment 0 gives RoomItem rows, segments 1 and 2
	 * give CorresRoomItem rows, and segment 3 reads one object of stamps. The segment must not
	 * change between the request and this call.
	 */
	public void parseJson3(String jsonResult) throws IOException, JSONException {
		if(mSelectedSegmentForMyRoomView == 0){
			RoomItem roomData;

			JSONArray jsonArray = new JSONArray(jsonResult);

			//スタックデータを初期化
			mStackMyRoomItems = null;
			mStackMyRoomItems = new ArrayList<Object>();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				connectResult3 = jsonObject.getString("result");

				roomData = new RoomItem();
				roomData.setRoomId(jsonObject.getString("room_id"));
				roomData.setNumber(jsonObject.getString("number"));
				roomData.setUserId(jsonObject.getString("user_id"));
				// Rows in this list are the user's own, so the name is fixed text rather than read
				// from the reply.
				roomData.setUserName("自分");

				roomData.setAge(jsonObject.getString("age"));
				roomData.setSex(jsonObject.getString("sex"));
				roomData.setArea(jsonObject.getString("area"));


				roomData.setCategory(jsonObject.getString("category"));
				roomData.setComment(jsonObject.getString("comment"));
				roomData.setTime(jsonObject.getString("time"));
				roomData.setAnswerCount(jsonObject.getString("answer_count"));

				if (jsonObject.getString("live_flag").equals("Y")) {
					roomData.setLiveFlag(true);
				} else {
					roomData.setLiveFlag(false);
				}

				if (jsonObject.getString("check_flag").equals("Y")) {
					roomData.setCheckFlag(true);
				} else {
					roomData.setCheckFlag(false);
				}

				mStackMyRoomItems.add(roomData);
			}
		}else if(mSelectedSegmentForMyRoomView == 1 || mSelectedSegmentForMyRoomView == 2){
			// Correspondence rows store both parties' ids, names and profile fields, plus the main
			// room they came from.
			CorresRoomItem roomData;

			JSONArray jsonArray = new JSONArray(jsonResult);

			//スタックデータを初期化
			mStackMyRoomItems = null;
			mStackMyRoomItems = new ArrayList<Object>();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				connectResult3 = jsonObject.getString("result");

				roomData = new CorresRoomItem();
				roomData.setRoomId(jsonObject.getString("room_id"));
				roomData.setMainRoomId(jsonObject.getString("main_room_id"));

				roomData.setMainComment(jsonObject.getString("main_comment"));
				roomData.setMainTime(jsonObject.getString("main_time"));

				roomData.setMainUserId(jsonObject.getString("main_user_id"));
				roomData.setFromUserId(jsonObject.getString("from_id"));
				roomData.setFromUserName(jsonObject.getString("from_user_name"));
				roomData.setToUserId(jsonObject.getString("to_id"));
				roomData.setToUserName(jsonObject.getString("to_user_name"));

				roomData.setFromAge(jsonObject.getString("from_age"));
				roomData.setFromSex(jsonObject.getString("from_sex"));
				roomData.setFromArea(jsonObject.getString("from_area"));

				roomData.setToAge(jsonObject.getString("to_age"));
				roomData.setToSex(jsonObject.getString("to_sex"));
				roomData.setToArea(jsonObject.getString("to_area"));

				roomData.setFromCategory(jsonObject.getString("category"));
				roomData.setFromComment(jsonObject.getString("comment"));
				roomData.setFromTime(jsonObject.getString("time"));

				// Only segment 2 replies carry check_flag. The type flag records which of the two
				// segments built the row.
				if(mSelectedSegmentForMyRoomView == 2){
					if (jsonObject.getString("check_flag").equals("Y")) {
						roomData.setCheckFlag(true);
					} else {
						roomData.setCheckFlag(false);
					}

					roomData.setType(true);
				}else{
					roomData.setType(false);
				}

				mStackMyRoomItems.add(roomData);
			}
		}else{
			// The stamp reply is a single object, wrapped in brackets so an empty reply parses as
			// an empty array.
			JSONArray jsonArray = new JSONArray("[" + jsonResult + "]");

			if (jsonArray == null || jsonArray.length() == 0) {
				// No data
			} else {
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				connectResult3 = jsonObject.getString("result");

				// Stamps are stored only on result 1; other results keep the previous
				// mCurrentRankItem.
				if(connectResult3.equals("1")){
					mCurrentRankItem = new RankItem();

					mCurrentRankItem.setStamp1(jsonObject.getString("stamp1"));
					mCurrentRankItem.setStamp2(jsonObject.getString("stamp2"));
					mCurrentRankItem.setStamp3(jsonObject.getString("stamp3"));
				}
			}
		}
	}

	/**
	 * Single-object reply. Empty text gives "[]", which leaves connectResult4 at "0".
	 */
	public void parseJson4(String jsonResult) throws IOException, JSONException {
		JSONArray jsonArray = new JSONArray("[" + jsonResult + "]");

		if (jsonArray == null || jsonArray.length() == 0) {
			// No data
		} else {
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			// Any value is stored, and requestQuitProcess's handler decides what to show.
			connectResult4 = jsonObject.getString("result");
		}
	}

	/*
	 * 【stopLoading】次ページ読み込み中フラグを解除
	 * 
	 * 引数 なし
	 */
	public void stopLoading() {
		// Clears the flag of the selected tab, which is not always the tab whose request just
		// finished.
		switch (mSelectedIndex) {
		case 0:
			isLoading1 = false;
			break;
		case 1:
			isLoading2 = false;
			break;

		case 2:
			isLoading3 = false;
			break;
		default:
			break;
		}
	}

	/*
	 * 【changePositionForScrollingHeader】ヘッダー座標を調節するメソッドの振り分け処理
	 * 
	 * 引数 float offSetY:ずれ幅
	 */
	public void changePositionForScrollingHeader(float offSetY) {
		// Hides the board header when the stored position is greater than the new offset, and
		// shows it otherwise.
		if (mScrolledPosition > offSetY) {
			goUpHeaderForScrolling();
		} else {
			goDownHeaderForScrolling();
		}
	}

	/*
	 * 【goUpHeaderForScrolling】ユーザーが上向きにスクロールした時に実行、ヘッダーを隠す座標変更を行う
	 */
	public void goUpHeaderForScrolling() {
		// Each call applies the current offset as a negative top margin on the three header areas,
		// then steps it by 15, capped at the header height. For a 120-pixel header the margins run
		// 0, -15, ..., -120 and then stay at -120.
		if (mScrollPositionDiff > HEIGHT_FOR_HEADER) {
		} else {
			//ヘッダーメニュー部のマージン調整
			MarginLayoutParams lp = (MarginLayoutParams) mLinearLayoutForHeaderMenuCenter1
					.getLayoutParams();
			lp.setMargins(0, -(int) mScrollPositionDiff, 0, 0);

			MarginLayoutParams lp1 = (MarginLayoutParams) mLinearLayoutForHeaderMenuLeft1
					.getLayoutParams();
			lp1.setMargins(0, -(int) mScrollPositionDiff, 0, 0);

			MarginLayoutParams lp2 = (MarginLayoutParams) mLinearLayoutForHeaderMenuRight1
					.getLayoutParams();
			lp2.setMargins(0, -(int) mScrollPositionDiff, 0, 0);

			mListView1.invalidateViews();

			// The margin set above uses the value from before this step, so the header lags one
			// step behind mScrollPositionDiff.
			mScrollPositionDiff += SIZE_FOR_SCROLL_PER_ONE_TIME;

			if (mScrollPositionDiff >= HEIGHT_FOR_HEADER) {
				mScrollPositionDiff = HEIGHT_FOR_HEADER;
			}
		}
	}

	/*
	 * 【goDownHeaderForScrolling】ユーザーが下向きにスクロールした時に実行、ヘッダーを表示する座標変更を行う
	 */
	public void goDownHeaderForScrolling() {
		// Mirror of goUpHeaderForScrolling: it applies the current offset, then steps it down by
		// 15, never below 0.
		if (mScrollPositionDiff < 0) {
		} else {
			//ヘッダーメニュー部のマージン調整
			MarginLayoutParams lp = (MarginLayoutParams) mLinearLayoutForHeaderMenuCenter1
					.getLayoutParams();
			lp.setMargins(0, -(int) mScrollPositionDiff, 0, 0);

			MarginLayoutParams lp1 = (MarginLayoutParams) mLinearLayoutForHeaderMenuLeft1
					.getLayoutParams();
			lp1.setMargins(0, -(int) mScrollPositionDiff, 0, 0);

			MarginLayoutParams lp2 = (MarginLayoutParams) mLinearLayoutForHeaderMenuRight1
					.getLayoutParams();
			lp2.setMargins(0, -(int) mScrollPositionDiff, 0, 0);

			mListView1.invalidateViews();

			mScrollPositionDiff -= SIZE_FOR_SCROLL_PER_ONE_TIME;

			if (mScrollPositionDiff <= 0) {
				mScrollPositionDiff = 0;
			}
		}
	}

	/**
	 * Runs each time the screen becomes visible, after onCreate has built the board list. It
	 * applies flags left in preferences: a closed room or, failing that, a block list and then a
	 * pending search. Each flag is removed once it has been applied.
	 */
	protected void onStart() {
		super.onStart();

		/*
		 * クローズした自分の部屋を一覧に反映する Start
		 */
		Boolean liveFlag = pref.getBoolean("CLOSEMYROOM_FLAG", true);

		// CLOSEMYROOM_FLAG defaults to true; only a stored false means a room was closed and its
		// id saved.
		if (!liveFlag) {
			String roomId = pref.getString("CLOSEMYROOMID", "");

			if (roomId != null && !roomId.equals("")) {
				//ホームの部屋からさがし
				for (int i = 0; i < mRoomItems.size(); i++) {
						RoomItem thisRoomItem = mRoomItems.get(i);

						// Only the first matching room is updated; room ids are treated as unique.
						if (thisRoomItem.getRoomId().equals(roomId)) {
							thisRoomItem.setLiveFlag(false);

							mAdapter1.notifyDataSetChanged();
							mListView1.invalidateViews();

							break;
						}
				}

				//自分の部屋からさがし
				if (mTab3FirstBootFlag) {
					// Only segment 0 holds RoomItem rows with a live flag to change.
					if (mMyRoomItems.size() > 0 && mMyRoomItems != null) {
						if (mSelectedSegmentForMyRoomView == 0) {
							for (int i = 0; i < mMyRoomItems.size(); i++) {
									RoomItem thisRoomItem = (RoomItem) mMyRoomItems.get(i);

									if (thisRoomItem.getRoomId().equals(roomId)) {
										thisRoomItem.setLiveFlag(false);

										mAdapter3.notifyDataSetChanged();
										mListView3.invalidateViews();

										break;
									}
							}
						}
					}
				}
			}

			// Both keys are removed even when no row matched, so the change is applied only once.
			pref.edit().remove("CLOSEMYROOM_FLAG").commit();
			pref.edit().remove("CLOSEMYROOMID").commit();
		}else{
			/*
			 * ブロックリストの対象となるユーザーの発言が「一覧」からはずれるよう実装を行う Start
			 */
			Boolean blockFlag = pref.getBoolean("BLOCKUSER_FLAG", false);

			// The block list is a comma-separated string of user ids. Matching rows are removed
			// from both the shown list and the stack, so they also stay out of later pages.
			if (blockFlag) {
				String[] blockUserList = pref.getString(
						"BLOCKUSERLIST", "").split(",");

				//ホームの部屋からさがし
				for (int i = 0; i < mRoomItems.size(); i++) {
						RoomItem thisRoomItem = mRoomItems.get(i);

						for (int j = 0;j < blockUserList.length; j++) {
							if (thisRoomItem.getUserId().equals(blockUserList[j])) {
								// Stepping i back after removal makes the loop check the row that
								// moved into this index. For example, removing index 3 sets i to
								// 2, and the increment checks the new row 3.
								mRoomItems.remove(i);
								i--;

								mAdapter1.notifyDataSetChanged();

								break;
							}
						}
				}

				// Stack rows are matched too, so later pages do not bring blocked users back.
				for (int i = 0; i < mStackRoomItems.size(); i++) {
					RoomItem thisRoomItem = mStackRoomItems.get(i);

					for (int j = 0;j < blockUserList.length; j++) {
						if (thisRoomItem.getUserId().equals(blockUserList[j])) {
							mStackRoomItems.remove(i);
							i--;

							break;
						}
					}
				}

				// The keys are removed before the my-room pass, which uses the array already read.
				pref.edit().remove("BLOCKUSER_FLAG").commit();
				pref.edit().remove("BLOCKUSERLIST").commit();

				//自分の部屋からさがし
				if (mTab3FirstBootFlag) {
					if (mMyRoomItems.size() > 0 && mMyRoomItems != null) {
						if (mSelectedSegmentForMyRoomView == 0) {
							for (int i = 0; i < mMyRoomItems.size(); i++) {
									RoomItem thisRoomItem = (RoomItem) mMyRoomItems.get(i);

									for (int j = 0;j < blockUserList.length; j++) {
										if (thisRoomItem.getUserId().equals(blockUserList[j])) {
											mMyRoomItems.remove(i);
											i--;

											mAdapter3.notifyDataSetChanged();

											break;
										}
									}
							}

							for (int i = 0; i < mStackMyRoomItems.size(); i++) {
								RoomItem thisRoomItem = (RoomItem) mStackMyRoomItems.get(i);

								for (int j = 0;j < blockUserList.length; j++) {
									if (thisRoomItem.getUserId().equals(blockUserList[j])) {
										mStackMyRoomItems.remove(i);
										i--;

										break;
									}
								}
							}
						}else if( mSelectedSegmentForMyRoomView ==  1 || mSelectedSegmentForMyRoomView ==  2){
							// Correspondence rows are removed when either the sender or the
							// recipient is blocked.
							for (int i = 0; i < mMyRoomItems.size(); i++) {
									CorresRoomItem thisRoomItem = (CorresRoomItem) mMyRoomItems.get(i);

									for (int j = 0;j < blockUserList.length; j++) {
										if (thisRoomItem.getFromUserId().equals(
												blockUserList[j])
												|| thisRoomItem.getToUserId()
														.equals(blockUserList[j])) {
											mMyRoomItems.remove(i);
											i--;

											mAdapter3.notifyDataSetChanged();

											break;
										}
									}
							}

							for (int i = 0; i < mStackMyRoomItems.size(); i++) {
								CorresRoomItem thisRoomItem = (CorresRoomItem) mStackMyRoomItems
										.get(i);

								for (int j = 0;j < blockUserList.length; j++) {
									if (thisRoomItem.getFromUserId().equals(blockUserList[j])
												|| thisRoomItem.getToUserId().equals(
														blockUserList[j])) {
											mStackMyRoomItems.remove(i);
											i--;

											break;
										}
								}
							}
						}
					}

					// When the my-room tab has been opened, this return skips the search-flag
					// check below for this onStart.
					return;
				}
			}

			// A pending search flag switches the board into filtered mode and reloads it with the
			// saved filter fields.
			Boolean wkSearchFlag = pref.getBoolean("SEARCHOPTION_FLAG",false);

			if (wkSearchFlag) {
				searchOptionFlag = true;

				pref.edit().remove("SEARCHOPTION_FLAG").commit();

				refreshForRoomItems();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Stops the game-clock timer, so its handler no longer re-posts ticks after the screen is
	 * gone.
	 */
	protected void onDestroy() {
		/**アプリウォールの終了処理 **/
		ImobileSdkAd.activityDestory();
		//ゲーム内時間の更新を止める
		loopEngineForTimer.stop();
		super.onDestroy();
	}

	/**
	 * The app-wall SDK is paused here and restarted in onResume, so the two calls stay paired.
	 */
	@Override
	protected void onPause() {
		/**アプリウォールの停止処理 **/
		ImobileSdkAd.stopAll();
		super.onPause();
	}

	/**
	 * Restarts the app-wall SDK stopped in onPause.
	 */
	@Override
	protected void onResume() {
		/**アプリウォールの再開処理 **/
		ImobileSdkAd.startAll();
		super.onResume();
	}

	/**
	 * Intercepts the back key's press to show the exit dialog. Other keys and the back key's
	 * release go to the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final int action = event.getAction();

		// ボタンが押されたとき
		if (action == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:

					//終了確認ダイアログを表示

					FragmentManager manager = getSupportFragmentManager();
					MainFragmentDialog dialog = new MainFragmentDialog();

					dialog.show(manager, "dialog");

				// Returning true consumes the press, so back does not close the screen by itself.
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Exit confirmation dialog. It is a static nested class because the fragment framework must be
	 * able to recreate it without an outer activity instance.
	 */
	public static class MainFragmentDialog extends DialogFragment {
		public Dialog onCreateDialog(Bundle savedInstanceState) {
				// 自作レイアウト読み込み
				View view = getActivity().getLayoutInflater().inflate(
						R.layout.dialog_ad, null, false);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());

				// Dialog with title, message and three buttons, built around a custom dialog_ad
				// view.
				builder.setTitle("確認");
				builder.setMessage("アプリを終了しますか？");

				builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// "はい" finishes the hosting activity.
						getActivity().finish();
					}
				});

				// The neutral button opens the app-wall ad instead of closing the dialog's owner.
				builder.setNeutralButton("おすすめ", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						/** アプリウォール表示 **/
						ImobileSdkAd.showAd(
								getActivity(),
								"YOUR_SPOT_ID"
						);
					}
				});

				builder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

				// Viewをセット
				builder.setView(view);

				// Returned unshown; DialogFragment shows it when the fragment is attached.
				Dialog dialog = builder.create();

				return dialog;
			}
	}

	/**
	 * Takes no action on any status from the interstitial ad.
	 */
	private final class InterstitialCallback implements FluctInterstitial.FluctInterstitialCallback {
		public void onReceiveAdInfo(int status) {
			switch (status) {
			default:
				break;
			}
		}
	}

	// ゲーム内時間の表示を1秒ごとに更新するタイマー
	class timerForTimer extends Handler {
		/**
		 * While true, each tick schedules the next one; stop only clears it.
		 */
		private boolean isUpdate;

		/**
		 * Created as a field of the activity on the main thread, so its ticks run on the main
		 * thread.
		 */
		public void start() {
			this.isUpdate = true;
			// Calls handleMessage directly, so the clock text is drawn at once rather than after
			// the first one-second delay.
			handleMessage(new Message());
		}

		public void stop() {
			this.isUpdate = false;
		}

		public void handleMessage(Message msg) {
			// Drops any pending tick, so only one tick is ever queued, even if start is called
			// twice.
			removeMessages(0);

			// After stop, one already-queued tick may still run; it finds the flag false and
			// schedules nothing more.
			if (this.isUpdate) {
				updateGameTime();

				// Re-posts itself every 1000 ms, keeping the game clock at one-second resolution.
				sendMessageDelayed(obtainMessage(0), 1000L);
			}
		}
	}
}
