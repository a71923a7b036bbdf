/*
 * A Picasso handler for images bundled in the app's assets. canHandleRequest accepts file URIs
 * whose first path segment is android_asset. load opens the rest of the path through AssetManager
 * and reports the source as DISK.
 */
package com.squareup.picasso;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

class b extends RequestHandler {
  private final AssetManager assetManager;

  public b(Context context) {
    this.assetManager = context.getAssets();
  }

  // Length of the "file:///android_asset/" prefix
  private static final int ASSET_PREFIX_LENGTH =
      (ContentResolver.SCHEME_FILE + ":///android_asset/").length();

  static String getFilePath(Request request) {
    return request.uri.toString().substring(ASSET_PREFIX_LENGTH);
  }

  @Override public boolean canHandleRequest(Request data) {
    Uri uri = data.uri;
    // The isEmpty check keeps get(0) from failing on file URIs that have no path segments.
    return ("file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty() &&
        "android_asset".equals(uri.getPathSegments().get(0)));
  }

  @Override public RequestHandler.Result load(Request data, int networkPolicy) throws IOException {
    // A missing asset makes open throw IOException, which propagates out of load.
    InputStream stream = assetManager.open(getFilePath(data));
    return new RequestHandler.Result(stream, Picasso.LoadedFrom.DISK);
  }
}
