// Stand-in for the GraphView library (com.jjoe64.graphview): a chart view; draws its title at the top, the x and
// y axes below it, and each added series as a line scaled to fit between the axes.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Paints every series in one fixed blue and draws the two axis lines but no grid or value labels,
 * unlike GraphView, where each series takes its own color and the grid label renderer prints axis
 * values.
 */
public class GraphView extends View {
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<LineGraphSeries<?>> series = new ArrayList<>();
    private String title;

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        axisPaint.setColor(Color.DKGRAY);
        axisPaint.setStrokeWidth(2);
        linePaint.setColor(Color.BLUE);
        linePaint.setStrokeWidth(4);
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    public void addSeries(LineGraphSeries<?> s) {
        series.add(s);
        invalidate();
    }

    public void removeAllSeries() {
        series.clear();
        invalidate();
    }

    public List<LineGraphSeries<?>> getSeries() {
        return series;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getPaddingTop();
        if (title != null) {
            top += titlePaint.getTextSize();
            canvas.drawText(title, getWidth() / 2f, top, titlePaint);
            top += titlePaint.getTextSize() / 2;
        }
        float left = getPaddingLeft();
        float bottom = getHeight() - getPaddingBottom();
        float right = getWidth() - getPaddingRight();
        canvas.drawLine(left, top, left, bottom, axisPaint);
        canvas.drawLine(left, bottom, right, bottom, axisPaint);
        // maxY starts at 0 and no minimum y is kept, so the y scale always runs from 0 up to the
        // largest y and a negative y is drawn below the x axis line, whereas GraphView fits its
        // viewport to the lowest y of the data.
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = 0;
        for (LineGraphSeries<?> s : series) {
            for (Iterator<? extends DataPoint> i = s.getValues(-Double.MAX_VALUE, Double.MAX_VALUE); i.hasNext(); ) {
                DataPoint p = i.next();
                minX = Math.min(minX, p.getX());
                maxX = Math.max(maxX, p.getX());
                maxY = Math.max(maxY, p.getY());
            }
        }
        double spanX = maxX > minX ? maxX - minX : 1, spanY = maxY > 0 ? maxY : 1;
        for (LineGraphSeries<?> s : series) {
            float lastX = 0, lastY = 0;
            boolean first = true;
            for (Iterator<? extends DataPoint> i = s.getValues(-Double.MAX_VALUE, Double.MAX_VALUE); i.hasNext(); ) {
                DataPoint p = i.next();
                float x = (float) (left + (p.getX() - minX) / spanX * (right - left));
                float y = (float) (bottom - p.getY() / spanY * (bottom - top));
                if (!first) canvas.drawLine(lastX, lastY, x, y, linePaint);
                canvas.drawCircle(x, y, 4, linePaint);
                lastX = x;
                lastY = y;
                first = false;
            }
        }
    }
}
