/*
 * Runs the real GameActivity under Robolectric on a 480x320 landscape mdpi screen and gives its
 * GameView a SteppedHolder instead of a real surface, so every drawn frame lands in a bitmap the
 * tests can read. Before each test the activity is set up, the GameView is taken as the content
 * view's first child, and surfaceCreated starts its render thread. After the first frame, steady
 * is applied to the model. The renderer is held after every posted frame, and step lets it draw a
 * given number more. Tests then compare pixel colours at fixed points and read model fields after
 * synthetic touches. After each test, free unblocks the renderer before surfaceDestroyed joins it,
 * and the run fails if GameView logged any message starting with "Error".
 */
package com.lorrorel.game.devil2_xmas;

import static com.lorrorel.game.devil2_xmas.logic.Models.hoveringBoss;
import static com.lorrorel.game.devil2_xmas.logic.Models.set;
import static com.lorrorel.game.devil2_xmas.logic.Models.shootBoss;
import static com.lorrorel.game.devil2_xmas.logic.Models.steady;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.lorrorel.game.devil2_xmas.logic.Crate;
import com.lorrorel.game.devil2_xmas.logic.UiModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Semaphore;

// The app: GameActivity shows a GameView, which runs GameRenderThread on the surface it is handed
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest {
    /**
     * Exact colours expected at fixed screen points; comparisons are by whole ARGB value, so any
     * tint or blend in those regions fails them.
     */
    private static final int SKY = Color.parseColor("#87ceeb");
    private static final int GROUND = Color.parseColor("#33691e");
    private static final int ROAD = Color.parseColor("#6b4a2b");
    private static final int PLAYER = Color.parseColor("#d50000");

    // The display, held after each posted frame until the test lets the renderer draw on
    static final class SteppedHolder extends BitmapSurfaceHolder {
        /**
         * Starts with no permits, so the renderer blocks right after each post until step or free
         * hands out permits.
         */
        private final Semaphore frames = new Semaphore(0);

        SteppedHolder() {
            super(480, 320);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // Posting before blocking means the frame is already in the bitmap and counted while
            // the renderer waits, so the test reads a finished, stable frame.
            super.unlockCanvasAndPost(canvas);
            frames.acquireUninterruptibly();
        }

        /**
         * The target is taken before the release. With 1 frame posted, step(30) releases 30
         * permits and waits for frame 31; that frame uses no permit, so the renderer stops there
         * again.
         */
        void step(int count) throws InterruptedException {
            int target = getPostedFrames() + count;
            frames.release(count);
            awaitFrames(target);
        }

        /**
         * Enough permits that the renderer never blocks again; surfaceDestroyed's join would
         * otherwise wait forever on a renderer stuck after a post.
         */
        void free() {
            frames.release(1000000);
        }
    }

    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    private GameView view;
    private SteppedHolder holder;

    @Before
    public void start() throws InterruptedException {
        // setup runs onCreate, onStart and onResume, so the sounds are loaded and the GameView is
        // the content view.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        holder = new SteppedHolder();
        // Called by hand with the test holder, so the model is built from the view's 480x320 size
        // and the render thread draws into the holder's bitmap.
        view.surfaceCreated(holder);
        // Waiting for the first frame guarantees the model exists before steady touches it.
        holder.awaitFrames(1);
        steady(view.model);
    }

    @After
    public void stop() {
        // Must come before surfaceDestroyed, whose join needs the renderer free to finish its
        // loop.
        holder.free();
        view.surfaceDestroyed(holder);
        // Takes the activity through onDestroy, which releases the sounds before the next test
        // loads them again.
        controller.pause().stop().destroy();
        // Errors the renderer logs under the tag "GameView" fail every test, even when all the
        // assertions passed.
        assertTrue(ShadowLog.getLogsForTag("GameView").stream().noneMatch(log -> log.msg.startsWith("Error")));
    }

    private void touch(int action, int x, int y) {
        long time = SystemClock.uptimeMillis();
        // Dispatched through the view, so the event reaches onTouchEvent the way a real touch
        // would; the last argument is the meta state.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Down and up arrive back to back with no frame between them.
     */
    private void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private int pixel(int x, int y) {
        // Reads the last posted frame; after a step the renderer is blocked, so the bitmap does
        // not change during a read.
        return holder.getBitmap().getPixel(x, y);
    }

    // Whether any pixel in [left, right) x [top, bottom) is the colour
    private boolean shows(int colour, int left, int right, int top, int bottom) {
        // Scans column by column with right and bottom excluded, and returns at the first match.
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (pixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    // Lets the renderer go and waits for the game's message to end the activity
    private void finishes() throws InterruptedException {
        // Lets the renderer run freely so it can send its status message, then idles the main
        // looper so the handler gets it; this gives up after 300 rounds of 10 ms, about 3 seconds.
        holder.free();
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startDrawsTheGameOnTheHandedSurfaceAndItRunsByItself() throws InterruptedException {
        // On mdpi one dp is one pixel, so the 480dp by 320dp screen gives bounds of 480 and 320.
        assertEquals(480, view.screen.centerX);
        assertEquals(320, view.screen.centerY);
        // Thirty frames of play must move the distance on by themselves, with no input.
        holder.step(30);
        int distance = view.model.getDistance();
        assertTrue(distance > 0);

        assertEquals(SKY, pixel(240, 100));
        assertEquals(GROUND, pixel(240, 200));
        assertEquals(ROAD, pixel(240, 250));
        assertEquals(PLAYER, pixel(80, 190));
        assertEquals(Color.parseColor("#546e7a"), pixel(25, 31));
        assertEquals(Color.parseColor("#66bb6a"), pixel(45, 300));
        assertEquals(Color.parseColor("#ffa726"), pixel(385, 300));
        assertEquals(Color.parseColor("#ffd54f"), pixel(320, 224));
        assertEquals(Color.parseColor("#ff1744"), pixel(458, 50));

        holder.step(10);
        assertTrue(view.model.getDistance() > distance);

        // just past 1000 m the distance is drawn enlarged, ending at the right edge
        set(view.model, "distance", 9995);
        holder.step(10);
        // Yellow is textPaint's colour, and the right alignment puts the enlarged number against
        // the right edge, inside x 380 to 470.
        assertTrue(shows(Color.YELLOW, 380, 470, 0, 60));
    }

    @Test
    public void tapsOnTheHudControlsReachTheModel() throws InterruptedException {
        holder.step(30);
        UiModel model = view.model;

        // A tap in the open play area leaves the game running and triggers neither a jump nor the
        // breath.
        tap(240, 100);
        assertEquals(1, model.gameState);
        assertEquals(1, model.player.getState());
        assertEquals(0, model.getBreath().getActive());
        assertTrue(model.getBreath().getBullets().isEmpty());

        // Control positions on the 480x320 screen: 70,280 sets the player's state to 2, and
        // 290,160 turns the breath cloud on.
        tap(70, 280);
        assertEquals(2, model.player.getState());
        tap(290, 160);
        assertEquals(1, model.getBreath().getActive());
        // the cloud shows ahead of the player
        holder.step(1);
        // One frame later the cloud is drawn 30 px below the breath origin at x 140, ahead of the
        // player at x 80.
        assertTrue(Color.red(pixel(140, model.getBreath().getOriginY() + 30)) > 200);

        // A held down on 400,280 only charges, with no bullet over two frames; the up fires
        // exactly one.
        touch(MotionEvent.ACTION_DOWN, 400, 280);
        assertTrue(model.getHud().isCharging());
        holder.step(2);
        assertTrue(model.getBreath().getBullets().isEmpty());
        touch(MotionEvent.ACTION_UP, 400, 280);
        assertEquals(1, model.getBreath().getBullets().size());

        // 320,240 raises the shield and leaves firstTokens at 0.
        tap(320, 240);
        assertTrue(model.getShield().isVisible());
        assertEquals(0, model.getFirstTokens());
        set(model, "secondTokens", 1);
        tap(330, 290);
        assertTrue(model.getMagnet().isVisible());

        // 20,20 pauses, and the distance stays put for three frames; a tap anywhere then resumes.
        tap(20, 20);
        assertEquals(2, model.gameState);
        int distance = model.getDistance();
        holder.step(3);
        assertEquals(distance, model.getDistance());
        tap(240, 100);
        assertEquals(1, model.gameState);
    }

    @Test
    public void pauseOverlayShowsDistanceAndScore() throws InterruptedException {
        holder.step(5);
        tap(20, 20);
        holder.step(1);
        // Pixel 50,180 must show the pause panel's colour, and white text must appear within x 255
        // to 330, y 105 to 162.
        assertEquals(Color.parseColor("#1a237e"), pixel(50, 180));
        assertTrue(shows(Color.WHITE, 255, 330, 105, 162));
        // the fade darkens what lies outside the panel
        assertTrue(Color.blue(pixel(460, 100)) < Color.blue(SKY) / 2);
    }

    @Test
    public void aHitFlashesTheScreen() throws InterruptedException {
        holder.step(45);
        // A crate at 60,150 is where the player is struck: one frame later lives are 2, the frame
        // is tinted red, and eight frames later the sky colour is back.
        view.model.getDarts().add(new Crate(60, 150, false, false));
        holder.step(1);
        assertEquals(2, view.model.getLives());
        assertTrue(Color.red(pixel(240, 100)) > Color.blue(pixel(240, 100)));
        holder.step(8);
        assertEquals(SKY, pixel(240, 100));
    }

    @Test
    public void gameOverFadesShowsABlinkingTapAndTheTapEndsTheActivity() throws InterruptedException {
        holder.step(45);
        UiModel model = view.model;
        set(model, "lives", 1);
        model.getDarts().add(new Crate(60, 150, false, false));
        holder.step(2);
        assertEquals(5, model.gameState);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // These updates run on the test thread while the renderer waits in unlockCanvasAndPost, so
        // the two threads never update the model at the same moment; they carry the fade across
        // the screen without drawing.
        for (int i = 0; i < 320; i++) {
            model.update();
        }
        int tapColour = Color.parseColor("#1565c0");
        int shown = 0;
        for (int i = 0; i < 16; i++) {
            holder.step(1);
            shown += pixel(150, 90) == tapColour ? 1 : 0;
        }
        // The Tap image is shown at 150,90 in more than 10 but fewer than 16 of 16 frames, so it
        // blinks rather than stays on.
        assertTrue(shown > 10 && shown < 16);
        assertEquals(Color.parseColor("#880e4f"), pixel(190, 200));
        assertEquals(Color.parseColor("#b71c1c"), pixel(130, 270));

        // Once the fade is done, a tap moves the game to state 3 and the status message finishes
        // the activity.
        tap(240, 100);
        assertEquals(3, model.gameState);
        finishes();
    }

    @Test
    public void stageClearEndsTheActivity() throws InterruptedException {
        UiModel model = view.model;
        set(model, "distance", 450000);
        hoveringBoss(model);
        shootBoss(model, 30);
        holder.step(1);
        assertEquals(6, model.gameState);
        for (int i = 0; i < 330 && model.gameState == 6; i++) {
            model.update();
        }
        assertEquals(4, model.gameState);
        finishes();
    }
}
