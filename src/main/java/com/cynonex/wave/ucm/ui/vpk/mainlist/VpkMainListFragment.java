/*
 * Shows the VPK entry list and lets the user edit it and save it back to the server. The list
 * comes either from the local cache through checkNeedLoading or from a getVPKConfig request.
 * Pushed configs from the chat listener, BLF callbacks and feature-code changes keep it current
 * afterwards. Manager mode puts the adapter into edit mode, where rows can be selected, moved to
 * the top, deleted, inserted or edited. Inserts and edits go through VpkAddListFragment, which
 * exchanges lists with this fragment via VpkEditHolder and returns through onResult. mEditMode and
 * the seq held by mJsonCache decide whether an incoming config replaces the list. Every listener
 * added in onCreate is removed in onDestroy.
 */
package com.cynonex.wave.ucm.ui.vpk.mainlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.bus.MessageBus;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMSPUtil;
import com.cynonex.im.sdk.entity.IMRequestEntity;
import com.cynonex.im.sdk.entity.VPKConfig;
import com.cynonex.wave.ucm.common.ActivityUtils;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.CustomSpannable;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMDialCommon;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.common.packageexpired.PackageExpiredDialogCtrl;
import com.cynonex.wave.ucm.model.SipIMConnectManager;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.call.AbstractLazyFragment;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.phone.CallActivity;
import com.cynonex.wave.ucm.ui.setting.gds.bean.ResultRecord;
import com.cynonex.wave.ucm.ui.setting.gds.listener.IFragmentResultListener;
import com.cynonex.wave.ucm.ui.vpk.VpkEditHolder;
import com.cynonex.wave.ucm.ui.vpk.VpkImUtils;
import com.cynonex.wave.ucm.ui.vpk.addlist.VpkAddListData;
import com.cynonex.wave.ucm.ui.vpk.addlist.VpkAddListFragment;
import com.cynonex.wave.ucm.ui.vpk.annotation.VpkType;
import com.cynonex.wave.ucm.ui.vpk.data.VpkModel;
import com.cynonex.wave.ucm.ui.vpk.helper.SimpleItemTouchHelperCallback;
import com.cynonex.wave.ucm.ui.vpk.typelist.VpkTypeUtils;
import com.cynonex.wave.ucm.view.NetWorkErrorView;
import com.cynonex.wavesdk.R;
import com.garnelio.blf.BLFManager;
import com.garnelio.blf.BLFUtil;
import com.garnelio.blf.IBLFCallBack;
import com.garnelio.blf.entity.BLFStatus;
import com.garnelio.blf.entity.BLFStatusAccount;
import com.garnelio.blf.entity.BlfInfo;
import com.garnelio.common.DialUtils;
import com.garnelio.common.Utils;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the adapter's listener for selection, drag and item clicks. It also receives the add
 * fragment's results, BLF status changes, feature-code changes and connection-state callbacks.
 */
