/*
 * A pager page that inflates its layout, fills the title and caption from its arguments and asks
 * the loader for the photo. A cached photo is set at once. Otherwise the view is tagged with its
 * asset path, and ImageLoadTask fills it later only if the tag still matches. Because caption
 * visibility lives in the arguments, applyCaptionState works before, during or after the view
 * exists. captionLayout, cleared in onDestroyView, tells whether there is a view to change.
 */
package com.mivorio.dev623845.app692430;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo pager: the photo with its title and caption. The caption state is kept in
 * the arguments, so it is applied when the view is made and outlives a recreation.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_ASSET_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_SHOW_CAPTION = "show_caption";

    /**
     * Not saved with the fragment: a page recreated by the pager makes its own.
     */
    private AsyncBitmapLoader loader;
    private View captionLayout;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean showCaption, AsyncBitmapLoader loader) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_SHOW_CAPTION, showCaption);
        fragment.setArguments(args);
        fragment.loader = loader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionLayout = view.findViewById(R.id.captionLayout);
        // No fade when the view first appears.
        applyCaptionState(args.getBoolean(ARG_SHOW_CAPTION), false);

        ImageView photo = view.findViewById(R.id.photo);
        // A long press on the photo opens the activity's context menu.
        registerForContextMenu(photo);
        if (loader == null) {
            // Built with the activity, which the loader holds only weakly. This runs on the main
            // thread, which the loader's handler needs.
            loader = AsyncBitmapLoader.create(getActivity());
        }
        String assetPath = args.getString(ARG_ASSET_PATH);
        // Tagged before load, so a callback that arrives later finds its own path.
        photo.setTag(assetPath);
        BitmapDrawable cachedImage = loader.load(assetPath, new ImageLoadTask(photo, assetPath));
        if (cachedImage != null) {
            photo.setImageDrawable(cachedImage);
            // Cleared just as ImageLoadTask does after a delivery, marking the view as filled.
            photo.setTag(null);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so the fragment holds no detached view; later applyCaptionState calls then only
        // record the state.
        captionLayout = null;
    }

    /**
     * Shows or hides the title and caption. Before the view exists the state is only kept.
     */
    public void applyCaptionState(boolean show, boolean animate) {
        // Recorded first, even with no view, so the next onCreateView shows this state.
        getArguments().putBoolean(ARG_SHOW_CAPTION, show);
        if (captionLayout == null) {
            return;
        }
        if (animate) {
            captionLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    show ? android.R.anim.fade_in : android.R.anim.fade_out));
        }
        captionLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
