/*
 * Keeps a texture resource name and creates the MascotCapsule texture on the first request, then
 * hands back that same object.
 */
package unnamed;

import java.io.IOException;

import com.mascotcapsule.micro3d.v3.Texture;

/**
 * A texture resource, loaded the first time it is drawn.
 */
public final class TextureRef {
    private String name;
    private Texture texture;

    public TextureRef(String name) {
        this.name = name;
    }

    public Object getNativeTexture() {
        if (texture == null) {
            try {
                texture = new Texture(name, true);
            } catch (IOException e) {
                // On failure the error is logged and null is returned, and the next call tries
                // loading again.
                DebugLog.logError(e, name);
            }
        }
        return texture;
    }
}
