/*
 * An activity that shows the bundled gallery images as a grid of square thumbnails and acts on
 * them. A tap passes the adapter position to onPhotoSelected, which opens a content screen. A long
 * press builds a context menu whose item id carries the position, and onContextItemSelected then
 * either shares the asset through a content URI or sets it as wallpaper. The wallpaper path may
 * first ask for storage permission: it parks the position in pendingPosition and resumes from
 * onRequestPermissionsResult. It then copies the asset into public pictures storage, resolves a
 * MediaStore URI and offers it to a chooser, falling back to WallpaperManager. The
 * wallpaperSetPending flag links those fallbacks to the receiver registered in onCreate and
 * unregistered in onDestroy.
 */
package com.mivorio.dev623845.app692430;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements OnPhotoSelectListener itself, so the adapter's view holders report taps straight back
 * to this activity.
 */
public class Gallery111073 extends MivorioActivity implements OnPhotoSelectListener {

    /**
     * Static because the static nested PhotoViewHolder reads it and cannot reach instance fields;
     * it is computed once, when the class loads.
     */
    private static boolean wallpaperEnabled = !ShareIntentFactory.isWallpaperDisabled();
    /**
     * Also read by PhotoViewHolder. With wallpaperEnabled it decides whether a long press opens a
     * menu at all and which items it holds.
     */
    private static boolean shareEnabled = true;

    /**
     * Set to 2 before a permission request so that onRequestPermissionsResult can match the answer
     * in its case 2.
     */
    int permissionRequestCode;
    /**
     * Holds the chosen grid position while the permission dialog is open, because the result
     * callback receives no position of its own.
     */
    private int pendingPosition;

    /**
    * Copy the asset at the given position to a new, uniquely named file in the
    * public pictures folder and ask the media scanner to index it.
    * @param position                   Position of the image to be prepared.
    * @param isWallpaper                When true asset is copied as wallpaper otherwise image
    * @return                           Uri to the file
    */
    @SuppressWarnings("deprecation")
    @SuppressLint("SdCardPath")
    private Uri prepareImageUri(int position, boolean isWallpaper) {
        // Stays null when the asset path is empty or no target URL can be built; callers must
        // handle a null result.
        Uri fileUri = null;
        String assetPath = getAssetPath(position);
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);

            if (assetUri != null) {
                // The last path segment is the asset's bare file name, which sets both the name
                // prefix and the extension of the copy.
                String fileName = assetUri.getLastPathSegment();
                String prefix;
                String extension = fileName.substring(fileName.lastIndexOf("."));

                // Wallpaper copies share the fixed prefix "wallpaper" and keep the asset's
                // extension, so repeated copies become wallpaper.jpg, wallpaper1.jpg and so on.
                if (isWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        prefix = "wallpaper";
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        prefix = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    // Non-wallpaper copies use the whole last segment as the prefix, extension
                    // included, and buildUniqueFileUrl appends the extension after it.
                    if (fileName != null && !"".equals(fileName)) {
                        prefix = fileName;
                    } else {
                        prefix = "image";
                        extension = ".jpg";
                    }
                }


                File wallpaperFolder;

                // The public pictures directory API exists only from FROYO on; older systems build
                // the same kind of path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    wallpaperFolder = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Bow Wallpaper");
                } else {
                    wallpaperFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bow Wallpaper");

                }

                // The folder must exist before buildUniqueFileUrl probes it for free names and
                // before the copy opens a stream into it.
                if (!wallpaperFolder.exists()) {
                    wallpaperFolder.mkdirs();
                }
                String wallpaperDir = wallpaperFolder.getAbsolutePath();
                String fileUrl = null;
                if (wallpaperDir != null) {
                    fileUrl = buildUniqueFileUrl(wallpaperDir, prefix, extension);
                }

                // Target file for the copied asset
                if (fileUrl != null) {
                    // The URI is set before the copy is tried, so it is still returned when the
                    // copy throws. Callers must check that the file exists.
                    fileUri = Uri.parse(fileUrl);

                    // From here wallpaperFolder holds the target file, not the folder; the copy
                    // and the delete after a failure both act on this file.
                    if (fileUri != null) {
                        wallpaperFolder = new File(fileUri.getPath());
                    } else {
                        wallpaperFolder = null;
                    }
                } else {
                    wallpaperFolder = null;
                }

