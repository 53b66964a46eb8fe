/*
 * Stand-in for the Nokia UI API type of the same name, which no registry serves. Only the members
 * the game calls: image flips and rotations through MIDP 2.0 drawRegion transforms, and a
 * translucent polygon fill drawn with drawRGB.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int FLIP_VERTICAL = 0x4000;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;

    private Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * Nokia rotations turn counter-clockwise and Sprite ones clockwise, so ROTATE_90 is
     * TRANS_ROT270 and ROTATE_270 is TRANS_ROT90. A vertical flip is a mirror turned 180 degrees.
     * A horizontal flip with a rotation flips first, then rotates.
     */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform;
        switch (manipulation) {
            case FLIP_HORIZONTAL:
                transform = Sprite.TRANS_MIRROR;
                break;
            case FLIP_VERTICAL:
                transform = Sprite.TRANS_MIRROR_ROT180;
                break;
            case ROTATE_90:
                transform = Sprite.TRANS_ROT270;
                break;
            case ROTATE_180:
                transform = Sprite.TRANS_ROT180;
                break;
            case ROTATE_270:
                transform = Sprite.TRANS_ROT90;
                break;
            case FLIP_HORIZONTAL | ROTATE_90:
                transform = Sprite.TRANS_MIRROR_ROT270;
                break;
            case FLIP_HORIZONTAL | ROTATE_270:
                transform = Sprite.TRANS_MIRROR_ROT90;
                break;
            default:
                transform = Sprite.TRANS_NONE;
                break;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }

    /**
     * Fills the polygon in the ARGB colour, alpha included, one scan line at a time: each line
     * through a pixel centre is filled between pairs of edge crossings.
     */
    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        int top = Integer.MAX_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
            top = Math.min(top, yPoints[yOffset + i]);
            bottom = Math.max(bottom, yPoints[yOffset + i]);
        }
        int[] cross = new int[nPoints];
        int[] row = new int[0];
        for (int y = top; y < bottom; y++) {
            int n = 0;
            for (int i = 0; i < nPoints; i++) {
                int j = (i + 1) % nPoints;
                int x1 = xPoints[xOffset + i], y1 = yPoints[yOffset + i];
                int x2 = xPoints[xOffset + j], y2 = yPoints[yOffset + j];
                if ((y1 <= y) != (y2 <= y)) {
                    cross[n++] = x1 + (2 * y + 1 - 2 * y1) * (x2 - x1) / (2 * (y2 - y1));
                }
            }
            for (int i = 1; i < n; i++) {
                for (int k = i; k > 0 && cross[k - 1] > cross[k]; k--) {
                    int t = cross[k];
                    cross[k] = cross[k - 1];
                    cross[k - 1] = t;
                }
            }
            for (int i = 0; i + 1 < n; i += 2) {
                int w = cross[i + 1] - cross[i];
                if (w <= 0) {
                    continue;
                }
                if (row.length < w) {
                    row = new int[w];
                    for (int k = 0; k < w; k++) {
                        row[k] = argbColor;
                    }
                }
                g.drawRGB(row, 0, w, cross[i], y, w, 1, true);
            }
        }
    }
}
