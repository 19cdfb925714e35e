/*
 * Draws a semicircular gauge made of several layers: a thin white outline arc, a dashed track arc,
 * and a yellow-to-red portion of that track sized by the percent value. It also draws an optional
 * blue or red alarm arc under the track, an inner dotted scale with five numeric labels, and a
 * centred value with its unit text. Styled attributes set the initial geometry and colours,
 * onSizeChanged recomputes centre and radius from the real size, and onDraw builds every paint
 * again on each frame. The setters only store fields and post invalidate through the view's
 * Handler.
 */
package org.syridor.dx2e_programmer.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.text.ParseException;

import org.syridor.dx2e_programmer.R;

public class TelemetryProgress extends View {

    private final static String TAG = "TelemetryProgress";
    /**
     * Horizontal centre, also used as the vertical centre by the gradients and labels, so the
     * gauge's circle is placed as if it fits the width from the top edge.
     */
    private float circleCenterPointX;
    private float viewHeight;

    private float arcLoadingStrokeWidth;
    private float arcLoadingDashLength;
    private float arcLoadingDistanceBetweenDashes;

    private int arcLoadingColor;

    private float arcLoadingStartAngle;

    /**
     * The sweep is percent times 3.6 degrees, so 50 fills the whole 180-degree arc.
     */
    private float percent;
    private float maxValue;


    private float strokeWidth;
    private float roadRadius;

    private float innerCircleStrokeWidth;

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    private float textSize;

    private float scaleFontSize;
    private float centerFontSize;

    private Paint mPaintTextRect;

    private Paint mPaintTextScale;


    /**
     * Bound to the looper of the thread that constructs the view, so posted invalidates run on
     * that thread.
     */
    public Handler uiThread = new Handler();

    private String unitText;

    private boolean alarmFlag;
    /**
     * Blink phase added to a base alpha of 150, stepped by 20 on each redraw while isBlinked is
     * true.
     */
    private int alarmFlash;
    /**
     * -1 draws no alarm arc; only 0 (blue) and 1 (red) draw one.
     */
    private int alarmType = -1;

    Typeface chaplinMedium;
    /**
     * Number shown in the centre, already truncated to int by setProgress.
     */
    private int textValue;

    private boolean isBlinked = true;

