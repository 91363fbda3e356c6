package unnamed;

import java.util.Comparator;

/**
 * Orders member rows {id, name, pinyin, index letter} by their pinyin, then by id.
 */
public class PinyinComparator2 implements Comparator<String[]> {

    @Override
    public int compare(String[] a, String[] b) {
        int result = a[2].compareTo(b[2]);
        return result != 0 ? result : a[0].compareTo(b[0]);
    }
}
