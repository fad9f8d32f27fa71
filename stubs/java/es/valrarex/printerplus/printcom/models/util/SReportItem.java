package es.valrarex.printerplus.printcom.models.util;

import java.io.Serializable;

/**
 * Stand-in for the "Printer Plus" app's report item (es.valrarex.printerplus), which no package
 * registry serves: one line of a StructReport, a type code with its values and style bytes
 * (StructReport2 builds type 30311, an image path).
 */
public class SReportItem implements Serializable {

    private int type;
    private String[] values;
    private byte[] style;

    public SReportItem(int type, String[] values, byte[] style) {
        this.type = type;
        this.values = values;
        this.style = style;
    }

    public int getType() {
        return type;
    }

    public String[] getValues() {
        return values;
    }

    public byte[] getStyle() {
        return style;
    }
}
