/*
 * Static helpers. signature scrambles a hex string through fixed bit rotations, an interleave and
 * neighbour XORs, and returns a hex string. getWifiMacAddress reads the adapter address through
 * Wifi, switching Wi-Fi on for a while when it is off. toByte parses hex pairs into bytes, and the
 * WebView methods pause or resume timers and the view's own lifecycle. log has an empty body, so
 * every AppUtil.log call in these files does nothing.
 */
package jp.co.lorneto.crossborder.lib;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;

/**
 * 共通処理
 */
public class AppUtil {
    // ログの出力設定
    private static final boolean DEBUG_MODE = false;

    /**
     * 16進文字列をビット単位で並べ替えて署名文字列を生成する
     */
    public static String signature(String sign) {
        int i;
        // bit変換
        int[] bits = new int[48];
        int bit = 0;
        // Each hex digit fills four slots, most significant bit first, so the input may have at
        // most 12 digits. More digits throw ArrayIndexOutOfBoundsException, fewer leave the
        // trailing bits 0, and a non-hex character makes parseInt throw NumberFormatException.
        for (i = 0; i < sign.length(); i++) {
            bit = Integer.parseInt(sign.substring(i, i + 1), 16);

            int[] s = new int[4];
            // Bits are taken off the low end into s[3] down to s[0], e.g. digit b (11) gives s =
            // {1,0,1,1}.
            for (int j = 3; j >= 0; j--) {
                s[j] = bit % 2;
                bit /= 2;
            }

            for (int j = 0; j < 4; j++) {
                bits[i * 4 + j] = s[j];
            }
        }

        // L4
        int size = 4;
        // Each 4-bit group is rotated left by lr = 1 place, e.g. 1000 becomes 0001.
        int lr = 1;

        for (i = 0; i < 48; i = i + size) {
            int[] b = new int[size];
            for (int j = 0; j < size; j++) {
                b[j] = bits[i + j];
            }

            for (int j = 0; j < lr; j++) {
                int backup = b[0];
                for (int c = 1; c < size; c++) {
                    b[c - 1] = b[c];
                }
                b[size - 1] = backup;
            }

            for (int j = 0; j < size; j++) {
                bits[i + j] = b[j];
            }
        }

        // L6
        size = 6;
        // Each 6-bit group is rotated left 3 places, which swaps its halves: abcdef becomes
        // defabc. 48 divides evenly by both 4 and 6, so no bits are left over in either pass.
        lr = 3;

        for (i = 0; i < 48; i = i + size) {
            int[] b = new int[size];
            for (int j = 0; j < size; j++) {
                b[j] = bits[i + j];
            }

            for (int j = 0; j < lr; j++) {
                int backup = b[0];
                for (int c = 1; c < size; c++) {
                    b[c - 1] = b[c];
                }
                b[size - 1] = backup;
            }

            for (int j = 0; j < size; j++) {
                bits[i + j] = b[j];
            }
        }

        // P
        int[] work = new int[48];
        // Interleaves front and back: work becomes bits[0], bits[47], bits[1], bits[46], and so on
        // up to bits[23], bits[24], so every bit is used exactly once.
        for (i = 0; i < 24; i++) {
            work[i * 2] = bits[i];
            work[i * 2 + 1] = bits[48 - i - 1];
        }
        bits = work;

        // PP
        work = new int[48];
        size = 4;

        // Group k (bits 4k to 4k+3) becomes itself XOR group k+1, for k = 0 to 10. Reading from
        // bits while writing to a separate array keeps groups that were already changed out of the
        // later XORs.
        for (i = size; i < 48; i = i + size) {
            for (int j = 0; j < size; j++) {
                work[i + j - size] = bits[i + j - size] ^ bits[i + j];
            }
        }

        // The last group wraps round and is XORed with the first group.
        for (int j = 0; j < size; j++) {
            work[j + 44] = bits[j + 48 - size] ^ bits[j];
        }
        bits = work;

        // Hex変換
        String ret = "";
        // Each 4-bit group is read back most significant bit first into one lowercase hex digit,
        // so accepted input always yields 12 characters, e.g. 1,0,1,1 gives e = 11 and "b".
        for (i = 0; i < 48; i = i + 4) {
            int e = 0;
            for (int j = 0; j < 4; j++) {
                e = e * 2 + bits[i + j];
            }

            ret += Integer.toHexString(e);
        }

        return ret;
    }

    /**
     * wifi mac_addressを取得する
     */
    public static String getWifiMacAddress(Context context, int WIFI_Progress_RetryCount, int WIFI_Progress_RetryTime) {
        Wifi wifi = new Wifi((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
        String retMacAddr = null;

        // When Wi-Fi is already on, the address is read once. Otherwise each of up to
        // WIFI_Progress_RetryCount rounds waits WIFI_Progress_RetryTime milliseconds, calls
        // setWifiEnable and tries the read. The first non-null address calls setWifiDisable and
        // ends the loop. A count of 0, or every read returning null, gives null.
        if (!wifi.isWifiEnabled()) {
            for (int i = 0; i < WIFI_Progress_RetryCount; i++) {
                try {
                    Thread.sleep(WIFI_Progress_RetryTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                wifi.setWifiEnable();
                retMacAddr = wifi.getWifiMacAddress();
                if (retMacAddr != null) {
                    wifi.setWifiDisable();
                    break;
                }
            }
        } else {
            retMacAddr = wifi.getWifiMacAddress();
        }

        return retMacAddr;
    }

    /**
     * Parses each pair of hex digits into one byte, e.g. "ff" gives 255 and then byteValue -1. An
     * odd final digit is ignored, and a non-hex pair throws NumberFormatException.
     */
    public static byte[] toByte(String str) {
        byte[] src_data = new byte[(str.length() / 2)];

        for (int loop = 0; loop < src_data.length; loop++) {
            src_data[loop] = Integer.valueOf(str.substring(2 * loop, 2 * loop + 2), 16).byteValue();
        }

        return src_data;
    }

    /**
     * pauseTimers and resumeTimers act on the timers of every WebView in the process, not only on
     * wv.
     */
    public static void pauseWebViewCoreThread(WebView wv) {
        wv.pauseTimers();
    }

    public static void resumeWebViewCoreThread(WebView wv) {
        wv.resumeTimers();
    }

    /**
     * Initialisation only resumes timers, which undoes any earlier global pause.
     */
    public static void initWebViewCoreThread(WebView wv) {
        resumeWebViewCoreThread(wv);
    }

    /**
     * Looks up a public no-argument method of that name on WebView and calls it. Any reflection
     * failure is printed and swallowed, including a missing method or an exception thrown inside
     * the method.
     */
    private static void _invokeWebViewHiddenMethod(WebView wv, String method_name) {
        if (wv != null) {
            try {
                Class.forName("android.webkit.WebView").getMethod(method_name).invoke(wv);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void pauseWebViewJs(WebView wv) {
        // Does nothing for a null view. Otherwise it tries the reflective call and then, on API
        // level 11 or later, the direct onPause.
        if (wv != null) {
            _invokeWebViewHiddenMethod(wv, "onPause");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                wv.onPause();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void resumeWebViewJs(WebView wv) {
        if (wv != null) {
            _invokeWebViewHiddenMethod(wv, "onResume");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                wv.onResume();
            }
        }
    }

    /**
     * The body is empty, so callers still evaluate the arguments but nothing is ever written.
     */
    public static void log(String... log) {
    }
}
