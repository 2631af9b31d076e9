/*
 * Shares text or image files through the system share chooser. sendText and sendOther build a
 * plain-text ACTION_SEND intent. sendPhotos turns file paths into FileProvider content URIs for an
 * ACTION_SEND_MULTIPLE intent. start wraps each intent in a chooser and launches it.
 */
package hu.jalmetra.aranyhomok;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Hands texts and photos to another app through the system share chooser. */
public class SendMessage {

    /** The FileProvider authority the manifest declares (also used by ShareActivity). */
    private static final String AUTHORITY = "android.support.v4.content.FileProvider";

    public static void sendText(Activity activity, String text) { sendOther(activity, text, null); }

    public static void sendOther(Context context, String text, String subject) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // The subject extra is added only when one is given.
        if (subject != null) send.putExtra(Intent.EXTRA_SUBJECT, subject);
        start(context, send);
    }

    public static void sendPhotos(Activity activity, List<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        // FileProvider.getUriForFile throws IllegalArgumentException for a file outside the paths
        // configured for the authority; an empty list sends an intent with no streams.
        for (String p : paths) uris.add(FileProvider.getUriForFile(activity, AUTHORITY, new File(p)));
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(activity, send);
    }

    private static void start(Context context, Intent send) {
        // A null title makes the system use its default chooser title.
        Intent chooser = Intent.createChooser(send, null);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
