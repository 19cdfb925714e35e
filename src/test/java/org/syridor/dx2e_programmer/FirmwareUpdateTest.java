/*
 * Checks the firmware update paths against a TransmitterStandIn whose firmware is older than the
 * bundled image. The paths are: a transmitter installed packet by packet, a bootloader whose image
 * turns out truncated and is reported as corrupt, and a BT2000 dongle updated from the About page
 * through its OAD mode before it comes back and the transmitter is read again. updateOffer polls
 * Robolectric's shown dialogs until an AlertDialog is up. imagePacket cuts the same 523-byte
 * packets out of an asset file, so the payloads the transmitter received can be compared byte for
 * byte. Each test starts from a new activity, and the last one raises firmwareMinor so that no
 * transmitter update is offered.
 */
package org.syridor.dx2e_programmer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import org.syridor.dx2e_programmer.comm_ble.Dx2eActions;
import org.syridor.dx2e_programmer.comm_ble.communication_ble;
import org.syridor.dx2e_programmer.dx2eutils.UpgradeHelper;
import org.syridor.dx2e_programmer.field_update_protocol.DeviceInfo;
import org.syridor.dx2e_programmer.standin.DongleStandIn;
import org.syridor.dx2e_programmer.standin.TransmitterStandIn;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest extends RobolectricHost {

    /**
     * Rebuilt before every test, so its recorded payloads and its went flag start clean.
     */
    private TransmitterStandIn transmitter;

    @Before
    public void olderTransmitter() {
        transmitter = new TransmitterStandIn();
        transmitter.firmwareMinor = 7; // 10.7: the test build's image is 10.8
    }

    /**
     * Returns the first AlertDialog that is showing. The update offer is assumed to be the only
     * one at that point.
     */
    private AlertDialog updateOffer() {
        Harness.until("the update offer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return offer() != null;
            }
        });
        return offer();
    }

    /**
     * Returns null when no AlertDialog is showing, which lets updateOffer poll it.
     */
    private static AlertDialog offer() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /**
     * Skips the first 12 bytes, then returns packet number index, 523 bytes long. Index 2, for
     * example, covers bytes 1058 to 1580.
     */
    private static byte[] imagePacket(String asset, int index) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
            // available() is taken as the whole asset size; the assertion on the next line checks
            // that a single read filled the buffer.
            byte[] image = new byte[in.available()];
            assertEquals(image.length, in.read(image));
            // If the asset ends before the slice does, Arrays.copyOfRange pads the result with
            // zero bytes.
            return Arrays.copyOfRange(image, 12 + 523 * index, 12 + 523 * (index + 1));
        }
    }

    @Test
    public void anOlderTransmitterGetsTheImageInstalledPacketByPacket() throws Exception {
        new DongleStandIn(transmitter, DongleStandIn.BT2000, "00:11:22:33:44:55").advertise();
        MainActivity activity = MainActivityTest.start();
        Harness.connectFromDeviceList(activity);
        // Accepting the offer starts the transfer.
        updateOffer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.waitForBroadcast(Dx2eActions.ACTION_UPLOAD_COMPLETE);
        // The completion is told as the last frame, GO, is handed to the link.
        Harness.until("the new image running", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return transmitter.went;
            }
        });
        // Exactly three payloads must have been sent.
        assertEquals(3, transmitter.firmwarePayloads.size());
        for (int i = 0; i < 3; i++) {
            byte[] packet = imagePacket("DX2eV6_v10.8.sax", i);
            // The packet's type byte leads the frame; the payload is the rest but its last two bytes.
            assertArrayEquals(Arrays.copyOfRange(packet, 1, 521), Arrays.copyOfRange(transmitter.firmwarePayloads.get(i), 0, 520));
        }
        // The app's static packet counter must stand at 3, the number of packets sent.
        assertEquals(3, communication_ble.saxPacketIndex);
        // At least one progress broadcast must have been sent during the transfer.
        assertTrue(Harness.broadcast(Dx2eActions.ACTION_UPDATE_PROGRESS));
        // The transmitter now reports minor version 8.
        assertEquals(8, transmitter.firmwareMinor);
    }

    @Test
    public void aBootloaderWithoutAValidImageReportsItCorrupt() throws Exception {
        // The bootloader turns out to be a DX3's, and the DX3 image that the app reads is truncated.
        transmitter.bootloaderProductCode = TransmitterStandIn.PRODUCT_DX3;
        new DongleStandIn(transmitter, DongleStandIn.BT2000, "00:11:22:33:44:55").advertise();
        final MainActivity activity = MainActivityTest.start();
        // An app package that holds just a truncated DX3 image.
        File apk = File.createTempFile("broken", ".apk");
        try (InputStream in = activity.getAssets().open("DX3_v1.06.03.sax");
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            // available() is taken as the whole asset size, as in imagePacket.
            byte[] image = new byte[in.available()];
            in.read(image);
            out.putNextEntry(new ZipEntry("assets/DX3_v1.06.03.sax"));
            // The last 100 bytes are left out, so the stored image is truncated.
            out.write(image, 0, image.length - 100);
        }
        // These Resources read only from that zip, so the truncated DX3 image is the one they
        // find.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        final Resources broken = new Resources(assets, null, null);
        // What the activity reads on resume, the DX3 image from that package.
        MainActivity.upgradeHelper = new UpgradeHelper();
        // The DX2E image comes from the real assets.
        MainActivity.upgradeHelper.readSax(activity, DeviceInfo.DEVICES.DX2E);
        // The DX3 image is read through a wrapper whose getResources returns the broken Resources.
        MainActivity.upgradeHelper.readSax(new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return broken;
            }
        }, DeviceInfo.DEVICES.DX3);
        Harness.connectFromDeviceList(activity);
        updateOffer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The corrupt-file broadcast must come before the message is checked.
        Harness.waitForBroadcast(Dx2eActions.ACTION_SAX_CORRUPT);
        Callable<Boolean> corruptMessage = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ConnectingDialog dialog = (ConnectingDialog) activity.getSupportFragmentManager().findFragmentByTag("ConnectingDialogTest");
                return dialog != null && dialog.getView() != null && ((TextView) dialog.getView().findViewById(R.id.textLine))
                        .getText().toString().startsWith("The update file is corrupt");
            }
        };
        Harness.until("the corrupt-file dialog", corruptMessage);
        // The link is closed, and the message stays up until it is tapped.
        Harness.until("the link down", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Dx2e_Programmer.bleLayer.isConnected();
            }
        });
        Harness.during(1000);
        // The same check, repeated after a second of looper time, shows that the message did not
        // close by itself.
        assertTrue(corruptMessage.call());
        // Nothing was sent to the transmitter, and no progress dialog was left behind.
        assertEquals(0, transmitter.firmwarePayloads.size());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ProgressDialog"));
    }

    @Test
    public void theDongleUpdateFromTheAboutPageResetsReconnectsInOadModeAndTransfers() throws Exception {
        // 10.8 matches the test build's image, so the transmitter itself gets no update offer.
        transmitter.firmwareMinor = 8;
        final DongleStandIn dongle = new DongleStandIn(transmitter, DongleStandIn.BT2000, "00:11:22:33:44:55").advertise();
        MainActivity activity = MainActivityTest.start();
        Harness.connectFromDeviceList(activity);
        Harness.waitForBroadcast(Dx2eActions.ACTION_READ_COMPLETE);

        // Page 2 of BasicSetUpActivity is the one holding the update button; the activity is built
        // from the intent the start recorded.
        BasicSetUpActivity.startBasicSetUpActivity(activity, 2);
        Intent about = shadowOf(activity).getNextStartedActivity();
        BasicSetUpActivity setup = Robolectric.buildActivity(BasicSetUpActivity.class, about).setup().get();
        ShadowLooper.idleMainLooper();
        View update = setup.findViewById(R.id.button_update);
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();

        Harness.waitForBroadcast(Dx2eActions.ACTION_BT2000_OAD_DETECTED);
        // The link must now be to the dongle under its BT2000_OAD name. When nothing is connected
        // the comparison is against "", so the assertion fails.
        assertEquals(DongleStandIn.BT2000_OAD, Dx2e_Programmer.bleLayer.isConnected() ? dongle.name : "");
        Harness.waitForBroadcast(Dx2eActions.ACTION_UPLOAD_COMPLETE);
        // The dongle's OAD bootloader must have received two payloads, each compared with a packet
        // of the BT2000 image.
        assertEquals(2, dongle.oadBootloader.firmwarePayloads.size());
        for (int i = 0; i < 2; i++) {
            byte[] packet = imagePacket("BT2000_0.0.6.sax", i);
            assertArrayEquals(Arrays.copyOfRange(packet, 1, 521), Arrays.copyOfRange(dongle.oadBootloader.firmwarePayloads.get(i), 0, 520));
        }
        // The updated dongle comes back as a plain BT2000.
        Harness.until("the reconnection", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the dongle's third connection in this test to be up.
                return dongle.connections == 3 && Dx2e_Programmer.bleLayer.isConnected();
            }
        });
        assertEquals(DongleStandIn.BT2000, dongle.name);
        // Back as a BT2000, the transmitter is identified and read again.
        Harness.until("the transmitter read again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly two read completions, the first before the update and the second after
                // the reconnection.
                return Harness.broadcasts(Dx2eActions.ACTION_READ_COMPLETE) == 2;
            }
        });
        assertTrue(Dx2e_Programmer.getDeviceInfo().getSerialNumber().startsWith(transmitter.serial));
    }
}
