/*
 * Models one item on the field, which can be one of the two flags, one of the two scoring spots or
 * a random pick-up. A per-frame update hides, respawns, animates, drops and expires the item.
 * update first refreshes inRange, then runs the respawn countdown for hidden pick-ups, applies
 * gravity and advances the AnimPlayer. While the item is active, update then tests each unit in
 * Game.units against getBounds to pick up or score a flag, or to apply a pick-up effect. The timer
 * field serves both the 50-frame respawn delay and the 200-frame expiry, and only setState(0)
 * resets it. In aiMode most transitions also wait for Game.getLastHeld() to return a particular
 * value.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 * A flag, base or pick-up on the field. Poses 0-3 are the two flags and the two bases,
 * poses 4 and up are pick-ups that respawn at random after a delay.
 */
public final class Player {

    /*
     * state - 0 hides the item, 1 moves it to its spawn point, 2 makes it active
     */
    public byte state;
    /*
     * pose - kind of item
     */
    public byte pose;
    /**
     * Poses 0 and 1 are flags that units pick up, and the log calls them red and blue. Pose 2 is
     * where the flagHolder unit scores and pose 3 is where other units score. Poses 4 to 6 have
     * contact effects. Pose 7, and the value 8 handled in update and render, are never drawn.
     */
    public static final byte POSE_IDLE_INTRO = 0, POSE_IDLE = 1, POSE_MOVE = 2, POSE_FLING_INTRO = 3,
            POSE_FRIED = 4, POSE_POISON = 5, POSE_JUMPED = 6, POSE_DIED = 7;
    /**
     * Spawn point, which setState(1) copies onto the sprite.
     */
    private int posX, posY;
    /*
     * variant - chosen at random (1-3) when the pose becomes POSE_DIED
     */
    public byte variant = 1;
    // vertical speed used by applyGravity; negative moves up
    private short verticalSpeed;

    // counts frames for the respawn delay and the expiry of an active item
    private short timer;
    // whether the hit box overlaps the scene view
    public boolean inRange = false;
    /**
     * The sprite's x and y are the item's live position, and both box methods measure from them.
     */
    public AnimPlayer sprite = null;

    // -------------------- Lifecycle & configuration --------------------
    public Player(Stage lvl) {
        // Byte fields start at 0, so a new item is a hidden pose-0 flag until pose and state are
        // set.
        this.sprite = new AnimPlayer(lvl);

    }

    /**
     * Activates the item and starts its resting animation for the current pose: 10 to 13 for poses
     * 0 to 3, and 2, 4 or 6 for poses 4 to 6. Pose 7 keeps whatever animation is playing, and an
     * unknown pose falls back to 10.
     */
    public final void updateFrame() {
        setState((byte) 2);
        switch (pose) {
            case POSE_IDLE_INTRO:
                sprite.playAnim(10);
                break;
            case POSE_IDLE:
                sprite.playAnim(11);
                break;
            case POSE_MOVE:
                sprite.playAnim(12);
                break;
            case POSE_FLING_INTRO:
                sprite.playAnim(13);
                break;
            case POSE_FRIED:
                sprite.playAnim(0x02);
                break;
            case POSE_POISON:
                sprite.playAnim(0x04);
                break;
            case POSE_JUMPED:
                sprite.playAnim(0x06);
                break;
            case POSE_DIED:
                break;
            default:
                sprite.playAnim(10);
                break;

        }
    }

    // bounds
    public final Rect getBounds() {
        // The box is 25 wide and 13 high, with sprite.y as its bottom edge. A sprite at (100, 50)
        // gives x from 88 to 112 and y from 37 to 49.
        Rect res = new Rect();
        res.x = (sprite.x - 12);
        res.y = (sprite.y - 13);
        res.width = 25;
        res.height = 13;
        return res;
    }

    public final void setX(int value) {
        // The short cast wraps values outside the short range, so 40000 becomes -25536.
        posX = (short) value;
    }

    public final void setY(int value) {
        posY = (short) value;
    }

    /**
     * State 0 restarts the timer for the respawn count, state 1 moves the sprite to the spawn
     * point, and state 2 changes nothing else. Other values are stored with no side effect.
     */
    public final void setState(byte value) {
        state = value;
        switch (state) {
            case 0:
                timer = 0;
                break;
            case 1:
                sprite.x = posX;
                sprite.y = posY;
                break;
            case 2:
                break;
        }
    }

