/*
 * Takes an e-mail address typed by the user. onAttach keeps the Activity used for strings, the
 * toast and hiding the keyboard. onViewCreated wires the back and OK actions and the text watcher,
 * then disables OK. afterTextChanged turns OK on and off while the user types. OK runs saveEmail,
 * which checks the address, hands an InviteBean to InviteComponent, clears the field and leaves
 * the screen.
 */
package com.cynonex.wave.ucm.ui.invite;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.ui.UCMBaseFragment;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.invite.component.bean.InviteBean;
import com.cynonex.wave.ucm.ui.schedule.entity.EmailEntity;
import com.cynonex.wave.ucm.ui.schedule.util.ScheduleHelper;

/**
 * Screen for entering an e-mail address to invite. The OK action stays disabled while the trimmed
 * address is empty; an address of the wrong form is refused with a toast. An accepted address is
 * added to the invite selection.
 */
public class InviteEmailFragment extends UCMBaseFragment implements View.OnClickListener, TextWatcher {
    private EditText edtEmail;
    private TextView tvActionBarMenu;
    private Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so onViewCreated and the click handlers can use the Activity without calling
        // getActivity() for each use.
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_email, container, false);
        setSpace(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvActionBarTitle = view.findViewById(R.id.actionbar_title);
        tvActionBarMenu = view.findViewById(R.id.actionbar_menu);
        edtEmail = view.findViewById(R.id.edt_email);
        tvActionBarTitle.setText(mActivity.getString(R.string.schedule_invite_email));
        tvActionBarMenu.setText(mActivity.getString(R.string.ok));
        view.findViewById(R.id.actionbar_back).setOnClickListener(this);
        tvActionBarMenu.setOnClickListener(this);
        edtEmail.addTextChangedListener(this);
        // The field starts empty, so OK starts disabled. afterTextChanged takes over from here.
        enabledBtnOK(false);
    }

    /**
     * Fades the OK label to half opacity when disabled, so its look matches whether it responds.
     */
    private void enabledBtnOK(boolean b) {
        tvActionBarMenu.setAlpha(b ? 1f : .5f);
        tvActionBarMenu.setEnabled(b);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.actionbar_back) {
            // The keyboard is hidden before going back, so it is not left open over the previous
            // screen.
            Common.hideSoft(mActivity);
            getActivity().onBackPressed();
        } else if (id == R.id.actionbar_menu) {
            saveEmail();
        }
    }

    private void saveEmail() {
        // Trimmed in the same way afterTextChanged trims, so leading or trailing spaces don't
        // reach the format check or the saved entry.
        String email = edtEmail.getText().toString().trim();
        if (!ScheduleHelper.checkEmailFormat(email)) {
            Toast.makeText(mActivity, R.string.schedule_incorrect_email, Toast.LENGTH_SHORT).show();
            return;
        }
        Common.hideSoft(mActivity);
        // The address is wrapped in an EmailEntity and passed with type 2 to the shared
        // InviteComponent instance, which then holds it.
        InviteComponent.newInstance().changeSelectedObj(new InviteBean(2, new EmailEntity(email)));
        // Clearing the text fires afterTextChanged, which disables OK again before the screen is
        // left.
        edtEmail.setText("");
        getActivity().onBackPressed();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any non-blank text enables OK. The real format check waits until saveEmail runs.
        enabledBtnOK(!TextUtils.isEmpty(s.toString().trim()));
    }
}
