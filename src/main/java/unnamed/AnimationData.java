/*
 * Parses a binary animation resource into tables of source rectangles, multi-part cells and
 * per-frame cell lists, then draws one cell of the current frame as a set of image regions. A
 * typical flow is loadResource, which calls load and so reset, then per tick applyState or
 * setFrame to choose the frame and cell, then draw or drawAt. Drawing reads the shared origin,
 * mirror and frame fields, and each part's region is clipped and rendered through
 * Graphics.drawRegion.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationData {

    public Image sheetImage;
    public Image overlayImage;
    public short[] srcRects;
    public short[][] cellRegions;
    public byte[][] frameBounds;
    public byte[][] frameBoundsAlt;
    public short[][] frameCellIds;
    public short[][] frameCellPos;
    public int currentFrame;
    public int cellIndex;
    public boolean mirrorX;
    public boolean mirrorY;
    public int originX;
    public int originY ;
    public short reserved1;
    public short reserved2;
    public short[] frameCellCounts;
    public short[] tailData;
    public static final int TRANS_NONE = 0;
    public static final int TRANS_MIRROR_HORI = 2;
    public static final int TRANS_MIRROR_VERT = 1;
    public static final int TRANS_MIRROR_BOTH = 3;

    public AnimationData() {
        this.reserved1 = 0;
        this.reserved2 = 0;
    }
    /**
     * Skips a header of two shorts, an int and a UTF string, then reads the tables in a fixed
     * order, so any change to the file layout must keep this sequence.
     */
    public final void load(DataInputStream in) throws Exception {

		in.readShort();
		in.readShort();
		in.readInt();
		in.readUTF();

		short n = in.readShort();
		// Each source rectangle is four big-endian shorts, so n rectangles take n*4 slots.
		this.srcRects = new short[n * 4];
		readShorts(in, this.srcRects, 0, this.srcRects.length);

		short m = in.readShort();
		this.cellRegions = new short[m][];
		for (int i = 0; i < m; i++) {
			int k = in.readUnsignedShort();
			// A cell holds k parts of four shorts: rect index, transform bits, x offset and y
			// offset.
			this.cellRegions[i] = new short[k * 4];
			readShorts(in, this.cellRegions[i], 0, this.cellRegions[i].length);
		}

		this.frameBounds = new byte[m][4];
		this.frameBoundsAlt = new byte[m][4];

		for (int i = 0; i < m; i++) {
			this.frameBounds[i] = readBytes(in, 4);

			//columns 2,3 become sizes relative to columns 0,1
			this.frameBounds[i][2] -= this.frameBounds[i][0];
			// Byte arithmetic wraps within the byte range; for example 10,5,30,25 becomes
			// 10,5,20,20.
			this.frameBounds[i][3] -= this.frameBounds[i][1];
		}

		for (int i = 0; i < m; i++) {
			this.frameBoundsAlt[i] = readBytes(in, 4);

			//columns 2,3 become sizes relative to columns 0,1
			this.frameBoundsAlt[i][2] -= this.frameBoundsAlt[i][0];
			this.frameBoundsAlt[i][3] -= this.frameBoundsAlt[i][1];
		}

		int fn = in.readUnsignedShort();
		this.frameCellCounts = new short[fn];
		this.frameCellIds = new short[fn][];
		this.frameCellPos = new short[fn][];
		this.tailData = new short[fn * 4];
		for (int i = 0; i < fn; i++) {
			int cn = in.readUnsignedShort();
			this.frameCellCounts[i] = (short) cn;
			this.frameCellIds[i] = new short[cn];
			this.frameCellPos[i] = new short[cn];
			for (int j = 0; j < cn; j++) {
				this.frameCellIds[i][j] = in.readShort();
				this.frameCellPos[i][j] = in.readShort();
			}
		}

		// One byte per frame is read and discarded, keeping the stream aligned for the trailing
		// shorts.
		readBytes(in, fn);
		readShorts(in, this.tailData, 0, this.tailData.length);

		reset();
    }

    /**
     * If currentFrame is already 0, setFrame returns early, so cellIndex keeps its old value.
     */
    public final void reset() {

		setFrame(0);
		this.mirrorX = false;
    }
    public static final AnimationData loadResource(String path, Image sheetImage) {
		// For example "hero" becomes "/res/hero.dat".
		path = new StringBuffer().append("/res/").append(path).append(".dat").toString();

		AnimationData animData = null;

		try {

			animData = new AnimationData();

			DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(path));

			animData.load(in);
			in.close();

			animData.sheetImage = sheetImage;

			int w = animData.sheetImage.getWidth();
			int h = animData.sheetImage.getHeight();
		} catch (Exception ex) {
                    ex.printStackTrace();
		}

		return animData;
    }

    public final void setFrame(int frame) {
		// Selecting the same frame again keeps the current cell index instead of restarting it.
		if (this.currentFrame == frame) {
			return;
		}

		this.currentFrame = frame;
		this.cellIndex = 0;
    }

    public final void applyState(AnimPlayer player) {

		this.originX = player.posX;
		this.originY = player.posY;
		this.currentFrame = player.sequence;
		this.mirrorX = player.mirrored;

		this.cellIndex = player.frame;
    }

    // Draw At
    public final void drawAt(Graphics g, int x, int y) {
		int originX = this.originX;
		int originY = this.originY;

		this.originX -= x;
		this.originY -= y;

		draw(g);

		this.originX = originX;
		this.originY = originY;

    }
    public final void draw(Graphics g) {

		if (this.cellIndex < 0) {
			return;
		}

		if (this.cellIndex > this.frameCellIds[this.currentFrame].length) {
			return;
		}

		int x = this.originX;
		int y = this.originY;

		boolean mirrorX = this.mirrorX;
		boolean mirrorY = this.mirrorY;

		short cell = this.frameCellIds[this.currentFrame][this.cellIndex];
		short[] inf = this.cellRegions[cell];

		for (int i = 0; i < inf.length; i += 4) {
			//Vi tri ban dau
			int offset = (inf[i] & 0xFFFF) << 2;

			//Quay
			int transform = inf[i + 1] & 0xFFFF;

			//Kich thuoc
			int w = this.srcRects[offset];
			// The first two rect entries reach drawRegion as source coordinates and the last two
			// as width and height.
			int h = this.srcRects[offset + 1];
			int rw = this.srcRects[offset + 2];
			int rh = this.srcRects[offset + 3];

			//Quay theo truc ngang
			boolean flipx = mirrorX ^ ((transform & 0x1) != 0);
			//Quay theo truc thang dung
			boolean flipy = mirrorY ^ ((transform & 0x2) != 0);

			//Vi tri ve
			int dx = x;
			int dy = y;

			if (mirrorX) {
				// Mirroring negates the part offset around the origin.
				dx -= inf[i + 2];
			} else {
				dx += inf[i + 2];
			}

			if (mirrorY) {
				dy -= inf[i + 3];
			} else {
				dy += inf[i + 3];
			}

			if (flipx) {
				// A flipped part is shifted back by its width so it covers the mirrored span;
				// origin 100, offset 10, width 16 with mirrorX gives dx = 74, covering 74 to 90
				// instead of 110 to 126.
				dx -= rw;
			}
			if (flipy) {
				dy -= rh;
			}
			int trans = AnimationData.flipIndex(flipx, flipy);

			AnimationData.drawRegion(g, this.sheetImage, this.overlayImage, w, h, rw, rh, trans, dx, dy, Graphics.TOP | Graphics.LEFT);
        }
    }
    public static final void drawRegion(Graphics g, Image sheet, Image over, int x, int y, int w, int h, int trans, int dx, int dy, int anc) {

		int[] posbuff = anchorOffset(anc, dx, dy, w, h);
		int rx = posbuff[0];
		int ry = posbuff[1];

		// transforms 4 and above rotate the region, swapping width and height
		if (trans < 4) {
			// Setting and then intersecting with the same rectangle leaves the clip equal to that
			// region.
			g.setClip(rx, ry, w, h);
			g.clipRect(rx, ry, w, h);
		} else {
			g.setClip(rx, ry, h, w);
			g.clipRect(rx, ry, h, w);
		}

		g.drawRegion(sheet, x, y, w, h, trans, rx, ry, Graphics.TOP | Graphics.LEFT);

		// Restores a fixed 176 by 204 clip so later drawing is not limited to this region.
		g.setClip(0, 0, 176, 204);
    }
    public static final int[] anchorOffset(int anc, int x, int y, int w, int h) {

		int[] buff = new int[]{0, 0};

		// RIGHT wins over HCENTER; with x=100 and w=20, RIGHT gives 80 and HCENTER gives 90.
		if ((anc & Graphics.RIGHT) != 0) {
			x -= w;
		} else if ((anc & Graphics.HCENTER) != 0) {
			x -= w / 2;
		}

		if ((anc & Graphics.BOTTOM) != 0) {
			y -= h;
		} else if ((anc & Graphics.VCENTER) != 0) {
			y -= h / 2;
		}

		buff[0] = x;
		buff[1] = y;

		return buff;
    }

    public static final int flipIndex(boolean mirrorX, boolean mirrorY) {

		// The returned values line up with the Sprite transform constants, with an X flip as plain
		// mirror and both flips as a 180 degree rotation.
		if (!mirrorX && !mirrorY) {
			return TRANS_NONE;
		}

		if (mirrorX && !mirrorY) {
			return TRANS_MIRROR_HORI;
		}

		if (!mirrorX && mirrorY) {
			return TRANS_MIRROR_VERT;
		}

		return TRANS_MIRROR_BOTH;
    }
    public static final byte[] readBytes(DataInputStream in, int length) throws Exception {

		byte[] b = new byte[length];

		// Reads exactly length bytes, blocking until all have arrived.
		in.readFully(b, 0, length);

		return b;
    }
    public static final void readShorts(DataInputStream in, short[] dest, int offset, int len) throws Exception {

		for (int i = 0; i < len; ++i) {
			dest[i + offset] = in.readShort();
		}
    }
}
