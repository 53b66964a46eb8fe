/*
 * Drawing helpers that paint onto the shared GameCanvas.gg graphics, with the screen size fixed at
 * 352 by 416. They draw yes/no soft-key labels and a centred title with an LQFont, and fill
 * rectangles and lines. drawRegion copies part of an image with a Sprite-style transform by
 * passing it to Nokia DirectGraphics, placed by anchor translation and clipping. Rain and snow
 * effects draw random particles each call; snow keeps its particle positions in static arrays that
 * are filled once and then moved on every call.
 */
package Default;

import com.raldania.text.LQFont;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Draw {

    /**
     * Last state passed to Check_draw_YesNo_state, so a state change can be detected.
     */
    public static int StateLast = -1;
    public static String[] strMain_YesNo_state = null;
    public static DirectGraphics dg = null;

    /**
     * Resets the clip to the whole 352 by 416 screen, the same size drawRegion restores.
     */
    public static void setClip_fullScreen() {
        GameCanvas.gg.setClip(0, 0, 352, 416);
    }


    /**
     * Drops the cached strMain_YesNo_state whenever the state differs from the previous call, so
     * cached text from one screen is not reused on another.
     */
    public static void Check_draw_YesNo_state(int State) {
        if (StateLast != State)
            strMain_YesNo_state = null;
        StateLast = State;
    }

    public static void draw_YesNo_state(
            String title, String strYes, String strNo, int index, int state) {
        Graphics g = GameCanvas.gg;
        LQFont font = GameCanvas.font_blue;

        Check_draw_YesNo_state(state);

        if (title != null) {
            int y_ = 0;
            y_ = 10;
            // Centred at x 176, half the 352 screen width; anchor 20 is Graphics.TOP |
            // Graphics.LEFT.
            font.drawString(GameCanvas.gg, title, 176 - font.getLineWidth(title.toCharArray()) / 2, y_, 20);
        }

        String[] strs = null;
        strs = null;
        String labelYes = strYes;
        String labelNo = strNo;
        int i = 0;


        // 绘制确定和返回文本
        if (labelYes != null) {
            // The yes label sits at the bottom-left, with a 2-pixel margin from the left and
            // bottom edges.
            font.drawString(g, labelYes, 2, 416 - font.getFontHeight() - 2,
                    20);
        }
        if (labelNo != null) {
            // The no label is right-aligned so its last pixel ends at x 350, leaving a 2-pixel
            // margin.
            font.drawString(g, labelNo, 350 - font.getLineWidth(labelNo.toCharArray()),
                    416 - font.getFontHeight() - 2, 20);


        }

    }

    public static final void fillRectColor(int x, int y, int width, int height, int color) {
        Graphics g = GameCanvas.gg;
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    public static void drawLine(int x1, int y1, int x2, int y2, int color) {
        Graphics g = GameCanvas.gg;
        g.setColor(color);
        g.drawLine(x1, y1, x2, y2);
    }

    /**
     * Draws x random streaks over the full screen, different on each call. Each streak is two
     * segments slanting 4 pixels left and 8 down: white on top, light grey below.
     */
    public static void draw_rain(int x) {
        Graphics g = GameCanvas.gg;

        int x_2;
        int y_2;
        int point_max = x;
        for (int index = 0; index < point_max; index++) {
            x_2 = Common.getRandomNum(0, 352);
            y_2 = Common.getRandomNum(0, 416);
            g.setColor(0xFFFFFF);
            g.drawLine(x_2, y_2, x_2 - 2, y_2 + 4);
            g.setColor(0xD5D6D7);
            g.drawLine(x_2 - 2, y_2 + 4, x_2 - 4, y_2 + 8);
        }


    }


    /**
     * 坐标(x,y)是锚点指定的图片内的点对应的绝对坐标，需平移得到左上角对应的绝对坐标
     */
    static public int[] anchorTranslate(int anchor, int x, int y, int width, int height) {
        // RIGHT takes priority over HCENTER and BOTTOM over VCENTER if both are set, e.g. HCENTER
        // | VCENTER at (100, 50) with size 20 by 10 gives the top-left corner (90, 45).
        int[] xy = {0, 0};
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= height / 2;
        }
        xy[0] = x;
        xy[1] = y;
        return xy;
    }


    /**
     * @param g      画笔
     * @param src    源图片
     * @param x_src  源图片子区指定点的横坐标
     * @param y_src  源图片子区指定点的纵坐标
     * @param width  源图片子区的宽度
     * @param height 源图片子区的高度
     * @param trans  Sprite变换方式
     * @param x      目标区指定点的X横坐标
     * @param y      目标区指定点的Y纵坐标
     * @param anchor 锚点
     */
    static public void drawRegion(Graphics g, Image src, int x_src, int y_src, int width, int height, int trans, int x, int y, int anchor) {
        // Clips to the destination box and draws the whole image shifted so the chosen region
        // lands inside it. For flipped cases the region's offset is measured from the opposite
        // edge, e.g. TRANS_MIRROR with image width 100, x_src 10 and width 20 shifts by 100 - 20 -
        // 10 = 70.
        int[] xy = anchorTranslate(anchor, x, y, width, height);
        x = xy[0]; //左上角的绝对ｘ坐标
        y = xy[1]; //左上角的绝对ｙ坐标

        // Sprite transforms 0 to 3 keep the region's orientation; 4 to 7 turn it by 90 or 270
        // degrees, so the box's width and height swap.
        if (trans < 4) {
            g.setClip(x, y, width, height);
            g.clipRect(x, y, width, height);
        } else {
            //width,height对调属旋转90度,270度的情形,
            g.setClip(x, y, height, width);
            g.clipRect(x, y, height, width);
        }


        // Sprite turns clockwise while DirectGraphics ROTATE constants turn counter-clockwise,
        // which is why TRANS_ROT90 maps to ROTATE_270 and TRANS_ROT270 to ROTATE_90 below.
        dg = DirectUtils.getDirectGraphics(g);
        switch (trans) {
            case Sprite.TRANS_MIRROR_ROT180: {
                dg.drawImage(src, x - x_src, y - (src.getHeight() - height - y_src), Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
            }
            break;
            case Sprite.TRANS_MIRROR: {
                dg.drawImage(src, x - (src.getWidth() - width - x_src), y - y_src, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
            }
            break;
            case Sprite.TRANS_ROT180: {
                dg.drawImage(src, x - (src.getWidth() - width - x_src), y - (src.getHeight() - height - y_src), Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_180);
            }
            break;
            case Sprite.TRANS_ROT90: {
                dg.drawImage(src, x - (src.getHeight() - height - y_src), y - x_src, Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_270);
            }
            break;
            case Sprite.TRANS_ROT270: {
                dg.drawImage(src, x - y_src, y - (src.getWidth() - width - x_src), Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_90);
            }
            break;
            case Sprite.TRANS_MIRROR_ROT90: {
                dg.drawImage(src, x - (src.getHeight() - height - y_src), y - (src.getWidth() - width - x_src), Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270);
            }
            break;
            case Sprite.TRANS_MIRROR_ROT270: {
                dg.drawImage(src, x - y_src, y - x_src, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90);
            }
            break;
            // TRANS_NONE and any other value draw with no transform.
            default: {
                dg.drawImage(src, x - x_src, y - y_src, Graphics.TOP | Graphics.LEFT, 0);
            }
        }

        dg = null;
        // The clip is always reset to the full screen, so any clip the caller had set is lost.
        g.setClip(0, 0, 352, 416);
    }


    /**
     * The arrays are sized from snowCount when the class is set up; changing snowCount later does
     * not resize them.
     */
    public static int snowCount = 50;
    public static int[] snowX = new int[snowCount];
    public static int[] snowY = new int[snowCount];
    public static int[] snowSize = new int[snowCount];

    public static Random snowRandom = new Random();

    /**
     * 产生一个随机数
     *
     * @param maxValue 产生数的上限（不含）
     * @return 产生的随机数
     */
    public static int random(int maxValue) {
        // Retries until the remainder is non-negative, giving 0 to maxValue - 1; a maxValue of 0
        // throws ArithmeticException on the division.
        int x = snowRandom.nextInt() % maxValue;
        while (x < 0) {
            x = snowRandom.nextInt() % maxValue;
        }
        return x;
    }

    /**
     * Fills the circle's bounding square of side 2r with a full 360-degree arc.
     */
    public static void fillCircel(Graphics g, int x0, int y0, int r) {
        g.fillArc(x0 - r, y0 - r, r * 2, r * 2, 0, 360);
    }

    /**
     * Becomes non-zero after the first snowPaint call, so particles are seeded only once.
     */
    public static int snowInitDone = 0;

    /**
     * @param width  显示雪的区域宽度
     * @param height 显示雪的区域高度
     */
    static public void snowPaint(
            Graphics g,
            int x,
            int y,
            int width,
            int height) {
        if (snowInitDone == 0) {
            for (int index = 0; index < snowCount; index++) {
                // The first seeding spreads flakes over 240 by 320, whatever width and height are
                // passed in.
                snowX[index] = random(240);
                snowY[index] = random(320);
                snowSize[index] = random(3) + 1;
            }
            snowInitDone++;
        }
        for (int index = 0; index < snowCount; index++) {
            g.setColor(255, 255, 255);
            fillCircel(g, snowX[index], snowY[index], snowSize[index]);
            // Each call draws a flake and then moves it right by 5 when the random draw is even,
            // else by 3, and down by 4 to 11 pixels.
            snowX[index] += random(8) % 2 == 0 ? 5 : 3;
            snowY[index] += random(8) + 4;

            // A flake past the right edge restarts at x 0 at a random height with size 1 to 3.
            if (snowX[index] > width) {
                snowX[index] = 0;
                snowY[index] = random(height);
                snowSize[index] = random(3) + 1;
            }
            // A flake past the bottom restarts at the top at a random x with size 1 to 2, smaller
            // than on other respawns.
            if (snowY[index] > height) {
                snowX[index] = random(width);
                snowY[index] = 0;
                snowSize[index] = random(2) + 1;
            }
        }

    }

}
