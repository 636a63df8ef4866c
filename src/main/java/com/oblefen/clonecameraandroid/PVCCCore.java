/*
 * Keeps three pixel backups of an image and applies colour effects to bitmaps. A backup stores a
 * copy of a bitmap's ARGB pixels with its size, indexed by the slot's ordinal. Rotate and flip
 * rebuild only the ADJUST slot's array, and getBackupImage writes a slot back into a caller's
 * bitmap. Each filter wraps the bitmap in Pixels and runs a chain of passes that each rewrite the
 * same int array. It ends with done, which copies the array into the bitmap if it is mutable and
 * returns that same bitmap.
 */
package com.oblefen.clonecameraandroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.Random;

/**
 * The clone camera image core: backups of the edited image, rotate and flip of the ADJUST backup,
 * and filters, which change the given bitmap's pixels in place and return it.
 */
public class PVCCCore
{
	public enum E_CCCORE_BACKUP
	{
		E_CCCORE_BACKUP_ORIGINAL,
		E_CCCORE_BACKUP_FILTER,
		E_CCCORE_BACKUP_ADJUST,
	}

	Context _context = null;
	/**
	 * Row-major ARGB ints per slot, with the slot's width and height kept alongside; null and 0 x
	 * 0 when empty.
	 */
	int[][] _backup = new int[3][];
	int[] _width = new int[3];
	int[] _height = new int[3];

	public void setAppContext(Context a_context)
	{
		_context = a_context;
	}

	public void setBackupImage(Bitmap a_oBmp, E_CCCORE_BACKUP a_eSlot)
	{
		int n = a_eSlot.ordinal();
		// Null empties the slot. Otherwise the pixels are read once into a new array, so later
		// changes to the bitmap do not reach the backup.
		_backup[n] = a_oBmp == null ? null : new Pixels(a_oBmp, false)._p;
		_width[n] = a_oBmp == null ? 0 : a_oBmp.getWidth();
		_height[n] = a_oBmp == null ? 0 : a_oBmp.getHeight();
	}

	public Point getBackupSize(E_CCCORE_BACKUP a_eSlot)
	{
		// Reports the size after any turns; for example, 4000x3000 after rotateRight of a
		// 3000x4000 backup.
		return new Point(_width[a_eSlot.ordinal()], _height[a_eSlot.ordinal()]);
	}

	public void getBackupImage(Bitmap a_oBmp, E_CCCORE_BACKUP a_eSlot)
	{
		int n = a_eSlot.ordinal();
		if (_backup[n] != null)
			a_oBmp.setPixels(_backup[n], 0, _width[n], 0, 0, _width[n], _height[n]);
	}

	public void rotateRight()
	{
		turn(0);
	}

	public void rotateLeft()
	{
		turn(1);
	}

	public void flipV()
	{
		turn(2);
	}

	public void flipH()
	{
		turn(3);
	}

	// Moves the ADJUST pixels: 0 clockwise, 1 counter-clockwise, 2 left-right, 3 top-bottom.
	private void turn(int a_nMode)
	{
		// Only the ADJUST slot is turned, and an empty slot returns unchanged.
		int n = E_CCCORE_BACKUP.E_CCCORE_BACKUP_ADJUST.ordinal(), w = _width[n], h = _height[n];
		int[] nSrc = _backup[n];
		if (nSrc == null)
			return;
		int[] nDst = new int[nSrc.length];
		for (int y = 0; y < h; y++)
		{
			for (int x = 0; x < w; x++)
			{
				// Example with w = 3, h = 2, clockwise: pixel (0, 0) goes to index 0 * 2 + 1 = 1,
				// the top-right of the rotated image, which is h = 2 wide. Modes 2 and 3 keep the
				// row width w.
				nDst[a_nMode == 0 ? x * h + h - 1 - y : a_nMode == 1 ? (w - 1 - x) * h + y : a_nMode == 2 ? y * w + w - 1 - x : (h - 1 - y) * w + x] = nSrc[y * w + x];
			}
		}
		_backup[n] = nDst;
		// Rotations swap width and height; flips keep them.
		if (a_nMode < 2)
		{
			_width[n] = h;
			_height[n] = w;
		}
	}

