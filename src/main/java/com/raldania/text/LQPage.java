/*
 * Shows a block of text in a fixed area, either as smoothly scrolled lines or as whole pages.
 * setXYWH lays the text out through the font and derives the line count, lines per page, page
 * count, the maximum scroll distance (totalHeight) and the scrollbar thumb size. updata moves the
 * negative offset txtScrollPos by key input or auto-scroll, draw renders the text shifted by that
 * offset, and drawBar places the thumb to match. flags bit 1 turns on the page number and bit 2
 * turns on the scrollbar.
 */
package com.raldania.text;

import Default.LQKey;

import javax.microedition.lcdui.Graphics;

public class LQPage {

	// 內容
	private String text = null;
	private String title = null;
	private LQFont font = null;

	// 位置與大小
	private int x = 0;
	private int y = 0;
	private int width = 352;
	private int height = 416;

	/**
	 * Replaced in the constructor by the font height plus line spacing.
	 */
	private int lineHeight = 15;

	/**
	 * 0 at the top; it becomes negative as the text moves up, and updata keeps it within
	 * -totalHeight..0.
	 */
	public int txtScrollPos; // 位置
	private int totalHeight;// 全頁面總高度
	private int lineCount;
	private int linesPerPage;

	/**
	 * 0 for line scrolling, 1 for paging, 2 for auto; updata acts only on 0 and 1.
	 */
	private int mode;
	private int pageHeight;
	private int thumbHeight;
	private int currentPage;
	private int pageCount;
	private int flags;

	private int pageNumberY = 0;

	/**
	 * Static, so turning auto-scroll on affects every page; updata clears it when the bottom is
	 * reached.
	 */
	public static boolean isAuto = false;
	public boolean isTop = true;
	public boolean isBottom = false;

	public LQPage(String showText, LQFont font) {
		this.text = showText;
		this.font = font;

		lineHeight = this.font.getFontHeight() + this.font.getLineSpacing();
		// lineHeight must be set before this call, because setXYWH divides by it.
		setXYWH(0, 0, 234, 277);
		set_modePage();
	}

	public void set_modeLine() {
		mode = 0;
		clearFlags();
		setFlag(2);
		// Re-running the layout also resets the view to the top and page 1.
		setXYWH(x, y, width, height);
	}

	public void set_modeAuto() {
		mode = 2;
		clearFlags();
		setFlag(2);
		setXYWH(x, y, width, height);
	}

	public void set_modePage() {
		mode = 1;
		clearFlags();
		setFlag(1);
		setFlag(2);
		setXYWH(x, y, width, height);
	}

	private final void setFlag(int gh) {
		if ((flags & gh) == 0)
			flags |= gh;
	}

	private final void clearFlags() {
		flags = 0;
	}

	/**
	 * 
	 * @param x
	 * @param y
	 * @param width
	 *            行寬
	 * @param height
	 *            高度
	 */
	public void setXYWH(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;

		short tempArray1[][] = font.getLineData(text, this.width, 0);
		// lineCount is one more than the number of lines that getLineData returns.
		lineCount = tempArray1.length + 1;

		linesPerPage = this.height / lineHeight; // 每页的行数
		totalHeight = lineCount * this.lineHeight;
		boolean flag = true;
		// With lineHeight 15 and height 277, linesPerPage is 18 and a page is 270. For 41 lines,
		// totalHeight 615 is cut to 540 and pageCount becomes 3; for 36 lines, 540 is an exact
		// multiple, so pageCount is 2 and totalHeight becomes 270. Either way, totalHeight ends as
		// (pageCount - 1) * pageHeight.
		if (totalHeight % (linesPerPage * this.lineHeight) == 0) {
			flag = true;
		} else {
			totalHeight -= totalHeight % (linesPerPage * this.lineHeight);
			flag = false;
		}
		pageCount = totalHeight / (linesPerPage * this.lineHeight);
		if (flag == false) {
			++pageCount;
		}
		if (pageCount == 0)
			pageCount = 1;
		if (flag) {
			totalHeight = (pageCount - 1) * (linesPerPage * this.lineHeight);
		}
		pageHeight = (linesPerPage * this.lineHeight);

		if (totalHeight == 0) {
			thumbHeight = pageHeight;
		} else {
			// The thumb is proportional to the visible share of the text; for example, 270 * 18 /
			// 41 = 118.
			thumbHeight = (pageHeight * linesPerPage) / lineCount;
		}
		if (thumbHeight > pageHeight)
			thumbHeight = pageHeight;

		txtScrollPos = 0;
		currentPage = 1;
	}

	public void SetTitle(String title) {
		this.title = title;
	}

