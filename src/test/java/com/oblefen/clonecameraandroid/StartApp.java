/*
 * Smoke-runs MainActivity under Robolectric and records what it shows. After the looper settles,
 * printButtons walks the window's view tree depth-first, printing each shown button and each
 * labelled text view. The decor view is then drawn into a bitmap and saved as a PNG under target,
 * and the file's path is printed.
 */
package com.oblefen.clonecameraandroid;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host does: the launcher activity through its lifecycle. Prints the
 * visible buttons and writes a screenshot of the window.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception
	{
		MainActivity oActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		View oRoot = oActivity.getWindow().getDecorView();
		System.out.println("MainActivity shows:");
		printButtons(oRoot);

		// Draws the whole decor view, bars included, at its laid-out size.
		Bitmap oShot = Bitmap.createBitmap(oRoot.getWidth(), oRoot.getHeight(), Bitmap.Config.ARGB_8888);
		oRoot.draw(new Canvas(oShot));
		// target is taken relative to the working directory. The absolute path is printed so the
		// file can be found.
		File oFile = new File("target/MainActivity.png").getAbsoluteFile();
		FileOutputStream oOut = new FileOutputStream(oFile);
		oShot.compress(Bitmap.CompressFormat.PNG, 100, oOut);
		oOut.close();
		System.out.println("Screenshot: " + oFile);
	}

	private void printButtons(View a_oView)
	{
		// isShown is false when the view or any ancestor is hidden, so hidden subtrees are skipped
		// entirely.
		if(!a_oView.isShown())
			return;
		// Views without an id print an empty name.
		String strId = a_oView.getId() == View.NO_ID ? "" : a_oView.getResources().getResourceEntryName(a_oView.getId());
		// CCImageButton is listed as a button and, below, never entered, even though it is a
		// ViewGroup, so its inner views are not printed.
		if(a_oView instanceof ImageButton || a_oView instanceof CCImageButton)
			System.out.println("  button " + strId);
		else if(a_oView instanceof TextView && !strId.isEmpty())
			System.out.println("  text " + strId + ": " + ((TextView)a_oView).getText());
		if(a_oView instanceof ViewGroup && !(a_oView instanceof CCImageButton))
		{
			ViewGroup oGroup = (ViewGroup)a_oView;
			for(int i = 0; i < oGroup.getChildCount(); i++)
				printButtons(oGroup.getChildAt(i));
		}
	}
}
