/*
 * Binds a list of RoboChipBean program chips to ListView rows. Each row shows the chip's name, a
 * one-line summary of its settings, a header colored by chip family and a run of colored connector
 * bars for the blocks around it. getView reuses row views through a ViewHolder kept in the view
 * tag, clears every part a previous chip may have set, then branches on chip type to fill text and
 * colors. Two public fields shared with callers steer drawing: isSetMode shows per-row edit
 * toggles and nSelectedRow marks the highlighted row. Tapping a toggle passes that row's position
 * to MainActivity.mMainActivity.EditCallBack.
 */
package kr.co.brinoto.apps.smartrogic;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import kr.co.brinoto.apps.smartrogic.bean.RoboChipBean;
import kr.co.brinoto.apps.smartrogic.bean.SettingBean;

/**
 * List View 에 포함되는 각 항목에 관한 Adapter 이다.
 *
 */
public class RoboAdapter extends BaseAdapter {
	/**
	 * ARGB color ints for chip headers. Color_While, Color_IfElse and Color_Sensors are also used
	 * for end-chip strips and for the depth bars, so a block's bars match the header of the chip
	 * that opened it.
	 */
	private static final int Color_Chips = 0xFF24C8D3;
	private static final int Color_Functions = 0xFF1E91DD;
	private static final int Color_Sensors = 0xFFA235B3;
	private static final int Color_While = 0xFFF49325;
	private static final int Color_IfElse = 0xFFE5357B;
	private static final int Color_Delay = 0xFF65CF29;

	/**
	 * Click handler for a row's edit toggle that holds the row position it was built with. getView
	 * builds a new one on every bind, so a recycled toggle reports the row it now shows and not an
	 * earlier one.
	 */
	static class EditToggleListener implements View.OnClickListener {
		public int position;

