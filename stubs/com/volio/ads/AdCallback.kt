// Stand-in for the ad service's callback com.volio.ads.AdCallback (not served): the callbacks
// the screens override; each does nothing unless overridden.
package com.volio.ads

interface AdCallback {
    fun onAdShow(network: String, adtype: String) {}
    fun onAdClose(adType: String) {}
    fun onAdFailToLoad(messageError: String?) {}
    fun onAdOff() {}
    fun onAdClick() {}
}
