/*
 * Keeps the app's current model, plus the model list used by the older screens, and loads them at
 * most once per instance. load() reads a JSON cache from the app's internal files directory
 * through JsonModel_v1. When that file is absent, it tries to convert a serialized model list
 * found on external storage and then deletes that file. Whatever fails, currentModel is non-null
 * once load() returns. saveModelManager() writes currentModel back to the JSON file, and images
 * are stored under img/ named by model id. load() must run first, since it sets the paths and the
 * JsonModel that saving relies on.
 */
package org.syridor.dx2e_programmer.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.syridor.dx2e_programmer.dx2eutils.Log;
import org.syridor.dx2e_programmer.models.inMemoryModel.InMemoryModel;
import org.syridor.dx2e_programmer.models.inMemoryModel.Servo;

public class ModelCache {
    /**
     * Preference key holding the index of the last chosen model; the conversion reads it and
     * setCurrentModelIndex writes it.
     */
    private final String LAST_MODEL_INDEX = "LastModelIndex";
    private final String SHARED_PREF_NAME = "DX2EPref";
    private String TAG = ModelCache.class.getSimpleName();

    /**
     * Both directories are null until load() runs, so saveImage before then throws inside its try
     * and only logs.
     */
    private File externalFilesDirectory;
    private File internalFilesDirectory;
    /**
     * Set in load(); before that, saveModelManager fails inside its try and writes nothing.
     */
    private String jsonCacheFilePath;

    /**
     * Set even when loading failed, so a failed load is never retried on this instance.
     */
    private boolean loaded;

    public Context context;

    /**
     * After load() this is never null: it is read from JSON, converted, or reset.
     */
    public InMemoryModel currentModel;

    /**
     * The model list of the older screens (Models, ModelSetup, BasicSettings) and its current
     * index: the list the old cache holds, and models those screens add.
     */
    public List<Model> models = new ArrayList<Model>();
    /**
     * Taken from the stored preference when the old list is converted; otherwise it stays 0 until
     * setCurrentModelIndex is called.
     */
    public int currentModelIndex;

    private JsonModel jsonModel;

    public ModelCache(Context context){
        this.context = context;
        loaded = false;
    }

    /**
     * Loads the current model from the cache, converting the old cache format if needed.
     * Later calls do nothing once the cache has been loaded.
     */
    public void load(){
        // A second call returns here, so models or a current model that were changed after the
        // first load are not overwritten.
        if(loaded){
            Log.v(TAG, "Attempted to re-load the model cache");
            return;
        }

        try {
            externalFilesDirectory = Environment.getExternalStorageDirectory();
            internalFilesDirectory = context.getFilesDir();

            Log.v(TAG, "Internal:  " + internalFilesDirectory.getAbsolutePath());
            Log.v(TAG, "External:  " + externalFilesDirectory.getAbsolutePath());

            jsonModel = new JsonModel_v1();
            jsonCacheFilePath = internalFilesDirectory.getPath() + "/models.json";

            File cacheJsonFile = new File(jsonCacheFilePath);

            // The JSON file takes priority; the old external list is only looked at when no JSON
            // cache exists yet.
            if(cacheJsonFile.exists()){
                attemptToLoadModelCache(cacheJsonFile);
            } else {
                attemptToConvertOldCache();
            }
        } catch (Exception ex){
            Log.e(TAG, "Failure initializing the cache");
            Log.e(TAG, Log.getStackTraceString(ex));
        } finally {
            // An error means failure to return cached model.  new cache it
            if(currentModel == null){
                // Unlike createNewModelCache, this path gives the model no id. It is reached when
                // an exception escapes before a model is set, or when the file reports a version
                // other than -1 or 1.
                currentModel = new InMemoryModel();
                currentModel.Reset();
            }
        }

        loaded = true;
    }

