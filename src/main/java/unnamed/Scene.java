package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game: its music, its view and the controller that takes its keys.
 */
public class Scene {
    public SoundPlayer soundPlayer;
    public SceneView view;
    public SceneController controller;

    public void paint(Graphics g) {
        // view and controller must be set before the scene is shown, since paint and keys go
        // straight to them.
        view.paint(g, this);
    }

    public void keyPressed(int code) {
        controller.keyPressed(code);
    }
}
