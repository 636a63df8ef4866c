/*
 * Tests the tutorial menu's guide pages, the purchase popup that blocks the locked guides, and the
 * guide video from the main menu. setUp clears the unlock flag and IabHelper's test-owned items,
 * then launches TutorialMenu. Each click is followed by one second of looper time, so page scrolls
 * and posted work settle. The open guide's pager is read from _menu._detailScroll, and page()
 * turns its scroll offset into a page number. Purchase state comes from IabHelper's test hooks, so
 * restore succeeds only after setOwnedForTest.
 */
package com.oblefen.clonecameraandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.oblefen.iab.utils.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The tutorial menu, its pages and purchase gate, and the guide video.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	TutorialMenu _menu;

	@Before
	public void setUp()
	{
		DataManager.sharedManager().initPreference(RuntimeEnvironment.getApplication());
		// Each test starts locked, whatever an earlier test unlocked.
		DataManager.sharedManager().setUnlockedTutorial(false);
		IabHelper.clearOwnedForTest();
		_menu = Robolectric.buildActivity(TutorialMenu.class).setup().get();
		idle();
	}

	@Test
	public void guidesOpenAndPagesTurnByButtonAndSwipe()
	{
		click(_menu, R.id.btn_tutorial_4);
		// Guide 4 has seven pages.
		assertEquals(7, _menu._detailScroll.getChildCount());
		click(_menu, R.id.tutorial_back);
		assertTrue(_menu.findViewById(R.id.tutorialMenuScroll).isShown());
		// Back from a guide returns to the menu and drops the pager.
		assertNull(_menu._detailScroll);

		HorizontalPager oPager = open(1);
		clickOnPage(R.id.tutorialGoRight);
		clickOnPage(R.id.tutorialGoRight);
		assertEquals(2, page(oPager));
		clickOnPage(R.id.tutorialGoLeft);
		assertEquals(1, page(oPager));
		// A drag of -200 moves the finger left, which turns to the next page. +200 turns back.
		swipe(oPager, -200);
		assertEquals(2, page(oPager));
		swipe(oPager, 200);
		assertEquals(1, page(oPager));

		click(_menu, R.id.tutorial_back);
		// The first back closes the guide. The second leaves the menu for MainActivity.
		click(_menu, R.id.tutorial_back);
		assertStarted(MainActivity.class);
		click(_menu, R.id.tutorial_home);
		assertStarted(MainActivity.class);
	}

	@Test
	public void lockedGuideShowsPopupAndPurchaseLeavesItLocked()
	{
		HorizontalPager oPager = open(2);
		clickOnPage(R.id.tutorialGoRight);
		// In locked guide 2, going right stays on page 0 and opens a popup as tall as the
		// container.
		assertEquals(0, page(oPager));
		assertEquals(_menu.findViewById(R.id.tutorial_container).getHeight(), _menu._popup.getHeight());
		click(_menu, R.id.btnTutorialPurchase);
		idle();
		// Purchase with nothing owned leaves the guide locked.
		assertFalse(DataManager.sharedManager().isUnlockedTutorial());
		click(_menu, R.id.btnTutorialClose);
		assertNull(_menu.findViewById(R.id.btnTutorialClose));

		swipe(oPager, -200);
		// A swipe on a locked page brings the popup back and does not turn the page.
		assertNotNull(_menu.findViewById(R.id.btnTutorialClose));
		assertEquals(0, page(oPager));
	}

	@Test
	public void ownedTutorialRestoredUnlocksPages()
	{
		HorizontalPager oPager = open(3);
		clickOnPage(R.id.tutorialGoRight);
		idle();
		// Marks the tutorial as owned, so Restore finds it and unlocks the pages.
		IabHelper.setOwnedForTest(CCIabHelper.SKU_TUTORIAL);
		click(_menu, R.id.btnTutorialRestore);
		idle();
		click(_menu, R.id.btnTutorialClose);

		clickOnPage(R.id.tutorialGoRight);
		// After restoring, going right turns to page 1 with no popup.
		assertEquals(1, page(oPager));
		assertNull(_menu.findViewById(R.id.btnTutorialClose));
	}

	@Test
	public void guideVideoPlaysAndFinishesAtItsEnd()
	{
		MainActivity oMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(oMain, R.id.btnMainMenu);
		click(oMain, R.id.menu_move_btn);
		Intent oIntent = shadowOf(oMain).getNextStartedActivity();
		MoviePlayerActivity oPlayer = Robolectric.buildActivity(MoviePlayerActivity.class, oIntent).setup().get();

		VideoView oVideo = (VideoView)oPlayer.findViewById(R.id.VideoView);
		// The video plays the raw guide resource through an android.resource URI.
		assertEquals("android.resource://com.oblefen.clonecameraandroid/" + R.raw.guide, shadowOf(oVideo).getVideoURIString());
		assertFalse(oPlayer.isFinishing());
		// Firing the completion listener finishes the player.
		shadowOf(oVideo).getOnCompletionListener().onCompletion(null);
		assertTrue(oPlayer.isFinishing());
	}

	private void idle()
	{
		// Advances the looper's clock by one second, enough for the page scrolls to end before
		// page() reads them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void click(android.app.Activity a_oActivity, int a_nId)
	{
		a_oActivity.findViewById(a_nId).performClick();
		idle();
	}

	private HorizontalPager open(int a_nGuide)
	{
		// Guides 1 to 3 map to their buttons by index. Slot 0 is not a guide.
		click(_menu, new int[] { 0, R.id.btn_tutorial_1, R.id.btn_tutorial_2, R.id.btn_tutorial_3 }[a_nGuide]);
		return _menu._detailScroll;
	}

	// Clicks a button on the page the pager shows.
	private void clickOnPage(int a_nId)
	{
		HorizontalPager oPager = _menu._detailScroll;
		// Only the current page's copy of the button is clicked.
		oPager.getChildAt(page(oPager)).findViewById(a_nId).performClick();
		idle();
	}

	private int page(HorizontalPager a_oPager)
	{
		// The scroll must sit exactly on a page boundary. A scroll caught mid-way fails here
		// instead of rounding.
		assertEquals(0, a_oPager.getScrollX() % a_oPager.getWidth());
		return a_oPager.getScrollX() / a_oPager.getWidth();
	}

	// Drags a finger across the pager's middle by the given distance.
	private void swipe(HorizontalPager a_oPager, int a_nDx)
	{
		// Starts half the drag away from the centre, so the drag is centred. For -200 it runs from
		// w/2 + 100 to w/2 - 100.
		float fX = a_oPager.getWidth() / 2 - a_nDx / 2, fY = a_oPager.getHeight() / 2;
		long lTime = SystemClock.uptimeMillis();
		a_oPager.dispatchTouchEvent(MotionEvent.obtain(lTime, lTime, MotionEvent.ACTION_DOWN, fX, fY, 0));
		for(int i = 1; i <= 4; i++)
			a_oPager.dispatchTouchEvent(MotionEvent.obtain(lTime, lTime + 10 * i, MotionEvent.ACTION_MOVE, fX + a_nDx * i / 4, fY, 0));
		a_oPager.dispatchTouchEvent(MotionEvent.obtain(lTime, lTime + 50, MotionEvent.ACTION_UP, fX + a_nDx, fY, 0));
		idle();
	}

	private void assertStarted(Class<?> a_oClass)
	{
		assertEquals(a_oClass.getName(), shadowOf(_menu).getNextStartedActivity().getComponent().getClassName());
	}
}
