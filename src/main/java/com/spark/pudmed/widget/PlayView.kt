/*
 * Draws a closed outline left of centre and three arcs of growing size to its right, and can
 * reveal them one at a time as a looping animation. onSizeChanged finds the centre and aspect
 * factors, then rebuilds the four paths from them. onDraw draws path indices 0 through count. A
 * handler-posted runnable steps count every 250 ms, while stopAnim sets count back to the path
 * count so everything shows. Until the first size change the path list is empty and nothing is
 * drawn.
 */
package com.spark.pudmed.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

class PlayView : View {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Reference size in raw pixels: the measured size when unconstrained, and the base for scaling
     * in onSizeChanged.
     */
    private val defaultWidth = 321F
    private val defaultHeight = 216F
    private val density: Float by lazy {
        resources.displayMetrics.density
    }

    fun dip(dpValue: Float): Float {
        // The 0.5f offset is added even though a Float is returned, so with density 2, dip(4f)
        // gives 8.5.
        return density * dpValue + 0.5f
    }

    /**
     * Both factors stay at or below 1; only the relatively longer axis is shrunk, so the drawing
     * keeps the reference aspect ratio.
     */
    private var scaleW = 1F
    private var scaleH = 1F

    private var scale: Float = 0F
    private val paint by lazy {
        Paint().apply {
            isAntiAlias = true
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
            color = Color.parseColor("#17c8ce")
            strokeWidth = dip(4f)
        }
    }

    /**
     * count wraps to 0 on reaching paths.size; with four paths it cycles 0,1,2,3, so the frames
     * show one, two, three, then all four paths.
     */
    private val runnable: Runnable by lazy {
        object : Runnable {
            override fun run() {
                isAnim = true
                count += 1
                if (count >= paths.size) {
                    count = 0
                }

                invalidate()
                // The runnable reposts itself, so the loop runs until removeCallbacks is called.
                handler.postDelayed(this, 250)
            }
        }
    }

    private var count = 0

    var isAnim = false
        private set

    private val paths = ArrayList<Path>()

    /**
     * The no-argument Handler binds to the looper of the thread that first reads this property.
     */
    internal val handler: Handler by lazy {
        Handler()
    }

