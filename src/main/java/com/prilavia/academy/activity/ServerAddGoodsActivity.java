/*
 * Screen for creating a service goods item or, when a goods_info extra is passed, viewing, editing
 * or deleting an existing one. onCreate binds views, wires listeners and then fills data, and
 * refreshViews locks fields according to the item's status and release codes. Every change to the
 * name, unit price or picked duration runs refreshTotalPrice, which recomputes the total, gates
 * the title's confirm button and slides in a warning when the total is too high. Confirming or
 * deleting goes through a cached confirmation dialog and a network request whose success stores a
 * result code plus the returned item and finishes; leaving asks first when hasUnsavedChanges says
 * so.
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
import com.prilavia.academy.bean.FWGoodsListInfo;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.AnalyticsUtils;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.DecimalInputWatcher;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.DialogBuilder;
import com.prilavia.academy.view.EmotionTitleView;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bratador.analysis.AopInterceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the clear, duration and delete views, dispatched by view id in
 * onClick.
 */
public class ServerAddGoodsActivity extends BaseActivity implements View.OnClickListener {

    private EmotionTitleView titleView;

    private TextView serviceTypeText;
    private ImageView statusIcon;
    private TextView statusText;
    private LinearLayout statusLayout;
    private LinearLayout serviceTimeLayout;
    private TextView serviceTimeText;
    private EditText nameEdit, priceEdit;
    private TextView countText;
    private TextView totalPriceText;
    private TextView deleteButton;
    private ImageView clearButton;
    private TextView detailTipView;
    /**
     * Service kind from the "type" extra; "yw" and "th" are the two values the code labels and
     * reports, and it is sent unchanged as uType.
     */
    private String serviceType;

    /**
     * Item being edited, or null in add mode; this null check chooses titles, dialog text,
     * endpoints and result codes throughout.
     */
    private FWGoodsListInfo.YwBean goodsInfo;

    /**
     * Duration labels shown by the picker, filled in initData; the picker's selected index maps
     * straight into this list.
     */
    private ArrayList<String> timeOptions = new ArrayList<>();

