/*
 * Shows the current model's setup page and keeps it in step with the shared model returned by
 * Dx2e_Programmer.getModel(). onCreateView builds the widgets from the layout and fills them from
 * that model. Model and battery types come from list dialogs, and the picture comes from the
 * camera or the photo library; all three are written into the model as soon as they are chosen.
 * The free-text fields are copied back only in saveModel, which runs on every pause and also
 * writes the image and the model manager through the model cache.
 */
package org.syridor.dx2e_programmer.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.syridor.dx2e_programmer.BasicSettings;
import org.syridor.dx2e_programmer.Dx2e_Programmer;
import org.syridor.dx2e_programmer.R;
import org.syridor.dx2e_programmer.capture_runs.BatteryTypeListDialog;
import org.syridor.dx2e_programmer.capture_runs.ModelTypeListDialog;
import org.syridor.dx2e_programmer.models.inMemoryModel.InMemoryModel;
import org.syridor.dx2e_programmer.widgets.ModelSetupWidget;
import org.syridor.dx2e_programmer.widgets.ModelSetupWidgetModel;

/**
 * The model page of system setup: name, type, battery, gear ratio, motor, ESC and image of the
 * current model, saved when the page is left.
 */
public class ModelSetupFragment extends Fragment implements View.OnClickListener,
        ModelTypeListDialog.ModelTypeEventHandler, BatteryTypeListDialog.BatteryTypeEventHandler {

    /** Request codes of the model image's two sources, matched in onActivityResult. */
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Either code counts as a picture result in onActivityResult.
     */
    private static final int SELECT_PHOTO = 100;

    /**
     * Stays null until onCreateView runs, so saveModel checks it before reading any field.
     */
    private ModelSetupWidgetModel widgets;

    /**
     * Stores the title and index in the argument bundle under the keys "title" and "index".
     */
    public static ModelSetupFragment newInstance(String title, int index) {
        ModelSetupFragment fragment = new ModelSetupFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_model_setup, container, false);
        ModelSetupWidget widget = new ModelSetupWidget();
        widgets = widget.setupWidgetModel(view);
        widget.setEventHandlers(widgets, this);
        widget.applyFont(getActivity(), widgets);
        // The model type field is fetched again and given this fragment as its click listener, so
        // onClick can match it by identity and open the type dialog.
        widgets.setModel_type_edittext((android.widget.TextView) view.findViewById(R.id.model_type_edittext));
        widgets.getModel_type_edittext().setOnClickListener(this);
        InMemoryModel model = Dx2e_Programmer.getModel();
        // With no current model, the fields keep their layout defaults.
        if (model != null) {
            widgets.getModel_name_edittext().setText(model.modelName);
            widgets.getModel_type_edittext().setText(model.modelType);
            widgets.getBattery_type_textview().setText(model.batteryType);
            widgets.getGear_ratio_first_edittext().setText(model.gearRatioFirst);
            widgets.getGear_ratio_second_edittext().setText(model.gearRatioSecond);
            widgets.getMotor_type_edittext().setText(model.motorType);
            widgets.getESC_type_edittext().setText(model.ESCType);
            if (model.bitmap != null) {
                widgets.getModel_imageview().setImageBitmap(model.bitmap);
            }
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving here means leaving the page or the app keeps the edits without an explicit save
        // step.
        saveModel();
    }

    /** Puts the page's values into the current model and saves it. */
    public void saveModel() {
        InMemoryModel model = Dx2e_Programmer.getModel();
        // A call before onCreateView, or with no current model, does nothing.
        if (model == null || widgets == null) {
            return;
        }
        // Model type and battery type are not read back here; their dialog callbacks already wrote
        // them into the model.
        model.modelName = widgets.getModel_name_edittext().getText().toString();
        model.gearRatioFirst = widgets.getGear_ratio_first_edittext().getText().toString();
        model.gearRatioSecond = widgets.getGear_ratio_second_edittext().getText().toString();
        model.motorType = widgets.getMotor_type_edittext().getText().toString();
        model.ESCType = widgets.getESC_type_edittext().getText().toString();
        // The image is rewritten under the model's id on every save, whether or not it changed.
        if (model.bitmap != null) {
            Dx2e_Programmer.getInstance().getModelCache().saveImage(model.bitmap, model.id);
        }
        Dx2e_Programmer.getInstance().getModelCache().saveModelManager();
    }

    @Override
    public void onClick(View view) {
        // Views are compared by reference; a click from any other view is ignored.
        if (view == widgets.getModel_type_edittext()) {
            ModelTypeListDialog dialog = ModelTypeListDialog.newInstance();
            dialog.setModelTypeHandler(this);
            // The child fragment manager ties the dialog to this fragment rather than to the
            // activity.
            dialog.show(getChildFragmentManager(), "ModelTypeListDialog");
        } else if (view == widgets.getBattery_type_textview()) {
            BatteryTypeListDialog dialog = BatteryTypeListDialog.newInstance();
            dialog.setBatteryTypeHandler(this);
            dialog.show(getChildFragmentManager(), "BatteryTypeListDialog");
        } else if (view == widgets.getModel_imageview()) {
            onImageClicked();
        }
    }

    /** Asks for the picture's source: the camera or the photo library. */
    private void onImageClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Select the picture Source");
        builder.setCancelable(true);
        builder.setPositiveButton("Take Photo", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Without an output location, the camera app returns a small bitmap in the "data"
                // extra, which onActivityResult reads.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
            }
        });
        builder.setNegativeButton("Photo Library", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startActivityForResult(BasicSettings.photoPickerIntent(), SELECT_PHOTO);
            }
        });
        builder.create().show();
    }

    /** Either source's picture becomes the current model's image, saved with the page. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result, or one with no extras, leaves the model and the image view
        // untouched.
        if ((requestCode == CAMERA_REQUEST || requestCode == SELECT_PHOTO) && resultCode == Activity.RESULT_OK
                && data != null && data.getExtras() != null) {
            // Both sources are read the same way; if the result has no bitmap under "data", photo
            // is null and nothing changes.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            InMemoryModel model = Dx2e_Programmer.getModel();
            if (photo != null && model != null) {
                // The picture is held only in memory until the next saveModel writes it to the
                // cache.
                model.bitmap = photo;
                widgets.getModel_imageview().setImageBitmap(photo);
            }
        }
    }

    @Override
    public void getModelType(String modelType, String presetFile) {
        InMemoryModel model = Dx2e_Programmer.getModel();
        if (model != null) {
            // The type is written straight into the model because saveModel never copies it from
            // the field.
            model.modelType = modelType;
        }
        widgets.getModel_type_edittext().setText(modelType);
    }

    @Override
    public void getBatteryType(String batteryType) {
        InMemoryModel model = Dx2e_Programmer.getModel();
        if (model != null) {
            // As with the model type, the battery type reaches the model only through this
            // callback.
            model.batteryType = batteryType;
        }
        widgets.getBattery_type_textview().setText(batteryType);
    }
}
