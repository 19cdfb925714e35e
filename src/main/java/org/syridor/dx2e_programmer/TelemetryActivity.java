/*
 * Shows two SpeedometerGauge views, one in mph with a range of 100 and one in "rpm x 1000" with a
 * range of 10, plus a large text view in a digital font. One settings dialog is built once in
 * onCreate and shared by both gauges. Tapping a gauge records which gauge was chosen in
 * gaugeSelected, fills the dialog hints with that gauge's current maximum and units, and shows the
 * dialog. The done button reads the entered range and unit and rebuilds only the recorded gauge
 * through prepareGauge.
 */
package org.syridor.dx2e_programmer;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.syridor.dx2e_programmer.controls.gauge.SpeedometerGauge;

public class TelemetryActivity extends Activity {
    private SpeedometerGauge speedometer;
    private SpeedometerGauge rpmmeter;
    /**
     * These two values identify the gauges; gaugeSelected holds one of them, and -1 until a gauge
     * has been tapped.
     */
    private int speedometerGauge = 0;
    private int rpmmeterGauge = 1;
    private int gaugeSelected=-1;
    int range =100;
    String unit = "rpm";

    Dialog temp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telemetry);

        View view = findViewById(R.id.activity_telemetry);
        speedometer = view.findViewById(R.id.speedometerGauge);
        rpmmeter = view.findViewById(R.id.rpmmeter);
        prepareGauge(speedometer, 100, "mph");
        prepareGauge(rpmmeter, 10, "rpm x 1000");
        prepareTextBox(view);


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = 600;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        temp = new Dialog(this);

        final LayoutInflater inflater = (LayoutInflater) this.
                getSystemService(LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.guage_settings,(ViewGroup)findViewById(R.id.root_view));
        temp.setContentView(layout,lp);

        final EditText gaugeRange = temp.findViewById(R.id.guageRange);
        final EditText gaugeUnit = temp.findViewById(R.id.guageUnit);
        Button done = temp.findViewById(R.id.guageDonebutton);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the range is empty or not a whole number, parseInt throws before unit is
                // assigned. The exception is swallowed, so neither gauge changes, and the dialog
                // is still dismissed.
                try {
                    range = Integer.parseInt(gaugeRange.getText().toString());
                    unit = gaugeUnit.getText().toString();

                    if (gaugeSelected == rpmmeterGauge) {
                        prepareGauge(rpmmeter, range, unit);
                    } else if (gaugeSelected == speedometerGauge) {
                        prepareGauge(speedometer, range, unit);
                    }
                } catch (Exception ex) {
                }
                temp.dismiss();
            }
        });

        speedometer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hints show the gauge's current settings, so leaving a field empty is visibly
                // different from keeping the old value, although an empty range fails the parse.
                gaugeSelected = speedometerGauge;
                gaugeRange.setHint(""+speedometer.getMaxSpeed());
                gaugeUnit.setHint(speedometer.getUnitsText());
                temp.show();
            }
        });

        rpmmeter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gaugeSelected = rpmmeterGauge;
                gaugeRange.setHint(""+rpmmeter.getMaxSpeed());
                gaugeUnit.setHint(rpmmeter.getUnitsText());
                temp.show();

            }
        });
    }

    /**
     * Sets the units text, integer labels, maximum, tick steps and three coloured bands on a
     * gauge. The bands and the major tick step come from integer division of the range. For 100:
     * green 0–33, yellow 33–50, orange 50–100, with a major tick every 10. For 10: bands at 3 and
     * 5, with a major tick every 1.
     */
    void prepareGauge(SpeedometerGauge gauge, final int gaugeRange, String gaugeUnit)
    {
        int range1, range2, majorTic;
        range1 = gaugeRange/3;
        range2 = gaugeRange/2;
        majorTic = gaugeRange/10;
        // Add label converter
        gauge.setUnitsText(gaugeUnit);
        gauge.setLabelConverter(new SpeedometerGauge.LabelConverter() {
            @Override
            public String getLabelFor(double progress, double maxProgress) {
                // Tick labels are the progress value rounded to the nearest whole number, so
                // fractional steps print as integers.
                return String.valueOf((int) Math.round(progress));
            }
        })
        ;
        // configure value range and ticks
        gauge.setMaxSpeed(gaugeRange);
        gauge.setMajorTickStep(majorTic);
        gauge.setMinorTicks(3);

        // Configure value range colors
        gauge.addColoredRange(0, range1, Color.GREEN);
        gauge.addColoredRange(range1, range2, Color.YELLOW);
        gauge.addColoredRange(range2, gaugeRange, Color.rgb(255,140,0));
    }
    void prepareTextBox(View view)
    {
        // Loads the digital-style font from the app assets and applies it at size 128 to the
        // top-speed readout.
        Typeface alarmClock =  Typeface.createFromAsset(getAssets(),"fonts/digitalmedium.ttf");
        TextView txt13 = view.findViewById(R.id.txtTopSpeed);
        txt13.setTypeface(alarmClock);
        txt13.setTextSize(128);
    }
}
