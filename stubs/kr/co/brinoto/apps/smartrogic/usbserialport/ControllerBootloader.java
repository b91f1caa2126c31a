/*
 * Stand-in for the robot controller's bootloader side: the STK500v2-style ISP programmer that
 * flashes the controller's AVR chip. ControllerDevice passes it what it hears at 115200 baud
 * (setSide). A command is a frame: 0x1B, sequence number, body size (2 bytes, high first), 0x0E,
 * body, XOR checksum of all these; the zeros the app pads its frames with are skipped, and a frame
 * with a wrong checksum is dropped. Each answer is a frame of the same form with the command's
 * sequence number, handed whole in one read(). Only the commands FirmDownLoadRun sends: sign on,
 * enter and leave programming mode, read signature, chip erase, load address, program and read
 * flash, program fuse and lock. As in flash, programming only clears bits, so a page comes out as
 * written only after an erase; the chip starts with an old program (all 0x00).
 */
package kr.co.brinoto.apps.smartrogic.usbserialport;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedList;

public class ControllerBootloader implements SerialDevice {

    public static final int BAUD_RATE = 115200;
    public static final byte[] ATMEGA8 = {0x1E, (byte) 0x93, 0x07};
    public static final byte[] ATMEGA48 = {0x1E, (byte) 0x92, 0x05};

    private static final byte MESSAGE_START = 0x1B;
    private static final byte TOKEN = 0x0E;
    private static final byte STATUS_CMD_OK = 0x00;
    private static final byte STATUS_CMD_FAILED = (byte) 0xC0;
    private static final byte STATUS_CMD_UNKNOWN = (byte) 0xC9;
    private static final String PROGRAMMER_NAME = "AVRISP_MK2";

    private final byte[] mSignature;
    private final byte[] mFlash;
    private int mLowFuse = 0xFF;
    private int mHighFuse = 0xFF;
    private int mLock = 0xFF;
    private boolean mProgMode;
    /** The word address the next flash page is written to or read from. */
    private int mAddress;
    private int mFrameCount;

    private int mLineBaudRate;
    private final ByteArrayOutputStream mFrame = new ByteArrayOutputStream();
    private final LinkedList<byte[]> mAnswers = new LinkedList<>();

    /** @param signature the chip's three signature bytes, e.g. ATMEGA8 */
    public ControllerBootloader(byte[] signature, int flashSize) {
        mSignature = signature.clone();
        mFlash = new byte[flashSize];
    }

    public synchronized byte[] getFlash() {
        return mFlash.clone();
    }

    public synchronized int getLowFuse() {
        return mLowFuse;
    }

    public synchronized int getHighFuse() {
        return mHighFuse;
    }

    public synchronized int getLock() {
        return mLock;
    }

    public synchronized boolean isInProgMode() {
        return mProgMode;
    }

    /** Whole command frames heard so far. */
    public synchronized int getFrameCount() {
        return mFrameCount;
    }

    @Override
    public synchronized void setBaudRate(int baudRate) {
        mLineBaudRate = baudRate;
    }

    @Override
    public synchronized void write(byte[] data) {
        if (mLineBaudRate != BAUD_RATE) {
            return; // garbage at another rate
        }
        for (byte b : data) {
            if (mFrame.size() == 0 && b != MESSAGE_START) {
                continue;
            }
            mFrame.write(b);
            byte[] f = mFrame.toByteArray();
            if (f.length == 5 && f[4] != TOKEN) {
                mFrame.reset();
            } else if (f.length > 5 && f.length == size(f) + 6) {
                mFrame.reset();
                byte sum = 0;
                for (byte x : f) {
                    sum ^= x;
                }
                if (sum == 0) {
                    mFrameCount++;
                    answer(f[1], command(Arrays.copyOfRange(f, 5, f.length - 1)));
                }
            }
        }
    }

    @Override
    public synchronized byte[] read() {
        return mAnswers.isEmpty() ? null : mAnswers.removeFirst();
    }

