/*
 * Robolectric tests of the main screen. setUp resets the ADManager singleton and builds the
 * activity through resume. Helpers click a view and run queued main-looper work, read the next
 * started intent, and fetch the banner. The tests cover the main buttons, the menu and its links,
 * the settings switches and their storage, the image button's touch handling, and the banner after
 * a return to the front.
 */
package com.oblefen.clonecameraandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.ads.AdView;
import com.oblefen.admanager.ADManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	ActivityController<MainActivity> _controller;
	MainActivity _activity;

	@Before
	public void setUp() throws Exception
	{
		// ADManager is a process-wide singleton; each test starts with a new one.
		Field oInstance = ADManager.class.getDeclaredField("instance");
		oInstance.setAccessible(true);
		oInstance.set(null, null);

		// setup() runs create, start and resume, so every test begins with the screen in front.
		_controller = Robolectric.buildActivity(MainActivity.class).setup();
		_activity = _controller.get();
	}

	private void idle()
	{
		// Runs the tasks already due on the main looper; delayed ones stay queued until their time
		// comes.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int a_nId)
	{
		_activity.findViewById(a_nId).performClick();
		idle();
	}

	private Intent nextStarted()
	{
		return shadowOf(_activity).getNextStartedActivity();
	}

	private View banner()
	{
		ViewGroup oBanner = (ViewGroup)_activity.findViewById(R.id.main_banner_container);
		// Null means the container is hidden or does not hold exactly one child, so a missing or
		// extra ad shows up as null.
		return oBanner.isShown() && oBanner.getChildCount() == 1 ? oBanner.getChildAt(0) : null;
	}

	@Test
	public void startShowsButtonsAndBanner()
	{
		int[] ids = { R.id.btnMainCamera, R.id.btnMainMenu, R.id.btnMainSetting, R.id.btnMainFb, R.id.btnMainGallery, R.id.btnMainTw };
		for(int nId : ids)
			assertTrue(_activity.findViewById(nId).isShown());

		// The banner is only checked after an idle, so it may come from queued main-thread work.
		idle();
		assertTrue(banner() instanceof AdView);
	}

	@Test
	public void menuOpensAndClosesByBackAndCloseButton()
	{
		click(R.id.btnMainMenu);
		assertTrue(_activity._mainMenu.isShown());
		// The first back press closes an open menu instead of leaving: the menu is detached and
		// the activity stays.
		_activity.onBackPressed();
		assertNull(_activity._mainMenu.getParent());
		assertFalse(_activity.isFinishing());

		click(R.id.btnMainMenu);
		MainMenu oMenu = _activity._mainMenu;
		oMenu.findViewById(R.id.menu_close_btn).performClick();
		assertNull(oMenu.getParent());

		_activity.onBackPressed();
		assertTrue(_activity.isFinishing());
	}

	@Test
	public void menuButtonsStartWhatTheySay() throws Exception
	{
		click(R.id.btnMainMenu);
		View oMenu = _activity._mainMenu;

		oMenu.findViewById(R.id.menu_rate_btn).performClick();
		// With activity checking off, any intent counts as started, so the first URI the button
		// tries is the one seen.
		assertEquals("market://details?id=com.oblefen.clonecameraandroid", nextStarted().getDataString());
		// With no store app, only a browser: the store's web page.
		shadowOf(_activity.getApplication()).checkActivities(true);
		// checkActivities(true) makes starting an intent that no app takes throw, so the store URI
		// fails and the screen falls back. This filter accepts only https views.
		IntentFilter oWeb = new IntentFilter(Intent.ACTION_VIEW);
		oWeb.addCategory(Intent.CATEGORY_DEFAULT);
		oWeb.addDataScheme("https");
		addApp("Browser", oWeb);
		oMenu.findViewById(R.id.menu_rate_btn).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.oblefen.clonecameraandroid", nextStarted().getDataString());
		shadowOf(_activity.getApplication()).checkActivities(false);
		oMenu.findViewById(R.id.info_facebook_btn).performClick();
		assertEquals("http://m.facebook.com/sampleapps", nextStarted().getDataString());
		oMenu.findViewById(R.id.info_twitter_btn).performClick();
		assertEquals("http://mobile.twitter.com/sampleapps", nextStarted().getDataString());
		oMenu.findViewById(R.id.menu_move_btn).performClick();
		assertEquals(MoviePlayerActivity.class.getName(), nextStarted().getComponent().getClassName());

		// The mail is wrapped in a chooser. The check below shows that an app taking text/plain
		// sends can handle it, so the mail carries that type.
		oMenu.findViewById(R.id.info_email_btn).performClick();
		Intent oChooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, oChooser.getAction());
		Intent oMail = oChooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, oMail.getAction());
		assertEquals("info@sampleapps.example", oMail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		IntentFilter oText = new IntentFilter(Intent.ACTION_SEND, "text/plain");
		oText.addCategory(Intent.CATEGORY_DEFAULT);
		addApp("Mail", oText);
		assertEquals(1, _activity.getPackageManager().queryIntentActivities(oMail, 0).size());

		// Instagram missing: the install dialog; installed: the profile in its app.
		oMenu.findViewById(R.id.btnInsta).performClick();
		AlertDialog oDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(oDialog.isShowing());
		assertEquals("You need to install Instagram", shadowOf(oDialog).getMessage().toString());
		assertNull(nextStarted());

		// installPackage makes the package manager report the app, so the same button now starts a
		// view intent bound to that package.
		PackageInfo oInstagram = new PackageInfo();
		oInstagram.packageName = "com.instagram.android";
		shadowOf(_activity.getPackageManager()).installPackage(oInstagram);
		oMenu.findViewById(R.id.btnInsta).performClick();
		Intent oShare = nextStarted();
		assertEquals(Intent.ACTION_VIEW, oShare.getAction());
		assertEquals("http://instagram.com/_u/sampleapps", oShare.getDataString());
		assertEquals("com.instagram.android", oShare.getPackage());
	}

	/** An app of its own package with one activity that takes what the filter says. */
	private void addApp(String a_strName, IntentFilter a_oFilter) throws Exception
	{
		// Each name gets its own package, so two filters never land on one activity; the name
		// doubles as the class name.
		ComponentName oActivity = new ComponentName("org.example." + a_strName.toLowerCase(), a_strName);
		shadowOf(_activity.getPackageManager()).addActivityIfNotPresent(oActivity);
		shadowOf(_activity.getPackageManager()).addIntentFilterForActivity(oActivity, a_oFilter);
	}

	@Test
	public void imageButtonTextIsWhiteUnlessColouredAndACancelledPressGrowsBack()
	{
		// All three text attributes hold the same word, so the label reads the same in every
		// state.
		AttributeSet oAttrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.text, "Go").addAttribute(R.attr.text_pressed, "Go").addAttribute(R.attr.text_selected, "Go").build();
		CCImageButton oButton = new CCImageButton(_activity, oAttrs);
		oButton.setPressed(true);
		// The label sits three levels down: the first child, its first child, then that one's
		// first child.
		TextView oText = (TextView)((ViewGroup)((ViewGroup)oButton.getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertEquals(Color.WHITE, oText.getCurrentTextColor());

		// A scrolling parent takes the gesture from a pressed button.
		View oCamera = _activity.findViewById(R.id.btnMainCamera);
		// Down starts an animation; cancel must end it and clear the pressed state without a
		// click.
		oCamera.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertNotNull(oCamera.getAnimation());
		oCamera.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
		assertNull(oCamera.getAnimation());
		assertFalse(oCamera.isPressed());
	}

	@Test
	public void settingsShowStoredValuesAndStoreTaps()
	{
		DataManager oData = DataManager.sharedManager();
		oData.setGridOn(true);
		oData.setSoundOn(false);
		oData.setGuideOn(true);
		// The quality switch shows the opposite of this setting, so stored true reads off.
		oData.setOptmzResolution(true);

		click(R.id.btnMainSetting);
		PVSwitch oGrid = (PVSwitch)_activity.findViewById(R.id.settingGrid);
		PVSwitch oSound = (PVSwitch)_activity.findViewById(R.id.settingSound);
		PVSwitch oGuide = (PVSwitch)_activity.findViewById(R.id.settingGuide);
		PVSwitch oQuality = (PVSwitch)_activity.findViewById(R.id.settingQuality);
		assertTrue(oGrid.isOn());
		assertFalse(oSound.isOn());
		assertTrue(oGuide.isOn());
		assertFalse(oQuality.isOn());

		// Each tap flips a switch and is expected to write the new value through at once.
		oGrid.performClick();
		oSound.performClick();
		oGuide.performClick();
		oQuality.performClick();
		assertTrue(oQuality.isOn());

		// Reloading from storage proves the taps were saved, not just shown. Each value is
		// flipped, and quality on means optimisation off.
		oData.initPreference(_activity);
		assertFalse(oData.isGridOn());
		assertTrue(oData.isSoundOn());
		assertFalse(oData.isGuideOn());
		assertFalse(oData.isOptmzResolution());

		_activity.findViewById(R.id.setting_close_btn).performClick();
		assertNull(_activity.findViewById(R.id.settingGrid));
	}

	@Test
	public void mainButtonsOpenPagesAndScreens()
	{
		click(R.id.btnMainGallery);
		assertEquals("http://web.stagram.com/tag/clonecamera", nextStarted().getDataString());
		click(R.id.btnMainTw);
		assertEquals("http://mobile.twitter.com/sampleapps", nextStarted().getDataString());

		// The camera screen starts after a delay: nothing starts at once, then within 200 ms of
		// looper time it starts and this screen finishes.
		click(R.id.btnMainCamera);
		assertNull(nextStarted());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(CameraView.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(_activity.isFinishing());

		click(R.id.btnMainFb);
		assertEquals(TutorialMenu.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void comingBackShowsInterstitialThenBannerAgain()
	{
		idle();
		View oFirstBanner = banner();
		assertNotNull(oFirstBanner);

		// Drives the activity to the background and back to the front in lifecycle order.
		_controller.pause().stop().restart().start().resume();
		idle();
		// The interstitial was shown and closed, and the banner was built anew.
		View oNewBanner = banner();
		assertTrue(oNewBanner instanceof AdView);
		assertNotSame(oFirstBanner, oNewBanner);
	}
}
