package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Platform
{

	public byte					mode;		// movement axis: 0=vertical, 1=horizontal

	private short				leftLimit	= 0;	// displacement range for directions 0 and 1
	private short				rightLimit	= 0;	// displacement range for directions 2 and 3
	public Sprite				sprite		= null;
	public static SpriteSheet	spriteSet	= null;
	public static Image			image;
	public int					moveTimer	= 0;	// distance moved in the current direction
	public byte					direction;		// displacement phase 0..3
	public boolean				riderPresent= true;	// true while the platform overlaps the viewport
	private Monster[]			riders;		// monster for each rider slot

	private GameMap				level;		// parent level containing platform
	private Rect				lastBox;
	private Rect				nextBox;

	public Platform()
	{
		if (image == null)
		{
			 // no image loaded for this class yet
			image	= GameImages.loadImage ("res/platform");
		}

		if (spriteSet == null)
		{
			 // no resource loaded for this class yet
			spriteSet	= SpriteSheet.load ("platform", image);
		}

		sprite		= new Sprite (spriteSet);
		direction	= 0;
		level		= AppDisplay.gameMap;
		riders		= new Monster[4];
	}

	/**
	 * Changes platform displacement range.<br>
	 * @param dx number of cells, measured in cell heights
	 */
	public final void setLeftLimit (byte dx)
	{
		leftLimit = (short) (dx * level.cellHeight);
	}

	/**
	 * Changes platform displacement range.<br>
	 * @param dx number of cells, measured in cell widths
	 */
	public final void setRightLimit (byte dx)
	{
		rightLimit = (short) (dx * level.cellWidth);
	}

	/**
	 * Updates the platform and moves its riders.
	 */
	public final void  update()
	{
		checkRider();
		switch (direction)
		{ // execute platform displacement
			
			case 0:
				if( moveTimer > leftLimit)	{
					moveTimer = 0;
					direction  = 1;
				}
				else{
					 moveRiders( -3);
					 moveTimer += 3;
				}
				break;

			case 1:
				 if( moveTimer > leftLimit) {
					moveTimer = 0;
					direction  = 2;
				}
				else	{	
					 moveRiders( 3);
					 moveTimer += 3;
				}
				break;
			case 2:
				 if( moveTimer > rightLimit)	{
					moveTimer = 0;
					direction  = 3;
				}else{
					 moveRiders( 3);
					 moveTimer += 3;
				}
				break;

			case 3:
			 if( moveTimer > rightLimit)	{	
					moveTimer = 0;
					direction  = 0;
				}
				else{
					 moveRiders( -3);
					 moveTimer += 3;
				}
				break;
		}
		sprite.nextFrame( );
	}

	public final void render()
	{
		Graphics g = AppDisplay.graphics;
		GameMap l = AppDisplay.gameMap;
		sprite.draw( g, l.scrollX, l.scrollY);
	}

	public final void checkRider()
	{
		GameMap l = AppDisplay.gameMap;
		Rect v = l.createViewport();
		Rect m = getRiderBox();
		riderPresent = GameUtil.intersects( m, v);
	}

	/**
	 * Returns the platform body box, centered horizontally on the sprite.
	 */
	public final Rect getRiderBox()
	{
		Rect rc = new Rect();
		rc.width = 15;
		rc.height = 13;

		rc.x = sprite.x - rc.width / 2;
		rc.y = sprite.y - rc.height;

		return rc;
	}

	/**
	 * Returns the bounding box of the platform sprite.
	 */
	public final Rect getPlatformBox()
	{
		Rect rc = new Rect();
		rc.x = sprite.x + sprite.offsetX();
		rc.y = sprite.y + sprite.offsetY();
		rc.width = sprite.width();
		rc.height = sprite.height();

		return rc;
	}

	/**
	 * Frees this platform's sprite and the shared platform resources.
	 */
	public final void releaseSprite()
	{
		sprite = null;
		spriteSet = null;
		image = null;
	}

	/**
	 * Registers or unregisters the given monster as a rider.<br>
	 * An occupied slot is not overwritten, and a slot is only cleared
	 * if it holds the given monster. In either case no error occurs.
	 * @param monster  Monster instance.
	 * @param add  true to register the rider, false to remove it.
	 * @param slot  rider slot index.
	 */
	public final void setRider (Monster monster, boolean add, byte slot)
	{
		if (add)
		{
			// add rider if the slot is free
			if (riders[slot] == null)
			{
				riders[slot] = monster;
			}
			
		}
		else
		{
			// remove rider if it occupies the slot
			if (riders[slot] != null)
			{
				if (riders[slot].equals (monster)) riders[slot] = null;
			}
		}
	}

	public final void setLastBox (Rect r)
	{
		if (lastBox == null)
		{
			lastBox = new Rect();
		}

		lastBox.x = r.x;
		lastBox.y = r.y;
		lastBox.width = r.width;
		lastBox.height = r.height;
	}

	public final void setNextBox (Rect r)
	{
		if (nextBox == null)
		{
			nextBox = new Rect();
		}

		nextBox.x = r.x;
		nextBox.y = r.y;
		nextBox.width = r.width;
		nextBox.height = r.height;
	}

	// Moves this platform and its riders by the given offset along the platform's axis.
	// Riders that have been removed are dropped from their slots.
	private void moveRiders (int amount)
	{
		if (mode == 0)
		{ // move vertically
			sprite.moveY (amount);
			for (int i = 0; i < riders.length; i++)
			{
				if (riders[i] != null)
				{
					if (riders[i].removed == 1)
					{
						riders[i] = null;
					}
					else
					{
						riders[i].sprite.moveY (amount);
					}
				}
			}
		}
		else if (mode == 1)
		{ // move horizontally
			sprite.moveX (amount);
			for (int i = 0; i < riders.length; i++)
			{
				if (riders[i] != null)
				{
					if (riders[i].removed == 1)
					{
						riders[i] = null;
					}
					else
					{
						riders[i].sprite.moveX (amount);
					}
				}
			}
		}
	}
}
