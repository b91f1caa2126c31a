/*
 * Serializable record that keeps every setting group for a chip in one object: motor flags, speeds
 * and directions; LED port, color and on/off; a color list; buzzer ports and name; sensor
 * selections; variable text; loop count; a comparison flag; and remote-button flags. It has no
 * logic beyond field access, so no group depends on another, and each setter overwrites only its
 * own field with no range or null check. The RoboChipBean copy constructor passes the same
 * instance on, so edits here show in every chip that shares it.
 */
package kr.co.brinoto.apps.smartrogic.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class SettingBean implements Serializable {

    /**
     * Declared without private, so classes in this package can read or write it directly as well
     * as through getnOperator and setnOperator.
     */
    int nOperator = 0; // 연산값 위치

    // 모터 값 셋팅 ///////////////////////////
    private boolean isMotor1 = false; // 모터1 체크
    /**
     * The five motor flags start false and are independent; nothing here requires at least one to
     * be set or links them to the speed fields.
     */
    private boolean isMotor2 = false; // 모터2 체크
    private boolean isMotor3 = false; // 모터3 체크
    private boolean isMotor4 = false; // 모터4 체크
    private boolean isMotor5 = false; // 모터5 체크
    ///////////////////////////////////////////

    private int nSpeedDegree1 = 0; // 모터1 속도 값
    /**
     * Speeds default to 0 and are stored unvalidated, so any int, negative included, is kept as
     * given; there is one speed per motor flag, five in all.
     */
    private int nSpeedDegree2 = 0; // 모터2 속도 값
    private int nSpeedDegree3 = 0; // 모터3 속도 값
    private int nSpeedDegree4 = 0; // 모터4 속도 값
    private int nSpeedDegree5 = 0; // 모터5 속도 값

    /**
     * Direction flags default to true and exist only for motors 1 to 4; motor 5 has a flag and a
     * speed here but no direction field.
     */
    private boolean isForward1 = true; // 모터1 정방향 턱 체크
    private boolean isForward2 = true; // 모터2 정방향 턱 체크
    private boolean isForward3 = true; // 모터3 정방향 턱 체크
    private boolean isForward4 = true; // 모터4 정방향 턱 체크

    // LED 값 셋팅 ////////////////////////////
    private int nPort = 1; // Port 위치
    /**
     * nPort starts at 1 while nColor starts at 0, so a fresh bean already has a non-zero port.
     */
    private int nColor = 0; // Color 위치
    /**
     * Defaults to true, unlike the buzzer, sensor and remote flags, which all start false.
     */
    private boolean isOnOff = true; // ON, OFF 체크
    ///////////////////////////////////////////

    private ArrayList<Integer> arrayColorList = new ArrayList<>(Arrays.asList(
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0));

    // Buzzer 값 셋팅 /////////////////////////
    private boolean isPort1 = false; // Buzzer Port1 체크
    /**
     * Like the motor flags, the buzzer port flags are five independent booleans, all false by
     * default.
     */
    private boolean isPort2 = false; // Buzzer Port2 체크
    private boolean isPort3 = false; // Buzzer Port3 체크
    private boolean isPort4 = false; // Buzzer Port4 체크
    private boolean isPort5 = false; // Buzzer Port5 체크

    /**
     * Starts empty, not null; setStrName stores whatever reference it is given.
     */
    private String strName = ""; // Buzzer Name
    //////////////////////////////////////////

    // 센서 값 셋팅 ///////////////////////////
    private int nValue = 0; // Sensor 위치
    /**
     * The sensor group keeps one int position, two flags and two name/value pairs, all
     * independent; nothing here keeps a flag in step with a name or value.
     */
    private boolean isValue1 = false; // Sensor 체크1
    private boolean isValue2 = false; // Sensor 체크2

    /**
     * Names start as empty strings and values as 0, so an untouched sensor setting reads as an
     * empty name with value 0.
     */
    private String strName1 = ""; // Sensor Name1
    private int nValue1 = 0; // Sensor Value1
    private String strName2 = ""; // Sensor Name2
    private int nValue2 = 0; // Sensor Value2
    //////////////////////////////////////////

    // 변수 값 셋팅 ///////////////////////////
    private String strSaveTo = ""; // 변수명 입력
    private String strSecond1 = "0"; // 설정 값1
    private String strSecond2 = "1"; // 설정 값2
    //////////////////////////////////////////

    // Loop 값 셋팅 ///////////////////////////
    private int nLoop = 0; // Loop 설정 값
    //////////////////////////////////////////

    // If 값 셋팅 /////////////////////////////
    private boolean isCompare = false; // ==, != 체크
    //////////////////////////////////////////

    // 리모콘 값 셋팅 /////////////////////////
    private boolean isControl1 = false; // 리모콘 버튼 체크 1
    /**
     * Together with isControl1 above, eight numbered remote-button flags plus L1, R1, L2 and R2
     * make twelve independent booleans, all false by default.
     */
    private boolean isControl2 = false; // 리모콘 버튼 체크 2
    private boolean isControl3 = false; // 리모콘 버튼 체크 3
    private boolean isControl4 = false; // 리모콘 버튼 체크 4
    private boolean isControl5 = false; // 리모콘 버튼 체크 5
    private boolean isControl6 = false; // 리모콘 버튼 체크 6
    private boolean isControl7 = false; // 리모콘 버튼 체크 7
    private boolean isControl8 = false; // 리모콘 버튼 체크 8
    private boolean isControlL1 = false; // 리모콘 버튼 체크 L1
    private boolean isControlR1 = false; // 리모콘 버튼 체크 R1
    private boolean isControlL2 = false; // 리모콘 버튼 체크 L2
    private boolean isControlR2 = false; // 리모콘 버튼 체크 R2
    //////////////////////////////////////////

    public ArrayList<Integer> getArrayColorList() {
        // Returns the live list, not a copy, so a caller's changes alter this bean. By default it
        // holds 35 zeros in a resizable ArrayList built from Arrays.asList, so adding or removing
        // entries is allowed.
        return arrayColorList;
    }

    public String getStrName() {
        return strName;
    }

    public String getStrName1() {
        return strName1;
    }

    public String getStrName2() {
        return strName2;
    }

    public String getStrSaveTo() {
        return strSaveTo;
    }

    public String getStrSecond1() {
        return strSecond1;
    }

    public String getStrSecond2() {
        return strSecond2;
    }

    public int getnColor() {
        return nColor;
    }

    public int getnLoop() {
        return nLoop;
    }

    public int getnOperator() {
        return nOperator;
    }

    public int getnPort() {
        return nPort;
    }

    public int getnSpeedDegree1() {
        return nSpeedDegree1;
    }

    public int getnSpeedDegree2() {
        return nSpeedDegree2;
    }

    public int getnSpeedDegree3() {
        return nSpeedDegree3;
    }

    public int getnSpeedDegree4() {
        return nSpeedDegree4;
    }

    public int getnSpeedDegree5() {
        return nSpeedDegree5;
    }

    public int getnValue() {
        return nValue;
    }

    public int getnValue1() {
        return nValue1;
    }

    public int getnValue2() {
        return nValue2;
    }

    public boolean isCompare() {
        return isCompare;
    }

    public boolean isControl1() {
        return isControl1;
    }

    public boolean isControl2() {
        return isControl2;
    }

    public boolean isControl3() {
        return isControl3;
    }

    public boolean isControl4() {
        return isControl4;
    }

    public boolean isControl5() {
        return isControl5;
    }

    public boolean isControl6() {
        return isControl6;
    }

    public boolean isControl7() {
        return isControl7;
    }

    public boolean isControl8() {
        return isControl8;
    }

    public boolean isControlL1() {
        return isControlL1;
    }

    public boolean isControlL2() {
        return isControlL2;
    }

    public boolean isControlR1() {
        return isControlR1;
    }

    public boolean isControlR2() {
        return isControlR2;
    }

    /**
     * Returns true on a fresh bean, since all four direction flags default to true.
     */
    public boolean isForward1() {
        return isForward1;
    }

    public boolean isForward2() {
        return isForward2;
    }

    public boolean isForward3() {
        return isForward3;
    }

    public boolean isForward4() {
        return isForward4;
    }

    public boolean isMotor1() {
        return isMotor1;
    }

    public boolean isMotor2() {
        return isMotor2;
    }

    public boolean isMotor3() {
        return isMotor3;
    }

    public boolean isMotor4() {
        return isMotor4;
    }

    public boolean isMotor5() {
        return isMotor5;
    }

    public boolean isOnOff() {
        return isOnOff;
    }

    public boolean isPort1() {
        return isPort1;
    }

    public boolean isPort2() {
        return isPort2;
    }

    public boolean isPort3() {
        return isPort3;
    }

    public boolean isPort4() {
        return isPort4;
    }

    public boolean isPort5() {
        return isPort5;
    }

    public boolean isValue1() {
        return isValue1;
    }

    public boolean isValue2() {
        return isValue2;
    }

    public void setArrayColorList(ArrayList<Integer> list) {
        // Replaces the list reference outright with no copy or size check, so a list of any length
        // becomes the new value and stays shared with the caller.
        arrayColorList = list;
    }

    public void setCompare(boolean isEqualTo) {
        isCompare = isEqualTo;
    }

    public void setControl1(boolean isControl1) {
        this.isControl1 = isControl1;
    }

    public void setControl2(boolean isControl2) {
        this.isControl2 = isControl2;
    }

    public void setControl3(boolean isControl3) {
        this.isControl3 = isControl3;
    }

    public void setControl4(boolean isControl4) {
        this.isControl4 = isControl4;
    }

    public void setControl5(boolean isControl5) {
        this.isControl5 = isControl5;
    }

    public void setControl6(boolean isControl6) {
        this.isControl6 = isControl6;
    }

    public void setControl7(boolean isControl7) {
        this.isControl7 = isControl7;
    }

    public void setControl8(boolean isControl8) {
        this.isControl8 = isControl8;
    }

    public void setControlL1(boolean isControlL1) {
        this.isControlL1 = isControlL1;
    }

    public void setControlL2(boolean isControlL2) {
        this.isControlL2 = isControlL2;
    }

    public void setControlR1(boolean isControlR1) {
        this.isControlR1 = isControlR1;
    }

    public void setControlR2(boolean isControlR2) {
        this.isControlR2 = isControlR2;
    }

    public void setForward1(boolean isForward1) {
        this.isForward1 = isForward1;
    }

    public void setForward2(boolean isForward2) {
        this.isForward2 = isForward2;
    }

    public void setForward3(boolean isForward3) {
        this.isForward3 = isForward3;
    }

    public void setForward4(boolean isForward4) {
        this.isForward4 = isForward4;
    }

    public void setMotor1(boolean isMotor1) {
        this.isMotor1 = isMotor1;
    }

    public void setMotor2(boolean isMotor2) {
        this.isMotor2 = isMotor2;
    }

    public void setMotor3(boolean isMotor3) {
        this.isMotor3 = isMotor3;
    }

    public void setMotor4(boolean isMotor4) {
        this.isMotor4 = isMotor4;
    }

    /**
     * Clearing a motor flag leaves that motor's speed and direction untouched, so setting it again
     * brings back the earlier values.
     */
    public void setMotor5(boolean isMotor5) {
        this.isMotor5 = isMotor5;
    }

    public void setOnOff(boolean isOnOff) {
        this.isOnOff = isOnOff;
    }

    public void setPort1(boolean isPort1) {
        this.isPort1 = isPort1;
    }

    public void setPort2(boolean isPort2) {
        this.isPort2 = isPort2;
    }

    public void setPort3(boolean isPort3) {
        this.isPort3 = isPort3;
    }

    public void setPort4(boolean isPort4) {
        this.isPort4 = isPort4;
    }

    public void setPort5(boolean isPort5) {
        this.isPort5 = isPort5;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public void setStrName1(String strName1) {
        this.strName1 = strName1;
    }

    public void setStrName2(String strName2) {
        this.strName2 = strName2;
    }

    public void setStrSaveTo(String strSaveTo) {
        this.strSaveTo = strSaveTo;
    }

    /**
     * Takes the value as a String, so text that is not a number is stored unchanged; no conversion
     * happens here.
     */
    public void setStrSecond1(String strSecond1) {
        this.strSecond1 = strSecond1;
    }

    public void setStrSecond2(String strSecond2) {
        this.strSecond2 = strSecond2;
    }

    public void setValue1(boolean isValue1) {
        this.isValue1 = isValue1;
    }

    public void setValue2(boolean isValue2) {
        this.isValue2 = isValue2;
    }

    public void setnColor(int nColor) {
        this.nColor = nColor;
    }

    public void setnLoop(int nLoop) {
        this.nLoop = nLoop;
    }

    /**
     * Writes the package-visible field that same-package code can also assign directly, so this
     * setter is not the only way nOperator changes.
     */
    public void setnOperator(int nOperator) {
        this.nOperator = nOperator;
    }

    /**
     * No lower bound is enforced, so a port of 0 or below is kept even though the default is 1.
     */
    public void setnPort(int nPort) {
        this.nPort = nPort;
    }

    /**
     * Each speed setter overwrites one motor's speed only; setting a speed does not switch on the
     * matching motor flag.
     */
    public void setnSpeedDegree1(int nSpeedDegree1) {
        this.nSpeedDegree1 = nSpeedDegree1;
    }

    public void setnSpeedDegree2(int nSpeedDegree2) {
        this.nSpeedDegree2 = nSpeedDegree2;
    }

    public void setnSpeedDegree3(int nSpeedDegree3) {
        this.nSpeedDegree3 = nSpeedDegree3;
    }

    public void setnSpeedDegree4(int nSpeedDegree4) {
        this.nSpeedDegree4 = nSpeedDegree4;
    }

    public void setnSpeedDegree5(int nSpeedDegree5) {
        this.nSpeedDegree5 = nSpeedDegree5;
    }

    /**
     * Sets the single sensor position and leaves nValue1 and nValue2 unchanged.
     */
    public void setnValue(int nValue) {
        this.nValue = nValue;
    }

    public void setnValue1(int nValue1) {
        this.nValue1 = nValue1;
    }

    public void setnValue2(int nValue2) {
        this.nValue2 = nValue2;
    }
}
