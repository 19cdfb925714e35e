/*
 * Drives the setup hosts, whose pages sit in a ViewPager, and checks that taps, typing and picker
 * results change the current InMemoryModel and persist. loadModel fills the ModelCache before each
 * test and keeps the model object the screens edit, so the asserts read that object directly.
 * open() sets an activity up and idles the main looper, currentPage() finds the page the pager
 * shows, and tapPlus() steps a slider by one touch at its right end. The log test reuses
 * MainActivityTest and TelemetryTest helpers to start the main screen and feed readings.
 */
package org.syridor.dx2e_programmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import org.syridor.dx2e_programmer.UI.CustomTeleSeekBarDefault;
import org.syridor.dx2e_programmer.comm_ble.BlueLayer;
import org.syridor.dx2e_programmer.drivemodemodel.PresetsUtils;
import org.syridor.dx2e_programmer.dx2eutils.HomeTabs;
import org.syridor.dx2e_programmer.field_update_protocol.DeviceInfo;
import org.syridor.dx2e_programmer.fragments.AboutFragment;
import org.syridor.dx2e_programmer.fragments.ModelSetupFragment;
import org.syridor.dx2e_programmer.fragments.TelemetryLogsDialog;
import org.syridor.dx2e_programmer.models.ModelCache;
import org.syridor.dx2e_programmer.models.inMemoryModel.InMemoryModel;

@RunWith(RobolectricTestRunner.class)
public class SetupScreensTest extends RobolectricHost {

    /**
     * The model the pages change, taken after the cache loads so it is the same object they edit.
     */
    private InMemoryModel model;

    @Before
    public void loadModel() {
        Dx2e_Programmer.getInstance().getModelCache().load();
        model = Dx2e_Programmer.getModel();
    }

    private static <T extends AppCompatActivity> ActivityController<T> open(Class<T> host, Intent intent) {
        // Idling after setup lets the pager attach its pages, which currentPage needs.
        ActivityController<T> controller = Robolectric.buildActivity(host, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static Fragment currentPage(AppCompatActivity activity) {
        ViewPager pager = activity.findViewById(R.id.setup_pager);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The pager keeps neighbouring pages built, so having a view is not enough. Only the
            // shown page has the user-visible hint set, and the parent check drops fragments
            // outside the pager, such as dialogs.
            if (fragment.getView() != null && fragment.getUserVisibleHint() && fragment.getView().getParent() == pager) {
                return fragment;
            }
        }
        // Reaching here means no fragment passed all three checks.
        throw new AssertionError("no current page");
    }

    /** A tap on a slider's plus end, as a user steps it by one. */
    static void tapPlus(View slider) {
        long now = SystemClock.uptimeMillis();
        // width - 1 is the last pixel at the right end and height / 2 the vertical middle, so the
        // touch lands on the slider's plus end.
        float x = slider.getWidth() - 1, y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The down and up share one point 50 ms apart, which makes a tap rather than a drag;
        // idling then runs any work the slider posts on release.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachHostOpensOnTheAskedPageWithAPagePerChannelOrSensor() {
        // Page 2 of BasicSetUpActivity is expected to be the about page, and its owner field the
        // hosting activity.
        Intent about = new Intent(RuntimeEnvironment.getApplication(), BasicSetUpActivity.class).putExtra("page", 2);
        BasicSetUpActivity basic = open(BasicSetUpActivity.class, about).get();
        assertTrue(currentPage(basic) instanceof AboutFragment);
        assertEquals(basic, ((AboutFragment) currentPage(basic)).owner);

        TelemetrySetupActivity telemetry = open(TelemetrySetupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TelemetrySetupActivity.class)).get();
        // The telemetry host is expected to show six pages, one per sensor.
        assertEquals(6, ((ViewPager) telemetry.findViewById(R.id.setup_pager)).getAdapter().getCount());

        // The channel host builds one page per channel, so setting 3 here gives 3 pages, and the
        // "channel" extra of 1 makes the second page current.
        model.channelCount = 3;
        ChannelSetUpActivity channels = open(ChannelSetUpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChannelSetUpActivity.class).putExtra("channel", 1)).get();
        ViewPager pager = channels.findViewById(R.id.setup_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Opening the channel host sets this static flag; RobolectricHost puts it back after the
        // test.
        assertTrue(MainActivity.isServoView);
    }

    @Test
    public void theModelPageSavesItsFieldsAndTheySurviveAReload() {
        // The model types listed are those of the connected transmitter.
        Dx2e_Programmer.getDeviceInfo().ProductCode = DeviceInfo.DEVICES.DX2E.getDeviceCode();
        ActivityController<BasicSetUpActivity> controller = open(BasicSetUpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BasicSetUpActivity.class).putExtra("page", 1));
        ModelSetupFragment page = (ModelSetupFragment) currentPage(controller.get());
        View view = page.getView();
        ((EditText) view.findViewById(R.id.model_name_edittext)).setText("Kraton");
        ((EditText) view.findViewById(R.id.gear_ratio_first_edittext)).setText("13");
        ((EditText) view.findViewById(R.id.gear_ratio_second_edittext)).setText("46");

