/*
 * Checks the rules the game's parts keep on the emulated phone with no MIDlet running: word
 * wrapping and line splitting, keyed record storage, folding of key codes, paging of instruction
 * text, and font widths and alignment flags. Setup starts the host once and builds one
 * GraphicTools with the loaded font, which every test shares.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, on the phone without the game running. */
public class RulesTest {
	static GraphicTools tools;

	@BeforeClass
	public static void startPhone() throws Exception {
		// With no MIDlet named, the host runs with memory record stores and does not wait for the
		// game's menu.
		Phone.start();
		tools = new GraphicTools();
		tools.font = Fonts.loadFont();
		tools.prefixNewline = false;
	}

	@Test
	public void wrapBreaksAtSpacesHyphensAndMarksAndSplitKeepsParagraphs() {
		// Letters are 6 px with 1 px between them: four letters are 27 px.
		assertEquals(Arrays.asList("аааа", "бббб"), Arrays.asList(tools.wrapText("аааа бббб", 30)));
		assertEquals(Arrays.asList("аааа-", "бббб"), Arrays.asList(tools.wrapText("аааа-бббб", 40)));
		// The hyphen is a break point: "аа-" is 6+1+6+1+hyphen wide and fits in 30, leaving "бвгд"
		// for the next row.
		assertEquals(Arrays.asList("аа-", "бвгд"), Arrays.asList(tools.wrapText("аа-бвгд", 30)));
		// A backtick marks a break that is drawn as a hyphen when the line breaks there.
		assertEquals(Arrays.asList("аааа-", "бббб"), Arrays.asList(tools.wrapText("аааа`бббб", 40)));
		// A word with no break point is cut: seven letters are 7*6+6 = 48 px, within 50.
		assertEquals(Arrays.asList("ааааааа", "ааа"), Arrays.asList(tools.wrapText("аааааааааа", 50)));
		// The trailing newline adds no line, and a blank line carries over as a leading newline on
		// the next paragraph.
		assertEquals(Arrays.asList("а", "\nб", "в"), Arrays.asList(GraphicTools.splitLines("а\n\nб\nв\n")));
		assertEquals(0, GraphicTools.splitLines("").length);
	}

	@Test
	public void recordStorageReplacesDeletesAndMissesKeys() throws Exception {
		RecordStorage store = new RecordStorage("rules", true);
		store.putString("key", "1");
		store.putInt("key", 2);
		// Writing a key again replaces its record, even when the type changes.
		assertEquals(1, store.store.getNumRecords());
		assertEquals(2, store.getInt("key"));
		// Keys match whole, so "ke" misses "key", and a missing key reads as "".
		assertEquals("", store.getString("ke"));
		store.deleteKey("key");
		assertEquals(0, store.store.getNumRecords());
		assertEquals("", store.getString("key"));
		// A missing key's "" cannot be parsed, so reading it as a number throws.
		try {
			store.getInt("key");
			fail("a missing number reads as a number");
		} catch (NumberFormatException expected) {
		}
		store.close();
		RecordStore.deleteRecordStore("rules");
	}

	@Test
	public void keysFoldDigitsAndLaterSideWinsAndFireIsReadOnce() {
		KeyInput keys = KeyInput.getInstance(GameScreen.getInstance());
		keys.reset();
		int[] digits = { KeyInput.CODE_NUM_4, KeyInput.CODE_NUM_6, KeyInput.CODE_NUM_2, KeyInput.CODE_NUM_8 };
		for (int key = 0; key < digits.length; key++) {
			keys.keyPressed(digits[key]);
			// Digits 4, 6, 2 and 8 fold to key indices 0 to 3 in that order.
			assertTrue(keys.wasPressed(key));
			keys.keyReleased(digits[key]);
		}
		keys.reset();
		keys.keyPressed(KeyInput.CODE_NUM_4);
		keys.keyPressed(KeyInput.CODE_NUM_6);
		assertTrue(keys.wasPressed(KeyInput.RIGHT));
		assertFalse(keys.wasPressed(KeyInput.LEFT));
		keys.reset();
		keys.keyPressed(KeyInput.CODE_NUM_5);
		assertTrue(keys.wasPressed(KeyInput.FIRE));
		assertFalse(keys.wasPressed(KeyInput.FIRE));
	}

	@Test
	public void aParagraphPastThePageBreakStartsANewPage() {
		InstructionPanel panel = new InstructionPanel(tools.font, 30, 20, 176, 220);
		panel.background = Image.createImage(176, 2);
		panel.layout();
		panel.setMenu(new String[] { "Далее" });
		String longer = "", shorter = "";
		for (int i = 0; i < panel.pageBreak + 1; i++)
			longer += "аааааааааааааааааааа ";
		for (int i = 0; i < panel.linesPerPage - panel.pageBreak; i++)
			shorter += "бббббббббббббббббббб ";
		int rows = tools.wrapText(longer, panel.textWidth).length;
		assertTrue(rows >= panel.pageBreak && rows < panel.linesPerPage);

		panel.setText(new String[] { longer, shorter });
		assertEquals("", panel.lines[panel.linesPerPage - 1]);
		assertTrue(panel.lines[panel.linesPerPage].startsWith("б"));

		panel.setText(new String[] { shorter, longer });
		// The same long paragraph placed after the short one starts on the row just after it, with
		// no blank rows between.
		assertTrue(panel.lines[tools.wrapText(shorter, panel.textWidth).length].startsWith("а"));
	}

	@Test
	public void fontRefusesConflictingAlignmentsAndSpacesLetters() {
		BitmapFont font = tools.font;
		assertEquals(6 + 1 + 6, font.measureWidth("аб"));
		// A space is 5 px wide and is spaced like a letter.
		assertEquals(6 + 1 + 5 + 1 + 6, font.measureWidth("а б"));
		int[] conflicts = { BitmapFont.ALIGN_RIGHT | BitmapFont.ALIGN_CENTER, BitmapFont.ALIGN_RIGHT | BitmapFont.ALIGN_JUSTIFY,
				BitmapFont.ALIGN_CENTER | BitmapFont.ALIGN_JUSTIFY, BitmapFont.VALIGN_BOTTOM | BitmapFont.ALIGN_VCENTER };
		Image canvas = Image.createImage(176, 20);
		for (int align : conflicts) {
			try {
				font.drawStringAligned(canvas.getGraphics(), 0, 0, 176, "аб", align, new Rect(0, 0, 176, 20));
				fail("alignment " + align + " drew");
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
