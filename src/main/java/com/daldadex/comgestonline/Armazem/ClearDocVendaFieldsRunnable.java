package com.daldadex.comgestonline.Armazem;

/**
 * Resets the ArmazemDocVendaActivity entry fields through a shorter enclosing chain. Quantity goes
 * back to "1", the code, lot, validity and serial inputs and their cached text values are cleared,
 * and the code field gets focus.
 */
class ClearDocVendaFieldsRunnable implements Runnable {
    final ArmazemDocVendaActivity$30$1 enclosing;
    ClearDocVendaFieldsRunnable(ArmazemDocVendaActivity$30$1 o) { enclosing = o; }

    @Override
    public void run() {
        enclosing.this$1.this$0.inputQnt.setText( "1");
        ArmazemDocVendaActivity.inputCod.setText( "");
        enclosing.this$1.this$0.inputLote.setText( "");
        enclosing.this$1.this$0.inputValidade.setText( "");
        enclosing.this$1.this$0.inputSerie.setText( "");
        enclosing.this$1.this$0.txtSerie = "";
        enclosing.this$1.this$0.txtLote = "";
        enclosing.this$1.this$0.txtValidade = "";
        ArmazemDocVendaActivity.inputCod.requestFocus();
    }
}
