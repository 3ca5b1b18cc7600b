package unnamed;

/**
 * The camera's axes in the world: camera-facing quads are built along them.
 */
public final class Transform {
    public Vector3 up;
    public Vector3 right;

    public Transform(Vector3 up, Vector3 right) {
        // The vectors are kept, not copied, so changing them changes this transform.
        this.up = up;
        this.right = right;
    }
}
