package kr.co.brinoto.apps.smartrogic.BluetoothPairing;

import java.util.ArrayList;

import kr.co.brinoto.apps.smartrogic.firmdownloader.UsbConstants;
import kr.co.brinoto.apps.smartrogic.usbserialport.SerialInputOutputManager;

/**
 * BLE 모듈 설정을 위해 모듈로 명령어를 보내고 응답시간과 프로그램이 명령을 전달 후 Wait하고 대기하는 시간들을 지정함
 * 또한 BLE 모듈 설정을 위한 명령어들도 지정함
 */

public class BLEInstruction {
    private ArrayList<Byte> checkArray;
    /**
     * Also the timeout of both waits. Object.wait(0) waits until notified with no limit, and a
     * negative value throws IllegalArgumentException.
     */
    private int bleCheckDelay = 500; // * 명령어 후 대기시간 (ms)
    private BleFlag bleFlag;
    private MicroFlag microFlag = MicroFlag.NONE; // * 마이크로 컨트롤러에서 쓰임
    private final int microDayaDelay = 100;
    private Object mObject = null;

    public BLEInstruction(Object mObject) {
        this.mObject = mObject;
    }

    /**
     * Drops the bytes with no error when no port is open or no serial manager exists; writeAsync
     * only queues them.
     */
    private void ByteWrite(byte[] write) {
        if (UsbConstants.sPort != null) {
            SerialInputOutputManager mSerialIoManager = UsbConstants.mSerialIoManager;
            if (mSerialIoManager != null) {
                mSerialIoManager.writeAsync(write);
            }
        }
    }

