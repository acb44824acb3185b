/*
 * Draws a selectable menu in a bitmap font, and a List always holds the current selection. Items
 * come either from a GameMenu, one line each, or from strings wrapped into rows. paint clears the
 * screen or shows a hatched paused game behind a frame. paintItems then lays out an optional
 * header and the items, centring or scrolling them, and marks the selected item with pulsing arrow
 * tiles. A key press updates KeyInput and moves the selection with wraparound; on fire it stores
 * the index and notifies the GameMenu listener. loadTiles has to run before a selected item is
 * painted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class GraphicsMenu extends GameScreen {
   public int backgroundStyle = 0;
   public BitmapFont style;
   /**
    * Shared by every menu; the string constructor and setHeader wrap their text with it.
    */
   public static GraphicTools textRenderer = GraphicTools.getInstance();
   /**
    * paint treats types 1, 2 and 4 specially; type 4 with pausedGame set shows the game behind the
    * menu.
    */
   public int menuType;
   public Image backgroundImage;
   public boolean ready;
   public static Glyph tileActiveLeft;
   public static Glyph tileActiveRight;
   public GameScreen screen = GameScreen.getInstance();
   /**
    * Layout area, which defaults to the 176 by 220 screen at the current centring offsets;
    * setBounds replaces it.
    */
   public int clipX;
   public int clipY;
   public int clipWidth;
   public int clipHeight;
   /**
    * Bit 1 centres the items horizontally within the frame and bit 64 centres them vertically.
    * stripFlags removes bits 16, 32 and 64 before the rest reach drawStringAligned.
    */
   public int flags;
   public int headerFlags;
   public KeyInput input;
   public int padding;
   /**
    * Stays -1 until fire is pressed; clearResult resets it so that waitForSelection waits again.
    */
   public int selectedIndex;
   /**
    * Wrapped lines for each item, filled only by the string constructor. Null means each item is
    * one line taken from the List.
    */
   public String[][] itemRows;
   public boolean centerSelected;
   public GamePlay pausedGame;
   public int borderColor;
   /**
    * pulse swings between 0 and 1 every 100 ms, which moves both arrows one pixel in and out.
    */
   public int pulse;
   public int pulseDirection;
   public long lastPulseTime;
   private int contentHeight;
   private int frameWidth;
   public Rect frameBounds;
   public int itemPadding;
   public boolean showTiles;
   public boolean pulseStopped;
   public boolean inline;
   /**
    * Set once a type 4 menu has drawn the paused game into its back buffer and hatched it.
    */
   private boolean backdropDone;
   private int maxWidth;
   private int width;
   public boolean enabled;
   private int headerCount;
   public String[] headerLines;
   /**
    * The smallest y allowed for the frame and for vertically centred content.
    */
   public int topLimit;
   public List list;
   public GameMenu listener;
   /**
    * Only minimumHeight reads it.
    */
   private int itemCount;
   /**
    * Run once per frame from run; the GameMenu constructor sets it to the menu.
    */
   public Runnable callback;
   public boolean active;

   public GraphicsMenu(GameMenu menu, BitmapFont font, int type) {
      this.clipX = GameScreen.offsetX;
      this.clipY = GameScreen.offsetY;
      this.clipWidth = GameScreen.screenWidth;
      this.clipHeight = GameScreen.screenHeight;
      this.flags = 0;
      this.headerFlags = 0;
      this.padding = 8;
      this.selectedIndex = -1;
      this.centerSelected = true;
      this.borderColor = 1828;
      this.pulse = 0;
      this.pulseDirection = 1;
      this.lastPulseTime = 0L;
      this.frameBounds = new Rect();
      // With padding 8 this is (2 + 8) * 2 = 20, which is added to each measured item line when
      // the frame is sized.
      this.itemPadding = (2 + this.padding) * 2;
      this.showTiles = true;
      this.pulseStopped = false;
      this.enabled = true;
      this.headerLines = null;
      this.topLimit = 0;
      // The GameMenu serves as the List, the listener and the per-frame callback. itemRows stays
      // null, so each item is a single line.
      this.list = menu;
      this.listener = menu;
      this.style = font;
      this.menuType = type;
      this.width = GameScreen.screenWidth;
      this.itemCount = menu.size();
      this.callback = menu;
      this.init();
   }

   public GraphicsMenu(String[] items, BitmapFont font, int type, boolean inline) {
      this.clipX = GameScreen.offsetX;
      this.clipY = GameScreen.offsetY;
      this.clipWidth = GameScreen.screenWidth;
      this.clipHeight = GameScreen.screenHeight;
      this.flags = 0;
      this.headerFlags = 0;
      this.padding = 8;
      this.selectedIndex = -1;
      this.centerSelected = true;
      this.borderColor = 1828;
      this.pulse = 0;
      this.pulseDirection = 1;
      this.lastPulseTime = 0L;
      this.frameBounds = new Rect();
      this.itemPadding = (2 + this.padding) * 2;
      this.showTiles = true;
      this.pulseStopped = false;
      this.enabled = true;
      this.headerLines = null;
      this.topLimit = 0;
      this.style = font;
      this.menuType = type;
      this.inline = inline;
      // Inline menus are 20 pixels narrower: 176 - 20 = 156 wide, and maxWidth = 156 - 2 * (5 + 8)
      // = 130 is the wrap width.
      this.width = GameScreen.screenWidth - (inline ? 20 : 0);
      this.maxWidth = this.width - 2 * (5 + this.padding);
      // Wrapping runs with the shared renderer's prefixNewline switched off, and the previous
      // setting is restored afterwards.
      boolean savedPrefix = textRenderer.prefixNewline;
      textRenderer.prefixNewline = false;
      this.itemRows = new String[items.length][];
      this.itemCount = items.length;
      String[] labels = new String[this.itemCount];

      for(int i = 0; i < items.length; ++i) {
         this.itemRows[i] = textRenderer.wrapText(items[i], this.maxWidth);
         labels[i] = "";
      }

      textRenderer.prefixNewline = savedPrefix;
      // There is one label per item so that list.size() equals itemRows.length, because itemRows
      // is indexed by list position.
      this.list = new List("GraphicsMenu", List.IMPLICIT, labels, null);
      this.init();
   }

   public final void setBounds(Rect bounds) {
      // A null rectangle means the whole canvas, which is 0 by 0 before the host exists.
      if (bounds == null) {
         bounds = new Rect(0, 0, GameScreen.getInstanceWidth(), GameScreen.getInstanceHeight());
      }

      this.clipX = bounds.x;
      this.clipY = bounds.y;
      this.clipWidth = bounds.width;
      this.clipHeight = bounds.height;
   }

   public final Rect getBounds() {
      return new Rect(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
   }

   /**
    * headerFlags is the header alignment, so setting both here gives the header and the items
    * the same alignment.
    */
   public final void setFlags(int flags) {
      this.flags = flags;
      this.headerFlags = this.flags;
   }

   public static void loadTiles() {
      Image mTiles = GraphicTools.loadImage("arrows");
      // Both arrows are cut from the arrows image at full height: the left arrow from the first 8
      // pixels, the right arrow from the next 8.
      tileActiveLeft = new Glyph(mTiles, 0, 0, 8, mTiles.getHeight());
      tileActiveRight = new Glyph(mTiles, 8, 0, 8, mTiles.getHeight());
   }

   private void init() {
      // The menu gets its own KeyInput binding, and ready lets paint draw from now on.
      this.input = KeyInput.getInstance(this);
      this.ready = true;
      super.frameDelay = 100L;
   }

   private int itemHeight(int index) {
      return this.rowHeight(index, false);
   }

   /**
    * Rows are cellHeight tall with 3-pixel gaps between them. With cellHeight 10, 3 rows give 30 +
    * 2 * 3 = 36, or 39 when withGap adds the gap below. Without itemRows every item counts as one
    * row.
    */
   private int rowHeight(int index, boolean withGap) {
      int rows = 1;
      if (this.itemRows != null) {
         rows = this.itemRows[index].length;
      }

      return this.style.cellHeight * rows + (rows - 1 + (withGap ? 1 : 0)) * 3;
   }

   public final void paintItems(Graphics graphics) {
      int itemX = this.clipX;
      int headerX = this.clipX;
      if (this.inline) {
         int totalHeight;
         this.contentHeight = totalHeight = this.computeHeight(false);
         // The frame grows with the content but never past the clip height; taller content is
         // scrolled further down.
         int frameHeight = totalHeight > this.clipHeight ? this.clipHeight : totalHeight;
         // The widest line, capped at the clip width.
         this.frameWidth = this.maxItemWidth();
         if (this.frameWidth > this.clipWidth) {
            this.frameWidth = this.clipWidth;
         }

         // Example: clipWidth 176 and frameWidth 120 give an indent of 28 on each side.
         int indent = (this.clipWidth - this.frameWidth) / 2;
         if ((this.flags & 1) != 0) {
            itemX += indent;
         }

         if ((this.headerFlags & 1) != 0) {
            headerX += indent;
         }

         int frameX = indent + this.clipX;
         int frameY = this.clipY;
         if ((this.flags & 64) != 0) {
            frameY += (this.clipHeight - frameHeight) / 2;
         }

         // Centring never pushes the frame above topLimit.
         if (frameY < this.topLimit) {
            frameY = this.topLimit;
         }

         this.frameBounds = new Rect(frameX, frameY, this.frameWidth, frameHeight);
         textRenderer.drawFrame(graphics, this.frameBounds, 1828);
      }

      int size = this.list.size();
      int headerLineCount = this.headerLines == null ? 0 : this.headerLines.length;
      int total = size + headerLineCount;
      // An empty list with no header draws nothing beyond the frame.
      if (this.headerLines == null && total == 0) {
         return;
      }

      int offsetY = 0;
      int layoutFlags = this.flags;
      int itemAlign = stripFlags(this.flags);
      int headerAlign = stripFlags(this.headerFlags);
      // gaps[i] is the 3-pixel space before entry i + 1, so item index uses gaps[index - 1].
      int[] gaps = new int[total - 1];
      int top = this.clipY;
      int itemWidth = this.clipWidth;
      // Still zero here only when the inline branch above did not run.
      if (this.contentHeight == 0) {
         this.contentHeight = this.computeHeight(false);
      }

      // Unless the aligned flags have bit 2 set, items start padding + 2 = 10 pixels in, which is
      // where the left arrow is drawn.
      if ((itemAlign & 2) == 0) {
         itemX += this.padding > 0 ? this.padding + 2 : 0;
      }

      for(int i = 0; i < gaps.length; ++i) {
         gaps[i] = 3;
      }

      if ((layoutFlags & 64) != 0) {
         // Example: clipHeight 220 and content 100 give offsetY 60, which is then clamped so that
         // the top stays at or below topLimit.
         offsetY = (this.clipHeight - this.contentHeight) / 2;
         if (top + offsetY < this.topLimit) {
            offsetY = this.topLimit - top;
         }
      }

      int selected = this.list.getSelectedIndex();
      // Scroll so that the selected item stays centred when the content is taller than the clip.
      if (this.centerSelected && this.clipHeight < this.contentHeight) {
         int room = this.clipHeight - this.itemHeight(selected);
         int above = 0;
         if (this.itemRows != null) {
            for(int i = 0; i < selected; ++i) {
               above += this.rowHeight(i, true);
            }
         } else {
            above = selected * this.rowHeight(1, true);
         }

         // Example: clipHeight 220, a 10-pixel selected item and 130 pixels above it give room 210
         // and offsetY -130 + 105 = -25. The value is then kept between clipHeight - contentHeight
         // and 0, so no empty band shows at either end.
         offsetY = -above + room / 2;
         if (offsetY > 0) {
            offsetY = 0;
         }

         if (offsetY + this.contentHeight < this.clipHeight) {
            offsetY = this.clipHeight - this.contentHeight;
         }
      }

      if (headerLineCount > 0) {
         boolean useNewlineWidth = textRenderer.font.useNewlineWidth;
         // The header is drawn with useNewlineWidth off, and the font's setting is restored right
         // after.
         textRenderer.font.useNewlineWidth = false;
         Rect headerRect = textRenderer.drawStrings(graphics, this.headerLines, headerX, top + offsetY, this.clipWidth, this.clipHeight, headerAlign);
         textRenderer.font.useNewlineWidth = useNewlineWidth;
         // Items start below the header plus one 3-pixel gap.
         offsetY += headerRect.height + 3;
         headerRect.height += 3;
      }

      Rect bounds = new Rect(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
      Rect drawn = new Rect(0, 0, 0, 0);

      for(int index = 0; index < size; ++index) {
         String text = this.list.getString(index).trim();
         if (index > 0) {
            offsetY += gaps[index - 1];
         }

         int lineY;
         int firstLineY = lineY = top + offsetY;
         String line = "";
         if (this.itemRows != null) {
            String[] rows;
            if ((rows = this.itemRows[index]) != null) {
               for(int row = 0; row < rows.length; ++row) {
                  line = rows[row];
                  if (row > 0) {
                     // Each extra wrapped row moves down by cellHeight plus lineHeight. The item's
                     // final cellHeight is added after the selection arrows are drawn.
                     offsetY += this.style.cellHeight + this.style.lineHeight;
                     drawn.height += this.style.lineHeight;
                  } else {
                     firstLineY = lineY;
                  }

                  lineY = top + offsetY;
                  drawn = this.style.drawStringAligned(graphics, itemX, lineY, itemWidth, line, itemAlign, bounds);
                  this.style.shadowEnabled = false;
               }
            }
         } else {
            line = text;
            drawn = this.style.drawStringAligned(graphics, itemX, lineY, itemWidth, text, itemAlign, bounds);
         }

         if (this.list.getSelectedIndex() == index) {
            // The left arrow sits at the item's first row and the right arrow at the row drawn
            // last.
            int leftY = firstLineY;
            int rightY = drawn.y;
            if (!this.pulseStopped) {
               long now = System.currentTimeMillis();
               // The first paint only records the time. After that, each paint at least 100 ms
               // later steps pulse toward the other end of its range.
               if (this.lastPulseTime == 0L) {
                  this.lastPulseTime = now;
               } else if (this.lastPulseTime + 100L <= now) {
                  if (this.pulse >= 1) {
                     this.pulseDirection = -1;
                  } else if (this.pulse <= 0) {
                     this.pulseDirection = 1;
                  }

                  this.pulse += this.pulseDirection;
                  this.lastPulseTime = now;
               }
            }

            // Example: drawn.x 40 and pulse 1 give leftX = 40 - 8 - 2 + 1 = 31. The right arrow
            // sits 2 pixels past the end of the text, minus pulse.
            int leftX = drawn.x - this.padding - 2 + this.pulse;
            int rightX = drawn.x + this.style.measureWidth(line) + 2 - this.pulse;
            if (tileActiveLeft == null || tileActiveRight == null) {
               ErrorDialog.showError("tileActiveLeft == null || tileActiveRight == null");
            }

            tileActiveLeft.draw(graphics, leftX, leftY);
            if (this.showTiles) {
               tileActiveRight.draw(graphics, rightX, rightY);
            }
         }

         offsetY += this.style.cellHeight;
      }

   }

   /**
    * For type 4 with a pausedGame, the game is painted behind the items. On the first such paint
    * it is also rendered into its back buffer and hatched over; backdropDone then blocks repeats
    * until another type is painted. Types 1, 2 and 4 without a pausedGame clear the screen instead.
    */
   public final void paint(Graphics graphics) {
      if (this.ready) {
         graphics.setClip(0, 0, getInstanceWidth(), getInstanceHeight());
         graphics.setColor(255, 0, 0);
         if (this.menuType == 4 && this.pausedGame != null) {
            if (!this.backdropDone && this.pausedGame.backGraphics != null && this.enabled) {
               this.pausedGame.paintFrame(this.pausedGame.backGraphics, false);
               this.hatchScreen(this.pausedGame.backGraphics);
            }

            this.backdropDone = true;
            this.pausedGame.paintFrame(graphics, false);
         } else {
            this.backdropDone = false;
            if (this.menuType == 1 || this.menuType == 4 && this.pausedGame == null || this.menuType == 2) {
               GraphicTools.fillScreen(graphics, this.backgroundStyle);
            }
         }

         if (this.menuType == 2 && this.backgroundImage != null) {
            GraphicTools.drawImageAligned(graphics, this.backgroundImage, Graphics.TOP);
         }

         // Forcing inline makes every paint draw the frame and recompute contentHeight.
         this.inline = true;
         this.paintItems(graphics);
      }
   }

   public final void KEYRELEASED(int keyCode) {
      this.input.keyReleased(keyCode);
   }

   public final void KEYPRESSED(int keyCode) {
      // The result is taken before LEFT and RIGHT jump to the first or last item, so a fire in the
      // same press returns the index from before the jump.
      this.input.keyPressed(keyCode);
      this.selectedIndex = this.navigate(this.input);
      if (this.input.wasPressed(KeyInput.LEFT)) {
         this.selectFirst();
      }

      if (this.input.wasPressed(KeyInput.RIGHT)) {
         this.selectLast();
      }

      // Only a fire press gives a non-negative index, and only then is the listener told. A
      // ClassCastException from the listener is shown in an error dialog instead of propagating.
      if (this.selectedIndex >= 0) {
         try {
            this.notifyListener();
         } catch (ClassCastException e) {
            ErrorDialog.showError("gMenu.KEYPRESSED(): ClassCastException=" + e.getMessage());
         }
      }

   }

   private void notifyListener() {
      if (this.listener != null) {
         this.listener.commandAction(List.SELECT_COMMAND, this.list);
      }

   }

   /**
    * Works like the KeyInput version but from plain booleans: up and down move with wraparound,
    * and select returns the selected index, otherwise -1.
    */
   public final int navigate(boolean up, boolean down, boolean select) {
      if (up) {
         this.selectPrevious();
      }

      if (down) {
         this.selectNext();
      }

      if (select) {
         return this.list.getSelectedIndex();
      } else {
         return -1;
      }
   }

   private int navigate(KeyInput keys) {
      if (keys.wasPressed(KeyInput.UP)) {
         this.selectPrevious();
      }

      if (keys.wasPressed(KeyInput.DOWN)) {
         this.selectNext();
      }

      if (keys.wasPressed(KeyInput.FIRE)) {
         return this.list.getSelectedIndex();
      } else {
         return -1;
      }
   }

   private void selectPrevious() {
      int index = this.list.getSelectedIndex();
      int size = this.list.size();
      --index;
      // Wraps around: with 4 items, moving up from 0 selects 3, and moving down from 3 selects 0.
      if (index < 0) {
         index = size - 1;
      }

      this.selectIndex(index);
   }

   private void selectNext() {
      int index = this.list.getSelectedIndex();
      int size = this.list.size();
      ++index;
      if (index > size - 1) {
         index = 0;
      }

      this.selectIndex(index);
   }

   private void selectFirst() {
      this.selectIndex(0);
   }

   private void selectIndex(int index) {
      this.list.setSelectedIndex(index, true);
   }

   private void selectLast() {
      this.selectIndex(this.list.size() - 1);
   }

   public final void setHeader(String header) {
      if (header != null) {
         // Wraps to the full menu width rather than to maxWidth; a null header keeps the previous
         // one.
         this.headerLines = textRenderer.wrapText(header, this.width);
         this.headerCount = this.headerLines.length;
      }
   }

   public final int waitForSelection() {
      // Shows this menu, then polls every 100 ms until KEYPRESSED stores a fire selection, so key
      // events must arrive on another thread. Without a prior clearResult, an earlier result is
      // returned at once.
      this.screen.show(this);

      while(this.selectedIndex < 0) {
         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
         }
      }

      return this.selectedIndex;
   }

   public final boolean hasSelection() {
      return this.selectedIndex >= 0;
   }

   public final void setSelected(int index) {
      this.list.setSelectedIndex(index, true);
   }

   // Hatches the whole screen with diagonal lines in the border colour.
   private void hatchScreen(Graphics graphics) {
      int canvasWidth = this.screen.getWidth();
      int canvasHeight = this.screen.getHeight();
      graphics.setClip(0, 0, canvasWidth, canvasHeight);
      graphics.setColor(this.borderColor);
      graphics.setStrokeStyle(Graphics.SOLID);
      // side is the larger canvas dimension. The first pass draws diagonals from the top edge to
      // the right edge, and the second draws them from the left edge down to row side - 1, each 2
      // pixels apart.
      int side = canvasWidth > canvasHeight ? canvasWidth : canvasHeight;
      int x = 0;
      int endY = canvasWidth - 1;

      while(x < canvasWidth) {
         graphics.drawLine(x, 0, canvasWidth - 1, endY);
         x += 2;
         endY -= 2;
      }

      int y = 2;
      int endX = side - 1 - 2;

      while(y < side) {
         graphics.drawLine(0, y, endX, side - 1);
         y += 2;
         endX -= 2;
      }

   }

   public final void clearResult() {
      this.selectedIndex = -1;
   }

   public final void run() {
      // Each frame runs navigation again and discards its result, then runs the callback, which is
      // the GameMenu for list-backed menus.
      this.navigate(this.input);
      if (this.callback != null) {
         this.callback.run();
      }

   }

   public final int getContentHeight() {
      return this.computeHeight(false);
   }

   /**
    * Example with cellHeight 10, lineHeight 2, a 2-line header and 3 single-line items: 5 lines
    * and spacing 2 + 6 + 3 = 11 give 11 + 50 - 2 = 59. Wrapped rows add lineHeight between them
    * and items add 3 pixels each, with one more 3 between header and items.
    */
   private int computeHeight(boolean withGap) {
      int lines = 0;
      int spacing = 0;
      if (this.headerCount > 0) {
         lines += this.headerCount;
         spacing += (this.headerCount - 1) * this.style.lineHeight;
      }

      if (this.itemRows == null) {
         lines += this.list.size();
         spacing += (this.list.size() - 1) * 3;
         if (this.list.size() > 0 && this.headerCount > 0) {
            spacing += 3;
         }
      } else {
         for(int i = 0; i < this.itemRows.length; ++i) {
            spacing += (this.itemRows[i].length - 1) * this.style.lineHeight;
            lines += this.itemRows[i].length;
         }

         spacing += (this.itemRows.length - 1) * 3;
         if (this.itemRows.length > 0 && this.headerCount > 0) {
            spacing += 3;
         }
      }

      return spacing + (lines * this.style.cellHeight + (withGap ? 1 : 0) * 3) - 2;
   }

   private int maxItemWidth() {
      int widest = 0;
      // Header lines are measured as they are, while item rows get itemPadding added.
      if (this.headerLines != null) {
         for(int i = 0; i < this.headerLines.length; ++i) {
            int lineWidth;
            if ((lineWidth = this.style.measureWidth(this.headerLines[i])) > widest) {
               widest = lineWidth;
            }
         }
      }

      for(int index = 0; index < this.list.size(); ++index) {
         int itemWidth;
         if (this.itemRows != null) {
            for(int row = 0; row < this.itemRows[index].length; ++row) {
               int rowWidth;
               if ((rowWidth = this.itemPadding + this.style.measureWidth(this.itemRows[index][row])) > widest) {
                  widest = rowWidth;
               }
            }
         } else if ((itemWidth = this.itemPadding + this.style.measureWidth(this.list.getString(index))) > widest) {
            widest = itemWidth;
         }
      }

      return widest;
   }

   public final int minimumHeight() {
      // At least two rows when there is more than one item, or the tallest wrapped item if that is
      // taller. Two rows at cellHeight 10 give 20 + 3 = 23.
      int rows = this.itemCount > 1 ? 2 : 1;
      if (this.itemRows != null) {
         for(int i = 0; i < this.itemRows.length; ++i) {
            rows = this.itemRows[i].length > rows ? this.itemRows[i].length : rows;
         }
      }

      return rows * this.style.cellHeight + (rows - 1) * 3;
   }

   public final void hideNotify() {
      // Hiding is passed on to the listener and to the paused game behind a type 4 menu.
      if (this.listener != null) {
         this.listener.onHidden();
      }

      if (this.pausedGame != null) {
         this.pausedGame.hideNotify();
      }

   }

   public final void showNotify() {
      if (this.listener != null) {
         this.listener.onShown();
      }

   }

   // Removes the 0x10, 0x20 and 0x40 layout bits.
   private static int stripFlags(int flags) {
      return flags & -17 & -33 & -65;
   }
}