    public TelemetryProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        chaplinMedium = Typeface.createFromAsset(context.getAssets(), "fonts/ChoplinMedium.otf");
        initializeAttributes(context, attrs);
    }

    public void setBlinked(boolean isBlinked){
        // Restarts the blink phase at 20, so the alarm alpha starts from 170.
        alarmFlash = 20;
        this.isBlinked = isBlinked;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewHeight = h;
        // Integer division: an odd width such as 301 gives a centre of 150.
        circleCenterPointX = w / 2;
        // Keeps the stroke inside the view: width 300 and stroke 20 give centre 150 and radius 150
        // - 10 - 3 = 137.
        roadRadius = circleCenterPointX - (strokeWidth / 2) - 3f;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A new paint each frame; both helpers change it, and the outline circle goes first so the
        // arcs drawn later cover it.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        drawRoadInnerCircle(paint, canvas);
        drawArcLoading(paint, canvas);
    }


    private void initializeAttributes(Context context, AttributeSet attrs) {
        // Values are read by index in the TelemetryProgressWidget styleable, and the second
        // argument is the default when the attribute is unset. Centre and radius read here are
        // replaced by onSizeChanged once the view has a size.
        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.TelemetryProgressWidget);
        circleCenterPointX = attrArray.getFloat(6, 54f);
        strokeWidth = attrArray.getFloat(19, 20f);
        roadRadius = attrArray.getFloat(17, 42f);

        innerCircleStrokeWidth = attrArray.getFloat(9, 1f);

        arcLoadingColor = attrArray.getColor(0, Color.parseColor("#f5d600"));
        arcLoadingStrokeWidth = attrArray.getFloat(4, 50f);
        arcLoadingDashLength = attrArray.getFloat(1, 10f);

        arcLoadingDistanceBetweenDashes = attrArray.getFloat(2, 2f);
        arcLoadingStartAngle = attrArray.getFloat(3, 180f);

        percent = attrArray.getFloat(14, 5f);

        // Stays null when the attribute is missing, until setProgress supplies a unit.
        unitText = attrArray.getString(24);
        maxValue = attrArray.getFloat(10, 100f);

        textSize = attrArray.getFloat(23, 20f);
        centerFontSize = attrArray.getFloat(5, 40f);
        scaleFontSize = attrArray.getFloat(18, 30f);
        // Returns the array to the framework; no reads may follow this call.
        attrArray.recycle();
    }


    private void drawRoadInnerCircle(Paint paint, Canvas canvas) {
        paint.setDither(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);


        paint.setStrokeWidth(innerCircleStrokeWidth);


        // Inset a tenth of the centre inside the track radius. Because bottom equals 2 * centre -
        // left, the square stays centred on (centre, centre): centre 150 and radius 137 give a
        // span of 28 to 272.
        final float left = circleCenterPointX - roadRadius + (circleCenterPointX / 10f);
        final float right = circleCenterPointX - (left / 2);
        final float top = left;
        final float bottom = right * 2;


        // Sweeps 180 degrees clockwise from the start angle; with the default start of 180 this is
        // the upper half.
        canvas.drawArc(new RectF(left, top, bottom, bottom), arcLoadingStartAngle, 180f, false, paint);

    }


    private void drawArcLoading(Paint paint, Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(arcLoadingColor);

        paint.setStrokeWidth(arcLoadingStrokeWidth);
        // Sizes the dash so that one dash plus one gap is a twentieth of the half circumference,
        // giving 20 segments on the arc: radius 137 gives 430.18 / 20 - 2 ≈ 19.5 px.
        arcLoadingDashLength = ((3.14f * roadRadius) / 20) - arcLoadingDistanceBetweenDashes;


        paint.setPathEffect(new DashPathEffect(new float[]{arcLoadingDashLength, arcLoadingDistanceBetweenDashes}, 0));



        // Square of side 2 * radius centred on (centre, centre), so the arc follows roadRadius.
        final float left = circleCenterPointX - roadRadius;
        final float right = circleCenterPointX - (left / 2);
        final float top = left;
        final float bottom = right * 2;

        RectF rectF1 = new RectF(left, top, bottom, bottom);


        // The alarm arc is drawn before the dashed track and the progress arc, which then paint
        // over it.
        if((alarmType == 0)||(alarmType ==1)) {
            Paint paint1 = new Paint();

            if (alarmType == 0)
                paint1.setColor(Color.BLUE);
            else
                paint1.setColor(Color.RED);


            // Fade the alarm arc out and back in while blinking
            if (alarmFlag) {
                if (isBlinked) {
                    alarmFlash -= 20;
                }
                // Counts down while the flag is set and turns it off once the phase goes below 0,
                // then counts up and turns it on above 150. Starting from 20, the phase rises 40,
                // 60 … 160 and then falls to -20. It freezes when isBlinked is false.
                alarmFlag = alarmFlash >= 0;
            } else {
                if (isBlinked) {
                    alarmFlash += 20;
                }
                alarmFlag = alarmFlash > 150;
            }

            paint1.setAlpha(alarmFlash + 150);

            canvas.drawArc(rectF1, arcLoadingStartAngle, 180f, false, paint1);
        }

        canvas.drawArc(rectF1, arcLoadingStartAngle, 180f, false, paint);

        // 3.6 degrees per percent: a value of 25 gives 90 degrees.
        final float angle = percent * 360f * 0.01f;

        // Gradient positions are fractions of a full turn from the 0-degree axis, so yellow sits
        // at 180 degrees and red at 360, matching the default half arc.
        paint.setShader(new SweepGradient(circleCenterPointX, circleCenterPointX, new int[]{Color.YELLOW, Color.RED}, new float[]{0.5f, 1f}));
        canvas.drawArc(rectF1, arcLoadingStartAngle, angle, false, paint);


        // Dotted scale arc inside the progress arc

        paint.setShader(new SweepGradient(circleCenterPointX, circleCenterPointX, new int[]{Color.DKGRAY, Color.DKGRAY}, new float[]{0.5f, 1f}));
        mPaintTextScale = new Paint();
        mPaintTextScale.setColor(Color.WHITE);
        mPaintTextScale.setStyle(Paint.Style.STROKE);

        // The same twenty-step spacing as the track, measured on the inset radius, with 2 px
        // dashes as tick marks.
        arcLoadingDashLength = (3.14f * ((roadRadius - (circleCenterPointX / 8f)) - 1f)) / 20 - arcLoadingDistanceBetweenDashes;

        mPaintTextScale.setPathEffect(new DashPathEffect(new float[]{2, arcLoadingDashLength}, 0));

        // The dotted scale is two fifths as thick as the track.
        mPaintTextScale.setStrokeWidth((arcLoadingStrokeWidth / 5) * 2);
        // Inset an eighth of the centre; the square stays centred on (centre, centre) by the same
        // bottom = 2 * centre - left rule.
        final float leftArc2 = left + (circleCenterPointX / 8f);
        final float rightArc2 = circleCenterPointX - (leftArc2 / 2);
        final float topArc2 = leftArc2;
        final float bottomArc2 = rightArc2 * 2;

        RectF rectDotted = new RectF(leftArc2, topArc2, bottomArc2, bottomArc2);

        canvas.drawArc(rectDotted, arcLoadingStartAngle, 180f, false, mPaintTextScale);


        Paint borderline = new Paint();
        borderline.setStyle(Paint.Style.FILL);
        borderline.setTextSize(getWidth() * 5 / 100);
        borderline.setColor(Color.WHITE);

        String currentScaleValueText;

        for (int i = 0; i < 5; i++) {


            // 45 degrees per label, so labels sit 0, 45, 90, 135 and 180 degrees past the start
            // angle.
            final float angleText = 12.5f * i * 360f * 0.01f;
            // Labels lie on a circle of two thirds the track radius around (centre, centre).
            final double tempBorderScaleX = Math.cos(Math.toRadians(arcLoadingStartAngle + angleText)) * 2.0 * roadRadius / 3.0;

            final float scaleBorderX = (float) (tempBorderScaleX + circleCenterPointX);

            final float scaleBorderY = (float) (Math.sin(Math.toRadians(arcLoadingStartAngle + angleText)) * 2.0 * roadRadius / 3.0 + circleCenterPointX);

            // Quarter steps of maxValue: 100 gives 0, 25, 50, 75, 100, and 4000 gives 0, 1K, 2K,
            // 3K, 4K.
            currentScaleValueText = parseMaxValue((maxValue / 4) * i);

            borderline.setTypeface(chaplinMedium);
            // Shifts each label left 5 px per character so it sits roughly centred on its point.
            canvas.drawText("" + currentScaleValueText, scaleBorderX - (currentScaleValueText.length() * 5), scaleBorderY, borderline);
        }

        mPaintTextRect = new Paint();
        mPaintTextRect.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintTextRect.setColor(Color.WHITE);

        mPaintTextRect.setTextSize(getWidth() * 6 / 100);
        mPaintTextRect.setTextAlign(Paint.Align.CENTER);
        borderline.setTypeface(chaplinMedium);

        // Text box one sixth of the width wide, centred horizontally, between 80% and 90% of the
        // height.
        final float leftText = (getWidth() / 2) - (getWidth() / 12);
        final float topText = (viewHeight * 8) / 10f;
        final float rightText = (getWidth() / 2) + (getWidth() / 12);
        final float bottomText = (viewHeight * 9) / 10f;

        RectF textRect = new RectF(leftText, topText, rightText, bottomText);

        // The unit line is drawn 15 px below the box centre.
        canvas.drawText(unitText, textRect.centerX(), textRect.centerY() + 15f, mPaintTextRect);

        mPaintTextRect.setTypeface(chaplinMedium);
        mPaintTextRect.setTextSize((getWidth() * 12) / 100);
        // The value is drawn above the box, raised by 0.3 times centerFontSize (12 px with the
        // default 40).
        canvas.drawText("" + textValue, textRect.centerX(), (float) (textRect.top - (centerFontSize * 0.01 * 30)), mPaintTextRect);

        // A white strip one 45th of the height tall along the bottom edge; on API 24 and above it
        // starts 2 px lower.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            canvas.drawRect(new RectF(0, viewHeight - (viewHeight / 45) + 2f, getWidth(), viewHeight), borderline);
        } else {
            canvas.drawRect(new RectF(0, viewHeight - (viewHeight / 45), getWidth(), viewHeight), borderline);
        }
    }


    /**
     * Below 1000 the fraction is dropped. From 1000 up the value is shown in thousands with at
     * most one decimal digit, truncated rather than rounded: 2500 gives 2.5K, 1250 gives 1.2K, and
     * 3000 splits to a zero fraction and gives 3K.
     */
    private String parseMaxValue(float maxValue) {
        int[] temp = {0, 0};

        if (maxValue >= 1000) {
            String value = String.valueOf(maxValue / 1000f);
            String[] arrOfStr = value.split("\\.");

            temp[0] = Integer.parseInt(arrOfStr[0]);
            temp[1] = Integer.parseInt(arrOfStr[1]);

            if (temp[1] > 0) {
                return temp[0] + "." + arrOfStr[1].substring(0, 1) + "K";
            }
            return temp[0] + "K";
        }
        return String.valueOf((int) maxValue);
    }

    /**
     * Formats d to two decimals and parses the text back; if parsing fails, the input is returned
     * unchanged.
     */
    private double roundOff(double d) {
        DecimalFormat twoDForm = new DecimalFormat("0.00");
        String numberAsString = twoDForm.format(d);
        Number number = null;
        try {
            number = twoDForm.parse(numberAsString);
        } catch (ParseException e) {
            e.printStackTrace();
            return d;
        }

        return (Double) number;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Sets the track and progress stroke to half the given width, then redraws.
     */
    public void setStrokeWidth(float width) {
        this.arcLoadingStrokeWidth = width / 2;
        invalidate();
    }


    /**
     * Stores the value and redraws through the handler instead of calling invalidate directly.
     */
    public void changePercentage(int percentage) {
        percent = percentage;
        uiThread.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    /**
     * Updates every displayed value at once: value is truncated toward zero for display, and alarm
     * chooses the alarm arc colour.
     */
    public void setProgress(int percentage, float value, String unit, int alarm) {

        alarmType = alarm;
        textValue = (int)value;
        percent = percentage;
        unitText = unit;

        uiThread.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });

    }

    public float getProgress() {
        return percent;
    }

    public void setAlarmType(int alarm) {
        alarmType = alarm;
        uiThread.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

}
