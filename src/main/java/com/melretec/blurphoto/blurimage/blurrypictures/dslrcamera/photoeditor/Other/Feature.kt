/*
 * Fills two horizontal RecyclerViews with colour and style choices taken from AppConst arrays and
 * wires their click listeners. In setColor a tap logs an analytics event and passes the chosen
 * colour string to the TiltShiftBlur. The adapter and the listener read the same array by
 * position, so the list shown and the value applied stay in step.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.adapter.AdapterColor
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.adapter.AdapterStyle
import com.syneno.blurimage.activity.MainActivity
import com.syneno.blurimage.blur.TiltShiftBlur
import com.syneno.blurimage.common.AppConst

class Feature : PopularFeature {


    lateinit var col:String

    override fun setColor(context: Context, recyclerView: RecyclerView, v: View?,tiltShiftBlur: TiltShiftBlur?) {
        // This array feeds both the adapter and the click handler below, so a tapped position
        // always indexes the entry that was drawn.
        val color = AppConst.color_array
        //Lấy layout theo chiều ngang
        val linearLayoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        //Set data vào adapter
        val adapter = AdapterColor(context, color)

        //setting recyclerview
        recyclerView.layoutManager = linearLayoutManager
        // The adapter's item count never changes after this point, so RecyclerView can skip
        // re-measuring itself when the items update.
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter


        adapter.setOnClickListeners(object : AdapterColor.onClick{
            override fun Click(view: View, position: Int) {
                //Event analysis
                MainActivity.firebaseAnalytics = FirebaseAnalytics.getInstance(context)
                // The event name is the colour string itself, so each colour shows up as its own
                // event. The instance is fetched again on every tap and stored in MainActivity's
                // shared field.
                MainActivity.firebaseAnalytics.logEvent(color[position],Bundle())
                // If tiltShiftBlur is null, the event is still logged but the colour is not
                // applied to anything.
                tiltShiftBlur?.changeColorBlur(color[position])
            }
        })
    }

    override fun setOpacity(v: View, progress: Int,present: Int) {
        if (v is MyView){
        } else{
        }
    }

    override fun setStyle(context: Context, recyclerView: RecyclerView, v: View?) {
        val filter = AppConst.filter_array
        //Lấy layout theo chiều ngang
        val linearLayoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        //Set data vào adapter
        val adapter = AdapterStyle(context, filter)

        //Set up the recyclerview
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter

        adapter.setOnClickListeners(object : AdapterStyle.onClick{
            override fun setOnClick(view: View, position: Int) {
            }
        })
    }

}
