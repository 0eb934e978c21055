/*
 * Shows one news item. The title and image URL come from the launching Intent, and the source line
 * and body text come from a JSON request posted with the item's id. onCreate binds the views
 * first, because the request callback writes into them. initDate then reads the extras, starts the
 * asynchronous request and builds the image options that setViewWithMessage uses once the reply
 * arrives. The loading dialog is opened by onWindowFocusChanged only if the reply has not ended by
 * the time the window first gains focus; onFailure and onFinish close it.
 */
package com.lorvonia.cardforbphc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient;
import com.lorvonia.cardforbphc.utils.string.StringEntityExt;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class CardNewsDetailsActivity extends BaseNfcCardNoActivity implements View.OnClickListener{

    private ImageView backImageView;
    private TextView titleTextView;
    private TextView subTitleTextView;
    private ImageView contentImageView;
    private TextView contentTextView;
    /**
     * True from initDate until the request ends or the window first gains focus, whichever comes
     * first. While it is true, gaining focus opens the loading dialog, so a reply that ends before
     * focus leaves no dialog to show.
     */
    private boolean loadInitTag;

    private String newsTitle;
    private String newsId;
    private String newsSource;
    private String newsImage;
    private String newsContent;
    private String newsHyperLink;
    /**
     * Built in initDate and passed to the image loader in setViewWithMessage. The launcher icon is
     * shown while loading, for an empty URI and on error, and images are cached in memory and on
     * disk.
     */
    private DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_news_detail);

        initView();
        initDate();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus && loadInitTag) {
            // 界面第一次进入时数据未加载，需要提示进度对话框
            showLoadingDialog(this);
            loadInitTag = false;
        }
    }

    public void initView(){
        backImageView = (ImageView) findViewById(R.id.card_news_detail_top_back);
        backImageView.setOnClickListener(this);
        titleTextView = (TextView) findViewById(R.id.card_news_detail_news_title);
        subTitleTextView = (TextView) findViewById(R.id.card_news_detail_news_subtitle);
        contentImageView = (ImageView) findViewById(R.id.card_news_detail_news_image);
        contentTextView = (TextView) findViewById(R.id.card_news_detail_news_content);
    }

    public void initDate(){
        loadInitTag = true;
        Intent intent = getIntent();
        newsTitle = intent.getStringExtra("NEWS_TITLE");
        newsId = intent.getStringExtra("NEWS_ID");
        newsImage = intent.getStringExtra("NEWS_IMAGE");
        // If the request cannot be built or posted, the error is only logged and the views stay
        // empty.
        try {
            loadNewsDetail(newsId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The request callbacks run later on the main thread, so this field is set before
        // setViewWithMessage reads it even though it is built after the post.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Builds {"head":{"trcd":"3016"},"body":{"NEWS_ID":id}} as text. A null id leaves NEWS_ID out,
     * because JSONObject.put removes a key whose value is null.
     */
    public String parseRequestJson(String newsId) throws JSONException {
        JSONObject requestObject = new JSONObject();
        JSONObject bodyRequest = new JSONObject();
        bodyRequest.put("NEWS_ID", newsId);
        JSONObject headRequest = new JSONObject();
        headRequest.put("trcd", "3016");
        requestObject.put("head", headRequest);
        requestObject.put("body", bodyRequest);
        return requestObject.toString();
    }

    /**
     * Returns as soon as the request is posted; the result arrives in the handler callbacks below.
     */
    public void loadNewsDetail(String newsId) throws Exception {

        String requestString = parseRequestJson(newsId);
        Log.e("requestString",requestString);

        StringEntity entity = new StringEntityExt(requestString);

        CitizenCardRestClient.post(this, entity, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                Log.e("---", jsonObject.toString());

                try {
                    // A reply without a body object throws here; the error is only logged and the
                    // views stay as they were.
                    JSONObject bodyResult = jsonObject.getJSONObject("body");

                    String resultCode = null;
                    if (bodyResult.has("RTN_CODE")) {
                        resultCode = bodyResult.getString("RTN_CODE");
                    }

                    // Only the code 000000 fills the views. Any other code, or no code at all,
                    // leaves the screen unchanged.
                    if("000000".equals(resultCode)){//操作成功

                        // Each field is reset to null first, so a key missing from the reply shows
                        // as empty rather than keeping an earlier value.
                        newsSource = null;
                        if(bodyResult.has("SOURCE")){
                            newsSource = bodyResult.getString("SOURCE");
                        }

                        newsContent = null;
                        if(bodyResult.has("CONTENT")){
                            newsContent = bodyResult.getString("CONTENT");
                        }

                        newsHyperLink = null;
                        if(bodyResult.has("HYPERLINK")){
                            newsHyperLink = bodyResult.getString("HYPERLINK");
                        }

                        if(newsHyperLink!=null){
                            newsHyperLink = newsHyperLink.replace("\\/","/");
                        }

                        setViewWithMessage(newsSource, newsContent, newsHyperLink);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                dismissLoadingDialog();
                loadInitTag = false;
            }

            @Override
            public void onFinish() {
                // onFinish follows success and failure alike, so the dialog closes in either case,
                // and clearing the flag stops a later focus change from reopening it.
                super.onFinish();
                dismissLoadingDialog();
                loadInitTag = false;
            }
        });
    }

    public void setViewWithMessage(String newsSource, String newsContent, String newsHyperLink){
        // The title comes from the Intent, not from the reply. Concatenating with an empty string
        // makes a missing title appear as the text null.
        measureTextViewContent("" + newsTitle);
        subTitleTextView.setText(newsSource);

        // The image URL is the one passed in the Intent; the reply's fields do not change it.
        ImageLoader.getInstance().displayImage(newsImage, contentImageView, options);

        if (newsContent != null) {

            // Indents the first paragraph with eight non-breaking spaces. Each newline becomes
            // <br/> plus the same indent, because fromHtml would otherwise fold plain newlines
            // into spaces. Example: "A\nB" becomes eight &nbsp; + "A<br/>" + eight &nbsp; + "B".
            newsContent = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
                    + newsContent;
            newsContent = newsContent.replace(
                    "\n",
                    "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
            contentTextView.setText(Html.fromHtml(newsContent));
        }
    }

    /**
     * Left-aligns the title when its single-line width fills the inner width of the view or more,
     * and otherwise centres it. Example: a view 600 wide with 20 padding on each side leaves 560,
     * so a title measuring 580 goes left and one measuring 300 is centred. Before layout getWidth
     * is 0, so any title goes left.
     */
    public void measureTextViewContent(String newsTitle){
        //获取textview的宽度
        int viewWidth = titleTextView.getWidth();
        // 获取textview的左右padding
        float paddingLeft = titleTextView.getPaddingLeft();
        float paddingRight = titleTextView.getPaddingRight();
        // A new Paint with only the text size copied from the view. Its typeface is the default,
        // so the measured width can differ from the width actually drawn.
        Paint paint = new Paint();
        //获取textview设置的内容的字体大小
        float textCharSize = titleTextView.getTextSize();
        paint.setTextSize(textCharSize);
        float contentSize = paint.measureText(newsTitle);

        Log.e("--viewWidth-", viewWidth + "?");
        Log.e("--textCharSize-", textCharSize + "?");
        Log.e("--ContentSize",contentSize+"?");

        //>=时，左对齐排列.不够居中排列
        if (contentSize >= viewWidth - paddingLeft - paddingRight) {
            titleTextView.setGravity(Gravity.LEFT);
        }else{
            titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        titleTextView.setText(newsTitle);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.card_news_detail_top_back://返回
                actFinish();
                break;
            default:
                break;
        }
    }
}
