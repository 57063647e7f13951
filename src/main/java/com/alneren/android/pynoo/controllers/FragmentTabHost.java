/*
 * setup binds the host to a FragmentManager and a content FrameLayout, and addTab records a
 * TabInfo per tab while giving TabHost an empty view as the tab content. Switching happens in
 * doTabChanged, which hides the old tab's fragment and shows or creates the new one in one
 * transaction. That only runs while attached: onTabChanged skips it when detached, and
 * onAttachedToWindow matches the fragments the FragmentManager already holds, found by tag, to the
 * current tab. Only the current tab's tag is saved and restored through SavedState.
 */
package com.alneren.android.pynoo.controllers;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

/**
 * The app's copy of the support library's FragmentTabHost (a TabHost whose tabs are fragments),
 * with the tab list mTabs and TabInfo.tag visible to this package (MainTabActivity reads them). A tab
 * that is left is hidden, not detached, so its fragment keeps its views (and the fragments declared in
 * them) until the user comes back, and hears of the change through onHiddenChanged.
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
    /**
     * In the order tabs were added; tags should be unique, since getTabInfoForTag returns the
     * first match.
     */
    final ArrayList<TabInfo> mTabs = new ArrayList<>();

    /**
     * The FrameLayout that holds the fragments' views; its id is mContainerId.
     */
    private FrameLayout mRealTabContent;
    private Context mContext;
    private FragmentManager mFragmentManager;
    /**
     * From the android:inflatedId attribute, or from the three-argument setup; 0 when neither
     * gives one.
     */
    private int mContainerId;
    private TabHost.OnTabChangeListener mOnTabChangeListener;
    /**
     * The tab whose fragment is shown; null before the first switch.
     */
    private TabInfo mLastTab;
    /**
     * True between attach and detach; fragment transactions are only started while it is true.
     */
    private boolean mAttached;

    static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        /**
         * Null until the tab is first shown or until onAttachedToWindow finds its fragment by tag.
         */
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    /**
     * TabHost needs a content view for each tab; this gives an empty zero-size one, since the
     * fragments are drawn in mRealTabContent.
     */
    static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /**
     * Holds only the current tab's tag; the FragmentManager restores the fragments themselves.
     */
    static class SavedState extends BaseSavedState {
        String curTab;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            curTab = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(curTab);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public FragmentTabHost(Context context) {
        super(context, null);
        initFragmentTabHost(context, null);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFragmentTabHost(context, attrs);
    }

    private void initFragmentTabHost(Context context, AttributeSet attrs) {
        // getResourceId returns 0 when the attribute is missing, and the TypedArray is recycled
        // straight after.
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.inflatedId}, 0, 0);
        mContainerId = a.getResourceId(0, 0);
        a.recycle();
        // Registers this object with TabHost itself; the overridden setOnTabChangedListener only
        // stores the caller's listener, so this registration is never replaced.
        super.setOnTabChangedListener(this);
    }

    /**
     * Builds a vertical layout: the TabWidget, a zero-size tabcontent frame that TabHost.setup
     * requires, then the real content, which takes the remaining height through weight 1.
     */
    private void ensureHierarchy(Context context) {
        // If owner hasn't made its own view hierarchy, then as a convenience we will construct a
        // standard one here.
        if (findViewById(android.R.id.tabs) == null) {
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            addView(ll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            TabWidget tw = new TabWidget(context);
            tw.setId(android.R.id.tabs);
            tw.setOrientation(TabWidget.HORIZONTAL);
            ll.addView(tw, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));

            FrameLayout fl = new FrameLayout(context);
            fl.setId(android.R.id.tabcontent);
            ll.addView(fl, new LinearLayout.LayoutParams(0, 0, 0));

            mRealTabContent = fl = new FrameLayout(context);
            mRealTabContent.setId(mContainerId);
            ll.addView(fl, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    /** @deprecated Don't call the original TabHost setup, you must instead call setup(Context, FragmentManager). */
    @Override
    @Deprecated
    public void setup() {
        throw new IllegalStateException("Must call setup() that takes a Context and FragmentManager");
    }

    public void setup(Context context, FragmentManager manager) {
        // The hierarchy must exist before super.setup, which looks up the tabs and tabcontent ids.
        ensureHierarchy(context);
        super.setup();
        mContext = context;
        mFragmentManager = manager;
        // Throws IllegalStateException when no content FrameLayout exists.
        ensureContent();
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        ensureHierarchy(context);
        super.setup();
        mContext = context;
        mFragmentManager = manager;
        mContainerId = containerId;
        ensureContent();
        // Renames the content frame to the given id, since doTabChanged adds fragments to
        // mContainerId.
        mRealTabContent.setId(containerId);

        // We must have an ID to be able to save/restore our state. If the owner hasn't set one at
        // this point, we will set it ourselves.
        if (getId() == View.NO_ID) {
            setId(android.R.id.tabhost);
        }
    }

    private void ensureContent() {
        if (mRealTabContent == null) {
            // Only reached when the layout supplied its own TabWidget, so the content frame must
            // be found in it by id.
            mRealTabContent = (FrameLayout) findViewById(mContainerId);
            if (mRealTabContent == null) {
                throw new IllegalStateException("No tab content FrameLayout found for id " + mContainerId);
            }
        }
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        mOnTabChangeListener = l;
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        // Uses mContext, so setup must be called before addTab.
        tabSpec.setContent(new DummyTabFactory(mContext));

        final String tag = tabSpec.getTag();
        final TabInfo info = new TabInfo(tag, clss, args);

        if (mAttached) {
            // If we are already attached to the window, then check to make sure this tab's
            // fragment is inactive if it exists. This shouldn't normally happen.
            info.fragment = mFragmentManager.findFragmentByTag(tag);
            if (info.fragment != null && !info.fragment.isHidden()) {
                final FragmentTransaction ft = mFragmentManager.beginTransaction();
                ft.hide(info.fragment);
                ft.commit();
            }
        }

        mTabs.add(info);
        // mTabs gets the entry before super.addTab, so getTabInfoForTag can find it if that call
        // switches tabs.
        addTab(tabSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The tab TabHost already counts as current, whether restored or the first one added.
        final String currentTag = getCurrentTabTag();

        // Go through all tabs and make sure their fragments match the correct state.
        FragmentTransaction ft = null;
        for (int i = 0, count = mTabs.size(); i < count; i++) {
            final TabInfo tab = mTabs.get(i);
            // Looked up again by tag because the FragmentManager may have recreated the fragments,
            // which would leave the old references stale.
            tab.fragment = mFragmentManager.findFragmentByTag(tab.tag);
            if (tab.fragment != null && !tab.fragment.isHidden()) {
                if (tab.tag.equals(currentTag)) {
                    // The fragment for this tab is already there and active, and it is what we
                    // really want to have as the current tab. Nothing to do.
                    mLastTab = tab;
                } else {
                    // This fragment was restored in the active state, but is not the current tab.
                    // Deactivate it.
                    if (ft == null) {
                        ft = mFragmentManager.beginTransaction();
                    }
                    ft.hide(tab.fragment);
                }
            }
        }

        // We are now ready to go. Make sure we are switched to the correct tab.
        mAttached = true;
        // Hiding the stray fragments and switching share one transaction, so they commit together;
        // ft stays null when nothing changed.
        ft = doTabChanged(currentTag, ft);
        if (ft != null) {
            ft.commit();
            // Runs the transaction now, so the current tab's fragment is in place when attaching
            // ends.
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Tab changes made from here on only move TabHost; fragments follow on the next attach.
        mAttached = false;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.curTab = getCurrentTabTag();
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // setCurrentTabByTag ends in onTabChanged; before attach, that only records the tab for
        // onAttachedToWindow.
        setCurrentTabByTag(ss.curTab);
    }

    @Override
    public void onTabChanged(String tabId) {
        // When detached, the fragment switch waits for onAttachedToWindow.
        if (mAttached) {
            final FragmentTransaction ft = doTabChanged(tabId, null);
            if (ft != null) {
                ft.commit();
            }
        }
        // The caller's listener hears of every change, attached or not.
        if (mOnTabChangeListener != null) {
            mOnTabChangeListener.onTabChanged(tabId);
        }
    }

    private FragmentTransaction doTabChanged(String tag, FragmentTransaction ft) {
        final TabInfo newTab = getTabInfoForTag(tag);
        // Choosing the shown tab again starts no transaction and returns ft unchanged, which may
        // be null.
        if (mLastTab != newTab) {
            if (ft == null) {
                ft = mFragmentManager.beginTransaction();
            }

            if (mLastTab != null) {
                if (mLastTab.fragment != null) {
                    // Hidden, not removed, so its view and state stay for the next visit.
                    ft.hide(mLastTab.fragment);
                }
            }

            if (newTab != null) {
                // First visit: the fragment is built from clss and args and added under the tab's
                // tag, so findFragmentByTag finds it after recreation.
                if (newTab.fragment == null) {
                    newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
                    ft.add(mContainerId, newTab.fragment, newTab.tag);
                } else {
                    ft.show(newTab.fragment);
                }
            }

            // An unknown tag makes newTab null: the old fragment is hidden and nothing is shown.
            mLastTab = newTab;
        }

        return ft;
    }

    /**
     * Linear search by tag; returns null when no tab matches.
     */
    private TabInfo getTabInfoForTag(String tabId) {
        for (int i = 0, count = mTabs.size(); i < count; i++) {
            final TabInfo tab = mTabs.get(i);
            if (tab.tag.equals(tabId)) {
                return tab;
            }
        }
        return null;
    }
}
