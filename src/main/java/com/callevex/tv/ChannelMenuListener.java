/*
 * Handles the options of a channel's menu, taking the activity, channel adapter and config manager
 * from the Countries instance it holds. Option 0 toggles the channel in Favorites and refreshes
 * the list. Option 1 opens a report form whose quality picker is filled from the channel's JSON
 * quality array. On Send it URL-encodes the fields into an ampersand-joined parameter string for
 * Utils.requestMessage, but only when Utils.isConnectedWithoutVpn passes. Other option indexes do
 * nothing.
 */
package com.callevex.tv;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

class ChannelMenuListener implements DialogInterface.OnClickListener {

    final Countries countries;

    final Channel channel;

    ChannelMenuListener(Countries countries, Channel channel) {
        this.countries = countries;
        this.channel = channel;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int option) {
        switch (option) {
            case 0:
                Favorites.toggleFavorite(countries.activity, channel);
                // Refreshes the list so each row reflects the stored favorite state after the
                // toggle.
                countries.channelAdapter.notifyDataSetChanged();
                break;
            case 1:
                LayoutInflater inflater = LayoutInflater.from(countries.activity);
                View dialogView = inflater.inflate(R.layout.input_dialog_box, null);
                TextView title = dialogView.findViewById(R.id.dialogTitle);
                title.setText(String.format("Report to \"%s\"",channel.getTitle()));
                TextView chQ = dialogView.findViewById(R.id.dialogTextSp);
                Spinner spinner = dialogView.findViewById(R.id.spinner);
                final ArrayList<String> qlist = new ArrayList<>();
                try {
                    // getQuality is parsed as a JSON array and each element is cast to String. A
                    // parse failure leaves qlist empty.
                    JSONArray array = new JSONArray(channel.getQuality());
                    for (int i = 0; i < array.length(); i++) {
                        qlist.add((String) array.get(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The picker is shown only for two or more qualities. With exactly one, that
                // quality is sent without asking, and with none an empty quality is sent.
                if (qlist.size() > 1) {
                    chQ.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.VISIBLE);
                    String[] qu = qlist.toArray(new String[qlist.size()]);
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(countries.activity, android.R.layout.simple_spinner_dropdown_item, qu);
                    spinner.setAdapter(arrayAdapter);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(countries.activity);
                builder.setView(dialogView);
                final EditText messageInput = dialogView.findViewById(R.id.InputDialog);
                builder.setCancelable(false)
                        .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                String message = messageInput.getText().toString();
                                try {
                                    // Values are URL-encoded because they are joined into an
                                    // ampersand-separated string. For example, the message "no
                                    // audio" becomes "no+audio".
                                    message = URLEncoder.encode(message, "utf-8");
                                    String quality;
                                    if (qlist.size() > 1) {
                                        // The spinner position lines up with qlist because the
                                        // adapter was built from the same list in the same order.
                                        quality = qlist.get(spinner.getSelectedItemPosition());
                                    } else {
                                        quality = qlist.isEmpty() ? "" : qlist.get(0);
                                    }
                                    // When this check fails, a no-connection toast is shown and no
                                    // request is made.
                                    if (Utils.isConnectedWithoutVpn(countries.activity)) {
                                        // user_id and ch_id are inserted unencoded, while the
                                        // title, quality and message are encoded.
                                        String requestParams = "user_id=" + PlayerPrefs.getUserId(countries.activity) + "&ch_id=" + channel.getId()
                                                + "&ch_title=" + URLEncoder.encode(channel.getTitle(), "utf-8") + "&quality=" + URLEncoder.encode(quality, "utf-8") + "&message=" + message;
                                        Utils.requestMessage(countries.activity, countries.configManager, requestParams);
                                    } else {
                                        Toast.makeText(countries.activity, countries.getResources().getString(R.string.no_conn), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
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
                break;
        }
    }
}
