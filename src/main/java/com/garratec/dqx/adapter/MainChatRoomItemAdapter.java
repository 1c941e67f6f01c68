/*
 * Turns a list of RoomItem records into chat rows built in code. Each row can show icons that let
 * the user delete their own comment, contact the poster, report them or block them. A tapped icon
 * stores its action code and row position in shared fields, and displayAlert asks the user to
 * confirm. On confirmation, handlerActionStart runs requestConnection on a new thread; it posts a
 * form to the server and has parseJson1 store the reply's result code. That code is then handled
 * through the adapter's Handler with toasts, activity launches or callbacks into MainChatActivity,
 * while changeDateAndTimeFormat shows timestamps as relative ages.
 */
package com.garratec.dqx.adapter;

import static com.garratec.dqx.MainActivity.COMMON_FONT;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.garratec.dqx.CorresChatActivity;
import com.garratec.dqx.CorresInputActivity;
import com.garratec.dqx.MainActivity;
import com.garratec.dqx.MainChatActivity;
import com.garratec.dqx.R;
import com.garratec.dqx.model.RoomItem;
import com.garratec.dqx.utility.ProgressBarAnimation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are rebuilt on every getView call. The action fields below are shared by all rows, so they
 * describe only the most recent tap.
 */
public class MainChatRoomItemAdapter extends ArrayAdapter<RoomItem>
{
	/**
	 * The first four endpoints each serve one action code in requestConnection: 0 delete, 1
	 * contact check, 2 report and 3 block. The push endpoint is read only by sendPushNotification.
	 */
	private final static String URL_DEL_USER_COMMENT  = "http://dqx-server.example/0004_dqx1/delete_my_comment.php";
	private final static String URL_CHK_CORRES_ROOM   = "http://dqx-server.example/0004_dqx1/check_corres_room.php";
	private final static String URL_ADD_USER_REPORT   = "http://dqx-server.example/0004_dqx1/add_report_count.php";
	private final static String URL_ADD_USER_BLOCK    = "http://dqx-server.example/0004_dqx1/add_block_list.php";
	private final static String URL_ADD_USER_STAMP    = "http://dqx-server.example/0004_dqx1/add_user_info_stamp.php";
	private final static String URL_PUSH_NOTIFICATION = "http://dqx-server.example/0004_dqx1/ApnsPHP-r100/request_push.php";

	private LayoutInflater mInflater;			
	/**
	 * Row index of the last tapped icon, read from that icon's tag. getItem uses it in
	 * displayAlert, requestConnection, the result handler and sendPushNotification.
	 */
	private int mSelectedPosition=0;
	/**
	 * Action code of the last tapped icon: 0 delete own comment, 1 contact, 2 report, 3 block. It
	 * selects the dialog text, the endpoint and form fields, and the branch taken for the server's
	 * result code.
	 */
	private int mSelectedFunction=0;

	/**
	 * Created in the constructor, so it posts to the looper of the thread that built the adapter.
	 * The worker thread uses it to show and dismiss the progress view and to handle the reply.
	 */
	private Handler mHandler1;
	/**
	 * Cleared by stopLoading, which the result handler calls only when this is true.
	 */
	private Boolean isLoading1 = false;

	/**
	 * Result code of the last server reply. requestConnection resets it to "0" and parseJson1
	 * replaces it with the reply's result field, so a failed or unparsable request is reported as
	 * "0".
	 */
	private String connectResult1 = null;
	/**
	 * Contact room id taken from a result "2" reply to action 1. parseJson1 sets it to an empty
	 * string for every other action.
	 */
	private String connectRoomId  = null;
	/**
	 * Stamp number as a string, one more than the index given to onClickItem, sent as option3 by
	 * sendPushNotification.
	 */
	private String mSendStamp = null;

	/**
	 * Delete icon of the most recent row built by getView; each call replaces it with that row's
	 * new icon.
	 */
	private ImageView stampImage = null;
	/**
	 * Field initializers run after the super constructor has stored the context, so getContext()
	 * already works here. Supplies USER_ID, RECEIVEDUSERID and UUID, each read with an
	 * empty-string default.
	 */
	private SharedPreferences pref = getContext().getSharedPreferences("FUNCTION", Context.MODE_PRIVATE);

	/**
	 * Progress view shown while a request runs and dismissed before its result is handled.
	 */
	ProgressBarAnimation mLoadingAnimationView;

    public MainChatRoomItemAdapter(Context context, List<RoomItem> objects) 
    {
        // Passes 0 as the row resource because the overriding getView inflates its own layout and
        // never uses ArrayAdapter's default row.
        super(context, 0, objects);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Bound to the constructing thread's looper, which is where the posted runnables later
        // touch views.
        mHandler1 = new Handler();

        mLoadingAnimationView = new ProgressBarAnimation(context);
    }
    
