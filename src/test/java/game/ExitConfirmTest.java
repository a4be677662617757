package game;

import static game.Phone.*;

import org.junit.Test;

/** The menu: confirm on the exit screen opens the site, which ends the MIDlet. */
public class ExitConfirmTest {
	@Test
	public void confirmEndsTheMidlet() throws Exception {
		// Fire opens the exit screen; the left soft key confirms.
		chooseEnds(1, FIRE, LEFT_SOFT);
	}
}
