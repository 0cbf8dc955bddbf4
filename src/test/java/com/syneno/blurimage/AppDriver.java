package com.syneno.blurimage;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import com.syneno.blurimage.activity.MainActivity;
import com.syneno.blurimage.common.ViewExtensionsKt;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app as a user does: starts the launcher activity and lets the main looper run. */
public final class AppDriver {
    private AppDriver() {}

    /** Starts MainActivity and lets the splash hand over to the next screen. */
    public static MainActivity start() {
        // The app's click guard is a process-wide value that a new process starts at 0; Robolectric
        // keeps it from test to test while its clock starts again.
        ViewExtensionsKt.setLastCliclTime(0);
        // A device starts the manifest's FirebaseInitProvider before the app; Robolectric does not.
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, BuildConfig.APPLICATION_ID + ".firebaseinitprovider");
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Runs the main looper for about 1.5 s of its clock (so the app's one-second click guard passes),
     *  letting worker threads post back to it. */
    public static void idle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Runs the main looper a task at a time until the graph is at destination, then makes its screen
     *  at once: what that screen starts, or what the screen it left started, has not answered yet. */
    public static void openNow(MainActivity activity, String destination) {
        for (int i = 0; i < 100 && !destination.equals(destination(activity)); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        hostFragment(activity).getChildFragmentManager().executePendingTransactions();
    }

    public static NavController nav(MainActivity activity) {
        return hostFragment(activity).getNavController();
    }

    public static NavHostFragment hostFragment(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NavHostFragment) return (NavHostFragment) f;
        }
        throw new AssertionError("no NavHostFragment");
    }

    /** The fragment that the navigation graph shows now. */
    public static Fragment current(MainActivity activity) {
        return hostFragment(activity).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    public static String destination(MainActivity activity) {
        return String.valueOf(nav(activity).getCurrentDestination().getLabel());
    }
}
