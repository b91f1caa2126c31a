package kr.co.brinoto.apps.smartrogic;

import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.Arrays;
import kr.co.brinoto.apps.smartrogic.bean.RoboChipBean;
import kr.co.brinoto.apps.smartrogic.utils.MakeToast;

public class MainActivity extends AppCompatActivity implements View.OnClickListener
{
	// CORE
	RelativeLayout minimapArea;
	RelativeLayout bottomMenu;
	Animation bottomdropDown;
	LinearLayout minimapLineaArea;

	ArrayList<RoboChipBean> chipsList = new ArrayList<RoboChipBean>();
	ArrayList<RoboChipBean> copyChipList = new ArrayList<RoboChipBean>();
	RoboAdapter roboAdapter;

	private MakeToast mMakeToast;

	private void cutSelectedChipList()
	{
		int nSelectedIndex = 0;
		copyChipList.clear();

		// 복사할 아이템을 먼저 복사버퍼에 복사한다.
		while(chipsList.size() > nSelectedIndex)
		{
			RoboChipBean roboChipBean = chipsList.get(nSelectedIndex);
			boolean b = roboChipBean.isEditSelect();
			if(b == true)
			{
				// 선택된 칩이 블록 시작 칩이면 반복문을 돌면서 짝이 되는 끝 칩까지 넣어줘야 한다.
				int nSelectedType = roboChipBean.getType();
				int arrayDepth = roboChipBean.getArrayDepth().size();
				// Type 0 chips are never cut. They stay in the list, still selected, and the index
				// moves past them. A removed chip shifts the list left, so the index stays put.
				if(nSelectedType != 0)
				{
					copyChipList.add(roboChipBean);
					chipsList.remove(nSelectedIndex);
				}
				else
					nSelectedIndex++;

				// For a block start chip, every following chip up to its matching end moves to the
				// copy buffer, whether or not those chips were selected.
				if( nSelectedType == 10 || nSelectedType == 15 || nSelectedType == 13 || nSelectedType == 18 || nSelectedType == 20 ||
					nSelectedType == 24 ||nSelectedType == 22 || nSelectedType == 26 || nSelectedType == 28 || nSelectedType == 30 ||
					nSelectedType == 32 || nSelectedType == 34 || nSelectedType == 36 || nSelectedType == 38 || nSelectedType == 40)
				{
					int nEndType = -1;

					// 시작 칩 타입에 짝이 되는 끝 칩 타입을 구한다.
					if(nSelectedType == 10)
						nEndType = 11;
					else if(nSelectedType == 15)
						nEndType = 17;
					else if(nSelectedType == 13)
						nEndType = 14;
					else if(nSelectedType == 18)
						nEndType = 19;
					else if(nSelectedType == 20)
						nEndType = 21;
					else if(nSelectedType == 24)
						nEndType = 25;
					else if(nSelectedType == 22)
						nEndType = 23;
					else if(nSelectedType == 26)
						nEndType = 27;
					else if(nSelectedType == 28)
						nEndType = 29;
					else if(nSelectedType == 30)
						nEndType = 31;
					else if(nSelectedType == 32)
						nEndType = 33;
					else if(nSelectedType == 34)
						nEndType = 35;
					else if(nSelectedType == 36)
						nEndType = 37;
					else if(nSelectedType == 38)
						nEndType = 39;
					else if(nSelectedType == 40)
						nEndType = 41;

					while(true)
					{
						if(chipsList.size() > nSelectedIndex)
						{
							RoboChipBean copyRoboChipBean = chipsList.get(nSelectedIndex);
							copyChipList.add(copyRoboChipBean);
							nSelectedType = copyRoboChipBean.getType();
							arrayDepth = copyRoboChipBean.getArrayDepth().size();
							chipsList.remove(nSelectedIndex);
							// The end chip must match both the paired type and the start chip's
							// depth, so a nested block of the same type at a deeper depth is
							// carried along instead of ending the span.
							if( (nEndType == nSelectedType) && ( roboChipBean.getArrayDepth().size() == arrayDepth) )
							{
								break;
							}
						}
						else
						{
							// The list ran out with no matching end, so everything after the start
							// chip was taken.
							break;
						}
					}
				}
			}
			else
			{
				nSelectedIndex++;
			}
		}

		saveArrayListToFile(chipsList, nSelectedTabIndex);

		// 칩이 하나도 없으면 미니맵 모드로 전환한다.
		if(chipsList.size() < 1)
		{
			minimapArea.setVisibility(View.VISIBLE);
			minimapLineaArea.setVisibility(View.GONE);
			roboAdapter.isSetMode = false;
		}

		saveProjectFile(null, true);

		int nValueChipCount = 0;
		int nOtherChipCount = 0;

		for(RoboChipBean c : chipsList)
		{
			boolean b = c.isEditSelect();
			int nSelectedType = c.getType();

			// Every other selected chip was removed above, so only type 0 chips can still be
			// selected here. Their count picks the warning toast, and their selection is cleared.
			if( (b == true) && (nSelectedType == 0) )
			{
				nValueChipCount++;
				c.setEditSelect(false);
			}
			else
				nOtherChipCount++;
		}

		// 선택을 전부 해제한다.
		mCellSelectPosition = 0;
		roboAdapter.nSelectedRow = 0;
		roboAdapter.notifyDataSetChanged();

		// 토스트 메시지로 결과를 표시한다.
		if(nValueChipCount > 0)
			mMakeToast.viewMessage(this.getResources().getString(R.string.msg_warning_function_cannot_cut));
		else
			mMakeToast.viewMessage(this.getResources().getString(R.string.edit_btn_cut));
	}

