/*
 * Debug logging behind a switch, and MD5 hashing of strings into lowercase hex text.
 */
package com.dream.smartcommunity.net;

import android.util.Log;

import java.security.MessageDigest;

public class Utils {

    /**
     * Mutable at runtime; setting it to false silences every logDebug call.
     */
    public static boolean DEBUG = true;

    public static void logDebug(String strDebug) {
        try {
            if (DEBUG) {
                Log.d("ShenZhou", strDebug);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String getMD5(String sharedKey) {
        String ret = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Bytes come from the platform default charset. On failure the method returns "".
            digest.update(sharedKey.getBytes());
            byte messageDigest[] = digest.digest();
            ret = convertHashToString(messageDigest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static String convertHashToString(byte[] md5Bytes) {
        String returnVal = "";
        for (int i = 0; i < md5Bytes.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1. For
            // example, the byte 0x0a gives 266, which becomes "10a" and then "0a". This keeps the
            // output at 32 characters.
            returnVal += Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16).substring(1);
        }
        return returnVal;
    }
}
