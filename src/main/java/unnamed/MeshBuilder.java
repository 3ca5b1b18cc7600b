/*
 * Fills a MeshBuffer made by MeshFactory with four-vertex quads. addVertices appends
 * caller-supplied positions and texture coordinates. buildQuads derives four corners per center
 * point from the transform's right and up axes, rounds them into the buffer's short position
 * array, then appends that whole array. mode picks whether each quad is centred on its point or
 * stands on it.
 */
package unnamed;

/**
 * Builds quads that face the camera into a MeshBuffer sized for vertexCount vertices in groups
 * of four.
 */
public final class MeshBuilder
{
  private byte mode;
  private MeshBuffer vertexBuffer;

  public MeshBuilder(byte type, MeshSource source, int vertexCount)
  {
    this.mode = type;

    this.vertexBuffer = MeshFactory.create(source);
    this.vertexBuffer.setVertexCount(vertexCount);
    // e.g. 40 vertices give 10 polygons of 4 vertices each.
    this.vertexBuffer.setPolygons(vertexCount >> 2, 4);
  }

  public final int addVertices(short[] positions, short[] texCoords)
  {
    // Index of the first new vertex, read before append runs; returned both on success and when
    // the buffer is full.
    int first = this.vertexBuffer.vertexCount;

    if (!this.vertexBuffer.append(positions, null, null, texCoords, 0, positions.length / 3))
    {
      DebugLog.log("vertex buffer full");
      return first;
    }

    // Positions are xyz triples and uvs are pairs, hence the offsets first * 3 and first << 1.
    System.arraycopy(positions, 0, this.vertexBuffer.positions, first * 3, positions.length);

    short[] bufferTexCoords;
    if ((bufferTexCoords = this.vertexBuffer.uvs) != null) {
      System.arraycopy(texCoords, 0, bufferTexCoords, first << 1, texCoords.length);
    }
    return first;
  }

  public final MeshBuffer getVertexBuffer()
  {
    return this.vertexBuffer;
  }

  // writes one camera-facing quad (four corners) per center point
  public final void buildQuads(Transform transform, float[] widths, float[] heights, float[] centers, Vector3 offset, short[] texCoords, byte[] colors)
  {
    Vector3 up = transform.up;
    Vector3 right = transform.right;

    int count = widths.length;

    short[] positions = this.vertexBuffer.positions;

    // Corners come out in the order lower-left, lower-right, upper-left, upper-right relative to
    // the right and up axes.
    for (int j = 0; j < count; j++)
    {
      float cx = centers[(j * 3)] + offset.x;
      float cy = centers[(j * 3 + 1)] + offset.y;
      float cz = centers[(j * 3 + 2)] + offset.z;
      float rx = right.x * widths[j];
      float ry = right.y * widths[j];
      float rz = right.z * widths[j];
      float ux = up.x * heights[j];
      float uy = up.y * heights[j];
      float uz = up.z * heights[j];
      float x0;
      float y0;
      float z0;
      float x1;
      float y1;
      float z1;
      float x2;
      float y2;
      float z2;
      // Mode 0 puts corners at center ± 2(right ± up): with right (1,0,0), up (0,1,0), width and
      // height 1 and center at the origin they are (-2,-2), (2,-2), (-2,2), (2,2), a quad 4·width
      // by 4·height.
      if (this.mode == 0)
      {
        // centred on the point
        x0 = cx - 2.0F * (rx + ux);
        y0 = cy - 2.0F * (ry + uy);
        z0 = cz - 2.0F * (rz + uz);
        x1 = cx + 2.0F * (rx - ux);
        y1 = cy + 2.0F * (ry - uy);
        z1 = cz + 2.0F * (rz - uz);
        x2 = cx - 2.0F * (rx - ux);
        y2 = cy - 2.0F * (ry - uy);
        z2 = cz - 2.0F * (rz - uz);
        cx += 2.0F * (rx + ux);
        cy += 2.0F * (ry + uy);
        cz += 2.0F * (rz + uz);
      }
      else
      {
        // standing on the point
        x0 = cx - rx;
        y0 = cy - ry;
        z0 = cz - rz;
        x1 = cx + rx;
        y1 = cy + ry;
        z1 = cz + rz;
        x2 = x0 + 2.0F * ux;
        y2 = y0 + 2.0F * uy;
        z2 = z0 + 2.0F * uz;
        // cx, cy, cz are reused as the fourth corner; in mode 1 the same example gives (-1,0),
        // (1,0), (-1,2), (1,2), with the base on the point and 2·height tall.
        cx = x1 + 2.0F * ux;
        cy = y1 + 2.0F * uy;
        cz = z1 + 2.0F * uz;
      }

      // Each quad takes 12 shorts starting at j * 12; the short cast keeps only 16 bits, so
      // rounded coordinates must fit that range.
      int k = j * 12;
      positions[k] = ((short)MathUtil.round(x0));
      positions[(k + 1)] = ((short)MathUtil.round(y0));
      positions[(k + 2)] = ((short)MathUtil.round(z0));

      positions[(k + 3)] = ((short)MathUtil.round(x1));
      positions[(k + 4)] = ((short)MathUtil.round(y1));
      positions[(k + 5)] = ((short)MathUtil.round(z1));

      positions[(k + 6)] = ((short)MathUtil.round(x2));
      positions[(k + 7)] = ((short)MathUtil.round(y2));
      positions[(k + 8)] = ((short)MathUtil.round(z2));

      positions[(k + 9)] = ((short)MathUtil.round(cx));
      positions[(k + 10)] = ((short)MathUtil.round(cy));
      positions[(k + 11)] = ((short)MathUtil.round(cz));
    }

    // The count covers the whole position array, not only the quads written in this call.
    count = positions.length / 3;
    this.vertexBuffer.append(positions, null, colors, texCoords, 0, count);
  }
}
