/*
 * Fetches feed pages, show collections, shows, show detail pages and videos through a Retrofit
 * service, and keeps each parsed result in in-memory maps or fields so later lookups skip the
 * network. Each blocking getter first checks its cache. On a miss it ensures an account token,
 * calls the service, and passes the Response to a parse method. That method refreshes the token
 * from the X-Token header, maps and validates the JSON, and stores the result. Each callback
 * variant either posts the cached value to the main looper or runs the blocking getter inside a
 * NetworkTask, an AsyncTask that reports the result or error when it finishes. Running tasks are
 * kept in mTaskList so they can be cancelled by tag or all at once.
 */
package com.velvera.videoapp.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.velvera.videoapp.data.model.FeedPage;
import com.velvera.videoapp.data.model.Playlist;
import com.velvera.videoapp.data.model.Post;
import com.velvera.videoapp.data.model.Show;
import com.velvera.videoapp.data.model.ShowCollection;
import com.velvera.videoapp.data.model.ShowDetailPage;
import com.velvera.videoapp.data.model.Video;
import com.velvera.videoapp.data.network.BFVideoApiResponse;
import com.velvera.videoapp.data.network.BFVideoApiResponseHelper;
import com.velvera.videoapp.data.network.BFVideoApiService;
import com.velvera.videoapp.data.network.VideoApiConfiguration;
import com.velvera.videoapp.util.Preconditions;
import com.velvera.videoapp.util.PrefUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

import timber.log.Timber;

/**
 *         Concrete implementation of the {@link VideoProvider} class. This function
 *         as a proxy for making Retrofit API requests. Responses are parsed and then
 *         stored for future use and quick lookup by the provider, in other words a
 *         "hot" cache.
 *
 *         In general, it's recommended (though not required) that clients do their
 *         own caching by copying over the return data from this class.
 */
public class BFVideoProvider extends VideoProvider {

  /**
   * Id of the video that portrait mode puts in place of regular videos; it is resolved through
   * getVideoById, so it may be fetched and then cached like any other video.
   */
  private static final String sPortraitVideoId = "1788";

  private BFResponseMapper mMapper = new BFResponseMapper();
  /**
   * Applies cleansePosts to each parsed feed page's posts before the page is cached.
   */
  private BFVideoApiResponseHelper mResponseHelper = new BFVideoApiResponseHelper();
  private BFVideoApiService mService;
  private RestAdapter mRestAdapter;
  private VideoApiConfiguration mApiConfiguration;
  /**
   * Tasks that are registered and not yet finished or cancelled; every access synchronizes on the
   * list itself.
   */
  private final List<NetworkTask> mTaskList = new ArrayList<>();
  /**
   * Parsed feed pages keyed by page number; clearCache empties it.
   */
  private ConcurrentHashMap<Integer, FeedPage> mFeedPageCache = new ConcurrentHashMap<>();
  /**
   * Set by parseDiscoverResponse; null means not loaded or cleared, which sends the next
   * getShowCollection to the network.
   */
  @Nullable
  private ShowCollection mShowCollection;
  /**
   * Filled by parseShowsResponse; clearCache does not reset it, so once loaded, getShows keeps
   * answering from memory.
   */
  @Nullable
  private List<Show> mShows;
  /**
   * Shows by id, filled by the discover response and by single-show lookups; parseShowsResponse
   * only replaces entries that are already present.
   */
  private Map<String, Show> mShowsMap = new ConcurrentHashMap<>();
  /**
   * Detail pages keyed by the string from getShowDetailPageCacheKey.
   */
  private Map<String, ShowDetailPage> mShowDetailPageMap = new ConcurrentHashMap<>();
  /**
   * Videos by id, filled by show detail pages and single-video lookups; clearCache leaves this map
   * and mShowsMap untouched.
   */
  private Map<String, Video> mVideosMap = new ConcurrentHashMap<>();
  /**
   * Bound to the main looper, so posted callbacks and observer notifications run on the UI thread.
   */
  private Handler mHandler;
  /**
   * Read once, in the constructor; when true, feed playlists and show pages get their videos
   * replaced by the portrait video.
   */
  private boolean mIsPortraitHackEnabled;

