/*
 * Drives a helper character that holds a flag, an umbrella or a random weapon, and applies its
 * effect to any monster whose hit box overlaps its aim box. Each update refreshes the viewport
 * flag, runs the waiting countdown for weapons above 3, applies gravity, advances or switches the
 * animation, and in mode 2 checks expiry and collisions. The idleTimer counter is shared: it
 * counts the wait in mode 0 and the active lifetime in mode 2, and only setMode(0) clears it. When
 * online, weapon choice and expiry are decided by team 0 alone, and results are mirrored through
 * BtCommands calls.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Player2
{

	public Sprite sprite	= null;
	public byte   mode;	//player2 mode: 0=waiting, 1=picking up a weapon, 2=active
	public byte   weapon;	//current weapon
	/**
	 * Position that setMode(1) restores. setSavedX and setSavedY cast the value to short before
	 * storing it.
	 */
	private int  savedX;
	private int  savedY;
	/**
	 * Vertical speed in pixels per tick. A negative value moves up, a positive value falls, and
	 * moveVertically adds 4 on each airborne tick.
	 */
	private short velocity;
	private short idleTimer; //counts update ticks, reset to zero when mode 0 is entered.
	public byte shotPower	= 1;	//var containing computer shots power.
	/**
	 * Drawn with GameUtil.randomInt(1, 3) whenever weapon 7 is picked. updateShotType maps levels
	 * 1, 2 and 3 to animations 16, 18 and 20.
	 */
	public byte powerLevel	= 1;
	public boolean touchingTarget = false;	//true while the body box overlaps the viewport.


	public Player2(SpriteSheet sheet)
	{
		sprite	= new Sprite(sheet);
	}

	/**
	 * Forces mode 2 and sets the holding animation for the current weapon. Weapons 0 to 3 use
	 * animations 10 to 13, weapons 4 to 6 use 2, 4 and 6, and weapon 7 depends on powerLevel. Any
	 * other value falls back to 10.
	 */
	public final void applyAnimation()
	{
		setMode ((byte)2);
		switch (weapon)
		{
			case 0:
				sprite.setAnimation (10);
				break;
			case 1:
				sprite.setAnimation (11);
				break;
			case 2:
				sprite.setAnimation (12);
				break;
			case 3:
				sprite.setAnimation (13);
				break;
			case 4:
				sprite.setAnimation (2);
				break;
			case 5:
				sprite.setAnimation (4);
				break;
			case 6:
				sprite.setAnimation (6);
				break;
			case 7:
				updateShotType();

				break;
			default:
				sprite.setAnimation (10);

				break;
		}
	}

	/**
	 * A 25 by 13 box spanning x-12 to x+12 and ending at the sprite's feet. It matches getBodyBox
	 * exactly, because 25 / 2 is 12 in integer division.
	 */
	public final Rect getAimBox()
	{
		Rect rc = new Rect();

		rc.x = sprite.x - 12;
		rc.y = sprite.y - 13;
		rc.width = 25;
		rc.height = 13;
		return rc;
	}

	public final void setSavedX (int x)
	{
		savedX = (short)x;
	}

	public final void setSavedY (int y)
	{
		savedY = (short)y;
	}

	/**
	 * Mode 2 changes nothing besides the mode itself. Because the lifetime count is not cleared on
	 * pickup, a weapon picked after the 50-tick wait enters mode 2 with idleTimer at 50. It
	 * therefore expires after about 150 more ticks.
	 */
	public final void setMode (byte m)
	{
		mode = m;

		switch (mode)
		{
			case 0:
				idleTimer = 0;
				break;
			case 1:
				sprite.x = savedX;
				sprite.y = savedY;
				break;
		}
	}

	/**
	 * index identifies this helper in the BtCommands messages it sends.
	 */
	public final void update (int index)
	{
		updateTouch();

		//game logic
		switch (weapon)
		{
			case 0:	//red flag
			case 1:	//blue flag
			case 2:	//red umbrella
			case 3:	//blue umbrella
				break;
			default:
				// For weapons 4 and up, mode 0 is an invisible wait, since render skips mode 0.
				// The return skips movement, animation and collision until a new weapon has been
				// picked.
				if (mode == 0)
				{
					if (++idleTimer >= 50)
					{
						if (GameUtil.online == false)
						{
							weapon = (byte)GameUtil.randomInt (4, 8);
							// Animation 8 is the pickup animation. The animation switch below
							// waits for it to finish before entering mode 2.
							sprite.setAnimation (8);

							if (weapon == 7)
							{
								powerLevel = (byte)GameUtil.randomInt (1, 3);
							}
							setMode ((byte)1);
						}
						else
						{
							//only the red team picks the weapon and sends it to the other side
							if (AppDisplay.getTeam() == 0)
							{
								weapon = (byte)GameUtil.randomInt (4, 7);

								if (weapon == 7)
								{
									powerLevel = (byte)GameUtil.randomInt (1, 3);
								}
								sprite.setAnimation (8);
								setMode ((byte)1);
								// Sends the chosen weapon and power level so the other side shows
								// the same pickup.
								BtCommands.sendSyncState (index, (byte)weapon, (byte)powerLevel);
							}
						}
					}
					return;
				}
				else
				{
					break;
				}
		}

		//update movement:
		switch (sprite.state)
		{
			case 8:	//weapon pickup animation, no movement
				break;
			default:

				// Flags 0 and 1 stay in place, while every other weapon falls under gravity.
				if (weapon != 0 && weapon != 1)
				{
					moveVertically();
				}
		}

		//animation
		switch (sprite.state)
		{
			// Animation 9 plays after a weapon is used or expires. When it finishes, the helper
			// returns to waiting mode and its counter restarts.
			case 9:
				if (sprite.isFinished())
				{
					setMode ((byte)0);
				}
				break;
			case 8:
				//picked new weapon anim
				if (sprite.isFinished())
				{
					// Maps the picked weapon to its holding animation, then activates it.
					switch (weapon)
					{
						case 4:
							sprite.setAnimation (2);
							break;
						case 5:
							sprite.setAnimation (4);
							break;
						case 6:
							sprite.setAnimation (6);
							break;
						case 7:
							updateShotType();
							break;
						case 8:
							sprite.setAnimation (22);
							break;
					}
					setMode ((byte)2);
				}
				break;
			// Animations 14 and 15 play once, then settle into umbrella animations 12 and 13.
			// Every other state simply advances a frame.
			case 14:
				if (sprite.isFinished())
				{
					sprite.setAnimation (12);
				}
				break;
			case 15:
				if (sprite.isFinished())
				{
					sprite.setAnimation (13);
				}
				break;
			default:
				sprite.nextFrame();
		}

		// Checking for state 9 stops a weapon that has already been used from hitting again while
		// its animation plays.
		if (mode == 2 && sprite.state != 9)
		{
			Monster monsters[] = AppDisplay.monsters;

			//weapons above 3 expire after 200 ticks, except in game type 2
			if (AppDisplay.gameType != 2 && ++idleTimer >= 200 && weapon > 3)
			{
				// Offline, the expire animation starts and update returns at once. Online, only
				// team 0 expires the weapon and reports it with sendCommand17, so on team 1 the
				// collision checks continue.
				if (GameUtil.online == false)
				{
					sprite.setAnimation (9);
					return;
				}
				else
				{
					if (AppDisplay.getTeam() == 0)
					{
						BtCommands.sendCommand17 ((byte)index);
						sprite.setAnimation (9);
						return;
					}
				}
			}

			Rect aimBox = getAimBox();
			// Every overlapping monster is handled in one pass. continue moves on to the next
			// monster, while break only leaves the weapon switch.
			for (int i = 0; i < monsters.length; i++)
			{
				// no collisions with dead or finished bots.
				if (monsters[i].sprite.state != 7 && monsters[i].sprite.state != 3)
				{
					if (GameUtil.intersects (monsters[i].getHitBox(), aimBox) == true)
					{
						switch (weapon)
						{
							case 0:	//picking up red flag
								{
									if (GameUtil.online == false)
									{
										// Offline, only the monster at flagHolder can take the red
										// flag. In stage 10 of game type 2, taking it advances to
										// stage 11 and skips the help message.
										if (i != GameUtil.flagHolder)
										{
											continue;
										}

										setMode ((byte)0);
										monsters[i].setCarried (true);

										if (AppDisplay.stageNumber == 10 && AppDisplay.gameType == 2)
										{
											AppDisplay.setStage ((byte)11);
											break;
										}

										if (GameUtil.helpShown == true)
										{
											AppDisplay.showMessage ("B\u00c4 3AXBATNLN \u00d6LAF! \u00dcYGSTE 0CT0P0OH\u00c4! B\u00c4 HE M0OETE CTPELRTS NLN 0UYCTNTSCR 4EPE3 ULAT\u00d60PM\u00c4 GEPOA \u00d6LAF. ", -1, (byte)3);
											GameUtil.helpShown = false;
										}

									}
									else
									{
										// Online, only flagHolder can take the red flag, and only
										// on team 0's device, which reports the capture with
										// sendCommand14(0).
										if ( GameUtil.flagHolder != i )
										{
											continue;
										}
										if (AppDisplay.getTeam() != 0)
										{
											continue;
										}

										setMode ((byte)0);
										monsters[i].setCarried (true);


										LogScreen.log ("red flag is capture");

										if (GameUtil.online == true)
										{
											BtCommands.sendCommand14 ((byte)0);
										}
									}

								}
								break;


							case 1:	//picking up blue flag
								{
									if (GameUtil.online == false)
									{
										// local game

										if (i == GameUtil.flagHolder)
										{
											// Offline, the blue flag goes to any monster other
											// than flagHolder whose controller is in mode 2.
											continue;
										}
										if (monsters[i].controller.mode != 2)
										{
											continue;
										}

										setMode ((byte)0);
										monsters[i].setCarried (true);
									}
									else
									{
										// wireless game

										if ( GameUtil.flagHolder != i )
										{
											continue;
										}
										if (AppDisplay.getTeam() != 1)
										{
											continue;
										}

										setMode ((byte)0);
										monsters[i].setCarried (true);

										LogScreen.log ("blue flag is capture");

										if (GameUtil.online == true)
										{
											BtCommands.sendCommand14 ((byte)1);
										}
									}
								}
								break;
							case 2:	//red umbrella

								// Offline, a flagHolder monster that carries a flag drops it here.
								// The type 0 item goes to state 2, redCaptures rises by one, and
								// the type 2 item plays animation 14.
								if (GameUtil.online == false)
								{
									//offline game
									if (i != GameUtil.flagHolder)
									{
										continue;
									}
									if (monsters[i].hasFlag == false)
									{
										continue;
									}
									monsters[i].setCarried (false);
									AppDisplay.gameMap.getType0Item().setState ((byte)2);
									AppDisplay.redCaptures += 1;
									AppDisplay.gameMap.getType2Item().sprite.setAnimation (14);
									if (AppDisplay.stageNumber == 11 && AppDisplay.gameType == 2)
									{
										AppDisplay.setStage ((byte)12);
									}

								}
								else
								{
									//wireless game

									if (AppDisplay.getTeam() != 0)
									{
										// Online, the drop also requires team 0 and a monster
										// standing on the ground.
										continue;
									}
									if (monsters[i].onGround == false)
									{
										continue;
									}
									if (monsters[i].hasFlag == false)
									{
										continue;
									}
									monsters[i].setCarried (false);
									AppDisplay.gameMap.getType0Item().setState ((byte)2);
									AppDisplay.redCaptures += 1;

									AppDisplay.gameMap.getType2Item().sprite.setAnimation (14);

									if (GameUtil.online == true)
									{
										BtCommands.sendCommand15 ((byte)0);
									}
								}
								break;
							case 3:	//blue umbrella
								// Mirrors the red umbrella for monsters other than flagHolder,
								// updating blueCaptures and the type 1 and type 3 items.
								if (GameUtil.online == false)
								{
									//offline game
									if (i == GameUtil.flagHolder)
									{
										continue;
									}
									if (monsters[i].hasFlag == false)
									{
										continue;
									}
									monsters[i].setCarried (false);
									AppDisplay.gameMap.getType1Item().setState ((byte)2);
									AppDisplay.blueCaptures += 1;
									AppDisplay.showMessage ("BPAF 3AXBATNL \u00d6LAF!", -1, (byte)1);
									AppDisplay.gameMap.getType3Item().sprite.setAnimation (15);


								}
								else
								{
									//wireless game

									if (AppDisplay.getTeam() != 1)
									{
										continue;
									}
									if (monsters[i].onGround == false)
									{
										continue;
									}
									if (monsters[i].hasFlag == false)
									{
										continue;
									}
									monsters[i].setCarried (false);
									AppDisplay.gameMap.getType1Item().setState ((byte)2);
									AppDisplay.blueCaptures += 1;
									AppDisplay.showMessage ("BPAF 3AXBATNL \u00d6LAF!", -1, (byte)1);
									AppDisplay.gameMap.getType3Item().sprite.setAnimation (15);
									if (GameUtil.online == true)
									{
										BtCommands.sendCommand15 ((byte)1);
									}
								}

								break;

							case 4:
							{
								// Weapon 4 calls setWaitTime(120) on the monster and hides every
								// body part, then the helper plays its use animation.
								sprite.setAnimation (9);
								monsters[i].setWaitTime (120);

								//hide all body parts of the monster.
								for (int z = 0 ; z <  monsters[i].body.parts.length; z++)
								{
									monsters[i].body.parts[z].visible = false;
								}
								if (GameUtil.online == true)
								{
									BtCommands.sendAddAmmo ( (int)monsters[i].ammo, (byte)index);
								}
								if (AppDisplay.stageNumber == 4 && AppDisplay.gameType == 2)
								{
									AppDisplay.setStage ((byte)5);
								}
							}
							break;
							case 5:	//damage by a tenth of max health
							{
								if (GameUtil.online == false)
								{

									// offline

									sprite.setAnimation (9);
									// Uses integer division, so a maxHealth of 95 applies 9
									// damage.
									monsters[i].applyDamage (monsters[i].maxHealth / 10);
								}
								else
								{

									// wireless
									sprite.setAnimation (9);
									monsters[i].applyDamage (monsters[i].maxHealth / 10);
									if (GameUtil.online == true)
									{
										BtCommands.sendAddBlood (monsters[i].id,  (byte)index);
									}
								}

							}
							break;
							case 6: //damage by full max health

							{
								sprite.setAnimation (9);
								monsters[i].applyDamage (monsters[i].maxHealth);


								if (GameUtil.online == true)
								{
									BtCommands.sendAddBlood (monsters[i].id,  (byte)index);
								}
							}
							break;
							case 7:
							{
								if (GameUtil.online == false)
								{
									//offline

									if (monsters[i].onGround == true && monsters[i].ready == true || monsters[i].onGround == false && ( GameUtil.randomInt (0, 2) != 1))
									{
										sprite.setAnimation (9);
										monsters[i].applyDamage (shotPower);

										if (AppDisplay.stageNumber == 9 && AppDisplay.gameType == 2)
										{
											AppDisplay.setStage ((byte)10);
										}
									}

								}
								else
								{
									// Online, only readiness matters, and the damage dealt is sent
									// with sendAddAmmo.
									if (monsters[i].ready == true)
									{
										sprite.setAnimation (9);
										monsters[i].applyDamage (shotPower);
										BtCommands.sendAddAmmo ( (int)shotPower,  (byte)index);
									}

								}
							}
							break;
							case 8:
								sprite.setAnimation (9);

								//move monster back near its spawn point.
								monsters[i].positionX = (short)(monsters[i].spawnX + 4);

								// Along with the push back, the monster's timer is set to 200.
								monsters[i].timer = (short)200;


								//show hint message once.
								if (GameUtil.hintPending == true)
								{
									if (monsters[i].onGround == true)
									{
										AppDisplay.showMessage ("B\u00c4 HAVLN CAU0FN-CK0P0X0G\u00c4! HEK0T0P0E BPEMR B\u00c4 M0OETE \u00dcEFATS \u00dc\u00c4CTPEE.", -1, (byte)3);
										GameUtil.hintPending = false;
									}
								}

								if (GameUtil.online == true)
								{
									BtCommands.sendAddSpeed();
								}

								break;
						}
					}
				}
			}
		}
	}

	public final void render()
	{
		if (mode == 0)
		{
			return;
		}

		Graphics g = AppDisplay.graphics;
		GameMap l = AppDisplay.gameMap;
		sprite.draw (g, l.scrollX, l.scrollY);
	}

	/**
	 * Moves one pixel per unit of velocity so a thin floor cannot be skipped. Upward steps stop
	 * when the 25 by 13 area is blocked, and downward steps stop on any footing flag other than -1
	 * or 0. Afterwards gravity adds 4 while airborne or rising, and landing zeroes velocity, so a
	 * fall from rest moves 0, 4 and then 8 pixels.
	 */
	public final void moveVertically()
	{
		int threshold = Math.abs (velocity);

		for (int i = 0; i < threshold; i++)
		{

			if (velocity < 0)
			{
				if (AppDisplay.gameMap.isPassable (sprite.x, sprite.y, 25, 13) == true)
				{
					sprite.moveY (-1);
				}
				else
				{
					velocity = 0;
				}
			}
			else if (velocity >= 0)
			{
				switch (AppDisplay.gameMap.getFootingFlags (this))
				{
					case -1:
					case 0:
						sprite.moveY (1);
						continue;
					default:
						velocity = 0;
						continue;
				}
			}
		}

		short flags = AppDisplay.gameMap.getFootingFlags (this);
		if (velocity < 0)
		{
			flags = -1;
		}

		switch (flags)
		{
			case -1:
			case 0:
				//gravity accelerates when falling.
				velocity += 4;
				break;
			default:
				//don't set velocity to zero while jumping.
				if (velocity < 0)
				{
					break;
				}

				velocity = 0;

				break;
		}
	}

	/**
	 * Sets the shot animation and damage from powerLevel. A level outside 1 to 3 leaves the
	 * animation unchanged but is still copied into shotPower.
	 */
	public final void updateShotType()
	{

		switch (powerLevel)
		{
			case 1:
				sprite.setAnimation (16);
				break;
			case 2:
				sprite.setAnimation (18);
				break;
			case 3:
				sprite.setAnimation (20);
				break;
		}
		shotPower = powerLevel;

	}

	//checks within view port.
	public final void updateTouch()
	{
		// Refreshed at the start of every update.
		Rect b = AppDisplay.gameMap.createViewport();
		Rect m = getBodyBox();
		touchingTarget = GameUtil.intersects (m, b);
	}

	public final Rect getBodyBox()
	{
		Rect b = new Rect();
		b.width = getBodyWidth();
		b.height = getBodyHeight();

		// box is centered horizontally on the sprite and ends at its feet
		b.x = sprite.x - b.width / 2;
		b.y = sprite.y - b.height;

		return b;
	}

	public final int getBodyWidth()
	{

		return 25;
	}

	public final int getBodyHeight()
	{



		return 13;
	}

	public final void releaseSprite()
	{
		// Only this instance's sprite is dropped; the sheet passed to the constructor is not
		// touched here.
		sprite = null;
	}
}
