package com.samsung.android.matecommon.model.logic.services.http.Enf;

import android.os.AsyncTask;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.HttpClientProvider;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Runs one request off the main thread and reports the result to the listener on the main thread.
 */
public final class EnfConnectionTask extends AsyncTask<String, Integer, EnfResponse> {


  private static final String TAG = "EnfConnectionTask";
  // 0: GET, 1: POST
  private final int httpMethod;

  private final LinkedHashMap<String, String> headers;
  private final EnfListener listener;
  private String response;
  private HttpClientProvider service;
  private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8"); //Content-Type



  @Override
  protected final EnfResponse doInBackground(String... strings) {

    return fetch(strings);

  }

  @Override
  protected final void onCancelled() {

    // 701 is the local code for a cancelled task, so the listener gets onCancelled.
    deliverResult(new EnfResponse(701, null));
  }

  @Override
  protected final void onPostExecute(EnfResponse response) {

    deliverResult(response);
  }


  /**
   * <pre>
   *
   * 1. Passes the result to the listener: 200 as success, 701 as cancelled, anything else as error.
   * </pre>
   *
   * @param EnfResponse the result of the request
   */
  private void deliverResult(EnfResponse EnfResponse) {

    long _resultCode = EnfResponse.resultCode;

    if (_resultCode == 200) {

    listener.onSuccess(EnfResponse);
  } else if (_resultCode == 701) {

    listener.onCancelled();
  } else {
    // 0: unknown host, 702: I/O error, otherwise the HTTP status code
    listener.onError(EnfResponse);
  }

}



  /**
   *  Initiates necessary HttpServices, and headers
   *
   *  @param rcms  HTTP service responsible for creating the clients
   *  @param listener  receives the result
   *  @param headers   this must not be null
   *  @param httpMethod  not used; the task always sends GET
   */
  public EnfConnectionTask(HttpClientProvider rcms, EnfListener listener, LinkedHashMap<String, String> headers, int httpMethod) {
  this.service = rcms;
  this.listener = listener;
  this.headers = headers;
  // The method is fixed at 0, so fetch always takes the GET branch.
  this.httpMethod = 0;
}



  /**
   * @param params the url and, for POST, the json body.
   * @return the result of the request
   */
  private EnfResponse fetch(String ... params) {

    OkHttpClient client;
    Response response = null;
    int responseCode = 0;
    String responseMessage = null;

    try {

      // The provider decides which client is used, for example the shared one or one with
      // Cache-Control rewriting.
      client = EnfConnectionTask.this.service.createClient();
      Request.Builder okBuilder = new Request.Builder();


      //1. url
      okBuilder.url(params[0]);
      //2. header
      for (Map.Entry<String, String> item : EnfConnectionTask.this.headers.entrySet()) {
      String key = item.getKey();
      String value = item.getValue();

      // Headers with a null key or value are skipped rather than sent.
      if((key != null) && (value != null)) {
        okBuilder.header(item.getKey(), item.getValue());
      }
    }

      switch (EnfConnectionTask.this.httpMethod) {
    case 0: {

      Request request = okBuilder.build();
      // The call runs synchronously on this background thread.
      Call call = client.newCall(request);
      response = call.execute();
      break;
    }

    case 1: {
      RequestBody body = RequestBody.create(
              jsonMediaType,
              params[1] != null ? params[1] : ""
      );

      okBuilder.method("POST", body);
      Request request = okBuilder.build();
      Call call = client.newCall(request);

      response = call.execute();
      break;
    }
  }

      if (response != null) {
        if (response.isSuccessful()) {
          responseMessage = response.message();
        } else {
          responseMessage = response.networkResponse().message();
        }
        if (response.body() != null) {
          // Reading the body consumes it, so it is kept in this field.
          this.response = response.body().string();
        }
        responseCode = response.code();
        Logger2.debug(TAG, "success response :  " + response.isSuccessful());
      }
      Logger2.verbose(TAG, "url " + Logger2.maskUrl(params[0]));
      Logger2.debug(TAG, "status : " + responseCode + " " + responseMessage);

  } catch (UnknownHostException ex) {
      Logger2.verbose(TAG, ex.getLocalizedMessage());
      return new EnfResponse(0, null);
  } catch (IOException ex) {
      Logger2.verbose(TAG, ex.getLocalizedMessage());
      return new EnfResponse(702, null);
  }

    // Checked after the call, so a response that arrives after cancellation is replaced by 701.
    if (isCancelled()) {
      Logger2.verbose(TAG, "cancelled");
      return new EnfResponse(701, null);
    }
    Logger2.verbose(TAG, "completed: " + responseCode);
    Logger2.verbose(TAG, "mResponse: " + this.response);
    return new EnfResponse(this.response, responseCode, responseMessage);
  }

}
