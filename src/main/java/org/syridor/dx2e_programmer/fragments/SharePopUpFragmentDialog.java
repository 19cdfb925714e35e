/*
 * Shows a full-screen dialog that lists captured runs and lets the user pick one to share, preview
 * or delete. Picking a run renders three off-screen telemetry cards, sized for Facebook, Twitter
 * and Instagram, from that run's RunsModel. Each card is written to a JPEG file, and picking a run
 * also enables the management buttons. The share button starts a chain over the networks chosen in
 * the saved social settings: the first selected of Facebook, Twitter and Instagram is posted, and
 * its success callback starts the next one. The selected run, the settings grid, the resolved
 * addresses and the Twitter place id are fields that all these steps share. setSharePopHandler
 * must be called before the view is created, or the list has no runs.
 */
package org.syridor.dx2e_programmer.fragments;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Media;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.syridor.dx2e_programmer.Dx2e_Programmer;
import org.syridor.dx2e_programmer.FuseLocation;
import org.syridor.dx2e_programmer.R;
import org.syridor.dx2e_programmer.UI.CustomSeekBar;
import org.syridor.dx2e_programmer.capture_runs.CaptureRunsAdapter;
import org.syridor.dx2e_programmer.capture_runs.InstaShareView;
import org.syridor.dx2e_programmer.capture_runs.RunUtils;
import org.syridor.dx2e_programmer.capture_runs.RunsCache;
import org.syridor.dx2e_programmer.capture_runs.RunsModel;
import org.syridor.dx2e_programmer.capture_runs.ScreenshotUtils;
import org.syridor.dx2e_programmer.capture_runs.SocialSettings;
import org.syridor.dx2e_programmer.capture_runs.TelemetryRunsView;
import org.syridor.dx2e_programmer.customodel.QOSModel;
import org.syridor.dx2e_programmer.customodel.RPMModel;
import org.syridor.dx2e_programmer.dx2eutils.Log;
import org.syridor.dx2e_programmer.dx2eutils.NetWorkCheck;
import org.syridor.dx2e_programmer.dx2eutils.QuickstartPreferences;
import org.syridor.dx2e_programmer.social.twitter.TwitterGeoAPIClient;
import org.syridor.dx2e_programmer.social.twitter.TwitterGeoData;
import org.syridor.dx2e_programmer.widgets.SharePopUpWidget;
import org.syridor.dx2e_programmer.widgets.SharePopUpWidgetModel;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Dialog fragment that acts as its own click listener for every widget in the share pop-up and as
 * the handler the ViewScreenShot dialog asks for the selected run.
 */
public class SharePopUpFragmentDialog extends DialogFragment implements View.OnClickListener, ShareViewDialog.ShareViewDialoghandler{

    /**
     * Log tag built from the class name, used by most of the Log.v calls below.
     */
    private final String TAG = SharePopUpFragmentDialog.class.getSimpleName();
    /**
     * Holds the inflated widgets (buttons, recycler view, progress bar, empty message) that almost
     * every method reads, so it must be set by initWidgetModel before any other setup runs.
     */
    private SharePopUpWidgetModel sharePopUpWidgetModel;
    private SharePopUpWidget sharePopUpWidget;
    private SharePopHandler sharePopHandler;
    private CaptureRunsAdapter mAdapter;
    /**
     * Grid of social options read from QuickstartPreferences. The code indexes it as
     * settings.get(row).get(column): row 0 is text or caption, row 1 is photo and row 2 is
     * location, while column 0 is Facebook, column 1 is Twitter and column 2 is Instagram. It
     * stays null when no settings string is stored.
     */
    private List<List<SocialSettings>> settings;
    /**
     * Run currently selected in the list. It is null when nothing is selected; the share, view and
     * delete actions refuse to run while it is null.
     */
    private RunsModel runsModel;
    /**
     * Receives Facebook activity results forwarded from onActivityResult, so the ShareDialog
     * callback registered in onCreateView can fire.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Facebook permission that hasPublishPermission looks for in the access token and that
     * shareFacebook asks for when it is missing.
     */
    private static final String PERMISSION = "publish_actions";
    /**
     * twitterPlaceId is filled asynchronously by getTwitterGeoLocation and is read or cleared by
     * uploadTweetWithMedia. The two address strings are set once in onCreateView from the same
     * FuseLocation lookup.
     */
    private String twitterPlaceId, instagramAddress,facebookAddress;

    /**
     * The arguments bundle stays empty. The run list comes from the handler passed to
     * setSharePopHandler, not from arguments, so the caller must set the handler right after
     * creating the fragment.
     */
    public static SharePopUpFragmentDialog newInstance() {
        SharePopUpFragmentDialog frag = new SharePopUpFragmentDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog style has to be set here, before onCreateDialog builds the dialog, for
        // R.style.MY_DIALOG to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOG);
    }

   public void setSharePopHandler(SharePopHandler sharePopHandler){
        this.sharePopHandler = sharePopHandler;
    }
    /**
     * Delegates to the base dialog; the window is customised later, in onCreateView.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hide the title bar and show the dialog full screen
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // requestFeature must run before the layout is inflated into the dialog; the Android
        // window throws if a feature is requested after content has been added.
        this.getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Stop hide on touch outside Share pop up Dialog
        this.getDialog().setCanceledOnTouchOutside(false);

        // inflate the Share pop up layout
        View view = inflater.inflate(R.layout.fragment_share_popu_up, container);


        // initialize Widget (ImageButtons, EditText,TextView,FrameLayout)
        sharePopUpWidget = new SharePopUpWidget();
        // Order matters here: the widget model has to exist before initManagementAreaView and
        // setRecyclerView read it. setRecyclerView can run before getSocialSettings because, with
        // no run selected yet, MsgVisibility does not look at the settings.
        initWidgetModel(view);

        //initialize Maanagement area view
        initManagementAreaView();

        // set Capture Run Recycler view
        setRecyclerView();

        // Get the Social Settings from QuickstartPreferences
        getSocialSettings();

        // get facebook & instagram geographical address
        if(settings != null && (isInstagramSelected() || isFacebookSelected())){
            // The address is resolved once, when the dialog opens, and the same string is reused
            // as the location for both Facebook and Instagram.
            FuseLocation fuseLocation = new FuseLocation(getActivity());
            String strAddress = fuseLocation.getAddressFromLocation();

            instagramAddress = strAddress;
            facebookAddress = strAddress;

        }

        // instantiate the Facebook callbackManager before the login request.
        callbackManager = CallbackManager.Factory.create();

        // instantiate the Facebook ShareDialog
        shareDialog = new ShareDialog(this);

        // register the Facebook Callback after  share.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            // Success of the Facebook dialog continues the share chain. Twitter comes next if it
            // is selected, otherwise Instagram. Instagram after Twitter is started from the tweet
            // callback instead.
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.v("ShareDialog","");
                Toast.makeText(getActivity(),"Post has been shared to facebook",Toast.LENGTH_SHORT).show();

                // Tells the adapter that the selected run has been shared, before the next network
                // is tried.
                mAdapter.notifyShareRuns();
                if (isTwitterSelected()) {
                    twitterShareCtrl();
                }
                else if(isInstagramSelected()){
                    shareOnInstagram();
                }

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                // Errors only show a toast, so the chain to Twitter and Instagram stops after a
                // Facebook failure.
                Toast.makeText(getActivity(),"Can\u2019t post to Facebook",Toast.LENGTH_SHORT).show();

            }
        });
        return view;
    }

    /**
     * Renders the Facebook card and opens the native Facebook share dialog with it. If ShareDialog
     * cannot show photo content, nothing is shared and no message appears.
     */
    private void postPhotoDialog(){
        Bitmap photo = facebookScreenshot();
        boolean canPresent = ShareDialog.canShow(SharePhotoContent.class);

        if (canPresent) {

            SharePhoto.Builder builder = new SharePhoto.Builder();

            builder.setBitmap(photo);

            String caption = "";

            // The text option for Facebook, row 0 and column 0, adds the generated statement as
            // caption and also copies it to the clipboard.
            if(settings.get(0).get(0).isChecked()) {

                builder.setUserGenerated(true);
                builder.setCaption(statement());
                caption= statement();

                copy(caption);
                Toast.makeText(getActivity(),"Caption copied to clipboard",Toast.LENGTH_SHORT).show();

            }

            SharePhotoContent.Builder sharePhotoBuilder = new SharePhotoContent.Builder();

            SharePhotoContent contentList =sharePhotoBuilder
                    .addPhoto(builder.build())
                    .build();

            if(facebookAddress != null && !facebookAddress.isEmpty()) {

                // Location is only used when row 2 and column 0 is checked. The copy replaces the
                // earlier clipboard text with caption plus address. With the caption unchecked it
                // becomes just " -at " followed by the address.
                if (settings.get(2).get(0).isChecked()) {
                    String content = caption + " -at " + facebookAddress;
                    copy(content);
                    Toast.makeText(getActivity(),"Location copied to clipboard",Toast.LENGTH_SHORT).show();
                }
            }

            // NATIVE mode asks for the installed Facebook app's dialog; the result comes back
            // through onActivityResult and callbackManager.
            shareDialog.show(contentList, ShareDialog.Mode.NATIVE);

        }
    }

