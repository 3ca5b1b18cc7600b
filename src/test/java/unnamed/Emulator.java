package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs test methods inside MicroEmulator, where lcdui, RMS and the MIDlet's resources work: the
 * game is started once, with the score-server stand-in behind the proxy setting.
 */
public final class Emulator {
    private static ClassLoader midletLoader;
    // the running game's MIDlet, handed to the emulator's copy of this class
    private static Object midlet;

    /**
     * Outside the emulator, runs the test's method inside it and returns true; inside, false.
     */
    public static boolean ranInside(Object test, String method) throws Throwable {
        // by name, as the emulator's loader may hold its own copy of the class
        if (test.getClass().getClassLoader().getClass().getName().equals(MIDletClassLoader.class.getName())) {
            return false;
        }
        // Started once per JVM; later calls reuse the emulator and the server.
        if (midletLoader == null) {
            // by name: a class loaded inside the emulator must not name the JDK's HTTP server
            Object server = Class.forName("server.ScoreServer").getMethod("start", int.class).invoke(null, 0);
            Object address = Class.forName("com.sun.net.httpserver.HttpServer").getMethod("getAddress").invoke(server);
            // The port actually bound is read back from the server's address.
            int port = ((InetSocketAddress) address).getPort();
            // Set before the emulator starts, so the game's HTTP requests reach the score server
            // on that port.
            System.setProperty("http.proxyHost", "localhost");
            System.setProperty("http.proxyPort", String.valueOf(port));
            // The 128 by 128 device matches graphics(), and records are held in memory only.
            Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "128", "128", "unnamed.Main" });
            midletLoader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        }
        // Set on every call, because the test runs in the emulator's copy of this class, which
        // reads midlet from its own static.
        Field handed = midletLoader.loadClass(Emulator.class.getName()).getDeclaredField("midlet");
        handed.setAccessible(true);
        handed.set(null, MIDletBridge.getCurrentMIDlet());
        Class<?> inside = midletLoader.loadClass(test.getClass().getName());
        try {
            // The test class needs a public no-argument constructor; a fresh instance is made
            // through the emulator's loader.
            inside.getMethod(method).invoke(inside.newInstance());
        } catch (InvocationTargetException e) {
            // Unwrapped, so an assertion failure inside is reported as itself.
            throw e.getCause();
        }
        return true;
    }

    /** The game's canvas. */
    public static Screen screen() throws Exception {
        return (Screen) get(midlet, "screen");
    }

    /** Reads a field that the test has no access to; target is the object, or its class for a static. */
    public static Object get(Object target, String name) throws Exception {
        // A Class target means a static field, which is read with a null object.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target instanceof Class ? null : target);
    }

    /** A 128 by 128 image to paint on; lcdui works inside the emulator only, so no test field holds one. */
    public static Graphics graphics() {
        return Image.createImage(128, 128).getGraphics();
    }

    public static void pause(long ms) throws InterruptedException {
        Thread.sleep(ms);
    }
}
