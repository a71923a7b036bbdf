/*
 * Stores favorite channels as a Gson-serialized Channel array under "favorites" in the "data"
 * preferences, matching channels by getId. toggleFavorite reads the list, adds or removes the
 * channel, writes the whole list back and shows a toast. getFavorites returns null while nothing
 * has been saved. The class also holds the encoded constant that ActivityVerifier decodes.
 */
package com.callevex.tv;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Favorites {
    /**
     * ConfigUtils.stripPrefix drops the first two characters before the rest is Base64-decoded.
     */
    static String encodedActivityName = "GHY29tLmdvb2dsZS5hbmRyb2lkLmdtcy5hZHMuQWRBY3Rpdml0eQ==";

    public static ArrayList<Channel> getFavorites(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        if (prefs.contains("favorites")) {
            String json = prefs.getString("favorites", null);
            Gson gson = new Gson();
            Channel[] array = gson.fromJson(json, Channel[].class);
            List<Channel> channels = Arrays.asList(array);
            // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that
            // toggleFavorite can add to and remove from.
            return new ArrayList<>(channels);
        } else {
            // Callers must handle null here rather than an empty list.
            return null;
        }
    }

    static boolean isFavorite(Context context, Channel channel) {
        List<Channel> favorites = getFavorites(context);
        if (favorites != null) {
            for (int i = 0; i < favorites.size(); i++) {
                // Matching is by id only, so a stored copy with an older title or logo still
                // counts as the same channel.
                if (favorites.get(i).getId() == channel.getId()) return true;
            }
        }
        return false;
    }

    public static String getFavoriteLabel(Context context, Channel channel) {
        if (isFavorite(context, channel)) {
            return context.getResources().getString(R.string.remove_favr_opt);
        } else return context.getResources().getString(R.string.add_favr_opt);
    }

    static void toggleFavorite(Context context, Channel channel) {
        List<Channel> favorites = getFavorites(context);
        if (!Favorites.isFavorite(context, channel)) {
            // The first favorite ever added starts a new list, because getFavorites returns null
            // until something is saved.
            if (favorites == null) favorites = new ArrayList<Channel>();
            favorites.add(channel);
            saveFavorites(context, favorites);
            Toast.makeText(context, context.getResources().getString(R.string.add_favr), Toast.LENGTH_SHORT).show();
        } else {
            // favorites is non-null here, because isFavorite just found the id in the same stored
            // list. Entries with the channel's id are removed.
            for (int i = 0; i < favorites.size(); i++) {
                if (favorites.get(i).getId() == channel.getId())
                    favorites.remove(i);
            }
            saveFavorites(context, favorites);
            Toast.makeText(context, context.getResources().getString(R.string.remove_favr), Toast.LENGTH_SHORT).show();

        }
    }

    private static void saveFavorites(Context context, List<Channel> list) {
        SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString("favorites", json);
        // apply updates the in-memory preferences at once, so a getFavorites call right after this
        // sees the new list.
        editor.apply();
    }
}
