/*
 * Runs MainActivity end to end against a TransmitterStandIn reached through an advertised
 * DongleStandIn, and checks identification, reading, the three choices of the sync dialog, live
 * edits, telemetry streaming, and how failed or silent links are reported and retried. The @Before
 * method gives every test a fresh transmitter whose steering block holds known values. connect
 * advertises a dongle, starts the activity through MainActivityTest.start, taps the first entry in
 * the device list and returns only once ACTION_READ_COMPLETE has been broadcast. From then on,
 * tests wait with Harness.until, which runs the main looper at real-time pace while the app's
 * threads work, and which fails after 30 seconds rather than hanging.
 */
package org.syridor.dx2e_programmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import org.syridor.dx2e_programmer.UI.TelemetryProgress;
import org.syridor.dx2e_programmer.comm_ble.BlueLayer;
import org.syridor.dx2e_programmer.comm_ble.Dx2eActions;
import org.syridor.dx2e_programmer.drivemodemodel.Dx2eParams;
import org.syridor.dx2e_programmer.drivemodemodel.ParameterInfo;
import org.syridor.dx2e_programmer.dx2eutils.HomeTabs;
import org.syridor.dx2e_programmer.field_update_protocol.DeviceInfo;
import org.syridor.dx2e_programmer.fragments.DataSyncFragmentDialog;
import org.syridor.dx2e_programmer.models.inMemoryModel.InMemoryModel;
import org.syridor.dx2e_programmer.models.inMemoryModel.Servo;
import org.syridor.dx2e_programmer.standin.DongleStandIn;
import org.syridor.dx2e_programmer.standin.TransmitterStandIn;

@RunWith(RobolectricTestRunner.class)
public class DongleTest extends RobolectricHost {

    /**
     * Rebuilt before every test, so its memory, write log and counters (flashSaves, cableAcks,
     * unanswered) start empty for each one.
     */
    private TransmitterStandIn transmitter;
    /**
     * Set by connect and by the aux-point test; the dashboard test reads it to push telemetry
     * frames through the dongle it connected.
     */
    private DongleStandIn lastDongle;

    @Before
    public void transmitter() {
        // Tests that change productCode or the firmware fields must do so before connect, because
        // identification happens during the connection.
        transmitter = new TransmitterStandIn();
        transmitter.productCode = TransmitterStandIn.PRODUCT_DX2E;
        transmitter.serial = "DX2E-0042";
        // Steering: sub-trim 40, travel high 110, low -90 (the DX2E's steering block).
        transmitter.write16(1264, 40);
        transmitter.write16(1266, 110);
        transmitter.write16(1268, -90);
    }

    /**
     * Order matters: the dongle must be advertising before the device list opens, or the list has
     * nothing to tap. On return, Dx2e_Programmer's DeviceInfo and model hold the transmitter's
     * data.
     */
    private MainActivity connect(String dongleName) {
        lastDongle = new DongleStandIn(transmitter, dongleName, "00:11:22:33:44:55").advertise();
        MainActivity activity = MainActivityTest.start();
        Harness.connectFromDeviceList(activity);
        // This returns as soon as any ACTION_READ_COMPLETE has been recorded in this test, not
        // only one sent after this call.
        Harness.waitForBroadcast(Dx2eActions.ACTION_READ_COMPLETE);
        return activity;
    }

    @Test
    public void aBt2000IsFoundConnectedIdentifiedAndRead() {
        connect(DongleStandIn.BT2000);
        assertTrue(BlueLayer.mConnectionState == BlueLayer.STATE_CONNECTED);
        DeviceInfo info = Dx2e_Programmer.getDeviceInfo();
        assertTrue(info.Is(DeviceInfo.DEVICES.DX2E));
        assertEquals(10.8, info.getFirmwareVersion(), 0.001);
        // startsWith is used, so characters the app appends after the serial do not fail the
        // check.
        assertTrue(info.getSerialNumber().startsWith("DX2E-0042"));
    }

