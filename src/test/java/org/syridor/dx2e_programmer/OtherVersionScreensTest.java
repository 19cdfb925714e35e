/*
 * Runs screens and fragments that no app screen opens. It checks that each one builds its layout,
 * and that the model list and the model page change the shared ModelCache. The Host activity and
 * host() give each fragment a resumed activity. rows() lays out the model list so its adapter's
 * rows can be built and clicked directly. The cache is reached through
 * Dx2e_Programmer.getInstance(), so each test loads or fills it before use, and the last test also
 * writes and removes folders under /sdcard/DX2EProgrammer.
 */
package org.syridor.dx2e_programmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import org.syridor.dx2e_programmer.models.ModelCache;

@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest extends RobolectricHost {

    /** A host for the fragments of the other version: nothing in the app shows them. */
    public static class Host extends AppCompatActivity implements Models.ModelsListener, TxParameters.OnTxParametersListener {
        @Override
        public void OnTxParametersListener(Uri uri) {
        }

        @Override
        public void OnLoadModel(String modelType, int defaultPreset) {
        }

        @Override
        public void OnReSetModel(String modelType) {
        }

        @Override
        public void OnAddNewModel() {
        }

        @Override
        public void OnCloneModel() {
        }

        @Override
        public boolean isProgressBarActive() {
            // Reports no progress bar running, so nothing in the fragments waits on one.
            return false;
        }

        @Override
        public void OnModelVisible() {
        }

        @Override
        public void ReflectModel() {
        }
    }

    /**
     * setup() takes the activity through create, start and resume, and commitNow attaches the
     * fragment into the content view before it returns. Idling the main looper then runs whatever
     * the fragment posted while starting, so its views can be found at once.
     */
    private static Host host(Fragment fragment) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return host;
    }

    @Test
    public void eachScreenOpensWithItsLayout() {
        // Loads the stored models first so the added model joins the list these screens read.
        Dx2e_Programmer.getInstance().getModelCache().load();
        // These screens work on the model list of their version.
        Dx2e_Programmer.getInstance().getModelCache().addModelByUser("Model 1", 1, 81, 81);
        for (Class<? extends Activity> screen : new Class[]{About.class, AvcActivity.class, BasicSettings.class,
                ChannelSetup.class, ModelSetup.class, TelemetryActivity.class}) {
            // A non-null decor view shows the activity got through setup without throwing; the
            // simple name labels which screen failed.
            assertNotNull(screen.getSimpleName(), Robolectric.buildActivity(screen).setup().get().getWindow().getDecorView());
        }
        // Empty strings for both arguments are enough for the fragment to inflate its dashboard
        // grid.
        assertNotNull(host(TxParameters.newInstance("", "")).findViewById(R.id.dashboardGrid));
        // An empty Fragment is added only to get a resumed Host for the dialog.
        Host host = host(new Fragment());
        // The dialog goes through the framework FragmentManager, not the support one. The looper
        // is idled so its show transaction runs before the latest dialog is read.
        ChannelDialogFragment.newInstance(0).show(host.getFragmentManager(), "channel");
        ShadowLooper.idleMainLooper();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.source_spinner));
    }

    private static ListView rows(Host host) {
        ListView list = host.findViewById(R.id.modelList);
        // Measure specs of 0 are UNSPECIFIED, so the list takes its own size; the fixed layout
        // bounds then give it room before the adapter builds rows against it.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    @Test
    public void theModelListAddsCopiesSelectsAndRemovesModels() {
        // There is no load() here: the add button on the last row has to create the first model,
        // as the asserts on size 1 and index 0 show.
        ModelCache cache = Dx2e_Programmer.getInstance().getModelCache();
        Host host = host(Models.newInstance("", ""));
        ListView list = rows(host);
        // The last row adds a model.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.add_model_image_button).performClick();
        assertEquals(1, cache.models.size());
        assertEquals(0, cache.currentModelIndex);
        // The placeholder row's view reused for the model's row shows no add button.
        View placeholder = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, list.getAdapter().getView(0, placeholder, list).findViewById(R.id.add_dummy_module_layout).getVisibility());

        list.getAdapter().getView(0, null, list).findViewById(R.id.clone_model_imageview).performClick();
        // Idling lets any work the clone posts finish before the count is checked, going from 1 to
        // 2.
        ShadowLooper.idleMainLooper();
        assertEquals(2, cache.models.size());

        list.getAdapter().getView(1, null, list).findViewById(R.id.load_model_imageview).performClick();
        // Loading row 1 makes it current: the index goes from 0 to 1.
        assertEquals(1, cache.currentModelIndex);

        list.getAdapter().getView(0, null, list).findViewById(R.id.delete_model_imageview).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting row 0 after confirming leaves one model, and the current index follows the
        // remaining model from 1 to 0.
        ShadowLooper.idleMainLooper();
        assertEquals(1, cache.models.size());
        assertEquals(0, cache.currentModelIndex);
    }

    @Test
    public void theModelPageKeepsAnEditedNameAndTakesPickerResultsWithoutAnImage() throws Exception {
        // Folders left by earlier runs are emptied first, since File.delete only removes an empty
        // folder.
        for (String name : new String[]{"Baja", "Taken"}) {
            File folder = new File("/sdcard/DX2EProgrammer/" + name);
            File[] files = folder.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
            folder.delete();
        }
        ModelCache cache = Dx2e_Programmer.getInstance().getModelCache();
        cache.load();
        cache.addModelByUser("Model 1", 1, 81, 81);
        // Makes the added model current so the page edits it.
        cache.setCurrentModelIndex(cache.models.size() - 1);
        ActivityController<ModelSetup> setup = Robolectric.buildActivity(ModelSetup.class).setup();
        EditText name = setup.get().findViewById(R.id.model_name_edittext);
        // A name whose folder another model's files take is not given to the model.
        new File("/sdcard/DX2EProgrammer/Taken").mkdirs();
        new File("/sdcard/DX2EProgrammer/Taken/modelImage.png").createNewFile();
        name.setText("Taken");
        // pause() is where the page saves, and resume() brings it back for the next edit; the
        // rejected name leaves "Model 1" in place.
        setup.pause().resume();
        assertEquals("Model 1", cache.getModelAtIndex(cache.currentModelIndex).getName());
        // Closing the page keeps the name typed.
        name.setText("Baja");
        setup.pause();
        assertEquals("Baja", cache.getModelAtIndex(cache.currentModelIndex).getName());

        // The camera and library results carry no image data, so the last assert checks that none
        // of them writes an image file into the model's folder.
        setup.get().cameraSelected();
        // getNextStartedActivity returns the intent the picker started, and receiveResult hands it
        // back with RESULT_OK as the answer to that request.
        shadowOf(setup.get()).receiveResult(shadowOf(setup.get()).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        BasicSettings settings = Robolectric.buildActivity(BasicSettings.class).setup().get();
        settings.librarySelected();
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("crop", "true"));
        settings.cameraSelected();
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals(false, new File("/sdcard/DX2EProgrammer/Baja/modelImage.png").exists());
    }
}
