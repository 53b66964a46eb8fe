/*
 * Provides drawing helpers that all render through the shared GameCanvas.currentGraphics, so that
 * field must be set before any call. Positions lie within a 176 by 204 area, and the menu bar text
 * is laid out against its edges. drawImageRegion resolves its anchor itself, clips to the target
 * box and afterwards resets the clip to the full area.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Effects
{
  public static int currentAlign = -1;

  public static final void resetClip() {
    // Resets the clip to the full area, discarding any clip a caller had set.
    GameCanvas.currentGraphics.setClip(0, 0, 176, 204);
  }

  public static final void setAlignment(int align) {
    currentAlign = align;
  }

  public static final void drawMenuBar(String title, String rightText, String leftText, int spare, int align){
    Graphics graphics = GameCanvas.currentGraphics;
    BitmapFont font = GameCanvas.blueFont;
    // Stores align in currentAlign before drawing; the strings themselves are drawn at computed
    // positions with anchor 20, Graphics TOP|LEFT.
    setAlignment(align);
    String titleLabel;
    // The title is centred on x 88, half of 176, so a title 40 pixels wide starts at x 68.
    if ((titleLabel = title) != null)
      font.drawString(GameCanvas.currentGraphics, titleLabel, 88 - font.stringWidth(titleLabel.toCharArray()) / 2, 3, 20);
    // The soft-key labels sit two pixels above the bottom edge; the left one starts two pixels in
    // and the right one ends at x 174.
    String leftLabel;
    if ((leftLabel = leftText) != null)
      font.drawString(graphics, leftLabel, 2, 204 - font.lineHeight - 2, 20);
    String rightLabel;
    if ((rightLabel = rightText) != null)
      font.drawString(graphics, rightLabel, 174 - font.stringWidth(rightLabel.toCharArray()), 204 - font.lineHeight - 2, 20);
  }

  public static final void fillRectColor(int x, int y, int w, int h, int color) {
    Graphics g = GameCanvas.currentGraphics;
    g.setColor(color);
    g.fillRect(x, y, w, h);
  }

  public static final void drawLineColor(int x1, int y1, int x2, int y2, int color) {
    Graphics g = GameCanvas.currentGraphics;
    g.setColor(color);
    g.drawLine(x1, y1, x2, y2);
  }

  // Shifts the position by the horizontal (RIGHT/HCENTER) and vertical (BOTTOM/VCENTER) anchor flags.
  public static final int[] computeAnchor(int align, int x, int y, int w, int h){
    int[] pos = { 0, 0 };
    // RIGHT takes precedence over HCENTER and BOTTOM over VCENTER. With align 3 (HCENTER|VCENTER),
    // x 100, y 50, w 20 and h 10, the result is {90, 45}.
    if ((align & 0x8) != 0)
    {
      x -= w;
    }
    else if ((align & 0x1) != 0)
    {
      x -= w / 2;
    }
    if ((align & 0x20) != 0)
    {
      y -= h;
    }
    else if ((align & 0x2) != 0)
    {
      y -= h / 2;
    }
    pos[0] = x;
    pos[1] = y;
    return pos;
  }

  public static final void drawImageRegion(Graphics graphics,Image image, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor){
    int[] pos;
    int dstX = (pos = computeAnchor(anchor, x, y, w, h))[0];
    int dstY = pos[1];
    // Transforms 4 to 7 rotate by 90 or 270 degrees, so the box on screen is h wide and w high.
    if (transform < 4)
    {
      graphics.setClip(dstX, dstY, w, h);

      graphics.clipRect(dstX, dstY, w, h);
    }
    else
    {
      graphics.setClip(dstX, dstY, h, w);

      graphics.clipRect(dstX, dstY, h, w);
    }

    // Uses anchor 20 (TOP|LEFT) because computeAnchor has already applied the caller's anchor.
    graphics.drawRegion(image, srcX, srcY, w, h, transform, dstX, dstY, 20);

    // The clip is reset to the full area, not restored to what it was before the call.
    graphics.setClip(0, 0, 176, 204);
  }
}
