/*
 * Drives the install side of the update alert, starting from the dialog's buttons. The update
 * button installs an already verified APK, or starts a download whose progress and completion
 * handlers update the dialog. On Android O and later, without install permission, it starts an
 * intent built from the package name. It then polls once a second on the main looper, for up to a
 * minute, until the permission is granted, brings MainActivity to the front and starts the install
 * 100 ms later. A shared Ref.IntRef carries the elapsed polling time between posted runs.
 */
package com.oh.app.module.updatealert

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.view.View
import android.widget.Toast
import com.oh.app.R
import com.oh.app.databinding.UpdateAlertInstallDialogBinding
import com.oh.app.main.MainActivity
import com.oh.device.support.AppFileProvider
import com.oh.framework.app.base.BaseAppCompatActivity
import java.io.File
import kotlin.jvm.internal.Ref
import unnamed.FileSizeFormatter
import unnamed.StringDecoder
import unnamed.UpdateDownloader
import unnamed.setForceAllCapsWithVar

internal object UpdateAlertManager {
    @JvmField
    val TAG: String = StringDecoder.decode("")

    fun onUpdateButtonClick(
        apkFile: File,
        totalSize: Int,
        md5: String,
        activity: BaseAppCompatActivity,
        binding: UpdateAlertInstallDialogBinding,
        url: String,
        view: View
    ) {
        // totalSize and md5 verify a file already on disk, and a file that passes the check skips
        // the download.
        if (UpdateDownloader.isDownloaded(apkFile, totalSize, md5)) {
            activity.dismissDialog()
            installApk(activity, apkFile)
        } else {
            binding.updateProgressBar.visibility = View.VISIBLE
            binding.downloadDescLabel.visibility = View.VISIBLE
            binding.progressLabel.visibility = View.VISIBLE
            binding.updateButton.visibility = View.GONE
            binding.updateProbabilityLabel.visibility = View.GONE
            // These handlers replace any set earlier on the shared downloader, so only this
            // binding gets updates. The percentage uses Long division: 2,500,000 of 10,000,000
            // bytes gives 25, and a total of 0 would throw ArithmeticException.
            UpdateDownloader.onProgress = { current: Long, total: Long ->
                binding.updateProgressBar.progress = (100 * current / total).toInt()
                val downloadDescText = FileSizeFormatter.format(current)
                val totalSizeText = FileSizeFormatter.format(total)
                binding.progressLabel.text = SpannableString("$downloadDescText/$totalSizeText").apply {
                    // The call covers characters 0 up to the downloaded-size text's length, so the
                    // slash and the total are left out.
                    setForceAllCapsWithVar(R.color.primary_green, 0, downloadDescText.length)
                }
            }
            // The dialog is dismissed whether or not the download succeeded, and a failure shows
            // the error text as a toast.
            UpdateDownloader.onComplete = { success: Boolean, error: String ->
                activity.dismissDialog()
                if (success) {
                    installApk(activity, apkFile)
                } else {
                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show()
                }
            }
            UpdateDownloader.download(url, apkFile, totalSize, md5)
        }
    }

    // Checks every second, for up to a minute, whether the install permission has been granted
    fun pollInstallPermission(pollTime: Ref.IntRef, context: Activity, handler: Handler, apkFile: File) {
        StringDecoder.decode("") + pollTime.element
        // canRequestPackageInstalls needs API 26. In this code it is reached only through
        // installApk's Android O branch.
        if (context.packageManager.canRequestPackageInstalls()) {
            val intent = Intent(context, MainActivity::class.java)
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity back to the front instead
            // of stacking a new one.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            StringDecoder.decode("") + pollTime.element
            handler.postDelayed({ installApkAfterPermission(context, apkFile, pollTime) }, 100)
        } else {
            // Counts in milliseconds. After the 60th failed check the value reaches 60000, and
            // polling stops without installing.
            pollTime.element += 1000
            if (pollTime.element < 1000 * 60) {
                handler.postDelayed({ pollInstallPermission(pollTime, context, handler, apkFile) }, 1000)
            }
        }
    }

    fun onCancelButtonClick(activity: BaseAppCompatActivity, view: View) {
        activity.dismissDialog()
    }

    fun installApkAfterPermission(context: Activity, apkFile: File, pollTime: Ref.IntRef) {
        startApkInstall(context, apkFile)
        StringDecoder.decode("") + pollTime.element
    }

    fun startApkInstall(context: Context, apkFile: File) {
        try {
            // Android N and later block file URIs shared with other apps, so the APK is exposed
            // through an AppFileProvider content URI there and a file URI before. Any failure to
            // start the activity is printed and swallowed.
            Intent(StringDecoder.decode("")).run {
                setDataAndType(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        AppFileProvider.getUriForFile(apkFile)
                    } else {
                        Uri.fromFile(apkFile)
                    }, StringDecoder.decode("")
                )
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                // Gives the receiving installer read access to the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(this)
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun installApk(context: Activity, apkFile: File) {
        StringDecoder.decode("")
        // Below O, or with the permission already granted, the install starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.packageManager.canRequestPackageInstalls()) {
            try {
                Intent(StringDecoder.decode("")).run {
                    data = Uri.parse(StringDecoder.decode("") + context.packageName)
                    context.startActivity(this)
                }

                Handler(Looper.getMainLooper()).run {
                    // Each call gets a fresh counter starting at 0, which every poll in this
                    // attempt shares.
                    val pollTime = Ref.IntRef()
                    postDelayed(
                        { pollInstallPermission(pollTime, context, this, apkFile) }, 1000
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }
        startApkInstall(context, apkFile)
    }
}
