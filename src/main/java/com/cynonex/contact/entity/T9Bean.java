/*
 * Holds the search keys for one name: the first letter, the pinyin, two T9 digit strings and a
 * list of key/value Index pairs. Each getter replaces null with an empty string or an empty list.
 */
package com.cynonex.contact.entity;

import java.util.ArrayList;

/**
 * @Description ChinesePinyin and index and T9 casing factor
 */
public class T9Bean {

    private String firstLetter;
    private String pinyin;
    private String normalT9;
    private String firstT9;
    private ArrayList<Index> letterIndexes;

    public String getFirstLetter() {
        return firstLetter == null ? "" : firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getPinyin() {
        return pinyin == null ? "" : pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getNormalT9() {
        return normalT9 == null ? "" : normalT9;
    }

    public void setNormalT9(String normalT9) {
        this.normalT9 = normalT9;
    }

    public String getFirstT9() {
        return firstT9 == null ? "" : firstT9;
    }

    public void setFirstT9(String firstT9) {
        this.firstT9 = firstT9;
    }

    public ArrayList<Index> getLetterIndexes() {
        // When no list has been set, each call returns a new unstored empty list, so adding to it
        // has no effect on this bean.
        return letterIndexes == null ? new ArrayList<>() : letterIndexes;
    }

    public void setLetterIndexes(ArrayList<Index> letterIndexes) {
        this.letterIndexes = letterIndexes;
    }

    @Override
    public String toString() {
        // Uses the raw fields, so unset values print as "null" instead of the empty values the
        // getters give.
        return "T9Bean{" +
                "firstLetter='" + firstLetter + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", normalT9='" + normalT9 + '\'' +
                ", firstT9='" + firstT9 + '\'' +
                ", letterIndexes=" + letterIndexes +
                '}';
    }

    /**
     * A single key/value pair used in letterIndexes. Both fields are package-private, so code in
     * the same package can set them without the setters.
     */
    public static class Index {
        String key;

        int value;

        public Index() {
        }

        public Index(String key, int value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            // A null key is returned as an empty string; value defaults to 0 when the no-argument
            // constructor is used.
            return key == null ? "" : key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "Index{" +
                    "key='" + key + '\'' +
                    ", value=" + value +
                    '}';
        }
    }
}
