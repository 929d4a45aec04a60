/*
 * Runs the square photo editor. After layout it sizes a square canvas that fits between the top
 * bar, the bottom menu and an optional ad. It decodes the chosen picture off the main thread, then
 * adds a SquareCanvasView that draws a background (a fill or texture, a blurred copy, or a blurred
 * copy with nested tiles), then the movable photo and a frame. Bottom menus are fragments on the
 * back stack, and their callbacks, implemented here, change shared fields and the canvas. Paired
 * current and saved values let a dismissed menu fall back to the last confirmed state. Stickers
 * and text live in a collage view and are merged in only when saving, and callbacks that touch
 * squareView expect LoadImageTask to have finished.
 */
package dallavan.com.photoblender.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import dallavan.com.lib_filter.filter.FilterFragment;
import dallavan.com.lib_gallery.GalleryActivity;
import dallavan.com.lib_gallery.model.PhotoModel;
import dallavan.com.lib_scrapbook.util.ScaledBitmapLoader;
import dallavan.com.photoblender.activity.SaveActivity;
import dallavan.com.photoblender.adapter.square.BackgroundAdapter;
import dallavan.com.photoblender.adapter.square.BorderAdapter;
import dallavan.com.photoblender.adapter.square.FrameAdapter;
import dallavan.com.photoblender.adapter.square.PopularBorderAdapter;
import dallavan.com.photoblender.adapter.sticker.StickerAdapter;
import dallavan.com.photoblender.adapter.sticker.StickerOperationAdapter;
import dallavan.com.photoblender.adapter.collage.FontAdapter;
import dallavan.com.photoblender.custom.dialog.ProgressDialogHelper;
import dallavan.com.photoblender.custom.square.SquareBitmapUtils;
import dallavan.com.photoblender.custom.square.SquareBlurHelper;
import dallavan.com.photoblender.custom.square.RotationGestureHelper;
import dallavan.com.photoblender.custom.text.CollageView;
import dallavan.com.photoblender.custom.text.StickerItem;
import dallavan.com.photoblender.custom.text.TextItem;
import dallavan.com.photoblender.custom.text.TextItemView;
import dallavan.com.photoblender.fragment.text.TextMenuFragment;
import dallavan.com.photoblender.fragment.text.TextSizeFragment;
import dallavan.com.photoblender.fragment.text.TextStyleFragment;
import dallavan.com.photoblender.model.BorderFrameItem;
import dallavan.com.photoblender.model.StickerModel;
import dallavan.com.photoblender.model.TextModel;
import dallavan.com.photoblender.utils.ActivityLauncher;
import dallavan.com.photoblender.utils.AnalyticsManager;
import dallavan.com.photoblender.utils.BitmapHelper;
import dallavan.com.photoblender.utils.BitmapLoader;
import dallavan.com.photoblender.utils.DisplayUtils;
import dallavan.com.photoblender.utils.EditorUtils;
import dallavan.com.photoblender.utils.ExitDialog;
import dallavan.com.photoblender.utils.ImageMath;
import dallavan.com.photoblender.utils.IntentKeys;
import dallavan.com.photoblender.utils.PermissionUtils;
import dallavan.com.photoblender.utils.SaveImageTask;
import media.UriHelper;

import com.app.editor.photoeditor.R;
import com.dallavan.core.AdHelper;
import com.dallavan.core.AdManager;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.helper.AppLog;
import blur.BlurProcessor;
import border.BorderFrameRenderer;
import app.ads.ui.NativeAdDialog;
import holder.BitmapHolder;
import app.square.CascadeFragment;
import app.square.PopularFragment;
import app.square.SquareBackgroundFragment;
import app.square.SquareBlurFragment;
import app.square.SquareFrameFragment;
import stickers.StickerRegistry;
import photoeditor.fragment.OpacityFragment;
import photoeditor.fragment.StickerEditFragment;

