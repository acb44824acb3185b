/*
 * MIDlet entry point. The constructor stores the instance and its Display in static fields for
 * global lookup. startApp builds and shows the menu only on the first start; on a resume it only
 * clears the game screen's pause flag. Pause and destroy pass music handling to GameMenu's static
 * methods.
 */
package TextGame;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ErrorDialog;
import unnamed.Fonts;
import unnamed.GameMenu;
import unnamed.GameScreen;

public class Gamelet extends MIDlet
{
  public ErrorDialog sys = new ErrorDialog(this);

  /**
   * Static handles set in the constructor and read through getInstance and getDisplay, so they
   * stay null until the MIDlet has been constructed.
   */
  private static MIDlet midlet = null;
  private static Display display = null;

  public final static String resPath = "/";
  public static String wapLink;
  public static boolean isLikeNokia = false;

  public GameMenu gameMenu;

  public static String fullPath(String name)
  {
    return resPath+name;
  }

  public Gamelet()
  {
    display = Display.getDisplay( this );
    midlet = this;
  }//!Gamelet

  public void init()
  {
    String s = System.getProperty("microedition.platform");
    if( s == null )
      return;

    // Compares at most the first five characters, lowercased, with "nokia", so shorter strings
    // never match; for example "Nokia6300" gives "nokia" and a result of 0.
    int nokia = "nokia".compareTo(
        s.toLowerCase().substring ( 0, (s.length() < 5) ? s.length() : 5 ) );

    isLikeNokia =  nokia==0;
  }//!init

  public void startApp()
  {
    if( gameMenu == null ) //первый запуск, а не возврат из паузы
    {
      wapLink = getAppProperty("WAP-link");
      init();
      // The menu exists only after this point; pauseApp and destroyApp rely on GameMenu's static
      // music state.
      gameMenu = new Fonts( this ).createMenu();
      gameMenu.show();
    }

    else GameScreen.paused = false;
  }//!startApp

  public void pauseApp()
  {
    GameMenu.pauseMusic();
  }//!pauseApp

  public void destroyApp( boolean unconditional )
  {
    // Clearing gameMenu makes a later startApp take the first-start branch again.
    if( gameMenu != null )
      GameMenu.releaseMusic();
    gameMenu = null;
  }//!destroyApp

  public static MIDlet getInstance(){ return midlet; }
  public static Display getDisplay(){ return display; }

} //!Gamelet
