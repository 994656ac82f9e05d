/*
 * Pins small library rules: HistoryStack's limits and skips, AppUtil's signature and hex parsing,
 * MyNetString's character mapping, and which splash image set GameLoadingView picks for a screen
 * ratio.
 */
package jp.co.lorneto.crossborder.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import jp.co.lorneto.eof.AppConsts;
import jp.co.lorneto.eof.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class LibRulesTest {

	@Test
	public void historyKeepsLimitSkipsRepeatsAndBlankPagesAndFetchesBack() {
		HistoryStack history = new HistoryStack(2);
		// Repeats of "a", about:blank, the bgcolor URL and null are not added. With limit 2, after
		// a, b, c and d only d (current) and c and b behind it remain, so fetch returns c, then b,
		// then null, and current stays b.
		for (String url : new String[] {"a", "a", "about:blank", "x?bgcolor=000", null, "b", "c", "d"}) {
			history.add(url);
		}
		assertEquals("d", history.getCurrentUrl());
		assertEquals("c", history.fetch());
		assertEquals("b", history.fetch());
		assertNull(history.fetch());
		assertEquals("b", history.getCurrentUrl());
	}

	@Test(expected = IndexOutOfBoundsException.class)
	public void historyNeedsAPositiveLimit() {
		// A limit of 0 is rejected with IndexOutOfBoundsException.
		new HistoryStack(0);
	}

	@Test
	public void signatureAndHexBytes() {
		assertEquals("9d71b2787a90", AppUtil.signature("a1b2c3d4e5f6"));
		assertEquals("022000000000", AppUtil.signature("1"));
		// toByte reads hex pairs and drops the unpaired last digit; "ff" becomes -1 as a signed
		// byte.
		assertArrayEquals(new byte[] {0x0a, -1, 0x7f}, AppUtil.toByte("0aff7f3"));
	}

	@Test
	public void characterMappingReplacesOrRemoves() {
		MyNetString mapping = new MyNetString();
		// "abc" to "xy" maps a to x, b to y and c, beyond the end, to the last character y, so
		// "cab" becomes "yxy". An empty replacement removes every listed character, and null input
		// gives null.
		assertEquals("yxy", mapping.replaceAllOccurrences("cab", new CharSequence[] {"abc", "xy"}));
		assertEquals("020000000000", mapping.replaceAllOccurrences("02:00-00.00:00:00", new CharSequence[] {"-.:", ""}));
		assertNull(mapping.replaceAllOccurrences(null, new CharSequence[] {"a", "b"}));
	}

	@Test
	public void splashImageSetFollowsScreenRatioBands() {
		// Each rate pins the width of the chosen bitmap. 1.59 and 1.6 give different widths, as do
		// 1.79 and 1.8, so those pairs sit on either side of a band edge.
		double[] rates = {1.59, 1.6, 1.79, 1.8};
		int[] widths = {75, 80, 72, 60};
		for (int i = 0; i < rates.length; i++) {
			GameLoadingView view = new GameLoadingView(RuntimeEnvironment.getApplication(), rates[i],
					AppConsts.splash_drawables13, AppConsts.splash_drawables16,
					AppConsts.splash_drawables17, AppConsts.splash_drawables20);
			Bitmap bitmap = ReflectionHelpers.getField(view, "bitmap");
			assertEquals("rate " + rates[i], widths[i], bitmap.getWidth());
		}
	}
}
