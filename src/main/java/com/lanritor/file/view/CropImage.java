/*
 * Holds the bitmap being cropped and drives a CropImageView. setBitmap and rotate each start a
 * background thread through BackgroundJob, which posts the view changes to the handler's thread
 * and waits on a CountDownLatch until they finish. It then runs face detection, whose result is
 * posted back to add a centered square highlight and focus the first highlight. getCroppedImage
 * copies that highlight's rectangle out of the bitmap and clears the highlights. The context must
 * be an Activity, since it is cast to check isFinishing.
 */
package com.lanritor.file.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.os.Handler;

import java.util.concurrent.CountDownLatch;

/**
 * 选择图片框
 */
public class CropImage {

    /**
     * Once cropBitmap sets this, later crops return their input unchanged.
     */
    public boolean cropped;
    public HighlightView highlightView;
    /**
     * Set true only when more than one face was detected.
     */
    public boolean faceFound;
    private Context context;
    private Bitmap bitmap;
    private Handler handler;
    private CropImageView cropImageView;


    Runnable faceDetectTask = new Runnable() {

        float scale = 1F;
        Matrix matrix;
        int faceCount;
        // Detection stops after at most three faces.
        FaceDetector.Face[] faces = new FaceDetector.Face[3];

        private void addHighlight() {
            HighlightView hv = new HighlightView(cropImageView);
            int imageWidth = bitmap.getWidth();
            int imageHeight = bitmap.getHeight();
            Rect imageRect = new Rect(0, 0, imageWidth, imageHeight);

            // The square's side is four fifths of the shorter edge, centered: 1000x600 gives size
            // 480 and the rect (260, 60, 740, 540).
            int size = Math.min(imageWidth, imageHeight) * 4 / 5;
            int x = (imageWidth - size) / 2;
            int y = (imageHeight - size) / 2;
            RectF cropRect = new RectF(x, y, x + size, y + size);
            hv.setup(matrix, imageRect, cropRect, false, true);
            cropImageView.add(hv);
        }

        private Bitmap createScaledBitmap() {
            if (bitmap == null || bitmap.isRecycled())
                return null;

            scale = 1F;
            // Images wider than 256 px are shrunk for detection; a width of 1024 gives scale 0.25.
            if (bitmap.getWidth() > 256) {
                scale = 256F / (float) bitmap.getWidth();
            }
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        }

        public void run() {
            matrix = cropImageView.getImageMatrix();
            Bitmap fDBitmap = createScaledBitmap();
            // scale becomes the factor back to full size, 4 for the 0.25 case.
            scale = 1F / scale;
            if (fDBitmap != null) {
                FaceDetector faceDetector = new FaceDetector(
                        fDBitmap.getWidth(), fDBitmap.getHeight(), faces.length);
                // When the bitmap is missing or recycled, detection is skipped and faceCount keeps
                // its previous value.
                faceCount = faceDetector.findFaces(fDBitmap, faces);
            }

            // Bitmap.createBitmap may return the source itself when nothing was scaled, so only a
            // distinct copy is recycled.
            if (fDBitmap != null && fDBitmap != bitmap) {
                fDBitmap.recycle();
            }

            // Highlight and view changes are posted so they run on the handler's thread rather
            // than this background one.
            handler.post(new Runnable() {

                public void run() {
                    faceFound = faceCount > 1;
                    addHighlight();
                    cropImageView.invalidate();
                    if (cropImageView.mHighlightViews.size() > 0) {
                        highlightView = cropImageView.mHighlightViews
                                .get(0);
                        highlightView.setFocus(true);
                    }
                }
            });
        }
    };

    public CropImage(Context context, CropImageView cropImageView, Handler handler) {
        this.context = context;
        this.cropImageView = cropImageView;
        // The view is given this object before any bitmap is set.
        this.cropImageView.setCropImage(this);
        this.handler = handler;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        reloadBitmap();
    }

