/*
 * Runs the main photo editing screen. It decodes one picked photo off the main thread, shows it,
 * and lays a CollageView of movable sticker and text items over it. Tool buttons add editor
 * fragments to the activity back stack and pass this fragment as their callback. Each result
 * callback replaces currentBitmap, copies it into BitmapHolder.sharedBitmap and refreshes the
 * view. Collage touch, select and delete events open, swap or pop the bottom text and sticker
 * menus. Saving flattens the photo and every overlay item into one bitmap for SaveImageTask, and
 * the result opens SaveActivity either at once or at the next onStart.
 */
package dallavan.com.photoblender.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import dallavan.com.lib_filter.filter.FilterFragment;
import dallavan.com.lib_gallery.model.PhotoModel;
import dallavan.com.photoblender.activity.SaveActivity;
import dallavan.com.photoblender.adapter.sticker.StickerAdapter;
import dallavan.com.photoblender.adapter.sticker.StickerOperationAdapter;
import dallavan.com.photoblender.adapter.collage.FontAdapter;
import dallavan.com.photoblender.custom.dialog.ProgressDialogHelper;
import dallavan.com.photoblender.custom.text.CollageView;
import dallavan.com.photoblender.custom.text.StickerItem;
import dallavan.com.photoblender.custom.text.TextItem;
import dallavan.com.photoblender.custom.text.TextItemView;
import dallavan.com.photoblender.fragment.text.TextMenuFragment;
import dallavan.com.photoblender.fragment.text.TextSizeFragment;
import dallavan.com.photoblender.fragment.text.TextStyleFragment;
import dallavan.com.photoblender.model.StickerModel;
import dallavan.com.photoblender.model.TextModel;
import dallavan.com.photoblender.utils.ActivityLauncher;
import dallavan.com.photoblender.utils.AnalyticsManager;
import dallavan.com.photoblender.utils.BitmapHelper;
import dallavan.com.photoblender.utils.BitmapLoader;
import app.helper.AppLog;
import dallavan.com.photoblender.utils.EditorUtils;
import dallavan.com.photoblender.utils.ExitDialog;
import dallavan.com.photoblender.utils.PermissionUtils;
import dallavan.com.photoblender.utils.SaveImageTask;

import com.app.editor.photoeditor.R;
import com.dallavan.core.AdHelper;
import com.dallavan.core.AdManager;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.File;
import java.util.ArrayList;

import app.ads.ui.NativeAdDialog;
import holder.BitmapHolder;
import photoeditor.fragment.OpacityFragment;
import photoeditor.fragment.StickerEditFragment;
import stickers.StickerRegistry;

/**
 * Edit image library fragment
 */

