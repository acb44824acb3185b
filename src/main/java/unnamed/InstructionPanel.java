package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrolling instruction page with a title image, wrapped text split into pages of linesPerPage
 * lines, optional detail text and a menu below it. It can also show a sliding number badge while
 * active and focused.
 */
public final class InstructionPanel {

	public final GraphicTools assets = GraphicTools.getInstance();
	
	public BitmapFont numberFont;
	public Image instructionImage;
	public Image background;
	public Glyph arrowUp,arrowDown;
	public String[] lines;
	public int scrollTop = 0; // scroll position
	public int visibleCount = 0; // number of lines visible on current page
	public int textAreaHeight; //available height for text
	public String[] visibleLines; // visible instruction lines
	public int linesPerPage; // number of instruction lines that fit on one page
	public int pageBreak; // line count on a page after which a paragraph that doesn't fit starts on a new page
	public String[] detailLines, detailVisible;
	public GraphicsMenu menu, secondaryMenu;
	public boolean menuActive = false;
	public boolean textShown = true;
	public boolean detailMode = false;
	public int detailScroll;
	public int detailVisibleCount;
	public int width, height;
	public int textWidth, gap = 2;
	public int arrowOffsetX = 3, downArrowX = 157, arrowY = 72;
	public BitmapFont font;
	public boolean showUp = true, showDown = false;
	public long blinkTime = 0;
	public boolean blinkOn = true;
	public String currentTitle;
	private int offsetX = 45, offsetY = 69, numberOffsetX = 55, numberY = 71, numberOffsetX2 = 119, numberNudge = -3;
	private Image instructionBg = GraphicTools.loadImage("instr_bg");
	private Image instructionText = GraphicTools.loadImage("instr_text");
	private long pulseStart;
	public boolean pulsing = false;
	private boolean numberVisible;
	public boolean focused;
	public int value;
	public boolean active = false;
	private int slideOffset;
	public int titleY = 69;
	
	public InstructionPanel(BitmapFont font, int x, int y, int width, int height) {
		GameScreen.getInstance();
		this.font = font;
		this.width = width;
		this.height = height;
		// Digit font for the badge value: ten glyphs '0'..'9', each 4 px wide.
		int[] widths = new int[10];
		char[] chars = new char[10];		
		for (int i=0; i<chars.length; i++) {
			chars[i] = String.valueOf(i).charAt(0);
			widths[i] = 4;
		}		
		numberFont = new BitmapFont(GraphicTools.loadImage("instr_number"), 1, chars.length, widths, chars, 1, 0, 4, 6);
		layout();
	}

	public final void setTitle(String title) {
		// Compares references, so only the same String instance skips reloading. A null title
		// clears currentTitle but keeps the previous image.
		if (title == currentTitle) {
			return;
		}
		currentTitle = title;
		if (title != null) {
			instructionImage = GraphicTools.loadImage(title);
		}
	}

	public final void setArrowImages(Image image) {
		// The arrow image holds two 16x8 glyphs side by side: up at x 0, down at x 16.
		arrowUp = new Glyph(image, 0, 0, 16, 8);
		arrowDown = new Glyph(image, 16, 0, 16, 8);
	}

	/**
	 * Returns to the first page and recomputes what is shown. The menu must already be set,
	 * because updateScroll reads it.
	 */
	private void reset() {
		scrollTop = 0;
		textShown = true;
		updateVisibleLines();
		updateScroll();
	}

	/**
	 * Converts and wraps text and sets it as the showed instructions
	 */
	public final void setText(String[] text) {
		// Paragraphs are never split across a page once a page is past pageBreak. With
		// linesPerPage 9 and pageBreak 6, an 8-line paragraph followed by a 3-line one gets 1
		// empty line of padding, so the second paragraph starts a new page.
		Vector instructionList = new Vector();
		int cumulativeHeight = 0;
		String[][] wrappedInstructions = new String[text.length][]; 
		for (int i=0; i<text.length; i++) {
			// Wraps at textWidth, so layout() must have run first.
			wrappedInstructions[i] = assets.wrapText(text[i], textWidth);
		}		
		for (int i=0; i<text.length; i++) {
			String[] wrappedInstruction = wrappedInstructions[i];
			// linesPerPage must be positive, which needs layout() with a background set. Otherwise
			// the modulo below throws ArithmeticException.
			if (cumulativeHeight > 0) {					
				if (cumulativeHeight > linesPerPage) { // cumulativeHeight can only exceed linesPerPage if the previous lines couldn't fully fit on one page
					cumulativeHeight %= linesPerPage; // so for the sake of this, calculate from the top of the 'scroll' page
				}
				int remainingSpace = linesPerPage - cumulativeHeight;
				if (wrappedInstruction.length > remainingSpace && cumulativeHeight >= pageBreak) {
					// doesn't fit on this page and the page is already past the page break line
					for (int j=0; j<remainingSpace; j++) {
						// so pad with empty lines until we start at the top
						instructionList.addElement("");
					}
					cumulativeHeight = 0; // reset
				}
			}
			for (int j=0; j<wrappedInstruction.length; j++) {
				instructionList.addElement(wrappedInstruction[j]);
			}
			cumulativeHeight += wrappedInstruction.length;
		}
		lines = GraphicTools.toArray(instructionList);
		reset();
	}

