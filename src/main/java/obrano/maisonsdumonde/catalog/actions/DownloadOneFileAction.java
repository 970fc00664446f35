/*
 * Downloads one file, or several given as "##"-joined lists, into folderPath on an AsyncTask, then
 * has FileManager show the pages and updates the catalog title's download percentage. startAction
 * reads the parameters and starts the task. doInBackground waits while another task holds a URL in
 * the catalog's in-progress set, and skips files already on disk. downloadFile claims the URL,
 * streams to a temporary file, renames it on success and releases the URL. onPostExecute, or
 * onCancelled while the activity is not finishing, closes the loading dialog and calls
 * endAndClearAction.
 */
package obrano.maisonsdumonde.catalog.actions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.managers.FileManager;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.Txt;

public class DownloadOneFileAction extends AbstractAction
{
	private static final String TAG = "DownloadOneFileAction";
	/**
	 * In multiPage mode from, fileName, isPageJpg, setBitmap, pageNr and isPageDiapo are
	 * "##"-joined lists aligned by index, so entry i of each describes the same file.
	 */
	String from, folderPath, fileName, isPageJpg, setBitmap, pageNr; 
	File file;
	Catalog target;
	/**
	 * Each startAction replaces this public static reference with its new task.
	 */
	public static Dwn_image dwn_imageTask;
	/**
	 * page_succesfully_dwnd is a 1/0 flag set by downloadFile for the file it is handling.
	 */
	int firstPage, percentage, page_succesfully_dwnd;
	
	public DownloadOneFileAction(AbstractContainer _caller, AbstractContainer _initiator, Object _targetObject, Boolean _isOnObject, Map<String, String> _paramsObject)
	{
		super(_caller, _initiator, _targetObject, _isOnObject, _paramsObject);
	}
	
