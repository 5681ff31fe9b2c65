/*
 * Mutable holder for one purchasable item: pay code, name, price and count, all kept as strings,
 * plus a toString for logging. No value is checked or converted.
 */
package com.valriza;

public class PayItemInfo
{
	private String payCode;
	private String itemName;
	private String itemPrice;
	private String itemCount;

	public PayItemInfo(){}
	public PayItemInfo(final String code, final String name, final String price, final String count)
	{
		// Values are stored as given, so price and count stay in whatever text form the caller
		// used.
		this.payCode = code;
		this.itemName = name;
		this.itemPrice = price;
		this.itemCount = count;
	}
	public void setPayCode(final String code)
	{
		this.payCode = code;
	}
	public String getPayCode()
	{
		return this.payCode;
	}
	public void setItemName(final String name)
	{
		this.itemName = name;
	}
	public String getItemName()
	{
		return this.itemName;
	}
	public void setItemPrice(final String price)
	{
		this.itemPrice = price;
	}
	public String getItemPrice()
	{
		return this.itemPrice;
	}
	public void setItemCount(final String count)
	{
		this.itemCount = count;
	}
	public String getItemCount()
	{
		return this.itemCount;
	}

	@Override
	public String toString()
	{
		// With code A1, name Gem, price 100 and count 1 this gives "payCode: A1, name: Gem, price:
		// 100, count: 1"; unset fields print as "null".
		StringBuilder builder = new StringBuilder();
		builder.append("payCode: " + this.payCode)
		.append(", name: " + this.itemName)
		.append(", price: " + this.itemPrice)
		.append(", count: " + this.itemCount);
		
		return builder.toString();
	}
}
