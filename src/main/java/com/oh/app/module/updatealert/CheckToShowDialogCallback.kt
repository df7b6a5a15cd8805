/*
 * Handles the result of an update check started while a checking view is on screen, and keeps that
 * view up for at least 1.5 seconds in total. It then removes the view and either shows a toast,
 * when there is no newer version or no file, or builds and shows the install dialog. The callback
 * receives a newer-version flag, a version name, the APK file, an int that UpdateAlertManager
 * treats as the total size, and an MD5 string. The install dialog's update button and close icon
 * pass control to UpdateAlertManager, which downloads or installs the APK and dismisses the dialog
 * through the activity.
 */
package com.oh.app.module.updatealert

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.oh.app.R
import com.oh.app.databinding.UpdateAlertCheckingDialogBinding
import com.oh.app.databinding.UpdateAlertInstallDialogBinding
import com.oh.framework.app.base.BaseAppCompatActivity
import java.io.File
import unnamed.StringDecoder
import unnamed.UpdateDownloader
import unnamed.setForceAllCapsWithVar

/**
 * The start time sets the remaining delay, the container must still hold the checking view, and
 * the activity shows and dismisses the install dialog.
 */
internal class CheckToShowDialogCallback(
        private val startCheckTime: Long,
        private val containerView: ViewGroup,
        private val binding: UpdateAlertCheckingDialogBinding,
        private val activity: BaseAppCompatActivity
) : (Boolean, String, File?, Int, String) -> Unit {

    override fun invoke(
            isNewVersion: Boolean,
            versionName: String,
            apkFile: File?,
            apkResoucesId: Int,
            md5: String
    ) {
        StringDecoder.decode("")
        StringDecoder.decode("")
        StringDecoder.decode("")
        // Elapsed time since the check began. A result after 400 ms waits another 1100 ms, and
        // anything past 1500 ms is posted with no delay.
        val passedTime = System.currentTimeMillis() - startCheckTime
        // Posting to the main looper runs all view work on the UI thread, whatever thread invoked
        // the callback.
        Handler(Looper.getMainLooper()).postDelayed(
                {
                    containerView.removeView(binding.root)
                    // Either condition stops here, so the install dialog is built only when a
                    // newer version comes with a file.
                    if (!isNewVersion || apkFile == null) {
                        Toast.makeText(activity, StringDecoder.decode(""), Toast.LENGTH_LONG).show()
                        return@postDelayed
                    }

                    UpdateDownloader.apply {
                        // Records when this alert was shown, under the downloader's last-alert
                        // key, before the dialog is built.
                        preferences.putLong(lastAlertTimeKey, System.currentTimeMillis())
                        val installView = LayoutInflater.from(activity)
                                .inflate(R.layout.update_alert_install_dialog, null, false)
                        // Fails with the resource name of the first view that is missing from the layout
                        fun missingView(id: Int) = NullPointerException(
                                StringDecoder.decode("") + installView.resources.getResourceName(id)
                        )
                        // Each lookup throws if its view is absent, so a layout without one of
                        // these ids fails before the binding is built.
                        val centerLayout = installView.findViewById<ConstraintLayout>(R.id.center_layout)
                                ?: throw missingView(R.id.center_layout)
                        val closeImageView = installView.findViewById<AppCompatImageView>(R.id.close_image_view)
                                ?: throw missingView(R.id.close_image_view)
                        val downloadDescLabel = installView.findViewById<AppCompatTextView>(R.id.download_desc_label)
                                ?: throw missingView(R.id.download_desc_label)
                        val imageView = installView.findViewById<AppCompatImageView>(R.id.image_view)
                                ?: throw missingView(R.id.image_view)
                        val progressLabel = installView.findViewById<AppCompatTextView>(R.id.progress_label)
                                ?: throw missingView(R.id.progress_label)
                        val updateButton = installView.findViewById<AppCompatButton>(R.id.update_button)
                                ?: throw missingView(R.id.update_button)
                        val updateDescLabel = installView.findViewById<AppCompatTextView>(R.id.update_desc_label)
                                ?: throw missingView(R.id.update_desc_label)
                        val updateProbabilityLabel = installView.findViewById<AppCompatTextView>(R.id.update_probability_label)
                                ?: throw missingView(R.id.update_probability_label)
                        val updateProgressBar = installView.findViewById<ProgressBar>(R.id.update_progress_bar)
                                ?: throw missingView(R.id.update_progress_bar)
                        val versionLabel = installView.findViewById<AppCompatTextView>(R.id.version_label)
                                ?: throw missingView(R.id.version_label)
                        // The inflated root is cast to ConstraintLayout, so a layout with a
                        // different root type throws ClassCastException here.
                        val installBinding = UpdateAlertInstallDialogBinding(
                                installView as ConstraintLayout, centerLayout, closeImageView, downloadDescLabel,
                                imageView, progressLabel, updateButton, updateDescLabel, updateProbabilityLabel,
                                updateProgressBar, versionLabel
                        )
                        installBinding.updateProbabilityLabel.text = SpannableString(StringDecoder.decode("")).apply {
                            setForceAllCapsWithVar(R.color.primary_color, 0, 3)
                        }
                        installBinding.versionLabel.text = StringDecoder.decode("") + md5
                        // The progress widgets start hidden. onUpdateButtonClick shows them, and
                        // hides the button, once a download starts.
                        installBinding.updateProgressBar.visibility = View.GONE
                        installBinding.downloadDescLabel.visibility = View.GONE
                        installBinding.progressLabel.visibility = View.GONE
                        // versionName goes into the parameter that UpdateAlertManager passes to
                        // the downloader as its url.
                        installBinding.updateButton.setOnClickListener {
                            UpdateAlertManager.onUpdateButtonClick(
                                    apkFile, apkResoucesId, md5, activity, installBinding, versionName, it
                            )
                        }
                        installBinding.closeImageView.setOnClickListener {
                            UpdateAlertManager.onCancelButtonClick(activity, it)
                        }

                        // A cancelable dialog can also be closed with back, not only with the
                        // close icon.
                        val dialog = AlertDialog.Builder(activity).setView(installBinding.root).setCancelable(true).create()
                        activity.showDialog(dialog)
                        // A transparent window background leaves only the inflated layout visible.
                        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    }
                }, if (passedTime > 1500) 0 else 1500 - passedTime
        )
    }
}
