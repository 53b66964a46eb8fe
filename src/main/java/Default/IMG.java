/*
 * Holds the game's images as public static fields, so screens and the canvas can draw them without
 * passing references around. loadImg turns a resource name into a PNG path and returns null
 * instead of throwing when loading fails, so any field may stay null after a load. loadStateImages
 * fills a different group of fields for each state ID. For the in-game group it also builds the
 * gun, shot and bomb animations on GameCanvas from the images it has just loaded. releaseImages
 * drops a few references and then asks for garbage collection, so that memory can be reclaimed
 * between states.
 */
package Default;

import SelveNia.Animation;

import com.raldania.bluetooth.Log;

import javax.microedition.lcdui.Image;

public class IMG {
	public static Image []imgLogo=null;	
	public static Image imgMap=null;
	public static Image img_cursor=null;
	public static Image imgSmallMap=null;
	public static Image imgMeteor=null;
	public static Image imgBonus=null;
	public static Image[] img_loading=null;
	public static Image[] imgIconArrow=null;
	public static Image[] imgPlayer=null;
	public static Image imgPlayer_hurt=null;
    public static Image imgEffect=null;
	public static Image imgbreviaryMap=null;
	public static Image[] imgGun=null;
	public static Image[] imgGunMirror=null;
	public static Image[] imgShot=null;
	public static Image[] imgShotMirror=null;
	public static Image imgProp=null;
	public static Image[] imgShotBomb=null;
	public static Image imgMapCell=null;
	public static Image imgMapCellA=null;
	public static Image imgMapCellB=null;
	public static Image[] imgMapTile=null;
	public static Image imgMapBack=null;
	public static Image[] imgInfo=null;
	public static Image imgTransport=null;
	public static Image imgMainMenuBG=null;
	public static Image imgUp=null;
	public static Image imgUp2=null;
	public static Image imgBottom=null;
	public static Image imgArrowLeft=null;
	
	public static Image imgMainMenuBG_M=null;
	public static Image imgUp_M=null;
	public static Image imgUp2_M=null;
	public static Image imgBottom_M=null;
	public static Image imgArrowLeft_M=null;
	
	public static Image imgBulletDark=null;
	public static Image imgBulletLight=null;
	public static Image imgChain=null;
	public static Image imgLight=null;
	
	public static Image imgTitle=null;
	public static Image imglogo_ani=null;
	public static Image imgFlower=null;
	public static Image imgArrowUp=null;
	public static Image imgArrowDown=null;
	public static Image imgSmallChain=null;
	
	public static Image imgArrowLeftSmall=null;
	public static Image imgArrowRightSmall=null;
		
	public static Image[] imgPlayerBody=null;
	public static Image[] imgPlayerHeader=null;
	public static Image imgButtonSmall=null;
	
    public static Image imgFlash=null;
    /**
     * This is the only image loaded during class initialization, so the loading picture exists as
     * soon as IMG is first used, before any loadStateImages call. State 97 loads it again.
     */
    public static Image imgLoading 	= loadImg("res/ui/loading");
	public static Image imgLQ=null;
	public static Image imgLock=null;
	
	public static Image imgBack1=null;
	public static Image imgBack2=null;
	public static Image imgBack3=null;
	
	public static Image imgBack1_M=null;
	public static Image imgBack3_M=null;
	
	public static Image imgCursor=null;
	public static Image imgCursorUp=null;
	public static Image imgCursorBig=null;
	public static Image imgCopyRight=null;
	
    public static Image []imgAtri;
    public static Image []tempImage;

	/**
	 * Builds an absolute classpath path, so "res/ui/bg" becomes "/res/ui/bg.png". Any exception,
	 * including a missing resource, is logged together with the name and then swallowed, and the
	 * method returns null, so callers must tolerate null images.
	 */
	public static Image loadImg(String name){
		Image img = null;
		try{
			img = Image.createImage("/"+name+".png");
		}catch(Exception e){
			Log.log("loadImg err:"+name+":"+e);
		}
		return img;
		
	}
	
