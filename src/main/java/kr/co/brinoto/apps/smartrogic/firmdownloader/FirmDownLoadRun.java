/*
 * Runs a device's programming sequence over a USB serial link as a series of request and reply
 * steps on a worker thread. Each Command_ method builds a body, MakeBodyMsg wraps it in a frame
 * (start byte, step number, two-byte length, token, body, XOR checksum), and WaitAnswer sends the
 * frame and blocks on mObject for up to two seconds. A Response_ method reads the reply from
 * READ_BYTE, sets the step's flag in UsbConstants only on status zero, and notifies mObject.
 * DeviceCheckThread signs on, enters programming mode and reads three signature bytes to report a
 * match. FirmDownLoadThread erases, writes the image in chunks, writes fuses, reads the flash back
 * to compare it, writes the lock byte and leaves programming mode, with each step guarded by an
 * earlier flag. Progress and results go to the UI through the Handler, and flags, counters and
 * buffers are shared statics in UsbConstants that valueInit resets at each start and stop.
 */
package kr.co.brinoto.apps.smartrogic.firmdownloader;

import android.content.Context;
import android.os.Handler;

import static kr.co.brinoto.apps.smartrogic.firmdownloader.UsbConstants.*;

/**
 * The Command_ methods block their calling thread in WaitAnswer, so a Response_ method only takes
 * effect when it is called from another thread while that wait is running.
 */
public class FirmDownLoadRun implements InterfaceCommand, InterfaceResponse {
    private Context mContext = null;
    /**
     * Both worker threads and both interrupt overrides post to it, so it must be non-null before
     * any start or destroy call.
     */
    private Handler mHandler = null;
    /**
     * Every Command_ method fills and sends under this lock, then waits on it; the reply's
     * Response_ notifies it.
     */
    private Object mObject = "ThreadWait";
    /**
     * Refers to the UsbConstants array itself, not a copy, so the clearing in MakeBodyMsg also
     * changes UsbConstants.WRITE_BYTE.
     */
    private byte[] mWriteByte = UsbConstants.WRITE_BYTE;
    /**
     * Also the UsbConstants array itself; every Command_ fills it from index 0, and MakeBodyMsg
     * zeroes it after each frame, so no byte of one command carries into the next.
     */
    private byte[] mMsgBody = UsbConstants.WRITE_BODY_BYTE;
    /**
     * Source for Command_EepromProg, which reads 128 bytes per call from mEepromAddress, so its
     * 512 bytes cover four calls; it starts zero-filled.
     */
    private byte[] mRogicHex = new byte[512];

    /**
     * Counts replies to Command_ReadFuse; it is reset to zero after the second success or on any
     * failure.
     */
    private byte mReadFuseCnt = 0x00;
    /**
     * Counts successful fuse replies; reaching two sets mEndFuseProg and restarts the count from
     * zero.
     */
    private byte mFuseProgCnt = 0x00;
    /**
     * Offset into mRogicHex of the next EEPROM chunk, advanced by 128 per Command_EepromProg;
     * valueInit does not reset it.
     */
    private long mEepromAddress = 0x00000000L;

    /**
     * Replaced on every FirmDownLoadStart, so FirmDownLoadAlive and FirmDownLoadDestroy act only
     * on the latest thread.
     */
    private FirmDownLoadThread mFirmDownLoadThread;
    private DeviceCheckThread mDeviceCheckThread;
    /** The frame MakeBodyMsg built, sent by WaitAnswer. */
    private byte[] mFrame = null;

