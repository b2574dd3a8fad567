/*
 * Fetches one page of an author's JSON feed through a Volley queue and merges it into a
 * Contributor. Every getAuthorDetail overload ends in the Contributor-and-page form. That form
 * builds the URL, queues a GZipStringRequest and, on response, parses the author header on page 1
 * only, appends valid flow items via parseFlowList, and reports through AuthorDetailListener with
 * whether a 'paging.next' entry exists. Later pages are loaded by passing the same Contributor
 * with a higher page number, so items accumulate in its flow list.
 */
package com.velvera.toolkit.author.data.controller;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvera.toolkit.author.util.ApiUtils;
import com.velvera.toolkit.content.Contributor;
import com.velvera.toolkit.content.FlowItem;
import com.velvera.toolkit.content.SimpleFlowItemFactory;
import com.velvera.toolkit.util.GZipStringRequest;
import com.velvera.toolkit.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorPageLoader {

   /**
    * Shared loader: getInstance creates it on the first call with that call's queue; later calls
    * return it unchanged and ignore the queue they pass.
    */
   private static AuthorPageLoader sInstance;
   private RequestQueue mRequestQueue;
   static final String TAG = AuthorPageLoader.class.getSimpleName();

   /**
    * Called once per request: onSuccess with the updated contributor and a next-page flag, or
    * onError for a network error, unparsable JSON or a page with no valid flow items.
    */
   public interface AuthorDetailListener {
      void onSuccess(Contributor data, boolean hasMoreAvailable);
      void onError();
   }

   public static synchronized AuthorPageLoader getInstance(RequestQueue queue) {
      if(sInstance == null) {
         sInstance = new AuthorPageLoader(queue);
      }
      return sInstance;
   }

   /**
    * Must call getInstance first
    */
   private AuthorPageLoader(RequestQueue queue) {
      mRequestQueue = queue;
   }

   public synchronized void getAuthorDetail(final String userPage, final AuthorDetailListener detailListener) {
      getAuthorDetail(userPage, detailListener, 1);
   }

   /**
    * Starts from a fresh Contributor holding only the user page, so nothing from an earlier load
    * is carried over.
    */
   public synchronized void getAuthorDetail(final String userPage, final AuthorDetailListener detailListener, final int page) {
      Contributor contrib = new Contributor();
      contrib.setUserPage(userPage);

      getAuthorDetail(contrib, detailListener, page);
   }

   public synchronized void getAuthorDetail(final Contributor contrib, final AuthorDetailListener detailListener) {
      getAuthorDetail(contrib, detailListener, 1);
   }

   public synchronized void getAuthorDetail(final Contributor contributor, final AuthorDetailListener detailListener, final int page) {
      final String TAG = AuthorPageLoader.TAG + ".getAuthorDetail";

      // The URL is the API base path followed by the user page, with the page number as query
      // parameter p; page 2 yields '...?p=2'.
      Uri.Builder builder = Uri.parse(ApiUtils.getApiPath()+ contributor.getUserPage()).buildUpon();
      builder.appendQueryParameter("p", String.valueOf(page));
      final String jsonUrl = builder.build().toString();
      LogUtil.d(TAG, "Loading author flow JSON: " + jsonUrl);

      GZipStringRequest strRequest = new GZipStringRequest(Request.Method.GET,
            jsonUrl, new Response.Listener<String>() {
         @Override
         public void onResponse(String response) {
            boolean nextPageAvailable = true;
            try {
               JSONObject jsonObject = new JSONObject(response);

               // Only the first page supplies the author header; later pages just add flow items
               // to the same Contributor.
               if( page == 1) {
                  contributor.parse(jsonObject);
               }

               if(jsonObject.has("paging") &&
                     jsonObject.getJSONObject("paging").has("next")) {
                  nextPageAvailable = true;
               } else {
                  nextPageAvailable = false;
               }

               List<FlowItem> tempBuzzList = parseFlowList(jsonObject);

               // An empty page, including one with no 'flow' array, is reported through onError
               // rather than onSuccess.
               if(tempBuzzList.isEmpty() == false) {

                  // The list is created only when absent, so successive pages append to one list
                  // instead of replacing it.
                  if(contributor.getFlowItemList() == null) {
                     contributor.setFlowList(new ArrayList<FlowItem>());
                  }

                  contributor.getFlowItemList().addAll(tempBuzzList);
                  detailListener.onSuccess(contributor, nextPageAvailable);
               } else {
                  detailListener.onError();
               }
            } catch (JSONException e) {
               LogUtil.e(TAG, "Error parsing Author flow JSON: " + e);
               detailListener.onError();
            }
         }
      }, new Response.ErrorListener() {
         @Override
         public void onErrorResponse(VolleyError e) {
            LogUtil.e(TAG, "Volley error fetching buzz feed JSON AuthorPageData", e);
            detailListener.onError();
         }
      });

      mRequestQueue.add(strRequest);
   }

   /**
    * Collects each object in the 'flow' array whose parsed FlowItem reports valid; non-object
    * entries and invalid items are logged and skipped, and a missing array gives an empty list.
    */
   private List<FlowItem> parseFlowList(JSONObject jsonObject) {
      String TAG = AuthorPageLoader.TAG + ".parseFlowList";
      List<FlowItem> buzzList = new ArrayList<>();
      JSONArray jsonArray = jsonObject.optJSONArray("flow");

      if (jsonArray != null) {
         for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject flowJson = jsonArray.optJSONObject(i);

            if( flowJson != null) {
               FlowItem flowItem = new FlowItem();
               flowItem.parse(flowJson, new SimpleFlowItemFactory());

               if (flowItem.isValid()) {
                  buzzList.add(flowItem);
               } else {
                  LogUtil.e(TAG, "Author data not valid!");
               }
            } else {
               LogUtil.e(TAG, "Error parsing flow (null)");
            }
         }
      }

      return buzzList;
   }
}
