/*
 * Finds, downloads and parses a per-language search index file kept in the app's external files
 * folder. The constructor fixes the path as index<lang>.idx. Callers check whether the file exists
 * or is stale, download over it, and then call loadIndexFile. That method reads the file line by
 * line into SearchItemAll entries and subtracts the offset from every page number.
 */
package obrano.maisonsdumonde.catalogues.searchall;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import obrano.maisonsdumonde.BaseActivity;

public class ManageIndexFileAll
{
	Context mContext;
	int     mOffset;

	File mfolder;
	File index;

	ManageIndexFileAll(Context context, int offset, String lang)
	{
		this.mContext = context;
		mOffset = offset;
		mfolder = new File("" + mContext.getExternalFilesDir(null));
		mfolder.mkdirs();

		index = new File(mfolder.getAbsolutePath() + "/index" + lang + ".idx");
	}

	public boolean indexFileExists()
	{
		return index.exists();
	}

	public boolean indexFileHasTobeDownloaded()
	{
		// The cast needs the context to be a BaseActivity; that class decides whether the local
		// file is stale.
		return ((BaseActivity) mContext).hasToBeDownloaded(index);
	}

	public boolean downloadIndexFile(String url_index)
	{
		boolean z;
		try
		{
			// The result is true only when staticDownload reports DOWNLOAD_SUCCES; any exception
			// also counts as failure.
			z = BaseActivity.staticDownload(url_index, index) == BaseActivity.DOWNLOAD_SUCCES;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			z = false;
		}
		return z;
	}

	public List<SearchItemAll> loadIndexFile(String lang)
	{
		List<SearchItemAll> liste = new ArrayList<SearchItemAll>();

		try
		{
			// The path is rebuilt from the lang argument, so this is the same file as index only
			// when the same language is passed.
			File indexFile = new File(mfolder, "index" + lang + ".idx");

			BufferedReader br = new BufferedReader(new FileReader(indexFile));
			try
			{
			while (br.ready())
			{
				// Each line is word,count,pages,ascii, with pages separated by spaces. For example
				// "lit,3,12 40,lit" with offset 2 gives the pages "10 38".
				String[] src = br.readLine().split(",");
				StringTokenizer st = new StringTokenizer(src[2]);
				StringBuilder sb = new StringBuilder();
				sb.append(Integer.valueOf(st.nextToken()).intValue() - mOffset);
				while (st.hasMoreTokens())
				{
					sb.append(' ').append(Integer.valueOf(st.nextToken()).intValue() - mOffset);
				}
				// Lines with other than four fields are skipped. A line with fewer than three
				// fields throws, which stops the parse and keeps only the items read so far.
				if (src.length == 4)
				{
					SearchItemAll obj = new SearchItemAll(((BaseActivity) mContext).config, src[0], Integer.valueOf(src[1]), sb.toString(), src[3]);
					liste.add(obj);
				}
			}
			}
			finally
			{
				br.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return liste;
	}
}
