package com.syneno.blurimage.interfaces

/**
 * A list row was tapped at position.
 */
interface ListStickerCallback {
    fun onClickPosition(position: Int)
}
