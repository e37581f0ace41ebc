/*
 * Wraps Android SharedPreferences in a Fragment that has no view, so that storage calls have an
 * activity context. Each public load, save, remove and clear method runs checkPermision first. It
 * then gets the named preference file from CreateGetSharedPrefInstance and reads from it or
 * commits through its Editor. Files are opened through the activity captured in onActivityCreated,
 * so the fragment must be attached before any storage method is called. When a storage permission
 * request is issued, the current operation is skipped and returns its default.
 * onRequestPermissionsResult takes no follow-up action, so the caller has to repeat the call.
 */
package com.lorvimex.androidplugin.sharedpref;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lorvimex.androidplugin.utils.PermissionController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@SuppressLint("NewApi")
public class SharedPrefController extends Fragment {
    public static final String TAG = "SharedPrefController";
    private Activity activity;
    /**
     * CreateGetSharedPrefInstance scans this list before opening a file. An entry matches when it
     * contains a key equal to the requested name, not when it has that file name.
     */
    private ArrayList<SharedPreferences> sharedPrefCollection;

    /**
     * These request codes are passed to requestPermissions and matched again in
     * onRequestPermissionsResult; any other code is forwarded to the superclass.
     */
    private static final int REQUEST_READ_STORAGE = 29;
    private static final int REQUEST_WRITE_STORAGE = 30;

    public SharedPrefController() {
        sharedPrefCollection = new ArrayList<>();
    }

    /**
     * Returns false only when a permission request has just been issued, which makes the calling
     * method skip its work for this call. When PermissionController.isMNC() is false, nothing is
     * checked and the result is true. Otherwise read access is tested before write access, so at
     * most one request is made per call.
     */
    private boolean checkPermision() {
        boolean result = true;
        if (!PermissionController.isMNC()) {
            result = true;
        } else {
            // A permission is only requested when it is missing and the rationale check passes
            if (this.getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && this.getActivity().shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                this.getActivity().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
                result = false;
            } else if (this.getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && this.getActivity().shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                this.getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
                result = false;
            } else {
                result = true;
            }


        }

        return result;
    }

    /**
     * Initialise activity instance
     */
    private void getActivityInstance() {
        // The reference is taken once and kept; later calls leave it as it is.
        if (activity == null) {
            activity = this.getActivity();
        }
    }

    /**
     * Get an existing shared preference or create a new one
     *
     * @param sharedPrefname
     * @return
     */
    public SharedPreferences CreateGetSharedPrefInstance(String sharedPrefname) {
        // Null is returned when the permission check fails, or when no cached entry matches and
        // the application context is null.
        SharedPreferences result = null;
        if (checkPermision()) {
            SharedPreferences sharedPreferences = null;
            int collectionCount = sharedPrefCollection.size();
            // Stops at the first cached instance that holds a key equal to sharedPrefname. The
            // loop overwrites result on every step, so result is reassigned from sharedPreferences
            // after the loop.
            for (int i = 0; i < collectionCount; i++) {
                result = sharedPrefCollection.get(i);
                if (result.contains(sharedPrefname)) {
                    sharedPreferences = result;
                    break;
                }
            }
            // With no cached match, the named file is opened (or created if absent) in private
            // mode. This reads the activity field, so onActivityCreated must have run first.
            if (sharedPreferences == null) {
                if (activity.getApplicationContext() != null) {
                    sharedPreferences = activity.getApplicationContext().getSharedPreferences(sharedPrefname, android.content.Context.MODE_PRIVATE);
                }
            }
            result = sharedPreferences;
        }
        return result;
    }


    /**
     * Deletes every key in the named file and writes synchronously with commit. The permission
     * check runs here and again inside CreateGetSharedPrefInstance.
     */
    public void clearAllSharedPrefValue(String sharedPrefname) {
        if (checkPermision()) {
            SharedPreferences sharedPreferences = CreateGetSharedPrefInstance(sharedPrefname);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.commit();
        }
    }


