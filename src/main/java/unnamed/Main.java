package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: loads the tables, shows the title scene with its music and starts the frame loop.
 */
public final class Main extends MIDlet {
    private Screen screen;

    protected void startApp() {
        // startApp runs again after a pause, so setup happens only on the first call.
        if (screen == null) {
            TableLoader.load();
            screen = new Screen();
            TitleScene title = new TitleScene();
            // The music starts before the title is shown.
            title.soundPlayer.play(title.soundIndex);
            Screen.scene = title;
            Display.getDisplay(this).setCurrent(screen);
            new Thread(screen).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
