/*
 * Draws every game frame on its own thread onto the canvas of a SurfaceHolder, and advances the
 * game model between frames. Each pass of the loop in run calls gameView.model.update() when
 * gameState is 1, 5 or 6, locks the canvas, and paints back to front: sky, sparkle, ground, roads,
 * player, walkers and crates, boss, enemies, effects, HUD, then the fade, fail and pause overlays.
 * The private draw helpers each read a list or object from gameView.model and cut 1-based frames
 * out of horizontal sprite sheets held by gameView, so a frame value of 0 means nothing is drawn.
 * Frames are paced to about 35 ms, and states 3 and 4 end the loop after posting the state to the
 * Handler. setRunning may be called from another thread, which is why running is volatile.
 */
package com.lorrorel.game.devil2_xmas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.lorrorel.game.devil2_xmas.logic.Banner;
import com.lorrorel.game.devil2_xmas.logic.Bird;
import com.lorrorel.game.devil2_xmas.logic.Body;
import com.lorrorel.game.devil2_xmas.logic.Bomb;
import com.lorrorel.game.devil2_xmas.logic.BossController;
import com.lorrorel.game.devil2_xmas.logic.BulletPool;
import com.lorrorel.game.devil2_xmas.logic.Camera;
import com.lorrorel.game.devil2_xmas.logic.Crate;
import com.lorrorel.game.devil2_xmas.logic.Drone;
import com.lorrorel.game.devil2_xmas.logic.Effect;
import com.lorrorel.game.devil2_xmas.logic.Flicker;
import com.lorrorel.game.devil2_xmas.logic.Missile;
import com.lorrorel.game.devil2_xmas.logic.Player;
import com.lorrorel.game.devil2_xmas.logic.PlayerSprite;
import com.lorrorel.game.devil2_xmas.logic.Snowman;
import com.lorrorel.game.devil2_xmas.logic.Sparkle;
import com.lorrorel.game.devil2_xmas.logic.Walker;

import java.util.Iterator;
import java.util.LinkedList;

// Thread responsible for drawing all game frames
final class GameRenderThread extends Thread {
    // Time taken to update and draw one frame
    private long frameTime;

    // Rendering status (terminate or not)
    private volatile boolean running = true;

    /**
     * Counts 0 to 15 across frames while the "Tap" prompt is eligible, and lives on the thread so
     * the count survives from frame to frame; values 0 to 13 show the prompt and 14 and 15 hide
     * it, so it is visible 14 frames out of every 16.
     */
    private int blinkCounter = 0;
    // Handler notified of game status changes
    private Handler handler;

    // GameView reference and SurfaceHolder object
    final GameView gameView;
    private SurfaceHolder surfaceHolder;

    /**
     * Only stores the view, holder and handler; the thread does no drawing until the caller starts
     * it. The handler receives the gameStatus messages sent at the end of run.
     */
    public GameRenderThread(GameView view, SurfaceHolder holder, Handler h) {
        super();
        gameView = view;
        surfaceHolder = holder;
        handler = h;
    }

    // Returns current game state
    private int getGameStatus() {
        // Read afresh on each call, so the several checks in one frame all see the state left by
        // that frame's update call, which runs on this same thread.
        return gameView.model.gameState;
    }

    // Fading effect utility method: alpha of each of the three shadow copies
    private static int fadeAlpha(int copy) {
        // Maps a shadow copy index to its alpha: copy 0 gives 30, copy 1 gives 70, and every other
        // index gives 225. The shadow helpers pass 0, 1 and 2, so the copy nearest the target
        // point is the most opaque one.
        int alpha = 225;
        switch (copy) {
            case 0:
                alpha = 30;
                break;
            case 1:
                alpha = 70;
                break;
            default:
                break;
        }
        return alpha;
    }

    // Draw the birds; the sheet depends on the bird's type
    private void drawBirds(Canvas canvas) {
        // The list is walked directly with a raw iterator and each element is cast to Bird, so it
        // must hold only Bird objects.
        LinkedList linkedlist = gameView.model.birds;

        Rect rect = new Rect();
        Rect rect1 = new Rect();

        for (Iterator iterator = linkedlist.iterator(); iterator.hasNext(); ) {
            Bird bird = (Bird) iterator.next();

            int type = bird.getType();
            int state = bird.getState();
            int frame = bird.getFrame();
            // Frames are 1-based, so a bird in state 0 or with frame 0 has nothing to show and is
            // skipped.
            if (state == 0 || frame == 0) {
                continue;
            }
            Bitmap bitmap;
            // Types 1, 2 and 3 pick their own sheets; any other type, 0 included, falls back to
            // birdSheet4.
            if (type == 1) {
                bitmap = gameView.birdSheet1;
            } else if (type == 2) {
                bitmap = gameView.birdSheet2;
            } else if (type == 3) {
                bitmap = gameView.birdSheet3;
            } else {
                bitmap = gameView.birdSheet4;
            }

            // Each sheet is a row of 42 by 28 cells; frame 3 gives source x 84 to 126. The cell is
            // scaled to the bird's bounds.
            int left = (frame - 1) * 42;
            rect.set(left, 0, left + 42, 28);
            rect1.set(bird.getBounds());

            canvas.drawBitmap(bitmap, rect, rect1, null);
        }
    }

    // Draw a number as digit images, skipping leading zeros, followed by the mark icon
    private void drawScore(Canvas canvas, int value) {
        // Splits the value into six decimal places, least significant first; 2048 gives {8, 4, 0,
        // 2, 0, 0}. Places above the sixth are dropped, so 1234567 shows as 234567.
        int[] digits = {value % 10, value / 10 % 10, value / 100 % 10, value / 1000 % 10,
                value / 10000 % 10, value / 100000 % 10};
        int barX = gameView.model.getHud().getProgressBarX();
        int barY = gameView.model.getHud().getProgressBarY();

        Rect rect = new Rect();
        Rect rect1 = new Rect();
        int x = 0;
        boolean flag = false;

        // Walks from the most significant place. flag turns on at the first non-zero digit so that
        // zeros after it are still drawn. Each digit's slot is fixed by its place: for 2048 the 2
        // goes at barX + 35, then 0 at barX + 50, 4 at barX + 65 and 8 at barX + 80, with the
        // leading slots left blank.
        for (int index = digits.length - 1; index >= 0; index--) {
            int digit = digits[index];
            if (digit != 0 || flag) {
                int left = PlayerSprite.digitWidth * digit;
                rect.set(left, 0, PlayerSprite.digitWidth + left, PlayerSprite.digitHeight);

                x = barX + 5 + (5 - index) * 15;
                rect1.set(x, barY + 6, x + 15, barY + 24);
                canvas.drawBitmap(gameView.digitSheet, rect, rect1, null);
                flag = true;
            }
        }

        // The mark sits 3 px after the last digit cell drawn. If no digit was drawn, as for 0, x
        // is still 0 and the mark lands at x 18 with no offset from the bar.
        int markX = x + 15 + 3;
        int markY = barY + 8;
        rect1.set(markX, markY, PlayerSprite.markWidth + markX, PlayerSprite.markHeight + markY);
        canvas.drawBitmap(gameView.distanceMark, null, rect1, null);
    }