    private void threadSleep() {
        try {
            Thread.sleep(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //*** For BLE ***
    private void waitAnswer() {
        // Waits at most bleCheckDelay ms, then sleeps 100 ms more while still holding the lock, so
        // a ThreadResume call on the same object blocks until that pause ends. A notify sent
        // before the wait starts is not kept, and the wait then runs to the timeout.
        synchronized (mObject) {
            try {
                mObject.wait(bleCheckDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            threadSleep();
        }
    }

    /**
     * Unlike waitAnswer, returns without the extra 100 ms pause.
     */
    private void waitMicroAnswer(Object microObj) {

        synchronized (microObj) {
            try {
                microObj.wait(bleCheckDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends a pending wait only when given the same object passed to the constructor; notify wakes
     * one waiting thread.
     */
    public void ThreadResume(Object mObject) {
        synchronized (mObject) {
            mObject.notify();
        }
    }

    /**
     * Null until the first writeCommand.
     */
    public BleFlag getBleFlag() {
        return bleFlag;
    }

    public MicroFlag getMicroFlag() {
        return microFlag;
    }

    public void microThreadResume(Object mObject) {
        synchronized (mObject) {
            mObject.notify();
        }
    }

    public void setBleCheckDelay(int bleCheckDelay) {
        this.bleCheckDelay = bleCheckDelay;
    }


    public void setCheckArray(ArrayList<Byte> mArray) {
        checkArray = mArray;
    }

    public void writeCommand(BleFlag btFlag) {
        bleFlag = btFlag;
        // The flag lives on the shared enum constant, so every instance and caller sees this
        // reset.
        bleFlag.setFlag(false);
        synchronized (mObject) {
            ByteWrite(btFlag.getCommand().getBytes()); // 데이터 보냄
            ByteWrite(BleFlag.NewLine.getCommand().getBytes()); // 명령어의 개행문자 보냄
        }
        waitAnswer();
    }

    /**
     * command is appended with no separator. SetName with "Robo" sends "set sy d n Robo" then
     * "\r\n", since that constant already ends in a space.
     */
    public void writeCommand(BleFlag btFlag, String command) {
        bleFlag = btFlag;
        bleFlag.setFlag(false);
        synchronized (mObject) {
            ByteWrite((btFlag.getCommand() + command).getBytes());
            ByteWrite(BleFlag.NewLine.getCommand().getBytes());
        }
        waitAnswer();
    }

    // 마이크로 컨트롤러로 명령어를 한 바이트씩 전송함
    public void writeMicroCommand(MicroFlag btFlag, String command, boolean lineFeed) {
        microFlag = btFlag;
        microFlag.setFlag(false);
        // Emptied before sending, so only bytes added afterwards remain in the caller's list.
        if (checkArray != null) {
            checkArray.clear();
        }
        // Bytes go out one at a time with 100 ms after each. SetName plus "Robo" is 7 bytes, about
        // 700 ms, plus 100 ms for the line feed, before the wait begins.
        for (int i = 0; i < btFlag.getCommand().length(); i++) {
            ByteWrite(new byte[]{btFlag.getCommand().getBytes()[i]});
            threadSleep();
        }
        // A null or empty command sends only the prefix.
        if (command != null && command.length() > 0) {
            for (int i = 0; i < command.getBytes().length; i++) {
                ByteWrite(new byte[]{command.getBytes()[i]});
                threadSleep();
            }
        }
        if (lineFeed) {
            ByteWrite(MicroFlag.NewLine.getCommand().getBytes());
            threadSleep();
        }
        waitMicroAnswer(mObject);
    }

    public void writeMicroScript(MicroFlag btFlag, String command) {
        microFlag = btFlag;
        microFlag.setFlag(false);
        if (checkArray != null) {
            checkArray.clear();
        }

        // Script layout is WW, @PW_ON, c,0,<command>, @DISCON, c,0,<command>, each ended by "\n",
        // then ESC with no line feed.
        String str = MicroFlag.ScriptModeRun.getCommand() + MicroFlag.NewLine.getCommand() +
                MicroFlag.ScriptPwON.getCommand() + MicroFlag.NewLine.getCommand() +
                MicroFlag.MacConnect.getCommand() + command + MicroFlag.NewLine.getCommand() +
                MicroFlag.ScriptDiscon.getCommand() + MicroFlag.NewLine.getCommand() +
                MicroFlag.MacConnect.getCommand() + command + MicroFlag.NewLine.getCommand() +
                MicroFlag.ScriptModeEnd.getCommand();

        // Sleeps before each byte. A 12-character command gives 53 bytes, about 5.3 s before the
        // wait starts.
        for (int i = 0; i < str.getBytes().length; i++) {
            threadSleep();
            ByteWrite(new byte[]{str.getBytes()[i]});
        }
        waitMicroAnswer(mObject);
    }

    public enum MicroFlag {
        NONE(false, ""),
        CMD(false, "$$$"), // * 무조건 처음에 실행하는 부분을 만들자
        GetVersion(false, "GDM"), // * 버전 읽기

        Rebooting(false, "R,1"), // * 설정값들을 반영하고 재부팅 시키는 명령어
        Reset(false, "SF,1"), // * 설정값들을 초기화 공장초기화와 같은 걸 만들기 위해
        GetName(false, "GN"), // * BLE이름 읽기
        GetBaudRate(false, "GB"), // * 상대와의 UART 통신 BaudRate 값 읽기
        SetName(false, "SN,"), // * BLE 이름 수정
        SetBaudRate(false, "SB,"), // * 상대와의 UART 통신 BaudRate 수정
        UARTSetting(false, "SS,C0"), // * UART 통신의 Flow Control 설정 현재는 꺼놨음 c0 flow control on
        IntervalSetting(false, "ST,0006,0006,0000,0200"), // * 파워세이브 모드 설정을 위한 부분 현재 파워세이브모드 off

        Info(false, "D"), // * Information 구성 볼 수 있음 ex> MAC, IDLE, RSSI...

        ScriptPwRun(false, "SR,0040"), // * PW_ON 부팅풀업과 같은 명령어를 실행시키기 위한 부분이라고 함 // * @표시를 이제 사용 가능
        ScriptClear(false, "WC"), // * Clear script items from local memory
        ScriptModeRun(false, "WW"), // * 명령어입력모드에서 Script Editing 모드로 돌입하기 위함
        ScriptPwON(false, "@PW_ON"), // * 페어링 모드 진입하는 명령어...
        MacConnect(false, "c,0,"), // * @표시 때문에 Connect0은 안먹음...
        ScriptDiscon(false, "@DISCON"), // * DisConnect 명령어
        /**
         * ESC, sent as a single byte.
         */
        ScriptModeEnd(false, "\u001B"), // * Script Editing 모드를 나가기 위함
        ScriptRun(false, "WR,00"), // * 스크립트를 실행시키기 위함
        ScriptAll(false, ""),
        /**
         * MicroFlag lines end with "\n" only, BleFlag lines with "\r\n".
         */
        NewLine(false, "\n"); // * 개행문자

        private boolean flag;
        private String command;

        MicroFlag(boolean flag, String command) {
            this.flag = flag;
            this.command = command;
        }

        public String getCommand() {
            return command;
        }

        public boolean getFlag() {
            return flag;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

    }

    public enum BleFlag {
        GetVer(false, "ver"), // 펌웨어 버전 확인
        GetName(false, "get sy d n"), // 로컬이름
        GetBaudRate(false, "get ua b"), // 통신속도
        SetZero(false, "set bl v h d 0"), // 세팅 초기화
        SetStream(false, "set bu i stream"), // * 스트림모드 설정해서 데이터 스트림으로 받기 위해서 넣은 부분
        SetEdge(false, "set bu s c edge"), // 중앙연결설정
        Set242424(false, "set bu s s 242424"), // 장치간 연결 설정
        GfuNone(false, "gfu 10 none"), // led 끄기용
        GfuLed(false, "gfu 10 status_led"), // led 복원
        SetName(false, "set sy d n "), // 블루투스 이름 설정
        SetBaudRate(false, "set ua b "), // baudRate변경
        Save(false, "save"), // 세이브
        ReBoot(false, "reboot"), // 재부팅
        Pairing(false, "set ce a d "), // 연결할 장치 MAC주소하는 일반적인 설정방법
        NewLine(false, "\r\n"); // 개행문자

        private boolean flag;
        private String command;

        BleFlag(boolean flag, String command) {
            this.flag = flag;
            this.command = command;
        }

        public String getCommand() {
            return command;
        }

        public boolean getFlag() {
            return flag;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }
    }
}
