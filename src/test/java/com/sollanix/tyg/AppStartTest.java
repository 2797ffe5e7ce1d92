/*
 * Tests app start-up against template servers set up by Host.launch from a folder of images: the
 * start page loads, one download service runs per template and each lands in the templates folder.
 * It also checks that no download starts when the server is absent or answers an error. The rules
 * of AppUtils for parsing the template list and for getting or downloading one image are checked
 * too.
 */
package com.sollanix.tyg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;

import com.sollanix.tyg.util.AppUtils;
import com.sollanix.tyg.util.StoragePaths;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes a blank 40x30 PNG per name and returns the folder, so the call can be passed straight
	 * to Host.launch.
	 */
	static File templates(File dir, String... names) throws Exception {
		for (String name : names) {
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(dir, name));
		}
		return dir;
	}

	@Test
	public void startLoadsThePageAndSavesEachTemplate() throws Exception {
		ThankYouGramActivity app = Host.launch(templates(folder.newFolder(), "a card.png", "b.png"));
		assertEquals("file:///android_asset/www/index.html", shadowOf(app.appView).getLastLoadedUrl());
		assertEquals(2, Host.runServices());
		for (String name : new String[] { "a card.png", "b.png" }) {
			// A width of 40 shows the saved file is the served image; "a card.png" checks a name
			// with a space.
			assertEquals(40, BitmapFactory.decodeFile(StoragePaths.templatesDir + name).getWidth());
		}
	}

	@Test
	public void unreachableOrFailingServerStartsNoDownload() {
		Host.launch(null);
		assertEquals(0, Host.runServices());
		// The server answers an error text, not the template list.
		Host.launch(new File(folder.getRoot(), "missing"));
		assertEquals(0, Host.runServices());
	}

	@Test
	public void templateResponseAndDownloadRules() throws Exception {
		assertTrue(AppUtils.parseResponse("not json").isEmpty());
		Map parsed = AppUtils.parseResponse("{\"response\":[{\"path\":\"x/a.png\"},{\"path\":\"y/b c.png\",\"n\":1}]}");
		// The count comes under "data_length" and each item under its index as a string, with
		// numbers turned to strings.
		assertEquals(2, parsed.get("data_length"));
		assertEquals("1", ((Map) parsed.get("1")).get("n"));
		assertEquals("b c.png", AppUtils.getFileName((String) ((Map) parsed.get("1")).get("path")));

		Host.launch(templates(folder.newFolder(), "kept.png"));
		String local = folder.newFolder().getPath() + "/";
		// A file already saved is not fetched again; a path the server lacks saves nothing.
		new File(local + "kept.png").createNewFile();
		String base = "https://www.sample-host.example/mobile/templates/";
		assertEquals(local + "kept.png", AppUtils.getOrDownloadImage(app(), base + "kept.png", local));
		// Length 0 shows the empty local file was kept, not overwritten by the served image.
		assertEquals(0, new File(local + "kept.png").length());
		assertEquals("", AppUtils.getOrDownloadImage(app(), base + "missing.png", local));
		assertFalse(new File(local + "missing.png").exists());
	}

	private static android.content.Context app() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}
}
