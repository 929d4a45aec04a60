/*
 * Shows a horizontal strip of sticker-editing tools and passes each tap on to an outer
 * EditorActionListener. The ClipToolAdapter is given this fragment as its listener. Every sticker
 * move, zoom, rotate or opacity tap therefore lands in one of the callbacks below, which forwards
 * it when a listener is set and ignores it otherwise.
 */
package dallavan.com.photoblender.fragment.collage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.adapter.collage.ClipToolAdapter;
import dallavan.com.photoblender.adapter.collage.SpacingDecoration;
import dallavan.com.photoblender.fragment.BasePermissionFragment;

import com.app.editor.photoeditor.R;

import app.editor.EditorActionListener;

public class CollageFrameMenuFragment extends BasePermissionFragment implements EditorActionListener {
    private EditorActionListener listener;
    /**
     * Created in onViewCreated, so it is null until the view exists.
     */
    private ClipToolAdapter clipToolAdapter = null;
    private RecyclerView recyclerView;

    /**
     * An empty arguments Bundle is attached so that getArguments() returns non-null.
     */
    public static CollageFrameMenuFragment newInstance() {
        CollageFrameMenuFragment menuFragment = new CollageFrameMenuFragment();
        menuFragment.setArguments(new Bundle());
        return menuFragment;
    }

    /**
     * Back presses are neither handled nor consumed here.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        clipToolAdapter = new ClipToolAdapter(getActivity());
        // The adapter calls back into this fragment, which is why the fragment implements
        // EditorActionListener and relays each action outward.
        clipToolAdapter.setListener(this);
        // fragment_menu_editor has already been inflated by onCreateView, so getView() can find
        // the list here.
        recyclerView = getView().findViewById(R.id.listEditor);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(clipToolAdapter);
        recyclerView.addItemDecoration(new SpacingDecoration(35));
    }


    /**
     * Returns this so the call can be chained after newInstance(). With a null listener every tool
     * tap is dropped.
     */
    public CollageFrameMenuFragment setListener(EditorActionListener listener) {
        this.listener = listener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_menu_editor, container, false);
    }

    /**
     * All sticker callbacks from here down forward to the outer listener if one is set, and
     * otherwise do nothing.
     */
    @Override
    public void onMoveStickerRight() {
        if (listener != null) {
            listener.onMoveStickerRight();
        }
    }

    @Override
    public void onMoveStickerLeft() {
        if (listener != null) {
            listener.onMoveStickerLeft();
        }
    }

    @Override
    public void onMoveStickerUp() {
        if (listener != null) {
            listener.onMoveStickerUp();
        }
    }

    @Override
    public void onMoveStickerDown() {
        if (listener != null) {
            listener.onMoveStickerDown();
        }
    }

    @Override
    public void onZoomStickerIn() {
        if (listener != null) {
            listener.onZoomStickerIn();
        }
    }

    @Override
    public void onEditStickerOpacity() {
        if (listener != null) {
            listener.onEditStickerOpacity();
        }
    }

    @Override
    public void onRotateStickerRight() {
        if (listener != null) {
            listener.onRotateStickerRight();
        }
    }

    @Override
    public void onZoomStickerOut() {
        if (listener != null) {
            listener.onZoomStickerOut();
        }
    }

    @Override
    public void onRotateStickerLeft() {
        if (listener != null) {
            listener.onRotateStickerLeft();
        }
    }

}
