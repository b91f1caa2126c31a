package kr.co.brinoto.apps.smartrogic.bluetooth.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * Callbacks of BluetoothLEController, all on the main thread. onBluetoothServiceStateChanged gets
 * 2 (connecting), 3 (connected), 6 (services found, ready to write) or 4 (disconnected or failed).
 */
public interface BluetoothLEListener {

    void onDiscoveringServices(List<BluetoothGattService> services);

    /**
     * BluetoothAdapter.ACTION_DISCOVERY_STARTED or ACTION_DISCOVERY_FINISHED.
     */
    void onActionDiscoveryStateChanged(String discoveryState);

    void onActionStateChanged(int preState, int state);

    void onActionScanModeChanged(int preScanMode, int scanMode);

    void onBluetoothServiceStateChanged(int state);

    /**
     * A notification on the read characteristic.
     */
    void onDataChanged(BluetoothGattCharacteristic characteristic);

    void onWriteData(BluetoothGattCharacteristic characteristic);

    void onReadData(BluetoothGattCharacteristic characteristic);

    void onActionDeviceFound(BluetoothDevice device, short rssi);

    void onDiscoveringCharacteristics(List<BluetoothGattCharacteristic> charateristics);
}
