/*
 * Performs one backend HTTP request on the calling thread and hands its outcome to a
 * ResultCallback by posting a runnable to the ApiService's Handler. The int type given at
 * construction chooses the request: run() builds cases 0 to 4 and the default branch inline, and
 * delegates 5 to 9 to the private fetch methods. Each branch follows one path: where the endpoint
 * needs login it reads the token from the service's token store, then builds an OkHttp request on
 * ApiService.getBaseUrl(), executes it synchronously, parses the JSON body and posts a runnable
 * carrying the outcome. A null or empty token posts an EmptyResultTask with no request, an
 * IOException posts a NetworkErrorTask and any other exception a DebugLogger.
 */
package com.ixmelia.assistant;

import android.os.Handler;

import app.watch.WatchBridgeDispatcher;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.List;

/**
 * One instance stands for one request and keeps no state between runs, so running the same
 * instance twice sends the request twice.
 */
public final class ExecutorTask implements Runnable {
   /**
    * Supplies the OkHttp client, the Gson instance, parseResponse, the token store and the Handler
    * that every outcome is posted to.
    */
   public final ApiService api;
   /**
    * Not called directly in this class; it is only handed to the runnable posted to the Handler.
    */
   public final ResultCallback callback;
   /**
    * Selects the request in run(): 0 to 9 each have their own case, and every other value,
    * negative ones included, falls to the default feedback-groups request.
    */
   public final int type;

   public ExecutorTask(ApiService api, ResultCallback callback, int type) {
      this.type = type;
      this.api = api;
      this.callback = callback;
   }

   /**
    * Unauthenticated GET of the public site config. The body is parsed twice: once into an
    * ApiResponse holding a SiteConfig, then as a raw JSON tree from which
    * bind_device_help_column_id is copied onto that SiteConfig by hand.
    */
   private final void fetchSiteConfig() {
      ResultCallback callback = this.callback;
      ApiService api = this.api;
      Handler mainHandler = api.mainHandler;
      try {
         // No Authorization header is added; this endpoint is called without a token.
         String url = ApiService.getBaseUrl().concat("/admin/site-config/public");
         okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
         builder.url(url);
         builder.get();
         okhttp3.Request request = builder.build();
         // Try-with-resources closes the response, releasing its connection, even when parsing
         // throws.
         try (okhttp3.Response response = api.httpClient.newCall(request).execute()) {
            // The body is read into a string once because an OkHttp response body can be consumed
            // only a single time; both parses below reuse this string.
            String body = response.body().string();
            ApiResponse result = api.parseResponse(body, SiteConfig.class);
            try {
               // If the body is not a JSON object this throws into the inner catch, and the typed
               // result from parseResponse is still posted below.
               com.google.gson.JsonObject json = JsonParser.parseString(body).getAsJsonObject();
               // The column id is filled in only when the typed parse succeeded and "data" is an
               // JsonObject holding the key. Otherwise the config is posted unchanged.
               if (result.isSuccess() && result.getData() != null && json.has("data")) {
                  com.google.gson.JsonElement data = json.get("data");
                  if (data instanceof com.google.gson.JsonObject) {
                     com.google.gson.JsonObject dataObject = json.getAsJsonObject("data");
                     if (dataObject.has("bind_device_help_column_id")) {
                        // A number such as 42 is copied as the string "42" by getAsString; an
                        // object value makes getAsString throw, which the inner catch absorbs,
                        // leaving the id unset.
                        com.google.gson.JsonElement columnId = dataObject.get("bind_device_help_column_id");
                        // The id is copied only when its value is not a JsonNull.
                        if (!(columnId instanceof com.google.gson.JsonNull)) {
                           ((SiteConfig) result.getData()).setBindDeviceHelpColumnId(dataObject.get("bind_device_help_column_id").getAsString());
                        }
                     }
                  }
               }
            } catch (Exception ignored) {
               // the config is still delivered without the help column id
            }
            // Posted whether or not the parse reported success; only the column id step depends on
            // isSuccess.
            mainHandler.post(new ApiResponseDispatcher(result, callback, 12));
         }
      } catch (IOException e) {
         // Caught before the generic handler, so connection and body-read failures reach the
         // callback as a NetworkErrorTask and not a DebugLogger.
         mainHandler.post(new NetworkErrorTask(callback, e, 20));
      } catch (Exception e) {
         // Any other exception from building the request, reading the token or parsing ends here.
         mainHandler.post(new DebugLogger(callback, e, 20));
      }
   }

