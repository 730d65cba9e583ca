/*
 * An overlay for a list that shows one of three panels: loading, error or no data. It is inflated
 * from listview_get_data_view. Callers drive it with setState and the ILoadingState constants, and
 * SUCCESS hides the whole overlay. The loading text and the reload click handler are set by the
 * caller.
 */
package com.cynonex.wave.ucm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynonex.wavesdk.R;

public class ListViewGetDataView extends FrameLayout  {

    private View mErrorView;
    private View mLoadingView;
    private View mNoDataView;
    private TextView mLoadingTv;

    private TextView mReLoadView;

    public ListViewGetDataView(Context context) {
        this(context, null);
    }

    public ListViewGetDataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListViewGetDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.listview_get_data_view, this, true);
        mErrorView = findViewById(R.id.list_layout_error);
        mLoadingView = findViewById(R.id.list_layout_loading);
        mNoDataView = findViewById(R.id.list_layout_no_data);

        mLoadingTv = (TextView) findViewById(R.id.list_tv_loading);
        mReLoadView = (TextView) findViewById(R.id.list_bt_reload);

    }

    /**
     * loadingRes is a string resource id, passed to TextView.setText(int).
     */
    public void setLoadingRes(int loadingRes){
        mLoadingTv.setText(loadingRes);
    }

    /**
     * The listener is attached to the list_bt_reload view only.
     */
    public void setReRoadListener(OnClickListener listener){
        mReLoadView.setOnClickListener(listener);
    }

    /**
     * Each visible state shows the overlay with exactly one panel and hides the other two. SUCCESS
     * hides only the container and leaves the panels as they were, but any later visible state
     * sets all three again. Values outside the four constants change nothing.
     */
    public void setState(int state){

        switch (state){
            case ILoadingState.LOADING:
                setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.VISIBLE);
                mNoDataView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.GONE);
                break;
            case ILoadingState.ERROR:
                setVisibility(View.VISIBLE);
                mNoDataView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.VISIBLE);
                break;
            case ILoadingState.NO_DATA:
                setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.VISIBLE);
                break;
            case ILoadingState.SUCCESS:
                setVisibility(View.GONE);
                break;
        }

    }

    /**
     * The state values accepted by setState.
     */
    public interface ILoadingState{
        int LOADING = 0;
        int ERROR = 1;
        int NO_DATA = 2;
        int SUCCESS = 3;
    }

}
