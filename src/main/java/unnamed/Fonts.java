package unnamed;

import TextGame.Gamelet;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Starts the game: loads the font, the dialog texts and the background, puts the canvas on the
 * display and builds the main menu.
 */
public final class Fonts
{
  public static BitmapFont font;
  public static Image backgroundImage;
  public static int contentHeight; // lines in the dialog file
  private static Vector dialogFile; // its lines, read once by openDialogFile

  // Characters of the font image, in tile order: 8 rows of 11 cells.
  private static final String fontChars =
    "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдеёжзийклмнопрстуфхцчшщъыьэюя0123456789.,:;!?-()\"«»";

  private Gamelet gamelet;

  public Fonts( Gamelet gmt )
  {
    gamelet = gmt;
  }//!ctor

  public final GameMenu createMenu()
  {
    new GraphicTools().font = loadFont();
    GraphicTools.initCornerSprites();
    GraphicsMenu.loadTiles();

    SoundSettings.detectMedia();
    SoundSettings.loadSettings();

    DialogTexts.loadDialogs();
    backgroundImage = GraphicTools.loadImage( "background" );

    // Every screen is painted and driven through this one canvas.
    GameScreen screen = GameScreen.getInstance();
    Gamelet.getDisplay().setCurrent( screen );
    screen.initScreen();

    GameMenu menu = new GameMenu( gamelet );
    // Same bounds and flags as a dialog on the menu screen (GameMenu.showDialogScreen).
    menu.activeDialog = new GraphicsMenu( menu, font, 2 );
    menu.activeDialog.setBounds( new Rect( GameScreen.offsetX, GameScreen.offsetY + 29,
        GameScreen.screenWidth, GameScreen.screenHeight - 29 ) );
    menu.activeDialog.setFlags( 66 );
    return menu;
  }//!createMenu

  public static BitmapFont loadFont()
  {
    if( font == null )
    {
      int[] widths = new int[fontChars.length()];
      for( int i = 0; i < widths.length; ++i )
        widths[i] = 6;
      font = new BitmapFont( GraphicTools.loadImage( "font" ), 8, 11, widths,
          fontChars.toCharArray(), 1, 3, 6, 12 );
    }
    return font;
  }//!loadFont

  public static void prepareDialog( GraphicsMenu dialog )
  {
    dialog.backgroundImage = backgroundImage;
  }//!prepareDialog

  public static void openDialogFile( String path )
  {
    dialogFile = readFile( path );
    contentHeight = dialogFile.size();
  }//!openDialogFile

  /**
   * Fills entries from through to (0: to the end) with the lines of the file that openDialogFile
   * read from path; a null lines is made with contentHeight entries.
   */
  public static String[] readLines( String path, String[] lines, int from, int to )
  {
    if( lines == null )
      lines = new String[contentHeight];
    if( to == 0 )
      to = lines.length - 1;
    for( int i = from; i <= to && i < dialogFile.size(); ++i )
      lines[i] = (String)dialogFile.elementAt( i );
    return lines;
  }//!readLines

  // UTF-8 text, one entry a line.
  private static Vector readFile( String path )
  {
    Vector file = new Vector();
    StringBuffer line = new StringBuffer();
    try
    {
      InputStream in = Fonts.class.getResourceAsStream( path );
      InputStreamReader reader = new InputStreamReader( in, "UTF-8" );
      int c;
      while( ( c = reader.read() ) != -1 )
      {
        if( c == '\n' )
        {
          file.addElement( line.toString() );
          line.setLength( 0 );
        } else if( c != '\r' )
          line.append( (char)c );
      }
      reader.close();
    }
    // A missing file gives a null stream, which the reader refuses with a NullPointerException.
    catch( Exception e ) { ErrorDialog.showError( "Cannot open file '" + path + "'" ); }

    if( line.length() > 0 )
      file.addElement( line.toString() );
    return file;
  }//!readFile

} //!Fonts
