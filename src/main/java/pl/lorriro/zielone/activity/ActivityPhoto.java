package pl.lorriro.zielone.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import pl.lorriro.zielone.R;
import pl.lorriro.zielone.adapter.ImageAdapter;
import pl.lorriro.zielone.com.RequestPhoto;
import pl.lorriro.zielone.library.SPResponse;
import pl.lorriro.zielone.library.SPResponseError;
import pl.lorriro.zielone.library.SPSender;
import pl.lorriro.zielone.model.ImageModel;
import pl.lorriro.zielone.utils.PermissionUtility;

/**
 * Photos taken with the camera or picked from the gallery, uploaded one request each. The
 * uploaded file names are the result, as a JSON array under EXTRA_FILES.
 */
public class ActivityPhoto extends AppCompatActivity {

    public static final String EXTRA_FILES = "files";

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    // Longer side of the JPEG that is sent, and of the row's thumbnail
    private static final int SIZE_SENT = 1600;
    private static final int SIZE_THUMBNAIL = 160;

    private final ArrayList<ImageModel> images = new ArrayList<>();
    private final JSONArray uploaded = new JSONArray();
    private ImageAdapter adapter;
    private Button buttonSendPhoto;
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        adapter = new ImageAdapter(images, this);
        ((ListView) findViewById(R.id.layPhoto)).setAdapter(adapter);
        findViewById(R.id.fabAdd).setOnClickListener(view -> takePhoto());
        findViewById(R.id.fabSelect).setOnClickListener(view -> selectPhoto());
        buttonSendPhoto = findViewById(R.id.buttonSendPhoto);
        buttonSendPhoto.setOnClickListener(view -> sendPhotos());

        PermissionUtility.requestMultiPermission(this, new Integer[]{
                PermissionUtility.REQUEST_PERMISSION_CAMERA, PermissionUtility.REQUEST_PERMISSION_READ_EXTERNAL_STORAGE});
        updateButtons();
    }

    private void takePhoto() {
        try {
            cameraFile = File.createTempFile("photo", ".jpg", getCacheDir());
        } catch (Exception e) {
            Toast.makeText(this, R.string.msg_error, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void selectPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            addImage(Uri.fromFile(cameraFile), cameraFile, false);
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            addImage(data.getData(), new File(data.getData().getPath()), true);
        }
    }

    /**
     * Makes the scaled JPEG that is sent and the thumbnail, and shows the photo as a row.
     */
    private void addImage(Uri source, File file, boolean gallery) {
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            float scale = Math.min(1f, (float) SIZE_SENT / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            Bitmap sized = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            File fileSized = File.createTempFile("sized", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(fileSized)) {
                sized.compress(Bitmap.CompressFormat.JPEG, 85, out);
            }
            ImageModel model = new ImageModel(file.getName(),
                    ThumbnailUtils.extractThumbnail(sized, SIZE_THUMBNAIL, SIZE_THUMBNAIL), file);
            model.setGallery(gallery);
            model.setFileSized(fileSized);
            images.add(model);
        } catch (Exception e) {
            Toast.makeText(this, R.string.msg_error, Toast.LENGTH_LONG).show();
        }
        adapter.notifyDataSetChanged();
        updateButtons();
    }

    private void sendPhotos() {
        for (ImageModel model : images) {
            if (!model.isSent() && !model.isSending()) {
                sendPhoto(model);
            }
        }
        adapter.notifyDataSetChanged();
        updateButtons();
    }

    private void sendPhoto(ImageModel model) {
        model.setSending(true);
        SPSender sender = new SPSender(this.getApplicationContext());
        sender.SendRequest(new RequestPhoto(this.getApplicationContext(), model.getFileSized()), result -> {
            model.setSending(false);
            SPResponse response = new SPResponse(result);
            if (response.isError()) {
                SPResponseError error = response.getError();
                if (error.getMessage().isEmpty()) {
                    error.readMessage(this);
                }
                Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                model.setSent(true);
                model.setSendSuccess(true);
                JSONArray files = response.getJSONArray("image");
                for (int i = 0; files != null && i < files.length(); i++) {
                    uploaded.put(files.opt(i));
                }
            }
            adapter.notifyDataSetChanged();
            updateButtons();
            if (allSent()) {
                finishWithFiles();
            }
        });
    }

    private boolean allSent() {
        for (ImageModel model : images) {
            if (!model.isSent()) {
                return false;
            }
        }
        return !images.isEmpty();
    }

    private void finishWithFiles() {
        for (ImageModel model : images) {
            model.deleteFiles();
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_FILES, uploaded.toString()));
        finish();
    }

    /**
     * Send is enabled only while an unsent photo is there and none is being sent.
     */
    public void updateButtons() {
        boolean unsent = false;
        boolean sending = false;
        for (ImageModel model : images) {
            unsent |= !model.isSent();
            sending |= model.isSending();
        }
        buttonSendPhoto.setEnabled(unsent && !sending);
    }
}
