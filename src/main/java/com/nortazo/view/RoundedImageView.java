/*
 * Draws the current drawable as a circle by painting a circle with a BitmapShader whose matrix
 * scales and centres the image. super.onDraw is never called, so ImageView's own drawing does not
 * happen. toBitmap first renders drawables that are not bitmaps into a new bitmap.
 */
package com.nortazo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image as a circle: the picture is scaled to fill the largest circle
 * that fits the view (centre crop) and everything outside that circle is left out.
 */
public class RoundedImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn when there is no drawable or when padding leaves no content area.
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable, width, height);
        if (bitmap == null) {
            return;
        }
        float diameter = Math.min(width, height);
        // The larger of the two ratios is taken so that the shorter side of the image fills the
        // circle. For example, a 200x100 bitmap in a 50 px circle gets max(0.25, 0.5) = 0.5 and
        // becomes 100x50, and the circle crops the overflow.
        float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        matrix.reset();
        matrix.setScale(scale, scale);
        // The image is scaled first and then moved so that its centre lands on the view's centre.
        // Translating before scaling would scale the offset too.
        matrix.postTranslate(centerX - bitmap.getWidth() * scale / 2f, centerY - bitmap.getHeight() * scale / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(centerX, centerY, diameter / 2f, paint);
    }

    private static Bitmap toBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size, such as plain colours, are rendered at the content
        // size. For these, a new bitmap is created on every draw.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
