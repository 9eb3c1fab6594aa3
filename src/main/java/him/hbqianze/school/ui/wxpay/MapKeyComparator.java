/*
 * Orders strings with String.compareTo, by UTF-16 code unit, so "B" sorts before "a"; a null key
 * throws.
 */
package him.hbqianze.school.ui.wxpay;

import java.util.Comparator;

public class MapKeyComparator implements Comparator<String> {
    // 通过字典序进行比较
    @Override
    public int compare(String s1, String s2) {
        return s1.compareTo(s2);
    }
}
