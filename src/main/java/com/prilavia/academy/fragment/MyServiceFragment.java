/*
 * Shows one tab of the user's service orders as a paged list, with orderType picking which of four
 * list endpoints feeds it. The first load waits until the view exists and the fragment is visible;
 * loadData then requests the current page, parses it off the main thread, replaces the list on
 * page 1 and appends on later pages. Tapping an item opens an evaluation, chat or detail screen
 * for a result, and selectedService remembers the tapped item across those screens and saved
 * state. Results go out through EventCenter, and each registered instance, as an Observer, patches
 * its own list by its orderType, so sibling tabs stay in step without reloading.
 */
package com.prilavia.academy.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.R;
import com.prilavia.academy.activity.ChatActivity;
import com.prilavia.academy.activity.EvaluateActivity;
import com.prilavia.academy.activity.MyServiceActivity;
import com.prilavia.academy.activity.ServiceDetailActivity;
import com.prilavia.academy.adapter.MyServiceAdapter;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.bean.ServiceListInfo;
import com.prilavia.academy.event.EventCenter;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.DialogBuilder;
import com.prilavia.academy.view.LoadingDialog;
import com.prilavia.academy.view.NetWorkView;
import com.prilavia.academy.view.StatusLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.k;
import com.scwang.smartrefresh.layout.d.d;
import com.bratador.analysis.AopInterceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MyServiceFragment extends BaseFragment implements Observer {


    // Indexed by orderType
    public final static String[] SERVICE_URLS=new String[]{
            "https://api.service.example/owner/order/userServiceList",
            "https://api.service.example/owner/order/userUnfinishedServiceList",
            "https://api.service.example/owner/order/userFinishedServiceList",
            "https://api.service.example/owner/order/userJudgeServiceList"
    };

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private StatusLayout statusLayout;
    /**
     * Holds an index into SERVICE_URLS as a string, "0" to "3"; loadData parses it with
     * Integer.parseInt, so setOrderType must be called before the first load.
     */
    private String orderType;
    /**
     * Next page to request: set back to 1 by the b() refresh callback and advanced only after a
     * non-empty page arrives.
     */
    private int pageNumber=1;
    private boolean visibleToUser;
    private LoadingDialog.Builder dialogBuilder;
    private MyServiceAdapter adapter;
    private ArrayList<ServiceListInfo> services=new ArrayList<>();
    private boolean viewCreated=false;
    /**
     * viewCreated and firstLoad gate loadIfReady together; once firstLoad is false, later
     * visibility changes no longer start a load.
     */
    private boolean firstLoad = true;
    /**
     * Badge count for tab "0", written during the background parse and read in onLoaded for the
     * same request.
     */
    private String pageStatus;
    /**
     * Item whose screen was opened last, used in onActivityResult to know which entry the result
     * belongs to.
     */
    private ServiceListInfo selectedService;
    private Handler handler=new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=View.inflate(activity, R.layout.fragment_my_order,null);
        initViews(view);
        initListeners();
        initRecyclerView();
        // Registered before any load so events sent by other tabs reach this list from the start.
        EventCenter.getInstance().addObserver(this);
        viewCreated=true;
        // setUserVisibleHint can arrive before the views exist, so the load check runs again here
        // once viewCreated is true.
        loadIfReady();
        if (savedInstanceState!=null){
            // Restores the tapped item, so a result that arrives after the fragment was recreated
            // still has an item to act on.
            selectedService =savedInstanceState.getParcelable(ServiceListInfo.class.getSimpleName());
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCreated=false;
        // Unregisters from the EventCenter singleton, which would otherwise keep calling update on
        // this destroyed fragment.
        EventCenter.getInstance().deleteObserver(this);
    }

    /**
     * Returns this for chaining, as in new MyServiceFragment().setOrderType("2").
     */
    public MyServiceFragment setOrderType(String orderType) {
        this.orderType = orderType;
        return this;
    }

    private void initListeners() {
        // a() loads with the current pageNumber, adding the next page; b() resets to page 1 first,
        // so onLoaded clears the list before adding results.
        refreshLayout.a(new d() {
            @Override
            public void a(k refreshlayout) {
                loadData();
            }

            @Override
            public void b(k refreshlayout) {
                pageNumber=1;
                loadData();
            }
        });

        statusLayout.setOnNetWorkClickListener(new NetWorkView.NetWorkClickListener() {

            public void retryLoad() {
                // Acts only when l() returns true: shows the content view and calls k(), the same
                // call loadIfReady uses for the first load.
                if (refreshLayout.l()){
                    statusLayout.showContent();
                    refreshLayout.k();
                }
            }

            @Override
            public void onErrorClick() {
                retryLoad();
            }

            @Override
            public void onFailClick() {
                retryLoad();
            }

            @Override
            public void onExpandClick() {
                retryLoad();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The flag is stored before the check because the hint may come before onCreateView;
        // loadIfReady then waits for viewCreated.
        visibleToUser=isVisibleToUser;
        loadIfReady();
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void loadIfReady() {
        // Runs at most once per instance: the first call with the view built and the fragment
        // visible calls k() and clears firstLoad.
        if (visibleToUser&&viewCreated&&firstLoad){
            refreshLayout.k();
            if (firstLoad){
                firstLoad=false;
            }
        }
    }

    private void initRecyclerView() {
        dialogBuilder=new LoadingDialog.Builder(activity);
        adapter=new MyServiceAdapter(this,services);
        adapter.setOnItemClickListener(new MyServiceAdapter.ServiceActionListener() {
            @Override
            public void onReview(ServiceListInfo item) {
                selectedService =item;
                // Request code 200 is shared by review and detail, and 201 is for chat;
                // onActivityResult branches on these two codes.
                startActivityForResult(new Intent(context,EvaluateActivity.class).putExtra("serviceID",item.getServiceID()).putExtra("orderNum",item.getOrderNum()),200);
            }

            @Override
            public void onConsult(ServiceListInfo item) {
                selectedService =item;
                // The chat screen gets the service ID as the other user's ID.
                startActivityForResult(new Intent(context, ChatActivity.class).putExtra("chat_other_user_id", item.getServiceID()),201);
            }

            @Override
            public void onDelete(final ServiceListInfo item) {
                showDeleteDialog(item);
            }

            @Override
            public void onItemClick(ServiceListInfo item) {
                selectedService =item;
                startActivityForResult(new Intent(context, ServiceDetailActivity.class).putExtra("orderID",item.getOrderID()),200);
            }
        });
        LinearLayoutManager manager=new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    private void showDeleteDialog(final ServiceListInfo item) {
        // Not cancelable, so the dialog closes only through one of its two buttons.
        new DialogBuilder.AlertDialogBuilder(context)
                .setContent("是否确认删除该服务")
                .setPositiveButton("删除服务", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed, and the order deleted, only when
						// getStartMarkStatus() returns false.
						AopInterceptor.agentOnClickEvent(dialog, which);if (!AopInterceptor.getStartMarkStatus()) {
                        dialog.dismiss();
                        deleteOrder(item);}
                    }
                }).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {AopInterceptor.agentOnClickEvent(dialog, which);if (!AopInterceptor.getStartMarkStatus()) {
                        dialog.dismiss();}
                    }
                }).setPositiveColor(Color.parseColor("#5E6671"))
                .setNegativeColor(Color.parseColor("#5E6671"))
                .setCancelable(false).show();
    }

    private void deleteOrder(final ServiceListInfo item) {
        HttpRequest.create("https://api.service.example/owner/order/deletePaymentOrder").addParam("orderID",item.getOrderID()).execute(new ResultCallback<String[]>(){

            @Override
            public String[] doInBackground(String strResult) {
                // Reduces the reply to {code, msg}, with "-1" for a missing key:
                // {"code":200,"msg":"ok"} gives {"200","ok"}, and {} gives {"-1","-1"}.
                JSONObject jsonObject=JSONObject.parseObject(strResult);
                return new String[]{jsonObject.containsKey("code")?(jsonObject.getInteger("code")+""):"-1",jsonObject.containsKey("msg")?jsonObject.getString("msg"):"-1"};
            }

            @Override
            public void onSuccess(String[] strings) {
                // Only code 200 removes the row, but the server message is shown for any code
                // whenever one was sent.
                if (strings[0].equals("200")){
                    adapter.notifyItemRemoved(services.indexOf(item));
                    services.remove(item);
                }
                if (!strings[1].equals("-1")){
                    ToastUtil.showToastMessage(strings[1]);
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

    public void updateParentTab(int count) {
        // Sets the badge only when hosted by MyServiceActivity; in any other host the count is
        // dropped.
        if (getActivity() instanceof MyServiceActivity){
            MyServiceActivity activity= (MyServiceActivity) getActivity();
            activity.setBadge(count);
        }
    }

    private void loadData() {
        // The endpoint comes from orderType, so "2" requests the finished-service list; the page
        // number is sent as a string.
        HttpRequest.create(SERVICE_URLS[Integer.parseInt(orderType)]).addParam("uID",app.getUserDetailInfo().getUserID()).addParam("page",pageNumber+"").execute(new ResultCallback<List<ServiceListInfo>>() {

            @Override
            public void onSuccess(List<ServiceListInfo> info) {
                onLoaded(info);
            }

            @Override
            public List<ServiceListInfo> doInBackground(String strResult) {
                return parseServices(strResult);
            }

            @Override
            public void onStop() {
                super.onStop();
                // Runs after the request ends, whatever the outcome: calls g() when i() is true
                // and h() when j() is true.
                if (refreshLayout.i()){
                    refreshLayout.g();
                }
                if (refreshLayout.j()){
                    refreshLayout.h();
                }
            }

            public List<ServiceListInfo> parseServices(String strResult) {
                // Only tab "0" reads the badge value: "12" gives pageStatus "12", while "3a" or an
                // empty value gives "0".
                if (orderType.equals("0")){
                    // Only a purely numeric value is used as the badge count, anything else counts as 0
                    String status=JsonResultUtils.parseOtherResult(strResult,String.class);
                    if (!TextUtils.isEmpty(status)){
                        if (status.matches("[1234567890]+")){
                            pageStatus=status;
                        }else{
                            pageStatus="0";
                        }
                    }else{
                        pageStatus="0";
                    }
                }
                return JsonResultUtils.parseResultList(strResult, ServiceListInfo.class);
            }

            public void onLoaded(final List<ServiceListInfo> info) {
                // Tab "0" shows the parsed count, tab "2" clears the badge, and the other tabs
                // leave it unchanged.
                if (orderType.equals("0")){
                    updateParentTab(Integer.parseInt(pageStatus));
                }else if (orderType.equals("2")){
                    updateParentTab(0);
                }
                // Page 1 replaces the list, while later pages append to what is already shown.
                if (pageNumber==1){
                    services.clear();
                }
                services.addAll(info);
                // Checks the whole list, not just this page, so the empty view shows only when
                // nothing has been loaded at all.
                if (services.size()==0){
                    statusLayout.showEmpty();
                    adapter.notifyDataSetChanged();
                    // After a one-second delay, calls b(false) and a(false) on the refresh layout.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.b(false);
                            refreshLayout.a(false);
                        }
                    },1000);

                }else {
                    statusLayout.showContent();
                    adapter.notifyDataSetChanged();
                    // With items shown, an empty page passes false to a() and keeps pageNumber; a
                    // page of 10 items moves pageNumber from 1 to 2 and passes true.
                    if (info.size()==0){
                        refreshLayout.a(false);
                    }else {
                        pageNumber++;
                        refreshLayout.a(true);
                    }
                }
            }

            @Override
            public void onNetFailed() {
                // If items are already shown they stay and a toast reports the error; otherwise
                // the error view replaces the list and its click runs retryLoad.
                if (services.size()>0){
                    ToastUtil.showNetworkError();
                }else {
                    statusLayout.showNetworkError();
                    refreshLayout.a(false);
                }
            }

            @Override
            public void onFailure() {
                if (services.size()>0){
                    ToastUtil.showServerError();
                }else {
                    statusLayout.showServerError();
                    refreshLayout.a(false);
                }
            }
        });
    }

    private void initViews(View view) {
        refreshLayout= (SmartRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView= (RecyclerView) view.findViewById(R.id.recyclerView);
        statusLayout= (StatusLayout) view.findViewById(R.id.statusLayout);
        // Supplies the view StatusLayout uses as its expand view; clicking it runs retryLoad
        // through onExpandClick.
        statusLayout.setExpandView(LayoutInflater.from(activity).inflate(R.layout.layout_service_empty,null));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same key that onCreateView reads back.
        outState.putParcelable(ServiceListInfo.class.getSimpleName(), selectedService);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignored unless the screen returned RESULT_OK and an item was remembered.
        if (resultCode==Activity.RESULT_OK&&selectedService !=null){
            switch (requestCode){
                case 200:
                    if (data!=null){
                        // Sent for both review and detail results, but only when the result
                        // carries an Intent.
                        EventCenter.getInstance().notifyEvent(selectedService, EventCenter.EventType.ServiceEvaluate);
                    }
                    break;
                case 201:
                    if (data!=null&&selectedService!=null){
                        // Missing extras default to 0, so a result without them counts as no time
                        // left; textLeft 0 with callLeft 3 sends no event.
                        int textLeft=data.getIntExtra("text_Time_left",0);
                        int callLeft=data.getIntExtra("call_Time_left",0);
                        if (textLeft==0&&callLeft==0){
                            selectedService.setServiceStatus("9");
                            // Status "9" is set on the shared item before the broadcast, so
                            // listeners read the new status.
                            EventCenter.getInstance().notifyEvent(selectedService, EventCenter.EventType.ServiceChat);
                        }
                    }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void update(Observable o, Object arg) {
        // The event type is read from EventCenter statically, and indexOf finds the row through
        // ServiceListInfo equality, so a copy of the item still matches.
        if (EventCenter.getEventType().equals(EventCenter.EventType.ServiceEvaluate)){
            int lastIndex=services.indexOf(arg);
            // After an evaluation, tab "3" adds the item at the top with status "15", tab "0"
            // updates it in place, tab "2" removes it and tab "1" does nothing.
            switch (orderType){
                case "3":
                    ServiceListInfo info= (ServiceListInfo) arg;
                    info.setServiceStatus("15");
                    services.add(0,info);
                    adapter.notifyDataSetChanged();
                    break;
                case "0":
                    if (lastIndex!=-1){
                        services.get(lastIndex).setServiceStatus("15");
                        adapter.notifyItemChanged(lastIndex);
                    }

                    break;
                case "2":
                    if (lastIndex!=-1) {
                        adapter.notifyItemRemoved(lastIndex);
                        services.remove(lastIndex);
                    }
                    break;
            }
        }if (EventCenter.getEventType().equals(EventCenter.EventType.ServiceChat)){
            ServiceListInfo info= (ServiceListInfo) arg;
            int lastIndex=services.indexOf(info);
            switch (orderType){
                case "0":
                    if (lastIndex!=-1){
                        services.get(lastIndex).setServiceStatus("9");
                        adapter.notifyItemChanged(lastIndex);
                    }
                    break;
                case "1":
                    if (lastIndex!=-1){
                        services.remove(lastIndex);
                        adapter.notifyItemRemoved(lastIndex);
                    }
                    break;
                case "2":
                    services.add(info);
                    adapter.notifyDataSetChanged();
                    break;
                case "3":
                    break;
            }
        }
    }
}
