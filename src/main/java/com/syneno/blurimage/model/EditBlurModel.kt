/*
 * Item data: a read-only check flag that defaults to false, plus mutable icon and name Ints.
 */
package com.syneno.blurimage.model

class EditBlurModel(val isCheck: Boolean = false, var icon: Int, var name: Int)
