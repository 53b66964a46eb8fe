/*
 * Moves a fired projectile in a straight line from its launch point and resolves what it hits.
 * setTemplate must run before launch because it builds the sprites from the weapon type, and
 * launch resets the path. update then advances the projectile in one or more sub-steps. Each
 * sub-step recomputes the position from elapsed and tests monsters or the player, then NPCs and
 * traps. It ends the flight at the screen edge or on blocking tiles. active ends the flight,
 * collided records that it stopped against a tile or trap, and shadow marks where it stopped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/*
投掷物飞行和碰撞
 */
public final class MovingSprite {

    public boolean collided = false;
    public Sprite shadow;
    public SpriteSheet animation = null;
    public Sprite sprite = null;
    /**
     * Supplies weaponType, fireInterval (speed), damage (used as the sub-step count), range
     * (passed to takeHit) and owner.
     */
    public Weapon template;
    public boolean active;
    public int startX;
    public int startY;
    /**
     * Distance along the path; the position is recomputed from it on every step rather than
     * accumulated.
     */
    public short elapsed; // 经过时间
    /**
     * Hit box size; the box is centred on the path point.
     */
    public byte width = 4;
    public byte height = 4;
    /**
     * Direction in degrees; paint maps multiples of 30 to frames and flips those past 180.
     */
    public short angle = 0;

    public MovingSprite() {
	active = false;
    }

    public final void setTemplate(String name, Weapon weapon) {
	template = weapon;
	if (animation != null) {
	    animation = null;
	}
	// Every call also replaces the static Weapon.sharedImage, so the most recent template decides
	// what that shared field holds.
	animation = AppDisplay.projectileSheets[template.weaponType];
	if (sprite != null) {
	    sprite = null;
	}
	sprite = new Sprite(animation);
	if (Weapon.sharedImage != null) {
	    Weapon.sharedImage = null;
	}
	Weapon.sharedImage = AppDisplay.shadowSheets[template.weaponType];
	shadow = null;
	shadow = new Sprite(Weapon.sharedImage);
    }

    public final void launch(byte type, int x, int y, byte mode, short angle) {
	// Restarts the path at (x, y) and puts the shadow at the launch point.
	elapsed = 0;
	active = true;
	startX = x;
	startY = y;
	this.angle = angle;
	shadow.x = startX;
	shadow.y = startY;
    }

    public final void update() {
	// Types 0, 2 and 3 take template.damage sub-steps per update (type 3 stops early once its
	// flight ends), and type 1 takes one. Example:
	// fireInterval 12 with damage 3 gives three steps of 4, so elapsed grows by 12 per update.
	if ((template.weaponType == 0) || (template.weaponType == 2)) {
	    for (int i = 0; i < template.damage; i++) {
		moveAndCollide();
	    }
	} else if (template.weaponType == 1) {
	    moveAndCollide();
	} else if (template.weaponType == 3) {
	    for (int i = 0; i < template.damage && active; i++) {
		moveAndCollideAtAngle(angle);
	    }
	}
    }

