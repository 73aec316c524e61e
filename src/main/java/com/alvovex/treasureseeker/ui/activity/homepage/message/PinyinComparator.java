package com.alvovex.treasureseeker.ui.activity.homepage.message;

import com.alvovex.treasureseeker.model.item.Friend;

import java.util.Comparator;

/**
 * Orders friends by their sort letter, A to Z and then "#" (a name that starts with no letter), as
 * the side bar lists them; friends under one letter by the pinyin of their nicknames.
 */
public class PinyinComparator implements Comparator<Friend> {

    @Override
    public int compare(Friend o1, Friend o2) {
        boolean other1 = "#".equals(o1.sortLetters), other2 = "#".equals(o2.sortLetters);
        if (other1 != other2) {
            return other1 ? 1 : -1;
        }
        int byLetter = o1.sortLetters.compareTo(o2.sortLetters);
        if (byLetter != 0) {
            return byLetter;
        }
        CharacterParser parser = CharacterParser.getInstance();
        return parser.getSelling(o1.nickname).compareTo(parser.getSelling(o2.nickname));
    }
}
