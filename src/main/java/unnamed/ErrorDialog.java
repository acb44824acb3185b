/*
 * Shows a fatal-error Alert on the game's Display and then holds the calling thread. showError
 * puts the given details after a fixed message and waits 3000 ms.
 */
package unnamed;

import TextGame.Gamelet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

public final class ErrorDialog {
   public static String errorTitle = "Error!";
   public static Display display;

   public ErrorDialog(Gamelet gamelet) {
      display = Display.getDisplay(gamelet);
   }

   public static void showError(String details) {
      showAlert("Неустранимая ошибка телефона, перезапустите игру и нажмите \"продолжить\"" + details, errorTitle, 3000);
   }

   private static void showAlert(String message, String title, int delay) {
      Alert alert = new Alert(title, message, null, null);
      // The Display is fetched from Gamelet on each call, which replaces whatever the constructor
      // stored.
      display = Gamelet.getDisplay();
      display.setCurrent(alert);

      try {
         Thread.sleep(delay);
      } catch (InterruptedException e) {
      }
   }
}
