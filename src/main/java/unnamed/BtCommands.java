/*
 * Encodes game actions as short binary messages over the shared static connection, with one sender
 * method per action. Each sender opens a message, writes a one-byte opcode first and then its
 * fixed payload fields in order, and sends. The peer can only decode a message if it reads the
 * same fields in the same order for that opcode. Opcodes run from 0 to 23, and 0 is followed by a
 * direction byte for horizontal moves. Failures arrive as IOExceptions, which are logged to
 * LogScreen and swallowed, so callers get no signal that a message was lost.
 */
package unnamed;

import java.io.IOException;

public final class BtCommands {

	/**
	 * Must be assigned before any sender runs. Each method dereferences it directly and catches
	 * only IOException, so a null connection reaches the caller as a NullPointerException.
	 */
	public static BluetoothServer connection;

	/**
	 * Opcode 0 carries a direction byte: 0 means left here, and sendGoRight uses the same opcode
	 * with 1.
	 */
	public static final void sendGoLeft() {
		try {
			connection.beginMessage();
			connection.writeByte((byte) 0);
			connection.writeByte((byte) 0);
			connection.send();
		} catch (IOException ioe) {
			LogScreen.log("BT_GOLEFT_error");
			ioe.printStackTrace();
		}
	}

	public static final void sendGoRight() {
		try {
			connection.beginMessage();
			connection.writeByte((byte) 0);
			connection.writeByte((byte) 1);
			connection.send();
		} catch (IOException ioe) {
			LogScreen.log("BT_GORIGHT_error");
			ioe.printStackTrace();
		}
	}

	/**
	 * The six jump senders differ only in their opcode (1 to 6) and carry no payload. They all log
	 * the same text, so a logged failure does not say which jump type failed.
	 */
	public static final void sendJumpType3() {
		try {
			connection.beginMessage();
			connection.writeByte((byte) 3);
			connection.send();
		} catch (IOException ioe) {
			LogScreen.log("BT_JUMP_HIGH error");
			ioe.printStackTrace();
		}
	}

	public static final void sendJumpType5() {
		try {
			connection.beginMessage();
			connection.writeByte((byte) 5);
			connection.send();
		} catch (IOException ioe) {
			LogScreen.log("BT_JUMP_HIGH error");
			ioe.printStackTrace();
		}
	}

	public static final void sendJumpType4() {
		try {
			connection.beginMessage();
			connection.writeByte((byte) 4);
			connection.send();
		} catch (IOException ioe) {
			LogScreen.log("BT_JUMP_HIGH error");
			ioe.printStackTrace();
		}
	}

	public static final void sendJumpType6() {
		try {
			connection.beginMessage();
			connection.writeByte((byte) 6);
			connection.send();
		} catch (IOException ioe) {
			LogScreen.log("BT_JUMP_HIGH error");
			ioe.printStackTrace();
		}
	}

	public static final void sendJumpType1() {
		try {
			connection.beginMessage();
			connection.writeByte((byte) 1);
			connection.send();
		} catch (IOException ioe) {
			LogScreen.log("BT_JUMP_HIGH error");
			ioe.printStackTrace();
		}
	}

	public static final void sendJumpType2() {
		try {
			connection.beginMessage();
			connection.writeByte((byte) 2);
			connection.send();
		} catch (IOException ioe) {
			LogScreen.log("BT_JUMP_HIGH error");
			ioe.printStackTrace();
		}
	}

	/**
	 * Opcode 7 is followed by the 16-bit time value. sendFireExtended uses opcode 9 with the same
	 * time field and then a direction byte.
	 */
	public static final void sendFire(short time) {
		try {
			connection.beginMessage();
			connection.writeByte((byte) 7);
			connection.writeShort(time);
			connection.send();
		} catch (IOException ioe) {
			LogScreen.log("BT_FIRE error");
			ioe.printStackTrace();
		}
	}

	public static final void sendFireExtended(short time, byte dir) {
		try {
			connection.beginMessage();
			connection.writeByte((byte) 9);
			connection.writeShort(time);
			connection.writeByte(dir);
			connection.send();
		} catch (IOException ioe) {
			LogScreen.log("BT_FIRE error");
			ioe.printStackTrace();
		}
	}

	/**
	 * Opcode 8 carries the gun index and then the shot index, one byte each.
	 */
	public static final void sendChangeGun(byte gunIndex, byte shotIndex) {
		try {
			connection.beginMessage();
			connection.writeByte((byte) 8);
			connection.writeByte(gunIndex);
			connection.writeByte(shotIndex);
			connection.send();
		} catch (IOException ioe) {
			LogScreen.log("BT_CHANGE_GUN error");
			ioe.printStackTrace();
		}
	}

	/**
	 * Opcode 10 writes the amount as an int before the gun byte. sendAddBlood below uses the same
	 * layout under opcode 11.
	 */
	public static final void sendAddAmmo(int ammo, byte gunIndex) {
		try {
			connection.beginMessage();
			connection.writeByte((byte) 10);
			connection.writeInt(ammo);
			connection.writeByte(gunIndex);
			connection.send();
		} catch (IOException ioe) {
			LogScreen.log("BT_ADD_AMMO error");
			ioe.printStackTrace();
		}
	}

	public static final void sendAddBlood(int blood, byte gunIndex) {
		try {
			connection.beginMessage();
			connection.writeByte((byte) 11);
			connection.writeInt(blood);
			connection.writeByte(gunIndex);
			connection.send();
		} catch (IOException ioe) {
			LogScreen.log("BT_ADD_BLOOD error");
			ioe.printStackTrace();
		}
	}

