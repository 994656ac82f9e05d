/*
 * Runs the device check once and requires a started process whose exit code decides the answer:
 * exit value 0 must mean the check returns true.
 */
package jp.co.lorneto.crossborder.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import jp.co.lorneto.eof.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class CheckRootedDeviceTest {

	@Test
	public void rootCheckRunsSuAndAnswersWithTheWriteTestExitCode() {
		CheckRootedDevice check = new CheckRootedDevice();
		boolean rooted = check.isRootedDevice();
		assertNotNull(check.process);
		assertEquals(check.process.exitValue() == 0, rooted);
	}
}
