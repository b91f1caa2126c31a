package kr.co.brinoto.apps.smartrogic.BluetoothPairing;

import kr.co.brinoto.apps.smartrogic.firmdownloader.UsbConstants;
import kr.co.brinoto.apps.smartrogic.usbserialport.SerialInputOutputManager;

/**
 * Sends AT commands through the shared serial manager and blocks the caller until ThreadResume is
 * called, either on a reply or by a checker thread after btCheckDelay ms (default 50).
 */
public class BTInstruction {
    ConnectCheckThread btConnectCheck;
    private BtFlag btFlag;
    private boolean btConnected = false;
    private int btCheckDelay = 50;
    private Object mObject;

    public BTInstruction(Object mObject) {
        this.mObject = mObject;
    }

    private void ByteWrite(byte[] write) {
        if (UsbConstants.sPort != null) {
            SerialInputOutputManager mSerialIoManager = UsbConstants.mSerialIoManager;
            if (mSerialIoManager != null) {
                mSerialIoManager.writeAsync(write);
            }
        }
    }

    private void WaitAnswer() {
        btConnectCheck = new ConnectCheckThread();
        btConnectCheck.start();
        synchronized (mObject) {
            try {
                // No timeout here; the checker thread started above is what ends the wait when no
                // reply comes. A reply handled before this point has set btConnected and its
                // notify is gone, so the wait is skipped. A 100 ms pause under the lock follows.
                if (!btConnected) {
                    mObject.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            threadSleep();
        }
    }

    private void threadSleep() {
        try {
            Thread.sleep(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ThreadResume(Object mObject) {
        btConnected = true;
        // *** 완벽한 해결을 위해서 확인용 멤버변수를 만들고 Wait에 빠지기 전에 체크용 스레드를 킵니다.
        // *** 그리고 Notify 되었을 경우 버전확인용 변수를 true로 바꾸고 그 내부에서 notify를 하고 아닐 경우는 timeout에 의해서만 notify가 되게 합니다.
        synchronized (mObject) {
            mObject.notify();
        }
    }

    public BtFlag getBtFlag() {
        return btFlag;
    }

    /**
     * Read by each checker thread when it runs, so a change applies from the next wait.
     */
    public void setBtCheckDelay(int btCheckDelay) {
        this.btCheckDelay = btCheckDelay;
    }

    public void writeCommand(BtFlag btFlag) {
        this.btFlag = btFlag;
        btFlag.setFlag(false);
        synchronized (mObject) {
            btConnected = false;
            btConnectCheck = null;
            ByteWrite(btFlag.getCommand().getBytes());
            ByteWrite(BtFlag.NewLine.getCommand().getBytes());
        }

        WaitAnswer();
    }

    public void writeCommand(BtFlag btFlag, String command) {
        this.btFlag = btFlag;
        btFlag.setFlag(false);
        synchronized (mObject) {
            btConnected = false;
            btConnectCheck = null;
            // command follows the prefix directly, e.g. SetMac with an address sends "ATD=" plus
            // the address, then "\r".
            ByteWrite((btFlag.getCommand() + command).getBytes());
            ByteWrite(BtFlag.NewLine.getCommand().getBytes());
        }
        WaitAnswer();
    }

    private class ConnectCheckThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                Thread.sleep(btCheckDelay);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Skips the notify when a reply already called ThreadResume, or when a later command
            // has replaced this checker; calling it here also sets btConnected.
            synchronized (mObject) {
                if (!btConnected && btConnectCheck == this) {
                    ThreadResume(mObject);
                }
            }
        }
    }

    public enum BtFlag {
        AT(false, "AT"), // 명령어 모드 돌입
        ATZ0(false, "ATZ0"), // 낮잠 끄기
        ATR0(false, "ATR0"), // 원격요청설정 on
        ATR1(false, "ATR1"), // 원격요청설정 off
        ATO0(false, "ATO0"), // 원격요청설정, 1 : 연결속도
        ATO1(false, "ATO1"), // 원격요청설정, 1 : 연결속도
        ATI1(false, "ATI1"), // 블루투스 모둘 버전확인
        GetMac(false, "ATB?"), // MAC 주소 확인
        SetMac(false, "ATD="), // MAC 주소 지정
        GetName(false, "ATN?"), // 장치명 확인
        SetName(false, "ATN="), // 장치명 성정
        GetPassWord(false, "ATP?"), // 페어링 비밀번호 구하기
        SetPassWord(false, "ATP="), // 페어링 비밀번호 변경하기
        GetBaudRate(false, "ATL?"), // BaudRate 확인
        Set9600(false, "ATL1"), // PC, 마이컴과 통신속도
        Set57600(false, "ATL4"), // PC, 마이컴과 통신속도
        Set115200(false, "ATL5"), // PC, 마이컴과 통신속도
        NewLine(false, "\r"); // 개행문자

        private boolean flag;
        private String command;

        BtFlag(boolean flag, String command) {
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
