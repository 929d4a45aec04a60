/*
 * Base for collage panels: it keeps a CollageSelectListener for subclasses and helps them find the
 * fragment currently shown in the bottom_menu container.
 */
package dallavan.com.photoblender.fragment.collage;

import androidx.fragment.app.Fragment;

import dallavan.com.photoblender.fragment.BasePermissionFragment;

import com.app.editor.photoeditor.R;

public class CollageBaseFragment extends BasePermissionFragment {

    @Override
    public void onBackPressed() {
    }

    public interface CollageSelectListener {
        void selectTab(int tab);
    }

    private CollageSelectListener listener;

    /**
     * Looks up bottom_menu in the parent fragment manager and returns it only if it is an
     * EditorFragment; otherwise, or when the container is empty, returns null, so callers must
     * check.
     */
    protected EditorFragment findEditorFragment() {
        Fragment fragment = getParentFragmentManager().findFragmentById(R.id.bottom_menu);
        if (fragment instanceof EditorFragment) {
            return (EditorFragment) fragment;
        }
        return null;
    }

    /**
     * Same lookup as findEditorFragment, typed as CollageEditorFragment, with the same null result
     * on a mismatch.
     */
    protected CollageEditorFragment findMenuFragment() {
        Fragment fragment = getParentFragmentManager().findFragmentById(R.id.bottom_menu);
        if (fragment instanceof CollageEditorFragment) {
            return (CollageEditorFragment) fragment;
        }
        return null;
    }

    public CollageSelectListener getListener() {
        return listener;
    }

    public CollageBaseFragment setListener(CollageSelectListener listener) {
        this.listener = listener;
        return this;
    }
}
