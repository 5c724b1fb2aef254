/*
 * Edition 003 runs the shared EditionTest jobs and also checks the help page.
 */
package nl.nordetix.autoshutdown;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AutoShutdownTest extends EditionTest {

	@Test
	public void helpPrintsThePage() throws Exception {
		start(null);
		assertTrue(type("asd help").startsWith("[AutoShutdown] help page\nAll commands need to start with /asd"));
	}
}
