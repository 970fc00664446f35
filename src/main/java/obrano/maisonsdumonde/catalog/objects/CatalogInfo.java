/*
 * Holds one catalog's settings as mutable properties, each filled by a setter and read back by its
 * getter. Most setters store the string unchanged, but a few convert it: setPage0 stores "" as
 * null, setStartWithLastVisitedPage treats anything but "false" as true, and several numeric
 * setters run Integer.parseInt, which throws NumberFormatException on null, empty or non-numeric
 * input. getMarginDiapo scales its value by the screen density of the Context given to the
 * constructor. setModeDouble reads catalogType, so setCatalogType must be called first with a
 * non-null value whenever the mode string is not "true".
 */
package obrano.maisonsdumonde.catalog.objects;

import android.content.Context;
import android.content.res.Configuration;

public class CatalogInfo {

	private String catalogId;
	private String catalogName;
	private String catalogDesc;
	/**
	 * Stays 0 until setFirstPage is called.
	 */
	private int firstPage = 0;
	private int offset;
	private String page0;
	private String page0Name;
	private String page0Size;
	private String indexName;
	private String hotspotsAndMapsExtension;
	private String url_summary;
	private String url_index;
	/**
	 * False until setStartWithLastVisitedPage is first called; after that it is false only for the
	 * exact string "false".
	 */
	private boolean startWithLastVisitedPage;
	private String url_getText;
	private String urlPdfTextContent;
	private String animHostpots;
	private String showHotspotsAndMaps;
	private String size;
	/**
	 * Besides setOrientation, setModeDouble may overwrite this with
	 * Configuration.ORIENTATION_PORTRAIT.
	 */
	private int orientation;
	private String nu;
	private String dwnd_all;
	private int summaryRowWithoutImageSize;
	private String uploadedDate;
	private String productURL;
	private String kta_url;
	private String data_url;
	private String kta_root;
	private int pagesNr;
	private String jpgSize;
	private String pageSrcSize;
	private String diaporamaSize;
	/**
	 * Stored as parsed, with no density scaling, unlike marginDiapo.
	 */
	private int marginTop;
	private int marginLeft;
	/**
	 * Raw value; getMarginDiapo converts it to pixels on every read.
	 */
	private int marginDiapo;
	private boolean modeDouble;
	private String cookieName;
	private String imgExtension;
	private String catalogType;
	private String startMode;
	private String imgDiapoExtension;
	/**
	 * Read only by getMarginDiapo, to get the display density.
	 */
	Context context;

	public CatalogInfo(Context context) {
		super();
		this.context = context;

	}

	public String getProductURL() {
		return productURL;
	}

	public void setProductURL(String productURL) {
		this.productURL = productURL;
	}

	public void setCatalogId(String aString) {
		this.catalogId = aString;
	}

	public String getCatalogId() {
		return catalogId;
	}

	public void setUploadDate(String uploadedDate) {
		this.uploadedDate = uploadedDate;
	}

	public String getUploadDate() {
		return uploadedDate;
	}

	public void setStartMode(String startMode) {
		this.startMode = startMode;
	}

	public String getStartMode() {
		return startMode;
	}

