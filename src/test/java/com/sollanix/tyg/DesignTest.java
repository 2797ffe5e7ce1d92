/*
 * Drives TYGDesignActivity under Robolectric with AsyncTasks run inline and Host.idle after each
 * step. Designs start from the page, from an empty path, or from a saved image; tests drag the
 * move view and the four handles, edit the message, pick gallery pictures, preview and save. Sizes
 * follow from the default dock, a 480x320 template shown 320x213, and the default 150x50 box with
 * handles adding 40 each way. Saved images are decoded and checked pixel by pixel.
 */
package com.sollanix.tyg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sollanix.tyg.util.StoragePaths;
import com.sollanix.tyg.views.NewAutoResizeTextView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesignTest {
	/**
	 * DOCK is the top-left pixel of the default template, BLUE the colour of the test pictures,
	 * both as ARGB.
	 */
	private static final int DOCK = 0xFFFFF4CC, BLUE = 0xFF2040A0;

	static TYGDesignActivity design(Intent intent) {
		new File(StoragePaths.tygsDir).mkdirs();
		// Running AsyncTasks inline lets any task the activity starts complete within setup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		TYGDesignActivity design = Robolectric.buildActivity(TYGDesignActivity.class, intent).setup().get();
		Host.idle();
		return design;
	}

	/**
	 * An empty path starts a fresh design; a saved image's path restores its picture and box.
	 */
	static TYGDesignActivity design(String imagePath) {
		return design(new Intent(RuntimeEnvironment.getApplication(), TYGDesignActivity.class).putExtra("image_path", imagePath));
	}

	/**
	 * The top-left pixel tells which picture is shown, the dock or a picked one.
	 */
	static int templatePixel(TYGDesignActivity design) {
		return ((BitmapDrawable) design.templateView.getDrawable()).getBitmap().getPixel(0, 0);
	}

	/** Drags the view by (dx, dy) in one gesture. */
	static void drag(TYGDesignActivity design, int id, int dx, int dy) {
		View view = design.findViewById(id);
		// All three events share time 0 and start at (100, 100), so the whole move arrives as one
		// step of (dx, dy).
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
		Host.idle();
	}

	/** The box is at these margins with this size, and its text is fitted to that size. */
	static void assertBox(TYGDesignActivity design, int left, int top, int width, int height) {
		RelativeLayout.LayoutParams margins = (RelativeLayout.LayoutParams) design.dragLayoutParent.getLayoutParams();
		NewAutoResizeTextView box = design.messageTextView;
		// Joining the four numbers into one string makes a failure show the whole box at once.
		assertEquals(left + "," + top + " " + width + "x" + height,
				margins.leftMargin + "," + margins.topMargin + " " + box.getWidth() + "x" + box.getHeight());
		float size = box.getTextSize();
		// Fitting again at the expected size must leave the text size as it was, which shows the
		// text was already fitted to it.
		box.resizeText(width, height);
		assertEquals(size, box.getTextSize(), 0);
	}

	static void pickPicture(TYGDesignActivity design, int color) throws Exception {
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		File file = File.createTempFile("picture", ".png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
		design.goToGallery(design.templateView);
		Intent started = shadowOf(design).getNextStartedActivityForResult().intent;
		assertEquals(TYGGalleryActivity.class.getName(), started.getComponent().getClassName());
		shadowOf(design).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("gallery_image_path", file.getPath()));
		Host.idle();
	}

	static int count(Bitmap image, int left, int top, int right, int bottom, boolean dark) {
		int count = 0;
		for (int x = left; x < right; x++) {
			for (int y = top; y < bottom; y++) {
				// Pixels with red below 128 count as dark; right and bottom bounds are exclusive.
				count += (Color.red(image.getPixel(x, y)) < 128) == dark ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	public void designStartedByThePageReturnsTheMadeImage() throws Exception {
		ThankYouGramActivity app = Host.launch(null);
		// The page's TYGGlobalClass call with "createtyg" starts the design for a result.
		Host.exec(app, "TYGGlobalClass", "displayTYGTemplateView", "[\"createtyg\",\"\",\"\"]");
		IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		TYGDesignActivity design = design(started.intent);
		assertEquals(DOCK, templatePixel(design));
		assertBox(design, 0, 0, 150, 50);
		// Each of the five buttons of the top row is on the screen with its word on one line.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) design.findViewById(R.id.drag_container).getParent()).getChildAt(0);
		int screen = design.getWindow().getDecorView().getWidth();
		assertEquals(5, buttons.getChildCount());
		for (int i = 0; i < 5; i++) {
			Button button = (Button) buttons.getChildAt(i);
			int[] at = new int[2];
			button.getLocationOnScreen(at);
			assertTrue(button.getText() + " " + at[0] + "+" + button.getWidth(), button.getWidth() > 0 && at[0] + button.getWidth() <= screen);
			assertEquals(button.getText().toString(), 1, button.getLineCount());
		}

		design.done(null);
		Host.idle();
		Intent result = shadowOf(design).getResultIntent();
		// The design's result is handed to the app by hand, as if the design had returned to it.
		shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, result);
		String page = Host.page(app);
		// The page call carries a JSON object between its first '{' and last '}'.
		JSONObject message = new JSONObject(page.substring(page.indexOf('{'), page.lastIndexOf('}') + 1)).getJSONObject("message");
		String path = message.getString("imagepath");
		assertEquals(new File(path).getName(), message.getString("imagename"));
		assertEquals("Thank you very much", message.getString("tyg_message_text"));
		// The 480x320 dock shown 320 wide: the box at (20, 20) to (170, 70) is (30, 30) to (255, 105).
		Bitmap image = BitmapFactory.decodeFile(path);
		assertEquals(480, image.getWidth());
		// More than 200 dark pixels inside the scaled box show the message was drawn; none between
		// rows 110 and 280 shows nothing spilled below.
		assertTrue(count(image, 30, 30, 255, 105, true) > 200);
		assertEquals(0, count(image, 0, 110, 480, 280, true));
		// Near the bottom-right corner of the 480x320 image a strongly red pixel must appear.
		int mark = image.getPixel(470, 310);
		assertTrue(Color.red(mark) > 160 && Color.green(mark) < 60);
	}

	@Test
	public void dragMovesTheBoxWithinTheTemplate() {
		TYGDesignActivity design = design("");
		drag(design, R.id.move_view, 30, 40);
		assertBox(design, 30, 40, 150, 50);
		// The box with its handles is 190x90 on the 320x213 dock.
		drag(design, R.id.move_view, 1000, 1000);
		// The box stops at 320 - 190 = 130 and 213 - 90 = 123.
		assertBox(design, 130, 123, 150, 50);
		drag(design, R.id.move_view, -1000, -1000);
		assertBox(design, 0, 0, 150, 50);
	}

	@Test
	public void eachHandleResizesTheBoxAndRefitsTheText() {
		TYGDesignActivity design = design("");
		float size = design.messageTextView.getTextSize();
		// The right handle is a corner: dx widens to 170 and dy heightens to 110, and the larger
		// box fits a larger text.
		drag(design, R.id.right_textview, 20, 60);
		assertBox(design, 0, 0, 170, 110);
		assertTrue(design.messageTextView.getTextSize() > size);
		// The left handle moves the left edge, so the margin grows as the width shrinks.
		drag(design, R.id.left_textview, 20, 0);
		assertBox(design, 20, 0, 150, 110);
		// The top handle likewise trades height for top margin.
		drag(design, R.id.top_textview, 0, 10);
		assertBox(design, 20, 10, 150, 100);
		drag(design, R.id.bottom_textview, 0, 20);
		assertBox(design, 20, 10, 150, 120);
	}

	@Test
	public void editedMessageShowsOnTheBox() {
		TYGDesignActivity design = design("");
		design.editMessage(null);
		Intent started = shadowOf(design).getNextStartedActivityForResult().intent;
		// The edit screen is built from the started intent and opens with the current message.
		EditMessageActivity edit = Robolectric.buildActivity(EditMessageActivity.class, started).setup().get();
		EditText text = edit.findViewById(R.id.message_view);
		assertEquals("Thank you very much", text.getText().toString());
		// Whitespace-only text is refused with a toast and the edit screen stays open.
		text.setText(" \n");
		edit.done(null);
		assertEquals("Please enter text to proceed", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		text.setText("Thanks a lot");
		edit.done(null);
		shadowOf(design).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("Thanks a lot", design.messageTextView.getText().toString());
	}

	@Test
	public void galleryPictureReplacesTheTemplate() throws Exception {
		TYGDesignActivity design = design("");
		pickPicture(design, BLUE);
		assertEquals(BLUE, templatePixel(design));
		// The 64x48 picture is 4:3, so at 320 wide it is 320 * 3 / 4 = 240 high.
		assertEquals(240, design.templateView.getHeight());
		// A file that is no picture, such as an empty camera output, leaves the dock to design on.
		design.goToGallery(design.templateView);
		Intent started = shadowOf(design).getNextStartedActivityForResult().intent;
		String empty = File.createTempFile("photo", ".jpg").getPath();
		shadowOf(design).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("gallery_image_path", empty));
		Host.idle();
		assertEquals("Image not available", ShadowToast.getTextOfLatestToast());
		// Even the blue picture picked before is dropped.
		assertEquals(DOCK, templatePixel(design));
		design.done(null);
		Host.idle();
		// Done still saves a made image file.
		assertTrue(new File(shadowOf(design).getResultIntent().getStringExtra("image_path")).exists());
	}

	@Test
	public void previewShowsTheImageAndConfirmingFinishesTheDesign() {
		TYGDesignActivity design = design("");
		design.onPreViewClick(null);
		Host.idle();
		Intent started = shadowOf(design).getNextStartedActivityForResult().intent;
		TYGPreviewActivity preview = Robolectric.buildActivity(TYGPreviewActivity.class, started).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.preview_image)).getDrawable()).getBitmap();
		// The preview shows the full 480-wide image, not the 320-wide on-screen design.
		assertEquals(480, shown.getWidth());
		assertFalse(design.isFinishing());
		preview.confirm(null);
		// Confirming returns RESULT_OK, after which the design finishes with a saved image.
		shadowOf(design).receiveResult(started, shadowOf(preview).getResultCode(), null);
		Host.idle();
		assertTrue(design.isFinishing());
		assertTrue(new File(shadowOf(design).getResultIntent().getStringExtra("image_path")).exists());
	}

	@Test
	public void doneSavesTheLayoutThatReopeningRestores() throws Exception {
		TYGDesignActivity design = design("");
		pickPicture(design, BLUE);
		// The corner handle makes the box 170x60, then the move view shifts it to (30, 40).
		drag(design, R.id.right_textview, 20, 10);
		drag(design, R.id.move_view, 30, 40);
		design.done(null);
		Host.idle();
		String made = shadowOf(design).getResultIntent().getStringExtra("image_path");
		// Reopening with the made image's path brings back the blue picture and the moved, resized
		// box.
		TYGDesignActivity reopened = design(made);
		assertEquals(BLUE, templatePixel(reopened));
		assertBox(reopened, 30, 40, 170, 60);
		// An empty path starts afresh and clears the saved layout.
		assertBox(design(""), 0, 0, 150, 50);
		// The same path now restores only the defaults.
		reopened = design(made);
		assertEquals(DOCK, templatePixel(reopened));
		assertBox(reopened, 0, 0, 150, 50);
	}

	@Test
	public void handlesKeepTheBoxInTheTemplateAndAtLeastItsFirstSize() {
		TYGDesignActivity design = design("");
		// Each of these drags would push an edge past the template or shrink the box below 150x50,
		// and each leaves the box as it was.
		drag(design, R.id.left_textview, -10, 0);
		drag(design, R.id.left_textview, 10, 0);
		drag(design, R.id.top_textview, 0, -10);
		drag(design, R.id.top_textview, 0, 10);
		drag(design, R.id.bottom_textview, 0, -10);
		drag(design, R.id.right_textview, -10, -10);
		drag(design, R.id.right_textview, 1000, 1000);
		assertBox(design, 0, 0, 150, 50);
		// A corner move out of bounds one way still resizes the other way.
		drag(design, R.id.right_textview, 1000, 10);
		assertBox(design, 0, 0, 150, 60);
		// Below the box the bottom handle keeps room for two handles: 213 - 40 high at most.
		drag(design, R.id.bottom_textview, 0, 114);
		// At 60 + 114 = 174, over the 173 limit, the drag is refused rather than clamped; 60 + 113
		// = 173 is taken.
		assertBox(design, 0, 0, 150, 60);
		drag(design, R.id.bottom_textview, 0, 113);
		assertBox(design, 0, 0, 150, 173);
	}

	@Test
	public void textTakesTheLargestSizeThatFitsTheBox() {
		NewAutoResizeTextView box = design("").messageTextView;
		// For a short and a long message, the fitted size fits in 50 pixels and one pixel more
		// does not.
		for (String text : new String[] { "Hi", "Thank you for the lovely flowers and the card" }) {
			box.setText(text);
			box.resizeText(150, 50);
			float size = box.getTextSize();
			Host.idle();
			assertTrue(text, box.getLayout().getHeight() <= 50);
			box.setTextSize(TypedValue.COMPLEX_UNIT_PX, size + 1);
			Host.idle();
			assertTrue(text, box.getLayout().getHeight() > 50);
		}
		// 300 letters with no space never fit 150x50, so the search never raises its low end above
		// the 8-pixel minimum.
		box.setText(new String(new char[300]).replace('\0', 'w'));
		box.resizeText(150, 50);
		assertEquals(8, box.getTextSize(), 0);
	}
}
