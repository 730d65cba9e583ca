/*
 * Turns a dial plan rule string into one regex pattern per alternative, caches the result per rule
 * text and rates a number as it is dialled. dialPlanCheck reads the active rule from preferences
 * on every call, and check returns a DialPlanStateValue with the number after replacements. Its
 * state is -1 when nothing can match, 0 when a longer number might, 1 for a match that could still
 * grow and 2 for one that cannot. onDialRuleChange empties the cache, and setRuleIfLegal fills it
 * ahead of time.
 */
package com.garnelio.phone.base;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks dialled numbers against the dial plan rule, e.g. {x+|\+x+|*x+|*xx*x+}.
 * Alternatives are split by '|'. In each: x is any digit, [1-5] or [147] a digit from the set,
 * '+' one or more and '.' any number of the element before, \+ a plus sign, &lt;a=b&gt; replaces a by
 * b when dialling (&lt;=b&gt; adds b), a leading '^' makes the alternative block the numbers it
 * matches. Digits, '*' and '#' stand for themselves.
 */
public class DialPlan {
    private static final String TAG = "DialPlan";

    private static volatile DialPlan mInstance;

    /**
     * Keyed by rule text. An unparsable rule met during a check is stored as an empty list, so it
     * is not parsed again and matches nothing (state -1).
     */
    private final Map<String, List<Rule>> mCompiled = new HashMap<>();

    public static DialPlan instance() {
        if (mInstance == null) {
            synchronized (DialPlan.class) {
                if (mInstance == null) {
                    mInstance = new DialPlan();
                }
            }
        }
        return mInstance;
    }

    /**
     * The account's rules are read again at the next check.
     */
    public synchronized void onDialRuleChange(int account) {
        // Clears the compiled rules of every account, not only the one given.
        mCompiled.clear();
    }

    /**
     * Takes rule when it parses; otherwise originalData stays in force and false is returned.
     */
    public synchronized boolean setRuleIfLegal(int account, String rule, String originalData) {
        List<Rule> rules = compile(rule);
        if (rules == null) {
            UCMLog.d(TAG, "illegal rule for account " + account + ": " + rule + ", keeping " + originalData);
            return false;
        }
        // Cached under its own text, so a check whose preferences hold this text uses these rules;
        // originalData only appears in the log.
        mCompiled.put(rule, rules);
        return true;
    }

    public DialPlanStateValue dialPlanCheck(Context context, int account, String number, int count,
                                            boolean poundDial) {
        DialPlanStateValue value = new DialPlanStateValue();
        if (TextUtils.isEmpty(number)) {
            value.mState = 0;
            return value;
        }
        // Only the first count characters are checked. A negative count gives "", and a count at
        // or beyond the length gives the whole number. E.g. "12345" with count 3 checks "123".
        String input = count < number.length() ? number.substring(0, Math.max(count, 0)) : number;
        List<Rule> rules;
        // The HashMap is only read and filled under the lock, so two threads never compile into it
        // at the same time.
        synchronized (this) {
            String rule = SharePreferenceUtil.getDialPlanRule(context);
            rules = mCompiled.get(rule);
            if (rules == null) {
                rules = compile(rule);
                if (rules == null) {
                    UCMLog.d(TAG, "dial plan rule does not parse: " + rule);
                    rules = new ArrayList<>();
                }
                mCompiled.put(rule, rules);
            }
        }
        // With pound dialling, a trailing '#' means send now. When the digits before it match, the
        // state is forced to 2 and marked replaced even without a replacement. E.g. "101#" against
        // x+ gives 2 for "101". A lone "#" takes the normal path.
        if (poundDial && input.length() > 1 && input.endsWith("#")) {
            DialPlanStateValue sent = check(rules, input.substring(0, input.length() - 1));
            if (sent.mState >= 1) {
                sent.mState = 2;
                sent.mTimeoutCall = false;
                sent.mReplaced = true;
                return sent;
            }
        }
        value = check(rules, input);
        // When dialling outside the rule is allowed, a number no rule can reach becomes state 1,
        // with the number itself to dial.
        if (value.mState == -1 && SharePreferenceUtil.getDialPlanDialOutOfRule(context)) {
            value.mState = 1;
            value.mDtmfReplaced = input;
        }
        return value;
    }

    private DialPlanStateValue check(List<Rule> rules, String number) {
        DialPlanStateValue value = new DialPlanStateValue();
        boolean needMore = false;
        DialPlanStateValue extendable = null;
        // blocked numbers first, whatever the order of the alternatives
        for (Rule rule : rules) {
            // An exclusion wins only on a full match; a prefix of a blocked number still goes on
            // to the other alternatives.
            if (rule.exclude && rule.pattern.matcher(number).matches()) {
                value.mState = -1;
                return value;
            }
        }
        for (Rule rule : rules) {
            if (rule.exclude) {
                continue;
            }
            Matcher m = rule.pattern.matcher(number);
            boolean full = m.matches();
            // After matches(), hitEnd tells whether more input was looked for. On a full match,
            // false means no longer number would match too; on a failed match, true means the
            // number is a prefix of a possible match.
            boolean hitEnd = m.hitEnd();
            if (full) {
                DialPlanStateValue match = new DialPlanStateValue();
                match.mDtmfReplaced = rule.replace(m, number);
                match.mReplaced = !match.mDtmfReplaced.equals(number);
                // E.g. rule {911} and "911": nothing longer can match, so state 2 returns at once.
                if (!hitEnd) {
                    match.mState = 2;
                    return match;
                }
                // The first growable match is kept, but a later alternative that matches and
                // cannot grow still wins. E.g. {x+|101} with "101" returns 2 from the second
                // alternative.
                if (extendable == null) {
                    match.mState = 1;
                    match.mTimeoutCall = true;
                    extendable = match;
                }
            } else if (hitEnd) {
                // A partial number, e.g. "*1" against *xx*x+, can still become a match.
                needMore = true;
            }
        }
        if (extendable != null) {
            return extendable;
        }
        // No alternative matched: 0 when one could with more digits, -1 otherwise.
        value.mState = needMore ? 0 : -1;
        return value;
    }

