/*
 * Turns a mixed list of RoomItem and CorresRoomItem objects into list rows. RoomItem rows show a
 * category, reply count, comment and age. CorresRoomItem rows show either a compact row with the
 * current user as sender or a row with the other party's name, a status arrow and a button.
 * getView picks the layout from the item's runtime class and type flag, builds the child widgets
 * in code inside the layout's containers, then fills them from the item. Times are shown as
 * relative ages through changeDateAndTimeFormat, which parses them with convertString2Date. The
 * button's tag holds the row position, so linkButtonClick can find the item and open
 * MainChatActivity with it.
 */
package com.garratec.dqx.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratec.dqx.MainActivity;
import com.garratec.dqx.MainChatActivity;
import com.garratec.dqx.R;
import com.garratec.dqx.model.CorresRoomItem;
import com.garratec.dqx.model.RoomItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * ArrayAdapter over plain Objects, so getView treats any element that is not a CorresRoomItem as a
 * RoomItem. The list must hold only those two types, or null; a null element yields an empty row1
 * layout. The resource id passed to super is 0 because getView inflates its own layouts and never
 * calls the base implementation.
 */
public class MyRoomItemAdapter extends ArrayAdapter<Object> {
	/**
	 * Taken from the constructor's context and used for each row inflation.
	 */
	private LayoutInflater mInflater;
	/**
	 * The private "FUNCTION" preferences file; only USER_ID is read, to tell whether the current
	 * user sent a conversation item.
	 */
	private SharedPreferences pref;
	
