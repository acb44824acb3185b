/*
 * Runs a branching page story inside an InstructionPanel. initMenu fills parallel arrays indexed
 * by item number, and each item holds text, a title, options and the item each option leads to.
 * Key presses and run() pass through pickFromMenu, which maps the chosen option to an item through
 * itemLinks. selectItem then checks entry rules, and refreshMenu loads that item's page into the
 * panel. paintFrame draws through an optional off-screen buffer, and the static pause flags decide
 * when that buffer is redrawn. saveGame and loadGame store the current item, its flag and value,
 * and the panel title as one string in a record store, and the same screen also starts, pauses and
 * frees the game music.
 */
package unnamed;

import TextGame.Gamelet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

public final class GamePlay extends GameScreen {
    public Image    arrowImage;
    public KeyInput input;
    public ProgressBar progressBar;
    public Image    backBuffer;
    public Graphics backGraphics;

    /**
     * isPaused and lastPaused are static, so every instance sees the same values; paintFrame
     * compares them to see whether the game was already paused on the previous frame.
     */
    public static boolean isPaused = false;
    public static boolean lastPaused;
    public static boolean messagePending;

    public static RecordStorage saveStore;
    public BitmapFont gameFont;
    public GraphicTools tools = GraphicTools.getInstance();

    public InstructionPanel menuView;
    /**
     * Items are numbered 0 to 50. All item arrays are sized by this value, and selectItem ignores
     * any item at or above it.
     */
    public int itemCount = 51;

    public String[]   labels = { DialogTexts.subtitle };

    /**
     * These arrays are indexed by item number and filled by defineItem and markItem. Items that
     * initMenu never defines keep null or zero entries.
     */
    public int[]      itemCodes;
    public String[][] itemTextLines;
    public int[]      itemDetails;
    public String[]   itemTitles;
    public String[][] itemOptions;
    public int[][]    itemLinks;
    public boolean[]  itemMarked;
    public int[]      itemValues;
    public boolean[]  itemVisible;

    // index of the next option line taken from DialogTexts.lines
    public int nextTextIndex = 4;

    public static BitmapFont sharedFont = Fonts.loadFont();
    public GameScreen screen = GameScreen.getInstance();

    public boolean ticking = false;
    private boolean showArrow = true;

    /**
     * selectedItem is the item just chosen, and currentPage is the item the panel shows.
     * refreshMenu does nothing while the two are equal.
     */
    public int selectedItem;
    public int currentPage;
    public boolean hintShown;

    public SoundPlayer musicPlayer;
    public GameMenu overlay;

    /**
     * Advances the progress bar in fixed steps, so progressBar must be set before this runs.
     */
    private void initViews() {
        // KeyInput is created for the shared screen; keys reach it through KEYPRESSED and
        // KEYRELEASED, and the panel's update reads it.
        input = KeyInput.getInstance(screen);
        if(input == null)
            ErrorDialog.showError("input == null");

        arrowImage = GraphicTools.loadImage("arrow_soft");
        // Progress is advanced here in fixed steps, and defineItem adds one more step for each
        // defined item.
        progressBar.advanceDouble();
        initMenu(screenWidth, GameScreen.getInstanceHeight());
        progressBar.advanceDouble();
        progressBar.advanceDouble();
        progressBar.advanceDouble();

        // The back buffer is optional. If the screen-sized image cannot be allocated, backGraphics
        // stays null and paintFrame draws straight to g.
        try {
            backBuffer = Image.createImage(screenWidth,
                    GameScreen.getInstanceHeight());
            backGraphics = backBuffer.getGraphics();
        } catch(OutOfMemoryError ex) {
        }
        progressBar.advanceDouble();
    }

    //--------------------------------------------------------------------------
    public GamePlay(Gamelet g, ProgressBar progressBar) {
        // Assigned before initViews, which calls progressBar.advanceDouble().
        this.progressBar = progressBar;
        progressBar.advanceDouble();
        initViews();
        progressBar.advanceDouble();
    }

    //--------------------------------------------------------------------------
    private void loadMusic() {
        if(SoundSettings.mediaAvailable) {
            musicPlayer = new SoundPlayer(Gamelet.fullPath(SoundSettings
                    .trackFor("game")));
        }
    }

