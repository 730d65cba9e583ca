/*
 * Wraps one invite target (an account, contact, email, meeting, IM session, department or call
 * line) in a single object tagged with an int type code. Each typed constructor stores only its
 * payload. The line constructor also resolves the line to an account or contact, and builds an
 * account when neither is known. Equality and hashing use the type plus the first non-null payload
 * in one fixed order, so two beans match when they carry the same kind and an equal target. An
 * editable email string and a cannot-remove flag are kept as extra per-entry state.
 */
package com.cynonex.wave.ucm.ui.invite.component.bean;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.entity.UCMContactDepartment;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.schedule.entity.EmailEntity;
import com.cynonex.wave.ucm.ui.schedule.entity.RemoteMeeting;

import java.util.Objects;

@SuppressWarnings("SwitchIntDef")
public class InviteBean {
    /**
     * Type codes stored in type; the typed constructors do not check that the code passed matches
     * the payload passed, so the caller keeps the two consistent.
     */
    public static final int      TYPE_ACCOUNT    = 0;
    public static final int      TYPE_CONTACT    = 1;
    public static final int      TYPE_EMAIL      = 2;
    public static final int      TYPE_MEETING    = 3;
    public static final int      TYPE_SESSION    = 4;
    public static final int      TYPE_DEPARTMENT = 5;
    public static final int      TYPE_LINE       = 6;

    int                          type;
    UCMContactAccount account;
    UCMContactDepartment department;
    IMSession         session;
    UCMContactInfo contact;
    EmailEntity       email;
    RemoteMeeting     meeting;
    private LineInviteInfo mLineInfo;
    // 发邮件时可编辑邮箱
    String editEmail;
    private boolean     cannotRemove;


    public InviteBean(int type, UCMContactAccount account) {
        this.type = type;
        this.account = account;
    }

    public InviteBean(int type, UCMContactInfo contact) {
        this.type = type;
        this.contact = contact;
    }

    public InviteBean(int type, RemoteMeeting meeting) {
        this.type = type;
        this.meeting = meeting;
    }

    public InviteBean(int type, EmailEntity email) {
        this.type = type;
        this.email = email;
    }

    public InviteBean(int type, IMSession session) {
        this.type = type;
        this.session = session;
    }

    public InviteBean(int type, UCMContactDepartment department) {
        this.type = type;
        this.department = department;
    }

    /**
     * Requires a non-null lineInviteInfo, since its getters are called at once. A known account is
     * preferred over a contact, so a line carrying both keeps only the account.
     */
    public InviteBean(LineInviteInfo lineInviteInfo) {
        type = TYPE_LINE;
        mLineInfo = lineInviteInfo;
        if (lineInviteInfo.getAccount() != null)
            account = lineInviteInfo.getAccount();
        else if (lineInviteInfo.getContact() != null)
            contact = lineInviteInfo.getContact();
        else{
            // With neither known, an account is built from the caller details: type
            // "account_unknown", extension from the caller number and first name from the caller
            // name.
            account = new UCMContactAccount();
            account.setAccount_type("account_unknown");
            account.setExtension(lineInviteInfo.getCallerNumber());
            account.setFirstName(lineInviteInfo.getCallerName());
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public UCMContactAccount getAccount() {
        return account;
    }

    public void setAccount(UCMContactAccount account) {
        this.account = account;
    }

    public UCMContactInfo getContact() {
        return contact;
    }

    public void setContact(UCMContactInfo contact) {
        this.contact = contact;
    }

    public EmailEntity getEmail() {
        return email;
    }

    public void setEmail(EmailEntity email) {
        this.email = email;
    }

    public RemoteMeeting getMeeting() {
        return meeting;
    }

    public void setMeeting(RemoteMeeting meeting) {
        this.meeting = meeting;
    }

    public IMSession getSession() {
        return session;
    }

    public void setSession(IMSession session) {
        this.session = session;
    }

    public UCMContactDepartment getDepartment() {
        return department;
    }

    public void setDepartment(UCMContactDepartment department) {
        this.department = department;
    }

    /**
     * Never returns null: an unset editable email comes back as an empty string.
     */
    public String getEditEmail() {
        return editEmail == null ? "" : editEmail;
    }

    public void setEditEmail(String editEmail) {
        this.editEmail = editEmail;
    }

    public LineInviteInfo getLineInfo() {
        return mLineInfo;
    }

    public void setLineInfo(LineInviteInfo lineInfo) {
        this.mLineInfo = lineInfo;
    }

    public boolean isCannotRemove() {
        return cannotRemove;
    }

    public void setCannotRemove(boolean cannotRemove) {
        this.cannotRemove = cannotRemove;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof InviteBean)) {
            return false;
        }
        InviteBean inviteBean = (InviteBean) obj;
        // The type must match first, so an account bean and a line bean holding the same account
        // are still unequal.
        return inviteBean.type == type && equalsObj(inviteBean);
    }

    /**
     * Picks the payload to compare from the other bean's first non-null field, in the same order
     * getObj uses for hashing, so equal beans hash alike. If the other bean has no payload the
     * result is false, so two distinct empty beans never compare equal.
     */
    private boolean equalsObj(InviteBean inviteBean) {
        boolean equals = false;
        if (inviteBean.account != null) {
            // Accounts must also share the number type; when this.account is null, Objects.equals
            // is false and short-circuits before getNumberType is called on it.
            equals = Objects.equals(inviteBean.account, account) && inviteBean.account.getNumberType() == account.getNumberType();
        } else if (inviteBean.contact != null) {
            equals = Objects.equals(inviteBean.contact, contact);
        } else if (inviteBean.email != null) {
            equals = Objects.equals(inviteBean.email, email);
        } else if (inviteBean.meeting != null) {
            equals = Objects.equals(inviteBean.meeting, meeting);
        } else if (inviteBean.session != null) {
            // Sessions are matched by session id rather than by object equality.
            equals = Objects.equals(inviteBean.session.getSessionId(), session.getSessionId());
        } else if (inviteBean.department != null) {
            equals = Objects.equals(inviteBean.department, department);
        } else if (inviteBean.mLineInfo != null) {
            equals = Objects.equals(inviteBean.mLineInfo, mLineInfo);
        }
        return equals;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, getObj());
    }

    /**
     * Returns the first non-null payload. Because the line constructor always fills account or
     * contact, a line bean built that way hashes and compares by that entry, not by its line id.
     */
    private Object getObj() {
        Object obj = null;
        if (account != null) {
            obj = account;
        } else if (contact != null) {
            obj = contact;
        } else if (email != null) {
            obj = email;
        } else if (meeting != null) {
            obj = meeting;
        } else if (session != null) {
            obj = session;
        } else if (department != null) {
            obj = department;
        } else if (mLineInfo != null) {
            obj = mLineInfo;
        }
        return obj;
    }
}
