/*
 * Tests MainActivity on its own and also supplies two static helpers that the connected tests use:
 * start and page. start grants every permission the app asks for, builds the activity through
 * setup and keeps its controller in a static field, so other tests can drive the lifecycle later.
 * page moves the pager to a tab and returns the resumed fragment of the matching class. The
 * @Before method deletes the log's sentinel and initialises Log, so a normal start shows no crash
 * prompt; the crash test initialises Log a second time so that the sentinel from the first call
 * counts as left behind. The tests cover the status table, the settings grid, the crash prompt,
 * the Bluetooth button, the wake lock, permission requests and broadcast filtering.
 */
package org.syridor.dx2e_programmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import org.syridor.dx2e_programmer.dx2eutils.HomeTabs;
import org.syridor.dx2e_programmer.dx2eutils.Log;
import org.syridor.dx2e_programmer.fragments.ListDevicesFragmentDialog;
import org.syridor.dx2e_programmer.fragments.StatusTxParametersFragment;
import org.syridor.dx2e_programmer.models.inMemoryModel.InMemoryModel;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends RobolectricHost {

    /**
     * Holds the controller from the latest start; DongleTest uses it to pause, stop and restart
     * the same activity.
     */
    static org.robolectric.android.controller.ActivityController<MainActivity> controller;

    static MainActivity start() {
        // All permissions are granted before the activity is built, so no permission request
        // interrupts the tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Lets work that onCreate and onResume posted run before the activity is handed back.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Throws AssertionError when no matching page is found.
     */
    static Fragment page(MainActivity activity, HomeTabs tab) {
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(tab.ordinal());
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The fragment must be resumed, have its view inside the pager, and have a class that
            // fits the tab.
            if (fragment.isResumed() && fragment.getView() != null
                    && fragment.getView().getParent() == pager.getChildAt(0).getParent()
                    && pager.getAdapter().getCount() > tab.ordinal()
                    && fragment.getClass() == new Class<?>[]{Telemetry.class, org.syridor.dx2e_programmer.fragments.StatusTxParametersFragment.class, Settings.class}[tab.ordinal()]) {
                return fragment;
            }
        }
        throw new AssertionError("no page for " + tab);
    }

    @Before
    public void cleanStart() {
        // The sentinel is deleted first, so the initialisation that follows finds nothing left
        // from an earlier run.
        Log.deleteSentinelFile();
        Log.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void statusPageHasARowPerChannelPropertyAndSettingsItsEntries() {
        MainActivity activity = start();
        Fragment status = page(activity, HomeTabs.STATUS);
        LinearLayout rows = status.getView().findViewById(R.id.main_layout);
        // Four rows, stacked vertically; DongleTest relies on row 3 being the reverse row.
        assertEquals(4, rows.getChildCount());
        assertEquals(LinearLayout.VERTICAL, rows.getOrientation());
        // A label column and a column per channel of the current model.
        assertEquals(Dx2e_Programmer.getModel().channelCount + 1, ((LinearLayout) rows.getChildAt(0)).getChildCount());
        // A new channel count rebuilds the table with the model's values.
        InMemoryModel model = Dx2e_Programmer.getModel();
        // The count drops by one and the table is rebuilt. The last channel's reverse flag is
        // flipped while that channel is hidden, then the count is restored and the table rebuilt
        // again. The restored column must show the model's new value, which proves the rebuild
        // reads the model. With 3 channels, column 3 (after the label column) shows servos[2].
        int channels = model.channelCount;
        model.channelCount = channels - 1;
        ((StatusTxParametersFragment) status).setTxParameters();
        model.servos[channels - 1].reverse = !model.servos[channels - 1].reverse;
        model.channelCount = channels;
        ((StatusTxParametersFragment) status).setTxParameters();
        TextView reverse = ((LinearLayout) rows.getChildAt(3)).getChildAt(channels).findViewById(R.id.status_textview);
        assertEquals(model.servos[channels - 1].reverse ? "Rev" : "Nor", reverse.getText().toString());

        Fragment settings = page(activity, HomeTabs.SETTINGS);
        GridView grid = settings.getView().findViewById(R.id.settinggrid);
        // The grid may hold three or four entries.
        assertTrue(grid.getAdapter().getCount() == 3 || grid.getAdapter().getCount() == 4);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each entry must start an activity that can be built with a window.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            Intent next = shadowOf(activity).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
            assertNotNull(screen.getWindow().getDecorView());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void crashPromptDiscardDeletesTheCrashLog() throws Exception {
        // The previous run left its sentinel behind.
        Log.initialize(RuntimeEnvironment.getApplication());
        // The crash log must exist before start, or there is nothing to prompt about.
        File crashLog = Log.getCrashLogFile();
        assertTrue(crashLog.exists());
        start();
        // Keeps the last AlertDialog shown; if none was shown, the isShowing call below throws.
        AlertDialog prompt = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                prompt = (AlertDialog) dialog;
            }
        }
        assertTrue(prompt.isShowing());
        // The negative button discards, and the crash log file must then be gone.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(crashLog.exists());
    }

    @Test
    public void bluetoothButtonOpensTheDeviceListOrAsksToEnableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is off, so the button must show the enable-Bluetooth message in place of the
        // list.
        shadowOf(adapter).setEnabled(false);
        MainActivity activity = start();
        activity.findViewById(R.id.blestate).performClick();
        ShadowLooper.idleMainLooper();
        ConnectingDialog connecting = (ConnectingDialog) activity.getSupportFragmentManager().findFragmentByTag("ConnectingDialogTest");
        assertEquals("Enable Bluetooth to access this feature",
                ((TextView) connecting.getView().findViewById(R.id.textLine)).getText().toString());
        // The message is dismissed before the second click, so its tag does not stay taken.
        connecting.dismiss();

        shadowOf(adapter).setEnabled(true);
        activity.findViewById(R.id.blestate).performClick();
        ShadowLooper.idleMainLooper();
        ListDevicesFragmentDialog list = (ListDevicesFragmentDialog) activity.getSupportFragmentManager().findFragmentByTag("ListDevicesFragmentDialog");
        // A full-screen list.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, list.getDialog().getWindow().getAttributes().width);
    }

    @Test
    public void theScreenIsKeptOnWhileShownAndMissingPermissionsAreAskedForOnce() {
        // Built without start, so no permissions are granted and the activity must ask for them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        assertNotNull(asked);
        // Denied: the resume after the system dialog does not ask again.
        controller.pause().resume();
        // The very same request object shows that no second request was made.
        assertSame(asked, shadowOf(controller.get()).getLastRequestedPermission());

        // The activity holds the latest wake lock while resumed and releases it on pause.
        PowerManager.WakeLock screen = ShadowPowerManager.getLatestWakeLock();
        assertTrue(screen.isHeld());
        controller.pause();
        assertFalse(screen.isHeld());
        controller.resume();
        assertTrue(screen.isHeld());
    }

    @Test
    public void onlyTheAppsOwnBroadcastsReachTheActivity() throws Exception {
        MainActivity activity = start();
        // A second package is installed so that a broadcast can be sent from a context that is not
        // the app's own.
        PackageInfo otherApp = new PackageInfo();
        otherApp.packageName = "org.example.other";
        shadowOf(activity.getPackageManager()).installPackage(otherApp);
        Context other = activity.createPackageContext("org.example.other", 0);
        other.sendBroadcast(new Intent("org.syridor.dx2e_programmer.ACTION_RESEND_FAIL"));
        ShadowLooper.idleMainLooper();
        // The other package's ACTION_RESEND_FAIL must not bring up the failure dialog.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("ConnectingDialogTest"));

        // The same action sent from the app's own context must bring the dialog up.
        activity.sendBroadcast(new Intent("org.syridor.dx2e_programmer.ACTION_RESEND_FAIL"));
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ConnectingDialogTest"));
    }
}