	/**
	 * Only stores the wrapped lines. detailVisible is rebuilt later by updateDetailLines.
	 */
	public final void setDetail(String text) {
		detailVisibleCount = 0;
		if (text == null) {
			detailLines = null;
			return;
		}
		detailLines = assets.wrapText(text, textWidth);
	}

	public final void setMenu(String[] items) {
		// Only menus with more than one item get the flag argument and flags set.
		menu = new GraphicsMenu(items, font, 1, items.length > 1);
		if (items.length > 1) {
			menu.flags = 65;
		}
	}

	public final void setSecondaryMenu(String[] items) {
		secondaryMenu = new GraphicsMenu(items, font, 1, false);
		secondaryMenu.showTiles = false;
	}

	public final void layout() {
		// Leaves 2 px on each side, matching textX = x + 2 in paint.
		textWidth = width - 4;
		// Without a background the sizes keep their previous values, and getLineHeight would
		// throw.
		if (background != null) {
			textAreaHeight = height - titleY - getLineHeight(); // remove
																// title from
																// height
			textAreaHeight -= GamePlay.sharedFont.cellHeight + 3;
			linesPerPage = assets.rowsFitting(textAreaHeight, false);

			// reset scrolling
			scrollTop = 0;
			
			// Rounds linesPerPage down to a multiple of 3 and adds the remainder back. For
			// example, 10 gives 3 * 2 + 1 = 7, and 9 gives 6.
			int rem = linesPerPage % 3;
			int divideable = linesPerPage - rem;
			pageBreak = (divideable / 3) * 2 + rem; // about two thirds of a page
		}
	}

	public final void deactivate() {
		menuActive = false;
		detailMode = false;
		reset();
	}

	/**
	 * Height below the title row.
	 */
	private int availableHeight() {
		return height - (titleY + background.getHeight() + gap);
	}

	/**
	 * Space left under the currently visible instruction lines.
	 */
	private int remainingHeight() {
		return availableHeight() - assets.rowsHeight(visibleLines.length, true);
	}

	/**
	 * The down arrow is hidden whenever the menu has input.
	 */
	private void updateArrows() {
		if (menuActive) {
			if (detailLines == null && !menu.active && textShown) {
				// instruction text and menu on the same page,
				// scrolling up is only possible below the first page
				showUp = scrollTop > 0;
			} else {
				// detail mode entirely (or menu)
				showUp = true;
			}
			showDown = false;
		} else {
			if (textShown && scrollTop == 0) {
				// only the top of the page is shown
				showUp = false;
			} else {
				showUp = true;
			}
			showDown = true;
		}
	}

	private int detailHeight() {
		if (detailLines != null) {
			return assets.rowsHeight(detailMode ? detailVisibleCount : detailLines.length, true);
		}
		return 0;
	}

	/**
	 * Hands input to the menu once the detail text leaves at least menu.minimumHeight() of room.
	 */
	private void checkDetailStart() {
		if (menu.active) {
			return;
		}
		if (detailMode) {
			if (availableHeight() - detailHeight() >= menu.minimumHeight()) {
				// enough room at the bottom of this page for the menu
				menuActive = true;
			}
		}
	}

	/**
	 * Reads menu on every call, so setMenu must precede setText, deactivate and key handling.
	 */
	private void updateScroll() {
		if (scrollTop + linesPerPage < lines.length) {
			// scrolling needed
			textShown = true;
		} else {
			if (detailLines == null) {
				if (remainingHeight() >= menu.getContentHeight()) {
					// the menu fits below the last text section
					detailMode = true;
					// activate menu
					if (!menu.active) {
						menuActive = true;
					}
				}
			}
		}
		checkDetailStart();
	}

