package obrano.maisonsdumonde.catalog.objects;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.catalog.CatalogActivity;
import obrano.maisonsdumonde.catalog.SummaryHandler;
import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;
import obrano.maisonsdumonde.utils.FlipAnimation;

/**
 * Container that lists the entries of the current summary level. An entry of the form
 * "title//page" becomes a row with a thumbnail; any other entry becomes a text-only heading row.
 */
public class SummaryScroll extends AbstractContainer {

	private List<SummaryRow> summaryRows = new Vector<SummaryRow>(0);
	
	private static final String TAG = "SummaryScroll";
	private List<String> bitmapToDwnd;
	private List<Integer> posForChildrenToDwnd;
	private List<Integer> posForChildrenToLoadFromUri;
	File folder;
	private String kta_images_url;
	private Catalog catalog;
	private String mUrlImage;
	/**
	 * Only the task started last is kept here; each setAdapter call with pending downloads
	 * replaces it.
	 */
	public static Dwn_images dwn_imageTask;

	public SummaryScroll(Context c) {
		super(c);

	}

	public void setSummaryRows(List<SummaryRow> summaryRows) {
		this.summaryRows = summaryRows;
	}

	public List<SummaryRow> getSummaryRows() {
		return summaryRows;
	}

	public String getType() {
		return "summaryScroll";
	}

