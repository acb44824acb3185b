package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import TextGame.Gamelet;

/**
 * Starts the phone (MicroEmulator's Headless host) in this JVM and drives the MIDlet as a player
 * does: key codes through the host to the current displayable, waiting on the frame loop.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -7;
	/** What the host told the player (platformRequest and errors). */
	static final List<String> messages = new Vector<String>();
	/** The phone's memory: record stores live under user.home/.microemulator/ID. */
	static final String ID = System.getProperty("phone.id", "phone-" + System.nanoTime());
	private static boolean started;

	/** Starts the host once a JVM, with the MIDlet when one is named. */
	static synchronized void start(String... midlet) throws Exception {
		if (started)
			return;
		started = true;
		Message.addListener((level, title, text, error) -> messages.add(text));
		List<String> args = new ArrayList<String>(List.of("--id", ID, "--rms", midlet.length > 0 ? "file" : "memory",
				"--appclassloader", "system", "--propertiesjad", "target/textgame.jad"));
		args.addAll(List.of(midlet));
		Headless.main(args.toArray(new String[0]));
		if (midlet.length > 0)
			waitFor(() -> screen() == menu().activeDialog);
	}

	static void key(int code) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(code);
		Thread.sleep(60);
		display.keyReleased(code);
		Thread.sleep(240);
	}

	/** Polls what the game keeps until it holds; the game may be midway through a change. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000;; Thread.sleep(20)) {
			try {
				if (done.call())
					return;
			} catch (RuntimeException midway) {
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out; host said " + messages);
		}
	}

	static Object field(Class<?> owner, String name, Object of) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(of);
	}

	/** The screen the canvas paints and drives. */
	static Object screen() throws Exception {
		return field(GameScreen.class, "current", null);
	}

	static GameMenu menu() {
		return Gamelet.getInstance() == null ? null : ((Gamelet) Gamelet.getInstance()).gameMenu;
	}

	static GamePlay game() throws Exception {
		return (GamePlay) field(GameMenu.class, "gameScreen", null);
	}

	static List<String> labels() {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < menu().size(); i++)
			labels.add(menu().getString(i));
		return labels;
	}

	/** Moves the menu's selection down to the item and chooses it. */
	static void select(String label) throws Exception {
		waitFor(() -> labels().contains(label));
		int index = labels().indexOf(label);
		for (int i = 0; i < 10 && menu().getSelectedIndex() != index; i++)
			key(DOWN);
		key(FIRE);
	}

	/** Pages down to the option menu of the page, moves to the option and chooses it. */
	static void choose(int option) throws Exception {
		InstructionPanel page = game().menuView;
		for (int i = 0; i < 10 && !page.menuActive; i++)
			key(DOWN);
		for (int i = 0; i < option; i++)
			key(DOWN);
		key(FIRE);
	}

	static void waitPage(int page) throws Exception {
		waitFor(() -> screen() == game() && game().currentPage == page);
	}

	/** Waits for the game's dialog and returns its header and labels. */
	static String dialog() throws Exception {
		waitFor(() -> menu().pendingDialog != null && screen() == menu().pendingDialog);
		GraphicsMenu dialog = menu().pendingDialog;
		StringBuilder text = new StringBuilder(String.join(" ", dialog.headerLines).trim());
		for (String[] rows : dialog.itemRows)
			text.append(" | ").append(String.join(" ", rows));
		return text.toString().replaceAll("\\s+", " ");
	}
}
