// Stand-in for the DecoView arc-chart library's view: draws each visible series as an arc and
// runs show and move events on the main looper after their delays (moves use ValueAnimator).
package com.hookedonplay.decoviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {

    /** Drawing state of one added series. */
    private static final class Series {
        final SeriesItem item;
        float position;
        boolean visible;
        ValueAnimator animator;

        Series(SeriesItem item) {
            this.item = item;
            this.position = item.getInitialValue();
            this.visible = item.getInitialVisibility();
        }
    }

    private final List<Series> series = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int totalAngle = 360;
    private int rotateAngle = -90;

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Every arc gets round caps; in the library, SeriesItem.Builder.setCapRounded chooses per
        // series.
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Adds a series and returns its index, for DecoEvent.Builder.setIndex. */
    public int addSeries(SeriesItem item) {
        series.add(new Series(item));
        invalidate();
        return series.size() - 1;
    }

    /** totalAngle: degrees covered by a full series; rotateAngle: where arcs start (0 = 3 o'clock, -90 = 12 o'clock). */
    public void configureAngles(int totalAngle, int rotateAngle) {
        this.totalAngle = totalAngle;
        this.rotateAngle = rotateAngle;
        invalidate();
    }

    /** Runs the event on the main looper after its delay. */
    public void addEvent(final DecoEvent event) {
        mainHandler.postDelayed(() -> apply(event), event.getDelay());
    }

    private void apply(DecoEvent event) {
        for (int i = 0; i < series.size(); i++) {
            if (event.getIndex() >= 0 && event.getIndex() != i) {
                continue;
            }
            Series s = series.get(i);
            if (event.getEventType() == DecoEvent.EventType.EVENT_MOVE) {
                move(s, event);
            } else {
                // Visibility flips at once. The library animates a show event over its duration
                // and reports onSeriesItemDisplayProgress to listeners, which this stub never
                // calls.
                s.visible = event.isShow();
            }
        }
        invalidate();
    }

    private void move(final Series s, DecoEvent event) {
        if (s.animator != null) {
            s.animator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(s.position, event.getEndPosition());
        animator.setDuration(event.getDuration());
        animator.addUpdateListener(a -> {
            s.position = (Float) a.getAnimatedValue();
            for (SeriesItem.SeriesItemListener listener : s.item.getListeners()) {
                listener.onSeriesItemAnimationProgress(a.getAnimatedFraction(), s.position);
            }
            invalidate();
        });
        s.animator = animator;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float widest = 0f;
        for (Series s : series) {
            widest = Math.max(widest, s.item.getLineWidth());
        }
        float inset = widest / 2f;
        arcBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        for (Series s : series) {
            if (!s.visible) {
                continue;
            }
            float sweep = totalAngle * (s.position - s.item.getMinValue()) / (s.item.getMaxValue() - s.item.getMinValue());
            paint.setColor(s.item.getColor());
            paint.setStrokeWidth(s.item.getLineWidth());
            canvas.drawArc(arcBounds, rotateAngle, sweep, false, paint);
        }
    }
}
