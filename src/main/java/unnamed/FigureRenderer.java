/*
 * Builds batches of triangles or quads from indexed figure meshes and submits them through
 * Graphics3D.renderPrimitives. A caller binds a Graphics target first (bind applies the viewport
 * clip), then draws figures, then calls flush and release. drawFigure puts the pose on top of the
 * layout's current transform and copies vertex, normal and UV data from index strips into shared
 * flat buffers. It submits whenever 255 primitives are buffered and once more at the end, then
 * restores the layout's transform. A figure with no polygons of its own is drawn from its parts,
 * each shifted by its own offset, and polygon totals are added to the inherited polygonCount.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

import javax.microedition.lcdui.Graphics;

/**
 * Draws figure meshes through the Graphics3D primitive renderer.
 */
public final class FigureRenderer extends RenderStats {
    /**
     * Static, so all instances share this matrix; applyTransform resets it to identity before each
     * use.
     */
    private static AffineTrans scratchTransform = new AffineTrans();

    private Graphics3D graphics3d;
    private Graphics canvas;
    private AffineTrans baseTransform;
    private Effect3D effect;
    private int[] vertexBuffer;
    private int[] normalBuffer;
    private int[] uvBuffer;
    private int[] primitiveAttrs;
    /**
     * Next free vertex slot; beginBatch resets it, and so does each submit made partway through a
     * batch.
     */
    private int vertexCount;
    private int primitiveCount;
    /**
     * renderFlags, texture and layout hold the batch state set by beginBatch and passed to every
     * renderPrimitives call in that batch.
     */
    private int renderFlags;
    private Texture texture;
    private FigureLayout layout;

    public FigureRenderer() {
        // The sizes fit the 255-primitive cap at up to 4 vertices each: 255 * 4 = 1020 vertices,
        // so 3060 ints for xyz, 2040 for UV pairs and 255 per-primitive attributes.
        vertexBuffer = new int[3060];
        normalBuffer = new int[3060];
        uvBuffer = new int[2040];
        primitiveAttrs = new int[255];
        graphics3d = new Graphics3D();
        baseTransform = new AffineTrans();
        baseTransform.setIdentity();
        effect = new Effect3D(null, 0, true, null);
    }

    /**
     * Binds a raw Graphics target and applies the clip rect.
     */
    public final void bind(Object graphics) {
        // Fails with ClassCastException unless given an lcdui Graphics; the clip comes from the
        // inherited viewport and is set before Graphics3D binds.
        canvas = (Graphics) graphics;
        canvas.setClip(viewport.x, viewport.y, viewport.width, viewport.height);
        graphics3d.bind(canvas);
    }

    /**
     * Flushes the Graphics3D context.
     */
    public final void flush() {
        graphics3d.flush();
    }

    /**
     * Releases the Graphics3D binding.
     */
    public final void release() {
        // Releases the canvas stored by bind, so bind must have run first.
        graphics3d.release(canvas);
    }

    /**
     * Copies dest into baseTransform and builds scratch as the pose scaled by 10, then sets the
     * layout to dest * scratch; e.g. a pose translation of (5, 0, -2) becomes (50, 0, -20). With a
     * null pose only the rotation part is scaled. The layout's transform is replaced, so callers
     * restore it afterwards.
     */
    private void applyTransform(PoseMatrix matrix, AffineTrans dest, FigureLayout layout) {
        baseTransform.set(dest);
        scratchTransform.setIdentity();
        if (matrix != null) {
            AffineTrans mat = (AffineTrans) matrix.getNativeTransform();
            scratchTransform.mul(mat);
            // scale only touches the 3x3 rows, so the translation column is multiplied here to
            // match the same factor.
            scratchTransform.m03 *= 10;
            scratchTransform.m13 *= 10;
            scratchTransform.m23 *= 10;
        }

        scale(scratchTransform, 10.0F, 10.0F, 10.0F);
        baseTransform.mul(scratchTransform);
        layout.setAffineTrans(baseTransform);
    }

