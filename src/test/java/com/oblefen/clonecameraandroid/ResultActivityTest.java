/*
 * Tests the result screen's editing jobs: pan and zoom, filters, crop, turning and flipping, text
 * boxes, leaving, and saving. Before each test, open() draws the test picture, stores it in
 * DataManager and launches ResultActivity. Tests press toolbar and sub-bar buttons with click(),
 * send one- and two-pointer MotionEvents built by event(), and read pixels from the editing view's
 * drawable (edited()), the view as drawn (drawn()), or getResultBitmapImage(). Overlays such as
 * the crop box, filter grid, popups and text views are direct children of _container, found with
 * child(). Filter previews are built off the main thread, so idleUntil alternates real sleeps with
 * main-looper idling.
 */
package com.oblefen.clonecameraandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblefen.clonecameraandroid.popup.PopupDialog;
import com.oblefen.clonecameraandroid.toolbar.CropView;
import com.oblefen.clonecameraandroid.toolbar.FilterSelectView;
import com.oblefen.clonecameraandroid.toolbar.FilterSelectViewItem;
import com.oblefen.clonecameraandroid.toolbar.TextBox;
import com.oblefen.clonecameraandroid.toolbar.Text_Input_View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

/**
 * The result screen's jobs on a 200x100 image: left half red, right half blue, and a green 50x50
 * block in the top-left corner.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

	/**
	 * Replaced by every call to open() and by the immutable-picture test, so helpers always act on
	 * the newest activity.
	 */
	ResultActivity _activity;

	@Before
	public void open()
	{
		Bitmap oBmp = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		oBmp.eraseColor(Color.BLUE);
		Canvas oCanvas = new Canvas(oBmp);
		Paint oPaint = new Paint();
		oPaint.setColor(Color.RED);
		// drawRect's right and bottom edges are exclusive: red covers columns 0 to 99, blue 100 to
		// 199, and green columns and rows 0 to 49.
		oCanvas.drawRect(0, 0, 100, 100, oPaint);
		oPaint.setColor(Color.GREEN);
		oCanvas.drawRect(0, 0, 50, 50, oPaint);
		DataManager.sharedManager().setResultImage(oBmp);
		_activity = Robolectric.buildActivity(ResultActivity.class).setup().get();
		idle();
	}

	@Test
	public void openFitsTheImageBetweenTheBarsAndFingersPanAndZoomIt()
	{
		TouchImageView oView = _activity._ImageViewOriginal;
		assertTrue(oView.getTop() >= _activity.findViewById(R.id.view_navigationbar).getBottom());
		assertTrue(oView.getBottom() <= _activity.findViewById(R.id.result_toolbar).getTop());
		// The view keeps the picture's 2:1 shape, within one pixel, when fitted between the
		// navigation bar and the toolbar.
		assertEquals(2 * oView.getHeight(), oView.getWidth(), 1);
		// Row 3/4 of the view's height lies below the green block, so only red and blue appear
		// along it.
		int w = oView.getWidth(), y = oView.getHeight() * 3 / 4;
		assertEquals(Color.BLUE, drawn(oView).getPixel(w * 3 / 4, y));
		touch(oView, MotionEvent.ACTION_DOWN, w / 4, y);
		// Dragging right by half the view's width should bring the pixel first seen at w/4, which
		// is red, under w*3/4. That proves the pan follows the finger one to one.
		touch(oView, MotionEvent.ACTION_MOVE, w * 3 / 4, y);
		touch(oView, MotionEvent.ACTION_UP, w * 3 / 4, y);
		assertEquals(Color.RED, drawn(oView).getPixel(w * 3 / 4, y));
		touch(oView, MotionEvent.ACTION_DOWN, 100, y);
		// The pointer index sits in the action's upper bits, so this is the second finger going
		// down. The two fingers are 40 pixels apart.
		touch(oView, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, y, 140, y);
		// The spread grows from 40 to 80 pixels, and the test expects the matrix's x scale to read
		// 2.
		touch(oView, MotionEvent.ACTION_MOVE, 80, y, 160, y);
		float[] fValues = new float[9];
		oView.matrix.getValues(fValues);
		assertEquals(2, fValues[Matrix.MSCALE_X], 0.01);
	}

	@Test
	public void filtersChangeThePixelsAndDoneKeepsThem() throws Exception
	{
		click(R.id.toolbar_filter);
		// Cell 8 is Sepia and cell 0 is Green Scale, as the name label confirms. Both are sampled
		// at (75, 75), a point in the picture's red lower-left area.
		int nSepia = pickFilter(R.id.filter_selected_view8, "Sepia");
		click(R.id.sub_filter_back);
		int nGreen = pickFilter(R.id.filter_selected_view0, "Green Scale");
		assertNotEquals(Color.RED, nSepia);
		assertNotEquals(Color.RED, nGreen);
		assertNotEquals(nSepia, nGreen);
		click(R.id.navi_done);
		// Done closes the editing view and writes the last picked filter into the result picture.
		assertNull(_activity._ImageViewEditing);
		assertEquals(nGreen, _activity.getResultBitmapImage().getPixel(75, 75));
	}

	@Test
	public void filterBackAndCancelBringBackTheUnfilteredImageAndThumbnailsShowTheCrop() throws Exception
	{
		// The square is dragged far right, so it ends over the blue half: x 100 to 199.
		cropSquare(300);
		click(R.id.toolbar_filter);
		idleUntil(() -> child(FilterSelectView.class) != null);
		View oCell = child(FilterSelectView.class).findViewById(R.id.filter_selected_view7).findViewById(R.id.filter_select_view_item_image);
		// The preview cells are built from the cropped part, checked here through one corner pixel
		// of cell 7's picture.
		assertEquals(0xff1d1d1d, ((BitmapDrawable)((ImageButton)oCell).getDrawable()).getBitmap().getPixel(2, 2));
		pickFilter(R.id.filter_selected_view8, "Sepia");
		click(R.id.sub_filter_back);
		assertTrue(child(FilterSelectView.class).isShown());
		// Back from a filter returns to the grid and restores the unfiltered red at (75, 75). The
		// editing bitmap stays the whole picture, not the crop.
		assertEquals(Color.RED, edited().getPixel(75, 75));
		pickFilter(R.id.filter_selected_view8, "Sepia");
		click(R.id.navi_cancel);
		assertNull(_activity._ImageViewEditing);
		// Cancel discards the filter, leaving the result uncropped and unfiltered.
		assertEquals(Color.RED, _activity.getResultBitmapImage().getPixel(75, 75));
	}

	@Test
	public void cropDoneKeepsTheChosenPart()
	{
		cropSquare(300);
		click(R.id.navi_done);
		Bitmap oBmp = _activity.getResultBitmapImage();
		// Done cuts the picture to the 100x100 square. Its corner (0, 0) is the picture's (100,
		// 0), which is blue, since green is only on the left.
		assertEquals(100, oBmp.getWidth());
		assertEquals(100, oBmp.getHeight());
		assertEquals(Color.BLUE, oBmp.getPixel(0, 0));
	}

	@Test
	public void adjustTurnsAndFlipsWithTheCropAndCancelBringsBackTheImage()
	{
		// A drag of 0 leaves the 1:1 square on the left half, columns and rows 0 to 99.
		cropSquare(0);
		click(R.id.toolbar_adjust);
		// Turning right maps (x, y) to (99 - y, x) on a 100x200 result. Green (0-49, 0-49) moves
		// to columns 50 to 99, so (90, 10) is green. (50, 150) comes from (150, 49), which is
		// blue.
		click(R.id.sub_adjust_right);
		assertEquals(100, edited().getWidth());
		assertEquals(Color.GREEN, edited().getPixel(90, 10));
		assertEquals(Color.BLUE, edited().getPixel(50, 150));
		// The crop square turns with the picture: its columns 0 to 99 become rows 0 to 99 again.
		assertEquals(new Rect(0, 0, 100, 100), _activity._ImageViewEditing.getCropRect());
		// The drawn view's bottom-left pixel is red. That fits the view showing the turned square,
		// whose (0, 99) comes from the original's red (99, 99).
		assertEquals(Color.RED, drawn(_activity._ImageViewEditing).getPixel(2, _activity._ImageViewEditing.getHeight() - 3));
		click(R.id.sub_adjust_fh);
		// The horizontal flip maps column x to 99 - x, so green moves to columns 0 to 49.
		assertEquals(Color.GREEN, edited().getPixel(10, 10));
		click(R.id.sub_adjust_left);
		// Turning left maps (x, y) to (y, 99 - x) on a 200x100 result, sending green rows 0 to 49
		// to rows 50 to 99. The vertical flip below brings them back to rows 0 to 49.
		assertEquals(Color.GREEN, edited().getPixel(10, 90));
		click(R.id.sub_adjust_fv);
		assertEquals(Color.GREEN, edited().getPixel(10, 10));
		click(R.id.navi_cancel);
		// Cancel after the turns gives back the untouched 200x100 picture.
		Bitmap oBmp = _activity.getResultBitmapImage();
		assertEquals(200, oBmp.getWidth());
		assertEquals(Color.GREEN, oBmp.getPixel(10, 10));
		assertEquals(Color.BLUE, oBmp.getPixel(150, 50));
	}

	@Test
	public void backKeyAndNavigationBackAskYesLeavesNoStays()
	{
		_activity.onBackPressed();
		// No removes the confirmation popup and keeps the screen open.
		child(PopupDialog.class).findViewById(R.id.popup_no_btn).performClick();
		assertNull(child(PopupDialog.class));
		_activity.onBackPressed();
		child(PopupDialog.class).findViewById(R.id.popup_yes_btn).performClick();
		// Yes from the back key returns to the mask screen.
		assertEquals(MaskView.class.getName(), shadowOf(_activity).getNextStartedActivity().getComponent().getClassName());
		// A new activity replaces the one that was left, so navi_back runs on a live screen.
		open();
		click(R.id.navi_back);
		// The navigation back button asks the retake question, and Yes leads to MainActivity
		// instead.
		assertEquals(_activity.getString(R.string.RETAKE_POPUP_TITLE), ((TextView)_activity.findViewById(R.id.popup_title)).getText());
		child(PopupDialog.class).findViewById(R.id.popup_yes_btn).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(_activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void textInputDonePutsTheTextOnTheImage()
	{
		// The text box presumably reads its settings from preferences, so they are bound to this
		// activity first.
		DataManager.sharedManager().initPreference(_activity);
		_activity.setEditMode(true);
		Text_Input_View oInput = new Text_Input_View(_activity);
		_activity._container.addView(oInput);
		idle();
		// Blank text has nothing to show: Done stays off and places no box.
		((TextView)oInput.findViewById(R.id.input_edit_text)).setText("   ");
		assertFalse(_activity.findViewById(R.id.navi_done).isEnabled());
		click(R.id.navi_done);
		assertNull(child(TextBox.class));
		((TextView)oInput.findViewById(R.id.input_edit_text)).setText("Hi");
		click(R.id.navi_done);
		// Done with real text removes the input view and adds a TextBox showing the text as a
		// bitmap.
		assertNull(child(Text_Input_View.class));
		Bitmap oText = ((BitmapDrawable)child(TextBox.class).getDrawable()).getBitmap();
		int nInk = 0;
		for(int x = 0; x < oText.getWidth(); x++)
			nInk += Color.alpha(oText.getPixel(x, oText.getHeight() / 2)) > 128 ? 1 : 0;
		assertTrue(nInk > 0);
	}

	@Test
	public void textBoxKeepsSizeAndPlaceThroughPinchTurnAndNewTextAndStopsWhenRemoved() throws Exception
	{
		// Starts from a placed "Hi" box.
		textInputDonePutsTheTextOnTheImage();
		TextBox oBox = child(TextBox.class);
		oBox.onTouchDown(event(MotionEvent.ACTION_DOWN, 10, 10));
		// A drag from (10, 10) to (40, 30) moves the box by (30, 20).
		oBox.onTouchMove(event(MotionEvent.ACTION_MOVE, 40, 30));
		oBox.onPintchStart(event(MotionEvent.ACTION_POINTER_DOWN, 0, 0, 100, 0));
		// Pinching from a 100-pixel spread to a 150-pixel spread changes the scale. The resulting
		// _fBaseScale becomes the expected value.
		oBox.onPintchDetected(event(MotionEvent.ACTION_MOVE, 0, 0, 150, 0));
		oBox.onPintchEnd(event(MotionEvent.ACTION_POINTER_UP, 0, 0, 150, 0));
		float fPinched = oBox._fBaseScale;
		oBox.onRotationStart(0);
		// A zero-angle turn must keep both the pinched scale and the (30, 20) offset.
		oBox.onRotation(0);
		assertMatrix(oBox, fPinched, 30, 20);

		oBox.setText("Hello");
		// New text may change the base scale, but the box keeps that scale and its (30, 20) place.
		assertMatrix(oBox, oBox._fBaseScale, 30, 20);

		// Removed, its border timer is stopped: a stopped Timer takes no more tasks.
		_activity._container.removeView(oBox);
		// _timer is private, so it is read by reflection.
		Field oTimer = TextBox.class.getDeclaredField("_timer");
		oTimer.setAccessible(true);
		assertThrows(IllegalStateException.class, () -> ((Timer)oTimer.get(oBox)).schedule(new TimerTask() { public void run() {} }, 0));
	}

	/**
	 * Checks the box matrix's x scale and its x and y translation against the expected values.
	 */
	void assertMatrix(TextBox a_oBox, float a_fScale, float a_fX, float a_fY)
	{
		float[] fValues = new float[9];
		a_oBox._TextMatrix.getValues(fValues);
		assertEquals(a_fScale, fValues[Matrix.MSCALE_X], 0.0001);
		assertEquals(a_fX, fValues[Matrix.MTRANS_X], 0.01);
		assertEquals(a_fY, fValues[Matrix.MTRANS_Y], 0.01);
	}

	@Test
	public void switchingCategoryOrCancellingWhilePreviewsLoadLeavesOneGridOrNone() throws Exception
	{
		// A worker's uncaught error would end the app.
		List<Throwable> oErrors = new ArrayList<>();
		Thread.UncaughtExceptionHandler oHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> oErrors.add(e));
		// Retro chosen twice before any preview set is shown.
		_activity.findViewById(R.id.toolbar_filter).performClick();
		_activity.findViewById(R.id.sub_filter_retro).performClick();
		// The second Retro click arrives while the first set of previews is still loading.
		_activity.findViewById(R.id.sub_filter_retro).performClick();
		idleUntil(() -> child(FilterSelectView.class) != null);
		// Real time lets any worker still running finish and post its results before the grids are
		// counted.
		Thread.sleep(300);
		idle();
		int nGrids = 0;
		for(int i = 0; i < _activity._container.getChildCount(); i++)
			nGrids += _activity._container.getChildAt(i) instanceof FilterSelectView ? 1 : 0;
		// Two Retro clicks must leave exactly one grid, with Retro still marked selected.
		assertEquals(1, nGrids);
		assertTrue(_activity.findViewById(R.id.sub_filter_retro).isSelected());

		// Special chosen, then Cancel before its previews show.
		_activity.findViewById(R.id.sub_filter_special).performClick();
		// Cancel comes right after Special, before its previews can show. Any late previews must
		// not bring a grid or the editing view back.
		click(R.id.navi_cancel);
		Thread.sleep(300);
		idle();
		assertNull(child(FilterSelectView.class));
		assertNull(_activity._ImageViewEditing);
		// The old handler goes back in before the last assertion, so its failure cannot leave the
		// recorder in place for later tests.
		Thread.setDefaultUncaughtExceptionHandler(oHandler);
		assertEquals(Collections.emptyList(), oErrors);

		// A cell built with a style and destroyed before it had a picture.
		FilterSelectViewItem oItem = new FilterSelectViewItem(_activity, null, 0);
		oItem.setName("Sepia");
		oItem.destroy();
	}

	@Test
	public void anImmutablePictureCroppedWholeKeepsItsBitmap() throws Exception
	{
		// The second argument false makes the copy immutable.
		DataManager.sharedManager().setResultImage(_activity.getResultBitmapImage().copy(Bitmap.Config.ARGB_8888, false));
		_activity = Robolectric.buildActivity(ResultActivity.class).setup().get();
		idle();
		click(R.id.toolbar_crop);
		click(R.id.toolbar_filter);
		// Opening crop and leaving it untouched gives a crop rectangle covering the whole 200x100
		// picture.
		assertEquals(new Rect(0, 0, 200, 100), _activity._ImageViewEditing.getCropRect());
		idleUntil(() -> child(FilterSelectView.class) != null);
		// A whole-picture crop must not recycle the shown bitmap, either while filtering or after
		// Done.
		assertFalse(edited().isRecycled());
		click(R.id.navi_done);
		assertFalse(_activity.getResultBitmapImage().isRecycled());
	}

	@Test
	public void savingTwiceInOneSecondKeepsBothPictures()
	{
		// Both calls are expected to return null.
		assertNull(_activity.SaveImagefile(_activity.getResultBitmapImage()));
		assertNull(_activity.SaveImagefile(_activity.getResultBitmapImage()));
		// Two files after two quick saves show the second did not overwrite the first.
		assertEquals(2, new File(Environment.getExternalStorageDirectory(), "CloneCamera").listFiles().length);
	}

	/** Crop tool, 1:1 (the left square), and the box dragged right: far, it stops on the blue half. */
	void cropSquare(int a_nDrag)
	{
		click(R.id.toolbar_crop);
		click(R.id.sub_crop_1_1);
		// The box's centre is taken from its top-left and bottom-right corner handles. The drag
		// runs from there, a_nDrag pixels to the right.
		View oCrop = child(CropView.class), oLT = oCrop.findViewById(R.id.crop_view_LT), oRB = oCrop.findViewById(R.id.crop_view_RB);
		float x = (oLT.getLeft() + oRB.getRight()) / 2, y = (oLT.getTop() + oRB.getBottom()) / 2;
		touch(oCrop, MotionEvent.ACTION_DOWN, x, y);
		touch(oCrop, MotionEvent.ACTION_MOVE, x + a_nDrag, y);
		touch(oCrop, MotionEvent.ACTION_UP, x + a_nDrag, y);
	}

	int pickFilter(int a_nCell, String a_strName) throws Exception
	{
		// The grid is built asynchronously, so the wait covers both its creation and its first
		// showing.
		idleUntil(() -> child(FilterSelectView.class) != null && child(FilterSelectView.class).isShown());
		child(FilterSelectView.class).findViewById(a_nCell).findViewById(R.id.filter_select_view_item_image).performClick();
		TextView oName = (TextView)_activity.findViewById(R.id.sub_filter_name);
		idleUntil(() -> oName.isShown());
		assertEquals(a_strName, oName.getText());
		// (75, 75) lies in the picture's red lower-left area, so the filtered colour there can be
		// compared across filters.
		return edited().getPixel(75, 75);
	}

	void idleUntil(BooleanSupplier a_oDone) throws Exception
	{
		// Up to 500 rounds of 10 ms gives about five seconds. Each round also runs whatever
		// workers posted to the main looper.
		for(int i = 0; i < 500 && !a_oDone.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			idle();
		}
		// Fails here if the condition never became true, instead of letting a later step fail on a
		// null.
		assertTrue(a_oDone.getAsBoolean());
	}

	void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(int a_nId)
	{
		_activity.findViewById(a_nId).performClick();
		// Idles after the click so work posted by the click has run before the next check.
		idle();
	}

	Bitmap edited()
	{
		return ((BitmapDrawable)_activity._ImageViewEditing.getDrawable()).getBitmap();
	}

	Bitmap drawn(View a_oView)
	{
		// Renders the view into a bitmap of its own size, giving what is on screen, including the
		// crop and the view's matrix.
		Bitmap oBmp = Bitmap.createBitmap(a_oView.getWidth(), a_oView.getHeight(), Bitmap.Config.ARGB_8888);
		a_oView.draw(new Canvas(oBmp));
		return oBmp;
	}

	<T extends View> T child(Class<T> a_oClass)
	{
		// Looks only at direct children of _container and returns the first match, or null if
		// there is none.
		for(int i = 0; i < _activity._container.getChildCount(); i++)
			if(a_oClass.isInstance(_activity._container.getChildAt(i)))
				return a_oClass.cast(_activity._container.getChildAt(i));
		return null;
	}

	/** One touch event with a pointer at each (x, y) pair, in the view's coordinates. */
	void touch(View a_oView, int a_nAction, float... a_fXY)
	{
		a_oView.dispatchTouchEvent(event(a_nAction, a_fXY));
		idle();
	}

	MotionEvent event(int a_nAction, float... a_fXY)
	{
		// An odd count of values leaves its last value unused, because of the integer division.
		int n = a_fXY.length / 2;
		MotionEvent.PointerProperties[] oProps = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] oCoords = new MotionEvent.PointerCoords[n];
		for(int i = 0; i < n; i++)
		{
			oProps[i] = new MotionEvent.PointerProperties();
			// Pointer ids run 0 to n-1, matching their indexes, as the pointer-down action above
			// assumes.
			oProps[i].id = i;
			oCoords[i] = new MotionEvent.PointerCoords();
			oCoords[i].x = a_fXY[2 * i];
			oCoords[i].y = a_fXY[2 * i + 1];
		}
		// Down and event times are 0, x and y precision are 1, and device, edge flags, source and
		// flags are 0.
		return MotionEvent.obtain(0, 0, a_nAction, n, oProps, oCoords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
