/*
 * Holds the four fields of one analytics event, set once at construction.
 */
package obrano.maisonsdumonde.utils;

/**
 * The analytics fields of one event: category, action, label and value
 */
public class AnalyticsObject {

	private String category;
	private String action;
	private String label;
	/**
	 * A boxed Long filled from the constructor's primitive long, so getValue never returns null.
	 */
	private Long value;

	public AnalyticsObject(String category, String action, String label, long value) {
		this.category = category;
		this.action = action;
		this.label = label;
		this.value = value;
	}

	public String getCategory() {
		return category;
	}

	public String getAction() {
		return action;
	}

	public String getLabel() {
		return label;
	}

	public Long getValue() {
		return value;
	}
}