    private void attemptToLoadModelCache(File cacheJsonFile){
        // Reads the whole file into one string, putting back the line breaks that readLine strips.
        try(BufferedReader br = new BufferedReader(new FileReader(cacheJsonFile))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while((line = br.readLine()) != null){
                sb.append(line).append("\n");
            }

            String fileJson = sb.toString();

            int version = JsonModel.GetVersion(fileJson);

            // Any version other than -1 and 1 takes neither branch, leaves currentModel null, and
            // ends in load's fallback.
            if(version == -1){ // Unrecognized version
                Log.e(TAG, "The version code is unknown.  Creating new cache");
                createNewModelCache();
            } else if(version == 1){
                currentModel = jsonModel.Read(fileJson);

                if(currentModel != null){
                    // Set the bitmap
                    String imagePath = internalFilesDirectory.getPath() + "/img/" + currentModel.id + ".png";
                    // The image is found by model id, not by name; BitmapFactory returns null when
                    // the file is missing, so a model without a saved image gets a null bitmap.
                    currentModel.bitmap = BitmapFactory.decodeFile(imagePath);
                } else {
                    Log.e(TAG, "The stored model is blank.  Creating a new one.");
                    createNewModelCache();
                }
            }
        } catch (Exception ex){
            Log.e(TAG, "Problem reading the cache file.  Creating new one.");
            Log.e(TAG, Log.getStackTraceString(ex));

            createNewModelCache();
        }
    }

    private void attemptToConvertOldCache(){
        if(externalFilesDirectory == null){
            Log.v(TAG, "Can't find external directory, creating new model cache");
            createNewModelCache();
            return;
        }

        // Attempt to load old cache
        String oldFilePathString = externalFilesDirectory.getAbsolutePath() + "/DX2EProgrammer/Models.data";
        File OldModelCache = new File(oldFilePathString);

        if(!OldModelCache.exists()){
            Log.v(TAG, "Can't find the old model cache, creating a new model one");
            createNewModelCache();
            return;
        }

        SharedPreferences settings = context.getSharedPreferences(SHARED_PREF_NAME, 0);
        // Mode 0 is private to the app; an unset index defaults to 0, the first model.
        int currentModelIndex = settings.getInt(LAST_MODEL_INDEX, 0);
        try(ObjectInputStream ois = new ObjectInputStream(
                new FileInputStream(OldModelCache))){

            ArrayList<Model> oldCache = (ArrayList<Model>) ois.readObject();

            Log.v(TAG, "Read the model file.  Yay");

            // For example, a list of 3 models with a stored index of 3 cannot be converted, and a
            // fresh model is created instead.
            if(oldCache == null || oldCache.size() <= 0 ||
                    currentModelIndex >= oldCache.size()){
                Log.v(TAG, "Can't get the old format's current model, creating new model cache");
                createNewModelCache();
                return;
            }

            Model oldCurrentModel = oldCache.get(currentModelIndex);
            // The whole old list is kept for the older screens, but only the chosen entry is
            // converted to the current model.
            models = oldCache;
            this.currentModelIndex = currentModelIndex;

            currentModel = convertOldModelToNew(oldCurrentModel);

        } catch (Exception ex){
            Log.e(TAG, "Exception somewhere.  Creating a new cache.");
            Log.e(TAG, Log.getStackTraceString(ex));
            createNewModelCache();
        } finally {
            // This finally block also runs after the early return above and after any exception.
            // The old file is therefore removed whether or not conversion worked, provided the
            // delete succeeds.
            boolean deleted = OldModelCache.delete();
            if(deleted){
                Log.v(TAG, "Deleted the old model cache file");
            } else {
                Log.e(TAG, "Couldn't delete the old model cache file");
            }

            Log.v(TAG, "Finished load.  Would have deleted model file.");
        }
    }