    // 按当前角度移动并检测碰撞
    public final void moveAndCollide() {
	GameMap map = AppDisplay.gameMap;
	Monster[] monsters = AppDisplay.monsters;
	Monster player = AppDisplay.player;
	short tempMapX = map.scrollX;// 地图X方向上的移动大小
	short tempMapY = map.scrollY;// 地图Y方向上的移动大小
	// Each sub-step adds fireInterval / damage, so one update's steps add up to about
	// fireInterval, minus what integer division drops (10 / 3 steps total 9).
	this.elapsed = ((short) (this.elapsed + (this.template.fireInterval / this.template.damage)));
	// Start plus elapsed times the trig value divided by 10000, minus half the box. Example:
	// startX 100, elapsed 50 and cos 5000 give 100 + 25 - 2 = 123.
	int i = this.startX + this.elapsed * Common.cos(angle) / 10000 - this.width / 2;// 计算 x 坐标
	int j = this.startY + this.elapsed * Common.sin(angle) / 10000 - this.height / 2;// 计算 y 坐标
	int direction = i;
	int direction2 = j;
	this.sprite.x = direction;
	this.sprite.y = direction2;
	if (this.active) {// 活动
	    if (this.template.owner.isPlayer) { // 玩家发出，检测怪物
		// Player shots test every live monster, skipping status 1 and the slot at
		// Common.playerIndex. The loop does not stop on a hit, so monsters that overlap in one
		// step are all hit.
		for (int index = 0; index < AppDisplay.monsters.length; index++) {
		    if ((AppDisplay.monsters[index].dead)
			    || (AppDisplay.monsters[index].status == 1)
			    || (index == Common.playerIndex)) {
			continue;
		    }
		    // 碰撞检测
		    if (!Common.intersects(direction, direction2, this.width, this.height,
			    monsters[index].sprite.x + monsters[index].sprite.getBoxX(), monsters[index].sprite.y + monsters[index].sprite.getBoxY(), monsters[index].sprite.getBoxWidth(), monsters[index].sprite.getBoxHeight() + 10)) {
			// Target boxes are 10 pixels taller here than in moveAndCollideAtAngle.
			continue;
		    }
		    monsters[index].takeHit(this.template.weaponType, this.template.range);
		    this.active = false;
		}
	    } else { // 检测玩家
		if (Common.intersects(direction, direction2, this.width, this.height,
			player.sprite.x + player.sprite.getBoxX(), player.sprite.y + player.sprite.getBoxY(), player.sprite.getBoxWidth(), player.sprite.getBoxHeight() + 10)) {
		    // The player is hit only in status 0; otherwise the shot passes through and stays
		    // active.
		    if (player.status == 0) {
			player.takeHit(this.template.weaponType,
				this.template.range);
			this.active = false;
		    }
		}
	    }

	    Npc[] npcs;
	    // NPCs are tested for both owners; a hit ends the flight but does not set collided.
	    if ((npcs = AppDisplay.gameMap.enemies) != null) {
		for (int npcIndex = 0; npcIndex < npcs.length; npcIndex++) {
		    if ((npcs[npcIndex] == null) || (npcs[npcIndex].finished)) {
			continue;
		    }
		    if (Common.intersects(direction, direction2, this.width, this.height,
			    npcs[npcIndex].sprite.x + npcs[npcIndex].sprite.getBoxX(), npcs[npcIndex].sprite.y + npcs[npcIndex].sprite.getBoxY(), npcs[npcIndex].sprite.getBoxWidth(), npcs[npcIndex].sprite.getBoxHeight())) {
			npcs[npcIndex].hit();
			this.active = false;
		    }
		}
	    }
	    // Only player shots destroy traps, and only traps in state 1; the shadow jumps to the trap
	    // to mark the impact.
	    if (this.template.owner.isPlayer) {
		Projectile[] traps = AppDisplay.gameMap.getTraps();
		for (int trapIndex = 0; trapIndex < traps.length; trapIndex++) {
		    if ((traps[trapIndex] == null)
			    || (traps[trapIndex].state != 1)) {
			continue;
		    }
		    if (Common.intersects(direction, direction2, this.width, this.height,
			    traps[trapIndex].sprite.x + traps[trapIndex].sprite.getBoxX(), traps[trapIndex].sprite.y + traps[trapIndex].sprite.getBoxY(), traps[trapIndex].sprite.getBoxWidth(), traps[trapIndex].sprite.getBoxHeight())) {
			traps[trapIndex].destroy();
			this.shadow.x = traps[trapIndex].sprite.x;
			this.shadow.y = this.sprite.y;
			this.active = false;
			this.collided = true;
		    }
		}
	    }
	}
	if (this.active) {
	    int screenX = direction - tempMapX;
	    int screenY = direction2 - tempMapY;
	    // Leaving the 240 by 320 view, measured against the map scroll, ends the flight without
	    // setting collided.
	    if ((screenX < 0) || (screenX > 240) || (screenY < 0) || (screenY > 320)) {
		this.active = false;
	    }
	}
	if (this.active) {
	    // Tile 0 is open. Tile 64 lets shots at 90 or 270 degrees continue but still sets
	    // collided, and every other value stops the shot.
	    short tile = map.getTileAttribute(direction, direction2);
	    switch (tile) {
		case 0:
		    break;
		case 1:
		case 2:
		case 4:
		case 8:
		    this.active = false;
		    if (this.template.owner.sprite.flipped) {
			// The shadow's x snaps to the left edge of the cell that was hit: x 53 with cellWidth
			// 16 gives 48.
			this.shadow.x = (direction / map.cellWidth
				* map.cellWidth);
		    } else {
			this.shadow.x = (direction / map.cellWidth
				* map.cellWidth);
		    }
		    this.collided = true;
		    break;
		case 64:
		    if ((this.angle != 90) && (this.angle != 270)) {
			this.active = false;
		    }
		    if (this.template.owner.sprite.flipped) {
			this.shadow.x = (direction / map.cellWidth
				* map.cellWidth);
		    } else {
			this.shadow.x = (direction / map.cellWidth
				* map.cellWidth);
		    }
		    this.collided = true;
		    break;
		default:
		    this.active = false;
		    if (this.template.owner.sprite.flipped) {
			this.shadow.x = (direction / map.cellWidth
				* map.cellWidth);
		    } else {
			this.shadow.x = (direction / map.cellWidth
				* map.cellWidth);
		    }
		    this.collided = true;
		    break;
	    }
	    // On any stop the shadow takes the projectile's y, so it marks the impact point.
	    if (!this.active) {
		this.shadow.y = this.sprite.y;
	    }
	}
	// Type 1 lasts only as long as its animation: reaching the last frame ends it even without a
	// hit.
	switch (this.template.weaponType) {
	    case 1:
		if (!this.sprite.isLastFrame()) {
		    this.sprite.nextFrame();
		} else {
		    this.active = false;
		}
		break;
	}
    }

