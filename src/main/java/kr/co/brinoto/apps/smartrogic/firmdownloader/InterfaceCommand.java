package kr.co.brinoto.apps.smartrogic.firmdownloader;

/**
 * Commands of the firmware download sequence. The step numbers give the order in which they are
 * sent, and each is answered by the matching method of InterfaceResponse.
 */
public interface InterfaceCommand {
    // 체크섬(Check Sum)
    public byte ChkSum(byte[] body);
    
    // 스탭 1 : 시작(Sign On Command),초기화 명령(Power up Init)
    public void Command_SignOn();

    // 스탭 2 : 디바이스 정보 읽기(Get Signature) 시그니처 바이트(Signature Byte)값 읽기.
    public void Command_ReadSignature();

    // 스탭 3 : 메모리 영역 프로그래머 인에이블(Enter Programming Mode)
    public void Command_EnteringProg();

    // 스탭 4 : 메모리 영역 이레이스(Chip Erase)
    public void Command_EraseChip();

    // 스탭 5 : 플래쉬 주소 로드(Load Address)
    public void Command_LoadAddress(byte addr0, byte addr1, byte addr2, byte addr3);

    // 스탭 6 : 플래시 프로그래밍(Program flash)
    public void Command_FlashProg(byte[] body);
    
    // 스탭 9 : 장치 락비트(Lock bits) 프로그래밍
    public void Command_LockProg(byte lockbit);
    
    // 스탭 10 : 장치 퓨즈(fuse) 프로그래밍
    public void Command_FuseProg(byte[] fusebit);
    
    // 스탭 11 : 장치 락/퓨즈 바이트 확인
    public void Command_ReadLock();
    public void Command_ReadFuse();
    public void Command_ReadFlash();
    
    // 스탭 12 : 메모리 영역 프로그래머 디스에블(Leaving Programming Mode)
    public void Command_LeavingProg();

    public void MakeBodyMsg(int cmdSize, byte[] body);
}
