/*
 * Checks that ImageCaptureActivity puts the image from either source into its preview. The camera
 * button starts an image-capture intent, and the gallery button starts a chooser over an image
 * GET_CONTENT intent, both for a result. Results are fed back through the ShadowActivity, and a
 * result with no usable data brings up the failure toast.
 */
package com.garrivia.chickenfree.MagicSparkle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import healthy.smoothie.recipes.R;

@RunWith(RobolectricTestRunner.class)
public class ImageCaptureActivityTest {

    @Test
    public void cameraAndGalleryResultsShowInThePreview() {
        ImageCaptureActivity activity = Robolectric.buildActivity(ImageCaptureActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ImageView preview = activity.findViewById(R.id.imageView);

        activity.findViewById(R.id.getImage).performClick();
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap thumbnail = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // The camera hands back its thumbnail as the data extra, and the preview shows that very
        // Bitmap object.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        assertSame(thumbnail, ((BitmapDrawable) preview.getDrawable()).getBitmap());

        activity.findViewById(R.id.openGallery).performClick();
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        Intent pick = gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A PNG encoded in memory is registered for the content URI so the activity can open and
        // decode it; the result carries only the URI.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        assertNotNull(shown);
        // Decoding yields a new bitmap, distinct from the earlier thumbnail.
        assertNotSame(thumbnail, shown);
    }

    @Test
    public void cameraOrGalleryResultWithoutDataShowsTheFailureToast() {
        ImageCaptureActivity activity = Robolectric.buildActivity(ImageCaptureActivity.class).setup().get();
        activity.findViewById(R.id.openGallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // A null result intent from the gallery gives the failure toast.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, null);
        assertEquals("Failed to capture image", ShadowToast.getTextOfLatestToast());

        // Clearing the recorded toasts makes the next assertion see only the camera's toast.
        ShadowToast.reset();
        activity.findViewById(R.id.getImage).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // An empty intent with no data extra counts as a failure too.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertEquals("Failed to capture image", ShadowToast.getTextOfLatestToast());
    }
}
