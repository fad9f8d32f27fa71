package es.valrarex.printerplus.printcom.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import es.valrarex.printerplus.printcom.models.util.SReportItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the "Printer Plus" app's report model (es.valrarex.printerplus), which no package
 * registry serves. It keeps the report items in order; PrintObj stores it (Serializable) and
 * PrintTool hands it to the app's print service as an intent extra (Parcelable). Only the members
 * the project calls or overrides are here.
 */
public class StructReport implements Serializable, Parcelable {

    private ArrayList<SReportItem> items = new ArrayList<SReportItem>();

    public StructReport() {
    }

    public List<SReportItem> getItems() {
        return items;
    }

    /** Images reach the app by path only; a bitmap is not kept in the report. */
    public void addImageBitmap(Bitmap b) {
    }

    /** Adds an image item by file path: type 30311, values {path, "0", "0"}, style {1}. */
    public void addImagePath(String imgPath) {
        items.add(new SReportItem(30311, new String[]{imgPath, "0", "0"}, new byte[]{1}));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(items.size());
        for (SReportItem item : items) {
            dest.writeInt(item.getType());
            dest.writeStringArray(item.getValues());
            dest.writeByteArray(item.getStyle());
        }
    }

    public static final Parcelable.Creator<StructReport> CREATOR = new Parcelable.Creator<StructReport>() {
        @Override
        public StructReport createFromParcel(Parcel in) {
            StructReport r = new StructReport();
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                int type = in.readInt();
                String[] values = in.createStringArray();
                byte[] style = in.createByteArray();
                r.items.add(new SReportItem(type, values, style));
            }
            return r;
        }

        @Override
        public StructReport[] newArray(int size) {
            return new StructReport[size];
        }
    };
}
