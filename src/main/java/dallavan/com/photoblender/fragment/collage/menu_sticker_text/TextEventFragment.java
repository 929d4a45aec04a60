/*
 * Bottom panel of sticker tools. A horizontal ClipToolAdapter list reports move, zoom, rotate and
 * opacity actions to this fragment. The fragment relays each action to the EditorActionListener
 * set through setEventListener, and each relay checks for a listener first, so with none set the
 * actions do nothing. After layout the panel is moved to sit above the tab layout, it swallows
 * taps so they don't reach views behind it, and its expand button asks for tab 3.
 */
package dallavan.com.photoblender.fragment.collage.menu_sticker_text;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import app.editor.EditorActionListener;
import dallavan.com.photoblender.adapter.collage.ClipToolAdapter;
import dallavan.com.photoblender.adapter.collage.SpacingDecoration;

public class TextEventFragment extends BaseTextMenuFragment implements EditorActionListener {

    private EditorActionListener textEditorListener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ClipToolAdapter adapter = new ClipToolAdapter(getActivity());
        // The fragment is the adapter's listener, which is why it implements EditorActionListener
        // itself and relays each call.
        adapter.setListener(this);
        RecyclerView listTextEditor = getView().findViewById(R.id.listTextEditor);
        listTextEditor.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        listTextEditor.setAdapter(adapter);
        // 35 gives a wider gap between tools than the 15 used for the ratio list.
        listTextEditor.addItemDecoration(new SpacingDecoration(35));

        view.findViewById(R.id.ivExpand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(menuListener !=null) {
                    // Asks the menu listener, when present, to switch to tab 3.
                    menuListener.onTabSelected(3);
                }
            }
        });

        // Posted so the heights are read after layout; during onViewCreated they are still 0.
        view.post(new Runnable() {
            @Override
            public void run() {
                // Places the panel's bottom on the top of the tab layout; with content 1800 px,
                // panel 300 and tab layout 120, translationY becomes 1380.
                float moveTo = requireActivity().findViewById(R.id.content_main).getHeight()
                        - view.getHeight() - getArguments().getFloat("EXTRA_TAB_LAYOUT_HEIGHT");
                view.setTranslationY(moveTo);
            }
        });

        //Block click to ui below
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_event_text, container, false);
    }

    /**
     * Returns this for chaining. Each relay reads the field at call time, so replacing the
     * listener takes effect immediately.
     */
    public TextEventFragment setEventListener(EditorActionListener textEditorListener) {
        this.textEditorListener = textEditorListener;
        return this;
    }

    // region Editor listener
    @Override
    public void onMoveStickerLeft() {
        // Each relay below follows the same null-checked pattern, so a new tool action needs a
        // matching relay here.
        if (textEditorListener != null)
            textEditorListener.onMoveStickerLeft();
    }

    @Override
    public void onMoveStickerRight() {
        if (textEditorListener != null)
            textEditorListener.onMoveStickerRight();
    }

    @Override
    public void onMoveStickerUp() {
        if (textEditorListener != null)
            textEditorListener.onMoveStickerUp();
    }

    @Override
    public void onMoveStickerDown() {
        if (textEditorListener != null)
            textEditorListener.onMoveStickerDown();
    }

    @Override
    public void onZoomStickerIn() {
        if (textEditorListener != null)
            textEditorListener.onZoomStickerIn();
    }

    @Override
    public void onEditStickerOpacity() {
        if (textEditorListener != null)
            textEditorListener.onEditStickerOpacity();
    }

    @Override
    public void onRotateStickerRight() {
        if (textEditorListener != null)
            textEditorListener.onRotateStickerRight();
    }
    @Override
    public void onZoomStickerOut() {
        if (textEditorListener != null)
            textEditorListener.onZoomStickerOut();
    }

    @Override
    public void onRotateStickerLeft() {
        if (textEditorListener != null)
            textEditorListener.onRotateStickerLeft();
    }
    // endregion
}
