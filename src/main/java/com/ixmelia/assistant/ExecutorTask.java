package com.ixmelia.assistant;

import android.os.Handler;

import app.watch.WatchBridgeDispatcher;
import util.JsonUtil;

import java.io.IOException;
import java.util.List;

/**
 * Runs one blocking request chosen by type. Every outcome is posted to api.mainHandler, whether
 * success, missing login, IOException or any other exception, so the callback never runs on the
 * thread that calls run().
 */
public final class ExecutorTask implements Runnable {
   public final ApiService api;
   public final ResultCallback callback;
   public final int type;

   public ExecutorTask(ApiService api, ResultCallback callback, int type) {
      this.type = type;
      this.api = api;
      this.callback = callback;
   }

   private final void fetchSiteConfig() {
      ResultCallback callback = this.callback;
      ApiService api = this.api;
      Handler mainHandler = api.mainHandler;
      try {
         // No token is read and no Authorization header is sent for the site config.
         String url = ApiService.getBaseUrl().concat("/admin/site-config/public");
         Requests builder = new Requests(2);
         builder.setUrl(url);
         builder.get();
         f9.x_2 request = new f9.x_2(builder);
         // try-with-resources closes the response on every path, including when parsing throws.
         try (f9.f0_2 response = new j9.n_2(api.httpClient, request).c()) {
            // The body is kept as a string because it is parsed twice: once into the typed
            // response and again as raw JSON.
            String body = response.g.j();
            ApiResponse result = api.parseResponse(body, SiteConfig.class);
            try {
               h7.q_2 json = JsonUtil.parseJson(body).e();
               // The column id is filled in only when the typed parse succeeded and "data" is an
               // h7.q_2 holding the key. Otherwise the config is posted unchanged.
               if (result.isSuccess() && result.getData() != null && json.a.containsKey("data")) {
                  h7.n_2 data = json.m("data");
                  if (data instanceof h7.q_2) {
                     h7.q_2 dataObject = json.o("data");
                     if (dataObject.a.containsKey("bind_device_help_column_id")) {
                        h7.n_2 columnId = dataObject.m("bind_device_help_column_id");
                        // The id is copied only when its value is not an h7.p_2.
                        if (!(columnId instanceof h7.p_2)) {
                           ((SiteConfig) result.getData()).setBindDeviceHelpColumnId(dataObject.m("bind_device_help_column_id").g());
                        }
                     }
                  }
               }
            } catch (Exception ignored) {
               // the config is still delivered without the help column id
            }
            mainHandler.post(new ApiResponseDispatcher(result, callback, 12));
         }
      } catch (IOException e) {
         mainHandler.post(new NetworkErrorTask(callback, e, 20));
      } catch (Exception e) {
         mainHandler.post(new ParseErrorRunnable(callback, e, 20));
      }
   }

   private final void fetchNotifications() {
      ResultCallback callback = this.callback;
      ApiService api = this.api;
      WatchBridgeDispatcher tokenStore = api.tokenStore;
      Handler mainHandler = api.mainHandler;
      try {
         String token = tokenStore.getToken();
         // A null or empty token sends no request and posts only the login hint.
         if (token != null && !token.isEmpty()) {
            String url = ApiService.getBaseUrl().concat("/message/notifications");
            Requests builder = new Requests(2);
            builder.setUrl(url);
            builder.addHeader("Authorization", "Bearer " + token);
            builder.get();
            f9.x_2 request = new f9.x_2(builder);
            try (f9.f0_2 response = new j9.n_2(api.httpClient, request).c()) {
               ApiResponse result = api.parseResponse(response.g.j(), NotificationListResponse.class);
               mainHandler.post(new ApiResponseDispatcher(result, callback, 4));
            }
            return;
         }
         mainHandler.post(new LoginHintTask(callback, 3));
         return;
      } catch (IOException e) {
         mainHandler.post(new NetworkErrorTask(callback, e, 6));
      } catch (Exception e) {
         mainHandler.post(new ParseErrorRunnable(callback, e, 6));
      }
   }

