/*
 * Listener with two outcomes, one for each of onAdShow and onAdNotShow.
 */
package com.syneno.blurimage.interfaces

interface PreloadAdCallback {
    fun onAdNotShow()
    fun onAdShow()
}
