/*
 * Stand-in for the USB-serial driver library (usbserialport), which is not served here.
 * Only the members the app calls.
 */
package kr.co.brinoto.apps.smartrogic.usbserialport;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs on an executor: writes what writeAsync queued, reads the port and hands what arrived to
 * the listener, until stop() or an error.
 */
public class SerialInputOutputManager implements Runnable {

    private static final int BUFSIZ = 4096;
    private static final int TIMEOUT_MILLIS = 0;
    /** Pause when a pass neither wrote nor read anything. */
    private static final int IDLE_MILLIS = 2;

    public interface Listener {
        /** Called on the manager's thread with the bytes that arrived. */
        void onNewData(byte[] data);

        /** Called on the manager's thread when the loop ends on an error other than stop(). */
        void onRunError(Exception e);
    }

    private final UsbSerialPort mSerialPort;
    private final Listener mListener;
    private final LinkedBlockingQueue<byte[]> mWriteQueue = new LinkedBlockingQueue<>();
    private final byte[] mReadBuffer = new byte[BUFSIZ];
    private volatile boolean mStopped = false;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        mSerialPort = port;
        mListener = listener;
    }

    /** Queues a copy of data, so the caller may reuse its array at once. */
    public void writeAsync(byte[] data) {
        mWriteQueue.add(data.clone());
    }

    /** Ends the loop after its current pass; queued writes not yet sent are dropped. */
    public void stop() {
        mStopped = true;
    }

    @Override
    public void run() {
        try {
            while (!mStopped) {
                if (!step()) {
                    Thread.sleep(IDLE_MILLIS);
                }
            }
        } catch (InterruptedException e) {
            // The executor was shut down.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            if (!mStopped && mListener != null) {
                mListener.onRunError(e);
            }
        }
    }

    /** One pass: all queued writes, then one read. Returns whether anything moved. */
    private boolean step() throws Exception {
        boolean moved = false;
        byte[] out;
        while (!mStopped && (out = mWriteQueue.poll()) != null) {
            mSerialPort.write(out, TIMEOUT_MILLIS);
            moved = true;
        }
        if (mStopped) {
            return true;
        }
        int len = mSerialPort.read(mReadBuffer, TIMEOUT_MILLIS);
        if (len > 0) {
            byte[] data = Arrays.copyOf(mReadBuffer, len);
            if (mListener != null) {
                mListener.onNewData(data);
            }
            moved = true;
        }
        return moved;
    }
}
