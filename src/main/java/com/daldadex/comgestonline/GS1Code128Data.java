package com.daldadex.comgestonline;

import android.util.Log;

import com.google.common.collect.Maps;

import java.util.Map;

import org.joda.time.DateMidnight;

/**
 * Represents data in GS1 barcode 128 : AI1=value1(GS)AI2=value2...
 *  where AI is application identifier and value is data
 */
public class GS1Code128Data {

    static class AII {

        final int minLength;
        final int maxLength;

        public AII(String ai, int min, int max) {
            this.minLength = min;
            this.maxLength = max;
        }
    }

    public final static Map<String, String> data = Maps.newHashMap();
    public final static Map<String, AII> aiinfo = Maps.newHashMap();
    static {
        addInfo("00", 18, 18);
        addInfo("01", 14);
        addInfo("02", 14);
        addInfo("10", 1, 20);
        addInfo("11", 6);
        addInfo("15", 6);
        addInfo("17", 6);
        addInfo("21", 1, 20);
        addInfo("30", 1, 8);
        addInfo("37", 1, 8);
        addInfo("230", 1, 19);
        addInfo("241", 1, 30);
        addInfo("241", 1, 30);
        addInfo("714", 7);
        addInfo("3101", 6);
        addInfo("3102", 6);
        addInfo("3103", 6);
    }

    private static void addInfo(String ai, int min, int max) {
        aiinfo.put(ai, new AII(ai, min, max));
    }

    private static void addInfo(String ai, int len) {
        aiinfo.put(ai, new AII(ai, len, len));
    }

    /**
     * Parses the raw barcode into the static data map, keyed by
     * application identifier. Known AIs written in parentheses are
     * turned into form feed delimited fields.
     */
    public GS1Code128Data(String details, char fnc1) {
        data.clear();

        String NewString = details;
        if (details.length() > 8) {
            
            Log.e("NewString", details.substring(0, details.length() - 8) + "(17)" +details.substring(details.length() - 6, details.length()));
        if (details.substring(details.length() - 8, details.length() - 6).equals("17") && !details.substring(details.length() - 7, details.length() - 6).equals("\u001d")) {
            
            if (AppStatus.isNumeric(details.substring(details.length() - 6, details.length())) && AppStatus.checkDateFormatStr(details.substring(details.length() - 6, details.length()))) {
            NewString = details.substring(0, details.length() - 8) + "(17)" + details.substring(details.length() - 6, details.length());
            Log.e("NewString 1", NewString);
            }
            } else if (details.substring(details.length() - 8, details.length() - 6).equals("15") && !details.substring(details.length() - 7, details.length() - 6).equals("\u001d") && AppStatus.isNumeric(details.substring(details.length() - 6, details.length())) && AppStatus.checkDateFormatStr(details.substring(details.length() - 6, details.length()))) {
                    NewString = details.substring(0, details.length() - 8) + "(15)" + details.substring(details.length() - 6, details.length());
                    Log.e("NewString 2", NewString);
               
            }
        }
       details = NewString
               .replaceAll("\\s", "")  // White Spaces 
               .replaceAll(" ", "")    // White Space
               .replaceAll("\u001D", "\f")  // FNC
               .replace("(10)", "\f10")
               .replace("(17)", "\f17")
               .replace("(11)", "\f11")
               .replace("(21)", "\f21")
               .replace("(37)", "\f37")
               .replace("(15)", "\f15")
               .replace("(30)", "\f30")
               .replace("(241)", "\f241")
               .replace("(01)", "01")
               .replace("(02)", "02");
        
        LogtoFile.add("Barcode : "+details);
        Log.e("Barcode Data", details);
        int i = 0;
        StringBuilder aisb = new StringBuilder();
        while (i < details.length()) {
            try {
                aisb.append(details.charAt(i++));
                
                AII ainfo = aiinfo.get(aisb.toString());
                Log.e("Barcode AI", aisb.toString()+" : "+ainfo);
                
                if (ainfo != null) {
                    StringBuilder sb = new StringBuilder();
                    char c ;   
                  
                    // the delimiter that ends a value is consumed as well
                    for (int k = 0; k < ainfo.maxLength && i < details.length(); k++) {
                        c = details.charAt(i++);
                        Log.e("Barcode char", sb.toString()+" : "+String.valueOf(k)+" : "+ String.valueOf(ainfo.maxLength)+ " : "+String.valueOf(details.length())  );
                        if (c == fnc1 ||
                                "\u000C \t\r\n".contains(c+"") ||
                                Character.isWhitespace(c) ||
                                Character.isSpaceChar(c)) {
                            break;
                        }
                        sb.append(c);
                    }
                    assert(sb.length() >= ainfo.minLength); // check min length
                    if (aisb.toString().equals("01") && sb.length() == 14 && sb.toString().startsWith("9") && LoginActivity.dbconnector.equalsIgnoreCase("eticadata"))
                    {
                     //RETIRA O 9 DO COMEÇO DO EAN CASO EXISTA 
                    GS1Code128Data.data.put(aisb.toString(), sb.toString().substring(1));

                    }
                    else
                    {
                    if ((aisb.toString().equals("15") || aisb.toString().equals("17")) && sb.length() >= 6)
                    {
                        if (sb.toString().substring(4, 6).equalsIgnoreCase("00"))
                        {
                        String ValDIA = sb.toString().substring(0, 4) + "28";
                        Log.e("ValDIA", ValDIA);
                        if (!ValDIA.contains("-")) {
                                ValDIA = ValDIA.substring(0, 2) + "-" + ValDIA.substring(2, 4) + "-" + ValDIA.substring(4, 6);
                                Log.e("ValOk", ValDIA);
                            }
                        GS1Code128Data.data.put(aisb.toString(), "20" + ValDIA);

                        } 
                        else {
                        String ValOK = sb.toString();
                        if (!ValOK.contains("-")) {
                                ValOK = ValOK.substring(0, 2) + "-" + ValOK.substring(2, 4) + "-" + ValOK.substring(4, 6);
                                Log.e("ValOk", ValOK);
                            }
                        GS1Code128Data.data.put(aisb.toString(), "20" + ValOK);

                        }
                    } else {

                        GS1Code128Data.data.put(aisb.toString(), sb.toString());
                    }
                    
                    }

                    LogtoFile.add("Barcode ai : "+aisb.toString()+" : "+sb.toString());
                    Log.e("Barcode ai", aisb.toString()+" : "+sb.toString());

                    aisb.setLength(0);
                } else if (aisb.toString().startsWith("\f")) {
                    aisb.setLength(0);
                }
            } catch (NullPointerException e) {
                Log.e("Erro no Barcode AI:", "PUM");
            }
        }
        assert (aisb.length() == 0);  // nothing left
    }

    public DateMidnight getDueDate() {
        String due = data.get("17");
        return due == null ? null : new DateMidnight(due);
    }
}
