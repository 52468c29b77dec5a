/*
 * Guesses the device's ROM family from system property keys, testing EMUI, then MIUI, then Flyme,
 * and finally a display id containing Flyme.
 */
package com.calnonia.util;

import android.text.TextUtils;

public class OSUtils {

	public enum ROM_TYPE {
		MIUI, FLYME, EMUI, OTHER
	}

	public static ROM_TYPE getRomType() {
		ROM_TYPE type = ROM_TYPE.OTHER;
		try {
			SystemProperties prop = SystemProperties.getInstance();
			if (prop.has("ro.build.version.emui") || prop.has("ro.build.hw_emui_api_level")) {
				return ROM_TYPE.EMUI;
			} else if (prop.has("ro.miui.ui.version.code") || prop.has("ro.miui.ui.version.name") || prop.has("ro.miui.internal.storage")) {
				return ROM_TYPE.MIUI;
			} else if (prop.has("persist.sys.use.flyme.icon") || prop.has("ro.meizu.setupwizard.flyme") || prop.has("ro.flyme.published")) {
				return ROM_TYPE.FLYME;
			} else if (prop.has("ro.build.display.id")) {
				String displayId = prop.get("ro.build.display.id");
				if (!TextUtils.isEmpty(displayId) && displayId.contains("Flyme")) {
					return ROM_TYPE.FLYME;
				}
			}
		} catch (Exception e) {
			// Any failure while reading properties leaves the result at OTHER.
			e.printStackTrace();
		}
		return type;
	}
}
