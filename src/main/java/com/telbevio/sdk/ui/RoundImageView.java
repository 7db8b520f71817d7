/*
 * ImageView that clips its drawing to a rounded rectangle covering the whole view. The clip path
 * is rebuilt from the current radius whenever the size changes, and onDraw clips to it before
 * ImageView draws the image. Every constructor switches the view to a software layer, because
 * Canvas.clipPath is not supported on hardware-accelerated canvases on older Android versions.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RoundImageView extends ImageView {

    private float radius;
    private Path path;
    private RectF rect;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        path = new Path();

        try {
            // Looked up by reflection so that it only takes effect where the method exists; any
            // failure is ignored and the view keeps its default layer.
            Method setLayerType = getClass().getMethod("setLayerType", int.class, Paint.class);
            Object[] arglist = new Object[2] ;
            arglist[0] = View.LAYER_TYPE_SOFTWARE;
            arglist[1] = null ;

            setLayerType.invoke(this, arglist);
        } catch (IllegalArgumentException e) {
            // Do nothing
        } catch (IllegalAccessException e) {
            // Do nothing
        } catch (InvocationTargetException e) {
            // Do nothing
        } catch (NoSuchMethodException e) {
            // Do nothing
        }

        rect = new RectF();
    }

    public RoundImageView(Context context) {
        super(context);
        initialize();
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * The radius is read only in onSizeChanged, so it must be set before the next size change to
     * affect the clip.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // If clipping is unsupported, the exception is ignored and the image is drawn without
            // rounded corners.
            canvas.clipPath(path);
        } catch (UnsupportedOperationException ignored) {

        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        rect.set(0,0,w,h);
        path.rewind();
        // The same radius is used on both axes, so a radius of 8 on a 100 by 100 view rounds each
        // corner with an 8 px circular arc.
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
    }
}
