/*
 * Runs a weapon carried by a Monster owner. It keeps a weapon sprite pinned to the owner's box and
 * a fixed pool of Bullet objects. init builds the sprite and pool and sets range, power,
 * fireInterval and damage from weaponType. aimAtTarget finds the nearest target and aimAt turns it
 * into angle and a heading snapped to 30 degrees. fire, checkHit and render each re-pin the sprite
 * and call setDirection with the stored heading, so aiming must come before firing for the shot to
 * follow it. update and renderBullets advance and draw the sprite, the bullets and their
 * explosions.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Weapon {

	public Sprite sprite = null;
	/**
	 * Static, so every weapon shares it, and each init sets it back to 12 before sizing the pool.
	 */
	public static byte bulletCount = 12;
	/**
	 * Type 3 fire reads this pool in groups of three consecutive slots, so its length must stay a
	 * multiple of three; 12 gives groups 0-2, 3-5, 6-8 and 9-11.
	 */
	public Bullet[] bullets;

	/**
	 * Indexes AppDisplay.weaponSheets and picks the bullet asset and stats in init; any value
	 * other than 1, 2 or 3 gets the default "shot" stats.
	 */
	public byte weaponType;
	public Monster owner;
	/**
	 * Degrees from aimAt in 10-degree steps, and may fall slightly outside 0..360; heading is the
	 * same direction rounded to a multiple of 30.
	 */
	public short angle;
	public short heading;
	public byte power;
	public short range = 5;

	public static SpriteSheet sharedImage = null;
	public int fireInterval;
	public int damage;

	/**
	 * init runs last and replaces the sprite with one built from
	 * AppDisplay.weaponSheets[weapontype], so owner and weaponType must be assigned before it.
	 */
	public Weapon(SpriteSheet sheet, Monster attachedTo, byte weapontype) {
		owner = attachedTo;
		weaponType = weapontype;
		sprite = new Sprite(sheet);
		init();

	}

	public final void init() {
		if (sprite != null) {
			sprite = null;
		}
		sprite = new Sprite(AppDisplay.weaponSheets[weaponType]);
		if (bullets != null) {
			bullets = null;
		}

		bulletCount = 12;
		bullets = new Bullet[bulletCount];
		for (int i = 0; i < bullets.length; i++) {
			bullets[i] = new Bullet();
			// Every pass writes the same stats for the type, so only the bullet asset differs per
			// slot; for type 1 each bullet loads "fire_bullet" and the weapon ends with range 5,
			// power 5, fireInterval 22, damage 3.
			switch (weaponType) {
			default:
				bullets[i].load("shot", this);
				range = 2;
				power = 2;
				fireInterval = 26;
				damage = 2;
				break;
			case 1:
				bullets[i].load("fire_bullet", this);
				range = 5;
				power = 5;
				fireInterval = 22;
				damage = 3;
				break;
			case 2:
				bullets[i].load("ice_bullet", this);
				range = 2;
				power = 5;
				fireInterval = 26;
				damage = 2;
				break;
			case 3:
				bullets[i].load("special_bullet", this);
				range = 3;
				power = 4;
				fireInterval = 24;
				damage = 3;
				break;
			}
		}
	}

	public final int getOwnerY() {
		return owner.y;
	}

	public final void fire() {
		// The launch point starts at the owner's sprite plus its box offset.
		int startX = owner.sprite.x + owner.sprite.getBoxOffsetX();
		int startY = owner.sprite.y + owner.sprite.getBoxOffsetY();
		sprite.flipped = owner.sprite.flipped;
		// setDirection comes before positioning because the animation it picks sets the box
		// offsets read into internalX and internalY.
		setDirection(heading);
		sprite.x = startX;
		sprite.y = startY;
		int internalX = sprite.x + sprite.getBoxOffsetX();
		int internalY = sprite.y + sprite.getBoxOffsetY();
		switch (weaponType) {
		case 3:
			// A spread shot fires only when all three slots of a group are idle, at angle-30,
			// angle and angle+30; with angle 90 that is 60, 90 and 120. If no group is free
			// nothing fires. It uses angle, not the rounded heading.
			for (int i = 0; i < bullets.length; i += 3) {
				if (!bullets[i].active
						&& !bullets[i + 1].active
						&& !bullets[i + 2].active) {
					bullets[i].launch((byte) 0, internalX, internalY,
							(byte) 32, addAngle(angle, (short) -30));
					bullets[i + 1].launch((byte) 0, internalX, internalY,
							(byte) 32, angle);
					bullets[i + 2].launch((byte) 0, internalX, internalY,
							(byte) 32, addAngle(angle, (short) 30));
					break;
				}
			}
			break;
		case 0:
		case 1:
		case 2:
			// A single shot takes the first idle bullet, travels along heading, and restarts its
			// animation.
			for (int i = 0; i < bullets.length; i++) {
				if (!bullets[i].active) {
					bullets[i].launch((byte) 0, internalX, internalY,
							(byte) 32, heading);
					bullets[i].sprite.resetAnimation();
					break;
				}
			}
			break;
		}
	}

	/**
	 * Wraps one turn: 350+30 gives 20 and 10-30 gives 340, while a sum of exactly 360 stays 360.
	 */
	public final short addAngle(short current, short toAdd) {
		short result;
		if (current + toAdd > 360)
			result = (short) (current + toAdd - 360);
		else if (current + toAdd < 0)
			result = (short) (360 + (current + toAdd));
		else
			result = (short) (current + toAdd);
		return result;
	}

	// 检测武器与敌人、NPC和陷阱的碰撞
	public final void checkHit() {
		// Re-pins the weapon box before the disabled check, so the sprite is still moved when the
		// owner cannot hit.
		int startX = owner.sprite.x + owner.sprite.getBoxOffsetX();
		int startY = owner.sprite.y + owner.sprite.getBoxOffsetY();
		sprite.flipped = owner.sprite.flipped;
		setDirection(heading);
		sprite.x = startX;
		sprite.y = startY;
		if (owner.disabled) {
			return;
		}

		Monster[] enemies = AppDisplay.monsters;
		Npc[] friendlyUnits = AppDisplay.gameMap.npcs;
		if (owner.isHero) {
			for (int i = 0; i < enemies.length; i++) {
				// Each live monster other than the hero is tested against the weapon box, so one
				// swing can hit several enemies.
				if (i != MathUtil.heroIndex && enemies[i].alive) {
					if (MathUtil.intersects(sprite.x
							+ sprite.getBoxOffsetX(), sprite.y
							+ sprite.getBoxOffsetY(), sprite.getBoxWidth(),
							sprite.getBoxHeight(), enemies[i].getHitRect().x,
							enemies[i].getHitRect().y, enemies[i].getHitRect().width,
							enemies[i].getHitRect().height)) {
						// The struck enemy is turned to face the opposite way from the owner.
						if (owner.sprite.flipped) {
							enemies[i].sprite.flipped = false;
						} else {
							enemies[i].sprite.flipped = true;
						}
						// The damage passed is the owner's attack; the weapon's damage field is
						// not read here.
						enemies[i].takeHit(-1, owner.attack);
						enemies[i].flags.hurt = true;
						MathUtil.log("===========hit the enemy");
					}
				}
			}
			if(friendlyUnits!=null){
				for(int i=0;i<friendlyUnits.length;i++){
					if(friendlyUnits[i]!=null&&friendlyUnits[i].alive){
						if(MathUtil.intersects(sprite.x+sprite.getBoxOffsetX(), sprite.y+sprite.getBoxOffsetY(), 
								sprite.getBoxWidth(),sprite.getBoxHeight(), friendlyUnits[i].getHitRect().x, friendlyUnits[i].getHitRect().y, 
								friendlyUnits[i].getHitRect().width, friendlyUnits[i].getHitRect().height)){
							friendlyUnits[i].onHit();
							MathUtil.log("===========hit the npc");
						}
					}
				}
			}

			// Only active traps of type 1 respond to the hero's weapon.
			Projectile[] traps = AppDisplay.gameMap.getTraps();
			if (traps != null) {
				for(int i =0;i<traps.length;i++){
					if(traps[i]!=null&&traps[i].active&&traps[i].type==1&&
							MathUtil.intersects(sprite.x+sprite.getBoxOffsetX(), sprite.y+sprite.getBoxOffsetY(), 
									sprite.getBoxWidth(), sprite.getBoxHeight(), 
									traps[i].sprite.x+traps[i].sprite.getHitOffsetX(), 
									traps[i].sprite.y+traps[i].sprite.getHitOffsetY(), 
									traps[i].sprite.getHitWidth(), traps[i].sprite.getHitHeight())){
						traps[i].onHit();
					}
				}
			}

		} else {
			// For a non-hero owner the hero's rect is doubled in width and height from its own
			// corner, so it grows right and down. The hit counts only while the hero's
			// invincibleTime is 0.
			if (MathUtil
					.intersects(sprite.x
							+ sprite.getBoxOffsetX(), sprite.y
							+ sprite.getBoxOffsetY(), sprite.getBoxWidth(),
							sprite.getBoxHeight(), enemies[MathUtil.heroIndex].getHitRect().x,
							enemies[MathUtil.heroIndex].getHitRect().y,
							2
									* enemies[MathUtil.heroIndex].getHitRect().width,
							2
									* enemies[MathUtil.heroIndex].getHitRect().height)
					&& enemies[MathUtil.heroIndex].invincibleTime == 0) {
				if (owner.sprite.flipped) {
					enemies[MathUtil.heroIndex].sprite.flipped = false;
				} else {
					enemies[MathUtil.heroIndex].sprite.flipped = true;
				}
				enemies[MathUtil.heroIndex].takeHit(-1, owner.attack);
				// Marks on the attacker that it landed a hit on the hero.
				owner.flags.landedHit = true;
				MathUtil.log("================= hit the hero");
			}
			if (friendlyUnits != null) {
				for(int i=0;i<friendlyUnits.length;i++){
					if(friendlyUnits[i]!=null&&friendlyUnits[i].alive){
						if(MathUtil.intersects(sprite.x+sprite.getBoxOffsetX(), sprite.y+sprite.getBoxOffsetY(), 
								sprite.getBoxWidth(),sprite.getBoxHeight(), friendlyUnits[i].getHitRect().x, friendlyUnits[i].getHitRect().y, 
								friendlyUnits[i].getHitRect().width, friendlyUnits[i].getHitRect().height)){
							friendlyUnits[i].onHit();
							MathUtil.log("===========hit the npc");
						}
					}
				}
			}
		}

	}

	/**
	 * During owner action 7 the weapon animation plays once and holds its last frame; under any
	 * other action it keeps stepping. Only active bullets are updated.
	 */
	public final void update() {
		switch (owner.sprite.action) {
		case 7:
			if (!sprite.isAnimationFinished()) {
				sprite.nextFrame();
			}
			break;
		default:
			sprite.nextFrame();
			break;
		}
		for (int i = 0; i < bullets.length; i++) {
			if (bullets[i].active) {
				bullets[i].update();
			}
		}

	}

	public final void setDirection(short direction) {

		// Action 24 shows animation 7. Actions 9 to 22 store the direction and choose an animation
		// by heading, mirrored across the vertical, so 30 and 330 share 5 and 180 gets 0. A
		// heading that is not a multiple of 30 leaves the animation as it was. Every other action
		// shows 8 and leaves heading unchanged.
		switch (owner.sprite.action) {

		case 24:
			sprite.setAnimation(7);
			break;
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
		case 9:

			heading = direction;
			switch (heading) {
			case 360:
			case 0:
				sprite.setAnimation(6);
				break;
			case 30:
			case 330:
				sprite.setAnimation(5);
				break;
			case 60:
			case 300:
				sprite.setAnimation(4);

				break;
			case 90:
			case 270:
				sprite.setAnimation(3);

				break;
			case 120:
			case 240:
				sprite.setAnimation(2);
				break;
			case 150:
			case 210:
				sprite.setAnimation(1);
				break;
			case 180:
				sprite.setAnimation(0);
				break;
			}
			break;
		default:
			sprite.setAnimation(8);
			break;

		}

	}

	public final void render() {

		Graphics graphics = AppDisplay.graphics;
		GameMap game = AppDisplay.gameMap;
		int clipX = 0;
		int startX = owner.sprite.x + owner.sprite.getBoxOffsetX();
		int startY = owner.sprite.y + owner.sprite.getBoxOffsetY();
		sprite.flipped = owner.sprite.flipped;
		setDirection(heading);
		sprite.x = startX;
		sprite.y = startY;
		sprite.paint(graphics, game.scrollX, game.scrollY);
		renderBullets();
		// Debug outlines the weapon box in red and the hit rect of monsters[1] in blue, both
		// shifted by the map scroll.
		if (MathUtil.debug) {
			graphics.setColor(0xff0000);
			graphics.drawRect(sprite.x + sprite.getBoxOffsetX() - game.scrollX,
					sprite.y + sprite.getBoxOffsetY() - game.scrollY,
					sprite.getBoxWidth(), sprite.getBoxHeight());
			Monster monster = AppDisplay.monsters[1];
			graphics.setColor(0xff);
			graphics.drawRect(
					monster.getHitRect().x - game.scrollX,
					monster.getHitRect().y - game.scrollY,
					monster.getHitRect().width, monster.getHitRect().height);

		}
	}

	public final void renderBullets() {
		Graphics graphics = AppDisplay.graphics;
		GameMap game = AppDisplay.gameMap;
		RenderUtils.resetClip();
		// Paints back to front. An idle bullet that is still exploding plays its explosion once,
		// then clears the flag and rewinds it for reuse.
		for (int i = bullets.length - 1; i >= 0; i--) {
			if (bullets[i].active) {
				bullets[i].paint(graphics, game.scrollX, game.scrollY);
			} else {
				if (bullets[i].exploding) {
					bullets[i].explosion.setAnimation(0);
					bullets[i].explosion.paint(graphics, game.scrollX,
							game.scrollY);
					if (bullets[i].explosion.isAnimationFinished()) {
						bullets[i].exploding = false;
						bullets[i].explosion.resetAnimation();
					} else {
						bullets[i].explosion.nextFrame();
					}
				}
			}
		}
	}

	// 自动瞄准
	public final void aimAtTarget() {
		// Default aim is straight ahead: 90 when not flipped, 270 when flipped. It stays that way
		// if no target is found.
		if (!sprite.flipped) {
			heading = 90;
			angle = 90;
		} else {
			heading = 270;
			angle = 270;
		}

		// Only targets with a squared distance below 99999 can win in the hero branch.
		int distance = 99999;
		int index = -1;
		int type = 0;
		boolean friendly = false;
		Projectile[] spikes = null;
		if (owner.isHero) {
			Monster[] monsters = AppDisplay.monsters;
			Npc[] npcs = AppDisplay.gameMap.npcs;
			for (int i = 0; i < monsters.length; i++) {
				if (!monsters[i].isHero && !monsters[i].untargetable
						&& monsters[i].alive) {
					int dist = distanceSquared(monsters[i].sprite.x,
							owner.sprite.x, monsters[i].sprite.y,
							owner.sprite.y);
					if (distance > dist) {
						distance = dist;
						index = i;
						type = 1;
					}
				}
			}
			// NPCs and type 1 traps are searched only when no monster was found. A closer trap
			// sets friendly, so it is aimed at instead of any NPC.
			if (type == 0) {
				if (npcs != null) {
					for (int i = 0; i < npcs.length; i++) {
						if (npcs[i] != null&&npcs[i].alive) {
							int dist = distanceSquared(npcs[i].sprite.x,
									owner.sprite.x, npcs[i].sprite.y,
									owner.sprite.y);
							if (distance > dist) {
								distance = dist;
								index = i;
								type = 0;
							}
						}
					}
				}
				if ((spikes = AppDisplay.gameMap.getTraps())!=null) {
					for (int i = 0; i < spikes.length; i++) {
						if (spikes[i] != null&& spikes[i].type == 1&&spikes[i].active) {
							int dist = distanceSquared(spikes[i].sprite.x,
									owner.sprite.x, spikes[i].sprite.y, owner.sprite.y);
							if (distance > dist) {
								distance = dist;
								index = i;
								friendly = true;
							}
						}
					}
				}
			}
			// Aims from the owner's middle to the target's middle, which is its y minus half its
			// height. Traps are aimed at their raw sprite y.
			if (index != -1) {
				if (!friendly) {
					if (type != 0) {
						aimAt(monsters[index].sprite.x,
								monsters[index].sprite.y
										- monsters[index].height
										/ 2,
								owner.sprite.x, owner.sprite.y
										- owner.height / 2);
					}

					else {
						aimAt(npcs[index].sprite.x, npcs[index].sprite.y-npcs[index].height/2, owner.sprite.x,
								owner.sprite.y - owner.height / 2);
					}
				}else {
					aimAt(spikes[index].sprite.x, spikes[index].sprite.y, owner.sprite.x,
							owner.sprite.y - owner.height / 2);
				}

			}

		} else {
			Monster hero = null;
			// A live hero is the first candidate at whatever distance it is. A targetable NPC
			// replaces it only if it is strictly closer.
			if ((hero = AppDisplay.hero).alive) {
				distance = distanceSquared(hero.sprite.x, owner.sprite.x,
						hero.sprite.y, owner.sprite.y);
				type = 1;
				index = MathUtil.heroIndex;
			}
			Npc[] npcs = null;
			if ((npcs = AppDisplay.gameMap.npcs) != null) {
				for (int i = 0; i < npcs.length; i++) {
					if (npcs[i] != null&&npcs[i].alive&&!npcs[i].untargetable) {
						int dist = distanceSquared(npcs[i].sprite.x,
								owner.sprite.x, npcs[i].sprite.y, owner.sprite.y);
						if (distance > dist) {
							distance = dist;
							index = i;
							type = 0;
						}
					}
				}
			}if (index != -1) {
				if (type != 0) {
					aimAt(hero.sprite.x, hero.sprite.y - hero.height / 2,
							owner.sprite.x, owner.sprite.y - owner.height / 2);
				}

				else {
					aimAt(npcs[index].sprite.x, npcs[index].sprite.y - npcs[index].height/2, owner.sprite.x,
							owner.sprite.y - owner.height / 2);
				}
			}

		}
	}

	/**
	 * Arguments come as both x values, then both y values; (3,0,4,0) gives 25.
	 */
	public final int distanceSquared(int h1, int h2, int g1, int g2) {
		int result;
		result = ((h1 - h2) * (h1 - h2) + (g1 - g2) * (g1 - g2));
		return result;
	}

	public final void aimAt(int h1, int g1, int h2, int g2) {

		int department = h1 - h2;
		// A target within 15 pixels vertically gets a flat aim: 90 to the right (dx >= 0), 270 to
		// the left.
		if (Math.abs(g1 - g2) < 15) {
			if (department >= 0) {
				angle = 90;
			} else {
				angle = 270;

			}
		} else {
			// The quadrant comes from the signs of dx and dy. Positive dy with dx >= 0 searches
			// 0..90 and negative dy with dx >= 0 searches 90..180, so 0 points toward larger y.
			// Each range is widened by 20 degrees at both ends.
			short startAngle = 0;
			short endAngle = 360;
			if (department >= 0 && g1 - g2 > 0) {
				startAngle = 0;
				endAngle = 90;
			} else if (department >= 0 && g1 - g2 < 0) {
				startAngle = 90;
				endAngle = 180;
			} else if (department < 0 && g1 - g2 < 0) {
				startAngle = 180;
				endAngle = 270;
			} else if (department < 0 && g1 - g2 > 0) {
				startAngle = 270;
				endAngle = 360;
			}
			startAngle -= 20;
			endAngle += 20;
			// dx/dy is scaled by 10000 for integer comparison with MathUtil.tan. A zero dy cannot
			// reach here because of the 15-pixel check above.
			int tan = 10000 * department / (g1 - g2);
			// shit holds the smallest tangent difference found so far.
			long shit = 1999999999;
			long pass = 0;
			// 取正切值最接近的角度
			for (short i = startAngle; i < endAngle; i += 10) {
				// 90 and 270 are skipped because the tangent is undefined there.
				if (i == 90 || i == 270) {
					continue;
				}
				pass = Math.abs(MathUtil.tan(i) - tan);
				if (pass < shit) {
					shit = pass;
					angle = i;
				}
			}
		}
		// Rounds to the nearest multiple of 30: angle 50 gives 30 plus 30, so 60, while angle 40
		// gives 30. A negative angle such as -20 gives 0.
		heading = (short) ((short) (angle / 30) * 30);
		if (angle % 30 > 15) {
			heading = (short) (heading + ((angle > 0) ? 30 : -30));
		}
	}

	/**
	 * sharedImage is static, so releasing any weapon clears it for all of them.
	 */
	public final void release() {
		bullets = null;
		sprite = null;
		sharedImage = null;
	}

}
