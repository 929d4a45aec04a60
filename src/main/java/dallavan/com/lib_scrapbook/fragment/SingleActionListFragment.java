/*
 * Shows a horizontal list of selectable items with trash and accept buttons that share one
 * callback. Items and the item-click listener from newInstance go to SelectableBorderAdapter after
 * initViews has found the recycler. Item clicks bypass this fragment and go straight to that
 * listener. Because both buttons call onAction, the listener cannot tell from the call which one
 * was pressed.
 */
package dallavan.com.lib_scrapbook.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.lib_scrapbook.adapter.SelectableBorderAdapter;
import scrapbook.R;

import java.util.ArrayList;
import java.util.List;

public class SingleActionListFragment extends BaseFragment implements View.OnClickListener {

    private SingleActionListener listener;
    private RecyclerView recyclerView;
    private SelectableBorderAdapter.OnItemClickListener adapterListener;
    private List<String> items = new ArrayList<>();

    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Built on each onViewCreated, so a recreated view gets a new adapter over the same items
        // list.
        SelectableBorderAdapter adapter = new SelectableBorderAdapter(getActivity(), items).setOnItemClickListener(adapterListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_single_action_list, container, false);
    }

    /**
     * Listeners and items are held in fields, not in the bundle, which is passed to setArguments unchanged.
     */
    public static SingleActionListFragment newInstance(Bundle bundle, SingleActionListener listener, SelectableBorderAdapter.OnItemClickListener adapterListener, List<String> path) {
        SingleActionListFragment fragment = new SingleActionListFragment();
        fragment.items = path;
        fragment.listener = listener;
        fragment.adapterListener = adapterListener;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, whose initViews call assigns recyclerView.
        setupRecycler();
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findView(R.id.recyclerViewBorder);
        findView(R.id.iv_trash).setOnClickListener(this);
        findView(R.id.iv_accept).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Accept and trash lead to the same onAction call; a null listener makes both clicks do
        // nothing.
        if (view.getId() == R.id.iv_accept) {
            if (listener != null) {
                listener.onAction();
            }
        } else if (view.getId() == R.id.iv_trash) {
            if (listener != null) {
                listener.onAction();
            }
        }
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Single callback shared by both buttons; an implementer that needs to tell them apart has no
     * argument to check.
     */
    public interface SingleActionListener {
        void onAction();
    }
}
