package com.ralnelia.lohsy.ljsomsh.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.ralnelia.lohsy.sdk.PTConstants;

import java.util.ArrayList;

public class PTPermissionManager implements PTConstants {	
	/**
	 * Collects permissions not yet granted. With needsRationale false it keeps those that need no rationale;
	 * with needsRationale true, those that need one. It returns null if any check throws, so callers must check
	 * for null.
	 */
	private static ArrayList<String> getPermissionsToRequest(Activity activity, String[] permissions, boolean needsRationale){
		ArrayList<String> list = new ArrayList();
		for(int i = 0; i < permissions.length; i++) {
			String permission = permissions[i];
			
			int selfPermission = 0;
			try {
				selfPermission = ActivityCompat.checkSelfPermission(activity, permission);
			} catch (RuntimeException e) {
				// One failing check aborts the scan and discards the permissions already
				// collected.
				return null;
			}
			
			// 没授权
			if (selfPermission != PackageManager.PERMISSION_GRANTED) { 
				
				// 不需要提示
				if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
					if (!needsRationale)
						list.add(permission);
				} else { // 需要提示
					if (needsRationale) {
						list.add(permission);
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Asks in one request for the permissions not yet granted, those needing no rationale first;
	 * the answer comes to the activity's onRequestPermissionsResult with requestCode.
	 */
	public void requestMultiplePermissions(String[] permissions, Activity activity, int requestCode) {
		ArrayList<String> list = getPermissionsToRequest(activity, permissions, false);
		ArrayList<String> rationale = getPermissionsToRequest(activity, permissions, true);
		if (list == null || rationale == null) {
			return;
		}
		list.addAll(rationale);
		if (!list.isEmpty()) {
			ActivityCompat.requestPermissions(activity, list.toArray(new String[list.size()]), requestCode);
		}
	}
}
