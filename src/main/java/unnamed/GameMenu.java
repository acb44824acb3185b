/*
 * Main menu as an implicit List whose rows parallel the items array. commandAction maps the
 * selected row's action code to an operation. Some operations run at once; others only store a
 * static pendingAction that run consumes as a small state machine. Dialogs are prepared by
 * showDialog and showDialogScreen, then shown and armed by endDialog, and run polls them until a
 * choice is made. Music state (musicPlayer, busy, gameScreen) is static and shared with Gamelet's
 * lifecycle calls.
 */
package unnamed;

import TextGame.Gamelet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class GameMenu
    extends List implements CommandListener, Runnable
{
  /**
   * Number of rows currently appended to the list; buildItems deletes exactly this many before
   * rebuilding.
   */
  private int itemCount = 0;

  public int lastSelectedIndex = 0;
  public int selectedIndex = 0;

  private List menuList = this;

  /**
   * Running game, or null when none; static so the static music methods can route through it.
   */
  private static GamePlay gameScreen;
  private Gamelet gamelet;
  private static SoundPlayer musicPlayer;

  //--- COMMANDS ---
  private Command pauseCommand,
           backCommand,
           okCommand,
           exitCommand,
          selectCommand
          ;
  //!--- COMMANDS ---

  public GraphicsMenu activeDialog = null;
  /**
   * Dialog currently awaiting a choice; run polls its hasSelection and clears it once handled.
   */
  public GraphicsMenu pendingDialog;

  private boolean finished = false;
  public GameScreen canvas;

  /**
   * Re-entrancy guard so a nested playMusic call returns at once.
   */
  private static boolean busy; //музыка

  public BitmapFont listStyle = GraphicTools.getInstance().font;

  public GameMenu
    ( Gamelet gmt )
  {
    // With an IMPLICIT list, picking a row delivers List.SELECT_COMMAND, handled in commandAction
    // alongside okCommand and selectCommand.
    super( "-=TextGame=-", List.IMPLICIT );

    canvas = GameScreen.getInstance();

    gamelet = gmt;

    createCommands();
  }//!ctor

  private void createCommands()
  {
    //--- OK ---
    okCommand = new Command( "Ok", Command.OK, 4 );
    // Declared with type BACK, yet commandAction treats it as a selection, not as going back.
    selectCommand = new Command( "OK", Command.BACK, 2 );
    //--- PAUSE ---
    pauseCommand = new Command( "Пауза", Command.SCREEN, 1 );
    //--- !COMMANDS ---

    if( SoundSettings.soundOn )
      loadMusic();
  }//!createCommands

  /**
   * Rebuilds items in display order, sized for 20 and trimmed afterwards. For example, with no
   * save, sound on and no WAP link, the rows are New game, Music:on, Help, Authors and Exit, so
   * itemCount becomes 5.
   */
  private void buildItems()
  {
    int menuItem = -1;
    // Deletes from the last row down so the remaining indices stay valid while deleting.
    for ( int i = itemCount - 1; i >= 0 ; i-- )
      menuList.delete( i );

    itemCount = 20;
    items = new MenuItem[itemCount];

    if( GamePlay.hasSave() )
      items[++menuItem] = new MenuItem( this, RESUME_GAME, "Продолжить" );

    items[++menuItem] = new MenuItem( this, NEW_GAME, "Новая игра" );
    String music = "Музыка";
    if( SoundSettings.soundOn )
      items[++menuItem] = new MenuItem( this, SETTINGS_SOUND_OFF, music + ":вкл" );
    else
      items[++menuItem] = new MenuItem( this, SETTINGS_SOUND_ON, music + ":выкл" );

    items[++menuItem] = new MenuItem( this, MENU_HELP, "Помощь" );
    items[++menuItem] = new MenuItem( this, MENU_AUTHORS, "Авторы" );
    // The extra entry appears only for a non-null, non-empty link.
    if( Gamelet.wapLink != null && !Gamelet.wapLink.equals( "" ) )
      items[++menuItem] = new MenuItem( this, GET_GAME, "Ещё игры" );
    items[++menuItem] = new MenuItem( this, MENU_EXIT, "Выход" );

    itemCount = menuItem+1;
  }//!buildItems

  public final void refreshItems()
  {
    // Appending in the same order as items keeps list row i and items[i] aligned, which
    // commandAction relies on.
    buildItems();

    for ( int i = 0 ; i < itemCount; ++i )
      menuList.append( items[i].label, null );

    if( activeDialog == null ) menuList.setCommandListener( this );
    // The row count can shrink between rebuilds, for example when no save exists any more, so the
    // old index is restored only if still in range.
    if( selectedIndex < itemCount && selectedIndex >= 0 )
      menuList.setSelectedIndex( selectedIndex, true );
  }//!refreshItems

  public final void show()
  {
    refreshItems();

    // An active dialog takes the canvas instead of the list; a type-2 dialog gets its background
    // prepared only once, while none is set yet.
    if( activeDialog != null ) {
      if( activeDialog.menuType == 2 )
        if( activeDialog.backgroundImage == null) Fonts.prepareDialog(activeDialog);
      canvas.show( activeDialog );
    } else
    Display.getDisplay( gamelet ).setCurrent( menuList );

    playMusic();
  }//!show

  public final void commandAction( Command command, Displayable displayable )
  {
    if( menuList == null ) ErrorDialog.showError( "GameMenu.commandAction(): list == null");
    try
    {
      // Exit and pause commands are handled before and apart from row selection.
      if (command == backCommand || command == exitCommand ) askExit();
      if( command == pauseCommand )
      { handleBack(); }
      if( command == SELECT_COMMAND || command == this.okCommand || command == this.selectCommand )
      {
        // Row index doubles as items index because refreshItems appends in items order.
        selectedIndex = menuList.getSelectedIndex();
        switch ( items[ selectedIndex ].action )
        {
          case NEW_GAME:
            startNewGame(); break;

          
          // Sound toggles persist immediately and start or stop music; refreshItems after the
          // switch relabels the entry.
          case SETTINGS_SOUND_ON: //! Переключить музыку
            SoundSettings.soundOn = true;
            SoundSettings.saveSettings();
            playMusic();
			      break;

          case SETTINGS_SOUND_OFF:
            SoundSettings.soundOn = false;
            SoundSettings.saveSettings();
            pauseMusic();
            break;

          // Only sets CONTINUE_GAME; the work happens in the next run call.
          case RESUME_GAME:
            requestContinue(); //! показать игру, перерисовать
            break;
      
          case MENU_HELP:   openHelp();    break;
          case MENU_AUTHORS: openAuthors();    break;
          case MENU_EXIT: askExit();   break;

          // A failed platform request is ignored and the menu stays as it was.
          case GET_GAME:
            try
            { if( Gamelet.wapLink != null ) //предосторожность
                Gamelet.getInstance().platformRequest( Gamelet.wapLink ); }
            
            catch( ConnectionNotFoundException e ) {}
          break;

        } // !switch
        refreshItems();
      }
    }//!try
    catch( NullPointerException e ) { ErrorDialog.showError( "GameMenu.commandAction(): NullPE:" + e.getMessage() ); }
  }///!commandAction

  public String[] yesNoLabels = //диалог
  { "Да",
    "Нет"
  };

  /**
   * Builds the dialog without showing it; showDialogScreen must follow to set bounds and type,
   * then endDialog to display it. A null labels uses Yes/No, with index 0 meaning yes in run.
   */
  private void showDialog( String title, String[] labels )
  {
    if ( labels == null ) labels = yesNoLabels;

    pendingDialog = new GraphicsMenu( labels, listStyle, 1, true );
    pendingDialog.callback = this;
    pendingDialog.backgroundStyle = 1828;

    pendingDialog.clearResult();
    pendingDialog.setHeader( title );
  }//!showDialog

  /**
   * Over a paused game the dialog is type 4 and full-height. Otherwise it is type 2, starting 29
   * pixels below offsetY and inheriting the active dialog's background; for example, with
   * screenHeight 320 its height is 291.
   */
  private void showDialogScreen( boolean gamePaused )
  {
    // Without an active dialog an empty Rect gives topLimit 0, since its fields default to zero.
    Rect old = activeDialog != null ? activeDialog.getBounds() : new Rect();
    Rect bnd;
    int menuType;

    if( gameScreen != null && gamePaused )
    {
      menuType = 4;
      pendingDialog.pausedGame = gameScreen;
      bnd = new Rect(GameScreen.offsetX, 0, GameScreen.screenWidth, GameScreen.getInstanceHeight() );
    } else
    {
      menuType = 2;
      pendingDialog.topLimit = old.y;

      bnd = new Rect(GameScreen.offsetX, GameScreen.offsetY + 29, GameScreen.screenWidth, GameScreen.screenHeight - 29 );
      pendingDialog.backgroundStyle = 40959;
      if( activeDialog != null ) pendingDialog.backgroundImage = activeDialog.backgroundImage;
    }

    pendingDialog.menuType = menuType;
    pendingDialog.setBounds( bnd );
    pendingDialog.setFlags( 66 );

  }//!showDialogScreen

  /**
   * Shows the prepared dialog and sets the action that run uses to poll it; finished is reset so
   * no earlier result carries over.
   */
  private void endDialog( int to_action )
  {
    finished = false;
    canvas.show( pendingDialog );

    setPendingAction( to_action );
  }

  private void askContinue()
  {
    showDialog( "Продолжить игру?", null );
    showDialogScreen( true );

    endDialog( GAME_CONTINUE_MENU );
  }//!askContinue

  private void askExit()
  {
    showDialog( "Выйти из игры?", null );
    showDialogScreen( false );

    // Preselects index 1 ("No") so a quick confirm does not exit.
    pendingDialog.setSelected( 1 );

    // MENU_EXIT_TO_MENU shares value 2 with NEWGAME_NEWGAME_MENU, so run handles the answer in
    // that case: 0 quits, anything else re-shows the menu.
    endDialog( MENU_EXIT_TO_MENU );
  }//!askExit

  /**
   * Dereferences gameScreen, so a game must be running. It shows a one-button dialog in the
   * paused-game layout and marks the message as pending in GamePlay.
   */
  public final void showMessage( String what, String okMsg )
  {
    gameScreen.hintShown = true;
    GamePlay.messagePending = true;
    GamePlay.lastPaused = false;

    showDialog( what, new String[]{ okMsg } );
    pendingDialog.enabled = false;

    showDialogScreen( true );

    pendingDialog.headerFlags = 1;

    endDialog( MENU_MESSAGE );
  }//!showMessage

  /**
   * Order: destroy the game, release music, then notify the platform and run destroyApp to clear
   * Gamelet's menu reference.
   */
  private void quitGame()
  {
    GameScreen.setRunning( true );
    if( gameScreen != null )
      gameScreen.destroy();
    releaseMusic();
    if( musicPlayer != null )
      musicPlayer.release();
    gamelet.notifyDestroyed();
    gamelet.destroyApp( false );
  }//!quitGame

  /**
   * Dispatches on the static pendingAction. Handled cases reset it to SHOW_MENU, so repeated calls
   * do nothing until a new action is set. Dialog cases stay armed until the dialog reports a
   * selection. A NullPointerException anywhere in the switch is swallowed.
   */
  public final void run()
  {
    try { switch( pendingAction )
    {
      case NEWGAME_LOAD_GAME:
        resumeGame();
        pendingAction = SHOW_MENU;
        break;

      case NEWGAME_NEWGAME_MENU:
        if( pendingDialog != null )
        {
          finished = pendingDialog.hasSelection();
          if( finished )
          {
            pendingAction = SHOW_MENU;

            switch( pendingDialog.selectedIndex )
            {
              case 0:  quitGame();   break;
              default: show();
            }//!switch

            pendingDialog = null;
          }
        }//!if
        break;


      // Returning from the pause dialog: commands are removed and the game saved. The game is
      // disposed when its selectedItem is 0. The active dialog is reset to a type-2 menu with no
      // paused game, and the cursor returns to lastSelectedIndex.
      case ENTER_GAMEMENU:
        detachCommands();
        gameScreen.saveGame();

        if( gameScreen.selectedItem == 0 ) disposeGame();

        if( activeDialog == null ) ErrorDialog.showError( "graphicsMenu == null");
        activeDialog.pausedGame = null;
        activeDialog.menuType = 2;
        pendingDialog = null;

        selectedIndex = lastSelectedIndex;
        show();
        pendingAction = SHOW_MENU;
        break;


      case GAME_CONTINUE_MENU:
        detachCommands();

        if( pendingDialog != null )
        {
          finished = pendingDialog.hasSelection();
          if( finished )
          {
            pendingAction = SHOW_MENU;
            // A non-zero choice goes through returnToDialog, which sets ENTER_GAMEMENU so the next
            // run performs the return to the menu.
            if( pendingDialog.selectedIndex != 0 ) returnToDialog(); // to menu
            else
            {
              pendingDialog = null;
              resumeSession();
            }
          }
        }//!if
        break;

      case CONTINUE_GAME:
        doContinue();
        // Reset only if doContinue left the action unchanged, so an action set during it (for
        // example MENU_MESSAGE from showMessage) survives.
        if( pendingAction == CONTINUE_GAME )
          pendingAction = SHOW_MENU;
        break;

      case MENU_MESSAGE:
        if( pendingDialog != null )
        {
          GamePlay.messagePending = true;
          finished = pendingDialog.hasSelection();
          if( finished )
          {
            pendingAction = SHOW_MENU;
            pendingDialog = null;
            gameScreen.hintShown = false;
            // When the game's selectedItem is 50 it reselects item 0 instead of re-enabling the
            // menu and resuming.
            if( gameScreen.selectedItem == 50 ) gameScreen.selectItem(0);
            else { gameScreen.enableMenu(); resumeSession(); }
          }
        }
        break;
    } //!switch
    }//!try!
    catch( NullPointerException e ){};
  }//!run

  /**
   * Shows the progress bar before constructing GamePlay so it is visible during loading. Menu
   * music is released before game music resumes. With max 40, value goes 0, 2, 3, 5 and then
   * complete jumps to 40. updating stays false throughout, and current is cleared at the end.
   */
  private void startGame()
  {
    GameScreen.updating = false;
    ProgressBar progressBar = new ProgressBar( 40, 10, GameScreen.screenWidth-10, this, false );
    progressBar.yOffset = -3;

    progressBar.background = Fonts.backgroundImage;

    canvas.show( progressBar );

    gameScreen = new GamePlay( gamelet, progressBar );
    progressBar.advanceDouble();

    gameScreen.overlay = this;
    attachCommands();
    progressBar.advance();

    releaseMusic();
    progressBar.advanceDouble();

    gameScreen.resumeMusic();
    progressBar.complete();

    GameScreen.updating = true;
    ProgressBar.current = null;
  }//!startGame

  /**
   * Keeps an existing game only when its selectedItem is 1; otherwise it is disposed and a fresh
   * one started with item 1 selected.
   */
  private void resumeGame()
  {
    if( gameScreen != null )
    {
      if( gameScreen.selectedItem != 1 ) disposeGame();
      else { resumeSession(); }
    }

    if( gameScreen == null )
    {
      startGame();
      gameScreen.selectItem( 1 );
    }

    canvas.show( gameScreen );
  }//! resumeGame

  private void startNewGame()
  {
    setPendingAction( NEWGAME_LOAD_GAME );
  }

  public final void handleBack()
  {
    if( gameScreen != null )
      gameScreen.pauseGame();
    askContinue();
  }//!handleBack

  private void resumeSession()
  {
    attachCommands();
    if( gameScreen != null )
    {
      gameScreen.startGame();
    }

    restoreScreen();
  }//!resumeSession

  private static void loadMusic()
  {
    if( SoundSettings.mediaAvailable )
    {
      musicPlayer = new SoundPlayer( Gamelet.fullPath( SoundSettings.trackFor( "menu" )));
    }
  }//!loadMusic

  public static void playMusic()
  {
    // Skipped while the pause dialog is pending. A running game plays its own music in place of
    // the menu track, which is loaded lazily when sound is on.
    if( busy || pendingAction == GAME_CONTINUE_MENU ) return;
    busy = true;

    if( gameScreen != null )
      gameScreen.playMusic();
    else
    {
      if( SoundSettings.soundOn )
      {
        if( musicPlayer == null )
          loadMusic();
        if( musicPlayer != null )
          musicPlayer.play();
      }
    }//else
    busy = false;
  }//!playMusic

  public static void releaseMusic()
  {
    if( musicPlayer != null )
      musicPlayer.release();
    musicPlayer = null;
    // Dropping the player and then requesting collection frees its resources before another player
    // is created.
    System.gc();
  }//!releaseMusic

  /**
   * Stops rather than releases, so the same player can restart in playMusic.
   */
  public static void pauseMusic()
  {
    if( gameScreen != null )
      gameScreen.pauseMusic();
    else
    {
      if( musicPlayer != null )
        musicPlayer.stop();
    }
  }//!pauseMusic

  public final void returnToDialog()
  {
    canvas.show( activeDialog );
    setPendingAction( ENTER_GAMEMENU );
  }//!returnToDialog

  private void setPendingAction( int value )
  {
    pendingAction = value;
  }//!setPendingAction

  private void requestContinue()
  {
    setPendingAction( CONTINUE_GAME );
  }//!requestContinue

  private void doContinue()
  {
    if( gameScreen == null )
    {
      startGame();
      gameScreen.loadGame();
    } else resumeSession();

    restoreScreen();

  }//!doContinue

  /**
   * A pending message dialog takes precedence over the game screen.
   */
  private void restoreScreen()
  {
    if( pendingAction == MENU_MESSAGE ) canvas.show( pendingDialog );
    else
      canvas.show( gameScreen );
  }//!restoreScreen

  private void openHelp()
  {
    MenuScreen screen = new MenuScreen(this, Fonts.backgroundImage, 1 );

    canvas.show( screen );
  }//!openHelp

  private void openAuthors()
  {
    MenuScreen screen = new MenuScreen(this, Fonts.backgroundImage, MenuScreen.ABOUT );
      canvas.show( screen );
  }//!openAuthors
  
  public boolean suspended, musicWasOn;
  
  /**
   * Saves the sound flag only on the first hide, so repeated hides do not overwrite the saved
   * value with false; sound stays off until onShown.
   */
  public final void onHidden() //! Остановить музыку
  {
    if( !suspended )
    {
      musicWasOn = SoundSettings.soundOn;
      SoundSettings.soundOn = false;
      suspended = true;
    }
    releaseMusic();
  }//!onHidden
  
  /**
   * Restores the saved flag but does not restart music itself.
   */
  public final void onShown()
  {
    if( suspended )
    {
      SoundSettings.soundOn = musicWasOn;
      suspended = false;
    }
  }//!onShown

  public final void attachCommands()
  {
    // No pause command is added while the game's selectedItem is 50.
    if ( gameScreen != null && gameScreen.selectedItem == 50 ) return;

      canvas.addCommand( pauseCommand );

    canvas.setCommandListener( this );
  }//!attachCommands

  public final void detachCommands()
  {
    canvas.removeCommand( pauseCommand );
      canvas.setCommandListener( null );
  }//!detachCommands

  private static void disposeGame()
  {
    if( gameScreen != null ) gameScreen.destroy();
    gameScreen = null;
  }//!disposeGame

  /**
   * Static, so playMusic can read it; 0 (SHOW_MENU) means run has nothing to do.
   */
  private static int pendingAction = 0;

  /**
   * pendingAction values, a separate range from the MenuItem action codes below; two names share
   * 2.
   */
  public static final int
  SHOW_MENU = 0, //значение pendingAction, которое ничего не вызывает
  NEWGAME_LOAD_GAME = 1, //новая игра
  GAME_CONTINUE_MENU = 4, //диалог на паузе
  NEWGAME_NEWGAME_MENU = 2, //диалог на экране меню
  MENU_EXIT_TO_MENU = 2,

  MENU_MESSAGE = 7,

  ENTER_GAMEMENU = 3,
  CONTINUE_GAME = 5; //продолжить игру или запустить новую с загрузкой сохранения

  /**
   * Parallel to the list rows; only the first itemCount entries are valid.
   */
  public MenuItem items[];

  public static final int
  NEW_GAME = 0,
  SETTINGS_SOUND_OFF = 18,
  SETTINGS_SOUND_ON = 17,
  
  RESUME_GAME = 19,
  MENU_HELP = 22,
  MENU_AUTHORS = 2,
  GET_GAME = 23,
  MENU_EXIT = 3;


} //!GameMenu
