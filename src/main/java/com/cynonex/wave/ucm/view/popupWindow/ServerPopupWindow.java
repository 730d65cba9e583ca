/*
 * A popup window that lists servers in a vertical RecyclerView with a custom divider. It wraps a
 * PopupWindowAdapter and forwards the server list, the current server and the item click and
 * delete listeners to it. The constructor inflates the layout and builds the list before
 * returning, so every setter finds the adapter already in place.
 */
package com.cynonex.wave.ucm.view.popupWindow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.db.entity.Server;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemClickListener;
import com.cynonex.wave.ucm.ui.login.PopupWindowAdapter;

import java.util.List;

public class ServerPopupWindow extends PopupWindow {

    private Context mContext;

    private RecyclerView mServerRecyclerView;

    private PopupWindowAdapter mAdapter;

    public ServerPopupWindow(int width, int height, Context context) {
        super(width, height);
        this.mContext = context;
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_window_server, null);
        setContentView(contentView);
        initView(contentView);
        // Touches outside dismiss the popup, and focus lets it take key input.
        setOutsideTouchable(true);
        setFocusable(true);
        // INPUT_METHOD_NEEDED keeps the popup working alongside the soft keyboard.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    public void initView(View view) {
        mServerRecyclerView = view.findViewById(R.id.server_recycle);
        // The adapter gets the application context and an EditText created right here.
        mAdapter = new PopupWindowAdapter(mContext.getApplicationContext(),new EditText(mContext));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        // If the divider drawable cannot be loaded, the decoration keeps its default divider.
        Drawable divider = ActivityCompat.getDrawable(mContext, R.drawable.server_list_divider);
        if(divider!=null){
            dividerItemDecoration.setDrawable(divider);
        }
        mServerRecyclerView.addItemDecoration(dividerItemDecoration);

        mServerRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mServerRecyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Passes the current server to the adapter.
     */
    public void setServer(String server){
        mAdapter.setServer(server);
    }

    public void setData(List<Server> servers) {
        // Replaces the adapter's list with the given servers.
        mAdapter.setDataList(servers);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mAdapter.setOnItemClickListener(listener);
    }

    /**
     * Delete events use the same listener type as clicks but are registered separately on the
     * adapter.
     */
    public void setOnItemDeleteListener(OnItemClickListener onItemDeleteListener){
        mAdapter.setOnItemDeleteListener(onItemDeleteListener);
    }
}
