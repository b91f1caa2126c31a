/*
 * Probes a Bluetooth module on the USB serial port to learn which of three command sets it answers
 * to, and reads its name, baud rate and, for one type, its password. checkBTVerByUSB starts
 * DeviceProbeThread, which changes the port speed with setSPortBaudRate and sends commands through
 * BLEInstruction or BTInstruction. Bytes from the port arrive at newResponseData, which either
 * splits them into lines for newResponseDataCheck or hands them whole to microResponse, depending
 * on checkVersion. An accepted reply stores its value, sets the current command's flag and calls
 * the instruction's resume method with mObject. The thread reads that flag to pick its next step
 * and ends by sending one of three message codes to SettingActivity's pairing handler.
 */
package kr.co.brinoto.apps.smartrogic.BluetoothPairing;

import android.util.Log;

import java.util.ArrayList;

import kr.co.brinoto.apps.smartrogic.MainActivity;
import kr.co.brinoto.apps.smartrogic.SettingActivity;
import kr.co.brinoto.apps.smartrogic.firmdownloader.UsbConstants;

public class BTVersion {

    private static final String TAG = "BTVersion";

    /**
     * Selects how incoming bytes are parsed: "Ackme" and "2.0" use line splitting, "Micro" uses
     * microResponse. In the initial "None", lines are still paired, but newResponseDataCheck
     * matches no branch, so nothing is stored.
     */
    private String checkVersion = "None";

    public final String strBLE = "BLE";
    public final String strBT = "BT";
    public final String strMicro = "MICRO";

    private BLEInstruction bleInstruction;
    private BTInstruction btInstruction;
    private BLEInstruction.BleFlag bleFlag;
    private BTInstruction.BtFlag btFlag;
    private BLEInstruction.MicroFlag microFlag;

    /**
     * Results read through the getters; they stay empty until the probe accepts a matching reply.
     */
    private String responseVer = "", responseName = "", responseBaudRate = "", responsePassword = "";
    /**
     * Holds at most one echoed command and its reply; newResponseDataCheck runs when the second
     * line arrives and clears the list.
     */
    private final ArrayList<String> arrResponse = new ArrayList<>();
    /**
     * Accumulates raw bytes in Micro mode and is also handed to bleInstruction through
     * setCheckArray, so both objects work on the same list.
     */
    private final ArrayList<Byte> checkArray = new ArrayList<Byte>();
    /**
     * Token passed to both instruction constructors and to their resume calls, so both sides refer
     * to the same object.
     */
    private Object mObject = "BTVersion";

    private final int READ_BYTE_SIZE = 128;
    /**
     * Line buffer for Ackme and 2.0 replies; once 128 bytes are held, later bytes are dropped
     * until initReadByte replaces the buffer.
     */
    private byte[] READ_BYTE = new byte[READ_BYTE_SIZE];
    /**
     * READ_BYTE_LENGTH counts the filled bytes; RESPONSE_FIRST_INDEX marks where the next line
     * starts, one past the last CR or LF seen.
     */
    private int READ_BYTE_LENGTH = 0, RESPONSE_FIRST_INDEX = 0;

    /**
     * Message codes sent to SettingActivity's pairing handler to report the probe result.
     */
    private final int MSG_START_BTPAIRING = 100;
    private final int MSG_START_BLEPAIRING = 101;
    private final int MSG_MODUEL_RESPONSE_ERROR = 102;

    /**
     * Set when the version reply lacks the "CMD> " prompt, so later Micro replies are matched on a
     * bare CRLF ending.
     */
    private boolean notCMD = false;

    /**
     * Called before each command; it sleeps 50 ms first, so bytes that arrive during that wait are
     * discarded with the reset. It locks on this, the same lock newResponseData holds, so a reset
     * never interleaves with a buffer update.
     */
    private void initReadByte() {
        threadSleep(50);
        synchronized (this) {
            READ_BYTE = new byte[READ_BYTE_SIZE];
            READ_BYTE_LENGTH = 0;
            RESPONSE_FIRST_INDEX = 0;

            arrResponse.clear();
        }
    }

