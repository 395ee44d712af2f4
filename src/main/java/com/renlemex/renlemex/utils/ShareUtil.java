/*
 * Shares a link, message text and an optional image through the system share sheet. shareService
 * picks a message resource by type and service id and builds a "service/<id>" URL with
 * createContentUrl. shareContent then downloads the image with Glide on a background thread and
 * posts back to the main thread's Handler. internalShareContent builds the send intent, grants
 * read access to the image and opens the chooser. If the image fails at any stage, the text and
 * link are still shared without it.
 */
package com.renlemex.renlemex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.data.entity.support.SupportService;
import com.renlemex.renlemex.data.network.Networking;

import java.io.File;
import java.util.List;

public class ShareUtil {

    /**
     * Prefixes the slug with a fixed path segment and lets Networking.getWellbeingBaseUrl turn it
     * into the full address; shareService passes slugs such as "service/12".
     */
    public static String createContentUrl(String slug){
        String url = "0020/" + slug;
        return Networking.getWellbeingBaseUrl(url);
    }

    /**
     * Must run on the main thread, because it starts an activity and may show a Toast;
     * shareContent posts it there. A null imageFile gives a text-only share.
     */
    private static void internalShareContent(final Context context, final String contentUrl, String message, File imageFile){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        final String shareUrl = contentUrl;

        // The message and link travel as one string separated by a single space, so receivers that
        // only read text still get the link.
        sendIntent.putExtra(Intent.EXTRA_TEXT, message + " " + shareUrl);

        Log.d("SHARE_UTIL", "Content Url: " + shareUrl);

        Uri fileUri = null;
        if(imageFile != null) {
            try {
                // The authority is the app's package name plus ".provider". If the file cannot be
                // mapped, the exception is only printed, fileUri stays null and the share
                // continues as text only.
                fileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", imageFile);
                sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                // setFlags replaces any flags already on the intent rather than adding to them.
                sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent shareIntent = Intent.createChooser(sendIntent, context.getString(R.string.generic_share_with));
        // The query uses the plain send intent, not the chooser, so the list holds the apps that
        // can actually receive the share; an empty list leads to the error Toast instead of an
        // empty chooser.
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if(resInfoList.size() > 0) {
            if(fileUri != null) {
                // Read access is granted to every matching package in advance, so whichever target
                // the user picks can open the image URI.
                for (int iii = 0; iii < resInfoList.size(); iii++) {
                    String packageName = resInfoList.get(iii).activityInfo.packageName;
                    context.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Log.d("SHARE_UTIL", "Granting read URI permission to: " + packageName);
                }
            }
            try {
                context.startActivity(shareIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, context.getString(R.string.sharing_error_no_apps), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Glide's submit().get() blocks until the file is downloaded or cached, so the download runs
     * on a new thread. The Handler bound to the context's main looper brings the result back to
     * the main thread for internalShareContent.
     */
    public static void shareContent(final Context context, final String contentUrl, final String message, final String imageUrl){
        final Handler handler = new Handler(context.getMainLooper());

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestBuilder<File> requestBuilder = Glide.with(context).asFile();
                    requestBuilder.load(imageUrl);
                    // skipMemoryCache keeps the image out of Glide's in-memory cache; only the
                    // File result is needed for sharing.
                    requestBuilder.apply(new RequestOptions().skipMemoryCache(true).placeholder(R.mipmap.ic_launcher));
                    final File imageFile = requestBuilder.submit().get();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            internalShareContent(context, contentUrl, message, imageFile);
                        }
                    });
                } catch (Exception e){
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            internalShareContent(context, contentUrl, message, null);
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * The generic message takes title, content and app name. typeId 6, 3 and 5 swap in the video,
     * podcast and challenge texts with the same three arguments. Under typeId 1, the here_now,
     * pomodoro and native_breathing texts drop the title and take only content and app name. Any
     * other serviceId under type 1 keeps the generic text.
     */
    public static void shareService(Context context, int typeId, int serviceId, String serviceTitle, String imageUrl, String serviceContent){
        String appName = context.getString(R.string.app_name);

        String shareMessage = context.getString(R.string.sharing_service_message_generic, serviceTitle, serviceContent, appName);
        if(typeId == 6){
            shareMessage = context.getString(R.string.sharing_service_message_video, serviceTitle, serviceContent, appName);
        } else if(typeId == 3){
            shareMessage = context.getString(R.string.sharing_service_message_podcast, serviceTitle, serviceContent, appName);
        } else if(typeId == 5){
            shareMessage = context.getString(R.string.sharing_service_message_challenge, serviceTitle, serviceContent, appName);
        } else if(typeId == 1){
            // Native services pick their message by service id
            if(serviceId == 4){
                shareMessage = context.getString(R.string.sharing_service_message_here_now, serviceContent, appName);
            } else if(serviceId == 2){
                shareMessage = context.getString(R.string.sharing_service_message_pomodoro, serviceContent, appName);
            } else if(serviceId == 3 || serviceId == 35 || serviceId == 36){
                shareMessage = context.getString(R.string.sharing_service_message_native_breathing, serviceContent, appName);
            }
        }

        // The shared link always uses serviceId, whatever message was chosen; for example,
        // serviceId 35 gives the slug "service/35".
        String shareUrl = createContentUrl("service/" + serviceId);

        shareContent(context, shareUrl, shareMessage, imageUrl);
    }

    /**
     * A non-null, positive getServiceId() takes precedence over getId() for both the message
     * choice and the link. For example, id 10 with serviceId 35 shares "service/35" and, for type
     * 1, the breathing message. getTypeId() is unboxed, so it must not be null.
     */
    public static void shareService(Context context, SupportService service, String serviceContent){
        int serviceId = service.getId();
        if(service.getServiceId() != null && service.getServiceId().intValue() > 0){
            serviceId = service.getServiceId().intValue();
        }

        shareService(context, service.getTypeId().intValue(), serviceId, service.getTitle(), service.getImageUrl(), serviceContent);
    }
}
