/*
 * Robolectric tests for the start flow: the splash hands over to the home screen, the home screen
 * loads its data on a thread pool, and its buttons, permission handling, rate dialog and Back key
 * are checked. home() builds the home activity and polls until a template count turns non-zero, so
 * tests can rely on the loaded data. The feature buttons ignore a repeat within 900 ms of
 * wall-clock time, so waitClickInterval advances both the looper clock and the real clock.
 */
package dallavan.com.photoblender;

import static dallavan.com.photoblender.activity.GalleryTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.fragment.app.DialogFragment;
import org.robolectric.RuntimeEnvironment;

import com.app.editor.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;


import dallavan.com.photoblender.activity.FunctionActivity;
import dallavan.com.photoblender.activity.SplashActivity;
import dallavan.com.photoblender.fragment.ExitAppFragment;
import dallavan.com.photoblender.utils.BagIconList;
import dallavan.com.photoblender.utils.PrefsManager;
import dallavan.com.photoblender.utils.StickerManager;
import template.TemplateStore;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The home screen measures its 900 ms with the wall clock. */
    private static void waitClickInterval() {
        // 950 ms on both clocks is past the 900 ms interval whichever clock the home screen reads.
        idle(950);
        try {
            Thread.sleep(950);
        } catch (InterruptedException ignored) {
        }
    }

    private static MainActivity home() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the start data loads on the thread pool
        for (int i = 0; i < 200 && TemplateStore.getTemplateCount(4369) == 0; i++) {
            idle(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        idle(1000);
        return activity;
    }

    @Test
    public void splashHandsOverToHomeAfterOneSecondAndLoadsData() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        // Nothing has started at 900 ms; by 1100 ms the home screen has.
        idle(900);
        assertNull(shadowOf(app).getNextStartedActivity());
        idle(200);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(splash.isFinishing());
        // The splash also records 1 under SHOW_SPLASH_KEY in the prefs.
        assertEquals(1, PrefsManager.getInstance().getInt(PrefsManager.SHOW_SPLASH_KEY, 0));

        home();
        assertEquals(13, BagIconList.bagIcons.size());
        assertEquals(9, StickerManager.stickerGroups.size());
        assertTrue(TemplateStore.getTemplateCount(4369) > 0);
        assertTrue(TemplateStore.getTemplateCount(4113) > 0);
        assertTrue(TemplateStore.getTemplateCount(4097) > 0);
    }

    @Test
    public void featureButtonsStartFunctionActivityWithTheirModeOnceGranted() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = home();
        ShadowActivity shadow = shadowOf(activity);
        int[] buttons = {R.id.btn_square_home, R.id.btn_blur_home, R.id.btn_splash_home,
                R.id.btn_free_style_home, R.id.btn_mirror_home, R.id.btn_studio};
        // Paired by index with buttons: btn_square_home expects 2 and btn_studio expects 7, read
        // from the int extra "0x00" with -1 as the default when it is absent.
        int[] modes = {2, 3, 8, 4, 6, 7};
        for (int i = 0; i < buttons.length; i++) {
            // Each pass starts past the interval, so the first tap is taken and only the quick
            // second tap falls inside it.
            waitClickInterval();
            activity.findViewById(buttons[i]).performClick();
            Intent started = shadow.getNextStartedActivity();
            assertEquals(FunctionActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(modes[i], started.getIntExtra("0x00", -1));
            // a second tap within 900 ms is dropped
            idle(100);
            activity.findViewById(buttons[i]).performClick();
            assertNull(shadow.getNextStartedActivity());
        }
    }

    @Test
    public void deniedPermissionStartsNothing() {
        MainActivity activity = home();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btn_blur_home).performClick();
        idle(10);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertNotNull(request);
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every requested permission comes back denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        idle(10);
        // denied for good: sent to settings, and back from there without it, not asked again
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        // The settings screen returns RESULT_CANCELED and no data, so the permission is still
        // missing.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle(10);
        // The same request object means no new permission request was made after the return from
        // settings.
        assertSame(request, shadow.getLastRequestedPermission());
        // Drains every queued start, including the settings intent, and fails on any that targets
        // FunctionActivity.
        for (Intent started = shadow.getNextStartedActivity(); started != null; started = shadow.getNextStartedActivity()) {
            assertFalse(started.getComponent() != null
                    && FunctionActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void rateShowsTheRatingDialog() {
        MainActivity activity = home();
        activity.findViewById(R.id.btn_rate).performClick();
        idle(10);
        // The rating dialog is found by its fragment tag "crsDialogFragment".
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("crsDialogFragment");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void backShowsTheExitScreenAndBackAgainClosesIt() {
        MainActivity activity = home();
        activity.onBackPressed();
        idle(10);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.exit_layout) instanceof ExitAppFragment);
        // The first Back only shows the exit screen; the activity keeps running.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        idle(10);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.exit_layout));
    }
}
