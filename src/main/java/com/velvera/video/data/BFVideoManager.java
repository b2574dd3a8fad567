/*
 * Keeps a process-wide cache of video collections: it reads Collection, Video and CollectionVideo
 * rows through ORMLite DAOs, refreshes them from the remote API on a background AsyncTask, and
 * tells registered observers when a refresh ends. The singleton is built eagerly, and its
 * constructor loads the saved API token and last-update time from SharedPreferences, then fills
 * the in-memory collection list from the database, sorted by order. refreshCache starts at most
 * one UpdateTask at a time. The task fetches the collections, requesting a token first if none is
 * held, parses them and writes everything in one batch. Back on the main thread it replaces the
 * in-memory list, stores the timestamp and posts the result to each observer through the Handler.
 */
package com.velvera.video.data;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.velvera.library.database.BFDatabaseConfig;
import com.velvera.library.database.BFDatabaseHelper;
import com.velvera.library.database.BFObjectMapper;
import com.velvera.library.database.model.Collection;
import com.velvera.library.database.model.CollectionVideo;
import com.velvera.library.database.model.Video;
import com.velvera.library.network.BFVideoApiClient;
import com.velvera.video.BFVideoApp;
import com.velvera.video.utils.BFLog;
import com.velvera.video.utils.WeakHashSet;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit.client.Header;
import retrofit.client.Response;

public class BFVideoManager {

    //region - Enums

	public enum State{
		IDLE,
		UPDATING;
	}

    //endregion

    //region - Static Memory/Final/Instance Variables

    private static BFVideoManager ourInstance = new BFVideoManager();

    /**
     * Fixed to the PROD domain; its token is seeded from preferences in initialize and replaced
     * whenever a response carries an X-Token header.
     */
    private BFVideoApiClient mApiClient = new BFVideoApiClient(BFVideoApiClient.Domain.PROD);

    /**
     * Both are resolved lazily from the application, and the eager singleton calls initialize at
     * class load, so the application must already provide them when BFVideoManager is first
     * touched.
     */
    private BFDatabaseHelper mDatabaseHelper;
    private SharedPreferences mSharedPreferences;

    //keep a weak reference to all observers
    private WeakHashSet<Observer> observers = new WeakHashSet<Observer>();
    /**
     * Adding, removing and the notify loop all lock this object, so the observer set cannot change
     * while it is being iterated.
     */
    private final Object syncObject = new Object();
    /**
     * new Handler() binds to the Looper of the thread that builds the singleton, so observer
     * callbacks run on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * -1 means no successful refresh has been recorded; isCacheUpdated depends on this value.
     */
    private long mUpdatedAt = -1;
    /**
     * The same list instance lives as long as the manager; refreshes clear and refill it in place,
     * so a list returned by getCollections reflects later changes.
     */
    private List<Collection> mCollections = new ArrayList<>();

    /**
     * volatile so a state or flag written on one thread is seen by readers on any other thread.
     */
    private volatile State mState = State.IDLE;
    private volatile boolean isInitialized = false;

    /**
     * Non-null while a refresh is running; refreshCache checks it to avoid starting a second task,
     * and onPostExecute resets it.
     */
    private UpdateTask mUpdateTask = null;

    //endregion

    //region - Initialize

    private BFVideoManager() {
        initialize();
    }

    public static BFVideoManager getInstance() {
        return ourInstance;
    }

    public void initialize(){
        // An empty stored token makes the next UpdateTask request a new one before it fetches
        // collections.
        mApiClient.setToken(getSharedPreferences().getString("X_TOKEN", ""));
        mUpdatedAt = getSharedPreferences().getLong("CACHE_UPDATE_TIMESTAMP", -1);
        // The flag is set only after the collections are loaded, and the volatile write means a
        // reader that sees true also sees the loaded list.
        refreshCollection();
        isInitialized = true;
    }

    //endregion Initialize

    //region - Public Methods

    public long getUpdatedAt() {
        return mUpdatedAt;
    }

    public State getState(){
		return mState;
	}

    public boolean isInitialized(){
        return isInitialized;
    }

    public boolean isCacheUpdated(){
        // Both conditions must hold. A fresh install still has the -1 timestamp, and a successful
        // refresh that returned no collections leaves the list empty, so each case reads as not
        // updated.
        return !mCollections.isEmpty() && mUpdatedAt != -1;
    }

	public boolean isUpdatingCache(){
		return mState == State.UPDATING;
	}

