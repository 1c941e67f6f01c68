package com.garratec.dqx;

/*
 * 更新情報・障害情報の表示（WebViewActivityと同じ：HEADERTITLEとURLで開く）
 */
public class InfoViewActivity extends WebViewActivity {
}
