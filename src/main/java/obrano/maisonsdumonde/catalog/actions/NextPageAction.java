/*
 * Moves a catalog forward by one page with a 500 ms tween, or springs the dragged page back when
 * it is already the last one. startAction either hands control to the queued "goBackFromSearch"
 * actions while a search is shown, or lays the previous, current and next pages out on each tween
 * tick. A delayed task or the tween's onFinished then writes the final page positions and calls
 * endAndClearAction. endAction reads the currentPageIndex that startAction stored, so startAction
 * must have run first. It then advances the current page, re-enables triggers and frees the images
 * and extra children of the page left behind.
 */
package obrano.maisonsdumonde.catalog.actions;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.util.List;
import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.eventHandlerPack.QueueHandler;
import obrano.maisonsdumonde.catalog.managers.FileManager;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPage;
import obrano.maisonsdumonde.catalog.objects.NormalPage;
import obrano.maisonsdumonde.catalog.objects.Page;
import obrano.maisonsdumonde.catalog.objects.Page0;
import obrano.maisonsdumonde.catalog.objects.ZoomPage;
import obrano.maisonsdumonde.utils.Tween;

public class NextPageAction extends AbstractAction
{
	int xCurrentPageSpan;
	/**
	 * Positions, sizes and the fling speed are kept in fields so the tween callbacks and the
	 * delayed commit can read them after startAction has returned.
	 */
	int currentPageActualX,currentPageInitialXPos,velocityX,nextPageActualX,prevPageActualX,prevPageYPos,prevPageObjWidth,prevPageObjHeight,prevPageInitialXPos;
	int currentPageIndex;
	/**
	 * Set to 1 when the swipe ended with a finger lift (the "from_action_up" parameter), which
	 * selects the ease-in-out curve instead of the velocity-driven one.
	 */
	int fromActionUp;
	Page prevPage;
	/**
	 * Set to 1 when no "move_distance" parameter is given, meaning the move comes from a button
	 * rather than a drag; it also selects ease-in-out.
	 */
	int nextButton;

	private static final String TAG = "NextPageAction";
	public NextPageAction(AbstractContainer container, AbstractContainer initiator, Object targetObject, Boolean removeOnComplete, Map<String,String> paramsObject)
	{
		super(container, initiator, targetObject, removeOnComplete, paramsObject);
	}

