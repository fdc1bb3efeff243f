package app.page.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixlera.sdk.injector.net.model.inject.page.PageItem;

import java.util.List;

public class PageItemAdapter extends LoopingPagerAdapter<PageItem> {

    public List<PageItem> items;

    public PageItemAdapter(FragmentManager fm, List<PageItem> items, boolean looping) {
        super(fm, looping, items);

        // This is the same list the superclass extended, so getCount() also counts the two loop copies.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        return items.get(position).getPage().createFragment();
    }

    public int getPageIndex(int position) {
        return items.get(position).getPage().getPageIndex();
    }
}
