/*
 * Draws a battery icon designed in a 134 by 92 unit space: a framed body with a terminal nub, a
 * fill bar whose width follows percent, and a two-layer lightning bolt. onSizeChanged builds the
 * outline and bolt paths in design units, then maps them to pixels with levelMatrix. buildFillPath
 * does the same for the fill and runs again whenever percent is set. onDraw paints the outline,
 * then the fill, the outer bolt and the inner bolt, each in its own parsed color. If percent is
 * set before the first layout, the fill uses the identity matrix until onSizeChanged rebuilds it.
 */
package com.oh.app.module.smartday.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import unnamed.StringDecoder

/**
 * No parameter has a default value, so only this two-argument constructor exists, the form used
 * when inflating from XML.
 */
class BatteryLevelView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?
) : View(context, attrs) {

    /**
     * Values are clamped to 0..100, so 150 stores 100 and -5 stores 0, and each set rebuilds the
     * fill and requests a redraw.
     */
    var percent: Int = 0
        set(value) {
            field = when {
                value > 100 -> 100
                value < 0 -> 0
                else -> value
            }
            buildFillPath()
            invalidate()
        }
    /**
     * Maps design units to view pixels and is only set in onSizeChanged.
     */
    private val levelMatrix = Matrix()
    private val outlinePath = Path()
    private val fillPath = Path()
    private val boltOuterPath = Path()
    private val boltInnerPath = Path()

    /**
     * A single paint is reused for every layer, with its color changed before each path is drawn.
     */
    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // A 268 by 184 view gives a scale of 2 on both axes; other aspect ratios stretch the icon
        // unevenly.
        levelMatrix.setScale(w / 134F, h / 92F)

        // Every path is reset before it is rebuilt, so repeated size changes do not stack old
        // contours or transforms.
        outlinePath.reset()
        // First contour is the terminal nub on the right, about x 127 to 133.6 and y 34.2 to 56.6.
        outlinePath.moveTo(127F, 34.174F)
        outlinePath.cubicTo(130.645F, 34.174F, 133.6F, 37.129F, 133.6F, 40.774F)
        outlinePath.lineTo(133.6F, 50.014F)
        outlinePath.cubicTo(133.6F, 53.581F, 130.769F, 56.488F, 127.232F, 56.61F)
        outlinePath.lineTo(127F, 56.614F)
        outlinePath.lineTo(127F, 34.174F)
        outlinePath.close()
        // Second contour is the outer body, a rounded rectangle spanning x 0 to 122 and y 12.175
        // to 78.174.
        outlinePath.moveTo(114.293F, 14.087F)
        outlinePath.cubicTo(116.778F, 15.416F, 118.758F, 17.396F, 120.087F, 19.88F)
        outlinePath.cubicTo(121.508F, 22.537F, 122F, 25.087F, 122F, 29.865F)
        outlinePath.lineTo(122F, 60.482F)
        outlinePath.cubicTo(122F, 65.261F, 121.508F, 67.81F, 120.087F, 70.467F)
        outlinePath.cubicTo(118.758F, 72.952F, 116.778F, 74.932F, 114.293F, 76.26F)
        outlinePath.cubicTo(111.636F, 77.681F, 109.087F, 78.174F, 104.309F, 78.174F)
        outlinePath.lineTo(17.691F, 78.174F)
        outlinePath.cubicTo(12.913F, 78.174F, 10.363F, 77.681F, 7.707F, 76.26F)
        outlinePath.cubicTo(5.222F, 74.932F, 3.242F, 72.952F, 1.913F, 70.467F)
        outlinePath.cubicTo(0.492F, 67.81F, 0F, 65.261F, 0F, 60.482F)
        outlinePath.lineTo(0.002F, 29.395F)
        outlinePath.cubicTo(0.034F, 24.917F, 0.54F, 22.449F, 1.913F, 19.88F)
        outlinePath.cubicTo(3.242F, 17.396F, 5.222F, 15.416F, 7.707F, 14.087F)
        outlinePath.cubicTo(10.275F, 12.713F, 12.743F, 12.208F, 17.221F, 12.175F)
        outlinePath.lineTo(104.779F, 12.175F)
        outlinePath.cubicTo(109.257F, 12.208F, 111.725F, 12.713F, 114.293F, 14.087F)
        outlinePath.close()
        // Third contour is inset 5 units (x 5 to 117, y 17.175 to 73.174) and traced in the
        // opposite direction, so the default winding fill turns it into a hole and leaves a 5-unit
        // frame.
        outlinePath.moveTo(104.702F, 17.175F)
        outlinePath.lineTo(17.298F, 17.175F)
        outlinePath.lineTo(16.555F, 17.185F)
        outlinePath.cubicTo(13.225F, 17.256F, 11.735F, 17.653F, 10.358F, 18.344F)
        outlinePath.lineTo(10.065F, 18.496F)
        outlinePath.cubicTo(8.451F, 19.359F, 7.185F, 20.625F, 6.322F, 22.238F)
        outlinePath.lineTo(6.17F, 22.532F)
        outlinePath.cubicTo(5.43F, 24.007F, 5.027F, 25.612F, 5.001F, 29.471F)
        outlinePath.lineTo(5.001F, 60.876F)
        outlinePath.lineTo(5.011F, 61.618F)
        outlinePath.cubicTo(5.082F, 64.949F, 5.479F, 66.439F, 6.17F, 67.815F)
        outlinePath.lineTo(6.322F, 68.109F)
        outlinePath.cubicTo(7.185F, 69.722F, 8.451F, 70.989F, 10.065F, 71.851F)
        outlinePath.lineTo(10.368F, 72.009F)
        outlinePath.cubicTo(11.791F, 72.721F, 13.34F, 73.12F, 16.919F, 73.169F)
        outlinePath.lineTo(17.691F, 73.174F)
        outlinePath.lineTo(104.309F, 73.174F)
        outlinePath.lineTo(105.081F, 73.169F)
        outlinePath.cubicTo(108.668F, 73.12F, 110.216F, 72.719F, 111.642F, 72.004F)
        outlinePath.lineTo(111.935F, 71.851F)
        outlinePath.cubicTo(113.549F, 70.989F, 114.815F, 69.722F, 115.678F, 68.109F)
        outlinePath.lineTo(115.835F, 67.805F)
        outlinePath.cubicTo(116.547F, 66.383F, 116.946F, 64.834F, 116.995F, 61.255F)
        outlinePath.lineTo(117F, 60.482F)
        outlinePath.lineTo(117F, 29.865F)
        outlinePath.lineTo(116.995F, 29.093F)
        outlinePath.cubicTo(116.946F, 25.505F, 116.545F, 23.958F, 115.83F, 22.532F)
        outlinePath.lineTo(115.678F, 22.238F)
        outlinePath.cubicTo(114.815F, 20.625F, 113.549F, 19.359F, 111.935F, 18.496F)
        outlinePath.lineTo(111.642F, 18.344F)
        outlinePath.cubicTo(110.167F, 17.604F, 108.562F, 17.2F, 104.702F, 17.175F)
        outlinePath.close()

        // The fill is rebuilt here because levelMatrix has just changed.
        buildFillPath()

        // The outer bolt spans nearly the full height (y 0 to 90.347) and overlaps the frame.
        boltOuterPath.reset()
        boltOuterPath.moveTo(33.875F, 48.799F)
        boltOuterPath.lineTo(77.823F, 0F)
        boltOuterPath.lineTo(68.225F, 36.881F)
        boltOuterPath.lineTo(88.125F, 41.545F)
        boltOuterPath.lineTo(44.182F, 90.347F)
        boltOuterPath.lineTo(53.776F, 53.463F)
        boltOuterPath.close()

        boltInnerPath.reset()
        boltInnerPath.moveTo(42.125F, 46.213F)
        boltInnerPath.lineTo(59.169F, 50.207F)
        boltInnerPath.lineTo(52.98F, 74F)
        boltInnerPath.lineTo(79.875F, 44.131F)
        boltInnerPath.lineTo(62.831F, 40.137F)
        boltInnerPath.lineTo(69.022F, 16.347F)
        boltInnerPath.close()

        // The transform is applied only after each path is built in design units, once per size
        // change.
        outlinePath.transform(levelMatrix)
        boltOuterPath.transform(levelMatrix)
        boltInnerPath.transform(levelMatrix)
    }

    /**
     * The fill spans x 10 to 90.52 + edgeOffset with 4.4-unit rounded corners. At 100 percent the
     * offset is 21.48, so the right edge is at 112, 5 units inside the frame. At 50 percent it is
     * -29.52 (edge at 61). At 0 it is -80.52, which puts the right edge on the left edge at 10.
     */
    private fun buildFillPath() {
        // 电量越低，填充区域的右边缘越向左移
        val edgeOffset = (1F - percent / 100F) * -102F + 21.480003F
        // y 向下增大
        // 从左上方开始顺时针
        fillPath.reset()
        fillPath.moveTo(14.4F, 22.174F)
        fillPath.lineTo(86.12F + edgeOffset, 22.174F)
        fillPath.cubicTo(88.55F + edgeOffset, 22.174F, 90.52F + edgeOffset, 24.144F, 90.52F + edgeOffset, 26.574F)
        fillPath.lineTo(90.52F + edgeOffset, 63.774F)
        fillPath.cubicTo(90.52F + edgeOffset, 66.204F, 88.55F + edgeOffset, 68.174F, 86.12F + edgeOffset, 68.174F)
        fillPath.lineTo(14.4F, 68.174F)
        fillPath.cubicTo(11.97F, 68.174F, 10F, 66.204F, 10F, 63.774F)
        fillPath.lineTo(10F, 26.574F)
        fillPath.cubicTo(10F, 24.144F, 11.97F, 22.174F, 14.4F, 22.174F)
        fillPath.close()

        // Coordinates are rebuilt in design units each time, so the transform is applied exactly
        // once per build.
        fillPath.transform(levelMatrix)
    }

    override fun onDraw(canvas: Canvas?) {
        // Nothing is drawn without a canvas.
        canvas ?: return

        // Later draws cover earlier ones, so the bolt layers sit on top of the frame and the fill.
        paint.color = Color.parseColor(StringDecoder.decode(""))
        canvas.drawPath(outlinePath, paint)
        // At 0 percent the fill would have no width, so it is skipped.
        if (percent > 0) {
            paint.color = Color.parseColor(StringDecoder.decode(""))
            canvas.drawPath(fillPath, paint)
        }
        paint.color = Color.parseColor(StringDecoder.decode(""))
        canvas.drawPath(boltOuterPath, paint)
        paint.color = Color.parseColor(StringDecoder.decode(""))
        canvas.drawPath(boltInnerPath, paint)
    }
}
