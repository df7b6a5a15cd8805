/*
 * Background handler for an update-check result. When a newer version exists, it either passes an
 * already downloaded APK to the supplied function, which can show the alert, or starts downloading
 * it. A result without a newer version does nothing.
 */
package com.oh.app.module.updatealert

import java.io.File
import unnamed.MenuItemHelper
import unnamed.UpdateDownloader

internal class CheckUpdateBackgroundCallback(
        private val onNeedShowUpdateAlertDialog: (String, File, Int, String) -> Unit
) : (Boolean, String, File?, Int, String) -> Unit {

    override fun invoke(
            isNewVersion: Boolean,
            versionName: String,
            apkFile: File?,
            apkResoucesId: Int,
            md5: String
    ) {
        MenuItemHelper.concat("AAIABBcaBwAKEkdtRVw=", versionName, "Ah0FJhEKPwkXAEpXWX5YDBc=", md5)
        if (isNewVersion) {
            // apkFile is asserted non-null, so a result that reports a new version without a file
            // throws NullPointerException.
            if (UpdateDownloader.isDownloaded(apkFile!!, apkResoucesId, md5)) {
                onNeedShowUpdateAlertDialog(
                        versionName, apkFile, apkResoucesId, md5
                )
            } else {
                UpdateDownloader.download(versionName, apkFile, apkResoucesId, md5)
            }
        }
    }
}
