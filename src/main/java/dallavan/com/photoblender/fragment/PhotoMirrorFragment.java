/*
 * Lets the user turn one photo into a mirrored composition and save it. Once the view exists, a
 * background task loads the photo at screen size behind a progress dialog. Only when that task
 * returns a bitmap is a MirrorView built and added to the photo container, so until then
 * mirrorView is null and the selection handlers return early. A horizontal RecyclerView switches
 * between 2D layouts, 3D layouts that add a drawn overlay, and aspect ratios; each choice sets the
 * ratio or the selected layout and calls resize, which recomputes every target and source
 * rectangle and rebuilds the drawing pieces. Dragging on the view slides the photo crop within the
 * source, and saving redraws the current layout into a larger offscreen bitmap, writes it as a PNG
 * named img_mirror in the cache directory and passes a result bundle to the MirrorCallback.
 */
package dallavan.com.photoblender.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.adapter.MirrorAdapter;
import dallavan.com.photoblender.adapter.MirrorAdapter.OnMirrorSelectedListener;
import dallavan.com.photoblender.adapter.collage.RatioAdapter;
import dallavan.com.photoblender.adapter.collage.RatioAdapter.RatioListener;
import dallavan.com.photoblender.custom.asynctask1.BackgroundTask;
import dallavan.com.photoblender.custom.dialog.ProgressDialogHelper;
import dallavan.com.photoblender.utils.AnalyticsManager;
import dallavan.com.photoblender.utils.BitmapLoader;
import dallavan.com.photoblender.utils.EditorUtils;
import dallavan.com.photoblender.utils.ImageMath;

import com.app.editor.photoeditor.R;
import com.dallavan.core.AdHelper;
import com.dallavan.core.AdManager;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import v1.MirrorMode;

/**
 * Acts as click handler for the five buttons, as listener for the mirror list through
 * onSelectionChanged and as listener for the ratio list through onRatioSelected. callback and
 * imagePath are assigned only in newInstance, so instances are meant to come from there.
 */
public class PhotoMirrorFragment extends Fragment implements View.OnClickListener, OnMirrorSelectedListener, RatioListener {
    public static final int OPTION_0 = 0;
    public static final int TAB_2D = 1;
    public static final int TAB_3D = 2;
    public static final int TAB_RATIO = 3;
    public static final int OPTION_4 = 4;
    public static final int OPTION_5 = 5;
    public static final int OPTION_6 = 6;
    public static final int OPTION_7 = 7;
    public static final int OPTION_DEFAULT = 5;
    /**
     * Static, so the ratio chosen at save time is restored by onViewCreated in the next instance
     * of this fragment. It is written only when Save is pressed, so a ratio picked before Exit is
     * not kept. Index 5 means 1:1 in applyRatio.
     */
    public static int lastRatioIndex = 5;
    /**
     * Converted to pixels with the display density in initMirrorView: topOffset pushes the plain
     * fitted photo down, and bottomOffset is taken off the height it may fill. At density 3 these
     * are 276 px and 420 px.
     */
    private static final float OFFSET_SHADOW_DP = 92.0f;
    private static final float OFFSET_SELECTOR_DP = 140.0f;
    private NativeAdView adView;
    private DisplayMetrics displayMetrics;
    private MirrorCallback callback;
    private String imagePath;
    private Bitmap sourceBitmap;
    private RecyclerView recyclerView;
    private MirrorAdapter mirrorAdapter;
    private RelativeLayout photoContainer;
    private LinearLayout bottomBar;
    /**
     * Says which list the RecyclerView shows; onSelectionChanged reads it to decide what a tapped
     * position means.
     */
    private int currentTab = TAB_2D;
    /**
     * Holds a layout index (list position plus one, because layout 0 is the plain photo), so
     * onClick subtracts one when it rebuilds the 2D list.
     */
    private int lastPosition2d = 0;
    /**
     * Position in the 3D list; stays -1 until a 3D item has been chosen.
     */
    private int lastPosition3d = -1;
    private int ratioIndex = 5;
    /**
     * Overlay drawable for each 3D list position, filled in onCreate and read by applyMirror3d.
     */
    private int[] mirrorResIds;
    private MirrorView mirrorView;
    private LoadSourceBitmapTask loadTask;
    private int screenWidth;
    private int screenHeight;
    private float topOffset;
    private float bottomOffset;
    private TextView txt2d, txt3d, txtRatio;
    private View line2d, line3d, lineRatio;
    /**
     * Added to the top of every layout rectangle. It is set to 0 in onCreate and not changed
     * anywhere else in this class.
     */
    private int verticalOffset;
    /**
     * Owned by the fragment, but MirrorView.resetMatrices rewrites them on every resize, and the
     * MirrorMode pieces are built from these same objects. They therefore have to exist (onCreate)
     * before the first MirrorView is constructed.
     */
    private Matrix flipXMatrix;
    private Matrix flipYMatrix;
    private Matrix flipXYMatrix;
    private Matrix identityMatrix;
    /**
     * Target aspect ratio as width:height, set by applyRatio. All three layout methods size their
     * cells and crops from it.
     */
    private float ratioW, ratioH;