    /**
     * Returns null when the rule does not parse.
     */
    private static List<Rule> compile(String rule) {
        if (rule == null) {
            return null;
        }
        String body = rule.trim();
        // Length at least 3 rules out "{}" with nothing inside.
        if (!body.startsWith("{") || !body.endsWith("}") || body.length() < 3) {
            return null;
        }
        body = body.substring(1, body.length() - 1);
        List<Rule> rules = new ArrayList<>();
        // Limit -1 keeps empty alternatives, so "{x+|}" fails as a whole instead of quietly losing
        // the empty one.
        for (String alternative : body.split("\\|", -1)) {
            Rule r = compileAlternative(alternative.trim());
            if (r == null) {
                return null;
            }
            rules.add(r);
        }
        return rules;
    }

    private static Rule compileAlternative(String text) {
        Rule rule = new Rule();
        // '^' counts only as the first character; the rest is compiled like any other alternative.
        if (text.startsWith("^")) {
            rule.exclude = true;
            text = text.substring(1);
        }
        if (text.isEmpty()) {
            return null;
        }
        StringBuilder regex = new StringBuilder();
        // Tracks whether a '+' or '.' has something to repeat. It is cleared after a repeat, so
        // "x++" fails, and also after a replacement group.
        boolean hasElement = false;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == 'x' || c == 'X') {
                regex.append("[0-9]");
                hasElement = true;
            } else if (Character.isDigit(c) || c == '*' || c == '#') {
                // Quoted so that '*' is the literal key, not a regex repeat.
                regex.append(Pattern.quote(String.valueOf(c)));
                hasElement = true;
            } else if (c == '\\') {
                if (i + 1 >= text.length() || text.charAt(i + 1) != '+') {
                    return null;
                }
                regex.append("\\+");
                hasElement = true;
                i++;
            } else if (c == '+' || c == '.') {
                if (!hasElement) {
                    return null;
                }
                regex.append(c == '+' ? "+" : "*");
                hasElement = false;
            } else if (c == '[') {
                int end = text.indexOf(']', i);
                if (end < 0) {
                    return null;
                }
                String set = text.substring(i + 1, end);
                // The set is copied into the regex as written, so only digits and ranges such as
                // 1-5 pass; "[]" and "[a]" fail.
                if (!set.matches("([0-9](-[0-9])?)+")) {
                    return null;
                }
                regex.append('[').append(set).append(']');
                hasElement = true;
                i = end;
            } else if (c == '<') {
                int end = text.indexOf('>', i);
                // The '=' is searched from i and must lie before '>', so it has to be inside the
                // brackets.
                int eq = text.indexOf('=', i);
                if (end < 0 || eq < 0 || eq > end) {
                    return null;
                }
                String from = text.substring(i + 1, eq);
                String to = text.substring(eq + 1, end);
                if (!from.matches("[0-9*#+]*") || !to.matches("[0-9*#+]*")) {
                    return null;
                }
                // Each replacement becomes a capture group, in order, that holds the literal a, or
                // nothing for <=b>. E.g. <011=+>x+ turns "01155" into "+55".
                regex.append('(').append(from.isEmpty() ? "" : Pattern.quote(from)).append(')');
                rule.replacements.add(to);
                hasElement = false;
                i = end;
            } else if (c == 'T' || c == ',' || c == ' ') {
                // timeout and pause marks take no digit
            } else {
                return null;
            }
            // This also steps past the ']' or '>' that i was set to.
            i++;
        }
        try {
            // A pattern that fails to compile makes the alternative, and with it the whole rule,
            // invalid.
            rule.pattern = Pattern.compile(regex.toString());
        } catch (Exception e) {
            return null;
        }
        return rule;
    }

    private static class Rule {
        Pattern pattern;
        boolean exclude;
        final List<String> replacements = new ArrayList<>();

        /**
         * Rebuilds the number by copying the text between groups and putting each replacement
         * where its group matched. m must come from a successful full match.
         */
        String replace(Matcher m, String number) {
            if (replacements.isEmpty()) {
                return number;
            }
            StringBuilder out = new StringBuilder();
            int last = 0;
            // Group g holds the text replaced by replacement g-1, in the order the <a=b> marks
            // were written.
            for (int g = 1; g <= replacements.size(); g++) {
                out.append(number, last, m.start(g)).append(replacements.get(g - 1));
                last = m.end(g);
            }
            out.append(number.substring(last));
            return out.toString();
        }
    }
}
