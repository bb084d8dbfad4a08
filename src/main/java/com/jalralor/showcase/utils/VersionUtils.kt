/*
 * Keeps the installed version code in the private GLOBAL preferences. getInstalledVersion returns
 * -1 until setInstalledVersion has stored a value.
 */
package com.jalralor.showcase.utils

import android.content.Context

private const val INSTALLED_VERSION = "installed_version"

fun setInstalledVersion(context: Context, version: Int) {
	context.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE).edit().putInt(INSTALLED_VERSION, version).apply()
}

fun getInstalledVersion(context: Context): Int =
	context.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE).getInt(INSTALLED_VERSION, -1)
