/*
 * Receives push messages and token updates from Firebase Cloud Messaging. A message is used only
 * when it has both a notification part and a data map with a "typ" key. In that case
 * onMessageReceived posts a system notification whose tap opens SplashScreen with the same "typ"
 * and "data" extras. It then broadcasts those extras, plus a badge value, inside this app's
 * package. onNewToken passes a new token to the portal backend only while a session id is set,
 * through sendPushToken, which prefixes and encodes the token before posting it.
 */
package selronor.randstad.com.selronor.push_service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.api.ResponseCallback;

import app.secure.AppUtils;
import app.secure.PortalUtils;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.SplashScreen;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cPortalRegisterPortalPushV2Request;
import selronor.randstad.com.selronor.global.ThisApplication;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * One channel id is shared by ensureNotificationChannel, which creates the channel on Android
     * O and later, and by the builder in showNotification, which posts to that channel.
     */
    private static final String FALLBACK_NOTIFICATION_CHANNEL_ID = "fcm_fallback_notification_channel";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            Map<String, String> data = message.getData();
            String title = notification.getTitle();
            String body = notification.getBody();
            // A notification without a "typ" entry is neither shown nor broadcast.
            if (!data.isEmpty() && data.containsKey("typ")) {
                String type = data.get("typ");
                // payload stays null when "data" is absent, and showNotification then leaves that
                // extra off the tap intent.
                String payload = null;
                if (data.containsKey("data")) {
                    payload = data.get("data");
                }
                showNotification(title, body, type, payload);

                Intent intent = new Intent("randstad_portal.PUSH_RECIEVER");
                intent.setPackage(getPackageName()); // only this app's badge receiver gets the push
                intent.putExtra("typ", data.get("typ"));
                if (data.containsKey("data")) {
                    intent.putExtra("data", data.get("data"));
                }
                // The server key zbdg is passed on as the zBadges extra; when the key is missing,
                // the extra is put with a null value.
                intent.putExtra("zBadges", data.get("zbdg"));
                sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // A token can change before login; in that case nothing is sent and the token is not kept
        // by this class.
        registerPushIfLoggedIn(token);
    }

    private void showNotification(String title, String message, String typ, String data) {
        // The millisecond clock, truncated to int, serves as both the notification id and the
        // PendingIntent request code. Each message therefore gets its own notification entry and
        // its own intent instead of replacing the previous one.
        int notificationId = (int) System.currentTimeMillis();
        Intent notificationIntent = new Intent(this, SplashScreen.class);
        notificationIntent.putExtra("typ", typ);
        if (data != null) {
            notificationIntent.putExtra("data", data);
        }
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the intent fire once; Android 12 and later require FLAG_IMMUTABLE or
        // FLAG_MUTABLE on every PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // On Android O and later the channel must exist before notify is called, or the system
        // drops the notification.
        ensureNotificationChannel();

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(title);
        style.bigText(message);

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, FALLBACK_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.logo01_small)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(System.currentTimeMillis())
                .setTicker(title)
                .setStyle(style)
                .setAutoCancel(true)
                .setSound(sound)
                .setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, builder.build());
    }

    private void ensureNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            NotificationChannel channel = manager.getNotificationChannel(FALLBACK_NOTIFICATION_CHANNEL_ID);
            if (channel == null) {
                // The channel's visible name comes from the default_notification_channel_id string
                // resource, and IMPORTANCE_HIGH allows heads-up display. Once the channel exists,
                // this branch is skipped, so changing the importance here does not affect installs
                // that already have it.
                channel = new NotificationChannel(FALLBACK_NOTIFICATION_CHANNEL_ID, getString(R.string.default_notification_channel_id), NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);
            }
        }
    }

    private void registerPushIfLoggedIn(String token) {
        // An empty session id means no logged-in user; the request carries the session id, so
        // without one nothing is sent.
        if (!ThisApplication.sessionManager.getSessionId().equals("")) {
            sendPushToken(token);
        }
    }

    public void sendPushToken(String token) {
        PortalUtils.getDeviceInfo(getApplication());
        String pushId = token;
        // A non-empty token is sent as "base64:" followed by its URL-safe Base64 form; an empty
        // token is sent unchanged as an empty string.
        if (!token.isEmpty()) {
            pushId = "base64:" + AppUtils.encodeUrlBase64String(token);
        }

        cPortalRegisterPortalPushV2Request req = new cPortalRegisterPortalPushV2Request(this);
        req.SessionID = ThisApplication.sessionManager.getSessionId();
        req.PushId = pushId;
        // The reply is not inspected, so a failed registration is not reported or retried from
        // this class.
        PortalUtils.postForm(this, "/Api/Portal/RegisterPortalPushV2?", PortalUtils.buildEncodedParams(this, req), new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj response) {
                // Response is ignored.
            }
        });
    }
}
