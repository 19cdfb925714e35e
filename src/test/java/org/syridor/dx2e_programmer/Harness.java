/*
 * Provides the waiting and input helpers the connected tests share. until polls a condition while
 * advancing Robolectric's main looper by the real time that has passed, so the app's background
 * threads and its delayed main-thread posts move on together, and it fails after 30 seconds.
 * during and waitForBroadcast are built on until, and broadcasts counts what the application has
 * recorded as broadcast. connectFromDeviceList opens the device list from the toolbar, waits for
 * the scan to list a device and taps the first one.
 */
package org.syridor.dx2e_programmer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import org.syridor.dx2e_programmer.fragments.ListDevicesFragmentDialog;

/** What the tests of the app's connected jobs share. */
final class Harness {

    /**
     * Static helpers only; no instances.
     */
    private Harness() {
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until the condition holds; the
     * app's threads work meanwhile.
     */
    static void until(String what, Callable<Boolean> condition) {
        // Fails with an AssertionError after 30 seconds of wall time.
        long end = System.currentTimeMillis() + 30000;
        long last = System.currentTimeMillis();
        try {
            // The condition is checked before the looper runs at all, so a condition that already
            // holds returns without idling.
            while (!condition.call()) {
                long now = System.currentTimeMillis();
                if (now > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                // The looper clock moves on by the real milliseconds elapsed. After 12 ms, for
                // example, tasks posted to run within the next 12 ms execute.
                ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
                last = now;
                // Short sleep so the app's threads get CPU time between polls.
                Thread.sleep(2);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            // Exceptions of any other kind are turned into test failures.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper for the given time while the app's threads work. */
    static void during(long millis) {
        // The deadline is fixed before polling starts, so the wait covers the whole span however
        // long each poll takes.
        final long end = System.currentTimeMillis() + millis;
        until(millis + " ms", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() >= end;
            }
        });
    }

    /** Touches the middle of the view and lifts, through its window, as a finger taps. */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre of the view in window coordinates, since the events go through the root view.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The release comes 50 ms after the press, at the same point.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the click handlers that the touch triggered run.
        ShadowLooper.idleMainLooper();
    }

    /** How often the action was broadcast; the app's threads add to the live list meanwhile, so a copy is read. */
    static int broadcasts(String action) {
        int count = 0;
        // Intents that are null, or whose action differs, are skipped.
        for (Object intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray()) {
            if (intent != null && action.equals(((Intent) intent).getAction())) {
                count++;
            }
        }
        return count;
    }

    static boolean broadcast(String action) {
        return broadcasts(action) > 0;
    }

    /**
     * Returns at once if a matching broadcast was recorded earlier in the test; it does not wait
     * for a new one.
     */
    static void waitForBroadcast(final String action) {
        until(action, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return broadcast(action);
            }
        });
    }

    /** Opens the device list from the toolbar and taps the first dongle it finds. */
    static void connectFromDeviceList(MainActivity activity) {
        // The toolbar's Bluetooth button; the list fragment must be showing after the idle, or the
        // lookup below yields null.
        activity.findViewById(R.id.blestate).performClick();
        ShadowLooper.idleMainLooper();
        final ListDevicesFragmentDialog list = (ListDevicesFragmentDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("ListDevicesFragmentDialog");
        final ListView devices = list.getView().findViewById(R.id.devices_listview);
        // Waits for the scan to put at least one device into the adapter.
        until("the dongle in the device list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return devices.getAdapter() != null && devices.getAdapter().getCount() > 0;
            }
        });
        // Always taps the first entry, so tests advertise a single dongle.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
    }
}
