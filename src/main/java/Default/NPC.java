/*
 * A walking enemy that patrols the ground, turns back at cliff edges, falls under gravity, and
 * hurts every player in GameCanvas.monster its attack box overlaps while it is on screen. proc
 * advances it one frame and draw renders it, both using state: 0 walking, 1 briefly flashing after
 * a hit, 2 playing the explosion effect until it ends and the NPC becomes dead. Both images and
 * animations are static, loaded by the first constructor and shared by every NPC; release clears
 * them so the next constructor loads them again.
 */
package Default;

import SelveNia.Actor;
import SelveNia.Animation;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NPC {

	public Actor actor = null;
	public static Animation ani = null;

	/**
	 * Selects an animation pair: index type*2 is the walk and type*2+1 the hurt animation.
	 */
	public byte type;
	public byte state;
	public boolean faceX;
	public int x;
	public int y;
	public short hp;
	public byte index;
	public short attack;

	private boolean dead = false;
	private boolean inScreen = false;
	/**
	 * Set to 1 by hurt and decremented each hurt-state frame; a new hit is ignored only while it
	 * is above zero.
	 */
	private byte hurtTimer = 0;
	/**
	 * Positive moves down, negative up, in pixels per frame.
	 */
	private short verticalSpeed;// 纵向速度

	/**
	 * Width and height of the map collision box that getRect_hit_map builds around the actor's
	 * bottom-centre.
	 */
	public final byte w = 15;
	public final byte h = 13;

	public byte speed = 2;// 步长
	public static Image image;
	public static Image effectImage;
	public Actor effectactor = null;
	public static Animation effectani = null;

	public NPC(byte type) {

		this.type = type;

		// 特例,类型8、9按0、1处理
		if (this.type > 7 && this.type < 10)
			this.type -= 8;
		// 特例,类型14、15按2、3处理
		if (this.type == 14 || this.type == 15)
			this.type -= 12;

		if (image == null)
			image = IMG.loadImg("res/npc");
		if (ani == null)
			ani = Animation.initAnimation("npc", image);
		actor = new Actor(ani);

		if (effectImage == null)
			effectImage = IMG.loadImg("res/npc_bomb");
		if (effectani == null)
			effectani = Animation.initAnimation("npc_bomb", effectImage);

		effectactor = new Actor(effectani);
	}

	public void proc() {
		if (dead)
			return;
		// Refreshes inScreen before the attack check at the end of this method reads it.
		is_inScreen();
		// Position and facing are read from the actor, not from the public x and faceX fields.
		int x = actor.get_x();
		boolean faceX = actor.get_isFaceX();
		switch (state) {
		case 2:
			effectactor.set_indexAnimate(0);
			effectactor.set_isFaceX(actor.get_isFaceX());
			effectactor.set_x(actor.get_x());
			effectactor.set_y(actor.get_y());
			// The effect is stepped until its next frame would be the last one, and only then is
			// the NPC flagged dead, which stops further proc and draw.
			if (!effectactor.is_nextFrame_toEnd())
				effectactor.nextFrame_Cyc();
			else
				dead = true;
			break;
		case 0:
		case 1:

			if (is_brink(faceX ? (byte) 1 : (byte) 0)) {
				faceX = !faceX;
				actor.set_isFaceX(faceX);
			}

			// faceX true walks left by speed pixels, matching the left probe of is_brink(1).
			int targetX = (faceX) ? x - speed : x + speed;

			actor.set_x(targetX);
			if (state == 0) {
				actor.set_indexAnimate(type * 2);
			} else {
				actor.set_indexAnimate(type * 2 + 1);
				// hurt sets the timer to 1, so it reads 1, 0 and then -1: walking resumes on the
				// third hurt frame.
				if (hurtTimer < 0) {
					setNpcState((byte) 0);
				}
				hurtTimer--;
			}
			actor.nextFrame_Cyc();
			break;
		}

		// Applied in every live state, including the dying effect.
		Gravity();// 重力

		if (get_is_inScreen()) {
			CheckPlayerHurt();
		}
	}

	public void CheckPlayerHurt() {
		Player[] p = GameCanvas.monster;

		int npc_x = actor.get_x();
		int npc_obx = actor.get_cBoxAtt_x();
		int npc_y = actor.get_y();
		int npc_oby = actor.get_cBoxAtt_y();
		int npc_obw = actor.get_cBoxAtt_w();
		int npc_obh = actor.get_cBoxAtt_h();

		for (int i = 0; i < p.length; i++) {
			// Every overlapping player is hurt on every frame the boxes overlap; the attack box is
			// the actor's offset box placed at its position.
			Rect r = p[i].getRect_hit();
			if (Common.isHit(npc_x + npc_obx, npc_y + npc_oby, npc_obw, npc_obh, r.posX,
					r.posY, r.width, r.height)) {
				p[i].hurtByNPC(attack);
			}
		}
	}

	public void draw() {
		if (dead)
			return;
		Graphics g = GameCanvas.gg;
		Map m = GameCanvas.map;

		if (state == 1) {
			drawNpcHurtState(g);
		} else if (state == 2) {
			effectactor.set_x(actor.get_x());
			effectactor.set_y(actor.get_y());
			effectactor.draw(g, m.get_x(), m.get_y());
		} else
			actor.draw(g, m.get_x(), m.get_y());

	}

	public void drawNpcHurtState(Graphics graphics) {
		Map m = GameCanvas.map;

		// 渲染闪烁
		if ((hurtTimer % 3) == 1) {
			actor.set_indexAnimate(type * 2);
		} else {
			actor.set_indexAnimate(type * 2 + 1);
		}

		actor.draw(graphics, m.get_x(), m.get_y());
	}

	public Actor get_actor() {
		return actor;
	}

	public void Gravity() {
		// Moves one pixel at a time so a wall or floor stops the NPC exactly at contact instead of
		// passing through it.
		int maxUpDownStep = Math.abs((int) verticalSpeed);
		byte step_onePixel = 1;
		for (int i = 0; i < maxUpDownStep; i++) {

			if (verticalSpeed < 0) {
				if (GameCanvas.map.check_up(this.actor.get_x(),
						this.actor.get_y(), w, h))
					this.actor.add_y(-step_onePixel);
				else {
					verticalSpeed = 0;
				}
			} else if (verticalSpeed >= 0) {
				// Codes 0 and -1 mean nothing solid below, so the NPC keeps falling; any other
				// code lands it.
				switch (GameCanvas.map.check_down(this)) {
				case 0:
				case -1:
					this.actor.add_y(step_onePixel);
					break;
				default:
					verticalSpeed = 0;// 纵向速度为 0
					proofread_XY();
					break;
				}
			}
		}

		// 上升时不检测落地
		short ysps = GameCanvas.map.check_down(this);
		// While rising the landing result is forced to -1, so speed still gains 4 per frame toward
		// zero and then downward.
		if (verticalSpeed < 0)
			ysps = -1;
		switch (ysps) {
		default:
			if (verticalSpeed < 0)
				break;
			verticalSpeed = 0;
			proofread_XY();
			break;
		case 0:
		case -1:
			// From rest in the air it falls 4 pixels next frame, then 8, then 12, until check_down
			// reports ground.
			verticalSpeed += 4;
			break;
		}
	}

	public void proofread_XY() {
		Player player = null;
		int diff = 0;

		int npcX = actor.get_x();
		int npcY = actor.get_y();
	}

	public void hurt() {

		if (hurtTimer > 0)
			return;

		hurtTimer = 1;

		// Damage uses this NPC's own attack field with integer division, e.g. attack 25 removes 2
		// hp.
		hp -= attack / 10;
		setNpcState((byte) 1);
		// hp of exactly 0 still counts as alive; only a negative value starts the dying state.
		if (hp < 0) {
			setNpcState((byte) 2);

			// 在联网模式下
			if (Common.isBlueMode) {
				// In Common.isBlueMode the kill is also reported by this NPC's index.
				BTCommand.BT_KILL_NPC(index);
			}
		}
	}

	public void setNpcState(byte s) {
		state = s;
	}

	public void setHP(short hp) {
		this.hp = hp;
	}

	public void setAttack(short atk) {
		this.attack = atk;
	}

	public short getHP() {
		return hp;
	}

	public short getAttack() {
		return attack;
	}

	public boolean isDead() {
		return dead;
	}

	// 检测是否悬崖
	public boolean is_brink(byte direction) {

		Map m = GameCanvas.map;
		// Airborne NPCs never count as at a brink, so they are not turned while falling.
		if (!is_fallOnGround())
			return false;

		// Standing on codes 1, 2, 4, 8 or 16 means there is no cliff here.
		switch (m.check_down(this)) {
		case 1:
		case 2:
		case 16:// 不是悬崖
		case 8:
		case 4:
			return false;
		default:
			int sX = actor.get_x();
			int sY = actor.get_y();
			switch (direction) {
			case 1:
				// The probe temporarily moves the actor 12*speed pixels ahead (24 at speed 2) and
				// then half a speed down; every path restores the original position before
				// returning.
				actor.add_x(-12 * speed);// 左前侧第12。。。个像素
				if (is_fallOnGround())
					break;

				actor.add_y(speed / 2);
				if (is_fallOnGround()) {
					actor.set_y(sY);
					break;
				}
				actor.set_y(sY);
				actor.set_x(sX);
				return true;
			case 0:
				actor.add_x(12 * speed);// 右前侧第12。。。个像素
				if (is_fallOnGround())
					break;

				actor.add_y(speed / 2);
				if (is_fallOnGround()) {
					actor.set_y(sY);
					break;
				}
				actor.set_y(sY);
				actor.set_x(sX);
				return true;
			}
			actor.set_x(sX);
			break;
		}
		return false;
	}

	// 是否踏在地面上
	public boolean is_fallOnGround() {
		Map m = GameCanvas.map;
		switch (m.check_down(this)) {
		case 1:
			// Codes 1, 2, 4 and 8 are slopes: the ground height depends on x within the cell. For
			// code 4 with 16-pixel cells, y 40 and x 36, the cell bottom is 48 and x%16/2 is 2, so
			// the limit is 46 and the NPC is not yet grounded.
			if (actor.get_y() < (int) (actor.get_y() / m.mapCellH) * m.mapCellH
					+ m.mapCellH
					- (actor.get_x() % m.mapCellW + m.mapCellW) / 2)
				return false;
			return true;
		case 2:
			if (actor.get_y() < (int) (actor.get_y() / m.mapCellH) * m.mapCellH
					+ m.mapCellH
					- (m.mapCellW - actor.get_x() % m.mapCellW + m.mapCellW)
					/ 2)
				return false;
			return true;
		case 4:
			if (actor.get_y() < (int) (actor.get_y() / m.mapCellH) * m.mapCellH
					+ m.mapCellH - actor.get_x() % m.mapCellW / 2)
				return false;
			return true;
		case 8:
			if (actor.get_y() < (int) (actor.get_y() / m.mapCellH) * m.mapCellH
					+ m.mapCellH
					- (m.mapCellW - actor.get_x() % m.mapCellW) / 2)
				return false;
			return true;
		// These codes are flat ground, grounded at any position.
		case 16:
		case 64:
		case 128:
			return true;
		}
		return false;
	}

	// //////////////////////////////////////
	// 开始处理碰撞相关方法
	// ///////////////////////////////////////
	public Rect getRect_hit() {
		Rect r = new Rect();
		r.posX = actor.get_x() + actor.get_cBoxHit_x();
		r.posY = actor.get_y() + actor.get_cBoxHit_y();
		r.width = actor.get_cBoxHit_w();
		r.height = actor.get_cBoxHit_h();
		return r;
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
		rect.width = get_w_forMap();
		rect.height = get_h_forMap();
		// The actor position is the box's bottom-centre.
		rect.posX = actor.get_x() - rect.width / 2;
		rect.posY = actor.get_y() - rect.height;
		return rect;
	}

	// //////////////////////////////////////
	// 结束处理碰撞相关方法
	// ///////////////////////////////////////

	public void setIndex(byte i) {
		index = i;
	}

	public byte getIndex() {
		return index;
	}

	public int get_w_forMap() {
		return w;
	}

	public int get_h_forMap() {
		return h;

	}

	public void release() {
		actor = null;
		// Clears the statics shared by every NPC, not just this one's references.
		ani = null;
		effectani = null;
		effectactor = null;
		effectImage = null;
		image = null;
	}
}
