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
     * Orders cards by their pinyin string. Any exception, such as a null pinyin, makes the result
     * -1.
     */
    public int comparePinyin(BusiCard i1, BusiCard i2) {
        try {
            int result = i1.pinyin.compareTo(i2.pinyin);
            Log.d(i1.pinyin + ";" + i2.pinyin + ";" + result);
            return result;
        } catch (Exception e) {
            return -1;
        }
    }
}