    public FirmDownLoadRun(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /** How long a step waits for its answer before it counts as failed. */
    private static final long ANSWER_TIMEOUT_MS = 2000;

    /**
     * An interrupt ends the wait through the caught exception, and the caller carries on. Destroy
     * relies on this: it clears all flags first, so every remaining step is skipped. A device that
     * does not answer ends the wait after ANSWER_TIMEOUT_MS with the step's flag still false.
     */
    private void WaitAnswer(Object objName) {
        synchronized (objName) {
            try {
                // Sent while holding the lock the reply's notify needs, so the reply comes after
                // the step's flag was cleared and after the wait began, never before it.
                if (mFrame != null) {
                    ByteWrite(mFrame);
                    // Cleared so that a later wait with no newly built frame does not send the
                    // previous frame again.
                    mFrame = null;
                }
                // wait releases mObject, which lets the reply's notify in. It returns on notify,
                // timeout or interrupt, and the caller tells these apart only by the step's flag.
                objName.wait(ANSWER_TIMEOUT_MS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wakes the thread waiting in WaitAnswer. notify must be called while holding the monitor, or
     * Java throws IllegalMonitorStateException. Both worker threads use this method, whatever its
     * name says.
     */
    private void mFirmDownLoadThreadResume(Object objName) {
        synchronized (objName) {
            objName.notify();
        }
    }

    /**
     * Resets the shared UsbConstants state so that a new run, or a stop, begins from known values.
     * With COUNT_STEP back at zero, the next frame carries step number 0. The instance counters of
     * this class keep their values.
     */
    private void valueInit() {
        UsbConstants.mConnected = false;
        UsbConstants.mDeviceCheck = false;
        UsbConstants.mFlagSignOn = false;
        UsbConstants.mFlagGetParam = false;
        UsbConstants.mFlagSetParam = false;
        UsbConstants.mFlagEnteringProg = false;
        UsbConstants.mFlagLeavingProg = false;
        UsbConstants.mFlagReadSignature = false;
        UsbConstants.mFlagEraseChip = false;
        UsbConstants.mFlagLoadAddress = false;
        UsbConstants.mFlagFlashProg = false;
        UsbConstants.mFlagEepromProg = false;
        UsbConstants.mFlagReadFuse = false;
        UsbConstants.mFlagReadLock = false;
        UsbConstants.mFlagFuseProg = false;
        UsbConstants.mFlagLockProg = false;
        UsbConstants.mFlagReadFlash = false;
        UsbConstants.mFlagReadFlashErr = false;

        UsbConstants.mEndFuseProg = false;

        UsbConstants.INTERRUPTED_CHECK = false;

        UsbConstants.COUNT_BODUBYTE_CNT = 0x00;
        UsbConstants.COUNT_SENDBYTE_END_ADD = 0x00;
        UsbConstants.COUNT_READFLASH_CNT = 0x00;
        UsbConstants.COUNT_READFLASH_END_ADD = 0x00;

        UsbConstants.COUNT_BODYBYTE_LENGTH = 0x00;
        UsbConstants.COUNT_READFLASH_LENGTH = 0x00;
        UsbConstants.COUNT_READSIGNATURE = 0x00;

        UsbConstants.COUNT_STEP = 0x00;
    }

    public void DeviceCheckStart() {
        // Runs before the thread starts, so the check never sees flags left over from an earlier
        // run.
        valueInit();
        mDeviceCheckThread = new DeviceCheckThread();
        mDeviceCheckThread.start();
    }

    public boolean DeviceCheckAlive() {
        return mDeviceCheckThread != null && mDeviceCheckThread.isAlive();
    }

    public void DeviceCheckDestroy() {
        if (mDeviceCheckThread != null && mDeviceCheckThread.isAlive()) {
            try {
                // Order matters. valueInit clears every step flag so the remaining steps are
                // skipped, INTERRUPTED_CHECK suppresses the result message, the notify ends any
                // wait in progress, and interrupt then blocks in join until run returns.
                valueInit();
                UsbConstants.INTERRUPTED_CHECK = true;
                mFirmDownLoadThreadResume(mObject);
                mDeviceCheckThread.interrupt();
            } catch (Exception e) {

            }
        }
    }

    public void FirmDownLoadStart() {
        valueInit();
        mFirmDownLoadThread = new FirmDownLoadThread();
        mFirmDownLoadThread.start();
    }

    public boolean FirmDownLoadAlive() {
        return mFirmDownLoadThread != null && mFirmDownLoadThread.isAlive();
    }

    public void FirmDownLoadDestroy() {
        if (mFirmDownLoadThread != null && mFirmDownLoadThread.isAlive()) {
            try {
                // Uses the same stopping order as DeviceCheckDestroy; each remaining download step
                // finds its guarding flag false.
                valueInit();
                UsbConstants.INTERRUPTED_CHECK = true;
                mFirmDownLoadThreadResume(mObject);
                mFirmDownLoadThread.interrupt();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Checks the attached device by signing on, entering programming mode and reading three
     * signature bytes, then reports RUN or ERR through the Handler.
     */
    private class DeviceCheckThread extends Thread {
        @Override
        public void interrupt() {
            // Runs on the caller's thread. After setting the interrupt flag it posts the
            // circle-dialog message and blocks in join until run has returned.
            super.interrupt();
            try {
                mHandler.sendEmptyMessage(HANDLER_MSG_PROGRESS_CIRCLE_DLG);
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            super.run();

            mHandler.sendEmptyMessage(HANDLER_MSG_PROGRESS_CIRCLE_DLG);
            Command_SignOn();
            // Each step runs only if the previous reply had status zero. A failed or timed-out
            // step leaves mDeviceCheck false, and that reports ERR.
            if (UsbConstants.mFlagSignOn) {
                Command_EnteringProg();
            }

            if (UsbConstants.mFlagEnteringProg) {
                Command_ReadSignature();
            }

            // Skipped after a destroy, which sets INTERRUPTED_CHECK, so a stopped check posts no
            // result.
            if (!UsbConstants.INTERRUPTED_CHECK) {
                if (UsbConstants.mDeviceCheck) {
                    mHandler.sendEmptyMessage(UsbConstants.HANDLER_MSG_DEVICE_CHECK_RUN);
                } else {
                    mHandler.sendEmptyMessage(UsbConstants.HANDLER_MSG_DEVICE_CHECK_ERR);
                }
            }
            mHandler.sendEmptyMessage(UsbConstants.HANDLER_MSG_PROGRESS_CIRCLE_DLG);

            // Cleared at the end so the stop request does not outlast this run.
            UsbConstants.INTERRUPTED_CHECK = false;
        }
    }


    /**
     * Performs a full download, with progress shown on the bar dialog and a SUCCESS or FAILED
     * result.
     */
    private class FirmDownLoadThread extends Thread {
        @Override
        public void interrupt() {
            // Same as in DeviceCheckThread, but it dismisses the progress bar before joining.
            super.interrupt();
            try {
                mHandler.sendEmptyMessage(HANDLER_MSG_PROGRESS_BAR_DLG_DISMISS);
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            // Counts only whole DEVICETYPE_SENDBYTE chunks (integer division): a 10000-byte image
            // with 128-byte chunks gives 78 chunks, which cover 9984 bytes.
            UsbConstants.COUNT_BODYBYTE_LENGTH = UsbConstants.HEXADECIMAL_BODY_BYTE.length / DEVICETYPE_SENDBYTE;
            // One read-back per 256 bytes of the device size in kilobytes; a 32 KB device gives 32
            // * 1024 / 256 = 128 reads.
            UsbConstants.COUNT_READFLASH_LENGTH = (DEVICETYPE_SIZE * 1024) / 256;
            // Ten more replies: programming mode, three signature bytes, erase, three address
            // loads, lock and leaving programming mode; and one for each fuse written.
            PROGRESS_MAX_SIZE = COUNT_BODYBYTE_LENGTH + COUNT_READFLASH_LENGTH + 10 + DEVICETYPE_FUSECOUNT;

            mHandler.sendEmptyMessage(UsbConstants.HANDLER_MSG_PROGRESS_BAR_DLG);

            // Each guard below tests a flag set by an earlier zero-status reply, so a failed or
            // timed-out step skips whatever that flag guards.
            Command_EnteringProg();
            if (UsbConstants.mFlagEnteringProg) {
                Command_ReadSignature();
            }

            if (UsbConstants.mFlagReadSignature) {
                Command_EraseChip();
            }

            if (UsbConstants.mFlagEraseChip) {
                // The address is set to zero before the chunks are written.
                Command_LoadAddress((byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00);
            }

            // COUNT_BODUBYTE_CNT runs from 0 up to COUNT_BODYBYTE_LENGTH. Command_FlashProg takes
            // its offset from COUNT_SENDBYTE_END_ADD, so the two counters advance together.
            if (UsbConstants.mFlagLoadAddress && UsbConstants.HEXADECIMAL_BODY_BYTE != null) {
                while (COUNT_BODUBYTE_CNT < COUNT_BODYBYTE_LENGTH) {
                    // Each pass sends one chunk and waits for its reply; after the loop,
                    // mFlagFlashProg holds the answer to the last chunk.
                    Command_FlashProg(HEXADECIMAL_BODY_BYTE);
                    COUNT_BODUBYTE_CNT++;
                }
            }

            if (UsbConstants.mFlagFlashProg) {
                // The address is set back to zero after the image chunks.
                Command_LoadAddress((byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00);
            }

            if (UsbConstants.mFlagLoadAddress) {
                // Sends one request per fuse, taking data bytes from HEXADECIMAL_FUSE_BIT.
                Command_FuseProg(HEXADECIMAL_FUSE_BIT);
            }

            if (UsbConstants.mFlagFuseProg) {
                // The address is set to zero again before the read-back.
                Command_LoadAddress((byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00);
            }

            if (UsbConstants.mFlagFuseProg && UsbConstants.mFlagLoadAddress) {
                // Set here so the loop condition passes the first time. Each Command_ReadFlash
                // clears the flag, and only a matching 256-byte reply sets it again, so the first
                // mismatch, failure or timeout ends the loop.
                UsbConstants.mFlagReadFlash = true;
                while ((COUNT_READFLASH_CNT < COUNT_READFLASH_LENGTH) && UsbConstants.mFlagReadFlash) {
                    Command_ReadFlash();
                    COUNT_READFLASH_CNT++;
                }
            }

            if (UsbConstants.mFlagReadFlash) {
                // Runs only if the last read-back block matched.
                Command_LockProg(HEXADECIMAL_LOCK_BIT);
            }

            if (UsbConstants.mFlagLockProg) {
                Command_LeavingProg();
            }

            // Success depends only on the leave-programming reply; after a destroy no result is
            // posted.
            if (!UsbConstants.INTERRUPTED_CHECK) {
                if (UsbConstants.mFlagLeavingProg) {
                    mHandler.sendEmptyMessage(UsbConstants.HANDLER_MSG_FIRMDOWN_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(UsbConstants.HANDLER_MSG_FIRMDOWN_FAILED);
                }
            }
            mHandler.sendEmptyMessage(UsbConstants.HANDLER_MSG_PROGRESS_BAR_DLG_DISMISS);

            UsbConstants.INTERRUPTED_CHECK = false;
        }
    }

    public void ByteWrite(byte[] arrayWriteBuff) {
        // Queues the frame on the serial manager's asynchronous writer and returns at once. When
        // sPort or mSerialIoManager is null nothing is sent, and the following wait ends by
        // timeout with the step's flag false.
        if (sPort != null && mSerialIoManager != null) {
            mSerialIoManager.writeAsync(arrayWriteBuff);
        }
    }

    @Override
    public byte ChkSum(byte[] arrayBuff) {
        // XOR of every byte, so 0x12 and 0x34 give 0x26. Zero bytes leave the result unchanged.
        byte retval = 0;
        for (int i = 0; i < arrayBuff.length; i++) {
            retval ^= arrayBuff[i];
        }
        return retval;
    }

    @Override
    public void MakeBodyMsg(int msgBodySize, byte[] msgBodyBuf) {
        // Frame layout: start byte, step number, body length high byte then low byte, token, body,
        // checksum.
        mWriteByte[0] = UsbConstants.MESSAGE_START;
        // The step number wraps at 256: a COUNT_STEP of 256 is sent as 0.
        mWriteByte[1] = (byte) COUNT_STEP;
        // A 138-byte body gives 0x00 then 0x8A. msgBodySize + 6 must fit in mWriteByte.
        mWriteByte[2] = (byte) (msgBodySize >> 8);
        mWriteByte[3] = (byte) (msgBodySize & 0xFF);
        mWriteByte[4] = UsbConstants.TOKEN;

        for (int i = 0; i < msgBodySize; i++) {
            mWriteByte[i + 5] = msgBodyBuf[i];
        }
        // The checksum slot and everything after the body are still zero from the previous call's
        // clear, so the XOR over the whole buffer covers only header and body.
        mWriteByte[5 + msgBodySize] = ChkSum(mWriteByte);

        // Cloned because both buffers are zeroed just below; without the clone, WaitAnswer would
        // send all zeros. The copy keeps the full buffer length, zero-padded after the checksum.
        mFrame = mWriteByte.clone(); // sent by WaitAnswer

        // mMsgBody is indexed up to mWriteByte.length, so it must be at least that long.
        for (int j = 0; j < mWriteByte.length; j++) {
            mMsgBody[j] = 0x00;
            mWriteByte[j] = 0x00;
        }
    }

    /**
     * All commands follow this pattern: clear the step's flag while holding mObject, then wait.
     * Only a reply with status 0 sets the flag. A non-zero status leaves the flag false and
     * notifies too, so the worker goes on and skips the later steps.
     */
    @Override
    public void Command_SignOn() {
        synchronized (mObject) {
            mMsgBody[0] = UsbConstants.CMD_SIGN_ON;
            MakeBodyMsg(1, mMsgBody);
            UsbConstants.mFlagSignOn = false;
        }
        WaitAnswer(mObject);
    }

    @Override
    public synchronized void Command_EnteringProg() {
        synchronized (mObject) {
            mMsgBody[0] = UsbConstants.CMD_ENTER_PROGMODE_ISP;
            mMsgBody[1] = (byte) 0xC8;
            mMsgBody[2] = (byte) 0x64;
            mMsgBody[3] = (byte) 0x19;
            mMsgBody[4] = (byte) 0x20;
            mMsgBody[5] = (byte) 0x00;
            mMsgBody[6] = (byte) 0x53;
            mMsgBody[7] = (byte) 0x03;
            mMsgBody[8] = (byte) 0xAC;
            mMsgBody[9] = (byte) 0x53;
            mMsgBody[10] = (byte) 0x00;
            mMsgBody[11] = (byte) 0x00;
            MakeBodyMsg(12, mMsgBody);
            UsbConstants.mFlagEnteringProg = false;
        }
        WaitAnswer(mObject);
    }

    @Override
    public synchronized void Command_ReadSignature() {
        for (int i = 0; i < 3; i++) {
            synchronized (mObject) {
                mMsgBody[0] = UsbConstants.CMD_READ_SIGNATURE_ISP;
                mMsgBody[1] = (byte) 0x04;
                mMsgBody[2] = (byte) 0x30;
                mMsgBody[3] = (byte) 0x00;
                mMsgBody[4] = (byte) i;
                mMsgBody[5] = (byte) 0x00;
                MakeBodyMsg(6, mMsgBody);
                UsbConstants.mFlagReadSignature = false;
            }
            WaitAnswer(mObject);
        }
    }

    @Override
    public void Command_EraseChip() {
        synchronized (mObject) {
            mMsgBody[0] = UsbConstants.CMD_CHIP_ERASE_ISP;
            mMsgBody[1] = (byte) 0x2D;
            mMsgBody[2] = (byte) 0x01;
            mMsgBody[3] = (byte) 0xAC;
            mMsgBody[4] = (byte) 0x80;
            mMsgBody[5] = (byte) 0x00;
            mMsgBody[6] = (byte) 0x00;
            MakeBodyMsg(7, mMsgBody);
            UsbConstants.mFlagEraseChip = false;
        }
        WaitAnswer(mObject);
    }

    @Override
    public void Command_LoadAddress(byte b0, byte b1, byte b2, byte b3) {
        synchronized (mObject) {
            mMsgBody[0] = UsbConstants.CMD_LOAD_ADDRESS;
            mMsgBody[1] = b0;
            mMsgBody[2] = b1;
            mMsgBody[3] = b2;
            mMsgBody[4] = b3;
            MakeBodyMsg(5, mMsgBody);
            UsbConstants.mFlagLoadAddress = false;
        }
        WaitAnswer(mObject);
    }

    @Override
    public void Command_FlashProg(byte[] bodyBuffer) {
        synchronized (mObject) {
            mMsgBody[0] = UsbConstants.CMD_PROGRAM_FLASH_ISP;
            mMsgBody[1] = (byte) 0x00;
            mMsgBody[2] = (byte) DEVICETYPE_SENDBYTE;
            mMsgBody[3] = (byte) 0xA1;
            mMsgBody[4] = (byte) 0x0A;
            mMsgBody[5] = (byte) 0x40;
            mMsgBody[6] = (byte) 0x4C;
            mMsgBody[7] = (byte) 0x20;
            mMsgBody[8] = (byte) 0xFF;
            mMsgBody[9] = (byte) 0x00;

            for (int j = 0; j < DEVICETYPE_SENDBYTE; j++) {
                mMsgBody[j + 10] = bodyBuffer[j + COUNT_SENDBYTE_END_ADD];
            }

            MakeBodyMsg(10 + DEVICETYPE_SENDBYTE, mMsgBody);
            // Advanced before the reply arrives, so a chunk whose reply fails is not sent again.
            // bodyBuffer must hold COUNT_SENDBYTE_END_ADD + DEVICETYPE_SENDBYTE bytes.
            COUNT_SENDBYTE_END_ADD = COUNT_SENDBYTE_END_ADD + DEVICETYPE_SENDBYTE;
            UsbConstants.mFlagFlashProg = false;
        }
        WaitAnswer(mObject);
    }

    /**
     * Sends 128 bytes of mRogicHex starting at mEepromAddress. With 512 bytes, a fifth call
     * indexes past the end and throws ArrayIndexOutOfBoundsException.
     */
    public void Command_EepromProg() {
        synchronized (mObject) {
            mMsgBody[0] = UsbConstants.CMD_PROGRAM_EEPROM_ISP;
            mMsgBody[1] = (byte) 0x00;
            mMsgBody[2] = (byte) 0x80;
            mMsgBody[3] = (byte) 0x04;
            mMsgBody[4] = (byte) 0x14;
            mMsgBody[5] = (byte) 0xC0;
            mMsgBody[6] = (byte) 0x00;
            mMsgBody[7] = (byte) 0xA0;
            mMsgBody[8] = (byte) 0xFF;
            mMsgBody[9] = (byte) 0xFF;
            int eepromSendByte = 128;
            for (int j = 0; j < eepromSendByte; j++) {
                mMsgBody[j + 10] = mRogicHex[(int) (j + mEepromAddress)];
            }
            MakeBodyMsg(10 + eepromSendByte, mMsgBody);
            mEepromAddress = mEepromAddress + eepromSendByte;
            UsbConstants.mFlagEepromProg = false;
        }
        WaitAnswer(mObject);
    }

    @Override
    public void Command_ReadFlash() {
        synchronized (mObject) {
            mMsgBody[0] = UsbConstants.CMD_READ_FLASH_ISP;
            mMsgBody[1] = (byte) 0x01;
            mMsgBody[2] = (byte) 0x00;
            mMsgBody[3] = (byte) 0x20;
            MakeBodyMsg(4, mMsgBody);
            UsbConstants.mFlagReadFlash = false;
        }
        WaitAnswer(mObject);
    }

    @Override
    public void Command_ReadFuse() {
        for (byte i = 0; i < 2; i++) {
            synchronized (mObject) {
                mMsgBody[0] = UsbConstants.CMD_READ_FUSE_ISP;
                mMsgBody[1] = (byte) 0x04;
                mMsgBody[2] = (byte) (0x50 + (i * 8));
                mMsgBody[3] = (byte) (0x00 + (i * 8));
                mMsgBody[4] = (byte) 0x00;
                mMsgBody[5] = (byte) 0x00;
                MakeBodyMsg(6, mMsgBody);
                UsbConstants.mFlagReadFuse = false;
            }
            WaitAnswer(mObject);
        }
    }

    @Override
    public void Command_ReadLock() {
        synchronized (mObject) {
            mMsgBody[0] = UsbConstants.CMD_READ_LOCK_ISP;
            mMsgBody[1] = (byte) 0x04;
            mMsgBody[2] = (byte) 0x58;
            mMsgBody[3] = (byte) 0x00;
            mMsgBody[4] = (byte) 0x00;
            mMsgBody[5] = (byte) 0x00;
            MakeBodyMsg(6, mMsgBody);
            UsbConstants.mFlagReadLock = false;
        }
        WaitAnswer(mObject);
    }

    @Override
    public void Command_FuseProg(byte[] bodyBuffer) {
        for (int i = 0; i < DEVICETYPE_FUSECOUNT; i++) {
            synchronized (mObject) {
                mMsgBody[0] = UsbConstants.CMD_PROGRAM_FUSE_ISP;
                mMsgBody[1] = (byte) 0xAC;
                mMsgBody[3] = (byte) 0x00;

                if (i == 2) {
                    mMsgBody[2] = (byte) 0xA4;
                    mMsgBody[4] = (byte) 0xFF;
                } else {
                    mMsgBody[2] = (byte) (0xA0 + (i * 8));
                    mMsgBody[4] = bodyBuffer[i];
                }

                MakeBodyMsg(5, mMsgBody);
                UsbConstants.mFlagFuseProg = false;
            }
            WaitAnswer(mObject);
            // Stops at the first fuse whose reply failed or timed out, which leaves mFlagFuseProg
            // false.
            if (!UsbConstants.mFlagFuseProg) {
                break;
            }
        }
    }

    @Override
    public void Command_LockProg(byte Bit_Data) {
        synchronized (mObject) {
            mMsgBody[0] = UsbConstants.CMD_PROGRAM_LOCK_ISP;
            mMsgBody[1] = (byte) 0xAC;
            mMsgBody[2] = (byte) 0xE0;
            mMsgBody[3] = (byte) 0x00;
            mMsgBody[4] = Bit_Data;
            MakeBodyMsg(5, mMsgBody);
            UsbConstants.mFlagLockProg = false;
        }
        WaitAnswer(mObject);
    }

    @Override
    public synchronized void Command_LeavingProg() {
        synchronized (mObject) {
            mMsgBody[0] = UsbConstants.CMD_LEAVE_PROGMODE_ISP;
            mMsgBody[1] = (byte) 0x01;
            mMsgBody[2] = (byte) 0x01;
            MakeBodyMsg(3, mMsgBody);
            UsbConstants.mFlagLeavingProg = false;
        }
        WaitAnswer(mObject);
    }

    @Override
    public void Response_SignOn() {
        if (READ_BYTE[6] == 0) {
            UsbConstants.mFlagSignOn = true;
            // reply bytes are joined as their decimal values
            String deviceName = "";
            // Bytes 8 to 13 are appended as signed decimals, so 1 and 23 give "123", and a byte
            // above 0x7F adds a minus sign.
            for (int i = 8; i < 14; i++) {
                deviceName += READ_BYTE[i];
            }

            if (deviceName.equals("658682738380")) {

                UsbConstants.mConnected = true;
            }
            // The next frame carries the next step number.
            COUNT_STEP++;
            mHandler.sendEmptyMessage(UsbConstants.HANDLER_MSG_PROGRESS_BAR_DLG_MOVE);
            mFirmDownLoadThreadResume(mObject);
        } else {
            UsbConstants.mFlagSignOn = false;
            mFirmDownLoadThreadResume(mObject);
        }
    }

    @Override
    public void Response_EnteringProg() {
        // Same rule as the other single-step replies: a zero status sets the flag and advances the
        // step; any other status only releases the wait.
        if (READ_BYTE[6] == 0) {
            UsbConstants.mFlagEnteringProg = true;
            COUNT_STEP++;
            mHandler.sendEmptyMessage(UsbConstants.HANDLER_MSG_PROGRESS_BAR_DLG_MOVE);
            mFirmDownLoadThreadResume(mObject);
        } else {
            UsbConstants.mFlagEnteringProg = false;
            mFirmDownLoadThreadResume(mObject);
        }
    }

    @Override
    public void Response_ReadSignature() {
        if (READ_BYTE[6] == 0) {
            UsbConstants.READ_BYTE_READSIGNATURE[COUNT_READSIGNATURE] = READ_BYTE[7];
            COUNT_READSIGNATURE++;
            if (COUNT_READSIGNATURE > 2) {
                UsbConstants.mFlagReadSignature = true;
                UsbConstants.COUNT_READSIGNATURE = 0;
                DeviceCheck();
            }
            COUNT_STEP++;
            mHandler.sendEmptyMessage(UsbConstants.HANDLER_MSG_PROGRESS_BAR_DLG_MOVE);
            mFirmDownLoadThreadResume(mObject);
        } else {
            COUNT_READSIGNATURE = 0;
            UsbConstants.mFlagReadSignature = false;
            mFirmDownLoadThreadResume(mObject);
        }
    }

    @Override
    public void DeviceCheck() {
        if ((UsbConstants.READ_BYTE_READSIGNATURE[0] == DEVICETYPE_SIGNATURE1)
                && (UsbConstants.READ_BYTE_READSIGNATURE[1] == DEVICETYPE_SIGNATURE2)
                && (UsbConstants.READ_BYTE_READSIGNATURE[2] == DEVICETYPE_SIGNATURE3)
                ) {
            UsbConstants.mDeviceCheck = true;
        } else {
            UsbConstants.mDeviceCheck = false;
        }
    }


    @Override
    public void Response_EraseChip() {
        if (READ_BYTE[6] == 0) {
            UsbConstants.mFlagEraseChip = true;
            COUNT_STEP++;
            mHandler.sendEmptyMessage(UsbConstants.HANDLER_MSG_PROGRESS_BAR_DLG_MOVE);
            mFirmDownLoadThreadResume(mObject);
        } else {
            UsbConstants.mFlagEraseChip = false;
            mFirmDownLoadThreadResume(mObject);
        }
    }

    @Override
    public void Response_LoadAddress() {
        if (READ_BYTE[6] == 0) {
            UsbConstants.mFlagLoadAddress = true;
            COUNT_STEP++;
            mHandler.sendEmptyMessage(UsbConstants.HANDLER_MSG_PROGRESS_BAR_DLG_MOVE);
            mFirmDownLoadThreadResume(mObject);
        } else {
            UsbConstants.mFlagLoadAddress = false;
            mFirmDownLoadThreadResume(mObject);
        }
    }

    @Override
    public void Response_FlashProg() {
        if (READ_BYTE[6] == 0) {
            UsbConstants.mFlagFlashProg = true;
            COUNT_STEP++;
            mHandler.sendEmptyMessage(UsbConstants.HANDLER_MSG_PROGRESS_BAR_DLG_MOVE);
            mFirmDownLoadThreadResume(mObject);
        } else {
            UsbConstants.mFlagFlashProg = false;
            mFirmDownLoadThreadResume(mObject);
        }
    }

    @Override
    public void ResponseEepromProg() {
        if (READ_BYTE[6] == 0) {
            UsbConstants.mFlagEepromProg = true;
            COUNT_STEP++;
            mHandler.sendEmptyMessage(UsbConstants.HANDLER_MSG_PROGRESS_BAR_DLG_MOVE);
            mFirmDownLoadThreadResume(mObject);
        } else {
            UsbConstants.mFlagEepromProg = false;
            mFirmDownLoadThreadResume(mObject);
        }
    }


    @Override
    public void Response_ReadFlash() {
        int i = 0;
        if (READ_BYTE[6] == 0) {
            for (i = 0; i < 256; i++) {
                if (READ_BYTE[i + 7] != UsbConstants.HEXADECIMAL_BODY_BYTE[i + UsbConstants.COUNT_READFLASH_END_ADD]) {
                    UsbConstants.mFlagReadFlashErr = true;
                    break;
                }
            }

            if (UsbConstants.mFlagReadFlashErr) { // read check error
                // A mismatch releases the wait without setting mFlagReadFlash, which ends the
                // read-back loop. mFlagReadFlashErr stays set until valueInit.
                mFirmDownLoadThreadResume(mObject);
                return;
            }

            // Advances only after a full match, so the next block is compared with the next 256
            // image bytes.
            UsbConstants.COUNT_READFLASH_END_ADD = UsbConstants.COUNT_READFLASH_END_ADD + 256;

            COUNT_STEP++;
            UsbConstants.mFlagReadFlash = true;
            mHandler.sendEmptyMessage(UsbConstants.HANDLER_MSG_PROGRESS_BAR_DLG_MOVE);
            mFirmDownLoadThreadResume(mObject);
        } else {
            UsbConstants.mFlagReadFlash = false;
            mFirmDownLoadThreadResume(mObject);
        }
    }

    @Override
    public void Response_FuseProg() {
        if (READ_BYTE[6] == 0) {
            mFuseProgCnt++;
            if (mFuseProgCnt == 2)
                UsbConstants.mEndFuseProg = true;
            if (mFuseProgCnt > 1) {
                mFuseProgCnt = 0;
            }
            UsbConstants.mFlagFuseProg = true;
            COUNT_STEP++;
            mHandler.sendEmptyMessage(UsbConstants.HANDLER_MSG_PROGRESS_BAR_DLG_MOVE);
            mFirmDownLoadThreadResume(mObject);
        } else {
            UsbConstants.mFlagFuseProg = false;
            mFirmDownLoadThreadResume(mObject);
        }
    }

    @Override
    public void Response_LockProg() {
        if (READ_BYTE[6] == 0) {
            UsbConstants.mFlagLockProg = true;
            COUNT_STEP++;
            mHandler.sendEmptyMessage(UsbConstants.HANDLER_MSG_PROGRESS_BAR_DLG_MOVE);
            mFirmDownLoadThreadResume(mObject);
        } else {
            UsbConstants.mFlagLockProg = false;
            mFirmDownLoadThreadResume(mObject);
        }
    }


    @Override
    public void Response_LeavingProg() {
        if (READ_BYTE[6] == 0) {
            UsbConstants.mFlagLeavingProg = true;
            COUNT_STEP++;
            mHandler.sendEmptyMessage(UsbConstants.HANDLER_MSG_PROGRESS_BAR_DLG_MOVE);
            mFirmDownLoadThreadResume(mObject);
        } else {
            UsbConstants.mFlagLeavingProg = false;
            mFirmDownLoadThreadResume(mObject);
        }
    }

    @Override
    public void Response_ReadFuse() {
        mReadFuseCnt++;
        if (READ_BYTE[6] == 0) {
            if (mReadFuseCnt > 1) {
                mReadFuseCnt = 0;
                UsbConstants.mFlagReadFuse = true;
            }
            COUNT_STEP++;
            mHandler.sendEmptyMessage(UsbConstants.HANDLER_MSG_PROGRESS_BAR_DLG_MOVE);
            mFirmDownLoadThreadResume(mObject);
        } else {
            mReadFuseCnt = 0;
            UsbConstants.mFlagReadFuse = false;
            mFirmDownLoadThreadResume(mObject);
        }
    }

    @Override
    public void Response_ReadLock() {
        if (READ_BYTE[6] == 0) {
            UsbConstants.mFlagReadLock = true;
            COUNT_STEP++;
            mHandler.sendEmptyMessage(UsbConstants.HANDLER_MSG_PROGRESS_BAR_DLG_MOVE);
            mFirmDownLoadThreadResume(mObject);
        } else {
            UsbConstants.mFlagReadLock = false;
            mFirmDownLoadThreadResume(mObject);
        }
    }
}
