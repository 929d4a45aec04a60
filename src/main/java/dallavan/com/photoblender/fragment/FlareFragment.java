/*
 * Loads the flare list through EditorUtils, shows BitmapHolder.sharedBitmap in a TagImageView and
 * lays a FlareView over it. Setup in onViewCreated runs in a fixed order: listener recovery, flare
 * loading, view wiring, image display, list setup, then the banner. The overlay only gets its size
 * and first group when the FlareView reports a size change, which schedules updateFlareView 100 ms
 * later. After that, list selections swap the group and the seekbar changes its alpha, and both go
 * through the shared alpha field. Saving scales the overlay's bitmap onto a copy of the source
 * image.
 */
package dallavan.com.photoblender.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import dallavan.com.photoblender.adapter.FlareAdapter;
import dallavan.com.photoblender.custom.flares.FlareGroupItem;
import dallavan.com.photoblender.custom.flares.FlareItem;
import dallavan.com.photoblender.custom.flares.FlareItemAdapter;
import dallavan.com.photoblender.custom.flares.FlareView;
import dallavan.com.photoblender.custom.flares.TagImageView;
import dallavan.com.photoblender.utils.EditorUtils;

import com.dallavan.core.AdHelper;

import holder.BitmapHolder;

/**
 * Overlays a flare group on BitmapHolder.sharedBitmap. On save it copies the merged image into
 * BitmapHolder.resultBitmap and passes the listener a bundle tagged "FLARE". Opacity comes from the
 * seekbar.
 */
