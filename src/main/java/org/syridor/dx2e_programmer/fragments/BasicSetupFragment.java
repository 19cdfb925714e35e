/*
 * Lets the user edit three settings of the current model from Dx2e_Programmer.getModel(): the
 * driver name, the channel count and the telemetry unit. onCreateView finds the widgets, fills
 * them from the model, snapshots the telemetry sensors into Stru_TelemetrySettings and sizes the
 * channel slider; onResume then attaches the focus and checkbox listeners. Checking a unit box
 * stores telemetryUnit (1 for the imperial box, 2 for the metric box) and calls initTelemetry,
 * which rewrites the Speed and Temp sensors from the snapshot and refreshes it. The slider counts
 * multi_offset progress units per channel, and the CustomSeekBarDefault.OnTouchSeek callbacks step
 * the count, resync it after drawing and tell the host activity to disable or enable views during
 * a drag.
 */
package org.syridor.dx2e_programmer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.syridor.dx2e_programmer.Dx2e_Programmer;
import org.syridor.dx2e_programmer.R;
import org.syridor.dx2e_programmer.UI.CustomSeekBarDefault;
import org.syridor.dx2e_programmer.customodel.TelemetryRangeModel;
import org.syridor.dx2e_programmer.customodel.TelemetrySettingsModel;
import org.syridor.dx2e_programmer.dx2eutils.ChannelRangeEnum;
import org.syridor.dx2e_programmer.dx2eutils.Log;
import org.syridor.dx2e_programmer.dx2eutils.TelemetryTabs;
import org.syridor.dx2e_programmer.dx2eutils.TextFonts;
import org.syridor.dx2e_programmer.models.inMemoryModel.InMemoryModel;
import org.syridor.dx2e_programmer.models.inMemoryModel.TelemetrySensor;

/**
 * This {@link Fragment} shows the controls for Basic Setup like driver name,
 * channel count and telemetry units.
 */
