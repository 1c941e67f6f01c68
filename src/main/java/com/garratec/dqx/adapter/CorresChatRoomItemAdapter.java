/*
 * Builds one list row per CorresRoomItem. getView inflates room_item_row_correschat, adds text and
 * image views to its line containers in code, then fills them with the comment, an elapsed-time
 * label, a race label, an area, and the sender's name. The sender id is compared with USER_ID from
 * the FUNCTION preferences, so the user's own posts get a brown "自分" label and one background, and
 * other posts get a red name and a second background. The elapsed-time label comes from
 * changeDateAndTimeFormat, which parses the stored timestamp with convertString2Date.
 */
package com.garratec.dqx.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratec.dqx.MainActivity;
import com.garratec.dqx.R;
import com.garratec.dqx.model.CorresRoomItem;
import com.garratec.dqx.utility.ProgressBarAnimation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rows are built by getView alone; the selection, loading and connection fields are public so
 * callers can set and read them directly.
 */
public class CorresChatRoomItemAdapter extends ArrayAdapter<CorresRoomItem>
{

	private LayoutInflater mInflater;
	public int mSelectedPosition= 0;
	public int mSelectedFunction= 0;

	public Boolean isLoading1= false;
	public String connectResult1= null;
	public String connectRoomId= null;

	/**
	 * Created in the constructor, so it is bound to the Looper of the thread that constructs the
	 * adapter.
	 */
	public Handler mHandler1;
	ProgressBarAnimation mLoadingAnimationView;

	/**
	 * This field initializer runs after the super constructor, so getContext() already returns the
	 * adapter's context here.
	 */
	private SharedPreferences pref = getContext().getSharedPreferences("FUNCTION", Context.MODE_PRIVATE);

