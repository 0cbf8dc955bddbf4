package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "img_table")
data class ImgUser(@ColumnInfo(name = "img_col")
var imgData: ByteArray){
    /**
     * Declared in the body, so id is outside equals, hashCode and copy. Room fills it on insert
     * while it is 0.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
}
