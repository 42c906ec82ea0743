/*
 * Checks what costs the running player a life and what collected birds pay. Each case starts on a
 * fresh model from Models.landed, which is already running, has its start grace over and spawns
 * nothing at random. The first test puts one enemy of each of six kinds in reach and expects one
 * update to take a life and start the HUD flash. The other two follow the grace after a hit, then
 * score, the two charge meters and the tokens as birds come in.
 */
package com.lorrorel.game.devil2_xmas.logic;

import static com.lorrorel.game.devil2_xmas.logic.Models.landed;
import static com.lorrorel.game.devil2_xmas.logic.Models.played;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorrorel.game.devil2_xmas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Jobs 4 and 5: what hits the player, and the birds it collects
@RunWith(RobolectricTestRunner.class)
public class HitTest {
    @Test
    public void eachEnemyKindCostsALifeAndStartsTheFlash() {
        // Each kind gets a new model, so the grace left by one hit never masks the next kind and
        // every case starts from three lives.
        for (int kind = 0; kind < 6; kind++) {
            UiModel model = landed();
            switch (kind) {
                case 0:
                    model.getDarts().add(new Crate(60, 150, false, false));
                    break;
                case 1:
                    model.getWalkers().add(new Walker(60, 150, false, false));
                    break;
                case 2:
                    // a road segment with its block raised (action 1)
                    model.getRoads().addFirst(new Body(1, 40, 195, 250, 185, 2, 0, 1, 40));
                    break;
                case 3:
                    model.getSoldiers().add(new Bomb(70, 160));
                    break;
                case 4:
                    model.getArchers().add(new Drone(70, 160));
                    break;
                default:
                    model.getCannons().add(new Missile(80, 170, -20, 170));
                    break;
            }
            model.update();
            assertEquals("kind " + kind, 2, model.getLives());
            assertEquals("kind " + kind, 1, model.getHud().updateFlash());
        }
        // This is checked once after the loop, since the sound pool keeps every playback from the
        // six hits.
        assertTrue(played(R.raw.ro_hurt));
    }

    @Test
    public void aHitGivesTwentyTicksOfGrace() {
        UiModel model = landed();
        // Worked through: tick 1 hits and lives go from 3 to 2, ticks 2 to 20 fall in the grace,
        // and tick 21 hits again.
        for (int tick = 1; tick <= 21; tick++) {
            model.getDarts().clear();
            model.getDarts().add(new Crate(60, 150, false, false));
            model.update();
            // the first hit, then none until the 20th tick after it
            assertEquals("tick " + tick, tick < 21 ? 2 : 1, model.getLives());
        }
    }

    @Test
    public void collectedBirdsAddScoreAndChargeAndThirtyGiveAToken() {
        UiModel model = landed();
        model.birds.add(new Bird(1, 80, 170));
        model.update();
        assertEquals(1, model.getScore());
        assertEquals(1 / 30f, model.getCharge(1), 1e-6);
        assertTrue(played(R.raw.coin_1) || played(R.raw.coin_2));

        // kinds 3 and 4 feed the second meter
        model.birds.add(new Bird(3, 80, 170));
        model.update();
        assertEquals(1 / 30f, model.getCharge(2), 1e-6);

        // These 29 kind-2 birds take the first meter from 1/30 to 30/30, which pays a token and
        // empties the meter. The score then reads 1 + 1 + 29 = 31, and tokens read 1 + 1 = 2,
        // because the landed model already holds one.
        for (int i = 0; i < 29; i++) {
            model.birds.add(new Bird(2, 80, 170));
        }
        model.update();
        assertEquals(31, model.getScore());
        assertEquals(2, model.getFirstTokens());
        assertEquals(0f, model.getCharge(1), 0);
        assertTrue(played(R.raw.click2));
    }
}
