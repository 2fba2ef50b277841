package com.ss.android.common.app;

import android.support.v4.app.Fragment;

import com.ss.android.common.lifecycle.LifecycleHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's fragments: keeps its lifecycle state and passes resume, pause, stop and
 * destroy on to the registered {@link LifeCycleMonitor}s.
 */
public class AbsFragment extends Fragment implements ComponentHost, LifecycleHost {

    private final List<LifeCycleMonitor> monitors = new ArrayList<LifeCycleMonitor>();
    private boolean active;
    private boolean stopped;
    private boolean destroyed;

    @Override
    public void onResume() {
        super.onResume();
        active = true;
        stopped = false;
        for (LifeCycleMonitor m : snapshot()) {
            m.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        active = false;
        for (LifeCycleMonitor m : snapshot()) {
            m.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
        for (LifeCycleMonitor m : snapshot()) {
            m.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        for (LifeCycleMonitor m : snapshot()) {
            m.onDestroy();
        }
        monitors.clear();
    }

    private List<LifeCycleMonitor> snapshot() {
        return new ArrayList<LifeCycleMonitor>(monitors);
    }

    public void registerLifeCycleMonitor(LifeCycleMonitor monitor) {
        if (monitor != null && !monitors.contains(monitor)) {
            monitors.add(monitor);
        }
    }

    /** True while the fragment is resumed. */
    @Override
    public boolean isActive() {
        return active;
    }

    /** True after onStop and before the next onResume. */
    public boolean isStopped() {
        return stopped;
    }

    /** True while the fragment is added, not destroyed, has its view and its activity is not finishing. */
    @Override
    public boolean isViewValid() {
        return !destroyed && isAdded() && getView() != null && getActivity() != null
                && !getActivity().isFinishing();
    }

    public boolean isViewAlive() {
        return isViewValid();
    }

    /** True when the fragment is the page the user sees in its pager. */
    public boolean isPrimaryPage() {
        return getUserVisibleHint();
    }
}
