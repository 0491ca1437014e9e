/*
 * Checks grants for the current process and user through the Context given at construction.
 */
package br.com.brirerix.framework.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionUtils {

	private Context context;

	public PermissionUtils(Context context) {
		this.context = context;
	}

	/**
	 * True only when every permission named is granted to this app.
	 */
	public boolean hasGrantedAllAndroidPermissions(String... permissions) {

		// Returns false at the first refused name; an empty argument list skips the loop and
		// yields true.
		for(String permission : permissions) {
			if(context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}

		return true;
	}

}
