/*
 * Tests the share popup opened from the dashboard. The popup lists the runs saved by twoSavedRuns,
 * renders one share image per network into ViewScreenShot.FOLDER for the selected run, and posts
 * to Twitter or hands an image to Instagram. Each test opens the main screen through
 * MainActivityTest, taps rows through Harness, and waits with Harness.until for images or posts
 * that arrive later. Shared state is static: the image files, the MediaService upload list, the
 * StatusesService tweet list, the Twitter session and the social settings tickTwitter writes.
 * Setup clears the files and lists, and signOut ends the session after each test.
 */
package org.syridor.dx2e_programmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.services.MediaService;
import com.twitter.sdk.android.core.services.StatusesService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import org.syridor.dx2e_programmer.capture_runs.RunsCache;
import org.syridor.dx2e_programmer.capture_runs.RunsModel;
import org.syridor.dx2e_programmer.customodel.QOSModel;
import org.syridor.dx2e_programmer.customodel.RPMModel;
import org.syridor.dx2e_programmer.dx2eutils.HomeTabs;
import org.syridor.dx2e_programmer.dx2eutils.QuickstartPreferences;
import org.syridor.dx2e_programmer.fragments.SharePopUpFragmentDialog;
import org.syridor.dx2e_programmer.fragments.SocialConfigFragment;
import org.syridor.dx2e_programmer.fragments.ViewScreenShot;

@RunWith(RobolectricTestRunner.class)
public class SharingTest extends RobolectricHost {

    /**
     * The folder where the popup writes facebook.jpg, twitter.jpg and instagram.jpg.
     */
    private static final File IMAGES = new File(ViewScreenShot.FOLDER);

    @Before
    public void twoSavedRuns() {
        List<RunsModel> runs = new ArrayList<>();
        for (String name : new String[]{"Kraton", "Tenacity"}) {
            RunsModel run = new RunsModel();
            run.setModelName(name);
            run.setModelType(name + " 8S");
            // A fixed capture time and duration give both runs the same text apart from name and
            // type.
            run.setCaptureStartTime("15 Dec 2026 10:00");
            run.setDuration("00:01:30");
            run.setTempMax(50);
            run.setDpVoltageMax(8.1f);
            run.setRpmModel(new RPMModel());
            run.setQosModel(new QOSModel());
            runs.add(run);
        }
        // Saved through RunsCache, so the popup reads exactly these two runs.
        new RunsCache().saveCaptureRuns(runs);
        for (String site : new String[]{"facebook", "twitter", "instagram"}) {
            // Old images are removed so waitForImages sees only files written in this test.
            new File(IMAGES, site + ".jpg").delete();
        }
        // Cleared so each test counts uploads and tweets from zero.
        MediaService.uploads.clear();
        StatusesService.tweets.clear();
    }

