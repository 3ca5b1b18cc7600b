package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsTitleThenOnlineMenuAndBack() throws Throwable {
        if (Emulator.ranInside(this, "startShowsTitleThenOnlineMenuAndBack")) {
            return;
        }
        Screen screen = Emulator.screen();
        assertTrue(Screen.scene instanceof TitleScene);
        assertEquals(0.001F, TableLoader.scale, 0.0F);
        screen.keyPressed(-5);
        LiveMenu menu = Screen.menu;
        assertNotNull(menu);
        assertEquals((byte) 0, Emulator.get(menu, "_currentMenu"));
        screen.keyPressed(-5);
        assertEquals(Boolean.TRUE, Emulator.get(menu, "dialogVisible"));
        screen.keyPressed(-5);
        screen.keyPressed(-7);
        assertEquals((byte) 8, Emulator.get(menu, "_currentMenu"));
        screen.keyPressed(-7);
        assertNull(Screen.menu);
    }
}
