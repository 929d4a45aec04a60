package dallavan.com.photoblender.fragment;

import androidx.fragment.app.Fragment;

/**
 * Base of the small editor panels; each one sets up its data in initData.
 */
public abstract class BaseFragment extends Fragment {
    public abstract void initData();
}
