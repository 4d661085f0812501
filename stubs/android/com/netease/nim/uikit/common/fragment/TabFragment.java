/* Stand-in for the (modified, generic) NIM UIKit TabFragment: a pager tab that carries its tab
 * data and asks its pager State whether it is the current page. */
package com.netease.nim.uikit.common.fragment;

public class TabFragment<T> extends TFragment {

    public interface State {
        boolean isCurrent(TabFragment fragment);
    }

    private State state;

    private T tabData;

    public TabFragment() {
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setTabData(T tabData) {
        this.tabData = tabData;
    }

    public T getTabData() {
        return tabData;
    }

    /**
     * Whether the pager shows this tab now.
     */
    protected boolean isCurrent() {
        return state != null && state.isCurrent(this);
    }

    /**
     * Called by the pager when this tab becomes the current page.
     */
    public void onCurrent() {
    }

    /**
     * Called by the pager when this tab stops being the current page.
     */
    public void onLeave() {
    }
}
