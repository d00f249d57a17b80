/*
 * Picasso transformation that crops a bitmap to its centered square, then draws that square as an
 * anti-aliased circle on a new bitmap of the same side.
 */
package com.ixritec.common.gui.util.views

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

class CircleTransform : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val size = Math.min(source.width, source.height)

        // These offsets center the crop: a 300x200 source gives size 200, x 50 and y 0.
        val x = (source.width - size) / 2
        val y = (source.height - size) / 2

        val squaredBitmap = Bitmap.createBitmap(source, x, y, size, size)
        // createBitmap may hand back the source itself when nothing is cropped, so source is
        // recycled only when a new bitmap was made.
        if (squaredBitmap != source)
            source.recycle()

        // The config is read from squaredBitmap, as source may have been recycled.
        val bitmap = Bitmap.createBitmap(size, size, squaredBitmap.config)

        val canvas = Canvas(bitmap)
        val paint = Paint()
        val shader = BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.shader = shader
        paint.isAntiAlias = true

        // The center and the radius are both half the side, so the circle touches all four edges.
        val r = size / 2f
        canvas.drawCircle(r, r, r, paint)

        squaredBitmap.recycle()

        return bitmap
    }

    override fun key(): String {
        // A fixed key, since the transform takes no parameters; Picasso uses the key to tell
        // cached results apart.
        return "circle"
    }
}
