/*
 * Room access interface for img_table; reads and inserts come back as RxJava types that the caller
 * subscribes to.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.model

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe

@Dao
interface ImgUserDao {

    @Insert
    fun insert(imgUser: ImgUser): Completable

    @Query("SELECT * FROM img_table")
    fun getData(): Flowable<List<ImgUser>>

    @Query("SELECT * FROM img_table WHERE id LIKE :id")
    fun getImage(id: Int): Maybe<ImgUser>

    /**
     * Returns no Rx type, so the delete runs synchronously on the calling thread.
     */
    @Query("DELETE FROM img_table WHERE id LIKE :id")
    fun delImage(id: Int)

}
