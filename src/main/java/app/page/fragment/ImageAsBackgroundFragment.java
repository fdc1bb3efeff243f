/*
 * Shows a page with an image background as a modal fragment. newInstance packs the page into the
 * arguments, and onCreateView inflates the layout. onViewCreated unpacks the page and hands it to
 * bindContent, which loads the page's image into the image view.
 */
package app.page.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlera.sdk.injector.net.model.inject.page.pages.ImageAsBackgroundPage;

import app.sdk.core.common.image.ImageLoader;
import g.t.a.m.ui.BaseModalFragment;
import lib.engage.sdk.R;

public class ImageAsBackgroundFragment extends BaseModalFragment {

    public static ImageAsBackgroundFragment newInstance(ImageAsBackgroundPage page) {
        Bundle args = new Bundle();
        args.putParcelable("content", page);
        ImageAsBackgroundFragment fragment = new ImageAsBackgroundFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ixlera_fragment_image_as_background, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If there are no arguments, or nothing is stored under "content", nothing is bound and
        // the inflated layout stays as it is.
        Bundle args = getArguments();
        if (args != null) {
            ImageAsBackgroundPage page = args.getParcelable("content");
            if (page != null) {
                bindContent(view, page);
            }
        }
    }

    public final void bindContent(View root, ImageAsBackgroundPage page) {
        // Base page binding runs before the image from getImage is loaded into the image view.
        super.bindPage(root, page);

        ImageView image = root.findViewById(R.id.image);
        ImageLoader.load(image, page.getImage());
    }
}
