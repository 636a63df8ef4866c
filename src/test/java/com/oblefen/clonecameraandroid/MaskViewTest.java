/*
 * Tests the mask screen, where the second shot is painted in over the first. Each test refills the
 * shared DataManager singleton with two solid 160x120 shots, red then blue, and turns the guide
 * off. It then launches MaskView and drives it with clicks and synthetic single-finger touches,
 * settling the main looper after each launch. The activity reads its shots from the singleton and
 * writes its composite back there, so the test checks the result without touching the activity's
 * internals. DataManager outlives each test, so setUp has to clear and refill it before every
 * launch.
 */
package com.oblefen.clonecameraandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MaskViewTest {

	/**
	 * Holds the same singleton MaskView reads from and ResultActivity later shows. Shots put in
	 * here are the ones the activity sees, and the result the activity stores is read back through
	 * this field.
	 */
	DataManager _pData = DataManager.sharedManager();

	@Before
	public void setUp()
	{
		_pData.initPreference(RuntimeEnvironment.getApplication());
		// The list still holds the previous test's shots, because the manager is shared. Without
		// the clear, the two adds below would give four shots and a different thumbnail layout.
		_pData.getTakenImages().clear();
		// Two shots as CameraView hands them over: red first, blue second.
		_pData.addTakenImage(shot(Color.RED));
		_pData.addTakenImage(shot(Color.BLUE));
		// With the guide off, no ManView overlay is added over the container, so the drag below
		// reaches the mask. The guide test turns it on itself.
		_pData.setGuideOn(false);
	}

	/**
	 * Each shot is one solid colour, so any pixel of the result tells which shot it came from.
	 */
	private Bitmap shot(int a_nColor)
	{
		Bitmap oBmp = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		oBmp.eraseColor(a_nColor);
		return oBmp;
	}

	private MaskView start()
	{
		// setup() takes the activity through create, start and resume. The idle below then runs
		// whatever those steps posted, so views are laid out before the test reads their sizes.
		MaskView oActivity = Robolectric.buildActivity(MaskView.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return oActivity;
	}

	private void touch(View a_oView, int a_nAction, float a_fX, float a_fY)
	{
		long nTime = SystemClock.uptimeMillis();
		// Down time and event time are equal and there is a single pointer. The event comes from
		// MotionEvent's pool, which is why it is recycled once dispatched.
		MotionEvent oEvent = MotionEvent.obtain(nTime, nTime, a_nAction, a_fX, a_fY, 0);
		a_oView.dispatchTouchEvent(oEvent);
		oEvent.recycle();
	}

	@Test
	public void paintsSecondShotThroughFirstAndOpensResult()
	{
		MaskView oActivity = start();
		// With two shots, only the first thumbnail slot is shown and the second stays GONE.
		assertEquals(View.VISIBLE, oActivity.findViewById(R.id.Mask_thumb_1).getVisibility());
		assertEquals(View.GONE, oActivity.findViewById(R.id.Mask_thumb_2).getVisibility());

		oActivity.findViewById(R.id.Mask_thumb_1).performClick();
		// Picking thumbnail 1 moves the selection backing from slot 0 to slot 1.
		assertEquals(View.VISIBLE, oActivity.findViewById(R.id.Mask_thumb_back1).getVisibility());
		assertEquals(View.INVISIBLE, oActivity.findViewById(R.id.Mask_thumb_back0).getVisibility());

		// The 160x120 base fits the container twice over; a drag along the image's row 40 from
		// x 20 to x 60, in screen pixels.
		View oContainer = oActivity.findViewById(R.id.viewMaskContainer);
		// A container 320 wide shows the 160-wide shot at scale 2, so its 120 rows take 240
		// pixels, centred vertically by fTop. Image point (20, 40) lands at screen (40, fTop +
		// 80), and image x 60 lands at screen x 120.
		assertEquals(320, oContainer.getWidth());
		float fTop = (oContainer.getHeight() - 240) / 2.0f;
		touch(oContainer, MotionEvent.ACTION_DOWN, 40, fTop + 80);
		// Moves go in 10-pixel screen steps, which is 5 image pixels, so the stroke has no gaps.
		for(int x = 50; x <= 120; x += 10)
			touch(oContainer, MotionEvent.ACTION_MOVE, x, fTop + 80);
		touch(oContainer, MotionEvent.ACTION_UP, 120, fTop + 80);

		oActivity.findViewById(R.id.Mask_next_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Pressing next must launch ResultActivity and close the mask screen.
		Intent oIntent = shadowOf(oActivity).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), oIntent.getComponent().getClassName());
		assertTrue(oActivity.isFinishing());
		Bitmap oResult = _pData.getResultImage();
		// The result keeps the shot's 160-pixel width, not the 320-pixel screen size.
		assertEquals(160, oResult.getWidth());
		// (40, 40) lies on the stroke and (22, 44) lies 2 columns and 4 rows off its start, so
		// both show blue. (40, 60), 20 rows below, and (100, 40), 40 columns past the stroke's
		// end, stay red. Together they show the brush has a limited width and stops where the
		// finger stopped.
		assertEquals(Color.BLUE, oResult.getPixel(40, 40));
		assertEquals(Color.BLUE, oResult.getPixel(22, 44));
		assertEquals(Color.RED, oResult.getPixel(40, 60));
		assertEquals(Color.RED, oResult.getPixel(100, 40));
	}

	@Test
	public void retakeDropsShotsAndOpensCamera()
	{
		MaskView oActivity = start();
		oActivity.findViewById(R.id.Mask_retake_btn).performClick();

		Intent oIntent = shadowOf(oActivity).getNextStartedActivity();
		assertEquals(CameraView.class.getName(), oIntent.getComponent().getClassName());
		assertTrue(oActivity.isFinishing());
		// Retake must empty the shared shot list as well as open the camera.
		assertTrue(_pData.getTakenImages().isEmpty());
	}

	@Test
	public void guideShowsDrawingManOnlyWhenOn()
	{
		// With the guide off, the ManView is never added, not just hidden.
		assertNull(start().findViewById(R.id.mask_view_guide_man));

		_pData.setGuideOn(true);
		MaskView oActivity = start();
		ManView oMan = (ManView)oActivity.findViewById(R.id.mask_view_guide_man);
		assertTrue(oMan.isShown());
		int nSize = oMan._oAnimationPointArray.size();
		// idleFor moves Robolectric's paused clock forward and runs every delayed post due in that
		// time. Five step delays should advance the animation index by exactly five, still going
		// forward (sign 1).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MaskView.GUIDE_STEP_DELAY * 5));
		assertEquals(5, oMan._nArrayIdx);
		assertEquals(1, oMan._nSign);
		// Past the whole stroke it walks the mirrored way back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MaskView.GUIDE_STEP_DELAY * nSize));
		assertEquals(-1, oMan._nSign);
		assertTrue(oMan._nArrayIdx < nSize);

		((View)oMan.getParent()).performClick();
		// A click on the man's parent removes the man from the view tree.
		assertNull(oActivity.findViewById(R.id.mask_view_guide_man));
	}
}
