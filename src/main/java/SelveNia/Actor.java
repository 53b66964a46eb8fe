/*
 * Keeps one character's playback state on top of a shared Animation: the selected animation and
 * frame, a countdown of ticks left on that frame, facing flags and a position. The Animation holds
 * the tables: animFrames maps animation and frame to a frame id, frameDelays gives tick counts,
 * and cBoxHit and cBoxAtt give per-frame boxes as [x, y, w, h]. draw copies this state into the
 * Animation before drawing it, so several actors can share one. The nextFrame methods are meant to
 * run once per tick, and push and pop keep a single snapshot slot.
 */
package SelveNia;

import javax.microedition.lcdui.Graphics;

/**
 * Class Actor For separate more playable data from
 * Animation class
 */
public class Actor {
	private Animation animation = null;
	
	/**
	 * Ticks still to show the current frame, reloaded from frameDelays whenever the frame changes.
	 */
	private short nowDelay;
	private int indexAnimate;
	private int indexFrame;
	private boolean isFaceX;
	private boolean isFaceY;
	
	private int posX;
	private int posY;
	
	private int savedPosX;
	private int savedPosY;
	private int savedIndexAnimate;
	private boolean savedIsFaceX;
	private short savedNowDelay;
	private int savedIndexFrame;

	public Actor(Animation animation){
		this.animation = animation;
	}
	
	/* Getter & Setter*/
	public boolean get_isFaceX() {return isFaceX;}
	public void set_isFaceX(boolean isFaceX) { this.isFaceX = isFaceX; }
	
	public int get_x() { return posX; }
	public void set_x(int x) { this.posX = x; }
	public void add_x(int x) { this.posX += x; }
	
	public int get_y() { return posY; }
	public void set_y(int y) { this.posY = y; }
	public void add_y(int y) { this.posY += y; }
	
	public int get_indexAnimate() {
		return indexAnimate;
	}
	
	/**
	 * Returns early for the same animation, so setting it on every tick does not restart it.
	 * Otherwise it starts at frame 0 with that frame's delay, for example frameDelays[2][0] = 3
	 * gives nowDelay 3.
	 */
	public void set_indexAnimate(int value) {
		if(this.indexAnimate == value)
			return;
		this.indexAnimate = value;
		this.indexFrame =0;
		nowDelay = animation.frameDelays[this.indexAnimate][indexFrame];
	}
	
	/**
	 * Does not reload nowDelay, so the old countdown carries over to frame 0.
	 */
	public void Reset_indexFrame(){
		this.indexFrame =0;
	}
	
	/**
	 * When facing is flipped, the box is mirrored about the origin as -x - w. For example x = 4
	 * and w = 10 gives -14, so the box spans -14 to -4, the mirror of 4 to 14.
	 */
	public int get_cBoxHit_x(){
		if(isFaceX)
			return -animation.cBoxHit[this.getNowFrame()][0] - animation.cBoxHit[this.getNowFrame()][2];
		return animation.cBoxHit[this.getNowFrame()][0];
	}
	
	public int get_cBoxHit_y(){
		if(isFaceY)
			return -animation.cBoxHit[this.getNowFrame()][1] - animation.cBoxHit[this.getNowFrame()][3];
		return  animation.cBoxHit[this.getNowFrame()][1];
	}
	
	public int get_cBoxHit_w(){
		return animation.cBoxHit[this.getNowFrame()][2];
	}
	
	public int get_cBoxHit_h(){
		return animation.cBoxHit[this.getNowFrame()][3];
	}
	
	public int get_cBoxAtt_x(){
		if(isFaceX)
			return -animation.cBoxAtt[this.getNowFrame()][0] - animation.cBoxAtt[this.getNowFrame()][2];
		return  animation.cBoxAtt[this.getNowFrame()][0];
	}
	
	public int get_cBoxAtt_y(){
		if(isFaceY)
			return -animation.cBoxAtt[this.getNowFrame()][1] - animation.cBoxAtt[this.getNowFrame()][3];
		return  animation.cBoxAtt[this.getNowFrame()][1];
	}
	