    /**
     * Covers the strip from x 0 to offset, full screen height, in black at the given alpha; an
     * offset of 0 draws nothing. A new Paint is built on each call.
     */
    private void drawFade(Canvas canvas, int offset, int alpha) {
        if (offset != 0) {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setAlpha(alpha);
            canvas.drawRect(new Rect(0, 0, offset, gameView.screen.centerY),
                    paint);
        }
    }

    // Draws a bitmap as three fading copies to the left of the given point
    private static void drawShadowBitmap(Canvas canvas, Bitmap bitmap, int x, int y) {
        // Draws three copies at x - 39, x - 26 and x - 13 with alphas 30, 70 and 225, so the trail
        // fades away from the point; nothing is drawn at x itself.
        Paint paint = new Paint();
        // Shadow copies are drawn in black
        paint.setColor(Color.BLACK);
        for (int k = 0; k < 3; k++) {
            paint.setAlpha(fadeAlpha(k));
            canvas.drawBitmap(bitmap, x - (3 - k) * 13, y, paint);
        }
    }

    // Draws a bitmap part as three fading copies to the left of the target rectangle
    private static void drawShadowRect(Canvas canvas, Bitmap bitmap,
                                       Rect rect, Rect rect1) {
        // Works like drawShadowBitmap but with a source cell: the target keeps its width and top
        // and bottom, and each copy is shifted left by 39, 26 and 13 px.
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        Rect rect2 = new Rect();
        for (int i = 0; i < 3; i++) {
            paint.setAlpha(fadeAlpha(i));
            int j = rect1.left - (3 - i) * 13;
            rect2.set(j, rect1.top, j + rect1.width(), rect1.bottom);
            canvas.drawBitmap(bitmap, rect, rect2, paint);
        }
    }

    // Draws "x" followed by the given text
    private void drawLabel(Canvas canvas, String text, int x, int y, int size) {
        // The caller's typeface is restored at the end, but the text size is left at size. Callers
        // needing another size must set it themselves.
        Typeface typeface = gameView.labelPaint.getTypeface();
        // The "x" is drawn in whatever typeface the paint had, two points smaller, and the text is
        // drawn 13 px to its right in labelTypeface. Alpha is not touched here, so a caller's
        // alpha applies to both parts.
        gameView.labelPaint.setTextSize(size - 2);
        canvas.drawText("x", x, y, gameView.labelPaint);
        gameView.labelPaint.setTypeface(gameView.labelTypeface);
        gameView.labelPaint.setTextSize(size);
        canvas.drawText(text, x + 13, y, gameView.labelPaint);
        gameView.labelPaint.setTypeface(typeface);
    }

    // Draw roadway
    private void drawRoads(Canvas canvas) {
        // Each element is cast to Body, so the road list must hold only Body objects.
        LinkedList linkedlist = gameView.model.getRoads();
        for (Iterator iterator = linkedlist.iterator(); iterator.hasNext(); ) {
            Body body = (Body) iterator.next();
            // Skip pieces of roadway that are not visible
            if (body.getX() > gameView.screen.centerX
                    || body.getRight() < -20) {
                continue;
            }
            Bitmap bitmap;

            // Pick the piece of roadway according to the road's type
            switch (body.getIndex()) {
                case 1:
                    bitmap = gameView.roadImage1;
                    break;

                case 2:
                    bitmap = gameView.roadImage2;
                    break;

                case 3:
                    bitmap = gameView.roadImage3;
                    break;

                default:
                    bitmap = gameView.roadImage2;
                    Log.v("GameView", "drawRoad()----default");
                    break;
            }
            // Road pieces are drawn at their own size, without scaling.
            canvas.drawBitmap(bitmap, body.getX(), body.getY(), null);

            // Frame of the roadway sign, 0 means none
            int sign = body.stepAction();
            if (sign != 0) {
                int index = sign - 1;
                // Signs are 50 by 60 cells; sign 2 reads source x 50 to 100 and is scaled to the
                // body's draw rectangle.
                Rect rect = new Rect(index * 50, 0, index * 50 + 50, 60);
                Rect rect2 = new Rect(body.getDrawX(), body.getDrawY(),
                        body.getDrawRight(), body.getDrawBottom());
                canvas.drawBitmap(gameView.roadSignSheet, rect, rect2, null);
            }
        }

    }

    // Draw the hit sparks
    private void drawSparks(Canvas canvas) {
        LinkedList linkedlist = gameView.model.getSparks();
        for (Iterator iterator = linkedlist.iterator(); iterator.hasNext(); ) {
            Effect effect = (Effect) iterator.next();

            // Only sparks in state 1 with a non-zero frame are drawn, from 55 by 70 cells of
            // tokenSheet; frame 2 reads x 55 to 110.
            if (effect.getState() == 1) {
                int frame = effect.getFrame();

                if (frame != 0) {
                    int index = frame - 1;
                    Rect rect = new Rect(index * 55, 0, index * 55 + 55, 70);
                    Rect rect2 = new Rect(effect.getBounds());
                    canvas.drawBitmap(gameView.tokenSheet, rect, rect2, null);
                }
            }
        }

    }

    // Draw the boss's bombs
    private void drawBombs(Canvas canvas) {
        // Elements of the soldiers list are cast to Bomb, so the list must hold only Bomb objects.
        LinkedList linkedlist = gameView.model.getSoldiers();
        Rect rect = new Rect();
        Rect rect1 = new Rect();
        for (Iterator iterator = linkedlist.iterator(); iterator.hasNext(); ) {
            Bomb enemy = (Bomb) iterator.next();
            int state = enemy.getState();
            if (state == 0) {
                continue;
            }

            Bitmap bitmap;
            int height;
            int width;
            // States 1 and 2 use 50 px cells of bombSheet; any other non-zero state uses 80 px
            // cells of bombBlastSheet, so frame 2 of a blast reads x 80 to 160.
            if (state != 1 && state != 2) {
                bitmap = gameView.bombBlastSheet;
                height = 80;
                width = 80;
            } else {
                bitmap = gameView.bombSheet;
                height = 50;
                width = 50;
            }
            int left = (enemy.getFrame() - 1) * width;
            rect.set(left, 0, width + left, height);
            rect1.set(enemy.getBounds());
            canvas.drawBitmap(bitmap, rect, rect1, null);
        }

    }