    //--------------------------------------------------------------------------
    public final void paint(Graphics g) {
        paintFrame(g, false);
    }

    /**
     * With unpause false, the buffer is cleared and repainted only unless this frame and the
     * previous one were both paused. While paused, the frame already held in the buffer is copied
     * again unchanged.
     */
    public final void paintFrame(Graphics g, boolean unpause) {
        if(g != backGraphics) {
            GraphicTools.fillScreen(g, 0x0724);
        }

        if(backGraphics != null) {
            // Example: after pauseGame, isPaused and lastPaused are both true, so the condition is
            // false and the frozen image drawn by pauseGame is reused on every paint.
            if(unpause || (!isPaused || !lastPaused)) {
                GraphicTools.fillArea(backGraphics, backBuffer.getWidth(),
                        backBuffer.getHeight(), 0x0724);
            }
        } else {
            GraphicTools.fillScreen(g, 0x0724);
        }

        if(menuView != null) {
            if(backGraphics != null) {
                if(unpause || (!isPaused || !lastPaused)) {
                    menuView.paint(backGraphics, 0);
                }

                if(g != backGraphics) {
                    // The buffer is copied only when drawing to another target; pauseGame paints
                    // into backGraphics itself, so it skips this copy.
                    g.drawImage(backBuffer, offsetX, 0, Graphics.LEFT
                            | Graphics.TOP);
                }
            } else {
                menuView.paint(g, offsetX);
            }
        }
        // Recorded after painting, so the next frame can tell a pause that has just begun from one
        // that is still going on.
        lastPaused = isPaused;

        if(showArrow) {
            // The clip is reset to the full screen, so a clip left on g by earlier drawing cannot
            // cut off the arrow, which sits 12 pixels from the right edge on the bottom edge.
            g.setClip(0, 0, GameScreen.getInstanceWidth(), GameScreen
                    .getInstanceHeight());
            if(arrowImage != null) {
                g.drawImage(arrowImage, GameScreen.getInstanceWidth() - 12,
                        GameScreen.getInstanceHeight() - arrowImage.getHeight(),
                        Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    //--------------------------------------------------------------------------
    public final void run() {
        // The menu is polled only while unpaused. When ticking is set, the overlay is also sent
        // back to its dialog on every run.
        if(!isPaused) {
            pickFromMenu();
        }
        if(ticking && overlay != null) {
            overlay.returnToDialog();
        }
    }

    //--------------------------------------------------------------------------
    public final void KEYPRESSED(int key) {
        input.keyPressed(key);
        // The selection is processed at once, so a key takes effect without waiting for the next
        // run.
        pickFromMenu();
    }

    //--------------------------------------------------------------------------
    public final void KEYRELEASED(int key) {
        input.keyReleased(key);
    }

    //--------------------------------------------------------------------------
    public final void destroy() {
        freeMusic();
    }

    //--------------------------------------------------------------------------
    public final void pauseGame() {
        pauseMusic();
        isPaused = true;

        if(backGraphics != null) {
            // unpause is true, so the current page is painted into the buffer one last time before
            // paused frames start reusing it.
            paintFrame(backGraphics, true);
        }
    }

    //--------------------------------------------------------------------------
    public final void startGame() {
        // The instruction message is shown again on start when a hint was active, except on item
        // 50.
        if(selectedItem != 50 && hintShown)
            showInstruction();

        input.reset();

        // The page reloads only if selectedItem differs from currentPage.
        refreshMenu();

        isPaused = false;

        playMusic();
    }

    //--------------------------------------------------------------
    public final void resumeMusic() {
        isPaused = false;
        try {
            playMusic();
        } catch(NullPointerException ex) {
            ErrorDialog.showError(ex.getMessage());
        }
    }

    //--------------------------------------------------------------------------
    public final void playMusic() {
        if(!SoundSettings.soundOn)
            return;

        // The first call creates the player and starts it, and later calls resume the existing
        // one. freeMusic nulls the player, so the next call creates a new one.
        if(musicPlayer == null) {
            loadMusic();
            musicPlayer.play();
        } else {
            musicPlayer.resume();
        }
    }

    //--------------------------------------------------------------------------
    public final void pauseMusic() {
        if(musicPlayer != null)
            musicPlayer.stop();
    }

    //--------------------------------------------------------------------------
    private void freeMusic() {
        if(musicPlayer != null) {
            musicPlayer.pause();
            // The player is released and the reference dropped, so playMusic builds a fresh player
            // next time.
            musicPlayer.release();
            musicPlayer = null;
            System.gc();
        }
    }

    //--------------------------------------------------------------------------
    private void initMenu(int w, int h) {
        gameFont = tools.font;
        if(gameFont == null)
            ErrorDialog.showError("GamePlay.init(): gameFont == null");

        // The panel takes the font loaded by GraphicTools and is then given its background, page
        // arrows, secondary labels and, after all items are defined, a layout.
        menuView = new InstructionPanel(gameFont, 30, 20, w, h);

        itemCodes = new int[itemCount];
        itemTextLines = new String[itemCount][];
        itemDetails = new int[itemCount];
        itemTitles = new String[itemCount];
        itemOptions = new String[itemCount][];
        itemLinks = new int[itemCount][];
        itemMarked = new boolean[itemCount];
        itemValues = new int[itemCount];
        itemVisible = new boolean[itemCount];

        // Item 0 is an empty entry. Selecting it returns the overlay to its dialog instead of
        // loading a page.
        defineItem(0, 0, "", null, null);

        String[] subtitle = { DialogTexts.subtitle };
        String[] title = { DialogTexts.title };

        menuView.background = GraphicTools.loadImage("hline");
        menuView.setArrowImages(GraphicTools.loadImage("arrow_page"));
        menuView.setSecondaryMenu(labels);

        try {
            // In each call the key is the dialog line whose text fills the page. Each option uses
            // the link at the same position, so here the first option leads to item 28 and the
            // second to item 29.
            defineItem(1, 22, "pic16", nextTextPair(), linkPair(28, 29));
            // A non-zero detail is the dialog line refreshMenu shows as the page's detail.
            itemDetails[1] = 23;

            defineItem(28, 24, "pic18", subtitle, singleLink(31));
            defineItem(29, 25, "pic18", subtitle, singleLink(32));

            defineItem(31, 26, "pic20", nextTextPair(), linkPair(33, 32));
            // A marked item can be entered only while the panel is active and holds this value (4
            // here); otherwise selectItem shows the instruction message.
            markItem(31, 4);

            defineItem(32, 27, "pic21", nextTextPair(), linkPair(34, 31));
            markItem(32, 4);

            defineItem(33, 28, "pic22", subtitle, singleLink(36));
            defineItem(34, 29, "pic23", subtitle, singleLink(37));

            defineItem(36, 30, "pic24", subtitle, singleLink(38));
            markItem(36, 5);

            defineItem(37, 31, "pic24", subtitle, singleLink(39));
            markItem(37, 5);

            defineItem(38, 32, "pic25", nextTextPair(), linkPair(40, 39));

            defineItem(39, 33, "pic25", nextTextPair(), linkPair(38, 41));

            defineItem(40, 34, "pic27", subtitle, singleLink(43));
            defineItem(41, 35, "pic28", subtitle, singleLink(44));

            defineItem(43, 36, "pic29", nextTextPair(), linkPair(44, 45));

            markItem(43, 6);
            defineItem(44, 37, "pic30", nextTextPair(), linkPair(43, 46));
            markItem(44, 6);

            defineItem(45, 38, "pic31", subtitle, singleLink(48));
            defineItem(46, 39, "pic31", subtitle, singleLink(49));

            defineItem(48, 40, "pic33", nextTextPair(), linkPair(49, 50));
            markItem(48, 7);

            defineItem(49, 41, "pic34", nextTextPair(), linkPair(48, 50));
            markItem(49, 7);

            // Item 50 has no title, its option is the game's name, and its only link leads to 0.
            // The arrow and commands are hidden on it.
            defineItem(50, 42, null, title, singleLink(0));
            itemVisible[50] = false;

        } catch(IndexOutOfBoundsException ex) {
        }
        menuView.layout();
    }

    private String[] nextTextPair() {
        return new String[] { DialogTexts.lines[nextTextIndex++],
                DialogTexts.lines[nextTextIndex++] };
    }

    private static int[] linkPair(int link1, int link2) {
        return new int[] { link1, link2 };
    }

    private static int[] singleLink(int link) {
        return new int[] { link };
    }

    private void pickFromMenu() {
        if(menuView == null)
            return;
        // A negative result means nothing was chosen. Any other value is the option index, looked
        // up in the current page's links.
        int selected = menuView.update(input);
        if(selected >= 0) {
            int selectedItem = itemLinks[currentPage][selected];

            // Link 0 is special: on a two-option page, Random.next(1) picks item 0 or 1 at random.
            // On any other page the first link is used, and on item 50 that link is itself 0.
            if(selectedItem == 0) {
                // special handling

                // if options contain only two
                if(itemLinks[currentPage].length == 2) {
                    selectedItem = tools.next(1);
                } else {
                    selectedItem = itemLinks[currentPage][0];
                }
            }
            selectItem(selectedItem);
        }
    }

    //--------------------------------------------------------------------------
    public final void selectItem(int item) {
        if(item >= itemCount)
            return;

        selectedItem = item;
        // Item 0 only returns to the dialog; currentPage and the panel are left as they are.
        if(item == 0) {
            overlay.returnToDialog();
            return;
        }
        if(item == 50 && currentPage != 0) {
            overlay.showMessage(DialogTexts.getLine(itemCodes[item]),
                    itemOptions[item][0]);
            overlay.detachCommands();
        }

        // if we are not allowed to enter this one (enter only from one anchor)
        if(itemMarked[item]) {
            // if current item is not this anchor
            if(!menuView.active || itemValues[item] != menuView.value) {
                // show instruction instead
                showInstruction();
                return;
            }
        }
        if(item != 50 || currentPage == 0) {
            // if we actually moved
            refreshMenu();
        }
    }

    // state layout: item, done flag, value, then the current title
    private String encodeState() {
        // Three header bytes come before the title. The item number and the absolute value each
        // fit in one byte, since items go up to 50. The title bytes come from the default
        // encoding, and new String decodes them with the same encoding.
        byte[] bName = menuView.currentTitle.getBytes();

        byte[] bytes = new byte[3 + bName.length];
        bytes[0] = (byte)selectedItem;
        bytes[1] = (byte)((itemMarked[selectedItem] ? 1 : 0));
        bytes[2] = (byte)(Math.abs(itemValues[selectedItem]));

        for(int i = 0; i < bName.length; i++) {
            bytes[3 + i] = bName[i];
        }

        return new String(bytes);
    }

    //--------------------------------------------------------------------------
    private void refreshMenu() {
        if(currentPage == selectedItem) {
            return;
        }
        // Selected item 0 is shown as page 50.
        if(selectedItem == 0) {
            currentPage = 50;
        } else {
            // moving to other page
            currentPage = selectedItem;
        }
        menuView.setMenu(itemOptions[currentPage]);
        menuView.layout();

        // A NullPointerException while setting text or detail is printed, and the title, value and
        // arrow updates below still run.
        try {
            menuView.setText(itemTextLines[currentPage]);
            menuView
                    .setDetail(itemDetails[currentPage] == 0 ? null : DialogTexts
                            .getLine(itemDetails[currentPage]));

        } catch(NullPointerException ex) {
            ex.printStackTrace();
        }

        // Items without a title keep the previous one.
        if(itemTitles[currentPage] != null)
            menuView.setTitle(itemTitles[currentPage]);
        // Only marked items push their entry value into the panel.
        if(itemMarked[currentPage]) {
            menuView.setValue(itemValues[currentPage]);
        }

        setArrowVisible(itemVisible[currentPage]);

        // Item 50 leaves the panel active; every other page deactivates it until the panel
        // activates again.
        if(selectedItem != 50) {
            menuView.deactivate();
        }
    }

    //--------------------------------------------------------------------------
    private void defineItem(int index, int key, String title,
            String[] options, int[] links) {
        itemCodes[index] = key;
        // Page text is the dialog line for key, split at newlines.
        itemTextLines[index] = GraphicTools.splitLines(DialogTexts.getLine(key));
        itemTitles[index] = title;
        itemOptions[index] = options;
        itemLinks[index] = links;

        // Each defined item advances the current progress bar once.
        ProgressBar.getCurrent().advance();
        itemVisible[index] = true;
    }

    private void markItem(int index, int value) {
        itemMarked[index] = true;
        itemValues[index] = value;
    }

    private void restoreState(String state) {
        try {
            byte[] bytes = state.getBytes();

            // An item byte at or above itemCount falls back to item 1.
            selectedItem = bytes[0] < itemCount ? bytes[0] : 1;
            itemMarked[selectedItem] = bytes[1] == 1;
            itemValues[selectedItem] = bytes[2];

            // item title
            if(itemTitles[selectedItem] == null) {
                itemTitles[selectedItem] = state.substring(3);
            }

            // selectItem may already refresh the page; the second refreshMenu then returns early
            // because currentPage already matches.
            selectItem(selectedItem);
            refreshMenu();
        } catch(IndexOutOfBoundsException e) {
        } catch(NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public final void saveGame() {
        // On item 0 or 1 nothing is worth keeping, so any existing save is deleted instead.
        if(selectedItem == 1 || selectedItem == 0) {
            deleteSave();
            return;
        }
        // Refreshing first makes the panel title match selectedItem before encodeState reads it.
        refreshMenu();
        try {
            if(saveStore == null) {
                saveStore = new RecordStorage("game-save", true);
            }

            final String dataString = encodeState();
            try {
                saveStore.putString("save0", dataString);
            } catch(IOException e) {
                ErrorDialog.showError("IOException: " + e.getMessage());
            }
        } catch(RecordStoreException e) {
            ErrorDialog.showError("RecordStoreException:" + e.getMessage());
        }
    }

    private static void deleteSave() {
        try {
            if(saveStore == null)
                saveStore = new RecordStorage("game-save", false);
            saveStore.deleteKey("save0");
            saveStore.close();
            // Nulled after closing so that saveGame and loadGame open the store again.
            saveStore = null;
        } catch(RecordStoreException ex) {
        } catch(IOException ex) {
        }
    }

    public final void loadGame() {
        try {
            if(saveStore == null) {
                saveStore = new RecordStorage("game-save", true);
            }

            try {
                String dataString;
                dataString = saveStore.getString("save0");
                if(dataString != null && dataString != "") {
                    restoreState(dataString);
                }
            } catch(IOException e) {
                ErrorDialog.showError("IOException: " +
                            e.getMessage());
            }
        } catch(RecordStoreException ex) {
            ErrorDialog.showError("RecordStoreException:" +
                        ex.getMessage());
        } catch(NullPointerException ex) {
            ErrorDialog.showError("loadGame(): NullPointerException :" +
                        ex.getMessage());
        }
    }

    public static boolean hasSave() {
        try {
            if(saveStore == null)
                saveStore = new RecordStorage("game-save", false);

            String tmp = null;
            try {
                // Any exception while reading the key counts as no save.
                tmp = saveStore.getString("save0");
            } catch(Exception e) {
                return false;
            }
            return tmp != null && tmp != "";
        } catch(RecordStoreException ex) {
        }
        return false;
    }

    // ------------------------------------------
    public final void hideNotify() {
        // Music is freed while hidden, so showing the game again has to create a new player.
        freeMusic();
        if(overlay != null)
            overlay.handleBack();
    }

    // -----------------------------------------
    public final void showNotify() {
        overlay.onShown();
    }

    // ---------------------------------------------------
    private void showInstruction() {
        // The menu stays unfocused until enableMenu is called. The label gets a space only for
        // multi-digit values: value 5 gives "Инструкция:5", and 12 gives "Инструкция: 12".
        menuView.focused = false;

        String sNumber = new StringBuffer().append("Инструкция:").append(
                String.valueOf(itemValues[selectedItem]).length() > 1 ? " " : "").append(
                String.valueOf(itemValues[selectedItem])).toString();
        overlay.showMessage(DialogTexts.footer, sNumber);
    }

    public final void enableMenu() {
        menuView.focused = true;
    }

    private void setArrowVisible(boolean visible) {
        // The arrow and the overlay commands are always shown or hidden together.
        showArrow = visible;

        if(visible) {
            overlay.attachCommands();
        } else {
            overlay.detachCommands();
        }
    }
}