	public Bitmap filterGreen(Bitmap a_oBmp)
	{
		// Saturation 0 first makes grey, then the gains tint it: a grey of 100 becomes red 60,
		// green 115 and blue 55.
		return new Pixels(a_oBmp, false).tone(0, 1, .6f, 1.15f, .55f, 0).done();
	}

	public Bitmap filterYellow(Bitmap a_oBmp)
	{
		return new Pixels(a_oBmp, false).tone(0, 1, 1.1f, 1.05f, .45f, 0).done();
	}

	public Bitmap filterPurple(Bitmap a_oBmp)
	{
		return new Pixels(a_oBmp, false).tone(0, 1, .95f, .55f, 1.15f, 0).done();
	}

	public Bitmap filterCyan(Bitmap a_oBmp)
	{
		return new Pixels(a_oBmp, false).tone(0, 1, .45f, 1.05f, 1.15f, 0).done();
	}

	public Bitmap filterBlue(Bitmap a_oBmp)
	{
		return new Pixels(a_oBmp, false).tone(0, 1, .45f, .65f, 1.25f, 0).done();
	}

	public Bitmap filterOrange(Bitmap a_oBmp)
	{
		return new Pixels(a_oBmp, false).tone(0, 1, 1.2f, .75f, .35f, 0).done();
	}

	public Bitmap filterRed(Bitmap a_oBmp)
	{
		return new Pixels(a_oBmp, false).tone(0, 1, 1.25f, .45f, .4f, 0).done();
	}

	public Bitmap filterBlacknWhite(Bitmap a_oBmp)
	{
		// Equal gains of 1 leave the grey from zero saturation as it is.
		return new Pixels(a_oBmp, false).tone(0, 1, 1, 1, 1, 0).done();
	}

	public Bitmap filterSepia(Bitmap a_oBmp)
	{
		// Each output channel is a weighted sum of the input's red, green and blue. The red row
		// sums to more than 1, so white clamps to 255 there.
		return new Pixels(a_oBmp, false).matrix(.393f, .769f, .189f, 0, .349f, .686f, .168f, 0, .272f, .534f, .131f, 0).done();
	}

	public Bitmap filterLomo(Bitmap a_oBmp, boolean a_bThumb)
	{
		// mix with edge 1 moves each pixel toward black by its squared distance from the centre,
		// reaching full black in the corners.
		return new Pixels(a_oBmp, a_bThumb).tone(1.5f, 1.35f, 1.05f, 1, .9f, 0).mix(null, 0, 1).done();
	}

	public Bitmap filterVintage(Bitmap a_oBmp, boolean a_bThumb)
	{
		return new Pixels(a_oBmp, a_bThumb).tone(.6f, .8f, 1.1f, 1, .8f, 20).grain(10).mix(null, 0, .6f).done();
	}

	public Bitmap filterBlur(Bitmap a_oBmp, boolean a_bThumb)
	{
		// With all 0 and edge 2, fT equals fX² + fY², so the centre stays sharp and the full
		// blurred copy is reached from the edge midpoints outward.
		return new Pixels(a_oBmp, a_bThumb).blur(.025f, 0, 2).done();
	}

	public Bitmap filterCrossProcess(Bitmap a_oBmp, boolean a_bThumb)
	{
		// curve runs first: red and green, with gamma below 1, lift their midtones, while blue,
		// with gamma 1.5, is squeezed into 70..180.
		return new Pixels(a_oBmp, a_bThumb).curve(.8f, 0, 255, .7f, 0, 255, 1.5f, 70, 180).tone(1.3f, 1.1f, 1, 1, 1, 0).done();
	}

	public Bitmap filterHipster(Bitmap a_oBmp, boolean a_bThumb)
	{
		return new Pixels(a_oBmp, a_bThumb).tone(.75f, .9f, 1.05f, 1.05f, .85f, 0).curve(1, 35, 245, 1, 25, 240, 1, 55, 210).mix(null, 0, .5f).done();
	}

	public Bitmap filterTangerine(Bitmap a_oBmp, boolean a_bThumb)
	{
		return new Pixels(a_oBmp, a_bThumb).tone(1.3f, 1.1f, 1.25f, .9f, .6f, 10).done();
	}

