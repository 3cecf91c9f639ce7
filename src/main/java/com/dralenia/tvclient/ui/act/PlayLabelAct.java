/*
 * Image label screen. A horizontal strip of thumbnails picks which drawable the large preview
 * shows, and tapping the preview opens a comment box whose sent text is added as a line under it.
 * onCreate finds the views, fills alist with resource ids, binds the strip and preview, then sets
 * click listeners. The adapter and the preview both read alist directly, with currentImg as the
 * shown index.
 */
package com.dralenia.tvclient.ui.act;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.ui.widget.horizontalListview.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class PlayLabelAct extends BaseActivity
{
    private HorizontalListViewAdapter hListViewAdapter;
    /**
     * Drawable resource ids that both the strip and the preview index into, so it must be filled
     * before showData runs.
     */
    private List<Integer> alist;
    private int currentImg;
    private int lastImg;
    private ImageView previewImg;
    private HorizontalListView hListView;
    private EditText etComment;
    private LinearLayout ll_comment;
    private ImageView biaoqing;
    private String text;
    private LinearLayout showComment;
    private Button send;


    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_play_label);
        // Order matters: initView creates alist and finds the views, getData fills alist, and
        // showData calls alist.get(currentImg), which needs at least one entry.
        initView();
        getData();
        showData();
        setListeners();
    }


    private void setListeners()
    {
        // Clicks reach onClick below, which first passes them to BaseActivity's handler.
        previewImg.setOnClickListener(this);
        send.setOnClickListener(this);
        biaoqing.setOnClickListener(this);
    }


    private void showData()
    {
        // currentImg starts at 0, so the first entry is shown first.
        previewImg.setBackgroundResource(alist.get(currentImg));
        // The adapter is made once; a later call only asks it to redraw from alist.
        if (hListViewAdapter == null)
        {
            hListViewAdapter = new HorizontalListViewAdapter();
        }
        else
        {
            hListViewAdapter.notifyDataSetChanged();
        }
        hListView.setAdapter(hListViewAdapter);
        hListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {
                // The preview and currentImg follow the tapped thumbnail. The strip is redrawn,
                // though getView draws from alist alone.
                previewImg.setBackgroundResource(alist.get(position));
                currentImg = position;
                hListViewAdapter.notifyDataSetChanged();
                lastImg = currentImg;

            }
        });
    }


    private void initView()
    {
        initViews();
        tv_center_title.setText("标题");
        tv_center_title.setTextColor(Color.WHITE);
        showComment = (LinearLayout) findViewById(R.id.show_comment);
        alist = new ArrayList<Integer>();
        send = (Button) findViewById(R.id.bt_send);
        hListView = (HorizontalListView) findViewById(R.id.ll_list);
        etComment = (EditText) findViewById(R.id.et_comment);
        previewImg = (ImageView) findViewById(R.id.image_preview);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        // The comment box starts hidden and opens only by tapping the preview.
        ll_comment.setVisibility(View.GONE);
        biaoqing = (ImageView) findViewById(R.id.biaoqing);

    }


    private void getData()
    {
        // Twelve entries alternating between two drawables, so the strip shows twelve thumbnails.
        alist.add(R.mipmap.ic_launcher);
        alist.add(R.drawable.geren_beijing);
        alist.add(R.mipmap.ic_launcher);
        alist.add(R.drawable.geren_beijing);
        alist.add(R.mipmap.ic_launcher);
        alist.add(R.drawable.geren_beijing);
        alist.add(R.mipmap.ic_launcher);
        alist.add(R.drawable.geren_beijing);
        alist.add(R.mipmap.ic_launcher);
        alist.add(R.drawable.geren_beijing);
        alist.add(R.mipmap.ic_launcher);
        alist.add(R.drawable.geren_beijing);
    }


    @Override
    public void onClick( View v )
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.image_preview:
                // Clears the previous text each time the box opens.
                etComment.setText("");
                ll_comment.setVisibility(View.VISIBLE);
                break;
            case R.id.bt_send:
                // The text becomes a new TextView even when empty; showComment's children are the
                // only place sent comments are kept.
                text = etComment.getText().toString();
                TextView tv = new TextView(PlayLabelAct.this);
                tv.setText(text);
                showComment.addView(tv);
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard opened for etComment before the box is hidden.
                imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
                ll_comment.setVisibility(View.GONE);
                break;
        }
    }

    private class HorizontalListViewAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return alist.size();
        }


        @Override
        public Object getItem( int position )
        {
            // Returns the position, not the resource id; the drawable has to be read from alist.
            return position;
        }


        @Override
        public long getItemId( int position )
        {
            return position;
        }


        @Override
        public View getView( int position, View convertView, ViewGroup parent )
        {
            ViewHolder holder = null;
            // A recycled row keeps its ImageView in the tag, so findViewById runs once per
            // inflated row.
            if (convertView == null)
            {
                holder = new ViewHolder();
                // Inflated with no parent, so the layout params of the item layout's root are not
                // applied.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_play_label, null);
                holder.mImage = (ImageView) convertView.findViewById(R.id.iv_img);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mImage.setBackgroundResource(alist.get(position));
            return convertView;
        }

        private class ViewHolder
        {
            ImageView mImage;
        }
    }



    /**
     * Twenty values laid out as four rows of five.
     */
    public final float[] BT_SELECTED = new float[] {
            0.5f, 0, 0, 0, -40f,  
            0, 1f, 0, 0, -40f,
            0, 0, 1f, 0, -40f,
            0, 0, 0, 1f, 0 };
}