        view.findViewById(R.id.model_type_edittext).performClick();
        ShadowLooper.idleMainLooper();
        // The type list is a DialogFragment in the page's child manager, found by its tag.
        android.app.Dialog typeList = ((android.support.v4.app.DialogFragment) page.getChildFragmentManager()
                .findFragmentByTag("ModelTypeListDialog")).getDialog();
        // Takes the list from android.R.id.list when the dialog has one and otherwise from the
        // AlertDialog, so the test works with either kind of dialog.
        ListView types = typeList.findViewById(android.R.id.list) != null ? (ListView) typeList.findViewById(android.R.id.list)
                : ((android.support.v7.app.AlertDialog) typeList).getListView();
        // Picking row 0 should store the first key of the preset model-type map, as checked below.
        types.performItemClick(types.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();

        view.findViewById(R.id.battery_type_textview).performClick();
        ShadowLooper.idleMainLooper();
        android.support.v7.app.AlertDialog batteries = (android.support.v7.app.AlertDialog) ((android.support.v4.app.DialogFragment)
                page.getChildFragmentManager().findFragmentByTag("BatteryTypeListDialog")).getDialog();
        // Row 2 of the battery list should store the third string of battery_type_list.
        batteries.getListView().performItemClick(batteries.getListView().getChildAt(2), 2, 2);
        ShadowLooper.idleMainLooper();

        // The image: a photo from the camera.
        view.findViewById(R.id.model_imageview).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button of the image dialog chooses the camera, so the next activity started
        // for a result should be the capture intent.
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The camera result returns a 40 by 30 bitmap in the "data" extra, and that same Bitmap
        // object must then be the image view's drawable.
        shadowOf(controller.get()).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals(photo, ((BitmapDrawable) ((ImageView) view.findViewById(R.id.model_imageview)).getDrawable()).getBitmap());

        // Pausing the host is what saves the page's fields into the model.
        controller.pause();
        InMemoryModel saved = model;
        assertEquals("Kraton", saved.modelName);
        assertEquals(new PresetsUtils().getModelTypeFile().keySet().iterator().next(), saved.modelType);
        assertEquals(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.battery_type_list)[2], saved.batteryType);

