/*
 * Loads tab pages lazily. onCreateView returns only an empty FrameLayout. When the page first
 * becomes current, either at onActivityCreated or through a later onCurrent, loadRealLayout
 * inflates the MainTab layout found by container id, and onInit runs once. The loaded flag stops
 * this from running again.
 */
package com.torritix.beethoven.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torritix.beethoven.main.model.MainTab;
import com.netease.nim.uikit.common.fragment.TabFragment;

/**
 * 主界面页签的基类：页面第一次成为当前页时才把页签布局装入容器，然后调用 onInit。
 */
public abstract class MainTabFragment extends TabFragment {

    /**
     * Set only after a successful inflate, so a failed attempt is retried on the next onCurrent.
     */
    private boolean loaded = false;

    protected abstract void onInit();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fills the page that is already current at creation without waiting for a later onCurrent
        // call.
        if (isCurrent()) {
            onCurrent();
        }
    }

    @Override
    public void onCurrent() {
        super.onCurrent();
        if (!loaded && loadRealLayout()) {
            loaded = true;
            onInit();
        }
    }

    private boolean loadRealLayout() {
        ViewGroup root = (ViewGroup) getView();
        // The container id must equal some MainTab fragmentId; subclasses set it in their
        // constructors.
        MainTab tab = MainTab.fromFragmentId(getContainerId());
        if (root == null || tab == null) {
            return false;
        }
        // Clears the placeholder's contents before the real layout goes in.
        root.removeAllViewsInLayout();
        // The final true adds the inflated views straight into the FrameLayout.
        LayoutInflater.from(getActivity()).inflate(tab.layoutId, root, true);
        return true;
    }
}
