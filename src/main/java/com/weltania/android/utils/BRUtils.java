/*
 * Static helpers for hashing, lenient number parsing, pixel and colour arithmetic, toasts and
 * screen queries. The toast and screen helpers read WeltaNiaCore's context, so a channel must have
 * started; dp2px uses the system resources instead. Worker runs work so that a failure is logged
 * rather than thrown.
 */
package com.weltania.android.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.Toast;

import com.weltania.android.core.WeltaNiaCore;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BRUtils {

    /**
     * The MD5 of s as 32 lowercase hex digits.
     */
    public static String getLongMd5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // BigInteger(1, …) reads the digest as unsigned and %032x pads with zeros, so a digest
            // whose first byte is 0 still gives 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required MessageDigest algorithm on Java platforms, so this path is not
            // expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * s as an int, 0 when it is null or not a number.
     */
    public static int fmtInt(String s) {
        try {
            // parseInt throws NumberFormatException for null as well, so null, "", "high", "9.9"
            // and values beyond int range all give 0.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.0 is 20.5,
        // giving 20.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * color with its alpha replaced by alpha (0 to 1).
     */
    public static int setAlpha(float alpha, int color) {
        // Alpha goes into the top byte: setAlpha(0.5f, 0xFF112233) gives round(127.5) = 128, so
        // 0x80112233.
        return (Math.round(alpha * 255) << 24) | (color & 0x00FFFFFF);
    }

    public static void shortToast(String msg) {
        Toast.makeText(WeltaNiaCore.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isEmpty(Object o) {
        // True only for null; an empty string or collection counts as present.
        return o == null;
    }

    public static boolean isNotEmpty(Object o) {
        return o != null;
    }

    public static int getScreenW() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenH() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private static Resources getResources() {
        // Throws NullPointerException until a channel has started, as the core context is still
        // null.
        return WeltaNiaCore.getContext().getResources();
    }

    /**
     * A Runnable that logs what its work throws instead of crashing the thread.
     */
    public abstract static class Worker implements Runnable {
        @Override
        public void run() {
            // Catches Throwable, errors included, so the running thread goes on; the failure
            // appears only as a WELTANIA warning.
            try {
                onRunning();
            } catch (Throwable e) {
                BRLogger.w(e);
            }
        }

        protected abstract void onRunning() throws Throwable;
    }
}
