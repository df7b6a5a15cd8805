/*
 * Draws one horizontal dashed light-grey line, 1dp thick, across the full width at the view's
 * vertical middle.
 */
package com.oh.app.modules.aqi.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class AqiDashView(context: Context, attr: AttributeSet?) : View(context, attr) {

  private val dashPaint = Paint()

 init {
    val dp = context.resources.displayMetrics.density
    dashPaint.apply {
      isAntiAlias = true
      style = Paint.Style.STROKE

      color = Color.parseColor("#EFF0F1")
      strokeWidth = 1 * dp
      // The intervals alternate on and off lengths, giving 4dp dashes and 4dp gaps; phase 0 starts
      // with a dash at x = 0.
      pathEffect = DashPathEffect(floatArrayOf(4 * dp, 4 * dp), 0f)
    }
  }

  override fun onDraw(canvas: Canvas) {
    canvas.drawLine(0f, height / 2f, width.toFloat(), height / 2f, dashPaint)
  }
}
