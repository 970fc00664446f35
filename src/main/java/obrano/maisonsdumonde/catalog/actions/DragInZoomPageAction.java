package obrano.maisonsdumonde.catalog.actions;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.Page;
import obrano.maisonsdumonde.catalog.objects.ZoomPage;

public class DragInZoomPageAction extends AbstractAction {

	private static final String TAG = "DragInZoomPageAction"; 
	
	Catalog target;
	Page currentPage;
	Matrix mSuppMatrix;
	ImageView iv;
	Matrix matrix;
	int current_page;

		
	/**
	 * The class constructor
	 */	
	public DragInZoomPageAction(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmation, Map<String, String> params) {
		super(caller, initiator, target, confirmation, params);
	}
	
	
	/**
	 * Starts the action immediately.<br>
	 * Pans the zoomed image of the current page by the negated distanceX and distanceY parameters.
	 */
	@Override
	public void startAction() {	
		matrix = new Matrix();
		
		target = (Catalog)getTargetObject();
		current_page = target.getCurrentPage(); 
		currentPage = (Page) target.getChildAt(current_page);	
		// The page's child 1 is cast to ZoomPage, and that child's own child 0 is cast to the
		// ImageView being panned.
		mSuppMatrix = ((ZoomPage)currentPage.getChildAt(1)).getSuppMatrix();	
		
		iv = (ImageView)((ZoomPage)currentPage.getChildAt(1)).getChildAt(0);
		// Every later translation goes to this matrix and is then set back on the ImageView.
		matrix = iv.getImageMatrix();	
		// Only distanceX is checked, so distanceY must be present whenever distanceX is. Both are
		// negated before panning.
		if(paramsObject.get("distanceX") != null){
			scrollBy(-Float.parseFloat(paramsObject.get("distanceX")), -Float.parseFloat(paramsObject.get("distanceY")));
		} 
	}
	
	
	public void scrollBy (float x, float y){
		panBy(x, y);
	}   
	
	
	// Pan the displayed image by dx and dy.
	// (invert the dx and dy values if you don't like the pans to "move with your finger"
	protected void panBy(float dx, float dy) {
	    // These are the image bounds before this pan. The overlay loop below uses them, so the
	    // correction made by center() is not part of the overlay offset.
	    RectF rect = getBitmapRect();
	    // Only left and top are used, as dx and dy; right and bottom stay 0.
	    RectF srect = new RectF(dx, dy, 0, 0);
	    updateRect(rect, srect);
	    // Now, a translation matrix component of dx and dy.
        postTranslate(srect.left, srect.top);
	    // Make sure not panned so far that image no longer covers the entire view.
	    center(true, true);
	    
	    float currentScale = currentPage.getCurrentScaleFactor();
	        
        // Move the page's overlay children along with the image
        int count = currentPage.getChildCount();
        // Children 0 to 2 are skipped. Each later child is placed at its unscaled position times
        // the scale, plus the pan and the image origin. For example, with x 100, scale 2, pan -20
        // and image left -50, the child lands at 200 - 20 - 50 = 130.
        for (int i = 3; i < count; i++) {
        	AbstractContainer currentChild = (AbstractContainer) currentPage.getChildAt(i);
            currentChild.layout((int)(currentChild.getXPos() * currentScale + srect.left + rect.left), (int)(currentChild.getYPos() * currentScale + srect.top + rect.top), (int)(currentChild.getXPos() * currentScale + srect.left + rect.left) + (int)(currentChild.getObjectWidth() * currentScale), (int)(currentChild.getYPos() * currentScale + srect.top + rect.top) + (int)(currentChild.getObjectHeight() * currentScale));
		}
	}
	
	
	
