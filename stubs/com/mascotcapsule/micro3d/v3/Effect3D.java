/*
 * Stand-in for the Mascot Capsule v3 renderer's Effect3D: the stand-in renderer applies no
 * lighting, shading or blending, so it keeps none of them.
 */
package com.mascotcapsule.micro3d.v3;

public class Effect3D {
    public Effect3D(Object light, int shading, boolean transparency, Texture sphereMap) {
    }
}