	public CorresChatRoomItemAdapter(Context context, List<CorresRoomItem> objects)
	{
		// The resource id is 0 because getView inflates its own layout and never uses
		// ArrayAdapter's default view creation.
		super(context, 0, objects);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mHandler1= new Handler();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		TextView commentText= null;
		TextView timeText= null;
		ImageView dummyImage1= null;
		TextView ageText= null;
		TextView areaText= null;
		TextView userNameText= null;
		ImageView dummyImage2= null;

		// The child-view locals are set only inside the two creation blocks, so the reuse path
		// must go through the next block to get usable references.
		if (convertView == null)
		{
			view = mInflater.inflate(R.layout.room_item_row_correschat, null);

			LinearLayout linearLayoutForItemLine2 = (LinearLayout)view.findViewById(R.id.item_line2);
			commentText= new TextView(getContext());
			commentText.setTextSize(16f);
			commentText.setTypeface(MainActivity.COMMON_FONT);
			commentText.setTextColor(Color.parseColor("#663300"));
			commentText.setMinLines(2);
			linearLayoutForItemLine2.addView(commentText);

			LinearLayout linearLayoutForItemLine3 = (LinearLayout)view.findViewById(R.id.item_line3);
			timeText= new TextView(getContext());
			timeText.setTextSize(12f);
			timeText.setTypeface(MainActivity.COMMON_FONT);
			timeText.setTextColor(Color.parseColor("#805A44"));  //茶色
			timeText.setLines(1);
			linearLayoutForItemLine3.addView(timeText);

			LinearLayout linearLayoutForItemLine4Left = (LinearLayout)view.findViewById(R.id.item_line4_left);
			dummyImage1 = new ImageView(getContext());
			dummyImage1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			dummyImage1.setAdjustViewBounds(true);
			dummyImage1.setScaleType(ImageView.ScaleType.FIT_XY);
			linearLayoutForItemLine4Left.addView(dummyImage1);

			ageText= new TextView(getContext());
			ageText.setTextSize(13f);
			ageText.setTypeface(MainActivity.COMMON_FONT);
			ageText.setTextColor(Color.parseColor("#663300"));
			ageText.setLines(1);
			linearLayoutForItemLine4Left.addView(ageText);

			areaText= new TextView(getContext());
			areaText.setTextSize(13f);
			areaText.setTypeface(MainActivity.COMMON_FONT);
			areaText.setTextColor(Color.parseColor("#663300"));
			areaText.setLines(1);
			linearLayoutForItemLine4Left.addView(areaText);

			LinearLayout linearLayoutForItemLine4Right = (LinearLayout)view.findViewById(R.id.item_line4_right);
			dummyImage2 = new ImageView(getContext());
			dummyImage2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			dummyImage2.setAdjustViewBounds(true);
			dummyImage2.setScaleType(ImageView.ScaleType.FIT_CENTER);
			linearLayoutForItemLine4Right.addView(dummyImage2);

			userNameText= new TextView(getContext());
			userNameText.setTextSize(13f);
			userNameText.setTypeface(MainActivity.COMMON_FONT);
			userNameText.setLines(1);
			// ユーザ名は最大10文字
			InputFilter[] _inputFilter = new InputFilter[1];
			// TextView applies its filters in setText too, so a sender name longer than 10
			// characters is cut to 10 before it is shown.
			_inputFilter[0] = new InputFilter.LengthFilter(10);
			userNameText.setFilters(_inputFilter);
			userNameText.setEllipsize(TextUtils.TruncateAt.END);
			linearLayoutForItemLine4Right.addView(userNameText);
		}

		// 再利用されたビューの場合も部品を作り直す
		if(dummyImage1 == null){
			view = mInflater.inflate(R.layout.room_item_row_correschat, null);
			LinearLayout linearLayoutForItemLine2 = (LinearLayout)view.findViewById(R.id.item_line2);
			commentText= new TextView(getContext());
			commentText.setTextSize(16f);
			commentText.setTypeface(MainActivity.COMMON_FONT);
			commentText.setTextColor(Color.parseColor("#663300"));
			commentText.setMinLines(2);
			linearLayoutForItemLine2.addView(commentText);

			LinearLayout linearLayoutForItemLine3 = (LinearLayout)view.findViewById(R.id.item_line3);
			timeText= new TextView(getContext());
			timeText.setTextSize(12f);
			timeText.setTypeface(MainActivity.COMMON_FONT);
			timeText.setTextColor(Color.parseColor("#805A44"));
			timeText.setLines(1);
			linearLayoutForItemLine3.addView(timeText);

			LinearLayout linearLayoutForItemLine4Left = (LinearLayout)view.findViewById(R.id.item_line4_left);
			dummyImage1 = new ImageView(getContext());
			dummyImage1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			dummyImage1.setAdjustViewBounds(true);
			dummyImage1.setScaleType(ImageView.ScaleType.FIT_XY);
			linearLayoutForItemLine4Left.addView(dummyImage1);

			ageText= new TextView(getContext());
			ageText.setTextSize(13f);
			ageText.setTypeface(MainActivity.COMMON_FONT);
			ageText.setTextColor(Color.parseColor("#663300"));
			ageText.setLines(1);
			linearLayoutForItemLine4Left.addView(ageText);

			areaText= new TextView(getContext());
			areaText.setTextSize(13f);
			areaText.setTypeface(MainActivity.COMMON_FONT);
			areaText.setTextColor(Color.parseColor("#663300"));
			areaText.setLines(1);
			linearLayoutForItemLine4Left.addView(areaText);

			LinearLayout linearLayoutForItemLine4Right = (LinearLayout)view.findViewById(R.id.item_line4_right);
			dummyImage2 = new ImageView(getContext());
			dummyImage2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			dummyImage2.setAdjustViewBounds(true);
			dummyImage2.setScaleType(ImageView.ScaleType.FIT_CENTER);
			linearLayoutForItemLine4Right.addView(dummyImage2);

			userNameText= new TextView(getContext());
			userNameText.setTextSize(13f);
			userNameText.setTypeface(MainActivity.COMMON_FONT);
			userNameText.setLines(1);
			// ユーザ名は最大10文字
			InputFilter[] _inputFilter = new InputFilter[1];
			_inputFilter[0] = new InputFilter.LengthFilter(10);
			userNameText.setFilters(_inputFilter);
			userNameText.setEllipsize(TextUtils.TruncateAt.END);
			linearLayoutForItemLine4Right.addView(userNameText);
		}

		// 必要なビューはすべて生成済み
		CorresRoomItem thisRoomItem= getItem(position);

		if (thisRoomItem != null)
		{
			dummyImage1.setBackgroundResource(R.drawable.cell_catedum);

			// コメント部分
			commentText.setText(thisRoomItem.getFromComment());

			// 経過時間
			timeText.setText(this.changeDateAndTimeFormat(thisRoomItem.getFromTime()));

			// 種族
			if(thisRoomItem.getFromAge() == null
					|| thisRoomItem.getFromAge().equals("") || thisRoomItem.getFromAge().equals("U")){
				// Null, empty or "U" shows 非公開. Codes "1" to "6" map to the six race names below,
				// and any other code shows 不明.
				ageText.setText("   非公開");
			}else if(thisRoomItem.getFromAge().equals("1")){
				ageText.setText("   オーガ");
			}else if(thisRoomItem.getFromAge().equals("2")){
				ageText.setText("   プクリポ");
			}else if(thisRoomItem.getFromAge().equals("3")){
				ageText.setText("   ウェディ");
			}else if(thisRoomItem.getFromAge().equals("4")){
				ageText.setText("   エルフ");
			}else if(thisRoomItem.getFromAge().equals("5")){
				ageText.setText("   ドワーフ");
			}else if(thisRoomItem.getFromAge().equals("6")){
				ageText.setText("   人間");
			}else{
				ageText.setText("   不明");
			}

			// 住んでる地域
			if(thisRoomItem.getFromArea() == null
					|| thisRoomItem.getFromArea().equals("")){
				areaText.setText("   非公開");
			}else{
				// Every occurrence of 地区 is removed before display, so "X地区" shows as "X". The
				// pattern is compiled again for each row that has an area.
				Pattern p = Pattern.compile("地区");
				Matcher m = p.matcher(thisRoomItem.getFromArea());
				areaText.setText("   " + m.replaceAll(""));
			}

			dummyImage2.setBackgroundResource(R.drawable.cell_catedum);

			// 行の高さと背景を設定
			LinearLayout itemBase = (LinearLayout)view.findViewById(R.id.item_base);
			// The row is given at least MainActivity.HEIGHT_FOR_ROW pixels and fills the parent
			// width, growing taller when the comment wraps.
			itemBase.setMinimumHeight(MainActivity.HEIGHT_FOR_ROW);
			itemBase.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			// equals is called on the item's sender id, so that id must be non-null. If no USER_ID
			// is stored, the default "" matches only an empty sender id.
			if(thisRoomItem.getFromUserId().equals(pref.getString("USER_ID",""))){
				userNameText.setTextColor(Color.parseColor("#663300"));
				userNameText.setText("自分");
				itemBase.setBackgroundResource(R.drawable.corresroom_container_cornerradius1);
			}else{
				userNameText.setTextColor(Color.RED);
				if(thisRoomItem.getFromUserName() == null
						|| thisRoomItem.getFromUserName().equals("")){
					// Other senders with a null or empty name get this placeholder, still shown in
					// red.
					userNameText.setText("名無しの盟友さん");
				}else{
					userNameText.setText(thisRoomItem.getFromUserName());
				}
				
				itemBase.setBackgroundResource(R.drawable.corresroom_container_cornerradius2);
			}
		}

		return view;
	}

