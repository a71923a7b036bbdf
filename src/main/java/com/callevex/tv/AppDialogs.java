/*
 * Builds the app's AlertDialogs from static helpers that take the calling activity. Update and
 * notice dialogs are driven by the JSON in the "cache" preference read through PlayerPrefs.
 * checkForUpdate reads the data.app fields: status 2 shows a blocking notice, and otherwise an
 * update prompt appears only when the server's version_code is above the installed versionCode.
 * The other dialogs confirm exit, open store or uninstall screens, show one pending message from
 * the "data" preferences, and collect a stream link with an optional user agent and referrer
 * before MainP is launched through the interstitial callback. Several buttons finish the calling
 * activity after starting another screen.
 */
package com.callevex.tv;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDialogs {

    /**
     * Status 1 shows the dialog every time and hides the dismiss button; other statuses depend on
     * PlayerPrefs.isUpdateDue.
     */
    private static void showUpdateDialog(final Activity activity, String msg, String btn, String btn_c, final String link, int status) {
        if (status == 1 || PlayerPrefs.isUpdateDue(activity)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Important");
            builder.setMessage(msg)
                    .setPositiveButton(btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // An empty link means the app's own store page. The market: scheme is
                            // tried first, and the web URL is used when no app handles it.
                            if (link.equals("")) {
                                String appPackageName = activity.getPackageName(); // getPackageName() from Context or Activity object
                                try {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    // The calling activity is finished after the store intent is
                                    // started, in both the market and the web branch.
                                    activity.finish();
                                } catch (ActivityNotFoundException anfe) {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    activity.finish();
                                }
                            } else {
                                // A non-empty link is opened as given with ACTION_VIEW, and the
                                // activity is finished afterwards.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                activity.startActivity(browserIntent);
                                activity.finish();
                            }
                        }

                    });
            // Dismissing stores the current time in seconds under "up", which
            // PlayerPrefs.isUpdateDue uses to delay the next prompt.
            if (status != 1) {
                builder.setNegativeButton(btn_c, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences.Editor edit = PlayerPrefs.getPrefs(activity).edit();
                        long currentTime = System.currentTimeMillis() / 1000L;
                        edit.putLong("up", currentTime);
                        edit.apply();
                    }
                });
            }
            // Contact Us appears for every status and also finishes the activity.
            builder.setNeutralButton("Contact Us", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    SocialLinks.contactUs(activity);
                    activity.finish();
                }
            });
            final Dialog dialog = builder.create();
            // The dialog cannot be cancelled with Back. For status 1 there is no dismiss button,
            // so both remaining buttons finish the activity.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    static void showUninstallDialog(final Activity activity) {
        // Nothing is shown unless the package named here is installed. The dialog cannot be
        // cancelled, and its one button opens the system uninstall screen for that package before
        // finishing the activity.
        if (PackageChecks.isPackageInstalled(activity, "net.hd.streamz")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setTitle(R.string.important);
            builder.setMessage("Uninstall previous version to continue.");
            builder.setPositiveButton("Uninstall", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(Intent.ACTION_DELETE);
                    intent.setData(Uri.parse("package:net.hd.streamz"));
                    activity.startActivity(intent);
                    activity.finish();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    public static void showExitDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Are you sure you want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Kills the app's own process. System.exit(1) follows as a second way of
                        // ending it.
                        int pid = Process.myPid();
                        Process.killProcess(pid);
                        System.exit(1);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void showReportDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Report a channel")
                .setMessage("Long press on a channel then click Report.")
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void showCopyrightDialog(final Activity activity) {
        // When no cache is stored, the default text "null" passes the empty-string check below.
        // JSONObject then fails to parse it, and the catch turns that into no dialog.
        String cache = PlayerPrefs.getPrefs(activity).getString("cache", "null");
        if (!cache.equals("")) {
            try {
                JSONObject js = new JSONObject(cache);
                final String copy = js.getJSONObject("data").getJSONObject("app").getString("copyright");
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.copyright));
                builder.setMessage(Html.fromHtml(copy))
                        .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void showImportantDialog(final Activity activity, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Important");
        builder.setMessage(msg);
        builder.setNeutralButton("Contact Us", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                SocialLinks.contactUs(activity);
                activity.finish();
            }
        });
        final Dialog dialog = builder.create();
        // The dialog cannot be cancelled, so Contact Us, which also finishes the activity, is its
        // only button.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void checkForUpdate(Activity activity) {
        String cache = PlayerPrefs.getPrefs(activity).getString("cache", "null");
        Utils.refreshBackgroundState(activity);
        // This check compares against the "null" default, so a missing cache shows nothing and no
        // parsing is attempted.
        if (!cache.equals("null")) {
            try {
                JSONObject js = new JSONObject(cache);
                // optInt gives 0 when version_code is missing, so no update prompt follows. link,
                // message and status are required, and a missing one ends the method through the
                // catch.
                int vc = js.getJSONObject("data").getJSONObject("app").optInt("version_code");
                String link = js.getJSONObject("data").getJSONObject("app").getString("link");
                String msg = js.getJSONObject("data").getJSONObject("app").getString("message");
                // Both button labels are optional. The empty-string fallbacks are applied where
                // showUpdateDialog is called below.
                String btn = js.getJSONObject("data").getJSONObject("app").optString("button", "Update");
                String btn_c = js.getJSONObject("data").getJSONObject("app").optString("button_c");
                int status = js.getJSONObject("data").getJSONObject("app").getInt("status");
                // The installed build's integer code. For example, a vc of 42 against a pcode of
                // 40 shows the update dialog, while a vc of 40 does not.
                int pcode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                // Status 2 is checked before the version comparison, so the notice is shown even
                // when the app is up to date.
                if (status == 2) {
                    showImportantDialog(activity, msg);
                } else if (vc > pcode) {
                    // An empty "button" value falls back to "Update", an empty "button_c" to "Cancel".
                    showUpdateDialog(activity, msg, btn.isEmpty() ? "Update" : btn, btn_c.isEmpty() ? "Cancel" : btn_c, link, status);
                }
            } catch (JSONException | PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public static void showPendingMessage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        String message = prefs.getString("message", "null");
        String messSeen = prefs.getString("message_seen", "null");
        // Both keys must exist. The message is shown only while message_seen is "no", and it is
        // then marked "yes", so each stored message appears once.
        if (!message.equals("null") && !messSeen.equals("null")) {
            if (messSeen.equals("no")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Message")
                        .setMessage(message)
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                final Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                SharedPreferences.Editor edit = prefs.edit();
                // The message is marked seen as soon as the dialog is shown, not when it is
                // closed.
                edit.putString("message_seen", "yes");
                edit.apply();
            }
        }
    }

    static void showInstallDialog(final Activity activity, String title, final String packageName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.important);
        builder.setMessage(title)
                .setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            // The market: scheme is tried first, with the web store URL as the
                            // fallback. Unlike the update dialog, this one leaves the activity
                            // open.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException anfe) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        Dialog dialog = builder.create();
        // Taps outside the dialog are ignored, but Back still closes it, because only
        // touch-outside cancelling is turned off.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void showStreamInputDialog(final Activity activity, AdManager interstitialAds) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with no parent because the dialog supplies the container through setView.
        View dialogView = inflater.inflate(R.layout.input_dialog_stream, null);
        final EditText linkInput = dialogView.findViewById(R.id.InputLink);
        final CheckBox advOptions = dialogView.findViewById(R.id.CheckAdvance);
        final View lytAdv = dialogView.findViewById(R.id.lytAdvance);
        final EditText userAgentInput = dialogView.findViewById(R.id.InputUA);
        final EditText referrerInput = dialogView.findViewById(R.id.InputRef);
        // Prefills the field with the last link saved under "stream".
        linkInput.setText(PlayerPrefs.getStringPref(activity, "stream"));
        // The system http.agent value is only a hint. If the field is left empty, no ua extra is
        // sent.
        userAgentInput.setHint(System.getProperty("http.agent"));
        // The advanced section shows and hides with the checkbox. Its fields are read on OK only
        // while the box is checked.
        advOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (advOptions.isChecked()) {
                    lytAdv.setVisibility(View.VISIBLE);
                } else {
                    lytAdv.setVisibility(View.GONE);
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        builder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // An empty link starts nothing and saves nothing, but the dialog still
                        // closes, as any standard positive button does.
                        if (!TextUtils.isEmpty(linkInput.getText())) {
                            // The link is saved before launching, so the next time this dialog
                            // opens it is prefilled with it.
                            PlayerPrefs.putStringPref(activity, "stream", linkInput.getText().toString());
                            Intent intent = new Intent(activity, MainP.class);
                            // The link becomes the intent data for MainP. The ua and ref extras
                            // are added only when the advanced box is checked and the field is not
                            // empty.
                            intent.setData(Uri.parse(linkInput.getText().toString()));
                            if (advOptions.isChecked()) {
                                if (!TextUtils.isEmpty(userAgentInput.getText())) {
                                    intent.putExtra("ua", userAgentInput.getText().toString());
                                }
                                if (!TextUtils.isEmpty(referrerInput.getText())) {
                                    intent.putExtra("ref", referrerInput.getText().toString());
                                }

                            }
                            // MainP is started from the callback set on interstitialAds rather
                            // than directly, so the launch happens whenever AdManager invokes that
                            // callback.
                            interstitialAds.setCallback(() -> activity.startActivity(intent));
                            interstitialAds.showInterstitial();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }
}
