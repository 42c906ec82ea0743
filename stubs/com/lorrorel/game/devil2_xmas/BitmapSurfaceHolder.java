package com.lorrorel.game.devil2_xmas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

// Stand-in for the device's display. Robolectric's own SurfaceHolder gives no canvas, so the
// launcher and the tests hand GameView this one: lockCanvas draws into one Bitmap of the screen's
// size, and that Bitmap is what the screen shows. Readers synchronize on the holder, as the
// renderer does while it draws a frame.
public class BitmapSurfaceHolder implements SurfaceHolder {
    private final Bitmap bitmap;
    private int posted;

    public BitmapSurfaceHolder(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    // Waits until the renderer has posted the given number of frames in all
    public synchronized void awaitFrames(int count) throws InterruptedException {
        while (posted < count) {
            wait();
        }
    }

    public synchronized int getPostedFrames() {
        return posted;
    }

    @Override
    public Canvas lockCanvas() {
        return new Canvas(bitmap);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override
    public synchronized void unlockCanvasAndPost(Canvas canvas) {
        posted++;
        notifyAll();
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public Surface getSurface() {
        return null;
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }
}
