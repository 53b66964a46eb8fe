/*
 * Reads a binary animation resource made of source-image rectangles, frames built from placed
 * pieces of those rectangles, one hit box and one attack box per frame, and per-animation frame
 * and delay lists, then plays and draws it. The static initAnimation(name, image) loads the data
 * and attaches the sprite sheet, and loading resets playback to animation 0. Each game tick calls
 * nextFrame_Cyc or nextFrame_toEnd to count down nowDelay and step indexFrame. The box getters and
 * draw all read the current frame through animFrames[indexAnimate][indexFrame], and isFaceX and
 * isFaceY mirror both the boxes and the drawn pieces.
 */
package SelveNia;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Animation {
    
    public String m_imagepath;

    /**
     * Four shorts per region (x, y, width, height in the sprite sheet), so region i starts at
     * index i * 4.
     */
    public short[]   regionRects;
    /**
     * One array per frame, with four shorts per piece: region index, transform bits, x offset and
     * y offset from the anchor point.
     */
    public short[][] Frames;
    /**
     * After loading, each entry holds x, y, width and height, because loadAnimation turns the
     * stored right and bottom edges into sizes.
     */
    public byte[][]  cBoxHit;
    public byte[][]  cBoxAtt;
    /**
     * Indexed by animation, then by step; each value is an index into Frames, and frameDelays
     * holds the matching tick count.
     */
    public short[][] animFrames;
    public short[][] frameDelays;
     
    /**
     * Ticks left before the current frame advances; the step methods decrement it once per call.
     */
    public short nowDelay;
    public int indexAnimate;// 当前动画索引
    public int indexFrame;// 当前帧索引
    public boolean isFaceX;
    public boolean isFaceY;
    public int x, y;
    
    public short[] animFrameCounts;
    public short reserved1 = 0;
    public short reserved2 = 0;
    public short[] extraShorts;
    
    public Image s_images;
    public Image s_image_mirror;

    /**
     * usage: 加载动画数据
     */
    public void loadAnimation(DataInputStream dataInput) throws Exception {
        // The header values are read only to move the stream past them.
        dataInput.readShort();
        dataInput.readShort();
        dataInput.readInt();

        m_imagepath = dataInput.readUTF();

        regionRects = new short[dataInput.readShort() * 4];
        readDataShort(dataInput, regionRects, 0, regionRects.length);
        
        // 获得动画帧数
        short frameCounts = dataInput.readShort();
        Frames = new short[frameCounts][];
        for (int n = 0; n < frameCounts; n++) { 
            // Read as unsigned, so piece counts up to 65535 are accepted.
            int shrot2 = dataInput.readUnsignedShort();
            Frames[n] = new short[shrot2 * 4];
            readDataShort(dataInput, Frames[n], 0, Frames[n].length);
        }
        
        // 读取动画HIT框信息
        cBoxHit = new byte[frameCounts][4];
        cBoxAtt = new byte[frameCounts][4];
        for (int n = 0; n < frameCounts; n++) {
            cBoxHit[n] = readDataByte(dataInput, 4);
            // Example: stored bytes 2, 3, 10, 13 become x=2, y=3, w=8, h=10.
            cBoxHit[n][2] -= cBoxHit[n][0];
            cBoxHit[n][3] -= cBoxHit[n][1];
        }
        
        // 读取动画ATT框信息
        for (int n = 0; n < frameCounts; n++) {
            cBoxAtt[n] = readDataByte(dataInput, 4);
            cBoxAtt[n][2] -= cBoxAtt[n][0];
            cBoxAtt[n][3] -= cBoxAtt[n][1];
        }
        
        // 读取动画信息
        int animCounts = dataInput.readUnsignedShort();
        this.animFrameCounts = new short[animCounts];
        this.animFrames = new short[animCounts][];
        this.frameDelays = new short[animCounts][];
        
        // Four shorts are kept per animation and filled after the frame lists.
        this.extraShorts = new short[animCounts * 4];
        for (int n = 0; n < animCounts; n++) {
            int counts = (int) dataInput.readUnsignedShort();
            this.animFrameCounts[n] = (short) counts;
            
            this.animFrames[n] = new short[counts];
            this.frameDelays[n] = new short[counts];
            // Frame indices and delays are stored interleaved, one pair per step.
            for (int i = 0; i < counts; i++) {
                this.animFrames[n][i] = dataInput.readShort();
                this.frameDelays[n][i] = dataInput.readShort();
            }
        }
        
        // One byte per animation is read and discarded only to reach the trailing shorts.
        readDataByte(dataInput, animCounts);
        readDataShort(dataInput, this.extraShorts, 0, this.extraShorts.length);
        
        // On a new object indexAnimate is already 0, so set_indexAnimate returns early and
        // nowDelay keeps its earlier value.
        initAnimation();
    }

    /**
     * usage: 初始化
     */
    public void initAnimation() {
        set_indexAnimate(0);
        this.isFaceX = false;
    }
    
    public static Animation initAnimation(String name, Image resource) {
    	String filelocal = "/res/" + name + ".dat";
        Animation animation = null;
        DataInputStream stream = null;
        try {
            animation = new Animation();
            // The leading slash makes the lookup absolute from the resource root.
            stream = new DataInputStream("".getClass().getResourceAsStream(filelocal));
            animation.loadAnimation(stream);
            
            animation.s_images = resource;
            
            animation.simaWidth = animation.s_images.getWidth();
            animation.simaHeight = animation.s_images.getHeight();
            
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
        return animation;
    }
    
    public int simaWidth, simaHeight;
    /**
     * usage: 动画复位,并不影响动画坐标
     */
    public final void reSetFrame() {
        indexFrame = 0;
        // Reloads the first delay of the same animation, so playback restarts from its beginning.
        nowDelay = frameDelays[indexAnimate][indexFrame];
    }

    /**
     * usage: 切换动画,并将帧复位
     */
    public final void set_indexAnimate(int index) {
        // Choosing the animation that is already playing does not restart it.
        if (indexAnimate == index) {
            return;
        } else {
            indexAnimate = index;
            indexFrame = 0;
            nowDelay = frameDelays[indexAnimate][indexFrame];
        }
    }

    public int getNowFrame() {
        return animFrames[indexAnimate][indexFrame];
    }

    /**
     * Example with delays {2,1}: tick 1 leaves 1; tick 2 moves to frame 1 with delay 1; tick 3
     * wraps to frame 0 with delay 2 and returns true, so true comes once per full loop.
     */
    public final boolean nextFrame_Cyc() {
        if (--nowDelay <= 0) {
            if (++indexFrame >= animFrames[indexAnimate].length) {
                indexFrame = 0;
                nowDelay = frameDelays[indexAnimate][indexFrame];
                return true;
            }
            nowDelay = frameDelays[indexAnimate][indexFrame];
        }
        return false;
    }

    /**
     * Holds on the last frame and returns true on every tick after its delay runs out, while
     * nowDelay keeps decreasing.
     */
    public final boolean nextFrame_toEnd() {
        if (--nowDelay <= 0) {
            if (indexFrame >= animFrames[indexAnimate].length - 1) {
                return true;
            } else {
                indexFrame++;
                nowDelay = frameDelays[indexAnimate][indexFrame];
            }
        }
        return false;
    }

    public final boolean is_nextFrame_toEnd() {
        // Checks, without changing any state, whether the next nextFrame_toEnd call would return
        // true.
        if (nowDelay - 1 <= 0&& indexFrame >= animFrames[indexAnimate].length - 1) {
            return true;
        }
        return false;
    }

    public boolean get_isFaceX() {
        return isFaceX;
    }

    public void set_isFaceX(boolean isFaceX) {
        this.isFaceX = isFaceX;
    }

    public int get_x() {
        return x;
    }

    public int get_y() {
        return y;
    }

    public void set_x(int x) {
        this.x = x;
    }

    public void set_y(int y) {
        this.y = y;
    }
    /**
     * usage: 得到CBOXHit的X的值
     */
    public int get_cBoxHit_x() {
        if (isFaceX) {
            // Mirrors the box around the anchor: x=2, w=8 gives -10, so the box spans -10..-2 in
            // place of 2..10.
            return -cBoxHit[getNowFrame()][0]- cBoxHit[getNowFrame()][2];
        } else {
            return cBoxHit[getNowFrame()][0];
        }
    }
    
    /**
     * usage: 得到CBOXHit的Y的值
     */
    public int get_cBoxHit_y() {
        if (isFaceY) {
            return -cBoxHit[getNowFrame()][1]- cBoxHit[getNowFrame()][3];
        } else {
            return cBoxHit[getNowFrame()][1];
        }
    }
    
    /**
     * usage: 得到CBOXHit的W的值
     */
    public int get_cBoxHit_w() {
        return cBoxHit[getNowFrame()][2];
    }
    
    /**
     * usage: 得到CBOXHit的H的值
     */
    public int get_cBoxHit_h() {
        return cBoxHit[getNowFrame()][3];
    }
    
    /**
     * usage: 得到CBOXATT的X的值
     */
    public int get_cBoxAtt_x() {
        if (isFaceX) {
            return -cBoxAtt[getNowFrame()][0] - cBoxAtt[getNowFrame()][2];
        } else {
            return cBoxAtt[getNowFrame()][0];
        }
    }
    
    /**
     * usage: 得到CBOXATT的Y的值
     */
    public int get_cBoxAtt_y() {
        if (isFaceY) {
            return -cBoxAtt[getNowFrame()][1] - cBoxAtt[getNowFrame()][3];
        } else {
            return cBoxAtt[getNowFrame()][1];
        }
    }
    
    /**
     * usage: 得到CBOXATT的W的值
     */
    public int get_cBoxAtt_w() {
        return cBoxAtt[getNowFrame()][2];
    }
    
    /**
     * usage: 得到CBOXATT的H的值
     */
    public int get_cBoxAtt_h() {
        return cBoxAtt[getNowFrame()][3];
    }
    
    /**
     * usage: 得到CBOXATT的X的值,
     * 与get_cBoxAtt_x()不同,该方法和面向无关
     */
    public int get_cBoxAtt_x_noFace() {
        return cBoxAtt[getNowFrame()][0];
    }
    
    /**
     * usage: 得到CBOXATT的Y的值,
     * 与get_cBoxAtt_y()不同,该方法和面向无关
     */
    public int get_cBoxAtt_y_noFace() {
        return cBoxAtt[getNowFrame()][1];
    }
    
    public int get_cBoxHit_x_noFace() {
        return cBoxHit[getNowFrame()][0];
    }
    public int get_cBoxHit_y_noFace() {
        return cBoxHit[getNowFrame()][1];
    }

    public void setMirrorImage(Image img) {
        this.s_image_mirror = img;
    }

    public void draw_cBox(Graphics g) {
        // Red marks the attack box, drawn 4 pixels wider and taller, and green marks the hit box.
        g.setClip(0, 0, 400, 400);

        g.setColor(0xff0000);
        g.drawRect(x + get_cBoxAtt_x(), y + get_cBoxAtt_y(), get_cBoxAtt_w()+4, get_cBoxAtt_h()+4);

        g.setColor(0x00ff00);
        g.drawRect(x + get_cBoxHit_x(), y + get_cBoxHit_y(), get_cBoxHit_w(), get_cBoxHit_h());

    }

    // 设置动画当前数据
    public void setNowData(Actor pl) {
        // Copies one actor's position and playback state in, so one loaded Animation can draw
        // several actors in turn.
        this.x = pl.get_x();
        this.y = pl.get_y();
        this.indexAnimate = pl.get_indexAnimate();
        this.isFaceX = pl.get_isFaceX();
        this.nowDelay = pl.get_nowDelay();
        this.indexFrame = pl.get_indexFrame();
    }
    
    public void draw(Graphics g, int x, int y) {
        int nx = this.x;
        int ny = this.y;

        // The offset is subtracted before drawing and the stored position is restored afterwards.
        this.x -= x;
        this.y -= y;

        draw(g);

        this.x = nx;
        this.y = ny;
    }
    
    public void draw(Graphics g) {
        if (indexFrame < 0 || indexFrame > animFrames[indexAnimate].length) {
            return;
        }
        int nowX = x;
        int nowY = y;

        boolean flipH = isFaceX;
        boolean flipV = isFaceY;

        short frame = animFrames[indexAnimate][indexFrame];
        short[] frameData = Frames[frame];
        int regionIdx = 0;

        for (int n = 0; n < frameData.length; n += 4) {
            // Masking reads the index as unsigned, and the shift by two multiplies it by four to
            // reach the region's first short.
            regionIdx = (frameData[n] & 0xffff) << 2;
            int tranf = (frameData[n + 1] & 0xffff);

            short regionX = regionRects[regionIdx];
            short regionY = regionRects[regionIdx + 1];
            short regionW = regionRects[regionIdx + 2];
            short regionH = regionRects[regionIdx + 3];

            // A piece's own transform bit 1 (horizontal) or 2 (vertical) is combined by XOR with
            // the whole sprite's facing.
            boolean faceX = flipH ^ ((tranf & 1) != 0);
            boolean faceY = flipV ^ ((tranf & 2) != 0);

            int drawX = nowX;
            int drawY = nowY;

            // Under a flip the piece offsets are applied in the opposite direction around the
            // anchor.
            if (flipH) {
                drawX -= frameData[n + 2];
                if (flipV) {
                    drawY -= frameData[n + 3];
                } else {
                    drawY += frameData[n + 3];
                }
            } else {
                drawX += frameData[n + 2];
                if (flipV) {
                    drawY -= frameData[n + 3];
                } else {
                    drawY += frameData[n + 3];
                }
            }

            // Example: offset 5, width 10, flipH: drawX = x-5-10, so the piece covers x-15..x-5,
            // the mirror of x+5..x+15.
            drawX -= (flipH) ? regionW : 0;
            drawY -= (flipV) ? regionH : 0;

            int flip = getFlipCode(faceX, faceY);

            // 0x14 is TOP|LEFT, so anchorTranslate leaves drawX and drawY as they are.
            drawRegion(g, s_images, s_image_mirror, regionX, regionY, regionW, regionH, flip, drawX, drawY, 0x14);
        }
    }

    /**
     * Set only while drawRegion runs and reset to null before it returns.
     */
    public static DirectGraphics dg = null;

    public static void drawRegion(Graphics g, Image s_images, Image s_mirror, int x, int y, int w, int h, int transform, int drawX, int drawY,
            int anchor) {
        int drawXY[] = anchorTranslate(anchor, drawX, drawY, w, h);
        int dx = drawXY[0];
        int dy = drawXY[1];

        // Transforms 0 to 3 keep the region's width and height; quarter turns swap them for the
        // clip.
        if (transform < Sprite.TRANS_MIRROR_ROT270) {
            g.setClip(dx, dy, w, h);
            g.clipRect(dx, dy, w, h);
        } else {// 旋转后交换宽和高
            g.setClip(dx, dy, h, w);
            g.clipRect(dx, dy, h, w);
        }

        // In each branch the whole sheet is drawn shifted so that only the wanted region falls
        // inside the clip at (dx, dy); by default, sheet pixel (x, y) lands at (dx, dy).
        dg = DirectUtils.getDirectGraphics(g);

        switch (transform) {
        case Sprite.TRANS_MIRROR_ROT180:
            // A vertical flip moves the region's top row from y to sheetHeight-h-y, so that value
            // is subtracted.
            dg.drawImage(s_images, dx - x, dy - (s_images.getHeight() - h - y), Graphics.LEFT | Graphics.TOP,
                    DirectGraphics.FLIP_VERTICAL);

            break;
        case Sprite.TRANS_MIRROR:
            // A horizontal flip moves the region's left column from x to sheetWidth-w-x.
            dg.drawImage(s_images, dx - (s_images.getWidth() - w - x), dy - y, Graphics.LEFT | Graphics.TOP,
                    DirectGraphics.FLIP_HORIZONTAL);

            break;
        case Sprite.TRANS_ROT180:
            dg.drawImage(s_images, dx - (s_images.getWidth() - w - x), dy - (s_images.getHeight() - h - y),
                    Graphics.LEFT | Graphics.TOP,
                    DirectGraphics.ROTATE_180);

            break;
        case Sprite.TRANS_ROT90:
            // Sprite quarter turns are matched with the opposite-numbered DirectGraphics rotation,
            // and the x and y roles swap.
            dg.drawImage(s_images, dx - (s_images.getHeight() - h - y), dy - x, Graphics.LEFT | Graphics.TOP,
                    DirectGraphics.ROTATE_270);

            break;
        case Sprite.TRANS_ROT270:
            dg.drawImage(s_images, dx - y, dy - (s_images.getWidth() - w - x), Graphics.LEFT | Graphics.TOP,
                    DirectGraphics.ROTATE_90);

            break;
        default:
            dg.drawImage(s_images, dx - x, dy - y, Graphics.LEFT | Graphics.TOP,
                    0);

            break;
        }
        dg = null;

        // Leaves a fixed 352x416 clip for later drawing.
        g.setClip(0, 0, 352, 416);
    }

    /**
     * Uses the Graphics anchor bits: RIGHT (8) or HCENTER (1) shift x, and BOTTOM (32) or VCENTER
     * (2) shift y. Example: BOTTOM|HCENTER with x=100, y=50, w=20, h=30 gives 90, 20.
     */
    public static int[] anchorTranslate(int anchor, int x, int y, int w, int h) {
        int[] result = {0,0};
        if ((anchor & 0x8) != 0) {
            x -= w;
        } else if ((anchor & 0x1) != 0) {
            x -= w / 2;
        }
        if ((anchor & 0x20) != 0) {
            y -= h;
        } else if ((anchor & 0x2) != 0) {
            y -= h / 2;
        }
        result[0] = x;
        result[1] = y;
        return result;
    }

    /**
     * Flipping both axes gives the same picture as a half turn, so that case returns TRANS_ROT180.
     */
    public static final int getFlipCode(boolean left, boolean down) {
        if (!left && !down) {
            return 0;
        }
        if (left && !down) {
            return Sprite.TRANS_MIRROR;
        }
        if (!left && down) {
            return Sprite.TRANS_MIRROR_ROT180;
        }
        return Sprite.TRANS_ROT180;
    }
    
    public static final byte[] readDataByte(DataInputStream dataIn, int size) throws Exception {
        byte[] array = new byte[size];
        // readFully throws if the stream ends before size bytes are read.
        dataIn.readFully(array, 0, size);
        return array;
    }

    /**
     * 工具 读出short型的数据
     */
    public static final void readDataShort(DataInputStream dataIn, short[] array, int offset, int size) throws Exception {
        // Writes size values starting at offset; the caller must size the array to fit.
        for (int n = 0; n < size; n++) {
            array[n + offset] = dataIn.readShort();
        }
    }

}
