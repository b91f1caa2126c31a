/*
 * Stand-in for the USB-serial driver library (usbserialport), which is not served here.
 * This class is not part of that library: it is where tests and the start command plug a model
 * of the far device onto a USB device that the UsbManager lists.
 */
package kr.co.brinoto.apps.smartrogic.usbserialport;

import android.hardware.usb.UsbDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * Models keyed by UsbDevice.getDeviceName(). A port looks its model up when it opens, so attach
 * before the app opens the port. With no model attached, writes go nowhere and reads return
 * nothing.
 */
public final class SerialDeviceRegistry {

    private static final Map<String, SerialDevice> sDevices = new HashMap<>();

    private SerialDeviceRegistry() {
    }

    /** Plugs the model onto the USB device. */
    public static synchronized void attach(UsbDevice usbDevice, SerialDevice device) {
        sDevices.put(usbDevice.getDeviceName(), device);
    }

    /** The model attached to the USB device, or null. */
    public static synchronized SerialDevice get(UsbDevice usbDevice) {
        return sDevices.get(usbDevice.getDeviceName());
    }

    /** Detaches every model (static state outlives a Robolectric test). */
    public static synchronized void clear() {
        sDevices.clear();
    }
}
