/*
 * Stand-in for the BLE module with TruConnect firmware ("BLE" in the app) that goes on the robot:
 * a device, set up through the controller's USB-serial port. Plug it in with
 * SerialDeviceRegistry.attach. Only the commands the app's screens send. It hears and answers only
 * at its own baud rate. A command ends with CR or LF; the module answers with the command's echo
 * line, then its reply line, each ended by CR LF: "get ua b\r\n" gives "get ua b\r\n9600\r\n".
 * "set" changes a variable at once, "save" keeps the variables, "reboot" starts again from the
 * kept ones, so a new baud rate (set ua b) counts only after save and reboot.
 */
package kr.co.brinoto.apps.smartrogic.usbserialport;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class BleModule implements SerialDevice {

    private static final String NAME = "sy d n";
    private static final String BAUD_RATE = "ua b";
    /** The device the module connects to by itself; "0" for none. */
    private static final String CENTRAL = "ce a d";

    /** Variables in use, by name ("sy d n", "ua b", ... and "gfu 10" for the GPIO functions). */
    private final Map<String, String> mVariables = new HashMap<>();
    private final Map<String, String> mSaved = new HashMap<>();
    private int mBaudRate;

    private int mLineBaudRate;
    private final StringBuilder mLine = new StringBuilder();
    private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();

    /** @param central the device it is paired with, "0" when not paired */
    public BleModule(String name, int baudRate, String central) {
        mSaved.put(NAME, name);
        mSaved.put(BAUD_RATE, String.valueOf(baudRate));
        mSaved.put(CENTRAL, central);
        boot();
    }

    /** The value of a variable in use, e.g. "sy d n"; null when never set. */
    public synchronized String get(String variable) {
        return mVariables.get(variable);
    }

    public synchronized String getName() {
        return mVariables.get(NAME);
    }

    public synchronized int getBaudRate() {
        return mBaudRate;
    }

    public synchronized String getCentral() {
        return mVariables.get(CENTRAL);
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
            if (b == '\r' || b == '\n') {
                if (mLine.length() > 0) {
                    String command = mLine.toString();
                    mLine.setLength(0);
                    command(command);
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
        String reply = "Success";
        boolean reboot = false;
        String[] words = command.split(" ");
        if (command.equals("ver")) {
            reply = "TruConnect-1.5.0.1, Built:2015-01-01";
        } else if (words[0].equals("get") && mVariables.containsKey(variable(words, 1))) {
            reply = mVariables.get(variable(words, 1));
        } else if (words[0].equals("set") && words.length > 2) {
            mVariables.put(variable(words, 2), words[words.length - 1]);
        } else if (words[0].equals("gfu") && words.length == 3) {
            mVariables.put("gfu " + words[1], words[2]);
        } else if (command.equals("save")) {
            mSaved.clear();
            mSaved.putAll(mVariables);
        } else if (command.equals("reboot")) {
            reply = "Rebooting";
            reboot = true;
        } else {
            reply = "Unknown command";
        }
        send(command + "\r\n" + reply + "\r\n");
        if (reboot) {
            boot();
        }
    }

    /** words[1] to words[length - drop], joined by spaces: the variable's name. */
    private static String variable(String[] words, int drop) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= words.length - drop; i++) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(words[i]);
        }
        return sb.toString();
    }

    private void boot() {
        mVariables.clear();
        mVariables.putAll(mSaved);
        mBaudRate = Integer.parseInt(mSaved.get(BAUD_RATE));
        mLine.setLength(0);
    }

    private void send(String text) {
        byte[] bytes = text.getBytes();
        mOut.write(bytes, 0, bytes.length);
    }
}
