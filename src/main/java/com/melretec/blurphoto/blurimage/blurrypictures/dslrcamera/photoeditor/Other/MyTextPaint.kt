/*
 * Sets a two-stop linear gradient shader on a TextView's paint.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other

import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.TextView

class MyTextPaint {

    fun TextPaint(text: String, tv: TextView, intArray: IntArray) {
        val textWidth = tv.paint.measureText(text)
        // The gradient runs diagonally across the measured text width and one text size of height.
        // intArray must hold exactly two colours to match the two positions.
        val textShader: Shader = LinearGradient(0f, 0f, textWidth, tv.textSize, intArray, floatArrayOf(0f,1f), Shader.TileMode.CLAMP)
        tv.paint.shader = textShader
    }

    fun TextGradient(text: String, tv: TextView, intArray: IntArray) {
        // This gradient is vertical only, spanning one text size from top to bottom.
        val textShader: Shader = LinearGradient(0f, 0f,0f, tv.textSize, intArray, floatArrayOf(0f,1f), Shader.TileMode.CLAMP)
        tv.paint.shader = textShader
    }
}
