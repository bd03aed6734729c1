/*
 * Array adapter that binds each ApplicationListViewItem to a list_item row, putting the item's
 * image into list_image and its text into list_text.
 */
package jp.dradanor.datebaren;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows each ApplicationListViewItem as its icon and its name.
 */
public class ApplicationListViewAdapter extends ArrayAdapter<ApplicationListViewItem>
{
	private final LayoutInflater inflater;

	public ApplicationListViewAdapter(Context context)
	{
		super(context, R.layout.list_item);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		// A recycled row is reused as it is. Only a null convertView inflates a new row, with
		// attachToRoot false so that the list itself attaches it.
		if(view == null){
			view = inflater.inflate(R.layout.list_item, parent, false);
		}
		ApplicationListViewItem item = getItem(position);
		((ImageView)view.findViewById(R.id.list_image)).setImageDrawable(item.image);
		((TextView)view.findViewById(R.id.list_text)).setText(item.text);
		return view;
	}
}
