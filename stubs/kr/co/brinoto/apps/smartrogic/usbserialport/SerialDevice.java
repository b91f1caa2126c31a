/*
 * Stand-in for the USB-serial driver library (usbserialport), which is not served here.
 * This interface is not part of that library: it is the far end of the stand-in's wire, where a
 * model of the device behind the USB-serial chip is plugged in (see SerialDeviceRegistry).
 */
package kr.co.brinoto.apps.smartrogic.usbserialport;

/**
 * A device on the far side of a UsbSerialPort. The port calls these methods one at a time (under
 * its own lock), write and read from the IO manager's thread, setBaudRate from whichever thread
 * changes the line parameters. A model must not call back into the port.
 */
public interface SerialDevice {

    /** The line speed the app set with UsbSerialPort.setParameters. */
    void setBaudRate(int baudRate);

    /** Bytes the app wrote: one call per write, in order; the array is the model's to keep. */
    void write(byte[] data);

    /**
     * Bytes the device sends back now, or null (or an empty array) when it has nothing. Polled
     * every few milliseconds while the IO manager runs.
     */
    byte[] read();
}