    /**
     * Text-only Facebook share: a link post whose quote is the generated statement. The location,
     * when enabled and known, is put on the clipboard as " -at " plus the address.
     */
    private void postTextDialog(){

        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        builder.setContentUrl(Uri.parse("https://www.shop.example/"));
        builder.setQuote(statement());

        if (facebookAddress != null && !facebookAddress.isEmpty() && settings.get(2).get(0).isChecked()) {
            copy(" -at " + facebookAddress);
            Toast.makeText(getActivity(),"Location copied to clipboard",Toast.LENGTH_SHORT).show();
        }

        // When link content cannot be shown, the method returns silently after the clipboard step.
        boolean canPresent = ShareDialog.canShow(ShareLinkContent.class);

        if (canPresent) {
            ShareLinkContent share = builder.build();
            shareDialog.show(share);

        }
    }


    /**
     * Leaves settings untouched, normally still null, when the stored string is null or empty.
     * Later callers must therefore check settings before calling isFacebookSelected and similar
     * methods.
     */
    private void getSocialSettings() {

        String settingToString = QuickstartPreferences.getSocialSettings(getActivity());
        if(settingToString != null && !settingToString.isEmpty()) {
            settings = new RunUtils().getSocialSettings(settingToString);
        }
    }

    /**
     * Labels the three management buttons, then starts them black and clickable. MsgVisibility
     * later greys them out until a run is picked.
     */
    private void initManagementAreaView(){
        ((TextView) sharePopUpWidgetModel.getShare_button().findViewById(R.id.label_conneted_textview)).setText("SHARE");
        ((TextView) sharePopUpWidgetModel.getView_button().findViewById(R.id.label_conneted_textview)).setText("VIEW");
        ((TextView) sharePopUpWidgetModel.getDelete_button().findViewById(R.id.label_conneted_textview)).setText("DELETE");
        setMngAreaButnBlckClr();
    }

    /**
     * Enables the share, view and delete buttons and paints their labels black.
     */
    private void setMngAreaButnBlckClr(){
        sharePopUpWidgetModel.getShare_button().setClickable(true);
        sharePopUpWidgetModel.getView_button().setClickable(true);
        sharePopUpWidgetModel.getDelete_button().setClickable(true);
        ((TextView) sharePopUpWidgetModel.getShare_button().findViewById(R.id.label_conneted_textview)).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        ((TextView) sharePopUpWidgetModel.getView_button().findViewById(R.id.label_conneted_textview)).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        ((TextView) sharePopUpWidgetModel.getDelete_button().findViewById(R.id.label_conneted_textview)).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
    }

    /**
     * Disables the share, view and delete buttons and paints their labels inactive gray, the state
     * used while no run is selected.
     */
    private void setMngAreaButnGrayClr(){
        sharePopUpWidgetModel.getShare_button().setClickable(false);
        sharePopUpWidgetModel.getView_button().setClickable(false);
        sharePopUpWidgetModel.getDelete_button().setClickable(false);
        ((TextView) sharePopUpWidgetModel.getShare_button().findViewById(R.id.label_conneted_textview)).setTextColor(ContextCompat.getColor(getActivity(), R.color.inactive_gray));
        ((TextView) sharePopUpWidgetModel.getView_button().findViewById(R.id.label_conneted_textview)).setTextColor(ContextCompat.getColor(getActivity(), R.color.inactive_gray));
        ((TextView) sharePopUpWidgetModel.getDelete_button().findViewById(R.id.label_conneted_textview)).setTextColor(ContextCompat.getColor(getActivity(), R.color.inactive_gray));
    }

    /**
     * setEventHandlers registers this fragment as the click listener, which routes taps on the
     * buttons and empty areas into onClick.
     */
    private void initWidgetModel(View view) {
        sharePopUpWidgetModel = sharePopUpWidget.setShareWidgets(view);
        sharePopUpWidget.setEventHandlers(sharePopUpWidgetModel, this);
        sharePopUpWidget.applyFont(getActivity(), sharePopUpWidgetModel);
    }

