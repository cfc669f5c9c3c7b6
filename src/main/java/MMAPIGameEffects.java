import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one MIDI clip per game mode index, and each clip has a priority. A new clip interrupts the
 * one that is playing only if its own priority is strictly higher.
 */
public class MMAPIGameEffects extends GameMode {
		
	private Player players[];
	private int priorities[];
	private boolean muted = false;
	private boolean ready  = false;
		
	private volatile boolean enabled = true;
		
	public MMAPIGameEffects() {
		super();
		ready = loadPlayers();
	}
	
	/**
	 * Any exception aborts loading and returns false, which leaves ready false, so onKey never
	 * plays anything. Clips loaded before the failure stay in the array.
	 */
	private boolean loadPlayers() {
		
		players = new Player[GameMode.MODE_COUNT];
		priorities = new int[GameMode.MODE_COUNT];
		Player p1 = null;
		try {

			p1 = Manager.createPlayer(getClass().getResourceAsStream("/jingle.mid"), "audio/midi");
			p1.realize();
			p1.prefetch();
			((VolumeControl) (((Controllable) p1).getControl("VolumeControl"))).setLevel(50);
				
			players[GameMode.MODE_TITLE] = p1;
			p1 = Manager.createPlayer(getClass().getResourceAsStream("/explosion.mid"), "audio/midi");
			p1.realize();
			p1.prefetch();
			((VolumeControl) (((Controllable) p1).getControl("VolumeControl"))).setLevel(50);

			players[GameMode.MODE_GAME] = p1;
			p1 = Manager.createPlayer(getClass().getResourceAsStream("/schuss.mid"), "audio/midi");
			p1.realize();
			p1.prefetch();
			((VolumeControl) (((Controllable) p1).getControl("VolumeControl"))).setLevel(50);

			players[GameMode.MODE_SCORE] = p1;
			p1 = Manager.createPlayer(getClass().getResourceAsStream("/powerup.mid"), "audio/midi");
			p1.realize();
			p1.prefetch();
			((VolumeControl) (((Controllable) p1).getControl("VolumeControl"))).setLevel(50);
			
			players[GameMode.MODE_PAUSE] = p1;				
			p1 = Manager.createPlayer(getClass().getResourceAsStream("/win.mid"), "audio/midi");
			p1.realize();
			p1.prefetch();
			((VolumeControl) (((Controllable) p1).getControl("VolumeControl"))).setLevel(50);

			players[GameMode.MODE_OVER] = p1;	
			p1 = Manager.createPlayer(getClass().getResourceAsStream("/loose.mid"), "audio/midi");
			p1.realize();
			p1.prefetch();
			((VolumeControl) (((Controllable) p1).getControl("VolumeControl"))).setLevel(50);

			players[GameMode.MODE_NAME] = p1;

			// A higher number wins. MODE_GAME and MODE_SCORE share priority 1, so neither can cut
			// off the other.
			priorities[MODE_TITLE] = 0;
			priorities[MODE_GAME] = 1;
			priorities[MODE_SCORE] = 1;
			priorities[MODE_PAUSE] = 2;
			priorities[MODE_OVER] = 3;
			priorities[MODE_NAME] = 4;

		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public void onKey(int code) {
		// Sound plays only when the settings flag is on and every clip loaded.
		if (!SettingsStore.isSecondFlag() || !ready) return;
		if (code < 0 || code >= GameMode.MODE_COUNT) return;
		try {
			int i = findPlayingPlayer();
			if (i == -1) {
				players[code].setMediaTime(0L);
				players[code].start();				
				return;
			} else {
				// If the priority is equal or lower, the request is dropped and the current clip
				// keeps playing.
				if (priorities[i] < priorities[code]) {
					players[i].stop();
					players[i].setMediaTime(0L);
					players[code].start();				
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Stops and rewinds only the first started clip that findPlayingPlayer reports.
	 */
	public void onEnter() {
		setEnabled(true);		
		try {
			int i = findPlayingPlayer();
			if (i == -1) {
				return;
			} else {
				players[i].stop();
				players[i].setMediaTime(0L);
			}
		} catch (Exception e) {}
	}
	

	public void onExit() {
		setEnabled(false);
	}
	
	private synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	/**
	 * Returns the lowest-index clip in the STARTED state, or -1 if none is playing.
	 */
	private int findPlayingPlayer() {
		for (int i=0; i<GameMode.MODE_COUNT; i++) {
			if (players[i] != null && players[i].getState() == Player.STARTED) {
				return i;
			}
		}
		return -1;
	}	
}
