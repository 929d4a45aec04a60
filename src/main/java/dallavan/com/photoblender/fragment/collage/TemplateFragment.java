/*
 * Shows two horizontal template lists. The main list holds what getMainTemplates returns for the
 * selected model's type, and the sub list holds the templates of the selected group. selectedModel
 * is shared: binding reads it to color the selected group and item, and each click writes it.
 * Clicking a main item highlights it and refills subModels with that group. Clicking a sub item
 * passes selectedModel to the activity if the activity implements TemplateCallback. Both adapters
 * are built anew each time the view is created, from selectedModel or from the arguments.
 */
package dallavan.com.photoblender.fragment.collage;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.TemplateCallback;
import dallavan.com.photoblender.custom.collage.SvgImageView;
import dallavan.com.photoblender.fragment.BasePermissionFragment;
import dallavan.com.photoblender.model.TemplateModel;

import com.app.editor.photoeditor.R;
import com.bumptech.glide.Glide;
import com.lib.collageview.helpers.svg.SVGItem;

import java.util.ArrayList;
import java.util.List;

import template.TemplateStore;

public class TemplateFragment extends BasePermissionFragment {

    private RecyclerView mainList, subList;
    /**
     * One adapter class serves both lists; subAdapter is the one notified when a main item is
     * clicked.
     */
    private TemplateAdapter mainAdapter, subAdapter;

    /**
     * newInstance also keeps the model in the arguments, from which onViewCreated takes it back
     * when the system has recreated the fragment. onViewCreated dereferences it, so newInstance
     * must receive a non-null model.
     */
    private TemplateModel selectedModel = null;
    /**
     * subAdapter holds this same list object. It is therefore cleared and refilled in place, never
     * replaced while that adapter shows it, so the adapter sees the changes.
     */
    private List<TemplateModel> subModels = new ArrayList<>();

    @Override
    public void onBackPressed() {
    }