	private void deleteSelectedChipList()
	{
		int nSelectedIndex = 0;

		while(chipsList.size() > nSelectedIndex)
		{
			RoboChipBean roboChipBean = chipsList.get(nSelectedIndex);
			boolean b = roboChipBean.isEditSelect();

			if(b == true)
			{
				// 선택된 칩이 블록 시작 칩이면 반복문을 돌면서 짝이 되는 끝 칩까지 없애줘야 한다.
				int nSelectedType = roboChipBean.getType();
				int arrayDepth = roboChipBean.getArrayDepth().size();

				// Delete removes every selected chip, type 0 included, unlike cut.
				chipsList.remove(nSelectedIndex);

				if( nSelectedType == 10 || nSelectedType == 15 || nSelectedType == 13 || nSelectedType == 18 || nSelectedType == 20 ||
					nSelectedType == 24 ||nSelectedType == 22 || nSelectedType == 26 || nSelectedType == 28 || nSelectedType == 30 ||
					nSelectedType == 32 || nSelectedType == 34 || nSelectedType == 36 || nSelectedType == 38 || nSelectedType == 40)
				{
					int nEndType = -1;

					// 시작 칩 타입에 짝이 되는 끝 칩 타입을 구한다.
					if(nSelectedType == 10)
						nEndType = 11;
					else if(nSelectedType == 15)
						nEndType = 17;
					else if(nSelectedType == 13)
						nEndType = 14;
					else if(nSelectedType == 18)
						nEndType = 19;
					else if(nSelectedType == 20)
						nEndType = 21;
					else if(nSelectedType == 24)
						nEndType = 25;
					else if(nSelectedType == 22)
						nEndType = 23;
					else if(nSelectedType == 26)
						nEndType = 27;
					else if(nSelectedType == 28)
						nEndType = 29;
					else if(nSelectedType == 30)
						nEndType = 31;
					else if(nSelectedType == 32)
						nEndType = 33;
					else if(nSelectedType == 34)
						nEndType = 35;
					else if(nSelectedType == 36)
						nEndType = 37;
					else if(nSelectedType == 38)
						nEndType = 39;
					else if(nSelectedType == 40)
						nEndType = 41;

					// This is the same span rule as cut: remove up to the end chip of the paired
					// type at the start chip's depth, or to the end of the list.
					while(true)
					{
						if(chipsList.size() > nSelectedIndex)
						{
							RoboChipBean copyRoboChipBean = chipsList.get(nSelectedIndex);
							nSelectedType = copyRoboChipBean.getType();
							arrayDepth = copyRoboChipBean.getArrayDepth().size();
							chipsList.remove(nSelectedIndex);

							if( (nEndType == nSelectedType) && ( roboChipBean.getArrayDepth().size() == arrayDepth) )
							{
								break;
							}
						}
						else
						{
							break;
						}
					}
				}
			}
			else
			{
				nSelectedIndex++;
			}
		}

		saveArrayListToFile(chipsList, nSelectedTabIndex);
		saveProjectFile(null, true);

		mCellSelectPosition = 0;
		roboAdapter.nSelectedRow = 0;
		roboAdapter.notifyDataSetChanged();
		// 토스트 메시지로 삭제 결과를 표시한다.
		mMakeToast.viewMessage(this.getResources().getString(R.string.edit_btn_delete));

		// Delete falls back to minimap mode below two chips, while cut does so only when the list
		// is empty. Any selection left on the remaining chip is cleared.
		if(chipsList.size() < 2)
		{
			minimapLineaArea.setVisibility(View.GONE);

			minimapArea.setVisibility(View.VISIBLE);
			bottomMenu.setVisibility(View.VISIBLE);
			bottomMenu.startAnimation(bottomdropDown);

			for(int i = 0; i < chipsList.size(); i++)
			{
				chipsList.get(i).setEditSelect(false);
			}
			roboAdapter.isSetMode = false;
		}
	}

