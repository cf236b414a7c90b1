package com.zalratec.bistbarg;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

/**
 * Runs the app in a test as a device does: the launcher activity of the manifest, each screen the
 * app opens, Volley's answers and the main looper's clock.
 */
final class Device {

    /**
     * Weak keys let the activities of a finished test be collected. leave() needs the controller
     * because an activity alone cannot drive its own lifecycle.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new WeakHashMap<>();

    private Device() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher activity, on a device that has its id. */
    static Activity launch() {
        // A fixed ANDROID_ID is set before each launch, so every launch in a test presents the
        // same device id.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5a3b7c9d1e2f4a6b");
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    static Activity start(Intent intent) {
        try {
            // The intent must name a component; only explicit intents can be started this way.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, post-create, resume and visible, so the returned screen
            // is laid out.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            // A component naming no class on the test classpath fails the test.
            throw new AssertionError(e);
        }
    }

    /** The user leaves the screen for another app: it is paused and stopped. */
    static void leave(Activity activity) {
        // Only activities started through start() are in the map.
        controllers.get(activity).pause().stop();
    }

    /** Lets the app run until it asks for another screen, and starts that screen. */
    static Activity next() {
        Intent[] started = new Intent[1];
        // getNextStartedActivity() takes the intent off the queue, so each started screen is
        // returned once. The array carries it out of the lambda.
        await(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return start(started[0]);
    }

    /** The screen the app asked for last, if it asked for one, without starting it. */
    static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Runs the main looper and its clock, with the network's answers, until the condition holds. */
    static void await(BooleanSupplier condition) {
        // The limit is in wall time. Each step sleeps at least 10 ms, so there are at most 1500
        // steps, which is at most 75 s of looper time (1500 × 50 ms).
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("the app did not get there in time; last toast: " + toast());
            }
            step();
        }
    }

    /** Runs the main looper for a while, for answers that change nothing a test can wait for. */
    static void settle() {
        // 40 steps move the looper clock by 2 s (40 × 50 ms) and take at least 400 ms of wall
        // time.
        for (int i = 0; i < 40; i++) {
            step();
        }
    }

    private static void step() {
        // Idling runs every task due within the next 50 ms. The sleep lets Volley's network
        // threads post their answers to the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller still sees it.
            Thread.currentThread().interrupt();
        }
    }

    static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        // The shadow's current focus is set as well, so code that asks the activity for its
        // focused view finds this field.
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Clicks the visible view that shows the text. */
    static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            fail("no \"" + text + "\" on " + screen(activity));
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // Only a shown view matches, so hidden views with the same text are skipped. The first
        // match in depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String toast() {
        // Null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    static String text(int resId) {
        return app().getString(resId);
    }

    /** The screen as a user reads it: its title, then every visible text. */
    static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName() + ": " + activity.getTitle());
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty field is read by its hint, as a user sees it.
            if (text.length() == 0 && view instanceof EditText) {
                text = ((EditText) view).getHint();
            }
            if (text != null && text.length() > 0) {
                // Line breaks become spaces, so each view gives exactly one line of the dump.
                out.append("\n  ").append(text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
