/*
 * Authenticated upload request for a single file to the image upload path; the added file makes
 * hasImages true, so SPSender sends it as multipart.
 */
package pl.lorriro.zielone.com;

import android.content.Context;
import android.util.Log;

import java.io.File;

public final class RequestPhoto extends RequestBase {

    private static final String TAG = "RequestPhoto ===== ";

    public RequestPhoto(Context context, File file){
        super(context, true);
        this.request = "/apicommon/image/upload/";
        Log.d(TAG, "Adding photo: "+file.getAbsolutePath());
        addFile(file);
    }
}
