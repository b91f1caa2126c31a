/*
 * Stand-in for the USB-serial driver library (usbserialport), which is not served here.
 * Only the members the app calls, and read/write for the IO manager. The wire is the SerialDevice
 * attached to the USB device in SerialDeviceRegistry when the port opens.
 */
package kr.co.brinoto.apps.smartrogic.usbserialport;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;
import java.util.Arrays;

public class UsbSerialPort {

    private final UsbSerialDriver mDriver;
    private final Object mLock = new Object();

    private UsbDeviceConnection mConnection;
    private SerialDevice mFarEnd;
    /** Bytes the far end sent that did not fit in the last read. */
    private byte[] mPending = new byte[0];

    UsbSerialPort(UsbSerialDriver driver) {
        mDriver = driver;
    }

    public UsbSerialDriver getDriver() {
        return mDriver;
    }

    public void open(UsbDeviceConnection connection) throws IOException {
        if (connection == null) {
            throw new IllegalArgumentException("Connection is null");
        }
        synchronized (mLock) {
            if (mConnection != null) {
                throw new IOException("Already open");
            }
            mConnection = connection;
            mFarEnd = SerialDeviceRegistry.get(mDriver.getDevice());
            mPending = new byte[0];
        }
    }

    public void close() throws IOException {
        synchronized (mLock) {
            if (mConnection == null) {
                throw new IOException("Already closed");
            }
            try {
                mConnection.close();
            } finally {
                mConnection = null;
                mFarEnd = null;
                mPending = new byte[0];
            }
        }
    }

    /**
     * @param stopBits 1, 2, or 3 for 1.5
     * @param parity 0 none, 1 odd, 2 even, 3 mark, 4 space
     */
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity)
            throws IOException {
        synchronized (mLock) {
            checkOpen();
            if (mFarEnd != null) {
                mFarEnd.setBaudRate(baudRate);
            }
        }
    }

    /**
     * Copies into dest what the far end has sent, at most dest.length bytes, and returns the
     * count; 0 when nothing has arrived. Returns at once: the timeout is not waited.
     */
    public int read(byte[] dest, int timeoutMillis) throws IOException {
        synchronized (mLock) {
            checkOpen();
            if (mPending.length == 0 && mFarEnd != null) {
                byte[] received = mFarEnd.read();
                if (received != null) {
                    mPending = received.clone();
                }
            }
            int count = Math.min(dest.length, mPending.length);
            System.arraycopy(mPending, 0, dest, 0, count);
            mPending = Arrays.copyOfRange(mPending, count, mPending.length);
            return count;
        }
    }

    /** Hands a copy of src to the far end (to nobody when none is attached); returns its length. */
    public int write(byte[] src, int timeoutMillis) throws IOException {
        synchronized (mLock) {
            checkOpen();
            if (mFarEnd != null) {
                mFarEnd.write(src.clone());
            }
            return src.length;
        }
    }

    private void checkOpen() throws IOException {
        if (mConnection == null) {
            throw new IOException("Port not open");
        }
    }
}
