/*
 * Shows a dialog listing ConvenienceCategory entries supplied by the caller and reports the one
 * that is tapped. onCreate inflates the layout and finds the ListView. setData swaps in the
 * caller's list and posts REFRESH_VIEW to myHandler, which sets the adapter on the first refresh
 * and notifies it afterwards. Tapping a row passes that entry to the registered
 * IItemClickInterface and dismisses the dialog. setActivity must be called before the dialog is
 * shown, because onCreate uses it.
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
import com.dream.smartcommunity.model.ConvenienceCategory;
import com.dream.smartcommunity.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class StoreGoodsTypeFilterDialog extends AlertDialog {
    private Context context;
    LinearLayout mainLayout = null;
    private Activity activity;
    private static final int REFRESH_VIEW = 1;
    private static final int SHOW_PROGRESS_DIALOG = 2;
    private static final int DISMISS_PROGRESS_DIALOG = 3;
    private static final int SHOW_TOAST_MESSAGE = 4;
    /**
     * Holds whatever list setData was given, by reference, so changes the caller makes to that
     * list show up on the next refresh; it starts out empty.
     */
    private List<ConvenienceCategory> mListData = new ArrayList<ConvenienceCategory>();
    /**
     * Receives the tapped entry; it may stay null, and then a tap only dismisses the dialog.
     */
    private IItemClickInterface calendarDialogItemClickInterface;
    private ProgressDialog mProgressDialog;
    private ListView expandListView;
    private CategoryAdapter categoryAdapter;
    private ProgressBar progressBar;
    public interface IItemClickInterface {
        public void itemClick(ConvenienceCategory area);
    }
    public StoreGoodsTypeFilterDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }
    public StoreGoodsTypeFilterDialog(Context context) {
        super(context);
        this.context = context;
    }
    /**
     * Must be set before the dialog is shown: onCreate passes it to Utils.getWidthHeight, and the
     * progress case of the handler builds its dialog on it.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    /**
     * Unlike GoodsCategoryFirstFilterDialog, this dialog loads no data here; rows appear only
     * after setData.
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
    }

    private void initViews() {
        expandListView = (ListView) this.findViewById(R.id.expand_listview);
    }

    public void setItemClickListener(IItemClickInterface mItemClick) {
        this.calendarDialogItemClickInterface = mItemClick;
    }

    /**
     * The refresh is posted to the handler instead of being run inline. If setData and show are
     * called in the same main-thread step, show runs onCreate first, so expandListView is set by
     * the time the message is handled. If the list view is still null, the exception is caught and
     * printed, and no adapter is set. Passing null makes getCount return 0.
     */
    public void setData(List<ConvenienceCategory> mConvenienceCategories) {
        mListData = mConvenienceCategories;
        myHandler.sendEmptyMessage(REFRESH_VIEW);
    }

    /**
     * Bound to the thread that constructs the dialog because no Looper is passed; each case
     * catches its own exceptions, so one failed view step does not stop later messages.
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
     * Reads mListData directly; getItem and getItemId both return the position, so an entry
     * reaches callers only through the click callback.
     */
    private class CategoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mListData == null ? 0 : mListData.size();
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
                ConvenienceCategory region = mListData.get(mPosition);
                view.setBackgroundColor(Color.parseColor("#F2F2F2"));
                listHolderView.mTextViewName.setTextColor(context.getResources().getColor(R.color.gray));
                listHolderView.mImageViewIndicator.setVisibility(View.GONE);
                listHolderView.mTextViewName.setText(region.getName());
                // The listener is replaced on every bind, so a recycled row reports its current
                // position.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (calendarDialogItemClickInterface != null) {
                                // The entry is looked up at tap time, so after a later setData it
                                // comes from the new list.
                                calendarDialogItemClickInterface.itemClick(mListData.get(mPosition));
                            }
                            // Dismisses after the callback, and also when no listener has been
                            // set.
                            StoreGoodsTypeFilterDialog.this.dismiss();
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

    private class HolderView {
        private TextView mTextViewName;
        private ImageView mImageViewIndicator;
    }
}
