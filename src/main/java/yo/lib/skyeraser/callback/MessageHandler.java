/*
 * Dispatches photo-load result messages on the handler's thread. A success message carries the
 * loaded PhotoData to both the listener and the editor callback. A failure message shows a toast,
 * reports the failure and hides the loading fragment.
 */
package yo.lib.skyeraser.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import rs.lib.locale.RsLocale;
import yo.lib.skyeraser.core.PhotoData;
import yo.lib.skyeraser.ui.fragment.LoadingFragment;

/**
 * Handles photo load result messages.
 *
 */
public class MessageHandler extends Handler{

    private Context context;
    private final EditorCallback controller;
    private final PhotoLoadListener listener;
    
    public MessageHandler(final Context context, PhotoLoadListener listener, EditorCallback controller)
    {
        this.context = context;
        this.listener = listener;
        this.controller = controller;
    }
    
    @Override
    public void handleMessage(Message message) {
        // Codes other than 1 and 2 are ignored.
        switch (message.what) {
        case 2: // photo loaded
            PhotoData photoData = (PhotoData) message.obj;
            // The listener is notified before the controller.
            listener.onPhotoLoaded(photoData);
            controller.onPhotoLoaded(photoData);
            break;
        case 1: // photo could not be opened
            Toast.makeText(context, RsLocale.get("Can't open photo"), Toast.LENGTH_SHORT).show();
            controller.onLoadFailed();
            // Only an AppCompatActivity context has a support fragment manager to hide the loading
            // fragment through; other contexts skip this step.
            if(context instanceof AppCompatActivity)
            {
                LoadingFragment.hide(((AppCompatActivity)context).getSupportFragmentManager());
            }
        }
    }
}
