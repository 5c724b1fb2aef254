/*
 * Edition 004 expects a bare times line from show and silence for bad input.
 */
package nl.nordetix.autoshutdown;

public class AutoShutdownTest extends EditionTest {

	@Override
	protected String show() {
		return "22 0 23 0\n";
	}

	@Override
	protected String unknown() {
		return "";
	}
}
