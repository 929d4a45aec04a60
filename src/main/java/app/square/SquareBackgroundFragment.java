/*
 * Shows a horizontal list of background pieces plus a blur slider and save and close buttons.
 * onViewCreated loads EditorUtils.backgrounds, binds the views, and builds a BackgroundAdapter
 * with two listeners. This fragment receives taps on the first entry, and the adapterListener from
 * newInstance receives background choices. Blur changes go to a SquareBlurFragment.BlurListener on
 * every progress step, and the buttons and the gallery request go to BackgroundListener. All
 * listeners and starting values arrive through newInstance and are kept only in fields.
 */
package app.square;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.adapter.square.BackgroundAdapter;
import dallavan.com.photoblender.utils.EditorUtils;

import com.app.editor.photoeditor.R;

import java.util.ArrayList;

public class SquareBackgroundFragment extends Fragment implements BackgroundAdapter.OnOriginalClickListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private RecyclerView recycler;
    private BackgroundAdapter adapter;
    private BackgroundAdapter.OnBackgroundSelectedListener adapterListener;
    private BackgroundListener listener;
    private int blurRadius = 15;
    /**
     * Only onBlurChanged is called on it in this fragment.
     */
    private SquareBlurFragment.BlurListener blurListener;
    /**
     * Index the adapter starts with highlighted; passed unchanged to BackgroundAdapter.
     */
    private int selectedPosition;

    public SquareBackgroundFragment () {

    }

    private void bindViews(View rootView) {
        SeekBar seekBar = rootView.findViewById(R.id.square_blur_seekbar);
        recycler = rootView.findViewById(R.id.recycler_square_bg);
        rootView.findViewById(R.id.btn_save_sbg).setOnClickListener(this);
        rootView.findViewById(R.id.btn_close).setOnClickListener(this);
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        // The listener is attached after setProgress, so the starting radius is not sent back to
        // blurListener.
        seekBar.setProgress(blurRadius);
        seekBar.setOnSeekBarChangeListener(this);

    }

    public static SquareBackgroundFragment newInstance (int selectedPosition, SquareBlurFragment.BlurListener blurListener, BackgroundAdapter.OnBackgroundSelectedListener adapterListener, BackgroundListener backgroundListener, int blurRadius) {
        SquareBackgroundFragment fragment = new SquareBackgroundFragment();
        fragment.adapterListener = adapterListener;
        fragment.listener = backgroundListener;
        fragment.blurListener = blurListener;
        fragment.blurRadius = blurRadius;
        fragment.selectedPosition = selectedPosition;
        return fragment;
    }

    @Override
    public void onOriginalSelected(int position) {
        // Only position 0 asks for the gallery; taps at any other position are ignored by this
        // method.
        if (position == 0) {
            if (listener != null) listener.openGalleryForAdd();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before setupRecycler reads EditorUtils.backgrounds.
        EditorUtils.loadBackgrounds();
        bindViews(view);
        setupRecycler(EditorUtils.backgrounds);
    }

    /**
     * Replaces any previous adapter. recycler must already be bound, so calling this before
     * onViewCreated hits a null recycler.
     */
    public void setupRecycler (ArrayList<String> pieces) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recycler.setLayoutManager(layoutManager);
        adapter = new BackgroundAdapter(getActivity(), pieces, selectedPosition).setListeners(this, adapterListener);
        recycler.setAdapter(adapter);
    }

    /**
     * Does nothing until setupRecycler has created the adapter.
     */
    public void refresh() {
        if (adapter != null) adapter.resetSelection();
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            if (listener != null) listener.onMenuClosed();
        } else if (id == R.id.btn_save_sbg) {
            if (listener != null) listener.onMenuSaved();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so this fires on every step of a drag and on any later
        // programmatic change, unlike SquareBlurFragment, which reports only when the drag ends.
        if (blurListener != null) blurListener.onBlurChanged(seekBar.getProgress());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sbackgroud, container, false);
    }

    public interface BackgroundListener {
        public void onMenuClosed();

        public void onMenuSaved();

        public void openGalleryForAdd();
    }

}
