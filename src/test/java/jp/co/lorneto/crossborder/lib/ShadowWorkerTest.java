/*
 * Checks shadowWorker's callback order with two tasks: each calls uiInitialise when started, runs
 * subShadowWorker in the background and passes its result to uiDestructonate.
 * uiAllGoodToProceedToTheNext fires only after every started task has ended.
 */
package jp.co.lorneto.crossborder.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.co.lorneto.eof.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ShadowWorkerTest {

	private final List<String> calls = new ArrayList<String>();

	/**
	 * Records the main-thread callbacks in calls; the background step blocks on its latch and
	 * returns the task's name.
	 */
	private class Job extends shadowWorker {
		private final String name;
		private final CountDownLatch release;

		Job(String name, CountDownLatch release) {
			this.name = name;
			this.release = release;
		}

		public void uiInitialise() {
			calls.add("init " + name);
		}

		public void uiUpdateProgress(Integer... progress) {
		}

		public String subShadowWorker(String... act) {
			try {
				release.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			return name;
		}

		public void uiDestructonate(String result) {
			calls.add("done " + result);
		}

		public void uiAllGoodToProceedToTheNext() {
			calls.add("all done");
		}
	}

	@Test
	public void allDoneComesOnlyAfterEveryStartedJobEnded() throws Exception {
		CountDownLatch releaseB = new CountDownLatch(1);
		// A latch already at zero lets a finish at once, while b waits for releaseB.
		Job a = new Job("a", new CountDownLatch(0));
		Job b = new Job("b", releaseB);
		shadowWorker.startATask(a);
		shadowWorker.startATask(b);
		// get waits for the background result, and idling the main looper runs the posted end
		// callbacks.
		a.get();
		shadowOf(Looper.getMainLooper()).idle();
		// a has ended but b is still blocked, so "all done" must not appear yet.
		assertEquals("[init a, init b, done a]", calls.toString());

		releaseB.countDown();
		b.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[init a, init b, done a, done b, all done]", calls.toString());
	}
}
