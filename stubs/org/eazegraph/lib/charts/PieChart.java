// Stand-in for the EazeGraph library (org.eazegraph.lib.charts): the pie chart view; draws each added slice as
// its share of the whole, with its legend label listed below the pie.
package org.eazegraph.lib.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import org.eazegraph.lib.models.PieModel;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<PieModel> data = new ArrayList<>();

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void addPieSlice(PieModel slice) {
        data.add(slice);
        invalidate();
    }

    public void clearChart() {
        data.clear();
        invalidate();
    }

    public List<PieModel> getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float line = textPaint.getTextSize() * 1.4f;
        float size = Math.min(getWidth(), getHeight() - line * data.size()) - getPaddingLeft() - getPaddingRight();
        if (size <= 0) return;
        float total = 0;
        for (PieModel m : data) total += m.getValue();
        RectF oval = new RectF(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + size, getPaddingTop() + size);
        float angle = -90;
        float y = getPaddingTop() + size + line;
        for (PieModel m : data) {
            paint.setColor(m.getColor());
            float sweep = total > 0 ? m.getValue() / total * 360 : 0;
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
            canvas.drawRect(getPaddingLeft(), y - textPaint.getTextSize(), getPaddingLeft() + textPaint.getTextSize(), y, paint);
            canvas.drawText(m.getLegendLabel() + ": " + m.getValue(), getPaddingLeft() + line, y, textPaint);
            y += line;
        }
    }
}
