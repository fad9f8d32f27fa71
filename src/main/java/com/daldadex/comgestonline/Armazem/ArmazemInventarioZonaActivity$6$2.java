/*
 * Runnable that moves input focus to inputZon2 on the activity reached through its enclosing
 * instance.
 */
package com.daldadex.comgestonline.Armazem;

	class ArmazemInventarioZonaActivity$6$2 implements Runnable
	{

	final ArmazemInventarioZonaActivity$6 this$1;

	ArmazemInventarioZonaActivity$6$2( final ArmazemInventarioZonaActivity$6 this$1 )
		{
		this.this$1 = this$1;
		}

		@Override
		public void run()
		{
		this.this$1.this$0.inputZon2.requestFocus();
		}
	}