	public MyRoomItemAdapter(Context context, List<Object> objects) {
		super(context, 0, objects);
		pref = getContext().getSharedPreferences("FUNCTION", Context.MODE_PRIVATE);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Builds one row. The widget locals start null and are assigned only while building a layout.
	 * When a convertView is supplied, the first build block is skipped, but the null check right
	 * after it then rebuilds the tree. As a result, every call returns a newly inflated row whose
	 * widgets are all held in locals, and a recycled convertView is never reused.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		// The runtime class picks the layout. CorresRoomItem gets row2 or row3; anything else,
		// including null, takes the RoomItem branch with row1.
		Object wkItem = getItem(position);
		
		if(wkItem instanceof CorresRoomItem){
			final CorresRoomItem thisRoomItem = (CorresRoomItem)getItem(position);
			
			// A false type selects row2, which always shows the current user as sender. A true
			// type selects row3, which shows a name, a new or direction arrow and a chat button.
			if(!(thisRoomItem.getType())){
				ImageView arrowImage = null;
				TextView fromNameText = null;
				TextView toNameText = null;
				TextView timeText = null;
				TextView commentText = null;
				// Runs only when nothing is recycled; it assigns commentText, so the following
				// null check does not run a second build.
				if(convertView == null){
					view = mInflater.inflate(R.layout.room_item_row2, null); 
					LinearLayout linearLayoutForItemBase = (LinearLayout) view.findViewById(R.id.item_base);
					// Every row kind uses the fixed height MainActivity.HEIGHT_FOR_ROW with full
					// width.
					linearLayoutForItemBase.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MainActivity.HEIGHT_FOR_ROW));
					LinearLayout linearLayoutForItemLine2 = (LinearLayout) view.findViewById(R.id.item_line2);
					commentText = new TextView(getContext());
					commentText.setTextSize(20);
					commentText.setTypeface(MainActivity.COMMON_FONT);
					commentText.setTextColor(Color.parseColor("#663300"));
					commentText.setLines(2);
					commentText.setEllipsize(TextUtils.TruncateAt.END);
					linearLayoutForItemLine2.addView(commentText);
					LinearLayout linearLayoutForItemLine3 = (LinearLayout) view.findViewById(R.id.item_line3);
					 timeText = new TextView(getContext());
					timeText.setTextSize(12);
					timeText.setTypeface(MainActivity.COMMON_FONT);
					timeText.setTextColor(Color.parseColor("#805A44"));
					timeText.setLines(1);
					linearLayoutForItemLine3.addView(timeText);
					LinearLayout linearLayoutForItemLine4Left = (LinearLayout) view.findViewById(R.id.item_line4_left);
					linearLayoutForItemLine4Left.setGravity(Gravity.CENTER);
					 fromNameText = new TextView(getContext());
					fromNameText.setTextSize(13);
					fromNameText.setTypeface(MainActivity.COMMON_FONT);
					fromNameText.setTextColor(Color.RED);
					fromNameText.setLines(1);
					// TextView applies input filters to setText too, so names are cut to 10
					// characters before the end ellipsis is applied to one line.
					InputFilter[] _inputFilter = {new InputFilter.LengthFilter(10)};
					fromNameText.setFilters(_inputFilter);
					fromNameText.setEllipsize(TextUtils.TruncateAt.END);
					linearLayoutForItemLine4Left.addView(fromNameText);
					
					 arrowImage = new ImageView(getContext());
					arrowImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					arrowImage.setAdjustViewBounds(true);
					arrowImage.setScaleType(ScaleType.FIT_XY);
					linearLayoutForItemLine4Left.addView(arrowImage);
					
					 toNameText = new TextView(getContext());
					toNameText.setTextSize(13);
					toNameText.setTypeface(MainActivity.COMMON_FONT);
					toNameText.setTextColor(Color.parseColor("#663300"));
					toNameText.setLines(1);
					toNameText.setFilters(_inputFilter);
					toNameText.setEllipsize(TextUtils.TruncateAt.END);
					linearLayoutForItemLine4Left.addView(toNameText);
				}
				
				// commentText is null here only when a convertView was passed in; the same row2
				// tree is then built on a fresh inflation.
				if(commentText == null){
					view = mInflater.inflate(R.layout.room_item_row2, null); 
					LinearLayout linearLayoutForItemBase = (LinearLayout) view.findViewById(R.id.item_base);
					linearLayoutForItemBase.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MainActivity.HEIGHT_FOR_ROW));
					LinearLayout linearLayoutForItemLine2 = (LinearLayout) view.findViewById(R.id.item_line2);
					commentText = new TextView(getContext());
					commentText.setTextSize(20);
					commentText.setTypeface(MainActivity.COMMON_FONT);
					commentText.setTextColor(Color.parseColor("#663300"));
					commentText.setLines(2);
					commentText.setEllipsize(TextUtils.TruncateAt.END);
					linearLayoutForItemLine2.addView(commentText);
					LinearLayout linearLayoutForItemLine3 = (LinearLayout) view.findViewById(R.id.item_line3);
					 timeText = new TextView(getContext());
					timeText.setTextSize(12);
					timeText.setTypeface(MainActivity.COMMON_FONT);
					timeText.setTextColor(Color.parseColor("#805A44"));
					timeText.setLines(1);
					linearLayoutForItemLine3.addView(timeText);
					LinearLayout linearLayoutForItemLine4Left = (LinearLayout) view.findViewById(R.id.item_line4_left);
					linearLayoutForItemLine4Left.setGravity(Gravity.CENTER);
					 fromNameText = new TextView(getContext());
					fromNameText.setTextSize(13);
					fromNameText.setTypeface(MainActivity.COMMON_FONT);
					fromNameText.setTextColor(Color.RED);
					fromNameText.setLines(1);
					InputFilter[] _inputFilter = {new InputFilter.LengthFilter(10)};
					fromNameText.setFilters(_inputFilter);
					fromNameText.setEllipsize(TextUtils.TruncateAt.END);
					linearLayoutForItemLine4Left.addView(fromNameText);
					
					 arrowImage = new ImageView(getContext());
					arrowImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					arrowImage.setAdjustViewBounds(true);
					arrowImage.setScaleType(ScaleType.FIT_XY);
					linearLayoutForItemLine4Left.addView(arrowImage);
					
