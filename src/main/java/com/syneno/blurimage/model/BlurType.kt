/*
 * Fixed set of three blur kinds, with ordinals following the order POINT, OUT, SHIFT.
 */
package com.syneno.blurimage.model

enum class BlurType{
    POINT,OUT,SHIFT
}