  /**
   * Throws IllegalArgumentException for a null context before any other setup.
   */
  public BFVideoProvider(Context context) {
    if (context == null) {
      throw new IllegalArgumentException("Context can't be null.");
    }

    try {
      mIsPortraitHackEnabled = PrefUtils.isPortraitVideoOnlyEnabled(context);
    } catch (Exception ex) {
      // Let's not allow a failure here cause this to crash.
      mIsPortraitHackEnabled = false;
    }
    mHandler = new Handler(Looper.getMainLooper());
    mApiConfiguration = VideoApiConfiguration.getInstance(context);
    // The RestAdapter comes from the same shared configuration; the service itself is created
    // lazily in getService.
    mRestAdapter = VideoApiConfiguration.getInstance(context).getRestAdapter();
  }

  /**
   * A null or empty token counts as absent.
   */
  private boolean isTokenPresent() {
    return !TextUtils.isEmpty(mApiConfiguration.getToken());
  }

  /**
   * When the token is absent, this makes a synchronous account request and stores the token from
   * its headers. It is therefore blocking, and every getter that calls it blocks as well.
   */
  private void ensureAccountToken() {
    if (!isTokenPresent()) {
      BFVideoApiService.AccountPostBody body = new BFVideoApiService.AccountPostBody();
      Timber.d("Requesting token with post body = " + body.toString());

      Response response = getService().requestAccountToken(body);
      parseAccountResponse(response);
    }
  }

  private void parseAccountResponse(Response response) {
    updateTokenIfNeeded(response);
  }

  /**
   * Package-private and overridable, so another service instance can be supplied; getService keeps
   * the first result in mService.
   */
  BFVideoApiService setupService() {
    return mRestAdapter.create(BFVideoApiService.class);
  }

  private BFVideoApiService getService() {
    if (mService == null) {
      mService = setupService();
    }

    return mService;
  }

  /**
   * A null tag cancels nothing, and tasks started without a tag never match. After a removal, the
   * index steps back so the element shifted into that slot is still checked. Cancelled tasks also
   * try to remove themselves in onCancelled, which then finds nothing to remove.
   */
  @Override
  public void cancel(Object tag) {
    synchronized (mTaskList) {
      if (tag != null) {
        for (int i = 0; i < mTaskList.size(); i++) {
          NetworkTask task = mTaskList.get(i);
          if (tag.equals(task.mTag)) {
            task.cancel(true);
            mTaskList.remove(i);
            i--;
          }
        }
      }
    }
  }

  @Override
  public void cancelAll() {
    synchronized (mTaskList) {
      // Walking backwards means each removal leaves the remaining lower indexes unchanged.
      for (int i = mTaskList.size() - 1; i >= 0; i--) {
        mTaskList.get(i).cancel(true);
        mTaskList.remove(i);
      }
    }
  }

