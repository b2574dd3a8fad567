/*
 * Turns a response body stream into a BFVideoApiResponse with Gson. It returns null when the
 * stream is null or parsing throws, and in that case it logs whatever text is still readable from
 * the stream.
 */
package com.velvera.videoapp.data;

import android.support.annotation.Nullable;

import com.velvera.videoapp.data.network.BFVideoApiResponse;
import com.velvera.videoapp.util.StreamingUtil;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;

import timber.log.Timber;

public class BFResponseMapper {

  private Gson mGson = new Gson();

  @Nullable
  public BFVideoApiResponse fromJson(InputStream is) {
    // Stays null unless Gson parses successfully, so callers must handle a null result.
    BFVideoApiResponse response = null;

    if (is != null) {
      try {
        response = mGson.fromJson(new InputStreamReader(is), BFVideoApiResponse.class);
      } catch (Exception ex) {
        String stringResponse = StreamingUtil.getStringFromInputStream(is);
        Timber.e(ex, "Error has occurred parsing response : " + stringResponse);
      }
    }

    return response;
  }

}
