/*
 * Keeps one BLE link for the whole app behind a lazily made singleton. Scanning runs for a fixed
 * time with the platform scanner, posting each result to a main-thread Handler that calls the
 * listener. connect makes a fresh GattCallback and records it as current; each callback first
 * checks that it is still current, so late events from a replaced or closed link do nothing. Once
 * connected it discovers services and looks up the write characteristic by mWriteCharacteristicId;
 * write then queues data and writeNext keeps at most one write in flight, the next starting from
 * onCharacteristicWrite.
 */
package kr.co.brinoto.apps.smartrogic.bluetooth.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.LinkedList;
import java.util.UUID;

/**
 * The app's one BLE connection (API 18 and up). build(Context) once, then scan, connect over
 * GATT and write to the write characteristic. Writes are queued and sent one at a time, the next
 * after onCharacteristicWrite. Listener callbacks are delivered on the main thread.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothLEController {

    private static final String TAG = "BluetoothLEController";
    /**
     * Milliseconds until mStopScan ends a scan: 12 s.
     */
    private static final long SCAN_PERIOD = 12000;

    // Codes for BluetoothLEListener.onBluetoothServiceStateChanged
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;
    private static final int STATE_DISCONNECTED = 4;
    /**
     * STATE_READY is sent only when the write characteristic was found after service discovery.
     */
    private static final int STATE_READY = 6;

    /**
     * Values of msg.what on mHandler; the state code or the RSSI rides in arg1 and the device in
     * obj.
     */
    private static final int MSG_STATE = 1;
    private static final int MSG_FOUND = 2;

    /**
     * Made on the first getInstance call; synchronized so two first calls share one instance.
     */
    private static BluetoothLEController sInstance;

    /**
     * Non-null once build has run, which is how build knows to do nothing again and connect knows
     * it may go on.
     */
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Volatile: set from any thread and read in mHandler on the main thread.
     */
    private volatile BluetoothLEListener mListener;
    private UUID mReadCharacteristicId;
    /**
     * Compared with each discovered characteristic's UUID; left null, equals never matches, so no
     * write characteristic is found, state 6 is not sent and every write is dropped.
     */
    private UUID mWriteCharacteristicId;

    // Connection state, guarded by this. mGattCallback is the current attempt's callback, so the
    // callbacks of an older connection are ignored.
    private BluetoothGatt mGatt;
    private GattCallback mGattCallback;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    /**
     * Holds the copies made by write; emptied by clearConnection, so data queued for a link that
     * ends is lost.
     */
    private final LinkedList<byte[]> mWriteQueue = new LinkedList<byte[]>();
    /**
     * True from handing a write to the stack until its onCharacteristicWrite, or until the stack
     * refuses it.
     */
    private boolean mWriting;

    // Scan state, used on the main thread only.
    private boolean mScanning;
    /**
     * Created once and reused, because stopScan must get the same callback object that startScan
     * got.
     */
    private ScanCallback mScanCallback;
    private BluetoothAdapter.LeScanCallback mLeScanCallback;

    /**
     * Bound to the main looper, so listener calls run on the main thread whatever thread the scan
     * or GATT callback came on. With no listener set, the message is dropped.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            BluetoothLEListener listener = mListener;
            if (listener == null) {
                return true;
            }
            switch (msg.what) {
                case MSG_STATE:
                    listener.onBluetoothServiceStateChanged(msg.arg1);
                    break;
                case MSG_FOUND:
                    // The RSSI travels as an int in arg1 and is narrowed to short here; RSSI
                    // values in dBm, such as -70, fit.
                    listener.onActionDeviceFound((BluetoothDevice) msg.obj, (short) msg.arg1);
                    break;
            }
            return true;
        }
    });

    private final Runnable mStopScan = new Runnable() {
        @Override
        public void run() {
            cancelScan();
        }
    };

    public static synchronized BluetoothLEController getInstance() {
        if (sInstance == null) {
            sInstance = new BluetoothLEController();
        }
        return sInstance;
    }

    /**
     * Takes the adapter; only the first call does anything.
     */
    public BluetoothLEController build(Context context) {
        if (mContext != null) {
            return this;
        }
        // The application context is kept, so the singleton does not hold on to the activity
        // passed in; the given context is used only when it has none.
        Context appContext = context.getApplicationContext();
        mContext = appContext != null ? appContext : context;
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // A null adapter makes startScan and cancelScan return at once.
        mBluetoothAdapter = manager != null ? manager.getAdapter() : null;
        return this;
    }

    public void setReadCharacteristic(String uuid) {
        // UUID.fromString throws IllegalArgumentException for a malformed string; the same holds
        // for the write id.
        mReadCharacteristicId = UUID.fromString(uuid);
    }

    public void setWriteCharacteristic(String uuid) {
        mWriteCharacteristicId = UUID.fromString(uuid);
    }

    public void setBluetoothListener(BluetoothLEListener listener) {
        mListener = listener;
    }

    /**
     * Scans for BLE devices for SCAN_PERIOD ms; each result goes to onActionDeviceFound. Does
     * nothing while Bluetooth is off. Call on the main thread.
     */
    public void startScan() {
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            return;
        }
        // Stops any scan already running and removes its timer, so calling startScan again
        // restarts the 12 s period.
        cancelScan();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (scanner == null) {
                // No scanner: returns before mScanning is set, so no stop timer is posted.
                return;
            }
            if (mScanCallback == null) {
                mScanCallback = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        sendFound(result.getDevice(), result.getRssi());
                    }
                };
            }
            scanner.startScan(mScanCallback);
        } else {
            if (mLeScanCallback == null) {
                mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                        sendFound(device, rssi);
                    }
                };
            }
            // A refused start leaves mScanning false and posts no timer.
            if (!mBluetoothAdapter.startLeScan(mLeScanCallback)) {
                return;
            }
        }
        mScanning = true;
        mHandler.postDelayed(mStopScan, SCAN_PERIOD);
    }

    /**
     * Stops a running scan. Call on the main thread.
     */
    public void cancelScan() {
        // Removed first, so a pending stop is dropped even when no scan is marked running.
        mHandler.removeCallbacks(mStopScan);
        if (!mScanning || mBluetoothAdapter == null) {
            return;
        }
        // Cleared before stopping, so a stop that throws still leaves the scan marked stopped.
        mScanning = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
                if (scanner != null && mScanCallback != null) {
                    scanner.stopScan(mScanCallback);
                }
            } else if (mLeScanCallback != null) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        } catch (IllegalStateException e) {
            // Bluetooth was turned off during the scan.
            Log.e(TAG, "cancelScan", e);
        }
    }

    /**
     * Ends any current connection, then connects to device over GATT. States 2, 3, then 6 once the
     * write characteristic is found; 4 if the attempt fails.
     */
    public void connect(BluetoothDevice device) {
        if (device == null || mContext == null) {
            return;
        }
        // The old link is closed and its 4 sent before the new attempt's 2.
        cancelScan();
        disconnect();

        GattCallback callback = new GattCallback();
        // Made current before connectGatt, because its callbacks can arrive on another thread
        // before connectGatt returns; onConnectionStateChange may then already have set mGatt.
        synchronized (this) {
            mGattCallback = callback;
        }
        sendState(STATE_CONNECTING);

        BluetoothGatt gatt;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gatt = device.connectGatt(mContext, false, callback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(mContext, false, callback);
        }

        boolean failed = false;
        boolean stale = false;
        // Three outcomes: another connect or a disconnect replaced the callback meanwhile, so this
        // gatt is closed below; connectGatt returned null, so the attempt ends with 4; or the
        // handle is stored, unless the connected callback already stored it.
        synchronized (this) {
            if (mGattCallback != callback) {
                // Already disconnected or replaced while connectGatt ran.
                stale = true;
            } else if (gatt == null) {
                mGattCallback = null;
                failed = true;
            } else if (mGatt == null) {
                mGatt = gatt;
            }
        }
        if (stale && gatt != null) {
            closeGatt(gatt);
        }
        if (failed) {
            sendState(STATE_DISCONNECTED);
        }
    }

    /**
     * Closes the connection or the attempt in progress and reports 4. Does nothing when there is
     * neither.
     */
    public void disconnect() {
        BluetoothGatt gatt;
        boolean active;
        synchronized (this) {
            // Taken and cleared under the lock, then closed outside it. active is true also during
            // an attempt that has no mGatt yet, so disconnecting such an attempt still reports 4.
            gatt = mGatt;
            active = mGattCallback != null;
            clearConnection();
        }
        if (gatt != null) {
            closeGatt(gatt);
        }
        if (active) {
            sendState(STATE_DISCONNECTED);
        }
    }

    /**
     * Queues a copy of data for the write characteristic. Dropped when not connected or the
     * characteristic was not found. May be called from any thread.
     */
    public void write(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        synchronized (this) {
            if (mGatt == null || mWriteCharacteristic == null) {
                return;
            }
            // A copy, so the caller may reuse its array after the call.
            mWriteQueue.add(data.clone());
        }
        // Starts sending at once when no write is in flight; otherwise the item waits for
        // onCharacteristicWrite.
        writeNext();
    }

    private void writeNext() {
        // Each turn takes the queue head under the lock and marks a write in flight; a write the
        // stack refuses is dropped and the loop tries the next, so one refused item does not hold
        // up the rest.
        while (true) {
            BluetoothGatt gatt;
            BluetoothGattCharacteristic characteristic;
            byte[] data;
            synchronized (this) {
                if (mWriting || mGatt == null || mWriteCharacteristic == null || mWriteQueue.isEmpty()) {
                    return;
                }
                gatt = mGatt;
                characteristic = mWriteCharacteristic;
                data = mWriteQueue.poll();
                mWriting = true;
            }
            boolean sent;
            // From API 33 the value goes with the call and an int status comes back; below it the
            // value is set on the characteristic object before the call, which returns a boolean.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                sent = gatt.writeCharacteristic(characteristic, data,
                        BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == BluetoothStatusCodes.SUCCESS;
            } else {
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                characteristic.setValue(data);
                sent = gatt.writeCharacteristic(characteristic);
            }
            if (sent) {
                // The next one goes from onCharacteristicWrite.
                return;
            }
            Log.w(TAG, "write refused, " + data.length + " bytes dropped");
            synchronized (this) {
                mWriting = false;
            }
        }
    }

    /**
     * Caller holds this.
     */
    private void clearConnection() {
        // Resets the link fields together, the write queue and the in-flight flag included, so a
        // new link starts with nothing pending.
        mGatt = null;
        mGattCallback = null;
        mWriteCharacteristic = null;
        mWriteQueue.clear();
        mWriting = false;
    }

    private void closeGatt(BluetoothGatt gatt) {
        gatt.disconnect();
        gatt.close();
    }

    private void onReady() {
        boolean ready;
        synchronized (this) {
            // Null when service discovery found no matching characteristic.
            ready = mWriteCharacteristic != null;
        }
        if (ready) {
            sendState(STATE_READY);
        }
        writeNext();
    }

    private void sendState(int state) {
        // arg1 carries the code; the listener gets it on the main thread.
        mHandler.obtainMessage(MSG_STATE, state, 0).sendToTarget();
    }

    private void sendFound(BluetoothDevice device, int rssi) {
        if (device != null) {
            mHandler.obtainMessage(MSG_FOUND, rssi, 0, device).sendToTarget();
        }
    }

    /**
     * One instance per connect call; the controller compares mGattCallback with this to tell
     * whether an event belongs to the current attempt.
     */
    private class GattCallback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            boolean connected;
            synchronized (BluetoothLEController.this) {
                if (mGattCallback != this) {
                    return;
                }
                // Connected: gatt is stored here as well, since connectGatt may not have returned
                // yet.
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    mGatt = gatt;
                    connected = true;
                } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                    clearConnection();
                    connected = false;
                } else {
                    return;
                }
            }
            if (connected) {
                sendState(STATE_CONNECTED);
                // Service discovery finishes in onServicesDiscovered.
                gatt.discoverServices();
            } else {
                closeGatt(gatt);
                sendState(STATE_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On failure nothing is reported past 3, and write keeps dropping data.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            BluetoothGattCharacteristic write = null;
            // Searches every service; when more than one characteristic matches, the last one
            // found is kept.
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    if (characteristic.getUuid().equals(mWriteCharacteristicId)) {
                        write = characteristic;
                    }
                }
            }
            synchronized (BluetoothLEController.this) {
                // Checked again here because the search ran outside the lock.
                if (mGattCallback != this) {
                    return;
                }
                mWriteCharacteristic = write;
            }
            onReady();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Any status ends the in-flight write and lets the next queued item go.
            synchronized (BluetoothLEController.this) {
                if (mGattCallback != this) {
                    return;
                }
                mWriting = false;
            }
            writeNext();
        }
    }
}
