/*
 * Shows one order handed in through the launching intent and lets the user choose one of three
 * payment options. onCreate first looks up the views, then attaches listeners, then reads the
 * order and copies its fields into the views. That order matters because the listener setup and
 * the binding both use fields that initViews assigns. Picking an option only swaps selected and
 * unselected backgrounds so that one of the three appears chosen. No payment is started here.
 */
package com.prilavia.academy.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.bean.OrderInfo;
import com.prilavia.academy.util.StatusBarUtil;
import com.prilavia.academy.view.EmotionTitleView;
import com.bumptech.glide.Glide;

public class OrderPayActivity extends BaseActivity implements View.OnClickListener{

	private ImageView coinPayView,wechatPayView,aliPayView;
	private EmotionTitleView titleView;

	private ImageView photoView;
	private TextView statusText,titleText,durationText,totalPriceText,orderNumText,timeText,servantNameText;
	private TextView payConfirmText;
	private ImageView statusIcon,payTypeIcon;

	/**
	 * Read once from the intent in loadOrder and kept for the life of the activity.
	 */
	private OrderInfo orderInfo;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay);

		StatusBarUtil.setStatusBarDarkMode(this,Color.WHITE);

		initViews();
		setupListeners();
		// Must run after initViews, since bindOrder writes into the view fields it sets.
		loadOrder();
	}

	private void setupListeners(){
		titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
			@Override
			public void onLeftClick() {
				// The title bar's left action closes this screen.
				finish();
			}

			@Override
			public void onRightClick() {

			}
		});

		// All three payment views share this activity's onClick, which tells them apart by view
		// id.
		coinPayView.setOnClickListener(this);
		wechatPayView.setOnClickListener(this);
		aliPayView.setOnClickListener(this);
	}
	
	private void initViews(){
		titleView=(EmotionTitleView)findViewById(R.id.titleView);

		coinPayView=(ImageView)findViewById(R.id.iv_coin_pay);
		wechatPayView=(ImageView)findViewById(R.id.iv_wechat_pay);
		aliPayView=(ImageView)findViewById(R.id.iv_ali_pay);

		statusIcon=(ImageView)findViewById(R.id.iv_order_status);
		photoView=(ImageView)findViewById(R.id.iv_order_photo);
		payTypeIcon=(ImageView)findViewById(R.id.iv_pay_type);
		statusText=(TextView)findViewById(R.id.tv_order_status);
		servantNameText=(TextView)findViewById(R.id.tv_order_servantName);
		titleText=(TextView)findViewById(R.id.tv_order_title);
		durationText=(TextView)findViewById(R.id.tv_order_duration);
		totalPriceText=(TextView)findViewById(R.id.tv_total_price);
		orderNumText=(TextView)findViewById(R.id.tv_order_num);
		timeText=(TextView)findViewById(R.id.tv_order_time);
		payConfirmText=(TextView)findViewById(R.id.tv_pay_confirm);
	}

	/**
	 * 加载订单详细信息
	 */
	private void loadOrder(){

		// Precondition: the intent must carry an OrderInfo under "orderinfo". bindOrder uses it
		// without a null check.
		orderInfo=getIntent().getParcelableExtra("orderinfo");

		//数据绑定
		bindOrder(orderInfo);
	}


	private void bindOrder(OrderInfo orderInfo){
		// The constant comes first, so a null status matches no branch. Any status other than "1"
		// or "5" leaves the text and icon as the layout defines them.
		if("1".equals(orderInfo.getStatus())){
			statusText.setText("待付款");
			statusIcon.setBackgroundResource(R.drawable.icon_wait_pay);
		}else if("5".equals(orderInfo.getStatus())){
			statusText.setText("已付款");
			statusIcon.setBackgroundResource(R.drawable.icon_already_pay);
		}

		Glide.with(this)
				.load(orderInfo.getPic())
				.into(photoView);

		titleText.setText(orderInfo.getGoodsName());
		durationText.setText(orderInfo.getGoodsType()+":"+orderInfo.getGoodsTime());
		// The payable amount is shown exactly as the order stores it, with no formatting.
		totalPriceText.setText(orderInfo.getPayable());

		// Settlement types other than "2" or "3" leave the pay-type icon unchanged.
		if("2".equals(orderInfo.getSettlementType())){  //百合币
			payTypeIcon.setBackgroundResource(R.drawable.coin_prilavia);
		}else if("3".equals(orderInfo.getSettlementType())){ //晴豆
			payTypeIcon.setBackgroundResource(R.drawable.coin_qingdou);
		}

		orderNumText.setText(orderInfo.getOrderID());
		timeText.setText(orderInfo.getCreateTime());
	}


	@Override
	public void onClick(View view) {
		// Each case sets all three backgrounds, so the old choice is cleared whatever it was. For
		// example, tapping the Alipay view after the coin view turns the coin view back to
		// unselected.
		switch (view.getId()){
			case R.id.iv_coin_pay:
				aliPayView.setBackgroundResource(R.drawable.unselected);
				coinPayView.setBackgroundResource(R.drawable.selected);
				wechatPayView.setBackgroundResource(R.drawable.unselected);
				break;
			case R.id.iv_ali_pay:
				aliPayView.setBackgroundResource(R.drawable.selected);
				coinPayView.setBackgroundResource(R.drawable.unselected);
				wechatPayView.setBackgroundResource(R.drawable.unselected);
				break;
			case R.id.iv_wechat_pay:
				aliPayView.setBackgroundResource(R.drawable.unselected);
				coinPayView.setBackgroundResource(R.drawable.unselected);
				wechatPayView.setBackgroundResource(R.drawable.selected);
				break;
		}
	}


}
