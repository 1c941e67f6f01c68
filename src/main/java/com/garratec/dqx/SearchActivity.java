/*
 * Lets the user choose which thread filters a search applies and enter a keyword. Each checkbox
 * state is stored as a boolean under "SEARCH_CATE" plus the row's list position in the FUNCTION
 * preferences, and the keyword is stored under SEARCHWORDS. onCreate seeds the flags, then builds
 * the header buttons, the keyword box and a sectioned list whose rows map one to one onto flag
 * indices 0 to 30. Row taps, the clear button and the select-all button all write flags through
 * the shared editor and then force the list to redraw. The search button saves the keyword and
 * SEARCHOPTION_FLAG only when every section still has a checked entry, then closes the screen.
 */
package com.garratec.dqx;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratec.dqx.utility.EntryItem;
import com.garratec.dqx.utility.MultiPurposeItem;
import com.garratec.dqx.utility.MyEditText;
import com.garratec.dqx.utility.SearchEntryAdapter;
import com.garratec.dqx.utility.SectionItem;

import java.util.ArrayList;

public class SearchActivity extends Activity implements AdapterView.OnItemClickListener {

	// カテゴリー
	private static final String[] mCategoryArray = { "カテゴリー", "種族", "性別", "スレッドの状態", "コメントの有無" };
	/**
	 * Entry counts of 12, 7, 3, 2 and 2 fix the list positions, and so the flag keys, that
	 * checkSearchCondition hard-codes; changing any array's length shifts every later index.
	 */
	private static final String[] mCategoryDetailArray1 = { "攻略","バザー・販売","チーム","フレンド","パーティ","パワーレベリング","魔法の迷宮","ピラミッド","カジノ・ふくびき","試練の門","不思議の魔塔","その他" };
	private static final String[] mCategoryDetailArray2 = { "オーガ","プクリポ","ウェディ","エルフ","ドワーフ","人間","非公開"};
	private static final String[] mCategoryDetailArray3 = { "男性", "女性","非公開"};
	private static final String[] mCategoryDetailArray4 = { "コメント受付中","閉鎖済み"};
	private static final String[] mCategoryDetailArray5 = { "コメントあり","コメントなし"};
	
	/**
	 * Opened once in onCreate and shared by every handler, so all flag writes go through this one
	 * editor and take effect on its commit.
	 */
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	/**
	 * Rows in display order, each section header followed by its entries, 31 rows in all; a row's
	 * position is the index in its flag key.
	 */
	ArrayList<MultiPurposeItem> items = new ArrayList<MultiPurposeItem>();
	
	ListView mListView1 = null;

	/**
	 * キーボード入力受付EditText
	 */
	public MyEditText inputText = null;
	
	/**
	 * inputText入力文字列
	 */
	public String mKeywordText = null;

	/**
	 * Preferences must be opened before initializeData and the handlers use them; the header
	 * listeners refer to inputText and mListView1, which only exist once setupSearchBox1 and
	 * setupListView have run, so they work only when tapped after onCreate finishes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		pref = this.getSharedPreferences("FUNCTION", MODE_PRIVATE);
		editor = pref.edit();
		this.initializeData();
		this.setupHeaderMenu1();
		this.setupHeaderMenu2();
		this.setupSearchBox1();
		this.setupListView();
	}
	
	/**
	 * データの初期化処理
	 */
	public void initializeData(){
		// 初回起動かどうか
		if(pref.getBoolean("SEARCH_CATE_1STBOOT",false)==false){
			// The bound is the total of all six arrays, 5 + 12 + 7 + 3 + 2 + 2 = 31, so keys
			// SEARCH_CATE0 to SEARCH_CATE30 cover every header and entry row.
			for (int j = 0; j < mCategoryArray.length+mCategoryDetailArray1.length+mCategoryDetailArray2.length+mCategoryDetailArray3.length+mCategoryDetailArray4.length+mCategoryDetailArray5.length ; j++) {
				editor.putBoolean("SEARCH_CATE" + j, true);
			}
			// Setting this flag stops the block from resetting the user's choices on later
			// launches.
			editor.putBoolean("SEARCH_CATE_1STBOOT",true);
			editor.commit();
		}
		// A second one-time pass under its own flag: on a first launch both passes run, and where
		// only SEARCH_CATE_1STBOOT already exists, every filter is reset to checked once more.
		if(pref.getBoolean("SEARCH_CATE_2NDBOOT",false)==false){
			for (int j = 0; j < mCategoryArray.length+mCategoryDetailArray1.length+mCategoryDetailArray2.length+mCategoryDetailArray3.length+mCategoryDetailArray4.length+mCategoryDetailArray5.length ; j++) {
				editor.putBoolean("SEARCH_CATE" + j, true);
			}
			editor.putBoolean("SEARCH_CATE_2NDBOOT",true);
			editor.commit();
		}
	}
	
