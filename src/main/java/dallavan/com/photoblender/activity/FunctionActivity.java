package dallavan.com.photoblender.activity;

import android.os.Bundle;

import com.app.editor.photoeditor.R;

import dallavan.com.photoblender.fragment.StudioFragment;

/**
 * Hosts every feature screen in content_main. The home screen picks the feature with the int
 * extra "0x00": 2 square, 3 blur, 4 free style, 6 mirror, 7 studio, 8 splash; Studio's create new
 * sends 1.
 */
public class FunctionActivity extends BaseActivity {
    public static final String EXTRA_MODE = "0x00";
    protected int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function);
        mode = getIntent().getIntExtra(EXTRA_MODE, 0);
        if (mode == 7 && savedInstanceState == null) {
            // the studio's exit closes this activity
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_main, StudioFragment.newInstance(false)).commit();
        }
    }
}
