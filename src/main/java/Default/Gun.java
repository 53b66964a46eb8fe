/*
 * Gives a player character a weapon made of a sprite, a pool of twelve projectiles and a
 * close-range hit test against enemies, NPCs and bonuses. ReSetShot builds the sprite and the
 * pool, and sets damage, ammo, range and speed from GunType. automatism_aim picks the nearest
 * target, and automatism_aim2 turns the offset to it into angle_shoot and a 30-degree-snapped
 * angle_gun. fire launches idle shots from the muzzle, doControl advances the sprite and every
 * active shot each tick, and draw_gun and draw_shot render them. The methods read shared statics
 * from GameCanvas (monster, hero, map, gg) and Common.ID_hero.
 */
package Default;

import SelveNia.Actor;
import SelveNia.Animation;

import javax.microedition.lcdui.Graphics;

public class Gun {

	public Animation ani = null;
	public Actor actor = null;

	/**
	 * Static, so it is shared by every Gun, and ReSetShot writes 12 back into it on each call,
	 * which fixes the pool size.
	 */
	public static byte nums_shots = 12;

	public Shot shot[];
	public byte GunType;
	public Player father;
	public short angle_shoot;
	/**
	 * In degrees. After automatism_aim2 it is a multiple of 30 so that set_angle_gun can map it to
	 * a sprite pose, while angle_shoot keeps the finer 10-degree aim. Types 0 to 2 fire along
	 * angle_gun and type 3 fires along angle_shoot.
	 */
	public short angle_gun;
	public byte ammo;
	public short attack = 5;
	public static Animation bombAni = null;
	public int shotRange;
	public int shotSpeed;

	/**
	 * The ani argument only builds a first Actor, because ReSetShot replaces it at once with one
	 * from GameCanvas.ani_gun[GunType].
	 */
	public Gun(Animation ani, Player father, byte GunType) {
		this.father = father;
		this.GunType = GunType;
		actor = new Actor(ani);

		ReSetShot();
	}

	public void ReSetShot() {
		if (actor != null) {
			actor = null;
		}
		// GunType indexes GameCanvas.ani_gun directly, so it must lie within that array's bounds.
		actor = new Actor(GameCanvas.ani_gun[GunType]);
		if (shot != null) {
			shot = null;
		}
		nums_shots = 12;
		shot = new Shot[nums_shots];

		for (int i = 0; i < shot.length; i++) {
			shot[i] = new Shot();
			// The stats are assigned once per shot with the same values on every pass, so the
			// result equals a single assignment. Any GunType other than 1 to 3, including 0, gets
			// the default "shot" bullet and stats.
			switch (GunType) {
			case 1:
				shot[i].init_ani_shot("fire_bullet", this);
				attack = 5;
				ammo = 5;
				shotRange = 22;
				shotSpeed = 3;
				break;
			case 2:
				shot[i].init_ani_shot("ice_bullet", this);
				attack = 2;
				ammo = 5;
				shotRange = 26;
				shotSpeed = 2;
				break;
			case 3:
				shot[i].init_ani_shot("special_bullet", this);
				attack = 3;
				ammo = 4;
				shotRange = 24;
				shotSpeed = 3;
				break;
			default:
				shot[i].init_ani_shot("shot", this);
				attack = 2;
				ammo = 2;
				shotRange = 26;
				shotSpeed = 2;
				break;
			}
		}
	}

	public int getNums_remainShot() {
		return father.get_Ammo();// 子弹数与使用的能量相关
	}

