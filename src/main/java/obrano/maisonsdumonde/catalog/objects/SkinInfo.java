/*
 * Plain description of one skin node: its id, image file name, "width|height" size and "x|y"
 * position, plus child descriptions that make up a tree.
 */
package obrano.maisonsdumonde.catalog.objects;

import java.util.List;
import java.util.Vector;

public class SkinInfo {

	private List<SkinInfo> children = new Vector<SkinInfo>();
	private String skinId;
	private String src;
	private String size;
	private String pos;
	
	public void addChild(SkinInfo child) {
		this.children.add(child);
	}
	
	public List<SkinInfo> getChildren() {
		return children;
	}
	
	public void setSkinId(String skinId) {
		this.skinId = skinId;
	}
	
	public String getSkinId() {
		return skinId;
	}
	
	public void setSrc(String src) {
		this.src = src;
	}
	
	public String getSrc() {
		return src;
	}
	
	/**
	 * A null size leaves the previous value in place; setPos below does the same for pos.
	 */
	public void setSize(String size) {
		if (size != null){
			this.size = size;
		}		
	}
	
	public String getSize() {
		return size;
	}
	
	public void setPos(String pos) {
		if (pos != null){
			this.pos = pos;
		}		
	}
	
	public String getPos() {
		return pos;
	}

}
