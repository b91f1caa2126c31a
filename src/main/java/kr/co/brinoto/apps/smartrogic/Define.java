/*
 * Names the preference store and keys, and gives an integer code to each kind of program block,
 * with trailing comments showing the statement each code stands for. A block type that opens a
 * scope is followed by its closing code, e.g. While 10 and WhileEnd 11, or IFElse 15, IFElseELSE
 * 16 and IFElseEND 17. From 18 up, the types come in start/END pairs, with the start code even and
 * the END code odd, up to 41. None is -1, so it falls outside the 0 to 41 range of real types.
 */
package kr.co.brinoto.apps.smartrogic;

public class Define {

    /**
     * Preference file name, plus keys for tab titles and the saved tab index.
     */
    public static final String SHARED_NAME = "smartrogic";
    public static final String SHARED_TAB_TITLES = "titles";
    public static final String SAVED_TAB_INDEX = "SAVED_TAB_INDEX";

    public static final int RoboChipTypeNone                            		= -1;
    public static final int RoboChipTypeFunction                          = 0; // int main()
    public static final int RoboChipTypeDCMotor                           = 1; // motor(OUT1, DIR_CW, 80);
    public static final int RoboChipTypeServo                             = 2; // servo(OUT1, 80);
    public static final int RoboChipTypeVoice                             = 3; // voice(001);
    public static final int RoboChipTypeDotMatrix                         = 4; // DotMatrix(0, 21);
    public static final int RoboChipTypeON                                = 5; // on:
    public static final int RoboChipTypeOFF                               = 6; // off:
    public static final int RoboChipTypeVariable                          = 7; // int a;
    public static final int RoboChipTypeCalculate                         = 8; // ++;
    public static final int RoboChipTypeDelay                             = 9; // delay(1.0);
    /**
     * While and Loop each pair an opening code with the next code as its closing brace.
     */
    public static final int RoboChipTypeWhile                             = 10; // while(a){
    public static final int RoboChipTypeWhileEnd                          = 11; // }
    public static final int RoboChipTypeBreak                             = 12; // break;
    public static final int RoboChipTypeLoop                              = 13; // loop(1){
    public static final int RoboChipTypeLoopEnd                           = 14; // }
    public static final int RoboChipTypeIFElse                            = 15; // if(remocon(1) == a){
    public static final int RoboChipTypeIFElseELSE                        = 16; // }else{
    public static final int RoboChipTypeIFElseEND                         = 17; // }
    public static final int RoboChipTypeRemoteControl                      = 18; // a = remocon();
    /**
     * END codes in the paired range repeat their start code's example statement.
     */
    public static final int RoboChipTypeRemoteControlEND                   = 19; // a = remocon();
    public static final int RoboChipTypeRemoteControl8                     = 20; // a = remocon8();
    public static final int RoboChipTypeRemoteControl8END                  = 21; // a = remocon8();
    public static final int RoboChipTypeBluetoothRC12						 = 22; // a = bluetooth(12);
    public static final int RoboChipTypeBluetoothRC12END				  	 = 23; // a = bluetooth(12);
    public static final int RoboChipTypeBluetoothRC10					     = 24; // a = bluetooth(10);
    public static final int RoboChipTypeBluetoothRC10END				  	 = 25; // a = bluetooth(10);
    public static final int RoboChipTypeContactSW					     	 = 26; // a = ContactSW(10);
    public static final int RoboChipTypeContactSWEND			 		     = 27; // a = ContactSW(10);
    public static final int RoboChipTypeRand							     = 28; // a = rand();
    public static final int RoboChipTypeRandEND							     = 29; // a = rand();
    public static final int RoboChipTypeIRSensor							 = 30; // a = IRSensor(5);
    public static final int RoboChipTypeIRSensorEND							 = 31; // a = IRSensor(5);
    public static final int RoboChipTypeMagnetic							 = 32; // a = Magnetic();
    public static final int RoboChipTypeMagneticEND							 = 33; // a = Magnetic();
    /**
     * PIR sensor pair 34 and 35 has no example statement.
     */
    public static final int RoboChipTypePIRSensor						  	 = 34;
    public static final int RoboChipTypePIRSensorEND			  			 = 35;
    public static final int RoboChipTypeTiltSensor					     	 = 36; // a = TiltSensor();
    public static final int RoboChipTypeTiltSensorEND			 		     = 37; // a = TiltSensor();
    public static final int RoboChipTypeColorSensor					     	 = 38; // a = ColorSensor();
    public static final int RoboChipTypeColorSensorEND			 		     = 39; // a = ColorSensor();
    /**
     * The new color sensor pair, 40 and 41, has the same example statement as pair 38 and 39.
     */
    public static final int RoboChipTypeNewColorSensor					     	 = 40; // a = ColorSensor();
    public static final int RoboChipTypeNewColorSensorEND			 		     = 41; // a = ColorSensor();



    /**
     * Preference name and the key for variables.
     */
    public static final String Pref       				= "pref";
    public static final String PrefVariable       		= "variable";

}
