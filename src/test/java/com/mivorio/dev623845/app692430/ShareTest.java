/*
 * Checks sharing a photo from both screens. From the grid, the share carries a FileAssetProvider
 * content URI that names the asset path itself, and the provider serves the type, a query row and
 * the bytes straight from the assets. From the pager, the photo is first copied into the app's
 * files directory and shared through the package's ".provider" authority with a read grant. Both
 * start a chooser around ACTION_SEND, which sharedIntent unwraps. The tests also cover a path with
 * no asset and a copy that cannot be written.
 */
package com.mivorio.dev623845.app692430;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static final String PHOTO = "Gallery111073/gallery_692430_623845_111073/photo_green.jpg";
    private static final String ASSETS = "content://com.mivorio.dev623845.app692430.provider.FileAssetProvider/";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * try-with-resources closes the stream even when reading fails; readAllBytes needs Java 9 or
     * later.
     */
    private static byte[] read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    /**
     * The ACTION_SEND that the started chooser carries.
     */
    private static Intent sharedIntent(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next share
        // and a second share needs a second call.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void gridSharesTheAssetThroughFileAssetProvider() throws Exception {
        Gallery111073 activity = Robolectric.buildActivity(Gallery111073.class).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        // Group 3 is share, and cell 1 holds photo_green.jpg, the asset that PHOTO names.
        activity.onContextItemSelected(Screens.contextItem(grid.getChildAt(1), 3));

        Intent send = sharedIntent(activity);
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the provider prefix followed by the asset path unchanged.
        assertEquals(Uri.parse(ASSETS + PHOTO), uri);

        byte[] photo = read(activity.getAssets().open(PHOTO));
        assertEquals("image/jpeg", resolver.getType(uri));
        // The query gives one row: the last path segment as the display name, the asset's byte
        // count as the size, and the MIME type.
        try (Cursor row = resolver.query(uri, null, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals("photo_green.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(photo.length, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", row.getString(row.getColumnIndex("mime_type")));
        }
        assertArrayEquals(photo, read(resolver.openInputStream(uri)));
    }

    @Test
    public void aPathWithNoAssetIsNotFoundAndHasNoSize() {
        Uri missing = Uri.parse(ASSETS + "Gallery111073/none.jpg");
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open file: " + missing, e.getMessage());
        }
        try (Cursor row = resolver.query(missing, null, null, null, null)) {
            // When the asset cannot be opened, the SIZE column is left out rather than filled with
            // null, while the display name still comes from the path.
            assertFalse(Arrays.asList(row.getColumnNames()).contains(OpenableColumns.SIZE));
            row.moveToFirst();
            assertEquals("none.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
    }

    @Test
    public void pagerSharesACopyThroughFileProviderWrapper() throws Exception {
        // Position 1 is photo_green.jpg, as it is in the grid.
        Gallery111073_Content activity = Screens.openPager(1).get();
        byte[] photo = read(activity.getAssets().open(PHOTO));

        assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
        Intent send = sharedIntent(activity);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // This authority differs from FileAssetProvider's, so the URI points at the copy, not the
        // asset.
        assertEquals(activity.getPackageName() + ".provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(".jpg"));
        // Without the read grant, the receiving app could not open the copy.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(photo, read(resolver.openInputStream(uri)));

        // A long press on the page's photo in group 3 shares the same bytes through a new copy
        // URI.
        activity.onContextItemSelected(Screens.contextItem(Screens.page(activity, 1).findViewById(R.id.photo), 3));
        assertArrayEquals(photo, read(resolver.openInputStream(sharedIntent(activity).getParcelableExtra(Intent.EXTRA_STREAM))));
    }

    @Test
    public void pagerSharesNothingWhenTheCopyCannotBeWritten() throws Exception {
        Gallery111073_Content activity = Screens.openPager(1).get();
        // Emptying and then deleting the files directory and putting a plain file in its place
        // makes the copy fail; delete fails on a non-empty directory, which is why the loop comes
        // first.
        File files = activity.getFilesDir();
        for (File file : files.listFiles()) {
            assertTrue(file.delete());
        }
        assertTrue(files.delete() && files.createNewFile());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
        // When the copy fails, no chooser is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