  /**
   * Calls setChanged with the data's runtime class straight away, then posts notifyObservers to
   * the main looper. Because callers store the value before calling this, observers run on the UI
   * thread with the value already cached. Null data fails the precondition.
   */
  protected void onDataUpdated(final Object data) {
    Preconditions.checkNotNull(data, "Data cant be null");

    mObservable.setChanged(data.getClass());
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        mObservable.notifyObservers(data);
      }
    });
  }

  /**
   * Drops feed pages, the show collection and detail pages so they are fetched again on next use.
   */
  @Override
  public void clearCache() {
    mFeedPageCache.clear();
    mShowCollection = null;
    mShowDetailPageMap.clear();
  }

  /**
   * Blocking. A miss fetches and parses the page: an empty or unreadable reply throws
   * BadResponseException, and a RetrofitError from the service propagates. The cache is read again
   * afterwards because the parse method stores the page instead of returning it.
   */
  @Override
  public FeedPage getFeedPage(int page) {
    FeedPage feedPage = mFeedPageCache.get(page);

    if (feedPage == null) {
      ensureAccountToken();
      Response response = getService().getPostsFeed(page);
      parseFeedPageResponse(page, response);
    }

    // Return a copy so we don't expose the internal object.
    FeedPage pageFromCache = mFeedPageCache.get(page);
    return pageFromCache != null ? pageFromCache.clone() : null;
  }

  @Override
  public void getFeedPage(final int page, final Callback<FeedPage> callback) {
    getFeedPage(page, null, callback);
  }

  /**
   * A hit posts the cached page itself, not a clone, to the main thread, and does nothing if
   * callback is null. A miss runs the blocking getter in a NetworkTask, so the callback then
   * receives a clone.
   */
  @Override
  public void getFeedPage(final int page, Object tag, final Callback<FeedPage> callback) {
    final FeedPage feedPage = mFeedPageCache.get(page);

    if (feedPage != null) {
      if (callback != null) {
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            callback.onDataRetrieved(feedPage);
          }
        });
      }
    } else {
      new NetworkTask<FeedPage>(callback) {
        @Override
        protected FeedPage doNetworkCalls() throws RetrofitError {
          return getFeedPage(page);
        }
      }.setTag(tag).execute();
    }

  }

  /**
   * The token is refreshed before parsing, so it is kept even when the body proves invalid. A page
   * without posts is a failure; for page 3 with no meta message, the exception text is "Error
   * retrieving feed page 3".
   */
  @SuppressLint("DefaultLocale")
  @WorkerThread
  private void parseFeedPageResponse(int page, Response response) throws BadResponseException {
    updateTokenIfNeeded(response);

    try {
      BFVideoApiResponse apiResponse = mMapper.fromJson(response.getBody().in());
      if (apiResponse == null || apiResponse.data == null || apiResponse.data.posts == null
          || apiResponse.data.posts.isEmpty()) {

        String msg = String.format("Error retrieving feed page %d", page);
        msg = concatenateMetaMessage(msg, apiResponse);
        throw new BadResponseException(msg);
      }

      FeedPage feedPage = new FeedPage();
      feedPage.posts = apiResponse.data.posts;
      // Cleansing and the portrait rewrite both run before caching, so cached pages already hold
      // the final posts.
      mResponseHelper.cleansePosts(feedPage.posts);

      if (mIsPortraitHackEnabled) {
        replaceVideoWithPortraitVideo(feedPage.posts);
      }

      feedPage.pageNumber = page;
      feedPage.meta = apiResponse.meta;
      feedPage.introVideo = apiResponse.data.introVideo;

      // The page is cached before onDataUpdated, so an observer reacting to the notification finds
      // it in mFeedPageCache.
      mFeedPageCache.put(page, feedPage);
      onDataUpdated(feedPage);
    } catch (IOException ex) {
      String msg = String.format("Error retrieving feed page %d", page);
      throw new BadResponseException(msg, ex);
    }
  }

  /**
   * Replaces the first video of every playlist with the portrait only video.
   */
  private void replaceVideoWithPortraitVideo(List<Post> posts) {
    // Resolved once per call; on a cache miss this is itself a blocking network request.
    Video portraitVideo = getVideoById(sPortraitVideoId);

    for (Post post : posts) {
      List<Playlist> playlists = post.getPlaylists();
      for (Playlist playlist : playlists) {
        playlist.getVideos().set(0, portraitVideo);
      }
    }
  }

  /**
   * Blocking; once loaded, the shared collection instance is returned directly until clearCache
   * resets it.
   */
  @Override
  public ShowCollection getShowCollection() {
    if (mShowCollection == null) {
      ensureAccountToken();
      Response response = getService().getShowCollection();
      parseDiscoverResponse(response);
    }
    return mShowCollection;
  }

  @Override
  public void getShowCollection(Callback<ShowCollection> callback) {
    getShowCollection(null, callback);
  }

  /**
   * Follows the same cache-or-task pattern as getFeedPage; a hit with a null callback does
   * nothing.
   */
  @Override
  public void getShowCollection(Object tag, final Callback<ShowCollection> callback) {
    if (mShowCollection != null) {
      if (callback != null) {
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            callback.onDataRetrieved(mShowCollection);
          }
        });
      }
    } else {
      new NetworkTask<ShowCollection>(callback) {
        @Override
        protected ShowCollection doNetworkCalls() throws RetrofitError {
          return getShowCollection();
        }
      }.setTag(tag).execute();
    }
  }

  /**
   * A missing or empty shows list fails with BadResponseException. Every show is also stored in
   * mShowsMap, replacing entries with the same id, so getShowById can answer from memory
   * afterwards.
   */
  @WorkerThread
  private void parseDiscoverResponse(Response response) {
    updateTokenIfNeeded(response);

    try {
      BFVideoApiResponse apiResponse = mMapper.fromJson(response.getBody().in());
      if (apiResponse == null || apiResponse.data == null || apiResponse.data.shows == null
          || apiResponse.data.shows.isEmpty()) {

        String msg = "Error retrieving discover page";
        msg = concatenateMetaMessage(msg, apiResponse);
        throw new BadResponseException(msg);
      }

      // At this point, we can store off the Show Collection.
      mShowCollection = new ShowCollection();
      mShowCollection.setShows(apiResponse.data.shows);

      // Store off each show for future use
      for (Show show : apiResponse.data.shows) {
        mShowsMap.put(show.getId(), show);
      }

      onDataUpdated(mShowCollection);
    } catch (IOException ex) {
      throw new BadResponseException("Error retrieving discover page", ex);
    }
  }

  /**
   * Blocking; after the first successful load, every call returns the same list instance.
   */
  @Override
  public List<Show> getShows() {
    if (mShows == null) {
      ensureAccountToken();
      Response response = getService().getShows();
      parseShowsResponse(response);
    }
    return mShows;
  }

  @Override
  public void getShows(@Nullable Callback<List<Show>> callback) {
    getShows(null, callback);
  }

  /**
   * A hit posts the shared list to the main thread; a miss loads it in a NetworkTask.
   */
  @Override
  public void getShows(@Nullable Object tag, @Nullable final Callback<List<Show>> callback) {
    if (mShows != null) {
      if (callback != null) {
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            callback.onDataRetrieved(mShows);
          }
        });
      }
    } else {
      new NetworkTask<List<Show>>(callback) {
        @Override
        protected List<Show> doNetworkCalls() throws RetrofitError {
          return getShows();
        }
      }.setTag(tag).execute();
    }
  }

  /**
   * Creates the list on first use and appends every returned show. Only shows whose id is already
   * in mShowsMap are replaced there and announced through onDataUpdated. A show first seen here
   * goes into mShows but not the map, so getShowById still fetches it.
   */
  @WorkerThread
  private void parseShowsResponse(Response response) {
    updateTokenIfNeeded(response);

    try {
      BFVideoApiResponse apiResponse = mMapper.fromJson(response.getBody().in());
      if (apiResponse == null || apiResponse.data == null || apiResponse.data.shows == null
          || apiResponse.data.shows.isEmpty()) {

        String msg = "Error retrieving shows";
        msg = concatenateMetaMessage(msg, apiResponse);
        throw new BadResponseException(msg);
      }

      if (mShows == null) {
        mShows = new ArrayList<>();
      }

      mShows.addAll(apiResponse.data.shows);

      for (Show show : apiResponse.data.shows) {
        if (mShowsMap.containsKey(show.getId())) {
          mShowsMap.put(show.getId(), show);
          onDataUpdated(show);
        }
      }
    } catch (IOException ex) {
      throw new BadResponseException("Error retrieving shows", ex);
    }
  }

  /**
   * Blocking; on a miss, the single show is fetched and the map is read again. The parse step
   * stores the show under the id from the body, so the lookup finds it only when that id equals
   * showId.
   */
  @Override
  public Show getShowById(String showId) {
    Show show = mShowsMap.get(showId);

    if (show == null) {
      ensureAccountToken();
      Response response = getService().getShow(showId);
      parseShowByIdResponse(showId, response);
      show = mShowsMap.get(showId);
    }

    return show;
  }

  @Override
  public void getShowById(final String id, Callback<Show> callback) {
    getShowById(id, null, callback);
  }

  /**
   * A hit posts the cached show to the main thread; a miss fetches it in a NetworkTask.
   */
  @Override
  public void getShowById(final String showId, Object tag, final Callback<Show> callback) {
    final Show show = mShowsMap.get(showId);

    if (show != null) {
      if (callback != null) {
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            callback.onDataRetrieved(show);
          }
        });
      }
    } else {
      new NetworkTask<Show>(callback) {
        @Override
        protected Show doNetworkCalls() throws RetrofitError {
          return getShowById(showId);
        }
      }.setTag(tag).execute();
    }
  }

  /**
   * A null data.show is a failure; otherwise the show is stored under its own id and observers are
   * notified.
   */
  @WorkerThread
  private void parseShowByIdResponse(String id, Response response) {
    updateTokenIfNeeded(response);

    try {
      BFVideoApiResponse apiResponse = mMapper.fromJson(response.getBody().in());
      if (apiResponse == null || apiResponse.data == null || apiResponse.data.show == null) {

        String msg = String.format("Error retrieving show by id %s", id);
        msg = concatenateMetaMessage(msg, apiResponse);
        throw new BadResponseException(msg);
      }

      Show show = apiResponse.data.show;
      mShowsMap.put(show.getId(), show);
      onDataUpdated(show);
    } catch (IOException ex) {
      String msg = String.format("Error retrieving show by id %s", id);
      throw new BadResponseException(msg, ex);
    }
  }

  /**
   * For example, show "42" and page 2 give the key "42_2", so each page of a show is cached on its
   * own.
   */
  private String getShowDetailPageCacheKey(String showId, int page) {
    return showId + "_" + page;
  }

  /**
   * Blocking; a miss fetches and parses the page, and either way the caller gets a clone of the
   * cached page.
   */
  @Override
  public ShowDetailPage getShowDetailPage(String showId, int page) {
    ShowDetailPage detailPage = mShowDetailPageMap.get(getShowDetailPageCacheKey(showId, page));

    if (detailPage == null) {
      ensureAccountToken();
      Response response = getService().getVideosForShow(showId, page);
      parseShowPageResponse(showId, page, response);
      detailPage = mShowDetailPageMap.get(getShowDetailPageCacheKey(showId, page));
    }

    // Return a clone so we're not exposing an internal object
    return detailPage != null ? detailPage.clone() : null;
  }

  @Override
  public void getShowDetailPage(final String id, int page, Callback<ShowDetailPage> callback) {
    getShowDetailPage(id, page, null, callback);
  }

  /**
   * A cached page is posted to the main thread as a clone, so the receiver can change it without
   * touching the cache.
   */
  @Override
  public void getShowDetailPage(final String showId, final int page, Object tag,
      final Callback<ShowDetailPage> callback) {
    final ShowDetailPage detailPage =
        mShowDetailPageMap.get(getShowDetailPageCacheKey(showId, page));

    if (detailPage != null && callback != null) {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          callback.onDataRetrieved(detailPage.clone());
        }
      });
    } else {
      new NetworkTask<ShowDetailPage>(callback) {
        @Override
        protected ShowDetailPage doNetworkCalls() throws RetrofitError {
          return getShowDetailPage(showId, page);
        }
      }.setTag(tag).execute();
    }

  }

  /**
   * An empty videos list is a failure. The show is resolved and attached to each video, and each
   * video is cached by id so getVideoById finds videos first seen on detail pages.
   */
  @WorkerThread
  private void parseShowPageResponse(String showId, int page, Response response) {
    updateTokenIfNeeded(response);

    try {
      BFVideoApiResponse apiResponse = mMapper.fromJson(response.getBody().in());
      if (apiResponse == null || apiResponse.data == null || apiResponse.data.videos == null
          || apiResponse.data.videos.isEmpty()) {

        String msg = String.format("Error retrieving videos for show with id %s", showId);
        msg = concatenateMetaMessage(msg, apiResponse);
        throw new BadResponseException(msg);
      }
      List<Video> videos = apiResponse.data.videos;

      // If the app has the Portrait hack enabled, this will just return a list that only
      // contains the portrait video
      if (mIsPortraitHackEnabled) {
        // Keeps the page length: 12 returned videos become 12 references to the single portrait
        // video.
        videos = createPortraitVideoWithSize(videos.size());
      }

      // May block on a network fetch when the show is not in mShowsMap yet.
      Show show = getShowById(showId);
      for (Video video : videos) {
        video.setShow(show);
        mVideosMap.put(video.getId(), video);
      }

      ShowDetailPage detailPage = new ShowDetailPage();
      detailPage.show = show;
      detailPage.meta = apiResponse.meta;
      detailPage.videos = videos;
      detailPage.pageNumber = page;

      mShowDetailPageMap.put(getShowDetailPageCacheKey(showId, page), detailPage);
      onDataUpdated(page);
    } catch (IOException ex) {
      String msg = String.format("Error retrieving videos for show with id %s", showId);
      throw new BadResponseException(msg, ex);
    }
  }

  /**
   * Every element is the same Video instance; a size of 0 gives an empty list.
   */
  private List<Video> createPortraitVideoWithSize(int size) {
    Video portraitVideo = getVideoById(sPortraitVideoId);
    List<Video> videos = new ArrayList<>();

    for (int i = 0; i < size; i++) {
      videos.add(portraitVideo);
    }

    return videos;
  }

  /**
   * Blocking; a miss fetches the video and reads the map again, since the parse step stores the
   * video under the id from the body.
   */
  @Override
  public Video getVideoById(String id) {
    Video video = mVideosMap.get(id);

    if (video == null) {
      ensureAccountToken();
      Response response = getService().getVideo(id);
      parseGetVideoByIdResponse(id, response);
      video = mVideosMap.get(id);
    }

    return video;
  }

  @Override
  public void getVideoById(final String id, Callback<Video> callback) {
    getVideoById(id, null, callback);
  }

  /**
   * A hit posts the cached video to the main thread; a miss fetches it in a NetworkTask.
   */
  @Override
  public void getVideoById(final String id, Object tag, final Callback<Video> callback) {
    final Video video = mVideosMap.get(id);

    if (video != null) {
      if (callback != null) {
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            callback.onDataRetrieved(video);
          }
        });
      }
    } else {
      new NetworkTask<Video>(callback) {
        @Override
        protected Video doNetworkCalls() throws RetrofitError {
          return getVideoById(id);
        }
      }.setTag(tag).execute();
    }

  }

  /**
   * A null data.video is a failure; otherwise the video is cached by its own id and observers are
   * notified.
   */
  @WorkerThread
  private void parseGetVideoByIdResponse(String id, Response response) {
    updateTokenIfNeeded(response);

    try {
      BFVideoApiResponse apiResponse = mMapper.fromJson(response.getBody().in());
      if (apiResponse == null || apiResponse.data == null || apiResponse.data.video == null) {

        String msg = String.format("Error retrieving video by id %s", id);
        msg = concatenateMetaMessage(msg, apiResponse);
        throw new BadResponseException(msg);
      }

      Video video = apiResponse.data.video;
      mVideosMap.put(video.getId(), video);

      onDataUpdated(video);
    } catch (IOException ex) {
      String msg = String.format("Error retrieving video by id %s", id);
      throw new BadResponseException(msg, ex);
    }
  }

  /**
   * Looks for an exact, case-sensitive "X-Token" header name and stores its value only if it
   * differs from the current token; if there are several, the last one wins. A response without
   * that header only logs a warning and keeps the stored token.
   */
  private void updateTokenIfNeeded(Response response) {
    if (response == null) {
      Timber.d("Response was null");
      return;
    }

    if (response.getHeaders() == null) {
      mApiConfiguration.setToken(null);
      Timber.w("No headers were found for response from request %s", response.getUrl());
    }

    boolean foundTokenHeader = false;
    for (Header header : response.getHeaders()) {
      if (header.getName().equals("X-Token")) {
        foundTokenHeader = true;

        String token = header.getValue();
        String curToken = mApiConfiguration.getToken();

        if (curToken == null || !curToken.equals(token)) {
          mApiConfiguration.setToken(token);
          Timber.d("token updated");
        }
      }
    }

    if (!foundTokenHeader) {
      Timber.w("No token was found in headers for response from request %s", response.getUrl());
    }
  }

  /**
   * For example, "Error retrieving shows" with meta message "Invalid token" becomes "Error
   * retrieving shows, error message = Invalid token". A null response, null meta or empty message
   * returns msg unchanged.
   */
  private String concatenateMetaMessage(String msg, BFVideoApiResponse response) {
    if (response == null || response.meta == null || TextUtils.isEmpty(response.meta.message)) {
      return msg;
    }
    msg = msg + ", error message = " + response.meta.message;
    return msg;
  }

  /**
   * Runs doNetworkCalls on a background thread and reports on the main thread. A non-null result
   * goes to onDataRetrieved; otherwise onError gets the caught error. The task registers in
   * mTaskList before running and removes itself on completion or cancellation.
   */
  private abstract class NetworkTask<R> extends AsyncTask<Void, Void, Void> {

    private VideoProvider.Callback<R> mCallback;
    private Throwable mError;
    private R mResult;
    private Object mTag;

    public NetworkTask(VideoProvider.Callback<R> callback) {
      mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      synchronized (mTaskList) {
        mTaskList.add(this);
      }
    }

    @Override
    protected final Void doInBackground(Void... params) {
      try {
        // Only RetrofitError and BadResponseException are caught. A null result with no exception
        // still reaches onError, with a null Throwable.
        mResult = doNetworkCalls();
      } catch (RetrofitError | BadResponseException exception) {
        mError = exception;
        Timber.e(exception, exception.getMessage());
      }

      return null;
    }

    protected abstract R doNetworkCalls() throws RetrofitError, BadResponseException;

    /**
     * AsyncTask calls onCancelled instead of this for a cancelled task, so a cancelled request
     * never reaches its callback.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
      if (mCallback != null) {
        if (mResult != null) {
          mCallback.onDataRetrieved(mResult);
        } else {
          mCallback.onError(mError);
        }
      } else {
        Timber.d("callback was null");
      }
      synchronized (mTaskList) {
        mTaskList.remove(this);
      }
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
      synchronized (mTaskList) {
        mTaskList.remove(this);
      }
    }

    /**
     * Returns this so the tag can be set between construction and execute(); a task left with a
     * null tag can only be stopped by cancelAll.
     */
    public NetworkTask<R> setTag(Object tag) {
      mTag = tag;
      return this;
    }

  }

}