    // 直行的移动
    public final void moveAndCollideAtAngle(int moveAngle) {
	GameMap map = AppDisplay.gameMap;
	Monster[] monsters = AppDisplay.monsters;
	Monster warrior = AppDisplay.player;
	short mapX = map.scrollX;// 地图X方向上的移动大小
	short mapY = map.scrollY;// 地图Y方向上的移动大小
	// Same stepping as moveAndCollide but along moveAngle; the tile 64 test below still reads
	// this.angle.
	this.elapsed = ((short) (this.elapsed + (this.template.fireInterval / this.template.damage)));
	int i = this.startX + this.elapsed * Common.cos(moveAngle) / 10000 - this.width / 2;// 计算 x 坐标
	int k = this.startY + this.elapsed * Common.sin(moveAngle) / 10000 - this.height / 2;// 计算 y 坐标
	int x = i;
	int y = k;
	this.sprite.x = x;
	this.sprite.y = y;
	if (this.active) {
	    if (this.template.owner.isPlayer) {
		for (int index = 0; index < AppDisplay.monsters.length; index++) {
		    if ((AppDisplay.monsters[index].dead)
			    || (AppDisplay.monsters[index].status == 1)
			    || (index == Common.playerIndex)) {
			continue;
		    }
		    // Target boxes here have no extra 10 pixels of height.
		    if (!Common.intersects(x, y, this.width, this.height,
			    monsters[index].sprite.x + monsters[index].sprite.getBoxX(), monsters[index].sprite.y + monsters[index].sprite.getBoxY(), monsters[index].sprite.getBoxWidth(), monsters[index].sprite.getBoxHeight())) {
			continue;
		    }
		    monsters[index].takeHit(this.template.weaponType, this.template.range);
		    this.active = false;
		}
	    } else {
		if (Common.intersects(x, y, this.width, this.height, warrior.sprite.x + warrior.sprite.getBoxX(), warrior.sprite.y + warrior.sprite.getBoxY(), warrior.sprite.getBoxWidth(), warrior.sprite.getBoxHeight())) {
		    if (warrior.status == 0) {
			warrior.takeHit(this.template.weaponType, this.template.range);
			this.active = false;
		    }
		}
	    }
	}
	// 以下 NPC 和陷阱检测不受 active 状态限制
	Npc[] npcs = AppDisplay.gameMap.enemies;
	if (npcs != null) {
	    for (int npcIndex = 0; npcIndex < npcs.length; npcIndex++) {
		if ((npcs[npcIndex] == null) || (npcs[npcIndex].finished)) {
		    continue;
		}
		if (Common.intersects(x, y, this.width, this.height,
			npcs[npcIndex].sprite.x + npcs[npcIndex].sprite.getBoxX(), npcs[npcIndex].sprite.y + npcs[npcIndex].sprite.getBoxY(), npcs[npcIndex].sprite.getBoxWidth(), npcs[npcIndex].sprite.getBoxHeight())) {
		    npcs[npcIndex].hit();
		    this.active = false;
		}
	    }
	}
	if (this.template.owner.isPlayer) {
	    Projectile[] traps = AppDisplay.gameMap.getTraps();
	    for (int trapIndex = 0; trapIndex < traps.length; trapIndex++) {
		if ((traps[trapIndex] == null)
			|| (traps[trapIndex].state != 1)) {
		    continue;
		}
		if (Common.intersects(x, y, this.width, this.height,
			traps[trapIndex].sprite.x + traps[trapIndex].sprite.getBoxX(), traps[trapIndex].sprite.y + traps[trapIndex].sprite.getBoxY(), traps[trapIndex].sprite.getBoxWidth(), traps[trapIndex].sprite.getBoxHeight())) {
		    // A trap hit here ends the flight but leaves collided false.
		    this.shadow.x = traps[trapIndex].sprite.x;
		    this.shadow.y = this.sprite.y;
		    traps[trapIndex].destroy();
		    this.active = false;
		}
	    }
	}
	if (this.active) {
	    int screenX = x - mapX;
	    int screenY = y - mapY;
	    if ((screenX < 0) || (screenX > 240) || (screenY < 0) || (screenY > 320)) {
		this.active = false;
	    }
	}
	if (this.active) {
	    short tile = map.getTileAttribute(x, y);
	    switch (tile) {
		case 0:
		    break;
		case 1:
		case 2:
		case 4:
		case 8:
		    this.active = false;
		    if (this.template.owner.sprite.flipped) {
			this.shadow.x = (x / map.cellWidth
				* map.cellWidth);
		    } else {
			this.shadow.x = (x / map.cellWidth
				* map.cellWidth);
		    }
		    this.collided = true;
		    break;
		case 64:
		    if ((this.angle != 90) && (this.angle != 270)) {
			this.active = false;
		    }
		    if (this.template.owner.sprite.flipped) {
			this.shadow.x = (x / map.cellWidth
				* map.cellWidth);
		    } else {
			this.shadow.x = (x / map.cellWidth
				* map.cellWidth);
		    }
		    this.collided = true;
		    break;
		default:
		    this.active = false;
		    if (this.template.owner.sprite.flipped) {
			this.shadow.x = (x / map.cellWidth
				* map.cellWidth);
		    } else {
			this.shadow.x = (x / map.cellWidth
				* map.cellWidth);
		    }
		    this.collided = true;
		    break;
	    }
	    if (!this.active) {
		this.shadow.y = this.sprite.y;
	    }
	}
	// Frames advance on every sub-step; reaching the last frame does not end the flight in this
	// path.
	this.sprite.nextFrame();
    }

