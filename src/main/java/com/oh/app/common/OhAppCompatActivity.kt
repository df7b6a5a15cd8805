package com.oh.app.common

import android.app.Dialog
import com.oh.framework.app.base.BaseAppCompatActivity

open class OhAppCompatActivity : BaseAppCompatActivity() {

    private var dialog: Dialog? = null

    fun showDialog(dialog: Dialog) {
        dismissDialog()
        this.dialog = dialog
        dialog.show()
    }

    fun dismissDialog(dialog: Dialog?) {
        dialog?.dismiss()
        if (dialog === this.dialog) {
            this.dialog = null
        }
    }

    fun dismissDialog() {
        dismissDialog(dialog)
    }

    override fun onDestroy() {
        dismissDialog()
        super.onDestroy()
    }
}