        // A new ModelCache read from storage shows the fields were written out, not just kept in
        // memory; a width of 40 shows the photo came back.
        ModelCache reloaded = new ModelCache(RuntimeEnvironment.getApplication());
        reloaded.load();
        assertEquals("Kraton", reloaded.getCurrentModel().modelName);
        assertEquals(saved.modelType, reloaded.getCurrentModel().modelType);
        assertEquals(saved.batteryType, reloaded.getCurrentModel().batteryType);
        assertEquals("13", reloaded.getCurrentModel().gearRatioFirst);
        assertEquals("46", reloaded.getCurrentModel().gearRatioSecond);
        assertEquals(40, reloaded.getCurrentModel().bitmap.getWidth());
    }

    @Test
    public void slidersAndBoxesChangeTheCurrentModel() {
        // Start values are read first because each step is checked relative to them.
        short subTrim = model.servos[0].subTrim;
        short travelHigh = model.servos[0].travelLimitHigh;
        ChannelSetUpActivity channels = open(ChannelSetUpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChannelSetUpActivity.class)).get();
        View channel = currentPage(channels).getView();
        tapPlus(channel.findViewById(R.id.seek_sub_trim_range));
        // One plus tap moves sub-trim by 4 but travel high by 1, the step each slider is expected
        // to use.
        assertEquals(subTrim + 4, model.servos[0].subTrim);
        tapPlus(channel.findViewById(R.id.seek_travel_high));
        assertEquals(travelHigh + 1, model.servos[0].travelLimitHigh);
        boolean reverse = model.servos[0].reverse;
        channel.findViewById(R.id.reverse_checkbox).performClick();
        assertEquals(!reverse, model.servos[0].reverse);

        float maxRange = model.telemetrySensors[0].maxRange;
        TelemetrySetupActivity telemetry = open(TelemetrySetupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TelemetrySetupActivity.class)).get();
        View sensor = currentPage(telemetry).getView();
        tapPlus(sensor.findViewById(R.id.seek_max_range));
        // Sensor sliders step by 0.1, compared within 0.001 because of float rounding.
        assertEquals(maxRange + 0.1f, model.telemetrySensors[0].maxRange, 0.001);
        // A drag ending just past the track's end stops at the range's top.
        CustomTeleSeekBarDefault range = sensor.findViewById(R.id.seek_max_range);
        // A fixed width of 1200 and one draw give the bar the aMin and aMax track ends that the
        // drag below is placed from.
        range.layout(0, 0, 1200, range.getHeight());
        range.draw(new Canvas(Bitmap.createBitmap(range.getWidth(), range.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        // The drag starts midway between aMin and aMax and ends half of percent past aMax, just
        // beyond the track's end.
        float y = range.getHeight() / 2f, end = range.aMax + range.percent / 2;
        range.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (range.aMin + range.aMax) / 2, y, 0));
        range.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, end, y, 0));
        // After two moves to the same point, progress must sit exactly at maxValue, not past it.
        range.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, end, y, 0));
        assertEquals(range.maxValue, range.progress, 0.001);
        range.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, end, y, 0));
        // The alarm box unlocks the alarm sliders.
        boolean alarmEnabled = model.telemetrySensors[0].alarmEnabled;
        // Clicking the alarm box flips alarmEnabled; after that, the alarm high slider accepts a
        // 0.1 step.
        sensor.findViewById(R.id.checkbox_alarm).performClick();
        assertEquals(!alarmEnabled, model.telemetrySensors[0].alarmEnabled);
        float alarmHigh = model.telemetrySensors[0].alarmHigh;
        tapPlus(sensor.findViewById(R.id.seek_alarm_high));
        assertEquals(alarmHigh + 0.1f, model.telemetrySensors[0].alarmHigh, 0.001);

        BasicSetUpActivity basic = open(BasicSetUpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BasicSetUpActivity.class)).get();
        View page = currentPage(basic).getView();
        EditText driver = page.findViewById(R.id.deriver_name_edittext);
        driver.setText("Alex");
        // The name reaches the model on the keyboard's Done action, not on each keystroke.
        driver.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals("Alex", model.driverName);
        int channelCount = model.channelCount;
        tapPlus(page.findViewById(R.id.seek_channel_count));
        // The channel count steps by one but stops at 5: from 3 it goes to 4, and from 5 it stays
        // at 5.
        assertEquals(Math.min(5, channelCount + 1), model.channelCount);
        // Ticking the metric box sets the telemetry unit to the metric constant.
        page.findViewById(R.id.unit_metric_checkbox).performClick();
        assertEquals(InMemoryModel.TELEMETRY_UNIT_METRIC, model.telemetryUnit);

        // An aux position at full scale stays there when stepped past it.
        model.auxSwitch.positions[0] = 2047;
        AuxPointActivity aux = open(AuxPointActivity.class, new Intent(RuntimeEnvironment.getApplication(), AuxPointActivity.class)).get();
        tapPlus(aux.findViewById(R.id.pos0_seekbar));
        // A plus step from 2047 must leave the position at 2047, the top the slider allows.
        assertEquals(2047, model.auxSwitch.positions[0]);
    }

    @Test
    public void startLogsRecordsReadingsStopLogsStopsAndViewLogsShowsThem() {
        // Removing the log file first means only readings from this test can appear in it.
        new File(TelemetryLogsDialog.LOG_FILE).delete();
        // The connection is marked up so the dashboard takes readings; the finally block marks it
        // down again even when an assert fails.
        BlueLayer.mConnectionState = BlueLayer.STATE_CONNECTED;
        try {
            MainActivity activity = MainActivityTest.start();
            Telemetry dashboard = (Telemetry) MainActivityTest.page(activity, HomeTabs.DASHBOARD);
            View settings = MainActivityTest.page(activity, HomeTabs.SETTINGS).getView();
            // The first click on start_logs starts logging, so the 612 reading is logged and shows
            // as "RX Volt 6.12". The second click stops it, so the 577 reading must not appear as
            // 5.77.
            settings.findViewById(R.id.start_logs).performClick();
            dashboard.onQosData(TelemetryTest.qos(0, 612));
            settings.findViewById(R.id.start_logs).performClick();
            dashboard.onQosData(TelemetryTest.qos(0, 577));

            settings.findViewById(R.id.view_logs).performClick();
            ShadowLooper.idleMainLooper();
            // Once the looper has shown it, the log dialog is found by tag in the activity's
            // support fragment manager.
            TelemetryLogsDialog logs = (TelemetryLogsDialog) activity.getSupportFragmentManager().findFragmentByTag("TelemetryLogsDialog");
            String text = ((TextView) logs.getView().findViewById(R.id.logs_textview)).getText().toString();
            assertTrue(text, text.contains("RX Volt 6.12"));
            assertFalse(text, text.contains("5.77"));
        } finally {
            BlueLayer.mConnectionState = BlueLayer.STATE_DISCONNECTED;
        }
    }
}
