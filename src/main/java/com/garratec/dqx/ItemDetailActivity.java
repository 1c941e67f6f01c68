/*
 * Displays one feed item's linked page in a WebView and adds a loading dialog, back and forward
 * arrow images that follow the WebView history, and a menu to open the current page in another
 * app, share the item, or change the text size. onCreate reads the item fields from the launching
 * Intent, sets up the cache and the text size from the "SelectedIndex" preference, and loads the
 * link. After that, the inner WebViewClient handles every navigation. saveUrl holds the latest URL
 * from onCreate, onClickUrl or a finished load. The hardware back key leaves the activity instead
 * of walking the page history.
 */
package com.garratec.dqx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class ItemDetailActivity extends Activity {
	private final String fBookmark="bookmark.dat"; 
	private Handler mHandler; 
    private WebView mWebView;
    private String receivedId;
    private String receivedTitle;
    private String receivedName;
	private String receivedLink;
	private String receivedDate;
	private int mChk_flag=0;
	
	/**
	 * False until shouldOverrideUrlLoading handles its first in-app link. After that, every in-app
	 * link goes through onClickUrl. The flag lasts for the life of this activity instance.
	 */
	private Boolean firstRequestFlag=false;
	
	private static final int MENU_SELECT_A = 0;//外部ブラウザで表示
	private static final int MENU_SELECT_B = 1;//共有
	private static final int MENU_SELECT_C = 2;//文字サイズ
	private static final int MENU_SELECT_D = 3;
    
	
	
	/**
	 * Text size index: 0=LARGEST, 1=LARGER, 2=NORMAL, 3=SMALLER, 4=SMALLEST. While the size dialog
	 * is open it also holds the choice not yet confirmed.
	 */
	private int def_index = 2;
    private int resultSave;
    
    
    /**
     * Used as the WebView application cache path. onCreate creates the directory if it is missing.
     */
    private final String CC_FILEPATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.garratec.dqx/files/cache/";//cache file download path
    private final String SD_FILEPATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.garratec.dqx/files/image/";//image file download path
    private final String DV_FILEPATH = Environment.getDataDirectory().getPath() + "/";//data directory path
    
    private Boolean imageFlag;// image Url pattern  parameter, true:image, false:not image
    private String imageTitle;
    private String imageId;// image id
  	private String saveUrl;
  	private ArrayList<String> saveImageUrl;// image URL storage
  	
    private ProgressDialog loadingProgressDialog;
    private ProgressDialog rssProgressDialog = null;
    
    /**
     * Stores the URL, sorts it by file suffix, then loads it into the WebView. Both branches load
     * the same URL, so the sorting only changes imageFlag and imageId. Only all-lowercase or
     * all-uppercase suffixes match. For example, "a/photo.PNG" gives imageFlag=true and
     * imageId="png", while "a/photo.Jpg" is treated as not an image.
     */
    void onClickUrl(String url) {
    	saveUrl = url;
  	    //***** this is Url analyze ***** 
   	    imageFlag=false;
   	    // Reset first so a non-image URL does not keep the result from the previous call.
   	    imageId=null;
   	    if (url.endsWith(".jpg")) {
   	    	imageFlag=true;
   	    	imageId="jpeg";
   	    } else if (url.endsWith(".JPG")) {
   	    	imageFlag=true;
   	    	imageId="jpeg";
   	    } else if (url.endsWith(".jpeg")) {
   	    	imageFlag=true;
   	    	imageId="jpeg";
   	    } else if (url.endsWith(".JPEG")) {
   	    	imageFlag=true;
   	    	imageId="jpeg";
   	    } else if (url.endsWith(".gif")) {
   	    	imageFlag=true;
   	    	imageId="gif";
   	    } else if (url.endsWith(".GIF")) {
   	    	imageFlag=true;
   	    	imageId="gif";
   	    } else if (url.endsWith(".png")) {
			imageFlag = true;
			imageId = "png";
		} else if (url.endsWith(".PNG")) {
			imageFlag = true;
			imageId = "png";
		} else if (url.endsWith(".tiff")) {
			imageFlag = true;
			imageId = "tiff";
		} else if (url.endsWith(".TIFF")) {
			imageFlag = true;
			imageId = "tiff";
		} else if (url.endsWith(".bmp")) {
			imageFlag = true;
			imageId = "bmp";
		} else if (url.endsWith(".BMP")) {
			imageFlag = true;
			imageId = "bmp";
		} 
		
			
			
		//***** open URL ***** 		
		if (imageFlag) {// when it is image
			mWebView.loadUrl(url);// image URL read
			
			
		} else {// when it is not image 
			mWebView.loadUrl(url);
		}
	}
   
    @SuppressLint({ "NewApi", "NewApi", "SetJavaScriptEnabled" })
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //no use title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        //progress bar
        requestWindowFeature(Window.FEATURE_PROGRESS);
        
        // Window features must be requested before setContentView. Requesting them after the
        // content is set throws at runtime.
        setContentView(R.layout.item_detail);
        mHandler = new Handler(); 
        //all item data
        Intent intent = getIntent();
        receivedId = intent.getStringExtra("ID");
        receivedTitle = intent.getStringExtra("TITLE");
        receivedName = intent.getStringExtra("NAME");
        receivedLink = intent.getStringExtra("LINK");

      	// Starts as the item link so "open in browser" has a target before any page finishes
      	// loading.
      	saveUrl = receivedLink;
  	    
        receivedDate = intent.getStringExtra("DATE");
        
       TextView titleView = (TextView)findViewById(R.id.header_title);
       titleView.setText(receivedTitle);
      
       //all WebView content 
       saveImageUrl= new ArrayList<String>();
       
       mWebView = (WebView)findViewById(R.id.WebView01);
       mWebView.getSettings().setJavaScriptEnabled(true);
       mWebView.getSettings().setAppCacheEnabled(true);
       // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB cap on the application cache.
       mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
       // A cached copy is used even if it has expired. The network is used only when no copy is
       // cached.
       mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
       // The directory is created before it is handed to setAppCachePath below.
       File cacheDir = new File(CC_FILEPATH);
       if(!cacheDir.exists()){
           cacheDir.mkdirs();
       }
       mWebView.getSettings().setAppCachePath(CC_FILEPATH);
       mWebView.getSettings().setLoadWithOverviewMode(true);
       mWebView.getSettings().setPluginState(PluginState.ON);
       mWebView.getSettings().setPluginsEnabled(true);      
       mWebView.getSettings().setDefaultFontSize(18);
       
       
       // letter size read
       SharedPreferences pref = getSharedPreferences("SelectedIndex",MODE_PRIVATE);
       // When no choice has been saved, the default is 2, which maps to NORMAL below.
       def_index = pref.getInt("sIndex", 2);
       
       // The same index-to-size mapping is repeated in the dialog's confirm handler, so the two
       // must be changed together. Any index outside 0 to 4 falls back to NORMAL.
       switch (def_index) {
       case 0:
	        mWebView.getSettings().setTextSize(TextSize.LARGEST);
          break;
       case 1:
	        mWebView.getSettings().setTextSize(TextSize.LARGER);
       break;
       case 2:
	        mWebView.getSettings().setTextSize(TextSize.NORMAL);
	   break;
       case 3:
	        mWebView.getSettings().setTextSize(TextSize.SMALLER);
	   break;
       case 4:
	        mWebView.getSettings().setTextSize(TextSize.SMALLEST);
	   break;
       default:
	        mWebView.getSettings().setTextSize(TextSize.NORMAL);
	   break;
     }
       
       
       mWebView.setVerticalScrollbarOverlay(true);
       mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
   	   // The client is installed before the first loadUrl, so the initial page also gets the
   	   // dialog, the arrow updates and the link routing.
   	   mWebView.setWebViewClient(new CustomWebViewClient());
   	   
   	   mWebView.loadUrl(receivedLink);
            
    }

                 
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // show dialog
            if (rssProgressDialog == null) {
                // A dialog is created only when none is showing, so a second page start while one
                // is up does not stack another dialog. dismissDialog clears the field.
                rssProgressDialog = new ProgressDialog(ItemDetailActivity.this);
                rssProgressDialog.setMessage("データを取得しています・・・");
                rssProgressDialog.show();
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // 外部ブラウザで開くのは表示中のページ
            saveUrl = url;
            // hide dialog
            dismissDialog();
            
            // Runs after each finished load. setImageResource(0) blanks the arrow when there is no
            // history in that direction. getIdentifier looks up the "back" and "forward" drawables
            // by name when the code runs.
            if (mWebView.canGoBack()) {
            	ImageView imgView1 = (ImageView)findViewById(R.id.back_button);
                imgView1.setImageResource(getResources().getIdentifier("back", "drawable", getPackageName()));
            } else {
            	ImageView imgView1 = (ImageView)findViewById(R.id.back_button);
            	imgView1.setImageResource(0);
            }
            if (mWebView.canGoForward()) {
        		ImageView imgView2 = (ImageView)findViewById(R.id.forward_button);
                imgView2.setImageResource(getResources().getIdentifier("forward", "drawable", getPackageName()));
            } else {
            	ImageView imgView2 = (ImageView)findViewById(R.id.forward_button);
            	imgView2.setImageResource(0);
            }
            
        }
        
        /**
         * Setting the field to null lets the next onPageStarted create a fresh dialog.
         */
        private void dismissDialog() {
            // hide dialog
            if (rssProgressDialog != null) {
                rssProgressDialog.dismiss();
                rssProgressDialog = null;
            }
        }

        @Override
		public void onReceivedError(WebView view, int errorCode, String description,
    			String failingUrl) {
        	Toast.makeText(view.getContext(), "記事の読み込みに失敗しました\n接続状況を確認して下さい" , Toast.LENGTH_LONG).show();
        }
        
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
    		// The match is a substring test anywhere in the URL, not only in the host part.
    		if (url.indexOf("spad.i-mobile.co.jp/") != -1 || url.indexOf("play.google.com/") != -1) {
    			// 広告とGoogle Playのリンクは外部ブラウザで処理
            	Uri uri = Uri.parse(url);
            	Intent i = new Intent(Intent.ACTION_VIEW, uri);
            	startActivity(i);
   			} else {
    	   		// The first link is loaded directly. Later links go through onClickUrl, which also
    	   		// ends in loadUrl on the same WebView.
    	   		if (firstRequestFlag == false) {// 初回アクセス時はWebViewへ表示
    	   			firstRequestFlag = true;
    	   			webView.loadUrl(url);
        		} else {// ２回目以降のリンクはURL処理へ
        			onClickUrl(url);
        		} 
    		}
    		// Returning true tells the WebView the app has dealt with the URL, so it does not load
    		// it itself. The explicit loadUrl calls above are the only thing that navigates.
    		return true;
    	}
    	
    	@Override
        public void onLoadResource(WebView webview, String url) {
                // Takes the video_id query parameter and opens it as a "vnd.youtube:" URI. For
                // example, ".../get_video_info?video_id=abc" becomes "vnd.youtube:abc".
                if (url.startsWith("http://www.youtube.com/get_video_info")) {
                	// URLからvideo_idを取り出す
                	Uri uri = Uri.parse(url);

                	// YouTubeアプリで動画を開く（アプリがなければ記事の読み込みを続ける）
                	Intent varintent = new Intent(Intent.ACTION_VIEW);
                	varintent.setData(Uri.parse("vnd.youtube:"+uri.getQueryParameter("video_id")));
                	try {
                		startActivity(varintent);

                		// Reached only when startActivity did not throw. If no app can take the
                		// URI, the exception is caught and the page keeps loading.
                		webview.stopLoading();
                	} catch (ActivityNotFoundException e) {
                		e.printStackTrace();
                	}
                	
                	super.onLoadResource(webview, url);
                }
                // 画像が取り込まれているか検証
        		imageFlag=false;
        		// Same suffix test as onClickUrl, but without imageId. It writes the shared
        		// imageFlag field for every resource, which overwrites what onClickUrl set.
        		if (url.endsWith(".jpg")) {
        			imageFlag=true;
        		} else if (url.endsWith(".JPG")) {
        			imageFlag=true;
        		} else if (url.endsWith(".jpeg")) {
        			imageFlag=true;
        		} else if (url.endsWith(".JPEG")) {
        			imageFlag=true;
        		} else if (url.endsWith(".gif")) {
        			imageFlag=true;
        		} else if (url.endsWith(".GIF")) {
        			imageFlag=true;
        		} else if (url.endsWith(".png")) {
        			imageFlag = true;
        		} else if (url.endsWith(".PNG")) {
        			imageFlag = true;
        		} else if (url.endsWith(".tiff")) {
        			imageFlag = true;
        		} else if (url.endsWith(".TIFF")) {
        			imageFlag = true;
        		} else if (url.endsWith(".bmp")) {
        			imageFlag = true;
        		} else if (url.endsWith(".BMP")) {
        			imageFlag = true;
        		}
            		if ( imageFlag) {
						// Duplicates are not filtered out, and the list grows for the life of the
						// activity.
						saveImageUrl.add(url);// 画像のみをarrayListに保存
					} 
       }
    	
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The ids A, B and C given here are the ones onOptionsItemSelected switches on.
		menu.add(0, MENU_SELECT_A, Menu.NONE,getText(R.string.menu_item01)).setIcon(android.R.drawable.ic_menu_view);
		menu.add(0, MENU_SELECT_B, Menu.NONE,getText(R.string.menu_item02)).setIcon(android.R.drawable.ic_menu_share);
		menu.add(0, MENU_SELECT_C, Menu.NONE,getText(R.string.menu_item03)).setIcon(android.R.drawable.ic_menu_sort_alphabetically);
		
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 switch(item.getItemId()){
		 //外部ブラウザで表示
			 case MENU_SELECT_A:
				 // saveUrl is the most recent URL, so this opens the page currently shown rather
				 // than the item's first link.
				 Uri uri = Uri.parse(saveUrl);
				 Intent i = new Intent(Intent.ACTION_VIEW, uri);
				 startActivity(i);
				 
				 break;
			 case MENU_SELECT_B:
				//すべてのソーシャルネットワーク
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
				    shareIntent.setType("text/plain");
				    shareIntent.putExtra(Intent.EXTRA_TEXT, receivedTitle + " " +  receivedLink + " #" + getText(R.string.app_name));
				    startActivity(Intent.createChooser(shareIntent, "アプリケーションを選択"));
		   
				 break;
				 
			 //文字のサイズを変更
			 case MENU_SELECT_C:
				 // The order of these labels must match the def_index mapping: index 0 is the
				 // largest and index 4 the smallest.
				 CharSequence[] items = {"極大", "大", "普通", "小", "極小"};

				 SharedPreferences bufSize = getSharedPreferences("SelectedIndex",MODE_PRIVATE);;
				 // Reloading the stored value drops any choice tapped and then cancelled in an
				 // earlier dialog, so the saved size is preselected.
				 def_index = bufSize.getInt("sIndex", 2);
				 new AlertDialog.Builder(this)
				 .setIcon(R.drawable.icon)
				 .setTitle("文字の大きさ")
				 .setSingleChoiceItems(items, def_index, new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int item) {
						 
						 // Only records the tap. Nothing is saved or applied until the confirm
						 // button is pressed.
						 def_index = item;
					 }
				 })
				 .setPositiveButton("決定", new DialogInterface.OnClickListener() {
					 // The choice is saved and the WebView size changes only here, using the last
					 // tapped index.
					 public void onClick(DialogInterface dialog, int id) {
						 SharedPreferences bufSize = getSharedPreferences("SelectedIndex",MODE_PRIVATE);;
						 SharedPreferences.Editor e = bufSize.edit();
						 e.putInt("sIndex", def_index);
						 // commit writes the preference synchronously, so onCreate reads the new
						 // "sIndex" the next time this screen opens.
						 e.commit();
						 switch (def_index) {
						 case 0:
							 mWebView.getSettings().setTextSize(TextSize.LARGEST);
					          break;
					       case 1:
						        mWebView.getSettings().setTextSize(TextSize.LARGER);
					       break;
					       case 2:
						        mWebView.getSettings().setTextSize(TextSize.NORMAL);
						   break;
					       case 3:
						        mWebView.getSettings().setTextSize(TextSize.SMALLER);
						   break;
					       case 4:
						        mWebView.getSettings().setTextSize(TextSize.SMALLEST);
						   break;
					       default:
						        mWebView.getSettings().setTextSize(TextSize.NORMAL);
						   break;
						 }
						 
					 }
				 })
				 .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int id) {
						 // Cancelling neither saves nor applies anything. The tapped value left in
						 // def_index is discarded when the dialog next opens, because def_index is
						 // reloaded there.
						 dialog.cancel();
					 }
				 })
				 .show();
	 
				 break;
			 default:
		 }
		 // Returns true for every id, including ones not handled above.
		 return true;
	}

	 /**
	  * Does nothing when there is no back history, which matches the blank arrow set in
	  * onPageFinished.
	  */
	 public void onBackButtonClick(View v) {
	      if (mWebView.canGoBack()) {
	   	mWebView.goBack();
	      }
	}
	 
	 public void onForwardButtonClick(View v) {
	      if (mWebView.canGoForward()) {
	   	mWebView.goForward();
	      }
	}
	 
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
         boolean ret = true;
	   // The back key closes the activity instead of going back in the page history.
	   // clearCache(true) also deletes the disk cache files. The event is reported as consumed.
	   if ( keyCode == KeyEvent.KEYCODE_BACK )
	         {
	   			mWebView.stopLoading();
	   			mWebView.clearCache(true);	   			
	             finish();
	         }
	         else
	         {
	             // Any other key goes to the default Activity handling, and its result is
	             // returned.
	             ret = super.onKeyDown(keyCode, event);
	         }
	         return ret;
	}

}
