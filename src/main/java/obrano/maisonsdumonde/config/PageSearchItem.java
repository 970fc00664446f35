package obrano.maisonsdumonde.config;

/**
 * One range of the config's pageSearch line: catalogue task, page range and page offset
 */
public class PageSearchItem {

	private String task;
	private int startPage;
	private int endPage;
	private int offset;

	public String getTask() {
		return task;
	}

	public void setTask(String task) {
		this.task = task;
	}

	public int getStartPage() {
		return startPage;
	}

	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	public int getEndPage() {
		return endPage;
	}

	public void setEndPage(int endPage) {
		this.endPage = endPage;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
}
