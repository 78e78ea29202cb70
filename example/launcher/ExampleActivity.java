/*
 * Starts the player the way a launcher does. It collects the options in a map, builds the player
 * with them and makes it current, then shows the player's root layout as the content view and
 * passes resume and pause on to it.
 */
package launcher;

import android.app.Activity;
import android.os.Bundle;

import java.util.LinkedHashMap;

import org.egret.runtime.core.AndroidNativePlayer;

/**
 * The launcher's part: builds the player, shows its root layout and forwards resume and pause.
 * The player ends itself when this activity is destroyed.
 */
public class ExampleActivity extends Activity {
    /**
     * Package-private so that ExampleRunner can reach the root layout through
     * controller.get().player.
     */
    AndroidNativePlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinkedHashMap<String, String> options = new LinkedHashMap<>();
        options.put(AndroidNativePlayer.Options.SET_LOG_LEVEL, "2");
        options.put(AndroidNativePlayer.Options.FRAMEWORK_VERSION, "5.2.0");
        options.put(AndroidNativePlayer.Options.CACHE_PATH, getCacheDir().getAbsolutePath());
        options.put("game.url", "http://localhost/game/index.html");
        player = new AndroidNativePlayer(this, options);
        AndroidNativePlayer.setCurrent(player);
        setContentView(player.rootLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }
}
