package app.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {
    /**
     * 怕泛型对象空指针
     *
     * @param list List
     * @param obj  T 对象
     * @param <T>  泛型
     */
    public static <T> void addItem(List<T> list, T obj) {
        if (list == null) {
            return;
        }
        list.add(obj);
    }

    /**
     * 根据泛型判断元素是否存在
     *
     * @param list 泛型List
     * @param item Object
     * @param <T>  泛型
     * @return 是否包含
     */
    public static <T> boolean containsItem(List<T> list, T item) {
        // Emptiness of both list and item is decided by ValueUtil.isEmpty.
        if (ValueUtil.isEmpty(list)) {
            return false;
        }
        if (ValueUtil.isEmpty(item)) {
            return false;
        }

        return list.contains(item);
    }

    /**
     * 将数组转换成List 时要用到此方法
     *
     * @param array 数组
     * @param <T>   泛型
     * @return 结果
     */
    public static <T> ArrayList<T> toArrayList(T[] array) {
        ArrayList<T> list = new ArrayList<T>();
        if (ValueUtil.isEmpty(array)) {
            return list;
        }

        for (int i = 0; i < array.length; i++) {
            list.add(array[i]);
        }

        return list;
    }

    /**
     * 获得泛型List 中的某项
     *
     * @param list List
     * @param i    索引
     * @param <T>  泛型
     * @return 结果
     */
    public static <T> T getItem(List<T> list, int i) {

        if (list == null) {
            return null;
        }

        // i must be non-negative: a negative index passes this check and list.get throws.
        if (list.size() > i) {
            return list.get(i);
        }

        return null;
    }

    /**
     * 查找带检测长度的 indexOf
     *
     * @param list List
     * @param item T
     * @param <T>  泛型
     * @return index
     */
    public static <T> int indexOfItem(List<T> list, T item) {

        // A null or empty list gives -1, matching the not-found value of indexOf.
        if (size(list) > 0) {
            return list.indexOf(item);
        } else {
            return -1;
        }
    }

    /**
     * Removes by position; an index at or beyond size returns null.
     */
    public static <T> T removeAt(List<T> list, int i) {

        if (list == null) {
            return null;
        }

        // Same rule as getItem: a negative index reaches list.remove and throws.
        if (list.size() > i) {
            return list.remove(i);
        }

        return null;
    }

    public static <T> boolean removeItem(List<T> list, T obj) {

        if (list == null) {
            return false;
        }

        // Removes only the first equal element.
        return list.remove(obj);
    }

    public static <T> int size(List<T> list) {

        if (list == null) {
            return 0;
        }

        return list.size();
    }
}
