/*
 * Hosts two tabs of collections in one container, and the user switches between them by tapping
 * two header areas. onCreate adds BuyGroupFragment to containear_ll. BusinessFragment is created
 * and added the first time its tab is chosen. Each switch runs one transaction that hides every
 * fragment created so far, then adds or shows the chosen one, so fragments keep their views
 * between switches. The header text colour and underline mark the active tab.
 */
package com.view.mine.consume_history;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletia.zeaken.xian.R;

public class MyCollectionActivity extends FragmentActivity implements View.OnClickListener{
	private ImageView left_side;
	private TextView title,buygroup_tv,business_tv,buygroupline_tv,businessline_tv;
	private LinearLayout buygroup_ll,business_ll,containear_ll; 
	private FragmentManager fm;
	/**
	 * Created in initVeiws and added in setDates; the null checks in selectFragment take effect
	 * only for business, which starts as null.
	 */
	private BuyGroupFragment buygroup;
	private BusinessFragment business;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_history_mycollection_activity);
		initVeiws();
		setDates();
	}
	private void initVeiws(){
		fm = getSupportFragmentManager();
		buygroup = new BuyGroupFragment();
		title = (TextView)findViewById(R.id.title);
		left_side = (ImageView)findViewById(R.id.left_side);
		business_tv = (TextView)findViewById(R.id.business_tv);
		buygroup_tv = (TextView)findViewById(R.id.buygroup_tv);
		businessline_tv = (TextView)findViewById(R.id.businessline_tv);
		buygroupline_tv = (TextView)findViewById(R.id.buygroupline_tv);
		buygroup_ll = (LinearLayout)findViewById(R.id.buygroup_ll);
		business_ll = (LinearLayout)findViewById(R.id.business_ll);
		containear_ll = (LinearLayout)findViewById(R.id.containear_ll);
		left_side.setOnClickListener(this);
		buygroup_ll.setOnClickListener(this);
		business_ll.setOnClickListener(this);
	}
	private void setDates(){
		title.setText("我的收藏");
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.containear_ll, buygroup);
		ft.commit();
		
	}
	/**
	 * Hides only the fragments that exist; it runs inside the same transaction before the chosen
	 * fragment is shown, so after the commit one fragment is visible.
	 */
	private void hideFragments(FragmentTransaction transaction) {  
        if (buygroup != null) {  
            transaction.hide(buygroup);  
        }  
        if (business != null) {  
            transaction.hide(business);  
        }
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_side:
			finish();
			break;
		case R.id.buygroup_ll:
			// resetColor clears both tabs before the chosen one is coloured, so only one tab stays
			// highlighted.
			resetColor();
			selectFragment(1);
			buygroup_tv.setTextColor(getResources().getColor(
					R.color.orderline));
			buygroupline_tv.setVisibility(View.VISIBLE);
			break;
		case R.id.business_ll:
			resetColor();
			selectFragment(2);
			business_tv.setTextColor(getResources().getColor(
					R.color.orderline));
			businessline_tv.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		
	}
	/**
	 * index 1 selects the group tab and 2 the business tab; any other value hides both and shows
	 * nothing.
	 */
	private void selectFragment(int index) {
		FragmentTransaction transaction = fm.beginTransaction();
		// 隐藏所有Fragment  
        hideFragments(transaction);  
		switch (index) {
		case 1:
			// initVeiws already sets buygroup and setDates adds it, so this branch normally just
			// shows it again.
			if (buygroup == null) {
				buygroup = new BuyGroupFragment();
				transaction.add(R.id.containear_ll, buygroup);
			} else {
				transaction.show(buygroup);
			}
			break;
		case 2:
			if (business == null) {
				business = new BusinessFragment();
				transaction.add(R.id.containear_ll, business);
			} else {
				transaction.show(business);
			}
			break;
		default:
			break;
		}
		transaction.commit();
	}
	private void resetColor(){
		business_tv.setTextColor(Color.BLACK);
		buygroup_tv.setTextColor(Color.BLACK);
		businessline_tv.setVisibility(View.INVISIBLE);
		buygroupline_tv.setVisibility(View.INVISIBLE);
	}
}
