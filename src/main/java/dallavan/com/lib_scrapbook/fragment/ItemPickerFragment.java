/*
 * Shows a horizontal strip of items with one position marked as selected, plus album and accept
 * buttons. Item clicks go to the adapter listener given to newInstance. The album button asks
 * PickerListener to pick, while the accept button and confirm both call onCancel. All state comes
 * from fields set by newInstance, and setupRecycler runs after initViews has found the recycler.
 */
package dallavan.com.lib_scrapbook.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.lib_scrapbook.adapter.SignatureBorderImageAdapter;
import scrapbook.R;

import java.util.ArrayList;
import java.util.List;

public class ItemPickerFragment extends BaseFragment implements View.OnClickListener {

    private PickerListener listener;
    private RecyclerView recyclerView;
    private SignatureBorderImageAdapter.OnItemClickListener adapterListener;
    private List<String> items = new ArrayList<>();
    /**
     * Index passed to the adapter as the initially selected item; stays 0 unless newInstance
     * assigns it.
     */
    private int selectedPosition = 0;

    private void setupRecycler() {
        // Horizontal and not reversed, so item 0 sits at the start edge of the strip.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        SignatureBorderImageAdapter adapter = new SignatureBorderImageAdapter(getActivity(), items, this.selectedPosition).setOnItemClickListener(adapterListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item_picker, container, false);
    }

    /**
     * Listeners, items and the selection are held in fields, not in the bundle, which is passed to
     * setArguments unchanged.
     */
    public static ItemPickerFragment newInstance(Bundle bundle, PickerListener listener, SignatureBorderImageAdapter.OnItemClickListener adapterListener, List<String> path, int selected) {
        ItemPickerFragment fragment = new ItemPickerFragment();
        fragment.adapterListener = adapterListener;
        fragment.items = path;
        fragment.listener = listener;
        fragment.selectedPosition = selected;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs recyclerView from initViews, which the base onViewCreated has already run.
        setupRecycler();
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findView(R.id.recyclerViewSignature);
        findView(R.id.iv_album).setOnClickListener(this);
        findView(R.id.iv_accept).setOnClickListener(this);
    }

    /**
     * Calls onCancel, the same callback the accept button fires, so callers see both the same way.
     */
    public void confirm() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Each branch checks the listener, so a fragment built with a null PickerListener ignores
        // these clicks.
        if (view.getId() == R.id.iv_album) {
            if (listener != null) {
                listener.onPick();
            }
        } else if (view.getId() == R.id.iv_accept) {
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    @Override
    public void onBackPressed() {

    }

    public interface PickerListener {
        void onCancel();

        void onPick();
    }
}
