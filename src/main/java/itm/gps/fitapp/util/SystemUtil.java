/*
 * Compares the device's SDK level, read into SDK_VERSION when the class loads, against fixed API
 * levels; each check is true for that level and for every later one.
 */
package itm.gps.fitapp.util;

import android.os.Build;

public abstract class SystemUtil {

	public static final int SDK_VERSION = Build.VERSION.SDK_INT;

	public static final int SDK_VERSION_2_2 = 8;
	public static final int SDK_VERSION_4_0 = 14;
	public static final int SDK_VERSION_4_0_3 = 15;
	public static final int SDK_VERSION_4_1 = 16;

	public static boolean isAtLeastJellyBean() {
		return SDK_VERSION >= SDK_VERSION_4_1;
	}

	public static boolean isAtLeastIceCreamSandwichMr1() {
		return SDK_VERSION >= SDK_VERSION_4_0_3;
	}

	public static boolean isAtLeastIceCreamSandwich() {
		return SDK_VERSION >= SDK_VERSION_4_0;
	}

	public static boolean isAtLeastFroyo() {
		return SDK_VERSION >= SDK_VERSION_2_2;
	}
}