    @After
    public void signOut() {
        // The session manager outlives the test, so a session set by one test would change the
        // next.
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    private static SharePopUpFragmentDialog openPopup() {
        MainActivity activity = MainActivityTest.start();
        Fragment dashboard = MainActivityTest.page(activity, HomeTabs.DASHBOARD);
        // The popup opens as a child dialog of the dashboard fragment, so it is looked up in that
        // fragment's child manager.
        dashboard.getView().findViewById(R.id.button_share).performClick();
        ShadowLooper.idleMainLooper();
        return (SharePopUpFragmentDialog) dashboard.getChildFragmentManager().findFragmentByTag("SharePopUpFragmentDialog");
    }

    private static RecyclerView runList(SharePopUpFragmentDialog popup) {
        return popup.getView().findViewById(R.id.runs_capture_recycler_view);
    }

    /**
     * The run index is the child position in the RecyclerView, so both rows must be laid out for
     * index 1 to work.
     */
    private static void select(SharePopUpFragmentDialog popup, int run) {
        Harness.tap(runList(popup).getChildAt(run));
    }

    private static boolean selected(View row) {
        // The row's cover background is expected to be a ColorDrawable; a selected row shows as
        // its color equal to selected_run_color.
        return ((ColorDrawable) row.findViewById(R.id.cover_layout).getBackground()).getColor()
                == ContextCompat.getColor(row.getContext(), R.color.selected_run_color);
    }

    private static void waitForImages() {
        Harness.until("the share images", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // File.length is 0 for a missing file, so this waits until all three images exist
                // and hold data.
                return new File(IMAGES, "facebook.jpg").length() > 0 && new File(IMAGES, "twitter.jpg").length() > 0
                        && new File(IMAGES, "instagram.jpg").length() > 0;
            }
        });
    }

    /**
     * Native graphics make views draw real pixels, so the rendered share images have content.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePopupListsTheRunsRendersTheSelectedOnesImagesViewsAndDeletesIt() {
        SharePopUpFragmentDialog popup = openPopup();
        assertEquals(2, runList(popup).getAdapter().getItemCount());
        // Both rows show at once; a tap on a row selects it alone.
        assertEquals(2, runList(popup).getChildCount());
        select(popup, 0);
        assertTrue(selected(runList(popup).getChildAt(0)));
        // Selecting row 1 clears row 0, so only one run is selected at a time.
        select(popup, 1);
        assertTrue(selected(runList(popup).getChildAt(1)));
        assertFalse(selected(runList(popup).getChildAt(0)));
        // A finger on the space under the rows clears the selection and greys the run buttons.
        Harness.tap(popup.getView().findViewById(R.id.empty_layout));
        assertFalse(selected(runList(popup).getChildAt(1)));
        // The view button's label turns inactive_gray while no run is selected.
        assertEquals(ContextCompat.getColor(popup.getActivity(), R.color.inactive_gray),
                ((TextView) popup.getView().findViewById(R.id.view_button).findViewById(R.id.label_conneted_textview)).getCurrentTextColor());
        select(popup, 1);
        // The images are rendered only after a row is selected, so the view and delete steps wait
        // for them.
        waitForImages();

        popup.getView().findViewById(R.id.view_button).performClick();
        ShadowLooper.idleMainLooper();
        // The screenshot viewer is added to the activity's manager, not the popup's.
        ViewScreenShot view = (ViewScreenShot) popup.getActivity().getSupportFragmentManager().findFragmentByTag("ViewScreenShot");
        assertNotNull(((ImageView) view.getView().findViewById(R.id.twitter_image)).getDrawable());

        // Delete removes the selected run in row 1, leaving only the first saved run in row 0.
        popup.getView().findViewById(R.id.delete_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, runList(popup).getAdapter().getItemCount());
        assertEquals("Kraton", ((TextView) runList(popup).getChildAt(0).findViewById(R.id.modelNameTextView)).getText().toString());
    }

    private static void tickTwitter(int box) {
        // The Twitter column is turned on before the page opens so its boxes can be ticked.
        QuickstartPreferences.setTwitterSelected(RuntimeEnvironment.getApplication(), true);
        Intent social = new Intent(RuntimeEnvironment.getApplication(), BasicSetUpActivity.class).putExtra("page", 3);
        ActivityController<BasicSetUpActivity> controller = Robolectric.buildActivity(BasicSetUpActivity.class, social).setup();
        ShadowLooper.idleMainLooper();
        SocialConfigFragment page = null;
        // The last SocialConfigFragment in the list is used; if none is found, page stays null and
        // the getView call below throws.
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SocialConfigFragment) {
                page = (SocialConfigFragment) fragment;
            }
        }
        AppCompatCheckBox checkBox = page.getView().findViewById(box);
        checkBox.performClick();
        assertTrue(checkBox.isChecked());
        // Taking the activity down to destroyed ends it before the page is opened again, so the
        // tick must already be stored by then.
        controller.pause().stop().destroy();
    }

    @Test
    public void theSocialGridSavesAndReloads() {
        tickTwitter(R.id.post_image_twitter_checkbox);
        Intent social = new Intent(RuntimeEnvironment.getApplication(), BasicSetUpActivity.class).putExtra("page", 3);
        // A new activity reads the stored settings, so a checked box here shows the tick survived.
        BasicSetUpActivity again = Robolectric.buildActivity(BasicSetUpActivity.class, social).setup().get();
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : again.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SocialConfigFragment) {
                View box = fragment.getView().findViewById(R.id.post_image_twitter_checkbox);
                assertTrue(((AppCompatCheckBox) box).isChecked());
                // The box, drawn at its view's left, stands under its network.
                View twitter = fragment.getView().findViewById(R.id.twitter_image_button);
                int[] at = new int[2];
                box.getLocationInWindow(at);
                // The check mark is drawn at the box view's left, so its middle is the view's left
                // plus half the drawable's width; it must be within 1 pixel of the Twitter
                // button's middle.
                int boxMiddle = at[0] + CompoundButtonCompat.getButtonDrawable((AppCompatCheckBox) box).getIntrinsicWidth() / 2;
                twitter.getLocationInWindow(at);
                assertEquals(at[0] + twitter.getWidth() / 2, boxMiddle, 1);
                // Only the first social page found is checked; the throw below is reached only
                // when there is none.
                return;
            }
        }
        throw new AssertionError("no social page");
    }

    /** Signed in with the image box ticked, shares the first run; the popup stays open. */
    private static SharePopUpFragmentDialog shareTheFirstRunSignedIn() {
        tickTwitter(R.id.post_image_twitter_checkbox);
        // An active session lets share take the signed-in path that uploads the image and posts.
        TwitterCore.getInstance().getSessionManager().setActiveSession(new TwitterSession(42, "driver"));
        SharePopUpFragmentDialog popup = openPopup();
        select(popup, 0);
        waitForImages();
        // The popup is returned still open so callers can dismiss it or wait on the tweet.
        popup.getView().findViewById(R.id.share_button).performClick();
        return popup;
    }

    private static void waitForTheTweet() {
        Harness.until("the tweet", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends only at exactly one tweet.
                return StatusesService.tweets.size() == 1;
            }
        });
    }

    @Test
    public void shareWithATwitterSessionPostsTheImageAndCaption() {
        shareTheFirstRunSignedIn();
        waitForTheTweet();
        assertEquals(1, MediaService.uploads.size());
        // The tweet's media id is expected to be the upload count times 1000000 plus the first
        // upload's length; one upload of length 5000 gives 1005000.
        assertEquals(MediaService.uploads.size() * 1000000L + MediaService.uploads.get(0).length,
                Long.parseLong(StatusesService.tweets.get(0).mediaIds));
        // The caption starts with "My " followed by the first run's model type as set in
        // twoSavedRuns.
        assertTrue(StatusesService.tweets.get(0).text, StatusesService.tweets.get(0).text.startsWith("My Kraton 8S just went "));
    }

    @Test
    public void aTweetAnsweredAfterThePopupClosesIsPostedQuietly() {
        SharePopUpFragmentDialog popup = shareTheFirstRunSignedIn();
        // Dismissing before the post is answered tests the late reply. The further 300 ms lets
        // anything that reply posts run, and a null activity shows the popup stayed detached.
        popup.dismiss();
        waitForTheTweet();
        Harness.during(300);
        assertEquals(null, popup.getActivity());
    }

    @Test
    public void shareWithoutATwitterSessionPostsNothing() {
        // Text alone: the status update fails without a session.
        tickTwitter(R.id.post_text_twitter_checkbox);
        SharePopUpFragmentDialog popup = openPopup();
        select(popup, 0);
        waitForImages();
        popup.getView().findViewById(R.id.share_button).performClick();
        Harness.until("the failure", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The failure shows only as this toast, so the wait polls the latest toast text.
                return "Some error occurred".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(0, StatusesService.tweets.size());

        // With the image, nothing is uploaded.
        tickTwitter(R.id.post_image_twitter_checkbox);
        popup = openPopup();
        select(popup, 0);
        waitForImages();
        popup.getView().findViewById(R.id.share_button).performClick();
        // Idling once lets the share run; with no session, nothing is uploaded or tweeted.
        ShadowLooper.idleMainLooper();
        assertEquals(0, MediaService.uploads.size());
        assertEquals(0, StatusesService.tweets.size());
    }

    /** The device's media store, which the app adds its Instagram image to. */
    public static class MediaStoreHost extends ContentProvider {
        /**
         * Counts inserts, so each insert gets the next number as its id.
         */
        private int count;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The first insert returns the external images URI with "1" appended, the URI whose
            // output stream the test registers.
            return Uri.withAppendedPath(uri, String.valueOf(++count));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Reports one row updated for any update.
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Returns no cursor for any query.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void instagramGetsTheImageOrTheStorePage() {
        // Registers MediaStoreHost under the media store authority so the app's insert reaches it.
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        // Writes to the item made by the first insert go to an in-memory stream.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), new java.io.ByteArrayOutputStream());
        // Only one box in the settings grid is true, the setting under which share is expected to
        // go to Instagram.
        QuickstartPreferences.setSocialSettings(RuntimeEnvironment.getApplication(),
                "{\"settings\":[[false,false,false],[false,false,true],[false,false,false]]}");
        SharePopUpFragmentDialog popup = openPopup();
        select(popup, 0);
        waitForImages();
        popup.getView().findViewById(R.id.share_button).performClick();
        ShadowLooper.idleMainLooper();
        // With Instagram not installed, share starts an intent whose data names the Instagram
        // package, its store page.
        Intent store = shadowOf(popup.getActivity()).getNextStartedActivity();
        assertTrue(store.getDataString(), store.getDataString().contains("com.instagram.android"));

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Installing the package and adding a launcher match lets the app find Instagram, so the
        // second share sends the image to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.instagram.android");
        android.content.pm.ResolveInfo app = new android.content.pm.ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = "com.instagram.android";
        app.activityInfo.name = "com.instagram.android.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, app);
        popup.getView().findViewById(R.id.share_button).performClick();
        ShadowLooper.idleMainLooper();
        Intent share = shadowOf(popup.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.instagram.android", share.getPackage());
        // The image goes as the EXTRA_STREAM of an ACTION_SEND aimed at the Instagram package.
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
