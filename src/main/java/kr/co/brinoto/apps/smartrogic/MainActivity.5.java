package kr.co.brinoto.apps.smartrogic;
import android.support.v7.app.d_2;
import android.view.View;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import kr.co.brinoto.apps.smartrogic.bean.RoboChipBean;
import kr.co.brinoto.apps.smartrogic.bean.SettingBean;

public class MainActivity extends d_2 implements View.OnClickListener {
	private static final byte[] CHIP_HEX_DC = { 0x10 }; // 00010000
	private static final byte[] CHIP_HEX_PWM = { 0x11 }; // 00010001
	private static final byte[] CHIP_HEX_ON = { 0x12 }; // 00010010
	private static final byte[] CHIP_HEX_OFF = { 0x13 }; // 00010011
	private static final byte[] CHIP_HEX_DELAY = { 0x02 }; // 00000010
	private static final byte[] CHIP_HEX_JUMP = { 0x03 }; // 00000011
	private static final byte[] CHIP_HEX_CALL = { 0x30 }; // 00110000
	private static final byte[] CHIP_HEX_INPUT = { 0x20 }; // 00100000
	private static final byte[] CHIP_HEX_RPORT = { 0x21 }; // 00100001
	private static final byte[] CHIP_HEX_RKEY = { 0x22 }; // 00100010
	private static final byte[] CHIP_HEX_CPRT = { 0x26 }; // 00100110
	private static final byte[] CHIP_HEX_CDATA = { 0x27 }; // 00100111
	private static final byte[] CHIP_HEX_RIGHTB = { 0x41 }; // 01000001
	private static final byte[] CHIP_HEX_INC = { 0x4C }; // 01001100
	private static final byte[] CHIP_HEX_VAR = { 0x50 }; // 01010000
	private static final byte[] CHIP_HEX_LDAR = { 0x51 }; // 01010001
	private static final byte[] CHIP_HEX_LDAV = { 0x52 }; // 01010010
	private static final byte[] CHIP_HEX_LDBR = { 0x53 }; // 01010011
	private static final byte[] CHIP_HEX_LDBV = { 0x54 }; // 01010100
	private static final byte[] CHIP_HEX_PUSH = { 0x60 }; // 01100000
	private static final byte[] CHIP_HEX_POP = { 0x61 }; // 01100001
	private static final byte[] CHIP_HEX_LDM = { 0x70 }; // 01110000

	/**
	 * Values above 0x7F need the cast because Java bytes are signed; 0x80 is stored as -128.
	 */
	private static final byte[] CHIP_HEX_RAND = { (byte) 0x80 }; // 10000000
	private static final byte[] CHIP_HEX_RANDEND = { (byte) 0x81 }; // 10000001

	/**
	 * Searched by chip name. Each map holds "Name" and "Value", a decimal string giving the
	 * function's code address.
	 */
	ArrayList<HashMap> arrayFunctionHashMap = new ArrayList<HashMap>();

	/**
	 * These hold the state of one while and one pending break; they are single fields, not stacks.
	 */
	boolean isTempWhile = false;
	boolean isTempBreak = false;
	int nTempOperation = 0;
	int nTempBreakAddress = 0;

	/**
	 * Each open construct pushes here, and its end chip pops in reverse order. The Start stacks
	 * and arrayWhileStack hold absolute addresses (index + nStartAddress) for back jumps. The
	 * Jump, Yes, No, Loop and Rand stacks hold list indexes of two-byte placeholders to patch.
	 * These are fields, so entries left by an unclosed start carry into the next call. An end chip
	 * with no start makes get(size() - 1) throw IndexOutOfBoundsException.
	 */
	ArrayList<Integer> arrayWhileStack = new ArrayList<Integer>();
	ArrayList<SettingBean> arrayWhileOperationStack = new ArrayList<SettingBean>();
	ArrayList<Integer> arrayWhileJumpStack = new ArrayList<Integer>();
	ArrayList<Integer> arrayLoopStack = new ArrayList<Integer>();
	ArrayList<Integer> arrayYesStack = new ArrayList<Integer>();
	ArrayList<Integer> arrayNoStack = new ArrayList<Integer>();
	ArrayList<Integer> arrayRemoconStartStack = new ArrayList<Integer>();
	ArrayList<Integer> arrayRemoconJumpStack = new ArrayList<Integer>();
	ArrayList<Integer> arrayContactJumpStack = new ArrayList<Integer>();
	ArrayList<Integer> arrayContactStartStack = new ArrayList<Integer>();
	ArrayList<Boolean> arrayContactONOFFStack = new ArrayList<Boolean>();
	ArrayList<Integer> arrayRandStack = new ArrayList<Integer>();

	ArrayList<Integer> arraySensorJumpStack = new ArrayList<Integer>();
	ArrayList<Integer> arraySensorStartStack = new ArrayList<Integer>();
	ArrayList<Boolean> arraySensorONOFFStack = new ArrayList<Boolean>();

	/**
	 * Builds the byte code for the given chips; jump addresses are offset by
	 * nStartAddress.
	 */

