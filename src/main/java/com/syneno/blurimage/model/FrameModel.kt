package com.syneno.blurimage.model

/**
 * One crop frame choice: type picks the aspect ratio, name and resource are its label and icon.
 */
class FrameModel(val type: Int, val name: String, val resource: Int)
