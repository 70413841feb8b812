/*
 * Wraps two MMAPI players, one for MIDI and one for MPEG video, that share one VolumeControl field
 * set by whichever player was prepared last. playMidi and playVideo only create and prefetch;
 * start begins just the MIDI player, while stop, close and isPlaying cover both.
 */
package app.res;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements PlayerListener {
	private Player player;
	private Player videoPlayer;
	private VolumeControl VC;
	private int vol;

	public final void playMidiResource(String songName, int loopCount) {
		playMidi(getClass().getResourceAsStream(songName), loopCount);
	}

	public final void playMidi(InputStream is, int loopCount) {
		try {
			// Creation or media failures are ignored, so player may keep an earlier player.
			player = Manager.createPlayer(is, "audio/midi");
			player.addPlayerListener(this);
			player.realize();
			player.prefetch();
			player.setLoopCount(loopCount);
			VC = (VolumeControl) player.getControl("VolumeControl");
		} catch (IOException e) {
		} catch (MediaException e) {
		}
	}
	
	public final void playVideoResource(String songName, int loopCount){		
		// loopCount is ignored; video always loops 10 times.
		playVideo(getClass().getResourceAsStream(songName), 10);
	}
	
	public final void playVideo(InputStream is, int loopCount){
		try {
			videoPlayer = Manager.createPlayer(is,"video/mpeg");
			// State 0 is Player.CLOSED, so a closed player is not prepared.
			if(videoPlayer != null && videoPlayer.getState( ) != 0) {
				videoPlayer.realize();
				videoPlayer.prefetch();
	            videoPlayer.setLoopCount(loopCount);	           
	            // Replaces the MIDI control, so setVolume then changes the video's level.
	            VC = (VolumeControl) videoPlayer.getControl("VolumeControl");
			}
		} catch (Exception e) {
			videoPlayer = null;
			System.out.println("Mc加载出错！！！！！！！！！！！");
		}
	}
	
	public final void playerUpdate(Player player, String s, Object obj) {
	}

	public final void start() {
		try {
			// Starts only a MIDI player that is neither CLOSED nor already STARTED, so repeated
			// calls do nothing.
			if (player != null && player.getState() != 0 && player.getState() != Player.STARTED)	player.start();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	public final void stop() {
		try {
			if (player != null && player.getState() == Player.STARTED) player.stop();
			if (videoPlayer != null && videoPlayer.getState() == Player.STARTED) videoPlayer.stop();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	public final void close() {
		try {
			if (player != null) {
				player.deallocate();
				player.close();
			}
			
			if (videoPlayer != null) {
				videoPlayer.deallocate();
				videoPlayer.close();
			}
			
			// Players stay referenced after closing; start skips them because their state is
			// CLOSED, and setVolume does nothing until a new player is prepared.
			if (VC != null) VC = null;
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setVolume(int n) {
		if (VC != null) {
			// VolumeControl levels run from 0 to 100; vol changes only when a control exists.
			vol = n;
			VC.setLevel(vol);
		}
	}
	
	public final boolean isPlaying(){
		if((player != null && player.getState() == Player.STARTED) || (videoPlayer != null && videoPlayer.getState() == Player.STARTED))
			return true;
		return false;
	}
}
