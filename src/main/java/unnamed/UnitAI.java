/*
 * Drives one Enemy unit's behaviour by keeping a current decision (idle, wait, chase, patrol,
 * climb, building grab, seek base, approach) on a small stack and turning it into move commands.
 * update reads the top decision and runs the timers and checkForBuildable, which can replace it.
 * It then runs handleStates, and finally either steers in a combat mode (doSteer) or navigates
 * toward the decision's goal (planMovement). Transitions pop the top entry and push its
 * replacement, so the stack acts as a single current slot. navigateTo is the shared mover: it
 * reports arrival by box overlap, and when the goal is higher it picks ledges from findRoute and
 * switches to a steering mode. attachUnit must run before update, which dereferences the unit and
 * expects the idle decision attachUnit pushes.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class UnitAI {

    // ── Decision types ────────────────────────────────────
    static final byte DEC_IDLE           = 0;
    static final byte DEC_WAIT           = 1;
    static final byte DEC_BUILDING       = 2;
    static final byte DEC_PATROL         = 3;
    static final byte DEC_SEEK_BASE      = 30;
    static final byte DEC_CHASING        = 31;
    static final byte DEC_APPROACH_ENEMY = 32;
    static final byte DEC_PATROL_TURN    = 33;
    static final byte DEC_BUILD_GRAB     = 34;
    static final byte DEC_CLIMB          = 35;
    static final byte DEC_ATTACK         = 36;

    // ── Steering modes ────────────────────────────────────
    static final int SI_CHASE_LEFT  = 1;
    static final int SI_CHASE_RIGHT = 2;
    static final int SI_AUTO_MOVE   = 3;
    static final int SI_ENGAGE      = 4;

    // ── Unit move commands ────────────────────────────────
    private static final int MOVE_STOP   = 0;
    private static final int MOVE_ACTION = 1;
    private static final int MOVE_LEFT   = 2;
    private static final int MOVE_RIGHT  = 4;
    private static final int MOVE_JUMP   = 16;

    /**
     * Read from GameCanvas.scene once, when the class is initialised, so the scene must exist by
     * then and later changes to its cell width are not seen here; tileToPixel converts both
     * columns and rows with this value.
     */
    public static final int tileSize = GameCanvas.scene.cellW;
    public static final int halfTile = tileSize / 2;

    // ── Inner classes (CLDC-compatible) ───────────────────
    private static final class Decision {
        public byte type;
        public int[] params;
        public ViewRect target;
    }

    /**
     * Fixed ten-slot stack of preallocated Decision objects; push refuses and returns false once
     * ten entries exist.
     */
    private static final class DecisionStack {
        public Decision[] items = new Decision[10];
        public int size = 0;

        {
            // Every slot is filled up front so push can write into items[size] without allocating
            // a Decision.
            for (int i = 0; i < items.length; i++)
                items[i] = new Decision();
        }

        /**
         * params is copied, so callers may reuse their array; target is kept by reference, so
         * later changes to that ViewRect move the goal.
         */
        public final boolean push(byte type, int[] params, ViewRect target) {
            if (size >= 10) return false;
            items[size].type = type;
            if (params != null) {
                items[size].params = new int[params.length];
                System.arraycopy(params, 0, items[size].params, 0, params.length);
            } else {
                items[size].params = null;
            }
            items[size].target = target;  // just store reference
            size++;
            return true;
        }

        /**
         * Swaps the top slot for a blank Decision so a later peek at that index sees no old params
         * or target; it acts only while size is between 1 and 9.
         */
        public final void pop() {
            if (size > 0 && size < 10) {
                items[size - 1] = null;          // ← clear the slot
                items[size - 1] = new Decision(); // ← replace with blank
                size--;
            }
        }

        /**
         * Returns the top entry without removing it, or null on an empty stack.
         */
        public final Decision peek() {
            new StringBuffer().append("statckDepth = ").append(size).toString();
            if (size < 1) return null;
            return items[size - 1];
        }
    }

    // ── Instance fields ───────────────────────────────────
    private int         mode;
    /**
     * Steering goal: a {col, row} tile for the chase modes, or the {side, col, row} array from
     * findNearestRoute for SI_AUTO_MOVE, where autoMove reuses element 0 as the walk direction (0
     * left, otherwise right).
     */
    private int[]       target;
    private boolean     inCombat = false;
    public boolean      blocked = false;
    public boolean      bumped = false;
    /**
     * Random roll redrawn by handleTimers; checkForBuildable compares it with leaveThreshold.
     */
    private int         roleRoll = 0;
    private int         sparTimer = 0;
    private int         twitchThreshold = 200;
    private int         leaveThreshold = 100;
    private int         idleTicks = 0;
    private int         idleDuration = 200;
    private int         threatCooldown = 30;
    private int         swayPeriod = 20;
    private int         tickCount = 0;
    private int         chaseTotal = 0;
    private int         kickInterval = 200;
    private int         scanThreshold = 20;
    private int         ambushChance = 40;
    private int         bAgg = 70;
    private int         bCalm = 100;
    private int         engageBurst = 5;
    private int         delay = 0;
    private int         subState = 0;
    private Enemy       unit;
    /**
     * Scratch rect holding the current navigation goal; planMovement, moveToTarget and patrolEdges
     * overwrite it, and paint draws it.
     */
    private ViewRect    bounds;
    private int[]       pathX;
    /**
     * Latest findNearestRoute result, refreshed only while the unit is on the ground; navigateTo
     * may hand it to SI_AUTO_MOVE as the steering target.
     */
    private int[]       path;
    /**
     * Recent climb steps, newest at index 0; navigateTo uses the head to spot a repeated step and
     * popPath trims from the tail.
     */
    private Vector      pathList;
    private int         reach;
    private int         distance;
    private int         tileRange;
    public byte difficulty = 0;
    private int         stuckCount;  // tracks how often the same path step came up again

    private Random      rand = new Random();

    private Decision    dec;
    private DecisionStack decStack = new DecisionStack();

    /**
     * Set by update each tick; checkForBuildable clears it when it has already chosen a decision,
     * so handleStates does not override that choice in the same tick.
     */
    private boolean     needReset = true;
    /**
     * Marks that a chase mode has started; the next tick on the ground ends the chase.
     */
    private boolean     jumpStarted = false;
    private int         delayCount;
    /**
     * False while patrolEdges walks to the first end, true once it has reached it.
     */
    private boolean     atBase = false;
    private int[]       leftTarget;
    private int[]       rightTarget;
    /**
     * Patrol ends in pixels, built by tryAmbush; chaseTarget points at whichever of leftTarget or
     * rightTarget was picked to visit first.
     */
    private int[]       chaseTarget;

    public UnitAI(byte rule) {
        bounds      = new ViewRect();
    }

    /**
     * Applies the tuning table for levels 1 and 2; any other value only stores the level and
     * leaves the fields as they were. Level 2 has lower ambushChance (4 against 10) and
     * engageBurst (2 against 5), so tryAmbush starts a wait less often and waits fewer ticks.
     */
    public final void setDifficulty(byte difficulty1) {
        difficulty = difficulty1;
        switch (difficulty) {
            case 1:     ambushChance = 10; bAgg = 80; bCalm = 100; engageBurst = 5; swayPeriod = 20;
                        kickInterval = 20; scanThreshold = 20; threatCooldown = 30;
                        leaveThreshold = 10; idleDuration = 20; twitchThreshold = 30; break;
            case 2:     ambushChance = 4;  bAgg = 80; bCalm = 100; engageBurst = 2; swayPeriod = 20;
                        kickInterval = 10; scanThreshold = 10; threatCooldown = 30;
                        leaveThreshold = 20; idleDuration = 20; twitchThreshold = 10; break;
            default:    break;
        }
    }

    /**
     * Binds the AI to its unit and derives the climb range from the unit's vertical extent.
     */
    public final void attachUnit(Enemy e) {
        unit    = e;
        int myHeight = 0;
        try {
            myHeight = unit.getExtent(2);
            new StringBuffer().append("able Y: ").append(myHeight).toString();
            reach = 14;
            int mySpeed = (Math.abs(unit.rangeScale * 7));
            distance   = Math.abs(myHeight);
            // Whole tiles the unit can climb, rounded down: an extent of 48 with 16-pixel tiles
            // gives 3, and findTileAhead then scans tileRange - 1 rows.
            tileRange =  (distance / tileSize);
        } catch (Exception k) {
            k.printStackTrace();
        }
        // Seeds the stack so the first update finds DEC_IDLE; calling attachUnit again pushes a
        // second entry on top.
        this.decStack.push(DEC_IDLE, null, null);
    }

    /**
     * Advances the per-tick counters; nothing runs while paused, and only tickCount advances when
     * there is no decision.
     */
    private final void handleTimers() {
        if (GameState.paused) return;
        tickCount++;
        if (dec == null) return;
        // For decision types other than these three, chaseTotal keeps its previous value.
        if (dec.type == DEC_SEEK_BASE || dec.type == DEC_CHASING) chaseTotal = kickInterval;
        else if (dec.type == DEC_PATROL_TURN) chaseTotal = scanThreshold;

        if (tickCount >= chaseTotal) {
            GameState.randomRange(0, 100);
            tickCount = 0;
        }
        /** cooldown timer */
        sparTimer++;
        // With level 1 (twitchThreshold 30) sparTimer first exceeds the threshold on the 31st
        // call, so roleRoll is redrawn every 31 ticks.
        if (sparTimer > twitchThreshold) {
            roleRoll = GameState.randomRange(0, 100);
            sparTimer = 0;
        }
        /** idle timer */
        idleTicks++;
        if (idleTicks >= idleDuration) {
            GameState.randomRange(0, 100);
            idleTicks = 0;
        }
    }

    /** ================= UPDATE ================= */
    public final void update() {
        // moveState 1 or a dead unit skips the whole tick; moveState 2 keeps the unit walking the
        // way its body faces (flipped means left) before the AI logic runs.
        if (unit.moveState == 1) return;
        if (unit.isDead()) return;
        if (unit.moveState == 2) {
            if (unit.body.flipped) unit.move(MOVE_LEFT);
            else unit.move(MOVE_RIGHT);
        }
        // More than ten repeated climb steps flush the recorded path so findRoute candidates are
        // tried afresh.
        if (stuckCount > 10) {
            pathList.removeAllElements(); // clear when stuck so the same steps are not repeated
            stuckCount = 0;
        }
        dec = decStack.peek();
        if (dec != null) {
            new StringBuffer().append("Decision :").append(difficulty).append(dec.type).toString();
        }
        // Reset before checkForBuildable, which may clear it to keep its own decision for this
        // tick.
        needReset = true;
        if (dec != null && dec.type != DEC_ATTACK) {
            handleTimers();
            checkForBuildable();
        }
        if (needReset) handleStates();

        // A set inCombat hands the tick to the steering mode; otherwise the current decision
        // drives navigation. delay advances every tick, which engageThreat also counts on.
        if (inCombat) doSteer();
        else          planMovement();

        delay++;
    }

    /**
     * Maps level 2 to role 2 and level 1 to role 3; handleStates uses the role to decide whether
     * moving decisions are left alone.
     */
    private final byte getRole() {
        if (difficulty == 2) return 2;
        if (difficulty == 1) return 3;
        return 0;
    }

    /**
     * Default transitions: an idle unit at level 2 heads home and at level 1 starts chasing. For
     * patrol, seek-base and chasing, role 3 switches to chasing (startChasing leaves an existing
     * chase untouched) and role 2 keeps the decision.
     */
    private final void handleStates() {
        if (GameState.paused) return;
        if (!needReset) return;
        needReset = false;
        if (dec == null) return;
        switch (dec.type) {
            case DEC_IDLE:
                if (difficulty == 2) { goHome(); return; }
                if (difficulty == 1) { startChasing(); return; }
                break;
            case DEC_WAIT:
                return;
            case DEC_BUILDING:
                return;
            case DEC_PATROL:
            case DEC_SEEK_BASE:
            case DEC_CHASING:
                switch (getRole()) {
                    case 2: return;
                    case 3: startChasing(); break;
                    default: break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Priority checks that can replace the decision before handleStates runs: climbing when
     * blocked or bumped, engaging from the air when stronger than the player, grabbing a building
     * when weak or unarmed, and engaging when the unit already has an attacking target.
     */
    private final void checkForBuildable() {
        if (GameState.paused) return;
        if (dec == null) return;

        // Nothing in this class sets these flags to true; they are cleared here after one climb
        // search.
        if (blocked || bumped) {
            findTileAhead();
            blocked = false;
            bumped = false;
        }
        if (unit.isInAir()) {
            // Strength is compared with the unit at GameState.playerIndex; the air engagement
            // clears needReset so handleStates keeps it.
            if (unit.strength > GameCanvas.units[GameState.playerIndex].strength) {
                inCombat = true;
                mode = SI_ENGAGE;
                needReset = false;
            } else {
                findTileAhead();
            }
        } else {
            // Below 10 strength, building type 6 is preferred over 5. needReset is cleared
            // whenever such a slot exists, even when buildThis declines it, so handleStates is
            // skipped for the tick.
            if (unit.strength < 10) {
                GameMap scene = GameCanvas.scene;
                if (scene.findSlotByType(6) >= 0) {
                    buildThis(6);
                    needReset = false;
                } else if (scene.findSlotByType(5) >= 0) {
                    buildThis(5);
                    needReset = false;
                }
                if (mode != SI_ENGAGE && unit.getTarget() != null && unit.attacking) {
                    mode = SI_ENGAGE;
                    inCombat = true;
                }
                return;
            }
            // An unarmed unit goes for building 4; at level 1 a roll under leaveThreshold replaces
            // that with an approach on the enemy at once.
            if (unit.weapon.getLevel() == 0) {
                buildThis(4);
                needReset = false;
                if (difficulty == 1 && roleRoll < leaveThreshold) approachEnemy();
                return;
            }
        }
        if (mode != SI_ENGAGE && unit.getTarget() != null && unit.attacking) {
            mode = SI_ENGAGE;
            inCombat = true;
        }
    }

    /**
     * Switches to DEC_BUILD_GRAB for the first object of btype, only when no grab is already
     * active, the object's state is at least 2 and the tile under it is solid.
     */
    private final void buildThis(int btype) {
        if (dec.type == DEC_BUILD_GRAB) return;
        GameMap scene = GameCanvas.scene;
        Player[] ents = scene.objects;
        int bix = -1;
        if ((bix = scene.findSlotByType(btype)) < 0) return;
        if (ents[bix].state < 2) return;
        // the tile below the building must be solid
        if (!scene.isBlockedTile(ents[bix].getBounds().x / scene.cellW, (ents[bix].getBounds().y - ents[bix].getBounds().height / 2) / scene.cellH + 1)) {
            return;
        }
        if (bix > -1) {
            // The goal rect keeps x, width and height but lifts y by half the height, the same
            // point used for the solid check.
            int[] params = {ents[bix].getBounds().x, ents[bix].getBounds().y - ents[bix].getBounds().height / 2, ents[bix].getBounds().width, ents[bix].getBounds().height};
            decStack.pop();
            decStack.push(DEC_BUILD_GRAB, params, null);
        }
    }

    /**
     * Replaces the top decision; planMovement then walks the unit onto the hero and presses action
     * on arrival.
     */
    public final void approachEnemy() {
        decStack.pop();
        decStack.push(DEC_APPROACH_ENEMY, null, null);
    }

    /**
     * Goal is the bounds of slot 1 with y moved down by half its height; the rect goes in as a
     * reference, not as params.
     */
    private final void seekBase() {
        ViewRect c = GameCanvas.scene.getSlot1().getBounds();
        c.y = c.y + c.height / 2;
        decStack.pop();
        decStack.push(DEC_SEEK_BASE, null, c);
    }

    /**
     * Sends this unit to slot 3 and, at level 1, takes over the hero role.
     */
    private final void swapWithUnit() {
        decStack.pop();
        decStack.push(DEC_SEEK_BASE, new int[]{GameCanvas.scene.getSlot3().getBounds().x, GameCanvas.scene.getSlot3().getBounds().y, GameCanvas.scene.getSlot3().getBounds().width, GameCanvas.scene.getSlot3().getBounds().height}, null);

        Enemy[] t = GameCanvas.units;
        // Each pair reads the hero AI's value into this AI and writes it straight back, so both
        // end up holding the hero's tuning.
        if (difficulty == 1) {
            ambushChance     = t[GameState.heroIndex].ai.ambushChance;
            t[GameState.heroIndex].ai.ambushChance = ambushChance;

            engageBurst      = t[GameState.heroIndex].ai.engageBurst;
            t[GameState.heroIndex].ai.engageBurst = engageBurst;

            bAgg             = t[GameState.heroIndex].ai.bAgg;
            t[GameState.heroIndex].ai.bAgg = bAgg;

            bCalm            = t[GameState.heroIndex].ai.bCalm;
            t[GameState.heroIndex].ai.bCalm = bCalm;

            swayPeriod       = t[GameState.heroIndex].ai.swayPeriod;
            t[GameState.heroIndex].ai.swayPeriod = swayPeriod;

            kickInterval     = t[GameState.heroIndex].ai.kickInterval;
            t[GameState.heroIndex].ai.kickInterval = kickInterval;

            scanThreshold    = t[GameState.heroIndex].ai.scanThreshold;
            t[GameState.heroIndex].ai.scanThreshold = scanThreshold;

            threatCooldown   = t[GameState.heroIndex].ai.threatCooldown;
            t[GameState.heroIndex].ai.threatCooldown = threatCooldown;

            leaveThreshold   = t[GameState.heroIndex].ai.leaveThreshold;
            t[GameState.heroIndex].ai.leaveThreshold = leaveThreshold;

            idleDuration     = t[GameState.heroIndex].ai.idleDuration;
            t[GameState.heroIndex].ai.idleDuration = idleDuration;

            twitchThreshold  = t[GameState.heroIndex].ai.twitchThreshold;
            t[GameState.heroIndex].ai.twitchThreshold = twitchThreshold;

            // Levels are traded without calling setDifficulty, so the copied tuning stays in
            // place; heroIndex now points at this unit.
            difficulty = 2;
            t[GameState.heroIndex].ai.difficulty = 1;
            GameState.heroIndex = this.unit.index;
        }
    }

    /** Looks for a solid tile above, scanning towards the hero, and climbs to it. */
    public final void findTileAhead() {
        // Runs only on the ground and when not already climbing, so a climb in progress is not
        // restarted.
        if (unit.onGround() && this.dec.type != DEC_CLIMB) {
            Enemy hero = GameCanvas.hero;
            GameMap scene = GameCanvas.scene;
            // Columns step by +1 when the unit is right of the hero and by -1 otherwise, starting
            // from the unit's own column.
            int coordX = unit.body.x > hero.body.x ? 1 : -1;
            int range = tileRange - 1;
            int col = unit.tileCol;
            // With tileRange 3 and tileRow 10, range is 2 and rows 7 and 8 are tested for solid
            // ground beneath them. A negative startRow allows one pass only, because the while
            // test requires startRow >= 0.
            int startRow = unit.tileRow - 1 - range;
            int[] found = null;
            do {
                try {
                    for (int row = startRow; row < startRow + range && row < scene.tileGrid.length; row++) {
                        if (row + 1 < scene.tileGrid.length && scene.isBlockedTile(col, row + 1)) {
                            found = new int[2];
                            found[0] = col;
                            found[1] = row;
                            // The first hit is kept; col is set to 100 so that, on grids of at
                            // most 99 columns, the while test ends the scan.
                            col = 100;
                            break;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                col += coordX;
            } while (startRow < scene.tileGrid.length && startRow >= 0 && col >= 0 && col < scene.tileGrid[startRow].length);
            // The hit tile becomes a one-cell pixel rect goal for DEC_CLIMB; with no hit the
            // decision stays unchanged.
            if (found != null) {
                int[] params = new int[4];
                params[0] = found[0] * scene.cellW;
                params[1] = found[1] * scene.cellH;
                params[2] = scene.cellW;
                params[3] = scene.cellH;
                decStack.pop();
                decStack.push(DEC_CLIMB, params, null);
            }
        }
    }

    /** Walks back and forth between the two ends of the current ledge. */
    private final void patrolEdges() {
        // First walks to chaseTarget; once there, walks to the other end, and arriving there hands
        // over to goHome at level 2 or to chasing otherwise.
        if (!atBase) {
            if (chaseTarget != null)
                bounds.set(chaseTarget[0], chaseTarget[1], chaseTarget[2], chaseTarget[3]);
            if (navigateTo(bounds)) {
                atBase = true;
                return;
            }
        } else {
            // chaseTarget is not updated, so the opposite end is chosen by comparing with the
            // first end picked.
            if (chaseTarget == leftTarget) {
                // switch to the other target
                if (chaseTarget != null)
                    bounds.set(rightTarget[0], rightTarget[1], rightTarget[2], rightTarget[3]);
            } else if (chaseTarget == rightTarget && chaseTarget != null) {
                bounds.set(leftTarget[0], leftTarget[1], leftTarget[2], leftTarget[3]);
            }
            if (navigateTo(bounds)) {
                if (difficulty == 2) {
                    goHome();
                    return;
                }
                startChasing();
            }
        }
    }

    private final void moveToTarget() {
        // params take precedence over the target rect; with neither, bounds keeps the last goal.
        if (dec.params != null) bounds.set(dec.params[0], dec.params[1], dec.params[2], dec.params[3]);
        else if (dec.target != null) bounds.set(dec.target.x, dec.target.y, dec.target.width, dec.target.height);

        if (navigateTo(bounds)) { // true if arrived
            if (difficulty == 2) {
                goHome();
                return;
            }
            startChasing();
        }
    }

    /**
     * Enters steering, so update calls doSteer from the next tick on; a null target keeps the
     * previous one.
     */
    private final void setTarget(int[] target1, int mode2) {
        inCombat = true;
        if (target1 != null) target = target1;
        mode = mode2;
    }

    /** ================= EXECUTE DECISION ================= */
    private final void doSteer() {
        // Dispatches the steering mode; mode -1 or any other value does nothing and leaves
        // inCombat as it is.
        switch (mode) {
            case SI_CHASE_LEFT:
                chaseTargetLeft();
                return;
            case SI_CHASE_RIGHT:
                chaseTargetRight();
                return;
            case SI_AUTO_MOVE:
                autoMove();
                return;
            case SI_ENGAGE:
                engageThreat();
                break;
            default:
                break;
        }
    }

    /**
     * Turns the current decision into movement when the unit is not steering.
     */
    private final void planMovement() {
        Enemy hero = GameCanvas.hero;
        GameMap scene = GameCanvas.scene;
        // path is computed from bounds as left by the previous tick, before this tick's goal is
        // set.
        if (unit.onGround())
            path = findNearestRoute(bounds);
        if (dec == null) return;
        switch (dec.type) {
            case DEC_WAIT:
                // Counts ticks against params[0] with a post-increment: for a wait of 5 the check
                // passes on the sixth call, which resets delayCount and picks the next decision.
                if (delayCount++ >= dec.params[0]) {
                    delayCount = 0;
                    if (difficulty == 2) {
                        goHome();
                        return;
                    }
                    startChasing();
                    return;
                }
                break;
            case DEC_BUILDING:
                return;
            case DEC_PATROL:
                moveToTarget();
                return;
            case DEC_SEEK_BASE:
                moveToTarget();
                return;
            case DEC_CHASING: {
                // An attacking target switches to engage, but the unit still walks toward the
                // hero's side below in this tick.
                if (!hero.isDead() && unit.getTarget() != null && unit.attacking) {
                    mode = SI_ENGAGE;
                    inCombat = true;
                    needReset = false;
                }
                // stand one tile beside the hero, staying off the map edges
                int sideX;
                // A flipped hero gets the unit on its left, otherwise on its right; the left side
                // is swapped when its column is below 2 and the right side when past tileCols - 2.
                // Example with 16-pixel cells: a flipped hero at x 20 gives 4 / 16 = 0, below 2,
                // so sideX becomes 36.
                if (hero.body.flipped) {
                    if ((sideX = hero.body.x - scene.cellW) / scene.cellW < 2) {
                        sideX = hero.body.x + scene.cellW;
                    }
                } else if ((sideX = hero.body.x + scene.cellW) / scene.cellW > scene.tileCols - 2) {
                    sideX = hero.body.x - scene.cellW;
                }
                bounds.set(sideX, hero.body.y - scene.cellH, hero.hitWidth, hero.hitHeight);
                if (navigateTo(bounds)) {
                    inCombat = true;
                    mode = SI_ENGAGE;
                    needReset = false;
                    return;
                }
                break;
            }
            case DEC_APPROACH_ENEMY:
                // Aims at the hero's own position, one cell higher, with the hero's hit size;
                // arrival presses action each tick and the decision remains in place.
                bounds.set(hero.body.x,
                        hero.body.y - scene.cellH,
                        hero.hitWidth,
                        hero.hitHeight);
                if (navigateTo(bounds)) unit.move(MOVE_ACTION);
                break;
            case DEC_PATROL_TURN:
                patrolEdges();
                return;
            case DEC_BUILD_GRAB:
                moveToTarget();
                return;
            case DEC_CLIMB:
                moveToTarget();
                return;
            case DEC_ATTACK:
                return;
            default:
                break;
        }
    }

    /** ================= ENGAGE ================= */
    private final void engageThreat() {
        // Attack rhythm driven by delay, which update also increments: from delay 0 the unit acts
        // while delay is below 20, about ten ticks because of the double increment, then two ticks
        // pass through subState before delay resets to 0.
        if (unit.moveState == 2) return;
        if (delay < 20) {
            unit.move(MOVE_ACTION);
            delay++;
        } else {
            subState++;
            if (subState > 1) {
                subState = 0;
                delay = 0;
            }
        }
        // Losing the target or the attack ends the engagement; tryAmbush may queue a wait or a
        // patrol for the next tick.
        if (unit.getTarget() == null || !unit.attacking) {
            tryAmbush(ambushChance, engageBurst);
            delay = 0;
            inCombat = false;
            mode = -1;
        }
    }

    /** ================= PATROL ================= */
    private final void autoMove() {
        // Walks along the row using target[0] as direction, turning at the map edges, and leaves
        // steering when the unit leaves the ground or no open tile remains on its row.
        GameMap scene = GameCanvas.scene;
        // A busy unit is pushed left when beyond tileCols - 4 columns, and right otherwise.
        if (unit.busy) {
            if (unit.body.x > scene.cellW * (scene.tileCols - 4)) unit.move(MOVE_LEFT);
            else unit.move(MOVE_RIGHT);
        }
        if (!unit.onGround()) {
            inCombat = false;
            mode = -1;
            popPath();
            tryAmbush(ambushChance, engageBurst);
        } else if (unit.body.x / scene.cellW > scene.tileCols - 2) {
            if (unit.atEdge) {
                target[0] = 0;
                unit.move(MOVE_LEFT);
            } else if (scene.getCollisionBits(unit) != 128) {
                unit.move(MOVE_JUMP);
            }
        } else if (unit.body.x / scene.cellW < 2) {
            if (unit.atEdge) {
                target[0] = 1;
                unit.move(MOVE_RIGHT);
            } else if (scene.getCollisionBits(unit) != 128) {
                unit.move(MOVE_JUMP);
            }
        } else if (target[0] == 0) unit.move(MOVE_LEFT);
        else unit.move(MOVE_RIGHT);

        // bounds only steers the left/right choice here; a null result means the unit's row has no
        // open tile or lies outside the grid.
        if (null == findNearestRoute(bounds)) {
            inCombat = false;
            mode = -1;
            popPath();
            tryAmbush(ambushChance, engageBurst);
        }
    }

    private final void chaseTargetLeft() {
        // The first call arms jumpStarted and calls steer; any later call that finds the unit on
        // the ground ends the chase and rolls tryAmbush. In between, the unit is nudged
        // horizontally toward the target column.
        if (jumpStarted && unit.onGround()) {
            jumpStarted = false;
            tryAmbush(ambushChance, engageBurst);
            inCombat = false;
            return;
        }
        if (!jumpStarted) jumpStarted = true;
        unit.steer(false);

        if (target != null) {
            // A 5-pixel dead zone: for target column 5 with 16-pixel tiles (x 80), x 74 moves
            // right, x 86 moves left, and 75 to 85 leave it.
            if (unit.body.x + 5 < tileToPixel(target[0])) {
                unit.move(MOVE_RIGHT);
                return;
            }
            if (unit.body.x - 5 > tileToPixel(target[0])) {
                unit.move(MOVE_LEFT);
            }
        }
    }

    private final void chaseTargetRight() {
        // Mirrors chaseTargetLeft except for steer(true); it expects target to be set, as
        // setTarget does for this mode.
        if (jumpStarted && unit.onGround()) {
            jumpStarted = false;
            tryAmbush(ambushChance, engageBurst);
            inCombat = false;
            return;
        }
        if (!jumpStarted) jumpStarted = true;
        unit.steer(true);

        if (unit.body.x + 5 < tileToPixel(target[0])) {
            unit.move(MOVE_RIGHT);
            return;
        }
        if (unit.body.x - 5 > tileToPixel(target[0])) {
            unit.move(MOVE_LEFT);
        }
    }

    /**
     * An atEdge unit swaps roles through swapWithUnit; any other unit seeks slot 1.
     */
    private final void goHome() {
        if (!unit.atEdge) {
            seekBase();
            return;
        }
        swapWithUnit();
    }

    private final void startChasing() {
        // Keeps an existing chase entry rather than replacing it.
        if (dec.type != DEC_CHASING) {
            decStack.pop();
            decStack.push(DEC_CHASING, null, null);
        }
    }

    /**
     * Picks what follows a steering phase: a wait of waitTicks with chance percent, otherwise,
     * after a second roll, a patrol between the ends of the walkable span under the unit.
     */
    private final void tryAmbush(int chance, int waitTicks) {
        if (unit.busy) return;
        // For chance 10, remainders 0 to 9 start a wait.
        if (Math.abs(rand.nextInt()) % 100 < chance) {
            int[] p = {waitTicks};
            this.decStack.pop();
            this.decStack.push(DEC_WAIT, p, null);
            return;
        }
        // A roll above chance leaves the decision unchanged.
        if (GameState.randomRange(0, 100) > chance) return;

        GameMap scene = GameCanvas.scene;
        int[] span;
        // A span starting at column 0 is rejected along with a null result.
        if ((span = scene.findWalkableSpan(unit.body.x / scene.cellW, unit.body.y / scene.cellH)) != null && span[0] != 0) {
            // span[0] and span[1] are columns pulled one tile inward and span[2] a row lifted by
            // one, all converted to pixels. Example with 16-pixel cells: {3, 9, 12} becomes x 64,
            // x 128 and y 176.
            span[0] = (span[0] + 1) * scene.cellW;
            span[1] = (span[1] - 1) * scene.cellW;
            span[2] = (span[2] - 1) * scene.cellH;
            leftTarget  = new int[]{span[0], span[2], scene.cellW, scene.cellH}; // top left bounds
            rightTarget = new int[]{span[1], span[2], scene.cellW, scene.cellH}; // top left bounds

            // Picks which end patrolEdges visits first.
            if (GameState.randomRange(0, 1) == 1)
                chaseTarget = leftTarget;
            else
                chaseTarget = rightTarget;

            this.decStack.pop();
            // rightTarget is copied into params, but patrolEdges reads the ends from the fields;
            // atBase false restarts the walk to the first end.
            this.decStack.push(DEC_PATROL_TURN, rightTarget, null);
            atBase = false;
            new StringBuffer().append("").append(dec.type).toString();
        }
    }

    /** ================= PATHFIND ================= */
    private final boolean navigateTo(ViewRect box) {
        // Moves the unit one step toward box and returns true only when the unit's box already
        // overlaps it; the climb and drop logic runs only on the ground.
        if (isBlocked(box)) return true;
        GameMap scene = GameCanvas.scene;
        if (unit.getBox().x >= box.x + box.width) unit.move(MOVE_LEFT);
        else if ((unit.getBox().x + unit.getBox().width) < box.x) unit.move(MOVE_RIGHT);

        // Smallest horizontal gap to a standable span seen so far, so the unit walks toward the
        // nearest one.
        int diff = 99999;
        if (unit.onGround()) {
            // Bottoms within one cell height count as the same level, and the unit walks toward
            // box.x, overriding the move above.
            if (Math.abs((unit.getBox().y + unit.getBox().height) - box.y - box.height) < scene.cellH) { // aligned
                int dist = unit.getBox().x - box.x > 0 ? 1 : -1;
                if (dist > 0) unit.move(MOVE_LEFT);
                else unit.move(MOVE_RIGHT);
            } else if (unit.getBox().y > box.y + box.height) { // target is higher
                // Target higher than the unit: each ledge pair from findRoute is tried in turn.
                pathX = findRoute(box);
                if (pathList == null) pathList = new Vector();

                if (pathX != null) {
                    for (int i = 0; i < pathX.length; i += 2) {
                        // Empty route slots hold 0, so a pair at column 0 is skipped as well.
                        if (pathX[i] == 0) continue;

                        if (pathX != null) {
                            int v = pathList.size();
                            if (v > 0) {
                                // Index 0 holds the most recent step; seeing it again zeroes this
                                // pair, then drops the oldest step when more than one is stored,
                                // or otherwise counts toward the stuck limit checked in update.
                                int[] leading = (int[]) pathList.elementAt(0);
                                if (pathX[i] == leading[0] && pathX[i + 1] == leading[1]) {
                                    // same step as last time
                                    pathX[i] = 0;
                                    pathX[i + 1] = 0;
                                    if (pathList.size() > 1) {
                                        popPath();
                                        continue;
                                    }
                                    stuckCount++;
                                    continue;
                                }
                            }
                        }

                        int[] h;
                        // A pair is usable when the tile below it has a walkable span; a reachable
                        // one starts a chase mode, is recorded as the newest step and ends this
                        // call.
                        if ((h = scene.findWalkableSpan(pathX[i], pathX[i + 1] + 1)) != null) { // standable
                            if (isClearLeft(pathX[i], pathX[i + 1] + 1)) {
                                int[] newTarget = new int[]{pathX[i], pathX[i + 1]};
                                setTarget(newTarget, SI_CHASE_LEFT);
                                pathList.insertElementAt(newTarget, 0);
                                return false;
                            }
                            if (isClearRight(pathX[i], pathX[i + 1] + 1)) {
                                int[] newTarget = new int[]{pathX[i], pathX[i + 1]};
                                setTarget(newTarget, SI_CHASE_RIGHT);
                                pathList.insertElementAt(newTarget, 0);
                                return false;
                            }
                            // Otherwise the unit walks toward the start column of the nearest span
                            // found so far.
                            if (diff > Math.abs(unit.getBox().x - h[0] * scene.cellW)) {
                                // walk towards the closest reachable span
                                diff = Math.abs(unit.getBox().x - h[0] * scene.cellW);
                                // Bits 1 and 2 of blockedDirs send a stop command before the move
                                // to the right and to the left respectively.
                                int currentSub = unit.blockedDirs;
                                if (unit.getBox().x < h[0] * scene.cellW) {
                                    if ((currentSub & (1 << 1)) != 0) {
                                        unit.move(MOVE_STOP);
                                    }
                                    unit.move(MOVE_RIGHT);
                                } else {
                                    if ((currentSub & (1 << 2)) != 0) {
                                        unit.move(MOVE_STOP);
                                    }
                                    unit.move(MOVE_LEFT);
                                }
                            }
                        }
                    }
                }
            } else if (unit.getBox().y + unit.getBox().height < box.y) { // target is lower
                // Target lower: jump when possible and forget the recorded path; otherwise switch
                // to SI_AUTO_MOVE with the nearest open tile, but only if its column is off both
                // map borders, its row is below tileRows - 2, and the unit is neither auto-moving
                // nor patrolling.
                if (unit.canJump()) {
                    unit.move(MOVE_JUMP);
                    if (pathList != null) pathList.removeAllElements();
                } else if (path != null && mode != SI_AUTO_MOVE && dec.type != DEC_PATROL
                        && path[1] > 0 && path[1] < scene.tileCols - 1 && path[2] < scene.tileRows - 2) {
                    setTarget(path, SI_AUTO_MOVE);
                }
            }
        }
        return false;
    }

    /** Finds the nearest open tile left and right on the unit's row; returns {side, col, row}. */
    private final int[] findNearestRoute(ViewRect box) {
        // Scans the unit's row outward from its column; both scans start at the unit's own column,
        // so an open tile there is found by both.
        GameMap scene = GameCanvas.scene;
        int h;
        if ((h = unit.tileRow) > scene.tileGrid.length - 1) return null;

        int[] leftTile = null;
        int i = unit.tileCol;
        do {
            if (scene.isOpenTile(i, h)) {
                leftTile = new int[2];
                leftTile[0] = i;
                leftTile[1] = h;
                break;
            }
        } while (--i >= 0);

        int[] rightTile = null;
        i = unit.tileCol;
        do {
            if (scene.isOpenTile(i, h)) {
                rightTile = new int[2];
                rightTile[0] = i;
                rightTile[1] = h;
                break;
            }
            i++;
        } while (i < scene.tileGrid[h].length);

        // With only one side found it is returned directly, side 0 for left and 1 for right.
        if (leftTile == null && rightTile == null) return null;

        int[] t = new int[3];
        if (leftTile == null) {
            t[0] = 1;
            t[1] = rightTile[0];
            t[2] = rightTile[1];
            return t;
        }
        if (rightTile == null) {
            t[0] = 0;
            t[1] = leftTile[0];
            t[2] = leftTile[1];
            return t;
        }

        // Squared distances from the box centre to each tile centre, with halfTile used on both
        // axes. Example with 16-pixel cells: centre (100, 50) and left tile (3, 2) give 44 squared
        // plus 10 squared = 2036; right tile (8, 2) gives 36 squared plus 10 squared = 1396, so
        // the right tile wins.
        int distance2 = ((box.x + (box.width >> 1)) - (leftTile[0] * scene.cellW + halfTile));   // left
        int distance2h = ((box.y + (box.height >> 1)) - (leftTile[1] * scene.cellH + halfTile));
        distance2 = distance2 * distance2 + distance2h * distance2h;

        int distance1 = ((box.x + (box.width >> 1)) - (rightTile[0] * scene.cellW + halfTile));  // right
        int distance1h = ((box.y + (box.height >> 1)) - (rightTile[1] * scene.cellH + halfTile));

        // A tie, including both scans finding the same tile, goes to the right.
        if (distance2 < distance1 * distance1 + distance1h * distance1h) {
            t[0] = 0;
            t[1] = leftTile[0];
            t[2] = leftTile[1];
        } else {
            t[0] = 1;
            t[1] = rightTile[0];
            t[2] = rightTile[1];
        }
        return t;
    }

    /** Scans the rows above the unit for ledges, first towards the box, then away; returns col/row pairs. */
    private final int[] findRoute(ViewRect box) {
        // Returns up to two {col, row} pairs in a four-slot array, zeros where nothing was found:
        // one from scanning toward box and one from scanning the other way; null when the scan
        // would start above the grid.
        GameMap scene = GameCanvas.scene;
        int[] route = new int[4];
        // An extent of 48 with 16-pixel rows scans 3 rows, starting 4 rows above the unit's row.
        int maxDepth = unit.getExtent(2) / scene.cellH;
        int col = unit.tileCol;
        int startRow = unit.tileRow - 1 - maxDepth;
        if (startRow < 0) return null;

        // Forward direction is +1 when the unit is left of box.x, else -1.
        int stepX = unit.body.x < box.x ? 1 : -1;
        int count = 0;
        do {
            try {
                int stop = 0;
                for (int row = startRow; row < startRow + maxDepth && row < scene.tileGrid.length; row++) {
                    if (row + 1 < scene.tileGrid.length && scene.isBlockedTile(col, row + 1)) {
                        // A right neighbour on row startRow + 1 with attribute 2, or a left one
                        // with attribute 4, does not depend on the row being tested, so that
                        // column yields no pair and the forward scan stops after the row loop.
                        if (col + 1 < scene.tileCols && startRow + 1 < scene.tileRows
                                && scene.tileGrid[startRow + 1][col + 1] != -1
                                && scene.tileAttrs[scene.tileGrid[startRow + 1][col + 1]] == 2) {
                            switch (scene.tileAttrs[scene.tileGrid[startRow + 1][col + 1]]) {
                                case 1:
                                case 2:
                                case 4:
                                case 8:
                                    stop = 1;
                                    continue;
                                default:
                                    break;
                            }
                        }
                        if (col - 1 > 0 && startRow + 1 < scene.tileRows
                                && scene.tileGrid[startRow + 1][col - 1] != -1
                                && scene.tileAttrs[scene.tileGrid[startRow + 1][col - 1]] == 4) {
                            switch (scene.tileAttrs[scene.tileGrid[startRow + 1][col - 1]]) {
                                case 1:
                                case 2:
                                case 4:
                                case 8:
                                    stop = 1;
                                    continue;
                                default:
                                    break;
                            }
                        }
                        if (stepX > 0) col++;
                        else col--;
                        // Records the column one step beyond the ledge in the scan direction, with
                        // the ledge row, then sets col to -11 so the next step (to -10 or -12)
                        // ends the loop.
                        route[count] = col;
                        route[count + 1] = row;
                        count += 2;
                        col = -11;
                        break;
                    }
                }
                // Exceptions from the scan are printed and the next column is tried.
                if (stop != 0) break;
            } catch (Exception q2) {
                q2.printStackTrace();
            }
        } while ((col += stepX) >= 0 && col < scene.tileGrid[startRow].length);

        // Backward pass from the unit's column, away from box; here neighbours on row + 1 with any
        // attribute 1, 2, 4 or 8 on either side stop it without a pair.
        int backCol = unit.tileCol;
        int stepBack = -stepX;
        int stop2;
        do {
            stop2 = 0;
            for (int row = startRow; row < startRow + maxDepth && row < scene.tileGrid.length; row++) {
                if (row + 1 < scene.tileGrid.length && scene.isBlockedTile(backCol, row + 1)) {
                    if (backCol + 1 < scene.tileCols && row + 1 < scene.tileRows
                            && scene.tileGrid[row + 1][backCol + 1] != -1) {
                        switch (scene.tileAttrs[scene.tileGrid[row + 1][backCol + 1]]) {
                            case 1:
                            case 2:
                            case 4:
                            case 8:
                                stop2 = 1;
                                continue;
                            default:
                                break;
                        }
                    }
                    if (backCol - 1 > 0 && row + 1 < scene.tileRows
                            && scene.tileGrid[row + 1][backCol - 1] != -1) {
                        switch (scene.tileAttrs[scene.tileGrid[row + 1][backCol - 1]]) {
                            case 1:
                            case 2:
                            case 4:
                            case 8:
                                stop2 = 1;
                                continue;
                            default:
                                break;
                        }
                    }
                    // Skips a pair equal to the forward result; count <= 1 means no forward pair
                    // exists.
                    if (count <= 1 || route[count - 2] != backCol || route[count - 1] != row) {
                        if (stepBack > 0) backCol++;
                        else backCol--;
                        route[count] = backCol;
                        route[count + 1] = row;
                        count += 2;
                        backCol = -11;
                        break;
                    }
                }
            }
        } while (stop2 == 0 && (backCol += stepBack) >= 0 && backCol < scene.tileGrid[startRow].length);
        // Unfilled slots stay 0, which navigateTo treats as empty.
        return route;
    }

    /**
     * Left-chase reach: the tile must not lie more than extent(1) plus one cell above the unit's
     * y, and must be within reach * rangeScale pixels horizontally, e.g. 28 pixels for rangeScale
     * 2.
     */
    private final boolean isClearLeft(int x, int y) {
        Enemy e = unit;
        int a = e.body.x;
        int b = e.body.y;
        if (b - e.getExtent(1) - GameCanvas.scene.cellH > tileToPixel(y)) // completely out of range
            return false;
        if (Math.abs(tileToPixel(x) - a) > reach * e.rangeScale) return false;
        return true;
    }

    /**
     * Right-chase variant: height limit from extent(2) and twice the horizontal reach, 56 pixels
     * for rangeScale 2.
     */
    private final boolean isClearRight(int x, int y) {
        Enemy e = unit;
        int a = e.body.x;
        int b = e.body.y;
        if (b - e.getExtent(2) - GameCanvas.scene.cellH > tileToPixel(y)) // completely out of range
            return false;
        if (Math.abs(tileToPixel(x) - a) > reach * e.rangeScale * 2) return false;
        return true;
    }

    /**
     * Arrival test for navigateTo: any overlap between the unit's box and the goal counts.
     */
    private final boolean isBlocked(ViewRect box) {
        if (GameState.intersects(unit.getBox(), box))
            return true;
        return false;
    }

    /**
     * Tile index to pixel offset using the cell width, for columns and rows alike.
     */
    public static final int tileToPixel(int tile) {
        return tile * tileSize;
    }

    /**
     * In debug mode only, fills the current goal rect in green, shifted by the camera into screen
     * space.
     */
    public final void paint(Graphics g, int camX, int camY) {
        if (GameState.showDebug) {
            g.setClip(0, 0, 1000, 1000);
            g.setColor(0x00ff00);
            g.fillRect(bounds.x - camX, bounds.y - camY, bounds.width, bounds.height);
        }
    }

    /**
     * Drops the oldest recorded step but always keeps at least one.
     */
    public final void popPath() {
        if (pathList != null && pathList.size() > 1) {
            pathList.removeElementAt(pathList.size() - 1);
        }
    }

    /**
     * Loads tuning bytes d[1] to d[11] and chooses the level; bytes are sign-extended, so a stored
     * 200 reads as -56.
     */
    public final void loadConfig(byte[] d) {
        ambushChance    = d[1];
        engageBurst     = d[2];
        bAgg            = d[3];
        bCalm           = d[4];

        // bAgg > bCalm - bAgg means bAgg is more than half of bCalm: 60 against 100 gives 60 > 40
        // and level 2, while 40 gives 40 > 60, false, and level 1. Level 2 also needs the stage's
        // unlocked entry to differ from 1, and stageNumber must be at least 1 for the index; it
        // makes this unit the hero.
        if (bAgg > bCalm - bAgg && GameState.unlocked[GameState.stageNumber - 1] != 1) {
            difficulty = 2;
            GameState.heroIndex = this.unit.index;
        } else {
            difficulty = 1;
        }
        swayPeriod      = d[5];
        kickInterval    = d[6];
        scanThreshold   = d[7];
        threatCooldown  = d[8];
        leaveThreshold  = d[9];
        idleDuration    = d[10];
        twitchThreshold = d[11];

        // setDifficulty then writes its table for the chosen level over the tuning fields.
        if (difficulty == 2) {
            setDifficulty((byte) 2);
            return;
        }
        setDifficulty((byte) 1);
    }
}
