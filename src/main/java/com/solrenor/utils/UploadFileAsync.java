/*
 * Uploads one file from the app's private storage to a fixed HTTPS endpoint as a multipart form
 * POST, run on a background thread. The constructor stores the file name, league and token, and
 * reads the stored credentials from the "people" shared preferences. doInBackground then builds
 * the form, sends it, saves the reply body in responseText and returns it to onPostExecute. A
 * helper reads a whole file into one string.
 */
package com.solrenor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadFileAsync extends AsyncTask<Void, Void, String> {

    Context mContext;
    String fileName;
    AtomicInteger atomCounter;
    int numberOfFiles = 0;
    String league;
    private String token;
    /**
     * If the preferences have no "user" or "code" key, these keep their empty-string defaults.
     */
    String username = "";
    String password = "";
    /**
     * As a field, this still holds "" when the request fails before any reply arrives, and
     * doInBackground returns it in every case.
     */
    String responseText = "";

    String TAG = "UploadFileAsync";


    public UploadFileAsync(String fileName, String league, Context mContext, int numberOfFiles, AtomicInteger atomCounter, String currentToken) {
        this.mContext = mContext;
        this.fileName = fileName;
        this.atomCounter = atomCounter;
        this.numberOfFiles = numberOfFiles;
        this.league = league;
        token = currentToken;
        SharedPreferences people = mContext.getSharedPreferences("people", Context.MODE_PRIVATE);
        username = people.getString("user",username);
        password = people.getString("code",password);
    }

    @Override
    protected String doInBackground(Void... arg0) {

        HttpClient httpclient = new DefaultHttpClient();
        String requestFileURL = "https://uploads.example/api/scores.php";
        Log.i("UploadFile", "Upload file:" + fileName);
        Log.i("UploadFile", "Upload to:" + requestFileURL);

        HttpPost httppost = new HttpPost(requestFileURL);
        // The boundary is built from the current time in milliseconds, so it is a run of dashes
        // followed by that count. The same value goes into the header and the builder so the
        // server can split the parts.
        String boundary = "-------------" + System.currentTimeMillis();
        httppost.setHeader("Content-type", "multipart/form-data; boundary=" + boundary);

        try {
            MultipartEntityBuilder entitybuilder = MultipartEntityBuilder.create();
            entitybuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            // This must match the boundary already written into the Content-type header.
            entitybuilder.setBoundary(boundary);
            entitybuilder.addTextBody("user", username);
            entitybuilder.addTextBody("code", password);
            entitybuilder.addTextBody("league", league);
            entitybuilder.addTextBody("tk", token);

            // The path resolves under the app's private files directory, so fileName is taken as
            // relative to it.
            File file = new File(mContext.getFilesDir() + "/" + fileName);


            FileBody fb = new FileBody(file);
            entitybuilder.addPart("file", fb);

            final HttpEntity entity = entitybuilder.build();
            httppost.setEntity(entity);
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity responseEntity = response.getEntity();
            if (responseEntity != null) {
                // The body is decoded as UTF-8. When the response carries no entity, responseText
                // stays "".
                responseText = EntityUtils.toString(responseEntity, "UTF-8");
            }
            Log.i(TAG, "RESPONSE FROM SERVER: " + responseText);
        } catch (IOException e) {
            Log.i(TAG, "IOException: " + responseText);
            e.printStackTrace();
        } catch (Exception e) {
            Log.i(TAG, "Exception: " + e.toString());

            e.printStackTrace();
        }
        // This runs after a success and after either caught exception, so the client's connections
        // are released before the result is returned.
        httpclient.getConnectionManager().shutdown();
        return responseText;
    }

    @Override
    protected void onPostExecute(String response) {
        response.startsWith("FILE_UPLOADED:");
    }

    /**
     * Reads the file line by line and joins the lines with no separator, so a file holding "a\nb"
     * yields "ab". An IOException while opening or reading is passed on to the caller.
     */
    public String getFileContent(File file) throws IOException {
        FileInputStream fin = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
        StringBuilder sb = new StringBuilder();
        boolean eof = false;
        while (!eof) {
            String line = reader.readLine();
            if (line == null) eof = true;
            else sb.append(line);
        }
        reader.close();
        fin.close();
        return sb.toString();

    }

}
