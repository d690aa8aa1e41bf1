// Stand-in for the GraphView library (com.jjoe64.graphview): a chart view; draws its title at the top and the
// x and y axes below it (the code sets only the title).
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class GraphView extends View {
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String title;

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        axisPaint.setColor(Color.DKGRAY);
        axisPaint.setStrokeWidth(2);
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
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
    }
}
