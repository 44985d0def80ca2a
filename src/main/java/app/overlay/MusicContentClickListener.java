/*
 * Click handler for the music popup: it hides the popup content view, then fires the content
 * intent of the service's current notification if that notification has one.
 */
package app.overlay;

import android.app.PendingIntent;
import android.view.View;

import com.gardatix.chocolate.nm.services.MusicHeadService;

public class MusicContentClickListener implements View.OnClickListener {

    public final MusicHeadService service;

    @Override
    public void onClick(View view) {
        try {
            if (service.popupContent != null) {
                service.popupContent.setVisibility(View.GONE);
            }
            if (service.notification.getContentIntent() != null) {
                service.notification.getContentIntent().send();
            }
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    public MusicContentClickListener(MusicHeadService service) {
        this.service = service;
    }
}
