/*
 * Keeps one shared helper that reports runtime-permission states to a single PermissionCallback
 * and then asks the system for permissions. Each public request first checks current grants and
 * reports each one through a null-guarded notify method. It then calls
 * ActivityCompat.requestPermissions, but only when the app targets API 23 or higher. The user's
 * answer goes to the Activity's onRequestPermissionsResult with request code 100 or 101; this
 * helper does not receive it.
 */
package com.demo.mytooldemo.allbase.tool;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import java.util.List;

/*Manages Android specific version 23 and above permission*/
public class PermissionHelper {

    private PermissionCallback callback;
    private static PermissionHelper instance;

    /**
     * The lazy singleton means every caller shares the same callback field, so setting a callback
     * replaces the one set by any earlier caller.
     */
    public static PermissionHelper getInstance() {
        if (instance == null) {
            synchronized(PermissionHelper.class) {
                if(instance == null) {
                    instance = new PermissionHelper();
                }
            }
        }
        return instance;
    }

    public void requestStoragePermission(Activity activity){
        // Callers hear the current storage state before the system dialog is shown.
        checkStoragePermission(activity);
        requestExternalStorage(activity);
    }

    private void requestExternalStorage(Activity activity) {
        // Apps targeting below 23 get their permissions at install, so nothing is requested.
        if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            String[] permissions = new String[1];
            permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            ActivityCompat.requestPermissions(activity, permissions, 101);
        }
    }

    private void checkStoragePermission(Activity activity) {
        // Below API 23 permissions are granted at install, so storage is reported as granted
        // without checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            notifyStorage(true);
            return;
        }
        if (!isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            notifyStorage(false);
        } else {
            if (callback != null) {
                notifyStorage(true);
            }
        }

    }

    /**
     * There are three cases. Target 23 or higher on a 23+ device uses
     * Activity.checkSelfPermission, and the same target on an older device always counts as
     * denied. A lower target uses PermissionChecker, which also honours app-op revocation; for
     * example, a target-22 app on an API 25 device whose storage access was switched off in
     * settings reads as not granted.
     */
    @SuppressLint("WrongConstant")
    private boolean isPermissionGranted(Activity activity,String permission) {
        // When targeting API 23+ on an older device the result is PERMISSION_DENIED.
        // Apps targeting lower use PermissionChecker instead.
        return (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M ? Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? activity.checkSelfPermission(permission) : PackageManager.PERMISSION_DENIED : PermissionChecker.checkSelfPermission(activity, permission)) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Each notify method forwards to its callback method only when a callback is set; otherwise
     * the result is dropped.
     */
    private void notifyCameraGranted(boolean isGranted) {
        if (callback != null) callback.onCameraPermission(isGranted);}
    private void notifySms(boolean isGranted) { if (callback != null) {callback.onSmsPermission(isGranted);}}
    private void notifyStorage(boolean isGranted) {
        if (callback != null) {
            callback.onStoragePermission(isGranted);
        }
    }

    private void notifyPhone(boolean isGranted) {
        if (callback != null) {
            callback.onPhonePermission(isGranted);
        }
    }

    private void notifyLocation(boolean isGranted) {
        if (callback != null) {
            callback.onLocationPermission(isGranted);
        }
    }

    private void notifyContacts(boolean isGranted) {
        if (callback != null) {
            callback.onContactsPermission(isGranted);
        }
    }
    private void notifyCalendar(boolean isGranted) {
        if (callback != null) {
            callback.onCalendarPermission(isGranted);
        }
    }
    private void notifyAudio(boolean isGranted){
        if (callback != null) {
            callback.onAudioPermission(isGranted);
        }
    }
    private void notifySensors(boolean isGranted){
        if (callback != null) {
            callback.onSensorPermission(isGranted);
        }
    }
    @SuppressLint("WrongConstant")
    public void requestPermissions(Activity activity, List<String> necessaryPermissions) {
        // Below API 23, all nine callbacks report granted, whatever the list holds, and nothing is
        // requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (callback != null) {
                callback.onSmsPermission(true);
                callback.onSensorPermission(true);
                callback.onAudioPermission(true);
                callback.onCalendarPermission(true);
                callback.onContactsPermission(true);
                callback.onLocationPermission(true);
                callback.onPhonePermission(true);
                callback.onStoragePermission(true);
                callback.onCameraPermission(true);
            }
            return;
        }
        // The current state of nine fixed permissions is always reported, in this order from
        // storage to SMS, whatever the list contains. The list only decides what is requested
        // below.
        this.notifyStorage(this.isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        this.notifyCameraGranted(this.isPermissionGranted(activity, Manifest.permission.CAMERA));
        this.notifyPhone(this.isPermissionGranted(activity, Manifest.permission.READ_PHONE_STATE));
        this.notifyLocation(this.isPermissionGranted(activity, Manifest.permission.ACCESS_COARSE_LOCATION));
        this.notifyContacts(this.isPermissionGranted(activity, Manifest.permission.WRITE_CONTACTS));
        this.notifyCalendar(this.isPermissionGranted(activity, Manifest.permission.READ_CALENDAR));
        this.notifySensors(this.isPermissionGranted(activity, Manifest.permission.BODY_SENSORS));
        this.notifyAudio(this.isPermissionGranted(activity, Manifest.permission.RECORD_AUDIO));
        this.notifySms(this.isPermissionGranted(activity, Manifest.permission.READ_SMS));
        if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            // The list is copied into an array of its exact size. The result comes back with
            // request code 100, unlike 101 for storage alone.
            ActivityCompat.requestPermissions(activity, necessaryPermissions.toArray(new String[necessaryPermissions.size()]), 100);
        }
    }

    /**
     * Passing null silences all notifications, because each notify method checks for it.
     */
    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    /**
     * The empty default bodies let a subclass override only the permissions it cares about.
     */
    public static class PermissionCallback {
        public void onSmsPermission(boolean isGranted) {
        }
        public void onAudioPermission(boolean isGranted) {
        }
        public void onSensorPermission(boolean isGranted) {
        }
        public void onCalendarPermission(boolean isGranted) {
        }
        public void onContactsPermission(boolean isGranted) {
        }
        public void onLocationPermission(boolean isGranted) {
        }
        public void onPhonePermission(boolean isGranted) {
        }
        public void onStoragePermission(boolean isGranted) {
        }
        public void onCameraPermission(boolean isGranted) {
        }
    }
}