    /**
     * Keeps the model in the field for the first view creation and as a parcelable in the
     * arguments for a later recreation.
     */
    public static TemplateFragment newInstance(TemplateModel collageModel) {
        TemplateFragment fragment = new TemplateFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_CURRENT_TEMPLATE_MODEL", collageModel);
        fragment.setArguments(bundle);
        fragment.selectedModel = collageModel;
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mainList = view.findViewById(R.id.main_list);
        subList = view.findViewById(R.id.sub_list);

        LinearLayoutManager mainLayoutManager, subLayoutManager;

        mainLayoutManager = new LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false);
        subLayoutManager = new LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false);

        subList.setLayoutManager(subLayoutManager);
        mainList.setLayoutManager(mainLayoutManager);

        // After a recreation the field is null, and the model comes back from the arguments.
        if (selectedModel == null) {
            selectedModel = getArguments().getParcelable("EXTRA_CURRENT_TEMPLATE_MODEL");
        }
        // A new list each time, since onDestroyView drops the old one while the fragment waits on
        // the back stack.
        subModels = new ArrayList<>();
        subModels.addAll(TemplateStore.getTemplates(selectedModel.getType(), selectedModel.getGroupId()));

        // The main adapter receives the store's list directly, while the sub list gets its own
        // copy, which may be cleared.
        mainAdapter = new TemplateAdapter(requireActivity(), TemplateStore.getMainTemplates(selectedModel.getType()), true);
        subAdapter = new TemplateAdapter(requireActivity(), subModels, false);

        mainList.setAdapter(mainAdapter);
        subList.setAdapter(subAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // subModels is null after this point, until onViewCreated makes a new list.
        if (subModels != null) {
            subModels.clear();
            subModels = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_template, container, false);
    }

    /**
     * Serves both lists; isMainList picks the behavior: choosing a group in the main list, or
     * choosing a template in the sub list.
     */
    private class TemplateAdapter extends RecyclerView.Adapter<TemplateFragment.TemplateHolder> {

        private Context context;
        private List<TemplateModel> models;
        /**
         * Adapter position of the highlighted main item; it is 0 until a bind or a click sets it.
         */
        private int selectedPosition = 0;
        private boolean isMainList;

        public TemplateAdapter(Context context, List<TemplateModel> models, boolean isMainList) {
            this.context = context;
            this.models = models;
            this.isMainList = isMainList;
        }

        @Override
        public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(requireActivity()).inflate(R.layout.template_item, parent, false);
            return new TemplateFragment.TemplateHolder(view);
        }


        /**
         * selectedModel is updated first, so the rebind of the previously highlighted row
         * triggered by notifyItemChanged compares against the new group and paints that row white.
         */
        private void onItemClicked(TemplateModel model, TemplateHolder holder, View view) {
            selectedModel = model;
            if (isMainList) {
                notifyItemChanged(selectedPosition);
                selectedPosition = holder.getAdapterPosition();
                // The clicked row is colored directly because it is not rebound here.
                holder.itemHolder.setBackgroundResource(R.color.light_green);

                subModels.clear();

                Log.i("getTemplateTypeSize", "onClick: " + model.getType() + " " + model.getGroupId());
                // The sub list is refilled with the clicked group's templates, then subAdapter.notifyDataSetChanged()
                // is called.
                subModels.addAll(TemplateStore.getTemplates(model.getType(), model.getGroupId()));

                subAdapter.notifyDataSetChanged();
            } else {
                // Sub item clicks are reported only when the activity implements TemplateCallback;
                // otherwise they only update selectedModel.
                if (requireActivity() instanceof TemplateCallback) {
                    TemplateCallback templateCallback = (TemplateCallback) requireActivity();
                    templateCallback.onTemplateSelected(selectedModel);
                }
            }
        }

        @Override
        public void onBindViewHolder(TemplateFragment.TemplateHolder holder, int position) {

            TemplateModel model = models.get(position);
            SVGItem svgItem = model.getSvgItem();

            // Binding a row of the selected group also records its position, so selectedPosition
            // follows the highlighted row when rows are rebound.
            if (isMainList && model.getGroupId() == selectedModel.getGroupId()) {

                selectedPosition = holder.getAdapterPosition();
                holder.itemHolder.setBackgroundResource(R.color.light_green);

            } else if (!isMainList && model.getGroupId() == selectedModel.getGroupId() && model.getName().equals(selectedModel.getName())) {
                // The selected sub item keeps its current background
            } else {
                holder.itemHolder.setBackgroundResource(R.color.white);
            }
            if (!isMainList) {
                holder.frameView.setWidth(getResources().getDimensionPixelSize(R.dimen.icon_size_standard));
            } else {
                holder.frameView.setWidth(getResources().getDimensionPixelSize(R.dimen.icon_size_small));
            }
            if (model.getType() != 8466) {
                holder.frameView.setItem(svgItem);
                holder.frameView.invalidate();
            } else {
                // Magazine templates show a thumbnail from the assets instead of the SVG frame
                String str = model.thumbName;
                Glide.with(context).asBitmap().load(Uri.parse("file:///android_asset/magazine/thumb/" + model.getGroupId() + "/" + str)).into(holder.frameView);
                holder.frameView.setPadding(0, 0, 0, 25);
            }

            // A new listener is attached on each bind, so it captures the model for the holder's
            // current position.
            holder.frameView.setOnClickListener((v) -> {
                onItemClicked(model, holder, v);
            });
        }

        @Override
        public int getItemCount() {
            return models.size();
        }
    }

    /**
     * itemHolder is the view recolored to show selection, and frameView draws the template.
     */
    private class TemplateHolder extends RecyclerView.ViewHolder {

        SvgImageView frameView;
        View itemHolder;

        public TemplateHolder(View itemView) {
            super(itemView);
            frameView = itemView.findViewById(R.id.frame_item);
            itemHolder = itemView.findViewById(R.id.item_holder);
        }
    }
}
