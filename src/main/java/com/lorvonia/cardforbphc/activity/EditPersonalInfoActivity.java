/*
 * Shows the signed-in account's profile from Gvariable.AccountBean and lets the user replace the
 * avatar. Tapping the avatar opens a system picker, and onActivityResult hands the picked Uri to
 * startPhotoZoom, which starts a crop activity. The cropped image comes back in one of two ways:
 * as a Uri in the result Intent below API 19, or as a JPEG the cropper wrote into the app's
 * external pictures folder on API 19 and later. Either way sendHead posts it as Base64 inside a
 * JSON request, and on success stores the bitmap in Gvariable.Head, which bindView prefers on
 * every resume. A broadcast receiver registered in init closes the screen when the finish action
 * arrives, and onDestroy unregisters it.
 */
package com.lorvonia.cardforbphc.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * actFinish, showLoadingDialog and dismissLoadingDialog are not defined here and are inherited
 * from BaseNfcCardNoActivity or one of its ancestors.
 */
public class EditPersonalInfoActivity extends BaseNfcCardNoActivity implements View.OnClickListener {

    private LinearLayout mBack;
    private ImageView mHead;
    private TextView mUname;
    private LinearLayout mMpass;
    private LinearLayout mBcard;
    private TextView mBtag;
    private TextView mBaction;
    private TextView mTrueName;
    private TextView mUlevel;
    private TextView mRtime;

    /**
     * Holds the most recently decoded avatar. The upload callback in sendHead uses its own final
     * parameter rather than this field, so a later decode does not change what a pending upload
     * stores.
     */
    private Bitmap bitmap;

