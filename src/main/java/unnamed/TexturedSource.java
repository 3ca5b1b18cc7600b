/*
 * Pairs a drawing mode with a TextureRef made from a texture name; the texture loads only when
 * that reference is first asked for it.
 */
package unnamed;

/**
 * A mesh source drawn with one texture.
 */
public final class TexturedSource implements MeshSource {
    private int mode;
    private TextureRef texture;

    public TexturedSource(String textureName, int mode) {
        this.mode = mode;
        texture = new TextureRef(textureName);
    }

    public int getMode() {
        return mode;
    }

    public TextureRef getTextureRef() {
        return texture;
    }
}
