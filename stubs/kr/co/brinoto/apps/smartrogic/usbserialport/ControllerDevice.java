/*
 * Stand-in for the robot controller, the device on the far side of the USB-serial chip. It is not
 * part of the usbserialport library: plug it onto the USB device with SerialDeviceRegistry.attach.
 * At 9600 baud it takes programs as BuffSender sends them (download, run, stop); what it hears at
 * another line speed goes to the side set for that speed with setSide (from the start, the
 * bootloader of an ATmega8 at 115200, ControllerBootloader), or is lost.
 */
package kr.co.brinoto.apps.smartrogic.usbserialport;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ControllerDevice implements SerialDevice {

    public static final int PROGRAM_BAUD_RATE = 9600;

    static final byte[] START = {(byte) 0x8C, (byte) 0xA4, (byte) 0x73};
    static final byte[] DN_START = {(byte) 0x20, (byte) 0x8A, (byte) 0x4F};
    static final byte[] DN_END = {(byte) 0x8F, (byte) 0x2A, (byte) 0x40};
    static final byte[] DN_ACK = {(byte) 0x3C, (byte) 0x76, (byte) 0xA5};
    static final byte[] RUN = {(byte) 0xE1, (byte) 0x9A, (byte) 0xB5};
    static final byte[] STOP = {(byte) 0xDA, (byte) 0xB8, (byte) 0x83};
    /** The answer to each step of a download, one of the replies BuffSender accepts. */
    static final byte[] ANSWER = {(byte) 0xC3, (byte) 0x67, (byte) 0x5A};
    /** Time the controller takes to handle a step before its answer is on the line. */
    static final long ANSWER_DELAY_MS = 3;

    private static final int CHUNK_SIZE = 16;

    private final Map<Integer, SerialDevice> mSides = new HashMap<>();
    /** The line speed the app set; 0 until the port's parameters are set. */
    private int mBaudRate;

    private final ByteArrayOutputStream mReceived = new ByteArrayOutputStream();
    private final byte[] mWindow = new byte[3];
    private int mWindowCount;
    /** -1 while taking commands, -2 while taking the two length bytes, else data bytes left. */
    private int mDataLeft = -1;
    private final ByteArrayOutputStream mStep = new ByteArrayOutputStream();
    private final ByteArrayOutputStream mLoading = new ByteArrayOutputStream();
    private byte[] mProgram = new byte[0];
    private boolean mRunning;
    private final LinkedList<Long> mAnswersDue = new LinkedList<>();

    public ControllerDevice() {
        mSides.put(ControllerBootloader.BAUD_RATE,
                new ControllerBootloader(ControllerBootloader.ATMEGA8, 8192));
    }

    /** Puts a side that hears and answers at baudRate, e.g. a bootloader; null removes it. */
    public synchronized void setSide(int baudRate, SerialDevice side) {
        if (side == null) {
            mSides.remove(baudRate);
        } else {
            mSides.put(baudRate, side);
        }
    }

    @Override
    public synchronized void setBaudRate(int baudRate) {
        mBaudRate = baudRate;
        SerialDevice side = mSides.get(baudRate);
        if (side != null) {
            side.setBaudRate(baudRate);
        }
    }

    @Override
    public synchronized void write(byte[] data) {
        if (mBaudRate != PROGRAM_BAUD_RATE) {
            SerialDevice side = mSides.get(mBaudRate);
            if (side != null) {
                side.write(data);
            }
            return;
        }
        mReceived.write(data, 0, data.length);
        for (byte b : data) {
            take(b);
        }
    }

    @Override
    public synchronized byte[] read() {
        if (mBaudRate != PROGRAM_BAUD_RATE) {
            SerialDevice side = mSides.get(mBaudRate);
            return side == null ? null : side.read();
        }
        // One answer per read, as BuffSender takes three bytes at a time.
        if (!mAnswersDue.isEmpty() && System.nanoTime() >= mAnswersDue.getFirst()) {
            mAnswersDue.removeFirst();
            return ANSWER.clone();
        }
        return null;
    }

    public synchronized int getBaudRate() {
        return mBaudRate;
    }

    /** Every byte heard at 9600 baud, in order. */
    public synchronized byte[] getReceived() {
        return mReceived.toByteArray();
    }

    /** The data bytes of the last whole download (length as sent, sum bytes left out). */
    public synchronized byte[] getProgram() {
        return mProgram.clone();
    }

    /** True after run, false after stop. */
    public synchronized boolean isRunning() {
        return mRunning;
    }

    private void take(byte b) {
        if (mDataLeft == -1) {
            takeCommandByte(b);
        } else if (mDataLeft == -2) {
            mStep.write(b);
            if (mStep.size() == 2) {
                byte[] len = mStep.toByteArray();
                mStep.reset();
                mDataLeft = ((len[0] & 0xFF) << 8) | (len[1] & 0xFF);
                mLoading.reset();
                answer();
                if (mDataLeft == 0) {
                    endData();
                }
            }
        } else {
            // 16 data bytes, then their sum byte; each chunk is answered.
            mStep.write(b);
            if (mStep.size() == CHUNK_SIZE + 1) {
                byte[] chunk = mStep.toByteArray();
                mStep.reset();
                mLoading.write(chunk, 0, CHUNK_SIZE);
                mDataLeft -= CHUNK_SIZE;
                answer();
                if (mDataLeft <= 0) {
                    endData();
                }
            }
        }
    }

    private void endData() {
        mProgram = mLoading.toByteArray();
        mDataLeft = -1;
    }

    private void takeCommandByte(byte b) {
        if (mWindowCount == 3) {
            mWindow[0] = mWindow[1];
            mWindow[1] = mWindow[2];
            mWindowCount = 2;
        }
        mWindow[mWindowCount++] = b;
        if (mWindowCount < 3) {
            return;
        }
        if (Arrays.equals(mWindow, DN_START)) {
            mDataLeft = -2;
            mStep.reset();
            answer();
        } else if (Arrays.equals(mWindow, START) || Arrays.equals(mWindow, DN_END)
                || Arrays.equals(mWindow, DN_ACK)) {
            answer();
        } else if (Arrays.equals(mWindow, RUN)) {
            mRunning = true;
        } else if (Arrays.equals(mWindow, STOP)) {
            mRunning = false;
        } else {
            return;
        }
        mWindowCount = 0;
    }

    private void answer() {
        mAnswersDue.add(System.nanoTime() + ANSWER_DELAY_MS * 1000000L);
    }
}