   private final void checkIn() {
      ResultCallback callback = this.callback;
      ApiService api = this.api;
      WatchBridgeDispatcher tokenStore = api.tokenStore;
      Handler mainHandler = api.mainHandler;
      try {
         String token = tokenStore.getToken();
         if (token != null && !token.isEmpty()) {
            String url = ApiService.getBaseUrl().concat("/points/checkin");
            // Check-in is a POST with "{}" as the body, and only the bearer token identifies the
            // user.
            f9.d0_2 body = f9.d0_2.create("{}", ApiService.JSON_MEDIA_TYPE);
            Requests builder = new Requests(2);
            builder.setUrl(url);
            builder.addHeader("Authorization", "Bearer " + token);
            builder.post(body);
            f9.x_2 request = new f9.x_2(builder);
            try (f9.f0_2 response = new j9.n_2(api.httpClient, request).c()) {
               ApiResponse result = api.parseResponse(response.g.j(), CheckInResult.class);
               mainHandler.post(new ApiResponseDispatcher(result, callback, 0));
            }
            return;
         }
         mainHandler.post(new LoginHintTask(callback, 17));
         return;
      } catch (IOException e) {
         mainHandler.post(new NetworkErrorTask(callback, e, 0));
      } catch (Exception e) {
         mainHandler.post(new ParseErrorRunnable(callback, e, 0));
      }
   }

   private final void fetchUserInfo() {
      ResultCallback callback = this.callback;
      ApiService api = this.api;
      WatchBridgeDispatcher tokenStore = api.tokenStore;
      Handler mainHandler = api.mainHandler;
      try {
         String token = tokenStore.getToken();
         if (token != null && !token.isEmpty()) {
            String url = ApiService.getBaseUrl().concat("/user/info");
            Requests builder = new Requests(2);
            builder.setUrl(url);
            builder.addHeader("Authorization", "Bearer " + token);
            builder.get();
            f9.x_2 request = new f9.x_2(builder);
            try (f9.f0_2 response = new j9.n_2(api.httpClient, request).c()) {
               ApiResponse result = api.parseResponse(response.g.j(), UserInfo.class);
               mainHandler.post(new ApiResponseDispatcher(result, callback, 2));
            }
            return;
         }
         mainHandler.post(new LoginHintTask(callback, 1));
         return;
      } catch (IOException e) {
         mainHandler.post(new NetworkErrorTask(callback, e, 4));
      } catch (Exception e) {
         mainHandler.post(new ParseErrorRunnable(callback, e, 4));
      }
   }

   private final void fetchPointsInfo() {
      ResultCallback callback = this.callback;
      ApiService api = this.api;
      WatchBridgeDispatcher tokenStore = api.tokenStore;
      Handler mainHandler = api.mainHandler;
      try {
         String token = tokenStore.getToken();
         if (token != null && !token.isEmpty()) {
            String url = ApiService.getBaseUrl().concat("/points/info");
            Requests builder = new Requests(2);
            builder.setUrl(url);
            builder.addHeader("Authorization", "Bearer " + token);
            builder.get();
            f9.x_2 request = new f9.x_2(builder);
            try (f9.f0_2 response = new j9.n_2(api.httpClient, request).c()) {
               ApiResponse result = api.parseResponse(response.g.j(), PointsInfo.class);
               mainHandler.post(new ApiResponseDispatcher(result, callback, 14));
            }
            return;
         }
         mainHandler.post(new LoginHintTask(callback, 16));
         return;
      } catch (IOException e) {
         mainHandler.post(new NetworkErrorTask(callback, e, 22));
      } catch (Exception e) {
         mainHandler.post(new ParseErrorRunnable(callback, e, 22));
      }
   }

