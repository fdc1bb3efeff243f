/*
 * Shows a page with a colour background as a modal fragment. newInstance stores the page in the
 * fragment arguments, and onCreateView inflates the layout. onViewCreated then reads the page back
 * and passes it to bindContent, which runs the base class's page binding before filling the header
 * and description text views.
 */
package app.page.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlera.sdk.injector.net.model.inject.page.pages.ColorAsBackgroundPage;

import g.t.a.m.ui.BaseModalFragment;
import lib.engage.sdk.R;

public class ColorAsBackgroundFragment extends BaseModalFragment {

    /**
     * The page goes in as a Parcelable under the "content" key, which onViewCreated reads back.
     * The framework keeps fragment arguments when it recreates the fragment, so the page is
     * restored along with it.
     */
    public static ColorAsBackgroundFragment newInstance(ColorAsBackgroundPage page) {
        Bundle args = new Bundle();
        args.putParcelable("content", page);
        ColorAsBackgroundFragment fragment = new ColorAsBackgroundFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ixlera_fragment_color_as_background, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            ColorAsBackgroundPage page = args.getParcelable("content");
            if (page != null) {
                bindContent(view, page);
            }
        }
    }

    public final void bindContent(View root, ColorAsBackgroundPage page) {
        super.bindPage(root, page);

        TextView header = root.findViewById(R.id.header);
        bindText(header, page.getHeader());

        TextView description = root.findViewById(R.id.description);
        bindText(description, page.getDescription());
    }
}