public class BasicSetupFragment extends Fragment implements
        View.OnClickListener, CustomSeekBarDefault.OnTouchSeek {

    /*
     * Constants
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * Set in onAttach only when the host context implements the interface, and cleared in
     * onDetach; actionMove and actionUp skip the call while it is null.
     */
    private OnFragmentInteractionListener mListener;

    /*
     * Views
     */
    private EditText driver_name_editText;
    /**
     * Used as an opposing pair: the listeners set in onResume uncheck one box when the other is
     * checked, and re-check the other when one is unchecked.
     */
    private CheckBox unitImperial, unitMetric;
    private TextView channel_count_textView;
    private CustomSeekBarDefault seek_channel_count;
    /**
     * preTelemetrySettingsModels is a bounds table from TelemetryRangeModel, used as the source
     * bounds when Speed values are rescaled. Stru_TelemetrySettings holds six slots indexed like
     * model.telemetrySensors and the TelemetryTabs ordinals, and each conversion starts from these
     * saved values rather than from the sensors.
     */
    private TelemetrySettingsModel[] preTelemetrySettingsModels,Stru_TelemetrySettings;

    /**
     * Runs toastRunnable 1500 ms after the overlong-name toast, which clears isShowing.
     */
    Handler mHandler = new Handler();
    /**
     * True while the overlong-name toast is considered visible, so further keystrokes within 1.5
     * seconds do not stack more toasts.
     */
    private boolean isShowing;

    /**
     * Stores param1 and param2 in the fragment's arguments Bundle under the ARG keys, where the
     * framework keeps them if it recreates the fragment.
     */
    public static BasicSetupFragment newInstance(final String param1, final int param2) {
        final BasicSetupFragment fragment = new BasicSetupFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putInt(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public BasicSetupFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns null when the activity, window manager or display is missing. With no current model
     * it still returns the view with the widgets found but unfilled, and shows a toast asking for
     * a model instead.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_basic_setup, container, false);

        final DisplayMetrics displayMetrics = new DisplayMetrics();

        if (view != null) {
            final FragmentActivity activity = getActivity();

            if (activity != null) {
                final WindowManager windowManager = activity.getWindowManager();

                if (windowManager != null) {
                    final Display display = windowManager.getDefaultDisplay();

                    if (display != null) {
                        display.getMetrics(displayMetrics);
                        int height = displayMetrics.heightPixels;
                        int width = displayMetrics.widthPixels;
                        InMemoryModel model = Dx2e_Programmer.getModel();

                        // Must run before initModel and initChannelCountSeekBar, which read the
                        // view fields it assigns.
                        initWidgets(view);
                        if (model != null) {
                            initModel();
                            // Snapshots the sensor values in the unit currently stored in the
                            // model, giving initTelemetry its starting point for the first unit
                            // switch.
                            getTelemetryInstance();
                            // Width and height are the full display size in pixels, used to scale
                            // the slider.
                            initChannelCountSeekBar(width,height);

                        } else {
                            Toast.makeText(activity, "Please set the current model in Model Settings", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        return null;
                    }

                } else {
                    // Windows mgr is null
                    return null;
                }

            } else {
                // Activity is null
                return null;
            }

        } else {
            // Fragment view is null
            return null;
        }

        return view;
    }


    /**
     * Hides the soft keyboard through the window token of the given view; with no activity or a
     * null view it does nothing.
     */
    public void hideKeyboard(final View view)
    {
        final FragmentActivity activity = getActivity();
        if(activity != null){
            final InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null && view != null){
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

    }

    /**
     * Save the driver name to model.
     */
    private void saveDriverName() {
        final InMemoryModel model = Dx2e_Programmer.getModel();

        if (model != null) {
            if (driver_name_editText != null) {
                final Editable editable = driver_name_editText.getText();

                if (editable != null) {
                    String name = editable.toString();
                    String trimmedName;
                    // Applies the 50-character limit to the untrimmed text, then stores it
                    // trimmed: "  Bob  " is saved as "Bob", while all-whitespace text passes the
                    // empty check and is saved as an empty string. Empty text saves "New Driver",
                    // and text over 50 characters leaves the model unchanged.
                    if ((name.isEmpty() == false) && (name.length() <= 50)) {
                        trimmedName = name.trim();
                        model.driverName = trimmedName;
                    }else if( name.length() <=50) {
                        model.driverName = "New Driver";
                    }
                }
            }
        }
    }

    /**
     * Listeners set here replace earlier ones on each resume. initModel has already checked the
     * starting unit box before these exist, so that first check does not trigger a conversion.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (driver_name_editText != null) {
            driver_name_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View view, final boolean hasFocus) {
                    // Only losing focus saves the name; gaining focus does nothing.
                    if (!hasFocus) {
                        hideKeyboard(view);
                        saveDriverName();
                    }
                }
            });
        }

        /*
         * Checkbox listeners
         */

        if (unitImperial != null) {
            unitImperial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // Unchecking metric fires the metric listener's else branch, which re-checks
                    // imperial; imperial is already checked, so no second change event follows,
                    // and the conversion runs once.
                    if (isChecked) {
                        final InMemoryModel model = Dx2e_Programmer.getModel();
                        if (model != null) {
                            Log.v("BasicSetupFragment", "unitImperial");
                            model.telemetryUnit = 1;
                            unitMetric.setChecked(false);
                            initTelemetry();
                        }
                    } else {
                        // Tapping an already checked imperial box checks metric instead, and
                        // metric's listener then performs the switch to unit 2, so every tap on a
                        // checked box flips the unit.
                        unitMetric.setChecked(true);
                    }
                }
            });
        }

        if (unitMetric != null) {
            unitMetric.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    if (isChecked) {
                        final InMemoryModel model = Dx2e_Programmer.getModel();
                        if (model != null) {
                            Log.v("BasicSetupFragment", "unitMetric");
                            model.telemetryUnit = 2;
                            unitImperial.setChecked(false);
                            initTelemetry();
                        }
                    } else {
                        unitImperial.setChecked(true);
                    }
                }
            });
        }

    }

    /**
     * Each call builds a new TelemetryRangeModel and replaces the whole bounds table.
     */
    private void getPreTelemetry(){
        TelemetryRangeModel  telemetryRange = new TelemetryRangeModel();
        preTelemetrySettingsModels = telemetryRange.getTelemetrySettings();

    }

    /**
     * Copies each sensor's maxRange, alarmLow and alarmHigh into a fresh six-slot array, and adds
     * the model's rollOut to the Speed slot and poleCount to the RPM slot even when that sensor is
     * null. With no model or no sensor array, every slot stays null and initTelemetry then skips
     * every index.
     */
    private void getTelemetryInstance(){
        InMemoryModel model = Dx2e_Programmer.getModel();
        Stru_TelemetrySettings = new TelemetrySettingsModel[6];
        getPreTelemetry();
        if(model != null && model.telemetrySensors != null) {
            for (int index = 0; index < model.telemetrySensors.length; index++) {
                TelemetrySensor sensor = model.telemetrySensors[index];

                Stru_TelemetrySettings[index] = new TelemetrySettingsModel();
                if (sensor != null) {
                    // A null sensor leaves a default TelemetrySettingsModel in its slot, which
                    // initTelemetry then skips.
                    Stru_TelemetrySettings[index].setResetRange(sensor.maxRange);
                    Stru_TelemetrySettings[index].setResetAlarmLow(sensor.alarmLow);
                    Stru_TelemetrySettings[index].setResetAlarmHigh(sensor.alarmHigh);
                }

                if(index == TelemetryTabs.Speed.ordinal()){
                    Stru_TelemetrySettings[index].setResetRollout(model.rollOut);
                }
                if(index == TelemetryTabs.RPM.ordinal()){
                    Stru_TelemetrySettings[index].setResetPollCount(model.poleCount);
                }

            }
        }
    }
    /**
     * Runs after telemetryUnit has been changed. An index is processed only when
     * getTelemetry(index) returns bounds and the sensor, snapshot and bounds-table entries are all
     * non-null; sensors other than Speed and Temp are left untouched.
     */
    private void initTelemetry() {

        TelemetryRangeModel  telemetryRange = new TelemetryRangeModel();
        InMemoryModel model = Dx2e_Programmer.getModel();

        if(model == null)
            return;

        final TelemetrySensor[] telemetrySensorList = model.telemetrySensors;
        if(telemetrySensorList != null){
            if(Stru_TelemetrySettings != null){
                if(preTelemetrySettingsModels != null){
                    for(int index = 0; index < telemetrySensorList.length ; index ++){
                        TelemetrySettingsModel teleRange = telemetryRange.getTelemetry(index);
                        if(teleRange != null) {
                            if (telemetrySensorList[index] != null) {
                                if (Stru_TelemetrySettings[index] != null) {
                                    if (preTelemetrySettingsModels[index] != null) {
                                        // Only the Speed and Temp entries are rewritten on a unit
                                        // switch. Temp is converted by formula from the saved
                                        // baseline. Speed is rescaled from the bounds in
                                        // preTelemetrySettingsModels to the bounds returned by
                                        // getTelemetry(index).
                                        if (index == TelemetryTabs.Speed.ordinal() || index == TelemetryTabs.Temp.ordinal()) {
                                            if (index == TelemetryTabs.Temp.ordinal()) {
                                                // Unit 1 converts the saved values to Fahrenheit,
                                                // any other unit to Celsius. For example, a saved
                                                // 100 becomes 212 on the imperial path. The saved
                                                // value is in the previous unit because the snapshot
                                                // is rewritten after every conversion.
                                                if (model.telemetryUnit == 1) {
                                                    telemetrySensorList[index].maxRange = tempInFahrenheit(Stru_TelemetrySettings[index].getResetRange());
                                                    telemetrySensorList[index].alarmLow = tempInFahrenheit(Stru_TelemetrySettings[index].getResetAlarmLow());
                                                    telemetrySensorList[index].alarmHigh = tempInFahrenheit(Stru_TelemetrySettings[index].getResetAlarmHigh());


                                                } else {
                                                    telemetrySensorList[index].maxRange = tempInCelsius(Stru_TelemetrySettings[index].getResetRange());
                                                    telemetrySensorList[index].alarmLow = tempInCelsius(Stru_TelemetrySettings[index].getResetAlarmLow());
                                                    telemetrySensorList[index].alarmHigh = tempInCelsius(Stru_TelemetrySettings[index].getResetAlarmHigh());

                                                }
                                            }

                                            if (index == TelemetryTabs.Speed.ordinal()) {
                                                // When switching to unit 2 with a saved rollout of
                                                // exactly 1.5, 3.8 is stored directly instead of
                                                // being rescaled.
                                                if((model.telemetryUnit == 2 && Stru_TelemetrySettings[index].getResetRollout() == 1.5f)){
                                                    model.rollOut = 3.8f;
                                                }else {
                                                    // The rollout is multiplied by 10 before rescaling
                                                    // because convertRollOut divides its result by 10
                                                    // again, keeping one decimal.
                                                    model.rollOut = convertRollOut(Stru_TelemetrySettings[index].getResetRollout()*10, preTelemetrySettingsModels[index].getMinRollout(),
                                                            (preTelemetrySettingsModels[index].getMaxRollout()), (teleRange.getMinRollout()),
                                                            (teleRange.getMaxRollout()));
                                                }
                                                // Range and alarms are multiplied by 10 and mapped
                                                // linearly from the bounds table to the target
                                                // bounds; convert then divides by 10 and rounds to a
                                                // whole value.
                                                telemetrySensorList[index].maxRange = convert(Stru_TelemetrySettings[index].getResetRange()*10, (preTelemetrySettingsModels[index].getMinValueRange()),
                                                        (preTelemetrySettingsModels[index].getMaxValueRange()), (teleRange.getMinValueRange()),
                                                        (teleRange.getMaxValueRange()));
                                                telemetrySensorList[index].alarmLow = convert((Stru_TelemetrySettings[index].getResetAlarmLow()*10), (preTelemetrySettingsModels[index].getMinValueAlarmLow()),
                                                        (preTelemetrySettingsModels[index].getMaxValueAlarmLow()), teleRange.getMinValueAlarmLow(),
                                                        (teleRange.getMaxValueAlarmLow()));
                                                telemetrySensorList[index].alarmHigh = convert((Stru_TelemetrySettings[index].getResetAlarmHigh()*10), (preTelemetrySettingsModels[index].getMinValueAlarmHigh()),
                                                        (preTelemetrySettingsModels[index].getMaxValueAlarmHigh()), (teleRange.getMinValueAlarmHigh()),
                                                        (teleRange.getMaxValueAlarmHigh()));

                                                // Under unit 2, a saved alarmHigh of exactly 45
                                                // overrides the rescaled result with 72.
                                                if(model.telemetryUnit == 2 && Stru_TelemetrySettings[index].getResetAlarmHigh() == 45f )
                                                        telemetrySensorList[index].alarmHigh = 72;

                                            }




                                            // Keeps alarmLow strictly below alarmHigh for both
                                            // Speed and Temp, for example low 72 and high 72
                                            // become low 71 and high 72.
                                            if (telemetrySensorList[index].alarmLow >= telemetrySensorList[index].alarmHigh) {
                                                telemetrySensorList[index].alarmLow = telemetrySensorList[index].alarmHigh - 1;
                                            }

                                            // Writing the converted values back makes them the
                                            // base for the next switch, so each switch rounds once
                                            // more from the last result instead of from the values
                                            // first loaded.
                                            Stru_TelemetrySettings[index].setResetRange(telemetrySensorList[index].maxRange);
                                            Stru_TelemetrySettings[index].setResetAlarmLow(telemetrySensorList[index].alarmLow);
                                            Stru_TelemetrySettings[index].setResetAlarmHigh(telemetrySensorList[index].alarmHigh);

                                            if (index == TelemetryTabs.Speed.ordinal()) {
                                                Stru_TelemetrySettings[index].setResetRollout(model.rollOut);
                                            }
                                            if (index == TelemetryTabs.RPM.ordinal()) {
                                                Stru_TelemetrySettings[index].setResetPollCount(model.poleCount);
                                            }

                                            if (index == TelemetryTabs.Speed.ordinal()) {
                                                Log.v("BasicSetupFragment", "initTelemetry maxRange " + telemetrySensorList[index].maxRange);
                                                Log.v("BasicSetupFragment", "initTelemetry alarmLow " + telemetrySensorList[index].alarmLow);
                                                Log.v("BasicSetupFragment", "initTelemetry alarmHigh " + telemetrySensorList[index].alarmHigh);
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                    // Refetched after the loop so the next unit switch reads its source bounds
                    // from a fresh table.
                    getPreTelemetry();
                }
            }
        }
    }

    /**
     * Math.round yields an int, so the int overload of getFloat only widens it; the result is a
     * whole degree, for example 212 gives (180 * 5) / 9 = 100.
     */
    private float tempInCelsius(float fahrenheit){
        return getFloat(Math.round(((fahrenheit-32)*5)/9));
    }

    /**
     * Rounds to a whole degree, for example 37 gives 98.6, which rounds to 99.
     */
    private float tempInFahrenheit(float celsius){
        return getFloat(Math.round((celsius*1.8f)+32));
    }


    /**
     * Maps value linearly from min1..max1 to min2..max2 through a 0–100 percentage; a zero-width
     * source range gives 0 percent, so the result is min2. Example: value 20, source 10..30,
     * target 25..75 gives 50 percent, then 50, and getRollOut returns 5.0.
     */
    private float convertRollOut(float value, float min1, float max1, float min2,
                        float max2) {
        float min = min1;
        float max = max1;

        float rev_min = min2;
        float rev_max = max2;

        float temp = (max - min) != 0 ? (value - min) / (max - min) * 100 : 0;
        float percentage =  temp * (rev_max - rev_min) / 100 + rev_min;
        return getRollOut(percentage);
    }

    /**
     * Same linear mapping as convertRollOut, then getInt scales down by 10 to a whole number.
     * Example: value 500, source 0..1000, target 0..1600 gives 50 percent, 800, and finally 80.
     */
    private float convert(float value, float min1, float max1, float min2,
                          float max2) {
        float min = min1;
        float max = max1;

        float rev_min = min2;
        float rev_max = max2;

        float temp = (max - min) != 0 ? (value - min) / (max - min) * 100 : 0;
        float percentage =  temp * (rev_max - rev_min) / 100 + rev_min;
        return getFloat(getInt(percentage));
    }

    /**
     * Divides by 10 and keeps one decimal by formatting and reparsing in the same default locale,
     * so locales that use a decimal comma parse back correctly; 52.34 gives "5.2", which parses to
     * 5.2.
     */
    private float getRollOut(float floatValue) {
        return getFloat(String.format(Locale.getDefault(), "%.1f", floatValue / 10));
    }


    /**
     * A parse failure is logged and yields 0, which the caller then stores as the rollout.
     */
    private  float getFloat(String value) {
        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
        Number number;
        try {
            number = format.parse(value);
            if (number != null) {
                return number.floatValue();
            }
        } catch (ParseException e) {
            Log.e("BasicSetupFragment", "Parse exception on " + value);
        }
        return 0;
    }
    /**
     * Only widens an int to float, so rounded results can be returned from the float-typed
     * converters.
     */
    private float getFloat(int value) {
        return value;
    }


    /**
     * Rounds twice, first to a whole number and then after dividing by 10: 845.6 becomes 846, then
     * 84.6, then 85.
     */
    private int getInt(float value) {
        return Math.round(Math.round(value) / 10.0f);
    }

    /**
     * Initialize the widgets
     *
     * @param  view       Inflated view
     */
    private void initWidgets(final View view) {
        if (view != null) {
            // The ids come from fragment_basic_setup; any view missing from the layout stays null,
            // and later code checks each field before use.
            driver_name_editText = view.findViewById(R.id.deriver_name_edittext);
            seek_channel_count =  view.findViewById(R.id.seek_channel_count);
            unitImperial = view.findViewById(R.id.unit_imperial_checkbox);
            unitMetric = view.findViewById(R.id.unit_metric_checkbox);

            channel_count_textView = view.findViewById(R.id.channel_count_textview);

            final TextView unit_imperialTextView = view.findViewById(R.id.unit_imperial_textview);
            final TextView unit_metricTextView = view.findViewById(R.id.unit_metric_textview);
            final TextView deriver_name_lbl_textView = view.findViewById(R.id.deriver_name_lbl_textview);
            final TextView label_channel = view.findViewById(R.id.label_channel_count);
            final TextView label_unit_selection = view.findViewById(R.id.label_unit_selection);

            // Fonts are applied only while attached to an activity, which the font helper receives
            // as its context.
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                if (channel_count_textView != null) {
                    TextFonts.applyChoplinMedium(activity, channel_count_textView);
                }
                if (driver_name_editText != null) {
                    TextFonts.applyHelveticaNeueLTStd55Roman(activity, driver_name_editText);
                }
                if (unit_imperialTextView != null) {
                    TextFonts.applyHelveticaNeueLTStd55Roman(activity, unit_imperialTextView);
                }
                if (unit_metricTextView != null) {
                    TextFonts.applyHelveticaNeueLTStd55Roman(activity, unit_metricTextView);
                }
                if (deriver_name_lbl_textView != null) {
                    TextFonts.applyHelveticaNeueLTStd55Roman(activity, deriver_name_lbl_textView);
                }
                if (label_channel != null) {
                    TextFonts.applyHelveticaNeueLTStd55Roman(activity, label_channel);
                }

                if (label_unit_selection != null) {
                    TextFonts.applyHelveticaNeueLTStd55Roman(activity, label_unit_selection);
                }
            }
        }
    }

    /**
     * Initalize the channel count seek bar.
     * @param width Width of the screen
     * @param height Height of the screen
     */
    private void initChannelCountSeekBar(final int width,final int height){
        // The slider gets 10% of the screen height and a drawing height of 5% of the width; for
        // 1080 x 1920 that is 192 and 54.0 pixels. Its limits are the ChannelRangeEnum bounds
        // times multi_offset, so one channel spans ten progress units.
        InMemoryModel inMemoryModel = Dx2e_Programmer.getModel();

        if(seek_channel_count != null){
            seek_channel_count.getLayoutParams().height = (height*10)/100;
            seek_channel_count.setHeightCanvas(width*5.0f/100.0f);
            seek_channel_count.setMinMax(ChannelRangeEnum.CHANNEL_COUNT_SLIDER_MIN.getValue()*multi_offset, ChannelRangeEnum.CHANNEL_COUNT_SLIDER_MAX.getValue()*multi_offset);

            if (inMemoryModel != null)
            {
                Log.v("initchannelCount", "" + inMemoryModel.channelCount);
                seek_channel_count.setProgress(inMemoryModel.channelCount*multi_offset);
            }

            if(channel_count_textView != null){
                seek_channel_count.setSeekListener(BasicSetupFragment.this ,channel_count_textView, new CustomSeekBarDefault.GetSlideValueListener() {
                    @Override
                    public void OnGetValue(float val) {
                        setChannelCount(val);
                    }
                });
            }

        }

        // Shows CHANNEL_COUNT_SLIDER_DEFAULT at this point; completedOndraw later replaces it with
        // the model's count through drawUpdatedChannelCount.
        if(channel_count_textView != null){
            channel_count_textView.setText(String.valueOf((int)ChannelRangeEnum.CHANNEL_COUNT_SLIDER_DEFAULT.getValue()));
        }

    }

    /**
     * val is in slider progress units, not channels; the model and label receive the rounded,
     * clamped count from getChannelCountValue.
     */
    private void setChannelCount(final float val){
        InMemoryModel model = Dx2e_Programmer.getModel();

        if(seek_channel_count != null){
            seek_channel_count.setProgress(val);
        }

        if(model != null) {
            model.channelCount = getChannelCountValue(val);
            if(channel_count_textView != null){
                channel_count_textView.setText(String.valueOf(model.channelCount));
            }
        }
    }

    /**
     * Get the channel count value
     * @param value Slider progress value
     * @return channel value
     */
    private int getChannelCountValue(final float value){
        // Divides progress by multi_offset, rounds and clamps to the enum range; progress 57 gives
        // 5.7, which rounds to 6. A zero offset leaves 0, which the clamp raises to the minimum.
        int channelvalue = 0;
        if(multi_offset != 0){
            channelvalue = Math.round(value / multi_offset);
        }

        if(channelvalue <= ChannelRangeEnum.CHANNEL_COUNT_SLIDER_MIN.getValue())
            channelvalue = (int) ChannelRangeEnum.CHANNEL_COUNT_SLIDER_MIN.getValue();

        if(channelvalue >= ChannelRangeEnum.CHANNEL_COUNT_SLIDER_MAX.getValue())
            channelvalue = (int) ChannelRangeEnum.CHANNEL_COUNT_SLIDER_MAX.getValue();

        return channelvalue;
    }

    /**
     * Draw the textview and seekbar
     */
    private void drawUpdatedChannelCount(){
        // Pushes the model's count back to both label and slider, undoing any difference left by
        // dragging or by the default label text.
        final InMemoryModel model = Dx2e_Programmer.getModel();

        if(model != null){
            if(channel_count_textView != null){
                channel_count_textView.setText(String.valueOf(model.channelCount));
            }

            if(seek_channel_count != null)
                seek_channel_count.setProgress(model.channelCount*multi_offset);

        }
    }

    /**
     * Initialize the model
     */
    private void initModel() {
        // The name watcher and editor-action listener are added here, once per created view, while
        // the focus and checkbox listeners are reattached on every onResume.
        final InMemoryModel model = Dx2e_Programmer.getModel();

        if (driver_name_editText != null) {
            if ((model != null) && (model.driverName != null) && (model.driverName.length() > 0)) {
                driver_name_editText.setText(model.driverName);
            } else {

                driver_name_editText.setText("New Driver");
            }

            driver_name_editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                    if (s != null) {
                        Log.v("Editable ", "length " + s.length());
                    }
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    if (s != null) {
                        Log.v("Editable ", "length " + s.length());
                    }
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    // Text over 50 characters is not cut off; the user only gets a toast, and
                    // saveDriverName ignores names of that length.
                    final Editable e = driver_name_editText.getText();
                    final FragmentActivity activity = getActivity();

                    if (e != null) {
                        Log.v("driver_name_editText ", "length " + e.length());
                        if ((e.toString().length() > 50) && (isShowing == false)) {
                            isShowing = true;

                            if (activity != null) {
                                Toast toast = Toast.makeText(activity, "Driver name can not be more than 50 chars", Toast.LENGTH_SHORT);

                                if (toast != null) {
                                    toast.setDuration(Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER | Gravity.TOP, 10, 200);
                                    if (mHandler != null)
                                        mHandler.postDelayed(toastRunnable, 1500);

                                    toast.show();
                                }
                            }
                        }
                    }
                }
            });

            // Saves on the search or done action or an Enter key press; returning false leaves the
            // event unconsumed, so the default handling for the action still runs.
            driver_name_editText.setOnEditorActionListener(new  TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView text, int actionId, KeyEvent event) {
                    if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                            (actionId == EditorInfo.IME_ACTION_DONE) ||
                            (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        saveDriverName();
                    }
                    return false;
                }
            });

        }

        // A missing model or unit 1 checks imperial; any other unit value checks metric.
        if(model == null)
        {
            if(unitImperial != null){
                unitImperial.setChecked(true);
            }
        }
       else if (model.telemetryUnit == 1) {
            if(unitImperial != null){
                unitImperial.setChecked(true);
            }
        }
        else {
            if(unitMetric != null){
                unitMetric.setChecked(true);
            }
        }
    }

    /**
     * Posted by the name watcher; it clears isShowing so the next overlong edit can show a toast
     * again.
     */
    private Runnable toastRunnable = new Runnable() {
        public void run() {
            isShowing = false;
        }
    };

    @Override
    public void onClick(final View view) {
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * actionMove passes false while the slider is being dragged, and actionUp passes true when
         * it is released.
         */
        void disableView(boolean enable);
    }

    @Override
    public void actionMove() {

        if(mListener != null)
           mListener.disableView(false);
    }

    @Override
    public void actionUp() {
        if(mListener != null)
            mListener.disableView(true);
    }

    /**
     * Progress units per channel. It is set when the fragment is constructed, before any slider
     * method reads it, and a value of zero would make the channel divisions fall back to their
     * defaults.
     */
    float multi_offset = 10.0f;
    @Override
    public void actionAdd(View view) {
        // Next count is round(progress / 10) + 1, for example progress 57 gives 7 and progress 70;
        // it is applied only if it does not exceed the slider maximum. With no slider the value
        // stays 1.
        float value = 1;
        if(view != null ){
            if(view.getId() == R.id.channel_count_textview){
                if(seek_channel_count != null){
                    if(multi_offset != 0)
                        value = 1+Math.round(seek_channel_count.getProgress() / multi_offset);
                }

                if(value <= ChannelRangeEnum.CHANNEL_COUNT_SLIDER_MAX.getValue()){
                    setChannelCount(value * multi_offset);
                    if(seek_channel_count != null){
                        seek_channel_count.setProgress(value*multi_offset);
                    }
                }
            }
        }
    }

    @Override
    public void actionSubtract(View view) {
        // Previous count is round(progress / 10) - 1, for example progress 40 gives 3; it is
        // applied only if it is not below the slider minimum.
        float value = 0;
        if(view != null ){
            if(view.getId() == R.id.channel_count_textview){
                if(seek_channel_count != null){
                    if(multi_offset != 0)
                        value = Math.round(seek_channel_count.getProgress()/ multi_offset)-1;
                }
                if(value >= ChannelRangeEnum.CHANNEL_COUNT_SLIDER_MIN.getValue()){
                    setChannelCount(value * multi_offset);
                    seek_channel_count.setProgress(value * multi_offset);
                }
            }
        }
    }

    @Override
    public void actionDown(View view) {

    }

    /**
     * Called by CustomSeekBarDefault after it draws, so the label and slider then reflect the
     * model's stored channel count.
     */
    @Override
    public void completedOndraw() {
        drawUpdatedChannelCount();
    }

    @Override
    public void getPercent(View view, int value) {

    }
}
