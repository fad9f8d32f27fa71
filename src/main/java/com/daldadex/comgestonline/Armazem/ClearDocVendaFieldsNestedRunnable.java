/*
 * Resets the article entry fields of ArmazemDocVendaActivity, reached through the enclosing
 * instance chain. Quantity returns to "1", the code, lot, validity and serial inputs and their
 * cached texts are emptied, and focus returns to the code field.
 */
package com.daldadex.comgestonline.Armazem;

class ClearDocVendaFieldsNestedRunnable implements Runnable {
    final ArmazemDocVendaActivity$31$2$2 enclosing;
    ClearDocVendaFieldsNestedRunnable(ArmazemDocVendaActivity$31$2$2 o) { enclosing = o; }

    @Override
    public void run() {
        enclosing.this$2.this$1.this$0.inputQnt.setText( "1");
        ArmazemDocVendaActivity.inputCod.setText( "");
        enclosing.this$2.this$1.this$0.inputLote.setText( "");
        enclosing.this$2.this$1.this$0.inputValidade.setText( "");
        enclosing.this$2.this$1.this$0.inputSerie.setText( "");
        enclosing.this$2.this$1.this$0.txtSerie = "";
        enclosing.this$2.this$1.this$0.txtLote = "";
        enclosing.this$2.this$1.this$0.txtValidade = "";
        ArmazemDocVendaActivity.inputCod.requestFocus();
    }
}