   /**
    * type 0 coupons, 1 device list, 2 device models, 3 conversations, 4 message summary, 5–9 the
    * helper methods above. Any other value, including negatives, fetches feedback groups.
    */
   @Override
   public final void run() {
      switch (this.type) {
         case 0: {
            ResultCallback callback = this.callback;
            ApiService api = this.api;
            WatchBridgeDispatcher tokenStore = api.tokenStore;
            Handler mainHandler = api.mainHandler;
            try {
               String token = tokenStore.getToken();
               if (token != null && !token.isEmpty()) {
                  String url = ApiService.getBaseUrl().concat("/points/coupons");
                  Requests builder = new Requests(2);
                  builder.setUrl(url);
                  builder.addHeader("Authorization", "Bearer " + token);
                  builder.get();
                  f9.x_2 request = new f9.x_2(builder);
                  try (f9.f0_2 response = new j9.n_2(api.httpClient, request).c()) {
                     // The envelope is read by hand: code first, then message defaulting to "",
                     // then data as a typed list.
                     h7.q_2 json = JsonUtil.parseJson(response.g.j()).e();
                     j7.m_2 members = json.a;
                     // code is read with no presence check here, whereas types 3 and default fall
                     // back to -1 when it is missing.
                     int code = json.m("code").c();
                     String message;
                     if (members.containsKey("message") && !(json.m("message") instanceof h7.p_2)) {
                        message = json.m("message").g();
                     } else {
                        message = "";
                     }
                     List list;
                     // The list stays null unless code is 0 and data is present and not an h7.p_2.
                     // The receiver gets code and message either way.
                     if (code == 0 && members.containsKey("data") && !(json.m("data") instanceof h7.p_2)) {
                        list = (List) api.gson.a(json.m("data"), new CouponListType().b);
                     } else {
                        list = null;
                     }
                     mainHandler.post(new ResultDispatchRunnable(code, list, callback, message, 3));
                  }
               } else {
                  mainHandler.post(new LoginHintTask(callback, 11));
               }
            } catch (IOException e) {
               mainHandler.post(new NetworkErrorTask(callback, e, 15));
            } catch (Exception e) {
               mainHandler.post(new ParseErrorRunnable(callback, e, 15));
            }
            return;
         }
         case 1: {
            ResultCallback callback = this.callback;
            ApiService api = this.api;
            WatchBridgeDispatcher tokenStore = api.tokenStore;
            Handler mainHandler = api.mainHandler;
            try {
               String token = tokenStore.getToken();
               if (token != null && !token.isEmpty()) {
                  String url = ApiService.getBaseUrl().concat("/device/list");
                  Requests builder = new Requests(2);
                  builder.setUrl(url);
                  builder.addHeader("Authorization", "Bearer " + token);
                  builder.get();
                  f9.x_2 request = new f9.x_2(builder);
                  try (f9.f0_2 response = new j9.n_2(api.httpClient, request).c()) {
                     h7.q_2 json = JsonUtil.parseJson(response.g.j()).e();
                     j7.m_2 members = json.a;
                     int code = json.m("code").c();
                     String message;
                     if (members.containsKey("message") && !(json.m("message") instanceof h7.p_2)) {
                        message = json.m("message").g();
                     } else {
                        message = "";
                     }
                     List list;
                     if (code == 0 && members.containsKey("data") && !(json.m("data") instanceof h7.p_2)) {
                        list = (List) api.gson.a(json.m("data"), new DeviceListTypeToken2().b);
                     } else {
                        list = null;
                     }
                     mainHandler.post(new ResultDispatchRunnable(code, list, callback, message, 4));
                  }
               } else {
                  mainHandler.post(new LoginHintTask(callback, 14));
               }
            } catch (IOException e) {
               mainHandler.post(new NetworkErrorTask(callback, e, 19));
            } catch (Exception e) {
               mainHandler.post(new ParseErrorRunnable(callback, e, 19));
            }
            return;
         }
         case 2: {
            ResultCallback callback = this.callback;
            ApiService api = this.api;
            Handler mainHandler = api.mainHandler;
            try {
               // Device models need no login, so there is no token check and no Authorization
               // header.
               String url = ApiService.getBaseUrl().concat("/device/models");
               Requests builder = new Requests(2);
               builder.setUrl(url);
               builder.get();
               f9.x_2 request = new f9.x_2(builder);
               try (f9.f0_2 response = new j9.n_2(api.httpClient, request).c()) {
                  h7.q_2 json = JsonUtil.parseJson(response.g.j()).e();
                  j7.m_2 members = json.a;
                  int code = json.m("code").c();
                  String message;
                  if (members.containsKey("message") && !(json.m("message") instanceof h7.p_2)) {
                     message = json.m("message").g();
                  } else {
                     message = "";
                  }
                  List list;
                  if (code == 0 && members.containsKey("data") && !(json.m("data") instanceof h7.p_2)) {
                     list = (List) api.gson.a(json.m("data"), new DeviceModelListType().b);
                  } else {
                     list = null;
                  }
                  mainHandler.post(new ResultDispatchRunnable(code, list, callback, message, 5));
               }
            } catch (IOException e) {
               mainHandler.post(new NetworkErrorTask(callback, e, 23));
            } catch (Exception e) {
               mainHandler.post(new ParseErrorRunnable(callback, e, 23));
            }
            return;
         }
         case 3: {
            ResultCallback callback = this.callback;
            ApiService api = this.api;
            WatchBridgeDispatcher tokenStore = api.tokenStore;
            Handler mainHandler = api.mainHandler;
            try {
               String token = tokenStore.getToken();
               if (token != null && !token.isEmpty()) {
                  String url = ApiService.getBaseUrl().concat("/message/conversations");
                  Requests builder = new Requests(2);
                  builder.setUrl(url);
                  builder.addHeader("Authorization", "Bearer " + token);
                  builder.get();
                  f9.x_2 request = new f9.x_2(builder);
                  try (f9.f0_2 response = new j9.n_2(api.httpClient, request).c()) {
                     h7.q_2 json = JsonUtil.parseJson(response.g.j()).e();
                     j7.m_2 members = json.a;
                     int code;
                     // A missing code becomes -1, which is never 0, so the list stays null and the
                     // message is still passed on.
                     if (members.containsKey("code")) {
                        code = json.m("code").c();
                     } else {
                        code = -1;
                     }
                     String message;
                     if (members.containsKey("message") && !(json.m("message") instanceof h7.p_2)) {
                        message = json.m("message").g();
                     } else {
                        message = "";
                     }
                     List list;
                     if (code == 0 && members.containsKey("data") && !(json.m("data") instanceof h7.p_2)) {
                        list = (List) api.gson.a(json.m("data"), new ConversationListType().b);
                     } else {
                        list = null;
                     }
                     mainHandler.post(new ResultDispatchRunnable(code, list, callback, message, 0));
                  }
               } else {
                  mainHandler.post(new LoginHintTask(callback, 6));
               }
            } catch (IOException e) {
               mainHandler.post(new NetworkErrorTask(callback, e, 9));
            } catch (Exception e) {
               mainHandler.post(new ParseErrorRunnable(callback, e, 9));
            }
            return;
         }
         case 4: {
            ResultCallback callback = this.callback;
            ApiService api = this.api;
            WatchBridgeDispatcher tokenStore = api.tokenStore;
            Handler mainHandler = api.mainHandler;
            try {
               String token = tokenStore.getToken();
               if (token != null && !token.isEmpty()) {
                  String url = ApiService.getBaseUrl().concat("/message/summary");
                  Requests builder = new Requests(2);
                  builder.setUrl(url);
                  builder.addHeader("Authorization", "Bearer " + token);
                  builder.get();
                  f9.x_2 request = new f9.x_2(builder);
                  try (f9.f0_2 response = new j9.n_2(api.httpClient, request).c()) {
                     // Unlike the list endpoints, the summary goes through parseResponse into a
                     // single MessageSummary.
                     ApiResponse result = api.parseResponse(response.g.j(), MessageSummary.class);
                     mainHandler.post(new ApiResponseDispatcher(result, callback, 13));
                  }
               } else {
                  mainHandler.post(new LoginHintTask(callback, 15));
               }
            } catch (IOException e) {
               mainHandler.post(new NetworkErrorTask(callback, e, 21));
            } catch (Exception e) {
               mainHandler.post(new ParseErrorRunnable(callback, e, 21));
            }
            return;
         }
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
         default: {
            ResultCallback callback = this.callback;
            ApiService api = this.api;
            Handler mainHandler = api.mainHandler;
            try {
               // Feedback groups need no token. data is parsed into one FeedbackGroupsResponse
               // object rather than a list.
               String url = ApiService.getBaseUrl().concat("/admin/feedback-groups/public");
               Requests builder = new Requests(2);
               builder.setUrl(url);
               builder.get();
               f9.x_2 request = new f9.x_2(builder);
               try (f9.f0_2 response = new j9.n_2(api.httpClient, request).c()) {
                  h7.q_2 json = JsonUtil.parseJson(response.g.j()).e();
                  j7.m_2 members = json.a;
                  int code;
                  if (members.containsKey("code")) {
                     code = json.m("code").c();
                  } else {
                     code = -1;
                  }
                  String message;
                  if (members.containsKey("message") && !(json.m("message") instanceof h7.p_2)) {
                     message = json.m("message").g();
                  } else {
                     message = "";
                  }
                  FeedbackGroupsResponse groups;
                  if (code == 0 && members.containsKey("data") && !(json.m("data") instanceof h7.p_2)) {
                     h7.k gson = api.gson;
                     h7.n_2 data = json.m("data");
                     groups = (FeedbackGroupsResponse) gson.b(data, new o7.a_2<>(FeedbackGroupsResponse.class));
                  } else {
                     groups = null;
                  }
                  mainHandler.post(new FeedbackGroupsTask(code, groups, callback, message, 2));
               }
            } catch (IOException e) {
               mainHandler.post(new NetworkErrorTask(callback, e, 3));
            } catch (Exception e) {
               mainHandler.post(new ParseErrorRunnable(callback, e, 3));
            }
            return;
         }
      }
   }
}
