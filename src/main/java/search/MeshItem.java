/*
 * One searchable mesh entry with its position and three text fields, plus a comparator that orders
 * entries by name.
 */
package search;

import java.util.Comparator;

public class MeshItem {

    public final String name, latinName, function;

    public final int index;

    public MeshItem(int position, String localName, String nameLatin, String functionText) {
        index = position;

        name = localName;
        latinName = nameLatin;

        function = functionText;
    }

    public static class NameComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            MeshItem first = (MeshItem) o1;
            MeshItem second = (MeshItem) o2;

            // Lowercasing makes the order ignore case, so "femur" and "Femur" compare equal.
            String firstName = first.name.toLowerCase();
            String secondName = second.name.toLowerCase();

            return firstName.compareTo(secondName);
        }
    }
}