	public int get_cBoxAtt_w(){
		return animation.cBoxAtt[this.getNowFrame()][2];
	}
	
	public int get_cBoxAtt_h(){
		return animation.cBoxAtt[this.getNowFrame()][3];
	}
	
	/**
	 * Returns the unmirrored offsets, whatever the facing.
	 */
	public int get_cBoxAtt_x_noFace(){
		return  animation.cBoxAtt[this.getNowFrame()][0];
	}
	
	public int get_cBoxAtt_y_noFace(){
		return  animation.cBoxAtt[this.getNowFrame()][1];
	}
	
	public int get_cBoxHit_x_noFace(){
		return animation.cBoxHit[this.getNowFrame()][0];
	}
	
	public int get_cBoxHit_y_noFace(){
		return  animation.cBoxHit[this.getNowFrame()][1];
	}

	/**
	 * Turns the current animation and frame into the frame id that selects the cBoxHit and cBoxAtt
	 * rows.
	 */
	public int getNowFrame(){
		return (int)animation.animFrames[indexAnimate][indexFrame];
	}	
	
	public short get_nowDelay() {
		return nowDelay;
	}

	public int get_indexFrame() {
		return indexFrame;
	}

	public void set_indexFrame(int value) {
		this.indexFrame = value;
	}

	/* method */
	public void draw(Graphics g, int x, int y) {
		// Must come before the draw call because the Animation is shared and holds whichever actor
		// was set last.
		animation.setNowData(this);
		this.animation.draw(g, x, y);
	}

	/* Update Animation */ 
	public final boolean nextFrame_Cyc()
	{
		// Returns true only on the tick the animation wraps. With delays [2, 1] starting at
		// nowDelay 2, the ticks return false, false (now on frame 1), then true (back on frame 0
		// with delay 2).
		boolean back=false;
		nowDelay--;
		if(nowDelay <= 0)
		{	
			indexFrame++;
			if(indexFrame>=animation.animFrames[indexAnimate].length)
			{
				indexFrame = 0;
				nowDelay = animation.frameDelays[indexAnimate][indexFrame];
                                back=true;
			}
			else
			{
				nowDelay = animation.frameDelays[indexAnimate][indexFrame];
                                back=false;
			}
		}
                return  back; 
	}
        
	public final boolean nextFrame_toEnd()
	{
		// Stops on the last frame; once that frame's delay runs out, every later call returns
		// true.
		nowDelay--;
		if(nowDelay <= 0)
		{			
			if(indexFrame >= animation.animFrames[indexAnimate].length-1)
				return true;		
			indexFrame++;			
			nowDelay = animation.frameDelays[indexAnimate][indexFrame];
		}
		return false;
	}	
	
	public final boolean is_nextFrame_toEnd()
	{
		// Same test as nextFrame_toEnd but without changing state, so it predicts whether that
		// call's next tick returns true.
		if(nowDelay-1 <= 0)
		{			
			if(indexFrame >= animation.animFrames[indexAnimate].length-1)
				return true;	
		}	
		return false;
	}

	public int getCurrentFramesNum() {
		return this.animation.animFrames[indexAnimate].length;
	}
	
	/* Save & Reload Method*/
	public void push(){
		savedPosX = posX;
		savedPosY = posY;
		savedIndexAnimate = indexAnimate;
		savedIsFaceX = isFaceX;
		savedNowDelay = nowDelay;
		savedIndexFrame = indexFrame;
	}
	
	public void pop(){
		// Restores the fields directly, bypassing set_indexAnimate, so nowDelay and the frame are
		// not reloaded.
		posX = savedPosX;
		posY = savedPosY;
		indexAnimate = savedIndexAnimate;
		isFaceX = savedIsFaceX;
		nowDelay = savedNowDelay;
		indexFrame = savedIndexFrame;
	}
	
}
