/*
 * Tests the share menu opened from the result screen's edit button: saving, mail, Instagram,
 * Facebook, Twitter, and closing. Before each test, both social engines are logged out and a solid
 * 64x48 picture is stored as the result. ResultActivity is then launched and the menu opened, and
 * the menu is found among the activity's _container children. The engine singletons record the
 * last posted text and image, so posts are checked through them. Saving runs off the main thread
 * and reports with a toast, so tests wait for the toast while idling the looper.
 */
package com.oblefen.clonecameraandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.android.FacebookEngine;
import com.oblefen.clonecameraandroid.toolbar.ShareMenu;
import com.oblefen.clonecameraandroid.toolbar.Share_TextNImage;
import com.twitter.android.TwitterEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The share menu's jobs, reached as a person does: the result screen's right navigation button.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareMenuTest {

	Application _app;
	Bitmap _image;
	ResultActivity _activity;
	ShareMenu _menu;

	@Before
	public void openShareMenu()
	{
		// The engines are singletons whose sign-in would carry over from an earlier test.
		FacebookEngine.getInstance().logout();
		TwitterEngine.getInstance().logout();
		_app = RuntimeEnvironment.getApplication();
		// A solid picture with known size; decodedType checks saved files against 64x48.
		_image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		_image.eraseColor(Color.rgb(200, 40, 40));
		DataManager.sharedManager().initPreference(_app);
		DataManager.sharedManager().setResultImage(_image);
		_activity = Robolectric.buildActivity(ResultActivity.class).setup().get();
		idle();
		_activity.findViewById(R.id.navi_edit).performClick();
		idle();
		// The menu is one of _container's direct children, added by the edit button.
		_menu = (ShareMenu)find(ShareMenu.class);
	}

	@Test
	public void saveWritesJpegUnderCloneCamera() throws Exception
	{
		click(_menu, R.id.share_menu_save_btn);
		ViewGroup oBox = (ViewGroup)_menu.findViewById(R.id.share_menu_container);
		// 200 ms of looper time into the save, a progress bar must be showing with progress above
		// zero.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(((ProgressBar)findIn(oBox, ProgressBar.class)).getProgress() > 0);
		waitForToast();
		assertEquals("Image is saved complete", ShadowToast.getTextOfLatestToast());
		// Two more seconds let the finished save remove its progress bar.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(findIn(oBox, ProgressBar.class));

		File[] oFiles = new File(Environment.getExternalStorageDirectory(), "CloneCamera").listFiles();
		assertEquals(1, oFiles.length);
		// Saving writes one JPEG in the CloneCamera folder on external storage, decoding at the
		// picture's size.
		assertEquals("image/jpeg", decodedType(oFiles[0]));

		// Saved again within the second: a second picture beside the first.
		ShadowToast.reset();
		click(_menu, R.id.share_menu_save_btn);
		waitForToast();
		// A second save within the same second adds a new file rather than replacing the first.
		assertEquals(2, oFiles[0].getParentFile().listFiles().length);
	}

	@Test
	public void mailAttachesClonecameraPng() throws Exception
	{
		click(_menu, R.id.share_menu_mail_btn);
		File oFile = new File(Environment.getExternalStorageDirectory(), "clonecamera.png");
		// Mail opens a chooser that wraps an ACTION_SEND carrying clonecamera.png, written as a
		// PNG at the root of external storage.
		Intent oChooser = shadowOf(_app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, oChooser.getAction());
		Intent oSend = oChooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, oSend.getAction());
		assertEquals("image/png", oSend.getType());
		assertEquals(Uri.fromFile(oFile), oSend.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("image/png", decodedType(oFile));
	}

	@Test
	public void instagramSendsOrOffersInstall() throws Exception
	{
		click(_menu, R.id.share_menu_insta_btn);
		// Without Instagram installed, an alert dialog appears and nothing is started.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(_app).getNextStartedActivity());

		PackageInfo oInfo = new PackageInfo();
		oInfo.packageName = "com.instagram.android";
		// Registers the package in Robolectric's package manager, so the second press finds
		// Instagram.
		shadowOf(_app.getPackageManager()).installPackage(oInfo);
		click(_menu, R.id.share_menu_insta_btn);
		Intent oSend = shadowOf(_app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, oSend.getAction());
		// The send intent is aimed at the Instagram package and carries the same clonecamera.png
		// file used by mail.
		assertEquals("com.instagram.android", oSend.getPackage());
		File oFile = new File(Environment.getExternalStorageDirectory(), "clonecamera.png");
		assertEquals(Uri.fromFile(oFile), oSend.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("image/png", decodedType(oFile));
	}

	@Test
	public void facebookSignsInPostsAndLogsOut()
	{
		click(_menu, R.id.share_menu_facebook_btn);
		// Pressing Facebook while logged out signs in, then opens the text-and-image popup and
		// hides the menu.
		assertTrue(FacebookEngine.getInstance().isLogin());
		Share_TextNImage oPopup = (Share_TextNImage)find(Share_TextNImage.class);
		assertEquals(View.INVISIBLE, _menu.getVisibility());
		ImageView oThumb = (ImageView)oPopup.findViewById(R.id.share_textnimage_thumbnail);
		// assertSame: the thumbnail shows the result bitmap object itself.
		assertSame(_image, ((BitmapDrawable)oThumb.getDrawable()).getBitmap());
		type(oPopup, "Hello clones");
		click(oPopup, R.id.share_textnimage_confirm);
		assertEquals("Hello clones", FacebookEngine.getInstance().getLastPostText());
		assertSame(_image, FacebookEngine.getInstance().getLastPostImage());
		// A successful post shows this toast, closes the popup and shows the menu again.
		assertEquals("Image was uploaded successfully.\n", ShadowToast.getTextOfLatestToast());
		assertNull(find(Share_TextNImage.class));
		assertEquals(View.VISIBLE, _menu.getVisibility());

		click(_menu, R.id.share_menu_facebook_btn);
		// Logout signs out and closes the popup.
		click(find(Share_TextNImage.class), R.id.share_textnimage_logout_btn);
		assertFalse(FacebookEngine.getInstance().isLogin());
		assertNull(find(Share_TextNImage.class));
	}

	@Test
	public void twitterCountsAndPosts()
	{
		click(_menu, R.id.share_menu_twitter_btn);
		assertTrue(TwitterEngine.getInstance().isLogin());
		Share_TextNImage oPopup = (Share_TextNImage)find(Share_TextNImage.class);
		type(oPopup, "Hello clones");
		TextView oCount = (TextView)oPopup.findViewById(R.id.share_textnimage_text_count);
		assertEquals(View.VISIBLE, oCount.getVisibility());
		// "Hello clones" is 12 characters, shown against a 90-character limit.
		assertEquals("12/90", oCount.getText().toString());
		click(oPopup, R.id.share_textnimage_confirm);
		assertEquals("Hello clones", TwitterEngine.getInstance().getLastPostText());
		assertSame(_image, TwitterEngine.getInstance().getLastPostImage());
		assertNull(find(Share_TextNImage.class));
	}

	@Test
	public void confirmNeedsTextAndBackOrCloseShutEverything()
	{
		int nChildren = _activity._container.getChildCount();
		ViewGroup oBanner = (ViewGroup)_menu.findViewById(R.id.share_banner_container);
		assertEquals(View.VISIBLE, oBanner.getVisibility());
		// The menu shows its banner area with one child.
		assertEquals(1, oBanner.getChildCount());

		click(_menu, R.id.share_menu_twitter_btn);
		Share_TextNImage oPopup = (Share_TextNImage)find(Share_TextNImage.class);
		View oConfirm = oPopup.findViewById(R.id.share_textnimage_confirm);
		// Confirm is off with no text, on with "x", and off again once the text is cleared.
		assertFalse(oConfirm.isEnabled());
		type(oPopup, "x");
		assertTrue(oConfirm.isEnabled());
		type(oPopup, "");
		assertFalse(oConfirm.isEnabled());

		// Back is sent as a down and an up. It must close both the popup and the menu.
		_activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		_activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertNull(find(Share_TextNImage.class));
		assertNull(find(ShareMenu.class));
		// The count taken with only the menu open drops by one, so nothing else was removed.
		assertEquals(nChildren - 1, _activity._container.getChildCount());

		// Opens the menu again to check that the close button shuts it too.
		_activity.findViewById(R.id.navi_edit).performClick();
		click(_menu, R.id.share_menu_close_btn);
		assertNull(find(ShareMenu.class));
	}

	/** Checks the file decodes to the image's size and returns its type. */
	private String decodedType(File a_oFile) throws Exception
	{
		byte[] oBytes = Files.readAllBytes(a_oFile.toPath());
		BitmapFactory.Options oOpts = new BitmapFactory.Options();
		// Default options decode the whole image and fill outWidth, outHeight and outMimeType.
		BitmapFactory.decodeByteArray(oBytes, 0, oBytes.length, oOpts);
		assertEquals(64, oOpts.outWidth);
		assertEquals(48, oOpts.outHeight);
		return oOpts.outMimeType;
	}

	private void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(View a_oParent, int a_nId)
	{
		a_oParent.findViewById(a_nId).performClick();
		idle();
	}

	private void type(View a_oPopup, String a_strText)
	{
		((EditText)a_oPopup.findViewById(R.id.share_textnimage_edittext)).setText(a_strText);
		idle();
	}

	private View find(Class<?> a_oClass)
	{
		return findIn(_activity._container, a_oClass);
	}

	private View findIn(ViewGroup a_oGroup, Class<?> a_oClass)
	{
		// Looks only at direct children and returns the first match, or null if there is none.
		for(int i = 0; i < a_oGroup.getChildCount(); i++)
			if(a_oClass.isInstance(a_oGroup.getChildAt(i)))
				return a_oGroup.getChildAt(i);
		return null;
	}

	/** Waits for the save thread's toast, idling the main looper that runs its completion. */
	private void waitForToast() throws InterruptedException
	{
		// Stops after about five seconds without failing. The caller's next assertion then reports
		// a missing toast.
		for(int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++)
		{
			Thread.sleep(10);
			idle();
		}
	}
}
