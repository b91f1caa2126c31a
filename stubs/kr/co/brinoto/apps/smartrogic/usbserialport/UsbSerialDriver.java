/*
 * Stand-in for the USB-serial driver library (usbserialport), which is not served here.
 * Only the members the app calls.
 */
package kr.co.brinoto.apps.smartrogic.usbserialport;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.List;

/** A USB device with one serial port, as the single-port chip the app expects has. */
public class UsbSerialDriver {

    private final UsbDevice mDevice;
    private final List<UsbSerialPort> mPorts;

    UsbSerialDriver(UsbDevice device) {
        mDevice = device;
        mPorts = Collections.singletonList(new UsbSerialPort(this));
    }

    public UsbDevice getDevice() {
        return mDevice;
    }

    public List<UsbSerialPort> getPorts() {
        return mPorts;
    }
}
