/*
 * Plays sounds through SoundManager's static calls and checks the Robolectric shadows of its sound
 * pool and vibrator, both read from its fields by reflection. Each test loads the sounds first and
 * releases them afterwards. The random pick between alternates is fixed with draws, and a
 * vibration is run out on the main looper with vibrationEnds.
 */
package com.lorrorel.game.devil2_xmas.logic;

import static com.lorrorel.game.devil2_xmas.logic.Models.get;
import static com.lorrorel.game.devil2_xmas.logic.Models.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;

import com.lorrorel.game.devil2_xmas.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;
import java.util.Random;

// Job 11: sounds by id and the vibration
@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
    private ShadowSoundPool pool;
    private ShadowVibrator vibrator;

    @Before
    public void load() {
        // Each test starts with lastSound at 0 for the repeat check.
        SoundManager.loadSounds(RuntimeEnvironment.getApplication());
        set(SoundManager.class, "lastSound", 0);
        pool = shadowOf((SoundPool) get(SoundManager.class, "soundPool"));
        vibrator = shadowOf((Vibrator) get(SoundManager.class, "vibrator"));
    }

    @After
    public void release() {
        SoundManager.release();
    }

    private void vibrationEnds() {
        // 30 ms of looper time outlasts the 25 ms vibration, so isVibrating is false again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
    }

    /**
     * Every nextInt on SoundManager's random returns value, whatever the bound.
     */
    private static void draws(int value) {
        set(SoundManager.class, "random", new Random() {
            @Override
            public int nextInt(int bound) {
                return value;
            }
        });
    }

    @Test
    public void playsByIdAndVibratesOnlyForItsIds() {
        // Id 14 plays the jump without vibrating; id 7 plays fire_power and also vibrates for 25
        // ms.
        SoundManager.playSound(14);
        assertTrue(pool.wasResourcePlayed(R.raw.jump));
        assertFalse(vibrator.isVibrating());

        SoundManager.playSound(7);
        assertTrue(pool.wasResourcePlayed(R.raw.fire_power));
        assertTrue(vibrator.isVibrating());
        assertEquals(25, vibrator.getMilliseconds());
    }

    @Test
    public void twentyOneAndTwentyFiveSwitchToTheirAlternatesAtRandom() {
        // Draw 0 picks the alternates, bat2 and coin_2, while draw 1 picks the first sounds.
        draws(0);
        SoundManager.playSound(21);
        SoundManager.playSound(25);
        assertTrue(pool.wasResourcePlayed(R.raw.bat2));
        assertTrue(pool.wasResourcePlayed(R.raw.coin_2));
        assertFalse(pool.wasResourcePlayed(R.raw.bat));

        draws(1);
        SoundManager.playSound(21);
        SoundManager.playSound(25);
        assertTrue(pool.wasResourcePlayed(R.raw.bat));
        assertTrue(pool.wasResourcePlayed(R.raw.coin_1));
    }

    @Test
    public void aRepeatWithin80MsIsSkippedButAnotherIdPlays() throws InterruptedException {
        // Click ends with three playbacks. The instant repeat is skipped, the repeat after id 20
        // plays, and so does the one after 90 ms, past the 80 ms window.
        SoundManager.playSound(1);
        SoundManager.playSound(1);
        assertEquals(1, pool.getResourcePlaybacks(R.raw.click).size());
        SoundManager.playSound(20);
        SoundManager.playSound(1);
        assertEquals(2, pool.getResourcePlaybacks(R.raw.click).size());
        Thread.sleep(90);
        SoundManager.playSound(1);
        assertEquals(3, pool.getResourcePlaybacks(R.raw.click).size());
    }

    @Test
    public void theSwitchesSilenceSoundAndVibrationApart() {
        SoundManager.setSoundEnabled(false);
        SoundManager.playSound(12);
        assertFalse(pool.wasResourcePlayed(R.raw.ro_hurt));
        assertTrue(vibrator.isVibrating());

        // Lets the vibration from id 12 end, so the check below sees only id 9.
        vibrationEnds();
        SoundManager.setSoundEnabled(true);
        SoundManager.setVibrateEnabled(false);
        SoundManager.playSound(9);
        assertTrue(pool.wasResourcePlayed(R.raw.food));
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void releaseLeavesItSilent() {
        // The pool was fetched in load, so it can still be checked after release.
        SoundManager.release();
        SoundManager.playSound(14);
        assertFalse(pool.wasResourcePlayed(R.raw.jump));
    }
}
