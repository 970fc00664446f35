/*
 * Downloads missing ambiance image and map XML files into the hosting SwipeAmbiances screen's
 * folder, in an order driven by the page being viewed. The constructor queues each ambiance whose
 * image or XML file is absent, ranks it against the current page, sorts the queue and starts a
 * chain. In that chain, doWorkOnThread spawns a low-priority thread that calls doWork. doWork
 * takes the head of the queue on another thread, downloads it, reloads the screen if that page is
 * showing, and calls doWorkOnThread again. changeQueue re-ranks pending items when the page
 * changes, and the queueIsChanging, isDownloading and stopDownload flags pause, track and end the
 * chain.
 */
package obrano.maisonsdumonde.ambiance;

import android.content.Context;

import java.io.File;
import java.util.Collections;
import java.util.ConcurrentModificationException;

import obrano.maisonsdumonde.BaseActivity;

public class AmbDownloadManager {

	Context mContext;
	AmbQueueSaveToFile queue;
	boolean queueIsChanging = false;
	boolean isDownloading = false;
	public boolean stopDownload = false;
	String link_ambiances;

	public int PRIORITY_LOW = 0;
	public int PRIORITY_NORMAL = 1;
	public int PRIORITY_HIGH = 2;

	/**
	 * The context must be a SwipeAmbiances, because its list and folder are read directly. page is
	 * compared with each ambiance id.
	 */
	public AmbDownloadManager(Context context, int page, String link_ambiances) {
		this.mContext = context;
		this.link_ambiances = link_ambiances;

		queue = new AmbQueueSaveToFile();

		for (Ambiance amb : ((SwipeAmbiances) mContext).list) {

			File imageFile = new File(((SwipeAmbiances) mContext).folder,
					amb.getUrl_image_ambiance());
			File xmlFile = new File(((SwipeAmbiances) mContext).folder,
					amb.getUrl_maps());
			if (!imageFile.exists() || !xmlFile.exists()) {

				AmbQueueItem item = new AmbQueueItem();
				item.setPage(amb.getId());
				item.setImage_name(amb.getUrl_image_ambiance());
				item.setXml_name(amb.getUrl_maps());

				// Example with page 5: ids below 5 get LOW, ids 5 and 6 get HIGH, and ids 7 and
				// above get NORMAL.
				if (item.getPage() < (page)) {
					item.setPriority(PRIORITY_LOW);
				}
				if (item.getPage() == (page)) {
					item.setPriority(PRIORITY_HIGH);

				}
				if (item.getPage() == (page + 1)) {
					item.setPriority(PRIORITY_HIGH);
				}
				if (item.getPage() > (page + 1)) {
					item.setPriority(PRIORITY_NORMAL);
				}

				queue.getList().add(item);
			}
		}

		if (queue.getList().size() > 0) {
			Collections.sort(queue.getList(), new AmbPriorityComparator());
			stopDownload = false;
			doWorkOnThread();
		}
	}

	public void doWorkOnThread() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				doWork();
			}
		});
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	/**
	 * While you have some ambiances in your download list download what you
	 * have left
	 */
	public synchronized void doWork() {

		// While the queue is being reordered, the chain stops here, and changeQueue restarts it
		// when isDownloading is false.
		if (queueIsChanging) {
			isDownloading = false;
			return;
		}
		if (stopDownload) {
			isDownloading = false;
			// Stopping also drops the context reference.
			mContext = null;
			return;
		}
		if (queue.getList().size() == 0) {
			isDownloading = false;
			return;
		}

		isDownloading = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final int downloadedPage;
					final String downloadedImage;
					final String downloadedXml;
					// The head item is read and removed under the manager's lock, so changeQueue
					// cannot re-sort the list between the reads and the removal.
					synchronized (AmbDownloadManager.this) {
						downloadedPage = queue.getList().get(0).getPage();
						downloadedImage = queue.getList().get(0)
								.getImage_name();
						downloadedXml = queue.getList().get(0)
								.getXml_name();
						queue.getList().remove(0);
					}

					File imageFile = new File(
							((SwipeAmbiances) mContext).folder, downloadedImage);
					// Each file is fetched only if it is still missing, so an item whose image
					// already exists fetches only its XML.
					if (!imageFile.exists()) {
						BaseActivity.staticDownload(link_ambiances
								+ downloadedImage, imageFile);
					}

					File xmlFile = new File(
							((SwipeAmbiances) mContext).folder, downloadedXml);
					if (!xmlFile.exists()) {
						BaseActivity.staticDownload(link_ambiances
								+ downloadedXml, xmlFile);
					}

					// The screen is reloaded on the UI thread only when the downloaded page is the
					// one currently shown.
					if (mContext != null) {
						((SwipeAmbiances) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if (SwipeAmbiances.ambiance_position == downloadedPage) {
										((SwipeAmbiances) mContext)
												.loadImagesForPosition(downloadedPage);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}

				} catch (Exception e) {
					// The item was already removed, so a failed item is logged and dropped, and
					// the chain still moves on to the next one.
					e.printStackTrace();
				}
				// Do next.
				doWorkOnThread();
			}
		});
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	/**
	 * Re-ranks the pending items for the new page with the same rule as the constructor, then
	 * re-sorts them. A ConcurrentModificationException is logged, and the flag is still reset. The
	 * chain is restarted only if no download is running.
	 */
	public synchronized void changeQueue(int page) {
		try {
			queueIsChanging = true;
			for (AmbQueueItem item : queue.getList()) {
				if (item.getPage() < (page)) {
					item.setPriority(PRIORITY_LOW);
				}
				if (item.getPage() == (page)) {
					item.setPriority(PRIORITY_HIGH);

				}
				if (item.getPage() == page + 1) {
					item.setPriority(PRIORITY_HIGH);
				}
				if (item.getPage() > (page + 1)) {
					item.setPriority(PRIORITY_NORMAL);
				}
			}

			Collections.sort(queue.getList(), new AmbPriorityComparator());
		} catch (ConcurrentModificationException e) {
			e.printStackTrace();
		}
		queueIsChanging = false;
		if (!isDownloading)
			doWorkOnThread();
	}
}
