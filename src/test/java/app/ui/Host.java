package app.ui;

import org.microemu.app.Headless;

/**
 * Starts the MIDP host headless, once for all tests: a Canvas, Font or Image needs its device.
 */
class Host {

    private static boolean started = false;

    static synchronized void start() {
        if (!started) {
            Headless.main(new String[] {"--rms", "memory"});
            started = true;
        }
    }
}
