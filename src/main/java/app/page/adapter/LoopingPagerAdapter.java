package app.page.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public abstract class LoopingPagerAdapter<T> extends FragmentPagerAdapter {

    public final boolean looping;

    public LoopingPagerAdapter(FragmentManager fm, boolean looping, List<T> content) {
        super(fm);

        this.looping = looping;

        // This changes the caller's list: [A, B, C] becomes [C, A, B, C, A]. An empty list throws
        // here.
        if (looping) {
            // add last item to the start
            content.add(0, content.get(content.size() - 1));
            // add first item to the end
            content.add(content.get(1));
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // When looping, positions 1 and getCount() - 2 hold the first and last real items, whose copies
        // sit at the ends. They skip the superclass call.
        if (!looping || (position != 1 && position != getCount() - 2)) {
            super.destroyItem(container, position, object);
        }
    }

    /**
     * With looping, 5 entries give 3, the index of the last real item.
     */
    public int getLastRealPosition() {
        return getCount() - 2;
    }

    public int getLastPosition() {
        return getCount() - 1;
    }

    public boolean isLooping() {
        return looping;
    }
}
