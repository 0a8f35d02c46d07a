/*
 * Holds a category string, up to four boxed Float values and a Calendar date, with constructors
 * filling different subsets. Unset Float fields stay null, and unboxing one throws
 * NullPointerException.
 */
package selronor.randstad.com.selronor.classes;

import java.util.Calendar;

public class DataClass {

	public String category;
	public Float value;
	public Float value2;
	public Float value3;
	public Float value4;
	public Calendar date;


	public DataClass (){}


	/**
	 * These number-only constructors leave category and date null.
	 */
	public DataClass(float value, float value2)
	{
		this.value=value;
		this.value2=value2;
	}


	public DataClass(float value, float value2, float value3)
	{
		this.value=value;
		this.value2=value2;
		this.value3=value3;
	}


	/**
	 * Date constructors set category to "" and default value2 to 0f, while value3 and value4 stay
	 * null unless passed.
	 */
	public DataClass(Calendar date)
	{
		this.category = "";
		this.date= date;
		this.value=0f;
		this.value2=0f;
	}

	public DataClass(Calendar date, float value)
	{
		this.category = "";
		this.date= date;
		this.value=value;
		this.value2=0f;
	}


	public DataClass(Calendar date,float value, float value2)
	{
		this.category = "";
		this.date= date;
		this.value=value;
		this.value2=value2;
	}


	public DataClass(String category, float value)
	{
		this.category = category;
		this.value=value;
		this.value2=0f;
	}


	public DataClass(String category, float value, float value2)
	{
		this.category = category;
		this.value=value;
		this.value2=value2;

	}


	public DataClass(String category, float value, float value2, float value3, float value4)
	{
		this.category = category;
		this.value=value;
		this.value2=value2;
		this.value3=value3;
		this.value4=value4;
	}


	public DataClass(Calendar date,float value, float value2, float value3, float value4)
	{
		this.category = "";
		this.date=date;
		this.value=value;
		this.value2=value2;
		this.value3=value3;
		this.value4=value4;
	}


}
