/*
 * Own small stand-in for MaterialMenuDrawable of the material-menu library (not served here):
 * a Drawable that draws a burger or an arrow icon in one colour, without the morph animation.
 */
package com.jalnotia.speakchinese.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    /**
     * Line width of the icon: THIN is 2 dp.
     */
    public enum Stroke {
        THIN
    }

    public enum IconState {
        BURGER, ARROW
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 24 dp, the size of a toolbar navigation icon.
     */
    private final int size;
    private IconState iconState = IconState.BURGER;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = (int) (24 * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(2 * density);
    }

    public void setIconState(IconState iconState) {
        this.iconState = iconState;
        invalidateSelf();
    }

    public IconState getIconState() {
        return iconState;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float left = bounds.left + bounds.width() * 0.15f;
        float right = bounds.right - bounds.width() * 0.15f;
        float centerY = bounds.exactCenterY();
        float gap = bounds.height() * 0.25f;
        if (iconState == IconState.BURGER) {
            // three bars
            canvas.drawLine(left, centerY - gap, right, centerY - gap, paint);
            canvas.drawLine(left, centerY, right, centerY, paint);
            canvas.drawLine(left, centerY + gap, right, centerY + gap, paint);
        } else {
            // a shaft with its head on the left
            canvas.drawLine(left, centerY, right, centerY, paint);
            canvas.drawLine(left, centerY, left + gap * 1.3f, centerY - gap * 1.3f, paint);
            canvas.drawLine(left, centerY, left + gap * 1.3f, centerY + gap * 1.3f, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
