/*
 * Stand-in for androidx.appcompat.e.b, the minified rounded-corner helper of Samsung's appcompat
 * (no registry serves it, and public appcompat has no such class). It paints the chosen corners of
 * a view, or of the whole canvas, round: each corner outside a quarter circle is filled with the
 * corner colour (the colour of what lies behind the list).
 * Members: b(Context), b(Context, mutate), h(corners) sets the corners to round, c(corners, color)
 * sets their colour, a(View, Canvas) rounds a view's corners, a(Canvas) the canvas' clip bounds.
 * Corners are flags: 1 top left, 2 top right, 4 bottom left, 8 bottom right.
 */
package androidx.appcompat.e;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class b {
    /** All four corner flags. */
    private static final int ALL = 15;

    /** Corner radius in dp. */
    private static final float RADIUS_DP = 26f;

    private final int mRadius;
    /** The mutate flag of the library: corners get their own paints rather than shared ones. */
    private final boolean mMutate;
    private int mRoundedCorners = ALL;
    private final Paint[] mCornerPaints = new Paint[4];
    private final Rect mBounds = new Rect();
    private final Path mPath = new Path();
    private final RectF mArc = new RectF();

    public b(Context context) {
        this(context, false);
    }

    public b(Context context, boolean mutate) {
        mMutate = mutate;
        mRadius = Math.round(RADIUS_DP * context.getResources().getDisplayMetrics().density);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.TRANSPARENT);
        for (int i = 0; i < 4; i++) {
            mCornerPaints[i] = mutate ? new Paint(paint) : paint;
        }
    }

    /** Sets which corners are drawn round (flags; 0: none). */
    public void h(int corners) {
        if ((corners & ~ALL) != 0) {
            throw new IllegalArgumentException("Use wrong rounded corners to the param, corners = " + corners);
        }
        mRoundedCorners = corners;
    }

    /** Sets the colour painted outside the round of the given corners. */
    public void c(int corners, int color) {
        if ((corners & ~ALL) != 0) {
            throw new IllegalArgumentException("Use wrong rounded corners to the param, corners = " + corners);
        }
        for (int i = 0; i < 4; i++) {
            if ((corners & (1 << i)) != 0) {
                if (!mMutate) {
                    // Shared paints: a colour for some corners gives those corners paints of their own.
                    mCornerPaints[i] = new Paint(mCornerPaints[i]);
                }
                mCornerPaints[i].setColor(color);
            }
        }
    }

    /** Rounds the chosen corners of view, drawn on the canvas of its parent. */
    public void a(View view, Canvas canvas) {
        mBounds.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        drawCorners(canvas);
    }

    /** Rounds the chosen corners of the canvas' clip bounds. */
    public void a(Canvas canvas) {
        canvas.getClipBounds(mBounds);
        drawCorners(canvas);
    }

    private void drawCorners(Canvas canvas) {
        final int r = Math.min(mRadius, Math.min(mBounds.width(), mBounds.height()) / 2);
        if (r <= 0) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            if ((mRoundedCorners & (1 << i)) == 0) {
                continue;
            }
            boolean left = i == 0 || i == 2;
            boolean top = i < 2;
            float x = left ? mBounds.left : mBounds.right;
            float y = top ? mBounds.top : mBounds.bottom;
            float dx = left ? r : -r;
            float dy = top ? r : -r;
            // The square of the corner less the quarter circle inside it.
            mArc.set(Math.min(x, x + 2 * dx), Math.min(y, y + 2 * dy), Math.max(x, x + 2 * dx), Math.max(y, y + 2 * dy));
            // From the point r along the side edge round to the point r along the top/bottom edge.
            float startAngle = left ? 180f : 0f;
            float sweepAngle = left == top ? 90f : -90f;
            mPath.reset();
            mPath.moveTo(x, y);
            mPath.lineTo(x, y + dy);
            mPath.arcTo(mArc, startAngle, sweepAngle, false);
            mPath.close();
            canvas.drawPath(mPath, mCornerPaints[i]);
        }
    }
}
