/*
 * Supplies rows for a single-choice list. Each row shows an item's menuText and shows its check
 * icon only when the item's menuCommand equals the command passed in at construction. The item is
 * also stored on the row under a tag key, so a click handler can read it back from the clicked
 * view.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.ui.dialog.DialogSingleChoiceMenuItem;

import java.util.List;

/**
 * 性别单选列表，当前选中的一项打勾；每行的 tag 是它的 DialogSingleChoiceMenuItem
 */
public class DialogSingleChoiceGenderAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<DialogSingleChoiceMenuItem> items;
	/**
	 * Command value compared against each item's menuCommand. It is fixed for the adapter's life,
	 * so moving the check to another row needs a new adapter.
	 */
	private int checkedCommand;

	public DialogSingleChoiceGenderAdapter(Context ctx, List<DialogSingleChoiceMenuItem> items, int checkedCommand) {
		this.inflater = LayoutInflater.from(ctx);
		this.items = items;
		this.checkedCommand = checkedCommand;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_dialog_single_choice, parent, false);
		}
		DialogSingleChoiceMenuItem item = items.get(position);
		((TextView) convertView.findViewById(R.id.item_single_choice_tv)).setText(item.menuText);
		// INVISIBLE keeps the icon's space in the layout. Setting the visibility on every bind
		// also resets a recycled row that was checked before.
		convertView.findViewById(R.id.item_single_choice_iv)
				.setVisibility(item.menuCommand == checkedCommand ? View.VISIBLE : View.INVISIBLE);
		convertView.setTag(R.string.tag_dialog_single_choice_menuitem, item);
		return convertView;
	}
}
