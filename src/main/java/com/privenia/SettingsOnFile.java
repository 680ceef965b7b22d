package com.privenia;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a setting to a file in the app's private storage.
 */
public class SettingsOnFile {

    public void WriteToFile(String data, String fileName, Context context) {
        // Each write replaces the whole file; a failure is only logged, so callers cannot detect
        // it.
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(data.getBytes());
        } catch (IOException e) {
            Log.e("SettingsOnFile", "Cannot write " + fileName, e);
        }
    }
}