	/**
	 * Clamps a negative scrollTop to 0. With 20 lines, linesPerPage 9 and scrollTop 18, only 2
	 * lines are visible.
	 */
	private void updateVisibleLines() {
		scrollTop = scrollTop < 0 ? 0 : scrollTop;
		visibleCount = lines.length - scrollTop;
		visibleCount = visibleCount < linesPerPage ? visibleCount : linesPerPage;
		visibleLines = new String[visibleCount];		
		for (int i=0; i<visibleCount; i++) {
			visibleLines[i] = lines[scrollTop + i];
		}
	}

	/**
	 * Same clamping as updateVisibleLines, applied to the detail text.
	 */
	private void updateDetailLines() {
		if (detailLines != null) {
			detailScroll = detailScroll < 0 ? 0 : detailScroll;
			detailVisibleCount = detailLines.length - detailScroll;
			detailVisibleCount = detailVisibleCount > linesPerPage ? linesPerPage : detailVisibleCount;
			detailVisible = new String[detailVisibleCount];
			for (int i=0; i<detailVisibleCount; i++) {
				detailVisible[i] = detailLines[detailScroll + i];
			}
		}
	}

	private void scrollUp() {
		menuActive = false;
		detailMode = false;
		// If the instruction text was hidden for detail text, it is shown again at the same page
		// instead of stepping back.
		if (textShown) {
			scrollTop -= linesPerPage;
			updateVisibleLines();
		}
		// show the text again at the next update
		textShown = true;
	}

	private void handleUp() {
		if (menu.active && menuActive) {
			// exit menu
			menuActive = false;
			return;
		}
		if (detailMode) {
			if (detailLines != null) {
				if (detailScroll > 0) {
					// previous detail page
					menuActive = false;
					detailScroll -= linesPerPage;
					updateDetailLines();
				} else {
					detailMode = false;
					menuActive = false;
					textShown = true;
				}
				return;
			}
			// no detail lines, so scroll the instruction text
			if (scrollTop > 0) {
				scrollUp();
			}
			return;
		}
		if (detailLines != null && menuActive) {
			// exit menu back to the detail text
			detailMode = true;
			menuActive = false;
			return;
		}
		// previous page
		scrollUp();
		updateScroll();
	}

	private void handleDown() {
		if (menuActive) {
			return;
		}
		if (detailMode) {
			if (detailLines != null) {
				if (detailScroll + linesPerPage < detailLines.length) {
					// next page
					detailScroll += linesPerPage;
					updateDetailLines();
					// check for room to send to menu
					checkDetailStart();
				} else {
					// enter menu
					menuActive = true;
					if (!menu.active) {
						detailMode = false;
					}
				}
				return;
			}
			// if there are no detail instructions immediately enter menu
			menuActive = true;
			return;
		}
		// On the last text page the view switches to detail text, or to the menu when there is no
		// detail text.
		boolean atEnd = false;
		if (scrollTop + linesPerPage >= lines.length) {
			// no more instructions text to show
			atEnd = true;
		} else {
			scrollTop += linesPerPage;
		}
		updateVisibleLines();
		if (atEnd) {
			if (detailLines != null) {
				// hide the instruction text while the detail text is shown
				textShown = false;
			} else {
				menuActive = true;
			}
			detailMode = true;
			detailScroll = 0;
			updateDetailLines();
		}
		// A short last page (below pageBreak) keeps its text visible when the detail text and menu
		// fit under it.
		if (detailMode && visibleCount < pageBreak) {
			// could be enough room for the detail text section
			if (remainingHeight() >= detailHeight() + menu.getContentHeight()) {
				textShown = true;
			}
		}
		updateScroll();
	}

	private int getLineHeight() {
		return background.getHeight() + gap;
	}

