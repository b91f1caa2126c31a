/*
 * Stand-in for the USB-serial driver library (usbserialport), which is not served here.
 * Only the members the app calls.
 */
package kr.co.brinoto.apps.smartrogic.usbserialport;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Finds the USB devices the UsbManager lists and gives one single-port driver for each (the
 * library would match them against its table of known chips).
 */
public class UsbSerialProber {

    public static UsbSerialProber getDefaultProber() {
        return new UsbSerialProber();
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> result = new ArrayList<>();
        Map<String, UsbDevice> devices = usbManager.getDeviceList();
        if (devices != null) {
            for (UsbDevice device : devices.values()) {
                result.add(new UsbSerialDriver(device));
            }
        }
        return result;
    }
}