    // Draw missiles
    private void drawMissiles(Canvas canvas) {
        // Elements of the cannons list are cast to Missile.
        LinkedList linkedlist = gameView.model.getCannons();
        Rect rect = new Rect();
        Rect rect1 = new Rect();
        for (Iterator iterator = linkedlist.iterator(); iterator.hasNext(); ) {
            Missile trap = (Missile) iterator.next();
            int state = trap.getState();
            if (state == 0) {
                continue;
            }

            Bitmap bitmap;
            int height;
            int width;
            // States 1 and 2 draw 45 px missile cells; any other non-zero state draws 80 px
            // explosion cells, scaled to the missile's bounds.
            if (state != 1 && state != 2) {
                bitmap = gameView.explosionSheet;
                height = 80;
                width = 80;
            } else {
                bitmap = gameView.missileSheet;
                height = 45;
                width = 45;
            }
            int left = (trap.getFrame() - 1) * width;
            rect.set(left, 0, width + left, height);
            rect1.set(trap.getBounds());
            canvas.drawBitmap(bitmap, rect, rect1, null);
        }

    }

    // Draw the drones
    private void drawDrones(Canvas canvas) {
        // Elements of the archers list are cast to Drone.
        LinkedList linkedlist = gameView.model.getArchers();
        Rect rect = new Rect();
        Rect rect1 = new Rect();
        for (Iterator iterator = linkedlist.iterator(); iterator.hasNext(); ) {
            Drone enemy = (Drone) iterator.next();
            int state = enemy.getState();
            if (state == 0) {
                continue;
            }

            Bitmap bitmap;
            int height;
            int width;
            // States 1 to 3 draw 50 px drone cells; any other non-zero state draws the shared 80
            // px explosion sheet.
            if (state != 1 && state != 2 && state != 3) {
                bitmap = gameView.explosionSheet;
                height = 80;
                width = 80;
            } else {
                bitmap = gameView.droneSheet;
                height = 50;
                width = 50;
            }
            int left = (enemy.getFrame() - 1) * width;
            rect.set(left, 0, width + left, height);
            rect1.set(enemy.getBounds());
            canvas.drawBitmap(bitmap, rect, rect1, null);
        }

    }

    // Draw the walkers
    private void drawWalkers(Canvas canvas) {
        // Walkers with mode 0 or a left edge past the right of the screen are skipped; unlike
        // roads and crates, there is no check on the left edge.
        LinkedList linkedlist = gameView.model.getWalkers();
        for (Iterator iterator = linkedlist.iterator(); iterator.hasNext(); ) {
            Walker enemy = (Walker) iterator.next();
            int variant = enemy.getMode();
            if (variant == 0 || enemy.getPosX() > gameView.screen.centerX) {
                continue;
            }
            // getFrame2 is 1-based, and the column is counted from 0 here.
            int frame = enemy.getFrame2() - 1;
            Bitmap bitmap;
            int left;
            int width;
            // Modes 1 and 4 share walkerSheet1 and modes 2 has walkerSheet2, all 75 px wide; any
            // other mode uses walkerSheet3 with 65 px cells. Every cell is 75 px tall and is
            // scaled to the walker's rectangle.
            if (variant == 1 || variant == 4) {
                left = frame * 75;
                bitmap = gameView.walkerSheet1;
                width = 75;
            } else if (variant == 2) {
                bitmap = gameView.walkerSheet2;
                left = frame * 75;
                width = 75;
            } else {
                width = 65;
                left = frame * 65;
                bitmap = gameView.walkerSheet3;
            }
            canvas.drawBitmap(bitmap, new Rect(left, 0, width + left, 75), new Rect(enemy.getPosX(),
                    enemy.getPosY(), enemy.getRight(), enemy.getBottom()), null);
        }
    }

    // Draw the crates
    private void drawCrates(Canvas canvas) {
        // Elements of the darts list are cast to Crate. A crate is skipped when its state is 0, it
        // starts past the right edge, or it ends more than 30 px off the left edge.
        LinkedList linkedlist = gameView.model.getDarts();
        for (Iterator iterator = linkedlist.iterator(); iterator.hasNext(); ) {
            Crate enemy = (Crate) iterator.next();
            int state = enemy.getState();
            if (state == 0 || enemy.getPosX() > gameView.screen.centerX
                    || enemy.getRight() < -30) {
                continue;
            }
            int frame = enemy.getFrame() - 1;
            int width;
            int height;
            Bitmap bitmap;
            // States 1 and 3 use 100 by 82 cells of crateSheet1; every other non-zero state uses
            // 65 by 75 cells of crateSheet2.
            if (state != 1 && state != 3) {
                width = 65;
                height = 75;
                bitmap = gameView.crateSheet2;
            } else {
                width = 100;
                height = 82;
                bitmap = gameView.crateSheet1;
            }
            int left = frame * width;
            canvas.drawBitmap(bitmap, new Rect(left, 0, width + left, height), new Rect(enemy.getPosX(),
                    enemy.getPosY(), enemy.getRight(), enemy.getBottom()), null);
        }
    }

    // Draw the remaining lives from the right edge of the screen
    private void drawLives(Canvas canvas) {
        // Icon j is placed j + 1 icon widths plus j * 6 px gaps in from the right margin. With a
        // 480 px screen, a 10 px margin and 20 px icons, icon 0 is at x 450 and icon 1 at x 424.
        // Zero lives draws nothing.
        for (int j = 0; j < gameView.model.getLives(); j++) {
            int x = gameView.screen.centerX - PlayerSprite.lifeMarginRight
                    - PlayerSprite.lifeIconWidth * (j + 1) - j * 6;
            int y = PlayerSprite.lifeIconY;
            canvas.drawBitmap(gameView.lifeIcon, x, y, null);
        }

    }

