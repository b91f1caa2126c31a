/*
 * Sends programs and run or stop commands to the device over the Bluetooth LE controller held by
 * MainApplication. Each send builds a BleSendTask with header sequences, an optional zero-padded
 * payload and trailer sequences, then runs it on a new thread kept in mThread. While that thread
 * is alive, checkBt makes every further send return without doing anything. The payload is
 * preceded by a two-byte length and split into 16-byte blocks, each followed by a one-byte
 * additive checksum, and writes are spaced with sleeps. Progress goes through
 * UsbConstants.COUNT_STEP and MainActivity's download handler.
 */
package kr.co.brinoto.apps.smartrogic;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kr.co.brinoto.apps.smartrogic.bluetooth.ble.BluetoothLEController;
import kr.co.brinoto.apps.smartrogic.firmdownloader.UsbConstants;

public class BLESender {

    /**
     * Message code posted to MainActivity's download handler after each payload byte is written,
     * so the progress dialog can advance.
     */
    private static final int MSG_DOWNLOAD_PROGRESS_BAR_DLG_MOVE = 204;
    /**
     * Payload block size: data is zero-padded to a multiple of this, and a checksum byte follows
     * each block.
     */
    public static final int CHUNK_SIZE = 16;

    // Frequently used byte sequences
    private static final byte START_COMMAND[] = {(byte) 0x8C, (byte) 0xA4, (byte) 0x73};
    /**
     * Three-byte sequences that the send methods place before or after the payload.
     */
    private static final byte COMMAND_DN_START[] = {(byte) 0x20, (byte) 0x8A, (byte) 0x4F};
    private static final byte COMMAND_DN_END[] = {(byte) 0x8F, (byte) 0x2A, (byte) 0x40};
    private static final byte COMMAND_DN_ACK[] = {(byte) 0x3C, (byte) 0x76, (byte) 0xA5};
    private static final byte COMMAND_CODE_RUN[] = {(byte) 0xE1, (byte) 0x9A, (byte) 0xB5};
    private static final byte COMMAND_CODE_STOP[] = {(byte) 0xDA, (byte) 0xb8, (byte) 0x83};
    private Context mContext;
    /**
     * Thread running the current BleSendTask; checkBt reads it to refuse overlapping sends, and
     * stop() clears it.
     */
    private Thread mThread;
    private byte[] mNetData;
    /**
     * Copy of mNetData padded with zeros to a multiple of CHUNK_SIZE, or null when mNetData is
     * null or empty.
     */
    private byte[] mDataFill16;
    private BluetoothLEController mBLEController;

    private boolean valueCheck = false;

    public BLESender(Context context) {
        mContext = context;
        mBLEController = ((MainApplication)context.getApplicationContext()).getBLEController();
    }

    /**
     * Sleeps the calling thread. An interrupt is printed and the interrupt flag is set again, so
     * the isInterrupted checks in BleSendTask still see it and end the task.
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
     * Returns false while an earlier task thread is still alive, so a send made during another one
     * is dropped, not queued.
     */
    private boolean checkBt() {
        if( mThread != null && mThread.isAlive()) { //Thread is sending something
            return false;
        } else {
            return true;
        }
    }

    /**
     * Additive checksum of the CHUNK_SIZE bytes starting at index step.
     */
    public static byte mkCRC8(byte[] indata, int step) {
        return mkCRC8(indata, step, CHUNK_SIZE);
    }

