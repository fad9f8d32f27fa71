package com.daldadex.comgestonline.Armazem;
import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.LogtoFile;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.SqlConnectionClass;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ArmazemDocCargaDocumentoActivity extends AppCompatActivity {
    DatabaseHandler db = DatabaseHandler.getInstance(this);

    String chavetmp = "";
    String tipo = "SC";
    String coddoc = "";
    String tipomov = "";
    String caixa = "";
    String z = "";
    String chavedoc = "";
    String docstamp = "";
    String chavefull = "";
    Boolean naopedelotes;
    float pickedqnt = 0;
    public String erros = "";
    public String chamalotes = "1";
    int erro = 0;
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SqlConnectionClass connectionClass;
    Statement s;
    ResultSet rs;
    PreparedStatement ps;
    private SQLiteDatabase database;

    public class SyncDocumentosSQL extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                ArmazemDocCargaDocumentoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                WindowManager manager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
                if(manager.getDefaultDisplay().getRotation() == Surface.ROTATION_90){

                    ArmazemDocCargaDocumentoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {

                    ArmazemDocCargaDocumentoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }

            connectionClass = new SqlConnectionClass();
            Connection conn = connectionClass.CONN();
            MainScreenActivity.runningsync = "1";

            database = db.getWritableDatabase();
            database.delete("tabmov", "dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + tipo + "'", null);

            ps = null;
            rs = null;
            erro = 0;

            try {
                if (conn == null) {
                    z = "Erro ao ligar ao SQL server";
                    Log.e("Log", z);
                } else {

                    z = "Recebendo Dados";
                    publishProgress(z);
                    Log.e("Log", z);
                    Log.e("Log", chavedoc);
                    System.out.println(chavedoc.indexOf("] - ") + 1);
                    System.out.println(chavefull);
                    if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        String chavedocinterno = chavefull.substring(0, chavefull.indexOf("] - ") + 1).replace("'", "''");
                        if (tipomov.equalsIgnoreCase("Venda")) {
                            SqlConnectionClass.sqlquery = "SELECT ART.ART_EMB as qntcxa,DAD_CHV as documento,'' as foto,'' as lote,'' as nserie," +
                                    "DAD_TDC+' ['+CAST(DAD_NUM as VARCHAR(10))+'] - '+RTRIM(DAD_NOM) as chavedoc \n" +
                                    ",LIN_CHV as chavelin , LIN_DCR AS artdcr, RTRIM(ART.ART_REF) AS artref,RTRIM(ART_CBP) as codbar ," +
                                    "LIN_QNT-LIN_QN2 as artqnt ,LIN_QN2 as pickedqnt  \n" +
                                    ",LIN_PRC as UnitPrice,LIN_DSC as DiscountPercent,DAD_VEN as SalesmanID,DAD_ENT as entidade,LIN_UNI as UnitOfSaleID \n" +
                                    ",ART.ART_EMB as PackQuantity,ART.ART_EMB as Units, ART.ART_EMB as DestinationUnits, ART_LOC as BinLocation \n" +
                                    "FROM ENC as cab inner join lie as det on cab.DAD_CHV=det.LIN_DAD inner join ART on ART.ART_REF=det.ART_REF \n" +
                                    "WHERE DAD_MOV='V' and dad_est=1 and det.LIN_QNT>lin_sat+lin_nsat and DAD_TDC+' ['+CAST(DAD_NUM as VARCHAR(10))+']'='" + chavedocinterno + "' \n" +
                                    "AND LIN_QNT-LIN_QN2>0 order by ART_LOC ASC,ART_SFA,ART_DCR,LIN_CHV ASC\n";
                        } else {
                            SqlConnectionClass.sqlquery = "SELECT ART.ART_EMB as qntcxa,DAD_CHV as documento,'' as foto,'' as lote,'' as nserie," +
                                    "DAD_TDC+' ['+CAST(DAD_NUM as VARCHAR(10))+'] - '+RTRIM(DAD_NOM) as chavedoc \n" +
                                    ",LIN_CHV as chavelin , LIN_DCR AS artdcr, RTRIM(ART.ART_REF) AS artref,RTRIM(ART_CBP) as codbar ," +
                                    "LIN_QNT-LIN_QN2 as artqnt ,LIN_QN2 as pickedqnt  \n" +
                                    ",LIN_PRC as UnitPrice,LIN_DSC as DiscountPercent,DAD_VEN as SalesmanID,DAD_ENT as entidade,LIN_UNI as UnitOfSaleID \n" +
                                    ",ART.ART_EMB as PackQuantity,ART.ART_EMB as Units, ART.ART_EMB as DestinationUnits, ART_LOC as BinLocation \n" +
                                    "FROM ENC as cab inner join lie as det on cab.DAD_CHV=det.LIN_DAD inner join ART on ART.ART_REF=det.ART_REF \n" +
                                    "WHERE DAD_MOV='C' and dad_est=1 and det.LIN_QNT>lin_sat+lin_nsat and DAD_TDC+' ['+CAST(DAD_NUM as VARCHAR(10))+']'='" + chavedocinterno + "' \n" +
                                    "AND LIN_QNT-LIN_QN2>0 order by ART_LOC ASC,ART_SFA,ART_DCR,LIN_CHV DESC\n";
                        }
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        String chavedocinterno = chavefull.substring(0, chavefull.indexOf("] - ") + 1).replace("'", "''");
                        String caixaquery = String.valueOf(caixa).replace("'", "''");
                        String ordembin = "BinLocation,BinLocation2,orderBin,SaleTransaction.TransDocument,SaleTransaction.TransDocNumber ASC\n" +
                                ",det.UnitPrice,det.DiscountPercent,det.SalesmanID,det.PartyID,det.UnitOfSaleID";
                        if (tipomov.equalsIgnoreCase("Venda")) {
                            if (LoginActivity.empcontrib.equals("513237909")) {
                                ordembin = "BinLocation DESC,BinLocation2 DESC,orderBin,SaleTransaction.TransDocument,SaleTransaction.TransDocNumber ASC\n" +
                                        ",det.UnitPrice,det.DiscountPercent,det.SalesmanID,det.PartyID,det.UnitOfSaleID";
                            }
                        } else {
                            if (LoginActivity.empcontrib.equals("513237909")) {
                                ordembin = "BinLocation DESC,BinLocation2 DESC,orderBin,BuyTransaction.TransDocument,BuyTransaction.TransDocNumber ASC\n" +
                                        ",det.UnitPrice,det.DiscountPercent,det.SalesmanID,det.PartyID,det.UnitOfSaleID";
                            } else {
                                ordembin = "BinLocation,BinLocation2,orderBin,BuyTransaction.TransDocument,BuyTransaction.TransDocNumber ASC\n" +
                                        ",det.UnitPrice,det.DiscountPercent,det.SalesmanID,det.PartyID,det.UnitOfSaleID";
                            }
                        }

                        System.out.println(chavedocinterno);
                        SqlConnectionClass.sqlquery = " IF EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE='BASE TABLE' AND TABLE_NAME='Mega_Caixas_Expedicao') \n" +
                                "BEGIN\n" +
                                "Update Mega_Caixas_Expedicao set DocAssociado='" + chavedocinterno + "' where Armazem=1 and Caixa='" + caixaquery + "';\n" +
                                "END\n" +
                                "update SaleTransaction set RegistrationPlate='" + caixaquery + "',RectificationMotive='' where SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+']'='" + chavedocinterno + "';\n" +
                                "IF NOT EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE='BASE TABLE' AND TABLE_NAME='Custom_Config')BEGIN\n" +
                                "CREATE TABLE [dbo].[Custom_Config](\n" +
                                "[id] [int] IDENTITY(1,1) NOT NULL,\n" +
                                "[Tipo] [nvarchar](50) NULL,\n" +
                                "[Valor] [nvarchar](max) NULL,\n" +
                                " CONSTRAINT [PK_Custom_Config_1] PRIMARY KEY CLUSTERED \n" +
                                "(\n" +
                                "[id] ASC\n" +
                                ")WITH (PAD_INDEX = OFF, STATISTICS_NORECOMPUTE = OFF, IGNORE_DUP_KEY = OFF, ALLOW_ROW_LOCKS = ON, ALLOW_PAGE_LOCKS = ON, OPTIMIZE_FOR_SEQUENTIAL_KEY = OFF) ON [PRIMARY]\n" +
                                ") ON [PRIMARY] TEXTIMAGE_ON [PRIMARY]\n" +
                                "END\n" +
                                "IF NOT EXISTS (SELECT 1 from Custom_Config WHERE Tipo='SerieOSS') insert into Custom_Config (Tipo,Valor) values ('SerieOSS','')\n" +
                                "IF NOT EXISTS (SELECT 1 from Custom_Config WHERE Tipo='SerieDEF') insert into Custom_Config (Tipo,Valor) values ('SerieDEF','')\n" +
                                "IF NOT EXISTS (SELECT 1 from Custom_Config WHERE Tipo='DocPre') insert into Custom_Config (Tipo,Valor) values ('DocPre','')\n" +
                                "IF NOT EXISTS (SELECT 1 from Custom_Config WHERE Tipo='DocSepVnd') insert into Custom_Config (Tipo,Valor) values ('DocSepVnd','')\n" +
                                "IF NOT EXISTS (SELECT 1 from Custom_Config WHERE Tipo='DocSepCmp') insert into Custom_Config (Tipo,Valor) values ('DocSepCmp','FCO')\n" +
                                "IF NOT EXISTS (SELECT 1 from Custom_Config WHERE Tipo='FechaSep') insert into Custom_Config (Tipo,Valor) values ('FechaSep','0')\n";

                        if (tipomov.equalsIgnoreCase("Venda")) {
                            if (LoginActivity.cortam.startsWith("S")) {
                                SqlConnectionClass.sqlquery += "\nSELECT CAST(det.UnitConversion as varchar(4)) as qntcxa,\n" +
                                        "CONCAT(SaleTransaction.TransSerial,' - ',SaleTransaction.TransDocument,' - ',SaleTransaction.TransDocNumber,' - ',SaleTransaction.TenderID,' - ',SaleTransaction.PaymentID,' - ',SaleTransaction.PartyAddressID,' - ',SaleTransaction.ContractReferenceNumber,' - ',(select valor from Custom_Config where Tipo='DocSepVnd'),' - ',CASE WHEN (select OSS from DocumentsSeries where series=SaleTransaction.TransSerial)=1 THEN (select valor from Custom_Config where Tipo='SerieOSS') ELSE (select valor from Custom_Config where Tipo='SerieDEF') END,' - ',(SELECT Valor from Custom_Config WHERE Tipo='FechaSep')) as documento\n" +
                                        ",CASE WHEN len((det.ColorID))!=0 THEN CONCAT(det.ItemID,'" + MainScreenActivity.urlSep.trim() + "',det.colorid) ELSE det.ItemID END as foto \n" +
                                        ",'' as lote,'' as nserie,SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+'] - '+Customer.OrganizationName as chavedoc \n" +
                                        ",det.LineItemID as chavelin \n" +
                                        ",det.Description+'\n '+Size.Description+' - '+Color.Description as artdcr,det.ItemID as artref,CASE WHEN POSIdentity.PosItemID is not null THEN POSIdentity.PosItemID ELSE (select top 1 cba from ( \n" +
                                        "SELECT art.ItemID,barcode,colorid,sizeid,CAST(barcode as varchar(7))+RIGHT('000'+CAST(colorid AS VARCHAR(3)),3)+RIGHT('000'+CAST(sizeid AS VARCHAR(2)),2)+dbo.sfn_ean_chkdigit(CAST(barcode as varchar(7))+RIGHT('000'+CAST(colorid AS VARCHAR(3)),3)+RIGHT('000'+CAST(sizeid AS VARCHAR(2)),2)) as cba from item as art \n" +
                                        "inner join ItemColor as color on art.itemid=color.Itemid and color.colorid>0 inner join ItemSize as size on art.itemid=size.Itemid and size.sizeid>0 where (len(art.barcode)=7) and (len(size.sizeid)<3) and art.itemid = Item.ItemID and colorid=Color.ColorID and sizeid=Size.SizeID \n" +
                                        "Union all select art.ItemID,barcode,colorid,sizeid,CAST(barcode as varchar(7))+RIGHT('000'+CAST(colorid AS VARCHAR(3)),3)+RIGHT('000'+CAST(sizeid AS VARCHAR(3)),3)  as cba from item as art \n" +
                                        "inner join ItemColor as color on art.itemid=color.Itemid and color.colorid>0 inner join ItemSize as size on art.itemid=size.Itemid and size.sizeid>0 where (len(art.barcode)=7) and (len(size.sizeid)=3) and art.itemid = Item.ItemID and colorid=Color.ColorID and sizeid=Size.SizeID \n" +
                                        "Union all select art.ItemID,barcode,colorid,sizeid,CAST(barcode as varchar(8))+RIGHT('000'+CAST(colorid AS VARCHAR(3)),3)+RIGHT('000'+CAST(sizeid AS VARCHAR(3)),3)  as cba \n" +
                                        "from item as art inner join ItemColor as color on art.itemid=color.Itemid and color.colorid>0 inner join ItemSize as size on art.itemid=size.Itemid and size.sizeid>0 where art.itemid = Item.ItemID and colorid=Color.ColorID and sizeid=Size.SizeID and (len(art.barcode)=8) \n" +
                                        ") as a)  END as codbar,(det.Quantity-det.DestinationQuantity)-CASE WHEN TRY_CONVERT(decimal, det.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, det.Comments),0) ELSE 0 END as artqnt, CASE WHEN TRY_CONVERT(decimal, det.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, det.Comments),0)  ELSE 0 END as pickedqnt \n" +
                                        ",det.UnitPrice,det.DiscountPercent,det.SalesmanID,det.PartyID as entidade,det.UnitOfSaleID\n" +
                                        ",Item.BinLocation,(SELECT Top 1 CONCAT(SUBSTRING (binlocation,0,charindex('-',binlocation)),'-',RIGHT('00'+CAST(SUBSTRING (binlocation, len(binlocation) - charindex('-',reverse(binlocation)) + 3 , charindex('-',reverse(binlocation))+2) AS VARCHAR(2)),2) )  \n" +
                                        "FROM [Stock] where [Stock].ItemID =det.[ItemID] and [Stock].ColorID =det.ColorID and [Stock].SizeID =det.SizeID and [Stock].WarehouseID = " + LoginActivity.lojatrab + ") as orderBin,\n" +
                                        "(SELECT Top 1 BinLocation  FROM [Stock] where [Stock].ItemID =det.[ItemID] and [Stock].ColorID =det.ColorID and [Stock].SizeID =det.SizeID and [Stock].WarehouseID = " + LoginActivity.lojatrab + ") as BinLocation2 \n" +
                                        "from SaleTransaction inner join SaleTransactionDetails as det on det.TransSerial=SaleTransaction.TransSerial and det.TransDocument=SaleTransaction.TransDocument and det.TransDocNumber=SaleTransaction.TransDocNumber " +
                                        "inner join Item on Item.ItemID =det.[ItemID] inner join Customer on SaleTransaction.PartyID=Customer.PartyID inner join Color on det.ColorID=Color.ColorID inner join Size on det.SizeID=Size.SizeID left join " +
                                        "POSIdentity on det.ItemID=PosIdentity.ItemID and det.ColorID=PosIdentity.ColorID and det.SizeID=PosIdentity.SizeID \n" +
                                        "WHERE  det.ItemID not in (" + MainScreenActivity.ignoraartigos + ") AND LineItemSubID=0 and det.ItemID not in (select Item.ItemID from Item where ItemType>1) AND det.[TransactionDetailClosed] = 0 and SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+']'='" + chavedocinterno + "' order by " + ordembin + "";
                            } else {
                                SqlConnectionClass.sqlquery += "SELECT CAST(det.UnitConversion as varchar(4)) as qntcxa,\n" +
                                        "CONCAT(SaleTransaction.TransSerial,' - ',SaleTransaction.TransDocument,' - ',SaleTransaction.TransDocNumber,' - ',SaleTransaction.TenderID,' - ',SaleTransaction.PaymentID,' - ',SaleTransaction.PartyAddressID,' - ',SaleTransaction.ContractReferenceNumber,' - ',(select valor from Custom_Config where Tipo='DocSepVnd'),' - ',CASE WHEN (select OSS from DocumentsSeries where series=SaleTransaction.TransSerial)=1 THEN (select valor from Custom_Config where Tipo='SerieOSS') ELSE (select valor from Custom_Config where Tipo='SerieDEF') END,' - ',(SELECT Valor from Custom_Config WHERE Tipo='FechaSep')) as documento\n" +
                                        ",'' as foto,'' as lote,'' as nserie,SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+'] - '+Customer.OrganizationName as chavedoc \n" +
                                        ",det.LineItemID as chavelin , det.Description AS artdcr, det.ItemID AS artref,CASE WHEN det.UnitOfSaleID='CX' THEN ISNULL((select top 1 PosItemID from posIdentity where posIdentity.ItemID=det.ItemID and posIdentity.UnitOfMeasure=det.UnitOfSaleID),'') ELSE Item.Barcode END as codbar \n" +
                                        ",CAST(CASE WHEN det.UnitConversion=1 THEN (det.Quantity-det.DestinationQuantity)-CASE WHEN TRY_CONVERT(decimal, det.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, det.Comments),0) ELSE 0 END \n" +
                                        "ELSE (det.Units-det.DestinationUnits)-CASE WHEN TRY_CONVERT(decimal, det.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, det.Comments),0) ELSE 0 END END as DECIMAL(7,2)) as artqnt \n" +
                                        ",CASE WHEN det.UnitConversion=1 THEN CASE WHEN TRY_CONVERT(decimal, det.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, det.Comments),0)  ELSE 0 END \n" +
                                        "ELSE CASE WHEN TRY_CONVERT(decimal, det.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, det.Comments),0)  ELSE 0 END END as pickedqnt  \n" +
                                        ",det.UnitPrice,det.DiscountPercent,det.SalesmanID,det.PartyID as entidade,det.UnitOfSaleID,det.PackQuantity,det.Units,det.DestinationUnits,Item.BinLocation,(SELECT Top 1 CONCAT(SUBSTRING (binlocation,0,charindex('-',binlocation)),'-',RIGHT('00'+CAST(SUBSTRING (binlocation, len(binlocation) - charindex('-',reverse(binlocation)) + 3 , charindex('-',reverse(binlocation))+2) AS VARCHAR(2)),2) ) \n" +
                                        "FROM [Stock] where [Stock].ItemID =det.[ItemID] and [Stock].ColorID =det.ColorID and [Stock].SizeID =det.SizeID and [Stock].WarehouseID = " + LoginActivity.lojatrab + ") as orderBin \n" +
                                        ",(SELECT Top 1 BinLocation  FROM [Stock] where [Stock].ItemID =det.[ItemID] and [Stock].ColorID =det.ColorID and [Stock].SizeID =det.SizeID and [Stock].WarehouseID = " + LoginActivity.lojatrab + ") as BinLocation2 \n" +
                                        "FROM SaleTransaction inner join SaleTransactionDetails as det on det.TransSerial=SaleTransaction.TransSerial and det.TransDocument=SaleTransaction.TransDocument and det.TransDocNumber=SaleTransaction.TransDocNumber \n" +
                                        "inner join Item on Item.ItemID =det.ItemID ,Customer WHERE det.PartyID=Customer.PartyID AND det.[TransactionDetailClosed] = 0 \n" +
                                        "and SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+']'='" + chavedocinterno + "' order by " + ordembin + "";
                            }
                        } else {
                            if (LoginActivity.cortam.startsWith("S")) {
                                SqlConnectionClass.sqlquery += " \nSELECT CAST(det.UnitConversion as varchar(4)) as qntcxa,\n" +
                                        "CONCAT(BuyTransaction.TransSerial,' - ',BuyTransaction.TransDocument,' - ',BuyTransaction.TransDocNumber,' - ',BuyTransaction.TenderID,' - ',BuyTransaction.PaymentID,' - ',BuyTransaction.PartyAddressID,' - ',BuyTransaction.ContractReferenceNumber,' - ',(select valor from Custom_Config where Tipo='DocSepCmp'),' - ',CASE WHEN (select OSS from DocumentsSeries where series=BuyTransaction.TransSerial)=1 THEN (select valor from Custom_Config where Tipo='SerieOSS') ELSE (select valor from Custom_Config where Tipo='SerieDEF') END,' - ',(SELECT Valor from Custom_Config WHERE Tipo='FechaSep')) as documento\n" +
                                        ",CASE WHEN len((det.ColorID))!=0 THEN CONCAT(det.ItemID,'" + MainScreenActivity.urlSep.trim() + "',det.colorid) ELSE det.ItemID END as foto \n" +
                                        ",'' as lote,'' as nserie,BuyTransaction.TransSerial+' | '+BuyTransaction.TransDocument+' ['+CAST(BuyTransaction.TransDocNumber as varchar(10))+'] - '+Supplier.OrganizationName as chavedoc \n" +
                                        ",det.LineItemID as chavelin \n" +
                                        ",det.Description+'\n '+Size.Description+' - '+Color.Description as artdcr,det.ItemID as artref,CASE WHEN POSIdentity.PosItemID is not null THEN POSIdentity.PosItemID ELSE (select top 1 cba from ( \n" +
                                        "SELECT art.ItemID,barcode,colorid,sizeid,CAST(barcode as varchar(7))+RIGHT('000'+CAST(colorid AS VARCHAR(3)),3)+RIGHT('000'+CAST(sizeid AS VARCHAR(2)),2)+dbo.sfn_ean_chkdigit(CAST(barcode as varchar(7))+RIGHT('000'+CAST(colorid AS VARCHAR(3)),3)+RIGHT('000'+CAST(sizeid AS VARCHAR(2)),2)) as cba from item as art \n" +
                                        "inner join ItemColor as color on art.itemid=color.Itemid and color.colorid>0 inner join ItemSize as size on art.itemid=size.Itemid and size.sizeid>0 where (len(art.barcode)=7) and (len(size.sizeid)<3) and art.itemid = Item.ItemID and colorid=Color.ColorID and sizeid=Size.SizeID \n" +
                                        "Union all select art.ItemID,barcode,colorid,sizeid,CAST(barcode as varchar(7))+RIGHT('000'+CAST(colorid AS VARCHAR(3)),3)+RIGHT('000'+CAST(sizeid AS VARCHAR(3)),3)  as cba from item as art \n" +
                                        "inner join ItemColor as color on art.itemid=color.Itemid and color.colorid>0 inner join ItemSize as size on art.itemid=size.Itemid and size.sizeid>0 where (len(art.barcode)=7) and (len(size.sizeid)=3) and art.itemid = Item.ItemID and colorid=Color.ColorID and sizeid=Size.SizeID \n" +
                                        "Union all select art.ItemID,barcode,colorid,sizeid,CAST(barcode as varchar(8))+RIGHT('000'+CAST(colorid AS VARCHAR(3)),3)+RIGHT('000'+CAST(sizeid AS VARCHAR(3)),3)  as cba \n" +
                                        "from item as art inner join ItemColor as color on art.itemid=color.Itemid and color.colorid>0 inner join ItemSize as size on art.itemid=size.Itemid and size.sizeid>0 where art.itemid = Item.ItemID and colorid=Color.ColorID and sizeid=Size.SizeID and (len(art.barcode)=8) \n" +
                                        ") as a)  END as codbar,(det.Quantity-det.DestinationQuantity)-CASE WHEN TRY_CONVERT(decimal, det.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, det.Comments),0) ELSE 0 END as artqnt, CASE WHEN TRY_CONVERT(decimal, det.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, det.Comments),0)  ELSE 0 END as pickedqnt \n" +
                                        ",det.UnitPrice,det.DiscountPercent,det.SalesmanID,det.PartyID as entidade,det.UnitOfSaleID\n" +
                                        ",Item.BinLocation,(SELECT Top 1 CONCAT(SUBSTRING (binlocation,0,charindex('-',binlocation)),'-',RIGHT('00'+CAST(SUBSTRING (binlocation, len(binlocation) - charindex('-',reverse(binlocation)) + 3 , charindex('-',reverse(binlocation))+2) AS VARCHAR(2)),2) )  \n" +
                                        "FROM [Stock] where [Stock].ItemID =det.[ItemID] and [Stock].ColorID =det.ColorID and [Stock].SizeID =det.SizeID and [Stock].WarehouseID = " + LoginActivity.lojatrab + ") as orderBin,\n" +
                                        "(SELECT Top 1 BinLocation  FROM [Stock] where [Stock].ItemID =det.[ItemID] and [Stock].ColorID =det.ColorID and [Stock].SizeID =det.SizeID and [Stock].WarehouseID = " + LoginActivity.lojatrab + ") as BinLocation2 \n" +
                                        "from BuyTransaction inner join BuyTransactionDetails as det on det.TransSerial=BuyTransaction.TransSerial and det.TransDocument=BuyTransaction.TransDocument and det.TransDocNumber=BuyTransaction.TransDocNumber " +
                                        "inner join Item on Item.ItemID =det.[ItemID] inner join Supplier on BuyTransaction.PartyID=Supplier.SupplierID inner join Color on det.ColorID=Color.ColorID inner join Size on det.SizeID=Size.SizeID left join " +
                                        "POSIdentity on det.ItemID=PosIdentity.ItemID and det.ColorID=PosIdentity.ColorID and det.SizeID=PosIdentity.SizeID \n" +
                                        "WHERE  det.ItemID not in (" + MainScreenActivity.ignoraartigos + ") AND LineItemSubID=0 and det.ItemID not in (select Item.ItemID from Item where ItemType>1) AND det.[TransactionDetailClosed] = 0 and BuyTransaction.TransSerial+' | '+BuyTransaction.TransDocument+' ['+CAST(BuyTransaction.TransDocNumber as varchar(10))+']'='" + chavedocinterno + "' order by " + ordembin + "";
                            } else {
                                SqlConnectionClass.sqlquery += "SELECT CAST(det.UnitConversion as varchar(4)) as qntcxa,\n" +
                                        "CONCAT(BuyTransaction.TransSerial,' - ',BuyTransaction.TransDocument,' - ',BuyTransaction.TransDocNumber,' - ',BuyTransaction.TenderID,' - ',BuyTransaction.PaymentID,' - ',BuyTransaction.PartyAddressID,' - ',BuyTransaction.ContractReferenceNumber,' - ',(select valor from Custom_Config where Tipo='DocSepCmp'),' - ',CASE WHEN (select OSS from DocumentsSeries where series=BuyTransaction.TransSerial)=1 THEN (select valor from Custom_Config where Tipo='SerieOSS') ELSE (select valor from Custom_Config where Tipo='SerieDEF') END,' - ',(SELECT Valor from Custom_Config WHERE Tipo='FechaSep')) as documento\n" +
                                        ",'' as foto,'' as lote,'' as nserie,BuyTransaction.TransSerial+' | '+BuyTransaction.TransDocument+' ['+CAST(BuyTransaction.TransDocNumber as varchar(10))+'] - '+Supplier.OrganizationName as chavedoc \n" +
                                        ",det.LineItemID as chavelin , det.Description AS artdcr, det.ItemID AS artref,CASE WHEN det.UnitOfSaleID='CX' THEN ISNULL((select top 1 PosItemID from posIdentity where posIdentity.ItemID=det.ItemID and posIdentity.UnitOfMeasure=det.UnitOfSaleID),'') ELSE Item.Barcode END as codbar \n" +
                                        ",CAST(CASE WHEN det.UnitConversion=1 THEN (det.Quantity-det.DestinationQuantity)-CASE WHEN TRY_CONVERT(decimal, det.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, det.Comments),0) ELSE 0 END \n" +
                                        "ELSE (det.Units-det.DestinationUnits)-CASE WHEN TRY_CONVERT(decimal, det.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, det.Comments),0) ELSE 0 END END as DECIMAL(7,2)) as artqnt \n" +
                                        ",CASE WHEN det.UnitConversion=1 THEN CASE WHEN TRY_CONVERT(decimal, det.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, det.Comments),0)  ELSE 0 END \n" +
                                        "ELSE CASE WHEN TRY_CONVERT(decimal, det.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, det.Comments),0)  ELSE 0 END END as pickedqnt  \n" +
                                        ",det.UnitPrice,det.DiscountPercent,det.SalesmanID,det.PartyID as entidade,det.UnitOfSaleID,det.PackQuantity,det.Units,det.DestinationUnits,Item.BinLocation,(SELECT Top 1 CONCAT(SUBSTRING (binlocation,0,charindex('-',binlocation)),'-',RIGHT('00'+CAST(SUBSTRING (binlocation, len(binlocation) - charindex('-',reverse(binlocation)) + 3 , charindex('-',reverse(binlocation))+2) AS VARCHAR(2)),2) ) \n" +
                                        "FROM [Stock] where [Stock].ItemID =det.[ItemID] and [Stock].ColorID =det.ColorID and [Stock].SizeID =det.SizeID and [Stock].WarehouseID = " + LoginActivity.lojatrab + ") as orderBin \n" +
                                        ",(SELECT Top 1 BinLocation  FROM [Stock] where [Stock].ItemID =det.[ItemID] and [Stock].ColorID =det.ColorID and [Stock].SizeID =det.SizeID and [Stock].WarehouseID = " + LoginActivity.lojatrab + ") as BinLocation2 \n" +
                                        "FROM BuyTransaction inner join BuyTransactionDetails as det on det.TransSerial=BuyTransaction.TransSerial and det.TransDocument=BuyTransaction.TransDocument and det.TransDocNumber=BuyTransaction.TransDocNumber \n" +
                                        "inner join Item on Item.ItemID =det.ItemID ,Supplier WHERE det.PartyID=Supplier.SupplierID AND det.[TransactionDetailClosed] = 0 \n" +
                                        "and BuyTransaction.TransSerial+' | '+BuyTransaction.TransDocument+' ['+CAST(BuyTransaction.TransDocNumber as varchar(10))+']'='" + chavedocinterno + "' order by " + ordembin + "";
                            }
                        }
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        if (Float.parseFloat(MainScreenActivity.docsatenc) > 1000) {
                            SqlConnectionClass.sqlquery = "SELECT fi.armazem as armazem,'' as foto,ft.ftano as ano,ft.no as entidade,ft.ndoc as documento,rtrim(ft.ftstamp) as chavedoc," +
                                    "rtrim(fi.fistamp) as chavelin,CASE WHEN ftma.serie is not null THEN 1 ELSE CAST(fi.qtt-fi.u_qttcrg as decimal(5,1)) END as artqnt,CASE WHEN ftma.serie is not null THEN 1 ELSE CAST(fi.qtt as decimal(5,1)) END as " +
                                    "artqntenc,rtrim(fi.ref) as artref,fi.design as artdcr,CASE WHEN rtrim(fi.codigo)!='' THEN rtrim(fi.codigo) ELSE rtrim(fi.ref) END as codbar ," +
                                    "CASE WHEN ftma.serie is not null THEN ftma.serie ELSE '' END as nserie, fi.lote as lote " +
                                    "FROM ft inner join fi on ft.ftstamp=fi.ftstamp left join ftma on fi.fistamp=ftma.fistamp where fi.qtt>0 and fi.ref<>'' and qtt<>u_qttcrg and " +
                                    "(CASE WHEN ftma.serie is not null THEN ftma.u_carga ELSE '0' END)=0 and ft.fno='" + chavedoc.replace("'", "''") + "' and ft.ndoc=" + MainScreenActivity.docsatenc + "-1000  and stns=0 and fi.ftstamp ='" + String.valueOf(chavefull).replace("'", "''") + "'";

                        } else {
                            SqlConnectionClass.sqlquery = "SELECT bi.armazem as armazem,'' as foto,bo.boano as ano,bo.no as entidade,bo.ndos as documento," +
                                    "rtrim(bo.bostamp) as chavedoc,rtrim(bi.bistamp) as chavelin,CASE WHEN boma.serie is not null THEN 1 ELSE CAST(bi.qtt-bi.u_qttcrg as decimal(5,1)) END as artqnt,CASE WHEN boma.serie is not null THEN 1 ELSE CAST(bi.qtt as decimal(5,1)) END as artqntenc," +
                                    "rtrim(bi.ref) as artref,bi.design as artdcr,CASE WHEN rtrim(bi.codigo)!='' THEN rtrim(bi.codigo) ELSE rtrim(bi.ref) END as codbar ," +
                                    "CASE WHEN boma.serie is not null THEN rtrim(boma.serie) ELSE '' END as nserie, rtrim(bi.lote) as lote " +
                                    "FROM bo inner join bi on bo.bostamp=bi.bostamp left join boma on bi.bistamp=boma.bistamp  where bi.qtt>0 and bi.ref<>'' and qtt<>qtt2 and qtt<>u_qttcrg and " +
                                    "(CASE WHEN boma.serie is not null THEN boma.u_carga ELSE '0' END)=0 and bo.no='" + chavedoc.replace("'", "''") + "' and bo.ndos='" + MainScreenActivity.docsatenc + "'  and stns=0 and bi.bostamp ='" + String.valueOf(chavefull).replace("'", "''") + "'";
                        }
                    } else if (LoginActivity.dbconnector.startsWith("eticadata")) {

                        String chavedocinterno = chavefull.substring(0, chavefull.indexOf("] - ") + 1).replace("'", "''");
                        System.out.println(chavedocinterno);
                        SqlConnectionClass.sqlquery = "IF NOT EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE='BASE TABLE' AND TABLE_NAME='Custom_Config')BEGIN\n" +
                                "CREATE TABLE [dbo].[Custom_Config](\n" +
                                "[id] [int] IDENTITY(1,1) NOT NULL,\n" +
                                "[Tipo] [nvarchar](50) NULL,\n" +
                                "[Valor] [nvarchar](max) NULL,\n" +
                                " CONSTRAINT [PK_Custom_Config_1] PRIMARY KEY CLUSTERED \n" +
                                "(\n" +
                                "[id] ASC\n" +
                                ")WITH (PAD_INDEX = OFF, STATISTICS_NORECOMPUTE = OFF, IGNORE_DUP_KEY = OFF, ALLOW_ROW_LOCKS = ON, ALLOW_PAGE_LOCKS = ON, OPTIMIZE_FOR_SEQUENTIAL_KEY = OFF) ON [PRIMARY]\n" +
                                ") ON [PRIMARY] TEXTIMAGE_ON [PRIMARY]\n" +
                                "END\n" +
                                "IF NOT EXISTS (SELECT 1 from Custom_Config WHERE Tipo='SerieOSS') insert into Custom_Config (Tipo,Valor) values ('SerieOSS',year(getdate()))\n" +
                                "IF NOT EXISTS (SELECT 1 from Custom_Config WHERE Tipo='SerieDEF') insert into Custom_Config (Tipo,Valor) values ('SerieDEF',year(getdate()))\n" +
                                "IF NOT EXISTS (SELECT 1 from Custom_Config WHERE Tipo='DocPre') insert into Custom_Config (Tipo,Valor) values ('DocPre','')\n" +
                                "IF NOT EXISTS (SELECT 1 from Custom_Config WHERE Tipo='DocSepVnd') insert into Custom_Config (Tipo,Valor) values ('DocSepVnd','SEP')\n" +
                                "IF NOT EXISTS (SELECT 1 from Custom_Config WHERE Tipo='DocSepCmp') insert into Custom_Config (Tipo,Valor) values ('DocSepCmp','V/FAC')\n" +
                                "IF NOT EXISTS (SELECT 1 from Custom_Config WHERE Tipo='FechaSep') insert into Custom_Config (Tipo,Valor) values ('FechaSep','0')\n";

                        if (tipomov.equalsIgnoreCase("Venda")) {
                            SqlConnectionClass.sqlquery += "SELECT CAST(CA_EMB as varchar(4)) as qntcxa,\n" +
                                    "CONCAT(cab.strCodExercicio,' - ',cab.strAbrevTpDoc,' - ',cab.intNumero,' - ',cab.strCodCondPag,' - ',cab.strCodCondPag,' - ',cab.intDireccao,' - ',cab.strNumRequisicao,' - ',(select valor from Custom_Config where Tipo='DocSepVnd'),' - ',CASE WHEN 0=1 THEN (select valor from Custom_Config where Tipo='SerieOSS') ELSE (select valor from Custom_Config where Tipo='SerieDEF') END,' - ',(SELECT Valor from Custom_Config WHERE Tipo='FechaSep')) as documento\n" +
                                    ",strCodArtigo as foto --,bitLotes as lote,bitNumSerie as nserie \n" +
                                    ",'' as lote,'' as nserie,cab.strCodExercicio+' | '+cab.strAbrevTpDoc+' ['+CAST(cab.intNumero as varchar(10))+'] - '+cab.strECVDNome as chavedoc \n" +
                                    ",det.id as chavelin , det.strDescArtigo AS artdcr, det.strCodArtigo AS artref,CASE WHEN art.strCodBarras is null THEN '' ELSE art.strCodBarras END as codbar  \n" +
                                    ",CAST(det.fltQuantidadePend as Decimal(7,2)) as artqnt,CASE WHEN bitNaoMovStk=0 THEN 0 ELSE CAST(det.fltQuantidadePend as Decimal(7,2)) END as pickedqnt  \n" +
                                    ",det.fltPrecoUnitario as UnitPrice,det.fltDesconto1 as DiscountPercent,CASE WHEN intCodVendedor is null THEN 0 ELSE intCodVendedor END as SalesmanID,cab.intCodEntidade as entidade,1 as UnitOfSaleID,CA_EMB as PackQuantity,1 as Units,1 as DestinationUnits\n" +
                                    ",(select top 1 strPosicao from tbl_Gce_Artigos where strCodigo=strCodArtigo) as BinLocation\n" +
                                    "--,(SELECT Top 1 CONCAT(SUBSTRING (binlocation,0,charindex('-',binlocation)),'-',RIGHT('00'+CAST(SUBSTRING (binlocation, len(binlocation) - charindex('-',reverse(binlocation)) + 3 , charindex('-',reverse(binlocation))+2) AS VARCHAR(2)),2) )  FROM [Stock] where [Stock].ItemID =det.[ItemID] and [Stock].ColorID =det.ColorID and [Stock].SizeID =det.SizeID and [Stock].WarehouseID = 1) as orderBin \n" +
                                    ",(select top 1 strPosicao from tbl_Gce_Artigos where strCodigo=strCodArtigo) as orderBin\n" +
                                    ",(select top 1 strPosicao from tbl_Gce_Artigos where strCodigo=strCodArtigo) as BinLocation2 \n" +
                                    "FROM Mov_Encomenda_Cab as cab inner join Mov_Encomenda_Lin as det on det.strCodExercicio=cab.strCodExercicio and det.strAbrevTpDoc=cab.strAbrevTpDoc \n" +
                                    "and det.intNumero=cab.intNumero and det.strCodSeccao=cab.strCodSeccao \n" +
                                    "inner join Tbl_Gce_Artigos as art on art.StrCodigo =det.strCodArtigo  \n" +
                                    "WHERE cab.strCodExercicio+' | '+cab.strAbrevTpDoc+' ['+CAST(cab.intNumero as varchar(10))+']'='" + chavedocinterno + "' order by BinLocation,strDescArtigo";
                        } else {
                            SqlConnectionClass.sqlquery += "SELECT CAST(CA_EMB as varchar(4)) as qntcxa,\n" +
                                    "CONCAT(cab.strCodExercicio,' - ',cab.strAbrevTpDoc,' - ',cab.intNumero,' - ',cab.strCodCondPag,' - ',cab.strCodCondPag,' - ',cab.intDireccao,' - ',cab.strNumRequisicao,' - ',(select valor from Custom_Config where Tipo='DocSepCmp'),' - ',CASE WHEN 0=1 THEN (select valor from Custom_Config where Tipo='SerieOSS') ELSE (select valor from Custom_Config where Tipo='SerieDEF') END,' - ',(SELECT Valor from Custom_Config WHERE Tipo='FechaSep')) as documento\n" +
                                    ",strCodArtigo as foto --,bitLotes as lote,bitNumSerie as nserie \n" +
                                    ",'' as lote,'' as nserie,cab.strCodExercicio+' | '+cab.strAbrevTpDoc+' ['+CAST(cab.intNumero as varchar(10))+'] - '+cab.strECVDNome as chavedoc \n" +
                                    ",det.id as chavelin , det.strDescArtigo AS artdcr, det.strCodArtigo AS artref,CASE WHEN art.strCodBarras is null THEN '' ELSE art.strCodBarras END as codbar  \n" +
                                    ",CAST(det.fltQuantidadePend as Decimal(7,2)) as artqnt,CASE WHEN bitNaoMovStk=0 THEN 0 ELSE CAST(det.fltQuantidadePend as Decimal(7,2)) END as pickedqnt  \n" +
                                    ",det.fltPrecoUnitario as UnitPrice,det.fltDesconto1 as DiscountPercent,CASE WHEN intCodVendedor is null THEN 0 ELSE intCodVendedor END as SalesmanID,cab.intCodEntidade as entidade,1 as UnitOfSaleID,CA_EMB as PackQuantity,1 as Units,1 as DestinationUnits\n" +
                                    ",(select top 1 strPosicao from tbl_Gce_Artigos where strCodigo=strCodArtigo) as BinLocation\n" +
                                    "--,(SELECT Top 1 CONCAT(SUBSTRING (binlocation,0,charindex('-',binlocation)),'-',RIGHT('00'+CAST(SUBSTRING (binlocation, len(binlocation) - charindex('-',reverse(binlocation)) + 3 , charindex('-',reverse(binlocation))+2) AS VARCHAR(2)),2) )  FROM [Stock] where [Stock].ItemID =det.[ItemID] and [Stock].ColorID =det.ColorID and [Stock].SizeID =det.SizeID and [Stock].WarehouseID = 1) as orderBin \n" +
                                    ",(select top 1 strPosicao from tbl_Gce_Artigos where strCodigo=strCodArtigo) as orderBin\n" +
                                    ",(select top 1 strPosicao from tbl_Gce_Artigos where strCodigo=strCodArtigo) as BinLocation2 \n" +
                                    "FROM Mov_Encomenda_Cab as cab inner join Mov_Encomenda_Lin as det on det.strCodExercicio=cab.strCodExercicio and det.strAbrevTpDoc=cab.strAbrevTpDoc \n" +
                                    "and det.intNumero=cab.intNumero and det.strCodSeccao=cab.strCodSeccao \n" +
                                    "inner join Tbl_Gce_Artigos as art on art.StrCodigo =det.strCodArtigo  \n" +
                                    "WHERE cab.strCodExercicio+' | '+cab.strAbrevTpDoc+' ['+CAST(cab.intNumero as varchar(10))+']'='" + chavedocinterno + "' order by BinLocation,strDescArtigo";
                        }
                    } else if (LoginActivity.dbconnector.startsWith("primavera")) {
                        SqlConnectionClass.sqlquery = "XXX";
                    } else if (LoginActivity.dbconnector.startsWith("wintouch")) {
                        SqlConnectionClass.sqlquery = "XXX";
                    }

                    Log.e("Query", SqlConnectionClass.sqlquery);
                    ps = conn.prepareStatement(SqlConnectionClass.sqlquery);
                    rs = ps.executeQuery();

                    z = "Integrando Dados";
                    publishProgress(z);
                    Log.e("Log", z);
                    int row = 1;
                    pickedqnt = 0;
                    String bloc = "";

                    try {
                        database.beginTransaction();
                        while (rs.next()) {
                            try {
                                bloc = "";
                                if (LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("eticadata")) {
                                    pickedqnt += Float.parseFloat(rs.getString("pickedqnt").trim());
                                    bloc = rs.getString("BinLocation2") != null && rs.getString("BinLocation2").trim().length() != 0 ? "( " + rs.getString("BinLocation2").trim() + " )" : "( " + rs.getString("BinLocation").trim() + " )";
                                }
                                if (bloc.length() == 4) {
                                    bloc = "";
                                }

                                if (LoginActivity.dbconnector.startsWith("phc")) {

                                }
                                String lote = rs.getString("lote").trim();
                                if (lote.length() == 0) {
                                    if (tipomov.equalsIgnoreCase("Venda") && naopedelotes) {
                                        chamalotes = "0";
                                    }
                                } else {
                                    chamalotes = "0";
                                }

                                if (coddoc.length() != 0) {
                                    chavetmp = rs.getString("chavedoc").trim();
                                }

                                ContentValues objectc1 = new ContentValues();
                                objectc1.put("movcor", rs.getString("chavelin").trim());
                                objectc1.put("movtam", rs.getString("chavedoc").trim());
                                objectc1.put("artigo", rs.getString("artref").trim());
                                if ((LoginActivity.dbconnector.startsWith("sage") && LoginActivity.cortam.startsWith("N")) || LoginActivity.dbconnector.startsWith("eticadata")) {
                                    objectc1.put("descricao", rs.getString("artdcr").trim());
                                } else {
                                    objectc1.put("descricao", rs.getString("artdcr").trim());
                                }
                                objectc1.put("qntenc", rs.getString("artqnt").trim());
                                objectc1.put("quantidade", 0);
                                objectc1.put("estado", "9");
                                objectc1.put("tipo", tipo);
                                objectc1.put("lote", rs.getString("lote").trim());
                                objectc1.put("validade", "");
                                objectc1.put("origem", bloc.replace("( ", "").replace(" )", " "));

                                objectc1.put("destino", "");
                                if (LoginActivity.dbconnector.startsWith("3bc")) {
                                    objectc1.put("referencia", rs.getString("codbar") != null && rs.getString("codbar").length() != 0 ? rs.getString("codbar") : rs.getString("artref"));

                                } else {
                                    objectc1.put("referencia", rs.getString("codbar") != null ? rs.getString("codbar") : "--");
                                }
                                objectc1.put("taxaiva", rs.getString("artqnt").trim());
                                objectc1.put("custociva", "");
                                objectc1.put("valiva", "");
                                objectc1.put("valbase", "");
                                objectc1.put("valtotal", "");
                                objectc1.put("datadoc", "");
                                objectc1.put("nif", "");
                                objectc1.put("picking", "");
                                objectc1.put("codiva", rs.getString("foto").trim());
                                objectc1.put("chavedoc", rs.getString("chavedoc").trim());
                                objectc1.put("chavelin", rs.getString("chavelin").trim());
                                objectc1.put("entidade", rs.getString("entidade").trim());
                                objectc1.put("documento", rs.getString("documento").trim());
                                if (LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("eticadata")) {
                                    objectc1.put("operador", rs.getString("SalesmanID").trim());
                                    objectc1.put("desconto", rs.getString("DiscountPercent").trim());
                                    objectc1.put("custo", rs.getString("UnitPrice").trim());
                                    objectc1.put("qntcxa", rs.getString("qntcxa").trim());
                                    objectc1.put("caixa", rs.getString("UnitOfSaleID").trim());
                                } else {
                                    objectc1.put("operador", "");
                                    objectc1.put("desconto", "");
                                    objectc1.put("custo", "");
                                    objectc1.put("caixa", "");
                                }
                                if (LoginActivity.dbconnector.startsWith("phc")) {
                                    objectc1.put("nserie", rs.getString("nserie") != null ? rs.getString("nserie") : "");
                                } else {
                                    objectc1.put("nserie", "");
                                }
                                if (LoginActivity.dbconnector.startsWith("phc") || LoginActivity.dbconnector.startsWith("3bcsql")) {
                                    docstamp = rs.getString("chavedoc").trim();
                                }
                                objectc1.put("dbprofile", LoginActivity.dbprofile);
                                database.insert("tabmov", null, objectc1);

                            } catch (Exception e) {
                                LogtoFile.add(datah.format(new Date()) + " : Erro ao inserir documentos - " + rs.getString("chavelin").trim() + " - " + e.getMessage());
                                if (erro == 0) {
                                    erros = erros + "Erro ao atualizar documentos\n";
                                    erro = 1;
                                }
                            }
                            row = 2;
                        }
                        database.setTransactionSuccessful();
                        database.endTransaction();

                    } catch (Exception ex) {
                        LogtoFile.add(datah.format(new Date()) + " : Erro ao inserir/atualizar os dados - " + ex.getMessage());
                        if (erro == 0) {
                            erros = erros + "Erro ao atualizar dados\n";
                            erro = 1;
                        }
                    }
                }
            } catch (Exception ex) {
                z = "Não foram devolvidos resultados DOC";
                Log.e("Log", z);
                return z;
            }
            database.close();

            try {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            Log.e("Log Final", z);
            return z;
        }
    }
}
