/*
 * Builds the collage bottom menu. It shows or hides the template, sticker, background and edit
 * buttons according to the collage type in the arguments and to which fragment currently sits in
 * content_main. Every button click goes to the one click listener supplied by newInstance. When
 * the arguments carry EXTRA_EDITORING_VIEW_STATE, it first asks the CollageFragment in
 * content_main to refresh its collage view. The fragment does no click handling itself; the
 * caller's listener tells the buttons apart by view.
 */
package dallavan.com.photoblender.fragment.collage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.editor.photoeditor.R;

import dallavan.com.photoblender.fragment.BasePermissionFragment;
import dallavan.com.photoblender.fragment.CollageFragment;
import dallavan.com.photoblender.fragment.collage.menu_sticker_text.StickerMenuFragment;
import dallavan.com.photoblender.fragment.collage.menu_sticker_text.TextColorFragment;
import dallavan.com.photoblender.fragment.collage.menu_sticker_text.TextEventFragment;
import dallavan.com.photoblender.fragment.collage.menu_sticker_text.TextSizeFragment;

public class CollageMenuFragment extends BasePermissionFragment {
    /**
     * Held only in this field, not in the arguments, so it comes from the newInstance factories. A
     * null value leaves the buttons with no click handler.
     */
    View.OnClickListener clickListener = null;

    /**
     * Writes the type into the caller's own bundle, not a copy, so the caller sees
     * EXTRA_COLLAGE_TYPE added. The bundle must not be null, since putInt is called on it.
     */
    public static CollageMenuFragment newInstance(int collageType, Bundle bundle, View.OnClickListener listener) {
        final CollageMenuFragment fragment = new CollageMenuFragment();
        Bundle overlay = bundle;
        overlay.putInt("EXTRA_COLLAGE_TYPE", collageType);
        fragment.setArguments(overlay);
        fragment.clickListener = listener;
        return fragment;
    }

    /**
     * Like the other factory, but it starts from a fresh bundle that holds only the collage type.
     */
    public static CollageMenuFragment newInstance(int collageType, View.OnClickListener listener) {
        final CollageMenuFragment fragment = new CollageMenuFragment();
        Bundle overlay = new Bundle();
        overlay.putInt("EXTRA_COLLAGE_TYPE", collageType);
        fragment.setArguments(overlay);
        fragment.clickListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_parent, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stays -1 when getArguments() returns null, so the button visibility set in the layout is kept and
        // the type 18 check below never matches.
        int type = -1;
        if (getArguments() != null) {
            final Bundle bundle = getArguments();
            // A missing flag reads as false, so the refresh runs only when the flag was put in as
            // true.
            if (bundle.getBoolean("EXTRA_EDITORING_VIEW_STATE", false)) {
                Fragment fragment;
                fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.content_main);
                if ((fragment instanceof CollageFragment)) {
                    CollageFragment collageFragment = (CollageFragment) fragment;
                    collageFragment.refreshCollageView();
                }
            }
            // A missing key yields 0, which takes the else branch: template and sticker are shown
            // and both background buttons are hidden.
            type = bundle.getInt("EXTRA_COLLAGE_TYPE");
            // collage type 19 shows the background buttons instead of template and sticker
            if (type == 19) {
                view.findViewById(R.id.btn_template).setVisibility(View.GONE);
                view.findViewById(R.id.btn_collage_sticker).setVisibility(View.GONE);
                view.findViewById(R.id.btn_bg_gallery).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btn_bg_editor).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.btn_template).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btn_collage_sticker).setVisibility(View.VISIBLE);

                view.findViewById(R.id.btn_bg_gallery).setVisibility(View.GONE);
                view.findViewById(R.id.btn_bg_editor).setVisibility(View.GONE);
            }
        }
        // Handlers are attached to all five buttons whatever their visibility, so a hidden button
        // keeps its handler if it is shown later.
        view.findViewById(R.id.btn_template).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_collage_text).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_collage_sticker).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_bg_gallery).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_bg_editor).setOnClickListener(clickListener);

        // The fragment in content_main is looked up again here. Which fragment it is decides
        // whether the edit button shows.
        final Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.content_main);
        // Example: arguments with type 19 over a CollageFragment whose template type is 8466 end
        // with template, sticker and edit hidden and both background buttons shown.
        if (fragment instanceof CollageFragment) {
            CollageFragment collageFragment = (CollageFragment) fragment;

            // A null template model leaves the edit button shown; only a magazine template (type 8466) hides it.
            if (collageFragment.getTemplateModel() != null
                    && collageFragment.getTemplateModel().getType() == 8466) {
                view.findViewById(R.id.btn_edit).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
                // btn_edit gets the click listener only in the branches that make it visible.
                view.findViewById(R.id.btn_edit).setOnClickListener(clickListener);
            }
        } else if (fragment instanceof StickerMenuFragment
                || fragment instanceof TextColorFragment
                || fragment instanceof TextSizeFragment
                || fragment instanceof TextEventFragment
        ) {
            // Over a sticker or text menu, type 18 hides the edit button. With no getArguments() bundle,
            // type is -1 and the button shows.
            if (type == 18) {
                view.findViewById(R.id.btn_edit).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btn_edit).setOnClickListener(clickListener);
            }
        } else {
            // Any other fragment in content_main, or none at all, shows the edit button.
            view.findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_edit).setOnClickListener(clickListener);
        }
    }

    /**
     * Empty, so this menu adds no back handling of its own.
     */
    @Override
    public void onBackPressed() {

    }
}
