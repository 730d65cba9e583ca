/*
 * Builds lookup tables once, when the class initializes, that map bracketed emoji tokens such as
 * "[smile]" to drawable resource ids, and every subclass shares them. Each key array pairs with
 * its value array by index. The base set fills emojiChars and emojiRes. The modify set followed by
 * the base set fills allEmojiChars and allEmojiRes. oldEmojiKeys maps by index onto
 * modifyEmojiKeys. Nothing here changes the tables after the static block.
 */
package com.cynonex.base;

import com.cynonex.wave.chat.R;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractEmoji {
    public static final String TAG = "AbstractEmoji";
    protected static final HashMap<String, Integer> emojiRes;
    protected static final ArrayList<String> emojiChars;
    protected static final HashMap<String, Integer> allEmojiRes;
    protected static final ArrayList<String> allEmojiChars;
    protected static final String[] emojiKeys;
    protected static final String[] modifyEmojiKeys;
    protected static final String[] oldEmojiKeys;
    /**
     * Maps an old key to its replacement key, for example "[hearteyes]" to "[yum]"; the
     * replacement's image is then looked up in allEmojiRes.
     */
    protected static final Map<String, String> emojiRelationShips;
    protected static final int[] modifyEmojiValues;
    protected static final int[] emojiValues;

    static {
        emojiRes = new HashMap<>();
        emojiChars = new ArrayList();
        allEmojiRes = new HashMap();
        allEmojiChars = new ArrayList();
        // Entry i here pairs with entry i of emojiValues, so emojiValues needs at least as many
        // entries, or the loop below throws and class initialization fails.
        emojiKeys = new String[]{"[smile]", "[grin]", "[wink]", "[lovely]", "[laugh]", "[shy]", "[smirking]", "[crackmeup]", "[heart]", "[hearteyes]", "[kiss]", "[tongue]", "[determined]", "[flushedface]", "[fearful]", "[idea]", "[moneygrabber]", "[comeon]", "[cool]", "[dreaming]", "[facepalm]", "[chuckle]", "[shhh]", "[think]", "[no]", "[question]", "[headache]", "[silence]", "[unamused]", "[lying]", "[sleepy]", "[medicalmask]", "[ill]", "[injured]", "[evilgrin]", "[puke]", "[sneezing]", "[hot]", "[cold]", "[dizzyface]", "[cowboy]", "[peep]", "[party]", "[movember]", "[sad]", "[frowning]", "[frozen]", "[sweat]", "[cry]", "[what]", "[shrug]", "[tearingup]", "[steamed]", "[swearing]", "[angry]", "[dog]", "[working]", "[raisinghand]", "[thanks]", "[like]", "[clap]", "[hi]", "[handshake]", "[ok]", "[victory]", "[left]", "[right]", "[up]", "[down]", "[flower]", "[coffee]", "[rainbow]", "[birthday]", "[congratulate]", "[devil]", "[poop]", "[clown]", "[alien]", "[pumpkin]", "[turkey]", "[bigheart]", "[brokenheart]", "[heartwitharrow]", "[hundredpoints]", "[angersymbol]", "[bomb]", "[thought]", "[zzz]", "[xmastree]", "[snowman]", "[firecrackers]", "[fireworks]", "[redenvelope]", "[balloon]", "[gift]", "[sparkles]", "[redribbon]", "[santa]", "[mooncake]", "[burger]", "[fries]", "[icecream]", "[cheers]", "[cupwithstraw]", "[redwine]", "[americanfootball]", "[trophy]", "[plusone]"};
        modifyEmojiKeys = new String[]{"[yum]", "[dementia]", "[money]", "[peace]", "[shake]", "[laughandcry]", "[celebrate]", "[salute]", "[bored]", "[anguished]", "[pileofpoo]"};
        // Paired by index with modifyEmojiKeys, so it must not be longer and its order must match;
        // each old key is also a base key.
        oldEmojiKeys = new String[]{"[hearteyes]", "[frozen]", "[moneygrabber]", "[victory]", "[handshake]", "[crackmeup]", "[comeon]", "[congratulate]", "[peep]", "[frowning]", "[poop]"};
        emojiRelationShips = new HashMap();
        modifyEmojiValues = new int[]{R.mipmap.emoji_yum, R.mipmap.emoji_dementia, R.mipmap.emoji_money, R.mipmap.emoji_peace, R.mipmap.emoji_shake, R.mipmap.emoji_laughandcry, R.mipmap.emoji_celebrate, R.mipmap.emoji_salute, R.mipmap.emoji_bored, R.mipmap.emoji_anguished, R.mipmap.emoji_pile_of_poo};
        // Worked pairing: "[hearteyes]" sits at index 9 and gets emoji_yum, the same drawable its
        // replacement "[yum]" gets from index 0 of modifyEmojiValues, so the old and new tokens
        // show the same image.
        emojiValues = new int[]{R.mipmap.emoji_smile, R.mipmap.emoji_grin, R.mipmap.emoji_wink, R.mipmap.emoji_lovely, R.mipmap.emoji_laugh, R.mipmap.emoji_shy, R.mipmap.emoji_smirking, R.mipmap.emoji_laughandcry, R.mipmap.emoji_in_love, R.mipmap.emoji_yum, R.mipmap.emoji_kiss, R.mipmap.emoji_tongue, R.mipmap.emoji_determined, R.mipmap.emoji_flushed_face, R.mipmap.emoji_fearful, R.mipmap.emoji_idea, R.mipmap.emoji_money, R.mipmap.emoji_celebrate, R.mipmap.emoji_cool, R.mipmap.emoji_dreaming, R.mipmap.emoji_facepalm, R.mipmap.emoji_chuckle, R.mipmap.emoji_shhh, R.mipmap.emoji_think, R.mipmap.emoji_no, R.mipmap.emoji_question, R.mipmap.emoji_headache, R.mipmap.emoji_silence, R.mipmap.emoji_unamused, R.mipmap.emoji_lying, R.mipmap.emoji_sleepy, R.mipmap.emoji_medical_mask, R.mipmap.emoji_ill, R.mipmap.emoji_injured, R.mipmap.emoji_evil_grin, R.mipmap.emoji_puke, R.mipmap.emoji_sneezing, R.mipmap.emoji_hot, R.mipmap.emoji_cold, R.mipmap.emoji_dizzy_face, R.mipmap.emoji_cowboy, R.mipmap.emoji_bored, R.mipmap.emoji_party, R.mipmap.emoji_movember, R.mipmap.emoji_sad, R.mipmap.emoji_anguished, R.mipmap.emoji_dementia, R.mipmap.emoji_sweat, R.mipmap.emoji_cry, R.mipmap.emoji_what, R.mipmap.emoji_smug_shrug, R.mipmap.emoji_tearingup, R.mipmap.emoji_steamed, R.mipmap.emoji_swearing, R.mipmap.emoji_angry, R.mipmap.emoji_dog, R.mipmap.emoji_working, R.mipmap.emoji_raising_hand, R.mipmap.emoji_thanks, R.mipmap.emoji_like, R.mipmap.emoji_clap, R.mipmap.emoji_hi, R.mipmap.emoji_shake, R.mipmap.emoji_ok, R.mipmap.emoji_peace, R.mipmap.emoji_left, R.mipmap.emoji_right, R.mipmap.emoji_up, R.mipmap.emoji_down, R.mipmap.emoji_flower, R.mipmap.emoji_coffee, R.mipmap.emoji_rainbow, R.mipmap.emoji_birthday, R.mipmap.emoji_salute, R.mipmap.emoji_devil, R.mipmap.emoji_pile_of_poo, R.mipmap.emoji_clown, R.mipmap.emoji_alien, R.mipmap.emoji_pumpkin, R.mipmap.emoji_turkey, R.mipmap.emoji_heart, R.mipmap.emoji_broken_heart, R.mipmap.emoji_heart_with_arrow, R.mipmap.emoji_hundred_points, R.mipmap.emoji_anger_symbol, R.mipmap.emoji_bomb, R.mipmap.emoji_thought, R.mipmap.emoji_zzz, R.mipmap.emoji_xmas_tree, R.mipmap.emoji_snowman, R.mipmap.emoji_firecrackers, R.mipmap.emoji_fireworks, R.mipmap.emoji_red_envelope, R.mipmap.emoji_balloon, R.mipmap.emoji_gift, R.mipmap.emoji_sparkles, R.mipmap.emoji_red_ribbon, R.mipmap.emoji_santa_claus, R.mipmap.emoji_moon_cake, R.mipmap.emoji_hamburger, R.mipmap.emoji_french_fries, R.mipmap.emoji_ice_cream, R.mipmap.emoji_cheers, R.mipmap.emoji_cup_with_straw, R.mipmap.emoji_wine_glass, R.mipmap.emoji_american_football, R.mipmap.emoji_trophy, R.mipmap.emoji_plus_one};

        int i;
        // The lists keep the order of the arrays, which the HashMaps do not.
        for(i = 0; i < emojiKeys.length; ++i) {
            emojiChars.add(emojiKeys[i]);
            emojiRes.put(emojiKeys[i], emojiValues[i]);
        }

        for(i = 0; i < modifyEmojiKeys.length; ++i) {
            allEmojiChars.add(modifyEmojiKeys[i]);
            allEmojiRes.put(modifyEmojiKeys[i], modifyEmojiValues[i]);
        }

        // The modify keys come first in allEmojiChars, followed by every base key in its array
        // order.
        allEmojiChars.addAll(emojiChars);
        // This runs after the modify entries, so on a shared key the base value would replace the
        // modify one; the two key sets shown have no key in common.
        allEmojiRes.putAll(emojiRes);

        for(i = 0; i < oldEmojiKeys.length; ++i) {
            emojiRelationShips.put(oldEmojiKeys[i], modifyEmojiKeys[i]);
        }

        // Logged once, on first initialization of the class.
        L.d(TAG, "init emoji data");
    }
}
