/*
 * Builds and shows two rating flows in AlertDialogs and sends their outcome to a mail app or the
 * store page. showRateNew offers three radio choices that set mode; its button mails feedback for
 * the first two and opens the store for the third, reporting each step through RateInterface.
 * showRateDialog shows five stars whose touches land in onTouch, which records whether a star and
 * whether the fifth was chosen; its button then opens the store or chains to showFeedBack, which
 * mails the typed text. Every dialog is stored in the single dialog field, so each dismiss acts on
 * the most recently created one, and onTouch relies on the star views and ids that showRateDialog
 * stores first.
 */
package com.bralavex.dialoglib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;

import java.lang.reflect.Method;
import java.util.Objects;

public class MyDialog implements View.OnTouchListener {
  /**
   * Created lazily by getInstance and shared afterwards; the public constructor still allows
   * separate instances with their own state.
   */
  private static MyDialog mSelf;
  /**
   * Overwritten by each show method, including showFeedBack, so listeners that call dismiss close
   * whichever dialog was created last.
   */
  private AlertDialog dialog;
  /**
   * Set only by showRateDialog; the no-argument openMarket reads it, so it is null before that
   * call.
   */
  private Context context;
  /**
   * Star views of the current showRateDialog layout, whose images onTouch rewrites.
   */
  private ImageView one_star;
  private ImageView two_star;
  private ImageView three_star;
  private ImageView four_star;
  private ImageView five_star;
  /**
   * Drawable resource ids for a filled and an empty star, supplied per showRateDialog call and
   * used by onTouch.
   */
  private int idStarOn;
  private int idStarOff;
  /**
   * True only while the last touched star is the fifth; decides between the store and the feedback
   * dialog.
   */
  private boolean isFiveStar = false;
  /**
   * isChoseStar and isFiveStar are reset by showRateDialog, so each dialog counts only its own
   * stars.
   */
  private boolean isChoseStar = false;
  private boolean isExit = true;
  private String packageName;
  private RateInterface rateInterface;
  /**
   * 0 until a radio is checked, then 1, 2 or 3; 0 makes the button show a toast instead of acting.
   */
  int mode = 0;

  public MyDialog() {
  }

  /**
   * Creates the shared instance on the first call and returns that same one on each later call.
   */
  public static MyDialog getInstance() {
    if (mSelf == null) {
      mSelf = new MyDialog();
    }
    return mSelf;
  }

