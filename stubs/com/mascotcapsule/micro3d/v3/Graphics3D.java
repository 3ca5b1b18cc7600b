/*
 * Stand-in for the Mascot Capsule v3 renderer's Graphics3D: it draws nothing and only records
 * what renderPrimitives was given, as primitive and vertex totals.
 */
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    public static int calls;
    public static int primitiveTotal;
    public static int vertexTotal;

    public void bind(Graphics g) {
    }

    public void flush() {
    }

    public void release(Graphics g) {
    }

    /** The command's bits 24-26 give the vertices of each primitive. */
    public void renderPrimitives(Texture texture, int x, int y, FigureLayout layout, Effect3D effect, int command,
                                 int count, int[] vertices, int[] normals, int[] textureCoords, int[] colors) {
        calls++;
        primitiveTotal += count;
        vertexTotal += count * (command >> 24 & 7);
    }
}
