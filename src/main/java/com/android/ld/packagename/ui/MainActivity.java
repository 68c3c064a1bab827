package com.android.ld.packagename.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.android.ld.packagename.R;
import com.android.ld.packagename.adapter.DataAdapter;
import com.android.ld.packagename.bean.AppInfo;
import com.android.ld.packagename.utils.PackageInfoManager;

import java.util.List;

public class MainActivity extends Activity
        implements RadioGroup.OnCheckedChangeListener {

    private DataAdapter mDataAdapter;
    private ListView mListView;
    // filter of the checked button; results of an earlier filter are dropped
    private int mFlag = PackageInfoManager.FILTER_ALL_APP;

    /**
     * Created on the main thread, so handleMessage runs there. PackageInfoManager posts from its
     * worker thread, and setData can still touch the ListView. Loads end in any order, so only the
     * result for the checked filter (in what) is shown.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage (Message msg) {
            if (msg.what == mFlag) {
                setData ((List<AppInfo>) msg.obj);
            }
            super.handleMessage (msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView ();
    }

    /**
     * initial view
     */
    private void initView () {
        RadioGroup radioGroup = findViewById (R.id.radioGroup);
        mListView = findViewById (R.id.data_list);

        // Checking the default before registering the listener fires no callback. This avoids a
        // second load, because the full list is requested right below.
        radioGroup.check(R.id.all_name);
        radioGroup.setOnCheckedChangeListener(this);

        PackageInfoManager.getAppInfo (this,
                PackageInfoManager.FILTER_ALL_APP);// load all install package
    }

    /**
     * The adapter is created on the first result; later results only swap its list.
     */
    private void setData (List<AppInfo> list) {
        if (mDataAdapter == null) {
            mDataAdapter = new DataAdapter (this, list);
            mListView.setAdapter(mDataAdapter);
        } else {
            mDataAdapter.updateAdapter(list);
        }
    }

    /**
     * reload the list with the filter of the checked button
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other button, including all_name, leaves FILTER_ALL_APP.
        int flag = PackageInfoManager.FILTER_ALL_APP;
        switch (checkedId) {
            case R.id.system_name:
                flag = PackageInfoManager.FILTER_SYSTEM_APP;
                break;
            case R.id.normal_name:
                flag = PackageInfoManager.FILTER_THIRD_APP;
                break;
            case R.id.back_app:
                finish();
                System.exit(0);
                break;
            default:
                break;
        }

        //根据新的状态更新Adapter
        mFlag = flag;
        PackageInfoManager.getAppInfo (this, flag);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            System.exit(0);
        }
        return super.onKeyDown(keyCode, event);
    }

}
