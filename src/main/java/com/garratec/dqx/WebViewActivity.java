package com.garratec.dqx;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/*
 * Webページの表示（ヘッダーにHEADERTITLE、WebViewにURLのページ）
 */
public class WebViewActivity extends Activity
{
	//--------------------------------------------------
	// オーバーライド処理
	//--------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// タイトルバー非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);					// Layoutの指定

		MainInputActivity.setupHeaderMenu1(this, getIntent().getStringExtra("HEADERTITLE"));

		// ページ内のリンクもこの画面で開く
		WebView webView = (WebView) findViewById(R.id.webview1);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}

	// ハードウェアキーの処理
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			MainInputActivity.backActivity(this);
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
}
