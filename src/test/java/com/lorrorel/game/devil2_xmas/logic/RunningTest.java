/*
 * Follows the player along the roads and through the jump, along with the walkers and drones that
 * share those roads. Most tests start from Models.landed with its spawns held off. Some swap the
 * roads for a single segment so that its end falls at a known x. A tap at (70, 280) is the jump,
 * which the model reports as action 1; the tests then drive ticks and read positions, states,
 * lives and the sounds played.
 */
package com.lorrorel.game.devil2_xmas.logic;

import static com.lorrorel.game.devil2_xmas.logic.Models.landed;
import static com.lorrorel.game.devil2_xmas.logic.Models.model;
import static com.lorrorel.game.devil2_xmas.logic.Models.played;
import static com.lorrorel.game.devil2_xmas.logic.Models.set;
import static com.lorrorel.game.devil2_xmas.logic.Models.tap;
import static com.lorrorel.game.devil2_xmas.logic.Models.ticks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrorel.game.devil2_xmas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedList;

// Jobs 1 and 2: running on the roads, and the jump
@RunWith(RobolectricTestRunner.class)
public class RunningTest {
    // Running, with the roads replaced by one segment from x at y 195 (midY 225)
    private static UiModel onOneSegment(int x) {
        // The model is landed first, so the player is already running before the roads are
        // replaced and the segment's end is the only gap ahead.
        UiModel model = landed();
        LinkedList<Body> roads = model.getRoads();
        roads.clear();
        roads.add(new Body(1, x, 195, 250, 185, 2, 0, 0, 0));
        return model;
    }

    @Test
    public void roadScrollsDistanceGrowsAndPlayerLandsOnIt() {
        // Starts from a bare model, not a landed one, to follow the first road from where it is
        // placed at x 0.
        UiModel model = model();
        model.update();
        Body first = (Body) model.getRoads().getFirst();
        assertEquals(0, first.getX());

        ticks(model, 20);
        // The road scrolls 9 pixels a tick, so 20 ticks put its left edge at -180.
        assertEquals(-20 * 9, first.getX());
        // After 100 updates in all, the distance reads 90 and the first segment has left the list.
        // The player runs with its feet on the midY the roads share.
        ticks(model, 79);
        assertEquals(90, model.getDistance());
        assertFalse(model.getRoads().contains(first));
        assertEquals(1, model.player.getState());
        assertEquals(first.getMidY(), model.player.getBottom());
        assertEquals(3, model.getLives());
    }

    @Test
    public void gapFallIsStateFourAndCostsALifeWithTheRespawnBurst() {
        // The segment begins at x 200, so the player runs off its end into the gap and falls.
        UiModel model = onOneSegment(200);

        boolean crashed = false;
        // Stops at the first lost life, noting whether state 4 showed at any tick before it.
        for (int i = 0; i < 200 && model.getLives() == 3; i++) {
            model.update();
            crashed |= model.player.getState() == 4;
        }
        assertTrue(crashed);
        assertTrue(played(R.raw.ro_dead));
        assertEquals(2, model.getLives());
        // The respawn puts the player in state 3 at x 45, above y 50, with a burst of five breath
        // points.
        assertEquals(3, model.player.getState());
        assertEquals(45, model.player.getPosX());
        assertTrue(model.player.getPosY() < 50);
        assertEquals(5, model.getBreath().getPoints().size());
    }

    @Test
    public void walkersAndDartsSpawnAheadOnceTheirWaitIsOver() {
        UiModel model = landed();
        // Models.steady puts the last spawn times in the future, so 40 ticks spawn nothing;
        // setting them to 0 ends the wait.
        ticks(model, 40);
        assertTrue(model.getWalkers().isEmpty());
        assertTrue(model.getDarts().isEmpty());

        set(model, "lastSwoopTime", 0L);
        set(model, "lastDartTime", 0L);
        for (int i = 0; i < 40 && model.getWalkers().isEmpty(); i++) {
            model.update();
        }
        // on the road, just past the right edge
        Walker walker = (Walker) model.getWalkers().getFirst();
        assertEquals(1, walker.getMode());
        // x 490 is 10 pixels past the 480-wide screen, and bottom 225 is the road's midY.
        assertEquals(490, walker.getPosX());
        assertEquals(225, walker.getBottom());
        for (int i = 0; i < 40 && model.getDarts().isEmpty(); i++) {
            model.update();
        }
        assertEquals(490, ((Crate) model.getDarts().getFirst()).getPosX());
    }

