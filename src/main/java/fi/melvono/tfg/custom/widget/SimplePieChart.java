/*
 * Draws a grey disc centred in the view, and over it a gradient-filled wedge. The wedge covers
 * sweep_perc of a full turn and starts at rotate_degrees. Each setter stores its value and calls
 * invalidate, so changes can be made in any order and show on the next draw. onMeasure takes the
 * full width and a height of at least 120 dp.
 */
package fi.melvono.tfg.custom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

/**
 * A disc with a wedge of sweep x 360 degrees, filled from the start to the end colour and turned
 * by the rotation.
 */
public class SimplePieChart extends View {

    /**
     * Minimum height in dp, turned into pixels in the constructor; at density 2.0 the view is at
     * least 240 px tall.
     */
    private static final int MIN_HEIGHT_DP = 120;
    private int start_color = Color.RED;
    private int end_color = Color.RED;
    /**
     * Fraction of a full circle: 0.25 draws 360 x 0.25 = 90 degrees, and 0 leaves only the grey
     * disc.
     */
    private float sweep_perc = 0;
    /**
     * Start angle for drawArc, where 0 is the 3 o'clock position and angles grow clockwise.
     */
    private int rotate_degrees = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SimplePieChart(Context context) {
        super(context);
        setMinimumHeight((int) (MIN_HEIGHT_DP * context.getResources().getDisplayMetrics().density));
    }

    public void setGraphStartColor(int color) {
        start_color = color;
        invalidate();
    }

    public void setGraphEndColor(int color) {
        end_color = color;
        invalidate();
    }

    public void setGraphSweepPerc(float perc) {
        sweep_perc = perc;
        invalidate();
    }

    public void setGraphRotateDegrees(int degrees) {
        rotate_degrees = degrees;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Height is the exact size the parent demands, raised to the minimum if it is smaller.
        // Under AT_MOST or UNSPECIFIED the height is just the minimum, for example 240 px at
        // density 2.0.
        setMeasuredDimension(width, Math.max(getSuggestedMinimumHeight(),
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // Centres a square in the view: a 400 x 240 view gives size 240, left 80 and top 0.
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        RectF oval = new RectF(left, top, left + size, top + size);
        // The gradient shader from the previous draw must be cleared first, or it would paint the
        // disc in place of the grey colour.
        paint.setShader(null);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(oval, paint);
        // The gradient runs vertically from the top of the square to its bottom; CLAMP repeats the
        // end colours beyond those points.
        paint.setShader(new LinearGradient(left, top, left, top + size, start_color, end_color, Shader.TileMode.CLAMP));
        // With useCenter true the arc is joined to the centre, so it draws a wedge and not a
        // curved band.
        canvas.drawArc(oval, rotate_degrees, 360 * sweep_perc, true, paint);
    }
}