    // Scales the rotation rows of the transform, one factor per row.
    private static void scale(AffineTrans trans, float sx, float sy, float sz) {
        // Each product is a float and is turned back into an int through FixedMath.toInt; the
        // translation entries m03, m13 and m23 are left alone.
        trans.m00 = FixedMath.toInt(trans.m00 * sx);
        trans.m01 = FixedMath.toInt(trans.m01 * sx);
        trans.m02 = FixedMath.toInt(trans.m02 * sx);
        trans.m10 = FixedMath.toInt(trans.m10 * sy);
        trans.m11 = FixedMath.toInt(trans.m11 * sy);
        trans.m12 = FixedMath.toInt(trans.m12 * sy);
        trans.m20 = FixedMath.toInt(trans.m20 * sz);
        trans.m21 = FixedMath.toInt(trans.m21 * sz);
        trans.m22 = FixedMath.toInt(trans.m22 * sz);
    }

    /**
     * Must run before addPrimitives or the quad loop, because both write from vertexCount and
     * primitiveCount.
     */
    private void beginBatch(FigureLayout layout, int flags, Texture texture) {
        vertexCount = 0;
        primitiveCount = 0;
        renderFlags = flags;
        this.texture = texture;
        this.layout = layout;
    }

    /**
     * Submits whatever is left after the last mid-batch submit; a batch of 300 triangles goes out
     * as 255 there and 45 here.
     */
    private void flushBatch() {
        if (primitiveCount > 0) {
            graphics3d.renderPrimitives(texture, 0, 0, layout, effect, renderFlags,
                primitiveCount, vertexBuffer, normalBuffer, uvBuffer, primitiveAttrs);
        }

        // Only the texture is cleared; the flags and layout stay until the next beginBatch.
        texture = null;
    }

    /**
     * Each strip of length n yields n - 2 triangles from sliding windows of three indices. For
     * stripLengths {4, 3} that gives indices[0..2], indices[1..3], then indices[4..6]: 3 triangles
     * and 9 vertices. The part offset is added to every position, and UVs are copied only when
     * present.
     */
    private void addPrimitives(short[] positions, short[] uvs, short[] normals,
                               int[] polyCounts, int[] stripLengths, int stripCount,
                               int[] indices, int indexOffset, int offsetX, int offsetY, int offsetZ) {
        int base = 0;

        for (int p = 0; p < stripCount; ++p) {
            // A strip shorter than 3 makes the bound negative, so it yields nothing, though base
            // still moves past it.
            for (int t = 0; t <= stripLengths[p] - 3; ++t) {
                int offset0 = base + t;

                for (int i = 0; i < 3; ++i) {
                    int idx = indices[offset0 + i];
                    // The slot comes from vertexCount, not from t, so vertices append one after
                    // another across strips and across parts.
                    int dst = this.vertexCount * 3;
                    int src = idx * 3;
                    vertexBuffer[dst] = offsetX + positions[src];
                    vertexBuffer[dst + 1] = offsetY + positions[src + 1];
                    vertexBuffer[dst + 2] = offsetZ + positions[src + 2];
                    if (uvs != null) {
                        dst = this.vertexCount << 1;
                        src = idx << 1;
                        uvBuffer[dst] = uvs[src];
                        uvBuffer[dst + 1] = uvs[src + 1];
                    }

                    this.vertexCount++;
                }

                primitiveCount++;
                // When the buffers are full they are submitted with the batch's texture, layout
                // and flags, and filling restarts at slot 0.
                if (primitiveCount >= 255) {
                    graphics3d.renderPrimitives(texture, 0, 0, layout, effect, renderFlags,
                        primitiveCount, vertexBuffer, normalBuffer, uvBuffer, primitiveAttrs);
                    primitiveCount = 0;
                    this.vertexCount = 0;
                }
            }

            base += stripLengths[p];
        }
    }

