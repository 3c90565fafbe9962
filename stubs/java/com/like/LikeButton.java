// Stand-in: a small replacement of the Like Button library's view, which is not available here.
package com.like;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** A star toggle: filled gold when liked, a grey outline when not; a tap toggles it. */
public class LikeButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private boolean liked;
    private OnLikeListener listener;

    public LikeButton(Context context) {
        this(context, null);
    }

    /**
     * This stub reads no layout attributes and plays no animation on a tap, unlike the library,
     * which animates the toggle and can set its icon and state from attributes.
     */
    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeJoin(Paint.Join.ROUND);
        setClickable(true);
    }

    /** Changes the state without telling the listener. */
    public void setLiked(Boolean liked) {
        this.liked = liked;
        invalidate();
    }

    public boolean isLiked() {
        return liked;
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        setLiked(!liked);
        if (listener != null) {
            if (liked) {
                listener.liked(this);
            } else {
                listener.unLiked(this);
            }
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float outer = Math.min(getWidth(), getHeight()) * 0.45f;
        star.rewind();
        for (int i = 0; i < 10; i++) {
            float r = i % 2 == 0 ? outer : outer * 0.4f;
            double a = Math.PI * i / 5 - Math.PI / 2;
            float x = getWidth() / 2f + (float) (r * Math.cos(a));
            float y = getHeight() / 2f + (float) (r * Math.sin(a));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
        paint.setStyle(liked ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(outer / 8);
        paint.setColor(liked ? Color.rgb(255, 193, 7) : Color.GRAY);
        canvas.drawPath(star, paint);
    }
}
