/*
 * Full-screen editor for the aux switch in the current in-memory model. The chosen trim type sets
 * how many of five position sliders are shown, and each slider sets a position. Positions are
 * stored as stick units from -2047 to 2047 and shown as whole percents from -100 to 100. Each edit
 * updates the model first, then writeAndFlashComm asks the shared comm handler to enter
 * AUX_SLIDER_WRITE, throttled to one request per 333 ms. onResume restarts the keep-alive while
 * connected, and onStop starts a resync and sets FLASH_SAVE.
 */
package org.syridor.dx2e_programmer;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.syridor.dx2e_programmer.UI.CustomSeekBarDefault;
import org.syridor.dx2e_programmer.comm_ble.BlueLayer;
import org.syridor.dx2e_programmer.comm_ble.communication_ble.COM_STATE;
import org.syridor.dx2e_programmer.dx2eutils.Log;
import org.syridor.dx2e_programmer.dx2eutils.TextFonts;
import org.syridor.dx2e_programmer.fragments.AuxPointTrimTypeDialog;
import org.syridor.dx2e_programmer.models.inMemoryModel.InMemoryModel;

public class AuxPointActivity extends AppCompatActivity implements View.OnClickListener, AuxPointTrimTypeDialog.AuxTrimTypeEventHandler, CustomSeekBarDefault.OnTouchSeek
{
    private final String TAG = AuxPointActivity.class.getSimpleName();
    private TextView titleBar;
    private TabLayout tabLayout;
    private ImageButton close_button;
    private TextView[] valueTexts;
    private TextView[] labelTexts;
    private CustomSeekBarDefault[] seekBars;
    private LinearLayout[] layouts;
    /**
     * The four ID arrays are parallel. Index i in each names slider i's seek bar, row layout,
     * value text and label, and getComponents fills the view arrays in that same order.
     */
    private final int[] seekBarIDs = {R.id.pos0_seekbar, R.id.pos1_seekbar, R.id.pos2_seekbar, R.id.pos3_seekbar, R.id.pos4_seekbar};
    private final int[] layoutIDs = {R.id.pos0_layout, R.id.pos1_layout, R.id.pos2_layout, R.id.pos3_layout, R.id.pos4_layout};
    private final int[] valueIDs = {R.id.pos0_value, R.id.pos1_value, R.id.pos2_value, R.id.pos3_value, R.id.pos4_value};
    private final int[] labelIDs = {R.id.pos0_label, R.id.pos1_label, R.id.pos2_label, R.id.pos3_label, R.id.pos4_label};
    private LinearLayout resetLayout;
    private LinearLayout trimControlLayout;
    private TextView trimControlTextView;
    private int sliderValue; // the value of the most recently adjusted slider
    private int activePos; // the position of the current slider we are dealing with
    /**
     * Elapsed-realtime time of the last accepted write request. 0 means none yet, which lets the
     * first throttled write through.
     */
    private long lastWriteTime;
    /**
     * Set when a drag reports a value, so actionUp commits only after a real drag.
     */
    private boolean isFromMoveAction = false;
    /**
     * Maps each trim-type label to its firmware code. Insertion order is kept, so setTrimTypeLabel
     * stops at the first entry that matches.
     */
    private LinkedHashMap<String, Integer> trimControlMap;

