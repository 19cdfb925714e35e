/*
 * Hosts the main screen: a pager whose positions 0 to 2 hold the Telemetry,
 * StatusTxParametersFragment and Settings fragments, beneath a toolbar of link, signal, ESC and
 * GPS indicators. It drives a Bluetooth LE transmitter link through the shared Dx2e_Programmer
 * globals. Link events arrive as broadcasts in mGattUpdateReceiver, which moves the session
 * through connect, service discovery, ID request, an optional firmware update, a settings read, a
 * data comparison and sync. It then hands off to per-tab polling or telemetry. The selected tab,
 * kept in tab_Selected, decides whether the link runs in telemetry or communication data mode, and
 * switchToTelemetryNotification and switchToNormalDataNotification flip between them. Lifecycle
 * methods hold a screen wake lock while resumed, gate setup on five runtime permissions, fetch a
 * location fix into preferences on each resume, and save the model and captured runs.
 */
package org.syridor.dx2e_programmer;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.twitter.sdk.android.core.Twitter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.syridor.dx2e_programmer.UI.CustomTabLayout;
import org.syridor.dx2e_programmer.UI.CustomViewPager;
import org.syridor.dx2e_programmer.capture_runs.RunsCache;
import org.syridor.dx2e_programmer.capture_runs.RunsModel;
import org.syridor.dx2e_programmer.comm_ble.BlueLayer;
import org.syridor.dx2e_programmer.comm_ble.CommReadWrite;
import org.syridor.dx2e_programmer.comm_ble.DataMode;
import org.syridor.dx2e_programmer.comm_ble.Dx2eActions;
import org.syridor.dx2e_programmer.comm_ble.communication_ble;
import org.syridor.dx2e_programmer.customodel.SyncData;
import org.syridor.dx2e_programmer.drivemodemodel.PresetsUtils;
import org.syridor.dx2e_programmer.dx2eutils.HomeTabs;
import org.syridor.dx2e_programmer.dx2eutils.Log;
import org.syridor.dx2e_programmer.dx2eutils.QuickstartPreferences;
import org.syridor.dx2e_programmer.dx2eutils.TextFonts;
import org.syridor.dx2e_programmer.dx2eutils.UpgradeHelper;
import org.syridor.dx2e_programmer.field_update_protocol.DeviceInfo;
import org.syridor.dx2e_programmer.fragments.AboutFragment;
import org.syridor.dx2e_programmer.fragments.DataSyncFragmentDialog;
import org.syridor.dx2e_programmer.fragments.ListDevicesFragmentDialog;
import org.syridor.dx2e_programmer.fragments.PresetFragment;
import org.syridor.dx2e_programmer.fragments.ProgressDialog;
import org.syridor.dx2e_programmer.fragments.StatusTxParametersFragment;
import org.syridor.dx2e_programmer.models.inMemoryModel.InMemoryModel;

