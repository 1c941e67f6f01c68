/*
 * Renders each posted message as a list row with four lines: category and reply count, the
 * comment, the relative posting time, and the poster's sex icon, age-code label, area and name.
 * getView inflates room_item_row1, builds child views in code and adds them to the layout's slots,
 * then fills them from the RoomItem at that position. changeDateAndTimeFormat turns the item's
 * time string into an elapsed-time label, using convertString2Date to parse it. The user id saved
 * under "USER_ID" in the "FUNCTION" preferences decides whether a row is marked as the current
 * user's own post.
 */
package com.garratec.dqx.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import com.garratec.dqx.model.RoomItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 呟いたつぶやきのアダプタ
 */
public class RoomItemAdapter extends ArrayAdapter<RoomItem> {

    /**
     * Created from the constructor's context and used by getView to inflate every row.
     */
    private LayoutInflater mInflater; //inflaterでXMLレイアウトからViewを生成

    /**
     * Field initializers run after the ArrayAdapter constructor, so getContext() already returns
     * the constructor's context here. getView reads "USER_ID" from these preferences for every
     * filled row.
     */
    private SharedPreferences pref = getContext().getSharedPreferences("FUNCTION", Context.MODE_PRIVATE);

    /**
     * コンストラクタ
     *
     * @param context
     * @param objects
     */
    public RoomItemAdapter(Context context, List<RoomItem> objects) {
        // Resource id 0 is passed because getView inflates and fills its own layout instead of
        // using ArrayAdapter's default text view.
        super(context, 0, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Builds a complete row for the item at position and returns it. The child views are created
     * in code and added to the LinearLayout slots of room_item_row1, so the order of the addView
     * calls within a slot fixes the order of its children.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //メインBODY作成判断
        View view = null;

        // Each slot and the views placed in it; both branches below assign every one of these, so
        // the fill code after the if can use them without checks.
        LinearLayout linearLayoutForItemLine1Left;
        ImageView iconBtnForItemLine1Left;
        TextView textBtnForItemLine1Left;
        LinearLayout linearLayoutForItemLine1Right;
        ImageView iconBtnForItemLine1Right;
        TextView textBtnForItemLine1Right;
        LinearLayout linearLayoutForItemLine2;
        TextView textForItemLine2;
        LinearLayout linearLayoutForItemLine3;
        TextView textForItemLine3;
        LinearLayout linearLayoutForItemLine4Left;
        ImageView iconBtnForItemLine4Left;
        TextView textBtnForItemLine4Left1;
        TextView textBtnForItemLine4Left2;
        LinearLayout linearLayoutForItemLine4Right;
        ImageView iconBtnForItemLine4Right;
        TextView textBtnForItemLine4Right;

        // Both branches inflate a fresh room_item_row1 and build the same children, so every call
        // returns a newly built row and convertView is not returned.
        if (convertView == null) {

            // With a null root, the inflated root gets no layout params from a parent; the base
            // bubble's width and height are set later in the fill step.
            view = mInflater.inflate(R.layout.room_item_row1, null);

            linearLayoutForItemLine1Left = (LinearLayout) view.findViewById(R.id.item_line1_left);
            // Icon and label pairs: the image is added first, so it comes before its text in the
            // slot. The drawable is applied later as the view's background, not as its image.
            iconBtnForItemLine1Left = new ImageView(getContext());
            iconBtnForItemLine1Left.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            iconBtnForItemLine1Left.setAdjustViewBounds(true);
            iconBtnForItemLine1Left.setScaleType(ImageView.ScaleType.FIT_CENTER);
            linearLayoutForItemLine1Left.addView(iconBtnForItemLine1Left);

            // Every small label uses MainActivity.COMMON_FONT, size 13 and a single line.
            textBtnForItemLine1Left = new TextView(getContext());
            textBtnForItemLine1Left.setTextSize(13.0F);
            textBtnForItemLine1Left.setTypeface(MainActivity.COMMON_FONT);
            textBtnForItemLine1Left.setTextColor(Color.parseColor("#663300"));
            textBtnForItemLine1Left.setLines(1);
            linearLayoutForItemLine1Left.addView(textBtnForItemLine1Left);

            linearLayoutForItemLine1Right = (LinearLayout) view.findViewById(R.id.item_line1_right);
            iconBtnForItemLine1Right = new ImageView(getContext());
            iconBtnForItemLine1Right.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            iconBtnForItemLine1Right.setAdjustViewBounds(true);
            iconBtnForItemLine1Right.setScaleType(ImageView.ScaleType.FIT_CENTER);
            linearLayoutForItemLine1Right.addView(iconBtnForItemLine1Right);

            textBtnForItemLine1Right = new TextView(getContext());
            textBtnForItemLine1Right.setTextSize(13.0F);
            textBtnForItemLine1Right.setTypeface(MainActivity.COMMON_FONT);
            textBtnForItemLine1Right.setTextColor(Color.parseColor("#663300"));
            textBtnForItemLine1Right.setLines(1);
            linearLayoutForItemLine1Right.addView(textBtnForItemLine1Right);

            // The comment is the largest text (20) and is held to two lines; longer text is cut
            // with an ellipsis at the end.
            linearLayoutForItemLine2 = (LinearLayout) view.findViewById(R.id.item_line2);
            textForItemLine2 = new TextView(getContext());
            textForItemLine2.setTextSize(20.0F);
            textForItemLine2.setTypeface(MainActivity.COMMON_FONT);
            textForItemLine2.setTextColor(Color.parseColor("#663300"));
            textForItemLine2.setLines(2);
            textForItemLine2.setEllipsize(TextUtils.TruncateAt.END);
            linearLayoutForItemLine2.addView(textForItemLine2);

            // Holds the relative time from changeDateAndTimeFormat, in a lighter brown than the
            // other labels.
            linearLayoutForItemLine3 = (LinearLayout) view.findViewById(R.id.item_line3);
            textForItemLine3 = new TextView(getContext());
            textForItemLine3.setTextSize(12.0F);
            textForItemLine3.setTypeface(MainActivity.COMMON_FONT);
            textForItemLine3.setTextColor(Color.parseColor("#805A44"));
            textForItemLine3.setLines(1);
            linearLayoutForItemLine3.addView(textForItemLine3);

            linearLayoutForItemLine4Left = (LinearLayout) view.findViewById(R.id.item_line4_left);
            iconBtnForItemLine4Left = new ImageView(getContext());
            iconBtnForItemLine4Left.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            iconBtnForItemLine4Left.setAdjustViewBounds(true);
            // This icon alone scales with FIT_XY; the other icons use FIT_CENTER.
            iconBtnForItemLine4Left.setScaleType(ImageView.ScaleType.FIT_XY);
            linearLayoutForItemLine4Left.addView(iconBtnForItemLine4Left);

            // First text after the sex icon; it receives the age-code label.
            textBtnForItemLine4Left1 = new TextView(getContext());
            textBtnForItemLine4Left1.setTextSize(13.0F);
            textBtnForItemLine4Left1.setTypeface(MainActivity.COMMON_FONT);
            textBtnForItemLine4Left1.setTextColor(Color.parseColor("#663300"));
            textBtnForItemLine4Left1.setLines(1);
            linearLayoutForItemLine4Left.addView(textBtnForItemLine4Left1);

            // Second text in the same slot, added after the first, so the area appears after the
            // age label.
            textBtnForItemLine4Left2 = new TextView(getContext());
            textBtnForItemLine4Left2.setTextSize(13.0F);
            textBtnForItemLine4Left2.setTypeface(MainActivity.COMMON_FONT);
            textBtnForItemLine4Left2.setTextColor(Color.parseColor("#663300"));
            textBtnForItemLine4Left2.setLines(1);
            linearLayoutForItemLine4Left.addView(textBtnForItemLine4Left2);

            linearLayoutForItemLine4Right = (LinearLayout) view.findViewById(R.id.item_line4_right);
            iconBtnForItemLine4Right = new ImageView(getContext());
            iconBtnForItemLine4Right.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            iconBtnForItemLine4Right.setAdjustViewBounds(true);
            iconBtnForItemLine4Right.setScaleType(ImageView.ScaleType.FIT_CENTER);
            linearLayoutForItemLine4Right.addView(iconBtnForItemLine4Right);

            // No text color is set here because the fill step sets it per item: brown for the
            // user's own posts, red for others.
            textBtnForItemLine4Right = new TextView(getContext());
            textBtnForItemLine4Right.setTextSize(13.0F);
            textBtnForItemLine4Right.setTypeface(MainActivity.COMMON_FONT);
            textBtnForItemLine4Right.setLines(1);
            linearLayoutForItemLine4Right.addView(textBtnForItemLine4Right);

        } else {
            // Same construction as the branch above, view for view.
            view = mInflater.inflate(R.layout.room_item_row1, null);

            linearLayoutForItemLine1Left = (LinearLayout) view.findViewById(R.id.item_line1_left);
            iconBtnForItemLine1Left = new ImageView(getContext());
            iconBtnForItemLine1Left.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            iconBtnForItemLine1Left.setAdjustViewBounds(true);
            iconBtnForItemLine1Left.setScaleType(ImageView.ScaleType.FIT_CENTER);
            linearLayoutForItemLine1Left.addView(iconBtnForItemLine1Left);

            textBtnForItemLine1Left = new TextView(getContext());
            textBtnForItemLine1Left.setTextSize(13.0F);
            textBtnForItemLine1Left.setTypeface(MainActivity.COMMON_FONT);
            textBtnForItemLine1Left.setTextColor(Color.parseColor("#663300"));
            textBtnForItemLine1Left.setLines(1);
            linearLayoutForItemLine1Left.addView(textBtnForItemLine1Left);

            linearLayoutForItemLine1Right = (LinearLayout) view.findViewById(R.id.item_line1_right);
            iconBtnForItemLine1Right = new ImageView(getContext());
            iconBtnForItemLine1Right.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            iconBtnForItemLine1Right.setAdjustViewBounds(true);
            iconBtnForItemLine1Right.setScaleType(ImageView.ScaleType.FIT_CENTER);
            linearLayoutForItemLine1Right.addView(iconBtnForItemLine1Right);

            textBtnForItemLine1Right = new TextView(getContext());
            textBtnForItemLine1Right.setTextSize(13.0F);
            textBtnForItemLine1Right.setTypeface(MainActivity.COMMON_FONT);
            textBtnForItemLine1Right.setTextColor(Color.parseColor("#663300"));
            textBtnForItemLine1Right.setLines(1);
            linearLayoutForItemLine1Right.addView(textBtnForItemLine1Right);

            linearLayoutForItemLine2 = (LinearLayout) view.findViewById(R.id.item_line2);
            textForItemLine2 = new TextView(getContext());
            textForItemLine2.setTextSize(20.0F);
            textForItemLine2.setTypeface(MainActivity.COMMON_FONT);
            textForItemLine2.setTextColor(Color.parseColor("#663300"));
            textForItemLine2.setLines(2);
            textForItemLine2.setEllipsize(TextUtils.TruncateAt.END);
            linearLayoutForItemLine2.addView(textForItemLine2);

            linearLayoutForItemLine3 = (LinearLayout) view.findViewById(R.id.item_line3);
            textForItemLine3 = new TextView(getContext());
            textForItemLine3.setTextSize(12.0F);
            textForItemLine3.setTypeface(MainActivity.COMMON_FONT);
            textForItemLine3.setTextColor(Color.parseColor("#805A44"));
            textForItemLine3.setLines(1);
            linearLayoutForItemLine3.addView(textForItemLine3);

            linearLayoutForItemLine4Left = (LinearLayout) view.findViewById(R.id.item_line4_left);
            iconBtnForItemLine4Left = new ImageView(getContext());
            iconBtnForItemLine4Left.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            iconBtnForItemLine4Left.setAdjustViewBounds(true);
            iconBtnForItemLine4Left.setScaleType(ImageView.ScaleType.FIT_XY);
            linearLayoutForItemLine4Left.addView(iconBtnForItemLine4Left);

            textBtnForItemLine4Left1 = new TextView(getContext());
            textBtnForItemLine4Left1.setTextSize(13.0F);
            textBtnForItemLine4Left1.setTypeface(MainActivity.COMMON_FONT);
            textBtnForItemLine4Left1.setTextColor(Color.parseColor("#663300"));
            textBtnForItemLine4Left1.setLines(1);
            linearLayoutForItemLine4Left.addView(textBtnForItemLine4Left1);

            textBtnForItemLine4Left2 = new TextView(getContext());
            textBtnForItemLine4Left2.setTextSize(13.0F);
            textBtnForItemLine4Left2.setTypeface(MainActivity.COMMON_FONT);
            textBtnForItemLine4Left2.setTextColor(Color.parseColor("#663300"));
            textBtnForItemLine4Left2.setLines(1);
            linearLayoutForItemLine4Left.addView(textBtnForItemLine4Left2);

            linearLayoutForItemLine4Right = (LinearLayout) view.findViewById(R.id.item_line4_right);
            iconBtnForItemLine4Right = new ImageView(getContext());
            iconBtnForItemLine4Right.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            iconBtnForItemLine4Right.setAdjustViewBounds(true);
            iconBtnForItemLine4Right.setScaleType(ImageView.ScaleType.FIT_CENTER);
            linearLayoutForItemLine4Right.addView(iconBtnForItemLine4Right);

            textBtnForItemLine4Right = new TextView(getContext());
            textBtnForItemLine4Right.setTextSize(13.0F);
            textBtnForItemLine4Right.setTypeface(MainActivity.COMMON_FONT);
            textBtnForItemLine4Right.setLines(1);
            linearLayoutForItemLine4Right.addView(textBtnForItemLine4Right);
        }

        //ブランクじゃない場合
        RoomItem thisRoomItem = getItem(position);
        // A null item leaves the new row with empty labels and no icon backgrounds, and also skips
        // the row height and bubble background.
        if (thisRoomItem != null) {

            // The category is stored as text. It must parse as a decimal integer, or
            // Integer.valueOf throws NumberFormatException. Codes 1 to 12 each map to a fixed
            // label, and any other number shows the unknown label. Every case uses the same icon
            // background.
            switch (Integer.valueOf(thisRoomItem.getCategory().toString())) {
                case 1:
                    iconBtnForItemLine1Left.setBackgroundResource(R.drawable.cell_catedum);
                    textBtnForItemLine1Left.setText("攻略");
                    break;
                case 2:
                    iconBtnForItemLine1Left.setBackgroundResource(R.drawable.cell_catedum);
                    textBtnForItemLine1Left.setText("バザー・販売");
                    break;
                case 3:
                    iconBtnForItemLine1Left.setBackgroundResource(R.drawable.cell_catedum);
                    textBtnForItemLine1Left.setText("チーム");
                    break;
                case 4:
                    iconBtnForItemLine1Left.setBackgroundResource(R.drawable.cell_catedum);
                    textBtnForItemLine1Left.setText("フレンド");
                    break;
                case 5:
                    iconBtnForItemLine1Left.setBackgroundResource(R.drawable.cell_catedum);
                    textBtnForItemLine1Left.setText("パーティ");
                    break;
                case 6:
                    iconBtnForItemLine1Left.setBackgroundResource(R.drawable.cell_catedum);
                    textBtnForItemLine1Left.setText("パワーレベリング");
                    break;
                case 7:
                    iconBtnForItemLine1Left.setBackgroundResource(R.drawable.cell_catedum);
                    textBtnForItemLine1Left.setText("魔法の迷宮");
                    break;
                case 8:
                    iconBtnForItemLine1Left.setBackgroundResource(R.drawable.cell_catedum);
                    textBtnForItemLine1Left.setText("ピラミッド");
                    break;
                case 9:
                    iconBtnForItemLine1Left.setBackgroundResource(R.drawable.cell_catedum);
                    textBtnForItemLine1Left.setText("カジノ・ふくびき");
                    break;
                case 10:
                    iconBtnForItemLine1Left.setBackgroundResource(R.drawable.cell_catedum);
                    textBtnForItemLine1Left.setText("試練の門");
                    break;
                case 11:
                    iconBtnForItemLine1Left.setBackgroundResource(R.drawable.cell_catedum);
                    textBtnForItemLine1Left.setText("その他");
                    break;
                case 12:
                    iconBtnForItemLine1Left.setBackgroundResource(R.drawable.cell_catedum);
                    textBtnForItemLine1Left.setText("不思議の魔塔");
                    break;
                default:
                    iconBtnForItemLine1Left.setBackgroundResource(R.drawable.cell_catedum);
                    textBtnForItemLine1Left.setText("不明");
                    break;
            }
            iconBtnForItemLine1Right.setBackgroundResource(R.drawable.cell_catedum);
            // The count is appended after a fixed prefix, so a count of 3 shows "返信数 : 3".
            textBtnForItemLine1Right.setText("返信数 : " + thisRoomItem.getAnswerCount());
            textForItemLine2.setText(thisRoomItem.getComment());
            // For example, a time 1500 seconds old is shown as "25分前", and a time that does not
            // parse is shown as stored.
            textForItemLine3.setText(changeDateAndTimeFormat(thisRoomItem.getTime()));

            // Sex codes "M", "F" and "U" each select an icon; any other value leaves this icon
            // without a background.
            if (thisRoomItem.getSex().equals("M")) {
                iconBtnForItemLine4Left.setBackgroundResource(R.drawable.cell_sex_male);
            } else if (thisRoomItem.getSex().equals("F")) {
                iconBtnForItemLine4Left.setBackgroundResource(R.drawable.cell_sex_female);
            } else if (thisRoomItem.getSex().equals("U")) {
                iconBtnForItemLine4Left.setBackgroundResource(R.drawable.cell_sex_unknown);
            }
            // The age field holds codes. Null, empty or "U" show the hidden label, "1" to "6" map
            // to fixed labels, and anything else shows the unknown label. The three leading spaces
            // put a gap between each label and the icon before it.
            if (thisRoomItem.getAge() == null || thisRoomItem.getAge().equals("") || thisRoomItem.getAge().equals("U")) {
                textBtnForItemLine4Left1.setText("   非公開");
            } else if (thisRoomItem.getAge().equals("1")) {
                textBtnForItemLine4Left1.setText("   オーガ");
            } else if (thisRoomItem.getAge().equals("2")) {
                textBtnForItemLine4Left1.setText("   プクリポ");
            } else if (thisRoomItem.getAge().equals("3")) {
                textBtnForItemLine4Left1.setText("   ウェディ");
            } else if (thisRoomItem.getAge().equals("4")) {
                textBtnForItemLine4Left1.setText("   エルフ");
            } else if (thisRoomItem.getAge().equals("5")) {
                textBtnForItemLine4Left1.setText("   ドワーフ");
            } else if (thisRoomItem.getAge().equals("6")) {
                textBtnForItemLine4Left1.setText("   人間");
            } else {
                textBtnForItemLine4Left1.setText("   不明");
            }
            // A null or empty area shows the hidden label. Otherwise every occurrence of the
            // literal "地区" is removed, so "X地区" is shown as "   X".
            if (thisRoomItem.getArea() == null || thisRoomItem.getArea().equals("")) {
                textBtnForItemLine4Left2.setText("   非公開");
            } else {
                Pattern pattern = Pattern.compile("地区");
                Matcher matcher = pattern.matcher(thisRoomItem.getArea());
                textBtnForItemLine4Left2.setText("   " + matcher.replaceAll(""));
            }
            iconBtnForItemLine4Right.setBackgroundResource(R.drawable.cell_catedum);
            // When no USER_ID is stored, the default "" is compared, so only posts with an empty
            // user id count as the user's own.
            if (thisRoomItem.getUserId().equals(pref.getString("USER_ID", ""))) {
                textBtnForItemLine4Right.setTextColor(Color.parseColor("#663300"));
                textBtnForItemLine4Right.setText("自分");
            } else {
                textBtnForItemLine4Right.setTextColor(Color.RED);
                // Other users' names are drawn in red, with a fixed placeholder name when the name
                // is null or empty.
                if (thisRoomItem.getUserName() == null || thisRoomItem.getUserName().equals("")) {
                    textBtnForItemLine4Right.setText("名無しの盟友さん");
                } else {
                    textBtnForItemLine4Right.setText(thisRoomItem.getUserName());
                }
            }

            //呟きの場合、生きている場合と死んでいる場合の色を変える
            LinearLayout linearLayoutForItemBase = (LinearLayout) view.findViewById(R.id.item_base);
            // The bubble takes the full width and a height of MainActivity.HEIGHT_FOR_ROW, so
            // every filled row gets the same base height.
            linearLayoutForItemBase.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    MainActivity.HEIGHT_FOR_ROW));
            // The live flag picks one of two bubble backgrounds.
            if (thisRoomItem.getLiveFlag()) {   //生きてるつぶやき
                linearLayoutForItemBase.setBackgroundResource(R.drawable.hukidashi);
            } else {    //死んでるつぶやき
                linearLayoutForItemBase.setBackgroundResource(R.drawable.hukidashi02);
            }
        }

