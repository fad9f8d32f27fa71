/*
 * Runnable whose only action is giving focus to inputZon2 on the activity reached through this$1.
 */
package com.daldadex.comgestonline.Armazem;

 class ArmazemInventarioZonaActivity$7$2 implements Runnable
	{

	final ArmazemInventarioZonaActivity$7 this$1;

	ArmazemInventarioZonaActivity$7$2( final ArmazemInventarioZonaActivity$7 this$1 )
		{
		this.this$1 = this$1;
		}

		@Override
		public void run()
		{
		this.this$1.this$0.inputZon2.requestFocus();
		}
	}
