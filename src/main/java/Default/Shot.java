/*
 * Moves a projectile fired by a Gun along an angle each frame and tests it against enemies or the
 * hero, NPCs, bonuses, a bounded area around the map offset, and map tiles. init_ani_shot must run
 * before shoot, and shoot before fly or draw, because those use gun, actor and bombActor. fly
 * chooses a stepping routine by gun.GunType. Each step recomputes the position from the start
 * point and the distance travelled, and a hit clears active; impacts with a bonus or a tile also
 * set showBomb and place bombActor at the impact. draw picks the animation row from the angle.
 */
package Default;

import SelveNia.Actor;
import SelveNia.Animation;

import javax.microedition.lcdui.Graphics;

public class Shot {

    public Animation ani = null;
    public Actor actor = null;
    public Gun gun;
    /**
     * Whether the shot is still live; once cleared, no further collision tests run, although the
     * position still updates while fly is called.
     */
    public boolean active;
    /**
     * Set when the shot hits a bonus or a map tile, so the explosion actor can be shown.
     */
    public boolean showBomb = false;
    /**
     * Launch point; each step's position is computed from it, not from the previous position.
     */
    public int startX, startY;
    /**
     * Distance from the start point, increased each step by shotRange / shotSpeed.
     */
    public short distance;
    /**
     * Size of the shot's own hit box, centred on the computed point by subtracting half of each.
     */
    public byte hitWidth = 4, hitHeight = 4;
    /**
     * Direction in degrees, fed to Common.sin and Common.cos and used by draw to choose a frame.
     */
    public short angle = 0;
    public Actor bombActor;

    public Shot() {
        active = false;
    }

    /**
     * Binds the shot to its gun and wraps the animations GameCanvas holds for this gun type in new
     * actors.
     */
    public void init_ani_shot(String filename, Gun g) {
        gun = g;
        if (ani != null) {
            ani = null;
        }
        ani = GameCanvas.ani_shot[gun.GunType];

        if (actor != null) {
            actor = null;
        }
        actor = new Actor(ani);

        if (Gun.bombAni != null) {
            Gun.bombAni = null;
        }
        // Gun.bombAni is static, so it is replaced with this gun type's explosion animation and
        // shared by every shot.
        Gun.bombAni = GameCanvas.ani_shotbomb[gun.GunType];
        bombActor = null;
        bombActor = new Actor(Gun.bombAni);
    }

    /**
     * Resets distance and arms the shot at (x, y) heading menc degrees; the explosion actor waits
     * at the launch point until an impact moves it.
     */
    public void shoot(byte shoot_tag, int x, int y, byte bSide, short menc) {
        distance = 0;
        active = true;
        startX = x;
        startY = y;
        angle = menc;
        bombActor.set_x(startX);
        bombActor.set_y(startY);
    }

    /**
     * Types 0 and 2 run fly1 shotSpeed times per call, type 1 runs it once, and type 3 runs
     * flyAngle shotSpeed times; other types do not move. With range 60 and speed 3, a type 0 call
     * takes three steps of 20, covering 60.
     */
    public void fly() {
        if (gun.GunType == 0 || gun.GunType == 2) {
            for (int i = 0; i < gun.shotSpeed; i++) {
                fly1();
            }
        } else if (gun.GunType == 1) {
            fly1();
        } else if (gun.GunType == 3) {
            for (int i = 0; i < gun.shotSpeed; i++) {
                flyAngle(angle);
            }
        }
    }

