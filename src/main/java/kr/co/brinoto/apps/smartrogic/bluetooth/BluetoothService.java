package kr.co.brinoto.apps.smartrogic.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import kr.co.brinoto.apps.smartrogic.MainActivity;

/**
 * Classic Bluetooth (SPP) connection. connect opens the socket on its own thread and then sets
 * mOutputStream. States go to MainActivity.mMainActivity.mBluetoothHandler as message codes 2
 * (connecting), 3 (connected) and 4 (disconnected, also sent when a connection attempt fails).
 */
public class BluetoothService {

    private static final String TAG = "BluetoothService";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;
    private static final int STATE_DISCONNECTED = 4;

    /**
     * The connected socket's stream, or null while not connected.
     */
    public volatile OutputStream mOutputStream;

    private BluetoothSocket mSocket;
    /**
     * True from connect until the connection ends or fails.
     */
    private boolean mActive;
    /**
     * Changes on every connect and disconnect, so a worker can tell whether its attempt is current.
     */
    private int mGeneration;

    public void connect(final BluetoothDevice device) {
        disconnect();
        final int generation;
        synchronized (this) {
            mActive = true;
            generation = ++mGeneration;
        }
        sendState(STATE_CONNECTING);

        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    synchronized (BluetoothService.this) {
                        if (generation != mGeneration) {
                            closeSocket(socket);
                            return;
                        }
                        // Kept now, so disconnect can close it and end a connect that is waiting.
                        mSocket = socket;
                    }
                    socket.connect();
                    synchronized (BluetoothService.this) {
                        if (generation != mGeneration) {
                            closeSocket(socket);
                            return;
                        }
                        mOutputStream = socket.getOutputStream();
                        sendState(STATE_CONNECTED);
                    }
                } catch (IOException | SecurityException e) {
                    Log.e(TAG, "connect failed", e);
                    boolean current;
                    synchronized (BluetoothService.this) {
                        current = generation == mGeneration;
                        if (current) {
                            mActive = false;
                            mSocket = null;
                            mOutputStream = null;
                        }
                    }
                    closeSocket(socket);
                    if (current) {
                        sendState(STATE_DISCONNECTED);
                    }
                }
            }
        }, "BluetoothConnect").start();
    }

    /**
     * Closes the connection, or the attempt in progress, and sends code 4. Does nothing when there
     * is neither. May be called from any thread.
     */
    public void disconnect() {
        BluetoothSocket socket;
        boolean wasActive;
        synchronized (this) {
            socket = mSocket;
            wasActive = mActive;
            mSocket = null;
            mOutputStream = null;
            mActive = false;
            mGeneration++;
        }
        closeSocket(socket);
        if (wasActive) {
            sendState(STATE_DISCONNECTED);
        }
    }

    private static void closeSocket(BluetoothSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            Log.e(TAG, "close failed", e);
        }
    }

    private static void sendState(int state) {
        MainActivity main = MainActivity.mMainActivity;
        if (main != null && main.mBluetoothHandler != null) {
            main.mBluetoothHandler.sendEmptyMessage(state);
        }
    }
}
