/*
 * Runs Scan_Activity_Main under Robolectric, taps tiles on the Home and Utils screens and checks
 * each tile's permission chain. The chain must be one system request at a time, each answered
 * granted through receiveResult, followed by the started screen and its "type" extra. HOME and
 * UTILS hold the expected chains, and walk checks one row of them. start, tap, answer and walk
 * share the activity and shadow fields, so start must run first in every test. Other tests cover
 * permissions already granted, a refused step's settings dialog, an answer under a foreign code,
 * and the all-files-access prompt after an activity result.
 */
package com.yl.camscanner.main;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import com.yl.camscanner.R;
import com.yl.camscanner.edge.a.Activity_ExTractText;
import com.yl.camscanner.recognition.activity.Scan_Activity_File_Scanner;
import com.yl.camscanner.recognition.activity.Scan_Activity_Scanner_Id;
import com.yl.camscanner.recognition.activity.Scan_Activity_TakePhoto;
import com.yl.camscanner.recognition.pdf.Activity_Scanner_PDF;
import com.yl.camscanner.recognition.pdf.Scan_Activity_PhotoScan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The tiles of Home and Utils, run as the app joins them: through Scan_Activity_Main with the
 * screen shown, each permission answered through the activity as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Tile, its requests in order (code and C camera, W storage, P phone state), screen, type. */
    private static final Object[][] HOME = {
            {R.id.iv_scanner_file, "1000C 10000W", Scan_Activity_File_Scanner.class, null},
            {R.id.iv_recognition_text, "1001C 10011W 100111P", Activity_ExTractText.class, "2text"},
            {R.id.iv_photo_id, "1002C 10021W", Scan_Activity_Scanner_Id.class, "id_and_card"},
            {R.id.iv_photo2pdf, "1014W", Scan_Activity_PhotoScan.class, "PHOTO2PDF"},
            {R.id.iv_photo2pdf2, "1014W", Scan_Activity_PhotoScan.class, "PHOTO2PDF"},
            {R.id.iv_pdf2photo, "1010W", Activity_Scanner_PDF.class, "PDF2PHOTO"},
            {R.id.iv_pdf2text, "1012W 10121P", Activity_Scanner_PDF.class, "PDF2TEXT"},
            {R.id.iv_photo2text, "1004C 1005W 1006P", Activity_ExTractText.class, "2text"},
            {R.id.iv_start, "1022W", Scan_Activity_PhotoScan.class, "photo_puzzle"},
            {R.id.iv_joint, "1023W", Scan_Activity_PhotoScan.class, "photo_joint"},
            {R.id.iv_add_watermark, "1018C 1019W", Scan_Activity_TakePhoto.class, "add_watermark"},
            {R.id.iv_photo2excel, "", null, null},
    };

    /**
     * Same row layout as HOME. A row with no steps and a null screen expects the tile to start
     * nothing at all.
     */
    private static final Object[][] UTILS = {
            {R.id.iv_photo2pdf, "1014W", Scan_Activity_PhotoScan.class, "PHOTO2PDF"},
            {R.id.iv_photo2pdf2, "1014W", Scan_Activity_PhotoScan.class, "PHOTO2PDF"},
            {R.id.iv_pdf2photo, "1010W", Activity_Scanner_PDF.class, "PDF2PHOTO"},
            {R.id.iv_pdf2text, "1012W 10121P", Activity_Scanner_PDF.class, "PDF2TEXT"},
            {R.id.iv_pdf2word, "1013W 10131P", Activity_Scanner_PDF.class, "PDF2WORD"},
            {R.id.iv_word2pdf, "1015W", Activity_Scanner_PDF.class, "WORD2PDF"},
            {R.id.iv_extract_text, "1001C 1002W 1003P", Activity_ExTractText.class, "2text"},
            {R.id.iv_photo2text, "1004C 1005W 1006P", Activity_ExTractText.class, "2text"},
            {R.id.iv_photo2word, "1007C 1008W 1009P", Activity_ExTractText.class, "2word"},
            {R.id.iv_photo_id, "1016C 1017W", Scan_Activity_Scanner_Id.class, "id_and_card"},
            {R.id.iv_joint, "1023W", Scan_Activity_PhotoScan.class, "photo_joint"},
            {R.id.iv_add_watermark, "1018C 1019W", Scan_Activity_TakePhoto.class, "add_watermark"},
            {R.id.iv_add_text, "1020C 1021W", Scan_Activity_TakePhoto.class, "add_text"},
            {R.id.iv_photo2excel, "", null, null},
            {R.id.iv_pdf2excel, "", null, null},
            {R.id.iv_pdf2ppt, "", null, null},
            {R.id.iv_translate_photo, "", null, null},
            {R.id.iv_translate_word, "", null, null},
            {R.id.iv_photo, "", null, null},
    };

    /**
     * Each permission request is expected to show up in the shadow's queue of started activities
     * with this action, which is how walk tells requests from opened screens.
     */
    private static final String REQUEST_PERMISSIONS = PackageManager.ACTION_REQUEST_PERMISSIONS;
    /**
     * Extra that carries the requested permission names; answer copies it from the request into
     * the reply.
     */
    private static final String NAMES = PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES;

    /**
     * Replaced on every start, so a test that loops gets a fresh activity and an empty
     * started-activity queue on each pass.
     */
    private Scan_Activity_Main activity;
    private ShadowActivity shadow;

    @Test
    public void everyHomeTileAsksItsPermissionsInOrderThenOpensItsScreen() {
        // Home is shown without a tap because onCreate shows it when there is no saved state.
        start(false);
        // All rows run on one activity; each walk ends by asserting the queue is empty, so the
        // next row starts clean.
        for (Object[] row : HOME) {
            walk(row);
        }
    }

    @Test
    public void everyUtilsTileAsksItsPermissionsInOrderThenOpensItsScreen() {
        // Utils is reached by tapping its switch button, which replaces the fragment in the
        // container.
        start(true);
        for (Object[] row : UTILS) {
            walk(row);
        }
    }

    @Test
    public void tileOpensAtOnceWhenEverythingIsGranted() {
        start(false);
        // The grants are made before the tap, so an empty step list asserts the screen opens with
        // no request at all.
        grant(CAMERA, WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE);
        walk(new Object[]{R.id.iv_pdf2text, "", Activity_Scanner_PDF.class, "PDF2TEXT"});
        // The new activity shares the application, so the three grants still hold and photo_id,
        // which needs C and W, must also open at once.
        start(true);
        walk(new Object[]{R.id.iv_photo_id, "", Scan_Activity_Scanner_Id.class, "id_and_card"});
    }

    @Test
    public void chainAsksAgainForAPermissionAlreadyGranted() {
        start(false);
        // The phone-state permission is already granted, yet the row still expects the 10121P step
        // to be asked.
        grant(READ_PHONE_STATE);
        walk(new Object[]{R.id.iv_pdf2text, "1012W 10121P", Activity_Scanner_PDF.class, "PDF2TEXT"});
        start(true);
        // Likewise, 1008W is still expected after storage is granted.
        grant(WRITE_EXTERNAL_STORAGE);
        walk(new Object[]{R.id.iv_photo2word, "1007C 1008W 1009P", Activity_ExTractText.class, "2word"});
    }

    @Test
    public void refusedStepShowsDialogWhoseButtonOpensAppSettings() {
        // Keeps the previous pass's dialog so click can prove the second pass shows a new one, not
        // the one left over from Home.
        AlertDialog before = null;
        for (boolean utils : new boolean[]{false, true}) {
            start(utils);
            tap(R.id.iv_joint);
            // One denied answer to the single storage step of iv_joint; the next assertion expects
            // nothing to open afterwards.
            answer(shadow.getNextStartedActivity(), PackageManager.PERMISSION_DENIED);
            assertNull(shadow.getNextStartedActivity());
            before = click(before, "前往设置");
            Intent settings = shadow.getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            // The settings page must point at this app's own package.
            assertEquals("package:com.yl.camscanner", settings.getDataString());
        }
    }

    @Test
    public void answerUnderAnotherCodeIsIgnored() {
        for (boolean utils : new boolean[]{false, true}) {
            start(utils);
            // pdf2text first asks for storage under 1012.
            tap(R.id.iv_pdf2text);
            // Taking the request out of the queue makes the null check below concern only what
            // follows the foreign answer.
            assertEquals(REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
            PermissionsRequest pending = shadow.getLastRequestedPermission();
            // 10121 is the code of the chain's later phone-state step, sent directly while 1012 is
            // still pending; the screen must not take it as its answer.
            activity.onRequestPermissionsResult(10121, new String[]{READ_PHONE_STATE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            idle();
            // The same pending request and an empty queue show that no new request was made and no
            // screen opened.
            assertSame(pending, shadow.getLastRequestedPermission());
            assertNull(shadow.getNextStartedActivity());
        }
    }

    @Test
    public void activityResultWithoutAllFilesAccessAsksForIt() {
        ShadowEnvironment.addExternalDir("sdcard");
        Context context = RuntimeEnvironment.getApplication();
        // The default mode for this app's uid and package leaves all-files access ungranted.
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                context.getApplicationInfo().uid, context.getPackageName(), AppOpsManager.MODE_DEFAULT);
        AlertDialog before = null;
        for (boolean utils : new boolean[]{false, true}) {
            start(utils);
            // Delivers request code 7 through the activity, which passes it on to the screen
            // shown.
            shadow.callOnActivityResult(7, 0, null);
            before = click(before, "前往授权");
            ShadowActivity.IntentForResult page = shadow.getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, page.intent.getAction());
            assertEquals("package:com.yl.camscanner", page.intent.getDataString());
            // The settings page must be started for a result under the same code 7 that arrived.
            assertEquals(7, page.requestCode);
        }
    }

    private void start(boolean utils) {
        // setup runs create, start and resume, so the fragment is attached before any tap.
        activity = Robolectric.buildActivity(Scan_Activity_Main.class).setup().get();
        shadow = shadowOf(activity);
        if (utils) {
            tap(R.id.btn_utils);
        }
    }

    private void grant(String... permissions) {
        // Grants are set on the application, not the activity, so they outlast a later start in
        // the same test.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // The fragment switch is committed asynchronously, and the tiles' follow-up work may also
        // be posted, so the main looper is drained before anything is checked.
        idle();
    }

    /** Answers a permission request the way the system does, through the activity's result. */
    private void answer(Intent request, int result) {
        // Every request carries one permission, so one result is sent and the names are echoed
        // back as the system would.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(NAMES, request.getStringArrayExtra(NAMES))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        // Draining here lets the next request or the opened screen appear in the queue before walk
        // reads it.
        idle();
    }

    /** Taps the tile, then answers each request it expects granted, then checks what opened. */
    private void walk(Object[] row) {
        tap((int) row[0]);
        // For an empty step string, split yields one empty element, which the check below skips,
        // so the row goes straight to the final checks.
        for (String step : ((String) row[1]).split(" ", 0)) {
            if (step.isEmpty()) {
                continue;
            }
            Intent request = shadow.getNextStartedActivity();
            assertEquals(step, REQUEST_PERMISSIONS, request.getAction());
            // The code is the step without its last letter, for example "10121P" gives 10121.
            assertEquals(step, Integer.parseInt(step.substring(0, step.length() - 1)),
                    shadow.getLastRequestedPermission().requestCode);
            // The last letter picks the permission: C camera, W storage, anything else phone
            // state.
            String permission = step.endsWith("C") ? CAMERA : step.endsWith("W") ? WRITE_EXTERNAL_STORAGE : READ_PHONE_STATE;
            assertArrayEquals(step, new String[]{permission}, request.getStringArrayExtra(NAMES));
            // Only the request may be in the queue, so no screen opens before the chain ends.
            assertNull(step, shadow.getNextStartedActivity());
            answer(request, PackageManager.PERMISSION_GRANTED);
        }
        Intent started = shadow.getNextStartedActivity();
        // Rows with a null screen expect the tile to start nothing.
        if (row[2] == null) {
            assertNull(started);
        } else {
            assertEquals(((Class<?>) row[2]).getName(), started.getComponent().getClassName());
            assertEquals(row[3], started.getStringExtra("type"));
        }
        // Exactly one screen opens per tile.
        assertNull(shadow.getNextStartedActivity());
    }

    /** Checks that a new dialog 温馨提示 shows, and taps its button with the given word. */
    private AlertDialog click(AlertDialog before, String word) {
        // The latest dialog is tracked across activities, which is why a stale one from an earlier
        // pass must be ruled out with assertNotSame.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(before, dialog);
        assertTrue(dialog.isShowing());
        assertEquals("温馨提示", shadowOf(dialog).getTitle().toString());
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(word, button.getText().toString());
        button.performClick();
        // The button's action may post work, so it is drained before the caller reads the queue.
        idle();
        return dialog;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
