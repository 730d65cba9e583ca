/*
 * Merges contact data from a server JSON payload into local contact objects. The string overloads
 * call getContactList to flatten the payload, use userId to pick each entry's id, and use indexOf
 * or a direct id check to find the target. The field-copy overloads then write each recognised key
 * into it. Failures in each entry point are caught and printed, so a bad payload leaves targets
 * partly or wholly unchanged and never throws to the caller.
 */
package com.cynonex.wave.ucm.common;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.db.contact.IMContact;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Compare {

    public static final String TAG = "Compare";

    /**
     * Walks every flattened entry and updates the first contact in the list whose id matches, so
     * an entry with no matching contact is skipped. Each match is a linear scan, so the cost grows
     * with entries times contacts. An exception stops the loop, but contacts updated before it
     * keep their new values.
     */
    public static void compareContact(String jsonObject, List<IMContact> contacts) {
        try {
            JSONArray jsonArray = getContactList(jsonObject);
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonO = jsonArray.optJSONObject(i);
                // A missing "userId" reads as 0, so such an entry matches a contact whose id is 0.
                int index = indexOf(contacts, userId(jsonO));
                if (index >= 0) {
                    IMContact contact = contacts.get(index);
                    if (contact != null) {
                        compareContact(jsonO, contact);
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies every entry whose id equals this contact's id, in array order, so a later duplicate
     * overwrites fields set by an earlier one. A contact with id 0 also takes entries that have no
     * "userId" key.
     */
    public static void compareContact(String jsonObject, IMContact contact) {
        try {
            JSONArray jsonArray = getContactList(jsonObject);
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonO = jsonArray.optJSONObject(i);
                if (contact.getUserId() == userId(jsonO)) {
                    compareContact(jsonO, contact);
                    IMLog.d(TAG, "contact: " + contact);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the position of the first contact with the given id, or -1 when none matches or the
     * list is empty.
     */
    public static int indexOf(List<IMContact> contacts, long userId) {
        int result = -1;
        for (int i = 0; i < contacts.size(); i++) {
            if (userId == contacts.get(i).getUserId()) {
                return i;
            }
        }
        return result;
    }

    /**
     * Builds a new array holding the "contactList" entries followed by the "externalContactList"
     * entries. A missing array adds nothing, and malformed JSON gives an empty array. For example,
     * lists of 2 and 1 entries give 3 entries, with the external one last.
     */
    public static JSONArray getContactList(String jsonObject) {
        try {
            JSONObject jsonData = new JSONObject(jsonObject);
            JSONArray jsonArrayContact = jsonData.optJSONArray("contactList");
            JSONArray jsonArrayExternal = jsonData.optJSONArray("externalContactList");
            JSONArray temp = new JSONArray();
            if (jsonArrayContact != null) {
                for (int i = 0; i < jsonArrayContact.length(); i++) {
                    temp.put(jsonArrayContact.optJSONObject(i));
                }
            }
            if (jsonArrayExternal != null) {
                for (int i = 0; i < jsonArrayExternal.length(); i++) {
                    temp.put(jsonArrayExternal.optJSONObject(i));
                }
            }
            return temp;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    /**
     * Reads the entry's "userId" as a long, with 0 when the key is absent or cannot be read as a
     * number.
     */
    public static long userId(JSONObject o) {
        return o.optLong("userId", 0L);
    }


    /**
     * Copies only the keys present in the JSON, so fields with no key keep their current values,
     * and unknown keys are ignored. A default applies when a present value cannot be read as the
     * needed type. For example, {"userId":5,"deptId":"x"} sets the user id to 5 and the department
     * id to -1. Bad "enableWave", "enableContact" or "displayInDpt" values become 1, and other bad
     * ints become 0.
     */
    public static void compareUCMContactAccount(JSONObject jsonObject, UCMContactAccount contact) {
        try {
            Iterator<String> iterator = jsonObject.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                if ("department".equals(key)) {
                    contact.setDepartment(jsonObject.optString(key, ""));
                } else if ("email".equals(key)) {
                    contact.setEmail(jsonObject.optString(key, ""));
                } else if ("familyNumber".equals(key)) {
                    contact.setFamilyNumber(jsonObject.optString(key, ""));
                } else if ("favor".equals(key)) {
                    contact.setFavor(jsonObject.optInt(key, 0));
                } else if ("firstName".equals(key)) {
                    contact.setFirstName(jsonObject.optString(key, ""));
                } else if ("lastName".equals(key)) {
                    contact.setLastName(jsonObject.optString(key, ""));
                } else if ("phoneNumber".equals(key)) {
                    contact.setPhoneNumber(jsonObject.optString(key, ""));
                } else if ("userId".equals(key)) {
                    contact.setUserId(jsonObject.optLong(key, 0L));
                } else if ("userName".equals(key)) {
                    contact.setUserName(jsonObject.optString(key, ""));
                } else if ("area".equals(key)) {
                    contact.setArea(jsonObject.optString(key, ""));
                } else if ("dialPrefix".equals(key)) {
                    contact.setDialPrefix(jsonObject.optString(key, ""));
                } else if ("deviceId".equals(key)) {
                    contact.setDeviceId(jsonObject.optLong(key, 0L));
                } else if ("wb".equals(key)) {
                    contact.setWb(jsonObject.optString(key, ""));
                } else if ("ws".equals(key)) {
                    contact.setWs(jsonObject.optString(key, ""));
                } else if ("enableWave".equals(key)) {
                    contact.setEnableWave(jsonObject.optInt(key, 1));
                } else if ("enableContact".equals(key)) {
                    contact.setEnableContact(jsonObject.optInt(key, 1));
                } else if ("icon".equals(key)) {
                    contact.setIcon(jsonObject.optInt(key, 0));
                } else if ("iconTimestamp".equals(key)) {
                    contact.setIconTimestamp(jsonObject.optLong(key, 0L));
                } else if ("deptId".equals(key)) {
                    contact.setDeptId(jsonObject.optLong(key, -1));
                } else if ("displayInDpt".equals(key)) {
                    contact.setDisplayInDpt(jsonObject.optInt(key, 1));
                } else if ("userType".equals(key)) {
                    contact.setUserType(jsonObject.optInt(key, 0));
                } else if ("title".equals(key)) {
                    contact.setTitle(jsonObject.optString(key, ""));
                } else if ("fax".equals(key)) {
                    contact.setFax(jsonObject.optString(key, ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same key-to-setter mapping and defaults as the account version, except that a "fax"
     * key is not copied here. Keys missing from the JSON leave the contact's fields as they were.
     */
    public static void compareContact(JSONObject jsonObject, IMContact contact) {
        try {
            Iterator<String> iterator = jsonObject.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                if ("department".equals(key)) {
                    contact.setDepartment(jsonObject.optString(key, ""));
                } else if ("email".equals(key)) {
                    contact.setEmail(jsonObject.optString(key, ""));
                } else if ("familyNumber".equals(key)) {
                    contact.setFamilyNumber(jsonObject.optString(key, ""));
                } else if ("favor".equals(key)) {
                    contact.setFavor(jsonObject.optInt(key, 0));
                } else if ("firstName".equals(key)) {
                    contact.setFirstName(jsonObject.optString(key, ""));
                } else if ("lastName".equals(key)) {
                    contact.setLastName(jsonObject.optString(key, ""));
                } else if ("phoneNumber".equals(key)) {
                    contact.setPhoneNumber(jsonObject.optString(key, ""));
                } else if ("userId".equals(key)) {
                    contact.setUserId(jsonObject.optLong(key, 0L));
                } else if ("userName".equals(key)) {
                    contact.setUserName(jsonObject.optString(key, ""));
                } else if ("area".equals(key)) {
                    contact.setArea(jsonObject.optString(key, ""));
                } else if ("dialPrefix".equals(key)) {
                    contact.setDialPrefix(jsonObject.optString(key, ""));
                } else if ("deviceId".equals(key)) {
                    contact.setDeviceId(jsonObject.optLong(key, 0L));
                } else if ("wb".equals(key)) {
                    contact.setWb(jsonObject.optString(key, ""));
                } else if ("ws".equals(key)) {
                    contact.setWs(jsonObject.optString(key, ""));
                } else if ("enableWave".equals(key)) {
                    contact.setEnableWave(jsonObject.optInt(key, 1));
                } else if ("enableContact".equals(key)) {
                    contact.setEnableContact(jsonObject.optInt(key, 1));
                } else if ("icon".equals(key)) {
                    contact.setIcon(jsonObject.optInt(key, 0));
                } else if ("iconTimestamp".equals(key)) {
                    contact.setIconTimestamp(jsonObject.optLong(key, 0L));
                } else if ("deptId".equals(key)) {
                    contact.setDeptId(jsonObject.optLong(key, -1));
                } else if ("displayInDpt".equals(key)) {
                    contact.setDisplayInDpt(jsonObject.optInt(key, 1));
                } else if ("userType".equals(key)) {
                    contact.setUserType(jsonObject.optInt(key, 0));
                } else if ("title".equals(key)) {
                    contact.setTitle(jsonObject.optString(key, ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
