/*
 * Static store of dialog text lines read from dialogs.txt, filled once by loadDialogs and read
 * back through getLine. The first entries of the file supply title, subtitle and footer. Any later
 * line still null is loaded on demand by the chunk that contains it.
 */
package unnamed;

import TextGame.Gamelet;

public final class DialogTexts
{
  public static int index = 0;
  public static String lines[];
  public static String filePath;
  public static int lineStarts[];

  public static String helpText = "Листание текста\n4 - влево\n6 - вправо\n5 - выбор";
  
  public static String title, subtitle, footer;

  public static String creditsText = "Планета Бимбосов\nВторая серия\n\nВерсия 1.0.0.\n\nПродюсер:\nИванов И.И.\n\nПрограммист:\nПетров П.П.\n\nГрафика:\nСидоров С.С.\n\nМузыка:\nКузнецов К.К.\n\nДизайн:\nИванов И.И.\nСмирнов Н.Н.\n\nТекст:\nСмирнов Н.Н.\n";
  
  public static void loadDialogs()
  {
    // Runs only once; later calls keep the lines already loaded.
    if( lines != null ) return;
    
    filePath = Gamelet.fullPath( "dialogs.txt" );
    Fonts.openDialogFile( filePath );
    // A single chunk start, so step equals contentHeight minus 22 and lineStarts[0] is 22.
    lineStarts = new int[1];
    final int step = (Fonts.contentHeight - 22)/lineStarts.length;
    for( int i=0, value=22; i<lineStarts.length; ++i, value+=step )
    { lineStarts[i] = value; }

    lines = Fonts.readLines( filePath, lines, 0, 0 );

    index = 0;
    title = lines[index++];
    ++index;
    subtitle = lines[index++];
    footer = lines[index++];
  }//!loadDialogs

  /**
   * Requires loadDialogs first and a line within the array. It picks the last chunk start not
   * above line and reads from there to one before the next start, passing 0 as the end when that
   * chunk is the last one.
   */
  public static String getLine(int line)
  {
    if( lines[line] == null )
    {
      int j = 0;
      for( int i=0; i<lineStarts.length; ++i )
        if( line >= lineStarts[i] )
           j=i;
        else break;
      Fonts.readLines( filePath, lines, lineStarts[j], j>=(lineStarts.length-1) ? 0 : lineStarts[j+1]-1 );
    }
    return lines[line];
  }//!getLine

}
