package dallavan.com.photoblender.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.app.editor.photoeditor.R;
import com.bumptech.glide.Glide;

/**
 * Full-screen view of a saved picture; SaveActivity opens it with the picture's URI under
 * "KEY_PHOTO_PATH".
 */
public class PreviewPhotoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_photo);
        ImageView photo = findViewById(R.id.iv_photo_preview);
        Glide.with(this).load(Uri.parse(getIntent().getStringExtra("KEY_PHOTO_PATH"))).into(photo);
        findViewById(R.id.btn_photo_preview_back).setOnClickListener(v -> onBackPressed());
    }
}
