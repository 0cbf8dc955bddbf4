// Stand-in for com.google.android.gms.analytics.CampaignTrackingReceiver: play-services-analytics
// (its impl part) is not served. It reads the install referrer of the broadcast and logs it.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        Log.i("CampaignTracking", "install referrer: " + referrer);
    }
}
