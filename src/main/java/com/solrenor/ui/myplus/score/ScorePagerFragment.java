/*
 * Shows the eight steps of the score flow in a pager that can't be swiped and moves only when
 * ScoreBus publishes an event whose id is the target page index. Each event's bundle is copied
 * into mBundle before the page changes, and the adapter hands that bundle to a page's init when it
 * becomes the primary item. Back steps follow ScoreBus's event history, and mCurrentIndex
 * remembers the page left by the last back step.
 */
package com.solrenor.ui.myplus.score;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solrenor.R;
import com.solrenor.ui.INavigableHomeFragment;
import com.solrenor.ui.view.NonSwipeableViewPager;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Arrays;
import java.util.List;

public class ScorePagerFragment extends Fragment implements INavigableHomeFragment {

    private static final String TAG = ScorePagerFragment.class.getSimpleName();

    @BindView(R.id.handicapViewPager)
    NonSwipeableViewPager viewPager;

    private CompositeDisposable subscriptions = new CompositeDisposable();
    private ScoreAdapter mAdapter;
    /**
     * Page index left by the last back step; isFirstPage resets it to 0.
     */
    private int mCurrentIndex;
    /**
     * Latest event's data, read by each page's init, including pages reached by going back.
     */
    private final Bundle mBundle = new Bundle();

    public static ScorePagerFragment newInstance() {
        ScorePagerFragment fragment = new ScorePagerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pager, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order must match ScoreBus's ids, since an event id is used directly as the page
        // index: FIRST (0) is ScoreFragment and CARD (7) is CardFragment.
        List<GeneralScoreFragment> fragments = Arrays.asList(
                ScoreFragment.newInstance(),
                ChoiceMyCourseFragment.newInstance(),
                ChoiceCountryFragment.newInstance(),
                ChoiceClubFragment.newInstance(),
                ChoiceTeeFragment.newInstance(),
                LetsStartFragment.newInstance(),
                CreateTeeFragment.newInstance(),
                CardFragment.newInstance()
        );

        mAdapter = new ScoreAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(mAdapter);
        // A limit equal to the page count keeps every step's fragment alive while moving between
        // them.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setDisableSwipe(true);

        subscriptions.add(ScoreBus.getEvents().subscribe(bundle -> {
            if (viewPager != null) {
                // Filled before setCurrentItem so that setPrimaryItem passes this event's data to
                // the new page.
                mBundle.clear();
                mBundle.putAll(bundle);
                viewPager.setCurrentItem(bundle.getInt(ScoreBus.EVENT));
            }
        }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() disposes the subscription but leaves the container usable, so a recreated view
        // can subscribe again.
        if (!subscriptions.isDisposed()) {
            subscriptions.clear();
        }
    }

    @Override
    public boolean handleBack() {
        // Both paths return true, so back is always consumed here; on the first page nothing
        // moves.
        if (viewPager.getCurrentItem() == ScoreBus.FIRST) {
            return true;
        } else {
            mCurrentIndex = viewPager.getCurrentItem();
            viewPager.setCurrentItem(ScoreBus.getPrevEvent());
            return true;
        }
    }

    @Override
    public boolean canGoBack() {
        Log.d(TAG, "canGoBack: " + viewPager.getCurrentItem());
        return true;
    }

    /**
     * Right after a back step lands on page 0, the first call returns false and resets
     * mCurrentIndex, and the next call returns true. Example: back from page 2 to page 0 gives
     * false, then true.
     */
    public boolean isFirstPage() {
        if (viewPager.getCurrentItem() > 0) {
            return false;
        } else {
            if (mCurrentIndex > 0) {
                mCurrentIndex = 0;
                return false;
            }
            return true;
        }
    }

    /**
     * Checks the page left by the last back step, not the page shown now; before any back step,
     * index 0 gives false.
     */
    public boolean isCardPage() {
        return mAdapter.getItem(mCurrentIndex) instanceof CardFragment;
    }

    class ScoreAdapter extends FragmentPagerAdapter {

        private List<GeneralScoreFragment> fragments;
        private GeneralScoreFragment currentFragment;

        ScoreAdapter(FragmentManager fm, List<GeneralScoreFragment> fragments) {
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
            // The pager calls this repeatedly for the same page, so init runs only when the
            // primary fragment changes.
            if (getCurrentFragment() != object) {
                currentFragment = ((GeneralScoreFragment) object);
                currentFragment.init(mBundle);
            }
            super.setPrimaryItem(container, position, object);
        }

        GeneralScoreFragment getCurrentFragment() {
            return currentFragment;
        }
    }

    /**
     * Drops the back history and returns to the first page; mBundle keeps the last event's data.
     */
    public void clearBus() {
        ScoreBus.clearEvents();
        viewPager.setCurrentItem(ScoreBus.FIRST);
    }
}
