/*
 * Holds one fighter's state, hero or computer-controlled, and runs its movement, shooting, damage,
 * death and respawn each frame. Cycle acts on the state byte. In the normal state doControl reads
 * controlBits, which are filled by the keys, the AI or Bluetooth commands. It then handles jumps,
 * the Gravity pixel loop, firing, walking on slopes and the animation step. In the die state it
 * plays the fall, takes a life and respawns the player at its home base. draw and draw_info render
 * the sprite, effects and HUD from the same fields. All of it works through the shared
 * GameCanvas.map, GameCanvas.hero and Common values.
 */
package Default;

import SelveNia.Actor;
import SelveNia.Animation;

import com.raldania.bluetooth.Log;
import com.raldania.text.LQFont;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * A non-hero player needs an AI from set_ai before its first Cycle, because doControl calls
 * get_ai().update() for every player whose hero flag is false.
 */
public class Player {


	public Actor actor = null;//主体
	public Gun gun;//枪
	/**
	 * Bitmask of the KEY_* values for the current frame. set_control and the AI add bits,
	 * doControl reads them and then sets the mask back to 0, so each input lasts one frame.
	 */
	private int controlBits = 0;//操作
	/**
	 * doControl turns 1 into the KEY_LEFT bit and 0 into the KEY_RIGHT bit on every frame. A set
	 * value keeps the player walking until a landing or a platform puts it back to -1.
	 */
	private byte moveLast = -1;//方向，-1静止，0右移，1左移
	public byte w = 16;// 16
	public byte h = 16;
	/**
	 * gridX and gridY are recomputed at the end of doControl as pixel position divided by cell
	 * size.
	 */
	private short gridX;//map grid x
	private short gridY;//map grid y
	private byte index;//index for AI;
	public byte Pid = 0;
	public boolean getBonus = false;
	public boolean invincible = false;//无敌
	public byte jump_power_init = 0;
	/**
	 * Jumps still available. Every landing in Gravity or Gravity2 resets it to 2, and doControl
	 * spends one per jump press: the first press sets spY -16, the second sets -20.
	 */
	private byte jumpLeft;//跳跃次数
	/**
	 * Frames of extra lift while KEY_UP is held. It is reset to 4 on landing, and each frame adds
	 * jumpHigh_step, so with -3 holding up adds at most -12 to spY.
	 */
	private byte jumpHighLeft = 0;
	/**
	 * Vertical speed in pixels per Gravity call, negative upward. Gravity moves one pixel at a
	 * time, |spY| times, then adds 4. Example: a jump at -16 rises 16, 12, 8 and 4 pixels over
	 * four calls, 40 in all without held lift.
	 */
	public short spY = 0;
	/**
	 * Set when KEY_B is pressed over a cell that map.is_lastGround accepts. While it is set,
	 * Gravity keeps stepping down one pixel even where is_fallOnGround reports ground. It clears
	 * as soon as the player is in free air.
	 */
	private boolean onLastGround = false;//上一块墓碑
	private boolean hero = false;//主控
	private byte lifes;
	private short blood;
	public short max_blood;
	private short ammo;
	public short strike = 6;
	public short attack = 2;
	private short defense = 2;

	/**
	 * LRSP is the base walking speed from the ability table. speed is the value actually used; it
	 * equals LRSP + 4 while boosted and drops back to LRSP when effectTime reaches 0.
	 */
	public short LRSP = 0;//speed
	public short speed = 0;//speed2
	public byte jumpHigh_step = -3;
	public boolean isIceWave = false;//初次中冰
	public boolean isIceBreak = false;//破冰动画
	/**
	 * heroHit is set on both sides by check_hitHero when a non-hero comes within 35 by 20 pixels
	 * of the hero. It blocks firing until set_indexAnimate_fire clears it on the ground.
	 */
	private boolean captureFlag;
	private boolean heroHit;
	private boolean inScreen;
	public boolean isShot;//检测是否在装枪动画或者射击动画中
	/**
	 * Frames in which hurt and hurtByNPC ignore new hits. doControl decrements it once per call
	 * and puts hurtType back to HURT_TYPE_CHECK once it is 0.
	 */
	private byte hurtTime = 0;
	/**
	 * Frames of the frozen overlay. draw, not Cycle, decrements it, so a freeze lasts as many
	 * draws as its value. While it is above 0, hurt accepts only ice hits.
	 */
	private byte iceTime = 0;
	/**
	 * hurtCount counts stagger hits of type 2. hurtTimer restarts at each such hit, and once it
	 * passes 30 calls of doControl the count is dropped, so only rapid hits add up to a knockdown.
	 */
	private byte hurtCount = 0;//躺地次数统计
	private short hurtTimer = 0;//躺地计数器
	private int renascenceCount = 0;
	/**
	 * While effectTime is above 0, each hurtByNPC hit takes 5 from protectorValue instead of
	 * blood. Starting at 100, that absorbs 20 hits.
	 */
	public short protectorValue = 100;
	public int effectTime = 30;
	public static final int PROTECT_TIME = 300;
	public static final int ACCELERATE_TIME = 200;
	/**
	 * These counters are static, so every Player instance advances and reads the same values.
	 */
	public static int runCount = 0;//跑动效果计数器
	public static int jumpCount = 0;//跳动效果标记
	public static int jumpCount2 = 0;//延迟踩上红色墓碑
	private byte fireCounter = 0;
	private byte hurtType;

    //墓碑权限
    public boolean isOnPlatform = false;//是否在移动墓碑上
    /**
     * Index into map.get_platform() of the platform the player stands on, or -1. CheckMovePlatform
     * keeps it in step with isOnPlatform.
     */
    public byte OnPlatformIndex = -1;


	//Player state
	public boolean isDrawRenascence = false;
	public boolean isDead = false;

    //EFFECT
    public static Animation ani_Effect = null;
    public Actor actor_Effect = null; // 特效

	/**
	 * One of STATE_NORMAL, STATE_DIE or STATE_RENASCENCE. Change it through SetState, which also
	 * starts the fall or refills blood.
	 */
	private byte state;//当前的状态
	//state
	public static final byte STATE_NORMAL = 0;//普通状态
	public static final byte STATE_DIE = 1;//死亡状态
	public static final byte STATE_RENASCENCE = 2;//复活状态

	public boolean canGetGun = false;

	//------------AI跳跃判断
	public int jumpProbeY = 0;
	/**
	 * jumpProbeX and jumpProbeY record where the last jump simulation ended; draw_able_jump draws
	 * them. able_jump_1 and able_jump_2 cache the height found by get_able_jump for one and for
	 * two jumps.
	 */
	public int jumpProbeX = -1;
	public int cout = 0;
	public int able_jump_1 = 0;
	public int able_jump_2 = 0;
	private int lastSpY = 0;
	public AI ai;


	//============================================================================
	//============================================================================
	//============================================================================
	// 绘制
	//============================================================================
	//============================================================================
	//============================================================================
	public void draw()
	{
		// Drawing depends on state. A normal player is drawn with hurt, boost, carried-flag and
		// freeze overlays. A dying or respawning player shows either the sprite or the effect
		// actor that Cycle set up.
		Graphics gg = GameCanvas.gg;
		Map map =   GameCanvas.map;

		switch (state)//绘制不同状态下的人物效果
		{
			case STATE_NORMAL:
			{
				// hurtType stays at HURT_TYPE_CHECK outside a hit reaction, so any other value
				// sends drawing through drawHurtState instead of the plain sprite and gun.
				if (hurtType != -1)//受伤效果
				{
					drawHurtState(gg, map);//画伤害
				}
				else
				{
					actor.draw(gg, map.get_x(), map.get_y());//画这个人
					if (actor.get_indexAnimate() != 4)//不是躺地死亡的
					{
						gun.draw_gun();
					}

					//在加载跑效果
					if (speed == LRSP + 4)//加速效果
					{
						runCount++;
						if (runCount > 15)
						{
							if (actor.get_indexAnimate() == 1) // 跑动效果
							{
								actor_Effect.set_indexAnimate(8);//跑效果
								actor_Effect.set_isFaceX(!actor.get_isFaceX());//与人物朝向相反
								actor_Effect.set_x(actor.get_x());//设置位置（x y = 人的位置）
								actor_Effect.set_y(actor.get_y() + 10);
								actor_Effect.draw(gg, map.get_x(), map.get_y());//画跑步包吧
								actor_Effect.nextFrame_Cyc();
							}
						}
					}
				}

				//checkFlag
                int drawY = actor.get_y()-2*map.mapCellH;
				if (get_isCaptureFlag())//如果有旗帜的话，放上头上
				{
					// imgSmallMap is read as five equal columns. The carried flag uses column 3
					// for the hero and 2 for the other player, and the two are swapped when
					// getBTMode() is not 0.
					if(Common.isBlueMode)
					{
						if(GameCanvas.getBTMode()==0)
						{
							Draw.drawRegion(gg, IMG.imgSmallMap,
									is_hero() ? 3 * IMG.imgSmallMap.getWidth() / 5 : 2 * IMG.imgSmallMap.getWidth() / 5, 0,
									IMG.imgSmallMap.getWidth() / 5, IMG.imgSmallMap.getHeight(),
									Sprite.TRANS_NONE, actor.get_x() - map.get_x()-5,
									drawY - map.get_y(), Graphics.TOP | Graphics.LEFT);
						}
						else
						{
							Draw.drawRegion(gg, IMG.imgSmallMap,
									is_hero() ? 2 * IMG.imgSmallMap.getWidth() / 5 : 3 * IMG.imgSmallMap.getWidth() / 5, 0,
									IMG.imgSmallMap.getWidth() / 5, IMG.imgSmallMap.getHeight(),
									Sprite.TRANS_NONE, actor.get_x() - map.get_x()-5,
									drawY - map.get_y(), Graphics.TOP | Graphics.LEFT);
						}
					}
					else
					{
						Draw.drawRegion(gg, IMG.imgSmallMap,
								is_hero() ? 3 * IMG.imgSmallMap.getWidth() / 5 : 2 * IMG.imgSmallMap.getWidth() / 5, 0,
								IMG.imgSmallMap.getWidth() / 5, IMG.imgSmallMap.getHeight(),
								Sprite.TRANS_NONE, actor.get_x() - map.get_x()-5,
								drawY - map.get_y(), Graphics.TOP | Graphics.LEFT);
					}

				}

				// The freeze overlay is drawn on top of everything else and counts iceTime down
				// here. A freeze therefore ends only as frames are drawn.
				if (iceTime > 0)
				{
					drawIceState(gg, map);//画冰人
					iceTime--;
					return;
				}
				break;
			}


			case STATE_DIE:
			case STATE_RENASCENCE://人物死亡
			{
				// Cycle sets isDrawRenascence when death animation 0 is reached and clears it when
				// the respawn effect ends. Until then the plain sprite is shown.
				if (isDrawRenascence)//画复活效果
				{
					actor_Effect.set_isFaceX(actor.get_isFaceX());
					actor_Effect.set_x(actor.get_x());
					actor_Effect.set_y(actor.get_y());
					actor_Effect.draw(gg, map.get_x(), map.get_y());

					// During respawn, imgTransport is drawn with a full-screen clip, centred on
					// the effect's x and 3 pixels below its y.
					if (state == STATE_RENASCENCE)//复活
					{
						Draw.setClip_fullScreen();
						gg.drawImage(IMG.imgTransport, actor_Effect.get_x()
									 - IMG.imgTransport.getWidth() / 2
									 - map.get_x(),
									 actor_Effect.get_y() - map.get_y() - 3,
									 Graphics.TOP | Graphics.LEFT);
						return;
					}
				}
				else
				{
					actor.draw(gg, map.get_x(), map.get_y());//画这个人
				}
				break;
			}
		}
	}

