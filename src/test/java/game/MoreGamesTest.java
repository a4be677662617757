package game;

import static game.Phone.*;

import org.junit.Test;

/** The menu: more games opens the site, which ends the MIDlet. */
public class MoreGamesTest {
	@Test
	public void moreGamesEndsTheMidlet() throws Exception {
		// Five steps up from the first of six items reach item 1.
		chooseEnds(5, FIRE);
	}
}
