/*
 * Holds the constants and shared static state for downloading firmware to a device over a USB
 * serial port. It covers serial speeds, command and status bytes for the ISP programmer messages,
 * field indexes into the firmware header, and message codes for UI handlers. Beside these sit
 * mutable static buffers, counters, flags and the open port with its I/O manager. Any class that
 * reads or writes these fields sees the same values for the life of the process, so one class's
 * state changes are visible to every other class.
 */
package kr.co.brinoto.apps.smartrogic.firmdownloader;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.brinoto.apps.smartrogic.usbserialport.SerialInputOutputManager;
import kr.co.brinoto.apps.smartrogic.usbserialport.UsbSerialPort;

/**
 * USB Serial and Bootloader Constants.(Bootloader 블럭 송수신용 CODE)
 */
public class UsbConstants {
    public static final int TARGET_VENDOR_ID = 4292;
    /**
     * Serial speeds in bits per second, passed as plain ints wherever a baud rate is expected.
     */
    public static final int BAUD_RATE_115200 = 115200;
    public static final int BAUD_RATE_57600 = 57600;
    public static final int BAUD_RATE_19200 = 19200;
    public static final int BAUD_RATE_9600 = 9600;

    /**
     * The open/close pair and the busy/ready pair both reuse 0 and 1, so a bare value only has
     * meaning together with the group it was taken from.
     */
    public static final int ISP_COM_OPEN = 0;
    public static final int ISP_COM_CLOSE = 1;

    public static final int ISP_STATUS_BUSY = 0;
    public static final int ISP_STATUS_READY = 1;

    public static final int DEVICE_SIG_SECTOR = 7;

    /**
     * Values repeat across names here (PRE_DELAY, TIMEOUT and ERASE_DELAY are all 1; POLL_INDEX
     * and FLASH_CMD3 are both 7), so two names with equal values cannot be told apart by value and
     * each must be read in the context that uses it.
     */
    public static final int PRE_DELAY = 1;
    public static final int POST_DELAY = 2;
    public static final int TIMEOUT = 1;
    public static final int ERASE_DELAY = 1;
    public static final int FLASH_DELAY = 4;
    public static final int NUM_LS_BYTES = 2;
    public static final int NUM_MS_BYTES = 1;
    public static final int COUNT_SIG_BYTE = 3;
    public static final int COUNT_FUSE_BYTE = 2;
    public static final int POLL_METHOD = 2;
    public static final int STAB_DELAY = 2;
    public static final int CMD_EXE_DELAY = 3;
    public static final int BYTE_DELAY = 5;
    public static final int POLL_INDEX = 7;
    public static final int POLL_VALUE = 6;
    public static final int FLASH_MODE = 3;
    public static final int SYNCH_LOOPS = 4;
    public static final int FLASH_DATA = 10;
    public static final int FLASH_CMD1 = 5;
    public static final int FLASH_CMD2 = 6;
    public static final int FLASH_CMD3 = 7;
    public static final int FLASH_POLL1 = 8;
    public static final int FLASH_POLL2 = 9;
    public static final int ENTER_PROG_CMD1 = 8;
    public static final int ENTER_PROG_CMD2 = 9;
    public static final int ENTER_PROG_CMD3 = 10;
    public static final int ENTER_PROG_CMD4 = 11;
    public static final int ENTER_PROG_CMD_ID = 0;
    public static final int DEVICE = 9;
    public static final int EEPROM = 10;
    public static final int DESCRIPTION = 11;

    public static final int ERASE_CMD1 = 3;
    public static final int ERASE_CMD2 = 4;
    public static final int ERASE_CMD3 = 5;
    public static final int ERASE_CMD4 = 6;

    /**
     * These indexes line up with VERNAME: for example VERNAME[RELEASEVER] is "Release Version",
     * VERNAME[EEPROM] (10) is "EEPROM" and VERNAME[HEADER_EEPROM] (12) is "[EEPROM]".
     */
    public static final int HEADER_HEADER = 0;
    public static final int HEADER_EEPROM = 12;
    public static final int HEADER_BODY = 13;
    public static final int PRODUCTNAME = 1;
    public static final int RELEASEDATE = 2;
    public static final int RELEASEVER = 3;
    public static final int LINECOUNT = 4;
    public static final int OBJECTCOUNT = 5;
    public static final int CONTROLDATAL1 = 6;
    public static final int CONTROLDATAL2 = 7;
    public static final int CONTROLDATAL3 = 8;

