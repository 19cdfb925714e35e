/*
 * A full-screen menu screen with a close button and three image buttons, each of which opens
 * BasicSetUpActivity with a different section number (0, 1 or 2). Its title bar is sized to a
 * share of the screen height. onCreate sets up the window, then the layout, then the widgets and
 * title bar, in that order.
 */
package org.syridor.dx2e_programmer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.syridor.dx2e_programmer.dx2eutils.TextFonts;

public class SystemSetUpActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageButton button_close;
    private ImageView txtBasicImage;
    private ImageView txtModelImage;
    private ImageView txtAboutImage;

    private TextView textBasicSetup;
    private TextView textModelSetup;
    private TextView textAbout;

    /**
     * Starts this screen from any Context with a plain Intent and no extras.
     */
    public static void startSystemSetUpActivity(final Context mContext){
        Intent mIntent = new Intent(mContext, SystemSetUpActivity.class);
        mContext.startActivity(mIntent);
    }

    /**
     * Needs the layout set first, since every view is looked up in it; the activity itself handles
     * all four clicks.
     */
    private void initWidgets(){
        button_close=findViewById(R.id.button_close);
        txtBasicImage = findViewById(R.id.txtBasicImage);
        txtModelImage = findViewById(R.id.txtModelImage);
        txtAboutImage = findViewById(R.id.txtAboutImage);

        textBasicSetup = findViewById(R.id.textBasicSetup);
        textModelSetup = findViewById(R.id.textModelSetup);
        textAbout = findViewById(R.id.textAbout);

        button_close.setOnClickListener(this);
        txtBasicImage.setOnClickListener(this);
        txtModelImage.setOnClickListener(this);
        txtAboutImage.setOnClickListener(this);

        TextFonts.applyHelveticaNeueLTStd55Roman(this, textBasicSetup);
        TextFonts.applyHelveticaNeueLTStd55Roman(this, textModelSetup);
        TextFonts.applyHelveticaNeueLTStd55Roman(this, textAbout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature and fullscreen flag are set before setContentView, which Android
        // requires for requestWindowFeature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.content_system_set_up);
        initWidgets();
        setUpTitleBar();

    }

    /**
     * Sets the title bar to 8% of the screen height in pixels; on a 1920-pixel-tall display that
     * is 153 pixels after integer division.
     */
    private void setUpTitleBar() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        TextView popup_titlebar = findViewById(R.id.popup_titlebar);
        ViewGroup.LayoutParams titlebarParams = popup_titlebar.getLayoutParams();
        titlebarParams.height = (height * 8) / 100;
        TextFonts.applyChoplinMedium(this, popup_titlebar);
    }

    @Override
    public void onClick(View v) {
        // The close button ends this screen; each image starts BasicSetUpActivity with its own
        // section number: basic 0, model 1, about 2.
        switch (v.getId()) {
            case R.id.button_close:
                finish();
                break;
            case R.id.txtBasicImage:
                BasicSetUpActivity.startBasicSetUpActivity(this,0);
                break;
            case R.id.txtModelImage:
                BasicSetUpActivity.startBasicSetUpActivity(this,1);
                break;
            case R.id.txtAboutImage:
                BasicSetUpActivity.startBasicSetUpActivity(this,2);
                break;
        }
    }
}
