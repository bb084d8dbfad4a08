package com.jalralor.showcase.utils

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import androidx.appcompat.app.ActionBar

/** Shows the up arrow on a detail screen's bar; a color of -1 keeps the bar's own. */
fun setToolBarForDetail(actionBar: ActionBar?, activity: Activity, color: Int) {
	// A screen without an action bar is left as it is.
	actionBar ?: return
	actionBar.setDisplayHomeAsUpEnabled(true)
	// -1 is also opaque white as an ARGB int, so white cannot be set through this.
	if (color != -1) actionBar.setBackgroundDrawable(ColorDrawable(color))
}
