/*
 * Builds the secondary text shown for a contact: a number or email, followed by optional bracketed
 * details, with keyword matches coloured. Three shorter getExtension overloads fill in defaults
 * and all end in the seven-argument one, which branches on whether ContactHelper treats the
 * contact as personal. Matching text is coloured either from a precomputed range in the matches
 * map, looked up by the exact text, or by ContactHelper.highlight searching for the keyword.
 * Without a keyword nothing is coloured.
 */
package com.cynonex.wave.ucm.contact.component;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.app.ActivityCompat;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.entity.UCMContactDepartment;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.Map;

public class HighlightHelper {
    public static final String TAG = "HighlightHelper";


    /**
     * Get the extension contact info.
     *
     * @param context Context
     * @param contact Contact
     * @param keyword Keyword
     * @param matches Matched ranges
     * @return SpannableStringBuilder
     */
    public static SpannableStringBuilder getExtension(Context context,
                                                      UCMContactAccount contact,
                                                      String keyword, Map<String, Result.MatchRange> matches) {
        // Defaults: departments and job are highlighted, departments stay visible when there is no
        // keyword, and the company is not shown.
        return getExtension(context, contact, keyword, matches, true);
    }

    public static SpannableStringBuilder getExtension(Context context,
                                                      UCMContactAccount contact,
                                                      String keyword,
                                                      Map<String, Result.MatchRange> matches,
                                                      boolean highlightDept) {
        // Leaves filterDeptOnNotKeyword and company both false.
        return getExtension(context, contact, keyword, matches, highlightDept, false, false);
    }

    public static SpannableStringBuilder getExtension(Context context,
                                                      UCMContactAccount contact,
                                                      String keyword,
                                                      Map<String, Result.MatchRange> matches,
                                                      boolean highlightDept,
                                                      boolean filterDeptOnNotKeyword) {
        // Only the company flag is defaulted, to false.
        return getExtension(context, contact, keyword, matches, highlightDept, filterDeptOnNotKeyword, false);
    }

    /**
     * Assembles the text for one contact; a null or empty keyword selects the plain path. matches
     * must be non-null whenever a keyword is given together with company true, or together with
     * highlightDept true and a department or job present, because containsKey is called on it
     * there.
     */
    public static SpannableStringBuilder getExtension(Context context,
                                                      UCMContactAccount contact,
                                                      String keyword,
                                                      Map<String, Result.MatchRange> matches,
                                                      boolean highlightDept,
                                                      boolean filterDeptOnNotKeyword,
                                                      boolean company) {
        boolean matchKeyword = !TextUtils.isEmpty(keyword);
        int accountNumberType = contact.getNumberType();
        String email = contact.getEmail();

        if (ContactHelper.isPersonal(contact)) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            String mobile = contact.getPhoneNumber();
            String homePhoneNumber = contact.getFamilyNumber();

            // A personal contact shows its mobile only when one is set and its number type is 1.
            // In every other case, including type 1 with an empty mobile, the home number is used.
            if (!TextUtils.isEmpty(mobile) && (1 == accountNumberType)) {
                // mobile
                if (matchKeyword) {
                    // The number wins when both the number and the email contain the keyword; the
                    // email is shown instead only when the number does not match and the email
                    // does.
                    if (ContactHelper.contains(mobile, keyword)) {
                        builder.append(ContactHelper.highlight(context, mobile, keyword));
                    } else if (ContactHelper.contains(email, keyword)) {
                        builder.append(ContactHelper.highlight(context, email, keyword));
                    } else {
                        builder.append(mobile);
                    }
                } else {
                    builder.append(mobile);
                }
            } else {
                // home phone
                if (matchKeyword) {
                    if (ContactHelper.contains(homePhoneNumber, keyword)) {
                        builder.append(ContactHelper.highlight(context, homePhoneNumber, keyword));
                    } else if (ContactHelper.contains(email, keyword)) {
                        builder.append(ContactHelper.highlight(context, email, keyword));
                    } else {
                        builder.append(homePhoneNumber);
                    }
                } else {
                    builder.append(homePhoneNumber);
                }
            }

            // The company is bracketed only when the flag is set and a keyword is given; an empty
            // company adds nothing, not even brackets.
            if (company && matchKeyword) {
                String cpy = contact.getCompany();
                if (!TextUtils.isEmpty(cpy)) {
                    builder.append("(");
                    // A precomputed match range takes precedence over keyword search; when the
                    // range is present but null or non-matching, the plain company name appears
                    // between the brackets.
                    if (matches.containsKey(cpy)) {
                        Result.MatchRange range = matches.get(cpy);
                        if (range != null && range.match()) {
                            SpannableString ss = new SpannableString(cpy);
                            ss.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(context,
                                    R.color.color_4795ED)), range.begin, range.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.append(ss);
                        } else {
                            builder.append(cpy);
                        }
                    } else {
                        builder.append(ContactHelper.highlight(context, cpy, keyword));
                    }
                    builder.append(")");
                }
            }