	public final void paint(Graphics g, int x) {
		long currentTime = System.currentTimeMillis();
		
		int currentY = titleY + getLineHeight();
		int textX = x + 2;
		int menuX = x + 3;
		
		int drawX = x;
		// When the panel width differs from the screen, x is replaced. For example, width 240 on a
		// 176 px screen gives drawX 32.
		if (GameScreen.screenWidth != width) {
			// centered if there is 'black space' to the sides
			drawX = (width - GameScreen.screenWidth) / 2;
		}

		g.drawImage(instructionImage, drawX, 0, Graphics.TOP | Graphics.LEFT);
		
		g.drawImage(background, drawX, titleY,
				Graphics.TOP | Graphics.LEFT);
		
		// The badge slides down 2 px per frame from -instructionBg height, as set by setValue,
		// until it reaches 0.
		if (active && focused) {
			if (slideOffset < 0) {
				slideOffset += 2;
			} else {
				slideOffset = 0;
			}
			Rect paintClip = new Rect(0, offsetY, GameScreen.getInstanceWidth(), instructionBg.getHeight());
			paintClip.applyClip(g);
			g.drawImage(instructionBg, drawX + offsetX, offsetY + slideOffset, Graphics.TOP
					| Graphics.LEFT);
			String sValue = String.valueOf(value);
			int numberX = numberOffsetX;
			int numberX2 = numberOffsetX2;
			// Values with two or more digits are shifted by numberNudge so they stay centred.
			if (sValue.length() > 1) {
				numberX += numberNudge;
				numberX2 += numberNudge;
			}
			// After a value change the badge flickers every frame for 700 ms, then stays visible.
			if (pulsing) {
				numberVisible = !numberVisible;
				if (currentTime >= pulseStart + 700) {
					pulsing = false;
				}
			} else {
				numberVisible = true;
			}
			if (numberVisible) {
				g.drawImage(instructionText, drawX + numberX, numberY + slideOffset, Graphics.TOP
						| Graphics.LEFT);
				numberFont.drawString(g, drawX + numberX2, numberY + slideOffset,
						sValue, paintClip);
			}
		}
		

		// The first frame only records the time. After that the down arrow toggles every 500 ms,
		// and it freezes while paused.
		if (!GamePlay.paused) {
			// blink the down arrow while not paused
			if (blinkTime == 0) {
				blinkTime = currentTime;
			} else {
				if (currentTime >= blinkTime + 500) {
					blinkOn = !blinkOn;
					blinkTime = currentTime;
				}
			}
		}

		updateArrows();
		if (showUp) {
			arrowUp.draw(g, drawX + arrowOffsetX, arrowY);
		}
		if (blinkOn && showDown) {
			arrowDown.draw(g, drawX + downArrowX, arrowY);
		}

		Rect fontBounds = new Rect();
		// When the text is hidden, fontBounds stays the empty Rect, so the detail text starts at
		// currentY.
		if (textShown) {
			fontBounds = assets.drawStrings(g, visibleLines, textX, currentY, textWidth,
					textAreaHeight, Graphics.TOP | Graphics.HCENTER);
		}
		if (detailMode) {
			if (detailLines != null) {
				fontBounds.height += assets.drawStrings(g, detailVisible, textX, currentY + fontBounds.height,
						textWidth, textAreaHeight, Graphics.TOP | Graphics.HCENTER).height;
			}
		}

		// The menu starts 3 px under whatever text was drawn and extends to 1 px above the panel
		// bottom.
		int menuY = currentY + fontBounds.height + 3; // just below instruction
														// page
		int menuHeight = height - menuY - 1;
		Rect menuBounds = new Rect(0, menuY, textWidth, menuHeight);
		if (menuActive) {
			menu.pulseStopped = GamePlay.paused;
			if (!menu.active) {
				menu.setBounds(menuBounds);
				menu.clipX = menuX;
			} else {
				menu.setBounds(new Rect(x, 0, GameScreen.screenWidth, height));
			}
			// While paused, an active menu is not repainted.
			if (menu.active && menu.pulseStopped) {				
				return;
			}
			menu.paintItems(g);
		} else {	
			if (secondaryMenu != null) {		
				secondaryMenu.pulseStopped = GamePlay.paused;		
				secondaryMenu.setBounds(menuBounds);
				secondaryMenu.clipX = menuX;
				secondaryMenu.paintItems(g);
			}
		}
	}

	/**
	 * Returns menu.navigate's result while the menu has input, otherwise -1. Outside the menu, pUp
	 * goes to handleUp; inside it, pUp goes to the menu.
	 */
	public final int update(KeyInput keyInput) {
		boolean pUp = keyInput.wasPressed(KeyInput.UP);
		boolean pDown = keyInput.wasPressed(KeyInput.DOWN);
		boolean pFire = keyInput.wasPressed(KeyInput.FIRE);
		if (keyInput.wasPressed(KeyInput.LEFT) || pUp && !menuActive) {
			handleUp();
			return -1;
		}
		if (menuActive) {
			return menu.navigate(pUp, pDown, pFire);
		} else {
			if (keyInput.wasPressed(KeyInput.RIGHT) || pDown || pFire) {
				handleDown();
			}
		}
		return -1;
	}

	/**
	 * The first call after inactivity starts the slide-in. Only a change to a nonzero value starts
	 * the pulse.
	 */
	public final void setValue(int newValue) {
		if (!active) {
			slideOffset = -instructionBg.getHeight();
		}
		if (value != newValue && newValue != 0) {
			pulsing = true;
			pulseStart = System.currentTimeMillis();
		}
		value = newValue;
		active = true;
	}
}
