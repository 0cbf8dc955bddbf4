/*
 * Room database for the ImgUser table, built lazily into the file img_db and cached in the
 * companion.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.model

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [ImgUser::class], version = 1)
abstract class ImgUserDatabase: RoomDatabase() {

    abstract fun imgUserDao(): ImgUserDao

    companion object{
        private var INSTANCE: ImgUserDatabase? = null

        /**
         * Builds the database under a class lock when nothing is cached, and uses the application
         * context so the cache holds no Activity.
         */
        fun getInstance(context: Context): ImgUserDatabase?{
            if (INSTANCE == null){
                synchronized(ImgUserDatabase::class){
                    INSTANCE = Room.databaseBuilder(
                        context.applicationContext,
                        ImgUserDatabase::class.java,
                        "img_db").build()
                }
            }
            return INSTANCE
        }
    }

}
