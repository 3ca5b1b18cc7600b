/*
 * Measures how long each frame takes, converts that to frames per second using the system clock,
 * and paints a small readout. tick must run once per frame. It zeroes RenderStats.polygonCount,
 * turns the milliseconds since the last counted frame into an integer fps, and folds that value
 * into a rolling average over a 100-slot ring. pause and resume bracket a suspension so the paused
 * gap is not counted, and drawStats draws fps, memory and polygon lines stacked above the
 * bottom-right corner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FpsMonitor
{
  private long frameStart = System.currentTimeMillis();
  private long pausedAt;
  public int frameTime = 0;
  public long now = 0L;
  private int averageFps;
  private int fps;
  private int sampleCount = 100;
  private int sampleIndex = 0;
  /**
   * Ring of recent fps values; a zero slot is either not yet written or came from a frame slower
   * than one second, and the average skips it.
   */
  private int[] samples;
  private StringBuffer textBuffer = new StringBuffer(100);

  public FpsMonitor()
  {
    this.averageFps = (this.fps = 0);
    this.samples = new int[this.sampleCount];
  }

  public final void drawStats(Graphics graphics)
  {
    if (this.fps == 0) {
      return;
    }

    int lineHeight = graphics.getFont().getHeight();

    graphics.setColor(16777215);

    graphics.setClip(0, 0, Screen.width, Screen.height);

    this.textBuffer.setLength(0);

    this.textBuffer.append("FPS : ");
    this.textBuffer.append(this.fps);
    this.textBuffer.append(" / ");
    this.textBuffer.append(this.averageFps);

    // Anchor 40 is Graphics.RIGHT | BOTTOM, so each line ends at the right edge with its bottom on
    // the given y.
    graphics.drawString(this.textBuffer.toString(), Screen.width, Screen.height - 30, 40);

    long freeMemory = Runtime.getRuntime().freeMemory();
    long totalMemory = Runtime.getRuntime().totalMemory();
    this.textBuffer.setLength(0);
    this.textBuffer.append("M: ");
    this.textBuffer.append(freeMemory / 1000L);
    this.textBuffer.append(" / ");
    this.textBuffer.append(totalMemory / 1000L);

    graphics.drawString(this.textBuffer.toString(), Screen.width, Screen.height - 30 - lineHeight, 40);

    this.textBuffer.setLength(0);
    this.textBuffer.append("Face: ");
    this.textBuffer.append(RenderStats.polygonCount);
    graphics.drawString(this.textBuffer.toString(), Screen.width, Screen.height - 30 - lineHeight * 2, 40);
  }

  public final float getAverageFps()
  {
    return this.averageFps;
  }

  public final void pause()
  {
    // Stores how far into the current frame the pause came, so resume can restore that elapsed
    // part.
    this.pausedAt = (System.currentTimeMillis() - this.frameStart);
  }

  public final void resume()
  {
    // Shifting frameStart forward by the paused span means the next tick counts only time spent
    // running.
    this.frameStart = (System.currentTimeMillis() - this.pausedAt);
  }

  public final void tick()
  {
    RenderStats.polygonCount = 0;

    this.now = System.currentTimeMillis();
    this.frameTime = ((int)(this.now - this.frameStart));

    // Under 1 ms the division below would fail; frameStart stays put so the time adds up until a
    // later tick.
    if (this.frameTime < 1)
    {
      return;
    }

    // Integer division, e.g. 16 ms gives 62 and anything over 1000 ms gives 0.
    this.fps = (1000 / this.frameTime);

    this.frameStart = this.now;

    this.samples[this.sampleIndex] = this.fps;

    // average over the samples recorded so far, skipping empty slots
    int sum = 0;
    int recorded = 0;
    for (int j = 0; j < this.sampleCount; j++)
    {
      if (this.samples[j] == 0)
        continue;
      sum += this.samples[j];
      recorded++;
    }
    this.averageFps = (recorded > 0 ? sum / recorded : 0);

    this.sampleIndex += 1;

    if (this.sampleIndex >= this.sampleCount)
    {
      this.sampleIndex = 0;
    }
  }
}