	// Fit the panning rect within the size that the image takes up within the ImageView.
	// Pan up through down, set the adjustment value of top and bottom to 0
	// Pan left right, set the adjustment value of left and right to 0
  	protected void updateRect(RectF bitmapRect, RectF scrollRect) {
	    // On an axis where the whole image fits inside the view, that axis is not panned.
	    float width = iv.getWidth();
	    float height = iv.getHeight();
	
	    // If the image is shorter / thinner than the view, don't pan.
	    if (bitmapRect.top >= 0 && bitmapRect.bottom <= height)
	        scrollRect.top = 0;
	    if (bitmapRect.left >= 0 && bitmapRect.right <= width)
	        scrollRect.left = 0;
	    
	    // If the image is taller than the view and 
	    // if the adjustment will hide the edge of the image, adjust accordingly
	    if (bitmapRect.top + scrollRect.top >= 0 && bitmapRect.bottom > height)
	    	scrollRect.top = (int)(0 - bitmapRect.top);
	    // The same applies to the bottom edge: dy is cut so the bottom lands exactly on the view
	    // height.
	    if (bitmapRect.bottom + scrollRect.top <= height - 0 && bitmapRect.top < 0)
	    	scrollRect.top = (int)(height - 0 - bitmapRect.bottom);
	    // Do the same for dx
	    if (bitmapRect.left + scrollRect.left >= 0 && bitmapRect.right > width)
	        scrollRect.left = (int)(0 - bitmapRect.left);
	    if (bitmapRect.right + scrollRect.left <= width - 0 && bitmapRect.left < 0)
	        scrollRect.left = (int)(width - 0 - bitmapRect.right);	    
	       
	}
  	
  	
  	/**
     * Centers the image in the view. 
     * @param horizontal - true if the image should be centered horizontally.
     * @param vertical - true if the image should be centered vertically.
     */
    protected void center(boolean horizontal, boolean vertical) {
        RectF rect = getCenter(horizontal, vertical);

        // No translation is posted when no correction is needed.
        if (rect.left != 0 || rect.top != 0)
            postTranslate(rect.left, rect.top);
    }
    

    /**
     * Returns the Rect to center the image in the view. Only considers the horizontal
     * and/or vertical dimensions.
     * @param horizontal - true if the image should be centered horizontally.
     * @param vertical - true if the image should be centered vertically.
     * @return the Rect required to center the image in the view.
     */
    protected RectF getCenter(boolean horizontal, boolean vertical) {
        RectF rect = getBitmapRect();

        float height = rect.height();
        float width = rect.width();

        float deltaX = 0, deltaY = 0;
        if (vertical)
        {
            int viewHeight = iv.getHeight();
            // An image shorter than the view is centred. For example, with height 600, view 800
            // and top 50, deltaY = 100 - 50 = 50. Otherwise any gap at the top or bottom is
            // closed.
            if (height < viewHeight) {
                deltaY = (viewHeight - height)/2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
            	deltaY = viewHeight - rect.bottom;
            }
        }

        if (horizontal)
        {
            int viewWidth = iv.getWidth();
            if (width < viewWidth) {
                deltaX = (viewWidth - width)/2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        return new RectF(deltaX, deltaY, 0, 0);
    }
    
    
    /**
     * Translates both the zoom page's supplementary matrix and the ImageView's
     * image matrix, then redraws the ImageView.
     * @param deltaX - horizontal translation.
     * @param deltaY - vertical translation.
     */
    protected void postTranslate(float deltaX, float deltaY) {
	    // Both matrices get the same translation, so the ZoomPage's stored matrix stays in step
	    // with the one displayed.
	    mSuppMatrix.postTranslate(deltaX, deltaY);
	    ((ZoomPage) currentPage.getChildAt(1)).setSuppMatrix(mSuppMatrix);
	    
	    matrix.postTranslate(deltaX, deltaY);
	    iv.setImageMatrix(matrix);
	    iv.invalidate();
    }
    
    
	protected RectF getBitmapRect() {
		Matrix m = matrix;
		// The drawable's intrinsic bounds are mapped through the current matrix to give the
		// image's on-screen rect. This needs getDrawable() to be non-null.
		RectF rect = new RectF(0, 0, iv.getDrawable().getIntrinsicWidth(), iv.getDrawable().getIntrinsicHeight());
		m.mapRect(rect);	        
	    return rect;
	    }

}
