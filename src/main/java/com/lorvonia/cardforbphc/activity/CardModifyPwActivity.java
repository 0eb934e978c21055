/*
 * Drives a two-screen change of the card service password. On creation it asks the server for the
 * account's bound cards and, if one comes back, fills the card number field from the first entry
 * and locks it; each new NFC intent is also passed to NfcHandler along with that field. Submitting
 * the form validates the four inputs, signs the old password and sends a check request, and that
 * reply supplies the mobile number (transMobileNo) that every later step reuses. The code screen
 * then requests an SMS code, runs a 120-second resend countdown, verifies the typed code and
 * finally sends the signed old and new passwords, closing the activity on success.
 */
package com.lorvonia.cardforbphc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.nfc.NfcHandler;
import com.lorvonia.cardforbphc.utils.account.AccountUtil;
import com.lorvonia.cardforbphc.utils.check.CheckDataFormat;
import com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient;
import com.lorvonia.cardforbphc.utils.string.StringEntityExt;
import com.lorvonia.cardforbphc.utils.tdes.PhoneAppDataUtil;
import com.lorvonia.cardforbphc.variable.Gvariable;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request is a JSON object with a head holding a trcd code and a body of upper-case fields,
 * posted through CitizenCardRestClient. The card, check and modify replies treat a body RTN_CODE
 * of "000000" as success, while the code check expects the string "true".
 */
public class CardModifyPwActivity extends BaseNfcCardNoActivity implements View.OnClickListener {
    private ImageView modifyBack;
    private View cardModifyContainer;
    private EditText cardNoTextView, cardOldPwTextView, cardNewPwTextView, cardRepeatPwTextView;
    private Button cardGetCodeBtn;
    /**
     * Mobile number of the logged-in account, used by the bound-card and password-check requests;
     * the SMS steps use transMobileNo instead.
     */
    private String userMobileNo;
    /**
     * True from initData until the bound-card reply is handled. While it is true, the first window
     * focus shows the loading dialog, so the dialog only appears if that reply has not arrived
     * yet.
     */
    private boolean loadInitTag;
    /**
     * Account token read in initData and sent in the bound-card, check and modify request bodies.
     */
    private String token;
    private View cardReceiveContainer;
    private TextView cardReceivePhoneTextView;
    private EditText cardReceiveCodeTextView;
    /**
     * Tapping this container triggers a resend, but only after the countdown has finished.
     */
    private View cardReceiverCountContainer;
    private TextView cardReceiveCountTimeTextView, cardReceiveRepeatSendTextView;
    private Handler handler;
    private int countSeconds;
    private Button cardChangePwBtn;
    /**
     * Mobile number from the MOBILE field of a successful password check, and null until then.
     * swipeViewShow(1), the code requests and the final modify request all read it, so the check
     * has to succeed first.
     */
    private String transMobileNo;
    /**
     * Resend countdown, replaced by a fresh 120 s timer on each code request and cancelled in
     * onDestroy.
     */
    private TimeCount mTimeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        // initView runs first because initData calls swipeViewShow, which touches the containers.
        // initCardMessage comes last because its request needs the mobile number and token that
        // initData loads.
        initView();
        initData();
        initCardMessage();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The dialog is shown here, on the first gained focus only, because the flag is cleared at
        // once. If the bound-card reply has already cleared the flag, nothing is shown.
        if (hasFocus && loadInitTag) {
            showLoadingDialog(this);
            loadInitTag = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A CountDownTimer keeps posting callbacks after the activity is gone, so it is stopped
        // here; initData creates it during onCreate.
        mTimeCount.cancel();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Each new intent delivered to this activity is handed to NfcHandler together with the
        // card number field.
        NfcHandler.getInstance().onCitizenCardHas(intent, cardNoTextView);
    }
    /**
     * Binds the views; the back arrow, get-code button, countdown container and submit button all
     * route to onClick.
     */
    public void initView(){
        modifyBack = (ImageView)findViewById(R.id.modify_pass_top_back );
        modifyBack.setOnClickListener(this);
        cardModifyContainer = findViewById(R.id.card_modify_pass_container);
        cardNoTextView = (EditText)findViewById(R.id.modify_pass_card_no);
        cardOldPwTextView   = (EditText)findViewById(R.id.modify_pass_old_password);
        cardNewPwTextView = (EditText)findViewById(R.id.modify_pass_new_password );
        cardRepeatPwTextView = (EditText)findViewById(R.id.modify_pass_repeat_password );
        cardGetCodeBtn = (Button)findViewById(R.id.card_modify_pass_get_code_button );
        cardGetCodeBtn.setOnClickListener(this);
        cardReceiveContainer = findViewById(R.id.card_modify_pass_receive_container );
        cardReceivePhoneTextView = (TextView)findViewById(R.id.card_modify_pass_receive_mobile_no   );
        cardReceiveCodeTextView = (EditText)findViewById(R.id.card_modify_pass_receive_code_no);
        cardReceiverCountContainer = findViewById(R.id.modify_card_pass_count_container );
        cardReceiveCountTimeTextView = (TextView)findViewById(R.id.modify_card_count_text);
        cardReceiveRepeatSendTextView = (TextView)findViewById(R.id.modify_card_repeat_send);
        cardChangePwBtn = (Button)findViewById(R.id.card_modify_pass_rquest_btn  );

        //listener
        cardReceiverCountContainer.setOnClickListener(this);
        cardChangePwBtn.setOnClickListener(this);
    }

