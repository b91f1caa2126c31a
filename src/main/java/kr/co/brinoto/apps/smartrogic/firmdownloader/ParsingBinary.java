/*
 * Loads every raw resource whose name, up to its first underscore, is firm, reads it line by line
 * and turns its key=value lines into one HashMap that is appended to the shared
 * UsbConstants.ARRAYLIST_FIRM list. readRaw drives the work: it clears that list, walks the R.raw
 * fields by reflection, fills a reused line buffer for each resource and hands the buffer to
 * readRhf. readRhf splits each line at '=' and uses readRhfToString to pull out the key and value
 * with spaces normalized. It then files known header keys under their UsbConstants.VERNAME names.
 * Lines with no known key are treated as payload and go to the body entry or the EEPROM entry,
 * depending on the eepRomCheck flag.
 */
package kr.co.brinoto.apps.smartrogic.firmdownloader;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import kr.co.brinoto.apps.smartrogic.R;

public class ParsingBinary {

    /**
     * Reused buffer for the current resource's lines; readRaw clears it for every field, so it
     * holds one file at a time.
     */
    private ArrayList<String> rawField_Firm_ReadLine_Arr = new ArrayList<String>();
    /**
     * Routes lines with no known key: false sends them to the body entry and true to the EEPROM
     * entry. The EEPROM header value sets it and [Body] clears it; because it is a field, it
     * carries over from one file to the next.
     */
    private boolean eepRomCheck = false;
    private Context mContext;

    /**
     * Last value read for each header key; every file overwrites these, so after readRaw they
     * describe the last file that contained each key.
     */
    private String verData_productName;
    private String verData_releaseDate;
    private String verData_releaseVer;
    private String verData_lineCount;
    private String verData_objectCount;
    private String verData_controlDataL1;
    private String verData_controlDataL2;
    private String verData_controlDataL3;
    private String verData_eepRom;
    private String verData_device;
    private String verData_description;

    private String parsingRHF_Body;
    private String parsingRHF_EEPROM;

    public ParsingBinary(Context context) {
        this.mContext = context;
    }

    /**
     * Map for the file parsed most recently; readRhf creates a new map per file and adds the same
     * object to ARRAYLIST_FIRM.
     */
    public HashMap<String, String> firmHashMap;

    private void readRhf(ArrayList<String> list) {
        firmHashMap = new HashMap<String, String>();

        for (int i = 0; i < list.size(); i++) {
            String readString = list.get(i);

            // A line with no '=' still yields one token, the whole line, which then falls through
            // to the payload branch; an empty line, or one made only of '=', yields none and is
            // skipped.
            StringTokenizer saveString = new StringTokenizer(readString, "=");

            if (saveString.hasMoreTokens() == true) {

                // The key is the first '='-separated token with spaces normalized, so a header
                // written with extra spaces still matches the comparisons below.
                String key = readRhfToString(saveString, true);

                if (key.equals(UsbConstants.VERNAME[UsbConstants.HEADER_HEADER])) {                        	
                	firmHashMap.put(UsbConstants.VERNAME[UsbConstants.HEADER_HEADER], key);  
                } else if (key.equals(UsbConstants.VERNAME[UsbConstants.PRODUCTNAME])) {
                    // Values use the last '='-separated token, so for a line a=b=c the stored
                    // value is c.
                    verData_productName = readRhfToString(saveString, false);
                	firmHashMap.put(UsbConstants.VERNAME[UsbConstants.PRODUCTNAME], verData_productName);  
                } else if (key.equals(UsbConstants.VERNAME[UsbConstants.RELEASEDATE])) {
                	verData_releaseDate = readRhfToString(saveString, false);
                	firmHashMap.put(UsbConstants.VERNAME[UsbConstants.RELEASEDATE], verData_releaseDate);  
                } else if (key.equals(UsbConstants.VERNAME[UsbConstants.RELEASEVER])) {
                	verData_releaseVer = readRhfToString(saveString, false);
                	firmHashMap.put(UsbConstants.VERNAME[UsbConstants.RELEASEVER], verData_releaseVer);  
                } else if (key.equals(UsbConstants.VERNAME[UsbConstants.LINECOUNT])) {
                	verData_lineCount = readRhfToString(saveString, false);
                	firmHashMap.put(UsbConstants.VERNAME[UsbConstants.LINECOUNT], verData_lineCount);  
                } else if (key.equals(UsbConstants.VERNAME[UsbConstants.OBJECTCOUNT])) {
                	verData_objectCount = readRhfToString(saveString, false);
                	firmHashMap.put(UsbConstants.VERNAME[UsbConstants.OBJECTCOUNT], verData_objectCount);  
                } else if (key.equals(UsbConstants.VERNAME[UsbConstants.CONTROLDATAL1])) {
                	verData_controlDataL1 = readRhfToString(saveString, false);
                	firmHashMap.put(UsbConstants.VERNAME[UsbConstants.CONTROLDATAL1], verData_controlDataL1);  
                } else if (key.equals(UsbConstants.VERNAME[UsbConstants.CONTROLDATAL2])) {
                	verData_controlDataL2 = readRhfToString(saveString, false);
                	firmHashMap.put(UsbConstants.VERNAME[UsbConstants.CONTROLDATAL2], verData_controlDataL2);  
                } else if (key.equals(UsbConstants.VERNAME[UsbConstants.CONTROLDATAL3])) {
                	verData_controlDataL3 = readRhfToString(saveString, false);
                	firmHashMap.put(UsbConstants.VERNAME[UsbConstants.CONTROLDATAL3], verData_controlDataL3);  
                } else if (key.equals(UsbConstants.VERNAME[UsbConstants.DEVICE])) {
                	verData_device = readRhfToString(saveString, false);
                	firmHashMap.put(UsbConstants.VERNAME[UsbConstants.DEVICE], verData_device);  
                } else if (key.equals(UsbConstants.VERNAME[UsbConstants.EEPROM])) {
                	verData_eepRom = readRhfToString(saveString, false);
                	firmHashMap.put(UsbConstants.VERNAME[UsbConstants.EEPROM], verData_eepRom);  
                	
                	// Only the exact strings True and False change the flag; any other value
                	// leaves it as the previous line or file set it.
                	if (verData_eepRom.equals("True") == true) {
                		eepRomCheck = true;
                	} else if (verData_eepRom.equals("False") == true) {
                		eepRomCheck = false;
                	}
                } else if (key.equals(UsbConstants.VERNAME[UsbConstants.DESCRIPTION])) {
                	verData_description = key;
                	firmHashMap.put(UsbConstants.VERNAME[UsbConstants.DESCRIPTION], verData_description);  
                } else if (key.equals(UsbConstants.VERNAME[UsbConstants.HEADER_EEPROM])) {
                	firmHashMap.put(UsbConstants.VERNAME[UsbConstants.HEADER_EEPROM], key);  
                } else if (key.equals("[Body]")) { // Body 부분에 시작.
                	firmHashMap.put(UsbConstants.VERNAME[UsbConstants.HEADER_BODY], key);  
                	eepRomCheck = false;
                } else {
                    // All payload lines share one key, so each line replaces the one before and
                    // the map keeps only the last body line and the last EEPROM line.
                    if (eepRomCheck == false) {
                        parsingRHF_Body = key;
                        firmHashMap.put(UsbConstants.VERNAME[UsbConstants.HEADER_BODY], parsingRHF_Body);  
                        continue;
                        
                    } else if (eepRomCheck == true) {
                        parsingRHF_EEPROM = key;
                        firmHashMap.put(UsbConstants.VERNAME[UsbConstants.HEADER_EEPROM], key);          
                        continue;
                    }
                }
            }
        }
        // Adds one map per parsed file, even when no key matched, so list indices follow the order
        // in which readRaw reaches the firm resources.
        UsbConstants.ARRAYLIST_FIRM.add(firmHashMap);
    }

