/*
 * Builds the settings screen and turns each row tap into an action. onViewCreated wraps six views
 * in a press-down animation and sends their clicks to onClick, which switches on the view id to go
 * back, open the share or rate dialog, open the store listing, navigate to the policy screen or
 * start a feedback mail. The rate dialog routes by star count: high ratings go to the store,
 * others to feedback. Several helpers use context!! or view!!, so they throw if called while the
 * fragment is detached or has no view.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar

import androidx.navigation.Navigation

import com.bumptech.glide.Glide
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.MyDialog
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.R
import com.orhanobut.hawk.Hawk
import com.syneno.blurimage.java.PhotorTool
import com.thekhaeng.pushdownanim.PushDownAnim

class SettingFragment : BaseFragmentNew(), View.OnClickListener {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // onClick matches this app's R.id values, while these views are found through
        // com.syneno.blurimage.R. Both must resolve to the same ids, or a tap falls through
        // the when and does nothing.
        PushDownAnim.setPushDownAnimTo(view.findViewById<LinearLayout>(com.syneno.blurimage.R.id.shareApp))
            .setOnClickListener(this);
        PushDownAnim.setPushDownAnimTo(view.findViewById<LinearLayout>(com.syneno.blurimage.R.id.rateApp))
            .setOnClickListener(this);
        PushDownAnim.setPushDownAnimTo(view.findViewById<ImageView>(com.syneno.blurimage.R.id.image_arrow_back))
            .setOnClickListener(this);
        PushDownAnim.setPushDownAnimTo(view.findViewById<LinearLayout>(com.syneno.blurimage.R.id.checkUpdate))
            .setOnClickListener(this);

        PushDownAnim.setPushDownAnimTo(view.findViewById<LinearLayout>(com.syneno.blurimage.R.id.privacyPolicy))
            .setOnClickListener(this);
        PushDownAnim.setPushDownAnimTo(view.findViewById<LinearLayout>(com.syneno.blurimage.R.id.feedback))
            .setOnClickListener(this);


    }

    private fun goToRateApp() {
        try {
            val uri = Uri.parse("market://details?id=" + requireContext().packageName)
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            // Reached only through ActivityNotFoundException; if nothing handles the web URL
            // either, this second startActivity throws uncaught.
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + requireContext().packageName)
                )
            )

        }
    }

    private fun showDialogRate() {
        vLogEvent("Setting2_Rateapp_Clicked")
        val view = layoutInflater.inflate(R.layout.dialog_rate_app, null)
        // context!! throws if the fragment is no longer attached when the rate row is tapped.
        val dialog = MyDialog(view, context!!).dialog
        dialog.show()
        val closeDialog = view.findViewById<ImageView>(R.id.image_close_dialog)
        val imGood = view.findViewById<ImageView>(R.id.imGood)
        val imOkey = view.findViewById<ImageView>(R.id.imOkey)
        val imBad = view.findViewById<ImageView>(R.id.imBad)
        val imDialog = view.findViewById<ImageView>(R.id.imageView5)

        // Glide loads these drawables asynchronously, so the icons can appear just after the
        // dialog is shown.
        Glide.with(this).load(R.drawable.smiling_face_with_heart_eyes).into(imGood)
        Glide.with(this).load(R.drawable.smiling_face).into(imOkey)
        Glide.with(this).load(R.drawable.crying_face).into(imBad)
        Glide.with(this).load(R.drawable.image_dialog_rate).into(imDialog)
        closeDialog.setOnClickListener {
            dialog.dismiss()
        }
        val ratingBar = view.findViewById<RatingBar>(R.id.ratingBar)

        val button = view.findViewById<Button>(R.id.button_share_dialog)

        button.setOnClickListener {
            // Only a rating strictly above 4 opens the store; for example, 4 stars fails 4 > 4 and
            // sends the user to feedback instead.
            if (ratingBar.rating > 4) {
                goToRateApp()
            } else {
                clickFeedback()
            }
            dialog.dismiss()
            // The is_rate flag is stored whichever branch ran, once the dialog is dismissed.
            Hawk.put("is_rate", true)
        }

    }

    private fun showDialogShare() {
        vLogEvent("Setting2_Shareapp_Clicked")
        val view = layoutInflater.inflate(R.layout.dialog_share_app, null)
        val dialog = MyDialog(view, context!!).dialog
        dialog.show()
        val closeDialog = view.findViewById<ImageView>(R.id.image_close_dialog)
        closeDialog.setOnClickListener {
            dialog.dismiss()
        }
        val button = view.findViewById<Button>(R.id.button_share_dialog)

        // Unlike the rate dialog, this button does not dismiss the dialog; only the close icon
        // does.
        button.setOnClickListener {
            clickShare()
        }
    }

    private fun clickUpdate() {
        vLogEvent("Setting2_Checkupdate_Clicked")
        PhotorTool.openMarket(context!!, context?.packageName)
    }

    private fun clickShare() {
        PhotorTool.shareApp(context!!)
    }

    private fun clickPolicy() {
        vLogEvent("Setting2_PrivacyPolicy_Clicked")
        // view!! throws if the fragment's view has already been destroyed.
        val navController = Navigation.findNavController(view!!)
        navController.navigate(R.id.action_settingFragment_to_policyFragment)
    }

    private fun clickFeedback() {
        vLogEvent("Setting2_Feedback_Clicked")
        com.bralavex.dialoglib.MyDialog.getInstance().sendMail(2, requireContext())
    }

    /**
     * Ids that none of the branches match are ignored without any action.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.image_arrow_back -> {
                vLogEvent("Setting2_Back_Clicked")
                // Pops the navigation back stack, returning to whatever screen opened settings.
                Navigation.findNavController(v).popBackStack()
            }
            R.id.shareApp -> {
                showDialogShare()
            }
            R.id.rateApp -> showDialogRate()

            R.id.checkUpdate -> clickUpdate()
            R.id.privacyPolicy -> clickPolicy()
            R.id.feedback -> clickFeedback()


        }

    }
}