    /** 申请相册请求码 */
    private static int PHOTOS_REQUEST_CODE = 0;
    /** 结果请求码 */
    private static int RESULT_REQUEST_CODE = 1;
    /**
     * Kept so that onDestroy unregisters the same instance that regiRecr registered.
     */
    private EditPersonalInfoFinshReceiver mPersonalInfoReceiver;
    /**
     * Built in initData and then passed to every ImageLoader call, so it must exist before
     * initView runs.
     */
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_personal_info);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in regiRecr. Without this call the receiver would stay
        // registered after the activity is gone.
        if (mPersonalInfoReceiver != null) {
            this.unregisterReceiver(mPersonalInfoReceiver);
        }
    }

    /**
     * The order matters: initData builds options before initView uses them in its first
     * displayImage call.
     */
    private void init() {
        regiRecr();
        initData();
        initView();
    }

    private void regiRecr() {
        mPersonalInfoReceiver = new EditPersonalInfoFinshReceiver();
        IntentFilter personalInfofilter = new IntentFilter();
        personalInfofilter.addAction(BroadcastAction.ActivityFinsh);
        registerReceiver(mPersonalInfoReceiver, personalInfofilter);
    }

    private void initData() {
        // The same placeholder drawable is shown while loading, for an empty URL and on failure.
        // RGB_565 uses two bytes per pixel instead of the four used by ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.edit_personal_info_logo)
                .showImageForEmptyUri(R.drawable.edit_personal_info_logo)
                .showImageOnFail(R.drawable.edit_personal_info_logo)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    private void initView() {
        mBack = (LinearLayout) findViewById(R.id.edit_personal_info_back);
        mHead = (ImageView) findViewById(R.id.edit_personal_info_head);
        mUname = (TextView) findViewById(R.id.edit_personal_info_uname);
        mMpass = (LinearLayout) findViewById(R.id.edit_personal_info_modify_pass);
        mBcard = (LinearLayout) findViewById(R.id.edit_personal_info_bind_card);

        mBtag = (TextView) findViewById(R.id.edit_personal_info_bind_tag);
        mBaction = (TextView) findViewById(R.id.edit_personal_info_bind_action);

        mTrueName = (TextView) findViewById(R.id.edit_personal_info_true_name);
        mUlevel = (TextView) findViewById(R.id.edit_personal_info_user_level);
        mRtime = (TextView) findViewById(R.id.edit_personal_info_register_time);

        mBack.setOnClickListener(this);
        mHead.setOnClickListener(this);
        mMpass.setOnClickListener(this);
        mBcard.setOnClickListener(this);

        // This first load uses the server photo URL. bindView repeats it on each onResume unless
        // an uploaded bitmap is already in Gvariable.Head.
        ImageLoader.getInstance().displayImage(Gvariable.AccountBean.getPhotourl(), mHead, options);
    }

    /* 重写onResume */
    @Override
    protected void onResume() {
        super.onResume();
        // bindView rereads Gvariable on every resume, so account values changed while another
        // screen was in front appear when the user returns.
        bindView();
    }

    private void bindView() {
        // An avatar that sendHead uploaded successfully takes precedence over the account's photo
        // URL.
        if (Gvariable.Head != null) {
            mHead.setImageBitmap(Gvariable.Head);
        } else {
            ImageLoader.getInstance().displayImage(Gvariable.AccountBean.getPhotourl(), mHead, options);
        }

        mUname.setText(Gvariable.AccountBean.getMobile());

        // A Bflag of "1" shows the bound state. The tag string "true" or "false" is what onClick
        // reads back to choose the next screen.
        if ("1".equals(Gvariable.AccountBean.getBflag())) {
            mBtag.setText("是");
            mBaction.setText(R.string.unbound);
            mBcard.setTag("true");
        } else {
            mBtag.setText("否");
            mBaction.setText(R.string.bind);
            mBcard.setTag("false");
        }

        // 真实姓名
		mTrueName.setText(Gvariable.AccountBean.getName().length() == 0 ? "-"
				: Gvariable.AccountBean.getName());

        // 用户等级
        if ("1".equals(Gvariable.AccountBean.getLevel())) {
            mUlevel.setText("认证用户");
        } else {
            mUlevel.setText("普通用户");
        }

        // 注册日期
        String[] rDate = Gvariable.AccountBean.getRdate().split(" ");
        // Only the text before the first space is shown, so any time part is dropped. A value
        // without a space is shown whole.
        if (rDate[0] != null) {
            mRtime.setText(rDate[0]);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_personal_info_back:
                this.actFinish();
                break;
            case R.id.edit_personal_info_head:
                selectPhoto();
                break;
            case R.id.edit_personal_info_modify_pass:
                Intent intent = new Intent(getApplicationContext(), ModifyRegisterPassActivity.class);
                startActivity(intent);
                break;
            case R.id.edit_personal_info_bind_card:
                // The tag is set in bindView. Boolean.valueOf returns true only for "true",
                // ignoring case, so any other tag opens BindCardActivity.
                String bind = v.getTag().toString();
                if (Boolean.valueOf(bind)) {
                    intent = new Intent(getApplicationContext(), MyWalletBindedActivity.class);
                } else {
                    intent = new Intent(getApplicationContext(), BindCardActivity.class);
                }
                startActivity(intent);
                break;
        }
    }

    public void selectPhoto() {

        // The result returns to onActivityResult with PHOTOS_REQUEST_CODE. CATEGORY_OPENABLE
        // limits the picker to content that can be opened as a stream.
        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */
        intent.setType("image/*");
        /* 使用Intent.ACTION_GET_CONTENT这个Action */
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        /* 取得相片后返回本画面 */
        startActivityForResult(intent, PHOTOS_REQUEST_CODE);
    }

    /**
     * Returns true only for MEDIA_MOUNTED, which means mounted read-write. A read-only mount
     * reports a different state and returns false.
     */
    public boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to <name>_icon.jpeg in the app's external pictures
     * folder. This is the same path that startPhotoZoom gives the cropper and that
     * onActivityResult reads back.
     */
    public void saveBitmap(Bitmap bitmap) {
        String userName = Gvariable.AccountBean.getName();
        File picturesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String path = picturesDir.getPath();
        String filePath = path + "/" + userName + "_icon" + ".jpeg";

        File f = new File(filePath);

        if (f.exists()) {
            f.delete();
        }
        OutputStream out = null;
        try {
            // 旧文件未能删除时不写入
            if (!f.exists()) {
                // mkdirs creates the pictures folder if it is missing. IOExceptions are only
                // printed, so the caller gets no sign that the write failed.
                f.getParentFile().mkdirs();
                f.createNewFile();

                out = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally, which releases the file whether or not compress
            // succeeded.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 裁剪图片的函数
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void startPhotoZoom(Uri uri) {

        // A null Uri from the picker ends the flow here, and no crop is started.
        if (uri == null) {
            return;
        }
        // Computed once and used twice: to decide whether document Uris are resolved, and to
        // decide whether the cropper writes its output to a file.
        boolean afterKitKat =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? true
                        : false;

        Intent intent = new Intent("com.android.camera.action.CROP");
        // 判断手机版本号是否大于等于19，如果是，则使用新的方式处理图片
        if (afterKitKat && DocumentsContract.isDocumentUri(this, uri)) {

            // Media documents have ids like "image:42". "image" is the type and "42" is the
            // MediaStore _ID used to look up the file path. Other documents keep their URI.
            String docId = DocumentsContract.getDocumentId(uri);
            Log.d("info", "docId=" + docId);
            String[] split = docId.split(":");
            String type = split[0];
            Log.d("info", "type=" + type);

            Uri contentUri = null;
            if ("image".equals(type)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            if (contentUri != null) {
                String selection = MediaStore.Images.ImageColumns._ID + "=?";
                String[] selectionArgs = {split[1]};
                // Queries for the single row whose _ID equals the id part after the colon. A null
                // or empty path leaves uri as it was.
                String imagePath =
                        getDataColumn(this, contentUri, selection, selectionArgs);
                if (!TextUtils.isEmpty(imagePath)) {
                    // The cropper then receives a file Uri built from the resolved path instead of
                    // the document Uri.
                    uri = Uri.fromFile(new File(imagePath));
                }
            }
        }
        Log.e("info", uri.toString());

        String userName = Gvariable.AccountBean.getName();
        File picturesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String path = picturesDir.getPath();
        // This path must match the one built in saveBitmap and in onActivityResult, or the cropped
        // file will not be found afterwards.
        String filePath = path + "/" + userName + "_icon" + ".jpeg";
        intent.setDataAndType(uri, "image/*");
        // aspectX and aspectY of 1 ask for a square crop. return-data false asks the cropper not
        // to put the bitmap inside the result Intent.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", false);
        // On API 19 and later the crop is written to filePath through EXTRA_OUTPUT and later read
        // by decodeFile. Below API 19 no output Uri is given, so onActivityResult reads
        // data.getData() instead.
        if (afterKitKat) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(filePath)));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        }

        // The result returns to onActivityResult with RESULT_REQUEST_CODE, which is the second
        // stage of the flow.
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * 获取图片的真实路径
     */
    public String getDataColumn(Context context, Uri uri, String selection,
                                String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = {column};

        // Returns the DATA column, a file path, from the first matching row. It returns null when
        // the query gives no cursor or no rows, and the finally block closes the cursor even on
        // the early return.
        try {
            cursor =
                    context.getContentResolver().query(uri, projection, selection,
                            selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("info", "requestCode=" + requestCode + ";resultCode="
                + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop does nothing.
        if ((requestCode == PHOTOS_REQUEST_CODE) && (resultCode == RESULT_OK)) {
            // 从相册返回的数据
            Uri uri = data.getData();
            // This is stage one of two: the picked image goes to the cropper, whose result comes
            // back here under RESULT_REQUEST_CODE.
            startPhotoZoom(uri);
        } else if ((requestCode == RESULT_REQUEST_CODE) && (resultCode == RESULT_OK)) {
            // 从剪切图片返回的数据
            boolean afterKitKat =
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? true
                            : false;
            // Below API 19 the cropped image arrives as a Uri in data. It is decoded, saved
            // locally by saveBitmap and then uploaded.
            if (afterKitKat == false && (data != null)) {

                ContentResolver resolver = getContentResolver();

                /** 拿到选中图片的Uri */
                Uri originalUri = data.getData();

                if (originalUri != null) {

                    InputStream is = null;
                    try {
                        /* 得到则拿到图片的地址进行转换 */
                        is = resolver.openInputStream(originalUri);
                        /* 将输入转换成Bitmap */
                        bitmap = BitmapFactory.decodeStream(is);
                        // decodeStream returns null for data it cannot decode, and in that case
                        // nothing is saved or sent.
                        if (bitmap != null) {
                            /* 保存本地 */
                            saveBitmap(bitmap);
                            // 上传服务器
                            sendHead(bitmap);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else if (afterKitKat) {
                // On API 19 and later the cropper has already written the JPEG to this path. The
                // file is decoded and uploaded without calling saveBitmap.
                String userName = Gvariable.AccountBean.getName();
                File picturesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                String path = picturesDir.getPath();
                String filePath = path + "/" + userName + "_icon" + ".jpeg";
                // decodeFile returns null if the file is missing or cannot be decoded, and then no
                // upload happens.
                bitmap = BitmapFactory.decodeFile(filePath);
                if (bitmap != null) {
                    // 上传服务器
                    sendHead(bitmap);
                }
            }
        }

    }

    /**
     * Builds a JSON object whose head holds trcd "3021" and whose body holds MOBILE, PHOTO_NAME,
     * the Base64 PHOTO and TOKEN. The phone and token come from AccountUtil, and any JSONException
     * propagates to sendHead.
     */
    private String getSendHeadJson(Bitmap bitmap) throws Exception {

        String mPhone = AccountUtil.getMobile(getApplicationContext());
        String mToken = AccountUtil.getToken(getApplicationContext());

        JSONObject requestObject = new JSONObject();

        // 数据域报文头
        JSONObject head = new JSONObject();
        head.put("trcd", "3021");

        // 数据域报文体
        JSONObject body = new JSONObject();
        body.put("MOBILE", mPhone);
        body.put("PHOTO_NAME", getPhotoName());
        body.put("PHOTO", Bitmap2StrByBase64(bitmap));
        body.put("TOKEN", mToken);

        requestObject.put("head", head);
        requestObject.put("body", body);

        return requestObject.toString();
    }

    private String getPhotoName() {
        // The name is the Str2MD5.MD5 value of the current time in milliseconds plus ".jpeg", so
        // two calls in the same millisecond produce the same name.
        String photoName = Str2MD5.MD5(String.valueOf(System.currentTimeMillis())) + ".jpeg";
        return photoName;
    }

    private void sendHead(final Bitmap bitmap) {

        StringEntity entity = null;

        // Any exception while building the JSON or the entity leaves entity null. In that case no
        // request is sent and no loading dialog is shown.
        try {
            String json = getSendHeadJson(bitmap);
            entity = new StringEntityExt(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (entity != null) {

            // The dialog is dismissed again in onFinish, which runs after both success and
            // failure.
            showLoadingDialog(this);

            CitizenCardRestClient.post(EditPersonalInfoActivity.this, entity,
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {

                            dismissLoadingDialog();
                            String s = response.toString();
                            DebugLog.d("appdev", s);
                            try {

                                JSONObject body = response.getJSONObject("body");
                                String RTN_CODE = body.getString("RTN_CODE");

                                // Only an RTN_CODE of "000000" counts as success. The bitmap
                                // captured by this call, not the field, then becomes
                                // Gvariable.Head, so bindView keeps showing it on later resumes.
                                if ("000000".equals(RTN_CODE)) {
                                    Gvariable.Head = bitmap;
                                    mHead.setImageBitmap(Gvariable.Head);
                                    Toast.makeText(getApplicationContext(), "上传成功",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), "上传失败",
                                            Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                // If the body or RTN_CODE is missing, the JSONException is only
                                // printed and no toast appears.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, JSONObject errorResponse) {

                            // A network or HTTP failure only closes the dialog and shows no
                            // message to the user.
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onFinish() {
                            // 结束后调用，无论成功或失败
                            super.onFinish();
                            dismissLoadingDialog();
                        }

                    });
        }
    }

    // 将Bitmap转字节流再转Base64字符串
    public String Bitmap2StrByBase64(Bitmap bit) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // Uploads use quality 40, against 100 for the local copy in saveBitmap, which keeps the
        // Base64 payload smaller. Base64.DEFAULT inserts line breaks into the encoded string.
        bit.compress(Bitmap.CompressFormat.JPEG, 40, bos);

        byte[] bytes = bos.toByteArray();

        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Registered in regiRecr. On the ActivityFinsh broadcast it closes this screen.
     */
    class EditPersonalInfoFinshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastAction.ActivityFinsh)) {
                finish();
            }
        }
    }

}
