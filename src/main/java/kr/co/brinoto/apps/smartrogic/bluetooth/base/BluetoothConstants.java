package kr.co.brinoto.apps.smartrogic.bluetooth.base;

/**
 * GATT ids of the BLE module's transparent UART (Microchip RN487x / BM7x, service
 * 49535343-FE7D-4AE5-8FA9-9FAFD205E455), seen from the phone.
 */
public class BluetoothConstants {

    /**
     * Transparent UART TX: the module sends on it by notification.
     */
    public static final String READ_CHARACTERISTIC_ID = "49535343-1e4d-4bd9-ba61-23c647249616";

    /**
     * Transparent UART RX: the phone writes to it.
     */
    public static final String WRITE_CHARACTERISTIC_ID = "49535343-8841-43f4-a8d4-ecbe34729bb3";
}
