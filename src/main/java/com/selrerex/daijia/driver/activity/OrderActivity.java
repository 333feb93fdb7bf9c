/*
 * Order hub screen. On create and on every resume, setData() asks the server through
 * GetNoticeClient for counts, shows them on three buttons, and sets isDoingOrder and
 * isDoingServiceOrder from two response fields. Because onResume follows onCreate, the first
 * display sends two requests. The flags gate navigation: while an order is in progress, the
 * pending, create and service entries show a prompt instead of opening their screens. A separate
 * button opens FinishOrderByServiceActivity with a fixed OrderEntity. uploadFile sends a file
 * Base64-encoded, and on a reply deletes the file and clears the finished-order distance table.
 */
package com.selrerex.daijia.driver.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.entity.OrderEntity;
import com.selrerex.daijia.driver.entity.SystemMsgEntity;
import com.selrerex.daijia.driver.network.GetNoticeClient;
import com.selrerex.daijia.driver.network.UploadOrderPositionClient;
import com.selrerex.daijia.driver.sqlite.FinishOrderDistanceDBService;
import com.infinite.network.request.IRequest;
import com.infinite.network.request.RequestListener;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.result.entity.IResultEntity;
import com.infinite.network.sender.Sender;
import com.infinite.network.sender.ValidateUtil;
import com.infinite.uitls.MyPost;
import com.infinite.uitls.ProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.kobjects.base64.Base64;

public class OrderActivity extends BaseActivity implements View.OnClickListener {
    private Button history_count;
    private Button pending_count;
    private Button service_count;
    private RelativeLayout get_order_layout;
    private RelativeLayout create_order;// 帮叫记录 我的帮叫
    private RelativeLayout penging_order_layout;
    private RelativeLayout conduct_order_layout;
    private RelativeLayout service_order_layout;
    private TextView conduct_order;
    private RelativeLayout history_order_layout;

