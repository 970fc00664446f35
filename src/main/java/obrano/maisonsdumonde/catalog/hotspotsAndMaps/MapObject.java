/*
 * A catalog view for one rectangular map zone. It holds the zone's ids, rectangle text, pixel
 * geometry, linked references and nested zones, and draws itself as an outline over a faint shade.
 * The parser fills it through the setters and add methods, and onDraw needs the parent object to
 * be a Page so it can read the current scale.
 */
package obrano.maisonsdumonde.catalog.hotspotsAndMaps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;

import java.util.List;
import java.util.Vector;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.objects.Page;

public class MapObject extends AbstractContainer {
	
	float mPhase=0;
	/**
	 * LibId and LibRec come from the zone element's attributes, while mapId and rec come from its
	 * child text.
	 */
	private String LibId="", LibRec="", mapId="", rec="";
	private int mapXPos=0,mapYPos=0,mapHeight=0,mapWidth=0;
	Paint mPaint;
	private List<RefObject> listRefMap = new Vector<RefObject>();
	private List<MapObject> listZoneMap = new Vector<MapObject>();

	public MapObject(Context context) {
		super(context);
		mPhase=0;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public String getLibId() {
		return LibId;
	}

	public void setLibId(String libId) {
		LibId = libId;
	}

	public String getLibRec() {
		return LibRec;
	}

	public void setLibRec(String libRec) {
		LibRec = libRec;
	}
	
	public String getMapId() {
		return mapId;
	}

	public void setMapId(String mapId) {
		this.mapId = mapId;
	}

	public String getRec() {
		return rec;
	}

	public void setRec(String rec) {
		this.rec = rec;
	}

	public int getMapXPos() {
		return mapXPos;
	}

	public void setMapXPos(int mapXPos) {
		this.mapXPos = mapXPos;
	}

	public int getMapYPos() {
		return mapYPos;
	}

	public void setMapYPos(int mapYPos) {
		this.mapYPos = mapYPos;
	}

	public int getMapHeight() {
		return mapHeight;
	}

	public void setMapHeight(int mapHeight) {
		this.mapHeight = mapHeight;
	}

	public int getMapWidth() {
		return mapWidth;
	}

	public void setMapWidth(int mapWidth) {
		this.mapWidth = mapWidth;
	}
	
	public List<RefObject> getListRefMap() {
		return listRefMap;
	}

	public void setListRefMap(List<RefObject> listRefMap) {
		this.listRefMap = listRefMap;
	}
	
	public void addToListRefMap(RefObject ref){
		listRefMap.add(ref);
	}
	
	public List<MapObject> getListZoneMap() {
		return listZoneMap;
	}

	public void setListZoneMap(List<MapObject> listZoneMap) {
		this.listZoneMap = listZoneMap;
	}
	
	public void addToListZoneMap(MapObject map){
		listZoneMap.add(map);
	}

	@Override
	public String getType() {
		return "MAP";
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Float scale = ((Page) getParentObject()).getCurrentScaleFactor();

		Path mPath = new Path();
		// The outline is the object's size at the current scale, truncated to whole pixels: a
		// width of 200 at scale 1.5 gives 300.
		mPath.addRect(0, 0, (int)(getObjectWidth()*scale), (int)(getObjectHeight()*scale), Path.Direction.CCW);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3);
		int mColor = Color.BLUE;
		// The outline is blue unless there are several references, in which case it is red. The
		// dash effect is set only when there is exactly one reference.
		if(listRefMap.size()>1){
			mColor = Color.RED;
		}
		PathEffect mEffect = new DashPathEffect(new float[] {12, 6, 6, 0}, mPhase);
		// The offset grows by one on each draw, so the dashes shift along the outline.
		mPhase ++;
		if(listRefMap.size()==1){
			mPaint.setPathEffect(mEffect);
		}
		// setColor also restores full alpha, which undoes the alpha of 25 left over from the
		// previous draw.
		mPaint.setColor(mColor); 
		canvas.drawPath(mPath, mPaint);
		mPaint.setColor(Color.BLACK);
		mPaint.setAlpha(25);
		canvas.drawPaint(mPaint);
		// Requests another draw straight away, which keeps the dash offset advancing.
		invalidate();
	}
}
