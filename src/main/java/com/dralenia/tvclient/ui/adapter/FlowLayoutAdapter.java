/*
 * Shows one row per NewDevicesBean: its elecname as a title, its selection summary and a
 * TagListView of its classify tags. Tapping an ordinary tag toggles it and rebuilds the row's
 * selectNames from the checked tags. Tapping the tag named "其它" opens one shared BreedNameDialog
 * for a typed brand name, which is stored in the row's breedname and appended to the summary. Both
 * paths write the result into the bean and call notifyDataSetChanged, so getView reads the summary
 * back from the bean. The fields selectNames, breedname and dialog are shared by all rows.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.beans.NewDevicesBean;
import com.dralenia.tvclient.ui.dialog.BreedNameDialog;
import com.dralenia.tvclient.widget.tagview.Tag;
import com.dralenia.tvclient.widget.tagview.TagListView;
import com.dralenia.tvclient.widget.tagview.TagView;
import com.dralenia.tvsdk.utils.StringUtil;

import java.util.List;

/**
 * 多选标签适配器
 *
 */
public class FlowLayoutAdapter extends BaseAdapter {
    private final String tag = FlowLayoutAdapter.class.getSimpleName();

    /**
     * Shared by every row. Each tag click and each dialog close rebuilds it from that row's
     * checked tags.
     */
    String selectNames = "";

    private Context ctx;
    private LayoutInflater inflater;

    /**
     * Public and kept by reference; click handling writes selections into these beans in place.
     */
    public List<NewDevicesBean> tags;

    public FlowLayoutAdapter(Context ctx, List<NewDevicesBean> tags) {
        this.ctx = ctx;
        this.tags = tags;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.flow_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.tag_title_tv = (TextView) contentView.findViewById(R.id.tag_title_tv);
            viewHolder.selected_tags_tv = (TextView) contentView.findViewById(R.id.selected_tags_tv);
            viewHolder.tag_list = (TagListView) contentView.findViewById(R.id.tag_list);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }
        viewHolder.tag_title_tv.setText(tags.get(position).elecname + ":");
        // Shows the summary last stored on the bean by one of the click paths below.
        viewHolder.selected_tags_tv.setText(tags.get(position).selectNames);


        viewHolder.tag_list.setTags(tags.get(position).classify);
        // A new listener is set on each bind and captures this position, so a recycled row always
        // acts on the bean it currently shows.
        viewHolder.tag_list.setOnTagClickListener(new TagListView.OnTagClickListener() {
            @Override
            public void onTagClick(TagView tagView, Tag tag) {
                if (tag.breedname.equals("其它")) {
                    // The dialog is created once and reused; each "其它" tap replaces its listener
                    // with one bound to the current row.
                    if (dialog == null) {
                        dialog = new BreedNameDialog(ctx);
                    }
                    dialog.setOnListeners(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Reset first so that a cancel stores an empty brand name, clearing
                            // any name this row had before.
                            breedname = "";

                            switch (v.getId()) {
                                case R.id.cancel_input:
                                    dialog.dismiss();
                                    break;
                                case R.id.confirm_input:
                                    breedname = dialog.breed_name_edit.getText().toString().trim();
                                    // Empty input keeps the dialog open with an error and returns
                                    // before the row is changed.
                                    if (StringUtil.isEmpty(breedname)) {
                                        dialog.breed_name_edit.setError("请输入品牌名称");
                                        return;
                                    }
                                    // The field is cleared so the next opening of the shared
                                    // dialog starts empty.
                                    dialog.breed_name_edit.setText("");
                                    dialog.dismiss();
                                    break;
                            }
                            // Reached after cancel or a valid confirm. This row's checked names
                            // come first, then the brand name it keeps.
                            selectNames = "";
                            for (Tag t : tags.get(position).classify) {
                                if (t.isChecked()) {
                                    selectNames += (t.breedname + " ");
                                }
                            }
                            tags.get(position).breedname = breedname;
                            tags.get(position).selectNames = selectNames + " " + breedname;
                            notifyDataSetChanged();
                        }
                    });
                    dialog.show();
                } else {
                    // The loop toggles the clicked tag and collects names in one pass, so the
                    // tag's new state is already counted. Example: with A checked and C clicked, C
                    // becomes checked and the result is "A C ".
                    selectNames = "";
                    for (int i = 0; i < tags.get(position).classify.size(); i++) {
                        if (tags.get(position).classify.get(i).equals(tag)) {
                            if (tag.isChecked()) {
                                tags.get(position).classify.get(i).setChecked(false);
                            } else {
                                tags.get(position).classify.get(i).setChecked(true);
                            }
                        }
                        if (tags.get(position).classify.get(i).isChecked()) {
                            selectNames += (tags.get(position).classify.get(i).breedname + " ");
                        }
                    }
                    // Appends the brand name typed for this row, e.g. "A C " plus " " plus "X"
                    // gives "A C  X".
                    tags.get(position).selectNames = selectNames + " " + tags.get(position).breedname;

                    notifyDataSetChanged();
                }
            }
        });
        return contentView;
    }

    static class ViewHolder {
        TextView tag_title_tv;
        TextView selected_tags_tv;
        TagListView tag_list;
    }

    /**
     * Created on the first "其它" tap and shared by every row after that.
     */
    private BreedNameDialog dialog;
    /**
     * Holds the last brand name from the dialog; it is written into a bean only when the dialog
     * closes.
     */
    private String breedname = "";

}
