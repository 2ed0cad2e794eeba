package com.ncapdevi.fragnav;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

/**
 * Stand-in for FragNav's FragNavController (com.ncapdevi:frag-nav is not served here), written
 * from ActivityMain's calls: one root fragment per tab in the container, switching tabs, and
 * saving the selected tab.
 */
public class FragNavController {
    private static final String EXTRA_CURRENT_TAB = "fragnav_current_tab";

    public interface RootFragmentListener {
        Fragment getRootFragment(int index);
    }

    public static class Builder {
        private final Bundle savedInstanceState;
        private final FragmentManager fragmentManager;
        private final int containerId;
        private List<Fragment> rootFragments;
        private RootFragmentListener rootFragmentListener;

        Builder(Bundle savedInstanceState, FragmentManager fragmentManager, int containerId) {
            this.savedInstanceState = savedInstanceState;
            this.fragmentManager = fragmentManager;
            this.containerId = containerId;
        }

        public Builder rootFragments(List<Fragment> rootFragments) {
            this.rootFragments = rootFragments;
            return this;
        }

        /**
         * numberOfTabs is ignored in this stub; FragNav uses it to size its tab stacks.
         */
        public Builder rootFragmentListener(RootFragmentListener listener, int numberOfTabs) {
            this.rootFragmentListener = listener;
            return this;
        }

        public FragNavController build() {
            return new FragNavController(this);
        }
    }

    private final Builder builder;
    private int currentTab = -1;

    public static Builder newBuilder(Bundle savedInstanceState, FragmentManager fragmentManager, int containerId) {
        return new Builder(savedInstanceState, fragmentManager, containerId);
    }

    private FragNavController(Builder builder) {
        this.builder = builder;
        int tab = builder.savedInstanceState == null ? 0 : builder.savedInstanceState.getInt(EXTRA_CURRENT_TAB, 0);
        switchTab(tab);
    }

    /** Shows the root fragment of the given tab in the container, hiding the others. */
    public void switchTab(int index) {
        if (index == currentTab)
            return;
        FragmentManager fm = builder.fragmentManager;
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment fragment : fm.getFragments()) {
            // Other tabs are hidden here, whereas FragNav by default detaches them.
            if (fragment.getTag() != null && fragment.getTag().startsWith("fragnav_tab_"))
                transaction.hide(fragment);
        }
        Fragment root = fm.findFragmentByTag(tag(index));
        if (root == null) {
            root = builder.rootFragmentListener != null ? builder.rootFragmentListener.getRootFragment(index) : builder.rootFragments.get(index);
            transaction.add(builder.containerId, root, tag(index));
        } else {
            transaction.show(root);
        }
        transaction.commitNow();
        currentTab = index;
    }

    /**
     * Only the selected tab is saved, while FragNav also saves each tab's fragment stack.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_CURRENT_TAB, currentTab);
    }

    private static String tag(int index) {
        return "fragnav_tab_" + index;
    }
}
