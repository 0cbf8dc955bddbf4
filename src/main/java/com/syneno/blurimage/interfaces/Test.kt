/*
 * Single-method interface whose test call takes no arguments and returns nothing.
 */
package com.syneno.blurimage.interfaces

interface Test {
    fun test()
}
