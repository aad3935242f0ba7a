/*
 * Shows a dialog listing goods categories that are loaded on a worker thread and picked by tapping
 * a row. onCreate inflates the layout, finds the ListView and starts GetFriendListThread. The
 * thread fills mListFriend from a cached JSON reply kept per type, or else from the server, then
 * posts REFRESH_VIEW and DISMISS_PROGRESS_DIALOG to myHandler. The handler does all the view work:
 * it sets the adapter on the first refresh, notifies it on later ones, and shows or hides the
 * progress dialog and toasts. Tapping a row passes that category to the registered
 * IItemClickInterface and dismisses the dialog. setActivity and setType must be called before the
 * dialog is first shown, because onCreate and the thread it starts use them.
 */
package com.dream.smartcommunity.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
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

import com.dream.smartcommunity.R;
import com.dream.smartcommunity.model.GoodCategory;
import com.dream.smartcommunity.net.WrapperInterFace;
import com.dream.smartcommunity.utils.SharedPreferencesSettings;
import com.dream.smartcommunity.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsCategoryFirstFilterDialog extends AlertDialog {
    private Context context;
    LinearLayout mainLayout = null;
    private Activity activity;
    /**
     * Message codes handled by myHandler; the worker thread sends these codes instead of touching
     * views itself.
     */
    private static final int REFRESH_VIEW = 1;
    private static final int SHOW_PROGRESS_DIALOG = 2;
    private static final int DISMISS_PROGRESS_DIALOG = 3;
    private static final int SHOW_TOAST_MESSAGE = 4;
    /**
     * Rows shown by the adapter, which reads them by position; the worker thread clears and
     * refills this list. After a load, index 0 holds the fixed entry with an empty id, so the
     * first cached or server category is at index 1.
     */
    private List<GoodCategory> mListFriend = new ArrayList<GoodCategory>();
    /**
     * Receives the tapped category; it may stay null, and then a tap only dismisses the dialog.
     */
    private IItemClickInterface calendarDialogItemClickInterface;
    private ProgressDialog mProgressDialog;
    private ListView expandListView;
    private CategoryAdapter categoryAdapter;
    private ProgressBar progressBar;
    private SharedPreferencesSettings preferencesSettings;
    /**
     * Chooses the cache key: the reply is stored under PREFERENCE_KEY_GOODS_CATEGORY with this
     * number appended, so the default type 1 appends "1".
     */
    private int type = 1;
    /**
     * Row-tap callback; itemClick can receive the fixed first entry, whose id is empty.
     */
    public interface IItemClickInterface {
        public void itemClick(GoodCategory area);
    }
    public GoodsCategoryFirstFilterDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }
    public GoodsCategoryFirstFilterDialog(Context context) {
        super(context);
        this.context = context;
    }
    /**
     * Must be set before the dialog is shown: onCreate passes it to Utils.getWidthHeight, and the
     * handler builds the progress dialog on it.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    /**
     * Runs when the dialog is first shown. The layout is set and the ListView is found before the
     * thread starts, because the thread's REFRESH_VIEW message puts the adapter on expandListView.
     * preferencesSettings is created before the thread starts because the thread reads the cache
     * straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int width = Utils.getWidthHeight(activity)[0];
        Utils.logDebug("***window width=" + width);
        if (width > 960) {
            width = width / 2;
        }
        int height = Utils.getWidthHeight(activity)[1];
        Utils.logDebug("***window height=" + height);
        if (height > 960) {
            width = width / 2;
        }
        mainLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.area_filter_dialog, null);

        setContentView(mainLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        initViews();

        preferencesSettings = new SharedPreferencesSettings(context);
        GetFriendListThread mThread = new GetFriendListThread();
        mThread.start();
    }

    private void initViews() {
        expandListView = (ListView) this.findViewById(R.id.expand_listview);
    }

    public void setItemClickListener(IItemClickInterface mItemClick) {
        this.calendarDialogItemClickInterface = mItemClick;
    }

    /**
     * Call this before show: the worker reads type to build both the cache read key and the cache
     * write key.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Loads categories off the main thread in this order: show progress, reset the list, try the
     * cache, check the network, ask the server, then refresh and hide progress. Each return path
     * posts DISMISS_PROGRESS_DIALOG, so the progress dialog does not stay on screen.
     */
    private class GetFriendListThread extends Thread {
        @Override
        public void run() {
            super.run();
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = context.getString(R.string.progress_message_get_data);
            myHandler.sendMessage(msg);
            // Default toast text; it is replaced by the reply's error field or by the connection
            // message when those cases occur.
            String message = context.getString(R.string.error_unknow);
            boolean success = false;
            // Cleared before anything is added, so a repeated load does not append to an earlier
            // list.
            mListFriend.clear();

            // Fixed first row with an empty id and an empty parent id; it is added before any
            // cached or server entries.
            GoodCategory gd = new GoodCategory();
            gd.setId("");
            gd.setName("全部");
            gd.setParentId("");
            mListFriend.add(gd);
            // Try the cached category list first, fall back to the server
            try {
                // Reads the raw server JSON that an earlier load saved under the same
                // type-specific key, with null as the default; a null or empty value skips
                // straight to the network check.
                String result = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_GOODS_CATEGORY + type, null);
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    // Only status 0 counts as a good reply. Any other status keeps success false,
                    // takes the error text for the toast, and goes on to the server request.
                    if (status == 0) {
                        success = true;
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // Fields are read with optString, so a missing field becomes an empty
                        // string instead of throwing.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectWarranty = (JSONObject) jsonArray.get(i);
                            GoodCategory goodCategory = new GoodCategory();
                            goodCategory.setId(jsonObjectWarranty.optString("cate_id"));
                            goodCategory.setName(jsonObjectWarranty.optString("cate_name"));
                            goodCategory.setParentId(jsonObjectWarranty.optString("parent_id"));
                            goodCategory.setRecommended(jsonObjectWarranty.optString("recommended"));
                            goodCategory.setImage(jsonObjectWarranty.optString("cate_image"));
                            mListFriend.add(goodCategory);
                        }
                    } else {
                        message = jsonObject.getString("error");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }

            // A good cache hit ends the load here without using the network; REFRESH_VIEW is
            // queued before DISMISS_PROGRESS_DIALOG, and the handler runs them in that order.
            if (success) {
                myHandler.sendEmptyMessage(REFRESH_VIEW);
                myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                return;
            }

            // When there is no network, the thread shows the connection message, hides progress
            // and returns without a refresh; if the check itself throws, the load goes on to the
            // server request.
            try {
                boolean b = Utils.getNetWorkStatus(context);
                if (!b) {
                    message = context.getString(R.string.connection_error);
                    Message msg2 = new Message();
                    msg2.what = SHOW_TOAST_MESSAGE;
                    msg2.obj = message;
                    myHandler.sendMessage(msg2);
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The request runs on this worker thread, and its reply is parsed the same way as
                // the cached one.
                String result = WrapperInterFace.categoryGoodList("", "");
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        success = true;
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0 ; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectWarranty = (JSONObject)jsonArray.get(i);
                            GoodCategory goodCategory = new GoodCategory();
                            goodCategory.setId(jsonObjectWarranty.optString("cate_id"));
                            goodCategory.setName(jsonObjectWarranty.optString("cate_name"));
                            goodCategory.setParentId(jsonObjectWarranty.optString("parent_id"));
                            goodCategory.setRecommended(jsonObjectWarranty.optString("recommended"));
                            goodCategory.setImage(jsonObjectWarranty.optString("cate_image"));
                            mListFriend.add(goodCategory);
                        }
                        // Saved only after a status-0 reply has been fully parsed, so the next
                        // load of this type takes it from the cache.
                        preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_GOODS_CATEGORY + type, result);
                    } else {
                        message = jsonObject.getString("error");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                message = context.getString(R.string.error_unknow);
            }
            // The toast appears only on failure. The refresh and dismiss below run on every path
            // that reaches this point, so at least the fixed first row is listed.
            if (!success) {
                Message msg2 = new Message();
                msg2.what = SHOW_TOAST_MESSAGE;
                msg2.obj = message;
                myHandler.sendMessage(msg2);
            }
            myHandler.sendEmptyMessage(REFRESH_VIEW);
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the dialog, and
     * messages posted by the worker are handled there. Each case catches its own exceptions, so
     * one failed view step does not stop the messages after it.
     */
    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_VIEW:
                    try {
                        // The first refresh creates the adapter and sets it on the list; later
                        // refreshes reuse it and only notify.
                        if (categoryAdapter == null) {
                            categoryAdapter = new CategoryAdapter();
                            expandListView.setAdapter(categoryAdapter);
                        } else {
                            categoryAdapter.notifyDataSetChanged();
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_PROGRESS_DIALOG:
                    try {
                        // Any earlier progress dialog is dismissed and dropped, so only one is
                        // ever showing.
                        if (mProgressDialog != null) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            mProgressDialog = null;
                        }
                        mProgressDialog = Utils.getProgressDialog(activity, (String) msg.obj);
                        mProgressDialog.show();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case DISMISS_PROGRESS_DIALOG:
                    try {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_TOAST_MESSAGE:
                    try {
                        Utils.showToast(context, msg.obj.toString());
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Reads mListFriend directly. getItem and getItemId both return the position, so a category
     * reaches callers only through the click callback.
     */
    private class CategoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Gives 0 instead of throwing when the list is null.
            return mListFriend == null ? 0 : mListFriend.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Copied into a final local so the click listener below keeps this row's index.
            final int mPosition = position;
            View view;
            // Reuses a recycled row when the ListView supplies one, and inflates a new row only
            // when none is given.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_item_business_super_1, null);
            }else{
                view = convertView;
            }
            HolderView listHolderView = new HolderView();
            listHolderView.mTextViewName = (TextView) view
                    .findViewById(R.id.textview_item_name);
            listHolderView.mImageViewIndicator = (ImageView) view
                    .findViewById(R.id.imageview_item_indicator);
            try {
                GoodCategory region = mListFriend.get(mPosition);
                // Every row is styled the same way, with a fixed background colour, gray text and
                // a hidden indicator; only the name text differs between rows.
                view.setBackgroundColor(Color.parseColor("#F2F2F2"));
                listHolderView.mTextViewName.setTextColor(context.getResources().getColor(R.color.gray));
                listHolderView.mImageViewIndicator.setVisibility(View.GONE);
                listHolderView.mTextViewName.setText(region.getName());
                // The listener is replaced on every bind, so a recycled row reports its current
                // position, not the one it was first built for.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (calendarDialogItemClickInterface != null) {
                                // The category is looked up when the tap happens, so it reflects
                                // the list at that moment.
                                calendarDialogItemClickInterface.itemClick(mListFriend.get(mPosition));
                            }
                            // Dismisses after the callback, and also when no listener has been
                            // set.
                            GoodsCategoryFirstFilterDialog.this.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Holds one row's text and indicator views for the duration of a single bind.
     */
    private class HolderView {
        private TextView mTextViewName;
        private ImageView mImageViewIndicator;
    }
}
