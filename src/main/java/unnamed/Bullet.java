/*
 * Moves a projectile from its launch point along an angle, tests it against units, the screen and
 * map tiles, and draws it with an angle-dependent sequence. setType must run before launch, tick
 * or paint, since it creates the animator they use. launch resets travel and activates the bullet,
 * and tick moves it in one or more sub-steps, any of which may deactivate it. Bullets owned by the
 * player hit enemies; other bullets hit the hero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Bullet
{

	public AnimationData model = null;

	public AnimPlayer animator = null;

	public Weapon type;
	public boolean active;
	public int originX;
	public int originY;
	public short travelTicks;
	public byte width = 4;
	public byte height = 4;
	public short angle = 0;

	public Bullet()
	{
		this.active = false;
	}

	/**
	 * The model is picked by the weapon's type from GameCanvas.backupStages, and a fresh
	 * AnimPlayer starts at sequence 0, frame 0.
	 */
	public final void setType(String bulletClassName, Weapon weaponType)
	{
		this.type = weaponType;
		if (this.model != null)
		{
			this.model = null;
		}
		this.model = GameCanvas.backupStages[this.type.type];
		if (this.animator != null)
		{
			this.animator = null;
		}
		this.animator = new AnimPlayer(this.model);
	}

	public final void launch(byte owner, int x, int y, byte unused, short angle)
	{
		this.travelTicks = 0;
		this.active = true;
		this.originX = x;
		this.originY = y;

		this.angle = angle;

	}

	/**
	 * Types 0 and 2 move in power sub-steps per tick, and collisions are tested at each
	 * intermediate position. Type 1 moves once per tick, and other types do not move here.
	 */
	public final void tick()
	{
		switch (this.type.type)
		{
		default:
			break;
		case 0:
		case 2:
			for (int i = 0; i < this.type.power; i++)
			{
				stepMovement();
			}
			break;
		case 1:
			stepMovement();
			break;
		}

	}

	public final void stepMovement()
	{
		GameMap map = GameCanvas.scene;
		Enemy[] enemies = GameCanvas.units;
		Enemy player = GameCanvas.hero;
		int mapX = map.viewX;
		int mapY = map.viewY;
		// Distance grows by range / power per sub-step, so types 0 and 2 cover about range per
		// tick: range 12 and power 3 give 4 per sub-step and 12 per tick. power must not be 0.
		this.travelTicks += (this.type.range / this.type.power);
		// Position is the origin plus the distance scaled by GameState.sin or cos of the angle
		// over 10000, minus half the bullet size so the point becomes its centre.
		int newX = this.originX + this.travelTicks * GameState.sin(this.angle) / 10000 - this.width / 2;
		int newY = this.originY + this.travelTicks * GameState.cos(this.angle) / 10000 - this.height / 2;
		this.animator.posX = newX;
		this.animator.posY = newY;
		int i;
		if (this.active)
		{
			if (this.type.owner.isPlayer)
			{
				// Skips defeated enemies, enemies in mode 1 and the one whose index equals
				// GameState.phase; the target box is 10 pixels taller than the frame. The loop
				// continues after a hit, so every enemy overlapping this step is struck.
				for (i = 0; i < enemies.length; i++)
				{
					if ((!enemies[i].defeated) && (enemies[i].mode != 1) && (i != GameState.phase) && GameState.rectsIntersect(newX, newY, this.width, this.height, enemies[i].body.posX + enemies[i].body.getFrameX(), enemies[i].body.posY + enemies[i].body.getFrameY(), enemies[i].body.getFrameWidth(), enemies[i].body.getFrameHeight() + 10))
					{
						enemies[i].attack(this.type.type, this.type.speed);
						this.active = false;
					}
				}
			}
			else if (GameState.rectsIntersect(newX, newY, this.width, this.height, player.body.posX + player.body.getFrameX(), player.body.posY + player.body.getFrameY(), player.body.getFrameWidth(), player.body.getFrameHeight() + 10) && (player.mode == 0))
			{
				// The hero is hit only while its mode is 0, using the same box that is 10 pixels
				// taller.
				player.attack(this.type.type, this.type.speed);
				this.active = false;
			}
		}
		if (this.active)
		{
			int relX = -mapX + newX;
			int relY = -mapY + newY;
			// Leaving the 176 by 204 area measured from the view origin ends the bullet.
			if ((relX < 0) || (relX > 176) || (relY < 0) || (relY > 204))
			{
				this.active = false;
			}
		}
		if (this.active)
		{
			// Tile 0 lets the bullet pass, tile 64 lets it pass only at angle 90 or 270, and every
			// other tile stops it.
			switch (map.getTileAt(newX, newY))
			{
			case 0:
				break;
			default:
				this.active = false;
				break;
			case 64:
				if ((this.angle != 90) && (this.angle != 270))
				{
					this.active = false;
				}
				break;
			case 1:
			case 2:
			case 4:
			case 8:
				this.active = false;
			}

		}
		// A type 1 bullet lives for one run of its animation and ends on the last frame instead of
		// looping.
		switch (this.type.type)
		{
		default:
			break;
		case 1:
			if (this.animator.isLastFrame())
			{
				this.active = false;
			}
			else
			{
				this.animator.advanceFrame();
			}
			break;
		}
	}

	public final void paint(Graphics g, short mapX, short mapY)
	{
		switch (this.type.type)
		{
		default:
			// Seven sequences cover half a turn in 30-degree steps, from 0 for angle 180 to 6 for
			// angles 0 and 360. Angles above 180 reuse the matching sequence mirrored, and any
			// other angle keeps the previous sequence.
			switch (this.angle)
			{
			default:
				break;
			case 0:
			case 360:
				this.animator.setSequence(6);
				break;
			case 30:
			case 330:
				this.animator.setSequence(5);
				break;
			case 60:
			case 300:
				this.animator.setSequence(4);
				break;
			case 90:
			case 270:
				this.animator.setSequence(3);
				break;
			case 120:
			case 240:
				this.animator.setSequence(2);
				break;
			case 150:
			case 210:
				this.animator.setSequence(1);
				break;
			case 180:
				this.animator.setSequence(0);
			}

			if (this.angle > 180)
			{
				this.animator.mirrored = true;
			}
			else
			{
				this.animator.mirrored = false;
			}
			break;
		case 1:
		case 3:
			this.animator.setSequence(0);
		}

		this.animator.draw(g, mapX, mapY);
	}
}