	public List<Collection> getCollections(){
		return mCollections;
	}

	/**
	 * Resolved on first call and cached; there is no locking here.
	 */
	public BFDatabaseHelper getDatabaseHelper(){
		if(mDatabaseHelper == null){
			mDatabaseHelper = BFVideoApp.getDatabaseHelper();
		}
		return mDatabaseHelper;
	}

	public SharedPreferences getSharedPreferences(){
		if(mSharedPreferences == null){
			mSharedPreferences = BFVideoApp.getApp().getSharedPrefs();
		}
		return mSharedPreferences;
	}

	/* Getters retrieving Objects from the database */

    public List<CollectionVideo> getAllCollectionVideos(){
        // Stays null if the query throws, so callers get null on error rather than an empty list.
        List<CollectionVideo> collectionVideos = null;
        try {
            Dao<CollectionVideo, String> cvDao = getDatabaseHelper().getDao(CollectionVideo.class);
            collectionVideos = cvDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return collectionVideos;
    }

	public Video getVideo(String id){
		// A null id returns null without touching the database.
		return id == null ? null : this.<Video>getEntityWithId(id, Video.class);
	}

    public Collection getCollection(String id){
        return id == null ? null : this.<Collection>getEntityWithId(id, Collection.class);
    }

	public CollectionVideo getCollectionVideo(String id){
        return id == null ? null : this.<CollectionVideo>getEntityWithId(id, CollectionVideo.class);
	}

    /**
     * Finds the videos whose text matches, then keeps one CollectionVideo row per video_id through
     * group by, since one video can belong to several collections. Returns null if this query
     * throws.
     */
    public List<CollectionVideo> getCollectionVideosWithQuery(String query){
        List<CollectionVideo> collectionVideos = null;
        try {
            Dao<CollectionVideo, String> cvDao = getDatabaseHelper().getDao(CollectionVideo.class);
            QueryBuilder<CollectionVideo, String> sql = cvDao.queryBuilder();
            sql.where().in("video_id", getVideosWithQuery(query));
            sql.groupBy("video_id");
            collectionVideos = cvDao.query(sql.prepare());
        } catch (SQLException ex) {
            BFLog.e(this, "Error retrieving CollectionVideo for query " + query, ex);
        }
        return collectionVideos;
    }

    /**
     * A query of "cat" becomes the pattern %cat%, so any title or description containing it
     * matches. Results are sorted oldest first by createdAt, and the method returns null on
     * SQLException.
     */
    private List<Video> getVideosWithQuery(String query){
        List<Video> videos = null;
        try {
            Dao<Video, String> videoDao = getDatabaseHelper().getDao(Video.class);
            QueryBuilder<Video, String> sql = videoDao.queryBuilder();
            // bind the user's search text as arguments instead of inlining it into the SQL
            sql.where().like("title", new SelectArg("%" + query + "%")).or().like("description", new SelectArg("%" + query + "%"));
            sql.orderBy("createdAt", true);
            videos = videoDao.query(sql.prepare());
        } catch (SQLException ex) {
            BFLog.e(this, "Error retrieving CollectionVideo for query " + query, ex);
        }
        return videos;
    }

    public List<CollectionVideo> getCollectionVideosForCollection(String id){
        List<CollectionVideo> collectionVideos = null;
        try {
            Dao<CollectionVideo, String> cvDao = getDatabaseHelper().getDao(CollectionVideo.class);
            // Returns every link row for the given collection id, or null if the query fails.
            collectionVideos = cvDao.query(
                    cvDao.queryBuilder().where().eq("collection_id", id).prepare());
        } catch (SQLException ex) {
            BFLog.e(this, "Error retrieving CollectionVideo for " + id, ex);
        }
        return collectionVideos;
    }

	/**
	 * The lookup is unchecked, so the caller's type argument must match clazz. Returns null when
	 * no row has the id or when the query throws.
	 */
	private <T> T getEntityWithId(String id, Class clazz){
		T obj = null;
		try {
			Dao dao = getDatabaseHelper().getDao(clazz);
			obj = (T)dao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return obj;
	}

	private void refreshCollection(){
		try {
			Dao<Collection, String> collectionDao = getDatabaseHelper().getDao(Collection.class);
			List<Collection> collections = collectionDao.queryForAll();
			// The query runs before the clear, so a failed read leaves the previous list
			// untouched.
			mCollections.clear();
			mCollections.addAll(collections);
			Collections.sort(mCollections, new Comparator<Collection>() {
				@Override
				public int compare(Collection c1, Collection c2) {
					// Sorts ascending by order, for example orders 5 and 3 give 2, so 3 comes
					// first.
					return (int) (c1.getOrder() - c2.getOrder());
				}
			});
		} catch (SQLException ex) {
			BFLog.e(this, "Error retrieving collections from database", ex);
		}
	}

	public void refreshCache(){
        // Only one UpdateTask at a time; a second call while one runs is logged and ignored.
        if(mUpdateTask == null){
            mUpdateTask = new UpdateTask();
            mUpdateTask.execute();
        }else{
            BFLog.d(this, "refresh task has already started");
        }
	}

	/**
	 * Empties the in-memory list, every table in TABLE_CLASSES and ORMLite's global DAO caches.
	 * mUpdatedAt and the stored timestamp are left as they are, so isCacheUpdated turns false only
	 * because the list is now empty.
	 */
	public void clearCache(){
		BFLog.d(this, "Clearing cache started");
        mCollections.clear();
        try {
            for (Class c : BFDatabaseConfig.TABLE_CLASSES) {
                Dao dao = getDatabaseHelper().getDao(c);
                // The DAO's object cache is dropped along with the table, so cached objects cannot
                // outlive their rows.
                dao.clearObjectCache();
                TableUtils.clearTable(getDatabaseHelper().getConnectionSource(), c);
            }
        } catch (SQLException e) {
            BFLog.e(this, "Error clearing cache", e);
        }
        DaoManager.clearCache();
        DaoManager.clearDaoCache();
        BFLog.d(this, "Finished clearing cache");
    }

    /**
     * Upserts the collections first, then each CollectionVideo together with its Video. UpdateTask
     * runs it inside callBatchTasks. The first SQLException aborts the loop and propagates.
     */
    public void createOrUpdate(List<Collection> collections, List<CollectionVideo> collectionVideos) throws SQLException {
        long startTime = System.currentTimeMillis();
        int numberOfItems = 0;
        BFLog.d(this, "createOrUpdate starting db write");
        if(collections != null && collections.size() > 0){
            numberOfItems+=collections.size();
            Dao<Collection, String> collectionDao = getDatabaseHelper().getDao(Collection.class);
            for (Collection collection : collections) {
                collectionDao.createOrUpdate(collection);
            }
        }
        if(collectionVideos != null && collectionVideos.size() > 0){
            numberOfItems+= collectionVideos.size();
            Dao<Video, String> videoDao = getDatabaseHelper().getDao(Video.class);
            Dao<CollectionVideo, String> cvDao = getDatabaseHelper().getDao(CollectionVideo.class);
            // Several links can share one Video, so each video is written only once. For example,
            // three links to two distinct videos give 2 video writes and 3 link writes, and
            // numberOfItems gains 3 + 2 = 5.
            HashSet<String> updatedVideos = new HashSet<>();
            for (CollectionVideo cv : collectionVideos) {
                Video video = cv.getVideo();
                if(!updatedVideos.contains(video.getId())){
                    videoDao.createOrUpdate(video);
                    updatedVideos.add(video.getId());
                    numberOfItems++;
                }
                cvDao.createOrUpdate(cv);
            }
        }
        double elapsedTime = (double)(System.currentTimeMillis()-startTime)/1000;
        BFLog.d(this, "Finished db write in " + elapsedTime + " secs for " + numberOfItems + " items.");
    }

    public boolean addWeakObserver(Observer observer){
        synchronized (syncObject){
            // Returns whatever the set's add reports, so re-adding an observer already present
            // returns that result as-is.
            return observers.add(observer);
        }
    }

    public boolean removeObserver(Observer observer){
        synchronized (syncObject){
            return observers.remove(observer);
        }
    }

    //endregion

    //region - Private Methods

    private void notifyUpdateCacheCompleted(final boolean success, final String message){
        // Each observer gets its own Runnable on mHandler, so the callbacks run later on the
        // Handler's thread, outside the lock.
        synchronized (syncObject){
            for(final Observer o : observers){
                mHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        o.onUpdateCacheCompleted(success, message);
                    }
                });
            }
        }
    }

    //endregion

    //region - UpdateTask

	private class UpdateTask extends AsyncTask<Void, Void, Boolean>{
		
		/**
		 * Set in onPreExecute and used in onPostExecute to log how long the refresh took.
		 */
		private long startTimestamp = 0;
		/**
		 * Filled in doInBackground and read in onPostExecute; AsyncTask runs these steps in order,
		 * so they use no locking of their own.
		 */
		final List<Collection> collections = new ArrayList<>();
		final List<CollectionVideo> collectionVideos = new ArrayList<>();

		BFObjectMapper mapper = new BFObjectMapper();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs before doInBackground, so isUpdatingCache reports true as soon as
			// execute returns.
			mState = State.UPDATING;
			startTimestamp = System.currentTimeMillis();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			BFLog.d(this, "Started retrieving videos....");
			boolean success = true;
			JsonFactory f = new JsonFactory();
            try {
                // requestToken stores any token it receives, and the collections call then uses
                // that token.
                if(TextUtils.isEmpty(mApiClient.getToken())){
                    requestToken();
                }
                Response response = mApiClient.getService().getCollections();
                updateToken(response);
                JsonParser jp = f.createParser(response.getBody().in());
                List<BFObjectMapper.CollectionHolder> list = mapper.parseCollectionList(jp);
                // Each holder's collection carries its own CollectionVideo list, and this loop
                // flattens those lists into one list for the database write.
                for(BFObjectMapper.CollectionHolder holder : list){
                    collections.add(holder.collection);
                    collectionVideos.addAll(holder.collection.getCollectionVideos());
                }
            }catch (Exception ex){
                BFLog.e(this, "Error parsing collections", ex);
                // A token, fetch or parse failure ends the refresh before anything is written to
                // the database.
                return false;
            }
			try {
                Dao collectionDao = getDatabaseHelper().getDao(Collection.class);
                // All upserts run inside one callBatchTasks call, so ORMLite applies them as a
                // single batch.
                collectionDao.callBatchTasks(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        createOrUpdate(collections, collectionVideos);
                        return true;
                    }
                });
            }catch(Exception ex){
                BFLog.e(this, "Error writing to the database", ex);
                success = false;
            }
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			// The state returns to IDLE before the observers are notified, so their callbacks see
			// isUpdatingCache as false.
			mState = State.IDLE;
			if(success){
                mUpdatedAt = System.currentTimeMillis();
                getSharedPreferences().edit().putLong("CACHE_UPDATE_TIMESTAMP", mUpdatedAt).apply();
                double elapsedTime = (double)(mUpdatedAt-startTimestamp)/1000;
				mCollections.clear();
				mCollections.addAll(collections);
                // A successful but empty response still clears the list and stamps the time; here
                // it only changes the log line.
                if(!collections.isEmpty()){
                    BFLog.d(this, "updating cache completed in " + elapsedTime);
                }else{
                    BFLog.d(this, "There was an error while initializing");
                }
			}
			// Observers are called on failure too, with the same message text; only the success
			// flag differs.
			notifyUpdateCacheCompleted(success, "Initializing completed");
            // Cleared last, so a callback that calls refreshCache still sees the task as running
            // and is ignored.
            mUpdateTask = null;
		}

        private void requestToken(){
            BFLog.d(this, "Requesting token");
            Response response = mApiClient.getService().requestToken();
            updateToken(response);
        }

        /**
         * Stores the first X-Token header in the client and in preferences. A response without
         * that header sets the client's token to null and leaves the stored preference unchanged,
         * so the next refresh requests a new token. A null response changes nothing. The header
         * name match is case-sensitive.
         */
        private void updateToken(Response response){
            if(response == null){
                BFLog.d(this, "Response was null");
            }else{
                if(response.getHeaders() != null) {
                    for (Header h : response.getHeaders()) {
                        if (h.getName().equals("X-Token")) {
                            String token = h.getValue();
                            mApiClient.setToken(token);
                            getSharedPreferences().edit()
                                    .putString("X_TOKEN", token)
                                    .apply();
                            BFLog.d("token updated");
                            return;
                        }
                    }
                }
                mApiClient.setToken(null);
                BFLog.d(this, "X-Token not found");
            }
        }
	}

    //endregion

    //region - Observer

    public interface Observer {
		void onUpdateCacheCompleted(boolean success, String message);
	}
	
	/**
	 * An empty Observer that subclasses or anonymous classes can extend.
	 */
	public static class ObserverAdapter implements Observer{
		@Override
		public void onUpdateCacheCompleted(boolean success, String message) {
		}
	}
	
	//endregion
}
