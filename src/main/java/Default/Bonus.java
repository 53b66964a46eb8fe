/*
 * A collectible bonus driven by a small state machine that proc advances once per frame. In the
 * hidden state it does nothing and is not drawn; in the idle state it loops its animation. After
 * enough hits it plays a burst animation, then becomes a pickup that the hero collects on contact.
 * Collecting it updates GameCanvas counters and may advance the training step.
 */
package Default;

import SelveNia.Actor;
import SelveNia.Animation;

import javax.microedition.lcdui.Graphics;

public class Bonus {

    
    public Actor actor;
    /**
     * Static, so all bonuses share one Animation, and each constructor reloads it.
     */
    public static Animation ani;

    /**
     * Starts as STATE_NO and is changed only through changeState.
     */
    private byte state;
    public static final byte STATE_NO = 0x00;
    public static final byte STATE_BE = 0x01;
    public static final byte STATE_BOMB = 0x02;
    public static final byte STATE_APPEAR = 0x03;

    /**
     * Width and height of the hit box: it is centred horizontally on actor x, with its bottom edge
     * at actor y.
     */
    public final byte w = 25;

    public final byte h = 13;

    private boolean inScreen;

    public Bonus() {
        actor = null;
        ani = null;
        state = STATE_NO;
        inScreen = true;
        hurtCount = 0;
        ani = Animation.initAnimation("bonus", IMG.imgBonus);
        actor = new Actor(ani);
        // Moves the sprite down 10 units from where the Actor constructor placed it.
        actor.add_y(10);
    }

    public byte getState() {
        return state;
    }

    public void proc(){
        Player player = GameCanvas.hero;
        switch (state){
            case STATE_NO:
                break;
            case STATE_BE:
                actor.nextFrame_Cyc();
                break;
            case STATE_BOMB:
                // The end check comes before advancing, so the burst animation finishes before the
                // bonus switches to the pickup state.
                if (actor.is_nextFrame_toEnd()){
                    changeState(STATE_APPEAR);
                } else {
                    actor.nextFrame_Cyc();
                }
                break;
            case STATE_APPEAR:
                // On contact, the collected count goes up, the hero's flag is set, and the bonus
                // hides itself.
                if (Common.isHit(player.getRect_hit(), getRect_hit())){
                    GameCanvas.bonus_num++;
                    player.getBonus = true;
                    changeState(STATE_NO);
                    // In game mode 2, picking up the bonus moves the training state from 6 to 7.
                    if(GameCanvas.trainState == 6 && GameCanvas.gameMode == 2){
                        GameCanvas.changeTrainState((byte) 7);
                    }
                    // The tip is shown only while Common.GetBonusTip is true, and is then cleared.
                    if(Common.GetBonusTip){
                        GameCanvas.setMessage("YOU'VE COLLECTED A GOLDEN BONUS PIECE. COLLECT {5} OF THEM TO IMPROVE YOUR SCORE.", -1,
                                (byte) 3);
                        Common.GetBonusTip = false;
                    }
                    // The break skips advancing the frame, because the bonus is now hidden.
                    break;
                }
                actor.nextFrame_Cyc();
                break;
        }
        // Runs in every state, including STATE_NO.
        is_inScreen();
    }

    /**
     * Each visible state has its own animation index (6, 7 or 8). STATE_NO keeps the current
     * index, because draw skips it anyway.
     */
    public void changeState(byte state){
        switch (state){
            case STATE_BE:
                actor.set_indexAnimate(6);
                break;
            case STATE_BOMB:
                actor.set_indexAnimate(7);
                break;
            case STATE_APPEAR:
                actor.set_indexAnimate(8);
                break;
        }
        this.state = state;
    }

    public Rect getRect_hit(){
        Rect r = new Rect();
        // w / 2 is integer division (25 / 2 = 12), so for x = 100 the box spans 88 to 113.
        r.posX = actor.get_x() - w / 2;
        r.posY = actor.get_y() - h;
        r.width = w;
        r.height = h;
        return r;
    }

    private int hurtCount = 0;

    /**
     * The seventh call starts the burst, whatever the current state, and resets the counter.
     */
    public void hurt(){
        hurtCount++;
        if(hurtCount > 6){
            changeState(STATE_BOMB);
            hurtCount = 0;
        }
    }

    public Actor get_actor(){
        return actor;
    }
    public void draw(){
        if (state == STATE_NO){
            return;
        }
        Graphics g = GameCanvas.gg;
        Map map = GameCanvas.map;
        // Drawn relative to the map's scroll position.
        actor.draw(g, map.get_x(), map.get_y());
    }

    public void is_inScreen(){
        Map map = GameCanvas.map;
        Rect screen = map.getRect_hit();
        // Compares the map-space box with the map's own hit rectangle, and stores the result for
        // get_is_inScreen.
        inScreen = (Common.isHit(getRect_hit_map(), screen));
    }

    public boolean get_is_inScreen() {
           return inScreen;
       }
    
    public Rect getRect_hit_map(){
        Rect r = new Rect();
        r.width = w;
        r.height = h;
        r.posX = actor.get_x() - r.width / 2;
        r.posY = actor.get_y() - r.height;
        return r;
    }
}
