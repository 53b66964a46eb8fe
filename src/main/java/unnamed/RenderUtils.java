package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RenderUtils {
	// Total number of snowflakes simulated
	public static int snowflakeCount = 50;

	// Position and size data for each snowflake
	public static int[] snowX = new int[snowflakeCount];
	public static int[] snowY = new int[snowflakeCount];
	public static int[] snowSize = new int[snowflakeCount];
	public static Random random = new Random();// used for randomness in snow motion
	public static int snowInitialized = 0;// flag to ensure snow is initialized only once
	public static DirectGraphics directGraphics = null;// optimized rendering for images with transform
	
	public static int currentState = -1;// holds current page/state

	// === Restore default clip to full screen (240x320) ===
	public static final void resetClip() {
		GraphicsBridge.graphics.setClip(0, 0, 240, 320);
	}

	// === Register the current UI "state" ===
	public static final void setState(int state) {
		currentState = state;
	}

	// === Draw a centred title at the top and two labels at the bottom corners ===
	public static final void drawStatusBar(String title, String left, String right, int pageFlags, int state) {
		GameFont font = GraphicsBridge.font;
		int textY = 320 - font.lineHeight - 2;

		RenderUtils.setState(state);

		if (title != null) {
			font.drawUpperString(GraphicsBridge.graphics, title, 120 - font.measureWidth(title.toCharArray()) / 2, 10, 20);
		}

		if (left != null) {
			font.drawUpperString(GraphicsBridge.graphics, left, 2, textY, 20);
		}

		if (right != null) {
			font.drawUpperString(GraphicsBridge.graphics, right, (240 - 2) - font.measureWidth(right.toCharArray()), textY, 20);
		}
	}

	// === Fill a solid rectangle with a specific color ===
	public static final void fillRect(int x, int y, int width, int height, int color) {
		Graphics g = GraphicsBridge.graphics;
		g.setColor(color);
		g.fillRect(x, y, width, height);
	}

	// === Draw a simple line with given color ===
	public static final void drawLine(int x1, int y1, int x2, int y2, int color) {
		Graphics g = GraphicsBridge.graphics;
		g.setColor(color);
		g.drawLine(x1, y1, x2, y2);
	}

	// === Draw multiple white sparkles at random positions ===
	public static final void drawSparkles(int count) {
		Graphics g = GraphicsBridge.graphics;
		for (int i = 0; i < count; i++) {
			int sx = GameUtil.randomInRange(0, 240);
			int sy = GameUtil.randomInRange(0, 320);

			// Main sparkle segment (bright white)
			g.setColor(0xFFFFFF);
			g.drawLine(sx, sy, sx - 2, sy + 4);

			// Secondary shadow line (grayish)
			g.setColor(0xD5D6D7);
			g.drawLine(sx - 2, sy + 4, sx - 4, sy + 8);
		}
	}

	// === Convert anchor-based positioning to top-left offsets ===
	public static final int[] alignOffsets(int anchorFlags, int x, int y, int width, int height) {
		int[] result = new int[]{0, 0};

		if ((anchorFlags & 8) != 0) {
			x -= width;
		} else if ((anchorFlags & 1) != 0) {
			x -= width / 2;
		}

		if ((anchorFlags & 32) != 0) {
			y -= height;
		} else if ((anchorFlags & 2) != 0) {
			y -= height / 2;
		}

		result[0] = x;
		result[1] = y;
		return result;
	}

	// === Draw a transformed image using direct graphics (rotation + offset) ===
	public static final void drawTransformedImage(Graphics g, Image img, int sx, int sy, int width, int height, int transform, int x, int y, int anchor) {
		int[] pos = alignOffsets(anchor, x, y, width, height);
		int offsetX = pos[0];
		int offsetY = pos[1];

		// Set clip manually for transformation bounds
		if (transform < 4) {
			g.setClip(offsetX, offsetY, width, height);
			g.clipRect(offsetX, offsetY, width, height);
		} else {
			g.setClip(offsetX, offsetY, height, width);
			g.clipRect(offsetX, offsetY, height, width);
		}

		directGraphics = DirectUtils.getDirectGraphics(g);

		switch (transform) {
			case 1: // Mirror Y
				directGraphics.drawImage(img, offsetX - sx, offsetY - (img.getHeight() - height - sy), 20, 16384);
				break;
			case 2: // Mirror X
				directGraphics.drawImage(img, offsetX - (img.getWidth() - width - sx), offsetY - sy, 20, 8192);
				break;
			case 3: // 180°
				directGraphics.drawImage(img, offsetX - (img.getWidth() - width - sx), offsetY - (img.getHeight() - height - sy), 20, 180);
				break;
			case 5: // 270°
				directGraphics.drawImage(img, offsetX - (img.getHeight() - height - sy), offsetY - sx, 20, 270);
				break;
			case 6: // 90°
				directGraphics.drawImage(img, offsetX - sy, offsetY - (img.getWidth() - width - sx), 20, 90);
				break;
			default: // No transform
				directGraphics.drawImage(img, offsetX - sx, offsetY - sy, 20, 0);
				break;
		}

		directGraphics = null;
		g.setClip(0, 0, 240, 320); // Reset clip
	}

	// === Returns a non-negative random integer below `limit` ===
	public static final int nextRandom(int limit) {
		int result = random.nextInt() % limit;
		while (result < 0) {
			result = random.nextInt() % limit;
		}
		return result;
	}

	// === Fill an ellipse/circle centered at (cx, cy) with given radius ===
	public static final void fillCircle(Graphics g, int cx, int cy, int radius) {
		g.fillArc(cx - radius, cy - radius, radius * 2, radius * 2, 0, 360);
	}

	// === Render animated snowflakes on screen (lightweight particle effect) ===
	public static final void drawSnow(Graphics g, int startX, int startY, int maxWidth, int maxHeight) {
		if (snowInitialized == 0) {
			for (int i = 0; i < snowflakeCount; i++) {
				snowX[i] = nextRandom(240);
				snowY[i] = nextRandom(320);
				snowSize[i] = nextRandom(3) + 1;
			}
			snowInitialized++;
		}

		for (int i = 0; i < snowflakeCount; i++) {
			g.setColor(255, 255, 255);
			fillCircle(g, snowX[i], snowY[i], snowSize[i]);

			// Move down and slightly sideways
			snowX[i] += (nextRandom(8) % 2 == 0) ? 5 : 3;
			snowY[i] += nextRandom(8) + 4;

			// Wrap around if out of screen bounds
			if (snowX[i] > maxWidth) {
				snowX[i] = 0;
				snowY[i] = nextRandom(maxHeight);
				snowSize[i] = nextRandom(3) + 1;
			}

			if (snowY[i] > maxHeight) {
				snowX[i] = nextRandom(maxWidth);
				snowY[i] = 0;
				snowSize[i] = nextRandom(2) + 1;
			}
		}
	}
}
