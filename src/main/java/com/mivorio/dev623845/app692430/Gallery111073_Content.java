/*
 * Shows a swipeable gallery of photos bundled as app assets and listed in string-array resources,
 * and lets the user toggle captions, share a photo or set it as wallpaper. The pager adapter
 * builds one viewer fragment per entry and keeps weak references to them, so a caption toggle can
 * reach pages that already exist; captionState survives recreation through the saved instance
 * state. Sharing copies the asset into app-private storage and hands the copy's URI to a send
 * chooser. Setting a wallpaper first checks storage write permission, then copies the asset into
 * the public Pictures folder, finds or inserts its MediaStore row and offers a "set as" chooser,
 * falling back to WallpaperManager when no activity handles it. A receiver registered in onCreate
 * and unregistered in onDestroy shows a success toast only after a direct WallpaperManager set.
 */
package com.mivorio.dev623845.app692430;

import android.Manifest;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the page-change callbacks so the caption state of pages coming into view is reapplied
 * while the user swipes.
 */
public class Gallery111073_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so one ad setting is shared by every instance of this screen; shouldShowAd queries
     * it with the placement name "none".
     */
    private static MivorioActivity.AdConfig adVisibility = new MivorioActivity.AdConfig();
    int selectedIndex = -1;
    /**
     * When true, onCreate jumps the pager to the page given by the "index_position" extra.
     */
    private boolean restoreIndexOnCreate = true;
    /**
     * Wallpaper menu entries are hidden whenever ShareIntentFactory.isWallpaperDisabled() returns true.
     */
    private boolean wallpaperEnabled = !ShareIntentFactory.isWallpaperDisabled();
    /**
     * Always true here; it gates the share context entry, the share action item and both
     * share-intent builders.
     */
    private boolean shareEnabled = true;
    /**
     * Serves as the initial caption state when there is no saved state, and its value decides
     * whether the captions menu item is kept.
     */
    private boolean captionsEnabled = true;
    /**
     * The adapter and pager are both assigned in onCreate, and every menu, page and permission
     * handler below reads them, so none of those may run earlier.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * Created with the instance so that onCreate can register it and onDestroy can unregister the
     * same object.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared by the receiver or by a
     * failed stream, so only that path shows the success toast.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Shared show/hide state for the captions of every page; it is flipped by the captions menu
     * item and saved under "CaptionState".
     */
    private boolean captionState;
    /**
     * Holds the permission request code, which is 2, and onRequestPermissionsResult only acts on
     * that value.
     */
    private int permissionRequestCode;
    /**
     * Built in onCreate and passed to each fragment by getItem, so all pages share one loader.
     */
    private AsyncBitmapLoader imageCache;

    public Gallery111073_Content() {
        // Field initializers run before the constructor body, so captionsEnabled is already true
        // when it is copied here.
        this.captionState = this.captionsEnabled;
        this.imageCache = null;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag the page at position and the one to its right are both partly visible, so
        // both get the current state; on the last page position + 1 equals the count and is
        // rejected by the bounds check.
        updatePhotoFragment(position, captionState, false);
        this.updatePhotoFragment(position + 1, this.captionState, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    protected final boolean isBackEnabled() {
        return true;
    }

    @Override
    public final void onPageSelected(int position) {
        this.pager.e = null;
        // The new page gets the caption state without animation.
        this.updatePhotoFragment(position, this.captionState, false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getScreenName() {
        return "Photo";
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Indexes outside 0 to count - 1 are ignored. instantiateItem returns the fragment the adapter
     * already holds for that position, or creates one through getItem, and the override below
     * records it in fragmentRefs.
     */
    private void updatePhotoFragment(int position, boolean show, boolean animate) {
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, position);
            if (fragment != null) {
                fragment.applyCaptionState(show, animate);
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    protected final String getScreenTitle() {
        return this.getString(R.string.Gallery111073_activity_title);
    }

    @Override
    protected final boolean shouldShowAd() {
        return adVisibility.isEnabled(this, "none");
    }

    @Override
    protected final void setLayout() {
        this.setContentView(R.layout.photo_main);
    }

    @Override
    public final int getThemeResId() {
        // Swaps the two unpinned detail themes for their pinned counterparts; any other theme is
        // returned unchanged.
        int themeResId = super.getThemeResId();
        if (themeResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            themeResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (themeResId == R.style.DetailOverrides_UnpinnedNoImage) {
            themeResId = R.style.DetailOverrides_PinnedNoImage;
        }

        return themeResId;
    }

    @Override
    public final void loadBannerAd() {
        super.loadBannerAd();
        // Loads the content placement into the layout's own ad container after the base banner has
        // loaded.
        AdHelper.loadInto(this, this.findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupActivity();
        // A saved value wins, with true if the key is missing; a fresh start uses captionsEnabled.
        this.captionState = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : this.captionsEnabled;
        // The loader must exist before the adapter is attached, because getItem passes it to each
        // new fragment.
        this.imageCache = AsyncBitmapLoader.create(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperReceiver, filter);
        // The adapter is created before the pager is looked up and bound, so the first layout pass
        // can already build pages.
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = this.findViewById(R.id.pager);
        // The 16dp page gap is converted to pixels with the display metrics, so it scales with
        // screen density.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        // With an extra of 3 the pager opens on the fourth photo without a scroll animation; a
        // missing bundle or key leaves the default -1, and the pager stays on the first page.
        if (this.restoreIndexOnCreate) {
            Bundle extras = this.getIntent().getExtras();
            int selectedIndex = -1;
            if (extras != null) {
                selectedIndex = extras.getInt("index_position", -1);
            }

            if (selectedIndex != -1) {
                this.pager.setCurrentItem(selectedIndex, false);
            }
        }

        // Requests the content-placement ad once the pager is ready.
        AdHelper.loadInto(this, this.findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            // Context entries are told apart by group id: 1 for wallpaper and 3 for share. Every
            // item id is 0, so onContextItemSelected switches on the group.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int currentItem = this.pager.getCurrentItem();
        // Group 2 is consumed without any action. An unknown group, or a current item of -1, falls
        // through to the base class.
        if (currentItem != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (!this.wallpaperEnabled) {
                        break;
                    }

                    // Setting the wallpaper always goes through the permission check first; the
                    // page to use is read again when permission is granted.
                    this.requestStoragePermission();
                    break;
                case 2:
                    break;
                case 3:
                    if (this.shareEnabled) {
                        // The chooser is null when copying the asset failed, and then nothing is
                        // started.
                        Intent intent = this.createShareChooser(currentItem);
                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        // The inflated captions and wallpaper items are removed when their features are off.
        if (menu != null) {
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (this.shareEnabled) {
            MenuItem item;
            // Share is added in code rather than inflated, pinned to the action bar with its own
            // icon.
            if ((item = menu.add(0, R.id.share, 0, R.string.options_menu_share)) != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int currentItem;
        switch (item.getItemId()) {
            case R.id.captions:
                // The current page animates the change, and every other live fragment found
                // through the weak references switches instantly. Pages with no reference, or
                // whose fragment has been collected, take captionState from getItem when they are
                // rebuilt.
                this.captionState = !this.captionState;
                currentItem = this.pager.getCurrentItem();
                this.updatePhotoFragment(currentItem, this.captionState, true);

                for (int index = 0; index < this.pagerAdapter.getCount(); ++index) {
                    WeakReference<Fragment> reference = this.pagerAdapter.fragmentRefs.get(index);
                    PhotoViewerFragment fragment = (PhotoViewerFragment) (reference != null ? reference.get() : null);
                    if (index != currentItem && fragment != null) {
                        fragment.applyCaptionState(this.captionState, false);
                    }
                }
                break;
            case R.id.share:
                Intent chooser = this.createShareChooser(this.pager.getCurrentItem());
                if (chooser != null) {
                    this.startActivity(chooser);
                }
                break;
            case R.id.set_as_wallpaper:
                // Takes the same permission-first path as the wallpaper context entry.
                this.requestStoragePermission();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the flag before the base class restores fragments, so pages rebuilt during the
            // restore see the saved value.
            this.captionState = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Stores the flag under the same key that onCreate and onRestoreInstanceState read.
            outState.putBoolean("CaptionState", this.captionState);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Only a grant of the first requested permission continues to set the wallpaper
                // for the page now shown; a denial or an empty result does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsWallpaper(this.pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }


    private void setAsWallpaper(int imageIndex) {
        if (this.wallpaperEnabled) {
            // Devices at GINGERBREAD or later, or any device where WallpaperCompat forces the
            // chooser, get the "set as" chooser; older devices use the direct stream path in the
            // else branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.forceChooser()) {
                if (this.wallpaperEnabled) {
                    String photoPath = this.getPhotoPath(imageIndex);
                    // An empty path means the index was out of range or the entry was blank, and
                    // the method then does nothing.
                    if (photoPath != "") {
                        Uri savedUri = this.saveImageToPictures(imageIndex, this.wallpaperEnabled);
                        File file = new File(savedUri.getPath());
                        String absolutePath = file.getAbsolutePath();
                        // Looks for an existing MediaStore image row whose DATA column equals the
                        // copy's absolute path.
                        Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absolutePath}, null);
                        Uri contentUri;
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            // A found row with id 42 gives the content URI of EXTERNAL_CONTENT_URI
                            // followed by "/42".
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, absolutePath);
                            // No row yet: when the copy exists on disk, a new row is inserted with
                            // just its path, and the insert's returned URI is used.
                            contentUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            contentUri = null;
                        }
                        // The cursor is closed on every branch before the intent is built.
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (contentUri != null) {
                            // ATTACH_DATA with an image MIME type is the system "set as" action;
                            // the grant flags let the chosen app open the MediaStore URI.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                            // The chooser is started in a new task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                this.startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                if (WallpaperCompat.hasCustomSetter()) {
                                    WallpaperCompat.openCustomSetter(this);
                                    return;
                                }
                                try {
                                    if (photoPath != "") {
                                        try {
                                            // The flag goes up before setStream so that the
                                            // WALLPAPER_CHANGED broadcast it triggers finds it set
                                            // and shows the success toast.
                                            this.wallpaperSetPending = true;
                                            InputStream stream = this.getResources().getAssets().open(photoPath);
                                            WallpaperManager.getInstance(this).setStream(stream);
                                            stream.close();
                                        } catch (IOException ioException) {
                                            // A failed open or set clears the flag, so a later
                                            // unrelated wallpaper change shows no toast, and the
                                            // user sees a failure toast instead.
                                            this.wallpaperSetPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                }
                            }
                        }
                    }
                }
            } else {
                // Older devices set the wallpaper straight from the asset stream.
                String photoPath = this.getPhotoPath(imageIndex);
                if (photoPath != "") {
                    try {
                        // Same flag handling as the fallback above: raised before the stream is
                        // written and lowered on failure.
                        this.wallpaperSetPending = true;
                        InputStream stream = this.getResources().getAssets().open(photoPath);
                        WallpaperManager.getInstance(this).setStream(stream);
                        stream.close();
                    } catch (IOException e) {
                        this.wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

    }

    private String getPhotoPath(int photoIndex) {
        String[] photoFiles = this.getResources().getStringArray(R.array.Gallery111073_photo_files);
        // The gallery folder is put in front of the array entry, so "a.jpg" at index 0 becomes
        // "Gallery111073/gallery_692430_623845_111073/a.jpg"; an index of -1, one past the end, or
        // a blank entry gives "".
        return photoIndex >= 0 && photoIndex < photoFiles.length && !"".equals(photoFiles[photoIndex]) ? "Gallery111073/gallery_692430_623845_111073/" + photoFiles[photoIndex] : "";
    }

    /**
     * Copies the asset into the app's files directory, turns the copy into a URI through
     * FileProviderWrapper under the package's ".provider" authority, and attaches it as
     * EXTRA_STREAM. It returns null when sharing is off, the path is empty or any step throws.
     */
    private Intent createShareIntent(int photoIndex) {
        if (this.shareEnabled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String photoPath = this.getPhotoPath(photoIndex);
            if (photoPath != "") {
                // The extension is kept from the last dot, so "sunset.png" is copied to the
                // current millisecond count followed by ".png".
                String extension = photoPath.substring(photoPath.lastIndexOf("."));
                String fileName = "" + System.currentTimeMillis() + extension;
                File file = new File(this.getFilesDir(), fileName);

                try {
                    InputStream input = this.getAssets().open(photoPath);
                    byte[] buffer = new byte[1024];
                    FileOutputStream output = new FileOutputStream(file);

                    int read;
                    // Copies in 1 KB chunks until read returns 0 or -1.
                    while ((read = input.read(buffer, 0, 1024)) > 0) {
                        output.write(buffer, 0, read);
                    }

                    output.close();
                    input.close();
                    Context context = this.getApplicationContext();
                    String authority = this.getPackageName() + ".provider";
                    Uri uri = FileProviderWrapper.getUriForFile(context, authority, file);
                    // Lets the receiving app read the URI without any storage permission of its
                    // own.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    return intent;
                } catch (Exception ex) {
                    return null;
                }
            }
        }

        return null;
    }

    private Intent createShareChooser(int photoIndex) {
        Intent intent = null;
        if (this.shareEnabled) {
            intent = this.createShareIntent(photoIndex);
            if (intent != null) {
                // Wraps the send intent in a chooser titled with the share_using string; null from
                // createShareIntent passes through unchanged.
                intent = Intent.createChooser(intent, this.getString(R.string.share_using));
            }
        }

        return intent;
    }

    private void requestStoragePermission() {
        // Must match the case 2 handled in onRequestPermissionsResult.
        this.permissionRequestCode = 2;
        // When permission is already held, the wallpaper is set at once. Otherwise a rationale
        // dialog is shown if the system asks for one, or the request is made directly, and the
        // result arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Any button other than the positive one dismisses the rationale without
                        // requesting the permission.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            return;
                        }
                        ActivityCompat.requestPermissions(Gallery111073_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery111073_Content.this.permissionRequestCode);
                    }
                };
                String message = this.getString(R.string.file_save_permission_request);
                // Both dialog buttons share one listener, which tells them apart by the which
                // argument.
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, this.permissionRequestCode);
            }
        } else {
            this.setAsWallpaper(this.pager.getCurrentItem());
        }

    }

    private Uri saveImageToPictures(int photoIndex, boolean isWallpaper) {
        String photoPath = this.getPhotoPath(photoIndex);
        File file = null;
        if (photoPath != "") {
            // The relative asset path parses as a Uri whose last segment is the bare file name,
            // such as "b.png".
            Uri assetUri = Uri.parse(photoPath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                String extension = fileName.substring(fileName.lastIndexOf("."));
                // In wallpaper mode "b.png" becomes the name "wallpaper" with extension ".png";
                // other calls keep the asset's own name.
                if (isWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }

                File directory;
                // FROYO and later ask the system for the public Pictures directory; older builds
                // assemble the same location from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bow Wallpaper");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bow Wallpaper");
                }

                // Creates the subfolder and any missing parents.
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                String destination;
                if ((destination = directory.getAbsolutePath()) != null) {
                    destination = Gallery111073_Content.buildUniqueFileUrl(destination, fileName, extension);
                }

                Uri fileUri;
                if (destination != null) {
                    fileUri = Uri.parse(destination);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                } else {
                    fileUri = null;
                }

                if (file != null) {
                    try {
                        copyAsset(this.getResources().getAssets().openFd(photoPath), file);
                        // Asks the media scanner to index the new file, so that gallery apps and
                        // MediaStore can see it.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                        return fileUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed or partial copy is removed, so the caller finds no file.
                        file.delete();
                        return fileUri;
                    }
                }

                return fileUri;
            }
        }

        return null;
    }

    /**
     * Copies through 8 KB buffered streams and closes both streams in the finally block. Any
     * IOException from the copy or the close is printed and rethrown to the caller.
     */
    private static void copyAsset(AssetFileDescriptor source, File destination) throws IOException {
        InputStream input = null;
        OutputStream output = null;

        try {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(source.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(destination));

            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }

                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

        }
    }

    // Appends a growing counter to the name until no file with that name exists.
    private static String buildUniqueFileUrl(String filePath, String fileName, String fileExt) {
        String candidate = fileName + fileExt;
        int counter = 0;

        // The counter is raised before each retry name is built, so with "wallpaper" and ".jpg"
        // the tries are wallpaper.jpg, then wallpaper1.jpg, then wallpaper2.jpg.
        for (File file = new File(filePath, candidate); file.exists(); file = new File(filePath, candidate = fileName + counter + fileExt)) {
            ++counter;
        }

        return "file://" + filePath + File.separator + candidate;
    }

    /**
     * Runs for every ACTION_WALLPAPER_CHANGED broadcast, but shows the toast only while a direct
     * set is pending. It clears the flag at once, so a single set yields at most one toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery111073_Content.this.wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery111073_Content.this.wallpaperSetPending = false;
            }

        }
    }

    /**
     * FragmentStatePagerAdapter over the photo_files array. fragmentRefs maps each position to a
     * weak reference to the newest fragment made for it, so the caption toggle can reach live
     * pages without keeping them from being collected.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // The count is read from resources on every call, so it always equals the number of
            // photo_files entries.
            return Gallery111073_Content.this.getResources().getStringArray(R.array.Gallery111073_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources;
            if ((resources = Gallery111073_Content.this.getResources()) != null) {
                String[] files = resources.getStringArray(R.array.Gallery111073_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery111073_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery111073_photo_captions);
                if (files != null && titles != null && captions != null) {
                    // Uses the same index in all three arrays, so titles and captions need at
                    // least as many entries as files. The new fragment receives the current
                    // captionState and the shared image loader.
                    return PhotoViewerFragment.newInstance("Gallery111073/gallery_692430_623845_111073/" + files[position], titles[position], captions[position], Gallery111073_Content.this.captionState, Gallery111073_Content.this.imageCache);
                }
            }

            return null;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            WeakReference<Fragment> reference;
            super.destroyItem(container, position, object);
            // Clears the reference but keeps the map key, so the caption loop gets null from it
            // and skips that position.
            if ((reference = this.fragmentRefs.get(position)) != null) {
                reference.clear();
            }

        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object fragment;
            if ((fragment = super.instantiateItem(container, position)) != null) {
                PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                WeakReference<Fragment> reference;
                // Clears any older reference for this position before storing the fragment just
                // returned.
                if ((reference = this.fragmentRefs.get(position)) != null) {
                    reference.clear();
                }

                this.fragmentRefs.put(position, new WeakReference<Fragment>(photoFragment));
            }

            return fragment;
        }
    }
}
