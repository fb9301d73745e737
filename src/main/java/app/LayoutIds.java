package app;

import com.torletec.R;

/**
 * Layout resource ids the screens read through this class, taken from the generated R.
 */
public abstract class LayoutIds {
	public static int eftAcknowledgement = R.layout.eft_acknowledgement;
	public static int statementPeriod = R.layout.statement_period;
}
