/*
 * Serializable holder for an image id, a description text and a StructReport. setObjData
 * overwrites all three fields from another instance and shares that instance's report object
 * rather than copying it.
 */
package es.valrarex.printerplus.printcom.models;

import java.io.Serializable;

public class PrintObj implements Serializable {

    private int imgid;
    private String desctext;
    private StructReport mymsr;


    /**
     * Defaults are image id 1 and empty text, with no report, so getMsr returns null until setMsr
     * or setObjData assigns one.
     */
    public PrintObj() {
        imgid = 1;
        desctext = "";
        mymsr = null;
    }

    public PrintObj(int mimgid,String mdesctext,StructReport msr) {
        imgid = mimgid;
        desctext = mdesctext;
        mymsr = msr;
    }

    public void setObjData(PrintObj mobj) {
        imgid = mobj.getImgid();
        desctext = mobj.getDesctext();
        mymsr = mobj.getMsr();
    }

    public int getImgid() {
        return imgid;
    }
    public void setImgid(int mimgid) {
        imgid = mimgid;
    }
    public String getDesctext() {
        return desctext;
    }
    public void setDesctext(String mdesctext) {
        desctext = mdesctext;
    }

    public StructReport getMsr() {
        return mymsr;
    }

    public void setMsr(StructReport msr) {
        mymsr = msr;
    }
}