public class VpkMainListFragment extends AbstractLazyFragment
        implements View.OnClickListener, VpkEditListAdapter.InnerListener,
        IFragmentResultListener, IBLFCallBack, SipIMConnectManager.IGSConfigProviderCallBack,
        SipIMConnectManager.ISipIMStatusCallBack {

    /**
     * Upper limit on counted entries. checkItemCountChanged disables the add button once mVpkCount
     * reaches it, and in edit mode it is the right-hand number of the "count / max" footer.
     */
    public static final int VPK_MAX_COUNT = 130;

    private static final String TAG = "VpkMainListFragment";
    /**
     * Each request code is stored on the started VpkAddListFragment through saveRequestCode and
     * matched in onResult. An ADD result is deliberately left unhandled there.
     */
    public static final int REQUEST_CODE_ADD = 100;
    public static final int REQUEST_CODE_INSERT = 101;
    public static final int REQUEST_CODE_EDIT = 102;
    private View mView;
    private Activity mContext;
    private View mLoadingLayout;
    private View mFailedLayout;
    private View mEmptyView;
    private View mEditEmptyView;
    private View mManagerButton;
    /**
     * True from the manager-button click until quitEditMode. While it is set, server updates and
     * BLF status changes are ignored, and checkItemCountChanged counts adapter rows instead of
     * models.
     */
    private boolean mEditMode = false;
    private RecyclerView mRecyclerView;
    private VpkParkHelper mParkHelper;
    private ItemTouchHelper mItemTouchHelper;
    private VpkEditListAdapter mAdapter;
    private View mTitleLayout;
    private View mEditTitleLayout;
    private View mButtonLayout;
    private View mNumberLayout;
    private TextView mNumberTextView;
    private View mTopButton;
    private View mDeleteButton;
    private View mEditButton;
    private View mAddButton;
    private View mTopLayout;
    private ImageView mEditImageView;
    private ImageView mTopImageView;
    private TextView mEditTextView;
    private TextView mTopTextView;
    private ImageView mDeleteImageView;
    private TextView mDeleteTextView;
    private ImageView mAddImageView;
    private TextView mAddTextView;
    private VpkMainListItemDecoration mItemDecoration;
    /**
     * Holds the seq and content of the last applied config. isSeqEqual lets repeated pushes or
     * responses be skipped, and isHasSeq is false until a config has been stored.
     */
    private VpkPageCache mJsonCache;
    /**
     * Recomputed in checkItemCountChanged. Insert positions and add-fragment indexes depend on it,
     * because the subscription-list row is kept last.
     */
    private boolean mHasBlfGroup;
    private NetWorkErrorView mNetWorkErrorView;
    /**
     * Number of entries counted by checkItemCountChanged. It is compared with VPK_MAX_COUNT and
     * passed as the max index to the add fragment.
     */
    private int mVpkCount;
    /**
     * Tid of the most recent getVPKConfig request, recorded before the request is sent. The
     * getVPKConfig listener callback uses it to drop the notify that echoes this fragment's own
     * get.
     */
    private long mGetTid;

    /**
     * Receives configs from ChatManager for the whole fragment lifetime. It is registered in
     * onCreate and unregistered in onDestroy, and both callbacks feed onVpkJsonUpdate, which
     * applies its own seq and edit-mode checks.
     */
    private final AbstractChatMessageListenerImpl mChatMessageListener =
            new AbstractChatMessageListenerImpl() {
                /**
                 * 设置Vpk Config
                 *
                 * @param seq       seq
                 * @param vpkConfig vpkConfig
                 */
                @Override
                public void setVPKConfig(int seq, VPKConfig vpkConfig) {
                    super.setVPKConfig(seq, vpkConfig);
                    if (vpkConfig == null) {
                        return;
                    }
                    if ("resp".equals(vpkConfig.getType())) {
                        //暂时不处理这个类型的回调
                        //请求回调已经处理过
                        return;
                    }
                    // A pushed set goes through the same path as a fetched config, so an unchanged
                    // seq leaves the list untouched.
                    onVpkJsonUpdate(vpkConfig.getVpkSeq(), vpkConfig.getVPKContent());
                }

                @Override
                public void getVPKConfig(int seq, VPKConfig vpkConfig) {
                    super.getVPKConfig(seq, vpkConfig);
                    if (vpkConfig == null) {
                        return;
                    }
                    if ("resp".equals(vpkConfig.getType())) {
                        //get 回来的global没有这个类型
                        return;
                    }
                    // A get issued by another part of the app carries a different tid and is still
                    // applied below.
                    if (mGetTid == vpkConfig.getTid()) {
                        //get回来的空也会回调一次notify
                        //这里忽略Get的更新，避免内容被空覆盖了，暂时不处理Resp事件
                        return;
                    }
                    //处理get的更新
                    onVpkJsonUpdate(vpkConfig.getVpkSeq(), vpkConfig.getVPKContent());
                }
            };


    //必须的新建方法
    public static VpkMainListFragment newInstance() {
        return new VpkMainListFragment();
    }

    @Override
    public boolean enabledLog() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once in onCreate, so recreating only the view hands back the same tree
        // with its listeners already attached.
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating here rather than in onCreateView lets every findViewById below and the loading
        // logic run before any view callback.
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_vpk_main_list, null);
        mContext = getActivity();
        setSpace(mView);
        mNetWorkErrorView = mView.findViewById(R.id.no_network);
        mNetWorkErrorView.setOnHorizontalLoadingCallback(() -> true);
        SipIMConnectManager instance = SipIMConnectManager.instance();
        instance.addSipIMConnectListener(this);
        callBack(instance.getResumeConnectedState());
        mManagerButton = mView.findViewById(R.id.manager_button);
        mManagerButton.setOnClickListener(this);
        mTopLayout = mView.findViewById(R.id.top_layout);
        mEmptyView = mView.findViewById(R.id.empty_view);
        mLoadingLayout = mView.findViewById(R.id.loading_layout);
        mFailedLayout = mView.findViewById(R.id.failed_layout);
        mView.findViewById(R.id.reload_button).setOnClickListener(this);
        mEditEmptyView = mView.findViewById(R.id.edit_empty_view);
        mTitleLayout = mView.findViewById(R.id.title_layout);
        mTitleLayout.setVisibility(View.VISIBLE);
        mEditTitleLayout = mView.findViewById(R.id.edit_title_layout);
        mEditTitleLayout.setVisibility(View.GONE);
        mButtonLayout = mView.findViewById(R.id.button_layout);
        mButtonLayout.setVisibility(View.GONE);
        mNumberLayout = mView.findViewById(R.id.number_layout);
        mNumberLayout.setVisibility(View.GONE);
        mNumberTextView = mView.findViewById(R.id.num_text_view);
        mView.findViewById(R.id.back_button).setOnClickListener(this);
        mView.findViewById(R.id.user_manual_button).setOnClickListener(this);
        mView.findViewById(R.id.empty_add_button).setOnClickListener(this);
        mEditButton = mView.findViewById(R.id.edit_button);
        mEditButton.setOnClickListener(this);
        mEditImageView = mView.findViewById(R.id.edit_image_view);
        mEditTextView = mView.findViewById(R.id.edit_text_view);
        mTopButton = mView.findViewById(R.id.top_button);
        mTopButton.setOnClickListener(this);
        mTopImageView = mView.findViewById(R.id.top_image_view);
        mTopTextView = mView.findViewById(R.id.top_text_view);
        mDeleteButton = mView.findViewById(R.id.delete_button);
        mDeleteButton.setOnClickListener(this);
        mDeleteImageView = mView.findViewById(R.id.delete_image_view);
        mDeleteTextView = mView.findViewById(R.id.delete_text_view);
        mAddButton = mView.findViewById(R.id.add_button);
        mAddButton.setOnClickListener(this);
        mAddImageView = mView.findViewById(R.id.add_image_view);
        mAddTextView = mView.findViewById(R.id.add_text_view);
        mView.findViewById(R.id.save_button).setOnClickListener(this);
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mItemDecoration = new VpkMainListItemDecoration(mContext);
        // The decoration keeps its own edit flag, so it is switched here, on entering manager mode
        // and in quitEditMode to stay in step with the adapter.
        mItemDecoration.setEditMode(mEditMode);
        mRecyclerView.addItemDecoration(mItemDecoration);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new VpkEditListAdapter(mContext);
        // The cache must exist before checkNeedLoading, which restores from it or later stores
        // fetched content in it.
        mJsonCache = VpkPageCache.newBuilder().build();
        mAdapter.setListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // Row dragging runs through this helper. The adapter asks for a drag through onStartDrag,
        // which forwards the holder here.
        mItemTouchHelper = new ItemTouchHelper(new SimpleItemTouchHelperCallback(mAdapter));
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        // The park helper is created only if missing; onDestroy destroys it and sets it to
        // null.
        if (mParkHelper == null) {
            mParkHelper = new VpkParkHelper(mContext);
        }
        // Pairs with removeBLFCallBack in onDestroy. Until then, BLF registration and status
        // changes reach onBlfStateChange.
        BLFManager.instance(mContext).addBLFCallBack(this);
        registerChatMessageListener();
        SipIMConnectManager.instance().addGSConfigProviderListener(this);
        //检查是否加载过vpk配置
        checkNeedLoading();
        // Subscribes onNetworkConnectedChanged to the "network_changed" action. It is unregistered
        // first thing in onDestroy.
        MessageBus.getDefault().register(this);
        boolean[] ints = SipIMConnectManager.instance().getResumeConnectedState();
        callBack(ints);
    }

    /**
     * When the stored flag says a config has been loaded before, the cached list is shown at once
     * and no request is sent. Later changes then arrive only through the chat listener. Otherwise
     * a full request with a loading screen is made.
     */
    private void checkNeedLoading() {
        boolean vpkLoaded = IMSPUtil.getVpkLoaded(mContext);
        if (vpkLoaded) {
            UCMLog.i(TAG, "checkNeedLoading: loaded");
            //读缓存显示
            List<VpkModel> jsonCacheModels = mJsonCache.restore(mContext);
            // The rows are rebuilt from the models before BLF subscription, because
            // registerBlfList reads the model list and updateBlfGroupMember edits the row list.
            mAdapter.setModelList(jsonCacheModels);
            mAdapter.createDataFromModelList();
            registerBlfList();
            showSuccessLayout();
            return;
        }
        //请求数据显示
        startRequestGetVpk();
    }

    /**
     * 更新VPK
     */
    private void startRequestGetVpk() {
        UCMLog.i(TAG, "startLoading: ");
        showLoadingLayout();
        new IMRequest.Builder<VPKConfig>()
                .with(mContext)
                .action("getVPKConfig")
                .account(0)
                .response(VPKConfig.class)
                .showErrorToast(false)//错误显示加载失败，不显示toast
                .showFailedToast(false)//错误显示加载失败，不显示toast
                .showLoading(false)//自行显示加载动画
                .onRequestCallback(() -> {
                    // The tid is captured inside the request callback, before the reply can
                    // arrive, so the listener can tell this get's own notify apart.
                    IMRequestEntity entity = IMSDK.instance(mContext).getVPKConfig(0);
                    //记录get Vpk Tid
                    mGetTid = entity.tid;
                    return entity;
                })
                .onResponseCallback((success, response) -> {
                    UCMLog.i(TAG, "ACTION_GET_VPK_CONFIG response success: %b", success);
                    //不需要判断是否是自己的请求。不相关的请求返回在onResponse里，相关的在这里，所以这里必是自己的数据
                    VPKConfig vpkConfig = response.getResult();
                    // A successful reply with a null result is handled like a failure.
                    if (success && vpkConfig != null) {
                        onVpkJsonUpdate(vpkConfig.getVpkSeq(), vpkConfig.getVPKContent());
                    } else {
                        //网络请求失败
                        if (!mJsonCache.isHasSeq()) {
                            //如果没有记录读网络地址显示失败，否则显示上次记录的
                            showFailedLayout();
                        }
                    }
                }).build().send();
    }

    private void registerChatMessageListener() {
        ChatManager.newInstance().registerChatMessageListener(mChatMessageListener);
    }

    private void unregisterChatMessageListener() {
        ChatManager.newInstance().unregisterChatMessageListener(mChatMessageListener);
    }

    /**
     * Builds the BLF subscription set from BLF and PARK entries, using each entry's value and
     * account 0. The LinkedHashSet keeps list order and drops entries BlfInfo treats as equal.
     * Each BLF_GROUP value is handed to updateEventList instead. The set is pushed even when
     * empty, so stale subscriptions are replaced.
     */
    private void registerBlfList() {
        UCMLog.i(TAG, "registerBlfList: ");
        Set<BlfInfo> blfList = new LinkedHashSet<>();
        List<VpkModel> modelList = mAdapter.getModelList();
        for (VpkModel model : modelList) {
            int type = model.getType();
            if (type == VpkType.BLF || type == VpkType.PARK) {
                String value = model.getValue();
                BlfInfo blfInfo = new BlfInfo(0, "", value);
                blfList.add(blfInfo);
            } else if (type == VpkType.BLF_GROUP) {
                //订阅列表
                BLFUtil.updateEventList(mContext, model.getValue());
            }
        }
        BLFUtil.updateBLfList(mContext, blfList);
        //处理子项成员
        boolean b = updateBlfGroupMember();
        if (!b) {
            //没更新
            mAdapter.notifyDataSetChanged();//类似onBlfStateChange比如网络断开或者帐号状态
        }
    }

    /**
     * Loading, failed and content states are mutually exclusive. Each show method sets all three
     * state views, and the content views are hidden through hideContentLayout.
     */
    private void showLoadingLayout() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mFailedLayout.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        hideContentLayout();
    }

    private void showFailedLayout() {
        mLoadingLayout.setVisibility(View.GONE);
        mFailedLayout.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        hideContentLayout();
    }

    /**
     * Hides everything that checkItemCountChanged later shows again, so the success path restores
     * only what fits the current count and mode.
     */
    private void hideContentLayout() {
        mEditEmptyView.setVisibility(View.GONE);
        mManagerButton.setVisibility(View.GONE);
        mNumberLayout.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mButtonLayout.setVisibility(View.GONE);
    }

    /**
     * Content visibility is left entirely to checkItemCountChanged, which also refreshes the
     * counters.
     */
    private void showSuccessLayout() {
        mLoadingLayout.setVisibility(View.GONE);
        mFailedLayout.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        checkItemCountChanged();
    }

    /**
     * Picks the empty view, the edit-mode empty view or the list, shows the manager button, and
     * recomputes mVpkCount and mHasBlfGroup. Outside edit mode both come from the saved model
     * list. In edit mode they come from the rows, where only view types 1 and 3 are counted.
     * Example: three type-1 rows, one type-3 row and four member rows give count 4, mHasBlfGroup
     * true and the footer "4 / 130".
     */
    private void checkItemCountChanged() {
        if (mAdapter.getItemCount() <= 0) {
            if (mEditMode) {
                mEmptyView.setVisibility(View.GONE);
                mEditEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mEditEmptyView.setVisibility(View.GONE);
            }
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mEditEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        mManagerButton.setVisibility(View.VISIBLE);
        //在非编辑模式计算
        if (!mEditMode) {
            mVpkCount = mAdapter.getModelList().size();
            boolean hasBlfGroup = false;
            for (VpkModel model : mAdapter.getModelList()) {
                if (model.getType() == VpkType.BLF_GROUP) {
                    hasBlfGroup = true;
                    break;
                }
            }
            mHasBlfGroup = hasBlfGroup;
        } else {
            //在编辑模式要转化一下，因为adapter数据改变的时候，model举例需要手动同步才能更新，
            //因为不确定什么时候添加订阅子项列表，在这里最方便了
            List<VpkListData> voList = mAdapter.getDataList();
            int count = 0;
            boolean hasBlfGroup = false;
            for (VpkListData listData : voList) {
                if (listData.getViewType() == 1) {
                    count++;
                } else if (listData.getViewType() == 3) {
                    //订阅列表
                    count++;
                    hasBlfGroup = true;
                }
            }
            mVpkCount = count;
            mHasBlfGroup = hasBlfGroup;
            //编辑页面底部
            CustomSpannable spannable = new CustomSpannable();
            int color = ContextCompat.getColor(mContext, R.color.color_2286F0);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            spannable.appendText(String.valueOf(count), new CharacterStyle[]{colorSpan});
            spannable.appendText(" / ").appendText(String.valueOf(VPK_MAX_COUNT));
            mNumberTextView.setText(spannable);
            // The footer background turns grey only when at least one entry is counted.
            int colorId = count > 0 ? R.color.color_F2F4F5 : R.color.white;
            int bgColor = ContextCompat.getColor(mContext, colorId);
            mNumberLayout.setBackgroundColor(bgColor);
        }
        //在添加列表判断达到最大值
        if (mVpkCount >= VPK_MAX_COUNT) {
            //达到最大设置灰色
            mAddImageView.setAlpha(0.4F);
            mAddTextView.setAlpha(0.4f);
            mAddButton.setEnabled(false);
        } else {
            mAddImageView.setAlpha(1f);
            mAddTextView.setAlpha(1f);
            mAddButton.setEnabled(true);
        }
    }

    /**
     * Undoes each registration from onCreate. The park helper is destroyed and nulled, so a new
     * onCreate builds a fresh one.
     */
    @Override
    public void onDestroy() {
        MessageBus.getDefault().unregister(this);
        BLFManager.instance(mContext).removeBLFCallBack(this);
        if (mParkHelper != null) {
            mParkHelper.destroy();
            mParkHelper = null;
        }
        unregisterChatMessageListener();
        SipIMConnectManager.instance().removeGSConfigProviderListener(this);
        SipIMConnectManager.instance().removeSipIMConnectListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.manager_button) { //管理按钮，仅在非编辑模式存在
            // The adapter must be switched before checkItemCountChanged, so that counting and the
            // empty view use edit-mode rows. onSelectedCountChanged then sets the bottom buttons
            // for the current selection.
            mEditMode = true;
            mItemDecoration.setEditMode(true);
            mTitleLayout.setVisibility(View.GONE);
            mEditTitleLayout.setVisibility(View.VISIBLE);
            mButtonLayout.setVisibility(View.VISIBLE);
            mNumberLayout.setVisibility(View.VISIBLE);
            // The host's tab bar is hidden only when the host is HomeActivity. quitEditMode shows
            // it again under the same check.
            if (mContext instanceof HomeActivity) {
                HomeActivity activity = (HomeActivity) mContext;
                activity.setTableBarVisibility(false);
            }
            mTopLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            mAdapter.switchEditMode(true);
            checkItemCountChanged();
            onSelectedCountChanged();
        } else if (id == R.id.back_button) {//返回按钮
            checkAndAskSave();
        } else if (id == R.id.user_manual_button) {
            Common.openBrowser(
                    mContext,
                    "https://help.example/mobile-user-guide/");
        } else if (id == R.id.empty_add_button) { //空白添加按钮
            // Without a HomeActivity host, this click and the add, insert and edit clicks below do
            // nothing.
            if (mContext instanceof HomeActivity)  {
                HomeActivity activity = (HomeActivity) mContext;
                activity.setTableBarVisibility(false);
                setupCurrList();
                // Example: five counted entries with no subscription list give newForAdd(5, 6).
                // With a subscription list it becomes newForAdd(5, 5).
                int emptyMaxIndex = mVpkCount;
                int emptyCurrIndex = mHasBlfGroup ? emptyMaxIndex : emptyMaxIndex + 1;
                VpkAddListFragment fragment = VpkAddListFragment.newForAdd(emptyMaxIndex, emptyCurrIndex);
                saveRequestCode(fragment, REQUEST_CODE_ADD);
                activity.startVpkFragment(fragment);
            }
        } else if (id == R.id.add_button) { //副项添加按钮
            if (mContext instanceof HomeActivity)  {
                HomeActivity activity = (HomeActivity) mContext;
                // setupCurrList runs before the fragment starts, so VpkEditHolder already holds
                // the current, possibly unsaved, list when the add fragment reads it.
                setupCurrList();
                int insertMaxIndex = mVpkCount;
                int insertCurrIndex = mHasBlfGroup ? insertMaxIndex : insertMaxIndex + 1;
                VpkAddListFragment fragment = VpkAddListFragment.newForInsert(insertMaxIndex, insertCurrIndex);
                saveRequestCode(fragment, REQUEST_CODE_INSERT);
                activity.startVpkFragment(fragment);
            }
        } else if (id == R.id.edit_button) { //编辑按钮
            if (mContext instanceof HomeActivity) {
                HomeActivity activity = (HomeActivity) mContext;
                // Each selected row is copied with its 1-based row position as index. onResult
                // matches edits back to rows by that index, so rows must not move while the edit
                // fragment is open.
                List<VpkAddListData> vpkAedItems = new ArrayList<>();
                //回调选取的数据
                List<VpkListData> dataList = mAdapter.getDataList();
                int editIndexCount = dataList.size();
                for (int i = 0; i < editIndexCount; i++) {
                    VpkListData data = dataList.get(i);
                    if (data.isSelected()) {
                        VpkModel model = data.getModel();
                        // dtmf and originDtmf start equal. The edit result's checkDtmfChanged can
                        // then compare them against the user's change.
                        String pureDtmf = model.getFinalDtmf();
                        VpkAddListData editData = VpkAddListData.newBuilder()
                                .index(i + 1)//序号
                                .name(model.getName())
                                .value(model.getValue())
                                .dtmf(pureDtmf)
                                .originDtmf(pureDtmf)
                                .dtmfType(model.getDtmfType())
                                .viewType(1)//普通列表
                                .type(model.getType())
                                .typeName(VpkTypeUtils.getName(mContext, model.getType()))
                                .build();
                        vpkAedItems.add(editData);
                    }
                }
                setupCurrList();
                VpkAddListFragment fragment = VpkAddListFragment.newForEdit(vpkAedItems);
                saveRequestCode(fragment, REQUEST_CODE_EDIT);
                activity.startVpkFragment(fragment);
            }
        } else if (id == R.id.top_button) { //置顶按钮
            if (mAdapter == null) {
                return;
            }
            // Moving to the top needs at least one selected main entry. Selected non-main rows
            // alone leave it a no-op, matching the dimmed button.
            VpkNumberData selectedNum = mAdapter.getSelectedNum();
            if (selectedNum.getSelectMainCount() <= 0) {
                return;
            }
            mAdapter.topSelectedItem();
            onSelectedCountChanged();
        } else if (id == R.id.delete_button) { //删除按钮
            if (mAdapter == null) {
                return;
            }
            VpkNumberData numberData = mAdapter.getSelectedNum();
            int selectCount = numberData.getSelectCount();
            if (selectCount <= 0) { //避免快速点击
                return;
            }
            String message;
            // The count is captured by the dialog's lambda, so the log shows what was selected
            // when the dialog opened.
            if (selectCount == 1) {
                message = getString(R.string.vpk_delete_single_tip);
            } else {
                message = getString(R.string.vpk_delete_multi_tip, selectCount);
            }
            new DefaultDialog.Builder(mContext)
                    .setMessage(message)
                    .setPositiveButtonTextColor(ActivityCompat.getColor(mContext, R.color.color_FF311C))
                    .setPositiveButtonText(getString(R.string.delete), (view, which) -> {
                        UCMLog.i(TAG, "onClick: click delete dialog: " + selectCount);
                        if (mAdapter != null) {
                            // After deleting, counts and button states are recomputed. The empty
                            // view may appear, and the add button may re-enable below the limit.
                            mAdapter.deleteSelectedItem();
                        }
                        checkItemCountChanged();
                        onSelectedCountChanged();
                    })
                    .build()
                    .show();
        } else if (id == R.id.save_button) { //保存按钮
            // checkEditIsNotChanged also leaves edit mode when nothing changed, so pressing save
            // without edits just exits with no server call.
            if (checkEditIsNotChanged()) {
                //没变化
                return;
            }
            setConfigToServer();
        } else if (id == R.id.reload_button) { //重新加载按钮
            startRequestGetVpk();
        }
    }

    /**
     * Publishes the list the add fragment works against. In edit mode it holds the models of rows
     * with view type 1 or 3, in their current on-screen order. Otherwise it holds the saved model
     * list.
     */
    private void setupCurrList() {
        if (mEditMode) {
            List<VpkModel> models = new ArrayList<>();
            for (VpkListData data : mAdapter.getDataList()) {
                if (data.getViewType() == 1 ||
                    data.getViewType() == 3) {
                    models.add(data.getModel());
                }
            }
            VpkEditHolder.getInstance().setCurrList(models);
        } else {
            List<VpkModel> modelList = mAdapter.getModelList();
            VpkEditHolder.getInstance().setCurrList(modelList);
        }
    }

    /**
     * Only INSERT and EDIT results with RESULT_OK change rows. A null adapter or any other result
     * code returns without touching the list.
     */
    @Override
    public void onResult(ResultRecord resultRecord) {
        super.onResult(resultRecord);
        if (resultRecord.getRequestCode() == REQUEST_CODE_ADD) {
            //添加返回不在这里处理
        } else if (resultRecord.getRequestCode() == REQUEST_CODE_INSERT) {
            //行内插入
            if (resultRecord.getResultCode() != Activity.RESULT_OK) {
                return;
            }
            if (mAdapter == null) {
                return;
            }
            // Bundle.getInt gives 0 when "position" is absent, so a missing position inserts at
            // the top. The default is the end, or just before the last row when a subscription
            // list exists, since that row is kept last. Example: 6 rows with a group give a
            // default of 5. Position 2 then inserts at 2, and position 9 is clamped to 5.
            Bundle bundle = resultRecord.getBundle();
            int index = bundle.getInt("position");
            int positionIndex;
            if (mHasBlfGroup) {
                positionIndex = mAdapter.getItemCount() - 1;//默认把插入到订阅列表的前一个位置，使用最后位置前
            } else {
                positionIndex = mAdapter.getItemCount();
            }
            if (index >= 0) {
                positionIndex = Math.min(index, positionIndex);
            }
            //插入新增
            List<VpkListData> list = new ArrayList<>();
            VpkListData listData = null;
            // BLF_GROUP models are held back to be appended at the very end. Every other added
            // model is inserted at positionIndex in the order given.
            List<VpkModel> addList = VpkEditHolder.getInstance().getAddList();
            for (VpkModel model : addList) {
                int type = model.getType();
                if (type == VpkType.BLF_GROUP) {
                    //订阅列表放到最后
                    listData = VpkListData.create(mContext, model);
                } else {
                    list.add(VpkListData.create(mContext, model));
                }
            }
            int preCount = mAdapter.getItemCount();
            mAdapter.addData(positionIndex, list);
            // From an empty list a full refresh is needed, because the empty-state views were
            // showing. Otherwise the inserted range is announced, and the rows after it are marked
            // changed because their positions shifted. Example: 6 rows with 2 inserted at 2 notify
            // inserts at 2–3 and changes for rows 4–7.
            if (preCount <= 0) {
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.notifyItemRangeInserted(positionIndex, list.size());
                //后面位置变化
                int lastPosition = positionIndex + list.size();
                int count = mAdapter.getItemCount() - lastPosition;
                if (count > 0) {
                    mAdapter.notifyItemRangeChanged(lastPosition, count);
                }
            }
            if (listData != null) {
                mAdapter.addData(listData);
                mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
            }
            // Recounting after the insert updates the footer, the add-button limit and the empty
            // views.
            checkItemCountChanged();
        } else if (resultRecord.getRequestCode() == REQUEST_CODE_EDIT) {
            if (resultRecord.getResultCode() != Activity.RESULT_OK) {
                return;
            }
            if (mAdapter == null) {
                return;
            }
            //更新编辑数据
            SparseArray<VpkAddListData> editDataSparseArray = new SparseArray<>();
            List<VpkAddListData> editList = VpkEditHolder.getInstance().getEditList();
            for (VpkAddListData data : editList) {
                editDataSparseArray.put(data.getIndex(), data);
            }
            List<VpkListData> dataList = mAdapter.getDataList();
            int updateCount = dataList.size();
            for (int i = 0; i < updateCount; i++) {
                VpkListData data = dataList.get(i);
                if (data.getViewType() == 1 ||
                    data.getViewType() == 3) {
                    VpkAddListData editData = editDataSparseArray.get(i + 1);
                    if (editData != null) {
                        editData.checkDtmfChanged(); //检查DTMF等的改变标记
                        VpkModel model = data.getModel();
                        model.setType(editData.getType());
                        model.setName(editData.getName());
                        model.setValue(editData.getValue());
                        model.setDtmf(editData.getDtmf());
                        model.setDtmfType(editData.getDtmfType());
                        // A new VpkListData is built from the updated model, so its title,
                        // subtitle and view data are derived again rather than patched.
                        VpkListData newData = VpkListData.create(mContext, model);
                        dataList.set(i, newData);//更新值
                        mAdapter.notifyItemChanged(i);//更新界面
                    }
                }
            }
            onSelectedCountChanged();
        }
    }

    /**
     * 主动返回
     */
    private void checkAndAskSave() {
        //无内容变化
        if (checkEditIsNotChanged()) {
            UCMLog.i(TAG, "checkAndAskSave: changed nothing");
            return;
        }
        //提示保存
        new DefaultDialog.Builder(mContext)
                .setMessage(getString(R.string.vpk_quit_edit_tip))
                .setNegativeButtonTextColor(ActivityCompat.getColor(mContext, R.color.color_FF311C))
                .setNegativeButtonText(getString(R.string.vpk_cancel_edit), (view, which) -> {
                    //取消修改
                    UCMLog.i(TAG, "checkAndAskSave: cancel change");
                    quitEditMode(false);
                })
                .setPositiveButtonText(getString(R.string.save), (view, which) -> {
                    //保存
                    UCMLog.i(TAG, "checkAndAskSave: save");
                    setConfigToServer();
                }).build().show();
    }

    /**
     * @return
     * true 没有修改过内容
     */
    private boolean checkEditIsNotChanged() {
        boolean notChanged = true;
        List<VpkModel> editModels = mAdapter.getEditModelList();
        List<VpkModel> modelList = mAdapter.getModelList();
        if (editModels.size() == modelList.size()) {
            if (editModels.equals(modelList)) {
                notChanged = true;
            } else {
                notChanged = false;
            }
        } else {
            notChanged = false;
        }
        if (notChanged) {
            //没变化退出编辑页面
            quitEditMode(false);
        }
        return notChanged;
    }

    /**
     * 得到VPK Json 并处理
     *
     * @param seq  update seq
     * @param json json str
     */
    private void onVpkJsonUpdate(long seq, String json) {
        if (mAdapter == null) {
            UCMLog.i(TAG, "onVpkJsonUpdate: ignore: adapter null, seq: " + seq);
            return;
        }
        // Server updates are ignored while editing so the user's unsaved list is not replaced;
        // quitEditMode re-reads the stored seq and applies anything missed.
        if (mEditMode) {
            UCMLog.i(TAG, "onVpkJsonUpdate: ignore: edit mode, seq: " + seq);
            return;
        }
        UCMLog.i(TAG, "onVpkJsonUpdate: hasSeq: " + mJsonCache.isHasSeq()
                + ", currSeq: " + mJsonCache.getSeq() + ", newSeq: " + seq);
        if (mJsonCache.isSeqEqual(seq)) {
            //seq相同，不需要更新
            return;
        }
        // The seq is stored together with the decode, so a later update with the same seq is
        // skipped by isSeqEqual.
        List<VpkModel> models = mJsonCache.setJsonSeqAndDecode(seq, json);
        mAdapter.switchEditMode(false);
        mAdapter.setModelList(models);
        mAdapter.createDataFromModelList();
        registerBlfList();
        showSuccessLayout();
    }

    /**
     * Sends the adapter's edit list. Only the success callback is handled, so after a failed save
     * the fragment stays in edit mode with the user's changes kept.
     */
    private void setConfigToServer() {
        //转换需要写入的列表
        List<VpkModel> list = mAdapter.getEditModelList();
        //发送到服务器上
        VpkImUtils.setVpkConfig(mContext, list, new VpkImUtils.HelperListener() {
            @Override
            public void onSetConfigSuccess() {
                //设置成功，退出编辑页面
                quitEditMode(true);
            }
        });
    }

    /**
     * 退出编辑
     *
     * @param saveSuccess true 返回退出，保存成功，内容无变化则为处理，不必处理
     */
    private void quitEditMode(boolean saveSuccess) {
        // Restores the normal title, the tab bar and the top background that entering manager mode
        // replaced.
        UCMLog.i(TAG, "quitEditMode: " + saveSuccess);
        mEditMode = false;
        mItemDecoration.setEditMode(false);
        mTitleLayout.setVisibility(View.VISIBLE);
        mEditTitleLayout.setVisibility(View.GONE);
        mButtonLayout.setVisibility(View.GONE);
        mNumberLayout.setVisibility(View.GONE);
        if (mContext instanceof HomeActivity) {
            HomeActivity activity = (HomeActivity) mContext;
            activity.setTableBarVisibility(true);
        }
        mTopLayout.setBackgroundResource(R.drawable.ucm_action_bar_blue_bg);
        // The adapter leaves edit mode before the seq check. onVpkJsonUpdate would otherwise
        // return early while mEditMode is still true, and it is already false here.
        mAdapter.switchEditMode(false);
        // The seq stored locally is compared with the cache; a differing seq means a push arrived
        // while editing (a save's own push reaches the listeners before it ends the save's
        // request) and is applied now, otherwise the adapter just redraws the saved list.
        long vpkSeq = IMSPUtil.getVPKSeq(mContext);
        boolean seqEqual = mJsonCache.isSeqEqual(vpkSeq);
        if (!seqEqual) {
            //push动态时更新界面，seq相等，则不需要更新，否则需要更新界面
            String content = IMSPUtil.getVPKContent(mContext);
            onVpkJsonUpdate(vpkSeq, content);
        } else {
            mAdapter.notifyDataSetChanged();
            checkItemCountChanged();
        }
        // The toast appears only for the save path. Cancelling or leaving unchanged passes false.
        if (saveSuccess) {
            //保存成功
            Utils.showToast(mContext, R.string.vpk_panel_save_success);
        }
    }

    /**
     * Sets the edit, top and delete buttons from the adapter's current selection counts, dimming
     * each one to 0.4 alpha when it does not apply. Entering manager mode, selection changes, top,
     * delete and edit results all call it.
     */
    public void onSelectedCountChanged() {
        if (mAdapter == null) {
            return;
        }
        VpkNumberData numberData = mAdapter.getSelectedNum();
        int selectedCount = numberData.getSelectCount();
        int selectedMainCount = numberData.getSelectMainCount();
        if (selectedCount <= 0) {
            mEditImageView.setAlpha(0.4F);
            mEditTextView.setAlpha(0.4F);
            mEditButton.setEnabled(false);
            mTopImageView.setAlpha(0.4F);
            mTopTextView.setAlpha(0.4F);
            mTopButton.setEnabled(false);
            mDeleteImageView.setAlpha(0.4F);
            mDeleteTextView.setAlpha(0.4F);
            mDeleteButton.setEnabled(true);
        } else {
            mEditImageView.setAlpha(1f);
            mEditTextView.setAlpha(1f);
            mEditButton.setEnabled(true);
            mDeleteImageView.setAlpha(1f);
            mDeleteTextView.setAlpha(1f);
            mDeleteButton.setEnabled(true);
            // Top stays dimmed when no main entry is selected, or when isContinueFromTop reports
            // the selection already sits at the top.
            if (selectedMainCount <= 0 || numberData.isContinueFromTop()) {
                //全部是非主项，或者选中了列表上的连续主项，不允许置顶，显示灰色
                mTopImageView.setAlpha(0.4F);
                mTopTextView.setAlpha(0.4f);
                mTopButton.setEnabled(false);
            } else {
                mTopImageView.setAlpha(1f);
                mTopTextView.setAlpha(1f);
                mTopButton.setEnabled(true);
            }
        }
    }

    /**
     * Returns true when the back press was consumed to ask about saving. Outside edit mode the
     * host handles back itself.
     */
    public boolean onBackPressed() {
        if (mEditMode) {
            checkAndAskSave();
            return true;
        }
        return false;
    }

    @Override
    public void onSelectNumChanged() {
        onSelectedCountChanged();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // The drag is started on the helper attached in onCreate. The
        // SimpleItemTouchHelperCallback built around the adapter performs the move.
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Acts on the model behind a tapped row, and does nothing for a row without a model. DIAL, BLF
     * and INTERCOM dial the value, with INTERCOM passing the intercom flag. PARK parks the active
     * call at the value, or dials it when no call is active. DTMF dials the code when idle, or
     * sends it into the active call and opens CallActivity with the line id and the code. Any
     * other type, such as a subscription list, is ignored.
     */
    @Override
    public void onClickItem(int position, VpkListData vo) {
        VpkModel model = vo.getModel();
        if (model == null) {
            UCMLog.i(TAG, "onClickItem: model null: " + position);
            return;
        }
        UCMLog.i(TAG, "onClickItem: " + position +
                ", model type: " + model.getType());
        int type = model.getType();
        switch (type) {
            case VpkType.DIAL:
            case VpkType.BLF:
            case VpkType.INTERCOM: //Intercom，拨号码
                String value = model.getValue();
                boolean isIntercom = type == VpkType.INTERCOM;
                callNumber(value, isIntercom);
                break;
            case VpkType.PARK: //Park/Pickup，可park呼叫
                LineObj speakingLine = LineStatusBase.instance().getSpeakingLine();
                if (speakingLine == null) {
                    callNumber(model.getValue(), false);
                } else {
                    //parkIM 之后会自动跳转来电界面
                    mParkHelper.parkLine(speakingLine.getLineId(), model.getValue());
                }
                break;
            case VpkType.DTMF:
                //GDS Feature Code Type
                LineObj line = LineStatusBase.instance()
                        .getSpeakingLine();
                if (line == null) {
                    // The idle DTMF case dials the feature code string itself rather than the
                    // entry's value.
                    String featureDtmf = model.getFinalDtmfWithNum();
                    callNumber(featureDtmf, false);
                } else {
                    String dtmf = model.getFinalDtmfWithNum();
                    UCMLog.i(TAG, "onClickItem: dtmf: " + dtmf);
                    Common.sendDTMF(dtmf);
                    Intent intent = new Intent(mContext, CallActivity.class);
                    intent.putExtra("line", line.getLineId());
                    intent.putExtra("dtmf", dtmf);
                    mContext.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resolves how to reach the number on account 0 and stores that result in UCMConfig. It dials
     * only after canDialOut allows it. The dialled target is info.mCallNumber from the resolution,
     * not the raw number, and connect type 0 selects the call-card path.
     */
    private void callNumber(String number, boolean isIntercom) {
        UCMLog.i(TAG, "callNumber: number: " + number + ", intercom: " + isIntercom);
        UCMDialCommon.doCallConf(0, mContext, number,
                false,
                info -> {
                    UCMConfig.instance().setCallInfo(info);
                    if (!UCMDialCommon.canDialOut(0, mContext, number)) {
                        return;
                    }
                    boolean isCallCard = info.mConnectType == 0;
                    String numberOrPeer = info.mCallNumber;
                    DialUtils.directDial(isCallCard, mContext,
                            numberOrPeer,
                            0,
                            false,
                            true,
                            isIntercom);
                });
    }

    /**
     * Does nothing when the panel is disabled, when no config has ever been stored, or while
     * editing. On registration, the group member rows are rebuilt and the counts refreshed.
     * Otherwise it refreshes the status of plain BLF and PARK rows from the manager's status map.
     */
    @Override
    public void onBlfStateChange(boolean isRegister) {
        if (!SharePreferenceUtil.isVpkEnabled(mContext)) {//BLF注册变化回调
            return;
        }
        if (!mJsonCache.isHasSeq()) {
            //第一次安装vpk面板从未请求过，需要请求
            return;
        }
        if (mEditMode) {
            return;
        }
        if (isRegister) {//注册的时候更新全部的BLF状态
            //更新订阅列表成员
            updateBlfGroupMember();
            checkItemCountChanged();
            return;
        }
        //线和BLF状态
        Map<String, BLFStatusAccount> updateBlfStatus =
                BLFManager.instance(mContext).getAllBlfStatus();
        List<VpkListData> vpkListDataList = mAdapter.getDataList();
        int vpkCount = vpkListDataList.size();
        for (int i = 0; i < vpkCount; i++) {
            VpkListData vo = vpkListDataList.get(i);
            VpkModel model = vo.getModel();
            if (model.getType() == VpkType.BLF ||
                    model.getType() == VpkType.PARK) {
                // Member rows of a subscription list are skipped here. Their statuses are set only
                // when updateBlfGroupMember rebuilds them.
                if (!vo.isBlfGroupMem()) {
                    //线和BLF状态
                    BLFStatus currStatus = BLFStatus.DEFAULT;
                    BLFStatusAccount blfStatus = updateBlfStatus.get(model.getValue());
                    if (blfStatus != null) {
                        if (blfStatus.getAccountId() == 0) {
                            currStatus = blfStatus.getBLFStatus();
                        }
                    }
                    if (vo.getStatus() != currStatus) {
                        vo.setStatus(currStatus);
                        mAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    /**
     * 订阅列表的更新需求
     *
     * @return false 没有订阅列表
     */
    private boolean updateBlfGroupMember() {
        boolean updated = true;
        List<VpkModel> modelList = mAdapter.getModelList();
        VpkModel group = null;
        for (VpkModel model : modelList) {
            if (model.getType() == VpkType.BLF_GROUP) {
                group = model;
                break;
            }
        }
        if (group == null) {
            return false;
        }
        Map<String, BLFStatusAccount> eventListStatus = BLFManager.instance(mContext)
                .getEventListStatus(group.getValue());
        List<VpkListData> subListData = new ArrayList<>();
        // The group's member list is cleared before refilling, so members that left the event list
        // disappear. A null status map leaves the group with no members.
        group.getBlfList().clear();
        if (eventListStatus != null) {
            for (Map.Entry<String, BLFStatusAccount> entry : eventListStatus.entrySet()) {
                BLFStatusAccount status = entry.getValue();
                String name = status.getName();
                String number = entry.getKey();
                if (TextUtils.isEmpty(name)) {
                    name = number;
                }
                VpkModel subModel = VpkModel.newBuilder()
                        .name(name).value(number)
                        .type(VpkType.BLF)
                        .blfGroupMem(true)
                        .build();
                group.getBlfList().add(subModel);
                VpkListData subData = VpkListData.create(mContext, subModel);
                subData.setStatus(status.getBLFStatus());
                subListData.add(subData);
            }
        }
        UCMLog.i(TAG, "updateBlfGroupMember: sub blf count: " + subListData.size());
        mAdapter.getDataList().removeIf(VpkListData::isBlfGroupMem);
        mAdapter.getDataList().addAll(subListData);
        mAdapter.notifyDataSetChanged();
        return updated;
    }

    @Override
    public void featureCodeChanged(int account) {
        SipIMConnectManager.IGSConfigProviderCallBack.super.featureCodeChanged(account);
        if (account != 0) {
            return;
        }
        UCMLog.i(TAG, "featureCodeChanged: ");
        List<VpkListData> dataList = mAdapter.getDataList();
        int count = dataList.size();
        for (int i = 0; i < count; i++) {
            VpkListData data = dataList.get(i);
            VpkModel model = data.getModel();
            if (model.getType() == VpkType.DTMF) {
                String featureDtmf = model.getFinalDtmfWithNum();
                boolean isChanged = !TextUtils.equals(
                        TextUtils.isEmpty(data.getSubtitle()) ? data.getTitle() : data.getSubtitle(),
                        featureDtmf);
                if (isChanged) {
                    if (TextUtils.isEmpty(data.getSubtitle())) {
                        data.setTitle(featureDtmf);
                    } else {
                        data.setSubtitle(featureDtmf);
                    }
                    mAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Delivered by MessageBus for the "network_changed" action. The current connection states are
     * re-read and passed to the error banner.
     */
    @Subscribe(action = "network_changed")
    public void onNetworkConnectedChanged() {
        boolean[] ints = SipIMConnectManager.instance().getResumeConnectedState();
        callBack(ints);
    }

    /**
     * Ignores states that arrive after the activity is destroyed or while the fragment is
     * detached, since the banner may no longer be on screen.
     */
    @Override
    public void callBack(boolean[] results) {
        if (ActivityUtils.isDestroyed(mContext) || !isAdded()) {
            UCMLog.d(TAG, "callBack the activity is null or destroyed, the fragment is not added ");
            return;
        }
        mNetWorkErrorView.updateStatus(results);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Reports resume and pause to the package-expiry dialog controller under this fragment's
        // tag: true on resume and false on pause.
        PackageExpiredDialogCtrl.getInstance().onFragmentResumeChanged(mContext, TAG, true);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        PackageExpiredDialogCtrl.getInstance().onFragmentResumeChanged(mContext, TAG, false);
    }
}