    @Test
    public void walkersKeepToTheRoadAndDropWhereItEnds() {
        UiModel model = onOneSegment(100);
        // The walker starts at x 80, left of the segment at 100. After 5 ticks it walks on the
        // road (mode 1), after 10 it drops off (mode 2), and within 40 more it is gone.
        Walker walker = new Walker(80, 150, false, false);
        model.getWalkers().add(walker);

        ticks(model, 5);
        assertEquals(1, walker.getMode());
        assertEquals(225, walker.getBottom());

        ticks(model, 5);
        assertEquals(2, walker.getMode());
        ticks(model, 40);
        assertFalse(model.getWalkers().contains(walker));
    }

    @Test
    public void dronesLandRunAlongTheRoadAndFallOffItsEnd() {
        UiModel model = onOneSegment(420);
        Drone drone = new Drone(400, 150);
        model.getArchers().add(drone);

        // In state 1 the drone falls until it lands; in state 2 it runs along the road at bottom
        // 225, 11 pixels left per tick.
        for (int i = 0; i < 10 && drone.getState() == 1; i++) {
            model.update();
        }
        assertEquals(2, drone.getState());
        assertEquals(225, drone.getBottom());
        int x = drone.getPosX();
        model.update();
        assertEquals(225, drone.getBottom());
        assertEquals(x - 11, drone.getPosX());

        // State 3 is the fall off the segment's end, begun while the drone is still on screen; 30
        // ticks later the drone has been removed.
        for (int i = 0; i < 60 && drone.getState() == 2; i++) {
            model.update();
        }
        assertEquals(3, drone.getState());
        assertTrue(drone.getRight() > 0);
        ticks(model, 30);
        assertFalse(model.getArchers().contains(drone));
    }

    @Test
    public void eachDroneMovesByItsOwnStep() {
        UiModel model = onOneSegment(420);
        Drone first = new Drone(400, 150);
        Drone last = new Drone(450, 150);
        model.getArchers().add(first);
        model.getArchers().add(last);
        for (int i = 0; i < 10 && last.getState() == 1; i++) {
            model.update();
        }
        assertEquals(2, first.getState());
        assertEquals(2, last.getState());

        // dropped between two running drones, and over no road
        Drone dropped = new Drone(100, 0);
        // Index 1 puts the new drone between the two running ones in the list, with no road under
        // x 100. One update drops it 7 pixels from y 0 and leaves its x alone, while the last
        // drone still runs at 225.
        model.getArchers().add(1, dropped);
        model.update();
        assertEquals(100, dropped.getPosX());
        assertEquals(7, dropped.getPosY());
        assertEquals(225, last.getBottom());
    }

    @Test
    public void jumpRisesAndFallsBackToTheRoad() {
        UiModel model = landed();
        // The running height the player should come back to after the jump.
        int ground = model.player.getPosY();

        assertEquals(1, tap(model, 70, 280));
        assertEquals(2, model.player.getState());
        assertTrue(played(R.raw.jump));
        ticks(model, 5);
        // Five ticks in, the player has risen more than 30 pixels.
        assertTrue(model.player.getPosY() < ground - 30);

        for (int i = 0; i < 100 && model.player.getState() != 1; i++) {
            model.update();
        }
        assertEquals(1, model.player.getState());
        assertEquals(ground, model.player.getPosY());
    }

    @Test
    public void aThirdJumpInTheAirIsRefused() {
        UiModel model = landed();
        // Two taps make the double jump, and after 8 ticks the frame reads 2. A third tap leaves
        // both the count and the frame as they were.
        tap(model, 70, 280);
        tap(model, 70, 280);
        assertEquals(2, model.player.getJumpCount());
        ticks(model, 8);
        assertEquals(2, model.player.getFrame());

        tap(model, 70, 280);
        assertEquals(2, model.player.getJumpCount());
        assertEquals(2, model.player.getFrame());
    }
}