    @Test
    public void aDx3IsIdentifiedReadAndOffersTheSync() {
        // Set before connect because the product code and firmware are read while the link is
        // being set up.
        transmitter.productCode = TransmitterStandIn.PRODUCT_DX3;
        transmitter.firmwareMajor = 2;
        transmitter.firmwareMinor = 1;
        MainActivity activity = connect(DongleStandIn.BT2000);
        assertTrue(Dx2e_Programmer.getDeviceInfo().Is(DeviceInfo.DEVICES.DX3));
        assertNotNull(syncDialog(activity));
    }

    @Test
    public void aTransmitterConnectedBeforeEveryPermissionIsGrantedIsRead() {
        // Clears the static UpgradeHelper, which FirmwareUpdateTest assigns, before this activity
        // is built.
        MainActivity.upgradeHelper = null;
        new DongleStandIn(transmitter, DongleStandIn.BT2000, "00:11:22:33:44:55").advertise();
        // Only location and Bluetooth are granted here, not the storage and camera permissions
        // that start grants. The activity therefore comes up with permissions still missing, and
        // the read must still complete.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // Built directly rather than through MainActivityTest.start, so the static controller and
        // the remaining permissions are left untouched.
        Harness.connectFromDeviceList(Robolectric.buildActivity(MainActivity.class).setup().get());
        Harness.waitForBroadcast(Dx2eActions.ACTION_READ_COMPLETE);
    }

    @Test
    public void aReadEndingAfterTheAppSavedItsStateStillOffersTheSync() {
        new DongleStandIn(transmitter, DongleStandIn.BT2000, "00:11:22:33:44:55").advertise();
        MainActivity activity = MainActivityTest.start();
        Harness.connectFromDeviceList(activity);
        // The activity follows Android's order of pause, save state and stop, so the read below
        // completes after state was saved, when a plain fragment commit would throw; the dialog
        // still has to appear once the activity resumes.
        MainActivityTest.controller.pause().saveInstanceState(new Bundle()).stop();
        Harness.waitForBroadcast(Dx2eActions.ACTION_READ_COMPLETE);
        // Gives work that was queued while the activity was stopped 300 ms to run before the
        // lifecycle moves on.
        Harness.during(300);
        MainActivityTest.controller.restart().start().resume();
        assertNotNull(syncDialog(activity));
    }

