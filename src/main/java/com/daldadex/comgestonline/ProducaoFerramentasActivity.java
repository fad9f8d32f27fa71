package com.daldadex.comgestonline;

/**
 * Consumos ("B7") e Ferramentas ("B8") do menu de Produção: as ordens de produção pendentes do tipo
 * escolhido (SqlHandler.getAllProducao com o extra "init"), com a mesma lista e consulta do
 * AllProducaoActivity.
 */
public class ProducaoFerramentasActivity extends AllProducaoActivity {
}
