/*
 * Checks on a background thread whether a URL answers with HTTP status 200, and reports the result
 * to an IFinishCheckInternet callback. onPreExecute shows a non-cancelable progress dialog, and
 * doInBackground connects to the first URL passed to execute. onPostExecute then closes the dialog
 * and forwards the boolean; AsyncTask runs the first and last steps on the UI thread, in that
 * order.
 */
package com.lorvimex.androidplugin.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class CheckInternetConnectionTask extends AsyncTask<String,Void,Boolean> {

    private Exception exception;
    private boolean result;
    private Activity activity;
    private IFinishCheckInternet iFinishCheckInternet;
    private ProgressDialog progressDialog;

    public CheckInternetConnectionTask(Activity gameUnityPlayerActivity, IFinishCheckInternet finishCheckInternet){
        this.activity = gameUnityPlayerActivity;
        this.iFinishCheckInternet = finishCheckInternet;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        Boolean toReturn;
        try {
            URL url = new URL(urls[0]);
            HttpURLConnection urlc = (HttpURLConnection)url.openConnection();
            urlc.setRequestProperty("User-Agent", "Test");
            urlc.setRequestProperty("Connection", "close");
            // A connect or a read that takes longer than 1.5 s throws, which is reported as false.
            urlc.setConnectTimeout(1500);
            urlc.setReadTimeout(1500);
            urlc.connect();
            // Only 200 counts as reachable; for example, 204 and 404 both give false.
            if(urlc.getResponseCode()  == HttpURLConnection.HTTP_OK){
                result = true;
            }
            else{
                result = false;
            }
            toReturn = result;
        } catch (IOException e) {
            result = false;
            toReturn = result;
        }
        return toReturn;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The dialog created in onPreExecute is cancelled before the callback runs, so the screen
        // is no longer blocked when the result arrives.
        progressDialog.cancel();
        this.result = result;
        iFinishCheckInternet.checkInternetComplete(this.result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("checking...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