    /**
     * Builds the row for position: inflates the layout, adds image and text views to its named
     * containers, then fills them from the RoomItem and the saved user ids. The icons carry the
     * position as their tag so the click handlers can find the item again.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	View view;
    	ImageView arrowImage = null;
    	ImageView corresImage;
    	ImageView reportImage;
    	ImageView blockImage;
    	ImageView categoryImage;
    	TextView categoryText;
    	TextView commentText;
    	TextView timeText;
    	ImageView sexImage;
    	TextView ageText;
    	TextView areaText;
    	ImageView dummyImage2;
    	TextView userNameText;
    	
        // Either branch inflates a fresh layout and adds the same set of views. Position 0 differs
        // by its background drawable and by an extra arrow area.
        if(convertView == null){
            view = mInflater.inflate(R.layout.room_item_row_mainchat, null);

			LinearLayout linearLayoutForItemBase = (LinearLayout) view.findViewById(R.id.item_base);
			// HEIGHT_FOR_ROW sets a shared minimum height, while wrap-content lets a long comment
			// make the row taller.
			linearLayoutForItemBase.setMinimumHeight(MainActivity.HEIGHT_FOR_ROW);
			linearLayoutForItemBase.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			if (position == 0)
			{
				linearLayoutForItemBase.setBackgroundResource(R.drawable.mainchat_container_cornerradius1);
			}
			else
			{
				linearLayoutForItemBase.setBackgroundResource(R.drawable.mainchat_container_cornerradius2);
			}

			LinearLayout linearLayoutForItemLineMenuLeft = (LinearLayout) view.findViewById(R.id.item_line_menu_left);
			stampImage = new ImageView(getContext());
	        stampImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	        stampImage.setAdjustViewBounds(true);
	        stampImage.setScaleType(ScaleType.FIT_CENTER);
	        // deleteButtonClick reads this tag back as an Integer to set mSelectedPosition.
	        stampImage.setTag(position);
	        stampImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					deleteButtonClick(v);
				}
			});
	        linearLayoutForItemLineMenuLeft.addView(stampImage);

			LinearLayout linearLayoutForItemLineMenuRight = (LinearLayout) view.findViewById(R.id.item_line_menu_right);
			corresImage = new ImageView(getContext());
			corresImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			corresImage.setAdjustViewBounds(true);
			corresImage.setScaleType(ScaleType.FIT_CENTER);
	        corresImage.setTag(position);
	        corresImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					corresButtonClick(v);
				}
			});
			
			// The LinearLayout LayoutParams set above extend MarginLayoutParams, so the cast
			// holds. The 10 pixel left margin spaces the right-hand icons apart.
			MarginLayoutParams lp = (MarginLayoutParams) corresImage.getLayoutParams();
			lp.setMargins(10, 0, 0, 0);
			linearLayoutForItemLineMenuRight.addView(corresImage);

			reportImage = new ImageView(getContext());
			reportImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			reportImage.setAdjustViewBounds(true);
			reportImage.setScaleType(ScaleType.FIT_CENTER);
	        reportImage.setTag(position);
	        reportImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					reportButtonClick(v);
				}
			});
	        MarginLayoutParams lp1 = (MarginLayoutParams) reportImage.getLayoutParams();
			lp1.setMargins(10, 0, 0, 0);
			linearLayoutForItemLineMenuRight.addView(reportImage);

			blockImage = new ImageView(getContext());
			blockImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			blockImage.setAdjustViewBounds(true);
			blockImage.setScaleType(ScaleType.FIT_CENTER);
	        blockImage.setTag(position);
	        blockImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					blockButtonClick(v);
				}
			});
	        MarginLayoutParams lp2 = (MarginLayoutParams) blockImage.getLayoutParams();
			lp2.setMargins(10, 0, 0, 0);
			linearLayoutForItemLineMenuRight.addView(blockImage);

			LinearLayout linearLayoutForItemLine1Left = (LinearLayout) view.findViewById(R.id.item_line1_left);
			categoryImage = new ImageView(getContext());
        	categoryImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        	categoryImage.setAdjustViewBounds(true);
        	categoryImage.setScaleType(ScaleType.FIT_CENTER);
        	linearLayoutForItemLine1Left.addView(categoryImage);

			categoryText = new TextView(getContext());
			categoryText.setTextSize(13);
			categoryText.setTypeface(COMMON_FONT);
			categoryText.setTextColor(Color.parseColor("#663300"));
			categoryText.setLines(1);
			linearLayoutForItemLine1Left.addView(categoryText);
			
			LinearLayout linearLayoutForItemLine2 = (LinearLayout) view.findViewById(R.id.item_line2);
			commentText = new TextView(getContext());
			commentText.setTextSize(16);
			commentText.setTypeface(COMMON_FONT);
			commentText.setTextColor(Color.parseColor("#663300"));
			// At least two lines stop a short comment from shrinking the row.
			commentText.setMinLines(2);
			linearLayoutForItemLine2.addView(commentText);

			LinearLayout linearLayoutForItemLine3 = (LinearLayout) view.findViewById(R.id.item_line3);
			timeText = new TextView(getContext());
			timeText.setTextSize(12);
			timeText.setTypeface(COMMON_FONT);
			timeText.setTextColor(Color.parseColor("#805A44"));
			timeText.setLines(1);
			linearLayoutForItemLine3.addView(timeText);

			LinearLayout linearLayoutForItemLine4Left = (LinearLayout) view.findViewById(R.id.item_line4_left);
			sexImage = new ImageView(getContext());
        	sexImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        	sexImage.setAdjustViewBounds(true);
        	sexImage.setScaleType(ScaleType.FIT_XY);
        	linearLayoutForItemLine4Left.addView(sexImage);
        	
			ageText = new TextView(getContext());
			ageText.setTextSize(13);
			ageText.setTypeface(COMMON_FONT);
			ageText.setTextColor(Color.parseColor("#663300"));
			ageText.setLines(1);
			linearLayoutForItemLine4Left.addView(ageText);

			areaText = new TextView(getContext());
			areaText.setTextSize(13);
			areaText.setTypeface(COMMON_FONT);
			areaText.setTextColor(Color.parseColor("#663300"));
			areaText.setLines(1);
			linearLayoutForItemLine4Left.addView(areaText);

			LinearLayout linearLayoutForItemLine4Right = (LinearLayout) view.findViewById(R.id.item_line4_right);
			dummyImage2 = new ImageView(getContext());
        	dummyImage2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        	dummyImage2.setAdjustViewBounds(true);
        	dummyImage2.setScaleType(ScaleType.FIT_CENTER);
        	linearLayoutForItemLine4Right.addView(dummyImage2);

			userNameText = new TextView(getContext());
			userNameText.setTextSize(13);
			userNameText.setTypeface(COMMON_FONT);
			userNameText.setLines(1);
	        // TextView runs its filters on setText as well, so a name longer than 10 characters is
	        // cut to its first 10. The end ellipsis only matters if those 10 still overflow the
	        // single line.
	        InputFilter[] _inputFilter = {new InputFilter.LengthFilter(10)};
	        userNameText.setFilters(_inputFilter);
	        userNameText.setEllipsize(TextUtils.TruncateAt.END);
	        linearLayoutForItemLine4Right.addView(userNameText);
			
			// Only the first row gets the 90 pixel arrow area. arrowImage stays null for other
			// rows, which is why it is used later only under position == 0.
			if (position == 0)
			{
				LinearLayout linearLayoutForItemLineArrow = (LinearLayout) view.findViewById(R.id.item_spare2);
				linearLayoutForItemLineArrow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 90));
				linearLayoutForItemLineArrow.setGravity(Gravity.CENTER);
				arrowImage = new ImageView(getContext());
				arrowImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				arrowImage.setAdjustViewBounds(true);
				arrowImage.setScaleType(ScaleType.FIT_CENTER);
				linearLayoutForItemLineArrow.addView(arrowImage);			
			}

        }
        else{
            // Same construction as the first branch, so the first row gets its distinct background
            // and arrow area whichever branch runs.
            view = mInflater.inflate(R.layout.room_item_row_mainchat, null);

			LinearLayout linearLayoutForItemBase = (LinearLayout) view.findViewById(R.id.item_base);
			linearLayoutForItemBase.setMinimumHeight(MainActivity.HEIGHT_FOR_ROW);
			linearLayoutForItemBase.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			if (position == 0)
			{
				linearLayoutForItemBase.setBackgroundResource(R.drawable.mainchat_container_cornerradius1);
			}
			else
			{
				linearLayoutForItemBase.setBackgroundResource(R.drawable.mainchat_container_cornerradius2);
			}


			LinearLayout linearLayoutForItemLineMenuLeft = (LinearLayout) view.findViewById(R.id.item_line_menu_left);
			stampImage = new ImageView(getContext());
	        stampImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	        stampImage.setAdjustViewBounds(true);
	        stampImage.setScaleType(ScaleType.FIT_CENTER);
	        stampImage.setTag(position);
	        stampImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					deleteButtonClick(v);
				}
			});
	        linearLayoutForItemLineMenuLeft.addView(stampImage);


			LinearLayout linearLayoutForItemLineMenuRight = (LinearLayout) view.findViewById(R.id.item_line_menu_right);
			corresImage = new ImageView(getContext());
			corresImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			corresImage.setAdjustViewBounds(true);
			corresImage.setScaleType(ScaleType.FIT_CENTER);
	        corresImage.setTag(position);
	        corresImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					corresButtonClick(v);
				}
			});
	        
			MarginLayoutParams lp = (MarginLayoutParams) corresImage.getLayoutParams();
			lp.setMargins(10, 0, 0, 0);
			linearLayoutForItemLineMenuRight.addView(corresImage);

			reportImage = new ImageView(getContext());
			reportImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			reportImage.setAdjustViewBounds(true);
			reportImage.setScaleType(ScaleType.FIT_CENTER);
	        reportImage.setTag(position);
	        reportImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					reportButtonClick(v);
				}
			});
	        MarginLayoutParams lp1 = (MarginLayoutParams) reportImage.getLayoutParams();
			lp1.setMargins(10, 0, 0, 0);
			linearLayoutForItemLineMenuRight.addView(reportImage);

			blockImage = new ImageView(getContext());
			blockImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			blockImage.setAdjustViewBounds(true);
			blockImage.setScaleType(ScaleType.FIT_CENTER);
	        blockImage.setTag(position);
	        blockImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					blockButtonClick(v);
				}
			});
	        MarginLayoutParams lp2 = (MarginLayoutParams) blockImage.getLayoutParams();
			lp2.setMargins(10, 0, 0, 0);
			linearLayoutForItemLineMenuRight.addView(blockImage);

			LinearLayout linearLayoutForItemLine1Left = (LinearLayout) view.findViewById(R.id.item_line1_left);
			categoryImage = new ImageView(getContext());
        	categoryImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        	categoryImage.setAdjustViewBounds(true);
        	categoryImage.setScaleType(ScaleType.FIT_CENTER);
        	linearLayoutForItemLine1Left.addView(categoryImage);
			categoryText = new TextView(getContext());
			categoryText.setTextSize(13);
			categoryText.setTypeface(COMMON_FONT);
			categoryText.setTextColor(Color.parseColor("#663300"));
			categoryText.setLines(1);
			linearLayoutForItemLine1Left.addView(categoryText);
			LinearLayout linearLayoutForItemLine2 = (LinearLayout) view.findViewById(R.id.item_line2);
			commentText = new TextView(getContext());
			commentText.setTextSize(16);
			commentText.setTypeface(COMMON_FONT);
			commentText.setTextColor(Color.parseColor("#663300"));
			commentText.setMinLines(2);
			linearLayoutForItemLine2.addView(commentText);
			LinearLayout linearLayoutForItemLine3 = (LinearLayout) view.findViewById(R.id.item_line3);
			timeText = new TextView(getContext());
			timeText.setTextSize(12);
			timeText.setTypeface(COMMON_FONT);
			timeText.setTextColor(Color.parseColor("#805A44"));
			timeText.setLines(1);
			linearLayoutForItemLine3.addView(timeText);

			LinearLayout linearLayoutForItemLine4Left = (LinearLayout) view.findViewById(R.id.item_line4_left);
			sexImage = new ImageView(getContext());
        	sexImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        	sexImage.setAdjustViewBounds(true);
        	sexImage.setScaleType(ScaleType.FIT_XY);
        	linearLayoutForItemLine4Left.addView(sexImage);
			ageText = new TextView(getContext());
			ageText.setTextSize(13);
			ageText.setTypeface(COMMON_FONT);
			ageText.setTextColor(Color.parseColor("#663300"));
			ageText.setLines(1);
			linearLayoutForItemLine4Left.addView(ageText);

			areaText = new TextView(getContext());
			areaText.setTextSize(13);
			areaText.setTypeface(COMMON_FONT);
			areaText.setTextColor(Color.parseColor("#663300"));
			areaText.setLines(1);
			linearLayoutForItemLine4Left.addView(areaText);

			LinearLayout linearLayoutForItemLine4Right = (LinearLayout) view.findViewById(R.id.item_line4_right);
			dummyImage2 = new ImageView(getContext());
        	dummyImage2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        	dummyImage2.setAdjustViewBounds(true);
        	dummyImage2.setScaleType(ScaleType.FIT_CENTER);
        	linearLayoutForItemLine4Right.addView(dummyImage2);

			userNameText = new TextView(getContext());
			userNameText.setTextSize(13);
			userNameText.setTypeface(COMMON_FONT);
			userNameText.setLines(1);
	        InputFilter[] _inputFilter = {new InputFilter.LengthFilter(10)};
	        userNameText.setFilters(_inputFilter);
	        userNameText.setEllipsize(TextUtils.TruncateAt.END);
	        linearLayoutForItemLine4Right.addView(userNameText);

			if (position == 0)
			{
				LinearLayout linearLayoutForItemLineArrow = (LinearLayout) view.findViewById(R.id.item_spare2);
				linearLayoutForItemLineArrow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 90));
				linearLayoutForItemLineArrow.setGravity(Gravity.CENTER);
				arrowImage = new ImageView(getContext());
				arrowImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				arrowImage.setAdjustViewBounds(true);
				arrowImage.setScaleType(ScaleType.FIT_CENTER);
				linearLayoutForItemLineArrow.addView(arrowImage);
			}

        }

        // A null item leaves every added view without text or background.
        RoomItem thisRoomItem = getItem(position);

        if (thisRoomItem != null)
        {
			if (position == 0)
			{
				// Only the first row shows a category label, and the category must be a decimal
				// number string. Codes 1 to 12 pick a fixed label, for example 3 gives チーム, and
				// any other number gives 不明.
				switch (Integer.valueOf(thisRoomItem.getCategory().toString())){
				case 1:
					categoryImage.setBackgroundResource(R.drawable.cell_catedum);
					categoryText.setText("攻略");
					break;
				case 2:
					categoryImage.setBackgroundResource(R.drawable.cell_catedum);
					categoryText.setText("バザー・販売");
					break;
				case 3:
					categoryImage.setBackgroundResource(R.drawable.cell_catedum);
					categoryText.setText("チーム");
					break;
				case 4:
					categoryImage.setBackgroundResource(R.drawable.cell_catedum);
					categoryText.setText("フレンド");
					break;
				case 5:
					categoryImage.setBackgroundResource(R.drawable.cell_catedum);
					categoryText.setText("パーティ");
					break;
				case 6:
					categoryImage.setBackgroundResource(R.drawable.cell_catedum);
					categoryText.setText("パワーレベリング");
					break;
				case 7:
					categoryImage.setBackgroundResource(R.drawable.cell_catedum);
					categoryText.setText("魔法の迷宮");
					break;
				case 8:
					categoryImage.setBackgroundResource(R.drawable.cell_catedum);
					categoryText.setText("ピラミッド");
					break;
				case 9:
					categoryImage.setBackgroundResource(R.drawable.cell_catedum);
					categoryText.setText("カジノ・ふくびき");
					break;
				case 10:
					categoryImage.setBackgroundResource(R.drawable.cell_catedum);
					categoryText.setText("試練の門");
					break;
				case 11:
					categoryImage.setBackgroundResource(R.drawable.cell_catedum);
					categoryText.setText("その他");
					break;
				case 12:
					categoryImage.setBackgroundResource(R.drawable.cell_catedum);
					categoryText.setText("不思議の魔塔");
					break;
				default:
					categoryImage.setBackgroundResource(R.drawable.cell_catedum);
					categoryText.setText("不明");
					break;
				}
			}
			else
			{
				// Other rows keep the category slot with a blank label so their layout lines up
				// with the first row.
				categoryImage.setBackgroundResource(R.drawable.cell_catedum);
				categoryText.setText(" ");
			}

			commentText.setText(thisRoomItem.getComment());
			// The stored time is shown as a relative age; for example, a time 25 minutes old shows
			// as 25分前.
			timeText.setText(changeDateAndTimeFormat(thisRoomItem.getTime()));
			
			// The sex value must not be null. Only M, F and U set an icon; any other value leaves
			// the view without a background.
			if (thisRoomItem.getSex().equals("M"))
			{
				sexImage.setBackgroundResource(R.drawable.cell_sex_male);
			}
			else if (thisRoomItem.getSex().equals("F"))
			{
				sexImage.setBackgroundResource(R.drawable.cell_sex_female);
			}
			else if (thisRoomItem.getSex().equals("U"))
			{
				sexImage.setBackgroundResource(R.drawable.cell_sex_unknown);
			}
			
			// The age field holds a code. Null, empty or U shows 非公開, "1" to "6" map to fixed
			// labels, and anything else shows 不明. The three leading spaces separate the text from
			// the icon before it.
			if (thisRoomItem.getAge() == null || thisRoomItem.getAge().equals("") || thisRoomItem.getAge().equals("U"))
			{
				ageText.setText("   非公開");
			}
			else if (thisRoomItem.getAge().equals("1")){
				ageText.setText("   オーガ");
			}
			else if (thisRoomItem.getAge().equals("2")){
				ageText.setText("   プクリポ");
			}
			else if (thisRoomItem.getAge().equals("3")){
				ageText.setText("   ウェディ");
			}
			else if (thisRoomItem.getAge().equals("4")){
				ageText.setText("   エルフ");
			}
			else if (thisRoomItem.getAge().equals("5")){
				ageText.setText("   ドワーフ");
			}
			else if (thisRoomItem.getAge().equals("6")){
				ageText.setText("   人間");
			}
			else
			{				
				ageText.setText("   不明");
			}
			if (thisRoomItem.getArea() == null || thisRoomItem.getArea().equals(""))
			{
				areaText.setText("   非公開");
			}
			else
			{
				// Every occurrence of 地区 is removed, so an area ending in that word shows only the
				// part before it.
				Pattern pattern = Pattern.compile("地区");
				Matcher matcher = pattern.matcher(thisRoomItem.getArea());
				areaText.setText("   " + matcher.replaceAll(""));
			}
			dummyImage2.setBackgroundResource(R.drawable.cell_catedum);
			// The poster's id must not be null. A match with the saved USER_ID marks the user's
			// own rows as 自分 in brown; other posters show in red by name, or by a default name
			// when the name is null or empty.
			if (thisRoomItem.getUserId().equals(pref.getString("USER_ID", "")))
			{
				userNameText.setTextColor(Color.parseColor("#663300"));
				userNameText.setText("自分");
			}
			else
			{
				userNameText.setTextColor(Color.RED);
				if (thisRoomItem.getUserName() == null || thisRoomItem.getUserName().equals(""))
				{
					userNameText.setText("名無しの盟友さん");
				}
				else
				{
					userNameText.setText(thisRoomItem.getUserName());
				}
			}

			// Row 0 gets the arrow area and never the contact or delete icons. On other rows, the
			// contact icon appears when RECEIVEDUSERID equals USER_ID and the item's contact flag
			// is true. The delete icon appears on the user's own comments only when those two ids
			// differ.
			if (position == 0)
			{
				arrowImage.setBackgroundResource(R.drawable.cell_space);
			}
			else
			{
				if (pref.getString("RECEIVEDUSERID", "").equals(pref.getString("USER_ID", "")) && thisRoomItem.getCorresFlag() == true)
				{
					corresImage.setBackgroundResource(R.drawable.cell_corres);
				}
				if (!pref.getString("RECEIVEDUSERID", "").equals(pref.getString("USER_ID", "")) && thisRoomItem.getUserId().equals(pref.getString("USER_ID", "")))
				{
					stampImage.setBackgroundResource(R.drawable.bt_close);
				}
			}
			
			// Report and block icons appear only on other users' rows. Rows that skip these calls
			// leave the icons without a background.
			if(!thisRoomItem.getUserId().equals(pref.getString("USER_ID", "")))
			{
				reportImage.setBackgroundResource(R.drawable.cell_warning);
				blockImage.setBackgroundResource(R.drawable.cell_block);
			}

        }
        
        return view;
    }
    
    /**
     * Stores the chosen stamp as a one-based string, so index 0 becomes "1". It then starts a
     * request for whatever action and position the last icon tap stored.
     */
    public void onClickItem(int item)
    {
		mSendStamp = String.valueOf(item+1);
		
    	handlerActionStart();
    }
    