    /**
     * Renders one figure mesh with the supplied pose matrix.
     */
    public final boolean drawFigure(MeshBuffer buffer, MeshSource source, PoseMatrix pose) {
        // The buffer must be a FigureMesh; if it is not ready after update, nothing is drawn or
        // counted and false is returned.
        FigureMesh figure = (FigureMesh) buffer;
        figure.update();
        if (!figure.ready) {
            return false;
        }
        // A figure with no polygons of its own is drawn from its parts; with no parts either, it
        // returns false.
        if (figure.polygonCount < 1) {
            if (figure.parts.size() > 0) {
                FigureLayout layout = viewport.getLayout();
                AffineTrans prevTransform = layout.getAffineTrans();
                applyTransform(pose, prevTransform, layout);
                TexturedSource texMesh = (TexturedSource) source;
                TextureRef textureRef = texMesh.getTextureRef();
                Texture textureObj = null;
                if (textureRef != null) {
                    textureObj = (Texture) textureRef.getNativeTexture();
                }

                FigurePart part = (FigurePart) figure.parts.elementAt(0);
                Vector3 offset = (Vector3) figure.partOffsets.elementAt(0);
                // The flags come from the first part's UVs, with no normals or attributes and 3
                // vertices per primitive, and apply to every part in this batch.
                int flags = computeFlags(part.uvs, null, null, 3, texMesh);
                int[] stripLengths = part.stripLengths;
                int stripCount = stripLengths.length;
                int[] indices = part.indices;
                int offsetX = FixedMath.toInt(offset.x);
                int offsetY = FixedMath.toInt(offset.y);
                int offsetZ = FixedMath.toInt(offset.z);
                // All parts share one batch, so primitives from different parts can go out in the
                // same submit.
                beginBatch(layout, flags, textureObj);
                addPrimitives(part.positions, part.uvs, null, null, stripLengths,
                    stripCount, indices, 3, offsetX, offsetY, offsetZ);
                // The count comes from each part's polygonCount, not from the triangles actually
                // emitted.
                polygonCount += part.polygonCount;

                for (int i = 1; i < figure.parts.size(); ++i) {
                    part = (FigurePart) figure.parts.elementAt(i);
                    offset = (Vector3) figure.partOffsets.elementAt(i);
                    offsetX = FixedMath.toInt(offset.x);
                    offsetY = FixedMath.toInt(offset.y);
                    offsetZ = FixedMath.toInt(offset.z);
                    stripLengths = part.stripLengths;
                    stripCount = stripLengths.length;
                    indices = part.indices;
                    addPrimitives(part.positions, part.uvs, null, null, stripLengths,
                        stripCount, indices, 3, offsetX, offsetY, offsetZ);
                    polygonCount += part.polygonCount;
                }

                flushBatch();
                // Puts back the transform applyTransform replaced, so later draws on this layout
                // see the caller's transform.
                layout.setAffineTrans(prevTransform);
                return true;
            } else {
                return false;
            }
        } else {
            FigureLayout layout = viewport.getLayout();
            AffineTrans prevTransform = layout.getAffineTrans();
            applyTransform(pose, prevTransform, layout);
            TexturedSource texMesh = (TexturedSource) source;
            TextureRef textureRef = texMesh.getTextureRef();
            Texture texture = null;
            if (textureRef != null) {
                texture = (Texture) textureRef.getNativeTexture();
            }

            // Unlike the parts path, normals and per-primitive attributes are used, and primitives
            // may have 3 or 4 vertices.
            int flags = computeFlags(figure.uvs, figure.normals, figure.primitiveAttrs,
                figure.verticesPerPrimitive, texMesh);
            int[] stripLengths = figure.stripLengths.getData();
            // The loop is bounded by size(), not by the length of the array from getData().
            int stripCount = figure.stripLengths.size();
            int[] indices = figure.indices.getData();
            beginBatch(layout, flags, texture);
            short[] positions = figure.positions;
            short[] uvs = figure.uvs;
            short[] normals = figure.normals;
            int[] attrs = figure.primitiveAttrs;
            int vertCount = figure.verticesPerPrimitive;
            // vp is the index where the current strip starts; ap counts emitted primitives across
            // all strips to pick each primitive's attribute.
            int vp = 0;
            int ap = 0;

            for (int p = 0; p < stripCount; ++p) {
                // The window moves by one index even for quads: a strip of length 6 with 4
                // vertices gives 3 quads (t = 0, 1, 2).
                for (int t = 0; t <= stripLengths[p] - vertCount; ++t) {
                    int base = vp + t;

                    for (int v = 0; v < vertCount; ++v) {
                        int idx = indices[base + v];
                        // Quads are stored as strips; swap the last two corners.
                        if (vertCount == 4) {
                            // For a window [a, b, c, d] the corners come out as a, b, d, c.
                            if (v == 2) {
                                idx = indices[base + v + 1];
                            } else if (v == 3) {
                                idx = indices[base + v - 1];
                            }
                        }

                        int dst = this.vertexCount * 3;
                        int src = idx * 3;
                        vertexBuffer[dst] = positions[src];
                        vertexBuffer[dst + 1] = positions[src + 1];
                        vertexBuffer[dst + 2] = positions[src + 2];
                        // Normals share the position stride and index, so normals[idx*3..idx*3+2]
                        // belong to the same vertex.
                        if (normals != null) {
                            normalBuffer[dst] = normals[src];
                            normalBuffer[dst + 1] = normals[src + 1];
                            normalBuffer[dst + 2] = normals[src + 2];
                        }

                        if (uvs != null) {
                            dst = this.vertexCount << 1;
                            src = idx << 1;
                            uvBuffer[dst] = uvs[src];
                            uvBuffer[dst + 1] = uvs[src + 1];
                        }

                        this.vertexCount++;
                    }

                    if (attrs != null) {
                        // The attribute slot is primitiveCount, which restarts after each submit,
                        // while ap keeps counting across the whole figure.
                        primitiveAttrs[primitiveCount] = attrs[ap];
                    }

                    ap++;
                    primitiveCount++;
                    // this.texture and this.layout are the values beginBatch set from the locals
                    // above.
                    if (primitiveCount >= 255) {
                        graphics3d.renderPrimitives(this.texture, 0, 0, this.layout, effect,
                            renderFlags, primitiveCount, vertexBuffer, normalBuffer, uvBuffer, primitiveAttrs);
                        primitiveCount = 0;
                        vertexCount = 0;
                    }
                }

                vp += stripLengths[p];
            }

            flushBatch();
            layout.setAffineTrans(prevTransform);
            // Counted from the figure's stored polygonCount, not from the primitives emitted.
            polygonCount += figure.polygonCount;
            return true;
        }
    }

    /**
     * Adds one bit group each for UVs, per-primitive attributes and normals, and one for 3 or 4
     * vertices per primitive (other counts add none). It always adds 16, plus bits chosen by the
     * source's mode. Example: UVs only, 3 vertices, mode 2 gives 12288 | 50331648 | 16 | 64 =
     * 50344016.
     */
    private static int computeFlags(short[] uvs, short[] normals,
                                    int[] attrs, int verticesPerPrimitive, MeshSource texMesh) {
        int flags = 0;
        if (uvs != null) {
            flags |= 12288;
        }

        if (attrs != null) {
            flags |= 2048;
        }

        if (normals != null) {
            flags |= 768;
        }

        if (verticesPerPrimitive == 3) {
            flags |= 50331648;
        } else if (verticesPerPrimitive == 4) {
            flags |= 67108864;
        }

        flags |= 16;
        // Modes 1 and 5 add 32, mode 2 adds 64, and modes 3 and 4 add 96 (both bits); any other
        // mode adds nothing.
        switch (texMesh.getMode()) {
        case 1:
        case 5:
            flags |= 32;
            break;
        case 2:
            flags |= 64;
            break;
        case 3:
        case 4:
            flags |= 96;
        }

        return flags;
    }
}
