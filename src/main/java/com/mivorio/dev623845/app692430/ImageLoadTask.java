/*
 * A loader callback that puts a loaded photo on an ImageView only while the view's tag still names
 * the same path.
 */
package com.mivorio.dev623845.app692430;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Sets a loaded bitmap on its view, unless the view was bound to another path meanwhile (a
 * recycled cell carries the tag of its new path).
 */
public class ImageLoadTask implements AsyncBitmapLoader.LoadCallback {

    private final ImageView view;
    private final String path;

    public ImageLoadTask(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    @Override
    public void onBitmapLoaded(BitmapDrawable bitmap) {
        if (path.equals(view.getTag())) {
            view.setImageDrawable(bitmap);
            // Clearing the tag marks the view as filled, so a later callback for this path no
            // longer matches.
            view.setTag(null);
        }
    }
}
