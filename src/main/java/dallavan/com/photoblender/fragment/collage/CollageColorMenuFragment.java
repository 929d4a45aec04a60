/*
 * Shows a horizontal list of photo-editing tools and passes each tool tap on to an outer
 * ToolbarActionListener. The EditorToolAdapter is given this fragment as its listener, so every
 * tap first reaches one of the callbacks below. Each callback then forwards the same call to the
 * listener set through setListener, or drops it while none is set. getListHeight lets a host read
 * how tall the tool strip is once it has been laid out.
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

import dallavan.com.photoblender.adapter.collage.EditorToolAdapter;
import dallavan.com.photoblender.adapter.collage.SpacingDecoration;
import dallavan.com.photoblender.fragment.BasePermissionFragment;

import com.app.editor.photoeditor.R;

import app.editor.ToolbarActionListener;

public class CollageColorMenuFragment extends BasePermissionFragment implements ToolbarActionListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private EditorToolAdapter adapter;
    private ToolbarActionListener listener;

    /**
     * Returns the tool list's height in pixels, or -1 when the inflated layout has no view with
     * that id. getView() is used directly, so this must only be called while the fragment's view
     * exists. Before the first layout pass Android reports a height of 0.
     */
    public int getListHeight() {
        View view = getView().findViewById(R.id.listEditor);
        if (view == null) {
            return -1;
        }
        return view.getHeight();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list can be found here because onCreateView has already inflated
        // fragment_menu_editor, so getView() returns that layout.
        recyclerView = getView().findViewById(R.id.listEditor);
        adapter = new EditorToolAdapter(getActivity());
        // The adapter reports taps to this fragment rather than to the outer listener. That is why
        // the fragment implements ToolbarActionListener itself and relays each call.
        adapter.setListener(this);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration(35));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns this so that creating and wiring can be chained, as in newInstance().setListener(l).
     * Passing null is allowed; every tool tap is then ignored.
     */
    public CollageColorMenuFragment setListener(ToolbarActionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Back presses are neither handled nor consumed here.
     */
    @Override
    public void onBackPressed() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_menu_editor, container, false);
    }

    /**
     * An empty arguments Bundle is attached so that getArguments() on this fragment returns
     * non-null.
     */
    public static CollageColorMenuFragment newInstance() {
        CollageColorMenuFragment menuFragment = new CollageColorMenuFragment();
        menuFragment.setArguments(new Bundle());
        return menuFragment;
    }

    /**
     * All tool callbacks from here down work the same way: they forward to the outer listener when
     * one is set, and otherwise do nothing.
     */
    @Override
    public void onRotateRight() {
        if (listener != null) {
            listener.onRotateRight();
        }
    }

    @Override
    public void onFlipVertical() {
        if (listener != null) {
            listener.onFlipVertical();
        }
    }

    @Override
    public void onRotateLeft() {
        if (listener != null) {
            listener.onRotateLeft();
        }
    }

    @Override
    public void onEditPhotoBorder() {
        if (listener != null) {
            listener.onEditPhotoBorder();
        }
    }

    @Override
    public void onZoomIn() {
        if (listener != null) {
            listener.onZoomIn();
        }
    }

    @Override
    public void onMovePhotoRight() {
        if (listener != null) {
            listener.onMovePhotoRight();
        }
    }

    @Override
    public void onReplacePhoto() {
        if (listener != null) {
            listener.onReplacePhoto();
        }
    }

    @Override
    public void onFilterPhoto() {
        if (listener != null) {
            listener.onFilterPhoto();
        }
    }

    @Override
    public void onMovePhotoDown() {
        if (listener != null) {
            listener.onMovePhotoDown();
        }
    }

    @Override
    public void onMirrorPhoto() {
        if (listener != null) {
            listener.onMirrorPhoto();
        }
    }

    @Override
    public void onMovePhotoLeft() {
        if (listener != null) {
            listener.onMovePhotoLeft();
        }
    }

    @Override
    public void onMovePhotoUp() {
        if (listener != null) {
            listener.onMovePhotoUp();
        }
    }

    @Override
    public void onDeletePhoto() {
        if (listener != null) {
            listener.onDeletePhoto();
        }
    }
}