                if (wallpaperFolder != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package; a
                        // compressed asset makes it throw an IOException, which lands in the catch
                        // below.
                        AssetFileDescriptor assetFd = this.getResources().getAssets().openFd(assetPath);
                        copyAsset(assetFd, wallpaperFolder);
                        // The scan broadcast asks the media scanner to index the new file;
                        // setAsWallpaper later looks the file up in MediaStore by its path.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        this.sendBroadcast(scanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed or partial copy is removed, so callers find no file.
                        wallpaperFolder.delete();
                    }
                } 
            }
        }
        return fileUri;
    }

    /**
     * Returns a file URL for the first name in the directory that no file holds yet. The counter
     * starts at 1 and is placed between prefix and extension.
     */
    private static String buildUniqueFileUrl(String path, String rawName, String extension) {
        String name = rawName + extension;
        File f = new File(path, name);
        int i = 0;
        // Example: wallpaper.jpg and wallpaper1.jpg exist, so the loop tries wallpaper1.jpg and
        // then wallpaper2.jpg, which is free. That name is returned.
        while (f.exists()) {
            i++;
            name = rawName + i + extension;
            f = new File(path, name);
        }
        // The result is a string that Uri.parse turns back into a file URI; its path is the
        // absolute file path.
        return "file://" + path + File.separator + name;
    }

    /**
     * Streams the asset into the target file in 8192-byte chunks; any IOException is logged and
     * rethrown so the caller can delete the partial file.
     */
    private static void copyAsset(AssetFileDescriptor from, File toPath) throws IOException {
        final int BUFFER = 8192;
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] data = new byte[BUFFER];
            int count;

            in = new BufferedInputStream(from.createInputStream());

            // FileOutputStream creates the file or truncates it, so an existing file at the path
            // is overwritten.
            out = new BufferedOutputStream(new FileOutputStream(toPath));

            // read returns -1 at end of stream; each chunk writes only the count bytes actually
            // read, never the whole buffer.
            while ((count = in.read(data)) != -1) {
                out.write(data, 0, count);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output stream flushes its last buffered bytes to the file; a
            // failure there is rethrown like a copy failure.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED while the activity exists and reads the outer
     * wallpaperSetPending flag.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only changes made through this activity's WallpaperManager fallback raise the flag,
            // so other wallpaper changes pass without a toast. Clearing it means only one toast
            // appears per attempt.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * Stays -1 until onCreate fetches the id from OptionsMenuHandler, and it is fetched only while
     * it is still -1.
     */
    int menuId = -1;

    private int lastPosition = -1;

    /**
     * Return the string resource, which contains the Activity title.
     *
     * @return string with the activity title
     */
    @Override
    protected final String getScreenTitle() {
        return getString(R.string.Gallery111073_activity_title);
    }

    /**
     * Check the ad setting for this activity.
     *
     * @return result of the ad setting check
     */
    @Override
    protected final boolean shouldShowAd() {
        // Ad visibility for this screen is looked up in the static AdConfig under the key "none".
        return adVisibility.isEnabled(this, "none");
    }

    private static final MivorioActivity.AdConfig adVisibility = new MivorioActivity.AdConfig();

    @Override
    protected final void setLayout() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Return the activity class names.
     *
     * @return array containing the names of the activity classes
     */
    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getScreenName() {
        return "Photo Index";
    }

    @Override
    protected final boolean isBackEnabled() {
        return false;
    }

    /**
     * Load the banner ad into the content ad layout.
     */

    @Override
    public final void loadBannerAd() {
        // Loads into the same contentAdLayout that onCreate also fills.
        super.loadBannerAd();
        final LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdHelper.loadInto(this, adLayout, AdConfig.Placement.CONTENT);
    }

    /**
     * Called after {@link #onCreate} — or after {@link #onRestart} when the activity had been
     * stopped, but is now again being displayed to the user. It will be followed by {@link #onResume}.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Called after {@link #onRestoreInstanceState}, {@link #onRestart}, or {@link #onPause}. For a
     * visible activity, execution will proceed to {@link #onPause}.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Unregisters the wallpaper change receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Balances the registerReceiver call in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Binds one entry of the photo index array per grid cell and loads its thumbnail from the
     * assets folder through AsyncBitmapLoader.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        Resources resources;
        String[] fileNames;
        private AsyncBitmapLoader imageCache = null;
        /**
         * Array of thumbnail file names. The same positions later index
         * R.array.Gallery111073_photo_files in getAssetPath, so that array needs at least as many
         * entries as this one.
         */
        int arrayRes = R.array.Gallery111073_photo_index_files;
        private int thumbSize;

        private OnPhotoSelectListener listener;

        /**
         * thumbnailWidth becomes both the width and the height of every thumbnail; the listener is
         * handed to each view holder for taps.
         */
        public PhotoAdapter(Context context, int thumbnailWidth, OnPhotoSelectListener listener) {
            inflater = LayoutInflater.from(context);

            imageCache = AsyncBitmapLoader.create(context);

            resources = context.getResources();
            // Read once here, so getItemCount is fixed at the array length for the adapter's
            // lifetime.
            fileNames = resources.getStringArray(arrayRes);

            this.thumbSize = thumbnailWidth;
            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            return fileNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            if (viewHolder == null || viewHolder.thumbnail == null) {
                return;
            }

            // Thumbnails live in the same asset folder that getAssetPath uses for the full images.
            String assetPath = "Gallery111073/gallery_692430_623845_111073/" + fileNames[position];
            ImageLoadTask task = new ImageLoadTask(viewHolder.thumbnail, assetPath);
            // The tag marks which asset this recycled view is bound to now; it is cleared below
            // when the cache already holds the image.
            viewHolder.thumbnail.setTag(assetPath);

            // load returns a drawable at once on a cache hit; otherwise it returns null and the
            // task is left to fill the view.
            BitmapDrawable cachedImage = imageCache.load(assetPath, task);
            if (cachedImage != null) {
                viewHolder.thumbnail.setImageDrawable(cachedImage);
                viewHolder.thumbnail.setTag(null);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The entry layout is inflated without attaching it, as RecyclerView attaches views
            // itself.
            final View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(view, thumbSize, listener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private OnPhotoSelectListener clickListener;

            public PhotoViewHolder(View itemView, int thumbSize, OnPhotoSelectListener listener) {
                super(itemView);
                this.clickListener = listener;

                itemView.setOnClickListener(this);

                // With both actions off no context menu listener is set, so a long press opens no
                // empty menu.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Forces a square of thumbSize pixels, which onCreate computed so that
                    // spanCount cells fill the screen width.
                    final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    thumbnail.setLayoutParams(lp);
                }
            }

            @Override
            public final void onClick(View view) {
                // getAdapterPosition gives the position at click time, which stays right after
                // items move; the listener gets it as is.
                if (this.clickListener != null) {
                    int position = getAdapterPosition();

                    this.clickListener.onPhotoSelected(position);
                }
            }

            @Override
            public final void onCreateContextMenu(
                    ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

                // The position goes in as each menu item's id, and onContextItemSelected reads it
                // back with getItemId.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                {
                    // Group ids 1 and 3 are the values that the switch in onContextItemSelected
                    // uses to pick the wallpaper or share action.
                    if (wallpaperEnabled) {
                        menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                    }

                    if (shareEnabled) {
                        menu.add(3, position, 0, R.string.photo_context_menu_share);
                    }
                }
            }
        }
    }

    /**
     * 0 selects a list layout, 1 a grid, and any other value falls back to the list; onCreate also
     * adds grid spacing only for 1.
     */
    private int layoutMode = 1;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter photoAdapter;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set just before WallpaperManager.setStream in the fallback paths of setAsWallpaper and
     * cleared by the receiver or on failure.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Both are derived from the display size in onCreate; they stay 0 when the layout has no
     * recycler view.
     */
    private int thumbnailSize = 0;
    private int spanCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any other setup so the receiver exists for the whole life of the
        // activity, until onDestroy removes it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        if (menuId == -1) {
            menuId = OptionsMenuHandler.getMenuId(this);
        }
        setupActivity();

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {

            // Starts from a third of the shorter screen side, so at least three cells fit across
            // either orientation.
            Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            thumbnailSize = (Math.min(display.getWidth() / 3, display.getHeight() / 3));

            // Rounds the column count up. For example, 1920 by 1080 gives 360; 1920 / 360 is 5,
            // which is under 5.33, so the count becomes 6.
            spanCount = display.getWidth() / thumbnailSize;
            if (spanCount < (double) display.getWidth() / thumbnailSize) {
                spanCount++;
            }

            // Recomputed so the columns fill the width exactly: 1920 / 6 gives 320. In portrait,
            // 1080 by 1920 gives 360, then 3 columns of 360.
            thumbnailSize = display.getWidth() / spanCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 0:                //LIST
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:                //GRID
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            photoAdapter = new PhotoAdapter(this, thumbnailSize, this);
            // The 4.0F spacing decoration is only added in grid mode.
            if (layoutMode == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(photoAdapter);
        }
        // The content ad is loaded whether or not a recycler view was found.
        final LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdHelper.loadInto(this, adLayout, AdConfig.Placement.CONTENT);
    }

    /**
     * Handles the wallpaper and share actions of the photo context menu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Find the item, which has been selected.
        final int curPos = item.getItemId();

        // -1 would be RecyclerView.NO_POSITION, which getAdapterPosition reports for a holder no
        // longer bound to a position; such an item is left to the superclass.
        if (curPos != -1) {
            switch (item.getGroupId()) {
                case 1:                //WALLPAPER
                    if (wallpaperEnabled) {
                        // Both values must be set before any permission request, since
                        // onRequestPermissionsResult reads them in a later callback.
                        permissionRequestCode = 2;
                        pendingPosition = curPos;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                String message = this.getString(R.string.file_save_permission_request);

                                // Only the positive button requests the permission; cancel closes
                                // the dialog and drops the pending wallpaper action.
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // User clicked OK button, request the permission
                                                ActivityCompat.requestPermissions(Gallery111073.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;
                                        }
                                    }
                                };
                                // Returning true right after showing the dialog means the
                                // wallpaper is not set now; it can only follow from the permission
                                // result.
                                new AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create().show();

                                return true;
                            } else {

                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);

                                return true;
                            }
                        }
                        // Reached only when the permission is already granted, so the wallpaper is
                        // set at once without a callback.
                        setAsWallpaper(pendingPosition);
                    }
                    break;
                case 2:                //IMAGE
                    break;
                case 3:                //SHARE
                    if (shareEnabled) {
                        final Intent intent;
                        if (shareEnabled) {
                            // The stream points at the app's asset provider, so the asset is
                            // shared from the package without first copying it to storage.
                            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            final String assetPath = getAssetPath(curPos);
                            if (assetPath != "") {
                                shareIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.mivorio.dev623845.app692430.provider.FileAssetProvider/" + assetPath));
                                final String shareUsing = this.getString(R.string.share_using);
                                intent = Intent.createChooser(shareIntent, shareUsing);
                            } else {
                                intent = null;
                            }
                        } else {
                            intent = null;
                        }
                        // An empty asset path leaves intent null; the item is still reported as
                        // handled at the end of the switch.
                        if (intent != null) {
                            startActivity(intent);

                            return true;
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Each known group, including 2, which does nothing, consumes the menu event here.
            return true;    // We've handled this

        }

        return super.onContextItemSelected(item);
    }

    /**
     * Get the asset path for given position
     * @param position   Position from the photo grid
     * @return           Asset path
     */
    private String getAssetPath(int position) {
        String assetPath = "";
        // Read from resources on each call instead of cached; this is the full-image array, not
        // the thumbnail array of the adapter.
        String[] photoFiles = getResources().getStringArray(R.array.Gallery111073_photo_files);

        // The position must be within photoFiles. An entry with no name yields an empty path,
        // which every caller treats as nothing to do.
        if (!"".equals(photoFiles[position])) {
            assetPath = "Gallery111073/gallery_692430_623845_111073/" + photoFiles[position];
        }
        return assetPath;
    }

    /**
     * Set the wallpaper to given index position
     * @param position   Position from the photo grid
     */
    @SuppressWarnings("deprecation")
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            // Chooser path: the asset is copied to a public file and offered through
            // ACTION_ATTACH_DATA. Older systems without forceChooser use WallpaperManager directly
            // in the else branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.forceChooser()) {
                if (wallpaperEnabled) {
                    String assetPath = getAssetPath(position);
                    Uri wallpaperUri = null;

                    if (assetPath != "") {
                        // wallpaperEnabled is always true here because of the outer check, so the
                        // copy is named with the wallpaper prefix.
                        wallpaperUri = prepareImageUri(position, wallpaperEnabled);

                        File uriPath = new File(wallpaperUri.getPath());
                        String filePath = uriPath.getAbsolutePath();
                        String imageColumns = MediaStore.Images.Media._ID;
                        // Looks the copied file up by its absolute path in the DATA column to
                        // reuse an existing MediaStore row rather than add a second one.
                        String imageWhere = MediaStore.Images.Media.DATA + "=? ";
                        String imageArguments[] = new String[]{filePath};
                        Cursor imageCursor =
                                Gallery111073.this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        new String[]{imageColumns}, imageWhere, imageArguments, null);
                        if (imageCursor != null && imageCursor.moveToFirst()) {
                            // media exists in storage
                            int imageID = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
                            // An existing row gives a content URI of the form images/media/ID,
                            // which the receiving apps can open.
                            wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageID));
                        } else {
                            // media doesn't exist in storage
                            if (uriPath.exists()) {
                                // Inserts a MediaStore row only for a file that really exists, so
                                // a failed copy never gets a media entry.
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, filePath);
                                wallpaperUri = Gallery111073.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            } else {
                                // A null URI skips the chooser and every fallback below, so
                                // nothing happens for that position.
                                wallpaperUri = null;
                            }
                        }
                        if (imageCursor != null) {
                            imageCursor.close();
                        }

                        if (wallpaperUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(wallpaperUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Grants the chosen app access to the content URI; NEW_TASK lets the
                            // chooser start in its own task.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException exception) {
                                // With no app able to handle ATTACH_DATA, the first fallback is
                                // WallpaperCompat's own setter and the second is WallpaperManager.
                                if (WallpaperCompat.hasCustomSetter()) {
                                    WallpaperCompat.openCustomSetter(this);
                                } else {
                                    try {
                                        if (assetPath != "") {
                                            try {
                                                // The flag goes up before setStream so the change
                                                // broadcast that follows yields the success toast; a
                                                // failure lowers it again.
                                                wallpaperSetPending = true;
                                                InputStream in = this.getResources().getAssets().open(assetPath);
                                                WallpaperManager wpm = WallpaperManager.getInstance(this);
                                                wpm.setStream(in);
                                                in.close();
                                            } catch (IOException e) {
                                                // Failed to set wallpaper
                                                wallpaperSetPending = false;
                                                Toast.makeText(Gallery111073.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }

                                        }

                                    } catch (NullPointerException npe) {

                                    }
                                }

                            }
                        }
                    }
                }
            } else {
                // Direct path for systems before GINGERBREAD: the asset stream goes straight to
                // WallpaperManager, without a file copy or a storage permission check.
                String assetPath = getAssetPath(position);
                if (assetPath != "") {
                    try {
                        // Raised first for the same reason as in the fallback above, so the
                        // receiver can confirm success.
                        wallpaperSetPending = true;
                        InputStream is = this.getResources().getAssets().open(assetPath);
                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                        wpm.setStream(is);
                        is.close();
                    } catch (IOException e) {
                        // Failed to set wallpaper
                        wallpaperSetPending = false;
                        Toast.makeText(Gallery111073.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onPhotoSelected(int pos) {
        try {
            // The content screen is loaded by name, so a missing class only throws
            // ClassNotFoundException, which is ignored and the tap does nothing.
            final String contentClassName = "com.mivorio.dev623845.app692430.Gallery111073_Content";
            final Class<?> contentClass = Class.forName(contentClassName);
            final Intent intent = new Intent(this, contentClass);
            // CLEAR_TOP reuses a running content screen by closing the activities above it rather
            // than stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", pos);
            // The content screen reads the tapped grid position from the "index_position" extra.
            ActivityStarter.startActivity(this, intent);
        } catch (ClassNotFoundException ignored) {
        }
    }

    @SuppressWarnings({"deprecation", "SuspiciousNameCombination"})
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Case 2 matches the permissionRequestCode set by the wallpaper menu item. A denied or
        // cancelled request leaves pendingPosition unused and sets nothing.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted

                    setAsWallpaper(pendingPosition);

                }
                break;
            }
            default:
                // Other request codes go to the superclass unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


}
