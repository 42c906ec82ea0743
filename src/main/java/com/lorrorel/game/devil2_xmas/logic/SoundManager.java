/*
 * Plays numbered sound effects through one shared SoundPool and can pulse the vibrator, all
 * through static state. loadSounds must run first: it builds the pool, maps numbers 1 to 26 to
 * loaded sample ids, fetches the vibrator and turns sound and vibration on. playSound then swaps
 * in a random variant for some numbers, drops a repeat of the same number within 80 ms, plays it,
 * and vibrates for a fixed set of numbers. release frees the pool, and playSound does nothing
 * until loadSounds runs again.
 */
package com.lorrorel.game.devil2_xmas.logic;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.Log;

import com.lorrorel.game.devil2_xmas.R;

import java.util.HashMap;
import java.util.Random;

public abstract class SoundManager
{
    /**
     * Null until loadSounds and again after release; playSound returns early while it is null.
     */
    private static SoundPool soundPool;
    /**
     * Maps sound numbers 1 to 26 to the ids that SoundPool.load returned.
     */
    private static HashMap<Integer, Integer> soundIds;
    private static Vibrator  vibrator;
    private static boolean   soundEnabled;
    private static boolean   vibrateEnabled;
    private static Random    random;

    /**
     * lastSound starts at 0, which never equals a played number because playSound returns early on
     * 0.
     */
    static
    {
    	SoundManager.lastSound = 0;
    	SoundManager.lastSoundTime = 0L;
    }

    /**
     * Vibrates for 25 ms when a vibrator was found and vibration is enabled; soundEnabled plays no
     * part here.
     */
    public static void vibrate()
    {
        if ( SoundManager.vibrator != null )
        {
            if ( SoundManager.vibrateEnabled )
            {
            	SoundManager.vibrator.vibrate ( 25L );
            }
        }
    }

    /**
     * The last number played and its time in milliseconds, used to drop quick repeats.
     */
    private static long       lastSoundTime;
    private static int        lastSound;

    public static void playSound ( int requestedSound )
    {
        if ( requestedSound != 0 )
        {
            if ( SoundManager.soundPool != null )
            {
                int soundId = requestedSound;
                // some sounds randomly switch to an alternative sample
                if ( soundId == 21 )
                {
                    // nextInt(3) returns 0, 1 or 2, so 22 replaces 21 one time in three.
                    if ( SoundManager.random.nextInt ( 3 ) == 0 )
                    {
                        soundId = 22;
                    }
                }
                else if ( soundId == 25 )
                {
                    // One time in two, 26 replaces 25.
                    if ( SoundManager.random.nextInt ( 2 ) == 0 )
                    {
                        soundId = 26;
                    }
                }

                // The check runs after the variant swap: 21 played as 22 at 0 ms and 21 again at
                // 30 ms still plays, because the last number was 22; 21 twice as 21 within 80 ms
                // plays only once.
                if ( SoundManager.lastSound != soundId || System.currentTimeMillis () - SoundManager.lastSoundTime >= 80L )
                {
                    // Updated even when sound is off, so the 80 ms rule also limits the vibration
                    // below.
                    SoundManager.lastSoundTime = System.currentTimeMillis ();
                    SoundManager.lastSound = soundId;
                    if ( SoundManager.soundEnabled )
                    {
                        float volume = 1f;
                        // Sound 14 is passed a volume of 2; every other sound uses 1 on both
                        // channels.
                        if ( soundId == 14 )
                        {
                            volume = 2f;
                        }

                        try
                        {
                        	// Plays once (loop 0) at normal rate; a number with no mapping gives
                        	// null from get, whose unboxing throws NullPointerException, which is
                        	// caught and logged.
                        	SoundManager.soundPool.play ( SoundManager.soundIds.get ( soundId ), volume, volume, 1, 0, 1f );
                        }
                        catch ( Exception e )
                        {
                            Log.d ( "PlaySounds", e.toString () );
                        }
                    }

                    // These numbers vibrate even while sound is off, but not when the 80 ms rule
                    // drops them.
                    if ( soundId == 7 || soundId == 1 || (soundId == 2) || (soundId == 12) || (soundId == 9) || (soundId == 23) || (soundId == 11) )
                    {
                    	SoundManager.vibrate ();
                    }
                }
            }
        }
    }

