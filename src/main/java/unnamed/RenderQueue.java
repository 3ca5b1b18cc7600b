/*
 * Collects mesh, source and pose triples in eight layer lists during a frame. Then draw binds the
 * renderer to the graphics and draws layers 0 to 7, each in the order added. It clears each list
 * after drawing it, then flushes and releases the renderer.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Meshes queued for one frame by layer, drawn lowest layer first.
 */
public final class RenderQueue {
    private Vector[] layers = new Vector[8];

    public RenderQueue() {
        for (int i = 0; i < layers.length; ++i) {
            layers[i] = new Vector();
        }
    }

    /**
     * Layer must be 0 to 7; any other number throws ArrayIndexOutOfBoundsException.
     */
    public void add(int layer, MeshBuffer mesh, MeshSource source, PoseMatrix pose) {
        layers[layer].addElement(new Object[] { mesh, source, pose });
    }

    /**
     * Draws and empties the queue.
     */
    public void draw(FigureRenderer renderer, Graphics g) {
        renderer.bind(g);
        for (int i = 0; i < layers.length; ++i) {
            for (int j = 0; j < layers[i].size(); ++j) {
                Object[] entry = (Object[]) layers[i].elementAt(j);
                renderer.drawFigure((MeshBuffer) entry[0], (MeshSource) entry[1], (PoseMatrix) entry[2]);
            }
            layers[i].removeAllElements();
        }
        renderer.flush();
        renderer.release();
    }
}
