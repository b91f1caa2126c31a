/*
 * Turns the encoded strings of one entry in UsbConstants.ARRAYLIST_FIRM into byte values kept in
 * shared UsbConstants fields: the body bytes, two fuse bytes, the lock byte and a set of device
 * parameters chosen by device name. The constructor does all of this, so ParsingBinary.readRaw
 * must already have filled the list and the firmware index must fall within it. Body text is read
 * in groups of four hex digits, and fuse and lock text as single hex numbers. Each number goes
 * through a fixed linear formula before it is cut down to a byte.
 */
package kr.co.brinoto.apps.smartrogic.firmdownloader;

public class ParsingHexadecimal {
    private static final String TAG = "ParsingHexadecimal";

    public ParsingHexadecimal(int firmware) {
        // All five strings come from the same map; a missing key gives null, and the parser that
        // receives it then fails.
        String strBody = UsbConstants.ARRAYLIST_FIRM.get(firmware).get(UsbConstants.VERNAME[UsbConstants.HEADER_BODY]);
        String strLowFuse = UsbConstants.ARRAYLIST_FIRM.get(firmware).get(UsbConstants.VERNAME[UsbConstants.CONTROLDATAL1]);
        String strHighFuse = UsbConstants.ARRAYLIST_FIRM.get(firmware).get(UsbConstants.VERNAME[UsbConstants.CONTROLDATAL2]);
        String strLockBit = UsbConstants.ARRAYLIST_FIRM.get(firmware).get(UsbConstants.VERNAME[UsbConstants.CONTROLDATAL3]);
        String strDevice = UsbConstants.ARRAYLIST_FIRM.get(firmware).get(UsbConstants.VERNAME[UsbConstants.DEVICE]);

        parsingBodyByte(strBody);
        parsingFuseBit(strLowFuse, strHighFuse);
        parsingLockBit(strLockBit);
        
        deviceTypeSelected(strDevice);
    }

    // strBody -> intBody -> saveByte
    private int CalculateBodyByte(int sum)
    {
        int body = 0;
        // Integer division truncates; e.g. 0x011B = 283 gives (283 - 13) / 3 = 90, and 90 - 25 =
        // 65, which is 0x41.
        body = (sum - 13) / 3;
        body = body - 25;
        return body;
    }

    private int CalculateFuseAndLockBit(int sum) {
        int result = 0;
        // e.g. 0x747 = 1863 gives (1863 - 159) / 6 = 284, and 284 - 29 = 255, which the callers
        // store as the byte 0xFF (-1).
        result = (sum - 159) / 6;
        result = result - 29;
        return result;
    }

