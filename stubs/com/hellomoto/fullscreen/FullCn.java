/*
 * Stand-in for the phone's full-screen canvas (com.hellomoto.fullscreen.FullCn), which no registry
 * serves: a plain MIDP Canvas that hands key presses and releases to KEYPRESSED and KEYRELEASED.
 * In full-screen mode the host sends the soft keys as raw key codes; here a soft key (-6, -7)
 * chooses the command added to the canvas, as the phone's soft keys do.
 */
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

public abstract class FullCn extends Canvas
{
  private Command command;
  private CommandListener listener;

  public void KEYPRESSED( int keyCode ) {}

  public void KEYRELEASED( int keyCode ) {}

  protected void keyPressed( int keyCode )
  {
    if( ( keyCode == -6 || keyCode == -7 ) && command != null && listener != null )
      listener.commandAction( command, this );
    else
      KEYPRESSED( keyCode );
  }

  protected void keyReleased( int keyCode )
  {
    KEYRELEASED( keyCode );
  }

  public void addCommand( Command cmd )
  {
    super.addCommand( cmd );
    command = cmd;
  }

  public void removeCommand( Command cmd )
  {
    super.removeCommand( cmd );
    if( cmd == command )
      command = null;
  }

  public void setCommandListener( CommandListener l )
  {
    super.setCommandListener( l );
    listener = l;
  }
}
