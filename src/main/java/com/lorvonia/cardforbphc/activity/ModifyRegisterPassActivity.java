/*
 * Lets a signed-in user change the account password and then forces a fresh login. modifyPass
 * validates three trimmed fields in a fixed order. It then builds a transaction 3018 request
 * carrying the stored mobile number and token plus MD5 digests of the old and new passwords, and
 * posts it through CitizenCardRestClient. A "000000" reply runs exit, which clears the stored
 * account, sends the ActivityFinsh broadcast and opens LoginActivity, while any other code toasts
 * the server message.
 */
package com.lorvonia.cardforbphc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.utils.account.AccountUtil;
import com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient;
import com.lorvonia.cardforbphc.utils.log.DebugLog;
import com.lorvonia.cardforbphc.utils.md5.Str2MD5;
import com.lorvonia.cardforbphc.utils.string.StringEntityExt;
import com.lorvonia.cardforbphc.variable.BroadcastAction;
import com.lorvonia.cardforbphc.variable.Gvariable;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**修改密码页
 *
 */
public class ModifyRegisterPassActivity extends BaseNfcCardNoActivity implements View.OnClickListener {

    private LinearLayout mBack;
    private EditText mOldPass;
    private EditText mNewPass;
    private EditText mConPass;
    private TextView mModifyPass;


    /**
     * These hold the last trimmed values read by modifyPass and are overwritten on every click.
     */
    private String oldPass;
    private String newPass;
    private String conPass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_register_pass);
        init();

    }

    private void init(){
        initView();
    }
    private void initView(){
        mBack = (LinearLayout)findViewById(R.id.modify_register_pass_back);
        mOldPass = (EditText)findViewById(R.id.modify_register_pass_old_pass);
        mNewPass = (EditText)findViewById(R.id.modify_register_pass_new_pass);
        mConPass = (EditText)findViewById(R.id.modify_register_pass_con_pass);
        mModifyPass = (TextView)findViewById(R.id.modify_register_pass_modify_pass);

        // Both controls share this activity as their listener, and onClick dispatches on the view
        // id.
        mBack.setOnClickListener(this);
        mModifyPass.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.modify_register_pass_back://返回上一页
                actFinish();
                break;
            case R.id.modify_register_pass_modify_pass://修改密码
                modifyPass();
                break;
            default:
                break;
        }

    }

    /**
     * 获取修改密码上传至服务器的json
     *
     * @return 修改密码json
     * @throws Exception
     */
    private String getModifyPassJson(String newPass, String oldPass) throws Exception {
        // Mobile and token come from the account stored through AccountUtil, not from this screen.
        String mobile = AccountUtil.getMobile(getApplicationContext());
        String token = AccountUtil.getToken(getApplicationContext());

        JSONObject requestObject=new JSONObject();
        JSONObject head=new JSONObject();
        head.put("trcd", "3018");
        JSONObject body=new JSONObject();
        body.put("MOBILE",mobile);
        body.put("TOKEN",token);
        // Both passwords are sent only as Str2MD5 digests of the values already trimmed in
        // modifyPass.
        body.put("NEW_PASSWORD",Str2MD5.MD5(newPass));
        body.put("OLD_PASSWORD",Str2MD5.MD5(oldPass));

        requestObject.put("head", head);
        requestObject.put("body", body);

        return requestObject.toString();
    }
    /**
     * 修改密码
     */
    private void modifyPass() {

        // Trimming means surrounding spaces do not count toward the six-character minimum. For
        // example, "  abc12 " becomes "abc12", length 5, and is rejected.
        oldPass = mOldPass.getText().toString().trim();
        newPass = mNewPass.getText().toString().trim();
        conPass = mConPass.getText().toString().trim();
        // Checks run in order and only the first failing one is shown: empty old, short old, empty
        // new, short new, empty confirmation, mismatch. The confirmation needs no length check of
        // its own, because it must equal the already checked new password.
        if (oldPass.length() == 0){
            Toast.makeText(this,"原密码不能为空",Toast.LENGTH_SHORT).show();
        }else if (oldPass.length() < 6){
            Toast.makeText(this,"至少6位任意字符",Toast.LENGTH_SHORT).show();
        }else if (newPass.length() == 0){
            Toast.makeText(this,"新密码不能为空",Toast.LENGTH_SHORT).show();
        }else if (newPass.length() < 6){
            Toast.makeText(this,"至少6任意字符",Toast.LENGTH_SHORT).show();
        }else if (conPass.length() == 0){
            Toast.makeText(this,"确认码不能为空",Toast.LENGTH_SHORT).show();
        }else if (!newPass.equals(conPass)){
            Toast.makeText(this,"两次密码输入不同",Toast.LENGTH_SHORT).show();
        }else{
            // The dialog is closed by onFailure or onFinish; onSuccess leaves it to onFinish.
            showLoadingDialog(this);
            StringEntity requestStringEntity = null;
            try {
                String requestString = getModifyPassJson(newPass,oldPass);
                requestStringEntity = new StringEntityExt(requestString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (requestStringEntity != null) {
                CitizenCardRestClient.post(this, requestStringEntity, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        String s = response.toString();
                        DebugLog.d("appdebug", s);

                        try {
                            JSONObject jsonObject = response.getJSONObject("body");
                            // getString throws when RTN_CODE or RTN_MSG is absent, so such a reply
                            // only prints the exception and shows no message.
                            String RTN_CODE = jsonObject.getString("RTN_CODE");
                            String RTN_MSG = jsonObject.getString("RTN_MSG");
                            if ("000000".equals(RTN_CODE)) {
                                exit();
                            } else {
                                showToastMessage(getApplicationContext(), RTN_MSG);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoadingDialog();
                    }
                });
            }
        }
    }

    protected void exit() {
        Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();

        // Both Gvariable.AccountBean and the stored account are cleared before LoginActivity
        // starts, so the user has to sign in again with the new password.
        Gvariable.AccountBean = null;
        AccountUtil.exit(getApplicationContext());

        // The ActivityFinsh broadcast goes out before this activity finishes and LoginActivity is
        // shown.
        Intent intent = new Intent(BroadcastAction.ActivityFinsh);
        sendBroadcast(intent);

        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(loginIntent);
        finish();
    }
}
