/*
 * Drives the settings screen and the dialog library's rate and feedback dialogs under Robolectric,
 * then checks the intents they start, the toasts they show and the flags they leave in AppConst
 * and Hawk. Tests reach settings through settings(), or show a MyDialog directly on the started
 * MainActivity. next() consumes started intents one at a time and in order, so each check must
 * come right after the click that starts one. Any step that sends mail needs installMailApp()
 * first, because without it the feedback path only toasts NO_MAIL.
 */
package com.syneno.blurimage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import com.bralavex.dialoglib.AppConstant;
import com.bralavex.dialoglib.MyDialog;
import com.bralavex.dialoglib.RateInterface;
import com.orhanobut.hawk.Hawk;
import com.syneno.blurimage.activity.MainActivity;
import com.syneno.blurimage.common.AppConst;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, the policy screen, and the rate-app, rate-new, rate-us and feedback dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsRateFeedbackTest {
    /**
     * The exact toast text the tests expect when no installed activity answers the mail intent.
     */
    private static final String NO_MAIL = "you need install gmail";
    private final Application app = RuntimeEnvironment.getApplication();
    private String store;

    /**
     * Both rate flags are cleared before each test, so going back home shows no rate dialog unless
     * a test sets the flag itself, as rateNewShowsOnHomeAfterAFirstSave does.
     */
    @Before
    public void noRateStateYet() {
        AppConst.INSTANCE.setShowRateNew(false);
        AppConst.INSTANCE.setShowRate(false);
        store = "market://details?id=" + app.getPackageName();
    }

    /**
     * Fails at the destination check if the settings icon does not navigate, so later failures
     * point at the row under test rather than at the navigation.
     */
    private MainActivity settings() {
        MainActivity a = AppDriver.start();
        tap(a, R.id.ic_setting_at_home);
        assertEquals("settingFragment", AppDriver.destination(a));
        return a;
    }

    /**
     * Idles after the click so that work posted by the click settles before the caller asserts.
     */
    private static void tap(MainActivity a, int id) {
        a.findViewById(id).performClick();
        AppDriver.idle();
    }

    /**
     * The latest dialog shown by any code, so callers read it right after the tap that opens it.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Removes and returns the oldest intent not yet read; gives null when nothing was started,
     * which the rating-4 case relies on.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** A mail app that answers mailto: and SEND_MULTIPLE (Robolectric matches an intent's filters
     *  without its selector, so sendEmailMoree3's SEND_MULTIPLE needs its own). */
    private void installMailApp() throws Exception {
        // A made-up component that is registered with the package manager only so that the mail
        // intents resolve to something.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        // Each filter needs CATEGORY_DEFAULT, because an implicit intent passed to startActivity
        // only matches activities whose filters declare that category.
        for (IntentFilter filter : new IntentFilter[] {mailto, new IntentFilter(Intent.ACTION_SEND_MULTIPLE)}) {
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        }
    }

    @Test
    public void eachSettingsRowFromHome() throws Exception {
        MainActivity a = settings();
        tap(a, R.id.shareApp);
        Dialog share = dialog();
        share.findViewById(R.id.button_share_dialog).performClick();
        Intent chooser = next();
        // A share chooser wraps the real share intent in EXTRA_INTENT, so the link is read from
        // the inner intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MyDialog.BASE_GOOGLE_PLAY + app.getPackageName(), sent.getStringExtra(Intent.EXTRA_TEXT));
        share.findViewById(R.id.image_close_dialog).performClick();
        assertFalse(share.isShowing());

        tap(a, R.id.checkUpdate);
        assertEquals(store, next().getDataString());

        // Installed only now, so the earlier share and update rows run with no mail app.
        installMailApp();
        tap(a, R.id.feedback);
        Intent mail = next();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertArrayEquals(new String[] {AppConstant.EMAIL_FEEDBACK}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The number in parentheses depends on the entry point: this settings row expects 2, while
        // the rate-new bad path expects 1.
        assertEquals("Feedback to BlurPhoto v1.2.2(2)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body is passed as the assertion message, so a failure prints the whole mail text.
        assertTrue(body, body.startsWith("Write yours problem") && body.contains("DEVICE INFORMATION")
                && body.contains("Manufacturer ") && body.contains("Free space "));

        tap(a, R.id.privacyPolicy);
        assertEquals("policyFragment", AppDriver.destination(a));
        assertEquals(a.getString(R.string.privacy_policy_text),
                ((TextView) a.findViewById(R.id.txt_policy)).getText().toString());
        tap(a, R.id.tv_back_policy);
        assertEquals("settingFragment", AppDriver.destination(a));
        // The back arrow on settings leads home, not back to the policy screen.
        tap(a, R.id.image_arrow_back);
        assertEquals("fragmentHome_v2", AppDriver.destination(a));
    }

    @Test
    public void rateAppOpensStoreAboveFourElseFeedbackWhichNeedsAMailApp() {
        MainActivity a = settings();
        tap(a, R.id.rateApp);
        Dialog rate = dialog();
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(5);
        rate.findViewById(R.id.button_share_dialog).performClick();
        assertEquals(store, next().getDataString());
        assertFalse(rate.isShowing());
        assertTrue(Hawk.get("is_rate", false));

        tap(a, R.id.rateApp);
        rate = dialog();
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        rate.findViewById(R.id.button_share_dialog).performClick();
        assertNull("no mail app answers, so nothing starts", next());
        assertEquals(NO_MAIL, ShadowToast.getTextOfLatestToast());

        // Each tap on the row shows a new dialog, which dialog() then returns.
        tap(a, R.id.rateApp);
        rate = dialog();
        rate.findViewById(R.id.image_close_dialog).performClick();
        assertFalse(rate.isShowing());
    }

    @Test
    public void rateNewShowsOnHomeAfterAFirstSave() {
        MainActivity a = settings();
        // The flag is set after settings opens, so it is only read when the back arrow returns
        // home.
        AppConst.INSTANCE.setShowRateNew(true); // what SaveAndShareFragment's save leaves for a user who has not rated
        tap(a, R.id.image_arrow_back);
        Dialog rate = dialog();
        assertTrue(rate.isShowing());
        // The home screen consumes showRateNew and sets showRate, so the dialog shows once.
        assertFalse(AppConst.INSTANCE.isShowRateNew());
        assertTrue(AppConst.INSTANCE.getShowRate());

        // Pressing rate before any choice only toasts, and the dialog stays open.
        rate.findViewById(R.id.btn_rate_setting).performClick();
        assertEquals(a.getString(R.string.choose_one), ShadowToast.getTextOfLatestToast());
        assertTrue(rate.isShowing());

        rate.findViewById(R.id.radio_3).performClick();
        rate.findViewById(R.id.btn_rate_setting).performClick();
        assertEquals(store, next().getDataString());
        assertEquals(a.getString(R.string.rate_5_star), ShadowToast.getTextOfLatestToast());
        assertFalse(rate.isShowing());
        // This dialog stores its result under "isRate", a different Hawk key from the "is_rate"
        // used by the rate-app dialog.
        assertTrue(Hawk.get("isRate", false));
    }

    /** Records what the dialog library reports to its caller. */
    private static class Calls implements RateInterface {
        final StringBuilder log = new StringBuilder();
        public void showRate() { log.append("show "); }
        public void onRate() { log.append("rate "); }
        public void onCancel() { log.append("cancel "); }
        /**
         * Logs the string the library passes, such as "Bad" for the first radio choice.
         */
        public void checkRate(String rate) { log.append(rate).append(' '); }
    }

    @Test
    public void rateNewBadMailsModeOneAndCloseCancels() throws Exception {
        MainActivity a = AppDriver.start();
        installMailApp();
        Calls calls = new Calls();
        // Shown directly rather than from settings, so the callbacks reach Calls.
        new MyDialog().showRateNew(a, calls);
        Dialog rate = dialog();
        rate.findViewById(R.id.radio_1).performClick();
        assertEquals(a.getString(R.string.need_help), ((TextView) rate.findViewById(R.id.txt1)).getText().toString());
        rate.findViewById(R.id.btn_rate_setting).performClick();
        assertEquals("Feedback to BlurPhoto v1.2.2(1)", next().getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse(rate.isShowing());

        new MyDialog().showRateNew(a, calls);
        dialog().findViewById(R.id.img_close).performClick();
        assertFalse(dialog().isShowing());
        // The sequence is showRate, onRate and checkRate("Bad") from the first dialog, then
        // showRate and onCancel from the second.
        assertEquals("show rate Bad show cancel ", calls.log.toString());
    }

    /**
     * Sends only ACTION_DOWN at (1, 1); the test expects that press alone to select the star, with
     * no UP event.
     */
    private static void touch(Dialog d, int star) {
        d.findViewById(star).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /**
     * Reads the star's top-left pixel; this needs the star's drawable to be a BitmapDrawable,
     * otherwise the cast throws.
     */
    private static int colour(Dialog d, int star) {
        return ((BitmapDrawable) ((ImageView) d.findViewById(star)).getDrawable()).getBitmap().getPixel(0, 0);
    }

    /**
     * The first argument is false and the colour is opaque black; the pixels that colour() reads
     * come from good.png for selected stars and from sad.png for the others.
     */
    private Dialog showRateUs(MainActivity a, Calls calls) {
        new MyDialog().showRateDialog(false, a, R.drawable.image_dialog_rate, R.drawable.image_dialog_rate,
                R.drawable.good, R.drawable.sad, R.drawable.good, 0xff000000, app.getPackageName(), "BlurPhoto", calls);
        AppDriver.idle(); // Glide puts the "off" star into each place
        return dialog();
    }

    @Test
    public void rateUsStarsThenFeedbackMailOrStore() throws Exception {
        MainActivity a = AppDriver.start();
        Calls calls = new Calls();
        Dialog rate = showRateUs(a, calls);
        // Pressing rate with no star chosen only toasts, and the dialog stays open.
        rate.findViewById(R.id.btn_rate_setting).performClick();
        assertEquals("Please select a number of stars to rate us", ShadowToast.getTextOfLatestToast());
        assertTrue(rate.isShowing());

        touch(rate, R.id.three_star);
        int on = 0xff66bb6a, off = 0xff5c6bc0; // good.png, sad.png
        int[] stars = {R.id.one_star, R.id.two_star, R.id.three_star, R.id.four_star, R.id.five_star};
        // After touching the third star, i = 0, 1 and 2 expect the on colour and i = 3 and 4
        // expect the off colour.
        for (int i = 0; i < 5; i++) assertEquals("star " + (i + 1), i < 3 ? on : off, colour(rate, stars[i]));
        rate.findViewById(R.id.btn_rate_setting).performClick();
        assertFalse(rate.isShowing());
        // Three stars close the rate dialog and open a separate feedback dialog.
        Dialog feedback = dialog();
        assertNotSame(rate, feedback);
        ((EditText) feedback.findViewById(R.id.edt_content)).setText("The blur is too slow");
        // The mail app is installed after the feedback dialog opens; the intent only resolves when
        // send is pressed.
        installMailApp();
        feedback.findViewById(R.id.layout_send).performClick();
        Intent mail = next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("The blur is too slow", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Feed back to BlurPhoto", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse(feedback.isShowing());

        rate = showRateUs(a, calls);
        touch(rate, R.id.five_star);
        rate.findViewById(R.id.btn_rate_setting).performClick();
        assertEquals(store, next().getDataString());
        // Across both dialogs only onRate was called: there was no showRate, checkRate or cancel.
        assertEquals("rate rate ", calls.log.toString());
    }
}
