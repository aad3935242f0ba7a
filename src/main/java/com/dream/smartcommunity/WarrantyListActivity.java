/*
 * Shows the signed-in user's repair and incident reports in a pull-to-refresh list and loads them
 * page by page from the server. Each load runs on a GetWarrantyListThread, which parses the JSON
 * reply into Warranty objects and posts them to myHandler on the main thread, along with dialog,
 * toast and refresh messages. The handler appends rows to mListWarranty, which WarrantyAdapter
 * renders, and switches between the list and the empty page. Paging state lives in lastTime: each
 * request sends it, and the cursor the server returns replaces it. A full reload must clear the
 * list and zero lastTime before it starts a thread.
 */
package com.dream.smartcommunity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.smartcommunity.model.ConvenienceImage;
import com.dream.smartcommunity.model.Warranty;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.ImageLoadOptions;
import com.dream.smartcommunity.utils.LogUtils;
import com.dream.smartcommunity.utils.TimeUtil;
import com.dream.smartcommunity.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tapping a row opens WarrantyDetailActivity with that report's id. The add icon and the
 * empty-page link both open WarrantyAddActivity under request code 1, and a successful result from
 * it reloads the list from scratch.
 */
public class WarrantyListActivity extends BaseRequestLoginActivity implements View.OnClickListener {

    /**
     * 刷新列表数据
     */
    private static final int REFRESH_VIEW = 0x01;
    /**
     * 显示通讯Dialog
     */
    private static final int SHOW_PROGRESS_DIALOG = 0x02;
    /**
     * 关闭Dialog
     */
    private static final int DISMISS_PROGRESS_DIALOG = 0x03;
    /**
     * 显示提示信息
     */
    private static final int SHOW_TOAST_MESSAGE = 0x04;
    /**
     * 绑定物业小区
     */
    private static final int BIND_PROPERTY = 0x05;
    /**
     * 绑定物业请求码
     */
    public static final int REQUESTCODE_BIND_PROPERTY = 4370;


    /**
     * 返回
     */
    private TextView tvBack;
    /**
     * 标题
     */
    private TextView tvTitle;
    /**
     * 下一步
     */
    private TextView tvNext;
    /**
     * 通讯Dialog
     */
    private ProgressDialog mProgressDialog;
    /**
     * 资源文件
     */
    private Resources resources;