    /**
     * Fills the recycler view with the runs from the handler. Without a handler the adapter
     * receives a null list, and MsgVisibility then shows the no-runs message.
     */
    private void setRecyclerView() {
        List<RunsModel> runsModelList = null;

        if(sharePopHandler != null){
           runsModelList = sharePopHandler.getRunList();

           for(RunsModel model : runsModelList){
               Log.v(TAG,"rpm "+ model.getRpmModel().getRpm());
           }
        }
        mAdapter = new CaptureRunsAdapter(getActivity(),runsModelList);
        sharePopUpWidgetModel.getRuns_capture_recycler_view().setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        sharePopUpWidgetModel.getRuns_capture_recycler_view().setLayoutManager(mLayoutManager);
        sharePopUpWidgetModel.getRuns_capture_recycler_view().setItemAnimator(new DefaultItemAnimator());
        sharePopUpWidgetModel.getRuns_capture_recycler_view().setAdapter(mAdapter);
        // Effectively final copy so the click listener can read the list. The clicked position
        // indexes the same list that was given to the adapter.
        List<RunsModel> finalRunsModelList = runsModelList;
        mAdapter.setEventHandler(new CaptureRunsAdapter.CaptureRunsAdapterEventHandler() {
            @Override
            public void onItemClick(View view, int position) {

                Log.v(TAG,"onItemClick");
                // Becomes the run that every screenshot, statement and share below works from.
                runsModel = finalRunsModelList.get(position);
                // The tweet's place is looked up where the selected run was recorded.
                if (settings != null && isTwitterSelected()) {
                    // Starts the asynchronous place lookup now, so the place id is ready before
                    // the user presses share.
                    getTwitterGeoLocation();
                }

                // save the facebook, instagram & twitter screen shots here as Capture Runs is selected.

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each screenshot call renders its card from the newly selected run and
                        // rewrites that network's JPEG file. MsgVisibility then enables the
                        // buttons for the selection.
                        facebookScreenshot();
                        instagramScreenshot();
                        twitterScreenshot();
                        MsgVisibility();
                    }
                });

            }
        });
            // Applies the initial no-selection state: buttons grey, and the empty message shown
            // when the list is null or empty.
            MsgVisibility();
    }

    /**
     * True as soon as any entry in any row of the grid is checked; false when settings is null or
     * nothing is checked.
     */
    private boolean isSocialMediaSelected(){

        boolean isSelected = false;
        if(settings != null){
            for(int index = 0;index < settings.size();index ++){
                List<SocialSettings> list = settings.get(index);
                for(int index1 = 0;index1 < list.size() ;index1 ++){
                    if (list.get(index1).isChecked()){
                        isSelected = true;
                        return isSelected;
                    }
                }
            }
        }
        return isSelected;
    }

    @Override
    public void onClick(View view) {
        // Routes taps from the widgets registered in initWidgetModel. Tapping the list background
        // or the empty layout clears the selection.
        switch (view.getId()){
            case R.id.list_parentView:
                setUnSelectedRuns();
                break;

            case R.id.share_button:
                // Share needs a network. Without one the tap is ignored with no message; with one,
                // a run must also be selected.
                if(NetWorkCheck.isNetworkAvailable(getActivity())) {
                    if (runsModel != null) {
                        shareOnSocialServices();
                    }else{
                        Toast.makeText(getActivity(), "Please select the run", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.view_button:
                if (runsModel != null) {
                    // The preview dialog reads the selected run back through getRunModel.
                    showViewScreenShotDialog();
                }else{
                    Toast.makeText(getActivity(), "Please select the run", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.delete_button:
                if (runsModel != null) {
                    deleteRun();

                }else{
                    Toast.makeText(getActivity(), "Please select the run", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.empty_layout:
                setUnSelectedRuns();
                break;
            case R.id.button_close:
                // Closes the pop-up without touching the selection or the stored runs.
                dismiss();
                break;
        }
    }

    /**
     * Column 0 of the grid. Facebook counts as selected if its text, photo or location option is
     * checked. Callers must make sure settings is not null and has at least three rows of at least
     * three entries.
     */
    private boolean isFacebookSelected(){
        return settings.get(0).get(0).isChecked() ||
                settings.get(1).get(0).isChecked() ||
                settings.get(2).get(0).isChecked();
    }

    /**
     * Column 1 of the grid: Twitter is selected if any of its three options is checked.
     */
    private boolean isTwitterSelected(){
        return settings.get(0).get(1).isChecked() ||
                settings.get(1).get(1).isChecked() ||
                settings.get(2).get(1).isChecked();
    }

    /**
     * Column 2 of the grid: Instagram is selected if any of its three options is checked.
     */
    private boolean isInstagramSelected(){
        return settings.get(0).get(2).isChecked() ||
                settings.get(1).get(2).isChecked() ||
                settings.get(2).get(2).isChecked();
    }


    /**
     * Starts the chain with the first selected network, in the order Facebook, Twitter, Instagram.
     * The later networks are reached from the success callbacks, not from here.
     */
    private void shareOnSocialServices(){

        if(isFacebookSelected()) {
            facebookShareCtrl();
        }
        else  if (isTwitterSelected()) {
            twitterShareCtrl();
        }
        else if(isInstagramSelected()){
            shareOnInstagram();
        }
    }

    /**
     * Fixed-pixel layout params used to size the off-screen cards before they are rendered.
     */
    private RelativeLayout.LayoutParams getRelativeParams(int width, int height){
        RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(width,height);

        return  layoutParams;

    }
    /**
     * Renders the Facebook card off screen. Example: density 3.0 gives 1200 by 630 pixels, and
     * density 4.0 reaches the 3.5 threshold and gives 2000 by 1100. The bitmap is returned and
     * also saved as facebook.jpg.
     */
    private Bitmap facebookScreenshot(){
        // Let`s make UI off  screen, and take screen shot out of it

        RelativeLayout layout = new RelativeLayout(getActivity());
        int width = 1200; int height = 630;
        float density = getResources().getDisplayMetrics().density;

        if(density >= 3.5) {
            width = 2000; height =  1100;

        }

        RelativeLayout viewBg = (RelativeLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fb_twi_share_screen, null);

        // The gauges are filled before the view is laid out and drawn, so the bitmap shows the
        // selected run's values.
        setFbValues(viewBg);

        Log.v(TAG,"statement "+statement());

        viewBg.setLayoutParams(getRelativeParams(width,height));
        layout.setLayoutParams(getRelativeParams(width,height));
        layout.addView(viewBg);

        return shareScreen(layout,width, height,"facebook");
    }

    /**
     * Renders the Twitter card at 1024 by 512, or 2000 by 1100 when density is at least 3.5, and
     * saves it as twitter.jpg.
     */
    private Bitmap twitterScreenshot(){

        int width = 1024; int height = 512;
        float density = getResources().getDisplayMetrics().density;

        if(density >= 3.5) {
            width = 2000; height = 1100;
        }

        RelativeLayout layout = new RelativeLayout(getActivity());

        FrameLayout viewBg = (FrameLayout) ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.twitter_share_screen, null);

        setTwitterValues(viewBg);
        final CustomSeekBar temp = viewBg.findViewById(R.id.customSeekbar_temp);
        final TelemetryRunsView speedMeter = viewBg.findViewById(R.id.speedoMeter);
        // Unlike the Facebook card, the speedometer in the Twitter layout gets setMargin(true)
        // after its values are set.
        speedMeter.setMargin(true);

        viewBg.setLayoutParams(getRelativeParams(width,height));

        layout.setLayoutParams(getRelativeParams(width,height));

        layout.addView(viewBg);

        return  shareScreen(layout,width, height,"twitter");
    }

    /**
     * Maps a value to a 0 to 50 progress. Example: a = 30 and b = 60 give 0.5, then 50, then 50 *
     * 50 / 100 = 25. Integer division truncates, so 33 percent gives 1650 / 100 = 16. A value of
     * zero or below gives 0, and callers clamp a to b first, so the result never exceeds 50.
     */
    private int getProgress(float a, float b){

        if(a > 0) {
            float progress = a / b;
            int toProgress = (int) (progress * 100f);
            return toProgress * 50 / 100;

        }
        else{
            return  0;
        }

    }

    /**
     * Finds the gauges in the Twitter layout and fills them from the selected run. The RX gauge is
     * filled last, so it sees the unit set for the drive pack.
     */
    private void setTwitterValues(FrameLayout viewBg){

        // set all action bars values
        CustomSeekBar temp = viewBg.findViewById(R.id.customSeekbar_temp);
        CustomSeekBar drivePack = viewBg.findViewById(R.id.customSeekbarDrivePack);
        CustomSeekBar voltageRX = viewBg.findViewById(R.id.customSeekbarVoltage);
        TelemetryRunsView speedMeter = viewBg.findViewById(R.id.speedoMeter);
        TelemetryRunsView tachoMeterChart = viewBg.findViewById(R.id.tachoMeter);

        updateRPMTelemetryData(temp,drivePack,speedMeter,tachoMeterChart);
        updateRxUI(voltageRX);
    }

    /**
     * Renders the square Instagram card at 1080 by 1080, or 1440 by 1440 when density is at least
     * 3.5, and saves it as instagram.jpg.
     */
    private Bitmap instagramScreenshot(){

        int width = 1080; int height = 1080;

        double density = getResources().getDisplayMetrics().density;
        if(density >= 3.5) {
            width = 1440; height = 1440;
        }

        RelativeLayout layout = new RelativeLayout(getActivity());

        RelativeLayout viewBg = (RelativeLayout) ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.instagram_share_screen, null);

        setInstaValues(viewBg);

        viewBg.setLayoutParams(getRelativeParams(width,height));

        layout.setLayoutParams(getRelativeParams(width,height));

        layout.addView(viewBg);

        return shareScreen(layout,width, height,"instagram");
    }


    /**
     * Same gauge filling as the Twitter card, for the Facebook layout, which uses a RelativeLayout
     * root.
     */
    private void setFbValues(RelativeLayout viewBg){
        final CustomSeekBar temp = viewBg.findViewById(R.id.customSeekbar_temp);
        final CustomSeekBar drivePack = viewBg.findViewById(R.id.customSeekbarDrivePack);
        final CustomSeekBar voltageRX = viewBg.findViewById(R.id.customSeekbarVoltage);
        final TelemetryRunsView speedMeter = viewBg.findViewById(R.id.speedoMeter);
        final TelemetryRunsView tachoMeterChart = viewBg.findViewById(R.id.tachoMeter);

        updateRPMTelemetryData(temp,drivePack,speedMeter,tachoMeterChart);
        updateRxUI(voltageRX);


    }

    /**
     * The Instagram layout uses InstaShareView gauges, so it needs its own update method with the
     * same clamping rules.
     */
    private void setInstaValues(RelativeLayout viewBg){

        // set all action bars values
        CustomSeekBar temp = viewBg.findViewById(R.id.customSeekbar_temp);
        CustomSeekBar drivePack = viewBg.findViewById(R.id.customSeekbarDrivePack);
        CustomSeekBar voltageRX = viewBg.findViewById(R.id.customSeekbarVoltage);
        InstaShareView speedMeter = viewBg.findViewById(R.id.speedoMeter);
        InstaShareView tachoMeterChart = viewBg.findViewById(R.id.tachoMeter);

        updateRPMTelemetryDataInsta(temp,drivePack,speedMeter,tachoMeterChart);
        updateRxUI(voltageRX);

    }

    /**
     * Unicode degree sign, joined with C or F to form the temperature unit.
     */
    char degree  = (char) 0x00B0;
    /**
     * The character V, used as the voltage unit label.
     */
    char voltage = (char) 0x0056;
    /**
     * Unit label shared by all the gauge and statement methods. Each method overwrites it, and
     * updateRxUI reuses whatever value is left in its clamped branches, so the call order decides
     * which label appears.
     */
    String tmpUnit = "";

    /**
     * Sets each gauge's maximum from the run, then clamps the value shown. Temperature above its
     * maximum shows the maximum, and zero or below shows 0. Pack volts are floored at 3, so 2.5
     * shows as 3. Tacho and speed progress are clamped, but the raw reading stays in the label.
     */
    private void updateRPMTelemetryDataInsta(CustomSeekBar temp, CustomSeekBar drivePack, InstaShareView speedMeter, InstaShareView tachoMeterChart){

        temp.setMaxValue(runsModel.getTempMax());
        drivePack.setMaxValue(runsModel.getDpVoltageMax());
        speedMeter.setMaxValue(runsModel.getSpeedMax());
        tachoMeterChart.setMaxValue(runsModel.getTachoMax());

        RPMModel rpmModel = runsModel.getRpmModel();

        // Unit type 2 selects Celsius and KPH; any other value falls to Fahrenheit and MPH.
        if(runsModel != null && runsModel.getUnitType() == 2){
            tmpUnit = (degree + "C");

            if (runsModel != null && rpmModel.getTemperature() > 0 && rpmModel.getTemperature() > runsModel.getTempMax()) {
                temp.setProgress(runsModel.getTempMax(), tmpUnit);

            } else if(rpmModel.getTemperature() <= 0){
                temp.setProgress(0, tmpUnit);

            }else{
                temp.setProgress(rpmModel.getTemperature(), tmpUnit);
            }

        }else{
            if(runsModel != null) {
                tmpUnit = degree + "F";

                if (rpmModel.getTemperature() > runsModel.getTempMax()) {
                    temp.setProgress(runsModel.getTempMax(), tmpUnit);
                }
                else if(rpmModel.getTemperature() <= 0){
                    temp.setProgress(0, tmpUnit);
                }
                else {
                    temp.setProgress(rpmModel.getTemperature(), tmpUnit);
                }
            }
        }

        // Leaves tmpUnit as V, and updateRxUI depends on that value when it clamps.
        if(runsModel != null){
            tmpUnit =  voltage + "";

            if(rpmModel.getPackVolts() > runsModel.getDpVoltageMax()){
                drivePack.setProgress(runsModel.getDpVoltageMax(), tmpUnit);

            }else if(rpmModel.getPackVolts() <= 3){
                drivePack.setProgress(3, tmpUnit);
            }
            else {
                drivePack.setProgress(rpmModel.getPackVolts(), tmpUnit);
            }
        }

        if(runsModel != null){
            if (rpmModel.getRpm() > runsModel.getTachoMax()) {
                // Above the maximum the needle is pinned at getProgress(max, max) = 50, while the
                // label still shows the real RPM. Example: 25000 RPM with a 20000 maximum shows
                // full scale labelled 25000.
                tachoMeterChart.setProgress(getProgress(runsModel.getTachoMax(), runsModel.getTachoMax()), rpmModel.getRpm(), "RPM", -1);
            } else {
                tachoMeterChart.setProgress(getProgress(rpmModel.getRpm(), runsModel.getTachoMax()), rpmModel.getRpm(), "RPM", -1);
            }
        }

        // show Speed in the selected unit
        if(runsModel != null){
            // unit type 2 is metric
            if(runsModel.getUnitType() == 2) {

                // Speed is derived from RPM and roll-out, rounded, and made positive. Example: -42
                // becomes 42. With a speed maximum of 40 the needle sits at 50, yet the label
                // reads 42 KPH.
                int speedKPH = Math.round(rpmModel.calMetricSpeed(rpmModel.getRpm(), runsModel.getRollOut()));
                float speed = 0;

                if(speedKPH < 0){
                    speedKPH = speedKPH * (-1);
                }

                if(speedKPH > runsModel.getSpeedMax()) {
                    speed = runsModel.getSpeedMax();
                    speedMeter.setProgress(getProgress(speed,runsModel.getSpeedMax()), speedKPH, "KPH", -1);
                }
                else{
                    speed = speedKPH;
                    speedMeter.setProgress(getProgress(speed,runsModel.getSpeedMax()), speedKPH, "KPH", -1);
                }

            }
            else{
                int speedMPH = Math.round(rpmModel.calImpSpeed(rpmModel.getRpm(), runsModel.getRollOut()));
                float speed = 0;

                if(speedMPH < 0){
                    speedMPH = speedMPH * (-1);
                }

                if(speedMPH > runsModel.getSpeedMax()) {
                    speed = runsModel.getSpeedMax();
                    speedMeter.setProgress(getProgress(speed,runsModel.getSpeedMax()), speedMPH,"MPH", -1);

                }
                else{
                    speed = speedMPH;
                    speedMeter.setProgress(getProgress(speed,runsModel.getSpeedMax()), speedMPH,"MPH", -1);
                }
            }
        }
    }

    /**
     * Same clamping as updateRPMTelemetryDataInsta, for the TelemetryRunsView gauges used on the
     * Facebook and Twitter cards. A change to one method normally needs the same change in the
     * other.
     */
    private void updateRPMTelemetryData(CustomSeekBar temp, CustomSeekBar drivePack, TelemetryRunsView speedMeter, TelemetryRunsView tachoMeterChart){

        temp.setMaxValue(runsModel.getTempMax());
        drivePack.setMaxValue(runsModel.getDpVoltageMax());
        speedMeter.setMaxValue(runsModel.getSpeedMax());
        tachoMeterChart.setMaxValue(runsModel.getTachoMax());

        RPMModel rpmModel = runsModel.getRpmModel();

        if(runsModel != null && runsModel.getUnitType() == 2){
             tmpUnit = (degree + "C");

            if (runsModel != null && rpmModel.getTemperature() > 0 && rpmModel.getTemperature() > runsModel.getTempMax()) {
                temp.setProgress(runsModel.getTempMax(), tmpUnit);

            } else if(rpmModel.getTemperature() <= 0){
                temp.setProgress(0, tmpUnit);

            }else{
                temp.setProgress(rpmModel.getTemperature(), tmpUnit);
            }

        }else{
            if(runsModel != null) {
                tmpUnit = degree + "F";

                if (rpmModel.getTemperature() > runsModel.getTempMax()) {
                    temp.setProgress(runsModel.getTempMax(), tmpUnit);
                }
                else if(rpmModel.getTemperature() <= 0){
                    temp.setProgress(0, tmpUnit);
                }
                else {
                    temp.setProgress(rpmModel.getTemperature(), tmpUnit);
                }
            }
        }

        if(runsModel != null){
             tmpUnit =  voltage + "";

            if(rpmModel.getPackVolts() > runsModel.getDpVoltageMax()){
                drivePack.setProgress(runsModel.getDpVoltageMax(), tmpUnit);

            }else if(rpmModel.getPackVolts() <= 3){
                drivePack.setProgress(3, tmpUnit);
            }
            else {
                drivePack.setProgress(rpmModel.getPackVolts(), tmpUnit);
            }
        }

        if(runsModel != null){
            if (rpmModel.getRpm() > runsModel.getTachoMax()) {
                tachoMeterChart.setProgress(getProgress(runsModel.getTachoMax(), runsModel.getTachoMax()), rpmModel.getRpm(), "RPM", -1);
            } else {
                tachoMeterChart.setProgress(getProgress(rpmModel.getRpm(), runsModel.getTachoMax()), rpmModel.getRpm(), "RPM", -1);
            }
        }

        // show Speed in the selected unit
        if(runsModel != null){
            // unit type 2 is metric
            if(runsModel.getUnitType() == 2) {

                // Metric speed from RPM and roll-out, rounded and made positive before clamping.
                // The unclamped value is what the label shows.
                int speedKPH = Math.round(rpmModel.calMetricSpeed(rpmModel.getRpm(), runsModel.getRollOut()));
                float speed = 0;

                if(speedKPH < 0){
                    speedKPH = speedKPH * (-1);
                }

                if(speedKPH > runsModel.getSpeedMax()) {
                    speed = runsModel.getSpeedMax();
                    speedMeter.setProgress(getProgress(speed,runsModel.getSpeedMax()), speedKPH, "KPH", -1);
                }
                else{
                    speed = speedKPH;
                    speedMeter.setProgress(getProgress(speed,runsModel.getSpeedMax()), speedKPH, "KPH", -1);
                }

            }
            else{
                // Imperial counterpart: the same steps, using calImpSpeed and the MPH label.
                int speedMPH = Math.round(rpmModel.calImpSpeed(rpmModel.getRpm(), runsModel.getRollOut()));
                float speed = 0;

                if(speedMPH < 0){
                    speedMPH = speedMPH * (-1);
                }

                if(speedMPH > runsModel.getSpeedMax()) {
                    speed = runsModel.getSpeedMax();
                    speedMeter.setProgress(getProgress(speed,runsModel.getSpeedMax()), speedMPH, "MPH", -1);

                }
                else{
                    speed = speedMPH;
                    speedMeter.setProgress(getProgress(speed,runsModel.getSpeedMax()), speedMPH, "MPH", -1);
                }
            }
        }
    }

    /**
     * RX voltage gauge: values above the run's RX maximum show the maximum, and values of 3.0 or
     * below show 3.0. Only the middle branch sets tmpUnit itself; the clamped branches use the
     * label left by the earlier gauge call.
     */
    private void updateRxUI(CustomSeekBar rx){

        rx.setMaxValue(runsModel.getRxVoltageMax());

        QOSModel qosModel = runsModel.getQosModel();

        if(runsModel != null && qosModel.getRxvoltage() > runsModel.getRxVoltageMax()){

            rx.setProgress(runsModel.getRxVoltageMax(),tmpUnit);

        }else if(qosModel.getRxvoltage() <= 3.0){
            rx.setProgress(3.0f,tmpUnit);
        }
        else {
            tmpUnit =  voltage + "";
            rx.setProgress(qosModel.getRxvoltage(),tmpUnit);
        }
    }

    /**
     * Builds the share sentence from the selected run. Example: model type "" becomes "Model", so
     * the text reads "My Model just went 38 MPH, at 120" followed by the degree sign and F, "and
     * 21700 RPM." Speed is rounded but not made positive here, and the temperature is truncated to
     * an int.
     */
    private String statement(){

        RPMModel rpmModel = runsModel.getRpmModel();

        String speedUnit = "MPH";
        int speedMPH = 0;

        // Also overwrites tmpUnit with the temperature unit as a side effect, so gauge updates
        // that run afterwards must set their own unit first.
        if(runsModel.getUnitType() == 2) {
            // unit type 2 is metric
            tmpUnit = (degree + "C");
            speedMPH = Math.round(rpmModel.calMetricSpeed(rpmModel.getRpm(), runsModel.getRollOut()));

            speedUnit = "KPH";
        }
        else{
            tmpUnit = degree + "F";
            speedMPH = Math.round(rpmModel.calImpSpeed(rpmModel.getRpm(), runsModel.getRollOut()));
        }

        String firstStr = runsModel.getModelType();
        String firstSplit = !firstStr.isEmpty() ? firstStr:"Model";

        String healthValue = "My " + firstSplit + " just went " + speedMPH + " " + speedUnit +", at "
                + (int)rpmModel.getTemperature() + tmpUnit + " and " + rpmModel.getRpm() + " RPM.";

        StringBuilder strBuilder = new StringBuilder(healthValue);

        // The equipment clause follows "RPM." directly. Example: motor "M", ESC "E", an empty
        // battery and gear "5/1" add "It’s using a M motor, E, and geared at 5/1." A gear ratio on
        // its own does not start the clause.
        if(isUsingStatement()){
            strBuilder.append("It\u2019s using a ");

            if(!runsModel.getMotorType().isEmpty()){
               String motor = runsModel.getMotorType()+" motor";
               strBuilder.append(motor);
            }

            if(!runsModel.getESCType().isEmpty()){
               String esc = ", " + runsModel.getESCType();
               strBuilder.append(esc);
            }

            if(!runsModel.getBatteryType().isEmpty()){
               String battery = ", a "+runsModel.getBatteryType();
               strBuilder.append(battery);
            }

            if(!runsModel.getGearRatio().isEmpty()){
               String gear = ", and geared at "+runsModel.getGearRatio() + ".";
               strBuilder.append(gear);
            }
        }

        // A fixed hashtag ends every statement, whatever options were chosen.
        strBuilder.append(" #SyridorRC");

        return new String(strBuilder);
    }

    /**
     * True when the motor, ESC or battery text is non-empty; the gear ratio is not considered.
     */
    private boolean isUsingStatement(){

        return (!runsModel.getMotorType().isEmpty())||
                !runsModel.getESCType().isEmpty() ||
                !runsModel.getBatteryType().isEmpty();

    }

    /**
     * Draws the view into a bitmap on the calling thread, then writes it on a new thread to
     * screenshot/<site>.jpg under a fixed folder. The file for a site is overwritten on each call.
     * The bitmap is returned before the write finishes, and a NullPointerException during the work
     * gives null.
     */
    private Bitmap  shareScreen(View view,int width,int height,String sharedsite){
        try {
            String folderName = "screenshot";
            String fullPath = "/sdcard/testscreen/";

            final ScreenshotUtils screenshotUtils = new ScreenshotUtils();

            File folder = new File(fullPath, folderName);
            // Creates the folder on first use; the mkdirs result is only logged.
            if (!folder.exists()) {
                boolean success = folder.mkdirs();
                Log.v("shareScreen",""+success);
            }
            final String imagePath = folder + "/" + sharedsite + ".jpg";
            final Bitmap bitmap = getScreenshot(view,width,height);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    screenshotUtils.savePic(bitmap, imagePath);
                }
            }).start();

            return bitmap;
        } catch (NullPointerException np) {
            np.printStackTrace();
            return null;
        }
    }

    /**
     * AsyncTask wrapper that renders a view to a bitmap through getScreenshot in doInBackground.
     */
    class GetScreenShot extends AsyncTask<Void,Bitmap,Bitmap> {
        View view = null;
        int width,height;

        public GetScreenShot(View view,int width,int height){
            this.view = view;
            this.width = width;
            this.height = height;
        }
        @Override
        protected Bitmap doInBackground(Void... params) {
           return getScreenshot(view,width,height);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
        }
    }

    /**
     * Delegates to ScreenshotUtils.loadBitmapFromView with the card's fixed pixel size.
     */
    private Bitmap getScreenshot(View view,int width,int height){
        ScreenshotUtils screenshotUtils = new ScreenshotUtils();
        Bitmap bitmap =screenshotUtils.loadBitmapFromView(view, width, height);

        return bitmap;
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect on the bytes produced.
     */
    private byte[] getByte(Bitmap bitmap){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

        return byteArrayOutputStream.toByteArray();

    }

    /**
     * Clears the active Twitter session, after which getActiveSession returns no session for the
     * share methods.
     */
    private void logOutTwitter(){
        TwitterCore.getInstance().getSessionManager()
                .clearActiveSession();

    }

    private void logOutInsta(){

    }
    private void logOutFacebook(){

        // Logs out of the Facebook SDK; the access token used by hasPublishPermission becomes
        // null.
        LoginManager.getInstance().logOut();
    }

    private void shareTwitter(){

    }
    /**
     * Delegates to shareOnInstagram.
     */
    private void shareInstagrams(){

        shareOnInstagram();
    }

    /**
     * With a valid token that holds the publish permission, posts the photo directly through
     * ShareApi. Otherwise it starts a Facebook login asking for that permission, whose result
     * arrives through onActivityResult.
     */
    private void shareFacebook(){

        // Check to see if the share permission has been added.
        if (hasPublishPermission()){
            Log.v("onClick","sharePhoto");
            sharePhoto();
        } else {
            LoginManager.getInstance().logInWithPublishPermissions
                    (getActivity(), Arrays.asList(PERMISSION));

            Log.v("onClick","PERMISSION");

        }
    }

    /**
     * The photo option, row 1, takes precedence over text, row 0. If only Facebook location is
     * checked, nothing is posted here and no callback continues the chain to Twitter or Instagram.
     */
    private void facebookShareCtrl(){

        if(settings != null) {

            if(settings.get(1).get(0).isChecked()){
                Log.v(TAG, "facebookShareCtrl photo selected");
                postPhotoDialog();
            }
            else if(settings.get(0).get(0).isChecked()){
                Log.v(TAG, "facebookShareCtrl only text selected");
                postTextDialog();
            }
        }

    }
    /**
     * Shows the progress bar, which the upload and tweet callbacks hide again. Photo, row 1, takes
     * precedence over text only, row 0.
     */
    private void twitterShareCtrl(){
        if(settings != null) {
            sharePopUpWidgetModel.getMain_progress().setVisibility(View.VISIBLE);

            if (settings.get(1).get(1).isChecked()) {
                Log.v(TAG, "twitterShareCtrl photo selected");
                shareOnTwitter();
            } else if (settings.get(0).get(1).isChecked()) {
                Log.v(TAG, "twitterShareCtrl only text selected");
                shareTwitterText();
            }
        }

    }

    private void getRuns(){
        mAdapter.notifyDataSetChanged();
    }
    /**
     * Generates runs through RunUtils and stores them through RunsCache; the adapter is not
     * refreshed here.
     */
    private void saveRuns(){
        // generate runs
        List<RunsModel> capturedRunsModelList = generateRuns();

        RunsCache runCache = new RunsCache();
        runCache.saveCaptureRuns(capturedRunsModelList);

    }

    private List<RunsModel> generateRuns(){
        RunUtils runUtils = new RunUtils();

        return runUtils.generateRuns();
    }

    /**
     * Clears the adapter's selection and the selected run, then greys out the buttons through
     * MsgVisibility.
     */
    private void setUnSelectedRuns(){
        if(mAdapter != null){
            mAdapter.setUnSelectedRun();
        }
        this.runsModel = null;
        MsgVisibility();
    }


    /**
     * The adapter removes its selected run. The selection here is cleared too, so the buttons grey
     * out and the empty message appears when the list becomes empty.
     */
    private void deleteRun(){
        if(mAdapter != null) {
            mAdapter.deleteSelectedRun();
            this.runsModel = null;
            MsgVisibility();
        }
    }
    private void notifyRuns(){
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Example: 212 gives (212 - 32) * 5 / 9 = 180 * 5 / 9 = 100. Float arithmetic keeps fractions,
     * so 100 gives about 37.8.
     */
    private float tempInCelsius(float fahrenheit){
        return (fahrenheit - 32) * 5/9;
    }

    /**
     * With a run selected, enables all three buttons, then disables share again when no social
     * option is checked. Without a selection, disables all three and shows the no-runs message
     * when the adapter list is null or empty.
     */
    private void MsgVisibility(){

        if(runsModel != null) {
            setMngAreaButnBlckClr();
            // DISABLE THE SHARE IF THERE`IS NO SOCIAL OPTION SELECTED
            if (!isSocialMediaSelected()) {
                sharePopUpWidgetModel.getShare_button().setClickable(false);
                ((TextView) sharePopUpWidgetModel.getShare_button().findViewById(R.id.label_conneted_textview)).setTextColor(ContextCompat.getColor(getActivity(), R.color.inactive_gray));
            }
        }else{
            setMngAreaButnGrayClr();
            if(mAdapter.getCaptureRunList() != null && mAdapter.getCaptureRunList().size() > 0){
                sharePopUpWidgetModel.getNo_capture_runs_msg().setVisibility(View.GONE);

            }else {
                sharePopUpWidgetModel.getNo_capture_runs_msg().setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Opens the screenshot preview with this fragment as its handler, so the preview reads the
     * selection through getRunModel.
     */
    private void showViewScreenShotDialog(){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ViewScreenShot viewScreenShot = ViewScreenShot.newInstance();
        viewScreenShot.setShareViewDialoghandler(this);
        viewScreenShot.show(fm, "ViewScreenShot");

    }

    /**
     * Supplier of the run list; it is read once, when the recycler view is set up in onCreateView.
     */
    public interface SharePopHandler{
        List<RunsModel> getRunList();
    }

    /**
     * Returns the current selection, or null when none is selected.
     */
    @Override
    public RunsModel getRunModel() {
        return runsModel;
    }

    /**
     * False when there is no token or it has expired; otherwise true only if the granted
     * permissions contain PERMISSION.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();


        if(accessToken == null || accessToken.isExpired()){
            return false;
        }else {
            return accessToken != null && accessToken.getPermissions().contains(PERMISSION);
        }
    }

    /**
     * Renders the Facebook card and posts it straight through the Graph API by way of ShareApi,
     * without a dialog. The text option adds a fixed caption rather than statement().
     */
    private void sharePhoto(){

            Bitmap image = facebookScreenshot();

            if(image != null) {
                SharePhoto.Builder photoBuilder = new SharePhoto.Builder();

                photoBuilder.setBitmap(image);

                if(settings.get(0).get(0).isChecked()) {

                    photoBuilder.setCaption("My Tenacity SCT just went 38 MPH, at 1320 F and 21.7k RPM. It\u2019s using a Dynamite 4300kv motor, Dynamite Fuze ESC, a 3S battery, and geared at 54/16. #SyridorRC");

                }

                SharePhotoContent.Builder photoContentBuilder = new SharePhotoContent.Builder();
                photoContentBuilder.addPhoto(photoBuilder.build());
                SharePhotoContent contentList =photoContentBuilder.build();
                shareApi(contentList);
            }
    }

    /**
     * Calls statement() and discards the text; the only lasting effect is the tmpUnit update.
     */
    private void sharePhotoDialog(){
        statement();
    }

    /**
     * Inserts the bitmap into the device image gallery through MediaStore and returns its content
     * URI. Each call adds a new gallery entry titled "Title".
     */
    public Uri getImageUri(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Puts the caption, then caption plus location, on the clipboard, depending on the Instagram
     * text and location options. It then sends the square card to Instagram, or opens its store
     * page when the app is missing.
     */
    private void shareOnInstagram()
    {
        String content= "";

        if(settings.get(0).get(2).isChecked()) {
            content = statement();
            copy(content);
            Toast.makeText(getActivity(),"Caption copied to clipboard",Toast.LENGTH_SHORT).show();
        }

        if(settings.get(2).get(2).isChecked()) {
            if(instagramAddress != null  && !instagramAddress.isEmpty()){
                // Example: with the caption unchecked, content is empty and the clipboard receives
                // " -at " followed by the address.
                content = content +" -at "+ instagramAddress;
                copy(content) ;
                Toast.makeText(getActivity(),"Location copied to clipboard",Toast.LENGTH_SHORT).show();
            }
        }

        // A launch intent for the package is used as the test for whether Instagram is installed.
        boolean installed = getActivity().getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null;

        if(installed) {

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setPackage("com.instagram.android");
            // Renders a fresh Instagram card and stores it in the gallery to get a content URI
            // other apps can read.
            share.putExtra(Intent.EXTRA_STREAM, getImageUri(instagramScreenshot()));
            share.putExtra(Intent.EXTRA_TEXT, content);
            share.setType("image/*");
            getActivity().startActivity(share);
        }else{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.instagram.android"));
            // Market URI for Instagram's store listing. FLAG_ACTIVITY_NEW_TASK lets the store open
            // as its own task.
            startActivity(intent);
        }


    }

    /**
     * Below API 11 uses the older android.text ClipboardManager, which only accepts text. Newer
     * versions set a plain-text ClipData labelled "WordKeeper" as the primary clip.
     */
    public void copy(String source){
        if(Build.VERSION.SDK_INT < 11){
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(source);
        }
        else{
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("WordKeeper", source);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Builds an ACTION_SEND intent whose stream is a file URI for mediaPath, and lets the user
     * pick the receiving app from a chooser.
     */
    private void createInstagramIntent(String type, String mediaPath){

        // Create the new Intent using the 'Send' action.
        Intent share = new Intent(Intent.ACTION_SEND);

        // Set the MIME type
        share.setType(type);


        // Create the URI from the media
        File media = new File(mediaPath);
        Uri uri = Uri.fromFile(media);

        // Add the URI to the Intent.
        share.putExtra(Intent.EXTRA_STREAM, uri);

        // Broadcast the Intent.
        startActivity(Intent.createChooser(share, "Share to"));

    }

    /**
     * Posts through ShareApi. On success the chain continues using the Twitter and Instagram flags
     * in QuickstartPreferences rather than the settings grid. Cancel and error are only logged.
     */
    private void shareApi(SharePhotoContent contentList){
        ShareApi.share(contentList, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.v("onSuccess",""+result.getPostId());

                if(QuickstartPreferences.isTwitterSelected(getActivity())){
                    twitterShareCtrl();
                }
                else if(QuickstartPreferences.isInstagramSelected(getActivity())){
                    shareOnInstagram();
                }
            }

            @Override
            public void onCancel() {
                Log.v("onCancel","onCancel");

            }

            @Override
            public void onError(FacebookException error) {
                Log.e("onError",""+error.getMessage());

            }
        });
    }

    /**
     * Reads the bitmap held on the app's shared Dx2e_Programmer model.
     */
    private Bitmap getPhoto(){
       return Dx2e_Programmer.getModel().bitmap;
    }

    /**
     * POSTs a fixed message to the me/feed Graph endpoint with the current token; the response is
     * only logged.
     */
    private void shareFacebookText(){

        Bundle params = new Bundle();

        params.putString("message", "My Tenacity SCT just went 38 MPH, at 1320 F and 21.7k RPM. It\u2019s using a Dynamite 4300kv motor, Dynamite Fuze ESC, a 3S battery, and geared at 54/16. #SyridorRC");

        /* make the API call */

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        GraphRequest graphRequest = new GraphRequest(accessToken, "me/feed", params, HttpMethod.POST,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                      if(response!= null) {
                          Log.v(TAG,"shareFacebookText "+response.toString());
                      }
                    }
                }
        );

        graphRequest.executeAsync();
    }

    /**
     * Tweets the statement with an empty media id, so no image is attached. It uses the active
     * Twitter session as it stands.
     */
    private void shareTwitterText(){
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        TwitterApiClient api = new TwitterApiClient(session);
        String status = statement();
        String mediaId = "";

        uploadTweetWithMedia(api,status,mediaId);
    }

    /**
     * Renders the Twitter card and compresses it to JPEG bytes. It uploads them to the media
     * service, then tweets the statement with the returned media id. When there is no active
     * session, nothing is uploaded.
     */
    public void shareOnTwitter() {

        Bitmap image = twitterScreenshot();

        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, bos);

        final byte[] data = bos.toByteArray();

        Twitter.getInstance().getTwitterAuthConfig();

        if (session != null) {

            final TwitterApiClient twitterApiClient = new TwitterApiClient(session);
            RequestBody mediaBatch = RequestBody.create(MediaType.parse("image/*"), data);
            twitterApiClient.getMediaService().upload(mediaBatch, null, null).enqueue(new Callback<Media>() {
                @Override
                public void success(Result<Media> result) {

                    // The string form of the id is what the statuses update takes as its media id
                    // list.
                    final String mediaId = result.data.mediaIdString;
                    Log.v("shareOnTwitter","success "+mediaId);

                    String status = statement();

                    uploadTweetWithMedia(twitterApiClient, status, mediaId);

                }

                @Override
                public void failure(TwitterException e) {

                    // A failed upload hides the progress bar and stops the chain, so Instagram is
                    // not tried.
                    sharePopUpWidgetModel.getMain_progress().setVisibility(View.GONE);
                    if (getActivity() != null)
                        Toast.makeText(getActivity(),"Can\u2019t post to Twitter",Toast.LENGTH_SHORT).show();
                    Log.v("shareOnTwitter","failure "+e.getMessage());

                }
            });

        }
    }

    /**
     * Looks up the place of the selected run's position. The lookup is asynchronous, and only the
     * first place in the response is kept, in twitterPlaceId.
     */
    public void getTwitterGeoLocation(){
        TwitterSession twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
        TwitterGeoAPIClient geoAPIClient = new TwitterGeoAPIClient(twitterSession);

        // Uses the selected run's latitude and longitude, so the place matches where the run was
        // recorded, not where the phone is now.
        Call<TwitterGeoData> call = geoAPIClient.getTwitterCustomService().getUserLocation(runsModel.getLatitude(), runsModel.getLongitude());

        call.enqueue(new retrofit2.Callback<TwitterGeoData>()
        {

            @Override
            public void onResponse(Call<TwitterGeoData> call, Response<TwitterGeoData> response)
            {
                if(response != null && response.body() != null) {
                    // The tweet uses whatever id is stored when uploadTweetWithMedia runs. If
                    // share is pressed before this response arrives, the id is still null or left
                    // from an earlier run.
                    twitterPlaceId = response.body().getResults().getPlaces().get(0).getId();
                    Log.v(TAG, "getTwitterGeoLocation " + twitterPlaceId);
                }

            }

            @Override
            public void onFailure(Call<TwitterGeoData> call, Throwable t)
            {
                Log.v(TAG, "getTwitterGeoLocation onFailure " + t.getMessage());
                Log.v(TAG, "getTwitterGeoLocation onFailure " + call.request().toString());
            }

        });
    }

    /**
     * Posts the tweet. A place is attached only when a non-empty place id exists and the Twitter
     * location option, row 2 and column 1, is checked. Otherwise the id is cleared, so it is not
     * reused until the next lookup fills it again.
     */
    void uploadTweetWithMedia(TwitterApiClient twitterApiClient, String status, String mediaId) {

        boolean geoAllow = true;

        if(twitterPlaceId != null &&  (twitterPlaceId == null || !twitterPlaceId.isEmpty()) && settings.get(2).get(1).isChecked()) {
            geoAllow = true;
        }else{
            geoAllow = false;
            twitterPlaceId = null;
        }
        // The place id goes in the place argument, and geoAllow turns the display of the tweet's
        // coordinates on or off.
        twitterApiClient.getStatusesService().update(status, null, null, null,null,twitterPlaceId, geoAllow, true, mediaId).enqueue(new Callback<Tweet>() {
            @Override
            public void success(Result<Tweet> result) {
                // Marks the run as shared and refreshes the list before the activity check,
                // because these calls do not need the activity.
                mAdapter.notifyShareRuns();
                Log.v("update","success "+result.data.idStr);
                mAdapter.notifyDataSetChanged();
                sharePopUpWidgetModel.getMain_progress().setVisibility(View.GONE);
                // A dialog closed meanwhile has no activity to show the rest on.
                if (getActivity() == null)
                    return;
                Toast.makeText(getActivity(),"The run has been shared to twitter",Toast.LENGTH_SHORT).show();

                // Instagram is the last step of the chain after Twitter.
                if (isInstagramSelected()) {
                    shareOnInstagram();
                }

            }

            @Override
            public void failure(TwitterException e) {
                // Hides the progress bar and shows a generic error; Instagram is not tried after a
                // failed tweet.
                sharePopUpWidgetModel.getMain_progress().setVisibility(View.GONE);
                Log.v("update","failure "+e.getMessage());
                if (getActivity() != null)
                    Toast.makeText(getActivity(),"Some error occurred",Toast.LENGTH_SHORT).show();

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding to callbackManager is what lets the Facebook share dialog and login results
        // reach the callbacks registered in onCreateView.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("onActivityResult","onActivityResult");

    }


}
