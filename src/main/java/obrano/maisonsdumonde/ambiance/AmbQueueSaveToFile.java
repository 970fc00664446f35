/*
 * Wraps the download queue list so it can be serialized. AmbDownloadManager sorts the returned
 * list and removes items from it in place.
 */
package obrano.maisonsdumonde.ambiance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//Serializable holder of the download queue
public class AmbQueueSaveToFile implements Serializable{
	
	private static final long serialVersionUID = 1L;	
	private List<AmbQueueItem> list;
	
	public AmbQueueSaveToFile()
	{
		list = new ArrayList<AmbQueueItem>();
	}

	public List<AmbQueueItem> getList() {
		return list;
	}

	public void setList(List<AmbQueueItem> list) {
		this.list = list;
	}
}