	public void show() {

		// --- On vide toutes les fenetres
		for(SummaryRow summaryRow : summaryRows) {
			// Only thumbnail rows have more than one child: title, page number, then the image at
			// index 2.
			if(summaryRow.getChildCount()>1) {
				((ImageView) (summaryRow).getChildAt(2)).setImageBitmap(null);
				((ImageView) (summaryRow).getChildAt(2)).setImageDrawable(null);
			}

			(summaryRow).removeAllViews();
			items.remove(summaryRow);
		}
		summaryRows = new Vector<SummaryRow>(0);
		this.removeAllViews();

		Catalog catalog = (Catalog) this.getParentObject();
		
		summaryRows = new Vector<SummaryRow>(0);
		// --- autres pages
		Page currentPage = (Page) catalog.getPages().get(catalog.getCurrentPage());
		
		// Width left for the list once the 3D flip image is taken off. For example, a page 1200
		// wide with finalWidth 100 gives 1100.
		final int image3DWidth = FlipAnimation.finalWidth;
	
		int scrollWidth = ((int) currentPage.getObjectWidth() - image3DWidth);
		
		// pages de droite
		if (catalog.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape the list sits on the right page, so that page's x offset is also taken
			// off. With an offset of 600, the same example gives 1200 - 100 - 600 = 500.
			scrollWidth = ((int) currentPage.getObjectWidth() - image3DWidth)
					- (int) ((NormalPage) currentPage.getChildAt(0)).getXPos();
		}
		
		// The top margin is kept above and below the list, e.g. 800 - 2 * 20 = 760.
		int scrollHeight = ((int) catalog.getObjectHeight())
				- catalog.getCatalogInfo().getMarginTop() * 2;
		
		setParentSize((int) catalog.getObjectWidth(), (int) catalog.getObjectHeight());
		
		setObjectSize("" + scrollWidth, "" + scrollHeight);
		
		// The same offsets as the width, so the list starts right after the flip image.
		int scrollXPos = (int) currentPage.getXPos() + image3DWidth;
		
		// pages de droite
		if (catalog.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
			scrollXPos = (int) currentPage.getXPos()
					+ (int) ((NormalPage) currentPage.getChildAt(0)).getXPos()
					+ image3DWidth;

		setXPos("" + scrollXPos);
		setYPos("" + catalog.getCatalogInfo().getMarginTop());

		layout(scrollXPos, catalog.getCatalogInfo().getMarginTop(), scrollXPos + scrollWidth, catalog.getCatalogInfo().getMarginTop()
				+ scrollHeight);

		// lengthTree is the depth the user has reached. Each tree element up to that depth is a
		// decimal index into the list of the level above it. A value that is not a number, or an
		// index out of range, throws here. Depths other than 0 to 4 match no branch and leave the
		// list empty.
		if (catalog.getLengthTree() == 0) {
			ArrayList<String> listeGrp2 = SummaryHandler.getListeGrp2();

			((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView()
					.setText(catalog.getContext().getString(R.string.summary));
			setAdapter(listeGrp2);
		}

		// The title shows the last category chosen, and the list shows its children.
		if (catalog.getLengthTree() == 1) {// --- Le treeElem de la position 0
			// correspond a l'index de la
			// liste Grp2 selectionnee
			int index_categ1_clicked = Integer.parseInt(catalog.getTreeElemForPos(0));

			ArrayList<String> listeGrp2 = SummaryHandler.getListeGrp2();

			String categ1_clicked = listeGrp2.get(index_categ1_clicked);

			ArrayList<String> listeGrp3 = SummaryHandler.getListeGrp3(categ1_clicked);

			((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText(categ1_clicked);
			setAdapter(listeGrp3);
		}

		if (catalog.getLengthTree() == 2) {

			// --- Le treeElem de la position 0 correspond a l'index de la liste
			// Grp2 selectionnee
			int index_categ2_clicked = Integer.parseInt(catalog.getTreeElemForPos(0));

			ArrayList<String> listeGrp2 = SummaryHandler.getListeGrp2();
			String categ1_clicked = listeGrp2.get(index_categ2_clicked);

			ArrayList<String> listeGrp3 = SummaryHandler.getListeGrp3(categ1_clicked);

			// --- Le treeElem de la position 1 correspond a l'index de la liste
			// Grp3 selectionnee
			int index_categ3_clicked = Integer.parseInt(catalog.getTreeElemForPos(1));
			String categ2_clicked = listeGrp3.get(index_categ3_clicked);

			ArrayList<String> listeGrp4 = SummaryHandler.getListeGrp4(categ1_clicked, categ2_clicked);

			((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText(categ2_clicked);
			setAdapter(listeGrp4);
		}

		if (catalog.getLengthTree() == 3) {

			// --- Le treeElem de la position 0 correspond a l'index de la liste
			// Grp2 selectionnee
			int index_categ2_clicked = Integer.parseInt(catalog.getTreeElemForPos(0));

			ArrayList<String> listeGrp2 = SummaryHandler.getListeGrp2();
			String categ1_clicked = listeGrp2.get(index_categ2_clicked);

			ArrayList<String> listeGrp3 = SummaryHandler.getListeGrp3(categ1_clicked);

			// --- Le treeElem de la position 1 correspond a l'index de la liste
			// Grp3 selectionnee
			int index_categ3_clicked = Integer.parseInt(catalog.getTreeElemForPos(1));
			String categ2_clicked = listeGrp3.get(index_categ3_clicked);

			ArrayList<String> listeGrp4 = SummaryHandler.getListeGrp4(categ1_clicked, categ2_clicked);

			// --- Le treeElem de la position 2 correspond a l'index de la liste
			// Grp4 selectionnee
			int index_categ4_clicked = Integer.parseInt(catalog.getTreeElemForPos(2));
			String categ3_clicked = listeGrp4.get(index_categ4_clicked);

			ArrayList<String> listeGrp5 = SummaryHandler.getListeGrp5(categ1_clicked, categ2_clicked, categ3_clicked);

			((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText(categ3_clicked);
			setAdapter(listeGrp5);
		}

		if (catalog.getLengthTree() == 4) {

			int index_categ2_clicked = Integer.parseInt(catalog.getTreeElemForPos(0));

			ArrayList<String> listeGrp2 = SummaryHandler.getListeGrp2();
			String categ1_clicked = listeGrp2.get(index_categ2_clicked);

			ArrayList<String> listeGrp3 = SummaryHandler.getListeGrp3(categ1_clicked);

			int index_categ3_clicked = Integer.parseInt(catalog.getTreeElemForPos(1));
			String categ2_clicked = listeGrp3.get(index_categ3_clicked);

			ArrayList<String> listeGrp4 = SummaryHandler.getListeGrp4(categ1_clicked, categ2_clicked);

			int index_categ4_clicked = Integer.parseInt(catalog.getTreeElemForPos(2));
			String categ3_clicked = listeGrp4.get(index_categ4_clicked);

			ArrayList<String> listeGrp5 = SummaryHandler.getListeGrp5(categ1_clicked, categ2_clicked, categ3_clicked);

			int index_categ5_clicked = Integer.parseInt(catalog.getTreeElemForPos(3));
			String categ4_clicked = listeGrp5.get(index_categ5_clicked);

			ArrayList<String> listeGrp6 = SummaryHandler.getListeGrp6(categ1_clicked, categ2_clicked, categ3_clicked,
					categ4_clicked);

			((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText(categ4_clicked);
			setAdapter(listeGrp6);

		}

	}

	/**
	 * Builds one row per entry of listeGrp, centred vertically when the rows fit. Null entries add
	 * no height and no row.
	 */
	public void setAdapter(ArrayList<String> listeGrp) {
		// These lists are rebuilt on every call, so rows from an earlier list are never downloaded
		// or loaded again.
		bitmapToDwnd = new Vector<String>(0);
		posForChildrenToDwnd = new Vector<Integer>(0);
		posForChildrenToLoadFromUri = new Vector<Integer>(0);
		
		catalog = (Catalog) this.getParentObject();
		
		mUrlImage = catalog.getCatalogInfo().getKtaUrl();
		kta_images_url = catalog.getCatalogInfo().getDataUrl();

		int scrollWidth = (int) getObjectWidth();
		int scrollHeight = (int) getObjectHeight();
		
		// --- On cree le chemin d'acces au repertoire ou seront stockees les miniatures du catalogue
		folder = new File(catalog.getContext().getExternalFilesDir(null)+"/"+catalog.getCatalogInfo().getCatalogDesc());
		// Thumbnails are cached per catalog under the app's external files folder. mkdirs does
		// nothing when the folder already exists.
		folder.mkdirs();

		// --- On ajoute les lignes de resultats.
		
		// --- Marge entre chaque
		int marginTop = catalog.getCatalogInfo().getMarginTop();
		int marginLeft = catalog.getCatalogInfo().getMarginDiapo();
		
		// --- On récupere la largeur de la miniature et la hauteur de la photo du diaporama
		// --- Width et Height de l'image diaporama
		int dwidth = Integer.parseInt(catalog.getCatalogInfo().getDiaporamaSize().split("\\|")[0]);
		int dheight = Integer.parseInt(catalog.getCatalogInfo().getDiaporamaSize().split("\\|")[1]);
		
		
		int summaryRowWithoutImageHeight = catalog.getCatalogInfo().getSummaryRowWithoutImageSize();
		
		// --- variable servant a calculer la marge haute de la premiere ligne pour centrer le resultat
		int margHaute = 0;
		
		// --- variable servant a calculer le nombre de ligne sans miniatures
		int lignesSansMin = 0;
		
		// --- nombre de lignes avec miniature deja ajoutees
		int lignesAvecMin = 0;
		
		// --- On recupere la hauteur de la liste complete de résultat
		int hauteurListe = 0;
		// First pass: total height of the list, to centre it. For example, two thumbnail rows
		// (dheight 150) and one heading (40), with margin 20, give 2 * 170 + 60 = 400.
		for (int i = 0; i < listeGrp.size(); i++) {
			String content = listeGrp.get(i);

			if (content != null) {

				boolean stringwithpage = content.contains("//");

				if (stringwithpage) {
					hauteurListe += dheight + marginTop;
				} else {
					hauteurListe += summaryRowWithoutImageHeight + marginTop;
				}

			}
		}
		
		// -- On calcule la marge haute si la liste ne prend pas toute la hauteur de l'ecran
		if (hauteurListe < scrollHeight)
			margHaute = (scrollHeight - hauteurListe) / 2;
		
		for (int i = 0; i < listeGrp.size(); i++) {

			String content = listeGrp.get(i);

			int rowsBefore = summaryRows.size();

			try {
				if (content != null) {

					boolean stringwithpage = content.contains("//");

					if (stringwithpage) {
						// --- On cree une fenetre d'item
						SummaryRow overlayPage = new SummaryRow(catalog.getContext());

						// --- position x de la fenetre
						int xOverlap = marginLeft;

						// --- position y de la fenetre ajout de la marge haute et ajout du nombre de ligne
						// --- precedente*(imgHeight+marginTop)
						int yOverlap = margHaute + lignesSansMin * (summaryRowWithoutImageHeight + marginTop)
								+ lignesAvecMin * (dheight + marginTop);

						overlayPage.setParentSize(scrollWidth, scrollHeight);
						overlayPage.setXPos("" + xOverlap);
						overlayPage.setYPos("" + yOverlap);

						// The left margin is kept on both sides.
						int width = scrollWidth - xOverlap * 2;
						overlayPage.setObjectSize("" + width, "" + dheight);

						overlayPage.layout(xOverlap, yOverlap, xOverlap + width, yOverlap + dheight);
						overlayPage.setPosition(i);
						summaryRows.add(overlayPage);

						// --- on recupere le titre de la ligne, separe du num de page par '//'
						String titre = content.split("//")[0];

						// --- on recupere la num de page, separe du titre par '//'
						String linkpage = content.split("//")[1];

						// --- on creer le numero pour la gestion de la page proprement dite
						int pageNr = Integer.parseInt(linkpage);

						// --- On stocke le numero de page du resultat dans l'objet
						overlayPage.setPageNr(pageNr);

						// --- On ajoute un textView contenat le titre
						TextView textView = new TextView(catalog.getContext());
						textView.setText(titre);

						// The title fills the top three quarters of the row, to the right of the
						// thumbnail. The page number fills the last quarter: with dheight 160,
						// that is 0 to 120 and 120 to 160.
						textView.measure(View.MeasureSpec.makeMeasureSpec((int) overlayPage.getObjectWidth()
								- xOverlap * 2 - dwidth, View.MeasureSpec.EXACTLY),
								View.MeasureSpec.makeMeasureSpec(dheight * 3/4, View.MeasureSpec.EXACTLY));

						textView.layout(dwidth + xOverlap, 0, (int) overlayPage.getObjectWidth() - xOverlap * 2,
								dheight * 3/4);
						textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						textView.setTextColor(Color.WHITE);
						textView.setLines(3);
						textView.setEllipsize(TextUtils.TruncateAt.END);
						textView.setTextSize(12);
						// Child order matters: title (0), page number (1), image (2). The image is
						// later reached with getChildAt(2).
						overlayPage.addView(textView);


						// --- On ajoute un textView contenat le numero de page
						TextView pageNbr = new TextView(catalog.getContext());

						// --- On recupere la traduction du mot page
						Resources res = ((Activity) catalog.getContext()).getResources();
						String page_str = res.getString(R.string.page_number);
						pageNbr.setText(page_str + linkpage);

						pageNbr.measure(View.MeasureSpec.makeMeasureSpec((int) overlayPage.getObjectWidth() - xOverlap * 2
								- dwidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(dheight / 4,
										View.MeasureSpec.EXACTLY));

						pageNbr.layout(dwidth + xOverlap, dheight * 3/4, (int) overlayPage.getObjectWidth()
								- xOverlap * 2, dheight);
						pageNbr.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						pageNbr.setTextColor(Color.WHITE);
						pageNbr.setSingleLine();
						pageNbr.setTextSize(12);
						overlayPage.addView(pageNbr);

						// --- On ajoute une image qui sera la miniature
						final ImageView image = new ImageView(catalog.getContext());
						// The file name is offset + page, padded to four digits. Locale.US keeps
						// the digits ASCII. Offset 2 and page 15 give "0017". The loaders below
						// build the same name and must stay in step.
						String formatedi = String.format(Locale.US, "%04d",
								(catalog.getCatalogInfo().getOffset() + pageNr));
						File f = new File(folder, formatedi+catalog.getCatalogInfo().getImgDiapoExtension());

						// A missing or empty file is queued for download. Every thumbnail row is
						// queued for loading either way.
						if (!f.isFile() || f.length()<=0) {
							bitmapToDwnd.add(formatedi);
							posForChildrenToDwnd.add(i);
						}
						// The row's child index in this container is stored; null or failed
						// entries add no child.
						posForChildrenToLoadFromUri.add(lignesSansMin + lignesAvecMin);
						image.layout(0, 0, dwidth, dheight);

						overlayPage.addView(image);

						addChild(overlayPage);
						lignesAvecMin++;
					}

					else {
						// Incremented before y is computed, which is why the formula below uses
						// lignesSansMin - 1 and excludes the current row.
						lignesSansMin++;

						// --- On cree une fenetre d'item
						SummaryRow overlayPage = new SummaryRow(catalog.getContext());

						// --- position x de la fenetre
						int xOverlap = marginLeft;

						// --- position y de la fenetre ajout de la marge haute et ajout du nombre de ligne
						// --- precedente*(imgHeight+marginTop)
						int yOverlap = margHaute + (lignesSansMin - 1)
								* (summaryRowWithoutImageHeight + marginTop) + lignesAvecMin
								* (dheight + marginTop);

						overlayPage.setParentSize(scrollWidth, scrollHeight);
						overlayPage.setXPos("" + xOverlap);
						overlayPage.setYPos("" + yOverlap);

						int width = scrollWidth - xOverlap * 2;
						overlayPage.setObjectSize("" + width, ""+summaryRowWithoutImageHeight);

						
						overlayPage.layout(xOverlap, yOverlap, xOverlap + width, yOverlap + summaryRowWithoutImageHeight);
						overlayPage.setPosition(i);
						summaryRows.add(overlayPage);

						// --- On ajoute un textView contenat le titre
						TextView textView = new TextView(catalog.getContext());
						textView.setText(content);

						textView.measure(View.MeasureSpec.makeMeasureSpec((int) overlayPage.getObjectWidth() - xOverlap,
								View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
								(int) overlayPage.getObjectHeight(), View.MeasureSpec.EXACTLY));

						textView.layout(0, 0, (int) overlayPage.getObjectWidth() - xOverlap,
								summaryRowWithoutImageHeight);
						textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						textView.setTextColor(Color.WHITE);
						textView.setLines(3);
						textView.setEllipsize(TextUtils.TruncateAt.END);
						
						overlayPage.addView(textView);

						
						addChild(overlayPage);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				if (summaryRows.size() > rowsBefore)
					summaryRows.remove(rowsBefore);
			}

		}
		
		// --- On lance le dwn des images en asynctask
		// + on affiche l'image si elle a ete dwn
		
		if(posForChildrenToDwnd.size() > 0) {
			// lancement du téléchargement de l'image en ASYNCTASK
			
			dwn_imageTask = new Dwn_images();

			// From API 11, execute() runs tasks one after another, so the pool is asked for
			// explicitly. executeOnExecutor does not exist before API 11.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
				dwn_imageTask.execute(catalog.getContext());
			else
				dwn_imageTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, catalog.getContext());
		} else {
			// Nothing to download, so every thumbnail is loaded from the cache right away.
			for (int i = 0; i < posForChildrenToLoadFromUri.size(); i++) {
				String formatedi = String.format(Locale.US, "%04d", ((SummaryRow) this.getChildAt(posForChildrenToLoadFromUri.get(i))).getPageNr()
						+ catalog.getCatalogInfo().getOffset());
				File f = new File(folder.getPath(), formatedi + catalog.getCatalogInfo().getImgDiapoExtension());
				try {
					((ImageView) ((SummaryRow) this.getChildAt(posForChildrenToLoadFromUri.get(i))).getChildAt(2))
					.setImageBitmap(CatalogActivity.loadFromUri(catalog.getContext(), f, catalog.getApiLevel(), catalog.getMemoryClass()));
					CatalogActivity.bitmap = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/***DWN DEFINITION IMAGE MINIATURE EN TACHE DE FOND***/
	public class Dwn_images extends AsyncTask<Context, Integer, Void> {

		int prog = 0;
		ProgressDialog progress = null;

		@Override
		protected void onPreExecute() {

			if (progress != null && progress.isShowing())
				progress.dismiss();

			// Back can cancel the dialog, but a touch outside it cannot.
			progress = ProgressDialog.show(catalog.getContext(), "", catalog.getContext().getString(R.string.loading));
			progress.setCancelable(true);
			progress.setCanceledOnTouchOutside(false);
		}

		@Override
		protected Void doInBackground(Context... arg0) {

			// --- initialisation de la progression
			publishProgress(prog);
			prog++;

			// The file is checked again because it may have been written since it was queued.
			// Downloads stop once the task is cancelled.
			for (int i = 0; i < bitmapToDwnd.size() && !isCancelled(); i++) {
				File f = new File(folder.getPath(), bitmapToDwnd.get(i)+catalog.getCatalogInfo().getImgDiapoExtension());
				if (!f.isFile() || f.length()==0) {
					String imgUrl = mUrlImage + kta_images_url + f.getName();

					// A URL already being fetched is skipped, so the same file is never downloaded
					// twice at once.
					if (!catalog.getInProgress().contains(imgUrl)) {
						CatalogActivity.downloadFile(f, folder.getPath(), catalog, imgUrl, f.getPath());
					}
				} 
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			((Activity) catalog.getContext()).setProgress(progress[0]);

		}

		@Override
		protected void onCancelled() {
			try {
				if (progress != null && progress.isShowing())
					progress.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(Void result) {

			try {
				if (progress != null && progress.isShowing())
					progress.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Runs on the UI thread and loads every thumbnail row, cached or just downloaded. An
			// IOException is logged per row, so the other rows still load.
			for (int i = 0; i < posForChildrenToLoadFromUri.size(); i++) {
				String formatedi = String.format(Locale.US, "%04d", ((SummaryRow) SummaryScroll.this.getChildAt(posForChildrenToLoadFromUri.get(i))).getPageNr()
						+ catalog.getCatalogInfo().getOffset());
				File f = new File(folder.getPath(), formatedi + catalog.getCatalogInfo().getImgDiapoExtension());
				try {
					
					((ImageView) ((SummaryRow) SummaryScroll.this.getChildAt(posForChildrenToLoadFromUri.get(i))).getChildAt(2))
					.setImageBitmap(CatalogActivity.loadFromUri(catalog.getContext(), f, catalog.getApiLevel(), catalog.getMemoryClass()));
					CatalogActivity.bitmap = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}

	}

}
