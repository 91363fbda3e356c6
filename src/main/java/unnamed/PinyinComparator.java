package unnamed;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.BusiCard;

import java.util.Comparator;

public class PinyinComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        BusiCard i1 = (BusiCard) o1;
        BusiCard i2 = (BusiCard) o2;
        return comparePinyin(i1, i2);
    }

    /**
     * Orders cards by their pinyin string. A null pinyin sorts before any other, and two null
     * pinyins are equal.
     */
    public int comparePinyin(BusiCard i1, BusiCard i2) {
        try {
            int result = i1.pinyin.compareTo(i2.pinyin);
            Log.d(i1.pinyin + ";" + i2.pinyin + ";" + result);
            return result;
        } catch (Exception e) {
            String p1 = i1 == null ? null : i1.pinyin;
            String p2 = i2 == null ? null : i2.pinyin;
            if (p1 == null) return p2 == null ? 0 : -1;
            return p2 == null ? 1 : p1.compareTo(p2);
        }
    }
}
