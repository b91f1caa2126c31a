/*
 * Stand-in for the RN487x BLE module ("MICRO" in the app) that goes on the robot: a device, set up
 * through the controller's USB-serial port. Plug it in with SerialDeviceRegistry.attach.
 * Only the commands the app's screens send. It hears and answers only at its own baud rate and
 * does not echo. It starts in data mode, where only "$$$" counts: it enters command mode with the
 * prompt "CMD> ". There a command ends with LF or CR and is answered with its reply and the prompt
 * ("GN\n" gives "ROBO\r\nCMD> "; a setting gives "AOK\r\nCMD> "). "R,1" and "SF,1" reboot it into
 * data mode; a new baud rate (SB) counts from the reboot. "WW" takes script lines up to ESC.
 */
package kr.co.brinoto.apps.smartrogic.usbserialport;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class MicroModule implements SerialDevice {

    private static final String PROMPT = "CMD> ";
    private static final String FACTORY_NAME = "RN4870";
    private static final String FACTORY_BAUD_CODE = "03";

    private enum Mode { DATA, COMMAND, SCRIPT }

    private final String mAddress;
    private String mName;
    /** The SB code: 09 is 9600, 04 57600, 03 115200. */
    private String mBaudCode;
    private int mBaudRate;
    /** SS, ST and SR values by command. */
    private final Map<String, String> mSettings = new HashMap<>();
    /** The script lines, each ended by LF; what the module does at power-on (its pairing). */
    private final StringBuilder mScript = new StringBuilder();

    private Mode mMode = Mode.DATA;
    private int mDollars;
    private int mLineBaudRate;
    private final StringBuilder mLine = new StringBuilder();
    private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();

    /**
     * @param address the module's own address as "D" gives it, e.g. "801F12B4C2A1"
     * @param script the script it holds, "" for none
     */
    public MicroModule(String address, String name, int baudRate, String script) {
        mAddress = address;
        mName = name;
        mBaudCode = baudCode(baudRate);
        mBaudRate = baudRate;
        mScript.append(script);
    }

    public synchronized String getName() {
        return mName;
    }

    public synchronized int getBaudRate() {
        return mBaudRate;
    }

    public synchronized String getScript() {
        return mScript.toString();
    }

    @Override
    public synchronized void setBaudRate(int baudRate) {
        mLineBaudRate = baudRate;
    }

    @Override
    public synchronized void write(byte[] data) {
        if (mLineBaudRate != mBaudRate) {
            return; // garbage at another rate
        }
        for (byte b : data) {
            if (mMode == Mode.DATA) {
                mDollars = b == '$' ? mDollars + 1 : 0;
                if (mDollars == 3) {
                    mDollars = 0;
                    mMode = Mode.COMMAND;
                    send(PROMPT);
                }
            } else if (mMode == Mode.SCRIPT && b == 0x1B) {
                mLine.setLength(0);
                mMode = Mode.COMMAND;
                send("AOK\r\n");
            } else if (b == '\r' || b == '\n') {
                String line = mLine.toString();
                mLine.setLength(0);
                if (mMode == Mode.SCRIPT) {
                    mScript.append(line).append('\n');
                } else if (line.length() > 0) {
                    command(line);
                }
            } else {
                mLine.append((char) (b & 0xff));
            }
        }
    }

    @Override
    public synchronized byte[] read() {
        byte[] data = mOut.toByteArray();
        mOut.reset();
        return data;
    }

    private void command(String command) {
        String reply = "AOK";
        if (command.equals("GDM")) {
            reply = "RN487x";
        } else if (command.equals("GN")) {
            reply = mName;
        } else if (command.equals("GB")) {
            reply = mBaudCode;
        } else if (command.startsWith("SN,")) {
            mName = command.substring(3);
        } else if (command.startsWith("SB,") && baudRate(command.substring(3)) != 0) {
            mBaudCode = command.substring(3);
        } else if (command.startsWith("SS,") || command.startsWith("ST,")
                || command.startsWith("SR,")) {
            mSettings.put(command.substring(0, 2), command.substring(3));
        } else if (command.equals("WC")) {
            mScript.setLength(0);
        } else if (command.equals("WW")) {
            mMode = Mode.SCRIPT;
            return;
        } else if (command.startsWith("WR,") && mScript.indexOf("c,") >= 0) {
            int start = mScript.indexOf("c,");
            reply = "%S_RUN:" + mScript.substring(start, mScript.indexOf("\n", start));
        } else if (command.equals("D")) {
            reply = "BTA=" + mAddress + "\r\nName=" + mName + "\r\nConnected=no\r\nAuthen=2"
                    + "\r\nFeatures=" + setting("SR", "0000") + "\r\nServices=" + setting("SS", "00");
        } else if (command.equals("R,1")) {
            send("Rebooting\r\n");
            reboot();
            return;
        } else if (command.equals("SF,1")) {
            mName = FACTORY_NAME;
            mBaudCode = FACTORY_BAUD_CODE;
            mSettings.clear();
            mScript.setLength(0);
            send("Reboot after Factory Reset\r\n");
            reboot();
            return;
        } else {
            reply = "Err";
        }
        send(reply + "\r\n" + PROMPT);
    }

    private String setting(String command, String factory) {
        String value = mSettings.get(command);
        return value != null ? value : factory;
    }

    private void reboot() {
        mBaudRate = baudRate(mBaudCode);
        mMode = Mode.DATA;
        mDollars = 0;
    }

    private static int baudRate(String code) {
        switch (code) {
            case "09":
                return 9600;
            case "04":
                return 57600;
            case "03":
                return 115200;
            default:
                return 0;
        }
    }

    private static String baudCode(int baudRate) {
        return baudRate == 9600 ? "09" : baudRate == 57600 ? "04" : "03";
    }

    private void send(String text) {
        byte[] bytes = text.getBytes();
        mOut.write(bytes, 0, bytes.length);
    }
}
