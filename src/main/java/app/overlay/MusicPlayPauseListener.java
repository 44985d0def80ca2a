/*
 * Toggles music playback. It launches the player the first time, while isPlayerStarted is false,
 * then broadcasts a togglepause command and flips the service's isPlaying flag.
 */
package app.overlay;

import android.content.Intent;
import android.view.View;

import com.gardatix.chocolate.nm.nologic.Utils;
import com.gardatix.chocolate.nm.services.MusicHeadService;

public class MusicPlayPauseListener implements View.OnClickListener {

    public final MusicHeadService service;

    @Override
    public void onClick(View view) {
        if (!service.isPlayerStarted) {
            service.isPlayerStarted = true;
            Utils.startGooglePlayMusic(service);
        }
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "togglepause");
        service.sendBroadcast(i);
        // The flag follows only the clicks handled here; the player's real state is never read
        // back.
        service.isPlaying = !service.isPlaying;
    }

    public MusicPlayPauseListener(MusicHeadService service) {
        this.service = service;
    }
}
