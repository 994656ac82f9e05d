/*
 * Checks that MainActivity's relationApp reads a sister app's user id from that app's shared
 * preferences, and that finishing the top page publishes this app's own user id. The sister app is
 * faked by installing a PackageInfo through Robolectric's package manager shadow. Its preference
 * file is then written through a package context. storeSession is static, so other tests in the
 * package can put a logged-in user in place before they start an activity.
 */
package jp.co.lorneto.eof;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.nio.file.Files;

import jp.co.lorneto.crossborder.lib.Session;
import jp.co.lorneto.crossborder.lib.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class RelationAppTest {

	/**
	 * Saves the user id, with the fixed second value "secret", through a Storage backed by the
	 * AppConsts.PREFS preferences that the app reads its session from.
	 */
	static void storeSession(String userId) {
		Storage storage = new Storage();
		storage.setLocalStorage(RuntimeEnvironment.getApplication().getSharedPreferences(AppConsts.PREFS, Context.MODE_PRIVATE));
		new Session(storage).storeSession(userId, "secret");
	}

	@Test
	public void sisterAppsIdIsReadAndOwnIdPublished() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// From Android N on, a world-readable preference file throws at start.
		app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		PackageInfo sister = new PackageInfo();
		sister.packageName = "jp.co.lorneto.kznbtl";
		sister.applicationInfo = new ApplicationInfo();
		sister.applicationInfo.packageName = sister.packageName;
		// A temporary data directory of its own gives the sister package somewhere to keep the
		// preference file written below.
		sister.applicationInfo.dataDir = Files.createTempDirectory("sister").toString();
		shadowOf(app.getPackageManager()).installPackage(sister);
		// commit() writes synchronously, so the sister's id is in its file before MainActivity
		// starts.
		app.createPackageContext(sister.packageName, 0)
				.getSharedPreferences("appjoinUidShare_jp.co.lorneto.kznbtl", Context.MODE_PRIVATE)
				.edit().putString("Rk321Bg2", "sister-42").commit();
		storeSession("1234");

		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The id may not be read yet when setupActivity returns, so this polls up to 100 times at
		// 50 ms, about 5 seconds, before asserting.
		for (int i = 0; i < 100 && activity.relationApp.getFriendAppUsrId(sister.packageName) == null; i++) {
			Thread.sleep(50);
		}
		assertEquals("sister-42", activity.relationApp.getFriendAppUsrId(sister.packageName));

		// After the top page finishes, the stored session id "1234" must appear under key Fkq86y1
		// in this app's appjoinUidShare_jp.co.lorneto.eof preferences.
		MainActivityTest.finishPage(activity, MainActivityTest.TOP);
		assertEquals("1234", app.getSharedPreferences("appjoinUidShare_jp.co.lorneto.eof", Context.MODE_PRIVATE)
				.getString("Fkq86y1", null));
	}
}
