package kr.co.brinoto.apps.smartrogic;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import java.util.ArrayList;
import java.util.Arrays;
import kr.co.brinoto.apps.smartrogic.bean.RoboChipBean;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Builds a text listing of the chip program, one chip after another in list order. Types with
     * no branch write nothing, and an empty list gives an empty string.
     */
    private String makeStringForChips(ArrayList<RoboChipBean> arrayChipBeanList) {
        String strResult = "";

        for (int i = 0; i < arrayChipBeanList.size(); i++) {
            RoboChipBean bean = arrayChipBeanList.get(i);
            int nType = bean.getType();
            // Each type writes its own lines. Condition and loop chips open a brace and leave it
            // open until a block end chip writes the closing one.
            if (nType == 0) {
                strResult += "        CALL     " + bean.getName();
                strResult += "\n";
            }
            else if (nType == 3) {
                strResult += "VOICE    " + bean.getSetting().getnPort();
                strResult += "\n";
            }
            else if (nType == 7) {
                strResult += "VAR    ";

                String strVarName = bean.getSetting().getStrName();
                int nValue = bean.getSetting().getnValue();

                // An empty name writes the VAR keyword alone, without an assignment.
                if (strVarName.length() > 0) {
                    strResult += strVarName + " = " + nValue;
                }

                strResult += "\n";
            }
            else if (nType == 9) {
                strResult += "DELAY    ";

                // The two parts are joined as text, not parsed: "1" and "5" give 1.5. Leading
                // zeros or empty parts pass through unchanged.
                String strSecond = bean.getSetting().getStrSecond1() + "." + bean.getSetting().getStrSecond2();
                strResult += strSecond;

                strResult += "\n";
            }
            else if (nType == 1) {
                strResult += "DIRECTION\n";

                boolean isMotor1 = bean.getSetting().isMotor1();
                boolean isMotor2 = bean.getSetting().isMotor2();
                boolean isMotor3 = bean.getSetting().isMotor3();
                boolean isMotor4 = bean.getSetting().isMotor4();

                // Each of the four motors always writes exactly one line, either ON with slot,
                // direction and speed or OFF, so DIRECTION is always followed by four lines.
                if (isMotor1) {
                    int nSpeedDegree = bean.getSetting().getnSpeedDegree1();

                    if (bean.getSetting().isForward1())
                        strResult += "ON 1 F " + nSpeedDegree + "\n";
                    else
                        strResult += "ON 1 B " + nSpeedDegree + "\n";
                }
                else {
                    strResult += "OFF\n";
                }

                if (isMotor2) {
                    int nSpeedDegree = bean.getSetting().getnSpeedDegree2();

                    if (bean.getSetting().isForward2())
                        strResult += "ON 2 F " + nSpeedDegree + "\n";
                    else
                        strResult += "ON 2 B " + nSpeedDegree + "\n";

                }
                else {
                    strResult += "OFF\n";
                }

                if (isMotor3) {
                    int nSpeedDegree = bean.getSetting().getnSpeedDegree3();

                    if (bean.getSetting().isForward3())
                        strResult += "ON 3 F " + nSpeedDegree + "\n";
                    else
                        strResult += "ON 3 B " + nSpeedDegree + "\n";

                }
                else {
                    strResult += "OFF\n";
                }

                if (isMotor4) {
                    int nSpeedDegree = bean.getSetting().getnSpeedDegree4();

                    if (bean.getSetting().isForward4())
                        strResult += "ON 4 F " + nSpeedDegree + "\n";
                    else
                        strResult += "ON 4 B " + nSpeedDegree + "\n";

                }
                else {
                    strResult += "OFF\n";
                }
            }
            else if (nType == 4) {
                strResult += "LED_MATRIX    " + bean.getSetting().getnPort() + "\n";

                strResult += "DATA_TYPE 0\n";

                ArrayList<Integer> arrayLEDList = bean.getSetting().getArrayColorList();
                // Ten accumulators: entries 0–4 hold the bits of the first colour plane for
                // columns 0–4, entries 5–9 hold the second plane for the same columns, and each
                // row is one bit.
                ArrayList<Integer> arrayResultList = new ArrayList<>(Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0, 0, 0));

                for (int j = 0; j < arrayLEDList.size(); j++) {
                    int value = arrayLEDList.get(j);

                    // The list is read row by row, five cells wide: cell j lies in column j % 5
                    // and row j / 5, and row r adds 2^r. Example: cell 7 is column 2, row 1, so it
                    // adds 2.
                    int nWidth = j % 5;
                    int nHeight = j / 5;

                    // Value 1 sets the bit only in the first plane, 2 only in the second, and 3 in
                    // both. Any other value leaves both clear. Example: a value 3 in cell 7 adds 2
                    // to entries 2 and 7.
                    if (value == 1 || value == 3) {
                        // Adding gives the same result as OR-ing, because each cell owns a
                        // distinct row bit within its column and so never adds the same bit twice.
                        arrayResultList.set(nWidth, (int) (arrayResultList.get(nWidth) + Math.pow((double)2, (double)nHeight)));
                    }

                    if (value == 2 || value == 3) {
                        arrayResultList.set(nWidth + 5, (int) (arrayResultList.get(nWidth + 5) + Math.pow((double)2, (double)nHeight)));
                    }
                }

                // Always writes ten FONT_DATA lines, indexed 0–9, even when the colour list is
                // empty.
                for (int j = 0; j < arrayResultList.size(); j++) {
                    strResult += "FONT_DATA " + j + " " + arrayResultList.get(j) + "\n";
                }

                strResult += "ROTATE 0\n";
            }
            else if (nType == 5) {
                // Selected ports are listed in order 1 to 5, each followed by two spaces; with
                // none selected only the keyword is written.
                strResult += "PORT_ON    ";

                boolean isPort1 = bean.getSetting().isPort1();
                boolean isPort2 = bean.getSetting().isPort2();
                boolean isPort3 = bean.getSetting().isPort3();
                boolean isPort4 = bean.getSetting().isPort4();
                boolean isPort5 = bean.getSetting().isPort5();

                if (isPort1)
                    strResult += "1  ";
                if (isPort2)
                    strResult += "2  ";
                if (isPort3)
                    strResult += "3  ";
                if (isPort4)
                    strResult += "4  ";
                if (isPort5)
                    strResult += "5  ";

                strResult += "\n";
            }
            else if (nType == 6) {
                strResult += "PORT_OFF    ";

                boolean isPort1 = bean.getSetting().isPort1();
                boolean isPort2 = bean.getSetting().isPort2();
                boolean isPort3 = bean.getSetting().isPort3();
                boolean isPort4 = bean.getSetting().isPort4();
                boolean isPort5 = bean.getSetting().isPort5();

                if (isPort1)
                    strResult += "1  ";
                if (isPort2)
                    strResult += "2  ";
                if (isPort3)
                    strResult += "3  ";
                if (isPort4)
                    strResult += "4  ";
                if (isPort5)
                    strResult += "5  ";

                strResult += "\n";
            }
            else if (nType == 2) {
                strResult += "SERVO\n";

                boolean isMotor1 = bean.getSetting().isMotor1();
                boolean isMotor2 = bean.getSetting().isMotor2();
                boolean isMotor3 = bean.getSetting().isMotor3();
                boolean isMotor4 = bean.getSetting().isMotor4();
                boolean isMotor5 = bean.getSetting().isMotor5();

                if (isMotor1) {
                    int nSpeedDegree = bean.getSetting().getnSpeedDegree1();

                    // Unlike DIRECTION, a servo line has no F or B, only the slot and the value.
                    strResult += "ON 1 " + nSpeedDegree + "\n";
                }
                else {
                    strResult += "OFF\n";
                }

                if (isMotor2) {
                    int nSpeedDegree = bean.getSetting().getnSpeedDegree2();

                    strResult += "ON 2 " + nSpeedDegree + "\n";

                }
                else {
                    strResult += "OFF\n";
                }

                if (isMotor3) {
                    int nSpeedDegree = bean.getSetting().getnSpeedDegree3();

                    strResult += "ON 3 " + nSpeedDegree + "\n";

                }
                else {
                    strResult += "OFF\n";
                }

                if (isMotor4) {
                    int nSpeedDegree = bean.getSetting().getnSpeedDegree4();

                    strResult += "ON 4 " + nSpeedDegree + "\n";

                }
                else {
                    strResult += "OFF\n";
                }

                if (isMotor5) {
                    int nSpeedDegree = bean.getSetting().getnSpeedDegree5();

                    strResult += "ON 5 " + nSpeedDegree + "\n";

                }
                else {
                    strResult += "OFF\n";
                }

                // The three trailing OFF lines pad SERVO to eight slot lines after the header:
                // five for the motors and three fixed.
                strResult += "OFF\n";
                strResult += "OFF\n";
                strResult += "OFF\n";
            }
            // block end chips
            else if (nType == 11 || nType == 14 || nType == 17 || nType == 19 || nType == 21 || nType == 23
                    || nType == 25 || nType == 27 || nType == 29 || nType == 31 || nType == 33 || nType == 35
                    || nType == 37 || nType == 39 || nType == 41) {
                strResult += "    }\n";
            }
            else if (nType == 16) {
                // Closes the IF body and opens the ELSE body in one chip, so the ELSE needs no
                // separate opening chip.
                strResult += "    }\n    ELSE\n    {\n";
            }
            else if (nType == 13) {
                int loop = bean.getSetting().getnLoop();

                // Example: a loop count of 3 writes "    LOOP    3" followed by an opening brace
                // line.
                strResult += "    LOOP    "+loop+"\n    {\n";
            }
            else if (nType == 10) {
                strResult += "    WHILE    ";

                int operator = bean.getSetting().getnOperator();
                // An operator of 0 or below writes the WHILE line with no condition; the opening
                // brace follows in both cases.
                if(operator > 0) {
                    String opName = "";

                    String strName1 = bean.getSetting().getStrName1();
                    String strName2 = bean.getSetting().getStrName2();

                    // Same rule as IF and CALCULATE: a value flag replaces the name with its
                    // literal number.
                    if (bean.getSetting().isValue1()) {
                        strName1 = "" + bean.getSetting().getnValue1();
                    }

                    if (bean.getSetting().isValue2()) {
                        strName2 = "" + bean.getSetting().getnValue2();
                    }

                    // These codes are offset by one against the IF chip: here 1 is > and 6 is <>,
                    // whereas in IF 0 is > and 5 is <>. A code with no case leaves an empty
                    // operator.
                    switch (operator) {
                        case 0:
                            opName = "∞";
                            break;
                        case 1:
                            opName = ">";
                            break;
                        case 2:
                            opName = "<";
                            break;
                        case 3:
                            opName = "==";
                            break;
                        case 4:
                            opName = ">=";
                            break;
                        case 5:
                            opName = "<=";
                            break;
                        case 6:
                            opName = "<>";
                            break;
                    }

                    strResult += strName1 + " " + opName + " " + strName2 + "\n";
                }
                else{
                    strResult += "\n";
                }
                strResult += "    {\n";
            }
            else if (nType == 12) {
                strResult += "BREAK\n";
            }
            else if (nType == 15) {
                boolean isSelectedPort = bean.getSetting().isCompare();
                System.out.println("isSelectedPort::::::"+isSelectedPort);
                String strName1 = bean.getSetting().getStrName1();
                String strName2 = bean.getSetting().getStrName2();

                if (bean.getSetting().isValue1()) {
                    strName1 = "" + bean.getSetting().getnValue1();
                }

                if (bean.getSetting().isValue2()) {
                    strName2 = "" + bean.getSetting().getnValue2();
                }

                // Without a comparison, the condition tests the input port, written with a leading
                // 0: port 3 becomes INPUT_PORT 03.
                if(isSelectedPort == false){
                    strResult += "    IF     (INPUT_PORT 0" + bean.getSetting().getnPort()+")\n";
                }
                else{
                    // If either operand is empty, no IF line is written, only the opening brace.
                    if(strName1.length() > 0 && strName2.length() > 0) {
                        int operator = bean.getSetting().getnOperator();
                        String opName = "";

                        // A code outside 0–5 leaves opName empty, so the condition is written with
                        // a blank operator.
                        switch (operator) {
                            case 0:
                                opName = ">";
                                break;
                            case 1:
                                opName = "<";
                                break;
                            case 2:
                                opName = "==";
                                break;
                            case 3:
                                opName = ">=";
                                break;
                            case 4:
                                opName = "<=";
                                break;
                            case 5:
                                opName = "<>";
                                break;
                        }
                        strResult += "    IF     (" + strName1 + " " + opName + " " + strName2 + ")\n";
                    }
                }
                strResult += "    {\n";
            }
            else if (nType == 38) {
                int nPort = bean.getSetting().getnPort();
                int color = bean.getSetting().getnColor();
                String val = "";
                // Colour codes here differ from the type 40 chip: 0 is White and 5 is Black. An
                // unknown code writes an empty colour name.
                switch (color){
                    case 0:
                        val = "White";
                        break;
                    case 1:
                        val = "Yellow";
                        break;
                    case 2:
                        val = "Red";
                        break;
                    case 3:
                        val = "Green";
                        break;
                    case 4:
                        val = "Blue";
                        break;
                    case 5:
                        val = "Black";
                        break;
                }
                strResult += "    Color_SENSOR (INPUT_PORT "+nPort+") "+val+"\n";
                strResult += "    {\n";
            }

            /*robo remocon event */
            else if (nType == 18) {
                strResult += "    REMOCON    (INPUT_PORT " + bean.getSetting().getnPort() + ")\n";
                strResult += "    {\n";

                strResult += "KEY";

                // Empty strings mark unselected keys. Selected keys are listed in ascending order,
                // each after two spaces; with none selected the line is just KEY.
                String nValue1 = "", nValue2 = "", nValue3 = "", nValue4 = "", nValue5 = "";

                if (bean.getSetting().isControl1()) {
                    nValue1 = "1";
                }
                if (bean.getSetting().isControl2()) {
                    nValue2 = "2";
                }
                if (bean.getSetting().isControl3()) {
                    nValue3 = "3";
                }
                if (bean.getSetting().isControl4()) {
                    nValue4 = "4";
                }
                if (bean.getSetting().isControl5()) {
                    nValue5 = "5";
                }

                if (nValue1.length() > 0)
                    strResult += "  " + nValue1;
                if (nValue2.length() > 0)
                    strResult += "  " + nValue2;
                if (nValue3.length() > 0)
                    strResult += "  " + nValue3;
                if (nValue4.length() > 0)
                    strResult += "  " + nValue4;
                if (nValue5.length() > 0)
                    strResult += "  " + nValue5;

                strResult += "\n";
            }
            /*8key remocon event */
            else if (nType == 20) {
                strResult += "    REMOCON8Key    (INPUT_PORT " + bean.getSetting().getnPort() + ")\n";
                strResult += "    {\n";

                strResult += "KEY8";

                // Same layout as the five-key remote, extended to eight keys.
                String nValue1 = "", nValue2 = "", nValue3 = "", nValue4 = "", nValue5 = "", nValue6 = "", nValue7 = "", nValue8 = "";

                if (bean.getSetting().isControl1()) {
                    nValue1 = "1";
                }
                if (bean.getSetting().isControl2()) {
                    nValue2 = "2";
                }
                if (bean.getSetting().isControl3()) {
                    nValue3 = "3";
                }
                if (bean.getSetting().isControl4()) {
                    nValue4 = "4";
                }
                if (bean.getSetting().isControl5()) {
                    nValue5 = "5";
                }
                if (bean.getSetting().isControl6()) {
                    nValue6 = "6";
                }
                if (bean.getSetting().isControl7()) {
                    nValue7 = "7";
                }
                if (bean.getSetting().isControl8()) {
                    nValue8 = "8";
                }
                if (nValue1.length() > 0)
                    strResult += "  " + nValue1;
                if (nValue2.length() > 0)
                    strResult += "  " + nValue2;
                if (nValue3.length() > 0)
                    strResult += "  " + nValue3;
                if (nValue4.length() > 0)
                    strResult += "  " + nValue4;
                if (nValue5.length() > 0)
                    strResult += "  " + nValue5;
                if (nValue6.length() > 0)
                    strResult += "  " + nValue6;
                if (nValue7.length() > 0)
                    strResult += "  " + nValue7;
                if (nValue8.length() > 0)
                    strResult += "  " + nValue8;

                strResult += "\n";
            }
            //robo Mhz Controller
            else if (nType == 24 || nType == 22) {
                // Labels 1–12 are shared by both remotes; only the mapping from controls to labels
                // decides which number a button gets.
                String nValue1 = "1", nValue2 = "2", nValue3 = "3", nValue4 = "4", nValue5 = "5", nValue6 = "6";
                String nValue7 = "7", nValue8 = "8", nValue9 = "9", nValue10 = "10", nValue11 = "11", nValue12 = "12";

                if (nType == 22) {
                    strResult += "    BTREMOCON" + "\n";
                    strResult += "    {\n";

                    strResult += "BTKEY";

                    boolean isControl1 = bean.getSetting().isControl1();
                    boolean isControl2 = bean.getSetting().isControl2();
                    boolean isControl3 = bean.getSetting().isControl3();
                    boolean isControl4 = bean.getSetting().isControl4();
                    boolean isControl5 = bean.getSetting().isControl5();
                    boolean isControl6 = bean.getSetting().isControl6();
                    boolean isControl7 = bean.getSetting().isControl7();
                    boolean isControl8 = bean.getSetting().isControl8();
                    boolean isControlL1 = bean.getSetting().isControlL1();
                    boolean isControlR1 = bean.getSetting().isControlR1();
                    boolean isControlL2 = bean.getSetting().isControlL2();
                    boolean isControlR2 = bean.getSetting().isControlR2();

                    // Key numbers are fixed positions, not the control index. L2 is 1, R2 is 2, L1
                    // is 3 and R1 is 4, then controls 5, 8, 6, 7, 1, 4, 2, 3 become 5 to 12. Keys
                    // are listed in ascending number.
                    if (isControlL2) {
                        strResult += "  " + nValue1;
                    }
                    if (isControlR2) {
                        strResult += "  " + nValue2;
                    }
                    if (isControlL1) {
                        strResult += "  " + nValue3;
                    }
                    if (isControlR1) {
                        strResult += "  " + nValue4;
                    }
                    if (isControl5) {
                        strResult += "  " + nValue5;
                    }
                    if (isControl8) {
                        strResult += "  " + nValue6;
                    }
                    if (isControl6) {
                        strResult += "  " + nValue7;
                    }
                    if (isControl7) {
                        strResult += "  " + nValue8;
                    }
                    if (isControl1) {
                        strResult += "  " + nValue9;
                    }
                    if (isControl4) {
                        strResult += "  " + nValue10;
                    }
                    if (isControl2) {
                        strResult += "  " + nValue11;
                    }
                    if (isControl3) {
                        strResult += "  " + nValue12;
                    }
                } else {

                    // Type 24 has no L2 or R2, so its keys are numbered from 3 upward, using the
                    // same mapping as type 22.
                    strResult += "    BTREMOCON10" + "\n";
                    strResult += "    {\n";

                    strResult += "BT10KEY";


                    boolean isControl1 = bean.getSetting().isControl1();
                    boolean isControl2 = bean.getSetting().isControl2();
                    boolean isControl3 = bean.getSetting().isControl3();
                    boolean isControl4 = bean.getSetting().isControl4();
                    boolean isControl5 = bean.getSetting().isControl5();
                    boolean isControl6 = bean.getSetting().isControl6();
                    boolean isControl7 = bean.getSetting().isControl7();
                    boolean isControl8 = bean.getSetting().isControl8();
                    boolean isControlL1 = bean.getSetting().isControlL1();
                    boolean isControlR1 = bean.getSetting().isControlR1();

                    if (isControlL1) {
                        strResult += "  " + nValue3;
                    }
                    if (isControlR1) {
                        strResult += "  " + nValue4;
                    }
                    if (isControl5) {
                        strResult += "  " + nValue5;
                    }
                    if (isControl8) {
                        strResult += "  " + nValue6;
                    }
                    if (isControl6) {
                        strResult += "  " + nValue7;
                    }
                    if (isControl7) {
                        strResult += "  " + nValue8;
                    }
                    if (isControl1) {
                        strResult += "  " + nValue9;
                    }
                    if (isControl4) {
                        strResult += "  " + nValue10;
                    }
                    if (isControl2) {
                        strResult += "  " + nValue11;
                    }
                    if (isControl3) {
                        strResult += "  " + nValue12;
                    }
                }

                strResult += "\n";
            }
            else if (nType == 8) {
                strResult += "CALCULATE    ";

                String strVar1 = bean.getSetting().getStrName1();
                String strVar2 = bean.getSetting().getStrName2();
                String strResVar = bean.getSetting().getStrSaveTo();
                int operator = bean.getSetting().getnOperator();
                String opStr = "";
                switch (operator) {
                    case 0:
                        opStr = "+";
                        break;
                    case 1:
                        opStr = "-";
                        break;
                    case 2:
                        opStr = "*";
                        break;
                    case 3:
                        opStr = "/";
                        break;
                }

                // A value flag replaces the variable name with the literal number.
                if(bean.getSetting().isValue1()) {
                    strVar1 = "" + bean.getSetting().getnValue1();
                }

                if(bean.getSetting().isValue2()) {
                    strVar2 = "" + bean.getSetting().getnValue2();
                }

                // The assignment is written when any of the three parts is non-empty, so a missing
                // part shows as a blank around the operator.
                if (strVar1.length() > 0 || strVar2.length() > 0 || strResVar.length() > 0) {
                    strResult += strResVar + " = " + strVar1 + " " + opStr + " " + strVar2;
                }

                strResult += "\n";
            }

            /*Contact switch*/
            else if (nType == 26) {
                // The ON/OFF state comes from isOnOff; the IR, magnetic, PIR and tilt sensors
                // below follow the same pattern.
                strResult += "    CONTACT_SW (INPUT_PORT "+bean.getSetting().getnPort()+") "+ (bean.getSetting().isOnOff()?"ON":"OFF") +"\n";
                strResult += "    {\n";
            }
            /*Color Sensor*/
            else if(nType == 40){
                int nPort = bean.getSetting().getnPort();
                int color = bean.getSetting().getnColor();
                String val = "";
                // This mapping differs from type 38: 0 is Red and 3 is Yellow, and an unknown code
                // writes an empty colour name.
                switch (color){
                    case 0:
                        val = "Red";
                        break;
                    case 1:
                        val = "Green";
                        break;
                    case 2:
                        val = "Blue";
                        break;
                    case 3:
                        val = "Yellow";
                        break;
                }
                strResult += "    New_Color_SENSOR (INPUT_PORT "+nPort+") "+val+"\n";
                strResult += "    {\n";
            }
            else if (nType == 28) {
                // delay in tenths of a second
                float fSecond = Float.parseFloat(bean.getSetting().getStrSecond1() + "." + bean.getSetting().getStrSecond2());
                // The cast truncates toward zero: "2" and "5" give 2.5, written as 25. Non-numeric
                // parts make parseFloat throw NumberFormatException, which escapes this method.
                strResult += "    RAND (INPUT_DELAY " + (int) (fSecond * 10.0F) + ") ON\n";
                strResult += "    {\n";
            }
            /*IR sensor*/
            else if(nType == 30){
                strResult += "    IR_SENSOR (INPUT_PORT "+bean.getSetting().getnPort()+") "+ (bean.getSetting().isOnOff()?"ON":"OFF") +"\n";
                strResult += "    {\n";
            }
            /*Magnetic sensor*/
            else if(nType == 32){
                strResult += "    Magnetic_SENSOR (INPUT_PORT "+bean.getSetting().getnPort()+") "+ (bean.getSetting().isOnOff()?"ON":"OFF") +"\n";
                strResult += "    {\n";
            }
            /*Pir Sensor*/
            else if(nType == 34){
                strResult += "    PIR_SENSOR (INPUT_PORT "+bean.getSetting().getnPort()+") "+ (bean.getSetting().isOnOff()?"ON":"OFF") +"\n";
                strResult += "    {\n";
            }
            /*Tilt Sensor*/
            else if(nType == 36){
                strResult += "    Tilt_SENSOR (INPUT_PORT "+bean.getSetting().getnPort()+") "+ (bean.getSetting().isOnOff()?"ON":"OFF") +"\n";
                strResult += "    {\n";
            }
        }

        return strResult;


    }
}
