/*
 * Runs the collage editing screen. It builds a CollageView from the SVG layout and template passed
 * in its arguments, then listens to that view and to the menu fragments it opens, turning their
 * callbacks into calls on the view. Menus are swapped into R.id.bottom_menu and text tools into
 * R.id.content_main through the activity's fragment manager. Most menus go on the back stack, so
 * popBackStack(TAG, 0) can unwind them to the main CollageMenuFragment. photoModels holds one
 * entry per template slot, null for an empty slot, kept in index step with the view's photo list;
 * template changes resize it, and the gallery round trip reloads only the slots that differ. A
 * finished save opens SaveActivity at once, or on the next onStart if the fragment was stopped by
 * then.
 */
package dallavan.com.photoblender.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import bitmaputil.BitmapUtils;
import callbacks.CollageViewListener;
import device.ScreenUtils;
import device.StorageUtils;
import app.editor.BitmapCallback;
import app.editor.EditorActionListener;
import app.editor.ToolbarActionListener;
import app.helper.AppLog;
import app.helper.LayoutConstants;
import photoview.PhotoViewList;
import sticker.BitmapSticker;
import stickers.StickerRegistry;
import template.TemplateStore;
import textsticker.TextSticker;

import dallavan.com.lib_filter.filter.FilterFragment;
import dallavan.com.lib_gallery.GalleryActivity;
import dallavan.com.lib_gallery.model.PhotoModel;
import dallavan.com.lib_scrapbook.adapter.PathAdapter;
import dallavan.com.lib_scrapbook.fragment.StickerPagerFragment;
import dallavan.com.photoblender.MainActivity;
import dallavan.com.photoblender.activity.SaveActivity;
import dallavan.com.photoblender.custom.collage.CollageDialog;
import dallavan.com.photoblender.custom.collage.CollageToast;
import dallavan.com.photoblender.custom.collage.MyCardView;
import dallavan.com.photoblender.fragment.collage.BorderColorFragment;
import dallavan.com.photoblender.fragment.collage.CollageColorMenuFragment;
import dallavan.com.photoblender.fragment.collage.CollageEditorFragment;
import dallavan.com.photoblender.fragment.collage.CollageFrameMenuFragment;
import dallavan.com.photoblender.fragment.collage.CollageMenuFragment;
import dallavan.com.photoblender.fragment.collage.EditorFragment;
import dallavan.com.photoblender.fragment.collage.HomeTabFragment;
import dallavan.com.photoblender.fragment.collage.OpacityFragment;
import dallavan.com.photoblender.fragment.collage.TemplateFragment;
import dallavan.com.photoblender.fragment.collage.menu_sticker_text.BaseTextMenuFragment;
import dallavan.com.photoblender.fragment.collage.menu_sticker_text.StickerMenuFragment;
import dallavan.com.photoblender.fragment.collage.menu_sticker_text.TextColorFragment;
import dallavan.com.photoblender.fragment.collage.menu_sticker_text.TextEventFragment;
import dallavan.com.photoblender.fragment.collage.menu_sticker_text.TextInputFragment;
import dallavan.com.photoblender.fragment.collage.menu_sticker_text.TextSizeFragment;
import dallavan.com.photoblender.fragment.collage.menu_sticker_text.TextStickerFragment;
import dallavan.com.photoblender.model.TemplateModel;
import dallavan.com.photoblender.utils.BlurTask;
import dallavan.com.photoblender.utils.ImageLoader;
import dallavan.com.photoblender.utils.PrefsManager;
import dallavan.com.photoblender.utils.ShareUtils;