public class SquareFragment extends BasePermissionFragment implements View.OnClickListener,
        PopularBorderAdapter.OnPopularClickListener, SquareBlurFragment.BlurListener,
        BackgroundAdapter.OnBackgroundSelectedListener, FrameAdapter.OnFrameSelectedListener,
        PopularFragment.PopularListener, CascadeFragment.CascadeListener,
        SquareBackgroundFragment.BackgroundListener, SquareFrameFragment.FrameListener,
        FilterFragment.FilterListener, FlareFragment.FlareResultListener,
        StickerOperationAdapter.OnStickerOperationListener, TextItem.TextItemListener,
        StickerAdapter.OnStickerClickListener, OpacityFragment.Callback,
        FontAdapter.FontListener, TextStyleFragment.TextStyleListener,
        BorderAdapter.BorderListener, SaveImageTask.SaveResultListener,
        StickerFragment.StickerDoneListener, CropBackgroundFragment.OnCropResultListener,
        OverlayEditFragment.OnBitmapReadyListener, TextStickerInputFragment.TextInputListener,
        TextSizeFragment.TextSizeListener, StickerEditFragment.Callback,
        TextMenuFragment.TextMenuListener {

    /**
     * Action codes read by SquareCanvasView.applyTransform. FILL scales the photo to cover the
     * square, ROTATE_LEFT turns it by -90 about its centre, and the two FLIP codes mirror it about
     * that centre. In that method the literal 0 refits the photo inside the square and the literal
     * 2 turns it by +90.
     */
    public static final int TRANSFORM_FLIP_VERTICAL = 5;
    public static final int TRANSFORM_FILL = 1;
    public static final int TRANSFORM_ACTION_COUNT = 6;
    public static final int TRANSFORM_ROTATE_LEFT = 3;
    public static final int TRANSFORM_FLIP_HORIZONTAL = 4;
    /**
     * Blur radius used whenever the background falls back to the plain blurred look. It is also
     * the starting value of both blurLevel and blurLevelSaved.
     */
    public static int DEFAULT_BLUR_LEVEL = 15;
    private RelativeLayout contentLayout;
    private Uri savedUri;
    /**
     * Request code passed to requestPermission when picking a background photo needs read access.
     */
    private final int REQUEST_PERMISSION = 101;
    /**
     * Created by each LoadImageTask, shown in its onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog loadingDialog;
    /**
     * Height left for the canvas after subtracting the bars and the ad slot; set in
     * computeCanvasSize.
     */
    private int canvasHeight;
    private int screenWidth;
    private FrameLayout canvasContainer;
    private DisplayMetrics displayMetrics;
    /**
     * Source of the background layer. It starts as the decoded photo and is later replaced by a
     * gallery pick, a cropped picture or an asset background. setBlurBackground reads it each time
     * the background is rebuilt.
     */
    private Bitmap sourceBitmap;
    /**
     * Photo bitmap drawn under the transform. Each effect call in SquareCanvasView replaces it
     * with a derived bitmap, so it holds the latest applied effects.
     */
    private Bitmap displayBitmap;
    /**
     * blurBitmap and pickedBitmap are the working pair for updateBlurBitmap. pickedBitmap also
     * holds the last gallery pick from onActivityResult, and is null when that load failed.
     */
    private Bitmap blurBitmap;
    private Bitmap pickedBitmap;
    private ScaleGestureDetector scaleDetector;
    /**
     * Last result of createShadowBitmap; applyBorder swaps it in as displayBitmap.
     */
    private Bitmap shadowBitmap;
    private SquareCanvasView squareView;
    /**
     * File path taken from the PhotoModel argument. When it is null, LoadImageTask decodes nothing
     * and the screen closes with an error toast.
     */
    private String imagePath;
    /**
     * Frame drawn over the photo with the photo's transform; null means no frame.
     */
    private Bitmap borderBitmap;
    private RelativeLayout topBarLayout;
    private CollageView collageView;
    private ImageView originalImageView;
    private TextView originalLabel;
    /**
     * Unmodified base for the photo. Every effect rebuild restarts displayBitmap from it, so
     * toggling an effect never applies it on top of an earlier copy of itself.
     */
    private Bitmap originalBitmap;
    /**
     * True while the photo covers the square (TRANSFORM_FILL) instead of fitting inside it; the
     * original button flips it.
     */
    private boolean isOriginalMode = false;
    /**
     * Each of these three flags is true while its effect is not applied. False means the shadow
     * border (top), the nested frame mask (middle) or the edge fade (bottom) is in force, and it
     * must be redone whenever displayBitmap is rebuilt from originalBitmap.
     */
    private boolean isTopEffectOn = true;
    private boolean isMiddleEffectOn = true;
    private boolean isBottomEffectOn = true;
    /**
     * onDraw draws borderBitmap only while this is true; renderResult does not check it.
     */
    private boolean isBorderShown = false;
    /**
     * While this is true the canvas swallows touches. onTouchEvent sets it when a sticker, opacity
     * or text menu is in the bottom bar and clears it when the bar is empty. The close paths of
     * those menus clear it as well.
     */
    private boolean isMenuLocked = false;
    /**
     * Scratch lists that layoutTexts rebuilds on every export. They hold the bitmaps of the
     * collage items and their matrices scaled to export size.
     */
    private final ArrayList<TextModel> textLayers = new ArrayList<>();
    private final ArrayList<StickerModel> stickerLayers = new ArrayList<>();
    /**
     * borderIndex, blurLevel and cascadeCount change while a menu previews. Their Saved twins hold
     * the last confirmed value, and are copied back when the menu is dismissed without confirming.
     */
    private int borderIndex = 0;
    private int borderIndexSaved = 0;
    private int blurLevel = DEFAULT_BLUR_LEVEL;
    private int blurLevelSaved = DEFAULT_BLUR_LEVEL;
    private int cascadeCount = 3;
    private int cascadeCountSaved = 3;
    /**
     * Set when the cascade menu is confirmed and cleared when an asset background is chosen.
     * restoreCascadeMenu shows tiles only while it is true.
     */
    private boolean hasCascade = false;
    /**
     * Position of the chosen background, passed to the background menu. It is -1 until one is
     * picked and 0 after a cropped photo is used.
     */
    private int backgroundIndex = -1;
    /**
     * pendingSave and isResumed defer the SaveActivity launch. A save that finishes while the
     * fragment is stopped is remembered and delivered in onStart.
     */
    private boolean pendingSave = false;
    private boolean isResumed = true;
    /**
     * Request codes for the two gallery launches: one picks a crop source for
     * CropBackgroundFragment, the other picks a photo for the blurred background.
     */
    private final int requestCropPhoto = 1879;
    private final int requestBlurPhoto = 1878;
    /**
     * List handed to GalleryActivity. The first call of openGallery fills it with one null
     * placeholder per requested photo.
     */
    private final ArrayList<PhotoModel> photoModelList = new ArrayList<>();

    /**
     * The sticker's alpha is kept in EditorUtils.lastOpacity.
     */
    private void addSticker(String path) {
        // The sticker belongs to the collage view, not the canvas. Registering this fragment as
        // its listener routes its touch, selection and delete events to the callbacks below.
        StickerItem sticker = new StickerItem(collageView);
        sticker.setListener(this);
        sticker.setBitmap(BitmapHelper.decodeAsset(getResources(), path));
        collageView.addItem(sticker);
        EditorUtils.lastOpacity = sticker.getAlpha();
        collageView.invalidate();
    }

    /**
     * Drops the preview: the live level returns to the confirmed one and the background is rebuilt
     * untiled with a previous radius of 0. showTopBar then pops the blur menu.
     */
    private void restoreBlurMenu() {
        int value = blurLevel = blurLevelSaved;
        squareView.setBlurBackground(0, false, value);
        showTopBar();
    }

    /**
     * The frame item is looked up by position in the menu that is still on top, so this must run
     * before showTopBar pops that menu.
     */
    private void restoreBorderMenu() {
        borderIndex = borderIndexSaved;
        isBorderShown = true;
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
        if (fragment instanceof SquareFrameFragment) {
            applyBorderFrame(((SquareFrameFragment) fragment).getItem(borderIndex));
        }
        showTopBar();
    }

    /**
     * A saved level of 0 shows the source as a plain texture instead of a blurred background.
     * Tiles are shown only after the cascade menu was confirmed (hasCascade), with one more tile
     * than cascadeCount.
     */
    private void restoreCascadeMenu() {
        // The blur helper receives the view's current blurRadius as its previous radius.
        int value = blurLevel = blurLevelSaved;
        cascadeCount = cascadeCountSaved;
        if (value == 0) {
            this.squareView.setTextureBitmap(0, sourceBitmap);
        } else {
                        squareView.setBlurBackground(squareView.blurRadius, true, blurLevel);
        }
        if (hasCascade) {
            this.squareView.tileCount = cascadeCount + 1;
        } else {
            this.squareView.tileCount = 0;
        }
        showTopBar();
    }

    /**
     * Every menu exit ends here. It pops the top back-stack entry, normally the menu being closed,
     * and slides the top bar back in.
     */
    private void showTopBar() {
        requireActivity().getSupportFragmentManager().popBackStack();
        topBarLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_up));
        topBarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * An unreadable asset yields null, which fitBitmapToCanvas passes back as null. The stream is
     * closed by try-with-resources in both cases.
     */
    private Bitmap loadAssetBitmap(String path) {
        AssetManager assets = requireContext().getAssets();
        Bitmap decoded;
        try (InputStream stream = assets.open(path)) {
            decoded = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
            decoded = null;
        }
        return fitBitmapToCanvas(decoded);
    }

    /**
     * The metrics filled here bound the decode size in LoadImageTask, so this must run before
     * bindViews schedules that task.
     */
    private void readArguments() {
        if (getArguments() != null) {
            displayMetrics = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            imagePath = ((PhotoModel) getArguments().getParcelable(IntentKeys.squarePicImage)).filePath;
        }
    }

    /**
     * Scales the bitmap to fit inside the canvas view, keeping its aspect ratio by matching the
     * side that overshoots more. A 2000x1000 bitmap on a 1080 square gives width ratio 1.85
     * against height ratio 0.93, so the result is 1080x540. squareView must already be laid out
     * with a nonzero size.
     */
    private Bitmap fitBitmapToCanvas(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if ((float) bitmap.getWidth() / squareView.getWidth() > (float) bitmap.getHeight() / squareView.getHeight()) {
            return Bitmap.createScaledBitmap(bitmap, squareView.getWidth(), bitmap.getHeight() * squareView.getWidth() / bitmap.getWidth(), false);
        }
        int height = squareView.getHeight();
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * squareView.getHeight() / bitmap.getHeight(), height, false);
    }

    /**
     * Rebuilds displayBitmap from originalBitmap and reapplies the effects in force in the order
     * border, frame mask, edge fade. Each call replaces displayBitmap, so each step works on the
     * output of the previous one.
     */
    private void applyCurrentEffects() {
        displayBitmap = originalBitmap;
        if (!isTopEffectOn) {
            squareView.applyBorder(15, false);
        }
        if (!isMiddleEffectOn) {
            squareView.applyFrameMask(displayBitmap, false);
        }
        if (!isBottomEffectOn) {
            squareView.applyEdgeFade(200, false);
        }
    }

    /**
     * The ad slot is shown only when native ads are already loaded. computeCanvasSize makes the
     * same check to decide whether to subtract its height.
     */
    private void setupAdView(View view) {
        if (!AdManager.getInstance().getNativeAds().isEmpty()) {
            NativeAdView adView = view.findViewById(R.id.add_view);
            view.findViewById(R.id.add_view).setVisibility(View.VISIBLE);
            AdHelper.showNativeAd(getContext(), adView, false);
        } else {
            view.findViewById(R.id.add_view).setVisibility(View.GONE);
        }
    }

    /**
     * Wires every toolbar button to onClick, which dispatches on the view id.
     */
    private void bindViews(View view) {
        originalImageView = view.findViewById(R.id.img_square_original);
        originalLabel = view.findViewById(R.id.tv_square);
        topBarLayout = view.findViewById(R.id.square_topbar);
        collageView = view.findViewById(R.id.collageview_square);
        view.findViewById(R.id.btn_square_original).setOnClickListener(this);
        view.findViewById(R.id.btn_square_popular).setOnClickListener(this);
        view.findViewById(R.id.btn_square_blur).setOnClickListener(this);
        view.findViewById(R.id.btn_square_bg).setOnClickListener(this);
        view.findViewById(R.id.btn_square_cascade).setOnClickListener(this);
        view.findViewById(R.id.btn_square_frame).setOnClickListener(this);
        view.findViewById(R.id.btn_square_tools).setOnClickListener(this);
        view.findViewById(R.id.btn_square_sticker).setOnClickListener(this);
        view.findViewById(R.id.btn_square_text).setOnClickListener(this);
        view.findViewById(R.id.btn_square_save).setOnClickListener(this);
        view.findViewById(R.id.btn_square_exit).setOnClickListener(this);
        view.findViewById(R.id.btn_square_filter).setOnClickListener(this);
        // Heights are zero until layout, so the canvas size is computed in a post() on the content
        // layout once the sizes are known.
        canvasContainer = view.findViewById(R.id.container_square);
        (contentLayout = view.findViewById(R.id.content_square)).post(() -> computeCanvasSize(view));
    }

    // Ignores clicks that come within 500 ms of the previous one
    private boolean isDoubleClick() {
        // lastClickTime moves only on an accepted click. With an accepted tap at 0 ms, a tap at
        // 300 ms is ignored and a tap at 600 ms goes through.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    private long lastClickTime = 0;

    /**
     * The canvas side is the smaller of the free height and the screen width. On a 1080 px wide
     * screen with 1500 px free the canvas is 1080x1080, and with 900 px free it is 900x900. The
     * image task starts only if storage permission is already held.
     */
    private void computeCanvasSize(View view) {
        canvasHeight = contentLayout.getHeight() - topBarLayout.getHeight() - view.findViewById(R.id.menu_bottom).getHeight();
        // When ads are loaded, the ad slot's height is subtracted as well.
        if (!AdManager.getInstance().getNativeAds().isEmpty()) {
            canvasHeight = contentLayout.getHeight() - topBarLayout.getHeight() - view.findViewById(R.id.menu_bottom).getHeight() - view.findViewById(R.id.add_view).getHeight();
        }
        screenWidth = DisplayUtils.getScreenWidthPx(requireActivity());
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) canvasContainer.getLayoutParams();
        int height = canvasHeight;
        int width = screenWidth;
        if (height > width) {
            layoutParams.width = width;
            layoutParams.height = width;
        } else {
            layoutParams.width = height;
            layoutParams.height = height;
        }
        if (PermissionUtils.hasStoragePermissions(requireContext())) {
            new LoadImageTask(getActivity(), layoutParams.width, layoutParams.height).execute(new Void[0]);
        }
    }

    /**
     * The bundle must carry a PhotoModel under IntentKeys.squarePicImage, which readArguments
     * reads for the image path.
     */
    public static SquareFragment newInstance(Bundle bundle) {
        SquareFragment fragment = new SquareFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The index, the count and the request code go to the gallery, and the result returns to
     * onActivityResult under the same request code.
     */
    private void openGallery(int index, int count, int requestCode) {
        Intent intent = new Intent(getContext(), GalleryActivity.class);
        intent.putExtra("EXTRA_CURRENT_INDEX_SELECTED", index);
        intent.putExtra("EXTRA_NUM_OF_PHOTOS", count);
        intent.putExtra("EXTRA_PHOTO_STYPE", 0);
        // Placeholders are added only on the first call, so later calls reuse the list at its
        // first size.
        if (photoModelList.isEmpty()) {
            fillPhotoModelList(count);
        }
        intent.putParcelableArrayListExtra("EXTRA_PHOTO_MODEL_LIST", photoModelList);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the gallery for a background photo when read access is already granted. Otherwise it
     * requests the permission together with a rationale string.
     */
    private void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(requireActivity(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            requestPermission("android.permission.READ_EXTERNAL_STORAGE", getString(R.string.permission_read_storage_rationale), REQUEST_PERMISSION);
        } else {
            openGallery(0, 1, requestBlurPhoto);
        }
    }

    /**
     * The first call uses sourceBitmap; later calls use pickedBitmap when a pick exists, else
     * sourceBitmap. The bitmap is scaled down into a 400x400 bound and then blurred with radius
     * strength*55, so a strength of 0.5 gives 27 after truncation. A strength of 0 keeps the
     * scaled copy unblurred.
     */
    private void updateBlurBitmap(float strength) {
        if (blurBitmap == null) {
            blurBitmap = sourceBitmap;
        } else {
            Bitmap picked = this.pickedBitmap;
            if (picked != null) {
                blurBitmap = picked;
            } else {
                blurBitmap = sourceBitmap;
            }
        }
        Bitmap scaled = blurBitmap = SquareBitmapUtils.scaleDown(blurBitmap, 400, 400);
        if (strength != 0.0f) {
            blurBitmap = BlurProcessor.blur(scaled, (int) (strength * 55.0f), true);
        }
    }

    /**
     * null clears the frame. Otherwise the frame is rendered against the current displayBitmap, so
     * it follows the photo's present size and effects.
     */
    private void applyBorderFrame(BorderFrameItem item) {
        if (item == null) {
            borderBitmap = null;
        } else {
            borderBitmap = BorderFrameRenderer.render(requireContext(), displayBitmap, item, true);
        }
        squareView.postInvalidate();
    }

    /**
     * Index 0 fills the background white and index 1 resets it to the default untiled blur.
     * Indexes 2, 3 and 4 toggle the border, frame mask and edge fade with the same steps as
     * toggleTopEffect, toggleMiddleEffect and toggleBottomEffect. Any other index does nothing.
     */
    private void applyEffectToggle(int index) {
        if (index != 0) {
            if (index != 1) {
                if (index != 2) {
                    if (index != 3) {
                        if (index == 4) {
                            // Applying the fade: the photo is rebuilt from originalBitmap, the
                            // mask and border are redone if in force, and the fade is applied
                            // last.
                            if (isBottomEffectOn) {
                                Bitmap bitmap = displayBitmap = originalBitmap;
                                if (!isMiddleEffectOn) {
                                    this.squareView.applyFrameMask(bitmap, false);
                                }
                                if (!isTopEffectOn) {
                                    this.squareView.applyBorder(15, false);
                                }
                                this.squareView.applyEdgeFade(200, false);
                                isBottomEffectOn = false;
                            } else {
                                // Removing the fade: applyEdgeFade with reset restores
                                // originalBitmap, then the mask and border still in force are
                                // redone.
                                displayBitmap = originalBitmap;
                                this.squareView.applyEdgeFade(200, true);
                                if (!isMiddleEffectOn) {
                                    this.squareView.applyFrameMask(displayBitmap, false);
                                }
                                if (!isTopEffectOn) {
                                    this.squareView.applyBorder(15, false);
                                }
                                isBottomEffectOn = true;
                            }
                        }
                    } else if (isMiddleEffectOn) {
                        // Applying the frame mask: the photo is reset, the border and fade are
                        // redone if in force, and the result is masked.
                        displayBitmap = originalBitmap;
                        if (!isTopEffectOn) {
                            this.squareView.applyBorder(15, false);
                        }
                        if (!isBottomEffectOn) {
                            this.squareView.applyEdgeFade(200, false);
                        }
                        this.squareView.applyFrameMask(displayBitmap, false);
                        isMiddleEffectOn = false;
                    } else {
                        // Removing the frame mask: the reset restores originalBitmap, then the
                        // remaining border and fade are redone.
                        Bitmap bitmap = displayBitmap = originalBitmap;
                        this.squareView.applyFrameMask(bitmap, true);
                        if (!isTopEffectOn) {
                            this.squareView.applyBorder(15, false);
                        }
                        if (!isBottomEffectOn) {
                            this.squareView.applyEdgeFade(200, false);
                        }
                        isMiddleEffectOn = true;
                    }
                } else if (isTopEffectOn) {
                    // Applying the border with a shadow radius of 15, after which the mask and
                    // fade are redone if in force.
                    displayBitmap = originalBitmap;
                    this.squareView.applyBorder(15, false);
                    if (!isMiddleEffectOn) {
                        this.squareView.applyFrameMask(displayBitmap, false);
                    }
                    if (!isBottomEffectOn) {
                        this.squareView.applyEdgeFade(200, false);
                    }
                    isTopEffectOn = false;
                } else {
                    // Removing the border: applyBorder(0, true) restores originalBitmap before the
                    // other effects are redone.
                    this.squareView.applyBorder(0, true);
                    if (!isMiddleEffectOn) {
                        Bitmap bitmap = displayBitmap = originalBitmap;
                        this.squareView.applyFrameMask(bitmap, false);
                    }
                    if (!isBottomEffectOn) {
                        this.squareView.applyEdgeFade(200, false);
                    }
                    isTopEffectOn = true;
                }
            } else {
                // Returns the background to the untiled blur at the default level.
                this.squareView.setBlurBackground(0, false, DEFAULT_BLUR_LEVEL);
            }
        } else {
                        // White solid fill. Colour mode draws texturePaint over the content
                        // square, and setting a fill colour drops any texture shader.
                        squareView.renderMode = SquareCanvasView.RENDER_COLOR;
            squareView.setBackgroundFillColor(Color.WHITE);
            this.squareView.invalidate();
        }
    }

    /**
     * Flips the border effect. Applying it rebuilds the photo from originalBitmap, adds the shadow
     * border, then redoes the mask and fade if they are in force. Removing it resets to
     * originalBitmap and redoes the others.
     */
    private void toggleTopEffect() {
        if (isTopEffectOn) {
            displayBitmap = originalBitmap;
            squareView.applyBorder(15, false);
            if (!isMiddleEffectOn) {
                squareView.applyFrameMask(displayBitmap, false);
            }
            if (!isBottomEffectOn) {
                squareView.applyEdgeFade(200, false);
            }
            isTopEffectOn = false;
        } else {
            squareView.applyBorder(0, true);
            if (!isMiddleEffectOn) {
                Bitmap bitmap = displayBitmap = originalBitmap;
                squareView.applyFrameMask(bitmap, false);
            }
            if (!isBottomEffectOn) {
                squareView.applyEdgeFade(200, false);
            }
            isTopEffectOn = true;
        }
    }

    /**
     * Flips the frame mask. Both directions restart from originalBitmap and redo the border and
     * fade in force; only the applying direction masks the result.
     */
    private void toggleMiddleEffect() {
        if (isMiddleEffectOn) {
            displayBitmap = originalBitmap;
            if (!isTopEffectOn) {
                squareView.applyBorder(15, false);
            }
            if (!isBottomEffectOn) {
                squareView.applyEdgeFade(200, false);
            }
            squareView.applyFrameMask(displayBitmap, false);
            isMiddleEffectOn = false;
        } else {
            Bitmap bitmap = displayBitmap = originalBitmap;
            squareView.applyFrameMask(bitmap, true);
            if (!isTopEffectOn) {
                squareView.applyBorder(15, false);
            }
            if (!isBottomEffectOn) {
                squareView.applyEdgeFade(200, false);
            }
            isMiddleEffectOn = true;
        }
    }

    /**
     * Flips the edge fade. Both directions restart from originalBitmap and redo the mask and
     * border in force; only the applying direction fades the result, and it does so last.
     */
    private void toggleBottomEffect() {
        if (isBottomEffectOn) {
            Bitmap bitmap = displayBitmap = originalBitmap;
            if (!isMiddleEffectOn) {
                squareView.applyFrameMask(bitmap, false);
            }
            if (!isTopEffectOn) {
                squareView.applyBorder(15, false);
            }
            squareView.applyEdgeFade(200, false);
            isBottomEffectOn = false;
        } else {
            displayBitmap = originalBitmap;
            squareView.applyEdgeFade(200, true);
            if (!isMiddleEffectOn) {
                squareView.applyFrameMask(displayBitmap, false);
            }
            if (!isTopEffectOn) {
                squareView.applyBorder(15, false);
            }
            isBottomEffectOn = true;
        }
    }

    /**
     * Set by onItemTouched and read by onItemSelected to decide whether a touched item gets a
     * fresh menu.
     */
    private boolean isTextMode = false;

    /**
     * With expand false, a new white text item is added and the text menu opens sized from it.
     * With expand true, only the text of the selected item is replaced, and only if that item is
     * text. isTextMode is cleared on both paths.
     */
    private void showTextEditor(String text, boolean expand) {
        isTextMode = false;
        if (!expand) {
            TextItemView textItem = new TextItemView(collageView);
            textItem.setText(text);
            textItem.setListener(this);
            textItem.setColor(requireActivity().getResources().getColor(R.color.white));
            collageView.addItem(textItem);
            collageView.deselectAll();
            collageView.invalidate();
            collageView.refresh();
            // Passing the collage view id and this fragment for every listener sends the text
            // menu's font, colour, size and style changes back here.
            Fragment fragment = TextMenuFragment.newInstance(R.id.collageview_square, this, this, this, this);
            Bundle bundle = new Bundle();
            // The menu opens expanded and starts from the new item's text size and padding.
            bundle.putBoolean("EXPAND_KEY", true);
            bundle.putFloat("TEXT_SIZE", textItem.getTextSize());
            bundle.putFloat("PADDING_TEXT", textItem.getPadding());
            fragment.setArguments(bundle);
            requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                    .add(R.id.square_bottombar, fragment)
                    .addToBackStack(TextMenuFragment.class.getSimpleName()).commit();
        } else if (collageView.getCurrentItem() instanceof TextItemView) {
            ((TextItemView) collageView.getCurrentItem()).setText(text);
        }
    }

    /**
     * A NullPointerException from deselectAll is logged and ignored.
     */
    private void clearTextSelection() {
        try {
            collageView.deselectAll();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call shrinks the selected sticker to 95 percent; other item types are ignored. The step
     * callbacks below follow the same pattern.
     */
    @Override
    public void zoomOut() {
        if (collageView.getCurrentItem() != null && collageView.getCurrentItem() instanceof StickerItem) {
            ((StickerItem) collageView.getCurrentItem()).scale(0.95f);
            collageView.invalidate();
        }
    }

    /**
     * Confirms the frame so that a later dismissal restores this index.
     */
    @Override
    public void onFrameSaved() {
        borderIndexSaved = borderIndex;
        showTopBar();
    }

    /**
     * Moves the selected sticker up by 5. The first argument to move differs per direction: 1 up,
     * 2 down, 3 left, 4 right.
     */
    @Override
    public void moveUp() {
        if (collageView.getCurrentItem() != null && collageView.getCurrentItem() instanceof StickerItem) {
            ((StickerItem) collageView.getCurrentItem()).move(1, 0.0f, -5.0f);
            collageView.invalidate();
        }
    }

    /**
     * Delivers a save that finished while the fragment was stopped; onImageSaved stored savedUri
     * for this.
     */
    @Override
    public void onStart() {
        super.onStart();
        isResumed = true;
        if (pendingSave) {
            pendingSave = false;
            Intent intent = new Intent(requireContext(), SaveActivity.class);
            intent.putExtra("save_img_file_path", savedUri.toString());
            startActivity(intent);
        }
    }

    /**
     * New base photo. Tracing the calls: applyCurrentEffects redoes the effects in force, then
     * each toggle for an effect in force switches it off. All three flags end true and
     * displayBitmap ends as the new bitmap without effects.
     */
    @Override
    public void onBitmapReady(Bitmap bitmap) {
        originalBitmap = bitmap;
        applyCurrentEffects();
        if (!isTopEffectOn) {
            toggleTopEffect();
        }
        if (!isMiddleEffectOn) {
            toggleMiddleEffect();
        }
        if (!isBottomEffectOn) {
            toggleBottomEffect();
        }
        squareView.invalidate();
    }

    /**
     * Makes onImageSaved defer the SaveActivity launch until onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        isResumed = false;
    }

    /**
     * The menu value is raised by 20 before it becomes the sticker alpha, so 100 gives 120.
     */
    @Override
    public void onAlphaChanged(int alpha) {
        if (collageView.getCurrentItem() != null && collageView.getCurrentItem() instanceof StickerItem) {
            ((StickerItem) collageView.getCurrentItem()).setAlpha(alpha + 20);
            collageView.invalidate();
        }
    }

    /**
     * readArguments must fill imagePath and the metrics before bindViews posts the size
     * computation that starts LoadImageTask.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        readArguments();
        bindViews(view);
        setupAdView(view);
        AnalyticsManager.logSquareScreen();
    }

    /**
     * The flare result arrives through BitmapHolder.sharedBitmap, not through the bundle. It
     * becomes the new base and the effects in force are redone on it.
     */
    @Override
    public void onFlareResult(Bundle bundle) {
        originalBitmap = BitmapHolder.sharedBitmap;
        applyCurrentEffects();
        squareView.postInvalidate();
    }

    /**
     * When a text item loses its selection, the open text menu goes back to its first tab.
     */
    @Override
    public void onItemDeselected(TextItem item) {
        if (item instanceof TextItemView) {
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
            if (fragment instanceof TextMenuFragment) {
                ((TextMenuFragment) fragment).selectTab(0);
            }
        }
    }

    /**
     * Opens the input screen prefilled with the item's text. expand true makes onTextSaved edit
     * that item instead of adding a new one.
     */
    @Override
    public void onTextEditRequested(TextItem item) {
        if (item instanceof TextItemView) {
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_main, TextStickerInputFragment.newInstance(this, ((TextItemView) item).getText(), true))
                    .addToBackStack(TextStickerInputFragment.class.getSimpleName()).commit();
        }
    }


    /**
     * Decodes the chosen file off the main thread. Then, on the main thread, it enlarges the
     * bitmap if needed and creates the canvas view. It writes the outer fields sourceBitmap,
     * originalBitmap and displayBitmap, which later callbacks expect to be set.
     */
    public class LoadImageTask extends AsyncTask<Void, Void, Void> {
        private final Context context;
        private final int targetHeight;
        private final int targetWidth;

        /**
         * width and height are the canvas size from computeCanvasSize. The progress dialog is
         * created here and stored in the outer field.
         */
        public LoadImageTask(Context context, int width, int height) {
            this.context = context;
            targetHeight = height;
            targetWidth = width;
            loadingDialog = ProgressDialogHelper.create(context, context.getString(R.string.Please));
        }

        @Override
        protected Void doInBackground(Void... vs) {
            // The decode is bounded by the screen metrics from readArguments. Without a path,
            // sourceBitmap keeps its previous value.
            if (imagePath != null) {
                sourceBitmap = BitmapLoader.loadBitmap(imagePath, displayMetrics.widthPixels, displayMetrics.heightPixels);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // A failed decode shows an error toast and closes the activity.
            if (sourceBitmap == null) {
                Toast.makeText(context, R.string.imgerror, Toast.LENGTH_SHORT).show();
                getActivity().finish();
                return;
            }
            // Small bitmaps are enlarged, keeping their aspect ratio. One narrower than the canvas
            // is scaled to the canvas width; otherwise one shorter than the canvas is scaled to
            // its height. A 720x960 bitmap on a 1080 canvas becomes 1080x1440.
            int width = sourceBitmap.getWidth();
            int minW = targetWidth;
            if (width < minW) {
                float fw = minW;
                float fh = fw / ((float) sourceBitmap.getWidth() / sourceBitmap.getHeight());
                sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) fw, (int) fh, false);
            } else {
                int height = sourceBitmap.getHeight();
                int minH = targetHeight;
                if (height < minH) {
                    float fh = minH;
                    float fw = (float) sourceBitmap.getWidth() / sourceBitmap.getHeight() * fh;
                    sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) fw, (int) fh, false);
                }
            }
            if (sourceBitmap == null) {
                Toast.makeText(context, R.string.imgerror, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            } else {
                // The same bitmap is cached for the filter screen and becomes both the base and
                // the displayed photo. displayBitmap must be set before the view is built, because
                // the view's constructor reads its size.
                Bitmap bitmap = BitmapHolder.cachedBitmap = sourceBitmap;
                originalBitmap = bitmap;
                displayBitmap = originalBitmap;
                squareView = new SquareCanvasView(getActivity(), targetWidth, targetHeight);
                canvasContainer.addView(squareView);
                // The first background is the source blurred at the default level, untiled.
                squareView.setBlurBackground(0, false, DEFAULT_BLUR_LEVEL);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }
    }

    @Override
    public void onItemClick(String path) {
        addSticker(path);
    }

    /**
     * Marks that the next selection comes from a touch. If the text menu is open, the touch closes
     * it and deselects the item. If a sticker menu is open, it is popped so that onItemSelected
     * can add a fresh one.
     */
    @Override
    public void onItemTouched(TextItem item) {
        isTextMode = true;
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
        if (fragment instanceof TextMenuFragment) {
            getActivity().getSupportFragmentManager().popBackStack();
            collageView.deselectItem();
            return;
        }
        if (fragment instanceof StickerFragment || fragment instanceof StickerEditFragment) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Level 0 is raised to 1 so the confirmed cascade shows a blurred background. Then the tiles
     * are marked as confirmed and the level and count are stored.
     */
    @Override
    public void onCascadeSaved() {
        if (blurLevel == 0) {
            blurLevel = 1;
        }
        hasCascade = true;
        blurLevelSaved = blurLevel;
        cascadeCountSaved = cascadeCount;
        showTopBar();
    }

    /**
     * Closes whatever menu is in the bottom bar. Blur, cascade and frame menus restore their
     * confirmed values, while popular and background menus just close. Sticker and text menus also
     * unlock canvas touches and deselect the collage item. With no bottom menu, an open filter
     * screen is popped.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
        Fragment contentFragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.content_square);
        if (fragment != null) {
            if (fragment instanceof PopularFragment) {
                showTopBar();
            } else if (fragment instanceof SquareBlurFragment) {
                restoreBlurMenu();
            } else if (fragment instanceof SquareBackgroundFragment) {
                showTopBar();
            } else if (fragment instanceof CascadeFragment) {
                restoreCascadeMenu();
            } else if (fragment instanceof SquareFrameFragment) {
                restoreBorderMenu();
            } else if (fragment instanceof StickerFragment) {
                isMenuLocked = false;
                clearTextSelection();
                requireActivity().getSupportFragmentManager().popBackStack();
            } else if (fragment instanceof StickerEditFragment) {
                isMenuLocked = false;
                clearTextSelection();
                requireActivity().getSupportFragmentManager().popBackStack();
            } else if (fragment instanceof TextMenuFragment) {
                isMenuLocked = false;
                clearTextSelection();
                requireActivity().getSupportFragmentManager().popBackStack();
            } else if (fragment instanceof OpacityFragment) {
                requireActivity().getSupportFragmentManager().popBackStack();
            }
        } else if (contentFragment instanceof FilterFragment) {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * A selection first closes any background-type menu, discarding frame and blur previews. A
     * sticker then gets the sticker edit menu and a text item gets the text menu. If that menu is
     * already showing and the selection was not a touch, no second copy is added.
     */
    @Override
    public void onItemSelected(TextItem item, boolean expand) {
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
        if (fragment != null && (fragment instanceof PopularFragment || fragment instanceof SquareBlurFragment || fragment instanceof SquareBackgroundFragment
                || fragment instanceof CascadeFragment || fragment instanceof SquareFrameFragment)) {
            if (fragment instanceof SquareFrameFragment) {
                onFrameClosed();
            } else if (fragment instanceof SquareBlurFragment) {
                onBlurClosed();
            } else {
                showTopBar();
            }
        }
        if (item instanceof StickerItem) {
            // isTextMode is set by onItemTouched and is consumed here. It always ends false.
            if (!isTextMode && fragment instanceof StickerFragment) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
            if (isTextMode) {
                requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter,
                        R.anim.menu_pop_exit).add(R.id.square_bottombar,
                        StickerEditFragment.newInstance(null, this, this, ((StickerItem) item).getAlpha()))
                        .addToBackStack(StickerEditFragment.class.getSimpleName()).commit();
                isTextMode = false;
                return;
            }
            if (!(fragment instanceof StickerEditFragment)) {
                requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter,
                        R.anim.menu_pop_exit).add(R.id.square_bottombar,
                        StickerEditFragment.newInstance(null, this, this, ((StickerItem) item).getAlpha()))
                        .addToBackStack(StickerEditFragment.class.getSimpleName()).commit();
            }
            isTextMode = false;
        } else if (item instanceof TextItemView) {
            if (fragment instanceof StickerFragment) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
            if (isTextMode) {
                TextItemView textItem = (TextItemView) item;
                Fragment textFragment = TextMenuFragment.newInstance(R.id.collageview_square, this, this, this, this);
                Bundle bundle = new Bundle();
                // The menu's expanded flag is the inverse of expand.
                bundle.putBoolean("EXPAND_KEY", !expand);
                bundle.putFloat("TEXT_SIZE", textItem.getTextSize());
                bundle.putFloat("PADDING_TEXT", textItem.getPadding());
                textFragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter,
                        R.anim.menu_pop_exit).add(R.id.square_bottombar, textFragment)
                        .addToBackStack(TextMenuFragment.class.getSimpleName()).commit();
                isTextMode = false;
                return;
            }
            if (!(fragment instanceof TextMenuFragment)) {
                TextItemView textItem = (TextItemView) item;
                Fragment textFragment = TextMenuFragment.newInstance(R.id.collageview_square, this, this, this, this);
                Bundle bundle = new Bundle();
                bundle.putBoolean("EXPAND_KEY", !expand);
                bundle.putFloat("TEXT_SIZE", textItem.getTextSize());
                bundle.putFloat("PADDING_TEXT", textItem.getPadding());
                textFragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter,
                        R.anim.menu_pop_exit).add(R.id.square_bottombar, textFragment)
                        .addToBackStack(TextMenuFragment.class.getSimpleName()).commit();
            }
        }
    }

    /**
     * With no selected item, getType throws a NullPointerException, which is caught and ignored;
     * non-text items are skipped.
     */
    @Override
    public void onSizeChanged(int size) {
        try {
            if (collageView.getCurrentItem().getType() != TextItem.Type.TEXT) {
                return;
            }
            ((TextItemView) collageView.getCurrentItem()).setTextSize(size);
            collageView.invalidate();
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Colour mode draws a solid rectangle over the content square, and the colour replaces any
     * texture shader.
     */
    @Override
    public void onBackgroundColorSelected(int color) {
                squareView.renderMode = SquareCanvasView.RENDER_COLOR;
        squareView.setBackgroundFillColor(color);
        this.squareView.invalidate();
    }

    /**
     * savedUri is stored even when the launch is deferred, because onStart reads it.
     */
    @Override
    public void onImageSaved(Uri uri) {
        savedUri = uri;
        if (isResumed) {
            Intent intent = new Intent(requireContext(), SaveActivity.class);
            intent.putExtra("save_img_file_path", uri.toString());
            startActivity(intent);
        } else {
            pendingSave = true;
        }
    }

    /**
     * Two request codes are handled: a photo for the blurred background and a source picture for
     * the crop screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == requestBlurPhoto) {
            // The media id of the first returned PhotoModel is turned into a content Uri and
            // decoded within the screen size.
            Uri uri = UriHelper.toUri(((PhotoModel) data.getParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS").get(0)).mediaId, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            displayMetrics = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            ScaledBitmapLoader loader = new ScaledBitmapLoader(getActivity());
            Context context = requireContext();
            DisplayMetrics metrics = displayMetrics;
            Bitmap bitmap = loader.loadBitmapFromUri(context, uri, metrics.widthPixels, metrics.heightPixels);
            pickedBitmap = bitmap;
            // A successful pick becomes the background source and is shown blurred at the default
            // level. If the blur menu is open, its preview is refreshed.
            if (bitmap != null) {
                sourceBitmap = bitmap;
                squareView.setBlurBackground(0, false, DEFAULT_BLUR_LEVEL);
                squareView.invalidate();
                Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
                if (fragment instanceof SquareBlurFragment) {
                    ((SquareBlurFragment) fragment).loadPreview(pickedBitmap);
                }
            }
        }
        if (resultCode == Activity.RESULT_OK && requestCode == requestCropPhoto) {
            if (data == null) {
                return;
            }
            // The decoded picture opens in CropBackgroundFragment, whose result arrives in
            // onCropResult.
            Uri uri = UriHelper.toUri(((PhotoModel) data.getParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS").get(0)).mediaId, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            Bitmap bitmap = new ScaledBitmapLoader(getContext()).loadBitmapFromUri(requireContext(), uri, DisplayUtils.getScreenWidthPx(requireContext()), DisplayUtils.getScreenHeightPx(requireContext()));
            if (bitmap == null) {
                return;
            }
            requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                    .add(R.id.content_main, CropBackgroundFragment.newInstance(bitmap, this, false))
                    .addToBackStack(CropBackgroundFragment.class.getSimpleName()).commit();
        }
    }

    /**
     * Thumbnail 200 px wide with proportional height: 1080x1350 gives 200x250 by integer division.
     * The frame menu uses it for its previews.
     */
    public Bitmap scaleTo200(Bitmap bitmap) {
        return Bitmap.createScaledBitmap(bitmap, 200, bitmap.getHeight() * 200 / bitmap.getWidth(), false);
    }

    /**
     * Index 0 is the no-frame entry.
     */
    @Override
    public void onFrameSelected(int index, BorderFrameItem item) {
        borderIndex = index;
        isBorderShown = true;
        if (index == 0) {
            applyBorderFrame(null);
        } else {
            applyBorderFrame(item);
        }
    }

    /**
     * tileCount becomes count + 1 and must not exceed the four tile rects, so count must stay
     * within 0..3. A level of 0 is raised to 1 so that setBlurBackground blurs instead of taking the
     * unblurred branch.
     */
    @Override
    public void onCountChanged(int count) {
        if (blurLevel == 0) {
            blurLevel = 1;
        }
        // Only the live count changes here; cascadeCountSaved is set in onCascadeSaved.
        cascadeCount = count;
                squareView.tileCount = count + 1;
        squareView.setBlurBackground(squareView.blurRadius, true, blurLevel);
        this.squareView.postInvalidate();
    }

    /**
     * Same +20 alpha offset as onAlphaChanged.
     */
    @Override
    public void onOpacityChanged(int opacity) {
        if (collageView.getCurrentItem() != null && collageView.getCurrentItem() instanceof StickerItem) {
            ((StickerItem) collageView.getCurrentItem()).setAlpha(opacity + 20);
            collageView.invalidate();
        }
    }

    @Override
    public void onFontSelected(Typeface typeface) {
        if (collageView.getCurrentItem() != null && collageView.getCurrentItem() instanceof TextItemView) {
            if (collageView.getCurrentItem().getType() != TextItem.Type.TEXT) {
                return;
            }
            ((TextItemView) collageView.getCurrentItem()).setTypeface(typeface);
            collageView.invalidate();
        }
    }

    /**
     * Rotates the selected sticker by a step of 2; rotateLeft uses -2.
     */
    @Override
    public void rotateRight() {
        if (collageView.getCurrentItem() != null && collageView.getCurrentItem() instanceof StickerItem) {
            ((StickerItem) collageView.getCurrentItem()).rotate(2.0f);
            collageView.invalidate();
        }
    }

    /**
     * Moves the selected sticker right by 5.
     */
    @Override
    public void moveRight() {
        if (collageView.getCurrentItem() != null && collageView.getCurrentItem() instanceof StickerItem) {
            ((StickerItem) collageView.getCurrentItem()).move(4, 5.0f, 0.0f);
            collageView.invalidate();
        }
    }

    /**
     * Confirms the blur level so later dismissals restore it.
     */
    @Override
    public void onBlurSaved() {
        blurLevelSaved = blurLevel;
        showTopBar();
    }

    /**
     * Canvas for the square, drawn bottom to top: the background layer, then the photo through
     * transform, which drags, pinches and rotations change, then the frame, an overlay and the
     * snap guides. Last, white bars cover everything outside the content square at (offsetX,
     * offsetY). renderMode picks the background: 0 a solid fill or texture, 1 a blurred bitmap, 2
     * the blurred bitmap plus nested tiles. renderResult redraws the same layers at export size.
     */
    class SquareCanvasView extends View {
        public static final int RENDER_BLUR = 1;
        public static final int RENDER_CASCADE = 2;
        public static final int RENDER_COLOR = 0;
        private static final int INVALID_POINTER = -1;
        public static final int NO_TEXTURE = -1;
        private static final int MAX_OUTPUT_SIZE = 2048;
        public static final int FIT_ORIGINAL = 1;
        public static final int FIT_SQUARE = 0;

        /**
         * Background bitmap, blurred or raw, drawn through bitmapMatrix so that it covers the
         * content square; each tile samples cropRect of it.
         */
        Bitmap squareBitmap;
        SquareBlurHelper blurHelper;
        Bitmap overlayBitmap;
        /**
         * Last position of the tracked pointer, used for drag deltas.
         */
        float lastTouchX;
        float lastTouchY;
        /**
         * Top-left corner of the content square inside the view, chosen to centre it.
         */
        int offsetX;
        int offsetY;
        Bitmap textureBitmap;
        int renderMode;
        Paint guidePaint;
        Path transformedVerticalGuide;
        Path transformedHorizontalGuide;
        boolean showGuides;
        /**
         * A quarter of the content size, recomputed in each onDraw and used as the base tile step.
         */
        float tileWidth;
        float tileHeight;
        /**
         * textureRects and blurRects name the same four-element array, as the constructor shows.
         * Tile rects from onDraw and mask rects from applyFrameMask are therefore written to the
         * same objects.
         */
        RectF[] textureRects;

        RectF[] blurRects;
        /**
         * Number of nested tiles in cascade mode; only four rects exist.
         */
        int tileCount;
        int fitMode;
        /**
         * Region of squareBitmap that every tile samples.
         */
        Rect cropRect;
        /**
         * Radius the blur helper reported after the last blur, or 0 for an unblurred background.
         * It is passed back as the previous radius on the next tiled rebuild.
         */
        private int blurRadius;

        /**
         * Reused buffers: touchPoint and centerPoint back getCenterPoint, so the PointF it returns
         * changes on the next call.
         */
        float[] touchPoint;
        PointF centerPoint;
        private int activePointerId;
        private RectF contentRect;

        private RectF tempRect;
        float[] mapPoint;
        Matrix tempMatrix;
        float[] valuesBuffer;
        /**
         * Pinch factor of the current event, clamped to 0.1..5 in ScaleListener.
         */
        float scaleFactor;
        /**
         * Rotation applied so far in the current gesture; it resets to 0 when a second finger
         * lifts.
         */
        float rotationAngle;
        /**
         * Distance within which snapRotation pulls a rotation onto a right angle.
         */
        float snapThreshold;
        RotationGestureHelper.RotationCallback snapCallback;
        int viewWidth;
        int viewHeight;
        int viewHeightF;
        Paint paint;
        /**
         * Maps photo pixels to view pixels.
         */
        Matrix transform;
        Matrix savedMatrix;
        /**
         * Size of the content square, or of the fitted photo area in FIT_ORIGINAL.
         */
        int contentWidth;
        int contentHeight;
        /**
         * Pixel size of displayBitmap, used to build transform and the guides.
         */
        float imageWidth;
        float imageHeight;
        Path verticalGuide;

        Path horizontalGuide;
        private RotationGestureHelper rotationHelper;
        /**
         * outsidePaint covers the margins around the content. texturePaint holds the fill colour
         * or the tiled texture shader.
         */
        Paint outsidePaint;
        Paint accentPaint;
        Matrix bitmapMatrix;
        Paint texturePaint;

        /**
         * width and height are the canvas size. displayBitmap must already be set, because its
         * size seeds imageWidth and imageHeight.
         */
        public SquareCanvasView(Context context, int width, int height) {
            super(context);
            renderMode = RENDER_COLOR;
            guidePaint = new Paint();
            transformedVerticalGuide = new Path();
            transformedHorizontalGuide = new Path();
            showGuides = false;
            tileWidth = 120.0f;
            tileHeight = 120.0f;
            blurRects = textureRects = new RectF[]{new RectF(), new RectF(), new RectF(), new RectF()};
            tileCount = 4;
            fitMode = FIT_SQUARE;
            cropRect = new Rect();

            blurRadius = 14;
            touchPoint = new float[2];
            centerPoint = new PointF();
            activePointerId = INVALID_POINTER;
            contentRect = new RectF();

            tempRect = new RectF();
            mapPoint = new float[2];
            tempMatrix = new Matrix();
            valuesBuffer = new float[9];
            scaleFactor = 1.0f;
            rotationAngle = 0.0f;
            snapThreshold = 4.0f;
            // Rotation events from RotationGestureHelper go to snapRotation.
            snapCallback = helper -> snapRotation(helper);
            viewWidth = width;
            viewHeight = (int) (float) height;
            viewHeightF = height;
            paint = new Paint();
            transform = new Matrix();
            savedMatrix = new Matrix();
            paint.setColor(Color.WHITE);
            contentHeight = contentWidth = Math.min(width, height);
            new BitmapFactory.Options().inPreferredConfig = Bitmap.Config.ARGB_8888;
            imageWidth = displayBitmap.getWidth();
            float imageH = imageHeight = displayBitmap.getHeight();
            contentRect.set(0.0f, 0.0f, imageWidth, imageH);
            // The stroke is a 120th of the view width, so 1080 px gives 9 px, and a non-positive
            // result falls back to 5. Each dash and gap is as long as the stroke is wide.
            float strokeWidth = this.viewWidth / 120.0f;
            if (strokeWidth <= 0.0f) {
                strokeWidth = 5.0f;
            }
            guidePaint.setStrokeWidth(strokeWidth);
            Paint guide = this.guidePaint;
            float[] dashes = {strokeWidth, strokeWidth};
            guide.setPathEffect(new DashPathEffect(dashes, 0.0f));
            verticalGuide = new Path();
            horizontalGuide = new Path();
            // updateLayout runs before scaleDetector and rotationHelper exist. This works
            // because layout reads neither of them.
            updateLayout();
            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            rotationHelper = new RotationGestureHelper(snapCallback);
            (outsidePaint = new Paint()).setColor(Color.WHITE);
            (accentPaint = new Paint()).setColor(Color.YELLOW);
            accentPaint.setStrokeWidth(20.0f);
            bitmapMatrix = new Matrix();
            (texturePaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setColor(Color.WHITE);
            guidePaint.setColor(Color.WHITE);
            guidePaint.setStyle(Paint.Style.STROKE);
            buildGuideLines();
        }

        /**
         * Reset path for every effect: the photo goes back to originalBitmap and a redraw is
         * queued.
         */
        private void syncDisplayBitmap() {
            SquareFragment outer = SquareFragment.this;
            outer.displayBitmap = outer.originalBitmap;
            postInvalidate();
        }

        /**
         * Builds a bitmap of the given size with a filled rounded rect that carries a shadow, then
         * draws displayBitmap stretched into that rect. The rect is inset by shadowRadius on every
         * side, and again by |dx| and |dy| on both opposite sides. With 1000x800, radius 15 and no
         * offset, it spans 15..985 by 15..785.
         */
        private Bitmap createShadowBitmap(int width, int height, float cornerRadius, float shadowRadius, float dx, float dy, int shadowColor, int fillColor) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            RectF rect = new RectF(shadowRadius, shadowRadius, width - shadowRadius, height - shadowRadius);
            if (dy > 0.0f) {
                rect.top += dy;
                rect.bottom -= dy;
            } else if (dy < 0.0f) {
                rect.top += Math.abs(dy);
                rect.bottom -= Math.abs(dy);
            }
            if (dx > 0.0f) {
                rect.left += dx;
                rect.right -= dx;
            } else if (dx < 0.0f) {
                rect.left += Math.abs(dx);
                rect.right -= Math.abs(dx);
            }
            Paint shadowPaint = new Paint();
            shadowPaint.setAntiAlias(true);
            shadowPaint.setColor(fillColor);
            shadowPaint.setStyle(Paint.Style.FILL);
            // The shadow layer is skipped in the layout editor preview.
            if (!isInEditMode()) {
                shadowPaint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
            }
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, shadowPaint);
            canvas.drawBitmap(displayBitmap, null, rect, shadowPaint);
            return bitmap;
        }

        /**
         * Returns a copy of matrix scaled about the origin. preScale scales the linear part, and
         * the extra translation multiplies the old translation by the same factor. A translation
         * of (100, 50) with scale 2 becomes (200, 100).
         */
        private Matrix scaleMatrix(Matrix matrix, float scale) {
            Matrix scaled = new Matrix(matrix);
            float[] values = new float[9];
            matrix.getValues(values);
            float tx = values[2];
            float ty = values[5];
            scaled.preScale(scale, scale);
            Matrix translation = new Matrix();
            translation.setTranslate(tx * scale - tx, ty * scale - ty);
            scaled.postConcat(translation);
            return scaled;
        }

        /**
         * Fades all four edges over fade pixels. The bitmap is drawn onto white, then each edge
         * strip is drawn with a linear gradient under DST_IN, so the pixels keep only the alpha
         * the gradient gives at that point. Corners get two passes, and a null or recycled input
         * comes back unchanged.
         */
        private Bitmap fadeEdges(int fade, Bitmap bitmap) {
            if (bitmap == null || bitmap.isRecycled()) {
                return bitmap;
            }
            Bitmap faded;
            try {
                // On OutOfMemoryError the target is retried at half size, then at quarter size.
                faded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                try {
                    faded = Bitmap.createBitmap(bitmap.getWidth() / 2, bitmap.getHeight() / 2, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e1) {
                    faded = Bitmap.createBitmap(bitmap.getWidth() / 4, bitmap.getHeight() / 4, Bitmap.Config.ARGB_8888);
                }
            }
            Canvas canvas = new Canvas(faded);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawRect(rect, paint);
            canvas.drawBitmap(bitmap, null, rect, paint);
            Paint fadePaint = new Paint();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float leftEnd;
            fadePaint.setShader(new LinearGradient(0.0f, 0.0f, leftEnd = (float) fade, 0.0f, 16777215, -1, Shader.TileMode.CLAMP));
            fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            float heightF = (float) height;
            canvas.drawRect(0.0f, 0.0f, leftEnd, heightF, fadePaint);
            float rightStart;
            float rightEnd;
            fadePaint.setShader(new LinearGradient(rightStart = (float) (width - fade), 0.0f, rightEnd = (float) width, 0.0f, -1, 16777215, Shader.TileMode.CLAMP));
            canvas.drawRect(rightStart, 0.0f, rightEnd, heightF, fadePaint);
            fadePaint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, leftEnd, 16777215, -1, Shader.TileMode.CLAMP));
            canvas.drawRect(0.0f, 0.0f, rightEnd, leftEnd, fadePaint);
            float bottomStart;
            float bottomEnd;
            fadePaint.setShader(new LinearGradient(0.0f, bottomStart = (float) (height - fade), 0.0f, bottomEnd = heightF, -1, 16777215, Shader.TileMode.CLAMP));
            canvas.drawRect(0.0f, bottomStart, rightEnd, bottomEnd, fadePaint);
            return faded;
        }

        // Snaps the rotation to the nearest multiple of 90 degrees when within the threshold
        private void snapRotation(RotationGestureHelper helper) {
            // target is the helper's angle and current the matrix angle in whole degrees. When
            // current is already a right angle and target stays within snapThreshold of
            // rotationAngle, the guides show and nothing rotates. With current 0, rotationAngle 0
            // and target 3, the method returns at once.
            float target = helper.getAngle();
            float current = getRotationAngle(transform);
            if (current == 0.0f || current == 90.0f || current == 180.0f || current == -180.0f || current == -90.0f) {
                if (Math.abs(rotationAngle - target) < snapThreshold) {
                    showGuides = true;
                    return;
                }
            }
            // Otherwise (current - rotationAngle) + target is compared with 0, 90, 180, -180 and
            // -90. On a hit, target is moved so that this sum equals that angle exactly, and the
            // guides show.
            if (Math.abs((current - rotationAngle) + target) < snapThreshold) {
                target = rotationAngle - current;
                showGuides = true;
            } else if (Math.abs(90.0f - ((current - rotationAngle) + target)) < snapThreshold) {
                target = rotationAngle + 90.0f - current;
                showGuides = true;
            } else if (Math.abs(180.0f - ((current - rotationAngle) + target)) < snapThreshold) {
                target = rotationAngle + 180.0f - current;
                showGuides = true;
            } else if (Math.abs(-180.0f - ((current - rotationAngle) + target)) < snapThreshold) {
                target = rotationAngle - 180.0f - current;
                showGuides = true;
            } else if (Math.abs(-90.0f - ((current - rotationAngle) + target)) < snapThreshold) {
                target = rotationAngle - 90.0f - current;
                showGuides = true;
            } else {
                showGuides = false;
            }
            // The matrix turns by the change from the last applied angle, about the photo's
            // centre, and target becomes the applied angle.
            PointF center = getCenterPoint();
            transform.postRotate(rotationAngle - target, center.x, center.y);
            rotationAngle = target;
            invalidate();
        }

        /**
         * This builds the export bitmap. The canvas is shifted by -offset so the content area
         * starts at the origin, then scaled by getMaxDimension() (2048 at most) / the larger content side. For
         * example, a 1080 px square with a limit of 2048 exports at about 1.896 times, as 2048 x
         * 2048.
         */
        private Bitmap renderResult() {
            paint.setAntiAlias(true);
            float maxDim = Math.max(contentHeight, contentWidth);
            float outScale = ImageMath.getMaxDimension() / maxDim;
            int baseW = contentWidth;
            int outW = (int) (baseW * outScale);
            int baseH = contentHeight;
            int outH = (int) (baseH * outScale);
            // If rounding makes a side 0, the unscaled side is used instead.
            Bitmap result = Bitmap.createBitmap(outW > 0 ? outW : baseW, outH > 0 ? outH : baseH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Matrix matrix = new Matrix();
            matrix.reset();
            // Translate first, then scale, so view coordinates of the content area map onto output
            // pixels.
            matrix.postTranslate(-this.offsetX, -this.offsetY);
            matrix.postScale(outScale, outScale);
            canvas.setMatrix(matrix);
            // The solid fill or texture is drawn only in colour mode, as in onDraw.
            if (renderMode == RENDER_COLOR) {
                int offX = this.offsetX;
                int offY = this.offsetY;
                canvas.drawRect(offX, offY, offX + contentWidth, offY + contentHeight, texturePaint);
            }
            Bitmap sourceBmp = squareBitmap;
            int textIndex = 0;
            if (sourceBmp != null) {
                if (!sourceBmp.isRecycled()) {
                    int mode = renderMode;
                    // The tiles reuse the textureRects from the last onDraw, so the export depends
                    // on the view having drawn in cascade mode.
                    if (mode == RENDER_BLUR || mode == RENDER_CASCADE) {
                        canvas.drawBitmap(squareBitmap, bitmapMatrix, paint);
                        if (renderMode == RENDER_CASCADE) {
                            for (int tileIndex = 0; tileIndex < tileCount; tileIndex++) {
                                canvas.drawBitmap(squareBitmap, cropRect, textureRects[tileIndex], paint);
                            }
                        }
                    }
                }
            }
            canvas.drawBitmap(displayBitmap, transform, paint);
            // The frame is exported whenever it exists, without the isBorderShown check used on
            // screen.
            if (borderBitmap != null && !borderBitmap.isRecycled()) {
                canvas.drawBitmap(borderBitmap, transform, paint);
            }
            AppLog.debug("newBtmWidth " + contentWidth);
            // The collage items are captured with matrices scaled from the collage view width to
            // contentWidth.
            layoutTexts(contentWidth);
            TextPaint textPaint = new TextPaint();
            // Stickers are drawn first and text second, so text ends on top; each sticker keeps
            // its own alpha.
            for (int stickerIndex = 0; stickerIndex < stickerLayers.size(); stickerIndex++) {
                Paint layerPaint = new Paint();
                layerPaint.setAlpha(stickerLayers.get(stickerIndex).getAlpha());
                canvas.drawBitmap(stickerLayers.get(stickerIndex).getBitmap(), stickerLayers.get(stickerIndex).getMatrix(), layerPaint);
            }
            // The text paint copies the item's colour, typeface and shader.
            for (; textIndex < textLayers.size(); textIndex++) {
                textPaint.setColor(textLayers.get(textIndex).getPaint().getColor());
                textPaint.setTypeface(textLayers.get(textIndex).getPaint().getTypeface());
                textPaint.setShader(textLayers.get(textIndex).getPaint().getShader());
                canvas.drawBitmap(textLayers.get(textIndex).getBitmap(), textLayers.get(textIndex).getMatrix(), textPaint);
            }
            return result;
        }

        /**
         * Rebuilds both layer lists from the collage view's items in their order, skipping any
         * other item type. The scale is width over the collage view width, so 1080 over 1080 gives
         * 1.
         */
        private void layoutTexts(int width) {
            ArrayList listItem = collageView.getListItem();
            textLayers.clear();
            stickerLayers.clear();
            for (int index = 0; index < listItem.size(); index++) {
                TextItem item = (TextItem) listItem.get(index);
                if (item instanceof StickerItem) {
                    stickerLayers.add(new StickerModel(item.getBitmap(), scaleMatrix(item.getMatrix(), layoutScale(width)), ((StickerItem) item).getAlpha()));
                } else if (item instanceof TextItemView) {
                    textLayers.add(new TextModel(item.getBitmap(), scaleMatrix(item.getMatrix(), layoutScale(width)), ((TextItemView) item).getPaint()));
                }
            }
        }

        /**
         * The guides are in photo coordinates: a vertical line and a horizontal line through the
         * centre, each extending a fifth of the photo's size past both edges. onDraw maps them
         * through transform.
         */
        private void buildGuideLines() {
            verticalGuide.reset();
            horizontalGuide.reset();
            verticalGuide.moveTo(imageWidth / 2.0f, (-imageHeight) / 5.0f);
            verticalGuide.lineTo(imageWidth / 2.0f, (imageHeight * 6.0f) / 5.0f);
            horizontalGuide.moveTo((-imageWidth) / 5.0f, imageHeight / 2.0f);
            horizontalGuide.lineTo((imageWidth * 6.0f) / 5.0f, imageHeight / 2.0f);
        }

        /**
         * A positive border without reset makes a white-filled shadow copy with radius border and
         * swaps it in. A border of 0, or a reset, restores originalBitmap.
         */
        public void applyBorder(int border, boolean reset) {
            if (border > 0 && !reset) {
                if (displayBitmap != null && !displayBitmap.isRecycled()) {
                    shadowBitmap = createShadowBitmap(displayBitmap.getWidth(), displayBitmap.getHeight(), 0.0f, (float) border, 0.0f, 0.0f, Color.DKGRAY, Color.WHITE);
                }
                // If displayBitmap is null or recycled, shadowBitmap keeps its previous value and
                // that value is swapped in.
                displayBitmap = shadowBitmap;
                postInvalidate();
            } else {
                syncDisplayBitmap();
            }
        }

        /**
         * Recomputes the content area and resets transform so the photo fits inside it, centred.
         * In FIT_SQUARE, a 1080x1080 view with a 1080x1350 photo gives content 1080 and scale
         * min(1, 0.8) = 0.8, so the photo is 864x1080 at (108, 0). The background matrix and crop
         * rect are then redone for the new size.
         */
        public void updateLayout() {
            if (fitMode == FIT_SQUARE) {
                contentHeight = contentWidth = Math.min(viewWidth, viewHeight);
            } else if (fitMode == FIT_ORIGINAL) {
                // FIT_ORIGINAL shrinks the content area to the photo's aspect ratio within the
                // view.
                float min = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
                contentWidth = (int) (imageWidth * min);
                contentHeight = (int) (imageHeight * min);
            }
            offsetX = Math.abs(viewWidth - contentWidth) / 2;
            offsetY = (int) ((float) (Math.abs(viewHeight - contentHeight) / 2));
            float min = Math.min(contentWidth / imageWidth, contentHeight / imageHeight);
            float cx = offsetX + ((contentWidth - (imageWidth * min)) / 2.0f);
            float cy = offsetY + ((contentHeight - (imageHeight * min)) / 2.0f);
            transform.reset();
            transform.postScale(min, min);
            transform.postTranslate(cx, cy);
            buildGuideLines();
            Bitmap bitmap = squareBitmap;
            if (bitmap != null && !bitmap.isRecycled()) {
                setMatrixCenter(bitmapMatrix, (float) squareBitmap.getWidth(), (float) squareBitmap.getHeight());
                setRectForSquare((float) squareBitmap.getWidth(), (float) squareBitmap.getHeight());
            }
            invalidate();
        }

        public void toggleFitMode() {
            fitMode = fitMode == FIT_SQUARE ? FIT_ORIGINAL : FIT_SQUARE;
            updateLayout();
        }

        /**
         * Maps the photo's centre through transform into view coordinates. Pinch, rotation and the
         * flip and rotate actions all pivot on this point.
         */
        PointF getCenterPoint() {
            if (centerPoint == null) {
                centerPoint = new PointF();
            }
            if (touchPoint == null) {
                touchPoint = new float[2];
            }
            float cy = imageHeight / 2.0f;
            float[] points = touchPoint;
            points[0] = imageWidth / 2.0f;
            points[1] = cy;
            transform.mapPoints(points);
            PointF center = centerPoint;
            float[] mapped = touchPoint;
            center.set(mapped[0], mapped[1]);
            return centerPoint;
        }

        /**
         * Takes atan2 of MSKEW_X over MSCALE_X, converts radians to degrees and rounds. For an
         * unmirrored matrix rotated by 30 with postRotate, this gives -30.
         */
        float getRotationAngle(Matrix matrix) {
            matrix.getValues(valuesBuffer);
            float[] values = valuesBuffer;
            return Math.round(Math.atan2(values[1], values[0]) * 57.29577951308232d);
        }

        /**
         * Hit test against the axis-aligned bounds of the transformed photo. For a rotated photo,
         * the corners of that bounding box also count as inside.
         */
        public boolean containsPoint(float x, float y) {
            contentRect.set(0.0f, 0.0f, imageWidth, imageHeight);
            float[] point = mapPoint;
            point[0] = x;
            point[1] = y;
            transform.mapRect(contentRect);
            return contentRect.contains(x, y);
        }

        /**
         * tiled picks mode 2 over plain mode 1. A radius of 0 uses sourceBitmap
         * unblurred and records blurRadius 0. Otherwise prevRadius is passed to the blur helper and
         * blurRadius takes the helper's radius.
         */
        public void setBlurBackground(int prevRadius, boolean tiled, int radius) {
            // The helper is created on first use and reused afterwards.
            if (blurHelper == null) {
                blurHelper = new SquareBlurHelper();
            }
            if (tiled) {
                renderMode = RENDER_CASCADE;
            } else {
                renderMode = RENDER_BLUR;
            }
            if (radius == 0) {
                squareBitmap = sourceBitmap;
                blurRadius = 0;
            } else {
                squareBitmap = blurHelper.blur(sourceBitmap, prevRadius, radius);
                blurRadius = blurHelper.getRadius();
            }
            // When the result is null, for example when there is no source yet, the matrix, the
            // crop rect and the redraw are skipped.
            Bitmap bitmap = squareBitmap;
            if (bitmap != null) {
                // The background covers the content square, and cropRect becomes its centred
                // square for the tiles.
                setMatrixCenter(bitmapMatrix, (float) bitmap.getWidth(), (float) squareBitmap.getHeight());
                setRectForFit((float) squareBitmap.getWidth(), (float) squareBitmap.getHeight());
                postInvalidate();
            }
        }

        /**
         * FIT_SQUARE takes the largest centred square, so 1200x800 gives (200, 0, 1000, 800).
         * Otherwise the crop has the photo's aspect ratio: full height when the photo is narrower
         * than the bitmap, else full width.
         */
        void setRectForSquare(float width, float height) {
            if (fitMode == FIT_SQUARE) {
                float min = Math.min(width, height);

                int left = (int) ((width - min) / 2.0f);
                int top = (int) ((height - min) / 2.0f);
                cropRect.set(left, top, (int) (left + min), (int) (top + min));
                return;
            }

            float ratio = imageWidth / imageHeight;
            int left = 0;
            int top;
            int right;
            int bottom;
            if (ratio < width / height) {
                float w = ratio * height;
                left = (int) ((width - w) / 2.0f);
                right = (int) (left + w);
                bottom = (int) height;
                top = 0;
            } else {
                float h = width / ratio;
                top = (int) ((height - h) / 2.0f);
                right = (int) width;
                bottom = (int) (top + h);
            }
            cropRect.set(left, top, right, bottom);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // The tile steps are a quarter of the content size, truncated by integer division.
            int w = this.contentWidth;
            tileWidth = w / 4;
            int h = this.contentHeight;
            tileHeight = h / 4;

            if (renderMode == RENDER_COLOR) {
                int offX = this.offsetX;
                int offY = this.offsetY;
                canvas.drawRect(offX, offY, offX + w, offY + h, texturePaint);
            }

            // Tile i is inset on each side by (i+1) steps of tileWidth/(tileCount+1). With a 1080
            // square and four tiles, tileWidth is 270 and the step is 54, giving insets of 54,
            // 108, 162 and 216. Larger tiles are drawn first, so smaller ones end on top.
            if (renderMode == RENDER_CASCADE) {
                float tw = tileWidth;
                int count = tileCount;
                float stepX = tw / (count + 1);
                float stepY = tileHeight / (count + 1);
                int next;
                for (int i = 0; i < tileCount; i = next) {
                    next = i + 1;
                    RectF rect = textureRects[i];
                    int offX = this.offsetX;
                    float insetX = next * stepX;
                    int offY = this.offsetY;
                    float insetY = next * stepY;
                    rect.set(offX + insetX, offY + insetY, offX + this.contentWidth - insetX, offY + this.contentHeight - insetY);
                }
            }
            Bitmap bitmap = squareBitmap;
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    int mode = renderMode;
                    if (mode == RENDER_BLUR || mode == RENDER_CASCADE) {
                        canvas.drawBitmap(squareBitmap, bitmapMatrix, paint);
                        if (renderMode == RENDER_CASCADE) {
                            for (int tileIndex = 0; tileIndex < tileCount; tileIndex++) {
                                canvas.drawBitmap(squareBitmap, cropRect, textureRects[tileIndex], paint);
                            }
                        }
                    }
                }
            }
            canvas.drawBitmap(displayBitmap, transform, paint);
            if (isBorderShown && borderBitmap != null) {
                canvas.drawBitmap(borderBitmap, transform, paint);
            }
            Bitmap overlay = overlayBitmap;
            if (overlay != null && !overlay.isRecycled()) {
                canvas.drawBitmap(overlayBitmap, transform, paint);
            }
            // The guides are transformed with the photo on every frame; snapRotation turns them
            // on.
            if (showGuides) {
                verticalGuide.transform(transform, transformedVerticalGuide);
                horizontalGuide.transform(transform, transformedHorizontalGuide);
                canvas.drawPath(transformedVerticalGuide, guidePaint);
                canvas.drawPath(transformedHorizontalGuide, guidePaint);
            }
            // Four white bars (top at full width, then bottom, left and right) hide whatever
            // spills outside the content square. renderResult needs none, because its bitmap
            // covers only the content area.
            canvas.drawRect(0.0f, 0.0f, (float) viewWidth, (float) offsetY, outsidePaint);
            canvas.drawRect(offsetX, offsetY + contentHeight, viewWidth, viewHeightF, outsidePaint);
            canvas.drawRect(0.0f, 0.0f, (float) offsetX, viewHeightF, outsidePaint);
            canvas.drawRect(offsetX + contentWidth, offsetY, viewWidth, viewHeightF, outsidePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touches are locked while a sticker, opacity or text menu owns the bottom bar. An
            // empty bar unlocks them, and any other menu leaves the lock as it was.
            Fragment fragment = SquareFragment.this.getActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
            if (fragment == null) {
                isMenuLocked = false;
            } else if (fragment instanceof StickerFragment || fragment instanceof StickerEditFragment || fragment instanceof OpacityFragment || fragment instanceof TextMenuFragment) {
                AppLog.debug("onTouchEvent " + fragment + "__" + isMenuLocked);
                isMenuLocked = true;
            }
            if (isMenuLocked) {
                return true;
            }
            AppLog.debug("onTouchEvent ");
            // Both gesture detectors see every event before the single-finger drag logic runs.
            scaleDetector.onTouchEvent(event);
            rotationHelper.onTouchEvent(event);
            int action = event.getAction();
            int maskedAction = action & MotionEvent.ACTION_MASK;
            if (maskedAction != MotionEvent.ACTION_DOWN) {
                if (maskedAction != MotionEvent.ACTION_UP) {
                    if (maskedAction != MotionEvent.ACTION_MOVE) {
                        if (maskedAction != MotionEvent.ACTION_CANCEL) {
                            // A second finger lifting ends the rotation: the guides hide and the
                            // applied angle resets.
                            if (maskedAction == MotionEvent.ACTION_POINTER_UP) {
                                showGuides = false;
                                rotationAngle = 0.0f;
                                // When the tracked finger lifts, tracking moves to the other finger
                                // and its position becomes the new origin, so the drag continues
                                // without a jump.
                                int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                                if (event.getPointerId(pointerIndex) == activePointerId) {
                                    int newIndex = pointerIndex == 0 ? 1 : 0;
                                    lastTouchX = event.getX(newIndex);
                                    lastTouchY = event.getY(newIndex);
                                    activePointerId = event.getPointerId(newIndex);
                                }
                            }
                        } else {
                            showGuides = false;
                            activePointerId = INVALID_POINTER;
                        }
                    } else {
                        try {
                            // A missing pointer id makes findPointerIndex return -1, and then getX
                            // throws. The exception is caught and that move is dropped.
                            int index = event.findPointerIndex(activePointerId);
                            float x = event.getX(index);
                            float y = event.getY(index);
                            transform.postTranslate(x - lastTouchX, y - lastTouchY);
                            lastTouchX = x;
                            lastTouchY = y;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Lifting the last finger clears the guides and the tracked pointer.
                    showGuides = false;
                    activePointerId = INVALID_POINTER;
                }
            } else {
                float x = event.getX();
                float y = event.getY();
                // A touch that starts outside the photo is declined, so the rest of that gesture
                // is not delivered here.
                if (!containsPoint(x, y)) {
                    return false;
                }
                lastTouchX = x;
                lastTouchY = y;
                activePointerId = event.getPointerId(0);
            }
            postInvalidate();
            return true;
        }


        /**
         * Ratio of an export width to the collage view's width on screen.
         */
        private float layoutScale(int x) {
            return x * 1.0f / collageView.getWidth();
        }

        /**
         * Right and bottom are clamped to the photo size, while left and top are used as given.
         * With a positive area, displayBitmap is replaced by the cut and the previous bitmap is
         * recycled if it is a different object. Sizes, layout, guides and transform are then
         * reset.
         */
        public void cropBitmap(int left, int top, int right, int bottom) {
            Bitmap bitmap = displayBitmap;
            float maxW = imageWidth;
            if (right > maxW) {
                right = (int) maxW;
            }
            float maxH = imageHeight;
            if (bottom > maxH) {
                bottom = (int) maxH;
            }
            int cropW = right - left;
            if (cropW > 0) {
                int cropH = bottom - top;
                if (cropH > 0) {
                    displayBitmap = Bitmap.createBitmap(bitmap, left, top, cropW, cropH);
                    if (bitmap != displayBitmap) {
                        bitmap.recycle();
                    }
                    imageHeight = displayBitmap.getHeight();
                    float newW = imageWidth = displayBitmap.getWidth();
                    contentRect.set(0.0f, 0.0f, newW, imageHeight);
                    updateLayout();
                    buildGuideLines();
                    applyTransform(0);
                }
            }
        }

        /**
         * Cover fit: the larger of the two scale ratios, centred in the content square. A 400x300
         * bitmap on a 1080 square scales by max(2.7, 3.6) = 3.6 to 1440x1080, placed at (-180, 0)
         * plus the offsets.
         */
        void setMatrixCenter(Matrix matrix, float width, float height) {
            matrix.reset();
            float max = Math.max(this.contentWidth / width, this.contentHeight / height);
            float cx = this.offsetX + ((this.contentWidth - (width * max)) / 2.0f);
            float cy = this.offsetY + ((this.contentHeight - (height * max)) / 2.0f);
            Log.d("setMatrixCenter ", " " + cx + "__" + cy);
            matrix.postScale(max, max);
            matrix.postTranslate(cx, cy);
        }

        /**
         * reset restores originalBitmap; otherwise the edges of the current photo are faded over
         * radius pixels.
         */
        public void applyEdgeFade(int radius, boolean reset) {
            if (reset) {
                syncDisplayBitmap();
            } else {
                SquareFragment outer = SquareFragment.this;
                outer.displayBitmap = fadeEdges(radius, outer.displayBitmap);
                postInvalidate();
            }
        }

        /**
         * reset restores originalBitmap. Otherwise the photo is drawn four times onto a
         * transparent bitmap of its own size, each time stretched into a nested rect. Rect i is
         * inset sideways by i times a 24th of contentWidth and vertically by i times a 24th of
         * contentHeight, with offsetX added to its top. With a 1080 content square the step is 45
         * px, and the smallest rect is drawn last.
         */
        public void applyFrameMask(Bitmap bitmap, boolean reset) {
            if (reset) {
                syncDisplayBitmap();
            } else {
                Bitmap masked = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(masked);
                float tw = contentWidth / 4;
                float th = contentHeight / 4;
                Paint paint = new Paint();
                int index = 0;
                paint.setColor(Color.TRANSPARENT);
                paint.setAntiAlias(true);
                canvas.drawRect(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight(), paint);
                new RectF().set(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
                float stepX = tw / 6.0f;
                float stepY = th / 6.0f;
                for (int i = 0; i < 4; i++) {
                    RectF rect = blurRects[i];
                    float inset = i;
                    float left = inset * stepX;
                    float top = offsetX;
                    float bottomInset = inset * stepY;
                    rect.set(left, top + bottomInset, bitmap.getWidth() - left, bitmap.getHeight() - bottomInset);
                }
                if (!bitmap.isRecycled()) {
                    for (; index < 4; index++) {
                        canvas.drawBitmap(bitmap, null, blurRects[index], new Paint());
                    }
                }
                displayBitmap = masked;
                postInvalidate();
            }
        }

        /**
         * Sets cropRect to the largest centred square in the given size: 400x600 gives (0, 100,
         * 400, 500) and 600x400 gives (100, 0, 500, 400).
         */
        void setRectForFit(float width, float height) {
            float ratio = (width * 1.0f) / 1.0f;
            float w;
            if (ratio < height) {
                w = width;
            } else {
                w = (height * 1.0f) / 1.0f;
                ratio = height;
            }
            int left = (int) ((width - w) / 2.0f);
            int top = (int) ((height - ratio) / 2.0f);
            cropRect.set(left, top, (int) (left + w), (int) (top + ratio));
        }

        /**
         * NO_TEXTURE clears the paint to plain white. Any other id is decoded and tiled in both
         * directions; if decoding fails, the old shader stays.
         */
        void setTextureResource(int resId) {
            if (texturePaint == null) {
                (texturePaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setColor(Color.WHITE);
            }
            if (resId == NO_TEXTURE) {
                texturePaint.setShader(null);
                texturePaint.setColor(Color.WHITE);
                postInvalidate();
                return;
            }
            if ((textureBitmap = BitmapFactory.decodeResource(getResources(), resId)) != null) {
                Shader.TileMode mode;
                texturePaint.setShader(new BitmapShader(textureBitmap, mode = Shader.TileMode.REPEAT, mode));
            }
            postInvalidate();
        }

        /**
         * resId matters only when it equals NO_TEXTURE; any other value tiles the converted
         * bitmap. The conversion runs before that check, and a recycled bitmap leaves the paint
         * unchanged.
         */
        void setTextureBitmap(int resId, Bitmap bitmap) {
            Bitmap texture = SquareBitmapUtils.toTexture(bitmap);
            if (texturePaint == null) {
                (texturePaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setColor(Color.WHITE);
            }
            if (resId == NO_TEXTURE) {
                texturePaint.setShader(null);
                texturePaint.setColor(Color.WHITE);
                postInvalidate();
                return;
            }
            if (!bitmap.isRecycled()) {
                texturePaint.setAntiAlias(true);
                textureBitmap = texture;
                Shader.TileMode mode;
                texturePaint.setShader(new BitmapShader(textureBitmap, mode = Shader.TileMode.REPEAT, mode));
                postInvalidate();
            }
        }

        /**
         * Plain colour fill; any texture shader is dropped.
         */
        void setBackgroundFillColor(int color) {
            if (texturePaint == null) {
                texturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            texturePaint.setShader(null);
            texturePaint.setColor(color);
            postInvalidate();
        }

        /**
         * The pivot is read before any reset, so rotate and flip actions turn about the photo's
         * current centre. Action 0 refits the photo inside the content square, as updateLayout
         * does. Other unknown values only redraw.
         */
        public void applyTransform(int action) {
            PointF center = getCenterPoint();
            if (action == 0) {
                transform.reset();
                float min = Math.min(contentWidth / imageWidth, contentHeight / imageHeight);
                float cx = offsetX + ((contentWidth - (imageWidth * min)) / 2.0f);
                float cy = offsetY + ((contentHeight - (imageHeight * min)) / 2.0f);
                transform.postScale(min, min);
                transform.postTranslate(cx, cy);
            } else if (action == TRANSFORM_FILL) {
                setMatrixCenter(transform, imageWidth, imageHeight);
            } else if (action == TRANSFORM_ROTATE_LEFT) {
                transform.postRotate(-90.0f, center.x, center.y);
            } else if (action == 2) {
                transform.postRotate(90.0f, center.x, center.y);
            } else if (action == TRANSFORM_FLIP_HORIZONTAL) {
                transform.postScale(-1.0f, 1.0f, center.x, center.y);
            } else if (action == TRANSFORM_FLIP_VERTICAL) {
                transform.postScale(1.0f, -1.0f, center.x, center.y);
            }
            postInvalidate();
        }

        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each event's factor is clamped to 0.1..5 and applied about the photo's centre
                // rather than the pinch focus, so the scale compounds over the gesture.
                scaleFactor = detector.getScaleFactor();
                if (detector.isInProgress()) {
                    scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    PointF focus = getCenterPoint();
                    Matrix matrix = transform;
                    float scale = scaleFactor;
                    matrix.postScale(scale, scale, focus.x, focus.y);
                    invalidate();
                } else {
                    scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    PointF focus = getCenterPoint();
                    Matrix matrix = transform;
                    float scale = scaleFactor;
                    matrix.postScale(scale, scale, focus.x, focus.y);
                    invalidate();
                }
                return true;
            }
        }

        /**
         * The attribute-set constructors only call super. None of the main constructor's setup
         * runs, so paints, matrices and buffers stay null.
         */
        public SquareCanvasView(Context context, @Nullable AttributeSet set) {
            super(context, set);
        }

        public SquareCanvasView(Context context, @Nullable AttributeSet set, int style) {
            super(context, set, style);
        }
    }

    /**
     * Adds count null placeholders to the gallery list.
     */
    private void fillPhotoModelList(int count) {
        for (int i = 0; i < count; i++) {
            photoModelList.add(null);
        }
    }

    /**
     * The cascade menu was dismissed without confirming, so the confirmed blur level, count and
     * tile state come back.
     */
    @Override
    public void onCascadeClosed() {
        restoreCascadeMenu();
    }

    @Override
    public void onBlurClosed() {
        restoreBlurMenu();
    }

    @Override
    public void onFrameClosed() {
        restoreBorderMenu();
    }

    /**
     * applyEffectToggle defines what each index means.
     */
    @Override
    public void onEffectToggled(int index) {
        applyEffectToggle(index);
    }

    @Override
    public void onMenuClosed() {
        showTopBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_square, group, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemReleased(TextItem item) {
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onMenuSaved() {
        showTopBar();
    }

    @Override
    public void onPreviewClick() {
        checkStoragePermission();
    }

    @Override
    public void onTextSaved(String text, boolean expand) {
        showTextEditor(text, expand);
    }

    public void onCanvasCleared() {
    }

    public void onExitConfirmed() {
        getActivity().finish();
    }

    /**
     * Leaving the screen deselects any collage item.
     */
    @Override
    public void onPause() {
        super.onPause();
        collageView.deselectItem();
    }

    public void onEditCancelled() {
    }

    /**
     * Picks a photo for the crop background flow; the result arrives under requestCropPhoto.
     */
    @Override
    public void openGalleryForAdd() {
        openGallery(0, 1, requestCropPhoto);
    }

    public interface SquareCallback {
        void onCallbackBundle(Bundle args);
    }

    @Override
    public void rotateLeft() {
        if (collageView.getCurrentItem() != null && collageView.getCurrentItem() instanceof StickerItem) {
            ((StickerItem) collageView.getCurrentItem()).rotate(-2.0f);
            collageView.invalidate();
        }
    }

    /**
     * A cropped picture becomes the background source, fitted inside the canvas, and also the fill
     * texture. setBlurBackground then switches renderMode to plain blur, so the canvas shows the
     * source blurred at the confirmed level. The texture stays in the paint for colour mode, and
     * an open background menu is refreshed.
     */
    @Override
    public void onCropResult(Bitmap bitmap) {
        backgroundIndex = 0;
        squareView.renderMode = SquareCanvasView.RENDER_COLOR;
        sourceBitmap = fitBitmapToCanvas(bitmap);
        squareView.setTextureBitmap(0, bitmap);
        squareView.setBlurBackground(0, false, blurLevelSaved);
        squareView.invalidate();
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
        if (fragment instanceof SquareBackgroundFragment) {
            ((SquareBackgroundFragment) fragment).refresh();
        }
    }

    /**
     * Pops the top fragment, shares the bitmap through BitmapHolder, makes it the new base and
     * redoes the effects in force.
     */
    @Override
    public void deliverBitmap(Bitmap bitmap) {
        getActivity().getSupportFragmentManager().popBackStack();
        BitmapHolder.sharedBitmap = bitmap;
        originalBitmap = bitmap;

        applyCurrentEffects();

        squareView.invalidate();
    }

    /**
     * entryId ends as the position of the topmost back-stack entry, or 0 when the stack is empty.
     * That position decides how many entries are popped.
     */
    @Override
    public void onItemDeleted(TextItem item) {
        // Deleting a text item closes the text menu with one pop. With sticker menus, the number
        // of pops follows the top position: one for 0, two for 1, three for 2, one for 3 to 5, and
        // none above that. Two entries on the stack mean position 1 and two pops.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
        if (fragment != null) {
            if (fragment instanceof TextMenuFragment) {
                collageView.deselectItem();
                getActivity().getSupportFragmentManager().popBackStack();
            }
            if (fragment instanceof StickerFragment || fragment instanceof StickerEditFragment || fragment instanceof OpacityFragment) {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                int entryId = 0;
                for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
                    entryId = i;
                }
                if (entryId != 0) {
                    if (entryId != 1) {
                        if (entryId != 2) {
                            if (entryId == 3 || entryId == 4 || entryId == 5) {
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        } else {
                            getActivity().getSupportFragmentManager().popBackStack();
                            getActivity().getSupportFragmentManager().popBackStack();
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    } else {
                        getActivity().getSupportFragmentManager().popBackStack();
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        }
    }

    /**
     * Enlarges the selected sticker by 5 percent per call.
     */
    @Override
    public void zoomIn() {
        if (collageView.getCurrentItem() != null && collageView.getCurrentItem() instanceof StickerItem) {
            ((StickerItem) collageView.getCurrentItem()).scale(1.05f);
            collageView.invalidate();
        }
    }

    /**
     * The sticker menu is done: touches unlock, the selection clears and the menu closes.
     */
    @Override
    public void onDone() {
        isMenuLocked = false;
        clearTextSelection();
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Picking a colour first removes any pattern shader so the colour shows.
     */
    @Override
    public void onColorPicked(@ColorInt int color) {
        try {
            if (collageView.getCurrentItem().getType() != TextItem.Type.TEXT) {
                return;
            }
            TextItemView currentItem = (TextItemView) collageView.getCurrentItem();
            currentItem.setShader(null);
            currentItem.setColor(color);
            collageView.invalidate();
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void moveLeft() {
        if (collageView.getCurrentItem() != null && collageView.getCurrentItem() instanceof StickerItem) {
            ((StickerItem) collageView.getCurrentItem()).move(3, -5.0f, 0.0f);
            collageView.invalidate();
        }
    }

    /**
     * A level of 0 is kept in blurLevel but previewed with radius 1, so the tiles stay over a
     * blurred background. onCascadeSaved later raises the level to 1.
     */
    @Override
    public void onCascadeBlurChanged(int level) {
        blurLevel = level;
        if (level == 0) {
                        squareView.setBlurBackground(squareView.blurRadius, true, 1);
            return;
        }
                squareView.setBlurBackground(squareView.blurRadius, true, blurLevel);
    }

    @Override
    public void moveDown() {
        if (collageView.getCurrentItem() != null && collageView.getCurrentItem() instanceof StickerItem) {
            ((StickerItem) collageView.getCurrentItem()).move(2, 0.0f, 5.0f);
            collageView.invalidate();
        }
    }

    /**
     * Tiles the asset pattern across the selected text. The current item is cast without a type
     * check, so a text item must be selected.
     */
    @Override
    public void onPatternPicked(String pattern) {
        Bitmap bitmap = BitmapHelper.decodeAsset(getResources(), pattern);
        Shader.TileMode mode;
        BitmapShader shader = new BitmapShader(bitmap, mode = Shader.TileMode.REPEAT, mode);
        ((TextItemView) collageView.getCurrentItem()).setShader(shader);
        collageView.invalidate();
    }

    @Override
    public void onDoneClicked() {
        isMenuLocked = false;
        clearTextSelection();
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * The double-tap guard covers every button. fragment is the one in the main container and
     * bottomBarFragment is the current menu. The menu buttons hide the top bar and add their menu
     * to the back stack, so showTopBar can later pop it.
     */
    @Override
    public void onClick(View view) {
        if (isDoubleClick()) {
            return;
        }
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.content_main);
        Fragment bottomBarFragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
        int id = view.getId();
        int index = 0;
        switch (id) {
            // The background menu opens with the current background position and the confirmed
            // blur level.
            case R.id.btn_square_bg:
                isMenuLocked = false;
                topBarLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
                topBarLayout.setVisibility(View.GONE);
                requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down, R.anim.free_menu_pop_enter,
                        R.anim.free_menu_pop_exit)
                        .add(R.id.square_bottombar, SquareBackgroundFragment.newInstance(backgroundIndex, this, this, this, blurLevelSaved))
                        .addToBackStack(SquareBackgroundFragment.class.getSimpleName()).commit();
                break;
            // The blur menu gets the current source for its preview and starts from the confirmed
            // level.
            case R.id.btn_square_blur:
                isMenuLocked = false;
                topBarLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
                topBarLayout.setVisibility(View.GONE);
                requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down, R.anim.free_menu_pop_enter,
                        R.anim.free_menu_pop_exit)
                        .add(R.id.square_bottombar, SquareBlurFragment.newInstance(this, sourceBitmap, blurLevelSaved))
                        .addToBackStack(PopularFragment.class.getSimpleName()).commit();
                break;
            // Cascade needs blur, so zero levels become 1. The tiles show right away with
            // cascadeCount + 1 rects, before the menu opens.
            case R.id.btn_square_cascade:
                isMenuLocked = false;
                topBarLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
                topBarLayout.setVisibility(View.GONE);
                if (blurLevel == 0) {
                    blurLevel = 1;
                }
                if (blurLevelSaved == 0) {
                    blurLevelSaved = 1;
                }
                                squareView.tileCount = cascadeCount + 1;
                squareView.setBlurBackground(squareView.blurRadius, true, blurLevelSaved);
                this.squareView.postInvalidate();
                requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down, R.anim.free_menu_pop_enter,
                        R.anim.free_menu_pop_exit)
                        .add(R.id.square_bottombar, CascadeFragment.newInstance(this, blurLevelSaved, cascadeCount))
                        .addToBackStack(CascadeFragment.class.getSimpleName()).commit();
                break;
            // Exit first closes an open text menu. With a sticker, edit or opacity menu it pops
            // one to three entries by the same rule as onItemDeleted; with any other menu nothing
            // further happens. The exit dialog appears only when the bottom bar is empty and this
            // fragment is in the main container.
            case R.id.btn_square_exit:
                if (fragment != null) {
                    if (bottomBarFragment != null) {
                        if (bottomBarFragment instanceof TextMenuFragment) {
                            isMenuLocked = false;
                            clearTextSelection();
                            requireActivity().getSupportFragmentManager().popBackStack();
                        }
                        if (!(bottomBarFragment instanceof StickerFragment) && !(bottomBarFragment instanceof StickerEditFragment)
                                && !(bottomBarFragment instanceof OpacityFragment)) {
                            break;
                        }
                        if (bottomBarFragment instanceof StickerEditFragment) {
                            isMenuLocked = false;
                            clearTextSelection();
                        }
                        // The same rule as in onItemDeleted applies here: entryId is the
                        // topmost entry's position and selects one, two or three pops.
                        FragmentManager manager = requireActivity().getSupportFragmentManager();
                        int entryId = 0;
                        for (; index < manager.getBackStackEntryCount(); index++) {
                            entryId = index;
                        }
                        if (entryId != 0) {
                            if (entryId != 1) {
                                if (entryId != 2) {
                                    break;
                                }
                                getActivity().getSupportFragmentManager().popBackStack();
                                getActivity().getSupportFragmentManager().popBackStack();
                                getActivity().getSupportFragmentManager().popBackStack();
                                break;
                            }
                            getActivity().getSupportFragmentManager().popBackStack();
                            getActivity().getSupportFragmentManager().popBackStack();
                            break;
                        }
                        getActivity().getSupportFragmentManager().popBackStack();
                        break;
                    }
                    if (fragment instanceof SquareFragment) {
                        ExitDialog.with(this::onExitConfirmed).show(requireActivity().getSupportFragmentManager(), NativeAdDialog.class.getSimpleName());
                    }
                }
                break;
            // The filter screen works on the cached decoded photo and is stacked over the canvas
            // container.
            case R.id.btn_square_filter:
                requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                        .add(R.id.content_square, FilterFragment.newInstance(BitmapHolder.cachedBitmap, this)).addToBackStack("SquareFragment").commit();
                ActivityLauncher.showInterstitialAd(getActivity());
                break;
            case R.id.btn_square_frame:
                isMenuLocked = false;
                topBarLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
                topBarLayout.setVisibility(View.GONE);
                // The frame menu previews frames on a 200 px wide thumbnail of the current photo.
                Bitmap bitmap = scaleTo200(displayBitmap);
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down, R.anim.free_menu_pop_enter,
                        R.anim.free_menu_pop_exit)
                        .add(R.id.square_bottombar, SquareFrameFragment.newInstance(bitmap, this, this, borderIndexSaved))
                        .addToBackStack(SquareFrameFragment.class.getSimpleName()).commit();
                break;
            // Toggles between fitting inside (action 0) and covering (TRANSFORM_FILL). The icon
            // and label then name the other choice.
            case R.id.btn_square_original:
                if (isOriginalMode) {
                    this.squareView.applyTransform(0);
                    originalImageView.setImageResource(R.drawable.ic_insquare);
                    originalLabel.setText(getString(R.string.original));
                    isOriginalMode = false;
                    break;
                }
                this.squareView.applyTransform(TRANSFORM_FILL);
                originalImageView.setImageResource(R.drawable.ic_original);
                originalLabel.setText(getString(R.string.insquare));
                isOriginalMode = true;
                break;
            case R.id.btn_square_popular:
                isMenuLocked = false;
                topBarLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
                topBarLayout.setVisibility(View.GONE);
                requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down, R.anim.free_menu_pop_enter,
                        R.anim.free_menu_pop_exit)
                        .add(R.id.square_bottombar, PopularFragment.newInstance(this, this))
                        .addToBackStack(PopularFragment.class.getSimpleName()).commit();
                break;
            // Clears selections and any open sticker or text menu, then renders the canvas at
            // export size and writes it with SaveImageTask. onImageSaved receives the resulting
            // Uri.
            case R.id.btn_square_save:
                collageView.deselectAll();
                if (fragment != null && bottomBarFragment != null) {
                    if (bottomBarFragment instanceof TextMenuFragment) {
                        collageView.deselectItem();
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                    if (bottomBarFragment instanceof StickerFragment || bottomBarFragment instanceof StickerEditFragment) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
                new SaveImageTask(getActivity(), this.squareView.renderResult(), 2, this).execute(new Void[0]);
                AnalyticsManager.logSaveSquare();
                break;
            case R.id.btn_square_sticker:
                ArrayList list = new ArrayList();
                // The list takes the first sticker of each group "sticker1" to "sticker13". Every
                // one of these keys must be present in stickerGroups.
                list.add(StickerRegistry.stickerGroups.get("sticker" + 1).get(0));
                list.add(StickerRegistry.stickerGroups.get("sticker" + 2).get(0));
                list.add(StickerRegistry.stickerGroups.get("sticker" + 3).get(0));
                list.add(StickerRegistry.stickerGroups.get("sticker" + 4).get(0));
                list.add(StickerRegistry.stickerGroups.get("sticker" + 5).get(0));
                list.add(StickerRegistry.stickerGroups.get("sticker" + 6).get(0));
                list.add(StickerRegistry.stickerGroups.get("sticker" + 7).get(0));
                list.add(StickerRegistry.stickerGroups.get("sticker" + 8).get(0));
                list.add(StickerRegistry.stickerGroups.get("sticker" + 9).get(0));
                list.add(StickerRegistry.stickerGroups.get("sticker" + 10).get(0));
                list.add(StickerRegistry.stickerGroups.get("sticker" + 11).get(0));
                list.add(StickerRegistry.stickerGroups.get("sticker" + 12).get(0));
                list.add(StickerRegistry.stickerGroups.get("sticker" + 13).get(0));
                requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter,
                        R.anim.menu_pop_exit)
                        .add(R.id.square_bottombar, StickerFragment.newInstance(null, list, this, this, R.id.content_square))
                        .addToBackStack(StickerFragment.class.getSimpleName()).commit();
                break;
            // Null text with expand false makes onTextSaved add a new text item.
            case R.id.btn_square_text:
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_main, TextStickerInputFragment.newInstance(this, null, false))
                        .addToBackStack(TextStickerInputFragment.class.getSimpleName()).commit();
                break;
            // The overlay editor gets the current photo and the "TEXTURE" overlay mode.
            case R.id.btn_square_tools:
                Bundle bundle = new Bundle();
                bundle.putString("overlay", "TEXTURE");
                requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                        .add(R.id.content_main, OverlayEditFragment.newInstance(bundle, this, displayBitmap))
                        .addToBackStack("OverlayOldFragment").commit();
                ActivityLauncher.showInterstitialAd(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void onCloseRequested() {
        isMenuLocked = false;
        clearTextSelection();
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * The blur menu previews and confirms in one step, so a later dismissal keeps this level.
     */
    @Override
    public void onBlurChanged(int level) {
        blurLevel = level;
        blurLevelSaved = blurLevel;
        squareView.setBlurBackground(0, false, blurLevel);
    }

    /**
     * An asset background replaces the source, fitted to the canvas, cancels the cascade tiles and
     * becomes the texture. As in onCropResult, setBlurBackground leaves plain blur mode, so the
     * source shows blurred at the confirmed level.
     */
    @Override
    public void onBackgroundSelected(String path, int index) {
        backgroundIndex = index;
        blurLevelSaved = blurLevel;
        squareView.renderMode = SquareCanvasView.RENDER_COLOR;
        Bitmap bitmap = sourceBitmap = loadAssetBitmap(path);
        hasCascade = false;
        squareView.setTextureBitmap(0, bitmap);
        squareView.setBlurBackground(0, false, blurLevelSaved);
    }

    /**
     * Null handling is the same as in onSizeChanged, except that the exception is logged.
     */
    @Override
    public void onPaddingChanged(int size) {
        try {
            if (collageView.getCurrentItem().getType() != TextItem.Type.TEXT) {
                return;
            }
            ((TextItemView) collageView.getCurrentItem()).setPadding(size);
            collageView.invalidate();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