    /**
     * Sums count bytes from indata[step] as signed values and keeps the low 8 bits, which equals
     * the unsigned sum modulo 256; e.g. 0xFF and 0x02 give -1 + 2 = 1. The count parameter, named
     * CHUNK_SIZE, shadows the class constant. If step + count exceeds indata.length, an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static byte mkCRC8(byte[] indata, int step, int CHUNK_SIZE) {
        int out = 0;
        for (int i = 0; i < CHUNK_SIZE; i++) {
            out += indata[step + i];
        }
        return (byte) (out & 0xff);
    }

    /**
     * Returns a new array whose length is inArr.length rounded up to a multiple of rd, with the
     * extra tail zeroed. E.g. 20 bytes with rd 16 give ceil(1.25) * 16 = 32 bytes, the last 12
     * zero. Null or empty input gives null, and rd must be positive.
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
     * Starts a download: START_COMMAND and COMMAND_DN_START go first, then the length and the
     * padded payload, then COMMAND_DN_END and COMMAND_DN_ACK twice. A null or empty buffer pads to
     * null, so the task sends only the headers and trailers, with no length.
     */
    public void sendDataToBt(byte[] codeByteBuf) {

        if( !checkBt() )
            return;

        mNetData = codeByteBuf;
        mDataFill16 = getBinRound(mNetData, CHUNK_SIZE);

        BleSendTask task = new BleSendTask(mDataFill16);
        task.addHeader(START_COMMAND);
        task.addHeader(COMMAND_DN_START);

        task.addTrailer(COMMAND_DN_END);
        task.addTrailer(COMMAND_DN_ACK);

        task.addTrailer(COMMAND_DN_ACK);
        mThread = new Thread(task);
        mThread.start();

    }


    /**
     * Sends START_COMMAND followed by COMMAND_CODE_RUN, with no payload.
     */
    public void sendRunToBt() {
        if( !checkBt() )
            return;

        BleSendTask task = new BleSendTask(null);
        task.addHeader(START_COMMAND);
        task.addTrailer(COMMAND_CODE_RUN);

        mThread = new Thread(task);
        mThread.start();
    }

    /**
     * Writes the buffer directly on the calling thread, not through a task, then blocks that
     * thread for 25 ms to space consecutive writes. It is still refused while a task thread is
     * alive.
     */
    public void sendServo(byte[] msgBuff) {

        if( !checkBt() )
            return;

        mBLEController.write(msgBuff);
        ThreadSleep(25);
    }

    /**
     * Sends START_COMMAND followed by COMMAND_CODE_STOP twice, with no payload.
     */
    public void sendStopToBt() {
        if( !checkBt() )
            return;

        BleSendTask task = new BleSendTask(null);
        task.addHeader(START_COMMAND);
        task.addTrailer(COMMAND_CODE_STOP);
        task.addTrailer(COMMAND_CODE_STOP);

        mThread = new Thread(task);
        mThread.start();
    }

