package caltavo.noble.com.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class Utils {
    /**
     * About what BLE moves in a minute; the file goes to each of the two earbuds.
     */
    private static final int KIB_PER_MINUTE = 60;

    /**
     * Seconds as 4 bytes, big-endian.
     */
    public static byte[] getBytesOfTime(long seconds) {
        return new byte[]{(byte) (seconds >> 24), (byte) (seconds >> 16), (byte) (seconds >> 8), (byte) seconds};
    }

    /**
     * 0 English, 1 Japanese.
     */
    public static void setLanguage(int lang, Context context) {
        Locale locale = lang == 1 ? Locale.JAPAN : Locale.ENGLISH;
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Minutes the upgrade of both earbuds takes for a file of the given size in KiB, at least 1.
     */
    public static int caculateUpgradeTime(long kib) {
        return (int) Math.max(1, (kib * 2 + KIB_PER_MINUTE - 1) / KIB_PER_MINUTE);
    }
}