    /**
     * The reply is judged on all bytes gathered so far, decoded as MS949. An incomplete or
     * unexpected reply just returns, so the next chunk is tested together with the earlier ones.
     */
    private void microResponse(byte[] bytes) {
        for(byte b : bytes) {
            checkArray.add(b);
        }
        if(checkArray.size() == 0) {
            return;
        }

        byte[] data = new byte[checkArray.size()];

        for(int i=0;i<checkArray.size();i++) {
            data[i] = checkArray.get(i);
        }

        String response = null;

        try {
            response = new String(data, "MS949");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(response == null) {
            return;
        }
        if(response.length() == 0) {
            return;
        }

        String endResponse = "\r\nCMD> ";

        if(notCMD) {
            endResponse = "\r\n";
        }

        // microFlag is set by the probe thread before each write, so it tells which reply is
        // expected; for example CMD accepts only the exact text "CMD> " and marks the module as
        // MICRO.
        if (BLEInstruction.MicroFlag.CMD.equals(microFlag)) {
            if (response.equals("CMD> ")) {
                responseVer = strMicro;
            } else {
                return;
            }
        } else if((BLEInstruction.MicroFlag.GetVersion.equals(microFlag))) {
            if(response.equals("RN487x\r\nCMD> ")) {
                notCMD = false;
            } else if(response.equals("RN487x\r\n")) {
                notCMD = true;
            } else {
                return;
            }
        } else if (BLEInstruction.MicroFlag.GetName.equals(microFlag)) {
            // The name is the text before the ending: with the default "\r\nCMD> ", a reply of
            // "Robot\r\nCMD> " gives "Robot".
            if (response.endsWith(endResponse)) {
                responseName = response.substring(0, response.indexOf(endResponse));
            } else {
                return;
            }
        } else if (BLEInstruction.MicroFlag.GetBaudRate.equals(microFlag)) {
            if (response.endsWith(endResponse)) {
                String rate = "";
                // The reply's first two characters select the rate, for example "04" gives 57600.
                // An unknown prefix stores "Not detected" but returns without setting the flag, so
                // the probe sees a failure.
                if(response.startsWith("09")) {
                    rate = "9600";
                } else if(response.startsWith("04")) {
                    rate = "57600";
                } else if(response.startsWith("03")) {
                    rate = "115200";
                } else {
                    responseBaudRate = "Not detected";
                    return;
                }
                responseBaudRate = rate;
            } else {
                return;
            }
        } else if (BLEInstruction.MicroFlag.Rebooting.equals(microFlag)) {
            if (!response.equals("Rebooting\r\n")) {
                return;
            }
        } else {
            return;
        }

        // Only reached when a reply matched the expected command; this marks it done and lets
        // bleInstruction continue.
        microFlag.setFlag(true);
        bleInstruction.microThreadResume(mObject);
    }

    /**
     * Both instruction objects are created before the port check, so even if probing stops here
     * they exist. With no port or IO manager the method returns and no result message is sent.
     */
    public void checkBTVerByUSB() {

        bleInstruction = new BLEInstruction(mObject);
        btInstruction = new BTInstruction(mObject);
        bleInstruction.setCheckArray(checkArray);

        if(UsbConstants.sPort == null || UsbConstants.mSerialIoManager == null) {
            return;
        }

        // Probing sleeps and waits between commands, so it runs on its own thread, not the
        // caller's.
        DeviceProbeThread deviceProbeThread = new DeviceProbeThread();
        deviceProbeThread.start();
    }

    public String getBTVerByBT() {
        return null;
    }

    // Handles one command/response pair: index 0 is the echoed command, index 1 the module's reply.
    private void newResponseDataCheck(ArrayList<String> arrayList) {

        // The pair is read before clearing, because clearing lets the next command's lines start a
        // new pair.
        String send = arrayList.get(0);
        String response = arrayList.get(1);
        arrayList.clear();

        if(checkVersion.equals("Ackme")) {
            bleFlag = bleInstruction.getBleFlag();
            if(send.contains(bleFlag.GetVer.getCommand())) {
                Log.e("TEST", "IN ver");
                // A version reply is accepted only if it contains one of these two names;
                // otherwise the flag stays unset.
                if(response.contains("Safetrack") || response.contains("TruConnect")) {
                    Log.e("TEST", "IN TruConnect");
                    responseVer = strBLE;
                } else {
                    return;
                }
            } else if(send.contains(bleFlag.GetName.getCommand())) {
                Log.e("TEST", "IN get sy d n");
                responseName = response;
            } else if(send.contains(bleFlag.GetBaudRate.getCommand())) {
                Log.e("TEST", "IN get ua b");
                // Any other baud-rate reply counts as proof of an Ackme module, so responseVer
                // becomes BLE as well.
                if(response.contains("ERROR") || response.contains("Unknown command")) {
                    return;
                }
                responseVer = strBLE;
                responseBaudRate = response;
            } else {
                return;
            }
            bleFlag.setFlag(true);
            bleInstruction.ThreadResume(mObject);
        } else if(checkVersion.equals("2.0")) {
            btFlag = btInstruction.getBtFlag();
            // In this mode any reply containing ERROR is ignored for every command.
            if(response.contains("ERROR")) {
                return;
            }

            if(send.contains(btFlag.GetBaudRate.getCommand())) {
                String rate = null;
                // Single-digit reply codes map to rates, for example "4" gives 57600. An unmapped
                // code still marks the module as BT and sets the flag, but keeps the previous
                // responseBaudRate.
                if(response.equals("1")) {
                    rate = "9600";
                } else if(response.equals("2")) {
                    rate = "19200";
                } else if(response.equals("4")) {
                    rate = "57600";
                } else if(response.equals("5")) {
                    rate = "115200";
                }

                responseVer = strBT;
                if(rate != null) {
                    responseBaudRate = rate;
                }
            } else if(send.contains(btFlag.GetName.getCommand())) {
                responseName = response;
            } else if(send.contains(btFlag.GetPassWord.getCommand())) {
                responsePassword = response;
            } else if(send.contains(btFlag.AT.getCommand())) {
                Log.e("TEST", "IN Command AT");
                if(response.contains("OK")) {
                    Log.e("TEST", "IN OK");
                    responseVer = strBT;
                } else {
                    if(response.contains("ERROR")) {
                        Log.e("TEST", "IN ERROR");
                    }
                    return;
                }
            } else {
                return;
            }
            btFlag.setFlag(true);
            btInstruction.ThreadResume(mObject);
        }
    }

    /**
     * These getters return the last accepted values and are meant to be read after the probe has
     * sent its result message.
     */
    public String getName() {
        return responseName;
    }

    public String getBaudRate() {
        return responseBaudRate;
    }

    public String getPassword() {
        return responsePassword;
    }

    public String getVer() {
        return responseVer;
    }

    private void subCheck() {
        if(checkArray != null) {
            checkArray.size();
        }
    }

    /**
     * Runs under this object's lock, like initReadByte's reset. A null chunk is ignored.
     */
    public synchronized void newResponseData(byte[] recvBytes) {
        if(recvBytes == null) {
            return;
        }

        if(checkVersion.equals("Micro")) {
            microResponse(recvBytes);
            return;
        }

        // Copies only as many bytes as still fit: with 120 bytes held and 20 received, copyLength
        // is 8 and the other 12 are lost.
        int copyLength = Math.min(recvBytes.length, READ_BYTE.length - READ_BYTE_LENGTH);
        if(copyLength < 0) {
            copyLength = 0;
        }

        for(int i=0;i<copyLength;i++)
        {
            READ_BYTE[READ_BYTE_LENGTH + i] = recvBytes[i];
        }

        READ_BYTE_LENGTH = READ_BYTE_LENGTH + copyLength;

        // Split the buffered bytes into CR/LF terminated lines.
        for(int i=RESPONSE_FIRST_INDEX;i<READ_BYTE_LENGTH;i++) {

            // Each CR (13) or LF (10) moves the start of the next line past it, so a CRLF pair
            // ends one line.
            if(READ_BYTE[i] == 13 || READ_BYTE[i] == 10) {
                RESPONSE_FIRST_INDEX = i+1;
                continue;
            }

            if(i <= 0) {
                continue;
            }

            // A line is emitted when the following byte is CR. For "AT\r\nOK\r\n", index 1 emits
            // "AT", the CR and LF move the start to 4, and index 5 emits "OK", which completes the
            // pair. A line whose CR has not arrived yet is kept, and the next call scans again
            // from RESPONSE_FIRST_INDEX.
            if(i >= 0 && i + 1 < READ_BYTE_LENGTH && READ_BYTE[i+1] == 13) {
                if(i - RESPONSE_FIRST_INDEX < 0) {
                    continue;
                }
                byte[] temp = new byte[i - RESPONSE_FIRST_INDEX + 1];
                for(int j = 0;j < temp.length; j++) {
                    temp[j] = READ_BYTE[RESPONSE_FIRST_INDEX + j];
                }

                try {
                    String returnResponse = new String(temp, "MS949");
                    arrResponse.add(returnResponse);
                    if(arrResponse.size() == 2) {
                        newResponseDataCheck(arrResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Detects the attached module type (Ackme BLE, Microchip, classic BT) by probing each baud rate.
    private class DeviceProbeThread extends Thread {
        @Override
        public void run() {
            super.run();

            // Tries the Ackme command set first: each rate gets two attempts at GetBaudRate, and a
            // flag set by an accepted reply stops the search. bleFlag stays null until some Ackme
            // reply reaches newResponseDataCheck, hence the null checks.
            checkVersion = "Ackme";
            int baudCheckCount = 2;
            setSPortBaudRate("9600");

            for(int i = 0;i<baudCheckCount;i++) {
                initReadByte();

                bleInstruction.writeCommand(
                        BLEInstruction.BleFlag.GetBaudRate);
                if(bleFlag != null && bleFlag.getFlag()) {
                    break;
                }
            }
            if(bleFlag == null || (bleFlag != null && !bleFlag.getFlag())) {
                setSPortBaudRate("57600");
                for(int i = 0;i<baudCheckCount;i++) {
                    initReadByte();

                    bleInstruction.writeCommand(
                            BLEInstruction.BleFlag.GetBaudRate);
                    if (bleFlag != null && bleFlag.getFlag()) {
                        break;
                    }
                }
            }
            if(bleFlag == null || (bleFlag != null && !bleFlag.getFlag())) {
                setSPortBaudRate("115200");
                for(int i = 0;i<baudCheckCount;i++) {
                    initReadByte();

                    bleInstruction.writeCommand(
                            BLEInstruction.BleFlag.GetBaudRate);
                    if(bleFlag != null && bleFlag.getFlag()) {
                        break;
                    }
                }
            }

            // Once a baud rate is found, GetVer and GetName must also be accepted. The port is
            // then set back to 9600 before returning.
            if (responseVer != null && responseVer.equals(strBLE)) {
                if(bleFlag != null && bleFlag.getFlag()) {
                    initReadByte();
                    bleInstruction.writeCommand(BLEInstruction.BleFlag.GetVer);
                    if (bleFlag != null && bleFlag.getFlag()) {
                        initReadByte();
                        bleInstruction.writeCommand(BLEInstruction.BleFlag.GetName);
                        if (bleFlag != null && bleFlag.getFlag()) {
                            SettingActivity.settingActivity.mPairingHandler.sendEmptyMessage(MSG_START_BLEPAIRING);
                            setSPortBaudRate("9600");
                            return;
                        }
                    }
                }
            }

            // Microchip mode: the port returns to 9600 and CMD is tried once at each of the three
            // rates. microFlag is assigned before each write so that microResponse knows which
            // reply to match.
            checkVersion = "Micro";
            setSPortBaudRate("9600");
            microFlag = BLEInstruction.MicroFlag.CMD;
            bleInstruction.writeMicroCommand(BLEInstruction.MicroFlag.CMD, null, false);
            if(microFlag == null || (microFlag != null && !microFlag.getFlag())) {
                setSPortBaudRate("57600");
                microFlag = BLEInstruction.MicroFlag.CMD;
                bleInstruction.writeMicroCommand(BLEInstruction.MicroFlag.CMD, null, false);

                if(microFlag == null || (microFlag != null && !microFlag.getFlag())) {
                    setSPortBaudRate("115200");
                    microFlag = BLEInstruction.MicroFlag.CMD;
                    bleInstruction.writeMicroCommand(BLEInstruction.MicroFlag.CMD, null, false);
                }
            }

            // Version, name, baud rate and reboot must each succeed in turn. The one-second sleep
            // follows the reboot command before the pairing message is sent.
            if(responseVer != null && responseVer.equals(strMicro)) {
                if(microFlag != null && microFlag.getFlag()) {
                    microFlag = BLEInstruction.MicroFlag.GetVersion;
                    bleInstruction.writeMicroCommand(BLEInstruction.MicroFlag.GetVersion, null, true);
                    if (microFlag != null && microFlag.getFlag()) {
                        microFlag = BLEInstruction.MicroFlag.GetName;
                        bleInstruction.writeMicroCommand(BLEInstruction.MicroFlag.GetName, null, true);
                        if (microFlag != null && microFlag.getFlag()) {
                            microFlag = BLEInstruction.MicroFlag.GetBaudRate;
                            bleInstruction.writeMicroCommand(BLEInstruction.MicroFlag.GetBaudRate, null, true);
                            if (microFlag != null && microFlag.getFlag()) {
                                microFlag = BLEInstruction.MicroFlag.Rebooting;
                                bleInstruction.writeMicroCommand(BLEInstruction.MicroFlag.Rebooting, null, true);
                                if (microFlag != null && microFlag.getFlag()) {
                                    threadSleep(1000);
                                    SettingActivity.settingActivity.mPairingHandler.sendEmptyMessage(MSG_START_BLEPAIRING);
                                    return;
                                }
                            }
                        }
                    }
                }
            }

            // Classic BT mode scans four rates, including 19200, which the other modes do not try.
            checkVersion = "2.0";
            setSPortBaudRate("9600");
            for(int i = 0;i<baudCheckCount;i++) {
                initReadByte();

                btInstruction.writeCommand(
                        BTInstruction.BtFlag.GetBaudRate);
                if(btFlag != null && btFlag.getFlag()) {
                    break;
                }
            }
            if(btFlag == null || (btFlag != null && !btFlag.getFlag())) {
                setSPortBaudRate("19200");
                for(int i = 0;i<baudCheckCount;i++) {
                    initReadByte();

                    btInstruction.writeCommand(
                            BTInstruction.BtFlag.GetBaudRate);
                    if (btFlag != null && btFlag.getFlag()) {
                        break;
                    }
                }
            }
            if(btFlag == null || (btFlag != null && !btFlag.getFlag())) {
                setSPortBaudRate("57600");
                for(int i = 0;i<baudCheckCount;i++) {
                    initReadByte();

                    btInstruction.writeCommand(
                            BTInstruction.BtFlag.GetBaudRate);
                    if (btFlag != null && btFlag.getFlag()) {
                        break;
                    }
                }
            }
            if(btFlag == null || (btFlag != null && !btFlag.getFlag())) {
                setSPortBaudRate("115200");
                for(int i = 0;i<baudCheckCount;i++) {
                    initReadByte();

                    btInstruction.writeCommand(
                            BTInstruction.BtFlag.GetBaudRate);
                    if (btFlag != null && btFlag.getFlag()) {
                        break;
                    }
                }
            }
            // AT must be answered with OK, and then the name and password are read, each followed
            // by a 200 ms pause.
            if (responseVer != null && responseVer.equals(strBT)) {
                initReadByte();
                btInstruction.writeCommand(BTInstruction.BtFlag.AT);
                if (btFlag != null && btFlag.getFlag()) {
                    initReadByte();
                    btInstruction.writeCommand(BTInstruction.BtFlag.GetName);
                    threadSleep(200);
                    if (btFlag != null && btFlag.getFlag()) {
                        initReadByte();
                        btInstruction.writeCommand(BTInstruction.BtFlag.GetPassWord);
                        threadSleep(200);
                        if (btFlag != null && btFlag.getFlag()) {
                            SettingActivity.settingActivity.mPairingHandler.sendEmptyMessage(MSG_START_BTPAIRING);
                            setSPortBaudRate("9600");
                            return;
                        }
                    }
                }
            }
            // Reached only when no module type passed every step of its sequence.
            SettingActivity.settingActivity.mPairingHandler.sendEmptyMessage(MSG_MODUEL_RESPONSE_ERROR);
        }
    }

    /**
     * Sets the port speed and the matching check delays, which are shorter at higher rates: 500 ms
     * at 9600 and 100 ms at 115200. An unrecognised string changes nothing. All paths then sleep
     * 100 ms.
     */
    private void setSPortBaudRate(String str) {
        int rate = 0;
        if(str.equals("9600")) {
            rate = 9600;
            MainActivity.mMainActivity.sPortParamChange(rate);
            bleInstruction.setBleCheckDelay(500);
            btInstruction.setBtCheckDelay(500);
        } else if(str.equals("19200")) {
            rate = 19200;
            MainActivity.mMainActivity.sPortParamChange(rate);
            bleInstruction.setBleCheckDelay(300);
            btInstruction.setBtCheckDelay(300);
        } else if(str.equals("57600")) {
            rate = 57600;
            MainActivity.mMainActivity.sPortParamChange(rate);
            bleInstruction.setBleCheckDelay(200);
            btInstruction.setBtCheckDelay(200);
        } else if(str.equals("115200")) {
            rate = 115200;
            MainActivity.mMainActivity.sPortParamChange(rate);
            bleInstruction.setBleCheckDelay(100);
            btInstruction.setBtCheckDelay(100);
        }
        threadSleep(100);
    }
    /**
     * Interruptions are swallowed, so a sleep can end early without notice.
     */
    private void threadSleep(int delay) {
        try {
            Thread.sleep(delay);
        } catch (Exception e) {

        }
    }
}
