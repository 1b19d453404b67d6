/*
 * Supplies list rows for voucher cards (CardBean), judged against a payment amount. Rows whose
 * threshold is above that amount are greyed out and lose their checkbox. Callers configure the
 * adapter through the constructor flag, setMode and setData; getView reads cardList, amount and
 * mode each time it binds a row. Choosing a card, by ticking its checkbox or tapping its left
 * area, posts a CardEvent on the default EventBus tagged with the current mode, then removes
 * "CardActivity" through ActivityStackManager. Only the modes "recharge" and "pay" act; any other
 * mode, including the default empty string, makes a selection do nothing.
 */
package com.game.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.bean.CardBean;
import com.game.sdk.event.CardEvent;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.MResource;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CardListAdapter extends BaseAdapter {
	
	private Context context;
	private List<CardBean> cardList;
	/**
	 * Order amount as text, compared with each card's threshold in meetsThreshold; a string that
	 * CommonUtil.isValid rejects counts as 0.
	 */
	private String amount;
	/**
	 * Read by the listeners when they fire, not when the row is bound, so a later setMode still
	 * takes effect on rows already shown.
	 */
	private String mode = "";
	/**
	 * When true, getView attaches no click listener to a row's left area.
	 */
	private boolean myCardFlag;

	public void setMode(String mode) {
		this.mode = mode;
	}
	public CardListAdapter(Context context,boolean myCardFlag) {
		this.context = context;
		this.myCardFlag=myCardFlag;
	}
	
	/**
	 * Keeps the list by reference without copying it; call notifyDataSetChanged afterwards so the
	 * list view re-reads getCount and rebinds its rows.
	 */
	public void setData(List<CardBean> cardList,String amount) {
		this.cardList=cardList;
		this.amount=amount;
	}
	public CardBean temp=null;
	/**
	 * Matches by getId(); a null bean gives false, while temp must be non-null.
	 */
	public boolean isSameCard(CardBean bean,CardBean temp){
		if(bean!=null&&bean.getId().equals(temp.getId())){
			return true;
		}else{
			return false;
		}
	}

	//判定该金额是否满足代金卷使用条件
	public boolean meetsThreshold(String amount,CardBean bean){
		if(bean!=null){
			float price=0f;
			if(CommonUtil.isValid(amount)){
				price=Float.parseFloat(amount);
			}
			float threshold=0f;
			if(CommonUtil.isValid(bean.getThreshold())){
				threshold=Float.parseFloat(bean.getThreshold());
			}
			if(price>=threshold){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	@Override
	public int getCount() {
		// A null or empty list yields zero rows.
		return (cardList!=null&&cardList.size()>0)?cardList.size():0;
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
		CardViewHolder holder;
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder stored in their tag.
		if(convertView==null){
			holder=new CardViewHolder();
			convertView=LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "card_list_item"),null);
			holder.name=(TextView) convertView.findViewById(MResource.getIdByName(context, "id", "name"));
			holder.detail=(TextView) convertView.findViewById(MResource.getIdByName(context, "id", "detial"));
			holder.time=(TextView) convertView.findViewById(MResource.getIdByName(context, "id", "time"));
			holder.container=(LinearLayout) convertView.findViewById(MResource.getIdByName(context, "id", "linear"));
			holder.leftArea=(LinearLayout) convertView.findViewById(MResource.getIdByName(context, "id", "click_left"));
			holder.checkBox=(CheckBox) convertView.findViewById(MResource.getIdByName(context, "id", "itemcheck1"));
			holder.limit=(TextView) convertView.findViewById(MResource.getIdByName(context, "id", "quanxian"));
			convertView.setTag(holder);
		}else{
			holder=(CardViewHolder) convertView.getTag();
		}
		CardBean bean=cardList.get(position);
		if(bean!=null){
			// Clears a state left over from a recycled row; the old listener still attached at
			// this point acts only on isChecked true, so this reset posts nothing.
			holder.checkBox.setChecked(false);
			// Type "3" shows money as a discount, so money "0.8" becomes "8.0折" followed by the
			// name; other types show money, then 元, then the name.
			if (bean.getType().equals("3")) {
				if (CommonUtil.isValid(bean.getMoney())) {
					float discount = (Float.parseFloat(bean.getMoney())) * 10f;
					holder.name.setText(discount + "折" + bean.getName());
				}
			}else{
				holder.name.setText(bean.getMoney()+"元"+bean.getName());
			}
			// A positive threshold shows the minimum spend; zero or a negative value shows the
			// no-limit text.
			if (CommonUtil.isValid(bean.getThreshold())) {
				if(Float.parseFloat(bean.getThreshold())>0){
					holder.limit.setText("(满"+bean.getThreshold() +"元可以使用)");
				}else{
					holder.limit.setText("(无金额限制)");
				}
			}
			holder.detail.setText(bean.getDesc());
			holder.time.setText("有效期："+bean.getStart_time()+"至"+bean.getEnd_time());
			// Usable cards get a white background, a visible checkbox and dark text. Unusable
			// cards are greyed and lose the checkbox, so they can only be tapped through the left
			// area.
			if(meetsThreshold(amount, bean)){
				holder.container.setBackgroundColor(context.getResources().getColor(MResource.getIdByName(context, "color","white")));
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.name.setTextColor(context.getResources().getColor(MResource.getIdByName(context, "color","blacks")));
				holder.limit.setTextColor(context.getResources().getColor(MResource.getIdByName(context, "color","blacks")));
				holder.detail.setTextColor(context.getResources().getColor(MResource.getIdByName(context, "color", "gray9")));
				holder.time.setTextColor(context.getResources().getColor(MResource.getIdByName(context, "color", "gray9")));
			}else{
				holder.container.setBackgroundColor(context.getResources().getColor(MResource.getIdByName(context, "color","gray6")));
				holder.checkBox.setVisibility(View.GONE);
				holder.limit.setTextColor(context.getResources().getColor(MResource.getIdByName(context, "color","gray9")));
				holder.name.setTextColor(context.getResources().getColor(MResource.getIdByName(context, "color","gray9")));
				holder.detail.setTextColor(context.getResources().getColor(MResource.getIdByName(context, "color", "gray9")));
				holder.time.setTextColor(context.getResources().getColor(MResource.getIdByName(context, "color", "gray9")));
			}
			//代金卷选项的单选列表
			holder.checkBox.setTag(bean);
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton compoundButton,
						boolean isChecked) {
					// Only a check triggers selection; unchecking does nothing.
					if(isChecked){
						if(mode.equals("recharge")){
							CardBean card=(CardBean) compoundButton.getTag();
							EventBus.getDefault().post(new CardEvent("recharge", card));
							ActivityStackManager.getInstance().removeActivity("CardActivity");
						}else if(mode.equals("pay")){
							CardBean card=(CardBean) compoundButton.getTag();
							EventBus.getDefault().post(new CardEvent("pay", card));
							ActivityStackManager.getInstance().removeActivity("CardActivity");
							// In "pay" mode the list is also refreshed, which rebinds every row
							// and resets each checkbox to unchecked.
							CardListAdapter.this.notifyDataSetChanged();
						}
					}
				}
			});

			//代金卷选择点击列表整体选择
			holder.leftArea.setTag(bean);
			// Rows in the myCardFlag list are display-only and get no selection on tap.
			if(!myCardFlag){
				holder.leftArea.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CardBean card=(CardBean) v.getTag();
						// Re-checks the threshold at tap time against the current amount, so a
						// greyed row shows the toast instead of selecting.
						boolean usable=meetsThreshold(amount, card);
						if(usable){
							if(mode.equals("recharge")){
								EventBus.getDefault().post(new CardEvent("recharge", card));
								ActivityStackManager.getInstance().removeActivity("CardActivity");
							}else if(mode.equals("pay")){
								EventBus.getDefault().post(new CardEvent("pay", card));
								ActivityStackManager.getInstance().removeActivity("CardActivity");
								CardListAdapter.this.notifyDataSetChanged();
							}
						}else{
							Toast.makeText(context, "代金券不符合要求", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
		return convertView;
	}
	
	/**
	 * Holds the child views of one row, kept in the row's tag so findViewById runs only once per
	 * inflated view.
	 */
	class CardViewHolder{
		public TextView name;
		public TextView detail;
		public TextView time;
		public LinearLayout leftArea;
		public CheckBox checkBox;
		public LinearLayout container;
		public TextView limit;
	}

}