    /**
     * Converts a old model object into the new format in memory
     * @param oldModel the model to be converted
     * @return the converted model
     */
    private InMemoryModel convertOldModelToNew(Model oldModel){
        InMemoryModel newModel = new InMemoryModel();

        // Sanity check the length to copy
        int widthServos = Math.min(newModel.servos.length, oldModel.registerStruct.channelProcessor.servo.length);
        int widthSensors = Math.min(newModel.telemetrySensors.length, oldModel.registerStruct.telemetryData.telemetrySettings.length);

        for(int i=0; i<widthServos; i++){
            // The old format stores flags as ints, and any nonzero value becomes true.
            newModel.servos[i].reverse = (oldModel.registerStruct.channelProcessor.servo[i].reverse != 0);
            newModel.servos[i].travelLimitHigh = oldModel.registerStruct.channelProcessor.servo[i].travelLimitHigh;
            newModel.servos[i].travelLimitLow = oldModel.registerStruct.channelProcessor.servo[i].travelLimitLow;
            newModel.servos[i].subTrim = oldModel.registerStruct.channelProcessor.servo[i].subTrim;
        }

        // The three positions of digital channel 3 map in reverse order: pos2 becomes low, pos1
        // medium, pos0 high.
        newModel.throttleLimiter.low = oldModel.registerStruct.channelProcessor.digital[3].input_data.pos2;
        newModel.throttleLimiter.medium = oldModel.registerStruct.channelProcessor.digital[3].input_data.pos1;
        newModel.throttleLimiter.high = oldModel.registerStruct.channelProcessor.digital[3].input_data.pos0;

        // Old models carry no auxiliary switch settings, so use the defaults
        newModel.auxSwitch.Reset();

        for(int i=0; i<widthSensors; i++){
            newModel.telemetrySensors[i].alarmHigh = oldModel.registerStruct.telemetryData.telemetrySettings[i].alarmHigh;
            newModel.telemetrySensors[i].alarmLow = oldModel.registerStruct.telemetryData.telemetrySettings[i].alarmLow;
            newModel.telemetrySensors[i].maxRange = oldModel.registerStruct.telemetryData.telemetrySettings[i].maxRange;
            newModel.telemetrySensors[i].alarmEnabled = (oldModel.registerStruct.telemetryData.telemetrySettings[i].alarm != 0);
            newModel.telemetrySensors[i].displayEnabled = (oldModel.registerStruct.telemetryData.telemetrySettings[i].display != 0);
        }

        // The pole count is taken from old sensor slot 3, and the roll-out below from slot 2.
        newModel.poleCount = oldModel.registerStruct.telemetryData.telemetrySettings[3].pollCount;

        newModel.rollOut = oldModel.registerStruct.telemetryData.telemetrySettings[2].impRollOut;

        newModel.defaultPreset = oldModel.defaultPreset;
        newModel.modelType = oldModel.modelType;
        newModel.motorType = oldModel.motorType;
        newModel.ESCType = oldModel.ESCType;
        newModel.batteryType = oldModel.batteryType;
        newModel.gearRatioFirst = oldModel.gearRatioFirst;
        newModel.gearRatioSecond = oldModel.gearRatioSecond;
        newModel.telemetryUnit = oldModel.telemetryUnit;
        newModel.driverName = oldModel.driverName;

        newModel.modelName = oldModel.name;

        newModel.channelCount = oldModel.channelCount;

        // A fresh random id keys the model's image file and is independent of the model name.
        newModel.id = UUID.randomUUID().toString();

        Log.v(TAG, "Assigning ID " + newModel.id + " to model \"" + newModel.modelName + "\"");

        // Process the current model bitmap
        String modelPath = externalFilesDirectory.getPath() + "/DX2EProgrammer/" + newModel.modelName + "/";
        File modelImage = new File(modelPath + "modelImage.png");
        File modelSrd = new File(modelPath + newModel.modelName + ".srd");

        if(!modelImage.exists()){
            newModel.bitmap = null;
        } else{ // Image exists, so copy it to internal
            newModel.bitmap = BitmapFactory.decodeFile(modelImage.getAbsolutePath());

            Log.v(TAG, "Loaded image");

            saveImage(newModel.bitmap, newModel.id);

            Log.v(TAG, "Moved image");

            // The old image is deleted only after its copy exists under the internal img/ folder;
            // a missing .srd file counts as already deleted.
            boolean imageDeleted = new File(internalFilesDirectory.getPath() + "/img/" + newModel.id + ".png").exists() && modelImage.delete();
            boolean srdDeleted = true;
            if(modelSrd.exists()) srdDeleted = modelSrd.delete();

            if(srdDeleted && imageDeleted) {
                File modelDirectory = new File(modelPath);
                String[] files = modelDirectory.list();
                // The old model folder is removed only when nothing else is left in it, so any
                // other files survive.
                if (files.length == 0) { // Empty directory
                    modelDirectory.delete();
                }
            }
        }

        return newModel;
    }

