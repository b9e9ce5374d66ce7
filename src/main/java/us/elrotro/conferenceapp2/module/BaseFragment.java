package us.elrotro.conferenceapp2.module;

import android.support.v4.app.Fragment;

/**
 * Base of the module screens.
 */
public class BaseFragment extends Fragment {

    /**
     * True while the fragment is resumed and not hidden.
     */
    public boolean isFragmentVisible() {
        return isResumed() && !isHidden();
    }
}
