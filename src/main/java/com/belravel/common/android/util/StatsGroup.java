/*
 * Describes a stats table group read from an XML Node: an order, a column count, and six slots
 * that each hold a stat name, a ColumnWidth and a rank. The Node constructor copies each slot into
 * its own fields, then packs all six into Column objects and keeps only the first count of them in
 * columns. The class and its Column are Serializable, so the public fields make up the stored
 * state.
 */
package com.belravel.common.android.util;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class StatsGroup implements Serializable {

    private static final long serialVersionUID = -7054513293001337943L;

    public static enum ColumnWidth {
        SMALL, MEDIUM, LARGE;
        /**
         * "L" maps to LARGE, "M" to MEDIUM and any other non-null string to SMALL; a null s throws
         * NullPointerException because equals is called on it.
         */
        public static ColumnWidth fromString (String s) {
            return s.equals("L")? LARGE : s.equals("M")? MEDIUM : SMALL;
        }
    }

    /**
     * One table column; the two-argument constructor leaves rank null.
     */
    public static class Column implements Serializable {
        private static final long serialVersionUID = -2117630694852566014L;

        public String stat;
        public ColumnWidth width;
        public String rank;

        public Column(String stat, ColumnWidth width) {
            this.stat = stat;
            this.width = width;
        }
        public Column(String stat, ColumnWidth width, String rank) {
            this.stat = stat;
            this.width = width;
            this.rank = rank;
        }
    }

    public int order;
    /**
     * After the Node constructor it is at most 6 and equals columns.size(); the eight-argument
     * constructor stores it unchanged.
     */
    public int count;
    public String stat0;
    public String stat1;
    public String stat2;
    public String stat3;
    public String stat4;
    public String stat5;

    public ColumnWidth width0;
    public ColumnWidth width1;
    public ColumnWidth width2;
    public ColumnWidth width3;
    public ColumnWidth width4;
    public ColumnWidth width5;

    public String rank0;
    public String rank1;
    public String rank2;
    public String rank3;
    public String rank4;
    public String rank5;

    /**
     * Set only by the Node constructor.
     */
    public ArrayList<Column> columns;

    private static final String ATTR_ORD = "Order";
    private static final String ATTR_CNT = "Count";
    private static final String ATTR_S0 = "Stat0";
    private static final String ATTR_S1 = "Stat1";
    private static final String ATTR_S2 = "Stat2";
    private static final String ATTR_S3 = "Stat3";
    private static final String ATTR_S4 = "Stat4";
    private static final String ATTR_S5 = "Stat5";


    public StatsGroup(Node node) {

        // Passes 1 and 6 as the fallback values for Order and Count.
        this.order = node.getIntAttributeWithName(ATTR_ORD, 1);
        this.count = node.getIntAttributeWithName(ATTR_CNT, 6);
        this.stat0 = node.getAttributeWithName(ATTR_S0);
        this.stat1 = node.getAttributeWithName(ATTR_S1);
        this.stat2 = node.getAttributeWithName(ATTR_S2);
        this.stat3 = node.getAttributeWithName(ATTR_S3);
        this.stat4 = node.getAttributeWithName(ATTR_S4);
        this.stat5 = node.getAttributeWithName(ATTR_S5);
        // Width and Rank attributes are read by literal names, and each width goes through
        // ColumnWidth.fromString.
        this.width0 = ColumnWidth.fromString(node.getAttributeWithName("Width0"));
        this.width1 = ColumnWidth.fromString(node.getAttributeWithName("Width1"));
        this.width2 = ColumnWidth.fromString(node.getAttributeWithName("Width2"));
        this.width3 = ColumnWidth.fromString(node.getAttributeWithName("Width3"));
        this.width4 = ColumnWidth.fromString(node.getAttributeWithName("Width4"));
        this.width5 = ColumnWidth.fromString(node.getAttributeWithName("Width5"));
        this.rank0 = node.getAttributeWithName("Rank0");
        this.rank1 = node.getAttributeWithName("Rank1");
        this.rank2 = node.getAttributeWithName("Rank2");
        this.rank3 = node.getAttributeWithName("Rank3");
        this.rank4 = node.getAttributeWithName("Rank4");
        this.rank5 = node.getAttributeWithName("Rank5");

        // All six Columns are built before the list is cut down, so the stat, width and rank
        // fields keep slots beyond count.
        this.columns = new ArrayList<Column>(Arrays.asList(
                                        new Column(this.stat0, this.width0, this.rank0),
                                        new Column(this.stat1, this.width1, this.rank1),
                                        new Column(this.stat2, this.width2, this.rank2),
                                        new Column(this.stat3, this.width3, this.rank3),
                                        new Column(this.stat4, this.width4, this.rank4),
                                        new Column(this.stat5, this.width5, this.rank5)));

        // count is capped at columns.size(), that is 6, so at most all six columns
        // survive. Count 6 keeps columns 0 to 5, and Count 3 keeps 0 to 2. A negative count makes
        // subList throw IndexOutOfBoundsException.
        this.count = Math.min(this.count, columns.size());
        // Copying into a new ArrayList makes columns independent of the six-element list instead
        // of a view into it.
        this.columns = new ArrayList<Column>(columns.subList(0, count));
    }

    /**
     * Sets only order, count and the six stat names; widths, ranks and columns stay null, and
     * count is not capped.
     */
    public StatsGroup(int order, int count, String stat0, String stat1, String stat2, String stat3, String stat4, String stat5) {
        this.order = order;
        this.count = count;
        this.stat0 = stat0;
        this.stat1 = stat1;
        this.stat2 = stat2;
        this.stat3 = stat3;
        this.stat4 = stat4;
        this.stat5 = stat5;
    }
}
