/*
 * Listener that takes a color string with its index, and an integer blur mode.
 */
package com.syneno.blurimage.interfaces

interface RecycleInterface {
    fun changeColor(color:String, index:Int)
    fun changeModeBlur(mode:Int)
}