	/**
	 * The gun sprite is first placed at the owner's attack box and posed, and only then is the
	 * bullet origin read from the sprite's own attack box, so the origin depends on the pose.
	 * Types 0 to 2 launch the first idle shot and restart its animation, and nothing fires if all
	 * twelve are active.
	 */
	public void fire() {
		// 开枪位置
		int x = father.actor.get_x() + father.actor.get_cBoxAtt_x();
		int y = father.actor.get_y() + father.actor.get_cBoxAtt_y();

		actor.set_isFaceX(father.actor.get_isFaceX());
		set_angle_gun(angle_gun);

		actor.set_x(x);
		actor.set_y(y);
		// 子弹位置
		x = actor.get_x() + actor.get_cBoxAtt_x();
		y = actor.get_y() + actor.get_cBoxAtt_y();
		switch (GunType) {
		case 0:
		case 1:
		case 2:
			for (int i = 0; i < shot.length; i++) {
				if (!shot[i].active) {
					shot[i].shoot((byte) 0, x, y, (byte) 32,
							angle_gun);
					shot[i].actor.Reset_indexFrame();

					break;
				}
			}
			break;
		case 3:
			// Scans the pool in groups 0-2, 3-5, 6-8 and 9-11, so with twelve shots i+2 stays in
			// range. A group must be fully idle to fire a spread at -30, 0 and +30 degrees. For
			// example, angle_shoot 350 gives 320, 350 and 20.
			for (int i = 0; i < shot.length; i += 3) {
				if (!shot[i].active && !shot[i + 1].active
						&& !shot[i + 2].active) {
					// 左
					shot[i].shoot((byte) 0, x, y, (byte) 32,
							AdjustAngle(angle_shoot, (short) -30));
					// 中
					shot[i + 1].shoot((byte) 0, x, y, (byte) 32,
							angle_shoot);
					// 右
					shot[i + 2].shoot((byte) 0, x, y, (byte) 32,
							AdjustAngle(angle_shoot, (short) 30));
					return;
				}
			}
			break;
		}
	}

	/**
	 * Wraps the sum into 0 to 360. For example, 350+30 gives 20 and 10-30 gives 340. A sum of
	 * exactly 360 is returned as is, and set_angle_gun poses it like 0.
	 */
	public short AdjustAngle(short angle, short angleRat) {
		if(angle+angleRat>360){
			return (short) (angle+angleRat-360);
		}else if(angle+angleRat<0){
			return (short) (360+(angle+angleRat));
		}else {
			return (short) (angle+angleRat);
		}
	}

