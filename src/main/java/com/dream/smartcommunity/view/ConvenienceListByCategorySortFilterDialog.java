/*
 * Shows a dialog listing sort options for a convenience-business list and reports the chosen
 * FilterSort to a registered listener. onCreate inflates the layout and starts a worker thread
 * that fills mListFriend with three fixed options, each pairing a display name with a sort value.
 * The thread touches the UI only through myHandler messages: show a progress dialog, refresh the
 * list, then dismiss the progress dialog. Tapping a row passes that row's FilterSort to the
 * listener and closes the dialog.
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
import com.dream.smartcommunity.model.FilterSort;
import com.dream.smartcommunity.utils.SharedPreferencesSettings;
import com.dream.smartcommunity.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ConvenienceListByCategorySortFilterDialog extends AlertDialog {
    /**
     * Message codes handled by myHandler; the worker thread sends them so that all view work runs
     * on the handler's thread rather than on the worker.
     */
    private static final int REFRESH_VIEW = 1;
    private static final int SHOW_PROGRESS_DIALOG = 2;
    private static final int DISMISS_PROGRESS_DIALOG = 3;
    private static final int SHOW_TOAST_MESSAGE = 4;

    /**
     * Owned by myHandler: replaced on SHOW_PROGRESS_DIALOG and dismissed on
     * DISMISS_PROGRESS_DIALOG.
     */
    private ProgressDialog mProgressDialog ;

    private Context context;
    /**
     * Set through setActivity; onCreate and the progress dialog both use it, so setActivity
     * belongs before the dialog is shown.
     */
    private Activity activity;
    private ListView expandListView;
    LinearLayout mainLayout = null;
    private CategoryAdapter categoryAdapter;
    private SharedPreferencesSettings preferencesSettings;
    private ProgressBar progressBar;

    /**
     * Optional listener; when it is null a row tap still closes the dialog but reports nothing.
     */
    private IItemClickInterface calendarDialogItemClickInterface = null;

    /**
     * 动态数据列表
     */
    private List<FilterSort> mListFriend = new ArrayList<FilterSort>();
    /**
     * Receives the FilterSort of the tapped row, called just before the dialog dismisses itself.
     */
    public interface IItemClickInterface {
        void itemClick(FilterSort item);
    }
    public ConvenienceListByCategorySortFilterDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ConvenienceListByCategorySortFilterDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 计算显示的宽和高
        int width = (int) Utils.getWidthHeight(activity)[0];
        Utils.logDebug("***window width="+width);
        if (width > 960) {
            width = width / 2;
        }
        int height = (int) Utils.getWidthHeight(activity)[1];
        Utils.logDebug("***window height="+height);
        if (height > 960) {
            height = width / 2;
        }

        // Inflated with no parent and then set with WRAP_CONTENT params, so the dialog sizes to
        // its list content.
        mainLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.area_filter_dialog, null);
        setContentView(mainLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // initViews runs after setContentView because findViewById searches that content, and the
        // loading thread starts after it so expandListView exists when REFRESH_VIEW arrives.
        initViews();
        // 开启线程加载排序选项
        new GetFriendListThread().start();
    }

    private void initViews() {
        expandListView = (ListView)findViewById(R.id.expand_listview);
    }


    /**
     * The listener is read only at tap time, so it can be set before or after the dialog is shown.
     */
    public void setItemClickListener(IItemClickInterface calendarDialogItemClickInterface) {
        this.calendarDialogItemClickInterface = calendarDialogItemClickInterface;
    }

    /**
     * Created with the no-argument constructor in a field initializer, so it is bound to the
     * Looper of the thread that constructs the dialog; messages are handled one at a time in the
     * order sent, and each case catches its own exceptions so one failure does not stop later
     * messages.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_VIEW:
                    try {
                        // The first refresh creates the adapter and attaches it to the ListView;
                        // later refreshes only tell the ListView that the data changed.
                        if (categoryAdapter == null) {
                            categoryAdapter = new CategoryAdapter();
                            expandListView.setAdapter(categoryAdapter);
                        } else {
                            categoryAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case SHOW_PROGRESS_DIALOG:
                    try {
                        // Any existing progress dialog is closed and dropped before a new one is
                        // made, so at most one is open; msg.obj carries the message text.
                        if ((mProgressDialog != null)) {
                            if (mProgressDialog.isShowing())
                                mProgressDialog.dismiss();

                            mProgressDialog = null;
                        }
                        mProgressDialog = Utils.getProgressDialog(activity, ((String)msg.obj));
                        mProgressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case DISMISS_PROGRESS_DIALOG:
                    try {
                        if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
                            mProgressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case SHOW_TOAST_MESSAGE:
                    try {
                        Utils.showToast(context, msg.obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * ListView 动态数据适配器
     */
    private class CategoryAdapter extends BaseAdapter {

        /**
         * The count follows mListFriend directly, so the list shows whatever the worker thread has
         * added by the time the ListView asks.
         */
        public int getCount() {
            return mListFriend == null ? 0 : mListFriend.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }
        
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final int mPosition = position;
            // Only a missing row is inflated; a recycled row is reused, and its name, colours and
            // click listener are set again below so it shows the current position.
            if (convertView == null) {
                final LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_item_business_super_1, null);
            }

            final HolderView holderView = new HolderView();
            holderView.mTextViewName = (TextView) view.findViewById(R.id.textview_item_name);
            holderView.mImageViewIndicator = (ImageView) view.findViewById(R.id.imageview_item_indicator);
            try {
                FilterSort region = (FilterSort) mListFriend.get(position);
                // Every row gets the same light-grey background, grey text and hidden indicator,
                // then the option's name.
                view.setBackgroundColor(Color.parseColor("#F2F2F2"));
                holderView.mTextViewName.setTextColor(context.getResources().getColor(R.color.gray));
                holderView.mImageViewIndicator.setVisibility(View.GONE);
                holderView.mTextViewName.setText(region.getName());
                // The listener captures mPosition, so a tap reports the item this row was bound
                // to; a recycled row receives a new listener when it is bound again.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if(calendarDialogItemClickInterface != null) {
                                calendarDialogItemClickInterface.itemClick(mListFriend.get(mPosition));
                            }
                            // Runs whether or not a listener is set, so any tap closes the dialog.
                            dismiss(); // 选择后关闭对话框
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
     * Holds the two row views looked up in getView; a new instance is made on every bind.
     */
    private class HolderView {
        private TextView mTextViewName;
        private ImageView mImageViewIndicator;
    }

    /**
     * 加载排序选项线程
     */
    private class GetFriendListThread extends Thread {
        @Override
        public void run() {
            super.run();
            // The progress request is queued first, ahead of the refresh and dismiss messages sent
            // at the end.
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = context.getString(R.string.progress_message_get_data);
            myHandler.sendMessage(msg);

            context.getString(R.string.error_unknow);
            // Clearing before adding means another run yields the same three options, not six.
            mListFriend.clear();
            try {
                // Each option pairs a display name with a value: add_time for the default order,
                // book_times for most booked, nearby for nearest.
                FilterSort defaultSort = new FilterSort();
                defaultSort.setName("默认排序");
                defaultSort.setValue("add_time");
                FilterSort mostBookedSort = new FilterSort();
                mostBookedSort.setName("预约最多");
                mostBookedSort.setValue("book_times");
                FilterSort nearestSort = new FilterSort();
                nearestSort.setName("离我最近");
                nearestSort.setValue("nearby");
                mListFriend.add(defaultSort);
                mListFriend.add(mostBookedSort);
                mListFriend.add(nearestSort);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // REFRESH_VIEW is sent before DISMISS_PROGRESS_DIALOG and the handler processes them
            // in that order, so the list is filled before the progress dialog closes.
            myHandler.sendEmptyMessage(REFRESH_VIEW);
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }
}
