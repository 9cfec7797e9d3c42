/*
 * Loads drawables for ImageViews by URL. It checks an in-memory map of soft references first, then
 * a disk copy read through LocalMemory, then the network. Disk and network work runs on a
 * single-thread executor, so requests are handled one at a time in the order they were submitted.
 * Results are posted through a Handler to the thread that created the loader. Network results go
 * into the memory map and are handed to AsyncImageSaver for the disk folder, while disk hits only
 * fill the memory map.
 */
package com.nornezo.promotion.utils;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import com.nornezo.platform.util.WasuLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 类名称：AsyncImageLoader.java
 * 功能描述：图片工具类
 */
public class AsyncImageLoader {

	/**
	 * Created lazily by getInstance; the first call decides which thread the Handler posts to.
	 */
	private static AsyncImageLoader asyncImageLoader;// 获取出的单例
	/**
	 * One worker thread, so a slow download delays every request queued behind it.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(1);// 线程池
	/**
	 * Soft references let the garbage collector reclaim bitmaps under memory pressure; the map is
	 * synchronized because the worker thread writes it while callers read it.
	 */
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());// 内存缓存(存储路径 ， 图片)
	/**
	 * A Handler made with no Looper binds to the constructing thread, so the first getInstance
	 * call needs to come from the UI thread for the view updates below to run there.
	 */
	private Handler handler = new Handler();

	// 本地持久化缓存类，图片保存在sdcard的下载目录中
	private LocalMemory localMemory = new LocalMemory();
	
	private static final String TAG = "AsyncImageLoader";

	/**
	 * 单例操作
	 * 
	 * @return 返回AsyncImageLoader实例
	 */
	public static AsyncImageLoader getInstance() {
		if (asyncImageLoader == null) {
			asyncImageLoader = new AsyncImageLoader();
		}
		return asyncImageLoader;
	}

	/**
	 * 方法名：loadDrawable()
	 * 
	 * 功能描述：设置imageview的图片，是从内存中读取还是从网上获取，如果当前没有请求的数据将开启线程到后台获取图片
	 * 
	 * 参数说明:
	 * 
	 * @param url
	 *            图片地址
	 * @param iv
	 *            要设置的imageview
	 */
	public void loadDrawable(final String url, final ImageView iv) {
		// A null or empty URL returns at once and leaves the view as it was.
		if (url == null || "".equals(url)) {
			return;
		}
		// The tag records the latest URL asked for on this view; the posted callback compares
		// against it.
		iv.setTag(url);

		if (imageCache.containsKey(url)) {
			SoftReference<Drawable> softReference = imageCache.get(url);
			// The key can remain after the garbage collector has cleared the referent; that case
			// falls through to a fresh load.
			if (softReference != null && softReference.get() != null) {
				iv.setImageDrawable(softReference.get());
				return;
			}
		}
		// Blanks the view while loading, so a reused view does not keep showing its previous
		// picture.
		iv.setImageBitmap(null);
		executorService.submit(new Runnable() {
			// Held as a field so the inner Runnable posted to the Handler can read the value that
			// run assigns.
			BitmapDrawable bitmapDrawable = null;

			@Override
			public void run() {
				// Disk first; a null result means no stored copy, so the network is tried.
				bitmapDrawable = localMemory.getSdcardDrawable(url, "documents/wasu/pic_cache");
				if (bitmapDrawable == null) {
					try {
						URL picture = new URL(url); // 网络传来的图片
						// Try-with-resources closes the stream even when decoding throws.
						try (InputStream in = picture.openStream()) {
							bitmapDrawable = new BitmapDrawable(in);
						}

						// Only network results are handed to the saver; disk hits are not written
						// back.
						imageCache.put(url, new SoftReference<Drawable>(bitmapDrawable));

						AsyncImageSaver.getInstance().saveImage(bitmapDrawable, url, "documents/wasu/pic_cache");

					} catch (final MalformedURLException e) {
						// On either exception bitmapDrawable stays null, and the posted callback
						// then sets a null drawable, leaving the view blank.
						e.printStackTrace();
					} catch (final IOException e) {
						e.printStackTrace();
					}
				}else{
					WasuLog.i(TAG,"load image from loacl ");
					// 以图片地址为键放入内存缓存
					imageCache.put(url, new SoftReference<Drawable>(bitmapDrawable));
				}
					handler.post(new Runnable() {
						@Override
						public void run() {
							// For example, if a view asks for A and then B, A's result arrives
							// while the tag is B and is skipped.
							if (url.equals(iv.getTag())) {
								iv.setImageDrawable(bitmapDrawable);
							}
						}
					});

			}
		});
	}

	/**
	 * 方法名：loadBgDrawable()
	 * 
	 * 功能描述：设置imageview的背景，是从内存中读取还是从网上获取，如果当前没有请求的数据将开启线程到后台获取图片
	 * 
	 * 参数说明:
	 * 
	 * @param url
	 *            图片地址
	 * @param iv
	 *            要设置的imageview
	 */
	public void loadBgDrawable(final String url, final ImageView iv) {
		// Unlike loadDrawable, no tag is set or checked, and the background is not cleared before
		// loading.
		if (url == null || "".equals(url)) {
			return;
		}

		if (imageCache.containsKey(url)) {
			SoftReference<Drawable> softReference = imageCache.get(url);
			if (softReference != null && softReference.get() != null) {
				iv.setBackgroundDrawable(softReference.get());
				return;
			}
		}
		executorService.submit(new Runnable() {
			BitmapDrawable bitmapDrawable = null;

			@Override
			public void run() {
				bitmapDrawable = localMemory.getSdcardDrawable(url, "documents/wasu/pic_cache");
				if (bitmapDrawable == null) {

					try {
						URL picture = new URL(url); // 网络传来的图片
						try (InputStream in = picture.openStream()) {
							bitmapDrawable = new BitmapDrawable(in);
						}

						imageCache.put(url, new SoftReference<Drawable>(bitmapDrawable));

						AsyncImageSaver.getInstance().saveImage(bitmapDrawable, url, "documents/wasu/pic_cache");

					} catch (final MalformedURLException e) {
						e.printStackTrace();
					} catch (final IOException e) {
						e.printStackTrace();
					}
				} else {
					// 以图片地址为键放入内存缓存
					WasuLog.i(TAG,"load image from loacl ");
					imageCache.put(url, new SoftReference<Drawable>(bitmapDrawable));					
				}
				
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The background is set to null when both the disk read and the
							// download failed.
							iv.setBackgroundDrawable(bitmapDrawable);
						}
					});

			}
		});
	}

	/**
	 * 方法名：downDrawable()
	 * 
	 * 功能描述：下载图片
	 * 
	 * 参数说明:
	 * 
	 * @param url
	 *            图片地址
	 */
	public void downDrawable(final String url) {
		// Fetches an image into the caches without any view to update.
		if (url == null || "".equals(url)) {
			return;
		}

		if (imageCache.containsKey(url)) {
			SoftReference<Drawable> softReference = imageCache.get(url);
			if (softReference != null && softReference.get() != null) {
				// A live memory entry is only logged; the disk and network fetch below still runs.
				log("load drawable not null");
			}
		}

		executorService.submit(new Runnable() {
			BitmapDrawable bitmapDrawable = null;

			@Override
			public void run() {
				// A disk hit here is not put into the memory map, unlike the two load methods.
				bitmapDrawable = localMemory.getSdcardDrawable(url, "documents/wasu/pic_cache");
				if (bitmapDrawable == null) {

					try {
						URL picture = new URL(url); // 网络传来的图片
						try (InputStream in = picture.openStream()) {
							bitmapDrawable = new BitmapDrawable(in);
						}

						imageCache.put(url, new SoftReference<Drawable>(bitmapDrawable));

						AsyncImageSaver.getInstance().saveImage(bitmapDrawable, url, "documents/wasu/pic_cache");

					} catch (final MalformedURLException e) {
						e.printStackTrace();
					} catch (final IOException e) {
						e.printStackTrace();
					}
				} 

				// The posted Runnable has an empty body, so nothing reaches the caller's thread
				// when this finishes.
				handler.post(new Runnable() {
					@Override
					public void run() {
					}
				});

			}
		});
	}

	/**
	 * 功能描述：清理缓存
	 */
	public void clearCache() {
		// Drops only the memory entries; files on disk stay.
		imageCache.clear();
		try {
			if (!this.executorService.isShutdown()) {
				// Tasks already queued on the old pool still run, but it accepts no new ones, so a
				// fresh pool replaces it for later loads.
				executorService.shutdown();
				executorService = Executors.newFixedThreadPool(1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 功能描述：清理本地保存的图片
	 */
	public void clearSaveImages() {
		try {
			// Uses a new LocalMemory instance on the same folder path as the loaders.
			LocalMemory saver = new LocalMemory();
			saver.clearSdcardDrawable("documents/wasu/pic_cache");
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 方法名：log()
	 * 
	 * 功能描述：调试使用
	 * 
	 * 参数说明:
	 * 
	 * @param arg
	 *            需要的参数
	 */
	void log(String arg) {
		WasuLog.i("AsyncImageLoader", "AsyncImageLoader--" + arg);
	}
}
