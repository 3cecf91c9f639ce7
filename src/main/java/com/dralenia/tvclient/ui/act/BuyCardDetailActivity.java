/*
 * Sells one service card whose type arrives as the "cardtype" extra, taking the user from card
 * number and invite code to a payment order. onCreate builds the views, reads the extra, wires the
 * clicks, and then initData sets the price, description and text watchers. Every server call goes
 * through requestData, which tags each request with a requestId from 1 to 4. onSuccess dispatches
 * on that tag: 1 fills in a generated card number, 2 fills the invite field from a card lookup, 3
 * continues to buyCard, and 4 passes the returned prepay_id to WXUtils. The flags isShow,
 * isShowDig and isShowDig1 are shared by the text watcher, the confirm click and the dialogs, and
 * they decide which lookups and prompts run.
 */
package com.dralenia.tvclient.ui.act;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.CardBean;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.beans.WxPayBean;
import com.dralenia.tvclient.constants.HttpApi;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.dialog.DefaultDialog;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvclient.wxapi.WXUtils;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.utils.StringUtil;

public class BuyCardDetailActivity extends BaseActivity implements DialogInterface.OnCancelListener {
    private Context ctx;
    private EditText edtCradNum, edtInviteNum;
    private TextView tvConfirm, tvGenerate, tvContent;
    /**
     * Numeric string from the intent, expected to be "0" to "3"; initData parses it, and generate,
     * getPhoneBycardnum and buyCard send it as-is.
     */
    private String cardType;
    /**
     * Set only by initData from the card type, then shown on the confirm button and sent as the
     * order amount in buyCard.
     */
    private String totalFee;
    /**
     * Becomes true once a card number has been generated (requestId 1), and from then on edits to
     * the card number no longer trigger the salesman lookup.
     */
    private boolean isShow = false;
    /**
     * Also set only by a generated card number; while it is true, a non-empty invite code is shown
     * in a confirmation dialog before the purchase.
     */
    private boolean isShowDig = false;
    /**
     * Starts true so that the first confirm with an empty invite code asks the user; choosing to
     * skip clears it, and later confirms buy directly.
     */
    private boolean isShowDig1 = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buycarddetail);
        // initViews must run before initData, because initData writes to tvContent, tvConfirm and
        // both edit fields; initExtras must also precede it, because initData parses cardType.
        initViews();
        initExtras();
        initListener();
        initData();
    }

    private void initExtras() {
        cardType = getIntent().getExtras().getString("cardtype");
    }

    private void initData() {
        // parseInt throws if the extra is not numeric, and a number outside 0 to 3 matches no
        // case, leaving totalFee null and the description unchanged; for example, "1" gives
        // totalFee "600" and the button text "￥600  确认支付".
        switch (Integer.parseInt(cardType)) {
            case 0:
                tvContent.setText(Html.fromHtml("含一年3次任意家电的任何需求上门服务费<br>含一件用户事先指定的离购买日不超过五年的任意家电一年延保费"));
                totalFee = "300";
                break;
            case 1:
                totalFee = "600";
                tvContent.setText(Html.fromHtml("含一年12次任意家电的任何需求上门服务费<br>含一件离购买日不超过五年的任意家电一年延保费"));
                break;
            case 2:
                totalFee = "960";
                tvContent.setText(Html.fromHtml("针对企业用户<br>含一年10次任意家电的任何需求上门服务费"));
                break;
            case 3:
                totalFee = "1680";
                tvContent.setText(Html.fromHtml("针对企业用户<br>含一年20次任意家电的任何需求上门服务费"));
                break;
        }

        tvConfirm.setText("￥" + totalFee + "  确认支付");

        edtInviteNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edtCradNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The lookup fires once the text is longer than five characters and again on every
                // later edit, so typing "1234567" sends two requests, one at the sixth and one at
                // the seventh character.
                if (StringUtil.isNotEmpty(s) && s.toString().length() > 5 && !isShow) {
                    getPhoneBycardnum(s.toString());
                }
                // The confirm button is only clickable while the card number is non-empty;
                // clearing the field disables it again.
                if (StringUtil.isNotEmpty(s) && s.toString().length() > 0) {
                    tvConfirm.setBackgroundResource(R.drawable.shape_maincolor_bg);
                    tvConfirm.setClickable(true);
                } else {
                    tvConfirm.setBackgroundResource(R.drawable.active_card_btn);
                    tvConfirm.setClickable(false);
                }
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        ctx = this;
        tv_center_title.setText("快服服务卡");
        edtCradNum = (EditText) findViewById(R.id.buycarddetail_edtCardnum);
        edtInviteNum = (EditText) findViewById(R.id.buycarddetail_edtInviteNum);
        tvConfirm = (TextView) findViewById(R.id.buycarddetail_tvConfirm);
        tvGenerate = (TextView) findViewById(R.id.buycarddetail_tvGenerate);
        tvContent = (TextView) findViewById(R.id.buycarddetail_tvContent);
    }

    private void initListener() {
        // All three clicks land in onClick below, which first lets the base class handle the
        // event.
        tv_left_title_layout.setOnClickListener(this);
        tvGenerate.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.buycarddetail_tvGenerate:
                generate();
                break;
            case R.id.buycarddetail_tvConfirm:
                // A card number is required. With an invite code and a generated card, the user
                // confirms the code first; with no invite code and the reminder not yet dismissed,
                // the user is asked once; otherwise the order is placed directly. For example, a
                // typed card number whose lookup filled the invite field goes straight to buyCard,
                // because isShowDig is still false.
                if (StringUtil.isNotEmpty(edtCradNum.getText().toString())) {

                    if (StringUtil.isNotEmpty(edtInviteNum.getText().toString()) && isShowDig) {
                        isShowConfirmPhonedig();
                    } else if (isShowDig1 && StringUtil.isEmpty(edtInviteNum.getText().toString())) {
                        isShowPhonedig();
                    } else {
                        buyCard();
                    }
                } else {
                    Tool.showToast(ctx, "卡号不能为空");
                }
                break;
            case R.id.tv_left_title_layout:
                finish();
                break;
        }
    }

    /**
     * "更改" only closes the dialog so the code can be edited; "确定" sends checkPhoneIsExist, and
     * only a successful reply (requestId 3) goes on to buyCard.
     */
    private void isShowConfirmPhonedig() {
        final DefaultDialog defaultDialog = new DefaultDialog(ctx);
        defaultDialog.setTitle("您输入的邀请码为：" + edtInviteNum.getText().toString());
        defaultDialog.setRightTitle("更改");
        defaultDialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultDialog.cancel();
            }
        });
        defaultDialog.setLeftTitle("确定");
        defaultDialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultDialog.dismiss();
                checkPhoneIsExist(edtInviteNum.getText().toString());
            }
        });
        defaultDialog.show();
    }

    /**
     * "我要去填" returns focus to the invite field without buying, while "真的不填" buys at once.
     */
    private void isShowPhonedig() {
        final DefaultDialog defaultDialog = new DefaultDialog(ctx);
        defaultDialog.setTitle("您没有填写邀请码哦！");
        defaultDialog.setRightTitle("真的不填");
        defaultDialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before buyCard so that, if the order fails, the next confirm skips this
                // dialog.
                isShowDig1 = false;
                buyCard();
                defaultDialog.cancel();
            }
        });
        defaultDialog.setLeftTitle("我要去填");
        defaultDialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultDialog.dismiss();
                edtInviteNum.requestFocus();
            }
        });
        defaultDialog.show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    /**
     * Asks the server for a random card of the current type, and the requestId 1 branch writes its
     * serial into the card number field.
     */
    public void generate() {
        RequestParams params = new RequestParams();
        params.requestId = 1;
        params.addBodyParameter("cardType", cardType);
        String url = HttpApi.getUrl("cardController/getNoSalesManOfRandomCard.do");
        requestData(params, url);
    }

    /**
     * Sends the typed serial with the card type, and the requestId 2 branch puts the returned obj
     * into the invite field.
     */
    public void getPhoneBycardnum(String cardNum) {
        RequestParams params = new RequestParams();
        params.requestId = 2;
        params.addBodyParameter("cardSer", cardNum);
        params.addBodyParameter("cardType", cardType);
        String url = HttpApi.getUrl("cardController/getSaleManPhoneByCardSer.do");
        requestData(params, url);
    }

    /**
     * A failed check only shows the server message, so the purchase stops there and the user can
     * change the code.
     */
    public void checkPhoneIsExist(String phone) {
        RequestParams params = new RequestParams();
        params.requestId = 3;
        params.addBodyParameter("phone", phone);
        String url = HttpApi.getUrl("cardController/checkPhoneIsExist.do");
        requestData(params, url);
    }

    /**
     * The invite field goes in as saleManPhone even when empty, and the buyer's phone comes from
     * the application's current account.
     */
    public void buyCard() {
        RequestParams params = new RequestParams();
        params.requestId = 4;
        params.addBodyParameter("phone", TvClientApplication.getInstanse().getmAccount().getPhone());
        params.addBodyParameter("totalFee", totalFee);
        params.addBodyParameter("cardType", cardType);
        params.addBodyParameter("cardSer", edtCradNum.getText().toString());
        params.addBodyParameter("saleManPhone", edtInviteNum.getText().toString());
        String url = HttpApi.getUrl("cardController/unifiedTvKeyCardOrder.do");
        requestData(params, url);
    }

    /**
     * Each call shows a progress dialog, and both callbacks remove it. Because params is captured
     * as final, its requestId tells onSuccess which request answered, and responseBean.obj holds
     * the JSON text for the request-specific bean.
     */
    public void requestData(final RequestParams params, String url) {
        showProgressDialog(BuyCardDetailActivity.this);
        MyHttpRequest.sendPost(params, url, new ManagerCallBack<String>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String returnContent) {
                super.onSuccess(returnContent);
                ResponseBean responseBean = JSON.parseObject(returnContent, ResponseBean.class);
                if (params.requestId == 1) {
                    // isShow is set before setText below, so the text watcher that the new card
                    // number triggers skips the salesman lookup.
                    isShow = true;
                    isShowDig = true;
                    CardBean cb = JSON.parseObject(responseBean.obj, CardBean.class);
                    edtCradNum.setText(cb.getCardSer());
                    edtInviteNum.requestFocus();

                } else if (params.requestId == 2) {
                    // A card without a salesman answers a null obj, which leaves the field empty.
                    edtInviteNum.setText(responseBean.obj == null ? "" : responseBean.obj);
                    // Hides the keyboard that was opened for the card number, and keeps the
                    // confirm button in its active colour after the invite field changes.
                    Tool.hiddenSoftKeyboard(ctx, edtCradNum);
                    tvConfirm.setBackgroundResource(R.drawable.shape_maincolor_bg);
                } else if (params.requestId == 3) {
                    buyCard();
                } else if (params.requestId == 4) {
                    WxPayBean wxPayBean = JSON.parseObject(responseBean.obj, WxPayBean.class);
                    // Payment starts only when the reply carries a non-empty prepay_id; otherwise
                    // the dialog closes with no further action.
                    if (wxPayBean != null && StringUtil.isNotEmpty(wxPayBean.prepay_id)) {
                        WXUtils wxu = new WXUtils(ctx);
                        wxu.genPayReq(wxPayBean.prepay_id);
                    }
                }
                removeProgressDialog();
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                Tool.showToast(ctx, msg);
                removeProgressDialog();
            }
        });
    }
}
