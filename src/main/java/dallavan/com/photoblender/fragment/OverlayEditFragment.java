/*
 * Lets the user preview and then commit one of two kinds of edit on a bitmap shown in a
 * GPUImageView: a texture or noise overlay mixed in with a blend filter at a chosen opacity, or a
 * FilterGroup of up to seven tone adjustments. The host creates the fragment through newInstance,
 * which supplies the bitmap and the result callback; onViewCreated then binds views, shows the
 * bitmap and installs the filter for the requested mode. Tab clicks switch menuTab and overlayMode
 * and rebuild the filter, the recycler and seek bars tune it live, and save renders the current
 * filter onto baseBitmap. The rendered bitmap goes to OnBitmapReadyListener and the fragment pops
 * itself off the back stack.
 */
package dallavan.com.photoblender.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adjust.BrightnessFilter;
import adjust.ContrastFilter;
import adjust.FadeFilter;
import adjust.HueFilter;
import adjust.ToneFilter;
import adjust.WarmthFilter;

import dallavan.com.lib_filter.filter.AdjustConverter;
import dallavan.com.lib_filter.filter.gpu.BlendFilterItem;
import dallavan.com.lib_filter.filter.gpu.BlendType;
import dallavan.com.lib_filter.filter.gpu.FilterItem;
import dallavan.com.lib_filter.filter.gpu.FilterProvider;
import dallavan.com.lib_filter.filter.gpu.FilterUtils;
import dallavan.com.lib_filter.filter.gpu.GPUImageView;
import dallavan.com.lib_filter.filter.gpu.OverlayFilterProvider;
import dallavan.com.lib_filter.filter.gpu.father.BaseFilter;
import dallavan.com.lib_filter.filter.gpu.father.FilterGroup;
import dallavan.com.lib_filter.filter.gpu.vignette.VignetteFilter;

import dallavan.com.photoblender.adapter.OverlayAdapter;
import dallavan.com.photoblender.adapter.GpuOverlayAdapter;
import dallavan.com.photoblender.utils.EditorUtils;

import app.editor.BitmapCallback;

import com.app.editor.photoeditor.R;
import com.dallavan.core.AdHelper;
import com.dallavan.core.AdManager;
import com.bstech.discreteseekbar.DiscreteSeekBar;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own click, overlay-selection and seek-bar listener, so each handler tells events
 * apart by view id or by the current menuTab.
 */
