/* Stand-in for the NIM UIKit's TFragment: a support Fragment that knows the container id it is
 * placed in and finds views in its own view. */
package com.netease.nim.uikit.common.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

public class TFragment extends Fragment {
    private int containerId;

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public int getContainerId() {
        return containerId;
    }

    /**
     * Declared here, in a non-generic class, so raw TabFragment subclasses still get the generic
     * result type.
     */
    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(int resId) {
        View view = getView();
        return view == null ? null : (V) view.findViewById(resId);
    }
}
