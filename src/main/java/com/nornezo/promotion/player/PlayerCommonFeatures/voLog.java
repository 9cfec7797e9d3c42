/*
 * Thin wrappers over android.util.Log for five levels, all controlled by the constant m_bPrintLog.
 * Because that constant is false, none of them print anything. When it is enabled, fmt goes
 * through String.format only if arguments are given, so a lone string containing % is logged
 * unchanged.
 */
package com.nornezo.promotion.player.PlayerCommonFeatures;

import android.util.Log;

public class voLog {
	private static final boolean m_bPrintLog = false;

	public static void v(String tag, String fmt, Object ... args) {
		if (m_bPrintLog) {
			// Formatting is skipped with no arguments: v(tag, "50%") logs "50%" instead of failing
			// on a bad format.
			if (args.length > 0) {
				fmt = String.format(fmt, args);
			}
			Log.v(tag, fmt);
		}
	}

	public static void i(String tag, String fmt, Object ... args) {
		if (m_bPrintLog) {
			if (args.length > 0) {
				fmt = String.format(fmt, args);
			}
			Log.i(tag, fmt);
		}
	}

	public static void e(String tag, String fmt, Object ... args) {
		if (m_bPrintLog) {
			if (args.length > 0) {
				fmt = String.format(fmt, args);
			}
			Log.e(tag, fmt);
		}
	}

	public static void d(String tag, String fmt, Object ... args) {
		if (m_bPrintLog) {
			if (args.length > 0) {
				fmt = String.format(fmt, args);
			}
			Log.d(tag, fmt);
		}
	}

	public static void w(String tag, String fmt, Object ... args) {
		if (m_bPrintLog) {
			if (args.length > 0) {
				fmt = String.format(fmt, args);
			}
			Log.w(tag, fmt);
		}
	}

}