		public EditToggleListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Only the position is passed on; the toggle's checked state is not handed to the
			// callback.
			MainActivity.mMainActivity.EditCallBack(this.position);
		}
	}

	/**
	 * Caches the child views of one inflated row so findViewById runs once per inflated view
	 * instead of on every bind; it is stored with setTag and read back in getView.
	 */
	public static class ViewHolder {
		TextView nameTv;
		TextView dialogSetTv;
		RelativeLayout topArea;
		RelativeLayout selectArea;

		/**
		 * The end strip and its highlight, used by block end chips in place of the main area.
		 */
		RelativeLayout endArea;
		RelativeLayout selectEndArea;

		/**
		 * area is the main chip body, leftTopArea the left header line shown only for chips that
		 * open a block, and leftDepthLineArea the container that getView fills with connector
		 * bars.
		 */
		RelativeLayout area;
		RelativeLayout leftTopArea;
		LinearLayout leftDepthLineArea;

		/**
		 * setSelectBtnArea wraps toggleButton; getView sets it VISIBLE, INVISIBLE or GONE for each
		 * row.
		 */
		RelativeLayout setSelectBtnArea;
		ToggleButton toggleButton;
	}

	/**
	 * The caller's list object itself is stored, so count, items and rows follow its current
	 * contents rather than a snapshot.
	 */
	private final ArrayList<RoboChipBean> mChipsList;
	private final LayoutInflater mInflater;
	/**
	 * Public and mutable so the owner can switch edit mode or move the highlight without a new
	 * adapter; getView reads both on every bind. nSelectedRow is 0 until set, so the first row
	 * starts highlighted.
	 */
	public boolean   isSetMode;
	public int       nSelectedRow;
	/**
	 * Used for inflation, resource strings and display metrics, and as the context of each new bar
	 * view.
	 */
	private final Context   mContext;
	
	/**
	 * list view 의 데이터 아답터인 ArrayList<RoboChipBean> 클래스를 초기화시킨다.
	 * @param context Context
	 * @param list ArrayList<RoboChipBean> 
	 * @param isSetMode 시퀀스 설정 모드인지 아닌지를 결정하는 boolean 값
	 */
	public RoboAdapter(Context context, ArrayList<RoboChipBean> list, boolean isSetMode) {
		mContext = context;
		mChipsList = list;
		this.isSetMode = isSetMode;
		// The inflater is created once from the given context and reused for every new row.
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// Row count follows the list size, so an empty list gives no rows.
		return mChipsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the chip at position; a position outside 0 to size minus 1 throws from
		// ArrayList.get.
		return mChipsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id moves to another chip when chips are inserted or
		// removed before it.
		return position;
	}

	/**
	 * Builds or rebinds one row in a fixed order: get the holder, reset all parts, convert the bar
	 * height, set toggle and highlight visibility, fill by chip type, convert width and margin,
	 * rebuild the depth bars, then attach a fresh toggle listener. The type branch must follow the
	 * generic toggle step so end chips can override it, and the bar params must be built after the
	 * branch has picked the height.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemLayout = convertView;
		ViewHolder holder = null;

		// A null convertView means no recycled row is available, so one is inflated and its
		// children looked up once; otherwise the holder saved in its tag is reused.
		if (convertView == null) {

			holder = new ViewHolder();

			itemLayout = mInflater.inflate(R.layout.listview_item_chip, null);

			holder.area = (RelativeLayout) itemLayout.findViewById(R.id.area);
			holder.nameTv = (TextView) itemLayout.findViewById(R.id.name);
			holder.dialogSetTv =
					(TextView) itemLayout.findViewById(R.id.setname);
			holder.selectArea =
					(RelativeLayout) itemLayout.findViewById(R.id.select);
			holder.endArea =
					(RelativeLayout) itemLayout.findViewById(R.id.end_area);
			holder.selectEndArea =
					(RelativeLayout) itemLayout.findViewById(R.id.end_select);

			holder.topArea =
					(RelativeLayout) itemLayout.findViewById(R.id.left_top); // 칩
																				// 상단
																				// 영역
			holder.leftTopArea =
					(RelativeLayout) itemLayout
							.findViewById(R.id.left_top_line); // 칩 왼쪽 상단 라인
																// 영역
			holder.leftDepthLineArea =
					(LinearLayout) itemLayout.findViewById(R.id.left_depth);

			holder.setSelectBtnArea =
					(RelativeLayout) itemLayout
							.findViewById(R.id.toggle_area);
			holder.toggleButton =
					(ToggleButton) itemLayout.findViewById(R.id.toggle_on);
			// The tag ties the holder to this row view so later reuses skip the lookups.
			itemLayout.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) itemLayout.getTag();

		}
		// 변수 초기화
		holder.nameTv.setText("");
		// Everything is cleared first because a recycled row still carries the last chip's text,
		// visibility and bars; branches below only turn on what their chip needs, and without
		// removeAllViews the depth bars would pile up with each reuse.
		holder.dialogSetTv.setText("");
		holder.area.setVisibility(View.GONE);
		holder.selectArea.setVisibility(View.GONE);
		holder.endArea.setVisibility(View.GONE);
		holder.selectEndArea.setVisibility(View.GONE);
		holder.leftTopArea.setVisibility(View.GONE);
		holder.topArea.setVisibility(View.GONE);
		holder.leftDepthLineArea.removeAllViews();

		// 상수변수를 dp 단위 값으로 받아옴.
		int ConnectBarWidth = Constants.getConnectBarWidth();
		int ConnectBarHeight = Constants.getConnectBarHeight();
		int ConnectBarMargin = Constants.getConnectBarMargin();

		// Read for every row but used only by end chips, which replace the normal bar height with
		// it.
		int ConnectBarEndHeight = Constants.getConnectBarEndHeight();

		// dp 를 px 단위로 환산함
		ConnectBarHeight =
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						ConnectBarHeight, mContext.getResources()
								.getDisplayMetrics());

		RoboChipBean chip = mChipsList.get(position);

		SettingBean setting;

		// Every type branch below takes its display values from this one SettingBean.
		setting = chip.getSetting();


		// Row 0 never gets an edit toggle, even in set mode; other rows set the checked state from
		// chip.isEditSelect() each time, since a recycled toggle may still hold another row's
		// state.
		if (isSetMode && position > 0)
		{
			holder.setSelectBtnArea.setVisibility(View.VISIBLE);
			holder.toggleButton.setChecked(chip.isEditSelect());
		}
		else
		{
			holder.setSelectBtnArea.setVisibility(View.GONE);
		}


		// Only the row equal to nSelectedRow turns on both highlight areas; a value outside 0 to
		// count minus 1 highlights no row.
		if (position == nSelectedRow)
		{
			holder.selectArea.setVisibility(View.VISIBLE);
			holder.selectEndArea.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.selectArea.setVisibility(View.GONE);
			holder.selectEndArea.setVisibility(View.GONE);
		}



		// Exactly one branch runs, picked by chip type; a type matching none keeps the cleared
		// state and shows only its toggle, if any, and its depth bars. Function chips use
		// Color_Functions and an empty summary.
		if (chip.getType() == Define.RoboChipTypeNone
				|| chip.getType() == Define.RoboChipTypeFunction) {
			holder.area.setVisibility(View.VISIBLE);

			holder.nameTv.setText(chip.getName());

			holder.topArea.setVisibility(View.VISIBLE);
			holder.topArea.setBackgroundColor(Color_Functions);
			holder.dialogSetTv.setText("");
		} else if (chip.getType() == Define.RoboChipTypeDCMotor) { // 모터 칩: 모터별 방향(F/B), 정지(0), 미사용(-) 표시
			holder.area.setVisibility(View.VISIBLE);

			holder.nameTv.setText(chip.getName());

			holder.topArea.setVisibility(View.VISIBLE);
			holder.topArea.setBackgroundColor(Color_Chips);

			// Each motor maps to one character: "-" if unused, "0" if used at speed 0 or less,
			// else "F" forward or "B" backward. Motor 1 at speed 50 forward, motor 2 unused, motor
			// 3 at speed 0 and motor 4 at speed 30 not forward give "F    -    0    B".
			String sMotor1 =
					setting.isMotor1() ? setting.getnSpeedDegree1() > 0 ? setting
							.isForward1() ? "F" : "B" : "0"
							: "-";
			String sMotor2 =
					setting.isMotor2() ? setting.getnSpeedDegree2() > 0 ? setting
							.isForward2() ? "F" : "B" : "0"
							: "-";
			String sMotor3 =
					setting.isMotor3() ? setting.getnSpeedDegree3() > 0 ? setting
							.isForward3() ? "F" : "B" : "0"
							: "-";
			String sMotor4 =
					setting.isMotor4() ? setting.getnSpeedDegree4() > 0 ? setting
							.isForward4() ? "F" : "B" : "0"
							: "-";

			holder.dialogSetTv.setText(sMotor1 + "    " + sMotor2 + "    "
					+ sMotor3 + "    " + sMotor4);

		} else if (chip.getType() == Define.RoboChipTypeServo) {

			holder.area.setVisibility(View.VISIBLE);

			holder.nameTv.setText(chip.getName());

			holder.topArea.setVisibility(View.VISIBLE);
			holder.topArea.setBackgroundColor(Color_Chips);

			// Each of five motors shows its number when used, else "-"; motors 1 and 3 used give
			// "1    -    3    -    -".
			String sMotor1 = setting.isMotor1() ? "1" : "-";
			String sMotor2 = setting.isMotor2() ? "2" : "-";
			String sMotor3 = setting.isMotor3() ? "3" : "-";
			String sMotor4 = setting.isMotor4() ? "4" : "-";
			String sMotor5 = setting.isMotor5() ? "5" : "-";

			holder.dialogSetTv.setText(sMotor1 + "    " + sMotor2 + "    "
					+ sMotor3 + "    " + sMotor4 + "    " + sMotor5);

		}
		else if (chip.getType() == Define.RoboChipTypeVoice
				|| chip.getType() == Define.RoboChipTypeDotMatrix) {
			holder.area.setVisibility(View.VISIBLE);

			holder.nameTv.setText(chip.getName());

			holder.topArea.setVisibility(View.VISIBLE);
			holder.topArea.setBackgroundColor(Color_Chips);

			// Voice and dot matrix chips show only their port.
			holder.dialogSetTv.setText("Port : " + setting.getnPort());

		}
		else if (chip.getType() == Define.RoboChipTypeON
				|| chip.getType() == Define.RoboChipTypeOFF) {

			holder.area.setVisibility(View.VISIBLE);

			holder.nameTv.setText(chip.getName());

			holder.topArea.setVisibility(View.VISIBLE);
			holder.topArea.setBackgroundColor(Color_Chips);

			// Same five-slot layout as the servo chip, built from the port flags instead.
			String sPort1 = setting.isPort1() ? "1" : "-";
			String sPort2 = setting.isPort2() ? "2" : "-";
			String sPort3 = setting.isPort3() ? "3" : "-";
			String sPort4 = setting.isPort4() ? "4" : "-";
			String sPort5 = setting.isPort5() ? "5" : "-";

			holder.dialogSetTv.setText(sPort1 + "    " + sPort2 + "    "
					+ sPort3 + "    " + sPort4 + "    " + sPort5);

		}
		else if (chip.getType() == Define.RoboChipTypeVariable) {

			holder.area.setVisibility(View.VISIBLE);

			holder.nameTv.setText(chip.getName());

			holder.topArea.setVisibility(View.VISIBLE);
			holder.topArea.setBackgroundColor(Color_Chips);

			// An empty variable name shows "-" in place of a bare " = value"; name "a" with value
			// 5 shows "a = 5".
			if (setting.getStrName().length() <= 0) {
				holder.dialogSetTv.setText("-");
			} else {
				holder.dialogSetTv.setText(setting.getStrName() + " = "
						+ setting.getnValue());
			}

		}
		else if (chip.getType() == Define.RoboChipTypeCalculate) { // 연산하기 칩

			holder.area.setVisibility(View.VISIBLE);

			holder.nameTv.setText(chip.getName());

			holder.topArea.setVisibility(View.VISIBLE);
			holder.topArea.setBackgroundColor(Color_Chips);

			// Left Side
			String sLeftSide = "";
			// isValue1 picks between the number nValue1 and the variable name strName1; appending
			// the int to "" turns it into its decimal text.
			if (setting.isValue1()) {
				sLeftSide += setting.getnValue1();
			} else {
				sLeftSide = setting.getStrName1();
			}

			// Operator
			String sOperator = "";
			// Operator codes 0 to 3 map to + - * /; any other code falls back to "+".
			if (setting.getnOperator() == 0) {
				sOperator = "+";
			} else if (setting.getnOperator() == 1) {
				sOperator = "-";
			} else if (setting.getnOperator() == 2) {
				sOperator = "*";
			} else if (setting.getnOperator() == 3) {
				sOperator = "/";
			} else {
				sOperator = "+";
			}

			// Right Side
			String sRightSide = "";
			if (setting.isValue2()) {
				sRightSide += setting.getnValue2();
			} else {
				sRightSide = setting.getStrName2();
			}

			// Save to
			String sSaveTo = "";
			if (setting.getStrSaveTo().length() > 0) {
				sSaveTo = setting.getStrSaveTo();
			} else {
				sSaveTo = "-";
			}

			// The summary reads as an assignment: save-to "x", left value 3, code 2 and right name
			// "y" give "x  =  3  *  y"; an empty save-to shows "-".
			holder.dialogSetTv.setText(sSaveTo + "  =  " + sLeftSide + "  "
					+ sOperator + "  " + sRightSide);

		}
		else if (chip.getType() == Define.RoboChipTypeDelay) { // 잠시 멈춤 칩

			holder.area.setVisibility(View.VISIBLE);

			holder.nameTv.setText(chip.getName());

			holder.topArea.setVisibility(View.VISIBLE);
			holder.topArea.setBackgroundColor(Color_Delay);

			// The two second strings are joined with a dot, so "1" and "5" show "1.5 Second".
			holder.dialogSetTv.setText(setting.getStrSecond1() + "."
					+ setting.getStrSecond2() + " Second");

		}
		else if (chip.getType() == Define.RoboChipTypeWhile) {

			holder.area.setVisibility(View.VISIBLE);

			holder.nameTv.setText(chip.getName());

			holder.topArea.setVisibility(View.VISIBLE);
			holder.topArea.setBackgroundColor(Color_While);
			// leftTopArea is turned on only for chips that open a block (while, loop, if/else and
			// else, remote-control, contact switch, random and sensor chips), drawing the left
			// header line in the block's color.
			holder.leftTopArea.setVisibility(View.VISIBLE);
			holder.leftTopArea.setBackgroundColor(Color_While);

			// Operator
			String sOperator =
					mContext.getResources().getString(R.string.oper_1);

			// Left Side: the literal value, including zero, or the variable name.
			String sLeftSide = "";
			if (setting.isValue1()) {
				sLeftSide += setting.getnValue1();
			} else {
				sLeftSide = setting.getStrName1();
			}

			// Codes 0 to 6 select oper_1 to oper_7; any other code keeps the oper_1 set above. The
			// if/else chip maps the same codes one resource later, so equal codes pick different
			// resources on the two chips.
			if (setting.getnOperator() == 0) {
				sOperator =
						mContext.getResources().getString(R.string.oper_1);
			} else if (setting.getnOperator() == 1) {
				sOperator =
						mContext.getResources().getString(R.string.oper_2);
			} else if (setting.getnOperator() == 2) {
				sOperator =
						mContext.getResources().getString(R.string.oper_3);
			} else if (setting.getnOperator() == 3) {
				sOperator =
						mContext.getResources().getString(R.string.oper_4);
			} else if (setting.getnOperator() == 4) {
				sOperator =
						mContext.getResources().getString(R.string.oper_5);
			} else if (setting.getnOperator() == 5) {
				sOperator =
						mContext.getResources().getString(R.string.oper_6);
			} else if (setting.getnOperator() == 6) {
				sOperator =
						mContext.getResources().getString(R.string.oper_7);
			}

			// Right Side
			String sRightSide = "";
			if (setting.isValue2()) {
				sRightSide += setting.getnValue2();
			} else {
				sRightSide = setting.getStrName2();
			}

			holder.dialogSetTv.setText(sLeftSide + "  " + sOperator + "  "
					+ sRightSide);

		}
		else if (chip.getType() == Define.RoboChipTypeWhileEnd
				|| chip.getType() == Define.RoboChipTypeLoopEnd) { // 반복 블록의 끝 칩

			// The while/loop end chip swaps the main area for endArea in Color_While.
			holder.area.setVisibility(View.GONE);
			holder.endArea.setVisibility(View.VISIBLE);
			holder.endArea.setBackgroundColor(Color_While);
			holder.nameTv.setText(chip.getName());

			// In set mode the toggle area becomes INVISIBLE rather than GONE, so it keeps its
			// layout space but no toggle can be tapped; this overrides the choice made above for
			// every row.
			if(isSetMode)
			{
				holder.setSelectBtnArea.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.setSelectBtnArea.setVisibility(View.GONE);
			}

			// 끝 칩은 연결선 높이를 끝 칩 높이로 바꾼다.
			ConnectBarHeight =
					(int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, ConnectBarEndHeight,
							mContext.getResources().getDisplayMetrics());
		}
		else if (chip.getType() == Define.RoboChipTypeBreak) {

			holder.area.setVisibility(View.VISIBLE);

			holder.nameTv.setText(chip.getName());

			holder.topArea.setVisibility(View.VISIBLE);
			holder.topArea.setBackgroundColor(Color_While);

			// The break chip gets a loop-colored header and no summary.
			holder.dialogSetTv.setText("");

		}
		else if (chip.getType() == Define.RoboChipTypeLoop) { // 반복하기 칩 시작

			holder.area.setVisibility(View.VISIBLE);

			holder.nameTv.setText(chip.getName());

			holder.topArea.setVisibility(View.VISIBLE);
			holder.topArea.setBackgroundColor(Color_While);
			holder.leftTopArea.setVisibility(View.VISIBLE);
			holder.leftTopArea.setBackgroundColor(Color_While);

			// The loop count is shown as a bare number, converted to text by the "" prefix.
			holder.dialogSetTv.setText("" + setting.getnLoop());

		}
		else if (chip.getType() == Define.RoboChipTypeIFElse) {

			holder.area.setVisibility(View.VISIBLE);

			holder.nameTv.setText(chip.getName());

			holder.topArea.setVisibility(View.VISIBLE);
			holder.topArea.setBackgroundColor(Color_IfElse);

			holder.leftTopArea.setVisibility(View.VISIBLE);
			holder.leftTopArea.setBackgroundColor(Color_IfElse);

			// isCompare chooses between a comparison summary, built like the while chip's, and
			// "Sensor On " followed by the port.
			if (setting.isCompare()) {

				// Operator
				String sOperator =
						mContext.getResources().getString(R.string.oper_2);

				// Left Side
				String sLeftSide = "";
				if (setting.isValue1()) {
					sLeftSide += setting.getnValue1();
				} else {
					sLeftSide = setting.getStrName1();
				}

				// Codes 0 to 5 map to oper_2 to oper_7; any other code keeps the oper_2 set above.
				if (setting.getnOperator() == 0) {

					sOperator =
							mContext.getResources().getString(R.string.oper_2);
				} else if (setting.getnOperator() == 1) {
					sOperator =
							mContext.getResources().getString(R.string.oper_3);
				} else if (setting.getnOperator() == 2) {
					sOperator =
							mContext.getResources().getString(R.string.oper_4);
				} else if (setting.getnOperator() == 3) {
					sOperator =
							mContext.getResources().getString(R.string.oper_5);
				} else if (setting.getnOperator() == 4) {
					sOperator =
							mContext.getResources().getString(R.string.oper_6);
				} else if (setting.getnOperator() == 5) {
					sOperator =
							mContext.getResources().getString(R.string.oper_7);
				}

				// Right Side
				String sRightSide = "";
				if (setting.isValue2()) {
					sRightSide += setting.getnValue2();
				} else {
					sRightSide = setting.getStrName2();
				}

				holder.dialogSetTv.setText(sLeftSide + "  " + sOperator + "  "
						+ sRightSide);
			} else {
				holder.dialogSetTv.setText("Sensor On " + setting.getnPort());
			}

		}
		else if (chip.getType() == Define.RoboChipTypeIFElseELSE)
		{

			holder.area.setVisibility(View.VISIBLE);

			holder.nameTv.setText(chip.getName());

			holder.topArea.setVisibility(View.VISIBLE);
			holder.topArea.setBackgroundColor(Color_IfElse);

			holder.leftTopArea.setVisibility(View.VISIBLE);
			holder.leftTopArea.setBackgroundColor(Color_IfElse);

			// The else chip shows an empty summary and, like the end chips, hides its toggle as
			// INVISIBLE in set mode and GONE otherwise.
			String sRemoteNum = "";
			holder.dialogSetTv.setText(sRemoteNum);
			if(isSetMode)
			{
				holder.setSelectBtnArea.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.setSelectBtnArea.setVisibility(View.GONE);
			}


		}
		else if (chip.getType() == Define.RoboChipTypeIFElseEND
				|| chip.getType() == Define.RoboChipTypeRemoteControlEND
				|| chip.getType() == Define.RoboChipTypeRemoteControl8END
				|| chip.getType() == Define.RoboChipTypeBluetoothRC12END
				|| chip.getType() == Define.RoboChipTypeBluetoothRC10END
				|| chip.getType() == Define.RoboChipTypeContactSWEND
				|| chip.getType() == Define.RoboChipTypeRandEND) { // 조건 블록의 끝 칩

			// End chips of the if/else, remote-control, contact switch and random blocks share
			// Color_IfElse and, like the loop end, switch to the end bar height below.
			holder.endArea.setVisibility(View.VISIBLE);
			holder.endArea.setBackgroundColor(Color_IfElse);

			holder.nameTv.setText(chip.getName());

			if(isSetMode)
			{
				holder.setSelectBtnArea.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.setSelectBtnArea.setVisibility(View.GONE);
			}

			ConnectBarHeight =
					(int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, ConnectBarEndHeight,
							mContext.getResources().getDisplayMetrics());

		}
		else if (chip.getType() == Define.RoboChipTypeRemoteControl) {

			holder.area.setVisibility(View.VISIBLE);

			holder.nameTv.setText(chip.getName());

			holder.topArea.setVisibility(View.VISIBLE);
			holder.topArea.setBackgroundColor(Color_IfElse);

			holder.leftTopArea.setVisibility(View.VISIBLE);
			holder.leftTopArea.setBackgroundColor(Color_IfElse);

			String sControl = "";

			// Each selected control adds its number after two spaces, so controls 1 and 3 on port
			// 2 give "Port : 2    1  3"; with none selected the text is "Port : 2  -".
			if (setting.isControl1()) {
				sControl += "  1";
			}
			if (setting.isControl2()) {
				sControl += "  2";
			}
			if (setting.isControl3()) {
				sControl += "  3";
			}
			if (setting.isControl4()) {
				sControl += "  4";
			}
			if (setting.isControl5()) {
				sControl += "  5";
			}

			if (sControl.length() < 1) {
				sControl = "-";
			}

			holder.dialogSetTv.setText("Port : " + setting.getnPort() + "  "
					+ sControl);

		} else if (chip.getType() == Define.RoboChipTypeRemoteControl8) {

			holder.area.setVisibility(View.VISIBLE);

			holder.nameTv.setText(chip.getName());

			holder.topArea.setVisibility(View.VISIBLE);
			holder.topArea.setBackgroundColor(Color_IfElse);

			holder.leftTopArea.setVisibility(View.VISIBLE);
			holder.leftTopArea.setBackgroundColor(Color_IfElse);

			String sControl = "";

			// Same rule as the remote-control chip, extended to eight controls.
			if (setting.isControl1()) {
				sControl += "  1";
			}
			if (setting.isControl2()) {
				sControl += "  2";
			}
			if (setting.isControl3()) {
				sControl += "  3";
			}
			if (setting.isControl4()) {
				sControl += "  4";
			}
			if (setting.isControl5()) {
				sControl += "  5";
			}
			if (setting.isControl6()) {
				sControl += "  6";
			}
			if (setting.isControl7()) {
				sControl += "  7";
			}
			if (setting.isControl8()) {
				sControl += "  8";
			}

			if (sControl.length() < 1) {
				sControl = "-";
			}

			holder.dialogSetTv.setText("Port : " + setting.getnPort() + "  "
					+ sControl);

		} else if (chip.getType() == Define.RoboChipTypeBluetoothRC12)
		{

			holder.area.setVisibility(View.VISIBLE);

			holder.nameTv.setText(chip.getName());

			holder.topArea.setVisibility(View.VISIBLE);
			holder.topArea.setBackgroundColor(Color_IfElse);

			holder.leftTopArea.setVisibility(View.VISIBLE);
			holder.leftTopArea.setBackgroundColor(Color_IfElse);

			String sControl = "";

			// The first four controls use direction strings from resources and the rest use fixed
			// letters and shoulder labels; this chip shows no port.
			if (setting.isControl1()) {
				sControl +=
						"  " + mContext.getResources().getString(R.string.top);
			}
			if (setting.isControl2()) {
				sControl +=
						"  "
								+ mContext.getResources().getString(
										R.string.bottom);
			}
			if (setting.isControl3()) {
				sControl +=
						"  " + mContext.getResources().getString(R.string.left);
			}
			if (setting.isControl4()) {
				sControl +=
						"  "
								+ mContext.getResources().getString(
										R.string.right);
			}
			if (setting.isControl5()) {
				sControl += "  V";
			}
			if (setting.isControl6()) {
				sControl += "  X";
			}
			if (setting.isControl7()) {
				sControl += "  E";
			}
			if (setting.isControl8()) {
				sControl += "  O";
			}
			if (setting.isControlL1()) {
				sControl += "  L1";
			}
			if (setting.isControlR1()) {
				sControl += "  R1";
			}
			if (setting.isControlL2()) {
				sControl += "  L2";
			}
			if (setting.isControlR2()) {
				sControl += "  R2";
			}

			if (sControl.length() < 1) {
				sControl = "-";
			}

			holder.dialogSetTv.setText(sControl);

		}
		else if (chip.getType() == Define.RoboChipTypeBluetoothRC10)
		{

			holder.area.setVisibility(View.VISIBLE);

			holder.nameTv.setText(chip.getName());

			holder.topArea.setVisibility(View.VISIBLE);
			holder.topArea.setBackgroundColor(Color_IfElse);

			holder.leftTopArea.setVisibility(View.VISIBLE);
			holder.leftTopArea.setBackgroundColor(Color_IfElse);

			String sControl = "";

			// Ten slots: numbers 1 to 8, then L and R taken from the L1 and R1 flags; no port is
			// shown.
			if (setting.isControl1()) {
				sControl += "  1";
			}
			if (setting.isControl2()) {
				sControl += "  2";
			}
			if (setting.isControl3()) {
				sControl += "  3";
			}
			if (setting.isControl4()) {
				sControl += "  4";
			}
			if (setting.isControl5()) {
				sControl += "  5";
			}
			if (setting.isControl6()) {
				sControl += "  6";
			}
			if (setting.isControl7()) {
				sControl += "  7";
			}
			if (setting.isControl8()) {
				sControl += "  8";
			}
			if (setting.isControlL1()) {
				sControl += "  L";
			}
			if (setting.isControlR1()) {
				sControl += "  R";
			}

			if (sControl.length() < 1) {
				sControl = "-";
			}

			holder.dialogSetTv.setText(sControl);

		} else if (chip.getType() == Define.RoboChipTypeContactSW) {

			holder.area.setVisibility(View.VISIBLE);

			holder.nameTv.setText(chip.getName());

			holder.topArea.setVisibility(View.VISIBLE);
			holder.topArea.setBackgroundColor(Color_IfElse);

			holder.leftTopArea.setVisibility(View.VISIBLE);
			holder.leftTopArea.setBackgroundColor(Color_IfElse);

			// Shows the port followed by ON or OFF from isOnOff.
			String sOnOff = "OFF";
			if (setting.isOnOff()) {
				sOnOff = "ON";
			}

			holder.dialogSetTv.setText("Port : " + setting.getnPort()+ "  " + sOnOff);

		} else if (chip.getType() == Define.RoboChipTypeRand) {

			holder.area.setVisibility(View.VISIBLE);

			holder.nameTv.setText(chip.getName());

			holder.topArea.setVisibility(View.VISIBLE);
			holder.topArea.setBackgroundColor(Color_IfElse);

			holder.leftTopArea.setVisibility(View.VISIBLE);
			holder.leftTopArea.setBackgroundColor(Color_IfElse);

			// The random chip uses the same seconds format as the delay chip.
			holder.dialogSetTv.setText(setting.getStrSecond1() + "."
					+ setting.getStrSecond2() + " Second");

		} else if (chip.getType() == Define.RoboChipTypeIRSensor
				|| chip.getType() == Define.RoboChipTypeMagnetic
				|| chip.getType() == Define.RoboChipTypePIRSensor
				|| chip.getType() == Define.RoboChipTypeTiltSensor) {
			holder.area.setVisibility(View.VISIBLE);

			holder.nameTv.setText(chip.getName());

			holder.topArea.setVisibility(View.VISIBLE);
			holder.topArea.setBackgroundColor(Color_Sensors);

			holder.leftTopArea.setVisibility(View.VISIBLE);
			holder.leftTopArea.setBackgroundColor(Color_Sensors);

			// These four sensors share Color_Sensors for header and left line and show the port
			// plus ON or OFF.
			String sOnOff = "OFF";
			if (setting.isOnOff()) {
				sOnOff = "ON";
			}

			holder.dialogSetTv.setText("Port : " + setting.getnPort()+ "  " + sOnOff);

		} else if (chip.getType() == Define.RoboChipTypeIRSensorEND
				|| chip.getType() == Define.RoboChipTypeMagneticEND
				|| chip.getType() == Define.RoboChipTypePIRSensorEND
				|| chip.getType() == Define.RoboChipTypeTiltSensorEND
				|| chip.getType() == Define.RoboChipTypeColorSensorEND
				|| chip.getType() == Define.RoboChipTypeNewColorSensorEND) { // 센서 블록의 끝 칩
			// All sensor end chips, both color sensor ends included, use Color_Sensors and the end
			// bar height.
			holder.endArea.setVisibility(View.VISIBLE);
			holder.endArea.setBackgroundColor(Color_Sensors);
			holder.nameTv.setText(chip.getName());

			if(isSetMode)
			{
				holder.setSelectBtnArea.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.setSelectBtnArea.setVisibility(View.GONE);
			}

			ConnectBarHeight =
					(int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, ConnectBarEndHeight,
							mContext.getResources().getDisplayMetrics());

		} else if (chip.getType() == Define.RoboChipTypeColorSensor) {
			holder.area.setVisibility(View.VISIBLE);

			holder.nameTv.setText(chip.getName());

			holder.topArea.setVisibility(View.VISIBLE);
			holder.topArea.setBackgroundColor(Color_Sensors);

			holder.leftTopArea.setVisibility(View.VISIBLE);
			holder.leftTopArea.setBackgroundColor(Color_Sensors);

			String sColor = "";
			// Codes 0 to 5 map to color names; any other code shows "White", the same as code 0.
			if (setting.getnColor() == 0) {
				sColor = "White";
			} else if (setting.getnColor() == 1) {
				sColor = "Yellow";
			} else if (setting.getnColor() == 2) {
				sColor = "Red";
			} else if (setting.getnColor() == 3) {
				sColor = "Green";
			} else if (setting.getnColor() == 4) {
				sColor = "Blue";
			} else if (setting.getnColor() == 5) {
				sColor = "Black";
			} else {
				sColor = "White";
			}

			holder.dialogSetTv.setText("Port : " + setting.getnPort() + "  "
					+ sColor);

		} else if (chip.getType() == Define.RoboChipTypeNewColorSensor) {
			holder.area.setVisibility(View.VISIBLE);

			holder.nameTv.setText(chip.getName());

			holder.topArea.setVisibility(View.VISIBLE);
			holder.topArea.setBackgroundColor(Color_Sensors);

			holder.leftTopArea.setVisibility(View.VISIBLE);
			holder.leftTopArea.setBackgroundColor(Color_Sensors);

			String sColor = "";
			// This table differs from the color sensor's, so code 0 shows "Red" here and "White"
			// there; codes outside 0 to 3 fall back to "Red".
			if (setting.getnColor() == 0) {
				sColor = "Red";
			} else if (setting.getnColor() == 1) {
				sColor = "Green";
			} else if (setting.getnColor() == 2) {
				sColor = "Blue";
			} else if (setting.getnColor() == 3) {
				sColor = "Yellow";
			} else {
				sColor = "Red";
			}

			holder.dialogSetTv.setText("Port : " + setting.getnPort() + "  "
					+ sColor);

		}

        // Width and margin are converted only now; the height was converted before the type branch
        // so end chips could replace it. applyDimension multiplies dp by display density and the
        // int cast drops the fraction, so 3 dp at density 1.5 gives 4.5 and is stored as 4.
        ConnectBarWidth =
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						ConnectBarWidth, mContext.getResources()
								.getDisplayMetrics());
        ConnectBarMargin =
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						ConnectBarMargin, mContext.getResources()
								.getDisplayMetrics());

        // One LayoutParams object is shared by every bar in this row, each with the converted
        // width and height and a right margin only.
        LinearLayout.LayoutParams paramLine = new LinearLayout.LayoutParams(ConnectBarWidth,
                ConnectBarHeight);
        paramLine.setMargins(0, 0, ConnectBarMargin, 0);

		// Each entry in arrayDepth yields one bar, added in list order; an empty list draws none.
		ArrayList<Integer> arrayDepth = chip.getArrayDepth();
		
		// 칩이 속한 블록마다 왼쪽에 해당 블록 색의 연결선을 하나씩 그린다.
		for(int nCnt=0; nCnt<arrayDepth.size(); nCnt++)
		{
			// Entries While then ContactSW give two bars, colored Color_While then Color_IfElse; a
			// type in none of the three groups keeps the 0xffffff default.
			int nType = arrayDepth.get(nCnt);
			int Color_Depth =0xffffff;
			
			if( nType== Define.RoboChipTypeWhile ||
				nType== Define.RoboChipTypeLoop ) 
			{
				
				Color_Depth=Color_While;
			}
			else if ( nType== Define.RoboChipTypeIFElse ||
					  nType== Define.RoboChipTypeIFElseELSE ||
					  nType== Define.RoboChipTypeRemoteControl ||
					  nType== Define.RoboChipTypeRemoteControl8 ||
					  nType== Define.RoboChipTypeBluetoothRC10 ||
					  nType== Define.RoboChipTypeBluetoothRC12 ||
					  nType== Define.RoboChipTypeContactSW ||
					  nType== Define.RoboChipTypeRand ) 
			{
				
				Color_Depth=Color_IfElse;
			}

			else if ( nType== Define.RoboChipTypeIRSensor ||
					  nType== Define.RoboChipTypeMagnetic ||
					  nType== Define.RoboChipTypePIRSensor ||
					  nType== Define.RoboChipTypeTiltSensor ||
					  nType== Define.RoboChipTypeColorSensor ||
					  nType== Define.RoboChipTypeNewColorSensor ) 
			{
				
				Color_Depth=Color_Sensors;
			}
			// New bar views are made on every bind; the removeAllViews call at the top discards
			// the previous row's bars.
			View depthConnectBar = new View(mContext);
			depthConnectBar.setLayoutParams(paramLine);
			depthConnectBar.setBackgroundColor(Color_Depth);

			holder.leftDepthLineArea.addView(depthConnectBar);
		}

		// The listener is replaced on every bind so the captured position matches the row now
		// shown; it is set even when the toggle area is hidden.
		holder.toggleButton
				.setOnClickListener(new EditToggleListener(position));

		// Returns the recycled or newly inflated view, now bound to this position.
		return itemLayout;
	}
	
}
