/*
 * Base for the picker and editor fragments; subclasses override onClick to route clicks and find
 * their views in initViews.
 */
package dallavan.com.lib_scrapbook.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

abstract public class BaseFragment extends Fragment implements View.OnClickListener {

    protected final int requestCode = 100;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view exists, so findView, which uses getView, works inside initViews.
        initViews();
    }

    @Override
    public void onClick(View v) {
    }

    protected View findView(int viewID) {
        return getView().findViewById(viewID);
    }

    protected abstract void initViews();

    public abstract void onBackPressed();
}
