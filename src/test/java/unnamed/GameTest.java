package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import TextGame.Gamelet;

/** The player's jobs, in the order a player takes them, on one start of the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	@BeforeClass
	public static void startPhone() throws Exception {
		// Runs once for the class, so every job shares this one MIDlet.
		start("TextGame.Gamelet");
	}

	static Player menuMusic() throws Exception {
		SoundPlayer music = (SoundPlayer) field(GameMenu.class, "musicPlayer", null);
		// Null until a SoundPlayer exists, so callers that run before the music is first switched
		// on must allow for null.
		return music == null ? null : music.player;
	}

	@Test
	public void job01StartShowsTheGraphicMenu() throws Exception {
		assertSame(menu().activeDialog, screen());
		assertEquals(Arrays.asList("Новая игра", "Музыка:выкл", "Помощь", "Авторы", "Ещё игры", "Выход"), labels());
	}

	@Test
	public void job02MenuMovesWrapsJumpsAndChooses() throws Exception {
		assertEquals(0, menu().getSelectedIndex());
		// Six labels, so UP from index 0 wraps to 5; RIGHT and LEFT then jump to the last and
		// first items.
		key(UP);
		assertEquals(5, menu().getSelectedIndex());
		key(DOWN);
		assertEquals(0, menu().getSelectedIndex());
		key(RIGHT);
		assertEquals(5, menu().getSelectedIndex());
		key(LEFT);
		assertEquals(0, menu().getSelectedIndex());
		// Two DOWN presses reach index 2, "Помощь", and FIRE opens it as a MenuScreen.
		key(DOWN);
		key(DOWN);
		key(FIRE);
		waitFor(() -> screen() instanceof MenuScreen);
	}

	@Test
	public void job03NewGameOpensTheFirstPage() throws Exception {
		// Closes the help screen left open by job02.
		key(FIRE);
		select("Новая игра");
		waitPage(1);
		assertEquals(game().progressBar.max, game().progressBar.value);
		InstructionPanel page = game().menuView;
		assertNotNull(page.instructionImage);
		assertTrue(page.lines.length > page.linesPerPage);
		assertNotNull(page.detailLines);
		assertEquals(2, page.menu.list.size());
	}

	@Test
	public void job04ReadingPagesThroughTextDetailAndOptions() throws Exception {
		InstructionPanel page = game().menuView;
		// Ceiling division: for example, 25 lines at 10 per page give 3 pages.
		int pages = (page.lines.length + page.linesPerPage - 1) / page.linesPerPage;
		for (int i = 1; i < pages; i++) {
			// DOWN and RIGHT both advance one page, so alternating them tests both keys.
			key(i % 2 == 0 ? RIGHT : DOWN);
			assertEquals(i * page.linesPerPage, page.scrollTop);
			assertFalse(page.detailMode);
		}
		// Past the last page DOWN enters detail mode, and a second DOWN may be needed to reach the
		// options.
		key(DOWN);
		assertTrue(page.detailMode);
		if (!page.menuActive)
			key(DOWN);
		assertTrue(page.menuActive);
		// UP from option 0 wraps to option 1 of the two.
		key(UP);
		assertEquals(1, page.menu.list.getSelectedIndex());
		key(DOWN);
		assertEquals(0, page.menu.list.getSelectedIndex());
		// LEFT leaves both the options and the detail view, so UP then steps back from the last
		// page to the one before it.
		key(LEFT);
		assertFalse(page.menuActive || page.detailMode);
		key(UP);
		assertEquals((pages - 2) * page.linesPerPage, page.scrollTop);
	}

	@Test
	public void job05ChoosingFollowsLinksInstructionsAndTheEnd() throws Exception {
		choose(0);
		waitPage(28);
		choose(0);
		assertEquals("Откройте инструкцию на странице с этим номером и продолжайте путь. | Инструкция:4", dialog());
		key(FIRE);
		waitPage(31);
		assertTrue(game().menuView.active);
		assertEquals(4, game().menuView.value);
		choose(1);
		waitPage(32);
		// Each pair is the option to choose and the page it must lead to.
		int[][] path = { { 0, 34 }, { 0, 37 }, { 0, 39 }, { 1, 41 }, { 0, 44 }, { 1, 46 }, { 0, 49 } };
		for (int[] step : path) {
			choose(step[0]);
			// A marked page first shows a dialog ending in its instruction number, which FIRE
			// closes.
			if (game().itemMarked[step[1]]) {
				assertTrue(dialog().endsWith("Инструкция:" + game().itemValues[step[1]]));
				key(FIRE);
			}
			waitPage(step[1]);
		}
		choose(1);
		assertEquals("Корабль взлетает, и планета Лумия остаётся позади. Спасибо за игру! | Конец", dialog());
		key(FIRE);
		waitFor(() -> screen() == menu().activeDialog);
		assertEquals("Новая игра", labels().get(0));
		// Finishing the game removes the save, so the menu offers a new game again.
		assertFalse(GamePlay.hasSave());
	}

	@Test
	public void job06MusicPlaysAndIsStored() throws Exception {
		select("Музыка:выкл");
		waitFor(() -> menuMusic() != null && menuMusic().getState() == Player.STARTED);
		assertEquals(1, new RecordStorage("game-config").getInt("is_sound"));
		select("Музыка:вкл");
		waitFor(() -> menuMusic().getState() != Player.STARTED);
		assertEquals(0, new RecordStorage("game-config").getInt("is_sound"));
		select("Музыка:выкл");
		// Music is left on for job07.
		waitFor(() -> menuMusic().getState() == Player.STARTED);
	}

	@Test
	public void job07LeavingAndComingBack() throws Exception {
		GameMenu before = menu();
		// Pausing must stop the music, and starting again must reuse the same menu and screen.
		MIDletBridge.getMIDletAccess().pauseApp();
		assertNotEquals(Player.STARTED, menuMusic().getState());
		MIDletBridge.getMIDletAccess().startApp();
		assertSame(before, menu());
		assertSame(before.activeDialog, screen());
	}

	@Test
	public void job08HelpAndCreditsScroll() throws Exception {
		select("Помощь");
		waitFor(() -> screen() instanceof MenuScreen);
		MenuScreen help = (MenuScreen) screen();
		key(DOWN);
		Thread.sleep(300);
		assertEquals(0, help.scrollOffset);
		key(FIRE);
		select("Авторы");
		waitFor(() -> screen() instanceof MenuScreen);
		MenuScreen credits = (MenuScreen) screen();
		assertEquals(MenuScreen.ABOUT, credits.mode);
		assertNotNull(credits.logo);
		key(DOWN);
		// One DOWN scrolls the credits by one line: cellHeight plus the 3 px gap.
		waitFor(() -> credits.scrollOffset == credits.font.cellHeight + 3);
		key(UP);
		waitFor(() -> credits.scrollOffset == 0);
		key(FIRE);
		waitFor(() -> screen() == menu().activeDialog);
	}

	@Test
	public void job09MoreGamesHandsTheLinkToThePhone() throws Exception {
		assertTrue(Gamelet.wapLink.startsWith("http://localhost"));
		select("Ещё игры");
		waitFor(() -> messages.contains("MIDlet requests that the device handle the following URL: " + Gamelet.wapLink));
	}

	@Test
	public void job10PauseAsksAndNoSavesToTheMenu() throws Exception {
		select("Новая игра");
		waitPage(1);
		// SOFT opens the pause question, and FIRE on "Да" resumes the same page.
		key(SOFT);
		assertEquals("Продолжить игру? | Да | Нет", dialog());
		key(FIRE);
		waitPage(1);
		assertFalse(GamePlay.isPaused);
		choose(0);
		waitPage(28);
		// Showing another Displayable hides the canvas, which must bring up the pause question.
		Gamelet.getDisplay().setCurrent(new Form("call"));
		assertTrue(dialog().startsWith("Продолжить игру?"));
		Gamelet.getDisplay().setCurrent(GameScreen.getInstance());
		Thread.sleep(300);
		// Exactly one thread may be running GameScreen.run after the canvas is shown again.
		assertEquals(1, Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(at -> at.getClassName().equals("unnamed.GameScreen") && at.getMethodName().equals("run"))).count());
		// DOWN moves to "Нет", which saves and returns to the menu; the first char of save0 holds
		// the page number.
		key(DOWN);
		key(FIRE);
		waitFor(() -> screen() == menu().activeDialog);
		assertEquals("Продолжить", labels().get(0));
		assertEquals(28, GamePlay.saveStore.getString("save0").charAt(0));
	}

	@Test
	public void job11ContinueAfterTheMIDletStartsAgain() throws Exception {
		select("Продолжить");
		waitPage(28);
		choose(0);
		dialog();
		key(FIRE);
		waitPage(31);
		choose(1);
		waitPage(32);
		// Leaving on page 32 saves it for AfterRestart to continue from.
		key(SOFT);
		dialog();
		key(DOWN);
		key(FIRE);
		waitFor(() -> screen() == menu().activeDialog);
		// The same class path, user.home and phone.id make the child JVM read this run's record
		// stores; its output becomes the failure message.
		Process phone = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
				"-Duser.home=" + System.getProperty("user.home"), "-Dphone.id=" + ID, "-cp",
				System.getProperty("java.class.path"), "org.junit.runner.JUnitCore", "unnamed.AfterRestart")
				.redirectErrorStream(true).start();
		String said = new String(phone.getInputStream().readAllBytes());
		assertEquals(said, 0, phone.waitFor());
	}

	@Test
	public void job12ExitAsksAndYesDestroysTheMIDlet() throws Exception {
		select("Выход");
		assertEquals("Выйти из игры? | Да | Нет", dialog());
		// The exit question opens on "Нет", so FIRE only closes it; the second time UP moves to
		// "Да".
		assertEquals(1, menu().pendingDialog.list.getSelectedIndex());
		key(FIRE);
		waitFor(() -> screen() == menu().activeDialog);
		select("Выход");
		dialog();
		key(UP);
		key(FIRE);
		waitFor(() -> menu() == null || Gamelet.getInstance() == null);
		Thread frameLoop = (Thread) field(GameScreen.class, "thread", null);
		frameLoop.join(1000);
		// The frame loop thread must end within a second of the MIDlet being destroyed.
		assertFalse(frameLoop.isAlive());
	}
}
