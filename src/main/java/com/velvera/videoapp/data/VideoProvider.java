package com.velvera.videoapp.data;

import android.content.Context;
import android.support.annotation.Nullable;

import com.velvera.videoapp.data.model.FeedPage;
import com.velvera.videoapp.data.model.Show;
import com.velvera.videoapp.data.model.ShowCollection;
import com.velvera.videoapp.data.model.ShowDetailPage;
import com.velvera.videoapp.data.model.Video;

import java.util.List;

/**
 * Interface definition for a video content provider.
 */
public abstract class VideoProvider {

    /**
     * Observers added through addObserver() and removeObserver() are kept here.
     */
    protected Observable mObservable = new Observable();

    private static volatile VideoProvider sInstance;

    /**
     * Lazily creates one BFVideoProvider for the process. Only the context from the first call is
     * used; contexts passed later are ignored.
     */
    public static VideoProvider getInstance(Context context) {
        if (sInstance == null) {
            synchronized (VideoProvider.class) {
                if (sInstance == null) {
                    sInstance = new BFVideoProvider(context);
                }
            }
        }

        return sInstance;
    }

    public void addObserver(Observer observer) {
        mObservable.addObserver(observer);
    }

    public void removeObserver(Observer observer) {
        mObservable.removeObserver(observer);
    }

    /**
     * Cancels all asynchronous requests made in case the interface needs to be reset or the callback is stale.
     */
    public abstract void cancelAll();

    /**
     * Cancels an asynchronous requests made in case the interface needs to be reset or the callback is stale.
     *
     * @param tag the tag that identifies the network call.
     */
    public abstract void cancel(Object tag);

    /**
     * Returns the list of shows.
     *
     * @return instance of list of shows
     */
    public abstract List<Show> getShows();

    /**
     * Returns the collection directly. The overloads below deliver it through a Callback instead.
     */
    public abstract ShowCollection getShowCollection();


    /**
     * Returns the show collection.
     */
    public abstract void getShowCollection(@Nullable Callback<ShowCollection> callback);

    /**
     * Returns the show collection.
     */
    public abstract void getShowCollection(@Nullable Object tag, @Nullable Callback<ShowCollection> callback);

    /**
     * Same as the tagged overload but without a tag, so the request cannot be cancelled
     * selectively with cancel(tag).
     */
    public abstract void getShows(@Nullable Callback<List<Show>> callback);

    /**
     * Gets all available shows.
     */
    public abstract void getShows(@Nullable Object tag, @Nullable Callback<List<Show>> callback);

    /**
     * Returns the show directly instead of through a callback.
     */
    public abstract Show getShowById(String showId);

    /**
     * Gets the show with the given ID.
     *
     * @param showId id to fetch Show
     */
    public abstract void getShowById(String showId, @Nullable Callback<Show> callback);

    /**
     * Gets the show with the given ID.
     *
     * @param showId id to fetch Show
     */
    public abstract void getShowById(String showId, @Nullable Object tag, @Nullable Callback<Show> callback);

    /**
     * Gets the {@link com.velvera.videoapp.data.model.Video} with the given ID.
     *
     * @param videoId id to fetch Video
     */
    public abstract Video getVideoById(String videoId);

    /**
     * Gets the {@link com.velvera.videoapp.data.model.Video} with the given ID.
     *
     * @param videoId id to fetch Video
     */
    public abstract void getVideoById(String videoId, @Nullable Callback<Video> callback);

    /**
     * Gets the {@link com.velvera.videoapp.data.model.Video} with the given ID.
     *
     * @param videoId id to fetch Video
     */
    public abstract void getVideoById(String videoId, @Nullable Object tag, @Nullable Callback<Video> callback);

    /**
     * Returns the feed page matching the given page number.
     *
     * @param pageNumber the page number.
     */
    public abstract FeedPage getFeedPage(int pageNumber);

    /**
     * Returns the feed page matching the given page number.
     *
     * @param pageNumber the page number.
     */
    public abstract void getFeedPage(int pageNumber, @Nullable Callback<FeedPage> callback);

    /**
     * Returns the feed page matching the given page number.
     *
     * @param pageNumber the page number.
     */
    public abstract void getFeedPage(int pageNumber, @Nullable Object tag, @Nullable Callback<FeedPage> callback);

    /**
     * Returns the page of {@link com.velvera.videoapp.data.model.Show} with the given ID.
     *
     * @param showId id to fetch Show
     */
    public abstract ShowDetailPage getShowDetailPage(String showId, int pageNumber);

    /**
     * Gets the page of {@link com.velvera.videoapp.data.model.Show} with the given ID.
     *
     * @param showId id to fetch Show
     */
    public abstract void getShowDetailPage(String showId, int pageNumber, @Nullable Callback<ShowDetailPage> callback);

    /**
     * Gets the page of {@link com.velvera.videoapp.data.model.Show} with the given ID.
     *
     * @param showId id to fetch Show
     */
    public abstract void getShowDetailPage(String showId, int pageNumber, @Nullable Object tag, @Nullable Callback<ShowDetailPage> callback);

    /**
     * Clears any video caches.
     */
    public abstract void clearCache();

    /**
     * Generic callback interface.
     */
    public interface Callback<T> {
        /**
         * Receives the result of a successful request.
         */
        void onDataRetrieved(T resultObject);
        /**
         * Receives the failure of a request; may be passed on to an ErrorHandler.
         */
        void onError(Throwable error);
    }

    /**
     * Sorts request failures into categories, with one hook per category.
     */
    public interface ErrorHandler {

        /**
         * Returns true when the error was dealt with. SnackbarErrorHandler always returns true.
         */
        boolean handleError(Throwable throwable);

        void onInvalidCredentialsError();

        void onConnectionTimeoutError();

        void onNoConnectionError();

        void onUnknownError();

    }
}
