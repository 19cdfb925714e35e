/*
 * Draws a horizontal slider on a Canvas, with a minus region at the left end and a plus region at
 * the right, and reports touches to listeners. Layout attributes set the size unit, range and
 * starting value. Each onDraw works out the track ends aMin and aMax and percent (pixels per step)
 * from the view width and height. It then draws the track, the filled part and the thumb at aMin +
 * aFloat. Drags move aFloat and compute progress, while setProgress and setLinkedProgress turn
 * progress back into aFloat using the percent from the last draw. Before the first draw percent is
 * 0, so those setters leave the thumb at the start.
 */
package org.syridor.dx2e_programmer.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.syridor.dx2e_programmer.R;

/**
 * aFloat holds the thumb offset in pixels from aMin, and progress holds the value in slider units.
 * The two are linked by percent: aFloat is about (progress - minValue) * percent.
 */
public class CustomSeekBarDefault extends View {

    public Path mPath;
    public Paint mPaintBG, mPaintText, mPaintBG2, mPaintProgress;

    public int symbol;
    public float height;
    public boolean isDegree;

    /*
     * default value of each fields/attributes
     * */
    public float minValue;
    public float maxValue;
    public float progress;
    /**
     * Holds the number of steps across the track: maxValue - minValue, times ten in float mode so
     * that each step is 0.1. For example, min 0 and max 100 give 100 steps, or 1000 in float mode.
     */
    public float numSegments = 50;
    public boolean isFloat = false;

    private View view;
    private static final String TAG = "CustomSeekBarDefault";


    //ensures completedOndraw is only called once, after the first draw
    boolean isOndrawCompleted = true;

    /**
     * Reads no attributes, so height, minValue, maxValue and progress keep their Java defaults
     * until setters are called.
     */
    public CustomSeekBarDefault(Context context) {
        super(context);
    }

    public CustomSeekBarDefault(Context context, AttributeSet attrs) {
        super(context, attrs);


        initializeAttributes(context, attrs);
    }

    public OnTouchSeek touchSeek;

    /**
     * The view given here, not necessarily this slider, is the one passed back to actionDown,
     * actionAdd and actionSubtract.
     */
    public void setSeekListener(OnTouchSeek touchSeek, View view, GetSlideValueListener getSlideValueListener) {
        this.view = view;
        this.touchSeek = touchSeek;
        this.getSlideValueListener = getSlideValueListener;
    }

    public void setTouchListener(OnTouchSeek touchSeek) {
        this.touchSeek = touchSeek;
    }

    public CustomSeekBarDefault(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
    }

    /*
     * initialize user views from layout attributes
     * */
    private void initializeAttributes(Context context, AttributeSet attrs) {
        // Each read takes an index into the CustomSeekBarWidget styleable array and a default that
        // is used when the attribute is absent. For example, index 2 fills height and falls back
        // to 50.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomSeekBarWidget);

        height = array.getFloat(2, 50);
        minValue = array.getFloat(5, 0);
        maxValue = array.getFloat(4, 100);
        symbol = array.getInteger(6, 176);
        isDegree = array.getBoolean(0, false);
        progress = array.getFloat(3, 1);
        isFloat = array.getBoolean(1, false);

        // Here progress is only raised to minValue; it is not capped at maxValue.
        progress = progress < minValue ? minValue : progress;
        numSegments = maxValue - minValue;
        if (isFloat) {
            numSegments = numSegments * 10;
        }

        array.recycle();
    }

    public float negativeX;
    public float positiveX;

    public float aMin;
    public float aMax;

    public float aFloat;

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        mPaintBG = new Paint();
        mPaintBG.setAntiAlias(true);
        mPaintBG.setStyle(Paint.Style.FILL);
        mPaintBG.setColor(Color.GRAY);
        // Touches with x below negativeX count as the minus button. With height 50 the boundary is
        // 70px. The positiveX value set here is replaced further down, once the width is known.
        negativeX = height / 5 * 7;
        positiveX = height / 10;


//        operation works for slide
        numSegments = maxValue - minValue;

