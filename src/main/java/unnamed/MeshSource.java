package unnamed;

/**
 * What a mesh is made from; its mode is the blending the renderer draws it with.
 */
public interface MeshSource {
    /**
     * The renderer picks its blending from this value.
     */
    int getMode();
}
