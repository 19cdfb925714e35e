/*
 * Base class of the Robolectric tests in this package. JUnit runs its @Before before a subclass's
 * own @Before methods and its @After after the subclass's @After methods, so providers exist
 * before any test setup and the reset comes last.
 */
package org.syridor.dx2e_programmer;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.syridor.dx2e_programmer.comm_ble.BlueLayer;

/**
 * The host's part that Robolectric leaves out. Before a test it provides the /sdcard folder that
 * the app writes under, as a device has it, and starts the content providers the manifest
 * declares, as Android does when the process starts (the Facebook SDK initializes itself from
 * one). Each test starts its own Application, and with it a comm and a telemetry
 * thread that read the static BLE layer: the next test's packets would reach them too. After a
 * test this ends them and leaves the shared statics as a new process has them.
 */
public abstract class RobolectricHost {

    @Before
    public void startManifestProviders() throws Exception {
        new File("/sdcard").mkdirs();
        Context app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // The ProviderInfo from the package is passed to create, so each provider gets the
            // authority the manifest gives it. A provider class that cannot be loaded fails the
            // test here.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    @After
    public void stopAppThreads() {
        // Either handler is null when the Application never made it, so each is checked before its
        // flag is cleared.
        if (Dx2e_Programmer.telemetryHandler != null) {
            Dx2e_Programmer.telemetryHandler.linkActive = false;
        }
        if (Dx2e_Programmer.commHandler != null) {
            Dx2e_Programmer.commHandler.linkActive = false;
        }
        // Static fields survive from one test to the next in the same JVM, so each is put back to
        // its starting value here.
        BlueLayer.mConnectionState = BlueLayer.STATE_DISCONNECTED;
        MainActivity.tab_Selected = 0;
        MainActivity.isServoView = false;
        MainActivity.isTelemetrySwitch = false;
        Telemetry.isESC = false;
        Telemetry.isLogging = false;
    }
}