            return builder;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // For non-personal contacts, the department list holds names resolved from the contact's
        // department id, and LDAP contacts also get their free-text department appended.
        String number = ContactHelper.getNumByType(contact, true);
        ArrayList<String> needHighlightDepartments = ContactHelper.getDepartmentName(contact.getDeptId());
        if (ContactHelper.isLdap(contact) && !TextUtils.isEmpty(contact.getDepartment())) {
            needHighlightDepartments.add(contact.getDepartment());
        }
        String job = contact.getJob();
        // Brackets open only when there is at least one department or a job, so a contact with
        // neither gets just the number or email.
        boolean hasBrackets = (!needHighlightDepartments.isEmpty() || !TextUtils.isEmpty(job));
        if (matchKeyword) {
            if (ContactHelper.contains(number, keyword)) {
                builder.append(ContactHelper.highlight(context, number, keyword));
            } else if (ContactHelper.contains(email, keyword)) {
                builder.append(ContactHelper.highlight(context, email, keyword));
            } else {
                builder.append(number);
            }

            if (hasBrackets) {
                builder.append(" ").append("(");
            }
            if (!needHighlightDepartments.isEmpty()) {
                String department;
                // Departments are joined with |, and the job follows after one more | when any
                // department exists; departments A and B with job J give (A|B|J).
                for (int i = 0; i < needHighlightDepartments.size(); i++) {
                    department = needHighlightDepartments.get(i);
                    if (i != 0) {
                        builder.append("|");
                    }
                    // With highlightDept set, a precomputed range for the exact department text is
                    // applied, with keyword search as the fallback; without it the text is
                    // appended unchanged.
                    if (highlightDept) {
                        if (matches.containsKey(department)) {
                            SpannableString spannableString = new SpannableString(department);
                            ContactHelper.highlight(context, spannableString, matches.get(department));
                            builder.append(spannableString);
                        } else {
                            builder.append(ContactHelper.highlight(context, department, keyword));
                        }
                    } else {
                        builder.append(department);
                    }
                }
            }

            if (!TextUtils.isEmpty(job)) {
                if (!needHighlightDepartments.isEmpty()) {
                    builder.append("|");
                }
                // The job is coloured by the same rule as the departments.
                if (highlightDept) {
                    if (matches.containsKey(job)) {
                        SpannableString spannableString = new SpannableString(job);
                        ContactHelper.highlight(context, spannableString, matches.get(job));
                        builder.append(spannableString);
                    } else {
                        builder.append(ContactHelper.highlight(context, job, keyword));
                    }
                } else {
                    builder.append(job);
                }
            }

            if (hasBrackets) {
                builder.append(")");
            }
        } else {
            // The keyword-free path appends plain text only.
            builder.append(number);
            // This flag drops every department and keeps only the job, so a contact without a job
            // shows just the number.
            if (filterDeptOnNotKeyword) {
                if (!TextUtils.isEmpty(job)) {
                    builder.append(" ").append("(");
                    builder.append(job);
                    builder.append(")");
                }
            } else if (hasBrackets) {
                // This branch shows one department name taken from ContactCache by department id,
                // not the list built above, so an LDAP free-text department does not appear here.
                UCMContactDepartment department = ContactCache.newCache().getDepartment(contact.getDeptId());

                builder.append(" ").append("(");
                // Department and job are joined with |, or either appears alone: name D with job J
                // gives (D|J), and an empty name with job J gives (J).
                if (!TextUtils.isEmpty(department.getName())) {
                    builder.append(department.getName());

                    if (!TextUtils.isEmpty(job)) {
                        builder.append("|").append(job);
                    }
                } else if (!TextUtils.isEmpty(job)) {
                    builder.append(job);
                }
                builder.append(")");
            }
        }
        return builder;
    }
}
