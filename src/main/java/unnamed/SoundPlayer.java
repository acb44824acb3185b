/*
 * Wraps one MIDP media Player that loops a sound resource, typed audio/x-wav or audio/midi from
 * the file extension. The mode field picks what stop does: mode 2 mutes instead of stopping, mode
 * 4 closes the player and any other value stops playback. play acts on the player's state: a
 * closed player is rebuilt from fileName, a realized one is prefetched first, and realized or
 * prefetched ones are set to full volume once started. Media and IO errors are shown through
 * ErrorDialog instead of being thrown. pause and resume only forward to stop and play.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
	
	public int mode = 1;
	public Player player;
	public boolean restartOnResume = false;
	public boolean keepPlaying = false;
	public String fileName;
	
	public SoundPlayer(String fileName) {
		this.fileName = fileName;
		load();
	}

	private void load() {		
		// Any other extension leaves the type empty and it is passed to createPlayer as is.
		String audioType = "";
		if (fileName.endsWith("wav")) {
			audioType = "audio/x-wav";
		}
		if (fileName.endsWith("mid")) {
			audioType = "audio/midi";
		}				
		try {
			// getResourceAsStream resolves fileName relative to this class's package unless it
			// starts with '/'.
			player = Manager.createPlayer(getClass()
					.getResourceAsStream(fileName), audioType);
			player.prefetch();
			// A loop count of -1 repeats playback until the player is stopped.
			player.setLoopCount(-1);
		} catch (IllegalArgumentException e) {
			ErrorDialog.showError("GameSound.init(): IllegalArgumentException: fileName='"
					+ fileName + "'; audioType='" + audioType + "'");
		} catch (MediaException e) {
			ErrorDialog.showError("GameSound.init(): MediaException: "
					+ e.getMessage());
		} catch (IOException e) {
			ErrorDialog.showError("GameSound.init(): Cannot open file '"
					+ fileName + "'");
		}
	}	

	// stops and frees the player unless it is already closed
	public final void release() {
		if (player.getState() == Player.CLOSED) {
			return;
		}
		try {
			player.stop();
			player.deallocate();
			player.close();
		} catch (IllegalStateException e) {
			ErrorDialog.showError("GameSound.release(): IllegalStateException: "
					+ e.getMessage());
		} catch (MediaException e) {
			ErrorDialog.showError("MediaException: " + e.getMessage());
		}
	}
	
	public final void play() {
		if (player == null) {
			return;
		}
		try {
			// In mode 2, stop only mutes, so play has to unmute before the player is heard again.
			if (mode == 2) {
				unmute();
			}
			switch (player.getState()) {
			case Player.CLOSED:
				// terminated by release
				release();
				load();
				player.start();
				break;
			// Starting an unrealized player realizes and prefetches it implicitly.
			case Player.UNREALIZED:
				player.start();
				break;
			case Player.REALIZED:
				player.prefetch();
				player.start();
				setVolumeMax();
				break;
			case Player.PREFETCHED:
				player.start();
				setVolumeMax();
				break;
			case Player.STARTED:
				if (restartOnResume) {
					// playback needs to be restarted
					player.start();
				}
				// if continuing, don't do anything
				break; 
			}				
		} catch (MediaException e) {
			ErrorDialog.showError("MediaException: " + e.getMessage());
		}	
	}
	
    private void mute() {
    	if (mode == 2) {
	    	VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
	    	vc.setMute(true);
    	}
    }
	
	private void unmute() {
		if (mode == 2) {
	    	VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
            vc.setMute(false);
		}
    }

	public final void stop() {
		if (player == null) {
			return;
		}
		try {
			switch (mode) {
			case 2:
				// keep playing but go silent
				mute();
				break;
			case 4:
				if (player.getState() == Player.PREFETCHED
						|| player.getState() == Player.STARTED
						|| player.getState() == Player.PREFETCHED) {
					// After closing, the next play takes the CLOSED case and reloads the resource
					// from fileName.
					release();
				}
				break;
			default:
				// stop playback unless the player is only prefetched
				if (player.getState() != Player.PREFETCHED || keepPlaying) {
					player.stop();
				}
				break;
			}
		} catch (MediaException e) {
			ErrorDialog.showError("MediaException: " + e.getMessage());
		}
	}
	
	public final void pause() {
		stop();
	}

	public final void resume() {		
		play();
	}
	
	private void setVolumeMax() {
		VolumeControl vc = (VolumeControl) player
				.getControl("VolumeControl");
		// VolumeControl levels run from 0 to 100, so 100 is the loudest setting.
		vc.setLevel(100);
	}
}