    public final void update(int dt) {
        Scene scene = Game.scene;
        // refresh inRange
        updateHitTest();

        // hidden pick-ups respawn as a random pose after 50 frames
        switch (pose) {
            case POSE_IDLE_INTRO:
            case POSE_IDLE:
            case POSE_MOVE:
            case POSE_FLING_INTRO:
                break;
            default:
                // Only hidden pick-ups count here, so poses 0 to 3 skip this block. Offline, the
                // 50th hidden frame picks a new pose, plays spawn animation 8 and moves the item
                // to its spawn point.
                if (state == 0) {
                    if (++timer >= 50) {
                        if (!Config.aiMode) {
                            pose = (byte) Config.randInt(POSE_FRIED, 8);
                            sprite.playAnim(8);
                            if (pose == POSE_DIED) {
                                variant = (byte) Config.randInt(1, 3);
                            }
                            setState((byte) 1);
                            return;
                        }
                        // In aiMode the respawn waits until getLastHeld() returns 0. Until then
                        // the timer keeps growing past 50 and the check repeats every frame.
                        if (Game.getLastHeld() == 0) {
                            pose = (byte) Config.randInt(POSE_FRIED, POSE_DIED);
                            if (pose == POSE_DIED) {
                                variant = (byte) Config.randInt(1, 3);
                            }
                            sprite.playAnim(8);
                            setState((byte) 1);
                        }
                    }
                    // A hidden pick-up returns here and skips gravity, animation and contact. A
                    // hidden flag or scoring spot continues, but it cannot touch units because
                    // contact needs state 2.
                    return;
                }
                break;
        }

        // everything except the flags falls, unless the spawn animation is playing
        switch (sprite.animId) {
            case 8:
                break;
            default:
                switch (pose) {
                    case POSE_IDLE_INTRO:
                    case POSE_IDLE:
                        break;
                    default:
                        applyGravity();
                        break;
                }
                break;
        }

        // For animations 8, 9, 14 and 15 this method only checks isAnimDone and does not call
        // updateAnim.
        switch (sprite.animId) {
            // spawn animation done: switch to the pose's own animation
            case 8:
                // Pose 7 has no case here, so it keeps animation 8 and this branch runs again on
                // later frames.
                if (sprite.isAnimDone()) {
                    switch (pose) {
                        case POSE_FRIED:
                            sprite.playAnim(2);
                            break;
                        case POSE_POISON:
                            sprite.playAnim(4);
                            break;
                        case POSE_JUMPED:
                            sprite.playAnim(6);
                            break;
                        case 8:
                            sprite.playAnim(22);
                            break;
                        default:
                            break;
                    }
                    setState((byte) 2);
                }
                break;
            // vanish animation done: hide
            case 9:
                // Animation 9 is played on contact or on expiry. Hiding the item afterwards resets
                // the timer, which starts the next respawn countdown.
                if (sprite.isAnimDone()) {
                    setState((byte) 0);
                }
                break;
            // The scoring spot in scene slot 2 plays 14 when a flag is scored there, then returns
            // to 12. Animation 15 does the same for slot 3 and returns to 13.
            case 14:
                if (sprite.isAnimDone()) {
                    sprite.playAnim(12);
                }
                break;
            case 15:
                if (sprite.isAnimDone()) {
                    sprite.playAnim(13);
                }
                break;
            default:
                sprite.updateAnim();
                break;
        }

        if (state == 2) {
            Unit[] targets = Game.units;
            // pick-ups expire after 200 frames
            if (Game.gameMode != 2 && ++timer >= 200 && pose > POSE_FLING_INTRO) {
                if (!Config.aiMode) {
                    sprite.playAnim(9);
                    return;
                }
                if (Game.getLastHeld() == 0) {
                    sprite.playAnim(9);
                    return;
                }
            }

            // Units playing animation 3 or 7 are ignored. The loop does not stop at the first hit,
            // so several units can act in the same frame.
            Rect self = getBounds();
            for (int i = 0; i < targets.length; i++) {
                if (targets[i].sprite.animId != 7 && targets[i].sprite.animId != 3
                        && Config.intersects(targets[i].getBounds(), self)) {
                    switch (pose) {
                        case POSE_IDLE_INTRO:
                            if (!Config.aiMode) {
                                // Offline, only the flagHolder unit picks up the pose-0 flag. In
                                // mission stage 10 of gameMode 2 it queues mission 11 and skips
                                // the warning. Otherwise the warning is shown once, because
                                // flagWarning is then cleared.
                                if (i == Config.flagHolder) {
                                    setState((byte) 0);
                                    targets[i].setCarryingFlag(true);
                                    if (Game.missionStage == 10 && Game.gameMode == 2) {
                                        Game.setPendingMission((byte) 11);
                                        break;
                                    }
                                    if (Config.flagWarning) {
                                        Game.showMessage(
                                                "YOU'VE CAPTURED A FLAG! BE CAREFUL! YOU CAN'T FIRE OR DROP DOWN THROUGH PLATFORMS WHILE HOLDING A FLAG. ",
                                                -1, (byte) 3);
                                        Config.flagWarning = false;
                                    }
                                }
                            } else {
                                if (Config.flagHolder == i) {
                                    if (Game.getLastHeld() == 0) {
                                        setState((byte) 0);
                                        targets[i].setCarryingFlag(true);
                                        Log.write("red flag is capture");
                                    }
                                }
                            }
                            break;

                        case POSE_IDLE:
                            if (!Config.aiMode) {
                                // Offline, the pose-1 flag goes to any unit other than flagHolder
                                // whose ai.difficulty is 2.
                                if (i != Config.flagHolder) {
                                    if (targets[i].ai.difficulty == 2) {
                                        setState((byte) 0);
                                        targets[i].setCarryingFlag(true);
                                    }
                                }
                            } else {
                                if (Config.flagHolder == i) {
                                    if (Game.getLastHeld() == 1) {
                                        setState((byte) 0);
                                        targets[i].setCarryingFlag(true);
                                        Log.write("blue flag is capture");
                                    }
                                }
                            }
                            break;

                        case POSE_MOVE:
                            if (!Config.aiMode) {
                                // When the flagHolder unit scores a carried flag, it drops the
                                // flag, slot 0's item is reactivated, treasures goes up by one,
                                // and the slot-2 item plays animation 14.
                                if (i == Config.flagHolder) {
                                    if (targets[i].carryingFlag) {
                                        targets[i].setCarryingFlag(false);
                                        scene.getSlot0().setState((byte) 2);
                                        Game.treasures++;
                                        scene.getSlot2().sprite.playAnim(14);
                                        if (Game.missionStage == 11) {
                                            if (Game.gameMode == 2) {
                                                Game.setPendingMission((byte) 12);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // In aiMode, any active unit carrying a flag scores here, not only
                                // flagHolder, as long as getLastHeld() returns 0.
                                if (Game.getLastHeld() == 0) {
                                    if (targets[i].active) {
                                        if (targets[i].carryingFlag) {
                                            targets[i].setCarryingFlag(false);
                                            scene.getSlot0().setState((byte) 2);
                                            Game.treasures++;
                                            scene.getSlot2().sprite.playAnim(14);
                                        }
                                    }
                                }
                            }
                            break;

                        case POSE_FLING_INTRO:
                            if (!Config.aiMode) {
                                // This mirrors pose 2 for the other side: a non-flagHolder carrier
                                // reactivates slot 1, adds one to escaped and makes slot 3 play
                                // animation 15.
                                if (i != Config.flagHolder) {
                                    if (targets[i].carryingFlag) {
                                        targets[i].setCarryingFlag(false);
                                        scene.getSlot1().setState((byte) 2);
                                        Game.escaped++;
                                        Game.showMessage("THE ENEMY HAS CAPTURED A FLAG!", -1, (byte) 1);
                                        scene.getSlot3().sprite.playAnim(15);
                                    }
                                }
                            } else {
                                if (Game.getLastHeld() == 1) {
                                    if (targets[i].active) {
                                        if (targets[i].carryingFlag) {
                                            targets[i].setCarryingFlag(false);
                                            scene.getSlot1().setState((byte) 2);
                                            Game.escaped++;
                                            Game.showMessage("THE ENEMY HAS CAPTURED A FLAG!", -1, (byte) 1);
                                            scene.getSlot3().sprite.playAnim(15);
                                        }
                                    }
                                }
                            }
                            break;

                        case POSE_FRIED:
                            // The pick-up vanishes, the unit is stunned for 120, and every bullet
                            // in the unit's weapon is deactivated. In gameMode 2, mission stage 4
                            // then moves on to 5.
                            sprite.playAnim(9);
                            targets[i].stun(120);
                            for (int k = 0; k < targets[i].weapon.bullets.length; k++) {
                                targets[i].weapon.bullets[k].active = false;
                            }

                            if (Game.missionStage == 4) {
                                if (Game.gameMode == 2) {
                                    Game.setPendingMission((byte) 5);
                                }
                            }

                            break;

                        case POSE_POISON:
                            sprite.playAnim(9);
                            // Integer division leaves a tenth of the health, so 47 becomes 4 and
                            // any health below 10 becomes 0.
                            targets[i].setHealth(targets[i].health / 10);
                            break;

                        case POSE_JUMPED:
                            sprite.playAnim(9);
                            targets[i].setHealth(targets[i].health);
                            break;
                    }
                }
            }
        }
    }

    /*
     * Draws the sprite unless the item is hidden or has pose 7 or 8.
     */
    public final void render() {
        // Hidden items are never drawn, whatever their pose.
        if (state == 0) {
            return;
        }
        Graphics g = Game.currentGraphics;
        Scene scene = Game.scene;

        // Poses 7 and 8 are invisible and have no case in the contact switch, so they have no
        // effect on units.
        if (pose != POSE_DIED && pose != 8) {
            sprite.draw(g, scene.viewX, scene.viewY);
        }
    }

    /*
     * applyGravity - moves by the vertical speed one pixel at a time, stopping on collision
     */
    public final void applyGravity() {
        // The item moves one pixel per step for as many steps as the absolute speed. When a rising
        // step fails canStandAt, the speed is zeroed and the remaining steps take the falling
        // branch. A falling step needs getCollisionBits to return -1 or 0.
        int i = Math.abs(verticalSpeed);
        byte j = 0;
        short temp;

        while (j < i) {
            if (verticalSpeed < 0) {
                if (Game.scene.canStandAt(sprite.x, sprite.y, 25, 13)) {
                    sprite.y -= 1;
                } else {
                    verticalSpeed = 0;
                }
            } else if (verticalSpeed >= 0) {
                temp = Game.scene.getCollisionBits(this);
                switch (temp) {
                    case -1:
                    case 0:
                        sprite.y += 1;
                        break;
                    default:
                        verticalSpeed = 0;
                        break;
                }
            }
            j++;
        }

        // After stepping, a rising item or one with nothing below gains 4, while a blocked item
        // stops. Starting from 0 in free space, the item moves 0 then 4 then 8 pixels over the
        // next frames.
        temp = Game.scene.getCollisionBits(this);
        // while moving up, keep accelerating regardless of collision
        if (verticalSpeed < 0)
            temp = -1;
        switch (temp) {
            case -1:
            case 0:
                verticalSpeed += 4;
                break;
            default:
                if (verticalSpeed < 0)
                    return;
                verticalSpeed = 0;
                break;
        }
    }

    /*
     * updateHitTest - stores whether the hit box overlaps the scene view
     */
    public final void updateHitTest() {
        // This check runs at the start of every update, even when the item is hidden.
        Rect hitBox = getHitBox();
        Scene scene = Game.scene;
        Rect view = scene.createViewRect();
        inRange = Config.intersects(hitBox, view);
    }

    public final Rect getHitBox() {
        // 25 / 2 is 12 in integer division, so this box matches getBounds.
        Rect box = new Rect();
        box.width = getWidth();
        box.height = getHeight();
        box.x = sprite.x - box.width / 2;
        box.y = sprite.y - box.height;
        return box;
    }

    public final int getWidth() {
        return 25;
    }

    public final int getHeight() {
        return 13;
    }

    /**
     * No method here checks sprite for null, so this call must come after the item's last update
     * or render.
     */
    public final void release() {
        sprite = null;
    }
}
