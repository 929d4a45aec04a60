/*
 * Shows a sticker picker with a horizontal strip of sticker groups above a six-column grid of the
 * stickers in the chosen group. Choosing strip item n (zero-based) copies group "sticker" plus n+1
 * from StickerRegistry.stickerGroups into childStickers and rebuilds the grid adapter over it. The
 * grid adapter passes sticker taps to the OnStickerClickListener given to newInstance. The done
 * button calls StickerDoneListener.onDone. The group list and both listeners are set only by
 * newInstance, not read from the arguments. The strip uses StickerAdapter from the adapter
 * package, while the grid uses the class of the same name in adapter.sticker, written out in full.
 */
package dallavan.com.photoblender.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.adapter.StickerAdapter;
import dallavan.com.photoblender.adapter.sticker.StickerAdapter.OnStickerClickListener;

import com.app.editor.photoeditor.R;

import java.util.ArrayList;
import java.util.List;

import stickers.StickerRegistry;

public class StickerFragment extends BasePermissionFragment implements StickerAdapter.StickerListener, View.OnClickListener {
    /**
     * Single list backing the grid; loadStickers clears and refills it in place, and each
     * selection wraps it in a new adapter.
     */
    ArrayList<String> childStickers = new ArrayList<>();
    private RecyclerView stickerRecycler, childRecycler;
    private OnStickerClickListener childListener;
    /**
     * Items for the group strip, handed straight to the strip adapter.
     */
    private ArrayList<String> stickers;
    private StickerDoneListener doneListener;

    /**
     * Positions 1 to 15 map to keys "sticker1" to "sticker15". Any other position matches no case
     * and leaves childStickers unchanged, because the clear runs inside each case. Every key
     * reached must exist in stickerGroups, since the fetched list is read without a null check.
     */
    private void loadStickers(int position) {
        List<String> l = new ArrayList<>();
        switch (position) {
            case 1:
                childStickers.clear();
                l = StickerRegistry.stickerGroups.get("sticker1");
                for (int i = 0; i < l.size(); i++) {
                    childStickers.add(l.get(i));
                }
                break;
            case 2:
                childStickers.clear();
                l = StickerRegistry.stickerGroups.get("sticker2");
                for (int i = 0; i < l.size(); i++) {
                    childStickers.add(l.get(i));
                }
                break;
            case 3:
                childStickers.clear();
                l = StickerRegistry.stickerGroups.get("sticker3");
                for (int i = 0; i < l.size(); i++) {
                    childStickers.add(l.get(i));
                }
                break;
            case 4:
                childStickers.clear();
                l = StickerRegistry.stickerGroups.get("sticker4");
                for (int i = 0; i < l.size(); i++) {
                    childStickers.add(l.get(i));
                }
                break;
            case 5:
                childStickers.clear();
                l = StickerRegistry.stickerGroups.get("sticker5");
                for (int i = 0; i < l.size(); i++) {
                    childStickers.add(l.get(i));
                }
                break;
            case 6:
                childStickers.clear();
                l = StickerRegistry.stickerGroups.get("sticker6");
                for (int i = 0; i < l.size(); i++) {
                    childStickers.add(l.get(i));
                }
                break;
            case 7:
                childStickers.clear();
                l = StickerRegistry.stickerGroups.get("sticker7");
                for (int i = 0; i < l.size(); i++) {
                    childStickers.add(l.get(i));
                }
                break;
            case 8:
                childStickers.clear();
                l = StickerRegistry.stickerGroups.get("sticker8");
                for (int i = 0; i < l.size(); i++) {
                    childStickers.add(l.get(i));
                }
                break;
            case 9:
                childStickers.clear();
                l = StickerRegistry.stickerGroups.get("sticker9");
                for (int i = 0; i < l.size(); i++) {
                    childStickers.add(l.get(i));
                }
                break;
            case 10:
                childStickers.clear();
                l = StickerRegistry.stickerGroups.get("sticker10");
                for (int i = 0; i < l.size(); i++) {
                    childStickers.add(l.get(i));
                }
                break;
            case 11:
                childStickers.clear();
                l = StickerRegistry.stickerGroups.get("sticker11");
                for (int i = 0; i < l.size(); i++) {
                    childStickers.add(l.get(i));
                }
                break;
            case 12:
                childStickers.clear();
                l = StickerRegistry.stickerGroups.get("sticker12");
                for (int i = 0; i < l.size(); i++) {
                    childStickers.add(l.get(i));
                }
                break;
            case 13:
                childStickers.clear();
                l = StickerRegistry.stickerGroups.get("sticker13");
                for (int i = 0; i < l.size(); i++) {
                    childStickers.add(l.get(i));
                }
                break;
            case 14:
                childStickers.clear();
                l = StickerRegistry.stickerGroups.get("sticker14");
                for (int i = 0; i < l.size(); i++) {
                    childStickers.add(l.get(i));
                }
                break;
            case 15:
                childStickers.clear();
                l = StickerRegistry.stickerGroups.get("sticker15");
                for (int i = 0; i < l.size(); i++) {
                    childStickers.add(l.get(i));
                }
                break;
        }
    }