	@Override
	public void startAction() 
	{
		final Catalog target = (Catalog)getTargetObject();
		// While a search is displayed, the page does not move; the "goBackFromSearch" actions run
		// in order on a new queue instead.
		if(((Catalog) target).getIsInSearch())
		{
			QueueHandler mainQue = QueueHandler.addQueue(null,false,null, null, false);

			List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromSearch",null,null, target.getInternalId(), "goBackFromSearch", false, paramsObject);
			for(AbstractAction action: actions)
			{
				mainQue.addItemToQueue(action);
			}
			mainQue.startQueue();
		}
		else
		{
			currentPageIndex = target.getCurrentPage();

			// On the first page in landscape, the page0 object is hidden before the pages slide.
			if(target.getCurrentPage() == 0 && target.getCatalogInfo().getPage0() != null && target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
			{
				Page0 obj = (Page0) ScopingManager.getInstance().getObjectById("page0");
				obj.setVisibility(View.GONE);
			}

			// Only a page that has a successor can advance; on the last page the else branch below
			// animates the dragged page back to where it started.
			if(currentPageIndex < target.getPages().size() - 1)
			{

				EasyTracker easyTracker = EasyTracker.getInstance(target.getContext());

            // MapBuilder.createEvent().build() returns a Map of event fields and values
            // that are set and sent with the hit.
            easyTracker.send(MapBuilder
                    .createEvent("obrano.maisondumonde.catalog.CatalogActivity",     // Event category (required)
                                 "click",  // Event action (required)
                            	"Number of Pages Viewed",   // Event label
                            	14L)            // Event value
                    .build()
            );

            if ((target).getOrientation() == Configuration.ORIENTATION_LANDSCAPE) easyTracker.send(MapBuilder
                    .createEvent("obrano.maisondumonde.catalog.CatalogActivity",     // Event category (required)
                                 "click",  // Event action (required)
                            	"Number of Pages Viewed",   // Event label
                            	14L)            // Event value
                    .build()
            );


			final int targetObjWidth = ((int)target.getObjectWidth());
			final Page currentPage = (Page)target.getChildAt(currentPageIndex);
			((NormalPage)currentPage.getChildAt(0)).disableTriggers();
			// A drag passes the offset already travelled, so the animation starts from where the
			// finger left the page rather than from its stored position.
			if(paramsObject.get("move_distance") != null)
			{
				nextButton = 0;
				fromActionUp = 0;
				currentPageInitialXPos = ((int)currentPage.getXPos());
				final int move_distance = Integer.parseInt(paramsObject.get("move_distance"));
				currentPageActualX = currentPageInitialXPos + move_distance;
				if(paramsObject.get("from_action_up") != null)
				{
					velocityX = 0 ;
					fromActionUp = 1;
				}
				else
				{
					// The velocity parameter is divided by 1000 before it is passed to
					// Tween.moveByInitialVelocity. If neither "from_action_up" nor "velocityX" is
					// present, parseInt receives null and throws NumberFormatException.
					velocityX = Integer.parseInt(paramsObject.get("velocityX")) / 1000;
				}
			}
			else
			{
				nextButton = 1;
				fromActionUp = 0;
				currentPageInitialXPos = ((int)currentPage.getXPos());
				currentPageActualX = ((int)currentPage.getXPos());
				velocityX = 0;
			}

			nextPageActualX = currentPageActualX + targetObjWidth;
			final Page nextPage = (Page)target.getChildAt(currentPageIndex + 1);
			((NormalPage)nextPage.getChildAt(0)).disableTriggers();

			final int currentPageYPos = ((int)currentPage.getYPos());
			final int currentPageObjWidth = ((int)currentPage.getObjectWidth());
			final int currentPageObjHeight = ((int)currentPage.getObjectHeight());
			// The next page's resting position is exactly one catalog width to the right of the
			// current page's stored position.
			final int nextPageInitialXPos = currentPageInitialXPos + targetObjWidth;
			final int nextPageYPos = ((int)nextPage.getYPos());
			final int nextPageObjWidth = ((int)nextPage.getObjectWidth());
			final int nextPageObjHeight = ((int)nextPage.getObjectHeight());

			prevPageActualX = 0;
			prevPageYPos = 0;
			prevPageObjWidth = 0;
			prevPageObjHeight = 0;
			if(currentPageIndex > 0)
			{
				prevPage = (Page)target.getChildAt(currentPageIndex - 1);
				((NormalPage)prevPage.getChildAt(0)).disableTriggers();
				prevPageActualX = currentPageActualX - targetObjWidth;
				prevPageYPos = ((int)prevPage.getYPos());
				prevPageObjWidth = ((int)prevPage.getObjectWidth());
				prevPageObjHeight = ((int)prevPage.getObjectHeight());
			}
			// Set even on page 0, where the commit loop never reaches index -1 and so never uses
			// it.
			prevPageInitialXPos = currentPageInitialXPos - targetObjWidth;
			final int currentPageStartX = currentPageInitialXPos;

			Tween tween = new Tween(new Tween.TweenCallback()
			{

				@Override
				public void onTick(float time, long duration)
				{
					int distance;
					// The distance still to travel is the width plus the signed drag offset. With
					// width 1000 and a drag of -300 it is 1000 - 300 = 700, so the current page
					// ends at its start X minus 1000.
					if(nextButton == 1 || fromActionUp == 1) distance = (int)Tween.strongEaseInOut(time, 0, targetObjWidth - (currentPageStartX - currentPageActualX), duration);
					else distance = (int)Tween.moveByInitialVelocity(time, 0, targetObjWidth - (currentPageStartX - currentPageActualX), duration, velocityX);

					currentPage.layout(currentPageActualX - distance,
							currentPageYPos,
							currentPageActualX - distance + currentPageObjWidth,
							currentPageYPos + currentPageObjHeight);
					
					nextPage.layout(nextPageActualX - distance,
							nextPageYPos,
							nextPageActualX - distance + nextPageObjWidth,
							nextPageYPos + nextPageObjHeight);

					// Page 0 has no previous page, and prevPage is only assigned when
					// currentPageIndex > 0.
					if(currentPageIndex > 0)
					{
						prevPage.layout(prevPageActualX - distance,
								prevPageYPos,
								prevPageActualX - distance + prevPageObjWidth,
								prevPageYPos + prevPageObjHeight);
					}
				}

				@Override
				public void onFinished()
				{
					
				}
			});
			// nextPageInitialXPos - nextPageActualX equals the negated drag offset, so proc is the
			// percentage of the width still to cover. A drag of -300 on a width of 1000 gives proc
			// 70 and a 350 ms tween; a button press gives proc 100 and 500 ms.
			int proc = 100 - (nextPageInitialXPos - nextPageActualX)*100/targetObjWidth;
			tween.start(proc*500/100);
			// commit the new page positions shortly after the tween has ended
			currentPage.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// Every stored page X shifts left by one catalog width. The old previous page
					// goes to start - 2W, the current page to start - W and the next page to
					// start, so the stored positions match what the tween drew. The delay of 50 ms
					// past the tween length lets the last tick land before the values are written.
					for(int i = 0; i < target.getPages().size(); i++)
					{
						int newXPos;
						if(i == currentPageIndex - 1)
						{
							newXPos = prevPageInitialXPos - targetObjWidth;
						}
						else if(i == currentPageIndex)
						{
							newXPos = currentPageStartX - targetObjWidth;
						}
						else if(i == currentPageIndex + 1)
						{
							newXPos = nextPageInitialXPos - targetObjWidth;
						}
						else
						{
							newXPos = (int)(((Page)target.getPages().get(i)).getXPos() - targetObjWidth);
						}
						((Page)target.getPages().get(i)).setXPos("" + newXPos);
					}
					endAndClearAction();
				}
			}, proc*500/100 + 50);
		}
		else
		{
			final int targetObjWidth = ((int)target.getObjectWidth());
			final Page currentPage = (Page)target.getChildAt(currentPageIndex);
			((NormalPage)currentPage.getChildAt(0)).disableTriggers();
			// On the last page, a drag offset is the only motion to undo; without one the start
			// and target positions are equal and the tween moves nothing.
			if(paramsObject.get("move_distance") != null)
			{
				currentPageInitialXPos = ((int)currentPage.getXPos());
				final int move_distance = Integer.parseInt(paramsObject.get("move_distance"));
				currentPageActualX = currentPageInitialXPos + move_distance;
			}
			else
			{
				currentPageInitialXPos = ((int)currentPage.getXPos());
				currentPageActualX = ((int)currentPage.getXPos());
			}

			final int currentPageYPos = ((int)currentPage.getYPos()); 
			final int currentPageObjWidth = ((int)currentPage.getObjectWidth()); 
			final int currentPageObjHeight = ((int)currentPage.getObjectHeight());

			prevPageActualX = 0;
			prevPageYPos = 0;
			prevPageObjWidth = 0;
			prevPageObjHeight = 0;
			if(currentPageIndex > 0)
			{
				prevPage = (Page)target.getChildAt(currentPageIndex - 1);
				((NormalPage)prevPage.getChildAt(0)).disableTriggers();
				prevPageInitialXPos = currentPageInitialXPos - targetObjWidth;
				prevPageActualX = currentPageActualX - targetObjWidth;
				prevPageYPos = ((int)prevPage.getYPos());
				prevPageObjWidth = ((int)prevPage.getObjectWidth());
				prevPageObjHeight = ((int)prevPage.getObjectHeight());
			}

			Tween tween = new Tween(new Tween.TweenCallback()
			{
				@Override
				public void onTick(float time, long duration)
				{
					// The distance runs from 0 to the negated drag offset; a drag of -300 moves
					// the page and its predecessor back by 300 px.
					final int distance = (int)Tween.strongEaseInOut(time, 0, currentPageInitialXPos - currentPageActualX, duration);
					
					currentPage.layout(currentPageActualX + distance,
							currentPageYPos,
							currentPageActualX + distance + currentPageObjWidth,
							currentPageYPos + currentPageObjHeight);
					
					if(currentPageIndex > 0)
					{
						prevPage.layout(prevPageActualX + distance,
								prevPageYPos,
								prevPageActualX + distance + prevPageObjWidth,
								prevPageYPos + prevPageObjHeight);
					}
				}
				@Override
				public void onFinished()
				{
					// Only the stored positions are restored here, because the tween's final tick
					// has already placed the views.
					currentPage.setXPos("" + currentPageInitialXPos);
					if(currentPageIndex > 0)
					{
						prevPage.setXPos("" + prevPageInitialXPos);
					}
					
					endAndClearAction();
				}
			});
			tween.start(500);
		}
		}

	}
	@Override
	protected void endAction() 
	{
		Catalog target = (Catalog) getTargetObject();
		// In diaporama or favourites mode, no page state is changed after the move.
		if(target.getIsInDiapoMode() || target.getIsInFavoritesList())
		{}

		else
		{

			if(currentPageIndex < target.getPages().size() - 1)
			{
				final Page currentPage = (Page)target.getChildAt(currentPageIndex);
				final Page nextPage = (Page)target.getChildAt(currentPageIndex + 1);
				// The catalog's current page is advanced only here, after the animation, using the
				// index captured before it started.
				target.setCurrentPage(currentPageIndex + 1);
				if(currentPageIndex > 0)
				{
					// The page now two behind the new current page gets its triggers back and
					// drops its images. Clearing both the bitmap and the drawable on the normal,
					// zoom and diaporama children releases the memory the images held.
					prevPage = (Page)target.getChildAt(currentPageIndex - 1);
					((NormalPage)prevPage.getChildAt(0)).enableTriggers();
					((ImageView)((NormalPage)prevPage.getChildAt(0)).getChildAt(0)).setImageBitmap(null);
					((ImageView)((ZoomPage)prevPage.getChildAt(1)).getChildAt(0)).setImageBitmap(null);
					((ImageView)((DiaporamaPage)prevPage.getChildAt(2)).getChildAt(0)).setImageBitmap(null);
					
					((ImageView)((NormalPage)prevPage.getChildAt(0)).getChildAt(0)).setImageDrawable(null);
					((ImageView)((ZoomPage)prevPage.getChildAt(1)).getChildAt(0)).setImageDrawable(null);
					((ImageView)((DiaporamaPage)prevPage.getChildAt(2)).getChildAt(0)).setImageDrawable(null);
					// Children from index 3 onward are removed from the end backward so the
					// remaining indices stay valid. The page's items list has entries removed at
					// the same indices to stay in step with its views.
					for(int i = prevPage.getChildCount() - 1; i >= 3; i--)
					{
						prevPage.getChildAt(i).clearAnimation();
						prevPage.removeViewAt(i);
						prevPage.items.remove(i);
					}
					
					if(target.getCatalogInfo().getPage0() != null && target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && (target).getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
					{
						((ImageView)((Page0) ScopingManager.getInstance().getObjectById("page0")).getChildAt(0)).setImageBitmap(null);
						((ImageView)((Page0) ScopingManager.getInstance().getObjectById("page0")).getChildAt(0)).setImageDrawable(null);
					}
				}

				// The catalog's folder lives under the app's external files directory; mkdirs
				// creates it if it is missing before FileManager.verifyCurrentPage checks the new
				// page with "n".
				File folder = new File(target.getContext().getExternalFilesDir(null) + "/" + target.getCatalogInfo().getCatalogDesc());
				folder.mkdirs();
				FileManager.verifyCurrentPage(folder.getPath(), currentPageIndex + 1, "n");
				((NormalPage)nextPage.getChildAt(0)).setActionString("id:normalPageActions");
				((ZoomPage)nextPage.getChildAt(1)).setActionString("id:zoomPageActions");
				((NormalPage)currentPage.getChildAt(0)).enableTriggers();
				((NormalPage)nextPage.getChildAt(0)).disableTriggers();
				((NormalPage)nextPage.getChildAt(0)).enableTriggers();


			}

			else
			{
				// No page follows, so the index stays unchanged and only the triggers disabled in
				// startAction are turned back on.
				Page currentPage = (Page)target.getChildAt(currentPageIndex);
				if(currentPageIndex > 0)
				{
					prevPage = (Page)target.getChildAt(currentPageIndex - 1);
					((NormalPage)prevPage.getChildAt(0)).enableTriggers();
				}

				((NormalPage)currentPage.getChildAt(0)).enableTriggers();

			}

		}
	}
	

}
