/*
 * Shows the photos in ShareUtils.photos as a three-column grid and lets the user select, share,
 * delete or preview them. Selection lives in the selected flag of each shared PhotoItem, not in
 * this fragment. The title, the button bar and allSelected are therefore recomputed by scanning
 * that list, and onDestroy clears every flag. LoadPhotosTask reloads the list off the main thread
 * and then rebuilds the grid; it runs on start, after a preview returns RESULT_OK and after a
 * deletion. On Android 11 or later, deletion goes through the MediaStore delete request and comes
 * back via onActivityResult. Older versions confirm in a dialog and delete the files by path.
 */
package dallavan.com.photoblender.fragment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import dallavan.com.photoblender.activity.FunctionActivity;
import dallavan.com.photoblender.adapter.StudioAdapter;
import dallavan.com.photoblender.custom.asynctask1.BackgroundTask;
import dallavan.com.photoblender.model.PhotoItem;
import dallavan.com.photoblender.utils.AnalyticsManager;
import dallavan.com.photoblender.utils.FileUtils;
import dallavan.com.photoblender.utils.PermissionUtils;
import dallavan.com.photoblender.utils.ShareUtils;
import media.UriHelper;

import com.dallavan.core.AdHelper;

import java.util.ArrayList;
import java.util.List;

