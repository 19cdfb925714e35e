/*
 * A fragment that lists the models kept in the application's shared model cache as rows, plus one
 * trailing placeholder row for adding a model. Each row's buttons act on the cache: load it as
 * current, delete it, clone it, reset it to defaults, open setup, or add a new one. Each action
 * changes the cache first and then mirrors the change in the adapter's local list, so the two stay
 * in the same order. Results go to the hosting activity through ModelsListener. Load, reset and
 * add are ignored while the host reports an active progress bar.
 */
package org.syridor.dx2e_programmer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.syridor.dx2e_programmer.comm_ble.CommReadWrite;
import org.syridor.dx2e_programmer.customodel.ChannelSettingsModel;
import org.syridor.dx2e_programmer.customodel.TelemetryRangeModel;
import org.syridor.dx2e_programmer.customodel.TelemetrySettingsModel;
import org.syridor.dx2e_programmer.dx2eutils.TextFonts;
import org.syridor.dx2e_programmer.models.Model;
import org.syridor.dx2e_programmer.models.Structs_Surface;

public class Models extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Built in onCreateView around the same list that is filled there, so later changes to that
     * list show after notifyDataSetChanged.
     */
    CustomGrid listAdapter;

    public Dx2e_Programmer Dx2eAPP;
    private String[] modelList = {"Default Model 1", "Default Model 2", "Add New Model"};
    private int[] modelImg = {R.drawable.surfacedefault, R.drawable.surfacedefault};

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach; every callback checks it for null because rows and
     * the visibility hint can fire outside that window.
     */
    private ModelsListener modelsListener;
    /**
     * Guard for the delete confirmation: -1 means no delete is in progress; it briefly holds the
     * index the cache reports as removed.
     */
    private int deleteTag = -1;

    private ImageView plus_textview;
    private TextView add_model_textview;
    private ProgressBar progressbar;
    private LinearLayout add_model_linear_layout;

    /**
     * Holds the model type that the current model had before its last reset, so it can be passed
     * on in OnReSetModel.
     */
    String modelType = "";
    private ListView modelListView;

    public Models() {
        // Required empty public constructor
    }

    public static Models newInstance(String param1, String param2) {
        Models fragment = new Models();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tells the host each time this page becomes visible; nothing is sent when it is hidden or
     * when no listener is attached.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.v("Models", "setUserVisibleHint " + isVisibleToUser);
        if (isVisibleToUser) {
            if (modelsListener != null) {
                modelsListener.OnModelVisible();
            }
        }
    }

    /**
     * Needs an attached activity, because getActivity() is dereferenced directly.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v("Models", "onPause");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Reads the application object here, so Dx2eAPP is only usable after the view has been
     * created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Dx2eAPP = (Dx2e_Programmer) getActivity().getApplication();
        View view = inflater.inflate(R.layout.fragment_models, container, false);

        ArrayList<Model> configuredModels = new ArrayList<>();
        listAdapter = new CustomGrid(getActivity(), configuredModels);

        progressbar= view.findViewById(R.id.progressbar);

        add_model_linear_layout = view.findViewById(R.id.add_model_linear_layout);
        plus_textview = view.findViewById(R.id.plus_textview);
        add_model_textview = view.findViewById(R.id.add_model_textview);
        TextFonts.applyHelveticaNeueLTStd55Roman(getActivity(), add_model_textview);
        modelListView = view.findViewById(R.id.modelList);
        modelListView.setDivider(null);
        modelListView.setAdapter(listAdapter);
        modelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
            }
        });

        // Models are copied in cache order so that row positions match cache indexes, which the
        // row buttons rely on when they read their tag.
        configuredModels.addAll(Dx2eAPP.modelCache.models);
        // Placeholder entry shown as the "Add new model" row
        configuredModels.add(new Model("ss", 0, 0));
        listAdapter.notifyDataSetChanged();
        return view;
    }


    public void onButtonPressed(Uri uri) {

    }

    /**
     * The host must implement ModelsListener; any other context makes attaching fail with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ModelsListener) {
            modelsListener = ((ModelsListener) context);
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        modelsListener = null;
    }

    /**
     * The title uses the name at tag, but the row removed from the local list is the index that
     * removeModel returns. If that index is -1, or the list is empty, deleteTag keeps that value
     * and only the dialog is dismissed.
     */
    public void showModelDeleteDialog(final int tag, final ArrayList<Model> configuredModels) {

        String title = "Are you sure you want to delete " + configuredModels.get(tag).name + "?";
        new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setCancelable(false)
                .setTitle(title)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id) {
                        if (deleteTag == -1) {
                            Log.v("showModelDeleteDialog",""+ tag);
                            deleteTag = Dx2eAPP.modelCache.removeModel(tag);
                            if ( deleteTag > -1 && configuredModels.size() > 0 ) {
                                configuredModels.remove(deleteTag);
                                listAdapter.notifyDataSetChanged();

                                deleteTag = -1;
                            }
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
    /**
     * Finds the lowest n for which "Model n" is not yet a cache name; with "Model 1" and "Model 2"
     * taken it returns 3.
     */
    private int getModelIndex() {
        int index = 1;
        List<String> modelNameList = getModelNameList();
        String modelString =  "Model " +index;
        while (modelNameList.contains(modelString)) {
            index++;
            modelString =  "Model " +index;
        }
        return index;
    }

    private String getModelName() {
        List<String> modelNameList = getModelNameList();
        int index = 1;
        String modelString =  "Model " +index;
        while (modelNameList.contains(modelString)) {
            modelString =  "Model " +index;
            index++;
        }
        return modelString;
    }

    /**
     * Keeps appending " (Clone)" until the name is unused; "Car" gives "Car (Clone)", or "Car
     * (Clone) (Clone)" if that is already taken.
     */
    private String getModelClone(String modelName) {
        List<String> modelNameList = getModelNameList();
        String nameClone = modelName + " (Clone)";
        while (modelNameList.contains(nameClone)) {
            nameClone += " (Clone)";
        }
        return nameClone;
    }

    /**
     * Names come straight from the cache, not from the adapter list, so the placeholder row never
     * counts; a null or empty cache list gives an empty result.
     */
    private List<String> getModelNameList(){
        List<Model> tmpModels = Dx2eAPP.modelCache.models;
        List<String> modelNameList = new ArrayList<>();

        if (tmpModels != null && tmpModels.size() > 0){
            for (int i = 0; i < tmpModels.size(); i++) {
                modelNameList.add(tmpModels.get(i).name);
            }
        }

        return modelNameList;
    }

    /**
     * Callbacks the hosting activity must provide; row actions report their results here after the
     * cache has been updated.
     */
    public interface ModelsListener {
        void OnLoadModel(String modelType, int defaultPreset);
        void OnReSetModel(String modelType);
        void OnAddNewModel();
        void OnCloneModel();
        boolean isProgressBarActive();
        void OnModelVisible();

        void ReflectModel();
    }

    /**
     * An interrupt is only printed and otherwise ignored.
     */
    private void sleep(long milis) {
        try {
            Thread.sleep(milis);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Takes the second space-separated word of the name, strips any "(Clone)", parses it and adds
     * one; "Model 7" gives 8. A name with fewer than two words, or a non-numeric second word,
     * throws.
     */
    private int getNewModelNumber(Model previous_Model){

        String[] modelNameStrings = previous_Model.name.split(" ");
        String lastWord = modelNameStrings[1];
        if (lastWord.contains("(Clone)")){
            String regex = "\\(Clone\\)";
            lastWord = lastWord.replaceAll(regex,"").trim();
        }
        int numberInt = (Integer.valueOf(lastWord));

        return numberInt+1;
    }


    /**
     * Adapter over the models list whose last element is always the placeholder row; every earlier
     * element is a real model.
     */
    public class CustomGrid extends BaseAdapter {
        private Context mContext;
        private ArrayList<Model> configuredModels;

        public CustomGrid(Context c, ArrayList<Model> configuredModels) {
            mContext = c;
            this.configuredModels = configuredModels;
        }

        /**
         * Replaces the contents in place rather than swapping the list, so the reference shared
         * with the fragment stays valid; null input is ignored.
         */
        public void notifyAdapter(ArrayList<Model> _configuredModels){
            if (_configuredModels ==  null)
            return;

            configuredModels.clear();
            configuredModels.addAll(_configuredModels);
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return configuredModels.size();
        }

        /**
         * Returns the position itself rather than a Model.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles convertView when given one, so every child view and listener must be reset on
         * each call; nothing may carry over from an earlier position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View grid;

            if (convertView == null) {
                grid = new View(mContext);
                grid = inflater.inflate(R.layout.model_list_rows, null);
            } else {
                grid = convertView;

            }
            RelativeLayout active_module_layout = grid.findViewById(R.id.active_module_layout);
            RelativeLayout inactive_module_layout  = grid.findViewById(R.id.inactive_module_layout);
            RelativeLayout add_dummy_module_layout =  grid.findViewById(R.id.add_dummy_module_layout);

            TextView model_name_textview  = grid.findViewById(R.id.model_name_textview);
            TextFonts.applyChoplinMedium(mContext, model_name_textview);

            ImageView model_imageview  = grid.findViewById(R.id.model_imageview);
            ImageButton loadModel  = grid.findViewById(R.id.load_model_imageview);
            ImageButton deleteModel  = grid.findViewById(R.id.delete_model_imageview);
            ImageButton configModel  = grid.findViewById(R.id.config_model_imageview);
            ImageButton resetModel   =  grid.findViewById(R.id.reset_model_imageview);
            ImageButton cloneModel  = grid.findViewById(R.id.clone_model_imageview);
            ImageButton add_model_image_button = grid.findViewById(R.id.add_model_image_button);

            // Positions are stored as view tags so the shared listeners below can tell which row
            // was clicked.
            loadModel.setTag(position);
            deleteModel.setTag(position);
            configModel.setTag(position);
            resetModel.setTag(position);
            cloneModel.setTag(position);
            add_model_image_button.setTag(position);

            // Every position before the last shows a model's name and picture, falling back to a
            // stock image; the last shows the add-new entry.
            if (position < configuredModels.size()-1){
                model_name_textview.setText(configuredModels.get(position).getName());

                if (configuredModels.get(position).modelImage() != null) {
                    Bitmap photo = configuredModels.get(position).modelImage();
                    model_imageview.setImageBitmap(photo);
                }else {
                    model_imageview.setImageResource(R.drawable.model_image);
                }
            }else {
                model_name_textview.setText("Add new model");
                model_imageview.setImageResource(R.drawable.add_new_model_dummy);
            }


            loadModel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (modelsListener != null && modelsListener.isProgressBarActive()) {

                   } else  {
                        // The previous model's type and preset are captured before the index
                        // changes, because the listener is given the outgoing model's values, not
                        // the new one's.
                        int tag = (int)v.getTag();

                        Model prevModel = Dx2eAPP.modelCache.getModelAtIndex(Dx2eAPP.modelCache.currentModelIndex);
                        String preModelType = prevModel.modelType;
                        int preDefaultPreset = prevModel.defaultPreset;

                        Dx2eAPP.modelCache.setCurrentModelIndex(tag);
                        listAdapter.notifyDataSetChanged();

                        if (modelsListener != null) {
                            modelsListener.OnLoadModel(preModelType, preDefaultPreset);
                        }
                    }

                }
            });

            deleteModel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("Models","deleteModel");
                        int tag = (int)v.getTag();

                    showModelDeleteDialog(tag,configuredModels);

                }
            });

            configModel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BasicSetUpActivity.startBasicSetUpActivity(getActivity(),1);
                }
            });

            // Resets the cache's current model, whichever row was tapped. modelType is cleared
            // first so the listener gets an empty string if resetModel fails before storing the
            // old type.
            resetModel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (modelsListener != null && modelsListener.isProgressBarActive()) {

                    } else {
                        int tag = (int)v.getTag();
                        modelType = "";

                        resetModel();

                        if (modelsListener != null){
                            modelsListener.OnReSetModel(modelType);
                        }
                    }


                }
            });
            cloneModel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (int)v.getTag();

                    Model model = Dx2eAPP.modelCache.getModelAtIndex(tag);
                    if ( model == null)
                        return;


                    // Names longer than 50 characters are rejected with a toast and nothing is
                    // copied.
                    String modelName = getModelClone(model.getName());
                    if (modelName != null && modelName.length() <= 50){
                        Model cloneModel = Dx2eAPP.modelCache.copyModel(tag, modelName);

                        Bitmap photo = model.modelImage();
                        if (photo != null){
                            // The picture is saved again for both the copy and the source.
                            cloneModel.savePicture(photo);
                            model.savePicture(photo);
                        }

                        // Inserted right after its source, at tag+1, so the local list keeps the
                        // same order as the cache copy.
                        configuredModels.add(tag+1,cloneModel);

                        listAdapter.notifyDataSetChanged();

                        if (modelsListener != null) {
                            modelsListener.OnCloneModel();
                        }
                    }else {
                        Toast.makeText(getActivity(),"Model name cannot be more than 50 chars",Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Only the placeholder row shows this button, so tag equals the number of real models.
            add_model_image_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                  if (modelsListener != null && modelsListener.isProgressBarActive()) {

                    } else {

                        int tag = (int)v.getTag();
                        int index = getModelIndex();
                        String modelName = "Model " + index;

                        Dx2eAPP.modelCache.getCurrentModel();

                        // Only when the cache returns a model is the list updated; a null result
                        // leaves everything unchanged.
                        Model new_Model = Dx2eAPP.modelCache.addModelByUser(modelName, index, 81, 81);
                        if (new_Model != null) {
                            // The placeholder is taken off, the new model appended, and the
                            // placeholder put back, so it stays last. With two models the
                            // placeholder was at 2; the new model now sits at 2, and
                            // setCurrentModelIndex(tag) selects it.
                            Model last_Model =  configuredModels.remove(configuredModels.size()-1);
                            configuredModels.add(new_Model);
                            configuredModels.add(last_Model);
                            Dx2eAPP.modelCache.setCurrentModelIndex(tag);

                            listAdapter.notifyDataSetChanged();
                            // Telemetry and channel defaults are applied to the newly selected
                            // model before the host is told.
                            initTelemetry();
                            resetModel();
                            if (modelsListener != null) {
                                modelsListener.OnAddNewModel();
                            }
                        }
                    }
                }
            });

            // The current-model check comes first, so a current row shows as active even when it
            // is not the placeholder; the last position falls through to the add layout.
            if (position == Dx2eAPP.modelCache.currentModelIndex &&
                    Dx2eAPP.modelCache.getModelAtIndex(Dx2eAPP.modelCache.currentModelIndex) != null) {
                active_module_layout.setVisibility(View.VISIBLE);
                inactive_module_layout.setVisibility(View.GONE);
                add_dummy_module_layout.setVisibility(View.GONE);
            }else if (position  == configuredModels.size()-1){
                active_module_layout.setVisibility(View.GONE);
                inactive_module_layout.setVisibility(View.GONE);
                add_dummy_module_layout.setVisibility(View.VISIBLE);
            }else {
                active_module_layout.setVisibility(View.GONE);
                inactive_module_layout.setVisibility(View.VISIBLE);
                add_dummy_module_layout.setVisibility(View.GONE);
            }

            return grid;

        }


    }
    /**
     * Applies default telemetry settings to the current model: alarm and display are switched on,
     * and range and alarm limits are set to the reset values divided by 10. Slot 2 also gets the
     * rollout value and slot 3 the poll count. It returns early if there is no current model or no
     * settings array.
     */
    private void initTelemetry() {
        TelemetryRangeModel rangeModels = new TelemetryRangeModel();
        Model currentModel = Dx2eAPP.modelCache.getModelAtIndex(Dx2eAPP.modelCache.currentModelIndex);
        if (currentModel == null)
            return;
        Structs_Surface r = currentModel.registerStruct;
        Structs_Surface.TelemetrySettings[] telemetrySettings = r.telemetryData.telemetrySettings;
        if (telemetrySettings == null)
            return;

        for (int i = 0; i < telemetrySettings.length; i++) {
            TelemetrySettingsModel tmTelemetrySettingsModel = rangeModels.getTelemetry(i);
            telemetrySettings[i].alarm = 1;
            telemetrySettings[i].display = 1;
            telemetrySettings[i].maxRange = tmTelemetrySettingsModel.getResetRange() / 10;
            telemetrySettings[i].alarmLow = tmTelemetrySettingsModel.getResetAlarmLow() / 10;
            telemetrySettings[i].alarmHigh = tmTelemetrySettingsModel.getResetAlarmHigh() / 10;
            if (i == 2) {
                telemetrySettings[i].impRollOut = tmTelemetrySettingsModel.getResetRollout() / 10;
            }
            if (i == 3) {
                telemetrySettings[i].pollCount = (int) tmTelemetrySettingsModel.getResetPollCount();
            }

        }
    }
    /**
     * Stores the current model's old type in modelType, then resets its descriptive fields,
     * telemetry, servo channels and throttle limiter to the defaults from TelemetryRangeModel.
     * Defaults are looked up by each SERVO_READ ordinal, which also indexes the servo array.
     */
    private boolean resetModel(){
        Model model = Dx2eAPP.modelCache.getModelAtIndex(Dx2eAPP.modelCache.currentModelIndex);
        modelType = model.modelType;
        model.modelType = "";
        model.defaultPreset = 1;

        model.channelCount = 4;
        model.telemetryUnit = 1;
        model.batteryType = "";
        model.gearRatioFirst = "1";
        model.gearRatioSecond = "1";
        model.motorType = "";
        model.ESCType = "";

        initTelemetry();

        Structs_Surface surface = model.registerStruct;
        if (model == null || surface == null)
            return true;

        Structs_Surface.CP r = surface.channelProcessor;
        if (r == null)
            return true;


        TelemetryRangeModel rangeModels =new TelemetryRangeModel();

        for ( CommReadWrite.SERVO_READ key : CommReadWrite.SERVO_READ.values()){
            ChannelSettingsModel tmChannelSettingsModel = rangeModels.getDefaults(key.ordinal());
            try {

                Structs_Surface.Stru_Servo servo = r.servo[key.ordinal()];

                servo.subTrim = (short) tmChannelSettingsModel.getResetSubTrim();

                servo.travelLimitLow = (short) tmChannelSettingsModel.getResetLowTravelLimit();
                servo.travelLimitHigh = (short) tmChannelSettingsModel.getResetHighTravelLimit();

                Log.v("resetModel","travelLimitLow " + servo.travelLimitLow);
                Log.v("resetModel","travelLimitHigh " + servo.travelLimitHigh);

                // Steering and throttle keep their reverse setting; only the other channels get
                // the default reverse flag.
                if (key.ordinal() != CommReadWrite.SERVO_READ.STEERING.ordinal() && key.ordinal() != CommReadWrite.SERVO_READ.THROTTLE.ordinal()) {
                    servo.reverse = (byte) tmChannelSettingsModel.getIsReverse();
                }

            }catch (Exception e){
                // Any exception stops the reset: later servos and the throttle limiter are left
                // untouched and false is returned.
                return false;
            }
        }

        // Digital input 3 holds the three throttle limiter positions: pos0 high, pos1 medium, pos2
        // low.
        ChannelSettingsModel  tmChannelSettingsModel = rangeModels.getThrActualLimitterDefaults();
        Structs_Surface.Stru_Input_Data ts_Sub = r.digital[3].input_data;
        ts_Sub.pos0 = (short) tmChannelSettingsModel.getResetHighThrottleLimitter();
        ts_Sub.pos1 = (short) tmChannelSettingsModel.getResetMediumThrottleLimitter();
        ts_Sub.pos2 = (short) tmChannelSettingsModel.getResetLowThrottleLimitter();


        return true;
    }
    private boolean resetModel1(){
        Model model = Dx2eAPP.modelCache.getModelAtIndex(Dx2eAPP.modelCache.currentModelIndex);
        if (model != null) {
            Structs_Surface surface = model.registerStruct;
        }

        return true;
    }
}
