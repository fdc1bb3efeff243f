/*
 * Shows a page with an image, a header and a description as a modal fragment. newInstance stores
 * the page in the arguments under "content", and onViewCreated reads it back after the layout is
 * inflated. bindContent then applies the base class's page binding, loads the image and fills both
 * text views.
 */
package app.page.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlera.sdk.injector.net.model.inject.page.pages.ImageTextAtopPage;

import app.sdk.core.common.image.ImageLoader;
import g.t.a.m.ui.BaseModalFragment;
import lib.engage.sdk.R;

public class ImageTextAtopFragment extends BaseModalFragment {

    public static ImageTextAtopFragment newInstance(ImageTextAtopPage page) {
        Bundle args = new Bundle();
        args.putParcelable("content", page);
        ImageTextAtopFragment fragment = new ImageTextAtopFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ixlera_fragment_image_text_atop, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            ImageTextAtopPage page = args.getParcelable("content");
            if (page != null) {
                bindContent(view, page);
            }
        }
    }

    /**
     * This method is public and final, so any caller can pass its own root. The image, header and
     * description views are looked up by id inside root, so root has to contain the views of this
     * fragment's layout.
     */
    public final void bindContent(View root, ImageTextAtopPage page) {
        super.bindPage(root, page);

        ImageView image = root.findViewById(R.id.image);
        TextView header = root.findViewById(R.id.header);
        TextView description = root.findViewById(R.id.description);

        ImageLoader.load(image, page.getImage());

        bindText(header, page.getHeader());
        bindText(description, page.getDescription());
    }
}