	/**
	 * Tests the gun sprite's attack box rather than projectiles, and does nothing while
	 * father.isShot is set. Damage uses the owner's attack value, not this gun's attack field.
	 */
	public void attack() {
		// 开枪位置
		int x = father.actor.get_x() + father.actor.get_cBoxAtt_x();
		int y = father.actor.get_y() + father.actor.get_cBoxAtt_y();

		actor.set_isFaceX(father.actor.get_isFaceX());
		set_angle_gun(angle_gun);

		actor.set_x(x);
		actor.set_y(y);

		// 攻击怪
		if (!father.isShot) {
			Player[] monster = GameCanvas.monster;

			NPC[] npc = GameCanvas.map.get_npc();

			// 英雄
			if (father.is_hero()) {
				// 是否打中敌人
				for (int i = 0; i < monster.length; i++) {
					// The hero's own slot is skipped. Every monster entry is dereferenced, so the
					// array must hold no nulls.
					if (i != Common.ID_hero && monster[i].get_is_inScreen()) {
						if (Common.isHit(actor.get_x() + actor.get_cBoxAtt_x(),
								actor.get_y() + actor.get_cBoxAtt_y(),
								actor.get_cBoxAtt_w(), actor.get_cBoxAtt_h(),
								monster[i].getRect_hit().posX,
								monster[i].getRect_hit().posY,
								monster[i].getRect_hit().width,
								monster[i].getRect_hit().height)) {
							// Turns the struck monster to face the attacker.
							if (father.actor.get_isFaceX()) {
								monster[i].actor.set_isFaceX(false);
							} else {
								monster[i].actor.set_isFaceX(true);
							}
							monster[i].hurt(-1, father.attack);
							monster[i].ai.isBeStrike = true;
							Common.Debug("===========hit the enemy");
						}
					}
				}

				// 是否打中NPC
				if (npc != null) {
					for (int i = 0; i < npc.length; i++) {
						if (npc[i] != null
								&& npc[i].get_is_inScreen()
								&& Common.isHit(actor.get_x()
										+ actor.get_cBoxAtt_x(), actor
										.get_y() + actor.get_cBoxAtt_y(), actor
										.get_cBoxAtt_w(), actor
										.get_cBoxAtt_h(), npc[i].getRect_hit().posX,
										npc[i].getRect_hit().posY,
										npc[i].getRect_hit().width,
										npc[i].getRect_hit().height)) {
							npc[i].hurt();
							Common.Debug("===========hit the npc");
						}
					}
				}

				// 是否打到宝物
				Bonus[] bonus = GameCanvas.map.get_bonus();
				for (int i = 0; i < bonus.length; i++) {
					// Only bonuses in state 1 are hit, and their box comes from the bonus actor's
					// hit box rather than getRect_hit.
					if (bonus[i] != null && bonus[i].get_is_inScreen()
							&& bonus[i].getState() == 1
							&& Common.isHit(actor.get_x() + actor.get_cBoxAtt_x(),
									actor.get_y() + actor.get_cBoxAtt_y(),
									actor.get_cBoxAtt_w(), actor
											.get_cBoxAtt_h(), bonus[i].actor
											.get_x()
											+ bonus[i].actor.get_cBoxHit_x(),
									bonus[i].actor.get_y()
											+ bonus[i].actor.get_cBoxHit_y(),
									bonus[i].actor.get_cBoxHit_w(),
									bonus[i].actor.get_cBoxHit_h())) {
						// 打到宝物
						bonus[i].hurt();

					}
				}
			}
			// 怪物攻击英雄
			else {
				// The hero's hit rectangle is doubled in width and height, growing right and down
				// from its origin. The hit counts only while the hero's GetState() is 0.
				if (Common.isHit(actor.get_x() + actor.get_cBoxAtt_x(),
						actor.get_y() + actor.get_cBoxAtt_y(),
						actor.get_cBoxAtt_w(), actor.get_cBoxAtt_h(),
						monster[Common.ID_hero].getRect_hit().posX,
						monster[Common.ID_hero].getRect_hit().posY, 2 * monster[
								Common.ID_hero].getRect_hit().width,
						2 * monster[Common.ID_hero].getRect_hit().height)
						&& monster[Common.ID_hero].GetState() == 0) {
					if (father.actor.get_isFaceX()) {
						monster[Common.ID_hero].actor.set_isFaceX(false);
					} else {
						monster[Common.ID_hero].actor.set_isFaceX(true);
					}
					monster[Common.ID_hero].hurt(-1, father.attack);
					father.ai.isStrike = true;
					Common.Debug("================= hit the hero");

				}

				// 是否打中NPC
				for (int i = 0; i < npc.length; i++) {
					// This branch reads npc.length directly, so get_npc must return an array here.
					if (npc[i] != null
							&& npc[i].get_is_inScreen()
							&& Common.isHit(actor.get_x()
									+ actor.get_cBoxAtt_x(), actor.get_y()
									+ actor.get_cBoxAtt_y(), actor
									.get_cBoxAtt_w(), actor.get_cBoxAtt_h(),
									npc[i].getRect_hit().posX,
									npc[i].getRect_hit().posY,
									npc[i].getRect_hit().width,
									npc[i].getRect_hit().height)) {
						npc[i].hurt();
						Common.Debug("===========hit the npc");
					}
				}

			}
		}
	}

	/**
	 * While the owner plays animation 7, the gun animation stops on its last frame instead of
	 * looping. Every active shot then moves one step.
	 */
	public void doControl() {
		switch (father.actor.get_indexAnimate()) {
		case 7:
			if (!actor.is_nextFrame_toEnd())
				actor.nextFrame_Cyc();
			break;
		default:
			actor.nextFrame_Cyc();
			break;

		}
		for (int i = 0; i < shot.length; i++) {
			if (shot[i].active) {
				shot[i].fly();
			}
		}
	}

