/*
 * Runs one full-screen canvas as the host for other GameScreen objects: getInstance creates it
 * with its KeyInput, and show makes another screen current. A loop thread calls current.run,
 * repaints and then sleeps for current.frameDelay. Paint calls, key events and show/hide
 * notifications are passed on to current. The painting and updating flags stop an update from
 * starting during a paint, and stop a paint from drawing during an update. When the platform does
 * not double-buffer, paint draws into an offscreen image that flushBuffer copies to the real
 * Graphics.
 */
package unnamed;

import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCn implements Runnable {
   private static GameScreen current;
   private static GameScreen instance;
   private static boolean doubleBuffered = true;
   public static Image offscreen;
   public static Graphics graphics;
   public static KeyInput keyInput;
   private static Thread thread;
   /**
    * Starts true so that the first startThread call can launch the loop; see run for its inverted
    * meaning.
    */
   public static boolean running = true;
   public long frameDelay = 100L;
   public static int offsetX;
   public static int offsetY;
   public static int screenWidth = 176;
   public static int screenHeight = 220;
   public static boolean updating;
   public static boolean painting = false;
   public static boolean paused;
   private boolean shown;
   private long shownTime;
   private int pauseTimeout = 500;
   private int pauseCount;

   public final void initScreen() {
      this.setFullScreenMode(true);
      this.initBuffer();
      startThread();
   }

   public final void sizeChanged(int width, int height) {
      this.updateOffsets();
   }

   public final void initBuffer() {
      doubleBuffered = this.isDoubleBuffered();
      if (!doubleBuffered) {
         offscreen = Image.createImage(this.getWidth(), this.getHeight());
         offscreen.getGraphics();
      }

   }

   public final Graphics useBuffer(Graphics target) {
      graphics = target;
      return !doubleBuffered && offscreen != null ? offscreen.getGraphics() : target;
   }

   public static Graphics flushBuffer() {
      if (!doubleBuffered) {
         graphics.drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
      }

      return graphics;
   }

   public final void show(GameScreen screen) {
      if (screen != this) {
         // Passing the host itself does nothing. For any other screen the key state is cleared
         // before it becomes current, so keys held on the old screen do not carry over.
         keyInput.reset();
         current = screen;
         this.repaint();
      }

   }

   public void paint(Graphics target) {
      if (this == instance) {
         // While paused, painting resumes only once the screen has been shown for longer than the timeout.
         if (!paused || this.shown && System.currentTimeMillis() - this.shownTime > (long)this.pauseTimeout) {
            // While the loop lives, running stays false, so a paint that arrives during
            // current.run (updating true) is skipped rather than drawing a half-updated frame.
            if (!updating || running) {
               painting = true;
               Graphics buffer = this.useBuffer(target);
               if (current != null) {
                  current.paint(buffer);
               }

               flushBuffer();
               painting = false;
            }
         }
      }
   }

   public static GameScreen getInstance() {
      if (instance == null) {
         // Screens made with new, subclasses included, never equal instance, so the this ==
         // instance checks in this class pass only for this object.
         instance = new GameScreen();
         keyInput = KeyInput.getInstance(instance);
      }

      return instance;
   }

   public void KEYPRESSED(int keyCode) {
      if (current != null && this == instance) {
         current.KEYPRESSED(keyCode);
      }

   }

   public void KEYRELEASED(int keyCode) {
      if (current != null && this == instance) {
         current.KEYRELEASED(keyCode);
      }

   }

   /**
    * running is false while this loop lives, because startThread cleared it. Setting running to
    * true in hideNotify ends the thread after the current frame, and showNotify starts a new one.
    * A loop that startThread has replaced ends after its frame too.
    */
   public void run() {
      try {
         if (this == instance) {
            do {
               if (this.shown) {
                  ++this.pauseCount;
               }

               // With a 100 ms frame delay, five frames after showNotify come to about half a
               // second, which matches pauseTimeout. The pause then ends and GameMenu.playMusic is
               // called.
               if (this.pauseCount >= 5) {
                  this.shown = false;
                  this.pauseCount = 0;
                  paused = false;
                  GameMenu.playMusic();
               }

               // Waits for any paint in progress so that current.run never changes state while it
               // is being drawn.
               while(painting) {
                  try {
                     Thread.sleep(10L);
                  } catch (InterruptedException e) {
                  }
               }

               updating = true;
               long delay;
               if (current != null) {
                  current.run();
                  delay = current.frameDelay;
               } else {
                  delay = this.frameDelay;
               }

               updating = false;
               this.repaint();
               Thread.sleep(delay);
            } while(!running && thread == Thread.currentThread());
         }

      } catch (InterruptedException e) {
      }
   }

   public static void startThread() {
      if (running) {
         if (instance == null) {
            return;
         }

         // Cleared before the thread starts so that a repeated call cannot launch a second loop.
         // Storing the new thread also makes an older loop fail its thread check and exit.
         running = false;
         thread = new Thread(instance);
         thread.start();
      }

   }

   public static void setRunning(boolean value) {
      running = value;
   }

   public final int getGameAction(int keyCode) {
      int action = super.getGameAction(keyCode);
      // The number keys 2, 4, 5, 6 and 8 replace the platform mapping with up, left, fire, right
      // and down; every other code keeps the platform action.
      switch(keyCode) {
      case KeyInput.CODE_NUM_2:
         action = UP;
         break;
      case KeyInput.CODE_NUM_4:
         action = LEFT;
         break;
      case KeyInput.CODE_NUM_5:
         action = FIRE;
         break;
      case KeyInput.CODE_NUM_6:
         action = RIGHT;
         break;
      case KeyInput.CODE_NUM_8:
         action = DOWN;
      }

      return action;
   }

   public void hideNotify() {
      if (this == instance) {
         this.shown = false;
         // paused makes paint wait for the next showNotify plus pauseTimeout before it draws
         // again.
         paused = true;
         running = true;
         if (current != null) {
            current.hideNotify();
         }
      }

   }

   public void showNotify() {
      if (this == instance) {
         this.shown = true;
         this.shownTime = System.currentTimeMillis();
         if (current != null) {
            current.showNotify();
         }

         startThread();
      }

   }

   public final void updateOffsets() {
      int width = this.getWidth();
      int height = this.getHeight();
      if (width != screenWidth) {
         // Centres the 176 by 220 layout: a 240-wide canvas gives (240 - 176) / 2 = 32. A canvas
         // of equal size leaves the old offset untouched.
         offsetX = (width - screenWidth) / 2;
      }

      if (height != screenHeight) {
         offsetY = (height - screenHeight) / 2;
      }

   }

   public static int getInstanceWidth() {
      // Returns 0 until getInstance has created the canvas.
      return instance == null ? 0 : instance.getWidth();
   }

   public static int getInstanceHeight() {
      return instance == null ? 0 : instance.getHeight();
   }
}
