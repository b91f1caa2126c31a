package kr.co.brinoto.apps.smartrogic;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import kr.co.brinoto.apps.smartrogic.bean.RoboChipBean;
import kr.co.brinoto.apps.smartrogic.bean.SettingBean;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
  /**
   * Names from VAR tokens, each kept once. makeArrayFromChips only adds to it, so names stay
   * across calls.
   */
  ArrayList<String> arrayLoadVariableNames = new ArrayList<>();

  private String PATH_TO_SAVE = "";

  /**
   * Turns a token list into blocks. Each keyword is followed by its operands, and a branch reads
   * them by moving i, leaving it on the last token it used. Opening blocks push their type onto
   * arrayImage, and each "}" pops one and adds the matching end block. A malformed number throws
   * NumberFormatException, and a list that ends inside a block throws IndexOutOfBoundsException.
   */
  private ArrayList<RoboChipBean> makeArrayFromChips(ArrayList<String> arrayLoadData) {
    ArrayList<RoboChipBean> arrayBlockList = new ArrayList<>();
    RoboChipBean roboChipBean;
    // types of the currently open blocks, closed again by "}"
    ArrayList<Integer> arrayImage = new ArrayList<>();

    int i = 0;
    while (i < arrayLoadData.size()) {
      String stringData = arrayLoadData.get(i);

      // Keywords compare case-insensitively; operand words such as "ON" and "}" are compared
      // exactly in several branches.
      if (stringData.toUpperCase().equals("CALL")) {
        // The name is the next token, and i += 1 leaves i on it.
        String stringPath = arrayLoadData.get(i + 1);
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(0);
        roboChipBean.setName(stringPath);
        arrayBlockList.add(roboChipBean);
        i += 1;
      } else if (stringData.toUpperCase().equals("DIRECTION")) {
        int intSpeed = 0;
        boolean isMotor, isForward;
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(1);
        roboChipBean.setName("DC Motor");
        SettingBean settingBean = new SettingBean();
        // Four motor groups. An active one is four tokens: "ON", a skipped token, a direction ("F"
        // is forward) and a speed. An inactive one is any single other token and gets forward at
        // speed 15.
        for (int j = 0; j < 4; j++) {
          i++;
          isMotor = false;
          isForward = true;
          if (arrayLoadData.get(i).toUpperCase().equals("ON")) {
            isMotor = true;
            i += 2;
            isForward = arrayLoadData.get(i).toUpperCase().equals("F");
            i += 1;
            intSpeed = Integer.parseInt(arrayLoadData.get(i));
          }
          if (j == 0) {
            settingBean.setMotor1(isMotor);
            settingBean.setForward1(isForward);
            if (isMotor) settingBean.setnSpeedDegree1(intSpeed);
            else settingBean.setnSpeedDegree1(15);
          } else if (j == 1) {
            settingBean.setMotor2(isMotor);
            settingBean.setForward2(isForward);
            if (isMotor) settingBean.setnSpeedDegree2(intSpeed);
            else settingBean.setnSpeedDegree2(15);
          } else if (j == 2) {
            settingBean.setMotor3(isMotor);
            settingBean.setForward3(isForward);
            if (isMotor) settingBean.setnSpeedDegree3(intSpeed);
            else settingBean.setnSpeedDegree3(15);
          } else if (j == 3) {
            settingBean.setMotor4(isMotor);
            settingBean.setForward4(isForward);
            if (isMotor) settingBean.setnSpeedDegree4(intSpeed);
            else settingBean.setnSpeedDegree4(15);
          }
        }
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("SERVO")) {
        int intDegree;
        boolean isMotor;
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(2);
        roboChipBean.setName("Servo");
        SettingBean settingBean = new SettingBean();
        // Five servo groups. An active one is "ON", a skipped token and a degree. Any single other
        // token leaves the servo off at degree 0.
        for (int j = 0; j < 5; j++) {
          i++;
          isMotor = false;
          intDegree = 0;
          if (arrayLoadData.get(i).toUpperCase().equals("ON")) {
            isMotor = true;
            i += 2;
            intDegree = Integer.parseInt(arrayLoadData.get(i));
          }
          if (j == 0) {
            settingBean.setMotor1(isMotor);
            settingBean.setnSpeedDegree1(intDegree);
          } else if (j == 1) {
            settingBean.setMotor2(isMotor);
            settingBean.setnSpeedDegree2(intDegree);
          } else if (j == 2) {
            settingBean.setMotor3(isMotor);
            settingBean.setnSpeedDegree3(intDegree);
          } else if (j == 3) {
            settingBean.setMotor4(isMotor);
            settingBean.setnSpeedDegree4(intDegree);
          } else if (j == 4) {
            settingBean.setMotor5(isMotor);
            settingBean.setnSpeedDegree5(intDegree);
          }
        }
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
        // Skips the three tokens that follow the fifth group.
        i += 3;
      } else if (stringData.toUpperCase().equals("VOICE")) {
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(3);
        roboChipBean.setName("Voice");
        i += 1;
        String stringName = arrayLoadData.get(i);
        SettingBean settingBean = new SettingBean();
        // The token after VOICE is read as a port number.
        settingBean.setnPort(Integer.parseInt(stringName));
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("LED_MATRIX")) {
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(4);
        roboChipBean.setName("Dot Matrix");
        i++;
        String stringPort = arrayLoadData.get(i);
        SettingBean settingBean = new SettingBean();
        settingBean.setnPort(Integer.parseInt(stringPort));
        settingBean.setnColor(1);
        ArrayList<Integer> arrayColor = new ArrayList<>();
        i += 2;
        // The first value is five tokens after the port. Each later value sits three tokens after
        // the previous one, and reading goes on while the token right after a value is
        // "FONT_DATA".
        do {
          i = i + 3;            // move next
          arrayColor.add(Integer.parseInt(arrayLoadData.get(i)));
        } while (arrayLoadData.get(i + 1).toUpperCase().equals("FONT_DATA"));
        // 35 cells, five per step of j and seven steps. They all stay 0 unless exactly ten values
        // were read.
        ArrayList<Integer> arrayNew = new ArrayList<>(Arrays.asList(0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0));
        if (arrayColor.size() == 10) {
          for (int k = 0; k < 5; k++) {
            for (int j = 0; j < 7; j++) {
              // k moves one cell and j moves five, so index = k + j * 5. Cell value comes from bit
              // j of arrayColor[k] and arrayColor[k + 5]: first only gives 1, second only gives 2,
              // both give 3, neither gives 0. Example: arrayColor[0] = 5 and arrayColor[5] = 4
              // give cell 0 = 1 and cell 10 = 3.
              int nIndex = k + j * 5;
              int old1, old2, nOld, nNew = 0;
              old1 = arrayColor.get(k);
              old2 = arrayColor.get(k + 5);
              nOld = (1 << j);
              if ((old1 & nOld) == nOld && (old2 & nOld) == nOld) nNew = 3;
              else if ((old2 & nOld) == nOld) nNew = 2;
              else if ((old1 & nOld) == nOld) nNew = 1;
              else {
                arrayNew.set(nIndex, 0);
                continue;
              }
              arrayNew.set(nIndex, nNew);
            }
          }
        }
        settingBean.setArrayColorList(arrayNew);
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("PORT_ON") || stringData.toUpperCase().equals("PORT_OFF")) {
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(6);
        roboChipBean.setName("OFF");
        if (stringData.toUpperCase().equals("PORT_ON")) {
          roboChipBean.setType(5);
          roboChipBean.setName("ON");
        }
        boolean isOne = false, isTwo = false, isThree = false, isFour = false, isFive = false;
        while (true) {
          i++;
          String stringNum = arrayLoadData.get(i);
          // Port numbers are read until a non-numeric token, and the step back leaves that token
          // for the next pass. Numbers other than 1 to 5 are ignored. A non-numeric token must
          // follow, or reading runs past the end of the list.
          if (isNumeric(stringNum)) {
            int n = Integer.parseInt(stringNum);
            if (n == 1) isOne = true;
            else if (n == 2) isTwo = true;
            else if (n == 3) isThree = true;
            else if (n == 4) isFour = true;
            else if (n == 5) isFive = true;
          } else {
            i -= 1;
            break;
          }
        }
        SettingBean settingBean = new SettingBean();
        settingBean.setPort1(isOne);
        settingBean.setPort2(isTwo);
        settingBean.setPort3(isThree);
        settingBean.setPort4(isFour);
        settingBean.setPort5(isFive);
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("VAR")) {
        String stringName = "";
        int intValue = 0;

        roboChipBean = new RoboChipBean();
        roboChipBean.setType(7);
        roboChipBean.setName("Variable");
        i += 1;
        String stringVariable = arrayLoadData.get(i);
        // the token is neither a variable name nor "="
        if (stringVariable.equals("}")
            || (stringVariable.length() > 2 && !isNumeric(stringVariable))
            || stringVariable.equals("ON")) {
          // Step back so this token is handled as the next keyword. The block keeps an empty name
          // and value 0.
          i -= 1;
        } else {
          // When the token is "=", the step back makes i += 2 land on the value in both "name =
          // value" and "= value".
          if (!stringVariable.equals("=")) stringName = stringVariable;
          else i -= 1;
          boolean bExist = false;
          if (stringName.length() > 0) {
            // A name already in arrayLoadVariableNames is not added again, including names from
            // earlier calls.
            for (String s : arrayLoadVariableNames) {
              if (s.equals(stringName)) {
                bExist = true;
                break;
              }
            }
            if (!bExist) arrayLoadVariableNames.add(stringName);
          }
          i += 2;
          String stringValue = arrayLoadData.get(i);
          intValue = Integer.parseInt(stringValue);
        }
        SettingBean settingBean = new SettingBean();
        settingBean.setStrName(stringName);
        settingBean.setnValue(intValue);
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("CALCULATE")) {
        i += 1;
        String stringName = arrayLoadData.get(i);
        // Same test as VAR. "}", "ON" or a non-numeric word longer than two characters is the next
        // keyword, not an operand.
        if (!stringName.equals("}")
            && (stringName.length() <= 2 || isNumeric(stringName))
            && !stringName.equals("ON")) {
          roboChipBean = new RoboChipBean();
          roboChipBean.setType(8);
          roboChipBean.setName("Calculate");
          // With "=" as the first token there is no target. Stepping back puts i on the keyword,
          // so "=" is found at i + 1 just as in the named form.
          if (stringName.equals("=")) {
            i -= 1;
            stringName = "";
          }
          int nIndex = i + 1;
          String stringNext = arrayLoadData.get(nIndex);
          // Normally i + 1 is "=" and the next read lands past it. If the target is followed
          // directly by an operator, stepping back makes that read land on the operator and leaves
          // the first operand empty. Example: "a + 3" gives target "a", operator "+" and second
          // operand "3".
          if (stringNext.equals("+") || stringNext.equals("-") || stringNext.equals("*") || stringNext.equals("/")) {
            nIndex -= 1;
          }
          nIndex += 1;
          String stringOperator = arrayLoadData.get(nIndex);
          String stringValue1;
          // first operand present: the operator follows it
          if (!stringOperator.equals("+") && !stringOperator.equals("-")
              && !stringOperator.equals("*") && !stringOperator.equals("/")) {
            nIndex += 1;
            stringValue1 = stringOperator;
            stringOperator = arrayLoadData.get(nIndex);
          } else {
            stringValue1 = "";
          }

          // An operator token other than + - * / leaves code 0, the same as "+".
          int intOperator = 0;
          if (stringOperator.equals("+")) intOperator = 0;
          else if (stringOperator.equals("-")) intOperator = 1;
          else if (stringOperator.equals("*")) intOperator = 2;
          else if (stringOperator.equals("/")) intOperator = 3;
          i = nIndex + 1;
          String stringValue2 = arrayLoadData.get(i);
          // Without a second operand, i goes back to the operator, so the trailing i++ reaches the
          // token after it.
          if (stringValue2.equals("}")
              || (stringValue2.length() > 2 && !isNumeric(stringValue2))
              || stringValue2.equals("ON")) {
            i -= 1;
            stringValue2 = "";
          }

          SettingBean settingBean = new SettingBean();
          settingBean.setStrName1("");
          settingBean.setStrName2("");
          settingBean.setValue1(false);
          settingBean.setValue2(false);
          settingBean.setnValue1(0);
          settingBean.setnValue2(0);
          if (stringValue1.length() > 0 && isNumeric(stringValue1)) {
            settingBean.setValue1(true);
            settingBean.setnValue1(Integer.parseInt(stringValue1));
          } else settingBean.setStrName1(stringValue1);

          if (stringValue2.length() > 0 && isNumeric(stringValue2)) {
            settingBean.setValue2(true);
            settingBean.setnValue2(Integer.parseInt(stringValue2));
          } else settingBean.setStrName2(stringValue2);
          settingBean.setnOperator(intOperator);
          settingBean.setStrSaveTo(stringName);
          roboChipBean.setSetting(settingBean);
          arrayBlockList.add(roboChipBean);
        } else {
          // Step back so the token just read is handled as the next keyword. The block gets
          // defaults, with both operands marked as numeric 0.
          i -= 1;
          roboChipBean = new RoboChipBean();
          roboChipBean.setType(8);
          roboChipBean.setName("Calculate");
          SettingBean settingBean = new SettingBean();
          settingBean.setStrName1("");
          settingBean.setStrName2("");
          settingBean.setStrSaveTo("");
          settingBean.setnOperator(0);
          settingBean.setnValue1(0);
          settingBean.setnValue2(0);
          settingBean.setValue1(true);
          settingBean.setValue2(true);
          roboChipBean.setSetting(settingBean);
          arrayBlockList.add(roboChipBean);
        }
      } else if (stringData.toUpperCase().equals("DELAY")) {
        int intSecond = 0, intMilli = 0;
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(9);
        roboChipBean.setName("Delay");
        i += 1;
        String stringValue = arrayLoadData.get(i);
        // The value is "seconds.fraction", so "1.5" is stored as "1" and "5". Without a dot both
        // parts stay 0.
        String[] arrayString = stringValue.split("\\.");
        if (arrayString.length > 1) {
          intSecond = Integer.parseInt(arrayString[0]);
          intMilli = Integer.parseInt(arrayString[1]);
        }
        SettingBean settingBean = new SettingBean();
        settingBean.setStrSecond1(String.valueOf(intSecond));
        settingBean.setStrSecond2(String.valueOf(intMilli));
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("WHILE")) {
        int intOperator = 0;
        String stringName1 = "", stringName2 = "";
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(10);
        roboChipBean.setName("While");
        // Pushed so the matching "}" can add the end block (type 11).
        arrayImage.add(roboChipBean.getType());
        i += 1;
        String stringValue = arrayLoadData.get(i);
        // A "{" right after WHILE means no condition: both names stay empty and the operator is 0.
        // Otherwise the tokens are name, operator, name, and the "{" after them is passed over by
        // the trailing i++.
        if (!stringValue.equals("{")) {
          stringName1 = stringValue;
          i += 1;
          String strVal = arrayLoadData.get(i);
          if (strVal.equals("\u221e")) intOperator = 0;
          else if (strVal.equals(">")) intOperator = 1;
          else if (strVal.equals("<")) intOperator = 2;
          else if (strVal.equals("==")) intOperator = 3;
          else if (strVal.equals(">=")) intOperator = 4;
          else if (strVal.equals("<=")) intOperator = 5;
          else if (strVal.equals("<>")) intOperator = 6;
          i += 1;
          stringName2 = arrayLoadData.get(i);
        }
        SettingBean settingBean = new SettingBean();
        settingBean.setStrName1("");
        settingBean.setStrName2("");
        settingBean.setValue1(false);
        settingBean.setValue2(false);
        settingBean.setnValue1(0);
        settingBean.setnValue2(0);
        if (stringName1.length() > 0 && isNumeric(stringName1)) {
          settingBean.setValue1(true);
          settingBean.setnValue1(Integer.parseInt(stringName1));
        } else settingBean.setStrName1(stringName1);
        if (stringName2.length() > 0 && isNumeric(stringName2)) {
          settingBean.setValue2(true);
          settingBean.setnValue2(Integer.parseInt(stringName2));
        } else settingBean.setStrName2(stringName2);
        settingBean.setnOperator(intOperator);
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("BREAK")) {
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(12);
        roboChipBean.setName("Break");
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("LOOP")) {
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(13);
        roboChipBean.setName("Loop");
        arrayImage.add(roboChipBean.getType());
        i += 1;
        String stringLoop = arrayLoadData.get(i);
        SettingBean settingBean = new SettingBean();
        settingBean.setnLoop(Integer.parseInt(stringLoop));
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("IF")) {
        int intOperator = 0;
        String stringName = "", stringName1 = "";
        int intValue = 1, intPort = 1, intValue1 = 1;

        boolean isValue = false, isValue1 = false, isCompare = false;
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(15);
        roboChipBean.setName("IF");
        arrayImage.add(roboChipBean.getType());
        i += 1;
        String concat = arrayLoadData.get(i);
        // "INPUT_PORT n" tests an input port and leaves isCompare false. Any other token starts
        // "operand operator operand", where numeric operands are also stored as values. Unset
        // numbers default to 1.
        if (concat.equals("INPUT_PORT")) {
          i += 1;
          intPort = Integer.parseInt(arrayLoadData.get(i));
        } else {
          isCompare = true;
          stringName = concat;
          if (concat.length() > 0 && isNumeric(concat)) {
            isValue = true;
            intValue = Integer.parseInt(concat);
          }
          i += 1;
          concat = arrayLoadData.get(i);
          // Operator codes: > 0, < 1, == 2, >= 3, <= 4, <> 5. An unknown operator gives 0.
          if (concat.equals(">")) intOperator = 0;
          else if (concat.equals("<")) intOperator = 1;
          else if (concat.equals("==")) intOperator = 2;
          else if (concat.equals(">=")) intOperator = 3;
          else if (concat.equals("<=")) intOperator = 4;
          else if (concat.equals("<>")) intOperator = 5;
          i += 1;
          concat = arrayLoadData.get(i);
          stringName1 = concat;
          if (concat.length() > 0 && isNumeric(concat)) {
            isValue1 = true;
            intValue1 = Integer.parseInt(concat);
          }
        }
        SettingBean settingBean = new SettingBean();
        settingBean.setStrName1(stringName);
        settingBean.setStrName2(stringName1);
        settingBean.setCompare(isCompare);
        settingBean.setnPort(intPort);
        settingBean.setnOperator(intOperator);
        settingBean.setnValue1(intValue);
        settingBean.setnValue2(intValue1);
        settingBean.setValue1(isValue);
        settingBean.setValue2(isValue1);
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("ELSE")) {
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(16);
        roboChipBean.setName("Else");
        arrayImage.add(roboChipBean.getType());
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("REMOCON")) {
        int intPort = 0;
        boolean isCon1 = false, isCon3 = false, isCon4 = false, isCon5 = false, isCon6 = false;
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(18);
        roboChipBean.setName("IR R/C 5");
        arrayImage.add(roboChipBean.getType());
        // The port is two tokens on and is raised to at least 1. Key numbers start three tokens
        // after the port.
        i += 2;
        intPort = Integer.parseInt(arrayLoadData.get(i));
        if (intPort < 1) intPort = 1;
        i += 3;
        while (true) {
          String stringValue = arrayLoadData.get(i);
          // Keys are read until "}" or a non-numeric token. Key n sets control n, and values
          // outside 1 to 5 are ignored.
          if (stringValue.equals("}") || !isNumeric(stringValue)) break;
          int n = Integer.parseInt(stringValue);
          if (n < 0) n = 0;
          if (n == 1) isCon1 = true;
          else if (n == 2) isCon3 = true;
          else if (n == 3) isCon4 = true;
          else if (n == 4) isCon5 = true;
          else if (n == 5) isCon6 = true;
          i += 1;
        }
        // Step back so the token that ended the key list is handled next.
        i -= 1;
        SettingBean settingBean = new SettingBean();
        settingBean.setControl1(isCon1);
        settingBean.setControl2(isCon3);
        settingBean.setControl3(isCon4);
        settingBean.setControl4(isCon5);
        settingBean.setControl5(isCon6);
        settingBean.setnPort(intPort);
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("REMOCON8KEY")) {
        int intPort = 0;
        boolean isCon1 = false, isCon2 = false, isCon3 = false, isCon4 = false,
            isCon5 = false, isCon6 = false, isCon7 = false, isCon8 = false;
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(20);
        roboChipBean.setName("IR R/C 8");
        arrayImage.add(roboChipBean.getType());
        i += 2;
        intPort = Integer.parseInt(arrayLoadData.get(i));
        if (intPort < 1) intPort = 1;
        i += 3;
        while (true) {
          String stringValue = arrayLoadData.get(i);
          // Same key rule as REMOCON, with keys 1 to 8.
          if (stringValue.equals("}") || !isNumeric(stringValue)) break;
          int n = Integer.parseInt(stringValue);
          if (n < 0) n = 0;
          if (n == 1) isCon1 = true;
          else if (n == 2) isCon2 = true;
          else if (n == 3) isCon3 = true;
          else if (n == 4) isCon4 = true;
          else if (n == 5) isCon5 = true;
          else if (n == 6) isCon6 = true;
          else if (n == 7) isCon7 = true;
          else if (n == 8) isCon8 = true;
          i += 1;
        }
        i -= 1;
        SettingBean settingBean = new SettingBean();
        settingBean.setControl1(isCon1);
        settingBean.setControl2(isCon2);
        settingBean.setControl3(isCon3);
        settingBean.setControl4(isCon4);
        settingBean.setControl5(isCon5);
        settingBean.setControl6(isCon6);
        settingBean.setControl7(isCon7);
        settingBean.setControl8(isCon8);
        settingBean.setnPort(intPort);
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("BTREMOCON10") || stringData.toUpperCase().equals("BTREMOCON")) {
        roboChipBean = new RoboChipBean();
        if (stringData.toUpperCase().equals("BTREMOCON10")) {
          roboChipBean.setType(24);
          roboChipBean.setName("Bluetooth R/C 10");
        } else {
          roboChipBean.setType(22);
          roboChipBean.setName("Bluetooth R/C 12");
        }
        arrayImage.add(roboChipBean.getType());
        i += 2;
        boolean isCon1 = false, isCon2 = false, isCon3 = false, isCon4 = false,
            isCon5 = false, isCon6 = false, isCon7 = false, isCon8 = false,
            isCon9 = false, isCon10 = false, isCon11 = false, isCon12 = false;
        // Key numbers start three tokens after the keyword and end at "}" or a non-numeric token.
        while (true) {
          i++;
          String stringValue = arrayLoadData.get(i);
          if (stringValue.equals("}") || !isNumeric(stringValue)) break;
          int n = Integer.parseInt(stringValue);
          if (n == 1) isCon1 = true;
          else if (n == 2) isCon2 = true;
          else if (n == 3) isCon3 = true;
          else if (n == 4) isCon4 = true;
          else if (n == 5) isCon5 = true;
          else if (n == 6) isCon6 = true;
          else if (n == 7) isCon7 = true;
          else if (n == 8) isCon8 = true;
          else if (n == 9) isCon9 = true;
          else if (n == 10) isCon10 = true;
          else if (n == 11) isCon11 = true;
          else if (n == 12) isCon12 = true;
        }
        i -= 1;
        SettingBean settingBean = new SettingBean();
        boolean isBT10 = stringData.toUpperCase().equals("BTREMOCON10") ? true : false;
        // Keys map to controls out of order: 9, 11, 12 and 10 become controls 1 to 4; 5, 7, 8 and
        // 6 become controls 5 to 8; 3 and 4 become L1 and R1; 1 and 2 become L2 and R2.
        settingBean.setControl1(isCon9);
        settingBean.setControl2(isCon11);
        settingBean.setControl3(isCon12);
        settingBean.setControl4(isCon10);
        settingBean.setControl5(isCon5);
        settingBean.setControl6(isCon7);
        settingBean.setControl7(isCon8);
        settingBean.setControl8(isCon6);
        settingBean.setControlL1(isCon3);
        settingBean.setControlR1(isCon4);
        // the 10-key remote has no L2/R2 keys
        if (!isBT10) {
          settingBean.setControlL2(isCon1);
          settingBean.setControlR2(isCon2);
        }
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("CONTACT_SW")) {
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(26);
        roboChipBean.setName("Contact S/W");
        arrayImage.add(roboChipBean.getType());
        i += 2;
        int intPort = Integer.parseInt(arrayLoadData.get(i));
        if (intPort < 1) intPort = 1;
        i += 1;
        String stringValue = arrayLoadData.get(i);
        // Only the exact upper-case "ON" sets isOnOff; any other token gives false.
        boolean isOnOff = stringValue.equals("ON");
        SettingBean settingBean = new SettingBean();
        settingBean.setnPort(intPort);
        settingBean.setOnOff(isOnOff);
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("RAND")) {
        int intSecond = 0, intMilli = 0;
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(28);
        roboChipBean.setName("Rand");
        arrayImage.add(roboChipBean.getType());
        i += 2;
        String stringValue = arrayLoadData.get(i);
        float fValue = Float.parseFloat(stringValue);
        // The token counts tenths: "25" becomes 2.5 and is stored as "2" and "5", as for DELAY.
        float fRet = fValue / 10.0F;
        String strVal = String.format("%.1f", fRet);
        String[] arrayString = strVal.split("\\.");
        if (arrayString.length > 1) {
          intSecond = Integer.parseInt(arrayString[0]);
          intMilli = Integer.parseInt(arrayString[1]);
        }
        SettingBean settingBean = new SettingBean();
        settingBean.setStrSecond1(String.valueOf(intSecond));
        settingBean.setStrSecond2(String.valueOf(intMilli));
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("IR_SENSOR") || stringData.toUpperCase().equals("MAGNETIC_SENSOR")
          || stringData.toUpperCase().equals("PIR_SENSOR") || stringData.toUpperCase().equals("TILT_SENSOR")) {
        int intPort = 0;
        boolean isOnOff = false;
        roboChipBean = new RoboChipBean();
        if (stringData.toUpperCase().equals("IR_SENSOR")) {
          roboChipBean.setType(30);
          roboChipBean.setName("IR Sensor");
        } else if (stringData.toUpperCase().equals("MAGNETIC_SENSOR")) {
          roboChipBean.setName("Magnetic");
          roboChipBean.setType(32);
        } else if (stringData.toUpperCase().equals("PIR_SENSOR")) {
          roboChipBean.setName("PIR Sensor");
          roboChipBean.setType(34);
        } else if (stringData.toUpperCase().equals("TILT_SENSOR")) {
          roboChipBean.setName("Tilt Sensor");
          roboChipBean.setType(36);
        }
        arrayImage.add(roboChipBean.getType());
        // Same layout as CONTACT_SW: the port is two tokens on and is raised to at least 1, then
        // comes the state.
        i += 2;
        String stringValue = arrayLoadData.get(i);
        intPort = Integer.parseInt(stringValue);
        if (intPort < 1) intPort = 1;
        i += 1;
        stringValue = arrayLoadData.get(i);
        isOnOff = stringValue.equals("ON");
        SettingBean settingBean = new SettingBean();
        settingBean.setnPort(intPort);
        settingBean.setOnOff(isOnOff);
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("COLOR_SENSOR")) {
        int intPort = 0;
        int intColor = 0;
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(38);
        roboChipBean.setName("Color Sensor");
        arrayImage.add(roboChipBean.getType());
        i += 2;
        String stringValue = arrayLoadData.get(i);
        intPort = Integer.parseInt(stringValue);
        if (intPort < 1) intPort = 1;
        i += 1;
        stringValue = arrayLoadData.get(i);
        // Color names are case-sensitive; an unknown name gives 0, that is White.
        if (stringValue.equals("White")) intColor = 0;
        else if (stringValue.equals("Yellow")) intColor = 1;
        else if (stringValue.equals("Red")) intColor = 2;
        else if (stringValue.equals("Green")) intColor = 3;
        else if (stringValue.equals("Blue")) intColor = 4;
        else if (stringValue.equals("Black")) intColor = 5;
        SettingBean settingBean = new SettingBean();
        settingBean.setnPort(intPort);
        settingBean.setnColor(intColor);
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("NEW_COLOR_SENSOR")) {
        int intPort = 0;
        int intColor = 0;
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(40);
        roboChipBean.setName("New Color Sensor");
        arrayImage.add(roboChipBean.getType());
        i += 2;
        String stringValue = arrayLoadData.get(i);
        intPort = Integer.parseInt(stringValue);
        if (intPort < 1) intPort = 1;
        i += 1;
        stringValue = arrayLoadData.get(i);
        // An unknown name gives 0, that is Red.
        if (stringValue.equals("Red")) intColor = 0;
        else if (stringValue.equals("Green")) intColor = 1;
        else if (stringValue.equals("Blue")) intColor = 2;
        else if (stringValue.equals("Yellow")) intColor = 3;
        SettingBean settingBean = new SettingBean();
        settingBean.setnPort(intPort);
        settingBean.setnColor(intColor);
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("}")) {
        // A "}" with no open block is passed over.
        if (arrayImage.size() > 0) {
          int nImageValue = arrayImage.get(arrayImage.size() - 1);
          // end block type for the innermost open block
          int nType = -1;
          if (nImageValue == 10) nType = 11;
          else if (nImageValue == 13) nType = 14;
          else if (nImageValue == 16) nType = 17;
          else if (nImageValue == 18) nType = 19;
          else if (nImageValue == 20) nType = 21;
          else if (nImageValue == 22) nType = 23;
          else if (nImageValue == 24) nType = 25;
          else if (nImageValue == 28) nType = 29;
          else if (nImageValue == 26) nType = 27;
          else if (nImageValue == 30) nType = 31;
          else if (nImageValue == 32) nType = 33;
          else if (nImageValue == 34) nType = 35;
          else if (nImageValue == 36) nType = 37;
          else if (nImageValue == 38) nType = 39;
          else if (nImageValue == 40) nType = 41;
          // Each end type is the opening type plus one. IF (15) has no entry, so its "}" adds no
          // block but still pops the IF.
          if (nType != -1) {
            roboChipBean = new RoboChipBean();
            roboChipBean.setType(nType);
            arrayBlockList.add(roboChipBean);
          }
          arrayImage.remove(arrayImage.size() - 1);
        }
      }
      // Every branch leaves i on its last token, so this step reaches the next keyword. Tokens
      // that match no branch, such as "{", are passed over the same way. Parsing ends at the list
      // end or at a "PARTS" token in any case.
      i++;
      if (arrayLoadData.size() <= i) break;
      String strVal = arrayLoadData.get(i);
      if (strVal.toUpperCase().equals("PARTS")) break;
    }
    return arrayBlockList;
  }


  /**
   * Creates dir_path with any missing parents and returns its File either way. A media scan of
   * PATH_TO_SAVE is requested on every call, whether or not anything was made.
   */
  private File makeDirectory(String dir_path) {
    File dir = new File(dir_path);
    if (!dir.exists()) {
      dir.mkdirs();
      Log.i("", "!dir.exists");
    } else Log.i("", "dir.exists");
    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(PATH_TO_SAVE))));
    return dir;
  }

  /**
   * Returns null when dir is not a directory. Otherwise it returns a File for file_name as given,
   * with dir only checked and not prepended. The file is created only if absent, and a failed
   * creation is logged rather than thrown.
   */
  private File makeFile(File dir, String file_name) {
    File file = null;
    boolean isSuccess = false;
    if (dir.isDirectory()) {
      file = new File(file_name);
      if (!file.exists()) {
        Log.i("", "!file.exists");
        try {
          isSuccess = file.createNewFile();
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          Log.i("", "파일생성 여부 = " + isSuccess);
        }
      } else Log.i("", "file.exists");
    }
    return file;
  }
}