    // Draw the breath: the cloud, its trail and the shots
    private void drawBreath(Canvas canvas) {
        // The breath pool supplies three parts: the cloud, the trail points and the shots.
        BulletPool bulletpool = gameView.model.getBreath();
        Rect rect = new Rect();
        Rect rect1 = new Rect();

        // The cloud is drawn only when the flag is 0 and the stage is non-zero. Stages are 1-based
        // frames of 110 by 60.
        if (bulletpool.getFlag() == 0) {
            int stage = bulletpool.getStage();
            if (stage != 0) {
                // Stage 2 reads source x 110 to 220; the destination is always a 110 by 60 box at
                // the pool's origin, so the cell is drawn at its own size.
                int left = (stage - 1) * 110;
                rect.set(left, 0, left + 110, 60);
                int x = bulletpool.getOriginX();
                int y = bulletpool.getOriginY();
                rect1.set(x, y, x + 110, y + 60);
                canvas.drawBitmap(gameView.cloudImage, rect, rect1, null);
            }
        }
        // Each trail point draws three fading copies of breathImage to its left, and none at the
        // point itself.
        LinkedList points = bulletpool.getPoints();
        if (!points.isEmpty()) {
            for (Iterator iterator1 = points.iterator(); iterator1.hasNext(); ) {
                Point point = (Point) iterator1.next();
                drawShadowBitmap(canvas, gameView.breathImage, point.x, point.y);
            }
        }

        // Shots in a non-zero state use 55 by 55 cells of shotImage; frame 3 reads x 110 to 165.
        // Only the shadow copies are drawn, shifted left of the shot's bounds.
        for (Iterator iterator2 = bulletpool.getBullets().iterator(); iterator2.hasNext(); ) {
            Flicker shot = (Flicker) iterator2.next();
            if (shot.getState() != 0) {
                rect.set((shot.getFrame() - 1) * 55, 0, shot.getFrame() * 55, 55);
                rect1.set(shot.getBounds());
                drawShadowRect(canvas, gameView.shotImage, rect, rect1);
            }
        }

    }

