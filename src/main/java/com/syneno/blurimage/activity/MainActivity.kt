/*
 * Launch activity that sets up the ads controller, Firebase Analytics and messaging auto-init,
 * inflates its layout, then starts the install-referrer check.
 */
package com.syneno.blurimage.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.syneno.blurimage.R
import com.volio.ads.AdsController

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class MainActivity : AppCompatActivity() {
    companion object {
        /**
         * Assigned in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var firebaseAnalytics: FirebaseAnalytics
    }

    /**
     * A single worker thread, used by the install-referrer lookup that initCampaign starts.
     */
    val backgroundExecutor: Executor = Executors.newSingleThreadExecutor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val idAdmodList = arrayListOf<String>(getString(R.string.admob_app_id))
        val jsonList = arrayListOf("admod_json/admod_id.json")

        AdsController.init(this, false, idAdmodList, packageName, jsonList, lifecycle)
        AdsController.getInstance().setPremium(true)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        setContentView(R.layout.activity_main)
        // Runs once the activity exists, because it reads this activity's preferences and queues
        // work on backgroundExecutor.
        initCampaign()

        FirebaseMessaging.getInstance().isAutoInitEnabled = true
    }
}
