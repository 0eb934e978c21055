/*
 * Shop detail screen filled from the launching Intent. A serialized ShopMessageBean under
 * SHOP_BEAN_KEY supplies the name, address, distance and image URL. Phone and description come as
 * separate string extras. init wires the views, then builds the image options, then binds the
 * data, because binding needs both. Tapping the phone number opens a confirm dialog that then
 * starts a direct call.
 */
package com.lorvonia.cardforbphc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.bean.ShopMessageBean;
import com.lorvonia.cardforbphc.widget.AlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShopDetailActivity extends BaseNfcCardNoActivity implements View.OnClickListener {
    /**
     * Extra keys that callers must use when starting this activity; initData reads exactly these
     * three.
     */
    public static final String MCT_DESC = "MCT_DESC";
    public static final String CONTACT_PHONE = "CONTACT_PHONE";
    public static final String SHOP_BEAN_KEY = "SHOP_BEAN_KEY";
    private ViewAnimator shopDetailSwitcher;
    private ImageView shopImageView;
    private TextView shopNameText;
    private TextView shopAddressText;
    private TextView shopDistanceText;
    private TextView shopPhoneText;
    private TextView shopDescriptionText;
    private DisplayImageOptions options;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        init();
    }

    private void init() {
        initView();
        initOptions();
        initData();
    }

    /**
     * Universal Image Loader options: the launcher icon shows while loading, for an empty URL and
     * on failure. Images are cached in memory and on disk and rotated by EXIF. RGB_565 stores 2
     * bytes per pixel instead of 4 for ARGB_8888.
     */
    private void initOptions() {
        options = new DisplayImageOptions.Builder()
                // resource or drawable
                .showImageOnLoading(R.drawable.ic_launcher)
                // resource or drawable
                .showImageForEmptyUri(R.drawable.ic_launcher)
                // resource or drawable
                .showImageOnFail(R.drawable.ic_launcher)
                // default false
                .cacheInMemory(true)
                // default false
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    private void initData() {
        Intent intent=getIntent();
        // The bean extra is required: shopDetailShow calls its getters without a null check.
        ShopMessageBean smBean = (ShopMessageBean) intent.getSerializableExtra(SHOP_BEAN_KEY);
        String mctPhone=intent.getStringExtra(CONTACT_PHONE);
        String mctDescription=  intent.getStringExtra(MCT_DESC);
            shopDetailShow(smBean, mctPhone, mctDescription);
    }

    private void initView() {
        View backView = findViewById(R.id.shop_detail_top_back);
        backView.setOnClickListener(this);
        shopDetailSwitcher = (ViewAnimator) findViewById(R.id.shop_detail_switcher);
        shopImageView = (ImageView) findViewById(R.id.shop_detail_message_image);
        shopNameText = (TextView) findViewById(R.id.shop_detail_message_name);
        shopAddressText= (TextView) findViewById(R.id.shop_detail_message_address);
        shopDistanceText= (TextView) findViewById(R.id.shop_detail_message_distance);
        shopPhoneText= (TextView) findViewById(R.id.shop_detail_message_phone);
        shopPhoneText.setOnClickListener(this);
        shopDescriptionText= (TextView) findViewById(R.id.shop_detail_message_description);
    }

    /**
     * Null or empty name, address, phone and description become "", so the views never show layout
     * placeholder text. An empty phone later makes a tap on it do nothing. Distance is set as is.
     */
    private void shopDetailShow(ShopMessageBean smBean, String mctPhone, String mctDescription) {
        String mctName = smBean.getShopName();
        if (!TextUtils.isEmpty(mctName)) {
            shopNameText.setText(mctName);
        } else {
            shopNameText.setText("");
        }
        String mctAddress =smBean.getShopAddress();
        if (!TextUtils.isEmpty(mctAddress)) {
            shopAddressText.setText(mctAddress);
        } else {
            shopAddressText.setText("");
        }
        String mctDistance = smBean.getShopDistance();
        shopDistanceText.setText(mctDistance);
        if (!TextUtils.isEmpty(mctPhone)) {
            shopPhoneText.setText(mctPhone);
        } else {
            shopPhoneText.setText("");
        }
        if(!TextUtils.isEmpty(mctDescription)){
            shopDescriptionText.setText(mctDescription);
        }else{
            shopDescriptionText.setText("");
        }

        String imageUrl = smBean.getShopPicUrl();
        // Loads asynchronously, showing the placeholder from options until the image arrives or
        // fails.
        ImageLoader.getInstance().displayImage(imageUrl, shopImageView, options);
    }

    private void call(final String phoneNo) {
        new AlertDialog(this).builder().setTitle(phoneNo).
                setPositiveButton("呼叫", new View.OnClickListener() {
                    public void onClick(View v) {
                        // ACTION_CALL places the call directly rather than opening the dialer, and
                        // Android requires the CALL_PHONE permission for it.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri
                                .parse("tel:" + phoneNo));
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            public void onClick(View v) {

            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.shop_detail_top_back:
                finish();
                break;
            case R.id.shop_detail_message_phone:
                // The number is read back from the view, which shopDetailShow set to "" when
                // missing, so the dialog only opens for a real value.
                String phone = shopPhoneText.getText().toString();
                if (!TextUtils.isEmpty(phone)) {
                    call(phone);
                }
                break;
        }
    }
}