    private var centerX = 0F
    private var centerY = 0F

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        //获取组件中心点
        val xNewSize = (w - paddingLeft - paddingRight).toFloat()
        centerX = xNewSize / 2 + paddingLeft
        val yNewSize = (h - paddingTop - paddingBottom).toFloat()
        centerY = yNewSize / 2 + paddingTop
        //计算缩放倍数
        val fw = xNewSize / defaultWidth
        val fh = yNewSize / defaultHeight
        // Example: 642x216 px content gives fw=2 and fh=1, so scaleW=2 is clamped to 1 and
        // scaleH=0.5, halving the horizontal offsets.
        scaleW = fw / fh
        scaleH = fh / fw
        scaleW = if (scaleW > 1) 1f else scaleW
        scaleH = if (scaleH > 1) 1f else scaleH
        // The smaller factor keeps the stroke in proportion to the shorter axis.
        paint.strokeWidth = dip(4f) * Math.min(fw, fh)
        initPath()
    }

    private fun initPath() {
        paths.clear()

        paths.apply {
            add(leftPath())
            add(line1())
            add(line2())
            add(line3())
        }

        // A count equal to the path count makes onDraw draw every path, which is the idle state.
        count = paths.size

    }

    fun startAnim() {
        // Removing first stops repeated calls from running two loops at double speed.
        handler.removeCallbacks(runnable)
        handler.post(runnable)
    }

    fun stopAnim() {
        handler.removeCallbacks(runnable)
        isAnim = false
        count = paths.size
        invalidate()
    }

    override fun onDetachedFromWindow() {
        // Stops the loop so the handler no longer posts invalidations to a detached view.
        stopAnim()
        super.onDetachedFromWindow()
    }

    /**
     * The range is inclusive, so the filter drops index paths.size; count == paths.size therefore
     * draws all four paths.
     */
    override fun onDraw(canvas: Canvas) {
        (0..count)
                .filter { it < paths.size }
                .forEach { canvas.drawPath(paths[it], paint) }

    }

    /**
     * Each arc starts above centreY, bends through a control point further right at centreY and
     * ends at its mirror below. Offsets grow from this arc to line3 (0.125, 0.406, 0.685 of
     * centreX), as do heights (0.4, 0.6, 0.8 of centreY).
     */
    private fun line1(): Path {
        val path = Path()
        path.apply {
            moveTo(centerX + centerX * 0.125F * scaleH, centerY - centerY * scaleW * 0.4F)
            quadTo(centerX + centerX * 0.438F * scaleH, centerY, centerX + centerX * scaleH * 0.125F, centerY + centerY * scaleW * 0.4F)
        }
        return path
    }

    private fun line2(): Path {
        val path = Path()
        path.apply {
            moveTo(centerX + centerX * scaleH * 0.406F, centerY - centerY * scaleW * 0.6F)
            quadTo(centerX + centerX * scaleH * 0.78F, centerY, centerX + centerX * scaleH * 0.406F, centerY + centerY * scaleW * 0.6F)
        }
        return path
    }

    private fun line3(): Path {
        val path = Path()
        path.apply {
            moveTo(centerX + centerX * scaleH * 0.685F, centerY - centerY * scaleW * 0.8F)
            quadTo(centerX + centerX * scaleH * 1.18F, centerY, centerX + centerX * scaleH * 0.685F, centerY + centerY * scaleW * 0.8F)
        }
        return path
    }

    /**
     * A closed outline, mirrored about centreY, running from 0.9 to 0.2 of centreX left of centre:
     * a short rounded bar on the left flares out to a tall curve on the right.
     */
    private fun leftPath(): Path {
        val path = Path()
        path.apply {
            moveTo(centerX - centerX * scaleH * 0.9F, centerY - centerY * scaleW * 0.23F)
            quadTo(centerX - centerX * scaleH * 0.9F, centerY - centerY * scaleW * 0.4F, centerX - centerX * scaleH * 0.75F, centerY - centerY * scaleW * 0.4F)
            lineTo(centerX - centerX * scaleH * 0.65F, centerY - centerY * scaleW * 0.4F)
            lineTo(centerX - centerX * scaleH * 0.35F, centerY - centerY * scaleW * 0.8F)
            quadTo(centerX - centerX * scaleH * 0.2F, centerY - centerY * scaleW, centerX - centerX * scaleH * 0.2F, centerY)
            quadTo(centerX - centerX * scaleH * 0.2F, centerY + centerY * scaleW, centerX - centerX * scaleH * 0.35F, centerY + centerY * scaleW * 0.8F)
            lineTo(centerX - centerX * scaleH * 0.65F, centerY + centerY * scaleW * 0.4F)
            lineTo(centerX - centerX * scaleH * 0.75F, centerY + centerY * scaleW * 0.4F)
            quadTo(centerX - centerX * scaleH * 0.9F, centerY + centerY * scaleW * 0.4F, centerX - centerX * scaleH * 0.9F, centerY + centerY * scaleW * 0.23F)
            close()
        }
        return path
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)

        var widthToUse = defaultWidth
        var heightToUse = defaultHeight

        when (widthMode) {
            View.MeasureSpec.AT_MOST -> widthToUse = Math.min(widthToUse, widthSize.toFloat())
            View.MeasureSpec.UNSPECIFIED -> {
            }
            View.MeasureSpec.EXACTLY -> widthToUse = widthSize.toFloat()
        }

        when (heightMode) {
            View.MeasureSpec.AT_MOST -> heightToUse = Math.min(heightToUse, heightSize.toFloat())
            View.MeasureSpec.UNSPECIFIED -> {
            }
            View.MeasureSpec.EXACTLY -> heightToUse = heightSize.toFloat()
        }

        setMeasuredDimension(widthToUse.toInt(), heightToUse.toInt())
    }

}

/**
 * Builder for a parent's layout DSL: it wraps the context with the theme and runs init before the
 * view is added to the parent.
 */
fun ViewManager.playView(theme: Int = 0, init: PlayView.() -> Unit): PlayView {
    val ctx = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = PlayView(ctx)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}
