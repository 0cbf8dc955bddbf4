package com.syneno.blurimage.fragment

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.DialogFragment
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.fragment.BaseFragmentNew

/**
 * Base of a fragment that its caller adds to an activity by itself: the back key reaches
 * onBackPressedSupport, and pop leaves the fragment.
 */
abstract class MySupportFragment : BaseFragmentNew() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Not consumed: hand the key on to the next handler (the activity by default).
                if (!onBackPressedSupport()) {
                    isEnabled = false
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        })
    }

    /**
     * Returns true when the back key was consumed.
     */
    abstract fun onBackPressedSupport(): Boolean

    /**
     * Leaves this fragment: pops the back stack of its manager, or removes it when it was added
     * without one.
     */
    fun pop() {
        if (parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack()
        } else {
            parentFragmentManager.beginTransaction().remove(this).commit()
        }
    }

    fun gcAndFinalize() {
        Runtime.getRuntime().gc()
        System.runFinalization()
    }

    /**
     * Dismisses the dialogs this fragment shows.
     */
    fun hideDialog() {
        childFragmentManager.fragments.filterIsInstance<DialogFragment>().forEach { it.dismissAllowingStateLoss() }
    }
}
