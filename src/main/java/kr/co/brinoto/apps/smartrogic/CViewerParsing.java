/*
 * Turns an ordered list of program blocks into indented lines of C-like source text, with one list
 * entry per output line. roboChipParsing walks the blocks once and branches on each block's type.
 * It appends lines indented by depthCnt, which opening blocks raise and end blocks lower.
 * Remote-control blocks become switch statements: the first case of a switch pushes a depth size
 * onto rcDepthSize, and a case end sets flagRcEnd. A look-ahead at the next block then decides
 * whether to add another case, a default branch or the closing braces. Variable names collected
 * during the walk are inserted as declarations at variableIndex, after the function's opening
 * brace, once the last block has been handled.
 */
package kr.co.brinoto.apps.smartrogic;

import java.util.ArrayList;

import kr.co.brinoto.apps.smartrogic.bean.RoboChipBean;
import kr.co.brinoto.apps.smartrogic.bean.SettingBean;

/**
 * The walk state lives in fields: depthCnt, flagRcEnd, rcDepthSize and variableIndex keep their
 * values between calls to roboChipParsing, and only the output list and the local variable list
 * are rebuilt on each call.
 */
public class CViewerParsing {
    /**
     * One indentation unit of three spaces. setDepthSpace repeats it once per depth level, and
     * variable declarations always use exactly one unit.
     */
    private final String mSpace = "   ";
    /**
     * Ordered input blocks given at construction; when this is null, roboChipParsing returns null
     * instead of a list.
     */
    private ArrayList<RoboChipBean> chipsList;
    /**
     * Output lines, replaced with a fresh list at the start of each roboChipParsing call and
     * returned by that call.
     */
    private ArrayList<String> chipsStrParsingList;
    /**
     * Used only to read comparison operator strings from the app resources for while and if
     * blocks.
     */
    private MainActivity activity;
    /**
     * Stack with one entry per switch that is still open, each holding the size of the opening
     * case block's getArrayDepth list. The last entry is the innermost switch and is compared with
     * the next block's depth size to decide when that switch closes.
     */
    private ArrayList<Integer> rcDepthSize = new ArrayList<>();
    /**
     * Set by a case end block. It is cleared by the next RC start block once that block has
     * written its case label, by any non-RC block, and by the look-ahead when it closes the
     * switch. While true, an RC block adds a case to the open switch instead of opening a new one.
     */
    private boolean flagRcEnd = false;
    /**
     * Current indentation level in units of mSpace; opening braces and case labels raise it, and
     * closing braces and case ends lower it.
     */
    private int depthCnt = 0;
    /**
     * Index in the output list just after the function's opening brace, where the collected
     * variable declarations are inserted when the last block is reached.
     */
    private int variableIndex = 0;

    /**
     * Only stores the two references; the list itself is not copied, and nothing is parsed until
     * roboChipParsing is called.
     */
    public CViewerParsing(MainActivity activity, ArrayList<RoboChipBean> list) {
        this.chipsList = list;
        this.activity = activity;
    }

    /**
     * Prefixes strParsing with depth copies of mSpace. A depth of zero or less gives no indent;
     * for example, depth 2 with "{" gives six spaces followed by the brace.
     */
    private String setDepthSpace(int depth, String strParsing) {
        String result = "";

        for (int i = 0; i < depth; i++) {
            result += mSpace;
        }

        result += strParsing;

        return result;
    }