	/**
	 * The ID selects one group of resources. IDs 0 and 6 share the same set of UI images, 97 loads
	 * the in-game sprites and animations, 100 loads a few backgrounds, and any other value loads
	 * nothing. Fields loaded by an earlier call are not cleared here, so groups accumulate until
	 * they are reassigned or releaseImages drops them.
	 */
	public static  final void loadStateImages(byte menuID){
	
		switch(menuID){
			
			case 0:	
			case 6:
				imgTitle=loadImg("res/ui/logo");
				imgMainMenuBG	=	loadImg("res/ui/bg");
				imgBottom	=	loadImg("res/ui/bottom_bt2");
				imgUp	=	loadImg("res/ui/up_bt");
				imgUp2	=	loadImg("res/ui/select_bt");
				imgArrowLeft	=	loadImg("res/ui/arrow_left");
				
				imgBulletDark	=	loadImg("res/ui/bullet_dack");
				imgBulletLight	=	loadImg("res/ui/bullet_light");
				imgChain	=	loadImg("res/ui/chain");
				imgLight	=	loadImg("res/ui/light");
				imgBulletDark	=	loadImg("res/ui/bullet_dack");
				imgBulletLight	=	loadImg("res/ui/bullet_light");
				imgChain	=	loadImg("res/ui/chain");
				imglogo_ani	=	loadImg("res/ui/logo_ani");
				imgFlower	=	loadImg("res/ui/flower");
				imgArrowUp	=	loadImg("res/ui/up_arrow");
				imgArrowDown	=	loadImg("res/ui/down_arrow");
				imgSmallChain	=	loadImg("res/ui/chain");
				imgArrowLeftSmall	=	loadImg("res/ArrowLeft");
				imgArrowRightSmall	=	loadImg("res/ArrowRight");
				imgButtonSmall	=	loadImg("res/ui/button");

				imgLock	=	loadImg("res/ui/lock");
				imgbreviaryMap	=	loadImg("res/ui/smallmap");
				imgCursor	=	loadImg("res/cursor");
				imgCursorUp	=	loadImg("res/cursor_up");
				imgCursorBig	=	loadImg("res/cursorBig");
				imgCopyRight	=	loadImg("res/ui/copyRight");
		
				// Loads one body image per player, numbered from 1. The pre-increment inside the
				// argument also advances the loop, so with Common.player_num of 3, slots 0, 1 and
				// 2 receive body1, body2 and body3.
				imgPlayerBody	= new Image[Common.player_num];
				for(int i = 0;i < imgPlayerBody.length;){
					imgPlayerBody[i]	=	loadImg("res/ui/body"+(++i));
				}			
				break;
			case 97:
				imgProp = loadImg("res/prop");
				imgLoading = loadImg("res/ui/loading");
				imgEffect	= loadImg("res/effect");
				
				imgGun	= new Image[4];
				imgGun[0]	=	loadImg("res/gun0");
				imgGun[1]	=	loadImg("res/gun1");
				imgGun[2]	=	loadImg("res/gun2");
				imgGun[3]	=	loadImg("res/gun3");
			
				imgShot	= new Image[4];
				imgShot[0]	=	loadImg("res/shot0");
				imgShot[1]	=	loadImg("res/shot1");
				imgShot[2]	=	loadImg("res/shot2");
				imgShot[3]	=	loadImg("res/shot3");
				
				imgShotBomb	= new Image[4];
				imgShotBomb[0]	=	loadImg("res/shotbomb0");
				imgShotBomb[1]	=	loadImg("res/shotbomb1");
				imgShotBomb[2]	=	loadImg("res/shotbomb2");
				imgShotBomb[3]	=	loadImg("res/shotbomb3");
	
				imgInfo	= new Image[2];
				imgInfo[0]	=	loadImg("res/infoBack");
				imgInfo[1]	=	loadImg("res/shotIcon");
				
				imgTransport = loadImg("res/transport");
				imgSmallMap = loadImg("res/mapIcon");
				imgBonus	=	loadImg("res/bonus");
				
				// Uses the same numbering as the body images: slot i gets head(i+1).
				imgPlayerHeader	= new Image[Common.player_num];
				for(int i = 0;i < imgPlayerHeader.length;){
					imgPlayerHeader[i]	=	loadImg("res/head"+(++i));
				}
				// The animations are built only after their images are loaded above, because each
				// one is initialized from its image. The arrays are sized from the image arrays,
				// but indices 0 to 3 are filled explicitly.
				GameCanvas.ani_gun =new Animation[imgGun.length];
				GameCanvas.ani_gun[0] = Animation.initAnimation("gun0",imgGun[0]);
				GameCanvas.ani_gun[1] = Animation.initAnimation("gun1",imgGun[1]);
				GameCanvas.ani_gun[2] = Animation.initAnimation("gun2",imgGun[2]);
				GameCanvas.ani_gun[3] = Animation.initAnimation("gun3",imgGun[3]);
				// Mirror images are attached only when imgGunMirror has already been assigned;
				// this method does not assign it.
				if(imgGunMirror!=null)
				{
					GameCanvas.ani_gun[0].setMirrorImage(imgGunMirror[0]);
					GameCanvas.ani_gun[1].setMirrorImage(imgGunMirror[1]);
					GameCanvas.ani_gun[2].setMirrorImage(imgGunMirror[2]);
					GameCanvas.ani_gun[3].setMirrorImage(imgGunMirror[3]);
				}
				
				GameCanvas.ani_shot =new Animation[imgShot.length];		
				GameCanvas.ani_shot[0] = Animation.initAnimation("shot0",imgShot[0]);
				GameCanvas.ani_shot[1] = Animation.initAnimation("shot1",imgShot[1]);
				GameCanvas.ani_shot[2] = Animation.initAnimation("shot2",imgShot[2]);
				GameCanvas.ani_shot[3] = Animation.initAnimation("shot3",imgShot[3]);
				if(imgShotMirror	!= null)
				{
					GameCanvas.ani_shot[0].setMirrorImage(imgShotMirror[0]);
					GameCanvas.ani_shot[1].setMirrorImage(imgShotMirror[1]);
					GameCanvas.ani_shot[2].setMirrorImage(imgShotMirror[2]);
					GameCanvas.ani_shot[3].setMirrorImage(imgShotMirror[3]);
				}
				
				GameCanvas.ani_shotbomb =new Animation[imgShotBomb.length];
				GameCanvas.ani_shotbomb[0] = Animation.initAnimation("shotbomb0",imgShotBomb[0]);
				GameCanvas.ani_shotbomb[1] = Animation.initAnimation("shotbomb1",imgShotBomb[1]);
				GameCanvas.ani_shotbomb[2] = Animation.initAnimation("shotbomb2",imgShotBomb[2]);
				GameCanvas.ani_shotbomb[3] = Animation.initAnimation("shotbomb3",imgShotBomb[3]);
				break;
			case 100:
                imgLQ = loadImg("res/LQ");
                imgBack1 = loadImg("res/ui/back1");
                imgBack2 = loadImg("res/ui/back2");
                imgBack3 = loadImg("res/ui/back3");
                
				
		}
	}
	
	/**
	 * Nulls only the map, cursor, loading-frame and arrow-icon references; all other fields keep
	 * their images. The arrays are emptied element by element before being dropped, so their
	 * images are released even if another reference to the array still exists.
	 */
	public static final void releaseImages(){
		
		imgMap=null;
		img_cursor=null;
		if(img_loading!=null){
			for(int i = 0;i < img_loading.length;i++){
				img_loading[i] = null;
			}
		}
		img_loading = null;
		
		if(imgIconArrow!=null){
			for(int i = 0;i < imgIconArrow.length;i++){
				imgIconArrow[i] = null;
			}
		}
		imgIconArrow = null;
		
		// 放在最后
		System.gc();
	}

}
