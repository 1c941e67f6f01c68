/*
 * Shows the users this account has blocked and lets one be unblocked after a confirmation dialog.
 * onCreate binds an ArrayAdapter to mBlockNameList and calls requestConnection(null) to load the
 * list. Tapping a row opens a dialog whose yes button passes that row's id from mBlockIdList to
 * requestConnection, which asks the server to remove the block and then fetches the list again.
 * The network work runs on a worker thread that fills local lists, and these are copied into the
 * shared lists only inside a runnable posted through mHandler1.
 */
package com.garratec.dqx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * ブロックリスト（ブロックしたユーザーの一覧。タップで確認してブロックを解除する）
 */
public class BlockListActivity extends Activity implements AdapterView.OnItemClickListener
{
	public static final String URL_GET_BLOCK_LIST	= "http://board.example/0004_dqx1/get_block_list.php";
	public static final String URL_DEL_BLOCK_LIST	= "http://board.example/0004_dqx1/del_block_list.php";

	/**
	 * Created in onCreate on the UI thread, so runnables posted through it run there; the worker
	 * thread relies on it being set before it posts its result.
	 */
	public Handler	mHandler1;
	/**
	 * Written by the worker thread and read by the posted runnable; "1" means success, "9" is
	 * handled like success, and "2" means the user was not blocked.
	 */
	public String	connectResult1	= null;			// 通信結果

	/**
	 * Kept index-aligned with mBlockNameList, so list position i is unblocked with
	 * mBlockIdList.get(i).
	 */
	ArrayList<String> mBlockIdList = new ArrayList<String>();		// ブロックしたユーザーID
	ArrayList<String> mBlockNameList = new ArrayList<String>();		// 表示名
	ArrayAdapter<String> mAdapter1 = null;
	ListView mListView1 = null;

	//--------------------------------------------------
	// オーバーライド処理
	//--------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// タイトルバー非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_blocklist);				// Layoutの指定

		MainInputActivity.setupHeaderMenu1(this, "ブロックリスト");

		// The adapter wraps mBlockNameList itself, so the list is updated in place with clear and
		// addAll rather than by replacing the field.
		mAdapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mBlockNameList);
		mListView1 = (ListView) findViewById(R.id.listview1);
		mListView1.setAdapter(mAdapter1);
		mListView1.setOnItemClickListener(this);

		mHandler1 = new Handler();
		requestConnection(null);
	}

	//--------------------------------------------------
	// 通信（block_idがnullなら一覧を取得、あればブロックを解除して一覧を取り直す）
	//--------------------------------------------------
	public void requestConnection(final String block_id)
	{
		// データ接続・アカウントを確認
		if(MainActivity.isConnected(getApplicationContext()) == false)
		{
			Toast.makeText(this, "ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_LONG).show();
			return;
		}
		if(getSharedPreferences("FUNCTION", MODE_PRIVATE).getString("USER_ID", "").equals(""))
		{
			Toast.makeText(this, "アカウントが未登録であるか、すでに退会をしている可能性があります。", Toast.LENGTH_LONG).show();
			return;
		}

		new Thread(new Runnable(){
			public void run()
			{
				// Results go into thread-local lists first, so the adapter's data only changes on
				// the UI thread.
				final ArrayList<String> idList = new ArrayList<String>();
				final ArrayList<String> nameList = new ArrayList<String>();
				List<NameValuePair> post_params = new ArrayList<NameValuePair>();
				JSONArray jsonArray;

				if(block_id != null)
				{
					post_params.add(new BasicNameValuePair("block_id", block_id));
					// On a failed request requestPost returns one empty object, so
					// optString("result") gives "" and the result ends in showErrorToast.
					connectResult1 = MainInputActivity.requestPost(BlockListActivity.this, URL_DEL_BLOCK_LIST, post_params).optJSONObject(0).optString("result");
					// requestPost appended user_id and uuid to this list, so it is cleared before
					// being reused for the list request.
					post_params.clear();
				}
				// The list is fetched again only after a delete returns "1"; any other delete
				// result goes straight to the UI handling below with empty local lists.
				if(block_id == null || connectResult1.equals("1"))
				{
					jsonArray = MainInputActivity.requestPost(BlockListActivity.this, URL_GET_BLOCK_LIST, post_params);
					connectResult1 = jsonArray.optJSONObject(0).optString("result");

					// The condition is rechecked each pass, so a non-"1" result adds no rows; a
					// three-element reply with result "1" yields three rows.
					for(int i = 0; connectResult1.equals("1") && i < jsonArray.length(); i++)
					{
						JSONObject jsonObject = jsonArray.optJSONObject(i);
						idList.add(jsonObject.optString("block_id"));
						// An empty block_name is shown as a default name so no row appears blank.
						nameList.add(jsonObject.optString("block_name").equals("") ? "名無しの盟友さん" : jsonObject.optString("block_name"));
					}
				}

				mHandler1.post(new Runnable(){
					public void run()
					{
						// For "9" the loop above never ran, so the lists are replaced with nothing
						// and the view empties.
						if(connectResult1.equals("1") || connectResult1.equals("9"))
						{
							if(block_id != null)
								Toast.makeText(BlockListActivity.this, "ブロックを解除しました", Toast.LENGTH_LONG).show();

							mBlockIdList.clear();
							mBlockIdList.addAll(idList);
							mBlockNameList.clear();
							mBlockNameList.addAll(nameList);
							mAdapter1.notifyDataSetChanged();
						}
						else if(connectResult1.equals("2"))
							Toast.makeText(BlockListActivity.this, "このユーザーはブロックしていません", Toast.LENGTH_LONG).show();
						else MainInputActivity.showErrorToast(BlockListActivity.this, connectResult1);
					}
				});
			}
		}).start();
	}

	// タップしたユーザーのブロック解除を確認する
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("確認");
		alertDialogBuilder.setMessage(mBlockNameList.get(position) + " のブロックを解除します。よろしいですか？");

		// いいえボタン
		alertDialogBuilder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// はいボタン
		alertDialogBuilder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// position was captured when the dialog opened; the id is looked up only when yes
				// is pressed.
				requestConnection(mBlockIdList.get(position));
			}
		});

		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.create().show();
	}

	// ハードウェアキーの処理
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Back on key down closes through backActivity with the same slide-out as the header back
		// button, and returning false without calling super stops the event here.
		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			MainInputActivity.backActivity(this);
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
}
