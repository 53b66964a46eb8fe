/*
 * A pickup, flag or home base on the map, wrapping an Actor for position and animation. Kinds 0
 * and 1 are the red and blue flags, 2 and 3 the red and blue home bases, and kinds above 3 are
 * random pickups that vanish and respawn. Each frame doControl refreshes the on-screen flag, runs
 * the respawn countdown, applies gravity, advances the animation, expires old pickups, and then
 * tests for overlap with every player in GameCanvas.monster. In Bluetooth mode the host
 * (getBTMode() 0) creates and clears pickups and tells the other side through BTCommand calls;
 * flag pickups and returns are also gated on that mode.
 */
package Default;

import SelveNia.Actor;
import SelveNia.Animation;

import com.raldania.bluetooth.Log;

import javax.microedition.lcdui.Graphics;

public class Prop {
	public Actor actor = null;
	private byte propState;						//道具状态: 0 还未生成, 1 正在生成动画, 2 生成完毕，等待玩家碰撞
	
	private byte propKind;						//道具种类
	private int bornX;							//道具生成位置
	private int bornY;							//道具生成位置
	private short speedY;							//道具下落速度
	
	public final byte w = 25;				//道具宽
	public final byte h = 13;				//道具高
	
	/**
	 * One counter serves two timers. It counts the respawn delay in state 0 and the lifetime in
	 * state 2, and only entering state 0 resets it. A respawned pickup reaches state 2 with about
	 * 50 ticks already counted, so it expires after roughly 150 more ticks, not 200.
	 */
	private short stateTicks;						//状态流逝时间
	
	public byte nums_finishFlag = 0;			//玩家夺旗数量
	public byte time_holdNewFlag = 0;
	
	public byte gunType = 1;					//捡取到的枪为哪种枪
	public byte pregunType = 1;					//生成时预选的枪型

	private boolean inScreen = false;			//是否在屏幕内
	
	public Prop(Animation imageNum) {
		actor = new Actor(imageNum);
		nums_finishFlag = 0;
	}

	/**
	 * Puts the prop straight into state 2 without a spawn animation or repositioning, and picks
	 * its idle animation by kind. Kinds 4 to 6 get the same idle animations they get after
	 * spawning; kind 7 takes its animation from pregunType.
	 */
	public void init(){
		change_state((byte) 2);
		
		switch (propKind) {
		case 0:	actor.set_indexAnimate(10);break;
		case 1:	actor.set_indexAnimate(11);break;
		case 2: actor.set_indexAnimate(12);break;
		case 3: actor.set_indexAnimate(13);break;
		case 4:	actor.set_indexAnimate(2);break;
		case 5:	actor.set_indexAnimate(4);break;
		case 6:	actor.set_indexAnimate(6);break;
		case 7:	initGun();break;
		default:actor.set_indexAnimate(10);
		}
	}
	
	public void captureFlag(){
		nums_finishFlag++;
	}

	public byte get_name() {
		return propKind;
	}
	
	public void set_name(byte name) {
		propKind = name;
	}
	
	/**
	 * The actor position is the bottom centre of the box. An actor at (100, 50) gives a rect at
	 * (88, 37), 25 wide and 13 high.
	 */
	public Rect getRect_hit() {
		Rect rect = new Rect();
		rect.posX = actor.get_x() - 12;
		rect.posY = actor.get_y() - 13;
		rect.width = w;
		rect.height = h;
		return rect;
	}
	
	public Actor get_actor() {
		return actor;
	}

	public byte get_w(){return w;}
	public byte get_h(){return h;}

	/**
	 * The value is narrowed to short before being stored, so values outside -32768..32767 wrap;
	 * 40000 becomes -25536.
	 */
	public void set_x_born(int x){
		bornX = (short) x;
	}
	
	public void set_y_born(int y){
		bornY = (short) y;
	}
	
	public int get_x_born(){
		return bornX;
	}
	
	public int get_y_born(){
		return bornY;
	}
	