   /**
    * Authenticated GET of the notification list, parsed through parseResponse into a
    * NotificationListResponse. The token is checked before any request is built, so without a
    * login nothing goes over the network.
    */
   private final void fetchNotifications() {
      ResultCallback callback = this.callback;
      ApiService api = this.api;
      WatchBridgeDispatcher tokenStore = api.tokenStore;
      Handler mainHandler = api.mainHandler;
      try {
         String token = tokenStore.getToken();
         // A null token and an empty one are treated alike: both skip the request and post
         // EmptyResultTask below.
         if (token != null && !token.isEmpty()) {
            String url = ApiService.getBaseUrl().concat("/message/notifications");
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            builder.url(url);
            // Every authenticated request in this class sends the token as a Bearer value in the
            // Authorization header.
            builder.addHeader("Authorization", "Bearer " + token);
            builder.get();
            okhttp3.Request request = builder.build();
            try (okhttp3.Response response = api.httpClient.newCall(request).execute()) {
               ApiResponse result = api.parseResponse(response.body().string(), NotificationListResponse.class);
               mainHandler.post(new ApiResponseDispatcher(result, callback, 4));
            }
            // Returning here keeps the success path from also posting the EmptyResultTask below.
            return;
         }
         mainHandler.post(new EmptyResultTask(callback, 3));
         return;
      } catch (IOException e) {
         mainHandler.post(new NetworkErrorTask(callback, e, 6));
      } catch (Exception e) {
         mainHandler.post(new DebugLogger(callback, e, 6));
      }
   }

   /**
    * Authenticated POST that performs the check-in and parses the reply into a CheckInResult; it
    * is the only request in this class that is not a GET.
    */
   private final void checkIn() {
      ResultCallback callback = this.callback;
      ApiService api = this.api;
      WatchBridgeDispatcher tokenStore = api.tokenStore;
      Handler mainHandler = api.mainHandler;
      try {
         String token = tokenStore.getToken();
         if (token != null && !token.isEmpty()) {
            String url = ApiService.getBaseUrl().concat("/points/checkin");
            // The request carries no fields; the body is the empty JSON object "{}" typed with
            // ApiService.JSON_MEDIA_TYPE.
            okhttp3.RequestBody body = okhttp3.RequestBody.create("{}", ApiService.JSON_MEDIA_TYPE);
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            builder.url(url);
            builder.addHeader("Authorization", "Bearer " + token);
            builder.post(body);
            okhttp3.Request request = builder.build();
            try (okhttp3.Response response = api.httpClient.newCall(request).execute()) {
               // The typed result is posted whatever the check-in outcome; EmptyResultTask is used
               // only for a missing token.
               ApiResponse result = api.parseResponse(response.body().string(), CheckInResult.class);
               mainHandler.post(new ApiResponseDispatcher(result, callback, 0));
            }
            return;
         }
         mainHandler.post(new EmptyResultTask(callback, 17));
         return;
      } catch (IOException e) {
         mainHandler.post(new NetworkErrorTask(callback, e, 0));
      } catch (Exception e) {
         mainHandler.post(new DebugLogger(callback, e, 0));
      }
   }

   /**
    * Authenticated GET of the logged-in user's profile, parsed into a UserInfo, with the same
    * token gate and error routing as fetchNotifications.
    */
   private final void fetchUserInfo() {
      ResultCallback callback = this.callback;
      ApiService api = this.api;
      WatchBridgeDispatcher tokenStore = api.tokenStore;
      Handler mainHandler = api.mainHandler;
      try {
         String token = tokenStore.getToken();
         if (token != null && !token.isEmpty()) {
            String url = ApiService.getBaseUrl().concat("/user/info");
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            builder.url(url);
            builder.addHeader("Authorization", "Bearer " + token);
            builder.get();
            okhttp3.Request request = builder.build();
            try (okhttp3.Response response = api.httpClient.newCall(request).execute()) {
               ApiResponse result = api.parseResponse(response.body().string(), UserInfo.class);
               mainHandler.post(new ApiResponseDispatcher(result, callback, 2));
            }
            return;
         }
         mainHandler.post(new EmptyResultTask(callback, 1));
         return;
      } catch (IOException e) {
         mainHandler.post(new NetworkErrorTask(callback, e, 4));
      } catch (Exception e) {
         mainHandler.post(new DebugLogger(callback, e, 4));
      }
   }

