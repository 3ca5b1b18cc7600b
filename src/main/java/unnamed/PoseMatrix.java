package unnamed;

import com.mascotcapsule.micro3d.v3.AffineTrans;

/**
 * A figure's placement, held as the renderer's own transform.
 */
public final class PoseMatrix {
    private AffineTrans transform = new AffineTrans();

    public PoseMatrix() {
        // Starts as the identity, so a figure with an unchanged pose is not moved.
        transform.setIdentity();
    }

    public Object getNativeTransform() {
        return transform;
    }
}
