/*
 * Holds the values read from the config XML: version and cache settings, a set of named URLs, the
 * page-search table, the second-load images and the task groups. ConfigParser creates one per
 * parse through the package-private constructor and fills it with the setters as SAX events
 * arrive. The rest of the app then reads it through the getters. Lists are handed out as the live
 * instances, so a caller that modifies a returned list changes this object.
 */
package obrano.maisonsdumonde.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Config {
	/**
	 * These four keep "0" only until the root element is parsed; the parser then overwrites them
	 * with the attribute values, which are null when an attribute is absent.
	 */
	private String minversion = "0";
	private String currentVersion = "0";
	private String xmlcachedelay = "0";
	private String xmlerasedate = "0";
	/**
	 * These URL fields start as empty strings, while the fields declared below without an
	 * initializer start as null and stay null if no matching element appears.
	 */
	private String link_app_update = "";
	private String frlink = "";
	private String productFicheUrl = "";
	private String productImageUrl = "";
	private String siteUrl = "";
	private String storesPath = "";
	private String storesPathDev = "";
	private String productsUrl = "";
	private String productURL = "";
	private String tendanceURL = "";	
	private String notreCatalogueImages = "";

	private String baseUrl = "";
	/**
	 * Replaced as a whole by setPageSearchList each time a pageSearch element is parsed, rather
	 * than appended to.
	 */
	private List<PageSearchItem> pageSearchList = new ArrayList<PageSearchItem>();

	/**
	 * Final and created here, so getSecondloads never returns null and the parser fills it in
	 * place.
	 */
	private final Secondloads secondloads = new Secondloads();
	/**
	 * Task groups in document order; each group also holds its own tasks.
	 */
	private List<ConfigTaskgrp> taskList = new Vector<>(0);
	/**
	 * Flat list of every parsed task; the parser adds each task here and to its group, so the same
	 * ConfigTask object appears in both lists.
	 */
	private List<ConfigTask> alltaskList = new Vector<>(0);

	/**
	 * Set from links named either MapURL or MapsAdressAndroidURL; if both appear, the later one in
	 * the document wins.
	 */
	private String mapUrl;

	private String mapsAdressUrl;

	private String adressMapUrl;

    private String pushUrl;

    private String advertisingUrl;

	private String indexUrl;

	private String frmaplink;

	private String notreCatalogueDiapo;

	/**
	 * Package-private, so instances are created from inside this package, as ConfigParser does.
	 */
	Config() {
	}

	public Secondloads getSecondloads() {
		return secondloads;
	}

	/**
	 * Appends to the flat list only; group membership is added separately through
	 * ConfigTaskgrp.addTask.
	 */
	public void addTask(ConfigTask task) {
		alltaskList.add(task);
	}

	public void addTaskGrp(ConfigTaskgrp task) {
		taskList.add(task);
	}

	public String getMinversion() {
		return minversion;
	}

	public void setMinversion(String minversion) {
		this.minversion = minversion;
	}

	public String getXmlcachedelay() {
		return xmlcachedelay;
	}

	public void setXmlcachedelay(String xmlcachedelay) {
		this.xmlcachedelay = xmlcachedelay;
	}

	public List<ConfigTaskgrp> getTaskList() {
		return taskList;
	}

	/**
	 * Replaces the reference; a list obtained earlier from getTaskList keeps pointing at the old
	 * list.
	 */
	public void setTaskList(List<ConfigTaskgrp> taskList) {
		this.taskList = taskList;
	}

	public String getXmlerasedate() {
		return xmlerasedate;
	}

	public void setXmlerasedate(String xmlerasedate) {
		this.xmlerasedate = xmlerasedate;
	}

	public List<ConfigTask> getAlltaskList() {
		return alltaskList;
	}

	public void setAlltaskList(List<ConfigTask> alltaskList) {
		this.alltaskList = alltaskList;
	}

	public String getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}

	public String getLink_app_update() {
		return link_app_update;
	}

	public void setLink_app_update(String link_app_update) {
		this.link_app_update = link_app_update;
	}

	public String getFrlink() {
		return frlink;
	}

	public void setFrlink(String frlink) {
		this.frlink = frlink;
	}

	public String getProductFicheUrl() {
		return productFicheUrl;
	}

	public void setProductFicheUrl(String productFicheUrl) {
		this.productFicheUrl = productFicheUrl;
	}

	public String getProductImageUrl() {
		return productImageUrl;
	}

	public void setProductImageUrl(String productImageUrl) {
		this.productImageUrl = productImageUrl;
	}

	public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }
    
    public String getAdvertisingUrl() {
        return advertisingUrl;
    }

    public void setAdvertisingUrl(String advertisingUrl) {
        this.advertisingUrl = advertisingUrl;
    }

	public String getSiteUrl() {
		return siteUrl;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public String getStoresPath() {
		return storesPath;
	}

	public void setStoresPath(String storesPath) {
		this.storesPath = storesPath;
	}

    public String getStoresPathDev() {
		return storesPathDev;
	}
	
	public void setStoresPathDev(String storesPathDev) {
		this.storesPathDev = storesPathDev;
	}

	public String getProductsUrl() {
		return productsUrl;
	}

	public void setProductsUrl(String productsUrl) {
		this.productsUrl = productsUrl;
	}

	public String getProductURL() {
		return productURL;
	}

	public void setProductURL(String productURL) {
		this.productURL = productURL;
	}

	public String getTendanceURL() {
		return tendanceURL;
	}

	public void setTendanceURL(String tendanceURL) {
		this.tendanceURL = tendanceURL;
	}

	public String getNotreCatalogueImages() {
		return notreCatalogueImages;
	}

	public void setNotreCatalogueImages(String notreCatalogueImages) {
		this.notreCatalogueImages = notreCatalogueImages;
	}
	
	public List<PageSearchItem> getPageSearchList() {
		return pageSearchList;
	}

	public void setPageSearchList(List<PageSearchItem> pageSearchList) {
		this.pageSearchList = pageSearchList;
	}

	public String getMapUrl() {
        return mapUrl;
    }

    public void setMapUrl(String mapUrl) {
        this.mapUrl = mapUrl;
    }

	public String getMapsAdressUrl() {
		return mapsAdressUrl;
	}

	public void setMapsAdressUrl(String mapsAdressUrl) {
		this.mapsAdressUrl = mapsAdressUrl;
	}

	public String getAdressMapUrl() {
		return adressMapUrl;
	}

	public void setAdressMapUrl(String adressMapUrl) {
		this.adressMapUrl = adressMapUrl;
	}

	public String getIndexUrl() {
		return indexUrl;
	}

	public void setIndexUrl(String indexUrl) {
		this.indexUrl = indexUrl;
	}
	
	public String getFrmaplink() {
		return frmaplink;
	}

	public void setFrmaplink(String frmaplink) {
		this.frmaplink = frmaplink;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getNotreCatalogueDiapo() {
		return notreCatalogueDiapo;
	}

	public void setNotreCatalogueDiapo(String notreCatalogueDiapo) {
		this.notreCatalogueDiapo = notreCatalogueDiapo;
	}

}