import com.app.editor.photoeditor.R;
import com.dallavan.core.AdHelper;
import com.dallavan.core.AdManager;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.lib.collageview.CollageView;
import com.lib.collageview.customviews.views.PhotoView;
import com.lib.collageview.helpers.svg.SVGItem;
import com.lib.collageview.stickers.StickerView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CollageFragment extends BasePermissionFragment implements ToolbarActionListener, CollageViewListener, EditorActionListener, OpacityFragment.OpacityListener, View.OnClickListener, BorderColorFragment.BorderListener, TextStickerFragment.TextStickerListener, CollageEditorFragment.EditorCallback, ImageLoader.OnImageLoadedListener, EditorFragment.EditorListener, BitmapCallback, FilterFragment.FilterListener, StickerPagerFragment.StickerCloseListener, PathAdapter.OnItemClickListener {
    public static final String COLLAGE_TAG = "Collage";
    public static final String KEY_URI_FILE_SAVE = "key_uri_file_save";
    public static final int REQUEST_PICK_PHOTO = 2017;
    private static final String TAG = CollageFragment.class.getSimpleName();
    /**
     * Created from the layout in onViewCreated, and released and set to null in onDestroyView.
     * Only some callbacks check it for null first.
     */
    private CollageView collageView = null;
    /**
     * Read from EXTRA_COLLAGE_TYPE in onViewCreated and compared with the LayoutConstants collage
     * types to pick the title and the ratio behaviour. It is also handed to CollageMenuFragment
     * and TextInputFragment. An explicit -1 stops onViewCreated before any setup; a missing
     * argument reads as 0, not -1.
     */
    private int collageType = -1;
    private int lastPosition = 0;
    /**
     * Set by onSaveSuccess when the save finishes while resumed is false, and consumed once by the
     * next onStart, which clears it before launching SaveActivity.
     */
    private boolean pendingSave = false;
    /**
     * One entry per template photo slot, with null marking an empty slot. Indexes must match
     * collageView's photo list: onDeletePhoto acts only when both sizes agree, and onSwapPhotos
     * mirrors view swaps here.
     */
    private ArrayList<PhotoModel> photoModels = new ArrayList<>();
    private MyCardView collageCardView;
    /**
     * The SVG layout from the arguments, replaced by the template's own item in setTemplate;
     * onViewCreated loads photos only when both this and templateModel are present.
     */
    private SVGItem layoutSvgItem = null;
    private String mSavedFilePath;
    /**
     * Its getPhotoCount decides how many slots the gallery gets and the size updateFooterGallery
     * brings photoModels to. Its SVG path is the base that onRatioChanged rewrites.
     */
    private TemplateModel templateModel = null;
    /**
     * Photos set aside, in removal order, when a smaller template drops filled slots;
     * updateFooterGallery restores them from the end when the template grows, then empties this
     * list.
     */
    private ArrayList<PhotoModel> removedPhotoModels = new ArrayList<>();
    /**
     * Starts true, so a save that completes before either onStart or onStop runs launches straight away.
     */
    private boolean resumed = true;
    /**
     * Last ratio index from onRatioChanged, handed to CollageEditorFragment as
     * INDEX_POSITION_RATIO so its ratio picker opens on the current choice. The starting 5 is the
     * index getRatioSuffix maps to "11".
     */
    private int ratioIndex = 5;
    /**
     * Filled by updateVisibleHeight from the color menu's list height on each global layout pass.
     */
    private int visibleFragmentHeight;
    /**
     * Registered on R.id.view_parent in onViewCreated only when loading failed, and kept here so
     * onDestroyView can unregister the same instance.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Any touch on the collage area resets selection and brings back the main menu through
     * showCollageMenu. Returning false leaves the event unconsumed, so the view still handles it.
     */
    private boolean onCollageViewTouch(View v, MotionEvent event) {
        AppLog.debugTagged(TAG, "R.id.main_collage_view");
        showCollageMenu();
        return false;
    }


    /**
     * Runs on each global layout pass and records a height only while CollageColorMenuFragment is
     * the bottom menu; otherwise the stored height is left as it was.
     */
    private void updateVisibleHeight() {
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.bottom_menu);
        AppLog.debugTagged(TAG, "onGlobalLayout fragment=" + fragment);
        if (fragment instanceof CollageColorMenuFragment) {
            CollageColorMenuFragment ccmf = (CollageColorMenuFragment) fragment;
            visibleFragmentHeight = ccmf.getListHeight();
            AppLog.debugTagged(TAG, "onGlobalLayout mVisibleFragmentHeight=" + visibleFragmentHeight);
        }
    }


    /**
     * Packs the collage type, SVG layout and template into the arguments bundle. onViewCreated
     * reads them back under the same keys, so the keys must stay in step.
     */
    public static CollageFragment newInstance(int type, TemplateModel template, SVGItem svgItem) {
        CollageFragment cf = new CollageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_COLLAGE_TYPE", type);
        bundle.putParcelable("EXTRA_CURRENT_SVG_ITEM", svgItem);
        bundle.putParcelable("EXTRA_CURRENT_TEMPLATE_MODEL", template);
        cf.setArguments(bundle);
        return cf;
    }

    /**
     * Launches GalleryActivity for a result with the selected slot, the template's slot count and
     * the current photo list. The picked list comes back in onActivityResult under
     * REQUEST_PICK_PHOTO.
     */
    private void openGallery(int curIdx) {
        Intent intent = new Intent(requireActivity(), GalleryActivity.class);
        int size = templateModel.getPhotoCount();
        // An index outside the template's slots, such as -1 when nothing is selected, opens
        // nothing.
        if (curIdx < size && curIdx >= 0) {
            intent.putExtra("EXTRA_CURRENT_INDEX_SELECTED", curIdx);
            intent.putExtra("EXTRA_NUM_OF_PHOTOS", size);
            AppLog.debugTagged(TAG, "Size List New " + photoModels.size() + "_temp size=" + templateModel.getPhotoCount() + "_curIdx=" + curIdx);
            // A fresh collage has no models yet, so one null per slot is added; for a 3-photo
            // template the gallery receives [null, null, null] and returns a list of the same
            // length, which handlePickedPhotos requires.
            if (photoModels.isEmpty()) {
                addEmptyPhotos(size);
            }
            intent.putParcelableArrayListExtra("EXTRA_PHOTO_MODEL_LIST", photoModels);
            startActivityForResult(intent, REQUEST_PICK_PHOTO);
        }
    }

    /**
     * Clears the selection and redraws first, then shows the main menu only if it isn't already
     * the bottom menu, so repeated touches don't restart its slide-in animation.
     */
    private void showCollageMenu() {
        refreshCollageView();
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.bottom_menu);
        AppLog.debugTagged(TAG, "bottom curFrag=" + fragment + "_typeCollage1=" + collageType);
        if (!(fragment instanceof CollageMenuFragment)) {
            // The open menus' back-stack entries go first, down to this editor's own entry.
            requireActivity().getSupportFragmentManager().popBackStack(TAG, 0);
            // The main menu is committed without addToBackStack, so it forms the base the other
            // menus return to when popped.
            requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down).replace(R.id.bottom_menu, CollageMenuFragment.newInstance(collageType, this)).commit();
            removeTextTabFragments();
        }
    }

    /**
     * Text tool fragments are removed first so they don't stay over the collage while the
     * background menu is open.
     */
    private void showBackgroundMenu() {
        removeTextTabFragments();
        if (!(requireActivity().getSupportFragmentManager().findFragmentById(R.id.bottom_menu) instanceof CollageColorMenuFragment)) {
            // commitAllowingStateLoss lets this run even after the activity has saved its state,
            // where commit would throw.
            requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down).replace(R.id.bottom_menu, CollageColorMenuFragment.newInstance().setListener(this)).addToBackStack(CollageColorMenuFragment.class.getSimpleName()).commitAllowingStateLoss();
        }
    }

    /**
     * Opened when a sticker gains focus; it does nothing if the frame menu is already showing.
     */
    private void showEffectMenu() {
        if (!(requireActivity().getSupportFragmentManager().findFragmentById(R.id.bottom_menu) instanceof CollageFrameMenuFragment)) {
            requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down).replace(R.id.bottom_menu, CollageFrameMenuFragment.newInstance().setListener(this)).addToBackStack(CollageFrameMenuFragment.class.getSimpleName()).commit();
            removeTextTabFragments();
        }
    }

    /**
     * The current text color goes to preferences under KEY_BG_COLOR_TEXT before anything else, so
     * text menus reading that key see the selected sticker's color.
     */
    private void openTextFragment() {
        AppLog.debugTagged(TAG, "getTextColor()=" + getTextColor());
        PrefsManager.getInstance().putInt("KEY_BG_COLOR_TEXT", getTextColor());
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.bottom_menu);
        // With the text menu or the opacity menu already open, only the open tab is synced to the
        // newly selected sticker instead of stacking another TextStickerFragment.
        if ((fragment instanceof TextStickerFragment) || (fragment instanceof OpacityFragment)) {
            AppLog.debugTagged(TAG, "upFragmentTextTabState");
            updateTextTabState();
            return;
        }
        AppLog.debugTagged(TAG, "openTextFragment");
        StickerView stickerView = collageView.getCurrentSticker();
        // Only a text sticker opens the menu; for a bitmap sticker, or none, nothing happens here.
        if (stickerView instanceof TextSticker) {
            TextSticker textSticker = (TextSticker) stickerView;
            int progressSizeValue = textSticker.getSizeProgress();
            int progressPaddingValue = textSticker.getPaddingProgress();
            AppLog.debugTagged(TAG, "progressSizeValue=" + progressSizeValue + "_progressPaddingValue=" + progressPaddingValue);
            Fragment textStickerFragment = new TextStickerFragment().setStickerListener(this).setFragmentListener(this);
            Bundle arg = new Bundle();
            arg.putInt("EXTRA_SIZE_PROGRESS", progressSizeValue);
            arg.putInt("EXTRA_PADDING_PROGRESS", progressPaddingValue);
            arg.putInt("EXTRA_TEXT_COLOR_2", getTextColor());
            textStickerFragment.setArguments(arg);
            // Both the tag and the back-stack name are TextStickerFragment's simple name;
            // hideTextTabFragments pops back to this name.
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.bottom_menu, textStickerFragment, TextStickerFragment.class.getSimpleName()).addToBackStack(TextStickerFragment.class.getSimpleName()).commit();
            return;
        }
    }

    /**
     * Unlike hideTextTabFragments, this removes the text tool in content_main directly instead of
     * popping the back stack, so its back-stack entry stays.
     */
    private void removeTextTabFragments() {
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.content_main);
        if ((fragment instanceof StickerMenuFragment) || (fragment instanceof TextColorFragment) || (fragment instanceof TextSizeFragment) || (fragment instanceof TextEventFragment)) {
            requireActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Pushes the selected text sticker's values into whichever text tool is open: size and padding
     * to TextSizeFragment, color to TextColorFragment, and opacity to an OpacityFragment in the
     * bottom menu while TextEventFragment is showing.
     */
    private void updateTextTabState() {
        StickerView stickerView = collageView.getCurrentSticker();
        AppLog.debugTagged(TAG, "upFragmentTextTabState: stickerView=" + stickerView + "_index=" + collageView.getStickerViewList().getSelectedIndex());
        if (stickerView instanceof TextSticker) {
            Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.content_main);
            if (fragment == null) {
                return;
            }
            AppLog.debugTagged(CollageFragment.TAG, "upFragmentTextTabState: fragment=" + fragment);
            if (fragment instanceof TextSizeFragment) {
                TextSticker textSticker = (TextSticker) stickerView;
                int progressSizeValue = textSticker.getSizeProgress();
                TextSizeFragment textSizeFragment = (TextSizeFragment) fragment;
                // The size slider sits 14 below the sticker's size progress: a sticker at 30 shows
                // 16 on the slider.
                textSizeFragment.setTextSizeProgress(progressSizeValue - 14);
                textSizeFragment.setPaddingProgress(textSticker.getPaddingProgress());
            } else if (!(fragment instanceof TextEventFragment)) {
                if (fragment instanceof TextColorFragment) {
                    int currentTextColor = ((TextSticker) stickerView).getTextPaint().getColor();
                    ((TextColorFragment) fragment).setSelectedColor(currentTextColor);
                }
            } else {
                // Opacity lives in the bottom-menu slot, not in content_main, so it is looked up
                // separately.
                Fragment opacityFragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.bottom_menu);
                if (opacityFragment instanceof OpacityFragment) {
                    int progressAlphaValue = stickerView.getOpacity();
                    OpacityFragment opacityFragment2 = (OpacityFragment) opacityFragment;
                    opacityFragment2.setOpacityProgress(progressAlphaValue);
                }
            }
        }
    }

    /**
     * Brings the photo list to the size of the current template: empty slots are dropped first,
     * surplus photos are kept aside and restored when a larger template is chosen.
     */
    private void updateFooterGallery() {
        int photoSize;
        int photoSize2 = photoModels.size();
        int tempSize = templateModel.getPhotoCount();
        AppLog.debugTagged(TAG, "upFooterGallery: ps=" + photoSize2 + "_rs=" + tempSize);
        int i5 = 0;
        // Example: [A, null, B, C, null] with a 2-slot template gives diff 3 and empty slots [1,
        // 4]. Since 3 >= 2 every empty slot goes, leaving [A, B, C] and diff 1, then C is moved
        // aside, leaving [A, B] with removed [C].
        if (photoSize2 > tempSize) {
            int diff = photoSize2 - tempSize;
            int[] emptyPostions = getEmptyPhotoIndexes();
            if (diff >= emptyPostions.length) {
                // Empty indexes are removed from highest to lowest so each removal leaves the
                // smaller indexes still valid.
                for (int i = emptyPostions.length - 1; i >= 0; i--) {
                    photoModels.remove(emptyPostions[i]);
                }
                diff -= emptyPostions.length;
                // Moves the last diff photos, one per pass, from the end of the list into
                // removedPhotoModels; i5 counts the passes.
                while (true) {
                    photoSize = i5;
                    if (photoSize >= diff) {
                        break;
                    }
                    int lastItem = photoModels.size() - 1;
                    removedPhotoModels.add(photoModels.get(lastItem));
                    photoModels.remove(lastItem);

                    i5 = photoSize+1;
                }
            } else {
                // More empty slots than surplus: only the last diff empty slots go. [null, A,
                // null, null] with 2 slots has empties [0, 2, 3] and diff 2, so 3 then 2 are
                // removed, leaving [null, A].
                for (int i = emptyPostions.length - 1; i > (emptyPostions.length - 1) - diff; i--) {
                    photoModels.remove(emptyPostions[i]);
                }
            }
        } else if (photoSize2 < tempSize) {
            int diff2 = tempSize - photoSize2;
            PhotoModel photoModel = null;
            // Example: [A] with removed [C, B] and a 3-slot template gives diff2 2, which covers
            // both set-aside photos.
            if (diff2 >= removedPhotoModels.size()) {
                // Reading removedPhotoModels from the end undoes the removal order: [A, B, C]
                // shrunk to 1 slot sets aside C then B, and growing back to 3 appends B then C,
                // giving [A, B, C] again.
                for (int i = removedPhotoModels.size() - 1; i >= 0; i--) {
                    PhotoModel temp = removedPhotoModels.get(i);
                    photoModels.add(temp);
                }
                // Slots left after the restored photos are padded with null: [A, B] with removed
                // [C] and 4 slots becomes [A, B, C, null].
                for (int photoSize3 = photoSize2 + removedPhotoModels.size(); photoSize3 < tempSize; photoSize3++) {
                    photoModels.add(photoModel);
                }
            } else {
                // When fewer slots are free than photos were set aside, only the last diff2 of
                // them are appended.
                for (int i = removedPhotoModels.size() - 1; i >= removedPhotoModels.size() - diff2; i--) {
                    PhotoModel temp2 = removedPhotoModels.get(i);
                    photoModels.add(temp2);
                }
            }
            // Runs after either growth branch, so removedPhotoModels is empty once photoModels has
            // grown.
            removedPhotoModels.clear();
        }
    }

    /**
     * Opens the border menu only from the background color menu, seeding it with the selected
     * photo's solid border color, or NO_COLOR.
     */
    private void addBackgroundFragment() {
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.bottom_menu);
        AppLog.debugTagged(TAG, "addBackgroundFragment fragment=" + fragment);
        if (fragment instanceof CollageColorMenuFragment) {
            AppLog.debugTagged(TAG, "addBackgroundFragment heightTab=" + visibleFragmentHeight);
            Fragment fragment2 = new BorderColorFragment().setListener(this);
            Bundle args = new Bundle();
            args.putInt("EXTRA_BORDER_PHOTO_COLOR", getBorderPhotoColor());
            fragment2.setArguments(args);
            requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down).replace(R.id.bottom_menu, fragment2).addToBackStack(BorderColorFragment.class.getSimpleName()).commit();
        }
    }

    /**
     * inJustDecodeBounds reads only the image header, so the size is known without allocating the
     * pixels; the result is [width, height].
     */
    private int[] getImageSize(String imgPath) {
        int[] widthAndHeight = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        widthAndHeight[0] = imageWidth;
        widthAndHeight[1] = imageHeight;
        return widthAndHeight;
    }

    /**
     * Returns the tallest image height among slots whose file exists, capped at 1280. Heights 900
     * and 1100 give 1100; a 4000-pixel image gives 1280; no readable file leaves 0, which also
     * becomes 1280.
     */
    private int getMaxResolution() {
        if (photoModels == null) {
            return 0;
        }
        int maxResolution = 0;
        AppLog.debugTagged(TAG, "getMaxResolution=" + photoModels.size());
        int i = 0;
        while (i < photoModels.size()) {
            PhotoModel photoModel = photoModels.get(i);
            if (photoModel != null) {
                AppLog.debugTagged(TAG, "path at " + i + " :" + photoModel.filePath);
                // Null slots, empty paths and missing files are skipped, so they never reach the
                // decoder.
                if (photoModel.filePath.isEmpty() || !new File(photoModel.filePath).exists()) {
                    AppLog.debugTagged(CollageFragment.TAG, "path at " + i + " is invalid");
                } else {
                    int[] imageSize = getImageSize(photoModel.filePath);
                    AppLog.debugTagged(TAG, "size: w=" + imageSize[0] + "_h=" + imageSize[1]);
                    if (maxResolution < imageSize[1]) {
                        maxResolution = imageSize[1];
                    }
                }
            } else {
                AppLog.debugTagged(CollageFragment.TAG, "model at " + i + " is null");
            }
            i++;
        }
        if (maxResolution <= 0 || maxResolution > 1280) {
            return 1280;
        }
        return maxResolution;
    }

    /**
     * Counts the null slots first so the array is sized exactly, then fills it in ascending order:
     * [A, null, B, null] gives [1, 3]. updateFooterGallery relies on that order when removing from
     * the end.
     */
    private int[] getEmptyPhotoIndexes() {
        int len = 0;
        for (int i = 0; i < photoModels.size(); i++) {
            if (photoModels.get(i) == null) {
                len++;
            }
        }
        int[] emptyPostions = new int[len];
        int p = 0;
        for (int i = 0; i < photoModels.size(); i++) {
            if (photoModels.get(i) == null) {
                emptyPostions[p] = i;
                p++;
            }
        }
        return emptyPostions;
    }

    /**
     * Acts only while a text tool is showing in content_main. Each back-stack entry named
     * TextStickerFragment or BaseTextMenuFragment triggers a pop down to the TextStickerFragment
     * entry; flag 0 keeps that entry and drops everything above it.
     */
    private void hideTextTabFragments() {
        AppLog.debugTagged(TAG, "hideTabTextVisible");
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.content_main);
        if ((fragment instanceof StickerMenuFragment) || (fragment instanceof TextColorFragment) || (fragment instanceof TextSizeFragment) || (fragment instanceof TextEventFragment)) {
            AppLog.debugTagged(TAG, "1 requireActivity().getSupportFragmentManager()=" + requireActivity().getSupportFragmentManager());
            int len = requireActivity().getSupportFragmentManager().getBackStackEntryCount();
            AppLog.debugTagged(TAG, "len=" + len);
            for (int i = 0; i < len; i++) {
                String tag2 = requireActivity().getSupportFragmentManager().getBackStackEntryAt(i).getName();
                AppLog.debugTagged(TAG, "name at " + i + "=" + tag2);
                if (tag2.equals(TextStickerFragment.class.getSimpleName()) || tag2.equals(BaseTextMenuFragment.class.getSimpleName())) {
                    AppLog.debugTagged(TAG, "filter=" + tag2);
                    requireActivity().getSupportFragmentManager().popBackStack(TextStickerFragment.class.getSimpleName(), 0);
                }
            }
            AppLog.debugTagged(TAG, "remove action done!");
        }
    }

    /**
     * The native ad slot is shown and filled only when AdManager already holds loaded native ads;
     * otherwise it is collapsed with GONE so it takes no space.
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
     * A failed or recycled image is ignored. Storing 1 under KEY_RADIUS_BLUR resets the saved blur
     * value whenever the background changes, as onColorSelected and onBackgroundPatternSelected
     * also do.
     */
    @Override
    public void onImageLoaded(int index, Bitmap bitmap, boolean failed) {
        AppLog.debugTagged(TAG, "onImageLoaded=" + failed);
        if (!failed && bitmap != null && !bitmap.isRecycled()) {
            AppLog.debugTagged(TAG, "onImageLoaded bmp: w=" + bitmap.getWidth() + "_h=" + bitmap.getHeight());
            PrefsManager.getInstance().putInt("KEY_RADIUS_BLUR", 1);
            // The same bitmap is stored both as the original and as the shown background;
            // onBlurRadiusChanged blurs from the original, so each radius change starts from the
            // unblurred image and doesn't stack blurs.
            collageView.setOriginBgGalleryBmp(bitmap);
            collageView.setBgGallery(bitmap);
        }
    }

    /**
     * Drops the open menus back to this editor's entry, then installs a fresh main menu off the
     * back stack, as showCollageMenu does.
     */
    @Override
    public void onClose() {
        requireActivity().getSupportFragmentManager().popBackStack(TAG, 0);
        requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down).replace(R.id.bottom_menu, CollageMenuFragment.newInstance(collageType, this)).commit();
    }

    /**
     * Runs BlurTask on the stored original background at a scale of 4 and the chosen radius; the
     * result comes back through this fragment's callback. Without a gallery background nothing
     * happens.
     */
    @Override
    public void onBlurRadiusChanged(int progress, int min, int max) {
        AppLog.debugTagged(TAG, "onRadiusBlurChanged: value=" + progress + "_min=" + min + "_max=" + max);
        if (collageView == null) {
            return;
        }
        Bitmap bgGalleryBmp = collageView.getOriginBgGalleryBmp();
        if (bgGalleryBmp != null && !bgGalleryBmp.isRecycled()) {
            new BlurTask(requireActivity()).setRadius(progress).setScale(4).setCallback(this).execute(new Bitmap[]{bgGalleryBmp});
        }
    }

    @Override
    public void onProgressChanged(int progress) {
    }

    /**
     * Replaces the background with a plain color and redraws at once, since the view isn't redrawn
     * otherwise.
     */
    @Override
    public void onColorSelected(int color) {
        PrefsManager.getInstance().putInt("KEY_RADIUS_BLUR", 1);
        collageView.setBackgroundColor(color);
        collageView.invalidate();
    }

    @Override
    public void onMoveStickerLeft() {
        collageView.getCurrentSticker().moveLeft();
    }

    /**
     * A save that finished while the fragment was stopped opens SaveActivity here, with the path
     * kept by onSaveSuccess.
     */
    @Override
    public void onStart() {
        super.onStart();
        resumed = true;
        if (pendingSave) {
            // The flag is cleared before launching so a later start doesn't open the save screen a
            // second time.
            pendingSave = false;
            Intent intent = new Intent(requireActivity(), SaveActivity.class);
            intent.putExtra("save_img_file_path", mSavedFilePath);
            intent.putExtra("VIEW_TYPE", "Collage");
            requireActivity().startActivity(intent);
        }
    }

    /**
     * Tints the background currently shown, which may already be blurred, unlike
     * onBlurRadiusChanged, which starts from the original.
     */
    @Override
    public void onBlurColorSelected(int color) {
        Bitmap bgGalleryBmp = collageView.getBgGalleryBmp();
        if (bgGalleryBmp != null && !bgGalleryBmp.isRecycled()) {
            new BlurTask(requireActivity()).setColor(color).setScale(4).setCallback(this).execute(new Bitmap[]{bgGalleryBmp});
        }
    }

    /**
     * Clearing resumed makes onSaveSuccess defer the save screen until onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
    }

    /**
     * Routes the collage view's focus change to a menu: the frame menu for a sticker, the text
     * menu for text, the gallery for an empty slot, and the main menu when nothing is focused. A
     * focused photo only logs.
     */
    @Override
    public void onFocusedView(int position) {
        AppLog.debugTagged(TAG, "onFocusedView: " + position);
        if (position == FOCUS_STICKER) {
            showEffectMenu();
        } else if (position == FOCUS_TEXT) {
            openTextFragment();
        } else if (position == FOCUS_PHOTO) {
            AppLog.debugTagged(TAG, "openPhotoviewEditor 1");
        } else if (position == FOCUS_EMPTY_PHOTO) {
            int curIdx = collageView.getPhotoViewList().getSelectedIndex();
            Log.i("onFocusedTYPE", "onFocusedView: " + curIdx);
            openGallery(curIdx);
            // After the gallery launches, the bottom menu is reset to the main menu so that is
            // what shows on return.
            requireActivity().getSupportFragmentManager().popBackStack(TAG, 0);
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.bottom_menu, CollageMenuFragment.newInstance(collageType, this)).commit();
        } else if (position == FOCUS_NONE) {
            showCollageMenu();
        }
    }

    @Override
    public void onRotateRight() {
        AppLog.debug("roate90");
        collageView.rotatePhoto90();
    }

    /**
     * Reads the arguments, sets the title by collage type, sizes the card and collage view, and
     * loads the template. Load errors, including out-of-memory, are caught so the screen still
     * opens with a failure toast.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupAdView(view);
        // Without arguments, or with type -1, only the ad is set up; collageView then stays null
        // and touches nothing.
        if (getArguments() == null) {
            return;
        }
        collageType = getArguments().getInt("EXTRA_COLLAGE_TYPE");
        if (collageType == -1) {
            return;
        }
        if (this.collageType == LayoutConstants.COLLAGE_TEXT) {
            ((TextView) view.findViewById(R.id.tv_title)).setText(requireActivity().getString(R.string.collage_text));
        } else if (this.collageType == LayoutConstants.COLLAGE_PHOTO) {
            ((TextView) view.findViewById(R.id.tv_title)).setText(requireActivity().getString(R.string.collage_photo));
        } else if (this.collageType == LayoutConstants.COLLAGE_MAGAZINE) {
            ((TextView) view.findViewById(R.id.tv_title)).setText(requireActivity().getString(R.string.collage_magazine));
        }
        layoutSvgItem = getArguments().getParcelable("EXTRA_CURRENT_SVG_ITEM");
        templateModel = getArguments().getParcelable("EXTRA_CURRENT_TEMPLATE_MODEL");
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_save).setOnClickListener(this);
        collageCardView = view.findViewById(R.id.parent_collageview);
        // Starts square; a magazine template or a later ratio change reshapes it.
        collageCardView.setCollageViewRatio(1.0f);
        collageView = view.findViewById(R.id.collageview);
        collageView.setScreenSize(ScreenUtils.getScreenSize(requireActivity())[0], ScreenUtils.getScreenSize(requireActivity())[1]);
        collageView.setTypeCollage(collageType);
        // Text collages load photos here with no SVG layout; the try block below loads them again
        // when a layout and template are given.
        if (collageType == LayoutConstants.COLLAGE_TEXT) {
            collageView.setCollageListener(this);
            collageView.loadPhotos();
        }
        // Any touch on the collage area goes through onCollageViewTouch.
        view.findViewById(R.id.main_collage_view).setOnTouchListener((r, event) -> CollageFragment.this.onCollageViewTouch(r, event));
        boolean showError = false;
        try {
            if (!(layoutSvgItem == null || templateModel == null)) {
                // Templates of type 8466 also load a picture from assets at
                // magazine/picture/<photo count>/<magazineImage>, and the collage takes that
                // picture's aspect ratio.
                if (templateModel.getType() == 8466) {
                    try (InputStream stream = getResources().getAssets().open("magazine/picture/" + templateModel.getPhotoCount() + "/" + templateModel.magazineImage)) {
                        Bitmap bitmap = BitmapFactory.decodeStream(stream);
                        collageView.setMagazine(bitmap);
                        // Width over height: a 1080 by 1350 picture gives 0.8, applied to both the
                        // collage view and its card so they keep the same shape.
                        float ratio = (((float) bitmap.getWidth()) * 1.0f) / ((float) bitmap.getHeight());
                        AppLog.debugTagged(TAG, "ratio=" + ratio);
                        collageView.setCollageViewRatio(ratio);
                        collageCardView.setCollageViewRatio(ratio);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Runs whether or not the magazine picture loaded, since an IOException is caught
                // inside and only logged.
                collageView.setLayoutStyle(layoutSvgItem);
                collageView.setCollageListener(this);
                collageView.loadPhotos();
            }
        } catch (OutOfMemoryError e2) {
            e2.printStackTrace();
            showError = true;
        } catch (Exception e3) {
            e3.printStackTrace();
            showError = true;
        }
        // On failure the listener is added so updateVisibleHeight keeps tracking the color menu's
        // height.
        if (showError) {
            CollageToast.show(requireActivity(), requireActivity(), getString(R.string.load_fail));
            layoutListener = () -> {
                CollageFragment.this.updateVisibleHeight();
            };
            requireActivity().findViewById(R.id.view_parent).getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * The name ic_bag_0.png clears the frame to color 0 instead of loading a pattern; any other
     * name is decoded from assets/bg and drawn as the frame pattern.
     */
    @Override
    public void onPatternSelected(String path) {
        Bitmap bitmap;
        if (path.equals("ic_bag_0.png")) {
            collageView.setFrameColor(0);
            collageView.invalidate();
            return;
        }
        try (InputStream stream = getResources().getAssets().open("bg/" + path)) {
            bitmap = BitmapFactory.decodeStream(stream);
            collageView.setFramePattern(bitmap);
            collageView.invalidate();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Resizes the card to the new ratio, then decides how the layout follows: text collages and
     * ratios outside needsSvgRatio stretch the current layout, while ratios 3, 4 and 5 load the
     * template's SVG drawn for that ratio.
     */
    @Override
    public void onRatioChanged(int type, float ratio) {
        // Kept so CollageEditorFragment reopens on the same ratio.
        ratioIndex = type;
        collageCardView.setCollageViewRatio(ratio);
        if (collageType == LayoutConstants.COLLAGE_TEXT) {
            collageView.setChangedRatioLayout(ratio);
        } else if (!needsSvgRatio(type)) {
            collageView.setChangedRatioLayout(ratio);
        } else if (templateModel == null) {
        } else {
            AppLog.debugTagged(TAG, "template path=" + templateModel.getSvgPath());
            try {
                // Swap the leading ratio folder of the template path for the chosen ratio
                String path = templateModel.getSvgPath();
                // Example: a path 11/a/b.svg with type 3 becomes 34/a/b.svg. With no slash,
                // indexOf gives -1 and substring throws, which the catch below turns into a plain
                // stretch.
                int idx = path.indexOf("/");
                String p2 = getRatioSuffix(type) + path.substring(idx);
                AppLog.debugTagged(TAG, "changedPath=" + p2);
                SVGItem svgItem = TemplateStore.loadSvgItem(requireActivity(), p2);
                collageView.changeRatioLayout(svgItem, ratio);
            } catch (Exception ex) {
                AppLog.debugTagged(CollageFragment.TAG, "onRatioChanged exception.............");
                ex.printStackTrace();
                // Any failure to build or load the ratio-specific SVG falls back to stretching the
                // current layout.
                collageView.setChangedRatioLayout(ratio);
            }
        }
    }

    /**
     * Used as the dialog button handler in the low-storage case of onClick.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onMoveStickerRight() {
        collageView.getCurrentSticker().moveRight();
    }

    /**
     * Loads an image from assets/bg and sets it as the selected sticker's background; the cast
     * expects a text sticker to be selected.
     */
    public void setStickerBackground(String fileName) {
        StickerView stickerView = collageView.getCurrentSticker();
        Bitmap bitmap = BitmapUtils.loadFromAssets(requireActivity(), "bg/" + fileName);
        ((TextSticker) stickerView).setBackgroundBitmap(bitmap);
    }

    /**
     * Index -1 means no sticker is selected, in which case the opacity change is dropped.
     */
    public void setStickerOpacity(int opacity) {
        int index = collageView.getStickerViewList().getSelectedIndex();
        if (index != -1) {
            collageView.getCurrentSticker().setOpacity(opacity);
        }
    }

    /**
     * Non-text stickers ignore alignment changes.
     */
    public void setTextAlign(int align) {
        StickerView stickerView = collageView.getCurrentSticker();
        if (stickerView instanceof TextSticker) {
            ((TextSticker) stickerView).setTextAlign(align);
        }
    }

    @Override
    public void onMoveStickerUp() {
        collageView.getCurrentSticker().moveUp();
    }

    @Override
    public void onMoveStickerDown() {
        collageView.getCurrentSticker().moveDown();
    }

    public void setTextColor(@ColorInt int color) {
        StickerView stickerView = collageView.getCurrentSticker();
        if (stickerView instanceof TextSticker) {
            ((TextSticker) stickerView).setTextColor(color);
        }
    }

    public void setTextFont(Typeface typeface) {
        StickerView stickerView = collageView.getCurrentSticker();
        if (stickerView instanceof TextSticker) {
            ((TextSticker) stickerView).setTypeface(typeface);
        }
    }

    @Override
    public void onZoomStickerIn() {
        collageView.getCurrentSticker().zoomIn();
    }

    public void setTextPadding(int padding) {
        StickerView stickerView = collageView.getCurrentSticker();
        if (stickerView instanceof TextSticker) {
            ((TextSticker) stickerView).setPaddingProgress(padding);
        }
    }

    public void setTextSize(int size) {
        Log.d("setTextSize ", " " + size);
        StickerView stickerView = collageView.getCurrentSticker();
        if (stickerView instanceof TextSticker) {
            ((TextSticker) stickerView).setTextSize(size);
        }
    }

    /**
     * Ratio indexes 3, 4 and 5 ("34", "45" and "11" in getRatioSuffix) have their own template
     * SVGs; the rest reuse the current layout.
     */
    private boolean needsSvgRatio(int type) {
        return type == 5 || type == 3 || type == 4;
    }

    // Folder prefix of the template SVGs for each ratio index
    private String getRatioSuffix(int type) {
        // Only onRatioChanged calls this, after needsSvgRatio has limited the type to 3, 4 or 5;
        // an unknown index returns an empty prefix.
        switch (type) {
            case 1:
                return "916";
            case 2:
                return "23";
            case 3:
                return "34";
            case 4:
                return "45";
            case 5:
                return "11";
            case 6:
                return "54";
            case 7:
                return "43";
            case 8:
                return "32";
            case 9:
                return "169";
            default:
                return "";
        }
    }

    /**
     * Opens the opacity slider seeded with the selected sticker's opacity, only when a bottom menu
     * exists and it isn't already the opacity menu.
     */
    @Override
    public void onEditStickerOpacity() {
        String curTag = OpacityFragment.class.getSimpleName();
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.bottom_menu);
        if (fragment != null && !(fragment instanceof OpacityFragment)) {
            int opacity = collageView.getCurrentSticker().getOpacity();
            Fragment opacityFragment = new OpacityFragment().setListener(this);
            Bundle args = new Bundle();
            args.putInt("OPACITY", opacity);
            opacityFragment.setArguments(args);
            requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                    .replace(R.id.bottom_menu, opacityFragment).addToBackStack(curTag).commit();
        }
    }

    /**
     * Sets the chosen image as the background bitmap, then calls applyBackground on the sticker so
     * it takes effect.
     */
    @Override
    public void onTextBackgroundSelected(String textResName) {
        setStickerBackground(textResName);
        ((TextSticker) collageView.getCurrentSticker()).applyBackground();
    }

    /**
     * Deselects every item and redraws; before onViewCreated or after onDestroyView it does
     * nothing.
     */
    public void refreshCollageView() {
        if (collageView != null) {
            collageView.deselectAll();
            collageView.invalidate();
        }
    }

    @Override
    public void onEditPhotoBorder() {
        AppLog.debugTagged(TAG, "onChangedPathBorderPhoto 123");
        addBackgroundFragment();
    }

    /**
     * Empties the selected slot instead of removing it, so the layout keeps its shape and the slot
     * can be filled again from the gallery.
     */
    @Override
    public void onDeletePhoto() {
        if (collageView != null && collageView.getPhotoViewList() != null && !collageView.getPhotoViewList().isEmpty()) {
            int curPhotoIdx = collageView.getPhotoViewList().getSelectedIndex();
            AppLog.debugTagged(TAG, "onDeletePhoto curPhotoIdx=" + curPhotoIdx);
            AppLog.debugTagged(TAG, "s1=" + collageView.getPhotoViewList().size() + "_s2=" + photoModels.size());
            // The equal-size check ensures curPhotoIdx points at the same slot in photoModels and
            // in the view list.
            if (curPhotoIdx >= 0 && photoModels.size() == collageView.getPhotoViewList().size() && curPhotoIdx < collageView.getPhotoViewList().size()) {
                PhotoView photoView = collageView.getPhotoViewList().get(curPhotoIdx);
                AppLog.debugTagged(TAG, "photoView=" + photoView);
                if (photoView == null) {
                    return;
                }
                Bitmap photoBitmap = photoView.getBitmap();
                // The photo is swapped for a black bitmap, likely sized from the old one, and the
                // border is set to a fixed color, so the cell stays drawn while empty.
                Bitmap blackBmp = BitmapUtils.createBlackBitmap(photoBitmap);
                photoView.setBitmap(blackBmp);
                photoView.setBorderColor(-16777216);
                // The null makes this slot count as empty for getEmptyPhotoIndexes and for the
                // gallery.
                photoModels.set(curPhotoIdx, null);
                collageView.invalidate();
                showCollageMenu();
            }
        }
    }

    public TemplateModel getTemplateModel() {
        return templateModel;
    }

    /**
     * Applies a template picked while editing. It does nothing before the view exists or for a
     * null template; otherwise it loads the magazine picture when needed, switches the layout, and
     * resizes photoModels to the new slot count.
     */
    public void setTemplate(TemplateModel template) {
        if (collageView != null && template != null) {
            layoutSvgItem = template.getSvgItem();
            templateModel = template;
            if (template.getType() == 8466) {
                try (InputStream stream = getResources().getAssets().open("magazine/picture/" + template.getPhotoCount() + "/" + template.magazineImage)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    collageView.setMagazine(bitmap);
                    float ratio = (((float) bitmap.getWidth()) * 1.0f) / ((float) bitmap.getHeight());
                    AppLog.debugTagged(TAG, "ratio=" + ratio);
                    collageView.setCollageViewRatio(ratio);
                    collageCardView.setCollageViewRatio(ratio);
                } catch (IOException e2) {
                    e2.printStackTrace();
                } catch (OutOfMemoryError e3) {
                    e3.printStackTrace();
                    CollageToast.show(requireActivity(), requireActivity(), getString(R.string.load_fail));
                    return;
                }
            }
            if (layoutSvgItem != null) {
                collageView.setChangedLayout(layoutSvgItem);
            }
            // Must come after templateModel is replaced, since it reads the new photo count.
            updateFooterGallery();
        }
    }

    /**
     * Opening the photo editor shows the background color menu, skipped if that menu is already
     * open, then redraws.
     */
    @Override
    public void onOpenPhotoEditor(int curPhotoIdx) {
        AppLog.debugTagged(TAG, "openPhotoviewEditor 2 at pos=" + curPhotoIdx);
        showBackgroundMenu();
        if (collageView != null) {
            collageView.invalidate();
        }
    }


    /**
     * Appends size nulls; openGallery calls it only while photoModels is empty.
     */
    private void addEmptyPhotos(int size) {
        for (int i = 0; i < size; i++) {
            photoModels.add(null);
        }
    }

    /**
     * Sets the new text, then reopens or syncs the text menu through openTextFragment. A non-text
     * selection is left unchanged.
     */
    public void updateStickerText(String text) {
        AppLog.debug("updateStickerTextFragment text=" + text + "_idx=" + collageView.getStickerViewList().getSelectedIndex());
        StickerView stickerView = collageView.getCurrentSticker();
        if (stickerView instanceof TextSticker) {
            ((TextSticker) stickerView).setText(text);
            openTextFragment();
        }
    }

    /**
     * The failed slot is marked empty and its view shows a load error; the toast adds the slot
     * index. Positions outside photoModels are ignored.
     */
    @Override
    public void onOutOfMemory(int errorPosition) {
        AppLog.debugTagged(TAG, "outOfMemoryError at " + errorPosition + "_size=" + photoModels.size());
        if (errorPosition >= 0 && errorPosition < photoModels.size()) {
            photoModels.set(errorPosition, null);
            CollageToast.show(requireActivity(), requireActivity(), getString(R.string.load_fail) + " " + errorPosition);
            collageView.getPhotoViewList().get(errorPosition).showLoadError();
        }
    }

    @Override
    public void onZoomStickerOut() {
        collageView.getCurrentSticker().zoomOut();
    }

    @Override
    public void onCloseSubMenu() {
        refreshCollageView();
        // Builds the main menu from MainActivity.collageType, where the other paths use
        // this.collageType.
        requireActivity().getSupportFragmentManager().popBackStack(TAG, 0);
        requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                .replace(R.id.bottom_menu, CollageMenuFragment.newInstance(MainActivity.collageType, this)).commit();
    }

    @Override
    public void onSaveFailed() {
        CollageToast.show(requireActivity(), requireActivity(), getString(R.string.save_fail));
        // Returns to the home tab only when MainActivity.collageType is 17.
        if (MainActivity.collageType == LayoutConstants.COLLAGE_PHOTO) {
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, HomeTabFragment.newInstance()).commit();
        }
    }

    /**
     * A selected photo with a bitmap leaves the menus as they are; with no selection, or an empty
     * cell, the main menu is shown.
     */
    @Override
    public void onPhotoClicked() {
        AppLog.debugTagged(TAG, "openPhotoviewEditor 2");
        int curPhotoIdx = collageView.getPhotoViewList().getSelectedIndex();
        if (curPhotoIdx >= 0 && curPhotoIdx < collageView.getPhotoViewList().size()) {
            PhotoView photoView = collageView.getPhotoViewList().get(curPhotoIdx);
            if (photoView != null && photoView.getBitmap() != null) {
                AppLog.debugTagged(TAG, "openPhotoviewEditor 3");
                return;
            }
        }
        AppLog.debugTagged(TAG, "openMenuFragment 4");
        showCollageMenu();
    }

    @Override
    public void onRotateStickerLeft() {
        collageView.getCurrentSticker().rotateLeft();
    }

    @Override
    public void onRotateStickerRight() {
        collageView.getCurrentSticker().rotateRight();
    }

    /**
     * ic_bag_0.jpg restores a plain background color instead of loading a file; any other name is
     * decoded from assets/bg as a background pattern.
     */
    @Override
    public void onBackgroundPatternSelected(String path) {
        PrefsManager.getInstance().putInt("KEY_RADIUS_BLUR", 1);
        if (!path.equals("ic_bag_0.jpg")) {
            try (InputStream stream = getResources().getAssets().open("bg/" + path)) {
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                collageView.setBackgroundPattern(bitmap);
                collageView.invalidate();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        } else {
            collageView.setBackgroundColor(-1);
            collageView.invalidate();
        }
    }

    @Override
    public void onSaveSuccess(String path) {
        // The path is kept so that onStart can launch the save screen later if the save finishes while
        // resumed is false.
        mSavedFilePath = path;
        if (resumed) {
            Intent intent = new Intent(requireActivity(), SaveActivity.class);
            intent.putExtra("save_img_file_path", path);
            intent.putExtra("VIEW_TYPE", "Collage");
            requireActivity().startActivity(intent);
            return;
        }
        // Read and cleared by onStart.
        pendingSave = true;
    }

    @Override
    public void onTextTabChanged(int stickerIdx) {
        openTextFragment();
    }

    @Override
    public void onMovePhotoUp() {
        AppLog.debugTagged(TAG, "onMoveUpPhoto");
        collageView.moveUpPhoto();
    }

    /**
     * Returns NO_COLOR when no sticker is selected, otherwise the text paint's color; a selected
     * sticker is cast to TextSticker.
     */
    public int getTextColor() {
        StickerView stickerView = collageView.getCurrentSticker();
        if (stickerView == null) {
            return LayoutConstants.NO_COLOR;
        }
        return ((TextSticker) stickerView).getTextPaint().getColor();
    }


    /**
     * Applies the gallery's result. A list whose length differs from photoModels is ignored, so
     * slot indexes always line up with the view's photos.
     */
    public void handlePickedPhotos(Intent data) {
        ArrayList<PhotoModel> pickedPhotoModelList = data.getParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS");
        AppLog.debugTagged(TAG, "handleOnImagePicked size list models = " + photoModels.size());
        if (photoModels.size() != pickedPhotoModelList.size()) {
            return;
        }
        int photoSize = pickedPhotoModelList.size();
        ArrayList<Integer> arrayList = new ArrayList<>();
        ArrayList<String> arrayList2 = new ArrayList<>();
        for (int j = 0; j < photoSize; j++) {
            PhotoModel checkPhotoModel = pickedPhotoModelList.get(j);
            PhotoModel oldPhotoModel = photoModels.get(j);
            // A slot counts as changed when exactly one side is null, the trimmed paths differ, or
            // its photo was edited in place. Example: old [a.jpg, null] and new [a.jpg, b.jpg]
            // give indexes [1] and paths [b.jpg]; a slot cleared to null is passed with a null
            // path.
            if (!(checkPhotoModel == null && oldPhotoModel == null) && (checkPhotoModel == null || oldPhotoModel == null || !checkPhotoModel.filePath.trim().equals(oldPhotoModel.filePath.trim()) || collageView.getPhotoViewList().get(j).isEdited())) {
                String filePath = null;
                AppLog.debugTagged(TAG, "changeddd at " + j);
                arrayList.add(Integer.valueOf(j));
                if (checkPhotoModel != null) {
                    filePath = checkPhotoModel.filePath;
                }
                arrayList2.add(filePath);
            }
        }
        // The picked list replaces the stored one completely, then only the changed slots are
        // handed to the view to reload.
        photoModels.clear();
        photoModels.addAll(pickedPhotoModelList);
        collageView.updatePhotos(arrayList, arrayList2);
    }

    /**
     * Only the photo-pick request with resultCode -1 is handled; other results fall through to the
     * base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("funcition", "2222222222");
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == -1) {
            Log.i("onActivityResultCollage", "onActivityResult: ");
            handlePickedPhotos(data);
        }
    }

    @Override
    public void onTextSpacingChanged(float letterSpacing) {
        StickerView stickerView = collageView.getCurrentSticker();
        if (stickerView instanceof TextSticker) {
            ((TextSticker) stickerView).setLetterSpacing(letterSpacing);
        }
    }

    @Override
    public void onSizeChanged(int progressSizeValue) {
        setTextSize(progressSizeValue);
    }


    /**
     * Returns the selected photo's border color, or NO_COLOR when there are no photos, nothing is
     * selected, or the photo is missing.
     */
    public int getBorderPhotoColor() {
        if (collageView.getPhotoViewList() == null || collageView.getPhotoViewList().isEmpty()) {
            return LayoutConstants.NO_COLOR;
        }
        int curPhotoIdx = collageView.getPhotoViewList().getSelectedIndex();
        if (curPhotoIdx >= 0 && curPhotoIdx < collageView.getPhotoViewList().size()) {
            PhotoView photoView = collageView.getPhotoViewList().get(curPhotoIdx);
            if (photoView == null) {
                return LayoutConstants.NO_COLOR;
            }
            // A paint with a shader draws a pattern, not a single color, so only shader-free
            // borders report their color.
            if (photoView.getBorderPaint() != null && photoView.getBorderPaint().getShader() == null) {
                return photoView.getBorderPaint().getColor();
            }
        }
        return LayoutConstants.NO_COLOR;
    }

    /**
     * Opens the text input screen over content_main for an existing text sticker, passing its
     * current text. Out-of-range indexes and non-text stickers are ignored.
     */
    @Override
    public void onInputTextSticker(int stickerIdx) {
        AppLog.debugTagged(TAG, "onInputTextSticker idx=" + stickerIdx + "_cur idx=" + collageView.getStickerViewList().getSelectedIndex());
        if (collageView != null && stickerIdx >= 0 && stickerIdx < collageView.getStickerViewList().size()) {
            StickerView stickerView = collageView.getStickerViewList().get(stickerIdx);
            if (stickerView instanceof TextSticker) {
                String curText = ((TextSticker) stickerView).getText();
                AppLog.debugTagged(TAG, "onInputTextSticker curText=" + curText);
                Fragment fragment = new TextInputFragment();
                Bundle arg = new Bundle();
                arg.putInt("EXTRA_COLLAGE_TYPE", collageType);
                // State 1 comes with the existing text here; the text button in onClick passes 2
                // with no text.
                arg.putInt("EXTRA_TEXT_INPUT_STATE", 1);
                arg.putString("EXTRA_CURRENT_TEXT_STICKER", curText);
                fragment.setArguments(arg);
                requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                        .add(R.id.content_main, fragment).addToBackStack(TextInputFragment.class.getSimpleName()).commit();
            }
        }
    }


    public int getFrameBorderColor() {
        return collageView.getFrameBorderColor();
    }

    @Override
    public void onFrameColorSelected(int color) {
        collageView.setFrameColor(color);
        collageView.invalidate();
    }

    /**
     * Applies a pattern border to the selected photo. ic_bag_0.png resets the border to a fixed
     * color instead; a name that fails to open or decode, or an out-of-memory error, leaves the
     * border unchanged.
     */
    @Override
    public void onBorderPatternSelected(String bgName) {
        Bitmap bmp;
        AppLog.debugTagged(TAG, "onPathBorderPatternListener bgName=" + bgName);
        if (collageView == null) {
            return;
        }
        PhotoViewList photoViewList = collageView.getPhotoViewList();
        if (photoViewList != null && !photoViewList.isEmpty()) {
            int curPhotoIdx = photoViewList.getSelectedIndex();
            AppLog.debugTagged(TAG, "onPathBorderPatternListener curPhotoIdx=" + curPhotoIdx);
            if (curPhotoIdx >= 0 && curPhotoIdx < photoViewList.size()) {
                PhotoView photoView = photoViewList.get(curPhotoIdx);
                AppLog.debugTagged(TAG, "onPathBorderPatternListener photoView=" + photoView);
                if (photoView != null) {
                    if (bgName.equals("ic_bag_0.png")) {
                        photoView.setBorderColor(-1);
                        collageView.invalidate();
                        return;
                    }
                    try (InputStream stream = requireActivity().getResources().getAssets().open("bg/" + bgName)) {
                        if (stream != null) {
                            bmp = BitmapFactory.decodeStream(stream);
                            if (bmp != null) {
                                photoView.setBorderPattern(bmp);
                                collageView.invalidate();
                                return;
                            }
                            return;
                        }
                        return;
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    } catch (OutOfMemoryError es) {
                        es.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sets a solid border color on the selected photo and redraws; it does nothing when nothing
     * valid is selected.
     */
    @Override
    public void onBorderColorSelected(int color) {
        AppLog.debugTagged(TAG, "onPathBorderColorListener color=" + color);
        if (collageView == null) {
            return;
        }
        PhotoViewList photoViewList = collageView.getPhotoViewList();
        if (photoViewList != null && !photoViewList.isEmpty()) {
            int curPhotoIdx = photoViewList.getSelectedIndex();
            AppLog.debugTagged(TAG, "onPathBorderColorListener curPhotoIdx=" + curPhotoIdx);
            if (curPhotoIdx >= 0 && curPhotoIdx < photoViewList.size()) {
                PhotoView photoView = photoViewList.get(curPhotoIdx);
                AppLog.debugTagged(TAG, "onPathBorderColorListener photoView=" + photoView);
                if (photoView != null) {
                    photoView.setBorderColor(color);
                    collageView.invalidate();
                }
            }
        }
    }

    /**
     * Replaces the selected photo's bitmap with the one delivered and marks it edited. The edited
     * flag makes handlePickedPhotos reload that slot from its file even if the gallery returns the
     * same path.
     */
    @Override
    public void deliverBitmap(Bitmap bitmap) {
        if (collageView != null && collageView.getPhotoViewList() != null) {
            int curPhotoIdx = collageView.getPhotoViewList().getSelectedIndex();
            if (curPhotoIdx >= 0 && curPhotoIdx < collageView.getPhotoViewList().size()) {
                Bitmap oldBmp = collageView.getPhotoViewList().get(curPhotoIdx).getBitmap();
                for (int i = 0; i < photoModels.size(); i++) {
                    AppLog.debugTagged(TAG, i + "=" + String.valueOf(photoModels.get(i)));
                }
                AppLog.debugTagged(CollageFragment.TAG, "--------------------------");
                // Getting back the same bitmap object counts as no change, so the edited flag
                // stays off.
                if (bitmap != oldBmp) {
                    collageView.getPhotoViewList().get(curPhotoIdx).setEdited(true);
                    collageView.getPhotoViewList().get(curPhotoIdx).setBitmap(bitmap);
                    collageView.invalidate();
                }
            }
        }
    }

    /**
     * Only the shown background is replaced; the original kept by onImageLoaded stays for the next
     * radius change.
     */
    @Override
    public void onBackgroundBlurred(Bitmap bitmap) {
        collageView.setBgGallery(bitmap);
    }

    /**
     * Opens FilterFragment over content_main with the selected photo's bitmap, only when a photo
     * is selected and its view exists.
     */
    @Override
    public void onFilterPhoto() {
        if (collageView != null) {
            PhotoViewList photoViewList = collageView.getPhotoViewList();
            if (photoViewList != null && photoViewList.getSelectedIndex() != -1 && photoViewList.get(photoViewList.getSelectedIndex()) != null) {
                FilterFragment filterFragment = FilterFragment.newInstance(collageView.getPhotoViewList().get(photoViewList.getSelectedIndex()).getBitmap(), this);
                requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                        .add(R.id.content_main, filterFragment).addToBackStack("FilterFragment").commit();
            }
        }
    }

    /**
     * Adds the chosen image as a sticker, then pops the top back-stack entry to close the sticker
     * picker.
     */
    @Override
    public void onPathClick(String path) {
        addBitmapSticker(path);
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Loads the asset from its path and places it on the collage as a bitmap sticker.
     */
    public void addBitmapSticker(String path) {
        BitmapSticker bitmapSticker = new BitmapSticker(collageView);
        bitmapSticker.setBitmap(BitmapUtils.loadFromAssets(requireActivity(), path));
        collageView.addSticker(bitmapSticker);
    }

    /**
     * The sticker is added to the view before its text is set; openTextFragment then works on
     * whichever sticker is current and opens the menu only if that is a text sticker.
     */
    public void addTextSticker(String text) {
        AppLog.debug("addStickerTextFragment");
        TextSticker textSticker = new TextSticker(collageView);
        collageView.addSticker(textSticker);
        textSticker.setText(text);
        openTextFragment();
    }

    /**
     * Clears cached preferences, removes the layout listener, releases the collage view and drops
     * the photo lists and template. Nulling collageView makes the null-checking callbacks do
     * nothing afterwards.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PrefsManager.clearCachedSettings();
        // The listener is removed with the same instance that was registered, while the activity's
        // view_parent is still reachable.
        if (layoutListener != null) {
            requireActivity().findViewById(R.id.view_parent).getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
        if (collageView != null) {
            collageView.release();
            collageView = null;
        }
        if (templateModel != null) {
            templateModel = null;
        }
        if (photoModels != null) {
            photoModels.clear();
            photoModels = null;
        }
        if (removedPhotoModels != null) {
            removedPhotoModels.clear();
            removedPhotoModels = null;
        }
        if (collageCardView != null) {
            collageCardView = null;
        }
    }

    /**
     * Unlike showEffectMenu, this adds no back-stack entry and doesn't check whether the frame
     * menu is already open.
     */
    public void showFrameMenu() {
        requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                .replace(R.id.bottom_menu, CollageFrameMenuFragment.newInstance().setListener(this)).commit();
    }

    /**
     * Handles the toolbar buttons: back, background editor, stickers, text, collage editor, save
     * and template, each opening its menu or action.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_back:
                requireActivity().onBackPressed();
                break;
            case R.id.btn_bg_editor: {
                Fragment fragment = new EditorFragment().setListener(this);
                fragment.setArguments(new Bundle());
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.bottom_menu, fragment, EditorFragment.class.getSimpleName())
                        .addToBackStack(EditorFragment.class.getSimpleName()).commit();
                break;
            }
            // Collects the first item of each sticker group keyed sticker1 through sticker15 as
            // the pager's list; this fragment serves as both listeners of the pager.
            case R.id.btn_collage_sticker: {
                ArrayList list = new ArrayList<>();
                for (int i = 1; i <= 15; i++) {
                    list.add(StickerRegistry.stickerGroups.get("sticker" + i).get(0));
                }
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                        .replace(R.id.bottom_menu, StickerPagerFragment.newInstance(null, list, this, this))
                        .addToBackStack(StickerPagerFragment.class.getSimpleName()).commit();
                break;
            }
            case R.id.btn_collage_text: {
                Fragment fragment = new TextInputFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("EXTRA_TEXT_INPUT_STATE", 2);
                bundle.putInt("EXTRA_COLLAGE_TYPE", collageType);
                fragment.setArguments(bundle);
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                        .add(R.id.content_main, fragment)
                        .addToBackStack(TextInputFragment.class.getSimpleName()).commit();
                break;
            }
            // The editor starts with the collage's frame color, background color and last ratio
            // index, so its controls show the current state.
            case R.id.btn_edit: {
                Fragment fragment = new CollageEditorFragment().setListener(this);
                Bundle bundle = new Bundle();
                bundle.putInt("EXTRA_COLOR_FRAME_COLLAGEVIEW", collageView.getFrameBorderColor());
                bundle.putInt("EXTRA_BG_COLLAGEVIEW_COLOR_2", getBackgroundColor());
                bundle.putInt("INDEX_POSITION_RATIO", ratioIndex);
                fragment.setArguments(bundle);
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.bottom_menu, fragment, CollageEditorFragment.class.getSimpleName())
                        .addToBackStack(CollageEditorFragment.class.getSimpleName()).commit();
                break;
            }
            case R.id.btn_save: {
                // Low storage stops the save and shows a dialog that only dismisses; the message
                // is formatted with the number 2.
                if (StorageUtils.isStorageLow()) {
                    CollageDialog.show(requireActivity(),
                            String.format(getResources().getString(R.string.no_space_left_on_device), Integer.valueOf(2)),
                            (dialog, which) -> dismissDialog(dialog, which));
                    return;
                }
                // The image is saved at the screen's width and height, and ShareUtils.isSaving is
                // then set to true.
                int width = ScreenUtils.getScreenSize(requireActivity())[0];
                int height = ScreenUtils.getScreenSize(requireActivity())[1];
                collageView.saveImage(width, height);
                ShareUtils.isSaving = true;
                break;
            }
            case R.id.btn_template: {
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                        .replace(R.id.bottom_menu, TemplateFragment.newInstance(templateModel))
                        .addToBackStack(TemplateFragment.class.getSimpleName()).commit();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onMovePhotoDown() {
        collageView.moveDownPhoto();
    }


    @Override
    public void onOpacityChanged(int opacity) {
        setStickerOpacity(opacity);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onZoomIn() {
        collageView.zoomPhoto();
    }

    @Override
    public void onMovePhotoRight() {
        collageView.moveRightPhoto();
    }


    @Override
    public void onMovePhotoLeft() {
        collageView.moveLeftPhoto();
    }

    @Override
    public void onLeftAlignSelected() {
        // Passes a fixed value to setTextAlign, which sets the text alignment.
        setTextAlign(TextSticker.ALIGN_LEFT);
    }

    /**
     * Mirrors a photo swap in the view so photoModels stays aligned; indexes outside the list are
     * ignored.
     */
    @Override
    public void onSwapPhotos(int curIndex, int targetIndex) {
        if (curIndex >= 0 && targetIndex >= 0 && !photoModels.isEmpty() && curIndex < photoModels.size() && targetIndex < photoModels.size()) {
            PhotoModel curInfo = photoModels.get(curIndex);
            photoModels.set(curIndex, photoModels.get(targetIndex));
            photoModels.set(targetIndex, curInfo);
        }
    }

    @Override
    public void onRightAlignSelected() {
        setTextAlign(TextSticker.ALIGN_RIGHT);
    }

    @Override
    public void onFlipVertical() {
        collageView.flipPhoto();
    }

    @Override
    public void onPaddingChanged(int padding) {
        setTextPadding(padding);
    }

    @Override
    public void onRotateLeft() {
        collageView.rotatePhotoLeft();
    }

    /**
     * Reuses openGallery with the selected slot, so having no selection (-1) opens nothing.
     */
    @Override
    public void onReplacePhoto() {
        openGallery(collageView.getPhotoViewList().getSelectedIndex());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_collage, container, false);
    }

    @Override
    public void onCenterAlignSelected() {
        setTextAlign(TextSticker.ALIGN_CENTER);
    }

    public int getBackgroundColor() {
        return collageView.getBackgroundColor();
    }

    @Override
    public void onCollapse() {
        requireActivity().onBackPressed();
    }

    @Override
    public void onFontChanged(Typeface typeface) {
        setTextFont(typeface);
    }

    @Override
    public void onTextColorSelected(int color) {
        setTextColor(color);
    }

    /**
     * Passes the slider value together with its bounds so the collage view can scale the margin
     * itself.
     */
    @Override
    public void onMarginChanged(int marginProgressValue, int min, int max) {
        collageView.setPhotoMargin(marginProgressValue, min, max);
    }

    @Override
    public void onRoundChanged(int radiusProgressValue, int min, int max) {
        collageView.setPhotoRound(radiusProgressValue, min, max);
    }

    @Override
    public void onMirrorPhoto() {
        AppLog.debug("roate90 onMirror90Photo");
        collageView.mirrorPhoto();
    }
}
