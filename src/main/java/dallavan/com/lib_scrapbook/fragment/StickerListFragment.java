/*
 * Shows a horizontal strip of sticker items with one position marked selected, plus back and
 * accept buttons. newInstance stores the items, the selection and both listeners in fields. The
 * base onViewCreated runs initViews to find the views, and setupRecycler then builds
 * BorderImageAdapter from those fields. Item clicks go to the adapter listener, while back calls
 * onBack and accept or confirm call onApply.
 */
package dallavan.com.lib_scrapbook.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.lib_scrapbook.adapter.BorderImageAdapter;
import scrapbook.R;

import java.util.ArrayList;
import java.util.List;

public class StickerListFragment extends BaseFragment {

    private ListActionListener listener;
    private RecyclerView recyclerView;
    private BorderImageAdapter.OnItemClickListener adapterListener;
    private List<String> items = new ArrayList<>();
    /**
     * Initial selection passed to BorderImageAdapter; 0 if never assigned.
     */
    private int selectedPosition = 0;

    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        BorderImageAdapter adapter = new BorderImageAdapter(getActivity(), items, this.selectedPosition).setOnItemClickListener(adapterListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker_list, container, false);
    }

    /**
     * Items, listeners and the selection are held in fields rather than in the bundle, which is
     * passed to setArguments unchanged.
     */
    public static StickerListFragment newInstance(Bundle bundle, ArrayList<String> path, int selected, ListActionListener listener,
                                                  BorderImageAdapter.OnItemClickListener adapterListener) {
        StickerListFragment fragment = new StickerListFragment();
        fragment.items = path;
        fragment.listener = listener;
        fragment.adapterListener = adapterListener;
        fragment.selectedPosition = selected;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Depends on recyclerView, assigned by initViews during the super call above.
        setupRecycler();
    }

    @Override
    protected void initViews() {
        recyclerView = getView().findViewById(R.id.recyclerViewSticker);
        // The class does not list View.OnClickListener itself, but BaseFragment implements it, so
        // this fragment can be passed here and receives clicks in its onClick override.
        this.findView(R.id.iv_back).setOnClickListener(this);
        this.findView(R.id.iv_accept).setOnClickListener(this);
    }

    /**
     * Same callback as the accept button, for callers that apply without a click.
     */
    public void confirm() {
        if (listener != null) {
            listener.onApply();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Without a listener both buttons do nothing; no other view is routed here.
        if (view.getId() == R.id.iv_back) {
            if (listener != null) {
                listener.onBack();
            }
        } else if (view.getId() == R.id.iv_accept) {
            if (listener != null) {
                listener.onApply();
            }
        }
    }

    @Override
    public void onBackPressed() {

    }

    public interface ListActionListener {
        void onBack();
        void onApply();
    }
}