    /**
     * One movement step with collision handling, used by gun types 0, 1 and 2.
     */
    public void fly1() {
        Map map = GameCanvas.map;
        Player[] monster = GameCanvas.monster;
        Player hero = GameCanvas.hero;

        short mapX = map.get_x(), mapY = map.get_y();
        int Xtemp, Ytemp;

        // Common.sin and Common.cos are divided by 10000, so they are treated as scaled by 10000:
        // at distance 40 with a sine of 5000 the x offset is 40*5000/10000 = 20.
        distance += gun.shotRange / gun.shotSpeed;
        Xtemp = startX + (distance * Common.sin(angle) / 10000) - hitWidth / 2;
        Ytemp = startY + (distance * Common.cos(angle) / 10000) - hitHeight / 2;

        actor.set_x(Xtemp);
        actor.set_y(Ytemp);

        // Only a live shot tests targets: the hero's shots test monsters and bonuses, other shots
        // test the hero, and every shot tests NPCs.
        if (active) {
            if (gun.father.is_hero()) {
                for (int i = 0; i < GameCanvas.monster.length; i++) {
                    // Dead monsters, monsters in state 1 and the Common.ID_hero slot are skipped;
                    // the monster hit box is 10 units taller here, and the loop goes on after a
                    // hit, so one step can damage several monsters.
                    if (!GameCanvas.monster[i].isDead && GameCanvas.monster[i].GetState() != 1) {
                        if (i != Common.ID_hero && Common.isHit(Xtemp, Ytemp, hitWidth, hitHeight,
                                monster[i].actor.get_x() + monster[i].actor.get_cBoxHit_x(),
                                monster[i].actor.get_y() + monster[i].actor.get_cBoxHit_y(),
                                monster[i].actor.get_cBoxHit_w(), monster[i].actor.get_cBoxHit_h() + 10)) {
                            monster[i].hurt(gun.GunType, gun.attack);
                            active = false;
                        }
                    }
                }
            } else {
                if (Common.isHit(Xtemp, Ytemp, hitWidth, hitHeight,
                        hero.actor.get_x() + hero.actor.get_cBoxHit_x(),
                        hero.actor.get_y() + hero.actor.get_cBoxHit_y(),
                        hero.actor.get_cBoxHit_w(), hero.actor.get_cBoxHit_h() + 10)) {
                    // The hero takes damage only in state 0; in any other state the shot passes
                    // through and stays live.
                    if (hero.GetState() == 0) {
                        hero.hurt(gun.GunType, gun.attack);
                        active = false;
                    }
                }
            }
            NPC[] npc;
            if ((npc = GameCanvas.map.get_npc()) != null) {
                for (int i = 0; i < npc.length; i++) {
                    if (npc[i] != null && !npc[i].isDead()) {
                        if (Common.isHit(Xtemp, Ytemp, hitWidth, hitHeight,
                                npc[i].actor.get_x() + npc[i].actor.get_cBoxHit_x(),
                                npc[i].actor.get_y() + npc[i].actor.get_cBoxHit_y(),
                                npc[i].actor.get_cBoxHit_w(), npc[i].actor.get_cBoxHit_h())) {
                            npc[i].hurt();
                            active = false;
                        }
                    }
                }
            }
            // Bonuses in state 1 are damaged only by the hero's shots, and the explosion goes to
            // the bonus's x at the shot's current y.
            if (gun.father.is_hero()) {
                Bonus[] bonus;
                bonus = GameCanvas.map.get_bonus();
                for (int i = 0; i < bonus.length; i++) {
                    if (bonus[i] != null && bonus[i].getState() == 1) {
                        if (Common.isHit(Xtemp, Ytemp, hitWidth, hitHeight,
                                bonus[i].actor.get_x() + bonus[i].actor.get_cBoxHit_x(),
                                bonus[i].actor.get_y() + bonus[i].actor.get_cBoxHit_y(),
                                bonus[i].actor.get_cBoxHit_w(), bonus[i].actor.get_cBoxHit_h())) {
                            bonus[i].hurt();
                            bombActor.set_x(bonus[i].actor.get_x());
                            bombActor.set_y(actor.get_y());
                            active = false;
                            showBomb = true;
                        }
                    }
                }
            }
        }
        // 显示状态--判断子弹是否出界
        if (active) {
            int mapRelativeX = Xtemp - mapX;
            int mapRelativeY = Ytemp - mapY;
            // Moving outside a 352 by 416 area measured from the map's current offset ends the
            // shot without an explosion.
            if (mapRelativeX < 0 || mapRelativeX > 352 || mapRelativeY < 0 || mapRelativeY > 416) {
                active = false;
            }
        }
        if (active) {
            short result;
            // Tile codes 1, 2, 4, 8 and any other non-zero code stop the shot and place the
            // explosion at the left edge of the tile column (x 75 with 16-wide cells gives
            // 75/16*16 = 64); code 64 shows the explosion but lets shots at exactly 90 or 270
            // degrees continue; 0 is open space.
            switch (result = map.check_hit(Xtemp, Ytemp)) {
                case 0:
                    break;
                case 1:
                case 2:
                case 4:
                case 8:
                    active = false;
                    if (gun.father.actor.get_isFaceX()) {
                        bombActor.set_x(Xtemp / map.mapCellW * map.mapCellW);
                    } else {
                        bombActor.set_x(Xtemp / map.mapCellW * map.mapCellW);
                    }
                    showBomb = true;
                    break;
                case 64:
                    if (angle != 90 && angle != 270) {
                        active = false;
                    }
                    if (gun.father.actor.get_isFaceX()) {
                        bombActor.set_x(Xtemp / map.mapCellW * map.mapCellW);
                    } else {
                        bombActor.set_x(Xtemp / map.mapCellW * map.mapCellW);
                    }
                    showBomb = true;
                    break;
                default:
                    active = false;
                    if (gun.father.actor.get_isFaceX()) {
                        bombActor.set_x(Xtemp / map.mapCellW * map.mapCellW);
                    } else {
                        bombActor.set_x(Xtemp / map.mapCellW * map.mapCellW);
                    }
                    showBomb = true;
                    break;
            }
            // The explosion takes the shot's y only when this step ended the shot, so a shot
            // continuing through code 64 leaves the explosion's y unchanged.
            if (!active) {
                bombActor.set_y(actor.get_y());
            }
        }
        // Type 1 also advances its animation each step and ends when is_nextFrame_toEnd reports
        // true, so its lifetime depends on the frame count rather than only on range.
        if (gun.GunType == 1) {
            if (!actor.is_nextFrame_toEnd()) {
                actor.nextFrame_Cyc();
            } else {
                active = false;
            }
        }
    }