    /**
     * Set when the response's charset field parses above zero. It is false until the first
     * response arrives, so taps before then open the screens directly.
     */
    private boolean isDoingOrder = false;
    /**
     * Set when the response's sign field parses above zero. It is read only in the service-order
     * prompt.
     */
    private boolean isDoingServiceOrder = false;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_manager);
        initView();
        setListener();
        setData();

        // Builds an OrderEntity with fixed field values and passes it to
        // FinishOrderByServiceActivity as a Serializable under the key "OrderNumber".
        findViewById(R.id.finish_order).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderActivity.this,FinishOrderByServiceActivity.class);
                Bundle bundle = new Bundle();
                OrderEntity orderEntity = new OrderEntity();
                orderEntity.setAppCoupon("0.0");
                orderEntity.setCompanyId("1");
                orderEntity.setCompanyName("769");
                orderEntity.setDiscount("1");
                orderEntity.setDriverID("2");
                orderEntity.setDriverPhoneNumber("11111111");
                orderEntity.setFreeMileage("0");
                orderEntity.setLoginName("demo");
                orderEntity.setOrderID("63438");
                orderEntity.setOrderNumber("20150911000002");
                orderEntity.setOrderprice("0.00");
                orderEntity.setOrderstatus("3");
                orderEntity.setPayType("cash");
                orderEntity.setPromotionPrice("0.0");
                orderEntity.setStartAddress("kfc");
                orderEntity.setStartDate("2015-09-11 17:03");
                orderEntity.setStartLatitude("31.245084");
                orderEntity.setStartLongitude("121.42907");
                orderEntity.setStartMileage("8");
                orderEntity.setStatusName("received");
                orderEntity.setUsedTime("0");
                orderEntity.setUserPhoneNumber("12313132");
                bundle.putSerializable("OrderNumber", orderEntity);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    private void initView() {
        history_count = (Button) findViewById(R.id.history_count);
        pending_count = (Button) findViewById(R.id.pending_count);
        service_count = (Button) findViewById(R.id.service_count);
        conduct_order = (TextView) findViewById(R.id.conduct_order);
        get_order_layout = (RelativeLayout) findViewById(R.id.get_order_layout);
        create_order = (RelativeLayout) findViewById(R.id.create_order);
        conduct_order_layout = (RelativeLayout) findViewById(R.id.conduct_order_layout);
        history_order_layout = (RelativeLayout) findViewById(R.id.history_order_layout);
        penging_order_layout = (RelativeLayout) findViewById(R.id.penging_order_layout);
        service_order_layout = (RelativeLayout) findViewById(R.id.service_order_layout);

        // One dialog is reused. Each setData() call shows it and each callback dismisses it.
        dialog = showDialog();

    }

    private void setListener() {
        get_order_layout.setOnClickListener(this);
        create_order.setOnClickListener(this);
        history_order_layout.setOnClickListener(this);
        penging_order_layout.setOnClickListener(this);
        conduct_order_layout.setOnClickListener(this);
        service_order_layout.setOnClickListener(this);
    }

    private void setData() {
        dialog.show();
        GetNoticeClient request = new GetNoticeClient("", getDriverId());
        new Sender().send(request, new RequestListener<SystemMsgEntity>() {

            @Override
            public void onReceived(
                    final BaseResultEntity<SystemMsgEntity> result,
                    IRequest<?> message) {
                MyPost.post(new Runnable() {

                    @Override
                    public void run() {
                        // Generic result fields are mapped to counts: curCount goes to history,
                        // method to pending, sign to service, and charset decides the in-progress
                        // state. A non-numeric sign or charset makes parseInt throw before the
                        // dialog is dismissed.
                        history_count.setText(result.getCurCount());
                        pending_count.setText(result.getMethod());
                        if (!ValidateUtil.isNull(result.getSign())
                                && (Integer.parseInt(result.getSign()) > 0)) {
                            isDoingServiceOrder = true;
                        } else {
                            isDoingServiceOrder = false;
                        }
                        service_count.setText(result.getSign());
                        if (!ValidateUtil.isNull(result.getCharset())
                                && (Integer.parseInt(result.getCharset()) > 0)) {
                            isDoingOrder = true;
                            // The text is fixed whatever the count. For example, charset "2" still
                            // sets isDoingOrder and shows the one-order message.
                            conduct_order.setText("有1笔订单正在进行中");
                            conduct_order.setTextColor(getResources().getColor(
                                    R.color.blue));
                            // setOnClickListener already made this layout clickable. These calls
                            // are what turn the in-progress entry on or off after each response.
                            conduct_order_layout.setClickable(true);
                        } else {
                            isDoingOrder = false;
                            conduct_order.setTextColor(getResources().getColor(
                                    R.color.black));
                            conduct_order_layout.setClickable(false);
                            conduct_order.setText("暂无进行中订单");
                        }
                        dialog.dismiss();
                    }
                });

            }

            @Override
            public void onError(final Exception e, IRequest<?> message) {
                MyPost.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(OrderActivity.this, e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        setData();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
    }

    @Override
    public void onClick(View v) {
        // The empty intent is replaced in every branch that starts an activity.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.conduct_order_layout: // 有1笔订单正在进行中
                intent = new Intent(this, RobOrderSuccessActivity.class);
                startActivity(intent);
                break;

            case R.id.penging_order_layout: // 待确定订单
                if (!isDoingOrder) {
                    intent = new Intent(this, WaitOrderActivity.class);
                    startActivity(intent);
                } else {
                    // After the prompt is dismissed, the driver is taken to
                    // RobOrderSuccessActivity, the same screen the in-progress entry opens.
                    showDialog("系统提示", "您还有未完成订单，请先完成订单", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(OrderActivity.this,
                                    RobOrderSuccessActivity.class);
                            startActivity(intent);
                        }
                    });
                }

                break;
            case R.id.history_order_layout: // 历史订单
                intent = new Intent(this, OrderListActivity.class);
                startActivity(intent);
                break;
            case R.id.create_order: // 我的帮叫
                if (!isDoingOrder) {
                    intent = new Intent(this, CreateOrderActivity.class);
                    startActivity(intent);
                } else {
                    showDialog("系统提示", "您还有未完成订单，请先完成订单", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(OrderActivity.this,
                                    RobOrderSuccessActivity.class);
                            startActivity(intent);
                        }
                    });
                }

                break;
            case R.id.service_order_layout: // 跟单服务
                if (!isDoingOrder) {
                    intent = new Intent(this, WaitOrderActivity.class);
                    intent.putExtra("orderType", "ServiceOrder");
                    startActivity(intent);
                } else {
                    showDialog("系统提示", "您还有未完成订单，请先完成订单", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // In the service case, the prompt opens RobOrderSuccessActivity only
                            // when no service order is running. Otherwise it just closes.
                            if (!isDoingServiceOrder) {
                                Intent intent = new Intent(OrderActivity.this,
                                        RobOrderSuccessActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                }

                break;
            case R.id.get_order_layout: // 抢单接单
                // Tapping this entry only re-fetches the counts and flags.
                setData();
                break;
        }
    }

    /**
     * 以Base64上传文件，成功后删除该文件并清空里程记录
     */
    private void uploadFile(String path, final String orderno) throws Exception {
        final File file = new File(path);
        // A missing file returns without sending anything.
        if (file != null && !file.exists())
            return;
        FileInputStream fis = new FileInputStream(file);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count = 0;
        // read returns -1 at end of file, which ends the loop. The whole file is held in memory,
        // and the encoded string is about 4/3 its size, so a 3000-byte file gives roughly 4000
        // characters.
        while ((count = fis.read(buffer)) >= 0) {
            baos.write(buffer, 0, count);
        }
        String strBuffer = new String(Base64.encode(baos.toByteArray()));
        final UploadOrderPositionClient uploadOrderPositionClient = new UploadOrderPositionClient(
                strBuffer, orderno, "20151025958563");
        // Errors while reading propagate to the caller through the declared Exception.
        fis.close();
        new Sender().send(uploadOrderPositionClient,
                new RequestListener<IResultEntity>() {

                    @Override
                    public void onReceived(
                            BaseResultEntity<IResultEntity> result,
                            IRequest<?> message) {
                        MyPost.post(new Runnable() {
                            @Override
                            public void run() {
                                // Any reply deletes the file and clears every stored distance
                                // record, whatever the result holds. On error both are left in
                                // place.
                                file.delete();

                                FinishOrderDistanceDBService finishOrderDistanceDBService = new FinishOrderDistanceDBService(
                                        OrderActivity.this);
                                finishOrderDistanceDBService.deleteAll();
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e, IRequest<?> message) {
                    }
                });

    }
}
