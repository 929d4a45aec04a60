/*
 * Shows a horizontal strip of sticker categories above a six-column grid of the stickers in the
 * chosen category, plus a close button. Selecting category position p reloads the shared stickers
 * list from StickerRegistry group p+1 and installs a new PathAdapter over it. Sticker clicks go to
 * the listener from newInstance, and close calls StickerCloseListener. All view setup happens in
 * initViews, which the base onViewCreated runs, so the first grid always shows group 1.
 */
package dallavan.com.lib_scrapbook.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.lib_scrapbook.adapter.PathAdapter;
import dallavan.com.lib_scrapbook.adapter.SelectableThumbnailAdapter;
import scrapbook.R;
import stickers.StickerRegistry;

import java.util.ArrayList;
import java.util.List;

public class StickerPagerFragment extends BaseFragment implements SelectableThumbnailAdapter.OnItemClickListener, View.OnClickListener {

    private RecyclerView categoryRecycler;
    private RecyclerView stickerRecycler;
    /**
     * Category items shown in the thumbnail strip; position p in this list selects registry group
     * p+1, so the order matters.
     */
    private ArrayList<String> categories;
    /**
     * Click listener handed to each PathAdapter built for the grid; the fragment itself never sees
     * sticker clicks.
     */
    private PathAdapter.OnItemClickListener stickerListener;
    /**
     * One list reused for every category: loadStickers clears and refills it, and each new
     * PathAdapter wraps this same object.
     */
    private final ArrayList<String> stickers = new ArrayList<>();
    private StickerCloseListener listener;

    /**
     * Categories and listeners are held in fields, not in the bundle, which is passed to setArguments
     * unchanged.
     */
    public static StickerPagerFragment newInstance(Bundle bundle, ArrayList<String> path, PathAdapter.OnItemClickListener stickerListener, StickerCloseListener closeListener) {
        StickerPagerFragment fragment = new StickerPagerFragment();
        fragment.stickerListener = stickerListener;
        fragment.categories = path;
        fragment.listener = closeListener;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sticker_pager, container, false);
    }

    @Override
    public void onViewCreated(View view,
                              @Nullable Bundle savedInstanceState) {
        // Only calls super; the base class then runs initViews, which builds both recyclers and
        // binds the close button.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initViews() {
        categoryRecycler = (RecyclerView) findView(R.id.recyclerViewThumbnail);
        stickerRecycler = (RecyclerView) findView(R.id.stickerGrid);

        setupRecyclers();
        bindClickListeners();
    }

    private void setupRecyclers() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(layoutManager);
        // This fragment is the category listener, so tapping a thumbnail lands in
        // onSelectableThumbnailSelected.
        SelectableThumbnailAdapter adapter = new SelectableThumbnailAdapter(getActivity(), categories).setOnItemClickListener(this);
        categoryRecycler.setAdapter(adapter);

        // Fills stickers with group 1 before the first PathAdapter wraps the list.
        loadStickers(1);
        PathAdapter stickerAdapter = new PathAdapter(getActivity(), stickers).setOnItemClickListener(stickerListener);
        stickerRecycler.setAdapter(stickerAdapter);

        // Six columns laid out vertically: with 14 stickers the grid shows rows of 6, 6 and 2.
        GridLayoutManager stickersLayoutManager = new GridLayoutManager(this.getContext(), 6, RecyclerView.VERTICAL, false);
        stickerRecycler.setLayoutManager(stickersLayoutManager);
    }

    private void bindClickListeners() {
        findView(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onSelectableThumbnailSelected(int position) {
        // Positions are zero-based while groups start at 1, e.g. tapping the third thumbnail
        // (position 2) loads group 3.
        loadStickers(position+1);
        // A new adapter over the refilled list and a new six-column layout manager replace the
        // current ones, just as in setupRecyclers.
        PathAdapter stickerAdapter = new PathAdapter(getActivity(), stickers).setOnItemClickListener(stickerListener);
        stickerRecycler.setAdapter(stickerAdapter);
        GridLayoutManager stickersLayoutManager = new GridLayoutManager(this.getContext(), 6, RecyclerView.VERTICAL, false);
        stickerRecycler.setLayoutManager(stickersLayoutManager);
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Maps category numbers 1 to 15 to the registry keys sticker1 to sticker15 and copies that
     * group into stickers in order; each case clears first, so no stickers from the previous
     * category remain.
     */
    private void loadStickers(int category) {
        // Any number outside 1 to 15, e.g. 16 from a sixteenth thumbnail, reaches default, which
        // leaves stickers untouched, so the grid rebuilt by the caller shows the previous group
        // again.
        switch (category) {
            case 1: {
                stickers.clear();
                List<String> list = StickerRegistry.stickerGroups.get("sticker1");
                // Copies element by element; the registry list itself is not held, so later
                // clearing of stickers does not touch it.
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
            }
            break;
            case 2: {
                stickers.clear();
                List<String> list = StickerRegistry.stickerGroups.get("sticker2");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
            }
            break;
            case 3: {
                stickers.clear();
                List<String> list = StickerRegistry.stickerGroups.get("sticker3");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
            }
            break;
            case 4: {
                stickers.clear();
                List<String> list = StickerRegistry.stickerGroups.get("sticker4");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
            }
            break;
            case 5: {
                stickers.clear();
                List<String> list = StickerRegistry.stickerGroups.get("sticker5");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
            }
            break;
            case 6: {
                stickers.clear();
                List<String> list = StickerRegistry.stickerGroups.get("sticker6");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
            }
            break;
            case 7: {
                stickers.clear();
                List<String> list = StickerRegistry.stickerGroups.get("sticker7");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
            }
            break;
            case 8: {
                stickers.clear();
                List<String> list = StickerRegistry.stickerGroups.get("sticker8");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
            }
            break;
            case 9: {
                stickers.clear();
                List<String> list = StickerRegistry.stickerGroups.get("sticker9");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
            }
            break;
            case 10: {
                stickers.clear();
                List<String> list = StickerRegistry.stickerGroups.get("sticker10");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
            }
            break;
            case 11: {
                stickers.clear();
                List<String> list = StickerRegistry.stickerGroups.get("sticker11");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
            }
            break;
            case 12: {
                stickers.clear();
                List<String> list = StickerRegistry.stickerGroups.get("sticker12");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
            }
            break;
            case 13: {
                stickers.clear();
                List<String> list = StickerRegistry.stickerGroups.get("sticker13");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
            }
            break;
            case 14: {
                stickers.clear();
                List<String> list = StickerRegistry.stickerGroups.get("sticker14");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
            }
            break;
            case 15: {
                stickers.clear();
                List<String> list = StickerRegistry.stickerGroups.get("sticker15");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
            }
            break;
            // No clear here, unlike every numbered case.
            default: {
            }
            break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the close view is routed here; a null close listener makes the tap do nothing.
        if (view.getId() == R.id.iv_close) {
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    /**
     * Called when the close button is tapped; the fragment does not remove itself, so the
     * implementer decides what closing means.
     */
    public interface StickerCloseListener {
        void onClose();
    }
}