    @Override
    public final void run() {
        // Whether the status 5 message has already been sent
        boolean messageSent = false;

        // The loop is checked only at the top, so setRunning(false) or the game-over branch lets
        // the current pass finish first.
        while (running) {
            try {
                Canvas canvas = null;
                // Holds the frame's start time until it is turned into a duration after the canvas
                // is posted.
                frameTime = System.currentTimeMillis();
                try {
                    // The model advances only in states 1, 5 and 6. In any other state, such as 2
                    // (paused, as the pause overlay below shows), the same scene is redrawn
                    // without moving.
                    int status = gameView.model.gameState;
                    if (status == 1 || status == 5 || status == 6) {
                        gameView.model.update();
                    }

                    // lockCanvas(null) locks the whole surface. If it returns null, the first draw
                    // call throws, the catch below logs it, and the finally skips the unlock, so
                    // that frame is lost and the loop goes on.
                    canvas = surfaceHolder.lockCanvas(null);
                    // Drawing happens while holding the holder's monitor, so other code that
                    // synchronizes on the same holder cannot run during the frame.
                    synchronized (surfaceHolder) {
                        PlayerSprite playersprite = gameView.model.getHud();

                        // Fill in background with black color
                        canvas.drawColor(Color.BLACK);

                        // Get current rotate degree for rotating the screen
                        float tilt = playersprite.getTilt();
                        // tilting is read once so that the save here and the restore at the end of
                        // the block stay paired even if the HUD's state changes while the frame is
                        // drawn.
                        boolean tilting = playersprite.isTilting();

                        // If the screen is currently rotating, rotate the
                        // canvas around the screen center
                        if (tilting) {
                            // The clip stops the rotated scene from being drawn outside the screen
                            // rectangle. centerX and centerY serve as its width and height.
                            canvas.save();
                            canvas.clipRect(0, 0, gameView.screen.centerX,
                                    gameView.screen.centerY);
                            // Rotates about the middle of the screen by tilt degrees; everything
                            // drawn until the restore, HUD included, is rotated.
                            canvas.rotate(tilt, gameView.screen.centerX / 2,
                                    gameView.screen.centerY / 2);
                        }

                        // Draw the view of the sky
                        float sky_left = gameView.model.backLayer.getStartX();
                        float sky_right = gameView.model.backLayer.getEndX();
                        int sky_height = gameView.model.backLayer.getTileHeight();
                        Bitmap bitmap = gameView.skyBitmap;

                        // Without wrap, one slice of getFirstWidth pixels starting at startX is
                        // copied to the left of the screen at 1:1. With wrap (end before start),
                        // the tail slice goes first and the head of the image, 0 to
                        // getSecondStart, is placed right after it. For example, with start 700,
                        // first width 100 and second start 380, source 700 to 800 goes to 0 to
                        // 100, and source 0 to 380 goes to 100 to 480.
                        if (sky_right >= sky_left) {
                            float width = gameView.model.backLayer.getFirstWidth();
                            canvas.drawBitmap(bitmap, new Rect((int) sky_left,
                                    0, (int) sky_left + (int) width, sky_height),
                                    new Rect(0, 0, (int) width, sky_height), null);
                        } else {
                            // The visible part wraps around the end of the image
                            float width1 = gameView.model.backLayer.getFirstWidth();
                            canvas.drawBitmap(bitmap, new Rect((int) sky_left,
                                    0, (int) sky_left + (int) width1, sky_height), new Rect(
                                    0, 0, (int) width1, sky_height), null);
                            // The float is truncated to an int first, so any fractional part is
                            // dropped before it is used as a width.
                            float wrapWidth = (int) gameView.model.backLayer.getSecondStart();
                            canvas.drawBitmap(bitmap, new Rect(0, 0, (int) wrapWidth,
                                    sky_height), new Rect((int) width1, 0,
                                    (int) width1 + (int) wrapWidth, sky_height), null);
                        }

                        // Draw sparkles effect
                        Sparkle effect = gameView.model.getSparkle();
                        // The sparkle uses 55 px cells, and frame 0 hides it. Its bounds object is
                        // passed as the destination without a copy.
                        if (effect.getFrame() != 0) {
                            int left = (effect.getFrame() - 1) * 55;
                            Rect rect1 = new Rect(left, 0, left + 55, 55);
                            Rect rect2 = effect.getBounds();
                            canvas.drawBitmap(gameView.sparkleSheet, rect1, rect2, null);
                        }

                        // Draw the front layer
                        float groundStart = gameView.model.frontLayer.getStartX();
                        float groundEnd = gameView.model.frontLayer.getEndX();
                        int groundHeight = gameView.model.frontLayer.getTileHeight();
                        Bitmap bitmap2 = gameView.groundBitmap;
                        // The ground layer uses the same one-slice or wrapped two-slice scheme as
                        // the sky, with its own bitmap and tile height.
                        if (groundEnd >= groundStart) {
                            float width2 = gameView.model.frontLayer.getFirstWidth();
                            canvas.drawBitmap(bitmap2, new Rect((int) groundStart, 0, (int) groundStart
                                    + (int) width2, groundHeight), new Rect(0, 0, (int) width2,
                                    groundHeight), null);
                        } else {
                            float width2 = gameView.model.frontLayer.getFirstWidth();
                            canvas.drawBitmap(bitmap2, new Rect((int) groundStart, 0, (int) groundStart
                                    + (int) width2, groundHeight), new Rect(0, 0, (int) width2, groundHeight),
                                    null);
                            float wrapWidth = (int) gameView.model.frontLayer.getSecondStart();
                            canvas.drawBitmap(bitmap2, new Rect(0, 0, (int) wrapWidth, groundHeight),
                                    new Rect((int) width2, 0, (int) width2 + (int) wrapWidth, groundHeight),
                                    null);
                        }

                        // Draw roadways
                        drawRoads(canvas);

                        // pick animation depending on the player's status
                        BossController player = gameView.model.player;
                        // tick is the frame used by most player states; 1-based like every sheet
                        // here.
                        int tick = player.getFrame();
                        int state = player.getState();
                        Rect rect5;
                        Bitmap bitmap4;
                        int left;
                        // A running overlay takes precedence over every player state; its frame
                        // comes from getOverlayFrame, not from the tick.
                        if (player.isOverlayRunning()) {
                            int frame = player.getOverlayFrame();
                            bitmap4 = gameView.roleSheet;
                            left = (frame - 1) * 70;
                            rect5 = new Rect(left, 0, left + 70, 70);
                        } else if (state == 1 || state == 7) {
                            bitmap4 = gameView.roleSheet;
                            left = (tick - 1) * 70;
                            rect5 = new Rect(left, 0, left + 70, 70);
                        } else if (state == 5) {
                            // State 5 takes its frame from getTransformFrame rather than tick and
                            // uses 100 px cells of roleBigSheet.
                            int frame = player.getTransformFrame();
                            bitmap4 = gameView.roleBigSheet;
                            left = (frame - 1) * 100;
                            rect5 = new Rect(left, 0, left + 100, 100);
                        } else if (state == 6) {
                            // The state 6 sheet is loaded the first time it is needed and kept on
                            // gameView for later frames.
                            if (gameView.roleSheetH == null) {
                                gameView.roleSheetH = gameView.loadBitmap("data/r_h.bin");
                            }

                            bitmap4 = gameView.roleSheetH;
                            left = (tick - 1) * 100;
                            rect5 = new Rect(left, 0, left + 90, 90);
                        } else if (state == 4) {
                            // The state 4 sheet is also loaded lazily on first use; it uses 70 px
                            // cells chosen by tick.
                            if (gameView.roleSheetF == null) {
                                gameView.roleSheetF = gameView.loadBitmap("data/r_f.bin");
                            }

                            bitmap4 = gameView.roleSheetF;
                            left = (tick - 1) * 70;
                            rect5 = new Rect(left, 0, left + 70, 70);
                        } else {
                            // Any other state, 0 included, uses 80 px cells of roleAltSheet.
                            bitmap4 = gameView.roleAltSheet;
                            left = (tick - 1) * 80;
                            rect5 = new Rect(left, 0, left + 80, 80);
                        }
                        // Whatever the cell size, the cell is scaled to the player's bounds.
                        canvas.drawBitmap(bitmap4, rect5, player.getBounds(),
                                null);

                        // Draw walkers and crates
                        drawWalkers(canvas);
                        drawCrates(canvas);

                        // Draw boss
                        Player boss = gameView.model.getBoss();
                        int bossFrame = boss.getFrame();
                        int bossState = boss.getState();
                        // The boss is drawn only when both its state and its frame are non-zero.
                        if (bossState != 0 && bossFrame != 0) {
                            int frameWidth;
                            int frameHeight;
                            Bitmap bossBitmap;
                            // State 6 uses 200 px cells from a sheet loaded on first use; every
                            // other state uses 150 px cells of bossSheet. Frame 3 of the normal
                            // sheet reads x 300 to 450.
                            if (bossState == 6) {
                                frameWidth = 200;
                                frameHeight = 200;
                                if (gameView.bossDeadSheet == null) {
                                    gameView.bossDeadSheet = gameView.loadBitmap(
                                            R.drawable.boss_dead);
                                }
                                bossBitmap = gameView.bossDeadSheet;
                            } else {
                                frameWidth = 150;
                                frameHeight = 150;
                                bossBitmap = gameView.bossSheet;
                            }
                            int index = bossFrame - 1;
                            canvas.drawBitmap(bossBitmap, new Rect(index * frameWidth, 0, frameWidth
                                    * (index + 1), frameHeight), boss.getBounds(), null);
                        }

                        // Draw enemies
                        drawBombs(canvas);
                        drawDrones(canvas);
                        drawMissiles(canvas);

                        // Draw boss health bar
                        // This centres a 210-pixel bar horizontally, then shifts it 10 px left,
                        // and sits it 50 px above the bottom.
                        int barX = (gameView.screen.centerX - 210) / 2 - 10;
                        int barY = gameView.screen.centerY - 50;

                        // The bar is shown only while the boss is active and has energy left.
                        if (boss.getState() != 0 && boss.getEnergy() != 0) {
                            Rect rect6 = new Rect();
                            Rect rect10 = new Rect();
                            // Cell 0 of bossHpBar is drawn first at full size as the bar's
                            // background.
                            rect6.set(0, 0, 210, 50);
                            rect10.set(barX, barY, barX + 210, barY + 50);
                            canvas.drawBitmap(gameView.bossHpBar, rect6, rect10, null);

                            int fill;
                            // The zero checks avoid dividing by a zero maximum. Energy 30 of 120
                            // gives 0.25 * 200 = 50 px of fill.
                            if (boss.getMaxEnergy() == 0 || boss.getEnergy() == 0)
                                fill = 0;
                            else
                                fill = (int) (200.0F * (1.0F * boss.getEnergy() / boss.getMaxEnergy()));
                            // The level picks which 210 px cell holds the fill strip; level 2
                            // reads x 210 to 420. The whole cell is squeezed into the fill width,
                            // so it is scaled rather than cropped.
                            int levelLeft = (boss.getLevel() - 1) * 210;
                            rect6.set(levelLeft, 0, levelLeft + 210, 50);
                            // The fill starts 5 px inside the bar and 1 px above it, and grows
                            // rightward with the energy.
                            rect10.set(barX + 5, barY - 1, barX + 5 + fill,
                                    barY + 50);
                            canvas.drawBitmap(gameView.bossHpBar, rect6, rect10, null);
                        }

                        // Draw the hit sparks
                        drawSparks(canvas);

                        // Draw Power-ups
                        Camera powerups = gameView.model.getPowerups();
                        // Kind 0 means no power-up; kinds 1 and up read 30 px cells of
                        // effectSheet, scaled to the power-up's rectangle.
                        if (powerups.kind != 0) {
                            int kindLeft = (powerups.kind - 1) * 30;
                            Rect rect3 = new Rect(kindLeft, 0, kindLeft + 30, 30);
                            Rect rect7 = new Rect(powerups.getX(),
                                    powerups.getY(),
                                    powerups
                                            .getRight(),
                                    powerups.getBottom());
                            canvas.drawBitmap(gameView.effectSheet, rect3, rect7, null);
                        }

                        // Draw the birds
                        drawBirds(canvas);

                        // Draw the breath
                        drawBreath(canvas);

                        // Draw the banners
                        Banner banner = gameView.model.getShield();
                        // Banners use 480 by 270 cells and are scaled to the banner's bounds.
                        if (banner.isVisible()) {
                            int bannerLeft = (banner.getFrame() - 1) * 480;
                            Rect rect1 = new Rect(bannerLeft, 0, bannerLeft + 480, 270);
                            Rect rect2 = banner.getBounds();
                            canvas.drawBitmap(gameView.bannerSheet, rect1, rect2, null);
                        }
                        Snowman caption = gameView.model.getMagnet();
                        // Captions use 460 by 180 cells; frame 2 reads x 460 to 920.
                        if (caption.isVisible()) {
                            int captionLeft = (caption.getFrame() - 1) * 460;
                            Rect rect1 = new Rect(captionLeft, 0, captionLeft + 460, 180);
                            Rect rect2 = caption.getBounds();
                            canvas.drawBitmap(gameView.captionSheet, rect1, rect2, null);
                        }

                        // Draw the buttons
                        PlayerSprite hud = gameView.model.getHud();
                        // Button type 3 is a single image drawn at its own size. Types 1 and 2 are
                        // animated 60 px cells scaled to their HUD rectangles. rect1 and rect2 are
                        // then reused for the later HUD items.
                        canvas.drawBitmap(gameView.buttonImage, hud.getXByType(3), hud.getYByType(3), null);
                        int buttonLeft = (hud.getFrameByType(1) - 1) * 60;
                        Rect rect1 = new Rect(buttonLeft, 0, buttonLeft + 60, 60);
                        Rect rect2 = new Rect(hud.getXByType(1), hud.getYByType(1),
                                hud.getRightByType(1), hud.getBottomByType(1));
                        canvas.drawBitmap(gameView.buttonSheet1, rect1, rect2, null);
                        buttonLeft = (hud.getFrameByType(2) - 1) * 60;
                        rect1.set(buttonLeft, 0, buttonLeft + 60, 60);
                        rect2.set(hud.getXByType(2), hud.getYByType(2),
                                hud.getRightByType(2), hud.getBottomByType(2));
                        canvas.drawBitmap(gameView.buttonSheet2, rect1, rect2, null);

                        // Draw the item buttons with their counts
                        if (gameView.model.getFirstTokens() > 0) {
                            int itemLeft = (hud.getFrameByType(5) - 1) * 40;
                            rect1.set(itemLeft, 0, itemLeft + 40, 40);
                            rect2.set(hud.getXByType(5), hud.getYByType(5),
                                    hud.getRightByType(5), hud.getBottomByType(5));
                            canvas.drawBitmap(gameView.itemSheet, rect1, rect2, null);
                            if (gameView.model.getFirstTokens() > 1) {
                                String count = Integer.toString(gameView.model.getFirstTokens());
                                int countX = hud.getRightByType(5) + 2;
                                int countY = hud.getBottomByType(5) + 3;
                                gameView.labelPaint.setAlpha(120);
                                drawLabel(canvas, count, countX, countY, 16);
                                gameView.labelPaint.setAlpha(255);
                            }
                        }
                        if (gameView.model.getSecondTokens() > 0) {
                            int itemLeft = (hud.getFrameByType(6) - 1) * 40;
                            rect1.set(itemLeft, 0, itemLeft + 40, 40);
                            rect2.set(hud.getXByType(6), hud.getYByType(6),
                                    hud.getRightByType(6), hud.getBottomByType(6));
                            canvas.drawBitmap(gameView.itemSheet, rect1, rect2, null);
                            if (gameView.model.getSecondTokens() > 1) {
                                String count = Integer.toString(gameView.model.getSecondTokens());
                                int countX = hud.getRightByType(6) + 2;
                                int countY = hud.getBottomByType(6) + 3;
                                gameView.labelPaint.setAlpha(120);
                                drawLabel(canvas, count, countX, countY, 16);
                                gameView.labelPaint.setAlpha(255);
                            }
                        }

                        // Draw the charge bubble around the FIRE button while it is held
                        if (getGameStatus() != 5 && getGameStatus() != 6) {
                            int chargePhase = hud.getChargePhase();
                            if (hud.isCharging() && chargePhase != 0) {
                                // 130 px bubble cells are scaled to the rectangle given by the
                                // HUD's left and right points.
                                int chargeLeft = (chargePhase - 1) * 130;
                                rect1.set(chargeLeft, 0, chargeLeft + 130, 130);
                                rect2.set(hud.getLeftX(),
                                        hud.getLeftY(),
                                        hud.getRightX(),
                                        hud.getRightY());
                                canvas.drawBitmap(gameView.shieldBubble, rect1, rect2, null);
                            }
                        }

                        // Draw the amount of breath of clouds
                        BulletPool breath = gameView.model.getBreath();

                        int breathX = PlayerSprite.defaultX;
                        int breathY = PlayerSprite.defaultY;
                        // The breath counter shows only when the pool's flag is 1, the case in
                        // which drawBreath skips the cloud. The label's baseline is fixed at y 29
                        // whatever the icon's y.
                        if (breath.getFlag() == 1) {
                            breathX = hud.getLeftPoint().x;
                            breathY = hud.getLeftPoint().y;
                            canvas.drawBitmap(gameView.breathImage, breathX, breathY, null);
                            String breathCount = Integer.toString(breath.pointsLeft);
                            // drawLabel leaves labelPaint at size 20 after this call.
                            drawLabel(canvas, breathCount, breathX + 29, 29, 20);
                        }

                        // Draw charge bars at the bottom
                        int chargeX = hud.getBottomPoint().x;
                        int chargeY = hud.getBottomPoint().y;
                        Rect rect11 = new Rect();
                        Rect rect13 = new Rect();

                        // The 150 by 40 bar frame is drawn whole, scaled into place at the HUD's
                        // bottom point.
                        rect13.set(chargeX, chargeY, chargeX + 150, chargeY + 40);
                        canvas.drawBitmap(gameView.chargeBarFrame, null, rect13, null);

                        // The fill width is 127 times the charge, truncated; a charge of 0.5 gives
                        // 63 px.
                        int chargeWidth = (int) (127.0F * gameView.model.getCharge(1));

                        int fillX = chargeX + 20;
                        int fillY = chargeY + 9;
                        // chargeBarFill holds two 127 px strips side by side: x 0 to 127 for the
                        // first bar and 127 to 254 for the second. Each strip is scaled into its
                        // fill width.
                        rect11.set(0, 0, 127, 6);
                        rect13.set(fillX, fillY, fillX + chargeWidth, fillY + 6);
                        canvas.drawBitmap(gameView.chargeBarFill, rect11, rect13, null);
                        chargeWidth = (int) (127.0F * gameView.model.getCharge(2));

                        // The second bar sits 16 px below the first, with the same left inset of
                        // 20 px.
                        fillY = chargeY + 25;
                        rect11.set(127, 0, 254, 6);
                        rect13.set(fillX, fillY, fillX + chargeWidth, fillY + 6);
                        canvas.drawBitmap(gameView.chargeBarFill, rect11, rect13, null);

                        // Fresh rectangles so that the score icon does not inherit the charge bar
                        // coordinates.
                        rect11 = new Rect();
                        rect13 = new Rect();

                        // Draw the score icon
                        rect11.set(0, 0, 42, 28);
                        // The first cell of birdSheet2 doubles as the score icon, squeezed into a
                        // 40 by 25 box at fixed screen coordinates; the score text follows at x
                        // 360.
                        rect13.set(315, 10, 315 + 40, 10 + 25);
                        canvas.drawBitmap(gameView.birdSheet2, rect11, rect13, null);

                        String score = Integer.toString(gameView.model.getScore());
                        drawLabel(canvas, score, 360, 29, 20);

                        // Draw progress bar frame
                        int progressX = gameView.model.getHud().getProgressBarX();
                        int progressY = gameView.model.getHud().getProgressBarY();
                        // The frame is drawn whole, stretched to the HUD's bar size.
                        Rect rect15 = new Rect(progressX, progressY,
                                progressX + PlayerSprite.hpBarWidth,
                                progressY + PlayerSprite.hpBarHeight);
                        canvas.drawBitmap(gameView.progressBarFrame, null, rect15, null);

                        // Draw progress bar fill, full at distance 45000
                        float fillMaxWidth = PlayerSprite.hpFillMaxWidth;
                        // The fill is full at distance 45000 and capped there; a distance of 9000
                        // gives 0.2 of the maximum width.
                        float ratio = gameView.model.getDistance() * 1.0F / 45000.0F;
                        if (ratio > 1.0F)
                            ratio = 1.0F;
                        // The fill is inset 10 px right and 5 px down inside the frame.
                        progressY += 5;
                        progressX += 10;
                        rect15.set(progressX, progressY,
                                (int) (ratio * fillMaxWidth) + progressX,
                                PlayerSprite.hpFillHeight + progressY);
                        canvas.drawBitmap(gameView.progressBarFill, null, rect15, null);

                        // Draw current distance
                        drawScore(canvas, gameView.model.getDistance());

                        // The distance digits are drawn just before this, beside the progress bar;
                        // the lives follow from the right edge.
                        drawLives(canvas);

                        // Distance text, enlarged for a moment at each further 1000 m
                        int pulse = hud.updatePulse();
                        // Pulse 0 resets the size to 16. Other pulses add to the size already set,
                        // so the growth builds up across consecutive frames: pulses 1, 2 and 3 in
                        // a row from 16 give 17, 19 and 22. A pulse above 3 keeps the current
                        // size.
                        if (pulse == 0) {
                            gameView.textPaint.setTextSize(16.0F);
                        } else {
                            float textSize = gameView.textPaint.getTextSize();
                            String distanceText = gameView.model.getDistance() + "m";

                            switch (pulse) {
                                case 1:
                                    textSize += 1.0F;
                                    break;

                                case 2:
                                    textSize += 2.0F;
                                    break;

                                case 3:
                                    textSize += 3.0F;
                                    break;

                                default:
                                    break;
                            }
                            gameView.textPaint.setTextSize(textSize);

                            // The baseline is 30 px plus three times the rounded-up descent plus
                            // 2; a descent of 4.2 gives 30 + 15 + 2 = 47. The text is anchored 5
                            // px left of the right edge, with whatever alignment textPaint
                            // currently has.
                            int textY = (int) (Math.ceil(gameView.textPaint.getFontMetrics().descent)
                                    * 3.0 + 2.0) + 30;
                            canvas.drawText(distanceText, gameView.screen.centerX - 5,
                                    textY, gameView.textPaint);
                        }

                        // Draw item usage effect
                        if (hud.isMoving()) {
                            // The icon's alpha comes from the move progress. The move type picks a
                            // 30 px cell of effectSheet, drawn 30 by 30 at the HUD's position.
                            int moveAlpha = hud.getMoveProgress();
                            Paint paint2 = new Paint();
                            paint2.setColor(Color.BLACK);
                            paint2.setAlpha(moveAlpha);

                            int moveLeft = (hud.getMoveType() - 1) * 30;
                            Rect rect19 = new Rect(moveLeft, 0, moveLeft + 30, 30);

                            int moveX = hud.getPosition().x;
                            int moveY = hud.getPosition().y;
                            Rect rect20 = new Rect(moveX, moveY, moveX + 30, moveY + 30);
                            canvas.drawBitmap(gameView.effectSheet, rect19, rect20, paint2);

                        }

                        // Draw the animation over the player, centered on it
                        int animFrame = gameView.model.getHud().getAnimFrame();
                        // Skipped when the frame is 0 or the player is in state 0, 5 or 7. The 80
                        // px cell is centred on the player's bounds and then nudged 6 px left and
                        // 8 px up: bounds 70 by 70 at (100, 200) give x 100 - 5 - 6 = 89 and y 200
                        // - 5 - 8 = 187.
                        if (animFrame != 0 && player.getState() != 5 && player.getState() != 7
                                && player.getState() != 0) {
                            int animLeft = (animFrame - 1) * 80;
                            Rect mt5 = new Rect(animLeft, 0, animLeft + 80, 80);
                            Rect mt6 = player.getBounds();
                            int animX = mt6.left + (mt6.width() - 80) / 2 - 6;
                            int animY = mt6.top + (mt6.height() - 80) / 2 - 8;
                            Rect mt7 = new Rect(animX, animY, animX + 80, animY + 80);
                            canvas.drawBitmap(gameView.overlaySheet, mt5, mt7, null);
                        }

                        // Draw full-screen effect
                        int screenFrame = hud.updateFlash();
                        // A 180 by 120 cell of shieldSheet is stretched over the whole screen; a
                        // frame of 0 shows nothing.
                        if (screenFrame != 0) {
                            int screenLeft = (screenFrame - 1) * 180;
                            Rect mt8 = new Rect(screenLeft, 0, screenLeft + 180, 120);
                            Rect mt9 = new Rect(0, 0, gameView.screen.centerX,
                                    gameView.screen.centerY);
                            canvas.drawBitmap(gameView.shieldSheet, mt8, mt9, null);
                        }

                        // Draw fading effect
                        if (!hud.isOpaque()) {
                            // While the HUD is not opaque, the whole screen is darkened with the
                            // HUD's alpha.
                            int fadeAlpha = hud.getAlpha();
                            drawFade(canvas, gameView.screen.centerX, fadeAlpha);
                        }

                        // When the player fails, show the fail images and
                        // "Tap", and fade the screen
                        if (hud.isDelayed()) {
                            // The offset is clamped to the screen width, so the 170-alpha fade
                            // grows from the left edge and stops at full width.
                            int offset = hud.getDelayedOffset();
                            if (offset > gameView.screen.centerX)
                                offset = gameView.screen.centerX;
                            drawFade(canvas, offset, 170);
                            // Each fail-screen image is loaded once, on first need, and kept on
                            // gameView.
                            if (gameView.gameoverImage == null) {
                                gameView.gameoverImage = gameView.loadBitmap(
                                        R.drawable.gameover_small);
                            }
                            if (gameView.tapImage == null) {
                                gameView.tapImage = gameView.loadBitmap(R.drawable.tap);
                            }
                            if (gameView.failImage == null) {
                                gameView.failImage = gameView.loadBitmap(R.drawable.role_fail);
                            }

                            // Each image is centred on offset - width / 2, so it slides in with
                            // the fade and settles in the middle. With a 480 px screen, offset 480
                            // and a 200 px image, x is 240 - 100 = 140.
                            int actual_offset_fail = (offset - gameView.screen.centerX / 2)
                                    - gameView.failImage.getWidth() / 2;
                            canvas.drawBitmap(gameView.failImage, actual_offset_fail, 140.0F,
                                    null);

                            int actual_offset_gameover = (offset - gameView.screen.centerX / 2)
                                    - gameView.gameoverImage.getWidth() / 2;
                            canvas.drawBitmap(gameView.gameoverImage, actual_offset_gameover,
                                    220.0F, null);

                            // The "Tap" prompt blinks only once the HUD reports the panel
                            // offscreen.
                            if (hud.isOffscreen()) {
                                // counter for blinking the "Tap" image
                                if (blinkCounter >= 15)
                                    blinkCounter = 0;
                                else
                                    blinkCounter++;

                                if (blinkCounter <= 13) {
                                    float originalTextSize = gameView.textPaint.getTextSize();
                                    Paint.Align textType = gameView.textPaint.getTextAlign();
                                    gameView.textPaint.setTextSize(20.0F);
                                    gameView.textPaint.setTextAlign(Paint.Align.LEFT);
                                    // The prompt's position comes from HUD type 7, and the image
                                    // is drawn at its own size.
                                    int x = hud.getXByType(7);
                                    int y = hud.getYByType(7);

                                    canvas.drawBitmap(gameView.tapImage, x, y, null);
                                    // Restore the original text alignment and size
                                    gameView.textPaint.setTextAlign(textType);
                                    gameView.textPaint.setTextSize(originalTextSize);
                                }

                            }
                        }

                        // The pause image lives only while the state is 2. In any other state it
                        // is recycled and cleared; the isRecycled check keeps an already recycled
                        // bitmap from being recycled again.
                        if (getGameStatus() != 2) {
                            // Release the pause image when not paused
                            if (gameView.pauseImage != null && !gameView.pauseImage.isRecycled()) {
                                GameView.recycleBitmap(gameView.pauseImage);
                                gameView.pauseImage = null;
                            }
                        } else {
                            // "Pause" picture
                            if (gameView.pauseImage == null) {
                                gameView.pauseImage = gameView.loadBitmap(R.drawable.pause_tips);
                            }
                            drawFade(canvas, gameView.screen.centerX, 170);
                            // Centres a 400 px wide image; on a 480 px screen x is 40. The
                            // distance and score are then written 215 px to its right.
                            int temp_x = (gameView.screen.centerX - 400) / 2;
                            canvas.drawBitmap(gameView.pauseImage, temp_x, 30.0F, null);

                            // The typeface is saved and restored around the pause text, but the
                            // size is left at 24; drawLabel sets its own size on its next call.
                            Typeface tempTypeface = gameView.labelPaint.getTypeface();

                            String distance_string = gameView.model.getDistance() + "M";

                            gameView.labelPaint.setTypeface(gameView.labelTypeface);
                            gameView.labelPaint.setTextSize(24.0F);
                            canvas.drawText(distance_string, temp_x + 215, 125.0F,
                                    gameView.labelPaint);
                            canvas.drawText(Integer.toString(gameView.model.getScore()),
                                    temp_x + 215, 160.0F, gameView.labelPaint);
                            gameView.labelPaint.setTypeface(tempTypeface);
                        }
                        // Matches the save made when the frame began tilted.
                        if (tilting) {
                            canvas.restore();
                        }
                    }
                } catch (Exception e) {
                    // Any exception during the update or drawing is logged; the frame is dropped
                    // and the loop keeps running.
                    Log.d("GameView", "Error at 'run' method", e);
                } finally {

                    // Posting in finally keeps the surface from staying locked after an exception.
                    if (canvas != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
                // A frame that took 12 ms sleeps 23 ms, so frames start about every 35 ms; a frame
                // of 35 ms or more does not sleep at all.
                frameTime = System.currentTimeMillis() - frameTime;
                if (frameTime < 35L)
                    Thread.sleep(35L - frameTime);

                // game is over or leave the game
                int currentStatus = gameView.model.gameState;
                // States 3 and 4 send their value to the handler under "gameStatus" and clear
                // running, so this is the last pass.
                if (currentStatus == 3 || currentStatus == 4) {
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("gameStatus", gameView.model.gameState);
                    message.setData(bundle);
                    handler.sendMessage(message);
                    running = false;
                } else if (currentStatus == 5 && !messageSent) {
                    // Notify only once for status 5
                    messageSent = true;
                    // messageSent is local to run, so state 5 is reported only once per run, even
                    // though the loop keeps drawing in that state.
                    Message message = new Message();
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("gameStatus", gameView.model.gameState);
                    message.setData(bundle1);
                    handler.sendMessage(message);
                    messageSent = true;
                }
            } catch (Exception e) {
                // Catches what the first catch does not, such as an interruption of the sleep or a
                // failure to send the message. The loop goes on, so an interrupt does not stop the
                // thread; only running does.
                Log.d("GameView", "Error at 'run2' method", e);
            }
        }
    }

    // Stop this thread (stop refreshing new frame)
    public final void setRunning(boolean running) {
        // The volatile write is seen by the render loop at the top of its next pass, after the
        // current frame has been posted.
        this.running = running;
    }

}
