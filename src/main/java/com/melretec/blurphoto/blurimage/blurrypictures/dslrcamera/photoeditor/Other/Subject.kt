/*
 * Observer contract; MyView reports stroke counts through it.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other

interface Subject {
    fun registerObserver(myObserver: MyObserver)
    fun notifyObserver()
}
