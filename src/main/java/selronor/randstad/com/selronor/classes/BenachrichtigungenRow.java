/*
 * Holds three strings, Was, Wo and Wann. The empty constructor sets each to "" rather than leaving
 * them null.
 */
package selronor.randstad.com.selronor.classes;

	public class BenachrichtigungenRow
	{

		public String Was;
		public String Wo;
		public String Wann;

		public BenachrichtigungenRow()
		{
			Was="";
			Wo="";
			Wann="";
		}

		public BenachrichtigungenRow (String Was, String Wo, String Wann)
		{
			this.Was=Was;
			this.Wo=Wo;
			this.Wann=Wann;
		}
	}