    public static void loadSounds ( Context context )
    {
    	// Up to 15 sounds can play at once on the music stream.
    	SoundManager.soundPool = new SoundPool ( 15, AudioManager.STREAM_MUSIC, 100 );
    	SoundManager.soundIds = new HashMap<Integer, Integer> ();
        SoundManager.soundIds.put ( Integer.valueOf ( 2 ), Integer.valueOf ( SoundManager.soundPool.load ( context, R.raw.ro_dead, 1 ) ) );
        SoundManager.soundIds.put ( Integer.valueOf ( 1 ), Integer.valueOf ( SoundManager.soundPool.load ( context, R.raw.click, 1 ) ) );
        SoundManager.soundIds.put ( Integer.valueOf ( 4 ), Integer.valueOf ( SoundManager.soundPool.load ( context, R.raw.scene_change, 1 ) ) );
        SoundManager.soundIds.put ( Integer.valueOf ( 3 ), Integer.valueOf ( SoundManager.soundPool.load ( context, R.raw.pause, 1 ) ) );
        SoundManager.soundIds.put ( Integer.valueOf ( 5 ), Integer.valueOf ( SoundManager.soundPool.load ( context, R.raw.fire_dao, 1 ) ) );
        SoundManager.soundIds.put ( Integer.valueOf ( 6 ), Integer.valueOf ( SoundManager.soundPool.load ( context, R.raw.fire_feibiao, 1 ) ) );
        SoundManager.soundIds.put ( Integer.valueOf ( 7 ), Integer.valueOf ( SoundManager.soundPool.load ( context, R.raw.fire_power, 1 ) ) );
        SoundManager.soundIds.put ( Integer.valueOf ( 8 ), Integer.valueOf ( SoundManager.soundPool.load ( context, R.raw.enemy_dead, 1 ) ) );
        SoundManager.soundIds.put ( Integer.valueOf ( 9 ), Integer.valueOf ( SoundManager.soundPool.load ( context, R.raw.food, 1 ) ) );
        SoundManager.soundIds.put ( Integer.valueOf ( 10 ), Integer.valueOf ( SoundManager.soundPool.load ( context, R.raw.power, 1 ) ) );
        SoundManager.soundIds.put ( Integer.valueOf ( 11 ), Integer.valueOf ( SoundManager.soundPool.load ( context, R.raw.power_line, 1 ) ) );
        SoundManager.soundIds.put ( Integer.valueOf ( 12 ), Integer.valueOf ( SoundManager.soundPool.load ( context, R.raw.ro_hurt, 1 ) ) );
        SoundManager.soundIds.put ( Integer.valueOf ( 13 ), Integer.valueOf ( SoundManager.soundPool.load ( context, R.raw.meterwarn, 1 ) ) );
        SoundManager.soundIds.put ( Integer.valueOf ( 14 ), Integer.valueOf ( SoundManager.soundPool.load ( context, R.raw.jump, 1 ) ) );
        SoundManager.soundIds.put ( Integer.valueOf ( 15 ), Integer.valueOf ( SoundManager.soundPool.load ( context, R.raw.landon, 1 ) ) );
        SoundManager.soundIds.put ( Integer.valueOf ( 16 ), Integer.valueOf ( SoundManager.soundPool.load ( context, R.raw.speed, 1 ) ) );
        SoundManager.soundIds.put ( Integer.valueOf ( 17 ), Integer.valueOf ( SoundManager.soundPool.load ( context, R.raw.dragon_create, 1 ) ) );
        SoundManager.soundIds.put ( Integer.valueOf ( 18 ), Integer.valueOf ( SoundManager.soundPool.load ( context, R.raw.boss_escape, 1 ) ) );
        SoundManager.soundIds.put ( Integer.valueOf ( 19 ), Integer.valueOf ( SoundManager.soundPool.load ( context, R.raw.boss_dead, 1 ) ) );
        SoundManager.soundIds.put ( Integer.valueOf ( 20 ), Integer.valueOf ( SoundManager.soundPool.load ( context, R.raw.click2, 1 ) ) );
        SoundManager.soundIds.put ( Integer.valueOf ( 21 ), Integer.valueOf ( SoundManager.soundPool.load ( context, R.raw.bat, 1 ) ) );
        SoundManager.soundIds.put ( Integer.valueOf ( 22 ), Integer.valueOf ( SoundManager.soundPool.load ( context, R.raw.bat2, 1 ) ) );
        SoundManager.soundIds.put ( Integer.valueOf ( 23 ), Integer.valueOf ( SoundManager.soundPool.load ( context, R.raw.fire_wave, 1 ) ) );
        SoundManager.soundIds.put ( Integer.valueOf ( 24 ), Integer.valueOf ( SoundManager.soundPool.load ( context, R.raw.boss_woo, 1 ) ) );
        SoundManager.soundIds.put ( Integer.valueOf ( 25 ), Integer.valueOf ( SoundManager.soundPool.load ( context, R.raw.coin_1, 1 ) ) );
        SoundManager.soundIds.put ( Integer.valueOf ( 26 ), Integer.valueOf ( SoundManager.soundPool.load ( context, R.raw.coin_2, 1 ) ) );
        // The vibrator is fetched once and kept across release and later loadSounds calls.
        if ( SoundManager.vibrator == null )
        {
        	SoundManager.vibrator = (Vibrator)context.getSystemService ( Context.VIBRATOR_SERVICE );
        }

        // Each load turns both switches back on, overriding an earlier setSoundEnabled(false) or
        // setVibrateEnabled(false).
        SoundManager.soundEnabled = true;
        SoundManager.vibrateEnabled = true;
        SoundManager.random = new Random ();
    }

    public static void setSoundEnabled ( boolean enabled )
    {
    	SoundManager.soundEnabled = enabled;
    }

    public static void setVibrateEnabled ( boolean enabled )
    {
    	SoundManager.vibrateEnabled = enabled;
    }

    public static boolean isSoundEnabled ()
    {
        return SoundManager.soundEnabled;
    }

    /**
     * Clears soundPool so playSound does nothing afterwards; soundIds and the vibrator stay, and
     * vibrate() can still be called directly.
     */
    public static void release ()
    {
        if(SoundManager.soundPool != null)
        {
            SoundManager.soundPool.release ();
            SoundManager.soundPool = null;
        }

    }
}