    public static final int STATUS = 6;
    public static final int ADDR1 = 1;
    public static final int ADDR2 = 2;
    public static final int ADDR3 = 3;
    public static final int ADDR4 = 4;

    public static final int ISP_READ_FLASH_SIZE = 256;

    /**
     * Holds 14 labels, one for each index 0 to 13 above. Reordering or inserting an entry shifts
     * the label that every one of those constants names.
     */
    public static final String[] VERNAME = {
            "[Header]",
            "Product Name",
            "Release Date",
            "Release Version",
            "Line Count",
            "Object Count",
            "Control Data L1",
            "Control Data L2",
            "Control Data L3",
            "Device",
            "EEPROM",
            "Description",
            "[EEPROM]",
            "[Body]"
    };

    public static byte HEXADECIMAL_LOCK_BIT = 0;
    /**
     * Starts null, so it has no length until something assigns an array to it.
     */
    public static byte[] HEXADECIMAL_BODY_BYTE = null;
    public static byte[] HEXADECIMAL_FUSE_BIT = new byte[2];

    /**
     * Each buffer is 400 bytes, the same as MSG_SIZE. Nothing in the code ties the two, so
     * changing one leaves the others as they are.
     */
    public static byte[] READ_BYTE = new byte[400];
    public static byte[] WRITE_BYTE = new byte[400];
    public static byte[] WRITE_BODY_BYTE = new byte[400];
    /**
     * Three bytes, matching COUNT_SIG_BYTE.
     */
    public static byte[] READ_BYTE_READSIGNATURE = new byte[3];

    public static byte[] READ_BYTE_PROGRAM_DOWN_RESPONSE = new byte[3];

    /**
     * Counters and device fields start at zero and keep their values between downloads in the same
     * process until something resets them.
     */
    public static int PROGRESS_MAX_SIZE = 0;
    public static boolean INTERRUPTED_CHECK = false;
    public static byte DEVICETYPE_SIGNATURE1 = 0;
    public static byte DEVICETYPE_SIGNATURE2 = 0;
    public static byte DEVICETYPE_SIGNATURE3 = 0;
    public static int DEVICETYPE_SENDBYTE = 0;
    public static int DEVICETYPE_FUSECOUNT = 0;
    public static int DEVICETYPE_SIZE = 0;

    public static int newResponseDataCount = 0;
    public static int COUNT_STEP = 0;
    public static byte COUNT_READSIGNATURE = 0;
    public static int COUNT_SENDBYTE_END_ADD = 0;
    public static int COUNT_BODYBYTE_LENGTH = 0;
    public static int COUNT_BODUBYTE_CNT = 0;

    public static int COUNT_READFLASH_CNT = 0;
    public static int COUNT_READFLASH_LENGTH = 0;
    public static int COUNT_READFLASH_END_ADD = 0;

    public static boolean mConnected = false;
    public static boolean mDeviceCheck = false;

    /*ISP Programmer CMD*/
    public static final byte CMD_SIGN_ON = (byte) 0x01;
    /**
     * Each command byte in this group and the next is distinct: 0x01 to 0x07 here and 0x10 to 0x1D
     * below.
     */
    public static final byte CMD_SET_PARAMETER = (byte) 0x02;
    public static final byte CMD_GET_PARAMETER = (byte) 0x03;
    public static final byte CMD_SET_DEVICE_PARAMETERS = (byte) 0x04;
    public static final byte CMD_OSCCAL = (byte) 0x05;
    public static final byte CMD_LOAD_ADDRESS = (byte) 0x06;
    public static final byte CMD_FIRMWARE_UPGRADE = (byte) 0x07;

    public static final byte CMD_ENTER_PROGMODE_ISP = (byte) 0x10;
    public static final byte CMD_LEAVE_PROGMODE_ISP = (byte) 0x11;
    public static final byte CMD_CHIP_ERASE_ISP = (byte) 0x12;
    public static final byte CMD_PROGRAM_FLASH_ISP = (byte) 0x13;
    public static final byte CMD_READ_FLASH_ISP = (byte) 0x14;
    public static final byte CMD_PROGRAM_EEPROM_ISP = (byte) 0x15;
    public static final byte CMD_READ_EEPROM_ISP = (byte) 0x16;

