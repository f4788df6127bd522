/*
 * Reads the list of enabled accessibility services from the secure settings and looks for
 * OverlayAccessibilityService in it.
 */
package helpers;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import com.altanex.services.OverlayAccessibilityService;

/**
 * Tells whether the user has turned on OverlayAccessibilityService in the accessibility settings.
 */
public class AccessibilityChecker {
	public static boolean isServiceEnabled(Context context) {
		// The setting lists the enabled services as flattened component names split by ':'.
		String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		// No stored list counts as not enabled.
		if (enabled == null) return false;
		ComponentName service = new ComponentName(context, OverlayAccessibilityService.class);
		for (String name : enabled.split(":")) {
			// Each entry is parsed back to a ComponentName, so a short class-name form such as
			// ".Foo" matches too. An entry that does not parse gives null and matches nothing.
			if (service.equals(ComponentName.unflattenFromString(name))) return true;
		}
		return false;
	}
}