	public Bitmap filterMemory(Bitmap a_oBmp, boolean a_bThumb)
	{
		return new Pixels(a_oBmp, a_bThumb).blur(.01f, .5f, 0).tone(.5f, .8f, 1.05f, 1, .95f, 30).grain(8).done();
	}

	public Bitmap filterNeon(Bitmap a_oBmp, boolean a_bThumb)
	{
		return new Pixels(a_oBmp, a_bThumb).tone(2.2f, 1.4f, 1.1f, .95f, 1.15f, 0).done();
	}

	public Bitmap filterAncient(Bitmap a_oBmp, boolean a_bThumb)
	{
		return new Pixels(a_oBmp, a_bThumb).tone(.4f, .9f, 1.25f, 1.05f, .7f, 15).grain(20).mix(null, 0, .9f).done();
	}

	public Bitmap filterColorBurn(Bitmap a_oBmp, boolean a_bThumb)
	{
		return new Pixels(a_oBmp, a_bThumb).tone(1.6f, 1.2f, 1, 1, 1, 0).curve(1.8f, 0, 255, 1.8f, 0, 255, 1.8f, 0, 255).done();
	}

	public Bitmap filterPropaganda(Bitmap a_oBmp, boolean a_bThumb)
	{
		// Three levels after the greyscale tone; the curve then maps those levels differently per
		// channel.
		return new Pixels(a_oBmp, a_bThumb).tone(0, 1.5f, 1, 1, 1, 0).posterize(3).curve(.3f, 0, 250, 3, 0, 230, 3, 0, 200).done();
	}

	public Bitmap filterNouvelle(Bitmap a_oBmp, boolean a_bThumb)
	{
		return new Pixels(a_oBmp, a_bThumb).tone(0, 1.5f, 1, 1, 1, 0).grain(25).mix(null, 0, .4f).done();
	}

	public Bitmap filterEngagement(Bitmap a_oBmp, boolean a_bThumb)
	{
		return new Pixels(a_oBmp, a_bThumb).blur(.015f, .35f, 0).tone(.9f, .85f, 1.08f, 1, 1, 20).done();
	}

	public Bitmap filterDecadence(Bitmap a_oBmp, boolean a_bThumb)
	{
		// The negative offset darkens every channel by 20 before the full-strength vignette.
		return new Pixels(a_oBmp, a_bThumb).tone(.5f, 1.3f, .9f, 1, .95f, -20).mix(null, 0, 1).done();
	}

	public Bitmap filterPop(Bitmap a_oBmp, boolean a_bThumb)
	{
		// Four levels per channel: 0, 85, 170 and 255.
		return new Pixels(a_oBmp, a_bThumb).tone(2.5f, 1.3f, 1, 1, 1, 0).posterize(4).done();
	}

	public Bitmap filterRefugee(Bitmap a_oBmp, boolean a_bThumb)
	{
		return new Pixels(a_oBmp, a_bThumb).tone(.3f, 1.1f, .85f, .95f, 1.1f, 0).grain(18).done();
	}

	public Bitmap filterScifipunk(Bitmap a_oBmp, boolean a_bThumb)
	{
		return new Pixels(a_oBmp, a_bThumb).tone(0, 1.3f, 1, 1, 1, 0).curve(2, 30, 200, .9f, 0, 255, .5f, 60, 255).mix(null, 0, .6f).done();
	}

	public Bitmap filterWoodStock(Bitmap a_oBmp, boolean a_bThumb)
	{
		return new Pixels(a_oBmp, a_bThumb).tone(1.6f, 1.1f, 1.15f, .95f, .8f, 0).curve(.9f, 40, 255, 1, 20, 235, 1.1f, 30, 200).mix(null, 0, .5f).done();
	}

	// A bitmap's pixels and the passes filters chain; done writes them back. Blur follows the
	// bitmap's size; a thumbnail gets one-pixel grain.
	static class Pixels
	{
		Bitmap _bmp;
		int[] _p;
		int _w, _h, _grain;

		Pixels(Bitmap a_oBmp, boolean a_bThumb)
		{
			_bmp = a_oBmp;
			_w = a_oBmp.getWidth();
			_h = a_oBmp.getHeight();
			_p = new int[_w * _h];
			a_oBmp.getPixels(_p, 0, _w, 0, 0, _w, _h);
			// Grain cells grow with image size: a 1200 px short side gives 2 px cells, and
			// anything under 1000 px gives 1.
			_grain = a_bThumb ? 1 : Math.max(1, Math.min(_w, _h) / 500);
		}