	public void drawIceState(Graphics graphics, Map map)//画冰人
	{
		// Two frames before the freeze ends, hurtType is put back so the jump restriction is
		// lifted.
		if (iceTime <= 2)
		{
			hurtType = HURT_TYPE_CHECK;//解除跳跃限制
		}
		// cout counts draws and clears isIceWave on the seventh call after a reset, so the wave
		// animation plays only briefly at the start of a freeze.
		if (cout > 5) {
			if (isIceWave)
			{
				isIceWave = false;
			}
			cout = 0;
		} else {
			cout++;
		}
		// Choice of pose: wave animation 6 while isIceWave is set and more than 5 frames remain;
		// break animation 7 when isIceBreak is set or in the last 5 frames; otherwise frame 3 of
		// animation 0 as the held frozen pose.
		if (isIceWave && iceTime > 5)
		{
			actor_Effect.set_indexAnimate(6);//受伤冰效果
		}
		else if (isIceBreak)//破冰动画
		{
			actor_Effect.set_indexAnimate(7);
			// When the break animation reaches its end, iceTime is zeroed and the freeze ends at
			// once instead of counting down.
			if (actor_Effect.is_nextFrame_toEnd())
			{
				isIceBreak = false;
				iceTime = 0;
			}
		}
		else
		{
			if (iceTime <= 5)
			{
				actor_Effect.set_indexAnimate(7);
			}
			else
			{
				actor_Effect.set_indexAnimate(0);
				actor_Effect.set_indexFrame(3);
			}
		}

		// Animation 7 keeps the position it started at rather than following the actor each frame.
		if (actor_Effect.get_indexAnimate() != 7)
		{
			actor_Effect.set_isFaceX(actor.get_isFaceX());
			actor_Effect.set_x(actor.get_x());
			actor_Effect.set_y(actor.get_y());
		}
		actor_Effect.draw(graphics, map.get_x(), map.get_y());



		// Only the wave animation loops; the others advance until their last frame and stay there.
		switch (actor_Effect.get_indexAnimate())
		{
			case 6:
			{
				actor_Effect.nextFrame_Cyc();
				break;
			}
			case 0:

			default:
			{
				if (!actor_Effect.is_nextFrame_toEnd())
				{
					actor_Effect.nextFrame_Cyc();
				}
				break;
			}
		}

	}

	public void drawHurtState(Graphics graphics, Map map)//被伤害时候的效果
	{
		// hurtType chooses the reaction pose. HURT_TYPE_0 shows effect animation 3 once hurtTime
		// is below 2. hurt sets 1, so that pose appears at once; hurtByNPC sets 3, so the sprite
		// and gun are drawn first. Type 2 loops effect animation 2.
		switch (hurtType) {
			case HURT_TYPE_0:
			{
				if (hurtTime < 2)
				{
					actor_Effect.set_indexAnimate(3);//判定为塌地
					actor_Effect.set_isFaceX(actor.get_isFaceX());
					actor_Effect.set_x(actor.get_x());
					actor_Effect.set_y(actor.get_y());
					actor_Effect.draw(graphics, map.get_x(), map.get_y());
				}
				else
				{
					actor.draw(graphics, map.get_x(), map.get_y());//画这个人
					if (actor.get_indexAnimate() != 4)
					{
						gun.draw_gun();
					}
				}
				break;
			}

			case HURT_TYPE_1:
				actor.draw(graphics, map.get_x(), map.get_y());//画这个人
				break;

			case HURT_TYPE_2:
			{
				actor_Effect.set_indexAnimate(2);//判定为大塌地
				actor_Effect.set_isFaceX(actor.get_isFaceX());
				actor_Effect.set_x(actor.get_x());
				actor_Effect.set_y(actor.get_y());
				actor_Effect.draw(graphics, map.get_x(), map.get_y());
				actor_Effect.nextFrame_Cyc();
				break;
			}

		}
	}

	/**
	 * HURT_TYPE_CHECK is the no-reaction value that draw tests and doControl restores. hurt also
	 * writes the raw values 0 to 3 into hurtType.
	 */
	private final byte HURT_TYPE_ICE = -1;
	private final byte HURT_TYPE_CHECK = -1;
	private final byte HURT_TYPE_0 = 0;
	private final byte HURT_TYPE_1 = 1;
	private final byte HURT_TYPE_2 = 2;

