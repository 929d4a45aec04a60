/*
 * Shows a saved collage image from the URI passed in the arguments and offers four actions, all
 * routed through onClick: back, delete, share and open in gallery. Delete goes through a
 * non-cancelable confirm dialog. Confirming resolves the URI to a file path, deletes that file,
 * shows a toast and goes back, while keep editing only closes the dialog. Share and gallery hand
 * the same URI to ShareUtils.
 */
package dallavan.com.photoblender.fragment.collage;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import com.app.editor.photoeditor.R;

import app.helper.AppLog;
import dallavan.com.photoblender.custom.collage.CollageToast;
import dallavan.com.photoblender.fragment.BasePermissionFragment;
import dallavan.com.photoblender.utils.FileUtils;
import dallavan.com.photoblender.utils.ShareUtils;
import dallavan.com.lib_scrapbook.util.BitmapUtils;

public class SaveFragment extends BasePermissionFragment implements View.OnClickListener {

    private static final String TAG = SaveFragment.class.getSimpleName();
    /**
     * Set once in onViewCreated and shared by the preview and the delete, share and gallery
     * actions. It is null when the key is absent.
     */
    private Uri photoUri;

    public static SaveFragment newInstance(Bundle bundle) {
        SaveFragment saveFragment = new SaveFragment();
        saveFragment.setArguments(bundle);
        return saveFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_save, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.bt_delete).setOnClickListener(this);
        view.findViewById(R.id.bt_share).setOnClickListener(this);
        view.findViewById(R.id.iv_gallery).setOnClickListener(this);
        // Arguments must be non-null here. A missing key leaves photoUri null.
        photoUri = getArguments().getParcelable("key_uri_file_save");
        AppLog.debugTagged(TAG, "mUriPhoto=" + (photoUri != null ? photoUri.getPath() : null));
        AppCompatImageView appCompatImageView = getView().findViewById(R.id.save_image);
        // With no URI, no load is started and the image view keeps its layout content.
        if (photoUri != null) {
            com.bumptech.glide.Glide.with(this)
                    .load(photoUri)
                    .into(appCompatImageView);
        }
    }

    /**
     * Runs only from the dialog's positive button. Going back comes last, after the file is
     * deleted and the toast is shown.
     */
    private void deleteCurrentPhoto(DialogInterface dialog, int which) {
        String path = BitmapUtils.getPathFromUri(this.requireActivity(), photoUri);
        FileUtils.deleteFile(this.getContext(), path);
        CollageToast.show(requireActivity(), requireActivity(), this.getString(R.string.delete_photo_success));
        requireActivity().onBackPressed();
    }

    public void showDeleteDialog() {
        // setCancelable(false) means the dialog closes only through one of its two buttons.
        new AlertDialog.Builder(requireActivity(), R.style.AlertDialogCustom).setCancelable(false).setMessage(R.string.dialog_message).setNegativeButton(R.string.keep_editing, (dialog, which) -> {
            this.onKeepEditing(dialog, which);
        }).setPositiveButton(R.string.ok, (dialog, which) -> {
            this.deleteCurrentPhoto(dialog, which);
        }).show();
    }

    @Override
    public void onClick(View v) {
        // Each case returns directly; any id not listed falls to default and does nothing.
        int clickedId = v.getId();
        switch (clickedId) {
            case R.id.bt_delete:
                showDeleteDialog();
                return;
            case R.id.bt_share:
                ShareUtils.shareImage(photoUri, requireActivity());
                return;
            case R.id.iv_back:
                requireActivity().onBackPressed();
                return;
            case R.id.iv_gallery:
                ShareUtils.openInGallery(requireActivity(), photoUri);
                return;
            default:
                return;
        }
    }

    /**
     * Empty: the dialog dismisses itself when the button is pressed, and editing resumes with
     * nothing changed.
     */
    private static void onKeepEditing(DialogInterface dialog, int which) {
    }

    /**
     * Does nothing, so this screen adds no back handling of its own.
     */
    @Override
    public void onBackPressed() {

    }
}
