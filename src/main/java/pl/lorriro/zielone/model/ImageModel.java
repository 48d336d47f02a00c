/*
 * Holds one image, with its caption, its bitmap and its backing file, plus an optional resized
 * copy and three flags that callers set while the image is being sent. The class does no work of
 * its own apart from deleteFiles, which removes the resized copy and removes the original only
 * when the image is not marked as coming from the gallery.
 */
package pl.lorriro.zielone.model;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;

public class ImageModel {
    private static final String LOG_TAG = "ImageModel==="
            ;
    File fileSized;


    boolean sent = false;
    boolean sending = false;
    boolean sendSuccess = false;
    boolean isGallery = false;
    String caption;
    Bitmap image;

    File file;

    public ImageModel(String caption, Bitmap image, File file){
        super();
        // The path is logged before any field is set, so a null file throws a NullPointerException
        // here and no model is built.
        Log.d(LOG_TAG, file.getAbsolutePath());
        this.caption = caption;
        this.image = image;
        this.file = file;

    }

    public boolean isGallery() {
        return isGallery;
    }

    public void setGallery(boolean gallery) {
        isGallery = gallery;
    }

    public String getCaption() {
        return caption;
    }

    public Bitmap getImage() {
        return image;
    }

    public File getFile(){
        return file;
    }


    public File getFileSized() {
        return fileSized;
    }

    public void setFileSized(File fileSized) {
        this.fileSized = fileSized;
    }

    public boolean isSendSuccess() {
        return sendSuccess;
    }

    public void setSendSuccess(boolean sendSuccess) {
        this.sendSuccess = sendSuccess;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public boolean isSending() {
        return sending;
    }

    public void setSending(boolean sending) {
        this.sending = sending;
    }

    /**
     * The boolean results of File.delete() are ignored, so true only means no exception was
     * thrown, not that the files are gone. When isGallery is set, the original file is left in
     * place.
     */
    public boolean deleteFiles(){
        try {

            if(fileSized != null) {
                fileSized.delete();
            }

            if(!isGallery){
                file.delete();
            }

            return true;
        }
        catch(Exception e)
        {
            return  false;
        }
    }

}
