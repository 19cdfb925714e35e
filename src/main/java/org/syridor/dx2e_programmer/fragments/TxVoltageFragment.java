/*
 * Edits the telemetry settings of one sensor in the shared in-memory model: whether it is
 * displayed, whether its alarm is on, its maximum range, its low and high alarms, and for the
 * speed and RPM tabs the rollout or pole count. onCreate uses the index argument and the model's
 * unit setting to pick the range settings and unit text. onCreateView sizes the seek bars and
 * loads them from the model, where bar progress is the stored value times ten (pole count
 * unscaled). Slides and plus/minus taps call a save method that shows the value and stores it in
 * slider_value and tel_slider; actionUp then writes it to the model through saveSlider. The
 * checkboxes and the reset button write their flags straight into the model and clear this index
 * in MainActivity's tap-alarm arrays.
 */
package org.syridor.dx2e_programmer.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.syridor.dx2e_programmer.Dx2e_Programmer;
import org.syridor.dx2e_programmer.MainActivity;
import org.syridor.dx2e_programmer.R;
import org.syridor.dx2e_programmer.UI.CustomTeleSeekBarDefault;
import org.syridor.dx2e_programmer.customodel.TelemetryRangeModel;
import org.syridor.dx2e_programmer.customodel.TelemetrySettingsModel;
import org.syridor.dx2e_programmer.dx2eutils.Log;
import org.syridor.dx2e_programmer.dx2eutils.TelemetrySettingsEnum;
import org.syridor.dx2e_programmer.dx2eutils.TelemetryTabs;
import org.syridor.dx2e_programmer.models.inMemoryModel.InMemoryModel;
import org.syridor.dx2e_programmer.models.inMemoryModel.TelemetrySensor;

/**
 * Implements OnTouchSeek so each CustomTeleSeekBarDefault can report touch, plus/minus, percent
 * and draw-complete events back to this fragment.
 */
