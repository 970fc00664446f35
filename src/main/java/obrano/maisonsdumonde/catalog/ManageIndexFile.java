/*
 * Manages a per-catalog folder under the app's external files directory. It fetches the index
 * file, a getText.js script and numbered per-page text files through CatalogActivity.downloadFile,
 * skipping files already present and non-empty and URLs already in progress. loadIndexFile
 * replaces the catalog's SQLite search table with rows parsed from the index inside one
 * transaction, while the other load methods read a downloaded file back as one string. Download
 * methods return false only when an exception is thrown while starting the download.
 */
package obrano.maisonsdumonde.catalog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.SearchItem;

public class ManageIndexFile {

    private static final String TAG = "ManageIndexFile";
    /**
     * Every file path below is resolved against this folder.
     */
    private File mfolder;

    public ManageIndexFile(Catalog catalog) {

        // make directory to store index file and page files
        mfolder = new File(catalog.getContext().getExternalFilesDir(null) + "/" + catalog.getCatalogInfo().getCatalogDesc());
        // mkdirs creates missing parent folders as well.
        mfolder.mkdirs();
    }

    public static String getTag() {
        return TAG;
    }

    public boolean downloadIndexFile(Catalog catalog, String url_index) {

        boolean success = true;

        // check if file already exists
        try {
            String from = url_index;
            String to = mfolder.getAbsolutePath() + "/" + catalog.getCatalogInfo().getIndexName();
            File f = new File(mfolder.getAbsolutePath(), catalog.getCatalogInfo().getIndexName());
            // A zero-length file counts as missing, so an empty leftover file is fetched again.
            if (!(f.isFile() && f.length() > 0)) {
                // The in-progress list is checked by source URL, so a download already running for
                // that URL is not started twice.
                if (!catalog.getInProgress().contains(from)) {
                    CatalogActivity.downloadFile(f, mfolder.getAbsolutePath(), catalog, from, to);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    public boolean downloadGetTextFile(Catalog catalog, String urlGetText) {

        boolean success = true;

        // check if file already exists
        try {
            String from = urlGetText;
            String to = mfolder.getAbsolutePath() + "/getText.js";
            File f = new File(mfolder.getAbsolutePath(), "getText.js");
            if (!(f.isFile() && f.length() > 0)) {
                if (!catalog.getInProgress().contains(from)) {
                    CatalogActivity.downloadFile(f, mfolder.getAbsolutePath(), catalog, from, to);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    public boolean downloadPdfTextContent(Catalog catalog, String urlPdfTextContent, int nrPage) {

        boolean success = true;

        try {
            // Page numbers are zero-padded to four digits with Locale.US so the digits stay ASCII;
            // page 7 becomes 0007, fetched from urlPdfTextContent + "0007.txt".
            String formatedNrPage = String.format(Locale.US, "%04d", nrPage);
            String from = urlPdfTextContent + formatedNrPage + ".txt";
            File to = new File(mfolder, formatedNrPage + ".txt");
            if (!(to.isFile() && to.length() > 0)) {
                if (!catalog.getInProgress().contains(from)) {
                    CatalogActivity.downloadFile(to, mfolder.getAbsolutePath(), catalog, from, to.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Rebuilds the search table from the index file, giving every row the same firstPage and
     * pagesNr. Existing rows are deleted before the transaction begins, so that delete stays even
     * when parsing fails and the inserts are rolled back.
     */
    public void loadIndexFile(Catalog catalog, int firstPage, int pagesNr) {

        DBConnector dbConnector = new DBConnector(catalog.getContext(), catalog.getCatalogInfo().getCatalogDesc()
                .replaceAll("[^\\p{L}\\p{Nd}]", ""));
        dbConnector.open();
        dbConnector.deleteAllSearchItems();

        // begin transaction
        dbConnector.database.beginTransaction();

        BufferedReader br = null;
        try {
            String indexFilePath;

            indexFilePath = new File(mfolder, catalog.getCatalogInfo().getIndexName()).getAbsolutePath();
            String line;
            String[] bloc;

            // open reader for index file
            br = new BufferedReader(new FileReader(indexFilePath));

            // read file heading
            br.readLine();

            String quote = "\"";
            String separator = " \\| ";

            while (br.ready()) {
                String tmp = br.readLine();
                // Only the text after the first double quote, up to the next one, is used; a line
                // that splits into fewer than two parts is skipped. Example: x "chair | 12 | c2"
                // gives parts[1] = chair | 12 | c2, split on space-pipe-space into word, pages and
                // word_pl.
                String[] parts = tmp.split(quote);
                if (parts.length < 2) {
                    continue;
                }
                line = parts[1];
                bloc = line.split(separator);
                // Three or more fields fill word_pl from the third; exactly two leave it empty; a
                // single field is dropped.
                if (bloc.length > 2) {
                    dbConnector.insertSearchItem(new SearchItem(bloc[0], bloc[1], bloc[2], firstPage, pagesNr));
                } else if (bloc.length > 1) {
                    dbConnector.insertSearchItem(new SearchItem(bloc[0], bloc[1], "", firstPage, pagesNr));
                }
            }

            // Reached only if the whole file is read; any exception skips it, so endTransaction
            // rolls back every insert from this call.
            dbConnector.database.setTransactionSuccessful();

        } catch (Exception e) {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();

        } finally {
            // endTransaction runs even after an error, ending the transaction before the
            // connection is closed.
            dbConnector.database.endTransaction();
            dbConnector.close();
        }

        // Closes the reader on the normal path; on error it was already closed in the catch.
        try {
            if (br != null) {
                br.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        dbConnector = new DBConnector(catalog.getContext(), catalog.getCatalogInfo().getCatalogDesc()
                .replaceAll("[^\\p{L}\\p{Nd}]", ""));
        dbConnector.open();

        dbConnector.close();

    }

    /**
     * Joins lines with no separator, so line breaks are lost; gives an empty string if the file is
     * missing or unreadable.
     */
    public String loadGetTextFile() {

        String getText = "";

        BufferedReader br = null;
        try {
            File getTextFile = new File(mfolder, "getText.js");
            br = new BufferedReader(new FileReader(getTextFile));

            while (br.ready()) {
                getText += br.readLine();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return getText;
    }

    /**
     * Reads the same zero-padded file name that downloadPdfTextContent writes, joined the same way
     * as in loadGetTextFile.
     */
    public String loadPdfTextContent(int nrPage) {

        String pdfTextContent = "";

        BufferedReader br = null;
        try {
            String formatedNrPage = String.format(Locale.US, "%04d", nrPage);
            File f = new File(mfolder, formatedNrPage + ".txt");
            br = new BufferedReader(new FileReader(f));
            while (br.ready()) {
                pdfTextContent += br.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return pdfTextContent;
    }
}
