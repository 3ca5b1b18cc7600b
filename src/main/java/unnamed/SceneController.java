/*
 * Up is -1 or 50, down is -2 or 56, and select is -5, -6 or 53. Selecting item 0 opens the online
 * menu; any other item opens the map.
 */
package unnamed;

/**
 * Takes the title's keys: up and down move the selected item, select opens the online menu or
 * the map scene.
 */
public final class SceneController {
    private TitleScene scene;

    public SceneController(TitleScene scene) {
        this.scene = scene;
    }

    public void keyPressed(int code) {
        if (code == -1 || code == 50) {
            // Adding length minus one moves up without a negative remainder: with 3 items, from 0
            // it gives (0+2)%3 = 2.
            scene.selectedItem = (scene.selectedItem + SceneView.items.length - 1) % SceneView.items.length;
        } else if (code == -2 || code == 56) {
            scene.selectedItem = (scene.selectedItem + 1) % SceneView.items.length;
        } else if (code == -5 || code == -6 || code == 53) {
            if (scene.selectedItem == 0) {
                LiveMenu menu = new LiveMenu(new SavedProgress(), Screen.font, Screen.font, 0);
                menu.mapKeys(-5, -7, -1, -2, -7, -3, -4, 50, 56, 52, 54);
                menu.setViewSize(Screen.width, Screen.height);
                menu.openMain();
                Screen.menu = menu;
            } else {
                // Passes the title scene so that back in the map returns to it.
                Screen.scene = new MapScene(scene, MapScene.MAP);
            }
        }
    }
}
