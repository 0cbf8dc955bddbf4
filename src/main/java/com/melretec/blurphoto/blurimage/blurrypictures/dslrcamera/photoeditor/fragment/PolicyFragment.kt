/*
 * Inflates fragment_policy without attaching it to the container, then in onViewCreated makes
 * tv_back_policy pop the navigation back stack, returning to the screen that opened it.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.navigation.Navigation

import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.R

/**
 * Privacy policy screen: the policy text from R.string.privacy_policy_text and a back control.
 */
class PolicyFragment : BaseFragmentNew() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_policy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_back_policy).setOnClickListener {
            // findNavController(it) finds the controller through the tapped view's parents, so
            // this fragment must be hosted by a NavHost.
            Navigation.findNavController(it).popBackStack()
        }
    }
}
