/*
 * Orders table rows, each a Vector, by one column chosen at construction. Column 0 holds Strings
 * that are compared directly, while columns 1 and 2 hold byte arrays that are decoded as UTF-8
 * before a lexicographic String comparison. compare casts its arguments to Vector and delegates to
 * compareRows.
 */
package dorrara;

import java.util.Comparator;
import java.util.Vector;

/*
 * Compares table rows (vectors) by the value in the sort column.
 */
class RowComparator implements Comparator
{
    private int sortType;
    final DorraRaSearchDialog dialog;



    /*
     * Sort column is 0, 1 or 2; any other value falls back to 0.
     */
    public RowComparator (DorraRaSearchDialog dialog, int sortType)
    {
        this.dialog = dialog;
        this.sortType = 0;

        if ((sortType == 0) || (sortType == 1) || (sortType == 2))
            this.sortType = sortType;
    }


    public int compareRows (Vector row1, Vector row2)
    {
        String value1 = null;
        String value2 = null;
        // Any failure inside, such as a null cell, a cell of the wrong type or a row too short for
        // the column, returns 0, so such rows compare as equal.
        try {
            switch (sortType) {
                case 0 :
                    value1 = (String) row1.elementAt(sortType);
                    value2 = (String) row2.elementAt(sortType);
                    break;

                case 1 :
                case 2 :
                    value1 = new String ((byte[]) row1.elementAt(sortType), "UTF-8");
                    value2 = new String ((byte[]) row2.elementAt(sortType), "UTF-8");
                    break;

                default :
                    break;
            }
            return value1.compareTo(value2);
        }
        catch (Exception e) {
            return 0;
        }
    }


    @Override
    public int compare (Object o1, Object o2)
    {
        return compareRows ((Vector) o1, (Vector) o2);
    }
}
