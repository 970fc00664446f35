/*
 * Groups tasks under a label and a numeric tag; ConfigParser fills one per taskgrp element.
 */
package obrano.maisonsdumonde.config;

import java.util.List;
import java.util.Vector;

public class ConfigTaskgrp {
	private String lib="";
	private int grptag ;
	private final List<ConfigTask> taskList = new Vector<>(0);
	
	ConfigTaskgrp(){}
		
	public void addTask(ConfigTask task) {
		taskList.add(task);
	}
	
	public ConfigTask getTask(int location) {
		return taskList.get(location);
	}
	
	public List<ConfigTask> getList() {
		return taskList;
	}

	public String getLib() {
		return lib;
	}


	public void setLib(String lib) {
		this.lib = lib;
	}


	public int getGrptag() {
		return grptag;
	}


	/**
	 * A null or non-numeric value is printed and ignored, leaving grptag at its previous value,
	 * which is 0 for a new group.
	 */
	public void setGrptag(String grptag) {
		try	{
			this.grptag = Integer.parseInt(grptag);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
			
	}
}