public class OverlayEditFragment extends BasePermissionFragment
        implements View.OnClickListener,
        GpuOverlayAdapter.OverlayListener,
        DiscreteSeekBar.OnProgressChangeListener,
        OverlayAdapter.OnOverlaySelectedListener
{
    /**
     * Android recreates fragments through a public no-argument constructor, so the state that
     * newInstance would set stays unset in that case.
     */
    public OverlayEditFragment() {
    }

    // ===== State management =====
    public static final int STATE_NONE = 0;
    /**
     * Starts at 0, which equals tabTexture, so the fragment opens on the texture tab.
     */
    private int menuTab;

    // ===== Callback =====
    private OnBitmapReadyListener callback;

    /**
     * Receives the edited bitmap when the user saves; applyFilteredBitmap calls it at most once
     * per save and then closes the fragment.
     */
    public interface OnBitmapReadyListener {
        void onBitmapReady(Bitmap bitmap);
    }

    // ===== Bitmaps & Rendering =====
    private Bitmap baseBitmap;
    /**
     * originalBitmap and baseBitmap both start as the bitmap from newInstance. Only baseBitmap is
     * replaced after a save, while originalBitmap stays as the source for the neutral "none" blend
     * filter.
     */
    private Bitmap originalBitmap;

    // ===== UI Controls =====
    private RecyclerView overlayRecycler;
    /**
     * Shared by the texture and noise tabs. Its 0–100 progress is the opacity percentage of
     * whichever tab is active, and it is hidden whenever that tab's selection is 0 ("none").
     */
    private DiscreteSeekBar overlaySeekBar;

    private TextView noiseText, textureText, adjustText;
    private DiscreteSeekBar adjustSeekBar;

    private TextView brightText, contrastText, hueText;
    private ImageView brightIcon, contrastIcon, hueIcon;
    private TextView toneText, warmthText, fadeText, vignetteText;
    private ImageView toneIcon, warmthIcon, fadeIcon, vignetteIcon;

    // ===== Filters & State =====
    private String overlayMode;  // "TEXTURE", "NOISE", "ADJUST"
    /**
     * Rebuilt by applyCurrentFilter each time the texture or noise list is shown, and read by
     * setupFilterList to fill filterItems.
     */
    private OverlayFilterProvider filterSource;
    /**
     * Holds the adjustment chain. bindViews and the ADJUST branch of applyCurrentFilter replace it
     * with a new group that starts with one BrightnessFilter, and the apply* methods append to
     * this group when the view's filter lacks the needed type.
     */
    private FilterGroup filterGroup;

    // ===== GPU rendering =====
    private GPUImageView gpuImageView;
    /**
     * Index 0 is null and stands for "none", and index i holds provider item i-1, so recycler
     * positions and the textureSelected/noiseSelected values index it directly.
     */
    private ArrayList<FilterItem> filterItems;
    /**
     * Last overlay chosen in the texture or noise list; it stays null until one is chosen, and
     * save closes the fragment without a result in that case.
     */
    private BlendFilterItem currentItem;
    /**
     * Bitmap of currentItem, kept so that save can rebuild the same blend filter without fetching
     * the item again.
     */
    private Bitmap lutBitmap;
    /**
     * Current blend intensity in 0..1, derived as percent / 100; the default 0.4f matches the
     * default opacity of 40.
     */
    private float opacity = 0.4f;

    // ===== Tab indices =====
    private final int tabNoise = 1;
    /**
     * Values compared against menuTab; texture is 0 so a fresh fragment, whose menuTab defaults to
     * 0, starts on the texture tab.
     */
    private final int tabAdjust = 2;
    private final int tabTexture = 0;

    // ===== Texture/Noise settings =====
    private int textureSelected = 0;
    /**
     * textureSelected and noiseSelected are positions in filterItems for each tab, where 0 means
     * "none"; save also treats -1 as "none". Opacities are whole percents, 40 giving 0.4f
     * intensity.
     */
    private int noiseSelected = 0;
    private int textureOpacity = 40;
    private int noiseOpacity = 40;
    /**
     * Which adjustment the adjust seek bar drives, 1 to 7 in the order brightness, contrast, hue,
     * tone, warmth, fade, vignette. It matches the img_adjust_N buttons and the cases of
     * applyAdjustment and updateAdjustColors.
     */
    private int adjustSelected = 1;

    // ===== Adjust values (0-100 range) =====
    private int brightnessValue = 50;
    private int contrastValue = 50;
    private int hueValue = 50;
    private int toneValue = 50;
    private int warmthValue = 50;
    /**
     * Stored as seek-bar percents and converted by AdjustConverter when applied; five start
     * mid-range at 50, while fade and vignette start at 0.
     */
    private int fadeValue = 0;
    private int vignetteValue = 0;

    /* ===========================
       CREATE / BIND / EVENTS
       =========================== */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here (false), since the fragment manager attaches the
        // returned view itself.
        return inflater.inflate(R.layout.fragment_overlay_edit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The steps below must run in this order. Views must be bound before setBaseImage and
        // applyCurrentFilter use gpuImageView, and overlayMode must be read before
        // applyCurrentFilter branches on it.
        super.onViewCreated(view, savedInstanceState);

        // Shared filter and overlay resources are prepared before any OverlayFilterProvider is
        // built by applyCurrentFilter.
        EditorUtils.prepareFilters();
        EditorUtils.prepareOverlays();

        bindViews(view);
        setBaseImage();
        // Requires a non-null arguments bundle; a missing "overlay" key falls back to the texture
        // overlay list.
        overlayMode = getArguments().getString("overlay", "TEXTURE");
        textureSelected = 0;
        // Starts the chosen mode with "none" selected, so the preview first shows the untouched
        // image with the opacity bar hidden.
        applyCurrentFilter();
        // Tab highlighting follows menuTab, which is still the texture tab at this point.
        updateTabColors();
        setupAdView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /* ---------------------------
       Static factory
       --------------------------- */

    public static OverlayEditFragment newInstance(Bundle bundle, OnBitmapReadyListener cb, Bitmap bitmap) {
        // The callback and bitmap are held only in fields, while the bundle carries just the
        // "overlay" mode string read in onViewCreated.
        OverlayEditFragment fragment = new OverlayEditFragment();
        fragment.callback = cb;
        fragment.baseBitmap = bitmap;
        fragment.originalBitmap = bitmap;
        fragment.setArguments(bundle);
        return fragment;
    }

    /* ===========================
       BIND VIEWS
       =========================== */

    private void setupAdView(View view) {
        // The ad container is shown and filled only when at least one native ad is loaded;
        // otherwise it is removed from layout with GONE.
        if (!AdManager.getInstance().getNativeAds().isEmpty()) {
            NativeAdView adView = view.findViewById(R.id.add_view);
            view.findViewById(R.id.add_view).setVisibility(View.VISIBLE);
            AdHelper.showNativeAd(getContext(), adView, false);
        } else {
            view.findViewById(R.id.add_view).setVisibility(View.GONE);
        }
    }

    /**
     * The count comes from source, but items are read from the filterSource field; the only
     * caller, applyCurrentFilter, passes that same provider. For example, a provider with 12 items
     * yields 13 entries, with null at index 0.
     */
    private void setupFilterList(FilterProvider source, int selectedPos) {
        int count = source.getCount() + 1; // + none
        filterItems = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                filterItems.add(null);
            } else {
                // Shifts by one so that list position i shows provider item i-1 beside the leading
                // "none" entry.
                filterItems.add(filterSource.getItem(i - 1));
            }
        }
        LinearLayoutManager lm = new LinearLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false
        );
        overlayRecycler.setLayoutManager(lm);

        // The adapter highlights selectedPos and reports taps through onOverlaySelected.
        OverlayAdapter adapter = new OverlayAdapter(requireContext(), filterItems, selectedPos)
                .setListener(this);
        overlayRecycler.setAdapter(adapter);
    }

    /**
     * Only caches views and wires listeners; it does not read the bitmap, so it can run before
     * setBaseImage.
     */
    private void bindViews(View v) {
        // Main recycler + seekbar
        overlayRecycler = v.findViewById(R.id.overlay_recycler);
        overlaySeekBar = v.findViewById(R.id.overlay_seekbar);
        adjustSeekBar = v.findViewById(R.id.adjust_seekbar);

        // GPU Image
        gpuImageView = v.findViewById(R.id.img_overlay_gpu);

        // Menu labels
        noiseText = v.findViewById(R.id.txt_noise);
        textureText = v.findViewById(R.id.txt_texture);
        adjustText = v.findViewById(R.id.txt_adjust);

        // Adjust menu buttons
        v.findViewById(R.id.img_adjust_1).setOnClickListener(this);
        // All seven adjustment buttons route to onClick, which maps each id to an adjustSelected
        // value.
        v.findViewById(R.id.img_adjust_2).setOnClickListener(this);
        v.findViewById(R.id.img_adjust_3).setOnClickListener(this);
        v.findViewById(R.id.img_adjust_4).setOnClickListener(this);
        v.findViewById(R.id.img_adjust_5).setOnClickListener(this);
        v.findViewById(R.id.img_adjust_6).setOnClickListener(this);
        v.findViewById(R.id.img_adjust_7).setOnClickListener(this);

        // Adjust icons & labels
        brightIcon = v.findViewById(R.id.ic_bright);
        contrastIcon = v.findViewById(R.id.ic_contrast);
        hueIcon = v.findViewById(R.id.ic_hue);
        toneIcon = v.findViewById(R.id.ic_tone);
        warmthIcon = v.findViewById(R.id.ic_warmth);
        fadeIcon = v.findViewById(R.id.ic_fade);
        vignetteIcon = v.findViewById(R.id.ic_vignette);

        brightText = v.findViewById(R.id.txt_bright);
        contrastText = v.findViewById(R.id.txt_contrast);
        hueText = v.findViewById(R.id.txt_hue);
        toneText = v.findViewById(R.id.txt_tone);
        warmthText = v.findViewById(R.id.txt_warmth);
        fadeText = v.findViewById(R.id.txt_fade);
        vignetteText = v.findViewById(R.id.txt_vignette);

        // Tab controls
        v.findViewById(R.id.btn_overlay_exit).setOnClickListener(this);
        v.findViewById(R.id.btn_overlay_save).setOnClickListener(this);
        v.findViewById(R.id.txt_texture).setOnClickListener(this);
        v.findViewById(R.id.txt_noise).setOnClickListener(this);
        v.findViewById(R.id.btn_adjust).setOnClickListener(this);

        // Init GPUImageView
        List<BaseFilter> filters = new LinkedList<>();
        // An initial group with one neutral brightness filter, so the view's filter is a
        // FilterGroup from the start.
        BrightnessFilter boFilter = new BrightnessFilter(0);
        filters.add(boFilter);
        filterGroup = new FilterGroup(filters);
        gpuImageView.setFilter(filterGroup);

        // Init SeekBars
        overlaySeekBar.setMax(100);
        // Registering this fragment as the listener after setting progress means the initial
        // values do not go through onProgressChanged.
        overlaySeekBar.setProgress(textureOpacity);
        overlaySeekBar.setOnProgressChangeListener(this);

        // The adjust bar starts at 50, the mid-point of the 0–100 scale used for the centred
        // adjustments.
        adjustSeekBar.setMax(100);
        adjustSeekBar.setProgress(50);
        adjustSeekBar.setOnProgressChangeListener(this);
    }

    /* ===========================
       EVENT HANDLERS
       =========================== */

    @Override
    public void onOverlaySelected(int oldPosition, int filterPos) {
        // Position 0 is "none", so there is no opacity to tune.
        if (filterPos == 0) {
            overlaySeekBar.setVisibility(View.INVISIBLE);
        } else {
            overlaySeekBar.setVisibility(View.VISIBLE);
        }

        // The selection is remembered per tab so switching back restores it; on the adjust tab
        // neither value changes.
        if (menuTab == tabNoise) {
            noiseSelected = filterPos;
        } else if (menuTab == tabTexture) {
            textureSelected = filterPos;
        }

        // Uses the current opacity field rather than the tab's stored percent; applyCurrentFilter
        // resets that field when a tab with a selection is shown.
        if (filterPos != 0) {
            currentItem = (BlendFilterItem) filterItems.get(filterPos);
            lutBitmap = currentItem.getBitmap();
            gpuImageView.setFilter(
                    FilterUtils.createBlendFilter(getActivity(), currentItem.getBlendType(), lutBitmap)
            );
            gpuImageView.getFilter().setIntensity(opacity);
            gpuImageView.requestRender();
        } else {
            // For "none", a screen blend of originalBitmap is installed at intensity 0 instead of
            // leaving no filter, so getFilter() still returns a filter that later calls can
            // target.
            BlendFilterItem filter = new BlendFilterItem();
            filter.setContext(requireContext());
            filter.setBlendType(BlendType.BLEND_SCREEN);
            gpuImageView.setFilter(
                    FilterUtils.createBlendFilter(
                            getActivity(), filter.getBlendType(), originalBitmap
                    )
            );
            gpuImageView.getFilter().setIntensity(0);
            gpuImageView.requestRender();
        }
    }

    /* ===========================
       UI STATE MANAGEMENT
       =========================== */

    private void updateTabColors() {
        // Reads getView(), so it is valid only between onViewCreated and view destruction. The
        // active tab label is white and the others white_50, only the active tab's underline is
        // visible, and the overlay or adjust menu is shown to match.
        if (menuTab == tabTexture) {
            textureText.setTextColor(getContext().getResources().getColor(android.R.color.white));
            noiseText.setTextColor(getContext().getResources().getColor(R.color.white_50));
            adjustText.setTextColor(getContext().getResources().getColor(R.color.white_50));
            getView().findViewById(R.id.line_noise).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.line_adjust).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.line_texture).setVisibility(View.VISIBLE);
            // The opacity bar is shown only when the tab has a real overlay selected, because
            // position 0 has nothing to fade.
            if (textureSelected <= 0 ) {
                overlaySeekBar.setVisibility(View.INVISIBLE);
            } else {
                overlaySeekBar.setVisibility(View.VISIBLE);
            }
            getView().findViewById(R.id.menu_overlay).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.menu_adjust).setVisibility(View.GONE);
        } else if (menuTab == tabNoise) {
            noiseText.setTextColor(getContext().getResources().getColor(android.R.color.white));
            textureText.setTextColor(getContext().getResources().getColor(R.color.white_50));
            adjustText.setTextColor(getContext().getResources().getColor(R.color.white_50));
            getView().findViewById(R.id.line_noise).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.line_adjust).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.line_texture).setVisibility(View.INVISIBLE);
            if (noiseSelected <= 0 ) {
                overlaySeekBar.setVisibility(View.INVISIBLE);
            } else {
                overlaySeekBar.setVisibility(View.VISIBLE);
            }
            getView().findViewById(R.id.menu_overlay).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.menu_adjust).setVisibility(View.GONE);
        } else {
            adjustText.setTextColor(getContext().getResources().getColor(android.R.color.white));
            textureText.setTextColor(getContext().getResources().getColor(R.color.white_50));
            noiseText.setTextColor(getContext().getResources().getColor(R.color.white_50));
            getView().findViewById(R.id.line_noise).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.line_adjust).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.line_texture).setVisibility(View.INVISIBLE);
            // On the adjust tab the overlay menu is GONE, so this visibility change has no visible
            // effect while that tab is shown.
            if (noiseSelected <= 0 ) {
                overlaySeekBar.setVisibility(View.INVISIBLE);
            } else {
                overlaySeekBar.setVisibility(View.VISIBLE);
            }
            getView().findViewById(R.id.menu_overlay).setVisibility(View.GONE);
            getView().findViewById(R.id.menu_adjust).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every caller passes a max of 100 and the adjustment's stored 0–100 value, so the bar jumps
     * to where that adjustment was left.
     */
    private void setAdjustSeekRange(int max, int min, int progress) {
        adjustSeekBar.setMax(max);
        adjustSeekBar.setProgress(progress);
    }

    /**
     * Applies the filter before storing the value, so the stored value changes only after the
     * filter has been updated. Types outside 1–7 do nothing.
     */
    private void applyAdjustment(int type, int value) {
        switch (type) {
            case 1:
                applyBrightness(value);
                brightnessValue = value;
                break;
            case 2:
                applyContrast(value);
                contrastValue = value;
                break;
            case 3:
                applyHue(value);
                hueValue = value;
                break;
            case 4:
                applyTone(value);
                toneValue = value;
                break;
            case 5:
                applyWarmth(value);
                warmthValue = value;
                break;
            case 6:
                applyFade(value);
                fadeValue = value;
                break;
            case 7:
                applyVignette(value);
                vignetteValue = value;
                break;
        }
    }

    /**
     * Resets all seven adjustment labels and icons to white, then tints only the selected one
     * blue; an adjustSelected outside 1–7 leaves everything white.
     */
    private void updateAdjustColors() {
        brightText.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        contrastText.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        warmthText.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        fadeText.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        vignetteText.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));

        hueText.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        toneText.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        brightIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.white));
        contrastIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.white));
        warmthIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.white));
        fadeIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.white));
        vignetteIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.white));
        hueIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.white));
        toneIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.white));

        switch (adjustSelected) {
            case 1:
                brightText.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_blue));
                brightIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_blue));
                break;
            case 2:
                contrastText.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_blue));
                contrastIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_blue));
                break;
            case 3:
                hueText.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_blue));
                hueIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_blue));
                break;
            case 4:
                toneText.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_blue));
                toneIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_blue));
                break;
            case 5:
                warmthText.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_blue));
                warmthIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_blue));
                break;
            case 6:
                fadeText.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_blue));
                fadeIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_blue));
                break;
            case 7:
                vignetteText.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_blue));
                vignetteIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_blue));
                break;
        }
    }

    /* ===========================
       IMAGE PROCESSING
       =========================== */

    private void applyCurrentFilter() {
        // Rebuilds both the recycler list and the GPU filter for the mode in overlayMode. Texture
        // and noise use an overlay provider built with 5 and 6 respectively, and any other mode
        // installs a fresh adjustment group.
        if (overlayMode.equals("TEXTURE")) {
            filterSource = new OverlayFilterProvider(getActivity(),
                    5);
            setupFilterList(filterSource, textureSelected);

            if (textureSelected > 0) {
                currentItem = (BlendFilterItem) filterItems.get(textureSelected);
                lutBitmap = currentItem.getBitmap();
                gpuImageView.setFilter(
                        FilterUtils.createBlendFilter(getActivity(), currentItem.getBlendType(), lutBitmap)
                );
                if (gpuImageView.getFilter() != null) {
                    // The tab's stored percent becomes the live intensity, for example
                    // textureOpacity 40 giving 0.4f.
                    opacity = (float) textureOpacity / 100f;
                    gpuImageView.getFilter().setIntensity(opacity);
                    gpuImageView.requestRender();
                }
            } else if (textureSelected == 0) {
                // Same neutral setup as the "none" case of onOverlaySelected: a screen blend of
                // originalBitmap at intensity 0.
                BlendFilterItem filter = new BlendFilterItem();
                filter.setContext(requireContext());
                filter.setBlendType(BlendType.BLEND_SCREEN);
                gpuImageView.setFilter(
                        FilterUtils.createBlendFilter(
                                getActivity(),
                                filter.getBlendType(),
                                originalBitmap
                        )
                );
                gpuImageView.getFilter().setIntensity(0);
                gpuImageView.requestRender();
            }
        } else if (overlayMode.equals("NOISE")) {
            // Mirrors the texture branch but uses the noise provider, noiseSelected and
            // noiseOpacity.
            filterSource = new OverlayFilterProvider(getActivity(),
                    6);
            setupFilterList(filterSource, noiseSelected);

            if (noiseSelected > 0) {
                currentItem = (BlendFilterItem) filterItems.get(noiseSelected);
                lutBitmap = currentItem.getBitmap();
                gpuImageView.setFilter(
                        FilterUtils.createBlendFilter(getActivity(), currentItem.getBlendType(), lutBitmap)
                );
                if (gpuImageView.getFilter() != null) {
                    opacity = (float) noiseOpacity / 100f;
                    gpuImageView.getFilter().setIntensity(opacity);
                    gpuImageView.requestRender();
                }
            } else if (noiseSelected == 0) {
                BlendFilterItem filter = new BlendFilterItem();
                filter.setContext(requireContext());
                filter.setBlendType(BlendType.BLEND_SCREEN);
                gpuImageView.setFilter(
                        FilterUtils.createBlendFilter(
                                getActivity(),
                                filter.getBlendType(),
                                originalBitmap
                        )
                );
                gpuImageView.getFilter().setIntensity(0);
                gpuImageView.requestRender();
            }
        } else {
            // Replaces filterGroup, so adjustment filters added earlier leave the preview and only
            // a neutral brightness filter remains until the apply* methods add more.
            List<BaseFilter> filters = new LinkedList<>();
            BrightnessFilter boFilter = new BrightnessFilter(0);
            filters.add(boFilter);
            filterGroup = new FilterGroup(filters);
            gpuImageView.setFilter(filterGroup);
            gpuImageView.requestRender();
        }
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean isFromSeekBar) {
        // Both seek bars report here, and the view id decides whether the value is an overlay
        // opacity or an adjustment value.
        if (seekBar.getId() == R.id.overlay_seekbar) {
            // Any tab other than texture stores into noiseOpacity.
            if (menuTab == tabTexture) {
                textureOpacity = value;
            } else {
                noiseOpacity = value;
            }
            if (gpuImageView.getFilter() != null) {
                // Converts the 0–100 bar value to intensity, for example 75 giving 0.75f, applied
                // to whatever filter the view currently holds.
                opacity = (float) value / 100f;
                gpuImageView.getFilter().setIntensity(opacity);
                gpuImageView.requestRender();
            }
        } else if (seekBar.getId() == R.id.adjust_seekbar) {
            // Real-time apply adjustment
            applyAdjustment(adjustSelected, value);
        }
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
    }

    /* ===========================
       USER INTERACTIONS
       =========================== */

    @Override
    public void onClick(View view) {
        // After the switch, updateAdjustColors runs for every id, except on the save paths that
        // return early.
        switch (view.getId()) {
            case R.id.btn_adjust: {
                // The tab is switched and highlighted before the filter is rebuilt.
                menuTab = tabAdjust;
                updateTabColors();

                overlayMode = "ADJUST";
                // Installs a new FilterGroup holding only a neutral brightness filter, which the
                // apply* methods require because they cast the view's filter to FilterGroup.
                applyCurrentFilter();

                adjustSelected = 1;
                setAdjustSeekRange(100, 0, brightnessValue);

                // Only brightness is re-applied on entering the tab; the other stored values
                // return to the preview when their buttons are pressed or the bar is moved.
                applyBrightness(brightnessValue);
                break;
            }
            case R.id.btn_overlay_exit:
                requireActivity().getSupportFragmentManager().popBackStack();
                break;

            case R.id.btn_overlay_save:
                // On the adjust tab the whole FilterGroup on the view is rendered onto baseBitmap,
                // and the result goes through applyFilteredBitmap.
                if (menuTab == tabAdjust) {
                    FilterUtils.applyFilter(baseBitmap,
                            gpuImageView.getFilter(), filtered -> applyFilteredBitmap(filtered));
                    return;
                } else {
                    // With no overlay ever chosen there is nothing to render, so the fragment just
                    // closes without calling the callback.
                    if (currentItem == null) {
                        requireActivity().getSupportFragmentManager().popBackStack();
                        return;
                    }

                    // A texture or noise tab left on "none" (0) or -1 also closes without a
                    // result, even if an overlay was chosen on the other tab.
                    if (menuTab == tabTexture && (textureSelected == 0 || textureSelected == -1)) {
                        requireActivity().getSupportFragmentManager().popBackStack();
                        return;
                    }

                    if (menuTab == tabNoise && (noiseSelected == 0 || noiseSelected == -1)) {
                        requireActivity().getSupportFragmentManager().popBackStack();
                        return;
                    }
                    // A fresh blend filter is built for the offscreen render instead of reusing
                    // the preview's filter instance, with the same blend type, bitmap and current
                    // opacity.
                    BaseFilter filter = FilterUtils.createBlendFilter(getActivity(), currentItem.getBlendType(), lutBitmap);
                    filter.setIntensity(opacity);
                    FilterUtils.applyFilter(baseBitmap, filter, new BitmapCallback() {
                        @Override
                        public void deliverBitmap(Bitmap b) {
                            applyFilteredBitmap(b);
                        }
                    });
                }
                break;

            case R.id.txt_texture: {
                menuTab = tabTexture;
                updateTabColors();

                overlayMode = "TEXTURE";
                // The bar shows this tab's own opacity; applyCurrentFilter then recomputes opacity
                // from textureOpacity, so the preview matches the bar.
                overlaySeekBar.setProgress(textureOpacity);
                applyCurrentFilter();
                break;
            }

            case R.id.txt_noise: {
                menuTab = tabNoise;
                updateTabColors();

                overlayMode = "NOISE";
                overlaySeekBar.setProgress(noiseOpacity);
                applyCurrentFilter();
                break;
            }

            // Each adjustment button selects its type, moves the bar to that type's stored value
            // and re-applies it, so bar, preview and stored value agree; the highlight is updated
            // after the switch.
            case R.id.img_adjust_1: {
                menuTab = tabAdjust;
                adjustSelected = 1;
                setAdjustSeekRange(100, 0, brightnessValue);
                applyBrightness(brightnessValue);
                break;
            }
            case R.id.img_adjust_2: {
                menuTab = tabAdjust;
                adjustSelected = 2;
                setAdjustSeekRange(100, 0, contrastValue);
                applyContrast(contrastValue);
                break;
            }
            case R.id.img_adjust_3: {
                menuTab = tabAdjust;
                adjustSelected = 3;
                setAdjustSeekRange(100, 0, hueValue);
                applyHue(hueValue);
                break;
            }
            case R.id.img_adjust_4: {
                menuTab = tabAdjust;
                adjustSelected = 4;
                setAdjustSeekRange(100, 0, toneValue);
                applyTone(toneValue);
                break;
            }
            case R.id.img_adjust_5: {
                menuTab = tabAdjust;
                adjustSelected = 5;
                setAdjustSeekRange(100, 0, warmthValue);
                applyWarmth(warmthValue);
                break;
            }
            case R.id.img_adjust_6: {
                menuTab = tabAdjust;
                adjustSelected = 6;
                setAdjustSeekRange(100, 0, fadeValue);
                applyFade(fadeValue);
                break;
            }
            case R.id.img_adjust_7: {
                menuTab = tabAdjust;
                adjustSelected = 7;
                setAdjustSeekRange(100, 0, vignetteValue);
                applyVignette(vignetteValue);
                break;
            }
        }

        // Update color highlighting for adjust tabs
        updateAdjustColors();
    }

    /* ===========================
       SAVE OPERATION
       =========================== */

    private void applyFilteredBitmap(Bitmap bitmap) {
        // Results that are the same object as baseBitmap, null or recycled are dropped, which
        // leaves the fragment open.
        if (bitmap == baseBitmap || bitmap == null || bitmap.isRecycled()) return;
        // Without a callback the result is neither stored nor delivered, and the fragment stays on
        // screen.
        if (callback != null) {
            baseBitmap = bitmap;
            callback.onBitmapReady(bitmap);
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /* ===========================
       DISPLAY OPERATIONS
       =========================== */

    private void setBaseImage() {
        // Called once from onViewCreated, after bindViews has set gpuImageView.
        gpuImageView.setImage(baseBitmap);
    }

    /* ===========================
       LIFECYCLE
       =========================== */

    @Override
    public void onBackPressed() {
    }

    /* ===========================
       ADJUSTMENT FILTER METHODS
       =========================== */

    private void applyBrightness(int value) {
        // Converts the 0–100 value with AdjustConverter and sets it on every BrightnessFilter in
        // the view's group. It expects the view's filter to be a FilterGroup, which bindViews and
        // the adjust branch of applyCurrentFilter install.
        float brightness = AdjustConverter.toBrightness(value);

        // Tracks whether the group already has this filter type, so that repeated seek-bar moves
        // update one filter instead of stacking new ones.
        boolean found = false;
        for (BaseFilter filter : ((FilterGroup) gpuImageView.getFilter()).getFilters()) {
            if (filter instanceof BrightnessFilter) {
                ((BrightnessFilter) filter).setBrightness(brightness);
                found = true;
            }
        }
        // When the type is missing, a new filter is appended to filterGroup and the group is set
        // on the view again so that the added filter is rendered.
        if (!found) {
            filterGroup.addFilter(new BrightnessFilter(brightness));
            gpuImageView.setFilter(filterGroup);
        }
        gpuImageView.requestRender();
    }

    /**
     * Same find-or-append pattern as applyBrightness, for ContrastFilter.
     */
    private void applyContrast(int value) {
        float contrast = AdjustConverter.toContrast(value);

        boolean found = false;
        for (BaseFilter filter : ((FilterGroup) gpuImageView.getFilter()).getFilters()) {
            if (filter instanceof ContrastFilter) {
                ((ContrastFilter) filter).setContrast(contrast);
                found = true;
            }
        }
        if (!found) {
            filterGroup.addFilter(new ContrastFilter(contrast));
            gpuImageView.setFilter(filterGroup);
        }
        gpuImageView.requestRender();
    }

    /**
     * Same find-or-append pattern, for ToneFilter, with the tone value from
     * AdjustConverter.toTone.
     */
    private void applyTone(int value) {
        float exposure = AdjustConverter.toTone(value);

        boolean found = false;
        for (BaseFilter filter : ((FilterGroup) gpuImageView.getFilter()).getFilters()) {
            if (filter instanceof ToneFilter) {
                ((ToneFilter) filter).setTone(exposure);
                found = true;
            }
        }
        if (!found) {
            filterGroup.addFilter(new ToneFilter(exposure));
            gpuImageView.setFilter(filterGroup);
        }
        gpuImageView.requestRender();
    }

    private void applyFade(int value) {
        float fade = AdjustConverter.toFade(value);

        boolean found = false;
        for (BaseFilter filter : ((FilterGroup) gpuImageView.getFilter()).getFilters()) {
            if (filter instanceof FadeFilter) {
                ((FadeFilter) filter).setFade(fade);
                found = true;
            }
        }
        if (!found) {
            // A new fade filter is created with 1 as its second argument; later calls change only
            // the fade amount.
            filterGroup.addFilter(new FadeFilter(fade, 1));
            gpuImageView.setFilter(filterGroup);
        }
        gpuImageView.requestRender();
    }

    private void applyWarmth(int value) {
        float temperature = AdjustConverter.toWarmth(value);
        // tint and exposure of 1 are used only when the WarmthFilter is first created; later calls
        // update temperature alone.
        float tint = 1;
        float exposure = 1;

        boolean found = false;
        for (BaseFilter filter : ((FilterGroup) gpuImageView.getFilter()).getFilters()) {
            if (filter instanceof WarmthFilter) {
                ((WarmthFilter) filter).setTemperature(temperature);
                found = true;
            }
        }
        if (!found) {
            filterGroup.addFilter(new WarmthFilter(temperature, exposure, tint));
            gpuImageView.setFilter(filterGroup);
        }
        gpuImageView.requestRender();
    }

    /**
     * Same find-or-append pattern, for HueFilter.
     */
    private void applyHue(int value) {
        float hue = AdjustConverter.toHue(value);

        boolean found = false;
        for (BaseFilter filter : ((FilterGroup) gpuImageView.getFilter()).getFilters()) {
            if (filter instanceof HueFilter) {
                ((HueFilter) filter).setHue(hue);
                found = true;
            }
        }
        if (!found) {
            filterGroup.addFilter(new HueFilter(hue));
            gpuImageView.setFilter(filterGroup);
        }
        gpuImageView.requestRender();
    }

    private void applyVignette(int value) {
        float vignetteRadius = AdjustConverter.toVignette(value);

        boolean found = false;
        for (BaseFilter filter : ((FilterGroup) gpuImageView.getFilter()).getFilters()) {
            if (filter instanceof VignetteFilter) {
                ((VignetteFilter) filter).setRadius(vignetteRadius);
                found = true;
            }
        }
        if (!found) {
            // Built with its default constructor and then given the radius; later calls change
            // only the radius.
            VignetteFilter vignetteFilter = new VignetteFilter();
            vignetteFilter.setRadius(vignetteRadius);
            filterGroup.addFilter(vignetteFilter);
            gpuImageView.setFilter(filterGroup);
        }
        gpuImageView.requestRender();
    }
}
