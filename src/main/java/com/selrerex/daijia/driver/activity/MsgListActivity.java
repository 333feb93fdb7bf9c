/*
 * Shows system messages in two lists: new messages in a pull-to-refresh list and history messages
 * (what the local store returns for getAllMsg("1")) in a plain list, switched by two tab buttons.
 * Each resume runs load(), which empties the new-message list and refills it from the
 * SystemMsgService store, or from the server when the store has no new messages; fetched messages
 * are saved locally. Pulling the list fetches the next page and puts it in front of the existing
 * rows. Tapping a new message marks it read in the store and opens MsgDetailActivity. The history
 * tab lets the user delete checked messages, or clear everything after a confirmation dialog.
 */
package com.selrerex.daijia.driver.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.adapter.MoreMsgAdapter;
import com.selrerex.daijia.driver.adapter.MoreNewMsgAdapter;
import com.selrerex.daijia.driver.entity.SystemMsgEntity;
import com.selrerex.daijia.driver.network.GetSystemMsgClient;
import com.selrerex.daijia.driver.sqlite.SystemMsgService;
import com.selrerex.daijia.driver.util.MyPost;
import com.eays.cn.ui.PullToRefreshListView;
import com.eays.cn.ui.TopLayout;
import com.infinite.network.request.IRequest;
import com.infinite.network.request.RequestListener;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.sender.Sender;
import com.infinite.network.sender.ValidateUtil;
import com.infinite.uitls.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class MsgListActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {// 系统消息

    private Button btn_newpush;
    private Button btn_oldpush;
    private Button btn_delete;
    private Button btn_clear;
    private TextView no_message;
    private LinearLayout layout_btn;
    private PullToRefreshListView new_push_list;
    private ListView old_push_list;// 历史消息
    // 新消息
    private MoreNewMsgAdapter newAdapter;
    // 历史消息
    private MoreMsgAdapter adapter;
    private SystemMsgService systemMsgService;
    /**
     * Backing list for the new-message adapter. load() and the first-load callback replace the
     * reference, and loadData() inserts into whichever list is current at that moment.
     */
    private List<SystemMsgEntity> systemMsgEntitys;
    /**
     * History entries last read by setData(). onItemClick indexes into this list for history rows,
     * so it stays null until setData() has run.
     */
    private List<SystemMsgEntity> oldEntitys;

    private TopLayout topLayout;
    /**
     * Page counter for server fetches. load() sends the current value, which is 0 on the first
     * run. Each pull-to-refresh advances the counter before calling loadData(), and the value is
     * kept across resumes.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    protected ProgressDialog progressdialog;

    private List<SystemMsgEntity> checkBoxList = new ArrayList<SystemMsgEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_msglist);
        initView();
        setOnclick();
        // The progress dialog is shown only here, and every branch of load() dismisses it.
        showLoading();
    }

    private void initView() {
        systemMsgService = new SystemMsgService(this);
        systemMsgEntitys = new ArrayList<SystemMsgEntity>();
        btn_newpush = (Button) findViewById(R.id.btn_newmsg);
        btn_oldpush = (Button) findViewById(R.id.btn_oldmsg);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_clear = (Button) findViewById(R.id.btn_clear);
        no_message = (TextView) findViewById(R.id.no_message);
        new_push_list = (PullToRefreshListView) findViewById(R.id.new_push_list);
        old_push_list = (ListView) findViewById(R.id.old_push_list);
        layout_btn = (LinearLayout) findViewById(R.id.layout_btn);
        // The delete/clear bar stays hidden until the history tab is opened and the store has
        // history messages.
        layout_btn.setVisibility(View.GONE);
        topLayout = (TopLayout) findViewById(R.id.top_layout);

    }

    private void setOnclick() {
        btn_newpush.setOnClickListener(this);
        // The new-message tab starts disabled because it is the tab shown first. onClick keeps
        // only the inactive tab enabled.
        btn_newpush.setEnabled(false);
        btn_clear.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        btn_oldpush.setOnClickListener(this);
        new_push_list.setOnItemClickListener(this);
        old_push_list.setOnItemClickListener(this);
        new_push_list
                .setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Both branches add one, so pulls request page 1, then 2, then 3, whatever
                        // page load() used.
                        if (pageIndex == 0) {
                            pageIndex = 1;
                        } else {
                            pageIndex = pageIndex + 1;
                        }

                        loadData(pageIndex, pageSize);
                    }
                });
    }

    private void showLoading() {
        progressdialog = showDialog();
        progressdialog.show();
        no_message.setVisibility(View.GONE);
    }

    /**
     * onResume runs right after onCreate as well, so it does the first load.
     */
    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        // The adapter still wraps this same list, so clearing it and notifying blanks the rows
        // while a server fetch is running.
        if (systemMsgEntitys != null) {
            systemMsgEntitys.clear();
            if (newAdapter != null) {
                newAdapter.notifyDataSetChanged();
            }
        }
        // The local store takes priority. The server is queried only when the store has no new
        // messages.
        if (systemMsgService.getAllNewMsg().size() <= 0) {
            // 从网上获取xinxi
            GetSystemMsgClient request = new GetSystemMsgClient(getDriverId(),
                    "", pageIndex, pageSize);
            Sender sender = new Sender();
            sender.send(request, new RequestListener<SystemMsgEntity>() {

                @Override
                public void onReceived(
                        final BaseResultEntity<SystemMsgEntity> result,
                        IRequest<?> message) {
                    MyPost.post(new Runnable() {

                        @Override
                        public void run() {
                            // sumCount arrives as a string. A null value or a count of zero shows
                            // the empty text. A non-numeric value makes parseInt throw.
                            if (!ValidateUtil.isNull(result.getSumCount())
                                    && (Integer.parseInt(result.getSumCount()) > 0)) {
                                // The response list becomes the backing list, so later loadData()
                                // inserts go into the list this new adapter wraps.
                                systemMsgEntitys = result.getRespResult();
                                newAdapter = new MoreNewMsgAdapter(
                                        MsgListActivity.this, systemMsgEntitys);
                                new_push_list.setAdapter(newAdapter);
                                new_push_list.setVisibility(View.VISIBLE);
                                old_push_list.setVisibility(View.GONE);
                                no_message.setVisibility(View.GONE);
                                progressdialog.dismiss();
                                // 存储消息
                                systemMsgService.save(result.getRespResult());

                            } else {
                                progressdialog.dismiss();
                                no_message.setText("暂无系统消息...");
                                no_message.setVisibility(View.VISIBLE);

                            }
                            old_push_list.setTag(result.getRespResult());
                        }
                    });

                }

                @Override
                public void onError(final Exception e, IRequest<?> message) {
                    MyPost.post(new Runnable() {
                        @Override
                        public void run() {
                            progressdialog.dismiss();
                            no_message.setText("暂无系统消息...");
                            no_message.setVisibility(View.VISIBLE);
                            Toast.makeText(MsgListActivity.this, e.getMessage(),
                                    Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            });
        } else {
            systemMsgEntitys = systemMsgService.getAllNewMsg();
            newAdapter = new MoreNewMsgAdapter(this, systemMsgEntitys);
            new_push_list.setAdapter(newAdapter);
            new_push_list.setVisibility(View.VISIBLE);
            old_push_list.setVisibility(View.GONE);
            no_message.setVisibility(View.GONE);
            progressdialog.dismiss();
        }
    }

    /*
     * 加载更多
     */
    private void loadData(int pageIndex, int pageSize) {
        // Hides the empty text so the refreshed list is visible while the page loads.
        no_message.setVisibility(View.GONE);
        GetSystemMsgClient request = new GetSystemMsgClient(getDriverId(), "",
                pageIndex, pageSize);
        Sender sender = new Sender();
        sender.send(request, new RequestListener<SystemMsgEntity>() {

            @Override
            public void onReceived(
                    final BaseResultEntity<SystemMsgEntity> result,
                    IRequest<?> message) {
                MyPost.post(new Runnable() {

                    @Override
                    public void run() {
                        if (!ValidateUtil.isNull(result.getSumCount())
                                && (Integer.parseInt(result.getSumCount()) > 0)) {
                            // Inserts the page reversed at the front. For a response [A,B,C]: i=0
                            // inserts C at 0, i=1 inserts B at 1, and i=2 inserts A at 2, giving
                            // C,B,A followed by the old rows.
                            for (int i = 0; i < result.getRespResult().size(); i++) {

                                systemMsgEntitys.add(
                                        i,
                                        result.getRespResult().get(
                                                result.getRespResult().size()
                                                        - 1 - i));
                            }
                            // An empty first load set no adapter, so the first pulled page makes it.
                            if (newAdapter == null) {
                                newAdapter = new MoreNewMsgAdapter(
                                        MsgListActivity.this, systemMsgEntitys);
                                new_push_list.setAdapter(newAdapter);
                            }
                            // Runs whether the adapter was just created or already existed, so the
                            // inserted rows appear in both cases.
                            newAdapter.notifyDataSetChanged();
                            new_push_list.onRefreshComplete();
                            // 存储消息
                            systemMsgService.save(result.getRespResult());

                        } else {
                            // An empty page only closes the header. pageIndex has already
                            // advanced, so the next pull asks for the page after it.
                            new_push_list.onRefreshComplete();
                        }
                        new_push_list.setVisibility(View.VISIBLE);
                        old_push_list.setVisibility(View.GONE);
                        no_message.setVisibility(View.GONE);

                    }
                });

            }

            @Override
            public void onError(final Exception e, IRequest<?> message) {
                MyPost.post(new Runnable() {
                    @Override
                    public void run() {
                        new_push_list.onRefreshComplete();
                        Toast.makeText(MsgListActivity.this, e.getMessage(),
                                Toast.LENGTH_SHORT).show();

                    }
                });
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent();
        switch (parent.getId()) {
            case R.id.new_push_list:
                // The backing list is indexed by the row id, not the position argument, so the
                // adapter's getItemId decides which entry opens.
                int i = (int) id;
                intent.putExtra("Title", systemMsgEntitys.get(i).getTitle());
                intent.putExtra("Content", systemMsgEntitys.get(i).getContent());
                // 更新阅读
                Integer systId = systemMsgEntitys.get(i).getId();
                // The entry is marked read only when it has an id. It stays in systemMsgEntitys
                // until the next load().
                if (!ValidateUtil.isNull(systId)) {
                    systemMsgService.update(systId);
                }
                break;
            case R.id.old_push_list:
                int j = (int) id;
                intent.putExtra("Title", oldEntitys.get(j).getTitle());
                intent.putExtra("Content", oldEntitys.get(j).getContent());
                break;

        }
        intent.setClass(MsgListActivity.this, MsgDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_newmsg: // 新消息
                new_push_list.setVisibility(View.VISIBLE);
                old_push_list.setVisibility(View.GONE);
                // Checks the in-memory list, not the store, to decide whether to show the empty
                // text.
                if (systemMsgEntitys.size() <= 0) {
                    no_message.setVisibility(View.VISIBLE);
                    no_message.setText("暂无系统消息...");
                } else {
                    no_message.setVisibility(View.GONE);
                }
                layout_btn.setVisibility(View.GONE);
                btn_oldpush.setEnabled(true);
                btn_newpush.setEnabled(false);
                btn_newpush.setBackgroundResource(R.drawable.new_hl);
                btn_oldpush.setBackgroundResource(R.drawable.history_msg_nor);
                break;
            case R.id.btn_oldmsg: // 历史通知
                btn_newpush.setEnabled(true);
                btn_oldpush.setEnabled(false);
                btn_newpush.setBackgroundResource(R.drawable.new_nor);
                btn_oldpush.setBackgroundResource(R.drawable.history_msg_hl);

                new_push_list.setVisibility(View.GONE);
                old_push_list.setVisibility(View.VISIBLE);
                // History means the store rows returned by getAllMsg("1"). When there are none,
                // the empty text shows and the delete and clear buttons are hidden.
                if (systemMsgService.getAllMsg("1").size() <= 0) {
                    no_message.setText("暂无历史消息...");
                    no_message.setVisibility(View.VISIBLE);
                    layout_btn.setVisibility(View.GONE);
                    btn_delete.setVisibility(View.INVISIBLE);
                    btn_clear.setVisibility(View.INVISIBLE);
                } else {
                    setData();
                    no_message.setVisibility(View.GONE);
                    layout_btn.setVisibility(View.VISIBLE);

                    btn_delete.setVisibility(View.VISIBLE);
                    btn_clear.setVisibility(View.VISIBLE);
                }

                old_push_list
                        .setTag(systemMsgService.getAllMsg("1"));
                break;
            case R.id.btn_delete:
                // Reads the checked rows from the current history adapter. That adapter is created
                // only by setData() or by the clear action, so this expects the history tab to
                // have been opened.
                checkBoxList = adapter.getCheckBoxList();

                if (checkBoxList.size() > 0) {
                    systemMsgService.delete(checkBoxList);
                    Toast.makeText(this, "删除成功!", Toast.LENGTH_SHORT).show();
                    // After deleting, the list is cleared and setData() rebuilds the adapter from
                    // the store, so the deleted rows disappear.
                    checkBoxList.clear();
                    setData();
                } else {
                    Toast.makeText(this, "至少选中一项进行操作.", Toast.LENGTH_SHORT)
                            .show();
                }
                // getAllMsg() is called without the "1" argument here, so the buttons hide only
                // when that call returns null or nothing.
                if (systemMsgService.getAllMsg() == null
                        || systemMsgService.getAllMsg().size() <= 0) {

                    btn_delete.setVisibility(View.GONE);
                    btn_clear.setVisibility(View.GONE);
                }

                break;
            case R.id.btn_clear:
                // 清空历史记录
                showDialog("系统提示", "确定要全部清空吗？",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Clearing happens only in the dialog listener, not when the
                                // button is pressed. The new adapter wraps the now-empty
                                // getAllMsg() result.
                                if (!ValidateUtil.isNull(systemMsgService)) {
                                    systemMsgService.deleteAll();
                                    adapter = new MoreMsgAdapter(
                                            MsgListActivity.this,
                                            systemMsgService.getAllMsg());
                                    old_push_list.setAdapter(adapter);
                                }
                                btn_delete.setVisibility(View.INVISIBLE);
                                btn_clear.setVisibility(View.INVISIBLE);
                                no_message.setText("暂无历史消息");
                                no_message.setVisibility(View.VISIBLE);
                                Toast.makeText(MsgListActivity.this, "清除成功!",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                break;
            case R.id.btn_back:
                finish();
                break;

        }

    }

    /**
     * Re-reads history from the store and sets a fresh adapter each time, so any checked state
     * from the previous adapter does not carry over.
     */
    public void setData() {
        // 历史消息
        oldEntitys = systemMsgService.getAllMsg("1");
        adapter = new MoreMsgAdapter(this, oldEntitys);
        old_push_list.setAdapter(adapter);
    }

}
