/*
 * Shows an error panel by inflating web_load_error_view directly into this ConstraintLayout when
 * it is constructed. It exposes the btn_reload view as a TextView.
 */
package com.cynonex.wave.ucm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cynonex.wavesdk.R;

public class WebLoadErrorView extends ConstraintLayout {
  public WebLoadErrorView(@NonNull Context context) {
    super(context);
    init(context, null, 0, 0);
  }

  public WebLoadErrorView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs, 0, 0);
  }

  public WebLoadErrorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs, defStyleAttr, 0);
  }

  public WebLoadErrorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr);
    init(context, attrs, defStyleAttr, defStyleRes);
  }

  public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    // Passing this as the root attaches the inflated children directly to this layout. Every
    // constructor calls this method.
    inflate(context, R.layout.web_load_error_view, this);
  }

  public TextView getReloadButton() {
    // Looks the view up on each call; findViewById returns null if the inflated layout has no
    // btn_reload.
    return findViewById(R.id.btn_reload);
  }

}
