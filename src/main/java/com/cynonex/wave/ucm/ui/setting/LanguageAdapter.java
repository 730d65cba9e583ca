/*
 * Binds each tag in LANGUAGES to a row that shows the language's own name and a check mark on the
 * stored choice. A click stores the tag in preferences, hands it to LocaleManage, refreshes the
 * application context through LanguageUtil, and then recreates the host activity.
 */
package com.cynonex.wave.ucm.ui.setting;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.LocaleManage;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wavesdk.R;
import com.garnelio.common.LanguageUtil;

import java.util.Locale;

/**
 * The languages the app can be shown in; the first row follows the system. Picking a row stores
 * the language, applies it and rebuilds the screen.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {

    /** Language tags as LocaleManage.setLocal takes them; "" follows the system.*/
    private static final String[] LANGUAGES = {"", "en", "zh-CN", "es", "fr", "de", "it", "pt", "ru", "ja", "ko", "ar"};

    private final Activity mActivity;
    /**
     * Tag of the stored language; only the row with an equal tag shows the check mark.
     */
    private String mSelected;

    public LanguageAdapter(Activity activity) {
        mActivity = activity;
        mSelected = SharePreferenceUtil.getLanguage(activity);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_language, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Positions map straight onto LANGUAGES, so that array fixes the row count and order.
        String language = LANGUAGES[position];
        holder.nameTextView.setText(displayName(language));
        holder.checkImageView.setVisibility(language.equals(mSelected) ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> select(language));
    }

    private String displayName(String language) {
        if (TextUtils.isEmpty(language)) {
            return mActivity.getString(R.string.follow_system);
        }
        // A tag with a region, such as "zh-CN", becomes a language plus a country. The name is
        // given in that language and capitalised, so "fr" shows as "Français". If the platform has
        // no name, the tag itself is shown.
        String[] parts = language.split("-");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        String name = locale.getDisplayLanguage(locale);
        return name.isEmpty() ? language : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private void select(String language) {
        // Tapping the current choice does nothing, so the screen is not rebuilt for no change.
        if (language.equals(mSelected)) {
            return;
        }
        mSelected = language;
        // The choice is stored before it is applied, so it is already saved when the activity is
        // recreated.
        SharePreferenceUtil.setLanguage(mActivity, language);
        LocaleManage.instance().setLocal(language);
        LanguageUtil.updateLanguage(mActivity.getApplicationContext());
        // The screen applies the language again as it is rebuilt.
        mActivity.recreate();
    }

    @Override
    public int getItemCount() {
        return LANGUAGES.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTextView;
        final ImageView checkImageView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.language_name_text_view);
            checkImageView = itemView.findViewById(R.id.language_check_image_view);
        }
    }
}
