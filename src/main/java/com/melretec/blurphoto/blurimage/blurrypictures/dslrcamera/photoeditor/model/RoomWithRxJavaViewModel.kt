/*
 * AndroidViewModel that forwards image reads, inserts and deletes to the shared database's DAO; Rx
 * results are returned unsubscribed for the caller to schedule.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.model

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe

class RoomWithRxJavaViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Created on first use; the !! throws if getInstance returns null.
     */
    private val dao by lazy {
        ImgUserDatabase.getInstance(application.applicationContext)!!.imgUserDao()
    }

    fun getList(): Flowable<List<ImgUser>> {
        return dao.getData()
    }

    fun addImage(imgUser: ImgUser): Completable {
        return dao.insert(imgUser)
    }

    fun getImg(id: Int): Maybe<ImgUser> {
        return dao.getImage(id)
    }

    fun delImg(id: Int) {
        dao.delImage(id)
    }
}
