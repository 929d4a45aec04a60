/*
 * A non-cancelable, indeterminate progress dialog whose content is replaced by the dialog_loading
 * layout on a transparent window, with an optional message shown in that layout. The two static
 * factories build it with or without a message.
 */
package dallavan.com.lib_gallery.custom;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import dallavan.com.lib_gallery.R;

public class LoadingDialog extends ProgressDialog {
    /**
     * Only the message constructor sets it; the other constructors leave it null.
     */
    private String message;

    public static ProgressDialog create(Context context){
        ProgressDialog ret = new LoadingDialog(context);
        ret.setIndeterminate(true);
        // Back press cannot close it, so the caller must call dismiss().
        ret.setCancelable(false);
        return ret;
    }

    public static ProgressDialog createWithMessage(Context context, String message){
        ProgressDialog ret = new LoadingDialog(context, message);
        ret.setIndeterminate(true);
        ret.setCancelable(false);
        return ret;
    }

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public LoadingDialog(Context context, String message){
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background shows only the layout's own background, with no default
        // frame around it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_loading);
        TextView txt = findViewById(R.id.tv_message);
        // Null when the dialog was built without a message.
        txt.setText(message);
    }
}
