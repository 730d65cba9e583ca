/*
 * Provides static helpers that turn cached contact accounts into what the UI shows: formatted
 * names, avatar initials and colors, presence icons, work-status text, contact local time and
 * search highlighting. Most lookups read ContactCache.newCache(), which supplies the account,
 * presence, timezone and department maps; the local device id comes from IMContactCache and server
 * settings come from the info object of account 0. Number lookups such as findAccount and
 * matchMeetingMember try several maps in a fixed order and return the first hit. Department
 * visibility methods branch on a strategy string from the server info. The only field filled at
 * run time is workStatuses, which is loaded on first use.
 */
package com.cynonex.wave.ucm.contact.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.cynonex.contact.entity.ContactsTimeZone;
import com.cynonex.contact.entity.NumberEnum;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.entity.UCMContactDepartment;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMUtil;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.im.sdk.manager.MessageManager;
import com.cynonex.wave.ucm.account.Account;
import com.cynonex.wave.ucm.account.AccountManager;
import com.cynonex.wave.ucm.bean.json.LoginEntity;
import com.cynonex.wave.ucm.bean.xml.Endpoint;
import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.network.entity.UserInfoLoginEntity;
import com.cynonex.wave.ucm.ui.chat.drawable.LabelDrawable;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.URLBuildFactory;
import com.cynonex.wave.ucm.ui.chat.util.glide.phoneaccountavatar.PhoneAccountAvatarModel;
import com.cynonex.wave.ucm.ui.contact.entity.ContactNumber;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wavesdk.R;
import com.garnelio.common.NetWorkStatusHelper;
import com.garnelio.phone.bean.LineObj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every member is static, so callers never create an instance; the data it works on lives in
 * ContactCache and the SDK singletons it reads.
 */
public class ContactHelper {

	private static final String TAG = "ContactHelper";
	/**
	 * The single space that name joining, initials and space stripping split on or remove; tabs
	 * and other whitespace are left alone.
	 */
	private static final String SPACE_CHAR = " ";
	private static final String NEW_CHAR = "";
	/**
	 * Clock patterns for contactLocalTime and contactDetailLocalTime, picked by the device's
	 * 24-hour setting; for 13:05 they give "1:05 PM" in an English locale or "13:05".
	 */
	public static final String _12format = "h:mm a";
	public static final String _24format = "HH:mm";
	public static final String SCHEME = "https://";
	public static final String PATH = "/gsim/icon/download";
	public static final String TOKEN = "token";
	public static final String PREVIEW = "preview";
	public static final String USER_ID = "userId";
	public static final String TIMESTAMP = "timestamp";

	/**
	 * Avatar background drawables, indexed by a name's char-code sum modulo the array length; the
	 * three palettes each have four entries, so one sum selects the same slot in each.
	 */
	public static final int[] avatarBackgrounds = {
			R.drawable.chat_user_avatar_purple_background,
			R.drawable.chat_user_avatar_yellow_background,
			R.drawable.chat_user_avatar_green_background,
			R.drawable.chat_user_avatar_pink_background
	};

	/**
	 * Background colors for avatarImageColorRes, which returns resolved color ints instead of
	 * drawable ids.
	 */
	public static final int[] avatarBackgroundColors = {
			R.color.color_DBD9F7,
			R.color.color_FFE8CC,
			R.color.color_E0F2D0,
			R.color.color_CAE2F9
	};

	/**
	 * Initials text colors, picked with the same index as the background so each background gets
	 * its paired text color; slot 0 also serves the no-name default.
	 */
	public static final int[] avatarColors = {
			R.color.color_383B58,
			R.color.color_693305,
			R.color.color_366238,
			R.color.color_243854
	};

	/**
	 * Placeholder image used when there is no name to build initials from, for unknown-type
	 * accounts, and as the array entry beside photo-based avatars.
	 */
	public static final int defaultAvatarIcon = R.mipmap.ic_contact_external_avatar;

	public static String[] accountStatusIds = new String[]{
			"1", "2", "3", "4", "0"
	};
	/**
	 * Work-status codes in the order of the all_work_status labels: getWorkStatus uses a code's
	 * position here as the label index, so reordering either list pairs codes with the wrong
	 * labels.
	 */
	public static String[] workStatusIds = new String[]{
			"1", "2", "3", "4", "5", "0", "6"
	};

