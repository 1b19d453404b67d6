/*
 * Binds MePTBBean records to list rows that show a date, a time, a description, a signed count and
 * a type icon. setBeans stores the list. getView then inflates a row or recycles one together with
 * its PtbViewHolder, and passes the holder to bindView, which fills it from the record at that
 * position. Layout and view ids are resolved by name through MResource at runtime.
 */
package com.game.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sdk.bean.MePTBBean;
import com.game.sdk.util.MResource;

import java.util.List;

public class PtbDetailAdapter extends BaseAdapter {
	
	private Context context;
	private List<MePTBBean> beans;

	public PtbDetailAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Requires beans to be set and position to be in range; a null record leaves the row's views
	 * as they were.
	 */
	public void bindView(PtbViewHolder holder,int position){
		MePTBBean bean = beans.get(position);
		if(null!=bean){
			// The date is create_y and create_md joined by "-", with no further formatting.
			holder.date.setText(bean.getCreate_y()+"-"+bean.getCreate_md());
			holder.time.setText(bean.getCreate_hi());
			holder.title.setText(bean.getFlag_desc());
			// in_out "1" gets a plus sign; any other value gets a minus.
			if(bean.getIn_out().equals("1")){
				holder.ptbAmount.setText("+ "+bean.getPtb_cnt());
			}else{
				holder.ptbAmount.setText("- "+bean.getPtb_cnt());
			}
			// Flags "4"/"8", "7"/"5", "-1" and "-2" each select a drawable; any other flag clears
			// the image so a recycled row does not keep the previous row's icon.
			if(bean.getFlag().equals("4")||bean.getFlag().equals("8")){
				holder.typeIcon.setImageResource(MResource.getIdByName(context, "drawable", "me_ptb_r"));
			}else if(bean.getFlag().equals("7")||bean.getFlag().equals("5")){
				holder.typeIcon.setImageResource(MResource.getIdByName(context, "drawable", "me_ptb_rf"));
			}else if(bean.getFlag().equals("-1")){
				holder.typeIcon.setImageResource(MResource.getIdByName(context, "drawable", "me_ptb_xf"));
			}else if(bean.getFlag().equals("-2")){
				holder.typeIcon.setImageResource(MResource.getIdByName(context, "drawable", "me_ptb_db"));
			}else{
				holder.typeIcon.setImageDrawable(null);
			}
		}
	}
	
	/**
	 * Stores the list by reference; call notifyDataSetChanged after replacing it.
	 */
	public void setBeans(List<MePTBBean> beans) {
		this.beans = beans;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return (beans==null)?0:beans.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PtbViewHolder holder;
		// Inflates and caches child views only for a new row; a recycled row reuses the holder
		// from its tag.
		if(convertView==null){
			holder=new PtbViewHolder();
			convertView=LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "layout_jifen_detial_item"),null);
			holder.date=(TextView) convertView.findViewById(MResource.getIdByName(context, "id", "date"));
			holder.time=(TextView) convertView.findViewById(MResource.getIdByName(context, "id", "time"));
			holder.title=(TextView) convertView.findViewById(MResource.getIdByName(context, "id", "name"));
			holder.ptbAmount=(TextView) convertView.findViewById(MResource.getIdByName(context, "id", "ptb"));
			holder.typeIcon=(ImageView) convertView.findViewById(MResource.getIdByName(context, "id", "type"));
			holder.container=(LinearLayout) convertView.findViewById(MResource.getIdByName(context, "id", "item_linear"));
			convertView.setTag(holder);
		}else{
			holder=(PtbViewHolder) convertView.getTag();
		}
		bindView(holder, position);
		return convertView;
	}
	
	class PtbViewHolder{
		public TextView date;
		public TextView time;
		public TextView title;
		public TextView ptbAmount;
		public ImageView typeIcon;
		public LinearLayout container;
	}

}
