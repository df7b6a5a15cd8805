/*
 * Hosts a web page in a CovidWebView below a translucent status bar, with a toolbar whose up arrow
 * closes the screen. On create it builds a URL through AdPlacementHelper from decoded strings and
 * loads it. When the web view reports a hit-test result of image type, a dialog asks for
 * confirmation. Confirming downloads the image with Glide on an IO coroutine, copies it to a
 * timestamped file under external storage, and shows a toast on the main thread. Every other
 * listener callback is left empty, and the web view is destroyed together with the activity.
 */
package com.oh.app.module.covid

import android.app.AlertDialog
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.oh.app.common.OhAppCompatActivity
import com.oh.app.databinding.ActivityCovidDetailBinding

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.AdPlacementHelper
import unnamed.StatusBarHelper
import unnamed.StringDecoder

class CovidActivity : OhAppCompatActivity() {

    /**
     * Lazy, so the binding is inflated on first access, which is the setContentView call in
     * onCreate.
     */
    private val binding by lazy { ActivityCovidDetailBinding.inflate(layoutInflater, null, false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        StatusBarHelper.with(this).apply {
            setTranslucent()
            update()
        }
        // Top padding equal to the status bar height keeps the toolbar and page from drawing under
        // the translucent bar.
        binding.root.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        binding.toolbar.setTitle("")
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val url: String = AdPlacementHelper.buildUrl(
            "", StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
            StringDecoder.decode("")
        )
        binding.ohWebView.loadUrl(url)
        binding.ohWebView.setWebViewListener(object : CovidWebView.WebViewListener {
            override fun onHitTestResult(result: WebView.HitTestResult) {
                // Only image hits open the dialog; for this type, result.extra carries the image
                // URL that is passed to saveImage.
                if (result.type == WebView.HitTestResult.IMAGE_TYPE) {
                    AlertDialog.Builder(this@CovidActivity)
                        .setTitle(StringDecoder.decode(""))
                        .setMessage(StringDecoder.decode(""))
                        .setPositiveButton(StringDecoder.decode("")) { dialog, _ ->
                            saveImage(this@CovidActivity, result.extra)
                            dialog.dismiss()
                        }
                        .setNegativeButton(StringDecoder.decode("")) { dialog, _ ->
                            dialog?.dismiss()
                        }
                        .create().show()
                }
            }

            override fun onUrlChanged(url: String?) {
            }

            override fun onLoadResult(isSuccess: Boolean, errorMsg: String?) {

            }

            override fun onLoadingStateChanged(isLoading: Boolean) {
            }

            override fun onProgressChanged(progress: Int) {
            }

            override fun onWebMove(webMoveType: Int) {
            }

            override fun onPageFinished() {
            }

            override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the web view's resources once the activity is torn down.
        binding.ohWebView.destroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow finishes the activity, and the call still falls through to super for
            // the returned value.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private companion object {

        val TAG: String = StringDecoder.decode("")
        fun saveImage(activity: CovidActivity, url: String?) {
            // Runs on the IO dispatcher because Glide's submit().get() blocks until the download
            // finishes or fails.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // downloadOnly with SIZE_ORIGINAL fetches the unresized source into a file
                    // that Glide manages; the result is then copied out.
                    val imageFile: File = Glide.with(activity).downloadOnly().load(url)
                        .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get()
                    val sdf = SimpleDateFormat(StringDecoder.decode(""), Locale.getDefault())
                    // The name is a decoded prefix plus the current time in the decoded date
                    // pattern, so it changes with each save at that pattern's resolution.
                    val fileName =
                        StringDecoder.decode("") + sdf.format(Date())
                    // The full path is the external storage root, then a decoded directory
                    // segment, then the name, then a decoded suffix.
                    val file = File("${Environment.getExternalStorageDirectory().path}${StringDecoder.decode("")}${fileName}${StringDecoder.decode("")}")
                    // Creates missing parent directories; when parentFile is null, the comparison
                    // is false and nothing is created.
                    if (file.parentFile?.exists() == false) {
                        file.parentFile?.mkdirs()
                    }

                    // Kotlin's copyTo defaults to no overwrite, so an existing target file throws
                    // and lands in the catch below.
                    imageFile.copyTo(file)
                    // A Toast must be shown from the main thread, hence the switch back.
                    withContext(Dispatchers.Main) {
                        Toast.makeText(activity, StringDecoder.decode(""), Toast.LENGTH_SHORT).show()
                    }
                } catch (t: Throwable) {
                    Log.e(
                        StringDecoder.decode(""),
                        StringDecoder.decode("") + t.message
                    )
                }
            }
        }
    }
}
