package a.a.a.a;

import android.app.PendingIntent;
import android.os.Bundle;

/**
 * Action data passed to a(y) on the builders. Every value comes from a subclass.
 */
public abstract class y {
	protected abstract int a_4();

	protected abstract CharSequence a();

	protected abstract PendingIntent a_5();

	protected abstract ap[] a_7();

	protected abstract Bundle a_6();
}
