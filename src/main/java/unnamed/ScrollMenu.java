/*
 * Three-column list view that scrolls smoothly to keep the selected row in the middle, and draws a
 * scrollbar. setItems installs the column strings and works out column widths and total content
 * height. moveUp, moveDown and selectItem change the selection and nudge targetY. Each paint
 * recentres targetY on the selection, clamps it to the view, eases scrollY toward it, then draws
 * visible rows, the border and the scrollbar. Colours come from LiveMenu.palette, and the selected
 * row and a focused scrollbar cycle through blinkColors by frameCounter.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollMenu
{
  private int reserved;
  public int selected = 0;
  public boolean focused = false;
  private boolean overflowing = false;
  private int paintCount = 0;
  private int originX;
  private int originY;
  private int width;
  public int height = 0;
  private int savedY = 0;
  /**
   * Y where the first row is drawn now; targetY is where it is easing to.
   */
  private int scrollY = 0;
  private int targetY = 0;

  private int contentHeight = 0;

  private int[] columnWidths = null; private int rowHeight = 0;
  private String[] firstColumn = new String[1];
  private String[] secondColumn = new String[1];
  private String[] thirdColumn = new String[1];
  private TextFont textFont;
  private int scrollStep = 1;
  private int scrollDelta = 0;
  private int savedBaseY = 0;
  private int rowY = 0;
  private int thumbHeight = 0;
  private int thumbY = 0;

  /**
   * Starts with origin (0, 74) and a 128 by 128 view; setOriginY and setSize change y and height
   * later.
   */
  public ScrollMenu(int x, int y, int w, int h, TextFont textFont)
  {
    this.textFont = textFont;
    this.reserved = 0x0;
    this.originX = 0;
    this.originY = 74;
    this.width = 128;
    this.height = 128;
  }

  /**
   * Builds a new array holding the three column strings of the current selection.
   */
  public final String[] getSelectedItem(int index)
  {
    index = this.selected;
    String[] item = new String[3];
    item[0] = this.firstColumn[index];
    item[1] = this.secondColumn[index];
    item[2] = this.thirdColumn[index];
    return item;
  }

  public final void setOriginY(int x, int y)
  {
    this.originX = 0;
    this.originY = y;
  }

  public final void setSize(int w, int h) {
    this.width = 128;
    this.height = h;
  }

  /**
   * Matches each trimmed first-column string against the decimal text of value; when nothing
   * matches, row 0 is selected.
   */
  public final void selectItem(int value)
  {
    int found = 0;
    for (int j = 0; j < this.firstColumn.length; j++)
    {
      if (this.firstColumn[j].trim().equals(value + ""))
      {
        found = j;
        break;
      }
    }
    this.selected = found;
    this.targetY -= this.rowHeight;
  }

  public final void setItems(String[] first, String[] second, String[] third, int[] widths, int rowHeight)
  {
    if (first.length != this.firstColumn.length)
    {
      this.firstColumn = null;
      this.secondColumn = null;
      this.thirdColumn = null;
      System.gc();
      this.firstColumn = new String[first.length];
      this.secondColumn = new String[second.length];
      this.thirdColumn = new String[third.length];
    }

    // The caller's arrays are kept by reference, so later edits to them show on the next paint.
    this.firstColumn = first;
    this.secondColumn = second;
    this.thirdColumn = third;

    this.savedY = this.originX;
    // Jumps straight to the top with no easing.
    this.targetY = (this.scrollY = this.originY);

    // Each row takes rowHeight plus a 1-pixel gap, e.g. 10 rows of 12 give 130, which is more than
    // a 128 view and so overflows.
    this.contentHeight = ((rowHeight + 1) * this.firstColumn.length);

    // first column fits three digits, the rest is split 2:3
    widths[0] = (this.textFont.stringWidth("9") * 3);
    widths[1] = ((128 - widths[0]) / 5 << 1);
    widths[2] = ((128 - widths[0]) / 5 * 3);
    this.columnWidths = widths;
    this.rowHeight = rowHeight;

    if (this.contentHeight > this.height)
    {
      // Overflowing shifts the third column's text 9 pixels left, clear of the scrollbar.
      this.overflowing = true;
    }
  }

  public final boolean moveUp()
  {
    // Returning true at the top lets the caller react to the edge, for example by moving focus.
    if (this.selected == 0)
    {
      return true;
    }

    this.selected = Math.max(0, this.selected - 1);
    if (this.selected != 0) {
      this.targetY += this.rowHeight;
    }
    return false;
  }

  public final boolean moveDown() {
    // Returning true on the last row reports the bottom edge, mirroring moveUp.
    if (this.selected == this.firstColumn.length - 1)
    {
      return true;
    }

    this.selected = Math.min(this.selected + 1, this.firstColumn.length - 1);
    this.targetY -= this.rowHeight;
    return false;
  }

  public final void paint(Graphics graphics)
  {
    // move the target so the selected row sits in the middle of the view
    if (this.contentHeight > this.height)
    {
      // Both branches move targetY by the gap between the selected row's middle and the view's
      // middle mark; e.g. originY 74, height 128, rowHeight 12 gives a mark of 132, and selection
      // 5 with targetY 74 gives 140, so targetY drops by 8 to 66.
      if (this.targetY + this.selected * this.rowHeight + this.rowHeight / 2 < this.originY + (this.height - this.rowHeight) / 2)
      {
        this.targetY += this.originY + (this.height - this.rowHeight) / 2 - (this.targetY + this.selected * this.rowHeight + this.rowHeight / 2);
      }
      else if (this.targetY + this.selected * this.rowHeight + this.rowHeight / 2 > this.originY + (this.height - this.rowHeight) / 2)
      {
        this.targetY -= this.targetY + this.selected * this.rowHeight + this.rowHeight / 2 - (this.originY + (this.height - this.rowHeight) / 2);
      }
    }

    // keep the content inside the view
    if (this.contentHeight <= this.height)
    {
      // Content that fits is pinned to the top with no easing.
      this.targetY = (this.scrollY = this.originY);
    }
    else if (this.targetY > this.originY)
    {
      this.targetY = this.originY;
    }
    else if (this.targetY + this.contentHeight < this.originY + this.height)
    {
      // Stops the list from scrolling past its end, so the last row's bottom meets the view's
      // bottom.
      this.targetY = (this.originY + this.height - this.contentHeight);
    }

    // ease the scroll position towards the target
    this.scrollDelta = (this.targetY - this.scrollY);
    if (this.scrollDelta != 0)
    {
      // Steps a third of the remaining distance, but at least 2; e.g. a delta of -30 moves 10, and
      // a delta of 1 snaps to the target.
      this.scrollStep = Math.max(2, Math.abs(this.scrollDelta / 3));

      if (Math.abs(this.scrollDelta) < this.scrollStep)
      {
        this.scrollY = this.targetY;
      }
      else if (this.scrollDelta > 0)
      {
        this.scrollY += this.scrollStep;
      }
      else if (this.scrollDelta < 0)
      {
        this.scrollY -= this.scrollStep;
      }
    }

    this.savedBaseY = this.savedY;
    this.rowY = this.scrollY;

    for (int i = 0; i < this.firstColumn.length; i++)
    {
      // Rows wholly outside the view are skipped, but rowY still advances so the rows after them
      // keep their place.
      if ((this.originY - this.rowHeight > this.rowY) || (this.rowY > this.originY + this.height))
      {
        this.rowY += this.rowHeight + 1;
      }
      else
      {
        Painter.fillRect(graphics, 1, this.rowY, this.columnWidths[0], this.rowHeight, 20, this.focused && i == this.selected ? LiveMenu.blinkColors[(LiveMenu.frameCounter % LiveMenu.blinkColors.length)] : LiveMenu.palette[3], false);

        this.textFont.drawCharsColored(graphics, this.focused && i == this.selected ? 0 : 1, this.firstColumn[i].toCharArray(), 1 + (this.columnWidths[0] >> 1), this.rowY + (this.rowHeight >> 1), 3);

        Painter.fillRect(graphics, 2 + this.columnWidths[0], this.rowY, this.columnWidths[1], this.rowHeight, 20, this.focused && i == this.selected ? LiveMenu.blinkColors[(LiveMenu.frameCounter % LiveMenu.blinkColors.length)] : LiveMenu.palette[2], false);

        this.textFont.drawClipped(i, graphics, this.secondColumn[i], this.columnWidths[1] - 10, this.columnWidths[0] + 5, this.rowY + (this.rowHeight >> 1), 6);

        Painter.fillRect(graphics, 3 + this.columnWidths[0] + this.columnWidths[1], this.rowY, this.columnWidths[2], this.rowHeight, 20, this.focused && i == this.selected ? LiveMenu.blinkColors[(LiveMenu.frameCounter % LiveMenu.blinkColors.length)] : LiveMenu.palette[3], false);

        this.textFont.drawCharsColored(graphics, this.focused && i == this.selected ? 0 : 1, this.thirdColumn[i].toCharArray(), 123 - (this.overflowing ? 9 : 0), this.rowY + (this.rowHeight >> 1), 10);

        this.rowY += this.rowHeight + 1;
      }
    }

    Painter.drawRect(graphics, this.originX, this.originY, this.width, this.height, 20, LiveMenu.palette[0], 1);
    // scrollbar track and thumb
    Painter.fillRect(graphics, this.originX + this.width, this.originY, 11, this.height, 24, LiveMenu.palette[2], false);
    Painter.drawRect(graphics, this.originX + this.width - 1, this.originY + 1, 9, this.height - 2, 24, this.focused ? LiveMenu.blinkColors[(LiveMenu.frameCounter % LiveMenu.blinkColors.length)] : LiveMenu.palette[6], 1);

    // Thumb length scales with how much of the content fits, e.g. 128 * 122 / 260 = 60; setItems
    // must run first so contentHeight is set.
    this.thumbHeight = (this.height * (this.height - 6) / this.contentHeight);
    // Thumb position follows the selected index, not the scroll offset; a one-row list keeps it at
    // the top.
    this.thumbY = (this.selected * (this.height - 6 - this.thumbHeight) / Math.max(1, this.firstColumn.length - 1));
    Painter.fillRect(graphics, this.originX + this.width - 3, this.originY + 3 + this.thumbY, 5, this.thumbHeight, 24, this.focused ? LiveMenu.blinkColors[(LiveMenu.frameCounter % LiveMenu.blinkColors.length)] : LiveMenu.palette[6], false);

    this.paintCount += 1;
  }
}