					 toNameText = new TextView(getContext());
					toNameText.setTextSize(13);
					toNameText.setTypeface(MainActivity.COMMON_FONT);
					toNameText.setTextColor(Color.parseColor("#663300"));
					toNameText.setLines(1);
					toNameText.setFilters(_inputFilter);
					toNameText.setEllipsize(TextUtils.TruncateAt.END);
					linearLayoutForItemLine4Left.addView(toNameText);
				}
				
				// Always true here, because the instanceof test above already excluded null.
				if(thisRoomItem != null){
					commentText.setText(thisRoomItem.getFromComment());
					timeText.setText(changeDateAndTimeFormat(thisRoomItem.getFromTime()));
					
					// In row2 the sender label is fixed to "自分" with cell_arrow; only the
					// recipient name depends on the item.
					fromNameText.setText("自分");
					 arrowImage.setBackgroundResource(R.drawable.cell_arrow);
					
					// A null or empty recipient name falls back to "名無しの盟友さん"; row3 uses the same
					// fallback for both directions.
					if(thisRoomItem.getToUserName() != null && !(thisRoomItem.getToUserName().equals(""))){
						toNameText.setText(thisRoomItem.getToUserName());
					}else{
						toNameText.setText("名無しの盟友さん");
					}
				}
				
			}else{
				ImageView arrowImage = null;
				ImageView dummyImage1 = null;
				TextView userNameText = null;
				TextView timeText = null;
				TextView commentText = null;
				ImageButton linkImage = null;
				if(convertView == null){
					view = mInflater.inflate(R.layout.room_item_row3, null); 
					LinearLayout linearLayoutForItemBase = (LinearLayout) view.findViewById(R.id.item_base);
					linearLayoutForItemBase.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MainActivity.HEIGHT_FOR_ROW));
					LinearLayout linearLayoutForItemLine1Left = (LinearLayout) view.findViewById(R.id.item_line1_left);
					 arrowImage = new ImageView(getContext());
					arrowImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					arrowImage.setAdjustViewBounds(true);
					arrowImage.setScaleType(ScaleType.FIT_CENTER);
					linearLayoutForItemLine1Left.addView(arrowImage);
					userNameText = new TextView(getContext());
					userNameText.setTextSize(20);
					userNameText.setTypeface(MainActivity.COMMON_FONT_B);
					userNameText.setTextColor(Color.RED);
					userNameText.setLines(1);
					InputFilter[] _inputFilter = {new InputFilter.LengthFilter(10)};
					userNameText.setFilters(_inputFilter);
					userNameText.setEllipsize(TextUtils.TruncateAt.END);
					linearLayoutForItemLine1Left.addView(userNameText);
					LinearLayout linearLayoutForItemLine1Right = (LinearLayout) view.findViewById(R.id.item_line1_right);
					 dummyImage1 = new ImageView(getContext());
					dummyImage1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					dummyImage1.setAdjustViewBounds(true);
					dummyImage1.setScaleType(ScaleType.FIT_CENTER);
					linearLayoutForItemLine1Right.addView(dummyImage1);
					timeText = new TextView(getContext());
					timeText.setTextSize(12);
					timeText.setTypeface(MainActivity.COMMON_FONT);
					timeText.setTextColor(Color.parseColor("#805A44"));
					timeText.setLines(1);
					linearLayoutForItemLine1Right.addView(timeText);
					LinearLayout linearLayoutForItemLine2 = (LinearLayout) view.findViewById(R.id.item_line2);
					commentText = new TextView(getContext());
					commentText.setTextSize(20);
					commentText.setTypeface(MainActivity.COMMON_FONT);
					commentText.setTextColor(Color.parseColor("#663300"));
					commentText.setLines(2);
					commentText.setEllipsize(TextUtils.TruncateAt.END);
					linearLayoutForItemLine2.addView(commentText);
					LinearLayout linearLayoutForItemLine4Right = (LinearLayout) view.findViewById(R.id.item_line4_right);
					linkImage = new ImageButton(getContext());
					linkImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					linkImage.setAdjustViewBounds(true);
					linkImage.setScaleType(ScaleType.FIT_CENTER);
					// The boxed position is kept as the tag so the shared click handler can look
					// up the item; linkButtonClick unboxes it back to an index.
					linkImage.setTag(position);
					linkImage.setOnClickListener(new OnClickListener() {
					    public void onClick(final View v) {
					      linkButtonClick(v);
					    }
					});
					linearLayoutForItemLine4Right.addView(linkImage);
				}
				// arrowImage is null only when a convertView was supplied; the row3 tree is
				// rebuilt on a fresh inflation, including a new button tag and listener.
				if(arrowImage == null){
					view = mInflater.inflate(R.layout.room_item_row3, null); 
					LinearLayout linearLayoutForItemBase = (LinearLayout) view.findViewById(R.id.item_base);
					linearLayoutForItemBase.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MainActivity.HEIGHT_FOR_ROW));
					LinearLayout linearLayoutForItemLine1Left = (LinearLayout) view.findViewById(R.id.item_line1_left);
					 arrowImage = new ImageView(getContext());
					arrowImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					arrowImage.setAdjustViewBounds(true);
					arrowImage.setScaleType(ScaleType.FIT_CENTER);
					linearLayoutForItemLine1Left.addView(arrowImage);
					userNameText = new TextView(getContext());
					userNameText.setTextSize(20);
					userNameText.setTypeface(MainActivity.COMMON_FONT_B);
					userNameText.setTextColor(Color.RED);
					userNameText.setLines(1);
					InputFilter[] _inputFilter = {new InputFilter.LengthFilter(10)};
					userNameText.setFilters(_inputFilter);
					userNameText.setEllipsize(TextUtils.TruncateAt.END);
					linearLayoutForItemLine1Left.addView(userNameText);
					LinearLayout linearLayoutForItemLine1Right = (LinearLayout) view.findViewById(R.id.item_line1_right);
					 dummyImage1 = new ImageView(getContext());
					dummyImage1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					dummyImage1.setAdjustViewBounds(true);
					dummyImage1.setScaleType(ScaleType.FIT_CENTER);
					linearLayoutForItemLine1Right.addView(dummyImage1);
					timeText = new TextView(getContext());
					timeText.setTextSize(12);
					timeText.setTypeface(MainActivity.COMMON_FONT);
					timeText.setTextColor(Color.parseColor("#805A44"));
					timeText.setLines(1);
					linearLayoutForItemLine1Right.addView(timeText);
					LinearLayout linearLayoutForItemLine2 = (LinearLayout) view.findViewById(R.id.item_line2);
					commentText = new TextView(getContext());
					commentText.setTextSize(20);
					commentText.setTypeface(MainActivity.COMMON_FONT);
					commentText.setTextColor(Color.parseColor("#663300"));
					commentText.setLines(2);
					commentText.setEllipsize(TextUtils.TruncateAt.END);
					linearLayoutForItemLine2.addView(commentText);
					LinearLayout linearLayoutForItemLine4Right = (LinearLayout) view.findViewById(R.id.item_line4_right);
					linkImage = new ImageButton(getContext());
					linkImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					linkImage.setAdjustViewBounds(true);
					linkImage.setScaleType(ScaleType.FIT_CENTER);
					linkImage.setTag(position);
					linkImage.setOnClickListener(new OnClickListener() {
					    public void onClick(final View v) {
					      linkButtonClick(v);
					    }
					});
					linearLayoutForItemLine4Right.addView(linkImage);
				}
				
				if(thisRoomItem != null){
					//自分が送信者なら右向きの矢印
					if(thisRoomItem.getFromUserId().equals(pref.getString("USER_ID", ""))){
						// An unchecked item shows new01 instead of a direction arrow. The right
						// arrow, cell_arrow, or the left arrow, cell_arrow_left, appears only once
						// the check flag is set.
						if(!(thisRoomItem.getCheckFlag())){
							arrowImage.setBackgroundResource(R.drawable.new01);
						}else{
							 arrowImage.setBackgroundResource(R.drawable.cell_arrow);
						}
						
						// When the current user sent the item, the other party is the recipient,
						// so the to-name is shown; otherwise the from-name is shown.
						if(thisRoomItem.getToUserName() != null && !(thisRoomItem.getToUserName().equals(""))){
							userNameText.setText(thisRoomItem.getToUserName());
						}else{
							userNameText.setText("名無しの盟友さん");
						}
					}else{
						if(!(thisRoomItem.getCheckFlag())){
							arrowImage.setBackgroundResource(R.drawable.new01);
						}else{
							 arrowImage.setBackgroundResource(R.drawable.cell_arrow_left);
						}
						
						if(thisRoomItem.getFromUserName() != null && !(thisRoomItem.getFromUserName().equals(""))){
							userNameText.setText(thisRoomItem.getFromUserName());
						}else{
							userNameText.setText("名無しの盟友さん");
						}
					}
					// Both row3 and row1 put cell_catedum on the image beside the time or reply
					// count.
					dummyImage1.setBackgroundResource(R.drawable.cell_catedum);
					commentText.setText(thisRoomItem.getFromComment());
					
					// Row3 shows the age of the sending time, not of any reply.
					timeText.setText(changeDateAndTimeFormat(thisRoomItem.getFromTime()));
					linkImage.setBackgroundResource(R.drawable.base_btn_change);
				}
				
			}
		}else{
			//roomの場合
			ImageView categoryImage = null;
			ImageView dummyImage1 = null;
			TextView categoryText = null;
			TextView answerCountText = null;
			TextView commentText = null;
			TextView timeText = null;
			// First row1 build. Unlike the rebuild below, it does not set the item_base height,
			// which is applied later while the row is filled.
			if(convertView == null){
				view = mInflater.inflate(R.layout.room_item_row1, null); 
				
				LinearLayout linearLayoutForItemLine1Left = (LinearLayout) view.findViewById(R.id.item_line1_left);
				 categoryImage = new ImageView(getContext());
				categoryImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				categoryImage.setAdjustViewBounds(true);
				categoryImage.setScaleType(ScaleType.FIT_CENTER);
				linearLayoutForItemLine1Left.addView(categoryImage);
				categoryText = new TextView(getContext());
				categoryText.setTextSize(13);
				categoryText.setTypeface(MainActivity.COMMON_FONT);
				categoryText.setTextColor(Color.parseColor("#663300"));
				categoryText.setLines(1);
				linearLayoutForItemLine1Left.addView(categoryText);
				LinearLayout linearLayoutForItemLine1Right = (LinearLayout) view.findViewById(R.id.item_line1_right);
				dummyImage1 = new ImageView(getContext());
				dummyImage1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				dummyImage1.setAdjustViewBounds(true);
				dummyImage1.setScaleType(ScaleType.FIT_CENTER);
				linearLayoutForItemLine1Right.addView(dummyImage1);
				answerCountText = new TextView(getContext());
				answerCountText.setTextSize(13);
				answerCountText.setTypeface(MainActivity.COMMON_FONT);
				answerCountText.setTextColor(Color.parseColor("#663300"));
				answerCountText.setLines(1);
				linearLayoutForItemLine1Right.addView(answerCountText);
				LinearLayout linearLayoutForItemLine2 = (LinearLayout) view.findViewById(R.id.item_line2);
				commentText = new TextView(getContext());
				commentText.setTextSize(20);
				commentText.setTypeface(MainActivity.COMMON_FONT);
				commentText.setTextColor(Color.parseColor("#663300"));
				commentText.setLines(2);
				commentText.setEllipsize(TextUtils.TruncateAt.END);
				linearLayoutForItemLine2.addView(commentText);
				LinearLayout linearLayoutForItemLine3 = (LinearLayout) view.findViewById(R.id.item_line3);
				 timeText = new TextView(getContext());
				timeText.setTextSize(12);
				timeText.setTypeface(MainActivity.COMMON_FONT);
				timeText.setTextColor(Color.parseColor("#805A44"));
				timeText.setLines(1);
				linearLayoutForItemLine3.addView(timeText);
			}
			// categoryImage is null only when a convertView was passed in; the rebuild also sets
			// the row height on item_base.
			if(categoryImage == null){
				view = mInflater.inflate(R.layout.room_item_row1, null); 
				LinearLayout linearLayoutForItemBase = (LinearLayout) view.findViewById(R.id.item_base);
				linearLayoutForItemBase.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MainActivity.HEIGHT_FOR_ROW));
				LinearLayout linearLayoutForItemLine1Left = (LinearLayout) view.findViewById(R.id.item_line1_left);
				 categoryImage = new ImageView(getContext());
				categoryImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				categoryImage.setAdjustViewBounds(true);
				categoryImage.setScaleType(ScaleType.FIT_CENTER);
				linearLayoutForItemLine1Left.addView(categoryImage);
				categoryText = new TextView(getContext());
				categoryText.setTextSize(13);
				categoryText.setTypeface(MainActivity.COMMON_FONT);
				categoryText.setTextColor(Color.parseColor("#663300"));
				categoryText.setLines(1);
				linearLayoutForItemLine1Left.addView(categoryText);
				LinearLayout linearLayoutForItemLine1Right = (LinearLayout) view.findViewById(R.id.item_line1_right);
				dummyImage1 = new ImageView(getContext());
				dummyImage1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				dummyImage1.setAdjustViewBounds(true);
				dummyImage1.setScaleType(ScaleType.FIT_CENTER);
				linearLayoutForItemLine1Right.addView(dummyImage1);
				answerCountText = new TextView(getContext());
				answerCountText.setTextSize(13);
				answerCountText.setTypeface(MainActivity.COMMON_FONT);
				answerCountText.setTextColor(Color.parseColor("#663300"));
				answerCountText.setLines(1);
				linearLayoutForItemLine1Right.addView(answerCountText);
				LinearLayout linearLayoutForItemLine2 = (LinearLayout) view.findViewById(R.id.item_line2);
				commentText = new TextView(getContext());
				commentText.setTextSize(20);
				commentText.setTypeface(MainActivity.COMMON_FONT);
				commentText.setTextColor(Color.parseColor("#663300"));
				commentText.setLines(2);
				commentText.setEllipsize(TextUtils.TruncateAt.END);
				linearLayoutForItemLine2.addView(commentText);
				LinearLayout linearLayoutForItemLine3 = (LinearLayout) view.findViewById(R.id.item_line3);
				 timeText = new TextView(getContext());
				timeText.setTextSize(12);
				timeText.setTypeface(MainActivity.COMMON_FONT);
				timeText.setTextColor(Color.parseColor("#805A44"));
				timeText.setLines(1);
				linearLayoutForItemLine3.addView(timeText);
			}
			// A null element casts to null and skips all filling below, leaving the row1 widgets
			// empty.
			final RoomItem thisRoomItem = (RoomItem)getItem(position);
			
			if(thisRoomItem != null){
				// Unchecked rooms show new01 in the category icon slot, and checked rooms show
				// cell_catedum.
				if(!(thisRoomItem.getCheckFlag())){
					categoryImage.setBackgroundResource(R.drawable.new01);
				}else{
					categoryImage.setBackgroundResource(R.drawable.cell_catedum);
				}
				
				// The category is turned to text and parsed as an Integer, so any value whose
				// toString is a decimal number works. For example, 7 shows " 魔法の迷宮", while 0 or 13
				// fall to " 不明". A non-numeric text throws NumberFormatException out of getView.
				switch (Integer.valueOf(thisRoomItem.getCategory().toString())) {
				case 1:
					categoryText.setText(" 攻略");
					break;
				case 2:
					categoryText.setText(" バザー・販売");
					break;
				case 3:
					categoryText.setText(" チーム");
					break;
				case 4:
					categoryText.setText(" フレンド");
					break;
				case 5:
					categoryText.setText(" パーティ");
					break;
				case 6:
					categoryText.setText(" パワーレベリング");
					break;
				case 7:
					categoryText.setText(" 魔法の迷宮");
					break;
				case 8:
					categoryText.setText(" ピラミッド");
					break;
				case 9:
					categoryText.setText(" カジノ・ふくびき");
					break;
				case 10:
					categoryText.setText(" 試練の門");
					break;
				case 11:
					categoryText.setText(" その他");
					break;
				case 12:
					categoryText.setText(" 不思議の魔塔");
					break;
				default:
					categoryText.setText(" 不明");
					break;
				}
				dummyImage1.setBackgroundResource(R.drawable.cell_catedum);
				// The reply count is appended after the "返信数 : " label as-is, with no formatting.
				answerCountText.setText("返信数 : " + thisRoomItem.getAnswerCount());
				commentText.setText(thisRoomItem.getComment());
				timeText.setText(changeDateAndTimeFormat(thisRoomItem.getTime()));
				// Height and background are set after the content. A live room uses the hukidashi
				// bubble, and any other room uses hukidashi02.
				LinearLayout linearLayoutForItemBase = (LinearLayout) view.findViewById(R.id.item_base);
				linearLayoutForItemBase.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MainActivity.HEIGHT_FOR_ROW));
				if (thisRoomItem.getLiveFlag()) {
					linearLayoutForItemBase.setBackgroundResource(R.drawable.hukidashi);
				} else {
					linearLayoutForItemBase.setBackgroundResource(R.drawable.hukidashi02);
				}
			}
		}
		return view;
	}
	
	/**
	 * Handles clicks on the row3 button. The view's tag must be the Integer position set when the
	 * button was built. The whole CorresRoomItem is passed to MainChatActivity as the
	 * "MYBASEROOMITEM" extra. getContext() must be an Activity, because it is cast so
	 * slide_in_right can be applied as the transition right after startActivity.
	 */
	public void linkButtonClick(View v){
		final CorresRoomItem thisCorresRoomItem = (CorresRoomItem)getItem((Integer)v.getTag());
		Intent intent = new Intent(getContext(), MainChatActivity.class);
		  intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("MYBASEROOMITEM", thisCorresRoomItem);
			getContext().startActivity(intent);
			((Activity) getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_none);
	}
	/**
	 * 時間の差分を文字列にして返す
	 * @param befDate  変換もとの日時(yyyy-MM-dd HH:mm:ss)
	 * @return OO分前、OO時間前、OO日前
	 */
	public String changeDateAndTimeFormat(String befDate){
		// Turns the whole seconds between now and the parsed time into one unit. Twenty-four hours
		// or more gives whole days, 1 to 23 hours gives hours, and under an hour gives minutes;
		// "前" is always appended.
		String aftDate = "";
		Date now = new Date();
		Date datetime = convertString2Date(befDate);
		// 読めない形の時刻はそのまま表示する
		if (datetime == null) {
			return befDate;
		}
		// Both values are milliseconds since the epoch; the parsed time uses the device's default
		// time zone.
		long currentTimeLong = now.getTime();
		long diffTimeLong = datetime.getTime();
		// Integer division truncates each unit. For example, 90,000 s gives hh = 25, and 25 / 24 =
		// 1, so the text is "1日前". 7,200 s gives "2時間前".
		long def = (currentTimeLong - diffTimeLong) / 1000L;
		int hh = (int)(def / 3600L);
		// mm is used only when hh is below 1. For a past time hh is then 0, so mm is def / 60;
		// 1,500 s gives mm = 25 and "25分前".
		int mm = (int)((def - hh) / 60L);
		// Only one unit is shown, so 47 hours still reads "1日前" and 59 minutes still reads "59分前".
		if(hh >= 24){
			aftDate = hh/24 + "日";
		}else{
			if(hh >= 1){
				aftDate = hh + "時間";
			}
			if(hh < 1){
				aftDate += mm + "分";
			}
		}
		aftDate += "前";
		return aftDate;
	}
	/**
	 * 文字列からDate型に変換する
	 * @param str 変換する日時(yyyy-MM-dd HH:mm:ss)
	 * @return Date型変換後の日付(変換できない場合はnull)
	 */
	public Date convertString2Date(String str){
		Date ret = null;
		try {
			// A new formatter is made on each call, so nothing is shared between calls. It uses
			// the default locale and time zone and stays lenient, so out-of-range fields roll over
			// instead of failing.
			SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// parse reads from the start of the string and ignores any trailing text after the
			// seconds field.
			ret = SDF.parse(str);
		}catch (ParseException e) {
		}
		// Null means the text could not be parsed; changeDateAndTimeFormat then shows the raw
		// string instead of an age.
		return ret;
	}
	
	
	
}