    /**
     * Convert int array list to string by seperator
     *
     * @param inputArray
     * @param seperator
     * @return
     */
    public String convertIntArrayListToString(ArrayList<Integer> inputArray, String seperator) {
        // The permission check also gates this method, so it can return the empty initial value
        // without reading the list.
        String result = "";
        if (checkPermision()) {
            StringBuilder sb = new StringBuilder();
            for (Integer shint : inputArray) {
                sb.append(shint);
                sb.append(seperator);
            }
            // Each value is followed by the separator, and the last character is cut off here.
            // Example: [3, 7] with "," builds "3,7," and trims it to "3,7". An empty list leaves
            // the builder empty, so nothing is trimmed.
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Load array string from shared preference
     *
     * @param sharedPrefname
     * @param dataKey
     * @return
     */
    public ArrayList<String> loadArrayString(String sharedPrefname, String dataKey) {
        // Stays null when the check fails or the key is absent, so callers must handle null apart
        // from an empty list.
        ArrayList<String> contents = null;
        if (checkPermision()) {

            SharedPreferences sharedPreferences = CreateGetSharedPrefInstance(sharedPrefname);
            android.content.SharedPreferences.Editor spe = sharedPreferences.edit();
            Set<String> set = sharedPreferences.getStringSet(dataKey, null);
            if (set != null) {
                // The stored set is copied into a new list whose order follows the set's
                // iteration, not the order in which the values were saved.
                contents = new ArrayList<String>(set);
            }
        }
        return contents;

    }

    /**
     * Load integer from shared preference
     *
     * @param sharedPrefname
     * @param dataKey
     * @return
     */
    public int loadIntData(String sharedPrefname, String dataKey) {
        // 0 is the fallback for a failed check and also the default for a missing key, so a stored
        // 0 can't be told apart from either case.
        int result = 0;
        if (checkPermision()) {
            SharedPreferences sharedPreferences = CreateGetSharedPrefInstance(sharedPrefname);
            result = sharedPreferences.getInt(dataKey, 0);
        }
        return result;
    }

    /**
     * Load string from shared preference
     *
     * @param sharedPrefname
     * @param dataKey
     * @return
     */
    public String loadStringData(String sharedPrefname, String dataKey) {
        // The same empty default covers a failed check and a missing key alike.
        String result = "";
        if (checkPermision()) {
            SharedPreferences sharedPreferences = CreateGetSharedPrefInstance(sharedPrefname);
            result = sharedPreferences.getString(dataKey, "");
        }
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivityInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Both storage request codes return without retrying anything. Only grantResults[0] is read,
     * since each request asks for a single permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READ_STORAGE: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // no follow-up action on grant
                }
                return;
            }

            case REQUEST_WRITE_STORAGE: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // no follow-up action on grant
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Remove value from shared preference
     *
     * @param sharedPrefname
     * @param dataKey
     */
    public void removeSharedPrefValue(String sharedPrefname, String dataKey) {
        // Removing a key that is absent leaves the file's contents unchanged.
        if (checkPermision()) {
            SharedPreferences sharedPreferences = CreateGetSharedPrefInstance(sharedPrefname);
            SharedPreferences.Editor spe = sharedPreferences.edit();
            spe.remove(dataKey);
            spe.commit();
        }
    }

    /**
     * Save array string to shared preference
     *
     * @param sharedPrefname
     * @param dataKey
     * @param stringSet
     */
    public void saveArrayString(String sharedPrefname, String dataKey, ArrayList<String> stringSet) {
        if (checkPermision()) {
            SharedPreferences sharedPreferences = CreateGetSharedPrefInstance(sharedPrefname);
            android.content.SharedPreferences.Editor spe = sharedPreferences.edit();
            // Copying into a HashSet drops duplicates and order: ["b", "a", "b"] is stored as two
            // values, and loadArrayString may return them in a different order.
            Set<String> set = new HashSet<String>();
            set.addAll(stringSet);

            spe.putStringSet(dataKey, set);
            spe.commit();
        }
    }

    /**
     * Save integer to shared preference
     *
     * @param sharedPrefname
     * @param dataKey
     * @param value
     */
    public void saveIntData(String sharedPrefname, String dataKey, int value) {
        if (checkPermision()) {
            SharedPreferences sharedPreferences = CreateGetSharedPrefInstance(sharedPrefname);
            SharedPreferences.Editor spe = sharedPreferences.edit();
            // commit writes synchronously on the calling thread, which is the UI thread when the
            // call comes through SharedPrefPlugin.
            spe.putInt(dataKey, value);
            spe.commit();
        }
    }

    /**
     * Save string to shared preference
     *
     * @param sharedPrefname
     * @param dataKey
     * @param value
     */
    public void saveStringData(String sharedPrefname, String dataKey, String value) {
        // This save does not call checkPermision, so it writes even in cases where the other save
        // methods would return without storing.
        SharedPreferences sharedPreferences = CreateGetSharedPrefInstance(sharedPrefname);
        android.content.SharedPreferences.Editor spe = sharedPreferences.edit();
        spe.putString(dataKey, value);
        spe.commit();
    }

}
