/*
 * Checks that SkipTutorial keeps a tutorial URL, which later non-tutorial and null URLs do not
 * overwrite. It also checks that each instance hands the URL out once, and that the URL outlives
 * the instance, so a new one gives it again.
 */
package jp.co.lorneto.eof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SkipTutorialTest {

	@Test
	public void onlyTutorialPagesAreKeptAndGivenOncePerStart() {
		SkipTutorial skip = new SkipTutorial(RuntimeEnvironment.getApplication());
		skip.storeUrl("http://game-server.example/tutorial/?tutorial_id=2");
		skip.storeUrl("http://game-server.example/mypage");
		skip.storeUrl(null);
		assertEquals("http://game-server.example/tutorial/?tutorial_id=2", skip.getUrlIfItsTutorial());
		// The second call on the same instance gets null, since the URL is given only once per
		// instance.
		assertNull(skip.getUrlIfItsTutorial());
		assertEquals("http://game-server.example/tutorial/?tutorial_id=2",
				new SkipTutorial(RuntimeEnvironment.getApplication()).getUrlIfItsTutorial());
	}
}