public class FlareFragment extends Fragment implements FlareView.FlareViewListener,
        FlareAdapter.OnFlareSelectedListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private FlareView flareView;
    private RecyclerView flaresList;
    private FlareAdapter listAdapter;
    /**
     * Holds the same reference as BitmapHolder.sharedBitmap, assigned in showImage; save draws
     * only on a copy, so this bitmap is left unchanged.
     */
    private Bitmap bitmap;
    /**
     * Flare opacity on the seekbar's 0 to 100 scale; it starts at the maximum and is applied again
     * each time the flare group is replaced.
     */
    private int alpha = 100;
    private TagImageView tagImageView;
    /**
     * Kept apart from listAdapter: positions reported by the list are looked up here to find the
     * flare group to show.
     */
    private FlareItemAdapter flareAdapter;
    /**
     * Set by newInstance or recovered from the target fragment in onViewCreated; it can still be
     * null.
     */
    private FlareResultListener listener;

    public interface FlareResultListener {
        void onFlareResult(Bundle bundle);
    }

    private void loadAds(View view) {
        FrameLayout bannerContainer = view.findViewById(R.id.container_ads_banner);
        AdHelper.loadBanner(getActivity(), bannerContainer, getString(R.string.admob_banner_ad));
    }

    private void setupFlareList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        flaresList.setLayoutManager(layoutManager);
        // Reads EditorUtils.flareItems, which onViewCreated fills through loadFlareItems before
        // this runs; selection callbacks come back to this fragment.
        listAdapter = new FlareAdapter(getActivity(), EditorUtils.flareItems).setListener(this);
        flaresList.setAdapter(listAdapter);
    }

    private void initViews(View view) {
        SeekBar seekBar = view.findViewById(R.id.flares_seekbar);
        flaresList = view.findViewById(R.id.flares_rview);
        flareView = view.findViewById(R.id.flare_view);
        tagImageView = view.findViewById(R.id.flare_image);

        view.findViewById(R.id.btn_flares_exit).setOnClickListener(this);
        view.findViewById(R.id.btn_flares_save).setOnClickListener(this);

        // SRC_IN keeps the track drawable's shape and replaces its colour with white.
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        // A max of 100 matches the scale that setGroupAlpha receives from onProgressChanged.
        seekBar.setMax(100);
        seekBar.setProgress(alpha);
        seekBar.setOnSeekBarChangeListener(this);
        // updateFlareView is reached only through this size callback, so the overlay stays unsized
        // and without a group until the FlareView reports its size.
        flareView.setSizeChangedListener(this);


        flareAdapter = new FlareItemAdapter(getActivity());

        FlareItem flares[] = new FlareItem[flareAdapter.getCount()];
        for (int i = 0; i < flareAdapter.getCount(); i++) {
            flares[i] = flareAdapter.getFlareItem(i);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flares, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fields set by newInstance are lost when the system recreates the fragment, so the
        // listener is taken back from the target fragment. The cast throws ClassCastException if
        // that fragment does not implement FlareResultListener.
        if (listener == null) {
            listener = (FlareResultListener) getTargetFragment();
        }
        // Must run before setupFlareList, which reads EditorUtils.flareItems. initViews must also
        // run before showImage, which uses tagImageView.
        EditorUtils.loadFlareItems();
        initViews(view);
        showImage();
        setupFlareList();
        loadAds(view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_flares_exit:
                requireActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_flares_save:
                // Canvas needs a mutable bitmap, so the source is copied as mutable ARGB_8888 and
                // only the copy is drawn on.
                Bitmap bitmapResult = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas resultCanvas = new Canvas(bitmapResult);
                Bitmap flareResult = flareView.getFlareBitmap();
                if (flareResult != null) {
                    // A null source rect with this destination stretches the whole overlay to the
                    // image's full pixel size. For example, a 540x720 overlay on a 1080x1440 image
                    // is drawn at twice its size, which maps the on-screen overlay back to image
                    // resolution.
                    RectF dst = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    resultCanvas.drawBitmap(flareResult, null, dst, null);
                }
                Bundle bundle = new Bundle();
                bundle.putString("fun_fragment", "FLARE");
                // With no listener, the result is still stored in BitmapHolder.resultBitmap, but nobody
                // is notified and the fragment stays open.
                if (bitmapResult != bitmap && bitmapResult != null && !bitmapResult.isRecycled()) {
                    BitmapHolder.resultBitmap = bitmapResult;
                    if (listener != null){
                        listener.onFlareResult(bundle);
                        getActivity().getSupportFragmentManager().popBackStack();
                    }

                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Stored so that onSelectionChanged and updateFlareView give later groups the same
        // opacity.
        alpha = progress;
        flareView.setGroupAlpha(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onSelectionChanged(int previous, int current) {
        // current is a list position looked up in flareAdapter; the cast throws ClassCastException
        // unless the item there is a FlareGroupItem.
        FlareItem item = flareAdapter.getFlareItem(current);
        flareView.setFlareGroup(((FlareGroupItem) item).getFlareGroup());
        flareView.setGroupAlpha(alpha);
        // Only the previous and current rows are rebound, not the whole list.
        listAdapter.notifyItemChanged(previous);
        listAdapter.notifyItemChanged(current);
    }

    // Matches the flare overlay to the area where the image is actually drawn
    private void updateFlareView() {
        if (flareView != null && tagImageView != null) {
            tagImageView.invalidate();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) flareView.getLayoutParams();
            if (params != null) {
                // Width and height get 0.5 added before the int cast, which rounds to the nearest
                // pixel; for example 719.6 becomes 720.
                RectF location = tagImageView.getDrawImageRect();
                params.height = (int) (location.height() + 0.5f);
                params.width = (int) (location.width() + .5f);
                flareView.setLayoutParams(params);
                // Each call resets the overlay to the group at position 0 with the stored alpha,
                // whatever was selected before.
                flareView.setFlareGroup(((FlareGroupItem) flareAdapter.getFlareItem(0)).getFlareGroup());
                flareView.setGroupAlpha(alpha);
                flareView.invalidate();
            }
        }
    }

    /**
     * The listener lives in a field; a listener that is a fragment is also kept as the target
     * fragment, which the fragment manager restores when the system recreates this one.
     */
    public static FlareFragment newInstance(FlareResultListener listener) {
        FlareFragment fragment = new FlareFragment();
        fragment.listener = listener;
        // Non-fragment listeners are kept only in the field, so they are gone after the system
        // recreates this fragment.
        if (listener instanceof Fragment) {
            fragment.setTargetFragment((Fragment) listener, 0);
        }
        return fragment;
    }

    private void showImage() {
        // BitmapHolder.sharedBitmap must be set before this fragment's view is created.
        this.bitmap = BitmapHolder.sharedBitmap;
        tagImageView.setImageBitmap(bitmap);
    }

    @Override
    public void onViewSizeChanged(int w, int h, int oldw, int oldh) {
        // new Handler() binds to the calling thread's looper. The resize runs 100 ms later rather
        // than inside the size callback, and every size change posts another run.
        new Handler().postDelayed(this::updateFlareView, 100);
    }
}
