/*
 * Draws a filled yellow dot, radius 10 pixels, at each point given to setPoints, in this view's
 * own coordinates. All three constructors run the same paint setup.
 */
package com.galvevik.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class PointsOverlayView extends View {

    private Paint paint;
    PointF[] points;

    public PointsOverlayView(Context context) {
        super(context);
        init();
    }

    public PointsOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PointsOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.YELLOW); // Yellow color for points
        paint.setStyle(Paint.Style.FILL);
    }



    public void setPoints(PointF[] points) {
        this.points = points;
        // invalidate schedules a redraw so the new points appear. Passing null removes the dots on
        // the next draw.
        invalidate();

    }

    @Override
    public void draw(Canvas canvas) {
        // The dots are drawn after the view's normal content, so they sit on top of it.
        super.draw(canvas);

        if (points == null) {
            return;
        }

        for (PointF point : points) {
            canvas.drawCircle(point.x, point.y, 10, paint); // Draw a circle with radius 10
        }
    }
}
