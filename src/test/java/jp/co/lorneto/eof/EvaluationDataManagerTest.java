/*
 * Checks what EvaluationDataManager reports through the Tracker log at each launch. It sends
 * first_start on the first run, normal_finish with the run's seconds when the last run recorded
 * its end, and error_finish otherwise, including after an uncaught crash. The crash itself is
 * logged and still handed on to the previous default handler.
 */
package jp.co.lorneto.eof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.lorneto.eof.lib.Analytics;

import org.junit.After;
import com.google.analytics.tracking.android.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class EvaluationDataManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final Analytics analytics = new Analytics(AppConsts.TRACKING_PROPERTY_ID, context);
	/**
	 * One test replaces the process-wide default handler; restoring it after every test keeps the
	 * other tests unaffected.
	 */
	private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(original);
	}

	/** A new launch: sends the last run's data and starts a new record. */
	private EvaluationDataManager launch() {
		EvaluationDataManager evaluation = new EvaluationDataManager(context, AppConsts.EVALUATION_PREFS, analytics);
		evaluation.sendEvaluationData();
		return evaluation;
	}

	/** Moves the stored resume time back, as if the app had been in front that long. */
	private void resumedSecondsAgo(long seconds) {
		SharedPreferences prefs = context.getSharedPreferences(AppConsts.EVALUATION_PREFS, Context.MODE_PRIVATE);
		// commit writes at once, so the next read of the resume time sees the moved value.
		prefs.edit().putLong(EvaluationDataManager.STORAGE_KEY_RESUME_TIME, new Date().getTime() - seconds * 1000).commit();
	}

	@Test
	public void lastRunsEndAndLifeTimeAreSentAtStart() {
		EvaluationDataManager first = launch();
		// The very first launch reports first_start with a lifetime of 0.
		assertTrue(MainActivityTest.log(Tracker.TAG).contains("init/evaluate/first_start/0"));

		first.addPageData("http://game-server.example/");
		// Resumed 5 seconds ago, then setLifeTime and setEndData: the next launch reports
		// normal_finish/5.
		resumedSecondsAgo(5);
		first.setLifeTime();
		first.setEndData();
		EvaluationDataManager second = launch();
		assertTrue(MainActivityTest.log(Tracker.TAG).contains("init/evaluate/normal_finish/5"));

		// This run never calls setEndData, so the next launch reports error_finish with the 3
		// seconds since the moved resume time.
		resumedSecondsAgo(3);
		second.addPageData("http://game-server.example/mypage");
		launch();
		assertTrue(MainActivityTest.log(Tracker.TAG).contains("init/evaluate/error_finish/3"));
	}

	@Test
	public void uncaughtCrashReachesTrackerAndNextEndIsAnError() throws Exception {
		final List<Throwable> passedOn = new ArrayList<Throwable>();
		// Collects whatever the manager's own handler passes on to the handler it replaced.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable t) {
				passedOn.add(t);
			}
		});
		EvaluationDataManager evaluation = launch();
		Thread crashing = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("boom");
			}
		});
		crashing.start();
		crashing.join();
		// The crash is logged as fatal with its message and passed on exactly once.
		assertTrue(MainActivityTest.log(Tracker.TAG).contains("exception fatal=true java.lang.IllegalStateException: boom"));
		assertEquals(1, passedOn.size());

		// Even with setEndData after the crash, the next launch reports error_finish.
		evaluation.setEndData();
		launch();
		assertTrue(MainActivityTest.log(Tracker.TAG).contains("init/evaluate/error_finish/"));
	}
}