	/**
	 * 
	 * @param g
	 * @param align
	 *            文字對齊模式
	 */
	public void draw(Graphics g, int align) {
		drawTitle(g);
		if (pageNumberY != 0)
			drawPageNumber(g);
		g.setClip(0, 0, 800, 800);
		font.setArea(true, x, y, width, height);

		// The text is drawn shifted up by the scroll offset, while the font's area clip keeps it
		// inside the box.
		font.drawString(g, text, x, y + txtScrollPos, width, height
				- txtScrollPos, align);

		font.setArea(false, 0, 0, 0, 0);

		g.setClip(0, 0, 800, 800);
	}

	public void drawTitle(Graphics g) {
		if (title != null) {
			// The title is centred on a 352-wide screen, two font heights above y; anchor 20 is
			// TOP | LEFT.
			font.drawString(g, title, (352 - font
					.getLineWidth(title.toCharArray())) >> 1, y - 2
					* font.getFontHeight(), font
					.getLineWidth(title.toCharArray()), font.getFontHeight(),
					20);
		}
	}

	public void drawPageNumber(Graphics g) {
		if ((flags & 1) == 0) {
			return;
		}
		g.setClip(0, 0, 352, 416);
		// The page number is shown as "current/total", for example "2/3", and draw calls this only
		// after setPageBottom has set a nonzero y.
		String pageNumber = currentPage + "/" + pageCount;
		font.drawString(g, pageNumber, (352 - font
				.getLineWidth(pageNumber.toCharArray())) / 2, pageNumberY,
				800, 800, 20);
	}

	public void setPageBottom(int y) {
		pageNumberY = y;
	}

	public void drawBar(Graphics g) {
		if ((flags & 2) == 0) {
			return;
		}
		g.setClip(0, 0, 352, 416);

		int thumbY;

		if (totalHeight == 0) {
			thumbY = this.y;
		} else {

			// The thumb moves from y down to y + pageHeight - thumbHeight as the scroll goes from
			// 0 to -totalHeight; for example, (270 - 118) * -270 / -540 = 76.
			thumbY = (this.y + ((pageHeight - thumbHeight) * txtScrollPos)
					/ -totalHeight);
		}
		final int scrollbarWidth = 14;

		int scrollbarX = 334;
		int scrollbarY = this.y - 2;
		int scrollbarHeight = pageHeight + 4;

		int thumbX = scrollbarX + 2;
		int thumbWidth = scrollbarWidth - 4;

		g.setColor(0xFFFF);
		g.fillRect(scrollbarX, scrollbarY, scrollbarWidth, scrollbarHeight);

		g.setColor(0xFF0000);
		g.fillRect(thumbX, thumbY, thumbWidth, thumbHeight);

	}

	public void updata() {
		if (mode == 0) {
			if (isAuto) {
				// Moves 2 pixels per call until the bottom, then clamps the offset and turns
				// auto-scroll off.
				txtScrollPos -= 2;
				if (txtScrollPos <= -totalHeight) {
					txtScrollPos = -totalHeight;
					isBottom = true;
					isAuto = false;
				} else {
					isBottom = false;
				}
			} else {

				// Key 1 scrolls back toward the top and key 2 scrolls forward; holding a key
				// repeats one line per call.
				if (LQKey.isKeyPressed(1) || LQKey.isKeyHold(1)) {

					txtScrollPos += lineHeight;

					if (txtScrollPos > 0) {
						isTop = true;
						txtScrollPos = 0;
					} else {
						isTop = false;
					}
				}
				if (LQKey.isKeyPressed(2) || LQKey.isKeyHold(2)) {

					txtScrollPos -= lineHeight;

					if (txtScrollPos <= -totalHeight) {

						txtScrollPos = -totalHeight;
						isBottom = true;
					} else {
						isBottom = false;
					}
				}
			}

			// The top and bottom flags are recomputed after every change to the offset.
			if (txtScrollPos >= 0) {
				isTop = true;
			}else{
				isTop = false;
			}
			if (txtScrollPos <= -totalHeight) {
				isBottom = true;
			}else{
				isBottom = false;
			}
		} else if (mode == 1) {
			// Paging reacts only to a fresh press and moves one full page, and currentPage is
			// bounded to 1..pageCount, so the offset stays within -totalHeight..0.
			if (LQKey.isKeyPressed(1) && currentPage > 1) {
				txtScrollPos += linesPerPage * lineHeight;
				--currentPage;
			}
			if (LQKey.isKeyPressed(2) && currentPage < pageCount) {
				txtScrollPos -= linesPerPage * lineHeight;
				++currentPage;
			}
		}
	}
}