	/**
	 * Only for owner animations 9 to 22 is the argument stored and turned into poses 0 to 6.
	 * Mirrored angles share a pose because isFaceX handles the flip, so 240 gives pose 2. An angle
	 * that is not a multiple of 30 keeps the previous pose. Animation 24 gives pose 7 and every
	 * other animation gives pose 8, and in both cases angle_gun stays unchanged.
	 */
	public void set_angle_gun(short angle_gun) {
		switch (father.actor.get_indexAnimate()) {
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
			this.angle_gun = angle_gun;
			switch (this.angle_gun) {
			case 0:
			case 360:
				actor.set_indexAnimate(6);
				break;
			case 30:
			case 330:
				actor.set_indexAnimate(5);
				break;
			case 60:
			case 300:
				actor.set_indexAnimate(4);
				break;
			case 90:
			case 270:
				actor.set_indexAnimate(3);
				break;
			case 120:
			case 240:
				actor.set_indexAnimate(2);
				break;
			case 150:
			case 210:
				actor.set_indexAnimate(1);
				break;
			case 180:
				actor.set_indexAnimate(0);
				break;
			}
			break;
		case 24:
			actor.set_indexAnimate(7);
			break;
		default:
			actor.set_indexAnimate(8);
			break;
		}
	}

	/**
	 * Re-anchors the sprite to the owner every frame, the same way fire and attack do, and then
	 * draws it offset by the map scroll.
	 */
	public void draw_gun() {
		Graphics gg = GameCanvas.gg;
		Map map = GameCanvas.map;
		boolean isHero = father.is_hero();
		int x, y;
		x = 0;

		x = father.actor.get_x() + father.actor.get_cBoxAtt_x();
		y = father.actor.get_y() + father.actor.get_cBoxAtt_y();

		actor.set_isFaceX(father.actor.get_isFaceX());
		set_angle_gun(angle_gun);

		actor.set_x(x);
		actor.set_y(y);
		actor.draw(gg, map.get_x(), map.get_y());
		// 画出所有子弹
		draw_shot();
		// 画出枪口的碰撞盒
		if (Common.isDebug_Draw_tileMap == true) {
			Player[] monster = GameCanvas.monster;
			gg.setColor(0xff0000);
			gg.drawRect(actor.get_x() + actor.get_cBoxAtt_x() - map.get_x(),
					actor.get_y() + actor.get_cBoxAtt_y() - map.get_y(),
					actor.get_cBoxAtt_w(), actor.get_cBoxAtt_h());
			gg.setColor(0x0000ff);
			gg.drawRect(
					monster[1].getRect_hit().posX - map.get_x(),
					monster[1].getRect_hit().posY - map.get_y(),
					monster[1].getRect_hit().width,
					monster[1].getRect_hit().height);

		}
	}

	// 画出所有子弹
	public void draw_shot() {
		Graphics gg = GameCanvas.gg;
		Map map = GameCanvas.map;
		// Walks the pool from last to first, drawing active shots. A finished shot whose showBomb
		// flag is set plays its explosion from pose 0 once, then clears the flag and rewinds the
		// explosion for reuse.
		Draw.setClip_fullScreen();
		// 倒序
		for (int i = shot.length - 1; i >= 0; i--) {
			// 子弹可见
			if (shot[i].active) {
				shot[i].draw(gg, map.get_x(), map.get_y());
			} else {
				// 显示爆炸特效
				if (shot[i].showBomb) {
					shot[i].bombActor.set_indexAnimate(0);
					shot[i].bombActor
							.draw(gg, map.get_x(), map.get_y());

					if (!shot[i].bombActor.is_nextFrame_toEnd()) {
						shot[i].bombActor.nextFrame_Cyc();
					} else {
						shot[i].showBomb = false;
						shot[i].bombActor.Reset_indexFrame();
					}
				}
			}
		}

	}

