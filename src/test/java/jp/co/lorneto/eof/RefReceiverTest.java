/*
 * Checks how RefReceiver handles a Play Store INSTALL_REFERRER broadcast: the referrer is saved as
 * hex in the AppConsts.REFERRER_PREF preferences, and a background registration thread posts it to
 * a local GameServer. A new server is started before each test and stopped after it, so
 * getReceived() holds only that test's requests. The test finds the thread by scanning live
 * threads for RefReceiver.registerReferrerProgressThread instances. It joins the thread before
 * reading what the server received. The second test checks that a broadcast with no referrer extra
 * saves nothing and starts no thread.
 */
package jp.co.lorneto.eof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import example.gameserver.GameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.lorneto.crossborder.lib.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class RefReceiverTest {

	private GameServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		// The keystore must already exist at target/game-server.p12; the constructor opens it and
		// throws if it is missing, which fails every test in this class.
		server = new GameServer(443, "target/game-server.p12", "changeit".toCharArray());
		server.start();
	}

	@After
	public void stopServer() {
		// Stopping with no delay frees port 443, so the server created for the next test can bind
		// it again.
		server.stop();
	}

	private List<Thread> referrerThreads() {
		List<Thread> threads = new ArrayList<Thread>();
		// getAllStackTraces covers only live threads, so a registration thread is found here only
		// while it is still running.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof RefReceiver.registerReferrerProgressThread) {
				threads.add(thread);
			}
		}
		return threads;
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// The broadcast is delivered through the main looper, so idling it runs the receiver
		// before the assertions that follow.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void referrerIsStoredAsHexAndRegisteredUntilTheServerSaysTrue() throws Exception {
		String referrer = "utm_source=friend&utm_medium=invite";
		broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
		String hex = app.getSharedPreferences(AppConsts.REFERRER_PREF, Context.MODE_PRIVATE).getString("referrer", null);
		// Decoding the stored hex with AppUtil.toByte and reading the bytes as UTF-8 must give
		// back the referrer exactly.
		assertEquals(referrer, new String(AppUtil.toByte(hex), "UTF-8"));

		List<Thread> threads = referrerThreads();
		assertEquals(1, threads.size());
		// The join waits at most 20 seconds; the isAlive check then proves the thread ended within
		// that time.
		threads.get(0).join(20000);
		assertFalse(threads.get(0).isAlive());

		String mac = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		// The expected user_hash is the Wi-Fi MAC address with its colons removed, e.g.
		// "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
		String userHash = mac.replace(":", "");
		// Exactly one POST reached the server, and it carried all three form fields.
		assertEquals(1, server.getReceived().size());
		Map<String, String> sent = server.getReceived().get(0);
		assertEquals(userHash, sent.get("user_hash"));
		assertEquals(AppUtil.signature(userHash), sent.get("signature"));
		assertEquals(referrer, sent.get("referrer"));
	}

	@Test
	public void broadcastWithoutReferrerStoresAndSendsNothing() {
		broadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
		assertNull(app.getSharedPreferences(AppConsts.REFERRER_PREF, Context.MODE_PRIVATE).getString("referrer", null));
		// No referrer means no registration thread is started either.
		assertTrue(referrerThreads().isEmpty());
	}
}