    private static int size(byte[] frame) {
        return ((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF);
    }

    /** The answer's body for a command's body. */
    private byte[] command(byte[] body) {
        byte cmd = body[0];
        if (cmd == 0x01) { // sign on
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(cmd);
            out.write(STATUS_CMD_OK);
            out.write(PROGRAMMER_NAME.length());
            out.write(PROGRAMMER_NAME.getBytes(), 0, PROGRAMMER_NAME.length());
            return out.toByteArray();
        } else if (cmd == 0x10) { // enter programming mode
            mProgMode = true;
            return new byte[]{cmd, STATUS_CMD_OK};
        } else if (cmd == 0x11) { // leave programming mode
            mProgMode = false;
            return new byte[]{cmd, STATUS_CMD_OK};
        } else if (!mProgMode) {
            return new byte[]{cmd, STATUS_CMD_FAILED};
        }
        switch (cmd) {
            case 0x1B: // read signature: 1B, return address, 30 00 addr 00
                return new byte[]{cmd, STATUS_CMD_OK, mSignature[body[4] % 3], STATUS_CMD_OK};
            case 0x12: // chip erase
                Arrays.fill(mFlash, (byte) 0xFF);
                mLock = 0xFF;
                return new byte[]{cmd, STATUS_CMD_OK};
            case 0x06: // load address, a word address, high byte first
                mAddress = ((body[1] & 0x7F) << 24) | ((body[2] & 0xFF) << 16)
                        | ((body[3] & 0xFF) << 8) | (body[4] & 0xFF);
                return new byte[]{cmd, STATUS_CMD_OK};
            case 0x13: { // program flash: 13, size, mode, delay, cmd1-3, poll1-2, data
                int n = ((body[1] & 0xFF) << 8) | (body[2] & 0xFF);
                if (mAddress * 2 + n > mFlash.length) {
                    return new byte[]{cmd, STATUS_CMD_FAILED};
                }
                for (int i = 0; i < n; i++) {
                    mFlash[mAddress * 2 + i] &= body[10 + i];
                }
                mAddress += n / 2;
                return new byte[]{cmd, STATUS_CMD_OK};
            }
            case 0x14: { // read flash: 14, size, cmd1
                int n = ((body[1] & 0xFF) << 8) | (body[2] & 0xFF);
                if (mAddress * 2 + n > mFlash.length) {
                    return new byte[]{cmd, STATUS_CMD_FAILED};
                }
                byte[] out = new byte[n + 3];
                out[0] = cmd;
                System.arraycopy(mFlash, mAddress * 2, out, 2, n);
                mAddress += n / 2;
                return out; // status bytes 0x00 before and after the data
            }
            case 0x17: // program fuse: 17, AC A0 (low) / A8 (high) / A4 (extended), 00, value
                if ((body[2] & 0xFF) == 0xA0) {
                    mLowFuse = body[4] & 0xFF;
                } else if ((body[2] & 0xFF) == 0xA8) {
                    mHighFuse = body[4] & 0xFF;
                }
                return new byte[]{cmd, STATUS_CMD_OK, STATUS_CMD_OK};
            case 0x19: // program lock: 19, AC E0 00 value
                mLock = body[4] & 0xFF;
                return new byte[]{cmd, STATUS_CMD_OK, STATUS_CMD_OK};
            default:
                return new byte[]{cmd, STATUS_CMD_UNKNOWN};
        }
    }

    private void answer(byte sequence, byte[] body) {
        byte[] f = new byte[body.length + 6];
        f[0] = MESSAGE_START;
        f[1] = sequence;
        f[2] = (byte) (body.length >> 8);
        f[3] = (byte) body.length;
        f[4] = TOKEN;
        System.arraycopy(body, 0, f, 5, body.length);
        byte sum = 0;
        for (int i = 0; i < f.length - 1; i++) {
            sum ^= f[i];
        }
        f[f.length - 1] = sum;
        mAnswers.add(f);
    }
}