    /**
     * With step true, returns the first remaining token; with false, drains the tokenizer and
     * returns the last token. The chosen token is then split on spaces and rejoined with single
     * spaces, e.g. '  Main  Board ' becomes 'Main Board'.
     */
    private String readRhfToString(StringTokenizer str, boolean step) {
        ArrayList<String> strArray = new ArrayList<String>();
        strArray.clear();

        String readString = null;
        String afterString = null;

        if (step == true) {
            if (str.hasMoreTokens() == true) {
                afterString = str.nextToken();
            }
        } else {
            while (str.hasMoreTokens() == true) {
                afterString = str.nextToken();
            }
        }
        // token값을 " "기준으로 다시 자름.
        StringTokenizer centeredToken = new StringTokenizer(afterString, " ");
        do {
            strArray.add(centeredToken.nextToken());
        } while (centeredToken.hasMoreTokens()); 

        for (int i = 0; i < strArray.size(); i++) {
            if (readString != null) {
                readString += strArray.get(i);
            } else {
                readString = strArray.get(i);
            }

            // Adds the separator only between words, so the result has no leading or trailing
            // space.
            if (i < strArray.size() - 1) {
                readString += " ";
            }

        }
        return readString;
    }

    public void readRaw() {
        Class<R.raw> raw = R.raw.class;
        // Clearing first makes a repeated call rebuild the list instead of adding duplicate maps.
        UsbConstants.ARRAYLIST_FIRM.clear();
        for (Field field : raw.getFields()) {
            String fieldName = field.getName();
            // R.raw 에서 이름을 가져온다.
            StringTokenizer fieldNameToken = new StringTokenizer(fieldName, "_");
            // A name without an underscore comes back whole, so a resource named exactly firm also
            // matches.
            String str = fieldNameToken.nextToken();
            rawField_Firm_ReadLine_Arr.clear();
            if (str.equals("firm") == true) {
                try {
                    // Raw resource ids are static int fields, so the object passed to getInt is
                    // ignored.
                    int strID = field.getInt(field);
                    InputStream inputStream = mContext.getResources().openRawResource(strID);
                    if (inputStream != null) {
                        try {
                            // Lines are decoded as UTF-8, and readLine strips line endings before
                            // the text reaches readRhf.
                            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
                            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                            String line = null; 
                            while ((line = bufferedReader.readLine()) != null) {
                                rawField_Firm_ReadLine_Arr.add(line);
                            }
                            // rhf 파일 읽기.
                            readRhf(rawField_Firm_ReadLine_Arr);
                        } finally {
                            // Closes the stream even when reading or parsing throws.
                            inputStream.close();
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }
}