	/**
	 * Each of the four click handlers records its action code and the icon's tag, then asks for
	 * confirmation. Nothing is sent until the user accepts the dialog.
	 */
	public void deleteButtonClick(View v) {
		// コメント削除の場合
		mSelectedFunction = 0;
		mSelectedPosition = (Integer) v.getTag();

		displayAlert();
	}
	
	public void corresButtonClick(View v) {
		// 連絡の場合
		mSelectedFunction = 1;
		mSelectedPosition = (Integer) v.getTag();
		displayAlert();
	}
	
	public void reportButtonClick(View v) {
		// 通報の場合
		mSelectedFunction = 2;
		mSelectedPosition = (Integer) v.getTag();
		displayAlert();
	}
	
	public void blockButtonClick(View v) {
		// ブロックの場合
		mSelectedFunction = 3;
		mSelectedPosition = (Integer) v.getTag();

		displayAlert();
	}
	
	/**
	 * Runs the request on a new thread and posts both the progress display and the result handling
	 * through mHandler1. When isConnected reports no network, it only dismisses the progress view
	 * and shows a network toast.
	 */
	public void handlerActionStart()
	{
		if (MainActivity.isConnected(getContext())) {
			new Thread(new Runnable(){

						public void run(){

							mHandler1.post(new Runnable(){

							@Override
							public void run() {
								// Posted rather than called, because view work must run on the
								// handler's thread, not this worker.
								mLoadingAnimationView.show();
							}});

							// Blocks this worker thread until the server replies or fails.
							// connectResult1 is set by the time it returns.
							requestConnection();
							mHandler1.post(new Runnable(){

							@Override
							public void run() {
								mLoadingAnimationView.dismiss();
								// Result codes: "1" means success and "2" an action-specific
								// outcome. "4" and "9" matter only for delete and block, "0" means
								// the request or parse failed, and M, U and Q are service or
								// account states; other codes show nothing. mSelectedPosition and
								// mSelectedFunction are read again here, so a tap made while the
								// request runs changes which item is handled.
								if (connectResult1.equals("1"))
								{
									// 正常終了
									RoomItem thisRoomItem = getItem(mSelectedPosition);
									switch (mSelectedFunction)
									{
									// The context must be a MainChatActivity here and in the block
									// callbacks below, or the cast throws.
									case 0:
										// 削除の場合
										((MainChatActivity) getContext()).refreshForRoomItems();
										break;
										
									// Result "1" leaves no room id from parseJson1, so the input
									// screen opens with only the poster's id and the main room id,
									// sliding in from the top.
									case 1:
										// 連絡の場合
							            Intent intent = new Intent(getContext(),CorresInputActivity.class);  //飛び先Activityを指定
							            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							            intent.putExtra("TOUSERID",thisRoomItem.getUserId());
							            intent.putExtra("MAINROOMID",thisRoomItem.getRoomId());
							            getContext().startActivity(intent);
							            ((Activity)getContext()).overridePendingTransition(R.anim.slide_in_top, R.anim.slide_none);
							            
							            break;
							            
									case 2:
										// 通報の場合
										Toast toast2;
										// Reports and blocks name the poster in the toast, falling
										// back to the default name when the name is null or empty.
										if (thisRoomItem.getUserName() != null && !thisRoomItem.getUserName().equals(""))
										{
											toast2 = Toast.makeText(getContext(), 
													thisRoomItem.getUserName() + " さんを通報しました", Toast.LENGTH_LONG);
										}
										else
										{
											toast2 = Toast.makeText(getContext(), 
																	"名無しの盟友さん を通報しました", Toast.LENGTH_LONG);
										}
										toast2.show();
										
										break;
										
									case 3:
										// ブロックの場合
										Toast toast3;
										if (thisRoomItem.getUserName() != null && !thisRoomItem.getUserName().equals(""))
										{
											toast3 = Toast.makeText(getContext(), 
													thisRoomItem.getUserName() + " さんをブロックしました", 
													Toast.LENGTH_LONG);
										}
										else
										{
											toast3 = Toast.makeText(getContext(), 
																	"名無しの盟友さん をブロックしました", Toast.LENGTH_LONG);
										}
										toast3.show();
										
										// Blocking from row 0 calls the close-and-refresh
										// callback. Other rows only remove the blocked user's
										// items and refresh.
										if (mSelectedPosition == 0)
										{
											((MainChatActivity) getContext()).removeBlockUserItemAndCloseAndRefresh(thisRoomItem.getUserId());
										}
										else
										{
											((MainChatActivity) getContext()).removeBlockUserItemAndRefresh(thisRoomItem.getUserId());
										}

										break;
										
									default:
										break;
									}
								}
								else if (connectResult1.equals("2"))
								{
									switch (mSelectedFunction)
									{
									case 0:
										// 削除の場合
										Toast toast1 = Toast.makeText(getContext(), 
																	"コメントを削除できませんでした。", Toast.LENGTH_LONG);
										toast1.show();
										
										break;
										
									// For action 1, result "2" carries room_id, which parseJson1
									// stored in connectRoomId. The chat screen therefore opens on
									// that room, with the saved user id, the poster's id and the
									// main room id.
									case 1:
										// 連絡の場合
										RoomItem thisRoomItemTemp = getItem(mSelectedPosition);
										
										Intent intent = new Intent(getContext(),CorresChatActivity.class);  //飛び先Activityを指定
					                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					                    intent.putExtra("CORRESROOMID",connectRoomId);
					                    intent.putExtra("MAINUSERID",pref.getString("USER_ID", ""));
							            intent.putExtra("TOUSERID",thisRoomItemTemp.getUserId());
							            intent.putExtra("MAINROOMID",thisRoomItemTemp.getRoomId());
					                    getContext().startActivity(intent); 
								        ((Activity)getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_none);

							            break;
							            
									case 2:
										// 通報の場合
										Toast toast2 = Toast.makeText(getContext(), 
																"相手を通報できませんでした。相手のユーザー情報がありません", 
																Toast.LENGTH_LONG);
										toast2.show();
										
										break;

									case 3:
										// ブロックの場合
										Toast toast3 = Toast.makeText(getContext(), 
																"このユーザーはブロック済みです", 
																Toast.LENGTH_LONG);
										toast3.show();
										
										break;
										
									default:
										break;
									}
								}
								else if (connectResult1.equals("4"))
								{
									// Result "4" has a message only for delete; other actions show
									// nothing.
									switch (mSelectedFunction)
									{
									case 0:
										// 削除の場合
										Toast toast3 = Toast.makeText(getContext(), 
																"このスレッドは閉鎖済みのため、コメントを削除できません。", Toast.LENGTH_LONG);
										toast3.show();
										
										break;
									}
								}
								else if (connectResult1.equals("9"))
								{
									// Result "9" has a message only for block; other actions show
									// nothing.
									switch (mSelectedFunction)
									{
									case 3:
										// ブロック数が上限に達してるのでブロックできない
										Toast toast3 = Toast.makeText(getContext(), 
																"ユーザーのブロック件数が上限に達しております。設定画面より他のユーザーのブロックを解除して調整してください", Toast.LENGTH_LONG);
										toast3.show();
										
										break;
									}
								}
								else if (connectResult1.equals("0"))
								{
									// エラーの場合
									Toast toast = Toast.makeText(getContext(), 
																"通信エラーが発生しました。\n電波の良い場所で再度お試しください", Toast.LENGTH_LONG);
									toast.show();
								}
								else if (connectResult1.equals("M"))
								{
									// メンテナンス中のため、利用できない
									Toast toast = Toast.makeText(getContext(), 
																"現在、メンテナンス中のためご利用いただけません。サービスの再開、復旧、状況につきましてはお手数ですが、設定画面の更新情報、障害情報よりご確認ください。大変ご迷惑をおかけしておりますが、今しばらくお待ちください。今後ともよろしくお願い申し上げます", 
																Toast.LENGTH_LONG);
									toast.show();
								}
								else if (connectResult1.equals("U"))
								{
									// アカウント停止のため、利用できない
									Toast toast = Toast.makeText(getContext(), 
																"お客様のアカウントは規約違反などの理由により停止させていただきました。異議申立てがある場合、設定画面よりお問い合わせください。お問い合わせに対する返信、承認をお約束するものではございませんので、あらかじめご了承くださいますようお願い申し上げます", 
																Toast.LENGTH_LONG);
									toast.show();
								}
								else if (connectResult1.equals("Q"))
								{
									// 退会済みのため、利用できない
									Toast toast = Toast.makeText(getContext(), 
																"お客様のアカウントは退会済みです。当アカウントにて再度ご利用される場合、設定画面よりお問い合わせください。なお、お問い合わせに対する返信、諸手続きには少々お時間をいただく場合がございます。あらかじめてご了承くださいますようお願い申し上げます", 
																Toast.LENGTH_LONG);
									toast.show();
								}
								// Runs stopLoading only when isLoading1 is true.
								if (isLoading1 == true)
								{
									stopLoading();
								}
							}});
						}
					}).start();
		}
		else
		{
			// With no connection, no thread starts and connectResult1 keeps its earlier value.
			mLoadingAnimationView.dismiss();
			Toast toast = Toast.makeText(getContext(),
					"ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_LONG);
			toast.show();
		}
	}

	// Loading中止処理
	public void stopLoading(){
		isLoading1 = false;
	}

	//Push通知のリクエスト送信
	public void sendPushNotification(){
		// Sends a GET on a new thread only when isConnected reports true. The query carries the
		// selected row's room id, the poster's id and mSendStamp. The body is logged only for
		// status 200, and failures are printed and otherwise ignored.
		if (MainActivity.isConnected(getContext())) {
			new Thread(new Runnable(){

				@Override
				public void run() {
					// Uses the position stored by the last icon tap, so that selection must still
					// refer to the intended row.
					RoomItem thisRoomItemTemp = getItem(mSelectedPosition);
					String url = null;

					url = URL_PUSH_NOTIFICATION + "?request_id=3" +
							"&option1=" + thisRoomItemTemp.getRoomId() +
							"&option2=" + thisRoomItemTemp.getUserId() +
							"&option3=" + mSendStamp;

					HttpGet hg = new HttpGet(url);
					DefaultHttpClient dhclient = new DefaultHttpClient();

					try
					{
						//アクセス実行
						HttpResponse res = dhclient.execute(hg);
						//ステータスコードを確認
						if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
						{
						    Log.d("http response", EntityUtils.toString(res.getEntity(), "UTF-8"));
						}
					}
					catch (ClientProtocolException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					finally
					{
						// Shuts down the connection manager on every path, releasing the client's
						// connections.
						dhclient.getConnectionManager().shutdown();
					}
				}}).start();
		}
	}

	// サーバーに問い合わせる（ユーザーが連絡などするメイン処理）
	public void requestConnection(){
		// Resetting to "0" first means any path that fails before parseJson1 reads a result leaves
		// the failure code.
		connectResult1 = "0";
		
		HttpPost httppost = null;
		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		DefaultHttpClient httpClient = new DefaultHttpClient();

		RoomItem thisRoomItem = getItem(mSelectedPosition);

		// Each action picks its endpoint and fields. Delete sends the user and room ids, contact
		// sends sender, poster and main room ids, report sends only the poster's id, and block
		// sends the user and poster ids.
		switch (mSelectedFunction)
		{
		case 0:
			// 削除の場合
			httppost = new HttpPost(URL_DEL_USER_COMMENT);
			post_params.add(new BasicNameValuePair("user_id", pref.getString("USER_ID", "")));
			post_params.add(new BasicNameValuePair("room_id", thisRoomItem.getRoomId()));

			break;
			
		case 1:
			// 連絡の場合
			httppost = new HttpPost(URL_CHK_CORRES_ROOM);
			post_params.add(new BasicNameValuePair("from_id", pref.getString("USER_ID", "")));
			post_params.add(new BasicNameValuePair("to_id", thisRoomItem.getUserId()));
			post_params.add(new BasicNameValuePair("main_room_id", thisRoomItem.getRoomId()));
            break;
            
		case 2:
			// 通報ユーザー数登録
			httppost = new HttpPost(URL_ADD_USER_REPORT);
			post_params.add(new BasicNameValuePair("report_id", thisRoomItem.getUserId()));
            
			break;
			
		case 3:
			// ブロックユーザー登録
			httppost = new HttpPost(URL_ADD_USER_BLOCK);
			post_params.add(new BasicNameValuePair("user_id", pref.getString("USER_ID", "")));
			post_params.add(new BasicNameValuePair("block_id", thisRoomItem.getUserId()));
            
			break;
            
		default:
			break;
		}
		// Every request also carries the saved UUID, whatever the action.
		post_params.add(new BasicNameValuePair("uuid", pref.getString("UUID", "")));
		
	    String result = "";
		try {
			httppost.setEntity(new UrlEncodedFormEntity(post_params, HTTP.UTF_8));
	        // Create a response handler
	        ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
	        @Override
	        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
	        	// Status 200 returns the body as UTF-8 text. 404 throws with no message to the
	        	// user, and any other status posts a short network toast before throwing. A thrown
	        	// IOException lands in the catch below and leaves result empty.
	        	switch(response.getStatusLine().getStatusCode()){
                case HttpStatus.SC_OK:
                    return EntityUtils.toString(response.getEntity(), "UTF-8");

                case HttpStatus.SC_NOT_FOUND:
                	throw new IOException("データないよ！");

                default:
					mHandler1.post(new Runnable(){
						@Override
						public void run() {
							Toast toast = Toast.makeText(getContext(),
									"ネットワークの接続状況を確認して、再度お試し下さい。", Toast.LENGTH_SHORT);
							toast.show();
						}});
                	throw new IOException("なんか通信エラーでた");
	        	}
	        } };
	        result = httpClient.execute(httppost, responseHandler);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally{
			// The finally block always parses. A failed request therefore reaches parseJson1 with
			// an empty string, which becomes "[]" and keeps connectResult1 at "0".
			httpClient.getConnectionManager().shutdown();
			try {
				parseJson1(result);
			} catch (IOException  e) {
				e.printStackTrace();
			} catch (JSONException  e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Joins lines without separators, so lines "a" and "b" give "ab". A read error stops reading
	 * and returns what was collected so far.
	 */
	public StringBuilder inputStreamToString(InputStream is) {
		StringBuilder answer = new StringBuilder();
		String rLine = "";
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
	
	public void parseJson1(String jsonResult) throws IOException, JSONException {

		// Wrapping the body in brackets turns a single JSON object into a one-element array. For
		// example, {"result":"2","room_id":"7"} gives result "2" and, for action 1, room id "7".
		// An empty body becomes "[]" and changes nothing; a missing result field throws
		// JSONException and leaves "0".
		JSONArray jsonArray = new JSONArray("[" + jsonResult + "]");
		if (jsonArray != null && jsonArray.length() != 0) {
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			connectResult1 = jsonObject.getString("result");
			// For action 1 with a result other than "2", connectRoomId keeps its earlier value;
			// every other action clears it.
			if (mSelectedFunction == 1)
			{
				// 連絡の場合
				if (connectResult1.equals("2"))
				{
					connectRoomId = jsonObject.getString("room_id");
				}				
			}
			else
			{
				connectRoomId = "";
			}
		}
	}

	/**
	 * Builds a confirmation dialog whose message depends on mSelectedFunction. Only the positive
	 * button starts the request; the negative button or cancelling sends nothing.
	 */
	public void displayAlert()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        
        // ダイアログの設定
        alertDialogBuilder.setTitle("確認");
        
		switch (mSelectedFunction){
		case 0:
			alertDialogBuilder.setMessage("このコメントを削除します。よろしいですか？");
			
			break;
		case 1:
			// Action 1 names the poster, falling back to the default name when the name is null or
			// empty.
			RoomItem thisRoomItem = getItem(mSelectedPosition);
			if (thisRoomItem.getUserName() != null && !thisRoomItem.getUserName().equals(""))
			{
				alertDialogBuilder.setMessage(thisRoomItem.getUserName() + " さんと連絡をします。よろしいですか？");
			}
			else
			{
				alertDialogBuilder.setMessage("名無しの盟友さん と連絡をします。よろしいですか？");
			}
			break;
		case 2:
			alertDialogBuilder.setMessage("このユーザーを通報します。よろしいですか？");
			break;
		case 3:
			alertDialogBuilder.setMessage("今後、ブロックしたユーザーのコメントは表示されなくなります。よろしいですか？");
			break;
		default:
			break;
		}
                     
		alertDialogBuilder.setNegativeButton("いいえ",
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						// 何もしない
					}
				});
					
		// Reads the selection fields when the request starts, not when the dialog was built.
		alertDialogBuilder.setPositiveButton("はい",
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						handlerActionStart();
					}
				});
		alertDialogBuilder.setCancelable(true);

        AlertDialog alertDialog = alertDialogBuilder.create();
        // ダイアログの表示
        alertDialog.show();
    }

