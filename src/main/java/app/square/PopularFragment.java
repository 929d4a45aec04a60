/*
 * Shows a horizontal strip of popular border items with save and close buttons. onViewCreated
 * first fills the shared EditorUtils.popularItems list, then bindViews finds the recycler and
 * buttons, then setupRecycler builds the adapter from that list. Item taps go from the adapter to
 * the OnPopularClickListener given to newInstance. This fragment handles only the two buttons,
 * through PopularListener.
 */
package app.square;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.adapter.square.PopularBorderAdapter;
import dallavan.com.photoblender.utils.EditorUtils;

import com.app.editor.photoeditor.R;

public class PopularFragment extends Fragment implements View.OnClickListener {

    private PopularListener listener;
    private RecyclerView recycler;
    /**
     * Not called by this fragment; it is only handed to the adapter in setupRecycler.
     */
    private PopularBorderAdapter.OnPopularClickListener adapterListener;


    public PopularFragment () {

    }

    /**
     * Uses recycler, which bindViews assigns, so it must run after bindViews.
     */
    private void setupRecycler () {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recycler.setLayoutManager(layoutManager);
        PopularBorderAdapter popularBorderAdapter = new PopularBorderAdapter(getActivity(), EditorUtils.popularItems).setOnPopularClickListener(adapterListener);
        recycler.setAdapter(popularBorderAdapter);
    }


    private void bindViews () {
        // getView() is non-null here because this method is only called from onViewCreated, after
        // the layout is inflated.
        recycler = getView().findViewById(R.id.recycler_popular);
        getView().findViewById(R.id.btn_close).setOnClickListener(this);
        getView().findViewById(R.id.btn_save_popular).setOnClickListener(this);
    }

    public static PopularFragment newInstance (PopularBorderAdapter.OnPopularClickListener adapterListener, PopularListener listener) {
        PopularFragment fragment = new PopularFragment();
        fragment.adapterListener = adapterListener;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before setupRecycler, which passes EditorUtils.popularItems to the adapter.
        EditorUtils.loadPopularItems();
        bindViews();
        setupRecycler();
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            // Listener is null when the fragment was built without newInstance, so both buttons
            // then do nothing.
            if (listener != null) listener.onMenuClosed();
        } else if (id == R.id.btn_save_popular) {
            if (listener != null) listener.onMenuSaved();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_popular, container, false);
    }


    public interface PopularListener {
        public void onMenuClosed();

        public void onMenuSaved();
    }

}