	/**
	 * Starts from a horizontal aim, 90 when the gun is not flipped and 270 when it is. For the
	 * hero, the nearest living on-screen monster by squared distance wins. Only if there is none
	 * do NPCs and then state-1 bonuses compete against the same running minimum. ID indexes
	 * whichever array won, and isMonster and isBonus record which one.
	 */
	public void automatism_aim() {
		if (!actor.get_isFaceX()) {
			angle_shoot = angle_gun = 90;
		} else {
			angle_shoot = angle_gun = 270;
		}
		int tmpSquare, ID = -1;
		// Targets at a squared distance of 99999 or more are never picked by the hero. The
		// non-hero branch replaces this with the hero's distance.
		int minSquare = 99999;

		boolean isMonster = false;
		boolean isBonus = false;
		Player[] monster = null;
		NPC[] npc = null;
		Bonus[] bonus = null;
		if (father.is_hero()) {
			monster = GameCanvas.monster;

			// 搜寻对自己最近的npc
			npc = GameCanvas.map.get_npc();
			// 枪口距敌人/ 宝箱 最近
			for (int i = 0; i < monster.length; i++) {
				if (!monster[i].is_hero() && !monster[i].isDead
						&& monster[i].get_is_inScreen()) {

					tmpSquare = getSquare(monster[i].actor.get_x(),
							father.actor.get_x(), monster[i].actor.get_y(),
							father.actor.get_y());

					// 更新较近的坐标
					if (minSquare > tmpSquare) {
						minSquare = tmpSquare;
						ID = i;
						isMonster = true;
					}
				}
			}

			// 没有怪物时瞄准NPC或宝物
			if (!isMonster) {
				if (npc != null) {
					for (int i = 0; i < npc.length; i++) {
						if (npc[i] != null && npc[i].get_is_inScreen()) {

							tmpSquare = getSquare(npc[i].actor.get_x(),
									father.actor.get_x(), npc[i].actor.get_y(),
									father.actor.get_y());

							// 更新较近的坐标
							if (minSquare > tmpSquare) {
								minSquare = tmpSquare;
								ID = i;
								isMonster = false;
							}
						}
					}
				}

				// 目标宝物
				bonus = GameCanvas.map.get_bonus();
				if (bonus != null) {
					for (int i = 0; i < bonus.length; i++) {
						if (bonus[i] != null
								&& bonus[i].getState() == 1
								&& bonus[i].get_is_inScreen()) {

							tmpSquare = getSquare(bonus[i].actor.get_x(),
									father.actor.get_x(),
									bonus[i].actor.get_y(),
									father.actor.get_y());

							// 更新较近的坐标
							if (minSquare > tmpSquare) {
								minSquare = tmpSquare;
								ID = i;
								isMonster = false;
								isBonus = true;
							}
						}
					}
				}
			}

			if (ID != -1) {
				// 自动瞄准新目标
				if (!isBonus) {
					if (isMonster) {
						// Aims from half the owner's h above its y. Monsters are aimed at half
						// their h up, NPCs at 6 up and bonuses at their actor y.
						automatism_aim2(monster[ID].actor.get_x(),
								monster[ID].actor.get_y() - monster[ID].h / 2,
								father.actor.get_x(), father.actor.get_y()
										- father.h / 2);
					} else {
						automatism_aim2(npc[ID].actor.get_x(),
								npc[ID].actor.get_y() - 6,
								father.actor.get_x(), father.actor.get_y()
										- father.h / 2);
					}
				} else {
					automatism_aim2(bonus[ID].actor.get_x(),
							bonus[ID].actor.get_y(), father.actor.get_x(),
							father.actor.get_y() - father.h / 2);
				}
			}
		} else {
			// For a non-hero owner, the on-screen hero is the first candidate, and any nearer
			// living on-screen NPC replaces it.
			Player hero = GameCanvas.hero;
			if (hero.get_is_inScreen()) {

				minSquare = getSquare(hero.actor.get_x(),
						father.actor.get_x(), hero.actor.get_y(),
						father.actor.get_y());
				ID = Common.ID_hero;
				isMonster = true;

			}
			// 找寻最近的NPC
			npc = GameCanvas.map.get_npc();
			if (npc != null) {
				for (int i = 0; i < npc.length; i++) {
					if (npc[i] != null && npc[i].get_is_inScreen()
							&& !npc[i].isDead()) {

						tmpSquare = getSquare(npc[i].actor.get_x(),
								father.actor.get_x(), npc[i].actor.get_y(),
								father.actor.get_y());

						// 更新较近的坐标
						if (minSquare > tmpSquare) {
							minSquare = tmpSquare;
							ID = i;
							isMonster = false;
						}
					}
				}
			}

			if (ID != -1) {
				// 自动瞄准新目标
				if (isMonster) {
					automatism_aim2(hero.actor.get_x(), hero.actor.get_y()
							- hero.h / 2, father.actor.get_x(), father.actor
							.get_y()
							- father.h / 2);
				} else {
					automatism_aim2(npc[ID].actor.get_x(), npc[ID].actor
							.get_y()
							- 6, father.actor.get_x(),
							father.actor.get_y() - father.h / 2);
				}

			}
		}

	}

