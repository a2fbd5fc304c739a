/*
 * Feeds a ViewPager from two parallel lists of prebuilt views and their titles, appended together
 * through put, which notifies the pager after each addition. The views themselves serve as page
 * keys: instantiateItem attaches the stored view and returns it, isViewFromObject compares by
 * identity, and destroyItem detaches the view again.
 */
package fusion.mj.communal.ui.notice;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class SlibeViewPagerAdapter extends PagerAdapter {
    private ArrayList<View> viewLists;
    private ArrayList<String> titleLists;

    public SlibeViewPagerAdapter() {
        super();
        viewLists = new ArrayList<>();
        titleLists = new ArrayList<>();
    }

    /**
     * Adding view and title in one call keeps both lists the same length and indexed alike; the
     * same View must not be put twice, since a view with a parent cannot be added to the container
     * again.
     */
    public void put(View view, String title) {
        viewLists.add(view);
        titleLists.add(title);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return viewLists.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewLists.get(position));
        return viewLists.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewLists.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleLists.get(position);
    }
}
