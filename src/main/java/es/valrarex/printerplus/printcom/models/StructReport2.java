/*
 * StructReport variant that adds images only by path, appending one SReportItem to the inherited
 * item list; addImageBitmap does nothing.
 */
package es.valrarex.printerplus.printcom.models;

import android.graphics.Bitmap;

import es.valrarex.printerplus.printcom.models.util.SReportItem;

public class StructReport2 extends StructReport {
    public StructReport2() {
        super();
    }

    @Override
    public void addImageBitmap(Bitmap b) {
        //not implemented
    }

    @Override
    public void addImagePath(String imgPath) {
        // The item holds the path plus two "0" strings, with a one-byte style of 1.
        byte[] style = new byte[1];
        style[0]=1;
        String[] list = new String[3];
        list[0] = imgPath;
        list[1] = "0";
        list[2] = "0";
        SReportItem slitem = new SReportItem(30311,list,style);
        this.getItems().add(slitem);

    }
}
