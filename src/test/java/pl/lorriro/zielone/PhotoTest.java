package pl.lorriro.zielone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import pl.lorriro.zielone.activity.ActivityPhoto;
import pl.lorriro.zielone.library.SPUser;
import pl.lorriro.zielone.model.ImageModel;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {
    @ClassRule
    public static final ApiStubProcess stub = new ApiStubProcess();
    ActivityPhoto activity;
    ListView list;

    @Before
    public void signedInPhotoScreen() throws Exception {
        stub.storeHost();
        LoginTest.signIn("jan.kowalski@example.pl", "zielone123");
        activity = Robolectric.buildActivity(ActivityPhoto.class).setup().get();
        list = activity.findViewById(R.id.layPhoto);
    }

    static void writeJpeg(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Taps the camera button and writes the photo where the camera app would. */
    void takePhoto() throws Exception {
        activity.findViewById(R.id.fabAdd).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("pl.lorriro.zielone.fileprovider", output.getAuthority());
        writeJpeg(new File(activity.getCacheDir(), output.getLastPathSegment()), 3200, 2400);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    ImageModel row(int i) {
        return (ImageModel) list.getAdapter().getItem(i);
    }

    // one test: FileProvider keeps its roots in a static cache, which outlives a test's data folder
    @Test
    public void takePickDeleteAndSend() throws Exception {
        assertFalse(activity.findViewById(R.id.buttonSendPhoto).isEnabled());
        takePhoto();
        takePhoto();
        File picked = File.createTempFile("gallery", ".jpg");
        writeJpeg(picked, 800, 600);
        activity.findViewById(R.id.fabSelect).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(row(2).isGallery());
        assertTrue(activity.findViewById(R.id.buttonSendPhoto).isEnabled());

        // the gallery row is deleted through its Snackbar
        ApiStubProcess.idleUntil(() -> list.getChildCount() == 3);
        list.getChildAt(2).findViewById(R.id.btnDelete).performClick();
        ApiStubProcess.idleUntil(() -> activity.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(2, list.getAdapter().getCount());

        // an upload the API refuses shows its message and leaves the photos to send again
        SPUser user = new SPUser(activity);
        String token = user.getToken();
        user.setToken("unknown-token");
        user.Save();
        activity.findViewById(R.id.buttonSendPhoto).performClick();
        ApiStubProcess.idleUntil(() -> !row(0).isSending() && !row(1).isSending());
        assertEquals("Sesja wygasła, zaloguj się ponownie", ShadowToast.getTextOfLatestToast());
        assertFalse(row(0).isSent());
        assertFalse(activity.isFinishing());

        user.setToken(token);
        user.Save();
        ImageModel first = row(0);
        assertTrue(activity.findViewById(R.id.buttonSendPhoto).isEnabled());
        activity.findViewById(R.id.buttonSendPhoto).performClick();
        assertTrue(first.isSending());
        assertFalse(activity.findViewById(R.id.buttonSendPhoto).isEnabled());
        ApiStubProcess.idleUntil(activity::isFinishing);

        assertTrue(first.isSent());
        assertFalse(first.getFileSized().exists());
        assertTrue(picked.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONArray names = new JSONArray(shadowOf(activity).getResultIntent().getStringExtra(ActivityPhoto.EXTRA_FILES));
        assertEquals(2, names.length());
        for (int i = 0; i < names.length(); i++) {
            byte[] jpeg = Files.readAllBytes(stub.uploads.resolve(names.getString(i)));
            Bitmap stored = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            assertNotNull(stored);
            assertEquals(1600, stored.getWidth());
            assertEquals(1200, stored.getHeight());
        }
    }
}
