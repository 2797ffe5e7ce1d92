/*
 * Folder paths under external storage, each ending in "/" so a file name can be appended directly.
 */
package com.sollanix.tyg.util;

import android.os.Environment;

public interface StoragePaths {

	String externalStorageDir = Environment.getExternalStorageDirectory()
			.toString();
	String appDir = externalStorageDir + "/ThankYouGram/";
	String templatesDir = appDir + "Templates/";
	String newPicsDir = appDir + "newpics/";
	String tygsDir = appDir + ".TYGS/";
}
