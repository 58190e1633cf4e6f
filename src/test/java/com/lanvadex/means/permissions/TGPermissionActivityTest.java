/*
 * Robolectric tests of the permission screen the game activity starts at launch. open takes that
 * started intent, checks it targets TGPermissionActivity and builds the screen from it. Results
 * are fed by calling onRequestPermissionsResult directly. Outcomes are read from finishing state,
 * dialogs, started intents and the AppActivity log tag, where the game's permission listener
 * writes. Request code 200 with one result per permission is the case that acts: a refusal shows a
 * dialog whose confirm opens app settings and whose cancel or back quits the game.
 */
package com.lanvadex.means.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import org.cocos2dx.javascript.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import testsupport.GameHarness;

@RunWith(RobolectricTestRunner.class)
public class TGPermissionActivityTest {
    /**
     * The two permissions the screen requests, in request order.
     */
    private static final String[] ASKED = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Refuses the first permission and grants the second, matched to ASKED by index.
     */
    private static final int[] REFUSED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};

    private static TGPermissionActivity open(GameHarness game) {
        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(TGPermissionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TGPermissionActivity.class, intent).setup().get();
    }

    private static boolean logged(String message) {
        // Matched by prefix because the denied log continues with the list of permissions.
        return ShadowLog.getLogsForTag("AppActivity").stream().anyMatch(log -> log.msg.startsWith(message));
    }

    @Test
    public void startAsksAndGrantedClosesTheScreen() {
        try (GameHarness game = GameHarness.start()) {
            TGPermissionActivity screen = open(game);
            assertArrayEquals(ASKED, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
            // Both results 0, which is PERMISSION_GRANTED, finish the screen.
            screen.onRequestPermissionsResult(200, ASKED, new int[]{0, 0});
            assertTrue(screen.isFinishing());
            assertTrue(logged("permissions granted"));
        }
    }

    @Test
    public void refusedShowsTheDialogWhoseButtonsOpenSettingsOrQuit() {
        try (GameHarness game = GameHarness.start()) {
            TGPermissionActivity screen = open(game);
            // With a rationale for the refused permission, the dialog still appears. Confirm sends
            // the player to this app's settings page and leaves the game running.
            shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(ASKED[0], true);
            screen.onRequestPermissionsResult(200, ASKED, REFUSED);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing() && !screen.isFinishing());
            dialog.findViewById(R.id.permission_confirm).performClick();
            Intent settings = shadowOf(screen).getNextStartedActivity();
            assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
            assertEquals("package:" + screen.getPackageName(), settings.getDataString());
            assertFalse(game.activity.isFinishing());

            // A second refusal shows the dialog again, and cancel finishes both the screen and the
            // game.
            screen.onRequestPermissionsResult(200, ASKED, REFUSED);
            ShadowDialog.getLatestDialog().findViewById(R.id.permission_cancel).performClick();
            assertTrue(screen.isFinishing() && game.activity.isFinishing());
        }
    }

    @Test
    public void backOnTheDialogQuitsTheGame() {
        try (GameHarness game = GameHarness.start()) {
            TGPermissionActivity screen = open(game);
            // no rationale: the permission is blocked for good
            screen.onRequestPermissionsResult(200, ASKED, REFUSED);
            // Only the refused permission is listed as denied; the granted one is left out.
            assertTrue(logged("permissions denied: [" + ASKED[0] + "]"));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Back on the dialog acts as cancel: the dialog closes and the game quits.
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertFalse(dialog.isShowing());
            assertTrue(screen.isFinishing() && game.activity.isFinishing());
        }
    }

    @Test
    public void otherCodesAndMismatchedResultsShowNoDialog() {
        try (GameHarness game = GameHarness.start()) {
            TGPermissionActivity screen = open(game);
            Dialog before = ShadowDialog.getLatestDialog();
            // A result array shorter than the permission array is ignored: nothing finishes.
            screen.onRequestPermissionsResult(200, ASKED, new int[]{PackageManager.PERMISSION_DENIED});
            assertFalse(screen.isFinishing());
            shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(ASKED[0], true);
            // Any other request code finishes the screen without a dialog, even with a refusal and
            // a rationale.
            screen.onRequestPermissionsResult(7, ASKED, REFUSED);
            assertTrue(screen.isFinishing());
            assertTrue(before == ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void alreadyGrantedClosesAtOnce() {
        try (GameHarness game = GameHarness.start()) {
            // Granting both permissions before the screen starts makes it finish without
            // requesting anything.
            shadowOf(game.activity.getApplication()).grantPermissions(ASKED);
            TGPermissionActivity screen = open(game);
            assertNull(shadowOf(screen).getLastRequestedPermission());
            assertTrue(screen.isFinishing());
        }
    }
}