    @Test
    public void auxPointStepsWithoutALinkStayInTheModelAndADx3ConnectedLaterIsRead() {
        transmitter.productCode = TransmitterStandIn.PRODUCT_DX3;
        lastDongle = new DongleStandIn(transmitter, DongleStandIn.BT2000, "00:11:22:33:44:55").advertise();
        MainActivity activity = MainActivityTest.start();
        // Opens the Settings tab. The fourth grid item (index 3) is clicked, and the activity it
        // starts is then built as AuxPointActivity.
        GridView settings = MainActivityTest.page(activity, HomeTabs.SETTINGS).getView().findViewById(R.id.settinggrid);
        settings.performItemClick(settings.getAdapter().getView(3, null, settings), 3, 3);
        AuxPointActivity aux = Robolectric.buildActivity(AuxPointActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Keeps a reference to the model's live array, so the assertion after the tap reads what
        // the step wrote into it.
        short[] positions = Dx2e_Programmer.getModel().auxSwitch.positions;
        short position = positions[0];
        // No link exists yet, so the step can change only the model.
        SetupScreensTest.tapPlus(aux.findViewById(R.id.pos0_seekbar));
        assertTrue(positions[0] > position);
        // Lets the step settle for 300 ms before connecting. The later read must still identify
        // the transmitter as a DX3.
        Harness.during(300);
        Harness.connectFromDeviceList(activity);
        Harness.waitForBroadcast(Dx2eActions.ACTION_READ_COMPLETE);
        assertTrue(Dx2e_Programmer.getDeviceInfo().Is(DeviceInfo.DEVICES.DX3));
    }

    /**
     * Waits for the dialog tagged "DataSyncFragmentDialog" to have a view as well as exist,
     * because callers click buttons inside it straight away; it then looks the fragment up again
     * to return it.
     */
    private DataSyncFragmentDialog syncDialog(final MainActivity activity) {
        Harness.until("the sync dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DataSyncFragmentDialog dialog = (DataSyncFragmentDialog) activity.getSupportFragmentManager()
                        .findFragmentByTag("DataSyncFragmentDialog");
                return dialog != null && dialog.getView() != null;
            }
        });
        return (DataSyncFragmentDialog) activity.getSupportFragmentManager().findFragmentByTag("DataSyncFragmentDialog");
    }

    @Test
    public void transmitterToPhoneTakesTheTransmittersSettings() {
        MainActivity activity = connect(DongleStandIn.BT2000);
        // Transmitter-to-phone direction; the id is spelled as it stands in the layout.
        syncDialog(activity).getView().findViewById(R.id.synck_transmitter_to_device).performClick();
        // Lets the click handler run before the model is read.
        ShadowLooper.idleMainLooper();
        InMemoryModel model = Dx2e_Programmer.getModel();
        // These expected values are the ones the @Before method wrote into the steering block.
        assertEquals(40, model.servos[0].subTrim);
        assertEquals(110, model.servos[0].travelLimitHigh);
        assertEquals(-90, model.servos[0].travelLimitLow);
    }

    @Test
    public void phoneToTransmitterWritesTheModelAndSavesToFlash() {
        MainActivity activity = connect(DongleStandIn.BT2000);
        InMemoryModel model = Dx2e_Programmer.getModel();
        syncDialog(activity).getView().findViewById(R.id.sync_device_to_transmitter).performClick();
        // Copied into a final local so the anonymous Callable can compare against it.
        final int travelLow = model.servos[0].travelLimitLow;
        Harness.until("the model in the transmitter", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits on the low travel limit. The other fields are then asserted at once on the
                // strength of that write having landed.
                return transmitter.read16(1268) == travelLow;
            }
        });
        assertEquals(model.servos[0].subTrim, transmitter.read16(1264));
        assertEquals(model.servos[0].travelLimitHigh, transmitter.read16(1266));
        assertEquals(model.servos[0].travelLimitLow, transmitter.read16(1268));
        // The throttle limiter's high value must also be at transmitter address 224.
        assertEquals(model.throttleLimiter.high, transmitter.read16(224));
        // Writing alone is not enough: the test passes only once at least one flash save is
        // recorded.
        Harness.until("the flash save", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return transmitter.flashSaves > 0;
            }
        });
    }

    @Test
    public void cancelKeepsBothSides() {
        MainActivity activity = connect(DongleStandIn.BT2000);
        InMemoryModel model = Dx2e_Programmer.getModel();
        short subTrim = model.servos[0].subTrim;
        syncDialog(activity).getView().findViewById(R.id.cancel_textview).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(subTrim, model.servos[0].subTrim);
        assertEquals(40, transmitter.read16(1264));
        assertEquals(110, transmitter.read16(1266));
    }

    /**
     * A local shorthand for Harness.until, so the tests below read more briefly.
     */
    private void until(String what, Callable<Boolean> condition) {
        Harness.until(what, condition);
    }

    /** After a sync the Dashboard streams telemetry: the link is settled. */
    private void untilStreaming() {
        // Used after a sync choice so that tests start their checks only once the connection is
        // idle and streaming.
        until("telemetry streaming", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return transmitter.telemetryEnabled();
            }
        });
    }

    @Test
    public void theStatusTabFollowsTheTransmittersReverseSwitches() {
        final MainActivity activity = connect(DongleStandIn.BT2000);
        syncDialog(activity).getView().findViewById(R.id.synck_transmitter_to_device).performClick();
        untilStreaming();
        Fragment status = MainActivityTest.page(activity, HomeTabs.STATUS);
        // Steering reversed on the transmitter: the polling reads it back.
        transmitter.ram[1270] = 1;
        // The model changing first shows that the poll worked; the tab is checked separately
        // because it updates by broadcast.
        until("the steering reverse", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Dx2e_Programmer.getModel().servos[0].reverse;
            }
        });
        // Row 3 of the status table is the reverse row, and child 1 is the first channel's column,
        // since child 0 holds the labels (see MainActivityTest).
        LinearLayout reverseRow = (LinearLayout) ((LinearLayout) status.getView().findViewById(R.id.main_layout)).getChildAt(3);
        final TextView steering = ((LinearLayout) reverseRow.getChildAt(1)).findViewById(R.id.status_textview);
        // The tab is told by the broadcast that the comm thread sends after the model changes.
        until("the reverse on the tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return steering.getText().toString().equals("Rev");
            }
        });
        assertEquals("Rev", steering.getText().toString());
    }

    @Test
    public void aChannelSliderChangesTheTransmitterLive() {
        MainActivity activity = connect(DongleStandIn.BT2000);
        syncDialog(activity).getView().findViewById(R.id.synck_transmitter_to_device).performClick();
        // Starts the channel screen for channel 0 from the activity, then builds it from the
        // intent it recorded.
        ChannelSetUpActivity.startChannelSetUpActivity(activity, 0, "status");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ChannelSetUpActivity channels = Robolectric.buildActivity(ChannelSetUpActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Taken from the first fragment that the channel screen holds.
        final View slider = channels.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.seek_travel_high);
        final Servo steering = Dx2e_Programmer.getModel().servos[0];
        // A step made while the link is busy changes the model only; a later one sends it all.
        until("the new travel in the transmitter", new Callable<Boolean>() {
            // Counts polls for this Callable instance only.
            int steps;

            @Override
            public Boolean call() {
                // The step is done only when the model has risen above the initial 110 and the
                // transmitter holds that same value.
                if (steering.travelLimitHigh > 110 && transmitter.read16(1266) == steering.travelLimitHigh) {
                    return true;
                }
                // Taps on the first poll (0 % 20 is 0), then again on polls 20, 40 and so on, to
                // retry if an earlier step was absorbed while the link was busy.
                if (steps++ % 20 == 0) {
                    SetupScreensTest.tapPlus(slider);
                }
                // An extra 50 ms of looper time on each poll, on top of what Harness.until
                // advances, so posted slider work gets to run.
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                return false;
            }
        });
    }

    @Test
    public void aTransmitterWithoutDriveModeConfigGetsTheDefaultParameters() {
        // The AVC config byte (group 11, field 9) reads 0: the app writes the factory defaults.
        final ParameterInfo avc = new Dx2eParams().getOffset(11, 0, 9, 0);
        connect(DongleStandIn.BT2000);
        // The preset detection must be broadcast before the default writes are counted.
        Harness.waitForBroadcast(Dx2eActions.ACTION_PRESET_VALUE_DETECTED);
        until("the default parameters", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than ten writes recorded counts as the defaults having been sent.
                return transmitter.writes.size() > 10;
            }
        });
        for (int[] write : transmitter.writes) {
            // Every recorded write's first element must stay below 8192.
            assertTrue(write[0] < 8192);
        }
        // Only checks that the config entry resolved to a positive address.
        assertTrue(avc.Address > 0);
    }

    @Test
    public void theDashboardShowsTheTransmittersTelemetry() {
        MainActivity activity = connect(DongleStandIn.BT2000);
        // Copied into a final local for the Callable, because lastDongle is a field that another
        // connect could replace.
        final DongleStandIn dongle = lastDongle;
        syncDialog(activity).getView().findViewById(R.id.synck_transmitter_to_device).performClick();
        untilStreaming();
        final Telemetry dashboard = (Telemetry) MainActivityTest.page(activity, HomeTabs.DASHBOARD);
        final InMemoryModel model = Dx2e_Programmer.getModel();
        until("the QOS on the receiver gauge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A frame is pushed on every poll, since the dashboard may not be listening yet
                // when the first one arrives.
                dongle.pushTelemetry(TelemetryTest.qos(0, 560));
                TelemetryProgress gauge = dashboard.getView().findViewById(R.id.gauge_rx_volt);
                // The expected progress is 5.6 times 50 divided by the RX_VOLT sensor's maxRange,
                // cut to an int. For example, a maxRange of 10 gives 28.
                return gauge.getProgress() == (int) (5.6f * 50 / model.telemetrySensors[Telemetry.RX_VOLT].maxRange);
            }
        });
        // Leaving the Dashboard returns to normal data.
        MainActivityTest.page(activity, HomeTabs.SETTINGS);
        // Switching to Settings must switch the transmitter's telemetry off again.
        until("streaming off", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !transmitter.telemetryEnabled();
            }
        });
    }

    @Test
    public void aBt1000ConnectsReadsAndWrites() {
        // Set before connect because the cable announcement is part of the link setup.
        transmitter.announcesCable = true;
        MainActivity activity = connect(DongleStandIn.BT1000);
        // The app must have recognised the adapter by its BT1000 name.
        assertTrue(Dx2e_Programmer.bleLayer.adapterIsBt1000());
        // The cable discovery is acknowledged before the ID request.
        assertEquals(1, transmitter.cableAcks);
        // Phone-to-transmitter direction over the BT1000. The wait below is passed once the low
        // travel limit has been written.
        syncDialog(activity).getView().findViewById(R.id.sync_device_to_transmitter).performClick();
        final int travelLow = Dx2e_Programmer.getModel().servos[0].travelLimitLow;
        until("the model in the transmitter", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return transmitter.read16(1268) == travelLow;
            }
        });
    }

    /**
     * Returns "" when no dialog tagged "ConnectingDialogTest" is shown or it has no view yet, so
     * callers can poll with startsWith and need no null checks.
     */
    private static String connectingText(MainActivity activity) {
        ConnectingDialog dialog = (ConnectingDialog) activity.getSupportFragmentManager().findFragmentByTag("ConnectingDialogTest");
        return dialog == null || dialog.getView() == null ? ""
                : ((TextView) dialog.getView().findViewById(R.id.textLine)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDongleThatRefusesFiveTimesShowsTheFailedDialog() {
        DongleStandIn dongle = new DongleStandIn(transmitter, DongleStandIn.BT2000, "00:11:22:33:44:55");
        // Set before advertise so that every connection attempt is refused.
        dongle.refuse = true;
        dongle.advertise();
        final MainActivity activity = MainActivityTest.start();
        Harness.connectFromDeviceList(activity);
        until("the connection-failed dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return connectingText(activity).startsWith("Could not connect");
            }
        });
        // The failure dialog appears only after exactly five attempts.
        assertEquals(5, dongle.connections);
        // The message shows whole, on its own two lines.
        ConnectingDialog message = (ConnectingDialog) activity.getSupportFragmentManager().findFragmentByTag("ConnectingDialogTest");
        assertEquals(2, ((TextView) message.getView().findViewById(R.id.textLine)).getLineCount());
        // The next try has its five attempts again.
        Harness.connectFromDeviceList(activity);
        // Copied into a final local for the Callable.
        final DongleStandIn refusing = dongle;
        until("five more attempts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An exact match: if the count ever went past 10 between polls, the wait would
                // time out.
                return refusing.connections == 10;
            }
        });
    }

    @Test
    public void anUnansweredRequestShowsTheFailedDialogAndClosesTheLink() {
        final MainActivity activity = connect(DongleStandIn.BT2000);
        // The sync is cancelled, yet the test still waits for streaming, so the link is idle
        // before the transmitter goes quiet.
        syncDialog(activity).getView().findViewById(R.id.cancel_textview).performClick();
        untilStreaming();
        // From here on the transmitter answers nothing, so the next request the app sends goes
        // unanswered.
        transmitter.silent = true;
        // The Status tab polls the transmitter.
        MainActivityTest.page(activity, HomeTabs.STATUS);
        until("the connection-failed dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return connectingText(activity).startsWith("The connection has failed");
            }
        });
        until("the link down", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Dx2e_Programmer.bleLayer.isConnected();
            }
        });
        ImageButton bluetooth = activity.findViewById(R.id.blestate);
        // The toolbar's Bluetooth button must show the disconnected icon resource once the link is
        // down.
        assertEquals(R.mipmap.bluetooth_icon_1, shadowOf(bluetooth.getDrawable()).getCreatedFromResId());
        // The message stays up until it is tapped.
        Harness.during(1000);
        assertTrue(connectingText(activity).startsWith("The connection has failed"));
        ConnectingDialog message = (ConnectingDialog) activity.getSupportFragmentManager().findFragmentByTag("ConnectingDialogTest");
        // Tapping the dialog's view dismisses it, so connectingText returns "" again.
        message.getView().performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", connectingText(activity));

        // The next link sends its unanswered request three times again before it fails.
        final int before = transmitter.unanswered;
        Harness.connectFromDeviceList(activity);
        until("the connection-failed dialog again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return connectingText(activity).startsWith("The connection has failed");
            }
        });
        assertEquals(3, transmitter.unanswered - before);
    }
}
