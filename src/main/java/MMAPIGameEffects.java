/*
 * Plays the game's six sound effects through MMAPI players and settles overlaps with a fixed
 * priority table. The constructor loads every clip once. play checks the settings and the load
 * result, then looks for a clip that is already running. It then either starts the new clip,
 * interrupts the running clip for a higher-priority sound, or drops the request. onEnter and
 * onExit switch the enabled flag, and onEnter also stops and rewinds a clip left running.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MMAPIGameEffects extends GameEffects {
		
	/**
	 * Both arrays are indexed by the GameEffects.SOUND_* constants and hold SOUND_COUNT entries.
	 */
	private Player players[];
	private int priorities[];
	private boolean muted = false;
	private boolean ready  = false;
		
	/**
	 * The field is volatile and written through a synchronized setter, so a change made on one
	 * thread is seen by other threads.
	 */
	private volatile boolean enabled = true;
		
	public MMAPIGameEffects() {
		super();
		ready = loadPlayers();
	}
	
	/**
	 * Any exception aborts loading and returns false, which leaves ready false, so play never
	 * plays anything. Clips loaded before the failure stay in the array.
	 */
	private boolean loadPlayers() {
		
		players = new Player[GameEffects.SOUND_COUNT];
		priorities = new int[GameEffects.SOUND_COUNT];
		Player p1 = null;
		try {

			p1 = Manager.createPlayer(getClass().getResourceAsStream("/jingle.mid"), "audio/midi");
			// realize and then prefetch acquire the player's resources up front, so a later start
			// has little delay; each of the six clips repeats these steps.
			p1.realize();
			p1.prefetch();
			((VolumeControl) p1.getControl("VolumeControl")).setLevel(50);
				
			players[GameEffects.SOUND_JINGLE] = p1;
			p1 = Manager.createPlayer(getClass().getResourceAsStream("/explosion.mid"), "audio/midi");
			p1.realize();
			p1.prefetch();
			((VolumeControl) p1.getControl("VolumeControl")).setLevel(50);

			players[GameEffects.SOUND_EXPLOSION] = p1;
			p1 = Manager.createPlayer(getClass().getResourceAsStream("/schuss.mid"), "audio/midi");
			p1.realize();
			p1.prefetch();
			((VolumeControl) p1.getControl("VolumeControl")).setLevel(50);

			players[GameEffects.SOUND_SHOT] = p1;
			p1 = Manager.createPlayer(getClass().getResourceAsStream("/powerup.mid"), "audio/midi");
			p1.realize();
			p1.prefetch();
			((VolumeControl) p1.getControl("VolumeControl")).setLevel(50);
			
			players[GameEffects.SOUND_POWERUP] = p1;				
			p1 = Manager.createPlayer(getClass().getResourceAsStream("/win.mid"), "audio/midi");
			p1.realize();
			p1.prefetch();
			((VolumeControl) p1.getControl("VolumeControl")).setLevel(50);

			players[GameEffects.SOUND_WIN] = p1;	
			p1 = Manager.createPlayer(getClass().getResourceAsStream("/loose.mid"), "audio/midi");
			p1.realize();
			p1.prefetch();
			((VolumeControl) p1.getControl("VolumeControl")).setLevel(50);

			players[GameEffects.SOUND_LOSE] = p1;

			// A higher number wins. SOUND_EXPLOSION and SOUND_SHOT share priority 1, so neither can
			// cut off the other.
			priorities[SOUND_JINGLE] = 0;
			priorities[SOUND_EXPLOSION] = 1;
			priorities[SOUND_SHOT] = 1;
			priorities[SOUND_POWERUP] = 2;
			priorities[SOUND_WIN] = 3;
			priorities[SOUND_LOSE] = 4;

		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public void play(int sound) {
		// Sound plays only when it is on in the settings and every clip loaded.
		if (!SettingsStore.isSoundOn() || !ready) return;
		// An index outside 0 to SOUND_COUNT-1 is ignored instead of reaching the arrays.
		if (sound < 0 || sound >= GameEffects.SOUND_COUNT) return;
		try {
			int i = findPlayingPlayer();
			if (i == -1) {
				// Rewinding first makes a clip that played before begin again from its start.
				players[sound].setMediaTime(0L);
				players[sound].start();				
				return;
			} else {
				// Only a strictly higher priority interrupts. WIN (3) arriving during SHOT (1)
				// stops and rewinds the shot and starts WIN; SHOT arriving during POWERUP (2) is
				// dropped.
				if (priorities[i] < priorities[sound]) {
					players[i].stop();
					players[i].setMediaTime(0L);
					players[sound].start();				
				}
			}
		} catch (Exception e) {}
	}
	
	public void onEnter() {
		setEnabled(true);		
		try {
			int i = findPlayingPlayer();
			if (i == -1) {
				return;
			} else {
				// The first clip found running is stopped and rewound, so the next play call
				// starts from a quiet state.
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
	 * Returns the lowest index whose player is in the STARTED state, or -1 when none is; null
	 * slots are skipped.
	 */
	private int findPlayingPlayer() {
		for (int i=0; i<GameEffects.SOUND_COUNT; i++) {
			if (players[i] != null && players[i].getState() == Player.STARTED) {
				return i;
			}
		}
		return -1;
	}	
}
