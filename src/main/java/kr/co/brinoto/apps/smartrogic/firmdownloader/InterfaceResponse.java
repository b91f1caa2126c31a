/*
 * Declares handlers for the device's replies to each programming command, from sign-on through
 * leaving programming mode, plus an EEPROM-programming reply and a DeviceCheck hook, all without
 * parameters or return values.
 */
package kr.co.brinoto.apps.smartrogic.firmdownloader;

public interface InterfaceResponse {
    
	// 명령어에 대한 응답
	// 스탭 1~12 에 대한 명령어 응답값 처리.
	public void Response_SignOn();
	public void Response_ReadSignature();
	public void Response_EnteringProg();
	public void Response_EraseChip();
	public void Response_LoadAddress();
	public void Response_FlashProg();
	public void ResponseEepromProg();
	public void Response_LockProg();
	public void Response_FuseProg();
	public void Response_ReadLock();
	public void Response_ReadFuse();
	public void Response_ReadFlash();
	public void Response_LeavingProg();	
	
	public void DeviceCheck();
}