	/**
	 * Lists ListItem entries in the platform's select_dialog_item layout, showing each item's text
	 * through toString and its icon to the left of the text.
	 */
	public static class DialogListAdapter extends ArrayAdapter<ListItem> {
        private Context mContext = null;
        
        public DialogListAdapter(Context context, ListItem[] items) {
            // AlertDialogに挿入するためlayoutがselect_dialog_item
            super(context, android.R.layout.select_dialog_item, android.R.id.text1, items);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // positionはitemの添字
            ListItem item = getItem(position);

            // The superclass binds the text from toString and handles convertView; only the icon
            // and its padding are added here.
            View v = super.getView(position, convertView, parent);

            // android.R.id.text1は 文字が表示されるviewのID
            TextView tv = (TextView) v.findViewById(android.R.id.text1);
            // The icon is a drawable resource id placed at the start side; the zeros leave the
            // other three sides without a drawable.
            tv.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
            // 画像とtextの間にスペースを作る
            int dp5 = (int) (5 * mContext.getResources().getDisplayMetrics().density + 0.5f);
            // The padding converts 5 dp to pixels with rounding, for example density 2.0 gives
            // 10.5, which truncates to 10 pixels.
            tv.setCompoundDrawablePadding(dp5);

            return v;
        }
    }

	/**
	 * Pairs text with an icon, and toString returns the text for adapters that display it. The
	 * Integer icon is unboxed, so passing null throws NullPointerException.
	 */
	public static class IconDialogMenuItem {
        public final String text;
        public final int icon;
        public IconDialogMenuItem(String text, Integer icon) {
            this.text = text;
            this.icon = icon;
        }
        @Override
        public String toString() {
        	return text;
        }
    }

