package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Npc
{

	public Sprite					sprite						= null;	// NPC animation sprite
	public static SpriteSheet		spriteSet					= null;
	public byte						kind;
	public byte						state;		// 0 = walking, 1 = hurt (flashing), 2 = exploding
	public short					health;		// hit points remaining before NPC is destroyed
	public byte						index;		// index ID of NPC
	public short					damage;		// damage power dealt by NPC upon collision
	public boolean					finished					= true;
	public boolean					onScreen					= false;	// true while NPC is overlapping viewport
	private byte					frameCounter				= 0;	// counts frames for the hurt flashing
	private short					velocityX;
	public byte						moveStep					= 2;
	public static Image				spriteImage;
	public static Image				bombImage;
	public Sprite					bombSprite					= null;
	public static SpriteSheet		bombSpriteSet				= null;

	/**
	 * Creates a new npc using the given npc index kind.
	 * 
	 * @param i npc kind index.
	 */
	public Npc (byte i)
	{
		kind = i;

		if (kind > 7 && kind < 10)
		{
			kind -= 8;
		}
		if (kind == 14 || kind == 15)
		{
			kind -= 12;
		}

		if (spriteImage == null)
		{
			spriteImage	= GameImages.loadImage("res/npc");
		}
		if (spriteSet == null)
		{
			spriteSet	= SpriteSheet.load("npc",spriteImage);
		}

		sprite = new Sprite (spriteSet);

		if (bombImage == null)
		{
			bombImage	= GameImages.loadImage("res/npc_bomb");
		}
		if (bombSpriteSet == null)
		{
			bombSpriteSet	= SpriteSheet.load("npc_bomb",bombImage);
		}
		bombSprite = new Sprite (bombSpriteSet);
	}

	public final void update()
	{
		if (finished)
		{
			return;
		}

		updateOnScreen();

		int previousX = sprite.x;
		boolean flipped = sprite.flipped;

		switch (state)
		{
			case 0:
			case 1:
				// walking, turn around when the way ahead is blocked
				boolean collision = tryMove ( ( (flipped) ? (byte)1 : (byte)0));
				if (collision)
				{
					flipped = !flipped;
					sprite.flipped = flipped;
				}

				int posX = 0;
				if (flipped == true)
				{
					posX = previousX - moveStep;
				}
				else
				{
					posX = previousX + moveStep;
				}

				sprite.x = posX;

				if (state == 0)
				{
					sprite.setAnimation (kind * 2);
				}
				else
				{
					sprite.setAnimation (kind * 2 + 1);

					if (frameCounter < 0)
					{
						state = 0;
					}

					frameCounter--;
				}
				sprite.nextFrame();
				break;

			case 2:
				//bomb sprite.
				bombSprite.setAnimation (0);
				bombSprite.flipped = sprite.flipped;

				bombSprite.x = sprite.x;
				bombSprite.y = sprite.y;

				if (!bombSprite.isDone())
				{
					bombSprite.nextFrame();
				}
				else
				{
					finished = true;
				}
				break;
			default:
				break;
		}

		moveHorizontally();

		if (onScreen)
		{
			checkHits();
		}
	}

	public final void checkHits()
	{
		Monster monsters[] = AppDisplay.monsters;
		int hx = sprite.x + sprite.hitOffsetX();
		int hy = sprite.y + sprite.hitOffsetY();
		int hw = sprite.hitWidth();
		int hh = sprite.hitHeight();
		for (int i = 0; i < monsters.length; i++)
		{
			Rect mBox = monsters[i].getHitBox();
			if (GameUtil.intersects (hx, hy, hw, hh, mBox.x, mBox.y, mBox.width, mBox.height))
			{
				monsters[i].hit(damage);
			}
		}
	}

	public final void render()
	{
		if (finished)
		{
			return;
		}

		Graphics g = AppDisplay.graphics;
		GameMap l = AppDisplay.gameMap;
		if (state == 1)
		{
			drawFrame (g);
		}
		else if (state == 2)
		{
			bombSprite.x = sprite.x;
			bombSprite.y = sprite.y;
			bombSprite.draw (g, l.scrollX, l.scrollY);
		}
		else
		{
			sprite.draw (g, l.scrollX, l.scrollY);
		}
	}

	public final void drawFrame (Graphics g)
	{
		GameMap l = AppDisplay.gameMap;
		if (frameCounter % 3 == 1)
		{
			sprite.setAnimation (kind * 2);
		}
		else
		{
			sprite.setAnimation (kind * 2 + 1);
		}
		sprite.draw (g, l.scrollX, l.scrollY);
	}

	public final void moveHorizontally()
	{
		int threshold = Math.abs (velocityX);
		for (int i = 0; i < threshold; i++)
		{
			if (velocityX < 0)
			{
				if (AppDisplay.gameMap.isPassable (sprite.x, sprite.y, 15, 13) == true)
				{
					sprite.moveY (-1);
				}
				else
				{
					// solid
					velocityX = 0;
				}
			}
			else if (velocityX >= 0)
			{
				// until collision has been detected.
				switch (AppDisplay.gameMap.getFootingFlags (this))
				{
					case -1:
					case 0:
						sprite.moveY (1);
						continue;
					default:
						velocityX = 0;
						reset ();
						continue;
				}


			}
		}

		short flags = AppDisplay.gameMap.getFootingFlags (this);
		if (velocityX < 0)
		{
			flags = -1;		// keep moving up while jumping
		}

		switch (flags)
		{
			case -1:
			case 0:
				// gravitational acceleration (pulls the NPC down towards ground)
				velocityX += 4;
				break;

			default:
				// don't set velocity to zero while jumping
				if (velocityX < 0)
				{
					break;
				}

				// solid
				velocityX = 0;
				reset ();
		}
	}

	// Called when the NPC lands on solid ground; does nothing.
	public final void reset()
	{
	}

	public final void takeDamage()
	{

		if (frameCounter > 0)
		{
			return;
		}
		frameCounter = 1;
		health -= (damage / 10);
		state = 1;
		if (health < 0)
		{
			state = 2;


			if (GameUtil.online == true)
			{
				BtCommands.sendStartGameIndex ((int)index);
			}
		}
	}

	// Tries to move horizontally in the desired direction by checking if the NPC stays supported.
	// Return Value: True if NPC collides, false otherwise.
	public final boolean tryMove(byte dir)
	{
		GameMap l = AppDisplay.gameMap;
		if (isSupported() == false)
		{
			return false;
		}
		switch (l.getFootingFlags (this))
		{
			case 1:
			case 2:
			case 4:
			case 8:
			case 16:

				return false;
		}

		int oldX = sprite.x;
		int oldY = sprite.y;

		switch (dir)
		{
			case 0:
				//right
				sprite.moveX (12 * moveStep);
				if (isSupported() == false)
				{
					sprite.moveY (moveStep / 2);

					if (isSupported() == false)
					{
						sprite.y = oldY;
						sprite.x = oldX;
						return  true;
					}
					else
					{
						//close enough, NPC can climb slope
						sprite.y = oldY;
					}
				}
				break;

			case 1:
				//left
				sprite.moveX (-12 * moveStep);
				if (isSupported() == false)
				{
					sprite.moveY (moveStep / 2);
					if (isSupported() == false)
					{
						sprite.y = oldY;
						sprite.x = oldX;
						return  true;
					}
					else
					{
						//close enough, NPC can climb slope
						sprite.y = oldY;
					}
				}
				break;


		}
		sprite.x = oldX;
		return false;
	}

	// Returns true if the NPC stands on a slope or solid ground piece.
	public final boolean isSupported()
	{
		GameMap l = AppDisplay.gameMap;
		switch (l.getFootingFlags (this))
		{
			case 1:
				if (sprite.y < (sprite.y / l.cellHeight * l.cellHeight + l.cellHeight) - (sprite.x % l.cellWidth + l.cellWidth) / 2)
				{
					return false;
				}
				return true;
			case 2:
				if (sprite.y < (sprite.y / l.cellHeight * l.cellHeight + l.cellHeight) - (l.cellWidth - sprite.x % l.cellWidth + l.cellWidth) / 2)
				{
					return false;
				}
				return true;
			case 4:
				if (sprite.y < (sprite.y / l.cellHeight * l.cellHeight + l.cellHeight) - sprite.x % l.cellWidth / 2)
				{
					return false;
				}
				return true;
			case 8:
				if (sprite.y < (sprite.y / l.cellHeight * l.cellHeight + l.cellHeight) - (l.cellWidth - sprite.x % l.cellWidth) / 2)
				{
					return false;
				}
				return true;
			case 16:
			case 64:
			case 128:
				return true;
		}
		return false;
	}


	// Returns a Rectangle describing the NPC hit box according to its current position.
	public final Rect getHitBox()
	{
		Rect rect = new Rect();

		rect.x = sprite.x + sprite.offsetX();
		rect.y = sprite.y + sprite.offsetY();
		rect.width = sprite.width();
		rect.height = sprite.height();

		return rect;
	}

	// Updates the variable 'onScreen' depending on if the NPC is within the viewport.
	public final void updateOnScreen()
	{
		GameMap l = AppDisplay.gameMap;
		Rect v = l.createViewport(); // viewport rectangle
		Rect b = getBodyBox();
		onScreen = GameUtil.intersects (b, v);
	}




	/**
	 * Returns the width of this NPC's body box (in pixels).
	 */
	public final int getBodyWidth()
	{

		return 15;
	}

	/**
	 * Returns the height of this NPC's body box (in pixels).
	 */
	public final int getBodyHeight()
	{

		return 13;
	}

	// Returns the body box, centered horizontally on the sprite and ending at its feet.
	public final Rect getBodyBox()
	{
		Rect b = new Rect();
		b.width = getBodyWidth();
		b.height = getBodyHeight();
		b.x = sprite.x - b.width / 2;
		b.y = sprite.y - b.height;

		return b;
	}

	// Frees the current NPC instance from memory by nullifying its sprites and shared resources.
	public final void release()
	{
		sprite = null;

		spriteSet = null;

		bombSpriteSet = null;

		bombSprite = null;
		bombImage = null;
		spriteImage = null;
	}
}