	public void setCatalogName(String aString) {
		this.catalogName = aString;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogDesc(String aString) {
		this.catalogDesc = aString;
	}

	public String getCatalogDesc() {
		return catalogDesc;
	}

	public void setFirstPage(int aString) {
		this.firstPage = aString;
	}

	public int getFirstPage() {
		return firstPage;
	}

	public void setOffset(int aString) {
		this.offset = aString;
	}

	public int getOffset() {
		return offset;
	}

	public void setPage0(String aString) {
		// "".equals tolerates null, and a null argument falls through to the else branch, so both
		// empty and null input leave page0 null.
		if ("".equals(aString)) {
			this.page0 = null;
		} else {
			this.page0 = aString;
		}
	}

	public String getPage0() {
		return page0;
	}

	public void setPage0Name(String aString) {
		this.page0Name = aString;
	}

	public String getPage0Name() {
		return page0Name;
	}

	public void setPage0Size(String aString) {
		this.page0Size = aString;
	}

	public String getPage0Size() {
		return page0Size;
	}

	public void setIndexName(String aString) {
		this.indexName = aString;
	}

	public String getIndexName() {
		return indexName;
	}

	public void setHotspotsAndMapsExtension(String aString) {
		this.hotspotsAndMapsExtension = aString;
	}

	public String getHotspotsAndMapsExtension() {
		return hotspotsAndMapsExtension;
	}

	public void setUrlSummary(String aString) {
		this.url_summary = aString;
	}

	public String getUrlSummary() {
		return url_summary;
	}

	public void setUrlIndex(String aString) {
		this.url_index = aString;
	}

	public String getUrlIndex() {
		return url_index;
	}

	public void setStartWithLastVisitedPage(String aString) {
		// The match is case-sensitive: "False", "" and null all turn the flag on.
		if ("false".equals(aString)) {
			this.startWithLastVisitedPage = false;
		} else {
			this.startWithLastVisitedPage = true;
		}
	}

	public boolean getStartWithLastVisitedPage() {
		return startWithLastVisitedPage;
	}

	public void setUrlGetTextFile(String aString) {
		this.url_getText = aString;
	}

	public String getUrlGetTextFile() {
		return url_getText;
	}

	public void setUrlPdfTextContent(String aString) {
		this.urlPdfTextContent = aString;
	}

	public String getUrlPdfTextContent() {
		return urlPdfTextContent;
	}

	public void setAnimHotspots(String aString) {
		this.animHostpots = aString;
	}

	public String getAnimHotspots() {
		return animHostpots;
	}

	public void setShowHotspotsAndMaps(String aString) {
		this.showHotspotsAndMaps = aString;
	}

	public String getShowHotspotsAndMaps() {
		return showHotspotsAndMaps;
	}

	public void setSize(String aString) {
		this.size = aString;
	}

	public String getSize() {
		return size;
	}

	public void setKtaUrl(String aString) {
		this.kta_url = aString;
	}

	public String getKtaUrl() {
		return kta_url;
	}

	public void setOrientation(int aString) {
		this.orientation = aString;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setNu(String aString) {
		this.nu = aString;
	}

	public String getNu() {
		return nu;
	}

	public void setDwndAll(String aString) {
		this.dwnd_all = aString;
	}

	public String getDwndAll() {
		return dwnd_all;
	}

	public void setSummaryRowWithoutImageSize(String aString) {
		// parseInt throws before the assignment, so input such as "12px" leaves the previous value
		// in place.
		this.summaryRowWithoutImageSize = Integer.parseInt(aString);
	}

	public int getSummaryRowWithoutImageSize() {
		return summaryRowWithoutImageSize;
	}

	public void setDataUrl(String dataUrl) {
		this.data_url = dataUrl;
	}

	public String getDataUrl() {
		return data_url;
	}

	public void setKtaRoot(String ktaRoot) {
		this.kta_root = ktaRoot;
	}

	public String getKtaRoot() {
		return kta_root;
	}

	public void setPagesNr(String strPagesNr) {
		// parseInt throws NumberFormatException on non-numeric input, and the old count is kept.
		this.pagesNr = Integer.parseInt(strPagesNr);
	}

	public int getPagesNr() {
		return pagesNr;
	}

	public void setJpgSize(String strJpgSize) {
		this.jpgSize = strJpgSize;
	}

	public String getJpgSize() {
		return jpgSize;
	}

	public void setPagesrcSize(String strPageSrcSize) {
		this.pageSrcSize = strPageSrcSize;
	}

	public String getPagesrcSize() {
		return pageSrcSize;
	}

	public void setDiaporamaSize(String strDiaporamaSize) {
		this.diaporamaSize = strDiaporamaSize;
	}

	public String getDiaporamaSize() {
		return diaporamaSize;
	}

	public void setMarginTop(String strMarginTop) {
		this.marginTop = Integer.parseInt(strMarginTop);
	}

	/**
	 * Returned as stored, with no density scaling.
	 */
	public int getMarginTop() {
		return marginTop;
	}

	public void setMarginLeft(String strMarginLeft) {
		this.marginLeft = Integer.parseInt(strMarginLeft);
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	public void setMarginDiapo(String strMarginDiapo) {
		this.marginDiapo = Integer.parseInt(strMarginDiapo);
	}

	public int getMarginDiapo() {
		// The stored margin is multiplied by the density and truncated, e.g. 10 at density 1.5
		// gives 15, and 10 at 2.25 gives 22.5, returned as 22.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (marginDiapo * scale + 0);
	}

	public void setModeDouble(String strModeDouble) {
		// Only the exact string "true" turns double mode on directly.
		if ("true".equals(strModeDouble)) {
			this.modeDouble = true;
		} else {
			// for simplePage type it's always double
			if (catalogType.equals("simplePage")) {
				setOrientation(Configuration.ORIENTATION_PORTRAIT); // In this mode orientation is portrait
				this.modeDouble = true;
			} else {
				this.modeDouble = false;
			}
		}
	}

	public boolean getModeDouble() {
		return modeDouble;
	}

	public void setCookieName(String strCookieName) {
		this.cookieName = strCookieName;
	}

	public String getCookieName() {
		return cookieName;
	}

	public void setImgExtension(String strImgExtension) {
		this.imgExtension = strImgExtension;
	}

	public String getImgExtension() {
		return imgExtension;
	}

	public void setCatalogType(String strCatalogType) {
		this.catalogType = strCatalogType;
	}

	public String getCatalogType() {
		return catalogType;
	}

	public void setImgDiapoExtension(String strImgDiapoExtension) {
		this.imgDiapoExtension = strImgDiapoExtension;
	}

	public String getImgDiapoExtension() {
		return imgDiapoExtension;
	}
}