        if (isFloat) {
            numSegments = numSegments * 10;
        }


        // The track runs from 9/5 of height in from each edge. With height 50 and width 500: aMin
        // = 90 and aMax = 410. A range of 0 to 100 then gives percent = 320 / 100 = 3.2 px per
        // step.
        aMin = height / 5 * 9;
        aMax = getWidth() - ((height / 5) * 9);


        percent = (aMax - aMin) / (numSegments);

        mPaintText = new Paint();
        mPaintText.setAntiAlias(true);
        mPaintText.setStyle(Paint.Style.FILL);
        mPaintText.setColor(Color.DKGRAY);
        mPaintText.setTextSize(14 * getWidth() / 100);
        canvas.drawText("-", getWidth() / 25, 3 * getHeight() / 4 + (13 * height / 100), mPaintText);


        mPaintText.setTextAlign(Paint.Align.CENTER);
        mPaintText.setTextSize(9 * getWidth() / 100);

        // positiveX is moved to the x of the drawn "+" label, and the touch test uses positiveX -
        // 5 as the plus boundary.
        positiveX = getWidth() - ((height / 10) * 14) + (getWidth() / 25);
        canvas.drawText("+", getWidth() - ((height / 10) * 14) + (getWidth() / 25), 3 * getHeight() / 4 + (2 * height / 100), mPaintText);

        mPaintBG2 = new Paint();
        mPaintBG2.setAntiAlias(true);
        mPaintBG2.setStyle(Paint.Style.FILL);
        mPaintBG2.setColor(Color.DKGRAY);
        canvas.drawRoundRect(new RectF(((height / 5) * 7), (height / 10), getWidth() - (height / 10) * 14, (height / 10) * 9), ((height / 5) * 2) + 2, ((height / 5) * 2) + 2, mPaintBG2);


        mPaintBG2.setStyle(Paint.Style.FILL);
        // Draws the full track from aMin to aMax in dark grey, then overlays it in black.
        canvas.drawRoundRect(new RectF(((height / 5) * 9), ((height / 10) * 4) + 3, getWidth() - ((height / 5) * 9), ((height / 10) * 6) - 4), 0, 0, mPaintBG2);

        mPaintBG2.setColor(Color.BLACK);
        canvas.drawRoundRect(new RectF(((height / 5) * 9), ((height / 10) * 4) + 3, getWidth() - ((height / 5) * 9), ((height / 5) * 3) - 4), 0, 0, mPaintBG2);

        mPaintProgress = new Paint();
        mPaintProgress.setAntiAlias(true);
        mPaintProgress.setStyle(Paint.Style.FILL);
        mPaintProgress.setColor(Color.DKGRAY);

        //use this when required to use multiple color
        int colors[] = {Color.YELLOW, Color.RED};
        SweepGradient sweepGradient = new SweepGradient(height / 5 * 9, getWidth() - height / 5 * 9, colors, new float[]{0.5f, 1});
        mPaintProgress.setShader(sweepGradient);

        // On API 21 and above, the filled bar's bottom edge sits 2px higher than on older
        // versions.
        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        if (SDK_INT >= 21) {
            canvas.drawRoundRect(new RectF(((height / 5) * 9), ((height / 10) * 4) + 4, aMin + aFloat, ((height / 5) * 3) - 4), 0, 0, mPaintProgress);
        } else {
            canvas.drawRoundRect(new RectF(((height / 5) * 9), ((height / 10) * 4) + 4, aMin + aFloat, ((height / 5) * 3) - 2), 0, 0, mPaintProgress);

        }


