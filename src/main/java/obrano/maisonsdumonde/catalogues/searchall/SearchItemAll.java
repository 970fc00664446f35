/*
 * Holds one index entry: a lower-cased word, its count and its raw page string. The constructor
 * maps each page through the config's page-search ranges. The first range containing the page adds
 * its offset and supplies the task id, and pages that no range contains are not added. For
 * example, page 10 with a range of 5–20, offset 3 and task "7" gives page "13", task "7" and
 * paggesWithOffset "13 ". The item is Serializable so it can travel in a Bundle.
 */
package obrano.maisonsdumonde.catalogues.searchall;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import obrano.maisonsdumonde.config.Config;
import obrano.maisonsdumonde.config.PageSearchItem;

public class SearchItemAll implements Serializable
{
	public String	word_utf8;
	public String	word_ascii;
	public int		word_count;
	public String	pagess;
	public String	paggesWithOffset	= "";

	/**
	 * The three lists are parallel: index i in each refers to the same page.
	 */
	public ArrayList<String> pages					= new ArrayList<String>();
	public ArrayList<String> pages_WithOffset		= new ArrayList<String>();
	public ArrayList<String> pages_TaskIds			= new ArrayList<String>();

	public SearchItemAll(Config config, String str_utf8, int count, String pagess, String str_ascii)
	{
		word_utf8	= str_utf8.toLowerCase(Locale.US);
		word_ascii	= str_ascii;
		word_count	= count;
		this.pagess	= pagess;

		String [] arr_pages				= pagess.split(" ");

		List<PageSearchItem> configList	= config.getPageSearchList();

		for (int i = 0; i < arr_pages.length; i++)
		{
			String task_id		= "";
			String page			= arr_pages[i];
			// A non-numeric token throws out of the constructor, and loadIndexFile then stops
			// parsing.
			int page_as_int		= Integer.parseInt(page);

			for (int j = 0; j < configList.size(); j++)
			{
				PageSearchItem ci = configList.get(j);
				if (page_as_int >= ci.getStartPage() && page_as_int <= ci.getEndPage())
				{
					page_as_int		= page_as_int + ci.getOffset();
					page			= String.valueOf(page_as_int);
					task_id			= ci.getTask();
					break;
				}
			}

			if (!"".equals(task_id))
			{
				pages.add(page);
				pages_WithOffset.add(page);
				pages_TaskIds.add(task_id);
				paggesWithOffset	= paggesWithOffset + page + " ";
			}
			else
			{
				pagess.replace(page + " ", "");
				paggesWithOffset.replace(page + " ", "");
			}
		}
	}
}
