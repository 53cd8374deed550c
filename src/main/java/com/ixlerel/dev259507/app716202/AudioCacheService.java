/*
 * Keeps an in-memory map of downloaded audio items for one named cache file at a time, and drives
 * separate loader, saver, updater and downloader services that report back only through local
 * broadcasts. Callers open a cache file by name. The service registers a map for that name in a
 * static registry, starts the loader, and adopts the registered map when a LOADED broadcast names
 * the current file. Each download goes to the downloader tagged with the current file name, and is
 * tracked in a pending set and an active-download counter that keep the service in the foreground;
 * when the counter reaches zero, unsaved changes are saved. The receivers compare currentFile,
 * loadingFile, savingFile and queuedFile against incoming names to ignore stale results, and start
 * any load held in queuedFile once a save ends.
 */
package com.ixlerel.dev259507.app716202;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements CacheTask {
	/**
	 * Process-wide registry from cache file name to its map, created lazily by registerCache and
	 * shared by all instances of the service. It outlives onDestroy, which is why that method
	 * clears the listeners on maps left here.
	 */
	private static Map<String, AudioCacheMap> caches;
	
	/**
	 * Name of the cache file whose map is currentCache, empty until switchCache sets it. Downloads
	 * are tagged with it, and the receivers compare incoming file names against it.
	 */
	private String currentFile = "";
	/**
	 * File name of the save in progress. startSaving skips a new save of the same name while it is
	 * set, and saver results for any other name are ignored.
	 */
	private String savingFile;
	/**
	 * File name of the load in progress. loadFile will not start a second load of the same name,
	 * and cancel, not-found and error results count only when they name this file.
	 */
	private String loadingFile;
	/**
	 * A file to load after the running save ends. Each saver result that matches savingFile loads
	 * it and clears it, and loadFile clears it when it starts that same file.
	 */
	private String queuedFile = "";
	
	private NotificationCompat.Builder notificationBuilder;
	
	LocalBroadcastManager broadcastManager;
	
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheUpdaterReceiver updaterReceiver;
	
	private NotificationManager notificationManager;
	
	/**
	 * Given to the maps this service creates or adopts, and also used as an identity tag:
	 * onDestroy finds the maps still tied to this service by comparing their listener against this
	 * instance. A delete report becomes a DELETED broadcast, or an ERROR broadcast with a
	 * formatted message.
	 */
	private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener(){
		@Override
		public final void onDeleted(final String key, final String path, final boolean deleted){
			if(deleted){
				AudioCacheService.this.sendDeleted(key, path);
			}else{
				AudioCacheService.this.sendErrorMessage(key, AudioCacheService.this.getString(R.string.unable_to_delete_file, path));
			}
		}
	};
	
	/**
	 * Field initializers run before onCreate, so a map exists from construction. onCreate replaces
	 * it only when it is null or AudioCacheMap.EMPTY, and onDestroy sets it to null.
	 */
	private AudioCacheMap currentCache = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), this.deleteListener);
	
	/**
	 * Wall-clock milliseconds of the latest status change and of the latest SAVED result.
	 * hasUnsavedChanges compares them: a change at 1000 with a save at 900 counts as unsaved, and
	 * a save confirmed at 1200 clears it.
	 */
	private long lastChangeTime;
	private long lastSaveTime;
	/**
	 * Number of downloads holding the foreground notification. Each startForegroundNotification
	 * call raises it, and each finished, cancelled or failed download counted as active lowers it.
	 * It is clamped at zero, and reaching zero takes the service out of the foreground.
	 */
	private int activeDownloads;
	
	/**
	 * Source URIs handed to the downloader and not yet finished. The set is created lazily and
	 * reset to null once emptied, so isPending treats null as empty.
	 */
	private Set<String> pendingDownloads;
	
	/**
	 * Optional extra listener, told of each status change after the local broadcast has gone out;
	 * null means there is none.
	 */
	private CacheTask.CacheStatusListener listener;
	
	/**
	 * Attached to the current map by onCreate, switchCache and the merge branch of the loader
	 * receiver. Each status change stamps lastChangeTime, which is what marks the cache as
	 * unsaved, and then sends a STATUS_CHANGE local broadcast carrying the state's enum name and
	 * the key.
	 */
	private CacheTask.CacheStatusListener statusListener = new CacheTask.CacheStatusListener(){
		@Override
		public final void onStatusChanged(final String key, final CacheItem.CacheState status){
			AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
			
			final Intent intent = new Intent();
			intent.setAction("com.ixlerel.dev259507.app716202.AudioCache.broadcast.STATUS_CHANGE");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.ixlerel.dev259507.app716202.extra.STATUS", status.name());
			intent.putExtra("com.ixlerel.dev259507.app716202.extra.FILE", key);
			
			AudioCacheService.this.broadcastManager.sendBroadcast(intent);
			
			if(AudioCacheService.this.listener != null){
				AudioCacheService.this.listener.onStatusChanged(key, status);
			}
		}
	};
	
	/**
	 * Size argument for each AudioCacheMap this class constructs.
	 */
	static int getDefaultCacheSize(){
		return 1024;
	}
	
	/**
	 * Stores a map under a non-empty name, or removes the name when cache is null; null or empty
	 * names are ignored. Mapping null to a removal also keeps null values out of the
	 * ConcurrentHashMap, which does not accept them.
	 */
	public static void registerCache(final String key, final AudioCacheMap cache){
		if((key != null) && (key.length() > 0)){
			if(AudioCacheService.caches == null){
				AudioCacheService.caches = new ConcurrentHashMap<>();
			}
			
			if(AudioCacheService.caches != null){
				if(cache != null){
					AudioCacheService.caches.put(key, cache);
				}else{
					AudioCacheService.caches.remove(key);
				}
			}
		}
	}
	
	/**
	 * Returns null for a null or empty name, before anything has been registered, or for a name
	 * that was never registered.
	 */
	public static AudioCacheMap getCache(final String key){
		return (key == null) || (key.length() <= 0) || (AudioCacheService.caches == null)
				? null : AudioCacheService.caches.get(key);
	}
	
	/**
	 * Records in private preferences that a cache file is gone, under the key notfound_ followed
	 * by the file name. mergeCache reads the same key and skips such files. apply writes
	 * asynchronously, so the call does not block.
	 */
	private static void markNotFound(final Context context, final String filename){
		if((filename != null) && (filename.length() > 0)){
			final SharedPreferences prefs =  context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
			if(prefs != null){
				final SharedPreferences.Editor editor = prefs.edit();
				if(editor != null){
					editor.putBoolean("notfound_" + filename, true);
					editor.apply();
				}
			}
		}
	}
	
	/**
	 * Each bind returns a new ServiceBinder that wraps this instance.
	 */
	@Override
	public IBinder onBind(final Intent intent){
		return new ServiceBinder<>(this);
	}
	
	/**
	 * The broadcast manager and notification manager are set before anything uses them. The status
	 * listener is then attached to the current map, and the four receivers are registered, each
	 * behind a null check.
	 */
	@Override
	public void onCreate(){
		super.onCreate();
		
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
		this.notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Notification channels exist only from Android O onwards. The channel id matches the one
		// getNotificationBuilder uses; it has low importance, with no lights, vibration, badge or
		// lock-screen content.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			final NotificationChannel channel = new NotificationChannel(
					"audio_cache",
					this.getString(R.string.audio_manager_notification_channel),
					NotificationManager.IMPORTANCE_LOW);
			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			channel.setShowBadge(false);
			channel.enableLights(false);
			channel.enableVibration(false);
			
			this.notificationManager.createNotificationChannel(channel);
		}
		
		if((this.currentCache == null) || (this.currentCache == AudioCacheMap.EMPTY)){
			this.currentCache = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), this.deleteListener);
		}
		
		// Status changes on the map turn into broadcasts only through this listener.
		this.currentCache.statusListener = this.statusListener;
		
		// Downloader start, progress, done, cancel and error broadcasts all go to
		// FileDownloaderReceiver.
		if(this.downloaderReceiver == null){
			final IntentFilter filter = new IntentFilter("com.ixlerel.dev259507.app716202.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.ixlerel.dev259507.app716202.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.ixlerel.dev259507.app716202.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.ixlerel.dev259507.app716202.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.ixlerel.dev259507.app716202.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			this.downloaderReceiver = new FileDownloaderReceiver();
			if(this.downloaderReceiver != null){
				this.broadcastManager.registerReceiver(this.downloaderReceiver, filter);
			}
		}
		
		if(this.saverReceiver == null){
			final IntentFilter filter = new IntentFilter("com.ixlerel.dev259507.app716202.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.ixlerel.dev259507.app716202.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.ixlerel.dev259507.app716202.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			this.saverReceiver = new AudioCacheSaverReceiver();
			if(this.saverReceiver != null){
				this.broadcastManager.registerReceiver(this.saverReceiver, filter);
				this.savingFile = "";
			}
		}
		
		if(this.loaderReceiver == null){
			final IntentFilter filter = new IntentFilter("com.ixlerel.dev259507.app716202.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.ixlerel.dev259507.app716202.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
			filter.addAction("com.ixlerel.dev259507.app716202.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.ixlerel.dev259507.app716202.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			this.loaderReceiver = new AudioCacheLoaderReceiver();
			if(this.loaderReceiver != null){
				this.broadcastManager.registerReceiver(this.loaderReceiver, filter);
				this.loadingFile = "";
			}
		}
		
		if(this.updaterReceiver == null){
			final IntentFilter filter = new IntentFilter("com.ixlerel.dev259507.app716202.AudioCacheUpdater.broadcast.SAVED");
			filter.addAction("com.ixlerel.dev259507.app716202.AudioCacheUpdater.broadcast.CANCELLED");
			filter.addAction("com.ixlerel.dev259507.app716202.AudioCacheUpdater.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			this.updaterReceiver = new AudioCacheUpdaterReceiver();
			if(this.updaterReceiver != null){
				this.broadcastManager.registerReceiver(this.updaterReceiver, filter);
			}
		}
	}
	
	/**
	 * Unregisters every receiver first, then starts a save if there are unsaved changes, while
	 * currentCache is still set. Because the saver receiver is already gone, that save's SAVED
	 * result is not received here.
	 */
	@Override
	public void onDestroy(){
		if(this.downloaderReceiver != null){
			this.broadcastManager.unregisterReceiver(this.downloaderReceiver);
			this.downloaderReceiver = null;
		}
		
		if(this.saverReceiver != null){
			this.broadcastManager.unregisterReceiver(this.saverReceiver);
			this.saverReceiver = null;
			this.savingFile = "";
		}
		
		if(this.loaderReceiver != null){
			this.broadcastManager.unregisterReceiver(this.loaderReceiver);
			this.loaderReceiver = null;
			this.loadingFile = "";
		}
		
		if(this.updaterReceiver != null){
			this.broadcastManager.unregisterReceiver(this.updaterReceiver);
			this.updaterReceiver = null;
		}
		
		// Must run before currentCache is cleared below: startSaving reads currentFile and
		// currentCache, and registers the map under that name before starting the saver.
		this.saveIfChanged();
		
		// The maps may stay in the static registry, so the listeners that point back into this
		// service are cleared, on earlier maps too.
		if(this.currentCache != null){
			this.currentCache.statusListener = null;
			this.currentCache.deleteListener = null;
		}
		if(AudioCacheService.caches != null){
			for(final AudioCacheMap cache : AudioCacheService.caches.values()){
				// A map belongs to this service when it holds this instance's deleteListener. Maps
				// this service made or adopted were given that listener.
				if(cache.deleteListener == this.deleteListener){
					cache.statusListener = null;
					cache.deleteListener = null;
				}
			}
		}
		this.currentCache = null;
		
		super.onDestroy();
	}
	
	/**
	 * Dispatches on the intent action. START and SET_ITEM do nothing beyond starting the service.
	 * START_NOT_STICKY means the system does not restart the service after killing it.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId){
		final String action = intent.getAction();
		
		if(action.equals("com.ixlerel.dev259507.app716202.AudioCache.action.START")){
			
		}else if(action.equals("com.ixlerel.dev259507.app716202.AudioCache.action.SAVE_CACHE")){
			String filename = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.FILENAME");
			if((filename == null) || (filename.length() == 0)){
				if((this.currentFile != null) && (this.currentFile.length() > 0)){
					filename = this.currentFile;
				}
			}
			
			// With ONLY_IF_CHANGED set, the save runs only when a change was stamped after the
			// last confirmed save.
			final boolean onlyIfChanged = intent.getBooleanExtra("com.ixlerel.dev259507.app716202.extra.ONLY_IF_CHANGED", false);
			if((!onlyIfChanged) || (this.hasUnsavedChanges())){
				// When there is no FILENAME extra and no currentFile either, the name stays empty
				// and startSaving does nothing.
				this.saveCache(filename);
			}
		}else if(action.equals("com.ixlerel.dev259507.app716202.AudioCache.action.LOAD_CACHE")){
			String filename = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.FILENAME");
			if((filename == null) || (filename.length() == 0)){
				if((this.currentFile != null) && (this.currentFile.length() > 0)){
					filename = this.currentFile;
				}
			}
			
			// loadFile likewise ignores an empty name, and a file that is already loading.
			this.loadFile(filename);
		}else if(action.equals("com.ixlerel.dev259507.app716202.AudioCache.action.SET_ITEM")){
			
		}else if(action.equals("com.ixlerel.dev259507.app716202.AudioCache.action.DOWNLOAD")){
			final String fromUri = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI");
			final boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev259507.app716202.extra.OVERWRITE", false);
			final boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev259507.app716202.extra.AUTOPLAY", false);
			final PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev259507.app716202.extra.AUTOPLAY_INTENT");
			// The result of download is not used here. A refused request simply starts no
			// download.
			this.download(fromUri, overwrite, autoplay, autoplayIntent);
		}else if(action.equals("com.ixlerel.dev259507.app716202.AudioCache.action.DELETE")){
			final String uri = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI");
			this.deleteDownload(uri);
		}
		
		return Service.START_NOT_STICKY;
	}
	
	@Override
	public void onTaskRemoved(final Intent intent){
		super.onTaskRemoved(intent);
	}
	
	@Override
	public void onLowMemory(){
		super.onLowMemory();
	}
	
	/**
	 * Returning true asks the system to call onRebind when clients bind again.
	 */
	@Override
	public boolean onUnbind(final Intent intent){
		return true;
	}
	
	/**
	 * Saves the current map under currentFile only when there are unsaved changes. It runs when
	 * the last active download ends and on destroy.
	 */
	private void saveIfChanged(){
		if(this.hasUnsavedChanges()){
			this.startSaving(this.currentFile, this.currentCache);
		}
	}
	
	/**
	 * Saves the current map under the given name whether or not anything changed.
	 */
	private void saveCache(final String file){
		this.startSaving(file, this.currentCache);
	}
	
	/**
	 * If the name has no registered map, a fresh map (with move set, the current one, so that its
	 * entries are merged into the loaded map) is registered and its file is loaded asynchronously.
	 * Otherwise the registered map takes over this service's listeners and becomes current.
	 */
	private void switchCache(final String file, final boolean move){
		AudioCacheMap cache = AudioCacheService.getCache(file);
		if(cache == null){
			// With move set and a current map present, that same map is registered under the new
			// name and keeps its entries until the load result arrives.
			if((!move) || (this.currentCache == null)){
				this.currentCache = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), this.deleteListener);
			}
			this.currentCache.statusListener = this.statusListener;
			
			AudioCacheService.registerCache(file, this.currentCache);
			
			// The loader reports back with LOADED. Because currentFile is set to this name below,
			// the receiver then calls switchCache again and takes whatever map is registered under
			// the name by then.
			this.loadFile(file);
		}else{
			cache.deleteListener = this.deleteListener;
			cache.statusListener = this.statusListener;
			
			// Merges only when the two maps differ, so switching to the map that is already
			// current does not merge a map into itself.
			if((move) && (this.currentCache != null) && (cache != this.currentCache)){
				cache.merge(this.currentCache);
				
			}
			
			this.currentCache = cache;
		}
		
		// Set on both branches, last, so the receiver comparisons that follow use the new name.
		this.currentFile = file;
	}
	
	/**
	 * Starts AudioCacheLoader for a non-empty name unless that same name is already loading.
	 * loadingFile is set before the service starts, so an immediate repeat call is skipped.
	 * Starting the queued file clears queuedFile, so the file is not loaded a second time when a
	 * save ends.
	 */
	final void loadFile(final String file){
		if((file != null) && (file.length() > 0) && (!file.equals(this.loadingFile))){
			final Intent intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra("com.ixlerel.dev259507.app716202.extra.FILENAME", file);
			
			this.loadingFile = file;
			this.startService(intent);
			
			if(file.equals(this.queuedFile)){
				this.queuedFile = "";
			}
		}
	}
	
	final boolean isPending(final String fromUri){
		return (this.pendingDownloads != null) && (fromUri != null) && this.pendingDownloads.contains(fromUri);
	}
	
	/**
	 * ArraySet holds each URI once, so when download and the DOWNLOADING broadcast both mark the
	 * same URI, a single entry remains.
	 */
	private void markPending(final String fromUri){
		if(this.pendingDownloads == null){
			this.pendingDownloads = new ArraySet<>();
		}
		this.pendingDownloads.add(fromUri);
	}
	
	/**
	 * Tells listeners that the item is already on disk at toPath, so no download was started.
	 */
	private void sendAlreadyInCache(final String fromUri, final String toPath){
		final Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev259507.app716202.AudioCache.broadcast.ALREADY_IN_CACHE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI", fromUri);
		intent.putExtra("com.ixlerel.dev259507.app716202.extra.TO_PATH", toPath);
		
		this.broadcastManager.sendBroadcast(intent);
	}
	
	final void sendDeleted(final String fromUri, final String toPath){
		final Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev259507.app716202.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI", fromUri);
		intent.putExtra("com.ixlerel.dev259507.app716202.extra.TO_PATH", toPath);
		
		this.broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Reports a cancelled load or save, keyed by the file name.
	 */
	final void sendCancelled(final String filename){
		final Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev259507.app716202.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev259507.app716202.extra.FILENAME", filename);
		
		this.broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Generic error with an empty FILE extra and no message. sendErrorMessage uses the same action
	 * but adds a message and the key.
	 */
	final void sendError(){
		final Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev259507.app716202.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev259507.app716202.extra.FILE", "");
		
		this.broadcastManager.sendBroadcast(intent);
	}
	
	final void sendErrorMessage(final String fromUri, final String message){
		final Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev259507.app716202.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev259507.app716202.extra.ERROR_MESSAGE", message);
		intent.putExtra("com.ixlerel.dev259507.app716202.extra.FILE", fromUri);
		
		this.broadcastManager.sendBroadcast(intent);
	}
	
	final void sendLoaded(final String filename){
		final Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev259507.app716202.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev259507.app716202.extra.FILENAME", filename);
		
		this.broadcastManager.sendBroadcast(intent);
	}
	
	final void sendDownloaded(final String fromUri, final String toPath){
		final Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev259507.app716202.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI", fromUri);
		intent.putExtra("com.ixlerel.dev259507.app716202.extra.TO_PATH", toPath);
		
		this.broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Built once and then reused, so progress updates change the text and progress of this same
	 * builder. setOnlyAlertOnce keeps the repeated updates silent.
	 */
	private NotificationCompat.Builder getNotificationBuilder(){
		if(this.notificationBuilder == null){
			this.notificationBuilder = new NotificationCompat.Builder(this.getApplicationContext(), "audio_cache")
					.setContentTitle(this.getString(R.string.status_downloading))
					.setCategory(NotificationCompat.CATEGORY_SERVICE)
					.setSmallIcon(android.R.drawable.stat_sys_download)
					.setTicker("")
					.setOnlyAlertOnce(true)
					.setOngoing(true)
					.setShowWhen(false);
		}
		
		return this.notificationBuilder;
	}
	
	/**
	 * Each call raises activeDownloads and posts the one foreground notification id again, so
	 * several downloads share a single notification.
	 */
	private void startForegroundNotification(final Notification notification){
		++this.activeDownloads;
		this.startForeground(R.id.audio_download_notification, notification);
	}
	
	/**
	 * This setter and the ones after it act on whichever map is current at the moment of the call,
	 * and do nothing when none is, as after onDestroy.
	 */
	public final void setState(final String fromUri, final CacheItem.CacheState status){
		final AudioCacheMap cache = this.currentCache;
		if(cache != null){
			cache.setState(fromUri, status);
		}
	}
	
	public final void setPosition(final String fromUri, final int position){
		final AudioCacheMap cache = this.currentCache;
		if(cache != null){
			cache.setPosition(fromUri, position);
		}
	}
	
	public final void setPositionAndState(final String fromUri, final int position, final CacheItem.CacheState status){
		final AudioCacheMap cache = this.currentCache;
		if(cache != null){
			cache.setPositionAndState(fromUri, position, status);
		}
	}
	
	public final void setDownloaded(final String fromUri, final boolean downloaded){
		final AudioCacheMap cache = this.currentCache;
		if(cache != null){
			cache.setDownloaded(fromUri, downloaded);
		}
	}
	
	/**
	 * Returns true when the URI is already pending, already on disk, or a download was started. It
	 * returns false for a null or empty URI, when no map is current, or when caching is disabled.
	 * A new item is marked QUEUED, given a path in the cache folder, and handed to FileDownloader
	 * tagged with currentFile and a timestamp, so the downloader's broadcasts can be matched to
	 * this cache later.
	 */
	public final boolean download(final String fromUri, final boolean overwrite, final boolean autoplay, final PendingIntent autoplayIntent){
		// A repeat request for a pending URI is accepted without starting another download.
		if(this.isPending(fromUri)){
			return true;
		}
		
		AudioCacheMap cache = this.currentCache;
		if((cache != null) && (fromUri != null) && (fromUri.length() > 0)){
			// An item marked downloaded whose file is gone falls through and is downloaded again.
			// With overwrite set, the check is skipped.
			if((!overwrite) && (cache.isDownloaded(fromUri))){
				final String path = cache.getPath(fromUri);
				final File f = new File(path);
				if(f.exists()){
					cache.setState(fromUri, CacheItem.CacheState.READY);
					this.sendAlreadyInCache(fromUri, path);
					return true;
				}
			}
			
			// This check comes after the on-disk shortcut, so an item already cached is reported
			// even while caching is off.
			if(CachePreferences.isCacheEnabled()){
				cache.setState(fromUri, CacheItem.CacheState.QUEUED);
				
				final File dir = new File(cache.getCacheDir());
				// mkdirs returns false when the folder already exists, and the result is not used.
				dir.mkdirs();
				
				final String path = cache.createPath(fromUri);
				// The path is stored on the item and then read back for the intent, so the
				// downloader writes to the same path that the map records.
				cache.setPath(fromUri, path);
				
				final Intent intent = new Intent(this, FileDownloader.class);
				intent.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI", fromUri);
				intent.putExtra("com.ixlerel.dev259507.app716202.extra.TO_PATH", cache.getPath(fromUri));
				intent.putExtra("com.ixlerel.dev259507.app716202.extra.ACCEPT_HEADER", "audio/*");
				intent.putExtra("com.ixlerel.dev259507.app716202.extra.AUTOPLAY", autoplay);
				intent.putExtra("com.ixlerel.dev259507.app716202.extra.AUDIO_CACHE_FILENAME", this.currentFile);
				intent.putExtra("com.ixlerel.dev259507.app716202.extra.TIMESTAMP", System.currentTimeMillis());
				
				if(autoplayIntent != null){
					intent.putExtra("com.ixlerel.dev259507.app716202.extra.AUTOPLAY_INTENT", autoplayIntent);
				}
				
				// overwrite only decides whether the already-downloaded shortcut above is skipped;
				// the downloader receives OVERWRITE false in both cases.
				intent.putExtra("com.ixlerel.dev259507.app716202.extra.OVERWRITE", false);
				
				final ArrayList<String> mimeTypes = new ArrayList<>();
				mimeTypes.add("text/html");
				intent.putStringArrayListExtra("com.ixlerel.dev259507.app716202.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);
				
				// Only a download that is sent and marked pending below raises the counter, as only
				// its completion lowers it again.
				this.startForegroundNotification(this.getNotificationBuilder().setContentText("").build());
				this.startService(intent);
				this.markPending(fromUri);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Empty when no map is current.
	 */
	public final String getCacheDirPath(){
		final AudioCacheMap cache = this.currentCache;
		return (cache == null)? "" : cache.getCacheDir();
	}
	
	/**
	 * Full path of a cached file, given its name in the cache folder (CacheItem.fileName).
	 */
	public final String getFilePath(final String fileName){
		return new File(this.getCacheDirPath(), fileName).getAbsolutePath();
	}
	
	/**
	 * Starts a loader run with MERGE_AND_DELETE for another cache file, so its entries can be
	 * folded into the current cache. An empty name, a file marked not-found earlier, and the
	 * current file are skipped. The result is handled in AudioCacheLoaderReceiver, whose merge
	 * branches read the flag back from the result.
	 */
	public final void mergeCache(final String file){
		if(file.length() > 0){
			boolean notFound = false;
			if(file.length() > 0){
				final SharedPreferences prefs =  this.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
				if(prefs != null){
					notFound = prefs.getBoolean("notfound_" + file, false);
				}
			}
			
			if((!notFound) && (!file.equals(this.currentFile))){
				final Intent intent = new Intent(this, AudioCacheLoader.class);
				intent.putExtra("com.ixlerel.dev259507.app716202.extra.FILENAME", file);
				intent.putExtra("com.ixlerel.dev259507.app716202.extra.MERGE_AND_DELETE", true);
				
				this.startService(intent);
			}
		}
	}
	
	/**
	 * Does nothing for an empty name or for the file that is already current. When a named file is
	 * current, its map is registered and a save is started before the switch, so startSaving still
	 * receives the old map; the new file then starts from a new map.
	 */
	public final void openCache(final String filename){
		if(filename.length() > 0){
			if(this.currentCache != null){
				if(filename.equals(this.currentFile)){
					return;
				}
				
				if((this.currentFile != null) && (this.currentFile.length() > 0)){
					AudioCacheService.registerCache(this.currentFile, this.currentCache);
					saveCache(this.currentFile);
				}else{
					// no file yet: the entries collected so far move into the opened cache
					this.switchCache(filename, true);
					return;
				}
			}
			
			// Also reached when currentCache is null, and switchCache then starts from a new map.
			this.switchCache(filename, false);
		}
	}
	
	public final boolean startDownload(final String fromUri){
		return this.download(fromUri, false, false, null);
	}
	
	/**
	 * Asks FileDownloader to cancel only when the item is QUEUED or DOWNLOADING. The outcome comes
	 * back as the downloader's CANCELLED broadcast, which updates the state and the counters.
	 */
	public final void cancelDownload(final String fromUri){
		final AudioCacheMap cache = this.currentCache;
		
		if((cache != null) && (fromUri != null) && (fromUri.length() > 0)){
			final CacheItem.CacheState state = cache.getState(fromUri);
			if((state == CacheItem.CacheState.QUEUED) || (state == CacheItem.CacheState.DOWNLOADING)){
				final Intent intent = new Intent("com.ixlerel.dev259507.app716202.FileDownloader.action.CANCEL", null, this.getApplicationContext(), FileDownloader.class);
				intent.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI", fromUri);
				intent.putExtra("com.ixlerel.dev259507.app716202.extra.TIMESTAMP", System.currentTimeMillis());
				intent.putExtra("com.ixlerel.dev259507.app716202.extra.AUDIO_CACHE_FILENAME", this.currentFile);
				
				this.startService(intent);
			}
		}
	}
	
	/**
	 * Returns true once a delete has been handled for a downloaded item while caching is enabled,
	 * even if the path is empty or the asynchronous delete fails later. It returns false in all
	 * other cases.
	 */
	public final boolean deleteDownload(final String fromUri){
		final AudioCacheMap cache = this.currentCache;
		if((cache != null) && (fromUri != null) && (fromUri.length() > 0)
				&& CachePreferences.isCacheEnabled() && cache.isDownloaded(fromUri)){
			final String path = cache.getPath(fromUri);
			
			if((path != null) && (path.length() > 0)){
				final File f = new File(path);
				
				if(f.exists()){
					final FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.FileDeleteCallback(){
						@Override
						public final void onDeleteFinished(final boolean deleted){
							if(deleted){
								// Updates the map that held the file, even if another is current by now.
								cache.setDownloaded(fromUri, false);
								cache.setState(fromUri, CacheItem.CacheState.READY);
								
								AudioCacheService.this.sendDeleted(fromUri, path);
							}else{
								AudioCacheService.this.sendErrorMessage(fromUri, AudioCacheService.this.getString(R.string.unable_to_delete_file, path));
							}
						}
					});
					// The deletion runs on FileDeleteTask, and its callback sends either DELETED
					// or an error message with the path.
					task.execute(path);
				}else{
					// do it here, if file doesn't exist
					cache.setDownloaded(fromUri, false);
					cache.setState(fromUri, CacheItem.CacheState.READY);
				}
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns CacheItem.empty() rather than null when no map is current.
	 */
	public final CacheItem getItem(final String fromUri){
		final AudioCacheMap cache = this.currentCache;
		return (cache == null)? CacheItem.empty() : cache.getItem(fromUri);
	}
	
	public final boolean contains(final String uri){
		final AudioCacheMap cache = this.currentCache;
		return (cache == null)? false : cache.contains(uri);
	}
	
	public final boolean isDownloaded(final String fromUri){
		final AudioCacheMap cache = this.currentCache;
		return (cache == null)? false : cache.isDownloaded(fromUri);
	}
	
	public final String getPath(final String fromUri){
		final AudioCacheMap cache = this.currentCache;
		return (cache == null)? "" : cache.getPath(fromUri);
	}
	
	public final String getFileName(final String fromUri){
		final AudioCacheMap cache = this.currentCache;
		return (cache == null)? "" : cache.getFileName(fromUri);
	}
	
	/**
	 * Both stamps start at 0, so a fresh service has no unsaved changes until a status change
	 * arrives.
	 */
	private boolean hasUnsavedChanges(){
		return this.lastChangeTime > this.lastSaveTime;
	}
	
	/**
	 * Registers the map under the name before starting AudioCacheSaver, which receives only the
	 * file name in its intent. Another save of a name that is already saving is skipped until the
	 * saver reports back. ContextCompat.startForegroundService picks the right start call for the
	 * Android version.
	 */
	private void startSaving(final String file, final AudioCacheMap cache){
		if((file != null) && (file.length() > 0) && (cache != null)){
			if(!file.equals(this.savingFile)){
				final Intent intent = new Intent(this, AudioCacheSaver.class);
				
				AudioCacheService.registerCache(file, cache);
				
				intent.putExtra("com.ixlerel.dev259507.app716202.extra.FILENAME", file);
				this.savingFile = file;
				
				ContextCompat.startForegroundService(this, intent);
			}
		}
	}
	
	/**
	 * Handles loader results. Plain loads are matched against currentFile or loadingFile. Merge
	 * results fold the map registered for another file into the current cache, then delete that
	 * file, drop its registry entry and mark it not-found.
	 */
	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent){
			final String action = intent.getAction();
			
			if("com.ixlerel.dev259507.app716202.AudioCacheLoader.broadcast.LOADED".equals(action)){
				final String filename = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.FILENAME");
				if((filename != null) && (filename.length() > 0)){
					final boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev259507.app716202.extra.MERGE_AND_DELETE", false);
					if(mergeAndDelete){
						boolean merged = false;
						
						// A merge result that names the current file is skipped, so merged stays
						// false and nothing is broadcast.
						if((filename != null) && (filename.length() > 0) && (!filename.equals(AudioCacheService.this.currentFile))){
							final AudioCacheMap cache = AudioCacheService.getCache(filename);
							if(cache != null){
								if(cache != null){
									// The loaded map takes over this service's listeners. It then
									// replaces currentCache and is registered under currentFile,
									// so the current name now points to a map that holds both sets
									// of entries.
									cache.deleteListener = AudioCacheService.this.deleteListener;
									cache.statusListener = AudioCacheService.this.statusListener;
									
									if((cache != AudioCacheService.this.currentCache) && (AudioCacheService.this.currentCache != null)){
										// The loaded map absorbs the current one, not the other
										// way round.
										cache.merge(AudioCacheService.this.currentCache);
									}
									AudioCacheService.this.currentCache = cache;
									
									AudioCacheService.registerCache(AudioCacheService.this.currentFile, AudioCacheService.this.currentCache);
								}
								
								// getFileStreamPath resolves the name inside the app's private
								// files folder.
								final File f = AudioCacheService.this.getFileStreamPath(filename);
								final String path = f.getAbsolutePath();
								
								if(f.exists()){
									final FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.FileDeleteCallback(){
										@Override
										public final void onDeleteFinished(final boolean deleted){
											
										}
									});
									// The delete result is ignored; the file is marked not-found
									// right after, without waiting for the task to finish.
									task.execute(path);
								}
								
								// The mark keeps mergeCache from loading this file again, even if
								// the delete has not finished.
								AudioCacheService.markNotFound(AudioCacheService.this, filename);
								
								if((filename != null) && (filename.length() > 0) && (AudioCacheService.caches != null)){
									// The merged file's map leaves the registry, so getCache for
									// that name returns null from now on.
									AudioCacheService.caches.remove(filename);
								}
								
								merged = true;
							}
						}
						
						if(merged){
							// Stamping lastChangeTime marks the merged cache as unsaved, so the
							// next saveIfChanged writes it out.
							AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
							AudioCacheService.this.sendLoaded(filename);
						}
					}else{
						// A plain load result is applied only when its file is still the current
						// one. Otherwise it is only reported.
						if(filename.equals(AudioCacheService.this.currentFile)){
							// With move set, switchCache adopts the map registered under this name
							// and merges the current map into it when the two differ. If no map is
							// registered, it registers the current map and starts another load.
							AudioCacheService.this.switchCache(filename, true);
							
							if(filename.equals(AudioCacheService.this.queuedFile)){
								AudioCacheService.this.queuedFile = "";
							}
							
							// The load counts as a change, so a later saveIfChanged writes the
							// combined map back.
							AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
							AudioCacheService.this.sendLoaded(filename);
							AudioCacheService.this.loadingFile = "";
						}else if(filename.equals(AudioCacheService.this.loadingFile)){
							// Another file stays registered as loaded, for openCache to take.
							AudioCacheService.this.sendLoaded(filename);
							AudioCacheService.this.loadingFile = "";
						}
					}
				}
			}else if("com.ixlerel.dev259507.app716202.AudioCacheLoader.broadcast.CANCELLED".equals(action)){
				// Cancel, not-found and error results count only for the file in loadingFile,
				// which is then cleared so that the same file can be loaded again.
				final String filename = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.FILENAME");
				if((filename != null) && (filename.equals(AudioCacheService.this.loadingFile))){
					AudioCacheService.this.sendCancelled(filename);
					AudioCacheService.this.loadingFile = "";
				}
			}else if("com.ixlerel.dev259507.app716202.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)){
				final String filename = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.FILENAME");
				
				// For a merge request, a missing file is only recorded in preferences, so
				// mergeCache stops asking for it; no broadcast is sent.
				final boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev259507.app716202.extra.MERGE_AND_DELETE", false);
				if(mergeAndDelete){
					AudioCacheService.markNotFound(AudioCacheService.this, filename);
				}else{
					if((filename != null) && (filename.equals(AudioCacheService.this.loadingFile))){
						// A plain load of a missing file is reported as a generic error.
						AudioCacheService.this.sendError();
						AudioCacheService.this.loadingFile = "";
					}
				}
			}else if("com.ixlerel.dev259507.app716202.AudioCacheLoader.broadcast.ERROR".equals(action)){
				final String filename = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.FILENAME");
				
				final boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev259507.app716202.extra.MERGE_AND_DELETE", false);
				// Merge errors get no broadcast, and the file is not marked not-found, so a later
				// mergeCache tries it again.
				if(!mergeAndDelete){
					if((filename != null) && (filename.equals(AudioCacheService.this.loadingFile))){
						AudioCacheService.this.sendError();
						AudioCacheService.this.loadingFile = "";
					}
				}
			}
		}
	}
	
	/**
	 * Handles the results of saves started by startSaving; only results naming savingFile count.
	 * Each of the three outcomes clears savingFile, which allows the next save of that name, and
	 * starts any load waiting in queuedFile.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent){
			final String action = intent.getAction();
			
			if("com.ixlerel.dev259507.app716202.AudioCacheSaver.broadcast.SAVED".equals(action)){
				final String filename = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.FILENAME");
				if((filename != null) && (filename.equals(AudioCacheService.this.savingFile))){
					// Only a SAVED result updates lastSaveTime; after a cancel or an error, the
					// changes still count as unsaved.
					AudioCacheService.this.lastSaveTime = System.currentTimeMillis();
					
					final Intent broadcast = new Intent();
					broadcast.setAction("com.ixlerel.dev259507.app716202.AudioCache.broadcast.SAVED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.ixlerel.dev259507.app716202.extra.FILENAME", filename);
					
					AudioCacheService.this.broadcastManager.sendBroadcast(broadcast);
					
					AudioCacheService.this.savingFile = "";
					
					// A load waiting on this save starts only now. loadFile is passed the name
					// before queuedFile is cleared.
					if((AudioCacheService.this.queuedFile != null) && (AudioCacheService.this.queuedFile.length() > 0)){
						AudioCacheService.this.loadFile(AudioCacheService.this.queuedFile);
						AudioCacheService.this.queuedFile = "";
					}
				}
			}else if("com.ixlerel.dev259507.app716202.AudioCacheSaver.broadcast.CANCELLED".equals(action)){
				final String filename = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.FILENAME");
				if((filename != null) && (filename.equals(AudioCacheService.this.savingFile))){
					AudioCacheService.this.sendCancelled(filename);
					AudioCacheService.this.savingFile = "";
					
					if((AudioCacheService.this.queuedFile != null) && (AudioCacheService.this.queuedFile.length() > 0)){
						AudioCacheService.this.loadFile(AudioCacheService.this.queuedFile);
						AudioCacheService.this.queuedFile = "";
					}
				}
			}else if("com.ixlerel.dev259507.app716202.AudioCacheSaver.broadcast.ERROR".equals(action)){
				final String filename = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.FILENAME");
				if((filename != null) && (filename.equals(AudioCacheService.this.savingFile))){
					AudioCacheService.this.sendError();
					AudioCacheService.this.savingFile = "";
					
					if((AudioCacheService.this.queuedFile != null) && (AudioCacheService.this.queuedFile.length() > 0)){
						AudioCacheService.this.loadFile(AudioCacheService.this.queuedFile);
						AudioCacheService.this.queuedFile = "";
					}
				}
			}
		}
	}
	
	/**
	 * Handles AudioCacheUpdater results, which record a download in a cache file other than the
	 * current one. For a URI still pending here, each outcome removes it from the pending set and
	 * lowers activeDownloads. Reaching zero saves any changes and leaves the foreground.
	 */
	public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent){
			final String action = intent.getAction();
			
			if("com.ixlerel.dev259507.app716202.AudioCacheUpdater.broadcast.SAVED".equals(action)){
				final String uri = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.KEY");
				if((uri != null) && (uri.length() > 0)){
					final String path = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.PATH");
					
					final boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev259507.app716202.extra.AUTOPLAY", false);
					// Autoplay fires here, before the pending bookkeeping, for downloads routed
					// through the updater. A cancelled PendingIntent is ignored.
					if(autoplay){
						final PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev259507.app716202.extra.AUTOPLAY_INTENT");
						if(autoplayIntent != null){
							try{
								autoplayIntent.send();
							}catch(final PendingIntent.CanceledException e){
								
							}
						}
					}
					
					if(AudioCacheService.this.isPending(uri)){
						if(AudioCacheService.this.pendingDownloads != null){
							AudioCacheService.this.pendingDownloads.remove(uri);
							if(AudioCacheService.this.pendingDownloads.isEmpty()){
								AudioCacheService.this.pendingDownloads = null;
							}
						}
						
						AudioCacheService.this.sendDownloaded(uri, path);
						
						--AudioCacheService.this.activeDownloads;
						// Clamping keeps extra completions from driving the counter below zero.
						// stopForeground(true) also removes the notification.
						if(AudioCacheService.this.activeDownloads <= 0){
							AudioCacheService.this.activeDownloads = 0;
							AudioCacheService.this.saveIfChanged();
							AudioCacheService.this.stopForeground(true);
						}
					}else{
						// A URI that is not pending here is still reported as downloaded, and the
						// counter is left alone.
						AudioCacheService.this.sendDownloaded(uri, path);
					}
				}
			}else if("com.ixlerel.dev259507.app716202.AudioCacheUpdater.broadcast.CANCELLED".equals(action)){
				final String uri = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.KEY");
				if((uri != null) && (uri.length() > 0)){
					if(AudioCacheService.this.isPending(uri)){
						if(AudioCacheService.this.pendingDownloads != null){
							AudioCacheService.this.pendingDownloads.remove(uri);
							if(AudioCacheService.this.pendingDownloads.isEmpty()){
								AudioCacheService.this.pendingDownloads = null;
							}
						}
						
						--AudioCacheService.this.activeDownloads;
						if(AudioCacheService.this.activeDownloads <= 0){
							AudioCacheService.this.activeDownloads = 0;
							AudioCacheService.this.saveIfChanged();
							AudioCacheService.this.stopForeground(true);
						}
					}
				}
			}else if("com.ixlerel.dev259507.app716202.AudioCacheUpdater.broadcast.ERROR".equals(action)){
				final String uri = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.KEY");
				if((uri != null) && (uri.length() > 0)){
					if(AudioCacheService.this.isPending(uri)){
						if(AudioCacheService.this.pendingDownloads != null){
							AudioCacheService.this.pendingDownloads.remove(uri);
							if(AudioCacheService.this.pendingDownloads.isEmpty()){
								AudioCacheService.this.pendingDownloads = null;
							}
						}
						
						--AudioCacheService.this.activeDownloads;
						if(AudioCacheService.this.activeDownloads <= 0){
							AudioCacheService.this.activeDownloads = 0;
							AudioCacheService.this.saveIfChanged();
							AudioCacheService.this.stopForeground(true);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Applies downloader broadcasts to the current map when the download was tagged with
	 * currentFile, or when the current map already holds the URI. isCurrent is computed once per
	 * broadcast from the AUDIO_CACHE_FILENAME extra that the download carried.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent){
			final String action = intent.getAction();
			final String file = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.AUDIO_CACHE_FILENAME");
			final boolean isCurrent = (file != null) && (file.equals(AudioCacheService.this.currentFile));
			
			if("com.ixlerel.dev259507.app716202.FileDownloader.broadcast.DOWNLOADING".equals(action)){
				final String fromUri = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI");
				if((fromUri != null) && (fromUri.length() > 0)){
					// A download tagged with another cache file still updates this map when the
					// URI is in it.
					if((isCurrent) || (AudioCacheService.this.currentCache.contains(fromUri))){
						final String toPath = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.TO_PATH");
						
						AudioCacheService.this.currentCache.setState(fromUri, CacheItem.CacheState.DOWNLOADING);
						// ArraySet ignores the repeat when download has already added the URI; a
						// URI not yet in the set is added here.
						AudioCacheService.this.markPending(fromUri);
						
						final Intent broadcast = new Intent();
						broadcast.setAction("com.ixlerel.dev259507.app716202.AudioCache.broadcast.DOWNLOADING");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI", fromUri);
						broadcast.putExtra("com.ixlerel.dev259507.app716202.extra.TO_PATH", toPath);
						
						AudioCacheService.this.broadcastManager.sendBroadcast(broadcast);
					}
				}
			}
			
			if("com.ixlerel.dev259507.app716202.FileDownloader.broadcast.DOWNLOADED".equals(action)){
				final String fromUri = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI");
				if((fromUri != null) && (fromUri.length() > 0)){
					if((isCurrent) || (AudioCacheService.this.currentCache.contains(fromUri))){
						final String toPath = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.TO_PATH");
						
						AudioCacheService.this.currentCache.setDownloaded(fromUri, true);
						AudioCacheService.this.currentCache.setState(fromUri, CacheItem.CacheState.DOWNLOADED);
						
						final boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev259507.app716202.extra.AUTOPLAY", false);
						if(autoplay){
							final PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev259507.app716202.extra.AUTOPLAY_INTENT");
							if(autoplayIntent != null){
								try{
									autoplayIntent.send();
								}catch(final PendingIntent.CanceledException e){
									
								}
							}
						}
						
						// Decided before the URI leaves the pending set, because isPending would
						// be false afterwards. For example, a pending URI tagged with another file
						// gives true here and lowers the counter once.
						final boolean countedAsActive = ((isCurrent) || (AudioCacheService.this.isPending(fromUri)));
						
						if((AudioCacheService.this.pendingDownloads != null)){
							AudioCacheService.this.pendingDownloads.remove(fromUri);
							if(AudioCacheService.this.pendingDownloads.isEmpty()){
								AudioCacheService.this.pendingDownloads = null;
							}
						}
						
						AudioCacheService.this.sendDownloaded(fromUri, toPath);
						
						if(countedAsActive){
							--AudioCacheService.this.activeDownloads;
							if(AudioCacheService.this.activeDownloads <= 0){
								AudioCacheService.this.activeDownloads = 0;
								AudioCacheService.this.saveIfChanged();
								AudioCacheService.this.stopForeground(true);
							}
						}
					}
					
					// Runs whether or not the current map was updated above. It forwards every
					// original extra to AudioCacheUpdater, together with the file, key and path.
					if(!isCurrent){
						final String path = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.TO_PATH");
						
						// the download belongs to another cache file, let the updater record it there
						if((file != null) && (!file.isEmpty())
								&& (fromUri != null) && (!fromUri.isEmpty())
								&& (path != null) && (!path.isEmpty())){
							final Intent updaterIntent = new Intent("com.ixlerel.dev259507.app716202.AudioCacheUpdater.action.SET_DOWNLOADED", null, AudioCacheService.this.getApplicationContext(), AudioCacheUpdater.class);
							if(intent != null){
								updaterIntent.putExtras(intent.getExtras());
							}
							
							// Set after putExtras, so these values replace any copied extras with
							// the same names.
							updaterIntent.putExtra("com.ixlerel.dev259507.app716202.extra.AUDIO_CACHE_FILENAME", file);
							updaterIntent.putExtra("com.ixlerel.dev259507.app716202.extra.KEY", fromUri);
							updaterIntent.putExtra("com.ixlerel.dev259507.app716202.extra.PATH", path);
							
							ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
						}
					}
				}
			}else if("com.ixlerel.dev259507.app716202.FileDownloader.broadcast.PROGRESS".equals(action)){
				final String fromUri = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI");
				
				if((fromUri != null) && (fromUri.length() > 0)){
					if((isCurrent) || (AudioCacheService.this.currentCache.contains(fromUri))){
						final long progress = intent.getLongExtra("com.ixlerel.dev259507.app716202.extra.PROGRESS_BYTES", 0);
						final long total = intent.getLongExtra("com.ixlerel.dev259507.app716202.extra.TOTAL_BYTES", 0);
						final String path = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.TO_PATH");
						// The notification text is the last path segment, with '/' tried first and
						// then '\\'. For example, /data/cache/a1.mp3 gives a1.mp3, and a path with
						// no separator is used whole.
						String title = "";
						
						if(path != null){
							int separator = path.lastIndexOf('/');
							if(separator < 0){
								separator = path.lastIndexOf('\\');
							}
							title = (separator < 0)? path : path.substring(separator + 1);
						}
						
						// Posted under the same id that startForeground uses, so the foreground
						// notification itself shows the progress, with total as the maximum and
						// progress as the current value.
						final Notification notification = AudioCacheService.this.getNotificationBuilder()
								.setContentText(title)
								.setProgress((int) total, (int) progress, false)
								.build();
						
						AudioCacheService.this.notificationManager.notify(R.id.audio_download_notification, notification);
					}
				}
			}else if("com.ixlerel.dev259507.app716202.FileDownloader.broadcast.CANCELLED".equals(action)){
				final String fromUri = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI");
				if((fromUri != null) && (fromUri.length() > 0)){
					if((isCurrent) || (AudioCacheService.this.currentCache.contains(fromUri))){
						AudioCacheService.this.currentCache.setState(fromUri, CacheItem.CacheState.CANCELLED);
						
						// isCurrent alone is enough to lower the counter, even when the URI is no
						// longer in the pending set.
						if((isCurrent) || (AudioCacheService.this.isPending(fromUri))){
							if(AudioCacheService.this.pendingDownloads != null){
								AudioCacheService.this.pendingDownloads.remove(fromUri);
								if(AudioCacheService.this.pendingDownloads.isEmpty()){
									AudioCacheService.this.pendingDownloads = null;
								}
							}
							
							--AudioCacheService.this.activeDownloads;
							if(AudioCacheService.this.activeDownloads <= 0){
								AudioCacheService.this.activeDownloads = 0;
								AudioCacheService.this.saveIfChanged();
								AudioCacheService.this.stopForeground(true);
							}
						}
					}
				}
			}else if("com.ixlerel.dev259507.app716202.FileDownloader.broadcast.ERROR".equals(action)){
				final String fromUri = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI");
				if((fromUri != null) && (fromUri.length() > 0)){
					if((isCurrent) || (AudioCacheService.this.currentCache.contains(fromUri))){
						AudioCacheService.this.currentCache.setState(fromUri, CacheItem.CacheState.ERROR);
						
						// A non-empty message is sent in the ERROR_MESSAGE extra, with the uri as
						// FILE. Otherwise a plain error with an empty FILE is sent.
						final String errorMessage = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.ERROR_MESSAGE");
						if((errorMessage != null) && (errorMessage.length() > 0)){
							final Intent broadcast = new Intent();
							broadcast.setAction("com.ixlerel.dev259507.app716202.AudioCache.broadcast.ERROR");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra("com.ixlerel.dev259507.app716202.extra.ERROR_MESSAGE", errorMessage);
							broadcast.putExtra("com.ixlerel.dev259507.app716202.extra.FILE", fromUri);
							
							AudioCacheService.this.broadcastManager.sendBroadcast(broadcast);
						}else{
							AudioCacheService.this.sendError();
						}
						
						// Same rule as for a cancel: a download tagged with the current file, or
						// one still pending, lowers the counter, and reaching zero saves and
						// leaves the foreground.
						if((isCurrent) || (AudioCacheService.this.isPending(fromUri))){
							if(AudioCacheService.this.pendingDownloads != null){
								AudioCacheService.this.pendingDownloads.remove(fromUri);
								if(AudioCacheService.this.pendingDownloads.isEmpty()){
									AudioCacheService.this.pendingDownloads = null;
								}
							}
							
							--AudioCacheService.this.activeDownloads;
							if(AudioCacheService.this.activeDownloads <= 0){
								AudioCacheService.this.activeDownloads = 0;
								AudioCacheService.this.saveIfChanged();
								AudioCacheService.this.stopForeground(true);
							}
						}
					}
				}
			}
		}
	}
}
