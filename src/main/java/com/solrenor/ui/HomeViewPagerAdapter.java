package com.solrenor.ui;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of the home screen; remembers the page shown and can tell once about the next one.
 */
public class HomeViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Called once with the next page that becomes the current one.
     */
    public interface SingleEventListener {
        void onPageShown(Fragment fragment);
    }

    private final List<Fragment> fragments;
    private Fragment currentFragment;
    private SingleEventListener singleEventListener;

    public HomeViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (Fragment) object;
        if (singleEventListener != null) {
            // Cleared before the call, so the listener runs only once.
            SingleEventListener listener = singleEventListener;
            singleEventListener = null;
            listener.onPageShown(currentFragment);
        }
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public void setSingleEventListener(SingleEventListener listener) {
        singleEventListener = listener;
    }
}