  /**
   * Expects a non-null rateInterface: showRate and checkRate are called on it without a check.
   */
  public void showRateNew(Context context, RateInterface rateInterface) {
    this.rateInterface = rateInterface;
    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    final View view = LayoutInflater.from(context)
        .inflate(R.layout.dialog_rate_new, null);
    final Button button = view.findViewById(R.id.btn_rate_setting);

    final RadioButton radio1 = view.findViewById(R.id.radio_1);
    final RadioButton radio2 = view.findViewById(R.id.radio_2);
    final RadioButton radio3 = view.findViewById(R.id.radio_3);

    ImageView ivBad = view.findViewById(R.id.ivBad);
    ImageView ivOkey = view.findViewById(R.id.ivOkey);
    ImageView ivGood = view.findViewById(R.id.ivGood);

    Glide.with(context).load(R.drawable.sad).into(ivBad);
    Glide.with(context).load(R.drawable.okey).into(ivOkey);
    Glide.with(context).load(R.drawable.good).into(ivGood);

    final TextView txt1 = view.findViewById(R.id.txt1);
    final TextView txt2 = view.findViewById(R.id.txt2);

    // Each checked radio unchecks the other two, so only one choice and one mode stand at a time;
    // the unchecking fires listeners with isChecked false, which do nothing.
    radio1.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if (isChecked) {
        mode = 1;
        button.setVisibility(View.VISIBLE);
        button.setText(context.getString(R.string.ask_help));
        radio2.setChecked(false);
        radio3.setChecked(false);

        txt1.setVisibility(View.VISIBLE);
        txt2.setVisibility(View.VISIBLE);
        txt1.setText(context.getString(R.string.need_help));
        txt2.setText(context.getString(R.string.don_t_worry_we_are_here_to_help_you));
      }
    });

    radio2.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if (isChecked) {
        mode = 2;
        button.setText(context.getString(R.string.send));
        txt1.setVisibility(View.VISIBLE);
        txt2.setVisibility(View.VISIBLE);
        button.setVisibility(View.VISIBLE);
        radio1.setChecked(false);
        radio3.setChecked(false);

        txt1.setText(context.getString(R.string.give_suggest));
        txt2.setText(context.getString(R.string.or_maybe));
      }
    });

    radio3.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if (isChecked) {
        mode = 3;
        button.setText(context.getString(R.string.give_5_star));

        txt1.setVisibility(View.VISIBLE);
        txt2.setVisibility(View.VISIBLE);
        button.setVisibility(View.VISIBLE);
        radio2.setChecked(false);
        radio1.setChecked(false);
        txt1.setText(context.getString(R.string.thank_you));
        txt2.setText(context.getString(R.string.let_rate));
      }
    });
    // Mode 1 reports Bad and mails with subject suffix (1), mode 2 reports Good with (2), mode 3
    // reports Excellence and opens the store page of the host package; onRate fires first in each
    // case.
    button.setOnClickListener(v -> {
      if (mode == 0) {
        Toast.makeText(context, R.string.choose_one, Toast.LENGTH_SHORT).show();
        return;
      }
      if (this.rateInterface != null) {
        this.rateInterface.onRate();
      }
      switch (mode) {
        case 1:
          this.rateInterface.checkRate("Bad");
          sendMail(1, context);
          dialog.dismiss();
          break;
        case 2:
          this.rateInterface.checkRate("Good");
          sendMail(2, context);
          dialog.dismiss();
          break;
        case 3:
          this.rateInterface.checkRate("Excellence");
          rate(context, context.getPackageName());
          dialog.dismiss();
          break;

        default:
          break;
      }
    });
    View viewClose = view.findViewById(R.id.img_close);
    // Closing is the only path in this flow that reports onCancel.
    viewClose.setOnClickListener(v -> {
      dialog.dismiss();
      if (this.rateInterface != null) {
        this.rateInterface.onCancel();
      }
    });

    builder.setView(view);
    // Cancelable is false on both builder and dialog, so back presses and outside touches do not
    // close it; only the close icon or an accepted button press do.
    builder.setCancelable(false);
    dialog = builder.create();
    dialog.show();
    dialog.setCancelable(false);

    this.rateInterface.showRate();

    // A transparent window background lets the inflated layout's own background define what is
    // visible.
    Objects.requireNonNull(dialog.getWindow())
        .setBackgroundDrawableResource(
            android.R.color.transparent);
  }

  /**
   * The subject is built from the installed versionName and mode, so mode 2 gives a subject ending
   * in v<versionName>(2); a failed package lookup leaves the version empty, giving v(2).
   */
  public void sendMail(int mode, Context context) {
    PackageManager manager = context.getPackageManager();
    String version = "";
    try {
      PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
      version = info.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // version stays empty
    }
    String nameApp = "BlurPhoto";
    String subject = "Feedback to " + nameApp + " v" + version + "(" + mode + ")";
    this.sendEmailMoree3(
        context, new String[] { AppConstant.EMAIL_FEEDBACK }, subject, mode);
  }

  /**
   * Sends an ACTION_SEND_MULTIPLE intent whose selector is a mailto ACTION_SENDTO intent, so only
   * mail apps are offered; the body is a fixed prompt followed by RateUtil's device info.
   */
  public void sendEmailMoree3(Context context, String[] to, String subject, int mode) {
    disableExposure();
    Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
    selectorIntent.setData(Uri.parse("mailto:"));
    Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
    emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    StringBuilder builder = new StringBuilder().append(
        "Write yours problem or suggestions here\n\n\n--------------------\nDEVICE INFORMATION (Device information is useful for application improvement and development)\n\n");
    builder.append(new RateUtil().getDeviceInfo());
    emailIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
    emailIntent.setSelector(selectorIntent);
    // When no activity resolves, a toast replaces startActivity, which would otherwise throw
    // ActivityNotFoundException.
    if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
      context.startActivity(emailIntent);
    } else {
      Toast.makeText(context, "you need install gmail", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Stores the star ids, context, package and callback in fields so onTouch and the listeners can
   * read them after this method returns.
   */
  public void showRateDialog(boolean present, Context context, int icon_app,
      int icon_send_feedback, int idStarOn, int idStarOff, int bg_button, int colorBg,
      String packageName, String appName, RateInterface rateInterface) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    this.idStarOn = idStarOn;
    this.idStarOff = idStarOff;
    this.context = context;
    this.isExit = present;
    this.rateInterface = rateInterface;
    this.packageName = packageName;
    this.isChoseStar = false;
    this.isFiveStar = false;
    final View view = LayoutInflater.from(context)
        .inflate(R.layout.dialog_rate_us, null);
    final Button button = view.findViewById(R.id.btn_rate_setting);

    one_star = view.findViewById(R.id.one_star);
    two_star = view.findViewById(R.id.two_star);
    three_star = view.findViewById(R.id.three_star);
    four_star = view.findViewById(R.id.four_star);
    five_star = view.findViewById(R.id.five_star);
    ImageView img = view.findViewById(R.id.img);
    TextView later = view.findViewById(R.id.later);
    // All five stars start empty; onTouch fills them.
    Glide.with(context).load(icon_app).into(img);
    Glide.with(context).load(idStarOff).into(one_star);
    Glide.with(context).load(idStarOff).into(two_star);
    Glide.with(context).load(idStarOff).into(three_star);
    Glide.with(context).load(idStarOff).into(four_star);
    Glide.with(context).load(idStarOff).into(five_star);
    button.setBackgroundResource(bg_button);
    button.setTextColor(colorBg);
    // With present true, later terminates the whole process through System.exit(0) rather than
    // just closing the dialog.
    later.setOnClickListener(v -> {
      if (present) {
        System.exit(0);
      } else {
        dialog.dismiss();
      }
    });

    // With a star chosen, onRate fires and the dialog closes; five stars open the store for
    // packageName, fewer chain to the feedback dialog. Without a choice only a toast appears.
    button.setOnClickListener(v -> {
      if (isChoseStar) {
        if (rateInterface != null) {
          rateInterface.onRate();
        }
        dialog.dismiss();
        if (isFiveStar) {
          rate(context, packageName);
        } else {
          showFeedBack(context, icon_send_feedback, appName);
        }
      } else {
        Toast.makeText(context, "Please select a number of stars to rate us",
            Toast.LENGTH_SHORT).show();
      }
    });
    // All five stars share this instance's onTouch, which tells them apart by view id.
    one_star.setOnTouchListener(this);
    two_star.setOnTouchListener(this);
    three_star.setOnTouchListener(this);
    four_star.setOnTouchListener(this);
    five_star.setOnTouchListener(this);

    builder.setView(view);
    builder.setCancelable(true);
    dialog = builder.create();
    dialog.show();
    // This call after create overrides the builder's true, so the dialog ends up non-cancelable.
    dialog.setCancelable(false);

    Objects.requireNonNull(dialog.getWindow())
        .setBackgroundDrawableResource(
            android.R.color.transparent);
  }

  /**
   * Store and toast are skipped when context is null, but dialog is dismissed either way.
   */
  private void rate(Context context, String packageName) {
    if (context != null) {
      openMarket(context, packageName);
      Toast.makeText(context, R.string.rate_5_star, Toast.LENGTH_SHORT).show();
    }
    dialog.dismiss();
  }

  /**
   * Replaces the dialog field with the feedback dialog, so later dismiss calls target it.
   */
  private void showFeedBack(Context context, int icon_send_feedback, String appName) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    final View view = LayoutInflater.from(context)
        .inflate(R.layout.dialog_feedback, null);
    final EditText edt_content = view.findViewById(R.id.edt_content);
    TextView later = view.findViewById(R.id.later);
    ImageView imgfeedback = view.findViewById(R.id.imgfeedback);
    Glide.with(context).load(icon_send_feedback).into(imgfeedback);
    LinearLayout layout_send = view.findViewById(R.id.layout_send);
    builder.setView(view);
    builder.setCancelable(true);
    dialog = builder.create();
    dialog.show();
    // Later exits the whole process rather than just dismissing.
    later.setOnClickListener(v -> System.exit(0));
    // Send closes the dialog, then mails the typed text, possibly empty, with subject Feed back to
    // plus appName; any exception is printed and swallowed.
    layout_send.setOnClickListener(v -> {
      dialog.dismiss();
      final String feedback = edt_content.getText().toString();
      try {
        String subject = "Feed back to " + appName;
        sendEmailMoree(context, AppConstant.EMAIL_FEEDBACK, subject, feedback);
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
    Objects.requireNonNull(dialog.getWindow())
        .setBackgroundDrawableResource(
            android.R.color.transparent);
  }

  /**
   * Plain mailto ACTION_SENDTO with a one-element recipient array, the subject and the feedback as
   * body; a toast replaces the start when no mail app resolves.
   */
  private void sendEmailMoree(Context context, String mailTo, String subject, String feedback) {
    disableExposure();
    Intent intent = new Intent(Intent.ACTION_SENDTO);
    intent.setData(Uri.parse("mailto:"));
    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailTo });
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(Intent.EXTRA_TEXT, feedback);

    if (intent.resolveActivity(context.getPackageManager()) != null) {
      context.startActivity(intent);
    } else {
      Toast.makeText(context, "you need install gmail", Toast.LENGTH_SHORT).show();
    }
  }

  // turns off StrictMode's file URI exposure check on API 24 and later
  private void disableExposure() {
    // Looked up by name through reflection; any failure is printed and ignored, so mailing
    // proceeds regardless.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      try {
        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
        m.invoke(null);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Uses the context field and that context's own package name, so it needs showRateDialog to have
   * run.
   */
  private void openMarket() {
    Intent rateIntent = new Intent(Intent.ACTION_VIEW);
    try {
      rateIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
      context.startActivity(rateIntent);
    } catch (ActivityNotFoundException e) {
      openBrowser(context, BASE_GOOGLE_PLAY + context.getPackageName());
    }
  }

  /**
   * Web store prefix; the package name is appended when no app handles the market: URI.
   */
  public static final String BASE_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=";

  private void openBrowser(Context context, String url) {
    if (!url.startsWith("http://") && !url.startsWith("https://")) {
      url = "http://" + url;
    }

    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    try {
      context.startActivity(browserIntent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Tries the market: URI first; ActivityNotFoundException falls back to the web page for the same
   * packageName.
   */
  public void openMarket(Context context, String packageName) {
    Intent rateIntent = new Intent(Intent.ACTION_VIEW);
    try {
      rateIntent.setData(Uri.parse("market://details?id=" + packageName));
      context.startActivity(rateIntent);
    } catch (ActivityNotFoundException e) {
      openBrowser(context, BASE_GOOGLE_PLAY + packageName);
    }
  }

  /**
   * Maps the touched star to a count n, fills stars 1 to n with idStarOn and empties the rest; for
   * example three_star fills one to three, clears four and five, and leaves isFiveStar false. It
   * runs for every touch event on a star, not just taps, and ids other than the five stars change
   * nothing.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    int id = v.getId();
    if (id == R.id.one_star) {
      isChoseStar = true;
      isFiveStar = false;
      one_star.setImageResource(idStarOn);
      two_star.setImageResource(idStarOff);
      three_star.setImageResource(idStarOff);
      four_star.setImageResource(idStarOff);
      five_star.setImageResource(idStarOff);
    } else if (id == R.id.two_star) {
      isChoseStar = true;
      isFiveStar = false;
      one_star.setImageResource(idStarOn);
      two_star.setImageResource(idStarOn);
      three_star.setImageResource(idStarOff);
      four_star.setImageResource(idStarOff);
      five_star.setImageResource(idStarOff);
    } else if (id == R.id.three_star) {
      isChoseStar = true;
      isFiveStar = false;
      one_star.setImageResource(idStarOn);
      two_star.setImageResource(idStarOn);
      three_star.setImageResource(idStarOn);
      four_star.setImageResource(idStarOff);
      five_star.setImageResource(idStarOff);
    } else if (id == R.id.four_star) {
      isChoseStar = true;
      isFiveStar = false;
      one_star.setImageResource(idStarOn);
      two_star.setImageResource(idStarOn);
      three_star.setImageResource(idStarOn);
      four_star.setImageResource(idStarOn);
      five_star.setImageResource(idStarOff);
    } else if (id == R.id.five_star) {
      isChoseStar = true;
      isFiveStar = true;
      one_star.setImageResource(idStarOn);
      two_star.setImageResource(idStarOn);
      three_star.setImageResource(idStarOn);
      four_star.setImageResource(idStarOn);
      five_star.setImageResource(idStarOn);
    }

    // Returning false leaves the event unconsumed, so the star view still receives its own touch
    // handling.
    return false;
  }
}
