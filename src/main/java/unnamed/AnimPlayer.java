/*
 * Plays one animation sequence of an AnimationData. frameCellIds[sequence][frame] picks the cell
 * whose rectangles come from frameBounds and frameBoundsAlt, and frameCellPos[sequence][frame] is
 * used as that frame's duration in ticks. A caller sets a sequence, then once per tick calls
 * either advanceFrame (which loops) or advanceOnce (which stops at the end), and draws. draw hands
 * this player to the model just before drawing, so each draw uses the current sequence, frame and
 * flags. saveState and restoreState keep a single snapshot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimPlayer
{
	private AnimationData model = null;
	private short frameTicks;
	public int sequence;
	public int frame;
	public boolean mirrored;
	private boolean flipped;
	public int posX;
	public int posY;

	private int savedX;
	private int savedY;
	private int savedSequence;
	private boolean savedMirrored;
	private short savedFrameTicks;
	private int savedFrame;

	public AnimPlayer(AnimationData animData)
	{
		this.model = animData;
	}

	public final void shiftX(int dx)
	{
		this.posX += dx;
	}

	public final void shiftY(int dy)
	{
		this.posY += dy;
	}

	/**
	 * Returns early when the sequence is unchanged, so calling this on every paint does not
	 * restart the animation; a real change starts at frame 0 with that frame's full duration.
	 */
	public final void setSequence(int index)
	{
		if (this.sequence == index)
		{
			return;
		}
		this.sequence = index;
		this.frame = 0;
		this.frameTicks = this.model.frameCellPos[this.sequence][this.frame];
	}

	/**
	 * Only the frame index is reset; frameTicks keeps whatever remained of the previous frame.
	 */
	public final void resetFrame()
	{
		this.frame = 0;
	}

	/**
	 * When mirrored, the rectangle is reflected about the origin: x = 3 and width = 10 give -13,
	 * so the box spans -13 to -3 instead of 3 to 13.
	 */
	public final int getFrameX()
	{
		if (this.mirrored = this.mirrored)
		{
			return -this.model.frameBounds[getFrameIndex()][0] - this.model.frameBounds[getFrameIndex()][2];
		}
		return this.model.frameBounds[getFrameIndex()][0];
	}

	/**
	 * Same reflection on the vertical axis, driven by flipped.
	 */
	public final int getFrameY()
	{
		if (this.flipped = this.flipped)
		{
			return -this.model.frameBounds[getFrameIndex()][1] - this.model.frameBounds[getFrameIndex()][3];
		}
		return this.model.frameBounds[getFrameIndex()][1];
	}

	public final int getFrameWidth()
	{
		return this.model.frameBounds[getFrameIndex()][2];
	}

	public final int getFrameHeight()
	{
		return this.model.frameBounds[getFrameIndex()][3];
	}

	/**
	 * frameBoundsAlt counterpart of getFrameX, with the same mirroring.
	 */
	public final int getBoxX()
	{
		if (this.mirrored = this.mirrored)
		{
			return -this.model.frameBoundsAlt[getFrameIndex()][0] - this.model.frameBoundsAlt[getFrameIndex()][2];
		}
		return this.model.frameBoundsAlt[getFrameIndex()][0];
	}

	public final int getBoxY()
	{
		if (this.flipped = this.flipped)
		{
			return -this.model.frameBoundsAlt[getFrameIndex()][1] - this.model.frameBoundsAlt[getFrameIndex()][3];
		}
		return this.model.frameBoundsAlt[getFrameIndex()][1];
	}

	public final int getBoxWidth()
	{
		return this.model.frameBoundsAlt[getFrameIndex()][2];
	}

	public final int getBoxHeight()
	{
		return this.model.frameBoundsAlt[getFrameIndex()][3];
	}

	public final int getFrameIndex()
	{
		return this.model.frameCellIds[this.sequence][this.frame];
	}

	public final void draw(Graphics g, int x, int y)
	{
		this.model.applyState(this);
		this.model.drawAt(g, x, y);
	}

	/**
	 * Counts down the current frame; at zero it steps to the next frame and reloads that frame's
	 * duration, and past the last frame it wraps to frame 0 and returns true once per loop. With
	 * durations [2, 3], two calls reach frame 1 and three more wrap and return true.
	 */
	public final boolean advanceFrame()
	{
		if (--this.frameTicks <= 0)
		{
			this.frame += 1;
			if (this.frame >= this.model.frameCellIds[this.sequence].length)
			{
				this.frame = 0;
				this.frameTicks = this.model.frameCellPos[this.sequence][this.frame];
				return true;
			}
			this.frameTicks = this.model.frameCellPos[this.sequence][this.frame];
		}
		return false;
	}

	/**
	 * Stops on the last frame instead of wrapping: once its ticks run out it returns true, and
	 * keeps returning true on later calls because the frame no longer changes.
	 */
	public final boolean advanceOnce()
	{
		if (--this.frameTicks <= 0)
		{
			if (this.frame >= this.model.frameCellIds[this.sequence].length - 1)
			{
				return true;
			}
			this.frame += 1;
			this.frameTicks = this.model.frameCellPos[this.sequence][this.frame];
		}
		return false;
	}

	/**
	 * Predicts, without changing state, that the next advance will finish the sequence: the
	 * current frame has 1 tick or fewer left and it is the last frame.
	 */
	public final boolean isLastFrame()
	{
		if ((this.frameTicks - 1 <= 0) && (this.frame >= this.model.frameCellIds[this.sequence].length - 1))
		{
			return true;
		}
		return false;
	}

	/**
	 * Single snapshot slot, so each save overwrites the previous one; flipped is not part of it.
	 */
	public final void saveState()
	{
		this.savedX = this.posX;
		this.savedY = this.posY;
		this.savedSequence = this.sequence;
		this.savedMirrored = this.mirrored;
		this.savedFrameTicks = this.frameTicks;
		this.savedFrame = this.frame;
	}

	public final void restoreState()
	{
		this.posX = this.savedX;
		this.posY = this.savedY;
		this.sequence = this.savedSequence;
		this.mirrored = this.savedMirrored;
		this.frameTicks = this.savedFrameTicks;
		this.frame = this.savedFrame;
	}
}
