package com.lorrorel.game.devil2_xmas;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorrorel.game.devil2_xmas.logic.SoundManager;

// The start: shows the game and ends when the render thread reports the game's end
public class GameActivity extends Activity {
    // "gameStatus" 3 (game over, Tap pressed) and 4 (stage clear) finish the game; 5 (the player
    // is down) needs nothing
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            int status = message.getData().getInt("gameStatus");
            if (status == 3 || status == 4) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SoundManager.loadSounds(this);
        setContentView(new GameView(this, handler));
    }

    @Override
    protected void onDestroy() {
        SoundManager.release();
        super.onDestroy();
    }
}