        return view;

    }

    /**
     * 表示用の日付、時間フォーマットに変換
     *
     * @param befDate
     * @return
     */
    public String changeDateAndTimeFormat(String befDate) {

        // Produces a label such as "2時間前" from a "yyyy-MM-dd HH:mm:ss" string by measuring it
        // against the current clock. The result starts empty because the hour and minute parts are
        // appended only under certain conditions.
        String aftDate = "";

        //現在の時間を取得
        Date now = new Date();
        //ソースの時間フォーマットから時間を取得
        Date datetime = convertString2Date(befDate);
        //読めない形の時刻はそのまま表示する
        if (datetime == null) {
            // convertString2Date returns null when parsing fails, so an unreadable time is
            // returned unchanged.
            return befDate;
        }

        //秒単位に変更
        long currentTimeLong = now.getTime();
        long diffTimeLong = datetime.getTime();

        // Elapsed whole seconds; integer division drops any leftover milliseconds.
        long def = (currentTimeLong - diffTimeLong) / 1000;

        // Whole hours, so 7200 seconds gives hh = 2.
        int hh = (int) (def / 3600); //時
        // Read only when hh < 1. For any non-negative elapsed time that means hh = 0, so mm = def
        // / 60; for example, 1500 seconds gives mm = 25.
        int mm = (int) ((def - hh) / 60); //分

        // A day or more shows whole days only: 90000 seconds gives hh = 25, which becomes "1日前".
        if (hh >= 24) {
            aftDate = (hh / 24) + "日";
        } else {
            // From 1 to 23 hours only whole hours are shown. Under an hour only minutes are shown,
            // so 59 seconds gives "0分前".
            if (hh >= 1) {
                aftDate = String.valueOf(hh) + "時間";
            }
            if (hh < 1) {
                aftDate = aftDate + mm + "分";
            }
        }
        // Every branch ends with the same suffix.
        aftDate = aftDate + "前";

        return aftDate;
    }

    /**
     * 時間文字列を時間型に変換
     *
     * @param source
     * @return datetime
     */
    public Date convertString2Date(String source) {
        // Stays null when parsing fails, which tells changeDateAndTimeFormat to show the raw
        // string.
        Date date = null;
        try {
            // A new formatter is built on each call and parses in the device's default time zone.
            // DateFormat.parse(String) reads from the start of the text and ignores anything after
            // the seconds, and lenient parsing rolls out-of-range fields over.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = sdf.parse(source);
        } catch (ParseException e) {
        }
        return date;
    }
}
