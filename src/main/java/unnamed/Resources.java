/*
 * Caches the game's images in static fields that any class can draw from. Images are loaded by
 * group code and some are dropped later to free memory. loadImage turns a relative name into an
 * absolute PNG resource path. loadLevelImages fills only the fields that belong to one group code.
 * unloadImages releases only the tile and sprite arrays.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Resources
{
    public static Image mapIcon = null;
    public static Image[] tileImages = null;
    public static Image[] spriteImages = null;
    public static Image[] gunImages = null;
    public static Image[] shotImages = null;
    public static Image propImage = null;
    public static Image iconImage = null;
    public static Image[] shotIcons = null;
    public static Image logoImage = null;
    public static Image[] extraImages = null;
    public static Image[] headImages = null;
    public static Image lqImage = null;
    public static Image cursorImage = null;
    public static Image cursorUpImage = null;
    public static Image cursorAltImage = null;
    public static Image copyrightImage = null;
    public static Image arrowLeftImage = null;
    public static Image arrowRightImage = null;

    /**
     * Builds "/" + path + ".png", so "res/prop" loads /res/prop.png. Any failure is logged and
     * null is returned, so callers have to handle null images.
     */
    public static final Image loadImage(final String path) {Image image = null;
        try{image = Image.createImage(new StringBuffer().append("/").append(path).append(".png").toString());}
        catch(final Exception e) {
            System.out.println(new StringBuffer().append("loadImg err:").append(path).append(":").append(e).toString());}
        return image;
    }

    public static final void loadLevelImages(final byte group) {
        switch(group) {
            case 97:
                propImage = loadImage("res/prop");
                // The gun and shot images must be loaded before the AnimationData.loadResource
                // calls below, which receive them as arguments.
                gunImages = new Image[1];gunImages[0] = loadImage("res/gun0");
                shotImages = new Image[1];shotImages[0] = loadImage("res/shot0");
                (GameCanvas.stages = new AnimationData[1])[0] = AnimationData.loadResource("gun0", gunImages[0]);
                (GameCanvas.backupStages = new AnimationData[1])[0] = AnimationData.loadResource("shot0", shotImages[0]);
                (shotIcons = new Image[2])[1] = loadImage("res/shotIcon");
                mapIcon = loadImage("res/mapIcon");
                (headImages = new Image[1])[0] = loadImage("res/head1");
                break;
            case 100: lqImage = loadImage("res/LQ");break;
            // Groups 6 and 0 load the same UI images; any code not listed loads nothing.
            case 6:
            case 0:
                copyrightImage = loadImage("res/ui/copyRight");
                logoImage = loadImage("res/ui/logo");
                arrowLeftImage = loadImage("res/ArrowLeft");
                arrowRightImage = loadImage("res/ArrowRight");
                cursorUpImage = loadImage("res/cursor_up");
                cursorImage = loadImage("res/cursor");
                cursorAltImage = loadImage("res/cursor");
                break;
                default: break;
            }
    }

    /**
     * Nulls each element before dropping the arrays and asking for garbage collection; every other
     * field keeps its image.
     */
    public static final void unloadImages() {if(tileImages != null)for(int index = 0;index < tileImages.length;++index)tileImages[index] = null;tileImages = null;if(spriteImages != null)for(int index = 0;index < spriteImages.length;++index)spriteImages[index] = null;spriteImages = null;System.gc();}
}
