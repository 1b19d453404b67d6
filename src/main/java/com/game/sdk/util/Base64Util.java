/*
 * Encodes and decodes text as standard Base64 by building strings of '0' and '1' characters rather
 * than shifting bits. encode turns the UTF-8 bytes into a bit string with 8 bits per byte, cuts it
 * into 6-bit groups mapped through the alphabet, and appends '=' padding. decode reverses this and
 * reads the resulting byte values back as UTF-8. The single instance fills the index-to-character
 * table in its constructor, so callers go through getInstance.
 */
package com.game.sdk.util;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Base64Util {
    private static final String base64Chars =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    /**
     * Filled once when the singleton is constructed; encode relies on it holding all 64 entries.
     */
    private static final Map<Integer, Character> indexToChar = new HashMap<>();

    private static Base64Util instance;

    private Base64Util(){
        for(int i=0; i<base64Chars.length();i++){
            indexToChar.put(i, base64Chars.charAt(i));
        }
    }

    public static synchronized Base64Util getInstance(){
        if(instance == null)
            instance = new Base64Util();
        return instance;
    }

    public String encode(String src){

        if(src == null) return null;
        if(src.length() == 0) return "";

        String result = "";
        String binaryResult = "";
        byte[] bytes = src.getBytes(StandardCharsets.UTF_8);
        int srcLen = bytes.length;

        for(int i =0; i<srcLen; i++){
            int code = bytes[i] & 0xff;
            String binaryEach = Integer.toBinaryString(code);
            while(binaryEach.length()<8){
                binaryEach = "0" + binaryEach;
            }
            binaryResult += binaryEach;
        }

        //每隔6位进行一次取样，如果超出结束，则进行排空
        int startIndex = 0;
        int endIndex = 6;
        while(true){
            // Example "Ma": bytes 0x4D 0x61 give the 16 bits 0100110101100001. The groups 010011,
            // 010110 and 0001 (padded to 000100) map to 19, 22 and 4, giving "TWE". Since 2 bytes
            // mod 3 is 2, one '=' is added, giving "TWE=".
            String sample = binaryResult.substring(startIndex, endIndex);
            if(sample.length()<=0)break;
            while(sample.length()<6){
                sample = sample + "0";
            }
            int index = Integer.parseInt(sample, 2);
            char ch = indexToChar.get(index);
            result = result + ch;
            startIndex = startIndex + 6;

            endIndex = endIndex+6;

            // endIndex is clamped to the bit length, so the last short group is taken once; after
            // it, startIndex passes endIndex and the loop stops. When the length is an exact
            // multiple of 6, the loop ends on an empty sample instead.
            if(endIndex >= binaryResult.length()){
                endIndex = binaryResult.length();
            }
            if(endIndex < startIndex){
                break;
            }
        }
        if(srcLen % 3 == 2)
            result = result+"=";
        if(srcLen % 3 == 1)
            result = result+"==";

        return result;
    }

    public String decode(String src){

        if(src == null) return null;
        if(src.length() == 0) return "";

        String result = "";
        String binaryResult = "";

        // 没有填充符时整个字符串都是正文
        int padIndex = src.indexOf("=");
        if(padIndex < 0) padIndex = src.length();
        // Everything from the first '=' onward becomes srcTail, and only its length is used.
        String srcBody = src.substring(0, padIndex);
        String srcTail = src.substring(padIndex);
        String binaryEach = "";
        int srcBodyLen = srcBody.length();

        for(int index=0; index<srcBodyLen; index++){
            char code = srcBody.charAt(index);
            int codeIndex = base64Chars.indexOf(code);
            binaryEach = Integer.toBinaryString(codeIndex);
            while(binaryEach.length()<6){
                binaryEach = "0" + binaryEach;
            }
            binaryResult += binaryEach;
        }
        //去掉末尾的 冗余  0
        if(srcTail.length() == 1)
            binaryResult = binaryResult.substring(0,binaryResult.length()-2);
        // One '=' drops 2 surplus zero bits and two '=' drop 4. For "TWE=", the 18 bits from "TWE"
        // shrink to 16.
        if(srcTail.length() == 2)
            binaryResult = binaryResult.substring(0,binaryResult.length()-4);

        //每隔8位进行一次取样，不足8位则结束
        int startIndex = 0;
        int endIndex = 8;
        while(true){
            String sample = binaryResult.substring(startIndex, endIndex);
            if(sample.length()!=8){
                break;
            }
            // Each 8-bit value becomes a char from 0 to 255, so the final ISO-8859-1 getBytes
            // restores the exact bytes before they are read as UTF-8.
            result = result + (char)Integer.parseInt(sample,2);
            startIndex = startIndex + 8;
            endIndex = endIndex+8;
            if(endIndex > binaryResult.length()){
                break;
            }
        }
        return new String(result.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
}
