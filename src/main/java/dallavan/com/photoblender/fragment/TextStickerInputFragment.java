/*
 * Collects the text for a text sticker in an EditText, filled in from the start when prefilled is
 * set. The keyboard is raised on open and hidden after button presses and on stop. listener, text
 * and prefilled are plain fields that only newInstance sets. On save, blank or whitespace-only
 * text is refused. Otherwise the fragment pops itself and hands the untrimmed text and the
 * prefilled flag to the listener.
 */
package dallavan.com.photoblender.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.editor.photoeditor.R;

public class TextStickerInputFragment extends BasePermissionFragment implements View.OnClickListener {
    private EditText inputField;
    private String text;
    /**
     * When true, the field starts with text, and the same flag is passed back unchanged in
     * onTextSaved.
     */
    private boolean prefilled;
    private TextInputListener listener;
    /**
     * Reaching this length only triggers a toast; this class does not cap the input itself.
     */
    private final int maxChars = 150;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_input_text_sticker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stops the window from resizing or panning for the keyboard. The mode is set on the
        // activity's window and this class never restores it.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        inputField = view.findViewById(R.id.txt_input);
        view.findViewById(R.id.btn_close_input).setOnClickListener(this);
        view.findViewById(R.id.btn_save_input).setOnClickListener(this);
        if (prefilled) {
            inputField.setText(text);
        }
        // One Toast is created up front and shown again on every change that leaves the text at
        // 150 characters or more.
        Toast limitToast = Toast.makeText(requireActivity(), getString(R.string.limit_characters), Toast.LENGTH_SHORT);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.toString().length() >= maxChars && limitToast != null) limitToast.show();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputField.requestFocus();
        showKeyboard();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close_input:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_save_input:
                // With no listener, save neither closes the fragment nor reports text; only the
                // keyboard is hidden.
                if (listener != null) {
                    // The blank check uses trimmed text, so "   " is rejected, but the listener
                    // gets the text as typed, spaces included. The early return skips
                    // hideKeyboard, so the keyboard stays up for correction.
                    if (TextUtils.isEmpty(inputField.getText().toString().trim())) {
                        Toast.makeText(getContext(), "Text cannot empty!", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        requireActivity().getSupportFragmentManager().popBackStack();
                        inputField.clearFocus();
                        listener.onTextSaved(inputField.getText().toString(), prefilled);
                    }
                }
                break;
        }
        hideKeyboard(inputField);
    }

    private void hideKeyboard(EditText inputField) {
        // Null when the view was never created.
        if (inputField == null) {
            return;
        }
        if (inputField.isFocused()) {
            inputField.clearFocus();
        }
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    }

    @Override
    public void onStop() {
        // The keyboard is hidden before super.onStop, so it does not stay up once the fragment has
        // stopped.
        hideKeyboard(inputField);
        super.onStop();
    }

    public interface TextInputListener {
        void onTextSaved(String text, boolean prefilled);
    }

    public static TextStickerInputFragment newInstance(TextInputListener listener, String txt, boolean prefilled) {
        TextStickerInputFragment textStickerInputFragment = new TextStickerInputFragment();
        textStickerInputFragment.listener = listener;
        textStickerInputFragment.text = txt;
        textStickerInputFragment.prefilled = prefilled;
        return textStickerInputFragment;
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs after requestFocus so the field is focused first; SHOW_IMPLICIT is a request the
        // system may decline.
        imm.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onDestroy() {
        inputField.clearFocus();
        super.onDestroy();
    }
}
