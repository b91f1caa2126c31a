/*
 * On API 18 and above, builds the Bluetooth LE controller when the app starts, sets its read and
 * write characteristic ids, and exposes it through getBLEController.
 */
package kr.co.brinoto.apps.smartrogic;

import android.app.Application;
import android.os.Build;

import kr.co.brinoto.apps.smartrogic.bluetooth.base.BluetoothConstants;
import kr.co.brinoto.apps.smartrogic.bluetooth.ble.BluetoothLEController;

public class MainApplication extends Application {
	private BluetoothLEController mBLEController;
	
	public BluetoothLEController getBLEController() {
		return mBLEController;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Android's BLE APIs start at API 18, so on older devices the controller is never built
		// and getBLEController returns null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBLEController = BluetoothLEController.getInstance().build(this);
            mBLEController.setReadCharacteristic(BluetoothConstants.READ_CHARACTERISTIC_ID);
            mBLEController.setWriteCharacteristic(BluetoothConstants.WRITE_CHARACTERISTIC_ID);
		}
	}
}
