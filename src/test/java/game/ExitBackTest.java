package game;

import static game.Phone.*;

import org.junit.Test;

/** The menu: back on the exit screen ends the MIDlet. */
public class ExitBackTest {
	@Test
	public void backEndsTheMidlet() throws Exception {
		// One step up from the first item wraps to the last, exit.
		chooseEnds(1, FIRE, RIGHT_SOFT);
	}
}
