/*
 * Shares the page currently shown in a Catalog, or leaves search mode first if the catalog is
 * showing search results. In search mode the call only queues and starts the "goBackFromSearch"
 * actions, so sharing needs a second call. Otherwise it logs an analytics event and writes the
 * current page's bitmap as a JPEG to a fixed file under the app's external files folder. It then
 * opens a share chooser, attaching the file URI only if the image was written.
 */
package obrano.maisonsdumonde.catalog.actions;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.eventHandlerPack.QueueHandler;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.NormalPage;

public class SharePageAction extends AbstractAction {

	private static final String TAG = "SharePageAction";
	public SharePageAction(AbstractContainer caller, AbstractContainer initiator,
			Object targetObject, Boolean forceAnimation,
			Map<String, String> objectParams) {
		super(caller, initiator, targetObject, forceAnimation, objectParams);
	}

	@Override
	protected void endAction() {
	}


	@Override
	public void startAction() {
		Catalog parentContainer = (Catalog)getTargetObject();
		// The target object must be a Catalog, because the cast above throws otherwise.
		if(parentContainer.getIsInSearch()) {
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
			
			// Actions are looked up by name for this catalog's internal id, then queued in the
			// order returned so the QueueHandler runs them in sequence once started.
			List<AbstractAction> actionSet = ActionManager.getInstance().getAction("goBackFromSearch", null, null, parentContainer.getInternalId(), "goBackFromSearch", false, paramsObject);
			
			for (AbstractAction abstractAction : actionSet) {
				mainQue.addItemToQueue(abstractAction);
			}
			mainQue.startQueue();
		}
		else {
			// Google Analytics : number of shared pages
			EasyTracker easyTracker = EasyTracker.getInstance(parentContainer.getContext());
			easyTracker.send(MapBuilder
				    .createEvent("obrano.maisondumonde.catalog.CatalogActivity",     // Event category (required)
				                 "click",  // Event action (required)
				                 "Number of shared pages",   // Event label
				                 13L)            // Event value
				    .build()
				);
		
			Uri url = null;
			final File path =new File( parentContainer.getContext().getExternalFilesDir(null)
					+ "/download/");
			
			// Make sure the download directory exists.
			path.mkdirs();
			
			// Save the bitmap
			final File file = new File(path, "Image-android"+ ".jpg");  
			
			// si screenshot existe on le delete
			// if screeshot exists we delete it
			
			if (file.exists())
				file.delete();
			
			// First save the Bitmap to the file
			FileOutputStream out = null;
			
			try {
				out = new FileOutputStream(file);
				// This assumes the current page object's first child is a NormalPage whose first
				// child is an ImageView holding a BitmapDrawable. Any other layout throws a
				// ClassCastException, which is caught below and leaves url null.
				BitmapDrawable page = (BitmapDrawable) ((ImageView)((NormalPage)parentContainer.getCurrentPageObj().getChildAt(0)).getChildAt(0)).getDrawable();
				if (page != null) {
					Bitmap bmp= page.getBitmap();
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
					// url is set only after compress returns, so any failure above leaves it null
					// and the intent falls back to text.
					url = Uri.fromFile( file );
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				// Closing in finally releases the stream even when the cast or compress throws.
				try {
					if (out != null) {
						out.close();
					}
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			String email_subject = parentContainer.getContext().getString(R.string.catalog_email_subject);
			String email_content = parentContainer.getContext().getString(R.string.catalog_email_content);
			String email_chooser = parentContainer.getContext().getString(R.string.catalog_email_chooser);
					
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			// The MIME type follows the outcome of the save: "image/jpeg" when the file was
			// written, "text/plain" when url is still null.
			emailIntent.setType(url != null ? "image/jpeg" : "text/plain");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					email_subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, url);
			emailIntent.putExtra(Intent.EXTRA_TEXT, email_content);
		
			// The chooser lets the user pick the target app, titled with the catalog_email_chooser
			// string.
			parentContainer.getContext().startActivity(Intent.createChooser(
		    		emailIntent, email_chooser));
		   
		}
	}
}
