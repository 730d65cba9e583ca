/*
 * A bottom dialog of actions on one link: share, copy, reload, open in another app, or cancel,
 * with a title and an icon. show stores the URL and title, shows the dialog, and then sets a fixed
 * logo or starts a thread that fetches the page with Jsoup. That thread pulls an image address out
 * through URLLinkFactory and posts a Glide load back through a Handler. Every click runs its
 * action and then dismisses, and dismiss resets the icon to the default. Reload is handed to the
 * optional onMenuClickListener.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.chat.util.URLLinkFactory;
import com.cynonex.wave.ucm.view.dialog.BottomDialog;
import com.cynonex.wavesdk.R;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class LinkMenuPop extends BottomDialog
        implements View.OnClickListener {

    private final static String TAG = "LinkMenuPop";
    /**
     * Used as the Context for sharing, copying, the toast and starting the viewing activity.
     */
    private Context mContext;
    private View mCancelButton;
    private View mShareButton;
    private View mCopyButton;
    private View mReloadButton;
    private View mOpenBrowserButton;
    private onMenuClickListener mOnMenuClickListener;
    private TextView mTittleTv;
    private ImageView mIvIcon;
    /**
     * Set by show and read by onClick; null until show has been called.
     */
    private String mUrl;

    interface onMenuClickListener {
        void onReload();

        void BrowserOpen();
    }

    public LinkMenuPop(Context context) {
        super(context);
        mContext = context;
        // Inflated with no parent; findView must follow setContentView because its lookups search
        // the content just set.
        setContentView(LayoutInflater.from(context).inflate(
                R.layout.link_menu_pop, null));
        findView();
    }


    public void setOnMenuClickListener(onMenuClickListener listener) {
        mOnMenuClickListener = listener;
    }

    private void findView() {
        mCancelButton = findViewById(R.id.cancel_btton);
        mShareButton = findViewById(R.id.link_share);
        mCopyButton = findViewById(R.id.link_copy);
        mReloadButton = findViewById(R.id.link_reload);
        mOpenBrowserButton = findViewById(R.id.link_browser_open);
        mCancelButton.setOnClickListener(this);
        mShareButton.setOnClickListener(this);
        mCopyButton.setOnClickListener(this);
        mReloadButton.setOnClickListener(this);
        mOpenBrowserButton.setOnClickListener(this);
        mTittleTv = findViewById(R.id.title);
        mIvIcon = findViewById(R.id.icon);
    }

    /**
     * Blocking network fetch, called only from the background thread in show. Returns null when
     * the download throws IOException, and otherwise whatever htmlDocumentImage finds.
     */
    private String getIconUri(String url){

        String iconUri = null;

        try {
            Document doc = Jsoup.connect(url).get();
            iconUri = URLLinkFactory.htmlDocumentImage(doc);

        } catch (IOException e) {
            e.printStackTrace();
            return iconUri;
        }

        return iconUri;
    }

    @Override
    public void onClick(View v) {
        // Cancel needs no action; the dismiss after the chain closes the dialog.
        if (v.getId() == R.id.cancel_btton) {

        } else if (v.getId() == R.id.link_share) {

            // Only the URL is shared; the other two arguments are empty strings.
            Common.share(mContext, "",
                    mUrl,
                    "");

        } else if (v.getId() == R.id.link_copy) {
            Common.copyText(mContext, mUrl);
            Toast.makeText(mContext, R.string.copy_success,
                    Toast.LENGTH_LONG, true).show();
        } else if (v.getId() == R.id.link_reload) {
            // Reload is left to the listener; with none set, the tap only closes the dialog.
            if (mOnMenuClickListener != null) {
                mOnMenuClickListener.onReload();
            }

        } else if (v.getId() == R.id.link_browser_open) {
            // The link is dropped if no installed app handles it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                UCMLog.d(TAG, "no app can open url: " + mUrl);
            }
        }

        // Reached after every branch, so each button closes the dialog.
        dismiss();
    }

    public void show(final String url, String title) {
        // Defaults to fetching the page's own icon rather than the fixed logo.
        show(url, title, false);

    }

    public void show(final String url, String title, boolean isUseCommon) {

        // Stored before showing so the buttons act on this URL.
        mUrl = url;

        mTittleTv.setText(title);
        super.show();

        if (isUseCommon) {
            mIvIcon.setImageResource(R.drawable.gsphone_logo);
        } else {
            // The no-argument Handler binds to the calling thread's Looper, so show must run on a
            // thread with a Looper, normally the main one, for the Glide load to run there.
            Handler handler = new Handler();
            // Each call starts its own thread, because getIconUri blocks on the network.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    String iconUri = getIconUri(url);

                    // An empty or null address leaves the current icon as it is.
                    if(TextUtils.isEmpty(iconUri)) {

                    } else {
                        UCMLog.d(TAG, "iconUri \uff1a" + iconUri);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The placeholder shows while loading, and a failed load falls
                                // back to the default link icon; DiskCacheStrategy.ALL caches both
                                // the source and the resized image.
                                Glide.with(mIvIcon.getContext())
                                        .load(iconUri)
                                        .downsample(DownsampleStrategy.CENTER_OUTSIDE)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .placeholder(R.drawable.chat_image_loading_background_shape)
                                        .error(R.mipmap.ic_chat_link_default_icon)
                                        .into(mIvIcon);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // reset the icon to the default
        mIvIcon.setImageResource(R.mipmap.ic_chat_link_default_icon);
    }

    public void setTittle(String tittle) {
        // Guarded so the title can be set without opening the dialog.
        if(mTittleTv != null) {
            mTittleTv.setText(tittle);
        }
    }
}