   /**
    * Authenticated GET of the points balance, parsed into a PointsInfo, with the same token gate
    * and error routing as the other fetch methods.
    */
   private final void fetchPointsInfo() {
      ResultCallback callback = this.callback;
      ApiService api = this.api;
      WatchBridgeDispatcher tokenStore = api.tokenStore;
      Handler mainHandler = api.mainHandler;
      try {
         String token = tokenStore.getToken();
         if (token != null && !token.isEmpty()) {
            String url = ApiService.getBaseUrl().concat("/points/info");
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            builder.url(url);
            builder.addHeader("Authorization", "Bearer " + token);
            builder.get();
            okhttp3.Request request = builder.build();
            try (okhttp3.Response response = api.httpClient.newCall(request).execute()) {
               ApiResponse result = api.parseResponse(response.body().string(), PointsInfo.class);
               mainHandler.post(new ApiResponseDispatcher(result, callback, 14));
            }
            return;
         }
         mainHandler.post(new EmptyResultTask(callback, 16));
         return;
      } catch (IOException e) {
         mainHandler.post(new NetworkErrorTask(callback, e, 22));
      } catch (Exception e) {
         mainHandler.post(new DebugLogger(callback, e, 22));
      }
   }

   /**
    * Blocks the calling thread until the chosen request completes or fails.
    */
   @Override
   public final void run() {
      // Cases 0 to 3 and the default read code, message and data from the raw JSON tree by hand
      // instead of calling parseResponse, and post code, data and message as separate values.
      switch (this.type) {
         // Coupons: authenticated GET whose data is deserialized as a list through CouponListType.
         case 0: {
            ResultCallback callback = this.callback;
            ApiService api = this.api;
            WatchBridgeDispatcher tokenStore = api.tokenStore;
            Handler mainHandler = api.mainHandler;
            try {
               String token = tokenStore.getToken();
               if (token != null && !token.isEmpty()) {
                  String url = ApiService.getBaseUrl().concat("/points/coupons");
                  okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                  builder.url(url);
                  builder.addHeader("Authorization", "Bearer " + token);
                  builder.get();
                  okhttp3.Request request = builder.build();
                  try (okhttp3.Response response = api.httpClient.newCall(request).execute()) {
                     // A body that is not a JSON object makes getAsJsonObject throw, which lands
                     // in the generic catch.
                     com.google.gson.JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
                     java.util.Map<String, com.google.gson.JsonElement> members = json.asMap();
                     // Unlike case 3 and the default there is no fallback when code is absent:
                     // json.get returns null, getAsInt then throws, and the DebugLogger path runs.
                     int code = json.get("code").getAsInt();
                     String message;
                     // A message that is missing or JSON null becomes an empty string, so the
                     // message posted is never null.
                     if (members.containsKey("message") && !(json.get("message") instanceof com.google.gson.JsonNull)) {
                        message = json.get("message").getAsString();
                     } else {
                        message = "";
                     }
                     List list;
                     // The list stays null unless code is 0 and data is present and not a JsonNull.
                     // The receiver gets code and message either way.
                     if (code == 0 && members.containsKey("data") && !(json.get("data") instanceof com.google.gson.JsonNull)) {
                        // Gson deserializes data to the Type returned by CouponListType; the cast
                        // to raw List is unchecked.
                        list = (List) api.gson.fromJson(json.get("data"), new CouponListType().getType());
                     } else {
                        list = null;
                     }
                     // Posted for every code, so a non-zero code reaches the receiver with a null
                     // list and the server's message.
                     mainHandler.post(new ResultDispatchRunnable(code, list, callback, message, 3));
                  }
               } else {
                  mainHandler.post(new EmptyResultTask(callback, 11));
               }
            } catch (IOException e) {
               mainHandler.post(new NetworkErrorTask(callback, e, 15));
            } catch (Exception e) {
               mainHandler.post(new DebugLogger(callback, e, 15));
            }
            return;
         }
         // Device list: same parsing as case 0, with DeviceListTypeToken as the element type and
         // the same lack of a default for a missing code.
         case 1: {
            ResultCallback callback = this.callback;
            ApiService api = this.api;
            WatchBridgeDispatcher tokenStore = api.tokenStore;
            Handler mainHandler = api.mainHandler;
            try {
               String token = tokenStore.getToken();
               if (token != null && !token.isEmpty()) {
                  String url = ApiService.getBaseUrl().concat("/device/list");
                  okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                  builder.url(url);
                  builder.addHeader("Authorization", "Bearer " + token);
                  builder.get();
                  okhttp3.Request request = builder.build();
                  try (okhttp3.Response response = api.httpClient.newCall(request).execute()) {
                     com.google.gson.JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
                     java.util.Map<String, com.google.gson.JsonElement> members = json.asMap();
                     int code = json.get("code").getAsInt();
                     String message;
                     if (members.containsKey("message") && !(json.get("message") instanceof com.google.gson.JsonNull)) {
                        message = json.get("message").getAsString();
                     } else {
                        message = "";
                     }
                     List list;
                     if (code == 0 && members.containsKey("data") && !(json.get("data") instanceof com.google.gson.JsonNull)) {
                        list = (List) api.gson.fromJson(json.get("data"), new DeviceListTypeToken().getType());
                     } else {
                        list = null;
                     }
                     mainHandler.post(new ResultDispatchRunnable(code, list, callback, message, 4));
                  }
               } else {
                  mainHandler.post(new EmptyResultTask(callback, 14));
               }
            } catch (IOException e) {
               mainHandler.post(new NetworkErrorTask(callback, e, 19));
            } catch (Exception e) {
               mainHandler.post(new DebugLogger(callback, e, 19));
            }
            return;
         }
         // Device models: the only list request here that sends no token, so it runs even when no
         // user is logged in.
         case 2: {
            ResultCallback callback = this.callback;
            ApiService api = this.api;
            Handler mainHandler = api.mainHandler;
            try {
               String url = ApiService.getBaseUrl().concat("/device/models");
               okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
               builder.url(url);
               builder.get();
               okhttp3.Request request = builder.build();
               try (okhttp3.Response response = api.httpClient.newCall(request).execute()) {
                  com.google.gson.JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
                  java.util.Map<String, com.google.gson.JsonElement> members = json.asMap();
                  int code = json.get("code").getAsInt();
                  String message;
                  if (members.containsKey("message") && !(json.get("message") instanceof com.google.gson.JsonNull)) {
                     message = json.get("message").getAsString();
                  } else {
                     message = "";
                  }
                  List list;
                  if (code == 0 && members.containsKey("data") && !(json.get("data") instanceof com.google.gson.JsonNull)) {
                     list = (List) api.gson.fromJson(json.get("data"), new DeviceModelListTypeToken().getType());
                  } else {
                     list = null;
                  }
                  mainHandler.post(new ResultDispatchRunnable(code, list, callback, message, 5));
               }
            } catch (IOException e) {
               mainHandler.post(new NetworkErrorTask(callback, e, 23));
            } catch (Exception e) {
               mainHandler.post(new DebugLogger(callback, e, 23));
            }
            return;
         }
         // Conversations: authenticated, and unlike cases 0 to 2 it tolerates a body without code.
         case 3: {
            ResultCallback callback = this.callback;
            ApiService api = this.api;
            WatchBridgeDispatcher tokenStore = api.tokenStore;
            Handler mainHandler = api.mainHandler;
            try {
               String token = tokenStore.getToken();
               if (token != null && !token.isEmpty()) {
                  String url = ApiService.getBaseUrl().concat("/message/conversations");
                  okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                  builder.url(url);
                  builder.addHeader("Authorization", "Bearer " + token);
                  builder.get();
                  okhttp3.Request request = builder.build();
                  try (okhttp3.Response response = api.httpClient.newCall(request).execute()) {
                     com.google.gson.JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
                     java.util.Map<String, com.google.gson.JsonElement> members = json.asMap();
                     int code;
                     // A missing code becomes -1, which fails the code == 0 test below, so the
                     // list stays null and a result is still posted rather than an exception.
                     if (members.containsKey("code")) {
                        code = json.get("code").getAsInt();
                     } else {
                        code = -1;
                     }
                     String message;
                     if (members.containsKey("message") && !(json.get("message") instanceof com.google.gson.JsonNull)) {
                        message = json.get("message").getAsString();
                     } else {
                        message = "";
                     }
                     List list;
                     if (code == 0 && members.containsKey("data") && !(json.get("data") instanceof com.google.gson.JsonNull)) {
                        list = (List) api.gson.fromJson(json.get("data"), new ConversationListType().getType());
                     } else {
                        list = null;
                     }
                     mainHandler.post(new ResultDispatchRunnable(code, list, callback, message, 0));
                  }
               } else {
                  mainHandler.post(new EmptyResultTask(callback, 6));
               }
            } catch (IOException e) {
               mainHandler.post(new NetworkErrorTask(callback, e, 9));
            } catch (Exception e) {
               mainHandler.post(new DebugLogger(callback, e, 9));
            }
            return;
         }
         // Message summary: parsed through parseResponse into a MessageSummary, like the private
         // fetch methods, rather than by hand.
         case 4: {
            ResultCallback callback = this.callback;
            ApiService api = this.api;
            WatchBridgeDispatcher tokenStore = api.tokenStore;
            Handler mainHandler = api.mainHandler;
            try {
               String token = tokenStore.getToken();
               if (token != null && !token.isEmpty()) {
                  String url = ApiService.getBaseUrl().concat("/message/summary");
                  okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                  builder.url(url);
                  builder.addHeader("Authorization", "Bearer " + token);
                  builder.get();
                  okhttp3.Request request = builder.build();
                  try (okhttp3.Response response = api.httpClient.newCall(request).execute()) {
                     ApiResponse result = api.parseResponse(response.body().string(), MessageSummary.class);
                     mainHandler.post(new ApiResponseDispatcher(result, callback, 13));
                  }
               } else {
                  mainHandler.post(new EmptyResultTask(callback, 15));
               }
            } catch (IOException e) {
               mainHandler.post(new NetworkErrorTask(callback, e, 21));
            } catch (Exception e) {
               mainHandler.post(new DebugLogger(callback, e, 21));
            }
            return;
         }
         // Cases 5 to 9 delegate to the private methods, which hold their own try blocks and
         // posting.
         case 5:
            this.fetchSiteConfig();
            return;
         case 6:
            this.fetchNotifications();
            return;
         case 7:
            this.checkIn();
            return;
         case 8:
            this.fetchUserInfo();
            return;
         case 9:
            this.fetchPointsInfo();
            return;
         // Public feedback groups, sent without a token: code defaults to -1 as in case 3, and
         // data is one FeedbackGroupsResponse object rather than a list.
         default: {
            ResultCallback callback = this.callback;
            ApiService api = this.api;
            Handler mainHandler = api.mainHandler;
            try {
               String url = ApiService.getBaseUrl().concat("/admin/feedback-groups/public");
               okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
               builder.url(url);
               builder.get();
               okhttp3.Request request = builder.build();
               try (okhttp3.Response response = api.httpClient.newCall(request).execute()) {
                  com.google.gson.JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
                  java.util.Map<String, com.google.gson.JsonElement> members = json.asMap();
                  int code;
                  if (members.containsKey("code")) {
                     code = json.get("code").getAsInt();
                  } else {
                     code = -1;
                  }
                  String message;
                  if (members.containsKey("message") && !(json.get("message") instanceof com.google.gson.JsonNull)) {
                     message = json.get("message").getAsString();
                  } else {
                     message = "";
                  }
                  FeedbackGroupsResponse groups;
                  if (code == 0 && members.containsKey("data") && !(json.get("data") instanceof com.google.gson.JsonNull)) {
                     com.google.gson.Gson gson = api.gson;
                     com.google.gson.JsonElement data = json.get("data");
                     // TypeToken.get on a plain class is enough here because a class literal
                     // carries no generic parameters.
                     groups = (FeedbackGroupsResponse) gson.fromJson(data, com.google.gson.reflect.TypeToken.get(FeedbackGroupsResponse.class));
                  } else {
                     groups = null;
                  }
                  // ApiCallRunnable receives the same code, data, callback and message arguments
                  // as ResultDispatchRunnable, but with a single object instead of a list.
                  mainHandler.post(new ApiCallRunnable(code, groups, callback, message, 2));
               }
            } catch (IOException e) {
               mainHandler.post(new NetworkErrorTask(callback, e, 3));
            } catch (Exception e) {
               mainHandler.post(new DebugLogger(callback, e, 3));
            }
            return;
         }
      }
   }
}
