package com.mivorio.dev518376.app526584;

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
 * One page of the photo pager: the photo, loaded through the image cache, with its title and
 * caption. A long press on the photo opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    /**
     * Argument keys: the arguments bundle survives fragment recreation, fields do not.
     */
    private static final String ASSET_PATH = "asset_path";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captions_visible";

    /**
     * Set only by newInstance, so it is null on a fragment the framework recreated.
     */
    private ImageCache imageCache;
    private TextView titleView;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionsVisible, ImageCache imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // Kept in a field, not the arguments, because a Bundle cannot carry the cache;
        // onCreateView falls back when it is null.
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
        titleView = (TextView) view.findViewById(R.id.title);
        captionView = (TextView) view.findViewById(R.id.caption);
        titleView.setText(args.getString(TITLE));
        captionView.setText(args.getString(CAPTION));
        // Without animation, because a new view has nothing to fade from.
        setCaptionVisibility(args.getBoolean(CAPTIONS_VISIBLE), false);

        // A fragment restored by the pager was not handed the cache.
        if (imageCache == null) {
            imageCache = ImageCache.getInstance(getActivity());
        }
        String assetPath = args.getString(ASSET_PATH);
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        // Tagged before the lookup, so a load finishing later can tell whether this view still
        // wants this path.
        photo.setTag(assetPath);
        BitmapDrawable cached = imageCache.get(assetPath, new ImageLoadTask(photo, assetPath));
        if (cached != null) {
            photo.setImageDrawable(cached);
            // On a hit the tag is cleared, so a task for the same path left running will not set
            // it again.
            photo.setTag(null);
        }
        // Registered on the activity, so the long press opens the activity's context menu, not one
        // of the fragment's own.
        getActivity().registerForContextMenu(photo);
        return view;
    }

    /**
     * Shows or hides the title and caption, fading them when animate is set. The choice is kept
     * in the arguments, for a view not made yet and for a restored page.
     */
    public void setCaptionVisibility(boolean visible, boolean animate) {
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        // Null before onCreateView; then only the argument changes and onCreateView applies it.
        if (titleView == null) {
            return;
        }
        int visibility = visible ? View.VISIBLE : View.GONE;
        // Title and caption always share one visibility.
        for (TextView text : new TextView[] {titleView, captionView}) {
            // Fades only on a real change, so repeating the call does not replay the animation.
            if (animate && text.getVisibility() != visibility) {
                text.startAnimation(AnimationUtils.loadAnimation(getActivity(), visible ? android.R.anim.fade_in : android.R.anim.fade_out));
            }
            text.setVisibility(visibility);
        }
    }
}