		Bitmap done()
		{
			// An immutable bitmap keeps its pixels, and the filtered array is dropped.
			if (_bmp.isMutable())
				_bmp.setPixels(_p, 0, _w, 0, 0, _w, _h);
			return _bmp;
		}

		static int clamp(float a_f)
		{
			// Truncates after clamping; for example, 254.9 gives 254 and -3 gives 0.
			return a_f < 0 ? 0 : a_f > 255 ? 255 : (int)a_f;
		}

		// Colour matrix, rows for red, green and blue of (r, g, b, offset); alpha is kept.
		Pixels matrix(float... a_fM)
		{
			for (int i = 0; i < _p.length; i++)
			{
				int nC = _p[i], nOut = nC & 0xff000000;
				for (int k = 0; k < 3; k++)
					nOut |= clamp(a_fM[k * 4] * (nC >> 16 & 255) + a_fM[k * 4 + 1] * (nC >> 8 & 255) + a_fM[k * 4 + 2] * (nC & 255) + a_fM[k * 4 + 3]) << 16 - 8 * k;
				_p[i] = nOut;
			}
			return this;
		}

		// Saturation (0 grey), contrast around mid grey, then gain per channel plus an offset.
		Pixels tone(float a_fSat, float a_fCon, float a_fR, float a_fG, float a_fB, float a_fAdd)
		{
			float[] fGain = { a_fR, a_fG, a_fB }, fLum = { .299f, .587f, .114f }, fM = new float[12];
			for (int k = 0; k < 3; k++)
			{
				for (int j = 0; j < 3; j++)
					fM[k * 4 + j] = fGain[k] * a_fCon * ((k == j ? a_fSat : 0) + (1 - a_fSat) * fLum[j]);
				// The offset keeps mid grey fixed under contrast: with contrast 1.5 and gain 1,
				// 128 maps to 192 - 64 = 128. a_fAdd then shifts every value.
				fM[k * 4 + 3] = fGain[k] * 128 * (1 - a_fCon) + a_fAdd;
			}
			return matrix(fM);
		}

		Pixels lut(int[] a_nT)
		{
			for (int i = 0; i < _p.length; i++)
			{
				int nC = _p[i];
				// The table holds 256 entries each for red, green and blue, in that order.
				_p[i] = nC & 0xff000000 | a_nT[nC >> 16 & 255] << 16 | a_nT[256 + (nC >> 8 & 255)] << 8 | a_nT[512 + (nC & 255)];
			}
			return this;
		}

		// Per channel (red, green, blue): gamma, output for black, output for white.
		Pixels curve(float... a_f)
		{
			int[] nT = new int[768];
			for (int i = 0; i < 768; i++)
			{
				// k picks the three parameters for the channel of entry i: 0 for red, 3 for green,
				// 6 for blue.
				int k = i / 256 * 3;
				// Example: gamma 1, black 35 and white 245 map 0 to 35, 255 to 245, and 128 to 35
				// + 210 * 0.502, about 140.
				nT[i] = clamp(a_f[k + 1] + (a_f[k + 2] - a_f[k + 1]) * (float)Math.pow(i % 256 / 255f, a_f[k]));
			}
			return lut(nT);
		}

		Pixels posterize(int a_nLevels)
		{
			int[] nT = new int[768];
			for (int i = 0; i < 768; i++)
				nT[i] = Math.round(i % 256 * (a_nLevels - 1) / 255f) * 255 / (a_nLevels - 1);
			return lut(nT);
		}