	/**
	 * 過去データの場合の経過時間を求めるメソッド
	 */
	public String changeDateAndTimeFormat(String befDate){
		// Works in whole seconds from the current clock. With 600 seconds elapsed, hours are 0 and
		// minutes 10, giving "10分前". With 7200 seconds it gives "2時間前", and with 90000 seconds (25
		// hours) it gives "1日前".
		String aftDate = "";
		Date dateNow = new Date();
		Date dateTime = convertString2Date(befDate);
		// 読めない形の時刻はそのまま表示する
		if (dateTime == null) {
			// A time that cannot be parsed is shown exactly as stored, with no "前" suffix.
			return befDate;
		}

		long lDate = dateNow.getTime();
		long cDate = dateTime.getTime();

		// A timestamp in the future gives a negative difference, so the result falls into the
		// minutes branch with a negative count.
		long diffBasicTime = (lDate - cDate) / 1000;

		int hrBasicTime = (int) (diffBasicTime / 3600);
		// The hour count is subtracted as a raw number, not as 3600 seconds per hour. This matters
		// only when hours are at least 1, and the minutes are printed only when hours are 0.
		int minBasicTime = (int) ((diffBasicTime - hrBasicTime) / 60);

		// Integer division floors the day count, so 47 hours still shows "1日".
		if (hrBasicTime >= 24) {
			aftDate = (hrBasicTime / 24) + "日";
		} else {
			if (hrBasicTime >= 1) {
				aftDate = hrBasicTime + "時間";
			}
			if (hrBasicTime < 1) {
				aftDate = aftDate + minBasicTime + "分";
			}
		}

		aftDate = aftDate + "前";
		return aftDate;
	}

	/**
	 * String文字列をDate型に変換するメソッド
	 */
	public Date convertString2Date(String source){
		// 日付のパース
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			// The pattern is read in the device's default time zone. Only ParseException is
			// caught, so text that does not match yields null, and the caller treats null as "show
			// the raw string".
			date = sdf.parse(source);
		} catch (ParseException e) {
			// 解析できない場合はnullを返す
		}
		return date;
	}
	
}
