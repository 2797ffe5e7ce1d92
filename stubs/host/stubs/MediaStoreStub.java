/*
 * Stand-in for the device's media store (the "media" content provider), which Robolectric lacks.
 * It indexes the files on the external storage the app sees: a query gives the images' _id, _data
 * and date_added, newest first (or the one file whose _data is the selection argument), a thumbnail
 * request for content://media/external/images/media/<id> opens that image file, and a scan_file
 * call (the framework's, for a file:// Uri handed to another app) gives the file's content Uri.
 * Tests register it as a device would have it: Robolectric.setupContentProvider(MediaStoreStub.class, "media").
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.sollanix.tyg.util.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MediaStoreStub extends ContentProvider {

	/** The files under external storage in sorted path order; a file's _id is its index. */
	private static List<File> files() {
		List<File> found = new ArrayList<File>();
		scan(new File(StoragePaths.externalStorageDir), found);
		return found;
	}

	private static void scan(File dir, List<File> found) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				scan(file, found);
			} else {
				found.add(file);
			}
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<File> files = files();
		List<Integer> ids = new ArrayList<Integer>();
		for (int id = 0; id < files.size(); id++) {
			String path = files.get(id).getAbsolutePath();
			if (path.toLowerCase().matches(".+\\.(png|jpe?g)") && (selectionArgs == null || path.equals(selectionArgs[0]))) {
				ids.add(id);
			}
		}
		ids.sort((a, b) -> Long.compare(files.get(b).lastModified(), files.get(a).lastModified()));
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "_data", "date_added" });
		for (int id : ids) {
			cursor.addRow(new Object[] { id, files.get(id).getAbsolutePath(), files.get(id).lastModified() / 1000 });
		}
		return cursor;
	}

	/** What MediaStore.Images.Thumbnails.getThumbnail asks for: the image by id (decoded to size by the caller). */
	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		List<File> files = files();
		int id = Integer.parseInt(uri.getLastPathSegment());
		if (id >= files.size()) {
			throw new FileNotFoundException(uri.toString());
		}
		return new AssetFileDescriptor(ParcelFileDescriptor.open(files.get(id), ParcelFileDescriptor.MODE_READ_ONLY), 0,
				AssetFileDescriptor.UNKNOWN_LENGTH);
	}

	/** What the framework asks when an intent hands out a file:// Uri (MediaStore.scanFile): the file's content Uri. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle result = new Bundle();
		result.putParcelable(Intent.EXTRA_STREAM,
				ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), files().indexOf(new File(arg))));
		return result;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
