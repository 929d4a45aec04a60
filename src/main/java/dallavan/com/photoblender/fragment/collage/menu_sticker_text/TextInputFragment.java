/*
 * Full-screen text editor for a text sticker. It preloads any current text and keeps the keyboard
 * up while shown. On OK it closes itself and hands the trimmed text to the CollageFragment found
 * by its class-name tag. The EXTRA_TEXT_INPUT_STATE argument chooses the action: 2 adds a new
 * sticker and 1 replaces the text of the current one. Empty text, missing arguments or an
 * EXTRA_COLLAGE_TYPE of 19 close the screen without touching the collage.
 */
package dallavan.com.photoblender.fragment.collage.menu_sticker_text;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.app.editor.photoeditor.R;

import app.helper.KeyboardUtil;
import dallavan.com.photoblender.fragment.BasePermissionFragment;
import dallavan.com.photoblender.fragment.CollageFragment;

public class TextInputFragment extends BasePermissionFragment implements View.OnClickListener {

    private static final String TAG = TextInputFragment.class.getSimpleName();
    private AppCompatEditText inputField;

    /**
     * Left empty, so this fragment adds no back handling of its own; cancel and OK call the
     * activity's onBackPressed instead.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_input, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        inputField = view.findViewById(R.id.ed_input);
        InputFilter[] filterArray = new InputFilter[1];
        // Input is capped at 150 characters, including text preloaded from the arguments.
        filterArray[0] = new InputFilter.LengthFilter(150);
        inputField.setFilters(filterArray);

        if(getArguments()!=null){
            // With no current text in the arguments, the field stays blank.
            String text = getArguments().getString("EXTRA_CURRENT_TEXT_STICKER", "");
            if(!text.equals("")){
                inputField.setText(text);
                inputField.setSelection(text.length());//Đặt con trỏ vào cuối chuỗi
            }
        }

        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_clear_text).setOnClickListener(this);
        view.findViewById(R.id.root_text_input_view).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The focus check avoids requesting focus and showing the keyboard again when the field
        // already has focus.
        if(inputField!=null && !inputField.isFocused()){
            inputField.requestFocus();
            KeyboardUtil.showKeyboard(getActivity(), inputField);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel:
                KeyboardUtil.hideKeyboard(getActivity(), inputField);
                getActivity().onBackPressed();
                break;
            case R.id.root_text_input_view:
                // Tapping anywhere on the root reopens the keyboard if it was dismissed.
                KeyboardUtil.showKeyboard(getActivity(), inputField);
                break;
            case R.id.btn_ok:
                KeyboardUtil.hideKeyboard(getActivity(), inputField);
                // Looked up before the screen is popped, which puts the collage back on top.
                Fragment currFragment = getActivity().getSupportFragmentManager()
                        .findFragmentById(R.id.content_main);
                getActivity().onBackPressed();
                // Surrounding whitespace is dropped, so input made only of spaces counts as empty
                // and nothing is sent.
                String text = inputField.getText().toString().trim();
                if (text.isEmpty())
                    return;
                if(getArguments()==null)
                    return;

                int actionType = getArguments().getInt("EXTRA_COLLAGE_TYPE");
                // Collage type 19 closes the screen without changing any sticker.
                if (actionType == 19)
                    return;

                int textInputState = getArguments().getInt("EXTRA_TEXT_INPUT_STATE");
                // Adding a sticker needs both state 2 and the fragment found in content_main
                // before the pop to be this screen.
                if (currFragment instanceof TextInputFragment && textInputState==2) {
                    CollageFragment collageFragment = (CollageFragment) getActivity()
                            .getSupportFragmentManager()
                            .findFragmentByTag(CollageFragment.class.getSimpleName());
                    collageFragment.addTextSticker(text);
                } else {
                    Fragment fragment = getActivity().getSupportFragmentManager()
                            .findFragmentByTag(CollageFragment.class.getSimpleName());
                    // Otherwise the text replaces the current sticker's text, but only in state 1
                    // and only when the tagged fragment is a CollageFragment; any other state does
                    // nothing.
                    if (fragment instanceof CollageFragment && textInputState==1) {
                        CollageFragment collageFragment = (CollageFragment) fragment;
                        collageFragment.updateStickerText(text);
                    }
                }
                break;
            case R.id.btn_clear_text:
                // Clears the current content in place, and the length filter stays attached to the
                // field.
                Editable editable = inputField.getText();
                editable.clear();
                break;
        }
    }
}
