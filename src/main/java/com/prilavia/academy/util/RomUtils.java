/*
 * Detects the device's ROM family from system build properties and returns a small int code, 0
 * when nothing matches or the properties cannot be read. Checks run in a fixed order and the first
 * key found wins. A device carrying keys of two families therefore gets the earlier one.
 */
package com.prilavia.academy.util;

import com.prilavia.academy.util.buildprop.BuildProperties;

import java.io.IOException;

/**
 * 获取ROM类型
 */

public class RomUtils {
    public static int getRomType() {
        try {
            BuildProperties prop = BuildProperties.getInstance();
            if (prop.hasKey(KEY_EMUI_VERSION_NAME) || prop.hasKey(KEY_EMUI_API_LEVEL) || prop.hasKey(KEY_EMUI_CONFIG_HW_SYS_VERSION)) {
                return ROM_HUAWEI;
            }

            if (prop.hasKey(KEY_MIUI_VERSION_CODE) || prop.hasKey(KEY_MIUI_VERSION_NAME) || prop.hasKey(KEY_MIUI_INTERNAL_STORAGE)) {
                return ROM_XIAOMI;
            }
            // This family is matched either by any of these three keys or, at the end, by the
            // display id containing the string checked below.
            if (prop.hasKey("persist.sys.use.flyme.icon") || prop.hasKey("ro.meizu.setupwizard.flyme") || prop.hasKey("ro.flyme.published")) {
                return ROM_MEIZU;
            }

            if (prop.hasKey("ro.build.version.opporom")) {
                return ROM_OPPO;
            }

            if (prop.hasKey("ro.vivo.os.version")) {
                return ROM_VIVO;
            }

            if (prop.hasKey("ro.build.display.id")) {
                String displatId = prop.getProperty("ro.build.display.id");
                // The display id is checked only after every other key has failed. The
                // StringUtil2.isEmpty test runs before contains, so contains is only called on a
                // value that passes it.
                if (!StringUtil2.isEmpty(displatId) && displatId.contains("Flyme")) {
                    return ROM_MEIZU;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ROM_DEFAULT;
    }

    final static String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    final static String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    final static String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    private final static int ROM_DEFAULT = 0;
    private final static int ROM_XIAOMI = 1;
    private final static int ROM_HUAWEI = 2;
    private final static int ROM_MEIZU = 3;
    private final static int ROM_OPPO = 4;
    private final static int ROM_VIVO = 5;
    final static String KEY_EMUI_VERSION_NAME = "ro.build.version.emui";
    final static String KEY_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    final static String KEY_EMUI_CONFIG_HW_SYS_VERSION = "ro.confg.hw_systemversion";
}
