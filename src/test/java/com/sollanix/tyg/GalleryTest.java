/*
 * Tests TYGGalleryActivity, which lists saved templates and device pictures, under a stub media
 * provider and with AsyncTasks run inline. Each test writes two templates and two DCIM photos with
 * set modification times and deletes them afterwards. Checks cover the list the page's
 * chooseTYGTemplateView opens, the pick sent back to the page or to the design screen, the camera
 * path with its named output file, and going back with no result.
 */
package com.sollanix.tyg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.GridView;

import com.sollanix.tyg.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.MediaStoreStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
	/**
	 * Absolute paths of the four test pictures, set anew before each test.
	 */
	String template1, template2, photo, oldPhoto;

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The stub is registered as the provider of the "media" authority.
		Robolectric.setupContentProvider(MediaStoreStub.class, "media");
		// The last argument is an age: larger means newer, so photo (3) is newer than oldPhoto
		// (1).
		template1 = picture(StoragePaths.templatesDir, "rose.png", 5);
		template2 = picture(StoragePaths.templatesDir, "dock.jpg", 4);
		oldPhoto = picture(StoragePaths.externalStorageDir + "/DCIM/", "old.jpg", 1);
		photo = picture(StoragePaths.externalStorageDir + "/DCIM/", "new.jpg", 3);
	}

	@After
	public void tearDown() {
		for (String path : new String[] { template1, template2, photo, oldPhoto }) {
			new File(path).delete();
		}
	}

	/**
	 * Writes an 8x6 PNG, whatever the name's extension, and sets its modified time to a fixed base
	 * plus age seconds.
	 */
	static String picture(String dir, String name, int age) throws Exception {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		file.setLastModified(1000000000000L + age * 1000L);
		return file.getAbsolutePath();
	}

	static TYGGalleryActivity gallery(Intent intent) {
		TYGGalleryActivity gallery = Robolectric.buildActivity(TYGGalleryActivity.class, intent).setup().get();
		Host.idle();
		return gallery;
	}

	/** Clicks the path's item and returns the gallery's result. */
	static Intent pick(TYGGalleryActivity gallery, String path) {
		// The item's grid position is its index in imagePaths.
		int at = gallery.imagePaths.indexOf(path);
		((GridView) gallery.findViewById(R.id.gallery_view)).performItemClick(null, at, at);
		// Clicking an item finishes the gallery with RESULT_OK.
		assertTrue(gallery.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		return shadowOf(gallery).getResultIntent();
	}

	@Test
	public void chooseTemplateListsTemplatesAndDevicePicturesAndSendsThePick() throws Exception {
		ThankYouGramActivity app = Host.launch(new File(StoragePaths.templatesDir));
		Host.exec(app, "TYGGlobalClass", "chooseTYGTemplateView", "[]");
		Intent started = shadowOf(app).getNextStartedActivityForResult().intent;
		TYGGalleryActivity gallery = gallery(started);

		ArrayList paths = gallery.imagePaths;
		// Every test picture is listed, none twice, the newer photo first, and the grid has one
		// item per path.
		assertTrue(paths.containsAll(Arrays.asList(template1, template2, photo, oldPhoto)));
		assertEquals(paths.size(), new HashSet<Object>(paths).size());
		assertTrue(paths.indexOf(photo) < paths.indexOf(oldPhoto));
		assertEquals(paths.size(), ((GridView) gallery.findViewById(R.id.gallery_view)).getAdapter().getCount());

		shadowOf(app).receiveResult(started, Activity.RESULT_OK, pick(gallery, template1));
		// Slashes in the path appear as \/ in the JSON; imagepath is "local" and both names are
		// the file name.
		assertTrue(Host.page(app).contains("{\"status\":1,\"message\":{\"picturesource\":\"" + template1.replace("/", "\\/")
				+ "\",\"imagepath\":\"local\",\"filename\":\"rose.png\",\"picturename\":\"rose.png\"}"));
	}

	@Test
	public void pickedPictureBecomesTheDesignTemplate() {
		TYGDesignActivity design = Robolectric.buildActivity(TYGDesignActivity.class, new Intent()).setup().get();
		design.goToGallery(design.templateView);
		Intent started = shadowOf(design).getNextStartedActivityForResult().intent;

		shadowOf(design).receiveResult(started, Activity.RESULT_OK, pick(gallery(started), photo));
		assertEquals(photo, design.templatePath);
		Bitmap shown = ((BitmapDrawable) design.templateView.getDrawable()).getBitmap();
		// The 8x6 picture keeps its 4:3 shape when shown.
		assertEquals(shown.getWidth() * 3 / 4, shown.getHeight());
	}

	@Test
	public void takePhotoReturnsTheCameraOutputAndBackReturnsNothing() {
		// Creates the folder the camera output is named in.
		new File(StoragePaths.newPicsDir).mkdirs();
		TYGGalleryActivity gallery = gallery(new Intent());
		gallery.takePhoto(null);
		Intent camera = shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is given an output location.
		assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		// The camera returns no data, so the path comes from the gallery's own output name.
		shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, null);
		File output = new File(shadowOf(gallery).getResultIntent().getStringExtra("gallery_image_path"));
		assertEquals(new File(StoragePaths.newPicsDir), output.getParentFile());
		// Named year-day-month-hour-minute, so photos of other hours keep their own files.
		Calendar now = Calendar.getInstance();
		// The pattern pins year, month and hour and allows any day and minute.
		assertTrue(output.getName(), output.getName().matches(now.get(Calendar.YEAR) + "-\\d+-" + (now.get(Calendar.MONTH) + 1)
				+ "-" + now.get(Calendar.HOUR_OF_DAY) + "-\\d+"));
		// The framework makes the output file for the camera when the intent is started.
		assertTrue(output.exists());

		TYGGalleryActivity other = gallery(new Intent());
		other.back(null);
		assertTrue(other.isFinishing());
		ShadowActivity shadow = shadowOf(other);
		// Back sets RESULT_CANCELED with no data.
		assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
		assertNull(shadow.getResultIntent());
	}
}
