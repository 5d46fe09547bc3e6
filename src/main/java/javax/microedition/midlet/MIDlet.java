/*
 * Gives MIDP code on Android its MIDlet base. Static setters install the activity's Context,
 * drawing View and image folder before any MIDlet exists. The instance methods then reach the
 * platform through that Context to look up the version, open URLs and finish. Because owner is
 * read from the static field when the instance is built, setContext must run before the MIDlet is
 * constructed.
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * The MIDlet on Android. The activity installs its Context, the view the movie draws on and the
 * folder images are read from through the static setters before the movie starts.
 */
public abstract class MIDlet {
    private static Context context;
    private static View view;
    private static String imagePath;

    /** The context installed when this MIDlet was made: the activity it belongs to. */
    private final Context owner = context;

    public static void setContext(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }

    public static void setView(View v) {
        view = v;
    }

    public static View getView() {
        return view;
    }

    /** The classpath folder (without slashes) that Movie.createImage(name) reads from. */
    public static void setImagePath(String path) {
        imagePath = path;
    }

    public static String getImagePath() {
        return imagePath;
    }

    /** "MIDlet-Version" gives the package's versionName; every other key gives null. */
    public String getAppProperty(String key) {
        if (!"MIDlet-Version".equals(key))
            return null;
        try {
            // Flags 0 asks for no extra package details; only versionName is read. A missing
            // package gives null rather than an exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Opens the URL in whatever activity views it. Returns false: the MIDlet need not exit first.
     */
    public boolean platformRequest(String url) throws ConnectionNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The Context need not be an Activity, and starting an activity from a non-activity
        // Context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new ConnectionNotFoundException("nothing can open " + url);
        }
        return false;
    }

    /** Finishes the MIDlet's own activity, even when a newer one has installed its context since. */
    public void notifyDestroyed() {
        // A Context that is not an Activity, including null, makes this do nothing.
        if (owner instanceof Activity)
            ((Activity) owner).finish();
    }
}