	/**
	 * Returns the position of the name in the comma-separated "variable" preference. A missing
	 * name or an empty preference gives 0, the same as the first entry. The cast wraps past 127,
	 * so position 130 becomes -126.
	 */
	private byte getAddressVariable(String strVariable)
	{
		byte nVariableIndex = 0;

		SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
		String strArray = pref.getString("variable", null);

		ArrayList<String> variableArrayList = null;

		if(strArray != null && strArray.length() > 0)
		{
			String str[] = strArray.split(",");
			variableArrayList = new ArrayList<String>(Arrays.asList(str));

			if(variableArrayList != null && variableArrayList.size() > 0)
			{
				for(int nIndex = 0; nIndex < variableArrayList.size(); nIndex++)
				{
					if(variableArrayList.get(nIndex).equals(strVariable) == true)
					{
						nVariableIndex = (byte)nIndex;
						break;
					}
				}
			}
		}

		return nVariableIndex;
	}

	private final static byte[] CHIP_HEX_ADD = {(byte)0x4A};// J
	private final static byte[] CHIP_HEX_SUBT = {(byte)0x4B};// K
	private final static byte[] CHIP_HEX_MULT = {(byte)0x4E};// N
	private final static byte[] CHIP_HEX_DIVD = {(byte)0x4F};// O

	/**
	 * Codes 0 to 3 map to the arithmetic chip bytes. Any other code gives 0x00.
	 */
	private byte getDataFromOperations(int nOperation)
	{
		byte storedata = 0x00;

		switch(nOperation)
		{
			case 0x00:
				storedata = CHIP_HEX_ADD[0];	// +
				break;
			case 0x01:
				storedata = CHIP_HEX_SUBT[0];// -
				break;
			case 0x02:
				storedata = CHIP_HEX_MULT[0];// *
				break;
			case 0x03:
				storedata = CHIP_HEX_DIVD[0];	// /
				break;
		}

		return storedata;
	}

	private final static byte[] CHIP_HEX_LEFTB = {(byte)0x40};// @
	private final static byte[] CHIP_HEX_RIGHTB = {(byte)0x41};// A
	private final static byte[] CHIP_HEX_EQUAL = {(byte)0x42};// B
	private final static byte[] CHIP_HEX_LEFTBE = {(byte)0x43};// C
	private final static byte[] CHIP_HEX_RIGHTBE = {(byte)0x44};// D
	private final static byte[] CHIP_HEX_NOTEQ = {(byte)0x45};// E

	/**
	 * Comparison codes start at 1. Code 0 and unknown codes give 0x00.
	 */
	private byte getDataFromOperations2(int nOperation)
	{
		byte bRes = 0x00;

		switch(nOperation)
		{
			case 0x01:
				bRes = CHIP_HEX_LEFTB[0];	// <
				break;
			case 0x02:
				bRes = CHIP_HEX_RIGHTB[0];// >
				break;
			case 0x03:
				bRes = CHIP_HEX_EQUAL[0];// ==
				break;
			case 0x04:
				bRes = CHIP_HEX_LEFTBE[0];// <=
				break;
			case 0x05:
				bRes = CHIP_HEX_RIGHTBE[0];	// >=
				break;
			case 0x06:
				bRes = CHIP_HEX_NOTEQ[0];	// !=
				break;
		}

		return bRes;
	}

	public static byte[] hexToByteArray(String hex)
	{
		if (hex == null || hex.length() == 0)
		{
			return null;
		}

		// Two hex digits make one byte, so "4A0F" gives {0x4A, 0x0F}. With an odd length, the last
		// digit is dropped. A non-hex pair throws NumberFormatException.
		byte [] ba = new byte[hex.length() / 2];
		for (int i = 0; i < ba.length; i++)
		{
			ba[i] = (byte)(Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16));
		}

		return ba;
	}

	/**
	 * A single digit such as "7" gives a zero-length array, so the result is 0x00, as it is for
	 * null or empty input.
	 */
	public static byte hexToByte(String data)
	{
		byte[] ba = hexToByteArray(data);

		if((ba != null) && (ba.length > 0))
			return ba[0];
		else
			return 0x00;
	}

	/**
	 * Only ASCII 0 to 9 count. A sign, decimal point or space makes the result false, and null or
	 * empty input is false as well.
	 */
	public static boolean isNumeric(String s)
	{
		boolean bRet = false;

		if( (s != null) && (s.length() > 0) )
		{
			char[] ch = s.toCharArray();
			for (char c : ch)
			{
				if (c < 0x30 || c > 0x39)
				{
					return false;
				}
				else
				{
					bRet = true;
				}
			}
		}
		return bRet;
	}

	int mCellSelectPosition = 0;

	public int nSelectedTabIndex = -1;
}
