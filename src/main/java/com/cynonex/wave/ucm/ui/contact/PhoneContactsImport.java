/*
 * Turns the checked phone contacts into PersonalContacts records and sends them in one
 * "addPersonalContactUser" request built with IMRequest, with a loading indicator and error and
 * failure toasts. Inside the request callback, each contact's name is normalised and each text
 * field is cut to a fixed length. The list then goes to IMSDK.addPersonalContacts with account 0
 * and one timestamp for the whole batch. On success it shows a toast, finishes the calling
 * activity and posts "phoneContactImportSuccess", which PhoneContactsFragment handles by finishing
 * its own activity.
 */
package com.cynonex.wave.ucm.ui.contact;

import android.app.Activity;
import android.text.TextUtils;

import com.cynonex.bus.MessageBus;
import com.cynonex.contact.entity.PersonalContacts;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.ContactsBaseResponse;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactsImport {

    public static final String TAG = "PhoneContactsImport";

    /**
     * Field length limits passed to safeString: 32 for numbers and fax, 64 for names, and 128 for
     * email, company and note.
     */
    public static final int _32_CHAR = 32;

    public static final int _128_CHAR = 128;

    public static final int _64_CHAR = 64;

    public static void importContacts(Activity activity, List<UCMContactInfo> contacts) {
        // An empty selection sends nothing, shows no toast and leaves the activity open.
        if (contacts.size() == 0) {
            // 需要导入的数量为 0 不发请求
            return;
        }
        new IMRequest.Builder<ContactsBaseResponse>()
                .with(activity)
                .account(0)
                .action("addPersonalContactUser")
                .response(ContactsBaseResponse.class)
                .showLoading(true)
                .showErrorToast(true)
                .showFailedToast(true)
                .failedMsg(activity.getString(R.string.phone_contact_import_failed))
                .onRequestCallback(() -> {
                    ArrayList<PersonalContacts> personalContacts = new ArrayList<>();
                    long timeStamp = System.currentTimeMillis();

                    PersonalContacts contact;

                    for (UCMContactInfo contactInfo : contacts) {
                        contact = new PersonalContacts();

                        // With no first or last name, the helper's display name goes into the
                        // first name.
                        if (TextUtils.isEmpty(contactInfo.getFirstName())
                                && TextUtils.isEmpty(contactInfo.getLastName())) {
                            contact.setFirstName(
                                    safeString(ContactHelper.contactsName(contactInfo), _64_CHAR)
                            );
                        } else {
                            // When only the last name exists, it is moved into the first-name slot
                            // and the last name is left blank.
                            if (TextUtils.isEmpty(contactInfo.getFirstName())) {
                                contact.setFirstName(safeString(contactInfo.getLastName(), _64_CHAR));
                                contact.setLastName("");
                            } else {
                                contact.setFirstName(safeString(contactInfo.getFirstName(), _64_CHAR));
                                contact.setLastName(safeString(contactInfo.getLastName(), _64_CHAR));
                            }
                        }

                        contact.setPhoneNumber(
                                safeString(contactInfo.getPhoneNumber(), _32_CHAR)
                        );

                        contact.setFamilyNumber(
                                safeString(contactInfo.getFamilyNumber(), _32_CHAR)
                        );

                        contact.setFax(
                                safeString(contactInfo.getFax(), _32_CHAR)
                        );

                        contact.setEmail(
                                safeString(contactInfo.getEmail(), _128_CHAR)
                        );

                        contact.setCompany(
                                safeString(contactInfo.getCompany(), _128_CHAR)
                        );

                        contact.setComment(
                                safeString(contactInfo.getNote(), _128_CHAR)
                        );

                        personalContacts.add(contact);
                    }

                    return IMSDK.instance(activity).addPersonalContacts(0, timeStamp, personalContacts);
                }).onResponseCallback((result, response) -> {

                    L.d(TAG, "importContacts: %b", result);

                    // A false result does nothing here. Any failure message comes from the
                    // builder's toast settings.
                    if (result) {
                        Toast.makeText(activity,
                                activity.getString(R.string.phone_contact_import_success),
                                Toast.LENGTH_SHORT)
                                .show();

                        // The activity is finished before the success event is posted, so both
                        // screens close.
                        activity.finish();

                        MessageBus.getDefault()
                                .post("phoneContactImportSuccess");
                    }
                }).build().send();
    }

    /**
     * Returns null or empty input unchanged and cuts longer text to len characters. For example, a
     * 40-character number with len 32 keeps its first 32 characters.
     */
    private static String safeString(String src, int len) {
        L.d_debug(TAG, "safeString: %s, %d", src, len);
        if (!TextUtils.isEmpty(src)) {
            if (src.length() > len) {
                return src.substring(0, len);
            }
        }
        return src;
    }
}