	/**
	 * Highlight the appearance of searched text
	 *
	 * @param text  original text
	 * @param query key_search
	 * @return the highlighted string
	 */
	public static SpannableString highlight(Context context, String text, String query) {
		// Empty text or query returns the text unstyled. Otherwise the first case-insensitive
		// occurrence is colored; failing that, a match that ignores spaces in the text is tried,
		// so "nl" still finds "n L" in "Ann Lee".
		if (TextUtils.isEmpty(text) || TextUtils.isEmpty(query)) {
			return new SpannableString(text);
		}
		String lowerText = text.toLowerCase();
		String lowerQuery = query.toLowerCase();
		if (lowerText.contains(lowerQuery)) {
			int start = lowerText.indexOf(lowerQuery);
			// contains already succeeded, so indexOf is at least 0 here; the clamps only keep the
			// span inside the text.
			int indexStar = Math.max(0, start);
			int indexEnd = Math.min(start + lowerQuery.length(), lowerText.length());
			SpannableString result = new SpannableString(text);
			result.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(context, R.color.color_4795ED)), indexStar, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return result;
		} else {
			// Space-insensitive fallback: the text is uppercased and stripped of spaces, but the
			// query keeps its spaces, so a query containing a space can only match in the first
			// branch.
			if (text.toUpperCase().replace(" ", "").contains(query.toUpperCase())) {
				// 搜索不带空格
				int[] ints = computeIndex(text, query);
				int indexStar = ints[0];
				int indexEnd = Math.min(ints[1] + 1, text.length());
				SpannableString result = new SpannableString(text);
				result.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(context, R.color.color_4795ED)), indexStar, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				return result;
			}
		}
		return new SpannableString(text);
	}

	/**
	 * Colors every non-overlapping case-insensitive occurrence, where highlight colors only the
	 * first; it has no space-insensitive fallback and returns the plain String when nothing
	 * matches, hence the CharSequence return type.
	 */
	public static CharSequence highlightAll(Context context, String text, String query) {
		if (TextUtils.isEmpty(text) || TextUtils.isEmpty(query)) {
			return text;
		}
		String lowerText = text.toLowerCase();
		String lowerQuery = query.toLowerCase();
		if (lowerText.contains(lowerQuery)) {
			SpannableString result = new SpannableString(text);
			// Indexes are found in the lowercased copies and applied to the original text, with a
			// new ForegroundColorSpan per occurrence because setting one span object again only
			// moves it.
			List<int[]> indexes = computeAllIndex(lowerText, lowerQuery);
			for (int[] indexPair : indexes) {
				int indexStar = indexPair[0];
				int indexEnd = indexPair[1];
				result.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(context, R.color.color_4795ED)),
						indexStar, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return result;
		}
		return text;
	}

	/**
	 * Case-insensitive containment that also tries the text with its spaces removed, like the
	 * fallback in highlight; empty or null inputs never match.
	 */
	public static boolean contains(CharSequence text, CharSequence query) {
		if (TextUtils.isEmpty(text) || TextUtils.isEmpty(query)) {
			return false;
		}
		String lowerText = text.toString().toLowerCase();
		String lowerQuery = query.toString().toLowerCase();
		if (lowerText.contains(lowerQuery)) {
			return true;
		}
		return lowerText.replace(" ", "").contains(lowerQuery);
	}

	/**
	 * Collects [start, end) pairs of non-overlapping matches, resuming after each match; for
	 * "anana" and "ana" it yields only {0, 3} because the search restarts at index 3. The query
	 * must be non-empty, otherwise offset never advances; highlightAll checks this before calling.
	 */
	private static List<int[]> computeAllIndex(String text, String query) {
		List<int[]> indexes = new ArrayList<>();
		int offset = 0;
		while (true) {
			int start = text.indexOf(query, offset);
			if (start < 0) {
				break;
			}
			int end = Math.min(start + query.length(), text.length());
			offset = start + query.length();
			indexes.add(new int[]{start, end});
		}
		return indexes;
	}

	/**
	 * 计算 key_search 数据位于 text 中的开始和结束下标
	 *
	 * @param text
	 * @param query
	 * @return
	 */
	private static int[] computeIndex(String text, String query) {
		// Walks the uppercased text once, skipping spaces, and records in indexList the text
		// positions of query characters matched in order; the loop stops once every query
		// character is matched. On a mismatch the match restarts at the current character if it
		// equals the first query character, or from a rewound position when the last two recorded
		// characters are equal; otherwise queryIndex drops to 0.
		char[] textChars = text.toUpperCase().toCharArray();
		char[] queryChars = query.toUpperCase().toCharArray();
		ArrayList<Integer> indexList = new ArrayList<>();
		int textIndex = 0;
		int queryIndex = 0;
		for (; textIndex < textChars.length; textIndex++) {
			if (queryIndex == queryChars.length) {
				break;
			}
			// A fresh attempt starts with an empty list, so positions from an abandoned partial
			// match are dropped.
			if (queryIndex == 0) {
				indexList.clear();
			}
			if (queryIndex >= queryChars.length) {
				continue;
			}
			char textChar = textChars[textIndex];
			char queryChar = queryChars[queryIndex];
			boolean next = textChar == queryChar;
			// Spaces in the text are skipped without resetting the match, which is what lets "nl"
			// run across the space in "n L".
			boolean nonSpace = textChar != ' ';
			if (nonSpace) {
				if (next) {
					queryIndex++;
					indexList.add(textIndex);
				} else {
					// For "AAAB" and "AAB": positions 0 and 1 match, then the A at 2 fails against
					// B; the last two recorded characters are both A, so textIndex becomes 2 - 2 +
					// 1 = 1, the list restarts as [1], the loop moves to 2, and matching ends with
					// {1, 3}.
					if (repeat(text, indexList)) {
						textIndex = textIndex - indexList.size() + 1;
						indexList.clear();
						indexList.add(textIndex);
					} else if (textChars[textIndex] == queryChars[0]) {
						indexList.clear();
						indexList.add(textIndex);
					} else {
						// continue skips the queryIndex = 1 below, and the next pass clears
						// indexList because queryIndex is 0.
						queryIndex = 0;
						continue;
					}
					queryIndex = 1;
				}
			}
		}
		// With no recorded position the result is {0, 0}, which highlight turns into a
		// one-character span at index 0.
		return !indexList.isEmpty()
				? new int[]{indexList.get(0), indexList.get(indexList.size() - 1)}
				: new int[]{0, 0};
	}


	/**
	 * 判断元素是否重复出现
	 *
	 * @param text
	 * @return
	 */
	private static boolean repeat(String text, ArrayList<Integer> indexList) {
		// Compares the uppercased characters at the last two recorded positions; fewer than two
		// recorded positions means no repeat.
		char[] textChars = text.toUpperCase().toCharArray();
		int index = indexList.size();
		if (index >= 2) {
			return textChars[indexList.get(index - 1)] == textChars[indexList.get(index - 2)];
		}
		return false;
	}

	/**
	 * 联系人姓名
	 *
	 * @param context
	 * @param account
	 * @param nameOnly 仅仅显示姓名信息，忽略分机号信息
	 * @return
	 */
	public static String fullName(Context context, UCMContactAccount account, boolean nameOnly) {
		// A null account gives "". With nameOnly false an empty formatted name falls back to the
		// extension, so the row still shows an identifier.
		if (account == null) {
			return "";
		}
		String fullname = fullName(account.getFirst_name(), account.getLast_name());
		if (nameOnly) {
			return fullname;
		}
		return TextUtils.isEmpty(fullname) ? account.getExtension() : fullname;
	}

	/**
	 * 内部用户姓名
	 *
	 * @param context
	 * @param account
	 * @return
	 */
	public static String fullName(Context context, UCMContactAccount account) {
		return fullName(context, account, false);
	}


	public static String fullName(Context context, String first_name, String last_name) {
		return fullName(first_name, last_name);
	}

	/**
	 * 姓名拼接结果
	 *
	 * @param first_name 名
	 * @param last_name  姓
	 * @return 姓名
	 */
	public static String fullName(String first_name, String last_name) {
		String fullName;
		// The sort rule from ContactCache decides the order: 1 gives first then last, 2 last then
		// first, 3 picks by script through autoFullName, and any other value uses the mixed rule
		// below. With first "Ann" and last "Lee", rule 1 gives "Ann Lee" and rule 2 gives "Lee
		// Ann".
		int sortRule = ContactCache.newCache().getContactSortRule();
		if (1 == sortRule) {
			fullName = fullNameInEnglish(first_name, last_name);
		} else if (2 == sortRule) {
			fullName = fullNameInEnglish(last_name, first_name);
		} else if (3 == sortRule) {
			//自动，根据名中是否存在中文来判断中英文姓名
			fullName = autoFullName(last_name, first_name);
		} else {
			//中英文混合策略，姓第一个字符是否存在中文决策
			String lastIgnore = TextUtils.isEmpty(last_name) ? "" : last_name.substring(0, 1);
			// Mixed rule: only the first character of the last name is tested; a Chinese one puts
			// the surname before the given name with no space, and everything else uses the
			// English order.
			if (CharacterHelper.isChinese(lastIgnore)) {
				fullName = last_name + first_name;
			} else {
				fullName = fullNameInEnglish(first_name, last_name);
			}
		}
		// trim removes edge spaces carried in by the name parts themselves; fullNameInEnglish
		// already leaves out the joining space when one part is empty.
		return fullName.trim();
	}

	/**
	 * 姓名拼接，判断中名是中文还是英文
	 *
	 * @param first_name
	 * @param last_name
	 * @return
	 */
	private static String autoFullName(String first_name, String last_name) {
		// Callers pass the last name as first_name and the given name as last_name, so the surname
		// is what gets tested. Chinese, Japanese or Korean script in it gives surname then given
		// name with no space; otherwise the given name, a space and the surname, so ("Lee", "Ann")
		// gives "Ann Lee".
		StringBuilder builder = new StringBuilder();
		if (CharacterHelper.containsChinese(first_name)) {
			//姓名直接拼接
			builder.append(first_name).append(last_name);
		} else if (CharacterHelper.containsJapanese(first_name)) {
			//日本姓名直接拼接
			builder.append(first_name).append(last_name);
		} else if (CharacterHelper.containsKorean(first_name)) {
			//韩国姓名直接拼接
			builder.append(first_name).append(last_name);
		} else {
			builder.append(last_name).append(SPACE_CHAR).append(first_name);
		}
		return builder.toString();
	}

	/**
	 * Joins with a space only when both parts are non-empty, so ("Ann", "") gives "Ann" with no
	 * trailing space.
	 */
	private static String fullNameInEnglish(String first_name, String last_name) {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(first_name) && !TextUtils.isEmpty(last_name)) {
			sb.append(first_name).append(" ").append(last_name);
		} else {
			sb.append(first_name).append(last_name);
		}
		return sb.toString();
	}

	/**
	 * 联系人是否在线或者联系人是否可用
	 *
	 * @param account
	 * @return true: 可用，false: 不可用或者离线
	 */
	public static boolean isOnline(UCMContactAccount account) {
		// The local user is judged by the SIP registration of account 0, not by the presence
		// cache. LDAP entries have no presence and always count as online; for others any code but
		// "0" counts, and a missing presence entry reads as "0" through getStatus.
		if (isMe(account)) {
			return isMeOnline();
		}
		String status = getStatus(account);
		boolean offline = "0".equals(status);
		boolean isLdap = isLdap(account);
		if (isLdap) {
			return true;
		}

		return !offline;
	}

	/**
	 * Looks up the account by IM user id; an id with no cached account takes avatarImageRes's null
	 * path and gets the default icon.
	 */
	public static Object[] avatarImageRes(Context context, long userId) {
		UCMContactAccount account = ContactCache.newCache().getImAccounts().get(userId);
		return avatarImageRes(context, account);
	}

	public static Object[] avatarImageRes(Context context, HistoryMsg.MessageItem item) {

		// For a chat account other than 0, or for a merged meeting-history message, the avatar
		// comes from the conference username instead of the contact cache.
		if (ChatManager.newInstance().getChatAccount() != 0
				|| ChatHelper.isMeetingHistoryMergedMessage(item)) {
			// Other chat account or merged conference message: avatar by conference username
			String confUsername = ChatManager.newInstance().confUsername(item);
			return avatarImageRes(context, confUsername);
		}
		// Otherwise the sender id selects the cached account; when it is missing the empty string
		// produces the default icon array.
		UCMContactAccount account = ContactCache.newCache().getImAccounts().get(item.getFromToLong());
		if (account == null) {
			return avatarImageRes(context, "");
		}
		return ContactHelper.avatarImageRes(context, account);
	}

	/**
	 * Returns {background drawable id, resolved text color, initials}. The name falls back from
	 * the formatted full name to the stored full name and then to the extension; its char-code sum
	 * picks the palette slot, e.g. "AB" sums to 131 and 131 % 4 = 3 selects the last background
	 * and text color.
	 */
	public static Object[] avatarImageRes(Context context, UCMContactAccount account) {
		if (account != null) {
			String fullName = ContactHelper.fullName(context, account);
			if (TextUtils.isEmpty(fullName)) {
				fullName = account.getFullname();
			}
			if (TextUtils.isEmpty(fullName)) {
				fullName = account.getExtension();
			}
			String avatarStr = avatarStr(fullName);
			int unicode = toUnicode(fullName);
			int avatarColorRes = avatarBackgrounds[unicode % avatarBackgrounds.length];
			int avatarTextColor = avatarColors[unicode % avatarColors.length];
			return new Object[]{avatarColorRes, ActivityCompat.getColor(context, avatarTextColor), avatarStr};
		}
		// A null account gets the default icon with the first text color and no initials.
		return new Object[]{defaultAvatarIcon, ActivityCompat.getColor(context, avatarColors[0]), ""};
	}

	/**
	 * Like avatarImageRes, but slot 0 of the result holds a resolved background color int rather
	 * than a drawable id, and the stored full-name fallback is not tried.
	 */
	public static Object[] avatarImageColorRes(Context context, UCMContactAccount account) {
		if (account != null) {
			String fullName = ContactHelper.fullName(context, account);
			if (TextUtils.isEmpty(fullName)) {
				fullName = account.getExtension();
			}
			String avatarStr = avatarStr(fullName);
			int unicode = toUnicode(fullName);
			int avatarColorRes = avatarBackgroundColors[unicode % avatarBackgroundColors.length];
			int avatarTextColor = avatarColors[unicode % avatarColors.length];
			return new Object[]{ActivityCompat.getColor(context, avatarColorRes), ActivityCompat.getColor(context, avatarTextColor)
					, avatarStr};
		}
		return new Object[]{ActivityCompat.getColor(context, avatarBackgroundColors[0]), ActivityCompat.getColor(context, avatarColors[0]), ""};
	}

	/**
	 * Builds the array straight from a raw name or number string; the same string always sums to
	 * the same value, so it always gets the same color slot.
	 */
	public static Object[] avatarImageRes(Context context, String account) {
		if (!TextUtils.isEmpty(account)) {
			String avatarStr = avatarStr(account);
			//字符值相加之和，用于取色
			int unicode = toUnicode(account);
			int avatarColorRes = avatarBackgrounds[unicode % avatarBackgrounds.length];
			int avatarTextColor = avatarColors[unicode % avatarColors.length];
			return new Object[]{avatarColorRes, ActivityCompat.getColor(context, avatarTextColor), avatarStr.toUpperCase()};
		}
		return new Object[]{defaultAvatarIcon, ActivityCompat.getColor(context, avatarColors[0]), ""};
	}

	public static Object[] avatarImageColorRes(Context context, String account) {
		if (!TextUtils.isEmpty(account)) {
			String avatarStr = avatarStr(account);
			int unicode = toUnicode(account);
			int avatarColorRes = avatarBackgroundColors[unicode % avatarBackgroundColors.length];
			int avatarTextColor = avatarColors[unicode % avatarColors.length];
			return new Object[]{ActivityCompat.getColor(context, avatarColorRes), ActivityCompat.getColor(context, avatarTextColor),
					avatarStr.toUpperCase()};
		}
		return new Object[]{ActivityCompat.getColor(context, avatarBackgroundColors[0]), ActivityCompat.getColor(context, avatarColors[0]), ""};
	}

	/**
	 * Initials: a name starting with a Chinese character keeps its last two characters after
	 * spaces are removed; otherwise the first letters of the first and last space-separated words,
	 * or the first two characters of a single word. "ann lee" gives "AL" and "anna" gives "AN";
	 * null or empty input comes back unchanged.
	 */
	public static String avatarStr(String account) {
		String avatarStr = account;
		if (TextUtils.isEmpty(avatarStr)) {
			return avatarStr;
		}
		String lastIgnore = avatarStr.substring(0, 1);
		if (CharacterHelper.isChinese(lastIgnore)) {
			avatarStr = avatarStr.replace(SPACE_CHAR, "");
			if (avatarStr.length() > 2) {
				avatarStr = avatarStr.substring(avatarStr.length() - 2);//取后两位;
			}
		} else {
			// Splitting on one space can leave empty words, and the length checks then append
			// nothing instead of failing: " ann" splits to "" and "ann" and gives "A".
			String[] words = avatarStr.split(SPACE_CHAR);
			if (words.length > 1) {
				String before = words[0];
				String after = words[words.length - 1];
				StringBuilder sb = new StringBuilder();
				sb.append(before.length() > 0 ? before.substring(0, 1) : before);
				sb.append(after.length() > 0 ? after.substring(0, 1) : after);
				avatarStr = sb.toString();
			} else {
				if (avatarStr.length() > 2) {
					avatarStr = avatarStr.substring(0, 2);
				}
			}
		}
		// Space removal here also covers a single word with a trailing space that split did not
		// cut off: "a " stays two characters and becomes "A".
		return avatarStr.replace(SPACE_CHAR, "").toUpperCase();
	}

	/**
	 * 字符串中字符值之和
	 *
	 * @param account
	 * @return
	 */
	public static int toUnicode(String account) {
		// Sums UTF-16 code units as ints; only a stable value is needed for the modulo color pick.
		// The string must be non-null, since toCharArray is called on it directly.
		char[] extensionChars = account.toCharArray();
		//获取到extension字节相加之和
		int sum = 0;
		for (char c : extensionChars) {
			sum += c;
		}
		return sum;
	}

	public static int statusRes(Context context, long userId) {
		UCMContactAccount account = ContactCache.newCache().getImAccounts().get(userId);
		return statusRes(context, account);
	}

	/**
	 * Checks run in a fixed order: the local user shows offline without network and online without
	 * the custom-state privilege; a disabled or hidden contact gets the unknown icon; LDAP and
	 * unknown-type accounts get -1 instead of an icon id; the rest map their presence code.
	 * isEnabled treats the local user as enabled, so with network and the privilege the local user
	 * reaches the presence mapping.
	 */
	public static int statusRes(Context context, UCMContactAccount account) {
		if (account == null) {
			return -1;
		}
		boolean meAccount = isMe(account);
		if (meAccount && !NetWorkStatusHelper.isNetAvailable(context)) {
			//I, no network is offline
			return R.mipmap.ic_status_offline;
		}
		if (meAccount && !WavePrivilegeHelper.enableCustomState(0)) {
			//Me without custom state privilege shows online
			return R.mipmap.ic_status_online;
		}
		if (!isEnabled(account)) {
			return R.mipmap.ic_status_unknown;
		}
		boolean isLdap = isLdap(account);
		boolean isUnknown = isUnknown(account);
		if (isLdap || isUnknown) {
			return -1;
		}
		String status = getStatus(account);
		return statusRes(status);
	}

	/**
	 * Presence code to icon: "1" online, "2" busy, "3" do-not-disturb, "4" away; empty, "0" and
	 * any other code fall to offline.
	 */
	public static int statusRes(String status) {
		if (TextUtils.isEmpty(status)) {
			return R.mipmap.ic_status_offline;
		}
		switch (status) {
			case "1":
				return R.mipmap.ic_status_online;
			case "2":
				return R.mipmap.ic_status_busy;
			case "3":
				return R.mipmap.ic_status_dont_disturb;
			case "4":
				return R.mipmap.ic_status_away;
		}
		return R.mipmap.ic_status_offline;
	}

	/**
	 * 过滤LDAP联系人
	 *
	 * @param ucmContactAccounts
	 */
	public static void filterLdap(List<UCMContactAccount> ucmContactAccounts) {
		// Removes LDAP entries in place; the index steps back after each removal because the next
		// element shifts into the freed slot and would otherwise be skipped. The list must be
		// mutable.
		for (int i = 0; i < ucmContactAccounts.size(); i++) {
			UCMContactAccount account = ucmContactAccounts.get(i);
			if (ContactHelper.isLdap(account)) {
				//过滤LDAP联系人
				ucmContactAccounts.remove(i);
				i--;
			}
		}
	}

	public static void filterLivechatTransfer(List<UCMContactAccount> ucmContactAccounts) {
		// Keeps only accounts of the local device that are not external, LDAP or personal and have
		// both enable flags at 1; the loop runs backwards so a removal never shifts elements still
		// to be visited.
		long deviceId = IMContactCache.instance().getLocalDeviceId();
		for (int i = ucmContactAccounts.size() - 1; i >= 0; i--) {
			UCMContactAccount account = ucmContactAccounts.get(i);
			if (deviceId == account.getDeviceId() && !isExternal(account) && !isLdap(account)
					&& isEnableWave(account) && isEnableContact(account) && !ContactHelper.isPersonal(account)) {
				continue;
			}
			ucmContactAccounts.remove(i);
		}
	}

	public static boolean isMeOnline() {
		// Account 0 is the one whose registration counts; without it the local user is offline.
		Account account = AccountManager.instance().getAccountByAccountID(0);
		if (account != null) {
			return account.getRegistered();
		}
		return false;
	}

	public static int statusMeRes(Context context) {
		// Presence icon for the local user's cached account; before that account is cached the
		// lookup is null and the result is -1.
		UCMContactAccount me = ContactCache.newCache().getMeAccount();
		return statusRes(context, me);
	}

	/**
	 * Case-insensitive, so "LDAP" and "ldap" both count, whereas isPersonal and isUnknown compare
	 * case-sensitively.
	 */
	public static boolean isLdap(String account_type) {
		return "ldap".equalsIgnoreCase(account_type);
	}

	public static boolean isLdap(UCMContactAccount account) {
		if (account == null) {
			return false;
		}
		return "ldap".equalsIgnoreCase(account.getAccount_type());
	}

	/* 内部SIP账号 */
	public static boolean isSip(UCMContactAccount sip) {
		// Internal SIP means type "SIP" in any case with user type 0; isExternal treats user type
		// 1 as external.
		if (sip == null) {
			return false;
		}
		return "SIP".equalsIgnoreCase(sip.getAccount_type())
				&& sip.getUserType() == 0;
	}

	/**
	 * Sets the number type on the result of clone() rather than on the account passed in, so the
	 * cached object handed to this method is not the one modified.
	 */
	public static UCMContactAccount clone(UCMContactAccount account, @NumberEnum int numberType) {
		UCMContactAccount clone = account.clone();
		clone.setNumberType(numberType);
		return clone;
	}

	/**
	 * sip帐号是否和本机一致
	 *
	 * @param context
	 * @param account
	 * @return
	 */
	public static boolean isMe(Context context, UCMContactAccount account) {
		// Compares the account's dial extension for the local device with the account name stored
		// in shared preferences; LDAP entries never match.
		if (account == null) {
			return false;
		}
		long deviceId = IMContactCache.instance().getLocalDeviceId();
		String dialExtension = account.getDialExtension(deviceId);
		return isMe(context, dialExtension, account.getAccount_type());
	}

	public static boolean isMe(Context context, String extension, String account_type) {
		String userAccount = SharePreferenceUtil.getUCMAccount(context);
		return userAccount.equals(extension) && !isLdap(account_type);
	}

	/**
	 * 是否我自己
	 *
	 * @param ucmContactAccount sip 帐号
	 * @return 是: true 不是:false
	 */
	public static boolean isMe(UCMContactAccount ucmContactAccount) {
		// Matches against the cached local user, and LDAP entries never match. When both user ids
		// are positive and the local extension is known, extension and user id must both agree, so
		// an equal extension with a different user id is not the local user; otherwise only the
		// extension is compared and unknown-type accounts are excluded.
		UCMContactAccount me = ContactCache.newCache().getMeAccount();
		if (ucmContactAccount == null || me == null) {
			return false;
		}
		String extension = ucmContactAccount.getExtension();
		String meExtension = me.getExtension();
		long meUserId = ChatManager.newInstance().getMeUserId();
		long accountUserId = ucmContactAccount.getUser_id();

		if (isLdap(ucmContactAccount)) {
			return false;
		}

		if (meUserId > 0 && accountUserId > 0 && !TextUtils.isEmpty(meExtension)) {
			return meExtension.equals(extension) && (meUserId == accountUserId);
		} else {
			// meExtension may be empty on this path, and the extension is then compared as it is.
			return meExtension.equals(extension)
					&& !isLdap(ucmContactAccount.getAccount_type())
					&& !ContactHelper.isUnknown(ucmContactAccount);
		}
	}

	/**
	 * Concatenates fields without separators: personal contacts use type, contact id and number
	 * type; others use type, user id, local dial extension and number type. Type "SIP", user id
	 * 12, extension "1001" and number type 0 give "SIP1210010", so each number of one account gets
	 * its own key.
	 */
	public static String uniqueKey(UCMContactAccount account) {
		if (account == null) {
			return "";
		}
		long deviceId = IMContactCache.instance().getLocalDeviceId();
		boolean isPersonal = isPersonal(account);
		if (isPersonal) {
			return account.getAccount_type() + account.getContactId() + account.getNumberType();
		} else {
			return account.getAccount_type() + account.getUser_id() + account.getDialExtension(deviceId) + account.getNumberType();
		}
	}

	public static String getNumByType(UCMContactAccount ucmContactAccount) {
		return getNumByType(ucmContactAccount, false);
	}

	public static String getNumByType(UCMContactAccount account, boolean isdisplay) {
		if (account == null) {
			return "";
		}
		// Number type 1 prefers the phone number and falls back to the mobile number, 2 prefers
		// the family number over the home number, 3 is the fax; any other type gives the
		// extension, the display form when isdisplay is true and the dialable form otherwise.
		int numberType = account.getNumberType();
		if (1 == numberType) {
			return TextUtils.isEmpty(account.getPhoneNumber()) ? account.getMobileNumber() : account.getPhoneNumber();
		} else if (2 == numberType) {
			return TextUtils.isEmpty(account.getFamilyNumber()) ? account.getHomeNumber() : account.getFamilyNumber();
		} else if (3 == numberType) {
			return account.getFax();
		}
		long deviceId = IMContactCache.instance().getLocalDeviceId();
		return isdisplay?account.getDisplayExtension(deviceId):account.getDialExtension(deviceId);
	}

	public static String uniqueContactId(UCMContactInfo contactsInfo) {
		// Joins contact id and phone number with a colon, so one contact with two numbers yields
		// two ids, e.g. 7 and "555" give "7:555".
		String uniqueContactId = contactsInfo.getContactId() + ":" + contactsInfo.getPhoneNumber();
		Log.d(TAG, "uniqueContactId: " + uniqueContactId);
		return uniqueContactId;
	}

	/**
	 * Labels matching workStatusIds, read from the first caller's resources on the first
	 * getWorkStatus call and reused for every later call.
	 */
	public static List<String> workStatuses;

	public static String getWorkStatus(Context context, String ws, String wb) {
		if (workStatuses == null) {
			workStatuses = Arrays.asList(context.getResources().getStringArray(R.array.all_work_status));
		}
		// The position of ws among workStatusIds is the label index: "3" sits at index 2 and gets
		// the third label. Code "6" is the custom status and returns the free text wb, "0" clears
		// the status, and an unlisted code gives "".
		for (int i = 0; i < workStatusIds.length; i++) {
			if (workStatusIds[i].equals(ws)) {
				if ("6".equals(ws)) {
					//自定义状态
					return wb;
				}
				if ("0".equals(ws)) {
					//取消状态，不用显示了
					return "";
				}
				return workStatuses.get(i);
			}
		}
		return "";
	}

	/**
	 * 联系人不可用时不显示工作状态
	 *
	 * @param account
	 * @return
	 */
	public static String getWorkStatus(Context context, UCMContactAccount account) {
		// A null, disabled or hidden account shows no work status, and neither does the local user
		// without the custom-state privilege.
		if (!ContactHelper.isEnabled(account)) {
			return "";
		}
		if (isMe(account) && !WavePrivilegeHelper.enableCustomState(0)) {
			return "";
		}
		return getWorkStatus(context, account.getWs(), account.getWb());
	}

	public static String avatarURL(Context context, UCMContactAccount account, boolean isPreview) {
		// A URL is built only when IM info for account 0 exists and the account's icon flag is 1,
		// from the server HTTPS address, session token, user id, preview flag and icon timestamp.
		// In every other case the result is "", and the avatar configs below then carry an empty
		// URL next to the initials array.
		if (account == null) {
			UCMLog.i(TAG, "avL null");
			return "";
		}
		MessageManager imSdk = MessageManager.instance(context);
		IMInfoEntity info = imSdk.getInfo(0);
		if (info != null && account.getIcon() == 1) {
			String ipv4 = info.getHttpsAddr();
			String token = info.getToken();
			long iconTimestamp = account.getIconTimestamp();
			return URLBuildFactory.userIconUrl(ipv4, token, account.getUserId(), isPreview, iconTimestamp);
		}
		if (info == null) {
			UCMLog.i(TAG, "avatarURL: info is null: " + account.getUserId());
		}
		return "";
	}

	/**
	 * Defaults to the preview variant of the icon URL.
	 */
	public static String avatarURL(Context context, UCMContactAccount contactEntity) {
		return avatarURL(context, contactEntity, true);
	}

	public static AvatarView.Config avatarConfig(Context context, UCMContactAccount account) {

		// Unknown-type accounts get the default icon with -1 as color and no URL. All others, null
		// included, get the initials array plus the avatar URL, which is "" for null.
		boolean unknown = ContactHelper.isUnknown(account);
		if (unknown) {
			AvatarView.Config config = new AvatarView.Config();
			config.setAvatarArray(new Object[]{defaultAvatarIcon, -1, ""});
			return config;
		} else {
			Object[] array = avatarImageRes(context, account);
			String url = ContactHelper.avatarURL(context, account);
			AvatarView.Config config = new AvatarView.Config();
			config.setAvatarArray(array);
			config.setAvatarURL(url);
			return config;
		}
	}

	public static AvatarView.Config avatarCallingConfig(Context context, UCMContactAccount ucmContactInfo,
	                                                    int connectType) {
		// Connect type 0 shows the contact's own avatar, or a generic user icon with color 0 when
		// there is no contact; any other type shows the group icon.
		if (connectType == 0) {

			if (ucmContactInfo == null) {
				AvatarView.Config config = new AvatarView.Config();
				config.setAvatarArray(new Object[]{R.mipmap.user_icon_user, 0, ""});
				return config;
			}

			Object[] array = avatarImageRes(context, ucmContactInfo);
			String url = ContactHelper.avatarURL(context, ucmContactInfo);
			AvatarView.Config config = new AvatarView.Config();
			config.setAvatarArray(array);
			config.setAvatarURL(url);
			return config;
		} else {
			AvatarView.Config config = new AvatarView.Config();
			config.setAvatarArray(new Object[]{R.mipmap.user_icon_group, -1, ""});
			return config;
		}
	}

	public static AvatarView.Config avatarCallingConfig(Context context, UCMContactAccount ucmContactInfo,
	                                                    LineObj lineObj) {
		// A matched contact wins. Otherwise the call line supplies the avatar: no line gives the
		// user icon, connect type 0 builds initials and palette colors from the caller name, and
		// other types show the group icon.
		if (ucmContactInfo != null) {

			Object[] array = avatarImageRes(context, ucmContactInfo);
			String url = ContactHelper.avatarURL(context, ucmContactInfo);
			AvatarView.Config config = new AvatarView.Config();
			config.setAvatarArray(array);
			config.setAvatarURL(url);
			return config;
		} else {
			if (lineObj == null) {
				AvatarView.Config config = new AvatarView.Config();
				config.setAvatarArray(new Object[]{R.mipmap.user_icon_user, 0, ""});
				return config;
			}
			int connectType = lineObj.mConnectType;
			String calName = lineObj.getCallerName();
			if (connectType == 0) {
				// The caller name must be non-null here, as toUnicode reads its characters
				// directly.
				String avatarStr = avatarStr(calName);
				int unicode = toUnicode(calName);
				int avatarColorRes = avatarBackgrounds[unicode % avatarBackgrounds.length];
				int avatarTextColor = avatarColors[unicode % avatarColors.length];
				Object[] array = new Object[]{
						avatarColorRes, ActivityCompat.getColor(context, avatarTextColor), avatarStr
				};
				AvatarView.Config config = new AvatarView.Config();
				config.setAvatarArray(array);
				return config;
			} else {
				AvatarView.Config config = new AvatarView.Config();
				config.setAvatarArray(new Object[]{R.mipmap.user_icon_group, -1, ""});
				return config;
			}
		}
	}

	public static AvatarView.Config avatarConfig(Context context, UCMContactInfo contactInfo) {
		return avatarConfig(context, contactInfo, defaultAvatarIcon);
	}

	public static AvatarView.Config avatarConfig(Context context, UCMContactInfo contactInfo,
	                                             int defaultAvatarIcon) {
		// A phone contact with a stored photo path gets a PhoneAccountAvatarModel keyed by contact
		// id and path, with the given default icon in the array; without a photo the avatar is
		// initials from the formatted name, or from the phone number when the name is empty. The
		// defaultAvatarIcon parameter hides the field of the same name.
		AvatarView.Config config = new AvatarView.Config();
		if (contactInfo != null) {
			String contactsName = contactsName(contactInfo);
			if (TextUtils.isEmpty(contactsName)) {
				contactsName = contactInfo.getPhoneNumber();
			}
			String photoFilePath = contactInfo.getPhotoFilePath();
			if (TextUtils.isEmpty(photoFilePath)) {
				config.setAvatarArray(ContactHelper.avatarImageRes(context, contactsName));
			} else {
				PhoneAccountAvatarModel avatarModel = PhoneAccountAvatarModel.newBuilder()
						.photoId(contactInfo.getContactId())
						.path(photoFilePath)
						.build();
				config.setAvatarModel(avatarModel);
				config.setAvatarArray(new Object[]{
						defaultAvatarIcon, -1, ""
				});
			}
		} else {
			config.setAvatarArray(new Object[]{
					defaultAvatarIcon, -1, ""
			});
		}


		return config;
	}


	/**
	 * 企业联系人所有parents,包含自己
	 *
	 * @param departParentId
	 * @return
	 */

	public static ArrayList<String> getDepartmentNames(long departParentId) {
		ContactCache contactCache = ContactCache.newCache();
		return contactCache.getDepartmentNames(departParentId);
	}

	/**
	 * 部门自身名称
	 *
	 * @param departParentId
	 * @return
	 */

	public static ArrayList<String> getDepartmentName(long departParentId) {
		// Returns at most one entry, the department's own name, and an empty list for an empty
		// name; the department must be in the cache because getName is called on the lookup
		// result.
		ArrayList<String> departmentNames = new ArrayList<>();
		ContactCache contactCache = ContactCache.newCache();
		String name = contactCache.getDepartment(departParentId).getName();
		if (!TextUtils.isEmpty(name)) {
			departmentNames.add(name);
		}
		return departmentNames;
	}

	/**
	 * 部门联系人数量展示
	 *
	 * @param departParentId
	 * @return
	 */
	public static int getDepartmentAccountCount(long departParentId) {
		return getDepartmentAccountCount(departParentId, null);
	}

	/**
	 * 根据规则过滤联系人数量
	 *
	 * @param departParentId
	 * @param accountCountRule
	 * @return
	 */
	public static int getDepartmentAccountCount(long departParentId, AccountCountRule accountCountRule) {
		ContactCache contactCache = ContactCache.newCache();
		// A negative id means the whole directory and counts every cached account; otherwise
		// ContactCache counts the department's child accounts, with the rule passed through as
		// given, null included.
		if (departParentId < 0) {
			//全部联系人
			List<UCMContactAccount> allAccounts = contactCache.getAllAccounts();
			return allAccounts.size();
		} else {
			//部门子
			ArrayList<UCMContactAccount> departmentChildrenAccounts = contactCache.getDepartmentChildrenAccounts(departParentId, accountCountRule);
			return departmentChildrenAccounts.size();
		}
	}

	public static boolean isExternal(UCMContactAccount account) {
		if (account == null) {
			return false;
		}
		// User type 1 marks an external contact.
		return account.getUserType() == 1;
	}

	public static boolean isPersonal(UCMContactAccount account) {
		if (account == null) {
			return false;
		}
		return "personal".equals(account.getAccount_type());
	}

	public static boolean isUnknown(UCMContactAccount account) {
		if (account == null) {
			return false;
		}
		return "account_unknown".equals(account.getAccount_type());
	}

	/**
	 * 不可呼叫：禁用或不在部门中显示
	 * <p>
	 * 可呼叫：除以上即可呼叫
	 *
	 * @param account
	 * @return
	 */
	public static boolean isEnabled(UCMContactAccount account) {
		if (account == null) {
			return false;
		}
		// The local user always counts as enabled, so statusRes and getWorkStatus still show its
		// own state. Other accounts need both the contact flag and the display-in-department flag
		// equal to 1; any other value, not only 0, disables.
		if (ContactHelper.isMe(account)) {
			// Return true when you are yourself
			return true;
		}
		//1 enable, 0 disable
		return account.getEnableContact() == 1 && account.getDisplayInDpt() == 1;
	}

	public static boolean isEnabled(long userId) {
		UCMContactAccount account = ContactCache.newCache().getImAccounts().get(userId);
		return isEnabled(account);
	}

	/**
	 * 是否可用：可用为 正常
	 *
	 * @param account
	 * @return false：账号不可用 true：账号可用
	 */
	public static boolean isEnableWave(UCMContactAccount account) {
		if (account == null) {
			return false;
		}
		//1正常，0停用
		return account.getEnableWave() == 1;
	}

	/**
	 * 是否可用：可用为 正常
	 *
	 * @param account
	 * @return false：账号不可用 true：账号可用
	 */
	public static boolean isEnableContact(UCMContactAccount account) {
		if (account == null) {
			return false;
		}
		//1正常，0停用
		return account.getEnableContact() == 1;
	}

	/**
	 * 是否禁用：禁用为 停用
	 *
	 * @param account
	 * @return false：账号未停用 true：账号已停用
	 */
	public static boolean isDeactivation(UCMContactAccount account) {
		// Only 0 counts as deactivated, so a flag value other than 0 or 1 is neither enabled by
		// isEnableWave nor deactivated here.
		if (account == null) {
			return false;
		}
		//1正常，0停用
		return account.getEnableWave() == 0;
	}

	public static String getDepartName(Context context, UCMContactDepartment ucmContactDepartment) {
		// A department without a name is shown with the invite_enterprise_contacts string.
		String name = ucmContactDepartment.getName();
		if (TextUtils.isEmpty(name)) {
			name = context.getString(R.string.invite_enterprise_contacts);
			return name;
		}
		return name;
	}

	/**
	 * Returns the plain name when there is no work text; otherwise appends two spaces and the work
	 * text, gray and sized by the text_size_14 dimension. getDimension returns pixels and the cast
	 * truncates, so a dimension of 36.75 px becomes 36, which AbsoluteSizeSpan(int) applies as
	 * pixels.
	 */
	public static CharSequence fullNameWork(Context context, String fullName, String workText) {
		if (TextUtils.isEmpty(workText)) {
			return fullName;
		}
		SpannableStringBuilder workName = new SpannableStringBuilder(fullName);
		if (!TextUtils.isEmpty(workText)) {
			Resources resources = context.getResources();
			float textSize = resources.getDimension(R.dimen.text_size_14);
			int size = (int) textSize;
			workName.append("  ");
			SpannableString span = new SpannableString(workText);
			// The color span is inclusive at both ends while the size span is exclusive; on this
			// finished string that only matters if text is later inserted at its edges.
			span.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(context, R.color.color_7C828A)), 0, span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			span.setSpan(new AbsoluteSizeSpan(size), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			workName.append(span);
		}

		return workName;
	}

	public static UCMContactDepartment meDepartment() {
		// Needs the local user's account in the cache, since its department id is read without a
		// null check.
		UCMContactAccount ucmContactAccount = ContactCache.newCache().getMeAccount();
		return ContactCache.newCache().getDepartment(ucmContactAccount.getDeptId());
	}

	/**
	 * 当前用户部门的子部门是否包含了部门
	 *
	 * @param department 部门
	 * @param departIds  ids
	 * @return
	 */
	public static boolean isContainsDepartment(UCMContactDepartment department, List<Long> departIds) {
		// For each listed id the department is visible when its children include the listed
		// department, when the listed department is the same object (reference ==), when its
		// children include the local user's department, or when it is the local user's department;
		// failing those, when the listed department's children include it. The conditions on the
		// local user's department do not depend on the entry, so they decide on the first entry,
		// and an empty list always returns false.
		ArrayList<UCMContactDepartment> children = ContactCache.newCache().getDepartmentChildren(department.getId());
		for (int i = 0; i < departIds.size(); i++) {
			Long departId = departIds.get(i);
			UCMContactDepartment department1 = ContactCache.newCache().getDepartment(departId);
			if (children.contains(department1)
					|| department1 == department
					|| children.contains(meDepartment())
					|| department == meDepartment()) {
				//部门1的子部门可见；部门1是当前用户的部门可见；部门1的子部门 包含了当前用户部门可见(自上而下)；当前的链接部门是用户部门可见
				L.d(TAG, "the department is visible or is my department, the department's child department is visible");
				return true;
			} else {
				//部门是否处于父级部门可见
				ArrayList<UCMContactDepartment> parents = ContactCache.newCache().getDepartmentChildren(departId);
				if (parents.contains(department)) {
					L.d(TAG, "the department\u2019s parent department is visible");
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 部门可见策略
	 *
	 * @param context
	 * @return
	 */
	public static String departmentStrategy(Context context) {
		// Reads the visibility strategy from the IM info of account 0; a null context gives "",
		// which the visibility checks treat as visible to all, and missing info gives "1", also
		// visible to all.
		if (context == null) {
			return "";
		}
		IMSDK imsdk = IMSDK.instance(context);
		IMInfoEntity info = imsdk.getInfo(0);
		if (info != null) {
			return info.getVisibleType();
		}
		return "1";
	}

	/**
	 * 用户的自定义部门数据
	 *
	 * @param context
	 * @return
	 */
	public static List<Long> visibleDepartmentIds(Context context) {
		// Custom department ids for strategy "5"; a null context or missing info gives a new empty
		// list, after which only the has-accounts test can make a department visible.
		if (context == null) {
			return new ArrayList<>();
		}
		IMSDK imsdk = IMSDK.instance(context);
		IMInfoEntity info = imsdk.getInfo(0);
		if (info != null) {
			L.d(TAG, "custom department ids: %s", info.getVisibleDepId().toString());
			return info.getVisibleDepId();
		}
		return new ArrayList<>();
	}

	/**
	 * 会议成员匹配联系人
	 *
	 * @param realExt
	 * @param extension
	 * @return
	 */
	public static UCMContactAccount matchMeetingMember(String realExt, String extension) {
		// Lookup order: the real extension in the account map, then the real extension without the
		// cloud IM prefix, then the personal phone and family maps; then the plain extension in
		// the account map; finally the phone-number map by real extension and by extension. The
		// first hit is returned as the cached object, not a clone, and null when nothing matches.
		// With prefix "99", real extension "991001" first tries "991001" and then "1001".
		UCMContactAccount account = null;
		if (!TextUtils.isEmpty(realExt)) {
			account = ContactCache.newCache().getUcmAccountMap().get(realExt);
			if (account == null) {
				String cloudIMPrefix = getCloudIMPrefix();
				// The prefix is stripped only when the real extension is strictly longer, so a
				// value equal to the prefix never becomes an empty key.
				if (!TextUtils.isEmpty(cloudIMPrefix) && realExt.startsWith(cloudIMPrefix)
						&& realExt.length() > cloudIMPrefix.length()) {
					//去掉云IM前缀后再匹配
					String ext = realExt.substring(cloudIMPrefix.length());
					account = ContactCache.newCache().getUcmAccountMap().get(ext);
				}
			}
			if (account == null) {
				account = ContactCache.newCache().getPersonalPhoneMap().get(realExt);
				if (account == null) {
					account = ContactCache.newCache().getPersonalFamilyMap().get(realExt);
				}
			}
		}
		if (account == null) {
			account = ContactCache.newCache().getUcmAccountMap().get(extension);
		}
		if (account == null) {
			if (!TextUtils.isEmpty(realExt)) {
				account = ContactCache.newCache().getUcmAccountPhoneNumbers().get(realExt);
			}
			if (account == null) {
				account = ContactCache.newCache().getUcmAccountPhoneNumbers().get(extension);
			}
		}
		return account;
	}

	public static String getCloudIMPrefix() {
		// Reads the login info of account 0 through the app context; missing login info or a
		// missing cloud IM block gives "", which turns off prefix stripping in matchMeetingMember.
		UserInfoLoginEntity info = HttpManager.instance(UCMConfig.instance().getAppContext()).getInfo(0);
		if (info != null) {
			LoginEntity.CloudImInfo cloudImInfo = info.getCloudImInfo();
			if (cloudImInfo != null) {
				return cloudImInfo.getCloud_im_prefix();
			}
		}
		return "";
	}

	@Deprecated
	public static String confDisplayName(User user) {
		// The matched contact's formatted name replaces the conference display text when the
		// contact is personal, or when its last name starts with a Chinese character and the
		// display text equals first name, space, last name; otherwise the conference display text
		// is kept.
		UCMContactAccount account = matchMeetingMember(user.getRealExt(), user.getExtension());
		if (account != null) {
			String last_name = account.getLast_name();
			String first_name = account.getFirst_name();
			String lastIgnore = TextUtils.isEmpty(last_name) ? "" : String.valueOf(last_name.charAt(0));
			if (CharacterHelper.isChinese(lastIgnore)
					&& (first_name + " " + last_name).equals(user.getDisplayText())) {
				return fullName(first_name, last_name);
			}
			if (isPersonal(account)) {
				return fullName(first_name, last_name);
			}
		}
		return user.getDisplayText();
	}

	public static String getMemberDisplayName(User user) {
		// Returns the conference display text unchanged.
		String displayText = user.getDisplayText();
		user.getExtension();
		user.getRealExt();
		Endpoint endpoint = user.getEndpoint();
		if (endpoint != null) {
			endpoint.getType();
		}
		return displayText;
	}

	public static String getStatus(long userId) {
		UCMContactAccount account = ContactCache.newCache().getImAccounts().get(userId);
		return getStatus(account);
	}

	public static String getStatus(UCMContactAccount account) {
		// Presence code from the status cache keyed by user id; a null account, no entry or an
		// empty code all give "0", which statusRes shows as offline and isOnline treats as
		// offline.
		String status = "0";
		if (account != null) {
			ExtensionStatusList.ContactStatusList statusList = ContactCache.newCache()
					.getImAccountStatus().get(account.getUserId());
			if (statusList != null) {
				String currentStatus = statusList.getS();
				if (!TextUtils.isEmpty(currentStatus)) {
					status = currentStatus;
				}
			}
		}
		return status;
	}

	/**
	 * Timestamp stored with the presence entry, 0 when the account or the entry is missing.
	 */
	public static long offlineTime(UCMContactAccount account) {
		if (account != null) {
			ExtensionStatusList.ContactStatusList statusList = ContactCache.newCache()
					.getImAccountStatus().get(account.getUserId());
			if (statusList != null) {
				return statusList.getTs();
			}
		}
		return 0L;
	}

	/**
	 * Phone number first, family number when the phone is empty; a null account gives "".
	 */
	public static String getPersonalContactNumber(UCMContactAccount account) {
		if (account == null) {
			return "";
		}
		if (!TextUtils.isEmpty(account.getPhoneNumber())) {
			return account.getPhoneNumber();
		}
		return account.getFamilyNumber();
	}

	/**
	 * Builds list-row maps for personal contacts from a copy of the cached list: one row per
	 * non-empty phone number and one per non-empty family number, all phone rows first and family
	 * rows after. A contact with both numbers appears twice, and one with neither does not appear.
	 */
	public static List<Map<String, Object>> getPersonalMapList(Context context) {
		ArrayList<UCMContactAccount> personalContacts = new ArrayList<>(ContactCache.newCache().getPersonalContacts());
		ArrayList<Map<String, Object>> phoneList = new ArrayList<>();
		ArrayList<Map<String, Object>> familyList = new ArrayList<>();
		ArrayList<Map<String, Object>> result = new ArrayList<>();
		for (UCMContactAccount account : personalContacts) {
			Map<String, Object> map = new HashMap<>(10);
			map.put("contacts_name", fullName(context, account));
			map.put("is_company_conference", false);
			map.put("is_company_ldap", false);
			map.put("is_company_video_conference", false);
			map.put("company_contact_offline", true);
			map.put("is_external", false);
			map.put("avatar_config", avatarConfig(context, account));
			map.put("ucm_account", account);
			String phoneNumber = account.getPhoneNumber();
			String familyNumber = account.getFamilyNumber();
			if (!TextUtils.isEmpty(phoneNumber)) {
				map.put("contacts_number", phoneNumber);
				map.put("contacts_display_number", phoneNumber);
				phoneList.add(map);
			}
			if (!TextUtils.isEmpty(familyNumber)) {
				//单独的条目，避免覆盖手机号条目
				Map<String, Object> familyMap = new HashMap<>(map);
				familyMap.put("contacts_number", familyNumber);
				familyMap.put("contacts_display_number", familyNumber);
				familyList.add(familyMap);
			}
		}
		result.addAll(phoneList);
		result.addAll(familyList);
		return result;
	}

	public static LabelDrawable labelDrawable(Context context, UCMContactAccount account) {
		LabelDrawable drawable;
		// Label kind 1 for external, 0 for LDAP and 2 for personal, checked in that order; other
		// accounts, null included, get no label. Bounds are set to the intrinsic size so the
		// drawable is ready to draw without a later setBounds.
		if (isExternal(account)) {
			drawable = new LabelDrawable(context, 1);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		} else if (isLdap(account)) {
			drawable = new LabelDrawable(context, 0);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		} else if (isPersonal(account)) {
			drawable = new LabelDrawable(context, 2);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		} else {
			drawable = null;
		}
		return drawable;
	}

	public static UCMContactAccount getPersonalContact(String number) {
		// Looks in the personal phone map, then the family map, and sets number type 1 or 2 on the
		// account the map returned, not on a clone as findAccount does; a miss returns null.
		UCMContactAccount account = ContactCache.newCache().getPersonalPhoneMap().get(number);
		if (account == null) {
			account = ContactCache.newCache().getPersonalFamilyMap().get(number);
			if (account != null) {
				account.setNumberType(2);
			}
		} else {
			account.setNumberType(1);
		}
		return account;
	}

	public static boolean hasTimezone(UCMContactAccount account) {
		// True only for an account with a positive user id and a cached timezone entry.
		return account != null && account.getUserId() > 0L
				&& ContactCache.newCache().getContactsTimezone().get(account.getUserId()) != null;
	}

	/**
	 * 联系人时区与本地时区的差值（分钟）
	 *
	 * @param account
	 * @return
	 */
	public static int relativeTimeOffset(UCMContactAccount account) {
		// Contact offset minus the local offset from IMUtil, in minutes per the doc above: a
		// contact at 480 with a local 60 gives 420. Without a positive user id or a timezone entry
		// it returns 0, so the contact's time equals local time.
		if (account != null && account.getUserId() > 0L) {
			ContactsTimeZone timeZone = ContactCache.newCache().getContactsTimezone()
					.get(account.getUserId());
			if (timeZone != null) {
				return timeZone.getTimeOffset() - IMUtil.timeOffset();
			}
		}
		return 0;
	}

	public static String contactLocalTime(Context context, UCMContactAccount account) {
		String pattern = TimeUtils.use24HourFormat(context) ? _24format : _12format;
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		// Converts minutes to milliseconds in long arithmetic and shifts the current instant,
		// which SimpleDateFormat then formats in the device's zone; 420 minutes adds 25,200,000
		// ms.
		long offset = relativeTimeOffset(account) * 60L * 1000L;
		return format.format(System.currentTimeMillis() + offset);
	}

	public static String contactDetailLocalTime(Context context, UCMContactAccount account) {
		// Same calculation as contactLocalTime(Context, UCMContactAccount).
		String pattern = TimeUtils.use24HourFormat(context) ? _24format : _12format;
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		long offset = relativeTimeOffset(account) * 60L * 1000L;
		return format.format(System.currentTimeMillis() + offset);
	}

	public static String contactLocalTime(Context context, long userId) {
		UCMContactAccount account = ContactCache.newCache().getImAccounts().get(userId);
		return contactLocalTime(context, account);
	}

	public static boolean isLocalTimezone(UCMContactAccount account) {
		// An account without a positive user id counts as local; one with an id counts as local
		// only when a timezone entry exists and its offset equals the device's, so a missing entry
		// means not local, while relativeTimeOffset then returns 0.
		boolean local = true;
		if (account != null && account.getUserId() > 0L) {
			ContactsTimeZone timeZone = ContactCache.newCache().getContactsTimezone()
					.get(account.getUserId());
			if (timeZone == null || timeZone.getTimeOffset() != IMUtil.timeOffset()) {
				local = false;
			}
		}
		return local;
	}

	/**
	 * Maps each section header to the index of its first row; putIfAbsent keeps the earliest
	 * index, so headers A, A, B give {A=0, B=2}. That index marks where a section starts only when
	 * the list is already grouped by header.
	 */
	public static Map<String, Integer> contactHeaderSection(List<UCMContactInfo> contactInfos) {
		long startTime = System.currentTimeMillis();
		Map<String, Integer> sections = new HashMap<>();
		for (int i = 0; i < contactInfos.size(); i++) {
			sections.putIfAbsent(contactInfos.get(i).getSectionHeader(), i);
		}
		L.d_debug(TAG, "contact header section time: %d ms", System.currentTimeMillis() - startTime);
		return sections;
	}

	public static boolean isExist(long userId) {
		UCMContactAccount account = ContactCache.newCache().getImAccounts().get(userId);
		return isExist(account);
	}

	/**
	 * Personal contacts support types 1 (phone) and 2 (family). Other accounts use 0 for the local
	 * dial extension, 1 for the mobile number when LDAP or the phone number otherwise, and 2 for
	 * home when LDAP or family otherwise. Null or any other type gives "".
	 */
	public static String getAccountNumber(UCMContactAccount account) {
		if (account != null) {
			int numberType = account.getNumberType();
			if (ContactHelper.isPersonal(account)) {
				if (1 == numberType) {
					return account.getPhoneNumber();
				} else if (2 == numberType) {
					return account.getFamilyNumber();
				}
			} else {
				if (numberType == 0) {
					return account.getDialExtension(IMContactCache.instance().getLocalDeviceId());
				} else if (1 == numberType) {
					return isLdap(account) ? account.getMobileNumber() : account.getPhoneNumber();
				} else if (2 == numberType) {
					return isLdap(account) ? account.getHomeNumber() : account.getFamilyNumber();
				}
			}
		}
		return "";
	}

	/**
	 * Maps a number back to a type: a match on mobile or phone gives 1, on family or home 2, and
	 * anything else, extensions included, 0. The number must be non-null, as equals is called on
	 * it.
	 */
	public static int getNumberType(UCMContactAccount account, String number) {
		if (account != null) {
			if (number.equals(account.getMobileNumber()) || number.equals(account.getPhoneNumber())) {
				return 1;
			} else if (number.equals(account.getFamilyNumber()) || number.equals(account.getHomeNumber())) {
				return 2;
			}
		}
		return 0;
	}

	public static UCMContactAccount findAccount(String number) {
		// Tries the extension account map, the LDAP map, the enterprise phone-number map, then the
		// personal phone and family maps, and returns a clone typed by which number matched: a
		// number equal to a contact's phone number yields a clone with number type 1.
		UCMContactAccount account = ContactCache.newCache().getUcmAccountMap().get(number);
		if (account == null) {
			account = ContactCache.newCache().getLDAPMap().get(number);
		}
		if (account == null) {
			account = ContactCache.newCache().getUcmAccountPhoneNumbers().get(number);
		}
		if (account == null) {
			account = ContactCache.newCache().getPersonalPhoneMap().get(number);
		}
		if (account == null) {
			account = ContactCache.newCache().getPersonalFamilyMap().get(number);
		}
		return account == null ? null : clone(account, getNumberType(account, number));
	}

	public static UCMContactAccount findAccount(String number, String type) {
		UCMContactAccount account = null;
		// "local" searches extensions then enterprise phone numbers, "remote" LDAP then
		// extensions, "personal" the phone then family maps; any other type returns null without a
		// lookup.
		if ("local".equals(type)) {
			account = ContactCache.newCache().getUcmAccountMap().get(number);
			if (account == null) {
				account = ContactCache.newCache().getUcmAccountPhoneNumbers().get(number);
			}
		} else if ("remote".equals(type)) {
			account = ContactCache.newCache().getLDAPMap().get(number);
			if (account == null) {
				account = ContactCache.newCache().getUcmAccountMap().get(number);
			}
		} else if ("personal".equals(type)) {
			account = ContactCache.newCache().getPersonalPhoneMap().get(number);
			if (account == null) {
				account = ContactCache.newCache().getPersonalFamilyMap().get(number);
			}
		}
		return account != null ? clone(account, getNumberType(account, number)) : null;
	}

	/**
	 * 必须是聊天帐号才返回
	 *
	 * @param number
	 * @return
	 */
	public static UCMContactAccount findIMAccount(String number) {
		// Returns the cached object itself, not a clone, and only from the extension account map.
		return ContactCache.newCache().getUcmAccountMap().get(number);
	}

	/**
	 * 移除所有空格
	 *
	 * @param origin
	 * @return
	 */
	public static String removeSpaces(String origin) {
		// Only U+0020 spaces are removed; null or empty input gives "".
		if (TextUtils.isEmpty(origin)) {
			return "";
		}
		return origin.replace(SPACE_CHAR, "");
	}

	public static SpannableString highlight(Context context, String text, Result.MatchRange item) {
		SpannableString highlight = new SpannableString(text);
		highlight(context, highlight, item);
		return highlight;
	}

	public static void highlight(Context context, SpannableString highlight, Result.MatchRange item) {
		// Nothing is applied for a null or non-matching range. The start is clamped to 0 and the
		// end to the text length, and a start past the end is pulled back to the end, so begin 8
		// and end 12 on 6 characters become the empty range 6..6.
		if (item != null && item.match()) {

			int indexStar = item.begin;
			int indexEnd = item.end;

			indexStar = Math.max(0, indexStar);
			indexEnd = Math.min(indexEnd, highlight.length());
			int minimum = indexStar > indexEnd ? indexEnd : indexStar;
			highlight.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(context, R.color.color_4795ED)), minimum, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	public static boolean isContactNumber(String number) {
		// Scans every enterprise, LDAP and personal account, comparing the local dial extension,
		// the phone number or else the mobile number, and the family number or else the home
		// number by exact equality, then every number of the phone contacts in ContactCache's
		// contact map; cost grows with the total of all of them.
		long deviceId = IMContactCache.instance().getLocalDeviceId();
		ArrayList<UCMContactAccount> accounts = new ArrayList<>(ContactCache.newCache().getAllAccounts());
		accounts.addAll(ContactCache.newCache().getLdapAccounts());
		accounts.addAll(ContactCache.newCache().getPersonalContacts());
		for (UCMContactAccount account : accounts) {
			String extension = account.getDialExtension(deviceId);
			String mobileNumber = account.getPhoneNumber();
			String homeNumber = account.getFamilyNumber();

			if (TextUtils.isEmpty(mobileNumber)) {
				mobileNumber = account.getMobileNumber();
			}
			if (TextUtils.isEmpty(homeNumber)) {
				homeNumber = account.getHomeNumber();
			}

			if (extension.equals(number) || mobileNumber.equals(number) || homeNumber.equals(number)) {
				return true;
			}
		}

		// Copying the values first means the loop walks a snapshot rather than the cache's live
		// map.
		ArrayList<UCMContactInfo> contactInfos = new ArrayList<>(ContactCache.newCache().getContactMap().values());
		for (UCMContactInfo contactInfo : contactInfos) {

			for (ContactNumber c : contactInfo.getContactNumbers()) {
				if (c.getNumber().equals(number)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 企业联系人部门显示策略
	 * 状态"1"：      全部部门可见
	 * 状态"4"：      仅本设备的部门可见
	 * 状态"3"：      仅自己所在部门及其子部门、父级部门可见
	 * 状态"5"：      自定义部门可见
	 */
	public static boolean isDepartmentVisible(Activity activity, UCMContactDepartment ucmContactDepartment) {
		// Strategy "" or "1" shows all departments; "4" only departments of the local device; "3"
		// the local user's department plus the children and parents from getVisibleDepartIds; "5"
		// the listed ids, any department with child accounts, or one related to a listed
		// department through isContainsDepartment. Any other strategy hides the department.
		String depStrategy = ContactHelper.departmentStrategy(activity);
		long currentDeviceId = IMContactCache.instance().getLocalDeviceId();
		if (TextUtils.isEmpty(depStrategy) || "1".equals(depStrategy)) {
			//全局可见
			return true;
		} else if ("4".equals(depStrategy)) {
			//仅部门本设备可见
			return currentDeviceId == ucmContactDepartment.getDeviceId();
		} else if ("3".equals(depStrategy)) {
			//我部门以及子部门、父级部门可见
			long myDepartId = ContactCache.newCache().getMeAccount().getDeptId();
			// Needs the local user's account in the cache, as its department id is read directly.
			ArrayList<Long> departParents = getVisibleDepartIds(myDepartId);
			return myDepartId == ucmContactDepartment.getId()
					|| departParents.contains(ucmContactDepartment.getId());
		} else if ("5".equals(depStrategy)) {
			//自定义部门数据
			List<Long> departIds = ContactHelper.visibleDepartmentIds(activity);
			if (departIds.contains(ucmContactDepartment.getId())) {
				//同ID情况
				L.d(TAG, "custom departIds contains the departId ");
				return true;
			} else if (ContactCache.newCache().getDepartmentChildrenAccounts(ucmContactDepartment.getId()).size() > 0) {
				//部门中的联系人
				L.d(TAG, "the department has enable contacts ");
				return true;
			}
			//自定义部门对应子部门的情况须支持显示
			return isContainsDepartment(ucmContactDepartment, departIds);
		}
		return false;
	}

	/**
	 * Collects the ids of the department's children followed by its parents from ContactCache; the
	 * caller checks the department's own id separately.
	 */
	private static ArrayList<Long> getVisibleDepartIds(long departParentId) {
		ArrayList<UCMContactDepartment> children = ContactCache.newCache().getDepartmentChildren(departParentId);
		ArrayList<UCMContactDepartment> parents = ContactCache.newCache().getDepartmentParents(departParentId);
		L.d(TAG, "getVisibleDepartIds children: %d, parents: %d", children.size(), parents.size());
		ArrayList<Long> departIds = new ArrayList<>();
		for (UCMContactDepartment department : children) {
			departIds.add(department.getId());
		}
		for (UCMContactDepartment department : parents) {
			departIds.add(department.getId());
		}
		L.d(TAG, "getVisibleDepartIds: %s", departIds);
		return departIds;
	}

	public static String getContactSortRule(Context context, int sortRule) {
		// Label string for the sort rule: 2 is last name first, 1 first name first, and any other
		// value auto.
		L.d(TAG, "getContactSortRule: %d", sortRule);
		if (2 == sortRule) {
			return context.getString(R.string.contact_sort_rule_last);
		} else if (1 == sortRule) {
			return context.getString(R.string.contact_sort_rule_first);
		} else {
			return context.getString(R.string.contact_sort_rule_auto);
		}
	}

	public static long safeLong(String userid) {
		return IMUtil.safeLong(userid);
	}

	/**
	 * Starts from the display name and replaces it only when a first or last name is present and
	 * the three are not all equal. Sort rule 1 joins first and last with a space, 2 last and
	 * first, 3 uses autoFullName, and any other rule keeps the display name. Nothing is trimmed,
	 * so first "Ann" with an empty last name under rule 1 gives "Ann ".
	 */
	public static String contactsName(UCMContactInfo contactInfo) {
		String name = "";
		if (contactInfo != null) {
			String first_name = contactInfo.getFirstName();
			String last_name = contactInfo.getLastName();
			name = contactInfo.getDisplayName();
			if ((!TextUtils.isEmpty(first_name) || !TextUtils.isEmpty(last_name))
					&& !isEqualsFirstAndLastName(contactInfo)) {
				int sortRule = ContactCache.newCache().getContactSortRule();
				if (1 == sortRule) {
					name = first_name + " " + last_name;
				} else if (2 == sortRule) {
					name = last_name + " " + first_name;
				} else if (3 == sortRule) {
					//自动，根据名中是否存在中文来判断中英文姓名
					name = autoFullName(last_name, first_name);
				}
			}
		}
		return name;
	}

	/**
	 * 名、姓与显示名是否都相同
	 *
	 * @param contactInfo
	 * @return
	 */
	private static boolean isEqualsFirstAndLastName(UCMContactInfo contactInfo) {
		// equals is called on the first name, so it must be non-null; true only when first name,
		// last name and display name are the same string.
		boolean equals = contactInfo.getFirstName().equals(contactInfo.getLastName()) && contactInfo.getFirstName().equals(contactInfo.getDisplayName());
		if (equals) {
			L.d(TAG, "isEqualsFirstAndLastName: ");
		}
		return equals;
	}

	public static boolean enableDepartment(Context context, UCMContactDepartment ucmContactDepartment, long currentDeviceId) {
		// This opening check only logs when the local user's contact flag is 0 on this device's
		// department; it does not change the result.
		UCMContactAccount me = ContactCache.newCache().getMeAccount();
		if (ucmContactDepartment.getDeviceId() == currentDeviceId && me.getEnableContact() == 0) {
			//当前是禁用状态
			L.d(TAG, "my account is enableWave is disabled");
		}
		// Strategies match isDepartmentVisible except "3": here a department is visible when it is
		// the local user's, or when its children, as ContactCache returns them, include the local
		// user's department, so departments below the user's are not added.
		String depStrategy = ContactHelper.departmentStrategy(context);
		if (TextUtils.isEmpty(depStrategy)) {
			//全局可见
			return true;
		} else if ("1".equals(depStrategy)) {
			return true;
		} else if ("4".equals(depStrategy)) {
			return currentDeviceId == ucmContactDepartment.getDeviceId();
		} else if ("3".equals(depStrategy)) {
			long deptId = me.getDeptId();
			UCMContactDepartment department = ContactCache.newCache().getDepartment(deptId);
			//我部门以及能看到父级
			return ucmContactDepartment.getId() == deptId
					|| ContactCache.newCache().getDepartmentChildren(ucmContactDepartment.getId()).contains(department);
		} else if ("5".equals(depStrategy)) {
			//自定义部门数据
			List<Long> departIds = ContactHelper.visibleDepartmentIds(context);
			if (departIds.contains(ucmContactDepartment.getId())) {
				//同ID情况
				L.d(TAG, "custom departIds contains the departId ");
				return true;
			} else if (ContactCache.newCache().getDepartmentChildrenAccounts(ucmContactDepartment.getId()).size() > 0) {
				//部门中的联系人
				L.d(TAG, "the department has enable contacts ");
				return true;
			}

			//自定义部门对应子部门的情况须支持显示
			return isContainsDepartment(ucmContactDepartment, departIds);
		}
		return false;
	}

	/**
	 * 一级部门
	 *
	 * @param context
	 * @return
	 */
	public static List<UCMContactDepartment> getLivechatTransferOneLevelDepartment(Context context) {
		// Walks the department tree from the root department and keeps, in tree order, those on
		// the local device that have at least one account and pass enableDepartment; the account
		// count is computed for every department before the device check.
		long currentDeviceId = IMContactCache.instance().getLocalDeviceId();
		long rootDepartId = ContactCache.newCache().getRootDepartId();
		ArrayList<UCMContactDepartment> departmentTree = ContactCache.newCache().getDepartmentTree(rootDepartId);
		ArrayList<UCMContactDepartment> ucmContactDepartments = new ArrayList<>();

		for (UCMContactDepartment ucmContactDepartment : departmentTree) {
			Long deviceId = ucmContactDepartment.getDeviceId();
			int count = ContactHelper.getDepartmentAccountCount(ucmContactDepartment.getId());
			if (currentDeviceId == deviceId) {
				if (count > 0) {
					if (ContactHelper.enableDepartment(context, ucmContactDepartment, currentDeviceId)) {
						ucmContactDepartments.add(ucmContactDepartment);
					}
				}
			}
		}
		return ucmContactDepartments;
	}

	public static boolean match(UCMContactAccount contacts, String queryText) {
		return match(contacts, queryText, true);
	}

	/**
	 * Exact equality only, no case or space folding. Internal SIP accounts compare the
	 * local-device dial extension and others their plain extension; with includePhone the phone,
	 * family and home numbers are tried as well. An empty query never matches, and the compared
	 * fields must be non-null since equals is called on them.
	 */
	public static boolean match(UCMContactAccount contacts, String queryText, boolean includePhone) {
		if (TextUtils.isEmpty(queryText)) {
			return false;
		}
		if (contacts != null) {
			long deviceId = IMContactCache.instance().getLocalDeviceId();
			String extension = contacts.getExtension();
			if (ContactHelper.isSip(contacts)) {
				extension = contacts.getDialExtension(deviceId);
			}
			if (includePhone) {
				String mobileNumber = contacts.getPhoneNumber();
				String homeNumber = contacts.getFamilyNumber();
				String workNumber = contacts.getHomeNumber();
				return extension.equals(queryText)
						|| mobileNumber.equals(queryText)
						|| homeNumber.equals(queryText)
						|| workNumber.equals(queryText);
			} else {
				return extension.equals(queryText);
			}
		}
		return false;
	}

	public static boolean match(UCMContactInfo contacts, String queryText) {
		return match(contacts, queryText, true);
	}

	/**
	 * Phone-contact variant: with includePhone it tries the phone and family numbers, without it
	 * only the phone number; an empty query never matches.
	 */
	public static boolean match(UCMContactInfo contacts, String queryText, boolean includePhone) {
		if (TextUtils.isEmpty(queryText)) {
			return false;
		}
		if (contacts != null) {
			if (includePhone) {
				String mobileNumber = contacts.getPhoneNumber();
				String homeNumber = contacts.getFamilyNumber();
				return mobileNumber.equals(queryText) || homeNumber.equals(queryText);
			} else {
				return contacts.getPhoneNumber().equals(queryText);
			}
		}
		return false;
	}

	public static boolean isExist(UCMContactAccount account) {
		return account != null;
	}
}