		// Moves pixels toward a_nTo (black if null) by a_fAll plus a_fEdge times the squared distance
		// from the centre (1 in corners): a vignette, or a blur stronger at the edges.
		Pixels mix(int[] a_nTo, float a_fAll, float a_fEdge)
		{
			for (int y = 0; y < _h; y++)
			{
				for (int x = 0; x < _w; x++)
				{
					// fX and fY run from -1 at the left and top to just under 1. Their squared sum
					// halved is 0 in the centre and about 1 in the corners, and fT is capped at 1.
					float fX = 2f * x / _w - 1, fY = 2f * y / _h - 1, fT = Math.min(1, a_fAll + a_fEdge * (fX * fX + fY * fY) / 2);
					// Alpha is kept, and each colour channel is mixed linearly.
					int i = y * _w + x, nC = _p[i], nTo = a_nTo == null ? 0 : a_nTo[i], nOut = nC & 0xff000000;
					for (int k = 0; k < 24; k += 8)
						nOut |= (int)((nC >> k & 255) * (1 - fT) + (nTo >> k & 255) * fT) << k;
					_p[i] = nOut;
				}
			}
			return this;
		}

		// Mixes in a copy box-blurred twice with a radius of a_fRadius times the shorter side.
		Pixels blur(float a_fRadius, float a_fAll, float a_fEdge)
		{
			int[] nB = _p.clone();
			// At least 1: a 2000 px short side with 0.025 gives r = 50, a 101-pixel window.
			int r = Math.max(1, (int)(a_fRadius * Math.min(_w, _h)));
			for (int n = 0; n < 2; n++)
			{
				// Rows then columns, twice over. Rows are w long with step 1 and start w apart;
				// columns are h long with step w and start 1 apart.
				box(nB, _h, _w, 1, _w, r);
				box(nB, _w, _h, _w, 1, r);
			}
			// The blurred copy becomes mix's target, so the all and edge terms decide how much
			// blur each pixel gets.
			return mix(nB, a_fAll, a_fEdge);
		}

		// Averages 2r+1 pixels along a_nLines lines of a_nLen pixels a_nStep apart, starting a_nJump
		// apart; end pixels repeat past the edges.
		static void box(int[] a_nP, int a_nLines, int a_nLen, int a_nStep, int a_nJump, int r)
		{
			int[] nT = new int[a_nLen];
			for (int l = 0; l < a_nLines; l++)
			{
				int o = l * a_nJump;
				for (int k = 0; k < 24; k += 8)
				{
					int nSum = 0;
					// Primes the window for pixel 0; indexes below 0 read pixel 0 repeatedly.
					for (int i = -r; i <= r; i++)
						nSum += a_nP[o + Math.min(Math.max(i, 0), a_nLen - 1) * a_nStep] >> k & 255;
					for (int i = 0; i < a_nLen; i++)
					{
						// Results build up in nT, so the line's source pixels stay unchanged until
						// all three channels are done.
						nT[i] |= nSum / (2 * r + 1) << k;
						// Slides the window one pixel: the entering pixel is clamped to the last,
						// and the leaving one to the first.
						nSum += (a_nP[o + Math.min(i + r + 1, a_nLen - 1) * a_nStep] >> k & 255) - (a_nP[o + Math.max(i - r, 0) * a_nStep] >> k & 255);
					}
				}
				for (int i = 0; i < a_nLen; i++)
				{
					a_nP[o + i * a_nStep] = a_nP[o + i * a_nStep] & 0xff000000 | nT[i];
					// nT is cleared for the next line because channels are ORed into it.
					nT[i] = 0;
				}
			}
		}

		// Adds a random amount up to a_nAmount to each grain cell.
		Pixels grain(int a_nAmount)
		{
			// The fixed seed gives the same noise pattern on every call for equal sizes and cell
			// size.
			Random oRandom = new Random(1);
			// The +1 covers a partial cell at the right and bottom edges.
			int nCols = _w / _grain + 1;
			int[] nNoise = new int[nCols * (_h / _grain + 1)];
			for (int i = 0; i < nNoise.length; i++)
				nNoise[i] = oRandom.nextInt(2 * a_nAmount + 1) - a_nAmount;
			for (int i = 0; i < _p.length; i++)
			{
				// i / _w is the row and i % _w the column. Dividing each by _grain finds the cell,
				// and all three channels get the same offset.
				int nC = _p[i], nD = nNoise[i / _w / _grain * nCols + i % _w / _grain], nOut = nC & 0xff000000;
				for (int k = 0; k < 24; k += 8)
					nOut |= clamp((nC >> k & 255) + nD) << k;
				_p[i] = nOut;
			}
			return this;
		}
	}
}
