/*
 * Full-screen activity for editing the name and picture of the model at currentModelIndex in the
 * application's modelCache. The name is written back when the keyboard sends Done, Search or
 * Enter, and again on pause if it is not blank. The picture comes from the camera or the photo
 * picker, chosen in a dialog; onActivityResult displays the returned bitmap and passes it to
 * savePicture, or falls back to the default drawable. The close button finishes the activity.
 */
package org.syridor.dx2e_programmer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import org.syridor.dx2e_programmer.dx2eutils.TextFonts;
import org.syridor.dx2e_programmer.models.Model;

public class ModelSetup extends AppCompatActivity implements View.OnClickListener {

    private ImageButton button_close;
    private EditText model_name_edittext;
    private ImageView imageView;
    private TextView modelImageLbl;

    Dx2e_Programmer Dx2eApp;
    Model currentModel;

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a camera
     * result from a picker result.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int SELECT_PHOTO = 100;

    /**
     * Starts the activity from any Context through an explicit intent.
     */
    public static void startModelSetup(Context mContext) {
        Intent mIntent = new Intent(mContext, ModelSetup.class);
        mContext.startActivity(mIntent);
    }

    private void setUpTitleBar() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        TextView popup_titlebar = findViewById(R.id.popup_titlebar);

        ViewGroup.LayoutParams titlebarParams = popup_titlebar.getLayoutParams();
        // Sets the title bar to 8% of the screen height using integer math: a 1920-pixel-high
        // screen gives 1920 * 80 / 1000 = 153 pixels.
        titlebarParams.height = height * 80/ 1000;

        TextFonts.applyChoplinMedium(this, popup_titlebar);

    }

    private void initWidgets() {
        button_close = findViewById(R.id.button_close);
        button_close.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_model_setup);



        initWidgets();
        setUpTitleBar();

        // The cast requires the application class to be Dx2e_Programmer; otherwise it throws
        // ClassCastException.
        Dx2eApp = (Dx2e_Programmer)getApplication();
        // Edits operate directly on the cached Model object, so later readers of the cache see the
        // new name and picture.
        currentModel = Dx2eApp.modelCache.getModelAtIndex(Dx2eApp.modelCache.currentModelIndex);

        int currentModelIndex = Dx2eApp.modelCache.currentModelIndex;

        imageView = this.findViewById(R.id.modelImage);
        modelImageLbl  = this.findViewById(R.id.modelImageLbl);

        model_name_edittext = this.findViewById(R.id.model_name_edittext);
        model_name_edittext.setText(currentModel.getName());
        model_name_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The event is null for IME actions such as Done, hence the null check; && binds
                // tighter than ||, so the Enter key counts only on ACTION_DOWN.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    currentModel.setName(model_name_edittext.getText().toString().trim());
                }
                // Returning false lets the framework still apply its default handling for the
                // action.
                return false;
            }
        });


        Bitmap photo = currentModel.modelImage();

        if (photo != null)
            imageView.setImageBitmap(photo);
        else
            imageView.setImageResource(R.drawable.surfacedefault);

    }

    @Override
    public void onPause()
    {
        super.onPause();

        // compareToIgnoreCase("") is 0 only for an empty string, so a blank or whitespace-only
        // name never replaces the stored one.
        if(model_name_edittext.getText().toString().trim().compareToIgnoreCase("") != 0)
        {
            currentModel.setName(model_name_edittext.getText().toString().trim());
        }
    }


    public void onImageClicked(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The positive button opens the camera and the negative button opens the photo library;
        // cancelling leaves the picture unchanged.
        builder.setMessage("Select the "+
                "picture Source")
                .setCancelable(true)
                .setPositiveButton("Take Photo",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                cameraSelected();
                            }
                        })
                .setNegativeButton("Photo Library",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                librarySelected();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    public void cameraSelected() {

        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra("crop", "true");
        cameraIntent.putExtra("aspectX", 1);
        cameraIntent.putExtra("aspectY", 1);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    public void librarySelected() {

        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");

        photoPickerIntent.putExtra("crop", "true");
        photoPickerIntent.putExtra("aspectX", 1);
        photoPickerIntent.putExtra("aspectY", 1);
        photoPickerIntent.putExtra("outputX", 600);
        photoPickerIntent.putExtra("outputY", 600);
        // Asks the picker to return the bitmap in the "data" extra, which is where
        // onActivityResult reads it.
        photoPickerIntent.putExtra("return-data", true);
        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) { // Camera Capture
            // Without EXTRA_OUTPUT, ACTION_IMAGE_CAPTURE returns only a thumbnail bitmap in the
            // "data" extra; a missing intent or extras gives null, and the default image is shown.
            Bitmap photo = (data != null && data.getExtras() != null) ? (Bitmap) data.getExtras().get("data") : null;
            // Looks up the current model again from the application cache rather than using the
            // field set in onCreate.
            Model currentModel = ((Dx2e_Programmer) getApplication()).modelCache.getModelAtIndex(((Dx2e_Programmer) getApplication()).modelCache.currentModelIndex);
            if (photo != null) {
                imageView.setImageBitmap(photo);
                currentModel.savePicture(photo);
            }
            else {
                imageView.setImageResource(R.drawable.surfacedefault);
            }
        }
        else {
            // Cancelled results and other request codes fall through both branches, leaving the
            // picture as it was.
            if (requestCode == SELECT_PHOTO && resultCode == Activity.RESULT_OK) { // From Photo Library
                Bundle extras = data.getExtras();
                // If the picker returned no extras, neither the view nor the model changes.
                if (extras!=null) {
                    Bitmap photo = (Bitmap) extras.getParcelable("data"); // The cropped image
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(); // Receives the JPEG-compressed image
                    if (photo != null) {
                        photo.compress(Bitmap.CompressFormat.JPEG, 75, baos); // Compresses it
                    }
                    Model currentModel = ((Dx2e_Programmer)getApplication()).modelCache.getModelAtIndex(((Dx2e_Programmer)getApplication()).modelCache.currentModelIndex);
                    if (photo !=null) {
                        imageView.setImageBitmap(photo);

                        currentModel.savePicture(photo);
                    }
                    else {
                        imageView.setImageResource(R.drawable.surfacedefault);
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.button_close:
                finish();
                break;
            default:break;
        }
    }
}
