/*
 * Saves and loads the whole list of captured runs as one JSON array in a .srd file, handing each
 * array element to RunsMarshalling for its per-run keys. I/O failures are printed rather than
 * thrown, so callers learn of a failed load only through readRuns returning null.
 */
package org.syridor.dx2e_programmer.capture_runs;

import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class Struct_Runs {
    /**
     * The directory is fixed when the object is built, but the file name reads
     * RunsCache.runFileName again on every call: with the name "a" at construction and "b" later,
     * the file used is /sdcard/DX2EProgrammer/a/b.srd.
     */
    private String filePath = "/sdcard/DX2EProgrammer/" + RunsCache.runFileName;
    private RunsMarshalling runsMarshalling = new RunsMarshalling();

    public void saveCaptureRuns(List<RunsModel> runsModels) {
        File speedPath = new File(filePath, RunsCache.runFileName + ".srd");
        try {
            FileOutputStream fos = new FileOutputStream(speedPath);
            JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(fos, "UTF-8"));
            saveCaptureRuns(jsonWriter, runsModels);
            jsonWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveCaptureRuns(JsonWriter jsonWriter, List<RunsModel> runsModels) {
        try {
            jsonWriter.beginArray();
            for (RunsModel model : runsModels) {
                runsMarshalling.writeRunsModel(jsonWriter, model);
            }
            jsonWriter.endArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list for a file holding an empty array, but null when opening or reading
     * the file throws an IOException, so callers must check for both.
     */
    public List<RunsModel> readRuns() {
        File jsonFile = new File(filePath, RunsCache.runFileName + ".srd");
        List<RunsModel> runsModels = new ArrayList<>();
        try {
            JsonReader jsonReader = new JsonReader(new FileReader(jsonFile));
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                runsModels.add(runsMarshalling.readRuns(jsonReader));
            }
            jsonReader.endArray();
            jsonReader.close();
            return runsModels;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