    private OptionsPickerView timePicker;
    /**
     * Last total computed by refreshTotalPrice: minutes times unit price.
     */
    private double totalPrice;
    private LinearLayout priceWarningLayout;
    /**
     * Each dialog is built on first use and then reshown, so its buttons and text are fixed at
     * that first build.
     */
    private DialogBuilder deleteDialog, submitDialog, discardDialog;
    private Handler handler;
    private ValueAnimator warningAnimator;
    /**
     * False while the warning slides in, true once the delayed reverse has started; tells
     * onAnimationEnd which direction just finished.
     */
    private boolean hideDelayPassed;
    /**
     * True from the start of the slide-in until the reverse ends, so refreshTotalPrice does not
     * restart the animation mid-cycle.
     */
    private boolean warningShown;
    private DelayedHideTask hideWarningTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_add_goods);
        serviceType = getIntent().getStringExtra("type");
        goodsInfo = getIntent().getParcelableExtra("goods_info");
        // Order matters: listeners need the bound views, and initData's refreshViews must run
        // after setListeners so its setOnClickListener(null) calls override the listeners
        // installed there for read-only items.
        bindViews();
        setListeners();
        initData();
    }

    /**
     * 提交修改或新增到服务器
     */
    private void confirmSubmit() {
        // Rejects a unit price below the shared minimum before any dialog is shown; an empty price
        // skips this check and falls through to the dialog.
        if (!StringUtil2.isEmpty(priceEdit.getText().toString()) && Double.parseDouble(priceEdit.getText().toString()) < ServerGoodSettingActivtity.limitRate) {
            ToastUtil.showToastMessage("服务单价最低不得少于" + ServerGoodSettingActivtity.limitRate + "百合币");
            return;
        }
        // goodsInfo is assigned only in onCreate, so building the add or modify variant once and
        // reusing it stays consistent.
        if (submitDialog == null) {
            DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(context);
            if (goodsInfo == null) {
                builder.setContent("商品添加成功后，会进入审核，\n审核通过后方可上线！").setNegativeButton("考虑一下", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AopInterceptor.agentOnClickEvent(dialog, which);
                        // When the interceptor reports its mark status the tap is swallowed and
                        // the dialog stays open; the same guard precedes every dialog button
                        // below.
                        if (AopInterceptor.getStartMarkStatus()) return;

                        submitDialog.dismiss();
                    }
                }).setPositiveButton("确认添加", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AopInterceptor.agentOnClickEvent(dialog, which);
                        if (AopInterceptor.getStartMarkStatus()) return;

                        submitDialog.dismiss();
                        //在此提交到服务器，成功后finish本界面
                        List<FWGoodsListInfo.GInfoBean> gInfo = new ArrayList<>();
                        // The price is stored for the whole item: unit price times minutes times
                        // 100, with the duration in seconds. For 2.5 per minute over 30 minutes,
                        // splitting "30分钟" at the unit gives 30, so uPrice is 2.5 × 3000 = 7500
                        // and uSeconds is 30 × 60 = 1800; refreshViews reverses this.
                        FWGoodsListInfo.GInfoBean info = new FWGoodsListInfo.GInfoBean();
                        info.setUType(serviceType);
                        info.setUPrice(StringUtil2.multiply2(Double.valueOf(Double.parseDouble(priceEdit.getText().toString())), StringUtil2.multiply2(Double.valueOf(Double.parseDouble(serviceTimeText.getText().toString().split("分钟")[0])), 100.0)) + "");
                        info.setUSeconds(StringUtil2.multiply2(Double.valueOf(Double.parseDouble(serviceTimeText.getText().toString().split("分钟")[0])), 60.0) + "");
                        gInfo.add(info);

                        // Posts the new item with a one-element gInfo list and isTC "0",
                        // identified by the user id from app.getUserDetailInfo().
                        HttpRequest.create("https://api.example/owner/goods/add")
                                .addParam("userID", app.getUserDetailInfo().getUserID())
                                .addParam("gName", nameEdit.getText().toString())
                                .addParam("gInfo", gInfo)
                                .addParam("isTC", "0")
                                .execute(new ResultCallback<FWGoodsListInfo.YwBean>() {

                                    @Override
                                    public FWGoodsListInfo.YwBean doInBackground(String json) {
                                        return JsonResultUtils.parseResult(json, FWGoodsListInfo.YwBean.class);
                                    }

                                    @Override
                                    public void onSuccess(FWGoodsListInfo.YwBean o) {
                                        // A null parse result is treated like a network error,
                                        // reusing onNetFailed's toast, and the screen stays open.
                                        if (o != null) {
                                            // Only the two known service types are reported to
                                            // analytics; any other type still completes and
                                            // returns normally.
                                            if ("yw".equals(serviceType)) {
                                                AnalyticsUtils.createEvent("goods", context).addParam("m_goods", "1").addParam("ea_g_types", "文字语音").send();
                                            } else if ("th".equals(serviceType)) {
                                                AnalyticsUtils.createEvent("goods", context).addParam("m_goods", "1").addParam("ea_g_types", "通话").send();
                                            }
                                            Intent intent = new Intent();
                                            intent.putExtra("goods_info", o);
                                            // Hands the created item back to the caller under
                                            // "goods_info" with the add result code, then closes.
                                            setResult(ServerGoodSettingActivtity.resultCodeAdd, intent);
                                            finish();
                                        } else {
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
                });
            } else {
                builder.setContent("商品修改后，会重新进入审核，\n审核通过后方可上线！").setNegativeButton("考虑一下", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AopInterceptor.agentOnClickEvent(dialog, which);
                        if (AopInterceptor.getStartMarkStatus()) return;

                        submitDialog.dismiss();
                    }
                }).setPositiveButton("确认修改", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AopInterceptor.agentOnClickEvent(dialog, which);
                        if (AopInterceptor.getStartMarkStatus()) return;

                        submitDialog.dismiss();
                        //在此提交到服务器，成功后finish本界面
                        List<FWGoodsListInfo.GInfoBean> gInfo = new ArrayList<>();
                        // Builds the same uPrice and uSeconds as the add path; see the worked
                        // example there.
                        FWGoodsListInfo.GInfoBean info = new FWGoodsListInfo.GInfoBean();
                        info.setUType(serviceType);
                        info.setUPrice(StringUtil2.multiply2(Double.valueOf(Double.parseDouble(priceEdit.getText().toString())), StringUtil2.multiply2(Double.valueOf(Double.parseDouble(serviceTimeText.getText().toString().split("分钟")[0])), 100.0)) + "");
                        info.setUSeconds(StringUtil2.multiply2(Double.valueOf(Double.parseDouble(serviceTimeText.getText().toString().split("分钟")[0])), 60.0) + "");
                        gInfo.add(info);

                        // Same payload as the add request plus the existing item's id, sent to the
                        // modify endpoint.
                        HttpRequest.create("https://api.example/owner/goods/goodsmodify")
                                .addParam("userID", app.getUserDetailInfo().getUserID())
                                .addParam("id", goodsInfo.getId())
                                .addParam("gName", nameEdit.getText().toString())
                                .addParam("gInfo", gInfo)
                                .addParam("isTC", "0")
                                .execute(new ResultCallback<FWGoodsListInfo.YwBean>() {

                                    @Override
                                    public FWGoodsListInfo.YwBean doInBackground(String json) {
                                        return JsonResultUtils.parseResult(json, FWGoodsListInfo.YwBean.class);
                                    }

                                    @Override
                                    public void onSuccess(FWGoodsListInfo.YwBean o) {
                                        // As in the add path, a null parse result is reported
                                        // through onNetFailed and the screen stays open.
                                        if (o != null) {
                                            Intent intent = new Intent();
                                            intent.putExtra("goods_info", o);
                                            // Uses the update result code so the caller can tell a
                                            // modification from an addition.
                                            setResult(ServerGoodSettingActivtity.resultCodeUpdate, intent);
                                            finish();
                                        } else {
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
                });
            }
            submitDialog = builder.show();
        } else {
            submitDialog.show();
        }
    }

    /**
     * Asks before deleting the current item, identified by goodsInfo's id; reached through the
     * delete button, which refreshViews makes visible for items with status "2" and release "0".
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(context);
            builder.setContent("是否确定删除该商品？").setNegativeButton("考虑一下", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AopInterceptor.agentOnClickEvent(dialog, which);
                    if (AopInterceptor.getStartMarkStatus()) return;

                    deleteDialog.dismiss();
                }
            }).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AopInterceptor.agentOnClickEvent(dialog, which);
                    if (AopInterceptor.getStartMarkStatus()) return;

                    deleteDialog.dismiss();
                    //删除当前商品，成功后finish本界面
                    HttpRequest.create("https://api.example/owner/goods/goodsdel")
                            .addParam("userID", app.getUserDetailInfo().getUserID())
                            .addParam("id", goodsInfo.getId())
                            .execute(new ResultCallback<FWGoodsListInfo.YwBean>() {

                                @Override
                                public FWGoodsListInfo.YwBean doInBackground(String json) {
                                    return JsonResultUtils.parseResult(json, FWGoodsListInfo.YwBean.class);
                                }

                                @Override
                                public void onSuccess(FWGoodsListInfo.YwBean o) {
                                    if (o != null) {
                                        Intent intent = new Intent();
                                        intent.putExtra("goods_info", o);
                                        // On success the returned item is passed back with the
                                        // delete result code and the screen closes.
                                        setResult(ServerGoodSettingActivtity.resultCodeDelete, intent);
                                        finish();
                                    } else {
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
            });
            deleteDialog = builder.show();
        } else {
            deleteDialog.show();
        }
    }

    /**
     * Here the negative button ("放弃") closes the screen without saving and the positive one ("取消")
     * only dismisses, so the left-hand button is the destructive choice.
     */
    private void showDiscardDialog() {
        if (discardDialog == null) {
            DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(context);
            builder.setContent("内容尚未保存，确定放弃？").setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AopInterceptor.agentOnClickEvent(dialog, which);
                    if (AopInterceptor.getStartMarkStatus()) return;

                    discardDialog.dismiss();
                    finish();
                }
            }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AopInterceptor.agentOnClickEvent(dialog, which);
                    if (AopInterceptor.getStartMarkStatus()) return;

                    discardDialog.dismiss();
                }
            });
            discardDialog = builder.show();
        } else {
            discardDialog.show();
        }
    }

    private void bindViews() {
        clearButton = (ImageView) findViewById(R.id.iv_edit_clear);
        titleView = (EmotionTitleView) findViewById(R.id.titleView);
        priceWarningLayout = (LinearLayout) findViewById(R.id.ll_price_warning);
        serviceTimeLayout = (LinearLayout) findViewById(R.id.ll_service_time);
        serviceTimeText = (TextView) findViewById(R.id.tv_service_time);
        nameEdit = (EditText) findViewById(R.id.et_edit_name);
        countText = (TextView) findViewById(R.id.tv_edit_count);
        priceEdit = (EditText) findViewById(R.id.et_edit_price);
        totalPriceText = (TextView) findViewById(R.id.tv_service_total_price);
        serviceTypeText = (TextView) findViewById(R.id.tv_service_type);
        statusLayout = (LinearLayout) findViewById(R.id.ll_status);
        statusIcon = (ImageView) findViewById(R.id.iv_status);
        statusText = (TextView) findViewById(R.id.tv_status);
        deleteButton = (TextView) findViewById(R.id.tv_delete);
        detailTipView = (TextView) findViewById(R.id.tv_detail_tip);
    }

    private void setListeners() {
        // The clear button empties the name, the duration row opens the picker and the delete
        // button asks to delete; all three route to onClick.
        clearButton.setOnClickListener(this);
        serviceTimeLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Puts the cursor after the existing text whenever the name gains focus.
                if (hasFocus) {
                    Editable editable = nameEdit.getText();
                    nameEdit.setSelection(editable.length());
                }
            }
        });

        // Gives the price field its tap-to-focus behaviour; refreshViews later removes the click
        // listener set here for read-only items.
        setupInputField(priceEdit);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The count label is updated only for non-empty names, while the clear button
                // follows emptiness both ways.
                if (nameEdit.getText().toString().length() > 0) {
                    countText.setText(nameEdit.getText().toString().length() + "");
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                // Name length feeds the confirm-button rule, so the total check reruns on every
                // name edit.
                refreshTotalPrice();
            }
        });

        priceEdit.addTextChangedListener(new DecimalInputWatcher(5, 2) {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // DecimalInputWatcher's own afterTextChanged runs first via super, then the total
                // is recomputed from the resulting text.
                super.afterTextChanged(s);
                refreshTotalPrice();
            }
        });

        titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
            @Override
            public void onLeftClick() {

                // Same leave rule as the hardware back key in onKeyDown.
                if (hasUnsavedChanges()) {
                    showDiscardDialog();
                } else {
                    finish();
                }
            }

            @Override
            public void onRightClick() {

                confirmSubmit();
            }
        });
    }

    //是否存在未保存的输入
    private boolean hasUnsavedChanges() {
        // Returns false, so leaving needs no confirmation, when the item is under review (status
        // "1"), offline (status "2" with release "0"), or when name and price are empty and the
        // duration text holds neither "分钟" nor "天", meaning no duration was picked. Any other case
        // counts as unsaved input.
        return !((goodsInfo != null && "1".equals(goodsInfo.getStatus())) ||
                (goodsInfo != null && "2".equals(goodsInfo.getStatus()) && "0".equals(goodsInfo.getGRelease())) ||
                (StringUtil2.isEmpty(nameEdit.getText().toString()) &&
                        StringUtil2.isEmpty(priceEdit.getText().toString()) &&
                        (!serviceTimeText.getText().toString().contains("分钟") &&
                                !serviceTimeText.getText().toString().contains("天"))));
    }

    private void initData() {
        handler = new Handler();
        hideWarningTask = new DelayedHideTask();
        // The confirm button starts disabled; refreshTotalPrice is the only place that enables it.
        titleView.setTitleRightEnabled(false);
        // Builds 48 options in 15-minute steps: index 0 is "15分钟" and index 47 is "720分钟".
        for (int i = 0; i < 48; i++) {
            timeOptions.add((i + 1) * 15 + "分钟");
        }
        initTimePicker();
        priceEdit.setSelection(priceEdit.getText().length());
        // Any type other than "yw" or "th" leaves the type label as the layout set it.
        if ("yw".equals(serviceType)) {
            serviceTypeText.setText("文字语音服务");
        } else if ("th".equals(serviceType)) {
            serviceTypeText.setText("通话服务");
        }
        refreshViews();
    }

    private void refreshViews() {
        // Add mode hides the status strip and leaves every field editable.
        if (goodsInfo == null) {
            titleView.setTitleText("添加商品");
            statusLayout.setVisibility(View.GONE);
        } else {
            titleView.setTitleText("商品详情");
            nameEdit.setText(goodsInfo.getGName());
            if (goodsInfo.getGInfo() != null && goodsInfo.getGInfo().size() > 0) {
                // uSeconds is parsed as an integer and divided by 60 with integer division, so
                // 1800 displays as "30分钟"; the darker colour matches a picked duration.
                serviceTimeText.setText(Integer.parseInt(goodsInfo.getGInfo().get(0).getUSeconds()) / 60 + "分钟");
                serviceTimeText.setTextColor(Color.parseColor("#48515e"));
                // Unit price is recovered as (uPrice / 100) / (uSeconds / 60); with uPrice 7500
                // and uSeconds 1800 that is 75 / 30 = 2.5. Setting this text fires the price
                // watcher, which recomputes the total.
                priceEdit.setText(StringUtil2.formatDecimal(StringUtil2.divide(StringUtil2.divide(Double.valueOf(Double.parseDouble(goodsInfo.getGInfo().get(0).getUPrice())), 100.0), StringUtil2.divide(Double.valueOf(Double.parseDouble(goodsInfo.getGInfo().get(0).getUSeconds())), 60.0))) + "");
            }

            // Status "2" branches on the release code: "0" is offline, fully read-only with delete
            // shown; "1" shows the detail tip; "2" shows approved-awaiting-online plus the tip.
            // Every existing-item branch removes the duration row's listener, so only new items
            // can change duration.
            if ("2".equals(goodsInfo.getStatus())) {
                serviceTimeLayout.setOnClickListener(null);
                if ("0".equals(goodsInfo.getGRelease())) {
                    statusLayout.setVisibility(View.VISIBLE);
                    statusIcon.setBackgroundResource(R.drawable.icon_offline);
                    statusText.setText("已下线");
                    statusLayout.setBackgroundColor(Color.parseColor("#ced6df"));
                    deleteButton.setVisibility(View.VISIBLE);

                    // Clearing both focus flags, plus the price field's click listener, keeps
                    // these fields from regaining focus, since setupInputField's click handler is
                    // what restores focusability.
                    nameEdit.setFocusable(false);
                    nameEdit.setFocusableInTouchMode(false);

                    clearButton.setOnClickListener(null);
                    clearButton.setVisibility(View.GONE);

                    serviceTimeLayout.setOnClickListener(null);

                    priceEdit.setFocusable(false);
                    priceEdit.setFocusableInTouchMode(false);
                    priceEdit.setOnClickListener(null);

                } else if ("1".equals(goodsInfo.getGRelease())) {
                    serviceTimeLayout.setOnClickListener(null);
                    detailTipView.setVisibility(View.VISIBLE);
                } else if ("2".equals(goodsInfo.getGRelease())) {
                    statusLayout.setVisibility(View.VISIBLE);
                    statusIcon.setBackgroundResource(R.drawable.icon_waiting);
                    statusText.setText("审核通过，待上线");
                    statusLayout.setBackgroundColor(Color.parseColor("#FFE1D5"));
                    serviceTimeLayout.setOnClickListener(null);
                    detailTipView.setVisibility(View.VISIBLE);
                }
            } else {
                // Status "1" (under review) locks the fields like the offline case but without
                // delete; any other status is treated as rejected, shows the server's message and
                // leaves name and price editable.
                if ("1".equals(goodsInfo.getStatus())) {
                    statusLayout.setVisibility(View.VISIBLE);
                    statusIcon.setBackgroundResource(R.drawable.icon_checking);
                    statusText.setText("审核中...");
                    statusLayout.setBackgroundColor(Color.parseColor("#d3ebff"));

                    nameEdit.setText(goodsInfo.getGName());
                    nameEdit.setFocusable(false);
                    nameEdit.setFocusableInTouchMode(false);
                    clearButton.setOnClickListener(null);
                    clearButton.setVisibility(View.GONE);
                    serviceTimeLayout.setOnClickListener(null);
                    priceEdit.setFocusable(false);
                    priceEdit.setFocusableInTouchMode(false);
                    priceEdit.setOnClickListener(null);
                } else {
                    statusLayout.setVisibility(View.VISIBLE);
                    statusIcon.setBackgroundResource(R.drawable.icon_check_refused);
                    statusText.setText(goodsInfo.getStatusMsg());
                    statusLayout.setBackgroundColor(Color.parseColor("#ffdddd"));
                    nameEdit.setText(goodsInfo.getGName());
                    serviceTimeLayout.setOnClickListener(null);
                    detailTipView.setVisibility(View.VISIBLE);
                }
            }


        }
    }

    @Override
    public void onClick(View view) {
        // Dispatch for the three views registered in setListeners.
        switch (view.getId()) {
            case R.id.iv_edit_clear:
                nameEdit.setText("");
                break;
            case R.id.ll_service_time:
                // Hides the keyboard so it does not cover the picker.
                AppUtils.hideKeyboard(this);
                timePicker.show();
                break;
            case R.id.tv_delete:
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    private void initTimePicker() {
        // options1 is the selected index into timeOptions; the picker has one column, so the other
        // two indexes are unused.
        timePicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                serviceTimeText.setTextColor(Color.parseColor("#48515e"));
                serviceTimeText.setText(timeOptions.get(options1));
                refreshTotalPrice();

            }
        }).setLayoutRes(R.layout.dialog_service_date_picker, new CustomListener() {
            @Override
            public void customLayout(View v) {
                // The custom layout supplies its own cancel and confirm views; confirm calls
                // returnData, which delivers the current selection to the select listener above
                // before the picker is dismissed.
                TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timePicker.dismiss();
                    }
                });
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timePicker.returnData();
                        timePicker.dismiss();
                    }
                });
            }
        }).setContentTextSize(20).setTextColorCenter(Color.parseColor("#333333")).setTextColorOut(Color.parseColor("#b0b0b0")).setLineSpacingMultiplier(1.8f).build();
        // Binds the duration labels as the picker's only column.
        timePicker.setPicker(timeOptions);
    }

    /**
     * 输入服务价格时更新总价,较验数据合法性
     */
    private void refreshTotalPrice() {
        // Needs a price and a duration text containing the "分钟" unit; any other duration text is
        // treated as no duration picked.
        if (!StringUtil2.isEmpty(priceEdit.getText().toString())
                && !StringUtil2.isEmpty(serviceTimeText.getText().toString())
                && serviceTimeText.getText().toString().contains("分钟")) {
            // Total = minutes × unit price; "30分钟" at 2.5 gives 75.0.
            totalPrice = StringUtil2.multiply2(Double.valueOf(Double.parseDouble(serviceTimeText.getText().toString().split("分钟")[0])), Double.valueOf(Double.parseDouble(priceEdit.getText().toString())));
            // Above 99999 confirm is disabled regardless of the name; for example 720 minutes at
            // 150 gives 108000. The warning starts only if its previous cycle has ended.
            if (totalPrice > 99999) {
                if (!warningShown) {
                    showPriceWarning();
                }
                titleView.setRightImage(R.drawable.tick_disable);
                titleView.setTitleRightEnabled(false);
            } else {
                // && groups before ||, so confirm is enabled when the name has at least 5
                // characters and the item is neither under review (status "1") nor offline
                // (release "0"); a null goodsInfo passes.
                if (nameEdit.getText().toString().length() >= 5 && !(goodsInfo != null && goodsInfo.getStatus().equals("1") || goodsInfo != null && goodsInfo.getGRelease().equals("0"))) {
                    titleView.setRightImage(R.drawable.tick_enable);
                    titleView.setTitleRightEnabled(true);
                } else {
                    titleView.setRightImage(R.drawable.tick_disable);
                    titleView.setTitleRightEnabled(false);
                }
            }
            // The total is displayed even when it exceeds the limit.
            totalPriceText.setText(StringUtil2.formatDecimal(totalPrice) + "百合币");
        } else {
            // Missing input resets the shown total and disables confirm.
            totalPriceText.setText("0.00百合币");
            titleView.setRightImage(R.drawable.tick_disable);
            titleView.setTitleRightEnabled(false);
        }
    }


    /**
     * Second half of the warning cycle, posted 800 ms after the slide-in ends: marks the delay as
     * passed before reversing so onAnimationEnd knows the reverse has finished.
     */
    private class DelayedHideTask implements Runnable {
        @Override
        public void run() {
            hideDelayPassed = true;
            warningAnimator.reverse();
        }
    }


    /**
     * 显示上方的总价超限警告，停留后逆向收回
     */
    private void showPriceWarning() {
        if (warningAnimator == null) {
            // Built lazily once and reused; it moves the warning strip from 0 to 30 dp below its
            // laid-out position over 500 ms.
            warningAnimator = ValueAnimator.ofFloat(0, AppUtils.dpToPx(this, 30));
            warningAnimator.setDuration(500);
            warningAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    priceWarningLayout.setTranslationY((Float) animation.getAnimatedValue());
                }
            });
            warningAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Fires for both the forward run and the reverse, keeping the strip visible
                    // throughout.
                    warningShown = true;
                    priceWarningLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A forward end schedules the reverse; a reverse end hides the strip and
                    // clears warningShown so a later over-limit input can show it again. One full
                    // cycle lasts about 1.8 s.
                    if (!hideDelayPassed) {
                        //延迟800毫秒 然后回收，逆向执行
                        handler.postDelayed(hideWarningTask, 800);
                    } else {
                        warningShown = false;
                        priceWarningLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        // hideDelayPassed is reset before starting so the next end is treated as the forward run.
        if (!warningShown) {
            hideDelayPassed = false;
            warningAnimator.start();
        }
    }

    /**
     * The field loses focusability whenever it loses focus, so it regains focus only through a
     * tap, which re-enables focus, requests it and toggles the soft keyboard; on focus the cursor
     * moves to the end.
     */
    private void setupInputField(final EditText editText) {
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
            public void onClick(View v) {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                AppUtils.toggleKeyboard(ServerAddGoodsActivity.this);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending reverse so it cannot run after the animator is released below; handler
        // is non-null because initData creates it during onCreate.
        handler.removeCallbacks(hideWarningTask);
        if (warningAnimator != null) {
            warningAnimator.removeAllListeners();
            warningAnimator.removeAllUpdateListeners();
            warningAnimator = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here: either the discard dialog opens or the screen
        // finishes, matching the title's left button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasUnsavedChanges()) {
                showDiscardDialog();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