	public void draw_info()
	{
		// Draws one player's HUD panel: frame, four-line health bar, ammo strip, flag count, lives
		// and the portrait chosen by Pid - 1.
		Graphics gg = GameCanvas.gg;
		LQFont font_blue = GameCanvas.font_blue;
		int y = 0;
		Draw.setClip_fullScreen();

		// 判断自身是否是红方
		boolean hero ;
		if(Common.isBlueMode)//蓝军模式
		{
			// In Bluetooth mode the own panel belongs to whichever index this device controls:
			// ID_hero when getBTMode() is 0, ID_BT when it is 1.
			hero = (GameCanvas.getBTMode()==0&&index == Common.ID_hero||GameCanvas.getBTMode()==1&&index == Common.ID_BT)?true:false;
		}
		else//本地模式
		{
			hero = this.hero;
		}
		int x_offset = 0;//血条的位置
		int y_offset = 0;//血条的位置
		if (hero)//判定为自己。
		{
			x_offset = 4;
			y_offset = 4;
		}
		else//决定血条位置
		{
			// Every other panel takes the next corner from Common.placeTag_info, which this method
			// only increments. Several enemy panels drawn in one frame therefore land in different
			// corners, and a value above 2 leaves the offsets at 0,0.
			switch (Common.placeTag_info)
			{
				case 0:
					x_offset = 348 - IMG.imgInfo[0].getWidth();
					y_offset = 4;
					break;

				case 1:
					x_offset = 4;
					y_offset = 333;
					break;

				case 2:
					x_offset = 348 - IMG.imgInfo[0].getWidth();
					y_offset = 333;
					break;

			}
			Common.placeTag_info++;
		}
		gg.drawImage(IMG.imgInfo[0], x_offset, y_offset, Graphics.TOP | Graphics.LEFT);
		//blood   //画血条
		Draw.drawLine(x_offset + Common.x_info_blood, y + y_offset + Common.y_info_blood,
					  x_offset + Common.x_info_blood + Common.w_info_blood * blood / max_blood,
					  y + y_offset + Common.y_info_blood, 0x205DE1);
		Draw.drawLine(x_offset + Common.x_info_blood, 1 + y + y_offset + Common.y_info_blood,
					  x_offset + Common.x_info_blood + Common.w_info_blood * blood / max_blood,
					  1 + y + y_offset + Common.y_info_blood, 0x61B2FF);
		Draw.drawLine(x_offset + Common.x_info_blood, 2 + y + y_offset + Common.y_info_blood,
					  x_offset + Common.x_info_blood + Common.w_info_blood * blood / max_blood,
					  2 + y + y_offset + Common.y_info_blood, 0x0C41B5);
		Draw.drawLine(x_offset + Common.x_info_blood, 3 + y + y_offset + Common.y_info_blood,
					  x_offset + Common.x_info_blood + Common.w_info_blood * blood / max_blood,
					  3 + y + y_offset + Common.y_info_blood, 0x205DE1);


		//ammo   //画弹药
		int img_ammo_w = IMG.imgInfo[1].getWidth();
		// All seven ammo icons are drawn, but the clip shows only the share ammo / 120. Example:
		// 60 ammo with 8-pixel icons shows 8 * 7 * 60 / 120 = 28 pixels, three and a half icons.
		gg.setClip(x_offset + Common.x_info_shot,
				   y + y_offset + Common.y_info_shot, img_ammo_w * 7 * ammo / 120, 500);
		for (int i = 0; i < 7; i++)
		{
			gg.drawImage(IMG.imgInfo[1], x_offset + Common
						 .x_info_shot + i * img_ammo_w,
						 y + y_offset + Common.y_info_shot, Graphics.TOP | Graphics.LEFT);
		}
		Draw.setClip_fullScreen();
		//flag
		Draw.drawRegion(gg, IMG.imgSmallMap,
						((hero ? 1 : 0) + 2) * IMG.imgSmallMap.getWidth() / 5, 0,
						IMG.imgSmallMap.getWidth() / 5, IMG.imgSmallMap.getHeight(),
						Sprite.TRANS_NONE, x_offset,
						y + y_offset
						+ IMG.imgInfo[0].getHeight()+
						1,
						Graphics.TOP | Graphics.LEFT);

        GameCanvas.gg.setFont(GameCanvas.Sfont);



        gg.setColor(0xFF9900);
		if (!hero)
		{
			font_blue.drawString(gg, GameCanvas.enemy_flagNum + "",
								 x_offset + Common.x_info_flag_nums + 0,
								 y + y_offset
								 + Common.y_info_flag_nums +
								 1 +
								 IMG.imgInfo[0].getHeight(), 10,
								 font_blue.getFontHeight(), Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			font_blue.drawString(gg, GameCanvas.hero_flagNum + "",
								 x_offset
								 + Common.x_info_flag_nums + 0,
								 y  + y_offset
								 + Common.y_info_flag_nums +
								 1 +
								 IMG.imgInfo[0].getHeight(), 10,
								 font_blue.getFontHeight(), Graphics.TOP | Graphics.LEFT);
		}

		//{"RED", "BLUE"}
		int map_IMG_x = 3 * IMG.imgSmallMap.getWidth() / 7;
		Draw.drawRegion(gg, IMG.imgSmallMap,
						(hero ? 0 : 1) * IMG.imgSmallMap.getWidth() / 5, 0,
						IMG.imgSmallMap.getWidth() / 5, IMG.imgSmallMap.getHeight(),
						Sprite.TRANS_NONE, x_offset + map_IMG_x,
						y + y_offset + 1 + IMG.imgInfo[0].getHeight(),
						Graphics.TOP | Graphics.LEFT);

		gg.drawImage(IMG.imgPlayerHeader[Pid - 1], x_offset + y + 5, y + y_offset + 5, Graphics.TOP | Graphics.LEFT);

		if (!hero)
		{
			font_blue.drawString(gg, lifes + "",
								 x_offset + map_IMG_x
								 + Common.x_info_flag_nums + 0,
								 y  + y_offset
								 + Common.y_info_flag_nums +
								 1 +
								 IMG.imgInfo[0].getHeight(), 10,
								 font_blue.getFontHeight(), Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			font_blue.drawString(gg, lifes + "",
								 x_offset + map_IMG_x
								 + Common.x_info_flag_nums + 0, y + y_offset
								 + Common.y_info_flag_nums +
								 1 +
								 IMG.imgInfo[0].getHeight(), 10,
								 font_blue.getFontHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}

	//============================================================================
	//============================================================================
	//============================================================================
	// function
	//============================================================================
	//============================================================================
	//============================================================================
	public void fire()//机枪射击
	{
		// The fire animation is set on every call, but the gun fires only when fireCounter % 3 ==
		// 1. The counter runs 1, 2, 3 … and wraps at 98, so roughly every third held frame shoots.
		// doControl zeroes it when fire is released.
		set_indexAnimate_fire();//设置射击动作
		fireCounter++;
		fireCounter%=98;
		if(fireCounter%3 != 1)
		return;
		if (ammo > 0)
		{
			if (actor.get_indexAnimate()!=24)
			{
				isShot = true;

				gun.fire();
				// Only guns other than type 0 use ammo, and not while invincible or in gameMode 2.
				// Each shot takes gun.ammo and the total is held at 0 or above.
				if(gun.GunType!=0&&!invincible&&GameCanvas.gameMode!=2)
				{
					ammo -= gun.ammo;
					if (ammo < 0) {
						ammo = 0;
					}
				}
			}
			else
			{
				isShot = false;
				gun.attack();
			}

		}
		else//弹药用完
		{
			isShot = false;

			gun.attack();
		}

		get_control();

		// While falling, jumpProbeX keeps moving by speed so the AI probe follows the horizontal
		// drift.
		if (spY > 0) {
			jumpProbeX += speed;
		}

	}

	private final boolean isCapturing()//抢红旗、蓝旗动画
	{
		if (captureFlag) {
			return true;
		}
		return false;
	}

	private final void aiFire()
	{
		// Uses the same pose selection as fire and turns a non-hero towards the hero's x. It calls
		// gun.attack() when out of ammo, capturing, or in animation 24, and otherwise leaves the
		// gun alone.
		set_indexAnimate_fire();

		if (!hero)//人物朝向
		{
			if (GameCanvas.hero.actor.get_x() > actor.get_x()) {
				actor.set_isFaceX(false);
			} else {
				actor.set_isFaceX(true);
			}
		}

		if (ammo <= 0 || isCapturing()) //弹药用完了
		{
			isShot = false;
			gun.attack();
		} else if (actor.get_indexAnimate() == 24) //正在向枪子里续子弹
		{
			isShot = false;
			gun.attack();
		}


		get_control();

		if (spY > 0) {
			jumpProbeX += speed;
		}

	}


	//============================================================================
	//============================================================================
	//============================================================================
	// Graphics
	//============================================================================
	//============================================================================
	//============================================================================


	public void falldown()
	{
		// Starts animation 4 with an upward speed of -8 and applies one gravity step at once.
		// SetState(STATE_DIE) uses the same call, and doControl and Cycle then play animation 4 to
		// its end.
		actor.set_indexAnimate(4);//動畫等於下跳
		spY = -8;
		Gravity();
	}

	public void set_indexAnimate_fire()//指定装枪动画，射击动画
	{
		// Facing follows angle_shoot. Below 180 the actor faces with isFaceX false, above 180 with
		// true, and exactly 180 leaves facing as it is.
		if (actor.get_isFaceX()) {
			if (gun.angle_shoot < 180) {
				actor.set_isFaceX(false);
			}
		} else {
			if (gun.angle_shoot > 180) {
				actor.set_isFaceX(true);
			}
		}

		// A player who cannot shoot does nothing in the air. On the ground they switch to
		// animation 24, and heroHit is used up there.
		if (is_fallOnGround())
		{
			if (ammo <= 0 || isCapturing() || gun.getNums_remainShot() == 0 || heroHit)
			{
				heroHit = false;
				actor.set_indexAnimate(24);
				return;
			}

		}
		else
		{
			if (ammo <= 0 || isCapturing() || gun.getNums_remainShot() == 0 || heroHit)
				return;
		}


		if (is_fallOnGround())
		{
			// angle_gun steps in 30-degree increments, and mirrored pairs such as 30 and 330 share
			// one pose. Ground poses run from 15 at 0 degrees down to 9 at 180; air poses run from
			// 22 down to 16.
			switch (gun.angle_gun)
			{
				case 0:
				case 360:
					actor.set_indexAnimate(15);
					break;

				case 30:
				case 330:
					actor.set_indexAnimate(14);
					break;

				case 60:
				case 300:
					actor.set_indexAnimate(13);
					break;

				case 90:
				case 270:
					actor.set_indexAnimate(12);
					break;

				case 120:
				case 240:
					actor.set_indexAnimate(11);
					break;

				case 150:
				case 210:
					actor.set_indexAnimate(10);
					break;

				case 180:
					actor.set_indexAnimate(9);
					break;

				default:
					System.out.println(
							"============================================");
					break;
			}
		}
		else
		{
			switch (gun.angle_gun)
			{
				case 0:
				case 360:
					actor.set_indexAnimate(22);
					break;

				case 30:
				case 330:
					actor.set_indexAnimate(21);
					break;

				case 60:
				case 300:
					actor.set_indexAnimate(20);
					break;

				case 90:
				case 270:
					actor.set_indexAnimate(19);
					break;

				case 120:
				case 240:
					actor.set_indexAnimate(18);
					break;

				case 150:
				case 210:
					actor.set_indexAnimate(17);
					break;

				case 180:
					actor.set_indexAnimate(16);
					break;

				default:
					System.out.println(
							"============================================");
					break;
			}
		}
	}

	public void hurtByNPC(int strike)//人物受到机枪攻击
	{
		// A hit is ignored while hurtTime is running or invincible is set, and absorbed by the
		// protector while effectTime and protectorValue are both above 0.
		if (hurtTime > 0)
			return;
		if (invincible)//无敌时
			return;

		if (effectTime > 0 && protectorValue > 0)
		{
			protectorValue -= 5;
			return;
		}


		hurtTime = 3;
		// Machine-gun damage is one tenth of strike with integer division. Example: strike 25
		// removes 2 blood, and any strike below 10 removes nothing.
		blood -= strike / 10;//机枪扣血量小
		hurtType = HURT_TYPE_0;
		// Death is detected only once blood goes below 0. Blood is refilled before
		// SetState(STATE_DIE), so the next life starts full.
		if (blood < 0)
		{
			blood = max_blood;//啊哦，挂
			if (state != STATE_DIE && hero)
			{
				GameCanvas.iskilled_Num++;
				GameCanvas.setMessage("YOU'RE DEAD!", -1, (byte) 1);
			}
			SetState(STATE_DIE);
			if(Common.isBlueMode&&index == Common.ID_hero)
			{
				BTCommand.BT_DIE();
			}

			if (lifes < 0)
			{
				System.out.println("!!!!!!!!!!!" + (hero ? "no life-hero" : "no life-monster") + GameCanvas.gameTime);
			}
		}
		// In Bluetooth mode every hit on this device's own player sends its new blood and lives,
		// whether or not it died.
		if(Common.isBlueMode&&index == Common.ID_hero)
		{
			BTCommand.BT_HURT(blood,lifes);
		}
	}


	public void hurt(int type, short strike)
	{
		// A hit is refused while hurtTime runs, while frozen unless the hit is an ice hit, during
		// a type-2 reaction, or while invincible.
		if (hurtTime > 0)//受伤中
			return;
		if (is_iceState() && type != HURT_TYPE_ICE) {
			return;
		}
		if (getHurtType() == HURT_TYPE_2) {
			return;
		}
		if(invincible)
			return;

		// Damage is strike + gun.attack - defense. Example: strike 6, gun attack 2 and defense 2
		// remove 6 blood. Ice hits use strike - defense only.
		int _attack = strike + gun.attack - defense;//攻击系数修正
		switch (type) {
			case 3://踢人
			case 0://普通攻击
				hurtType = HURT_TYPE_0;//躺地效果
				hurtTime = 1;//解除跳跃限制
				break;

			case 2://左右踉跄动画
				// Each stagger hit while no type-3 reaction is running adds to hurtCount. The
				// fifth one within the hurtTimer window becomes a knockdown with iceTime 60 and
				// resets the count.
				if (hurtType != 3) {
					hurtCount++;
					hurtTimer = 0;
					if (hurtCount > 4) {
						hurtType = 3;//向后倒地效果。
						hurtTime = 3;
						iceTime = 60;
						hurtCount = 0;
					} else {
						hurtType = 0;//→躺地效果←
						hurtTime = 1;//↓解除跳跃限制↓
					}
				}
				break;

			case 1:
				// Type 1 starts reaction 2 for 25 frames. During it doControl forces the hero to
				// walk in the facing direction and hurt refuses further hits.
				hurtType = 2;
				hurtTime = 25;
				break;

			case -1://被冰箭攻击
				// An ice hit on a player who is already frozen shortens the freeze to 5 frames and
				// starts the break animation.
				if (is_iceState()) {
					iceTime = 5;
					isIceBreak = true;
				}

				hurtTime = 4;
				hurtType = 1;
				_attack = strike - defense;
				break;
		}

		switch (hurtType)//击退效果
		{
			// Reaction 1 clears the queued input and presses KEY_DOWN, which makes the next
			// doControl call falldown.
			case 1:
				set_control(0);
				set_control(Player.KEY_DOWN);//向下键
				break;
		}

		blood -= _attack;
		if (blood < 0)//这厮死了嘞
		{
			blood = max_blood;//啊哦，挂
			if (state != STATE_DIE) {

				if (!hero) {
					GameCanvas.kill_Enemy_Num++;
					GameCanvas.setMessage("YOU'VE KILLED AN ENEMY!", -1,
										  (byte) 1);
				} else {
					GameCanvas.iskilled_Num++;
					GameCanvas.setMessage("YOU'RE DEAD!", -1,
										  (byte) 1);
				}
			}
			SetState(STATE_DIE);
			if(Common.isBlueMode&&index == Common.ID_hero)
			{
				BTCommand.BT_DIE();
			}
		}
		if(Common.isBlueMode&&index == Common.ID_hero)
		{
			BTCommand.BT_HURT(blood,lifes);
		}
	}
	public void create_effect()
	{
		// IMG.imgEffect is loaded once and reused. ani_Effect is static and is rebuilt on each
		// call, while every player gets its own actor_Effect around it.
		ani_Effect = null;
		if (IMG.imgEffect == null) {
			IMG.imgEffect = IMG.loadImg("res/effect");
		}
		ani_Effect=Animation.initAnimation("effect",IMG.imgEffect);
		actor_Effect = null;
		actor_Effect = new Actor(ani_Effect);
	}







	//============================================================================
	//============================================================================
	//============================================================================
	// get & set
	//============================================================================
	//============================================================================
	//============================================================================




	public Rect getRect_hit_map()
	{
		// The map box is w by h, centred horizontally on actor x, with actor y as its bottom edge.
		// Example: w = h = 16 at x 100, y 200 gives a box at 92,184.
		Rect rect = new Rect();
		rect.width = get_w_forMap();
		rect.height = get_h_forMap();
		rect.posX = actor.get_x() - rect.width / 2;
		rect.posY = actor.get_y() - rect.height;
		return rect;
	}


	public Rect getRect_hit()
	{
		// The hit box comes from the current animation frame's collision box, so it changes size
		// and offset with the pose.
		Rect rect = new Rect();
		rect.posX = actor.get_x() + actor.get_cBoxHit_x();
		rect.posY = actor.get_y() + actor.get_cBoxHit_y();
		rect.width = actor.get_cBoxHit_w();
		rect.height = get_h();
		return rect;
	}
	public int get_h()
	{
		return actor.get_cBoxHit_h();
	}
	public int get_w_forMap()
	{
		return w;
	}
	public int get_h_forMap()
	{
		return h;
	}
	public boolean get_is_inScreen()
	{
		return inScreen;
	}
	public boolean get_isCaptureFlag()
	{
		return captureFlag;
	}
	public void set_Lifes(byte l)
	{
		lifes = l;
	}
	public byte get_lifes()
	{
		return lifes;
	}
	public int get_Blood()
	{
		return blood;
	}
	public void set_Blood(short b)
	{
		blood = b;
	}
	public short get_Ammo()
	{
		return ammo;
	}
	public void set_Ammo(short a)
	{
		ammo = a;
	}
	public void set_isCaptureFlag(boolean b)
	{
		// Only the change from not carrying to carrying starts capture animation 23, and not for a
		// dead player. doControl then freezes all movement until that animation ends.
		if (!captureFlag && b)
		{
			if (!isDead)
			{
				actor.set_indexAnimate(23);
			}
		}
		captureFlag = b;
	}

	public void set_is_hero(boolean b)
	{
		hero = b;
	}
	public int get_control()
	{
		return controlBits;
	}
	public void set_control(int t)
	{
		// Passing 0 clears every bit. Any other value is ORed in, so several keys can be held in
		// one frame.
		if (t == 0)
		{
			controlBits = 0;
			return;
		}

		if ((controlBits & t) == 0)//尚未设置该位
		{
			controlBits |= t;
		}
	}

	/**
	 * Bits of controlBits. doControl writes KEY_LEFT and KEY_RIGHT as 0x0002 and 0x0004 directly
	 * when replaying moveLast.
	 */
	private static final int KEY_LEFT = 0x0002;
	private static final int KEY_RIGHT = 0x0004;
	private static final int KEY_UP = 0x0020;
	private static final int KEY_FIRE = 0x0001;
	private static final int KEY_DOWN = 0x0040;
	private static final int KEY_JUMP = 0x0008;
	private static final int KEY_B = 0x0010;

	public void set_move_last(byte b)
	{
		moveLast = b;
	}
	public void is_inScreen()//是否在屏幕内
	{
		// inScreen is true when the map box overlaps map.getRect_hit(). get_doableShot reads the
		// hero's value to decide whether to shoot.
		Map map  = GameCanvas.map;
		Rect rectCamera = map.getRect_hit();
		if (Common.isHit(getRect_hit_map(), rectCamera))
		{
			inScreen = true;
		}
		else
		{
			inScreen = false;
		}
	}
	public boolean is_hurt()//判断是否受伤
	{
		if (hurtTime != 0)
		{
			return true;
		}
		return false;
	}
	public byte get_hurtTime()
	{
		return hurtTime;
	}
	public byte get_iceTime()
	{
		return iceTime;
	}
	public void set_iceTime(byte t)
	{
		iceTime = t;
	}
	public byte getHurtType()
	{
		return hurtType;
	}
	public boolean is_iceState()
	{
		if (iceTime > 0)
		{
			return true;
		}
		return false;
	}
	public boolean is_hero()
	{
		return hero;
	}

	//============================================================================
	//============================================================================
	//============================================================================
	// about map
	//============================================================================
	//============================================================================
	//============================================================================
    // 判断怪物是否接下来能击中英雄,使用预捡点方法.
	public byte[] get_doableShot()
	{
		// An AI aiming check. It returns {0, ID_hero} when a shot would reach the on-screen hero,
		// {1, 0} in the off-screen branches, and null when no shot can connect. Ray tests run
		// along angle_shoot and then along its mirror. Hero players, Bluetooth mode, airborne
		// shooters, and a hero who is hurt, frozen or off-screen all get null.
		if (is_hero())
			return null;
		if(Common.isBlueMode)
			return null;
		if (!is_fallOnGround())
		{
			return null;
		}
		Player player = GameCanvas.hero;

		if (player.hurtType == HURT_TYPE_2 || player.hurtTime > 0)
		{
			return null;
		}

		Map map  = GameCanvas.map;
		int map_cell = 16;
		int x_moveTo = 0;
		int y_moveTo = 0;
		int timesFor = 0;
		Rect player_rect = new Rect();
		// The ray advances 16 pixels per step, and each probe is a 5 by 5 box (map_cell / 3).
		int speed = 16;//预捡点步长
		byte[] returnData = new byte[2];
		int shot_angle = 0;

		if (!player.inScreen)//英雄不在屏幕上
		{
			return null;
		}
		getRect_hit();
		Rect hero_rect = player.getRect_hit();
		//算出枪口的位置
		int gunX = gun.actor.get_x() + gun.actor.get_cBoxAtt_x();
		int gunY = gun.actor.get_y() + gun.actor.get_cBoxAtt_y();
		//算出英雄的位置
		int heroX = hero_rect.posX + hero_rect.width / 2;
		int heroY = hero_rect.posY + hero_rect.height / 2;
		player_rect.posX = player.actor.get_x()
						   + player.actor.get_cBoxHit_x();
		player_rect.posY = player.actor.get_y() + player.actor.get_cBoxHit_y();
		player_rect.width = player.actor.get_cBoxHit_w();
		player_rect.height = player.actor.get_cBoxHit_h();

		//如果挨得很近
		if (Math.abs(gunX - heroX) < 24 && Math.abs(gunY - heroY) < 24)
		{
			if (player.inScreen)
			{
				returnData[0] = 0;
				returnData[1] = Common.ID_hero;
			}
			else
			{
				returnData[0] = 1;
				returnData[1] = 0;
			}
			if (gunX > heroX)
			{
				actor.set_isFaceX(false);
			}
			else
			{
				actor.set_isFaceX(true);
			}
			return returnData;
		}
		else if (captureFlag)//正在捡旗子
		{
			if (Math.abs(player.actor.get_x() - actor.get_x()) < 2 * map.mapCellW
				&& Math.abs(player.actor.get_y() - actor.get_y()) < map.mapCellH)
			{
				returnData[0] = 0;
				returnData[1] = Common.ID_hero;
				return returnData;
			}
			else
			{
				return null;
			}
		}

		if (gun.getNums_remainShot() <= 0)
		{
			return null;
		}

		//沿射击方向逐点检测是否能击中英雄
		x_moveTo = 0;
		y_moveTo = 0;
		timesFor = 0;
		if (player.is_iceState())
		{
			return null;
		}
		shot_angle = gun.angle_shoot;
		// Common.sin and Common.cos are used as fixed-point values divided by 10000. x moves with
		// sin and y with cos. Example: a table value of 10000 moves the probe the full 16 pixels
		// per step.
		int cosValue = Common.cos(shot_angle);
		int sinValue = Common.sin(shot_angle);

		while (true)
		{
			x_moveTo = gunX + timesFor * sinValue / 10000;
			y_moveTo = gunY + timesFor * cosValue / 10000;

			// The forward probe is shifted back 2 pixels (map_cell / 8) on both axes so that its
			// 5-pixel box sits around the ray point.
			x_moveTo -= map_cell / 8;
			y_moveTo -= map_cell / 8;
			if (map.check_hit(x_moveTo, y_moveTo) != 0)//碰到障碍
			{
				break;
			}
			if (Common.isHit(x_moveTo,
							 y_moveTo,
							 map_cell / 3,
							 map_cell / 3,
							 player_rect.posX,
							 player_rect.posY,
							 player_rect.width,
							 player_rect.height))
			{
				if (!player.inScreen)
				{
					returnData[0] = 1;
					returnData[1] = 0;
				}
				else
				{
					returnData[0] = 0;
					returnData[1] = Common.ID_hero;
				}
				return returnData;
			}
			// Leaving the map on any side ends the forward ray and falls through to the reverse
			// test, as does hitting a solid cell.
			if (x_moveTo < 0
				|| x_moveTo > map.getMapHTiles() * map.mapCellW
				|| y_moveTo < 0
				|| y_moveTo > map.getMapVTiles() * map.mapCellH)
			{
				break;
			}
			timesFor += speed;
		}
		//反方向检测
		x_moveTo = 0;
		y_moveTo = 0;
		timesFor = 0;
		// 180 - (a - 180) equals 360 - a. Example: angle 120 tests 240, the same angle mirrored
		// left to right.
		shot_angle = 180 - (gun.angle_shoot - 180);
		cosValue = Common.cos(shot_angle);
		sinValue = Common.sin(shot_angle);
		while (true)
		{
			x_moveTo = gunX + timesFor * sinValue / 10000;
			y_moveTo = gunY + timesFor * cosValue / 10000;

			if (map.check_hit(x_moveTo, y_moveTo) != 0)
			{
				return null;
			}
			if (Common.isHit(x_moveTo,
							 y_moveTo,
							 map_cell / 3,
							 map_cell / 3,
							 player_rect.posX,
							 player_rect.posY,
							 player_rect.width,
							 player_rect.height))
			{
				if (!player.inScreen)
				{
					returnData[0] = 1;
					returnData[1] = 0;
				}
				else
				{
					returnData[0] = 0;
					returnData[1] = Common.ID_hero;
				}
				// A hit on the mirrored ray also turns the shooter and moves angle_shoot by 180
				// degrees, so the next shot goes that way.
				if (!is_hero())
				{
					if (gun.angle_shoot < 180)
					{
						actor.set_isFaceX(true);
						gun.angle_shoot += 180;
					}
					else
					{
						actor.set_isFaceX(false);
						gun.angle_shoot -= 180;
					}
				}
				return returnData;
			}
			if (x_moveTo < 0 || x_moveTo > map.getMapHTiles() * map.mapCellW)
			{
				return null;
			}
			if (y_moveTo < 0 || y_moveTo > map.getMapVTiles() * map.mapCellH)
			{
				break;
			}
			timesFor += speed;
		}

		return null;
	}
	public boolean is_fallOnGround()//是否落地
	{
		if (!isOnPlatform && !CheckMovePlatform())
		{
			boolean isonGround = false;
			Map map = GameCanvas.map;
			switch (map.check_down(this))
			{
				case 1:
					// Example with 16-pixel cells for slope type 1: at x % 16 = 4 the surface lies
					// 16 - (4 + 16) / 2 = 6 pixels below the cell top. At x % 16 = 12 it lies 2
					// pixels below, so the slope rises towards larger x.
					if (actor.get_y() > actor.get_y() / map.mapCellH
						* map.mapCellH
						+ map.mapCellH
						- (actor.get_x() % map.mapCellW + map.mapCellW) / 2)
					{
						actor.set_y(actor.get_y() + map.mapCellH / 6);
						isonGround = false;
					}
					else
					{
						isonGround = true;
					}
					break;

				case 2:
					if (actor.get_y() > actor.get_y() / map.mapCellH
						* map.mapCellH
						+ map.mapCellH
						- (map.mapCellW - actor.get_x() % map.mapCellW
						   + map.mapCellW) / 2)
					{
						actor.set_y(actor.get_y() + map.mapCellH / 6);
						isonGround = false;
					}
					else
					{
						isonGround = true;
					}
					break;

				case 4:
					if (actor.get_y() > actor.get_y() / map.mapCellH
						* map.mapCellH
						+ map.mapCellH
						- (actor.get_x() % map.mapCellW) / 2)
					{
						actor.set_y(actor.get_y() + map.mapCellH / 6);
						isonGround = false;
					}
					else if (jumpLeft != 0
							 && actor.get_y() < actor.get_y() / map.mapCellH
							 * map.mapCellH
							 + map.mapCellH
							 - (actor.get_x() % map.mapCellW) / 2)
					{
						actor.set_y(actor.get_y() / map.mapCellH * map.mapCellH
									+ map.mapCellH
									- (actor.get_x() % map.mapCellW) / 2);
						isonGround = true;
					}
					else
					{
						isonGround = true;
					}
					break;

				case 8:
					if (actor.get_y() > actor.get_y() / map.mapCellH
						* map.mapCellH
						+ map.mapCellH
						- (map.mapCellW - actor.get_x() % map.mapCellW) / 2)
					{
						actor.set_y(actor.get_y() + map.mapCellH / 6);
						isonGround = false;
					}
					else if (jumpLeft == 1
							 && actor.get_y() < actor.get_y() / map.mapCellH
							 * map.mapCellH
							 + map.mapCellH
							 - (map.mapCellW - actor.get_x() % map.mapCellW)
							 / 2)
					{
						actor.set_y(actor.get_y() / map.mapCellH * map.mapCellH
									+ map.mapCellH
									- (map.mapCellW - actor.get_x() % map.mapCellW)
									/ 2);
						isonGround = true;
					}
					else
					{
						isonGround = true;
					}
					break;

				case 0:
                default:
					isonGround = false;
					break;
				case 16:
				case 64:
				case 128:
					// For block types 16, 64 and 128 the answer comes from check_down2 instead.
					if (map.check_down2(this) == 0)//除了砖头和移动平台，别的地方没世界的东西，直接下坠
					{
						isonGround = false;
					}
					else
					{
						isonGround = true;
					}
					break;
			}
			return isonGround;
		}
		else {
			// On a platform, landing and jump poses 3, 7 and 8 go back to the standing pose 0.
			switch (actor.get_indexAnimate()) {
				case 3:
				case 7:
				case 8:
					actor.set_indexAnimate(0);
					break;
			}
			return true;
		}
	}

	public boolean CheckMovePlatform()
	{
		Map map = GameCanvas.map;
		Platform[] pfs = map.get_platform();
		if (pfs == null || pfs.length <= 0)
			return false;
		if (pfs[0] == null)
			return false;
		// jumpCount2 is static and only counts up here, so the hero ignores platforms for the
		// first two calls made by any player.
		jumpCount2++;

		if (hero && jumpCount2 < 3)
			return false;
		for (int i = 0; i < pfs.length; i++)
		{
			if (pfs[i].get_is_inScreen())
			{
				if (Common.isHit(pfs[i].getRect_hit().posX,
								 pfs[i].getRect_hit().posY,
								 pfs[i].getRect_hit().width,
								 pfs[i].getRect_hit().height,
								 getRect_hit().posX,
								 getRect_hit().posY,
								 getRect_hit().width,
								 getRect_hit().height))
				{
					// Feet more than 10 pixels above the platform top attach only when spY is
					// above 8. Otherwise spY must be between 1 and 7. Attaching sets y one pixel
					// above the platform and registers the player through SetPlayer.
					if (actor.get_y() + 10 > pfs[i].actor.get_y())
					{
						if (spY > 8) {
							isOnPlatform = true;
							actor.set_y(pfs[i].actor.get_y() - 1);
							pfs[i].SetPlayer(this, true, index);
							OnPlatformIndex = (byte) i;
							moveLast = -1;
							return true;
						}
					}
					else if (spY > 0 && spY < 8) {
						isOnPlatform = true;
						actor.set_y(pfs[i].actor.get_y() - 1);
						pfs[i].SetPlayer(this, true, index);
						OnPlatformIndex = (byte) i;
						moveLast = -1;
						return true;
					}
				}
				else
				{
					// Leaving the current platform's box releases it in SetPlayer and clears
					// isOnPlatform, which lets Gravity run again.
					if (OnPlatformIndex == i
						&& !Common.isHit(pfs[i].getRect_hit().posX,
										 pfs[i].getRect_hit().posY,
										 pfs[i].getRect_hit().width,
										 pfs[i].getRect_hit().height,
										 getRect_hit().posX,
										 getRect_hit().posY,
										 getRect_hit().width,
										 getRect_hit().height))
					{
						pfs[OnPlatformIndex].SetPlayer(this, false, index);
						isOnPlatform = false;
						OnPlatformIndex = -1;
						return false;
					}
				}
			}

		}

		return false;
	}
	//判断向左走的话，是否会会掉下去
	public boolean is_brink(byte nDirection)
	{
		// Reports whether a step in nDirection would lead off a ledge. It moves the actor by twice
		// the speed, checks for ground there and half a speed lower, then restores the position.
		// The probe moves x by +2 * speed for DIR_LEFT and -2 * speed for DIR_RIGHT. An airborne
		// player, or one on slope or type-16 ground, is never at a brink.
		Map map = GameCanvas.map;
		int x = 0;
		int y = 0;
		// 如果自己在空中，就不必加判断了
		if (!is_fallOnGround())
		{
			return false;
		}
		// 如果自己所在的位置是在格子的第一行，则不用判断。
		switch (map.check_down(this))
		{
			case 1:
			case 2:
			case 4:
			case 8:
			case 16:
				return false;
		}

		x = actor.get_x();
		y = actor.get_y(); // 记录自己的位置

		switch (nDirection)
		{
			case DIR_LEFT:
				// If is_fallOnGround fails at the shifted x and also speed / 2 lower, the drop is
				// deeper than a small step, and true is returned after the position is restored.
				actor.add_x(2*speed);
				// 如果自己与下一格之间有高度差，
				if (!is_fallOnGround())
				{
					actor.add_y(speed/2);
					if (!is_fallOnGround())
					{
						actor.set_y(y);
						actor.set_x(x); // 数据恢复
						return true;
					}
					else
					{
						actor.set_y(y);
					}
				}
				break;

			case DIR_RIGHT:
				actor.add_x(-2*speed);
				// 如果自己与下一格之间有高度差，
				if (!is_fallOnGround())
				{
					actor.add_y(speed/2);
					if (!is_fallOnGround())
					{
						actor.set_y(y);
						actor.set_x(x); // 数据恢复
						return true;
					}
					else
					{
						actor.set_y(y);
					}
				}
				break;
		}

		actor.set_x(x);

		return false;
	}


	private static final byte DIR_LEFT = 0;
	private static final byte DIR_RIGHT = 1;







	//-------------------------------------其他方法,，修改、复活，等等

	//cycle function
	public void Cycle()
	{
		// Runs once per frame. A normal player goes through doControl. A dying player finishes the
		// fall, takes a life and waits for the death effect. A respawning player plays effect 4
		// and then returns to normal.
		switch (state)//根据状态绘制画
		{
			case STATE_NORMAL:
				{
					doControl();//可以动的话，就开始检查自己的状态
					// A gun change received over Bluetooth is applied to the remote player here
					// and then cleared to -1 so it is applied only once.
					if(Common.BT_ChangeGun>=0)//如果接口收到数据
					{
						//如果有切换枪支的通知,start
						GameCanvas.monster[Common.ID_BT].ChangeGun(Common.BT_ChangeGun);
						Common.BT_ChangeGun = -1;
					}
					break;
				}

			case STATE_DIE:
				{
					Map map = GameCanvas.map;

					// Fall animation 4 from SetState(STATE_DIE) runs first. Once it ends on the
					// ground the actor switches to pose 0, and from then on pose 0 flashes and
					// starts death effect 5.
					switch (actor.get_indexAnimate())
					{
						case 0://死亡的状态。不停的闪闪闪
							{
								actor.nextFrame_Cyc();//不停的闪闪闪的。
								isDrawRenascence = true;
								actor_Effect.set_indexAnimate(5);//死亡特效
								break;
							}

						case 4: // 落地后，命数减一，
							{
								if (actor.is_nextFrame_toEnd())//最后一针动作完成
								{
									if (is_fallOnGround())//在地上
									{
										actor.set_indexAnimate(0);
										Gravity();//跳
										proofread_XY(true);
										hurtType = HURT_TYPE_CHECK;//解除限制
										hurtTime = 0;

										// A life is taken only here, when the fall lands. Reaching
										// 0 marks the player dead; a dead player still goes
										// through the respawn timer.
										if (--lifes <= 0)//命数用完
										{
											isDead = true;
											if (!hero && index == Common.ID_CAPTRUEMONSTER)
											{
												// If the dead monster was the flag carrier, the loop
												// walks GameCanvas.monster. Each living non-hero
												// whose index differs from the current
												// Common.ID_CAPTRUEMONSTER gets AI mode 2 and writes
												// its index there, so the value changes as the loop
												// goes on.
												for (int i = 0; i < GameCanvas.monster.length; i++)
												{
													if (!GameCanvas.monster[i]
														.hero
														&& GameCanvas.monster[i]
														.index !=
														Common.ID_CAPTRUEMONSTER
														&& !GameCanvas.monster[i].
														isDead)
													{
														GameCanvas.monster[i].ai.
																setAI((byte) 2);//攻击旗子
														Common.ID_CAPTRUEMONSTER =
																GameCanvas.monster[
																i].index;
														Log.log(
																"change the monster's ai to capture++" +
																i);
													}
												}
											}
										}
									}
								}
								else//没完成
								{

									// While the fall animation runs in the air, the body drifts by
									// LRSP - 3 per frame in the facing direction, and only when
									// the wall check on that side returns -1 or 0.
									if (!is_fallOnGround())//不在地上
									{
										if (actor.get_isFaceX())//向右
										{
											switch (map.check_right(actor.get_x(), actor.get_y(), w, h))//判断右边的碰撞状态
											{
												case -1:
												case 0:

													actor.add_x(LRSP - 3);//x坐标后移
													break;
											}
										}
										else//向左
										{
											switch (map.check_left(actor.get_x(), actor.get_y(), w, h))//判断左边的碰撞状态
											{
												case -1:
												case 0:
													actor.add_x( -(LRSP - 3));
													break;
											}
										}
									}

									actor.nextFrame_Cyc();//不停的闪闪闪的。
								}

								Gravity();//跳
								proofread_XY(true);
							}

						default:
							break;
					}

					//复活计时
					switch (actor_Effect.get_indexAnimate())
					{
						// After death effect 5 ends, a local non-hero waits 50 more frames with
						// renascenceCount counting up, while the hero and all Bluetooth players
						// respawn at once. The hero waits while map.getCameraMoveInfo() is true,
						// and the count is reset either way.
						case 5:
							{
								if (actor_Effect.is_nextFrame_toEnd())
								{
									blood = max_blood;
									if(!Common.isBlueMode)
									{
										if (is_hero())
										{
											renascenceCount = 50;

										}
										else
										{
											renascenceCount++;
										}
									}
									else
									{
										renascenceCount = 50;
									}
									if (renascenceCount >= 50)
									{
										if (!hero || !map.getCameraMoveInfo())//人家没在看动画
										{
											blood = max_blood;
											SetPlayerRenewPos();
											SetState(STATE_RENASCENCE);
											actor_Effect.set_indexAnimate(4);
										}
										renascenceCount = 0;
									}
									break;
								}
								else
								{
									actor_Effect.nextFrame_Cyc();
								}
								break;
							}
					}

					break;
				}

			case STATE_RENASCENCE:
				{
					// The respawn effect 4 is forced and played to its end. Only then does the
					// player return to normal with full blood, which keeps it out of play during
					// the effect.
					if (actor_Effect.get_indexAnimate() != 4)
					{
						actor_Effect.set_indexAnimate(4);
					}
					switch (actor_Effect.get_indexAnimate())
					{
						case 4:
							{
								if (actor_Effect.nextFrame_toEnd())//最后一针动作完成
								{
									isDrawRenascence = false;
									SetState(STATE_NORMAL);
									actor.set_indexAnimate(0);
									blood = max_blood;
								}
								break;
							}
					}
					break;
				}
		}
	}


	//set player change position and head
	public void SetPlayerRenewPos()//设置玩家位置和方向
	{
		// Moves the player to its home base prop. That is the red home for the hero, or for this
		// device's own index in Bluetooth mode, and the blue home otherwise. It also puts the home
		// flag back to state 2, drops any carried flag, faces the player towards the map centre,
		// and resets gun and status.
		Map map = GameCanvas.map;
		Prop[] props = map.get_prop();//获得一数组的道具
		if(Common.isBlueMode)
		{
			if(GameCanvas.getBTMode()==0&&index == Common.ID_hero||GameCanvas.getBTMode()==1&&index == Common.ID_BT)
			{
				actor.set_x(props[map.index_home_red].actor.get_x());
				actor.set_y(props[map.index_home_red].actor.get_y());
				map.set_camera(actor.get_x(), actor.get_y());
				map.get_prop_flag_red().change_state((byte) 2);
				set_isCaptureFlag(false);
			}
            else if(GameCanvas.getBTMode()==1&&index == Common.ID_hero||GameCanvas.getBTMode()==0&&index == Common.ID_BT)
			{
				 actor.set_x(props[map.index_home_blue].actor.get_x());
			     actor.set_y(props[map.index_home_blue].actor.get_y());
				 map.set_camera(actor.get_x(), actor.get_y());
                 map.get_prop_flag_blue().change_state((byte) 2);
			     set_isCaptureFlag(false);

			}

		}
		else
		{
			if (hero)
			{
				actor.set_x(props[map.index_home_red].actor.get_x());
				actor.set_y(props[map.index_home_red].actor.get_y());
				map.set_camera(actor.get_x(), actor.get_y());
				map.get_prop_flag_red().change_state((byte) 2);
				set_isCaptureFlag(false);
			}
			else
			{
				actor.set_x(props[map.index_home_blue].actor.get_x());
				actor.set_y(props[map.index_home_blue].actor.get_y());
				map.get_prop_flag_blue().change_state((byte) 2);
				set_isCaptureFlag(false);
			}
		}
		//set head direction
		if (actor.get_x() > map.mapCellW * map.getMapHTiles() / 2)
		{
			actor.set_isFaceX(true);
		}
		else
		{
			actor.set_isFaceX(false);
		}
		// Respawning always gives back the default gun type 0 with full ammo, and in Bluetooth
		// mode tells the other side.
		ChangeGun((byte) 0);
		if(Common.isBlueMode)
		{
			BTCommand.BT_CHANGE_GUN((byte) 0,(byte)-1);
		}
		resetState();
		map.camera_move_auto();
	}

	private void resetState() {
		// Clears freeze, hurt reaction, boost timer and queued input. A player who died on a
		// platform starts detached.
		iceTime = 0;
		hurtType = HURT_TYPE_CHECK;
		hurtTime = 0;
		effectTime = 0;

		actor.set_indexAnimate(0);
		set_control(0);
		isOnPlatform = false;
	}

	public void doControl()//是否控制人物可以动
	{
		// Per-frame update in a fixed order. It aims, ticks the hurt, boost and stagger timers,
		// attaches to platforms, lets the AI fill controlBits, and holds still during capture
		// animation 23. Then come jump, gravity, fire or drop, walking, and the last-ground key.
		// controlBits is cleared before the animation step, so set_control(KEY_FIRE) from
		// animation 24 carries into the next frame.
		gun.automatism_aim();//自动瞄准
		if (hurtTime > 0)
		{
			hurtTime--;

			// During reaction 2 the hero keeps running whichever way it faces. The pressed keys
			// only change the facing, and every forced step is sent over Bluetooth.
			if (hurtType == 2 && is_hero())//四肢乱舞
			{
				if (LQKey.isKeyPressed(4))
				{
					actor.set_isFaceX(true);
				}
				else if (LQKey.isKeyPressed(8))
				{
					actor.set_isFaceX(false);
				}

				if (actor.get_isFaceX())
				{
					set_control(0);
					set_control(KEY_LEFT);
					if(Common.isBlueMode)
					{
						BTCommand.BT_GOLEFT();
					}
				}
				else
				{
					set_control(0);
					set_control(KEY_RIGHT);
					if(Common.isBlueMode)
					{
						BTCommand.BT_GORIGHT();
					}
				}
			}
		}
		else
		{
			hurtType = HURT_TYPE_CHECK;//解除上一机状态
		}

		// When the boost timer is used up, speed goes back to LRSP every frame, which ends both
		// the speed boost and the protector.
		if (effectTime > 0) {
			effectTime--;
		} else {
			speed = LRSP;
		}

		if (hurtTimer > 30) {
			hurtCount = 0;
		} else {
			hurtTimer++;
		}

		CheckMovePlatform();
		if (!hero) {
			get_ai().update();
		}

		Map map = GameCanvas.map;

		// While capture animation 23 plays, the method returns before jumps, gravity and movement.
		// The gun and screen checks at the end are skipped too.
		if (actor.get_indexAnimate() == 23) {
			if (actor.nextFrame_toEnd()) {
				actor.set_indexAnimate(0);
			}
			return;
		}


		boolean is_jump = false;
		// 控制人物跳跃高度的表达式
		if (jumpLeft > 0 && (controlBits & KEY_JUMP) != 0) {
			jumpLeft--;
			switch (jumpLeft) {
				case 0:
					if (actor.get_indexAnimate() != 3) {
						is_jump = true;
						spY = -20;
						if (GameCanvas.trainState == 8 && GameCanvas.gameMode == 2)
						{
							GameCanvas.changeTrainState((byte) 9);
						}
					}
					break;

				case 1:
					if (actor.get_indexAnimate() != 3) {
						actor.set_indexAnimate(7);
						spY = -16;
					}
					break;
			}
		}

		// Holding up during the climb adds jumpHigh_step for up to jumpHighLeft frames while jumps
		// remain.
		if (jumpLeft >= 1 && spY < 0 && jumpHighLeft > 0 && (controlBits & KEY_UP) != 0) {
			jumpHighLeft--;
			spY += jumpHigh_step;
		}

		Gravity();//人物受重力影响
		int check_distance_max = 0;

		// A player on the ground who is walking or steering does nothing here. Firing, dropping or
		// leaving the fire poses happens only when standing still or in the air.
		if (is_fallOnGround() && (moveLast == 1 || moveLast == 0 || (controlBits & KEY_LEFT) != 0 || (controlBits & KEY_RIGHT) != 0))//如果正着地、各种移动
		{
		} else {
			if ((controlBits & KEY_FIRE) != 0)
			{
				// An empty special gun is swapped back to type 0, which refills ammo to 120,
				// before the shot is attempted.
				if (ammo <= 0 && gun.GunType != 0) {
					ChangeGun((byte) 0);
					if(Common.isBlueMode)
					{
						BTCommand.BT_CHANGE_GUN((byte) 0,(byte)-1);
					}
				}
				if (ammo > 0 && !isCapturing() && !heroHit)
				{
					fire();
				}
				else
				{
					aiFire();
				}
			}
			else if ((controlBits & KEY_DOWN) != 0)
			{
				falldown();
			}
			else {
				fireCounter = 0;
				// Releasing fire drops ground fire poses 9 to 15 back to pose 0 and air fire poses
				// 16 to 22 back to air pose 7.
				switch (actor.get_indexAnimate()) {//修改 动画编号，如果原来在激动画范围里头
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
						actor.set_indexAnimate(0);
						break;

					case 16:
					case 17:
					case 18:
					case 19:
					case 20:
					case 21:
					case 22:
						actor.set_indexAnimate(7);
						break;
				}
			}
		}

		// moveLast, from the AI or a platform, is replayed as a held direction key so that walking
		// continues without new input.
		if (moveLast == 1) {
			controlBits |= 0x0002;
		} else if (moveLast == 0) {
			controlBits |= 0x0004;
		}
		boolean is_move_left = true;
		boolean is_move_right = true;
		if ((controlBits & KEY_LEFT) != 0)
		{
			go_left();//走动的计算结果放在这个方法里面的。
		}
		else
		{
			is_move_left = false;
		}
		if ((controlBits & KEY_RIGHT) != 0)
		{
			go_right();
		}
		else
		{
			is_move_right = false;
		}
		if ((controlBits & KEY_B) != 0)
		{
			if (map.is_lastGround(actor.get_x(), actor.get_y()))//判断是否最后的石头
			{
				onLastGround = true;
				if (GameCanvas.trainState == 7 && GameCanvas.gameMode == 2)//新手指导
				{
					GameCanvas.changeTrainState((byte) 8);
				}
			}
		}

		controlBits = 0;

		switch (actor.get_indexAnimate())
		{
			case 0:
				actor.nextFrame_Cyc();//自动变幅没有效果
				break;

			case 1:
				{
					if (!is_move_left && !is_move_right)
					{
						actor.set_indexAnimate(0);
					}
					else
					{
						actor.nextFrame_Cyc();
					}
					break;
				}

			case 4: // 落地后，命数减一，
				{
					if (actor.is_nextFrame_toEnd())//最后一针动作完成
					{
						if (is_fallOnGround())//在地上
						{
							actor.set_indexAnimate(0);
						}
					}
					else//没完成
					{
						if (!is_fallOnGround())//不在地上
						{
							if (actor.get_isFaceX())//向右
							{
								switch (map.check_right(actor.get_x(), actor.get_y(), w, h))//判断右边的碰撞状态
								{
									case -1:
									case 0:
										actor.add_x(LRSP - 3);
										break;
								}
							}
							else//向左
							{
								switch (map.check_left(actor.get_x(), actor.get_y(), w, h))//判断左边的碰撞状态
								{
									case -1:
									case 0:
										actor.add_x(-(LRSP - 3));
										break;
								}
							}
						}

						actor.nextFrame_Cyc();//不停的闪闪闪的。
					}

					Gravity();//跳
					proofread_XY(true);
					break;
				}

			case 8:
				if (actor.nextFrame_toEnd())//做完了
				{
					actor.set_indexAnimate(7);//变为在空中继续移动
				}
				break;

			// In animation 24 without an active shot, frame 2 queues KEY_FIRE for the next frame,
			// and the end of the animation returns to pose 0.
			case 24:
				if (isShot)//如果攻击
				{
					actor.nextFrame_Cyc();//跑下一个动画
				}
				else
				{
					if (actor.is_nextFrame_toEnd())
					{
						actor.set_indexAnimate(0);//什么都没继续干
						break;
					}


					if (actor.get_indexFrame() == 2)//第3段动输的时候，变为射击动作
					{
						set_control(KEY_FIRE);
						actor.nextFrame_Cyc();//跑下一个动画
					}
					else
					{
						actor.nextFrame_Cyc();//跑下一个动画
					}
				}
				break;

			default:
				actor.nextFrame_Cyc();
				break;
		}
		// A jump started this frame overrides whatever the animation step chose with pose 8, which
		// then plays once and becomes air pose 7.
		if (is_jump)//如果是跳动画的话，接下来是在空中移动
		{
			actor.set_indexAnimate(8);//付子效果
		}
		gun.doControl();//人物枪的状态

		check_hitHero();//方法检查是否撞到人了

		is_inScreen();//是否在屏幕内

		//cell_x/_y
		gridX = (short) (actor.get_x() / map.mapCellW);
		gridY = (short) (actor.get_y() / map.mapCellH);

		draw_debug();
	}




	public void draw_debug()
	{
		if (!is_hero())
			return;
	}

	public void check_hitHero() {
		// A non-hero close to the hero, within 35 pixels across and 20 up or down, sets heroHit on
		// both. Each of them then skips firing until the flag is used up on the ground.
		Player hero = GameCanvas.hero;
		if (!is_hero()) {
			if (Math.abs(hero.actor.get_x() - actor.get_x()) < 35
					&& Math.abs(hero.actor.get_y() - actor.get_y()) < 20) {
				heroHit = true;
				hero.heroHit = true;
			}
		}
	}

	public void add_Blood(int i) {
		// Blood is capped at max_blood. A negative i is not limited here.
		blood += i;
		if (blood > max_blood) {
			blood = max_blood;
		}
	}

	public void add_Ammo(int i) {
		// Ammo is capped at 120, the same full value ChangeGun sets and draw_info scales by.
		ammo += i;
		if (ammo > 120) {
			ammo = 120;
		}
	}

	public void go_left() {
		// The first left press while facing right only turns. It keeps the facing while fire is
		// held and always mirrors angle_shoot to 360 minus its value, so 60 becomes 300. Later
		// presses move: on slope cells along the slope, otherwise by speed unless check_left
		// reports a wall.
		Map map = GameCanvas.map;
		//立即改变朝向
		if (!actor.get_isFaceX()) {
			if ((controlBits & KEY_FIRE) == 0) {
				actor.set_isFaceX(true);
			}
			gun.angle_shoot = (short) (180 - (gun.angle_shoot - 180));
			return;
		}

		// Any check_down result other than -1 or 0 means ground underfoot, and the walk pose 1 is
		// started unless the player is in air poses 7 or 8.
		int downState = map.check_down(this);
		switch (downState) {
			default:
				if (actor.get_indexAnimate() != 7 && actor.get_indexAnimate() != 8) {
					actor.set_indexAnimate(1);
				}
			case -1:
			case 0:
				break;
		}

		switch (downState) {
			case 1:
			case 4:
				go_rightDown();
				return;

			case 2:
			case 8:
				go_leftUp();
				return;
		}

		switch (map.check_left(actor.get_x(), actor.get_y(), w, h))//判断是否面临障碍物
		{
			case 1:
			case 4:
				go_rightDown();
				return;

			case 2:
			case 8:
				go_leftUp();
				return;

			case -1:
			case 0:
				actor.add_x(-speed);
				// x is kept at 16 or more, or at 32 or more while boosted, so that a fast step
				// cannot place the body past the left border.
				if (actor.get_x() < 16)//人不能走出边界外
				{
					actor.set_x(16);
				}
				if (speed == LRSP + 4)//加速模式下的边界修正
				{
					if (actor.get_x() < 32) {
						actor.set_x(32);
					}
				}
				break;
		}
	}

	public void go_leftUp() {
		// Moves one step up a slope and snaps onto it. If check_down then finds nothing below, y
		// drops to the next cell boundary so the player does not hover past the slope's top.
		Map map = GameCanvas.map;
		actor.add_x(-speed);
		actor.add_y(-speed / 2);
		proofread_XY(true);
		switch (map.check_down(this)) {
			case -1:
			case 0:
				actor.set_y((actor.get_y() / map.mapCellH + 1) * map.mapCellH);
				break;
		}
	}

	public void go_rightUp() {
		Map map = GameCanvas.map;
		actor.add_x(speed);
		actor.add_y(-speed / 2);
		proofread_XY(true);
		switch (map.check_down(this)) {
			case -1:
			case 0:
				actor.set_y((actor.get_y() / map.mapCellH + 1) * map.mapCellH);
				break;
		}
	}

	public void go_leftDown() {
		// Moves one step down a slope towards larger x and lets proofread_XY set y on the slope
		// surface.
		actor.add_x(speed);
		actor.add_y(speed / 2);
		proofread_XY(true);
	}

	public void go_rightDown() {
		Map map = GameCanvas.map;

		// Example with speed 4: x moves by -2 and y by +1 per step. If nothing lies below after
		// snapping, y moves up to the boundary of the cell above.
		actor.add_x(-speed+2);//增加速度，避免向下滑动抖动
		actor.add_y(speed / 2-1);//增加速度，避免向下滑动抖动

		proofread_XY(true);
		switch (map.check_down(this)) {
			case -1:
			case 0:
				actor.set_y((actor.get_y() / map.mapCellH - 1) * map.mapCellH);
				break;
		}
	}

	public void go_right() {
		// Mirror of go_left. The first right press while facing left only turns and mirrors
		// angle_shoot to 360 minus its value. The right edge is clamped to map width minus 16, or
		// minus 32 while boosted.
		Map map = GameCanvas.map;
		//立即改变朝向
		if (actor.get_isFaceX()) {
			if ((controlBits & KEY_FIRE) == 0) {
				actor.set_isFaceX(false);
			}
			gun.angle_shoot = (short) (180 + (180 - gun.angle_shoot));
			return;
		}
		int downState = map.check_down(this);
		switch (downState) {
			default:
				if (actor.get_indexAnimate() != 7 && actor.get_indexAnimate() != 8) {
					actor.set_indexAnimate(1);
				}
			case -1:
			case 0:
				break;
		}

		switch (downState) {
			case 1:
			case 4:
				go_rightUp();
				return;

			case 2:
			case 8:
				go_leftDown();
				return;
		}

		switch (map.check_right(actor.get_x(), actor.get_y(), w, h))//判断右边的碰撞状态
		{
			case -1:
			case 0:
				actor.add_x(speed);
				if (actor.get_x() > map.mapCellW * map.getMapHTiles() - 16) {
					actor.set_x(map.mapCellW * map.getMapHTiles() - 16);
				}
				if (speed == LRSP + 4)//加速模式下的边界修正
				{
					if (actor.get_x() > map.mapCellW * map.getMapHTiles() - 32) {
						actor.set_x(map.mapCellW * map.getMapHTiles() - 32);
					}
				}

				break;
			case 1:
			case 4:
				go_rightUp();
				return;
			case 2:
			case 8:
				go_leftDown();
				return;
		}
	}


	//set state
	public void SetState(byte s)
	{
		// Entering STATE_DIE starts the fall through falldown, and entering STATE_RENASCENCE
		// refills blood. STATE_NORMAL only stores the value.
		state = s;

		switch (state)
		{
			case STATE_DIE:
				{
					falldown();//到底 死亡动画
					break;
				}


			case STATE_RENASCENCE:
				{
					blood = max_blood;
					break;
				}
		}
	}
	public byte GetState()
	{
		return state;
	}

	//set Index
	public void SetIndex(byte b)
	{
		index = b;
	}
	public byte GetIndex()
	{
		return index;
	}

	//ChangeGun
	public void ChangeGun(byte type)
	{
		// Every gun change refills ammo to 120, whatever the previous count.
		gun.GunType = type;
		gun.ReSetShot();
		ammo = 120;
	}

	public void draw_able_jump()
	{
		// Draws the last probe results as a horizontal line at jumpProbeY and a vertical line at
		// jumpProbeX, shifted by the map scroll.
		Graphics gg = GameCanvas.gg;
		Map map = GameCanvas.map;
		gg.setClip( 0, 0, 500, 500);
		gg.setColor(0xFF00FF);
		gg.drawLine(-map.get_x() + 0, -map.get_y() + jumpProbeY,
					-map.get_x() + 000 + 999, -map.get_y() + jumpProbeY);
		gg.setColor(0x00FFFF);
		gg.drawLine(-map.get_x() + jumpProbeX, -map.get_y() + -999,
					-map.get_x() + jumpProbeX, -map.get_y() + 999);
	}

	public int get_able_jump(int jumpLeft_able) { //需要的跳跃次数
		// Results are cached per jump count in able_jump_1 and able_jump_2. A non-zero value is
		// returned without simulating again.
		if (jumpLeft_able == 1 && able_jump_1 != 0) {
			return able_jump_1;
		}
		else if (jumpLeft_able == 2 && able_jump_2 != 0) {
			return able_jump_2;
		}
		// The simulation steps Gravity2 from spY -16 with four frames of held lift. At the top it
		// spends a remaining jump at -20, and it stops at the final top. Speed, jump counters and
		// input are saved and restored around it, and y is set back to its start.
		actor.push();
		// The apex test starts from the simulated jump's speed, not the player's own: a ceiling
		// that stops the first step must still end the climb.
		int initTmpSpY = -16;
		int initY = actor.get_y();
		short tmpSpY = spY;
		int tmpControlBits = controlBits;
		byte tmpJumpHighLeft = jumpHighLeft;
		byte tmpJumpLeft = jumpLeft;
		spY = -16;
		jumpHighLeft = 4;
		jumpLeft = (byte) (jumpLeft_able - 1);
		jumpProbeX = actor.get_x();
		while (true) {
			if (jumpHighLeft > 0) {
				jumpHighLeft--;
				spY += jumpHigh_step;
			}
			Gravity2();
			// The top is the step where spY goes from negative to zero or above. Example: one jump
			// with jumpLeft 0 ends there, while two jumps relaunch once at -20.
			if (initTmpSpY < 0 && spY >= 0)
			{
				if (jumpLeft > 0)
				{
					jumpLeft--;
					spY = -20;
				}
				else
				{
					break;
				}
			}
			initTmpSpY = spY;
			jumpProbeX += speed;

		}

		jumpProbeY = actor.get_y();
		jumpLeft = tmpJumpLeft;
		jumpHighLeft = tmpJumpHighLeft;
		controlBits = tmpControlBits;
		spY = tmpSpY;
		actor.set_y(initY);
		// The height reached is stored as start y minus top y, so a larger value means a higher
		// jump.
		if (jumpLeft_able == 1) {
			able_jump_1 = actor.get_y() - jumpProbeY;
		}
		else {
			able_jump_2 = actor.get_y() - jumpProbeY;
		}

		actor.pop();
		return actor.get_y() - jumpProbeY;
	}


	//can jump up?
	public boolean is_canJumpTo(int jumpleft_able, int min_x, int max_x,
								int toY) //需要的跳跃次数
	{
		// Simulates a jump with jumpleft_able jumps, using the real Gravity. Each step nudges x by
		// speed back into the cell range min_x to max_x + 1. The jump succeeds if it lands inside
		// that range within one cell height of row toY. Speed, counters and input are restored
		// afterwards.
		boolean succ = false;
		Map map = GameCanvas.map;
		int initTmpSpY = spY;
		actor.push();
		short tmpSpY = spY;
		int tmpControlBits = controlBits;
		byte tmpJumpHighLeft = jumpHighLeft;
		byte tmpJumpLeft = jumpLeft;
		spY = -16;
		jumpHighLeft = 4;
		jumpLeft = (byte) (jumpleft_able - 1);
		jumpProbeX = actor.get_x();
		while (true) {
			if (jumpHighLeft > 0)
			{
				jumpHighLeft--;
				spY += jumpHigh_step;
			}
			Gravity();
			// The horizontal nudge acts only outside the range, so a player already between min_x
			// and max_x falls straight down.
			if (actor.get_x() < min_x * map.mapCellW)
			{
				actor.add_x(speed);
			}
			else if (actor.get_x() > (max_x + 1) * map.mapCellW)
			{
				actor.add_x( -speed);
			}
			if (initTmpSpY < 0 && spY >= 0 && jumpLeft > 0)
			{
				jumpLeft--;
				spY = -20;
			}
			// The first landing ends the test, so a path that lands short of the target counts as
			// failure even if it could go on.
			if (is_fallOnGround())
			{
				if (actor.get_x() >= min_x * map.mapCellW &&
					actor.get_x() <= (max_x + 1) * map.mapCellW
					&& Math.abs(actor.get_y() - toY * map.mapCellH) <
					map.mapCellH)
				{
					succ = true;
				}
				else
				{
					succ = false;
				}
				break;
			}
			initTmpSpY = spY;
			jumpProbeX += speed;
		}


		jumpProbeY = actor.get_y();
		jumpLeft = tmpJumpLeft;
		jumpHighLeft = tmpJumpHighLeft;
		controlBits = tmpControlBits;
		spY = tmpSpY;
		actor.pop();
		return succ;
	}


	public void automatism_jump_max(boolean capture) //最大式跳跃设置
	{

		// Presses jump whenever the player is on the ground and always holds up for full lift. At
		// the top of a jump, when capture is true and jumps remain, it presses jump again for the
		// double jump. lastSpY keeps the previous speed for the top test.
		if (is_fallOnGround())
		{
			controlBits |= KEY_JUMP;
		}
		controlBits |= KEY_UP;
		if (lastSpY < 0 && spY >= 0 && capture) {
			if (jumpLeft > 0) {
				controlBits |= KEY_JUMP;

				lastSpY = spY;
			}

		}
		lastSpY = spY;
	}


	public void Gravity2() //AI自动跳计算用
	{

		// Same pixel loop as Gravity, but it still runs on a platform and has no extra lift on the
		// first jump. get_able_jump uses it so that the cached heights follow the base climb only.
		Map map = GameCanvas.map;
		int max = Math.abs(spY);
		for (byte i = 0; i < max; i++)
		{
			if (spY < 0) {
				if (map.check_up(actor.get_x(), actor.get_y(), w, h))
				{
					actor.add_y( -1);
				}
				else {
					spY = 0;//跳点
				}
			}
			else if (spY > 0) {
				switch (actor.get_indexAnimate()) {
					case 7:
					case 8:
						actor.set_indexAnimate(3);
						break;
				}
				if (is_fallOnGround())
				{
					if (onLastGround)
					{
						actor.add_y(1);
					}
					else
					{
						switch (actor.get_indexAnimate()) {
							case 3:
							case 7:
							case 8:
								actor.set_indexAnimate(0);
								break;
						}
						moveLast = -1;

						jumpLeft = 2;
						jumpHighLeft = 4;
						spY = 0;
						proofread_XY(false);
					}
				}
				else
				{
					actor.add_y(1);
					onLastGround = false;
				}
			}
		}
		if (spY >= 0 && is_fallOnGround())
		{

			if (!onLastGround)
			{
				switch (actor.get_indexAnimate())
				{
					case 3:
					case 7:
					case 8:
						actor.set_indexAnimate(0);
						break;
				}

				moveLast = -1;
				spY = 0;

				jumpLeft = 2;
				jumpHighLeft = 4;
				return;
			}

			spY += 4;

			if (spY >= 0)
			{
				actor.set_indexAnimate(3);
			}
		}
		else
		{
			if (actor.get_indexAnimate() == 1)
			{
				actor.set_indexAnimate(7);
			}

			spY += 4;

			onLastGround = false;
		}
	}

	public void Gravity() {
		// Moves the body |spY| pixels one at a time. A ceiling stops the climb, and landing snaps
		// to the ground, resets jumpLeft to 2 and jumpHighLeft to 4, and clears moveLast. spY then
		// gains 4 for the next call. Nothing moves while the player is on a platform, which
		// carries it instead.
		if(isOnPlatform)
			return;
		Map map = GameCanvas.map;
		int max = Math.abs(spY); //当前Y轴速度
		for (byte i = 0; i < max; i++) //
		{
			if (spY < 0) {
				if (map.check_up(actor.get_x(), actor.get_y(), w, h)) //上方可以通过
				{
					actor.add_y( -1); //每次加1
				}
				else {
					spY = 0;//跳点
				}
				// During the first jump, steps past the 16th pixel in one call add 2 more pixels
				// of lift. This applies only when held lift has pushed |spY| above 16.
				if (jumpLeft == 1 && Math.abs(i) > 15) //两次跳的时候，延迟重力加乘时间,一次跳的时候取消这个效果加乘时间
				{ //i变量起始计算，延迟了加乘
					actor.add_y( -2);
				}
			}
			else if (spY > 0)
			{
				switch (actor.get_indexAnimate())
				{
					case 7:
					case 8:
						actor.set_indexAnimate(3);
						break;
				}

				// When falling onto ground marked by onLastGround, the body keeps sinking one
				// pixel per step instead of landing.
				if (is_fallOnGround())
				{
					if (onLastGround)
					{
						actor.add_y(1);
					}
					else
					{
						switch (actor.get_indexAnimate())
						{
							case 3:
							case 7:
							case 8:
								actor.set_indexAnimate(0);
								break;
						}
						moveLast = -1; //限制移动的（-1）

						jumpLeft = 2; //两节跳
						jumpHighLeft = 4;
						spY = 0;   //最高点
						proofread_XY(false);
					}

				}
				else
				{
					actor.add_y(1);
					onLastGround = false;
				}
			}
		}
		// After the loop, a grounded player is stopped and counted in the static jumpCount if it
		// was in a jump pose. A player on ground marked by onLastGround keeps gaining speed and
		// shows landing pose 3.
		if (spY >= 0 && is_fallOnGround())
		{

			if (!onLastGround)
			{
				switch (actor.get_indexAnimate())
				{
					case 3:
					case 7:
					case 8:
						actor.set_indexAnimate(0);
						//Jump_count
						jumpCount++;
						break;
				}

				moveLast = -1;
				spY = 0;

				jumpLeft = 2;
				jumpHighLeft = 4;
				return;
			}

			spY += 4;
		
			if (spY >= 0)
			{
				actor.set_indexAnimate(3);
			}
		}
		else
		{
			// Walking off an edge switches walk pose 1 to air pose 7.
			if (actor.get_indexAnimate() == 1)//走路
			{
				actor.set_indexAnimate(7);
			}

			spY += 4;

			onLastGround = false;
		}
	}


	public void proofread_XY(boolean check_down)//校正
	{
		// Snaps y onto the surface of the block under the actor. It reads map.map at the current
		// row and column, where -1 means empty, then map.block for the type. Slope types 1, 2, 4
		// and 8 use the same surface formulas as is_fallOnGround. Types 16, 64 and 128 snap to the
		// cell top only when check_down is true.
		Map map = GameCanvas.map;
		short mapData = -1;
		if (map.map[actor.get_y() / map.mapCellH][actor.get_x()
				/ map.mapCellW] != -1)
		{
			mapData = map.block[map.map[actor.get_y() / map.mapCellH][actor.get_x()
					/ map.mapCellW]];
		}
		switch (mapData) {
			case 1:
				actor.set_y(actor.get_y() / map.mapCellH
							* map.mapCellH
							+ map.mapCellH
							- (actor.get_x() % map.mapCellW + map.mapCellW) /
							2);
				break;

			case 2:
				actor.set_y(actor.get_y() / map.mapCellH
							* map.mapCellH
							+ map.mapCellH
							-
							(map.mapCellW - actor.get_x() % map.mapCellW +
							 map.mapCellW) / 2);
				break;

			case 4:
				actor.set_y(actor.get_y() / map.mapCellH
							* map.mapCellH
							+ map.mapCellH
							- (actor.get_x() % map.mapCellW) / 2);
				break;

			case 8:
				actor.set_y(actor.get_y() / map.mapCellH
							* map.mapCellH
							+ map.mapCellH
							-
							(map.mapCellW - actor.get_x() % map.mapCellW) / 2);
				break;

			case 16:
			case 64:
			case 128: //如果有这几块橡皮泥存在，就是无条件修正。
				if (check_down)
				{
					actor.set_y((actor.get_y() / map.mapCellH)
								* map.mapCellH);
				}
				break;
		}

	}

	public Player(int pid, Animation animation_actor_normal, Animation animation_actor_gun)
	{

		// pid is 1-based. Row pid - 1 of Common.player_ability gives, in column order, strike,
		// attack, defense, base speed, jump power and maximum blood. Lives start at
		// Common.max_lifes and ammo at 120.
		Pid = (byte) pid;
		heroHit = false;
		captureFlag = false;
		strike = (short) Common.player_ability[pid - 1][0];
		attack = (short) Common.player_ability[pid - 1][1];
		defense = (short) Common.player_ability[pid - 1][2];
		LRSP = (short) Common.player_ability[pid - 1][3];
		jump_power_init = (byte) Common.player_ability[pid - 1][4];

		blood = max_blood = (short) Common.player_ability[pid - 1][5];
		speed = LRSP;
		lifes = Common.max_lifes;
		ammo = 120;

		actor = new Actor(animation_actor_normal);

		if (gun!=null){
			gun.release();
		}
		// The gun is built with this player as owner, and the effect actor is created before
		// SetState, so the first Cycle or draw finds all three objects ready.
		gun = new Gun(animation_actor_gun, this, (byte) 0);
		create_effect();
		SetState(STATE_NORMAL);


	}

	public void set_ai(AI ai) {
		// Links both ways: the AI receives this player, and doControl later calls
		// get_ai().update() every frame.
		this.ai = ai;

		this.ai.setPlayer(this);
	}

	public AI get_ai() {
		return ai;
	}

	public int getGridX() {
		return gridX;
	}

	public int getGridY() {
		return gridY;
	}

	public boolean canJumpDown() {
		// A player carrying the flag cannot jump down.
		if(captureFlag)
			return false;
		else
			return true;
	}

	public void debug() {
		// Forces the death sequence directly through SetState, skipping damage and messages.
		SetState(Player.STATE_DIE);
	}


	public void release()
	{
		// After release the actor and gun are null, so draw, Cycle and any method that touches
		// them cannot run. The static effect animation and image are dropped too, and
		// create_effect loads them again.
		actor = null;
		gun.release();
		gun = null;
		actor_Effect = null;
		ani_Effect = null;
		IMG.imgEffect = null;

		System.gc();

	}


}