	/**
	 * Reads the local player from AppDisplay at call time, so the payload reflects the moment of
	 * sending: x, y and facing as ints, then the weapon index byte.
	 */
	public static final void sendSyncPosition() {
		Monster me = AppDisplay.player;
		try {
			connection.beginMessage();
			connection.writeByte((byte) 12);
			connection.writeInt(me.pos.x);
			connection.writeInt(me.pos.y);
			connection.writeInt(me.facing);
			connection.writeByte(me.weaponIndex);

			// Block positions are appended only in game state 0 with a non-null block array: first
			// the array length as an int, then an x,y int pair for each non-null block. In any
			// other state the message ends after the weapon byte, so the reader has to know the
			// state to tell whether block data follows.
			if (AppDisplay.getGameState() == 0) {
				Platform[] blocks = AppDisplay.map.blocks;
				if (blocks != null) {
					connection.writeInt(blocks.length);
					for (int i = 0; i < blocks.length; i++) {
						if (blocks[i] != null) {
							connection.writeInt(blocks[i].sprite.x);
							connection.writeInt(blocks[i].sprite.y);
						}
					}
				}
			}
			connection.send();
		} catch (IOException ioe) {
			LogScreen.log("BT_SYN_POS error");
			ioe.printStackTrace();
		}
	}

	/**
	 * Opcode 13 carries the state as an int, then the weapon level byte, then the weapon index
	 * byte.
	 */
	public static final void sendSyncState(int state, byte weaponLevel,
			byte weaponIndex) {
		try {
			connection.beginMessage();
			connection.writeByte((byte) 13);
			connection.writeInt(state);
			connection.writeByte(weaponLevel);
			connection.writeByte(weaponIndex);
			connection.send();
		} catch (IOException ioe) {
			LogScreen.log("BT_SYN_POS error");
			ioe.printStackTrace();
		}
	}

	/**
	 * Opcodes 14 to 17 log the same text as position sync, so their failures look the same in the
	 * log as sendSyncPosition failures.
	 */
	public static final void sendCommand14(byte modelIndex) {
		try {
			connection.beginMessage();
			connection.writeByte((byte) 14);
			connection.writeByte(modelIndex);
			connection.send();
		} catch (IOException ioe) {
			LogScreen.log("BT_SYN_POS error");
			ioe.printStackTrace();
		}
	}

	public static final void sendCommand15(byte userState) {
		try {
			connection.beginMessage();
			connection.writeByte((byte) 15);
			connection.writeByte(userState);
			connection.send();
		} catch (IOException ioe) {
			LogScreen.log("BT_SYN_POS error");
			ioe.printStackTrace();
		}
	}

	public static final void sendCommand16() {
		try {
			connection.beginMessage();
			connection.writeByte((byte) 16);
			connection.send();
		} catch (IOException ioe) {
			LogScreen.log("BT_SYN_POS error");
			ioe.printStackTrace();
		}
	}

	public static final void sendCommand17(int dataCount) {
		try {
			connection.beginMessage();
			connection.writeByte((byte) 17);
			connection.writeInt(dataCount);
			connection.send();
		} catch (IOException ioe) {
			LogScreen.log("BT_SYN_POS error");
			ioe.printStackTrace();
		}
	}

	/**
	 * Opcode 18 carries four ints in order: map index, game mode, time, kill count.
	 * sendStartGameIndex sends only the map index, under opcode 19.
	 */
	public static final void sendStartGame(int mapIndex, int gameMode, int time,
			int killCount) {
		try {
			connection.beginMessage();
			connection.writeByte((byte) 18);
			connection.writeInt(mapIndex);
			connection.writeInt(gameMode);
			connection.writeInt(time);
			connection.writeInt(killCount);
			connection.send();
		} catch (IOException ioe) {
			LogScreen.log("BT_START_GAME error");
			ioe.printStackTrace();
		}
	}

	public static final void sendStartGameIndex(int mapIndex) {
		try {
			connection.beginMessage();
			connection.writeByte((byte) 19);
			connection.writeInt(mapIndex);
			connection.send();
		} catch (IOException ioe) {
			LogScreen.log("BT_START_GAME error");
			ioe.printStackTrace();
		}
	}

	/**
	 * Opcode 20 carries no payload.
	 */
	public static final void sendJumpDown() {
		try {
			connection.beginMessage();
			connection.writeByte((byte) 20);
			connection.send();
		} catch (IOException ioe) {
			LogScreen.log("BT_JUMP_DOWN error");
			ioe.printStackTrace();
		}
	}

	public static final void sendAddSpeed() {
		try {
			connection.beginMessage();
			connection.writeByte((byte) 21);
			connection.send();
		} catch (IOException ioe) {
			LogScreen.log("BT_ADD_SPEED error");
			ioe.printStackTrace();
		}
	}

	/**
	 * Opcode 22 carries a single boolean. sendPauseGame uses opcode 23 with the same one-boolean
	 * layout.
	 */
	public static final void sendLeaveGame(boolean isQuit) {
		try {
			connection.beginMessage();
			connection.writeByte((byte) 22);
			connection.writeBoolean(isQuit);
			connection.send();
		} catch (IOException ioe) {
			LogScreen.log("BT_LEAVE_GAME error");
			ioe.printStackTrace();
		}
	}

	public static final void sendPauseGame(boolean isPause) {
		try {
			connection.beginMessage();
			connection.writeByte((byte) 23);
			connection.writeBoolean(isPause);
			connection.send();
		} catch (IOException ioe) {
			LogScreen.log("BT_PAUSE_GAME error");
			ioe.printStackTrace();
		}
	}
}