    /**
     * The strip reports selections back through onItemSelected. The grid starts on the first group
     * by loading position 1 before its adapter is built.
     */
    private void setupRecyclers() {
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        stickerRecycler.setLayoutManager(llm);
        StickerAdapter stickerAdapter = new StickerAdapter(getActivity(), stickers).setListener(this);
        stickerRecycler.setAdapter(stickerAdapter);

        loadStickers(1);
        dallavan.com.photoblender.adapter.sticker.StickerAdapter childAdapter = new dallavan.com.photoblender.adapter.sticker.StickerAdapter(getActivity(), childStickers).setOnStickerClickListener(childListener);
        childRecycler.setAdapter(childAdapter);
        GridLayoutManager glm = new GridLayoutManager(getContext(), 6, RecyclerView.VERTICAL, false);
        childRecycler.setLayoutManager(glm);
    }

    private void bindViews(View view) {
        stickerRecycler = view.findViewById(R.id.sticker_rview);
        childRecycler = view.findViewById(R.id.rv_sticker_child);

        view.findViewById(R.id.btn_done).setOnClickListener(this);
    }

    /**
     * Does nothing when detached or when no view has focus, because the keyboard is hidden through
     * the focused view's window token.
     */
    private void hideKeyboard() {
        if (getActivity() == null) {
        } else {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = getActivity().getCurrentFocus();
            if (v != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Every argument except the bundle is stored directly in a field, so a system-recreated
     * instance has none of them.
     */
    public static StickerFragment newInstance(Bundle bundle, ArrayList<String> sticker, OnStickerClickListener listener, StickerDoneListener stickerDoneListener, int basePosition) {
        StickerFragment fragment = new StickerFragment();
        fragment.childListener = listener;
        fragment.stickers = sticker;
        fragment.doneListener = stickerDoneListener;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker_crp, container, false);
    }

    @Override
    public void onResume() {
        // The no-argument Handler uses the looper of the thread running onResume, the main thread.
        // The 120 ms delay makes hideKeyboard run after this resume returns and use whichever view
        // has focus then.
        new Handler().postDelayed(this::hideKeyboard, 120);
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupRecyclers();
    }

    @Override
    public void onItemSelected(int position) {
        // Strip positions are zero-based and loadStickers keys are one-based, so item 0 loads
        // "sticker1". A fresh adapter and grid layout manager are made each time instead of
        // notifying the old adapter.
        loadStickers(position + 1);
        dallavan.com.photoblender.adapter.sticker.StickerAdapter childAdapter = new dallavan.com.photoblender.adapter.sticker.StickerAdapter(getActivity(), childStickers).setOnStickerClickListener(childListener);
        childRecycler.setAdapter(childAdapter);
        GridLayoutManager glm = new GridLayoutManager(getContext(), 6, RecyclerView.VERTICAL, false);
        childRecycler.setLayoutManager(glm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                // With no done listener, the button does nothing.
                if (doneListener != null)
                    doneListener.onDone();
                break;
        }
    }

    /**
     * Notified only by the done button; this fragment does not close or pop itself.
     */
    public interface StickerDoneListener {
        void onDone();
    }
}
