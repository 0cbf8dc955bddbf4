/*
 * Callback that takes undo and redo sizes as two integers.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other

interface MyObserver{
    fun update(sizeUndo: Int, sizeRedo: Int)
}