	/**
	 * 장치 확인후 SDK 에서 사용할 byte 값 설정.
	 * 
	 * @param device 장치 이름
	 */
	private void deviceTypeSelected(String device) {

		// A name that matches no branch changes nothing, so the device fields keep whatever an
		// earlier call or their initial values set.
		if (device.equals("ATmega8") == true) {
			UsbConstants.DEVICETYPE_SIGNATURE1 = 0x1E;
			// Values above 0x7F need the byte cast; 0x93 becomes -109.
			UsbConstants.DEVICETYPE_SIGNATURE2 = (byte) 0x93;
			UsbConstants.DEVICETYPE_SIGNATURE3 = 0x07;
			UsbConstants.DEVICETYPE_SIZE = 8;
			UsbConstants.DEVICETYPE_SENDBYTE = 0x40;
			UsbConstants.DEVICETYPE_FUSECOUNT = 2;
		} else if (device.equals("ATmega16") == true) {
			UsbConstants.DEVICETYPE_SIGNATURE1 = 0x1E;
			UsbConstants.DEVICETYPE_SIGNATURE2 = (byte) 0x94;
			UsbConstants.DEVICETYPE_SIGNATURE3 = 0x03;
			UsbConstants.DEVICETYPE_SIZE = 16;
			UsbConstants.DEVICETYPE_SENDBYTE = 0x40;
			UsbConstants.DEVICETYPE_FUSECOUNT = 2;
		} else if (device.equals("ATmega32") == true) {
			UsbConstants.DEVICETYPE_SIGNATURE1 = 0x1E;
			UsbConstants.DEVICETYPE_SIGNATURE2 = (byte) 0x95;
			UsbConstants.DEVICETYPE_SIGNATURE3 = 0x02;
			UsbConstants.DEVICETYPE_SIZE = 32;
			UsbConstants.DEVICETYPE_SENDBYTE = 0x40;
			UsbConstants.DEVICETYPE_FUSECOUNT = 2;
		} else if (device.equals("ATmega48") == true) {
			UsbConstants.DEVICETYPE_SIGNATURE1 = 0x1E;
			UsbConstants.DEVICETYPE_SIGNATURE2 = (byte) 0x92;
			UsbConstants.DEVICETYPE_SIGNATURE3 = 0x05;
			UsbConstants.DEVICETYPE_SIZE = 4;
			UsbConstants.DEVICETYPE_SENDBYTE = 0x40;
			UsbConstants.DEVICETYPE_FUSECOUNT = 2;
		} else if (device.equals("ATmega48PA") == true) {
			UsbConstants.DEVICETYPE_SIGNATURE1 = 0x1E;
			UsbConstants.DEVICETYPE_SIGNATURE2 = (byte) 0x92;
			UsbConstants.DEVICETYPE_SIGNATURE3 = 0x0A;
			UsbConstants.DEVICETYPE_SIZE = 4;
			UsbConstants.DEVICETYPE_SENDBYTE = 0x40;
			UsbConstants.DEVICETYPE_FUSECOUNT = 2;
		} else if (device.equals("ATmega64") == true) {
			UsbConstants.DEVICETYPE_SIGNATURE1 = 0x1E;
			UsbConstants.DEVICETYPE_SIGNATURE2 = (byte) 0x96;
			UsbConstants.DEVICETYPE_SIGNATURE3 = 0x02;
			UsbConstants.DEVICETYPE_SIZE = 64;
			// The branches with SIZE 64 and 128 use SENDBYTE 0x80 and FUSECOUNT 3; the smaller
			// sizes use 0x40 and 2.
			UsbConstants.DEVICETYPE_SENDBYTE = 0x80;
			UsbConstants.DEVICETYPE_FUSECOUNT = 3;
		} else if (device.equals("ATmega128") == true) {
			UsbConstants.DEVICETYPE_SIGNATURE1 = 0x1E;
			UsbConstants.DEVICETYPE_SIGNATURE2 = (byte) 0x97;
			UsbConstants.DEVICETYPE_SIGNATURE3 = 0x02;
			UsbConstants.DEVICETYPE_SIZE = 128;
			UsbConstants.DEVICETYPE_SENDBYTE = 0x80;
			UsbConstants.DEVICETYPE_FUSECOUNT = 3;
		}
	}
	
    public void parsingBodyByte(String strBody) {
        byte[] strBodyByte = strBody.getBytes();

        int temp = 0;
        // 해당 펌웨어 용량/4 만큼 byte를 만든다.
        int save_buff_Size = strBodyByte.length / 4;
        int index = 0;
        int sum = 0;
        String sum_token = "";
        // Every call replaces the shared body array instead of filling an old one.
        UsbConstants.HEXADECIMAL_BODY_BYTE = new byte[save_buff_Size];
        for (int i = 0; i <= strBodyByte.length - 4; i = i + 4) {
            sum_token = "0x";
            sum = 0;
            for (int j = i; j < i + 4; j++) {
                // Joins four characters after the 0x prefix so Integer.decode reads them as one
                // hex value; a non-hex character throws NumberFormatException.
                sum_token += strBody.substring(j, j + 1);
            }
            sum = Integer.decode(sum_token);
            temp = CalculateBodyByte(sum);
            UsbConstants.HEXADECIMAL_BODY_BYTE[index] = (byte)temp;
            index++;
        }
    }
    
    public void parsingFuseBit(String strLowFuse, String strHighFuse) {
        int sum = 0;
        // Index 0 receives the high value and index 1 the low value; the shared
        // HEXADECIMAL_FUSE_BIT array must have room for both.
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                sum = Integer.decode("0x" + strHighFuse);
            } else {
                sum = Integer.decode("0x" + strLowFuse);
            }
            int temp = 0;
            temp = CalculateFuseAndLockBit(sum);
            UsbConstants.HEXADECIMAL_FUSE_BIT[i] = (byte)temp;
        }

    }
    
    public void parsingLockBit(String strLockBit) {
        // Like the fuse text, the lock text is one hex number without a prefix and goes through
        // the same formula.
        int sum_token = Integer.decode("0x" + strLockBit);
        UsbConstants.HEXADECIMAL_LOCK_BIT = (byte)CalculateFuseAndLockBit(sum_token);
    }
}