    /**
     * 无数据页面
     */
    private LinearLayout llEmpty;
    /**
     * 增加报事報修
     */
    private TextView tvAddWarranty;
    /**
     * 报事报修列表
     */
    private PullToRefreshListView mPullToRefreshListViewWarranty;
    /**
     * 报事报修数据源
     */
    private List<Warranty> mListWarranty = new ArrayList<Warranty>();
    /**
     * 报事报修Adapter
     */
    private WarrantyAdapter warrantyAdapter;
    /**
     * 全部状态列表
     */
    private LinearLayout llAll;
    /**
     * 未维修列表
     */
    private LinearLayout llUnFix;
    /**
     * 已维修列表
     */
    private LinearLayout llHadFix;
    /**
     * 全部文本
     */
    private TextView tvAll;
    /**
     * 未维修文本
     */
    private TextView tvUnFix;
    /**
     * 已维修文本
     */
    private TextView tvHadFix;
    /**
     * 全部图片
     */
    private ImageView ivAll;
    /**
     * 未维修图片
     */
    private ImageView ivUnFix;
    /**
     * 已维修图片
     */
    private ImageView ivHadFix;
    /**
     * 加载圈
     */
    private ProgressBar progressBar;
    /**
     * 当前页数
     */
    private int currentPage = 1;
    /**
     * 分页用的最后时间
     */
    private long lastTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warranty_list_activity);
        resources = getResources();
        initViews();
        // A load is started only when the user object has both a uid and an access token, because
        // the request sends both; otherwise nothing is fetched here.
        if (null != MyApplication.user && !TextUtils.isEmpty(MyApplication.user.getUid())
                && !TextUtils.isEmpty(MyApplication.user.getAccessToken())) {
            new GetWarrantyListThread().start();
        }
    }

    private void initViews() {
        tvBack = (TextView) findViewById(R.id.textview_back);
        tvTitle = (TextView) findViewById(R.id.textview_title);
        tvNext = (TextView) findViewById(R.id.textview_next);

        tvBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);

        tvTitle.setText("报事报修");
        // The text is cleared so that the next slot shows only the add drawable set on the
        // following line.
        tvNext.setText("");
        tvNext.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.add), null, null, null);

        llEmpty = (LinearLayout) findViewById(R.id.linearlayout_empty);
        tvAddWarranty = (TextView) findViewById(R.id.textview_add_warranty);

        mPullToRefreshListViewWarranty = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullToRefreshListViewWarranty.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                LogUtils.logDebug("****onPullDownToRefresh");
                // The adapter is told the list is now empty before it is dropped, so the ListView
                // never sees a count that disagrees with the data. With the adapter set to null,
                // the next REFRESH_VIEW builds a new one.
                mListWarranty.clear();
                if (null != warrantyAdapter) {
                    warrantyAdapter.notifyDataSetChanged();
                    warrantyAdapter = null;
                    mPullToRefreshListViewWarranty.setAdapter(null);
                }
                // The request pages by lastTime, so it is reset with currentPage.
                currentPage = 1;
                lastTime = 0;
                new GetWarrantyListThread().start();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                LogUtils.logDebug("****onPullUpToRefresh");
                // If rows are shown but lastTime is still 0, no cursor came back with them, so no
                // request is made. REFRESH_VIEW is sent only to end the pull animation; otherwise
                // the next page is fetched from the current lastTime.
                if (0 == lastTime && mListWarranty.size() > 0){
                    myHandler.sendEmptyMessage(REFRESH_VIEW);
                } else {
                    new GetWarrantyListThread().start();
                }
            }
        });

        llAll = (LinearLayout) findViewById(R.id.linearlayout_all);
        llUnFix = (LinearLayout) findViewById(R.id.linearlayout_not_fix);
        llHadFix = (LinearLayout) findViewById(R.id.linearlayout_had_fix);
        tvAll = (TextView) findViewById(R.id.textview_all);
        tvUnFix = (TextView) findViewById(R.id.textview_not_fix);
        tvHadFix = (TextView) findViewById(R.id.textview_had_fix);
        ivAll = (ImageView) findViewById(R.id.imageview_all);
        ivUnFix = (ImageView) findViewById(R.id.imageview_not_fix);
        ivHadFix = (ImageView) findViewById(R.id.imageview_had_fix);

        llAll.setOnClickListener(this);
        llUnFix.setOnClickListener(this);
        llHadFix.setOnClickListener(this);

        tvAddWarranty.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.textview_back:
                    finish();

                    break;
                case R.id.textview_next:
                case R.id.textview_add_warranty:
                    Intent intent = new Intent();
                    intent.setClass(this, WarrantyAddActivity.class);
                    // Request code 1 is matched by the first case in onActivityResult.
                    startActivityForResult(intent, 1);

                    break;
                case R.id.linearlayout_all:
                    // resetTab greys all three labels and hides all three markers first, so
                    // exactly one tab is highlighted after each click.
                    resetTab();
                    tvAll.setTextColor(getResources().getColor(R.color.blue_text));
                    ivAll.setVisibility(View.VISIBLE);

                    break;
                case R.id.linearlayout_not_fix:
                    resetTab();
                    tvUnFix.setTextColor(getResources().getColor(R.color.blue_text));
                    ivUnFix.setVisibility(View.VISIBLE);

                    break;
                case R.id.linearlayout_had_fix:
                    resetTab();
                    tvHadFix.setTextColor(getResources().getColor(R.color.blue_text));
                    ivHadFix.setVisibility(View.VISIBLE);

                    break;
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void resetTab() {
        tvAll.setTextColor(getResources().getColor(R.color.gray_text));
        tvUnFix.setTextColor(getResources().getColor(R.color.gray_text));
        tvHadFix.setTextColor(getResources().getColor(R.color.gray_text));

        ivAll.setVisibility(View.INVISIBLE);
        ivUnFix.setVisibility(View.INVISIBLE);
        ivHadFix.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            try {
                switch (requestCode) {
                    case 1:
                        // This is the same reset as a pull-down: the rows are cleared, the adapter
                        // is detached, and the cursor goes back to 0 so the first page is fetched
                        // again.
                        mListWarranty.clear();
                        if (null != warrantyAdapter) {
                            warrantyAdapter.notifyDataSetChanged();
                            warrantyAdapter = null;
                            mPullToRefreshListViewWarranty.setAdapter(null);
                        }
                        currentPage = 1;
                        lastTime = 0;
                        new GetWarrantyListThread().start();

                        break;
                    // This case, like the bind-property one, reloads without clearing. New rows
                    // are appended after the existing ones and the current lastTime is sent.
                    case 4369:
                        new GetWarrantyListThread().start();

                        break;
                    case REQUESTCODE_BIND_PROPERTY:
                        new GetWarrantyListThread().start();

                        break;
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
        } else {
            // When 4369 or the bind-property screen ends without RESULT_OK, this activity closes
            // too. A cancelled add screen (code 1) leaves the list as it is.
            try {
                switch (requestCode) {
                    case 4369:
                        finish();

                        break;
                    case REQUESTCODE_BIND_PROPERTY:
                        finish();

                        break;
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    class GetWarrantyListThread extends Thread {
        @Override
        public void run() {
            super.run();

            // The progress dialog is requested first, so it is queued ahead of every later message
            // from this thread.
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = resources.getString(R.string.progress_message_get_data);
            myHandler.sendMessage(msg);

            boolean isSuccess = false;
            int status = -1;
            String result = null;
            String message = null;
            final List<Warranty> parsed = new ArrayList<Warranty>();
            try {
                // Without a network, REFRESH_VIEW is still sent so that any pull animation ends
                // and the empty or list view is updated, and then the dialog is dismissed.
                boolean b = Utils.getNetWorkStatus(WarrantyListActivity.this);
                if (!b) {
                    message = resources.getString(R.string.connection_error);

                    msg = new Message();
                    msg.what = SHOW_TOAST_MESSAGE;
                    msg.obj = message;
                    myHandler.sendMessage(msg);

                    myHandler.sendEmptyMessage(REFRESH_VIEW);
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                    return;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            try {
                // The empty third argument is passed as given. lastTime is 0 for the first page
                // and after that holds the cursor from the previous reply.
                result = WrapperInterFace.eventUserList(MyApplication.user.getUid(), MyApplication.user.getAccessToken(), "", lastTime);
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    status = jsonObject.getInt("status");
                    // Only a status of 0 counts as success; any other status takes its toast text
                    // from the "error" field.
                    if (status == 0) {
                        isSuccess = true;

                        JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
                        JSONArray jsonArray = jsonObjectResult.getJSONArray("list");
                        // Parsed rows are appended to the existing list on the main thread, so
                        // paging adds rows after the earlier ones. A reset must clear the list
                        // before this thread starts.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectWarranty = (JSONObject) jsonArray.get(i);
                            Warranty warranty = new Warranty();
                            // optString yields an empty string for a missing key, so absent fields
                            // become "" rather than throwing. The adapter later parses add_time
                            // and status as numbers.
                            warranty.setId(jsonObjectWarranty.optString("event_id"));
                            warranty.setType(jsonObjectWarranty.optString("type"));
                            warranty.setStatus(jsonObjectWarranty.optString("status"));
                            warranty.setContent(jsonObjectWarranty.optString("content"));
                            warranty.setAddTime(jsonObjectWarranty.optString("add_time"));
                            warranty.setLastTime(jsonObjectWarranty.optString("last_time"));

                            // Images are optional. A report without them keeps no image list, and
                            // its row shows the default icon.
                            JSONArray jsonArrayImage = jsonObjectWarranty.optJSONArray("images");
                            if (null != jsonArrayImage && jsonArrayImage.length() > 0) {
                                List<ConvenienceImage> mImages = new ArrayList<ConvenienceImage>();
                                for (int j = 0; j < jsonArrayImage.length(); j++) {
                                    ConvenienceImage image = new ConvenienceImage();
                                    JSONObject jsonObjectImage = (JSONObject) jsonArrayImage.get(j);
                                    image.setId(jsonObjectImage.optString("image_id"));
                                    image.setUrl(jsonObjectImage.optString("image_url"));
                                    image.setThumbUrl(jsonObjectImage.optString("thumb_url"));

                                    mImages.add(image);
                                }

                                warranty.setmListImages(mImages);
                            }

                            parsed.add(warranty);
                        }

                        // A missing or empty last_time leaves lastTime unchanged, so the next
                        // pull-up sends the same cursor again. For example, "1700" becomes 1700.
                        String lt = jsonObjectResult.optString("last_time");
                        if (!TextUtils.isEmpty(lt)){
                            lastTime = Long.parseLong(lt);
                        }
                    } else {
                        message = jsonObject.getString("error");
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                message = resources.getString(R.string.error_unknow);
            }

            if (isSuccess) {
                // The parsed rows travel as the message object, so only the main thread touches
                // mListWarranty.
                myHandler.sendMessage(myHandler.obtainMessage(REFRESH_VIEW, parsed));
            } else {
                // An empty REFRESH_VIEW adds no rows but still ends the pull animation and
                // refreshes the empty-page state.
                myHandler.sendEmptyMessage(REFRESH_VIEW);
                // 11027: 当前小区未绑定物业
                if (11027 == status){
                    myHandler.sendEmptyMessage(BIND_PROPERTY);
                } else {
                    msg = new Message();
                    msg.what = SHOW_TOAST_MESSAGE;
                    msg.obj = message;
                    myHandler.sendMessage(msg);
                }
            }

            // Dismissal is queued last, so the handler closes the dialog only after the list has
            // been updated.
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    /**
     * The handler is created while the activity is being built, so it is bound to the main
     * thread's looper. All view changes therefore run there, in the order the worker sent them.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS_DIALOG:
                    try {
                        // Any dialog still open from an earlier load is closed and replaced, so
                        // only one dialog is shown at a time.
                        if (mProgressDialog != null) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            mProgressDialog = null;
                        }
                        mProgressDialog = Utils.getProgressDialog(WarrantyListActivity.this, (String) msg.obj);
                        mProgressDialog.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    break;
                case DISMISS_PROGRESS_DIALOG:
                    try {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    break;
                case SHOW_TOAST_MESSAGE:
                    try {
                        Utils.showToast(WarrantyListActivity.this, msg.obj.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    break;
                case REFRESH_VIEW:
                    try {
                        // Only a List payload is appended; failure paths send no object and leave
                        // the rows untouched.
                        if (msg.obj instanceof List) {
                            mListWarranty.addAll((List<Warranty>) msg.obj);
                        }
                        // After a reset the adapter is null, so a new one is created and attached.
                        // Otherwise notifying the existing adapter is enough.
                        if (null == warrantyAdapter) {
                            warrantyAdapter = new WarrantyAdapter();
                            mPullToRefreshListViewWarranty.setAdapter(warrantyAdapter);
                        } else {
                            warrantyAdapter.notifyDataSetChanged();
                        }

                        mPullToRefreshListViewWarranty.onRefreshComplete();

                        // An empty list hides the list view and shows the empty page with its add
                        // link.
                        if (mListWarranty.size() < 1) {
                            llEmpty.setVisibility(View.VISIBLE);
                            mPullToRefreshListViewWarranty.setVisibility(View.GONE);
                        } else {
                            llEmpty.setVisibility(View.GONE);
                            mPullToRefreshListViewWarranty.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }

                    break;
                // The toast tells the user the community has no bound property, then
                // MyPropertyAddActivity is opened. Its result either reloads the list or closes
                // this screen.
                case BIND_PROPERTY:
                    try {
                        Utils.showToast(WarrantyListActivity.this, "当前小区未绑定物业");

                        Intent intent = new Intent();
                        intent.setClass(WarrantyListActivity.this, MyPropertyAddActivity.class);
                        startActivityForResult(intent, REQUESTCODE_BIND_PROPERTY);
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }

                    break;
            }
        }

        ;
    };

    class WarrantyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count always reflects the shared mListWarranty, which only the main thread
            // modifies.
            return mListWarranty == null ? 0 : mListWarranty.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int mPosition, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.list_item_warranty, null);
            }

            // A new holder is built on every call and looks up its views again, whether or not
            // convertView was reused.
            HolderView holderView = new HolderView();
            holderView.mTextViewState = (TextView) view.findViewById(R.id.textview_item_state);
            holderView.mTextViewTitle = (TextView) view.findViewById(R.id.textview_item_title);
            holderView.mTextViewTime = (TextView) view.findViewById(R.id.textview_item_time);
            holderView.mImageViewPic = (ImageView) view.findViewById(R.id.imageview_item_pic);

            try {
                Warranty warranty = mListWarranty.get(mPosition);
                holderView.mTextViewTitle.setText(warranty.getContent());
                // add_time is read as seconds and multiplied by 1000 to get milliseconds, so
                // "1500000000" becomes 1500000000000. If add_time or status is not a number, the
                // exception skips the rest of the binding, including the click listener.
                holderView.mTextViewTime.setText(TimeUtil.longToString(Long.parseLong(warranty.getAddTime()) * 1000, "yyyy/MM/dd HH:mm"));

                // Status codes 0 to 7 map to fixed labels. Any other value leaves the state text
                // as the view already had it.
                switch (Integer.parseInt(warranty.getStatus())) {
                    case 0:
                        holderView.mTextViewState.setText("未受理");

                        break;
                    case 1:
                        holderView.mTextViewState.setText("已受理");

                        break;
                    case 2:
                        holderView.mTextViewState.setText("已指派处理员");

                        break;
                    case 3:
                        holderView.mTextViewState.setText("处理中");

                        break;
                    case 4:
                        holderView.mTextViewState.setText("已处理");

                        break;
                    case 5:
                        holderView.mTextViewState.setText("已指派回访人员");

                        break;
                    case 6:
                        holderView.mTextViewState.setText("回访中");

                        break;
                    case 7:
                        holderView.mTextViewState.setText("已控制");

                        break;
                }

                List<ConvenienceImage> mImages = warranty.getmListImages();
                if (null != mImages && mImages.size() > 0) {
                    // Only the first image is shown. Its relative url is appended to a fixed host
                    // prefix, and the default icon is used while it loads.
                    ImageLoader.getInstance().displayImage("http://www.warranty-service.example/" + mImages.get(0).getUrl(), holderView.mImageViewPic,
                            ImageLoadOptions.getOptions(R.drawable.warranty_item_icon));
                } else {
                    // Reports with no images get the default icon, which also replaces an image
                    // left on a reused view.
                    holderView.mImageViewPic.setImageResource(R.drawable.warranty_item_icon);
                }

                // The listener captures the position and reads the list when the row is clicked,
                // so it opens whatever report is at that index at that moment.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            intent.setClass(WarrantyListActivity.this, WarrantyDetailActivity.class);
                            intent.putExtra(WarrantyDetailActivity.INTENT_KEY_WARRANTY_ID, mListWarranty.get(mPosition).getId());
                            startActivity(intent);
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
            } catch (Exception ex){
                ex.printStackTrace();
            }

            return view;
        }
    }

    /**
     * The holder only groups the four views looked up for one row during a single getView call.
     */
    private class HolderView {
        private TextView mTextViewTitle;
        private TextView mTextViewTime;
        private ImageView mImageViewPic;
        private TextView mTextViewState;
    }
}
