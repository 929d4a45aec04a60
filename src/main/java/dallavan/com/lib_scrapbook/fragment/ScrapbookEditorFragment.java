/*
 * Builds a photo collage editor: bitmaps decoded from the supplied URIs are drawn on a FreeView
 * canvas, and a bottom bar of tool buttons opens one panel fragment at a time in layout_panel.
 * Each tool hides the bar and pushes its panel onto the child back stack, and the panel's
 * callbacks update this fragment's fields and redraw the canvas before popping back to the bar.
 * Layout and border choices use a pending/selected index pair, so a preview can be committed or
 * reverted. Photos load on a background task after the view is created, and the canvas size is
 * computed only after the first layout pass. Saving renders the canvas at 1920 pixels wide and
 * hands the result to the ComposeCallback.
 */
package dallavan.com.lib_scrapbook.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dallavan.com.lib_filter.filter.FilterFragment;
import dallavan.com.lib_gallery.GalleryActivity;
import dallavan.com.lib_gallery.model.PhotoModel;
import dallavan.com.lib_scrapbook.adapter.BorderImageAdapter;
import dallavan.com.lib_scrapbook.adapter.ImageListAdapter;
import dallavan.com.lib_scrapbook.adapter.PathAdapter;
import dallavan.com.lib_scrapbook.adapter.SelectableBorderAdapter;
import dallavan.com.lib_scrapbook.adapter.SignatureBorderImageAdapter;
import dallavan.com.lib_scrapbook.customview.border.BorderProvider;
import dallavan.com.lib_scrapbook.customview.indicators.LoadingIndicator;
import dallavan.com.lib_scrapbook.customview.layout.BorderItem;
import dallavan.com.lib_scrapbook.customview.layout.BitmapResizer;
import dallavan.com.lib_scrapbook.customview.layout.FreeView;
import dallavan.com.lib_scrapbook.customview.layout.LayoutItem;
import dallavan.com.lib_scrapbook.customview.layout.LayoutProvider;
import dallavan.com.lib_scrapbook.customview.layout.StickerBorder;
import dallavan.com.photoblender.utils.DisplayUtils;
import dallavan.com.photoblender.utils.BitmapHelper;
import dallavan.com.lib_scrapbook.util.ScaledBitmapLoader;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import media.UriHelper;
import s1.R;
import stickers.StickerRegistry;
import app.ads.ui.NativeAdDialog;
import blur.BlurProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ScrapbookEditorFragment extends BaseFragment implements StickerListFragment.ListActionListener, SingleActionListFragment.SingleActionListener, ItemPickerFragment.PickerListener, SelectableBorderAdapter.OnItemClickListener, BorderImageAdapter.OnItemClickListener, SignatureBorderImageAdapter.OnItemClickListener, ImageListAdapter.OnItemClickListener, ImageEditFragment.ImageEditListener, NativeAdDialog.NativeAdDialogListener, FilterFragment.FilterListener, FreeView.OnDeleteListener, StickerPagerFragment.StickerCloseListener, PathAdapter.OnItemClickListener {
    /**
     * Filled off the main thread by loadBitmaps and read on the main thread by applyLoadedBitmaps.
     * Its first entry is the background source whenever selectedBitmap is null.
     */
    private final List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Shared by openGalleryForResult and openImagePicker, and matched in onActivityResult.
     */
    private final int photoRequestCode = 1889;
    /**
     * Last source used for the blurred background, and the bitmap handed to ImageEditFragment in
     * showBlendPanel.
     */
    private Bitmap baseBitmap;
    /**
     * Photo picked from the gallery. When set, it replaces bitmaps[0] as the background source.
     */
    private Bitmap selectedBitmap;
    /**
     * Snapshot of selectedBitmap taken in onRotate and restored in onDone.
     */
    private Bitmap savedBitmap;
    private RelativeLayout panelLayout;
    private RelativeLayout loadingLayout;
    private FrameLayout canvasContainer;
    private StickerBorder stickerBorder;
    private FreeView freeView;
    private ImageView ratioIcon;
    /**
     * Canvas height divided by width. It starts at 1.0 and toggleRatio switches it between 1.0 and
     * 1.25.
     */
    private float scaleRatio;
    private LayoutItem currentLayoutItem;
    /**
     * Set in onRotate and cleared by selectLayout. While it is true, ratio changes re-apply the
     * photo background instead of the layout item.
     */
    private Boolean hasCustomBitmap = false;
    private List<Uri> photoUris = new ArrayList<>();
    /**
     * Set by checkMemoryClass and read by getTargetSize.
     */
    private boolean largeMemory = false;
    /**
     * 0 for the square canvas and 1 for any other ratio. It is passed to every FreeView layout
     * call.
     */
    private int renderMode;
    private int screenWidth;
    /**
     * Height available to the canvas, fixed once in calculateCanvasSize and reused by
     * changeAspectRatio.
     */
    private int layoutHeight;
    /**
     * Current canvas size in pixels. It is passed to FreeView whenever a layout is applied or the
     * canvas is laid out again.
     */
    private int canvasWidth;
    private int canvasHeight;
    private final int scaleFactor = 2;
    /**
     * The selected index holds the committed layout, and the pending index holds the one being
     * previewed. onBack copies pending into selected.
     */
    private int selectedLayoutIndex = 0;
    private int pendingLayoutIndex = 0;
    /**
     * Border indices follow the same pattern: onPick commits pendingBorderIndex, and onCancel
     * restores selectedBorderIndex.
     */
    private int selectedBorderIndex = 0;
    private int pendingBorderIndex = 0;
    /**
     * Background blur as a percentage. applyBackground receives it divided by 100, so 30 becomes
     * 0.3.
     */
    private int sliderValue = 30;
    /**
     * Slider value committed in onRotate. It is restored by onDone and used as the starting value
     * of the edit panel.
     */
    private int savedSliderValue = 30;
    /**
     * May be null. The ad container is then hidden and its height is not subtracted from the
     * canvas space.
     */
    private NativeAd nativeAd;
    /**
     * Set only by newInstance; every use is null-checked.
     */
    private ComposeCallback composeListener;
    private List<String> layoutNames;
    /**
     * Photo slots passed to the gallery activity, padded with null entries the first time.
     */
    private final ArrayList<PhotoModel> selectedPhotos = new ArrayList<>();

    /**
     * Runs on the LoadPhotosTask background thread. Each URI is decoded within screen width by 1.2
     * times screen width, so a 1080-pixel screen gives bounds of 1080 by 1296. URIs that fail to
     * decode are skipped, so bitmaps can hold fewer entries than photoUris.
     */
    private void loadBitmaps() {
        for (int i = 0; i < this.photoUris.size(); i++) {
            Bitmap bitmap = new ScaledBitmapLoader(requireContext()).loadBitmapFromUri(requireContext(), this.photoUris.get(i), DisplayUtils.getScreenWidthPx(requireContext()), (int) (DisplayUtils.getScreenWidthPx(requireContext()) * 1.2f));
            if (bitmap != null) {
                bitmaps.add(bitmap);
            }
        }
    }

    /**
     * Pops the top child back stack entry, which removes the open panel, and slides the tool bar
     * back in.
     */
    private void showBottomPanel() {
        getChildFragmentManager().popBackStack();
        panelLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up));
        panelLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The ad container is itself the NativeAdView. It is filled when an ad was supplied and set to
     * GONE otherwise, which changes the space calculateCanvasSize measures.
     */
    private void updateAdView() {
        NativeAdView nativeAdView = (NativeAdView) findView(R.id.container_ad);
        if (nativeAd != null) {
            findView(R.id.container_ad).setVisibility(View.VISIBLE);
            populateNativeAdView(nativeAd, nativeAdView);
        } else {
            findView(R.id.container_ad).setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Only inflates the layout. Views are looked up in initViews.
        return layoutInflater.inflate(R.layout.fragment_grid_compose, viewGroup, false);
    }

    /**
     * Last step of the showLoadingThenCompose sequence, run 100 ms after the compose change.
     */
    private void dismissLoadingDialog(ProgressDialog progressDialog) {
        progressDialog.dismiss();
        // Clearing FLAG_NOT_TOUCHABLE makes the window accept touches again.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Together with showLoadingThenCompose, the dialog shows, the compose change runs 200 ms
     * later, and the dialog closes 100 ms after that.
     */
    private void refreshAndDismiss(int composeIndex, ProgressDialog progressDialog) {
        setComposeAndRefresh(composeIndex);
        new Handler().postDelayed(() -> ScrapbookEditorFragment.this.dismissLoadingDialog(progressDialog), 100);
    }

    // Fits the canvas into the space left by the bottom bar, the ad and the panel container.
    private void calculateCanvasSize(ConstraintLayout constraintLayout) {

        // The ad height is subtracted only when an ad exists. For a 1800-pixel container, a
        // 200-pixel bar, a 300-pixel ad and an empty panel, layoutHeight is 1300.
        if (nativeAd != null) {
            layoutHeight = (constraintLayout.getHeight() - panelLayout.getHeight()) - findView(R.id.container_ad).getHeight() - findView(R.id.layout_panel).getHeight();
        } else {
            layoutHeight = (constraintLayout.getHeight() - panelLayout.getHeight()) - findView(R.id.layout_panel).getHeight();
        }
        screenWidth = DisplayUtils.getScreenWidthPx(requireActivity());
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) freeView.getLayoutParams();
        // The canvas starts square. With a width of 1080 and 1300 pixels of height, it is 1080 by
        // 1080. With only 900 pixels of height, it becomes 900 by 900. Adding 0.5 before the int
        // cast does not change a whole number.
        if (layoutHeight > ((int) (screenWidth + 0.5f))) {
            layoutParams.width = screenWidth;
            layoutParams.height = (int) (screenWidth + 0.5f);
        } else {
            layoutParams.width = (int) (layoutHeight + 0.5f);
            layoutParams.height = layoutHeight;
        }
        // Matches the square size just set, so the next toggleRatio step switches to 5:4.
        scaleRatio = 1.0f;
        canvasWidth = layoutParams.width;
        canvasHeight = layoutParams.height;
        freeView.setLayoutParams(layoutParams);
    }

    private void saveComposedBitmap() {
        if (freeView == null) {
            return;
        }
        // prepareRender runs before renderBitmap.
        freeView.prepareRender();
        int width = 1920;
        // The output is always 1920 pixels wide, and its height keeps the view's shape. A 1080 by
        // 1350 view has a ratio of 0.8, so the height is 2400, and the scale passed is 1920 /
        // 1080, about 1.78.
        int height = (int) (1920 / (((float) freeView.getWidth()) / freeView.getHeight()));
        Bitmap rendered = this.freeView.renderBitmap(width, height, ((float) width) / this.freeView.getWidth(), this.freeView.getWidth(), this.freeView.getHeight());
        if (composeListener != null) {
            composeListener.onBitmapReady(rendered);
        }
    }

    /**
     * Mode 0 gives 50 dp above and below the canvas container. Any other mode keeps 50 dp on top
     * and uses 120 dp below. Nothing happens before initViews has bound the container.
     */
    private void setCanvasMargins(int i) {
        FrameLayout frameLayout = this.canvasContainer;
        if (frameLayout != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
            if (i == 0) {
                layoutParams.setMargins(0, DisplayUtils.dpToPx(requireActivity(), 50.0f), 0, DisplayUtils.dpToPx(requireActivity(), 50.0f));
            } else {
                layoutParams.setMargins(0, DisplayUtils.dpToPx(requireActivity(), 50.0f), 0, DisplayUtils.dpToPx(requireActivity(), 120.0f));
            }
            this.canvasContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * The callback, URIs and ad are assigned directly to fields, and only the bundle goes into the
     * fragment arguments.
     */
    public static ScrapbookEditorFragment newInstance(Bundle bundle, ArrayList<Uri> photoUris, ComposeCallback composeCallback, NativeAd nativeAd) {
        ScrapbookEditorFragment fragment = new ScrapbookEditorFragment();
        fragment.composeListener = composeCallback;
        fragment.photoUris = photoUris;
        fragment.setArguments(bundle);
        fragment.nativeAd = nativeAd;
        return fragment;
    }

    private void openGalleryForResult(int selectedIndex, int maxPhotos) {
        Intent intent = new Intent(requireContext(), GalleryActivity.class);
        // These extras tell GalleryActivity the starting slot, the number of photos and the photo
        // type. It returns its result under EXTRA_CHANGED_PHOTOS.
        intent.putExtra("EXTRA_CURRENT_INDEX_SELECTED", selectedIndex);
        intent.putExtra("EXTRA_NUM_OF_PHOTOS", maxPhotos);
        intent.putExtra("EXTRA_PHOTO_STYPE", 2);

        // Padding happens only while the list is empty, so later calls reuse the slots from the
        // first call.
        if (selectedPhotos.isEmpty()) {
            addEmptyPhotos(maxPhotos);
        }

        intent.putParcelableArrayListExtra("EXTRA_PHOTO_MODEL_LIST", selectedPhotos);
        startActivityForResult(intent, photoRequestCode);
    }

    private void addEmptyPhotos(int count) {
        for (int i = 0; i < count; i++) {
            selectedPhotos.add(null);
        }
    }

    private void clearBitmapFilter() {
        freeView.setBitmapFilter(null);
    }


    /**
     * Opens the system chooser for any openable image, using the same request code as the gallery.
     */
    private void openImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.toast_select_picture)), photoRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results for photoRequestCode are handled.
        if (resultCode == Activity.RESULT_OK && requestCode == photoRequestCode) {

            // Only the first returned photo is used. Its media id is turned into a content URI by
            // UriHelper.
            ArrayList<PhotoModel> photoModels =
                    intent.getParcelableArrayListExtra(
                            "EXTRA_CHANGED_PHOTOS"
                    );

            if (photoModels == null || photoModels.size() == 0)
                return;

            // The picked photo is decoded within the full screen size, not the 1.2 bound used by
            // loadBitmaps.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


            Uri contentUri = UriHelper.toUri(photoModels.get(0).mediaId, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);

            selectedBitmap = new ScaledBitmapLoader(getActivity()).loadBitmapFromUri(requireContext(), contentUri, displayMetrics.widthPixels, displayMetrics.heightPixels);
            if (selectedBitmap == null) {
                return;
            }
            // Redraws the background at the current slider blur. If the edit panel is open, the
            // new photo is also pushed to it.
            applyBackground(this.sliderValue / 100.0f);
            Fragment panelFragment = getChildFragmentManager().findFragmentById(R.id.layout_panel);
            if (panelFragment instanceof ImageEditFragment) {
                ((ImageEditFragment) panelFragment).loadImage(selectedBitmap);
            }
        }
    }

    /**
     * Fills the headline, call-to-action and icon, then the star rating. The advertiser text is
     * set only when there is no rating; otherwise the advertiser view keeps its layout state. Each
     * asset view is registered with the NativeAdView before setNativeAd is called last.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView nativeAdView) {
        TextView headlineView = nativeAdView.findViewById(R.id.ad_headline);
        headlineView.setText(nativeAd.getHeadline());
        nativeAdView.setHeadlineView(headlineView);
        Button button = nativeAdView.findViewById(R.id.ad_call_to_action);
        button.setText(nativeAd.getCallToAction());
        nativeAdView.setCallToActionView(button);
        ImageView imageView = nativeAdView.findViewById(R.id.ad_icon);
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageDrawable(icon.getDrawable());
            imageView.setVisibility(View.VISIBLE);
        }
        nativeAdView.setIconView(imageView);
        TextView advertiserView = nativeAdView.findViewById(R.id.ad_advertiser);
        RatingBar ratingBar = nativeAdView.findViewById(R.id.ad_stars);
        if (nativeAd.getStarRating() == null) {
            ratingBar.setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                advertiserView.setVisibility(View.GONE);
            } else {
                advertiserView.setText(nativeAd.getAdvertiser());
                advertiserView.setVisibility(View.VISIBLE);
            }
        } else {
            ratingBar.setRating(nativeAd.getStarRating().floatValue());
            ratingBar.setVisibility(View.VISIBLE);
        }
        nativeAdView.setAdvertiserView(advertiserView);
        nativeAdView.setStarRatingView(ratingBar);
        nativeAdView.setNativeAd(nativeAd);
    }

    /**
     * Index 0 means no layout: a white, cleared background and a null item. Any other index maps
     * to entry index - 1 of the nine provider layouts, so index 3 uses get(2). Choosing a layout
     * also clears hasCustomBitmap.
     */
    private void selectLayout(int index) {
        hasCustomBitmap = false;
        if (index == 0) {
            freeView.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.white));
            freeView.clearBackground();
            currentLayoutItem = null;
            return;
        }
        this.currentLayoutItem = new LayoutProvider(getActivity(), getLayoutCount()).getLayouts().get(index - 1);
        applyCurrentLayoutItem();
        // After applyCurrentLayoutItem, the item is set again and, when it has a non-empty path,
        // applied again at the current canvas size.
        freeView.setLayoutItem(currentLayoutItem, renderMode);

        if (currentLayoutItem.getPath() != null && !"".equals(currentLayoutItem.getPath())) {
            freeView.applyLayoutItem(currentLayoutItem, canvasWidth, canvasHeight, renderMode);
        }
    }

    /**
     * Looks up the group key built from the photo count, for example "layout_3" for three photos.
     */
    public void loadLayoutNames(int photoCount) {
        layoutNames = StickerRegistry.stickerGroups.get("layout_" + photoCount);
    }

    /**
     * Always 9, matching the nine bg groups listed by showBackgroundPanel.
     */
    public int getLayoutCount() {
        return 9;
    }


    /**
     * Does nothing until at least one photo has loaded, even if selectedBitmap is set. The source
     * is selectedBitmap, or else bitmaps[0] when it is not recycled. If neither applies, the
     * previous baseBitmap is reused.
     */
    private void applyBackground(float blurFraction) {
        if (bitmaps.size() > 0) {

            if (selectedBitmap == null) {
                if (bitmaps.get(0) != null && !bitmaps.get(0).isRecycled()) {
                    baseBitmap = BitmapResizer.scaleBitmap(bitmaps.get(0), 400, 400);
                }
            } else {
                baseBitmap = selectedBitmap;
            }
            // The background is scaled with 400 by 400 bounds before blurring. The blur radius is
            // fraction × 55, so a slider of 30 gives (int) 16.5 = 16. A fraction of 0 skips the
            // blur.
            Bitmap background = BitmapResizer.scaleBitmap(baseBitmap, 400, 400);
            if (blurFraction != 0.0f) {
                background = BlurProcessor.blur(background, (int) (blurFraction * 55.0f), true);
            }
            if (background != null && !background.isRecycled()) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), background);
                bitmapDrawable.setDither(true);
                freeView.setBackground(bitmapDrawable, background);
            }
        }
    }

    private void applyStickerBorder(int index) {
        // Index 0 removes the border; other indices map to provider entry index - 1.
        if (index == 0) {
            stickerBorder = null;
            freeView.setStickerBorderRes(null);
            freeView.invalidate();
            return;
        }
        // Entries come from a nine-item BorderProvider and are cast to StickerBorder. A null entry
        // leaves the current border in place.
        BorderItem borderItem = new BorderProvider(getActivity(), 9).get(index - 1);
        if (borderItem != null) {
            this.stickerBorder = (StickerBorder) borderItem;
            freeView.setStickerBorderRes(this.stickerBorder);
        }
    }

    /**
     * Switches between 1:1 and 5:4, and the icon shows the ratio switched to. Any other scaleRatio
     * leaves the size alone, but the canvas is still refreshed and laid out.
     */
    private void toggleRatio() {
        if (scaleRatio == 1.0f) {
            ratioIcon.setImageResource(R.drawable.ic_ratio_5_4);
            changeAspectRatio(1.25f);
        } else if (scaleRatio == 1.25f) {
            ratioIcon.setImageResource(R.drawable.ic_ratio_1_1);
            changeAspectRatio(1.0f);
        }
        if (hasCustomBitmap) {
            applyBackground(this.sliderValue / 100.0f);
        }
        freeView.refresh();
        freeView.layoutCanvas(canvasWidth, canvasHeight);
    }

    /**
     * Runs on the main thread after loading. It hands every decoded bitmap to FreeView and resets
     * the compose index to 0. With nothing loaded, the canvas is left untouched.
     */
    private void applyLoadedBitmaps() {
        if (bitmaps.size() > 0) {
            freeView.bitmapCount = bitmaps.size();
            freeView.setBitmapList(bitmaps);
            freeView.setStickerBorderRes(stickerBorder);
            freeView.refresh();
            freeView.setComposeIndex(0);
            freeView.layoutCanvas(canvasWidth, canvasHeight);
            freeView.invalidate();
        }
    }

    public enum BackgroundMode {
        BG_11,
        BG_54,
        BG_NOFG
    }

    /**
     * The list starts with a blank entry, so list positions match selectLayout's indices, where 0
     * is no layout. The other nine entries are the fifth item of groups bg_1 to bg_9.
     */
    private void showBackgroundPanel() {
        ArrayList arrayList = new ArrayList();
        arrayList.add("");
        for (int i = 1; i <= 9; i++) {
            arrayList.add(StickerRegistry.stickerGroups.get("bg_" + i).get(4));
        }
        // Re-applies the committed layout so the panel opens on the current choice, not on an
        // earlier preview.
        selectLayout(selectedLayoutIndex);
        panelLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down));
        panelLayout.setVisibility(View.GONE);
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.panel_exit, R.anim.panel_pop_enter, R.anim.slide_out_left).replace(R.id.layout_panel, StickerListFragment.newInstance(null, arrayList, selectedLayoutIndex, this, this)).addToBackStack("").commit();
    }

    /**
     * Redraws the background, clears the layout item in FreeView with mode 2, and opens the edit
     * panel with the current source bitmap and the committed slider value.
     */
    private void showBlendPanel() {
        applyBackground(this.sliderValue / 100.0f);
        freeView.applyLayoutItem(null, canvasWidth, canvasHeight, 2);
        panelLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down));
        panelLayout.setVisibility(View.GONE);
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.panel_exit, R.anim.panel_pop_enter, R.anim.slide_out_left).replace(R.id.layout_panel, ImageEditFragment.newInstance(null, this, baseBitmap, savedSliderValue)).addToBackStack("").commit();
    }

    private void showBorderPanel() {
        // The blank first entry is border index 0, which applyStickerBorder treats as no border.
        // The rest are the second item of groups border_1 to border_9.
        ArrayList arrayList = new ArrayList();
        arrayList.add("");
        for (int i = 1; i <= 9; i++) {
            arrayList.add(StickerRegistry.stickerGroups.get("border_" + i).get(1));
        }
        panelLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down));
        panelLayout.setVisibility(View.GONE);
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.panel_exit, R.anim.panel_pop_enter, R.anim.slide_out_left).replace(R.id.layout_panel, ItemPickerFragment.newInstance(null, this, this, arrayList, selectedBorderIndex)).addToBackStack("").commit();
    }

    private void showLayoutPanel() {
        // Layout names depend on how many bitmaps FreeView currently holds.
        loadLayoutNames(freeView.getCountBitmapFromList());
        panelLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down));
        panelLayout.setVisibility(View.GONE);
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.panel_exit, R.anim.panel_pop_enter, R.anim.slide_out_left).replace(R.id.layout_panel, SingleActionListFragment.newInstance(null, this, this, layoutNames)).addToBackStack("").commit();
    }

    private void showStickerPanel() {
        // Shows thirteen sticker groups, using the first item of each as its tab entry.
        ArrayList arrayList = new ArrayList();
        for (int i = 1; i <= 13; i++) {
            arrayList.add(StickerRegistry.stickerGroups.get("sticker" + i).get(0));
        }
        panelLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down));
        panelLayout.setVisibility(View.GONE);
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.panel_exit, R.anim.panel_pop_enter, R.anim.slide_out_left).replace(R.id.layout_panel, StickerPagerFragment.newInstance(null, arrayList, this, this)).addToBackStack(StickerPagerFragment.class.getSimpleName()).commit();
    }

    /**
     * Sets the compose index, refreshes, lays the canvas out at the current size and redraws.
     */
    private void setComposeAndRefresh(int composeIndex) {
        freeView.setComposeIndex(composeIndex);
        freeView.refresh();
        freeView.layoutCanvas(canvasWidth, canvasHeight);
        freeView.invalidate();
    }

    /**
     * The compose change is posted 200 ms later instead of running at once, so the dialog is shown
     * first.
     */
    private void showLoadingThenCompose(int composeIndex) {
        ProgressDialog progressDialog = LoadingIndicator.create(getActivity());
        progressDialog.show();
        new Handler().postDelayed(() -> ScrapbookEditorFragment.this.refreshAndDismiss(composeIndex, progressDialog), 200);
    }

    /**
     * With a photo background, it re-applies the blur at a fixed 0.2, not at the slider value.
     * Otherwise it re-applies the layout item, if there is one, at the new canvas size.
     */
    private void refreshCurrentLayout() {
        if (hasCustomBitmap) {
            applyBackground(0.2f);
        } else if (currentLayoutItem != null) {
            applyCurrentLayoutItem();
        }
    }

    /**
     * Requires currentLayoutItem to be non-null, because getPath is called on it. Both callers
     * ensure this.
     */
    private void applyCurrentLayoutItem() {
        freeView.setLayoutItem(currentLayoutItem, renderMode);
        if ((currentLayoutItem.getPath() == null || "".equals(currentLayoutItem.getPath())) && (currentLayoutItem.getOverlayPath() == null || "".equals(currentLayoutItem.getOverlayPath()))) {
            freeView.applyLayoutItem(currentLayoutItem, canvasWidth, canvasHeight, renderMode);
        } else {
            freeView.applyLayoutItem(currentLayoutItem, canvasWidth, canvasHeight, renderMode);
        }
    }

    /**
     * With a ratio of 1.25 and a width of 1080, the wanted height is 1350. With 1500 pixels
     * available, the canvas is 1080 by 1350. With only 1200, the width becomes (int)(1200 / 1.25 +
     * 0.5) = 960 and the height stays 1200.
     */
    private void changeAspectRatio(float ratio) {
        Handler handler = new Handler();
        scaleRatio = ratio;
        if (ratio == 1.0f) {
            renderMode = 0;
        } else {
            renderMode = 1;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) freeView.getLayoutParams();
        if (layoutHeight > ((int) ((screenWidth * scaleRatio) + 0.5f))) {
            layoutParams.width = screenWidth;
            layoutParams.height = (int) ((screenWidth * scaleRatio) + 0.5f);
        } else {
            layoutParams.width = (int) ((layoutHeight / scaleRatio) + 0.5f);
            layoutParams.height = layoutHeight;
        }
        canvasWidth = layoutParams.width;
        canvasHeight = layoutParams.height;
        freeView.setLayoutParams(layoutParams);
        refreshCurrentLayout();
        // Clears the FreeView bitmap filter 5 ms after the resize, from a posted task.
        handler.postDelayed(() -> ScrapbookEditorFragment.this.clearBitmapFilter(), 5);
    }

    private void checkMemoryClass() {
        // Memory classes above 32 MB count as large.
        largeMemory = ((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() > 32;
    }

    /**
     * Target size per photo count: more photos give smaller sizes, and large-memory devices get
     * larger ones. Counts outside 1 to 9 get 612 whatever the memory.
     */
    public int getTargetSize(int photoCount) {
        switch (photoCount) {
            case 1:
                return largeMemory ? 960 : 800;
            case 2:
                return largeMemory ? 800 : 600;
            case 3:
                return largeMemory ? 700 : 500;
            case 4:
                return largeMemory ? 600 : 400;
            case 5:
                return largeMemory ? 520 : 340;
            case 6:
                return largeMemory ? 460 : 300;
            case 7:
                return largeMemory ? 450 : 300;
            case 8:
                return largeMemory ? 430 : 280;
            case 9:
                return largeMemory ? 400 : 260;
            default:
                return 612;
        }
    }


    @Override
    public void onAction() {
        // Closes the panel only when the layout list is the one open.
        if (getChildFragmentManager().findFragmentById(R.id.layout_panel) instanceof SingleActionListFragment) {
            showBottomPanel();
        }
    }

    @Override
    public void onDone() {
        selectedBitmap = savedBitmap;
        applyBackground(this.savedSliderValue / 100.0f);
        resetBottomPanel();
        if (!hasCustomBitmap) {
            selectLayout(selectedLayoutIndex);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.renderMode = 0;
        checkMemoryClass();
        new LoadPhotosTask().execute(new Void[0]);
        updateAdView();
        if (composeListener != null) {
            composeListener.onReady();
        }
    }


    @Override
    public void onOpacityChanged(int opacity) {
        sliderValue = opacity;
        applyBackground(opacity / 100.0f);
    }

    @Override
    public void onRotate() {
        hasCustomBitmap = true;
        savedSliderValue = sliderValue;
        this.savedBitmap = selectedBitmap;
        resetBottomPanel();
    }

    @Override
    public void onItemClick(String path) {
        Bitmap sticker = BitmapHelper.decodeAsset(getResources(), path);
        freeView.addImage(sticker);
    }

    @Override
    public void onPathClick(String path) {
        onItemClick(path);
    }

    @Override
    public void onBackPressed() {
        Fragment bottomFragment = getChildFragmentManager().findFragmentById(R.id.layout_bottom_panel);
        Fragment activityBottomFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.layout_bottom_panel);
        Fragment panelFragment = getChildFragmentManager().findFragmentById(R.id.layout_panel);

        if (bottomFragment != null) {
            if (bottomFragment instanceof GridPickerFragment) {
                getChildFragmentManager().popBackStack();
            }
        } else if (activityBottomFragment instanceof FilterFragment) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (panelFragment != null) {
            if (panelFragment instanceof StickerListFragment) {
                ((StickerListFragment) panelFragment).confirm();
                showBottomPanel();
            } else if (panelFragment instanceof SingleActionListFragment) {
                showBottomPanel();
            } else if (panelFragment instanceof ItemPickerFragment) {
                ((ItemPickerFragment) panelFragment).confirm();
                showBottomPanel();
            } else if (panelFragment instanceof ImageEditFragment) {
                ((ImageEditFragment) panelFragment).confirm();
                showBottomPanel();
            } else if (panelFragment instanceof StickerPagerFragment) {
                showBottomPanel();
            }
        } else {
            NativeAdDialog.newInstance(this, nativeAd).show(requireActivity().getSupportFragmentManager(), NativeAdDialog.class.getSimpleName());
        }
    }


    @Override
    public void onCancel() {
        resetBottomPanel();
        applyStickerBorder(selectedBorderIndex);
    }

    @Override
    protected void initViews() {
        findView(R.id.sl_background).setOnClickListener(this);
        findView(R.id.sl_background).setOnClickListener(this);
        findView(R.id.sl_layout).setOnClickListener(this);
        findView(R.id.sl_border).setOnClickListener(this);
        findView(R.id.sl_crop).setOnClickListener(this);
        findView(R.id.sl_sticker).setOnClickListener(this);
        findView(R.id.sl_ratio).setOnClickListener(this);
        findView(R.id.sl_filter).setOnClickListener(this);
        loadingLayout = (RelativeLayout) findView(R.id.rl_loading);
        ImageView adButton = (ImageView) findView(R.id.btn_ad);
        TextView saveButton = (TextView) findView(R.id.btn_save);
        ImageView shuffleButton = (ImageView) findView(R.id.btn_shuffle);
        freeView = (FreeView) findView(R.id.canvas_view);
        canvasContainer = (FrameLayout) findView(R.id.ln_compose);
        ratioIcon = (ImageView) findView(R.id.tl_icon_ratio);
        adButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        panelLayout = (RelativeLayout) findView(R.id.rl_bottom_bar);
        ConstraintLayout constraintLayout = (ConstraintLayout) findView(R.id.layout_bottom_panel);

        ratioIcon.setImageResource(R.drawable.ic_ratio_1_1);

        // The canvas size depends on the measured layout, so compute it after layout.
        constraintLayout.post(() -> ScrapbookEditorFragment.this.calculateCanvasSize(constraintLayout));
        freeView.setonDeleteItem(this);
    }


    @Override
    public void onBack() {
        // Closes the panel after committing.
        selectedLayoutIndex = pendingLayoutIndex;
        resetBottomPanel();
    }

    @Override
    public void onApply() {
        resetBottomPanel();
        selectLayout(selectedLayoutIndex);
    }

    @Override
    public void onBorderSelected(int position) {
        // This previews the layout without committing it. The selection is committed only in
        // onBack.
        pendingLayoutIndex = position;
        selectLayout(position);
    }

    @Override
    public void onItemSelected(int position) {
        pendingBorderIndex = position;
        applyStickerBorder(position);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sl_background) {
            showBackgroundPanel();
        } else if (id == R.id.sl_layout) {
            showLayoutPanel();
        } else if (id == R.id.sl_border) {
            showBorderPanel();
        } else if (id == R.id.sl_crop) {
            showBlendPanel();
        } else if (id == R.id.sl_sticker) {
            showStickerPanel();
        } else if (id == R.id.sl_ratio) {
            toggleRatio();
        } else if (id == R.id.sl_filter) {
            // The filter screen opens in the activity's bottom panel only when FreeView has a
            // bitmap filter, so back press pops it through the activity's manager.
            if (freeView.getBitmapFilter() != null) {
                requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_out, R.anim.fade_in, R.anim.filter_pop_enter, R.anim.fade_in).replace(R.id.layout_bottom_panel, FilterFragment.newInstance(freeView.getBitmapFilter(), this)).addToBackStack(FilterFragment.class.getSimpleName()).commit();
            } else {
                Toast.makeText(getActivity(), R.string.toast_no_bitmap, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.btn_save) {
            // The render runs 300 ms after the tap.
            new Handler().postDelayed(() -> ScrapbookEditorFragment.this.saveComposedBitmap(), 300);
        } else if (id == R.id.btn_ad) {
            NativeAdDialog.newInstance(this, nativeAd).show(requireActivity().getSupportFragmentManager(), NativeAdDialog.class.getSimpleName());
        } else if (id == R.id.btn_shuffle) {
            // Pick a random compose layout, stepping past the one currently shown.
            Random random = new Random();
            // The upper bound of the draw is 5 when more than one photo is on the canvas and 2
            // otherwise, so nextInt yields 0..4 or 0..1. A draw equal to the current index steps
            // up by one, so the result ranges over 0..bound. For example, with bound = 5 and a current
            // index of 3, a draw of 3 becomes 4.
            int bound = freeView.getPhotoCount() > 1 ? 5 : 2;
            int next = random.nextInt(bound);
            int composeIndex = freeView.getComposeIndex();
            if (next == composeIndex) {
                next++;
                if (next > bound) {
                    next -= 2;
                }
            }
            showLoadingThenCompose(next);
        }
    }

    @Override
    public void onPick() {
        selectedBorderIndex = pendingBorderIndex;
        resetBottomPanel();
    }


    /**
     * Same steps as showBottomPanel: pop the panel and slide the bar back in.
     */
    private void resetBottomPanel() {
        getChildFragmentManager().popBackStack();
        panelLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up));
        panelLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPickPhoto() {
        openGalleryForResult(0, 1);
    }

    @Override
    public void onCloseRequested() {
        getActivity().finish();
    }

    @Override
    public void onPanelCancelled() {
        resetBottomPanel();
    }

    @Override
    public void onClose() {
        resetBottomPanel();
    }

    @Override
    public void deliverBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            freeView.setFilter(bitmap);
        }
    }

    @Override
    public void onSelectableBorderSelected(int position) {
        showLoadingThenCompose(position);
    }

    /**
     * onReady fires from onViewCreated, and onBitmapReady receives the 1920-pixel-wide render from
     * save.
     */
    public interface ComposeCallback {
        void onReady();

        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around the background decode, so the
     * loading overlay covers the canvas until the bitmaps reach FreeView.
     */
    class LoadPhotosTask extends AsyncTask<Void, Void, Void> {
        LoadPhotosTask() {
        }

        @Override
        protected Void doInBackground(Void... voidArr) {
            ScrapbookEditorFragment.this.loadBitmaps();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void voidR) {
            super.onPostExecute(voidR);
            applyLoadedBitmaps();
            loadingLayout.setVisibility(View.GONE);
        }
    }
}