	public void set_spX(int spx){
	}
	
	/**
	 * Negative speed moves the prop up and positive moves it down, one pixel per step in Gravity.
	 */
	public void set_spY(int spy){
		speedY = (short) spy;
	}

	/**
	 * State 0 resets the tick counter, and state 1 snaps the actor to the born position. State 2
	 * keeps the current position and counter.
	 */
	public void change_state(byte state) {
		propState = state;
		switch (state) {
		case 0: 
			stateTicks = 0;
			break;
		case 1: 
			actor.set_x(bornX);
			actor.set_y(bornY);
			break;
		}
	}

	public byte getPropState() {
		return propState;
	}

	//道具逻辑
	public void doControl(int indexProp){
		//游戏中判断道具是否在屏幕内
		Map map = GameCanvas.map;
		// Runs before any early return, so the on-screen flag stays current even while the prop is
		// hidden.
		is_inScreen();
		
		//切换道具出现
		if(propKind>3){
			// Only random pickups respawn; flags and homes in state 0 skip this and fall through
			// to the animation code.
			switch (propState) {
			case 0 ://道具已消失,等待创建新道具
				// Single-player picks the new kind locally and, for a gun, its type. In Bluetooth
				// mode only the host picks, using a different upper bound, and broadcasts the
				// choice; the other side never counts down to a spawn itself.
				if(++stateTicks>=50){
					//判断是联机还是单机
					if(!Common.isBlueMode){
						propKind = (byte) Common.getRandomNum(4, 8);
						actor.set_indexAnimate(8);
						if(propKind ==7){ pregunType = (byte) Common.getRandomNum(1, 3); }
						change_state((byte) 1);
						
					}else{
						if(GameCanvas.getBTMode()==0){
							propKind = (byte) Common.getRandomNum(4, 7);
							if(propKind==7){
								pregunType = (byte) Common.getRandomNum(1, 3);
								actor.set_indexAnimate(8);
								change_state((byte) 1);
								BTCommand.BT_CREATE_PROP(indexProp, propKind,pregunType);
								return;
							}
							actor.set_indexAnimate(8);
							change_state((byte) 1);
							BTCommand.BT_CREATE_PROP(indexProp, propKind,pregunType);
						}
					}
				}
				// While hidden, the prop skips gravity, animation and collision on every frame.
				return;
			}
		}
			
		//道具下落（生成动画中及旗子不受重力）
		switch (actor.get_indexAnimate()) {
		case 8:break;
		default:
			switch (propKind) {
			case 0:
			case 1:break;
			default:Gravity();
			}
		}
		
		//道具动画播放
		switch (actor.get_indexAnimate()) {
		case  8://道具生成
			// When the spawn animation ends, the prop switches to its idle animation and enters
			// state 2, which makes it collectable.
			if (actor.nextFrame_toEnd()) {
				switch (propKind) {
				case 4: actor.set_indexAnimate(2);break;
				case 5: actor.set_indexAnimate(4);break;
				case 6: actor.set_indexAnimate(6);break;
				case 7: initGun();break;
				case 8: actor.set_indexAnimate(22);break;
				}
				change_state((byte) 2);
			}
			break;
		case 9:
			if (actor.nextFrame_toEnd()) {//道具消失
				// The end of the vanish animation sends the prop back to state 0, resetting the
				// counter and starting the 50-tick respawn delay.
				change_state((byte) 0);
			}
		break;
		// After the home base's flag-scored animation, it returns to the idle animation init gives
		// it.
		case 14:if (actor.nextFrame_toEnd()) {actor.set_indexAnimate(12);};break;//HOME已出旗子动画
		case 15:if (actor.nextFrame_toEnd()) {actor.set_indexAnimate(13);};break;//HOME已出旗子动画
		default:actor.nextFrame_Cyc();//道具普通状态
		}
		if (propState == 2 && actor.get_indexAnimate() != 9) {// 只有在正常状态下,才能被碰撞
			//检测与角色的碰撞
			Player[] monster = GameCanvas.monster;
			//判断道具存在时间
			if(GameCanvas.gameMode != 2 && ++stateTicks >= 200 && propKind > 3){
				if(!Common.isBlueMode){//联机道具由主机发送消失指令
					actor.set_indexAnimate(9);
					// Returning here skips collision, so an expiring pickup cannot be collected on
					// that frame.
					return;
				}else{
					if(GameCanvas.getBTMode()==0){//hero是主机
						BTCommand.BT_CLEAR_PROP((byte)indexProp);
						actor.set_indexAnimate(9);
						return;
					}
				}
			}
			
			Rect rect = getRect_hit();
			for (int i = 0; i < monster.length; i++) {
				// Players showing animation 7 or 3 cannot touch props.
				if (monster[i].actor.get_indexAnimate()==7||monster[i].actor.get_indexAnimate()==3)
					continue;
				if (Common.isHit(monster[i].getRect_hit(), rect)) {
					switch (propKind) {
					case 0: 
						if(Common.isBlueMode){
							// Only the hero can take the red flag, and in Bluetooth mode only on
							// the host. State 0 hides the flag and stops its collisions while it
							// is carried.
							if (Common.ID_hero==i && GameCanvas.getBTMode()==0) {
								change_state((byte) 0);
								monster[i].set_isCaptureFlag(true);
								Log.log("red flag is capture");
								if(Common.isBlueMode){
									BTCommand.BT_CAPTRUE_FLAG((byte) 0);
								}
							}
						}else{
							if (i == Common.ID_hero) {
								change_state((byte) 0);
								monster[i].set_isCaptureFlag(true);
								if(GameCanvas.trainState==10 && GameCanvas.gameMode == 2){
									GameCanvas.changeTrainState((byte) 11);
									// Leaves the switch early, so the flag tip is not shown during
									// that tutorial step.
									break;
								}
								if(Common.GetFlagTip){
									GameCanvas.setMessage("YOU'VE CAPTURED A FLAG! BE CAREFUL! YOU CAN'T FIRE OR DROP DOWN THROUGH PLATFORMS WHILE HOLDING A FLAG. ", -1, (byte) 3);
									Common.GetFlagTip=false;
								}
							}	
						}
                        break;
					case 1: 
						if(Common.isBlueMode){
							if (Common.ID_hero==i && GameCanvas.getBTMode()==1) {
								change_state((byte) 0);
								monster[i].set_isCaptureFlag(true);
								Log.log("blue flag is capture");
								if(Common.isBlueMode){
									BTCommand.BT_CAPTRUE_FLAG((byte) 1);
								}
							}
						}else{
							// In single-player the blue flag can only be taken by a non-hero
							// player whose AI style is 2.
							if (!(i == Common.ID_hero) && monster[i].get_ai().AiStyle== 2) {
								change_state((byte) 0);
								monster[i].set_isCaptureFlag(true);
							}
						}
						break;
					case 2: //我帮会夺取了对方旗子
						if(Common.isBlueMode){
							// Reaching the red home while carrying a flag scores it.
							// change_state(2) does not move the flag actor, so the flag reappears
							// where it was when taken.
							if (GameCanvas.getBTMode()==0 && monster[i].is_hero() && monster[i].get_isCaptureFlag()) {
								monster[i].set_isCaptureFlag(false);
								map.get_prop_flag_red().change_state((byte) 2);
								GameCanvas.hero_flagNum++;
								map.get_prop_home_red().actor.set_indexAnimate(14);
								if(Common.isBlueMode){
									BTCommand.BT_SEND_FLAG((byte) 0);
								}
							}	
						}else{
							if (i == Common.ID_hero) {
								if(monster[i].get_isCaptureFlag()){
									monster[i].set_isCaptureFlag(false);
									map.get_prop_flag_red().change_state((byte) 2);
									GameCanvas.hero_flagNum++;
									map.get_prop_home_red().actor.set_indexAnimate(14);
									if(GameCanvas.trainState==11 && GameCanvas.gameMode ==2){
										GameCanvas.changeTrainState((byte) 12);
									}
								}
							}	
						}
						break;
					case 3: //敌人帮会夺取了我方旗子
						if(Common.isBlueMode){
							if (GameCanvas.getBTMode()==1 && monster[i].is_hero()&& monster[i].get_isCaptureFlag()) {
								monster[i].set_isCaptureFlag(false);
								map.get_prop_flag_blue().change_state((byte) 2);
								GameCanvas.enemy_flagNum++;
								GameCanvas.setMessage("THE ENEMY HAS CAPTURED A FLAG!", -1, (byte) 1);
								map.get_prop_home_blue().actor.set_indexAnimate(15);
								if(Common.isBlueMode){
									BTCommand.BT_SEND_FLAG((byte) 1);
								}
							}	
						}else{
							if (!(i == Common.ID_hero)) {
								if(monster[i].get_isCaptureFlag()){
									monster[i].set_isCaptureFlag(false);
									map.get_prop_flag_blue().change_state((byte) 2);
									GameCanvas.enemy_flagNum++;
									GameCanvas.setMessage("THE ENEMY HAS CAPTURED A FLAG!", -1, (byte) 1);
									map.get_prop_home_blue().actor.set_indexAnimate(15);
								}
							}	
						}
						break;
					case 4:  //增加弹药
						//捡取道具
						actor.set_indexAnimate(9);
						// Adds 120 ammo and deactivates every shot of that player's gun.
						monster[i].add_Ammo(120);
						//重置所有子弹状态
						for(int t=0;t<monster[i].gun.shot.length;t++){
							monster[i].gun.shot[t].active=false;
						}
						if(Common.isBlueMode){
							BTCommand.BT_ADD_AMMO(monster[i].get_Ammo(),(byte) indexProp);
						}
						if(GameCanvas.trainState==4 && GameCanvas.gameMode == 2){
							GameCanvas.changeTrainState((byte) 5);
						}
						break;
					case 5: //增加血量
						//捡取道具
						actor.set_indexAnimate(9);
						// Integer division: a max_blood of 95 restores 9.
						monster[i].add_Blood(monster[i].max_blood/10);
						if(Common.isBlueMode){	
							BTCommand.BT_ADD_BLOOD(monster[i].get_Blood(), (byte) indexProp);
						}
						break;
					case 6: //增加生命
						//捡取道具
						actor.set_indexAnimate(9);
						// Passes the full max_blood, so any bounding of the result is left to
						// add_Blood.
						monster[i].add_Blood(monster[i].max_blood);
						if(Common.isBlueMode){
							BTCommand.BT_ADD_BLOOD(monster[i].get_Blood(),(byte) indexProp);
						}
						break;
					case 7: //捡取枪支
						if(!Common.isBlueMode){
							// The hero needs canGetGun. An AI player takes the gun unless the
							// random draw returns 1. The break inside the if leaves the switch
							// once the gun is taken.
							if(((monster[i].is_hero()&&monster[i].canGetGun) ||(!monster[i].is_hero()&&Common.getRandomNum(0, 2)!=1) )){
								actor.set_indexAnimate(9);
								monster[i].ChangeGun(gunType);
								if(GameCanvas.trainState==9 && GameCanvas.gameMode == 2){
									GameCanvas.changeTrainState((byte) 10);
								}
								break;
							}
							
						}else{
							if (monster[i].canGetGun) {
								//捡取道具
								actor.set_indexAnimate(9);
								monster[i].ChangeGun(gunType);
								BTCommand.BT_CHANGE_GUN(gunType, (byte) indexProp);		
							}
						}
						break;
					case 8: //增加速度
						//捡取道具
						actor.set_indexAnimate(9);
						// The boost is computed from LRSP, so repeated pickups do not stack;
						// effectTime is set to 200.
						monster[i].speed = (short) (monster[i].LRSP+4);
						monster[i].effectTime=200;
						if(Common.GetShoeTip&&monster[i].is_hero()){
							GameCanvas.setMessage("YOU'VE GOT SUPER SHOES! YOU CAN MOVE FASTER FOR A WHILE.", -1, (byte) 3);
							Common.GetShoeTip=false;
						}
						if(Common.isBlueMode){
							BTCommand.BT_ADD_SPEED();
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Hidden props (state 0) are not drawn; all others are drawn relative to the map scroll
	 * offset.
	 */
	public void draw() {
		if (propState == 0)
			return;
		Graphics gg = GameCanvas.gg;
		Map map = GameCanvas.map;
		actor.draw(gg, map.get_x(), map.get_y());
	}

	public void proofread_XY() {
		Object newXY = null;
		int y = 0;
		actor.get_x();
		actor.get_y();
	}
	
	// 道具重力
	public void Gravity() {
		// Moves |speedY| single-pixel steps, then adjusts speed. Upward steps stop at a ceiling.
		// Downward steps continue while check_down returns -1 or 0; any other code lands the prop.
		short colision;
		int n = Math.abs(speedY);

		for (int i = 0; i < n; i++) {
			if (speedY < 0) {
				if (GameCanvas.map.check_up(actor.get_x(), actor.get_y(), w, h)) {
					actor.add_y(-1);
				} else
					speedY = 0;
			} else if (speedY >= 0) {
				colision = GameCanvas.map.check_down(this);
				switch (colision) {
				case -2:
				case -3:
					speedY = 0;
					proofread_XY();
					break;
				case -1:
				case 0:
					actor.add_y(1);
					break;
				default: {
					speedY = 0;
					proofread_XY();
				}
					break;
				}
			}
		}

		// Starting at rest on open space, speedY becomes 4; the next frame falls 4 pixels and sets
		// 8, then falls 8.
		colision = GameCanvas.map.check_down(this);
		if (speedY < 0) {
			// While rising, the ground result is ignored and speed always grows by 4 toward zero.
			colision = -1;
		}
		switch (colision) {
		case -2:
		case -3:
			speedY = 0;
			proofread_XY();
			break;
		case -1:
		case 0:
			speedY += 4;
			break;
		default: {
			if (speedY < 0) {
				break;
			} else {
				speedY = 0;
				proofread_XY();
			}
		}
			break;
		}

	}
	
	public void SetPropGunType(byte type){
		gunType = type;
	}
	
	public byte GetPropGunType(){
		return gunType;
	}

	public void initGun(){
		// Gun types 1 to 3 map to animations 16, 18 and 20. Any other value leaves the animation
		// unchanged but is still copied into gunType.
		switch (pregunType) {
		case 1: actor.set_indexAnimate(16);break;
		case 2: actor.set_indexAnimate(18);break;
		case 3: actor.set_indexAnimate(20);break;
		}
		SetPropGunType(pregunType);
	}
	
	/**
	 * 游戏中判断道具是否在屏幕内
	 */
	public void is_inScreen(){
		Map map = GameCanvas.map;
        Rect rect_map = map.getRect_hit();            //屏幕rect
        // The prop counts as on screen when its box overlaps the map's view rect.
        inScreen = Common.isHit(getRect_hit_map(), rect_map);
	}
	
	public boolean get_is_inScreen(){
		return inScreen;
	}
	
	public Rect getRect_hit_map() {
		Rect rect = new Rect();
		rect.width = get_w_forMap();//道具宽与高
		rect.height = get_h_forMap();
		// With w 25 and h 13, width/2 is 12, so this box matches getRect_hit.
		rect.posX = (int) actor.get_x() - (rect.width / 2);
		rect.posY = (int) actor.get_y() - rect.height;
		return rect;
	}
	
	public int get_w_forMap() {
		return w;
	}

	public int get_h_forMap() {
		return h;
	}
	
	/**
	 * After this the prop must not be updated or drawn, because those methods dereference actor.
	 */
	public void release(){
		actor = null;
	}

}
