/*
 * Robolectric tests for MoreAppsActivity's quit dialog and store links, driven through a real
 * back-key press. pressBack returns the dialog the activity shows, click runs a button and drains
 * the main looper, and exitStatus wraps click to catch System.exit. nextStartedUri reads the next
 * intent started on the application and requires it to be a view intent.
 */
package com.zenbevio.blackbuttonunity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import java.security.Permission;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsActivityTest {
    /**
     * JUnit creates a new test-class instance per test, so every test gets its own activity,
     * already created, started and resumed by setup.
     */
    private final MoreAppsActivity activity = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();

    private AlertDialog pressBack() {
        // Both key-down and key-up are sent so the activity sees a complete back press before the
        // newest dialog is read.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Draining the main looper runs work posted by the click, such as dismissal, before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button and returns the status that System.exit was called with, or null. */
    private Integer exitStatus(AlertDialog dialog, int which) {
        Integer[] status = {null};
        // checkExit records the status and throws, so System.exit never ends the test JVM;
        // checkPermission allows everything else, including the later reset.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkExit(int s) {
                status[0] = s;
                throw new SecurityException("exit");
            }
        });
        try {
            click(dialog, which);
        } catch (SecurityException expected) {
        } finally {
            // Removed in finally so the manager cannot leak into other tests even when the click
            // throws something unexpected.
            System.setSecurityManager(null);
        }
        return status[0];
    }

    private String nextStartedUri() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void startSetsContext() {
        assertSame(activity, MoreAppsActivity.sContext);
    }

    @Test
    public void backAsksBeforeQuitting() {
        AlertDialog dialog = pressBack();
        assertTrue(dialog.isShowing());
        assertEquals("Black Button", shadowOf(dialog).getTitle().toString());
        assertEquals("Do you want to quit the game?", shadowOf(dialog).getMessage().toString());
        assertNotNull(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("More Apps", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void rateAppsOpensThisAppsPage() {
        activity.rateApps();
        assertEquals("market://details?id=com.zenbevio.blackbuttonunity", nextStartedUri());
    }

    @Test
    public void noKeepsTheGameGoing() {
        AlertDialog dialog = pressBack();
        // A null status means the click never reached System.exit.
        assertNull(exitStatus(dialog, AlertDialog.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void yesExitsTheProcess() {
        AlertDialog dialog = pressBack();
        assertEquals(Integer.valueOf(0), exitStatus(dialog, AlertDialog.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void moreAppsButtonOpensPublisherPage() {
        AlertDialog dialog = pressBack();
        click(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("market://search?q=pub:Zenbevio", nextStartedUri());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void belowApi14YesAndNoSwapRoles() {
        // Setting SDK_INT to 13 forces the pre-14 layout: "No" sits on the negative button and
        // returns no status, while "Yes" sits on the positive button and exits with 0.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 13);
        AlertDialog dialog = pressBack();
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertNull(exitStatus(dialog, AlertDialog.BUTTON_NEGATIVE));
        // The first click closed that dialog, so back is pressed again for a fresh one.
        dialog = pressBack();
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(Integer.valueOf(0), exitStatus(dialog, AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void withoutAStoreNothingOpens() {
        // With checkActivities on, starting an intent that nothing resolves fails; the test
        // expects neither call to throw and nothing to be recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.moreApps();
        activity.rateApps();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