	private ArrayList<Byte> makeHexForChips(ArrayList<RoboChipBean> arrayList,
			int nStartAddress) {
		// Every address is written as two bytes, high then low. A forward jump is first written as
		// 0x00 0x00 and patched once its target is known. Chip types not handled below emit
		// nothing, and an unmatched start leaves its placeholder at 0x00 0x00.
		ArrayList<Byte> arrayHex = new ArrayList<Byte>();

		for (int i = 0; i < arrayList.size(); i++) {
			int nType = 0;

			RoboChipBean chipBean = arrayList.get(i);
			nType = chipBean.getType();

			SettingBean settingBean = arrayList.get(i).getSetting();

			if (nType == 0) {
				String strFuncName = chipBean.getName();

				// Only the first map with a matching name is used; with no match, the call chip
				// emits nothing. parseInt throws NumberFormatException if Value is not a decimal
				// string.
				for (HashMap map : arrayFunctionHashMap) {
					if (((String) map.get("Name")).equals(strFuncName)) {
						for (byte bHex : CHIP_HEX_CALL)
							arrayHex.add(bHex);

						// Address
						int nAddress = Integer.parseInt((String) map
								.get("Value"));

						// High byte, then low byte: address 300 gives 0x01, 0x2C. Addresses of
						// 65536 or more lose their top bits in the byte cast.
						int nAddress1 = nAddress / 256;
						int nAddress2 = nAddress % 256;

						arrayHex.add((byte) nAddress1);
						arrayHex.add((byte) nAddress2);

						break;
					}
				}
			} else if (nType == 1) {
				boolean bTempIsSet = false;
				byte bPortOn = 0;

				// Motor1
				if (settingBean.isMotor1()) {
					for (byte bHex : CHIP_HEX_DC)
						arrayHex.add(bHex);

					// The degree sits in the low nibble. Bits 7-6 carry the motor index (0 to 3)
					// and 0x10 is the forward flag, so motor 1 backward adds nothing. A degree
					// above 15 would overlap those bits. Example: motor 2 forward at degree 5
					// gives 0x55.
					byte bDegree = (byte) settingBean.getnSpeedDegree1();

					if (settingBean.isForward1())
						bDegree |= 0x10;

					arrayHex.add(bDegree);

					// Each DC motor owns two bits of the port mask: 0x03, 0x0C, 0x30, 0xC0.
					bPortOn |= 0x03;

					bTempIsSet = true;
				}

				// Motor2
				if (settingBean.isMotor2()) {
					for (byte bHex : CHIP_HEX_DC)
						arrayHex.add(bHex);

					byte bDegree = (byte) settingBean.getnSpeedDegree2();

					if (settingBean.isForward2())
						bDegree |= 0x50;
					else
						bDegree |= 0x40;

					arrayHex.add(bDegree);

					bPortOn |= 0x0C;

					bTempIsSet = true;
				}

				// Motor3
				if (settingBean.isMotor3()) {
					for (byte bHex : CHIP_HEX_DC)
						arrayHex.add(bHex);

					byte bDegree = (byte) settingBean.getnSpeedDegree3();

					if (settingBean.isForward3())
						bDegree |= 0x90;
					else
						bDegree |= 0x80;

					arrayHex.add(bDegree);

					bPortOn |= 0x30;

					bTempIsSet = true;
				}

				// Motor4
				if (settingBean.isMotor4()) {
					for (byte bHex : CHIP_HEX_DC)
						arrayHex.add(bHex);

					byte bDegree = (byte) settingBean.getnSpeedDegree4();

					if (settingBean.isForward4())
						bDegree |= 0xD0;
					else
						bDegree |= 0xC0;

					arrayHex.add(bDegree);

					bPortOn |= 0xC0;

					bTempIsSet = true;
				}

				// ON is emitted only if at least one motor was selected.
				if (bTempIsSet) {
					for (byte bHex : CHIP_HEX_ON)
						arrayHex.add(bHex);

					arrayHex.add(bPortOn);
				}
			} else if (nType == 2) {
				byte bTempMotor = 0;

				// Servo ports take one bit each, 0x01 to 0x10, and the same bit is the PWM port
				// operand.
				if (settingBean.isMotor1()) {
					for (byte bHex : CHIP_HEX_PWM)
						arrayHex.add(bHex);

					byte bPortNum = 0x01;
					arrayHex.add(bPortNum);

					byte bDegree = (byte) calculateServoValue(settingBean
							.getnSpeedDegree1());

					arrayHex.add(bDegree);

					bTempMotor |= bPortNum;
				}

				if (settingBean.isMotor2()) {
					for (byte bHex : CHIP_HEX_PWM)
						arrayHex.add(bHex);

					byte bPortNum = 0x02;
					arrayHex.add(bPortNum);

					byte bDegree = (byte) calculateServoValue(settingBean
							.getnSpeedDegree2());

					arrayHex.add(bDegree);

					bTempMotor |= bPortNum;
				}

				if (settingBean.isMotor3()) {
					for (byte bHex : CHIP_HEX_PWM)
						arrayHex.add(bHex);

					byte bPortNum = 0x04;
					arrayHex.add(bPortNum);

					byte bDegree = (byte) calculateServoValue(settingBean
							.getnSpeedDegree3());

					arrayHex.add(bDegree);

					bTempMotor |= bPortNum;
				}

				if (settingBean.isMotor4()) {
					for (byte bHex : CHIP_HEX_PWM)
						arrayHex.add(bHex);

					byte bPortNum = 0x08;
					arrayHex.add(bPortNum);

					byte bDegree = (byte) calculateServoValue(settingBean
							.getnSpeedDegree4());

					arrayHex.add(bDegree);

					bTempMotor |= bPortNum;
				}

				if (settingBean.isMotor5()) {
					for (byte bHex : CHIP_HEX_PWM)
						arrayHex.add(bHex);

					byte bPortNum = 0x10;
					arrayHex.add(bPortNum);

					byte bDegree = (byte) calculateServoValue(settingBean
							.getnSpeedDegree5());

					arrayHex.add(bDegree);

					bTempMotor |= bPortNum;
				}

				// Unlike the DC chip, ON is always emitted, with mask 0 when no servo is selected.
				for (byte bHex : CHIP_HEX_ON)
					arrayHex.add(bHex);

				arrayHex.add(bTempMotor);
			} else if (nType == 3) {
				// portOn section

				for (byte b : CHIP_HEX_ON)
					arrayHex.add(b);

				// getnPort() is 1-based: port 1 gives 0x01, port 3 gives 0x04. With port 0 the
				// shift count is -1, Java uses 31, and the byte cast yields 0.
				int nPort = settingBean.getnPort() - 1;
				byte bPortOn = (byte) (0x01 << nPort);

				arrayHex.add(bPortOn);

				for (byte b : CHIP_HEX_DELAY)
					arrayHex.add(b);

				// This is the tenth-second unit of the delay chip (type 9), so 0x02 holds the port
				// on for 0.2 s.
				arrayHex.add((byte) 0x02);

				// portOff section

				for (byte b : CHIP_HEX_OFF)
					arrayHex.add(b);

				arrayHex.add(bPortOn);
			} else if (nType == 4) {
				// port number
				for (byte b : CHIP_HEX_LDM)
					arrayHex.add(b);

				int nPortNum = settingBean.getnPort();
				// Bit 0 stays set and the zero-based port sits above it: port 1 gives 0x01, port 2
				// gives 0x03.
				arrayHex.add((byte) (0x01 | (nPortNum - 1) << 1));

				// LED Text
				ArrayList<Integer> arrColorList = settingBean
						.getArrayColorList();
				// Always ten column bytes: five for colour bit 1 (colours 1 and 3), then five for
				// colour bit 2 (colours 2 and 3). An empty colour list yields ten zeros.
				ArrayList<Integer> arrColumn = new ArrayList<Integer>(
						Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0, 0, 0));

				int nIndex = 0;
				for (int nColor : arrColorList) {
					// Cells are row-major, five per row. Cell 7 is column 2, row 1, and adds 2 to
					// that column. Rows from 8 on exceed a byte and are cut by the cast.
					int nCharIndex = nIndex % 5;
					int nRow = nIndex / 5;

					if (nColor == 1 || nColor == 3)
						arrColumn.set(nCharIndex, arrColumn.get(nCharIndex)
								+ (int) Math.pow(2, nRow));

					if (nColor == 2 || nColor == 3)
						arrColumn.set(nCharIndex + 5,
								arrColumn.get(nCharIndex + 5)
										+ (int) Math.pow(2, nRow));

					nIndex++;
				}

				for (int nValue : arrColumn) {
					arrayHex.add((byte) nValue);
				}
			} else if (nType == 5) {
				// input value section

				byte bInputValue = 0;

				if (settingBean.isPort1()) {
					// Assignment equals OR here, since the value starts at 0.
					bInputValue = 0x01;
				}

				if (settingBean.isPort2()) {
					bInputValue |= 0x02;
				}

				if (settingBean.isPort3()) {
					bInputValue |= 0x04;
				}

				if (settingBean.isPort4()) {
					bInputValue |= 0x08;
				}

				if (settingBean.isPort5()) {
					bInputValue |= 0x10;
				}

				for (byte b : CHIP_HEX_ON)
					arrayHex.add(b);

				arrayHex.add(bInputValue);
			} else if (nType == 6) {
				// input value section

				byte bInputValue = 0;

				if (settingBean.isPort1()) {
					bInputValue = 0x01;
				}

				if (settingBean.isPort2()) {
					bInputValue |= 0x02;
				}

				if (settingBean.isPort3()) {
					bInputValue |= 0x04;
				}

				if (settingBean.isPort4()) {
					bInputValue |= 0x08;
				}

				if (settingBean.isPort5()) {
					bInputValue |= 0x10;
				}

				for (byte b : CHIP_HEX_OFF)
					arrayHex.add(b);

				arrayHex.add(bInputValue);
			} else if (nType == 7) {
				// name section

				if (settingBean.getStrName().length() > 0) {
					byte bNameAddress = getAddressVariable(settingBean
							.getStrName());

					if (bNameAddress > -1) {
						// value section

						int nValue = settingBean.getnValue();

						for (byte b : CHIP_HEX_VAR)
							arrayHex.add(b);

						arrayHex.add(bNameAddress);
						arrayHex.add((byte) nValue);
					}
				}
			} else if (nType == 8) {
				// name section
				String strName1 = settingBean.getStrName1();
				String strName2 = settingBean.getStrName2();
				String strSaveToName = settingBean.getStrSaveTo();

				// operation section

				int nSelectedOperation = settingBean.getnOperator();

				// bSystmeLDxV System

				boolean bSystemLDxV1 = settingBean.isValue1();
				boolean bSystemLDxV2 = settingBean.isValue2();

				// Each operand goes into A or B either as a literal (LDxV) or from a variable
				// address (LDxR), chosen by isValue1 and isValue2. The operator byte and the
				// destination address follow.
				if (bSystemLDxV1 && bSystemLDxV2) { // LDAV and LDBV
					// value section
					for (byte b : CHIP_HEX_LDAV)
						arrayHex.add(b);

					int nTempValue = settingBean.getnValue1();
					arrayHex.add((byte) nTempValue);

					for (byte b : CHIP_HEX_LDBV)
						arrayHex.add(b);

					nTempValue = settingBean.getnValue2();
					arrayHex.add((byte) nTempValue);
				} else if (bSystemLDxV1 && !bSystemLDxV2) { // LDAV and LDBR
					// value section
					for (byte b : CHIP_HEX_LDAV)
						arrayHex.add(b);

					int nTempValue = settingBean.getnValue1();
					arrayHex.add((byte) nTempValue);

					for (byte b : CHIP_HEX_LDBR)
						arrayHex.add(b);

					byte bNameAddress = getAddressVariable(strName2);
					arrayHex.add(bNameAddress);
				} else if (!bSystemLDxV1 && bSystemLDxV2) { // LDAR and LDBV
					// value section
					for (byte b : CHIP_HEX_LDAR)
						arrayHex.add(b);

					byte bNameAddress = getAddressVariable(strName1);
					arrayHex.add(bNameAddress);

					for (byte b : CHIP_HEX_LDBV)
						arrayHex.add(b);

					int nTempValue = settingBean.getnValue2();
					arrayHex.add((byte) nTempValue);
				} else if (!bSystemLDxV1 && !bSystemLDxV2) { // LDAR and LDBR
					// value section
					for (byte b : CHIP_HEX_LDAR)
						arrayHex.add(b);

					byte bNameAddress = getAddressVariable(strName1);
					arrayHex.add(bNameAddress);

					for (byte b : CHIP_HEX_LDBR)
						arrayHex.add(b);

					bNameAddress = getAddressVariable(strName2);
					arrayHex.add(bNameAddress);
				}

				byte bTempValue = 0;
				bTempValue = getDataFromOperations(nSelectedOperation);
				arrayHex.add(bTempValue);

				// value section
				byte bNameAddress = 0;
				bNameAddress = getAddressVariable(strSaveToName);
				arrayHex.add(bNameAddress);

			} else if (nType == 9) {
				// Second section
				for (byte b : CHIP_HEX_DELAY)
					arrayHex.add(b);

				// Second section
				String strSeconds = settingBean.getStrSecond1() + "."
						+ settingBean.getStrSecond2();
				// "1" and "5" give 1.5, stored as 15 tenths. Float.parseFloat throws
				// NumberFormatException on a non-numeric part. The float-to-byte cast goes through
				// int, so 30.0 s becomes 300 and then 44.
				float fSecond = Float.parseFloat(strSeconds);
				fSecond *= 10;

				arrayHex.add((byte) fSecond);
			}
			else if (nType == 10) {
				isTempWhile = true;

				// The head is recorded before the condition, so the back jump evaluates the
				// condition again.
				arrayWhileStack.add(nStartAddress + arrayHex.size());
				nTempOperation = settingBean.getnOperator();

				// The whole bean is stacked because nTempOperation is overwritten by nested
				// whiles. The end chip re-reads the operator from here.
				arrayWhileOperationStack.add(settingBean);

				// Operator 0 means no condition. Then there is no exit jump and nothing is pushed
				// on arrayWhileJumpStack, and the end chip checks the same operator before popping
				// it.
				if (nTempOperation > 0) {
					String strName1 = settingBean.getStrName1();
					String strName2 = settingBean.getStrName2();

					boolean bSystemLDxV1 = settingBean.isValue1();
					boolean bSystemLDxV2 = settingBean.isValue2();

					if (bSystemLDxV1 && bSystemLDxV2) { // LDAV and LDBV
						// value section
						for (byte b : CHIP_HEX_LDAV)
							arrayHex.add(b);

						int nTempValue = settingBean.getnValue1();
						arrayHex.add((byte) nTempValue);

						for (byte b : CHIP_HEX_LDBV)
							arrayHex.add(b);

						nTempValue = settingBean.getnValue2();
						arrayHex.add((byte) nTempValue);
					} else if (bSystemLDxV1 && !bSystemLDxV2) { // LDAV
						// and
						// LDBR
						// value
						// section
						for (byte b : CHIP_HEX_LDAV)
							arrayHex.add(b);

						int nTempValue = settingBean.getnValue1();
						arrayHex.add((byte) nTempValue);

						for (byte b : CHIP_HEX_LDBR)
							arrayHex.add(b);

						byte bNameAddress = getAddressVariable(strName2);
						arrayHex.add(bNameAddress);
					} else if (!bSystemLDxV1 && bSystemLDxV2) { // LDAR
						// and
						// LDBV
						// value
						// section
						for (byte b : CHIP_HEX_LDAR)
							arrayHex.add(b);

						byte bNameAddress = getAddressVariable(strName1);
						arrayHex.add(bNameAddress);

						for (byte b : CHIP_HEX_LDBV)
							arrayHex.add(b);

						int nTempValue = settingBean.getnValue2();
						arrayHex.add((byte) nTempValue);
					} else if (!bSystemLDxV1 && !bSystemLDxV2) { // LDAR
						// and
						// LDBR
						// value
						// section
						for (byte b : CHIP_HEX_LDAR)
							arrayHex.add(b);

						byte bNameAddress = getAddressVariable(strName1);
						arrayHex.add(bNameAddress);

						for (byte b : CHIP_HEX_LDBR)
							arrayHex.add(b);

						bNameAddress = getAddressVariable(strName2);
						arrayHex.add(bNameAddress);
					}

					byte bTempValue = getDataFromOperations2(nTempOperation);
					arrayHex.add(bTempValue);

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					arrayWhileJumpStack.add(arrayHex.size());

					arrayHex.add((byte) 0x00);
					arrayHex.add((byte) 0x00);
				}
			}
			else if (nType == 11) {
				// when a top is drawn

				int nAddress = arrayWhileStack
						.get(arrayWhileStack.size() - 1);
				arrayWhileStack.remove(arrayWhileStack.size() - 1);

				// Pop the matching bean rather than reuse nTempOperation, which a nested while may
				// have changed.
				nTempOperation = arrayWhileOperationStack.get(
						arrayWhileOperationStack.size() - 1).getnOperator();
				arrayWhileOperationStack.remove(arrayWhileOperationStack.size() - 1);

				for (byte b : CHIP_HEX_JUMP)
					arrayHex.add(b);

				int nAddress1 = nAddress / 256;
				int nAddress2 = nAddress % 256;

				arrayHex.add((byte) nAddress1);
				arrayHex.add((byte) nAddress2);

				if (nTempOperation > 0) {
					int	nAddress3 = arrayWhileJumpStack
							.get(arrayWhileJumpStack.size() - 1);
					arrayWhileJumpStack
							.remove(arrayWhileJumpStack.size() - 1);

					// The exit target is the byte after the back jump, so leaving the loop skips
					// it. This must run after the back jump is appended.
					arrayHex.set(nAddress3,
							(byte) ((arrayHex.size() + nStartAddress) / 256));
					arrayHex.set(nAddress3 + 1,
							(byte) ((arrayHex.size() + nStartAddress) % 256));
				}

				// A break's placeholder gets the same exit address. Only one break position is
				// kept, in nTempBreakAddress.
				if (isTempBreak) {
					int nAddressBreak1 = (arrayHex.size() + nStartAddress) / 256;
					arrayHex.set(nTempBreakAddress, (byte) nAddressBreak1);

					int nAddressBreak2 = (arrayHex.size() + nStartAddress) % 256;
					arrayHex.set(nTempBreakAddress + 1,
							(byte) nAddressBreak2);
				}

				isTempBreak = false;
				isTempWhile = false;
			} else if (nType == 12) {
				// only when drawing top

				if (isTempWhile) {
					isTempBreak = true;

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					nTempBreakAddress = arrayHex.size();

					// temp address
					arrayHex.add((byte) 0x00);
					arrayHex.add((byte) 0x00);
				}
			} else if (nType == 13) {
				// Counted loop: PUSH, then set variable 0x10 to 0. At the head, variable 0x10 is
				// loaded into A and the loop count into B, followed by RIGHTB and a JUMP to the
				// exit. The counter always lives at variable address 0x10, and PUSH here and POP
				// at the exit bracket each loop.
				for (byte b : CHIP_HEX_PUSH)
					arrayHex.add(b);

				// Variable first hex code
				for (byte b : CHIP_HEX_VAR)
					arrayHex.add(b);

				// Default Name Value
				arrayHex.add((byte) 0x10);

				// Default Value
				arrayHex.add((byte) 0x00);

				// Push Address
				arrayLoopStack.add((nStartAddress + arrayHex.size()) & 0x00FF);
				// The head address is stacked as two entries: the line above pushes only the low
				// byte, and this one pushes the high part still unshifted. Head 0x0123 is stacked
				// as 0x23, then 0x0100. The exit placeholder index is pushed last.
				arrayLoopStack.add((nStartAddress + arrayHex.size()) & 0xFF00);

				// LDAR Name - A(Name)
				for (byte b : CHIP_HEX_LDAR)
					arrayHex.add(b);

				// Name Address Default Hex Code
				arrayHex.add((byte) 0x10);

				for (byte b : CHIP_HEX_LDBV)
					arrayHex.add(b);

				int nTempVal = settingBean.getnLoop();

				// Loop Value Hex Code
				arrayHex.add((byte) nTempVal);

				for (byte b : CHIP_HEX_RIGHTB)
					arrayHex.add(b);

				for (byte b : CHIP_HEX_JUMP)
					arrayHex.add(b);

				// exit address, filled in when the loop end is reached
				arrayLoopStack.add(arrayHex.size());

				arrayHex.add((byte) 0x00);
				arrayHex.add((byte) 0x00);
			} else if (nType == 14) {
				// When a bottom is drawn

				int nLoopAddress = arrayLoopStack
						.get(arrayLoopStack.size() - 1);
				arrayLoopStack.remove(arrayLoopStack.size() - 1);

				// inc A
				for (byte b : CHIP_HEX_INC)
					arrayHex.add(b);

				arrayHex.add((byte) 0x10);

				for (byte b : CHIP_HEX_JUMP)
					arrayHex.add(b);

				// next Address
				int nNextAddress = arrayLoopStack
						.get(arrayLoopStack.size() - 1);
				arrayLoopStack.remove(arrayLoopStack.size() - 1);

				int nFirstAddress = arrayLoopStack
						.get(arrayLoopStack.size() - 1);
				arrayLoopStack.remove(arrayLoopStack.size() - 1);

				// Address Int (Hole-Gotoloop)
				arrayHex.add((byte) (nNextAddress / 256));
				// The high byte comes from the 0xFF00 entry and the low byte from the 0x00FF
				// entry, so 0x0100 and 0x23 are written as 0x01, 0x23.
				arrayHex.add((byte) (nFirstAddress % 256));

				for (byte b : CHIP_HEX_POP)
					arrayHex.add(b);

				// Address
				int nLoopJumpAddress = nLoopAddress;

				// The exit target is size - 1, the address of the POP just appended, so leaving
				// the loop still runs POP.
				arrayHex.set(nLoopJumpAddress,
						(byte) ((arrayHex.size() + nStartAddress - 1) / 256));
				++nLoopJumpAddress;
				arrayHex.set(nLoopJumpAddress,
						(byte) ((arrayHex.size() + nStartAddress - 1) % 256));
			}
			else if (nType == 15) {
				boolean bContactValue = settingBean.isCompare();
				String strName1 = settingBean.getStrName1();
				String strName2 = settingBean.getStrName2();

				byte bTempValue;

				if (bContactValue) {

					// bSystmeLDxV System
					boolean bSystemLDxV1 = settingBean.isValue1();
					boolean bSystemLDxV2 = settingBean.isValue2();

					if (bSystemLDxV1 && bSystemLDxV2) { // LDAV and LDBV
						// value section
						for (byte b : CHIP_HEX_LDAV)
							arrayHex.add(b);

						int nTempValue = settingBean.getnValue1();
						arrayHex.add((byte) nTempValue);

						for (byte b : CHIP_HEX_LDBV)
							arrayHex.add(b);

						nTempValue = settingBean.getnValue2();
						arrayHex.add((byte) nTempValue);
					} else if (bSystemLDxV1 && !bSystemLDxV2) { // LDAV
						// and
						// LDBR
						// value
						// section
						for (byte b : CHIP_HEX_LDAV)
							arrayHex.add(b);

						int nTempValue = settingBean.getnValue1();
						arrayHex.add((byte) nTempValue);

						for (byte b : CHIP_HEX_LDBR)
							arrayHex.add(b);

						byte bNameAddress = getAddressVariable(strName2);
						arrayHex.add(bNameAddress);
					} else if (!bSystemLDxV1 && bSystemLDxV2) { // LDAR
						// and
						// LDBV
						// value
						// section
						for (byte b : CHIP_HEX_LDAR)
							arrayHex.add(b);

						byte bNameAddress = getAddressVariable(strName1);
						arrayHex.add(bNameAddress);

						for (byte b : CHIP_HEX_LDBV)
							arrayHex.add(b);

						int nTempValue = settingBean.getnValue2();
						arrayHex.add((byte) nTempValue);
					} else if (!bSystemLDxV1 && !bSystemLDxV2) { // LDAR
						// and
						// LDBR
						// value
						// section
						for (byte b : CHIP_HEX_LDAR)
							arrayHex.add(b);

						byte bNameAddress = getAddressVariable(strName1);
						arrayHex.add(bNameAddress);

						for (byte b : CHIP_HEX_LDBR)
							arrayHex.add(b);

						bNameAddress = getAddressVariable(strName2);
						arrayHex.add(bNameAddress);
					}

					// While passes its operator unchanged and reserves 0 for no condition. Here 1
					// is added, so operator 0 maps to the code a while gets for operator 1.
					bTempValue = getDataFromOperations2(
							settingBean.getnOperator() + 1);

				} else {
					// value section
					int nPort = settingBean.getnPort();

					// inputValue
					for (byte b : CHIP_HEX_INPUT)
						arrayHex.add(b);

					// Without a comparison, the operand after INPUT is the 1-based port as a
					// one-bit mask.
					bTempValue = (byte) (0x01 << (nPort - 1));
				}

				arrayHex.add(bTempValue);

				for (byte b : CHIP_HEX_JUMP)
					arrayHex.add(b);

				arrayYesStack.add(arrayHex.size());

				arrayHex.add((byte) 0x00);
				arrayHex.add((byte) 0x00);
			} else if (nType == 16) {
				// yes section (Contact yes when drawn)

				int nAddress = arrayYesStack.get(arrayYesStack.size() - 1);
				arrayYesStack.remove(arrayYesStack.size() - 1);

				// jump to No section
				for (byte b : CHIP_HEX_JUMP)
					arrayHex.add(b);

				arrayNoStack.add(arrayHex.size());

				// Address section (address 0x0000 is temp)
				arrayHex.add((byte) 0x00);
				// Patching comes after both placeholder bytes, so the yes jump targets the start
				// of the no branch, not this jump over it.
				arrayHex.add((byte) 0x00);

				// Jump Address
				arrayHex.set(nAddress,
						(byte) ((arrayHex.size() + nStartAddress) / 256));
				++nAddress;
				arrayHex.set(nAddress,
						(byte) ((arrayHex.size() + nStartAddress) % 256));
			} else if (nType == 17) {
				// When drawing Yes All

				int nAddress = arrayNoStack.get(arrayNoStack.size() - 1);
				arrayNoStack.remove(arrayNoStack.size() - 1);

				// The jump over the no branch now targets the first byte after the whole
				// construct.
				arrayHex.set(nAddress,
						(byte) ((arrayHex.size() + nStartAddress) / 256));
				++nAddress;
				arrayHex.set(nAddress,
						(byte) ((arrayHex.size() + nStartAddress) % 256));
			}

			else if (nType == 18 || nType == 20) {
				// Infrared section first section

				arrayRemoconStartStack.add(arrayHex.size() + nStartAddress);

				// Type 18 uses RPORT and RKEY with five key bits. Type 20 uses the raw opcodes
				// 0x23 and 0x24 and three more key bits.
				if (nType == 18) {
					for (byte b : CHIP_HEX_RPORT)
						arrayHex.add(b);
				} else {
					arrayHex.add((byte) 0x23);
				}

				// value section
				byte bPort = (byte) (0x01 << (settingBean.getnPort() - 1));
				arrayHex.add(bPort);

				if (nType == 18) {
					for (byte b : CHIP_HEX_RKEY)
						arrayHex.add(b);
				} else {
					arrayHex.add((byte) 0x24);
				}

				int nTempValue = 0x00;

				if (settingBean.isControl1())
					nTempValue |= 0x01;
				if (settingBean.isControl2())
					nTempValue |= 0x02;
				if (settingBean.isControl3())
					nTempValue |= 0x04;
				if (settingBean.isControl4())
					nTempValue |= 0x08;
				if (settingBean.isControl5())
					nTempValue |= 0x10;

				if (nType == 20) {
					if (settingBean.isControl6())
						nTempValue |= 0x20;
					if (settingBean.isControl7())
						nTempValue |= 0x40;
					if (settingBean.isControl8())
						nTempValue |= 0x80;
				}

				arrayHex.add((byte) nTempValue);

				// jump
				for (byte b : CHIP_HEX_JUMP)
					arrayHex.add(b);

				arrayRemoconJumpStack.add(arrayHex.size());

				arrayHex.add((byte) 0x00);
				arrayHex.add((byte) 0x00);
			} else if (nType == 22) {
				// Controller First section

				arrayRemoconStartStack.add(arrayHex.size() + nStartAddress);

				// read value
				arrayHex.add((byte) 0x25);

				int bControlValue = 0x00;
				// Bit positions follow this mapping, not the control number: Control1 0x10,
				// Control4 0x20, Control2 0x40, Control3 0x80.
				if (settingBean.isControl1())
					bControlValue |= 0x10;
				if (settingBean.isControl4())
					bControlValue |= 0x20;
				if (settingBean.isControl2())
					bControlValue |= 0x40;
				if (settingBean.isControl3())
					bControlValue |= 0x80;

				arrayHex.add((byte) bControlValue);

				bControlValue = 0x00;

				if (settingBean.isControlL2())
					bControlValue |= 0x01;
				if (settingBean.isControlR2())
					bControlValue |= 0x02;
				if (settingBean.isControlL1())
					bControlValue |= 0x04;
				if (settingBean.isControlR1())
					bControlValue |= 0x08;
				if (settingBean.isControl5())
					bControlValue |= 0x10;
				if (settingBean.isControl8())
					bControlValue |= 0x20;
				if (settingBean.isControl6())
					bControlValue |= 0x40;
				if (settingBean.isControl7())
					bControlValue |= 0x80;

				arrayHex.add((byte) bControlValue);
				// The third operand byte is always 0.
				arrayHex.add((byte) 0x00);

				// Jump
				for (byte b : CHIP_HEX_JUMP)
					arrayHex.add(b);

				arrayRemoconJumpStack.add(arrayHex.size());

				arrayHex.add((byte) 0x00);
				arrayHex.add((byte) 0x00);

			} else if (nType == 19 || nType == 21 || nType == 23 || nType == 25
					|| nType == 39 || nType == 41) {
				// Infrared and Controller End Section

				int nRemoconStartAddress = arrayRemoconStartStack
						.get(arrayRemoconStartStack.size() - 1);
				arrayRemoconStartStack.remove(arrayRemoconStartStack.size() - 1);

				int nRemoconJumpAddress = arrayRemoconJumpStack
						.get(arrayRemoconJumpStack.size() - 1);
				arrayRemoconJumpStack.remove(arrayRemoconJumpStack.size() - 1);

				// line 1
				int nAddress = nStartAddress + arrayHex.size();

				// Three 3-byte jumps (opcode plus two address bytes) start at A. The first goes to
				// A + 6, which is the third jump, the one back to the start. The second, at A + 3,
				// receives the start chip's jump and goes to A + 9, just past the third. With A =
				// 100: 100 jumps to 106, 103 jumps to 109, and 106 jumps back. The +6 holds only
				// while CHIP_HEX_JUMP is one byte.
				for (byte b : CHIP_HEX_JUMP)
					arrayHex.add(b);

				nAddress += 6;

				arrayHex.add((byte) (nAddress / 256));
				arrayHex.add((byte) (nAddress % 256));

				// line 2
				nAddress = nStartAddress + arrayHex.size();

				// The start chip's jump lands on this second jump, which leads out of the
				// construct.
				arrayHex.set(nRemoconJumpAddress, (byte) (nAddress / 256));
				arrayHex.set(nRemoconJumpAddress + 1,
						(byte) (nAddress % 256));

				for (byte b : CHIP_HEX_JUMP)
					arrayHex.add(b);

				nAddress += 6;

				arrayHex.add((byte) (nAddress / 256));
				arrayHex.add((byte) (nAddress % 256));

				// Line 3
				for (byte b : CHIP_HEX_JUMP)
					arrayHex.add(b);

				arrayHex.add((byte) (nRemoconStartAddress / 256));
				arrayHex.add((byte) (nRemoconStartAddress % 256));
			} else if (nType == 24) {
				// Controller First Section (up 2 type)

				arrayRemoconStartStack.add(arrayHex.size() + nStartAddress);

				// read 8 bit
				arrayHex.add((byte) 0x25);

				int bControlValue = 0x00;
				if (settingBean.isControl1())
					bControlValue |= 0x10;
				if (settingBean.isControl4())
					bControlValue |= 0x20;
				if (settingBean.isControl2())
					bControlValue |= 0x40;
				if (settingBean.isControl3())
					bControlValue |= 0x80;

				arrayHex.add((byte) bControlValue);

				bControlValue = 0x00;

				// Unlike type 22, L2 and R2 (0x01 and 0x02) are never set here.
				if (settingBean.isControlL1())
					bControlValue |= 0x04;
				if (settingBean.isControlR1())
					bControlValue |= 0x08;
				if (settingBean.isControl5())
					bControlValue |= 0x10;
				if (settingBean.isControl8())
					bControlValue |= 0x20;
				if (settingBean.isControl6())
					bControlValue |= 0x40;
				if (settingBean.isControl7())
					bControlValue |= 0x80;

				arrayHex.add((byte) bControlValue);
				arrayHex.add((byte) 0x00);

				// jump

				for (byte b : CHIP_HEX_JUMP)
					arrayHex.add(b);

				arrayRemoconJumpStack.add(arrayHex.size());

				arrayHex.add((byte) 0x00);
				arrayHex.add((byte) 0x00);
			} else if (nType == 31 || nType == 33 || nType == 35 || nType == 37) {
				// Sensor END draw
				boolean bTempValue = arraySensorONOFFStack
						.get(arraySensorONOFFStack.size() - 1);
				arraySensorONOFFStack.remove(arraySensorONOFFStack.size() - 1);

				// The flag tells which layout the start chip emitted: OFF left two jump
				// placeholders, ON left one.
				if (!bTempValue) {
					// off inside section

					int nTempValue = arraySensorJumpStack
							.get(arraySensorJumpStack.size() - 1);
					arraySensorJumpStack
							.remove(arraySensorJumpStack.size() - 1);

					// The later-pushed placeholder (the third jump of the start) gets the address
					// of the back jump emitted next.
					int nTempAddress2 = arrayHex.size() + nStartAddress;
					arrayHex.set(nTempValue, (byte) (nTempAddress2 / 256));
					arrayHex.set(nTempValue + 1, (byte) (nTempAddress2 % 256));

					nTempValue = arraySensorStartStack
							.get(arraySensorStartStack.size() - 1);
					arraySensorStartStack
							.remove(arraySensorStartStack.size() - 1);

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					arrayHex.add((byte) (nTempValue / 256));
					arrayHex.add((byte) (nTempValue % 256));

					nTempValue = arraySensorJumpStack
							.get(arraySensorJumpStack.size() - 1);
					arraySensorJumpStack
							.remove(arraySensorJumpStack.size() - 1);

					// The first-pushed placeholder (the second jump of the start) gets the exit
					// address, past the back jump.
					nTempAddress2 = arrayHex.size() + nStartAddress;
					arrayHex.set(nTempValue, (byte) (nTempAddress2 / 256));
					arrayHex.set(nTempValue + 1, (byte) (nTempAddress2 % 256));
				} else {
					// on inside section

					// line 1
					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					int nTempAddress = arrayHex.size();
					arrayHex.add((byte) 0x00);
					arrayHex.add((byte) 0x00);

					// line 2
					int nSensorJumpAddress = arraySensorJumpStack
							.get(arraySensorJumpStack.size() - 1);
					arraySensorJumpStack
							.remove(arraySensorJumpStack.size() - 1);

					int nTempAddress2 = arrayHex.size() + nStartAddress;
					arrayHex.set(nSensorJumpAddress,
							(byte) (nTempAddress2 / 256));
					arrayHex.set(nSensorJumpAddress + 1,
							(byte) (nTempAddress2 % 256));

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					int nFinishAddress = arrayHex.size();
					arrayHex.add((byte) 0x00);
					arrayHex.add((byte) 0x00);

					nTempAddress2 = arrayHex.size() + nStartAddress;
					arrayHex.set(nTempAddress, (byte) (nTempAddress2 / 256));
					arrayHex.set(nTempAddress + 1,
							(byte) (nTempAddress2 % 256));

					// line 3
					int nSensorStartAddress = arraySensorStartStack
							.get(arraySensorStartStack.size() - 1);
					arraySensorStartStack
							.remove(arraySensorStartStack.size() - 1);

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					arrayHex.add((byte) (nSensorStartAddress / 256));
					arrayHex.add((byte) (nSensorStartAddress % 256));

					nTempAddress2 = arrayHex.size() + nStartAddress;
					arrayHex.set(nFinishAddress, (byte) (nTempAddress2 / 256));
					arrayHex.set(nFinishAddress + 1,
							(byte) (nTempAddress2 % 256));
				}
			} else if (nType == 30 || nType == 32 || nType == 34 || nType == 36) {
				// Sensor Controller
				arraySensorStartStack.add(arrayHex.size() + nStartAddress);

				// The start address is taken before INPUT, so the back jump reads the sensor
				// again.
				for (byte b : CHIP_HEX_INPUT)
					arrayHex.add(b);

				byte bPort = (byte) (0x01 << (settingBean.getnPort() - 1));
				arrayHex.add(bPort);

				boolean bTempValue = settingBean.isOnOff();

				arraySensorONOFFStack.add(bTempValue);

				if (bTempValue) {
					// if True

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					arraySensorJumpStack.add(arrayHex.size());

					arrayHex.add((byte) 0x00);
					arrayHex.add((byte) 0x00);
				} else {
					// temp jump address

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					// In the OFF layout, the first jump skips the two that follow and lands on the
					// body; its placeholder is patched right here. The other two are pushed and
					// patched by the end chip.
					int nTempIfAddress = arrayHex.size();
					arrayHex.add((byte) 0x00);
					arrayHex.add((byte) 0x00);

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					arraySensorJumpStack.add(arrayHex.size());

					arrayHex.add((byte) 0x00);
					arrayHex.add((byte) 0x00);

					// temp jump address

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					arraySensorJumpStack.add(arrayHex.size());

					arrayHex.add((byte) 0x00);
					arrayHex.add((byte) 0x00);

					int nTempAddress = arrayHex.size() + nStartAddress;

					arrayHex.set(nTempIfAddress,
							(byte) (nTempAddress / 256));
					arrayHex.set(nTempIfAddress + 1, (byte) (nTempAddress
							% 256));
				}
			} else if (nType == 26) {
				// when contact is drawn
				arrayContactStartStack.add(arrayHex.size() + nStartAddress);

				// inputValue
				for (byte b : CHIP_HEX_INPUT)
					arrayHex.add(b);

				byte bPort = (byte) (0x01 << (settingBean.getnPort() - 1));
				arrayHex.add(bPort);

				boolean bTempValue = settingBean.isOnOff();

				arrayContactONOFFStack.add(bTempValue);

				// This uses the same two layouts as the sensor chips (types 30 to 37), and the end
				// chip pops them the same way.
				if (!bTempValue) {
					// if bTempVaule is false

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					int nTempAddress = arrayHex.size();
					arrayHex.add((byte) 0x00);
					arrayHex.add((byte) 0x00);

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					arrayContactJumpStack.add(arrayHex.size());

					arrayHex.add((byte) 0x00);
					arrayHex.add((byte) 0x00);

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					arrayContactJumpStack.add(arrayHex.size());

					// finish address

					arrayHex.add((byte) 0x00);
					arrayHex.add((byte) 0x00);

					int nTempAddress2 = arrayHex.size() + nStartAddress;
					arrayHex.set(nTempAddress,
							(byte) (nTempAddress2 / 256));
					arrayHex.set(nTempAddress + 1, (byte) (nTempAddress2
							% 256));
				} else {
					// if true

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					arrayContactJumpStack.add(arrayHex.size());

					arrayHex.add((byte) 0x00);
					arrayHex.add((byte) 0x00);
				}
			} else if (nType == 27) {
				// when Contact is ended

				boolean bTempValue = arrayContactONOFFStack
						.get(arrayContactONOFFStack.size() - 1);
				arrayContactONOFFStack.remove(arrayContactONOFFStack.size() - 1);

				// This mirrors the sensor end section; the ON/OFF flag decides how many
				// placeholders are popped.
				if (!bTempValue) {
					// when TempValue is False (in drawing no section)

					int nTempValue = arrayContactJumpStack
							.get(arrayContactJumpStack.size() - 1);
					arrayContactJumpStack
							.remove(arrayContactJumpStack.size() - 1);

					int nTempAddress2 = arrayHex.size() + nStartAddress;
					arrayHex.set(nTempValue, (byte) (nTempAddress2 / 256));
					arrayHex.set(nTempValue + 1, (byte) (nTempAddress2
							% 256));

					nTempValue = arrayContactStartStack
							.get(arrayContactStartStack.size() - 1);
					arrayContactStartStack
							.remove(arrayContactStartStack.size() - 1);

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					arrayHex.add((byte) (nTempValue / 256));
					arrayHex.add((byte) (nTempValue % 256));

					nTempValue = arrayContactJumpStack
							.get(arrayContactJumpStack.size() - 1);
					arrayContactJumpStack
							.remove(arrayContactJumpStack.size() - 1);

					nTempAddress2 = arrayHex.size() + nStartAddress;
					arrayHex.set(nTempValue, (byte) (nTempAddress2 / 256));
					arrayHex.set(nTempValue + 1, (byte) (nTempAddress2 % 256));
				} else {
					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					int nTempAddress = arrayHex.size();
					arrayHex.add((byte) 0x00);
					arrayHex.add((byte) 0x00);

					int nTempValue = arrayContactJumpStack
							.get(arrayContactJumpStack.size() - 1);
					arrayContactJumpStack
							.remove(arrayContactJumpStack.size() - 1);

					int nTempAddress2 = arrayHex.size() + nStartAddress;
					arrayHex.set(nTempValue, (byte) (nTempAddress2 / 256));
					arrayHex.set(nTempValue + 1, (byte) (nTempAddress2 % 256));

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					// finish address
					int nFinishAddress = arrayHex.size();
					arrayHex.add((byte) 0x00);
					arrayHex.add((byte) 0x00);

					nTempAddress2 = arrayHex.size() + nStartAddress;
					arrayHex.set(nTempAddress, (byte) (nTempAddress2 / 256));
					arrayHex.set(nTempAddress + 1, (byte) (nTempAddress2 % 256));

					int nContactStartAddress = arrayContactStartStack
							.get(arrayContactStartStack.size() - 1);
					arrayContactStartStack
							.remove(arrayContactStartStack.size() - 1);

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					arrayHex.add((byte) (nContactStartAddress / 256));
					arrayHex.add((byte) (nContactStartAddress % 256));

					nTempAddress2 = arrayHex.size() + nStartAddress;
					arrayHex.set(nFinishAddress, (byte) (nTempAddress2 / 256));
					arrayHex.set(nFinishAddress + 1,
							(byte) (nTempAddress2 % 256));
				}
			} else if (nType == 28) {
				for (byte b : CHIP_HEX_RAND)
					arrayHex.add(b);

				String strSeconds = settingBean.getStrSecond1() + "."
						+ settingBean.getStrSecond2();
				float fSecond = Float.parseFloat(strSeconds);
				fSecond *= 10;

				// This uses the same tenths encoding and byte limit as the delay chip.
				arrayHex.add((byte) fSecond);

				// Rand Section
				for (byte b : CHIP_HEX_JUMP)
					arrayHex.add(b);

				arrayRandStack.add(arrayHex.size());

				arrayHex.add((byte) 0x00);
				arrayHex.add((byte) 0x00);
			} else if (nType == 29) {
				// Rand End Section
				int nRandToAddress = arrayRandStack
						.get(arrayRandStack.size() - 1);
				arrayRandStack.remove(arrayRandStack.size() - 1);

				// The target is the RANDEND byte itself, because patching happens before it is
				// appended.
				arrayHex.set(nRandToAddress, (byte) ((nStartAddress + arrayHex
						.size()) / 256));
				arrayHex.set(nRandToAddress + 1,
						(byte) ((nStartAddress + arrayHex.size()) % 256));

				for (byte b : CHIP_HEX_RANDEND)
					arrayHex.add(b);
			} else if (nType == 38) {
				int nPort = settingBean.getnPort() - 1;
				int nColor = settingBean.getnColor();
				// Colour chips push onto the remote stacks, so the shared end handler (types 39
				// and 41 among them) closes them.
				arrayRemoconStartStack.add(arrayHex.size() + nStartAddress);

				// Port Code
				for (byte b : CHIP_HEX_CPRT)
					arrayHex.add(b);

				arrayHex.add((byte) (0x01 << nPort));

				// Color Code
				for (byte b : CHIP_HEX_CDATA)
					arrayHex.add(b);

				// The colour is 0-based, unlike the port: colour 0 gives 0x01.
				arrayHex.add((byte) (0x01 << nColor));

				// jump
				for (byte b : CHIP_HEX_JUMP)
					arrayHex.add(b);

				arrayRemoconJumpStack.add(arrayHex.size());

				arrayHex.add((byte) 0x00);
				arrayHex.add((byte) 0x00);
			} else if (nType == 40) {
				int nPort = settingBean.getnPort() - 1;
				int nColor = settingBean.getnColor();
				arrayRemoconStartStack.add(arrayHex.size() + nStartAddress);

				// Port Code
				arrayHex.add((byte) 0x23);
				arrayHex.add((byte) (0x01 << nPort));

				// Color Code
				arrayHex.add((byte) 0x24);
				arrayHex.add((byte) (0x01 << nColor));

				// jump
				for (byte b : CHIP_HEX_JUMP)
					arrayHex.add(b);

				arrayRemoconJumpStack.add(arrayHex.size());

				arrayHex.add((byte) 0x00);
				arrayHex.add((byte) 0x00);
			}
		}

		return arrayHex;
	}

}
