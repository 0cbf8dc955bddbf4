/*
 * Shows the device's photos in a four-column grid with a folder spinner above it, and passes the
 * picked photo's path on to the crop screen. When the view is created, the photo library is loaded
 * once through MediaLoader. Its result fills listOfAllImages with every path, and
 * listOfFolderImage with the "all photos" label followed by each folder name; only then are the
 * grid adapter and the spinner built, in that order. Choosing a spinner entry loads the library
 * again and swaps the grid's data for that folder's paths or the full list. Every loader callback
 * checks isSafe before touching the view, and a banner ad is loaded alongside.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.fragment

import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.navigation.Navigation
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.CustomSpinner
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.R
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.adapter.AdapterPickImage
import com.jiajunhui.xapp.medialoader.MediaLoader
import com.jiajunhui.xapp.medialoader.bean.PhotoResult
import com.jiajunhui.xapp.medialoader.callback.OnPhotoLoaderCallBack
import com.syneno.blurimage.java.PhotorTool
import com.volio.ads.AdCallback
import com.volio.ads.AdsController

class FragmentPickImage : BaseFragmentNew() {
    /**
     * Assigned in loadRcv, and only when a context is present; the click handler and the spinner
     * callbacks read it, and they are only wired after that assignment.
     */
    lateinit var adapterListImage: AdapterPickImage
    //local data source
    val listOfFolderImage = mutableListOf<String>()

    /**
     * Paths of every photo in the loader's order; also the data shown again whenever the spinner's
     * first entry is picked.
     */
    val listOfAllImages = mutableListOf<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pick_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vLogEvent("ChoosePIC2_Show")
        requireView().findViewById<RecyclerView>(R.id.rcv_choose_image)?.isEnabled = false
        // The grid and spinner are built from this loader's callback, not here, so the cancel
        // button and the ad are wired independently of the photo result.
        loadAllPhotos()
        requireView().findViewById<TextView>(R.id.tv_cancel_pick).setOnClickListener {
            Navigation.findNavController(it).popBackStack()
        }

        showAds()

    }

    private fun loadRcv() {
        val gridLayoutManager = GridLayoutManager(context, 4)
        // The adapter starts from a separate list, so clearing listOfAllImages on a later load
        // does not empty the list the adapter was built with.
        val tempListNoAd = mutableListOf<String>()
        tempListNoAd.addAll(listOfAllImages)
        Log.i("FragmentPickImage", tempListNoAd.toString())
        if (context != null) context?.let {
            adapterListImage = AdapterPickImage(
                    it,
                    tempListNoAd)
        }
        requireView().findViewById<RecyclerView>(R.id.rcv_choose_image)?.layoutManager = gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rcv_choose_image)?.setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rcv_choose_image)?.adapter = adapterListImage

        adapterListImage.onClickListener(object : AdapterPickImage.OnClick {
            override fun Click(v: View, position: Int) {
                vLogEvent("ChoosePIC2_Filterimage_clicked")

                // The position is checked against the adapter's current list, which a spinner
                // selection may have replaced with a shorter folder list.
                if (adapterListImage != null && adapterListImage.list != null && position < adapterListImage.list.size) {
                    //navigate
                    val bundle = Bundle()
                    bundle.putString("image_uri", adapterListImage.list.get(position))
                    // navigate throws when the current destination has no such action, for example
                    // after a quick second tap; the exception is swallowed, so such a tap does
                    // nothing.
                    try {
                        Navigation.findNavController(requireView()).navigate(R.id.action_fragmentPickImage_to_fragmentCropImage, bundle)
                    } catch (e: Exception) {

                    }
                }

            }

        })
        // The spinner is built only after adapterListImage exists, because its selection handler
        // calls setData on it.
        loadImageFolders()
    }


    private fun loadImageFolders() {
        PhotorTool.setMaxSpinner(requireView().findViewById<CustomSpinner>(R.id.spinner))

        val adapterSp = ArrayAdapter<String>(context!!, R.layout.spinner_item, listOfFolderImage)
        adapterSp.setDropDownViewResource(R.layout.spinner_dropdown_items)
        requireView().findViewById<CustomSpinner>(R.id.spinner)?.adapter = adapterSp
        requireView().findViewById<CustomSpinner>(R.id.spinner)?.setSpinnerEventsListener(object : CustomSpinner.OnSpinnerEventsListener {
            override fun onSpinnerOpened(sp: Spinner) {
                // fade in rcv
                val fadeIn = AnimationUtils.loadAnimation(context, R.anim.anim_fade_in)
                requireView().findViewById<RecyclerView>(R.id.rcv_choose_image)?.startAnimation(fadeIn)
            }


            override fun onSpinnerClosed(spinner: Spinner?) {
                val fadeOut = AnimationUtils.loadAnimation(context, R.anim.anim_fade_out)
                requireView().findViewById<RecyclerView>(R.id.rcv_choose_image)?.startAnimation(fadeOut)
            }

        })

        // Entry 0 is the "all your photos" label added first in loadAllPhotos; it is selected
        // without animation before the listener below is attached.
        requireView().findViewById<CustomSpinner>(R.id.spinner)?.setSelection(0, false)
        requireView().findViewById<CustomSpinner>(R.id.spinner)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
                // ignore selections within one second of the previous one
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return
                // Only a selection that passes the check moves the window: with selections at 5000
                // ms and 5600 ms of elapsed time, the second is dropped and the grid keeps the
                // first one's photos.
                lastClickTime = SystemClock.elapsedRealtime()
                // Each selection reloads the library instead of reusing the first load, so a
                // folder's paths come from this fresh result.
                MediaLoader.getLoader().loadPhotos(lifecycleActivity, object : OnPhotoLoaderCallBack() {
                    override fun onResult(photoResult: PhotoResult?) {
                        if (photoResult != null) {
                            if (!isSafe) return
                            // Paths gather across every folder whose name equals the selected
                            // entry; with two folders named "Camera" holding 3 and 2 photos, the
                            // second setData receives all 5 paths.
                            val listImageEachFolder = mutableListOf<String>()

                            for (folder in photoResult.folders) {
                                if (requireView().findViewById<CustomSpinner>(R.id.spinner) != null) {
                                    if (folder.name != null && requireView().findViewById<CustomSpinner>(R.id.spinner).selectedItem != null) {

                                        if (folder.name == requireView().findViewById<CustomSpinner>(R.id.spinner).selectedItem.toString()) {
                                            for (item in folder.items) {
                                                listImageEachFolder.add(item.path!!)
                                            }
                                            adapterListImage.setData(listImageEachFolder)
                                        }


                                    }
                                }
                            }

                            // The label entry is handled here and shows listOfAllImages as filled
                            // by loadAllPhotos, not the items of this reload.
                            if (requireView().findViewById<CustomSpinner>(R.id.spinner) != null && requireView().findViewById<CustomSpinner>(R.id.spinner).selectedItem.toString() == getString(R.string.all_your_photo)) {
                                adapterListImage.setData(listOfAllImages)
                            }
                        }
                    }
                })

            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }
        }
    }

    /**
     * requireView throws once the view is gone, so loader callbacks that arrive after the screen
     * is left return early unless the fragment is still added, attached, not being removed and
     * still has its view.
     */
    val isSafe: Boolean
        get() = !isRemoving && lifecycleActivity != null && !isDetached && isAdded && view != null

    /**
     * Both banner overloads are called in turn.
     */
    private fun showAds() {
        loadBanner("ca-app-pub-0000000000000000/0000000000")
        loadBanner()
    }

    private fun loadBanner() {
        // The ad frame is shown only with a network connection; a failed load hides it again in
        // the callback below.
        if (PhotorTool.haveNetworkConnection(context)) {
            requireView().findViewById<RelativeLayout>(R.id.frame_ad).visibility = View.VISIBLE
        }
        // Even an empty listener makes the layout clickable, so taps on the ad area stop there
        // instead of reaching views behind it.
        requireView().findViewById<LinearLayout>(R.id.layout_ad).setOnClickListener {

        }
        AdsController.getInstance().loadAndShow(
                "library",
                false,
                null,
                requireView().findViewById<LinearLayout>(R.id.layout_ad),
                null,
                null,
                null,
                object : AdCallback {
                    override fun onAdClick() {
                        super.onAdClick()
                    }

                    override fun onAdFailToLoad(messageError: String?) {
                        // These callbacks use view? rather than requireView, so one that arrives
                        // after the view is destroyed does nothing instead of throwing.
                        view?.findViewById<RelativeLayout>(R.id.frame_ad)?.visibility = View.GONE
                    }

                    override fun onAdClose(adType: String) {

                    }

                    override fun onAdOff() {

                    }

                    override fun onAdShow(network: String, adtype: String) {
                        view?.findViewById<TextView>(R.id.txt_loading)?.visibility = View.GONE
                    }


                })
    }


    /**
     * Elapsed-realtime milliseconds of the last accepted spinner selection; starting at 0 lets the
     * first selection through.
     */
    private var lastClickTime: Long = 0
    private fun loadAllPhotos() {
        // Photos are loaded once here. On a null result, or once the screen is left, nothing is
        // filled and loadRcv never runs, so the grid keeps no adapter and the spinner stays empty.
        MediaLoader.getLoader().loadPhotos(lifecycleActivity, object : OnPhotoLoaderCallBack() {
            override fun onResult(photoResult: PhotoResult?) {
                if (photoResult != null && isSafe) {
                    // The fragment outlives its view on the back stack, so each load starts the lists afresh.
                    listOfFolderImage.clear()
                    listOfAllImages.clear()
                    try {
                        listOfFolderImage.add(getString(R.string.all_your_photo))
                    } catch (e: Exception) {

                    }

                    // Items without a path are skipped, so every entry in listOfAllImages is a
                    // non-null path.
                    for (item in photoResult.items) {
                        if (item != null && item.path != null) {
                            listOfAllImages.add(item.path!!)
                        }
                    }
                    // Folders without a name are skipped, so spinner entries after the label at
                    // index 0 are real folder names that the selection handler can match.
                    for (folder in photoResult.folders) {
                        if (folder != null && folder.name != null) {
                            listOfFolderImage.add(folder.name)

                        }
                    }

                    //load rcv
                    loadRcv()
                }
            }
        })

    }


}
