/*
 * Renders news list rows, switching between two layouts by row parity, and shows an ad row that
 * loads a web page for items whose news id is "ADXXXX". getView inflates the chosen layout and
 * wraps it in one of two holder classes that look up the child views. It then either copies the
 * RssItem's text fields into the normal row or sets up and loads the ad row's WebView.
 */
package com.garratec.dqx.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garratec.dqx.R;
import com.garratec.dqx.model.RssItem;

import java.util.List;

/**
 * ニュース一覧のアダプタ
 */
public class RssItemAdapter extends ArrayAdapter<RssItem> {

    private TextView mName;
    private TextView mTitle;
    private TextView mDateAndTime;
    private TextView mUsrRank;
    private TextView mFbRank;
    private TextView mTwRank;

    private LayoutInflater mInflater; //inflaterでXMLレイアウトからViewを生成
    private Context mContext;

    /**
     * コンストラクタ
     *
     * @param context
     * @param objects
     */
    public RssItemAdapter(Context context, List<RssItem> objects) {
        super(context, 0, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Kept so that the WebView client can start a browser intent.
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Exactly one of these is assigned below. The fill step uses the same news-id test to pick
        // between them, so it always finds its holder set.
        ViewWrapperNormal wrapper = null;
        ViewWrapperAdView wrapperAd = null;
        RssItem item = getItem(position);

        // 偶数行と奇数行でレイアウトを変える
        View view = null;
        // Even positions use the row1 layouts and odd positions use row2, each in a normal and an
        // ad variant; a new view is inflated on every call.
        if (position%2 == 0){
            if (item.getNewsId().equals("ADXXXX")) {
                view = mInflater.inflate(R.layout.item_row1_with_ad, null);
                wrapperAd = new ViewWrapperAdView(view);
            }else{
                view = mInflater.inflate(R.layout.item_row1, null);
                wrapper = new ViewWrapperNormal(view);
            }
        }
        else{
            if (item.getNewsId().equals("ADXXXX")) {
                view = mInflater.inflate(R.layout.item_row2_with_ad, null);
                wrapperAd = new ViewWrapperAdView(view);
            }else{
                view = mInflater.inflate(R.layout.item_row2, null);
                wrapper = new ViewWrapperNormal(view);
            }
        }

        // The ad row shows only the item's date text; the rest of the row is the web page.
        if (item.getNewsId().equals("ADXXXX")) {
            String dateandtime = item.getDateAndTime().toString();
            wrapperAd.date_time.setText(dateandtime);

            wrapperAd.webview.getSettings().setJavaScriptEnabled(true);    //JavaScriptの有効化
            // webViewのキャッシュを使わない設定
            wrapperAd.webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            wrapperAd.webview.getSettings().setAppCacheEnabled(false);
            wrapperAd.webview.setBackgroundColor(Color.TRANSPARENT);   //背景透過部分の黒消し
            // On API 11 and later, the WebView is drawn in software so that its transparent
            // background does not render black.
            if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {   //11以上か
                wrapperAd.webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null); //タブレットでの背景透過部分の黒消し
            }
            // URLs outside the ad host's path are handed to the system as an ACTION_VIEW intent
            // started from the adapter's context, and URLs under that path load in the same
            // WebView. Returning true in both cases stops the WebView from loading the URL on its
            // own.
            wrapperAd.webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if(!url.startsWith("http://adhost.example/0004_dqx1/")){                  //外部のURLはブラウザで開く
                        Uri uri = Uri.parse(url);
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        mContext.startActivity(i);
                    }
                    else{
                        //広告サイト内のURLはWebViewで表示
                        view.loadUrl(url);
                    }
                    return true;
                }
            });
            // The ad page is loaded again each time the row is built.
            wrapperAd.webview.loadUrl("http://adhost.example/0004_dqx1/adview.php");

        }else{

            // Each field is copied through toString(), so every getter used here must return a
            // non-null value.
            if (item != null ) {

                String name = item.getName().toString();
                wrapper.name.setText(name);

                String title = item.getTitle().toString();
                wrapper.title.setText(title);

                String dateandtime = item.getDateAndTime().toString();
                wrapper.date_time.setText(dateandtime);

                String usrrank = item.getUsrRank().toString();
                wrapper.usr_rank.setText(usrrank);

                String fbrank = item.getFbRank().toString();
                wrapper.fb_rank.setText(fbrank);

                String twrank = item.getTwRank().toString();
                wrapper.tw_rank.setText(twrank);
            }
        }
        return view;
    }

    /**
     * ViewWrapper
     */
    class ViewWrapperNormal{

        public final TextView title;
        public final TextView name;
        public final TextView usr_rank;
        public final TextView fb_rank;
        public final TextView tw_rank;
        public final TextView date_time;

        ViewWrapperNormal(final View view){
            title = (TextView) view.findViewById(R.id.item_title);
            name = (TextView) view.findViewById(R.id.item_name);
            usr_rank = (TextView) view.findViewById(R.id.item_usr_rank);
            fb_rank = (TextView) view.findViewById(R.id.item_fb_rank);
            tw_rank = (TextView) view.findViewById(R.id.item_tw_rank);
            date_time = (TextView) view.findViewById(R.id.item_date_and_time);
        }
    }
    /**
     * Holds the WebView and date label of an ad row.
     */
    class ViewWrapperAdView{

        public final WebView webview;
        public final TextView date_time;

        ViewWrapperAdView(final View view){
            webview = (WebView) view.findViewById(R.id.webview);
            date_time = (TextView) view.findViewById(R.id.item_date_and_time);
        }
    }

}