	@Override
	public void startAction()
	{
		from = paramsObject.get("from");
		folderPath = paramsObject.get("folderPath");
		fileName = paramsObject.get("fileName");
		isPageJpg = paramsObject.get("isPageJpg");
		setBitmap = paramsObject.get("setBitmap");
		pageNr = paramsObject.get("pageNr");
		target = (Catalog) getTargetObject();
		firstPage = target.getCatalogInfo().getFirstPage();
		dwn_imageTask = new Dwn_image();
		// executeOnExecutor exists only from API 11, where plain execute runs tasks one at a time;
		// the thread pool lets several downloads run together.
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			dwn_imageTask.execute(target.getContext());
		}
		else 
		{
			dwn_imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, target.getContext());
		}
	}
	
	public class Dwn_image extends AsyncTask<Context, Integer, Void>
	{
		ProgressDialog progress = null;
		int prog = 0;
		
		@Override
		protected void onPreExecute()
		{
			if (progress != null)
			{
				if (progress.isShowing())
				{
					progress.dismiss();
				}
			}
			// setBitmap must be non-null. contains means a multiPage value such as "false##true"
			// still shows the dialog.
			if (setBitmap.contains("true"))
			{
				progress = ProgressDialog.show(target.getContext(), "", target.getContext().getString(R.string.loading));
				progress.setCancelable(true);
				progress.setCanceledOnTouchOutside(false);
			}
		}
		
		@Override
		protected Void doInBackground(Context... params)
		{
			// Publishes 0 once; onProgressUpdate passes it to Activity.setProgress, so the
			// catalog's context must be an Activity.
			publishProgress(prog++);
			
			if (!isCancelled())
			{
				if (paramsObject.get("multiPage") != null)
				{
					// For fileName "a.jpg##b.jpg" and from "u1##u2", file i is fetched from URL i;
					// from and isPageJpg need at least as many entries as fileName.
					String tempFrom[] = fileName.split("\\##");
					for (int i = 0; i < tempFrom.length; i++)
					{
						if (!isCancelled())
						{
							// wait while another action is downloading the same file
							while (target.getInProgress().contains(from.split("\\##")[i]))
							{
								try
								{
									Thread.sleep(50);
								} 
								catch (InterruptedException e)
								{
									// An interrupt, such as from cancel(true), ends the background
									// work without downloading the rest.
									return null;
								}
							}
							file = new File(folderPath, tempFrom[i]);
							
							// Files already on disk are skipped, because only complete files are
							// ever renamed to their final path.
							if (!file.isFile() && !target.getInProgress().contains(from.split("\\##")[i]))
							{
								downloadFile(from.split("\\##")[i], file.getPath(), isPageJpg.split("\\##")[i]);
							}
						}
						else
						{
							break;
						}
					}
				}
				else
				{
					// Single-file mode uses the same wait-then-check steps on the whole from
					// value.
					while (target.getInProgress().contains(from))
					{
						try
						{
							Thread.sleep(50);
						} 
						catch (InterruptedException e)
						{
							return null;
						}
					}
					file = new File(folderPath, fileName);
					if (!file.isFile() && !target.getInProgress().contains(from))
					{
						downloadFile(from, file.getPath(), isPageJpg);
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			((Activity) target.getContext()).setProgress(progress[0]);
		}
		
		@Override
		protected void onCancelled()
		{
			// file holds the last path assigned in doInBackground.
			if (file != null)
			{
				if (file.isFile())
				{
					file.delete();
				}
			}
			
			// While the activity is finishing, neither the dialog nor the title is touched, and
			// endAndClearAction is not called.
			if (!((Activity) target.getContext()).isFinishing())
			{
				try
				{
					if (progress != null)
					{
						if (progress.isShowing())
						{
							progress.cancel();
						}
					}
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// The title shows progress only in the plain reading view. For example, 30 pages
				// downloaded out of 120 gives "Name (25%)", and at 100% the title is just the
				// name. getPagesNr must be non-zero for the integer division.
				if (!target.getIsIn3DMode() && !target.getIsInDiapoMode() && !target.getIsInSummary() && !target.getIsInSearch() && !target.getIsInFavoritesList())
				{
					percentage = target.getPageDwnd() * 100 / (target.getCatalogInfo().getPagesNr());
					if ((Txt) ScopingManager.getInstance().getObjectById("catalogTitle") != null)
					{
						if (percentage < 100)
						{
							((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText("" + target.getCatalogInfo().getCatalogName() + " (" + percentage + "%)");
						}
						else 
						{
							((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText("" + target.getCatalogInfo().getCatalogName());
						}
					}
				}
				endAndClearAction();
			}
		}
		
		@Override
		protected void onPostExecute(Void _result)
		{
			try
			{
				if (progress != null)
				{
					if (progress.isShowing())
					{
						progress.cancel();
					}
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (!target.getIsIn3DMode() && !target.getIsInDiapoMode() && !target.getIsInSummary() && !target.getIsInSearch() && !target.getIsInFavoritesList())
			{
				// Same title update as in onCancelled, done here once all downloads are finished.
				percentage = target.getPageDwnd() * 100 / (target.getCatalogInfo().getPagesNr());
				if ((Txt) ScopingManager.getInstance().getObjectById("catalogTitle") != null)
				{
					if (percentage < 100)
					{
						((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText("" + target.getCatalogInfo().getCatalogName() + " (" + percentage + "%)");
					}
					else 
					{
						((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText("" + target.getCatalogInfo().getCatalogName());
					}
				}
			}
			
			if (paramsObject.get("multiPage") != null)
			{
				String tempFrom[] = fileName.split("\\##");
				for (int i = 0; i < tempFrom.length; i++)
				{
					// Only entries whose setBitmap part is exactly "true" are displayed;
					// isPageDiapo must also be a "##" list here.
					if ("true".equals(setBitmap.split("\\##")[i]))
					{
						// double-page layout, except for single first/last pages
						if (target.getOrientation() != Configuration.ORIENTATION_PORTRAIT && !((Integer.parseInt(pageNr.split("\\##")[i]) == firstPage + 0) && !target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) && !((Integer.parseInt(pageNr.split("\\##")[i]) == (target.getPages().size() + firstPage - 1)) && !target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) && !((Integer.parseInt(pageNr.split("\\##")[i]) == (target.getPages().size() + firstPage - 1) && target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart") && target.getCatalogInfo().getPagesNr() % 2 == 1)))
						{
							// Chooses the two-page bitmap when not in portrait, except for single
							// pages. With firstPage 1 and 20 pages, page 1 is single unless the
							// type is doublePageWithDoublePageStart. Page 20 is single unless that
							// type has an even page count.
							if ("1".equals(paramsObject.get("isPageDiapo").split("\\##")[i]))
							{
								FileManager.setComboBitmapDiapo(Integer.parseInt(pageNr.split("\\##")[i]));
							}
							else 
							{
								FileManager.setComboBitmap(Integer.parseInt(pageNr.split("\\##")[i]));
							}
						}
						else 
						{
							// Single-page display picks the diapo bitmap, the page JPG, or
							// setPage0 when the entry is not a JPG page.
							if ("1".equals(paramsObject.get("isPageDiapo").split("\\##")[i]))
							{
								FileManager.setBitmapDiapo(Integer.parseInt(pageNr.split("\\##")[i]));
							}
							else 
							{
								if ("1".equals(paramsObject.get("isPageJpg").split("\\##")[i]))
								{
									FileManager.setBitmap(Integer.parseInt(pageNr.split("\\##")[i]));
								}
								else
								{
									FileManager.setPage0();
								}
							}
						}
					}
				}
			}
			else 
			{
				// Single-file mode requires setBitmap to equal "true" exactly, unlike the contains
				// check in onPreExecute.
				if ("true".equals(setBitmap))
				{
					if (target.getOrientation() != Configuration.ORIENTATION_PORTRAIT && !((Integer.parseInt(pageNr) == firstPage + 0) && !target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) && !((Integer.parseInt(pageNr) == (target.getPages().size() + firstPage - 1)) && !target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) && !((Integer.parseInt(pageNr) == (target.getPages().size() + firstPage - 1) && target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart") && target.getCatalogInfo().getPagesNr() % 2 == 1)))
					{
						if ("1".equals(paramsObject.get("isPageDiapo")))
						{
							FileManager.setComboBitmapDiapo(Integer.parseInt(pageNr));
						}
						else 
						{
							FileManager.setComboBitmap(Integer.parseInt(pageNr));
						}
					}
					else 
					{
						if ("1".equals(paramsObject.get("isPageDiapo")))
						{
							FileManager.setBitmapDiapo(Integer.parseInt(pageNr));
						}
						else 
						{
							if ("1".equals(paramsObject.get("isPageJpg")))
							{
								FileManager.setBitmap(Integer.parseInt(pageNr));
							}
							else
							{
								FileManager.setPage0();
							}
						}
					}
				}
			}
			endAndClearAction();
		}
	}
	
	/**
	 * Fetches url into a temporary file named from the current file, for example "p12.jpg" to
	 * "p12temp.jpg". The name must contain a dot. Only its first two dot-separated parts are kept,
	 * so "a.b.jpg" becomes "atemp.b".
	 */
	void downloadFile(String url, String path, String isPageJpg)
	{
		// download into a temporary file, renamed only on success
		File fileTemp = new File(folderPath, file.getName().split("\\.")[0] + "temp" + "." + file.getName().split("\\.")[1]);
		// While the URL is in this set, other tasks wait in their sleep loops. It is removed at
		// the end, after the rename or delete. It is checked and added in one step, so of two
		// tasks that passed their checks together only the first downloads.
		if (!target.markInProgress(url))
		{
			return;
		}
		InputStream input = null;
		FileOutputStream fOut = null;
		// Assumes success until one of the catch blocks clears the flag.
		page_succesfully_dwnd = 1;
		try
		{
			// setFollowRedirects is static and applies to all later HttpURLConnection objects in
			// the process, so a redirect arrives here as a non-200 code.
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con =(HttpURLConnection) new URL(url).openConnection();
			con.setDoInput(true);
			// Connecting and each read of the body are limited to 10 s.
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			con.connect();
			// Any code other than 200 is treated as a failed download.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new IOException("Unexpected response code " + con.getResponseCode());
			}
			input = con.getInputStream();
			fOut = new FileOutputStream(fileTemp.getPath());
			int total = 0, count;
			byte[] data = new byte[4096];
			while ((count = input.read(data)) != -1)
			{
				fOut.write(data, 0, count);
				total += count;
			}
			fOut.flush();
			fOut.close();
		} 
		catch (MalformedURLException e)
		{
			page_succesfully_dwnd = 0;
			e.printStackTrace();
		}
		catch (FileNotFoundException e)
		{
			page_succesfully_dwnd = 0;
			e.printStackTrace();
		}
		catch (IOException e)
		{
			page_succesfully_dwnd = 0;
			e.printStackTrace();
		}
		catch (Exception e)
		{
			page_succesfully_dwnd = 0;
			e.printStackTrace();
		}
		finally
		{
			if (fOut != null)
			{
				try
				{
					fOut.close();
				} 
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
			}
			if (input != null)
			{
				try
				{
					input.close();
				} 
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
			}
		}
		// Only files flagged "1" count toward getPageDwnd, which drives the title percentage.
		if ("1".equals(isPageJpg))
		{
			if (page_succesfully_dwnd == 1)
			{
				target.setPageDwnd(target.getPageDwnd() + 1);
				// The rename moves the finished file into place, so a file at path is always
				// complete.
				fileTemp.renameTo(new File(path));
			}
			else
			{
				if (fileTemp.isFile())
				{
					fileTemp.delete();
				}
			}
			// For example, 45 pages downloaded out of 90 gives 50.
			percentage = (target.getPageDwnd() * 100) / (target.getCatalogInfo().getPagesNr());
		}
		else
		{
			if (page_succesfully_dwnd == 1)
			{
				fileTemp.renameTo(new File(path));
			}
			else
			{
				if (fileTemp.isFile())
				{
					fileTemp.delete();
				}
			}
		}
		// The URL is released on failure as well. A task waiting on it then finds no file and
		// downloads it itself.
		target.getInProgress().remove(url);
	}
	
	@Override
	protected void endAction()
	{
		
	}
}
