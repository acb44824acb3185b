package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** Run by GameTest in a new JVM, as a phone starts the MIDlet again over its record stores. */
public class AfterRestart {
	@Test
	public void continueRestoresTheSavedPageAndMusic() throws Exception {
		start("TextGame.Gamelet");
		assertEquals("Продолжить", labels().get(0));
		assertEquals("Музыка:вкл", labels().get(2));
		select("Продолжить");
		assertTrue(dialog().endsWith("Инструкция:4"));
		key(FIRE);
		waitPage(32);
		assertTrue(game().menuView.active);
		assertEquals(4, game().menuView.value);
		assertEquals("pic21", game().menuView.currentTitle);
	}
}
