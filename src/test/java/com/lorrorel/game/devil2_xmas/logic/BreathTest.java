/*
 * Exercises the breath weapon through a landed model. A tap on the fire control at 290,160 turns
 * on the cloud, which kills whatever its box covers. A hold on 400,280 followed by a release fires
 * a Flicker fireball that flies right. Point mode, set through setFlag, spends one point per
 * accepted tap and falls back to the cloud when the count runs out. The tap helper returns what
 * the model reports for a tap, and played tells which sound was started.
 */
package com.lorrorel.game.devil2_xmas.logic;

import static com.lorrorel.game.devil2_xmas.logic.Models.landed;
import static com.lorrorel.game.devil2_xmas.logic.Models.played;
import static com.lorrorel.game.devil2_xmas.logic.Models.set;
import static com.lorrorel.game.devil2_xmas.logic.Models.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorrorel.game.devil2_xmas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Job 3: the breath cloud, the fireball and point mode
@RunWith(RobolectricTestRunner.class)
public class BreathTest {
    @Test
    public void cloudShotKillsWhatItsBoxCovers() {
        UiModel model = landed();
        // A crate at 60,150 would hit the player, but the cloud's box covers it and kills it
        // (state 2) on the next update.
        Crate dart = new Crate(60, 150, false, false);
        model.getDarts().add(dart);

        // on the fire control, outside the hold zone
        assertEquals(2, tap(model, 290, 160));
        assertEquals(1, model.getBreath().getActive());
        assertTrue(played(R.raw.fire_dao));
        model.update();
        assertEquals(2, dart.getState());
        assertTrue(model.getBreath().getBullets().isEmpty());
        // the kill drops a bird
        assertEquals(1, model.birds.size());
    }

    @Test
    public void holdAndReleaseFiresAFireballThatFliesRightAndKills() {
        UiModel model = landed();
        Walker walker = new Walker(300, 150, false, false);
        model.getWalkers().add(walker);

        // Same order as GameView uses for a down: start the hold, then handle the touch.
        model.onTouchDown(400, 280);
        model.onTouch(400, 280);
        model.update();
        // While held, an update fires nothing; only onTouchUp releases the fireball.
        assertTrue(model.getBreath().getBullets().isEmpty());
        model.onTouchUp();
        assertTrue(played(R.raw.fire_power));
        Flicker fireball = (Flicker) model.getBreath().getBullets().getFirst();
        int x = fireball.getPosX();

        // The walker at 300,150 stays in mode 1 until the fireball reaches it; within 20 updates
        // it is in mode 3.
        for (int i = 0; i < 20 && walker.getMode() == 1; i++) {
            model.update();
        }
        assertEquals(3, walker.getMode());
        assertTrue(fireball.getPosX() > x);
    }

    @Test
    public void pointModeTapsUseUpTheCountAndTheModeEndsAtZero() {
        UiModel model = landed();
        BulletPool breath = model.getBreath();
        // Point mode with two points: the first tap leaves pointsLeft at 1, and the second uses
        // the last one.
        breath.setFlag(1, 2);

        tap(model, 290, 160);
        assertEquals(1, breath.getPoints().size());
        assertEquals(1, breath.pointsLeft);
        assertTrue(played(R.raw.fire_feibiao));
        // within 90 ms a second point is refused
        tap(model, 290, 160);
        assertEquals(1, breath.getPoints().size());

        set(model, "lastBreathTime", 0L);
        tap(model, 290, 160);
        assertEquals(2, breath.getPoints().size());
        // At zero points the flag and active both drop back to 0.
        assertEquals(0, breath.getFlag());
        assertEquals(0, breath.getActive());
        // back to the cloud
        tap(model, 290, 160);
        assertEquals(1, breath.getActive());
    }
}
