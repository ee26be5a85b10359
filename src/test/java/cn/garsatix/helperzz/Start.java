/*
 * Launches MainActivity through AppHost with the file server running, then prints the sound title,
 * file and play state, the ring text and the text of notification 1.
 */
package cn.garsatix.helperzz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, with Robolectric as its host: launches MainActivity from the LAUNCHER intent
 * and prints what the screen shows. Run it with README's start command (-Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		AppHost.startFileServer();
		Context context = RuntimeEnvironment.getApplication();
		MainActivity activity = host.launch();

		// The title is read from the share popup's content view.
		TextView title = (TextView) activity.getSharePopup().getContentView().findViewById(R.id.sound_title);
		System.out.println("Sound: " + title.getText() + " (" + SoundService.fileName + ", "
				+ (SoundService.playState == 1 ? "playing" : "not playing") + ")");
		System.out.println("Ring: " + activity.progressBar.getText());
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(1);
		// The notification's text is reachable only by inflating its RemoteViews into a temporary
		// FrameLayout.
		TextView text = (TextView) notification.contentView.apply(activity, new FrameLayout(activity))
				.findViewById(R.id.textview_status_bar);
		System.out.println("Notification: " + text.getText());
	}
}
