/*
 * Growable int list over a plain array, where size counts used slots and can be less than the
 * array length. append copies values in, appendWithOffset adds a constant to each copied value,
 * and setData adopts a caller's array as completely full.
 */
package unnamed;

public final class IntArrayList
{
  private int size;
  private int[] data;
  private int unused = 0;

  public final void clear()
  {
    // Keeps the backing array; later appends overwrite from index 0.
    this.size = 0;
  }

  public IntArrayList()
  {
    this.size = 0;
    this.data = null;
  }

  public final void setData(int[] values)
  {
    this.data = null;
    this.data = values;
    this.size = values.length;
  }

  public final int size()
  {
    return this.size;
  }

  /**
   * Returns the backing array itself, whose slots past size may hold old values.
   */
  public final int[] getData()
  {
    return this.data;
  }

  // grows the backing array by the given number of slots
  private void ensureCapacity(int extra)
  {
    // Grows by exactly the shortfall, e.g. size 4 in a 4-slot array plus 3 values grows to 7, so
    // every overflowing append copies the array again.
    if (extra < 1) {
      return;
    }

    int[] old = this.data;
    this.data = new int[this.data.length + extra];

    System.arraycopy(old, 0, this.data, 0, this.size);
  }

  public final void appendWithOffset(int[] values, int offset)
  {
    if (this.data == null) {
      this.data = new int[values.length];
    }

    if (this.size + values.length > this.data.length)
    {
      ensureCapacity(this.size + values.length - this.data.length);
    }

    for (int i = 0; i < values.length; i++)
      this.data[(this.size + i)] = values[i] + offset;
    this.size += values.length;
  }

  public final void append(int[] values)
  {
    if (this.data == null)
    {
      this.data = new int[values.length];
    }

    if (this.size + values.length > this.data.length)
    {
      ensureCapacity(this.size + values.length - this.data.length);
    }

    for (int i = 0; i < values.length; i++)
      this.data[(this.size + i)] = values[i];
    this.size += values.length;
  }
}
