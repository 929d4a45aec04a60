/*
 * Shows a five-column grid of collage frame templates for one category and opens the chosen one in
 * a CollageFragment. onCreate takes the category from the key_tab_index argument. getItemCount and
 * onBindViewHolder both map it to the same TemplateStore category, the first by count and the
 * second by a string-key lookup. Each cell draws the template's SVG, or for type 8466 a thumbnail
 * loaded from the assets. Clicking a cell replaces content_main in the activity, adds the
 * transaction to the back stack and runs it at once.
 */
package dallavan.com.photoblender.fragment.collage;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.custom.collage.SvgImageView;
import dallavan.com.photoblender.fragment.BasePermissionFragment;
import dallavan.com.photoblender.fragment.CollageFragment;
import dallavan.com.photoblender.model.TemplateModel;

import com.app.editor.photoeditor.R;
import com.bumptech.glide.Glide;
import com.lib.collageview.helpers.svg.SVGItem;

import template.TemplateStore;

public class FrameListFragment extends BasePermissionFragment {

    public static final String TAB_INDEX_KEY = "key_tab_index";

    /**
     * Consecutive category ids compared with selectedTab: 258, 259, 260 and 261.
     */
    public static final int TYPE_ONE = 258;
    public static final int TYPE_TWO = TYPE_ONE + 1;
    public static final int TYPE_THREE = TYPE_TWO + 1;
    public static final int TYPE_MAGAZINE = TYPE_THREE + 1;
    private static final int SPAN_COUNT = 5;

    /**
     * Stays TYPE_TWO when there are no arguments or the key is missing.
     */
    private int selectedTab = TYPE_TWO;

    @Override
    public void onBackPressed() {
    }

    /**
     * tabIndex is stored under key_tab_index and compared with the TYPE constants in onCreate, so
     * it must equal one of them to pick that category; for example, newInstance(type, 258) shows
     * the "4113" list.
     */
    public static FrameListFragment newInstance(int type, int tabIndex) {
        FrameListFragment fragment = new FrameListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TAB_INDEX_KEY, tabIndex);
        bundle.putInt("EXTRA_COLLAGE_TYPE", type);
        // The collage type goes into the same bundle. openFrame reads it back with
        // getArguments().getInt("EXTRA_COLLAGE_TYPE").
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_frame_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT));
        // The adapter gets the activity's fragment manager, so the opened collage replaces
        // content_main at activity level rather than inside this fragment.
        recyclerView.setAdapter(new FrameAdapter(requireActivity().getSupportFragmentManager()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            selectedTab = getArguments().getInt(TAB_INDEX_KEY, TYPE_TWO);
        }
    }

    /**
     * Holds no data of its own; every bind and count asks TemplateStore, based on the current
     * selectedTab.
     */
    private class FrameAdapter extends RecyclerView.Adapter<FrameHolder> {

        FragmentManager fragmentManager;

        public FrameAdapter(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        @NonNull
        @Override
        public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_item, parent, false);
            return new FrameHolder(view);
        }

        /**
         * The back-stack entry and the tag both use the CollageFragment class name, so going back
         * returns to this grid. executePendingTransactions makes the replace run before the click
         * handler returns.
         */
        private void openFrame(TemplateModel template, SVGItem item, View view) {
            fragmentManager.beginTransaction()
                    .replace(R.id.content_main, CollageFragment.newInstance(getArguments().getInt("EXTRA_COLLAGE_TYPE"), template, item), CollageFragment.class.getSimpleName())
                    .addToBackStack(CollageFragment.class.getSimpleName())
                    .commit();

            fragmentManager.executePendingTransactions();
        }

        @Override
        public void onBindViewHolder(@NonNull FrameHolder holder, int position) {
            // Any exception here, such as a missing key that yields null or a position past the
            // end of the list, is printed, and the cell keeps whatever it showed before.
            try {
                TemplateModel template;
                // TYPE_THREE and any unmatched value fall through to the "4097" list; for example,
                // selectedTab 259 reads "4369".
                if (selectedTab == TYPE_ONE) {
                    template = TemplateStore.templatesByType.get("4113").get(position);
                } else if (selectedTab == TYPE_TWO) {
                    template = TemplateStore.templatesByType.get("4369").get(position);
                } else if (selectedTab == TYPE_MAGAZINE) {
                    template = TemplateStore.templatesByType.get("8466").get(position);
                } else {
                    template = TemplateStore.templatesByType.get("4097").get(position);
                }
                SVGItem item = template.getSvgItem();
                if (template.getType() != 8466) {
                    holder.frameView.setItem(item);
                    holder.frameView.invalidate();
                    holder.frameView.setIsMagazine(false);
                } else {
                    // Magazine templates show a thumbnail from the assets instead of the SVG frame
                    String str = template.thumbName;
                    Glide.with(getContext()).asBitmap().load(Uri.parse("file:///android_asset/magazine/thumb/" + template.getGroupId() + "/" + str)).into(holder.frameView);
                    holder.frameView.setPadding(0, 0, 0, 25);
                    holder.frameView.setIsMagazine(true);
                }
                // openFrame reads the collage type from getArguments(), so a click listener is attached only
                // when arguments exist.
                if (getArguments() == null) {
                    return;
                }
                holder.frameView.setOnClickListener((v) -> {
                    openFrame(template, item, v);
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Must map each tab to the same category as onBindViewHolder, or binding asks for
         * positions past the end of the list.
         */
        @Override
        public int getItemCount() {
            if (selectedTab == TYPE_ONE) {
                return TemplateStore.getTemplateCount(4113);
            } else if (selectedTab == TYPE_TWO) {
                return TemplateStore.getTemplateCount(4369);
            } else if (selectedTab == TYPE_MAGAZINE) {
                return TemplateStore.getTemplateCount(8466);
            }
            return TemplateStore.getTemplateCount(4097);
        }
    }

    /**
     * Keeps the frame view found once at creation, so binding does not search the layout again.
     */
    private static class FrameHolder extends RecyclerView.ViewHolder {

        SvgImageView frameView;

        public FrameHolder(View itemView) {
            super(itemView);
            frameView = itemView.findViewById(R.id.frame_item);
        }
    }
}
