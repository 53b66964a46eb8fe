/*
 * Renders text in one of two modes: from a bitmap glyph atlas read out of a binary stream, or
 * through MIDP Graphics text calls when built with a system Font. A non-null font field switches
 * the measuring and drawing methods to the second mode. In bitmap mode a character is found by
 * binary search in charTable and mapped to one or more glyph rectangles in glyphMetrics. Those
 * rectangles are cut from the current page image through a clip rectangle. Multi-line output takes
 * two steps: getLineData or wrapText turns text into line records, then drawFastString and
 * drawLine draw a window of those records. The clip area, palette index and brace-driven highlight
 * flag are instance state shared by all drawing calls, while lineTicks is static scroll state
 * shared across instances.
 */
package com.raldania.text;

import Default.GameCanvas;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LQFont 
{
    /**
     * Horizontal scroll position for drawTrack. Each call lowers it by 2, and it is reset when
     * start_track is set or when it passes one and a half line widths to the left.
     */
    private int trackOffset = 0;

    /**
     * When true, the next drawTrack call restarts the scroll at offset 0 and then clears the flag.
     */
    public boolean start_track = false;

    /**
     * Read from the stream in bitmap mode, or taken from Font.getHeight in Font mode. Bitmap
     * drawing treats the anchor y plus this value as the glyph reference line for top-anchored
     * text.
     */
    private int fontHeight;

    /**
     * Read as a signed byte, so it may be negative and pull characters together. It is added after
     * every drawn character, and it stays 0 in Font mode because that constructor never sets it.
     */
    private int charSpacing;

    /**
     * Extra vertical gap between lines, so the line pitch everywhere is getFontHeight() +
     * getLineSpacing(). It stays 0 in Font mode.
     */
    private int lineSpacing;

    /**
     * Advance used for ' ', which drawChar returns without ever looking the space up in charTable.
     */
    private int spaceSize;

    private int metricCount;

    private int charCount;

    /**
     * Indexes pageImages in bitmap mode or paletteColors in Font mode. setCurrentPalette only
     * accepts values below the length of whichever array applies.
     */
    private int paletteIndex;

    /**
     * Holds paletteIndex during the drawsetIdx overload of drawString so that it can be put back
     * after drawing.
     */
    private int savedPaletteIndex;

    /**
     * One row per glyph rectangle. [0] and [1] give its position in the page image, [2] its width
     * and advance, [3] its height, and [4] and [5] signed x and y offsets that are subtracted from
     * the pen position before drawing.
     */
    private short[][] glyphMetrics;

    /**
     * Must be sorted ascending, because findCharIndex does a binary search over it. charGlyphs
     * runs parallel to it.
     */
    private char[] charTable;

    /**
     * For each charTable entry, the glyphMetrics rows that are drawn on top of each other at the
     * same pen position.
     */
    private short[][] charGlyphs;

    /**
     * Entry 0 is decoded from the stream's image bytes, and entry i is decoded again after
     * drawsets[i - 1] has been passed to LQFunctions.changePNGPalette.
     */
    private Image[] pageImages;

    /**
     * When set, drawGlyph trims or skips glyphs outside clipX, clipY, clipWidth and clipHeight,
     * and drawLine drops lines that cross the top or bottom of that rectangle. Font-mode drawing
     * hands the same rectangle to Graphics.setClip.
     */
    public boolean clipEnabled;

    public int clipX;

    public int clipY;

    public int clipWidth;

    public int clipHeight;

    /**
     * Toggled by '{' and '}' inside drawn text; while true, characters are drawn by
     * GameCanvas.font_yellow. Because it is an instance field, an unclosed '{' carries over into
     * later calls and later lines.
     */
    public boolean highlighted = false;

    public static int MAX_LINE_SLOT = 12;

    /**
     * Per-slot scroll offsets for drawLineString, static and so shared by every instance. Valid
     * slots run from 0 to MAX_LINE_SLOT - 1.
     */
    public static int[] lineTicks = new int[MAX_LINE_SLOT];

    /**
     * Non-null only after the Font constructor, and its presence switches measuring and drawing to
     * MIDP Font calls.
     */
    public Font font;

    /**
     * Text colours chosen by paletteIndex when drawing with font.
     */
    public int paletteColors[];
	
    /**
     * Parses the stream in this order: one skipped byte, then the metric count and six values per
     * metric (four unsigned, two signed). Next come the height, spacing, space size and character
     * count. Each character is a 2-byte char, a glyph count and that many unsigned glyph indices.
     * All remaining bytes form the atlas image. Any exception is caught and printed, so a short
     * stream leaves only the fields read before the failure set. The stream is closed at the end.
     */
    public LQFont(DataInputStream in, int[][] drawsets) 
	{
		try 
		{
			in.readByte();
			this.metricCount = in.readUnsignedByte();
			this.glyphMetrics = new short[this.metricCount][6];

			for (int i = 0; i < this.metricCount; i++) 
			{
				this.glyphMetrics[i][0] = (short) in.readUnsignedByte();
				this.glyphMetrics[i][1] = (short) in.readUnsignedByte();
				this.glyphMetrics[i][2] = (short) in.readUnsignedByte();
				this.glyphMetrics[i][3] = (short) in.readUnsignedByte();
				this.glyphMetrics[i][4] = (short) in.readByte();
				this.glyphMetrics[i][5] = (short) in.readByte();
			}

			this.fontHeight = in.readUnsignedByte();
			this.charSpacing = in.readByte();
			this.lineSpacing = in.readUnsignedByte();
			this.spaceSize = in.readUnsignedByte();
			this.charCount = in.readUnsignedByte();
			this.charTable = new char[this.charCount];
			this.charGlyphs = new short[this.charCount][];

			for (int i = 0; i < this.charCount; i++) {
				this.charTable[i] = in.readChar();
				int s = in.readUnsignedByte();
				this.charGlyphs[i] = new short[s];

				for (int j = 0; j < s; j++)
					this.charGlyphs[i][j] = (short) in.readUnsignedByte();
			}

			// Reads to end of stream in 128-byte chunks so the image bytes can be passed to
			// Image.createImage as one array.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[128];

			for (int bytes_read = in.read(buffer); bytes_read != -1; bytes_read = in.read(buffer)) 
			{
				out.write(buffer, 0, bytes_read);
			}

			byte[] imageData = out.toByteArray();

			// One page per drawset plus the base page; a null drawsets gives a single page.
			this.pageImages = new Image[drawsets == null ? 1 : drawsets.length + 1];
			this.pageImages[0] = Image.createImage(imageData, 0, imageData.length);

			if (drawsets != null) 
			{
				for (int i = 1; i <= drawsets.length; i++) 
				{
					// The same imageData array is passed on each pass, so page i is decoded from
					// whatever the array holds after that call.
					LQFunctions.changePNGPalette(imageData, drawsets[i - 1]);
					this.pageImages[i] = Image.createImage(imageData, 0,imageData.length);
				}
			}
			this.paletteIndex = 0;
			out.close();
			in.close();

		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
    /**
     * Callers such as drawTrack and drawLineString set the area before drawing and switch it off
     * with setArea(false, 0, 0, 0, 0) afterwards.
     */
    public void setArea(boolean clipEnabled, int clipX, int clipY, int clipWidth, int clipHeight) 
	{
        this.clipEnabled = clipEnabled;
        this.clipX = clipX;
        this.clipY = clipY;
        this.clipWidth = clipWidth;
        this.clipHeight = clipHeight;
    }

    /**
     * An index at or above the array length is ignored and the current palette stays in use.
     */
    public void setCurrentPalette(int newPaletteIndex) 
	{
        if (this.font == null) 
		{
            if (newPaletteIndex < this.pageImages.length)
                this.paletteIndex = newPaletteIndex;
        } 
		else if (newPaletteIndex < this.paletteColors.length)
            this.paletteIndex = newPaletteIndex;
    }

    /**
     * In Font mode this returns wrapText's String[]. In bitmap mode it scans once with a small
     * state machine and returns a short[][] of {first index, last index, pixel width} records. The
     * spacing after a line's last character and any trailing spaces are left out of its width.
     */
    public Object[] getLineData(char[] text, int lineWidth) 
	{
        if (this.font != null)
            return wrapText(text, lineWidth, this.font);
		
        Vector pendingLines = new Vector();
        int lineStart = 0;
        int lineEnd = 0;
        int lineEndWidth = 0;
        boolean newLine = true;
        int wordStart = 0;
        int currentLineWidth = 0;
        // scan states: 48 initial, 67 inside a word, 83 after a space, 78 line break
        int currentState = 48;

        for (int i = 0; i < text.length; i++) 
		{
            char c = text[i];
            switch (c) 
			{
	            case '\n':
	            case '^':
                {
                    // A '\n' or '^' ends the line at the previous character and is never itself
                    // part of a record.
                    lineEnd = i - 1;
                    lineEndWidth = currentLineWidth - getCharSpacing();
                    currentState = 78;
                    break;
                }

                case ' ': 
				{
                    // Only the first space after a word records a break point, so a run of spaces
                    // does not move lineEnd.
                    if (currentState == 67) 
					{
                        lineEnd = i - 1;
                        lineEndWidth = currentLineWidth - getCharSpacing();
                    }

                    currentLineWidth += getSpaceSize() + getCharSpacing();
                    currentState = 83;
                    break;
                }

                default:
                {
                    if (newLine) 
					{
                        lineStart = i;
                        newLine = false;
                    }

                    // wordStart marks the first letter after a space or a forced break, which is
                    // where the next line begins if the current one is cut before that word.
                    if (currentState == 83) 
                        wordStart = i;
					else if (currentState == 78) 
                        wordStart = i;

                    currentLineWidth += getCharWidth(c) + getCharSpacing();
                    currentState = 67;
		        }
            }

            if (i == text.length - 1) 
			{
                lineEnd = i;
                lineEndWidth = currentLineWidth - getCharSpacing();
                currentState = 78;
            } 
			else if (currentLineWidth >= lineWidth) 
			{
                switch (text[i + 1]) {
                    case '\n':
                    case ' ':
                    case '^': 
					{
                        lineEnd = i;
                        lineEndWidth = currentLineWidth;
                        break;
                    }

                    default: 
					{
                        // Example with char widths 5, charSpacing 1, spaceSize 3 and lineWidth 20:
                        // "AB CD" reaches 22 at 'C' while lineEnd is still 1 from the space, so
                        // the first record is {0, 1, 11}.
                        if (lineEnd <= lineStart) 
						{
                            lineEnd = i;
                            lineEndWidth = currentLineWidth - getCharSpacing();
                        }
                    }
                }

                currentState = 78;
            }

            if (currentState == 78) 
			{
                short[] lineData = new short[3];

                // If no visible character arrived since the last line, the record stays {0, 0, 0},
                // which drawLine treats as empty.
                if (!newLine) 
				{
                    lineData[0] = (short) lineStart;
                    lineData[1] = (short) lineEnd;
                    lineData[2] = (short) lineEndWidth;
                }

                pendingLines.addElement(lineData);

                // When the cut fell before the pending word, that word starts the next line and
                // the width is cut back to its width alone. Continuing the example, 22 - ((3 - 1)
                // * 3 - 2) = 18, then 18 - (11 + 1) = 6, the advance of 'C'; 'D' then closes {3,
                // 4, 11}.
                if (wordStart <= lineEnd) 
				{
                    newLine = true;
                } 
				else 
				{
                    lineStart = wordStart;
                    currentLineWidth -= (wordStart - lineEnd) * getSpaceSize() - 2;
                }

                currentLineWidth -= lineEndWidth + getCharSpacing();
            }
        }

        // The array is created as short[][] so that the drawFastString overloads can cast it back.
        short[][] pendingLines2 = new short[pendingLines.size()][];
        Object s = pendingLines.elements();

        for (int j = 0; j < pendingLines2.length; j++)
            pendingLines2[j] = (short[]) (short[]) ((Enumeration) s).nextElement();

        return pendingLines2;
    }

    /**
     * Draws one frame of a marquee inside a clip area that starts 10 px right of x and is centred
     * on y. Characters start half a line width to the right of x + trackOffset. Each call moves
     * the text 2 px left. Once trackOffset drops below minus one and a half line widths (e.g. -150
     * for 100-px text), it jumps to x. The call ends with the clip area off and start_track
     * cleared.
     */
    public void drawTrack(Graphics g, String content, int x, int y, int clip_width) 
	{
		if (this.start_track) this.trackOffset = 0;

		this.setArea(true, x+10, y-2 - this.getFontHeight()/2, clip_width-5, (this.getFontHeight() + 4));
		
		char str[] = content.toCharArray();
		int offsetString = 0;
		for (int i = 0; i < str.length; i++) 
		{
			offsetString += (drawChar(g, str[i], x + this.trackOffset + offsetString + this.getLineWidth(str) / 2, y + this.getFontHeight() / 2) + getCharSpacing());
		}
		this.trackOffset -= 2;
		
		if (this.trackOffset < -this.getLineWidth(str) * 3 / 2) this.trackOffset = x;
		
		this.setArea(false, 0, 0, 0, 0);
		this.start_track = false;
	}
		
    /**
     * Runs the same scan as the char[] version but without a Font-mode branch. On overflow or a
     * forced break it always ends the record at the current index, so words may split and a '\n'
     * or '^' is included in its record. Each record's width is the running width minus one
     * charSpacing.
     */
    public short[][] getLineData(String s, int lineWidth, int ignored) 
	{
        char str[] = s.toCharArray();
        Vector vector = new Vector();
        int lineStart = 0;
        int lineEnd = 0;
        int lineEndWidth = 0;
        boolean newLine = true;
        int wordStart = 0;
        int currentLineWidth = 0;
        int currentState = 48;

        for (int i = 0; i < str.length; i++) 
		{
            char c;
            switch (c = str[i]) 
			{
				case '\n':
				case '^': 
				{
					lineEnd = i - 1;
					lineEndWidth = currentLineWidth - getCharSpacing();
					currentState = 78;
					break;
				}

				case ' ':
				{
					if (currentState == 67) 
					{
						lineEnd = i - 1;
						lineEndWidth = currentLineWidth - getCharSpacing();
					}
					currentLineWidth += getSpaceSize() + getCharSpacing();
					currentState = 83;
					break;
				}

				default: 
				{
					if (newLine) 
					{
						lineStart = i;
						newLine = false;
					}

					if (currentState == 83)
						 {
						wordStart = i;
					} 
					else if (currentState == 78) 
					{
						wordStart = i;
					}

					currentLineWidth += getCharWidth(c) + getCharSpacing();
					currentState = 67;
					break;
				}
            }

            if (i == str.length - 1) 
			{
                lineEnd = i;
                lineEndWidth = currentLineWidth - getCharSpacing();
                currentState = 78;
            }
            // Unlike the other overload, reaching the end of the text and overflowing are not
            // exclusive here, so both lead to the same emit step.
            if (currentLineWidth >= lineWidth || currentState == 78) 
			{
                int width = currentLineWidth - getCharSpacing();
                int end = i;
                short lineData[] = new short[3];

                if (!newLine) 
				{
                    lineData[0] = (short) lineStart;
                    lineData[1] = (short) end;
                    lineData[2] = (short) width;
                }
                vector.addElement(lineData);

                if (wordStart <= end) 
				{
                    newLine = true;
                } 
				else 
				{
                    lineStart = wordStart;
                    currentLineWidth -= (wordStart - end) * getSpaceSize() - 2;
                }
                currentLineWidth -= width + getCharSpacing();
            }
        }

        short lines[][] = new short[vector.size()][];
        Object elements = vector.elements();

        for (int j = 0; j < lines.length; j++) 
		{
            lines[j] = (short[]) (short[]) ((Enumeration) (elements)).nextElement();
        }

        return lines;
    }

    /**
     * Delegates to the char[] version, so the element type again depends on the mode.
     */
    public Object[] getLineData(String s, int i) 
	{
        return getLineData(s.toCharArray(), i);
    }

    /**
     * In bitmap mode this measures only the first glyph of a character, while drawChar advances by
     * the widest glyph of the group. A character missing from charTable measures 0, except ' ',
     * which measures spaceSize.
     */
    private final int getCharWidth(char c) 
	{
        if (this.font != null) 
		{
            return this.font.charWidth(c);
        }

        short glyph[] = getGlyphMetrics(c, 0);
        
		if (glyph == null) 
		{
            if (c == ' ') 
			{
                return getSpaceSize();
            }
            return 0;
        }

        return glyph[2];
    }
	
    /**
     * Returns null when c is absent, which getCharWidth maps to 0 or spaceSize.
     */
    private final short[] getGlyphMetrics(char c, int i) 
	{
        int index;
        if ((index = findCharIndex(c, 0, this.charTable.length - 1)) == -1) 
		{
            return null;
        }

        return this.glyphMetrics[this.charGlyphs[index][i]];
    }

    /**
     * Binary search over charTable[first..last]. Example with table {'A','B','C','D'} and c 'C':
     * middle 1 holds 'B', 'C' is greater, so the search moves to 2..3, whose middle 2 matches. It
     * returns -1 when c is absent or the table is empty (last = -1).
     */
    private final int findCharIndex(char c, int first, int last) 
	{
        if (last < first) 
		{
            return -1;
        }

        int middle = (first + last) / 2;
		
        if (this.charTable[middle] == c) 
		{
            return middle;
        }
		
        if (c < this.charTable[middle]) 
		{
            return findCharIndex(c, first, middle - 1);
        } 
		else 
		{
            return findCharIndex(c, middle + 1, last);
        }
    }
	
    /**
     * Returns the pen advance. ' ' returns spaceSize without drawing in both modes. Font mode
     * saves and restores the Graphics colour and font and draws with anchor 0, which MIDP treats
     * as TOP | LEFT. In bitmap mode an unknown character draws nothing and returns 0; otherwise
     * every glyph of its group is layered at the same position.
     */
    public int drawChar(Graphics g, char c, int xPos, int yPos) 
	{
		if (c == ' ') 
		{
			return getSpaceSize();
		}
		
		if (this.font != null) 
		{
			int color = g.getColor();
			Font font = g.getFont();
			g.setColor(this.paletteColors[this.paletteIndex]);
			g.setFont(this.font);
			g.drawChar(c, xPos, yPos, 0);
			g.setColor(color);
			g.setFont(font);
			return this.font.charWidth(c);
		}
		
		int index;
		
		if ((index = findCharIndex(c, 0, this.charTable.length - 1)) == -1) 
		{
			return 0;
		}
		
		short[] glyphGroup = this.charGlyphs[index];
		int largestWidth = drawGlyph(g, this.glyphMetrics[glyphGroup[0]], xPos, yPos);
		
		for (int i = 1; i < glyphGroup.length; i++)
		{
			largestWidth = Math.max(largestWidth, drawGlyph(g, this.glyphMetrics[glyphGroup[i]], xPos, yPos));
		}
		
		return largestWidth;
    }

    /**
     * Adds charSpacing between characters but not after the last one, so three 5-px characters
     * with spacing 1 give 17. '{' and '}' are measured like any other character, even though
     * drawString skips them. An empty array gives 0.
     */
    public int getLineWidth(char str[]) 
	{
        int i = 0;

        if (str.length < 1) 
		{
            return 0;
        }
        i += getCharWidth(str[0]);

        for (int j = 1; j < str.length; j++) 
		{
            i += getCharWidth(str[j]) + getCharSpacing();
        }

        return i;
    }
	
    /**
     * Moves the pen by the glyph's offsets to find its top-left corner, clips Graphics to the
     * glyph rectangle, and draws the whole page image shifted so the glyph's atlas position lands
     * there. It returns the glyph width whether or not anything was drawn, and it leaves that clip
     * set on g.
     */
    private final int drawGlyph(Graphics g, short glyph[], int xPos, int yPos) 
	{
        xPos -= glyph[4];

        int clipTop;
        int yDraw = clipTop = yPos - glyph[5];
        int width = glyph[2];
        int height = glyph[3];
        int clipLeft = xPos;

        // A glyph wholly outside the clip returns its width without drawing, so the pen still
        // advances. Overlap on any side is trimmed.
        if (this.clipEnabled) 
		{
            if (xPos + glyph[2] < this.clipX) 
			{
                return glyph[2];
            }

            if (xPos > this.clipX + this.clipWidth) 
			{
                return glyph[2];
            }

            if (yDraw + glyph[3] < this.clipY) 
			{
                return glyph[2];
            }

            if (yDraw > this.clipY + this.clipHeight) 
			{
                return glyph[2];
            }

            // Example: with clipX 10 and clipWidth 50, a glyph at x 5 of width 8 keeps 3 px
            // starting at 10, and a glyph at x 58 of width 8 keeps 2 px.
            if (clipLeft < this.clipX) 
			{
                width -= this.clipX - clipLeft;
                clipLeft = this.clipX;
            } 
			else if (this.clipX + this.clipWidth < clipLeft + width) 
			{
                width = this.clipX + this.clipWidth - clipLeft;
            }

            // The vertical trim works the same way, moving clipTop down or shortening height so
            // the drawn strip stays inside clipY..clipY + clipHeight.
            if (yDraw < this.clipY) 
			{
                clipTop = this.clipY;
                height -= this.clipY - yDraw;
            } 
			else if (this.clipY + this.clipHeight < yDraw + height) 
			{
                clipTop = yDraw;
                height -= yDraw + height - (this.clipY + this.clipHeight);
            }
        }
        g.setClip(clipLeft, clipTop, width, height);
        // Anchor 20 is TOP | LEFT.
        g.drawImage(this.pageImages[this.paletteIndex], xPos - glyph[0], yDraw - glyph[1], 20);

        return glyph[2];
    }
	
    /**
     * When the text is wider than clip_width, it copies characters while the remaining budget
     * after the next character stays above three '.' widths, then appends a single '.'. Example:
     * budget 30, 5-px characters and a 2-px '.' give four characters then '.'. Only character
     * widths are subtracted, not charSpacing.
     */
    public int drawString(Graphics g, char c[], int xPos, int yPos, int anchor, int clip_width) 
	{
        if (getLineWidth(c) > clip_width) 
		{
			StringBuffer b = new StringBuffer(c.length);
			
			for (int i = 0; i < c.length; i++) 
			{
				if (clip_width - getCharWidth(c[i]) <= 3 * getCharWidth('.')) 
				{
					b.append('.');
					break;
				}
				
				clip_width -= getCharWidth(c[i]);
				b.append(c[i]);
			}
			return drawString(g, b.toString().toCharArray(), xPos, yPos, anchor);
		}
		else return this.drawString(g, c, xPos, yPos, anchor);
	}   
    
    public int drawString(Graphics g, String s, int xPos, int yPos, int anchor) 
	{
        // Only this String overload uppercases; the char[] overloads draw the characters as given.
        return drawString(g, s.toUpperCase().toCharArray(), xPos, yPos, anchor);
    }

    /**
     * Returns the drawn width. In Font mode a VCENTER anchor becomes TOP with y moved up half the
     * height. All characters, braces included, go straight to Graphics.drawChars, and the clip is
     * then reset to a fixed rectangle.
     */
    public int drawString(Graphics g, char c[], int xPos, int yPos, int anchor) 
	{
        int totalWidth = 0;

        if (this.font != null) 
		{
            if ((anchor & 2) != 0) 
			{
                anchor = anchor & -3;
                yPos -= this.fontHeight >> 1;
                anchor |= 16;
            }

            if (this.clipEnabled)
                g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);

            int color = g.getColor();
            Font font = g.getFont();
            g.setColor(this.paletteColors[this.paletteIndex]);
            g.setFont(this.font);
            g.drawChars(c, 0, c.length, xPos, yPos, anchor);
            g.setColor(color);
            g.setFont(font);
            g.setClip(0, 0, 352, 416);

            return this.font.charsWidth(c, 0, c.length);
        }
		
        // Bitmap y is a reference line: TOP adds fontHeight, BOTTOM subtracts lineSpacing and
        // VCENTER adds half the height.
        if ((anchor & 16) != 0)
            yPos += getFontHeight();
        else if ((anchor & 32) != 0)
            yPos -= getLineSpacing();
		else if ((anchor & 2) != 0)
            yPos += getFontHeight() / 2;
		
        // RIGHT and HCENTER measure first and return getLineWidth. Left-anchored text leaves
        // totalWidth at 0 and sums it while drawing, so the result includes a trailing spacing: 18
        // for three 5-px characters with spacing 1, against 17 when measured first.
        if ((anchor & 8) != 0) 
		{
            totalWidth = getLineWidth(c);
            xPos -= totalWidth;
        } 
		else if ((anchor & 1) != 0) 
		{
            totalWidth = getLineWidth(c);
			xPos -= totalWidth / 2;
        }
		
		if (totalWidth == 0)
		{
			for (int i = 0; i < c.length; i++)
			{
				if (c[i] == '{')
				{
					this.highlighted = true;
				}
				else if (c[i] == '}')
				{
					this.highlighted = false;
				}
				else
				{
					// Highlighted characters are drawn by GameCanvas.font_yellow but still advance
					// by this font's charSpacing; the braces themselves are never drawn.
					totalWidth += (this.highlighted ? GameCanvas.font_yellow : this).drawChar(g, c[i], xPos + totalWidth, yPos) + getCharSpacing();
				}
			}
		}
		else
		{
			for (int i = 0; i < c.length; i++)
			{
				if (c[i] == '{')
				{
					this.highlighted = true;
				}
				else if (c[i] == '}')
				{
					this.highlighted = false;
				}
				else
				{
					xPos += (this.highlighted ? GameCanvas.font_yellow : this).drawChar(g, c[i], xPos, yPos) + getCharSpacing();	
				}
			}
		}
		// Replaces any clip left behind by drawGlyph.
		g.setClip(0, 0, 352, 416);
		return totalWidth;
    }
	
	
	
    public int drawString(Graphics g, int drawsetIdx, char c[], int xPos, int yPos, int anchor) 
	{
        // Applies drawsetIdx only for this call; the old index is put back even when
        // setCurrentPalette ignored an out-of-range value.
        this.savedPaletteIndex = this.paletteIndex;
        this.setCurrentPalette(drawsetIdx);
        int textSize = drawString(g, c, xPos, yPos, anchor);
        this.paletteIndex = this.savedPaletteIndex;
        return textSize;
    }

    /**
     * Reserves scrollStyle + 4 px on the right for a scroll bar and wraps the text to the
     * remaining width. lineScrollNum is clamped so the last page stays full, and the window is
     * drawn through drawFastString, with lineStart passed in its align position. The clamped value
     * is returned so the caller can keep it.
     */
    public int drawString(Graphics g, char c[], int xPos, int yPos, int lineWidth, int clip_height, int lineStart, int lineScrollNum, int scrollStyle, int scrollColor) 
	{
        int scrollWidth = lineWidth - scrollStyle - 4;
        
        Object wrappedText[] = getLineData(c, scrollWidth);
        int maxLines = Math.min(clip_height / (getFontHeight() + getLineSpacing()), wrappedText.length);
        lineScrollNum = Math.min(lineScrollNum, wrappedText.length - maxLines);
        drawFastString(g, c, xPos, yPos, scrollWidth, clip_height, lineStart, lineScrollNum, maxLines);
        
		if (wrappedText.length > maxLines) 
		{
            // Example: clip_height 100, 20 lines, 5 visible and scroll 10 give a 25-px bar at yPos
            // + 50. The bar appears only when there are more lines than fit.
            int barHeight = maxLines * clip_height / wrappedText.length;
            int barY = yPos + lineScrollNum * clip_height / wrappedText.length;
            g.setClip(xPos + scrollWidth, yPos, scrollStyle + 4, clip_height);
            g.setColor(scrollColor);
            g.setStrokeStyle(Graphics.SOLID);
            g.fillRect(xPos + scrollWidth + 5, barY, scrollStyle - 4, barHeight);
            g.drawRect(xPos + scrollWidth + 3, yPos, scrollStyle - 1, clip_height - 1);
        }
		return lineScrollNum;
    }
	
    /**
     * Shifts each character vertically by LQFunctions.seno(angle) * altura / 10000. The angle
     * starts at degrees % 360 and grows by 360 / tamanho per character, e.g. 30 for tamanho 12, so
     * tamanho must be non-zero or integer division throws ArithmeticException. Changing degrees
     * between calls moves the wave. Width is returned as in drawString, except that Font mode adds
     * no charSpacing.
     */
    public int drawStringWave(Graphics g, char c[], int xPos, int yPos, int degrees, int tamanho, int altura, int anchor) {

        int degreesPerCharacter = degrees % 360;
        int degreesPerCharacterStep = 360 / tamanho;
        int totalWidth = 0;

        if (this.font == null)
        {
            // Bitmap mode uses the same vertical reference line as drawString; Font mode adjusts y
            // further down.
            if ((anchor & 16) != 0)
                yPos += getFontHeight();
            else if ((anchor & 32) != 0)
                yPos -= getLineSpacing();
            else if ((anchor & 2) != 0)
                yPos += getFontHeight() / 2;
        }
		
        if ((anchor & 8) != 0) {
            totalWidth = getLineWidth(c);
            xPos -= totalWidth;
        } 
		else if ((anchor & 1) != 0) {
            totalWidth = getLineWidth(c);
            xPos -= totalWidth / 2;
        }
		
        if (this.font != null) 
		{
            if ((anchor & 2) != 0) 
			{
                anchor = anchor & -3;
                yPos -= this.fontHeight >> 1;
                anchor |= 16;
            }

            if (this.clipEnabled)
                g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);

            int color = g.getColor();
            Font font = g.getFont();
            g.setColor(this.paletteColors[this.paletteIndex]);
            g.setFont(this.font);
            // xPos already holds the left edge, so each char is drawn left-anchored.
            if ((anchor & 9) != 0)
                anchor = (anchor & -10) | 4;
            if (totalWidth == 0)
            {
                for (int i = 0; i < c.length; i++) 
			    {
                    int vOff = LQFunctions.seno(degreesPerCharacter) * altura / 10000;
                    g.drawChar(c[i], xPos + totalWidth, yPos + vOff, anchor);
                    totalWidth += this.font.charWidth(c[i]);
                    degreesPerCharacter += degreesPerCharacterStep;
                }
            }
            else
            {
                for (int i = 0; i < c.length; i++) 
			    {
                    int vOff = LQFunctions.seno(degreesPerCharacter) * altura / 10000;
                    g.drawChar(c[i], xPos, yPos + vOff, anchor);
                    xPos += this.font.charWidth(c[i]);
                    degreesPerCharacter += degreesPerCharacterStep;
                }
            }
            g.setColor(color);
            g.setFont(font);
            return totalWidth;
        }
		
        if (totalWidth == 0)
        {
            for (int i = 0; i < c.length; i++) 
		    {
                int vOff = LQFunctions.seno(degreesPerCharacter) * altura / 10000;
                totalWidth += drawChar(g, c[i], xPos + totalWidth, yPos + vOff) + getCharSpacing();
                degreesPerCharacter += degreesPerCharacterStep;
            }
        }
        else
        {
            for (int i = 0; i < c.length; i++) 
		    {
                int vOff = LQFunctions.seno(degreesPerCharacter) * altura / 10000;
                xPos += drawChar(g, c[i], xPos, yPos + vOff) + getCharSpacing();
                degreesPerCharacter += degreesPerCharacterStep;
            }
        }


        return totalWidth;
    }
	
    public Object[] drawString(Graphics g, String s, int xPos, int yPos, int clip_width, int align, int maxLines) 
	{
        s = s.toUpperCase();
        Object wrappedText[] = getLineData(s, clip_width);
        // Uppercases, wraps and draws, then returns the line records so callers can measure or
        // redraw without wrapping again.
        drawFastString(g, s.toCharArray(), xPos, yPos, clip_width, align, maxLines, wrappedText);
        return wrappedText;
    }

    public Object[] drawString(Graphics g, char c[], int xPos, int yPos, int lineWidth, int align, int maxLines) 
	{
        // Same as the String overload but without uppercasing.
        Object wrappedText[] = getLineData(c, lineWidth);
        drawFastString(g, c, xPos, yPos, lineWidth, align, maxLines, wrappedText);
        
		return wrappedText;
    }

    /**
     * Draws from the first of the precomputed lines, which must be String[] in Font mode or
     * short[][] in bitmap mode to match the casts. Visible lines are clip_height / pitch, at least
     * 1 and at most lines.length. Example: fontHeight 10, lineSpacing 2 and clip_height 50 give 4
     * lines and a block 48 px high; a single line counts only fontHeight.
     */
    public Object[] drawFastString(Graphics g, char c[], int xPos, int yPos, int clip_width, int clip_height, int align, Object lines[]) 
	{
        int renderedLines;
	
        if ((renderedLines = clip_height / (getFontHeight() + getLineSpacing())) < 1) 
		{
            renderedLines = 1;
        }
        
        if (lines.length < renderedLines) 
		{
            renderedLines = lines.length;
        }
		
        int segmentHeight = renderedLines != 1 ? renderedLines * (getLineSpacing() + getFontHeight()) : renderedLines * getFontHeight();

        if (this.font != null) {
            String lines2[] = (String[]) (String[]) lines;

            if ((align & 8) != 0) {
                xPos += clip_width;
            } 
			else if ((align & 1) != 0) {
                xPos += clip_width / 2;
            }

            // BOTTOM lifts y by the block height and VCENTER centres the block inside clip_height;
            // both then become TOP. Font-mode lines step by fontHeight alone.
            if ((align & 32) != 0) {
                yPos -= segmentHeight;
                align &= -33;
            } 
			else if ((align & 2) != 0) {
                yPos += (clip_height - segmentHeight) >> 1;
                align &= -3;
            }

            align |= 16;

            if (this.clipEnabled) {
                g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
            }

            int color = g.getColor();
            Font font = g.getFont();
            g.setColor(this.paletteColors[this.paletteIndex]);
            g.setFont(this.font);

            for (int i = 0; i < renderedLines; i++) {
                g.drawString(lines2[i], xPos, yPos, align);
                yPos += this.fontHeight;
            }

            g.setColor(color);
            g.setFont(font);

            return lines2;
        }

        short lines2[][] = (short[][]) (short[][]) lines;

        // Moves y to the first line's reference line, one fontHeight below the top for TOP and
        // VCENTER. x goes to the right edge or the centre, and drawLine then subtracts each line's
        // own width.
        if ((align & 32) != 0) {
            yPos -= segmentHeight;
        } 
		else if ((align & 2) != 0) {
            yPos += getFontHeight() + ((clip_height - segmentHeight) >> 1);
        } 
		else {
            yPos += getFontHeight();
        }
		
        if ((align & 8) != 0) {
            xPos += clip_width;
        } 
		else if ((align & 1) != 0) {
            xPos += clip_width / 2;
        }

        for (int i = 0; i < renderedLines; i++) {
            drawLine(g, c, xPos, yPos, align, lines2[i]);
            yPos += getLineSpacing() + getFontHeight();
        }

        return lines2;
    }

    /**
     * The result depends only on clip_height, e.g. 50 / (10 + 2) = 4.
     */
    public int getMaxNumLines(Object lines[], int clip_height) {
        return clip_height / (getFontHeight() + this.lineSpacing);
    }

    /**
     * Draws a scrolling window that starts at line startIndex, holds at most renderedLines, and
     * holds no more than fit in clip_height. The text is wrapped again on every call. In bitmap
     * mode y is adjusted as in the 8-argument overload, and the Object[] overload does the drawing
     * with clip_width in its clip_height position.
     */
    public Object[] drawFastString(Graphics g, char c[], int xPos, int yPos, int clip_width, int clip_height, int align, int startIndex, int renderedLines) {
        int maxVisibleLines = clip_height / (getFontHeight() + getLineSpacing());

        if (renderedLines < maxVisibleLines) {
            maxVisibleLines = renderedLines;
        }

        int segmentHeight = maxVisibleLines != 1 ? maxVisibleLines * (getLineSpacing() + getFontHeight()) : maxVisibleLines * getFontHeight();

        if (this.font != null) {

            String lines[] = wrapText(c, clip_width, this.font);

            if ((align & 8) != 0) {
                xPos += clip_width;
            } 
			else if ((align & 1) != 0) {
                xPos += clip_width / 2;
            }


            if ((align & 32) != 0) {
                yPos -= segmentHeight;
                align &= -33;
            } 
			else if ((align & 2) != 0) {
                yPos += (clip_height - segmentHeight) >> 1;
                align &= -3;
            }

            align |= 16;

            if (this.clipEnabled) {
                g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
            }

            int color = g.getColor();
            Font font = g.getFont();
            g.setColor(this.paletteColors[this.paletteIndex]);
            g.setFont(this.font);

            // Stops at the end of the wrapped text even when the window reaches past it.
            for (int i = startIndex; i < startIndex + maxVisibleLines && i < lines.length; i++) {
                g.drawString(lines[i], xPos, yPos, align);
                yPos += this.fontHeight;
            }

            g.setColor(color);
            g.setFont(font);

            return lines;
        }

        short lines[][] = (short[][]) (short[][]) getLineData(c, clip_width);

        if ((align & 32) != 0) {
            yPos -= segmentHeight;
        } 
		else if ((align & 2) != 0) {
            yPos += getFontHeight() + ((clip_height - segmentHeight) >> 1);
        } 
		else {
            yPos += getFontHeight();
        }

        drawFastString(g, c, lines, xPos, yPos, clip_width, align, startIndex, renderedLines);

        return lines;
    }

    /**
     * Draws lines from startIndex up to startIndex + renderedLines, clamped to lines.length,
     * starting at the y it is given. clip_height serves as the horizontal extent for RIGHT and
     * HCENTER. In Font mode the horizontal anchor goes to Graphics.drawString unchanged.
     */
    public void drawFastString(Graphics g, char c[], Object lines[], int xPos, int yPos, int clip_height, int align, int startIndex, int renderedLines) {
		int maxLines = startIndex + renderedLines;
		
        if (maxLines > lines.length) 
		{
            maxLines = lines.length;
        }
		
        if (this.font != null) 
		{
            if ((align & 2) != 0) {
                align = align & -3;
                yPos -= this.fontHeight >> 1;
                align |= 16;
            }

            if (this.clipEnabled)
                g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);

            int color = g.getColor();
            Font font = g.getFont();
            g.setColor(this.paletteColors[this.paletteIndex]);
            g.setFont(this.font);
            String lines2[] = (String[]) (String[]) lines;
			
            for (int i = startIndex; i < maxLines; i++) {
                g.drawString(lines2[i], xPos, yPos, align);
                yPos += getLineSpacing() + getFontHeight();
            }

            g.setColor(color);
            g.setFont(font);

            return;
        }

        if ((align & 8) != 0) 
		{
            xPos += clip_height;
        } 
		else if ((align & 1) != 0) 
		{
            xPos += clip_height / 2;
        }

        short lines2[][] = (short[][]) (short[][]) lines;

        for (int i = startIndex; i < maxLines; i++) 
		{
            drawLine(g, c, xPos, yPos, align, lines2[i]);
            yPos += getLineSpacing() + getFontHeight();
        }
    }

    /**
     * Draws characters lineData[0] through lineData[1] inclusive and skips zero-width records such
     * as the empty ones from getLineData. Alignment uses the record's stored width.
     */
    private final void drawLine(Graphics g, char c[], int xPos, int yPos, int align, short lineData[]) 
	{
        if (lineData[2] == 0) 
		{
            return;
        }
		
        if ((align & 8) != 0) 
		{
            xPos -= lineData[2];
        } 
		else if ((align & 1) != 0) 
		{
            xPos -= lineData[2] / 2;
        }

        if (this.clipEnabled) 
		{
            // skip the whole line if any of its glyphs leaves the clip area vertically
            for (int i = lineData[0]; i < lineData[1] + 1; i++) 
			{
                // Spaces and characters absent from charTable are not checked here; horizontal
                // clipping is left to drawGlyph.
                if (c[i] == ' ') 
				{
                    continue;
                }
				
                int index;
                if ((index = findCharIndex(c[i], 0, this.charTable.length - 1)) == -1) 
				{
                    continue;
                }
				
                short glyphGroup[] = this.charGlyphs[index];
				
				for (int j = 0; j < glyphGroup.length; j++) 
				{
					short glyph[] = this.glyphMetrics[glyphGroup[j]];
					
					if (yPos - glyph[5] < this.clipY) 
					{
						return;
					}
					if (yPos - glyph[5] + glyph[3] > this.clipY + this.clipHeight) 
					{
						return;
					}
				}
            }
        }
		// Braces toggle highlighting as in drawString; because highlighted is a field, a '{' on
		// one line keeps later lines highlighted until a '}'.
		for (int i = lineData[0]; i < lineData[1] + 1; i++)
		{
			if (c[i] == '{')
			{
				this.highlighted = true;
			}
			else if (c[i] == '}')
			{
				this.highlighted = false;
			}
			else
			{
				xPos += (this.highlighted ? GameCanvas.font_yellow : this).drawChar(g, c[i], xPos, yPos) + this.getCharSpacing();
			}
		}
    }
	
    public static void clearLineTick() 
	{
        // Swaps in a fresh zeroed array, which restarts every slot for all instances at once.
        lineTicks = null;
        lineTicks = new int[MAX_LINE_SLOT];
    }
	
    /**
     * Returns true and scrolls when the text is wider than maxWidth; otherwise it draws the text
     * once and returns false. A slot outside 0..MAX_LINE_SLOT - 1 draws nothing and returns false.
     */
    public boolean drawLineString(int idx, Graphics g, String s, int maxWidth, int x, int y, int align) {

        if (idx < 0 || idx >= MAX_LINE_SLOT) {
            return false;
        }

        char c[] = s.toCharArray();
        int width = 0;
        width = getLineWidth(c);

        if (width > maxWidth) {
            // A centred window is turned into a left-anchored one starting at its left edge, so
            // the scroll offset counts from there.
            if ((align & 1) != 0) {
                x -= maxWidth / 2;
                align = (align & -2) | 4;
            }
            // The clip area covers maxWidth horizontally and 100 px above and below y.
            this.setArea(true, x, y - 100, maxWidth, 200);

            // Moves 1 px left per call and restarts at fontHeight once the whole text has passed.
            // Example: width 80 and fontHeight 10 run the tick 0, -1, ..., -80, then -81 becomes
            // 10.
            lineTicks[idx]--;
            if (lineTicks[idx] < -width) {
                lineTicks[idx] = this.fontHeight;
            }


            this.drawString(g, c, x + lineTicks[idx], y, align);
            // A second copy trails the first by width + fontHeight, so it fills the window as the
            // first one scrolls out, giving a continuous loop.
            this.drawString(g, c, x + lineTicks[idx] + width + this.fontHeight, y, align);


            this.setArea(false, 0, 0, 0, 0);
            return true;
        }

        this.drawString(g, c, x, y, align);


        return false;

    }

    public int getFontHeight() 
	{
        return this.fontHeight;
    }
		
    public int getCharSpacing() 
	{
        return this.charSpacing;
    }
	
    public int getLineSpacing() 
	{
        return this.lineSpacing;
    }

    public int getSpaceSize() 
	{
        return this.spaceSize;
    }

    /**
     * Font mode: charSpacing and lineSpacing stay 0, and the atlas fields stay unset. colors
     * supplies the text colours that setCurrentPalette selects between.
     */
    public LQFont(Font font, int[] colors) {
        this.font = font;
        this.paletteColors = colors;
        this.fontHeight = this.font.getHeight();
        this.spaceSize = this.font.charWidth(' ');
    }

    /**
     * Wraps by measuring with Font.charsWidth and cuts when the line reaches maxSize. A space or
     * '.' at the cut ends the line after it; otherwise the last space or '.' after lineStart is
     * used, and if there is none the word is cut before the current character with '-' appended.
     * Example with 10-px characters and maxSize 40: "AB CD" reaches 40 at 'C', giving "AB " and
     * "CD".
     */
    public static final String[] wrapText(char text[], int maxSize, Font font) 
	{
        int len = text.length;
        int lineStart = 0;
        int lineEnd = 0;
        boolean hyphenated = false;
        int lastLineBreak = 0;
        int lastSpace = 0;
        Vector lines = new Vector();

        for (int i = 0; i < len; i++) 
		{
            boolean linebreak;
            linebreak = false;
            hyphenated = false;
            char c = text[i];

            // The last character always closes the final line and includes itself.
            if (i == len - 1) {
                linebreak = true;
                lineEnd = i + 1;
            } else {
                // A '.' counts as a break point like a space, and it stays at the end of the line
                // it closes.
                if (c == ' ' || c == '.') {
                    lastSpace = i;
                }

                // Width of the line so far, current character included, measured again on every
                // step.
                lastLineBreak = font.charsWidth(text, lineStart, i
                        - lineStart + 1);

                if (lastLineBreak >= maxSize) {
                    if (c == ' ' || c == '.') {
                        lineEnd = i + 1;
                    } 
					else if (lastSpace <= lineStart) {
                        lineEnd = i;
                        hyphenated = true;
                    } else {
                        lineEnd = lastSpace + 1;
                    }

                    linebreak = true;
                }

                // Checked after the overflow test, so a '\n' or '^' sets lineEnd to include
                // itself; the copy below turns it into a space.
                if (c == '\n' || c == '^') {
                    lineEnd = i + 1;
                    linebreak = true;
                }
            }

            if (linebreak) 
			{
                String val = new String(text, lineStart, lineEnd - lineStart);
                String newVal = val.replace('\n', ' ').replace('^', ' ');
				
                // Example with maxSize 30: "ABCDE" reaches 30 at 'C' with no earlier space or
                // period, so the first line is "AB-" and the next one starts at 'C'.
                if (hyphenated) 
				{
                    newVal = newVal + "-";
                }

                lines.addElement(newVal);
                lineStart = lineEnd;
            }
        }

        String theLines[] = new String[lines.size()];
        lines.copyInto(theLines);

        return theLines;
    }
}
