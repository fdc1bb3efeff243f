/*
 * Holds the PlaybackView of the player fragment layout. inflate always inflates without attaching,
 * adds the view to root itself when asked, and then gets the binding from the mapper rather than
 * calling the constructor. The constructor finds playbackView by id.
 */
package app.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixdador.ui.view.PlaybackView;
import com.renrevel.DataBinderMapperImpl;
import com.tvp.vodtv.mobile.R;

/**
 * The binding of layout video_player_fragment, as data binding generates it: the layout is inflated
 * and handed to the app's DataBinderMapperImpl, which makes this binding for the layout's tag.
 */
public class VideoPlayerFragmentBinding extends ViewDataBinding {
    public final PlaybackView playbackView;

    public VideoPlayerFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // Zero is the count of observable local fields handed to ViewDataBinding; this binding
        // observes none.
        super(bindingComponent, root, 0);
        playbackView = root.findViewById(R.id.playbackView);
    }

    public static VideoPlayerFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        View view = inflater.inflate(R.layout.video_player_fragment, root, false);
        // root must be non-null when attachToRoot is true, because addView is called on it.
        if (attachToRoot) root.addView(view);
        // The cast relies on the mapper returning this class for this layout id.
        return (VideoPlayerFragmentBinding) new DataBinderMapperImpl().getDataBinder(null, view, R.layout.video_player_fragment);
    }
}