public class TxVoltageFragment extends Fragment implements
        CustomTeleSeekBarDefault.OnTouchSeek {
    private static final String TAG = "TxVoltageFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * The host activity, set in onAttach and cleared in onDetach; the touch callbacks check it for
     * null because they may run while it is detached.
     */
    private OnTxVoltageListener mListener;
    private CheckBox checkbox_displayed, checkbox_alarm;
    private TextView txt_pollcount, txt_rollout, txt_alarm_high, txt_alarm_low,
            txt_max_range;
    private CustomTeleSeekBarDefault seek_pollcount, seek_rollout, seek_alarm_high,
            seek_alarm_low, seek_max_range;

    /**
     * Position of this fragment's sensor in model.telemetrySensors; it also picks the tab in
     * onCreate (0 pack volts, 1 RX volts, 2 speed, 3 RPM, 4 temperature, 5 current).
     */
    private int telemetry_Index=0;
    /**
     * @param param1
     *            Parameter 1.
     * @param param2
     *            Telemetry index.
     * @return A new instance of fragment TxVoltageFragment.
     */
    public static TxVoltageFragment newInstance(String param1, int param2) {
        // The telemetry index goes in under ARG_PARAM2 because both onCreate and
        // setUserVisibleHint read it from there.
        TxVoltageFragment fragment = new TxVoltageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putInt(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Ranges and reset values for the sensor this fragment edits. All of its values are in
     * seek-bar progress units, which are ten times the model value.
     */
    private TelemetrySettingsModel settingsModel;

    /**
     * Kept apart from settingsModel because pole-count limits and the pole-count reset always come
     * from the tachometer settings.
     */
    private TelemetrySettingsModel rpmSettingsModel;

    /**
     * Kept apart from settingsModel because rollout limits and the rollout reset always come from
     * the speedometer settings, in imperial or metric form chosen in onCreate.
     */
    private TelemetrySettingsModel speedoSettingsModel;

    /**
     * Decides how values are formatted: one decimal for the two voltage tabs, thousands of RPM for
     * RPM, whole numbers for the rest. It stays null for index 5, so current falls into the
     * whole-number branches.
     */
    private TelemetryTabs telemetryTabs;

    /**
     * True only when the sensor array exists, telem is below its length and that entry is set;
     * every write into telemetrySensors[telemetry_Index] is guarded by this check.
     */
    private boolean sensorIsValid(InMemoryModel model, int telem) {
        return ((model.telemetrySensors != null) && (telem < model.telemetrySensors.length) && (model.telemetrySensors[telem] != null));
    }

    public TxVoltageFragment() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the fragment becomes visible, telemetry_Index is read from the arguments again, so
        // the checkbox and reset handlers use this fragment's own index.
        super.setUserVisibleHint(isVisibleToUser);
        Bundle args = getArguments();
        if (isVisibleToUser && args != null) {
            telemetry_Index = args.getInt(ARG_PARAM2);
            Log.v("telemetry_Index", " " + telemetry_Index);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A new TelemetryRangeModel is made on each onCreate. The show-poll-count and
            // show-rollout flags set below go on the settings objects it returns.
            TelemetryRangeModel telemetryRangeModel = new TelemetryRangeModel();
            telemetry_Index = args.getInt(ARG_PARAM2);
            InMemoryModel inMemoryModel = Dx2e_Programmer.getModel();

            int telem_units;
            // Without a model, telem_units defaults to 1, which below picks the imperial
            // speedometer and thermometer with MPH and °F.
            if (modelIsValid(inMemoryModel)) {
                telem_units = inMemoryModel.telemetryUnit;
            } else {
                telem_units = 1;
            }

            TelemetrySettingsModel pack_voltmeter =
                    telemetryRangeModel.getModelVoltmeter();
            TelemetrySettingsModel rx_voltmeter =
                    telemetryRangeModel.getRXVoltmeter();
            TelemetrySettingsModel amp_meter =
                    telemetryRangeModel.getCurrent();
            rpmSettingsModel = telemetryRangeModel.getTachoMeter();

            TelemetrySettingsModel thermometer;

            /* Grab the right dimension for the speedometer and thermometer */
            if (telem_units == 1) {
                speedoSettingsModel = telemetryRangeModel.getSpeedometer();
                thermometer = telemetryRangeModel.getThermoMeter();
            }
            else {
                speedoSettingsModel = telemetryRangeModel.getMetricSpeedometer();
                thermometer = telemetryRangeModel.getMetricThermoMeter();
            }


            // Each case sets the tab, the unit suffix shown after each value and the settings
            // model. The two show flags are read in onCreateView to hide the pole-count and
            // rollout rows. Only speed shows rollout and only RPM shows pole count.
            switch (telemetry_Index) {
                case 0:
                    telemetryTabs = TelemetryTabs.Pack_Volt;
                    tmpUnit = "V";
                    settingsModel = pack_voltmeter;
                    if (settingsModel != null) {
                        settingsModel.setShowPollCount(false);
                        settingsModel.setShowRollout(false);
                    }
                    break;
                case 1:
                    telemetryTabs = TelemetryTabs.RX_Volt;
                    tmpUnit = "V";
                    settingsModel = rx_voltmeter;
                    if (settingsModel != null) {
                        settingsModel.setShowPollCount(false);
                        settingsModel.setShowRollout(false);
                    }
                    break;
                case 2:
                    telemetryTabs = TelemetryTabs.Speed;
                    if (telem_units == 1) {
                        tmpUnit = " MPH";
                    } else {
                        tmpUnit = " KPH";
                    }

                    settingsModel = speedoSettingsModel;
                    if (settingsModel != null) {
                        settingsModel.setShowPollCount(false);
                        settingsModel.setShowRollout(true);
                    }
                    break;
                case 3:
                    telemetryTabs = TelemetryTabs.RPM;
                    // The suffix starts with K because RPM values are shown in thousands. For
                    // example, 12000 RPM is shown as "12K RPM".
                    tmpUnit = "K RPM";
                    settingsModel = rpmSettingsModel;
                    if (settingsModel != null) {
                        settingsModel.setShowPollCount(true);
                        settingsModel.setShowRollout(false);
                    }
                    break;

                case 4:
                    telemetryTabs = TelemetryTabs.Temp;
                    // With telem_units 1 this gives the degree sign followed by " F", otherwise "
                    // C".
                    tmpUnit = degree + (telem_units == 1 ? " F" : " C");
                    settingsModel = thermometer;
                    if (settingsModel != null) {
                        settingsModel.setShowPollCount(false);
                        settingsModel.setShowRollout(false);
                    }
                    break;

                // No telemetryTabs value is assigned for current, so its text uses the
                // whole-number formatting of the else branches.
                case 5:
                    tmpUnit = "A";
                    settingsModel = amp_meter;
                    if (settingsModel != null) {
                        settingsModel.setShowPollCount(false);
                        settingsModel.setShowRollout(false);
                    }
                    break;
            }
        }
    }

    /**
     * Field initializers run when the object is built, so tmpUnit and degree already have values
     * when onCreate uses them, even though they appear below it.
     */
    String tmpUnit = "";
    /**
     * U+00B0 is the degree sign, added in front of the temperature unit.
     */
    char degree = 0x00B0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated first, but null is returned when there is no activity or window
        // manager, because the seek-bar sizes below depend on the display metrics.
        View rootView = inflater.inflate(R.layout.fragment_tx_voltage,
                container, false);
        if (getActivity() == null) {
            return null;
        }
        WindowManager wm = getActivity().getWindowManager();
        if (wm == null) {
            return null;
        }
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int displayHeight = metrics.heightPixels;
        int displayWidth = metrics.widthPixels;
        // Text and checkbox references are taken before the seek bars are set up, because the
        // seek-bar init methods write their values into these text views.
        initWidgets(rootView);

        InMemoryModel model = Dx2e_Programmer.getModel();
        boolean model_flag =
                (modelIsValid(model) && sensorIsValid(model, telemetry_Index));

        // initDisplay runs last because it marks the seek bars through setWidgetsModified and its
        // variants, and those skip any bar the init methods have not yet assigned.
        if (model_flag) {
            initFont(rootView);
            initMaxSeekBar(rootView, displayWidth, displayHeight);
            initAlarmLowSeekBar(rootView, displayWidth, displayHeight);
            initAlarmHighSeekBar(rootView, displayWidth, displayHeight);
            initRollOutSeekBar(rootView, displayWidth, displayHeight);
            initPoleCountSeekBar(rootView, displayWidth, displayHeight);
            initDisplay();
        } else {
            // Without a model or a sensor at this index, the bars are never found or loaded; only
            // the checkbox and text references from initWidgets are set.
            Toast.makeText(getActivity(),
                    "Please set the current model in Model Settings",
                    Toast.LENGTH_SHORT).show();
        }

        View poleCountLayout = rootView.findViewById(R.id.layout_pollcount);
        View rollOutLayout = rootView.findViewById(R.id.layout_rollout);
        View resetView = rootView.findViewById(R.id.button_reset);

        // Shows the pole-count row only for RPM and the rollout row only for speed, following the
        // flags set in onCreate.
        if (poleCountLayout != null) {
            poleCountLayout
                    .setVisibility(settingsModel.isShowPollCount() ? View.VISIBLE
                            : View.GONE);
        }

        if (rollOutLayout != null) {
            rollOutLayout
                    .setVisibility(settingsModel.isShowRollout() ? View.VISIBLE
                            : View.GONE);
        }

        if (resetView != null) {
            // Reset restores the defaults. The sensor is shown, the alarm checkbox is unchecked
            // (which this class stores as alarmEnabled true), the tap-alarm entries are cleared,
            // and resetSeekBars writes the reset ranges into both the bars and the model.
            resetView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    InMemoryModel model = Dx2e_Programmer.getModel();

                    if (checkbox_displayed != null) {
                        checkbox_displayed.setChecked(true);
                    }

                    if (modelIsValid(model) && sensorIsValid(model, telemetry_Index)) {
                        model.telemetrySensors[telemetry_Index].displayEnabled = true;
                    }

                    setWidgetsModified();

                    if (checkbox_alarm != null) {
                        checkbox_alarm.setChecked(false);
                    }

                    if (modelIsValid(model) && sensorIsValid(model, telemetry_Index)) {
                        model.telemetrySensors[telemetry_Index].alarmEnabled = true;
                    }

                    alarmCheckBoxEnabled();
                    // The alarm bars are marked false only after alarmCheckBoxEnabled and
                    // setWidgetsModified, so the unchecked alarm box leaves them unmarked.
                    setWidgetsNotModifiedOnAlarm();
                    setTapAlarms();
                    resetSeekBars();
                }
            });
        }
        return rootView;
    }

    /**
     * Only the checkboxes and text views are looked up here; the seek bars are found in their own
     * init methods.
     */
    private void initWidgets(View view) {
        if (view != null) {
            checkbox_displayed = view.findViewById(R.id.checkbox_displayed);
            checkbox_alarm = view.findViewById(R.id.checkbox_alarm);
            txt_pollcount = view.findViewById(R.id.txt_pollcount);
            txt_rollout = view.findViewById(R.id.txt_rollout);
            txt_alarm_high = (TextView) view
                    .findViewById(R.id.txt_alarm_high);
            txt_alarm_low = (TextView) view
                    .findViewById(R.id.txt_alarm_low);
            txt_max_range = (TextView) view
                    .findViewById(R.id.txt_max_range);
        }
    }

    /**
     * Syncs the checkboxes with the stored flags. The alarm checkbox is inverted: alarmEnabled
     * false shows it checked and marks the two alarm bars, while alarmEnabled true shows it
     * unchecked.
     */
    private void initDisplay() {
        InMemoryModel model = Dx2e_Programmer.getModel();
        boolean model_flag =
                (modelIsValid(model) && sensorIsValid(model, telemetry_Index));

        if (model_flag) {
            if (model.telemetrySensors[telemetry_Index].displayEnabled) {
                if (checkbox_displayed != null) {
                    checkbox_displayed.setChecked(true);
                }
                setWidgetsModified();
                alarmCheckBoxEnabled();

                if (!model.telemetrySensors[telemetry_Index].alarmEnabled) {
                    setWidgetsModifiedOnAlarm();
                    if (checkbox_alarm != null) {
                        checkbox_alarm.setChecked(true);
                    }
                } else {
                    if (checkbox_alarm != null) {
                        checkbox_alarm.setChecked(false);
                    }
                    setWidgetsNotModifiedOnAlarm();
                }
            } else {
                if (checkbox_displayed != null) {
                    checkbox_displayed.setChecked(false);
                }
                setWidgetsNotModified();
                alarmCheckBoxDisabled();
            }
        }
    }

    private void setWidgetsNotModified() {
        if (seek_max_range != null) {
            seek_max_range.setWidgetsModified(false);
        }

        if (seek_alarm_low != null) {
            seek_alarm_low.setWidgetsModified(false);
        }

        if (seek_alarm_high != null) {
            seek_alarm_high.setWidgetsModified(false);
        }

        if (seek_rollout != null) {
            seek_rollout.setWidgetsModified(false);
        }

        if (seek_pollcount != null) {
            seek_pollcount.setWidgetsModified(false);
        }
    }

    /**
     * Marks the range, rollout and pole-count bars but unmarks the two alarm bars, which follow
     * the alarm checkbox through setWidgetsModifiedOnAlarm instead.
     */
    private void setWidgetsModified() {
        if (seek_max_range != null) {
            seek_max_range.setWidgetsModified(true);
        }

        if (seek_alarm_low != null) {
            seek_alarm_low.setWidgetsModified(false);
        }

        if (seek_alarm_high != null) {
            seek_alarm_high.setWidgetsModified(false);
        }

        if (seek_rollout != null) {
            seek_rollout.setWidgetsModified(true);
        }

        if (seek_pollcount != null) {
            seek_pollcount.setWidgetsModified(true);
        }
    }

    private void setWidgetsModifiedOnAlarm() {
        if (seek_alarm_low != null) {
            seek_alarm_low.setWidgetsModified(true);
        }

        if (seek_alarm_high != null) {
            seek_alarm_high.setWidgetsModified(true);
        }
    }

    private void setWidgetsNotModifiedOnAlarm() {
        if (seek_alarm_low != null) {
            seek_alarm_low.setWidgetsModified(false);
        }

        if (seek_alarm_high != null) {
            seek_alarm_high.setWidgetsModified(false);
        }
    }

    /**
     * Unchecks and disables the alarm box and stores alarmEnabled true, which matches the
     * unchecked state under this class's inverted mapping.
     */
    private void alarmCheckBoxDisabled() {
        checkbox_alarm.setChecked(false);
        checkbox_alarm.setEnabled(false);

        InMemoryModel model = Dx2e_Programmer.getModel();
        boolean model_flag =
                (modelIsValid(model) && sensorIsValid(model, telemetry_Index));

        if (model_flag) {
            model.telemetrySensors[telemetry_Index].alarmEnabled = true;
        }
    }

    private void alarmCheckBoxEnabled() {
        if (checkbox_alarm != null) {
            checkbox_alarm.setEnabled(true);
        }
    }

    /**
     * Click listeners go on here rather than in onCreateView. Each resume replaces the previous
     * listener on the same checkbox.
     */
    public void onResume() {
        super.onResume();
        if (checkbox_displayed != null) {
            checkbox_displayed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InMemoryModel model = Dx2e_Programmer.getModel();
                    Log.v("telemetrySettings", " " + telemetry_Index);
                    // Turning display off also disables the alarm box and clears this index's
                    // tap-alarm entries; turning it on only re-enables the alarm box.
                    if (checkbox_displayed.isChecked()) {
                        if (modelIsValid(model) && sensorIsValid(model, telemetry_Index)) {
                            model.telemetrySensors[telemetry_Index].displayEnabled = true;
                        }
                        setWidgetsModified();
                        alarmCheckBoxEnabled();
                    } else {
                        if (modelIsValid(model) && sensorIsValid(model, telemetry_Index)) {
                            model.telemetrySensors[telemetry_Index].displayEnabled = false;
                        }
                        setWidgetsNotModified();
                        alarmCheckBoxDisabled();
                        setTapAlarms();
                    }
                }
            });
        }

        if (checkbox_alarm != null) {
            checkbox_alarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InMemoryModel model = Dx2e_Programmer.getModel();
                    Log.v("telemetrySettings", " " + telemetry_Index);
                    // Checking the alarm box stores alarmEnabled false and marks the alarm bars.
                    // Unchecking stores true, unmarks them and clears the tap-alarm entries, but
                    // only when the model and sensor exist.
                    if (checkbox_alarm.isChecked()) {
                        if (modelIsValid(model) && sensorIsValid(model, telemetry_Index)) {
                            model.telemetrySensors[telemetry_Index].alarmEnabled = false;
                            setWidgetsModifiedOnAlarm();
                        }
                    } else {
                        if (modelIsValid(model) && sensorIsValid(model, telemetry_Index)) {
                            setWidgetsNotModifiedOnAlarm();
                            model.telemetrySensors[telemetry_Index].alarmEnabled = true;
                            setTapAlarms();
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets this index to 0 in MainActivity.telemetry_Tap_Alarm and to 1 in
     * MainActivity.firstTime_Alarm. Each array is checked for null and length first.
     */
    private void setTapAlarms() {
        if (MainActivity.telemetry_Tap_Alarm != null &&
                telemetry_Index < MainActivity.telemetry_Tap_Alarm.length) {
            MainActivity.telemetry_Tap_Alarm[telemetry_Index] = 0;
        }

        if (MainActivity.firstTime_Alarm != null &&
                telemetry_Index < MainActivity.firstTime_Alarm.length) {
            MainActivity.firstTime_Alarm[telemetry_Index] = 1;
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onStart() {
        super.onStart();
    }

    /**
     * Called from completedOndraw. It loads the bars again from the model's values, so the values
     * committed by saveSlider or reset are what the bars show after each draw.
     */
    private void setTelemetryAttr() {
        InMemoryModel model = Dx2e_Programmer.getModel();
        boolean model_flag =
                (modelIsValid(model) && sensorIsValid(model, telemetry_Index));

        if (model_flag) {
            if (telemetry_Index == TelemetryTabs.Speed.ordinal()) {
                if (seek_rollout != null) {
                    // Rollout is stored in display units and shown on the bar times ten. For
                    // example, 3.5 becomes progress 35.
                    seek_rollout.setProgress(model.rollOut * 10);
                }
            }

            if (telemetry_Index == TelemetryTabs.RPM.ordinal()) {
                if (seek_pollcount != null) {
                    // Pole count goes on the bar unscaled, unlike every other value.
                    seek_pollcount.setProgress(model.poleCount);
                }
            }

            if (seek_max_range != null) {
                seek_max_range
                        .setProgress(model.telemetrySensors[telemetry_Index].maxRange * 10);
            }

            if (seek_alarm_low != null) {
                seek_alarm_low
                        .setProgress(model.telemetrySensors[telemetry_Index].alarmLow * 10);
            }

            if (seek_alarm_high != null) {
                seek_alarm_high
                        .setProgress(model.telemetrySensors[telemetry_Index].alarmHigh * 10);
            }
        }
    }

    /**
     * The smallest gap kept between low and high alarms: 0.1 for the voltage tabs, 1000 for RPM,
     * and 1 for the rest.
     */
    float packStep = 0.1f;
    float speedStep = 1.0f;
    float rpmStep = 1000.0f;

    /**
     * Reset values from the settings models are in progress units, so they go straight onto the
     * bars and are divided by ten before being stored in the model. For example, a reset range of
     * 84 becomes 8.4.
     */
    private void resetSeekBars() {
        resetText();
        if (settingsModel != null) {
            if (seek_max_range != null) {
                seek_max_range.setProgress(settingsModel.getResetRange());
            }

            if (seek_alarm_low != null) {
                seek_alarm_low.setProgress(settingsModel.getResetAlarmLow());
            }

            if (seek_alarm_high != null) {
                seek_alarm_high.setProgress(settingsModel.getResetAlarmHigh());
            }
        }

        InMemoryModel model = Dx2e_Programmer.getModel();
        if (telemetry_Index == TelemetryTabs.Speed.ordinal()) {
            if (speedoSettingsModel != null) {
                if (seek_rollout != null) {
                    seek_rollout.setProgress(speedoSettingsModel.getResetRollout());
                }

                if (modelIsValid(model)) {
                    // Only the speed tab writes rollout, and only the RPM tab writes pole count.
                    // For the other tabs, only range and alarms are reset.
                    model.rollOut = speedoSettingsModel.getResetRollout() / 10.0f;
                }
            }
        }

        if (telemetry_Index == TelemetryTabs.RPM.ordinal()) {
            if (rpmSettingsModel != null) {
                if (seek_pollcount != null) {
                    seek_pollcount.setProgress(rpmSettingsModel
                            .getResetPollCount());
                }

                if (modelIsValid(model)) {
                    model.poleCount =
                            (int) rpmSettingsModel.getResetPollCount();
                    Log.e("TxVoltageFragment", "Setting pole count to " + model.poleCount + " - 1");

                }
            }
        }

        if (modelIsValid(model) && sensorIsValid(model, telemetry_Index) &&
                    (settingsModel != null)) {
            model.telemetrySensors[telemetry_Index].maxRange =
                    settingsModel.getResetRange() / 10.0f;
            model.telemetrySensors[telemetry_Index].alarmLow =
                    settingsModel.getResetAlarmLow() / 10.0f;
            model.telemetrySensors[telemetry_Index].alarmHigh =
                    settingsModel.getResetAlarmHigh() / 10.0f;
        }
    }

    /**
     * Divides by ten and shows two decimals. For example, 35 becomes "3.50" in the default locale.
     */
    private String getStringRolOutFloatValue(float rollout) {
        return String.format(Locale.getDefault(), "%.2f", rollout / 10);
    }

    /**
     * Builds the reset texts the same way the init methods format stored values. The voltage tabs
     * show one decimal; RPM divides by 1000 and then by ten in getIntValue. For example, 120000 →
     * 120 → "12" + "K RPM".
     */
    private void resetText() {
        String pollcount = settingsModel.getResetPollCount() + "";
        String rollout = getStringRolOutFloatValue(settingsModel.getResetRollout()) + "";
        String alarmHigh, alarmLow, maxRange;
        if (telemetryTabs == TelemetryTabs.Pack_Volt
                || telemetryTabs == TelemetryTabs.RX_Volt) {
            alarmHigh = getStringFloatValue(settingsModel.getResetAlarmHigh()) + tmpUnit;
            alarmLow = getStringFloatValue(settingsModel.getResetAlarmLow()) + tmpUnit;
            maxRange = getStringFloatValue(settingsModel.getResetRange()) + tmpUnit;

        } else if (telemetryTabs == TelemetryTabs.RPM) {

            // The low alarm on the RPM tab gets " RPM" added instead of tmpUnit.
            alarmHigh = getIntValue(settingsModel.getResetAlarmHigh() / 1000.0f) + tmpUnit;
            alarmLow = (getIntValue(settingsModel.getResetAlarmLow() / 1000.0f)) + " RPM";
            maxRange = getIntValue(settingsModel.getResetRange() / 1000.0f) + tmpUnit;

        } else {

            alarmHigh = getIntValue(settingsModel.getResetAlarmHigh()) + tmpUnit;
            alarmLow = getIntValue(settingsModel.getResetAlarmLow()) + tmpUnit;
            maxRange = getIntValue(settingsModel.getResetRange()) + tmpUnit;
        }

        if (txt_pollcount != null) {
            txt_pollcount.setText(pollcount);
        }

        if (txt_rollout != null) {
            txt_rollout.setText(rollout);
        }

        if (txt_alarm_high != null) {
            txt_alarm_high.setText(alarmHigh);
        }

        if (txt_alarm_low != null) {
            txt_alarm_low.setText(alarmLow);
        }

        if (txt_max_range != null) {
            txt_max_range.setText(maxRange);
        }
    }

    /**
     * Sets up the pole-count bar. It clamps the model's pole count into the tachometer's min to
     * max range, loads the bar and text, and sends slide values to savePoleCount.
     */
    private void initPoleCountSeekBar(View view, int displayWidth,
                                      int displayHeight) {
        if (view == null) {
            return;
        }
        // POLE COUNT SEEKBAR:
        seek_pollcount = (CustomTeleSeekBarDefault) view
                .findViewById(R.id.seek_pollcount);
        if (seek_pollcount != null) {
            // The bar is 10% of the display height, and the canvas height passed to it is 5% of
            // the width. For example, a 1920×1080 display gives 192 px and 54.0.
            seek_pollcount.getLayoutParams().height = displayHeight * (10) / 100;
            seek_pollcount.setHeightCanvas(displayWidth * 5.0f / 100.0f);
        }

        InMemoryModel model = Dx2e_Programmer.getModel();
        // The enum default is used only when there is no model; otherwise the stored pole count is
        // clamped first and then used.
        int progress = (int) TelemetrySettingsEnum.TACHOMETER.POLE_COUNT_DEFAULT.getValue();
        if (modelIsValid(model)) {
            if (rpmSettingsModel != null) {
                // An out-of-range stored count is moved to the nearest limit (not the reset value)
                // and written back to the model.
                if (model.poleCount < rpmSettingsModel.getMinPoleCount()) {
                    model.poleCount =
                            (int) rpmSettingsModel.getMinPoleCount();
                    Log.e("TxVoltageFragment", "Setting pole count to " + model.poleCount + " - 2");

                } else if (model.poleCount > rpmSettingsModel
                        .getMaxPoleCount()) {
                    model.poleCount =
                            (int) rpmSettingsModel.getMaxPoleCount();
                    Log.e("TxVoltageFragment", "Setting pole count to " + model.poleCount + " - 3");

                }
            }
            progress = model.poleCount;
        }

        if (seek_pollcount != null && rpmSettingsModel != null) {
            // Min and max are set before the progress so the bar has the pole-count range when the
            // value is placed on it.
            seek_pollcount.setMinMax(rpmSettingsModel.getMinPoleCount(),
                    rpmSettingsModel.getMaxPoleCount());
            seek_pollcount.setProgress(progress);
        }

        if (txt_pollcount != null) {
            txt_pollcount.setText(progress + "");
        }

        if (seek_pollcount != null && txt_pollcount != null) {
            seek_pollcount.setSeekListener(TxVoltageFragment.this, txt_pollcount,
                    new CustomTeleSeekBarDefault.GetSlideValueListener() {

                        @Override
                        public void OnGetValue(float value) {
                            savePoleCount(value);
                        }
                    });
        }
    }

    /**
     * Text and slider_value use the even count from getPoleCount, while the bar keeps the raw
     * value. For example, 7 shows "8" and stages 8, but the bar stays at 7.
     */
    private void savePoleCount(float value) {
        isFromMoveAction = true;
        tel_slider = TEL_SLIDER.POLE_COUNT;
        if (txt_pollcount != null) {
            txt_pollcount.setText(getPoleCount(value) + "");
        }
        slider_value = getPoleCount(value);

        if (seek_pollcount != null) {
            seek_pollcount.setProgress(value);
        }
    }

    // Rounds an odd pole count up to the next even number.
    private int getPoleCount(float value) {
        int poleCount = (int) value;
        if (poleCount % 2 != 0) {
            poleCount = poleCount + 1;
        }
        return poleCount;
    }

    /**
     * Tells saveSlider which model field slider_value belongs to; each save method sets it before
     * staging a value.
     */
    private enum TEL_SLIDER {
        UPPER_LIMIT, LOW, HIGH, ROLL_OUT, POLE_COUNT;
    }

    /**
     * Starts at UPPER_LIMIT, so a commit with no earlier save call would target maxRange.
     */
    TEL_SLIDER tel_slider = TEL_SLIDER.UPPER_LIMIT;

    /**
     * Unlike the pole-count setup, view is used without a null check; onCreateView always passes
     * the inflated root.
     */
    private void initRollOutSeekBar(View view, int displayWidth,
                                    int displayHeight) {
        seek_rollout = (CustomTeleSeekBarDefault) view
                .findViewById(R.id.seek_rollout);
        if (seek_rollout != null) {
            seek_rollout.getLayoutParams().height = displayHeight * (10) / 100;
            seek_rollout.setHeightCanvas(displayWidth * 5.0f / 100.0f);
            if (speedoSettingsModel != null) {
                seek_rollout.setMinMax(speedoSettingsModel.getMinRollout(),
                        speedoSettingsModel.getMaxRollout());
            }
        }

        InMemoryModel model = Dx2e_Programmer.getModel();

        // The imperial default is used only without a model; otherwise the stored rollout is
        // shown, in display units, on a bar scaled by ten.
        float progress = TelemetrySettingsEnum.SPEEDOMETER.ROLLOUT_DEFAULT_IMPERIAL.getValue();

        if (model != null) {
            progress = model.rollOut;
        }

        if (seek_rollout != null && txt_rollout != null) {
            String impRollOut = String.format(Locale.getDefault(), "%.2f",
                    progress);
            Log.v(TAG, "initRollOutSeekBar impRollOut " + impRollOut);

            seek_rollout.setProgress(progress * 10);
            txt_rollout.setText(impRollOut);
            seek_rollout.setSeekListener(TxVoltageFragment.this, txt_rollout,
                    new CustomTeleSeekBarDefault.GetSlideValueListener() {

                        @Override
                        public void OnGetValue(float value) {
                            saveRollOut(value);
                        }
                    });
        }
    }

    /**
     * Formats the rollout and stages it by parsing that same text back, so the staged value has
     * the shown two-decimal precision. For example, 35.4 → "3.54" → 3.54. The bar is only redrawn;
     * its progress is not set here.
     */
    private void saveRollOut(float value) {
        isFromMoveAction = true;
        tel_slider = TEL_SLIDER.ROLL_OUT;

        if (txt_rollout != null) {
            txt_rollout.setText(getStringFloatRollOutValue(value) + "");
        }
        slider_value = getFloatFromString(getStringFloatRollOutValue(value));

        if (seek_rollout != null) {
            seek_rollout.invalidate();
        }
    }

    /**
     * Divides by ten and raises anything at or below the minimum rollout up to that minimum. There
     * is no upper clamp here. It returns an empty string without speedometer settings.
     */
    private String getStringFloatRollOutValue(float value) {
        if (speedoSettingsModel == null) {
            return "";
        }

        float progress = value / 10.0f;

        if(progress <= speedoSettingsModel.getMinRollout()/10.0f) {
            progress = speedoSettingsModel.getMinRollout()/10.0f;
            Log.v(TAG, "progress " + value);
            Log.v(TAG, "dummyProgress " + progress);
      }

        return String.format(Locale.getDefault(), "%.2f", progress);
    }

    /**
     * Parses with the default locale so it reads the decimal separator that String.format with
     * Locale.getDefault wrote; for example "3,5" is 3.5 in a comma locale. Text that cannot be
     * parsed returns 0.
     */
    private float getFloatFromString(String rollOut) {
        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
        try {
            Number number = format.parse(rollOut);
            if (number != null) {
                return number.floatValue();
            }
        } catch (ParseException e) {
            Log.e(TAG, "Parse exception on " + rollOut);
        }
        return 0.0f;
    }

    /**
     * Turns progress units into one-decimal display text. For example, 84 becomes "8.4".
     */
    private String getStringFloatValue(float value) {
        return String.format(Locale.getDefault(), "%.1f", value / 10);
    }

    /**
     * Sets up the high-alarm bar. A stored alarmHigh outside the allowed range is replaced by the
     * reset value; then bar and text are loaded in the tab's format and slides go to
     * saveAlarmHigh.
     */
    private void initAlarmHighSeekBar(View view, int displayWidth,
                                      int displayHeight) {
        seek_alarm_high = (CustomTeleSeekBarDefault) view
                .findViewById(R.id.seek_alarm_high);
        if (seek_alarm_high != null) {
            seek_alarm_high.getLayoutParams().height = displayHeight * (10) / 100;
            seek_alarm_high.setHeightCanvas(displayWidth * 5.0f / 100.0f);
            if (settingsModel != null) {
                seek_alarm_high.setMinMax(settingsModel.getMinValueAlarmHigh(),
                        settingsModel.getMaxValueAlarmHigh());
            }
        }
        InMemoryModel model = Dx2e_Programmer.getModel();
        boolean model_flag =
                (modelIsValid(model) && sensorIsValid(model, telemetry_Index));
        if (model_flag) {
            TelemetrySensor sensor = model.telemetrySensors[telemetry_Index];
            if (settingsModel != null) {
                // The limits are in progress units and alarmHigh is in display units, so the
                // limits are divided by ten before comparing. For example, with a minimum of 30 a
                // stored 2.5 is below 3.0 and is reset.
                if (sensor.alarmHigh < settingsModel.getMinValueAlarmHigh() / 10.0f) {
                    sensor.alarmHigh = settingsModel.getResetAlarmHigh() / 10.0f;
                } else if (sensor.alarmHigh > settingsModel.getMaxValueAlarmHigh() / 10.0f) {
                    sensor.alarmHigh = settingsModel.getResetAlarmHigh() / 10.0f;
                }
            }

            if (telemetryTabs == TelemetryTabs.Pack_Volt
                    || telemetryTabs == TelemetryTabs.RX_Volt) {
                if (txt_alarm_high != null) {
                    txt_alarm_high.setText(getStringFloatValue(sensor.alarmHigh * 10.0f) + tmpUnit);
                }
                if (seek_alarm_high != null) {
                    seek_alarm_high.setProgress(sensor.alarmHigh * 10);
                }
            } else if (telemetryTabs == TelemetryTabs.RPM) {

                if (txt_alarm_high != null) {
                    // A zero alarm shows "0 RPM" rather than "0K RPM".
                    if (sensor.alarmHigh == 0) {
                        txt_alarm_high.setText((getIntValue((sensor.alarmHigh * 10 / 1000.0f))) + " RPM");
                    } else {
                        txt_alarm_high.setText((getIntValue((sensor.alarmHigh * 10 / 1000.0f))) + tmpUnit);
                    }

                }
                if (seek_alarm_high != null) {
                    seek_alarm_high.setProgress(sensor.alarmHigh * 10);
                }
            } else {
                if (txt_alarm_high != null) {
                    txt_alarm_high.setText((getIntValue(sensor.alarmHigh * 10)) + tmpUnit);
                }
                if (seek_alarm_high != null) {
                    seek_alarm_high.setProgress(sensor.alarmHigh * 10);
                }
            }
        }

        if (seek_alarm_high != null && txt_alarm_high != null) {
            seek_alarm_high.setSeekListener(TxVoltageFragment.this,
                    txt_alarm_high, new CustomTeleSeekBarDefault.GetSlideValueListener() {

                        @Override
                        public void OnGetValue(float value) {
                            saveAlarmHigh(value);
                        }
                    });
        }
    }

    /**
     * Stages a new high alarm while keeping it strictly above the committed low alarm. If the
     * slide would reach or pass the low alarm, the value becomes low plus one step, and bar and
     * text move there.
     */
    private void saveAlarmHigh(float value) {
        isFromMoveAction = true;
        tel_slider = TEL_SLIDER.HIGH;
        InMemoryModel model = Dx2e_Programmer.getModel();
        boolean model_flag =
                (modelIsValid(model) && sensorIsValid(model, telemetry_Index));
        if (model_flag) {
            TelemetrySensor sensor = model.telemetrySensors[telemetry_Index];

            if (telemetryTabs == TelemetryTabs.Pack_Volt
                    || telemetryTabs == TelemetryTabs.RX_Volt) {
                if (settingsModel != null) {
                    float minValueAlarmHigh = settingsModel.getMinValueAlarmHigh();
                    float maxValueAlarmHigh = settingsModel.getMaxValueAlarmHigh();
                    // Divides by ten, clamps to the high-alarm limits and rounds to one decimal,
                    // then parses back. For example, value 45 with a max of 42 gives 4.2.
                    float limitedValue = getFloatFromString(getStringFloatValueMove(value, minValueAlarmHigh, maxValueAlarmHigh));
                    if (limitedValue > sensor.alarmLow) {
                        slider_value = limitedValue;

                        if (txt_alarm_high != null) {
                            txt_alarm_high.setText(limitedValue + tmpUnit);
                        }

                        if (seek_alarm_high != null) {
                            seek_alarm_high.setProgress(value);
                        }
                    } else {
                        // For example, low 3.5 gives 3.6. getRXFormat rounds it to one decimal
                        // again, so float error from the addition does not reach the text.
                        float pack_Value = sensor.alarmLow + packStep;
                        pack_Value = getRXFormat(pack_Value);
                        slider_value = pack_Value;
                        if (txt_alarm_high != null) {
                            txt_alarm_high.setText(pack_Value + tmpUnit);
                        }

                        if (seek_alarm_high != null) {
                            seek_alarm_high.setProgress(pack_Value * 10);
                        }
                    }
                }

            } else if (telemetryTabs == TelemetryTabs.RPM) {

                // Rounds the slide down to a whole thousand RPM before comparing. For example,
                // progress 123450 gives 12000.
                float rpmValue = getRPMCount(value);
                if (rpmValue > sensor.alarmLow) {
                    slider_value = rpmValue;
                    if (txt_alarm_high != null) {
                        if (rpmValue == 0) {
                            // int division turns RPM into thousands for the K suffix. For example,
                            // 13000 shows "13K RPM".
                            txt_alarm_high.setText(((int) rpmValue / 1000) + " RPM");
                        } else {
                            txt_alarm_high.setText(((int) rpmValue / 1000) + tmpUnit);
                        }
                    }

                    if (seek_alarm_high != null) {
                        seek_alarm_high.setProgress(value);
                    }
                } else {
                    rpmValue = sensor.alarmLow + rpmStep;
                    slider_value = rpmValue;
                    if (txt_alarm_high != null) {

                        if (rpmValue == 0) {
                            txt_alarm_high.setText(((int) rpmValue / 1000) + " RPM");
                        } else {
                            txt_alarm_high.setText(((int) rpmValue / 1000) + tmpUnit);
                        }
                    }

                    if (seek_alarm_high != null) {
                        seek_alarm_high.setProgress(rpmValue * 10);
                    }
                }

            } else {
                // Whole-number tabs round to the nearest unit. For example, progress 254 gives
                // 25.4, rounded to 25.
                int temp = Math.round(value / 10);
                if (temp > sensor.alarmLow) {
                    slider_value = temp;
                    if (txt_alarm_high != null) {
                        txt_alarm_high.setText(temp + tmpUnit);
                    }

                    if (seek_alarm_high != null) {
                        seek_alarm_high.setProgress(value);
                    }
                } else {
                    float stepValue = sensor.alarmLow + speedStep;
                    slider_value = stepValue;
                    if (txt_alarm_high != null) {
                        txt_alarm_high.setText((int) stepValue + tmpUnit);
                    }

                    if (seek_alarm_high != null) {
                        seek_alarm_high.setProgress(stepValue * 10);
                    }
                }
            }
        }
    }

    // Rounds the value to one decimal place.
    private float getRXFormat(float value) {
        value = value * 10;
        if (value - (int) value > 0.5f) {
            value = value + 1;
        }

        return (int) value / 10.0f;
    }

    /**
     * Returns before finding the bar when there is no model or sensor, so seek_alarm_low stays as
     * it was and later null checks skip it.
     */
    private void initAlarmLowSeekBar(View view, int displayWidth,
                                     int displayHeight) {
        InMemoryModel model = Dx2e_Programmer.getModel();
        boolean model_flag =
                (modelIsValid(model) && sensorIsValid(model, telemetry_Index));
        if (!model_flag) {
            return;
        }

        TelemetrySensor sensor = model.telemetrySensors[telemetry_Index];

        seek_alarm_low = (CustomTeleSeekBarDefault) view
                .findViewById(R.id.seek_alarm_low);
        if (seek_alarm_low != null) {
            seek_alarm_low.getLayoutParams().height = displayHeight * (10) / 100;
            seek_alarm_low.setHeightCanvas(displayWidth * 5.0f / 100.0f);
        }

        if (settingsModel != null) {
            if (sensor.alarmLow < settingsModel.getMinValueAlarmLow() / 10.0f) {
                // The cast applies to the reset value before the float division. For example, a
                // reset of 33 becomes 3.3; any fraction in the reset is dropped before dividing.
                sensor.alarmLow = (int) settingsModel.getResetAlarmLow() / 10.0f;
            } else if (sensor.alarmLow > settingsModel.getMaxValueAlarmLow() / 10.0f) {
                sensor.alarmLow = (int) settingsModel.getResetAlarmLow() / 10.0f;
            }

            if (seek_alarm_low != null) {
                seek_alarm_low.setMinMax(settingsModel.getMinValueAlarmLow(),
                        settingsModel.getMaxValueAlarmLow());
            }
        }

        if (telemetryTabs == TelemetryTabs.Pack_Volt
                || telemetryTabs == TelemetryTabs.RX_Volt) {
            if (txt_alarm_low != null) {
                txt_alarm_low.setText(getStringFloatValue(sensor.alarmLow * 10.0f)
                        + tmpUnit);
            }

            if (seek_alarm_low != null) {
                seek_alarm_low.setProgress(sensor.alarmLow * 10);
            }
        } else if (telemetryTabs == TelemetryTabs.RPM) {

            if (txt_alarm_low != null) {
                if (sensor.alarmLow == 0) {
                    txt_alarm_low.setText((getIntValue((sensor.alarmLow * 10 / 1000.0f))) + " RPM");
                } else {
                    txt_alarm_low.setText((getIntValue((sensor.alarmLow * 10 / 1000.0f))) + tmpUnit);
                }
            }

            if (seek_alarm_low != null) {
                seek_alarm_low.setProgress(sensor.alarmLow * 10);
            }
        } else {
            if (txt_alarm_low != null) {
                txt_alarm_low.setText(getIntValue(sensor.alarmLow * 10) + tmpUnit);
            }

            if (seek_alarm_low != null) {
                seek_alarm_low.setProgress(sensor.alarmLow * 10);
            }
        }

        if (seek_alarm_low != null && txt_alarm_low != null) {
            seek_alarm_low.setSeekListener(TxVoltageFragment.this, txt_alarm_low,
                    new CustomTeleSeekBarDefault.GetSlideValueListener() {

                        @Override
                        public void OnGetValue(float value) {
                            saveAlarmLow(value);
                        }
                    });
        }
    }

    /**
     * Mirrors saveAlarmHigh: stages a new low alarm kept strictly below the committed high alarm.
     * Otherwise it uses high minus one step, for example high 4.2 gives low 4.1.
     */
    private void saveAlarmLow(float value) {
        isFromMoveAction = true;
        tel_slider = TEL_SLIDER.LOW;
        InMemoryModel model = Dx2e_Programmer.getModel();
        boolean model_flag =
                (modelIsValid(model) && sensorIsValid(model, telemetry_Index));
        if (model_flag) {
            TelemetrySensor sensor = model.telemetrySensors[telemetry_Index];

            if (telemetryTabs == TelemetryTabs.Pack_Volt
                    || telemetryTabs == TelemetryTabs.RX_Volt) {
                if (settingsModel != null) {
                    String val = getStringFloatValueMove(value, settingsModel.getMinValueAlarmLow(),
                            settingsModel.getMaxValueAlarmLow());
                    float parsedValue = getFloatFromString(val);
                    if (parsedValue < sensor.alarmHigh) {
                        slider_value = parsedValue;
                        if (txt_alarm_low != null) {
                            txt_alarm_low.setText(parsedValue + tmpUnit);
                        }
                        if (seek_alarm_low != null) {
                            seek_alarm_low.setProgress(value);
                        }
                    } else {
                        float pack_Value = sensor.alarmHigh - packStep;
                        pack_Value = getRXFormat(pack_Value);
                        slider_value = pack_Value;
                        if (txt_alarm_low != null) {
                            txt_alarm_low.setText(pack_Value + tmpUnit);
                        }

                        if (seek_alarm_low != null) {
                            seek_alarm_low.setProgress(pack_Value * 10);
                        }
                    }
                }
            } else if (telemetryTabs == TelemetryTabs.RPM) {
                float rpmValue = getRPMCount(value);
                if (rpmValue < sensor.alarmHigh) {
                    slider_value = rpmValue;

                    if (txt_alarm_low != null) {
                        if (rpmValue == 0) {
                            txt_alarm_low.setText(((int) rpmValue / 1000) + " RPM");
                        } else {

                            txt_alarm_low.setText(((int) rpmValue / 1000) + tmpUnit);

                        }
                    }

                    if (seek_alarm_low != null) {
                        seek_alarm_low.setProgress(value);
                    }
                } else {
                    rpmValue = model.telemetrySensors[telemetry_Index].alarmHigh - rpmStep;
                    slider_value = rpmValue;
                    if (txt_alarm_low != null) {
                        if (rpmValue == 0) {
                            txt_alarm_low.setText(((int) rpmValue / 1000) + " RPM");
                        } else {

                            txt_alarm_low.setText(((int) rpmValue / 1000) + tmpUnit);

                        }

                    }

                    if (seek_alarm_low != null) {
                        seek_alarm_low.setProgress(rpmValue * 10);
                    }
                }

            } else {
                // Whole-number tabs round to the nearest unit and compare with the committed high
                // alarm. For example, high 40 with progress 405 rounds to 41 and falls back to 39.
                int temp = Math.round(value / 10);
                if (temp < sensor.alarmHigh) {
                    if (txt_alarm_low != null) {
                        txt_alarm_low.setText(temp + tmpUnit);
                    }
                    slider_value = temp;
                    if (seek_alarm_low != null) {
                        seek_alarm_low.setProgress(value);
                    }
                } else {
                    float stepValue = sensor.alarmHigh - speedStep;
                    slider_value = stepValue;
                    if (txt_alarm_low != null) {
                        txt_alarm_low.setText((int) stepValue + tmpUnit);
                    }

                    if (seek_alarm_low != null) {
                        seek_alarm_low.setProgress(stepValue * 10);
                    }
                }
            }
        }
    }

    /**
     * Divides value and limits by ten, clamps value into them and formats one decimal. For
     * example, 28 with a min of 30 gives "3.0".
     */
    private String getStringFloatValueMove(float value, float min_value,
                                           float max_value) {
        value = value / 10;
        min_value = min_value / 10;
        max_value = max_value / 10;
        if (value <= min_value) {
            value = min_value;
        } else if (value >= max_value) {
            value = max_value;
        }

        return String.format(Locale.getDefault(), "%.1f", value);
    }

    /**
     * Sets up the range bar. Unlike the alarm bars, a stored maxRange is not checked against its
     * limits here.
     */
    private void initMaxSeekBar(View view, int displayWidth, int displayHeight) {
        seek_max_range = (CustomTeleSeekBarDefault) view
                .findViewById(R.id.seek_max_range);
        if (seek_max_range != null) {
            seek_max_range.getLayoutParams().height = displayHeight * (10) / 100;
            seek_max_range.setHeightCanvas(displayWidth * 5.0f / 100.0f);

            if (settingsModel != null) {
                seek_max_range.setMinMax(settingsModel.getMinValueRange(),
                        settingsModel.getMaxValueRange());
            }

        }
        InMemoryModel model = Dx2e_Programmer.getModel();
        if (model != null && sensorIsValid(model, telemetry_Index)) {
            TelemetrySensor sensor = model.telemetrySensors[telemetry_Index];

            if (telemetryTabs == TelemetryTabs.Pack_Volt
                    || telemetryTabs == TelemetryTabs.RX_Volt) {

                if (seek_max_range != null) {
                    seek_max_range.setProgress(sensor.maxRange * 10);
                }

                if (txt_max_range != null) {
                    txt_max_range.setText(getStringFloatValue(sensor.maxRange * 10.0f)
                            + tmpUnit);
                }
            } else if (telemetryTabs == TelemetryTabs.RPM) {
                if (txt_max_range != null) {
                    if (sensor.maxRange == 0) {
                        txt_max_range.setText((getIntValue(sensor.maxRange * 10 / 1000.0f)) + " RPM");
                    } else {
                        txt_max_range.setText((getIntValue(sensor.maxRange * 10 / 1000.0f)) + tmpUnit);
                    }
                }
                if (seek_max_range != null) {
                    seek_max_range.setProgress(sensor.maxRange * 10);
                }
            } else {
                if (seek_max_range != null) {
                    seek_max_range.setProgress(sensor.maxRange * 10);
                }

                if (txt_max_range != null) {
                    txt_max_range.setText(getIntValue(sensor.maxRange * 10) + tmpUnit);
                }
            }
        }
        if (seek_max_range != null) {
            if (txt_max_range != null) {
                seek_max_range.setSeekListener(TxVoltageFragment.this,
                        txt_max_range, new CustomTeleSeekBarDefault.GetSlideValueListener() {

                            @Override
                            public void OnGetValue(float value) {
                                saveUpperLimit(value);
                            }
                        });
            }
        }

    }

    /**
     * The cast binds before the division, so the value is truncated and then integer-divided. For
     * example, 259.9 → 259 → 25 → "25".
     */
    private String getIntValue(float value) {
        int newValue = (int) value / 10;
        return String.format(Locale.getDefault(), "%d", newValue);
    }


    /**
     * Stages a new upper range in the tab's units. For the voltage tabs the text is clamped to the
     * range limits, but slider_value comes from getStringFloatValue, which does not clamp. RPM
     * stages whole thousands; the rest stage whole units.
     */
    private void saveUpperLimit(float value) {
        isFromMoveAction = true;
        tel_slider = TEL_SLIDER.UPPER_LIMIT;
        if (telemetryTabs == TelemetryTabs.Pack_Volt
                || telemetryTabs == TelemetryTabs.RX_Volt) {

            if (txt_max_range != null && settingsModel != null) {
                txt_max_range.setText(getStringFloatValueMove(value,
                        settingsModel.getMinValueRange(),
                        settingsModel.getMaxValueRange()) + tmpUnit);
            }
            slider_value = getFloatFromString(getStringFloatValue(value));
            if (seek_max_range != null) {
                seek_max_range.setProgress(value);
            }
        } else if (telemetryTabs == TelemetryTabs.RPM) {

            if (txt_max_range != null) {
                // getRPMCount returns an int, so dividing by 1000 gives whole thousands. For
                // example, 15000 shows "15K RPM", and anything under 1000 shows "0 RPM".
                if ((getRPMCount(value)) / 1000 == 0) {
                    txt_max_range.setText((getRPMCount(value)) / 1000 + " RPM");
                } else {
                    txt_max_range.setText((getRPMCount(value)) / 1000 + tmpUnit);
                }
            }
            slider_value = getRPMCount(value);
            seek_max_range.setProgress(value);
        } else {
            if (txt_max_range != null) {
                txt_max_range.setText(getIntValue(value) + tmpUnit);
            }
            slider_value = (int) (value / 10.0f);
            seek_max_range.setProgress(value);
        }
    }

    // Converts progress to RPM, rounded down to whole thousands.
    private int getRPMCount(float val) {
        int newValue = (int) (val / 10.0f);

        if (newValue % 1000 != 0) {
            newValue = (newValue / 1000) * 1000;
        }
        return newValue;
    }

    /**
     * Gives the label views the first typeface and the value text views the second, then styles
     * the reset label inside the reset button. Views missing from the layout are skipped.
     */
    public void initFont(View view) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (view == null) {
            return;
        }

        AssetManager am = activity.getAssets();
        Typeface tf =
                Typeface.createFromAsset(am, "fonts/HelveticaNeueLTStd55Roman.otf");
        Typeface tf1 =
                Typeface.createFromAsset(am, "fonts/ChoplinMedium.otf");
        int[] labels = {R.id.label_max_range, R.id.label_alarm_low,
                R.id.label_alarm_high, R.id.label_rollout, R.id.label_pollcount,
                R.id.label_alarms_lbl};
        int[] textViews = {R.id.txt_max_range, R.id.txt_alarm_low,
                R.id.txt_alarm_high, R.id.txt_rollout, R.id.txt_pollcount};

        for (int i = 0; i < labels.length; i++) {
            TextView lables = view.findViewById(labels[i]);
            if (lables != null) {
                lables.setTypeface(tf);
            }
        }

        for (int i = 0; i < textViews.length; i++) {
            TextView lables = view.findViewById(textViews[i]);
            if (lables != null) {
                lables.setTypeface(tf1);
            }
        }

        View resetView = view.findViewById(R.id.button_reset);
        if (resetView != null) {
            TextView resetTextView = resetView.findViewById(R.id.label_reset);
            if (resetTextView != null) {
                resetTextView.setTypeface(tf);
            }
        }
    }

    /**
     * The host must implement OnTxVoltageListener; any other context throws at attach time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnTxVoltageListener) {
            mListener = (OnTxVoltageListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The host's hook that the touch callbacks call with false when a slide moves and true when
     * the touch ends.
     */
    public interface OnTxVoltageListener {
        void disableView(boolean disable);
    }

    @Override
    public void actionDown(View view) {
    }

    /**
     * During a slide the host is told disableView(false); actionUp sends true when the touch ends.
     */
    @Override
    public void actionMove() {
        if (mListener != null) {
            mListener.disableView(false);
        }
    }

    /**
     * Set by every save method, so a touch that only taps without moving does not commit on
     * actionUp.
     */
    private boolean isFromMoveAction;

    /**
     * The point where staged slider values are written to the model. The flag is cleared
     * afterwards so the next touch needs a fresh save call before it commits.
     */
    @Override
    public void actionUp() {
        if (isFromMoveAction) {
            saveSlider();
        }

        if (mListener != null) {
            mListener.disableView(true);
        }

        isFromMoveAction = false;
    }

    /**
     * The last value staged by a save method, in model units, waiting for saveSlider.
     */
    private float slider_value;

    @Override
    public void completedOndraw() {
        setTelemetryAttr();
    }

    @Override
    public void actionAdd(View view) {
        // Pole count steps by two so it stays even, and only while it stays within the tachometer
        // limits. For example, 6 becomes 8.
        if (view.getId() == R.id.txt_pollcount) {
            if (seek_pollcount != null) {
                int progress = (int) (seek_pollcount.getProgress() + 2);
                if (rpmSettingsModel != null
                        && progress <= rpmSettingsModel.getMaxPoleCount()) {
                    savePoleCount(progress);
                }
            }
        } else {
            getCurrentSlider(view, "add");
        }
    }

    @Override
    public void actionSubtract(View view) {
        if (view.getId() == R.id.txt_pollcount) {
            if (seek_pollcount != null) {
                int progress = (int) (seek_pollcount.getProgress() - 2);
                if (rpmSettingsModel != null
                        && progress >= rpmSettingsModel.getMinPoleCount()) {
                    savePoleCount(progress);
                }
            }
        } else {
            getCurrentSlider(view, "sub");
        }
    }

    /**
     * Steps the tapped bar by one display unit and re-stages it through the matching save method,
     * only when the new progress is within that value's limits. Voltage steps progress by 1 (0.1
     * V); the rest step whole units.
     */
    private void getCurrentSlider(View view, String operation) {
        switch (view.getId()) {
            case R.id.txt_max_range:
                if (seek_max_range != null) {
                    int progress = 0;
                    if (operation.equals("add")) {
                        if (telemetryTabs == TelemetryTabs.Pack_Volt
                                || telemetryTabs == TelemetryTabs.RX_Volt) {
                            progress = (int) (seek_max_range.getProgress() + 1);
                        } else if (telemetryTabs == TelemetryTabs.RPM) {
                            // RPM first rounds down to a whole thousand, then adds 1000, then
                            // scales back. For example, progress 123450 → 12345 → 12000 → 13000 →
                            // 130000.
                            progress = (int) (seek_max_range.getProgress() / 10.0f);
                            progress = progress - progress % 1000;
                            progress = progress + 1000;
                            progress = progress * 10;
                        } else {
                            // Whole-number tabs drop any fraction and add one unit. For example,
                            // progress 254 → 25.4 + 1 → 26 → 260.
                            progress = (int) (seek_max_range.getProgress() / 10.0f + 1);
                            progress = progress * 10;
                        }
                    } else {
                        if (telemetryTabs == TelemetryTabs.Pack_Volt
                                || telemetryTabs == TelemetryTabs.RX_Volt) {
                            progress = (int) (seek_max_range.getProgress() - 1);
                        } else if (telemetryTabs == TelemetryTabs.RPM) {
                            progress = (int) (seek_max_range.getProgress() / 10.0f);
                            progress = progress - progress % 1000;
                            progress = progress - 1000;
                            progress = progress * 10;
                        } else {
                            progress = (int) (seek_max_range.getProgress() / 10.0f - 1);
                            progress = progress * 10;
                        }
                    }

                    // The limits are in progress units, the same scale as the computed progress,
                    // so no conversion is needed before this check.
                    if (settingsModel != null) {
                        if (progress <= settingsModel.getMaxValueRange() &&
                                progress >= settingsModel.getMinValueRange()) {
                            isFromMoveAction = true;
                            saveUpperLimit(progress);
                        }
                    }
                }
                break;
            case R.id.txt_alarm_low:
                if (seek_alarm_low != null) {
                    int progress = 0;
                    if (operation.equals("add")) {
                        if (telemetryTabs == TelemetryTabs.Pack_Volt
                                || telemetryTabs == TelemetryTabs.RX_Volt) {
                            progress = (int) (seek_alarm_low.getProgress() + 1);
                        } else if (telemetryTabs == TelemetryTabs.RPM) {
                            progress = (int) (seek_alarm_low.getProgress() / 10.0f);
                            progress = progress - progress % 1000;
                            progress = progress + 1000;
                            progress = progress * 10;
                        } else {
                            progress = (int) (seek_alarm_low.getProgress() / 10.0f + 1);

                            progress = progress * 10;
                        }
                    } else {
                        if (telemetryTabs == TelemetryTabs.Pack_Volt
                                || telemetryTabs == TelemetryTabs.RX_Volt) {
                            progress = (int) (seek_alarm_low.getProgress() - 1);
                        } else if (telemetryTabs == TelemetryTabs.RPM) {
                            progress = (int) (seek_alarm_low.getProgress() / 10.0f);
                            progress = progress - progress % 1000;
                            progress = progress - 1000;

                            progress = progress * 10;
                        } else {
                            progress = (int) (seek_alarm_low.getProgress() / 10.0f - 1);

                            progress = progress * 10;
                        }
                    }

                    if (settingsModel != null) {
                        if (progress <= settingsModel.getMaxValueAlarmLow() &&
                                progress >= settingsModel.getMinValueAlarmLow()) {
                            isFromMoveAction = true;
                            saveAlarmLow(progress);
                        }
                    }
                }
                break;
            case R.id.txt_alarm_high:
                if (seek_alarm_high != null) {
                    int progress = 0;
                    if (operation.equals("add")) {
                        if (telemetryTabs == TelemetryTabs.Pack_Volt
                                || telemetryTabs == TelemetryTabs.RX_Volt) {
                            progress = (int) (seek_alarm_high.getProgress() + 1);
                        } else if (telemetryTabs == TelemetryTabs.RPM) {
                            progress = (int) (seek_alarm_high.getProgress() / 10.0f);
                            progress = progress - progress % 1000;
                            progress = progress + 1000;
                            progress = progress * 10;
                        } else {
                            progress = (int) (seek_alarm_high.getProgress() / 10.0f + 1);
                            progress = progress * 10;
                        }
                    } else {
                        if (telemetryTabs == TelemetryTabs.Pack_Volt
                                || telemetryTabs == TelemetryTabs.RX_Volt) {
                            progress = (int) (seek_alarm_high.getProgress() - 1);
                        } else if (telemetryTabs == TelemetryTabs.RPM) {
                            progress = (int) (seek_alarm_high.getProgress() / 10.0f);
                            progress = progress - progress % 1000;
                            progress = progress - 1000;
                            progress = progress * 10;
                        } else {
                            progress = (int) (seek_alarm_high.getProgress() / 10.0f - 1);
                            progress = progress * 10;
                        }
                    }

                    if (settingsModel != null) {
                        if (progress <= settingsModel.getMaxValueAlarmHigh() &&
                                progress >= settingsModel.getMinValueAlarmHigh()) {
                            isFromMoveAction = true;
                            saveAlarmHigh(progress);
                        }
                    }
                }
                break;
            case R.id.txt_rollout:
                if (seek_rollout != null) {
                    float progress;
                    if (operation.equals("add")) {
                        // Rollout progress is ten times the rollout, so a step of 0.1 moves the
                        // shown rollout by 0.01.
                        progress = (float) (seek_rollout.getProgress() + 0.1);
                    } else {
                        progress = (float) (seek_rollout.getProgress() - 0.1);
                    }
                    Log.v(TAG, "txt_rollout progress " + progress);
                    Log.v(TAG, "txt_rollout getMinRollout " + speedoSettingsModel.getMinRollout());
                    Log.v(TAG, "txt_rollout getMaxRollout " + speedoSettingsModel.getMaxRollout());
                    if (speedoSettingsModel != null) {
                        if (progress <= speedoSettingsModel.getMaxRollout() &&
                                progress >= speedoSettingsModel.getMinRollout()) {
                            isFromMoveAction = true;
                            seek_rollout.setProgress(progress);
                            saveRollOut(progress);
                        }
                    }
                }
                break;

        }
    }

    /**
     * Each bar reports its percentage here, and the value is only logged.
     */
    @Override
    public void getPercent(View view, int per) {
        switch (view.getId()) {
            case R.id.txt_max_range:
                Log.d(TAG, "txt_max_range: " + per);
                break;
            case R.id.txt_alarm_low:
                Log.d(TAG, "txt_alarm_low: " + per);
                break;
            case R.id.txt_alarm_high:
                Log.d(TAG, "txt_alarm_high: " + per);
                break;
            case R.id.txt_rollout:
                Log.d(TAG, "txt_rollout: " + per);
                break;
            case R.id.txt_pollcount:
                Log.d(TAG, "txt_pollcount: " + per);
                break;
        }

    }

    /**
     * Writes slider_value into the field tel_slider points to. Rollout and pole count are
     * model-wide; the rest belong to this index's sensor. Nothing is written without a model and
     * sensor.
     */
    private void saveSlider() {
        InMemoryModel model = Dx2e_Programmer.getModel();
        boolean model_flag =
                (modelIsValid(model) && sensorIsValid(model, telemetry_Index));
        if (model_flag) {
            TelemetrySensor sensor = model.telemetrySensors[telemetry_Index];
            switch (tel_slider) {
                case LOW:
                    sensor.alarmLow = slider_value;
                    break;
                case HIGH:
                    sensor.alarmHigh = slider_value;
                    break;
                case ROLL_OUT:
                    model.rollOut = slider_value;
                    break;
                case UPPER_LIMIT:
                    sensor.maxRange = slider_value;
                    Log.v(TAG, "maxRange RPM " + sensor.maxRange);
                    break;
                case POLE_COUNT:
                    // Pole count is stored as an int; slider_value already holds an even count
                    // from getPoleCount.
                    model.poleCount = (int) slider_value;
                    Log.e("TxVoltageFragment", "Setting pole count to " + model.poleCount + " - 4");
                    break;
            }
        }
    }

    /**
     * Only checks for null; every model access in this class goes through this or a direct null
     * check.
     */
    private boolean modelIsValid(InMemoryModel model) {
        return !(model == null);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
