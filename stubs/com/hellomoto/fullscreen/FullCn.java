/*
 * Stand-in for the phone's full-screen canvas (com.hellomoto.fullscreen.FullCn), which no registry
 * serves: a plain MIDP Canvas that hands key presses and releases to KEYPRESSED and KEYRELEASED.
 */
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas
{
  public void KEYPRESSED( int keyCode ) {}

  public void KEYRELEASED( int keyCode ) {}

  protected void keyPressed( int keyCode )
  {
    KEYPRESSED( keyCode );
  }

  protected void keyReleased( int keyCode )
  {
    KEYRELEASED( keyCode );
  }
}