    /**
     * Runs the single pass and returns the output list. An empty block list gives an empty result,
     * with no header and no closing brace, because the header comes from a None block and all
     * closing lines are written while handling the last block.
     */
    public ArrayList<String> roboChipParsing() {
        if (this.chipsList == null)
            return null;

        this.chipsStrParsingList = new ArrayList<>();
        // Distinct variable names in first-seen order, filled by Variable blocks and written out
        // as declarations only at the last block.
        ArrayList<String> variables = new ArrayList<>();

        for (int i = 0; i < chipsList.size(); i ++) {
            RoboChipBean roboChip = chipsList.get(i);
            // Holds this block's parameters; each type branch below reads only the fields it
            // needs.
            SettingBean setting = roboChip.getSetting();

            // switch-case chips remember the depth of the switch they open
            if ((roboChip.getType() == Define.RoboChipTypeRemoteControl
                    || roboChip.getType() == Define.RoboChipTypeRemoteControl8
                    || roboChip.getType() == Define.RoboChipTypeBluetoothRC10
                    || roboChip.getType() == Define.RoboChipTypeBluetoothRC12
                    ) && flagRcEnd == false) {

                // Only the first case of a switch is pushed. After a case end, flagRcEnd is still
                // true, so the next case reuses the entry of the switch that is already open.
                rcDepthSize.add(roboChip.getArrayDepth().size());
            }

            // A block that is neither an RC start nor an RC end clears flagRcEnd. A case end
            // therefore carries over only to the block right after it, and only when that block
            // belongs to the same switch.
            if (roboChip.getType() == Define.RoboChipTypeRemoteControl
                    || roboChip.getType() == Define.RoboChipTypeRemoteControl8
                    || roboChip.getType() == Define.RoboChipTypeBluetoothRC10
                    || roboChip.getType() == Define.RoboChipTypeBluetoothRC12
                    || roboChip.getType() == Define.RoboChipTypeRemoteControlEND
                    || roboChip.getType() == Define.RoboChipTypeRemoteControl8END
                    || roboChip.getType() == Define.RoboChipTypeBluetoothRC10END
                    || roboChip.getType() == Define.RoboChipTypeBluetoothRC12END) {
            } else {
                flagRcEnd = false;
            }

            // A None block opens a function. The name main also writes the include line, the main
            // signature and a start call; any other name writes a void function header.
            if (roboChip.getType() == Define.RoboChipTypeNone) {
                if (roboChip.getName().equals("main")) {
                    this.chipsStrParsingList.add("#include \"schoolkits.h\"");
                    this.chipsStrParsingList.add("");
                    this.chipsStrParsingList.add("int main ( void )");
                    this.chipsStrParsingList.add("{");
                    this.depthCnt ++;
                    this.variableIndex = this.chipsStrParsingList.size();
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "start ( );"));
                } else {
                    this.chipsStrParsingList.add("void " + roboChip.getName() + " ( )");
                    this.chipsStrParsingList.add("{");
                    this.depthCnt ++;
                    // For other functions, declarations are inserted directly after the opening
                    // brace.
                    this.variableIndex = this.chipsStrParsingList.size();
                }
            } else if (roboChip.getType() == Define.RoboChipTypeFunction) {
                // A function-call block writes a call to the named function at the current depth.
                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, roboChip.getName() + " ( );"));
            } else if (roboChip.getType() == Define.RoboChipTypeDCMotor) {
                // Each selected motor writes one motor call. Motors 1 to 4 map to ports 0, 2, 4
                // and 6, and the direction is DIR_CW when that motor's forward flag is set,
                // otherwise DIR_CCW.
                String direction1 = "DIR_CW"; // Forward
                String direction2 = "DIR_CW";
                String direction3 = "DIR_CW";
                String direction4 = "DIR_CW";

                int cnt = 0;

                if (setting.isMotor1()) {
                    direction1 = (setting.isForward1() == true) ? "DIR_CW" : "DIR_CCW"; // Forward&Backward

                    // Example: motor 1 set forward at speed 50 gives motor ( 0, DIR_CW, 50 );.
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "motor ( " + 0 + ", " + direction1 + ", " + setting.getnSpeedDegree1() + " );"));

                    cnt ++;
                }

                if (setting.isMotor2()) {
                    direction2 = (setting.isForward2() == true) ? "DIR_CW" : "DIR_CCW";

                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "motor ( " + 2 + ", " + direction2 + ", " + setting.getnSpeedDegree2() + " );"));
                    cnt++;
                }
                if (setting.isMotor3()) {
                    direction3 = (setting.isForward3() == true) ? "DIR_CW" : "DIR_CCW";

                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "motor ( " + 4 + ", " + direction3 + ", " + setting.getnSpeedDegree3() + " );"));
                    cnt++;
                }
                if (setting.isMotor4()) {
                    direction4 = (setting.isForward4() == true) ? "DIR_CW" : "DIR_CCW";

                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "motor ( " + 6 + ", " + direction4 + ", " + setting.getnSpeedDegree4() + " );"));
                    cnt++;
                }

                // With no motor selected, a single call with parameter names in place of values is
                // written instead.
                if (cnt == 0) {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "motor ( port, dir, speed );"));
                }
            } else if (roboChip.getType() == Define.RoboChipTypeServo) {
                // Servos 1 to 5 each write their own servoN call with that servo's speed/degree
                // value; with none selected, the generic servo line is written.
                int cnt = 0;

                if (setting.isMotor1()) {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "servo1 ( " + setting.getnSpeedDegree1() + " );"));
                    cnt++;
                }
                if (setting.isMotor2()) {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "servo2 ( " + setting.getnSpeedDegree2() + " );"));
                    cnt++;
                }
                if (setting.isMotor3()) {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "servo3 ( " + setting.getnSpeedDegree3() + " );"));
                    cnt++;
                }
                if (setting.isMotor4()) {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "servo4 ( " + setting.getnSpeedDegree4() + " );"));
                    cnt++;
                }
                if (setting.isMotor5()) {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "servo5 ( " + setting.getnSpeedDegree5() + " );"));
                    cnt++;
                }

                if (cnt == 0) {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "servo ( position );"));
                }
            } else if (roboChip.getType() == Define.RoboChipTypeVoice) {
                // The port number follows OUT; for example, port 3 gives voice ( OUT3 );.
                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "voice ( OUT" + setting.getnPort() + " );"));
            } else if (roboChip.getType() == Define.RoboChipTypeDotMatrix) {
                // Dot matrix blocks produce only a commented-out line and read no settings.
                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "// DotMatrix ( );"));
            } else if (roboChip.getType() == Define.RoboChipTypeON) {
                // On and off blocks write one call per selected port, from 1 to 5 in order, and a
                // generic line when no port is selected.
                int cnt = 0;

                if (setting.isPort1()) {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "on ( OUT1 );"));
                    cnt++;
                }
                if (setting.isPort2()) {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "on ( OUT2 );"));
                    cnt++;
                }
                if (setting.isPort3()) {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "on ( OUT3 );"));
                    cnt++;
                }
                if (setting.isPort4()) {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "on ( OUT4 );"));
                    cnt++;
                }
                if (setting.isPort5()) {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "on ( OUT5 );"));
                    cnt++;
                }

                if (cnt == 0) {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "on ( port );"));
                }
            } else if (roboChip.getType() == Define.RoboChipTypeOFF) {
                int cnt = 0;

                if (setting.isPort1()) {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "off ( OUT1 );"));
                    cnt ++;
                }
                if (setting.isPort2()) {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "off ( OUT2 );"));
                    cnt ++;
                }
                if (setting.isPort3()) {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "off ( OUT3 );"));
                    cnt ++;
                }
                if (setting.isPort4()) {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "off ( OUT4 );"));
                    cnt ++;
                }
                if (setting.isPort5()) {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "off ( OUT5 );"));
                    cnt ++;
                }

                if (cnt == 0) {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "off ( port );"));
                }
            } else if (roboChip.getType() == Define.RoboChipTypeVariable) {
                // The setting value is read only when a name is present, so an unnamed block
                // writes x = value; whatever number it holds.
                String result = "x";
                String value1 = "value";

                if (setting.getStrName().length() > 0) {
                    result = setting.getStrName();
                    value1 = setting.getnValue() + "";
                }

                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, result + " = " + value1 + ";"));

                // The linear search keeps variables free of duplicates, so each name is declared
                // once even when several blocks assign it. The default x is recorded like any
                // other name.
                boolean flagAdd = false;

                for (int a = 0; a < variables.size(); a ++) {
                    if (variables.get(a).equals(result)) {
                        flagAdd = true;
                        break;
                    }
                }

                if (flagAdd == false) {
                    variables.add(result);
                }
            } else if (roboChip.getType() == Define.RoboChipTypeCalculate) {
                // Each operand is a literal when its value flag is set. Otherwise it is the
                // variable name, falling back to value1 or value2 when the name is empty.
                String value1 = "value1";
                String oper = "";
                String value2 = "value2";

                String result = "value";

                if (setting.isValue1() == true) {
                    value1 = setting.getnValue1() + "";
                } else {
                    if (setting.getStrName1().equals("") == false) {
                        value1 = setting.getStrName1();
                    }
                }

                // Operator codes 0 to 3 give +, -, * and /; any other code leaves oper empty, so
                // the line has two spaces between the operands.
                if (setting.getnOperator() == 0) {
                    oper = "+";
                } else if (setting.getnOperator() == 1) {
                    oper = "-";
                } else if (setting.getnOperator() == 2) {
                    oper = "*";
                } else if (setting.getnOperator() == 3) {
                    oper = "/";
                }

                if (setting.isValue2() == true) {
                    value2 = setting.getnValue2() + "";
                } else {
                    if (setting.getStrName2().equals("") == false) {
                        value2 = setting.getStrName2();
                    }
                }

                // The target defaults to value. Example: literal 3, operator 2, name a and save-to
                // b give b = 3 * a;. Only Variable blocks feed the declaration list, so names used
                // here are not declared by this block.
                if (setting.getStrSaveTo().length() > 0) {
                    result = setting.getStrSaveTo();
                }

                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, result + " = " + value1 + " " + oper + " " + value2 + ";"));
            } else if (roboChip.getType() == Define.RoboChipTypeDelay) {
                String second1 = "";
                String second2 = "";
                String second3 = "";

                // The delay text is built by joining strings, not by arithmetic. A first field of
                // "0" is dropped, then both fields and "00" are joined. For example, "2" and "3"
                // give delay ( 2300 );, and "0" and "5" give delay ( 500 );.
                second1 = setting.getStrSecond1();
                if (second1.equals("0"))
                    second1 = "";

                second2 = setting.getStrSecond2();

                second3 = second1 + second2 + "00";

                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "delay ( " + second3 + " );"));
            } else if (roboChip.getType() == Define.RoboChipTypeBreak) {
                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "break;"));
            } else if (roboChip.getType() == Define.RoboChipTypeLoop) {
                // A loop writes a for header with the loop count and opens a brace; the matching
                // LoopEnd block closes it.
                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "for ( int i = 0 ; i < " + setting.getnLoop() + " ; i++ )"));
                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "{"));
                this.depthCnt ++;
            } else if (roboChip.getType() == Define.RoboChipTypeWhile) {
                // oper_1 stays as the operator only for codes outside 0 to 6.
                String operString = activity.getResources().getString(R.string.oper_1);
                // The left operand is the literal value, including zero, or the variable name.
                String value1 = setting.isValue1() ? setting.getnValue1() + "" : setting.getStrName1();
                String value2 = setting.isValue2() ? setting.getnValue2() + "" : setting.getStrName2();

                // Code 0 writes the literal 1 where the operator goes, codes 1 to 5 read oper_2 to
                // oper_6 from resources, and code 6 writes !=. Example: literal 5, code 6 and name
                // n give while ( 5 != n ).
                if (setting.getnOperator() == 0) {
                    operString = "1";
                } else if (setting.getnOperator() == 1) {
                    operString = activity.getResources().getString(R.string.oper_2);
                } else if (setting.getnOperator() == 2) {
                    operString = activity.getResources().getString(R.string.oper_3);
                } else if (setting.getnOperator() == 3) {
                    operString = activity.getResources().getString(R.string.oper_4);
                } else if (setting.getnOperator() == 4) {
                    operString = activity.getResources().getString(R.string.oper_5);
                } else if (setting.getnOperator() == 5) {
                    operString = activity.getResources().getString(R.string.oper_6);
                } else if (setting.getnOperator() == 6) {
                    operString = "!=";
                }

                // An operand whose flag selects a name but whose name is empty appears as an empty
                // string here.
                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "while ( " + value1 + " " + operString + " " + value2 + " )"));
                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "{"));
                this.depthCnt ++;
            } else if (roboChip.getType() == Define.RoboChipTypeWhileEnd
                    || roboChip.getType() == Define.RoboChipTypeLoopEnd
                    || roboChip.getType() == Define.RoboChipTypeIFElseEND
                    || roboChip.getType() == Define.RoboChipTypeContactSWEND
                    || roboChip.getType() == Define.RoboChipTypeIRSensorEND
                    || roboChip.getType() == Define.RoboChipTypeMagneticEND
                    || roboChip.getType() == Define.RoboChipTypePIRSensorEND
                    || roboChip.getType() == Define.RoboChipTypeTiltSensorEND) {
                // block end
                this.depthCnt --;
                // Decrementing first puts the closing brace at the same indent as its opening
                // line. RandEND and ColorSensorEND are not in this list, so they write nothing and
                // leave depth unchanged, matching Rand and ColorSensor, which open no brace.
                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "}"));
            } else if (roboChip.getType() == Define.RoboChipTypeIFElse) {
                String oper = "";

                // Without comparison, the condition tests input port nPort. With comparison,
                // operator codes 0 to 5 read oper_2 to oper_7, one step shifted from the while
                // mapping, and any other code keeps oper_2.
                if (setting.isCompare() == false) {
                    oper = "if ( IN" + setting.getnPort() + " )";
                } else {
                    oper = activity.getResources().getString(R.string.oper_2);
                    String value1 = setting.isValue1() ? setting.getnValue1() + "" : setting.getStrName1();
                    String value2 = setting.isValue2() ? setting.getnValue2() + "" : setting.getStrName2();

                    if (setting.getnOperator() == 0) {
                        oper = activity.getResources().getString(R.string.oper_2);
                    } else if (setting.getnOperator() == 1) {
                        oper = activity.getResources().getString(R.string.oper_3);
                    } else if (setting.getnOperator() == 2) {
                        oper = activity.getResources().getString(R.string.oper_4);
                    } else if (setting.getnOperator() == 3) {
                        oper = activity.getResources().getString(R.string.oper_5);
                    } else if (setting.getnOperator() == 4) {
                        oper = activity.getResources().getString(R.string.oper_6);
                    } else if (setting.getnOperator() == 5) {
                        oper = activity.getResources().getString(R.string.oper_7);
                    }

                    // The line is assembled after the operator is resolved, replacing the
                    // placeholder that oper held.
                    oper ="if ( " + value1 + " " + oper + " " + value2 + " )";
                }

                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, oper));
                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "{"));
                // Depth rises so the branch body is indented; the matching ELSE or END block
                // lowers it again.
                this.depthCnt ++;
            } else if (roboChip.getType() == Define.RoboChipTypeIFElseELSE) {
                // Else closes the if branch at the outer depth, writes else and reopens a brace,
                // so depth ends where it started.
                this.depthCnt --;
                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "}"));
                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "else"));
                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "{"));
                this.depthCnt ++;
            } else if (roboChip.getType() == Define.RoboChipTypeRemoteControlEND
                    || roboChip.getType() == Define.RoboChipTypeRemoteControl8END
                    || roboChip.getType() == Define.RoboChipTypeBluetoothRC12END
                    || roboChip.getType() == Define.RoboChipTypeBluetoothRC10END) {
                // end of a case
                flagRcEnd = true;
                // Dropping one level puts break; at the case label's indent. The switch stays
                // open, and the look-ahead below decides whether another case, a default or the
                // closing brace follows.
                this.depthCnt --;
                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "break;"));
            } else if (roboChip.getType() == Define.RoboChipTypeContactSW) {
                // Each sensor block writes if ( INn ) when isOnOff is true and if ( !INn )
                // otherwise, adds a trailing comment naming the sensor, then opens a brace.
                // Example: port 2 with isOnOff false gives if ( !IN2 ) // Contact S/W.
                String cond = "if ( IN" + setting.getnPort() + " )";

                if (setting.isOnOff() == false)
                    cond = "if ( !IN" + setting.getnPort() + " )";

                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, cond + " // Contact S/W"));
                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "{"));
                this.depthCnt ++;
            } else if (roboChip.getType() == Define.RoboChipTypeRand) {
                // Rand and color blocks write only commented-out lines and do not change depth.
                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "// rand ( );"));
            } else if (roboChip.getType() == Define.RoboChipTypeIRSensor) {
                String cond = "if ( IN" + setting.getnPort() + " )";

                if (setting.isOnOff() == false)
                    cond = "if ( !IN" + setting.getnPort() + " )";

                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, cond + " // IR Sensor"));
                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "{"));
                this.depthCnt ++;
            } else if (roboChip.getType() == Define.RoboChipTypeMagnetic) {
                String cond = "if ( IN" + setting.getnPort() + " )";

                if (setting.isOnOff() == false)
                    cond = "if ( !IN" + setting.getnPort() + " )";

                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, cond + " // Magnetic Sensor"));
                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "{"));
                this.depthCnt ++;

            } else if (roboChip.getType() == Define.RoboChipTypePIRSensor) {
                String cond = "if ( IN" + setting.getnPort() + " )";

                if (setting.isOnOff() == false)
                    cond = "if ( !IN" + setting.getnPort() + " )";

                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, cond + " // PIR Sensor"));
                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "{"));
                this.depthCnt ++;

            } else if (roboChip.getType() == Define.RoboChipTypeColorSensor) {

                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "// color ( );"));

            } else if (roboChip.getType() == Define.RoboChipTypeTiltSensor) {
                String cond = "if ( IN" + setting.getnPort() + " )";

                if (setting.isOnOff() == false) {
                    cond = "if ( !IN" + setting.getnPort() + " )";
                }

                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, cond + " // Tilt Sensor"));
                this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "{"));
                this.depthCnt ++;
            } else if (roboChip.getType() == Define.RoboChipTypeRemoteControl) {
                // Selected buttons are joined with " & " in button order, so buttons 1 and 3 give
                // REMOCON1 & REMOCON3. With none selected, the label stays remocon.
                int cnt = 0;
                String caseString = "remocon";

                if (setting.isControl1()) {
                    caseString = "REMOCON1";
                    cnt++;
                }
                if (setting.isControl2()) {
                    caseString = (cnt == 0) ? "REMOCON2" : caseString + " & REMOCON2";
                    cnt++;
                }
                if (setting.isControl3()) {
                    caseString = (cnt == 0) ? "REMOCON3" : caseString + " & REMOCON3";
                    cnt++;
                }
                if (setting.isControl4()) {
                    caseString = (cnt == 0) ? "REMOCON4" : caseString + " & REMOCON4";
                    cnt++;
                }
                if (setting.isControl5()) {
                    caseString = (cnt == 0) ? "REMOCON5" : caseString + " & REMOCON5";
                    cnt++;
                }

                if (cnt == 0) {
                    caseString = "remocon";
                }

                // After a case end the switch is already open, so only a case label is added;
                // otherwise a new switch on REMOCON opens first. Example at depth 1: switch and {
                // at depth 1, the case label at depth 2, and the case body at depth 3.
                if (flagRcEnd == true) {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "case " + caseString + " : // IR 5"));
                    this.depthCnt ++;
                } else {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "switch ( REMOCON )"));
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "{"));
                    this.depthCnt ++;
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "case " + caseString + " : // IR 5"));
                    this.depthCnt ++;
                }

                // Clearing the flag here means only a later case end lets the next RC block join
                // this switch as another case.
                flagRcEnd = false;
            } else if (roboChip.getType() == Define.RoboChipTypeRemoteControl8) {
                // Eight-button remote: the same joining and switch/case logic as the five-button
                // one, tagged IR 8.
                int cnt = 0;
                String caseString = "remocon";

                if (setting.isControl1()) {
                    caseString = "REMOCON1";
                    cnt++;
                }
                if (setting.isControl2()) {
                    caseString = (cnt == 0) ? "REMOCON2" : caseString + " & REMOCON2";
                    cnt++;
                }
                if (setting.isControl3()) {
                    caseString = (cnt == 0) ? "REMOCON3" : caseString + " & REMOCON3";
                    cnt++;
                }
                if (setting.isControl4()) {
                    caseString = (cnt == 0) ? "REMOCON4" : caseString + " & REMOCON4";
                    cnt++;
                }
                if (setting.isControl5()) {
                    caseString = (cnt == 0) ? "REMOCON5" : caseString + " & REMOCON5";
                    cnt++;
                }
                if (setting.isControl6()) {
                    caseString = (cnt == 0) ? "REMOCON6" : caseString + " & REMOCON6";
                    cnt++;
                }
                if (setting.isControl7()) {
                    caseString = (cnt == 0) ? "REMOCON7" : caseString + " & REMOCON7";
                    cnt++;
                }
                if (setting.isControl8()) {
                    caseString = (cnt == 0) ? "REMOCON8" : caseString + " & REMOCON8";
                    cnt++;
                }

                if (cnt == 0) {
                    caseString = "remocon";
                }

                if (flagRcEnd == true) {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "case " + caseString + " : // IR 8"));
                    this.depthCnt ++;
                } else {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "switch ( REMOCON )"));
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "{"));
                    this.depthCnt ++;
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "case " + caseString + " : // IR 8"));
                    this.depthCnt ++;
                }

                flagRcEnd = false;
            } else if (roboChip.getType() == Define.RoboChipTypeBluetoothRC10) {
                // The ten-button controller uses PS2 labels for buttons 1 to 8 plus L1 and R1,
                // with the same case logic, tagged BT 10.
                int cnt = 0;
                String caseString = "remocon";

                if (setting.isControl1()) {
                    caseString = "PS2_L_FF";
                    cnt++;
                }
                if (setting.isControl2()) {
                    caseString = (cnt == 0) ? "PS2_L_BB" : caseString + " & PS2_L_BB";
                    cnt++;
                }
                if (setting.isControl3()) {
                    caseString = (cnt == 0) ? "PS2_L_LL" : caseString + " & PS2_L_LL";
                    cnt++;
                }
                if (setting.isControl4()) {
                    caseString = (cnt == 0) ? "PS2_L_RR" : caseString + " & PS2_L_RR";
                    cnt++;
                }
                if (setting.isControl5()) {
                    caseString = (cnt == 0) ? "PS2_R_FF" : caseString + " & PS2_R_FF";
                    cnt++;
                }
                if (setting.isControl6()) {
                    caseString = (cnt == 0) ? "PS2_R_BB" : caseString + " & PS2_R_BB";
                    cnt++;
                }
                if (setting.isControl7()) {
                    caseString = (cnt == 0) ? "PS2_R_LL" : caseString + " & PS2_R_LL";
                    cnt++;
                }
                if (setting.isControl8()) {
                    caseString = (cnt == 0) ? "PS2_R_RR" : caseString + " & PS2_R_RR";
                    cnt++;
                }
                if (setting.isControlL1()) {
                    caseString = (cnt == 0) ? "PS2_L_1" : caseString + " & PS2_L_1";
                    cnt++;
                }
                if (setting.isControlR1()) {
                    caseString = (cnt == 0) ? "PS2_R_1" : caseString + " & PS2_R_1";
                    cnt++;
                }

                if (cnt == 0) {
                    caseString = "remocon";
                }

                if (flagRcEnd == true) {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "case " + caseString + " : // BT 10"));
                    this.depthCnt ++;
                } else {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "switch ( REMOCON )"));
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "{"));
                    this.depthCnt ++;
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "case " + caseString + " : // BT 10"));
                    this.depthCnt ++;
                }

                flagRcEnd = false;
            } else if (roboChip.getType() == Define.RoboChipTypeBluetoothRC12) {
                // The twelve-button controller adds L2 and R2 to the ten-button labels, tagged BT
                // 12.
                int cnt = 0;
                String caseString = "remocon";

                if (setting.isControl1()) {
                    caseString = "PS2_L_FF";
                    cnt++;
                }
                if (setting.isControl2()) {
                    caseString = (cnt == 0) ? "PS2_L_BB" : caseString + " & PS2_L_BB";
                    cnt++;
                }
                if (setting.isControl3()) {
                    caseString = (cnt == 0) ? "PS2_L_LL" : caseString + " & PS2_L_LL";
                    cnt++;
                }
                if (setting.isControl4()) {
                    caseString = (cnt == 0) ? "PS2_L_RR" : caseString + " & PS2_L_RR";
                    cnt++;
                }
                if (setting.isControl5()) {
                    caseString = (cnt == 0) ? "PS2_R_FF" : caseString + " & PS2_R_FF";
                    cnt++;
                }
                if (setting.isControl6()) {
                    caseString = (cnt == 0) ? "PS2_R_BB" : caseString + " & PS2_R_BB";
                    cnt++;
                }
                if (setting.isControl7()) {
                    caseString = (cnt == 0) ? "PS2_R_LL" : caseString + " & PS2_R_LL";
                    cnt++;
                }
                if (setting.isControl8()) {
                    caseString = (cnt == 0) ? "PS2_R_RR" : caseString + " & PS2_R_RR";
                    cnt++;
                }
                if (setting.isControlL1()) {
                    caseString = (cnt == 0) ? "PS2_L_1" : caseString + " & PS2_L_1";
                    cnt++;
                }
                if (setting.isControlR1()) {
                    caseString = (cnt == 0) ? "PS2_R_1" : caseString + " & PS2_R_1";
                    cnt++;
                }
                if (setting.isControlL2()) {
                    caseString = (cnt == 0) ? "PS2_L_2" : caseString + " & PS2_L_2";
                    cnt++;
                }
                if (setting.isControlR2()) {
                    caseString = (cnt == 0) ? "PS2_R_2" : caseString + " & PS2_R_2";
                    cnt++;
                }

                if (cnt == 0) {
                    caseString = "remocon";
                }

                if (flagRcEnd == true) {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "case " + caseString + " : // BT 12"));
                    this.depthCnt ++;
                } else {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "switch ( REMOCON )"));
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "{"));
                    this.depthCnt ++;
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "case " + caseString + " : // BT 12"));
                    this.depthCnt ++;
                }

                flagRcEnd = false;
            }

            // Closing a switch depends on how deep the following block sits, so the decision is
            // made here by looking one block ahead.
            if (i + 1 < this.chipsList.size()) {
                RoboChipBean nextChip = this.chipsList.get(i + 1);

                if (flagRcEnd) {
                    // An RC start block following a case end needs nothing here, because that
                    // block writes its own case label.
                    if (nextChip.getType() == Define.RoboChipTypeRemoteControl
                            || nextChip.getType() == Define.RoboChipTypeRemoteControl8
                            || nextChip.getType() == Define.RoboChipTypeBluetoothRC10
                            || nextChip.getType() == Define.RoboChipTypeBluetoothRC12) {

                    } else if (this.rcDepthSize.get(this.rcDepthSize.size() - 1) != nextChip.getArrayDepth().size()) {
                        // When the next block is shallower than the innermost switch, that switch
                        // ends: default and break are written at case level, the brace closes, and
                        // the entry is popped. Example: after a case end at depth 2, this writes
                        // default : and break; at depth 2, then } at depth 1.
                        if (this.rcDepthSize.get(this.rcDepthSize.size() - 1) > nextChip.getArrayDepth().size()) {
                            this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "default :"));
                            this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "break;"));

                            this.depthCnt --;
                            this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "}"));

                            this.rcDepthSize.remove(this.rcDepthSize.size() - 1);

                            flagRcEnd = false;
                        }
                        // If the next block is itself an end block, any further switches deeper
                        // than it are also closed before that block writes its own brace.
                        if (nextChip.getType() == Define.RoboChipTypeWhileEnd
                                || nextChip.getType() == Define.RoboChipTypeIFElseELSE
                                || nextChip.getType() == Define.RoboChipTypeIFElseEND
                                || nextChip.getType() == Define.RoboChipTypeLoopEnd
                                || nextChip.getType() == Define.RoboChipTypeRemoteControlEND
                                || nextChip.getType() == Define.RoboChipTypeRemoteControl8END
                                || nextChip.getType() == Define.RoboChipTypeBluetoothRC10END
                                || nextChip.getType() == Define.RoboChipTypeBluetoothRC12END
                                || nextChip.getType() == Define.RoboChipTypeContactSWEND
                                || nextChip.getType() == Define.RoboChipTypeRandEND
                                || nextChip.getType() == Define.RoboChipTypeIRSensorEND
                                || nextChip.getType() == Define.RoboChipTypeMagneticEND
                                || nextChip.getType() == Define.RoboChipTypePIRSensorEND
                                || nextChip.getType() == Define.RoboChipTypeTiltSensorEND
                                || nextChip.getType() == Define.RoboChipTypeColorSensorEND) {
                            // Checks for an empty stack, since the step above may have just popped
                            // the only entry.
                            if (this.rcDepthSize.size() > 0) {
                                if (this.rcDepthSize.get(this.rcDepthSize.size() - 1) != nextChip.getArrayDepth().size()) {
                                    // Walks the stack from the innermost entry outward. Each entry
                                    // larger than the next block's depth size writes break; one
                                    // level down and } a further level down.
                                    for (int j = this.rcDepthSize.size() - 1; j >= 0; j--) {
                                        if (this.rcDepthSize.get(j) > nextChip.getArrayDepth().size()) {
                                            this.depthCnt --;
                                            this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "break;"));

                                            this.depthCnt --;
                                            this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "}"));

                                            this.rcDepthSize.remove(this.rcDepthSize.size() - 1);
                                        }
                                    }

                                    flagRcEnd = false;
                                }
                            }
                        }
                    } else if (nextChip.getType() == Define.RoboChipTypeRemoteControlEND
                            || nextChip.getType() == Define.RoboChipTypeRemoteControl8END
                            || nextChip.getType() == Define.RoboChipTypeBluetoothRC10END
                            || nextChip.getType() == Define.RoboChipTypeBluetoothRC12END) {
                    } else {
                        // A non-RC block at the same depth right after a case end becomes the body
                        // of a default branch. Depth rises once, and the break/brace pair below or
                        // at the last block closes it.
                        this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "default :"));
                        this.depthCnt ++;
                    }
                } else {
                    // Outside a case end, switches whose stored depth size exceeds the next
                    // block's close here, two levels each: break; for the case or default body,
                    // then the switch brace.
                    if (this.rcDepthSize.size() > 0) {
                        if (this.rcDepthSize.get(this.rcDepthSize.size() - 1) != nextChip.getArrayDepth().size()) {
                            for (int j = this.rcDepthSize.size() - 1; j >= 0; j--) {
                                if (this.rcDepthSize.get(j) > nextChip.getArrayDepth().size()) {
                                    this.depthCnt --;
                                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "break;"));

                                    this.depthCnt --;
                                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "}"));

                                    this.rcDepthSize.remove(this.rcDepthSize.size() - 1);
                                }
                            }
                        }
                    }
                }
            }

            // All finishing work runs while handling the last block, so it sees the final depth
            // and stack.
            if (i == chipsList.size() - 1) {
                for (int j = 0; j < variables.size(); j ++) {
                    // Declarations are inserted rather than appended, each at one indentation
                    // unit, and the j offset keeps them in first-seen order. Example:
                    // variableIndex 4 with x and y puts char x = 0; at 4 and char y = 0; at 5,
                    // pushing later lines down.
                    this.chipsStrParsingList.add(variableIndex + j, mSpace + "char " + variables.get(j) + " = 0;");
                }

                // A switch whose last case has just ended gets its default and closing brace here,
                // because no next block exists to trigger the look-ahead.
                if (flagRcEnd) {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "default :"));
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "break;"));

                    this.depthCnt --;
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "}"));

                    // Popping the switch just closed stops the loop below from closing it a second
                    // time.
                    this.rcDepthSize.remove(this.rcDepthSize.size() - 1);
                }

                // Each remaining open switch is inside a case or default body and is closed
                // innermost first, with break; and a brace.
                if (this.rcDepthSize.size() > 0) {
                    for (int j = this.rcDepthSize.size() - 1; j >= 0; j --) {
                        this.depthCnt --;
                        this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "break;"));

                        this.depthCnt --;
                        this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "}"));

                        this.rcDepthSize.remove(this.rcDepthSize.size() - 1);
                    }
                }

                // main is recognised from the first block's name and gets end and return lines
                // before the unindented closing brace; other functions get only the brace.
                if (this.chipsList.get(0).getName().equals("main")) {
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "end ( );"));
                    this.chipsStrParsingList.add(setDepthSpace(this.depthCnt, "return 0;"));
                }
                this.chipsStrParsingList.add("}");
            }
        }

        // Returns the list held in chipsStrParsingList; a later call assigns a new list to that
        // field and leaves this one as it is.
        return this.chipsStrParsingList;
    }
}