	/**
	 * メニューバーを設置
	 */
	public void setupHeaderMenu1(){
		// セクション2 設定
		LinearLayout linearLayoutForSubHeader = (LinearLayout) findViewById(R.id.menu_header_center1);
		linearLayoutForSubHeader.setBackgroundResource(R.drawable.header_main);

		// Clear button: empties the keyword both in the box and in SEARCHWORDS, then unchecks
		// every flag.
		ImageView clearImage = new ImageView(this);
		clearImage.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		clearImage.setAdjustViewBounds(true);
		clearImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		clearImage.setBackgroundResource(R.drawable.keybord_clear);
		clearImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//入力欄の初期化
				if (inputText != null){
					mKeywordText = "";
					inputText.getEditableText().clear();
					// This local pref opens the same FUNCTION file, so the emptied keyword is
					// stored beside the flags.
					SharedPreferences pref = getSharedPreferences("FUNCTION", MODE_PRIVATE);
					pref.edit().putString("SEARCHWORDS", "").commit();
				}
				//条件チェックの初期化
				for (int i = 0; i < mCategoryArray.length+mCategoryDetailArray1.length+mCategoryDetailArray2.length+mCategoryDetailArray3.length+mCategoryDetailArray4.length+mCategoryDetailArray5.length ; i++) {
					// Missing keys read as true, so any flag that is set or absent is written as
					// false; after this loop all 31 flags read as unchecked.
					if(pref.getBoolean("SEARCH_CATE" + i,true)){
						editor.putBoolean("SEARCH_CATE" + i,false);
					}
				}
				editor.commit();
				// invalidateViews makes the rows redraw so their check marks follow the new flag
				// values.
				mListView1.invalidateViews();
			}
        });
		// LinearLayout.LayoutParams is a MarginLayoutParams, so the cast holds; the margin is set
		// on the same object the view already holds, before the view is added.
		LinearLayout.MarginLayoutParams lp1 = (LinearLayout.MarginLayoutParams) clearImage.getLayoutParams();
		lp1.setMargins(5,0,0,0);
		linearLayoutForSubHeader.addView(clearImage);

		ImageView selectImage = new ImageView(this);
		selectImage.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		selectImage.setAdjustViewBounds(true);
		selectImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		selectImage.setBackgroundResource(R.drawable.bt_search_all);
		selectImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reverse of the clear button: any flag stored as false becomes true, so every
				// row, headers included, ends up checked.
				for (int i = 0; i < mCategoryArray.length+mCategoryDetailArray1.length+mCategoryDetailArray2.length+mCategoryDetailArray3.length+mCategoryDetailArray4.length+mCategoryDetailArray5.length ; i++) {
					if(!pref.getBoolean("SEARCH_CATE" + i,true)){
						editor.putBoolean("SEARCH_CATE" + i,true);
					}
				}
				editor.commit();
				mListView1.invalidateViews();
			}
		});

		LinearLayout.MarginLayoutParams lp2 = (LinearLayout.MarginLayoutParams) selectImage.getLayoutParams();
		lp2.setMargins(0,0,5,0);
		linearLayoutForSubHeader.addView(selectImage);

		// セクション1
		// 左ボタン設定（戻る）
		LinearLayout linearLayoutForHeaderMenuLeft1 = (LinearLayout) findViewById(R.id.menu_header_left1);
		// 戻るボタン
		ImageView backImage = new ImageView(this);
		backImage.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		backImage.setAdjustViewBounds(true);
		backImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		backImage.setBackgroundResource(R.drawable.bt_back);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backActivity();
			}
		});
		LinearLayout.MarginLayoutParams lp3 = (LinearLayout.MarginLayoutParams) backImage.getLayoutParams();
		lp3.setMargins(5,0,0,0);
		linearLayoutForHeaderMenuLeft1.addView(backImage);

		// 右ボタン設定（検索）
		LinearLayout linearLayoutForHeaderMenuRight1 = (LinearLayout) findViewById(R.id.menu_header_right1);
		ImageView searchImage = new ImageView(this);
		searchImage.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		searchImage.setAdjustViewBounds(true);
		searchImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		searchImage.setBackgroundResource(R.drawable.bt_search_decide);
		searchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Search goes ahead only when each of the five sections keeps at least one checked
				// entry; otherwise a toast asks for one and the screen stays open.
				if(checkSearchCondition()){
					SharedPreferences pref = getSharedPreferences("FUNCTION", MODE_PRIVATE);
					// Both values are committed before backActivity closes the screen; inputText
					// is non-null here because setupSearchBox1 has already run.
					pref.edit().putBoolean("SEARCHOPTION_FLAG", true).commit();
					pref.edit().putString("SEARCHWORDS", inputText.getText().toString()).commit();
					backActivity();
				}else{
					Toast toast = Toast.makeText(
							SearchActivity.this,
							"検索ワード以外の各項目の条件に1つ以上チェックしてください。",
							Toast.LENGTH_LONG
						);
						toast.show();
				}
			}
        });

		LinearLayout.MarginLayoutParams lp4 = (LinearLayout.MarginLayoutParams) searchImage.getLayoutParams();
		lp4.setMargins(0,0,5,0);
		linearLayoutForHeaderMenuRight1.addView(searchImage);
	}
	/**
	 * メニューバーを設置
	 */
	public void setupHeaderMenu2(){
		//セクション２設定
        LinearLayout linearLayoutForSubHeader = (LinearLayout)findViewById(R.id.menu_header_sub_segment1);
        linearLayoutForSubHeader.setBackgroundColor(Color.parseColor("#FFFFFF"));

        TextView titleText = new TextView(this);
        // Weight 1 with FILL_PARENT lets the one-line title take the row's spare width, and the
        // gravity centres its text.
        titleText.setLayoutParams(new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.FILL_PARENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT,
        		1));
		titleText.setTextSize(20.0F);
		titleText.setTypeface(MainActivity.COMMON_FONT_B);
		titleText.setTextColor(Color.BLACK);//テキストカラーを設定
		titleText.setPadding(5, 5, 5, 5);
		titleText.setLines(1);
		titleText.setText("表示する条件を設定してください");
		titleText.setGravity(Gravity.CENTER);
        linearLayoutForSubHeader.addView(titleText);
	}
	
	
	/**
	 * 一行だけの検索エリア設置
	 */
	public void setupSearchBox1(){
		LinearLayout linearLayoutForSearchBox = (LinearLayout)findViewById(R.id.menu_header_searchview);
		linearLayoutForSearchBox.setBackgroundColor(Color.parseColor("#cccccc"));
		
		inputText = new MyEditText(this);
		// The height follows MainActivity's footer tab button height, so the box matches that
		// size.
		inputText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				MainActivity.SIZE_FOR_FOOTER_MENU_TAB_BUTTON_HEIGHT));
		inputText.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		// The cast works on the params just set, and setting them again applies the new margins.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) inputText.getLayoutParams();
		lp.setMargins(10, 5, 10, 5);
		inputText.setLayoutParams(lp);

		// レイアウトを変更
		inputText.setTextSize(20.0F);
		inputText.setPadding(10, 10, 10, 10);
		inputText.setHint("検索ワードを入力してください");
		inputText.setTypeface(MainActivity.COMMON_FONT);
		
		// Restores the keyword left by an earlier search; an empty or missing value leaves the box
		// empty.
		String savedString = this.getSharedPreferences("FUNCTION", MODE_PRIVATE).getString("SEARCHWORDS", "");
		if(savedString == null || savedString.equals("")){
			inputText.setText("");
		}else{
			inputText.setText(savedString);
		}
		inputText.setBackgroundResource(R.drawable.background_keyboard_inputtext);
		inputText.setTag(0);
		
		inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When focus leaves the box, the soft keyboard is hidden.
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

		inputText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int color = Color.BLACK;
				// 動的変更に合わせて文字の色を調整
				if (s.length() >= 50) {
					color = Color.RED;
				}else{
					color = Color.BLACK;
				}
				inputText.setTextColor(color);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// タッチされたら入力欄をクリア
		inputText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch, not only the first, wipes the box and the saved keyword, so
				// changing an existing keyword means retyping it; returning false lets the view
				// still handle the touch.
				if (inputText != null){
					mKeywordText = "";
					inputText.getEditableText().clear();
					SharedPreferences pref = getSharedPreferences("FUNCTION", MODE_PRIVATE);
					pref.edit().putString("SEARCHWORDS", "").commit();
				}
				return false;
			}
		});

		inputText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Only the key-down of Enter is handled: it closes the keyboard and returns true
				// so the key is consumed; other keys fall through with false.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						result = true;
						break;
					}
				}
				return result;
			}
		});

		inputText.setInputType(InputType.TYPE_CLASS_TEXT);
		inputText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the Done action to the default editor handling.
				return false;
			}
		});
		linearLayoutForSearchBox.addView(inputText);
	}
	/**
	 * リストビュー設定
	 */
	public void setupListView(){
		mListView1 = (ListView)findViewById(R.id.listview1);
		//リストビューに表示させる文字列を、配列から作成する
		for ( int i = 0; i < mCategoryArray.length; i++) {
			items.add(new SectionItem(mCategoryArray[i]));
			switch(i){
			case 0:
				//カテゴリー(詳細)
				for ( int j = 0; j < mCategoryDetailArray1.length; j++) {
					items.add(new EntryItem(mCategoryDetailArray1[j],""));
				}
				break;
			case 1:
				//種族(詳細)
				for ( int j = 0; j < mCategoryDetailArray2.length; j++) {
					items.add(new EntryItem(mCategoryDetailArray2[j],""));
				}
				break;
			case 2:
				//性別(詳細)
				for ( int j = 0; j < mCategoryDetailArray3.length; j++) {
					items.add(new EntryItem(mCategoryDetailArray3[j],""));
				}
				break;
			case 3:
				//スレッドの状態(詳細)
				for ( int j = 0; j < mCategoryDetailArray4.length; j++) {
					items.add(new EntryItem(mCategoryDetailArray4[j],""));
				}
				break;
			case 4:
				//コメントの有無(詳細)
				for ( int j = 0; j < mCategoryDetailArray5.length; j++) {
					items.add(new EntryItem(mCategoryDetailArray5[j],""));
				}
				break;
			default:
				break;
			}
		}
		// The adapter receives the finished list, so every row must be added before this point.
		SearchEntryAdapter adapter = new SearchEntryAdapter(this,items);
		mListView1.setAdapter(adapter);
		mListView1.setOnItemClickListener(this);
	}
	/**
	 * 検索条件チェック
	 * @return Boolean
	 */
	public Boolean checkSearchCondition(){
		Boolean ret1 = false;
		Boolean ret2 = false;
		Boolean ret3 = false;
		Boolean ret4 = false;
		Boolean ret5 = false;
		// The ranges are the entry positions of each section, skipping headers 0, 13, 21, 25 and
		// 28: 1 to 12, 14 to 20, 22 to 24, 26 to 27 and 29 to 30. An absent key counts as checked,
		// and each loop stops at the first checked entry.
		for(int i=1;i<=12;i++){
			if(pref.getBoolean("SEARCH_CATE" + i,true)){
				ret1 = true;
				break;
			}
		}
		for(int i=14;i<=20;i++){
			if(pref.getBoolean("SEARCH_CATE" + i,true)){
				ret2 = true;
				break;
			}
		}
		for(int i=22;i<=24;i++){
			if(pref.getBoolean("SEARCH_CATE" + i,true)){
				ret3 = true;
				break;
			}
		}
		for(int i=26;i<=27;i++){
			if(pref.getBoolean("SEARCH_CATE" + i,true)){
				ret4 = true;
				break;
			}
		}
		for(int i=29;i<=30;i++){
			if(pref.getBoolean("SEARCH_CATE" + i,true)){
				ret5 = true;
				break;
			}
		}
		// True only when all five sections have a checked entry; header flags never affect the
		// result.
		return ( ret1 && ret2 && ret3 && ret4 && ret5 ) ? true : false;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 押された項目のチェック状態を切り替える
		if (inputText != null){
			// The keyboard is closed before toggling, so tapping a row dismisses any open input.
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
		}
		
		// Positions 11 and 12, the last two category entries, swap keys: tapping position 11
		// toggles SEARCH_CATE12 and tapping 12 toggles SEARCH_CATE11. Any other clicked row
		// toggles the key equal to its position.
		int itemNumber = position;
		if(itemNumber == 11){
			itemNumber = 12;
		}else if(itemNumber == 12){
			itemNumber = 11;
		}
		// Absent keys read as true, so the first tap on a never-stored row writes false.
		if(pref.getBoolean("SEARCH_CATE" + itemNumber,true)){
			editor.putBoolean("SEARCH_CATE" + itemNumber,false);
		}else{
			editor.putBoolean("SEARCH_CATE" + itemNumber,true);
		}
		editor.commit();
		mListView1.invalidateViews();//リストビュー再描画
	}
	/**
	 * 前のアクティビティに戻る
	 */
	public void backActivity(){
		// overridePendingTransition follows finish, so closing uses the slide-out-bottom animation
		// instead of the default one.
		this.finish();
		overridePendingTransition(R.anim.slide_none,R.anim.slide_out_bottom);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * バックキー処理
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A Back key-down closes the screen here and returns false without reaching super; every
		// other event, including the Back key-up, goes through the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				backActivity();
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
