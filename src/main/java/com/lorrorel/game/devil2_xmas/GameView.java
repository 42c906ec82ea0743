/*
 * Loads every game image from the app's drawables when the view is built, then starts a
 * GameRenderThread each time a surface is created and stops it when that surface is destroyed. The
 * thread is handed this view, the surface holder and the activity's handler. It reads the model,
 * screen bounds, bitmaps and paints straight from these package-private fields. The UiModel and
 * ScreenBounds are built on the first surface and kept afterwards, so the game carries on across
 * surface recreation. Touches go to the same model as down, up or cancel.
 */
package com.lorrorel.game.devil2_xmas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorrorel.game.devil2_xmas.logic.ScreenBounds;
import com.lorrorel.game.devil2_xmas.logic.UiModel;

import java.io.IOException;
import java.io.InputStream;

// The game's surface: holds the model and what GameRenderThread draws, runs the thread while the
// surface exists and hands touches to the model
public class GameView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Created once, in the first surfaceCreated, and never replaced, so the game state survives a
     * surface being destroyed and created again.
     */
    UiModel model;
    /**
     * Built from the view's width and height at the moment the first surface appears; later size
     * changes do not rebuild it.
     */
    ScreenBounds screen;

    /**
     * Decoded in the constructor, before any surface or render thread exists, so the renderer
     * finds them ready on its first frame.
     */
    Bitmap birdSheet1, birdSheet2, birdSheet3, birdSheet4, digitSheet, distanceMark;
    Bitmap roadImage1, roadImage2, roadImage3, roadSignSheet, tokenSheet;
    Bitmap bombSheet, bombBlastSheet, missileSheet, explosionSheet, droneSheet;
    Bitmap walkerSheet1, walkerSheet2, walkerSheet3, crateSheet1, crateSheet2;
    Bitmap lifeIcon, cloudImage, breathImage, shotImage, skyBitmap, groundBitmap, sparkleSheet;
    Bitmap roleSheet, roleBigSheet, roleAltSheet, bossSheet, bossHpBar, effectSheet;
    Bitmap bannerSheet, captionSheet, buttonImage, buttonSheet1, buttonSheet2, itemSheet;
    Bitmap shieldBubble, chargeBarFrame, chargeBarFill, progressBarFrame, progressBarFill;
    Bitmap overlaySheet, shieldSheet;
    // Loaded by the renderer the first time it draws them
    Bitmap roleSheetH, roleSheetF, bossDeadSheet, gameoverImage, tapImage, failImage, pauseImage;

    /**
     * White label text and yellow right-aligned text; with RIGHT alignment the x handed to
     * drawText is where the text ends, so a number drawn at a fixed x grows leftwards as it gains
     * digits.
     */
    final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Typeface labelTypeface = Typeface.DEFAULT_BOLD;

    /**
     * The activity's main-looper handler, passed on to every render thread so the game's status
     * messages run on the UI thread.
     */
    private final Handler handler;
    /**
     * Replaced on each surfaceCreated; surfaceDestroyed stops whichever thread was started last.
     */
    private GameRenderThread thread;

    public GameView(Context context, Handler handler) {
        super(context);
        this.handler = handler;
        // Registering the callback is what makes surfaceCreated and surfaceDestroyed run, and so
        // what starts and stops rendering.
        getHolder().addCallback(this);
        labelPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.YELLOW);
        textPaint.setTextAlign(Paint.Align.RIGHT);

        birdSheet1 = loadBitmap(R.drawable.bird_1);
        birdSheet2 = loadBitmap(R.drawable.bird_2);
        birdSheet3 = loadBitmap(R.drawable.bird_3);
        birdSheet4 = loadBitmap(R.drawable.bird_4);
        digitSheet = loadBitmap(R.drawable.digits);
        distanceMark = loadBitmap(R.drawable.distance_mark);
        roadImage1 = loadBitmap(R.drawable.road_start);
        roadImage2 = loadBitmap(R.drawable.road_segment);
        roadImage3 = loadBitmap(R.drawable.road_end);
        roadSignSheet = loadBitmap(R.drawable.road_sign);
        tokenSheet = loadBitmap(R.drawable.token);
        bombSheet = loadBitmap(R.drawable.bomb);
        bombBlastSheet = loadBitmap(R.drawable.bomb_blast);
        missileSheet = loadBitmap(R.drawable.missile);
        explosionSheet = loadBitmap(R.drawable.explosion);
        droneSheet = loadBitmap(R.drawable.drone);
        walkerSheet1 = loadBitmap(R.drawable.walker_1);
        walkerSheet2 = loadBitmap(R.drawable.walker_2);
        walkerSheet3 = loadBitmap(R.drawable.walker_3);
        crateSheet1 = loadBitmap(R.drawable.crate_1);
        crateSheet2 = loadBitmap(R.drawable.crate_2);
        lifeIcon = loadBitmap(R.drawable.life);
        cloudImage = loadBitmap(R.drawable.cloud);
        breathImage = loadBitmap(R.drawable.breath);
        shotImage = loadBitmap(R.drawable.shot);
        skyBitmap = loadBitmap(R.drawable.sky);
        groundBitmap = loadBitmap(R.drawable.ground);
        sparkleSheet = loadBitmap(R.drawable.sparkle);
        roleSheet = loadBitmap(R.drawable.role);
        roleBigSheet = loadBitmap(R.drawable.role_big);
        roleAltSheet = loadBitmap(R.drawable.role_alt);
        bossSheet = loadBitmap(R.drawable.boss);
        bossHpBar = loadBitmap(R.drawable.boss_hp_bar);
        effectSheet = loadBitmap(R.drawable.effect);
        bannerSheet = loadBitmap(R.drawable.banner);
        captionSheet = loadBitmap(R.drawable.caption);
        buttonImage = loadBitmap(R.drawable.button_pause);
        buttonSheet1 = loadBitmap(R.drawable.button_jump);
        buttonSheet2 = loadBitmap(R.drawable.button_fire);
        itemSheet = loadBitmap(R.drawable.item);
        shieldBubble = loadBitmap(R.drawable.shield_bubble);
        chargeBarFrame = loadBitmap(R.drawable.charge_bar_frame);
        chargeBarFill = loadBitmap(R.drawable.charge_bar_fill);
        progressBarFrame = loadBitmap(R.drawable.progress_bar_frame);
        progressBarFill = loadBitmap(R.drawable.progress_bar_fill);
        overlaySheet = loadBitmap(R.drawable.overlay);
        shieldSheet = loadBitmap(R.drawable.shield);
    }

    // Decodes an image from the assets
    final Bitmap loadBitmap(String name) throws IOException {
        // try-with-resources closes the asset stream after decoding, also when decoding throws; an
        // IOException from open reaches the caller.
        try (InputStream in = getContext().getAssets().open(name)) {
            // BitmapFactory returns null rather than throwing when the data cannot be decoded.
            return BitmapFactory.decodeStream(in);
        }
    }

    final Bitmap loadBitmap(int id) {
        // Decodes at the density of the current resources; BitmapFactory returns null if the
        // resource is not a decodable image.
        return BitmapFactory.decodeResource(getResources(), id);
    }

    static void recycleBitmap(Bitmap bitmap) {
        // After recycle the bitmap's pixels are freed and it can no longer be drawn, so a caller
        // must stop using the reference.
        bitmap.recycle();
    }

    // The model is made once, on the first surface; each surface gets its own render thread
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The null check is what keeps one model across surfaces; without it a new surface would
        // restart the game.
        if (model == null) {
            screen = new ScreenBounds(getWidth(), getHeight());
            model = new UiModel(screen, 1);
        }
        // A fresh thread each time, because a Java Thread that has run cannot be started again.
        thread = new GameRenderThread(this, holder, handler);
        thread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag and then joining makes this method wait until the loop has ended, so
        // nothing draws on the surface after it has been torn down.
        thread.setRunning(false);
        try {
            thread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that join cleared, so code further up still sees the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are truncated to whole pixels before the model sees them.
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            // Down first marks the start of a hold, then is handled as a tap; a down on the fire
            // control starts charging, and the up that follows fires.
            case MotionEvent.ACTION_DOWN:
                model.onTouchDown(x, y);
                model.onTouch(x, y);
                break;
            // Cancel is treated like up, so a hold cut short by the system still ends and releases
            // its charge.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                model.onTouchUp();
                break;
            // Move events are ignored, so dragging a finger does nothing.
            default:
                break;
        }
        // Returning true for the down claims the gesture, which is what makes Android deliver the
        // matching ACTION_UP to this view.
        return true;
    }
}
