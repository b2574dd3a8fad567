package com.velvera.videoapp.data;

import android.support.annotation.CallSuper;

import com.velvera.videoapp.data.model.PageModel;
import com.velvera.videoapp.data.model.PageModelHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 *
 *         This model contains all of the logic needed for keeping track of pages, making
 *         load requests, and cancelling requests. It's written in a way that should
 *         be reusable for various feeds. Additionally the handling of responses
 *         is left abstract. Override {@link #onLoad(int, VideoProvider.Callback)}
 *         to make the request and {@link #onDataRetrieved(PageModel)} to process the
 *         response.
 */
public abstract class AbstractFeedModel<T extends PageModel> implements VideoProvider.Callback<T> {

  private VideoProvider.Callback<PageModel> mCallback;
  private List<T> mFeedPages = new ArrayList<>();
  private int mCurrentPage;
  private boolean mIsLoading = false;

  public List<T> getFeedPages() {
    return mFeedPages;
  }

  public boolean isLoading() {
    return mIsLoading;
  }

  /**
   * With no pages loaded this returns true so the first load can start; after that the last page's
   * next flag decides.
   */
  public boolean hasMore() {
    if (!mFeedPages.isEmpty()) {
      T lastPage = mFeedPages.get(mFeedPages.size() - 1);
      return PageModelHelper.hasNext(lastPage);
    }

    return true;
  }

  /*
   * Subclasses must implement these methods to load/cancel the request.
   */
  protected abstract void onLoad(int page, VideoProvider.Callback<T> callback);

  protected abstract void onCancelLoad();

  public final void loadNextPage(VideoProvider.Callback<PageModel> callback) {
    if (!hasMore()) {
      Timber.w("There are no more pages to load.");
      return;
    }

    if (mIsLoading) {
      Timber.w("Loading is already in progress");
      return;
    }

    // Set before onLoad so a second loadNextPage during the request is ignored; only one pending
    // callback is kept.
    mIsLoading = true;
    mCallback = callback;

    // mCurrentPage starts at 0, so the first request is page 1; after page 3 arrives the next
    // request is page 4.
    onLoad(mCurrentPage + 1, this);
  }

  /**
   * @see VideoProvider.Callback
   */
  @Override
  @CallSuper
  public void onDataRetrieved(T data) {
    mIsLoading = false;

    if (data != null) {
      // A null result clears the loading flag but doesn't advance the page, so the next call asks
      // for the same page again.
      mCurrentPage = data.pageNumber;
      mFeedPages.add(data);
    }

    if (mCallback != null) {
      // The callback is one-shot and is dropped before delivery, so a loadNextPage it makes keeps
      // its own callback.
      VideoProvider.Callback<PageModel> callback = mCallback;
      mCallback = null;
      callback.onDataRetrieved(data);
    }
  }

  /**
   * @see VideoProvider.Callback
   */
  @Override
  @CallSuper
  public void onError(Throwable throwable) {
    mIsLoading = false;
    if (mCallback != null) {
      VideoProvider.Callback<PageModel> callback = mCallback;
      mCallback = null;
      callback.onError(throwable);
    }
  }

  public final void cancelLoad() {
    onCancelLoad();

    // A response arriving after cancel is still stored by onDataRetrieved but is not forwarded to
    // any caller.
    mCallback = null;
    mIsLoading = false;
  }

}
