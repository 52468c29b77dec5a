package recordAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.audio.play.PlayService;

/**
 * Headset and media keys for the audio screen's player: the play key starts playback, the other
 * media keys (pause, play/pause, stop, headset hook) stop it. Keys arriving while no service is
 * bound are ignored.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        PlayService service = PlayServiceHolder.getPlayService();
        if (event == null || event.getAction() != KeyEvent.ACTION_UP || service == null) {
            return;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                service.play();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                service.stop();
                break;
            default:
                break;
        }
    }
}
