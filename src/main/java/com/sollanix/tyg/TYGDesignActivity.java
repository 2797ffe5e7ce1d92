/*
 * Lets the user lay a draggable, resizable message box over a template picture and renders the
 * result to a JPEG. setUpViews builds the screen from the current intent, saved layout settings or
 * defaults, and wires the move and edge handles. onTouchDrag and the resize listeners share the
 * margin and size fields to move and size the box. saveDesignImage draws the text and embed mark
 * at template resolution into outputPath, and saveSettingsAndFinish stores the layout and returns
 * that path and the message. Gallery and message-editor results rebuild the screen through
 * setUpViews.
 */
package com.sollanix.tyg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sollanix.tyg.settings.LayoutSettings;
import com.sollanix.tyg.util.BitmapDecoder;
import com.sollanix.tyg.util.AppUtils;
import com.sollanix.tyg.util.StoragePaths;
import com.sollanix.tyg.views.NewAutoResizeTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class TYGDesignActivity extends Activity {
	/**
	 * Display size in pixels, also the target size when decoding the template bitmap.
	 */
	int screenWidth;

	int screenHeight;

	ImageView templateView;

	View dragLayoutParent;

	ViewGroup dragContainer;

	private boolean layoutReady;

	int lastLeft;

	/**
	 * Distance from the touch point to the box's margins at ACTION_DOWN, so a drag keeps the box
	 * under the finger where it was grabbed.
	 */
	private int touchOffsetX;

	int lastTop;

	private int touchOffsetY;

	private DisplayMetrics displayMetrics;

	private View moveView;

	private View rightTextView;

	NewAutoResizeTextView messageTextView = null;

	private String logTag = "TYGDesignActivity";

	String messageText = "Thank you very much";

	boolean textEdited = false;

	int touchDownY = 0;

	/**
	 * Start as dp values, but setUpViews and resetDefaults overwrite them with their pixel
	 * equivalents.
	 */
	int defaultWidthDp = 150;

	int defaultHeightDp = 50;

	/**
	 * Filled in setUpViews to map the template view's measured box onto the screen;
	 * saveDesignImage applies it when copying the template bitmap.
	 */
	Matrix templateMatrix = new Matrix();

	private int galleryRequestCode = 1012;

	private int editRequestCode = 1013;

	int doneRequestCode = 1014;

	Context context = this;

	/**
	 * Path of the picture behind the message; null means the bundled dock drawable is used, both
	 * on screen and in the saved image.
	 */
	String templatePath = null;

	private int textWidth = defaultWidthDp;

	private int textHeight = defaultHeightDp;

	/**
	 * Last JPEG written by saveDesignImage; it is deleted before the next write and by done, and
	 * is returned to the caller as image_path.
	 */
	String outputPath = "";

	String previewLabel = "preview";

	private String doneLabel = "done";

	/**
	 * Layout read from and written back to storage through AppUtils: margins, text box size, text
	 * size and image path.
	 */
	LayoutSettings templateInfo = new LayoutSettings();

	private View.OnTouchListener topListener = new DesignTopResizeListener(this);

	int startLeftMargin = 0;

	int startWidth = 0;

	private View.OnTouchListener leftListener = new DesignLeftResizeListener(this);

	private View.OnTouchListener cornerListener = new DesignCornerResizeListener(this);

	int startTopMargin = 0;

	int startHeight = 0;

	private View.OnTouchListener bottomListener = new DesignBottomResizeListener(this);

	private void setUpViews() {
		setContentView(R.layout.desingtyg);

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		templateView = (ImageView) findViewById(R.id.template);
		messageTextView = (NewAutoResizeTextView) findViewById(R.id.myImageViewText);
		dragLayoutParent = findViewById(R.id.drag_layout_parent);
		moveView = findViewById(R.id.move_view);
		Intent intent = getIntent();
		// The intent is read only while no template path is known. When templatePath is already
		// set, as after a gallery pick, the else branch resets the box and the saved settings
		// instead.
		if ((templatePath == null) && intent != null) {

			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				templatePath = bundle.getString("image_path");

				if (templatePath != null) {
					File file = new File(templatePath);
					if (file.exists()) {
						// The 150 x 50 dp defaults become pixels; at a density of 2.0 they turn
						// into 300 x 100.
						defaultWidthDp = 150;
						defaultHeightDp = 50;

						defaultWidthDp = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, defaultWidthDp,
								displayMetrics);
						defaultHeightDp = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, defaultHeightDp,
								displayMetrics);

						// Saved settings take precedence over the intent: the text box size and
						// template path come from storage, and the stored margins place the box.
						templateInfo = AppUtils.loadSettings(context);
						textWidth = templateInfo.textViewWidth;
						textHeight = templateInfo.textViewHeight;
						templatePath = templateInfo.imagePath;

						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dragLayoutParent
								.getLayoutParams();

						if (templateInfo != null) {
							params.leftMargin = templateInfo.leftMargin;
							params.topMargin = templateInfo.topMargin;
						}

					} else {
						// A path that is missing on disk falls back to the dock and the default
						// layout.
						templatePath = null;
						resetDefaults();
					}
				}
			}
		} else {
			resetDefaults();
		}

		screenHeight = displayMetrics.heightPixels;
		screenWidth = displayMetrics.widthPixels;

		if (templatePath == null) {
			templateView.setImageResource(R.drawable.dock);
		} else {
			File file = new File(templatePath);
			if (file.exists()) {

				templateView.invalidate();
				Bitmap bitmap = BitmapDecoder.decodeScaledBitmap(templatePath,
						screenWidth, screenHeight);
				if (bitmap == null) {
					// Not a picture: the dock is shown and saved, as with no picture.
					templatePath = null;
					templateView.setImageResource(R.drawable.dock);
					Toast.makeText(context, "Image not available", Toast.LENGTH_LONG)
							.show();
				} else {
					// The decoded bitmap is copied into a mutable ARGB_8888 bitmap before it is
					// shown.
					bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
					templateView.setImageBitmap(bitmap);
				}
			} else {
				// Missing file: only a toast is shown, and templatePath stays set.
				Toast.makeText(context, "Image not available", Toast.LENGTH_LONG)
						.show();
			}
		}
		templateView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// Maps the view's measured rectangle onto the full screen, centred and keeping aspect
		// ratio.
		templateMatrix.setRectToRect(new RectF(0, 0, templateView
				.getMeasuredWidth(), templateView.getMeasuredHeight()),
				new RectF(0, 0, screenWidth, screenHeight),
				Matrix.ScaleToFit.CENTER);

		// The box takes the pixel size chosen above, and resizeText fits the message into it.
		messageTextView.getLayoutParams().width = textWidth;
		messageTextView.getLayoutParams().height = textHeight;

		messageTextView.setText(messageText);

		messageTextView.resizeText(textWidth, textHeight);
		dragContainer = (ViewGroup) findViewById(R.id.drag_container);
		// The move handle drags the box, and the right, top, left and bottom handles resize it.
		// Each handle has its own listener built on this activity.
		moveView.setOnTouchListener(new DesignDragListener(this));

		rightTextView = findViewById(R.id.right_textview);
		rightTextView.setOnTouchListener(cornerListener);
		findViewById(R.id.top_textview).setOnTouchListener(topListener);
		findViewById(R.id.left_textview).setOnTouchListener(leftListener);
		findViewById(R.id.bottom_textview).setOnTouchListener(bottomListener);
	}

	/**
	 * Clears the saved settings and puts the box back at the template's top-left corner with the
	 * default 150 x 50 dp size, converted to pixels. It needs displayMetrics and dragLayoutParent
	 * already set, as setUpViews does before calling it.
	 */
	private void resetDefaults() {
		AppUtils.resetSettings(context);
		defaultWidthDp = 150;
		textWidth = defaultWidthDp;
		defaultHeightDp = 50;
		textHeight = defaultHeightDp;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dragLayoutParent
				.getLayoutParams();
		params.leftMargin = 0;
		params.topMargin = 0;

		defaultWidthDp = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, defaultWidthDp, displayMetrics);
		textWidth = defaultWidthDp;
		defaultHeightDp = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, defaultHeightDp, displayMetrics);
		textHeight = defaultHeightDp;
	}

	// Draws the message and the embed mark onto the template and writes the
	// result as a JPEG to a new output path.
	static void saveDesignImage(TYGDesignActivity activity) {
		Bitmap bitmap;
		int textColor;
		// With no picture the dock drawable is drawn with black text; a picture gets white text
		// unless the check below picks black.
		if (activity.templatePath == null) {
			bitmap = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.dock).copy(Bitmap.Config.ARGB_8888, true);
			textColor = Color.BLACK;
		} else {
			// Decoded at screen size, the same as the on-screen copy, so the scale ratios below
			// stay consistent.
			bitmap = BitmapDecoder.decodeScaledBitmap(activity.templatePath,
					activity.screenWidth, activity.screenHeight).copy(
					Bitmap.Config.ARGB_8888, true);
			// Bundled templates other than the dock get black text
			if (activity.templatePath.contains("/ThankYouGram/Templates/")
					&& !activity.templatePath
							.contains("/ThankYouGram/Templates/dock.jpg")) {
				textColor = Color.BLACK;
			} else {
				textColor = Color.WHITE;
			}
		}
		// The copy is transformed by templateMatrix with filtering. The scales and the embed
		// position below still use the size of the untransformed bitmap.
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), activity.templateMatrix, true);
		Canvas canvas = new Canvas(result);
		// Ratios from on-screen pixels to bitmap pixels. Example: a 1080-pixel-wide bitmap shown
		// in a 540-pixel view gives scaleX 2. A box 30 pixels right of the template's left edge is
		// then drawn at x 60, and a 20 px text size becomes 2 × 20 − 1 = 39.
		float scaleX = (float) bitmap.getWidth()
				/ activity.templateView.getWidth();
		float scaleY = (float) bitmap.getHeight()
				/ activity.templateView.getHeight();
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setShadowLayer(1.0F, 1.0F, 1.0F, textColor);
		textPaint.setTextSize(activity.messageTextView.getTextSize() * scaleX
				- 1.0F);
		int[] textLocation = new int[2];
		activity.messageTextView.getLocationOnScreen(textLocation);
		int[] templateLocation = new int[2];
		activity.templateView.getLocationOnScreen(templateLocation);
		// The box's offset from the template's top-left corner is measured on screen, then scaled
		// into bitmap pixels.
		int textX = (int) ((textLocation[0] - templateLocation[0]) * scaleX);
		int textY = (int) ((textLocation[1] - templateLocation[1]) * scaleY);
		WrappedTextLayout textBlock = new WrappedTextLayout(textPaint);
		int scaledTextWidth = (int) (scaleX * activity.messageTextView.getWidth());
		int scaledTextHeight = (int) (scaleY * activity.messageTextView
				.getHeight());
		// WrappedTextLayout wraps the message into the scaled box size and draws its lines from
		// textX, textY.
		textBlock.layoutText(activity.messageTextView.getText().toString(),
				scaledTextWidth, scaledTextHeight);
		textBlock.drawLines(canvas, textX, textY);
		Paint labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setColor(textColor);
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setTextSize(42.0F);
		labelPaint.setShadowLayer(1.0F, 1.0F, 1.0F, Color.WHITE);
		Bitmap embedBitmap = BitmapFactory.decodeResource(
				activity.getResources(), R.drawable.embed);
		Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// The embed mark sits 5 pixels in from the bitmap's bottom-right corner.
		canvas.drawBitmap(embedBitmap,
				bitmap.getWidth() - 5 - embedBitmap.getWidth(),
				bitmap.getHeight() - 5 - embedBitmap.getHeight(), bitmapPaint);
		Calendar now = Calendar.getInstance();
		// The previous output is deleted before the new name is built, so repeated saves leave
		// only the latest file.
		File previousFile = new File(activity.outputPath);
		if (previousFile.exists()) {
			previousFile.delete();
		}
		// The name is tygsDir plus year, day of month, month, hour, minute and second joined by
		// dashes. Month gets +1 because Calendar months start at 0. Two saves in the same second
		// produce the same name.
		activity.outputPath = StoragePaths.tygsDir
				+ now.get(Calendar.YEAR) + "-" + now.get(Calendar.DATE) + "-"
				+ (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.HOUR_OF_DAY)
				+ "-" + now.get(Calendar.MINUTE)
				+ "-" + now.get(Calendar.SECOND) + ".jpg";
		File outputFile = new File(activity.outputPath);
		try {
			// JPEG at quality 95. On IOException the stack trace is printed, and outputPath still
			// names the file.
			FileOutputStream out = new FileOutputStream(outputFile);
			result.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Stores the current layout and returns the saved image to the caller.
	static void saveSettingsAndFinish(TYGDesignActivity activity) {
		// The box's current margins, measured size and text size are saved with templatePath, so a
		// later setUpViews with an existing image restores this layout. The result extras use the
		// keys TYGGlobalClass reads: image_path and tyg_message_text.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.dragLayoutParent
				.getLayoutParams();
		activity.templateInfo.leftMargin = params.leftMargin;
		activity.templateInfo.topMargin = params.topMargin;
		activity.templateInfo.imagePath = activity.templatePath;
		activity.templateInfo.textViewWidth = activity.messageTextView
				.getWidth();
		activity.templateInfo.textViewHeight = activity.messageTextView
				.getHeight();
		activity.templateInfo.textSize = (int) activity.messageTextView
				.getTextSize();
		AppUtils.saveSettings(activity.context, activity.templateInfo);
		Intent resultIntent = new Intent();
		resultIntent.putExtra("image_path", activity.outputPath);
		resultIntent.putExtra("tyg_message_text", activity.messageText);
		activity.setResult(RESULT_OK, resultIntent);
		activity.finish();
	}

	/**
	 * Moves the touched view by changing its RelativeLayout margins. Returns true for every event,
	 * so the view keeps receiving the rest of the gesture.
	 */
	public final boolean onTouchDrag(View view, MotionEvent motionEvent) {
		boolean result = true;
		int maxWidth;
		int maxHeight;
		int touchX = (int) motionEvent.getRawX();
		int touchY = (int) motionEvent.getRawY();

		switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			// Example: a touch at raw x 300 on a box with leftMargin 100 gives an offset of 200.
			// Moving to raw x 50 then gives 50 − 200 = −150, which is clamped to 0.
			touchOffsetX = touchX - layoutParams.leftMargin;
			touchOffsetY = touchY - layoutParams.topMargin;
			break;
		case MotionEvent.ACTION_MOVE:

			RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			int dragOffsetX = touchX - touchOffsetX;
			int dragOffsetY = touchY - touchOffsetY;

			// X stays between 0 and the template width minus the box width; y stays between the
			// template's top and its bottom minus the box height.
			if (dragOffsetX < 0) {
				dragOffsetX = 0;
			}
			maxWidth = templateView.getWidth() - view.getWidth();
			if (dragOffsetX > maxWidth) {
				dragOffsetX = maxWidth;
			}

			if (dragOffsetY < templateView.getTop()) {
				dragOffsetY = templateView.getTop();
			}

			maxHeight = templateView.getBottom() - view.getHeight();
			if (dragOffsetY > maxHeight) {
				dragOffsetY = maxHeight;
			}

			rlParams.leftMargin = dragOffsetX;
			rlParams.topMargin = dragOffsetY;

			// Resetting the right and bottom margins.
			rlParams.rightMargin = -250;
			rlParams.bottomMargin = -250;

			view.setLayoutParams(rlParams);
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
		}

		// The container is invalidated on every event, so the redraw follows the finger.
		dragContainer.invalidate();
		return result;
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Removes any earlier output before ThankYouGramTask runs with the done label; the preview
	 * button runs the same task with previewLabel.
	 */
	public void done(View view) {
		File file = new File(outputPath);
		if (file.exists()) {
			file.delete();
		}
		new ThankYouGramTask(this, doneLabel).execute();
	}

	/**
	 * The current message goes out in the "message" extra, and the edited text comes back under
	 * editRequestCode.
	 */
	public void editMessage(View view) {
		Intent editMessageIntent = new Intent(context,
				EditMessageActivity.class);
		editMessageIntent.putExtra("message", messageText);
		startActivityForResult(editMessageIntent, editRequestCode);
	}

	public void goToGallery(View view) {
		Intent galleryIntent = new Intent(view.getContext(),
				TYGGalleryActivity.class);
		startActivityForResult(galleryIntent, galleryRequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		// A picked picture clears the view references and drag state so setUpViews starts fresh.
		// Because templatePath is set before setUpViews runs, setUpViews takes its reset branch,
		// and the box returns to the default size at the top-left corner.
		if (requestCode == galleryRequestCode) {
			if (resultCode == RESULT_OK && imageReturnedIntent != null) {
				setIntent(imageReturnedIntent);
				messageTextView = null;

				layoutReady = false;

				textEdited = false;

				dragLayoutParent = null;

				dragContainer = null;

				lastLeft = 0;

				touchOffsetX = 0;

				lastTop = 0;

				touchOffsetY = 0;

				touchDownY = 0;

				defaultWidthDp = 150;

				defaultHeightDp = 50;

				rightTextView = null;

				moveView = null;

				templateMatrix = new Matrix();

				templatePath = null;

				screenHeight = 0;

				screenWidth = 0;

				textWidth = defaultWidthDp;

				textHeight = defaultHeightDp;

				templateInfo.textViewWidth = textWidth;

				templateInfo.textViewHeight = textHeight;

				templatePath = imageReturnedIntent
						.getStringExtra("gallery_image_path");
				templateInfo.imagePath = templatePath;
				// setUpViews runs only if the picked file exists; otherwise only a toast is shown.
				File templateFile = new File(templatePath);
				if (templateFile.exists()) {
					setUpViews();
				} else {
					Toast.makeText(context, "Image not available ",
							Toast.LENGTH_LONG).show();
				}

			}
		} else if (requestCode == editRequestCode) {
			// The edited text from the "message" extra replaces messageText, and the screen is
			// rebuilt so the box shows it.
			if (resultCode == RESULT_OK && imageReturnedIntent != null) {
				setIntent(imageReturnedIntent);
				messageText = imageReturnedIntent.getStringExtra("message");
				setUpViews();
			}
		} else if (requestCode == doneRequestCode && resultCode == RESULT_OK) {
			done(null);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpViews();
	}

	public void onPreViewClick(View view) {
		new ThankYouGramTask(this, previewLabel).execute();
	}
}
