/*
 * Screen that filters a branch list as the user types. Each edit to the keyword field builds a
 * FilterBean holding the whole current text as the branch name and swaps a new BranListFragment
 * into the container. The cancel label closes the screen. The watcher is created in initData
 * before initView attaches it, so the two calls must keep that order.
 */
package com.lorvonia.cardforbphc.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.bean.FilterBean;
import com.lorvonia.cardforbphc.fragment.BranListFragment;

public class SearchBranActivity extends BaseNfcCardNoActivity implements View.OnClickListener {
    private EditText mKeyWord;
    private TextView mCancel;
    private KeyWordTextWatcher mWatcher;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_bran);
        init();
    }

    private void init() {
        initData();
        initView();
    }

    /**
     * This runs before initView, so mWatcher is already non-null when addTextChangedListener
     * registers it.
     */
    private void initData() {
        mWatcher=new KeyWordTextWatcher();

    }

    private void initView() {
        mKeyWord= (EditText) findViewById(R.id.search_bran_keyword);
        mCancel= (TextView) findViewById(R.id.search_bran_cancel);
        mKeyWord.addTextChangedListener(mWatcher);
        mCancel.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_bran_cancel:
                actFinish();
                break;
        }
    }


    class KeyWordTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * This fires once per edit, including deletions. Clearing the field still reloads the
         * list, with an empty branch name as the filter.
         */
        @Override
        public void afterTextChanged(Editable s) {
            FilterBean bean=new FilterBean();
            bean.setBranchName(s.toString());
            showContent(bean);
        }
    }

    /**
     * replace drops whatever fragment sits in bran_info_container, so each keystroke leaves
     * exactly one list, built from the given filter with null as the second argument.
     */
    private void showContent(FilterBean bean) {
        FragmentManager fm = getSupportFragmentManager();
        BranListFragment branListFragment = BranListFragment.getInstance(bean, null);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.bran_info_container, branListFragment);
        transaction.commit();
    }
}
