/*
 * Starts the app once from Splash and replays a script of a person's steps read from the system
 * property steps, saving a screenshot after the launch, after the first settle, and after each
 * step. Each step is split at its first ':' into a verb and an argument, and an unknown verb
 * throws. Once no activity is on top, the remaining steps are skipped and the screenshot helper
 * only logs that the app closed. At the end, every intent the phone recorded as handed to another
 * app is printed.
 */
package com.pelrelio.shivakumar;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from Splash with the backend stand-in, Robolectric being the phone (see README).
 * A person's part is given in -Dsteps, separated by ';': tap:ID, type:ID=TEXT, back, allow,
 * nav:MENU_ID (a drawer entry), row:LIST_ID:POSITION[:ID], scroll:LIST_ID, refresh:ID, and
 * restart (the app is closed and started again from Splash; what it stored stays).
 * Each screen reached is saved as target/run/NN-Screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    /**
     * Numbers the screenshots in the order they are taken; %02d pads the number, so the third shot
     * of Splash becomes 03-Splash.png and the files sort in order.
     */
    private int shots;

    @Test
    public void run() throws Exception {
        Phone phone = new Phone();
        phone.start(Splash.class, new android.content.Intent(phone.app, Splash.class));
        shot(phone, "start");
        phone.settle();
        shot(phone, "then");
        // With no property set, the split yields a single empty step, which is skipped.
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            // Steps after the app has closed are skipped rather than run against a missing
            // activity.
            if (step.isEmpty() || phone.top() == null) continue;
            // A limit of 2 keeps later colons in the argument: "row:newsList:3:likeLayout" gives
            // the verb row and the argument "newsList:3:likeLayout".
            String[] p = step.split(":", 2);
            switch (p[0]) {
                case "tap": phone.tap(p[1]); break;
                // Splits at the first '=', so the text may hold '=': "type:emailET=a=b" types
                // "a=b". With no '=', indexOf is -1 and substring throws.
                case "type": phone.type(p[1].substring(0, p[1].indexOf('=')), p[1].substring(p[1].indexOf('=') + 1)); break;
                case "back": phone.back(); break;
                case "restart":
                    // Closes every activity and starts again from Splash; stored preferences stay
                    // as they were.
                    phone.closeAll();
                    phone.start(Splash.class, new android.content.Intent(phone.app, Splash.class));
                    shot(phone, step);
                    phone.settle();
                    break;
                case "allow": phone.allow(); break;
                case "scroll": phone.scrollToEnd(p[1]); break;
                case "refresh": phone.pullToRefresh(p[1]); break;
                case "nav":
                    ((LandingScreenTemp) phone.top()).onNavigationItemSelected(((android.support.design.widget.NavigationView)
                            phone.view("nav_view")).getMenu().findItem(phone.app.getResources()
                            .getIdentifier(p[1], "id", phone.app.getPackageName())));
                    phone.settle();
                    break;
                case "row": {
                    // The argument is LIST_ID:POSITION with an optional child id; a position that
                    // is not a number makes parseInt throw.
                    String[] r = p[1].split(":");
                    android.view.View row = phone.row(r[0], Integer.parseInt(r[1]));
                    if (r.length > 2) row = row.findViewById(phone.app.getResources().getIdentifier(r[2], "id", phone.app.getPackageName()));
                    row.performClick();
                    phone.settle();
                    break;
                }
                default: throw new IllegalArgumentException("unknown step " + step);
            }
            shot(phone, step);
        }
        for (android.content.Intent i : phone.external) System.out.println("[run] handed to another app: " + i);
    }

    private void shot(Phone phone, String step) throws Exception {
        if (phone.top() == null) {
            System.out.println("[run] " + step + " -> the app closed");
            return;
        }
        // Adds "-dialog" to the name when a dialog is showing over the top activity.
        String name = String.format("%02d-%s%s.png", ++shots, phone.top().getClass().getSimpleName(), phone.dialog() != null ? "-dialog" : "");
        File f = phone.screenshot(new File("target/run", name));
        System.out.println("[run] " + step + " -> " + f);
    }
}