    /**
     * The task ends at its next byte or pause, and this waits for it. Clearing mThread lets
     * checkBt accept a new send at once.
     */
    public void stop() {
        if (mThread != null && mThread.isAlive()) {
            mThread.interrupt();
            try {
                mThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        mThread = null;
    }

    /**
     * One send job made of headers, an optional payload and trailers. The lists are filled by
     * addHeader and addTrailer before the thread starts and are sent in insertion order.
     */
    private class BleSendTask extends Thread {
        
        private final List<byte[]> headers;
        private final List<byte[]> trailers;
        
        private final byte[] data;
        /**
         * Big-endian 16-bit payload length, so only its low 16 bits survive; e.g. 304 bytes give
         * 0x01, 0x30. It stays as two zero bytes when there is no payload.
         */
        private final byte[] lengthBytes;
        
        /**
         * Payload bytes with a checksum byte inserted after every CHUNK_SIZE bytes, built by
         * sendPayload.
         */
        private ArrayList<Byte> buffer;
        
        /**
         * Count of data bytes added so far; each multiple of CHUNK_SIZE marks the end of a block.
         */
        private int byteCount;


        public BleSendTask(final byte[] dataBytes) {

            headers = new LinkedList<byte[]>();
            trailers = new LinkedList<byte[]>();
            
            lengthBytes = new byte[2]; 
            buffer = new ArrayList<Byte>();
            
            data = dataBytes;
            if(dataBytes != null) {
                lengthBytes[0] = (byte)((dataBytes.length & 0xFF00) >> 8);
                lengthBytes[1] = (byte)((dataBytes.length) & 0xFF);
            }
            byteCount = 0;
        }
        

        /**
         * Writes the length, then builds buffer and sends it one byte per write, each followed by
         * a progress step and 50 ms of sleep. The data is already padded to whole blocks, so every
         * block gets its checksum. For example, 32 bytes produce 34 buffered bytes and 34 progress
         * steps.
         */
        private void sendPayload()  {
            if(data == null)
                return;

            mBLEController.write(lengthBytes);
            ThreadSleep( 25 );
            
            // Running sum for the current block; its low 8 bits are written and it is reset,
            // giving the same value as mkCRC8 over that block.
            int sum = 0;
            for(byte b : data) {
                buffer.add(b);
                sum += b;
                byteCount++;

                if( byteCount % CHUNK_SIZE == 0) {
                    buffer.add( (byte)(sum & 0xff) );
                    sum = 0;
                }
            }

            byte[] chunk = new byte[1];
            for( int i = 0; i < buffer.size(); i++) {
                // Checked before each byte. An interrupt caught in ThreadSleep leaves the flag
                // set, so the loop stops at the next byte.
                if (Thread.currentThread().isInterrupted())
                    return;
                chunk[i%chunk.length] = buffer.get(i);
                if( i % chunk.length == 0 ) {
                    mBLEController.write(chunk);
                    ThreadSleep( 25 );
                    UsbConstants.COUNT_STEP++;
                    MainActivity.mMainActivity.downLoadHandler.sendEmptyMessage(MSG_DOWNLOAD_PROGRESS_BAR_DLG_MOVE);

                    for(int z=0;z<chunk.length;z++)
                        chunk[z]=0;
                    ThreadSleep( 25 );
                } else if( i == buffer.size()-1 ) {
                    byte [] tmp = new byte[ i%chunk.length + 1];
                    System.arraycopy(chunk, 0, tmp, 0, i%chunk.length + 1);
                    mBLEController.write(tmp);
                    ThreadSleep( 25 );
                    UsbConstants.COUNT_STEP++;
                    MainActivity.mMainActivity.downLoadHandler.sendEmptyMessage(MSG_DOWNLOAD_PROGRESS_BAR_DLG_MOVE);


                }
            }

        }
        
        /**
         * Writes each trailer byte as its own one-byte write, in the order added, with no pause
         * between writes and no interrupt check.
         */
        private void sendTrailers() {
            byte[] arr;
            for(byte[] bytes : trailers) {
                for( int i = 0, len = bytes.length; i < len; i++ ) {
                    arr = new byte[] { bytes[i]};
                    mBLEController.write(arr);

                }
            }
        }
        
        /**
         * Writes each header byte as a separate one-byte write, reusing one array, with no pause
         * and no interrupt check.
         */
        private void sendHeaders() {
            byte[] arr;
            for(final byte[] bytes : headers) {
                arr = new byte[1];
                for ( int i = 0, len = bytes.length; i < len; i++ ) {
                    arr[0] = bytes[i];
                    mBLEController.write(arr);
                }
            }
        }
        
        public void addTrailer(final byte[] trailer) {
            trailers.add(trailer);
        }
        
        public void addHeader(final byte[] header) {
            headers.add(header);
        }
        
        /**
         * Headers are written with no interrupt check, so an interrupt during them takes effect
         * only in the payload loop or at the check below.
         */
        @Override
        public void run() {
            sendHeaders();
            sendPayload();
            if (Thread.currentThread().isInterrupted())
                return;
            sendTrailers();
            // Unless stopped before the trailers, the success flag is set after the pause whatever
            // the writes did.
            ThreadSleep( 500 );
            MainActivity.FLAG_DOWN_SUCCESS = true;
        }

    }
}
