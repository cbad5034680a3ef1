/*
 * Checks setting a photo as wallpaper. With write permission, the asset is copied into
 * Pictures/Bow Wallpaper as "wallpaper.jpg" first and "wallpaper1.jpg" for the next copy. Its
 * media store row is then found by path, and a chooser around ACTION_ATTACH_DATA gets that row
 * with read and write grants. Without the permission, the app requests it under code 2 (or shows a
 * rationale dialog first) and keeps the photo to resume on a grant. When no app takes the intent,
 * the bitmap goes to WallpaperManager directly and one change broadcast is toasted; devices
 * without wallpaper support get no wallpaper item.
 */
package com.mivorio.dev623845.app692430;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each copy is written here, and scanned gives the matching media store rows the same paths.
     */
    private final File folder = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Bow Wallpaper");

    private Gallery111073 grid() {
        return Robolectric.buildActivity(Gallery111073.class).setup().get();
    }

    /**
     * Long press on a grid cell, then "wallpaper".
     */
    private void wallpaperFromGrid(Gallery111073 activity, int cell) {
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        // Group 1 is the wallpaper item.
        activity.onContextItemSelected(Screens.contextItem(recycler.getChildAt(cell), 1));
    }

    private byte[] asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open("Gallery111073/gallery_692430_623845_111073/" + name)) {
            return in.readAllBytes();
        }
    }

    /**
     * The media scanner's row for a file that the app writes. The host's media store (SDK 35) takes
     * no _data from an app, so the tests take the path where the row is found.
     */
    private Uri scanned(String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // Inserting with only the display name creates the row; the update then sets its path to
        // the file the app will write, so the app's lookup by path finds this row. The row must
        // exist before the app writes, which is why each test calls scanned first.
        Uri row = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        values.clear();
        values.put(MediaStore.MediaColumns.DATA, new File(folder, name).getAbsolutePath());
        app.getContentResolver().update(row, values, null, null);
        return row;
    }

    private void assertAttachChooser(Activity activity, Uri row) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        assertEquals(row, attach.getData());
        // Masking with both flags lets other flags vary while still requiring both grants.
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        assertEquals(grants, attach.getFlags() & grants);
    }

    @Test
    public void gridCopiesThePhotoUnderANewNameEachTimeAndOffersItToSetAs() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        Uri first = scanned("wallpaper.jpg");
        // A second name is prepared because a copy never overwrites an earlier one, so the second
        // copy gets the suffix 1.
        Uri second = scanned("wallpaper1.jpg");
        Gallery111073 activity = grid();

        // Cell 1 is photo_green.jpg and cell 2 is photo_blue.jpg.
        wallpaperFromGrid(activity, 1);
        assertAttachChooser(activity, first);
        assertArrayEquals(asset("photo_green.jpg"), Files.readAllBytes(new File(folder, "wallpaper.jpg").toPath()));

        wallpaperFromGrid(activity, 2);
        assertAttachChooser(activity, second);
        assertArrayEquals(asset("photo_blue.jpg"), Files.readAllBytes(new File(folder, "wallpaper1.jpg").toPath()));
    }

    @Test
    public void pagerMenuAndLongPressSetTheCurrentPhoto() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        Uri first = scanned("wallpaper.jpg");
        Uri second = scanned("wallpaper1.jpg");
        // Page 2 shows photo_blue.jpg.
        Gallery111073_Content activity = Screens.openPager(2).get();

        assertTrue(shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper));
        assertAttachChooser(activity, first);
        assertArrayEquals(asset("photo_blue.jpg"), Files.readAllBytes(new File(folder, "wallpaper.jpg").toPath()));

        activity.onContextItemSelected(Screens.contextItem(Screens.page(activity, 2).findViewById(R.id.photo), 1));
        assertAttachChooser(activity, second);
        // wallpaper.jpg already exists from the menu step, so the long press writes
        // wallpaper1.jpg.
        assertTrue(new File(folder, "wallpaper1.jpg").exists());
    }

    @Test
    public void withoutPermissionItIsRequestedAndAGrantResumesThePendingPhoto() throws Exception {
        // Permission is not granted in this test.
        Uri row = scanned("wallpaper.jpg");
        Gallery111073 activity = grid();
        wallpaperFromGrid(activity, 2);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 2 is the request code that the result handler checks below.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);
        // The host's permission dialog.
        shadowOf(activity).getNextStartedActivity();

        // Empty arrays, as when the request is cancelled, start nothing and leave the pending
        // photo in place.
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The grant resumes the photo of cell 2, kept from before the request, and copies
        // photo_blue.jpg.
        activity.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertAttachChooser(activity, row);
        assertArrayEquals(asset("photo_blue.jpg"), Files.readAllBytes(new File(folder, "wallpaper.jpg").toPath()));
    }

    @Test
    public void rationaleDialogComesFirstAndItsOkRequestsThePermission() {
        // When the rationale is to be shown, the dialog comes before any request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        Gallery111073 activity = grid();
        wallpaperFromGrid(activity, 0);

        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's work is posted, so the main looper is idled before the request is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoAppToSetAsTheAssetIsSetDirectlyAndTheChangeToastedOnce() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        // checkActivities(true) makes starting an intent that no activity resolves throw, so the
        // chooser cannot start and the app falls back.
        shadowOf(app).checkActivities(true);
        scanned("wallpaper.jpg");
        Gallery111073 activity = grid();
        wallpaperFromGrid(activity, 0);

        // The fallback sets the system wallpaper from the bitmap.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        // A second change broadcast shows no second toast, so only the first change after setting
        // is announced.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aDeviceThatTakesNoWallpaperIsNotOfferedIt() {
        shadowOf(WallpaperManager.getInstance(app)).setIsWallpaperSupported(false);
        // Built with no extra, the pager opens on page 0.
        Gallery111073_Content activity = Robolectric.buildActivity(Gallery111073_Content.class).setup().get();

        // The options menu leaves out the wallpaper item, and the context menu keeps only share.
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.set_as_wallpaper));
        ContextMenuBuilder menu = Screens.contextMenu(Screens.page(activity, 0).findViewById(R.id.photo));
        assertEquals(1, menu.size());
        assertEquals(3, menu.getItem(0).getGroupId());
    }

    @Test
    public void receiversAreUnregisteredWhenTheScreensGo() {
        Robolectric.buildActivity(Gallery111073.class).setup().destroy();
        Robolectric.buildActivity(Gallery111073_Content.class).setup().destroy();
        // Both screens listen for ACTION_WALLPAPER_CHANGED while alive; after both are destroyed,
        // no receiver remains.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_WALLPAPER_CHANGED)));
    }
}
