/*
 * Full-screen loading bar shown while a game is built. It registers itself as current on
 * construction, advances by clamped steps with a repaint each time, and paints a filled width
 * proportional to value. Visibility changes are forwarded to the owning menu so music stops while
 * hidden.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar extends GameScreen
{
  /**
   * Set by layout and cleared by GameMenu.startGame once loading ends.
   */
  public static ProgressBar current;

  public final void hideNotify()
  {
    this.owner.onHidden();
  }//!hideNotify

  public final void showNotify()
  {
    this.owner.onShown();
  }//!showNotify

  public int max;
  public int value;
  public int offset = 0;
  public int stepSize = 1;

  public int x, y,
             width, height;

  public GraphicTools painter = GraphicTools.getInstance();
  public Image background;
  public boolean centered;

  public GameMenu owner;

  public ProgressBar( int aMax, int aHeight, int aWidth, GameMenu menu, boolean isCentered )
  //aMax - максимум шкалы
  {
    this.owner = menu;
    max = aMax;
    centered = isCentered;
    width = aWidth;
    height = aHeight;
    layout();
  }//!ProgressBar

  /**
   * Non-centered bars lose 20 pixels of width and are centered vertically; centered ones take the
   * full screen width and sit at the bottom. For example, aWidth 230 becomes 210, with x equal to
   * (instance width - 210)/2.
   */
  private void layout()
  {
    if( !centered )
    {
      width -= 10+10;
      y = ( getInstanceHeight()-height ) / 2;
    }
    else
    {
      width = screenWidth;
      y = (screenHeight-height) + offsetY;
    }
    x = ( getInstanceWidth()-width ) / 2;
    
    current = this;
    painter = GraphicTools.getInstance();
  }//!layout

  public static ProgressBar getCurrent(){ return current; }

  public final void advance()
  {
    advanceBy(1);
  }//! advance

  /**
   * Clamps at max: with value 39, max 40 and amount 2, the test 39 <= 38 fails and value becomes
   * 40.
   */
  private void advanceBy(int amount)
  {
    if( value <= (max-amount) )
      value += amount;
      
    else value = max;
      
    getInstance().repaint();
  }//!advanceBy

  public int yOffset;

  public final void paint( Graphics g )
  {
    if( value > max ) value = max;

    if( stepSize == 1 )
      GraphicTools.fillScreen( g, 1828 );

    if( background != null )
      GraphicTools.drawImageAligned( g, background, Graphics.TOP );

    // Integer length of the filled part, computed by dividing after removing the remainder. With
    // value 5, offset 0, max 40 and barWidth 206: done is 1030 and llen is 1000/40 = 25. A zero
    // range leaves llen 0 instead of dividing by zero.
    int range = max - offset;
    int barWidth = width-4;
    int done = (value - offset)*barWidth;
    int llen = 0;
    if( range != 0 )
      llen = (done-done%range)/range;

    if( !centered )
    {
      painter.drawFrame( g, new Rect( x, y+yOffset, width, height ), 1828 );
    }
    g.setClip( 0, 0, getInstanceWidth(), getInstanceHeight() );

    // Color brightens with progress, reaching (0,198,255) at max.
    g.setColor( 0*value/max, 198*value/max, 255*value/max );
    g.fillRect( x, y+yOffset, llen, height );
  }//!paint

  public final void advanceDouble()
  {
    advanceBy(2);
  }//!advanceDouble

  public final void complete()
  {
    // Passing exactly max - value makes advanceBy land on max.
    advanceBy( max-value );
  }//!complete

}//!ProgressBar