    public void initData(){
        loadInitTag =true;
        // Both values are read from AccountUtil once, and later requests use these cached copies.
        userMobileNo = AccountUtil.getMobile(this);
        token =  AccountUtil.getToken(this);

        handler = new Handler();
        countSeconds = Gvariable.COUNT_TIME;

        //swipe show
        swipeViewShow(0);

        //init count time(120s)
        mTimeCount = new TimeCount(120000,1000);
    }
    /**
     * Any exception while building or posting the bound-card request is only printed, and the card
     * field stays editable.
     */
    public void initCardMessage(){
        try {
            requestBindCardDetail();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Shows the server's card number and makes the field non-focusable so it cannot be typed into.
     * It is only called when the bound-card reply contains a number.
     */
    public void setCardNoStyle(String citizenCardNo){
       cardNoTextView.setFocusable(false);
       cardNoTextView.setFocusableInTouchMode(false);
       cardNoTextView.setText(citizenCardNo);
    }
    @Override
    public void onBackPressed() {
        // Back on the code screen returns to the form instead of leaving. On the form it closes
        // normally, and if neither container is visible the press is ignored.
        if(cardReceiveContainer.getVisibility() == View.VISIBLE){
            swipeViewShow(0);
        }else if(cardModifyContainer.getVisibility() == View.VISIBLE){
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The top arrow mirrors onBackPressed, but it leaves the form through actFinish.
            case R.id.modify_pass_top_back:
                if(cardReceiveContainer.getVisibility() == View.VISIBLE){
                    swipeViewShow(0);
                    break;
                }else if(cardModifyContainer.getVisibility() == View.VISIBLE){
                    actFinish();
                    break;
                }
                // neither container visible: falls through to the get-code handling
            case R.id.card_modify_pass_get_code_button:
                // The old password is signed with PhoneAppDataUtil and sent with the account
                // mobile number only after all four fields pass checkInputFormat; the new password
                // is not sent at this step.
                if(checkInputFormat()){
                    String cardNoString = cardNoTextView.getText().toString();
                    String oldPassTextString =  cardOldPwTextView.getText().toString();
                    String oldPassString =  PhoneAppDataUtil.signServicePassword(oldPassTextString);
                    try{
                        requestCheckCardPass(cardNoString,oldPassString,userMobileNo);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.modify_card_pass_count_container:
                // The resend label only becomes visible when TimeCount finishes, so taps during
                // the countdown do nothing. The resend goes to transMobileNo, not to the account
                // number.
                if(cardReceiveRepeatSendTextView.getVisibility() == View.VISIBLE){
                    try{
                        requestModifyPassCode(transMobileNo);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.card_modify_pass_rquest_btn:
                String vCodeString = cardReceiveCodeTextView.getText().toString();
                // A blank code is rejected before the format check, and only a code accepted by
                // CheckDataFormat.checkVcodeString reaches the server.
                if(vCodeString == null || vCodeString.trim().length() == 0)
                {
                    Toast.makeText(this,"验证码不能为空",Toast.LENGTH_SHORT).show();
                }else if(!CheckDataFormat.checkVcodeString(vCodeString)){
                    Toast.makeText(this,"验证码格式错误",Toast.LENGTH_SHORT).show();
                }else{
                  try {
                      checkVcode(vCodeString);
                  }catch (Exception e){
                      e.printStackTrace();
                  }
                }
                break;

        }
    }

    /**
     * Checks the card number, old, new and repeated password in that order and stops at the first
     * problem, so at most one toast appears per tap. Each password must be non-blank and pass
     * checkCardServicePass, and the new and repeated texts must match exactly, including any
     * whitespace, because trim is used only for the blank test. Only then is true returned.
     */
    public boolean  checkInputFormat(){
        boolean isResult = false;
        String inputCardNo  = cardNoTextView.getText().toString();
        if(inputCardNo == null || inputCardNo.trim().length() == 0){
            Toast.makeText(this,"卡号不能为空",Toast.LENGTH_SHORT).show();
        }else if(!CheckDataFormat.checkCardNo(inputCardNo)){
            Toast.makeText(this,"卡号格式错误",Toast.LENGTH_SHORT).show();
        }else{
            String inputOldPass = cardOldPwTextView.getText().toString();
            if(inputOldPass == null || inputOldPass.trim().length() == 0){
                Toast.makeText(this,"原密码不能为空",Toast.LENGTH_SHORT).show();
            }else if(!CheckDataFormat.checkCardServicePass(inputOldPass)){
                Toast.makeText(this,"原密码输入不正确",Toast.LENGTH_SHORT).show();
            }else{

                String inputNewPass = cardNewPwTextView.getText().toString();
                if(inputNewPass == null || inputNewPass.trim().length() == 0){
                    Toast.makeText(this,"新密码不能为空",Toast.LENGTH_SHORT).show();
                }else if(!CheckDataFormat.checkCardServicePass(inputNewPass)){
                    Toast.makeText(this,"新密码输入不正确",Toast.LENGTH_SHORT).show();
                }else{
                    String inputReaptPass = cardRepeatPwTextView.getText().toString();
                    if(inputReaptPass == null || inputReaptPass.trim().length()==0){
                        Toast.makeText(this,"重复密码不能为空",Toast.LENGTH_SHORT).show();
                    }else if(!CheckDataFormat.checkCardServicePass(inputReaptPass)){
                        Toast.makeText(this,"重复密码输入不正确",Toast.LENGTH_SHORT).show();
                    }else{
                        if(!inputNewPass.equals(inputReaptPass)){
                            Toast.makeText(this,"新密码与重复密码不一致",Toast.LENGTH_SHORT).show();
                        }else{
                            isResult  = true;

                        }
                    }
                }
            }
        }
        return isResult;
    }

    /**
     * 0 shows the form and hides the code screen, and 1 does the reverse and fills in the masked
     * number; any other value changes nothing. INVISIBLE rather than GONE keeps the hidden
     * screen's layout space.
     */
    public void swipeViewShow(int show){
       switch (show){
           case 0:
               cardModifyContainer.setVisibility(View.VISIBLE);
               cardReceiveContainer.setVisibility(View.INVISIBLE);
               break;
           case 1:
               cardModifyContainer.setVisibility(View.INVISIBLE);
               cardReceiveContainer.setVisibility(View.VISIBLE);
               // Masking needs transMobileNo to be non-null and at least 11 characters long, or
               // substring throws. It keeps the first three characters and those at indices 8 to
               // 10, so "12345678901" is shown as "123*****901".
               String _start = transMobileNo.substring(0,3);
               String _end = transMobileNo.substring(8,11);
               cardReceivePhoneTextView.setText("验证码已发送至："+""+_start+"*****"+_end);
               break;
       }
    }
    /**
     * Builds {"head":{"trcd":"3009"},"body":{"MOBILE":...,"TOKEN":...}}. The parameter hides the
     * field of the same name, while the token comes from the field. With org.json, putting a null
     * value removes the key, so a missing token or mobile just leaves that entry out.
     */
    public String parseBindCardRequestJson(String userMobileNo) throws JSONException {
        JSONObject requestObject = new JSONObject();
        JSONObject bodyRequest = new JSONObject();

        bodyRequest.put("MOBILE",userMobileNo);
        bodyRequest.put("TOKEN",token);
        JSONObject headRequest = new JSONObject();
        headRequest.put("trcd","3009");

        requestObject.put("head",headRequest);
        requestObject.put("body",bodyRequest);
        return requestObject.toString();
    }
    /**
     * The reply is handled in the JsonHttpResponseHandler callbacks, and onFinish dismisses the
     * loading dialog after success or failure, including when parsing inside onSuccess throws and
     * is caught.
     */
    public void requestBindCardDetail() throws Exception{
        String requestString = parseBindCardRequestJson(userMobileNo);

        //create StringEntity
        StringEntity entity = new StringEntityExt(requestString);

        CitizenCardRestClient.post(CardModifyPwActivity.this, entity, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("responseString",""+response.toString());
                try{
                    JSONObject body = response.getJSONObject("body");
                    String rtnCode = null;
                    // A missing RTN_CODE leaves rtnCode null, which fails the equals test and is
                    // handled as an error reply.
                    if(body.has("RTN_CODE")){
                        rtnCode = body.getString("RTN_CODE");
                    }
                   if("000000".equals(rtnCode)){

                       JSONArray cardList = null;
                       if(body.has("CARD_LIST")){
                            cardList = body.getJSONArray("CARD_LIST");
                       }
                       String citizenCardNo  = null;
                       // An empty or absent CARD_LIST, or a first entry without CITIZEN_CARD_NO,
                       // leaves the card field unchanged and editable.
                       if((cardList!=null)&&(cardList.length()!=0)){
                           // only the first bound card is used
                           JSONObject lItem = cardList.getJSONObject(0);
                           if(lItem.has("CITIZEN_CARD_NO")){
                               citizenCardNo = lItem.getString("CITIZEN_CARD_NO");
                           }
                       }
                       if(citizenCardNo!=null){
                           setCardNoStyle(citizenCardNo);
                       }
                       dismissLoadingDialog();
                       // Clearing the flag here stops onWindowFocusChanged from showing a dialog
                       // after the reply has already arrived.
                       loadInitTag = false;

                   }else{
                       // Error replies show no message, and the form stays editable for manual
                       // entry.
                       dismissLoadingDialog();
                       loadInitTag = false;
                   }

                }catch (Exception e){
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
    /**
     * cardOldPass is expected to be already signed by PhoneAppDataUtil, as onClick passes it. NAME
     * and PAPER_NO are sent as empty strings, so they stay in the body, unlike null values, which
     * put would drop.
     */
    public String parseCheckPassRequestJson(String cardNo,String cardOldPass,String userMobileNo) throws JSONException {


        JSONObject requestObject = new JSONObject();
        JSONObject bodyRequest = new JSONObject();

        bodyRequest.put("MOBILE",userMobileNo);
        bodyRequest.put("CITIZEN_CARD_NO",cardNo);
        bodyRequest.put("NAME","");
        bodyRequest.put("PAPER_NO","");
        bodyRequest.put("SERVER_PASSWORD",cardOldPass);
        bodyRequest.put("TOKEN",token);
        bodyRequest.put("QUERY_TYPE","1");

        JSONObject headRequest = new JSONObject();
        headRequest.put("trcd","3025");

        requestObject.put("head",headRequest);
        requestObject.put("body",bodyRequest);
        return requestObject.toString();

    }

    /**
     * The loading dialog is shown before posting, and onFinish closes it after either outcome. The
     * code request started from the success branch shows no dialog of its own.
     */
    public void requestCheckCardPass(String cardNo,String password,String userMobileNo) throws Exception{
        showLoadingDialog(CardModifyPwActivity.this);
        String requestString = parseCheckPassRequestJson(cardNo,password,userMobileNo);
        //create StringEntity
        StringEntity entity = new StringEntityExt(requestString);

        CitizenCardRestClient.post(CardModifyPwActivity.this, entity, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {
                    Log.e("responseString",response.toString()+"-");
                    JSONObject body = response.getJSONObject("body");
                    String rtnCode = null;
                    String rtnMessage = null;
                    String bussinessMessage = null;
                    if(body.has("RTN_CODE")){
                        rtnCode = body.getString("RTN_CODE");
                    }
                    // On success the server message is still shown. RTN_MSG is preferred, and
                    // BusinessRetMsg is used only when RTN_MSG is absent.
                    if("000000".equals(rtnCode)){
                        if(body.has("RTN_MSG")){
                            rtnMessage = body.getString("RTN_MSG");
                        }
                        if(body.has("BusinessRetMsg")){
                            bussinessMessage = body.getString("BusinessRetMsg");
                        }
                        String errorMessage = rtnMessage!=null?rtnMessage:bussinessMessage;
                        showToastMessage(CardModifyPwActivity.this,errorMessage);
                        // The SMS steps use the MOBILE from this reply. It has to be stored before
                        // swipeViewShow(1), which masks it. Without MOBILE the form stays up and
                        // no code is sent.
                        transMobileNo = body.has("MOBILE")?body.getString("MOBILE"):null;
                        if(transMobileNo!=null){
                            //send verification code
                            swipeViewShow(1);
                            try{
                                requestModifyPassCode(transMobileNo);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }else{
                        // Error replies use the same message choice and leave the user on the
                        // form.
                        if(body.has("RTN_MSG")){
                            rtnMessage = body.getString("RTN_MSG");
                        }
                        if(body.has("BusinessRetMsg")){
                            bussinessMessage = body.getString("BusinessRetMsg");
                        }
                        String errorMessage = rtnMessage!=null?rtnMessage:bussinessMessage;
                        showToastMessage(CardModifyPwActivity.this,errorMessage);
                    }
                }catch (Exception e){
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
    /**
     * The same BUSINESSTYPE "07" is sent in the code-check and modify bodies, so a change here
     * means checking those builders too.
     */
    public String parseGetCodeRequestJson(String mobileNo) throws JSONException {

        JSONObject requestObject = new JSONObject();
        JSONObject bodyRequest = new JSONObject();

        bodyRequest.put("MOBILE",mobileNo);
        bodyRequest.put("BUSINESSTYPE","07");

        JSONObject headRequest = new JSONObject();
        headRequest.put("trcd","3002");

        requestObject.put("head",headRequest);
        requestObject.put("body",bodyRequest);

        return requestObject.toString();
    }
    /**
     * Restarts the countdown before posting, so every send, including a resend, gives a full 120 s
     * and hides the resend label until it ends. The reply body is not read.
     */
    public void requestModifyPassCode(String mobileNo) throws  Exception{
        String requestString = parseGetCodeRequestJson(mobileNo);
        //create StringEntity
        StringEntity entity = new StringEntityExt(requestString);
        mTimeCount.cancel();
        mTimeCount = new TimeCount(120000,1000);
        mTimeCount.start();
        CitizenCardRestClient.post(CardModifyPwActivity.this, entity, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            }
        });
    }
    /**
     * Reads transMobileNo from the field rather than from a parameter, so it only builds a usable
     * body after a successful password check.
     */
    public String parseCheckCodeRequestJson(String vCode) throws JSONException {

        JSONObject requestObject = new JSONObject();
        JSONObject bodyRequest = new JSONObject();

        bodyRequest.put("MOBILE",transMobileNo);
        bodyRequest.put("VCODE",vCode);
        bodyRequest.put("BUSINESSTYPE","07");

        JSONObject headRequest = new JSONObject();
        headRequest.put("trcd","3003");


        requestObject.put("head",headRequest);
        requestObject.put("body",bodyRequest);

        return requestObject.toString();

    }
    public void  checkVcode(String vCode) throws Exception{
        // This shows a dialog for the verification call, which is dismissed on the failure branches
        // or later by requestModifyPass.
        showLoadingDialog(CardModifyPwActivity.this);
        String requestString = parseCheckCodeRequestJson(vCode);
        StringEntity entity = new StringEntityExt(requestString);
        CitizenCardRestClient.post(CardModifyPwActivity.this, entity, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try{
                    JSONObject body = response.getJSONObject("body");
                    // Success here depends on RTN_CODE being the string "true", unlike the
                    // "000000" that the other replies use; a missing code becomes "false" and
                    // takes the failure branch.
                    String rtnCode = body.has("RTN_CODE")? body.getString("RTN_CODE"):"false";
                    if("true".equals(rtnCode)){
                      // The form fields are read again at this point, and both passwords go
                      // through the same signServicePassword call as in the check step. The local
                      // vCode hides the parameter and rereads the code field.
                      String cardNo =  cardNoTextView.getText().toString();
                      String oldPassText = cardOldPwTextView.getText().toString();
                      String oldPass  = PhoneAppDataUtil.signServicePassword(oldPassText);
                      String newPassText = cardNewPwTextView.getText().toString();
                      String newPass = PhoneAppDataUtil.signServicePassword(newPassText);
                      String vCode = cardReceiveCodeTextView.getText().toString();
                      // The loading dialog shown in checkVcode stays up through this call. This
                      // handler has no onFinish, so the dialog is dismissed by requestModifyPass
                      // or by the failure branches below.
                      requestModifyPass(cardNo,oldPass,newPass,transMobileNo,vCode);

                    }else{
                        Toast.makeText(CardModifyPwActivity.this,"验证失败",Toast.LENGTH_SHORT).show();
                        dismissLoadingDialog();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                dismissLoadingDialog();
            }

            // Non-JSON error bodies arrive on this overload. Casting null to JSONObject selects
            // the other overload, so the dialog is still dismissed.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }
    /**
     * oldPass and newPass arrive already signed. mobileNo is the transMobileNo that checkVcode
     * passes, and TOKEN comes from the field.
     */
    public String parseModifyPassJson(String cardNo,String oldPass,String newPass,String mobileNo,String vCode) throws JSONException {

        JSONObject requestObject = new JSONObject();
        JSONObject bodyRequest = new JSONObject();

        bodyRequest.put("CITIZEN_CARD_NO",cardNo);
        bodyRequest.put("OLD_PASSWORD",oldPass);
        bodyRequest.put("NEW_PASSWORD",newPass);
        bodyRequest.put("MOBILE",mobileNo);
        bodyRequest.put("TOKEN",token);
        bodyRequest.put("VCODE",vCode);
        bodyRequest.put("BUSINESSTYPE","07");

        JSONObject headRequest = new JSONObject();
        headRequest.put("trcd","3013");


        requestObject.put("head",headRequest);
        requestObject.put("body",bodyRequest);
        return requestObject.toString();
    }
    /**
     * A "000000" reply closes the activity and shows a success toast. Any other code leaves the
     * code screen up and shows RTN_MSG, or BusinessRetMsg when RTN_MSG is absent.
     */
    public void requestModifyPass(String cardNo,String oldPass,String newPass,String mobileNo,String vCode) throws Exception{
        String requestString = parseModifyPassJson(cardNo,oldPass,newPass,mobileNo,vCode);
        StringEntity entity = new StringEntityExt(requestString);
        CitizenCardRestClient.post(CardModifyPwActivity.this, entity, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("modify_response",""+response.toString());
                try{
                    JSONObject body = response.getJSONObject("body");
                    String rtnCode = body.has("RTN_CODE")? body.getString("RTN_CODE"):null;
                    if("000000".equals(rtnCode)){
                        finish();
                        Toast.makeText(CardModifyPwActivity.this,"卡服务密码修改成功",Toast.LENGTH_SHORT).show();
                    }else{
                        dismissLoadingDialog();
                        String rtnMessage =  body.has("RTN_MSG")?body.getString("RTN_MSG"):null;
                        String bussinessMessage = null;
                        if(body.has("BusinessRetMsg")){
                            bussinessMessage = body.getString("BusinessRetMsg");
                        }
                        String errorMessage = rtnMessage!=null?rtnMessage:bussinessMessage;
                        showToastMessage(CardModifyPwActivity.this,errorMessage);
                    }
                }catch (Exception e){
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
    /**
     * An inner class, so that its callbacks can reach the activity's countdown and resend labels.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            cardReceiveCountTimeTextView.setVisibility(View.INVISIBLE);
            cardReceiveRepeatSendTextView.setVisibility(View.VISIBLE);

        }
        @Override
        public void onTick(long millisUntilFinished){//计时过程显示
            cardReceiveCountTimeTextView.setVisibility(View.VISIBLE);
            cardReceiveRepeatSendTextView.setVisibility(View.INVISIBLE);
            cardReceiveCountTimeTextView.setText(millisUntilFinished / 1000+"");
        }
    }
}
