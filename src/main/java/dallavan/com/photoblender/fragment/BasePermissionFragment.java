/*
 * Shows a themed two-button alert and asks the activity for one runtime permission, first
 * explaining why in that alert when the platform says an explanation is due. requestPermission
 * chooses between that explanation and a direct request, and showPermissionDialog builds the alert
 * and keeps a reference to it so onStop can close it. Subclasses get options-menu participation
 * and must supply onBackPressed.
 */
package dallavan.com.photoblender.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

/**
 * Base for fragments that ask for a runtime permission. Subclasses must implement
 * onBackPressed. Only the most recently built dialog is held.
 */
public abstract class BasePermissionFragment extends Fragment {
    /**
     * Replaced on every showPermissionDialog call, so onStop can only dismiss the alert built
     * last.
     */
    private AlertDialog dialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    @Override
    public void onStop() {
        super.onStop();
        // Closes an alert that is still open so it does not stay up once the fragment stops; an
        // alert that is already closed is left alone.
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }
    protected  void requestPermission(final String permission, String rationale, final int requestCode) {
        // True after the user has denied the permission without choosing not to be asked again; in
        // that case the request is made only after a tap on OK.
        if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
            showPermissionDialog(getString(com.app.editor.photoeditor.R.string.permission_title_rationale),rationale,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request goes through the activity, so the grant result is
                            // delivered to the activity's onRequestPermissionsResult with this
                            // requestCode.
                            androidx.core.app.ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, requestCode);
                        }
                    }, getString( com.app.editor.photoeditor.R.string.label_ok), null, getString( com.app.editor.photoeditor.R.string.label_cancel));
        } else {
            androidx.core.app.ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, requestCode);
        }
    }
    /**
     * Either listener may be null, and then that button only closes the alert; the title and
     * message may also be null.
     */
    protected  void showPermissionDialog(@Nullable String title, @Nullable String message, @Nullable DialogInterface.OnClickListener onPositiveButtonClickListener,
                                              @NonNull String positiveButtonText, @Nullable DialogInterface.OnClickListener onNegativeButtonClickListener,
                                     @NonNull String negativeButtonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), com.app.editor.photoeditor.R.style.MyDialogThemeWhite);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButtonText, onPositiveButtonClickListener);
        builder.setNegativeButton(negativeButtonText, onNegativeButtonClickListener);
        dialog =  builder.show();
    }
    public abstract void onBackPressed();
}
