/*
 * 手に入らないリスト部品（引っ張って更新するListView）の代わり。
 * 先頭に1行のヘッダー行（position 0）を持ち、リストの先頭で下へ引っ張って離すと
 * OnRefreshListener.onRefresh() を呼び、onRefreshComplete() で元に戻る。
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {
	// 更新とみなす引っ張り量（px）
	private static final int PULL_DISTANCE = 100;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private OnRefreshListener mOnRefreshListener;
	private TextView mRefreshText;
	private float mDownY = -1;
	private boolean mRefreshing = false;

	/**
	 * Only this attribute constructor exists and the header holds just one text line, whereas the
	 * library also offers the one- and three-argument constructors and shows an arrow and a
	 * progress spinner.
	 */
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LinearLayout header = new LinearLayout(context);
		mRefreshText = new TextView(context);
		mRefreshText.setPadding(10, 20, 10, 20);
		mRefreshText.setVisibility(View.GONE);
		header.addView(mRefreshText);
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mRefreshText.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = getFirstVisiblePosition() == 0 && !mRefreshing ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownY >= 0 && event.getY() - mDownY > PULL_DISTANCE) {
				mRefreshText.setText("離して更新");
				mRefreshText.setVisibility(View.VISIBLE);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDownY >= 0 && event.getY() - mDownY > PULL_DISTANCE) {
				mRefreshing = true;
				mRefreshText.setText("読み込み中...");
				mRefreshText.setVisibility(View.VISIBLE);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			}
			mDownY = -1;
			break;
		}
		return super.onTouchEvent(event);
	}
}
