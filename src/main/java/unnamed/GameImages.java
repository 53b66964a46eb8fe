/*
 * Holds the game's images as static fields and loads them in groups chosen by a numeric set id.
 * Once a set is loaded, screens read the shared fields directly. All loading goes through
 * loadImage, which turns a failure into a log line and a null field rather than an exception. Set
 * 97 also builds the gun, shot and bomb sprite sheets in AppDisplay from the images it has just
 * loaded, so those sheets exist only after that set is loaded. releaseImages drops the background
 * and overlay arrays to free memory.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class GameImages {

	public static Image mapIcon = null;
	public static Image placeholderImage = null;
	public static Image bonusIcon = null;
	public static Image[] backgroundImages = null;
	public static Image[] overlayImages = null;
	public static Image effectImage = null;
	public static Image smallMap = null;
	public static Image[] gunImages = null;
	public static Image[] gunOverlays = null;
	public static Image[] shotImages = null;
	public static Image[] shotOverlays = null;
	public static Image propImage = null;
	public static Image[] bombShotImages = null;
	public static Image reserveImage = null;
	public static Image reserveImageZ = null;
	public static Image[] infoImages = null;
	public static Image transportImage = null;
	public static Image background = null;
	public static Image upButton = null;
	public static Image selectButton = null;
	public static Image bottomButton = null;
	public static Image arrowLeftUi = null;
	public static Image bulletDark = null;
	public static Image bulletLight = null;
	public static Image chain = null;
	public static Image light = null;
	public static Image logo = null;
	public static Image logoAnimation = null;
	public static Image flower = null;
	public static Image upArrow = null;
	public static Image downArrow = null;
	public static Image smallChain = null;
	public static Image arrowLeft = null;
	public static Image arrowRight = null;
	public static Image[] bodyImages = null;
	public static Image[] headImages = null;
	public static Image button = null;
	public static Image spareIcon = null;
	/**
	 * Loaded during class initialisation, so the loading-screen image is available before any set
	 * is loaded. Set 97 loads it again.
	 */
	public static Image loadingImage = loadImage("res/ui/loading");
	public static Image lowQualityImage = null;
	public static Image lockIcon = null;
	public static Image backgroundOne = null;
	public static Image backgroundTwo = null;
	public static Image backgroundThree = null;
	public static Image cursor = null;
	public static Image cursorUp = null;
	public static Image cursorBig = null;
	public static Image copyRight = null;

	/**
	 * Builds a classpath resource name by adding a leading slash and a .png suffix, so res/ui/logo
	 * becomes /res/ui/logo.png. Any exception, including a missing resource, is logged with the
	 * path and yields null, so callers must expect null fields.
	 */
	public final static Image loadImage(String path) {
		Image tmpImage = null;
		try {
			tmpImage = Image.createImage("/" + path + ".png");
		} catch (Exception e) {
			LogScreen.log("loadImg err:" + path + ":" + e);
		}
		return tmpImage;
	}

	/**
	 * Set ids not listed here load nothing. Loading a set again replaces its fields with freshly
	 * created images.
	 */
	public final static void loadImageSet(byte set) {
		switch (set) {
			// Sets 0 and 6 share the menu and front-end images.
			case 0:
			case 6:
				logo = loadImage("res/ui/logo");
				background = loadImage("res/ui/bg");
				bottomButton = loadImage("res/ui/bottom_bt2");
				upButton = loadImage("res/ui/up_bt");
				selectButton = loadImage("res/ui/select_bt");
				arrowLeftUi = loadImage("res/ui/arrow_left");

				bulletDark = loadImage("res/ui/bullet_dack");
				bulletLight = loadImage("res/ui/bullet_light");
				chain = loadImage("res/ui/chain");
				light = loadImage("res/ui/light");

				bulletDark = loadImage("res/ui/bullet_dack");
				bulletLight = loadImage("res/ui/bullet_light");
				chain = loadImage("res/ui/chain");
				logoAnimation = loadImage("res/ui/logo_ani");
				flower = loadImage("res/ui/flower");
				upArrow = loadImage("res/ui/up_arrow");
				downArrow = loadImage("res/ui/down_arrow");
				smallChain = loadImage("res/ui/smallchain");
				arrowLeft = loadImage("res/ArrowLeft");
				arrowRight = loadImage("res/ArrowRight");

				button = loadImage("res/ui/button");

				lockIcon = loadImage("res/ui/lock");
				smallMap = loadImage("res/ui/smallmap");

				cursor = loadImage("res/cursor");
				cursorUp = loadImage("res/cursor_up");
				cursorBig = loadImage("res/cursorBig");
				copyRight = loadImage("res/ui/copyRight");

				// Loads one body image per character. File names are one-based, so index 0 loads
				// res/ui/body1 and the last index loads body followed by characterCount.
				bodyImages = new Image[MathUtil.characterCount];
				for (int i = 0; i < bodyImages.length; i++) {
					bodyImages[i] = loadImage("res/ui/body" + (i + 1));
				}

				break;
			// Set 97 is the in-game set: weapons, shots, bombs, info panels and one head image per
			// character.
			case 97:
				propImage = loadImage("res/prop");
				loadingImage = loadImage("res/ui/loading");

				effectImage = loadImage("res/effect");

				gunImages = new Image[4];
				gunImages[0] = loadImage("res/gun0");
				gunImages[1] = loadImage("res/gun1");
				gunImages[2] = loadImage("res/gun2");
				gunImages[3] = loadImage("res/gun3");

				shotImages = new Image[4];
				shotImages[0] = loadImage("res/shot0");
				shotImages[1] = loadImage("res/shot1");
				shotImages[2] = loadImage("res/shot2");
				shotImages[3] = loadImage("res/shot3");

				bombShotImages = new Image[4];
				bombShotImages[0] = loadImage("res/shotbomb0");
				bombShotImages[1] = loadImage("res/shotbomb1");
				bombShotImages[2] = loadImage("res/shotbomb2");
				bombShotImages[3] = loadImage("res/shotbomb3");

				infoImages = new Image[2];
				infoImages[0] = loadImage("res/infoBack");
				infoImages[1] = loadImage("res/shotIcon");
				transportImage = loadImage("res/transport");
				mapIcon = loadImage("res/mapIcon");
				bonusIcon = loadImage("res/bonus");

				headImages = new Image[MathUtil.characterCount];
				for (int i = 0; i < headImages.length; i++) {
					headImages[i] = loadImage("res/head" + (i + 1));
				}

				// The sprite sheets must be built after the four gun, shot and bomb images above,
				// because each sheet is created from the image at the same index.
				AppDisplay.gunSprites = new SpriteSheet[4];
				AppDisplay.gunSprites[0] = SpriteSheet.create("gun0", gunImages[0]);
				AppDisplay.gunSprites[1] = SpriteSheet.create("gun1", gunImages[1]);
				AppDisplay.gunSprites[2] = SpriteSheet.create("gun2", gunImages[2]);
				AppDisplay.gunSprites[3] = SpriteSheet.create("gun3", gunImages[3]);
				// When an overlay array exists, each sheet's image is replaced by the overlay at
				// the same index, so the array must then hold at least four entries. The bomb
				// sheets get no overlay.
				if (gunOverlays != null) {
					AppDisplay.gunSprites[0].image = gunOverlays[0];
					AppDisplay.gunSprites[1].image = gunOverlays[1];
					AppDisplay.gunSprites[2].image = gunOverlays[2];
					AppDisplay.gunSprites[3].image = gunOverlays[3];
				}

				AppDisplay.shotSprites = new SpriteSheet[4];
				AppDisplay.shotSprites[0] = SpriteSheet.create("shot0", shotImages[0]);
				AppDisplay.shotSprites[1] = SpriteSheet.create("shot1", shotImages[1]);
				AppDisplay.shotSprites[2] = SpriteSheet.create("shot2", shotImages[2]);
				AppDisplay.shotSprites[3] = SpriteSheet.create("shot3", shotImages[3]);
				if (shotOverlays != null) {
					AppDisplay.shotSprites[0].image = shotOverlays[0];
					AppDisplay.shotSprites[1].image = shotOverlays[1];
					AppDisplay.shotSprites[2].image = shotOverlays[2];
					AppDisplay.shotSprites[3].image = shotOverlays[3];
				}

				AppDisplay.bombSprites = new SpriteSheet[4];
				AppDisplay.bombSprites[0] =
						SpriteSheet.create("shotbomb0", bombShotImages[0]);
				AppDisplay.bombSprites[1] =
						SpriteSheet.create("shotbomb1", bombShotImages[1]);
				AppDisplay.bombSprites[2] =
						SpriteSheet.create("shotbomb2", bombShotImages[2]);
				AppDisplay.bombSprites[3] =
						SpriteSheet.create("shotbomb3", bombShotImages[3]);

				break;
			// Set 100 loads the quality indicator and the three numbered backgrounds.
			case 100:
				lowQualityImage = loadImage("res/LQ");
				backgroundOne = loadImage("res/ui/back1");
				backgroundTwo = loadImage("res/ui/back2");
				backgroundThree = loadImage("res/ui/back3");
				break;
			default:
				break;
		}
	}

	/**
	 * Entries are nulled before the arrays are dropped, so any other reference to the same arrays
	 * also stops holding the images. System.gc only requests a collection.
	 */
	public final static void releaseImages() {
		if (backgroundImages != null) {
			for (int i = 0; i < backgroundImages.length; i++) {
				backgroundImages[i] = null;
			}
		}
		backgroundImages = null;
		if (overlayImages != null) {
			for (int i = 0; i < overlayImages.length; i++) {
				overlayImages[i] = null;
			}
		}
		overlayImages = null;
		System.gc();
	}

}
