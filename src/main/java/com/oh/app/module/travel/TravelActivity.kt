/*
 * Shows a web page under a translucent status bar, with a titleless toolbar whose up arrow closes
 * the activity.
 */
package com.oh.app.module.travel

import android.os.Bundle
import android.view.MenuItem
import com.oh.app.common.OhAppCompatActivity
import com.oh.app.databinding.ActivityTravelBinding
import unnamed.MenuItemHelper
import unnamed.StatusBarHelper
import unnamed.StringDecoder

class TravelActivity : OhAppCompatActivity() {
 private lateinit var binding: ActivityTravelBinding

 override fun onCreate(savedInstanceState: Bundle?) {
  super.onCreate(savedInstanceState)
  binding = ActivityTravelBinding.inflate(layoutInflater)
  setContentView(binding.root)
  val statusBar = StatusBarHelper.forActivity(this)
  statusBar.setup()
  statusBar.applyTranslucent()
  // Top padding equal to the status bar height keeps the toolbar and page from drawing under the
  // translucent bar.
  binding.root.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
  binding.toolbar.title = ""
  setSupportActionBar(binding.toolbar)
  supportActionBar?.setDisplayHomeAsUpEnabled(true)
  binding.ohWebView.loadUrl(StringDecoder.decode(""))
 }

 override fun onOptionsItemSelected(item: MenuItem): Boolean {
  // The up arrow finishes the activity, but the item is still passed to super, and its result is
  // what gets returned.
  when (MenuItemHelper.resolveId("CAYOLQ==", item)) {
   android.R.id.home -> finish()
  }
  return super.onOptionsItemSelected(item)
 }
}
