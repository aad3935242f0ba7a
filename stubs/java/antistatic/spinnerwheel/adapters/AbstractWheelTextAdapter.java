// Replacement (own code) for the antistatic.spinnerwheel wheel library: adapter that inflates an item layout
// and puts getItemText(index) into its text view.
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {
	public static final int NO_RESOURCE = 0;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/**
	 * Returns the view for the item at index (reusing cachedView when given), or null when index is
	 * out of range.
	 */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount())
			return null;
		// Always inflates itemResourceId; the library also builds and styles a plain TextView
		// itself when given its TEXT_VIEW_ITEM_RESOURCE value, which this class does not offer.
		View view = cachedView != null ? cachedView : inflater.inflate(itemResourceId, parent, false);
		TextView textView = null;
		if (itemTextResourceId != NO_RESOURCE)
			textView = (TextView) view.findViewById(itemTextResourceId);
		else if (view instanceof TextView)
			textView = (TextView) view;
		if (textView != null) {
			CharSequence text = getItemText(index);
			textView.setText(text == null ? "" : text);
		}
		return view;
	}
}
