/*
 * Image view that clips its drawing to a rounded rectangle with one corner radius read from the
 * radius attribute. The clip is rebuilt from the current size on every draw.
 */
package com.garsavia.framework.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import app.R

class CricleView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {
    var mRadius = 0
    /**
     * The eight values are x/y radius pairs for the four corners. They stay zero when no radius is
     * set, so the clip is then a plain rectangle.
     */
    var rids = FloatArray(8)

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CricleView)
        mRadius = typedArray.getDimensionPixelOffset(R.styleable.CricleView_radius, 0)
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas?) {
        // Same radius for all four corners
        if (mRadius > 0) {
            rids = floatArrayOf(
                mRadius.toFloat(), mRadius.toFloat(), mRadius.toFloat(),
                mRadius.toFloat(), mRadius.toFloat(), mRadius.toFloat(),
                mRadius.toFloat(), mRadius.toFloat()
            )
        }
        val path = Path()
        path.addRoundRect(
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            rids,
            Path.Direction.CW
        )
        // The clip has to be applied before super.onDraw, so the image itself is drawn inside the
        // rounded path.
        canvas!!.clipPath(path)
        super.onDraw(canvas)
    }
}
