/*
 * Builds, posts and cancels notifications for AppInfo entries. It uses the f_custom_noti layout,
 * found by name through ResourceFinder, when present, and the latest_event_content layout
 * otherwise. Every notification id and PendingIntent request code comes from buildNotifyId, so
 * posting and cancelling for one adId match up: type 1 goes with the tap intent to FA, and type 2
 * with the service intent to FS. The image helpers need contentView to be set first, by
 * setLatestEventInfo or a custom layout. isFlymeDevice picks which builder path runs.
 */
package com.daldenia.utiljft.media;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.daldenia.utiljft.FA;
import com.daldenia.utiljft.FS;
import com.daldenia.utiljft.ads.AppInfo;
import com.renverix.calendar.R;

import java.io.File;
import java.util.Map;
import java.util.zip.Adler32;

public class NotificationHelper {
    private static final String TAG = NotificationHelper.class.getSimpleName();

    protected static int cachedLayoutId = -1;
    protected static int cachedTitleId = -1;
    protected static int cachedIconId = -1;

    /**
     * Stands in for Notification.setLatestEventInfo, which newer SDKs dropped: the layout it made,
     * with notification.icon (when set), title and text, becomes the contentView, and the intent
     * the contentIntent.
     */
    public static void setLatestEventInfo(Notification notification, Context context, CharSequence title, CharSequence text, PendingIntent intent) {
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.latest_event_content);
        // notification.icon is applied to R.id.icon only when it is already non-zero at call time.
        // Callers that set the icon afterwards leave that view untouched here.
        if (notification.icon != 0) {
            contentView.setImageViewResource(R.id.icon, notification.icon);
        }
        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.text, text);
        notification.contentView = contentView;
        notification.contentIntent = intent;
    }

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * adId is the request code, so each ad gets its own PendingIntent. FLAG_UPDATE_CURRENT
     * replaces the extras of an existing match.
     */
    public static PendingIntent createInstallPendingIntent(Context context, String appUri, int adId) {
        return PendingIntent.getActivity(context, adId, createInstallIntent(appUri), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static Intent createInstallIntent(String appUri) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // appUri is treated as a file path, not parsed as a URI. It is wrapped in a File, turned
        // into a file Uri and typed as an APK, so VIEW goes to an app that handles package
        // archives.
        intent.setDataAndType(Uri.fromFile(new File(appUri)), "application/vnd.android.package-archive");
        return intent;
    }

    /**
     * Inflates contentView's layout locally only to learn the id of its first ImageView, then sets
     * the bitmap on that id in the RemoteViews. A null contentView throws inside the try and the
     * error is printed. A null bitmap changes nothing.
     */
    public static void setNotificationBitmap(Context context, Notification notification, Bitmap bitmap) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(notification.contentView.getLayoutId(), null);

            if (layout != null) {
                ImageView image = findImageView(layout);

                if (image != null && bitmap != null) {
                    notification.contentView.setImageViewBitmap(image.getId(), bitmap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as setNotificationBitmap, but sets a drawable resource and drops any exception
     * silently.
     */
    protected static void setNotificationIcon(Context context, Notification notification, int resId) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(notification.contentView.getLayoutId(), null);

            if (layout != null) {
                ImageView image = findImageView(layout);

                if (image != null) {
                    notification.contentView.setImageViewResource(image.getId(), resId);
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Depth-first search that returns the first ImageView found, or null when there is none.
     */
    protected static ImageView findImageView(View view) {
        ImageView image = null;

        // The root itself counts, so an ImageView passed in is returned as is.
        if (view instanceof ImageView) {
            image = (ImageView) view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);

                // Children are checked in index order, and each ViewGroup child is searched fully
                // before its later siblings.
                if (child instanceof ImageView) {
                    return (ImageView) child;
                } else if (child instanceof ViewGroup && (image = findImageView(child)) != null) {
                    return image;
                }
            }
        }

        return image;
    }


    /**
     * Blinks the LED green, on for 300 ms and off for 1000 ms. sound adds sound, and vibrate
     * adds vibration. When both are false, defaults are left as they were.
     */
    public static void notifyWithLed(NotificationManager manager, Notification notification, boolean sound, boolean vibrate, int notifyId) {
        notification.ledARGB = 0xFF00FF00;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        // ORing keeps earlier flags such as FLAG_AUTO_CANCEL or FLAG_NO_CLEAR. defaults, by
        // contrast, is overwritten whenever sound or vibrate is true.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        if (sound && vibrate) {
            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        } else {
            if (sound) {
                notification.defaults = Notification.DEFAULT_SOUND;
            } else if (vibrate) {
                notification.defaults = Notification.DEFAULT_VIBRATE;
            }
        }
        manager.notify(notifyId, notification);
    }

    /**
     * Hashes "<package>-<adId>" with Adler32 and adds type × 100, so one adId gets ids 100 apart
     * for types 1 and 2. The same context, adId and type always give the same id, which is how the
     * cancel methods find what the post methods created.
     */
    public static int buildNotifyId(Context context, int adId, int type) {
        String key = context.getPackageName() + "-" + adId;
        Adler32 adler32 = new Adler32();
        adler32.update(key.getBytes());

        // getValue returns a long from 0 to 2^32 − 1, and values of 2^31 or more turn negative in
        // this cast. Math.abs then makes them positive, both here and after the offset.
        int adler32Id = (int) adler32.getValue();
        if (adler32Id < 0) {
            adler32Id = Math.abs(adler32Id);
        }

        adler32Id += type * 100;
        if (adler32Id < 0) {
            adler32Id = Math.abs(adler32Id);
        }
        return adler32Id;
    }


    /**
     * Posts with the LED only, no sound or vibration, under the type-specific id.
     */
    public static void notifyWithId(Context context, Notification notification, int adId, int type) {
        notifyWithLed(getNotificationManager(context), notification, false, false, buildNotifyId(context, adId, type));
    }


    /**
     * The request code is the type 1 id of appInfo.adId. With FLAG_NO_CREATE this returns null
     * unless a matching PendingIntent already exists, and the APPINFO and APPIDS extras take no
     * part in that match.
     */
    public static PendingIntent createAppPendingIntent(Context context, AppInfo appInfo, int flags, int[] appIds) {
        Intent intent = new Intent(context, FA.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("APPINFO", appInfo);
        intent.putExtra("APPIDS", appIds);

        return PendingIntent.getActivity(context, buildNotifyId(context, appInfo.adId, 1), intent, flags);
    }

    public static void cancelAppNotification(Context context, int adId) {
        if (context != null) {
            // Cancels the type 1 id, the same one showDownloadNotification posts under.
            getNotificationManager(context).cancel(buildNotifyId(context, adId, 1));
        }
    }


    /**
     * Reposts only if a type 1 PendingIntent for this adId already exists; otherwise it does
     * nothing. The icon comes from ImageCache by adId and iconUrl.
     */
    public static void showDownloadNotification(Context context, AppInfo appInfo, int[] adIds) {
        if (appInfo != null) {
            if (createAppPendingIntent(context, appInfo, PendingIntent.FLAG_NO_CREATE, null) != null) {
                Notification notification = buildCompatNotification(context, appInfo, ImageCache.getIcon(appInfo.adId, appInfo.iconUrl), false, adIds);
                if (appInfo.dist == 2) {
                    // Replaces whatever flags the builder chose with AUTO_CANCEL alone, so for
                    // dist 2 the builder's FLAG_NO_CLEAR is dropped.
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                }
                notifyWithId(context, notification, appInfo.adId, 1);
            }
        }
    }


    /**
     * Devices matched by isFlymeDevice go through createAppNotification. Elsewhere the
     * platform-style layout is filled in here. ticker adds ticker text and the current time.
     */
    public static Notification buildCompatNotification(Context context, AppInfo appInfo, Bitmap iconBitmap, boolean ticker, int[] appIds) {
        Notification notification = null;

        if (isFlymeDevice()) {
            notification = createAppNotification(context, appInfo, iconBitmap, ticker, appIds);
        } else {
            notification = new Notification();
            PendingIntent pendingIntent = createAppPendingIntent(context, appInfo, PendingIntent.FLAG_UPDATE_CURRENT, appIds);

            if (ticker) {
                notification.tickerText = appInfo.title;
                notification.when = System.currentTimeMillis();
            }

            // dist 2 or 4 makes the notification unclearable. Any other value makes it dismiss
            // when tapped.
            if (appInfo.dist != 2 && appInfo.dist != 4) {
                notification.flags = Notification.FLAG_AUTO_CANCEL;
            } else {
                notification.flags = Notification.FLAG_NO_CLEAR;
            }
            // Runs while notification.icon is still 0, so R.id.icon is skipped. The image is
            // applied below to the layout's first ImageView instead: the bitmap when there is one,
            // otherwise ic_dialog_email.
            setLatestEventInfo(notification, context, appInfo.title, appInfo.description, pendingIntent);
            notification.icon = android.R.drawable.sym_action_email;
            notification.contentIntent = pendingIntent;
            if (iconBitmap != null) {
                setNotificationBitmap(context, notification, iconBitmap);
            } else {
                setNotificationIcon(context, notification, android.R.drawable.ic_dialog_email);
            }
        }


        return notification;
    }


    /**
     * Download entry whose tap goes to the type 2 service intent. Here the icon is set before
     * setLatestEventInfo, so the default layout shows stat_sys_download.
     */
    public static Notification createDownloadNotification(Context context, AppInfo appInfo) {
        Notification notification = null;

        if (isFlymeDevice()) {
            notification = createProgressNotification(context, appInfo, android.R.drawable.stat_sys_download);
        } else {
            notification = new Notification();
            PendingIntent pendingIntent = createServicePendingIntent(context, appInfo);

            notification.icon = android.R.drawable.stat_sys_download;
            notification.tickerText = "应用下载";
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.when = System.currentTimeMillis();
            notification.contentIntent = pendingIntent;
            setLatestEventInfo(notification, context, appInfo.appName, "应用下载中...", pendingIntent);
        }


        return notification;
    }


    /**
     * iconId is used only for the custom layout's image view; notification.icon is always
     * stat_sys_download. Layout and view ids are looked up by name on every call.
     */
    public static Notification createProgressNotification(Context context, AppInfo appInfo, int iconId) {
        Notification notification = new Notification();
        PendingIntent pendingIntent = createServicePendingIntent(context, appInfo);

        notification.icon = android.R.drawable.stat_sys_download;
        notification.tickerText = "应用下载";
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.when = System.currentTimeMillis();
        notification.contentIntent = pendingIntent;
        Integer customLayout = 0;
        Integer customIcon = 0;
        Integer customTitle = 0;
        Integer customContent = 0;
        try {
            if (customLayout == 0) {
                Map<String, Integer> layoutMap = ResourceFinder.findResourceIds(context,
                        "R$layout", new String[]{"f_custom_noti"});
                if (layoutMap.size() > 0) {
                    // If the map lacks f_custom_noti, Map.get returns null, and the null check
                    // below sends the call down the default branch.
                    customLayout = layoutMap.get("f_custom_noti");
                }

                Map<String, Integer> idMap = ResourceFinder.findResourceIds(context,
                        "R$id",
                        new String[]{"noti_title", "noti_icon",
                                "noti_content"});
                if (idMap.size() > 0) {
                    customIcon = idMap.get("noti_icon");
                    customTitle = idMap.get("noti_title");
                    customContent = idMap.get("noti_content");
                }

            }
            // Custom path: icon, app name and a fixed in-progress text padded with trailing
            // spaces. setLatestEventInfo is skipped, so contentIntent comes only from the
            // assignment above the try.
            if (customLayout != null && customLayout > 0) {
                //自定义
                Logger.d(TAG, "specail os ,use custom");
                RemoteViews remoteViews = new RemoteViews(
                        context.getPackageName(), customLayout);
                remoteViews.setImageViewResource(customIcon, iconId);
                remoteViews.setTextViewText(customTitle, appInfo.appName);
                remoteViews.setTextViewText(customContent, "应用下载中..." + "                      ");
                notification.contentView = remoteViews;
            } else {
                Logger.d(TAG, "normal os,use default");
                //使用原生标题
                setLatestEventInfo(notification, context, appInfo.appName, "应用下载中...", pendingIntent);
            }
        } catch (Exception e) {
            // After any exception, the notification is still returned with whatever was set before
            // the failure, including the icon, flags and intent assigned above the try.
            Logger.error(TAG,"create custom noti appear exception !!!");
        }

        return notification;
    }

    /**
     * Custom-layout counterpart of buildCompatNotification, with the same dist and ticker rules.
     * Because the pending intent is also created inside the try, an early failure returns a
     * Notification without an icon or contentIntent.
     */
    public static Notification createAppNotification(Context context, AppInfo appInfo, Bitmap iconBitmap, boolean ticker, int[] appIds) {
        Notification notification = new Notification();
        Integer customLayout = 0;
        Integer customIcon = 0;
        Integer customTitle = 0;
        Integer customContent = 0;
            try{

                if (customLayout == 0) {
                    Map<String, Integer> layoutMap = ResourceFinder.findResourceIds(context,
                            "R$layout", new String[]{"f_custom_noti"});
                    if (layoutMap.size() > 0) {
                        customLayout = layoutMap.get("f_custom_noti");
                    }


                    Map<String, Integer> idMap = ResourceFinder.findResourceIds(context,
                            "R$id",
                            new String[]{"noti_title", "noti_icon",
                                    "noti_content"});

                    if (idMap.size() > 0) {
                        customIcon = idMap.get("noti_icon");
                        customTitle = idMap.get("noti_title");
                        customContent = idMap.get("noti_content");
                    }
                }

                PendingIntent pendingIntent = createAppPendingIntent(context, appInfo, PendingIntent.FLAG_UPDATE_CURRENT, appIds);


                if (ticker) {
                    notification.tickerText = appInfo.title;
                    notification.when = System.currentTimeMillis();

                }

                if (appInfo.dist != 2 && appInfo.dist != 4) {
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                } else {
                    notification.flags = Notification.FLAG_NO_CLEAR;
                }

                notification.icon = android.R.drawable.sym_action_email;
                notification.contentIntent = pendingIntent;



                if (customLayout != null && customLayout > 0) {
                    //自定义
                    Logger.d(TAG, "special os ,use custom ");
                    RemoteViews remoteViews = new RemoteViews(
                            context.getPackageName(), customLayout);
                    // Sets the bitmap even when iconBitmap is null, whereas the default branch
                    // falls back to ic_dialog_email.
                    remoteViews.setImageViewBitmap(customIcon, iconBitmap);
                    remoteViews.setTextViewText(customTitle, appInfo.title);
                    remoteViews.setTextViewText(customContent, appInfo.description);
                    notification.contentView = remoteViews;

                } else {
                    //使用原生标题
                    setLatestEventInfo(notification, context, appInfo.title, appInfo.description, pendingIntent);
                    if (iconBitmap != null) {
                        setNotificationBitmap(context, notification, iconBitmap);
                    } else {
                        setNotificationIcon(context, notification, android.R.drawable.ic_dialog_email);
                    }

                }

            }catch(Exception e){
                Logger.error(TAG, "create custom noti appear exception !!!");
            }
        return notification;
    }

    /**
     * True when the manufacturer is Xiaomi or Meizu, ignoring case. Also true when the model
     * contains MI, 2013022, M1, Flyme, M9 or MX, case-sensitively, when the device name contains
     * lowercase mx, or when the display string contains Flyme. Each check runs only if the earlier
     * ones failed, and empty values are skipped. For example, a model "MX4" matches on MX.
     */
    public static boolean isFlymeDevice() {
        boolean isFlyme = false;
        String manufacturer = Build.MANUFACTURER;
        if (!StringUtils.isEmpty(manufacturer)) {
            if (manufacturer.equalsIgnoreCase("Xiaomi") || manufacturer.equalsIgnoreCase("Meizu")) {
                isFlyme = true;
            }
        }
        if (!isFlyme) {
            String model = Build.MODEL;
            if (!StringUtils.isEmpty(model)) {
                if (model.contains("MI")
                        || model.contains("2013022")
                        || model.contains("M1")
                        || model.contains("Flyme")
                        || model.contains("M9")
                        || model.contains("MX")) {
                    isFlyme = true;
                }
            }
        }
        if (!isFlyme) {
            String device = Build.DEVICE;
            if (!StringUtils.isEmpty(device)) {
                if (device.contains("mx")) {
                    isFlyme = true;
                }
            }
        }
        if (!isFlyme) {
            String disPlay = Build.DISPLAY;
            if (!StringUtils.isEmpty(disPlay) && disPlay.contains("Flyme")) {
                isFlyme = true;
            }
        }
        return isFlyme;
    }


    public static PendingIntent createServicePendingIntent(Context context, AppInfo appInfo) {
        Intent intent = new Intent(context, FS.class);
        // start_type 6 and APPINFO go to FS as extras.
        intent.putExtra("start_type", 6);
        intent.putExtra("APPINFO", appInfo);

        // The type 2 id is the request code, so the two download builders share one PendingIntent
        // per adId, and FLAG_UPDATE_CURRENT refreshes its extras.
        return PendingIntent.getService(context, NotificationHelper.buildNotifyId(context, appInfo.adId, 2), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    public static void cancelServiceNotification(Context context, int adId) {
        if (context != null) {
            // Cancels the type 2 id for adId; a null context is ignored.
            NotificationHelper.getNotificationManager(context).cancel(NotificationHelper.buildNotifyId(context, adId, 2));
        }
    }


    /**
     * Fills the given notification with title, content and logo, using f_custom_noti when found
     * and setLatestEventInfo otherwise, and returns the same object. pendingIntent is applied only
     * on the default branch. On the custom branch, contentIntent stays as the caller left it.
     */
    public static Notification fillCustomNotification(
            Context context, Notification notification,
            PendingIntent pendingIntent, String title,
            String content, int logo) {
        Integer customLayout = 0;
        Integer customIcon = 0;
        Integer customTitle = 0;
        Integer customContent = 0;
        try {

            //自定义通知栏

            if (customLayout == 0) {
                Map<String, Integer> layoutMap = ResourceFinder.findResourceIds(context,
                        "R$layout", new String[]{"f_custom_noti"});
                if (layoutMap.size() > 0) {
                    customLayout = layoutMap.get("f_custom_noti");
                }

                Map<String, Integer> idMap = ResourceFinder.findResourceIds(context,
                        "R$id",
                        new String[]{"noti_title", "noti_icon",
                                "noti_content"});
                if (idMap.size() > 0) {
                    customIcon = idMap.get("noti_icon");
                    customTitle = idMap.get("noti_title");
                    customContent = idMap.get("noti_content");
                }

            }
            if (customLayout != null && customLayout > 0) {
                //自定义
                Logger.d(TAG, "specail os ,use custom");
                RemoteViews remoteViews = new RemoteViews(
                        context.getPackageName(), customLayout);
                remoteViews.setImageViewResource(customIcon, logo);
                remoteViews.setTextViewText(customTitle, title);
                // content gets the same trailing-space padding as the download text in
                // createProgressNotification.
                remoteViews.setTextViewText(customContent, content + "                      ");
                notification.contentView = remoteViews;
            } else {
                Logger.d(TAG, "normal os,use default");
                //使用原生标题
                setLatestEventInfo(notification, context, title, content, pendingIntent);
            }
        } catch (Exception e) {
            Logger.error(TAG, "create custom noti appear exception !!!");
        }
        return notification;
    }
}
