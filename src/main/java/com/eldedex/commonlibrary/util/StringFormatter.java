package com.eldedex.commonlibrary.util;

/**
 * @description: Utility class for String formatting functions
 */
public class StringFormatter {
    // Makes specified case letters uppercase. caseSeparator specify what character c should be for uppercase. Example of caseSeparator is _ (underscore) in it's character letters
    public String capitaliseCase(String text, char caseSeparator) {
        // Lowercasing first discards existing capitals: "HELLO_WORLD" with '_' gives
        // "Hello_World".
        text = text.toLowerCase();
        char[] charArray = text.toCharArray();
        // A separator in the last place has no letter after it, so loop + 1 stays inside the
        // array; an empty text skips the loop.
        for(int loop = 0 ; loop < charArray.length ; loop ++) {
            if(loop == 0) {
                charArray[0] = Character.toUpperCase(charArray[0]);
            } else if(charArray[loop] == caseSeparator && loop + 1 < charArray.length) {
                charArray[loop + 1] = Character.toUpperCase(charArray[loop + 1]);
            }
        }
        StringBuffer sb = new StringBuffer();
        for(int loop = 0 ; loop < charArray.length ; loop ++) {
            sb.append(charArray[loop]);
        }
        return sb.toString();
    }
}
