/*
 * Lets the user get an image from the camera or from a content picker and shows it in a preview
 * ImageView. Both buttons start an activity for a result with its own request code, and
 * onActivityResult uses that code to decide how to read the returned Intent: a thumbnail Bitmap in
 * the extras for the camera, or a content URI decoded through the ContentResolver for the picker.
 * The root view is padded by the system bar insets because the window is drawn edge to edge.
 */
package com.garrivia.chickenfree.MagicSparkle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.IOException;

import healthy.smoothie.recipes.R;

public class ImageCaptureActivity extends AppCompatActivity {
    /**
     * The two request codes only need to differ from each other; onActivityResult matches them to
     * choose its branch.
     */
    private static final int IMAGE_CAPTURE_CODE = 1468;
    private static final int GALLERY_PICKER_CODE = 2742;

    ImageView previewImage;

    private static WindowInsetsCompat applySystemInsets(View view, WindowInsetsCompat insets) {
        // Apply the window insets as padding
        Insets sys = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(sys.left, sys.top, sys.right, sys.bottom);
        // Returning the insets unconsumed lets child views still receive them.
        return insets;
    }

    private void onCaptureClick(View view) {
        captureFromCamera();
    }

    private void onGalleryClick(View view) {
        pickFromGallery();
    }

    private void captureFromCamera() {
        // With no output URI extra, the camera app returns only a small thumbnail in the result's
        // "data" extra.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        this.startActivityForResult(intent, IMAGE_CAPTURE_CODE);
    }
    private void pickFromGallery(){
        //Create an Intent with action as ACTION_GET_CONTENT
        Intent intent = new Intent();
        intent.setType("image/*");
        // ACTION_GET_CONTENT with an image MIME type lets any installed picker return an image
        // URI, and the chooser wrapper shows the list of picker apps.
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Launching the Intent
        startActivityForResult(Intent.createChooser(intent,"Select Picture"),GALLERY_PICKER_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result skips every branch, so no toast is shown and the preview
        // keeps its image.
        if(resultCode == RESULT_OK){
            //for capture intent //data  => extras => get("data")
            if(requestCode == IMAGE_CAPTURE_CODE){
                // Reads the thumbnail from the "data" extra; a result with no data or extras shows
                // the failure toast, like the gallery branch.
                if(data!=null && data.getExtras()!=null) {
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    previewImage.setImageBitmap(bitmap);
                }
                else {
                    Toast.makeText(ImageCaptureActivity.this, "Failed to capture image", Toast.LENGTH_SHORT).show();
                }
            }
            else if(requestCode == GALLERY_PICKER_CODE){
                //for gallery intent  //data => data => Uri
                if(data!=null) {
                    Uri contentURI = data.getData();
                    try {
                        // Decodes the full image behind the URI; an IOException while reading it
                        // shows the load-failure toast and leaves the preview unchanged.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), contentURI);
                        previewImage.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(ImageCaptureActivity.this, "Failed to load image", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(ImageCaptureActivity.this, "Failed to capture image", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                // A successful result with an unknown request code is treated as a capture
                // failure.
                Toast.makeText(ImageCaptureActivity.this, "Failed to capture image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_image_capture);


        // EdgeToEdge.enable draws behind the system bars, so this listener pads the root view to
        // keep its content out from under them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> applySystemInsets(v, insets));

        Button getImage = findViewById(R.id.getImage);
        Button pickImage = findViewById(R.id.openGallery);
        previewImage = findViewById(R.id.imageView);

        getImage.setOnClickListener(view -> onCaptureClick(view));

        pickImage.setOnClickListener(view -> onGalleryClick(view));
    }
}
