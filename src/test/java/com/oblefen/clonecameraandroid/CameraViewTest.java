/*
 * Robolectric tests of the camera screen. A shadowed Camera returns a small solid JPEG whenever
 * the screen shoots, and start() builds the activity and fires its surface callbacks by hand. The
 * tests press the shoot, next and retake buttons. They then check the count label, the shots kept
 * in DataManager, the next screen, and the camera settings the stored preferences lead to.
 */
package com.oblefen.clonecameraandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraViewTest.ShadowShootingCamera.class)
public class CameraViewTest {

	/** Plays the device: takePicture hands over the test's JPEG. */
	@Implements(Camera.class)
	public static class ShadowShootingCamera extends ShadowCamera {
		/**
		 * This field is static because Robolectric makes one shadow per Camera; setUp fills it
		 * before each test.
		 */
		static byte[] _jpeg;
		@RealObject Camera _realCamera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback a_shutter, Camera.PictureCallback a_raw, Camera.PictureCallback a_jpeg)
		{
			// Only the JPEG callback runs, and it runs at once, so the screen gets its picture
			// while performClick is still running.
			a_jpeg.onPictureTaken(_jpeg, _realCamera);
		}
	}

	@Before
	public void setUp()
	{
		// The shared DataManager outlives a test, so preferences are loaded and earlier shots are
		// cleared before each one.
		DataManager.sharedManager().initPreference(RuntimeEnvironment.getApplication());
		DataManager.sharedManager().clearTakenImages();
		// A 48 by 32 picture lets later checks tell that stored shots keep the camera's size.
		Bitmap oBmp = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
		oBmp.eraseColor(0xFF3060A0);
		ByteArrayOutputStream oOut = new ByteArrayOutputStream();
		oBmp.compress(Bitmap.CompressFormat.JPEG, 90, oOut);
		ShadowShootingCamera._jpeg = oOut.toByteArray();
	}

	/** Starts the screen and, as the host does, creates its preview surface. */
	private ActivityController<CameraView> start()
	{
		ActivityController<CameraView> oController = Robolectric.buildActivity(CameraView.class).setup();
		ShadowSurfaceView.FakeSurfaceHolder oHolder = shadowOf((SurfaceView)oController.get().findViewById(R.id.viewCameraSurfaceView1)).getFakeSurfaceHolder();
		// Robolectric creates no real surface, so without this loop the screen would never hear
		// that its surface is ready.
		for(SurfaceHolder.Callback oCallback : oHolder.getCallbacks())
			oCallback.surfaceCreated(oHolder);
		return oController;
	}

	private void click(CameraView a_oActivity, int a_nId, int a_nTimes)
	{
		for(int i = 0; i < a_nTimes; i++)
			a_oActivity.findViewById(a_nId).performClick();
	}

	private String count(CameraView a_oActivity)
	{
		return ((TextView)a_oActivity.findViewById(R.id.takenPhotoCount)).getText().toString();
	}

	@Test
	public void twoShotsThenNextOpensMask()
	{
		ActivityController<CameraView> oController = start();
		CameraView oActivity = oController.get();
		Camera oCamera = oActivity._camera;
		assertTrue(shadowOf(oCamera).isPreviewing());

		// Two shots of the four allowed make the label read 2/4. Next then starts the mask screen
		// and finishes this one.
		click(oActivity, R.id.btnCameraShootNormal, 2);
		assertEquals("2/4", count(oActivity));
		click(oActivity, R.id.btnCameraNext, 1);

		Intent oNext = shadowOf(oActivity).getNextStartedActivity();
		assertEquals(MaskView.class.getName(), oNext.getComponent().getClassName());
		assertTrue(oActivity.isFinishing());
		assertEquals(2, DataManager.sharedManager().getTakenImages().size());
		for(Bitmap oShot : DataManager.sharedManager().getTakenImages())
		{
			assertEquals(48, oShot.getWidth());
			assertEquals(32, oShot.getHeight());
		}

		// Pausing must hand the camera back, and the shadow reports it released.
		oController.pause();
		assertTrue(shadowOf(oCamera).isReleased());
	}

	@Test
	public void nextNeedsTwoShotsFifthRefusedRetakeDropsAll()
	{
		CameraView oActivity = start().get();
		click(oActivity, R.id.btnCameraShootNormal, 1);
		click(oActivity, R.id.btnCameraNext, 1);
		// One shot is too few: next starts nothing and the screen stays open.
		assertNull(shadowOf(oActivity).getNextStartedActivity());
		assertFalse(oActivity.isFinishing());

		// With one shot already taken, four more clicks make five attempts, yet the count stops at
		// 4.
		click(oActivity, R.id.btnCameraShootNormal, 4);
		assertEquals("4/4", count(oActivity));
		assertEquals(4, DataManager.sharedManager().getTakenImages().size());

		// Retake drops every shot at once, not just the last one.
		click(oActivity, R.id.btnCameraRetake, 1);
		assertEquals("0/4", count(oActivity));
		assertEquals(0, DataManager.sharedManager().getTakenImages().size());
	}

	@Test
	public void settingsTakeEffect()
	{
		// The shadow camera supports 320x240, 640x480 and 800x600.
		DataManager.setWinWidth(600);
		// With defaults, the test expects no grid, shutter sound on and, for a 600-wide window,
		// the 640 picture size.
		CameraView oActivity = start().get();
		assertEquals(View.GONE, oActivity.findViewById(R.id.viewGrid).getVisibility());
		assertTrue(shadowOf(oActivity._camera).isShutterSoundEnabled());
		assertEquals(640, oActivity._camera.getParameters().getPictureSize().width);

		DataManager.sharedManager().setGridOn(true);
		DataManager.sharedManager().setSoundOn(false);
		DataManager.sharedManager().setOptmzResolution(false);
		// A second start reads the changed preferences: grid shown, sound off and, with
		// optimisation off, the largest size, 800.
		oActivity = start().get();
		assertEquals(View.VISIBLE, oActivity.findViewById(R.id.viewGrid).getVisibility());
		assertFalse(shadowOf(oActivity._camera).isShutterSoundEnabled());
		assertEquals(800, oActivity._camera.getParameters().getPictureSize().width);
	}
}