    // 绘制方法
    public final void paint(Graphics g, short offsetX, short offsetY) {
	// Types 1 and 3 always draw frame 0; the other types choose a frame from angle.
	switch (this.template.weaponType) {
	    case 1:
		this.sprite.setFrame(0);
		break;
	    case 3:
		this.sprite.setFrame(0);
		break;
	    case 0:
	    case 2:
	    default:
		// Frames cover 30-degree steps, mirrored, so angle a and 360 - a share a frame: 300 uses
		// frame 4, like 60. An angle not listed keeps the previous frame.
		switch (this.angle) {
		    case 360:
		    case 0:
			this.sprite.setFrame(6);
			break;
		    case 330:
		    case 30:
			this.sprite.setFrame(5);
			break;
		    case 60:
		    case 300:
			this.sprite.setFrame(4);
			break;
		    case 270:
		    case 90:
			this.sprite.setFrame(3);
			break;
		    case 120:
		    case 240:
			this.sprite.setFrame(2);
			break;
		    case 210:
		    case 150:
			this.sprite.setFrame(1);
			break;
		    case 180:
			this.sprite.setFrame(0);
			break;
		}
		// Angles past 180 draw flipped, so 300 shows frame 4 mirrored; 360 is flipped while 0 is
		// not.
		if (this.angle > 180) {
		    this.sprite.flipped = true;
		} else {
		    this.sprite.flipped = false;
		}
		break;
	}
	this.sprite.paint(g, offsetX, offsetY);
    }
}
