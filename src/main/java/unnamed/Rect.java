/*
 * Integer rectangle whose right and bottom edges are cached from position and size; it can also
 * clip a Graphics to its area.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Rect
{
  public int x, y, width, height;
  public int right, bottom;

  public Rect() //! конструктор
  {}

  public Rect( int aX, int aY, int aWidth, int aHeight )
  {
    x = aX;
    y = aY;
    width = aWidth;
    height = aHeight;
    computeEdges();
  }//!Rect

  /**
   * Fields assigned directly afterwards leave right and bottom stale until this is called again.
   */
  public final void computeEdges()
  {
    right = x + width;
    bottom = y + height;
  }//!computeEdges

  public final void applyClip( Graphics g )
  {
    g.setClip( x, y, width, height );
  }//! applyClip


}//!Rect