    public void rotate(final float degrees) {
        if (((Activity) context).isFinishing()) {
            return;
        }
        runInBackground("请稍等...", new Runnable() {

            public void run() {
                // The rotation runs on the handler's thread while this thread blocks on the latch,
                // so face detection afterwards sees the rotated bitmap.
                CountDownLatch latch = new CountDownLatch(1);
                CropImage.this.handler.post(new Runnable() {

                    public void run() {
                        try {
                            Matrix matrix = new Matrix();
                            matrix.setRotate(degrees);
                            Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            bitmap = b;
                            cropImageView.resetView(b);
                            if (cropImageView.mHighlightViews.size() > 0) {
                                highlightView = cropImageView.mHighlightViews.get(0);
                                highlightView.setFocus(true);
                            }
                        } catch (Exception e) {
                        }
                        // The countdown sits outside the try, so a failed rotation still releases
                        // the waiting thread and leaves bitmap as it was.
                        latch.countDown();
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                faceDetectTask.run();
            }
        }, handler);
    }

    private void reloadBitmap() {
        if (((Activity) context).isFinishing())
            return;
        runInBackground("请稍等...", new Runnable() {


            public void run() {
                final CountDownLatch latch = new CountDownLatch(1);
                final Bitmap b = bitmap;
                CropImage.this.handler.post(new Runnable() {

                    public void run() {
                        if (b != bitmap && b != null) {
                            cropImageView.setImageBitmapResetBase(b, true);
                            bitmap.recycle();
                            bitmap = b;
                        }
                        // Both axes are centered only when the view is at a scale of exactly 1.
                        if (cropImageView.getScale() == 1F) {
                            cropImageView.center(true, true);
                        }
                        latch.countDown();
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                faceDetectTask.run();
            }
        }, handler);
    }

    public Bitmap getCroppedImage() {
        Bitmap croppedImage = cropBitmap(bitmap);
        // Clearing the highlights removes the crop box once the image has been taken.
        cropImageView.mHighlightViews.clear();
        return croppedImage;
    }

    private Bitmap cropBitmap(Bitmap bmp) {
        // The input comes back unchanged when already cropped or when no highlight exists; a
        // missing or recycled bitmap gives null.
        if (cropped)
            return bmp;
        if (highlightView == null)
            return bmp;
        if (bmp == null || bmp.isRecycled())
            return null;
        cropped = true;
        Rect r = highlightView.getCropRect();
        int width = r.width();
        int height = r.height();

        // The output is exactly the crop rectangle's size, and RGB_565 stores no alpha.
        Bitmap croppedImage = Bitmap.createBitmap(width, height,
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(croppedImage);
        Rect dstRect = new Rect(0, 0, width, height);
        // Only region r of the source is drawn onto the whole output; the sizes match, so nothing
        // is scaled.
        canvas.drawBitmap(bmp, r, dstRect, null);
        return croppedImage;
    }

    private void runInBackground(final String message, final Runnable job,
                                 final Handler handler) {
        // Each call starts its own new thread.
        new Thread(new BackgroundJob(message, job, handler)).start();
    }

    class BackgroundJob implements Runnable {
        private String message;
        private Runnable task;
        private Handler handler;

        public BackgroundJob(String message, Runnable task, Handler handler) {
            this.message = message;
            this.task = task;
            this.handler = handler;
        }

        public void run() {

            final CountDownLatch latch = new CountDownLatch(1);
            // Message 0 is sent from the handler's thread, and the latch holds the task until it
            // has been sent. Message 1 follows in finally, so it is sent even if the task throws.
            handler.post(new Runnable() {

                public void run() {
                    try {
                        handler.sendMessage(handler.obtainMessage(0));
                    } catch (Exception e) {
                    }
                    latch.countDown();
                }
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            try {
                task.run();
            } finally {
                handler.sendMessage(handler.obtainMessage(1));
            }
        }
    }
}
