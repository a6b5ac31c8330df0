package cn.ralnovan.task;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (not a test: its name is outside surefire's pattern). Starts the backend
 * stand-in and the app from its launcher intent under Robolectric on a 360x780 dp phone screen, prints
 * each screen a user sees (and the calls the stand-in received meanwhile) and saves a PNG of it under
 * target/screens/, then takes the user's steps from -Dsteps="...":
 *
 *   tap:ID_OR_TEXT   tap a view by id name or text        back        press back
 *   tab:N            pick bottom tab N (0-based)          wait:S      wait S seconds
 *   scroll:ID_OR_TEXT  swipe the screen up until that view is in sight
 *   install          install the APK the app asked to install
 *   installed:PKG    have PKG installed before start      leave:S     leave the app for S seconds
 *
 *   mvn -q test -Dtest=LaunchApp -Dsteps="tab:1 tap:bt_preview tap:bt_submit wait:4 tap:关闭"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class LaunchApp {
    /**
     * screen numbers the printed screens and the PNG files; calls counts the server requests
     * already printed, so each is printed once.
     */
    private int screen, calls;

    @Test
    public void launch() {
        // With no property this gives one empty step, which the loop skips.
        String[] steps = System.getProperty("steps", "").trim().split("\\s+");
        AppHost host = new AppHost();
        // installed: steps run before launch so the app sees the package at start; the main loop
        // skips them.
        for (String step : steps) {
            if (step.startsWith("installed:")) {
                host.installPackage(step.substring("installed:".length()));
            }
        }
        show(host.launch(), "start");
        show(host.advance(5000), "wait:5");
        for (String step : steps) {
            if (step.isEmpty() || step.startsWith("installed:")) {
                continue;
            }
            // The argument is everything after the first colon, so a text with a colon stays
            // whole; steps without one get an empty argument.
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            if (step.startsWith("tap:")) {
                host.tap(arg);
            } else if (step.equals("back")) {
                host.back();
            } else if (step.startsWith("scroll:")) {
                host.scroll(arg);
            } else if (step.startsWith("tab:")) {
                // A non-numeric argument throws NumberFormatException and ends the run.
                host.tab(Integer.parseInt(arg));
            } else if (step.startsWith("wait:")) {
                host.advance(Long.parseLong(arg) * 1000);
            } else if (step.equals("install")) {
                host.install();
            } else if (step.startsWith("leave:")) {
                host.leave(Integer.parseInt(arg));
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
            show(host, step);
        }
    }

    private void show(AppHost host, String step) {
        screen++;
        System.out.println("=== " + screen + " after " + step);
        System.out.print(host.describe());
        // Prints only the requests that came in since the previous screen; skipped when there is
        // no server.
        for (; AppHost.server() != null && calls < AppHost.server().requests().size(); calls++) {
            com.google.gson.JsonObject call = AppHost.server().requests().get(calls);
            System.out.println("  server: " + call.get("path").getAsString() + " " + call.get("params"));
        }
        // No screenshot when no activity is on top.
        if (host.top() != null) {
            host.screenshot(new File("target/screens/" + screen + "-" + host.top().getClass().getSimpleName() + ".png"));
        }
    }
}
