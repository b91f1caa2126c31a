/*
 * Stand-in for the classic Bluetooth module (AT commands) that goes on the robot: a device, set up
 * through the controller's USB-serial port. Plug it in with SerialDeviceRegistry.attach.
 * Only the commands the app's screens send. It hears and answers only at its own baud rate. A
 * command ends with CR; the module answers with the command's echo line, then its value line,
 * each ended by CR: "ATL?\r" gives "ATL?\r1\r". A command it does not know gives "ERROR".
 * ATL1, ATL4 and ATL5 change its rate right after the reply; ATZ0 (its reset) clears the link key
 * and the paired address and restarts it at 19200, keeping name and password.
 */
package kr.co.brinoto.apps.smartrogic.usbserialport;

import java.io.ByteArrayOutputStream;

public class ClassicModule implements SerialDevice {

    private final String mAddress;
    private String mName;
    private String mPassword;
    private int mBaudRate;
    /** The address given by ATD=; the pairing, with the link key ATZ0 clears. */
    private String mRemoteAddress;
    /** The digit of the last ATR and ATO commands. */
    private char mRole = '1';
    private char mAutoConnect = '0';

    private int mLineBaudRate;
    private final StringBuilder mLine = new StringBuilder();
    private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();

    /**
     * @param address the module's own address as ATB? gives it, e.g. "00-1A-7D-DA-71-13"
     * @param remoteAddress the address it is paired with, "" when not paired
     */
    public ClassicModule(String address, String name, String password, int baudRate,
                         String remoteAddress) {
        mAddress = address;
        mName = name;
        mPassword = password;
        mBaudRate = baudRate;
        mRemoteAddress = remoteAddress;
    }

    public synchronized String getName() {
        return mName;
    }

    public synchronized String getPassword() {
        return mPassword;
    }

    public synchronized int getBaudRate() {
        return mBaudRate;
    }

    public synchronized String getRemoteAddress() {
        return mRemoteAddress;
    }

    /** '0' after ATR0, '1' after ATR1. */
    public synchronized char getRole() {
        return mRole;
    }

    /** '0' after ATO0, '1' after ATO1. */
    public synchronized char getAutoConnect() {
        return mAutoConnect;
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
        String value = "OK";
        int newBaudRate = 0;
        if (command.equals("AT")) {
            // command mode
        } else if (command.equals("ATL?")) {
            value = baudCode(mBaudRate);
        } else if (command.equals("ATL1")) {
            newBaudRate = 9600;
        } else if (command.equals("ATL4")) {
            newBaudRate = 57600;
        } else if (command.equals("ATL5")) {
            newBaudRate = 115200;
        } else if (command.equals("ATN?")) {
            value = mName;
        } else if (command.startsWith("ATN=")) {
            mName = command.substring(4);
        } else if (command.equals("ATP?")) {
            value = mPassword;
        } else if (command.startsWith("ATP=")) {
            mPassword = command.substring(4);
        } else if (command.equals("ATB?")) {
            value = mAddress;
        } else if (command.startsWith("ATD=")) {
            mRemoteAddress = command.substring(4);
        } else if (command.equals("ATR0") || command.equals("ATR1")) {
            mRole = command.charAt(3);
        } else if (command.equals("ATO0") || command.equals("ATO1")) {
            mAutoConnect = command.charAt(3);
        } else if (command.equals("ATI1")) {
            // information
        } else if (command.equals("ATZ0")) {
            // Clears the link key and restarts at 19200.
            mRemoteAddress = "";
            newBaudRate = 19200;
        } else {
            value = "ERROR";
        }
        send(command + "\r" + value + "\r");
        if (newBaudRate != 0) {
            mBaudRate = newBaudRate;
        }
    }

    private static String baudCode(int baudRate) {
        switch (baudRate) {
            case 9600:
                return "1";
            case 19200:
                return "2";
            case 57600:
                return "4";
            default:
                return "5";
        }
    }

    private void send(String text) {
        byte[] bytes = text.getBytes();
        mOut.write(bytes, 0, bytes.length);
    }
}
