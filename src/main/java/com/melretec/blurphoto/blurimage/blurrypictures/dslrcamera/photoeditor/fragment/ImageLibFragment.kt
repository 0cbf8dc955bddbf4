/*
 * Lists the images in the device folder named "BlurImage" as a four-column grid and navigates to
 * setImageFragment with the path of a tapped image, with a banner ad shown alongside.
 * onViewCreated starts an asynchronous media scan. Each result is filtered on an io thread by
 * getPhoto and delivered on the main thread to the observer, which either fills the grid through
 * loadRcv or shows the empty state. The subscription handle is kept in disposable and disposed in
 * onDestroyView. Both the system back and the back icon pop to the home fragment, keeping home on
 * the stack.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.Navigation
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.R
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.adapter.AdapterPickImage
import com.jiajunhui.xapp.medialoader.MediaLoader
import com.jiajunhui.xapp.medialoader.bean.PhotoResult
import com.jiajunhui.xapp.medialoader.callback.OnPhotoLoaderCallBack
import com.syneno.blurimage.common.AppConst
import com.syneno.blurimage.common.show
import com.syneno.blurimage.java.PhotorTool
import com.thekhaeng.pushdownanim.PushDownAnim
import com.volio.ads.AdCallback
import com.volio.ads.AdsController

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ImageLibFragment : BaseFragmentNew(), View.OnClickListener {
    lateinit var photoResult: PhotoResult
    /**
     * Holds the latest subscription made with observer(); each new scan result replaces it, and
     * onDestroyView disposes it.
     */
    private var disposable: Disposable? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_image_lib, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                if (AppConst.isShowRateNew) {
                    // With inclusive false, every entry above fragmentHome_v2 is removed and home
                    // is left showing.
                    Navigation.findNavController(requireView()).popBackStack(R.id.fragmentHome_v2,false)
                } else {
                    Navigation.findNavController(requireView()).popBackStack(R.id.fragmentHome_v2,false)
                }
            }

        })

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadPhoto()
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<ImageView>(com.syneno.blurimage.R.id.image_back_from_lib))
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(com.syneno.blurimage.R.id.start_new_photo).setOnClickListener(this)

        loadBanner("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")

        loadBanner()
    }
    private fun loadBanner() {
        // The ad frame is made visible only when a network is available. The ad request below runs
        // either way, and a failed load hides the frame again.
        if (PhotorTool.haveNetworkConnection(context)){
            requireView().findViewById<RelativeLayout>(com.syneno.blurimage.R.id.frame_ad).visibility = View.VISIBLE

        }
        AdsController.instance.loadAndShow(
            "Saved_Image", false, null,
            requireView().findViewById<LinearLayout>(com.syneno.blurimage.R.id.layout_ad), null, null, null,
            object : AdCallback {
                override fun onAdOff() {
                }

                override fun onAdFailToLoad(messageError: String?) {
                    // Uses view?. because this callback can arrive after the view is destroyed,
                    // when requireView would throw.
                    view?.findViewById<RelativeLayout>(com.syneno.blurimage.R.id.frame_ad)?.visibility = View.GONE
                }

                override fun onAdShow(network: String, adtype: String) {
                    // Removes the loading label once an ad fills the layout_ad container.
                    view?.findViewById<TextView>(com.syneno.blurimage.R.id.txt_loading)?.visibility = View.GONE

                }

                override fun onAdClose(adType: String) {
                }
            })
    }
    private fun loadPhoto() {
        getImageInFoler()
    }

    /**
     * Each call builds a fresh observer. onNext runs on the main thread because of observeOn, so
     * it can touch views. A non-empty list fills the grid; an empty one calls show() on cs_empty
     * and leaves the grid unset.
     */
    internal fun observer():Observer<List<String>>{
        return object : Observer<List<String>>{
            override fun onComplete() {

            }

            override fun onNext(t: List<String>) {
                if (t.isNotEmpty())
                {
                    loadRcv(t)
                }
                else{
                    requireView().findViewById<ConstraintLayout>(com.syneno.blurimage.R.id.cs_empty).show()
                }

            }

            override fun onError(e: Throwable) {
                // Errors are dropped, so neither the grid nor the empty state appears.
                return
            }

            override fun onSubscribe(d: Disposable) {
                disposable = d
            }

        }
    }

    private fun getImageInFoler() {
        MediaLoader.getLoader().loadPhotos(
            requireActivity(),
            object : OnPhotoLoaderCallBack() {
                override fun onResult(result: PhotoResult) {
                    // A result that comes after the screen was left is dropped.
                    if (view == null) return
                    // Wrapping the single result in Observable.just moves the folder filtering
                    // onto Schedulers.io(). observeOn hands the list back to the main thread for
                    // the view work in observer().
                    Observable.just(result)
                        .subscribeOn(Schedulers.io())
                        .map {
                            getPhoto(it)
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer())
                }
            }
        )
    }
    /**
     * Collects item paths from every folder whose name exactly equals "BlurImage"
     * (case-sensitive), in folder and item order. For example, folders Camera (3 items) and
     * BlurImage (2 items) give the 2 BlurImage paths. With no such folder the list is empty, which
     * leads to the empty state.
     */
    internal fun getPhoto(photoResult: PhotoResult) : List<String>{
        val listPhoto: ArrayList<String> = ArrayList()
        photoResult.let {
            for (folder in it.folders) {
                if (folder.name == "BlurImage") {
                    for (item in folder.items) {
                        listPhoto.add(item.path)
                    }
                }
            }
        }
        return listPhoto
    }

    private fun loadRcv(listAppImage: List<String>) {
        // Four images per row.
        val gridLayoutManager = GridLayoutManager(context, 4)
        val adapterPickImage = AdapterPickImage(context!!, listAppImage)
        requireView().findViewById<RecyclerView>(com.syneno.blurimage.R.id.rcv_app_image).layoutManager =
            gridLayoutManager
        requireView().findViewById<RecyclerView>(com.syneno.blurimage.R.id.rcv_app_image).setHasFixedSize(true)
        val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(resources.getDrawable(R.drawable.itemdecoration))
        requireView().findViewById<RecyclerView>(com.syneno.blurimage.R.id.rcv_app_image).adapter = adapterPickImage
        adapterPickImage.onClickListener(object : AdapterPickImage.OnClick {
            override fun Click(v: View, position: Int) {
                val bundle = Bundle()
                // The tapped image's path travels to setImageFragment under the key "image_url".
                bundle.putString("image_url", listAppImage[position])
                // navigate throws when the action is not valid from the current destination, for
                // example after a quick second tap once this screen has already been left. The
                // exception is swallowed, so that tap is ignored.
                try {
                    Navigation.findNavController(v)
                        .navigate(R.id.action_imageLibFragment_to_setImageFragment, bundle)
                } catch (e: Exception) {
                    return
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing stops a pending delivery to onNext, which would otherwise call requireView on
        // a destroyed view.
        disposable?.dispose()
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.image_back_from_lib->{
                // Same as system back: pops to home and keeps it.
                Navigation.findNavController(requireView()).popBackStack(R.id.fragmentHome_v2,false)
            }
            R.id.start_new_photo->{
                // Pops only the top entry, returning to the screen directly below this one.
                Navigation.findNavController(requireView()).popBackStack()
            }
        }
    }


}
