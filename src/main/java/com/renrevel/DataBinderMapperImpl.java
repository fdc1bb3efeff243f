package com.renrevel;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import com.tvp.vodtv.mobile.R;

import app.player.databinding.VideoPlayerFragmentBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps layout resource ids to generated binding classes. Only the video player fragment layout is
 * registered here.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    public static final SparseIntArray layoutIds;

    static {
        layoutIds = new SparseIntArray(1);
        // The value 1 is the internal key that getDataBinder switches on. Layouts absent from the map read
        // back as 0, so getDataBinder returns null for them.
        layoutIds.put(R.layout.video_player_fragment, 1);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        List<DataBinderMapper> dependencies = new ArrayList<>(1);
        // Layouts declared in the data binding library itself are handled by its own mapper.
        dependencies.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return dependencies;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View view, int localizedLayoutId) {
        int layoutId = layoutIds.get(localizedLayoutId);
        if (layoutId > 0) {
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if (layoutId == 1) {
                // The tag must equal this exact generated string. Any other non-null tag throws
                // instead of returning null.
                if ("layout/video_player_fragment_0".equals(tag)) {
                    return new VideoPlayerFragmentBinding(dataBindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for video_player_fragment is invalid. Received: " + tag);
            }
            return null;
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View[] viewArr, int layoutId) {
        // The View[] getDataBinder never builds a binding. It returns null, or throws only when a registered layout's
        // first view has no tag.
        if (viewArr == null || viewArr.length == 0 || layoutIds.get(layoutId) <= 0 || viewArr[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }
}
