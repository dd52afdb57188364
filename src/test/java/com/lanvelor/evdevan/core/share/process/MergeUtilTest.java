/*
 * Renders share images with MergeUtil.processImageAsync onto a 200 by 200 background and inspects
 * the pixels of the PNG it writes. item builds a red config entry, draw runs the merge and
 * requires answer code 0, and redSpan finds the red columns in a band of rows. With these, the
 * tests check text alignment, a forced text with no value, and how a picture is fitted to its box.
 */
package com.lanvelor.evdevan.core.share.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lanvelor.evdevan.core.SsjjFNParams;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MergeUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * color is red so the red test below finds whatever was drawn.
	 */
	private static CfgItem item(String key, String type, int x, int y, int w, int h) {
		CfgItem item = new CfgItem();
		item.key = key;
		item.type = type;
		item.defval = "";
		item.data = new CfgData();
		item.data.x = x;
		item.data.y = y;
		item.data.w = w;
		item.data.h = h;
		item.data.color = Color.RED;
		return item;
	}

	private Bitmap draw(SsjjFNParams params, CfgItem... items) throws Exception {
		ActionData ad = new ActionData();
		ad.bgw = 200;
		ad.bgh = 200;
		ad.list = new ArrayList<CfgItem>();
		for (CfgItem item : items) {
			ad.list.add(item);
		}
		// Every draw writes the same out.png, overwriting the last.
		String out = tmp.getRoot() + "/out.png";
		ShareTestSupport.Answer answer = new ShareTestSupport.Answer();
		MergeUtil.processImageAsync(RuntimeEnvironment.getApplication(), out, ad, params, answer);
		assertEquals(0, (int) answer.get().code);
		return BitmapFactory.decodeFile(out);
	}

	private static boolean red(int pixel) {
		// Loose limits let anti-aliased edges of red text count while other colours do not.
		return Color.red(pixel) > 150 && Color.green(pixel) < 100;
	}

	/** The leftmost and rightmost red columns of the row band y..y+h. */
	private static int[] redSpan(Bitmap bm, int y, int h) {
		// Stays {MAX_VALUE, -1} when the band has no red.
		int min = Integer.MAX_VALUE, max = -1;
		for (int x = 0; x < bm.getWidth(); x++) {
			for (int yy = y; yy < y + h; yy++) {
				if (red(bm.getPixel(x, yy))) {
					min = Math.min(min, x);
					max = Math.max(max, x);
				}
			}
		}
		return new int[] { min, max };
	}

	@Test
	public void textIsAlignedOnItsX() throws Exception {
		SsjjFNParams p = new SsjjFNParams();
		p.add("l", "WWW");
		p.add("c", "WWW");
		p.add("r", "WWW");
		// All three texts have x = 100 and width 0, so only the alignment decides where each lies.
		CfgItem l = item("l", "text", 100, 0, 0, 30), c = item("c", "text", 100, 50, 0, 30), r = item("r", "text", 100, 100, 0, 30);
		l.data.align = "left";
		c.data.align = "center";
		r.data.align = "right";
		Bitmap bm = draw(p, l, c, r);
		int[] left = redSpan(bm, 0, 40), center = redSpan(bm, 50, 40), right = redSpan(bm, 100, 40);
		// left starts at x and runs right, center straddles 100 (min plus max near 200), and right
		// ends at x.
		assertTrue(left[0] >= 99 && left[1] > 120);
		assertTrue(center[0] < 95 && center[1] > 105 && Math.abs(center[0] + center[1] - 200) < 6);
		assertTrue(right[1] <= 101 && right[0] < 80);
	}

	@Test
	public void forcedTextWithNoValueNorDefaultLeavesTheRestDrawn() throws Exception {
		CfgItem empty = item("e", "text", 0, 0, 0, 30), name = item("n", "text", 0, 50, 0, 30);
		// With a null default and forceShow, this item has nothing to draw, yet the merge still
		// succeeds and draws the next item.
		empty.defval = null;
		empty.forceShow = true;
		SsjjFNParams p = new SsjjFNParams();
		p.add("n", "WWW");
		assertTrue(redSpan(draw(p, empty, name), 50, 40)[1] > 0);
	}

	@Test
	public void imageIsFittedToItsBox() throws Exception {
		Bitmap wide = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.RED);
		File file = tmp.newFile("wide.png");
		FileOutputStream out = new FileOutputStream(file);
		wide.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		SsjjFNParams p = new SsjjFNParams();
		p.add("a", file.getPath());
		p.add("b", file.getPath());
		p.add("c", file.getPath());
		// A 40 by 20 red picture in 40 by 40 boxes: center leaves bands above and below it, while
		// crop fills the box from top to bottom.
		CfgItem centered = item("a", "image", 0, 0, 40, 40), cropped = item("b", "image", 100, 0, 40, 40);
		centered.data.fixType = "center";
		cropped.data.fixType = "crop";
		// no height: taken from the picture's proportions
		CfgItem free = item("c", "image", 0, 100, 80, 0);
		Bitmap bm = draw(p, centered, cropped, free);
		assertTrue(!red(bm.getPixel(20, 5)) && red(bm.getPixel(20, 20)) && !red(bm.getPixel(20, 35)));
		assertTrue(red(bm.getPixel(120, 2)) && red(bm.getPixel(120, 37)));
		// free is 80 wide, so the 2:1 picture becomes 40 high (rows 100 to 140): (78, 138) is red
		// and row 142 lies below it.
		assertTrue(red(bm.getPixel(78, 138)) && !red(bm.getPixel(40, 142)));
	}
}
