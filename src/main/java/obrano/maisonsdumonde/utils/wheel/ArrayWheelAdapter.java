package obrano.maisonsdumonde.utils.wheel;

import android.content.Context;

/**
 * The items of a WheelView, taken from an array, with the text size they are drawn at (sp)
 */
public class ArrayWheelAdapter<T> {

	private static final int DEFAULT_TEXT_SIZE = 24;

	private final T[] items;
	private int textSize = DEFAULT_TEXT_SIZE;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	int getTextSize() {
		return textSize;
	}

	int getItemsCount() {
		return items.length;
	}

	CharSequence getItemText(int index) {
		T item = items[index];
		return item == null ? "" : item.toString();
	}
}
