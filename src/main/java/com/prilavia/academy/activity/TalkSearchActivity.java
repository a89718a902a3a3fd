/*
 * Shows a search screen with a server-provided list of popular keywords, the locally stored search
 * history and a text box. Choosing a keyword from any of them opens the result screen and records
 * that keyword. onCreate must run bindViews first, then initData, then initListeners; initData
 * creates the loading dialog and the history DAO before requestHotKeys and saveSearchTag use them.
 * History rows live in the database keyed by the keyword itself, and every save re-reads them
 * newest first and rebinds the history layout. The hot-keyword request shows the loading dialog
 * while it runs, switches the status layout between content and error views, and is repeated by
 * every retry button.
 */
package com.prilavia.academy.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.R;
import com.prilavia.academy.adapter2.IconProvider;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.bean.SearchHistoryTag;
import com.prilavia.academy.db.DBDao;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.AnalyticsUtils;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.DialogBuilder;
import com.prilavia.academy.view.FlowFixedExpandLayout;
import com.prilavia.academy.view.FlowFixedLayout;
import com.prilavia.academy.view.FlowLayout;
import com.prilavia.academy.view.LoadingDialog;
import com.prilavia.academy.view.NetWorkView;
import com.prilavia.academy.view.StatusLayout;
import com.bratador.analysis.AopInterceptor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面
 */
public class TalkSearchActivity extends BaseActivity {
    private FlowLayout historyLayout;
    private FlowFixedLayout topLayout;
    private StatusLayout statusLayout;
    private EditText searchEdit;
    private TextView cancelText;
    private ImageView deleteHistoryIcon;
    private TextView noHistoryText;
    private ImageView clearIcon;
    /**
     * Built on the first tap of the delete-history icon and reused on later taps, so the two
     * button listeners are attached only once.
     */
    private DialogBuilder confirmDialog;

