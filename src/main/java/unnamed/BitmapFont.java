/*
 * Renders text with a bitmap font unpacked from a stream, or with a device Font when the font
 * field is set. The constructor reads glyph rectangles, metrics, a sorted character table and the
 * remaining bytes as an atlas image, plus optional recoloured copies. The layout methods split
 * text into per-line entries: index spans plus a pixel width in the bitmap path, or ready Strings
 * when a device font is used. drawLines and drawLine then position and draw those entries.
 * Characters are found by binary search, and each glyph is drawn by clipping the atlas to its
 * rectangle. Clip settings and the brace-toggled highlighted flag are fields shared across all
 * drawing calls.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{

	/**
	 * Metrics read from the stream. charSpacing is signed and is added after every character. In
	 * the bitmap path, lineHeight moves a top-anchored y down to the glyph baseline, and
	 * lineSpacing is the extra gap between stacked lines.
	 */
	public int lineHeight;
	public int charSpacing;
	public int lineSpacing;
	public int spaceWidth;
	
	/**
	 * Number of glyph rectangles. Each entry of glyphs holds atlas x, y, width and height, then
	 * signed x and y offsets; the y offset is measured upward from the baseline.
	 */
	private int entryCount;

	private int charCount;
	private int imageIndex;

	/** Source position, size and draw offset of each glyph. */
	private short[][] glyphs;		

	/**
	 * charCodes must be in ascending order because searchChar binary-searches it. charGlyphs[i]
	 * lists the glyph indexes drawn for charCodes[i].
	 */
	private char[] charCodes;
	private short[][] charGlyphs;
	/**
	 * images[0] is the atlas as read; images[1..n] are built after applying each of the n colour
	 * palettes passed to the constructor.
	 */
	private Image[] images;
	
	/**
	 * When clipEnabled is set, drawGlyph trims each glyph to this rectangle, drawLine skips lines
	 * that leave it vertically, and the device-font paths install it on the Graphics.
	 */
	public boolean clipEnabled;
	public int clipX;
	public int clipY;
	public int clipWidth;
	public int clipHeight;
	
	private int scrollOffset = 0;
	public boolean resetScroll = false;
	
	/**
	 * Turned on by '{' and off by '}' while drawing; while on, characters are drawn with
	 * Fonts.highlightFont. The state carries over into the next draw call.
	 */
	public boolean highlighted = false;
	
	public static int defaultSize = 12;

	/**
	 * When non-null, measuring, wrapping and drawing all go through this Font, and the text colour
	 * is taken from colors[imageIndex].
	 */
	public Font font;
	public int[] colors;
	
	public BitmapFont(DataInputStream inputStream, int[][] colours)
	{
		try
		{
			// ---- Glyph definitions ----
			
			// Leading byte, skipped
			inputStream.readByte();
			// Read as unsigned, so a font can hold at most 255 glyph rectangles.
			entryCount = inputStream.readUnsignedByte();
			
			glyphs = new short[entryCount][6];
			for (int i = 0; i < entryCount; ++i)
			{
				glyphs[i][0] = (short)inputStream.readUnsignedByte();
				glyphs[i][1] = (short)inputStream.readUnsignedByte();
				glyphs[i][2] = (short)inputStream.readUnsignedByte();
				glyphs[i][3] = (short)inputStream.readUnsignedByte();
				
				// Offsets are read signed, so a glyph can sit on either side of the pen position.
				glyphs[i][4] = (short)inputStream.readByte();
				glyphs[i][5] = (short)inputStream.readByte();
			}

			// ---- Global font descriptor ----
			
			// Line height
			lineHeight = inputStream.readUnsignedByte();
			
			// Char spacing x
			charSpacing = inputStream.readByte();
			
			// Char spacing y
			lineSpacing = inputStream.readUnsignedByte();
			
			// Space advance
			spaceWidth = inputStream.readUnsignedByte();

			// ---- Characters to image mappings ----
			
			// Char count
			charCount = inputStream.readUnsignedByte();
			
			charCodes = new char[charCount];
			charGlyphs = new short[charCount][];
			
			for (int i = 0; i < charCount; ++i)
			{
				// Two bytes per character code, followed by a one-byte count of the glyph indexes
				// that make up that character.
				charCodes[i] = inputStream.readChar();
				
				int glyphCount = inputStream.readUnsignedByte();
				
				charGlyphs[i] = new short[glyphCount];
				for (int j = 0; j < glyphCount; ++j)
				{
					charGlyphs[i][j] = (short)inputStream.readUnsignedByte();
				}
			}
			
			// Everything left in the stream after the tables is treated as the encoded atlas
			// image.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[128];
			
			// Load the base image.		
			int bytesRead = inputStream.read(buffer);
			while (bytesRead != -1)
			{
				baos.write(buffer, 0, bytesRead);
				bytesRead = inputStream.read(buffer);
			}
			byte[] imageData = baos.toByteArray();

			// One base image plus one per palette; a null colours array yields only the base
			// image.
			int imageCount = colours == null ? 1 : colours.length + 1;
			images = new Image[imageCount];
			
			images[0] = Image.createImage(imageData, 0, imageData.length);
			
			// Create each colour variant if colours were passed.
			if (colours != null)
			{
				for (int c = 1; c <= colours.length; ++c)
				{
					// The same imageData array is handed to applyPalette for each variant.
					// images[0] was created before any of these calls.
					ImageUtils.applyPalette(imageData, colours[c - 1]);
					images[c] = Image.createImage(imageData, 0, imageData.length);
				}
			}

			imageIndex = 0;
			
			baos.close();
			inputStream.close();
		}
		catch (Exception e)
		{
			// On any failure the exception is only printed, so the object can be left with some
			// tables unset.
			e.printStackTrace();
		}
	}

	public final void setClip(boolean enabled, int x, int y, int width, int height)
	{
		clipEnabled = enabled;
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
	}
	
	/**
	 * Returns short[3] entries {startIndex, endIndex inclusive, pixelWidth}, or wrapWords'
	 * String[] when a device font is set. Example with glyph width 5, charSpacing 1, spaceWidth 3
	 * on "AB CD": the space records end 1 and width 11, widths run 6, 12, 16, 22, 28, and the last
	 * char commits {0,4,27}.
	 */
	public final Object[] layoutLines(char[] text, int maxWidth)
	{
		if (font != null)
		{
			return BitmapFont.wrapWords(text, maxWidth, font);
		}
		
		// Buffer of lines
		final Vector lines = new Vector();
		
		// Flag to set (and reset) start letter
		boolean newline = true;

		// Current char index of line start and end
		int lineStart = 0, lineEnd = 0;
		
		// Pixel width of line
		int lineWidth = 0, lineBreakWidth = 0;
		
		// Hint of break position
		int breakLastWord = 0;
		
		// Last letter type: Not set, char, space
		int lastType = 0x30;
		final int CHAR = 0x43;
		final int SPACE = 0x53;
		
		// Line break marker
		final int BREAK = 0x4e;
		
		for (int i = 0; i < text.length; ++i)
		{
			char c = text[i];
			
			switch (c)
			{
				// Manual line break
				case '\n':
				// Alternative manual line break
				case '^':
					// The break character itself is excluded: the line ends on the previous index,
					// and the trailing charSpacing is dropped from the width.
					lineEnd = i - 1;
					lineBreakWidth = lineWidth - charSpacing;
					lastType = BREAK;
					break;
					
					// Space
				case ' ':
					// Commit char
					if(lastType == CHAR)
					{
						// A space after a character marks the end of a word, which becomes the
						// fallback break point if the line later overflows.
						lineEnd = i - 1;
						lineBreakWidth = lineWidth - charSpacing;
					}
					lineWidth += spaceWidth + charSpacing;
					lastType = SPACE;
					break;
					
				default:
					// Char
					if(newline)
					{
						lineStart = i;
						newline = false;
					}
					// Set if could break after this word.
					if(lastType == SPACE)
					{
						// Index of the first character of the current word; the next line resumes
						// here if a break falls inside the word.
						breakLastWord = i;
					}
					else if(lastType == BREAK)
					{
						breakLastWord = i;
					}
					lineWidth += getCharWidth(c) + charSpacing;
					lastType = CHAR;
			}
			
			if(i == text.length - 1)
			{
				lineEnd = i;
				lineBreakWidth = lineWidth - charSpacing;
				lastType = BREAK;
			}
			else 
				if(lineWidth >= maxWidth)
				{
					// Overflow: if the next char is a space or break, the line ends here with its
					// full width. Otherwise the last recorded word end is kept, unless none exists
					// after lineStart, in which case the word is cut at i.
					switch(text[i + 1])
					{
						case ' ':
						case '^':
						case '\n':
							lineEnd = i;
							lineBreakWidth = lineWidth;
							break;
						default:
							if(lineEnd <= lineStart)
							{
								lineBreakWidth = lineWidth - charSpacing;
								lineEnd = i;
							}
					}
					
					lastType = BREAK;
				}
			
			// Commit line if breaking.
			if(lastType == BREAK)
			{
				// If no character has started a line yet (newline still true), the entry stays
				// {0,0,0}; drawLine skips such zero-width entries, which produces blank lines.
				short[] lineEntry = new short[3];
				if (!newline)
				{
					lineEntry[0] = (short) lineStart;
					lineEntry[1] = (short) lineEnd;
					lineEntry[2] = (short) lineBreakWidth;
				}
				
				lines.addElement(lineEntry);
				
				// If the current word began after the committed end, the next line starts at that
				// word, and lineWidth is reduced so it holds only the carried part.
				if (breakLastWord <= lineEnd)
				{
					newline = true;
				}
				else
				{
					lineStart = breakLastWord;
					
					lineWidth -= (breakLastWord - lineEnd) * spaceWidth - 2;
				}
				lineWidth -= lineBreakWidth + charSpacing;
			}
		}

		// Copies the Vector into a short[][] so drawLines can cast the result directly.
		short[][] lineEntries = new short[lines.size()][];
		Enumeration enu = lines.elements();
		for (int i = 0; i < lineEntries.length; ++i)
		{
			lineEntries[i] = (short[])enu.nextElement();
		}
		
		return lineEntries;
	}

	/**
	 * Scrolls str inside a clip box that is offset from posX/posY. Each call draws once and then
	 * moves the text 2 pixels left; once the offset passes minus one and a half text widths, it
	 * jumps back to posX.
	 */
	public final void drawScrollingText(Graphics g, String str, int posX, int posY, int maxWidth)
	{
		if (resetScroll) scrollOffset = 0;
		setClip(true, posX + 10, posY - 2 - (lineHeight / 2), maxWidth - 5, lineHeight + 4);
		
		char[] chars = str.toCharArray();
		int ofst = 0;
		for (int i = 0; i < chars.length; ++i)
		{
			ofst += drawChar(g, chars[i], posX + scrollOffset + ofst + (measureWidth(chars) / 2), posY + (lineHeight / 2)) + charSpacing;
		}
		scrollOffset -= 2;
		if (scrollOffset < -(measureWidth(chars) * 3) / 2)
		{
			scrollOffset = posX;
		}
		setClip(false, 0, 0, 0, 0);
		resetScroll = false;
	}
	
	/**
	 * Simpler variant of layoutLines that never backs up to a word boundary. A line ends exactly
	 * at the character that reaches maxWidth or at a break char, and that character is included in
	 * the span.
	 */
	public final short[][] layoutLineSpans(String str, int maxWidth, int maxHeight)
	{
		char[] text = str.toCharArray();
		
		// Buffer of lines
		final Vector lines = new Vector();
		
		// Flag to set (and reset) start letter
		boolean newline = true;

		// Current char index of line start and end
		int lineStart = 0, lineEnd = 0;
		
		// Pixel width of line
		int lineWidth = 0, lineBreakWidth = 0;
		
		// Hint of break position
		int breakLastWord = 0;
		
		// Last letter type: Not set, char, space
		int lastType = 0x30;
		final int CHAR = 0x43;
		final int SPACE = 0x53;
		
		// Line break marker
		final int BREAK = 0x4e;
		
		for (int i = 0; i < text.length; ++i)
		{
			char c = text[i];
			
			switch (c)
			{
				// Manual line break
				case '\n':
				// Alternative manual line break
				case '^':
					lastType = BREAK;
					break;
					
					// Space
				case ' ':
					lineWidth += spaceWidth + charSpacing;
					lastType = SPACE;
					break;
					
				default:
					// Char
					if(newline)
					{
						lineStart = i;
						newline = false;
					}
					// Set if could break after this word.
					if(lastType == SPACE)
					{
						breakLastWord = i;
					}
					else if(lastType == BREAK)
					{
						breakLastWord = i;
					}
					lineWidth += getCharWidth(c) + charSpacing;
					lastType = CHAR;
			}
			
			if(i == text.length - 1)
			{
				lastType = BREAK;
			}
			
			// Commit line if breaking.
			if((lineWidth >= maxWidth) || (lastType == BREAK))
			{
				// Width excludes the final charSpacing; the end index is the current character,
				// even when it is '\n' or '^'.
				lineBreakWidth = lineWidth - charSpacing;
				lineEnd = i;
				short[] lineEntry = new short[3];
				if(!newline)
				{
					lineEntry[0] = (short)lineStart;
					lineEntry[1] = (short)lineEnd;
					lineEntry[2] = (short)lineBreakWidth;
				}
				
				lines.addElement(lineEntry);
				
				if (breakLastWord <= lineEnd)
				{
					newline = true;
				}
				else
				{
					lineStart = breakLastWord;
					
					lineWidth -= (breakLastWord - lineEnd) * spaceWidth - 2;
				}
				lineWidth -= lineBreakWidth + charSpacing;
			}
		}

		short[][] lineEntries = new short[lines.size()][];
		Enumeration enu = lines.elements();
		for (int i = 0; i < lineEntries.length; ++i)
		{
			lineEntries[i] = (short[])enu.nextElement();
		}
		
		return lineEntries;
	}
	
	public final Object[] layoutLines(String str, int maxWidth)
	{
		return layoutLines(str.toCharArray(), maxWidth);
	}
	
	/**
	 * Width of the first glyph listed for c. An undefined character counts as 0, except a space,
	 * which uses spaceWidth.
	 */
	private final int getCharWidth(char c)
	{
		if (font != null)
		{
			return font.charWidth(c);
		}

		// Get the specific character glyph.
		short[] glyph = findGlyph(c, 0);
		
		if (glyph == null)
		{
			if (c == ' ')
			{
				return spaceWidth;
			}
			else
			{
				return 0;
			}
		}

		return glyph[2];
	}
	
	/**
	 * The second argument picks which of the character's glyph indexes to use, not an image. It
	 * returns null when c is not in charCodes.
	 */
	private final short[] findGlyph(char c, int imageIndex)
	{
		int charIndex = searchChar(c, 0, charCodes.length - 1);
		
		// Character was not defined, no glyphs.
		if (charIndex == -1)
		{
			return null;
		}
		
		short[] glyphIndexes = charGlyphs[charIndex];
		
		return glyphs[glyphIndexes[imageIndex]];
	}
	
	// Searches for the character.
	private final int searchChar(char c, int min, int max)
	{
		// Recursive binary search over charCodes[min..max]. Example: codes {'A','B','C'} looking
		// for 'C' checks mid 1 ('B'), then mid 2, and returns 2. An empty range returns -1.
		if (max < min)
		{
			return -1;
		}
		
		int mid = (min + max) / 2;
		if (charCodes[mid] == c)
		{
			return mid;
		}
		else if (c < charCodes[mid])
		{
			return searchChar(c, min, mid - 1);
		}
		else
		{
			return searchChar(c, mid + 1, max);
		}
	}
	
	/**
	 * Returns the horizontal advance. A space only advances by spaceWidth, and an unknown
	 * character draws nothing and returns 0.
	 */
	public final int drawChar(Graphics g, char c, int posX, int posY)
	{
		if (c == ' ')
		{
			return spaceWidth;
		}
		
		if (font != null)
		{
			g.drawChar(c, posX, posY, 0);
			return font.charWidth(c);
		}
		
		int charIndex = searchChar(c, 0, charCodes.length - 1);
		
		// Character was not defined, no glyphs.
		if (charIndex == -1)
		{
			return 0;
		}
		
		// Draw the specific character glyphs and their images.
		short[] glyphIndexes = charGlyphs[charIndex];
		// All glyphs of a character share the same origin, so layered parts overlap and the
		// advance is the widest part.
		int w = drawGlyph(g, glyphs[glyphIndexes[0]], posX, posY);
		
		// Draw the remaining parts of the character.
		for (int i = 1; i < glyphIndexes.length; ++i)
		{
			w = Math.max(w, drawGlyph(g, glyphs[glyphIndexes[i]], posX, posY));
		}
		
		return w;
	}
	
	/**
	 * Sum of character widths with charSpacing between them but not after the last; an empty array
	 * gives 0.
	 */
	public final int measureWidth(char[] text)
	{
		if (text.length < 1)
		{
			return 0;
		}
		
		int width = getCharWidth(text[0]);

		for (int i = 1; i < text.length; ++i)
		{
			width += getCharWidth(text[i]) + charSpacing;
		}

		return width;
	}
	
	/**
	 * Draws one glyph by clipping the Graphics to its target rectangle and drawing the whole atlas
	 * shifted. Example: a glyph at atlas (10,0) sized 5x8 with offsets (0,8), drawn at (100,50),
	 * gets clip (100,42,5,8) and the atlas placed at (90,42). It returns the glyph width even when
	 * nothing is drawn.
	 */
	private final int drawGlyph(Graphics g, short[] glyph, int posX, int posY)
	{
		int clipWindowX = posX - glyph[4];
		int clipWindowY = posY - glyph[5];
		int clipWindowWidth = glyph[2];
		int clipWindowHeight = glyph[3];

		// A glyph entirely outside the clip box is skipped, but still reports its width so the
		// following characters keep their positions.
		if (clipEnabled)
		{
			if ((clipWindowX + glyph[2]) < clipX)
			{
				return glyph[2];
			}
			
			if (clipWindowX > (clipX + clipWidth))
			{
				return glyph[2];
			}
			
			if ((clipWindowY + glyph[3]) < clipY)
			{
				return glyph[2];
			}
			
			if (clipWindowY > (clipY + clipHeight))
			{
				return glyph[2];
			}			

			if (clipWindowX < clipX)
			{
				clipWindowWidth -= clipX - clipWindowX;
				clipWindowX = clipX;
			}
			else if ((clipX + clipWidth) < (clipWindowX + clipWindowWidth))
			{
				clipWindowWidth = (clipX + clipWidth) - clipWindowX;
			}

			if (clipWindowY < clipY)
			{
				clipWindowY = clipY;
				clipWindowHeight -= clipY - (posY - glyph[5]);
			}
			else if ((clipY + clipHeight) < (clipWindowY + clipWindowHeight))
			{
				clipWindowY = (posY - glyph[5]);
				clipWindowHeight -= (posY - glyph[5] + clipWindowHeight) - (clipY + clipHeight);
			}
		}
		
		g.setClip(clipWindowX, clipWindowY, clipWindowWidth, clipWindowHeight);
		// The atlas image is chosen by the imageIndex field, not by the per-glyph choice.
		g.drawImage(images[imageIndex], posX - glyph[0] - glyph[4], posY - glyph[1] - glyph[5], Graphics.LEFT | Graphics.TOP);

		return glyph[2];
	}
	
	/**
	 * Upper-cases before drawing, so only the upper-case forms need to exist in the character
	 * table.
	 */
	public final int drawUpperString(Graphics g, String str, int posX, int posY, int anchor)
	{
		String uppercase = str.toUpperCase();
		
		return drawChars(g, uppercase.toCharArray(), posX, posY, anchor);
	}
	
	/**
	 * Returns the drawn width. For a left anchor it is summed during drawing; for right or centre
	 * anchors it is the measured width computed beforehand.
	 */
	public final int drawChars(Graphics g, char[] text, int posX, int posY, int anchor)
	{	
		if (font != null)
		{
			// The device font path swaps VCENTER for TOP and shifts up by half a line.
			if ((anchor & Graphics.VCENTER) != 0)
			{
				anchor &= ~Graphics.VCENTER;
				anchor |= Graphics.TOP;
				
				posY -= lineHeight >> 1;
			}
			if (clipEnabled)
				g.setClip(clipX, clipY, clipWidth, clipHeight);
			int c = g.getColor();
			Font f = g.getFont();
			g.setColor(colors[imageIndex]);
			g.setFont(font);
			g.drawChars(text, 0, text.length, posX, posY, anchor);
			g.setColor(c);

			g.setFont(f);
			// Both paths finish by setting the clip to a fixed 0,0,240,320 rectangle, replacing
			// whatever clip the caller had.
			g.setClip(0, 0, 240, 320);
			
			return font.charsWidth(text, 0, text.length);
		}
		
		// Converts the anchor to a baseline y, because glyphs are drawn upward from posY using
		// their y offsets.
		if ((anchor & Graphics.TOP) != 0)
		{
			posY += this.lineHeight;
		}
		else if ((anchor & Graphics.BOTTOM) != 0)
		{
			posY -= lineSpacing;
		}
		else if ((anchor & Graphics.VCENTER) != 0)
		{
			posY += lineHeight / 2;
		}
	
		int width = 0;
				
		if ((anchor & Graphics.RIGHT) != 0)
		{
			width = measureWidth(text);
			posX -= width;
		}
		else if ((anchor & Graphics.HCENTER) != 0)
		{
			width = measureWidth(text);
			posX -= width / 2;
		}
		
		// A width of 0 means no horizontal shift was needed, so the loop accumulates the width to
		// return. Otherwise the measured width is returned and posX itself advances.
		if(width == 0)
		{
			for (int i = 0; i < text.length; ++i)
			{
				if(text[i] == '{') highlighted = true;
				else if(text[i] == '}') highlighted = false;
				else
				{
					// Braces are never drawn; they only switch the font used for the characters
					// between them.
					BitmapFont f = highlighted ? Fonts.highlightFont : this;
					width += f.drawChar(g, text[i], posX + width, posY);
					width += charSpacing;
				}
			}
		}
		else
		{
			for (int i = 0; i < text.length; ++i)
			{
				if(text[i] == '{') highlighted = true;
				else if(text[i] == '}') highlighted = false;
				else
				{
					BitmapFont f = highlighted ? Fonts.highlightFont : this;

					posX += f.drawChar(g, text[i], posX, posY);
					posX += charSpacing;
				}
			}
		}

		g.setClip(0, 0, 240, 320);
		return width;
	}

	/**
	 * Uses the same upper-cased text for layout and drawing, so the stored indexes point at the
	 * characters actually drawn.
	 */
	public final Object[] drawWrapped(Graphics g, String str, int posX, int posY, int maxWidth, int maxHeight, int anchor)
	{
		String uppercase = str.toUpperCase();
		Object[] lines = layoutLines(uppercase, maxWidth);
		drawLines(g, uppercase.toCharArray(), posX, posY, maxWidth, maxHeight, anchor, lines);
		
		return lines;
	}
	
	public final Object[] drawLines(Graphics g, char[] text, int posX, int posY, int maxWidth, int maxHeight, int anchor, Object[] lines)
	{
		// Number of lines that fit into the height, at least one.
		int lc = maxHeight / (this.lineHeight + lineSpacing);
		// Example: maxHeight 50, lineHeight 12, lineSpacing 4 gives 50/16 = 3 lines. An empty
		// lines array ends up with lc 0 and draws nothing.
		if (lc < 1)
			lc = 1;
		
		if (lines.length < lc)
			lc = lines.length;
			
		// Height of the drawn block, used for BOTTOM and VCENTER placement. The three-line example
		// gives 3*16 = 48.
		int maxLineHeight = lc == 1 ?
	 							lc * this.lineHeight :
	 							(lc * (lineSpacing + this.lineHeight));
	 							
		if (font != null)
		{
			// This cast matches layoutLines, which returns wrapWords' String[] whenever font is
			// set.
			String[] linesStr = (String[])lines;
			// Horizontal anchoring.
			if ((anchor & Graphics.RIGHT) != 0)
			{
				posX += maxWidth;
			}
			else if ((anchor & Graphics.HCENTER) != 0)
			{
				posX += maxWidth / 2;
			}

			if ((anchor & Graphics.BOTTOM) != 0)
			{
				posY -= maxLineHeight;
				anchor &= ~Graphics.BOTTOM;
			}
			else if ((anchor & Graphics.VCENTER) != 0)
			{
				posY += (maxHeight - maxLineHeight) >> 1;
				anchor &= ~Graphics.VCENTER;
			}
			
			// Set top anchor to start drawing first line at top.
			anchor |= Graphics.TOP;
			
			if (clipEnabled)
				g.setClip(clipX, clipY, clipWidth, clipHeight);
			int c = g.getColor();
			Font f = g.getFont();
			g.setColor(colors[imageIndex]);
			g.setFont(font);
			for(int i = 0; i < lc; ++i)
			{
				g.drawString(linesStr[i], posX, posY, anchor);
				posY += lineHeight;
			}
			g.setColor(c);

			g.setFont(f);
			
			return linesStr;
		}
		
		short[][] linesShort = (short[][])lines;
		
		int initPosY;
		// initPosY is the baseline of the first line; every case adds lineHeight except BOTTOM,
		// which starts the block maxLineHeight above posY.
		if ((anchor & Graphics.BOTTOM) != 0)
		{
			initPosY = posY - maxLineHeight;
		}
		else if ((anchor & Graphics.VCENTER) != 0)
		{
			initPosY = posY + lineHeight + ((maxHeight - maxLineHeight) >> 1);
		}
		else
		{
			initPosY = posY + lineHeight;
		}
		posY = initPosY;
		
		if ((anchor & Graphics.RIGHT) != 0)
		{
			posX += maxWidth;
		}
		else if ((anchor & Graphics.HCENTER) != 0)
		{
			posX += maxWidth / 2;
		}
		
		for(int i = 0; i < lc; ++i)			
		{
			drawLine(g, text, posX, posY, anchor, linesShort[i]);
			
			posY += lineSpacing + lineHeight;
		}
		return linesShort;
	}
	
	/**
	 * Draws one {start, end, width} entry. Right and centre anchors are applied per line using the
	 * stored width.
	 */
	private final void drawLine(Graphics g, char[] text, int posX, int posY, int anchor, short[] line)
	{
		// A zero width marks an empty line entry; nothing is drawn.
		if (line[2] == 0)
		{
			return;
		}
		
		if ((anchor & Graphics.RIGHT) != 0)
		{
			posX -= line[2];
		}
		else if ((anchor & Graphics.HCENTER) != 0)
		{
			posX -= line[2] / 2;
		}
		
		// Check if the line will be clipped vertically
		if (clipEnabled)
		{
			// If any glyph of any character would cross the top or bottom of the clip, the whole
			// line is skipped rather than partly drawn.
			for(int c = line[0]; c < line[1] + 1; ++c)
			{
				if(text[c] == ' ')
					continue;
				int charIndex = searchChar(text[c], 0, charCodes.length - 1);
				if (charIndex == -1)
					continue;
				short[] glyphIndexes = charGlyphs[charIndex];
				for(int i = 0; i < glyphIndexes.length; ++i)
				{
					short[] glyph = glyphs[glyphIndexes[i]];
					if (posY - glyph[5] < clipY)
						return;
					if (posY - glyph[5] + glyph[3] > clipY + clipHeight)
						return;
				}
			}
		}
		
		for(int c = line[0]; c < line[1] + 1; ++c)
		{
			if(text[c] == '{') 
				highlighted = true;
			else if(text[c] == '}') 
				highlighted = false;
			else
			{
				BitmapFont f = highlighted ? Fonts.highlightFont : this;

				posX += f.drawChar(g, text[c], posX, posY);
				
				posX += charSpacing;
				
			}
		}
		
	}
	
	/**
	 * Word wrap for device fonts. Lines break after a space or '.', and '\n' and '^' force a break
	 * and become spaces. A word with no earlier break point is cut and given a trailing hyphen.
	 */
	public static final String[] wrapWords(char[] text, int maxWidth, Font f)
	{
		int strStart = 0;
		int strEnd = 0;
		int lastBreak = 0;
		int lineBreak = 0;
		int len = text.length;
		
		Vector lines = new Vector();
		
		for (int i = 0; i < len; ++i)
		{
			int lineWidth = 0;
			boolean split = false;
			boolean hyphenate = false;
			char Char = text[i];
			
			// The last character always closes the final line, without a width check.
			if (i == len - 1)
			{
				lineBreak = i + 1;
				split = true;
			}
			else
			{
				// Could break here
				if (Char == ' ' || Char == '.')
				{
					lastBreak = i;
				}
				
				lineWidth = f.charsWidth(text, strStart, i - strStart + 1);
				
				// The width counts from strStart through i; reaching maxWidth triggers a break.
				if (lineWidth >= maxWidth)
				{
					if (Char == ' ' || Char == '.')
					{
						lineBreak = i + 1;
					}
					else
					{
						// No break point in this line, split the word with a hyphen.
						if (lastBreak <= strStart)
						{
							// A break point at or before strStart does not count, so the word is
							// cut before i and character i starts the next line.
							lineBreak = i;
							hyphenate = true;
						}
						else
						{
							lineBreak = lastBreak + 1;
						}
					}
					
					split = true;
				}
				
				// This check runs after the width check, so a manual break overrides the position
				// chosen for an overflow at the same character.
				if (Char == '\n' || Char == '^')
				{
					lineBreak = i + 1;
					split = true;
				}
			}
			
			if (split)
			{
				// The substring runs from strStart up to lineBreak, exclusive; the next line
				// begins at lineBreak.
				int strLen = lineBreak - strStart;
				String str = new String(text, strStart, strLen);
				str = str.replace('\n', ' ');
				str = str.replace('^', ' ');
				if (hyphenate)
				{
					str += "-";
				}
				lines.addElement(str);

				strStart = lineBreak;
			}
		}

		String[] strs = new String[lines.size()];
		lines.copyInto(strs);
		
		return strs;
	}
	
}
