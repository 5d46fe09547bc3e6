/*
 * Runs Pub Quiz under Robolectric from the command line and plays the steps given as arguments.
 * main passes the arguments to the test through the system property pubquiz.steps, runs this class
 * as a JUnit test, prints any failure traces and exits with 0 or 1. play() reads the steps twice.
 * The first pass applies every size: step before the Device is built, and the second pass drives
 * that Device one step at a time before stopping it.
 */
package com.jalrezo.multipacks.trivia;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import com.zenvevo.meat.MidpTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts Pub Quiz with Robolectric standing in for the device and plays the steps given on the command line:
 * KEY (a KeyEvent name without KEYCODE_, e.g. DPAD_DOWN, DPAD_CENTER, 0), tap:X,Y, wait:FRAMES, land, port,
 * png:NAME (writes target/NAME.png), and size:QUALIFIERS (first, e.g. size:w480dp-h800dp).
 */
@RunWith(MidpTestRunner.class)
public class PubQuizLauncher {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The test runs inside JUnit, not from main, so the steps reach it through this property
        // rather than as parameters.
        System.setProperty("pubquiz.steps", String.join(" ", args));
        Result result = JUnitCore.runClasses(PubQuizLauncher.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        // A missing or blank property trims to "", which splits into a single empty step, and the
        // loop below skips that step.
        String[] steps = System.getProperty("pubquiz.steps", "").trim().split("\\s+");
        // Qualifiers are applied before the Device is created, so a size: step anywhere in the
        // list takes effect from the start.
        for (String step : steps)
            if (step.startsWith("size:"))
                RuntimeEnvironment.setQualifiers(step.substring(5));
        Device device = new Device();
        for (String step : steps) {
            if (step.isEmpty() || step.startsWith("size:"))
                continue;
            // The limit of 2 keeps everything after the first colon as the argument, so
            // "tap:10,20" gives "tap" and "10,20".
            String[] parts = step.split(":", 2);
            switch (parts[0]) {
                case "tap":
                    String[] xy = parts[1].split(",");
                    device.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
                    break;
                case "wait":
                    device.frames(Integer.parseInt(parts[1]));
                    break;
                case "land":
                case "port":
                    // "land" gives turn(true) and "port" gives turn(false).
                    device.turn(parts[0].equals("land"));
                    break;
                case "png":
                    File file = new File("target", parts[1] + ".png");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        device.screen().compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    System.out.println("Wrote " + file.getAbsolutePath());
                    break;
                // Any other step is taken as a key name, so "DPAD_DOWN" becomes
                // KeyEvent.KEYCODE_DPAD_DOWN.
                default:
                    device.key(KeyEvent.keyCodeFromString("KEYCODE_" + step));
            }
        }
        device.stop();
    }
}
