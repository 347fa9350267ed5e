package melriren.anime.tattoos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of a gallery: an asset photo with its title and caption. The photo opens the
 * activity's context menu on a long press.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";

    private ContentPrefs contentPrefs;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, ContentPrefs contentPrefs) {
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        fragment.contentPrefs = contentPrefs;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        Glide.with(this).load("file:///android_asset/" + args.getString(ASSET_PATH)).into(photo);
        registerForContextMenu(photo);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        setCaptionsVisible(args.getBoolean(CAPTIONS_VISIBLE), false);
        return view;
    }

    /**
     * Shows or hides the title and caption, fading them when animate is set. The state is kept in
     * the arguments, so a page the pager recreates starts with it.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        if (captionPanel == null) {
            return;
        }
        if (animate) {
            TransitionManager.beginDelayedTransition((ViewGroup) captionPanel.getParent());
        }
        captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