    /**
     * Binds the views and routes the five buttons to onClick.
     */
    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.mirror_recycler);
        photoContainer = view.findViewById(R.id.mirror_photo);
        bottomBar = view.findViewById(R.id.mirror_bottombar);
        adView = view.findViewById(R.id.add_view);
        view.findViewById(R.id.btn_mirror2d).setOnClickListener(this);
        view.findViewById(R.id.btn_mirror_3d).setOnClickListener(this);
        view.findViewById(R.id.btn_mirror_rario).setOnClickListener(this);
        view.findViewById(R.id.btn_mirror_exit).setOnClickListener(this);
        view.findViewById(R.id.btn_mirror_save).setOnClickListener(this);
        txt2d = view.findViewById(R.id.txt_2d);
        txt3d = view.findViewById(R.id.txt_3d);
        txtRatio = view.findViewById(R.id.txt_ratio);
        line2d = view.findViewById(R.id.view_line_2d);
        line3d = view.findViewById(R.id.view_line_3d);
        lineRatio = view.findViewById(R.id.view_line_ratio);
        // On each bottom-bar layout change, the drawing height is recomputed as screen height
        // minus ad and bottom bar, and the view is resized without a redraw. The null check covers
        // changes that happen before the photo has loaded.
        bottomBar.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int h = screenHeight - adView.getHeight() - bottomBar.getHeight();
            if (mirrorView != null) mirrorView.resize(screenWidth, h, false);
        });
    }

    /**
     * Sets the callback and path directly on the new instance; these are the only places either
     * field is assigned.
     */
    public static PhotoMirrorFragment newInstance(MirrorCallback cb, String path) {
        PhotoMirrorFragment f = new PhotoMirrorFragment();
        f.callback = cb;
        f.imagePath = path;
        return f;
    }


    /**
     * Decodes a 3D overlay drawable into overlayBitmap, reusing the existing bitmap's memory
     * through inBitmap. When there is no usable bitmap yet, a bounds-only decode reads the
     * resource's size, and an empty ARGB_8888 bitmap of that size is allocated as the reuse
     * target.
     */
    private void loadMirrorBitmap(int resId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (mirrorView.overlayBitmap == null || mirrorView.overlayBitmap.isRecycled()) {
            opts.inJustDecodeBounds = true;
            opts.inMutable = true;
            BitmapFactory.decodeResource(getResources(), resId, opts);
            mirrorView.overlayBitmap = Bitmap.createBitmap(opts.outWidth, opts.outHeight, Bitmap.Config.ARGB_8888);
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        // inBitmap makes BitmapFactory decode into this bitmap's memory instead of allocating a
        // new one; inSampleSize 1 keeps full resolution.
        opts.inBitmap = mirrorView.overlayBitmap;
        try {
            mirrorView.overlayBitmap = BitmapFactory.decodeResource(getResources(), resId, opts);
        } catch (Exception e) {
            if (mirrorView.overlayBitmap != null && !mirrorView.overlayBitmap.isRecycled())
                mirrorView.overlayBitmap.recycle();
            mirrorView.overlayBitmap = BitmapFactory.decodeResource(getResources(), resId);
        }
    }

    /**
     * Highlights the active tab with full white text and a visible underline. The other two tabs
     * get faded text and an INVISIBLE underline, which still keeps its space. Any other value of
     * currentTab changes nothing.
     */
    private void updateTabColors() {
        switch (currentTab) {
            case TAB_2D:
                txt2d.setTextColor(getContext().getResources().getColor(R.color.white));
                txt3d.setTextColor(getContext().getResources().getColor(R.color.color_white_alpha));
                txtRatio.setTextColor(getContext().getResources().getColor(R.color.color_white_alpha));
                line2d.setVisibility(View.VISIBLE);
                line3d.setVisibility(View.INVISIBLE);
                lineRatio.setVisibility(View.INVISIBLE);
                break;
            case TAB_3D:
                txt2d.setTextColor(getContext().getResources().getColor(R.color.color_white_alpha));
                txt3d.setTextColor(getContext().getResources().getColor(R.color.white));
                txtRatio.setTextColor(getContext().getResources().getColor(R.color.color_white_alpha));
                line2d.setVisibility(View.INVISIBLE);
                line3d.setVisibility(View.VISIBLE);
                lineRatio.setVisibility(View.INVISIBLE);
                break;
            case TAB_RATIO:
                txt2d.setTextColor(getContext().getResources().getColor(R.color.color_white_alpha));
                txt3d.setTextColor(getContext().getResources().getColor(R.color.color_white_alpha));
                txtRatio.setTextColor(getContext().getResources().getColor(R.color.white));
                line2d.setVisibility(View.INVISIBLE);
                line3d.setVisibility(View.INVISIBLE);
                lineRatio.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Switches to a plain 2D layout: hides the 3D overlay, then resizes to the space between the
     * ad and the bottom bar and asks for a redraw.
     */
    private void applyMirror2d(int idx) {
        mirrorView.setSelectedIndex(idx);
        mirrorView.showOverlay = false;
        int h = screenHeight - adView.getHeight() - bottomBar.getHeight();
        mirrorView.resize(screenWidth, h, true);
    }

    /**
     * Maps a ratio-list index to width:height, from tall 1:2 (index 0) through 1:1 (index 5) to
     * wide 2:1 (index 10). An index outside 0..10 leaves the previous ratio in place.
     */
    private void applyRatio(int ratioIdx) {
        if (ratioIdx == 0) {
            ratioW = 1;
            ratioH = 2;
        } else if (ratioIdx == 1) {
            ratioW = 9;
            ratioH = 16;
        } else if (ratioIdx == 2) {
            ratioW = 2;
            ratioH = 3;
        } else if (ratioIdx == 3) {
            ratioW = 3;
            ratioH = 4;
        } else if (ratioIdx == 4) {
            ratioW = 4;
            ratioH = 5;
        } else if (ratioIdx == 5) {
            ratioW = 1;
            ratioH = 1;
        } else if (ratioIdx == 6) {
            ratioW = 5;
            ratioH = 4;
        } else if (ratioIdx == 7) {
            ratioW = 4;
            ratioH = 3;
        } else if (ratioIdx == 8) {
            ratioW = 3;
            ratioH = 2;
        } else if (ratioIdx == 9) {
            ratioW = 16;
            ratioH = 9;
        } else if (ratioIdx == 10) {
            ratioW = 2;
            ratioH = 1;
        }
        // Layout 0 is the uncropped photo and ignores the ratio, so picking a ratio while it is
        // shown switches to layout 1 to make the change visible.
        if (mirrorView.selectedIndex == 0) mirrorView.setSelectedIndex(1);
        // Resizes with the full screen height, not the height left after the ad and bottom bar.
        // The next bottom-bar layout change or 2D selection resizes to the shorter height.
        mirrorView.resize(screenWidth, screenHeight, true);
    }

    /**
     * Builds the MirrorView once the photo is loaded. It computes the pixel offsets, sizes the
     * view to the screen width and the height left after ad and bottom bar, adds it to the photo
     * container and applies the current ratio.
     */
    private void initMirrorView() {
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int w = size.x;
        int h = size.y;
        topOffset = OFFSET_SHADOW_DP * displayMetrics.density;
        bottomOffset = OFFSET_SELECTOR_DP * displayMetrics.density;
        // onViewCreated already filled these from the display metrics, so the Display size is only
        // used when they are not positive.
        if (screenWidth <= 0) screenWidth = w;
        if (screenHeight <= 0) screenHeight = h;
        // Views that have not been laid out yet report a height of 0, in which case this first
        // size is the full screen height. The listener and the post below resize again once the
        // heights are known.
        int surfaceH = screenHeight - adView.getHeight() - bottomBar.getHeight();
        mirrorView = new MirrorView(getActivity(), screenWidth, surfaceH);
        photoContainer.addView(mirrorView);
        applyRatio(ratioIndex);
        bottomBar.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int surfaceHeight = screenHeight - adView.getHeight() - bottomBar.getHeight();
            mirrorView.resize(screenWidth, surfaceHeight, false);
        });
        // post runs after the current layout pass, so this resize sees measured heights even if no
        // later layout change fires.
        bottomBar.post(() -> {
            int surfaceHeight = screenHeight - adView.getHeight() - bottomBar.getHeight();
            mirrorView.resize(screenWidth, surfaceHeight, false);
        });
    }

    /**
     * Shows the native ad slot only when AdManager holds at least one native ad; otherwise the
     * slot is GONE.
     */
    private void updateAdVisibility(View view) {
        boolean shouldShow = !AdManager.getInstance().getNativeAds().isEmpty();
        if (shouldShow) {
            view.findViewById(R.id.add_view).setVisibility(View.VISIBLE);
            AdHelper.showNativeAd(getContext(), adView, false);
        } else {
            view.findViewById(R.id.add_view).setVisibility(View.GONE);
        }
    }


    /**
     * Replaces the list's adapter with a new MirrorAdapter for the given thumbnails, starting at
     * startPos, with this fragment as selection listener. In the calls shown, isDragMode is true
     * only for the 3D list.
     */
    private void initMirrorList(ArrayList<String> pathList, int startPos, boolean isDragMode) {
        LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(lm);
        mirrorAdapter = new MirrorAdapter(getActivity(), pathList, startPos, isDragMode).setListener(this);
        recyclerView.setAdapter(mirrorAdapter);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        recyclerView.requestLayout();
    }

    /**
     * Shows the ratio choices, starting at ratioIndex; RatioAdapter reports picks to
     * onRatioSelected.
     */
    private void initRatioList(int[][] ratios) {
        LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(new RatioAdapter(getActivity(), ratios, recyclerView, ratioIndex).setListener(this));
    }

    /**
     * The EditorUtils init calls run before initMirrorList reads EditorUtils.mirrorPaths2d.
     * screenWidth and screenHeight are set before initViews installs the listener that uses them.
     * The photo load starts last, and mirrorView stays null until it finishes.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditorUtils.initCacheDirs();
        EditorUtils.initPathPrefix();
        EditorUtils.initMirrorPaths();
        EditorUtils.initRatioPaths();
        // Restores the ratio from the last Save in any instance, or 5 (1:1) if nothing has been
        // saved yet.
        ratioIndex = lastRatioIndex;
        displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        initViews(view);
        updateAdVisibility(view);
        initMirrorList(EditorUtils.mirrorPaths2d, lastPosition2d, false);
        // Runs on the BackgroundTask pool; its result triggers initMirrorView.
        loadTask = new LoadSourceBitmapTask();
        loadTask.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR);
        AnalyticsManager.logMirrorScreen();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running would build the mirror for this destroyed view and a detached host.
        loadTask.cancel(false);
        loadTask.progressDialog.dismiss();
    }

    /**
     * Ignored until the photo has loaded, so a ratio tapped during loading is not remembered.
     */
    @Override
    public void onRatioSelected(int index) {
        if (mirrorView == null) return;
        applyRatio(index);
        ratioIndex = index;
    }

    /**
     * Loads the photo off the main thread, with a progress dialog shown from onPreExecute until
     * onPostExecute.
     */
    public class LoadSourceBitmapTask extends BackgroundTask<Void, Void, Bitmap> {
        ProgressDialog progressDialog;

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            progressDialog.dismiss();
            // A null result leaves sourceBitmap and mirrorView unset. The handlers that check
            // mirrorView then do nothing, and no photo is shown.
            if (bitmap != null) {
                sourceBitmap = bitmap;
                initMirrorView();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialogHelper.create(requireContext(), requireContext().getString(R.string.Please));
            progressDialog.show();
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            return BitmapLoader.loadBitmap(imagePath, displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
    }

    /**
     * Receives the result bundle after a save; the bundle carries fun_fragment set to EDITTOR.
     */
    public interface MirrorCallback {
        void onMirrorFinished(Bundle result);
    }

    /**
     * Creates the shared flip matrices before any MirrorView exists and fills the 3D overlay
     * table. ratioW and ratioH start at 16:16, the same shape as 1:1, until applyRatio runs from
     * initMirrorView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flipXMatrix = new Matrix();
        flipYMatrix = new Matrix();
        flipXYMatrix = new Matrix();
        identityMatrix = new Matrix();
        verticalOffset = 0;
        // The index is the 3D list position. Neighbouring positions share a drawable because
        // applyMirror3d shows the even and odd positions of 0..15 with layouts 1 and 2. Positions
        // 16-19 share one drawable across four layouts, and so do 20-23.
        mirrorResIds = new int[24];
        mirrorResIds[0] = R.drawable.mirror_3d_1;
        mirrorResIds[1] = R.drawable.mirror_3d_1;
        mirrorResIds[2] = R.drawable.mirror_3d_2;
        mirrorResIds[3] = R.drawable.mirror_3d_2;
        mirrorResIds[4] = R.drawable.mirror_3d_3;
        mirrorResIds[5] = R.drawable.mirror_3d_3;
        mirrorResIds[6] = R.drawable.mirror_3d_4;
        mirrorResIds[7] = R.drawable.mirror_3d_4;
        mirrorResIds[8] = R.drawable.mirror_3d_5;
        mirrorResIds[9] = R.drawable.mirror_3d_5;
        mirrorResIds[10] = R.drawable.mirror_3d_6;
        mirrorResIds[11] = R.drawable.mirror_3d_6;
        mirrorResIds[12] = R.drawable.mirror_3d_7;
        mirrorResIds[13] = R.drawable.mirror_3d_7;
        mirrorResIds[14] = R.drawable.mirror_3d_8;
        mirrorResIds[15] = R.drawable.mirror_3d_8;
        mirrorResIds[16] = R.drawable.mirror_3d_9;
        mirrorResIds[17] = R.drawable.mirror_3d_9;
        mirrorResIds[18] = R.drawable.mirror_3d_9;
        mirrorResIds[19] = R.drawable.mirror_3d_9;
        mirrorResIds[20] = R.drawable.mirror_3d_10;
        mirrorResIds[21] = R.drawable.mirror_3d_10;
        mirrorResIds[22] = R.drawable.mirror_3d_10;
        mirrorResIds[23] = R.drawable.mirror_3d_10;
        ratioW = 16;
        ratioH = 16;
    }

    /**
     * Handles taps in the mirror list for the current tab. Afterwards the old and new rows are
     * refreshed so the adapter redraws their selection state.
     */
    @Override
    public void onSelectionChanged(int oldPos, int newPos) {
        if (mirrorView == null) return;
        switch (currentTab) {
            case TAB_2D:
                int h = screenHeight - adView.getHeight() - bottomBar.getHeight();
                mirrorView.resize(screenWidth, h, false);
                // List position 0 is layout 1, because layout 0 is the plain photo; tapping
                // position 2 selects pieces[3].
                applyMirror2d(newPos + 1);
                lastPosition2d = newPos + 1;
                break;
            case TAB_3D:
                applyMirror3d(newPos);
                lastPosition3d = newPos;
                break;
            case TAB_RATIO:
                applyRatio(newPos);
                ratioIndex = newPos;
                break;
        }
        mirrorAdapter.notifyItemChanged(oldPos);
        mirrorAdapter.notifyItemChanged(newPos);
    }

    private void applyMirror3d(int idx) {
        mirrorView.showOverlay = true;
        // 3D frames map onto the mirror layouts: 16-19 directly, 20+ shifted by four, the rest alternate
        if (idx > 15 && idx < 20) {
            mirrorView.setSelectedIndex(idx);
        } else if (idx > 19) {
            mirrorView.setSelectedIndex(idx - 4);
        } else if (idx % 2 == 0) {
            mirrorView.setSelectedIndex(1);
        } else {
            mirrorView.setSelectedIndex(2);
        }
        // Uses the full screen height, like applyRatio, without invalidating; postInvalidate below
        // redraws once the overlay has been decoded.
        mirrorView.resize(screenWidth, screenHeight, false);
        // Example: position 7 is odd, so layout 2 is shown with mirrorResIds[7], mirror_3d_4.
        // Position 21 selects layout 17 with mirror_3d_10.
        loadMirrorBitmap(mirrorResIds[idx]);
        mirrorView.postInvalidate();
    }

    /**
     * Exit pops the fragment without saving. The three tab buttons rebuild the RecyclerView with
     * that tab's items and update the tab highlight.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_mirror_exit:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_mirror_save:
                // The save task is created, and its dialog built from the attached activity,
                // before the fragment is popped. The drawing itself runs in doInBackground.
                new SaveMirrorTask().execute();
                getActivity().getSupportFragmentManager().popBackStack();
                // Only a save carries the ratio into later instances.
                lastRatioIndex = ratioIndex;
                break;
            case R.id.btn_mirror2d:
                currentTab = TAB_2D;
                // lastPosition2d holds a layout index, so one is subtracted to get back the list
                // position; 0 means no 2D item has been chosen yet.
                if (lastPosition2d > 0) {
                    initMirrorList(EditorUtils.mirrorPaths2d, lastPosition2d - 1, false);
                } else {
                    initMirrorList(EditorUtils.mirrorPaths2d, lastPosition2d, false);
                }
                updateTabColors();
                break;
            case R.id.btn_mirror_3d:
                currentTab = TAB_3D;
                initMirrorList(EditorUtils.mirrorPaths3d, lastPosition3d, true);
                updateTabColors();
                break;
            case R.id.btn_mirror_rario:
                currentTab = TAB_RATIO;
                initRatioList(EditorUtils.getRatios());
                updateTabColors();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mirror, container, false);
    }

    /**
     * Renders the current mirror to the PNG file behind a progress dialog, then reports to the
     * callback from onPostExecute.
     */
    private class SaveMirrorTask extends BackgroundTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        public SaveMirrorTask() {
            progressDialog = ProgressDialogHelper.create(getActivity(), getString(R.string.Please));
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            // The callback is called even when mirrorView was null and nothing was written.
            Bundle bundle = new Bundle();
            bundle.putString("fun_fragment", "EDITTOR");
            if (callback != null) callback.onMirrorFinished(bundle);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Always passes the screen size; saveMirror scales this up for the output and resizes
            // back to it afterwards.
            if (mirrorView != null) mirrorView.saveMirror(true, screenWidth, screenHeight);
            return null;
        }
    }


    /**
     * Draws the chosen layout. A piece copies one source rectangle of the photo into two or four
     * target rectangles, each under its own matrix, so the copies appear mirrored, turned or
     * repeated. Because all copies share that single source rectangle, dragging it changes every
     * copy at once.
     */
    class MirrorView extends View {
        MirrorMode stripsLeftPair;
        MirrorMode diagonalMirrored;
        MirrorMode stripsRightPair;
        MirrorMode antiDiagonalMirrored;
        MirrorMode mirrorLeft;
        MirrorMode mirrorRight;
        MirrorMode mirrorTop;
        MirrorMode mirrorBottom;
        MirrorMode quadTopLeft;
        Bitmap overlayBitmap;
        MirrorMode quadTopRight;
        /**
         * Pointer position at the previous touch event, used for per-event deltas.
         */
        float touchX;
        float touchY;
        RectF rectTopLeft;
        RectF horizontalSource;
        RectF rectLeft;
        RectF verticalSource;
        RectF rectTop;
        RectF quadSource;
        RectF rectTopRight;
        RectF stripSource;
        RectF rectRight;
        int horizontalMode;
        RectF rectBottom;
        int verticalMode;
        RectF rectBottomLeft;
        int quadMode;
        RectF rectBottomRight;
        RectF horizontalBounds;
        RectF stripLeft;
        RectF verticalBounds;
        RectF stripCenterLeft;
        RectF quadBounds;
        RectF stripCenterRight;
        RectF stripRight;
        Bitmap frameBitmap;
        /**
         * Set on each press from the half of the screen it lands in; moveRect uses them to reverse
         * the drag direction.
         */
        boolean invertX;
        boolean invertY;
        MirrorMode rowsMirrored;
        MirrorMode quadBottomLeft;
        MirrorMode quadBottomRight;
        MirrorMode repeatHorizontal;
        MirrorMode repeatVertical;
        MirrorMode rotateHorizontal;
        MirrorMode rotateVertical;
        MirrorMode stripsAll;
        MirrorMode stripsOdd;
        MirrorMode stripsEven;
        Matrix drawMatrix;
        Paint paint;
        boolean isLocked;
        int lastIndex;
        /**
         * Layout table indexed by selectedIndex. Entries 0 and 1 hold the same piece, and so do 4
         * and 16. Entry 0 is never drawn as a mirror, because drawPiece shows the fitted photo
         * when selectedIndex is 0.
         */
        MirrorMode[] pieces;
        int defaultIndex;
        // 0 shows the plain fitted photo, any other value is an index into pieces
        int selectedIndex;
        boolean isDirty;
        /**
         * True for 3D layouts; onDraw and saveMirror then stretch overlayBitmap over the piece's
         * bounds.
         */
        boolean showOverlay;
        Paint sparePaint;
        /**
         * Scratch matrices for drawPiece, reused each frame instead of being allocated.
         */
        Matrix secondMatrix;
        Matrix thirdMatrix;
        Matrix fourthMatrix;
        RectF tmpRect;
        int sourceWidth;
        int sourceHeight;
        int viewWidth;
        int viewHeight;
        /**
         * Maps the whole photo into the view for layout 0. It is computed once in the constructor,
         * so later resizes do not change it.
         */
        Matrix fitMatrix;

        /**
         * Reads the size of sourceBitmap, so the photo must already be loaded; onPostExecute sets
         * it before calling initMirrorView.
         */
        public MirrorView(Context context, int width, int height) {
            super(context);
            drawMatrix = new Matrix();
            paint = new Paint();
            isLocked = false;
            lastIndex = -1;
            pieces = new MirrorMode[21];
            defaultIndex = 1;
            selectedIndex = 1;
            isDirty = false;
            showOverlay = false;
            sparePaint = new Paint();
            secondMatrix = new Matrix();
            thirdMatrix = new Matrix();
            fourthMatrix = new Matrix();
            tmpRect = new RectF();
            sourceWidth = sourceBitmap.getWidth();
            sourceHeight = sourceBitmap.getHeight();
            viewWidth = width;
            viewHeight = height;
            // Matrices come first, then the three layouts, then buildPieces, because the pieces
            // are built from the rectangles and modes those methods produce.
            resetMatrices(width, viewHeight);
            layoutHorizontal(viewWidth, viewHeight);
            layoutVertical(viewWidth, viewHeight);
            layoutQuad(viewWidth, viewHeight);
            buildPieces();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            // Fits the whole photo inside the view width and the height minus bottomOffset,
            // centred, then shifts it down by topOffset. Example at density 3 with a 1080x1500
            // view and a 4000x3000 photo: vh is 1080 and scale is min(0.27, 0.36) = 0.27. That
            // gives a 1080x810 image with dx 0 and dy 276 + 135 = 411.
            float vw = viewWidth;
            float vh = viewHeight - bottomOffset;
            float scaleX = vw / sourceWidth;
            float scaleY = vh / sourceHeight;
            float scale = Math.min(scaleX, scaleY);
            float dx = (vw - sourceWidth * scale) / 2.0f;
            float dy = topOffset + (vh - sourceHeight * scale) / 2.0f;
            if (fitMatrix == null) fitMatrix = new Matrix();
            fitMatrix.reset();
            fitMatrix.postScale(scale, scale);
            fitMatrix.postTranslate(dx, dy);
        }

        /**
         * Rebuilds the reflections across the centre of a view of the given size: flipX maps x to
         * width - x, flipY maps y to height - y, and flipXY does both. With width 1080, x 100 goes
         * to 980. drawMatrix is reset to identity.
         */
        private void resetMatrices(int width, int height) {
            drawMatrix.reset();
            flipXMatrix.reset();
            flipXMatrix.postScale(-1.0f, 1.0f);
            flipXMatrix.postTranslate(width, 0.0f);
            flipYMatrix.reset();
            flipYMatrix.postScale(1.0f, -1.0f);
            flipYMatrix.postTranslate(0.0f, height);
            flipXYMatrix.reset();
            flipXYMatrix.postScale(-1.0f, -1.0f);
            flipXYMatrix.postTranslate(width, height);
        }

        /**
         * Creates a fresh MirrorMode for every layout from the current rectangles and matrices,
         * then fills the table. A rectangle drawn under flipX lands at its mirror image across the
         * vertical centre line. Since every layout centres its bounds, mirrorLeft, for example,
         * paints the left half and a reflected copy in the right half.
         */
        private void buildPieces() {
            rowsMirrored = new MirrorMode(4, quadSource, rectTopLeft, rectTopLeft, rectBottomLeft, rectBottomLeft, flipXMatrix, drawMatrix, flipXMatrix, quadMode, quadBounds);
            diagonalMirrored = new MirrorMode(4, quadSource, rectTopLeft, rectBottomRight, rectTopLeft, rectBottomRight, flipXMatrix, flipXMatrix, drawMatrix, quadMode, quadBounds);
            antiDiagonalMirrored = new MirrorMode(4, quadSource, rectBottomLeft, rectTopRight, rectBottomLeft, rectTopRight, flipXMatrix, flipXMatrix, drawMatrix, quadMode, quadBounds);
            quadTopLeft = new MirrorMode(4, quadSource, rectTopLeft, rectTopLeft, rectTopLeft, rectTopLeft, flipXMatrix, flipYMatrix, flipXYMatrix, quadMode, quadBounds);
            // The trailing int is each piece's mode; the values used here (0, 1, 3, 4, 5, 6) are
            // the ones moveRect checks. For quadrants it follows the axis the crop has room in
            // (quadMode 1: horizontal, 0: vertical). Depending on quadMode, the other three
            // quadrants may swap in 3 or 4, which moveRect treats as the same axis with the delta
            // negated.
            int offsetIdx = quadMode == 0 ? 0 : 4;
            quadTopRight = new MirrorMode(4, quadSource, rectTopRight, rectTopRight, rectTopRight, rectTopRight, flipXMatrix, flipYMatrix, flipXYMatrix, offsetIdx, quadBounds);
            offsetIdx = quadMode == 1 ? 1 : 3;
            quadBottomLeft = new MirrorMode(4, quadSource, rectBottomLeft, rectBottomLeft, rectBottomLeft, rectBottomLeft, flipXMatrix, flipYMatrix, flipXYMatrix, offsetIdx, quadBounds);
            offsetIdx = quadMode == 0 ? 3 : 4;
            quadBottomRight = new MirrorMode(4, quadSource, rectBottomRight, rectBottomRight, rectBottomRight, rectBottomRight, flipXMatrix, flipYMatrix, flipXYMatrix, offsetIdx, quadBounds);
            mirrorLeft = new MirrorMode(2, horizontalSource, rectLeft, rectLeft, flipXMatrix, horizontalMode, horizontalBounds);
            // layoutHorizontal sets horizontalMode to 1 or 5, so mirrorRight gets 4 (horizontal
            // drag, negated) or 5.
            offsetIdx = horizontalMode == 0 ? 0 : horizontalMode == 5 ? 5 : 4;
            mirrorRight = new MirrorMode(2, horizontalSource, rectRight, rectRight, flipXMatrix, offsetIdx, horizontalBounds);
            mirrorTop = new MirrorMode(2, verticalSource, rectTop, rectTop, flipYMatrix, verticalMode, verticalBounds);
            // layoutVertical sets verticalMode to 0 or 6, so mirrorBottom gets 3 (vertical drag,
            // negated) or 6.
            offsetIdx = verticalMode == 1 ? 1 : verticalMode == 6 ? 6 : 3;
            mirrorBottom = new MirrorMode(2, verticalSource, rectBottom, rectBottom, flipYMatrix, offsetIdx, verticalBounds);
            // identityMatrix leaves the second copy unflipped, so the same crop is simply repeated
            // in both halves.
            repeatHorizontal = new MirrorMode(2, horizontalSource, rectLeft, rectRight, identityMatrix, horizontalMode, horizontalBounds);
            repeatVertical = new MirrorMode(2, verticalSource, rectTop, rectBottom, identityMatrix, verticalMode, verticalBounds);
            // flipXY turns the copy through 180 degrees about the view centre, placing it in the
            // opposite half.
            rotateHorizontal = new MirrorMode(2, horizontalSource, rectLeft, rectLeft, flipXYMatrix, horizontalMode, horizontalBounds);
            rotateVertical = new MirrorMode(2, verticalSource, rectTop, rectTop, flipXYMatrix, verticalMode, verticalBounds);
            // Strip pieces draw stripSource into the four listed quarter-width strips; the first
            // is drawn as is and the other three under the listed matrices, where flipX sends a
            // strip to its mirror position.
            stripsAll = new MirrorMode(4, stripSource, stripLeft, stripCenterLeft, stripCenterRight, stripRight, flipXMatrix, flipXMatrix, drawMatrix, horizontalMode, horizontalBounds);
            stripsOdd = new MirrorMode(4, stripSource, stripLeft, stripCenterRight, stripCenterRight, stripLeft, drawMatrix, flipXMatrix, flipXMatrix, horizontalMode, horizontalBounds);
            stripsEven = new MirrorMode(4, stripSource, stripCenterLeft, stripRight, stripCenterLeft, stripRight, drawMatrix, flipXMatrix, flipXMatrix, horizontalMode, horizontalBounds);
            stripsLeftPair = new MirrorMode(4, stripSource, stripLeft, stripCenterLeft, stripCenterLeft, stripLeft, drawMatrix, flipXMatrix, flipXMatrix, horizontalMode, horizontalBounds);
            stripsRightPair = new MirrorMode(4, stripSource, stripRight, stripCenterRight, stripCenterRight, stripRight, drawMatrix, flipXMatrix, flipXMatrix, horizontalMode, horizontalBounds);
            pieces[0] = mirrorLeft;
            pieces[1] = mirrorLeft;
            pieces[2] = mirrorRight;
            pieces[3] = mirrorTop;
            pieces[4] = mirrorBottom;
            pieces[5] = quadTopLeft;
            pieces[6] = quadTopRight;
            pieces[7] = quadBottomLeft;
            pieces[8] = quadBottomRight;
            pieces[9] = repeatHorizontal;
            pieces[10] = repeatVertical;
            pieces[11] = rotateHorizontal;
            pieces[12] = rotateVertical;
            pieces[13] = rowsMirrored;
            pieces[14] = diagonalMirrored;
            pieces[15] = antiDiagonalMirrored;
            pieces[16] = mirrorBottom;
            pieces[17] = stripsOdd;
            pieces[18] = stripsEven;
            pieces[19] = stripsLeftPair;
            pieces[20] = stripsRightPair;
        }

        // Left/right halves, quarter-width strips and the matching source area of the photo
        private void layoutHorizontal(int w, int h) {
            // Each half has aspect ratioW/2 : ratioH, so the two halves together match the ratio.
            // Example, 1080x1500 at 1:1: height 1080 fits, so cells are 540 wide from x 0, and top
            // is (1500 - 1080) / 2 = 210. rectLeft is then 0,210 to 540,1290 and rectRight 540,210
            // to 1080,1290.
            float width = w;
            float height = ratioH / ratioW * width;
            float halfWidth = width / 2.0f;
            float viewH = h;
            float srcLeft = 0.0f;
            float cellW;
            float left;
            // When the pair is too tall for the view, height is capped at the view and the width
            // shrinks to keep the ratio, centred. At 9:16 on 1080x1500, height 1920 > 1500, so
            // cellW = 9/16 * 1500 / 2 ≈ 421.9 and left ≈ 118.1.
            if (height > viewH) {
                cellW = ratioW / ratioH * viewH / 2.0f;
                left = halfWidth - cellW;
                height = viewH;
            } else {
                cellW = halfWidth;
                left = 0.0f;
            }
            float top = verticalOffset + (viewH - height) / 2.0f;
            float srcRight = sourceWidth;
            float srcBottom = sourceHeight;
            float middle = cellW + left;
            float bottom = height + top;
            rectLeft = new RectF(left, top, middle, bottom);
            float right = cellW + middle;
            rectRight = new RectF(middle, top, right, bottom);
            horizontalBounds = new RectF(left, top, right, bottom);
            horizontalMode = 1;
            float scaledHeight = ratioW * sourceHeight;
            float doubleRatioH = ratioH * 2.0f;
            int srcW = sourceWidth;
            float srcTop;
            // Compares the photo's shape with one half's shape. If the photo is relatively wider,
            // the crop takes full height and a centred width of ratioW/ratioH * height / 2 (mode
            // 1); otherwise it takes full width and a centred height (mode 5). Example, 4000x3000
            // at 1:1: 3000 <= 8000, so x runs 1250 to 2750, a 1500x3000 crop matching a 540x1080
            // cell.
            if (scaledHeight <= doubleRatioH * srcW) {
                srcLeft = (srcW - ratioW / ratioH * sourceHeight / 2.0f) / 2.0f;
                srcRight = ratioW / ratioH * sourceHeight / 2.0f + srcLeft;
                srcTop = 0.0f;
            } else {
                srcTop = (sourceHeight - srcW * 2 * (ratioH / ratioW)) / 2.0f;
                srcBottom = sourceWidth * 2 * (ratioH / ratioW) + srcTop;
                horizontalMode = 5;
            }
            horizontalSource = new RectF(srcLeft, srcTop, srcRight, srcBottom);
            // Strip layouts use only the left half of the crop, matching strips that are half as
            // wide as a cell.
            stripSource = new RectF(srcLeft, srcTop, (srcRight - srcLeft) / 2.0f + srcLeft, srcBottom);
            float stripW = cellW / 2.0f;
            float stripEnd1 = stripW + left;
            stripLeft = new RectF(left, top, stripEnd1, bottom);
            float stripEnd2 = stripW + stripEnd1;
            stripCenterLeft = new RectF(stripEnd1, top, stripEnd2, bottom);
            float stripEnd3 = stripW + stripEnd2;
            stripCenterRight = new RectF(stripEnd2, top, stripEnd3, bottom);
            stripRight = new RectF(stripEnd3, top, stripW + stripEnd3, bottom);
        }

        // Top/bottom halves and the matching source area of the photo
        private void layoutVertical(int w, int h) {
            // Each half has aspect ratioW : ratioH/2. Example, 1080x1500 at 1:1: cellH is 540 and
            // the total 1080 fits, so top is 210. rectTop is then 0,210 to 1080,750 and rectBottom
            // 0,750 to 1080,1290.
            float width = w;
            float cellH = ratioH / ratioW * width / 2.0f;
            float viewH = h;
            float srcLeft = 0.0f;
            float cellW;
            float left;
            // If the pair is taller than the view, each cell takes half the view height and the
            // width shrinks to keep the ratio, centred.
            if (cellH * 2.0f > viewH) {
                cellW = ratioW / ratioH * viewH;
                left = (width - cellW) / 2.0f;
                cellH = viewH / 2.0f;
            } else {
                cellW = width;
                left = 0.0f;
            }
            float top = verticalOffset + (viewH - cellH * 2.0f) / 2.0f;
            float right = cellW + left;
            float middle = cellH + top;
            rectTop = new RectF(left, top, right, middle);
            float bottom = cellH + middle;
            rectBottom = new RectF(left, middle, right, bottom);
            verticalBounds = new RectF(left, top, right, bottom);
            float srcRight = sourceWidth;
            float srcBottom = sourceHeight;
            verticalMode = 0;
            float scaledHeight = ratioW * 2.0f * sourceHeight;
            float scaledRatioH = ratioH;
            int srcW = sourceWidth;
            float srcTop;
            // If the photo is taller than one half needs, the crop takes full width and a centred
            // band of height ratioH/ratioW * width / 2 (mode 0). Otherwise it takes full height
            // and a centred width (mode 6). Example, 4000x3000 at 1:1: 6000 > 4000, so y runs 500
            // to 2500, a 4000x2000 crop for a 1080x540 cell.
            if (scaledHeight > scaledRatioH * srcW) {
                srcTop = (sourceHeight - ratioH / ratioW * sourceWidth / 2.0f) / 2.0f;
                srcBottom = ratioH / ratioW * sourceWidth / 2.0f + srcTop;
            } else {
                srcLeft = (srcW - sourceHeight * 2 * (ratioW / ratioH)) / 2.0f;
                srcRight = sourceHeight * 2 * (ratioW / ratioH) + srcLeft;
                verticalMode = 6;
                srcTop = 0.0f;
            }
            verticalSource = new RectF(srcLeft, srcTop, srcRight, srcBottom);
        }

        // Four quadrants and the matching source area of the photo
        private void layoutQuad(int w, int h) {
            // Each quadrant has the full ratio's shape at half size. At 9:16 on 1080x1500, cellH =
            // 16/9 * 540 = 960 and 1920 > 1500, so cellH becomes 750. cellW is then 9/16 * 750 ≈
            // 421.9, left ≈ 118.1 and top 0.
            float width = w;
            float cellH = ratioH / ratioW * width / 2.0f;
            float halfWidth = width / 2.0f;
            float viewH = h;
            float srcLeft = 0.0f;
            float cellW;
            float left;
            if (cellH * 2.0f > viewH) {
                cellW = ratioW / ratioH * viewH / 2.0f;
                left = halfWidth - cellW;
                cellH = viewH / 2.0f;
            } else {
                cellW = halfWidth;
                left = 0.0f;
            }
            float top = verticalOffset + (viewH - cellH * 2.0f) / 2.0f;
            float srcRight = sourceWidth;
            float srcBottom = sourceHeight;
            float middleX = cellW + left;
            float middleY = cellH + top;
            rectTopLeft = new RectF(left, top, middleX, middleY);
            float right = cellW + middleX;
            rectTopRight = new RectF(middleX, top, right, middleY);
            float bottom = cellH + middleY;
            rectBottomLeft = new RectF(left, middleY, middleX, bottom);
            rectBottomRight = new RectF(middleX, middleY, right, bottom);
            quadBounds = new RectF(left, top, right, bottom);
            float scaledHeight = ratioW * sourceHeight;
            float scaledRatioH = ratioH;
            int srcW = sourceWidth;
            float srcTop;
            // If the photo is at least as wide as the ratio, the crop takes full height and a
            // centred width of ratioW/ratioH * height, with quadMode 1. Otherwise it takes full
            // width and a centred height, with quadMode 0. Example, 4000x3000 at 1:1: 3000 <=
            // 4000, so x runs 500 to 3500.
            if (scaledHeight <= scaledRatioH * srcW) {
                srcLeft = (srcW - ratioW / ratioH * sourceHeight) / 2.0f;
                srcRight = ratioW / ratioH * sourceHeight + srcLeft;
                quadMode = 1;
                srcTop = 0.0f;
            } else {
                srcTop = (sourceHeight - srcW * (ratioH / ratioW)) / 2.0f;
                srcBottom = srcTop + sourceWidth * (ratioH / ratioW);
                quadMode = 0;
            }
            quadSource = new RectF(srcLeft, srcTop, srcRight, srcBottom);
        }

        /**
         * Draws one piece: the first copy under m alone, the others under the piece's own matrix
         * followed by m. The piece's reflection therefore happens in layout space before the outer
         * transform, which is identity on screen and a shift when saving. With selectedIndex 0 it
         * instead draws the whole photo through fitMatrix on top of m.
         */
        private void drawPiece(Canvas canvas, Bitmap source, MirrorMode p, Matrix m) {
            canvas.setMatrix(m);
            if (selectedIndex != 0) {
                if (source != null && !source.isRecycled()) {
                    canvas.drawBitmap(source, p.getSourceRect(), p.firstRect, paint);
                }
                // postConcat applies m after the piece matrix; the other order would reflect
                // around a shifted centre whenever m moves the canvas.
                secondMatrix.set(p.secondMatrix);
                secondMatrix.postConcat(m);
                canvas.setMatrix(secondMatrix);
                if (source != null && !source.isRecycled()) {
                    canvas.drawBitmap(source, p.getSourceRect(), p.secondRect, paint);
                }
                if (p.pieceCount == 4) {
                    thirdMatrix.set(p.thirdMatrix);
                    thirdMatrix.postConcat(m);
                    canvas.setMatrix(thirdMatrix);
                    if (source != null && !source.isRecycled()) {
                        canvas.drawBitmap(source, p.getSourceRect(), p.thirdRect, paint);
                    }
                    fourthMatrix.set(p.fourthMatrix);
                    fourthMatrix.postConcat(m);
                    canvas.setMatrix(fourthMatrix);
                    if (source != null && !source.isRecycled()) {
                        canvas.drawBitmap(source, p.getSourceRect(), p.fourthRect, paint);
                    }
                }
            } else {
                if (source != null && !source.isRecycled()) {
                    canvas.drawBitmap(source, fitMatrix, paint);
                }
            }
        }

        /**
         * Recomputes everything for a new size. buildPieces replaces every piece with crops taken
         * from fresh layout rectangles, so a crop the user dragged only survives if the caller
         * carries it over.
         */
        private void resize(int w, int h, boolean invalidate) {
            resetMatrices(w, h);
            layoutHorizontal(w, h);
            layoutVertical(w, h);
            layoutQuad(w, h);
            buildPieces();
            if (invalidate) postInvalidate();
        }

        /**
         * Renders the current layout offscreen at a higher resolution, writes it and restores the
         * on-screen layout. For layout 0, the fitted photo is scaled so its longer side reaches
         * ImageMath.getMaxDimension(). Other layouts are rebuilt at a scaled-up size and drawn
         * with the user's crop carried over.
         */
        private void saveMirror(boolean toFile, int w, int h) {
            Matrix identity = new Matrix();
            if (sourceBitmap == null) return;
            Bitmap resultBitmap;
            Canvas resultCanvas;
            // Crops the output to the fitted photo: the translate removes the fit offset, then the
            // scale enlarges it. Example: a 1080x810 fit and a maximum dimension of 2160 give
            // scaleFactor 2 and a 2160x1620 bitmap.
            if (selectedIndex == 0) {
                float srcW = sourceWidth;
                float srcH = sourceHeight;
                int availW = viewWidth;
                int availH = (int) (viewHeight - bottomOffset);
                float vw = availW;
                float vh = availH;
                float scale = Math.min(vw / srcW, vh / srcH);
                float fitW = srcW * scale;
                float offsetX = (vw - fitW) / 2.0f;
                float fitH = srcH * scale;
                float offsetY = topOffset + (vh - fitH) / 2.0f;
                int sw = (int) fitW;
                int sh = (int) fitH;
                float maxDim = Math.max(sh, sw);
                float scaleFactor = ImageMath.getMaxDimension() / maxDim;
                int outW = (int) (sw * scaleFactor);
                int outH = (int) (sh * scaleFactor);
                // Falls back to the unscaled fit size if scaling produced zero.
                resultBitmap = Bitmap.createBitmap(outW > 0 ? outW : sw, outH > 0 ? outH : sh, Bitmap.Config.ARGB_8888);
                resultCanvas = new Canvas(resultBitmap);
                identity.reset();
                identity.postTranslate(-offsetX, -offsetY);
                identity.postScale(scaleFactor, scaleFactor);
                resultCanvas.setMatrix(identity);
                MirrorMode piece = pieces[selectedIndex];
                drawPiece(resultCanvas, sourceBitmap, piece, identity);
            } else {
                // Scales the screen size so its shorter side reaches the maximum dimension,
                // reduced for tall ratios by dividing by ratioH, and never below 1. Example:
                // 1080x1920 with a maximum of 2160 at 1:1 gives factor 2 and a layout size of
                // 2160x3840. At 9:16 the factor becomes 2/16, which is raised to 1.
                float smallerSide = Math.min(w, h);
                float scaleFactor = ImageMath.getMaxDimension() / smallerSide;
                if (ratioH > ratioW) scaleFactor /= ratioH;
                if (scaleFactor <= 1.0f) scaleFactor = 1.0f;
                int scaledW = Math.round(w * scaleFactor);
                int scaledH = Math.round(h * scaleFactor);
                // The crop is read before resize replaces the pieces and handed to the rebuilt
                // piece below, so the saved image shows what the user dragged into view.
                RectF savedBounds = pieces[selectedIndex].getSourceRectF();
                resize(scaledW, scaledH, false);
                int outW = Math.round(mirrorView.getSelectedPiece().bounds.width());
                int outH = Math.round(mirrorView.getSelectedPiece().bounds.height());
                // Odd sizes are rounded down to even.
                if (outW % 2 == 1) outW -= 1;
                if (outH % 2 == 1) outH -= 1;
                resultBitmap = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
                resultCanvas = new Canvas(resultBitmap);
                identity.reset();
                // Every layout centres its bounds, so shifting by half the spare width and height
                // moves the bounds' corner to the bitmap origin, and the bitmap holds just the
                // composition.
                identity.postTranslate(-(scaledW - outW) / 2.0f, -(scaledH - outH) / 2.0f);
                MirrorMode piece = pieces[selectedIndex];
                piece.setSourceRectF(savedBounds);
                drawPiece(resultCanvas, sourceBitmap, piece, identity);
                // The overlay is stretched over the same bounds as on screen, under the same
                // shift.
                if (showOverlay && overlayBitmap != null && !overlayBitmap.isRecycled()) {
                    resultCanvas.setMatrix(identity);
                    resultCanvas.drawBitmap(overlayBitmap, null, pieces[selectedIndex].bounds, paint);
                }
            }
            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                if (selectedIndex == 0) {
                    RectF destRect = new RectF();
                    destRect.set(0, 0, sourceWidth, sourceHeight);
                    fitMatrix.mapRect(destRect);
                    resultCanvas.setMatrix(identity);
                    resultCanvas.drawBitmap(frameBitmap, null, destRect, paint);
                } else {
                    RectF destRect = new RectF();
                    destRect.set(pieces[selectedIndex].bounds);
                    resultCanvas.setMatrix(identity);
                    resultCanvas.drawBitmap(frameBitmap, null, destRect, paint);
                }
            }
            // PNG is lossless, so the quality argument has no effect; the same file is overwritten
            // on each save.
            if (toFile) {
                File outDir = getContext().getCacheDir();
                File outFile = new File(outDir, "img_mirror");
                try {
                    FileOutputStream fos = new FileOutputStream(outFile);
                    resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The bitmap is only needed for the file, so its memory is freed right away.
            if (resultBitmap != null && !resultBitmap.isRecycled()) resultBitmap.recycle();
            // Restores the on-screen size, which rebuilds the pieces at view size.
            resize(w, h, false);
            RectF savedBounds = pieces[selectedIndex].getSourceRectF();
            pieces[selectedIndex].setSourceRectF(savedBounds);
        }

        /**
         * Copies the drawing cache before disabling it, because disabling discards the cache.
         */
        public Bitmap getBitmap() {
            setDrawingCacheEnabled(true);
            buildDrawingCache();
            Bitmap bitmap = Bitmap.createBitmap(getDrawingCache());
            setDrawingCacheEnabled(false);
            return bitmap;
        }

        // Shifts the source rect along the piece's drag axis, clamped to the photo
        void moveRect(RectF r, float dx, float dy) {
            // Any per-event jump over 100 px on either axis is dropped without moving anything.
            if (dx > 100.0f || dy > 100.0f || dx < -100.0f || dy < -100.0f)
                return;
            float sign = 1.0f;
            // Modes 1, 4 and 6 slide horizontally, and 0, 3 and 5 vertically. Modes 4 and 3 negate
            // the delta, and invertX/invertY negate it again except for modes 6 and 5.
            if (pieces[selectedIndex].touchMode == 1 || pieces[selectedIndex].touchMode == 4 || pieces[selectedIndex].touchMode == 6) {
                if (pieces[selectedIndex].touchMode == 4) sign = -1.0f;
                dx *= sign;
                if (invertX && pieces[selectedIndex].touchMode != 6) dx *= -1.0f;
                // Clamps the move so the rect stays inside the photo: with left 30 and dx -50, dx
                // becomes -30 and left ends at 0.
                if (r.left + dx < 0.0f) {
                    dx = -r.left;
                }
                if (r.right + dx >= sourceWidth) {
                    dx = sourceWidth - r.right;
                }
                r.left += dx;
                r.right += dx;
                return;
            } else if (pieces[selectedIndex].touchMode == 0 || pieces[selectedIndex].touchMode == 3 || pieces[selectedIndex].touchMode == 5) {
                if (pieces[selectedIndex].touchMode == 3) sign = -1.0f;
                dy *= sign;
                if (invertY && pieces[selectedIndex].touchMode != 5) dy *= -1.0f;
                if (r.top + dy < 0.0f) {
                    dy = -r.top;
                }
                if (r.bottom + dy >= sourceHeight) {
                    dy = sourceHeight - r.bottom;
                }
                r.top += dy;
                r.bottom += dy;
            }
        }

        /**
         * Draws the piece, then the 3D overlay over the piece's bounds, then a frame if one is
         * set, all under drawMatrix.
         */
        @Override
        public void onDraw(Canvas canvas) {
            drawPiece(canvas, sourceBitmap, pieces[selectedIndex], drawMatrix);
            if (showOverlay && overlayBitmap != null && !overlayBitmap.isRecycled()) {
                canvas.setMatrix(drawMatrix);
                canvas.drawBitmap(overlayBitmap, null, pieces[selectedIndex].bounds, paint);
            }
            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                if (selectedIndex == 0) {
                    tmpRect.set(0, 0, sourceWidth, sourceHeight);
                    fitMatrix.mapRect(tmpRect);
                    canvas.setMatrix(drawMatrix);
                    canvas.drawBitmap(frameBitmap, null, tmpRect, paint);
                } else {
                    canvas.setMatrix(drawMatrix);
                    canvas.drawBitmap(frameBitmap, null, pieces[selectedIndex].bounds, paint);
                }
            }
            super.onDraw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            // Other actions only trigger a redraw,
            // and returning true keeps the rest of the gesture coming to this view.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Records which half of the screen the press is in; moveRect reverses the drag
                    // on the left or top half.
                    invertX = x < screenWidth / 2;
                    invertY = y < screenHeight / 2;
                    touchX = x;
                    touchY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves the selected piece's crop by the delta since the previous event.
                    // touchX/touchY are reset afterwards, so each delta stays small and relative
                    // to the last event rather than to the press.
                    RectF rect = pieces[selectedIndex].getSourceRectF();
                    float dx = x - touchX;
                    float dy = y - touchY;
                    moveRect(rect, dx, dy);
                    pieces[selectedIndex].updateSourceRect();
                    touchX = x;
                    touchY = y;
                    break;
            }
            postInvalidate();
            return true;
        }

        /**
         * Recycles and drops the frame so onDraw and saveMirror skip it, then redraws.
         */
        public void clearFrame(int opt) {
            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                frameBitmap.recycle();
                frameBitmap = null;
            }
            postInvalidate();
        }

        private void setSelectedIndex(int idx) {
            selectedIndex = idx;
        }

        /**
         * saveMirror reads the rebuilt piece's bounds through this after resize.
         */
        public MirrorMode getSelectedPiece() {
            return pieces[selectedIndex];
        }
    }

}
