/*
 * Plays sounds described by a table through MMAPI players. It uses either one prefetched player
 * per sound or a single player that is rebuilt whenever a different sound is requested. Each table
 * row gives a resource-name index, a MIME-type index into mimeTypes, and a flag where 1 marks a
 * sound to skip. play, stop2 and reload all look up the same row, and the last played sound is
 * tracked in currentIndex and currentLoops, which replayIfLooping uses to restart it.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

	public static boolean enabled = true;

	private String[] resourceNames = null;
	private int[][] soundTable = null;
	private boolean[] loopFlags = null;
	private final static String[] mimeTypes = {
		"audio/midi", "audio/amr", "audio/mmf", "audio/x-wav"
	};
	public Player[] players = null;
	public Player singlePlayer = null;
	private boolean singlePlayerMode = false;
	public int currentIndex = -1;
	public int currentLoops = -1;

	/**
	 * Applied to each player's VolumeControl on the 0 to 100 scale when the player is loaded.
	 * Changing it later does not affect players already loaded.
	 */
	public static int volume = 30;

	public SoundPlayer(String[] rnames, int[][] stable, boolean[] loops,
			boolean singleMode) {
		resourceNames = rnames;
		soundTable = stable;
		loopFlags = loops;
		singlePlayerMode = singleMode;
		singlePlayerMode = true;
		if (!(singlePlayerMode)) {
			loadAll();
		}
	}

	/**
	 * In multi-player mode this reports STARTED when nothing has been played yet.
	 */
	public final int getState2() {
		if (singlePlayerMode == true) {
			return singlePlayer.getState();
		}
		if (currentIndex == -1) {
			return Player.STARTED;
		}
		return players[currentIndex].getState();
	}

	private final void loadAll() {
		try {
			players = new Player[soundTable.length];
			for (int i = 0; i < soundTable.length; i++) {
				loadOne(soundTable[i][0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates, realizes and prefetches the player so that play can start it with little delay.
	 * Once player creation has been attempted, the resource stream is closed in every case.
	 */
	private final void loadOne(int n) {
		try {
			if (soundTable[n][2] == 1) {
				return; //dummy...
			}

			InputStream in = null;
			int i2 = (soundTable[n][0]);
			if (!((in = this.getClass().getResourceAsStream((resourceNames[i2]))) == null)) {
				try {
				if (!(singlePlayerMode)) {
					players[n] = Manager
							.createPlayer(in, (mimeTypes[soundTable[n][1]]));
					players[n].realize();
					players[n].prefetch();


					VolumeControl volume1 = (VolumeControl) players[n].getControl("VolumeControl");
					volume1.setLevel(volume);
				} else {
					singlePlayer =
							(Manager.createPlayer(in, (mimeTypes[soundTable[n][1]])));
					singlePlayer.realize();
					singlePlayer.prefetch();
					VolumeControl volume1 = (VolumeControl) singlePlayer.getControl("VolumeControl");
					volume1.setLevel(volume);
				}
				} finally {
					in.close();
				}
				System.gc();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A disabled player or an n of -1 makes this a no-op. A sound that is already STARTED keeps
	 * running rather than restarting. The loop count is set only on a stopped player, because
	 * MMAPI rejects setLoopCount on a started one.
	 */
	public final void play(int n, int loops) {
		try {
			if (!(enabled) || n == -1) {
				return;
			}
			if (soundTable[n][2] == 1) {
				return; //dummy...
			}
			if (!(singlePlayerMode)) {
				if (players[n] == null) {
					return;
				}
				if (n != currentIndex && currentIndex != -1) {
					stop2(currentIndex);
				}
				if (players[n].getState() != Player.STARTED) {
					players[n].prefetch();
					// Rewinds so that a stopped sound starts from the beginning.
					if (players[n].getMediaTime() != 0) {
						players[n].setMediaTime(0);
					}
					players[n].setLoopCount(loops);
					players[n].start();
				}
			} else {
				if (singlePlayer == null) {
					loadOne(n);
				} else if (n != currentIndex && currentIndex != -1) {
					reload(n);
				}
				if (singlePlayer.getState() != Player.STARTED) {
					singlePlayer.prefetch();
					if (singlePlayer.getMediaTime() != 0) {
						singlePlayer.setMediaTime(0);
					}
					singlePlayer.setLoopCount(loops);
					singlePlayer.start();
				}
			}
			currentIndex = n;
			currentLoops = loops;
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Only stops and rewinds the current sound; it does not start it again.
	 */
	public final void replay() {
		stop2(currentIndex);
	}

	public final void stop2(int n) {
		try {
			if (n == -1) {
				return;
			}
			if (soundTable[n][2] == 1) {
				return; //dummy...
			}
			if (singlePlayerMode) {
				if (singlePlayer == null) {
					return;
				}
				if (singlePlayer.getState() == Player.STARTED) {
					singlePlayer.stop();
					singlePlayer.setMediaTime(0);
				}
			} else {
				if (players == null) {
					return;
				}
				if (players[n] != null) {
					if (players[n].getState() == Player.STARTED) {
						players[n].stop();
						players[n].setMediaTime(0);
					}
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public final void reload(int n) {
		try {
			release(n);
			loadOne(n);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private final void release(int n) {
		try {
			stop2(n);

			if (singlePlayerMode) {
				if (singlePlayer != null) {
					singlePlayer.deallocate();
					singlePlayer.close();
					singlePlayer = null;
				}
			} else {
				if (players[n] != null) {
					players[n].deallocate();
					players[n].close();
					players[n] = null;
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Blocks the calling thread for one second, then restarts the current sound only if its loop
	 * flag is set.
	 */
	public final void replayIfLooping() {
		try {
			Thread.sleep(1000);
		} catch (Exception e) {

			e.printStackTrace();
		}
		if (currentIndex != -1 && loopFlags[currentIndex]) {
			play(currentIndex, currentLoops);
		}
	}
}