public class MainActivity extends AppCompatActivity implements StatusTxParametersFragment.OnTxParametersListener,DataSyncFragmentDialog.DataSyncFragmentDialogListener,Settings.OnSettingsListener,ModelsListener,
        PresetFragment.OnPresetListener,Telemetry.OnFragmentInteractionListener,ListDevicesFragmentDialog.ListDevicesFragmentDialogListener,View.OnClickListener {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    private final String TAG = MainActivity.class.getSimpleName();
    /**
     * Delays onWriteSync by two seconds after a write completes; bound to the thread that
     * constructs the activity, which is the main thread.
     */
    Handler writeHandler=new Handler();
    /**
     * Static, so it outlives this activity. It is rebuilt on each resume once all permissions are
     * granted and stays null until then, which is why the firmware checks in the receiver test it
     * for null.
     */
    public static UpgradeHelper upgradeHelper;
    private ProgressDialog progressDialog;
    /**
     * Total packets of the update being sent, read when the progress dialog opens; while it is
     * zero, ACTION_UPDATE_PROGRESS skips the percentage so it never divides by zero.
     */
    private int upgradePacketCount;
    /**
     * Refers to at most one connecting dialog: every path that shows a new one first dismisses and
     * clears the old one, and setProgressBarActive only shows one when this is null.
     */
    private ConnectingDialog connectingDialog;
    /**
     * isDeviceConnectedWithSync becomes true when an ID request starts or a settings read has been
     * compared, and false on disconnect; with isWriteSync it gates each data-mode switch on tab
     * change. isRunsRecording mirrors runsRecording so a disconnect can stop a live recording.
     */
    private boolean isDeviceConnectedWithSync,isRunsRecording;
    private boolean isSocialCancel;
    /**
     * Last logging state reported by the settings fragment; handed back to settingsTab.logAction
     * whenever the settings tab is selected, and cleared on disconnect.
     */
    private boolean isStartLogs;
    /**
     * Holds whichever alert was built last, the crash prompt or the firmware prompt, so
     * OnBleDisconnected can dismiss it if still showing.
     */
    AlertDialog FMalertDialog;
    /**
     * True while the sync dialog is open; the delayed onWriteSync does not resume polling during
     * that time.
     */
    private boolean		isShowingSyncDialog;
    /**
     * False from the start of an ackless write until WRITE_COMPLETE arrives; while false, tab
     * changes neither switch the link mode nor start polling.
     */
    private boolean isWriteSync = true;
    private CustomTabLayout tabLayout;
    PagerAdapter adapter;
    /**
     * Position of the selected tab, static so other classes can read it; compared with HomeTabs
     * ordinals to choose telemetry or the matching polling. Starts at 0.
     */
    public static int tab_Selected=0;
    private StatusTxParametersFragment statusTab;
    private Settings settingsTab;
    private Telemetry telemetryTab;
    private ImageButton blestate;
    private ImageView signalStrength;
    private ImageView app_logo_imageview;
    private Button esc_indicator;
    private ImageView gps_indicator;
    TextView modelName,driverName,modelTypeTextView;
    CustomViewPager viewPager;
    /**
     * Version reported by the device on ACTION_DEVICE_CONNECTED; compared with the upgrade file's
     * version and shown in the firmware prompt.
     */
    double firmwareVersion;
    /**
     * While true, a completed write does not schedule the on-write resync; onRestart clears it.
     */
    public static boolean           isServoView;
    private PowerManager mPowerManager;
    /**
     * Bright screen wake lock created with ACQUIRE_CAUSES_WAKEUP; taken on create and resume,
     * released on pause.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Keeps the runtime permission dialog to a single request per activity instance, even though
     * the check runs on every resume.
     */
    private boolean permissionsRequested;
    /**
     * Request code for the location settings resolution dialog started from checkLocation; its
     * result is forwarded to the fragments by onActivityResult.
     */
    private final int REQUEST_CHECK_SETTINGS=150;
    LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * True while the link is in telemetry notification mode; each switch method sets it, and a
     * disconnect clears it.
     */
    public static boolean isTelemetrySwitch;
    /**
     * Static six-entry alarm arrays shared across the app; both start at zero.
     */
    public static int[] telemetry_Tap_Alarm=new int[6],is_High_Alarm=new int[6];
    /**
     * Six entries, each starting at 1.
     */
    public static int[]firstTime_Alarm=new int[]{1,1,1,1,1,1};
    /**
     * requestWindowFeature must come before setContentView, so the fullscreen, title-less window
     * is set first. Then the tabs are built, the receiver registered, the wake lock taken and
     * device mode reset to VALID_APP. If the logger recorded a crash, a non-cancelable dialog
     * offers to share or delete the crash log.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        initTabs();
        // Registered here and unregistered in onDestroy, so broadcasts are still handled while the
        // activity is stopped. Only senders holding the app's own signature permission reach it.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), getPackageName() + ".permission.APP_BROADCAST", null);
        mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        turnOnScreen();
        // Each new activity starts from VALID_APP; install moves it to BOOTLOADER during an
        // update, and the BT1000 telemetry switch sets VALID_APP again.
        Dx2e_Programmer.getDeviceInfo().DeviceMode = DeviceInfo.DEVICEMODE.VALID_APP;
        initTwitter();

        if(Log.crashDetected)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Crash Detected");
            builder.setMessage("A crash was detected.  Do you want to save the log or discard it?")
                    .setCancelable(false)
                    .setPositiveButton("Save",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    File crashLog = Log.getCrashLogFile();
                                    // The crash log is exposed through the FileProvider authority,
                                    // and FLAG_GRANT_READ_URI_PERMISSION lets the app picked in
                                    // the chooser read that URI.
                                    Uri attachmentUri = FileProvider.getUriForFile(Dx2e_Programmer.mContext, "org.syridor.dx2e_programmer.provider", crashLog);
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                    startActivity(Intent.createChooser(intent, "Save the Dashboard log file"));
                                }
                            })
                    .setNegativeButton("Discard",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Log.deleteCrashLog();
                                }
                            });
            FMalertDialog = builder.create();
            FMalertDialog.setOnDismissListener(null);
            FMalertDialog.setCanceledOnTouchOutside(false);
            FMalertDialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v(TAG, "onStart");
    }

    /**
     * Runs on every return to the foreground. The wake lock is taken again, and the permission
     * check, upgrade file reads, model load and location request all repeat each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");
        turnOnScreen();
        setPermission();
    }                           

    /**
     * Persists the dashboard's captured runs through RunsCache on every pause; does nothing if the
     * telemetry fragment was never created or returns no runs.
     */
    private void	saveRuns() {
        Log.v(TAG, "saveRuns");
        if(telemetryTab != null) {
            List<RunsModel> runsModel = telemetryTab.getRunsModel();
            if (runsModel != null) {
                RunsCache runsCache = new RunsCache();
                runsCache.saveCaptureRuns(runsModel);
            }
        }
    }

    /**
     * Creates the wake lock on the first call only and acquires it only when it is not held. Calls
     * from both onCreate and onResume therefore leave a single hold, which onPause releases.
     */
    public void turnOnScreen() {
        // turn on screen
        if (mWakeLock == null) {
            Log.v("ProximityActivity", "ON!");
            mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "dashboard:tag");
        }
        if (mWakeLock != null && !mWakeLock.isHeld())
            mWakeLock.acquire();


    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(TAG, "onPause");
        // Forgetting the last drawn level makes the next OnGetSignal redraw the icon, even when
        // the level has not changed.
        pre_Signal_Strength=0;
        // Taken again by turnOnScreen in onResume.
        if (mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.release();
        saveRuns();
    }

    /**
     * While the link is up, the transmitter is taken out of telemetry mode before the model is
     * saved, so a stopped activity leaves the link in normal data mode.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(Dx2e_Programmer.bleLayer.isConnected())
        switchToNormalDataNotification();
        saveModel();
        Log.deleteSentinelFile();
        Log.v(TAG, "onStop");
    }

    /**
     * Coming back in landscape with the first tab selected clears pending comm callbacks and
     * re-enters telemetry mode right away; the servo view flag is always cleared.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        Log.v(TAG, "onRestart");
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            Log.v(TAG, "ORIENTATION_LANDSCAPE");
            if(tab_Selected == 0 && Dx2e_Programmer.commHandler !=null)
            {
                Dx2e_Programmer.commHandler.removeAllCallbacks();
                switchToTelemetryNotification();
            }
        }
        isServoView  = false;
    }

    /**
     * Tears down in order: the receiver is unregistered, telemetry is switched off, the link is
     * disconnected and both handlers marked inactive, ESC state is cleared, the model is saved and
     * location updates stop. Unregistering first means broadcasts caused by the disconnect no
     * longer reach this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy");
        if(mGattUpdateReceiver !=null)
            unregisterReceiver(mGattUpdateReceiver);
        switchToNormalDataNotification();
        if(Dx2e_Programmer.commHandler != null) {
            Dx2e_Programmer.bleLayer.disconnect();
            Dx2e_Programmer.commHandler.linkActive=false;
        }
        if(Dx2e_Programmer.telemetryHandler != null)
            Dx2e_Programmer.telemetryHandler.linkActive=false;
        if(telemetryTab != null)
        telemetryTab.setESCOnDisconnect(false);
        saveModel();
        stopLocationUpdates();
    }

    private void initTwitter(){
        Twitter.initialize(this);
    }

    /**
     * Opens the firmware progress dialog for the current device. It refuses when the device is
     * unknown or a progress dialog already exists, hides the connecting indicator, and reads the
     * packet count that progress updates divide by. If the state is already saved, show throws
     * IllegalStateException and the dialog is not shown.
     */
    private void showProgressDialog() {
        DeviceInfo.DEVICES deviceID = Dx2e_Programmer.getDeviceInfo().getDeviceCode();
        Log.v(TAG, "Device ID is " + deviceID);
        if(deviceID != DeviceInfo.DEVICES.UNKNOWN) {
            if(progressDialog != null)
            {
                Log.e(TAG, "There\'s already a  progress dialog, can\'t create a new one.");
                return;
            }
            setProgressBarInActive();
            String versionString = upgradeHelper.getUpgradeVersionText(deviceID);
            upgradePacketCount = upgradeHelper.getPacketCount(deviceID);
            FragmentManager fragmentManager = getSupportFragmentManager();
            progressDialog = ProgressDialog.newInstance("Updating", "Firmware Version " + versionString);
            try{
                progressDialog.show(fragmentManager, "ProgressDialog");
            }
            catch(IllegalStateException e) {
                //Could not add the dialog.
            }
        } else {
            Log.e(TAG, "Unknown device ID, can't show progress dialog");
        }
    }

    /**
     * An update starts only when the upgrade file for the device checks valid. Device mode and
     * comm state both become BOOTLOADER before the progress dialog opens; otherwise a toast asks
     * for a valid file and nothing changes.
     */
    private void install() {
        DeviceInfo.DEVICES deviceID = Dx2e_Programmer.getDeviceInfo().getDeviceCode();
        if(upgradeHelper.fileIsValid(deviceID))
        {
            Dx2e_Programmer.getDeviceInfo().DeviceMode = DeviceInfo.DEVICEMODE.BOOTLOADER;
            Dx2e_Programmer.commHandler.setComState(communication_ble.COM_STATE.BOOTLOADER);
            showProgressDialog();
        }
        else
        {
            Toast.makeText(this, "Please select valid Sax file !!", Toast.LENGTH_LONG).show();

        }
    }


    /**
     * Must run after initTabs has looked up app_logo_imageview and esc_indicator, since their
     * click listeners are set here; onClick only acts on the Bluetooth button.
     */
    private void getToolItems() {
        signalStrength=findViewById(R.id.telemetrystate);
        blestate=findViewById(R.id.blestate);
        blestate.setOnClickListener(this);
        app_logo_imageview.setOnClickListener(this);
        esc_indicator.setOnClickListener(this);
    }

    /**
     * Walks the tab layout's view tree: its first child is the strip of tab views, and every
     * TextView found directly inside a tab gets the font. It runs after the tab texts are set in
     * initTabs.
     */
    private void	changeTabsFont() {

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ChoplinMedium.otf");

        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(font, Typeface.NORMAL);
                }
            }
        }
    }

    /**
     * Adds one tab per HomeTabs value, builds the pager adapter with that count, and links pager
     * and tabs both ways. Each tab is labelled by its enum ordinal, then the font and toolbar
     * listeners are applied.
     */
    private void	initTabs() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        Log.d(TAG, "onCreate: toolbar.getHeight " + toolbar.getLayoutParams().height);
        setSupportActionBar(toolbar);
        app_logo_imageview=toolbar.findViewById(R.id.app_logo_imageview);
        esc_indicator=toolbar.findViewById(R.id.esc_indicator);
        gps_indicator=toolbar.findViewById(R.id.gps_indicator);
        modelTypeTextView=toolbar.findViewById(R.id.modelTypeTextView);
        modelName=toolbar.findViewById(R.id.txtmodelname);
        driverName=toolbar.findViewById(R.id.txtdrivername);
        TextFonts.applyChoplinExtraLight(this,driverName);
        TextFonts.applyHelveticaNeueLTStd45Light(this, modelName);
        TextFonts.applyHelveticaNeueLTStd45Light(this, modelTypeTextView);
        tabLayout = findViewById(R.id.tab_layout);
        for (int i=0;i<HomeTabs.values().length;i++) {
            tabLayout.addTab(tabLayout.newTab());
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = findViewById(R.id.pager);
        adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        TabLayout.TabLayoutOnPageChangeListener onPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        viewPager.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        for (HomeTabs tabs : HomeTabs.values()) {
            TabLayout.Tab tab = tabLayout.getTabAt(tabs.ordinal());
            if (tab != null)
                tab.setText(tabs.value());
        }
       // Each selection records the position and, when a comm handler exists, makes the link mode
       // follow the tab. Example: connected, synced, no write pending and flash saved, moving to
       // the dashboard clears callbacks, waits 150 ms and enables telemetry. Moving away disables
       // telemetry, resets the dashboard and starts the tab's polling. dataMode changes even when
       // those link conditions fail; only the link switch is skipped.
       tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager)
       {
           @Override
           public void onTabSelected(TabLayout.Tab tab) {
               super.onTabSelected(tab);
               tab_Selected=tab.getPosition();
               Log.d(TAG, "Tab selected "+tab.getPosition());
               if(Dx2e_Programmer.commHandler != null) {
                   if (tab.getPosition() == HomeTabs.DASHBOARD.ordinal()) {
                       setEscIndicatorOn();
                       if (telemetryTab != null) {
                           telemetryTab.setIsDashboard(true);
                       }
                       if (Dx2e_Programmer.getInstance().dataMode != DataMode.TELEMETRY) {
                           Dx2e_Programmer.getInstance().dataMode = DataMode.TELEMETRY;
                           // The negated test is true exactly when the link is connected, synced,
                           // has no write pending and has flash saved, the same four conditions
                           // used in the other branch.
                           if (!(BlueLayer.mConnectionState != BluetoothProfile.STATE_CONNECTED || !isDeviceConnectedWithSync || !isWriteSync || !Dx2e_Programmer.commHandler.isSaveFlashComplete)) {
                               Dx2e_Programmer.commHandler.removeAllCallbacks();
                               sleep();
                               Log.d(TAG, "Tab selected switchToTelemetryNotification");
                               switchToTelemetryNotification();
                           }
                       }
                   } else {
                       setEscIndicatorOff();
                       if (telemetryTab != null)
                           telemetryTab.setIsDashboard(false);

                       if (Dx2e_Programmer.getInstance().dataMode != DataMode.COMMUNICATION) {
                           Dx2e_Programmer.getInstance().dataMode = DataMode.COMMUNICATION;
                           if (BlueLayer.mConnectionState == BluetoothProfile.STATE_CONNECTED && isDeviceConnectedWithSync && isWriteSync && Dx2e_Programmer.commHandler.isSaveFlashComplete) {
                               Log.d(TAG, "Tab selected switchToNormalDataNotification");
                               switchToNormalDataNotification();
                               resetTelemetry();
                           }
                       }
                       // Polling restarts on every non-dashboard selection that meets the link
                       // conditions, even when the mode was already COMMUNICATION.
                       if (BlueLayer.mConnectionState == BluetoothProfile.STATE_CONNECTED && isDeviceConnectedWithSync && isWriteSync && Dx2e_Programmer.commHandler.isSaveFlashComplete)
                           startCallbacks();
                   }
               }
               // Re-applies the stored logging state each time the settings tab is chosen, whether
               // or not a handler exists.
               if(tab.getPosition() == HomeTabs.SETTINGS.ordinal() && settingsTab != null)
                   settingsTab.logAction(isStartLogs);
           }
       });
        changeTabsFont();
        getToolItems();
    }

    /**
     * Keeps the user on the current page while runs are recorded. Paging is disabled and every tab
     * is made unclickable; a tap on the strip shows the recording error dialog from the telemetry
     * fragment.
     */
    private void ceaseDashboard() {
        viewPager.setPagingEnabled(false);
        LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
        tabStrip.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(telemetryTab != null)
                    telemetryTab.showRunRecordingErrorDialog("Screen switch not allowed",
                            "Run capturing is recording, So user can not leave the Dashboard");
            }});
        for(int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setClickable(false);
        }
    }
    /**
     * Enables paging and tab clicks again once recording ends.
     */
    private void openDashboard() {
        viewPager.setPagingEnabled(true);
        LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
        tabStrip.setEnabled(true);
        for(int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setClickable(true);
        }
    }

    /**
     * Called by the telemetry fragment when recording starts or stops; the flag is read on
     * disconnect to stop a live recording.
     */
    @Override
    public void runsRecording(boolean isRecording) {
        isRunsRecording = isRecording;
        if(isRecording)
        {
            ceaseDashboard();
        }
        else
        {
            openDashboard();
        }
    }

    /**
     * Creates the page fragments and stores each in the activity's fields, so those fields refer
     * to the latest instance. Because getItemPosition returns POSITION_NONE, every
     * notifyDataSetChanged makes FragmentStatePagerAdapter recreate the pages. That reruns getItem
     * and replaces the fields.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {

        int mNumOfTabs;

        public PagerAdapter(FragmentManager fm, int numOfTabs) {
            super(fm);
            this.mNumOfTabs = numOfTabs;

        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    // The new telemetry fragment is registered with the telemetry handler when one
                    // exists, so incoming telemetry reaches the current instance.
                    telemetryTab = Telemetry.newInstance("", "");
                    if(Dx2e_Programmer.telemetryHandler != null)
                     Dx2e_Programmer.telemetryHandler.setTelemetryHandler(telemetryTab);
                    return telemetryTab;
                case 1:
                    statusTab = StatusTxParametersFragment.newInstance();
                    return statusTab;
                case 2:
                    settingsTab = Settings.newInstance();
                    return settingsTab;

            }
            // Positions other than 0, 1 and 2 get no fragment.
            return null;
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
    /**
     * Clears pending comm callbacks and starts the polling for the selected tab:
     * startGetThrStrRevRunnable for the status tab, startResyncData for the settings tab. Other
     * tabs start nothing.
     */
    private void startCallbacks() {
        if(Dx2e_Programmer.commHandler != null) {
            Dx2e_Programmer.commHandler.removeAllCallbacks();
            if (tab_Selected == HomeTabs.STATUS.ordinal()) {
                Dx2e_Programmer.commHandler.startGetThrStrRevRunnable();
            } else if (tab_Selected == HomeTabs.SETTINGS.ordinal()) {
                Dx2e_Programmer.commHandler.startResyncData();
            }
        }

    }

    /**
     * Opens the device list only when a Bluetooth adapter exists and is on. Otherwise any
     * connecting dialog is replaced by a message with an OK button and no spinner.
     */
    private void showDeviceDialog() {
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            ListDevicesFragmentDialog listDevicesFragmentDialog = ListDevicesFragmentDialog.newInstance();
            listDevicesFragmentDialog.show(fragmentManager, "ListDevicesFragmentDialog");
        }
        else {
            if(connectingDialog != null) {
                connectingDialog.dismiss();
                connectingDialog = null;
            }
            displayConnectingDialog("Enable Bluetooth to access this feature", true, false);

        }
    }

    /**
     * While the link reports connected, back is swallowed with a toast; otherwise the activity
     * goes back and the model is saved.
     */
    @Override
    public void onBackPressed() {
        if(Dx2e_Programmer.bleLayer.isConnected())
            Toast.makeText(this, "Firmware is updating", Toast.LENGTH_SHORT).show();
        else {
            super.onBackPressed();
            saveModel();
        }
    }

    /**
     * Added with commitAllowingStateLoss so it also goes through after state is saved, under the
     * tag that OnBleDisconnected looks up to dismiss it.
     */
    private void showSyncDialog(boolean isChannelDiff, boolean isDriveModeDiff){
        FragmentManager fragmentManager = getSupportFragmentManager();
        DataSyncFragmentDialog dataSyncSettingsFragmentDialog = DataSyncFragmentDialog.newInstance(isChannelDiff, isDriveModeDiff);
        try
        {
            fragmentManager.beginTransaction().add(dataSyncSettingsFragmentDialog, "DataSyncFragmentDialog").commitAllowingStateLoss();
        }
        catch(IllegalStateException e) {
            //Could not add the dialog.
        }
    }

    /**
     * Setup runs only when all five permissions are held: it loads the upgrade files for three
     * device kinds, loads the model, checks location settings and asks for a location fix.
     * createLocationRequest and locationUpdate must both have run before startLocationUpdates uses
     * the request and the callback.
     */
    private void setPermission(){
        Log.v(TAG, "setPermission");
        if (checkAndRequestPermissions()) {
            Log.v(TAG, "hasPermission");
            upgradeHelper = new UpgradeHelper();
            upgradeHelper.readSax(this, DeviceInfo.DEVICES.DX2E);
            upgradeHelper.readSax(this, DeviceInfo.DEVICES.DX3);
            upgradeHelper.readSax(this, DeviceInfo.DEVICES.BT2000_4_PIN);
            initModel();
            checkLocationEnabled();
            locationUpdate();
            createLocationRequest();
            startLocationUpdates();
        }
    }

    private void checkLocationEnabled(){
        checkLocation();
    }

    /**
     * Loads the cached model, pushes it into the status fragment if that exists, and shows its
     * names in the toolbar; does nothing without the app instance or its model cache.
     */
    private void initModel() {
        Dx2e_Programmer settings = Dx2e_Programmer.getInstance();
        if(settings != null){
            if(settings.modelCache != null) {
                Log.v(TAG,"initModel");
                settings.modelCache.load();
                if(statusTab!=null) {
                    statusTab.setTxParameters();
                    statusTab.updateViews();
                }
                setModel();
            }
        }
    }

    /**
     * Shows the driver and model names of the in-memory model; leaves the labels unchanged when
     * there is no model.
     */
    private void setModel(){
        InMemoryModel modelManager = Dx2e_Programmer.getModel();
        if (modelManager != null){
            driverName.setText(modelManager.driverName);
            modelName.setText(modelManager.modelName);
        }
    }

    /**
     * A gauge tap takes the link out of telemetry mode and silences the dashboard alarm.
     */
    @Override
    public void OnGaugeClick()
    {
        switchToNormalDataNotification();
        if(telemetryTab != null)
        telemetryTab.silentAlarm();
    }

    /**
     * Collects the permissions not yet granted, in the order read storage, write storage, fine
     * location, coarse location, camera. Returns true only when that list is empty.
     */
    private boolean checkAndRequestPermissions() {
        int readStorage = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int storage = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cLocation = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        int location = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if(readStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (storage != PackageManager.PERMISSION_GRANTED)
        {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (location != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (cLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if(camera != PackageManager.PERMISSION_GRANTED){
            listPermissionsNeeded.add((Manifest.permission.CAMERA));
        }

        if (!listPermissionsNeeded.isEmpty()) {
            // Returns false while the system dialog is up. setPermission runs from onResume, so
            // the check repeats when the activity resumes after the dialog, but the dialog is
            // asked for once per activity. The setup in setPermission runs only once all five
            // permissions are granted.
            if (!permissionsRequested) {
                permissionsRequested = true;
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
            return false;
        }
        return true;
    }

    /**
     * Only the Bluetooth state button acts, opening the device list when the BLE layer exists.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.blestate:
                if(Dx2e_Programmer.bleLayer != null)
                    showDeviceDialog();
                break;

        }
    }

    /**
     * Always replaces the connectingDialog field, so callers dismiss any old dialog first. A show
     * after state save throws IllegalStateException, which is logged while the field still refers
     * to the unshown dialog.
     */
    private void displayConnectingDialog(String message, boolean showOk, boolean showSpinner)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        connectingDialog = ConnectingDialog.newInstance(message, showOk, showSpinner);
        try
        {
            connectingDialog.show(fragmentManager, "ConnectingDialogTest");
        }
        catch(IllegalStateException e)
        {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Shows the spinner only when no connecting dialog exists, so calls from connect, discovery
     * and ID request produce one dialog.
     */
    private void setProgressBarActive()
    {
        if(connectingDialog ==  null) {
            Log.v(TAG, "Showing the progress indicator");
            displayConnectingDialog("Connecting...", false, true);
        }
    }

    private void setProgressBarInActive()
    {
        // Keeps the indicator up during an update started by OnOadDetection. commHandler must be
        // non-null whenever a connecting dialog exists. A message stays up until the user taps it.
        if(connectingDialog != null && !Dx2e_Programmer.commHandler.isBT2000update) {
            Log.v(TAG, "Hiding the progress indicator");
            if (!connectingDialog.isMessage()) {
                connectingDialog.dismiss();
            }
            connectingDialog = null;
        }
    }


    /**
     * Handles the sync dialog's choice. With the channel option chosen, callbacks are cleared, 150
     * ms pass, and the differing data is written with isWriteSync false until WRITE_COMPLETE.
     * Otherwise SyncData.syncData runs, the tab's polling or telemetry resumes and the pages are
     * rebuilt.
     */
    @Override
    public void OnSelect(boolean isChannelSelected,boolean isChannelDataDiff, boolean isDriveModeDataDiff) {
        if(isChannelSelected) {
            isShowingSyncDialog = false;
            if(Dx2e_Programmer.commHandler != null){
                Dx2e_Programmer.commHandler.removeAllCallbacks();
                sleep();
                isWriteSync=false;
                writeAcklessData(isChannelDataDiff, isDriveModeDataDiff);
            }
        }
        else
        {
            isShowingSyncDialog = false;
            new SyncData().syncData();
            dataModeOnSync();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Posted by OnCancel to resume the tab's data mode after the dialog closes.
     */
    private Runnable cancelRunnable = new Runnable() {
        @Override
        public void run() {
            dataModeOnSync();
        }
    };

    /**
     * Cancelling resumes the tab's data mode after 1.2 seconds, but only when a comm handler
     * exists.
     */
    @Override
    public void OnCancel() {
        isShowingSyncDialog=false;
        if(Dx2e_Programmer.commHandler != null)
        mHandler.postDelayed(cancelRunnable, 1200);
    }

    @Override
    public void OnSetModelType() {
        setModel();
    }

    /**
     * Shows the writing indicator if none is up and clears callbacks. Channel packets are written
     * through doAcklessWrite when channel data differs. The drive mode preset for the live model
     * type is loaded when drive mode data differs and a model exists. WRITE_COMPLETE later hides
     * the indicator.
     */
    private void writeAcklessData(boolean isChannelDataDiff, boolean isDriveModeDataDiff) {
        Log.v(TAG, "isChannelDataDiff " + isChannelDataDiff + " isDriveModeDataDiff " + isDriveModeDataDiff);
        CommReadWrite commReadWrite=new CommReadWrite();
        if(connectingDialog ==  null) {
            Log.v(TAG, "Showing the progress indicator");
            displayConnectingDialog("Writing to transmitter...", false, true);
        }
        Dx2e_Programmer.commHandler.removeAllCallbacks();
        InMemoryModel model = Dx2e_Programmer.getModel();
        if (isChannelDataDiff)
            Dx2e_Programmer.commHandler.doAcklessWrite(commReadWrite.writeSyncAcklessPackets());
        if(isDriveModeDataDiff && model != null)
        {
            PresetsUtils presets = new PresetsUtils();
            presets.loadDriveModel(this, getTXModelType(), model);
        }

    }

    private String getTXModelType() {
        return QuickstartPreferences.getLiveModelType(this);
    }

    /**
     * The request counts as granted when any of the first three results is granted. Results follow
     * the request list, which holds only the permissions that were missing: if only the camera was
     * missing, grantResults[0] is the camera's. When granted, the cached model is loaded again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isGranted = false;
        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {
            if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                    || (grantResults.length > 2 && grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                isGranted = true;
            } else {
                Toast.makeText(this, "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
            }
        }
        if (isGranted && Dx2e_Programmer.getInstance().modelCache != null) {
            Dx2e_Programmer.getInstance().modelCache.load();
            Log.v(TAG, "Loading model after permissions request");
        }
    }

    /**
     * Starts a BLE connection to the device picked in the list; the outcome arrives later as a
     * broadcast.
     */
    @Override
    public void OnGetDevices(BluetoothDevice device) {
        if(Dx2e_Programmer.bleLayer != null)
        Dx2e_Programmer.bleLayer.connectToDevice(device);
    }

    // Receiver
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver()
    {
        // Runs on the main thread for each action listed in makeGattUpdateIntentFilter and routes
        // it to its handler; a null action or one not in the switch is ignored.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if (action == null)
            {
                return;
            }

            switch(action)
            {
                case Dx2eActions.ACTION_GATT_CONNECTED:
                    Log.v(TAG, "ACTION_GATT_CONNECTED");
                    OnBleConnected();
                    break;
                case Dx2eActions.ACTION_GATT_DISCONNECTED:
                    Log.v(TAG, "ACTION_GATT_DISCONNECTED");
                    OnBleDisconnected();
                    break;
                case Dx2eActions.ACTION_GATT_SERVICES_DISCOVERED:
                    Log.v(TAG, "ACTION_GATT_SERVICES_DISCOVERED");
                    OnServicesDiscovered();
                    break;
                // Swaps the connecting dialog for the firmware progress dialog when the update
                // begins sending.
                case Dx2eActions.ACTION_SHOW_PROGRESS:
                    Log.v(TAG, "ACTION_SHOW_PROGRESS");
                    if(connectingDialog != null) {
                        connectingDialog.dismiss();
                        connectingDialog = null;
                    }
                    showProgressDialog();
                    break;
                case Dx2eActions.ACTION_UPDATE_PROGRESS:
                    Log.v(TAG, "ACTION_UPDATE_PROGRESS");
                    // Percentage uses integer division. Example: packet index 37 of 150 gives 3700
                    // / 150 = 24.
                    if(progressDialog != null && upgradePacketCount != 0)
                        progressDialog.setProgress(((communication_ble.saxPacketIndex*100)/upgradePacketCount));
                    else
                        Log.e(TAG, "Progress dialog is uninitialized");
                    break;
                case Dx2eActions.ACTION_DEVICE_CONNECTED:
                    Log.v(TAG, "ACTION_DEVICE_CONNECTED");
                    DeviceInfo devInfo = Dx2e_Programmer.getDeviceInfo();
                    firmwareVersion = devInfo.getFirmwareVersion();
                    // The checks run in this order. An unknown device, a lost link or an invalid
                    // Sax file only logs. Firmware older than the upgrade file's version offers
                    // the update. Otherwise, also before the upgrade files are read, the normal
                    // settings read starts. Example: firmware 1.2
                    // with upgrade 1.5 offers the update; 1.5 with 1.5 reads settings.
                    DeviceInfo.DEVICES deviceCode = devInfo.getDeviceCode();
                    if(deviceCode == DeviceInfo.DEVICES.UNKNOWN){
                        Log.e("MainActivity", "Device type is unknown");
                    }
                    else if(Dx2e_Programmer.bleLayer.isConnected() == false)
                        Log.e("MainActivity", "comm system is null");
                    else if(upgradeHelper != null && upgradeHelper.fileIsValid(deviceCode) == false)
                        Log.e("MainActivity", "SAX file isn't valid.");
                    else if(upgradeHelper != null && firmwareVersion < upgradeHelper.getUpgradeVersion(deviceCode))
                    {
                        // Keeps the link alive and prepares the update packets while the user
                        // decides in the firmware prompt.
                        Dx2e_Programmer.commHandler.startKeepAlive();
                        Dx2e_Programmer.commHandler.prepareSaxPackets(upgradeHelper.getPackets(deviceCode));
                        showFirmwareDialog();
                    } else
                    {
                        Log.v("MainActivity", "" + firmwareVersion);
                        initialReadSyncData();
                    }
                    break;
                case Dx2eActions.ACTION_CONNECTION_FAILED:
                    Log.v(TAG, "ACTION_CONNECTION_FAILED");
                    if(connectingDialog != null) {
                        connectingDialog.dismiss();
                        connectingDialog = null;
                    }
                    displayConnectingDialog("Could not connect.\r\nPlease try again.", true, false);
                    break;
                case Dx2eActions.ACTION_BT2000_OAD_DETECTED:
                    Log.v(TAG, "ACTION_BT2000_OAD_DETECTED");
                    OnOadDetection();
                    break;
                // Both failures share one handling: dialogs close, the comm handler is reset, and
                // a retry message with OK is shown.
                case Dx2eActions.ACTION_RESEND_FAIL:
                case Dx2eActions.ACTION_BAD_PACKET:
                    if(connectingDialog != null) {
                        connectingDialog.dismiss();
                        connectingDialog = null;
                    }
                    Dx2e_Programmer.commHandler.removeAllCallbacks();
                    Dx2e_Programmer.commHandler.reset();
                    displayConnectingDialog("The connection has failed.\r\nPlease try again.", true, false);
                    break;
                // A corrupt update file also closes the progress dialog before the comm handler is
                // reset.
                case Dx2eActions.ACTION_SAX_CORRUPT:
                    if(connectingDialog != null) {
                        connectingDialog.dismiss();
                        connectingDialog = null;
                    }
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    Dx2e_Programmer.commHandler.removeAllCallbacks();
                    Dx2e_Programmer.commHandler.reset();
                    displayConnectingDialog("The update file is corrupt.\r\nPlease report this.", true, false);
                    break;
                // Reconnecting shows a spinner with no OK button, so the user waits for the next
                // link event.
                case Dx2eActions.ACTION_STARTING_OAD:
                    Log.v(TAG, "ACTION_STARTING_OAD");
                    if(connectingDialog != null) {
                        connectingDialog.dismiss();
                        connectingDialog = null;
                    }
                    displayConnectingDialog("Reconnecting.  Please wait.\r\n\r\nThis may take several minutes.", false, true);
                    break;
                // A keep-alive reply sets the link icon to connected and refreshes the status
                // page's values when that tab is selected.
                case Dx2eActions.ACTION_KEEP_ALIVE_RESPONSE:
                    Log.v(TAG, "ACTION_KEEP_ALIVE_RESPONSE");
                    blestate.setImageResource(R.mipmap.bluetooth_icon_3);
                    if (tabLayout != null && statusTab != null) {
                        if (tabLayout.getSelectedTabPosition() == HomeTabs.STATUS.ordinal()) {
                            statusTab.updateRev();
                        }
                    }
                    break;
                // Pages are rebuilt only when the settings tab is on screen.
                case Dx2eActions.ACTION_REFRESH_COMPLETE:
                    Log.v(TAG, "ACTION_REFRESH_COMPLETE");
                    if(tabLayout.getSelectedTabPosition() == HomeTabs.SETTINGS.ordinal()) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // The write has finished, so tab changes may switch modes again. Unless servo view
                // is active, onWriteSync resumes the tab's data mode after 2000 ms.
                case Dx2eActions.WRITE_COMPLETE:
                    Log.v(TAG, "WRITE_COMPLETE");
                    isWriteSync = true;
                    setProgressBarInActive();
                    if (Dx2e_Programmer.commHandler != null && !isServoView) {
                        writeHandler.postDelayed(onWriteSync, 2000);
                    } else
                    {
                        Log.e(TAG, "Can't do on-write sync - " + (Dx2e_Programmer.commHandler == null) + " - " + isServoView);
                    }
                    break;
                case Dx2eActions.ACTION_GPS_LOCKED:
                    Log.v(TAG, "ACTION_GPS_LOCKED");
                    isGPSOn(true);
                    break;
                case Dx2eActions.ACTION_GPS_NOT_LOCKED:
                    Log.v(TAG, "ACTION_GPS_NOT_LOCKED");
                    isGPSOn(false);
                    break;
                case Dx2eActions.ACTION_UPLOAD_COMPLETE:
                    Log.v(TAG, "ACTION_UPLOAD_COMPLETE");
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    Toast.makeText(MainActivity.this, "Firmware installed Successfully", Toast.LENGTH_LONG).show();
                    break;
                case Dx2eActions.ACTION_UPLOAD_ERROR:
                    Log.v(TAG, "ACTION_UPLOAD_ERROR");
                    Toast.makeText(MainActivity.this, "Upload Error", Toast.LENGTH_LONG).show();
                    break;
                // Order matters: the indicator closes, then the comparison result is stored in the
                // field that OnChannelDifference reads and clears, and only then is the AVC check
                // started.
                case Dx2eActions.ACTION_READ_COMPLETE:
                    Log.v(TAG, "ACTION_READ_COMPLETE");
                    setProgressBarInActive();
                    isChannelDataDiff = isChannelDataDiff();
                    OnChannelDifference();
                    Dx2e_Programmer.commHandler.checkAvcCondition();
                    break;
                // A detected preset clears the model type and resets the stored presets; a clear
                // only empties the model type.
                case Dx2eActions.ACTION_PRESET_VALUE_DETECTED:
                    Log.v(TAG, "ACTION_PRESET_VALUE_DETECTED");
                    InMemoryModel mm = Dx2e_Programmer.getModel();
                    if(mm != null)
                        mm.modelType = "";
                    new PresetsUtils().resetPresets(Dx2e_Programmer.mContext);
                    break;
                case Dx2eActions.ACTION_PRESET_VALUES_CLEAR:
                    Log.v(TAG, "ACTION_PRESET_VALUES_CLEAR");
                    mm = Dx2e_Programmer.getModel();
                    if(mm != null)
                        mm.modelType = "";
                    break;
            }

        }
    };

    /**
     * Differences found by the latest settings read; OnChannelDifference uses both and clears them
     * for the next read.
     */
    boolean isDriveModeDataDiff = false, isChannelDataDiff = false;

    /**
     * Last signal level drawn, 0 meaning none yet; OnGetSignal redraws only when the level
     * changes.
     */
    private int	pre_Signal_Strength=0;
    /**
     * Clamps zero or negative levels to 1 and draws the matching icon on the UI thread for levels
     * 1 to 6; a level above 6, or equal to the last drawn, leaves the icon as is. Example: -2
     * becomes 1 and draws signal_icon_1 unless level 1 is already shown; 4 followed by 4 draws
     * once.
     */
    @Override
    public void OnGetSignal(int signal_Strength) {
        Log.v("MainActivity ", "signal_Strength " + signal_Strength);
        if (signal_Strength <= 0)
            signal_Strength = 1;
        final int finalSignalStrength = signal_Strength;
        runOnUiThread(new Runnable() {
            @Override public void run() {
                if(finalSignalStrength==1&&finalSignalStrength!=pre_Signal_Strength) {
                    pre_Signal_Strength = finalSignalStrength;
                    signalStrength.setImageResource(R.mipmap.signal_icon_1);
                }else if(finalSignalStrength==2&&finalSignalStrength!=pre_Signal_Strength) {
                    pre_Signal_Strength = finalSignalStrength;
                    signalStrength.setImageResource(R.mipmap.signal_icon_2);
                }else if(finalSignalStrength==3&&finalSignalStrength!=pre_Signal_Strength) {
                    pre_Signal_Strength = finalSignalStrength;
                    signalStrength.setImageResource(R.mipmap.signal_icon_3);
                }else if(finalSignalStrength==4&&finalSignalStrength!=pre_Signal_Strength) {
                    pre_Signal_Strength = finalSignalStrength;
                    signalStrength.setImageResource(R.mipmap.signal_icon_4);
                }else if(finalSignalStrength==5&&finalSignalStrength!=pre_Signal_Strength) {
                    pre_Signal_Strength = finalSignalStrength;
                    signalStrength.setImageResource(R.mipmap.signal_icon_5);
                }else if(finalSignalStrength==6&&finalSignalStrength!=pre_Signal_Strength) {
                    pre_Signal_Strength = finalSignalStrength;
                    signalStrength.setImageResource(R.mipmap.signal_icon_6);
                }

            }
        });

    }

    /**
     * Resumes the tab's data mode after a write, unless the sync dialog opened in the meantime.
     */
    private Runnable onWriteSync=new Runnable() {
        @Override
        public void run() {
            Log.v(TAG,"onWriteSync "+isShowingSyncDialog);
            if(!isShowingSyncDialog)
            dataModeOnSync();
        }
    };

    /**
     * When the read data differs, keeps the link alive and opens the sync dialog; otherwise
     * rebuilds pages on the status tab and resumes the tab's data mode. Either way the device
     * counts as synced afterwards, and both flags are cleared.
     */
    private void	OnChannelDifference() {
        if (isChannelDataDiff) {
            isShowingSyncDialog=true;
            Dx2e_Programmer.commHandler.startKeepAlive();
            showSyncDialog(isChannelDataDiff, isDriveModeDataDiff);
        } else
        {
            if(tabLayout.getSelectedTabPosition() == HomeTabs.STATUS.ordinal()) {
                adapter.notifyDataSetChanged();
            }
            dataModeOnSync();
        }
        isDeviceConnectedWithSync = true;
        isDriveModeDataDiff = false;
        isChannelDataDiff = false;
    }

    /**
     * True when SyncData finds the stored and device data differ.
     */
    private boolean isChannelDataDiff(){
        SyncData syncData=new SyncData();
        boolean isSame = syncData.isDataSame();
        return !isSame ;
    }


    /**
     * Starts the first settings read: two 150 ms pauses around raising the spinner, then
     * readChannelSetupParams; ACTION_READ_COMPLETE continues the flow.
     */
    private void 	initialReadSyncData() {
        sleep();
        if(Dx2e_Programmer.commHandler != null) {
            setProgressBarActive();
            sleep();
            Dx2e_Programmer.commHandler.readChannelSetupParams();
        }
    }

    /**
     * Same as startCallbacks, except that the dashboard tab sets TELEMETRY mode and switches the
     * link to telemetry instead of polling.
     */
    private void	dataModeOnSync() {
        Log.v("dataModeOnSync","dataModeOnSync");
        if(Dx2e_Programmer.commHandler != null) {
            Dx2e_Programmer.commHandler.removeAllCallbacks();
            if (tab_Selected == HomeTabs.DASHBOARD.ordinal()) {
                Dx2e_Programmer.getInstance().dataMode = DataMode.TELEMETRY;
                switchToTelemetryNotification();
            } else if (tab_Selected == HomeTabs.STATUS.ordinal()) {
                Dx2e_Programmer.commHandler.startGetThrStrRevRunnable();
            } else if (tab_Selected == HomeTabs.SETTINGS.ordinal()) {
                Dx2e_Programmer.commHandler.startResyncData();
            }
        }
    }

    /**
     * Resets UI and session state after a link loss. Icons are changed on the UI thread, while
     * closing dialogs and clearing telemetry and recording run only when a comm handler exists.
     * The connecting indicator is hidden only when connectionAttemptCounter is zero. Sync flags,
     * parameter version and logging are reset in every case.
     */
    private void OnBleDisconnected()
    {
        Log.v("OnBleDisconnected", "OnBleDisconnected");
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                blestate.setImageResource(R.mipmap.bluetooth_icon_1);
                signalStrength.setImageResource(R.mipmap.signal_icon_1);
            }
        });
        if(Dx2e_Programmer.commHandler != null) {
            Dx2e_Programmer.commHandler.removeAllCallbacks();
            Dx2e_Programmer.commHandler.reset();
            ListDevicesFragmentDialog listDevicesFragmentDialog = (ListDevicesFragmentDialog) getSupportFragmentManager().findFragmentByTag("ListDevicesFragmentDialog");
            if (listDevicesFragmentDialog != null)
                listDevicesFragmentDialog.setOnDisConnect();
            if (FMalertDialog!=null&&FMalertDialog.isShowing())
                FMalertDialog.dismiss();
            if(progressDialog != null){
                progressDialog.dismiss();
                progressDialog = null;
            }
            DataSyncFragmentDialog dataSyncFragmentDialog = (DataSyncFragmentDialog) getSupportFragmentManager().findFragmentByTag("DataSyncFragmentDialog");
            if (dataSyncFragmentDialog != null)
                dataSyncFragmentDialog.dismiss();
            AboutFragment.aboutUpdateOnConnect = false;
            if (Dx2e_Programmer.bleLayer.connectionAttemptCounter == 0) {
                setProgressBarInActive();
            }
            isTelemetrySwitch = false;
            if(telemetryTab != null)
            telemetryTab.setGPS(false);
            resetTelemetry();
            removeTelemetryKeepOn();
            if (telemetryTab != null && isRunsRecording)
                telemetryTab.stopRecording();
            if (telemetryTab != null) {
                telemetryTab.setESCOnDisconnect(false);
            }
            esc_indicator.setVisibility(View.GONE);
            gps_indicator.setVisibility(View.GONE);
        }
        isDeviceConnectedWithSync = false;
        isWriteSync=true;
        this.isShowingSyncDialog = false;
        Dx2e_Programmer.getDeviceInfo().ParameterVersion = 0;
        if(settingsTab != null){
            isStartLogs = false;
            settingsTab.stopLogs();
        }
    }

    /**
     * Raises the spinner, marks the link icon connected and notifies the device list. The list
     * closes unless ListDevicesFragmentDialog.IsButton is TRUE; a null value counts as not TRUE,
     * so the list closes then too.
     */
    private void 	OnBleConnected() {
        setProgressBarActive();
        AboutFragment.aboutUpdateOnConnect =true;
        blestate.setImageResource(R.mipmap.bluetooth_icon_3);
        ListDevicesFragmentDialog listDevicesFragmentDialog = (ListDevicesFragmentDialog) getSupportFragmentManager().findFragmentByTag("ListDevicesFragmentDialog");
        if(listDevicesFragmentDialog != null)
            listDevicesFragmentDialog.setOnConnect();
        if (tab_Selected == HomeTabs.DASHBOARD.ordinal()) {
            if (telemetryTab != null)
                telemetryTab.setIsDashboard(true);
        }
        if (!Boolean.TRUE.equals(ListDevicesFragmentDialog.IsButton)&&listDevicesFragmentDialog != null){
            if(listDevicesFragmentDialog.isAdded())
                listDevicesFragmentDialog.dismissAllowingStateLoss();
        }

    }

    /**
     * Clears the dashboard's readings, models and alarms, and forgets the signal level so it
     * redraws next time.
     */
    private void 	resetTelemetry() {
        pre_Signal_Strength=0;
        if(telemetryTab != null) {
            telemetryTab.resetOnDisconnection();
            telemetryTab.resetRPMModel();
            telemetryTab.resetQOSModel();
            telemetryTab.silentAlarm();
            telemetryTab.initAlarmColor();
            telemetryTab.initOnDisconnect();
        }
    }

    /**
     * With the link up, sets isBT2000update and moves the comm handler to STARTUP_RECEIVE; the
     * flag keeps the connecting indicator up. Without a link, the indicator is hidden and nothing
     * starts.
     */
    private void OnOadDetection() {
        if(!Dx2e_Programmer.bleLayer.isConnected()) {
            setProgressBarInActive();
            Log.v(TAG, "BLE is not connected, ending now.");
            return;
        }
        Dx2e_Programmer.commHandler.isBT2000update = true;
        Dx2e_Programmer.commHandler.setComState(communication_ble.COM_STATE.STARTUP_RECEIVE);
    }

    /**
     * Runs two seconds after service discovery on a BT1000 adapter and starts the ID request only
     * if the comm state is still STARTUP_RECEIVE, so a state change in between stops it.
     */
    Runnable bleReconnect=new Runnable() {
        @Override
        public void run() {
            if(Dx2e_Programmer.commHandler!=null && Dx2e_Programmer.commHandler.comState== communication_ble.COM_STATE.STARTUP_RECEIVE) {
                Log.v("bleReconnect", "bleReconnect");
                startCommsWithIdReq();
            }

        }
    };
    /**
     * A BT1000 adapter is first taken out of telemetry mode, set to STARTUP_RECEIVE, and given two
     * seconds before the ID request; other adapters send the ID request at once. Without a link
     * the indicator is hidden and nothing starts.
     */
    private void OnServicesDiscovered() {
        if (Dx2e_Programmer.bleLayer.adapterIsBt1000()) {
            switchToNormalDataNotification();
        }
        if(!Dx2e_Programmer.bleLayer.isConnected()) {
            setProgressBarInActive();
            Log.v(TAG, "BLE not connected, ending now.");
            return;
        }

        if (Dx2e_Programmer.bleLayer.adapterIsBt1000()) {
            Dx2e_Programmer.commHandler.setComState(communication_ble.COM_STATE.STARTUP_RECEIVE);
            mHandler.postDelayed(bleReconnect, 2000);
        } else
            startCommsWithIdReq();
        Log.v("SENSOR_DATA_RECEIVED", "");
    }

    /**
     * Marks the device synced for tab switching, raises the spinner if none is up, and sets the
     * comm state to IDREQ.
     */
    private void startCommsWithIdReq() {
        isDeviceConnectedWithSync = true;
        setProgressBarActive();
        Dx2e_Programmer.commHandler.setComState(communication_ble.COM_STATE.IDREQ);
    }

    /**
     * On a connected BT1000 adapter the switch runs on a new thread: after a 150 ms pause
     * telemetry is enabled, device mode becomes VALID_APP and the 20 s keep-on timer starts. Other
     * adapters enable telemetry at once and start the comm keep-alive.
     */
    private void	switchToTelemetryNotification() {
        isTelemetrySwitch = true;
        if(Dx2e_Programmer.commHandler != null)
        Dx2e_Programmer.commHandler.removeAllCallbacks();
        Dx2e_Programmer.getInstance().dataMode = DataMode.TELEMETRY;
        Log.v(TAG, "switchToTelemetryNotification");
        if (Dx2e_Programmer.bleLayer.isConnected() && Dx2e_Programmer.bleLayer.adapterIsBt1000()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    sleep();
                    Dx2e_Programmer.bleLayer.enableTelemetry();
                    if(Dx2e_Programmer.commHandler != null) {
                        Dx2e_Programmer.getDeviceInfo().DeviceMode = DeviceInfo.DEVICEMODE.VALID_APP;
                        startTelemetryKeepOn();
                    }
                }
            });
            thread.start();
        } else {
            Dx2e_Programmer.bleLayer.enableTelemetry();
            Dx2e_Programmer.commHandler.startKeepAlive();
        }
    }

    /**
     * Resets the signal icon to level 1 directly, so it has to run on the UI thread. On a
     * connected BT1000 adapter a new thread disables telemetry, removes the keep-on timer and
     * redraws the signal level; otherwise telemetry is disabled at once.
     */
    private void	switchToNormalDataNotification() {
        isTelemetrySwitch = false;
        pre_Signal_Strength=0;
        signalStrength.setImageResource(R.mipmap.signal_icon_1);
        if (Dx2e_Programmer.bleLayer.isConnected() && Dx2e_Programmer.bleLayer.adapterIsBt1000()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Dx2e_Programmer.bleLayer.disableTelemetry();
                    removeTelemetryKeepOn();
                    setSignal();
                }
            });
            thread.start();
        } else
            Dx2e_Programmer.bleLayer.disableTelemetry();
    }

    /**
     * Lists the actions the receiver switch handles; an action must be added here as well to be
     * delivered.
     */
    private static IntentFilter makeGattUpdateIntentFilter()
    {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(Dx2eActions.ACTION_GATT_CONNECTED);
        intentfilter.addAction(Dx2eActions.ACTION_GATT_DISCONNECTED);
        intentfilter.addAction(Dx2eActions.ACTION_GATT_SERVICES_DISCOVERED);
        intentfilter.addAction(Dx2eActions.ACTION_BT2000_OAD_DETECTED);
        intentfilter.addAction(Dx2eActions.ACTION_DEVICE_CONNECTED);
        intentfilter.addAction(Dx2eActions.ACTION_SHOW_PROGRESS);
        intentfilter.addAction(Dx2eActions.ACTION_UPDATE_PROGRESS);
        intentfilter.addAction(Dx2eActions.WRITE_COMPLETE);
        intentfilter.addAction(Dx2eActions.ACTION_REFRESH_COMPLETE);
        intentfilter.addAction(Dx2eActions.ACTION_READ_COMPLETE);
        intentfilter.addAction(Dx2eActions.ACTION_UPLOAD_ERROR);
        intentfilter.addAction(Dx2eActions.ACTION_KEEP_ALIVE_RESPONSE);
        intentfilter.addAction(Dx2eActions.ACTION_UPLOAD_COMPLETE);
        intentfilter.addAction(Dx2eActions.ACTION_CONNECTION_FAILED);
        intentfilter.addAction(Dx2eActions.ACTION_PRESET_VALUE_DETECTED);
        intentfilter.addAction(Dx2eActions.ACTION_PRESET_VALUES_CLEAR);
        intentfilter.addAction(Dx2eActions.ACTION_GPS_LOCKED);
        intentfilter.addAction(Dx2eActions.ACTION_GPS_NOT_LOCKED);
        intentfilter.addAction(Dx2eActions.ACTION_RESEND_FAIL);
        intentfilter.addAction(Dx2eActions.ACTION_SAX_CORRUPT);
        intentfilter.addAction(Dx2eActions.ACTION_BAD_PACKET);
        intentfilter.addAction(Dx2eActions.ACTION_STARTING_OAD);
        return intentfilter;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        Toast.makeText(this, "Fragment Interaction Called", Toast.LENGTH_SHORT).show();
    }

    /**
     * Each non-dashboard page reports becoming visible the same way: the signal icon drops to
     * level 1 and the ESC and GPS indicators hide.
     */
    @Override
    public void OnTxParametersVisible() {
        setSignal();
        isEScScreen();
        isGPSOn(false);
    }

    @Override
    public void OnSettingsVisible() {
        setSignal();
        isEScScreen();
        isGPSOn(false);
    }

    @Override
    public void onDriveMode() {
        setSignal();
        isEScScreen();
        isGPSOn(false);
    }

    private void isEScScreen(){
    	esc_indicator.setVisibility(View.GONE);
    }

    @Override
    public void OnRefresh() {
    }

    /**
     * The ESC indicator appears on the dashboard only when the telemetry fragment has detected an
     * ESC.
     */
    @Override
    public void OnTelemetryVisible() {
        Log.v(TAG, "OnTelemetryVisible " + Telemetry.isESC);
        if (Telemetry.isESC) {
            esc_indicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the logging state for the settings tab and publishes it to Telemetry.isLogging.
     */
    @Override
    public void logsAction(boolean isStart) {
        isStartLogs = isStart;
        Telemetry.isLogging = isStart;
    }

    @Override
    public void setEscIndicatorOff() {
        esc_indicator.setVisibility(View.GONE);
    }

    @Override
    public void setEscIndicatorOn() {
        if (Telemetry.isESC)
            esc_indicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void setEscOn() {
        if (Telemetry.isESC)
            esc_indicator.setVisibility(View.VISIBLE);
    }

    /**
     * GPS lock broadcasts drive this indicator; pages other than the dashboard hide it on becoming
     * visible.
     */
    @Override
    public void isGPSOn(boolean isOn) {
        if(isOn)
        gps_indicator.setVisibility(View.VISIBLE);
        else
            gps_indicator.setVisibility(View.GONE);
    }

    /**
     * Each call with 0 is clamped to level 1. The first posted redraw sets level 1 and the rest
     * find it unchanged, so the net effect is one reset of the icon to level 1, or none if it
     * already shows 1.
     */
    private void	setSignal() {
        OnGetSignal(0);
        OnGetSignal(0);
        OnGetSignal(0);
        OnGetSignal(0);
        OnGetSignal(0);
    }

    /**
     * Main-thread handler for cancelRunnable, bleReconnect and keepTelemetryOn.
     */
    private Handler mHandler=new Handler();

    /**
     * Re-enables telemetry every 90 s after a first 20 s delay, rescheduling itself each run; its
     * 100 ms sleep blocks the handler's thread. removeTelemetryKeepOn ends the chain.
     */
    private Runnable	keepTelemetryOn=new Runnable()
    {
        @Override
        public void run() {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Dx2e_Programmer.bleLayer.enableTelemetry();
            mHandler.postDelayed(keepTelemetryOn, 90 * 1000);
        }
    };

    public void	startTelemetryKeepOn() {
        mHandler.postDelayed(keepTelemetryOn, 20000);
    }

    private void 	removeTelemetryKeepOn() {
        mHandler.removeCallbacks(keepTelemetryOn);
    }

    /**
     * A result code 0, which is RESULT_CANCELED, for request code 1 closes the activity. Every
     * other result, including the location settings one, goes to super and then to each fragment
     * in the manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("MainActivity", "onActivityResult");
        if(requestCode == 1 && resultCode == 0)
        {
            finish();
        }
        else
        {
            // Pass the result on to the fragments
            super.onActivityResult(requestCode, resultCode, data);
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment f : fragments) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Asks whether to install the newer firmware, and shows no dialog when there is no upgrade
     * version text. Ok stops keep-alive and callbacks, waits 100 ms and installs; Cancel stops
     * them too and starts the normal settings read.
     */
    private void	showFirmwareDialog() {
        String newVersion = upgradeHelper.getUpgradeVersionText(Dx2e_Programmer.getDeviceInfo().getDeviceCode());
        if(newVersion == null)
            return;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Firmware Update");
        alertDialogBuilder
                .setMessage("The transmitter has firmware with version " + firmwareVersion + ".  Do you want to install version " + newVersion + "?").setCancelable(false)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if(Dx2e_Programmer.commHandler != null) {
                                    Dx2e_Programmer.commHandler.removeKeepAlive();
                                    Dx2e_Programmer.commHandler.removeAllCallbacks();
                                }
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                install();
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                if(Dx2e_Programmer.commHandler != null) {
                                    Dx2e_Programmer.commHandler.removeKeepAlive();
                                    Dx2e_Programmer.commHandler.removeAllCallbacks();
                                }
                                initialReadSyncData();
                            }
                        });
        FMalertDialog = alertDialogBuilder.create();
        FMalertDialog.setOnDismissListener(null);
        FMalertDialog.setCanceledOnTouchOutside(false);
        FMalertDialog.show();

    }

    /**
     * Blocks the calling thread for 150 ms; used on the main thread between link commands and on
     * the telemetry switch thread.
     */
    private void		sleep() {
        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the callback for a single fix: each reported location's latitude and longitude are
     * stored as strings in preferences, so the last of a batch wins, and updates then stop.
     */
    private void locationUpdate() {
        // The callback of an earlier resume is removed before a new one replaces it.
        stopLocationUpdates();
        //start the location update
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Log.v("onLocationResult", "" + locationResult);
                if (locationResult == null) {
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    QuickstartPreferences.setLatitude(MainActivity.this, String.valueOf(location.getLatitude()));
                    QuickstartPreferences.setLongitude(MainActivity.this, String.valueOf(location.getLongitude()));
                }
                stopLocationUpdates();

            }
        };
    }


    /**
     * Asks Play services whether location settings meet the request, with BLE required as well.
     * Success only logs whether GPS is usable. A resolvable failure opens the system settings
     * dialog under REQUEST_CHECK_SETTINGS.
     */
    private void	checkLocation() {
        createLocationRequest();

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);
        builder.setNeedBle(true);

        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                Log.v("onSuccess ", "" + locationSettingsResponse.getLocationSettingsStates().isGpsUsable());
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(MainActivity.this,
                                REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });

    }

    /**
     * Saves the model through the model cache; does nothing without the app instance or its cache.
     */
    private void 	saveModel() {
        Dx2e_Programmer settings = Dx2e_Programmer.getInstance();
        if(settings != null)
            if(settings.modelCache != null)
                settings.modelCache.saveModelManager();
    }

    /**
     * Needs mLocationRequest and mLocationCallback built first, and returns without a request when
     * neither location permission is granted. A null looper delivers callbacks on the calling
     * thread's looper, here the main thread via onResume.
     */
    private void	startLocationUpdates() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // No location permission granted
            return;
        }
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
    }

    /**
     * Does nothing until both the client and the callback exist, so locationUpdate and onDestroy
     * can call it before any start.
     */
    private void	stopLocationUpdates() {
        if(mFusedLocationClient != null && mLocationCallback != null)
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }


    /**
     * Asks for high accuracy every 5 seconds; the callback stops updates after its first result.
     */
    protected void	createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    }

}
