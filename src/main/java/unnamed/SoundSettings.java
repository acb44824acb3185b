/*
 * Static sound state: detects media support by class lookup, maps "menu" and "game" to track file
 * names, and persists the on/off flag as "is_sound" in a record store named "game-config".
 */
package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

public final class SoundSettings
{
  public static boolean mediaAvailable = false;
  public static int menuTrack;
  public static int gameTrack;

  //! Проверка наличия поддержки звука
  public static void detectMedia()
  {
    // Either class being present sets the flag; nothing here resets it to false.
    try { Class.forName("com.siemens.mp.media"); mediaAvailable = true; }
    catch(ClassNotFoundException e) {}

    try { Class.forName("javax.microedition.media.Player"); mediaAvailable = true; }
    catch(ClassNotFoundException e) {}
  }//!detectMedia

  public static boolean soundOn;

  public static String[] trackFiles =
    { "space1.mid", "space2.mid" };


  //! Получить имя файла мелодии
  public static String trackFor(String s)
    { 
      // Compares references, which matches the literal passed from GameMenu.loadMusic through
      // string interning; any other key falls through to the last return.
      if (s == "menu")
        return trackFiles[menuTrack];
      if (s == "game")
        return trackFiles[gameTrack];

      return "";
    }//!trackFor

  /**
   * Creates the store if needed and writes 1 or 0. Store and I/O failures are ignored, leaving the
   * choice only in memory.
   */
  public static void saveSettings()
  {
    RecordStorage settingsFile;
    try
    {
      settingsFile = new RecordStorage( "game-config", true );

      settingsFile.putInt("is_sound", soundOn ? 1 : 0 );
    }
    catch( RecordStoreException e1 )
    {
    }
    catch( IOException e2 )
    {
    }
  }//!saveSettings

  /**
   * Returns false when the store, read or number parse fails, leaving soundOn as it was; true once
   * the flag was read.
   */
  public static boolean loadSettings()
  {
    RecordStorage settingsFile;
    try
    {
      settingsFile = new RecordStorage( "game-config" );
      soundOn = settingsFile.getInt("is_sound") == 1;
    }
    catch( RecordStoreException e1 )
    {
      return false;
    }
    catch( IOException e2 )
    {
      return false;
    }
    catch( NumberFormatException e3 )
    {
      return false;
    }

    return true;
  }//!loadSettings

}//!SoundSettings
