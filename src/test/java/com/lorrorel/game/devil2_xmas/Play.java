package com.lorrorel.game.devil2_xmas;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

// The launcher, not a test (the README's test command leaves it out): starts GameActivity under
// Robolectric on a 480x320 landscape screen, hands its GameView the display stand-in and plays.
//   mvn -q test -Dtest=Play -Dseconds=30 -Dtaps=2000:60:270,3500:400:270
// -Dtaps lists taps as milliseconds after the start, x and y; -Dseconds is the run time. Each
// second it prints a status line and writes the frame to target/play/.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    @Test
    public void play() throws Exception {
        long runTime = Long.getLong("seconds", 20) * 1000;
        String[] taps = System.getProperty("taps", "").isEmpty() ? new String[0]
                : System.getProperty("taps").split(",");

        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();
        GameView view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder(view.getWidth(), view.getHeight());
        view.surfaceCreated(holder);

        File frames = new File("target/play");
        frames.mkdirs();
        long start = System.currentTimeMillis();
        int next = 0;
        int second = 0;
        long now;
        while (!activity.isFinishing() && (now = System.currentTimeMillis() - start) < runTime) {
            while (next < taps.length && Long.parseLong(taps[next].split(":")[0]) <= now) {
                String[] tap = taps[next++].split(":");
                touch(view, MotionEvent.ACTION_DOWN, tap);
                touch(view, MotionEvent.ACTION_UP, tap);
                System.out.println("tap " + tap[1] + "," + tap[2]);
            }
            // the game's messages to the activity
            shadowOf(Looper.getMainLooper()).idle();
            if (now >= second * 1000L) {
                System.out.printf("%3ds distance %dm score %d lives %d state %d%n", second,
                        view.model.getDistance(), view.model.getScore(), view.model.getLives(),
                        view.model.gameState);
                try (OutputStream out = new FileOutputStream(new File(frames, String.format("frame-%03d.png", second)))) {
                    synchronized (holder) {
                        holder.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                }
                second++;
            }
            Thread.sleep(10);
        }
        System.out.println(activity.isFinishing() ? "the game has ended" : "run time over");
        view.surfaceDestroyed(holder);
        controller.pause().stop().destroy();
    }

    private static void touch(GameView view, int action, String[] tap) {
        long time = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(time, time, action, Float.parseFloat(tap[1]), Float.parseFloat(tap[2]), 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
