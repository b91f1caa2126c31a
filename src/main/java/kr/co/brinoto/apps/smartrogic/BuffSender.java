/*
 * Sends programs, run and stop commands and servo buffers over a Bluetooth OutputStream or a USB
 * SerialInputOutputManager, whichever constructor was used. The check methods refuse the other
 * interface and any send while a task thread is alive. Each job runs on a new thread holding a
 * BtSendTask or UsbSendTask, which writes headers, a two-byte length, the zero-padded payload in
 * 16-byte blocks each followed by a checksum byte, and then trailers. The Bluetooth task paces
 * itself with sleeps. The USB task waits on mObject after each step until newResponseData
 * assembles a matching reply.
 */
package kr.co.brinoto.apps.smartrogic;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import kr.co.brinoto.apps.smartrogic.firmdownloader.UsbConstants;
import kr.co.brinoto.apps.smartrogic.usbserialport.SerialInputOutputManager;

public class BuffSender {

    /**
     * Message code posted to MainActivity's download handler for each progress step.
     */
    private static final int MSG_DOWNLOAD_PROGRESS_BAR_DLG_MOVE = 204;
    public static final int CHUNK_SIZE = 16;

    // Frequently used byte sequences
    private static final byte START_COMMAND[] = {(byte) 0x8C, (byte) 0xA4, (byte) 0x73};
    private static final byte COMMAND_DN_START[] = {(byte) 0x20, (byte) 0x8A, (byte) 0x4F};
    private static final byte COMMAND_DN_END[] = {(byte) 0x8F, (byte) 0x2A, (byte) 0x40};
    private static final byte COMMAND_DN_ACK[] = {(byte) 0x3C, (byte) 0x76, (byte) 0xA5};
    private static final byte COMMAND_CODE_RUN[] = {(byte) 0xE1, (byte) 0x9A, (byte) 0xB5};
    private static final byte COMMAND_CODE_STOP[] = {(byte) 0xDA, (byte) 0xb8, (byte) 0x83};
    /**
     * Expected replies. They are compared with the reply bytes written as signed decimals and
     * joined with no separator.
     */
    private static final String strVer = "-8620-86";
    private static final String strAck = "-6110390";
    private static final String strVerify = "55-79-43";
    /**
     * Servo buffers waiting for a one-shot writer thread. It holds at most 100, after which put
     * blocks the caller.
     */
    private final BlockingQueue<byte[]> mSendQ = new ArrayBlockingQueue<byte[]>(100);

    /**
     * Current send task thread; while it is alive, checkBt and checkUsb refuse new work.
     */
    private Thread mThread;

    private SerialInputOutputManager mSerialIoManager;
    private OutputStream mBluetoothOutStream;
    private byte[] mNetData;
    /**
     * Monitor shared by WaitAnswer, resumeSender and stop; UsbSendTask waits on it after every
     * write that needs a reply.
     */
    private String mObject;
    private byte[] mDataFill16;

    /**
     * USB mode: mBluetoothOutStream stays null, so every Bluetooth send is refused.
     */
    public BuffSender(SerialInputOutputManager manager) {

        mSerialIoManager = manager;
        mObject = "";
    }

    /**
     * Bluetooth mode: mSerialIoManager stays null, so every USB send is refused.
     */
    public BuffSender(OutputStream ostream) {

        mBluetoothOutStream = ostream;
        mObject = "";
    }