	/**
	 * The squared distance keeps the comparison in integers without a square root.
	 */
	public int getSquare(int x, int x2, int y, int y2) {
		int tmpSquare;
		return tmpSquare = (x - x2) * (x - x2) + (y - y2) * (y - y2);
	}

	/**
	 * If |dY| is under 15 it fires horizontally, so the division by dY below never sees zero.
	 * Otherwise it takes the quadrant, widens it by 20 degrees on each side and steps by 10,
	 * skipping 90 and 270. It keeps the angle whose Common.tan value is closest to dX*10000/dY.
	 * With dX=0 and dY>0 no quadrant matches, so the search covers -20 to 370.
	 */
	public void automatism_aim2(int x, int y, int gunX, int gunY) {
		int dX = x - gunX;
		int dY = y - gunY;
		short endAngle = 360;
		short startAngle = 0;
		long dist = 1999999999;

		if (dX > 0) {
			if (father.actor.get_isFaceX()) {

			}
		} else {
			if (father.actor.get_isFaceX()) {

			}
		}
		// 如果Y轴差值过小，子弹水平发射
		if (Math.abs(dY) < 15) {
			if (dX >= 0) {
				angle_shoot = 90;
			} else {
				angle_shoot = 270;
			}
		} else {
			if (dX > 0 && dY > 0) {
				startAngle = 0;
				endAngle = 90;
			} else if (dX >= 0 && dY < 0) {
				startAngle = 90;
				endAngle = 180;
			} else if (dX < 0 && dY < 0) {
				startAngle = 180;
				endAngle = 270;
			} else if (dX < 0 && dY > 0) {
				startAngle = 270;
				endAngle = 360;
			}

			// 加20度补偿
			startAngle -= 20;
			endAngle += 20;
			int targetTan = dX * 10000 / dY;

			long tanOffset;
			for (short angle = startAngle; angle < endAngle; angle += 10) {
				if (angle != 90 && angle != 270) {
					tanOffset = Math.abs(Common.tan(angle) - targetTan);
					if (tanOffset < dist) {
						dist = tanOffset;
						angle_shoot = angle;
					}
				}
			}
		}

		// 应用于实际
		angle_gun = (short) (angle_shoot / 30 * 30);
		if (angle_shoot % 30 > 15) {
			angle_gun = (short) (angle_shoot > 0 ? angle_gun + 30
					: angle_gun - 30);
		}
	}

	/**
	 * bombAni is static, so clearing it affects every Gun.
	 */
	public void release() {
		shot = null;
		actor = null;
		bombAni = null;
	}

}