    public static void startActivity(Context context)
    {
        context.startActivity(new Intent(context, AuxPointActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Map the trim type labels to their firmware values
        trimControlMap = new LinkedHashMap<>();
        // Each code holds the position count as a single bit in the high nibble (0x10 = 2, 0x20 =
        // 3, 0x40 = 4, 0x80 = 5, as getPositionCount decodes it). The low nibble is 0x4 for
        // momentary types.
        trimControlMap.put(getString(R.string.aux_trim_latched_2_pos), 0x10);
        trimControlMap.put(getString(R.string.aux_trim_latched_3_pos), 0x20);
        trimControlMap.put(getString(R.string.aux_trim_latched_4_pos), 0x40);
        trimControlMap.put(getString(R.string.aux_trim_latched_5_pos), 0x80);
        trimControlMap.put(getString(R.string.aux_trim_mom_2_pos), 0x14);
        trimControlMap.put(getString(R.string.aux_trim_mom_3_pos), 0x24);

        // May be null; every use of the model below checks for null first.
        InMemoryModel model = Dx2e_Programmer.getModel();

        // Window features must be requested before content is set, so this runs before
        // getComponents calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //Fullscreen mode

        getComponents();
        // Needs the views found by getComponents, and also loads each slider's stored position.
        sizeComponents();

        TextFonts.applyChoplinMedium(this, titleBar);
        close_button.setOnClickListener(this);
        resetLayout.setOnClickListener(this);
        trimControlLayout.setClickable(true);
        trimControlLayout.setOnClickListener(this);

        if (model != null)
        {
            // An unknown stored code is replaced by 0x24 and sent to the device, so the label
            // lookup below finds a match.
            if (!trimControlMap.containsValue(model.auxSwitch.trimType))
            {
                Log.e(TAG, "The trim control map doesn't contain the model's current value, " + model.auxSwitch.trimType + ", resetting to 0x24");
                model.auxSwitch.trimType = 0x24;
                writeAndFlashComm(true);
            }
        }

        // Sets the label and, through setSliderVisibility, which rows are shown. With no model,
        // both stay as the layout defines them.
        setTrimTypeLabel();
    }

    private void getComponents()
    {
        setContentView(R.layout.activity_aux_point);
        seekBars = new CustomSeekBarDefault[5];
        layouts = new LinearLayout[5];
        valueTexts = new TextView[5];
        labelTexts = new TextView[5];
        titleBar = findViewById(R.id.popup_titlebar);
        tabLayout = findViewById(R.id.tab_layout);
        close_button = findViewById(R.id.button_close);
        trimControlLayout = findViewById(R.id.switch_config_layout);
        trimControlTextView = findViewById(R.id.switch_config_edittext);
        resetLayout = findViewById(R.id.button_reset);

        for(int i=0; i<seekBars.length; i++)
        {
            seekBars[i] = findViewById(seekBarIDs[i]);
            layouts[i] = findViewById(layoutIDs[i]);
            valueTexts[i] = findViewById(valueIDs[i]);
            labelTexts[i] = findViewById(labelIDs[i]);
        }
    }

    /**
     * Sizes the slider to 10% of screen height with a canvas 5% of screen width, and sets its
     * range to ±2047 stick units. It then loads the model's stored position and registers a drag
     * listener.
     */
    private void initSeekbar(final int index, int widthPixels, int heightPixels)
    {
        InMemoryModel model = Dx2e_Programmer.getModel();

        seekBars[index].getLayoutParams().height = (heightPixels * 10) / 100;
        seekBars[index].setHeightCanvas((widthPixels * 5) / 100.0f);
        seekBars[index].setMinMax(-2047f, 2047f);

        if(model != null)
        {
            short pos =  model.auxSwitch.positions[index];
            seekBars[index].setProgress(pos);
            setSeekBar(index, pos, false);
        }

        seekBars [index].setSeekListener ( AuxPointActivity.this,valueTexts[index], new CustomSeekBarDefault.GetSlideValueListener()
        {
            @Override
            public void OnGetValue(float value)
            {
                isFromMoveAction = true;
                // Drags snap to whole percents. A stick value of 1000 gives round(48.85) = 49%,
                // which savePosValue stores back as round(1003.03) = 1003.
                int percent = AuxPointActivity.this.convertStickPosToPct((int)value);
                savePosValue(index, percent);
                writeAndFlashComm(true);
            }
        });
    }

    /**
     * Applies the same height and canvas width that initSeekbar sets again for each slider from
     * the raw screen size.
     */
    private void sizeComponents()
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        float widthForTick = ((width * 5.0f) / 100.0f);
        // This is 10% of the height; for example, 1920 px gives 192 px.
        float height5Percent = (height * 10) / 100;
        for (int i=0; i < seekBars.length; ++i)
        {
            seekBars[i].setHeightCanvas(widthForTick);
            seekBars[i].getLayoutParams().height = (int)height5Percent;
            initSeekbar(i, width, height);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs only when a comm handler exists and the BLE link is connected. Pending handler
        // callbacks are cleared before the keep-alive restarts.
        if (Dx2e_Programmer.commHandler != null && BlueLayer.mConnectionState == BluetoothProfile.STATE_CONNECTED)
        {
            Dx2e_Programmer.commHandler.removeAllCallbacks();
            Dx2e_Programmer.commHandler.startKeepAlive();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // When the screen leaves while connected, the handler clears pending callbacks, starts a
        // resync and enters FLASH_SAVE, in that order.
        if (Dx2e_Programmer.commHandler != null && BlueLayer.mConnectionState == BluetoothProfile.STATE_CONNECTED)
        {
            Log.v(TAG, "onStop " + Dx2e_Programmer.commHandler.comState);
            Dx2e_Programmer.commHandler.removeAllCallbacks();
            Dx2e_Programmer.commHandler.startResyncData();
            Dx2e_Programmer.commHandler.setComState(COM_STATE.FLASH_SAVE);
        }
    }

    @Override
    public void onClick(View view)
    {
        InMemoryModel model = Dx2e_Programmer.getModel();
        switch (view.getId())
        {
            case R.id.button_close:
            {
                finish();
                break;
            }
            // Opens the trim-type picker; the choice comes back through getAxTrimType.
            case R.id.switch_config_layout:
            {// switch_config_edittext
                AuxPointTrimTypeDialog dialog = AuxPointTrimTypeDialog.newInstance();
                dialog.setEventHandler(this);
                dialog.show(getSupportFragmentManager(), "AuxPointDialog");
                break;
            }
            case R.id.button_reset:
            {
                // Reset rewrites all five positions from the defaults for the current trim type.
                // It redraws each slider from the stored stick units (isPercent false) and then
                // requests a write.
                if(model != null)
                {
                    setTypeDefaults(model);

                    for(int i=0; i < seekBars.length; ++i)
                    {
                        int pos = model.auxSwitch.positions[i];
                        setSeekBar(i, pos, false);
                    }

                    writeAndFlashComm(true);
                }
            }
        }
    }

    /**
     * Get number of positions this switch type supports based on firmware bitfield.
     */
    private int getPositionCount()
    {
        // Reads the model with no null check; both paths into setSliderVisibility check the model
        // first.
        InMemoryModel model = Dx2e_Programmer.getModel();
        byte firmwareTrimType = (byte)model.auxSwitch.trimType;
        // For 0x24 the high nibble is 0x2, and the first set bit is bit 1, so the result is 1 + 2
        // = 3. If several bits are set, the lowest wins. The byte cast turns 0x80 into 0xFFFFFF80,
        // but the 0xF0 mask keeps only 0x80, so five positions still decode.
        int nPositions = (firmwareTrimType & 0x0f0) >> 4;
        for (int i = 0; i < 4; ++i)
        {
            if ((nPositions & (0x01 << i)) == (0x01 << i))
                return i + 2;
        }
        // Defaults to 3 when no position bit is set
        return 3;
    }

    private boolean getTypeIsMomentary()
    {
        InMemoryModel model = Dx2e_Programmer.getModel();
        byte firmwareTrimType = (byte)model.auxSwitch.trimType;
        // The type is momentary only when the low nibble is exactly 0x4. 0x14 and 0x24 match; the
        // latched codes 0x10 to 0x80 have a low nibble of 0.
        if ((firmwareTrimType & 0x0f) == 0x04)
            return true;
        return false;
    }

    /**
     * Rows 0 and 1 are left as they are. Rows 2 to 4 are shown or hidden by position count.
     * Momentary types label rows as middle and switch positions, while latched types number them.
     */
    private void setSliderVisibility()
    {
        boolean isMomentary = getTypeIsMomentary();

        int nPositions = getPositionCount();
        switch (nPositions)
        {
            case 2:
            {
                if (isMomentary)
                {
                    labelTexts[0].setText(R.string.middle_pos);
                    labelTexts[1].setText(R.string.sw_ab_pos);
                } else {
                    labelTexts[0].setText(R.string.pos_0);
                    labelTexts[1].setText(R.string.pos_1);
                }

                layouts[2].setVisibility(View.GONE);
                layouts[3].setVisibility(View.GONE);
                layouts[4].setVisibility(View.GONE);
                break;
            }
            case 3:
            {
                if (isMomentary)
                {
                    labelTexts[0].setText(R.string.middle_pos);
                    labelTexts[1].setText(R.string.sw_a_pos);
                    labelTexts[2].setText(R.string.sw_b_pos);
                } else {
                    labelTexts[0].setText(R.string.pos_0);
                    labelTexts[1].setText(R.string.pos_1);
                    labelTexts[2].setText(R.string.pos_2);
                }

                layouts[2].setVisibility(View.VISIBLE);
                layouts[3].setVisibility(View.GONE);
                layouts[4].setVisibility(View.GONE);
                break;
            }
            case 4:
            {
                // The map lists four- and five-position types only as latched, so these cases
                // ignore isMomentary. The fifth label is set even when its row is hidden.
                labelTexts[0].setText(R.string.pos_0);
                labelTexts[1].setText(R.string.pos_1);
                labelTexts[2].setText(R.string.pos_2);
                labelTexts[3].setText(R.string.pos_3);
                labelTexts[4].setText(R.string.pos_4);

                layouts[2].setVisibility(View.VISIBLE);
                layouts[3].setVisibility(View.VISIBLE);
                layouts[4].setVisibility(View.GONE);
                break;
            }
            case 5:
            {
                labelTexts[0].setText(R.string.pos_0);
                labelTexts[1].setText(R.string.pos_1);
                labelTexts[2].setText(R.string.pos_2);
                labelTexts[3].setText(R.string.pos_3);
                labelTexts[4].setText(R.string.pos_4);

                layouts[2].setVisibility(View.VISIBLE);
                layouts[3].setVisibility(View.VISIBLE);
                layouts[4].setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    private int convertStickPosToPct(int stickPos)
    {
        // Rounds to the nearest whole percent: 2047 gives 100, and -1024 gives round(-50.02) =
        // -50.
        return Math.round((stickPos * 100.0f) / 2047.0f);
    }

    private int convertPctToStickPos(int pct)
    {
        // The reverse mapping, also rounded: 33% gives round(675.51) = 676. One percent is about
        // 20.47 stick units, so a round trip can move a stick value by up to about ten units.
        return Math.round((pct * 2047.0f) / 100.0f);
    }

    @Override
    public void getPercent(View view, int progress)
    {

    }

    /**
     * Trim Control Dropdown event handler callback.
     */
    @Override
    public void getAxTrimType(final String key)
    {
        // Unknown labels are ignored, and choosing the stored type does nothing. Otherwise the
        // label, the model code and the visible rows are updated and a throttled write is
        // requested. Slider positions are kept.
        if (trimControlMap.containsKey(key) == false)
            return;
        final Integer value = trimControlMap.get(key);
        InMemoryModel model = Dx2e_Programmer.getModel();
        if (model != null && value != null)
        {
            if (value != model.auxSwitch.trimType)
            {
                trimControlTextView.setText(key);
                model.auxSwitch.trimType = value;

                setSliderVisibility();

                writeAndFlashComm(true);
            }
        }
    }

    /**
     * On Activity start, initialize trim type dropdown according to firmware value.
     */
    private void setTrimTypeLabel()
    {
        InMemoryModel model = Dx2e_Programmer.getModel();
        if (model == null)
            return;
        boolean mapValueFound = false;
        // Stops at the first entry whose code equals the model's. With no match, the label and
        // rows stay unchanged.
        Iterator iterator = trimControlMap.entrySet().iterator();
        while (iterator.hasNext() && mapValueFound == false)
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            if ((Integer)entry.getValue() == model.auxSwitch.trimType)
            {
                trimControlTextView.setText((String)entry.getKey());
                setSliderVisibility();
                mapValueFound = true;
            }
        }
    }

    /**
     * returns the seek-bar index
     * -1 if view doesn't have an ID we expect
     */
    private int identify(View view)
    {
        // Matches against the value-text IDs, the views each seek bar is given in setSeekListener.
        // Any other view gives -1.
        int viewId = view.getId();
        for (int index = 0; index < valueIDs.length; ++index)
        {
            if (viewId == valueIDs[index])
                return index;
        }
        return -1;
    }

    @Override
    public void actionDown(View view)
    {

    }

    @Override
    public void actionMove()
    {
        Log.v(TAG, "Move");
    }

    @Override
    public void actionUp()
    {
        Log.v(TAG, "Up");
        // A tap without a drag does nothing. After a drag, the last value is written to the model
        // again and an unthrottled write is requested. This way the final position is still sent
        // even if the last drag request fell inside the 333 ms window.
        if (isFromMoveAction)
        {
            isFromMoveAction = false;
            InMemoryModel model = Dx2e_Programmer.getModel();
            if (model != null)
            {
                // activePos stays 0 until savePosValue first sets it.
                if (activePos >= 0 && activePos < seekBars.length)
                {
                    model.auxSwitch.positions [activePos] = (short)sliderValue;
                    writeAndFlashComm(false);
                }
            }
        }
    }

    @Override
    public void completedOndraw()
    {
        InMemoryModel model = Dx2e_Programmer.getModel();
        if (model != null)
        {
            // Re-applies each slider's progress from the model once drawing is done.
            for (int i=0; i < seekBars.length; ++i)
                seekBars[i].setProgress(model.auxSwitch.positions[i]);
        }
    }

    @Override
    public void actionAdd(View view)
    {
        modifyCurrentSlider(view, true);
    }

    @Override
    public void actionSubtract(View view)
    {
        modifyCurrentSlider(view, false);
    }

    /**
     * Increment or decrement by one increment a slider, given the slider's view
     */
    private void modifyCurrentSlider(View view, boolean isAdd)
    {
        if (view == null)
        {
            Log.e(TAG, "Null view in add/subtract");
            return;
        }
        int index = identify(view);
        if (index >= 0)
        {
            // Steps one whole percent from the slider's current value. For example, progress 1003
            // reads as 49%, and adding one gives 50%, which is stored as 1024. A step past ±100 is
            // dropped.
            int currentPct = convertStickPosToPct((int) seekBars[index].getProgress());
            int adjustedPct = isAdd ? currentPct + 1 : currentPct - 1;
            if (adjustedPct <= 100 && adjustedPct >= -100)
            {
                savePosValue(index, adjustedPct);
                writeAndFlashComm(true);
            }
        }
    }

    /**
     * Sends the adjusted value to the package and marks this as the current active slider
     * @param pos The index of the slider to adjust, based on this series of seek bars
     * @param posValue The percentage value of the slider adjustment
     */
    private void savePosValue (int pos, int posValue)
    {
        // Example: 25% becomes round(511.75) = 512 stick units. The slider and index are recorded
        // for actionUp before the model is written.
        int stickPos = convertPctToStickPos(posValue);

        setSeekBar(pos,  posValue, true);
        sliderValue =  stickPos;
        activePos =  pos;

        InMemoryModel model = Dx2e_Programmer.getModel();
        if (model != null)
        {
            model.auxSwitch.positions [activePos] = (short)sliderValue;
        }
    }

    /**
     *
     * @param pos - index of the slider to set
     * @param value - value of the slider
     * @param isPercent - a boolean flag which states whether this value is a percentage value
     *                    and needs to be converted to stick position OR the value is already a stick position.
     */
    private void setSeekBar(int pos, int value, boolean isPercent)
    {
        // Whichever form the value arrives in, the text shows a percent and the bar gets stick
        // units; for example, stick 2047 shows "100%". The model is not changed here.
        int stickValue = -1;
        int percentValue = -1;
        if (isPercent)
        {
            percentValue = value;
            stickValue = convertPctToStickPos(value);
        }
        else
        {
            stickValue = value;
            percentValue = convertStickPosToPct(value);
        }
        String textValue = percentValue + "%";
        valueTexts[pos].setText(textValue);
        seekBars[pos].setProgress(stickValue);
    }

    private void writeAndFlashComm(boolean isRepeatable)
    {
        long currentMillis = SystemClock.elapsedRealtime();
        boolean isRepeatAllowed = true;
        // Repeatable calls are dropped if less than 333 ms has passed since the last accepted one.
        // For example, requests at 0, 200 and 400 ms are accepted at 0 and 400. Non-repeatable
        // calls skip this check.
        if (isRepeatable)
        {
            isRepeatAllowed = (lastWriteTime == 0 || (currentMillis - (lastWriteTime)) >= 333);
        }

        if (isRepeatAllowed && Dx2e_Programmer.commHandler != null)
        {
            // The state switches to AUX_SLIDER_WRITE only while connected and when both the flash
            // save and the keep-alive are complete. Otherwise the change stays in the in-memory
            // model only.
            if (BlueLayer.mConnectionState == BluetoothProfile.STATE_CONNECTED
                    && Dx2e_Programmer.commHandler.isSaveFlashComplete && Dx2e_Programmer.commHandler.isKeepAliveComplete)
            {
                Dx2e_Programmer.commHandler.setComState(COM_STATE.AUX_SLIDER_WRITE);
            }
            // The time advances even when the link is not ready to write, so a request made then
            // still starts a new 333 ms window.
            lastWriteTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Sets the default slider positions for the model's trim type.
     */
    private void setTypeDefaults(InMemoryModel model)
    {
        // Defaults are written in stick units, and rows not used by the type are set to 0. Codes
        // outside the map leave the positions unchanged.
        switch (model.auxSwitch.trimType)
        {
            case 0x10:
            case 0x14:
            {
                model.auxSwitch.positions[0] = (short)convertPctToStickPos(0);
                model.auxSwitch.positions[1] = (short)convertPctToStickPos(-100);
                model.auxSwitch.positions[2] = (short)convertPctToStickPos(0);
                model.auxSwitch.positions[3] = (short)convertPctToStickPos(0);
                model.auxSwitch.positions[4] = (short)convertPctToStickPos(0);
                break;
            }
            case 0x20:
            case 0x24:
            {
                model.auxSwitch.positions[0] = (short)convertPctToStickPos(0);
                model.auxSwitch.positions[1] = (short)convertPctToStickPos(-100);
                model.auxSwitch.positions[2] = (short)convertPctToStickPos(100);
                model.auxSwitch.positions[3] = (short)convertPctToStickPos(0);
                model.auxSwitch.positions[4] = (short)convertPctToStickPos(0);
                break;
            }
            case 0x40:
            {
                // -100% becomes -2047 and 100% becomes 2047; 66% becomes round(1351.02) = 1351.
                model.auxSwitch.positions[0] = (short)convertPctToStickPos(33);
                model.auxSwitch.positions[1] = (short)convertPctToStickPos(-100);
                model.auxSwitch.positions[2] = (short)convertPctToStickPos(66);
                model.auxSwitch.positions[3] = (short)convertPctToStickPos(100);
                model.auxSwitch.positions[4] = (short)convertPctToStickPos(0);
                break;
            }
            case 0x80:
            {
                model.auxSwitch.positions[0] = (short)convertPctToStickPos(0);
                model.auxSwitch.positions[1] = (short)convertPctToStickPos(-100);
                model.auxSwitch.positions[2] = (short)convertPctToStickPos(-50);
                model.auxSwitch.positions[3] = (short)convertPctToStickPos(50);
                model.auxSwitch.positions[4] = (short)convertPctToStickPos(100);
            }
        }
    }
}
