/*
 * Shows the located region in the helper's dialog. The title is set to the region's displayName,
 * the container animation stops after 300 ms, and after 1500 ms the dialog is dismissed and the
 * helper's reference to it is cleared to null.
 */
package com.oh.app.module.location

import com.oh.app.databinding.LocationDialogLocateSuccessBinding
import com.oh.app.repositories.region.Region
import unnamed.LocationHelper

class SuccessDialogCallback(private val binding: LocationDialogLocateSuccessBinding, private val region: Region,
                            private val helper: LocationHelper) : ()->Unit {
    override fun invoke() {
        binding.title.text = region.displayName
        binding.container.postDelayed({
            binding.container.stopAnimation()
        }, 300L)
        helper.dialog?.setContentView(binding.root)
        helper.handler.postDelayed({
            helper.activity.dismissDialog(helper.dialog)
            helper.dialog = null
        }, 1500L)
    }
}