    /**
     * Step for gun type 3, called with the shot's own angle. Unlike fly1 it does not enlarge hit
     * boxes, skips the NPC and bonus tests once the shot is spent, damages the bonus after placing
     * the explosion, and always loops the animation.
     */
    public void flyAngle(int menc) {
        Map map = GameCanvas.map;
        Player[] monster = GameCanvas.monster;
        Player hero = GameCanvas.hero;

        short mapX = map.get_x(), mapY = map.get_y();
        int Xtemp, Ytemp;

        distance += gun.shotRange / gun.shotSpeed;
        Xtemp = startX + (distance * Common.sin(menc) / 10000) - hitWidth / 2;
        Ytemp = startY + (distance * Common.cos(menc) / 10000) - hitHeight / 2;

        actor.set_x(Xtemp);
        actor.set_y(Ytemp);

        if (active) {
            if (gun.father.is_hero()) {
                for (int i = 0; i < GameCanvas.monster.length; i++) {
                    if (!GameCanvas.monster[i].isDead && GameCanvas.monster[i].GetState() != 1) {
                        if (i != Common.ID_hero && Common.isHit(Xtemp, Ytemp, hitWidth, hitHeight,
                                monster[i].actor.get_x() + monster[i].actor.get_cBoxHit_x(),
                                monster[i].actor.get_y() + monster[i].actor.get_cBoxHit_y(),
                                monster[i].actor.get_cBoxHit_w(), monster[i].actor.get_cBoxHit_h())) {
                            monster[i].hurt(gun.GunType, gun.attack);
                            active = false;
                        }
                    }
                }
            } else {
                if (Common.isHit(Xtemp, Ytemp, hitWidth, hitHeight,
                        hero.actor.get_x() + hero.actor.get_cBoxHit_x(),
                        hero.actor.get_y() + hero.actor.get_cBoxHit_y(),
                        hero.actor.get_cBoxHit_w(), hero.actor.get_cBoxHit_h())) {
                    if (hero.GetState() == 0) {
                        hero.hurt(gun.GunType, gun.attack);
                        active = false;
                    }
                }
            }
        }
        // Rechecking active means a shot already spent on a monster or the hero cannot also hit an
        // NPC in the same step.
        NPC[] npc;
        if (active && (npc = GameCanvas.map.get_npc()) != null) {
            for (int i = 0; i < npc.length; i++) {
                if (npc[i] != null && !npc[i].isDead()) {
                    if (Common.isHit(Xtemp, Ytemp, hitWidth, hitHeight,
                            npc[i].actor.get_x() + npc[i].actor.get_cBoxHit_x(),
                            npc[i].actor.get_y() + npc[i].actor.get_cBoxHit_y(),
                            npc[i].actor.get_cBoxHit_w(), npc[i].actor.get_cBoxHit_h())) {
                        npc[i].hurt();
                        active = false;
                    }
                }
            }
        }
        if (active && gun.father.is_hero()) {
            Bonus[] bonus;
            bonus = GameCanvas.map.get_bonus();
            for (int i = 0; i < bonus.length; i++) {
                if (bonus[i] != null && bonus[i].getState() == 1) {
                    if (Common.isHit(Xtemp, Ytemp, hitWidth, hitHeight,
                            bonus[i].actor.get_x() + bonus[i].actor.get_cBoxHit_x(),
                            bonus[i].actor.get_y() + bonus[i].actor.get_cBoxHit_y(),
                            bonus[i].actor.get_cBoxHit_w(), bonus[i].actor.get_cBoxHit_h())) {
                        bombActor.set_x(bonus[i].actor.get_x());
                        bombActor.set_y(actor.get_y());
                        bonus[i].hurt();
                        active = false;
                        showBomb = true;

                    }
                }
            }
        }

        // 显示状态--判断子弹是否出界
        if (active) {
            int mapRelativeX = Xtemp - mapX;
            int mapRelativeY = Ytemp - mapY;
            if (mapRelativeX < 0 || mapRelativeX > 352 || mapRelativeY < 0 || mapRelativeY > 416) {
                active = false;
            }
        }
        if (active) {
            short result;
            switch (result = map.check_hit(Xtemp, Ytemp)) {
                case 0:
                    break;

                case 1:
                case 2:
                case 4:
                case 8:
                    active = false;
                    if (gun.father.actor.get_isFaceX()) {
                        bombActor.set_x(Xtemp / map.mapCellW * map.mapCellW);
                    } else {
                        bombActor.set_x(Xtemp / map.mapCellW * map.mapCellW);
                    }
                    showBomb = true;
                    break;
                case 64:
                    if (angle != 90 && angle != 270) {
                        active = false;
                    }
                    if (gun.father.actor.get_isFaceX()) {
                        bombActor.set_x(Xtemp / map.mapCellW * map.mapCellW);
                    } else {
                        bombActor.set_x(Xtemp / map.mapCellW * map.mapCellW);
                    }
                    showBomb = true;
                    break;
                default:
                    active = false;
                    if (gun.father.actor.get_isFaceX()) {
                        bombActor.set_x(Xtemp / map.mapCellW * map.mapCellW);
                    } else {
                        bombActor.set_x(Xtemp / map.mapCellW * map.mapCellW);
                    }
                    showBomb = true;
                    break;
            }
            if (!active) {
                bombActor.set_y(actor.get_y());
            }
        }
        // The animation loops here and never ends the shot, unlike type 1 in fly1.
        actor.nextFrame_Cyc();

    }

    /**
     * Types 1 and 3 always use animation row 0. Other types choose one of seven rows by angle in
     * 30-degree steps: row 6 at 0 degrees down to row 0 at 180. Angles above 180 use the row of
     * their mirror angle flipped horizontally, so 300 uses row 4 flipped. An angle not in the list
     * keeps the previously set row.
     */
    public void draw(Graphics g, short mapX, short mapY) {
        if (gun.GunType == 1 || gun.GunType == 3) {
            actor.set_indexAnimate(0);
        } else {
            switch (angle) {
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
            if (angle > 180) {
                actor.set_isFaceX(true);
            } else {
                actor.set_isFaceX(false);
            }
        }
        actor.draw(g, mapX, mapY);
    }
}
