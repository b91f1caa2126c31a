/*
 * Fans the Bluetooth system broadcasts out to listeners: getBluetoothIntentFilter lists the five
 * actions, and onReceive maps each one to one BluetoothListener method. getInstance hands out a
 * single shared receiver, and listeners are added to and removed from it under its own lock.
 * onReceive calls every listener present when the broadcast came, in the order they were added.
 */
package kr.co.brinoto.apps.smartrogic.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared receiver for the Bluetooth broadcasts: device found, discovery finished, adapter state
 * changed and ACL connected / disconnected. Each one goes to every added listener.
 */
public class BluetoothReceiver extends BroadcastReceiver {

    /**
     * Created on the first getInstance call; the synchronized getter keeps two first calls from
     * making two instances.
     */
    private static BluetoothReceiver sInstance;

    /**
     * Guarded by this; holds no duplicates and no null.
     */
    private final List<BluetoothListener> mListeners = new ArrayList<BluetoothListener>();

    public static synchronized BluetoothReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new BluetoothReceiver();
        }
        return sInstance;
    }

    public static IntentFilter getBluetoothIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        return filter;
    }

    public synchronized void addListener(BluetoothListener listener) {
        // contains uses equals, so a listener added twice is still called once per broadcast.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeListener(BluetoothListener listener) {
        // Removing a listener that was never added changes nothing.
        mListeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast without an action would match none of the cases, so it is dropped before the
        // list is copied.
        if (action == null) {
            return;
        }
        // A copy, so a listener may add or remove listeners while being called.
        List<BluetoothListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<BluetoothListener>(mListeners);
        }
        for (BluetoothListener listener : listeners) {
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // An ACTION_FOUND with no device extra calls no listener.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    listener.found(device);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                listener.discoveryFinished();
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                listener.stateChanged();
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                listener.connected();
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                listener.disconnected();
            }
        }
    }
}