    /**
     * Keeps the interrupt flag set after an interrupted sleep, so BtSendTask.pause and the
     * UsbSendTask checks can end the task.
     */
    private void ThreadSleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {

            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Blocks with no timeout until mObject is notified by a matched reply or by stop(). An
     * interrupt is printed and the thread's interrupt flag is kept set for the caller.
     */
    private void WaitAnswer() {
        synchronized (mObject) {
            try {
                mObject.wait();
            } catch (InterruptedException e) {

                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
    }

    private boolean checkBt() {
        if( mThread != null && mThread.isAlive()) { //Thread is sending something
            return false;
        } else if(mBluetoothOutStream == null) { //Interface is set to something other than Bluetooth
            return false;
        } else {
            return true;
        }
    }

    private boolean checkUsb() {
        if( mThread != null && mThread.isAlive()) { //Thread is sending something
            return false;
        } else if(mSerialIoManager == null) { //Interface is set to something other than USB
            return false;
        } else {
            return true;
        }
    }

    /**
     * Wakes at most one thread waiting on the monitor; a notify with no waiter has no effect.
     */
    private void resumeSender(Object dummy) {
        synchronized (dummy) {
            dummy.notify();
        }
    }

    public static byte mkCRC8(byte[] indata, int step) {
        return mkCRC8(indata, step, CHUNK_SIZE);
    }

    /**
     * Sums count bytes from step as signed values and keeps the low 8 bits; e.g. 0x80 and 0x81
     * give -128 + -127 = -255, whose low byte is 0x01. Indexes beyond indata.length throw.
     */
    public static byte mkCRC8(byte[] indata, int step, int CHUNK_SIZE) {
        int out = 0;
        for (int i = 0; i < CHUNK_SIZE; i++) {
            out += indata[step + i];
        }
        return (byte) (out & 0xff);
    }

    /**
     * Rounds the length up to a multiple of rd with zero padding; e.g. 33 bytes with rd 16 become
     * ceil(2.0625) * 16 = 48. Null or empty input returns null.
     */
    public byte[] getBinRound(byte[] inArr, int rd) {
        int d;
        if (inArr == null || inArr.length < 1) {

            return null;
        }
        d = (int) (Math.ceil((double) inArr.length / rd) * rd);
        byte[] outArr = new byte[d];
        for (int i = 0; i < inArr.length; i++)
            outArr[i] = inArr[i];
        for (int i = inArr.length; i < d; i++)
            outArr[i] = 0x00;
        return outArr;
    }

    /**
     * Decimal form of the assembled reply, rebuilt from empty before each comparison.
     */
    String byteStr = "";
    /**
     * Any of the three expected replies wakes the sender and clears the buffer. Anything else
     * is dropped and the buffer cleared as well.
     */
    private void newResponseDataCase() {
        // Appends every element of the shared array, zeros included, as a signed decimal with no
        // separator; e.g. bytes 5, -3, 7 give 5-37.
        for( byte b : UsbConstants.READ_BYTE_PROGRAM_DOWN_RESPONSE)
            byteStr = byteStr + (int)b;

        if(byteStr.equals(strVer))
        {
            resumeSender(mObject);
            newResponseDataInit();
        } else if(byteStr.equals(strAck))
        {
            resumeSender(mObject);
            newResponseDataInit();
        } else if(byteStr.equals(strVerify))
        {
            resumeSender(mObject);
            newResponseDataInit();
        }else
        {
            newResponseDataInit();
            return;
        }
    }


    /**
     * Clears the shared reply array and its fill count so the next reply is assembled from index
     * 0.
     */
    private void newResponseDataInit() {
        for(int z=0; z<UsbConstants.READ_BYTE_PROGRAM_DOWN_RESPONSE.length; z++)
            UsbConstants.READ_BYTE_PROGRAM_DOWN_RESPONSE[z] = 0;
        UsbConstants.newResponseDataCount = 0;
        byteStr = "";
    }

    /**
     * Appends reply bytes at the shared fill count and tests the reply once its third byte is
     * nonzero; until then, bytes build up across calls. Null input only repeats the test. Input
     * larger than the array's remaining space throws ArrayIndexOutOfBoundsException.
     */
    public void newResponseData(byte[] _data) {

        if(_data != null)
        {
            for(int i =0; i<_data.length; i++)
                UsbConstants.READ_BYTE_PROGRAM_DOWN_RESPONSE[UsbConstants.newResponseDataCount+i] = _data[i];

            UsbConstants.newResponseDataCount += _data.length;
        }

        if( UsbConstants.READ_BYTE_PROGRAM_DOWN_RESPONSE[2] != 0 )  {
            // Cleared here because newResponseDataCase appends to byteStr.
            byteStr = "";
            newResponseDataCase();
        }

    }

    /**
     * Bluetooth download: START_COMMAND and COMMAND_DN_START, then the length and padded payload,
     * then COMMAND_DN_END and COMMAND_DN_ACK twice. Null or empty code pads to null, so only the
     * headers and trailers are sent.
     */
    public void sendDataToBt(byte[] codeByteBuf) {

        if( !checkBt() )
            return;

        mNetData = codeByteBuf;
        mDataFill16 = getBinRound(mNetData, CHUNK_SIZE);

        BtSendTask task = new BtSendTask(mDataFill16, mBluetoothOutStream);
        task.addHeader(START_COMMAND);
        task.addHeader(COMMAND_DN_START);

        task.addTrailer(COMMAND_DN_END);
        task.addTrailer(COMMAND_DN_ACK);

        task.addTrailer(COMMAND_DN_ACK);
        mThread = new Thread(task);
        mThread.start();

    }


    /**
     * USB download with the same framing as sendDataToBt, but each header, block and trailer waits
     * for a matched reply.
     */
    public void sendDataToUsb(byte[] codeByteBuf) {

        if( !checkUsb() )
            return;

        mNetData = codeByteBuf;
        mDataFill16 = getBinRound(mNetData, CHUNK_SIZE);

        UsbSendTask task = new UsbSendTask(mDataFill16, mSerialIoManager);
        task.addHeader(START_COMMAND);
        task.addHeader(COMMAND_DN_START);

        task.addTrailer(COMMAND_DN_END);
        task.addTrailer(COMMAND_DN_ACK);

        task.addTrailer(COMMAND_DN_ACK);
        mThread = new Thread(task);
        mThread.start();

    }

    /**
     * Sends START_COMMAND then COMMAND_CODE_RUN; sendRunToUsb does the same over USB.
     */
    public void sendRunToBt() {
        if( !checkBt() )
            return;

        BtSendTask task = new BtSendTask(null, mBluetoothOutStream);
        task.addHeader(START_COMMAND);
        task.addTrailer(COMMAND_CODE_RUN);

        mThread = new Thread(task);
        mThread.start();
    }

    public void sendRunToUsb() {
        if( !checkUsb() )
            return;

        UsbSendTask task = new UsbSendTask(null, mSerialIoManager);
        task.addHeader(START_COMMAND);
        task.addTrailer(COMMAND_CODE_RUN);

        mThread = new Thread(task);
        mThread.start();
    }

    /**
     * connectType 1 starts a Bluetooth writer and 2 a USB writer; each writer takes exactly one
     * buffer from mSendQ, the oldest, and ends. For any other connectType no writer starts, but
     * msgBuff is still queued, so a later writer sends that older buffer first. An interrupt while
     * put blocks is printed and the buffer is dropped.
     */
    public void sendServo(byte[] msgBuff, int connectType) {

        Thread t = null;

        if(connectType == 1){
            if( !checkBt() )
                return;

            t = new BtWriteThread(mBluetoothOutStream);
            t.start();
        }
        else if(connectType == 2){
            if( !checkUsb() )
                return;

            t = new UsbWriteThread(mSerialIoManager);
            t.start();
        }
        // The writer is started before the put and blocks in take until this buffer or an older
        // one is available.
        try {
            mSendQ.put( msgBuff );
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends START_COMMAND then COMMAND_CODE_STOP twice.
     */
    public void sendStopToBt() {
        if( !checkBt() )
            return;

        BtSendTask task = new BtSendTask(null, mBluetoothOutStream);
        task.addHeader(START_COMMAND);
        task.addTrailer(COMMAND_CODE_STOP);
        task.addTrailer(COMMAND_CODE_STOP);

        mThread = new Thread(task);
        mThread.start();
    }

    public void sendStopToUsb() {
        if( !checkUsb() )
            return;

        UsbSendTask task = new UsbSendTask(null, mSerialIoManager);
        task.addHeader(START_COMMAND);
        task.addTrailer(COMMAND_CODE_STOP);
        task.addTrailer(COMMAND_CODE_STOP);

        mThread = new Thread(task);
        mThread.start();
    }

    /**
     * Wakes one task waiting in WaitAnswer, then interrupts the task thread without waiting for it
     * to end. mThread is cleared at once, so checkBt and checkUsb accept a new send even while the
     * old thread is still finishing.
     */
    public void stop() {
        if(mObject == null)
            return;
        synchronized (mObject)
        {
            mObject.notify();
        }
        if (mThread != null && mThread.isAlive()) {
            mThread.interrupt();
        }
        mThread = null;
    }

    /**
     * One-shot writer that sends one queued buffer to the Bluetooth stream; a write failure makes
     * MainActivity reinitialise Bluetooth.
     */
    private class BtWriteThread extends Thread {

        private final OutputStream outStream;

        public BtWriteThread(OutputStream os) {
            outStream = os;
        }

        public void run() {
            try {
                byte[] buffer = mSendQ.take();
                outStream.write(buffer);

            } catch (InterruptedException ex) {
                ex.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                MainActivity.mMainActivity.bluetoothInit();
            }

        }

    }

    /**
     * One-shot writer that hands one queued buffer to writeAsync.
     */
    private class UsbWriteThread extends Thread {

        private final SerialInputOutputManager serialManager;

        public UsbWriteThread(SerialInputOutputManager sm) {
            serialManager = sm;
        }

        public void run() {
            try {
                byte[] buffer = mSendQ.take();
                serialManager.writeAsync(buffer);

            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

        }

    }

    /**
     * Bluetooth send job paced by fixed pauses. Any interrupt seen at a pause throws
     * InterruptedIOException and ends the whole job.
     */
    private class BtSendTask extends Thread {

        private final List<byte[]> headers;
        private final List<byte[]> trailers;

        private final byte[] data;
        /**
         * Big-endian 16-bit length of the padded payload, e.g. 48 bytes give 0x00, 0x30; left as
         * zeros for commands.
         */
        private final byte[] lengthBytes;

        private int byteCount;

        private OutputStream outStream;



        public BtSendTask(final byte[] dataBytes, OutputStream ostream) {
            outStream = ostream;

            headers = new LinkedList<byte[]>();
            trailers = new LinkedList<byte[]>();


            lengthBytes = new byte[2];

            data = dataBytes;
            if (dataBytes != null) {
                lengthBytes[0] = (byte) ((dataBytes.length & 0xFF00) >> 8);
                lengthBytes[1] = (byte) ((dataBytes.length) & 0xFF);
            }
            byteCount = 0;
        }

        /**
         * Writes the two length bytes, then each data byte with a 25 ms pause and a progress step.
         * After every 16 data bytes, the block's checksum byte is written with its own progress
         * step, so 32 data bytes make 34 progress steps.
         */
        private void sendPayload() throws IOException {
            if(data == null) {
                return;
            }

            for (byte b : lengthBytes) {
                outStream.write(b);
                pause( 25 );
            }

            int sum = 0;
            for (byte b : data) {
                outStream.write(b);
                sum += b;

                byteCount++;
                UsbConstants.COUNT_STEP++;
                MainActivity.mMainActivity.downLoadHandler.sendEmptyMessage(MSG_DOWNLOAD_PROGRESS_BAR_DLG_MOVE);

                if ( byteCount % CHUNK_SIZE == 0 ) {
                    // Written through the outer mBluetoothOutStream, which is the same stream
                    // every shown caller passes as outStream.
                    mBluetoothOutStream.write((byte) (sum & 0xff));
                    UsbConstants.COUNT_STEP++;
                    MainActivity.mMainActivity.downLoadHandler.sendEmptyMessage(MSG_DOWNLOAD_PROGRESS_BAR_DLG_MOVE);
                    sum = 0;
                }

                pause( 25 );
            }

        }

        /**
         * Each trailer is written byte by byte and followed by a 500 ms pause, which is also where
         * an interrupt is noticed.
         */
        private void sendTrailers() throws IOException {
            for(byte[] bytes : trailers) {
                for (byte b : bytes) {
                    outStream.write(b);
                }
                pause( 500 );
            }
        }

        /**
         * Same as sendTrailers, for the headers.
         */
        private void sendHeaders() throws IOException {
            for (byte[] bytes : headers) {
                for (byte b : bytes) {
                    outStream.write(b);
                }
                pause( 500 );
            }
        }

        /**
         * Turns an interrupt that arrived before or during the sleep into an
         * InterruptedIOException that unwinds run.
         */
        private void pause(int ms) throws InterruptedIOException {
            ThreadSleep( ms );
            if (Thread.currentThread().isInterrupted())
                throw new InterruptedIOException();
        }

        public void addTrailer(final byte[] trailer) {
            trailers.add(trailer);
        }

        public void addHeader(final byte[] header) {
            headers.add(header);
        }

        public void run() {
            try {
                sendHeaders();
                sendPayload();
                sendTrailers();

                // Set only when nothing threw; an IOException other than an interrupt restarts
                // Bluetooth instead.
                MainActivity.FLAG_DOWN_SUCCESS = true;

            } catch (InterruptedIOException ex) {
                // Interrupt from stop(): the job ends without setting the success flag and without
                // restarting Bluetooth.
                ex.printStackTrace();
            } catch (IOException ex) {
                MainActivity.mMainActivity.bluetoothInit();
                ex.printStackTrace();
            }
        }

    }

    /**
     * USB send job run in lock step with the device. After each header, the length, each block and
     * each trailer, it waits on mObject for newResponseData to match a reply.
     */
    private class UsbSendTask extends Thread {

        private final List<byte[]> headers;
        private final List<byte[]> trailers;

        private final byte[] data;
        private final byte[] lengthBytes;

        private int byteCount;

        private SerialInputOutputManager serialManager;



        public UsbSendTask(final byte[] dataBytes, SerialInputOutputManager sm) {
            serialManager = sm;

            headers = new LinkedList<byte[]>();
            trailers = new LinkedList<byte[]>();


            lengthBytes = new byte[2];

            data = dataBytes;
            if (dataBytes != null) {
                lengthBytes[0] = (byte) ((dataBytes.length & 0xFF00) >> 8);
                lengthBytes[1] = (byte) ((dataBytes.length) & 0xFF);
            }
            byteCount = 0;
        }

        private void sendPayload() {
            if(data == null) {
                return;
            }

            // Holding mObject from the write until the wait keeps newResponseDataCase from
            // notifying before the wait begins.
            synchronized (mObject) {
                serialManager.writeAsync(lengthBytes);
                WaitAnswer();
            }

            // Sixteen data bytes plus the checksum slot; every block fills all 16 because the
            // payload is padded to a multiple of CHUNK_SIZE.
            byte[] chunk = new byte[CHUNK_SIZE + 1];

            int sum = 0;
            for (byte b : data) {
                // An interrupt set by stop() or left by a woken WaitAnswer ends the payload. run
                // still calls sendTrailers, which checks again and returns.
                if (Thread.currentThread().isInterrupted())
                    return;
                chunk[byteCount % CHUNK_SIZE] = b;
                sum += b;

                byteCount++;
                if (byteCount % CHUNK_SIZE == 0) {
                    chunk[CHUNK_SIZE] = (byte) (sum & 0xff);

                    synchronized (mObject) {

                        // All 17 bytes go out as separate one-byte writes 20 ms apart, each
                        // counted as a progress step, before a single wait for the reply to the
                        // whole block.
                        for(int z=0; z< chunk.length; z++){
                            byte [] chunk2 = new byte[] { chunk[z] };
                            serialManager.writeAsync(chunk2);
                            ThreadSleep( 20 );

                            UsbConstants.COUNT_STEP++;
                            MainActivity.mMainActivity.downLoadHandler.sendEmptyMessage(MSG_DOWNLOAD_PROGRESS_BAR_DLG_MOVE);
                        }

                        WaitAnswer();
                    }

                    sum = 0;
                }
            }

        }

        /**
         * Each trailer goes out as one write; the wait is skipped while
         * MainActivity.runStopFlagCheck() returns true.
         */
        private void sendTrailers() {
            for(byte[] bytes : trailers) {
                if (Thread.currentThread().isInterrupted())
                    return;
                synchronized (mObject) {
                    serialManager.writeAsync(bytes);
                    if( !MainActivity.mMainActivity.runStopFlagCheck() ) {
                        WaitAnswer();
                    }
                }
            }
        }

        /**
         * Each header goes out as one write followed by a wait for its reply.
         */
        private void sendHeaders() {
            for (byte[] bytes : headers) {
                if (Thread.currentThread().isInterrupted())
                    return;
                synchronized (mObject) {
                    serialManager.writeAsync(bytes);
                    WaitAnswer();
                }
            }
        }

        public void addTrailer(final byte[] trailer) {
            trailers.add(trailer);
        }

        public void addHeader(final byte[] header) {
            headers.add(header);
        }

        public void run() {
            // Clears stale reply bytes so that bytes left from earlier traffic are not joined to
            // this job's first reply.
            newResponseDataInit();

            sendHeaders();
            sendPayload();
            sendTrailers();

            // The success flag is set only if no interrupt is pending after the final pause.
            ThreadSleep( 500 );
            if (!Thread.currentThread().isInterrupted())
                MainActivity.FLAG_DOWN_SUCCESS = true;

            // Called whether or not the job succeeded.
            MainActivity.mMainActivity.initBuffSender();
        }

    }

}