    private LoadingDialog.Builder loadingDialog;
    /**
     * Created lazily by queryHistory or clearHistory; saveSearchTag uses it without a null check,
     * so it depends on initData having called queryHistory first.
     */
    private DBDao<SearchHistoryTag, Object> historyDao;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_talk_search);

        // Views must be bound before initData and initListeners dereference them.
        bindViews();
        initData();
        initListeners();
    }

    private void initListeners() {
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deleteHistoryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmDialog == null) {
                    DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(context)
                            .setContent("确认删除全部历史")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    AopInterceptor.agentOnClickEvent(dialogInterface, i);

                                    // When getStartMarkStatus reports true, the handler returns
                                    // after reporting the click, leaving the dialog open.
                                    if (AopInterceptor.getStartMarkStatus()) {
                                        return;
                                    }

                                    dialogInterface.dismiss();
                                }
                            })
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    AopInterceptor.agentOnClickEvent(dialogInterface, i);

                                    // Same guard as the cancel button: while the status is set,
                                    // nothing is deleted and the dialog stays open.
                                    if (AopInterceptor.getStartMarkStatus()) {
                                        return;
                                    }

                                    clearHistory();
                                    dialogInterface.dismiss();
                                }
                            });
                    confirmDialog = builder.show();
                } else {
                    confirmDialog.show();
                }

            }
        });

        topLayout.setOnLabelClickListener(new FlowFixedLayout.OnLabelClickListener() {
            @Override
            public void onLabelClick(String labelText, int index, FlowFixedLayout.Label label) {
                // Filling the box and moving the cursor to the end keeps the text box in step with
                // the chosen label; a 4-character label leaves the cursor at position 4.
                searchEdit.setText(labelText);
                searchEdit.setSelection(labelText.length());
                // 点击搜索
                startSearch(labelText);

                // Two analytics events go out per hot-label tap: one naming the label and one
                // recording the click position as the popular-search section.
                AnalyticsUtils.createEvent("lable", context)
                        .addParam("m_lable","1")
                        .addParam("ea_l_name",labelText)
                        .send();

                AnalyticsUtils.createEvent("q_click", context)
                        .addParam("m_q_click","1")
                        .addParam("ea_c_pos","点击热门搜索的内容")
                        .send();
            }
        });

        historyLayout.setOnLabelClickListener(new FlowLayout.OnLabelClickListener() {
            @Override
            public void onLabelClick(String text, int position) {
                searchEdit.setText(text);
                searchEdit.setSelection(text.length());
                startSearch(text);

                // History taps send only the position event, unlike hot labels, which also send
                // the label name.
                AnalyticsUtils.createEvent("q_click", context)
                        .addParam("m_q_click", "1")
                        .addParam("ea_c_pos", "点击搜索历史的内容")
                        .send();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible exactly while the box holds at least one character,
                // including after clearIcon itself empties the box.
                if (searchEdit.getText().toString().length() > 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.GONE);
                }
            }
        });

        topLayout.setTextSizeAction(new FlowFixedExpandLayout.TextSizeAction() {
            @Override
            public void onTextSizeChanged(float size) {
                // Whenever the hot-keyword layout reports a new text size, the history labels take
                // the same size, so both flow layouts render alike.
                historyLayout.setGlobalTextSize(size);
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = searchEdit.getText().toString();
                    // Empty input only shows a toast; no screen opens and no history row is
                    // written.
                    if (StringUtil2.isEmpty(key)) {
                        ToastUtil.showToastMessage("搜索内容不能为空");
                    } else {
                        startSearch(key);
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the search starts.
                return false;
            }
        });

        statusLayout.setOnNetWorkClickListener(new NetWorkView.NetWorkClickListener() {
            @Override
            public void onErrorClick() {
                // All three status buttons simply repeat the hot-keyword request.
                requestHotKeys();
            }

            @Override
            public void onFailClick() {
                requestHotKeys();
            }

            @Override
            public void onExpandClick() {
                requestHotKeys();
            }
        });
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEdit.setText("");
            }
        });
    }

    private void initData() {
        loadingDialog = new LoadingDialog.Builder(context);

        // When the query returns nothing, the history views keep whatever visibility the layout
        // gives them; only a non-empty list reveals the delete icon and label area.
        final List<SearchHistoryTag> historyTags = queryHistory();
        if (historyTags.size() > 0) {
            deleteHistoryIcon.setVisibility(View.VISIBLE);
            noHistoryText.setVisibility(View.GONE);
            historyLayout.setVisibility(View.VISIBLE);
            // The adapter reads from the captured list, so it reflects the rows present at load
            // time until saveSearchTag installs a fresh one.
            historyLayout.setLabelAdapter(new IconProvider() {
                @Override
                public int getTotalCount() {
                    return historyTags.size();
                }

                @Override
                public String getName(int pos) {
                    return historyTags.get(pos).getKey();
                }
            });
        }

        // Called after loadingDialog is created, because the request's onStart shows it.
        requestHotKeys();
    }

    private void requestHotKeys() {
        HttpRequest.create("http://qgapps.prilavia.com/outer/search/hotSearchKey")
                .addParam("userID", app.getUserDetailInfo().getUserID())
                .execute(new ResultCallback() {
                    @Override
                    public void onNetFailed() {
                        // A network failure and a non-200 code (see showHotKeys) both end in the
                        // network-error view, while onFailure shows the server-error view.
                        statusLayout.showNetworkError();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();

                        // The dialog is shown in onStart and dismissed in onStop, so it covers the
                        // whole request.
                        loadingDialog.show();
                    }

                    @Override
                    public Object doInBackground(String result) {
                        // Parsing runs in doInBackground, and its return value is what onSuccess
                        // receives as root.
                        return parseHotKeys(result);
                    }

                    @Override
                    public void onSuccess(Object root) {
                        showHotKeys((List<String>) root);
                    }

                    @Override
                    public void onStop() {
                        super.onStop();

                        loadingDialog.dismiss();
                    }
                    
                    @Override
                    public void onFailure() {
                        statusLayout.showServerError();
                    }
                    
                    public List<String> parseHotKeys(String result) {
                        List<String> keys = null;
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        // A response such as
                        // {"code":200,"data":{"result":[{"key":"a"},{"key":"b"}]}} yields
                        // ["a","b"]; any other code leaves keys null.
                        if (jsonObject.getInteger("code") == 200) {
                            keys = new ArrayList<>();
                            JSONArray array = jsonObject.getJSONObject("data").getJSONArray("result");
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                keys.add(obj.getString("key"));
                            }
                        }
                        return keys;
                    }
                    
                    public void showHotKeys(List<String> keys) {
                        // A null list means the server answered with a non-200 code, which is
                        // shown as a network error rather than a server error.
                        if (keys != null) {
                            topLayout.setLabels(keys);
                            statusLayout.showContent();
                        } else {
                            statusLayout.showNetworkError();
                        }
                    }
                });
    }

    private void bindViews() {
        this.historyLayout = (FlowLayout) findViewById(R.id.talk_search_history_text_fl);
        this.topLayout = (FlowFixedLayout) findViewById(R.id.talk_search_top_text_fl);
        this.statusLayout = (StatusLayout) findViewById(R.id.talk_search_status_sl);
        this.searchEdit = (EditText) findViewById(R.id.talk_search_et);
        this.cancelText = (TextView) findViewById(R.id.talk_search_cancel_tv);
        this.deleteHistoryIcon = (ImageView) findViewById(R.id.talk_search_history_delete_iv);
        this.noHistoryText = (TextView) findViewById(R.id.talk_search_no_history_text_tv);
        this.clearIcon = (ImageView) findViewById(R.id.iv_edit_clear);
    }

    private void startSearch(String tag) {
        // The keyword travels under the "search_tag" extra, which TalkSearchListActivity reads in
        // its onCreate.
        Intent intent = new Intent(context, TalkSearchListActivity.class);
        intent.putExtra("search_tag", tag);
        startActivity(intent);

        // 将这个内容保存到历史数据中
        saveSearchTag(tag);
    }

    private void saveSearchTag(String tag) {
        // The keyword itself is the row id, so searching a keyword again updates its time instead
        // of adding a duplicate; with newest-first ordering, that moves it to the front of the
        // history.
        SearchHistoryTag st = historyDao.queryForId(tag);
        if (st != null) {
            st.setTime(System.currentTimeMillis());
            historyDao.update(st);
        } else {
            st = new SearchHistoryTag();
            st.setKey(tag);
            st.setTime(System.currentTimeMillis());
            historyDao.create(st);
        }

        // History is re-read and the adapter replaced after every save. The views are forced
        // visible because at least one row now exists.
        final List<SearchHistoryTag> historyTags = queryHistory();
        historyLayout.setLabelAdapter(new IconProvider() {
            @Override
            public int getTotalCount() {
                return historyTags.size();
            }

            @Override
            public String getName(int pos) {
                return historyTags.get(pos).getKey();
            }
        });
        deleteHistoryIcon.setVisibility(View.VISIBLE);
        noHistoryText.setVisibility(View.GONE);
        historyLayout.setVisibility(View.VISIBLE);
    }

    private List<SearchHistoryTag> queryHistory() {
        if (historyDao == null) {
            historyDao = DBDao.getDBDao(context, SearchHistoryTag.class);
        }
        List<SearchHistoryTag> list;
        try {
            // Rows come back sorted by the time column with ascending set to false, so the most
            // recent search is first.
            list = historyDao.queryBuilder().orderBy("time", false).query();
        } catch (SQLException e) {
            // On a query error the caller gets an empty list, which initData treats as no history.
            e.printStackTrace();
            list = new ArrayList<>();
        }
        return list;
    }

    private void clearHistory() {
        if (historyDao == null) {
            historyDao = DBDao.getDBDao(context, SearchHistoryTag.class);
        }
        // Every row is loaded and deleted, then the label area is emptied and replaced by the
        // no-history text.
        List<SearchHistoryTag> list = historyDao.queryForAll();
        historyDao.delete(list);
        historyLayout.removeAllLabels();
        historyLayout.setVisibility(View.GONE);
        deleteHistoryIcon.setVisibility(View.GONE);
        noHistoryText.setVisibility(View.VISIBLE);
    }
}
