package kr.co.brinoto.apps.smartrogic.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Receives the Bluetooth broadcasts that BluetoothReceiver hands on. Calls come on the main thread.
 */
public interface BluetoothListener {

    void stateChanged();

    void connected();

    void disconnected();

    void found(BluetoothDevice device);

    void discoveryFinished();
}