public class PhotoLibraryFragment extends BasePermissionFragment implements View.OnClickListener, StickerAdapter.OnStickerClickListener, TextItem.TextItemListener, StickerOperationAdapter.OnStickerOperationListener, OpacityFragment.Callback, TextStyleFragment.TextStyleListener, FontAdapter.FontListener, SplashFragment.OnSplashSaveListener, BlurFragment.BlurSaveListener, PhotoMirrorFragment.MirrorCallback, SquareFragment.SquareCallback, FlareFragment.FlareResultListener,
        FilterFragment.FilterListener, ImageEditFragment.EditResultListener, ExitDialog.Listener, SaveImageTask.SaveResultListener, StickerFragment.StickerDoneListener, OverlayEditFragment.OnBitmapReadyListener, TextSizeFragment.TextSizeListener, TextStickerInputFragment.TextInputListener, StickerEditFragment.Callback, TextMenuFragment.TextMenuListener, CropFragment.OnCropDoneListener {

    /**
     * Screen size, used as the decode bounds for the picked photo. It is re-measured before each
     * load, reset and layout refresh, because reloadImage and LoadImageTask read it directly.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Read from the "PICK_IMAGE_MODEL" argument. Its filePath is the file that LoadImageTask
     * decodes.
     */
    private PhotoModel pickedModel;
    private ImageView photoView;
    /**
     * Path of the original photo. It is also written to default shared preferences under
     * "img_path" so the reset button can decode it again, and it is the source handed to the
     * mirror tool.
     */
    private String imagePath;

    private CollageView collageView;
    /**
     * Rebuilt from the collage items by saveTextItems on each render, with matrices already mapped
     * to bitmap pixels.
     */
    private final ArrayList<StickerModel> stickerItems = new ArrayList<>();
    private final ArrayList<TextModel> textItems = new ArrayList<>();
    /**
     * One entry per added sticker. In this class only its size matters, as the counter behind the
     * 18-sticker cap.
     */
    private final ArrayList<Bitmap> stickerBitmaps = new ArrayList<>();

    /**
     * Created by the LoadImageTask constructor and set to null in onPause, so every later use
     * first checks for null.
     */
    private ProgressDialog progressDialog;
    private LoadImageTask loadTask;
    /**
     * The working photo. Every editor result replaces it, and renderBitmap draws the overlays onto
     * a new bitmap of its exact size.
     */
    private Bitmap currentBitmap;
    /**
     * Taken from the "photo_type" argument. It decides which of the splash, blur and mirror
     * buttons stay visible, and it is passed on to SaveImageTask.
     */
    private int photoType;
    private LinearLayoutCompat blurButton, splashButton, mirrorButton;
    private TextView titleView;
    /**
     * Set by onImageSaved when the save finishes while the fragment is stopped. onStart then
     * clears it and opens SaveActivity with savedUri.
     */
    private boolean pendingSave = false;
    private Uri savedUri;
    /**
     * Set by LoadImageTask when it completes, so onStart can dismiss a progress dialog that was
     * left showing because the load ended while the fragment was stopped.
     */
    private boolean loadFinished;
    /**
     * True between onStart and onStop. It starts true so a save arriving before
     * the first onStart opens SaveActivity immediately.
     */
    private boolean isStarted = true;
    private long lastClickTime = 0;

    /**
     * Rejects a click that comes less than 500 ms after the last accepted click. Only accepted
     * clicks move the timestamp. For taps at 0, 300 and 600 ms, the tap at 300 is rejected (300 <
     * 500) and the tap at 600 is accepted (600 - 0 = 600).
     */
    private boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500) return true;
        lastClickTime = now;
        return false;
    }

    private RelativeLayout libraryContainer;

    /**
     * Set by onItemTouched and read by the onItemSelected call that follows, so a touched item
     * always gets a fresh edit menu pushed. It is cleared after use and also by addOrEditText.
     */
    private boolean isNewItem = false;
    /**
     * Public flag that most tool buttons reset to false before opening their editor.
     */
    public boolean menuOpen;

    // ===== LIFECYCLE =====

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container. All view lookups happen in onViewCreated.
        return inflater.inflate(R.layout.fragment_library, container, false);
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Shows the native ad slot only when AdManager already holds at least one native ad. Otherwise
     * the slot is set to GONE, so it takes no layout space.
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

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Order matters here. bindViews must run before readPhotoType, which hides buttons held in
        // the bound fields. Without storage permission the photo is not loaded here, and
        // loadPickedImage has to be called separately.
        super.onViewCreated(view, savedInstanceState);
        setupAdView(view);
        bindViews(view);
        readPhotoType();
        if (PermissionUtils.hasStoragePermissions(requireContext())) {
            loadPickedImage();
        }
        // Keeps the soft keyboard hidden whenever this editing window gains focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        AnalyticsManager.logEditImageScreen();
    }

    /**
     * The splash, blur and mirror buttons are kept as fields because readPhotoType hides them.
     * Every tool, exit, reset and save button routes to onClick.
     */
    private void bindViews(View view) {
        photoView = view.findViewById(R.id.img_photo);

        splashButton = view.findViewById(R.id.btn_Slash);
        blurButton = view.findViewById(R.id.btn_Blur);
        mirrorButton = view.findViewById(R.id.btn_Mirror);
        titleView = view.findViewById(R.id.title_lib);

        view.findViewById(R.id.btn_Overlay).setOnClickListener(this);
        view.findViewById(R.id.btn_Filter).setOnClickListener(this);
        view.findViewById(R.id.btn_Edit).setOnClickListener(this);
        view.findViewById(R.id.btn_Flare).setOnClickListener(this);
        view.findViewById(R.id.btn_sticker).setOnClickListener(this);
        view.findViewById(R.id.btn_text).setOnClickListener(this);

        view.findViewById(R.id.btn_library_exit).setOnClickListener(this);
        view.findViewById(R.id.btn_library_reset).setOnClickListener(this);
        view.findViewById(R.id.btn_library_save).setOnClickListener(this);

        splashButton.setOnClickListener(this);
        blurButton.setOnClickListener(this);
        mirrorButton.setOnClickListener(this);

        collageView = view.findViewById(R.id.collageview_photo);
        // The container used to post layoutCollage, so the collage re-layout runs after the
        // pending layout pass.
        libraryContainer = view.findViewById(R.id.container_library);
    }

    /**
     * Values 8, 3 and 6 each keep exactly one of the splash, blur and mirror buttons and set the
     * matching title. Any other value, or missing arguments, leaves all three visible. Every
     * editor callback calls this again, so the visibility is re-applied after each tool returns.
     */
    private void readPhotoType() {
        if (getArguments() != null) {
            photoType = getArguments().getInt("photo_type");
            switch (photoType) {
                case 8:
                    mirrorButton.setVisibility(View.GONE);
                    blurButton.setVisibility(View.GONE);
                    titleView.setText(R.string.splash);
                    break;
                case 3:
                    mirrorButton.setVisibility(View.GONE);
                    splashButton.setVisibility(View.GONE);
                    titleView.setText(R.string.blur);
                    break;
                case 6:
                    splashButton.setVisibility(View.GONE);
                    blurButton.setVisibility(View.GONE);
                    titleView.setText(R.string.mirror);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Delayed by 200 ms so the keyboard is hidden after focus settles. The safe version returns
        // quietly if the fragment is detached by then.
        new Handler().postDelayed(this::hideKeyboardSafe, 200);
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;

        // onPostExecute skips the dismissal while the fragment is stopped, but it always sets
        // loadFinished. This branch finishes that dismissal once the fragment is visible again.
        if (loadFinished) {
            loadFinished = false;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        // Replays a save that finished while stopped, using the same "save_img_file_path" extra as
        // onImageSaved.
        if (pendingSave) {
            pendingSave = false;
            Intent intent = new Intent(requireActivity(), SaveActivity.class);
            intent.putExtra("save_img_file_path", savedUri.toString());
            startActivity(intent);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // While this is false, onImageSaved stores its result instead of starting an activity.
        isStarted = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the static lastRatioIndex on PhotoMirrorFragment to 5 when this screen is
        // destroyed, so its value does not carry into the next editing screen.
        PhotoMirrorFragment.lastRatioIndex = 5;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running would hand its photo to this destroyed view and a detached host.
        if (loadTask != null) {
            // cancel(false) does not interrupt doInBackground. It only ensures that AsyncTask
            // calls onCancelled instead of onPostExecute, so the finished decode never reaches
            // this view.
            loadTask.cancel(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the reference as well as dismissing means onStart, onPostExecute and
        // onPreExecute all see null for this dialog until a new LoadImageTask creates one.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Deselects every collage item. A NullPointerException, such as one from a collageView that is
     * not yet bound, is printed and ignored.
     */
    public void clearSelection() {
        try {
            collageView.deselectAll();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    // ===== IMAGE SETUP =====

    public void loadPickedImage() {
        // With arguments, the method reads the Parcelable model, records its path for reset,
        // measures the screen and decodes in the background. The "PICK_IMAGE_MODEL" entry must be
        // present, because its filePath is read directly.
        if (getArguments() != null) {
            pickedModel = getArguments().getParcelable("PICK_IMAGE_MODEL");
            imagePath = pickedModel.filePath;
            // Stored so the reset button can decode the untouched original later, after edits have
            // replaced currentBitmap.
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                    .putString("img_path", imagePath).apply();

            displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // The constructor creates the progress dialog, and execute then shows it in
            // onPreExecute before the background decode starts.
            loadTask = new LoadImageTask(getActivity());
            loadTask.execute();
        } else {
            // Without arguments, the screen reuses whatever bitmap BitmapHolder currently shares,
            // synchronously and without a dialog.
            currentBitmap = BitmapHolder.sharedBitmap;
            photoView.setImageBitmap(currentBitmap);
            updateDisplayMetrics();
        }
    }

    /**
     * Positive action of the reset dialog. It decodes the stored original path again within the
     * screen bounds and replaces both the shared and working bitmaps, discarding all photo edits.
     * Overlay items in collageView are left as they are. A null decode finishes the host activity.
     */
    private void reloadImage(String path, DialogInterface dialogInterface, int i) {
        BitmapHolder.sharedBitmap = BitmapLoader.loadBitmap(path,
                displayMetrics.widthPixels, displayMetrics.heightPixels);
        if (BitmapHolder.sharedBitmap == null) {
            requireActivity().finish();
        }
        currentBitmap = BitmapHolder.sharedBitmap;
        photoView.setImageBitmap(currentBitmap);
    }

    /**
     * Shows the working bitmap and publishes it through BitmapHolder.sharedBitmap, so the editors
     * that read the shared holder start from the current state.
     */
    private void applyBitmap() {
        photoView.setImageBitmap(currentBitmap);
        BitmapHolder.sharedBitmap = currentBitmap;
        updateDisplayMetrics();
    }

    /**
     * Re-measures the display and posts the collage re-layout to libraryContainer. The post makes
     * it run after the image view has taken its new bitmap's size.
     */
    private void updateDisplayMetrics() {
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        libraryContainer.post(this::layoutCollage);
    }

    /**
     * Re-centres the collage with WRAP_CONTENT on both axes so it resizes around the new content,
     * then redraws the items.
     */
    private void layoutCollage() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        collageView.setLayoutParams(params);
        collageView.invalidate();
    }

    /**
     * Ratio that maps collage view coordinates to bitmap pixels. For example, a 2000 px wide
     * bitmap in a 1000 px wide view gives 2.0. A view not yet laid out has width 0, and float
     * division then yields Infinity.
     */
    private float getScale() {
        return currentBitmap.getWidth() * 1.0f / collageView.getWidth();
    }

    // ===== STICKER / TEXT MANAGEMENT =====

    private void addOrEditText(String text, boolean isNew) {
        // The isNew argument comes from TextStickerInputFragment. The text button opens it with
        // false and onTextEditRequested opens it with true, so false adds a new item and true
        // replaces the text of the selected item. It does that only when the selected item is a
        // TextItemView.
        isNewItem = false;
        if (!isNew) {
            TextItemView textItem = new TextItemView(collageView);
            textItem.setText(text);
            textItem.setListener(this);
            // New text items start white. The color, pattern, font, size and padding callbacks
            // change them later.
            textItem.setColor(requireActivity().getResources().getColor(R.color.white));
            collageView.addItem(textItem);
            collageView.invalidate();
            collageView.refresh();

            // The new text item gets its menu straight away. The four listener slots all point to
            // this fragment, and the size and padding arguments seed the menu controls from the
            // new item.
            Fragment menuFragment = TextMenuFragment.newInstance(
                    R.id.collageview_photo,
                    this, this, this, this
            );
            Bundle args = new Bundle();
            args.putBoolean("EXPAND_KEY", true);
            args.putFloat("TEXT_SIZE", textItem.getTextSize());
            args.putFloat("PADDING_TEXT", textItem.getPadding());
            menuFragment.setArguments(args);

            // Added rather than replaced, and tagged with the class name on the back stack, so
            // popBackStack removes exactly this menu.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                    .add(R.id.container_menu_bottom, menuFragment)
                    .addToBackStack(TextMenuFragment.class.getSimpleName())
                    .commit();
        } else if (collageView.getCurrentItem() instanceof TextItemView) {
            ((TextItemView) collageView.getCurrentItem()).setText(text);
        }
    }

    /**
     * The check uses size > 17, so the 18th sticker is still accepted and the 19th shows the
     * toast. The asset is decoded twice: once for the counter list and once for the item. The new
     * sticker's alpha is stored in EditorUtils.lastOpacity so the opacity controls start from it.
     */
    private void addSticker(String path) {
        if (stickerBitmaps.size() > 17) {
            Toast.makeText(requireContext(), "18 sticker max", Toast.LENGTH_SHORT).show();
            return;
        }
        StickerItem sticker = new StickerItem(collageView);
        sticker.setListener(this);
        stickerBitmaps.add(BitmapHelper.decodeAsset(getResources(), path));
        sticker.setBitmap(BitmapHelper.decodeAsset(getResources(), path));
        collageView.addItem(sticker);
        EditorUtils.lastOpacity = sticker.getAlpha();
        collageView.invalidate();
    }

    /**
     * Rebuilds both model lists from the collage items in list order. Each matrix is scaled from
     * view to bitmap coordinates, and items that are neither stickers nor text views are skipped.
     */
    private void saveTextItems() {
        ArrayList<TextItem> items = collageView.getListItem();
        textItems.clear();
        stickerItems.clear();

        for (int i = 0; i < items.size(); i++) {
            TextItem item = items.get(i);
            if (item instanceof StickerItem) {
                stickerItems.add(new StickerModel(
                        item.getBitmap(),
                        scaleMatrix(item.getMatrix(), getScale()),
                        ((StickerItem) item).getAlpha()
                ));
            } else if (item instanceof TextItemView) {
                textItems.add(new TextModel(
                        item.getBitmap(),
                        scaleMatrix(item.getMatrix(), getScale()),
                        ((TextItemView) item).getPaint()
                ));
            }
        }
    }

    /**
     * Returns null when there is no photo. Otherwise it draws the photo and then every sticker
     * with its own alpha. Every text item follows, so text always lands above stickers whatever
     * their order in the collage.
     */
    private Bitmap renderBitmap() {
        if (currentBitmap == null) return null;

        saveTextItems();

        TextPaint textPaint = new TextPaint();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Bitmap result = Bitmap.createBitmap(
                currentBitmap.getWidth(),
                currentBitmap.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(result);
        // The draw filter clears no flags and adds FILTER_BITMAP_FLAG. This gives bilinear
        // filtering on every bitmap draw, which smooths scaled and rotated overlays.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));

        canvas.drawBitmap(currentBitmap, 0, 0, paint);

        for (int i = 0; i < stickerItems.size(); i++) {
            paint.setAlpha(stickerItems.get(i).getAlpha());
            canvas.drawBitmap(stickerItems.get(i).getBitmap(),
                    stickerItems.get(i).getMatrix(), paint);
        }
        // Text items are drawn from their pre-rendered bitmaps. The text paint only copies the
        // item paint's color, typeface and shader for that draw.
        for (int i = 0; i < textItems.size(); i++) {
            textPaint.setColor(textItems.get(i).getPaint().getColor());
            textPaint.setTypeface(textItems.get(i).getPaint().getTypeface());
            textPaint.setShader(textItems.get(i).getPaint().getShader());
            canvas.drawBitmap(textItems.get(i).getBitmap(),
                    textItems.get(i).getMatrix(), textPaint);
        }
        return result;
    }

    /**
     * Produces a copy of the matrix whose whole mapping is multiplied by scale, and the input
     * matrix is left unchanged. The same factor is used on both axes. values[2] and values[5] are
     * the translation entries of the 3x3 matrix.
     */
    private Matrix scaleMatrix(Matrix matrix, float scale) {
        Matrix result = new Matrix(matrix);
        float[] values = new float[9];
        matrix.getValues(values);

        float translateX = values[2];
        float translateY = values[5];

        // preScale multiplies the scale, skew and rotation part but keeps the translation. The
        // post translation of t*(scale-1) then turns the translation into t*scale. For example,
        // with scale 2 and a translation of (100, 50), preScale leaves (100, 50), and adding (100,
        // 50) gives (200, 100).
        result.preScale(scale, scale);

        Matrix translateMatrix = new Matrix();
        translateMatrix.setTranslate(
                (translateX * scale) - translateX,
                (translateY * scale) - translateY
        );
        result.postConcat(translateMatrix);

        return result;
    }

    // ===== KEYBOARD =====

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) requireActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (requireActivity().getCurrentFocus() != null) {
            View currentFocus = requireActivity().getCurrentFocus();
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    private void hideKeyboardSafe() {
        if (getActivity() == null) return;
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (getActivity().getCurrentFocus() != null) {
            View currentFocus = getActivity().getCurrentFocus();
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    // ===== TEXT INPUT LISTENER =====

    @Override
    public void onTextSaved(String text, boolean isNew) {
        // Hides the keyboard after the same 200 ms delay used in onResume, through the variant
        // that tolerates detachment.
        addOrEditText(text, isNew);
        new Handler().postDelayed(this::hideKeyboardSafe, 200);
    }

    // ===== STICKER / TEXT EDIT LISTENERS =====

    @Override
    public void onAlphaChanged(int alpha) {
        // Adds 20 to the control value, so 0 becomes alpha 20 and 235 becomes 255. The selected
        // item must be a StickerItem, or the cast fails.
        if (collageView.getCurrentItem() == null) return;
        ((StickerItem) collageView.getCurrentItem()).setAlpha(alpha + 20);
        collageView.invalidate();
    }

    /**
     * This and the seven nudge handlers below share one shape: return when nothing is selected,
     * cast the selection to StickerItem, change it by a fixed step, and redraw. Scaling is
     * multiplicative, so two zoomIn calls give 1.05 * 1.05 = 1.1025.
     */
    @Override
    public void zoomIn() {
        if (collageView.getCurrentItem() == null) {
            return;
        }
        ((StickerItem) collageView.getCurrentItem()).scale(1.05f);
        collageView.invalidate();
    }

    @Override
    public void zoomOut() {
        if (collageView.getCurrentItem() == null) {
            return;
        }
        ((StickerItem) collageView.getCurrentItem()).scale(0.95f);
        collageView.invalidate();
    }

    /**
     * Each move passes a different first argument (1 to 4) together with a 5-pixel offset on one
     * axis. Up and left use negative offsets.
     */
    @Override
    public void moveUp() {
        if (collageView.getCurrentItem() == null) {
            return;
        }
        ((StickerItem) collageView.getCurrentItem()).move(1, 0, -5);
        collageView.invalidate();
    }

    @Override
    public void moveDown() {
        if (collageView.getCurrentItem() == null) {
            return;
        }
        ((StickerItem) collageView.getCurrentItem()).move(2, 0, 5);
        collageView.invalidate();
    }

    @Override
    public void moveLeft() {
        if (collageView.getCurrentItem() == null) {
            return;
        }
        ((StickerItem) collageView.getCurrentItem()).move(3, -5, 0);
        collageView.invalidate();
    }

    @Override
    public void moveRight() {
        if (collageView.getCurrentItem() == null) {
            return;
        }
        ((StickerItem) collageView.getCurrentItem()).move(4, 5, 0);
        collageView.invalidate();
    }

    /**
     * rotateLeft and rotateRight pass the same step of 2 with opposite signs, so one of each
     * cancels out.
     */
    @Override
    public void rotateLeft() {
        if (collageView.getCurrentItem() == null) {
            return;
        }
        ((StickerItem) collageView.getCurrentItem()).rotate(-2);
        collageView.invalidate();
    }

    @Override
    public void rotateRight() {
        if (collageView.getCurrentItem() == null) {
            return;
        }
        ((StickerItem) collageView.getCurrentItem()).rotate(2);
        collageView.invalidate();
    }

    @Override
    public void onDoneClicked() {
        // Deselects everything and pops the top back stack entry, which closes the menu that fired
        // this callback.
        clearSelection();
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    // ===== TEXT ITEM LISTENER =====

    @Override
    public void onItemTouched(TextItem item) {
        // Marks the next onItemSelected as a fresh touch so that it pushes a new edit menu. An
        // open text or sticker menu is popped, but only while the back stack holds more than one
        // entry, so the last entry is never popped here.
        if (getActivity() == null) return;
        isNewItem = true;

        Fragment fragment = getActivity()
                .getSupportFragmentManager()
                .findFragmentById(R.id.container_menu_bottom);

        if (fragment instanceof TextMenuFragment) {
            collageView.deselectItem();
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }

        if (fragment instanceof StickerFragment || fragment instanceof StickerEditFragment) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onItemSelected(TextItem item, boolean expand) {
        // Sticker branch: when no touch preceded this call and the picker is showing, the picker
        // is popped. After a touch, the edit menu is always pushed. Otherwise it is pushed only
        // when it is not already open. The text branch follows the same pattern with
        // TextMenuFragment.
        if (getActivity() == null) return;

        Fragment fragment = getActivity()
                .getSupportFragmentManager()
                .findFragmentById(R.id.container_menu_bottom);

        if (item instanceof StickerItem) {
            if (!isNewItem && fragment instanceof StickerFragment) {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }

            // The fragment lookup was made before any popBackStack call, and popping is
            // asynchronous, so this branch pushes without re-checking what is showing.
            if (isNewItem) {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(
                                R.anim.menu_up, R.anim.menu_down,
                                R.anim.menu_pop_enter, R.anim.menu_pop_exit
                        )
                        .add(R.id.container_menu_bottom, StickerEditFragment.newInstance(
                                null, this, this, ((StickerItem) item).getAlpha()))
                        .addToBackStack(StickerEditFragment.class.getSimpleName())
                        .commit();
                isNewItem = false;
                return;
            }

            if (!(fragment instanceof StickerEditFragment)) {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(
                                R.anim.menu_up, R.anim.menu_down,
                                R.anim.menu_pop_enter, R.anim.menu_pop_exit
                        )
                        .add(R.id.container_menu_bottom, StickerEditFragment.newInstance(
                                null, this, this, ((StickerItem) item).getAlpha()))
                        .addToBackStack(StickerEditFragment.class.getSimpleName())
                        .commit();
            }
            isNewItem = false;
        } else if (item instanceof TextItemView) {
            if (fragment instanceof StickerFragment) {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }

            if (isNewItem) {
                TextItemView textItem = (TextItemView) item;
                Fragment menuFragment = TextMenuFragment.newInstance(
                        R.id.collageview_photo,
                        this, this, this, this
                );
                Bundle args = new Bundle();
                // EXPAND_KEY is the inverse of the expand flag reported by the collage.
                args.putBoolean("EXPAND_KEY", !expand);
                args.putFloat("TEXT_SIZE", textItem.getTextSize());
                args.putFloat("PADDING_TEXT", textItem.getPadding());
                menuFragment.setArguments(args);

                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(
                                R.anim.menu_up, R.anim.menu_down,
                                R.anim.menu_pop_enter, R.anim.menu_pop_exit
                        )
                        .add(R.id.container_menu_bottom, menuFragment)
                        .addToBackStack(TextMenuFragment.class.getSimpleName())
                        .commit();
                isNewItem = false;
                return;
            }

            if (!(fragment instanceof TextMenuFragment)) {
                TextItemView textItem = (TextItemView) item;
                Fragment menuFragment = TextMenuFragment.newInstance(
                        R.id.collageview_photo,
                        this, this, this, this
                );
                Bundle args = new Bundle();
                args.putBoolean("EXPAND_KEY", !expand);
                args.putFloat("TEXT_SIZE", textItem.getTextSize());
                args.putFloat("PADDING_TEXT", textItem.getPadding());
                menuFragment.setArguments(args);

                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(
                                R.anim.menu_up, R.anim.menu_down,
                                R.anim.menu_pop_enter, R.anim.menu_pop_exit
                        )
                        .add(R.id.container_menu_bottom, menuFragment)
                        .addToBackStack(TextMenuFragment.class.getSimpleName())
                        .commit();
            }
        }
    }

    @Override
    public void onItemReleased(TextItem item) {
    }

    @Override
    public void onItemDeleted(TextItem item) {
        // Removes the oldest entry regardless of which sticker was deleted. Only the list size
        // feeds the 18-sticker cap, and text deletions leave it unchanged.
        if (item instanceof StickerItem && stickerBitmaps.size() > 0) {
            stickerBitmaps.remove(0);
        }

        Fragment fragment = requireActivity().getSupportFragmentManager()
                .findFragmentById(R.id.container_menu_bottom);

        // Closes the text or sticker menu of the deleted item with the same rules as
        // onItemTouched, keeping at least one back stack entry.
        if (fragment instanceof TextMenuFragment) {
            collageView.deselectItem();
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }

        if (fragment instanceof StickerFragment || fragment instanceof StickerEditFragment) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onTextEditRequested(TextItem item) {
        if (item instanceof TextItemView) {
            Fragment fragment = requireActivity()
                    .getSupportFragmentManager()
                    .findFragmentById(R.id.container_menu_bottom);

            if (fragment instanceof TextMenuFragment &&
                    getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getActivity().getSupportFragmentManager().popBackStack();
            }

            requireActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_main, TextStickerInputFragment.newInstance(
                            this, ((TextItemView) item).getText(), true))
                    .addToBackStack(TextStickerInputFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    public void onItemDeselected(TextItem item) {
        // Only text items react here: the collage selection is cleared, and an open text menu
        // showing tab 0 has that tab selected again.
        if (item instanceof TextItemView) {
            Fragment fragment = getActivity()
                    .getSupportFragmentManager()
                    .findFragmentById(R.id.container_menu_bottom);

            collageView.deselectItem();
            if (fragment instanceof TextMenuFragment) {
                TextMenuFragment menu = (TextMenuFragment) fragment;
                if (menu.getCurrentTab() == 0) {
                    menu.selectTab(0);
                }
            }
        }
    }

    // ===== CALLBACK LISTENERS =====

    @Override
    public void onMirrorFinished(Bundle args) {
        // The mirror tool's result is read from the "img_mirror" file in the cache directory
        // rather than from BitmapHolder. A failed decode shows an error toast and finishes the
        // activity.
        readPhotoType();
        File cacheDir = getActivity().getCacheDir();
        currentBitmap = BitmapFactory.decodeFile(
                new File(cacheDir, "img_mirror").getAbsolutePath());
        if (currentBitmap == null) {
            Toast.makeText(getActivity(), R.string.imgerror, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        applyBitmap();
    }

    @Override
    public void onSaved(Bundle args) {
        // onSaved, onFlareResult, onCallbackBundle and onResult take their image from
        // BitmapHolder.resultBitmap, which the calling editor sets. onBitmapReady, onBlurSaved,
        // deliverBitmap and onCropDone receive it as an argument.
        readPhotoType();
        currentBitmap = BitmapHolder.resultBitmap;
        BitmapHolder.sharedBitmap = currentBitmap;
        photoView.setImageBitmap(currentBitmap);
        updateDisplayMetrics();
    }

    @Override
    public void onFlareResult(Bundle args) {
        readPhotoType();
        currentBitmap = BitmapHolder.resultBitmap;
        BitmapHolder.sharedBitmap = currentBitmap;
        photoView.setImageBitmap(currentBitmap);
        AppLog.debug("backpress ");
        updateDisplayMetrics();
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        readPhotoType();
        currentBitmap = bitmap;
        BitmapHolder.sharedBitmap = currentBitmap;
        photoView.setImageBitmap(currentBitmap);
        updateDisplayMetrics();
    }

    @Override
    public void onCallbackBundle(Bundle args) {
        readPhotoType();
        currentBitmap = BitmapHolder.resultBitmap;
        BitmapHolder.sharedBitmap = currentBitmap;
        photoView.setImageBitmap(currentBitmap);
        AppLog.debug("backpress ");
        updateDisplayMetrics();
    }

    @Override
    public void deliverBitmap(Bitmap bitmap) {
        readPhotoType();
        // Also writes resultBitmap, so BitmapHolder.resultBitmap and sharedBitmap both point at
        // the delivered image afterwards.
        BitmapHolder.resultBitmap = bitmap;
        currentBitmap = bitmap;
        BitmapHolder.sharedBitmap = currentBitmap;
        photoView.setImageBitmap(currentBitmap);
        updateDisplayMetrics();
    }

    @Override
    public void onBlurSaved(Bitmap bitmap) {
        readPhotoType();
        currentBitmap = bitmap;
        BitmapHolder.sharedBitmap = currentBitmap;
        photoView.setImageBitmap(currentBitmap);
        updateDisplayMetrics();
    }

    @Override
    public void onResult(Bundle args) {
        readPhotoType();
        currentBitmap = BitmapHolder.resultBitmap;
        BitmapHolder.sharedBitmap = currentBitmap;
        photoView.setImageBitmap(currentBitmap);
        photoView.invalidate();
        // Posting to photoView defers the re-measure and collage re-layout until after the image
        // view has processed its new bitmap.
        photoView.post(this::updateDisplayMetrics);
    }

    @Override
    public void onCropDone(Bitmap bitmap) {
        readPhotoType();
        // Like deliverBitmap, this keeps resultBitmap, sharedBitmap and currentBitmap pointing at
        // the cropped image.
        BitmapHolder.resultBitmap = bitmap;
        currentBitmap = bitmap;
        BitmapHolder.sharedBitmap = currentBitmap;
        photoView.setImageBitmap(currentBitmap);
        photoView.invalidate();
        photoView.post(this::updateDisplayMetrics);
    }

    // ===== OTHER LISTENERS =====

    @Override
    public void onCloseRequested() {
        // Pops unconditionally, unlike onDone, which keeps the last back stack entry.
        clearSelection();
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onDone() {
        clearSelection();
        if (requireActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onExit() {
        // Confirmation from ExitDialog. It finishes the host activity along with this screen.
        getActivity().finish();
    }

    @Override
    public void onImageSaved(Uri uri) {
        // The uri is kept in case the activity launch has to wait for onStart. It is passed as a
        // string under "save_img_file_path".
        savedUri = uri;
        if (isStarted) {
            Intent intent = new Intent(requireActivity(), SaveActivity.class);
            intent.putExtra("save_img_file_path", uri.toString());
            startActivity(intent);
        } else {
            pendingSave = true;
        }
    }

    @Override
    public void onItemClick(String stickerPath) {
        // Tap in the sticker picker, which adds the chosen asset as a new collage sticker.
        addSticker(stickerPath);
    }

    @Override
    public void onOpacityChanged(int opacity) {
        ((StickerItem) collageView.getCurrentItem()).setAlpha(
                EditorUtils.lastOpacity = opacity + 20);
        collageView.invalidate();
    }

    @Override
    public void onSizeChanged(int size) {
        // With nothing selected, getType throws a NullPointerException that is printed and
        // ignored. Stickers fail the TEXT type check and are left unchanged.
        try {
            if (collageView.getCurrentItem().getType() != TextItem.Type.TEXT) return;
            ((TextItemView) collageView.getCurrentItem()).setTextSize(size);
            collageView.invalidate();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onColorPicked(@ColorInt int color) {
        try {
            if (collageView.getCurrentItem().getType() != TextItem.Type.TEXT) return;
            TextItemView textItem = (TextItemView) collageView.getCurrentItem();
            // Clears any pattern shader first so the solid color shows. Picking a pattern later
            // replaces it in the same way.
            textItem.setShader(null);
            textItem.setColor(color);
            collageView.invalidate();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onFontSelected(Typeface typeface) {
        if (collageView.getCurrentItem() == null) {
            return;
        }
        if (collageView.getCurrentItem().getType() != TextItem.Type.TEXT) return;
        ((TextItemView) collageView.getCurrentItem()).setTypeface(typeface);
        collageView.invalidate();
    }

    @Override
    public void onPatternPicked(String assetPath) {
        if (collageView.getCurrentItem() == null) {
            return;
        }
        // The pattern asset is tiled in both directions as a shader on the text. This handler
        // checks for a selection but not its type, so the selected item must be a TextItemView.
        Bitmap pattern = BitmapHelper.decodeAsset(getResources(), assetPath);
        BitmapShader shader = new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        ((TextItemView) collageView.getCurrentItem()).setShader(shader);
        collageView.invalidate();
    }

    @Override
    public void onPaddingChanged(int padding) {
        // Same guard as onSizeChanged: no selection is caught and ignored, and non-text items are
        // skipped.
        try {
            if (collageView.getCurrentItem().getType() != TextItem.Type.TEXT) return;
            ((TextItemView) collageView.getCurrentItem()).setPadding(padding);
            collageView.invalidate();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    // ===== ONCLICK =====

    @Override
    public void onClick(View view) {
        // One double-click guard covers every button. The current content and bottom-menu
        // fragments are looked up first, because the exit and save branches act on them.
        if (isDoubleClick()) return;

        Fragment contentFragment = getActivity()
                .getSupportFragmentManager()
                .findFragmentById(R.id.content_main);
        Fragment bottomFragment = getActivity()
                .getSupportFragmentManager()
                .findFragmentById(R.id.container_menu_bottom);

        switch (view.getId()) {
            // Overlay requires a photo and receives the current bitmap with the "overlay" argument
            // set to "TEXTURE". Its result returns through onBitmapReady. Most tool buttons show
            // an interstitial after committing the transaction.
            case R.id.btn_Overlay:
                if (currentBitmap == null) return;
                Bundle args = new Bundle();
                args.putString("overlay", "TEXTURE");
                requireActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(
                                R.anim.lidow_slide_right_enter,
                                R.anim.lidow_slide_left_exit,
                                R.anim.lidow_slide_left_enter,
                                R.anim.lidow_slide_left_exit
                        )
                        .add(R.id.content_main, OverlayEditFragment.newInstance(
                                args, this, currentBitmap))
                        .addToBackStack("OverlayOldFragment")
                        .commit();
                ActivityLauncher.showInterstitialAd(getActivity());
                break;

            case R.id.btn_Filter:
                if (currentBitmap == null) return;
                menuOpen = false;
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(
                                R.anim.lidow_slide_right_enter,
                                R.anim.lidow_slide_left_exit,
                                R.anim.lidow_slide_left_enter,
                                R.anim.lidow_slide_left_exit
                        )
                        .add(R.id.content_main, FilterFragment.newInstance(
                                currentBitmap, this))
                        .addToBackStack("SquareFragment")
                        .commit();
                ActivityLauncher.showInterstitialAd(getActivity());
                break;

            case R.id.btn_Edit:
                if (currentBitmap == null) return;
                menuOpen = false;
                // Makes a full-size bitmap from currentBitmap through an identity matrix with
                // filtering. The crop tool works on it and returns its result through onCropDone.
                Matrix matrix = new Matrix();
                Bitmap bitmapResize = Bitmap.createBitmap(
                        currentBitmap, 0, 0,
                        currentBitmap.getWidth(), currentBitmap.getHeight(),
                        matrix, true);
                requireActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(
                                R.anim.lidow_slide_right_enter,
                                R.anim.lidow_slide_left_exit,
                                R.anim.lidow_slide_left_enter,
                                R.anim.lidow_slide_left_exit
                        )
                        .add(R.id.content_main, CropFragment.newInstance(
                                bitmapResize, this))
                        .addToBackStack(CropFragment.class.getSimpleName())
                        .commit();
                ActivityLauncher.showInterstitialAd(getActivity());
                break;

            case R.id.btn_Flare:
                // Flare gets no bitmap argument, and its guard checks BitmapHolder.sharedBitmap
                // instead of currentBitmap. The result comes back through onFlareResult.
                if (BitmapHolder.sharedBitmap == null) return;
                menuOpen = false;
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(
                                R.anim.lidow_slide_right_enter,
                                R.anim.lidow_slide_left_exit,
                                R.anim.lidow_slide_left_enter,
                                R.anim.lidow_slide_left_exit
                        )
                        .add(R.id.content_main, FlareFragment.newInstance(this))
                        .addToBackStack("FlaresFragment")
                        .commit();
                ActivityLauncher.showInterstitialAd(getActivity());
                break;

            case R.id.btn_sticker:
                menuOpen = false;
                // Builds the picker list from the first path of each registry group "sticker1" to
                // "sticker13". A missing key would make get return null and throw. The picker is
                // told to place stickers via container_library.
                ArrayList<String> stickerList = new ArrayList<>();
                for (int i = 1; i <= 13; i++) {
                    stickerList.add(StickerRegistry.stickerGroups.get("sticker" + i).get(0));
                }
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(
                                R.anim.menu_up, R.anim.menu_down,
                                R.anim.menu_pop_enter, R.anim.menu_pop_exit
                        )
                        .add(R.id.container_menu_bottom, StickerFragment.newInstance(
                                null, stickerList, this, this, R.id.container_library))
                        .addToBackStack(StickerFragment.class.getSimpleName())
                        .commit();
                break;

            // Mirror starts from the original file path, not the edited bitmap, and its output
            // comes back through the cache file read in onMirrorFinished.
            case R.id.btn_Mirror:
                menuOpen = false;
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(
                                R.anim.lidow_slide_right_enter,
                                R.anim.lidow_slide_left_exit,
                                R.anim.lidow_slide_left_enter,
                                R.anim.lidow_slide_left_exit
                        )
                        .add(R.id.content_main, PhotoMirrorFragment.newInstance(this, imagePath))
                        .addToBackStack("MirrorFragment")
                        .commit();
                ActivityLauncher.showInterstitialAd(getActivity());
                break;

            case R.id.btn_Slash:
                menuOpen = false;
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(
                                R.anim.lidow_slide_right_enter,
                                R.anim.lidow_slide_left_exit,
                                R.anim.lidow_slide_left_enter,
                                R.anim.lidow_slide_left_exit
                        )
                        .add(R.id.content_main, SplashFragment.newInstance(this))
                        .addToBackStack(SplashFragment.class.getSimpleName())
                        .commit();
                ActivityLauncher.showInterstitialAd(getActivity());
                break;

            // Opens text input over content_main with no initial text and false, which
            // addOrEditText treats as a new item.
            case R.id.btn_text:
                menuOpen = false;
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.content_main, TextStickerInputFragment.newInstance(
                                this, null, false))
                        .addToBackStack(TextStickerInputFragment.class.getSimpleName())
                        .commit();
                break;

            case R.id.btn_Blur:
                menuOpen = false;
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(
                                R.anim.lidow_slide_right_enter,
                                R.anim.lidow_slide_left_exit,
                                R.anim.lidow_slide_left_enter,
                                R.anim.lidow_slide_left_exit
                        )
                        .add(R.id.content_main, BlurFragment.newInstance(this))
                        .addToBackStack("BlurFragment")
                        .commit();
                ActivityLauncher.showInterstitialAd(getActivity());
                break;

            // Does nothing unless content_main holds a fragment. An open text menu is closed with
            // deselection, and open sticker or opacity menus are popped. Only when no bottom menu
            // exists and this fragment is the content does the exit dialog appear.
            case R.id.btn_library_exit:
                if (contentFragment != null) {
                    if (bottomFragment != null) {
                        if (bottomFragment instanceof TextMenuFragment) {
                            clearSelection();
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                        if (bottomFragment instanceof StickerFragment
                                || bottomFragment instanceof StickerEditFragment
                                || bottomFragment instanceof OpacityFragment) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    } else if (contentFragment instanceof PhotoLibraryFragment) {
                        ExitDialog.with(this).show(
                                requireActivity().getSupportFragmentManager(),
                                NativeAdDialog.class.getSimpleName()
                        );
                    }
                }
                break;

            case R.id.btn_library_save:
                // Deselects all items and closes any open text or sticker menu before rendering.
                // The flattened bitmap is rendered on the main thread and handed to SaveImageTask
                // with photoType. Completion returns through onImageSaved.
                collageView.deselectAll();
                if (contentFragment != null && bottomFragment != null) {
                    if (bottomFragment instanceof TextMenuFragment) {
                        collageView.deselectItem();
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                    if (bottomFragment instanceof StickerFragment
                            || bottomFragment instanceof StickerEditFragment) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
                new SaveImageTask(getActivity(), renderBitmap(), photoType, this).execute();
                AnalyticsManager.logSaveImage();
                break;

            case R.id.btn_library_reset:
                // Reads the stored original path and measures the screen, because reloadImage
                // decodes within displayMetrics. That field is only set on the argument path,
                // which this step does not depend on. The confirm dialog comes from the base
                // class. Yes runs reloadImage, and cancel only dismisses.
                String path = PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getString("img_path", null);
                displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                showPermissionDialog(
                        getString(R.string.Confirm),
                        getString(R.string.reset),
                        (dialog, which) -> reloadImage(path, dialog, which),
                        getString(R.string.yes),
                        (dialog, which) -> dismissDialog(dialog, which),
                        getString(android.R.string.cancel)
                );
                break;
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Inner task that writes currentBitmap from the background thread and reads it again in
     * onPostExecute on the main thread. The constructor builds the dialog that onPreExecute shows.
     */
    public class LoadImageTask extends AsyncTask<Void, Void, Void> {

        private final Context context;

        public LoadImageTask(Context context) {
            this.context = context;
            progressDialog = ProgressDialogHelper.create(context,
                    context.getString(R.string.Please));
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Set before the dismissal check so that onStart can finish a dismissal that was
            // skipped while the fragment was stopped.
            loadFinished = true;
            if (isStarted && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A null decode, such as from an unreadable file, shows an error toast and finishes
            // the activity. Otherwise the photo is shown and shared.
            if (currentBitmap == null) {
                Toast.makeText(context, R.string.imgerror, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            } else {
                applyBitmap();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Decodes within the screen's pixel bounds, which limits memory for large photos.
            currentBitmap = BitmapLoader.loadBitmap(pickedModel.filePath,
                    displayMetrics.widthPixels, displayMetrics.heightPixels);
            return null;
        }
    }

    // ===== FACTORY =====

    public static PhotoLibraryFragment newInstance(Bundle args) {
        // The arguments are expected to carry "photo_type" and "PICK_IMAGE_MODEL". Null arguments
        // make the screen fall back to BitmapHolder.sharedBitmap and leave all tool buttons
        // visible.
        PhotoLibraryFragment fragment = new PhotoLibraryFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
