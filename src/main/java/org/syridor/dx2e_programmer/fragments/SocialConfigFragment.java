/*
 * Shows a three-by-three grid of checkboxes and lets the user choose which social services the app
 * may post to. The rows are post text, post image and tag location, and the columns are Facebook,
 * Twitter and Instagram. onCreateView wires the grid, applies the saved service selections, loads
 * the saved checkbox states into the shared settings list and prepares the Facebook and Twitter
 * login objects. Each checkbox change writes into settings and re-runs the per-service dependency
 * rules, and onPause serializes settings back to preferences. The service buttons start SDK
 * logins, whose results come back through onActivityResult, or offer to deactivate an account;
 * Instagram tokens come back through onTokenAccess.
 */
package org.syridor.dx2e_programmer.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.syridor.dx2e_programmer.R;
import org.syridor.dx2e_programmer.capture_runs.RunUtils;
import org.syridor.dx2e_programmer.capture_runs.SocialSettings;
import org.syridor.dx2e_programmer.dx2eutils.Log;
import org.syridor.dx2e_programmer.dx2eutils.NetWorkCheck;
import org.syridor.dx2e_programmer.dx2eutils.QuickstartPreferences;
import org.syridor.dx2e_programmer.dx2eutils.TextFonts;
import org.syridor.dx2e_programmer.social.instagram.InstagramAuthDialog;
import org.syridor.dx2e_programmer.social.instagram.InstagramResponse;
import org.syridor.dx2e_programmer.social.instagram.RestClient;
import org.syridor.dx2e_programmer.social.instagramapi.InstagramRequest;
import org.syridor.dx2e_programmer.social.twitter.Dx2eTwitterClient;

/**
 * Implements InstagramAuthInterface so an Instagram auth dialog can report back through
 * onTokenAccess and onError. Implements OnClickListener for the reset button and the three service
 * buttons, all routed through onClick by view id.
 */
public class SocialConfigFragment extends Fragment implements InstagramAuthDialog.InstagramAuthInterface, View.OnClickListener {


    /**
     * The Facebook permission name that hasFacebookPublishPermission looks for among the current
     * token's granted permissions.
     */
    private static final String PERMISSION = "publish_actions";
    private final String TAG = SocialConfigFragment.class.getSimpleName();
    private TextView post_text_textview, post_image_textview, tag_location_textview;
    private View button_reset;
    private ImageView facebook_image_button, twitter_image_button, instagram_image_button;
    /**
     * Root view of the inflated layout, stored by initWidgetsCheckBox. Every getViewById lookup in
     * the enable and disable helpers searches inside it, so initWidgets must run before any of
     * them.
     */
    private View view;
    //Twitter
    private TwitterAuthClient client;
    /**
     * Created in fbLoginManager. onActivityResult forwards Facebook login results to it, which is
     * how the registered FacebookCallback gets invoked.
     */
    CallbackManager callbackManager;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Live checkbox state, indexed the same way as checkBoxIds: settings.get(row).get(column). It
     * is either parsed from preferences or, when nothing is stored, the default grid in
     * socialListList.
     */
    private List<List<SocialSettings>> settings;

    private String mParam1;
    private String mParam2;

    /**
     * Resource id names resolved at runtime by getViewById. The row index is the option (0 text, 1
     * image, 2 location) and the column index is the service (0 Facebook, 1 Twitter, 2 Instagram).
     * The post-management and active/inactive helpers hard-code these indices.
     */
    private String[][] checkBoxIds = {
            {
                    "post_text_facebook_checkbox", "post_text_twitter_checkbox", "post_text_instagram_checkbox"
            },
            {
                    "post_image_facebook_checkbox", "post_image_twitter_checkbox", "post_image_instagram_checkbox"
            },
            {
                    "tag_location_facebook_checkbox", "tag_location_twitter_checkbox", "tag_location_instagram_checkbox"
            }
    };
    /**
     * Default settings grid built by initWidgetsCheckBox, with one fresh SocialSettings per
     * checkbox. initSettings adopts it as settings when preferences hold no usable grid.
     */
    private List<List<SocialSettings>> socialListList = new ArrayList<>();

    public SocialConfigFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the Twitter auth client used by twitterCallback and by onActivityResult for the
     * Twitter request code.
     */
    private void setUpTwitter() {
        client = new Dx2eTwitterClient(getActivity()).initTwitterConfig();
    }

