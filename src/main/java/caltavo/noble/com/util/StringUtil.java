/*
 * Small formatters for bytes and dates: plain hex and colon-separated MAC strings, a battery level
 * taken from a status byte, a month/day string, and localized short weekday names.
 */
package caltavo.noble.com.util;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

    public static String byte2hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so it prints as FF.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Six bytes in the upper-case form BluetoothAdapter.getRemoteDevice takes.
     */
    public static String byteToMac(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02X", mac[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * The advertisement keeps the level in the low seven bits (the top bit marks charging).
     */
    public static int castToBattery(byte value) {
        // Example: byte 0xE4 masks to 0x64 = 100; 0x7F masks to 127 and is capped at 100.
        return Math.min(value & 0x7F, 100);
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("MM/dd", Locale.getDefault()).format(date);
    }

    public static String getDayOfWeek(int dayOfWeek) {
        // The array is indexed by the Calendar constants, SUNDAY (1) through SATURDAY (7); index 0
        // holds no weekday name and values above 7 throw ArrayIndexOutOfBoundsException.
        return new DateFormatSymbols(Locale.getDefault()).getShortWeekdays()[dayOfWeek];
    }
}
