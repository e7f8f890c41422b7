package jp.co.recruit_lifestyle.Clipper.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by Record_Audio_Activity with the "Start_Audio" extra: it makes sure the chat-head is up,
 * hands the extra's value to ChatHeadService as its action, and stops.
 */
public class AudioService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startService(new Intent(this, ChatHeadService.class));
        startService(new Intent(this, ChatHeadService.class).setAction(intent.getStringExtra("Start_Audio")));
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
