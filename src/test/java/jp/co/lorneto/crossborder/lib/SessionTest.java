/*
 * Checks that Storage over the "config" preferences notifies the BackupManager on write, and that
 * Session state survives into a new Session built on fresh Storage. This covers user id, password
 * and session id, their reset, and the list of recently logged-in user ids.
 */
package jp.co.lorneto.crossborder.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupManager;
import android.content.Context;

import jp.co.lorneto.eof.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SessionTest {

	private static Storage newStorage() {
		Storage storage = new Storage();
		// Every Storage here uses the same preferences file, so a new Session reads what an
		// earlier one wrote.
		storage.setLocalStorage(RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE));
		return storage;
	}

	@Test
	public void storageWriteTellsBackupManager() {
		BackupManager backup = new BackupManager(RuntimeEnvironment.getApplication());
		Storage storage = newStorage();
		storage.setBackupManager(backup);
		// A single write is enough for the shadowed BackupManager to report that data changed.
		storage.setLocalStorageString("key", "value");
		assertTrue(shadowOf(backup).isDataChanged());
	}

	@Test
	public void sessionIsStoredReloadedAndReset() {
		Session session = new Session(newStorage());
		assertFalse(session.registeredUser());
		session.storeSession("u1", "pw1");
		session.storeSessionId("s1");

		Session reloaded = new Session(newStorage());
		assertTrue(reloaded.registeredUser());
		assertEquals("u1", reloaded.getUserId());
		assertEquals("pw1", reloaded.getPassword());
		assertEquals("s1", reloaded.getSessId());

		// Storing a new user and password clears the stored session id.
		reloaded.storeSession("u2", "pw2");
		assertNull(new Session(newStorage()).getSessId());
		// After a reset, a reloaded Session is unregistered and has no user id.
		reloaded.resetSession();
		Session after = new Session(newStorage());
		assertFalse(after.registeredUser());
		assertNull(after.getUserId());
	}

	@Test
	public void lastSixteenUserIdsAreKeptNewestFirst() {
		Session session = new Session(newStorage());
		// After 17 logins only 16 ids are kept, newest first: u17 at index 0 and u2 last, so u1 is
		// dropped.
		for (int i = 1; i <= 17; i++) {
			session.storeSession("u" + i, "pw");
		}
		Session reloaded = new Session(newStorage());
		assertEquals(16, reloaded.getLoggedUserIds().size());
		assertEquals("u17", reloaded.getLoggedUserIds().get(0));
		assertEquals("u2", reloaded.getLoggedUserIds().get(15));
	}
}