        //draw round circle start/
        mPaintBG2.setColor(Color.parseColor("#C7C9CB"));
        // Draws three concentric circles at the thumb position. With height 50 the centre y is 25
        // and the radii are 19, 6.5 and 4, giving grey, then red, then grey.
        canvas.drawCircle(aMin + aFloat, ((height / 10) * 4) + (10 * height / 100), ((height / 5) * 2) - ((2 * height / 100)), mPaintBG2);
        mPaintBG2.setColor(Color.parseColor("#E9362F"));
        canvas.drawCircle(aMin + aFloat, ((height / 10) * 4) + (10 * height / 100), ((height / 5) * 2) - (25 * height / 100) - ((2 * height / 100)), mPaintBG2);
        mPaintBG2.setColor(Color.parseColor("#C7C9CB"));
        canvas.drawCircle(aMin + aFloat, ((height / 10) * 4) + (10 * height / 100), ((height / 5) * 2) - (30 * height / 100) - ((2 * height / 100)), mPaintBG2);
        //draw round circle end//


        if (isOndrawCompleted) {
            if (touchSeek != null) {
                isOndrawCompleted = false;
                touchSeek.completedOndraw();
            }
        }


    }


    /**
     * move_Count counts MOVE events since the last DOWN, so the first move of each gesture is
     * ignored.
     */
    private int move_Count;
    public float percent;

    /**
     * Set to false when a gesture starts on the minus or plus region, so dragging from there never
     * moves the thumb.
     */
    private boolean isMove = true;

    public enum Direction {
        NORTH,
        SOUTH,
        EAST,
        WEST
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so the view keeps receiving the rest of each gesture.
        float x = 0;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                move_Count = 0;

                x = event.getX();
                // Both button regions still call actionDown after actionSubtract or actionAdd.
                if (x < negativeX) {
                    if (touchSeek != null) {
                        touchSeek.actionSubtract(view);
                    }
                    isMove = false;
                } else if (x > positiveX - 5) {
                    if (touchSeek != null) {
                        touchSeek.actionAdd(view);
                    }

                    isMove = false;
                } else {

                    isMove = true;
                }
                if (touchSeek != null) {

                    touchSeek.actionDown(view);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                move_Count += 1;
                x = event.getX();


                // Holds the pixel distance between the touch and the thumb. A drag is only
                // followed within 100px of the thumb, so touching far along the track does not
                // make the thumb jump.
                int check = (int) (x - (aMin + aFloat));

                if (check < 0) {
                    check = check * -1;
                }


                if (x >= (aMin - 10) || aMax + percent + 10 >= x) {
                    if (move_Count > 1) {

                        if (isMove && check < 100) {


                            // Clamps the touch to the track: below aMin it snaps to the start,
                            // past aMax to the end.
                            if (x <= aMin) {
                                x = aMin;
                            }
                            if (x >= aMax) {
                                x = aMax;
                            }

                            // progress comes from the unsnapped offset, and only then is aFloat
                            // snapped down to a whole step. With aMin 90, percent 3.2, min 0 and x
                            // = 100: aFloat = 10, progress = 3.125, and aFloat snaps to 9.6.
                            aFloat = (x - aMin);
                            progress = ((aFloat / percent) + minValue);
                            if (isFloat == true) {
                                aFloat = ((int) (aFloat / (percent))) * (percent);
                            } else {
                                aFloat = ((int) (aFloat / (percent))) * (percent);
                            }

                            if (touchSeek != null) {
                                touchSeek.actionMove();
                            }
                            if (getSlideValueListener != null) {
                                // Reports the unsnapped progress, which can be fractional even
                                // when float mode is off.
                                getSlideValueListener.OnGetValue(progress);
                            }


                        }

                    }

                }
                break;
            // UP and CANCEL both end the gesture with actionUp.
            case MotionEvent.ACTION_UP:
                if (touchSeek != null) {
                    touchSeek.actionUp();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (touchSeek != null) {
                    touchSeek.actionUp();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private boolean isLinked;
    private float minLinkedTravelLimit;
    private float maxLinkedTravelLimit;

    /**
     * When linked, checks the integer part of the current progress against the linked limits. When
     * not linked it returns true.
     */
    private boolean isUnderLimit(float value) {


        if (isLinked) {
            if ((int) progress >= (int) minLinkedTravelLimit && (int) progress <= (int) maxLinkedTravelLimit) {
                return true;
            }
        } else {
            return true;
        }


        return false;
    }

    /**
     * Stores the limits that isUnderLimit compares against.
     */
    public void setMinMaxLinked(boolean isLinked, float minLinkedTravelLimit, float maxLinkedTravelLimit) {
        this.isLinked = isLinked;
        this.minLinkedTravelLimit = minLinkedTravelLimit;
        this.maxLinkedTravelLimit = maxLinkedTravelLimit;
    }

    private GetSlideValueListener getSlideValueListener;
    /**
     * Created on the constructing thread, so posted work runs on that thread's looper.
     */
    public Handler uiThread = new Handler();

    /**
     * A value outside minValue to maxValue is ignored and the old progress kept. Only progress
     * changes; aFloat, which positions the thumb, is left as is. The redraw is posted to uiThread.
     */
    public void changePercentage(float percentage) {


        this.progress = percentage < minValue || percentage > maxValue ? progress : percentage;
        uiThread.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });


    }
    /**
     * Sets the minimum and maximum values
     *
     * @param min Minimum value of the slider
     * @param max Maximum value of the slider
     */
    public void setMinMax(float min, float max) {
        // Does not redraw. numSegments and percent follow the new range at the next onDraw.
        this.minValue = min;
        this.maxValue = max;
    }

    public float getMinValue() {
        return minValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Sets the current value in the slider
     *
     * @param progress Current progress value
     */
    public void setProgress(float progress) {
        // Clamps only from below. With min 0, percent 3.2 and progress 25, aFloat becomes 80, so
        // the thumb is drawn 80px past aMin.
        this.progress = progress < minValue ? minValue : progress;
        aFloat = (this.progress - minValue) * percent;
        invalidate();
    }

    public boolean isFloat() {
        return isFloat;
    }

    /**
     * Enables or disables the floating mode i.e the slider will changeby 0.1
     * as oppose to 1 if the value of this is set to true
     *
     * @param aFloat true to enable the floating mode
     */
    public void setFloat(boolean aFloat) {
        // The next draw multiplies numSegments by ten, which makes percent ten times smaller.
        // aFloat is not rescaled here.
        isFloat = aFloat;
        invalidate();
    }

    /**
     * passing the current progress value to view
     *
     * @param progress
     */
    public void setLinkedProgress(float progress) {

        // Bounds are compared on integer parts, so with min 0 a value of -0.5 passes as 0 and is
        // then clamped to minValue, and one a fraction above maxValue is clamped to maxValue.
        if ((int) progress >= (int) minValue && (int) progress <= (int) maxValue) {
            // Math.min caps the value at maxValue after the integer-part range check has passed.
            this.progress = progress < minValue ? minValue : Math.min(progress, maxValue);
            aFloat = (this.progress - minValue) * percent;
            invalidate();
        }

    }

    /**
     * These callbacks are invoked from onTouchEvent, or from onDraw in the case of
     * completedOndraw.
     */
    public interface OnTouchSeek {
        void getPercent(View view, int percent);

        void actionMove();

        void actionDown(View view);

        void actionUp();

        void completedOndraw();

        void actionAdd(View view);

        void actionSubtract(View view);

    }

    public float getHeightCanvas() {
        return height;
    }

    /**
     * height is the unit behind every size and position in onDraw, so changing it rescales the
     * whole slider.
     */
    public void setHeightCanvas(float height) {
        this.height = height;
        invalidate();
    }

    //to get the slider value at that particular position
    public interface GetSlideValueListener {

        /**
         * Receives progress as computed during a drag, before any snapping to a step.
         */
        void OnGetValue(float value);

    }
}
