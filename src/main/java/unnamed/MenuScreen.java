/*
 * Shows a framed, scrollable block of wrapped text: the credits with a logo beneath them in ABOUT
 * mode, the help text in any other mode. The constructor lays out the visible area once. paint
 * draws the frame, arrows, lines and logo shifted by scrollOffset. run, called repeatedly, turns
 * polled or held up and down keys into timed scrolling one line pitch at a time. FIRE hands
 * control back to the navigator.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends GameScreen {
	public static final int ABOUT = 0;
	private int maxWidth = 0;
	public int mode;
	public Image logo;
	private GraphicTools theme;
	public int itemHeight = 29;
	public int contentY;
	public int contentBottom;
	public int scrollOffset = 0;
	public int scrollRemaining = 0;
	public int contentHeight;
	/**
	 * Keyboard/joystick controller.
	 */
	public KeyInput keyHandler;
	public String[] lines;
	private int listHeight;
	public Image background;
	/**
	 * Navigator object, triggers screen change.
	 */
	public GameMenu navigator;
	public GameScreen gameScreen;
	public BitmapFont font;

	/** Bounds of the list frame. */
	public Rect listBounds;
	/** Bounds of the list clip area. */
	public Rect clipBounds;
	/** Y coord of list clip area. */
	public int listY;

	/**
	 * Scroll direction. 
	 */
	public int scrollDirection;

	public boolean upHeld = false;

	public boolean downHeld = false;
	/**
	 * Time of last scrolling animation frame (milliseconds)
	 */
	public long lastScrollTime;
	
	private int scrollStep;
	private boolean scrollable;
	public Glyph scrollUpArrow;
	public Glyph scrollDownArrow;
	public int rowCount = 12;

	public MenuScreen(GameMenu navigatorRef, Image background, int m) {

		gameScreen = GameScreen.getInstance();
		keyHandler = KeyInput.getInstance(this);
		theme = GraphicTools.getInstance();
		font = Fonts.font;

		// One line pitch: cell height plus the 3-pixel gap placed between wrapped lines.
		scrollStep = font.cellHeight + 3;
		mode = m;
		navigator = navigatorRef;
		this.background = background;

		String lineString;
		switch (m) {
		case ABOUT:
			lineString = DialogTexts.creditsText;
			break;
		default:
			lineString = DialogTexts.helpText;
			break;
		}
		lines = theme.wrapText(lineString, getInstanceWidth() -
				(5 * 2));
		if (m == ABOUT) {
			logo = GraphicTools.loadImage("c_vm");
			// With itemHeight 29 this is 83, and extraGap is 0 because 29/2 = 14 exceeds 10.
			contentY = 59 + itemHeight / 2 + 10;
			int extraGap = itemHeight / 2 > 10 ? 0 : 10;
			int allowedBottom = screenHeight
					- itemHeight
					/ 2
					- extraGap;
			contentBottom = contentY + rowCount * font.cellHeight + (rowCount - 1)
					* 3 + 12;
			// The bottom is raised one pitch at a time until it fits. With cellHeight 10 and
			// screenHeight 220, 248 drops through 235, 222 and 209 to 196, under the limit 206.
			while (contentBottom > allowedBottom) {
				contentBottom -= scrollStep;
			}
		} else {
			contentY = 44;

			contentBottom = screenHeight - 15;
		}

		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			int width;
			if ((width = font.measureWidth(line)) > maxWidth) {
				maxWidth = width;
			}
		}
		if (m == ABOUT) {
			if (logo.getWidth() > maxWidth) {
				maxWidth = logo.getWidth();
			}
		}
		listHeight = 0;
		// Full content height: each line's cell plus 3 pixels between lines, then the gap and logo
		// in ABOUT mode.
		listHeight += lines.length * font.cellHeight + (lines.length - 1) * 3;
		if (m == ABOUT) {
			listHeight += 3 + logo.getHeight();
		}
		contentHeight = listHeight;

		int listY_scrollable = contentY;
		int listHeight_scrollable = listHeight;

		// Overflowing content shrinks the visible window by 6 pixels at top and bottom to make
		// room for the arrows, while the frame keeps the unshrunk extent of listHeight + 12.
		if (contentY + listHeight > contentBottom) {
			contentY += 6;
			contentBottom -= 6;
			listHeight = contentBottom - contentY;
			scrollable = true;
			listHeight_scrollable = listHeight + 12;
		}

		if (contentHeight == listHeight) {
			int yOffset = (contentBottom - contentY - listHeight) / 2;
			contentY += yOffset;
			listY_scrollable += yOffset;
		}
		listY = offsetY + contentY;
		listBounds = new Rect((getWidth() - maxWidth)
				/ 2, offsetY + listY_scrollable, maxWidth,
				listHeight_scrollable);
		clipBounds = new Rect(listBounds.x, listY,
				maxWidth, listHeight);
		// Both 9x5 arrow tiles sit side by side in one image, at x 0 and 9.
		if (scrollable) {
			Image img = GraphicTools.loadImage("scroll");
			scrollUpArrow = new Glyph(img, 0, 0, 9, 5);
			scrollDownArrow = new Glyph(img, 9, 0, 9, 5);
		}
	}

	public final void paint(Graphics g) {
		GraphicTools.fillScreen(g, 0x9fff);
		if (background != null)
			GraphicTools.drawImageAligned(g, background, Graphics.TOP);
		BitmapFont fn = GraphicTools.getInstance().font;
		// The shared font's line height is changed only for the string block and restored by reset
		// after it.
		fn.lineHeight = 3;
		theme.drawFrame(g, listBounds,
				0x0724);

		if (scrollable) {
			int ax = listBounds.x
					+ (listBounds.width - scrollUpArrow.width) / 2;
			if (canScrollUp()) {
				scrollUpArrow.draw(g, ax, listBounds.y - 5 + 2);
			}
			if (canScrollDown()) {
				scrollDownArrow.draw(g, ax, listBounds.y
						+ listBounds.height - 2);
			}
		}

		theme.drawStringsInto(g, lines, 0, listY - scrollOffset, this
				.getWidth(), listHeight, 18, clipBounds);
		fn.reset();
		if (mode == ABOUT) {
			// The logo is placed at the end of the content, so it scrolls with the text.
			int y = listY - scrollOffset + contentHeight - logo.getHeight();
			if (logo == null) {
				ErrorDialog.showError("imgLogo == null");
			}
			g.setClip(clipBounds.x, clipBounds.y, clipBounds.width,
					clipBounds.height);
			g.drawImage(logo, getInstanceWidth()
					/ 2, y, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public final void KEYPRESSED(int key) {
		keyHandler.keyPressed(key);
		int action;
		if ((action = getGameAction(key)) == Canvas.FIRE) {
			navigator.show();
		}
		if (action == Canvas.DOWN) {
			downHeld = true;
		}
		if (action == Canvas.UP) {
			upHeld = true;
		}
	}

	public final void KEYRELEASED(int key) {
		keyHandler.keyReleased(key);
		int action;
		if ((action = getGameAction(key)) == Canvas.DOWN) {
			downHeld = false;
		}
		if (action == Canvas.UP) {
			upHeld = false;
		}
	}

	public final void run() {
		// Down wins when both are active; the held flags keep scrolling while a key stays down.
		if (keyHandler.wasPressed(KeyInput.DOWN) || downHeld) {
			scrollDown();
		} else if (keyHandler.wasPressed(KeyInput.UP) || upHeld) {
			scrollUp();
		}

		// Draw scrolling according to time elapsed
		long currentTime = System.currentTimeMillis();
		int pixelsScrolled;
		if (scrollRemaining != 0) {
			if (scrollDirection > 0 && !canScrollDown()) {
				scrollRemaining = 0;
				return;
			}
			if (scrollDirection < 0 && !canScrollUp()) {
				scrollRemaining = 0;
				return;
			}
			int scrollSpeed = font.cellHeight * 2;

			if (lastScrollTime == 0) {
				lastScrollTime = currentTime;
			}

			// Speed is two cell heights per second. lastScrollTime advances only when at least one
			// pixel was earned, so short frames accumulate. With cellHeight 10 (20 px/s), a 30 ms
			// frame yields 0 and the next 30 ms yields 1.
			pixelsScrolled = (int) ((scrollSpeed) * 
					(currentTime - lastScrollTime)) / 1000;
			if (pixelsScrolled != 0) {
				lastScrollTime = currentTime;
				
			}

			pixelsScrolled = pixelsScrolled > scrollRemaining ? scrollRemaining
					: pixelsScrolled;

			scrollOffset += scrollDirection > 0 ? pixelsScrolled : -pixelsScrolled;
			scrollRemaining -= pixelsScrolled;
		} else {
			
			// Idle frames keep the clock current so the next scroll does not jump by the idle
			// time.
			lastScrollTime = currentTime;
		}

	}

	private boolean canScrollDown() {
		if (contentHeight - scrollOffset > listHeight) {
			return true;
		} else {
			return false;
		}

	}

	private boolean canScrollUp() {
		if (scrollOffset > 0) {
			return true;
		} else {
			return false;
		}

	}

	private void scrollDown() {
		// A step already running in this direction is not extended. Otherwise the new step is the
		// pitch minus what was left, so reversing with 5 of 13 pixels left scrolls 8 back to the
		// line where that step began.
		if (contentHeight > listHeight && scrollRemaining > 0 && scrollDirection > 0) {
			return;
		}
		scrollRemaining = font.cellHeight + 3 - scrollRemaining;
		scrollDirection = 1;
	}

	private void scrollUp() {
		if (contentHeight > listHeight && scrollRemaining > 0 && scrollDirection < 0) {
			return;
		}
		scrollRemaining = font.cellHeight + 3 - scrollRemaining;
		scrollDirection = -1;
	}

	public final void hideNotify() {
		if (this.navigator != null) {
			navigator.onHidden();
		}
	}

	/**
	 * Reacts on the screen being shown.
	 */
	public final void showNotify() {
		if (this.navigator != null) {
			navigator.onShown();
		}
	}
}
