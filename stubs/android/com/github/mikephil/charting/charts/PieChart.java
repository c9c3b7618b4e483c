/*
 * Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting), which no registry
 * serves: draws the slices of its PieData as a ring (hole and translucent inner circle), each
 * slice's value (or its share in percent) and, if asked, its label, with a legend of colour boxes
 * and labels below; animateXY grows the slices in. Touch rotation, highlighting and markers are
 * not drawn (the app turns them off).
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.Locale;

/**
 * This is a plain View, unlike MPAndroidChart's PieChart, which gets its layout and drawing from
 * the library's Chart base class, a ViewGroup.
 */
public class PieChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private PieData data;
    private boolean drawEntryLabels = true;
    private boolean usePercentValues;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private int holeColor = Color.WHITE;
    private float phase = 1f;

    /**
     * Only this constructor exists; MPAndroidChart's PieChart also has a (Context) constructor.
     */
    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * The description is ignored; in MPAndroidChart, the description text is drawn in a corner of
     * the chart.
     */
    public void setDescription(Description description) {
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    /**
     * Markers are never drawn here, whatever the argument.
     */
    public void setDrawMarkers(boolean enabled) {
    }

    /**
     * Ignored here, whereas MPAndroidChart's PieChart rotates on touch unless this is turned off.
     */
    public void setRotationEnabled(boolean enabled) {
    }

    /**
     * Ignored here; in MPAndroidChart, tapping a slice highlights it unless this is turned off.
     */
    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    /** Hole radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** Radius of the translucent circle around the hole, in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** Grows the slices from nothing to their full angles over the longer of the two durations. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        // A single phase runs over the longer of the two durations, whereas MPAndroidChart
        // animates the X and Y phases separately with their own durations.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(durationMillisX, durationMillisY));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        phase = 0f;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        float density = getResources().getDisplayMetrics().density;
        float textSize = textPaint.getTextSize();
        float legendHeight = textSize * 2f;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - legendHeight;
        float radius = Math.min(width, height) / 2f - 4 * density;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        RectF outer = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float inner = radius * holeRadius / 100f;
        RectF innerRect = new RectF(cx - inner, cy - inner, cx + inner, cy + inner);
        float sum = data.getYValueSum();

        // slices, as ring segments around the hole
        float angle = 270f;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntries().size(); i++) {
            float value = Math.max(0f, set.getEntries().get(i).getValue());
            float sweep = sum > 0 ? 360f * value / sum * phase : 0f;
            if (sweep > 0) {
                Path path = new Path();
                path.arcTo(outer, angle, sweep);
                if (inner > 0) {
                    path.arcTo(innerRect, angle + sweep, -sweep);
                } else {
                    path.lineTo(cx, cy);
                }
                path.close();
                paint.setColor(set.getColor(i));
                canvas.drawPath(path, paint);
            }
            angle += sweep;
        }

        // translucent circle around the hole, then the hole itself
        if (transparentCircleRadius > holeRadius) {
            paint.setColor(Color.argb(100, 255, 255, 255));
            Path ring = new Path();
            ring.addCircle(cx, cy, radius * transparentCircleRadius / 100f, Path.Direction.CW);
            ring.addCircle(cx, cy, inner, Path.Direction.CCW);
            canvas.drawPath(ring, paint);
        }
        if (inner > 0 && Color.alpha(holeColor) > 0) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, inner, paint);
        }

        // slice values (and labels), in the middle of each ring segment
        angle = 270f;
        textPaint.setColor(set.getValueTextColor());
        for (int i = 0; i < set.getEntries().size(); i++) {
            PieEntry entry = set.getEntries().get(i);
            float value = Math.max(0f, entry.getValue());
            float sweep = sum > 0 ? 360f * value / sum * phase : 0f;
            if (value > 0 && sweep > 0) {
                double middle = Math.toRadians(angle + sweep / 2f);
                float r = (radius + inner) / 2f;
                float x = cx + (float) (r * Math.cos(middle));
                float y = cy + (float) (r * Math.sin(middle));
                String text = usePercentValues
                        ? String.format(Locale.ENGLISH, "%.1f %%", value * 100f / sum)
                        : String.format(Locale.ENGLISH, "%.1f", value);
                canvas.drawText(text, x, y, textPaint);
                if (drawEntryLabels && entry.getLabel() != null) {
                    canvas.drawText(entry.getLabel(), x, y + textSize, textPaint);
                }
            }
            angle += sweep;
        }

        drawLegend(canvas, set, getHeight() - getPaddingBottom() - legendHeight / 2f, density);
    }

    private void drawLegend(Canvas canvas, PieDataSet set, float centerY, float density) {
        Paint legendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        legendPaint.setTextSize(textPaint.getTextSize());
        legendPaint.setColor(legend.getTextColor());
        float box = 8 * density;
        float gap = 4 * density;
        float total = 0f;
        for (PieEntry entry : set.getEntries()) {
            total += box + gap + legendPaint.measureText(String.valueOf(entry.getLabel())) + 3 * gap;
        }
        float x;
        switch (legend.getHorizontalAlignment()) {
            case CENTER:
                x = (getWidth() - total) / 2f;
                break;
            case RIGHT:
                x = getWidth() - getPaddingRight() - total;
                break;
            default:
                x = getPaddingLeft();
                break;
        }
        for (int i = 0; i < set.getEntries().size(); i++) {
            String label = String.valueOf(set.getEntries().get(i).getLabel());
            paint.setColor(set.getColor(i));
            canvas.drawRect(x, centerY - box / 2f, x + box, centerY + box / 2f, paint);
            x += box + gap;
            canvas.drawText(label, x, centerY + legendPaint.getTextSize() / 3f, legendPaint);
            x += legendPaint.measureText(label) + 3 * gap;
        }
    }
}
