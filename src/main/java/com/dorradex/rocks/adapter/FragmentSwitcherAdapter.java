/*
 * Pages a fixed array of fragments in a pager, reusing any fragment the FragmentManager already
 * holds under a tag built from baseId and the position. instantiateItem and destroyItem queue
 * attach, add and detach on one shared pending transaction, and finishUpdate commits and runs it,
 * so each batch of those calls has to end with finishUpdate. setPrimaryItem tracks the single
 * fragment whose menu and user-visible hint are on, and instantiateItem keeps every other item
 * hidden. No pager state is saved or restored; fragments are found again only through their tags.
 */
package com.dorradex.rocks.adapter;

import android.annotation.SuppressLint;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class FragmentSwitcherAdapter extends PagerAdapter {
    private Fragment[] fragments;
    private FragmentManager fragmentManager;
    /**
     * Null between batches; the first instantiateItem or destroyItem call of a batch opens it, and
     * finishUpdate clears it.
     */
    private FragmentTransaction currentTransaction = null;
    private Fragment currentPrimaryItem = null;
    /**
     * The page count is given apart from the array, so each position from 0 to count - 1 needs
     * either an array entry or a fragment already tagged in the manager.
     */
    private int count;
    /**
     * Part of every tag, so adapters that share one manager but use different baseIds never pick
     * up each other's fragments.
     */
    private int baseId = 0;

    public FragmentSwitcherAdapter(FragmentManager manager, Fragment[] fragments, int baseId, int count) {
        this.fragments = fragments;
        // A null array becomes empty, so every lookup then depends on fragments already tagged in
        // the manager.
        if (this.fragments == null)
            this.fragments = new Fragment[0];
        this.fragmentManager = manager;
        this.baseId = baseId;
        this.count = count;
    }

    @Override
    public void startUpdate(ViewGroup container) {

    }

    @SuppressLint("CommitTransaction")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }


        // Do we already have this fragment?
        long itemId = itemIdAt(position);
        String name = makeFragmentTag(itemId);
        // For example, baseId 3 and position 1 give the tag "android:switcher:3:1"; reattaching a
        // fragment found this way keeps its state and avoids adding a second copy.
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            currentTransaction.attach(fragment);
        } else {
            fragment = getFragment(position);
            // The fragment is added into the container's view id under the same tag, so later
            // lookups and getFragment find this instance.
            currentTransaction.add(container.getId(), fragment, makeFragmentTag(itemId));
        }
        // A new item starts hidden unless it is already the primary item; setPrimaryItem turns it
        // on later.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Detach rather than remove keeps the fragment in the manager under its tag, so
        // instantiateItem can reattach it.
        currentTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // commitAllowingStateLoss does not throw if state was already saved, and
            // executePendingTransactions applies the batch before finishUpdate returns.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches an item only when it is that fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public int getCount() {
        return count;
    }

    private String makeFragmentTag(long itemId) {
        return "android:switcher:" + baseId + ":" + itemId;
    }

    public Fragment getFragment(int index) {
        // A tagged instance in the manager wins over the array entry, so after the fragments are
        // recreated the array entry may not be the fragment on screen.
        Fragment f = fragmentManager.findFragmentByTag(makeFragmentTag(itemIdAt(index)));
        if (f == null) {
            f = fragments[index];
        }
        return f;
    }

    /**
     * Ids equal positions, so a tag depends only on baseId and position.
     */
    private long itemIdAt(int position) {
        // Item ids are simply the positions.
        return position;
    }

    public boolean isFirstAttached() {
        // True once page 0's fragment has been added under its tag, even while it is detached.
        return fragmentManager.findFragmentByTag(makeFragmentTag(itemIdAt(0))) != null;
    }

    public void setFragments(Fragment[] fragments) {
        // Only positions with no tagged fragment in the manager use the new array.
        this.fragments = fragments;
    }
}
