/*
 * Edits a combined product made of up to two priced service items, a day-based one tagged yw and a
 * minute-based one tagged th, and adds, modifies or deletes it through HTTP requests, returning
 * the server's record to the caller with a result code. onCreate reads an optional goods_info
 * extra: without it the page adds a new product, with it showGoodsState and fillServiceRows fill
 * the fields and lock parts of the form according to the product's status and release flag. Price,
 * duration and switch changes flow through updateYwPrice or updateThPrice into updateTotalPrice
 * and updateSubmitState, which sets the title's tick button and may slide in a price warning; name
 * changes go straight to updateSubmitState. The tick opens a confirmation dialog whose button
 * converts unit prices and durations into the uPrice and uSeconds values sent to the server.
 */
package com.prilavia.academy.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.bean.FWGoodsListInfo;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.AnalyticsUtils;
import com.prilavia.academy.util.DecimalInputWatcher;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.DialogBuilder;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bratador.analysis.AopInterceptor;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class ServerAddCombinationActivity extends BaseActivity implements View.OnClickListener {

    private TextView ywTimeText;
    private TextView thTimeText;
    private ImageView clearButton;
    /**
     * Picker labels: ywTimeOptions holds day counts ending in 天 and thTimeOptions minute counts
     * ending in 分钟; the price code parses the number before that suffix, so any new option must
     * keep the number-then-suffix form.
     */
    private ArrayList<String> ywTimeOptions = new ArrayList<>();
    private ArrayList<String> thTimeOptions = new ArrayList<>();
    private LinearLayout ywTimeLayout;
    private LinearLayout thTimeLayout;
    /**
     * One picker is shared by both duration rows; ywPickerActive records which option list it was
     * last loaded with.
     */
    private OptionsPickerView timePicker;
    private EditText nameEdit;
    private TextView countText;
    private EditText ywPriceEdit;
    private EditText thPriceEdit;
    private TextView totalPriceText;
    private TextView ywPriceText;
    private TextView thPriceText;
    private EmotionTitleView titleView;
    private LinearLayout statusLayout;
    private ImageView statusIcon;
    private TextView statusText;
    private LinearLayout priceWarningLayout;

    /**
     * Last computed item prices and their sum as shown with 百合币; an item's price stays 0 until
     * both its unit price and its duration are filled.
     */
    private double totalPrice, ywPrice, thPrice;
    /**
     * True when the shared picker holds the yw options; onClick sets it before showing the picker
     * and onOptionsSelect reads it to decide which row receives the pick.
     */
    private boolean ywPickerActive = true;
    /**
     * Last picked position in each option list, used to reopen the picker on the same entry; both
     * start at 0 and are not set from goodsInfo.
     */
    private int ywTimeIndex, thTimeIndex;
    private LinearLayout ywExpandLayout, thExpandLayout;
    private TextView deleteText;
    /**
     * Whether each item counts toward the total and the submit rules; set by the switch listeners
     * and forced to true by fillServiceRows for items already present in goodsInfo.
     */
    private boolean ywEnabled, thEnabled;
    private SwitchButton ywSwitch, thSwitch;

    /**
     * Null means a new product is being added; otherwise its getStatus and getGRelease values
     * decide which fields stay editable and which request the tick sends.
     */
    private FWGoodsListInfo.YwBean goodsInfo;//商品详情数据
    /**
     * Edit tips shown by fillServiceRows under items of an existing product while it is in an
     * editable state.
     */
    private LinearLayout ywEditTip, thEditTip;

    /**
     * The order matters: views are found before listeners are attached, and listeners are attached
     * before initData, because initData fills the fields from goodsInfo and those setText and
     * setChecked calls recompute prices and the submit state through the watchers. Attaching first
     * also lets showGoodsState replace the click listeners set by bindListeners and bindPriceInput
     * with null to lock fields.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_add_combination);
        goodsInfo = getIntent().getParcelableExtra("goods_info");
        findViews();
        bindListeners();
        initData();
    }

    //更新医务陪护的单项金额
    private void updateYwPrice() {
        // Multiplies the typed per-day price by the day count taken from the label before 天, e.g.
        // 12.5 and 14天 give 175. Until a price is typed and the label holds a 天 value the item
        // price is 0, which updateSubmitState treats as incomplete when the item is enabled.
        if (ywPriceEdit.getText().toString().length() > 0 && ywTimeText.getText().toString().contains("天")) {
            ywPrice = StringUtil2.multiply2(Double.valueOf(Double.parseDouble(ywPriceEdit.getText().toString())), Double.valueOf(Double.parseDouble(ywTimeText.getText().toString().split("天")[0])));
        } else {
            ywPrice = 0;
        }
        ywPriceText.setText(StringUtil2.formatDecimal(ywPrice) + "百合币");
        updateTotalPrice();
    }

    //更新体护的单项金额
    private void updateThPrice() {
        // Same calculation per minute: the typed price times the minutes before 分钟, e.g. 0.5 and
        // 60分钟 give 30; 0 until both are present.
        if (thPriceEdit.getText().toString().length() > 0 && thTimeText.getText().toString().contains("分钟")) {
            thPrice = StringUtil2.multiply2(Double.valueOf(Double.parseDouble(thPriceEdit.getText().toString())), Double.valueOf(Double.parseDouble(thTimeText.getText().toString().split("分钟")[0])));
        } else {
            thPrice = 0;
        }
        thPriceText.setText(StringUtil2.formatDecimal(thPrice) + "百合币");
        updateTotalPrice();
    }

    //更新总金额
    private void updateTotalPrice() {
        // Only enabled items are summed, so switching an item off drops its price from the total
        // without clearing its inputs; e.g. yw 175 on and th 30 off gives 175.
        totalPrice = StringUtil2.add2(thEnabled ? thPrice : 0, ywEnabled ? ywPrice : 0);
        totalPriceText.setText(StringUtil2.formatDecimal(totalPrice) + "百合币");
        updateSubmitState();
    }

    private void updateSubmitState() {
        // The tick is enabled only when the name has at least 5 characters, every enabled item has
        // a nonzero price, the total lies strictly between 0 and 99999, and the product is not
        // under review (status 1).
        if (nameEdit.getText().toString().length()>=5 && (ywEnabled && ywPrice != 0 || !ywEnabled) &&
                (thEnabled && thPrice != 0 || !thEnabled) && totalPrice > 0 &&
                totalPrice < 99999 && !(goodsInfo != null && goodsInfo.getStatus().equals("1"))) {

            if (totalPrice>99999){
                if (!warningShowing) {
                    showWarningAnimation();
                }
                titleView.setRightImage(R.drawable.tick_disable);
                titleView.setTitleRightEnabled(false);
            }else {
                // For an existing product the tick also stays off while getGRelease is 0, the
                // state in which showGoodsState makes every field read-only.
                if (nameEdit.getText().toString().length() >= 5 && (goodsInfo == null || (!goodsInfo.getStatus().equals("1") && !goodsInfo.getGRelease().equals("0")))) {
                    titleView.setRightImage(R.drawable.tick_enable);
                    titleView.setTitleRightEnabled(true);
                } else {
                    titleView.setRightImage(R.drawable.tick_disable);
                    titleView.setTitleRightEnabled(false);
                }
            }
            totalPriceText.setText(totalPrice+"百合币");
        } else {
            // Any failed rule disables the tick. The warning slides in only for totals above 99999
            // and only if it is not already on screen; a total of exactly 99999 disables the tick
            // without the warning.
            titleView.setTitleRightEnabled(false);
            titleView.setRightImage(R.drawable.tick_disable);
            if (totalPrice > 99999 && !warningShowing) {
                showWarningAnimation();
            }
        }
    }

    private void initData() {
        // The handler and hide task are created before showGoodsState runs, because filling prices
        // from goodsInfo can reach showWarningAnimation, whose end callback posts hideTask to
        // handler.
        handler = new Handler();
        hideTask = new HideWarningTask();
        // Builds 34 minute options from (i + 3) * 20: i = 0 gives 60分钟 and i = 33 gives 720分钟, in
        // steps of 20.
        for (int i = 0; i < 34; i++) {
            thTimeOptions.add((i + 3) * 20 + "分钟");
        }
        // Day options are 7天 and 14天, then 30天 to 180天 in steps of 30, eight entries in all.
        ywTimeOptions.add("7天");
        ywTimeOptions.add("14天");
        for (int i = 1; i < 7; i++) {
            ywTimeOptions.add(i * 30 + "天");
        }
        // The picker must exist before showGoodsState, which comes last so its text changes reach
        // views and listeners that are already set up.
        initTimePicker();
        showGoodsState();
    }

    private void bindListeners() {
        thTimeLayout.setOnClickListener(this);
        ywTimeLayout.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        // The title's left button and the hardware back key both go through hasUnsavedChanges, so
        // they close the page the same way.
        titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
            @Override
            public void onLeftClick() {
                if (hasUnsavedChanges()) {
                    showDiscardDialog();
                } else {
                    finish();
                }
            }

            @Override
            public void onRightClick() {
                submitGoods();
            }
        });
        // Toggling an item shows or hides its input rows and recomputes the total; submitGoods
        // decides which items to send from that row visibility, so the flag and the visibility
        // must change together.
        ywSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                ywEnabled = isChecked;
                if (isChecked) {
                    ywExpandLayout.setVisibility(View.VISIBLE);
                } else {
                    ywExpandLayout.setVisibility(View.GONE);
                }
                updateTotalPrice();
            }
        });
        thSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                thEnabled = isChecked;
                if (isChecked) {
                    thExpandLayout.setVisibility(View.VISIBLE);
                } else {
                    thExpandLayout.setVisibility(View.GONE);
                }
                updateTotalPrice();
            }
        });
        // The base watcher's afterTextChanged runs first, and only then is the price read and the
        // item price recomputed.
        ywPriceEdit.addTextChangedListener(new DecimalInputWatcher(5, 2) {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                updateYwPrice();
                updateSubmitState();
            }
        });
        thPriceEdit.addTextChangedListener(new DecimalInputWatcher(5, 2) {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                updateThPrice();
                updateSubmitState();
            }
        });
        // Moves the cursor to the end of the name whenever the field gains focus.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    Editable text = nameEdit.getText();
                    nameEdit.setSelection(text.length());
                }
            }
        });

        // Price fields get their own focus and click handling; for read-only products
        // showGoodsState later sets their click listeners to null.
        bindPriceInput(thPriceEdit);
        bindPriceInput(ywPriceEdit);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the current name length as the counter and the clear button only while
                // there is text; the length also feeds the 5-character rule in updateSubmitState.
                countText.setText(nameEdit.getText().toString().length() + "");
                if (nameEdit.getText().toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                updateSubmitState();
            }
        });
    }

    private void findViews() {
        ywExpandLayout = findViewById(R.id.ll_expand_yw);
        thExpandLayout = findViewById(R.id.ll_expand_th);
        ywSwitch = findViewById(R.id.toggleButton_yw);
        thSwitch = findViewById(R.id.toggleButton_th);
        clearButton = findViewById(R.id.iv_edit_clear);
        titleView = findViewById(R.id.titleView);
        priceWarningLayout = findViewById(R.id.ll_price_warning);
        thTimeLayout = findViewById(R.id.ll_service_time_th);
        ywTimeLayout = findViewById(R.id.ll_service_time_yw);
        ywTimeText = findViewById(R.id.tv_service_time_yw);
        thTimeText = findViewById(R.id.tv_service_time_th);
        nameEdit = findViewById(R.id.et_edit_name);
        countText = findViewById(R.id.tv_edit_count);
        ywPriceEdit = findViewById(R.id.et_edit_price_yw);
        thPriceEdit = findViewById(R.id.et_edit_price_th);
        totalPriceText = findViewById(R.id.tv_service_total_price);
        ywPriceText = findViewById(R.id.tv_service_price_yw);
        thPriceText = findViewById(R.id.tv_service_price_th);
        statusLayout = findViewById(R.id.ll_status);
        statusIcon = findViewById(R.id.iv_status);
        statusText = findViewById(R.id.tv_status);
        deleteText = findViewById(R.id.tv_delete);
        ywEditTip = findViewById(R.id.ll_yw_edit_tip);
        thEditTip = findViewById(R.id.ll_th_edit_tip);
    }

    //是否添加了未保存的内容：1.可提交状态 2.输入了内容
    private boolean hasUnsavedChanges() {
        // Returns false for the read-only states, a product under review (status 1) or one with
        // status 2 and getGRelease 0, so leaving those pages never asks for confirmation.
        // Otherwise any typed name or price, or a duration label holding a 天 or 分钟 value, counts
        // as unsaved, which is also true right after an existing product has been filled in.
        return !(
                (goodsInfo != null && goodsInfo.getStatus().equals("1")) ||
                        (goodsInfo != null && "2".equals(goodsInfo.getStatus()) && "0".equals(goodsInfo.getGRelease()))
        ) && (
                    !StringUtil2.isEmpty(nameEdit.getText().toString()) ||
                        !StringUtil2.isEmpty(ywPriceEdit.getText().toString()) ||
                        !StringUtil2.isEmpty(thPriceEdit.getText().toString()) ||
                        ywTimeText.getText().toString().contains("天") ||
                        thTimeText.getText().toString().contains("分钟")
                );
    }

    private void submitGoods() {
        // Each enabled item's unit price must be at least ServerGoodSettingActivtity.limitRate; th
        // is checked first and only one toast appears per tap. An empty price is skipped by this
        // check.
        if (thEnabled && !StringUtil2.isEmpty(thPriceEdit.getText().toString()) && Double.parseDouble(thPriceEdit.getText().toString()) < ServerGoodSettingActivtity.limitRate) {
            ToastUtil.showToastMessage("服务单价最低不得少于" + ServerGoodSettingActivtity.limitRate + "百合币");
        } else if (ywEnabled && !StringUtil2.isEmpty(ywPriceEdit.getText().toString()) && Double.parseDouble(ywPriceEdit.getText().toString()) < ServerGoodSettingActivtity.limitRate) {
            ToastUtil.showToastMessage("服务单价最低不得少于" + ServerGoodSettingActivtity.limitRate + "百合币");
        } else {
            // The confirmation dialog is built once and reused; its button handlers read the
            // fields when clicked, so a reused dialog sends the values current at that moment.
            // Whether it adds or modifies is fixed by goodsInfo at construction, which is only
            // assigned in onCreate.
            if (submitDialog == null) {
                DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(context);
                if (goodsInfo == null) {
                    builder.setContent("商品添加成功后，会进入审核，\n" +
                            "审核通过后方可上线！")
                            .setNegativeButton("考虑一下", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Dismissal and any action after it run only when
                                    // AopInterceptor.getStartMarkStatus() returns false after the
                                    // click has been passed to agentOnClickEvent.
                                    AopInterceptor.agentOnClickEvent(dialog,which);if(!AopInterceptor.getStartMarkStatus()){submitDialog.dismiss();}
                                }
                            }).setPositiveButton("确认添加", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AopInterceptor.agentOnClickEvent(dialog,which);if(!AopInterceptor.getStartMarkStatus()){submitDialog.dismiss();

                                // Builds one gInfo row per visible item: yw rows carry uPrice =
                                // unit price × days × 100 and uSeconds = days × 86400; e.g. 12.5
                                // per day for 14天 gives uPrice 17500 and uSeconds 1209600.
                                // showGoodsState reverses these formulas when a product is loaded.
                                List<FWGoodsListInfo.GInfoBean> listInfo = new ArrayList<>();
                                if (ywExpandLayout.getVisibility() == View.VISIBLE) {
                                    FWGoodsListInfo.GInfoBean gInfoBean = new FWGoodsListInfo.GInfoBean();
                                    gInfoBean.setUType("yw");
                                    gInfoBean.setUPrice(StringUtil2.multiply2(Double.parseDouble(ywPriceEdit.getText().toString()), StringUtil2.multiply2(Double.parseDouble(ywTimeText.getText().toString().split("天")[0]), 100d)) + "");
                                    gInfoBean.setUSeconds(StringUtil2.multiply2(Double.parseDouble(ywTimeText.getText().toString().split("天")[0]), Double.valueOf(24 * 60 * 60)) + "");
                                    listInfo.add(gInfoBean);
                                }
                                // th rows use minutes: uPrice = unit price × minutes × 100 and
                                // uSeconds = minutes × 60, so 0.5 per minute for 60分钟 gives 3000
                                // and 3600.
                                if (thExpandLayout.getVisibility() == View.VISIBLE) {
                                    FWGoodsListInfo.GInfoBean gInfoBean = new FWGoodsListInfo.GInfoBean();
                                    gInfoBean.setUType("th");
                                    gInfoBean.setUPrice(StringUtil2.multiply2(Double.parseDouble(thPriceEdit.getText().toString()), (Double.parseDouble(thTimeText.getText().toString().split("分钟")[0])) * 100) + "");
                                    gInfoBean.setUSeconds(StringUtil2.multiply2(Double.parseDouble(thTimeText.getText().toString().split("分钟")[0]), Double.valueOf(60)) + "");
                                    listInfo.add(gInfoBean);
                                }
                                // The add request carries the user ID from app, the typed name and
                                // the row list, with isTC set to 1.
                                HttpRequest.create("http://app-api.example/owner/goods/add")
                                        .addParam("userID", app.getUserDetailInfo().getUserID())
                                        .addParam("gName", nameEdit.getText().toString())
                                        .addParam("gInfo", listInfo)
                                        .addParam("isTC", "1")
                                        .execute(new ResultCallback<FWGoodsListInfo.YwBean>() {
                                            @Override
                                            public FWGoodsListInfo.YwBean doInBackground(String data) {
                                                // Parses the response body into a YwBean through
                                                // JsonResultUtils; that bean is the value onSuccess
                                                // checks for null.
                                                return JsonResultUtils.parseResult(data,FWGoodsListInfo.YwBean.class);
                                            }

                                            @Override
                                            public void onSuccess(FWGoodsListInfo.YwBean bean) {
                                                // A null bean is handled like a network failure.
                                                // Otherwise an analytics event is sent, the returned
                                                // record goes back to the caller under goods_info
                                                // with resultCodeAdd, and the page closes.
                                                if(null != bean){
                                                    AnalyticsUtils.createEvent("goods",context).addParam("m_goods","1").addParam("ea_g_types","套餐商品").send();
                                                    Intent intent = new Intent();
                                                    intent.putExtra("goods_info", bean);
                                                    setResult(ServerGoodSettingActivtity.resultCodeAdd, intent);
                                                    finish();
                                                }else{
                                                    onNetFailed();
                                                }
                                            }

                                            @Override
                                            public void onNetFailed() {
                                                ToastUtil.showNetworkError();
                                            }


                                            @Override
                                            public void onFailure() {
                                                ToastUtil.showServerError();
                                            }
                                        });
                            }
                        }
                    });
                } else {
                    // For an existing product the rows are built the same way, but the request
                    // also sends the product id, the result code is resultCodeUpdate and no
                    // analytics event is sent.
                    builder.setContent("商品修改后，会重新进入审核，\n" +
                            "审核通过后方可上线！")
                            .setNegativeButton("考虑一下", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AopInterceptor.agentOnClickEvent(dialog,which);if(!AopInterceptor.getStartMarkStatus()){submitDialog.dismiss();}
                                }
                            }).setPositiveButton("确认修改", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AopInterceptor.agentOnClickEvent(dialog,which);if(!AopInterceptor.getStartMarkStatus()){submitDialog.dismiss();

                                List<FWGoodsListInfo.GInfoBean> listInfo = new ArrayList<>();
                                if (ywExpandLayout.getVisibility() == View.VISIBLE) {
                                    FWGoodsListInfo.GInfoBean gInfoBean = new FWGoodsListInfo.GInfoBean();
                                    gInfoBean.setUType("yw");
                                    gInfoBean.setUPrice(StringUtil2.multiply2(Double.parseDouble(ywPriceEdit.getText().toString()), StringUtil2.multiply2(Double.parseDouble(ywTimeText.getText().toString().split("天")[0]), 100d)) + "");
                                    gInfoBean.setUSeconds(StringUtil2.multiply2(Double.parseDouble(ywTimeText.getText().toString().split("天")[0]), 24 * 60 * 60 + 0d) + "");
                                    listInfo.add(gInfoBean);
                                }
                                if (thExpandLayout.getVisibility() == View.VISIBLE) {
                                    FWGoodsListInfo.GInfoBean gInfoBean = new FWGoodsListInfo.GInfoBean();
                                    gInfoBean.setUType("th");
                                    gInfoBean.setUPrice(StringUtil2.multiply2(Double.parseDouble(thPriceEdit.getText().toString()), StringUtil2.multiply2(Double.parseDouble(thTimeText.getText().toString().split("分钟")[0]), 100d)) + "");
                                    gInfoBean.setUSeconds(StringUtil2.multiply2(Double.parseDouble(thTimeText.getText().toString().split("分钟")[0]), 60d) + "");
                                    listInfo.add(gInfoBean);
                                }
                                HttpRequest.create("http://app-api.example/owner/goods/goodsmodify")
                                        .addParam("userID", app.getUserDetailInfo().getUserID())
                                        .addParam("id", goodsInfo.getId())
                                        .addParam("gName", nameEdit.getText().toString())
                                        .addParam("gInfo", listInfo)
                                        .addParam("isTC", "1")
                                        .execute(new ResultCallback<FWGoodsListInfo.YwBean>() {

                                            @Override
                                            public FWGoodsListInfo.YwBean doInBackground(String data) {
                                                return JsonResultUtils.parseResult(data,FWGoodsListInfo.YwBean.class);
                                            }

                                            @Override
                                            public void onSuccess(FWGoodsListInfo.YwBean bean) {
                                                if(null != bean){
                                                    Intent intent = new Intent();
                                                    intent.putExtra("goods_info", bean);
                                                    setResult(ServerGoodSettingActivtity.resultCodeUpdate, intent);
                                                    finish();
                                                }else{
                                                    onNetFailed();
                                                }
                                            }

                                            @Override
                                            public void onNetFailed() {
                                                ToastUtil.showNetworkError();
                                            }

                                            @Override
                                            public void onFailure() {
                                                ToastUtil.showServerError();
                                            }
                                        });
                            }

                        }
                    });
                }
                // builder.show() returns the DialogBuilder kept in submitDialog, which the button
                // handlers above dismiss; those handlers can only run after this assignment.
                submitDialog = builder.show();
            } else {
                submitDialog.show();
            }
        }
    }

    private void showDiscardDialog() {
        // Built on first use and reused. The negative button 放弃 discards by finishing the page;
        // the positive button 取消 only closes the dialog.
        if (discardDialog == null) {
            DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(context);
            builder.setContent("内容尚未保存，确定放弃？").setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AopInterceptor.agentOnClickEvent(dialog,which);if(!AopInterceptor.getStartMarkStatus()){discardDialog.dismiss();
                        finish();
                    }
                }
            }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AopInterceptor.agentOnClickEvent(dialog,which);if(!AopInterceptor.getStartMarkStatus()){discardDialog.dismiss();
                    }
                }
            });
            discardDialog = builder.show();
        } else {
            discardDialog.show();
        }
    }

    /**
     * Created lazily by their show methods and kept so later taps reuse the same instance.
     */
    private DialogBuilder discardDialog;
    private DialogBuilder deleteDialog;
    private DialogBuilder submitDialog;

    private void showDeleteDialog() {
        // Deleting needs goodsInfo for its id; the only code here that shows deleteText is the
        // offline branch of showGoodsState, which runs with goodsInfo set.
        if (deleteDialog == null) {
            DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(context);
            builder.setContent("是否确定删除该商品？").setNegativeButton("考虑一下", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AopInterceptor.agentOnClickEvent(dialog,which);if(!AopInterceptor.getStartMarkStatus()){deleteDialog.dismiss();
                    }
                }
            }).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AopInterceptor.agentOnClickEvent(dialog,which);if(!AopInterceptor.getStartMarkStatus()){deleteDialog.dismiss();
                        // Sends the user ID and product id; a non-null reply goes back under
                        // goods_info with resultCodeDelete and the page closes, a null one shows
                        // the network error toast.
                        HttpRequest.create("http://app-api.example/owner/goods/goodsdel").addParam("userID", app.getUserDetailInfo().getUserID()).addParam("id", goodsInfo.getId()).execute(

                                new ResultCallback<FWGoodsListInfo.YwBean>() {

                                    @Override
                                    public FWGoodsListInfo.YwBean doInBackground(String data) {
                                        return JsonResultUtils.parseResult(data,FWGoodsListInfo.YwBean.class);
                                    }

                                    @Override
                                    public void onSuccess(FWGoodsListInfo.YwBean bean) {
                                        if(null != bean){
                                            Intent intent = new Intent();
                                            intent.putExtra("goods_info", bean);
                                            setResult(ServerGoodSettingActivtity.resultCodeDelete, intent);
                                            finish();
                                        }else{
                                            onNetFailed();
                                        }
                                    }

                                    @Override
                                    public void onNetFailed() {
                                        ToastUtil.showNetworkError();
                                    }

                                    @Override
                                    public void onFailure() {
                                        ToastUtil.showServerError();
                                    }
                                });
                    }
                }
            });
            deleteDialog = builder.show();
        } else {
            deleteDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        // Both duration rows open the same picker: each tap hides the keyboard, records which row
        // is active, loads that row's option list and reselects its last pick before showing.
        switch (view.getId()) {
            case R.id.iv_edit_clear:
                // Clearing the name also runs the name watcher, which hides the clear button and
                // disables the tick.
                nameEdit.setText("");
                break;
            case R.id.ll_service_time_th:
                AppUtils.hideKeyboard(this);
                ywPickerActive = false;
                timePicker.setPicker(thTimeOptions);
                timePicker.setSelectOptions(thTimeIndex);
                timePicker.show();
                break;
            case R.id.ll_service_time_yw:
                AppUtils.hideKeyboard(this);
                ywPickerActive = true;
                timePicker.setPicker(ywTimeOptions);
                timePicker.setSelectOptions(ywTimeIndex);
                timePicker.show();
                break;
            case R.id.tv_delete:
                showDeleteDialog();
                break;
        }
    }

    private void initTimePicker() {
        timePicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // ywPickerActive, set by the tap that opened the picker, routes the selection to
                // the matching row; the label text set here is what the price code later parses.
                if (ywPickerActive) {
                    ywTimeIndex = options1;
                    // The darker color marks the label as a chosen value; fillServiceRows gives
                    // loaded durations the same color.
                    ywTimeText.setTextColor(Color.parseColor("#48515e"));
                    ywTimeText.setText(ywTimeOptions.get(options1));
                    updateYwPrice();
                } else {
                    thTimeIndex = options1;
                    thTimeText.setTextColor(Color.parseColor("#48515e"));
                    thTimeText.setText(thTimeOptions.get(options1));
                    updateThPrice();
                }
                updateSubmitState();
            }
        }).setLayoutRes(R.layout.dialog_service_date_picker, new CustomListener() {
            @Override
            public void customLayout(View view) {
                final TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
                TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timePicker.dismiss();
                    }
                });
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData hands the current wheel position to onOptionsSelect above;
                        // Cancel only dismisses, so the row keeps its previous value.
                        timePicker.returnData();
                        timePicker.dismiss();
                    }
                });
            }
        }).setContentTextSize(20).setTextColorCenter(Color.parseColor("#333333")).setTextColorOut(Color.parseColor("#b0b0b0")).setLineSpacingMultiplier(1.8f).build();
    }

    /**
     * Warning slide state: warningShowing is true from the animation's start until the reverse
     * pass ends, and warningHideReady tells onAnimationEnd whether the finished pass was the
     * slide-in or the slide-back.
     */
    private Handler handler;
    private boolean warningShowing;
    private HideWarningTask hideTask;
    private ValueAnimator warningAnimator;
    private boolean warningHideReady;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending hideTask so it cannot reverse the animator after the page is gone;
        // handler is set in initData during onCreate.
        handler.removeCallbacks(hideTask);
        if (warningAnimator != null) {
            warningAnimator.removeAllListeners();
            warningAnimator.removeAllUpdateListeners();
            warningAnimator = null;
        }
    }

    /**
     * Posted one second after the slide-in ends; marks the next end as the hide pass and plays the
     * animation backwards from 30dp to 0.
     */
    private class HideWarningTask implements Runnable {
        @Override
        public void run() {
            warningHideReady = true;
            warningAnimator.reverse();
        }
    }

    private void showWarningAnimation() {
        if (warningAnimator == null) {
            // Created once: the warning layout moves from 0 to 30dp down over 500ms, and back over
            // the same time on reverse.
            warningAnimator = ValueAnimator.ofFloat(0f, AppUtils.dpToPx(this, 30));
            warningAnimator.setDuration(500);
            warningAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float val = (float) valueAnimator.getAnimatedValue();
                    priceWarningLayout.setTranslationY(val);
                }
            });
            warningAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    warningShowing = true;
                    priceWarningLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // A forward end schedules the hide after 1000ms; the end of the reverse pass
                    // clears warningShowing and hides the layout, so one warning lasts about 2
                    // seconds: 500ms in, 1000ms held, 500ms out.
                    if (!warningHideReady) {
                        handler.postDelayed(hideTask, 1000);
                    } else {
                        warningShowing = false;
                        priceWarningLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        // Starts only when no warning is on screen, resetting warningHideReady so the coming end
        // counts as the slide-in; calls during a warning are ignored.
        if (!warningShowing) {
            warningHideReady = false;
            warningAnimator.start();
        }
    }

    private void showGoodsState() {
        // For a new product only the title is set and the status bar is hidden.
        if (goodsInfo == null) {
            titleView.setTitleText("添加套餐");
            statusLayout.setVisibility(View.GONE);
        } else {
            // Status 2 loads the stored name and items; durations of existing items are locked by
            // removing the row's click listener, while name and prices stay editable unless
            // getGRelease is 0.
            if ("2".equals(goodsInfo.getStatus())) {
                nameEdit.setText(goodsInfo.getGName());
                for (int i = 0; i < goodsInfo.getGInfo().size(); i++) {
                    if ("yw".equals(goodsInfo.getGInfo().get(i).getUType())) {
                        ywSwitch.setChecked(true);
                        ywEnabled = true;
                        ywExpandLayout.setVisibility(View.VISIBLE);
                        // Converts stored values back: days = uSeconds / 86400 with integer
                        // division, and unit price = (uPrice / 100) / days, e.g. uPrice 17500 and
                        // uSeconds 1209600 give 14天 and 12.5. parseInt needs uSeconds to be an
                        // integer string.
                        ywTimeText.setText(Integer.parseInt(goodsInfo.getGInfo().get(i).getUSeconds())/(24*60*60)+"天");
                        ywTimeLayout.setOnClickListener(null);
                        ywPriceEdit.setText(StringUtil2.formatDecimal(StringUtil2.divide(StringUtil2.divide(Double.parseDouble(goodsInfo.getGInfo().get(i).getUPrice()),100d),StringUtil2.divide(Double.parseDouble(goodsInfo.getGInfo().get(i).getUSeconds()),24*60*60d))) + "");
                    } else if ("th".equals(goodsInfo.getGInfo().get(i).getUType())) {
                        thSwitch.setChecked(true);
                        thEnabled = true;
                        thExpandLayout.setVisibility(View.VISIBLE);
                        // Minutes = uSeconds / 60 and unit price = (uPrice / 100) / minutes, e.g.
                        // 3000 and 3600 give 60分钟 and 0.5.
                        thTimeText.setText(Integer.parseInt(goodsInfo.getGInfo().get(i).getUSeconds())/60+"分钟");
                        thTimeLayout.setOnClickListener(null);
                        thPriceEdit.setText(""+StringUtil2.formatDecimal(StringUtil2.divide(StringUtil2.divide(Double.parseDouble(goodsInfo.getGInfo().get(i).getUPrice()),100d),StringUtil2.divide(Double.parseDouble(goodsInfo.getGInfo().get(i).getUSeconds()),60d)))+ "");
                    }
                }
                // getGRelease 0 marks the product offline: the status bar shows it, delete becomes
                // available and every input is made read-only. The price fields' click listeners
                // are cleared because bindPriceInput's click handler would otherwise make them
                // focusable again.
                if ("0".equals(goodsInfo.getGRelease())) {
                    statusLayout.setVisibility(View.VISIBLE);
                    statusIcon.setBackgroundResource(R.drawable.icon_offline);
                    statusText.setText("已下线");
                    statusLayout.setBackgroundColor(Color.parseColor("#ced6df"));
                    deleteText.setVisibility(View.VISIBLE);
                    nameEdit.setFocusable(false);
                    nameEdit.setFocusableInTouchMode(false);
                    clearButton.setOnClickListener(null);
                    clearButton.setVisibility(View.GONE);
                    ywTimeLayout.setOnClickListener(null);
                    ywPriceEdit.setFocusable(false);
                    ywPriceEdit.setFocusableInTouchMode(false);
                    thTimeLayout.setOnClickListener(null);
                    thPriceEdit.setFocusable(false);
                    thPriceEdit.setFocusableInTouchMode(false);
                    thPriceEdit.setOnClickListener(null);
                    ywPriceEdit.setOnClickListener(null);
                } else if ("1".equals(goodsInfo.getGRelease())) {
                    ywTimeLayout.setOnClickListener(null);
                    thTimeLayout.setOnClickListener(null);
                } else if ("2".equals(goodsInfo.getGRelease())) {
                    statusLayout.setVisibility(View.VISIBLE);
                    statusIcon.setBackgroundResource(R.drawable.icon_waiting);
                    statusText.setText("审核通过，待上线");
                    statusLayout.setBackgroundColor(Color.parseColor("#FFE1D5"));
                    ywTimeLayout.setOnClickListener(null);
                    thTimeLayout.setOnClickListener(null);
                }
            } else if ("1".equals(goodsInfo.getStatus())) {
                statusLayout.setVisibility(View.VISIBLE);
                statusIcon.setBackgroundResource(R.drawable.icon_checking);
                statusText.setText("审核中...");
                statusLayout.setBackgroundColor(Color.parseColor("#d3ebff"));

                nameEdit.setText(goodsInfo.getGName());
                nameEdit.setFocusable(false);
                nameEdit.setFocusableInTouchMode(false);
                clearButton.setOnClickListener(null);
                clearButton.setVisibility(View.GONE);
                ywTimeLayout.setOnClickListener(null);
                ywPriceEdit.setFocusable(false);
                ywPriceEdit.setFocusableInTouchMode(false);
                thTimeLayout.setOnClickListener(null);
                thPriceEdit.setFocusable(false);
                thPriceEdit.setFocusableInTouchMode(false);
                thPriceEdit.setOnClickListener(null);
                ywPriceEdit.setOnClickListener(null);
                for (int i = 0; i < goodsInfo.getGInfo().size(); i++) {
                    if ("yw".equals(goodsInfo.getGInfo().get(i).getUType())) {
                        ywSwitch.setChecked(true);
                        ywEnabled = true;
                        ywExpandLayout.setVisibility(View.VISIBLE);
                        ywTimeText.setText(Integer.parseInt(goodsInfo.getGInfo().get(i).getUSeconds())/(24*60*60)+"天");
                        ywPriceEdit.setText(StringUtil2.formatDecimal(StringUtil2.divide(StringUtil2.divide(Double.parseDouble(goodsInfo.getGInfo().get(i).getUPrice()),100d),StringUtil2.divide(Double.parseDouble(goodsInfo.getGInfo().get(i).getUSeconds()),24*60*60d))) + "");
                    } else if ("th".equals(goodsInfo.getGInfo().get(i).getUType())) {
                        thSwitch.setChecked(true);
                        thEnabled = true;
                        thExpandLayout.setVisibility(View.VISIBLE);
                        thTimeText.setText(Integer.parseInt(goodsInfo.getGInfo().get(i).getUSeconds())/60+"分钟");
                        thPriceEdit.setText(""+StringUtil2.formatDecimal(StringUtil2.divide(StringUtil2.divide(Double.parseDouble(goodsInfo.getGInfo().get(i).getUPrice()),100d),StringUtil2.divide(Double.parseDouble(goodsInfo.getGInfo().get(i).getUSeconds()),60d)))+ "");
                    }
                }
            } else {
                statusLayout.setVisibility(View.VISIBLE);
                statusIcon.setBackgroundResource(R.drawable.icon_check_refused);
                statusText.setText(goodsInfo.getStatusMsg());
                statusLayout.setBackgroundColor(Color.parseColor("#ffdddd"));
                nameEdit.setText(goodsInfo.getGName());
                for (int i = 0; i < goodsInfo.getGInfo().size(); i++) {
                    if ("yw".equals(goodsInfo.getGInfo().get(i).getUType())) {
                        ywSwitch.setChecked(true);
                        ywEnabled = true;
                        ywExpandLayout.setVisibility(View.VISIBLE);
                        ywTimeLayout.setOnClickListener(null);
                        ywTimeText.setText(Integer.parseInt(goodsInfo.getGInfo().get(i).getUSeconds())/(24*60*60)+"天");
                        ywPriceEdit.setText(StringUtil2.formatDecimal(StringUtil2.divide(StringUtil2.divide(Double.parseDouble(goodsInfo.getGInfo().get(i).getUPrice()),100d),StringUtil2.divide(Double.parseDouble(goodsInfo.getGInfo().get(i).getUSeconds()),24*60*60d))) + "");
                    } else if ("th".equals(goodsInfo.getGInfo().get(i).getUType())) {
                        thSwitch.setChecked(true);
                        thEnabled = true;
                        thExpandLayout.setVisibility(View.VISIBLE);
                        thTimeLayout.setOnClickListener(null);
                        thTimeText.setText(Integer.parseInt(goodsInfo.getGInfo().get(i).getUSeconds())/60+"分钟");
                        thPriceEdit.setText(""+StringUtil2.formatDecimal(StringUtil2.divide(StringUtil2.divide(Double.parseDouble(goodsInfo.getGInfo().get(i).getUPrice()),100d),StringUtil2.divide(Double.parseDouble(goodsInfo.getGInfo().get(i).getUSeconds()),60d)))+ "");
                    }
                }
            }
        }
        // fillServiceRows runs for every product after the status branch and fills the item rows
        // again, including their label color.
        fillServiceRows();
    }

    private void fillServiceRows() {
        // Only acts for an existing product with at least one item row; for a new product both
        // switches are left untouched here.
        if (goodsInfo != null && goodsInfo.getGInfo()!=null && goodsInfo.getGInfo().size() > 0) {
            for (int i = 0; i < goodsInfo.getGInfo().size(); i++) {
                if ("yw".equals(goodsInfo.getGInfo().get(i).getUType())) {
                    // An existing item's switch is hidden so the item cannot be turned off; its
                    // edit tip shows for status 2 when not offline and for statuses other than 1
                    // and 2, and hides otherwise.
                    ywSwitch.setVisibility(View.GONE);
                    if (("2".equals(goodsInfo.getStatus()) && !"0".equals(goodsInfo.getGRelease())) || (!"2".equals(goodsInfo.getStatus()) && !"1".equals(goodsInfo.getStatus()))) {
                        ywEditTip.setVisibility(View.VISIBLE);
                    }else {
                        ywEditTip.setVisibility(View.GONE);
                    }
                    ywEnabled = true;
                    ywExpandLayout.setVisibility(View.VISIBLE);
                    ywPriceEdit.setText(StringUtil2.formatDecimal(StringUtil2.divide(StringUtil2.divide(Double.parseDouble(goodsInfo.getGInfo().get(i).getUPrice()),100d),StringUtil2.divide(Double.parseDouble(goodsInfo.getGInfo().get(i).getUSeconds()),24*60*60d))) + "");
                    ywTimeText.setText(Integer.parseInt(goodsInfo.getGInfo().get(i).getUSeconds())/(24*60*60)+"天");
                    ywTimeText.setTextColor(Color.parseColor("#48515e"));
                }
                if ("th".equals(goodsInfo.getGInfo().get(i).getUType())) {
                    thSwitch.setVisibility(View.GONE);
                    if (("2".equals(goodsInfo.getStatus()) && !"0".equals(goodsInfo.getGRelease())) || (!"2".equals(goodsInfo.getStatus()) && !"1".equals(goodsInfo.getStatus()))) {
                        thEditTip.setVisibility(View.VISIBLE);
                    }else {
                        thEditTip.setVisibility(View.GONE);
                    }
                    thEnabled = true;
                    thExpandLayout.setVisibility(View.VISIBLE);
                    thPriceEdit.setText(""+StringUtil2.formatDecimal(StringUtil2.divide(StringUtil2.divide(Double.parseDouble(goodsInfo.getGInfo().get(i).getUPrice()),100d),StringUtil2.divide(Double.parseDouble(goodsInfo.getGInfo().get(i).getUSeconds()),60d)))+ "");
                    thTimeText.setText(Integer.parseInt(goodsInfo.getGInfo().get(i).getUSeconds())/60+"分钟");
                    thTimeText.setTextColor(Color.parseColor("#48515e"));
                }
            }
            // Item types absent from goodsInfo get a visible, unchecked and disabled switch, so an
            // existing product cannot gain the missing item type here.
            if (!ywEnabled) {
                ywSwitch.setVisibility(View.VISIBLE);
                ywEditTip.setVisibility(View.GONE);
                ywSwitch.setChecked(false);
                ywSwitch.setEnabled(false);
            }
            if (!thEnabled) {
                thSwitch.setVisibility(View.VISIBLE);
                thEditTip.setVisibility(View.GONE);
                thSwitch.setChecked(false);
                thSwitch.setEnabled(false);
            }
            // Recomputes both item prices from the filled fields, which also refreshes the total
            // and the tick state.
            updateYwPrice();
            updateThPrice();
        }
    }

    private void bindPriceInput(final EditText editText) {
        // Losing focus makes the field unfocusable, so the next tap reaches the click listener
        // instead of focusing directly; that listener restores both focus flags, requests focus
        // and toggles the keyboard. Gaining focus puts the cursor at the end of the text.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    editText.setSelection(editText.getText().toString().length());
                } else {
                    editText.clearFocus();
                    editText.setFocusable(false);
                }
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                AppUtils.toggleKeyboard(ServerAddCombinationActivity.this);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back gets the same unsaved-changes check as the title's left button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasUnsavedChanges()) {
                showDiscardDialog();
            } else {
                finish();
            }
            // back is fully handled here, so the default back handling must not also close the page
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