    /**
     * Our Twitter callback
     */
    private void twitterCallback() {
        // Starts Twitter authorization. On success the service is marked active, which persists
        // the selection and enables the Twitter text and image boxes. On failure it is marked
        // inactive, which unchecks and disables the whole Twitter column.
        client.authorize(getActivity(), new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                Log.v(TAG, "UserId " + result.data.getUserId());
                Log.v(TAG, result.data.getUserName());
                onTwitterActive();

            }

            @Override
            public void failure(TwitterException exception) {
                Log.v(TAG, exception.getMessage().toString());
                onTwitterInActive();
            }
        });
    }

    /**
     * A fresh CallbackManager is created on each call, and the callback is registered with the
     * LoginManager singleton. onSuccess marks Facebook active. Cancel and error leave the current
     * selection unchanged.
     */
    private void fbLoginManager() {
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.v("onSuccess", "AccessToken " + loginResult.getAccessToken());
                        onFacebookActive();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });
    }

    /**
     * Returns true when NetWorkCheck reports a network. Otherwise it shows the network toast and
     * returns false.
     */
    private boolean checkInternet() {
        if (NetWorkCheck.isNetworkAvailable(getActivity())) {
            return true;
        }
        Toast.makeText(getActivity(), getResources().getString(R.string.network_text), Toast.LENGTH_SHORT
        ).show();
        return false;
    }

    /**
     * Standard fragment factory: the two strings travel in the arguments Bundle, so they survive
     * fragment recreation.
     */
    public static SocialConfigFragment newInstance(String param1, String param2) {
        SocialConfigFragment fragment = new SocialConfigFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same factory, but the second value is stored as an int under the same ARG_PARAM2 key.
     */
    public static SocialConfigFragment newInstance(String param1, int param2) {
        SocialConfigFragment fragment = new SocialConfigFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putInt(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.v(TAG, "setUserVisibleHint " + isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");
        getArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");
    }


    /**
     * Looks up the label text views and the three service buttons, then hands off to
     * initWidgetsCheckBox. That call stores the root view and attaches every checkbox listener.
     */
    private void initWidgets(View view) {
        //views
        button_reset = view.findViewById(R.id.button_reset);
        post_text_textview = view.findViewById(R.id.post_text_textview);
        post_image_textview = view.findViewById(R.id.post_image_textview);
        tag_location_textview = view.findViewById(R.id.tag_location_textview);

        facebook_image_button = view.findViewById(R.id.facebook_image_button);
        twitter_image_button = view.findViewById(R.id.twitter_image_button);
        instagram_image_button = view.findViewById(R.id.instagram_image_button);
        initWidgetsCheckBox(view);
    }

    private void applyFont() {
        TextFonts.applyHelveticaNeueLTStd55Roman(getActivity(), post_text_textview);
        TextFonts.applyHelveticaNeueLTStd55Roman(getActivity(), post_image_textview);
        TextFonts.applyHelveticaNeueLTStd55Roman(getActivity(), tag_location_textview);

    }

    /**
     * Reads the serialized grid from preferences and lets RunUtils parse it. The result may be
     * null or empty, and initSettings handles both cases.
     */
    private void initSettingObject() {
        Log.v(TAG, "getSocialSettings");
        String setting = QuickstartPreferences.getSocialSettings(getActivity());
        RunUtils runUtils = new RunUtils();
        settings = runUtils.getSocialSettings(setting);
    }

    /**
     * Applies the stored grid to the checkboxes. The stored grid must be no larger than three rows
     * of three, or the index into checkBoxIds goes out of range. setChecked fires the listener
     * only when the state actually changes, so manageTagLocation is also called directly to apply
     * the dependency rules either way.
     */
    private void initSettings(View view) {
        if (settings != null && settings.size() > 0) {
            for (int i = 0; i < settings.size(); i++) {
                List<SocialSettings> settingList = settings.get(i);
                for (int j = 0; j < settingList.size(); j++) {
                    SocialSettings setting = settingList.get(j);
                    AppCompatCheckBox box = getViewById(view, checkBoxIds[i][j]);
                    box.setChecked(setting.isChecked());
                    manageTagLocation(box);
                }
            }
        } else {
            // With no stored grid, the defaults become the live list. From here on the checkbox
            // listeners write into that list, and saveSettings persists it.
            settings = socialListList;
        }
    }

    /**
     * For each of the nine id names, creates a default SocialSettings and attaches a listener that
     * knows its row and column. The result is three lists of three, appended to socialListList.
     */
    private void initWidgetsCheckBox(View view) {
        this.view = view;
        for (int i = 0; i < checkBoxIds.length; i++) {
            List<SocialSettings> setting = new ArrayList<>();
            for (int j = 0; j < checkBoxIds[i].length; j++) {
                SocialSettings socialSetting = new SocialSettings();
                AppCompatCheckBox checkBox = getViewById(view, checkBoxIds[i][j]);
                viewEventhandler(checkBox, i, j);
                setting.add(socialSetting);
            }
            socialListList.add(setting);
        }

    }

    /**
     * The listener records the new state at settings[row][col], so settings must be non-null by
     * the time a user toggles a box. It then reapplies the dependency rules, so changing text or
     * image can enable or clear the location box.
     */
    private void viewEventhandler(final AppCompatCheckBox checkBox, final int row_Index, final int col_Index) {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.get(row_Index).get(col_Index).setChecked(isChecked);
                manageTagLocation(buttonView);
            }
        });
    }

    /**
     * Only services whose button is activated apply their rule. The activated flag is set by the
     * onXActive and onXInActive methods, so a disabled column is never re-enabled from here.
     */
    private void manageTagLocation(CompoundButton buttonView) {
        if (facebook_image_button.isActivated()) {
            fbPostManagement(buttonView);
        }
        if (twitter_image_button.isActivated())
            twitterPostManagement(buttonView);
        if (instagram_image_button.isActivated())
            instaPostManagement(buttonView);
    }

    /**
     * Reacts only to changes of the Instagram text or image box, and both the text box and the
     * location box follow the image box. Example: unchecking image leaves settings[1][2] false, so
     * text and location are unchecked, disabled and tinted gray. Checking image enables both with
     * orange but leaves them unchecked. The nested setChecked(false) calls re-enter this method
     * through the listeners. Those passes either find the boxes already unchecked or ignore the
     * location box, so the recursion stops.
     */
    private void instaPostManagement(CompoundButton buttonView) {
        if (buttonView.getId() == getViewById(view, checkBoxIds[0][2]).getId() ||
                buttonView.getId() == getViewById(view, checkBoxIds[1][2]).getId()) {
            if (settings.get(1).get(2).isChecked() == false) {
                AppCompatCheckBox checkBox = getViewById(view, checkBoxIds[0][2]);
                checkBox.setChecked(false);
                checkBox.setEnabled(false);
                checkBox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.inactive_gray)));

                checkBox = getViewById(view, checkBoxIds[2][2]);
                checkBox.setChecked(false);
                checkBox.setEnabled(false);
                checkBox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.inactive_gray)));
            } else {
                AppCompatCheckBox checkBox = getViewById(view, checkBoxIds[0][2]);
                checkBox.setEnabled(true);
                checkBox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.orange)));

                checkBox = getViewById(view, checkBoxIds[2][2]);
                checkBox.setEnabled(true);
                checkBox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.orange)));
            }
        }
    }

    /**
     * Twitter location depends on text or image. For example, text unchecked and image checked
     * enables the location box. Both unchecked clears, disables and grays it. Only changes to the
     * text or image boxes trigger this.
     */
    private void twitterPostManagement(CompoundButton buttonView) {
        if (buttonView.getId() == getViewById(view, checkBoxIds[0][1]).getId() ||
                buttonView.getId() == getViewById(view, checkBoxIds[1][1]).getId()) {
            if (settings.get(0).get(1).isChecked() == false && settings.get(1).get(1).isChecked() == false) {
                AppCompatCheckBox checkBox = getViewById(view, checkBoxIds[2][1]);
                checkBox.setChecked(false);
                checkBox.setEnabled(false);
                checkBox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.inactive_gray)));
            } else {
                AppCompatCheckBox checkBox = getViewById(view, checkBoxIds[2][1]);
                checkBox.setEnabled(true);
                checkBox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.orange)));
            }
        }
    }

    /**
     * Same rule as Twitter, applied to the Facebook column (index 0): the location box is usable
     * only while text or image is checked.
     */
    private void fbPostManagement(CompoundButton buttonView) {
        if (buttonView.getId() == getViewById(view, checkBoxIds[0][0]).getId() ||
                buttonView.getId() == getViewById(view, checkBoxIds[1][0]).getId()) {
            if (settings.get(0).get(0).isChecked() == false && settings.get(1).get(0).isChecked() == false) {
                AppCompatCheckBox checkBox = getViewById(view, checkBoxIds[2][0]);
                checkBox.setChecked(false);
                checkBox.setEnabled(false);
                checkBox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.inactive_gray)));
            } else {
                AppCompatCheckBox checkBox = getViewById(view, checkBoxIds[2][0]);
                checkBox.setEnabled(true);
                checkBox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.orange)));
            }
        }
    }

    /**
     * Resolves an id name to a resource id in the app package at call time, then finds the
     * checkbox under the given root. It returns null when the name is unknown (id 0), and callers
     * dereference the result directly, so every name in checkBoxIds must exist in the layout. It
     * also needs the fragment attached, since it calls getActivity.
     */
    public AppCompatCheckBox getViewById(View view, String idName) {
        String pkgName = getActivity().getPackageName();
        int id = getActivity().getResources().getIdentifier(idName, "id", pkgName);
        if (id == 0)
            return null;
        else
            return view.findViewById(id);
    }

    /**
     * Routes all four buttons to onClick, which distinguishes them by view id.
     */
    private void eventHandler() {

        button_reset.setOnClickListener(this);
        facebook_image_button.setOnClickListener(this);
        twitter_image_button.setOnClickListener(this);
        instagram_image_button.setOnClickListener(this);
    }

    /**
     * Clears the selected state of the three buttons. This is separate from the activated flag
     * that manageTagLocation reads.
     */
    private void inActiveSocialService() {
        facebook_image_button.setSelected(false);
        twitter_image_button.setSelected(false);
        instagram_image_button.setSelected(false);
    }

    /**
     * The order matters. initWidgets must come first, because it stores the root view and attaches
     * listeners that later steps trigger. initSocialSelection then sets each column's enabled
     * state and activated flag before initSettings applies the stored checks, so manageTagLocation
     * sees the right services. The Facebook and Twitter objects are created last, and
     * onActivityResult and the click handlers need them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_social_config, container, false);
        initWidgets(view);
        initSocialSelection();
        applyFont();
        eventHandler();
        initSettingObject();
        initSettings(view);

        fbLoginManager();
        setUpTwitter();

        return view;
    }

    /**
     * Initialize social selection
     */
    private void initSocialSelection() {
        // Each persisted selection decides whether that service's column starts enabled or
        // cleared. The onXActive and onXInActive calls also write the same value back to
        // preferences.
        if (QuickstartPreferences.isFacebookSelected(getActivity()))
            onFacebookActive();
        else
            onFacebookInActive();
        if (QuickstartPreferences.isTwitterSelected(getActivity()))
            onTwitterActive();
        else
            onTwitterInActive();
        if (QuickstartPreferences.isInstagramSelected(getActivity()))
            onInstagramActive();
        else
            onInstagramInActive();
    }

    /**
     * Serializes the grid through RunUtils and stores the string. It is skipped when settings is
     * null or empty, so any previously stored value is kept.
     */
    private void saveSettings() {
        Log.v(TAG, "setSocialSettings");
        if (settings != null && settings.size() > 0) {
            RunUtils runUtils = new RunUtils();
            String setting = runUtils.setSocialSettings(settings).toString();
            QuickstartPreferences.setSocialSettings(getActivity(), setting);
        }
    }

    /**
     * Persists on every pause, so changes made here are what initSettingObject reads the next time
     * the view is built.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.v(TAG, "onPause");
        saveSettings();

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v(TAG, "onStop");


    }

    /**
     * Persists the selection, swaps in the active icon and sets the activated flag that
     * manageTagLocation checks. activeFacebook then enables text and image but leaves location
     * disabled until fbPostManagement sees text or image checked.
     */
    public void onFacebookActive() {
        QuickstartPreferences.setFacebookSelected(getActivity(), true);
        facebook_image_button.setImageResource(R.drawable.ic_social_facebook);
        facebook_image_button.setActivated(true);
        activeFacebook();

    }

    /**
     * The activated flag is cleared before inActiveFacebook unchecks the boxes. The listeners
     * those unchecks fire therefore skip the Facebook rule, while still writing false into
     * settings.
     */
    public void onFacebookInActive() {
        QuickstartPreferences.setFacebookSelected(getActivity(), false);
        facebook_image_button.setImageResource(R.drawable.ic_social_facebook_in_active);
        facebook_image_button.setActivated(false);
        inActiveFacebook();
    }

    /**
     * Unchecks, disables and grays all three Facebook boxes. Unchecking a box that was checked
     * fires its listener, which updates settings.
     */
    private void inActiveFacebook() {
        AppCompatCheckBox post_text_facebook_checkbox = getViewById(view, checkBoxIds[0][0]);
        AppCompatCheckBox post_image_facebook_checkbox = getViewById(view, checkBoxIds[1][0]);
        AppCompatCheckBox tag_location_facebook_checkbox = getViewById(view, checkBoxIds[2][0]);

        post_text_facebook_checkbox.setChecked(false);
        post_image_facebook_checkbox.setChecked(false);
        tag_location_facebook_checkbox.setChecked(false);

        post_text_facebook_checkbox.setEnabled(false);
        post_image_facebook_checkbox.setEnabled(false);
        tag_location_facebook_checkbox.setEnabled(false);

        post_text_facebook_checkbox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.inactive_gray)));
        post_image_facebook_checkbox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.inactive_gray)));
        tag_location_facebook_checkbox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.inactive_gray)));


    }

    /**
     * Enables text and image with the orange tint, but keeps location disabled and gray; only
     * fbPostManagement turns it on later.
     */
    private void activeFacebook() {
        AppCompatCheckBox post_text_facebook_checkbox = getViewById(view, checkBoxIds[0][0]);
        AppCompatCheckBox post_image_facebook_checkbox = getViewById(view, checkBoxIds[1][0]);
        AppCompatCheckBox tag_location_facebook_checkbox = getViewById(view, checkBoxIds[2][0]);

        post_text_facebook_checkbox.setEnabled(true);
        post_image_facebook_checkbox.setEnabled(true);
        tag_location_facebook_checkbox.setEnabled(false);

        post_text_facebook_checkbox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.orange)));
        post_image_facebook_checkbox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.orange)));
        tag_location_facebook_checkbox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.inactive_gray)));
    }

    /**
     * Twitter counterpart of onFacebookActive: persist, active icon, activated flag, then enable
     * text and image.
     */
    public void onTwitterActive() {
        QuickstartPreferences.setTwitterSelected(getActivity(), true);
        twitter_image_button.setImageResource(R.drawable.ic_social_twitter);
        twitter_image_button.setActivated(true);
        activeTwitter();
    }

    /**
     * The activated flag is cleared before the boxes are unchecked, so the listeners skip
     * twitterPostManagement.
     */
    public void onTwitterInActive() {
        QuickstartPreferences.setTwitterSelected(getActivity(), false);
        twitter_image_button.setImageResource(R.drawable.ic_social_twitter_in_active);
        twitter_image_button.setActivated(false);
        inActiveTwitter();
    }

    /**
     * Unchecks, disables and grays the whole Twitter column; any state change is written into
     * settings through the listeners.
     */
    private void inActiveTwitter() {
        AppCompatCheckBox post_text_twitter_checkbox = getViewById(view, checkBoxIds[0][1]);
        AppCompatCheckBox post_image_twitter_checkbox = getViewById(view, checkBoxIds[1][1]);
        AppCompatCheckBox tag_location_twitter_checkbox = getViewById(view, checkBoxIds[2][1]);

        post_text_twitter_checkbox.setChecked(false);
        post_image_twitter_checkbox.setChecked(false);
        tag_location_twitter_checkbox.setChecked(false);

        post_text_twitter_checkbox.setEnabled(false);
        post_image_twitter_checkbox.setEnabled(false);
        tag_location_twitter_checkbox.setEnabled(false);

        post_text_twitter_checkbox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.inactive_gray)));
        post_image_twitter_checkbox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.inactive_gray)));
        tag_location_twitter_checkbox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.inactive_gray)));
    }

    /**
     * Text and image become usable. Location stays gray until twitterPostManagement sees one of
     * them checked.
     */
    private void activeTwitter() {
        AppCompatCheckBox post_text_twitter_checkbox = getViewById(view, checkBoxIds[0][1]);
        AppCompatCheckBox post_image_twitter_checkbox = getViewById(view, checkBoxIds[1][1]);
        AppCompatCheckBox tag_location_twitter_checkbox = getViewById(view, checkBoxIds[2][1]);

        post_text_twitter_checkbox.setEnabled(true);
        post_image_twitter_checkbox.setEnabled(true);
        tag_location_twitter_checkbox.setEnabled(false);

        post_text_twitter_checkbox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.orange)));
        post_image_twitter_checkbox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.orange)));
        tag_location_twitter_checkbox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.inactive_gray)));
    }


    /**
     * Persists the Instagram selection and sets its activated flag. activeInstagram enables only
     * the image box; text and location follow it through instaPostManagement.
     */
    private void onInstagramActive() {
        QuickstartPreferences.setInstagramSelected(getActivity(), true);
        instagram_image_button.setImageResource(R.drawable.ic_social_instagram);
        instagram_image_button.setActivated(true);
        activeInstagram();
    }

    /**
     * The activated flag is cleared first, so the unchecks in inActiveInstagram do not re-run
     * instaPostManagement.
     */
    private void onInstagramInActive() {
        QuickstartPreferences.setInstagramSelected(getActivity(), false);
        instagram_image_button.setImageResource(R.drawable.ic_social_instagram_in_active);
        instagram_image_button.setActivated(false);
        inActiveInstagram();
    }

    /**
     * Unchecks, disables and grays all three Instagram boxes.
     */
    private void inActiveInstagram() {
        AppCompatCheckBox post_text_instagram_checkbox = getViewById(view, checkBoxIds[0][2]);
        AppCompatCheckBox post_image_instagram_checkbox = getViewById(view, checkBoxIds[1][2]);
        AppCompatCheckBox tag_location_instagram_checkbox = getViewById(view, checkBoxIds[2][2]);

        post_text_instagram_checkbox.setChecked(false);
        post_image_instagram_checkbox.setChecked(false);
        tag_location_instagram_checkbox.setChecked(false);

        post_text_instagram_checkbox.setEnabled(false);
        post_image_instagram_checkbox.setEnabled(false);
        tag_location_instagram_checkbox.setEnabled(false);

        post_text_instagram_checkbox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.inactive_gray)));
        post_image_instagram_checkbox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.inactive_gray)));
        tag_location_instagram_checkbox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.inactive_gray)));
    }

    /**
     * Only the image box is enabled here. The text and location boxes stay gray until
     * instaPostManagement sees image checked.
     */
    private void activeInstagram() {
        AppCompatCheckBox post_text_instagram_checkbox = getViewById(view, checkBoxIds[0][2]);
        AppCompatCheckBox post_image_instagram_checkbox = getViewById(view, checkBoxIds[1][2]);
        AppCompatCheckBox tag_location_instagram_checkbox = getViewById(view, checkBoxIds[2][2]);

        post_text_instagram_checkbox.setEnabled(false);
        post_image_instagram_checkbox.setEnabled(true);
        tag_location_instagram_checkbox.setEnabled(false);

        post_text_instagram_checkbox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.inactive_gray)));
        post_image_instagram_checkbox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.orange)));
        tag_location_instagram_checkbox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.inactive_gray)));
    }

    /**
     * Deactivates all three services, which unchecks all nine boxes and stores false for each
     * selection. onClick then ends the Facebook and Twitter SDK sessions.
     */
    private void resetSettings() {
        onFacebookInActive();
        onTwitterInActive();
        onInstagramInActive();
    }

    /**
     * No service button does anything without a network, and no toast is shown in that case. An
     * unselected service starts its activation only if its app is installed. Facebook and Twitter
     * login results arrive through onActivityResult. Instagram is marked active directly, without
     * either auth dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_reset:
                resetSettings();
                logOutFacebook();
                logOutTwitter();
                break;
            case R.id.facebook_image_button:
                if (NetWorkCheck.isNetworkAvailable(getActivity())) {
                    if (QuickstartPreferences.isFacebookSelected(getActivity()) == false) {
                        if (checkFacebookApp()) {
                            LoginManager.getInstance().logInWithReadPermissions(
                                    getActivity(),
                                    Arrays.asList("public_profile"));
                        }
                    } else {
                        // Ends the Facebook SDK session before the dialog is shown. Cancel
                        // therefore only keeps the local selection; the session has already been
                        // logged out.
                        logOutFacebook();
                        accountDeactivateAlert("Facebook");
                    }
                }
                break;
            case R.id.twitter_image_button:
                if (NetWorkCheck.isNetworkAvailable(getActivity())) {
                    if (QuickstartPreferences.isTwitterSelected(getActivity()) == false) {
                        if (checkInAppTwitter()) {
                            configTwitter();
                        }
                    } else {
                        accountDeactivateAlert("Twitter");
                    }
                }
                break;
            case R.id.instagram_image_button:
                if (NetWorkCheck.isNetworkAvailable(getActivity())) {
                    if (QuickstartPreferences.isInstagramSelected(getActivity()) == false) {
                        if (checkInstagramApp()) {
                            onInstagramActive();
                        }
                    } else {
                        accountDeactivateAlert("Instagram");
                    }
                }
                break;

        }
    }

    /**
     * Builds the title and message from the service name. The dialog cannot be cancelled, so the
     * user must pick a button. The Deactivate button matches the name case-insensitively against
     * the three services; an unmatched name just dismisses the dialog.
     */
    private void accountDeactivateAlert(final String socialAccount) {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle(socialAccount+" Account")
                .setMessage("Do you want to deactivate the " + socialAccount.toLowerCase() + " account")
                .setCancelable(false)
                .setPositiveButton("Deactivate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if ("Facebook".equalsIgnoreCase(socialAccount))
                            onFacebookInActive();
                        else if ("Twitter".equalsIgnoreCase(socialAccount))
                            onTwitterInActive();
                        else if ("Instagram".equalsIgnoreCase(socialAccount))
                            onInstagramInActive();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        // 3. Get the AlertDialog from create()
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showInstagramDialog() {
        // Configures the dialog from string resources and a custom toolbar whose back and change
        // views get the dialog's listeners. When the dialog needs a token, it calls
        // requestAccessToken with the token URL and parameters, which forwards to
        // requestInstagramAccessToken.
        new org.syridor.dx2e_programmer.social.instagramapi.InstagramAuthDialog(getActivity())
                .setup(getString(R.string.client_id), getString(R.string.client_secret), getString(R.string.redirect_uri))
                .setupToolbar(new org.syridor.dx2e_programmer.social.instagramapi.InstagramAuthDialog.AuthToolbarCallback() {
                    @Override
                    public View onSetupToolbar(ViewGroup parent, View.OnClickListener backListener, View.OnClickListener changeListener) {
                        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_instagram_toolbar, parent, false);
                        view.findViewById(R.id.tv_back).setOnClickListener(backListener);
                        view.findViewById(R.id.tv_change).setOnClickListener(changeListener);
                        return view;
                    }
                })
                .setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_horizontal))
                .setInstagramRequest(new InstagramRequest() {

                    //Request access token and return
                    @Override
                    public void requestAccessToken(String tokenUrl, Map<String, String> params) {
                        Log.v(TAG, "tokenUrl " + tokenUrl);
                        requestInstagramAccessToken(tokenUrl, params);
                    }
                })
                .show();
    }

    /**
     * Form-encodes every parameter and posts it asynchronously with a new OkHttpClient. The
     * callbacks run off the main thread, so each UI update is posted through runOnUiThread;
     * getActivity must still be non-null when they arrive.
     */
    private void requestInstagramAccessToken(String tokenUrl, Map<String, String> params) {

        Set<Map.Entry<String, String>> entrySet = params.entrySet();

        FormBody.Builder formBody = new FormBody.Builder();
        for (Map.Entry<String, String> entry : entrySet) {
            formBody.add(entry.getKey(), entry.getValue());
        }

        Request request = new Request.Builder()
                .url(tokenUrl)
                .post(formBody.build())
                .build();

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                // On a network failure it logs the exception and shows a fixed toast. No Instagram
                // state changes.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("Instagram-Login", "登录失败", e);
                        Toast.makeText(getActivity(), "登录失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full. getAccessToken yields null for unparsable JSON or a
                // missing access_token, and onTokenAccess ignores null. The second fixed toast
                // below is shown in either case.
                final String json = response.body().string();
                Log.v(TAG, "token response received");

                if (json != null)
                    onTokenAccess(getAccessToken(json));
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Instagram-Login", "登录成功");
                        Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Pretty-prints JSON character by character: a newline and one more tab after each opening
     * bracket or brace, a newline and one fewer tab before each closing one, and a newline after
     * each comma. Example: {"a":1,"b":[2]} becomes "{", then tab "a":1, then tab "b":[, then two
     * tabs 2, then tab ], then }. Characters inside string values are treated the same way, so a
     * comma in a value also breaks the line.
     */
    public String formatJson(String json) {
        StringBuffer result = new StringBuffer();
        int level = 0;
        for (int i = 0; i < json.length(); i++) {
            String temp = json.charAt(i) + "";
            if (temp.equals("{") || temp.equals("[")) {
                result.append(json.charAt(i)).append('\n');
                level++;
                for (int j = 0; j < level; j++) {
                    result.append('\t');
                }
            } else if (temp.equals("}") || temp.equals("]")) {
                result.append('\n');
                level--;
                for (int j = 0; j < level; j++) {
                    result.append('\t');
                }
                result.append(json.charAt(i));
            } else if (temp.equals(",")) {
                result.append(json.charAt(i)).append('\n');
                for (int j = 0; j < level; j++) {
                    result.append('\t');
                }
            } else {
                result.append(json.charAt(i));
            }
        }
        return result.toString();
    }

    /**
     * Get access token.
     */
    private String getAccessToken(String json) {
        // Returns null when the text is not a JSON object or has no access_token key, because
        // getString throws JSONException in both cases.
        String accessToken = null;
        try {
            JSONObject json_obj = new JSONObject(json);
            accessToken = json_obj.getString("access_token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return accessToken;
    }

    /**
     * Registers this fragment as the callback, so the dialog reports back through onTokenAccess
     * or onError.
     */
    private void showInstagramAuthDialog() {
        // Shows the dialog through the activity's support fragment manager under a fixed tag.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        InstagramAuthDialog authDialog = InstagramAuthDialog.newInstance();
        authDialog.setInstagramAuthInterface(this);
        authDialog.show(fm, "InstagramAuthDialog");

    }

    /**
     * Needs client, which setUpTwitter creates in onCreateView; the result comes back through
     * onActivityResult.
     */
    public void configTwitter() {
        twitterCallback();
    }

    /**
     * Set only when the host activity implements the listener interface, and cleared in onDetach,
     * so it may be null.
     */
    private SocialConfigFragmentListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.v(TAG, "onAttach");
        if (context instanceof SocialConfigFragmentListener) {
            mListener = (SocialConfigFragmentListener) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v(TAG, "onActivityCreated");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface SocialConfigFragmentListener {
        void onTwitterClick();
    }

    /**
     * True only when a Facebook token exists and its granted permissions include the PERMISSION
     * name.
     */
    private boolean hasFacebookPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains(PERMISSION);
    }

    private boolean hasTwitterPublishPermission() {
        TwitterSession twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
        return twitterSession != null && twitterSession.getAuthToken().isExpired();
    }

    /**
     * Clears the active Twitter session held by the TwitterCore singleton.
     */
    private void logOutTwitter() {
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    private void logOutFacebook() {
        LoginManager.getInstance().logOut();
    }

    /**
     * May be called on an OkHttp background thread, so the Instagram column is activated through
     * runOnUiThread. The token is stored in preferences before the user-info request starts. A
     * null token changes nothing.
     */
    @Override
    public void onTokenAccess(final String accessToken) {
        if (accessToken != null) {
            Log.v("onTokenAccess", "accessToken received");
            QuickstartPreferences.setInstaAccessToken(getActivity(), accessToken);
            getUserInfo(accessToken);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onInstagramActive();
                }
            });

        }
    }

    /**
     * Any auth dialog error deactivates Instagram, which clears its column and stores false.
     */
    @Override
    public void onError() {
        onInstagramInActive();
    }

    /**
     * Fetches the Instagram profile asynchronously with Retrofit. The response is only logged, and
     * no fragment state changes on success or failure.
     */
    private void getUserInfo(String accessToken) {
        RestClient.getInstaRetrofitService().getUserInfo(accessToken).enqueue(new retrofit2.Callback<InstagramResponse>() {
            @Override
            public void onResponse(retrofit2.Call<InstagramResponse> call, retrofit2.Response<InstagramResponse> response) {
                if (response != null && response.body() != null)
                    Log.v("onResponse", "username " + response.body().getData().getFull_name());
            }

            @Override
            public void onFailure(retrofit2.Call<InstagramResponse> call, Throwable t) {
                Log.v("onFailure", "Throwable " + t.getMessage());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each client receives only its own listed request codes. callbackManager and client are
        // created in onCreateView, so they exist only after the view has been built.
        if (requestCode == 64206 || requestCode == 260814) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 140) {
            client.onActivityResult(requestCode, resultCode, data);
        }
        Log.v(TAG, "onActivityResult");
    }

    /**
     * An app counts as installed when the package manager returns a launch intent for its package.
     * Without one, a toast is shown and false is returned, and onClick then does nothing more for
     * that service.
     */
    private boolean checkInstagramApp() {
        PackageManager packageManager = getActivity().getPackageManager();
        Intent i = packageManager.getLaunchIntentForPackage("com.instagram.android");
        if (i == null) {
            Toast.makeText(getActivity(), "Instagram app is not installed", Toast.LENGTH_SHORT
            ).show();
            return false;
        }
        return true;
    }

    /**
     * Same installed-app check for the Twitter package. A false result stops onClick before
     * configTwitter runs.
     */
    private boolean checkInAppTwitter() {
        PackageManager packageManager = getActivity().getPackageManager();
        Intent i = packageManager.getLaunchIntentForPackage("com.twitter.android");
        if (i == null) {
            Toast.makeText(getActivity(), "Twitter app is not installed", Toast.LENGTH_SHORT
            ).show();
            return false;
        }
        return true;
    }

    /**
     * Same check for the Facebook package. A false result stops onClick before any Facebook login
     * starts.
     */
    private boolean checkFacebookApp() {
        PackageManager packageManager = getActivity().getPackageManager();
        Intent i = packageManager.getLaunchIntentForPackage("com.facebook.katana");
        if (i == null) {
            Toast.makeText(getActivity(), "Facebook app is not installed", Toast.LENGTH_SHORT
            ).show();
            return false;
        }
        return true;
    }


}
