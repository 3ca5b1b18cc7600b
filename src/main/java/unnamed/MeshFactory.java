/*
 * Makes each mesh a FigureMesh, which SceneModel's cast relies on.
 */
package unnamed;

public final class MeshFactory {

    public static MeshBuffer create(MeshSource source) {
        return new FigureMesh(source);
    }
}
