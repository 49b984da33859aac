/*
 * Decides whether hardware video decoding can be used by matching Android system properties
 * against fixed tables. Each lookup walks a table of rows in order, reads the row's property
 * through reflection on android.os.SystemProperties, caches the value in a shared map and stops at
 * the first listed substring the value contains. getDecoderFromDevice returns that row's decoder,
 * checkInValidDevice only whether any row matched, and checkHWValid rejects brands containing
 * "huawei".
 */
package org.almenex.playercore;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;

public class HWDecoderUtil {
    /**
     * UNKNOWN is returned when no table row matches.
     */
    public enum Decoder {
        UNKNOWN,
        NONE,
        OMX,
        MEDIACODEC,
        ALL
    }

    /**
     * One table row: key names the system property, list holds substrings tested with contains,
     * dec is the result when one matches.
     */
    private static class DecoderBySOC {
        public final String key;
        public final Decoder dec;
        public final String[] list;
        public DecoderBySOC(String key, Decoder dec, String[] list) {
            this.key = key;
            this.dec = dec;
            this.list = list;
        }
    }

    /**
     * Rows for checkInValidDevice; their dec value is not read there, only whether a row matches.
     */
    private static final DecoderBySOC[] sIvalidDevBySOCList = new DecoderBySOC[] {
            new DecoderBySOC("ro.hardware", Decoder.NONE, new String[] {"mt65", "hammerhead", "hi3630", "mx3", "hi6620oem", "universal5410", "mt6577", "mt6572"}),
            new DecoderBySOC("ro.board.platform", Decoder.NONE, new String[] {"msm8916", "hi6210sft", "msm8994", "msm8226"})
    };

    /**
     * Order decides ties because the first match wins: a brand containing "SEMC" gets NONE even
     * when its board platform is "omap4".
     */
    private static final DecoderBySOC[] sDecoderBySOCList = new DecoderBySOC[] {
        new DecoderBySOC("ro.product.brand", Decoder.NONE, new String[] {
            "SEMC"
            }),
        new DecoderBySOC("ro.board.platform", Decoder.NONE, new String[] {
                "msm7627",
                "msm7627a",
                "mt6589"
        }),
        new DecoderBySOC("ro.board.platform", Decoder.OMX, new String[] {
            "omap3",
            "rockchip",
            "rk29",
            "msm7630",
            "s5pc",
            "montblanc",
            "exdroid"
        }),
        new DecoderBySOC("ro.hardware", Decoder.OMX, new String[] {
                "sun6i"
        }),
        new DecoderBySOC("ro.board.platform", Decoder.ALL, new String[] {
            "omap4",
            "tegra",
            "tegra3",
            "msm8660",
            "exynos4",
            "exynos5",
            "rk30",
            "rk31",
            "mv88de3100",
            "msm8960"
        }),
        new DecoderBySOC("ro.hardware", Decoder.ALL, new String[] {
            "mt83"
        })
    };

    /**
     * Property values keyed by property name, shared by both table lookups and filled on first
     * use; a missing property is stored as "none", which contains no listed substring.
     */
    private static final HashMap<String, String> sSystemPropertyMap = new HashMap<String, String>();

    public static Decoder getDecoderFromDevice() {
        // On Android 4.3 and later the tables are skipped entirely.
        if (LibVlcUtil.isJellyBeanMR2OrLater())
            return Decoder.ALL;

        for (DecoderBySOC decBySOC : sDecoderBySOCList) {
            String prop = sSystemPropertyMap.get(decBySOC.key);
            if (prop == null) {
                prop = getSystemProperty(decBySOC.key, "none");
                sSystemPropertyMap.put(decBySOC.key, prop);
            }
            if (prop != null) {
                for (String decProp : decBySOC.list) {
                    if (prop.contains(decProp))
                        return decBySOC.dec;
                }
            }
        }

        return Decoder.UNKNOWN;
    }

    private static String getSystemProperty(String key, String def)
    {
        String ret = def;
        try {
            // SystemProperties is not in the public SDK, so it is reached by reflection.
            Class<?> SystemProperties = ClassLoader.getSystemClassLoader().loadClass("android.os.SystemProperties");
            Class<?>[] paramTypes = new Class<?>[2];
            paramTypes[0] = String.class;
            paramTypes[1] = String.class;
            Method get = SystemProperties.getMethod("get", paramTypes);
            Object[] params = new Object[2];
            params[0] = key;
            params[1] = def;
            // The log line invokes get a second time just to print the value.
            Log.d("getSystemProperty", "------------------ key=" + key + " " + (String) get.invoke(SystemProperties, params));
            ret = (String)get.invoke(SystemProperties, params);
        } catch (Exception e) {
            ret = def;
        }
        return ret;
    }

    public static boolean checkInValidDevice() {
        for (DecoderBySOC decBySOC : sIvalidDevBySOCList) {
            String prop = sSystemPropertyMap.get(decBySOC.key);
            if (prop == null) {
                prop = getSystemProperty(decBySOC.key, "none");
                sSystemPropertyMap.put(decBySOC.key, prop);
            }
            if (prop != null) {
                for (String decProp : decBySOC.list) {
                    // Substring match: a ro.hardware value of "mt6582" contains "mt65", so the
                    // device counts as invalid.
                    if (prop.contains(decProp))
                        return true;
                }
            }
        }
        return false;
    }

    public static boolean checkHWValid() {
        // Read fresh each call, not from the cache; lowercasing makes "HUAWEI" and "Huawei" both
        // match.
        String strOSBrand = getSystemProperty("ro.product.brand", "none");
        if(strOSBrand.toLowerCase().contains("huawei")) {
            return false;
        }
        return true;
    }
}
