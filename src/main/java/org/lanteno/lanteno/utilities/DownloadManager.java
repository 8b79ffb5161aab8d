package org.lanteno.lanteno.utilities;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Downloads the extra "url" (posting the extra "parameters") off the main thread, saves it as the
 * extra "filename" in the public Downloads folder, tells the user and stops itself.
 */
public class DownloadManager extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent.getStringExtra("url");
        final HashMap<String, String> params = (HashMap<String, String>) intent.getSerializableExtra("parameters");
        final String fileName = intent.getStringExtra("filename");
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    folder.mkdirs();
                    byte[] document = DownloadJSONData.readAll(DownloadJSONData.post(url, params));
                    FileOutputStream out = new FileOutputStream(new File(folder, fileName));
                    out.write(document);
                    out.close();
                    return fileName + " is saved in Downloads";
                } catch (IOException e) {
                    e.printStackTrace();
                    return "Download of " + fileName + " failed";
                }
            }

            @Override
            protected void onPostExecute(String message) {
                Toast.makeText(DownloadManager.this, message, Toast.LENGTH_LONG).show();
                stopSelf(startId);
            }
        }.execute();
        return START_NOT_STICKY;
    }
}