    // String[]の文字列だけを設定する時は本クラスは不要
    public static class ListItem {
        /**
         * Same shape as IconDialogMenuItem; DialogListAdapter reads icon as a drawable resource
         * id.
         */
        public final String text;
        public final int icon;
        public ListItem(String text, Integer icon) {
            this.text = text;
            this.icon = icon;
        }
        @Override
        public String toString() {
        	return text;
        }
    }

	/**
	 * Turns a stored timestamp into a relative age: whole days once 24 hours have passed, else
	 * whole hours, else minutes, each followed by 前. Input that convertString2Date cannot parse is
	 * returned as given.
	 */
	public String changeDateAndTimeFormat(String befDate){
		String aftDate = "";
		long def=0;
		int mm=0;
		int hh=0;

		Date now = new Date();
		Date datetime = convertString2Date(befDate);
		// 読めない形の時刻はそのまま表示する
		if (datetime == null) {
			return befDate;
		}

		long currentTimeLong = now.getTime();
		long diffTimeLong = datetime.getTime();

		// Integer division truncates, so ages round down. For example, 90,000 seconds gives hh 25
		// and "1日前", and 7,300 seconds gives "2時間前".
		def = ((currentTimeLong-diffTimeLong)/1000);

		hh = (int) (def/3600);
		// Under one hour hh is 0, so mm is def / 60; for example, 1,500 seconds gives "25分前". mm
		// is only shown in that case.
		mm = (int) (((def-hh)/60));

		if (hh >= 24){
			aftDate = String.valueOf(hh/24)+"日";
		}
		else{
			if (hh >= 1){
				aftDate = String.valueOf(hh)+"時間";
			}
			if (hh < 1){
				aftDate += mm+"分";
			}
		}

		aftDate += "前";

		return aftDate;
	}

	/**
	 * Parses with the pattern yyyy-MM-dd HH:mm:ss in the default time zone, making a new formatter
	 * on each call. A ParseException yields null, which changeDateAndTimeFormat treats as
	 * unreadable.
	 */
	public Date convertString2Date(String source){
		Date date = null;
		try {
			final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			date = format.parse(source);
		} catch (ParseException e) {
		}
		return date;
	}
}
