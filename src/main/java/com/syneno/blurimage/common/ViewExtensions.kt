package com.syneno.blurimage.common

import android.view.View

/**
 * Time (SystemClock.elapsedRealtime) of the last accepted click, shared by every screen that
 * debounces with it.
 */
var lastCliclTime: Long = 0

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * Invisible but still taking its space; gone() frees the space too.
 */
fun View.hide() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

@JvmName("showView")
fun show(view: View) = view.show()

@JvmName("hideView")
fun hide(view: View) = view.hide()