    /**
     * Unlike load's fallback, this gives the model a random id, so its image path under img/ is
     * its own.
     */
    private void createNewModelCache(){
        currentModel = new InMemoryModel();
        currentModel.Reset();
        currentModel.id = UUID.randomUUID().toString();
    }

    /**
     * Writes the bitmap as PNG to img/<modelID>.png, replacing any earlier image for that id;
     * failures are only logged.
     */
    public void saveImage(Bitmap imageBitmap, String modelID){
        try {
            String modelPath = internalFilesDirectory.getPath() + "/img/";
            File modelDirectory = new File(modelPath);

            if(!modelDirectory.exists()) { // Ensure the directory exists if we're about to store images
                // Creates img/ on first use, since FileOutputStream cannot create missing parent
                // folders.
                modelDirectory.mkdirs();
            }

            FileOutputStream stream = new FileOutputStream(modelPath + modelID + ".png");
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
        } catch (Exception ex){
            Log.e(TAG, "Failed to save image for model ID " + modelID);
            Log.e(TAG, Log.getStackTraceString(ex));
        }
    }

    /**
     * Overwrites the JSON file with currentModel alone; the models list is not written here.
     */
    public void saveModelManager(){
        try(FileOutputStream fileOutputStream = new FileOutputStream(jsonCacheFilePath)) {
            fileOutputStream.write(jsonModel.Write(currentModel).getBytes());
            fileOutputStream.flush();
        } catch (Exception ex){
            Log.e(TAG, "Failed to save model cache.");
            Log.e(TAG, Log.getStackTraceString(ex));
        }
    }

    /** Returns null for an index outside the list. */
    public Model getModelAtIndex(int index) {
        return (index >= 0 && index < models.size()) ? models.get(index) : null;
    }

    /**
     * Also persisted to the preferences that the old-list conversion reads; apply() writes in the
     * background.
     */
    public void setCurrentModelIndex(int index) {
        currentModelIndex = index;
        context.getSharedPreferences(SHARED_PREF_NAME, 0).edit().putInt(LAST_MODEL_INDEX, index).apply();
    }

    /**
     * Returns the index removed, or -1 when there is no model there. The current index stays on a
     * model of the list.
     */
    public int removeModel(int index) {
        if (getModelAtIndex(index) == null) {
            return -1;
        }
        models.remove(index);
        // Keeps the index in range. Removing the last of 3 models while the index is 2 moves it to
        // 1, and emptying the list sets it to 0.
        if (currentModelIndex >= models.size()) {
            setCurrentModelIndex(Math.max(0, models.size() - 1));
        }
        return index;
    }

    /** Adds a copy of the model at index under the new name; null when there is none. */
    public Model copyModel(int index, String name) {
        // Uses getModelAtIndex's bounds check, so a bad index returns null instead of throwing.
        Model source = getModelAtIndex(index);
        if (source == null) {
            return null;
        }
        Model copy = new Model(source);
        copy.setName(name);
        // The copy goes at the end of the list, so existing indices, the current one included, do
        // not shift.
        models.add(copy);
        return copy;
    }

    /** Adds a new model at the end of the list; index is the number its default name carries. */
    public Model addModelByUser(String name, int index, int modelCode, int version) {
        Model model = new Model(name, modelCode, version);
        models.add(model);
        return model;
    }

    public InMemoryModel getCurrentModel(){
        return currentModel;
    }
}
