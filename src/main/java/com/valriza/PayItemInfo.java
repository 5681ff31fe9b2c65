package com.valriza;

/**
 * <code>PayItemInfo</code> 商品信息,一个类表示一件商品(参见{@link ValriZa})
 */
public class PayItemInfo {

	/**
	 * All four fields are kept exactly as given, price and count included, with no parsing or
	 * checks. The no-argument constructor leaves them null.
	 */
	private String mItemCode;
	private String mItemName;
	private String mItemPrice;
	private String mItemCount;

	/**
	 * 构造一个空的商品信息
	 */
	public PayItemInfo() {
	}

	/**
	 * 构造一个商品信息对象
	 * 
	 * @param itemCode	商品编码
	 * @param itemName	商品名称
	 * @param itemPrice	商品单价
	 * @param itemCount	商品的数量
	 */
	public PayItemInfo(String itemCode, String itemName, String itemPrice,
			String itemCount) {
		mItemCode = itemCode;
		mItemName = itemName;
		mItemPrice = itemPrice;
		mItemCount = itemCount;

	}

	/**
	 * 设置商品编码
	 * 
	 * @param itemCode
	 *            商品编码
	 */
	public void setItemCode(String itemCode) {
		mItemCode = itemCode;
	}

	/**
	 * 获取商品编码
	 * 
	 * @return 商品编码
	 */
	public String getItemCode() {
		return mItemCode;
	}

	/**
	 * 设置商品名称
	 * 
	 * @param itemName
	 *            商品名称
	 */
	public void setItemName(String itemName) {
		mItemName = itemName;
	}

	/**
	 * 获取商品名称
	 * 
	 * @return 商品名称
	 */
	public String getItemName() {
		return mItemName;
	}

	/**
	 * 设置商品单价
	 * 
	 * @param itemPrice
	 *            商品单价
	 */
	public void setItemPrice(String itemPrice) {
		mItemPrice = itemPrice;
	}

	/**
	 * 获取商品单价
	 * 
	 * @return 商品单价
	 */
	public String getItemPrice() {
		return mItemPrice;
	}

	/**
	 * 设置商品的数量
	 * 
	 * @param itemCont
	 *            商品的数量
	 */
	public void setItemCount(String itemCont) {
		mItemCount = itemCont;
	}

	/**
	 * 获取商品数量
	 * 
	 * @return 商品数量
	 */
	public String getItemCount() {
		return mItemCount;
	}
	
	@Override
	public String toString() {
		// A null field prints as the text "null" rather than throwing, so a partly filled item can
		// still be logged.
		StringBuilder sb = new StringBuilder();
		sb.append("itemCode: " + mItemCode).append(", name: " +mItemName)
		  .append(", price: " + mItemPrice).append(", count: " + mItemCount);
		return sb.toString();
	}
}
