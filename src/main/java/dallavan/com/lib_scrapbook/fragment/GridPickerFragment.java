/*
 * Shows a grid of image items from the caller. When its button is clicked, it shows a confirm
 * image, then a loading image, and pops the fragment back stack. The items and item-click listener
 * come from newInstance and reach the grid through ImageListAdapter once the view exists. Clicks
 * on grid cells go straight to that listener, not to this fragment.
 */
package dallavan.com.lib_scrapbook.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import dallavan.com.lib_scrapbook.adapter.ImageListAdapter;
import scrapbook.R;

import java.util.ArrayList;

public class GridPickerFragment extends BaseFragment implements View.OnClickListener {

    private ArrayList<String> items = new ArrayList<>();
    private GridView gridView;
    private ImageListAdapter.OnItemClickListener adapterListener = null;
    private ImageView imageView;
    private final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.grid_picker, container, false);
    }

    private void setupGrid() {
        // Uses whatever list and listener newInstance set; a null listener is passed on as is.
        ImageListAdapter adapter = new ImageListAdapter(getActivity(), items).setOnItemClickListener(adapterListener);
        gridView.setAdapter(adapter);
    }

    /**
     * Items and the item listener are held in fields, not in the bundle, which is passed to setArguments
     * unchanged.
     */
    public static GridPickerFragment newInstance(Bundle bundle, ArrayList<String> items, ImageListAdapter.OnItemClickListener adapterListener) {
        GridPickerFragment fragment = new GridPickerFragment();
        fragment.adapterListener = adapterListener;
        fragment.items = items;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must follow super, since the base call runs initViews, which assigns the gridView used
        // by setupGrid.
        setupGrid();
    }

    @Override
    protected void initViews() {
        gridView = getView().findViewById(R.id.images);
        getView().findViewById(R.id.btn).setOnClickListener(this);
        imageView = (ImageView) findView(R.id.ivLoading);
    }

    /**
     * Runs 100 ms after the click: it switches to the loading image, then pops the back stack.
     */
    private void finishLoading() {
        imageView.setImageResource(R.drawable.loading);
        getFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View v) {
        imageView.setImageResource(R.drawable.confirm);
        // The confirm image stays for 100 ms before finishLoading swaps it and pops the back
        // stack; the delay runs through the handler field.
        handler.postDelayed(() -> finishLoading(), 100);
    }

    @Override
    public void onBackPressed() {

    }
}
