/*
 * Runs the camera screen that collects two to four shots into DataManager's shared list. The
 * camera is opened and configured in onResume and released in onPause. The preview surface arrives
 * through the SurfaceHolder callbacks, and the preview starts from whichever of the two comes
 * last. Shoot triggers a JPEG capture whose callback decodes the bytes, appends the bitmap,
 * refreshes the count label and restarts the preview. Retake empties the list, and Next opens the
 * mask screen once at least MIN_TAKEN_COUNT shots exist.
 */
package com.oblefen.clonecameraandroid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

/**
 * Camera screen. Shoots two to four pictures of one scene into DataManager and hands them on to
 * MaskView.
 */
public class CameraView extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = "CloneCam_Camera";

    /**
     * Next does nothing below the minimum, and Shoot ignores clicks once the list holds the
     * maximum. The label shows the count against the maximum, for example 3/4.
     */
    public final int MIN_TAKEN_COUNT = 2;
    public final int MAX_TAKEN_COUNT = 4;

    Camera _camera = null;
    private SurfaceHolder _holder = null;
    private TextView _takenPhotoCount = null;
    /**
     * Set by the surface callbacks; onResume starts the preview only when the surface already
     * exists.
     */
    private boolean _hasSurface = false;
    // takePicture stops the preview, and the camera takes no picture until it runs again.
    private boolean _isPreviewing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_camera_view);

        _holder = ((SurfaceView)findViewById(R.id.viewCameraSurfaceView1)).getHolder();
        _holder.addCallback(this);
        _takenPhotoCount = (TextView)findViewById(R.id.takenPhotoCount);

        // The grid overlay follows the stored setting each time the screen is created.
        findViewById(R.id.viewGrid).setVisibility(DataManager.sharedManager().isGridOn() ? View.VISIBLE : View.GONE);

        ImageButton btnShoot = (ImageButton)findViewById(R.id.btnCameraShootNormal);
        btnShoot.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while a capture is still running is dropped, because the flag is cleared
                // before takePicture and only set again once the callback restarts the preview.
                if(!_isPreviewing || DataManager.sharedManager().getTakenImages().size() >= MAX_TAKEN_COUNT)
                    return;
                _isPreviewing = false;
                _camera.takePicture(null, null, _jpegCallback);
            }
        });

        ImageButton btnRetake = (ImageButton)findViewById(R.id.btnCameraRetake);
        btnRetake.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DataManager recycles the cleared shots, so nothing may still be drawing them.
                DataManager.sharedManager().clearTakenImages();
                updateTakenCount();
            }
        });

        ImageButton btnNext = (ImageButton)findViewById(R.id.btnCameraNext);
        btnNext.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(DataManager.sharedManager().getTakenImages().size() < MIN_TAKEN_COUNT)
                    return;
                // finish closes the camera screen as the mask screen opens.
                startActivity(new Intent(CameraView.this, MaskView.class));
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Opened anew on every resume, because onPause releases it.
        _camera = Camera.open();
        // The screen stays in portrait and the sensor lies in landscape.
        _camera.setDisplayOrientation(90);
        // enableShutterSound exists from API 17 on; older devices keep their default shutter
        // behaviour.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
            _camera.enableShutterSound(DataManager.sharedManager().isSoundOn());
        }
        Camera.Parameters params = _camera.getParameters();
        // The picture size is chosen per resume, so a change to the resolution setting applies the
        // next time the screen is shown.
        Camera.Size size = choosePictureSize(params.getSupportedPictureSizes());
        params.setPictureSize(size.width, size.height);
        params.setRotation(90);
        _camera.setParameters(params);

        // If the surface does not exist yet, surfaceCreated starts the preview later.
        if(_hasSurface) startPreview();
        updateTakenCount();
    }

    @Override
    public void onPause() {
        super.onPause();

        // After a pause the cleared flag keeps Shoot inert until a new preview is running.
        _camera.stopPreview();
        _camera.release();
        _camera = null;
        _isPreviewing = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        _hasSurface = true;
        // When the surface comes before onResume has opened the camera, onResume starts the
        // preview instead.
        if(_camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        _hasSurface = false;
    }

    private Camera.PictureCallback _jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The decoded bitmap is mutable, so in-place pixel writes such as PVCCCore's
            // Pixels.done take effect on it.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            DataManager.sharedManager().addTakenImage(BitmapFactory.decodeByteArray(data, 0, data.length, options));
            updateTakenCount();

            // The preview restarts only after the bitmap is stored and counted, and only then does
            // Shoot accept the next click.
            camera.startPreview();
            _isPreviewing = true;
        }
    };

    private void startPreview() {
        try {
            // A failure to attach the surface is logged, and the preview is started anyway.
            _camera.setPreviewDisplay(_holder);
        } catch (IOException e) {
            Log.e(TAG, "Preview display not set", e);
        }
        _camera.startPreview();
        _isPreviewing = true;
    }

    private void updateTakenCount() {
        _takenPhotoCount.setText(DataManager.sharedManager().getTakenImages().size() + "/" + MAX_TAKEN_COUNT);
    }

    /**
     * With optimized quality, the smallest supported size at least as wide as the screen; else, or
     * when none is that wide, the largest.
     */
    private Camera.Size choosePictureSize(List<Camera.Size> sizes) {
        Camera.Size largest = null;
        Camera.Size fitting = null;
        for(Camera.Size size : sizes) {
            if(largest == null || size.width * size.height > largest.width * largest.height)
                largest = size;
            // Example: a window width of 1080 with sizes 4000x3000, 1920x1080 and 1280x720 gives
            // largest 4000x3000 and fitting 1920x1080, the smaller of the two at least 1080 wide.
            // With the window width still 0, every size fits and the smallest overall is picked.
            if(size.width >= DataManager.getWinWidth() && (fitting == null || size.width * size.height < fitting.width * fitting.height))
                fitting = size;
        }
        if(DataManager.sharedManager().isOptmzResolution() && fitting != null)
            return fitting;
        return largest;
    }
}
