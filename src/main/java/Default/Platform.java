/*
 * A moving platform that oscillates vertically (type 0) or horizontally (type 1) and carries up to
 * four registered players with it. proc cycles through four states: UP_UP moves back by
 * STEP_LENGTH until upStep is exceeded, UP_DOWN returns by the same distance, DOWN_DOWN moves
 * forward past downStep and DOWN_UP returns. jumpState is -1 while moving and names the turning
 * point on the frame a state switches. onOff and target are rectangles copied in and handed back
 * for other code to use.
 */
package Default;

import SelveNia.Actor;
import SelveNia.Animation;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Platform {
	public Actor actor = null;
	public static Animation ani = null;
	public static Image image;
	public static Image effectImage;
	public int step = 0;

	public byte state;

	public static final byte STEP_LENGTH = 3;
	private boolean inScreen = true;

	public final byte w = 15;
	public final byte h = 13;

	private byte type;// 0:上下移动
	// 1:左右移动
	private short upStep = 0;
	private short downStep = 0;

	/**
	 * Indexed by player ID; SetPlayer must get an ID from 0 to 3.
	 */
	private Player[] players;// 固定容量为4
	private Map map;

	private Rect onOff;
	private Rect target;

	public static final byte STATE_UP_UP = 0;
	public static final byte STATE_UP_DOWN = 1;
	public static final byte STATE_DOWN_DOWN = 2;
	public static final byte STATE_DOWN_UP = 3;

	private byte jumpState = 0;

	public Platform() {

		if (image == null)
			image = IMG.loadImg("res/platform");
		if (ani == null)
			ani = Animation.initAnimation("platform", image);
		actor = new Actor(ani);
		state = STATE_UP_UP;

		map = GameCanvas.map;

		players = new Player[4];
	}

	public void Set_UpOrLeft_Step(byte i) {
		// Multiplies by the map cell height for both types.
		upStep = (short) (i * map.mapCellH);
	}

	public void Set_DownOrRight_Step(byte i) {
		// Reads type, so Set_Type must be called first for a horizontal platform to get cell
		// widths.
		downStep = (short) (i * (type == 1 ? map.mapCellW : map.mapCellH));
	}

	public void Set_Type(byte t) {
		type = t;
	}

	public short Get_Up_Step() {
		return upStep;
	}

	public short Get_Down_Step() {
		return downStep;
	}

	public byte Get_Type() {
		return type;
	}

	public void proc() {
		is_inScreen();

		switch (state) {
		case STATE_UP_UP:
			// With upStep 32 the platform moves at steps 0 through 30, eleven moves of 3 pixels,
			// and switches on the frame step reaches 33; the return leg covers the same 33 pixels,
			// so the platform ends where it began.
			if (step > upStep) {
				step = 0;
				state = STATE_UP_DOWN;
				jumpState = 1;
			} else {
				movePlatform(-STEP_LENGTH);// 相对方向是上
				step += STEP_LENGTH;// 累积
				jumpState = -1;
			}
			break;
		case STATE_UP_DOWN:
			if (step > upStep) {
				step = 0;
				state = STATE_DOWN_DOWN;
				jumpState = 0;
			} else {
				movePlatform(STEP_LENGTH);// 相对方向是下
				step += STEP_LENGTH;// 累积
				jumpState = -1;
			}
			break;
		case STATE_DOWN_DOWN:
			if (step > downStep) {
				step = 0;
				state = STATE_DOWN_UP;
				jumpState = 2;
			} else {
				movePlatform(STEP_LENGTH);// 相对方向是下
				step += STEP_LENGTH;// 累积
				jumpState = -1;
			}
			break;
		case STATE_DOWN_UP:
			if (step > downStep) {
				step = 0;
				state = STATE_UP_UP;
				jumpState = 3;
			} else {
				movePlatform(-STEP_LENGTH);// 相对方向是上
				step += STEP_LENGTH;// 累积
				jumpState = -1;
			}
			break;
		}
		actor.nextFrame_Cyc();
	}

	public void draw() {
		Graphics g = GameCanvas.gg;
		Map m = GameCanvas.map;
		actor.draw(g, m.get_x(), m.get_y());
	}

	public Actor get_actor() {
		return actor;
	}

	public void is_inScreen() {
		Map map = GameCanvas.map;
		Rect rect = map.getRect_hit();
		inScreen = Common.isHit(getRect_hit_map(), rect);
	}

	public boolean get_is_inScreen() {
		return inScreen;
	}

	// 获得(针对地图)碰撞盒子
	public Rect getRect_hit_map() {
		Rect rect = new Rect();
		rect.width = w;
		rect.height = h;
		rect.posX = actor.get_x() - rect.width / 2;
		rect.posY = actor.get_y() - rect.height;
		return rect;
	}

	public Rect getRect_hit() {
		Rect r = new Rect();
		r.posX = actor.get_x() + actor.get_cBoxHit_x();
		r.posY = actor.get_y() + actor.get_cBoxHit_y();
		r.width = actor.get_cBoxHit_w();
		r.height = actor.get_cBoxHit_h();
		return r;
	}

	public void SetPlayer(Player p, boolean add, byte pID) {
		if (add) {
			// An occupied slot is kept; a player is removed only if it equals the one in that
			// slot.
			if (players[pID] == null)
				players[pID] = p;
		} else {// 删除某个玩家
			if (players[pID] != null && players[pID].equals(p))
				players[pID] = null;
		}

	}

	public void SetOnOff(Rect rect) {
		if (onOff == null)
			onOff = new Rect();

		// Fields are copied, so later changes to the caller's rect do not affect this platform.
		onOff.posX = rect.posX;
		onOff.posY = rect.posY;
		onOff.width = rect.width;
		onOff.height = rect.height;
	}

	public void SetTarget(Rect rect) {
		if (target == null)
			target = new Rect();

		target.posX = rect.posX;
		target.posY = rect.posY;
		target.width = rect.width;
		target.height = rect.height;
	}

	public Rect getOnOff() {
		return onOff;
	}

	public Rect getTarget() {
		return target;
	}

	// -1:不是转折点
	public byte getJumpState() {
		return jumpState;
	}

	// 移动平台及站在其上的玩家
	private final void movePlatform(int t) {
		// Negative t moves up or left; each carried player is shifted by the same amount.
		if (type == 0) {
			actor.add_y(t);

			for (int i = 0; i < players.length; i++) {
				if (players[i] != null) {
					// A player in state 1 is dropped from the platform instead of being moved with
					// it.
					if (players[i].GetState() == 1) {
						players[i] = null;
					} else {
						players[i].actor.add_y(t);
					}
				}
			}
		} else if (type == 1) {
			actor.add_x(t);

			for (int i = 0; i < players.length; i++) {
				if (players[i] != null) {
					if (players[i].GetState() == 1) {
						players[i] = null;

					} else {
						players[i].actor.add_x(t);
					}
				}
			}
		}
	}

	public void release() {
		actor = null;
		// Clears static images and animation shared by every platform; the next constructor loads
		// them again.
		ani = null;
		image = null;
		effectImage = null;
	}
}
