/*
 * Shows a horizontal list of border frames for a bitmap, with save and close buttons. bindViews
 * rebuilds the items list, with a default BorderFrameItem first and the frames from
 * EditorUtils.getBorderFrames after it. setupRecycler then hands that list, the bitmap and the
 * starting selection to a FrameAdapter. Frame taps go to the adapter listener and the buttons go
 * to FrameListener. getItem maps an adapter position back to its item.
 */
package app.square;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.adapter.square.FrameAdapter;
import dallavan.com.photoblender.model.BorderFrameItem;
import dallavan.com.photoblender.utils.EditorUtils;

import com.app.editor.photoeditor.R;

import java.util.ArrayList;
import java.util.List;

public class SquareFrameFragment extends Fragment implements View.OnClickListener {

    /**
     * Starting selected position; 0 is the default item that bindViews places first.
     */
    private int selection = 0;
    private RecyclerView recycler;
    private FrameAdapter.OnFrameSelectedListener adapterListener;
    private FrameListener listener;
    private Bitmap bitmap;

    /**
     * Passed to FrameAdapter in setupRecycler; it is emptied and refilled each time the view is
     * bound.
     */
    private final List<BorderFrameItem> items = new ArrayList<>();

    public SquareFrameFragment () {

    }

    private void setupRecycler () {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recycler.setLayoutManager(layoutManager);
        FrameAdapter frameAdapter = new FrameAdapter(getActivity(), bitmap, items, selection).setOnFrameSelectedListener(adapterListener);
        recycler.setAdapter(frameAdapter);
    }

    private void bindViews(View rootView) {
        recycler = rootView.findViewById(R.id.recycler_square_frame);
        rootView.findViewById(R.id.btn_save_square_frame).setOnClickListener(this);
        rootView.findViewById(R.id.btn_close).setOnClickListener(this);

        // Clearing first keeps entries from doubling when the view is created again for the same
        // fragment instance.
        items.clear();
        BorderFrameItem originalItem = new BorderFrameItem();
        items.add(originalItem);
        items.addAll(EditorUtils.getBorderFrames());
    }

    public static SquareFrameFragment newInstance (Bitmap bitmap, FrameAdapter.OnFrameSelectedListener frameListener, FrameListener listener, int selection) {
        SquareFrameFragment fragment = new SquareFrameFragment();
        fragment.adapterListener = frameListener;
        fragment.listener = listener;
        fragment.bitmap = bitmap;
        fragment.selection = selection;
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Must follow bindViews, which assigns recycler and fills items.
        setupRecycler();
    }

    public BorderFrameItem getItem (int pos) {
        // Only the upper bound is checked. With five items, pos 4 returns the last one and pos 5
        // returns null. Before the view is bound the list is empty, so any non-negative pos gives
        // null.
        if (items.size() - 1 >= pos) {
            return items.get(pos);
        }
        return null;
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            if (listener != null) listener.onFrameClosed();
        } else if (id == R.id.btn_save_square_frame) {
            if (listener != null) listener.onFrameSaved();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sframe, container, false);
    }


    public interface FrameListener {
        public void onFrameSaved();

        public void onFrameClosed();
    }

}
