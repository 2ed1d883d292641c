/*
 * Builds a new list from a range-edited copy of the input; the input list itself is not changed.
 */
package co.velvitro.android.helper;

import java.util.ArrayList;

public class ArrayListHelper {
    /**
     * Keeps items before index, then the inserted items, then items from index+1+deleteAmount on,
     * so index and the deleteAmount items after it are dropped. Example: [a,b,c,d,e], index 1,
     * deleteAmount 1, insert [x] gives [a,x,d,e]. subList throws if index+1+deleteAmount exceeds
     * size.
     */
    public static <T> ArrayList<T> splice(ArrayList<T> arrayList, int index, int deleteAmount, ArrayList<T> insert) {
        ArrayList<T> newArr = new ArrayList<T>();
        for (T item : arrayList.subList(0, index)) {
            newArr.add(item);
        }
        if (insert != null) {
            for (T item : insert) {
                newArr.add(item);
            }
        }

        for (T item : arrayList.subList(index + 1 + deleteAmount, arrayList.size())) {
            newArr.add(item);
        }
        return newArr;
    }

    /**
     * Removes only the item at index; for [a,b,c] with index 1 the result is [a,c].
     */
    public static <T> ArrayList<T> splice(ArrayList<T> arrayList, int index) {
        return splice(arrayList, index, 0, null);
    }
}