    public static final byte CMD_PROGRAM_FUSE_ISP = (byte) 0x17;
    public static final byte CMD_READ_FUSE_ISP = (byte) 0x18;
    public static final byte CMD_PROGRAM_LOCK_ISP = (byte) 0x19;
    public static final byte CMD_READ_LOCK_ISP = (byte) 0x1A;
    public static final byte CMD_READ_SIGNATURE_ISP = (byte) 0x1B;
    public static final byte CMD_READ_OSCCAL_ISP = (byte) 0x1C;

    public static final byte CMD_SPI_MULTI = (byte) 0x1D;

    /**
     * One flag per command kind, all false at start. Each stays set until code clears it.
     */
    public static boolean mFlagSignOn = false;
    public static boolean mFlagGetParam = false;
    public static boolean mFlagSetParam = false;
    public static boolean mFlagEnteringProg = false;
    public static boolean mFlagLeavingProg = false;
    public static boolean mFlagReadSignature = false;
    public static boolean mFlagEraseChip = false;
    public static boolean mFlagLoadAddress = false;
    public static boolean mFlagFlashProg = false;
    public static boolean mFlagEepromProg = false;
    public static boolean mFlagReadFuse = false;
    public static boolean mFlagReadLock = false;
    public static boolean mFlagFuseProg = false;
    public static boolean mFlagLockProg = false;
    public static boolean mFlagReadFlash = false;
    public static boolean mFlagReadFlashErr = false;

    public static boolean mEndFuseProg = false;

    /**
     * MESSAGE_START has the same value, 0x1B, as CMD_READ_SIGNATURE_ISP, so code that matches
     * bytes must already know which field it is reading.
     */
    public static final byte TOKEN = (byte) 0x0E;
    public static final byte MESSAGE_START = (byte) 0x1B;
    public static final byte STATUS_CMD_OK = (byte) 0x00;
    /**
     * Cast to byte, 0xc0 becomes -64. Compare it against a byte, not against the int literal 0xc0,
     * which is 192.
     */
    public static final byte STATUS_CMD_FAILED = (byte) 0xc0;

    public static final int MSG_SIZE = 400;

    /**
     * The port-check codes (0 and 1) overlap the first handler codes, so a message's what value
     * only identifies the event within the group its receiver expects.
     */
    public static final int MSG_PORTCHECK_THREAD_STOP = 0;
    public static final int MSG_PORTCHECK_THREAD_START = 1;
    public static final int HANDLER_MSG_FIRMDOWN_FAILED = 0;
    public static final int HANDLER_MSG_FIRMDOWN_SUCCESS = 1;
    public static final int HANDLER_MSG_FIRMDOWN_CANCLE = 2;
    public static final int HANDLER_MSG_DEVICE_CHECK_RUN = 3;
    public static final int HANDLER_MSG_DEVICE_CHECK_ERR = 4;

    /**
     * List and progress-dialog codes start at 20, clear of the 0 to 4 range above.
     */
    public static final int HANDLER_MSG_FIRM_LIST_INIT = 20;
    public static final int HANDLER_MSG_FIRM_LIST_SET = 21;
    public static final int HANDLER_MSG_PROGRESS_CIRCLE_DLG = 22;
    public static final int HANDLER_MSG_PROGRESS_BAR_DLG = 23;
    public static final int HANDLER_MSG_PROGRESS_BAR_DLG_MOVE = 24;
    public static final int HANDLER_MSG_PROGRESS_BAR_DLG_DISMISS = 25;

    public static final String HEXADECIMAL_MARK = "0x";

    /**
     * Each map is one firmware entry keyed by strings. The list is created once and shared, so
     * entries remain until something clears it.
     */
    public static ArrayList<HashMap<String, String>> ARRAYLIST_FIRM = new ArrayList<>();

    /**
     * Both stay null until a port is opened and assigned.
     */
    public static SerialInputOutputManager mSerialIoManager = null;
    public static UsbSerialPort sPort = null;

}
