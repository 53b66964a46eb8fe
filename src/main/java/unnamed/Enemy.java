/*
 * Simulates, draws and drives one combat unit, either the hero (isPlayer) or an AI-controlled
 * opponent. Each frame, update() branches on mode: mode 0 runs updateLogic, and mode 1 plays a
 * knock-back sequence and then respawns the unit. In updateLogic, input arrives as bits in flags,
 * set by addFlag, pressJump, the behaviour and blockedState, and all of them are cleared once the
 * tick has read them. That tick chains jump timing, updateVertical, walkLeft/walkRight and the
 * animation step. All units share level, hero and HUD state through GameCanvas and GameState
 * statics.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Enemy
{

  /**
   * Width of the body box in getBodyBox and of the box passed to every wall and ceiling probe.
   */
  public byte size = 5;
  public byte height = 5;


  public AnimPlayer body = null ;
  public short tileX;
  public short tileY;
  public byte team;
  /**
   * Horizontal pixels moved per walk step; updateLogic resets it to moveSpeed once boostTimer has
   * run out.
   */
  public short curSpeed = 0;
  public byte slot = 0;
  /**
   * 0 is normal play and 1 is the knock-back and respawn sequence; setMode(2) refills health, and
   * draw treats 1 and 2 alike.
   */
  public byte mode;
  /**
   * Starts at GameState.spawnDelay and drops by one each time the mode-1 sequence lands; at zero
   * or below the unit becomes defeated.
   */
  public byte ammo;
  public boolean defeated = false;
  public short baseSpeed = 6;
  public int landingY = 0;
  /**
   * Grows by curSpeed on each firing tick while falling; simulateJump also resets it to posX and
   * advances it once per simulated step.
   */
  public int travelDistance = -1;
  /**
   * Cached simulateJump results for dir 1 and dir 2; zero means not yet computed, so a true height
   * of zero is recomputed on every call.
   */
  public int jumpHeightUp = 0 ;
  public int jumpHeightDown = 0 ;
  public Weapon ai;
  // Input flags: 1 fire, 2 left, 4 right, 8 jump, 16 drop through, 32 jump held, 64 knocked back
  public int flags = 0;
  /**
   * -1 means no action; attack sets 0 to 3, and updateLogic sets it back to -1 once actionTimer
   * reaches zero.
   */
  public byte actionState ;
  public boolean movementLocked = false ;
  public boolean disabled;
  public boolean frozen = false;
  public short health ;
  public short maxHealth ;
  public short stamina ;
  public short level = 2 ;
  public boolean inRange ;
  public boolean isPlayer = false ;
  public short moveSpeed = 0 ;
  public boolean firing ;
  /**
   * 1 forces the left-walk flag and 0 forces the right-walk flag on every updateLogic tick;
   * landing resets it to -1.
   */
  public byte blockedState = -1 ;
  /**
   * Any value above zero makes isStunned true; draw lowers it by one per mode-0 draw call.
   */
  public byte recoverTimer = 0 ;
  /**
   * Counts down once per updateLogic; while it is above zero curSpeed keeps any value given to it,
   * and at zero it reverts to moveSpeed.
   */
  public int boostTimer = 30 ;
  public static int spawnCount = 0 ;
  public static int totalStops = 0 ;
  /**
   * Added to verticalSpeed while the jump is held during jumpFrames, making the climb faster: -12
   * becomes -15 before the +4 fall step.
   */
  public byte gravity = -3 ;

  /**
   * Negative values move the body up and positive values move it down, one pixel per unit per
   * tick; each airborne tick adds 4.
   */
  public short verticalSpeed = 0;
  public UnitAI behavior;
  /**
   * Set to 2 on landing. Each jump press lowers it: 2→1 launches at -12, and 1→0 gives a second
   * launch at -14 while still airborne.
   */
  private byte jumpTimer;
  /**
   * Ticks of extra upward push left for a held jump; landing resets it to 4.
   */
  private byte jumpFrames = 0 ;
  /**
   * Set when the drop-through flag finds solid ground below; while set, the fall steps through the
   * ground pixel by pixel instead of landing.
   */
  private boolean climbing = false ;
  /**
   * Vertical speed seen at the previous pressJump call, used there to catch the apex where speed
   * turns from negative to non-negative.
   */
  private int lastVerticalSpeed = 0;
  /**
   * Wraps at 98, and updateRunning fires only when the value mod 3 is 1. Because 98 is not a
   * multiple of 3, the wrap gives 97 then 0 then 1, so two shots fall two ticks apart instead of
   * three.
   */
  private byte tickCounter = 0 ;
  /**
   * Subtracted from every hit's damage in attack.
   */
  private short turnRate = 2 ;
  /**
   * While above zero, isActing is true and attack ignores new hits; updateLogic lowers it by one
   * per tick.
   */
  private byte actionTimer = 0 ;
  /**
   * Counts action-2 hits that land within 30 ticks of each other; the fifth one stuns the unit.
   */
  private byte comboCount = 0 ;
  private short idleTicks = 0 ;
  /**
   * Set on both units by checkProximity when they are within 15 px; selectAnimation clears it on
   * the ground and forces sequence 24.
   */
  private boolean engaged;
  private boolean attackActive = false;
  
  /**
   * Draws the body, the weapon when the body is not on sequence 4 and, while disabled, a status
   * icon three cells above. The hudIcons sheet is cut into five equal columns, and anchor 20 is
   * Graphics.TOP|Graphics.LEFT.
   */
  public final void draw() {
    Graphics g = GameCanvas.currentGraphics;
    GameMap level = GameCanvas.scene;
    switch (mode) {
    case 0:
      if(actionState != (byte)-1) {
        body.draw(g, level.viewX, level.viewY);
        if (body.sequence != 4) {
          ai.render();
        }
      }
      else {
        body.draw(g, level.viewX, level.viewY);
        if (body.sequence != 4) {
          ai.render();
        }
      }
      int hbY = body.posY - 3 * level.cellH;
      if (disabled) {
        if (GameState.paused) {
          if (GameCanvas.getLastHeld() == 0) {
            // In paused mode with the last held value nonzero, the icon columns are swapped:
            // column 3 goes to the AI and column 2 to the player.
            Effects.drawRegion(g, Resources.hudIcons, (isPlayer ? 3 : 2) * Resources.hudIcons.getWidth() / 5, 0, Resources.hudIcons.getWidth() / 5, Resources.hudIcons.getHeight(), 0, body.posX - level.viewX - 5, hbY - level.viewY, 20);
          } else {
            Effects.drawRegion(g, Resources.hudIcons, (isPlayer ? 2 : 3) * Resources.hudIcons.getWidth() / 5, 0, Resources.hudIcons.getWidth() / 5, Resources.hudIcons.getHeight(), 0, body.posX - level.viewX - 5, hbY - level.viewY, 20);
          }
        } else {
          Effects.drawRegion(g, Resources.hudIcons, (isPlayer ? 3 : 2) * Resources.hudIcons.getWidth() / 5, 0, Resources.hudIcons.getWidth() / 5, Resources.hudIcons.getHeight(), 0, body.posX - level.viewX - 5, hbY - level.viewY, 20);
        }
      }     
      // The stun countdown is driven from drawing, so it only runs while mode 0 is being drawn.
      if (recoverTimer <= 0) {
        break;
      }
      recoverTimer--;
      return;
    case 1:
    case 2:
      // In modes 1 and 2 the body is drawn only while attackActive is false; otherwise mode 2 just
      // resets the clip.
      if (attackActive) {
        if (mode == 2) {
          Effects.resetClip();
        }
      } else {
        body.draw(g, level.viewX, level.viewY);
        return;
      }
    }
  }

  /**
   * Draws this unit's panel: health bar, stamina strip, two icons with counters and a portrait.
   * The active unit goes at (4,4). Each inactive unit takes the next corner picked by
   * GameState.mode, which this method increments: 0 gives (127,4), 1 gives (4,151), 2 gives
   * (127,151), and any other value gives (0,0).
   */
  public final void drawHud() {
    Graphics g = GameCanvas.currentGraphics;
    BitmapFont blue = GameCanvas.blueFont;
    int y;
    int x;
    Effects.resetClip();
    boolean active = isPlayer;
    // While paused, "active" means this unit's team matches phase (last held value 0) or stepSize
    // (last held value 1), not whether it is the player.
    if(GameState.paused) {
      if((GameCanvas.getLastHeld() == 0 && team == GameState.phase) || (GameCanvas.getLastHeld() == 1 && team == GameState.stepSize)) active = true;
      else active = false;
    }

    if (active) {
      y = x = 4;
    } else {
      x = y = 0;
      switch (GameState.mode) {
      case 0:
        x = 127;
        y = 4;
        break;
      case 1:
        x = 4;
        y = 151;
        break;
      case 2:
        x = 127;
        y = 151;
        break;
      }
      GameState.mode++;
    }
    if (Resources.hudImages[0] != null) {
      g.drawImage(Resources.hudImages[0], x, y, 20);
    }

    // The four coloured lines form a bar boardHeight*health/maxHealth pixels long, with integer
    // division: boardHeight 40, health 30 and maxHealth 60 give 20 px. maxHealth must be nonzero.
    Effects.drawLine(x + GameState.cellSize, y + 0 + GameState.ammo, x + GameState.cellSize + GameState.boardHeight * health / maxHealth, y + 0 + GameState.ammo, 0x205de1);
    Effects.drawLine(x + GameState.cellSize, y + 1 + GameState.ammo, x + GameState.cellSize + GameState.boardHeight * health / maxHealth, y + 1 + GameState.ammo, 0x61b2ff);
    Effects.drawLine(x + GameState.cellSize, y + 2 + GameState.ammo, x + GameState.cellSize + GameState.boardHeight * health / maxHealth, y + 2 + GameState.ammo, 0x0c41b5);
    Effects.drawLine(x + GameState.cellSize, y + 3 + GameState.ammo, x + GameState.cellSize + GameState.boardHeight * health / maxHealth, y + 3 + GameState.ammo, 0x205de1);

    int barW = Resources.hudImages[1].getWidth();
    // Seven strip tiles are drawn and the clip shows stamina/120 of them: barW 6 and stamina 60
    // give a clip width of 6*7*60/120 = 21 px, half the strip.
    g.setClip(x + GameState.boardWidth, y + GameState.tileSize, (barW * 7 * stamina) / 120, 500);
    for (int c = 0; c < 7; c++) {
      g.drawImage(Resources.hudImages[1], x + 3 + GameState.boardWidth + c * barW, y + GameState.tileSize, 20);
    }
    

    Effects.resetClip();    
    Effects.drawRegion(g, Resources.hudIcons, (2 + (active ? 1 : 0)) * Resources.hudIcons.getWidth() / 5, 0, Resources.hudIcons.getWidth() / 5, Resources.hudIcons.getHeight(), 0, x, 1 + 15 + y, 20);
    
    
    // The inactive panel shows GameCanvas.escaped and the active one shows GameCanvas.treasures.
    if (!active) {
      blue.drawString(g, new StringBuffer().append("").append(GameCanvas.escaped).toString(), x + GameState.margin, y + GameState.bounceLimit + 1 + 15, 10, blue.lineHeight, 20);
    } else {
      blue.drawString(g, new StringBuffer().append("").append(GameCanvas.treasures).toString(), x + GameState.margin, y + GameState.bounceLimit + 1 + 15, 10, blue.lineHeight, 20);
    }
		Effects.drawRegion(g, Resources.hudIcons, ((active) ? 0 : 1) * Resources.hudIcons.getWidth() / 5, 0, Resources.hudIcons.getWidth() / 5, Resources.hudIcons.getHeight(), 0, x + (3 * Resources.hudIcons.getWidth() / 7), 1 + 15 + y, 20);
   
    // slot is 1-based, so slot 1 uses portraits[0].
    g.drawImage(Resources.portraits[slot - 1], x + 3, y + 2, 20);
    if (!active) {
      blue.drawString(g, new StringBuffer().append("").append(ammo).toString(), x + (3 * Resources.hudIcons.getWidth() / 7) + GameState.margin, y + GameState.bounceLimit + 1 + 15, 10, blue.lineHeight, 20);
    } else {
      blue.drawString(g, new StringBuffer().append("").append(ammo).toString(), x + (3 * Resources.hudIcons.getWidth() / 7) + GameState.margin, y + GameState.bounceLimit + 1 + 15, 10, blue.lineHeight, 20);
    }

  }

  /**
   * Called from updateLogic while the fire flag is set and the unit can fire. It updates the aim
   * sequence, then acts only when tickCounter mod 3 is 1. On that tick it either fires or, if
   * stamina is empty or sequence 24 is playing, checks hits. Each shot with a non-zero weapon type
   * drains ai.damage stamina, clamped at zero. No shot drains stamina while frozen or in game mode
   * 2.
   */
  public final void updateRunning() {
    selectAnimation();
	tickCounter++;
	tickCounter %= 98;

    if (tickCounter % 3 != 1) return;
    
    if (stamina <= 0 || body.sequence == 24) {
      firing = false;
      ai.checkHits();
    } else {
      firing = true;
      ai.fire();
      if (ai.type != 0 && !frozen && GameCanvas.gameMode != 2) {
        stamina -= ai.damage;
        if (stamina < 0) {
          stamina = 0;
        }
      }
    }
    boolean playSound = false ;
    if (verticalSpeed > 0) {
      travelDistance += curSpeed;
    }
  }

  private final boolean isDisabled() {
    if (disabled) {
      return true;
    }
    return false;
  }

  /**
   * The fire-held path for a unit that is out of stamina, disabled or engaged. A non-player unit
   * first turns to face the hero: it is unmirrored when the hero is to the right.
   */
  private final void updateIdle() {
    selectAnimation();
    
	if(!isPlayer){ 
		if(GameCanvas.hero.body.posX > body.posX){
		  body.mirrored = false;
		}else{
		  body.mirrored = true;
		}
	}
    if (stamina <= 0 || isDisabled() || body.sequence == 24) {
      firing = false;
      ai.checkHits();
    }
    boolean playSound = false ;
    if (verticalSpeed > 0) {
      travelDistance += curSpeed;
    }
  }

  /**
   * Starts the knock-back arc: sequence 4 with an upward speed of 8, and one vertical step applied
   * at once. Used by setMode(1) and by the knock-back flag 64.
   */
  public final void jump() {
    body.setSequence(4);

    this.verticalSpeed = -8;
    updateVertical();
    
  }
  /**
   * Facing follows the aim: a targetAngle below 180 is unmirrored and one above 180 is mirrored.
   * isOnGround is called here and can move the body onto a slope surface as a side effect.
   */
  public final void selectAnimation() {
    if (body.mirrored && ai.targetAngle < 180) {
      body.mirrored = false;
    } else if (!body.mirrored && ai.targetAngle > 180) {
      body.mirrored = true;
    }

    // A unit that cannot fire (no stamina, disabled, weapon level 0, or engaged) shows sequence 24
    // on the ground and keeps its current sequence in the air.
    if (isOnGround()) {
      if (stamina <= 0 || isDisabled() || ai.getLevel() == 0 || engaged) {
        engaged = false;
        body.setSequence(24);
        return;
      }
    } else if (stamina <= 0 || isDisabled() || ai.getLevel() == 0 || engaged) {
      return;
    }
    // Aim angles come in 30-degree steps and map symmetrically around 180: ground poses run from
    // sequence 15 at 0/360 down to 9 at 180, for example 30 or 330 gives 14. Air poses run from 22
    // down to 16. Any other angle leaves the sequence unchanged.
    if (isOnGround()) {
      switch (ai.angle) {
      case 0:
      case 360:
        body.setSequence(15);
        return;
      case 30:
      case 330:
        body.setSequence(14);
        return;
      case 60:
      case 300:
        body.setSequence(13);
        return;
      case 90:
      case 270:
        body.setSequence(12);
        return;
      case 120:
      case 240:
        body.setSequence(11);
        return;
      case 150:
      case 210:
        body.setSequence(10);
        return;
      case 180:
        body.setSequence(9);
        return;
      default:
        System.out.println("============================================");
        return;
      }
    }
    switch (ai.angle) {
    case 0:
    case 360:
      body.setSequence(22);
      return;
    case 30:
    case 330:
      body.setSequence(21);
      return;
    case 60:
    case 300:
      body.setSequence(20);
      return;
    case 90:
    case 270:
      body.setSequence(19);
      return;
    case 120:
    case 240:
      body.setSequence(18);
      return;
    case 150:
    case 210:
      body.setSequence(17);
      return;
    case 180:
      body.setSequence(16);
      return;
    default:
      System.out.println("============================================");
      return;
    }
  }

  /**
   * Applies a hit. Damage is power + ai.speed - turnRate, for example 10 + 3 - 2 = 11, except
   * action -1, which uses baseSpeed - turnRate instead (6 - 2 = 4). The hit is ignored while an
   * action timer runs, in action state 2 or while frozen. It is also ignored while stunned, unless
   * the id is -1.
   */
  public final void attack(int actionId, short power) {
    if (actionTimer > 0 || (isStunned() && actionId != -1)) return;
    if (actionState == 2) return;
    if (frozen) return;
    int damageTaken = power + ai.speed - turnRate;
    switch (actionId) {
    // Action -1 puts the unit in state 1 for four ticks and, if it was stunned, shortens the stun
    // to 5.
    case -1:
      if (isStunned()) {
        recoverTimer = 5;
      }
      actionTimer = 4;
      actionState = 1;
      damageTaken = baseSpeed - turnRate;
      break;
    case 0:
    case 3:
      actionState = 0;
      actionTimer = 1;
      break;
    // State 2 lasts 25 ticks; during it updateLogic lets the player steer with keys while walking
    // automatically.
    case 1:
      actionState = 2;
      actionTimer = 25;
      break;
    case 2:
      if (actionState == 3) {
        break;
      } else {
        // Each action-2 hit restarts the 30-tick combo window. Calls one to four give state 0, and
        // the fifth gives state 3 with a 60-tick stun and resets the count.
        comboCount++;
        idleTicks = 0;
        if (comboCount > 4) {
          actionState = 3;
          actionTimer = 3;
          recoverTimer = 60;
          comboCount = 0;
          break;
        } else {
          actionState = 0;
          actionTimer = 1;
          break;
        }
      }
    }
    switch (actionState) {
    case 1:
      // State 1 wipes pending input and leaves only the knock-back bit, so the next updateLogic
      // calls jump().
      addFlag(0);
      addFlag(64);
      break;
    }
    
    
    // Only a negative result counts as death, so health exactly 0 survives. Death refills health,
    // counts a death or coin and shows a message, unless the unit is already in mode 1, and then
    // starts mode 1.
    health -= damageTaken;
    if (health < 0) {
      health = maxHealth;
      if (mode != 1) {
        if (isPlayer) {
          GameCanvas.deaths++;
          GameCanvas.showMessage("YOU'RE DEAD!", -1, (byte) 1);
        } else {
          GameCanvas.coins++;
          GameCanvas.showMessage("YOU\'VE KILLED AN ENEMY!", -1, (byte) 1);
        }

      }
      setMode((byte) 1);
    }
  }

  /**
   * A size×height box centred on posX with its bottom edge at posY: posX 50 gives x = 50 - 5/2 =
   * 48.
   */
  public final ViewRect getBodyBox() {
    ViewRect r = new ViewRect();
    r.width = this.size;
    r.height = this.height;
    
    r.x = this.body.posX - r.width/2;
    r.y = (this.body.posY - r.height);
    
    return r;
  }

  /**
   * Box of the current animation frame, offset from the body position by the frame's own origin.
   */
  public final ViewRect getHitBox() {
    ViewRect r = new ViewRect();
    r.x = this.body.posX + this.body.getFrameX();
    r.y = this.body.posY + this.body.getFrameY();
    r.width = this.body.getFrameWidth();
    r.height = getBodyHeight();
    return r;
  }

  public final int getBodyHeight() {
    return this.body.getFrameHeight();
  }

  /**
   * Sequence 23 plays only on the change from enabled to disabled, and not for a defeated unit;
   * updateLogic holds the unit on it until it finishes.
   */
  public final void setDisabled(boolean v) {
    if (!disabled && v && !defeated) {
      body.setSequence(23);
    }
    disabled = v;
  }

  // Zero clears all flags.
  public final void addFlag(int f) {
    if (f == 0) {
      flags = 0;
    } else if ((flags & f) == 0) {
      flags |= f;
    }
  }

  /**
   * inRange is true when this body box overlaps the rectangle from level.getSlot2().
   */
  public final void updateInRange() {
    GameMap level = GameCanvas.scene;
    ViewRect r = level.getSlot2();

    inRange = GameState.rectsOverlap(getBodyBox(), r);
  }

  public final boolean isActing() {
    if (actionTimer != 0) {
      return true;
    }
    return false;
  }

  public final boolean isStunned() {
    if (recoverTimer > 0) {
      return true;
    }
    return false;
  }

  // Decides whether the AI shoots at the hero; returns a two-byte command or null.
  public final byte[] computeAiCommand() {
    if (isPlayer) {
      return null;
    }
    if (GameState.paused)
      return null;
    if (!isOnGround()) {
      return null;
    }
    if (GameCanvas.hero.actionState == 2) {
      return null;
    }
    if (GameCanvas.hero.actionTimer > 0) {
      return null;
    }
    GameMap level = GameCanvas.scene;
    int px = 0;
    int py = 0;
    int cx = 0;
    int cy = 0;
    ViewRect you = new ViewRect();
    byte action[] = new byte[2];
    if (!GameCanvas.hero.inRange) {
      return null;
    }

    ViewRect r = getHitBox();
    ViewRect cr = GameCanvas.hero.getHitBox();

    // Compares the weapon sprite's box corner with the centre of the hero's hit box; within 24 px
    // on both axes the command is given at once and the body turns with unmirrored when the hero
    // is to the left.
    px = ai.sprite.posX + ai.sprite.getBoxX();
    py = ai.sprite.posY + ai.sprite.getBoxY();

    cx = cr.x + cr.width / 2;
    cy = cr.y + cr.height / 2;

    you.x = GameCanvas.hero.body.posX + GameCanvas.hero.body.getFrameX();
    you.y = GameCanvas.hero.body.posY + GameCanvas.hero.body.getFrameY();
    you.width = GameCanvas.hero.body.getFrameWidth();
    you.height = GameCanvas.hero.body.getFrameHeight();

    if (Math.abs(px - cx) < 24 && Math.abs(py - cy) < 24) {
      if (GameCanvas.hero.inRange) {
        action[0] = 0;
        action[1] = GameState.phase;
      } else {
        action[0] = 1;
        action[1] = 0;
      }
      if (px > cx) {
        this.body.mirrored = false;
      } else {
        this.body.mirrored = true;
      }
      return action;
    }
    // A disabled unit only answers a hero closer than two cells across and one cell vertically.
    if (disabled) {
      if ((Math.abs(GameCanvas.hero.body.posX - this.body.posX) < 2 * level.cellW) && (Math.abs(GameCanvas.hero.body.posY - this.body.posY) < 1 * level.cellH)) {
        action[0] = 0;
        action[1] = GameState.phase;
      } else {
        return null;
      }
      return action;
    }
    if (ai.getLevel() <= 0) {
      return null;
    }
    int bulletDist = 0;
    if (GameCanvas.hero.isStunned()) {
      return null;
    }
    bulletDist = 0;
    int dx = 0;
    int dy = 0;

    // Trace a shot along the aim direction.
    int cosAlpha = GameState.cos(ai.targetAngle);
    int sinAlpha = GameState.sin(ai.targetAngle);
    while (true) {
      dx = px + bulletDist * sinAlpha / 10000 - 2;
      dy = py + bulletDist * cosAlpha / 10000 - 2;

      if (level.getTileAt(dx, dy) != 0) {
        break;
      }
      if (GameState.rectsIntersect(dx, dy, 5, 5, you.x, you.y, you.width, you.height)) {
        if (!GameCanvas.hero.inRange) {
          action[0] = 1;
          action[1] = 0;
        } else {
          action[0] = 0;
          action[1] = (byte) GameState.phase;
        }

        return action;
      }
      if (dx < 0 || dx > level.cellW * level.tileCols || dy < 0 || dy > level.tileRows * level.cellH) {
        break;
      }
      bulletDist += 16;
    }

    // Trace the mirrored direction; turn around if the hero is behind.
    bulletDist = 0;
    // 180 - (a - 180) is 360 - a, so an aim of 60 traces the mirrored direction 300.
    cosAlpha = GameState.cos(180 - (ai.targetAngle - 180));
    sinAlpha = GameState.sin(180 - (ai.targetAngle - 180));
    while (true) {
      dx = px + bulletDist * sinAlpha / 10000;
      dy = py + bulletDist * cosAlpha / 10000;

      if (level.getTileAt(dx, dy) != 0) {
        break;
      }
      if (GameState.rectsIntersect(dx, dy, 5, 5, you.x, you.y, you.width, you.height)) {
        if (!GameCanvas.hero.inRange) {
          action[0] = 1;
          action[1] = 0;
        } else {
          action[0] = 0;
          action[1] = GameState.phase;
        }

        // When the hero is found on the mirrored ray, the aim flips by 180 degrees and the body
        // turns around.
        if (!this.isPlayer) {
          if (ai.targetAngle < 180) {
            this.body.mirrored = true;

            ai.targetAngle += 180;
          } else {
            this.body.mirrored = false;

            ai.targetAngle -= 180;
          }
        }
        return action;
      }

      if (dx < 0 || dx > level.cellW * level.tileCols) {
        break;
      }
      if (dy < 0 || dy > level.tileRows * level.cellH) {
        break;
      }
      bulletDist += 16;
    }

    return null;
  }

  // Also moves the body onto slope surfaces.
  public final boolean isOnGround() {
    // canMove returns false, so only movementLocked takes this shortcut.
    if (movementLocked || canMove()) {
      switch (body.sequence) {
      case 3:
      case 7:
      case 8:
        body.setSequence(0);
        break;
      }
      return true;
    }
    short state = GameCanvas.scene.getCollisionBits(this);
    GameMap level = GameCanvas.scene;
    switch (state) {
    case 16:
    case 64:
    case 128:
      if (level.getMoveCollision(this) == 0) {
        return false;
      } else {
        return true;
      }
    case 4:
      // Example with 16×16 cells, posX 21 and posY 37: the cell top is 32, so the surface is 32 +
      // 16 - 5/2 = 46. Past that line the body drops cellH/6 and is airborne; above it, while
      // jumpTimer is nonzero, it is pulled down to 46.
      if (body.posY > body.posY / level.cellH * level.cellH + level.cellH - (body.posX % level.cellW) / 2) {
        body.posY += level.cellH / 6;
        return false;
      }
      if (jumpTimer != 0 && body.posY < body.posY / level.cellH * level.cellH + level.cellH - (body.posX % level.cellW) / 2) {
        body.posY = body.posY / level.cellH * level.cellH + level.cellH - (body.posX % level.cellW) / 2;
      }
      return true;
    case 8:
      if (body.posY > body.posY / level.cellH * level.cellH + level.cellH - (level.cellW - body.posX % level.cellW) / 2) {
        body.posY += level.cellH / 6;
        return false;
      }
      // The right-facing slope snaps only when jumpTimer is exactly 1, while the left one snaps
      // for any nonzero jumpTimer.
      if (jumpTimer == 1 && body.posY < body.posY / level.cellH * level.cellH + level.cellH - (level.cellW - body.posX % level.cellW) / 2) {
        body.posY = body.posY / level.cellH * level.cellH + level.cellH - (level.cellW - body.posX % level.cellW) / 2;
      }
      return true;
    case 1:
      // Types 1 and 2 add a full cell width before halving, so the surface sits between cellW/2
      // and cellW - 1 above the cell bottom.
      if (body.posY > body.posY / level.cellH * level.cellH + level.cellH - (body.posX % level.cellW + level.cellW) / 2) {
        body.posY += level.cellH / 6;
        return false;
      } else {
        return true;
      }
    case 2:
      if (body.posY > body.posY / level.cellH * level.cellH + level.cellH - (level.cellW - body.posX % level.cellW + level.cellW) / 2) {
        body.posY += level.cellH / 6;
        return false;
      } else {
        return true;
      }
    }
    return false;
  }

  public final boolean canMove() {
    return false;
  }

  /**
   * Mode 0 runs the whole per-tick logic, then applies a pending GameState.lastKey as health to
   * units[stepSize] and marks it used by setting it to -1.
   */
  public final void update() {
    switch (mode) {
    case 0:
      updateLogic();
      if (GameState.lastKey >= 0) {
        GameCanvas.units[GameState.stepSize].addHealth(GameState.lastKey);
        GameState.lastKey = -1;
      }
      break;
    case 1:
      GameMap level = GameCanvas.scene;
      switch (body.sequence) {
      // Sequence 0 in mode 1 means the knock-back has landed: health is refilled, the unit goes
      // back to mode 0 and it respawns.
      case 0:
        body.advanceFrame();
        attackActive = true;
        attackActive = false;
        setMode((byte) 0);
        body.setSequence(0);
        health = maxHealth;
        respawn();
        break;
      case 4:
        // The knock-back drifts moveSpeed - 3 px per frame, right when mirrored and left
        // otherwise, unless the matching wall probe reports a hit.
        if (!body.isLastFrame()) {
          if (!isOnGround()) {
            int wallHit = -1;
            if (body.mirrored) {
              wallHit = level.probeRightWall(body.posX, body.posY, size , height);
              switch (wallHit) {
              case -1:
              case 0:
                body.shiftX(moveSpeed - 3);
                break;
              }
            } else {
              wallHit = level.probeLeftWall(body.posX, body.posY, size , height);
              switch (wallHit) {
              case -1:
              case 0:
                body.shiftX(-(moveSpeed - 3));
                break;
              }
            }
          }
          body.advanceFrame();
        } else if (isOnGround()) {
          body.setSequence(0);
          updateVertical();
          snapToLedge(true);
          actionState = -1;
          actionTimer = 0;
          // Each landed knock-back costs one unit of ammo.
          ammo--;
          if (ammo <= 0) {
            defeated = true;
            if (!isPlayer) {
              // When a defeated AI belonged to the team in GameState.ticksElapsed, every other
              // undefeated AI team gets difficulty 2. ticksElapsed then takes the team of the last
              // unit matched.
              if (team == GameState.ticksElapsed) {
                for (int t = 0; t < GameCanvas.units.length; t++) {
                  if (GameCanvas.units[t].isPlayer) {
                    continue;
                  }
                  if (GameCanvas.units[t].team != GameState.ticksElapsed && !GameCanvas.units[t].defeated) {
                    GameCanvas.units[t].behavior.setDifficulty((byte) 2);
                    GameState.ticksElapsed = GameCanvas.units[t].team;
                  }
                }
              }

            }
          }
        }
        updateVertical();
        snapToLedge(true);
      }
    }
  }

  /**
   * Moves the body to a spawn object and re-arms it. The player uses slotIndex2, recentres the
   * view and sets slot 0 to state 2. An AI uses slotIndex3 and slot 1. While paused, the side is
   * picked from team against phase/stepSize and the last held value; a team matching neither keeps
   * its position.
   */
  public final void respawn() {
    GameMap level = GameCanvas.scene;
    Player slots[] = level.objects;
    if (!GameState.paused) {
      if (isPlayer) {
        body.posX = slots[level.slotIndex2].sprite.posX;
        body.posY = slots[level.slotIndex2].sprite.posY;
        level.setViewSize(body.posX, body.posY);
        level.getSlot0().setState((byte)2);
        setDisabled(false);
      } else {
        body.posX = slots[level.slotIndex3].sprite.posX;
        body.posY = slots[level.slotIndex3].sprite.posY;
        level.getSlot1().setState((byte)2);
        setDisabled(false);
      }

    } else if ((GameCanvas.getLastHeld() == 0 && team == GameState.phase) || (GameCanvas.getLastHeld() == 1 && team == GameState.stepSize)) {
      body.posX = slots[level.slotIndex2].sprite.posX;
      body.posY = slots[level.slotIndex2].sprite.posY;
      level.setViewSize(body.posX, body.posY);
      level.getSlot0().setState((byte)2);
      setDisabled(false);
    } else if ((GameCanvas.getLastHeld() == 1 && team == GameState.phase) || (GameCanvas.getLastHeld() == 0 && team == GameState.stepSize)) {
      body.posX = slots[level.slotIndex3].sprite.posX;
      body.posY = slots[level.slotIndex3].sprite.posY;
      level.setViewSize(body.posX, body.posY);
      level.getSlot1().setState((byte)2);
      setDisabled(false);
    }


    // A unit spawned in the right half of the map starts mirrored.
    if (body.posX > level.cellW * level.tileCols / 2) {
      body.mirrored = true;
    } else {
      body.mirrored = false;
    }

    // Resets the weapon to type 0 with full stamina, clears timers and flags, then scrolls the
    // view.
    setAiState((byte) 0);
    resetState();
    level.scrollToTarget();
  }

  private final void resetState() {
    actionTimer = 0;
    actionState = -1;
    recoverTimer = 0;
    boostTimer = 0;
    body.setSequence(0);
    addFlag(0);
    movementLocked = false;
  }

  /**
   * One tick of play, in order: weapon update, action and boost timers, combo window, AI
   * behaviour, disable animation, jump start and hold, vertical motion, fire/knock-back/idle
   * handling, walking, drop-through, clearing flags, advancing the animation, then weapon late
   * update, proximity, range and tile cell.
   */
  public final void updateLogic() {
    ai.update();
    if (actionTimer > 0) {
      actionTimer--;
      // During action state 2 the player can only turn: keys 4 and 8 pick the facing, and the walk
      // flag for that facing replaces every other flag.
      if (actionState == 2 && isPlayer) {
        if (Validator.isKeyDown(4)) {
          body.mirrored = true;
        } else if (Validator.isKeyDown(8)) {
          body.mirrored = false;
        }

        if (body.mirrored) {
          addFlag(0);
          addFlag(2);
        } else {
          addFlag(0);
          addFlag(4);
        }
      }
    } else {
      actionState = -1;
    }
    if (boostTimer > 0) {
      boostTimer--;
    } else {
      curSpeed = moveSpeed;
    }
    if (idleTicks > 30) {
      comboCount = 0;
    } else {
      idleTicks++;
    }
    if (!isPlayer) {
      behavior.update();
    }
    boolean jumpBegan = false;
    GameMap level = GameCanvas.scene;
    // While the disable animation plays, nothing else runs this tick, and the flags are kept for
    // the next tick.
    if (body.sequence == 23) {
      if (body.advanceOnce()) {
        body.setSequence(0);
      }
      return;
    }
    // Each tick with the jump bit set spends one count of jumpTimer. Landing leaves it at 2, so
    // the first press gives -12 and sequence 7, and a press in the air gives -14 and sequence 8.
    // Neither happens while falling on sequence 3.
    if (jumpTimer > 0 && (this.flags & 8) != 0) {
      jumpTimer--;
      switch (jumpTimer) {
      case 0:
        if (body.sequence != 3) {
          jumpBegan = true;
          this.verticalSpeed = -14;
          
          if ((GameCanvas.missionStage == 8) && (GameCanvas.gameMode == 2)) {
            GameCanvas.setPendingMission((byte) 10);
          }
        }
        break;
      case 1:
        if (body.sequence != 3) {
          body.setSequence(7);
          this.verticalSpeed = -12;
        }
        break;
      }
    }
    if (jumpTimer >= 1) {
      // While the jump is held, up to four ticks add gravity (-3) on top: -12 becomes -15, and
      // after the fall step adds 4 it is -11.
      if (this.verticalSpeed < 0 && jumpFrames > 0 && (this.flags & 32) != 0) {
        jumpFrames--;
        this.verticalSpeed += gravity;
      }
    }
    updateVertical();
    int dir = 0;
    // A grounded unit that is walking or pushed by blockedState skips firing, knock-back and the
    // idle pose reset this tick.
    if (isOnGround() && (blockedState == 1 || blockedState == 0 || (flags & 2) != 0 || (this.flags & 4) != 0)) {
      ;
    } else {
      if ((this.flags & 1) != 0) {
        // An exhausted special weapon falls back to type 0, which also refills stamina through
        // setAiState.
        if (stamina <= 0 && ai.type != 0) {
          setAiState((byte) 0);
        }

        if (stamina <= 0 || isDisabled() || engaged) {
          updateIdle();
        } else {
          updateRunning();
        }
      } else if ((this.flags & 64) != 0) {
        jump();
      } else {
        // With no fire or knock-back input the shot cadence restarts: ground aim poses 9 to 15 go
        // back to 0, and air poses 16 to 22 go back to 7.
        tickCounter = 0;
        switch (body.sequence) {
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
          body.setSequence(0);
          break;
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
          body.setSequence(7);
          break;
        }
      }
    }
    if (blockedState == 1) {
      this.flags |= 2;
    } else if (blockedState == 0) {
      this.flags |= 4;
    }
    
    boolean isWalking = false ;
    boolean isRunning = false ;
    if ((this.flags & 2) != 0) {
      isWalking = true;
      walkLeft();
    }
    if ((this.flags & 4) != 0) {
      isRunning = true;
      walkRight();
    }
    if ((this.flags & 16) != 0) {
      
      // Dropping through needs solid ground under the unit; climbing then carries the fall through
      // it.
      if (level.hasSolidBelow(body.posX, body.posY)) {
        climbing = true;
        
        if ((GameCanvas.missionStage == 7) && (GameCanvas.gameMode == 2)) {
          GameCanvas.setPendingMission((byte) 8);
        }
      }
    }
    // Every input bit lasts exactly one tick; the behaviour, addFlag or pressJump must set it
    // again before the next one.
    this.flags = 0;
    switch (body.sequence) {
    default:
      body.advanceFrame();
      break;
    case 0:
      body.advanceFrame();
      break;
    case 1:
      if (!isWalking && !isRunning) {
        body.setSequence(0);

      } else {
        body.advanceFrame();
      }
      break;
    case 8:
      if (body.advanceOnce()) {
        body.setSequence(7);
      }
      break;
    // On the no-fire pose, frame 2 queues a fire bit for the next tick because flags were already
    // cleared; the last frame returns to sequence 0, and firing keeps the pose looping.
    case 24:
      if (this.firing) {
        body.advanceFrame();
      } else {
        if (body.isLastFrame()) {
          body.setSequence(0);
        } else if (body.frame == 2) {
          addFlag(1);
          body.advanceFrame();
        } else {
          body.advanceFrame();
        }
      }
      break;
    case 4:
      if (!body.isLastFrame()) {
        if (!isOnGround()) {
          int wallHit = -1;
          if (body.mirrored) {
            wallHit = level.probeRightWall(body.posX, body.posY, size , height);
            switch (wallHit) {
            case -1:
            case 0:
              body.shiftX(moveSpeed - 3);
              break;
            }
          } else {
            wallHit = level.probeLeftWall(body.posX, body.posY, size , height);
            switch (wallHit) {
            case -1:
            case 0:
              body.shiftX(-(moveSpeed - 3));
              break;
            }
          }
        }
        body.advanceFrame();
      } else if (isOnGround()) {
        body.setSequence(0);
      }
      updateVertical();
      snapToLedge(true);
      break;
    }
    if (jumpBegan) {
      body.setSequence(8);
    }
    ai.lateUpdate();
    checkProximity();
    updateInRange();
    // The tile cell is taken after all movement, so it matches the final position of this tick.
    tileX = (short) (body.posX / level.cellW);
    tileY = (short) (body.posY / level.cellH);
    
  }
  /**
   * Only AI units test, and only against the hero. Within 15 px on both axes, both are marked
   * engaged, and only selectAnimation clears it.
   */
  public final void checkProximity() {
    Enemy other = GameCanvas.hero;
    if (!isPlayer && (Math.abs(other.body.posX - body.posX) < 15) && (Math.abs(other.body.posY - body.posY) < 15)) {
      engaged = true;
      other.engaged = true;
    }
  }
  /**
   * Capped at maxHealth but not floored, so a negative d can take health below zero without going
   * through the death path in attack.
   */
  public final void addHealth(int d) {
    health += d;
    if (health > maxHealth) {
      health = maxHealth;
    }
  }
  public final void addStamina(int d) {
    stamina += d;
    if (stamina > 120) {
      stamina = 120;
    }
  }
  /**
   * A unit facing right only turns this call: the aim becomes 360 - a (60 to 300), and the body
   * turns unless fire is held. It actually moves on the next call.
   */
  public final void walkLeft() {
    GameMap level = GameCanvas.scene;
    if (!body.mirrored) {
      if ((this.flags & 1) == 0) {
        body.mirrored = true;
      }
      ai.targetAngle = (short) (180 - (ai.targetAngle - 180));
      return;
    }
    // Nonzero collision bits show the walk sequence unless the unit is in a jump (7 or 8). Slope
    // bits 1/4 lead to climbLeft and bits 2/8 lead to dropLeft.
    short sideCollide = GameCanvas.scene.getCollisionBits(this);
    switch (sideCollide) {
    case 0:
    case -1:
      break;
    default:
      if (body.sequence != 7 && body.sequence != 8) {
        body.setSequence(1);
      }
      break;
    }
    switch (sideCollide) {
    case 1:
    case 4:
      climbLeft();
      return;
    case 2:
    case 8:
      dropLeft();
      return;

    }

    int wallHit = level.probeLeftWall(body.posX, body.posY, size , height);
    switch (wallHit) {
    case 0:
    case -1:
      body.shiftX(-curSpeed);
      // x is kept at 8 or more so the body never crosses the left map edge.
      if (body.posX < 8) {
        body.posX = 8;
      }
      if (curSpeed == moveSpeed + 4) {
        if (body.posX < 8) {
          body.posX = 8;
        }
      }
      break;
    case 2:
    case 8:
      dropLeft();
      return;
    case 1:
    case 4:
      climbLeft();
      return;
    }
  }
  /**
   * Moves diagonally by curSpeed across and curSpeed/2 vertically, then snaps to the tile. Off the
   * slope (bits 0 or -1) y goes to the next cell boundary: with cellH 16, posY 37 becomes 48.
   */
  public final void dropLeft() {
    short collideType = 0;
    GameMap level = GameCanvas.scene;
    body.shiftX(-curSpeed);
    body.shiftY(-curSpeed / 2);
    snapToLedge(true);
    collideType = level.getCollisionBits(this);
    switch (collideType) {
    case 0:
    case -1:
      body.posY = (body.posY / GameCanvas.scene.cellH + 1) * GameCanvas.scene.cellH;
      break;
    }
  }
  public final void dropRight() {
    short collideType = 0;
    GameMap level = GameCanvas.scene;
    body.shiftX(curSpeed);
    body.shiftY(-curSpeed / 2);
    snapToLedge(true);
    collideType = level.getCollisionBits(this);
    switch (collideType) {
    case 0:
    case -1:
      body.posY = (body.posY / GameCanvas.scene.cellH + 1) * GameCanvas.scene.cellH;
      break;
    }
  }
  public final void climbRight() {
    body.shiftX(curSpeed);
    body.shiftY(curSpeed / 2);
    snapToLedge(true);
  }
  /**
   * Steps two pixels shorter across and one shorter vertically than curSpeed and curSpeed/2. Off
   * the slope, y goes to the cell boundary above: with cellH 16, posY 37 becomes 16.
   */
  public final void climbLeft() {
    short collideType = 0;
    GameMap level = GameCanvas.scene;
    body.shiftX(-curSpeed + 2);
    body.shiftY(curSpeed / 2 - 1);
    snapToLedge(true);
    collideType = level.getCollisionBits(this);
    switch (collideType) {
    case 0:
    case -1:
      body.posY = (body.posY / GameCanvas.scene.cellH - 1) * GameCanvas.scene.cellH;
      break;
    }
  }
  /**
   * Mirror of walkLeft: an unmirrored body moves right, slope bits 1/4 lead to dropRight, bits 2/8
   * lead to climbRight, and x is capped 8 px inside the right map edge.
   */
  public final void walkRight() {
    int wallHit = 0;
    GameMap level = GameCanvas.scene;
    if (body.mirrored) {
      if ((this.flags & 1) == 0) {
        body.mirrored = false;
      }
      // 180 + (180 - a) is also 360 - a, so a turn made in either direction mirrors the aim the
      // same way.
      ai.targetAngle = (short) (180 + (180 - ai.targetAngle));
      return;
    }
    short sideCollide = GameCanvas.scene.getCollisionBits(this);
    switch (sideCollide) {
    case 0:
    case -1:
      break;
    default:
      if (body.sequence != 7 && body.sequence != 8) {
        body.setSequence(1);
      }
      break;
    }
    switch (sideCollide) {
    case 1:
    case 4:
      dropRight();
      return;
    case 2:
    case 8:
      climbRight();
      return;
      
    }
    wallHit = level.probeRightWall(body.posX, body.posY, size , height);
    
    switch (wallHit) {
    case 0:
    case -1:
      body.shiftX(curSpeed);
      if (body.posX > GameCanvas.scene.cellW * GameCanvas.scene.tileCols - 8) {
        body.posX = GameCanvas.scene.cellW * GameCanvas.scene.tileCols - 8;
      }
      if (curSpeed == moveSpeed + 4) {
        if (body.posX > GameCanvas.scene.cellW * GameCanvas.scene.tileCols - 8) {
          body.posX = GameCanvas.scene.cellW * GameCanvas.scene.tileCols - 8;
        }
      }
      break;
    case 2:
    case 8:
      climbRight();
      return;
    case 1:
    case 4:

      dropRight();
      return;
    }
  }
  /**
   * slot is 1-based and selects a row of GameState.levelData: column 0 is baseSpeed, 1 is level, 2
   * is turnRate, 3 is moveSpeed and 5 is health and maxHealth. Ammo starts from
   * GameState.spawnDelay and stamina at 120.
   */
  public Enemy(int slot, AnimationData bodyData, AnimationData aiData) {
    this.slot = (byte) slot;
    engaged = false;
    disabled = false;
    baseSpeed = (short) GameState.levelData[slot - 1][0];
    level = (short) GameState.levelData[slot - 1][1];
    turnRate = (short) GameState.levelData[slot - 1][2];
    moveSpeed = (short) GameState.levelData[slot - 1][3];
    maxHealth = (short) (health = (short) GameState.levelData[slot - 1][5]);
    curSpeed = moveSpeed;
    ammo = GameState.spawnDelay;
    stamina = 120;
    body = new AnimPlayer(bodyData);
    if (ai != null) {
      ai.release();
    }
    ai = new Weapon(aiData, this, (byte) 0);
    setMode((byte) 0);
  }
  /**
   * Mode 1 starts the knock-back arc right away, and mode 2 refills health.
   */
  public final void setMode(byte m) {
    mode = m;
    switch (mode) {
    case 1:
      jump();
      break;
    case 2:
      health = maxHealth;
      break;
    }
  }
  // Runs the jump physics off-line to measure the jump height; results are cached.
  public final int simulateJump(int dir) {
    // dir 1 allows no extra launch and dir 2 allows one -14 relaunch at the apex, because
    // jumpTimer is set to dir - 1.
    if (dir == 1 && jumpHeightUp != 0) {
      return jumpHeightUp;
    }
    if (dir == 2 && jumpHeightDown != 0) {
      return jumpHeightDown;
    }
    body.saveState();
    // The apex test starts from the simulated jump's speed, not the unit's own: a ceiling that
    // stops the first step must still end the climb.
    int spx = -12;
    int py = body.posY;
    int dvy = this.verticalSpeed;
    int dflags = this.flags;
    byte jf = jumpFrames;
    byte jt = jumpTimer;
    this.verticalSpeed = -12;
    jumpFrames = 4;
    jumpTimer = (byte) (dir - 1);
    travelDistance = body.posX;
    // The loop stops at the apex, so landingY is the highest point reached. With open space and
    // dir 1, the steps rise 15, 14, 13, 12, 8 and 4 pixels, a height of 66.
    while (true) {
      if (jumpFrames > 0) {
        jumpFrames--;
        this.verticalSpeed += gravity;
      }
      stepVertical();
      if (spx < 0 && this.verticalSpeed >= 0) {
        if (jumpTimer > 0) {
          jumpTimer--;
          this.verticalSpeed = -14;
        } else {
          break;
        }
      }
      spx = this.verticalSpeed;
      travelDistance += curSpeed;
    }

    // Position, speed, flags and the jump counters are put back; travelDistance keeps the
    // simulated horizontal reach.
    landingY = body.posY;
    jumpTimer = jt;
    jumpFrames = jf;
    this.flags = dflags;
    this.verticalSpeed = (short) dvy;
    body.posY = py;
    if (dir == 1) {
      jumpHeightUp = body.posY - landingY;
    } else {
      jumpHeightDown = body.posY - landingY;
    }

    body.restoreState();
    return body.posY - landingY;
  }
  /**
   * The jump bit is set when grounded, and the hold bit always. With wallJump and a jump count
   * left, the bit is also set on the call where speed has just turned from rising to not rising,
   * which is the apex double jump.
   */
  public final void pressJump(boolean wallJump) {
    
    if (isOnGround()) {
      flags |= 8;
    }
    
    flags |= 32;
    if (lastVerticalSpeed < 0 && this.verticalSpeed >= 0 && wallJump && jumpTimer > 0) {
      flags |= 8;

      lastVerticalSpeed = this.verticalSpeed;
    }
    
    lastVerticalSpeed = this.verticalSpeed;
  }
  /**
   * One tick of vertical motion, one pixel at a time. Rising stops at a ceiling when canStandAt
   * fails, and falling lands when isOnGround. Landing resets the fall sequence, blockedState,
   * jumpTimer to 2, jumpFrames to 4 and the speed, then snaps to a slope without aligning flat
   * tiles. Airborne ticks add 4 to the speed.
   */
  public final void stepVertical() {
    GameMap level = GameCanvas.scene;
    int distance = Math.abs(this.verticalSpeed);
    for (byte y = 0; y < distance; y++) {
      if (this.verticalSpeed < 0) {
        if (level.canStandAt(body.posX, body.posY, size , height)) {
          body.shiftY(-1);
        } else {
          this.verticalSpeed = 0;
        }
      } else if (this.verticalSpeed > 0) {
        switch (body.sequence) {
        case 7:
        case 8:
          body.setSequence(3);
          break;
        }
        if (isOnGround()) {
          // While climbing, the ground is passed through so the unit sinks below the surface it
          // stands on.
          if (climbing) {
            body.shiftY(1);
          } else {
            switch (body.sequence) {
            case 3:
            case 7:
            case 8:
              body.setSequence(0);
              break;
            }
            blockedState = -1;
            jumpTimer = 2;
            jumpFrames = 4;
            this.verticalSpeed = 0;
            snapToLedge(false);
          }
        } else {
          body.shiftY(1);
          climbing = false;
        }
      }
    }
    if (this.verticalSpeed >= 0 && isOnGround()) {
      if (!climbing) {
        switch (body.sequence) {
        case 3:
        case 7:
        case 8:
          body.setSequence(0);
          break;
        }
        blockedState = -1;
        this.verticalSpeed = 0;
        jumpTimer = 2;
        jumpFrames = 4;

      } else {
        // A climbing unit keeps accelerating, and sequence 3 starts once the speed is no longer
        // negative.
        this.verticalSpeed += 4;
        if (this.verticalSpeed >= 0) {
          body.setSequence(3);
          return;
        }
      }
    } else {
      if (body.sequence == 1) {
        body.setSequence(7);
      }
      this.verticalSpeed += 4;
      climbing = false;
    }
  }
  /**
   * Like stepVertical, but skipped while movementLocked and counting landings in totalStops. It
   * also gives an extra 2 px lift on pixels past the 15th while jumpTimer is 1: a speed of -20
   * lifts 8 extra px over pixels 16 to 19.
   */
  public final void updateVertical() {
    if (movementLocked) {
      return;
    }
    GameMap level = GameCanvas.scene;
    int distance = Math.abs(this.verticalSpeed);
    for (byte y = 0; y < distance; y++) {
      if (this.verticalSpeed < 0) {
        if (level.canStandAt(body.posX, body.posY, size , height)) {
          body.shiftY(-1);
        } else {
          this.verticalSpeed = 0;
        }
        if (jumpTimer == 1 && Math.abs(y) > 15) {
          body.shiftY(-2);
        }
      } else if (this.verticalSpeed > 0) {
        switch (body.sequence) {
        case 7:
        case 8:
          body.setSequence(3);
          break;
        }
        if (isOnGround()) {
          if (climbing) {
            body.shiftY(1);
          } else {
            switch (body.sequence) {
            case 3:
            case 7:
            case 8:
              body.setSequence(0);
              break;
            }
            blockedState = -1;
            jumpTimer = 2;
            jumpFrames = 4;
            this.verticalSpeed = 0;
            snapToLedge(false);
          }
        } else {
          body.shiftY(1);
          climbing = false;
        }
      }
    }
    if (this.verticalSpeed >= 0 && isOnGround()) {
      if (!climbing) {
        switch (body.sequence) {
        case 3:
        case 7:
        case 8:
          body.setSequence(0);
          totalStops++;
          break;
        }
        blockedState = -1;
        this.verticalSpeed = 0;
        jumpTimer = 2;
        jumpFrames = 4;
      } else {
        this.verticalSpeed += 4;
        if (this.verticalSpeed >= 0) {
          body.setSequence(3);
          return;
        }
      }
    } else {
      if (body.sequence == 1) {
        body.setSequence(7);
      }
      this.verticalSpeed += 4;
      climbing = false;
    }
  }
  /**
   * Sets posY on the tile under the body; the position must lie inside tileGrid. With 16×16 cells,
   * posX 21 and posY 37, slope type 4 gives 46, 8 gives 43, 1 gives 38 and 2 gives 35. Flat types
   * move to the cell top only when alignFlat is true.
   */
  public final void snapToLedge(boolean alignFlat) {
    GameMap level = GameCanvas.scene;
    short tileType = -1;
    if (level.tileGrid[body.posY / level.cellH][body.posX / level.cellW] != -1) {
      tileType = level.tileAttrs[level.tileGrid[body.posY / level.cellH][body.posX / level.cellW]];
    }
    switch (tileType) {
    case 16:
    case 64:
    case 128:
      if (alignFlat) {
        body.posY = body.posY / level.cellH * level.cellH;
      }
      return;
    case 1:
      body.posY = body.posY / level.cellH * level.cellH + level.cellH - (body.posX % level.cellW + level.cellW) / 2;
      return;
    case 2:
      body.posY = body.posY / level.cellH * level.cellH + level.cellH - (level.cellW - body.posX % level.cellW + level.cellW) / 2;
      return;
    case 4:
      body.posY = body.posY / level.cellH * level.cellH + level.cellH - (body.posX % level.cellW) / 2;
      return;
    case 8:
      body.posY = body.posY / level.cellH * level.cellH + level.cellH - (level.cellW - body.posX % level.cellW) / 2;
      return;
    }
  }
  /**
   * Changes the weapon type, reinitialises its bullets and refills stamina to 120.
   */
  public final void setAiState(byte type) {
    ai.type = type;
    ai.initBullets();
    stamina = 120;
  }
  /**
   * Links the behaviour to this unit in both directions; updateLogic calls it every tick for AI
   * units only.
   */
  public final void setBehavior(UnitAI behavior) {
    this.behavior = behavior;
    this.behavior.attachUnit(this);
  }
  public final boolean canAct() {
    boolean result = true;
    if(disabled)
      result = false;
    return result;
  }
  /**
   * Drops the body and weapon references; after this, any other method that touches body or ai
   * would fail.
   */
  public final void release() {
    body = null;
    ai.release();
    ai = null;
    System.gc();
  }


}