public class StudioFragment extends BasePermissionFragment implements StudioAdapter.StudioListener,
        View.OnClickListener {
    private RecyclerView recyclerView = null;
    private LinearLayoutCompat createButton, shareButton, deleteButton, selectAllButton;
    private TextView emptyView, titleView;
    private StudioAdapter adapter = null;
    /**
     * Picks the back action when nothing is selected: true pops the back stack, false finishes the
     * activity.
     */
    public boolean returnToHome = false;
    /**
     * Flipped by the select-all button and brought back in line with the list by
     * onSelectionChanged and onSelectionCleared.
     */
    private boolean allSelected;
    /**
     * Request code for the system delete request; onActivityResult matches it and refreshes once
     * the user approves.
     */
    private final int deleteRequestCode = 400;
    /**
     * Rebuilt on every deleteSelected call; before Android 11 its files are deleted one by one by
     * path.
     */
    private final List<PhotoItem> selectedPhotos = new ArrayList<>();
    /**
     * Recomputed from the shared list on every back press.
     */
    private boolean hasSelection = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_studio, container, false);
    }

    private void loadAds(View view) {
        FrameLayout bannerContainer = view.findViewById(R.id.container_ads_banner);
        AdHelper.loadBanner(getActivity(), bannerContainer, getString(R.string.admob_banner_ad));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
        loadAds(view);
        titleView.setText(getString(R.string.my_studio));
        // The grid is built only in onPostExecute, so recyclerView has no adapter until the first
        // load finishes.
        new LoadPhotosTask().executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR);
        AnalyticsManager.logStudioScreen();
    }

    public class LoadPhotosTask extends BackgroundTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Without storage permission nothing is loaded, and ShareUtils.photos keeps its
            // earlier value, which may be null; onPostExecute still runs.
            if (PermissionUtils.hasStoragePermissions(requireContext())) {
                ShareUtils.loadPhotos(requireActivity().getContentResolver());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // The empty label shows for a null or empty list, and the grid is built in both cases.
            if (ShareUtils.photos != null && ShareUtils.photos.size() > 0) {
                emptyView.setVisibility(View.INVISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            setupGrid();
        }
    }

    private void setupGrid() {
        // The create button is hidden every time the grid is built, even when the list is empty.
        createButton.setVisibility(View.GONE);
        // The adapter works on the shared list itself, so flags it sets are seen by every scan in
        // this class.
        adapter = new StudioAdapter(getActivity(), ShareUtils.photos).setSelectionListener(this);
        adapter.setClickListener(this::openPreview);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.rc_studio);
        createButton = view.findViewById(R.id.btn_create_new);
        shareButton = view.findViewById(R.id.btn_studio_share);
        deleteButton = view.findViewById(R.id.btn_studio_delete);
        selectAllButton = view.findViewById(R.id.btn_studio_select_all);
        titleView = view.findViewById(R.id.tv_studio);
        emptyView = view.findViewById(R.id.tv_no_file);

        view.findViewById(R.id.btn_studio_exit).setOnClickListener(this);
        createButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
    }

    private void hideSelectionButtons() {
        shareButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
    }

    @Override
    public void onPhotoSelected(PhotoItem photoItem) {
        updateTitle();
    }

    @Override
    public void onSelectionCleared() {
        // After every flag is cleared, updateTitle counts zero and hides the selection buttons.
        for (int i = 0; i < ShareUtils.photos.size(); i++) {
            ShareUtils.photos.get(i).setSelected(false);
        }
        updateTitle();
        allSelected = false;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPhotoClicked(PhotoItem photoItem) {

    }

    private void openPreview(int position) {
        Fragment previewFragment = PreviewFragment.newInstance(position);
        // Request code 69 ties the preview's result to the matching check in onActivityResult.
        previewFragment.setTargetFragment(this, 69);
        // add rather than replace keeps this fragment and its grid under the preview, and back
        // returns to it.
        requireActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.content_main, previewFragment)
                .addToBackStack("PreViewFragment")
                .commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK from the preview, the selection is cleared, the title and buttons are reset
        // and the photos are reloaded.
        if (requestCode == 69) {
            if (resultCode == Activity.RESULT_OK) {
                for (int i = 0; i < ShareUtils.photos.size(); i++) {
                    ShareUtils.photos.get(i).setSelected(false);
                }
                titleView.setText(getString(R.string.my_studio));
                new LoadPhotosTask().executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR);
                hideSelectionButtons();
                allSelected = false;
            }
        } else if (requestCode == deleteRequestCode && resultCode == Activity.RESULT_OK) {
            titleView.setText(getString(R.string.my_studio));
            hideSelectionButtons();
            new LoadPhotosTask().executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR);
            Toast.makeText(getActivity(), getString(R.string.delete_photo_success), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // A null list means no photos were loaded, so back simply finishes the activity.
        if (ShareUtils.photos == null) {
            requireActivity().finish();
        } else {
            hasSelection = false;
            for (int i = 0; i < ShareUtils.photos.size(); i++) {
                if (ShareUtils.photos.get(i).isSelected()) {
                    hasSelection = true;
                }
            }
            // With a selection, back clears every flag and replaces this fragment with a fresh
            // instance that keeps returnToHome. That instance goes on the back stack instead of
            // leaving the screen.
            if (hasSelection) {
                for (PhotoItem photo : ShareUtils.photos) {
                    photo.setSelected(false);
                }
                FragmentManager fm = requireActivity().getSupportFragmentManager();
                fm.beginTransaction()
                        .replace(R.id.content_main, StudioFragment.newInstance(returnToHome))
                        .addToBackStack("StudioFragment")
                        .commit();
            } else {
                if (returnToHome) {
                    requireActivity().getSupportFragmentManager().popBackStack();
                } else {
                    requireActivity().finish();
                }
            }
        }
    }

    @Override
    public void onSelectionChanged() {
        // Starts true, so an empty list counts as all selected; the first unselected photo ends
        // the scan.
        boolean allChecked = true;
        for (int i = 0; i < ShareUtils.photos.size(); i++) {
            if (!ShareUtils.photos.get(i).isSelected()) {
                allChecked = false;
                break;
            }
        }
        updateTitle();
        allSelected = allChecked;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ShareUtils.photos != null) {
            for (PhotoItem photo : ShareUtils.photos) {
                photo.setSelected(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_studio_delete:
                // Above Q means Android 11 or later, where deleteSelected shows the system
                // request, so no extra dialog is shown here.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    deleteSelected();
                } else {
                    showPermissionDialog(getString(R.string.Confirm),
                            getString(R.string.delete_image), this::onDeleteConfirmed, getString(R.string.yes),
                            StudioFragment::dismissDialog, getString(android.R.string.cancel));
                }
                break;
            case R.id.btn_studio_select_all:
                // Toggles the whole list. If allSelected is false, 2 of 5 selected become 5 of 5;
                // pressing again deselects all five.
                allSelected = !allSelected;
                for (int i = 0; i < ShareUtils.photos.size(); i++) {
                    ShareUtils.photos.get(i).setSelected(allSelected);
                }
                updateTitle();
                // multiSelectMode follows the toggle; updateTitle also turns it off when the count
                // drops to zero.
                adapter.multiSelectMode = allSelected;
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_studio_share:
                shareSelected();
                break;
            case R.id.btn_studio_exit:
                onBackPressed();
                break;
            case R.id.btn_create_new:
                Intent intent = new Intent(getActivity(), FunctionActivity.class);
                intent.putExtra(FunctionActivity.EXTRA_MODE, 1);
                startActivity(intent);
                break;
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void deleteSelected() {
        selectedPhotos.clear();
        List<Uri> photoList = new ArrayList<>();
        for (PhotoItem photo : ShareUtils.photos) {
            // marked is cleared on every photo, selected or not.
            photo.marked = false;
            if (photo.isSelected()) {
                // Each selected photo becomes a MediaStore image URI built from its row id.
                photoList.add(UriHelper.toUri(photo.id, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
                selectedPhotos.add(photo);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+ needs the user to confirm the deletion through the system dialog
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(requireActivity().getContentResolver(), photoList);
            IntentSender intentSender = pendingIntent.getIntentSender();
            try {
                // The outcome arrives in onActivityResult with deleteRequestCode. If sending
                // fails, the error is only printed and the screen is not refreshed.
                startIntentSenderForResult(intentSender, deleteRequestCode, null, 0, 0, 0, null);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            // Before Android 11 each selected file is deleted by path, and the list is reloaded
            // right away.
            for (PhotoItem photo : selectedPhotos) {
                FileUtils.deleteFile(requireContext(), photo.getPath());
            }
            titleView.setText(getString(R.string.my_studio));
            hideSelectionButtons();
            new LoadPhotosTask().executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR);
            Toast.makeText(getActivity(), getString(R.string.delete_photo_success), Toast.LENGTH_SHORT).show();
        }
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // Reached only on Android 10 and earlier, where deleteSelected takes its direct-delete
        // branch. The grid is then rebuilt from the current list, and rebuilt again when the
        // reload started there finishes.
        deleteSelected();
        titleView.setText(getString(R.string.my_studio));
        hideSelectionButtons();
        setupGrid();
        Toast.makeText(getActivity(), getString(R.string.delete_photo_success), Toast.LENGTH_SHORT).show();
    }

    private void shareSelected() {
        ArrayList<Uri> imageUris = new ArrayList<>();
        for (int i = 0; i < ShareUtils.photos.size(); i++) {
            if (ShareUtils.photos.get(i).isSelected()) {
                imageUris.add(UriHelper.toUri(ShareUtils.photos.get(i).id, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
            }
        }
        // Exactly one URI goes to the single-image share; zero or several go to shareImages.
        if (imageUris.size() == 1) {
            ShareUtils.shareImage(imageUris.get(0), getActivity());
        } else {
            ShareUtils.shareImages(imageUris, getActivity());
        }
    }

    private void updateTitle() {
        int count = 0;
        for (int i = 0; i < ShareUtils.photos.size(); i++) {
            if (ShareUtils.photos.get(i).isSelected()) {
                count = count + 1;
            }
        }
        // For example, 3 selected photos give a title of "3", a space and the title_items string.
        if (count > 0) {
            showSelectionButtons();
            String select = count + " " + getString(R.string.title_items);
            titleView.setText(select);
        } else {
            hideSelectionButtons();
            titleView.setText(getString(R.string.my_studio));
            // With nothing selected, the adapter's multiSelectMode is switched off as well.
            adapter.multiSelectMode = false;
        }
    }

    private void showSelectionButtons() {
        shareButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        selectAllButton.setVisibility(View.VISIBLE);
    }

    public static StudioFragment newInstance(boolean backHome) {
        StudioFragment fragment = new StudioFragment();
        fragment.returnToHome = backHome;
        return fragment;
    }
}
