/*
 * Hosts sticker editing controls: a horizontal list from StickerOperationAdapter, an opacity
 * DiscreteSeekBar and a done button. newInstance stores the operation listener, the done Callback
 * and a starting opacity in fields. onViewCreated then runs bindViews and setupRecycler in that
 * order. User drags on the seek bar reach the listener's onAlphaChanged, and the done button
 * reaches Callback.onDoneClicked.
 */
package photoeditor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;
import com.bstech.discreteseekbar.DiscreteSeekBar;

import dallavan.com.photoblender.adapter.sticker.StickerOperationAdapter;

public class StickerEditFragment extends Fragment implements DiscreteSeekBar.OnProgressChangeListener , View.OnClickListener {

    private RecyclerView recyclerView;
    private StickerOperationAdapter.OnStickerOperationListener operationListener;
    /**
     * Starting opacity from newInstance; bindViews shows it shifted down by 20.
     */
    private int opacity =0;
    private Callback callback;

    public interface Callback {
        void onDoneClicked();
    }

    private void setupRecycler() {
        // RecyclerView setup
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets the same listener that receives alpha changes, so list actions and the
        // seek bar report to one object.
        StickerOperationAdapter stickerOperationAdapter = new StickerOperationAdapter(getActivity()).setOnStickerOperationListener(operationListener);
        recyclerView.setAdapter(stickerOperationAdapter);

    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.editer_rview);
        view.findViewById(R.id.btn_done).setOnClickListener(this);
        DiscreteSeekBar opacitySeekBar = view.findViewById(R.id.sticker_opacity_seekbar);
        opacitySeekBar.setMax(235);
        // The range is 0..235 and the bar shows opacity - 20, so an opacity of 255 lands exactly
        // on the max of 235; the listener is attached only after this.
        opacitySeekBar.setProgress(opacity -20);
        opacitySeekBar.setOnProgressChangeListener(this );

    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

        // Only user drags are forwarded, so setProgress calls never reach the listener; value goes
        // on exactly as the seek bar reports it.
        if(operationListener !=null && fromUser){
            operationListener.onAlphaChanged(value);

        }

    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_editer, container, false);
    }

    private void hideKeyboard() {

        if(getActivity()==null){
            return;
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if( getActivity().getCurrentFocus()!=null){
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

    }

    /**
     * Listener, callback and opacity live in fields, not the Bundle, so a fragment recreated
     * through the no-arg constructor has none of them and both null checks skip their calls.
     */
    public static StickerEditFragment newInstance(Bundle bundle, StickerOperationAdapter.OnStickerOperationListener operationListener, Callback callback, int opacityV) {
        StickerEditFragment editFragment = new StickerEditFragment();
        editFragment.operationListener = operationListener;
        editFragment.setArguments(bundle);
        editFragment.opacity = opacityV;
        editFragment.callback = callback;
        return editFragment;
    }

    @Override
    public void onResume() {
        // A Handler made this way posts to the calling thread's looper. hideKeyboard runs 120 ms
        // later and rechecks getActivity() for null itself.
        new Handler().postDelayed(() -> hideKeyboard(), 120);
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must come first because it assigns recyclerView, which setupRecycler uses.
        bindViews(view);
        setupRecycler();



    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_done) {
            if (callback != null) {
                callback.onDoneClicked();
            }
        }
    }
}
