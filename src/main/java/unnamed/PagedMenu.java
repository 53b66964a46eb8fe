/*
 * Shows wrapped text in a box, either scrolled row by row (mode 0) or page by page (mode 1), with
 * an optional header and page counter. layout measures the text with the font and derives the page
 * count and scroll limit. update reads keys and moves scrollY, which is 0 at the start and becomes
 * negative further down. paint draws the text shifted by scrollY inside a font clip rectangle.
 * pageIndex and scrolling are static, so every instance shares them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PagedMenu
{

	private String text = null;
	private String header = null;
	private BitmapFont font = null;

	private int left = 0;
	private int top = 0;
	private int width = 176;
	private int height = 204;
	private int rowHeight = 15;
	public int scrollY;
	private int totalHeight;
	private int itemCount;
	private int rowsPerPage;

	private int mode;
	private int pageHeight;

	private int scrollStep;

	public static int pageIndex;
	public int pageCount;
	private int flags;
	public int pageIndicatorY = 0;

	public boolean atTop = true;
	public boolean atBottom = false;

	/**
	 * Row height comes from the font; the default 117 by 136 box is laid out here and again by
	 * setPageMode.
	 */
	public PagedMenu(String text, BitmapFont font)
	{
		this.text = text;
		this.font = font;
		this.rowHeight = (this.font.lineHeight + this.font.lineGap);
		layout(0, 0, 117, 136);
		setPageMode();
	}

	public final void setScrollMode()
	{
		this.mode = 0;
		clearFlags();
		setFlag(2);
		layout(this.left, this.top, this.width, this.height);
	}


	/**
	 * Flag 1 enables the page counter drawn by paintPageIndicator.
	 */
	public final void setPageMode()
	{
		this.mode = 1;
		clearFlags();
		setFlag(1);
		setFlag(2);
		layout(this.left, this.top, this.width, this.height);
	}

	private final void setFlag(int flag)
	{
		if ((this.flags & flag) == 0)
		{
			this.flags |= flag;
		}
	}

	private final void clearFlags()
	{
		this.flags = 0;
	}

	/**
	 * Resets scroll to the start and pageIndex to 1, and adds two rows to the wrapped line count.
	 * height must be at least rowHeight; otherwise rowsPerPage is 0 and the remainder below
	 * divides by zero.
	 */
	public final void layout(int left, int top, int width, int height)
	{
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		
		this.itemCount = (font.wrapRanges(this.text, this.width, 0).length + 2);

		this.rowsPerPage = (this.height / this.rowHeight);

		this.totalHeight = (this.itemCount * this.rowHeight);
		boolean divisible = false;
		// totalHeight ends as (pageCount - 1) page heights, the farthest scrollY can go. With
		// 15-pixel rows and a 136-pixel box there are 9 rows and a 135-pixel page. 20 rows (300
		// px) leave 30 over, giving totalHeight 270 and pageCount 3. 18 rows (270 px) divide
		// evenly, giving pageCount 2 and totalHeight 135.
		if (this.totalHeight % (this.rowsPerPage * this.rowHeight) == 0)
		{
			divisible = true;
		}
		else
		{
			this.totalHeight -= this.totalHeight % (this.rowsPerPage * this.rowHeight);
		}
		this.pageCount = (this.totalHeight / (this.rowsPerPage * this.rowHeight));
		if (!divisible)
		{
			this.pageCount += 1;
		}
		if (this.pageCount == 0)
		{
			this.pageCount = 1;
		}
		if (divisible)
		{
			this.totalHeight = ((this.pageCount - 1) * (this.rowsPerPage * this.rowHeight));
		}
		this.pageHeight = (this.rowsPerPage * this.rowHeight);
		if (this.totalHeight == 0)
		{
			this.scrollStep = this.pageHeight;
		}
		else
		{
			this.scrollStep = (this.rowsPerPage * this.pageHeight / this.itemCount);
		}
		if (this.scrollStep > this.pageHeight)
		{
			this.scrollStep = this.pageHeight;
		}
		this.scrollY = 0;
		pageIndex = 1;
	}

	public final void paint(Graphics g, int alignX)
	{
		paintHeader(g);
		if (this.pageIndicatorY != 0)
		{
			paintPageIndicator(g);
		}
		g.setClip(0, 0, 800, 800);
		this.font.setClipRect(true, this.left, this.top, this.width, this.height);
		// The text starts scrollY above the box top and the draw height grows by the same amount,
		// so rows scrolled past the top are still laid out while the font clip keeps them hidden.
		// The 800 by 800 setClip calls lift the Graphics clip around this draw.
		this.font.drawWrapped(g, this.text, this.left, this.top + this.scrollY, this.width, this.height - this.scrollY, alignX);
		this.font.setClipRect(false, 0, 0, 0, 0);
		g.setClip(0, 0, 800, 800);
	}

	public final void paintHeader(Graphics g)
	{
		if (this.header != null)
		{
			// Centred on a 176-pixel width, two line heights above the box top.
			font.drawWrapped(g, this.header, (176 - font.stringWidth(this.header.toCharArray())) >> 1, this.top - 2 * this.font.lineHeight, this.font.stringWidth(this.header.toCharArray()), this.font.lineHeight, 20);
		}
	}

	public final void paintPageIndicator(Graphics g)
	{
		if ((this.flags & 0x1) == 0)
		{
			return;
		}
		g.setClip(0, 0, 176, 204);
		// Shown as "pageIndex/pageCount", centred horizontally at pageIndicatorY; paint calls this
		// only when pageIndicatorY is not 0.
		String s = pageIndex + "/" + this.pageCount;
		font.drawWrapped(g, s, (176 - font.stringWidth(s.toCharArray())) / 2, this.pageIndicatorY, 800, 800, 20);
	}


	public static boolean scrolling = false;

	public final void update()
	{
		// In mode 0, scrolling auto-scrolls 2 pixels per call until scrollY reaches -totalHeight,
		// then clears itself. Otherwise key 1 moves one row toward the start and key 2 one row
		// toward the end, clamped to 0 and -totalHeight.
		if (this.mode == 0)
		{
			if (scrolling)
			{
				this.scrollY -= 2;
				if (this.scrollY <= -this.totalHeight)
				{
					this.scrollY = (-this.totalHeight);
					this.atBottom = true;
					scrolling = false;
				}
				else
				{
					this.atBottom = false;
				}
			}
			else
			{
				if (Validator.isKeyPressed(1) || Validator.isKeyHeld(1))
				{
					this.scrollY += this.rowHeight;
					if (this.scrollY > 0)
					{
						this.atTop = true;
						this.scrollY = 0;
					}
					else
					{
						this.atTop = false;
					}
				}
				if (Validator.isKeyPressed(2) || Validator.isKeyHeld(2))
				{
					this.scrollY -= this.rowHeight;
					if (this.scrollY <= -this.totalHeight)
					{
						this.scrollY = (-this.totalHeight);
						this.atBottom = true;
					}
					else
					{
						this.atBottom = false;
					}
				}
			}
			// atTop and atBottom are recomputed from scrollY after every mode 0 update.
			if (this.scrollY >= 0)
			{
				this.atTop = true;
			}
			else
			{
				this.atTop = false;
			}
			if (this.scrollY <= -this.totalHeight)
			{
				this.atBottom = true;
			}
			else
			{
				this.atBottom = false;
			}
		}
		else if (this.mode == 1)
		{
			// Mode 1 moves a full page per key press, and the pageIndex bounds keep scrollY
			// between 0 and -totalHeight.
			if (Validator.isKeyPressed(1) && (pageIndex > 1))
			{
				this.scrollY += (this.rowsPerPage * this.rowHeight);
				pageIndex -= 1;
			}
			if (Validator.isKeyPressed(2) && (pageIndex < this.pageCount))
			{
				this.scrollY -= (this.rowsPerPage * this.rowHeight);
				pageIndex += 1;
			}
		}
	}
}
