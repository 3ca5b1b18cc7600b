/*
 * Stand-in for the Mascot Capsule v3 renderer's Effect3D: holds the settings it is made with.
 */
package com.mascotcapsule.micro3d.v3;

public class Effect3D {
    public final int shading;
    public final boolean transparency;

    public Effect3D(Object light, int shading, boolean transparency, Texture sphereMap) {
        this.shading = shading;
        this.transparency = transparency;
    }
}
