/*
 * Turns an array of integer permission codes into one runtime permission request for an Activity.
 * Each code is matched against the constants below and checked with ContextCompat. Every
 * permission not yet granted is collected into a list of permission strings, and its code is added
 * into a running sum that becomes the request code. The method returns true when a request was
 * issued, so the caller should wait for the permission result. It returns false when nothing
 * needed asking.
 */
package pl.lorriro.zielone.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public final class PermissionUtility {

	private PermissionUtility(){};
	private static final int ASK_MULTIPLE_PERMISSION_REQUEST_CODE = 1000;
	
	private static final String LOG_TAG = "PermUtility";

    /**
     * The codes are distinct powers of two, so the sum of the codes asked for works as a bit mask.
     * For example, read storage plus camera gives 2 + 512 = 514. All nine together give 1022, and
     * any sum is even, so it never equals 1.
     */
    public static final int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 2;
    public static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 4;
    public static final int REQUEST_PERMISSION_ACCESS_LOCATION = 8;
    public static final int REQUEST_PERMISSION_CALL_PHONE = 16;
    public static final int REQUEST_PERMISSION_READ_SMS = 32;
    public static final int REQUEST_PERMISSION_READ_CALL_LOG = 64;
    public static final int REQUEST_PERMISSION_WRITE_CALL_LOG = 128;
    public static final int REQUEST_PERMISSION_ACCESS_NETWORK_STATE = 256;
    public static final int REQUEST_PERMISSION_CAMERA = 512;


    /**
     * The array must be non-null. Its elements are unboxed when compared with the int constants,
     * so a null element throws a NullPointerException.
     */
    public static boolean requestMultiPermission(Activity activity, Integer[] permissions)


	{		
		return checkMulti(activity, permissions);
	}
	
	/**
	 * Values that match no constant are skipped silently. A code listed twice is asked twice and
	 * its value is added twice, for example 2 + 2 = 4, so the sum no longer decodes as a mask.
	 */
	private static boolean checkMulti(Activity activity, Integer[] permissions)
	{
		ArrayList<String> askPermissions  = new ArrayList<>();
		int sumPermissions = 0;
		for(int i = 0; i < permissions.length;i++) {
			// The && short-circuits, so checkSelfPermission runs only for the one constant that
			// the element equals.
			if (permissions[i] == REQUEST_PERMISSION_READ_EXTERNAL_STORAGE
					&& ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				askPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
				sumPermissions = sumPermissions + REQUEST_PERMISSION_READ_EXTERNAL_STORAGE;
			}
			if (permissions[i] == REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE
					&& ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				askPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				sumPermissions = sumPermissions + REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE;
			}
			if (permissions[i] == REQUEST_PERMISSION_ACCESS_LOCATION
					&& ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				askPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
				sumPermissions = sumPermissions + REQUEST_PERMISSION_ACCESS_LOCATION;
			}
			if (permissions[i] == REQUEST_PERMISSION_CALL_PHONE
					&& ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
					!= PackageManager.PERMISSION_GRANTED) {
				askPermissions.add(Manifest.permission.CALL_PHONE);
				sumPermissions = sumPermissions + REQUEST_PERMISSION_CALL_PHONE;
			}
			if (permissions[i] == REQUEST_PERMISSION_READ_SMS
					&& ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS)
					!= PackageManager.PERMISSION_GRANTED) {
				askPermissions.add(Manifest.permission.READ_SMS);
				sumPermissions = sumPermissions + REQUEST_PERMISSION_READ_SMS;
			}
			if (permissions[i] == REQUEST_PERMISSION_READ_CALL_LOG
					&& ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALL_LOG)
					!= PackageManager.PERMISSION_GRANTED) {
				askPermissions.add(Manifest.permission.READ_CALL_LOG);
				sumPermissions = sumPermissions + REQUEST_PERMISSION_READ_CALL_LOG;
			}
			if (permissions[i] == REQUEST_PERMISSION_WRITE_CALL_LOG
					&& ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALL_LOG)
					!= PackageManager.PERMISSION_GRANTED) {
				askPermissions.add(Manifest.permission.WRITE_CALL_LOG);
				sumPermissions = sumPermissions + REQUEST_PERMISSION_WRITE_CALL_LOG;
			}
			if (permissions[i] == REQUEST_PERMISSION_ACCESS_NETWORK_STATE
					&& ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_NETWORK_STATE)
					!= PackageManager.PERMISSION_GRANTED) {
				askPermissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
				sumPermissions = sumPermissions + REQUEST_PERMISSION_ACCESS_NETWORK_STATE;
			}
			if (permissions[i] == REQUEST_PERMISSION_CAMERA
					&& ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {
				askPermissions.add(Manifest.permission.CAMERA);
				sumPermissions = sumPermissions + REQUEST_PERMISSION_CAMERA;
			}
		}
		// An empty list means every requested permission is already granted, or no code matched,
		// so no dialog appears and false is returned.
		if(askPermissions.size() > 0) {
			// This calls the platform Activity.requestPermissions with the summed mask as the
			// request code, so the result arrives in the Activity with that same code.
			activity.requestPermissions(askPermissions.toArray(new String[askPermissions.size()]), sumPermissions);
			return true;
		}else{
			return false;
		}

	}



}
